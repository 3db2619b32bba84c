package unnamed;

/**
 * End-of-level results panel: shows the star rating, three stat rows and
 * two or three option buttons. Animates a slide-in from the bottom, plays
 * a sound when an option is tapped, and reports the chosen option to the
 * registered {@link Callback}.
 */
public final class ResultScreen implements Callback
{
    private static long elapsed                 = 0L;

    private static Rect panelRect               = null;
    private static Rect gaugeRect               = null;
    private static int leftX, rightX, midX, midRightX;
    private static Rect labelRect               = null;
    private static int lineHeight;
    private static int gap, textY;
    private static Vector2 row1Pos              = new Vector2();
    private static Vector2 row2Pos              = new Vector2();
    private static Vector2 row3Pos              = new Vector2();
    private static TextLayout fullLabel         = null;
    private static TextLayout emptyLabel        = null;
    private static TextLayout headerText        = null;
    private static TextLayout row1Value         = null;
    private static TextLayout statLabel         = null;
    private static TextLayout row2Value         = null;
    private static TextLayout lootLabel         = null;
    private static TextLayout row3Value         = null;
    private static Rect boxRect                 = new Rect();
    private static int selectedOption           = 0;
    private static boolean selectionMade        = false;
    private static long selectionTimer;
    private static boolean animationDone        = false;
    private static boolean closing              = false;
    private static Rect optionsRect             = new Rect();
    private static Rect sliderRect              = new Rect();
    private static Rect lootRect                = new Rect();
    private static int sliderWidth, tickSpacing, tickCount;
    private static int scrollOffset, maxOffset;
    private static boolean needsRedraw, needsLayout;

    private static boolean victory      = false;
    public static boolean showBadge     = false;
    private static int starRating       = 0;

    private static Callback callback             = null;

    public static void initLayout(Callback callback)
    {
        ResultScreen.panelRect = Game.effectImages.getFrameBounds(0);
        ResultScreen.panelRect.x = Config.screenRect.width - ResultScreen.panelRect.width >> 1;
        ResultScreen.panelRect.y = Config.screenRect.height - ResultScreen.panelRect.height >> 1;

        ResultScreen.labelRect = Game.effectImages.getFrameBounds(4);
        ResultScreen.labelRect.x = ResultScreen.panelRect.x + (ResultScreen.panelRect.width - ResultScreen.labelRect.width >> 1);
        ResultScreen.labelRect.y = ResultScreen.panelRect.y + ResultScreen.labelRect.height - (ResultScreen.labelRect.height >> 2);

        ResultScreen.gaugeRect = Game.effectImages.getFrameBounds(5);
        ResultScreen.gaugeRect.y = ResultScreen.panelRect.y + ResultScreen.panelRect.height - ResultScreen.gaugeRect.height - (ResultScreen.gaugeRect.height >> 2);

        ResultScreen.fullLabel = new TextLayout(Resources.TEXT_RESULT_VICTORY);
        fullLabel.wrap(ResultScreen.panelRect.width);
        ResultScreen.emptyLabel = new TextLayout(Resources.TEXT_RESULT_DEFEAT);
        emptyLabel.wrap(ResultScreen.panelRect.width);

        ResultScreen.headerText = new TextLayout(Resources.TEXT_KILLS);
        ResultScreen.statLabel  = new TextLayout(Resources.TEXT_DURATION);
        ResultScreen.lootLabel  = new TextLayout(Resources.TEXT_GOLD_REWARD);
        ResultScreen.row1Value = new TextLayout();
        ResultScreen.row2Value = new TextLayout();
        ResultScreen.row3Value = new TextLayout();

        ResultScreen.sliderRect = Game.menuImages.getFrameBounds(62);
        ResultScreen.sliderWidth = ResultScreen.sliderRect.width;
        sliderRect.width = fullLabel.getLineWidth(0) + (ResultScreen.sliderWidth << 1);
        sliderRect.x = Config.screenRect.width - ResultScreen.sliderRect.width >> 1;
        sliderRect.y = ResultScreen.panelRect.y;

        ResultScreen.tickSpacing = Game.menuImages.getFrameBounds(63).width;
        ResultScreen.tickCount = (ResultScreen.sliderRect.width - (ResultScreen.sliderWidth << 1)) / ResultScreen.tickSpacing + 1;
        ResultScreen.lineHeight = fullLabel.getHeight();
        
        ResultScreen.textY = ResultScreen.panelRect.y + (ResultScreen.sliderRect.height - ResultScreen.lineHeight >> 1);
        ResultScreen.row1Pos.y = ResultScreen.labelRect.y + ResultScreen.labelRect.height + (ResultScreen.lineHeight >> 1);
        ResultScreen.gap = ResultScreen.gaugeRect.y - ResultScreen.labelRect.y - ResultScreen.labelRect.height - (ResultScreen.lineHeight << 2) >> 1;
        ResultScreen.row2Pos.y = ResultScreen.row1Pos.y + ResultScreen.lineHeight + ResultScreen.gap;
        ResultScreen.row3Pos.y = ResultScreen.row2Pos.y + ResultScreen.lineHeight + ResultScreen.gap;

        ResultScreen.gaugeRect.x = ResultScreen.panelRect.x - (ResultScreen.gaugeRect.width >> 1) - ResultScreen.gaugeRect.width + ResultScreen.panelRect.width;
        ResultScreen.midX = ResultScreen.panelRect.x + (ResultScreen.gaugeRect.width >> 1);
        ResultScreen.midRightX = ResultScreen.panelRect.x + (ResultScreen.panelRect.width - ResultScreen.gaugeRect.width >> 1);
        ResultScreen.rightX = (ResultScreen.leftX = ResultScreen.panelRect.x + ((ResultScreen.panelRect.width >> 1) - ResultScreen.gaugeRect.width >> 1)) + (ResultScreen.panelRect.width >> 1);
        ResultScreen.scrollOffset = ResultScreen.maxOffset = ResultScreen.panelRect.y + ResultScreen.panelRect.height;
        ResultScreen.optionsRect.x = ResultScreen.panelRect.x;
        ResultScreen.optionsRect.width = ResultScreen.panelRect.width;
        ResultScreen.optionsRect.y = ResultScreen.gaugeRect.y - (ResultScreen.gaugeRect.height >> 1);
        ResultScreen.optionsRect.height = ResultScreen.gaugeRect.height << 1;
        ResultScreen.lootRect.x = ResultScreen.midX;
        ResultScreen.lootRect.width = ResultScreen.panelRect.width - (ResultScreen.midX - ResultScreen.panelRect.x << 1);
        ResultScreen.lootRect.y = ResultScreen.row1Pos.y + (ResultScreen.lineHeight >> 1);
        ResultScreen.lootRect.height = ResultScreen.gaugeRect.y - ResultScreen.row1Pos.y - (ResultScreen.lineHeight) - (ResultScreen.lineHeight >> 1);
        ResultScreen.boxRect.width = Game.effectImages.getFrameBounds(18).width;
        ResultScreen.boxRect.x = ResultScreen.panelRect.x + (ResultScreen.boxRect.width >> 1);
        ResultScreen.boxRect.y = ResultScreen.panelRect.y + (ResultScreen.boxRect.width >> 1);
        ResultScreen.boxRect.height = ResultScreen.panelRect.height - ResultScreen.boxRect.width;
        ResultScreen.boxRect.width = ResultScreen.panelRect.width - ResultScreen.boxRect.width;
        ResultScreen.callback = callback;
    }

