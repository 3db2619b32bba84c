/*
 * Widget that cycles through text items with left and right arrows, optionally beside a label.
 * Taps and left/right keys only set a direction flag; onTick applies one wrapped step after 150 ms
 * and then invokes the callback with actionId. render draws the border, both arrows and the
 * selected item. With a label, setWidth must run before render or handleTap, because both place
 * things using maxItemWidth.
 */
package unnamed;

public final class ItemSelector
extends Widget
{
    /**
     * Shared by all instances and measured once, from frame 35 of the GUI sprite; -1 means not yet
     * measured.
     */
    private static int cachedArrowWidth = -1;

    private TextLayout label = null;
    private TextLayout[] items = null;
    private int selectedIndex = 0;

    private int actionId = 0;

    private boolean movingLeft = false;
    private boolean movingRight = false;
    private long holdTimer = 0;
    private int maxItemWidth = 0;

    public ItemSelector(TextLayout label, TextLayout[] items, TextLayout keyHint, int index, int actionId) {
        super(keyHint);
        this.label = label;
        this.items = items;
        selectedIndex = index;
        this.actionId = actionId;
        if (cachedArrowWidth == -1) {
            Sprite arrows = Game.guiImages;
            cachedArrowWidth = arrows.getFrameBounds(35).width;
        }
        super.bounds.height = PanelRenderer.getCornerSize() << 1;
        super.selectable = true;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setSelected(int index) {
        selectedIndex = index;
    }

    public final void setWidth(int width) {
        super.bounds.width = width;
        // Without a label, items wrap to the widget width. With one, items are first wrapped to
        // the screen width to measure their first lines, the widest sets maxItemWidth, and all are
        // rewrapped to that column width.
        if (label == null) {
            for (int i = 0; i < items.length; i++) {
                items[i].wrap(super.bounds.width);
            }
            return;
        }
        for (int i = 0; i < items.length; i++) {
            items[i].wrap(Config.screenRect.width);
        }
        maxItemWidth = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].getLineWidth(0) > maxItemWidth) {
                maxItemWidth = items[i].getLineWidth(0);
            }
        }
        for (int i = 0; i < items.length; i++) {
            items[i].wrap(maxItemWidth);
        }
    }

    public final void handleTap(Callback callback, int x, int y) {
        int xOffset;
        if (label == null) {
            xOffset = super.bounds.x + (super.bounds.width >> 1);
        } else {
            // Item column centre: right edge minus the corner inset, minus 1.5 arrow widths, minus
            // half the column; e.g. x 0, width 200, corner 8, arrow 10 and column 60 give 147.
            xOffset = super.bounds.x + super.bounds.width - PanelRenderer.getCornerSize() - cachedArrowWidth * 3 / 2 - (maxItemWidth >> 1);
        }
        // Ignored while a step is pending; the consumed tap is reset.
        if (!movingLeft && !movingRight && hitTest(InputState.tapSamples, x, y)) {
            if (InputState.tapSamples.start.x - x < xOffset) {
                movingLeft = true;
                holdTimer = 0L;
            } else {
                movingRight = true;
                holdTimer = 0L;
            }
            InputState.tapSamples.reset();
        }
    }

    public final void handleKeys(Callback callback) {
        if (!movingLeft && !movingRight) {
            // Right is checked first, so holding both keys steps right.
            if (InputState.rightHeld) {
                movingRight = true;
                holdTimer = 0L;
                InputState.clearKeys();
            } else if (InputState.leftHeld) {
                movingLeft = true;
                holdTimer = 0L;
                InputState.clearKeys();
            }
        }
    }

    public final void onTick(Callback callback, long elapsedMs) {
        if (movingLeft || movingRight) {
            // After more than 150 ms one step is applied; with three items, left from 0 wraps to 2
            // and right from 2 wraps to 0.
            holdTimer += elapsedMs;
            if (holdTimer > 150L) {
                if (movingLeft) {
                    movingLeft = false;
                    if (--selectedIndex < 0) {
                        selectedIndex = items.length - 1;
                    }
                } else if (movingRight) {
                    movingRight = false;
                    if (++selectedIndex >= items.length) {
                        selectedIndex = 0;
                    }
                }
                callback.invoke(this, actionId);
            }
        }
    }

    protected final void render(ClipGraphics g, int dx, int dy) {
        dx += super.bounds.x;
        dy += super.bounds.y;
        // Subtraction binds tighter than the shift, so this centres the item vertically: height 16
        // and block height 10 give 3.
        int offsetY = super.bounds.height - items[selectedIndex].getBlockHeight(0, 0) >> 1;
        Sprite arrows = Game.guiImages;
        PanelRenderer.drawBorderBox(g, dx, dy, super.bounds.width, super.bounds.height);
        int inset = PanelRenderer.getCornerSize();
        if (label != null) {
            label.drawLines(g, dx + inset, dy + offsetY, 0, 0, 1);
        }
        // Frame 36 marks the arrow whose step is pending and 35 is used otherwise; the right arrow
        // reuses these frames with transform 2.
        if (movingLeft) {
            arrows.frame = 36;
        } else {
            arrows.frame = 35;
        }
        arrows.transform = 0;
        if (label == null) {
            arrows.position.x = dx + (super.bounds.width >> 4);
        } else {
            // With a label, the left arrow sits one and a half arrow widths left of the item text.
            arrows.position.x = dx + super.bounds.width - inset - cachedArrowWidth * 3 - maxItemWidth;
        }
        arrows.position.y = dy + (super.bounds.height >> 1);
        arrows.draw(g);
        if (movingRight) {
            arrows.frame = 36;
        } else {
            arrows.frame = 35;
        }
        arrows.transform = 2;
        arrows.position.x = dx + super.bounds.width - inset;
        arrows.draw(g);
        if (label == null) {
            items[selectedIndex].drawLines(g, dx, dy + offsetY, 0, 0, 0);
        } else {
            items[selectedIndex].drawLines(g, dx + super.bounds.width - inset - cachedArrowWidth * 3 / 2 - maxItemWidth, dy + offsetY, 0, 0, 0);
        }
    }

    final void renderOverlay(ClipGraphics g, int x, int y) {
        FrameRenderer.drawPanelFrame(g, 0, super.bounds.x + x, super.bounds.y + y, super.bounds.width, super.bounds.height);
    }

}
