/*
 * Runs a bottom panel that slides up over 500 ms and shows the current stage as major-minor beside
 * four buttons; a tapped button is held for 250 ms before it acts. open computes every rectangle
 * from sprite frame bounds and the screen size. It must run before reset, which rebuilds the stage
 * text that paint draws. All state is static and shared: update advances the slide, reads taps and
 * sets needsRedraw, and paint draws only while that flag is set. Slot 0 opens tower selection;
 * slots 1, 2 and 3 slide the panel out and then pass NEXT, RETRY or BACK to the listener.
 */
package unnamed;

public final class SlotMenu implements Callback {
    private static final int[] buttonFrames;
    private static long elapsedTime;
    private static Rect buttonRect;
    private static int selectedIndex;
    private static boolean selecting;
    private static long selectTime;
    /**
     * slideDone and closing together give the phase: false/false sliding in, true/false at rest
     * and taking taps, true/true sliding out, false/true slide-out finished.
     */
    private static boolean slideDone;
    private static boolean closing;
    private static Rect panelRect;
    private static Rect buttonRowRect;
    private static Rect stageRect;
    /**
     * Horizontal tap band: x is its left edge and y, despite the name, is its width.
     */
    private static Vector2 tapSpan;
    private static int buttonSpacing;
    private static TextLayout stagePrefix;
    private static TextLayout stageText;
    private static int slideOffset;
    public static Rect captionRect;
    public static boolean needsRedraw;
    private static Callback listener;

    public SlotMenu() {
        super();
    }

    /**
     * Must be called before reset and paint, since stagePrefix, stageText and buttonRect are null
     * until set here.
     */
    public static void open(Callback listener) {
        SlotMenu.panelRect = Game.menuImages.getFrameBounds(0);
        SlotMenu.panelRect.x = 0;
        SlotMenu.panelRect.y = Config.screenRect.height - SlotMenu.panelRect.height;
        SlotMenu.buttonRect = Game.menuImages.getFrameBounds(5);
        SlotMenu.stagePrefix = new TextLayout(Resources.STAGE_TITLE);
        SlotMenu.stagePrefix.appendText(": ");
        SlotMenu.stageText = new TextLayout("");
        SlotMenu.stageText.appendLayout(SlotMenu.stagePrefix);
        SlotMenu.stageText.appendText(" 0-00");
        SlotMenu.stageRect.x = SlotMenu.buttonRect.width >> 2;
        // The box is measured from the prefix plus " 0-00", which leaves room for two minor
        // digits, since reset's minor number runs 1..10.
        SlotMenu.stageRect.width = SlotMenu.stageText.getLineWidth(0);
        SlotMenu.stageRect.height = SlotMenu.stagePrefix.getHeight();
        // Shift binds looser than minus, so this is (panelHeight - stageHeight) >> 1, which
        // centres the box; heights 60 and 20 give an offset of 20.
        SlotMenu.stageRect.y = SlotMenu.panelRect.y + (SlotMenu.panelRect.height - SlotMenu.stageRect.height >> 1);
        SlotMenu.buttonRowRect.set(SlotMenu.panelRect);
        SlotMenu.buttonRowRect.x += SlotMenu.stageRect.width + SlotMenu.buttonRect.width;
        // The same precedence quarters the height gap, which puts the buttons above centre;
        // heights 60 and 40 give 5 rather than 10.
        SlotMenu.buttonRowRect.y = SlotMenu.panelRect.y + (SlotMenu.panelRect.height - SlotMenu.buttonRect.height >> 2);
        SlotMenu.buttonRowRect.width = SlotMenu.buttonRowRect.width - SlotMenu.stageRect.width - (SlotMenu.buttonRect.width << 1);
        // There are three gaps between four buttons; a row 220 wide with 40-wide buttons gives
        // (220 - 160) / 3 = 20.
        SlotMenu.buttonSpacing = (SlotMenu.buttonRowRect.width - 4 * SlotMenu.buttonRect.width) / 3;
        SlotMenu.slideOffset = SlotMenu.panelRect.height;
        // The band extends half a gap past each end of the row, so each button owns a cell of
        // width buttonWidth + spacing centred on it.
        SlotMenu.tapSpan.x = SlotMenu.buttonRowRect.x - (SlotMenu.buttonSpacing >> 1);
        SlotMenu.tapSpan.y = SlotMenu.buttonRowRect.width + SlotMenu.buttonSpacing;
        SlotMenu.captionRect.x = Game.menuImages.getFrameBounds(38).width;
        SlotMenu.captionRect.width = Config.screenRect.width - (SlotMenu.captionRect.x << 1);
        SlotMenu.captionRect.height = Game.layout.stripeHeight;
        SlotMenu.captionRect.y = SlotMenu.panelRect.y + (SlotMenu.panelRect.height - SlotMenu.captionRect.height);
        SlotMenu.listener = listener;
    }

