package unnamed;

// list item style widget

public final class ItemCell extends Widget {
    // bounds of a bit glyph, shared by all items
    private static Rect bitFrame = null;
    // sprite with the bit glyphs
    public static Sprite defaultStyle = null;
    // sprite with the item icons
    public static Sprite iconView = null;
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

    public ItemCell(TextLayout title, TextLayout details, int icon, int bits, TextLayout subtitle) {
        super(null);
        iconIndex = icon;
        bitMask = bits;
        nameLayout = title;
        valueLayout = details;
        extraLayout = subtitle;
        iconFrame = iconView.getFrameBounds(icon);
        if (bitFrame == null) {
            bitFrame = defaultStyle.getFrameBounds(0);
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
    public final void render(ClipGraphics canvas, int originX, int originY) {
        // Draws icon, layouts and bit glyphs inside absolute coordinates.
        int centerX = bounds.x + originX;
        int centerY = bounds.y + originY;
        int iconWidth = iconFrame.width;
        int iconHeight = iconFrame.height;
        nameLayout.draw(canvas, centerX, centerY + ((bounds.height - nameLayout.getHeight()) >> 1), 1);
        iconView.frame = iconIndex;
        iconView.position.x = centerX + nameLayout.getLineWidth(0);
        iconView.position.y = centerY;
        iconView.draw(canvas);
        valueLayout.draw(canvas, iconView.position.x + iconWidth + 2, centerY, 1);
        defaultStyle.position.y = centerY + (iconHeight) + 2;
        defaultStyle.position.x = iconView.position.x;
        for (int bit = 0; bit < 8; bit++) {
            if (((bitMask >> bit) & 1) == 1) {
                defaultStyle.frame = bit;
                defaultStyle.draw(canvas);
                defaultStyle.position.x += bitFrame.width + 2;
            }
        }
        extraLayout.draw(canvas, centerX, centerY + ((bounds.height - extraLayout.getHeight()) >> 1), 2);
    }

    final void renderOverlay(ClipGraphics graphics, int originX, int originY) {
        // Overlay pass for focused item container.
        FrameRenderer.drawPanelFrame(graphics, 0, bounds.x + originX - 1, bounds.y + originY - 1, bounds.width + 2, bounds.height + 2);
    }
}
