/*
 * A selectable list menu. addItem stores wrapped text labels and their ids in growable buffers and
 * recomputes a centered box, tick handles input each frame, and apply draws the visible rows from
 * cell frames. In pointer mode a tap selects a row, and 150 ms later its id goes to the listener;
 * hold and drag motion builds a pixel scroll offset that becomes firstRow. Without pointer input,
 * up and down move the selection with wraparound, and the soft key buttons carry the selected
 * item's id. An overlay, once shown, takes all input and draws over a fade until hideOverlay drops
 * it.
 */
package unnamed;

/**
 * Selectable list menu, with a key-driven variant and a pointer-driven
 * variant.
 */
public final class MenuList extends FrameBase implements Callback
{
    // Receives the ids of selected items.
    private Callback listener;
    
    /**
     * Shared by every instance and read from gui frame 16: its width is the side cap width and its
     * height is the row height.
     */
    private static Rect cellSize = null;
    private TextLayout[] items = null;
    private int[] itemIds = null;
    private int itemCount = 0;
    /**
     * Rows actually drawn; it grows with each addItem until it reaches maxVisible, and further
     * items are reached by scrolling.
     */
    private int visibleCount = 0;
    private int maxVisible = 0;
    
    // Width of the widest item.
    private int contentWidth = 0;
    /**
     * Index of the top drawn row; the rows drawn are firstRow to firstRow + visibleCount - 1.
     */
    private int firstRow = 0;
    /**
     * An index into items, not an item id; itemIds maps it to the id that is reported.
     */
    private int selectedIndex = 0;
    
    // Soft key buttons, only used without pointer input.
    private ButtonGroup softKeys = null;
    private TextLayout cursor = null;
    
    // Panel shown on top of the list, if any.
    private InfoPanel overlay = null;
    
    private Rect bounds = null;
    
    // Pointer mode: a tapped item is reported after a short delay.
    private boolean tapPending = false;
    private long tapTime = 0;
    /**
     * Pixel scroll position in pointer mode, clamped in tick to the range 0 to end.
     */
    private int dragOffset = 0;
    
    // Pointer mode item shown at the bottom of the screen.
    private TimedItem subView = null;
    
    public MenuList(Callback listener)
    {
        this.bounds = new Rect();
        
        this.listener = listener;
        
        // Starting capacity of 10; addItem grows both arrays together, so items and itemIds keep
        // the same length.
        this.items = new TextLayout[10];
        this.itemIds = new int[10];

        // Soft key buttons for devices without pointer input.
        if(!Config.pointerEvents)
        {
            this.softKeys = new ButtonGroup(this);
            this.bounds.height -= ButtonGroup.getHeight();
        }
        
        this.cursor = new TextLayout(Resources.cursorText);
        
        // The row count below reserves one cell height, so a 320 pixel screen with 30 pixel cells
        // gives (320 - 30) / 30 = 9 rows.
        if(MenuList.cellSize == null)
        {
            MenuList.cellSize = Game.guiImages.getFrameBounds(16);
        }
        
        // Number of rows that fit on the screen.
        this.maxVisible = (Config.screenRect.height - MenuList.cellSize.height) / MenuList.cellSize.height;
    }

