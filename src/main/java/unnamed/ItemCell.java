package unnamed;

// list item style widget

public final class ItemCell extends Widget {
    // bounds of a bit glyph, shared by all items
    private static Rect bitFrame = null;
    // sprite with the bit glyphs
    public static Sprite bitSprite = null;
    // sprite with the item icons
    public static Sprite iconSprite = null;
    // bounds of this item's icon frame
    private Rect iconFrame = null;
    // icon frame and bits to show
    private int iconIndex = 0;
    private int bitMask = 0;
    // text drawn left of the icon
    private TextLayout nameLayout = null;
    // text drawn right of the icon
    private TextLayout valueLayout = null;
    // third text block
    private TextLayout extraLayout = null;

    // constructor ----------------------------------------------------------------------

    public ItemCell(TextLayout name, TextLayout value, int icon, int bits, TextLayout extra) {
        super(null);
        iconIndex = icon;
        bitMask = bits;
        nameLayout = name;
        valueLayout = value;
        extraLayout = extra;
        iconFrame = iconSprite.getFrameBounds(icon);
        if (bitFrame == null) {
            bitFrame = bitSprite.getFrameBounds(0);
        }
        bounds.height = iconFrame.height + 2 + bitFrame.height;
        selectable = true;
    }

    @Override
    public final void setWidth(int width) {
        // Re-lays the node against a new width and pushes wrapping through all three text segments.
        bounds.width = width;
        nameLayout.wrap(width);
        valueLayout.wrap(width);
        extraLayout.wrap(width);
    }

    @Override
    public final void render(ClipGraphics g, int originX, int originY) {
        // Draws icon, layouts and bit glyphs inside absolute coordinates.
        int left = bounds.x + originX;
        int top = bounds.y + originY;
        int iconWidth = iconFrame.width;
        int iconHeight = iconFrame.height;
        nameLayout.draw(g, left, top + ((bounds.height - nameLayout.getHeight()) >> 1), 1);
        iconSprite.frame = iconIndex;
        iconSprite.position.x = left + nameLayout.getLineWidth(0);
        iconSprite.position.y = top;
        iconSprite.draw(g);
        valueLayout.draw(g, iconSprite.position.x + iconWidth + 2, top, 1);
        bitSprite.position.y = top + (iconHeight) + 2;
        bitSprite.position.x = iconSprite.position.x;
        for (int bit = 0; bit < 8; bit++) {
            if (((bitMask >> bit) & 1) == 1) {
                bitSprite.frame = bit;
                bitSprite.draw(g);
                bitSprite.position.x += bitFrame.width + 2;
            }
        }
        extraLayout.draw(g, left, top + ((bounds.height - extraLayout.getHeight()) >> 1), 2);
    }

    final void renderOverlay(ClipGraphics g, int originX, int originY) {
        // Overlay pass for focused item container.
        FrameRenderer.drawPanelFrame(g, 0, bounds.x + originX - 1, bounds.y + originY - 1, bounds.width + 2, bounds.height + 2);
    }
}
