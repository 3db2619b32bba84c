package unnamed;

/**
 * Scrollable text box with a position indicator when the text does not fit.
 */
public final class ScrollBar extends Widget
{
    private static Rect cornerFrame = null;
    private TextLayout text = null;
    
    private int visibleRows = 0;
    private int align = 0;
    
    private int totalRows = 0;
    private int topRow = 0;
    private int lastRow = 0;
    private boolean scrollingDown = false;
    
    // Accumulated hold and drag motion, converted to the top row.
    private int dragOffset = 0;
    
    /**
     * rows and align are not read: the box always shows 10 rows, drawn with align 1.
     */
    public ScrollBar(TextLayout text, int rows, int align)
    {
        super(null);
        this.text = text;
        
        this.visibleRows = 10;
        this.align = 1;

        if(ScrollBar.cornerFrame == null)
        {
            ScrollBar.cornerFrame = Game.guiImages.getFrameBounds(27);
        }
    }
    
    public final void setWidth(int width)
    {
        super.bounds.width = width;
        
        int cornerWidth = (ScrollBar.cornerFrame.width);
        
        // The height fits up to the visible number of rows.
        this.text.wrap(super.bounds.width - cornerWidth);
        super.bounds.height = this.text.getBlockHeight(0, this.visibleRows - 1) + cornerWidth;
        this.totalRows = this.text.lines.length;
        
        // Too many rows: make room for the position indicator and wrap again.
        if(this.totalRows > this.visibleRows)
        {
            this.selectable = true;
            this.innerNavigation = true;
            this.text.wrap(super.bounds.width - cornerWidth - (cornerWidth >> 1) - HealthBarRenderer.getBarWidth());
            this.totalRows = this.text.lines.length;
        }
        else
        {
            this.selectable = false;
            this.innerNavigation = false;
        }
        
        this.updateLastRow();
    }
    
    private void updateLastRow()
    {
        // Last visible row, clamped to the last row of the text.
        this.lastRow = this.topRow + (this.visibleRows - 1);
        if(this.lastRow > (this.totalRows - 1))
        {
            this.lastRow = this.totalRows - 1;
        }
    }
    
    public final void stepUp()
    {
        // A negative top row jumps to the end of the text.
        if(this.topRow < 0)
        {
            if(this.totalRows > this.visibleRows)
            {
                this.topRow = this.totalRows - this.visibleRows;
            }
            else
            {
                this.topRow = 0;
            }
            
            this.scrollingDown = true;
            this.updateLastRow();
        }
        else if(this.topRow > 0)
        {
            // Scroll up one row.
            this.topRow -= 1;
            this.updateLastRow();
        }
        else
        {
            this.scrollingDown = false;
        }
        // Keep the drag offset on the top row, so handleTap goes on from here.
        this.dragOffset = this.topRow * this.text.getBlockHeight(0, 0);
    }
    
    public final void stepDown()
    {
        // A negative top row jumps to the start of the text.
        if(this.topRow < 0)
        {
            this.topRow = 0;
            this.updateLastRow();
        }
        else if(this.scrollingDown == true)
        {
            // Scroll down one row until the end is reached.
            if((this.topRow + this.visibleRows) < this.totalRows)
            {
                this.topRow += 1;
                this.updateLastRow();
            }
            else
            {
                this.scrollingDown = false;
            }
        }
        else
        {
            this.scrollingDown = true;
        }
        // Keep the drag offset on the top row, so handleTap goes on from here.
        this.dragOffset = this.topRow * this.text.getBlockHeight(0, 0);
    }
    
    public final boolean canStepUp()
    {
        // True while there are rows above the visible ones.
        if(this.topRow > 0)
        {
            return true;
        }
        
        return false;
    }
    
    public final boolean canStepDown()
    {
        // True while there are rows below the visible ones.
        if((this.topRow >= 0)
        && ((this.topRow + this.visibleRows) < this.totalRows))
        {
            return true;
        }
        
        return false;
    }
    
