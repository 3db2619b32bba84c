package unnamed;

public abstract class Tower4 {
    protected int damageBonus;
    public int type;
    protected int range;
    protected int spriteFrame;
    protected int offset;
    protected int cooldown = -1;
    // sin/cos values scaled by 10000 for the selection ring
    public static final int[] sinTable = new int[] {
        1305, 9915, 2588, 9659, 3827, 9239, 5000, 8660, 6088, 7934, 7071
    };

    public Vector2 tileCell;
    public Vector2 pixelPos;
    protected long lastTick;
    protected long nextTick;
    protected Sprite idleSprite;
    protected Sprite activeSprite;
    public boolean idle;
    protected boolean firing;
    protected Vector2 anchor;
    protected Enemy2 target;
    protected ObjectList effects;
    public boolean selected;
    private static Rect buildArea = new Rect();
    private static Rect iconArea = new Rect();
    private static int menuAction;
    private static boolean redrawPending;
    private static boolean touching;
    private static long holdTime;
    protected int upgradeLevel;
    public boolean closed;
    private static TextLayout costLabel;
    private static TextLayout levelLabel;
    private static int labelOffset;
    protected static Rect selectedCell;
    public boolean upgradable;
    public boolean launched;
    private int phase;
    private long waitTime;
    private long elapsed;
    private int pathTarget;
    private int pathEnd;
    private int pathLength;
    protected boolean customSprite;
    protected int tickRate;

