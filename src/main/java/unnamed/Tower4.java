/*
 * Base for placed towers: placement on a tile, a selection menu with press-and-hold upgrade and
 * sell buttons, the fly-off-and-return launch set off by a creep, and a list of effects.
 * Subclasses supply prices, per-level stats through prepare, per-frame behaviour through update,
 * and tick rate. Menu state is static and shared by all towers; TowerManager ticks only the
 * selected tower while one is selected. recalcLayout must run before select, tick or draw use
 * iconArea and buildArea, and selectedCell must be set before launch or a launched tick reads its
 * height.
 */
package unnamed;

public abstract class Tower4 {
    protected int attackTime;
    public int type;
    protected int shotDamage;
    protected int reloadPeriod;
    protected int ringRadius;
    protected int shotTime = -1;
    // sin/cos values scaled by 10000 for the selection ring
    public static final int[] sinTable = new int[] {
        1305, 9915, 2588, 9659, 3827, 9239, 5000, 8660, 6088, 7934, 7071
    };

    public Vector2 tileCell;
    public Vector2 pixelPos;
    protected long fireTimer;
    protected long scanTimer;
    protected Sprite idleSprite;
    protected Sprite activeSprite;
    public boolean idle;
    protected boolean firing;
    protected Vector2 anchor;
    protected Enemy2 target;
    protected ObjectList effects;
    public boolean selected;
    /**
     * Screen rectangle of the open menu, centred on the tower by select; a tap outside it closes
     * the menu.
     */
    private static Rect buildArea = new Rect();
    private static Rect iconArea = new Rect();
    /**
     * Frame of the upgrade icon: 0 when affordable, 4 when not, -1 at the top level where no icon
     * is drawn.
     */
    private static int menuAction;
    private static boolean redrawPending;
    private static boolean touching;
    /**
     * How long the pressed button has been held; reaching 250 fires its action.
     */
    private static long holdTime;
    protected int upgradeLevel;
    public boolean closed;
    private static TextLayout costLabel;
    private static TextLayout levelLabel;
    private static int labelOffset;
    protected static Rect selectedCell;
    public boolean upgradable;
    public boolean launched;
    /**
     * Launch phase: 1 while flying off, 0 while away, -1 while returning; waitTime is the time
     * left away and elapsed the time into the current flight.
     */
    private int phase;
    private long waitTime;
    private long elapsed;
    private int launchStartY;
    private int launchEndY;
    private int launchAccel;
    protected boolean customSprite;
    protected int tickRate;

    public Tower4() {
        attackTime = 0;
        tileCell = new Vector2();
        pixelPos = new Vector2();
        fireTimer = -1L;
        scanTimer = -1L;
        idle = false;
        anchor = new Vector2();
        target = null;
        effects = new ObjectList((byte)3, (byte)5, 5);
        upgradeLevel = 0;
        upgradable = false;
        launched = false;
        phase = 0;
        tickRate = 100;
    }

    /**
     * pixelPos is the tile centre: tileWidth 20 and col 3 give originX + 60 + 10. prepare then
     * sets level-0 stats before the sprite is built.
     */
    public final void placeAt(int col, int row) {
        tileCell.x = col;
        tileCell.y = row;
        pixelPos.x = TileMap.originX + tileCell.x * TileMap.tileWidth + (TileMap.tileWidth >> 1);
        pixelPos.y = TileMap.originY + tileCell.y * TileMap.tileHeight + (TileMap.tileHeight >> 1);
        fireTimer = 0L;
        firing = false;
        upgradeLevel = 0;
        prepare();
        closed = false;
        activeSprite = new Sprite(Game.catalog.towersData, Game.catalog.towersImage);
    }

