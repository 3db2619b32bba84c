/*
 * Shows a grid of 4 rows by 5 columns of square items taken from one sprite, with a selection
 * index that taps, arrow keys and row moves update. Cells are equally spaced: the gap is the width
 * left after five items, split into six. Every position method recomputes it from bounds, so
 * setWidth must run first. The selection runs 0 to 19 in row order, with -1 meaning none,
 * and a tap or the start key passes actionId 16 to the callback.
 */
package unnamed;

public final class GridMenu extends Widget {
    private Sprite itemSprite = null;
    private Rect itemSize = null;
    private int rows = 0, columns = 0;
    public int selected = -1;
    private int actionId = 0;

    /**
     * x, y and actionId are not read: the action id is always 16. The item size comes from frame 0, and its width
     * serves for both sides.
     */
    public GridMenu(Sprite sprite, int x, int y, TextLayout keyHint, int actionId) {
        super(keyHint);
        this.rows = 4;
        this.columns = 5;
        this.itemSprite = sprite;
        this.itemSize = sprite.getFrameBounds(0);
        this.actionId = 16;
        selectable = true;
        innerNavigation = true;
    }

    /**
     * Sets the width and fits the height to it: width 300 with 48-pixel items gives a gap of (300
     * - 240) / 6 = 10 and a height of 4 * 48 + 5 * 10 = 242.
     */
    public final void setWidth(int width) {
        super.bounds.width = width;
        int gap = (super.bounds.width - this.itemSize.width * this.columns) / (this.columns + 1);
        super.bounds.height = this.rows * this.itemSize.width + (this.rows + 1) * gap;
    }

    /**
     * Top edge of the selected item's row.
     */
    public final int getTop() {
        int gap = (super.bounds.width - this.itemSize.width * this.columns) / (this.columns + 1);
        int top = super.bounds.y + gap;
        int row = this.selected / this.columns;
        for (int r = 0; r < row; r++) {
            top += this.itemSize.width + gap;
        }

        return top;
    }

    /**
     * Moves the selection up a row: from the first row to -1, and from -1 or out of range to the
     * last item, 19.
     */
    public final void stepUp() {
        if (this.selected < 0 || this.selected >= this.rows * this.columns) this.selected = this.rows * this.columns - 1;
        else if (this.selected < this.columns) this.selected = -1;
        else this.selected -= this.columns;
    }

    /**
     * Moves the selection down a row, and from none to 0. From the last row it leaves the range:
     * 17 becomes 22.
     */
    public final void stepDown() {
        if (this.selected < 0 || this.selected >= this.rows * this.columns) this.selected = 0;
        else this.selected += this.columns;
    }

    /**
     * Bottom of the selected row plus the gap below it.
     */
    public final int getBottom() {
        int gap = (super.bounds.width - this.itemSize.width * this.columns) / (this.columns + 1);
        int bottom = super.bounds.y + gap;
        int row = this.selected / this.columns;
        for (int r = 0; r <= row; r++) {
            bottom += this.itemSize.width + gap;
        }

        return bottom;
    }

    /**
     * True when the selection is in the grid but not in the first row, so moving up stays inside.
     */
    public final boolean canStepUp() {
        return this.selected >= this.columns && this.selected <= this.rows * this.columns - 1;
    }

    /**
     * True when the selection is in rows 0 to 2, so moving down stays inside.
     */
    public final boolean canStepDown() {
        return this.selected >= 0 && this.selected <= (this.rows - 1) * this.columns - 1;
    }

    /**
     * originX and originY are the parent's offsets; subtracting them puts the tap in the same space as bounds. Edges
     * are inclusive, and setting row to rows before break leaves both loops at the first hit. The
     * tap is consumed whenever it lands in the widget, even between cells.
     */
    public final void handleTap(Callback callback, int originX, int originY) {
        if (super.hitTest(InputState.tapSamples, originX, originY)) {
            int localX = InputState.tapSamples.start.x - originX;
            int localY = InputState.tapSamples.start.y - originY;
            int size = this.itemSize.width;
            int gap = (super.bounds.width - size * this.columns) / (this.columns + 1);
            int hit = -1;
            for (int row = 0; row < this.rows; row++) {
                for (int column = 0; column < this.columns; column++) {
                    int cellX = super.bounds.x + column * size + (column + 1) * gap;
                    int cellY = super.bounds.y + row * size + (row + 1) * gap;
                    if (localX >= cellX && localX <= cellX + size && localY >= cellY && localY <= cellY + size) {
                        hit = row * this.columns + column;
                        row = this.rows;
                        break;
                    }
                }
            }

            if (hit != -1) {
                this.selected = hit;
                callback.invoke(this, this.actionId);
            }

            InputState.tapSamples.reset();
        }
    }

    /**
     * Left and right step one item, stopping at 0 and 19; from -1 neither moves. Keys are cleared
     * so one press moves only once.
     */
    public final void handleKeys(Callback callback) {
        if (InputState.leftHeld) {
            if (this.selected > 0 && this.selected < this.rows * this.columns) this.selected--;
            InputState.clearKeys();
        }

        if (InputState.rightHeld) {
            if (this.selected >= 0 && this.selected < this.rows * this.columns - 1) this.selected++;
            InputState.clearKeys();
        }

        if (InputState.leftSoftKeyHeld) {
            callback.invoke(this, this.actionId);
            InputState.clearKeys();
        }
    }

    /**
     * Frames 1 to 20 are the items; frame 0 only sets the size.
     */
    public final void render(ClipGraphics g, int originX, int originY) {
        int size = this.itemSize.width;
        int gap = (super.bounds.width - size * this.columns) / (this.columns + 1);
        for (int row = 0; row < this.rows; row++) {
            for (int column = 0; column < this.columns; column++) {
                this.itemSprite.frame = row * this.columns + column + 1;
                this.itemSprite.position.x = super.bounds.x + originX + column * size + (column + 1) * gap;
                this.itemSprite.position.y = super.bounds.y + originY + row * size + (row + 1) * gap;
                itemSprite.draw(g);
            }
        }
    }

    /**
     * Draws two white outlines, one and two pixels outside the selected cell.
     */
    final void renderOverlay(ClipGraphics g, int x, int y) {
        int left = super.bounds.x + x;
        int top = super.bounds.y + y;
        int row = this.selected / this.columns;
        int column = this.selected - row * this.columns;
        int size = this.itemSize.width;
        int gap = (super.bounds.width - size * this.columns) / (this.columns + 1);
        g.setColor(16777215);
        g.drawRectangle(left + column * size + (column + 1) * gap - 1, top + row * size + (row + 1) * gap - 1, size + 1, size + 1);
        g.drawRectangle(left + column * size + (column + 1) * gap - 2, top + row * size + (row + 1) * gap - 2, size + 3, size + 3);
    }
}
