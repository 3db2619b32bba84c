package unnamed;

/**
 * Selectable list menu, with a key-driven variant and a pointer-driven
 * variant.
 */
public final class MenuList extends FrameBase implements Callback
{
    // Receives the ids of selected items.
    private Callback listener;
    
    private static Rect cellSize = null;
    private TextLayout[] items = null;
    private int[] itemIds = null;
    private int itemCount = 0;
    private int visibleCount = 0;
    private int maxVisible = 0;
    
    // Width of the widest item.
    private int contentHeight = 0;
    private int scrollOffset = 0;
    private int selectedIndex = 0;
    
    // Soft key buttons, only used without pointer input.
    private ButtonGroup touchController = null;
    private TextLayout cursor = null;
    
    // Panel shown on top of the list, if any.
    private InfoPanel overlay = null;
    
    private Rect bounds = null;
    
    // Pointer mode: a tapped item is reported after a short delay.
    private boolean kineticActive = false;
    private long kineticTime = 0;
    private int scrollPos = 0;
    
    // Pointer mode item shown at the bottom of the screen.
    private TimedItem header = null;
    
    public MenuList(Callback listener)
    {
        this.bounds = new Rect();
        
        this.listener = listener;
        
        this.items = new TextLayout[10];
        this.itemIds = new int[10];

        // Soft key buttons for devices without pointer input.
        if(!Config.pointerEvents)
        {
            this.touchController = new ButtonGroup(this);
            this.bounds.height -= ButtonGroup.getHeight();
        }
        
        this.cursor = new TextLayout(Resources.cursorText);
        
        if(MenuList.cellSize == null)
        {
            MenuList.cellSize = Game.guiImages.getFrameBounds(16);
        }
        
        // Number of rows that fit on the screen.
        this.maxVisible = (Config.screenRect.height - MenuList.cellSize.height) / MenuList.cellSize.height;
    }

    public final void addItem(int id, int data)
    {
        TextLayout i = new TextLayout(id);
        
        // Grow the item buffer if needed.
        if(this.itemCount == this.items.length)
        {
            TextLayout[] items = new TextLayout[this.items.length + 10];
            int[] itemIds = new int[this.itemIds.length + 10];

            if(items.length > this.items.length)
            {
                System.arraycopy(this.items, 0, items, 0, this.items.length);
                System.arraycopy(this.itemIds, 0, itemIds, 0, this.itemIds.length);
            }
            else
            {
                System.arraycopy(this.items, 0, items, 0, items.length);
                System.arraycopy(this.itemIds, 0, itemIds, 0, itemIds.length);
            }
            
            this.items = items;
            this.itemIds = itemIds;
        }
        
        // Record the item.
        this.items[this.itemCount] = i;
        this.items[this.itemCount].wrap(Config.screenRect.width);
        this.itemIds[this.itemCount] = data;
        this.itemCount += 1;
        
        // The first item starts out selected on the soft key buttons.
        if((this.itemCount == 1)
        && (!Config.pointerEvents))
        {
            this.touchController.setFirstItem(this.cursor, data);
            this.touchController.setSecondItem(new TextLayout(-1), data);
        }
        
        if(this.visibleCount < this.maxVisible)
        {
            this.visibleCount += 1;
        }
        
        // Find the widest item.
        this.contentHeight = 0;
        
        for(int j = 0;j < this.itemCount;j++)
        {
            if(this.items[j].getLineWidth(0) > this.contentHeight)
            {
                this.contentHeight = this.items[j].getLineWidth(0);
            }
        }
        
        // Center the list horizontally.
        this.bounds.width = this.contentHeight + (MenuList.cellSize.width << 1);
        this.bounds.x = (Config.screenRect.width - this.bounds.width) >> 1;
        this.bounds.height = this.visibleCount * MenuList.cellSize.height;
        
        // Center vertically in the space above the soft key buttons.
        if(!Config.pointerEvents)
        {
            this.bounds.y = (Config.screenRect.height - ButtonGroup.getHeight() - this.bounds.height) >> 1;
        }
        
        // Place the list lower in the space above the bottom item.
        else if(this.header != null)
        {
            int spacing = Config.screenRect.height - this.header.box.height - this.bounds.height;
            this.bounds.y = (spacing >> 1) + (spacing >> 2) + (spacing >> 3);
        }
        else
        {
            this.bounds.y = (Config.screenRect.height - this.bounds.height) >> 1;
        }
        
        // Wrap all items to the common width.
        for(int j = 0;j < this.itemCount;j++)
        {
            this.items[j].wrap(this.contentHeight);
        }
    }
    