    public final void handleTap(Callback listener, int x, int y)
    {
        if(this.hitTest(InputState.holdSamples, x, y) == true)
        {
            this.dragOffset -= InputState.holdSamples.current.y;
            
            InputState.holdSamples.reset();
        }
        
        if(this.hitTest(InputState.dragSamples, x, y) == true)
        {
            this.dragOffset -= InputState.dragSamples.current.y;
            
            InputState.dragSamples.reset();
        }
        
        // Height of a single row.
        int height = this.text.getBlockHeight(0, 0);
        
        // Clamp the offset.
        if(this.dragOffset < 0)
        {
            this.dragOffset = 0;
        }
        
        int end = 0;
        if(this.totalRows > this.visibleRows)
        {
            end = (this.totalRows - this.visibleRows + 1) * height;
        }
        
        if(this.dragOffset > end)
        {
            this.dragOffset = end;
        }
        
        // Convert the offset to the top row.
        int row = this.dragOffset / height;
        if(this.totalRows > this.visibleRows)
        {
            if((row + this.visibleRows) >= this.totalRows)
            {
                row = this.totalRows - this.visibleRows;
            }
            
            if(row != this.topRow)
            {
                this.topRow = row;
                this.updateLastRow();
            }
        }
    }
    
    /**
     * Draws the box and the visible rows, plus the position indicator when
     * the text does not fit.
     * 
     * @param output device
     * @param x offset
     * @param y offset
     */
    public final void render(ClipGraphics output, int x, int y)
    {
        int absoluteX = super.bounds.x + x;
        int absoluteY = super.bounds.y + y;
        
        int textHeight = this.text.getHeight();
        
        // The layout is based on the corner frame size.
        int cornerWidth = ScrollBar.cornerFrame.width;
        Sprite sprite = Game.guiImages;
        sprite.frame = 27;
        sprite.transform = 0;
        
        // Left corners.
        sprite.position.x = absoluteX;
        sprite.position.y = absoluteY;
        sprite.draw(output);
        
        sprite.frame = 28;
        sprite.position.y += super.bounds.height - 1;
        sprite.draw(output);
        
        // Mirrored right corners.
        sprite.frame = 27;
        sprite.transform = 2;
        sprite.position.x = absoluteX + super.bounds.width - 1;
        sprite.position.y = absoluteY;
        sprite.draw(output);
        
        sprite.frame = 28;
        sprite.position.y += super.bounds.height - 1;
        sprite.draw(output);
        
        // Fill the area between the corners.
        output.setColor(4671303);
        output.fillRectangle(absoluteX + cornerWidth, absoluteY,
                super.bounds.width - (cornerWidth << 1),
                cornerWidth);
        
        output.fillRectangle(absoluteX,
                absoluteY + cornerWidth,
                super.bounds.width,
                super.bounds.height - (cornerWidth << 1));
        
        output.fillRectangle(absoluteX + cornerWidth,
                absoluteY + super.bounds.height - cornerWidth,
                super.bounds.width - (cornerWidth << 1),
                cornerWidth);

        if(this.totalRows > this.visibleRows)
        {
            this.text.drawLines(output, absoluteX + (cornerWidth >> 1), 
                absoluteY + ((super.bounds.height - this.text.getBlockHeight(0, this.visibleRows - 1)) >> 1),
                this.topRow,
                this.lastRow,
                this.align);

            // Position indicator as a percentage of the scroll range.
            HealthBarRenderer.drawBar(output,
                    (absoluteX + super.bounds.width - (cornerWidth >> 1) - HealthBarRenderer.getBarWidth()),
                    (absoluteY + (cornerWidth >> 1)),
                    this.text.getHeight(),
                    this.text.getBlockHeight(0, this.visibleRows - 1),
                    (this.topRow * 100) / (this.totalRows - this.visibleRows));
            
            return;
        }
        
        this.text.drawLines(output, absoluteX + (cornerWidth >> 1), 
            absoluteY + ((super.bounds.height - textHeight) >> 1),
            this.topRow,
            this.lastRow,
            this.align);
    }
    
    final void renderOverlay(ClipGraphics output, int x, int y)
    {
        // Frame around the box.
        FrameRenderer.drawPanelFrame(output, 0, super.bounds.x + x - 1, super.bounds.y + y - 1, super.bounds.width + 2, super.bounds.height + 2);
    }
}
