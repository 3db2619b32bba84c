/*
 * Lays out, animates and draws the results panel entirely from static state. initLayout must run
 * once before anything else: it centres the panel from sprite frame sizes and caches every
 * rectangle, row position and button x. reset then fills the three stat rows from Level, derives
 * the star rating and queues any one-time unlock message. update slides the panel up over 500 ms
 * and waits for a tap in the options strip. It then shows the pressed button for 250 ms, slides
 * the panel back down and passes next, retry or next-level to the callback. paint draws only when
 * needsRedraw is set, and repaints the scene behind the panel while it moves.
 */
package unnamed;

/**
 * End-of-level results panel: shows the star rating, three stat rows and
 * two or three option buttons. Animates a slide-in from the bottom, plays
 * a sound when an option is tapped, and reports the chosen option to the
 * registered {@link Callback}.
 */
public final class ResultScreen implements Callback
{
    /**
     * Milliseconds into the current slide, clamped at 500 when the slide ends.
     */
    private static long elapsed                 = 0L;

    private static Rect panelRect               = null;
    private static Rect buttonRect               = null;
    private static int leftX, rightX, midX, midRightX;
    private static Rect starsRect               = null;
    private static int lineHeight;
    private static int rowGap, textY;
    private static Vector2 row1Pos              = new Vector2();
    private static Vector2 row2Pos              = new Vector2();
    private static Vector2 row3Pos              = new Vector2();
    private static TextLayout victoryText         = null;
    private static TextLayout defeatText        = null;
    private static TextLayout killsLabel        = null;
    private static TextLayout row1Value         = null;
    private static TextLayout durationLabel         = null;
    private static TextLayout row2Value         = null;
    private static TextLayout rewardLabel         = null;
    private static TextLayout row3Value         = null;
    private static Rect boxRect                 = new Rect();
    /**
     * Set to -1 by reset so no button draws pressed. A tap sets 1, 2 or 3, counted from the left.
     */
    private static int selectedOption           = 0;
    private static boolean selectionMade        = false;
    private static long selectionTimer;
    private static boolean animationDone        = false;
    /**
     * True during the slide-out. update keeps animating while it is set, even though animationDone
     * stays true.
     */
    private static boolean closing              = false;
    private static Rect optionsRect             = new Rect();
    private static Rect titleBarRect              = new Rect();
    private static Rect statsRect                = new Rect();
    private static int barEdgeWidth, barMiddleWidth, barMiddleCount;
    /**
     * Added to every drawn y. maxOffset puts the panel just below the screen, and 0 shows it in
     * place.
     */
    private static int scrollOffset, maxOffset;
    /**
     * needsRedraw gates all of paint. needsLayout additionally repaints the game scene that the
     * moving panel uncovers.
     */
    private static boolean needsRedraw, needsLayout;

    private static boolean victory      = false;
    public static boolean showBadge     = false;
    private static int starRating       = 0;

    private static Callback callback             = null;