    public Tower4() {
        damageBonus = 0;
        tileCell = new Vector2();
        pixelPos = new Vector2();
        lastTick = -1L;
        nextTick = -1L;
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

    public final void placeAt(int col, int row) {
        tileCell.x = col;
        tileCell.y = row;
        pixelPos.x = TileMap.originX + tileCell.x * TileMap.tileWidth + (TileMap.tileWidth >> 1);
        pixelPos.y = TileMap.originY + tileCell.y * TileMap.tileHeight + (TileMap.tileHeight >> 1);
        lastTick = 0L;
        firing = false;
        upgradeLevel = 0;
        prepare();
        closed = false;
        activeSprite = new Sprite(Game.world.towerSpriteImages, Game.world.towerSpriteFrames);
    }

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
                    elapsed = -waitTime;
                    phase = -1;
                    pathTarget = -(selectedCell.height << 1);
                    pathEnd = pixelPos.y + TileMap.tileScale;
                    pathLength = pathEnd - pathTarget << 1 << 2;
                }
            } else if (phase == -1) {
                elapsed += time;
                if (elapsed >= 500L) {
                    elapsed = 500L;
                    phase = 0;
                    Tower4 tower = this;
                    tower.launched = false;
                    tower.upgradable = false;
                    Game.monsters.placeTile(tower.tileCell.x + tower.tileCell.y * TileMap.mapWidth, 2);
                    if (tower.type == 7) {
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
                if (holdTime >= 250L) {
                    if (Game.spriteImages.frame == 1) {
                        upgrade();
                        Game.spriteImages.frame = 0;
                    } else if (Game.spriteImages.frame == 3) {
                        Tower4 tower = this;
                        int price = tower.getPrice();
                        Level.addGold(price >> 1);
                        tower.closed = true;
                        Game.monsters.placeTile(tower.tileCell.x + tower.tileCell.y * TileMap.mapWidth, 0);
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
            Game.towers.update(time, false);
        } else {
            update(time);
        }
    }

    public final void draw(ClipGraphics graphics) {
        if (launched) {
            if (phase != 0) {
                // accelerated vertical motion over 500 ms
                idleSprite.position.x = pixelPos.x;
                idleSprite.position.y = (int)(pathTarget + pathLength * elapsed * elapsed / 2000000L);
                idleSprite.draw(graphics);
            }
            drawEffects(graphics);
            return;
        }
        if (selected) {
            if (redrawPending) {
                redrawPending = false;
                Game.spriteImages.position.x = pixelPos.x;
                Game.spriteImages.position.y = pixelPos.y;
                Game.spriteImages.frame = 17;
                Game.spriteImages.position.x = pixelPos.x + offset;
                Game.spriteImages.draw(graphics);
                Game.spriteImages.position.x = pixelPos.x - offset;
                Game.spriteImages.draw(graphics);
                Game.spriteImages.position.x = pixelPos.x;
                Game.spriteImages.position.y = pixelPos.y + offset;
                Game.spriteImages.draw(graphics);
                Game.spriteImages.position.y = pixelPos.y - offset;
                Game.spriteImages.draw(graphics);
                Game.spriteImages.position.x = pixelPos.x + offset * sinTable[10] / 10000;
                Game.spriteImages.position.y = pixelPos.y + offset * sinTable[10] / 10000;
                Game.spriteImages.draw(graphics);
                Game.spriteImages.position.y = pixelPos.y - offset * sinTable[10] / 10000;
                Game.spriteImages.draw(graphics);
                Game.spriteImages.position.x = pixelPos.x - offset * sinTable[10] / 10000;
                Game.spriteImages.draw(graphics);
                Game.spriteImages.position.y = pixelPos.y + offset * sinTable[10] / 10000;
                Game.spriteImages.draw(graphics);
                for (int i = 0; i < 10; i += 2) {
                    Game.spriteImages.position.x = pixelPos.x + offset * sinTable[i + 1] / 10000;
                    Game.spriteImages.position.y = pixelPos.y + offset * sinTable[i] / 10000;
                    Game.spriteImages.draw(graphics);
                    Game.spriteImages.position.y = pixelPos.y - offset * sinTable[i] / 10000;
                    Game.spriteImages.draw(graphics);
                    Game.spriteImages.position.x = pixelPos.x - offset * sinTable[i + 1] / 10000;
                    Game.spriteImages.draw(graphics);
                    Game.spriteImages.position.y = pixelPos.y + offset * sinTable[i] / 10000;
                    Game.spriteImages.draw(graphics);
                    Game.spriteImages.position.x = pixelPos.x + offset * sinTable[i] / 10000;
                    Game.spriteImages.position.y = pixelPos.y + offset * sinTable[i + 1] / 10000;
                    Game.spriteImages.draw(graphics);
                    Game.spriteImages.position.y = pixelPos.y - offset * sinTable[i + 1] / 10000;
                    Game.spriteImages.draw(graphics);
                    Game.spriteImages.position.x = pixelPos.x - offset * sinTable[i] / 10000;
                    Game.spriteImages.draw(graphics);
                    Game.spriteImages.position.y = pixelPos.y + offset * sinTable[i + 1] / 10000;
                    Game.spriteImages.draw(graphics);
                }
                if (menuAction != -1) {
                    Game.spriteImages.frame = menuAction;
                    Game.spriteImages.position.x = pixelPos.x + (TileMap.tileWidth >> 1);
                    Game.spriteImages.position.y = pixelPos.y;
                    Game.spriteImages.draw(graphics);
                    levelLabel.draw(graphics, Game.spriteImages.position.x, Game.spriteImages.position.y - labelOffset, 0);
                }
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
                Game.monsters.queueSprite(tileCell.y, pixelPos.x, pixelPos.y + TileMap.tileScale, activeSprite, -1);
            } else {
                Game.monsters.queueSprite(tileCell.y, pixelPos.x, pixelPos.y + TileMap.tileScale, idleSprite, -1);
            }
            drawEffects(graphics);
        }
    }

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
        buildArea.width = iconArea.width + TileMap.tileWidth << 1;
        buildArea.height = iconArea.height + TileMap.tileHeight;
        labelOffset = iconArea.height >> 1;
    }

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
            idleSprite.setAnimation(getRangeRadius());
        }
    }

    protected final void updateEffects(long time) {
        for (int i = 0; i < effects.count; i++) {
            Actor effect = (Actor)effects.getItems()[i];
            effect.update(time);
            if (effect.active) {
                effects.removeAt(i);
                i--;
            }
        }
    }

    private void drawEffects(ClipGraphics graphics) {
        for (int i = 0; i < effects.count; i++) {
            Actor effect = (Actor)effects.getItems()[i];
            effect.reset();
        }
    }

    public abstract int getPrice();

    public abstract int getUpgradePrice(int level);

    public final void launch() {
        launched = true;
        TowerManager.hasActiveLaunch = true;
        phase = 1;
        waitTime = Creep2.levelTime - 1000;
        elapsed = 0L;
        Game.monsters.placeTile(tileCell.x + tileCell.y * TileMap.mapWidth, 1);
        pathTarget = pixelPos.y + TileMap.tileScale;
        pathEnd = -(selectedCell.height << 1);
        pathLength = pathEnd - pathTarget << 1 << 2;
        if (type == 7) {
            TowerManager.pendingInit = true;
        }
    }

    protected abstract void prepare();

    protected abstract void update(long time);

    protected abstract int getRangeRadius();

    public abstract void setLevel(int level);
}