    /**
     * While launched, only the launch timeline and effects advance. While selected, the menu runs
     * in place of the subclass update and Game.level keeps updating.
     */
    public final void tick(long time) {
        if (launched) {
            if (phase == 1) {
                elapsed += time;
                if (elapsed >= 500L) {
                    elapsed = 500L;
                    phase = 0;
                }
            } else if (phase == 0) {
                waitTime -= time;
                if (waitTime <= 0L) {
                    // Overshoot past the wait carries into the return flight, which starts above
                    // the screen and ends at the tile.
                    elapsed = -waitTime;
                    phase = -1;
                    launchStartY = -(selectedCell.height << 1);
                    launchEndY = pixelPos.y + TileMap.tileScale;
                    // (end - start) << 1 << 2 is eight times the distance, so draw's
                    // accel*t*t/2000000 covers it exactly at t = 500: 8d*250000/2000000 = d; with
                    // d = 200, t = 250 gives 50.
                    launchAccel = launchEndY - launchStartY << 1 << 2;
                }
            } else if (phase == -1) {
                elapsed += time;
                if (elapsed >= 500L) {
                    elapsed = 500L;
                    phase = 0;
                    launched = false;
                    upgradable = false;
                    // Return done: the tile becomes type 2 and the claim flag is cleared; an aura
                    // tower (type 7) also asks TowerManager to re-apply auras and tick rates.
                    Game.tileMap.placeTile(tileCell.x + tileCell.y * TileMap.mapWidth, 2);
                    if (type == 7) {
                        TowerManager.pendingInit = true;
                    }
                    TowerManager.changed = true;
                }
            }
            updateEffects(time);
            return;
        }
        if (selected) {
            if (touching) {
                holdTime += time;
                // The pressed button is recorded in Game.spriteImages.frame: 1 upgrades; 3 refunds
                // half the price (150 gives 75), marks the tower closed so TowerManager removes
                // it, and sets the tile to 0. Either way the menu closes.
                if (holdTime >= 250L) {
                    if (Game.spriteImages.frame == 1) {
                        upgrade();
                        Game.spriteImages.frame = 0;
                    } else if (Game.spriteImages.frame == 3) {
                        int price = getPrice();
                        Level.addGold(price >> 1);
                        closed = true;
                        Game.tileMap.placeTile(tileCell.x + tileCell.y * TileMap.mapWidth, 0);
                        Game.spriteImages.frame = 2;
                    }
                    touching = false;
                    redrawPending = true;
                    selected = false;
                }
            }
            if (InputState.tapSamples.active) {
                if (InputState.tapSamples.start.x >= buildArea.x
                    && InputState.tapSamples.start.x <= buildArea.x + buildArea.width
                    && InputState.tapSamples.start.y >= buildArea.y
                    && InputState.tapSamples.start.y <= buildArea.y + buildArea.height) {
                    // Taps near buildArea's right edge hit the upgrade icon, which arms a hold
                    // only at menuAction 0 and calls Level.startFlash at 4; taps near the left
                    // edge arm the sell icon; taps outside close the menu. The tap is consumed in
                    // every case.
                    if (InputState.tapSamples.start.x > buildArea.x + buildArea.width - TileMap.tileWidth - iconArea.width) {
                        if (menuAction == 0) {
                            touching = true;
                            holdTime = 0L;
                            Game.spriteImages.frame = 1;
                        } else if (menuAction == 4) {
                            Level.startFlash(1000, true);
                        }
                    } else if (InputState.tapSamples.start.x < buildArea.x + TileMap.tileWidth + iconArea.width) {
                        touching = true;
                        holdTime = 0L;
                        Game.spriteImages.frame = 3;
                    }
                } else {
                    selected = false;
                }
                InputState.tapSamples.reset();
            }
            Game.level.update(time, false);
        } else {
            update(time);
        }
    }