    /**
     * Call before each showing: it clears the slide and close flags and rebuilds the stage text.
     * slideOffset is left as open or the last slide-out set it, which is the hidden position.
     */
    public static void reset() {
        SlotMenu.needsRedraw = true;
        SlotMenu.slideDone = false;
        SlotMenu.closing = false;
        SlotMenu.selectedIndex = -1;
        SlotMenu.elapsedTime = 0L;
        SlotMenu.stageText.setText("");
        SlotMenu.stageText.appendLayout(SlotMenu.stagePrefix);
        // levelIndex 23 gives 3-4.
        SlotMenu.stageText.appendText(String.valueOf(Level.levelIndex / 10 + 1) + "-" + (Level.levelIndex % 10 + 1));
        SlotMenu.stageText.wrap(SlotMenu.stageRect.width);
    }

    public static void paint(ClipGraphics clipGraphics) {
        if (SlotMenu.needsRedraw) {
            // While closing, the level HUD is drawn first, so it shows where the panel has slid
            // away.
            Level.needsFullRedraw = true;
            if (SlotMenu.closing) {
                Level.drawHud(clipGraphics);
            }
            Game.menuImages.frame = 0;
            Game.menuImages.transform = 0;
            Game.menuImages.position.x = SlotMenu.panelRect.x;
            Game.menuImages.position.y = SlotMenu.slideOffset + SlotMenu.panelRect.y;
            Game.menuImages.draw(clipGraphics);
            clipGraphics.setColor(16777215);
            clipGraphics.fillRectangle(SlotMenu.captionRect.x, SlotMenu.slideOffset + SlotMenu.captionRect.y, SlotMenu.captionRect.width, SlotMenu.captionRect.height);
            PanelRenderer.drawHighlightBox(clipGraphics, SlotMenu.stageRect.x, SlotMenu.slideOffset + SlotMenu.stageRect.y, SlotMenu.stageRect.width, SlotMenu.stageRect.height);
            SlotMenu.stageText.draw(clipGraphics, SlotMenu.stageRect.x, SlotMenu.slideOffset + SlotMenu.stageRect.y, 0);
            for (int i = 0; i < 4; ++i) {
                if (SlotMenu.selecting && SlotMenu.selectedIndex == i) {
                    Game.effectImages.frame = SlotMenu.buttonFrames[i] + 1;
                }
                else {
                    Game.effectImages.frame = SlotMenu.buttonFrames[i];
                }
                Game.effectImages.position.x = SlotMenu.buttonRowRect.x + i * (SlotMenu.buttonRect.width + SlotMenu.buttonSpacing);
                Game.effectImages.position.y = SlotMenu.slideOffset + SlotMenu.buttonRowRect.y;
                Game.effectImages.draw(clipGraphics);
            }
            SlotMenu.needsRedraw = false;
        }
    }

