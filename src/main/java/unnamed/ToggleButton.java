package unnamed;

/**
 * It defines a toggle button to use on the game.
 */
public final
class ToggleButton extends Widget {

    private int actionId = -1;
    private TextLayout label = null;
    public boolean checked = false;

    /**
     * Constructor.
     *
     * @param label the text drawn as the button's label
     * @param checked the initial state
     * @param keyHint the soft key hint shown while the button is selected
     * @param actionId passed to the callback on toggle
     */
    public
    ToggleButton(TextLayout label, boolean checked, TextLayout keyHint, int actionId) {
        super(keyHint);

        this.label = label;
        this.checked = checked;

        this.actionId = actionId;
        this.bounds.height = (PanelRenderer.getCornerSize() << 1);

        this.selectable = true;
    }

    public final
    void setWidth(int width) {
        this.bounds.width = width;
    }

    /**
     * Toggles the button when it is tapped, otherwise nothing happens.
     *
     * @param callback notified of the toggle
     */
    public final
    void handleTap(Callback callback, int mx, int my) {
        if (this.hitTest(InputState.tapSamples, mx, my)) {
            this.checked = !this.checked;

            callback.invoke(this, this.actionId);

            InputState.tapSamples.reset();
        }
    }

    public final
    void handleKeys(Callback callback) {
        if (InputState.leftSoftKeyHeld || InputState.fireHeld) {
            this.checked = !this.checked;

            callback.invoke(this, this.actionId);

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
        ox += this.bounds.x;
        oy += this.bounds.y;

        PanelRenderer.drawBorderBox(g, ox, oy, this.bounds.width,
                this.bounds.height);

        // Draws the label, vertically centered.
        this.label.drawLines(g, ox + PanelRenderer.getCornerSize(),
                oy + (this.bounds.height -
                        this.label.getBlockHeight(0, 0) >> 1),
                0, 0, 1);

        // Draws the on/off icon near the right edge.
        Game.guiImages.transform = 0;

        if (this.checked) {
            Game.guiImages.frame = 43;
        } else {
            Game.guiImages.frame = 42;
        }

        Game.guiImages.position.x = ox + (this.bounds.width) - (PanelRenderer.getCornerSize() << 1);
        Game.guiImages.position.y = oy + (this.bounds.height >> 1);

        Game.guiImages.draw(g);
    }

    /**
     * Draws the panel frame around the toggle button.
     *
     * @param g the graphics to draw on
     */
    final
    void renderOverlay(ClipGraphics g, int ox, int oy) {
        FrameRenderer.drawPanelFrame(g, 0, ox + this.bounds.x,
                oy + this.bounds.y, this.bounds.width,
                this.bounds.height);
    }

}