    public final void draw(ClipGraphics graphics) {
        if (launched) {
            // The idle sprite is drawn only during the two flights.
            if (phase != 0) {
                // accelerated vertical motion over 500 ms
                idleSprite.position.x = pixelPos.x;
                idleSprite.position.y = (int)(launchStartY + launchAccel * elapsed * elapsed / 2000000L);
                idleSprite.draw(graphics);
            }
            drawEffects(graphics);
            return;
        }
        if (selected) {
            // The full menu is drawn once per redrawPending; afterwards only the pressed icon is
            // redrawn.
            if (redrawPending) {
                redrawPending = false;
                Game.spriteImages.position.x = pixelPos.x;
                Game.spriteImages.position.y = pixelPos.y;
                Game.spriteImages.frame = 17;
                Game.spriteImages.position.x = pixelPos.x + ringRadius;
                Game.spriteImages.draw(graphics);
                Game.spriteImages.position.x = pixelPos.x - ringRadius;
                Game.spriteImages.draw(graphics);
                Game.spriteImages.position.x = pixelPos.x;
                Game.spriteImages.position.y = pixelPos.y + ringRadius;
                Game.spriteImages.draw(graphics);
                Game.spriteImages.position.y = pixelPos.y - ringRadius;
                Game.spriteImages.draw(graphics);
                // The ring is 48 copies of frame 17 at ringRadius: 4 on the axes, 4 using entry 10
                // for both axes, and 8 per loop pass mirroring pair (i, i+1) into all quadrants
                // with the axes swapped.
                Game.spriteImages.position.x = pixelPos.x + ringRadius * sinTable[10] / 10000;
                Game.spriteImages.position.y = pixelPos.y + ringRadius * sinTable[10] / 10000;
                Game.spriteImages.draw(graphics);
                Game.spriteImages.position.y = pixelPos.y - ringRadius * sinTable[10] / 10000;
                Game.spriteImages.draw(graphics);
                Game.spriteImages.position.x = pixelPos.x - ringRadius * sinTable[10] / 10000;
                Game.spriteImages.draw(graphics);
                Game.spriteImages.position.y = pixelPos.y + ringRadius * sinTable[10] / 10000;
                Game.spriteImages.draw(graphics);
                for (int i = 0; i < 10; i += 2) {
                    Game.spriteImages.position.x = pixelPos.x + ringRadius * sinTable[i + 1] / 10000;
                    Game.spriteImages.position.y = pixelPos.y + ringRadius * sinTable[i] / 10000;
                    Game.spriteImages.draw(graphics);
                    Game.spriteImages.position.y = pixelPos.y - ringRadius * sinTable[i] / 10000;
                    Game.spriteImages.draw(graphics);
                    Game.spriteImages.position.x = pixelPos.x - ringRadius * sinTable[i + 1] / 10000;
                    Game.spriteImages.draw(graphics);
                    Game.spriteImages.position.y = pixelPos.y + ringRadius * sinTable[i] / 10000;
                    Game.spriteImages.draw(graphics);
                    Game.spriteImages.position.x = pixelPos.x + ringRadius * sinTable[i] / 10000;
                    Game.spriteImages.position.y = pixelPos.y + ringRadius * sinTable[i + 1] / 10000;
                    Game.spriteImages.draw(graphics);
                    Game.spriteImages.position.y = pixelPos.y - ringRadius * sinTable[i + 1] / 10000;
                    Game.spriteImages.draw(graphics);
                    Game.spriteImages.position.x = pixelPos.x - ringRadius * sinTable[i] / 10000;
                    Game.spriteImages.draw(graphics);
                    Game.spriteImages.position.y = pixelPos.y + ringRadius * sinTable[i + 1] / 10000;
                    Game.spriteImages.draw(graphics);
                }
                // Upgrade icon right of the tower with its price above it, skipped at the top
                // level.
                if (menuAction != -1) {
                    Game.spriteImages.frame = menuAction;
                    Game.spriteImages.position.x = pixelPos.x + (TileMap.tileWidth >> 1);
                    Game.spriteImages.position.y = pixelPos.y;
                    Game.spriteImages.draw(graphics);
                    levelLabel.draw(graphics, Game.spriteImages.position.x, Game.spriteImages.position.y - labelOffset, 0);
                }
                // Sell icon, frame 2, left of the tower with the refund above it.
                Game.spriteImages.frame = 2;
                Game.spriteImages.position.x = pixelPos.x - (iconArea.width + (TileMap.tileWidth >> 1));
                Game.spriteImages.position.y = pixelPos.y;
                Game.spriteImages.draw(graphics);
                costLabel.draw(graphics, Game.spriteImages.position.x, Game.spriteImages.position.y - labelOffset, 0);
            } else if (touching) {
                if (Game.spriteImages.frame == 1) {
                    Game.spriteImages.position.x = pixelPos.x + (TileMap.tileWidth >> 1);
                    Game.spriteImages.position.y = pixelPos.y;
                    Game.spriteImages.draw(graphics);
                } else if (Game.spriteImages.frame == 3) {
                    Game.spriteImages.position.x = pixelPos.x - (iconArea.width + (TileMap.tileWidth >> 1));
                    Game.spriteImages.position.y = pixelPos.y;
                    Game.spriteImages.draw(graphics);
                }
            }
            Level.drawHud(graphics);
        } else {
            if (customSprite) {
                Game.tileMap.queueSprite(tileCell.y, pixelPos.x, pixelPos.y + TileMap.tileScale, activeSprite, -1);
            } else {
                Game.tileMap.queueSprite(tileCell.y, pixelPos.x, pixelPos.y + TileMap.tileScale, idleSprite, -1);
            }
            drawEffects(graphics);
        }
    }