    public final void update(long delta) {
        if (!SlotMenu.slideDone || SlotMenu.closing) {
            SlotMenu.elapsedTime += delta;
            // When a 500 ms slide ends, an opening slide rests at offset 0. A closing slide parks
            // the panel out of view and clears slideDone, and that is what triggers the dispatch
            // at the end of update.
            if (SlotMenu.elapsedTime >= 500L) {
                SlotMenu.slideDone = true;
                SlotMenu.elapsedTime = 500L;
                if (SlotMenu.closing) {
                    SlotMenu.slideOffset = SlotMenu.panelRect.height;
                    SlotMenu.slideDone = false;
                }
                else {
                    SlotMenu.slideOffset = 0;
                }
            }
            else if (SlotMenu.closing) {
                SlotMenu.slideOffset = (int)(SlotMenu.panelRect.height * SlotMenu.elapsedTime / 500L);
            }
            else {
                // Opening moves the panel up linearly; with height 60, 100 ms in gives 60 - 12 =
                // 48.
                SlotMenu.slideOffset = (int)(SlotMenu.panelRect.height - SlotMenu.panelRect.height * SlotMenu.elapsedTime / 500L);
            }
            SlotMenu.needsRedraw = true;
        }
        if (SlotMenu.slideDone) {
            if (SlotMenu.selecting) {
                SlotMenu.selectTime += delta;
                if (SlotMenu.selectTime >= 250L) {
                    SlotMenu.selecting = false;
                    // Slot 0 keeps the panel open: it switches gameplay to the shop state, opens
                    // tower selection with the game menu as its return state, and clears the
                    // selection.
                    if (SlotMenu.selectedIndex == 0) {
                        Game.gamePlay.setTarget(GamePlay.stateShop);
                        Game.towerSelectScreen.open();
                        TowerSelectScreen.invalidate();
                        TowerSelectScreen.returnState = GamePlay.stateGameMenu;
                        SlotMenu.selectedIndex = -1;
                    }
                    else {
                        SlotMenu.closing = true;
                        SlotMenu.needsRedraw = true;
                        SlotMenu.elapsedTime = 0L;
                    }
                }
            }
            if (!SlotMenu.closing) {
                final TouchState tapSamples = InputState.tapSamples;
                final boolean hit = tapSamples.active && tapSamples.start.x >= SlotMenu.tapSpan.x && tapSamples.start.x < SlotMenu.tapSpan.x + SlotMenu.tapSpan.y && tapSamples.start.y >= SlotMenu.panelRect.y && tapSamples.start.y <= SlotMenu.panelRect.y + SlotMenu.panelRect.height;
                if (hit) {
                    final int x = InputState.tapSamples.start.x;
                    // Integer division picks the cell; with the band starting at 90 and cells 60
                    // wide, x = 155 gives (155 - 90) / 60 = 1.
                    final int slot = (x - SlotMenu.tapSpan.x) / (SlotMenu.buttonRect.width + SlotMenu.buttonSpacing);
                    // slot < 4 rejects the few pixels at the band's right end that the truncated
                    // spacing division leaves over.
                    if (slot < 4 && !SlotMenu.selecting) {
                        SlotMenu.selectedIndex = slot;
                        SlotMenu.selecting = true;
                        SlotMenu.selectTime = 0L;
                        SlotMenu.needsRedraw = true;
                        if (Config.soundOn) {
                            SoundPlayer.request(Resources.selectSound, 1);
                        }
                    }
                }
                InputState.flushSamples();
            }
        }
        // This runs on every update after a slide-out has finished; slot 1 sends NEXT, slot 2
        // RETRY and slot 3 BACK, with this instance as the source.
        if (SlotMenu.closing && !SlotMenu.slideDone) {
            if (SlotMenu.selectedIndex == 1) {
                SlotMenu.listener.invoke(this, GamePlay.CMD_NEXT);
            }
            else if (SlotMenu.selectedIndex == 3) {
                SlotMenu.listener.invoke(this, GamePlay.CMD_BACK);
            }
            else if (SlotMenu.selectedIndex == 2) {
                SlotMenu.listener.invoke(this, GamePlay.CMD_RETRY);
            }
        }
    }

    /**
     * Relays any callback straight to the listener stored by open.
     */
    @Override
    public final void invoke(Object source, int action) {
        SlotMenu.listener.invoke(source, action);
    }

    static {
        buttonFrames = new int[] { 15, 5, 7, 11 };
        SlotMenu.elapsedTime = 0L;
        SlotMenu.buttonRect = null;
        SlotMenu.selectedIndex = -1;
        SlotMenu.selecting = false;
        SlotMenu.slideDone = false;
        SlotMenu.closing = false;
        SlotMenu.panelRect = new Rect();
        SlotMenu.buttonRowRect = new Rect();
        SlotMenu.stageRect = new Rect();
        SlotMenu.tapSpan = new Vector2();
        SlotMenu.buttonSpacing = 0;
        SlotMenu.stagePrefix = null;
        SlotMenu.stageText = null;
        SlotMenu.captionRect = new Rect();
        SlotMenu.listener = null;
    }
}
