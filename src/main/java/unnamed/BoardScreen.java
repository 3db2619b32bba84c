package unnamed;

public final class BoardScreen extends FrameTimer 
{
    // singleton, no use for multiple instances
    private static BoardScreen instance = null;
    // bounds of a single bar piece, shared by all instances
    private static Rect pieceRect = null;
    
    public static final BoardScreen instance()
    {
        if (instance == null)
        {
            instance = new BoardScreen();
        }
        return instance;
    }   

    private int progress = 0;
    private Rect barRect = null;
    
    // randomly chosen text shown while loading
    private TextLayout tipText = null;
    private int[] tipIds = new int[] {
            Resources.LOADING_TIP_1,
            Resources.LOADING_TIP_2,
            Resources.LOADING_TIP_3,
            Resources.LOADING_TIP_4,
            Resources.LOADING_TIP_5,
            Resources.LOADING_TIP_6,
            Resources.LOADING_TIP_7,
            Resources.LOADING_TIP_8,
            Resources.LOADING_TIP_9,
            Resources.LOADING_TIP_10,
            Resources.LOADING_TIP_11,
            Resources.LOADING_TIP_12,
            Resources.LOADING_TIP_13,
            Resources.LOADING_TIP_14
    };
    
    private BoardScreen()
    {        
        if (pieceRect == null)
        {
            pieceRect = Game.guiImages.getFrameBounds(39);   
        }        
        // centered horizontally, half the screen width
        barRect = new Rect();
        barRect.width = Config.screenRect.width >> 1;
        barRect.height = pieceRect.height;
        barRect.x = (Config.screenRect.width - barRect.width) >> 1;
        barRect.y = ((Config.screenRect.height - barRect.height) - (barRect.height >> 1));
    }
    
    public static void reset()
    {
        ResourceCache.clearPending();
    }
    
    public static void queueFile(String name)
    {
        ResourceCache.queueFile(name);
    }
    
    public static void queueFiles(String[] names)
    {
        ResourceCache.queueFiles(names);
    }
    
    public final void restart()
    {
        // pick a random text to show while we wait
        progress = 0;
        int index = Game.randomBetween(0, tipIds.length - 1);
        tipText = new TextLayout(tipIds[index]);
        tipText.wrap(Config.screenRect.width - (Config.screenRect.width >> 3));
        stopTo(-1);
    }
    
    /*
     * Polls the resource loader and marks the screen done at 100 percent
     */
    public final void update(long timeDelta)
    {
        if (!done)
        {
            progress = ResourceCache.loadStep();
            if (progress >= 100)
            {
                done = true;
            }
        }   
    }
    
    protected final void render(final ClipGraphics graphics)
    {
        Sprite imageLoader = Game.guiImages;
        int blockWidth = pieceRect.width;
        // draw parts of the board in this order
        /*
         * Board frames
         * 38 - end piece of the empty bar
         * 39 - middle piece of the empty bar
         * 40 - end piece of the filled bar
         * 41 - middle piece of the filled bar
         */
        // number of pieces between the two end pieces
        int blocks = (barRect.width - (blockWidth << 1)) / blockWidth;
        if (blocks * blockWidth < pieceRect.width )
        {
            // add one more piece if needed
            blocks++;
        }
        
        // lay out the empty bar from left to right
        imageLoader.transform = 0;
        imageLoader.position.x = barRect.x;
        imageLoader.position.y = barRect.y;

        // the left side
        imageLoader.frame = 38;
        imageLoader.position.x += blockWidth;
        imageLoader.draw(graphics);

        // other pieces (space left at right if odd)
        imageLoader.frame = 39;
        for (int i = 0; i < blocks - 1; i++)
        {
            imageLoader.position.x += blockWidth;
            imageLoader.draw(graphics);
        }

        // last middle piece, aligned to the right end
        imageLoader.position.x = barRect.x + barRect.width - (blockWidth * 3);
        imageLoader.draw(graphics);        
        
        // the right side (mirrored end piece)
        imageLoader.transform = 2;
        imageLoader.position.x = barRect.x + barRect.width - 1;
        imageLoader.frame = 38;
        imageLoader.position.x -= blockWidth;
        imageLoader.draw(graphics);

        // clip the progress bar part to what has been loaded
        int clipWidth = (((barRect.width - (blockWidth << 1)) * progress) / 100);
        int clipX = graphics.getClipLeft();
        int clipY = graphics.getClipTop();
        int width = graphics.getClipLogicalWidth();
        int height = graphics.getClipLogicalHeight();
        graphics.setClipRect(barRect.x + blockWidth, barRect.y, clipWidth, barRect.height);
        
        imageLoader.frame = 40;
        imageLoader.transform = 0;
        imageLoader.position.x = (barRect.x + blockWidth);
        imageLoader.draw(graphics);
        
        imageLoader.frame = 41;
        for (int i = 0; i < blocks - 1; i++)
        {
            imageLoader.position.x += blockWidth;
            imageLoader.draw(graphics);
        }
        
        imageLoader.position.x = (barRect.x + barRect.width - (blockWidth * 3));
        imageLoader.draw(graphics);  
        
        imageLoader.frame = 40;
        imageLoader.transform = 2;
        imageLoader.position.x = barRect.x + barRect.width - blockWidth - 1;
        imageLoader.draw(graphics);

        // reset the clip
        graphics.setClipRect(clipX, clipY, width, height);

        // now draw the text above the bar
        tipText.draw(graphics, Config.screenRect.width >> 4, ((Config.screenRect.height - (barRect.height << 1))) - tipText.getHeight(), 0);
    }
}