    public static void reset()
    {
        needsRedraw     = true;
        animationDone   = false;
        closing         = false;
        selectedOption  = -1;
        elapsed         = 0L;
        row1Value.setText("");
        row1Value.appendLayout(headerText);
        row1Value.appendText(String.valueOf(Level.kills));
        row1Value.wrap(panelRect.width);

        row2Value.setText("");
        row2Value.appendLayout(statLabel);
        row2Value.appendText(String.valueOf(Level.timeBonus));
        row2Value.wrap(panelRect.width);

        victory = Level.levelComplete;
        row3Value.setText("");
        row3Value.appendLayout(lootLabel);
        row3Value.appendText(String.valueOf(victory ? Level.finalScore : 0));
        row3Value.wrap(panelRect.width);

        if (( !( victory ) ))
        {
            starRating = 1;
        }
        else
        {
            final int i;
            if (( ( i = ( Level.lives * 100 ) / Level.maxLives ) == 100 ))
                starRating = 4;
            else if (( i >= 50 ))
                starRating = 3;
            else if (( i > 0 ))
                starRating = 2;
            else
                starRating = 1;
        }

        if (( victory ))
        {
            if (( Level.levelIndex == 9 )
            &&   !( OldArena.isBitSet(4) ))
            {
                OldArena.setBit(4, true);
                Game.gameScreen.addEntry(Resources.TEXT_LEVEL9_UNLOCK, -2, 0, 0, 0, 0, 0, 0, false);
            }
            else if (( Level.levelIndex == 19 )
            &&   !( OldArena.isBitSet(5) ))
            {
                OldArena.setBit(5, true);
                Game.gameScreen.addEntry(Resources.TEXT_LEVEL19_UNLOCK, -2, 0, 0, 0, 0, 0, 0, false);
            }
            else if (( Level.levelIndex == 29 )
            &&   !( OldArena.isBitSet(6) ))
            {
                OldArena.setBit(6, true);
                Game.gameScreen.addEntry(Resources.TEXT_LEVEL29_UNLOCK, -2, 0, 0, 0, 0, 0, 0, false);
            }
            else if (( Level.levelIndex == 39 )
            &&   !( OldArena.isBitSet(0) ))
            {
                OldArena.setBit(0, true);
                Game.gameScreen.addEntry(Resources.TEXT_LEVEL39_UNLOCK, -2, 0, 0, 0, 0, 0, 0, false);
            }
        }

        InputState.clearKeys();
        Game.gamePlay.refresh();
    }

