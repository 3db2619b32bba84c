package unnamed;

public final class SlotMenu implements Callback {
    private static final int[] slotOffsets;
    private static long elapsedTime;
    private static Rect headerRect;
    private static int selectedIndex;
    private static boolean selecting;
    private static long selectTime;
    private static boolean slideDone;
    private static boolean closing;
    private static Rect panelRect;
    private static Rect listRect;
    private static Rect labelRect;
    private static Vector2 cursorRect;
    private static int rowSpacing;
    private static TextLayout titleText;
    private static TextLayout valueText;
    private static int slideOffset;
    public static Rect captionRect;
    public static boolean needsRedraw;
    private static Callback listener;

    public SlotMenu() {
        super();
    }

    public static void open(Callback listener) {
        SlotMenu.panelRect = Game.menuImages.getFrameBounds(0);
        SlotMenu.panelRect.x = 0;
        SlotMenu.panelRect.y = Config.screenRect.height - SlotMenu.panelRect.height;
        SlotMenu.headerRect = Game.menuImages.getFrameBounds(5);
        SlotMenu.titleText = new TextLayout(Resources.STAGE_TITLE);
        SlotMenu.titleText.appendText(": ");
        SlotMenu.valueText = new TextLayout("");
        SlotMenu.valueText.appendLayout(SlotMenu.titleText);
        SlotMenu.valueText.appendText(" 0-00");
        SlotMenu.labelRect.x = SlotMenu.headerRect.width >> 2;
        SlotMenu.labelRect.width = SlotMenu.valueText.getLineWidth(0);
        SlotMenu.labelRect.height = SlotMenu.titleText.getHeight();
        SlotMenu.labelRect.y = SlotMenu.panelRect.y + (SlotMenu.panelRect.height - SlotMenu.labelRect.height >> 1);
        SlotMenu.listRect.set(SlotMenu.panelRect);
        SlotMenu.listRect.x += SlotMenu.labelRect.width + SlotMenu.headerRect.width;
        SlotMenu.listRect.y = SlotMenu.panelRect.y + (SlotMenu.panelRect.height - SlotMenu.headerRect.height >> 2);
        SlotMenu.listRect.width = SlotMenu.listRect.width - SlotMenu.labelRect.width - (SlotMenu.headerRect.width << 1);
        SlotMenu.rowSpacing = (SlotMenu.listRect.width - 4 * SlotMenu.headerRect.width) / 3;
        SlotMenu.slideOffset = SlotMenu.panelRect.height;
        SlotMenu.cursorRect.x = SlotMenu.listRect.x - (SlotMenu.rowSpacing >> 1);
        SlotMenu.cursorRect.y = SlotMenu.listRect.width + SlotMenu.rowSpacing;
        SlotMenu.captionRect.x = Game.menuImages.getFrameBounds(38).width;
        SlotMenu.captionRect.width = Config.screenRect.width - (SlotMenu.captionRect.x << 1);
        SlotMenu.captionRect.height = Game.map.stripeHeight;
        SlotMenu.captionRect.y = SlotMenu.panelRect.y + (SlotMenu.panelRect.height - SlotMenu.captionRect.height);
        SlotMenu.listener = listener;
    }

    public static void reset() {
        SlotMenu.needsRedraw = true;
        SlotMenu.slideDone = false;
        SlotMenu.closing = false;
        SlotMenu.selectedIndex = -1;
        SlotMenu.elapsedTime = 0L;
        SlotMenu.valueText.setText("");
        SlotMenu.valueText.appendLayout(SlotMenu.titleText);
        SlotMenu.valueText.appendText(String.valueOf(String.valueOf(Level.levelIndex / 10 + 1)) + "-" + (Level.levelIndex % 10 + 1));
        SlotMenu.valueText.wrap(SlotMenu.labelRect.width);
    }

