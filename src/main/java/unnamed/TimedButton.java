/*
 * Button widget that, when fired by key or tap, shows a pressed frame and calls its callback with
 * its action id only after more than 150 time units of ticks have passed. The label wraps to the
 * width given by setWidth; the bounds width stays 0 until that call.
 */
package unnamed;

public final class TimedButton extends Widget {
    public TextLayout label = null;

    private int actionId = 0;
    private boolean pressed = false;
    private long pressTime = 0;
    
    private int textAlign = 1;

    public TimedButton(TextLayout label, int x, int y, TextLayout keyHint, int actionId) {
        super(keyHint);

        this.label = label;
        this.actionId = actionId;
        textAlign = 1;
        
        // The height is at least two corner sizes, so the border fits even around a short label.
        super.bounds.height = Math.max(label.getBlockHeight(0, 0), PanelRenderer.getCornerSize() << 1);

        super.bounds.width = 0;
        
        selectable = true;
    }

    public final void setWidth(int width) {
        bounds.width = width;
        // The wrap width leaves one corner size of padding on each side.
        label.wrap(width - (PanelRenderer.getCornerSize() << 1));
    }

    public final void onTick(Callback callback, long dt) {
        if (pressed) {
            pressTime += dt;
            // With ticks of 100 the callback fires on the second tick (200 > 150); the flag is
            // cleared before invoking so the callback sees a released button.
            if (pressTime > 150) {
                pressed = false;
                pressTime = 0;
                callback.invoke(this, actionId);
            }
        }
    }

    public final void handleKeys(Callback callback) {
        if (InputState.leftSoftKeyHeld || InputState.fireHeld) {
            pressed = true;
            InputState.clearKeys();
        }
    }

    public final void handleTap(Callback callback, int x, int y) {
        if (hitTest(InputState.tapSamples, x, y)) {
            if (pressed == false)
                pressed = true;
            // Tap samples are reset only when the tap hits this button.
            InputState.tapSamples.reset();
        }
    }

    protected final void render(ClipGraphics g, int x, int y) {
        int x1 = bounds.x + x, y1 = bounds.y + y;
        int offX, offY;
        offX = PanelRenderer.getCornerSize();
        // Centres the label vertically: half of the bounds height left after the label height.
        offY = (bounds.height - label.getHeight()) >> 1;

        PanelRenderer.drawBorderBox(g, x1, y1, bounds.width, bounds.height);
        label.draw(g, x1 + offX, y1 + offY, textAlign);
        if (pressed) {
            // The pressed frame is drawn one pixel outside the bounds on every side.
            FrameRenderer.drawPanelFrame(g, 0, bounds.x + x - 1, bounds.y + y - 1, bounds.width + 2, bounds.height + 2);
        }
    }
    
    final void renderOverlay(ClipGraphics g, int x, int y) {
        FrameRenderer.drawPanelFrame(g, 0, bounds.x + x, bounds.y + y, bounds.width, bounds.height);
    }
}