    public static void initLayout(Callback callback)
    {
        ResultScreen.panelRect = Game.effectImages.getFrameBounds(0);
        // The shift binds after the subtraction, so this centres the panel: a screen of 240 and a
        // panel of 200 give x = 20.
        ResultScreen.panelRect.x = Config.screenRect.width - ResultScreen.panelRect.width >> 1;
        ResultScreen.panelRect.y = Config.screenRect.height - ResultScreen.panelRect.height >> 1;

        ResultScreen.starsRect = Game.effectImages.getFrameBounds(4);
        ResultScreen.starsRect.x = ResultScreen.panelRect.x + (ResultScreen.panelRect.width - ResultScreen.starsRect.width >> 1);
        // The stars' top sits three quarters of a star height below the panel top.
        ResultScreen.starsRect.y = ResultScreen.panelRect.y + ResultScreen.starsRect.height - (ResultScreen.starsRect.height >> 2);

        ResultScreen.buttonRect = Game.effectImages.getFrameBounds(5);
        // The button row ends a quarter button height above the panel's bottom edge.
        ResultScreen.buttonRect.y = ResultScreen.panelRect.y + ResultScreen.panelRect.height - ResultScreen.buttonRect.height - (ResultScreen.buttonRect.height >> 2);

        ResultScreen.victoryText = new TextLayout(Resources.TEXT_RESULT_VICTORY);
        victoryText.wrap(ResultScreen.panelRect.width);
        ResultScreen.defeatText = new TextLayout(Resources.TEXT_RESULT_DEFEAT);
        defeatText.wrap(ResultScreen.panelRect.width);

        ResultScreen.killsLabel = new TextLayout(Resources.TEXT_KILLS);
        ResultScreen.durationLabel  = new TextLayout(Resources.TEXT_DURATION);
        ResultScreen.rewardLabel  = new TextLayout(Resources.TEXT_GOLD_REWARD);
        ResultScreen.row1Value = new TextLayout();
        ResultScreen.row2Value = new TextLayout();
        ResultScreen.row3Value = new TextLayout();

        ResultScreen.titleBarRect = Game.menuImages.getFrameBounds(62);
        ResultScreen.barEdgeWidth = ResultScreen.titleBarRect.width;
        // The bar fits the victory title's first line plus a left and right edge piece; the defeat
        // title is drawn on the same bar.
        titleBarRect.width = victoryText.getLineWidth(0) + (ResultScreen.barEdgeWidth << 1);
        titleBarRect.x = Config.screenRect.width - ResultScreen.titleBarRect.width >> 1;
        titleBarRect.y = ResultScreen.panelRect.y;

        ResultScreen.barMiddleWidth = Game.menuImages.getFrameBounds(63).width;
        // The +1 covers any remainder. With a 120-pixel bar, 20-pixel edges and 16-pixel tiles,
        // (120-40)/16+1 = 6 tiles are drawn. Any overshoot falls under the right edge, which paint
        // draws afterwards.
        ResultScreen.barMiddleCount = (ResultScreen.titleBarRect.width - (ResultScreen.barEdgeWidth << 1)) / ResultScreen.barMiddleWidth + 1;
        ResultScreen.lineHeight = victoryText.getHeight();
        
        // The title baseline is centred vertically within the bar's height.
        ResultScreen.textY = ResultScreen.panelRect.y + (ResultScreen.titleBarRect.height - ResultScreen.lineHeight >> 1);
        ResultScreen.row1Pos.y = ResultScreen.starsRect.y + ResultScreen.starsRect.height + (ResultScreen.lineHeight >> 1);
        // The space between the stars and the buttons, minus four line heights, is halved. With
        // 100 pixels and 15-pixel lines, the rows are spaced (100-60)/2 = 20 apart.
        ResultScreen.rowGap = ResultScreen.buttonRect.y - ResultScreen.starsRect.y - ResultScreen.starsRect.height - (ResultScreen.lineHeight << 2) >> 1;
        ResultScreen.row2Pos.y = ResultScreen.row1Pos.y + ResultScreen.lineHeight + ResultScreen.rowGap;
        ResultScreen.row3Pos.y = ResultScreen.row2Pos.y + ResultScreen.lineHeight + ResultScreen.rowGap;

        // Third victory button: its left edge sits one and a half button widths in from the
        // panel's right edge.
        ResultScreen.buttonRect.x = ResultScreen.panelRect.x - (ResultScreen.buttonRect.width >> 1) - ResultScreen.buttonRect.width + ResultScreen.panelRect.width;
        // In victory, the buttons sit at midX, midRightX (centred) and buttonRect.x. In defeat,
        // two buttons sit at leftX and rightX.
        ResultScreen.midX = ResultScreen.panelRect.x + (ResultScreen.buttonRect.width >> 1);
        ResultScreen.midRightX = ResultScreen.panelRect.x + (ResultScreen.panelRect.width - ResultScreen.buttonRect.width >> 1);
        // leftX centres a button in the panel's left half, and rightX applies the same offset in
        // the right half. Panel x 20, width 200 and button 40 give 50 and 150.
        ResultScreen.rightX = (ResultScreen.leftX = ResultScreen.panelRect.x + ((ResultScreen.panelRect.width >> 1) - ResultScreen.buttonRect.width >> 1)) + (ResultScreen.panelRect.width >> 1);
        // Starting at maxOffset puts the panel top at 2*panel.y + height, the screen bottom. With
        // a 320 screen and a 200 panel, 60+60+200 = 320.
        ResultScreen.scrollOffset = ResultScreen.maxOffset = ResultScreen.panelRect.y + ResultScreen.panelRect.height;
        ResultScreen.optionsRect.x = ResultScreen.panelRect.x;
        ResultScreen.optionsRect.width = ResultScreen.panelRect.width;
        // The tap strip spans the panel's width and is two button heights tall. It extends half a
        // button above and below the button row.
        ResultScreen.optionsRect.y = ResultScreen.buttonRect.y - (ResultScreen.buttonRect.height >> 1);
        ResultScreen.optionsRect.height = ResultScreen.buttonRect.height << 1;
        ResultScreen.statsRect.x = ResultScreen.midX;
        // The stats box is inset by midX's margin on both sides.
        ResultScreen.statsRect.width = ResultScreen.panelRect.width - (ResultScreen.midX - ResultScreen.panelRect.x << 1);
        ResultScreen.statsRect.y = ResultScreen.row1Pos.y + (ResultScreen.lineHeight >> 1);
        ResultScreen.statsRect.height = ResultScreen.buttonRect.y - ResultScreen.row1Pos.y - (ResultScreen.lineHeight) - (ResultScreen.lineHeight >> 1);
        // Frame 18's width is parked in boxRect.width as the inset. The last line overwrites it,
        // so its assignment must stay after the x, y and height lines.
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
        // -1 matches no option, so every button draws unpressed.
        selectedOption  = -1;
        elapsed         = 0L;
        // Each row is rebuilt from empty text, so repeated resets don't pile up label and value.
        row1Value.setText("");
        row1Value.appendLayout(killsLabel);
        row1Value.appendText(String.valueOf(Level.kills));
        row1Value.wrap(panelRect.width);

        row2Value.setText("");
        row2Value.appendLayout(durationLabel);
        row2Value.appendText(String.valueOf(Level.timeBonus));
        row2Value.wrap(panelRect.width);

        victory = Level.levelComplete;
        row3Value.setText("");
        row3Value.appendLayout(rewardLabel);
        // A defeat always shows a reward of 0.
        row3Value.appendText(String.valueOf(victory ? Level.finalScore : 0));
        row3Value.wrap(panelRect.width);

        if (( !( victory ) ))
        {
            // A defeat always gives one star. starRating is used directly as the effect frame (1
            // to 4) in paint.
            starRating = 1;
        }
        else
        {
            final int i;
            // The rating comes from the percentage of lives kept, using integer division. 10 of 10
            // gives 4 stars, 7 of 10 gives 70 and 3 stars, 3 of 10 gives 30 and 2 stars, and 1 of
            // 200 gives 0 and 1 star.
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
            // Only the first victory on level 9, 19, 29 or 39 sets its persistent bit and queues
            // an unlock message. Later wins find the bit set and skip it.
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

        // Keys still held from gameplay are cleared so they don't act on this screen.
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
                // The whole scene is redrawn beneath the panel, because the slide moves the panel
                // over areas it previously covered.
                Level.needsFullRedraw = true;
                Game.level.render(graphics);
                TowerManager.render(graphics);
                Difficulty.draw(graphics);
                TileMap.draw(graphics);
                Game.tileMap.render(graphics);
                needsLayout = false;
            }

            // Panel background is frame 0 of the effect sheet.
            Game.effectImages.frame = 0;
            Game.effectImages.transform = 0;
            Game.effectImages.position.x = ResultScreen.panelRect.x;
            Game.effectImages.position.y = ResultScreen.scrollOffset + ResultScreen.panelRect.y;
            Game.effectImages.draw(graphics);

            graphics.setColor(0xFFFFFF);
            graphics.fillRectangle(ResultScreen.boxRect.x, ResultScreen.scrollOffset + ResultScreen.boxRect.y, ResultScreen.boxRect.width, ResultScreen.boxRect.height);

            Game.menuImages.frame = 62;
            Game.menuImages.transform = 0;
            Game.menuImages.position.x = ResultScreen.titleBarRect.x;
            Game.menuImages.position.y = ResultScreen.scrollOffset + ResultScreen.titleBarRect.y;
            Game.menuImages.draw(graphics);

            for (int i = 0; i < ResultScreen.barMiddleCount; i++)
            {
                Game.menuImages.frame = 63;
                Game.menuImages.position.x = ResultScreen.titleBarRect.x + ResultScreen.barEdgeWidth + i * ResultScreen.barMiddleWidth;
                Game.menuImages.draw(graphics);
            }

            // The right edge reuses frame 62, mirrored with transform 2, and is drawn after the
            // middle tiles so it covers any overshoot.
            Game.menuImages.frame = 62;
            Game.menuImages.transform = 2;
            Game.menuImages.position.x = ResultScreen.titleBarRect.x + ResultScreen.titleBarRect.width;
            Game.menuImages.position.y = ResultScreen.scrollOffset + ResultScreen.titleBarRect.y;
            Game.menuImages.draw(graphics);

            if (( ResultScreen.victory ))
            {
                victoryText.draw(graphics, ResultScreen.panelRect.x, ResultScreen.scrollOffset + ResultScreen.textY, 0);
            }
            else
            {
                defeatText.draw(graphics, ResultScreen.panelRect.x, ResultScreen.scrollOffset + ResultScreen.textY, 0);
            }

            // Frames 1 to 4 show one to four stars.
            Game.effectImages.frame = ResultScreen.starRating;
            Game.effectImages.transform = 0;
            Game.effectImages.position.x = ResultScreen.starsRect.x;
            Game.effectImages.position.y = ResultScreen.scrollOffset + ResultScreen.starsRect.y;
            Game.effectImages.draw(graphics);

            PanelRenderer.drawHighlightBox(graphics, ResultScreen.statsRect.x, ResultScreen.scrollOffset + ResultScreen.statsRect.y, ResultScreen.statsRect.width, ResultScreen.statsRect.height);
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

            // Each button's pressed frame is one above its normal frame. It is used only while the
            // 250 ms feedback for that option runs.
            if (( selectionMade ) && ( selectedOption == 1 ))
                Game.effectImages.frame = 6;
            else
                Game.effectImages.frame = 5;
            Game.effectImages.transform = 0;
            // Victory uses the three-button positions, defeat the two half-panel positions.
            Game.effectImages.position.x = ResultScreen.victory ? ResultScreen.midX : ResultScreen.leftX;
            Game.effectImages.position.y = ResultScreen.scrollOffset + ResultScreen.buttonRect.y;
            Game.effectImages.draw(graphics);

            if (( selectionMade ) && ( selectedOption == 2 ))
                Game.effectImages.frame = 8;
            else
                Game.effectImages.frame = 7;
            Game.effectImages.transform = 0;
            Game.effectImages.position.x = ResultScreen.victory ? ResultScreen.midRightX : ResultScreen.rightX;
            Game.effectImages.position.y = ResultScreen.scrollOffset + ResultScreen.buttonRect.y;
            Game.effectImages.draw(graphics);

            // The third button (frames 9 and 10) exists only after a victory, matching the
            // three-way split in update.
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
                Game.effectImages.position.x = ResultScreen.buttonRect.x;
                Game.effectImages.position.y = ResultScreen.scrollOffset + ResultScreen.buttonRect.y;
                Game.effectImages.draw(graphics);
            }