    public static void paint(ClipGraphics clipGraphics) {
        if (SlotMenu.needsRedraw) {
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
            PanelRenderer.drawHighlightBox(clipGraphics, SlotMenu.labelRect.x, SlotMenu.slideOffset + SlotMenu.labelRect.y, SlotMenu.labelRect.width, SlotMenu.labelRect.height);
            SlotMenu.valueText.draw(clipGraphics, SlotMenu.labelRect.x, SlotMenu.slideOffset + SlotMenu.labelRect.y, 0);
            for (int i = 0; i < 4; ++i) {
                if (SlotMenu.selecting && SlotMenu.selectedIndex == i) {
                    Game.effectImages.frame = SlotMenu.slotOffsets[i] + 1;
                }
                else {
                    Game.effectImages.frame = SlotMenu.slotOffsets[i];
                }
                Game.effectImages.position.x = SlotMenu.listRect.x + i * (SlotMenu.headerRect.width + SlotMenu.rowSpacing);
                Game.effectImages.position.y = SlotMenu.slideOffset + SlotMenu.listRect.y;
                Game.effectImages.draw(clipGraphics);
            }
            SlotMenu.needsRedraw = false;
        }
    }

    public final void update(long elapsedTime) {
        if (!SlotMenu.slideDone || SlotMenu.closing) {
            SlotMenu.elapsedTime += elapsedTime;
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
                SlotMenu.slideOffset = (int)(SlotMenu.panelRect.height - SlotMenu.panelRect.height * SlotMenu.elapsedTime / 500L);
            }
            SlotMenu.needsRedraw = true;
        }
        if (SlotMenu.slideDone) {
            if (SlotMenu.selecting) {
                SlotMenu.selectTime += elapsedTime;
                if (SlotMenu.selectTime >= 250L) {
                    SlotMenu.selecting = false;
                    if (SlotMenu.selectedIndex == 0) {
                        Game.camera.setTarget(GamePlay.statePause);
                        Game.saveData.open();
                        TowerSelectScreen.invalidate();
                        TowerSelectScreen.returnState = GamePlay.stateTutorial;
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
                final boolean hit = tapSamples.active && tapSamples.start.x >= SlotMenu.cursorRect.x && tapSamples.start.x < SlotMenu.cursorRect.x + SlotMenu.cursorRect.y && tapSamples.start.y >= SlotMenu.panelRect.y && tapSamples.start.y <= SlotMenu.panelRect.y + SlotMenu.panelRect.height;
                if (hit) {
                    final int x = InputState.tapSamples.start.x;
                    final int slot = (x - SlotMenu.cursorRect.x) / (SlotMenu.headerRect.width + SlotMenu.rowSpacing);
                    if (slot < 4 && !SlotMenu.selecting) {
                        SlotMenu.selectedIndex = slot;
                        SlotMenu.selecting = true;
                        SlotMenu.selectTime = 0L;
                        SlotMenu.needsRedraw = true;
                        if (Config.soundOn) {
                            SoundPlayer.request(Resources.SOUND_SELECT, 1);
                        }
                    }
                }
                InputState.flushSamples();
            }
        }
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

    @Override
    public final void invoke(Object source, int action) {
        SlotMenu.listener.invoke(source, action);
    }

    static {
        slotOffsets = new int[] { 15, 5, 7, 11 };
        SlotMenu.elapsedTime = 0L;
        SlotMenu.headerRect = null;
        SlotMenu.selectedIndex = -1;
        SlotMenu.selecting = false;
        SlotMenu.slideDone = false;
        SlotMenu.closing = false;
        SlotMenu.panelRect = new Rect();
        SlotMenu.listRect = new Rect();
        SlotMenu.labelRect = new Rect();
        SlotMenu.cursorRect = new Vector2();
        SlotMenu.rowSpacing = 0;
        SlotMenu.titleText = null;
        SlotMenu.valueText = null;
        SlotMenu.captionRect = new Rect();
        SlotMenu.listener = null;
    }
}