    /**
     * Centres buildArea on the tower and sets the upgrade icon from the next level's price against
     * Level.gold; the sell label shows half the current price. Labels are created once and reused.
     */
    public final void select() {
        if (!GameScreen.towerHintDone) {
            GameScreen.towerHintDone = true;
        }
        buildArea.x = pixelPos.x - (buildArea.width >> 1);
        buildArea.y = pixelPos.y - (buildArea.height >> 1);
        selected = true;
        redrawPending = true;
        if (costLabel == null) {
            costLabel = new TextLayout();
            levelLabel = new TextLayout();
        }
        if (upgradeLevel == 2) {
            menuAction = -1;
            levelLabel.setText("");
        } else {
            if (getUpgradePrice(upgradeLevel + 1) <= Level.gold) {
                menuAction = 0;
            } else {
                menuAction = 4;
            }
            levelLabel.setText(String.valueOf(getUpgradePrice(upgradeLevel + 1)));
            levelLabel.wrap(iconArea.width);
        }
        costLabel.setText(String.valueOf(getPrice() >> 1));
        costLabel.wrap(iconArea.width);
    }

    public static void recalcLayout() {
        iconArea.set(Game.spriteImages.getFrameBounds(0));
        // + binds tighter than <<, so the width is twice (icon width + tile width): icon 24 and
        // tile 20 give 88. select sets the position.
        buildArea.width = iconArea.width + TileMap.tileWidth << 1;
        buildArea.height = iconArea.height + TileMap.tileHeight;
        labelOffset = iconArea.height >> 1;
    }

    /**
     * Only levels 0 to 2 exist, so a third upgrade throws. prepare applies the new level's stats,
     * that level's price is deducted, and the idle animation is refreshed unless idle.
     */
    protected void upgrade() {
        if (upgradeLevel >= 2) {
            throw new RuntimeException(
                "72934KSDFfdjkf555upgrede\\4444djls893rfeMAPe1or9032809320403943240-342-04fgh;;aa=aefrjkepixelwhruieriuqoiwe3243kjkdhegfhjkkll"
            );
        }
        upgradeLevel++;
        prepare();
        Level.addGold(-getUpgradePrice(upgradeLevel));
        if (!idle) {
            idleSprite.setAnimation(idleAnimation());
        }
    }

    protected final void updateEffects(long time) {
        for (int i = 0; i < effects.count; i++) {
            Actor effect = (Actor)effects.items()[i];
            effect.update(time);
            if (effect.done) {
                effects.removeAt(i);
                i--;
            }
        }
    }

    private void drawEffects(ClipGraphics graphics) {
        for (int i = 0; i < effects.count; i++) {
            Actor effect = (Actor)effects.items()[i];
            effect.draw();
        }
    }

    public abstract int getPrice();

    public abstract int getUpgradePrice(int level);

    /**
     * Called by the creep that reached this tower. The tile is type 1 while away; the flight runs
     * from the tile to twice selectedCell's height above the screen, and 500 up, levelTime - 1000
     * waiting and 500 down add up to levelTime.
     */
    public final void launch() {
        launched = true;
        TowerManager.hasActiveLaunch = true;
        phase = 1;
        waitTime = Creep2.levelTime - 1000;
        elapsed = 0L;
        Game.tileMap.placeTile(tileCell.x + tileCell.y * TileMap.mapWidth, 1);
        launchStartY = pixelPos.y + TileMap.tileScale;
        launchEndY = -(selectedCell.height << 1);
        launchAccel = launchEndY - launchStartY << 1 << 2;
        if (type == 7) {
            TowerManager.pendingInit = true;
        }
    }

    protected abstract void prepare();

    protected abstract void update(long time);

    protected abstract int idleAnimation();

    public abstract void setTickRate(int percent);
}