            // Nothing is drawn again until update or reset sets the flag.
            needsRedraw = false;
        }
    }

    public final void update(long delta)
    {
        // Queued messages, such as reset's unlock notice, take over first. The game switches to
        // the hint state and returns to the result state afterwards, so the panel waits.
        if (( GameScreen.hasQueuedEntries() ))
        {
            Game.gamePlay.setTarget(GamePlay.stateHint );
            GameScreen.returnState = GamePlay.stateResult;
            GameScreen.update(delta);
            return;
        }

        if (( !( ResultScreen.animationDone ) ) || ( ResultScreen.closing ))
        {
            // Past 500 ms, the time is clamped and the slide counts as finished.
            if (( ( ResultScreen.elapsed += delta ) >= 500L ))
            {
                ResultScreen.animationDone = true;
                ResultScreen.elapsed = 500L;
                if (( ResultScreen.closing ))
                {
                    // After the slide-out, the panel is parked off screen and animationDone is
                    // cleared for the next reset. Option 1 sends CMD_NEXT, option 2 sends
                    // CMD_RETRY and option 3 sends CMD_NEXT_LEVEL.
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
                // The slide-out is linear: a maxOffset of 260 at 250 ms gives 130.
                ResultScreen.scrollOffset = (int) ( ( ResultScreen.maxOffset * ResultScreen.elapsed) / 500L );
            }
            else
            {
                // The slide-in mirrors it: 260 - 130 = 130 at 250 ms, reaching 0 at 500 ms.
                ResultScreen.scrollOffset = (int) ( ResultScreen.maxOffset - ( ( ResultScreen.maxOffset * ResultScreen.elapsed ) / 500L ));
            }

            ResultScreen.needsRedraw = true;
            ResultScreen.needsLayout = true;
        }

        if (( ResultScreen.animationDone ))
        {
            if (( selectionMade ))
            {
                // The pressed frame is held for 250 ms. Then the slide-out starts, with elapsed
                // reset so it runs its full 500 ms.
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
                // Only taps that start inside the options strip count; where the tap moved to is
                // ignored.
                if ((( ( touch = InputState.tapSamples ).active)
                        && ( touch.start.x >= ResultScreen.optionsRect.x )
                        && ( touch.start.x <= ( ResultScreen.optionsRect.x + ResultScreen.optionsRect.width ))
                        && ( touch.start.y >= ResultScreen.optionsRect.y )
                        && ( touch.start.y <= ( ResultScreen.optionsRect.y + ResultScreen.optionsRect.height ))))
                {
                    final int tapX = InputState.tapSamples.start.x;
                    final int option;
                    // Victory splits the strip into thirds, defeat into halves. With x 20 and
                    // width 210, the thirds break at 90 and 160, so a tap at 100 picks 2.
                    option = victory ? (( tapX <= ( ResultScreen.optionsRect.x + ( ResultScreen.optionsRect.width / 3 ))
                            ? 1
                            : ( ( tapX >= ( ResultScreen.optionsRect.x + ( ( ResultScreen.optionsRect.width << 1) / 3 ))
                            ? 3
                            : 2 ))))
                            : (( tapX <= ( ResultScreen.optionsRect.x + ( ResultScreen.optionsRect.width >> 1 )) ) ? 1 : 2 );
                    // A second tap during the 250 ms feedback is ignored, so the first choice
                    // stands.
                    if (( ( option != -1 ) && ( !( selectionMade ) ) ))
                    {
                        ResultScreen.selectedOption = option;
                        selectionMade = true;
                        selectionTimer = 0L;
                        needsRedraw = true;
                        if (( Config.soundOn ))
                            SoundPlayer.request(Resources.soundClick, 1);
                    }
                }

                // Samples are flushed every frame until closing begins, so a stale tap can't fire
                // later.
                InputState.flushSamples();
            }
        }
    }

    @Override
    public final void invoke(Object source, int commandId)
    {
        // Commands invoked on this screen are passed unchanged to the callback registered in
        // initLayout.
        callback.invoke(source, commandId);
    }
}