    /**
     * Renders the gameplay backdrop (when a re-layout is pending) and the
     * result overlay, offset by the current slide position.
     */
    public static void paint(ClipGraphics graphics)
    {
        if (( needsRedraw ))
        {
            if (( needsLayout ))
            {
                Level.needsFullRedraw = true;
                Game.level.render(graphics);
                TowerManager.render(graphics);
                Difficulty.draw(graphics);
                TileMap.draw(graphics);
                Game.tileMap.render(graphics);
                needsLayout = false;
            }

            Game.effectImages.frame = 0;
            Game.effectImages.transform = 0;
            Game.effectImages.position.x = ResultScreen.panelRect.x;
            Game.effectImages.position.y = ResultScreen.scrollOffset + ResultScreen.panelRect.y;
            Game.effectImages.draw(graphics);

            graphics.setColor(0xFFFFFF);
            graphics.fillRectangle(ResultScreen.boxRect.x, ResultScreen.scrollOffset + ResultScreen.boxRect.y, ResultScreen.boxRect.width, ResultScreen.boxRect.height);

            Game.menuImages.frame = 62;
            Game.menuImages.transform = 0;
            Game.menuImages.position.x = ResultScreen.sliderRect.x;
            Game.menuImages.position.y = ResultScreen.scrollOffset + ResultScreen.sliderRect.y;
            Game.menuImages.draw(graphics);

            for (int i = 0; i < ResultScreen.tickCount; i++)
            {
                Game.menuImages.frame = 63;
                Game.menuImages.position.x = ResultScreen.sliderRect.x + ResultScreen.sliderWidth + i * ResultScreen.tickSpacing;
                Game.menuImages.draw(graphics);
            }

            Game.menuImages.frame = 62;
            Game.menuImages.transform = 2;
            Game.menuImages.position.x = ResultScreen.sliderRect.x + ResultScreen.sliderRect.width;
            Game.menuImages.position.y = ResultScreen.scrollOffset + ResultScreen.sliderRect.y;
            Game.menuImages.draw(graphics);

            if (( ResultScreen.victory ))
            {
                fullLabel.draw(graphics, ResultScreen.panelRect.x, ResultScreen.scrollOffset + ResultScreen.textY, 0);
            }
            else
            {
                emptyLabel.draw(graphics, ResultScreen.panelRect.x, ResultScreen.scrollOffset + ResultScreen.textY, 0);
            }

            Game.effectImages.frame = ResultScreen.starRating;
            Game.effectImages.transform = 0;
            Game.effectImages.position.x = ResultScreen.labelRect.x;
            Game.effectImages.position.y = ResultScreen.scrollOffset + ResultScreen.labelRect.y;
            Game.effectImages.draw(graphics);

            PanelRenderer.drawHighlightBox(graphics, ResultScreen.lootRect.x, ResultScreen.scrollOffset + ResultScreen.lootRect.y, ResultScreen.lootRect.width, ResultScreen.lootRect.height);
            ResultScreen.row1Value.draw(graphics, ResultScreen.panelRect.x, ResultScreen.scrollOffset + ResultScreen.row1Pos.y, 0);
            row2Value.draw(graphics, ResultScreen.panelRect.x, ResultScreen.scrollOffset + ResultScreen.row2Pos.y, 0);
            row3Value.draw(graphics, ResultScreen.panelRect.x, ResultScreen.scrollOffset + ResultScreen.row3Pos.y, 0);

            if (( ResultScreen.showBadge ))
            {
                Game.effectImages.frame = 17;
                Game.effectImages.transform = 0;
                Game.effectImages.position.x = ResultScreen.panelRect.x;
                Game.effectImages.position.y = ResultScreen.scrollOffset + ResultScreen.panelRect.y;
                Game.effectImages.draw(graphics);
            }

            if (( selectionMade ) && ( selectedOption == 1 ))
                Game.effectImages.frame = 6;
            else
                Game.effectImages.frame = 5;
            Game.effectImages.transform = 0;
            Game.effectImages.position.x = ResultScreen.victory ? ResultScreen.midX : ResultScreen.leftX;
            Game.effectImages.position.y = ResultScreen.scrollOffset + ResultScreen.gaugeRect.y;
            Game.effectImages.draw(graphics);

            if (( selectionMade ) && ( selectedOption == 2 ))
                Game.effectImages.frame = 8;
            else
                Game.effectImages.frame = 7;
            Game.effectImages.transform = 0;
            Game.effectImages.position.x = ResultScreen.victory ? ResultScreen.midRightX : ResultScreen.rightX;
            Game.effectImages.position.y = ResultScreen.scrollOffset + ResultScreen.gaugeRect.y;
            Game.effectImages.draw(graphics);

            if (( ResultScreen.victory ))
            {
                if (( selectionMade )
                &&  ( selectedOption == 3 ))
                {
                    Game.effectImages.frame = 10;
                }
                else
                {
                    Game.effectImages.frame = 9;
                }

                Game.effectImages.transform = 0;
                Game.effectImages.position.x = ResultScreen.gaugeRect.x;
                Game.effectImages.position.y = ResultScreen.scrollOffset + ResultScreen.gaugeRect.y;
                Game.effectImages.draw(graphics);
            }

            needsRedraw = false;
        }
    }