    public final void addItem(int textId, int itemId)
    {
        TextLayout label = new TextLayout(textId);
        
        // Grow the item buffer if needed.
        if(this.itemCount == this.items.length)
        {
            // The buffers grow by 10, so the 11th item copies into 20 slots and the 21st into 30.
            TextLayout[] grownItems = new TextLayout[this.items.length + 10];
            int[] grownIds = new int[this.itemIds.length + 10];

            if(grownItems.length > this.items.length)
            {
                System.arraycopy(this.items, 0, grownItems, 0, this.items.length);
                System.arraycopy(this.itemIds, 0, grownIds, 0, this.itemIds.length);
            }
            else
            {
                System.arraycopy(this.items, 0, grownItems, 0, grownItems.length);
                System.arraycopy(this.itemIds, 0, grownIds, 0, grownIds.length);
            }
            
            this.items = grownItems;
            this.itemIds = grownIds;
        }
        
        // Record the item.
        this.items[this.itemCount] = label;
        // A first wrap to the screen width gives getLineWidth(0) a measurable first line; once the
        // widest is known, all items are wrapped again to that width.
        this.items[this.itemCount].wrap(Config.screenRect.width);
        this.itemIds[this.itemCount] = itemId;
        this.itemCount += 1;
        
        // The first item starts out selected on the soft key buttons.
        if((this.itemCount == 1)
        && (!Config.pointerEvents))
        {
            // Only the first item sets the soft keys here; after that, up and down in tick point
            // them at the new selection.
            this.softKeys.setFirstItem(this.cursor, itemId);
            this.softKeys.setSecondItem(new TextLayout(-1), itemId);
        }
        
        if(this.visibleCount < this.maxVisible)
        {
            this.visibleCount += 1;
        }
        
        // Find the widest item.
        this.contentWidth = 0;
        
        // Recomputed over all items on every add, so contentWidth is the widest first line so far.
        for(int j = 0;j < this.itemCount;j++)
        {
            if(this.items[j].getLineWidth(0) > this.contentWidth)
            {
                this.contentWidth = this.items[j].getLineWidth(0);
            }
        }
        
        // Center the list horizontally.
        this.bounds.width = this.contentWidth + (MenuList.cellSize.width << 1);
        // Width is the content plus one cell on each side; with content 100 and cell 12 the box is
        // 124 wide, giving x = 58 on a 240 pixel screen.
        this.bounds.x = (Config.screenRect.width - this.bounds.width) >> 1;
        this.bounds.height = this.visibleCount * MenuList.cellSize.height;
        
        // Center vertically in the space above the soft key buttons.
        if(!Config.pointerEvents)
        {
            this.bounds.y = (Config.screenRect.height - ButtonGroup.getHeight() - this.bounds.height) >> 1;
        }
        
        // Place the list lower in the space above the bottom item.
        else if(this.subView != null)
        {
            int spacing = Config.screenRect.height - this.subView.box.height - this.bounds.height;
            // Places the list at 7/8 of the free space above the bottom item: spacing 80 gives 40
            // + 20 + 10 = 70. This uses subView as it is at this call, so showSubView must come
            // before addItem for it to apply.
            this.bounds.y = (spacing >> 1) + (spacing >> 2) + (spacing >> 3);
        }
        else
        {
            this.bounds.y = (Config.screenRect.height - this.bounds.height) >> 1;
        }
        
        // Wrap all items to the common width.
        for(int j = 0;j < this.itemCount;j++)
        {
            // Rewrapping every item to contentWidth gives all rows the same wrap width.
            this.items[j].wrap(this.contentWidth);
        }
    }
    
    public final void showSubView(int textId, int frame, int actionId)
    {
        if(Config.pointerEvents)
        {
            this.subView = new TimedItem(Game.guiImages, frame, this, actionId);
            // Bottom left corner, inset by the soft key text offset on both axes.
            this.subView.setPosition(Game.layout.softKeyTextOffset, Config.screenRect.height - this.subView.box.height - Game.layout.softKeyTextOffset);
        }
        else
        {
            // Without pointer input the action becomes a third soft key entry labelled with
            // textId.
            this.softKeys.setThirdItem(new TextLayout(textId), actionId);
        }
    }

