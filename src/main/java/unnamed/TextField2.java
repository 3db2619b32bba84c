/*
 * Shows an editable text value as a framed row, optionally with a leading icon that takes the left
 * half of the width. Tapping the row or pressing the start key passes caption, the current text,
 * the maximum length and the input type to InputScreen and shows it for this field; setText and setLabel
 * write a value back and rewrap it. setWidth must run first, because wrapping, drawing
 * and the overlay all depend on bounds.width. Image frame 30's bounds are read once and shared by
 * all instances to fix the row height.
 */
package unnamed;

/// A tappable text-input row with an optional leading icon.
public final class TextField2 extends Widget implements Labeled
{
    /// Bounds of the field background frame
    private static Rect bodyFrame = null;

    /// Position to the far left of a text field, if not null
    private TextLayout icon = null;
    /**
     * Holds the value being edited; getText, getLabel and the input handlers read it through
     * toString.
     */
    private TextLayout value = null;
    private String caption;
    /**
     * Maximum length and input type, passed to InputScreen.configure when the field is opened.
     */
    private int maxSize;
    private byte inputType;


    public TextField2(TextLayout icon, TextLayout value, String caption, int
            maxSize, byte inputType, TextLayout keyHint)
    {
        super(keyHint);
        this.icon = icon;
        this.value = value;

        if (bodyFrame == null)
            bodyFrame = Game.guiImages.getFrameBounds(30);
        super.bounds.height = bodyFrame.height;
        super.selectable = true;

        this.caption = caption;
        this.maxSize = maxSize;
        this.inputType = inputType;
    }


    /**
     * Icon-less variant; it ignores its maxSize and inputType arguments and always uses 18 and TYPE_SYMBOL.
     */
    public TextField2(TextLayout value, String caption, int maxSize, byte inputType, 
            TextLayout keyHint)
    {
        super(keyHint);
        this.value = value;

        if (bodyFrame == null)
            bodyFrame = Game.guiImages.getFrameBounds(30);
        super.bounds.height = bodyFrame.height;
        super.selectable = true;

        this.caption = caption;
        this.maxSize = 18;
        this.inputType = InputScreen.TYPE_SYMBOL;
    }


    public final void setText(String newText)
    {
        // Wraps to the full width, or to half of it when an icon shares the row.
        value.setText(newText);

        if (icon == null)
            value.wrap(super.bounds.width);
        else
            value.wrap(super.bounds.width >> 1);
    }


    public final String getText()
    {
        return value.toString();
    }


    public final void setWidth(int newWidth)
    {
        super.bounds.width = newWidth;

        // Without an icon, just fill up to the boundaries
        if (icon == null)
            value.wrap(super.bounds.width);

        // Split the width between icon and text
        else
        {
            // The icon wraps a margin narrower than its half, which leaves a gap before the text
            // half.
            icon.wrap((super.bounds.width >> 1) - Game.layout.softKeyTextOffset);
            value.wrap(super.bounds.width >> 1);
        }
    }


    public final void handleTap(Callback callback, int originX, int originY)
    {
        // Tapped: open the input screen for this field
        if (hitTest(InputState.tapSamples, originX, originY))
        {
            // Resetting the tap samples afterward keeps the same tap from being handled again.
            InputScreen.configure(caption, value.toString(), maxSize, inputType);
            InputScreen.show(this);
            InputState.tapSamples.reset();
        }
    }


    public final void handleKeys(Callback callback)
    {
        // Key confirm: open the input screen for this field
        if (InputState.leftSoftKeyHeld)
        {
            InputScreen.configure(caption, value.toString(), maxSize, inputType);
            InputScreen.show(this);
            InputState.clearKeys();
        }
    }


    public final void onTick(Callback callback, long elapsedMs)
    {
    }


    /**
     * Draws the icon, the left cap (frame 29), repeated body pieces (frame 30), one last body
     * piece aligned against the right cap, and the mirrored right cap, then the text. Example
     * without an icon: width 100 and piece width 10 give total 80 and num 9, so 8 body pieces
     * follow the cap and one more sits flush before the right cap.
     */
    protected final void render(ClipGraphics canvas, int left, int top)
    {
        int offsetX = bounds.x + left;
        int offsetY = bounds.y + top;
        Sprite sprite = Game.guiImages;
        int capWidth = bodyFrame.width;
        int bodyWidth = bodyFrame.width;
        int adjX = 0;
        /* Try to vertically center the text */
        int adjY = (bounds.height - value.getBlockHeight(0, 0)) >> 1;

        // Draw the icon to the far left of the field
        if (icon != null)
        {
            adjX = bounds.width >> 1;
            icon.draw(canvas, offsetX, offsetY + adjY, 2);
        }

        // First render the left cap
        sprite.frame = 29;
        sprite.transform = 0;
        sprite.position.x = offsetX + adjX;
        sprite.position.y = offsetY;
        sprite.draw(canvas);

        // Fill the middle, then render the right cap
        int total;
        if (icon != null)
            total = (bounds.width >> 1) - (capWidth << 1);
        else
            total = bounds.width - (capWidth << 1);
        int num = total / bodyWidth + 1;
        sprite.frame = 30;
        sprite.position.x += capWidth;
        for (int i = 0; i < num - 1; i++)
        {
            sprite.draw(canvas);
            sprite.position.x += bodyWidth;
        }
        sprite.position.x = offsetX + bounds.width - capWidth - bodyWidth;
        sprite.draw(canvas);
        sprite.frame = 29;
        sprite.transform = 2;
        // The mirrored cap is positioned at the field's last pixel column.
        sprite.position.x = offsetX + bounds.width - 1;
        sprite.draw(canvas);

        // Draw the text
        value.drawLines(canvas, offsetX + adjX, offsetY + adjY, 0, 0, 0);
    }


    /**
     * Draws the highlight frame around the whole field, or, when an icon is present, only around
     * the right half that holds the text.
     */
    final void renderOverlay(ClipGraphics canvas, int left, int top)
    {
        // Highlight the whole field when there is no icon
        if (icon == null)
        {
            FrameRenderer.drawPanelFrame(canvas, 0, bounds.x + left, 
                    bounds.y + top, bounds.width, bounds.height);
            return;
        }

        // Highlight only the part to the right of the icon
        int span = bounds.width >> 1;
        FrameRenderer.drawPanelFrame(canvas, 0, bounds.x + left + span,
                bounds.y + top, bounds.width - span, bounds.height);
    }


    public final String getLabel()
    {
        return value.toString();
    }


    public final void setLabel(String newLabel)
    {
        setText(newLabel);
    }
}