    public final void update(long delta)
    {
        if (( GameScreen.hasQueuedEntries() ))
        {
            Game.gamePlay.setTarget(GamePlay.stateHint );
            GameScreen.returnState = GamePlay.stateResult;
            GameScreen.update(delta);
            return;
        }

        if (( !( ResultScreen.animationDone ) ) || ( ResultScreen.closing ))
        {
            if (( ( ResultScreen.elapsed += delta ) >= 500L ))
            {
                ResultScreen.animationDone = true;
                ResultScreen.elapsed = 500L;
                if (( ResultScreen.closing ))
                {
                    ResultScreen.scrollOffset = ResultScreen.maxOffset;
                    ResultScreen.animationDone = false;
                    if (( selectedOption == 1 ))
                        callback.invoke(this, GamePlay.CMD_NEXT);
                    else if (( selectedOption == 2 ))
                        callback.invoke(this, GamePlay.CMD_RETRY);
                    else
                        callback.invoke(this, GamePlay.CMD_NEXT_LEVEL);
                    return;
                }
                else
                {
                    ResultScreen.scrollOffset = 0;
                }
            }
            else if (( ResultScreen.closing ))
            {
                ResultScreen.scrollOffset = (int) ( ( ResultScreen.maxOffset * ResultScreen.elapsed) / 500L );
            }
            else
            {
                ResultScreen.scrollOffset = (int) ( ResultScreen.maxOffset - ( ( ResultScreen.maxOffset * ResultScreen.elapsed ) / 500L ));
            }

            ResultScreen.needsRedraw = true;
            ResultScreen.needsLayout = true;
        }

        if (( ResultScreen.animationDone ))
        {
            if (( selectionMade ))
            {
                if (( ( selectionTimer += delta ) >= 250L ))
                {
                    selectionMade = false;
                    closing = true;
                    needsRedraw = true;
                    ResultScreen.elapsed = 0L;
                }
            }

            if (( !( closing ) ))
            {
                TouchState touch;
                if ((( ( touch = InputState.tapSamples ).active)
                        && ( touch.start.x >= ResultScreen.optionsRect.x )
                        && ( touch.start.x <= ( ResultScreen.optionsRect.x + ResultScreen.optionsRect.width ))
                        && ( touch.start.y >= ResultScreen.optionsRect.y )
                        && ( touch.start.y <= ( ResultScreen.optionsRect.y + ResultScreen.optionsRect.height ))))
                {
                    final int x1 = InputState.tapSamples.start.x;
                    final int selectTypeIdx;
                    selectTypeIdx = victory ? (( x1 <= ( ResultScreen.optionsRect.x + ( ResultScreen.optionsRect.width / 3 ))
                            ? 1
                            : ( ( x1 >= ( ResultScreen.optionsRect.x + ( ( ResultScreen.optionsRect.width << 1) / 3 ))
                            ? 3
                            : 2 ))))
                            : (( x1 <= ( ResultScreen.optionsRect.x + ( ResultScreen.optionsRect.width >> 1 )) ) ? 1 : 2 );
                    if (( ( selectTypeIdx != -1 ) && ( !( selectionMade ) ) ))
                    {
                        ResultScreen.selectedOption = selectTypeIdx;
                        selectionMade = true;
                        selectionTimer = 0L;
                        needsRedraw = true;
                        if (( Config.soundOn ))
                            SoundPlayer.request(Resources.soundClick, 1);
                    }
                }

                InputState.flushSamples();
            }
        }
    }

    @Override
    public final void invoke(Object source, int commandId)
    {
        callback.invoke(source, commandId);
    }
}