    public final void tick(long delta)
    {
        // An open overlay takes all input.
        if(this.overlay != null)
        {
            // No list input is read and no item id is reported while the overlay is open.
            this.overlay.update(delta);
            return;
        }
        
        // A tapped item is reported after 150 ms.
        if(this.tapPending)
        {
            // Deltas build up until they pass 150 ms; with 50 ms frames the totals 50, 100 and 150
            // do not pass, so the report comes on the fourth tick. Pointer and key input are
            // skipped while a tap is pending.
            this.tapTime += delta;
            
            if(this.tapTime > 150)
            {
                this.tapPending = false;
                
                // Reports the id stored for the row, not its index.
                this.listener.invoke(this, this.itemIds[this.selectedIndex]);
                return;
            }
        }
        
        // Pointer input.
        else if(Config.pointerEvents)
        {
            if(this.subView != null)
            {
                this.subView.update(delta);
            }
            
            int row;
            
            // A tap inside the list selects the row under it.
            if((InputState.tapSamples.active)
            && (Hitbox.containsPoint(InputState.tapSamples.start, this.bounds)))
            {
                // The row is counted from the top of the drawn rows: a tap 65 pixels below
                // bounds.y with 30 pixel cells gives row 2, so the selection is firstRow + 2.
                row = (InputState.tapSamples.start.y - this.bounds.y) / MenuList.cellSize.height;
                
                if((row >= 0)
                && (row < this.visibleCount))
                {
                    this.selectedIndex = this.firstRow + row;
                    
                    this.tapPending = true;
                    this.tapTime = 0;
                    
                    if((Config.soundOn == true)
                    && (Config.soundMuted == false))
                    {
                        SoundPlayer.request(Resources.selectSound, 1);
                    }
                }
            }
            
            // Hold and drag motion inside the list scrolls it.
            if((InputState.holdSamples.active)
            && (Hitbox.containsPoint(InputState.holdSamples.start, this.bounds)))
            {
                // Each motion subtracts the sample's current y from the offset; hold and drag both
                // count only when their gesture started inside the list.
                this.dragOffset -= InputState.holdSamples.current.y;
            }
            if((InputState.dragSamples.active)
            && (Hitbox.containsPoint(InputState.dragSamples.start, this.bounds)))
            {
                this.dragOffset -= InputState.dragSamples.current.y;
            }
            
            // Clamp the scroll position.
            if(this.dragOffset < 0)
            {
                this.dragOffset = 0;
            }
            
            int end = 0;
            
            if(this.itemCount > this.visibleCount)
            {
                // Limit of the offset: 12 items, 9 visible and 30 pixel cells give end = 120,
                // which is row 4, and the check below then clamps it to row 3.
                end = (this.itemCount - this.visibleCount + 1) * MenuList.cellSize.height;
            }
            
            if(this.dragOffset > end)
            {
                this.dragOffset = end;
            }
            
            // Convert the scroll position to the first visible row.
            row = this.dragOffset / MenuList.cellSize.height;
            
            if(this.itemCount > this.visibleCount)
            {
                if((row + this.visibleCount) >= this.itemCount)
                {
                    row = this.itemCount - this.visibleCount;
                }
                
                if(row != this.firstRow)
                {
                    this.firstRow = row;
                }
            }
            
            // The gesture samples are cleared once this tick has read them.
            InputState.flushSamples();
        }
        
        // Key input.
        else
        {
            // The soft keys read their own keys before the list checks up and down.
            this.softKeys.handleInput();
            
            // Moving up past the first item wraps to the last one.
            if(InputState.upHeld == true)
            {
                this.selectedIndex -= 1;
                if(this.selectedIndex < 0)
                {
                    this.selectedIndex = this.itemCount - 1;
                    // Wrapping to the last item scrolls so that it sits on the bottom row.
                    this.firstRow = this.itemCount - this.visibleCount;
                }
                else if(this.firstRow > 0)
                {
                    // Scrolls up one row only while rows are hidden above and the selection is
                    // below itemCount - visibleCount.
                    if(this.selectedIndex < (this.itemCount - this.visibleCount))
                    {
                        this.firstRow -= 1;
                    }
                }

                // The soft keys get the new selection's id, so pressing them reports the current
                // item.
                this.softKeys.setFirstItem(this.cursor, this.itemIds[this.selectedIndex]);
                this.softKeys.setSecondItem(new TextLayout(-1), this.itemIds[this.selectedIndex]);
                // Clearing the keys makes the next tick wait for new key input rather than repeat
                // this step.
                InputState.clearKeys();
            }
            // Moving down past the last item wraps to the first one.
            else if(InputState.downHeld == true)
            {
                this.selectedIndex += 1;
                if(this.selectedIndex >= this.itemCount)
                {
                    this.selectedIndex = 0;
                    this.firstRow = 0;
                }
                else if(this.selectedIndex >= this.visibleCount)
                {
                    // Scrolls down once the selection passes the visible count, but never beyond
                    // itemCount - visibleCount.
                    if(this.firstRow < (this.itemCount - this.visibleCount))
                    {
                        this.firstRow += 1;
                    }
                }

                this.softKeys.setFirstItem(this.cursor, this.itemIds[this.selectedIndex]);
                this.softKeys.setSecondItem(new TextLayout(-1), this.itemIds[this.selectedIndex]);
                InputState.clearKeys();
            }
        }
    }

