package unnamed;

/**
 * It defines a toggle button to use on the game.
 */
public final
class ToggleButton extends Widget {

    private int index = -1;
    private TextLayout owner = null;
    public boolean checked = false;

    /**
     * Constructor.
     *
     * @param owner the text drawn as the button's label
     * @param pressed the initial state
     * @param blockLabel passed to the widget
     * @param index passed to the callback on toggle
     */
    public
    ToggleButton(TextLayout owner, boolean pressed, TextLayout blockLabel, int index) {
        super(blockLabel);

        ToggleButton.this.owner = owner;
        ToggleButton.this.checked = pressed;

        ToggleButton.this.index = index;
        ToggleButton.this.bounds.height = (PanelRenderer.getCornerSize() << 1);

        ToggleButton.this.selectable = true;
    }

    public final
    void setWidth(int width) {
        ToggleButton.this.bounds.width = width;
    }

    /**
     * Toggles the button when it is tapped, otherwise nothing happens.
     *
     * @param callback notified of the toggle
     */
    public final
    void handleTap(Callback callback, int mx, int my) {
        if (this.hitTest(InputState.tapSamples, mx, my)) {
            ToggleButton.this.checked = !ToggleButton.this.checked;

            callback.invoke(ToggleButton.this, ToggleButton.this.index);

            InputState.tapSamples.reset();
        }
    }

    public final
    void handleKeys(Callback callback) {
        if (InputState.startHeld || InputState.keyHeld) {
            ToggleButton.this.checked = !ToggleButton.this.checked;

            callback.invoke(ToggleButton.this, ToggleButton.this.index);

            InputState.clearKeys();
        }
    }

    /**
     * Renders the toggle button.
     *
     * @param g the graphics to draw on
     * @param ox x offset
     * @param oy y offset
     */
    protected final
    void render(ClipGraphics g, int ox, int oy) {
        ox += ToggleButton.this.bounds.x;
        oy += ToggleButton.this.bounds.y;

        PanelRenderer.drawBorderBox(g, ox, oy, ToggleButton.this.bounds.width,
                ToggleButton.this.bounds.height);

        // Draws the label, vertically centered.
        ToggleButton.this.owner.drawLines(g, ox + PanelRenderer.getCornerSize(),
                oy + (ToggleButton.this.bounds.height -
                        ToggleButton.this.owner.getBlockHeight(0, 0) >> 1),
                0, 0, 1);

        // Draws the on/off icon near the right edge.
        Game.imageLoader.transform = 0;

        if (ToggleButton.this.checked) {
            Game.imageLoader.frame = 43;
        } else {
            Game.imageLoader.frame = 42;
        }

        Game.imageLoader.position.x = ox + (ToggleButton.this.bounds.width) - (PanelRenderer.getCornerSize() << 1);
        Game.imageLoader.position.y = oy + (ToggleButton.this.bounds.height >> 1);

        Game.imageLoader.draw(g);
    }

    /**
     * Draws the panel frame around the toggle button.
     *
     * @param g the graphics to draw on
     */
    final
    void renderOverlay(ClipGraphics g, int ox, int oy) {
        FrameRenderer.drawPanelFrame(g, 0, ox + ToggleButton.this.bounds.x,
                oy + ToggleButton.this.bounds.y, ToggleButton.this.bounds.width,
                ToggleButton.this.bounds.height);
    }

}