    public final void setItemLabel(int id, int data, int index)
    {
        if(Config.pointerEvents)
        {
            this.header = new TimedItem(Game.guiImages, data, this, index);
            this.header.setPosition(Game.layout.softKeyTextOffset, Config.screenRect.height - this.header.box.height - Game.layout.softKeyTextOffset);
        }
        else
        {
            this.touchController.setThirdItem(new TextLayout(id), index);
        }
    }

    public final void tick(long delta)
    {
        // An open overlay takes all input.
        if(this.overlay != null)
        {
            this.overlay.update(delta);
            return;
        }
        
        // A tapped item is reported after 150 ms.
        if(this.kineticActive)
        {
            this.kineticTime += delta;
            
            if(this.kineticTime > 150)
            {
                this.kineticActive = false;
                
                this.listener.invoke(this, this.itemIds[this.selectedIndex]);
                return;
            }
        }
        
        // Pointer input.
        else if(Config.pointerEvents)
        {
            if(this.header != null)
            {
                this.header.update(delta);
            }
            
            int row;
            
            // A tap inside the list selects the row under it.
            if((InputState.tapSamples.active)
            && (Hitbox.containsPoint(InputState.tapSamples.start, this.bounds)))
            {
                row = (InputState.tapSamples.start.y - this.bounds.y) / MenuList.cellSize.height;
                
                if((row >= 0)
                && (row < this.visibleCount))
                {
                    this.selectedIndex = this.scrollOffset + row;
                    
                    this.kineticActive = true;
                    this.kineticTime = 0;
                    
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
                this.scrollPos -= InputState.holdSamples.current.y;
            }
            if((InputState.dragSamples.active)
            && (Hitbox.containsPoint(InputState.dragSamples.start, this.bounds)))
            {
                this.scrollPos -= InputState.dragSamples.current.y;
            }
            
            // Clamp the scroll position.
            if(this.scrollPos < 0)
            {
                this.scrollPos = 0;
            }
            
            int end = 0;
            
            if(this.itemCount > this.visibleCount)
            {
                end = (this.itemCount - this.visibleCount + 1) * MenuList.cellSize.height;
            }
            
            if(this.scrollPos > end)
            {
                this.scrollPos = end;
            }
            
            // Convert the scroll position to the first visible row.
            row = this.scrollPos / MenuList.cellSize.height;
            
            if(this.itemCount > this.visibleCount)
            {
                if((row + this.visibleCount) >= this.itemCount)
                {
                    row = this.itemCount - this.visibleCount;
                }
                
                if(row != this.scrollOffset)
                {
                    this.scrollOffset = row;
                }
            }
            
            InputState.flushSamples();
        }
        
        // Key input.
        else
        {
            this.touchController.handleInput();
            
            // Moving up past the first item wraps to the last one.
            if(InputState.upHeld == true)
            {
                this.selectedIndex -= 1;
                if(this.selectedIndex < 0)
                {
                    this.selectedIndex = this.itemCount - 1;
                    this.scrollOffset = this.itemCount - this.visibleCount;
                }
                else if(this.scrollOffset > 0)
                {
                    if(this.selectedIndex < (this.itemCount - this.visibleCount))
                    {
                        this.scrollOffset -= 1;
                    }
                }

                this.touchController.setFirstItem(this.cursor, this.itemIds[this.selectedIndex]);
                this.touchController.setSecondItem(new TextLayout(-1), this.itemIds[this.selectedIndex]);
                InputState.clearKeys();
            }
            // Moving down past the last item wraps to the first one.
            else if(InputState.downHeld == true)
            {
                this.selectedIndex += 1;
                if(this.selectedIndex >= this.itemCount)
                {
                    this.selectedIndex = 0;
                    this.scrollOffset = 0;
                }
                else if(this.selectedIndex >= this.visibleCount)
                {
                    if(this.scrollOffset < (this.itemCount - this.visibleCount))
                    {
                        this.scrollOffset += 1;
                    }
                }

                this.touchController.setFirstItem(this.cursor, this.itemIds[this.selectedIndex]);
                this.touchController.setSecondItem(new TextLayout(-1), this.itemIds[this.selectedIndex]);
                InputState.clearKeys();
            }
        }
    }

    public final void hideOverlay()
    {
        if(this.overlay != null)
        {
            this.overlay = null;
        }
    }
    
    public final void invoke(Object sender, int returnCode)
    {
        this.listener.invoke(sender, returnCode);
    }
    
    public final void showOverlay(int menuText, int leftLabel, int leftButtonId, int rightLabel, int rightButtonId)
    {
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
        Sprite stamp = Game.guiImages;
        int cellWidth = MenuList.cellSize.width;
        int cellHeight = MenuList.cellSize.height;
        int gridWidth = this.contentHeight / cellWidth;
        
        // Round up.
        if((this.contentHeight % cellWidth) != 0)
        {
            gridWidth += 1;
        }
        
        for(int it = this.scrollOffset;it < (this.scrollOffset + this.visibleCount);it++)
        {
            // Left edge, highlighted for the selected row.
            if(((Config.pointerEvents == false)
            || (this.kineticActive == true))
            && (it == this.selectedIndex)
            && (this.overlay == null))
            {
                stamp.frame = 18;
            }
            else
            {
                stamp.frame = 15;
            }
            
            stamp.transform = 0;
            stamp.position.x = this.bounds.x + cellWidth - 1;
            stamp.position.y = this.bounds.y + ((it - this.scrollOffset) * cellHeight) + (cellHeight >> 1);
            stamp.draw(output);
            
            // Middle parts.
            if(((Config.pointerEvents == false)
            || (this.kineticActive == true))
            && (it == this.selectedIndex)
            && (this.overlay == null))
            {
                stamp.frame = 19;
            }
            else
            {
                stamp.frame = 16;
            }
            
            for(int lit = 0;lit < (gridWidth - 1);lit++)
            {
                stamp.position.x = this.bounds.x + cellWidth + (lit * cellWidth);
                stamp.draw(output);
            }
            
            // Last middle part, aligned to the content width.
            stamp.position.x = this.bounds.x + cellWidth + this.contentHeight - cellWidth;
            stamp.draw(output);
            
            // Right edge.
            if(((Config.pointerEvents == false)
            || (this.kineticActive == true))
            && (it == this.selectedIndex)
            && (this.overlay == null))
            {
                stamp.frame = 20;
            }
            else
            {
                stamp.frame = 17;
            }
            
            stamp.position.x = this.bounds.x + cellWidth + this.contentHeight;
            stamp.draw(output);
            
            // Item text, vertically centered in the row.
            this.items[it].drawLines(output, this.bounds.x + cellWidth, this.bounds.y + ((it - this.scrollOffset) * cellHeight) + ((cellHeight - this.items[it].getHeight()) >> 1), 0, 0, 0);
        }
        
        if((Config.pointerEvents) && (this.header != null))
        {
            this.header.paint(output);
        }
        
        if(this.overlay != null)
        {
            PanelRenderer.drawFade(output);
            this.overlay.paint(output);
        }
    }
}