    public final void hideOverlay()
    {
        if(this.overlay != null)
        {
            // With the overlay gone, the next tick reads list input again.
            this.overlay = null;
        }
    }
    
    public final void invoke(Object source, int event)
    {
        // Objects built with this list as an argument, such as the soft keys, the overlay and the
        // bottom item, can report here; their events reach the listener unchanged.
        this.listener.invoke(source, event);
    }
    
    public final void showOverlay(int menuText, int leftLabel, int leftButtonId, int rightLabel, int rightButtonId)
    {
        // Replaces any open overlay. A button id of -1 leaves that side without a button.
        this.overlay = new InfoPanel(this, 0);
        
        if(leftButtonId != -1)
        {
            this.overlay.setLeftItem(new TextLayout(leftLabel), leftButtonId);
        }
        
        if(rightButtonId != -1)
        {
            this.overlay.setRightItem(new TextLayout(rightLabel), rightButtonId);
        }
        
        this.overlay.setContent(new TextLayout(menuText));
    }
    
    /**
     * Draws the visible rows from cell frames, with the selected row
     * highlighted, followed by the bottom item and the overlay.
     * 
     * @param output device
     */
    public final void apply(ClipGraphics output)
    {
        Sprite sprite = Game.guiImages;
        int cellWidth = MenuList.cellSize.width;
        int cellHeight = MenuList.cellSize.height;
        // Middle tiles round up: content 100 with 12 pixel cells gives 8 remainder 4, so 9 tiles.
        int tiles = this.contentWidth / cellWidth;
        
        // Round up.
        if((this.contentWidth % cellWidth) != 0)
        {
            tiles += 1;
        }
        
        for(int row = this.firstRow;row < (this.firstRow + this.visibleCount);row++)
        {
            // Left edge, highlighted for the selected row.
            if(((Config.pointerEvents == false)
            || (this.tapPending == true))
            && (row == this.selectedIndex)
            && (this.overlay == null))
            {
                // The highlight frames show only on the selected row, always in key mode but only
                // while a tap is pending in pointer mode, and never under an overlay.
                sprite.frame = 18;
            }
            else
            {
                sprite.frame = 15;
            }
            
            sprite.transform = 0;
            sprite.position.x = this.bounds.x + cellWidth - 1;
            // Each row's frames are placed at the vertical center of its cell.
            sprite.position.y = this.bounds.y + ((row - this.firstRow) * cellHeight) + (cellHeight >> 1);
            sprite.draw(output);
            
            // Middle parts.
            if(((Config.pointerEvents == false)
            || (this.tapPending == true))
            && (row == this.selectedIndex)
            && (this.overlay == null))
            {
                sprite.frame = 19;
            }
            else
            {
                sprite.frame = 16;
            }
            
            // All but the last tile are placed at whole cell steps; the last is drawn so it ends
            // exactly at contentWidth, overlapping the one before it.
            for(int tile = 0;tile < (tiles - 1);tile++)
            {
                sprite.position.x = this.bounds.x + cellWidth + (tile * cellWidth);
                sprite.draw(output);
            }
            
            // Last middle part, aligned to the content width.
            sprite.position.x = this.bounds.x + cellWidth + this.contentWidth - cellWidth;
            sprite.draw(output);
            
            // Right edge.
            if(((Config.pointerEvents == false)
            || (this.tapPending == true))
            && (row == this.selectedIndex)
            && (this.overlay == null))
            {
                sprite.frame = 20;
            }
            else
            {
                sprite.frame = 17;
            }
            
            sprite.position.x = this.bounds.x + cellWidth + this.contentWidth;
            // The right edge starts just past the content, mirroring the left edge's cell of
            // margin.
            sprite.draw(output);
            
            // Item text, vertically centered in the row.
            this.items[row].drawLines(output, this.bounds.x + cellWidth, this.bounds.y + ((row - this.firstRow) * cellHeight) + ((cellHeight - this.items[row].getHeight()) >> 1), 0, 0, 0);
        }
        
        // The bottom item exists only in pointer mode and is drawn after the rows.
        if((Config.pointerEvents) && (this.subView != null))
        {
            this.subView.paint(output);
        }
        
        if(this.overlay != null)
        {
            // The fade goes down first so the list shows dimmed under the overlay.
            PanelRenderer.drawFade(output);
            this.overlay.paint(output);
        }
    }
}
