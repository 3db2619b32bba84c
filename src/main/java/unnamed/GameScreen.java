package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameScreen implements Callback {
    // region PROPS
    private static int phase = 0;
    private static long elapsed = 0L;

    public static boolean flagOne = false;
    public static boolean flagTwo = false;
    public static boolean flagThree = false;
    private static boolean flagSix = false;
    public static boolean flagFour = false;
    public static boolean flagSeven = false;
    public static boolean flagFive = false;
    public static int valueA = 0;
    public static int valueB = 0;
    public static int valueC = 0;
    public static int valueD = 0;
    public static int reminderCountdown = 0;
    public static int reminderInterval = 2;
    private static ObjectList entryQueue = new ObjectList((byte) 3, (byte) 5, 10);
    private static InfoPanel animator;
    private static Sprite sprite;
    private static boolean firstRun = true;
    private static boolean dirty;
    private static Cell current;
    public static int exitCode;
    // end

    // region METHOD initialize
    public final void initialize() {
        animator = new InfoPanel(this, 0);
        animator.setLeftItem(new TextLayout( Resources.headerTextId), 0);
        current = new Cell(this);
        sprite = new Sprite(Game.catalog.gameScreenMenuData, Game.catalog.gameScreenMenuImage);
    }

    //  region METHOD hasQueuedEntries
    public static boolean hasQueuedEntries() {
        return entryQueue.size > 0;
    }

    //  region METHOD addEntry
    public final void addEntry(int x, int y, int extra1, int extra2, int left, int top, int right, int bottom, boolean enabled) {
        Cell cell = new Cell(this);
        cell.x = x;
        cell.y = y;
        cell.owner = new Vector2(0, 0);
        cell.bounds = new Rect(left, top, right, bottom);
        cell.enabled = enabled;
        entryQueue.add(cell);
    }

    //  region METHOD invoke
    public final void invoke(Object target, int command) {
        if (command == 0) {
            if (current.x == Resources.msgTowerHint) {
                flagOne = true;
            } else if (current.x == Resources.msgBossHint) {
                flagTwo = true;
            } else if (current.x == Resources.popupText) {
                flagThree = true;
            } else if (current.x == Resources.entryType) {
                Game.arena.enter();
                Game.game2.setTarget(Game2.MODE_RECORDS);
            } else if (current.x == Resources.flagSevenTextId) {
                flagSeven = true;
            } else if (current.x == Resources.msgRewardGain) {
                flagFive = false;
            }
        }

        dirty = true;
        entryQueue.removeAt(0);
        if (entryQueue.size > 0) {
            current = (Cell)entryQueue.items()[0];
            startCurrentEntry();
        } else {
            firstRun = true;
            if (current.x != Resources.entryType)
                Game.gamePlay.setTarget(GamePlay.stateGame);
            else {
                Game.gamePlay.setTarget(exitCode);
            }
        }
    }

    //  region METHOD update
    public static void update(long delta) {
        if (firstRun) {
            current = (Cell)entryQueue.items()[0];
            startCurrentEntry();
            firstRun = false;
        }

        if (phase == 3) {
            elapsed += delta;
            if (elapsed >= 500L) {
                elapsed = 0L;
                phase = 4;
            }
        } else if (phase == 4) {
            elapsed += delta;
            sprite.position.x = (int)(current.bounds.x +
                                      (long)((current.bounds.width -
                                              current.bounds.x) * elapsed / 2000L));
            sprite.position.y =
                    (int)(current.bounds.y + (long)((current.bounds.height - current.bounds.y) * elapsed /
                                                    2000L));
            if (elapsed >= 2000L) {
                elapsed = 0L;
                sprite.position.x = current.bounds.width;
                sprite.position.y = current.bounds.height;
                phase = 5;
            }
            dirty = true;
        } else if (phase == 5) {
            elapsed += delta;
            if (elapsed >= 500L) {
                elapsed = 0L;
                phase = 3;
                sprite.position.x = current.bounds.x;
                sprite.position.y = current.bounds.y;
                dirty = true;
            }
        } else if (phase == 1) {
            elapsed += delta;
            sprite.position.x = current.bounds.x;
            sprite.position.y =
                    (int)(current.bounds.y - (long)(TileMap.tileHeight * elapsed / 300L));
            if (elapsed >= 300L) {
                elapsed = 0L;
                sprite.position.y = current.bounds.height;
                phase = 2;
            }
            dirty = true;
        } else if (phase == 2) {
            elapsed += delta;
            sprite.position.x = current.bounds.x;
            sprite.position.y =
                    (int)(current.bounds.height + (long)(TileMap.tileHeight * elapsed / 300L));
            if (elapsed >= 300L) {
                elapsed = 0L;
                sprite.position.y = current.bounds.y;
                phase = 1;
            }
            dirty = true;
        }

        animator.update(delta);
    }

    //  region METHOD render
    public static void render(ClipGraphics clipGraphics) {
        if (dirty) {
            TileMap.draw(clipGraphics);
            Game.tileMap.render(clipGraphics);
            Game.level.render(clipGraphics);
            TowerManager.render(clipGraphics);
            Difficulty.draw(clipGraphics);
            Level.needsFullRedraw = true;
            Level.drawHud(clipGraphics);
            if (phase != 0) {
                sprite.draw(clipGraphics);
            } else {
                dirty = false;
            }
            animator.paint(clipGraphics);
        }
    }

    //  region PRIVATE fn startCurrentEntry
    private static void startCurrentEntry() {
        animator.reset();
        animator.setLeftItem(new TextLayout( Resources.headerTextId), 0);
        if (current.enabled)
            animator.setRightItem(new TextLayout( Resources.markedTextId), 1);
            if (current.y == -2)
                animator.setContent(new TextLayout( current.x, Game.catalog.textIconsData, Game.catalog.textIconsImage));
            else if (current.y == -1)
                animator.setContent(new TextLayout( current.x));
            else
                animator.setContent(new TextLayout( current.x), current.y);
        if (current.bounds.width == 0 && current.bounds.height == 0) {
            if (current.bounds.x == 0 && current.bounds.y == 0) {
                phase = 0;
            } else {
                phase = 1;
                elapsed = 0L;
                sprite.setLooping();
                sprite.position.x = current.bounds.x;
                sprite.position.y = current.bounds.y;
                current.bounds.width = current.bounds.x;
                current.bounds.height = current.bounds.y - TileMap.tileHeight;
                sprite.frame = 58;
            }
        } else {
            phase = 3;
            elapsed = 0L;
            sprite.position.x = current.bounds.x;
            sprite.position.y = current.bounds.y;
            sprite.frame = 57;
        }
        dirty = true;
    }

    //  region METHOD save
    public static void save(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeBoolean(flagSix);
        dataOutputStream.writeBoolean(flagFour);
        dataOutputStream.writeBoolean(flagSeven);
        dataOutputStream.writeBoolean(flagFive);
        dataOutputStream.writeInt(entryQueue.size);

        for (int i = 0; i < entryQueue.size; ++i) {
            Cell cell = (Cell)entryQueue.items()[i];
            dataOutputStream.writeInt( cell.x);
            dataOutputStream.writeInt( cell.y);
            dataOutputStream.writeInt(cell.owner.x);
            dataOutputStream.writeInt( cell.owner.y);
            dataOutputStream.writeInt( cell.bounds.x);
            dataOutputStream.writeInt( cell.bounds.y);
            dataOutputStream.writeInt( cell.bounds.width);
            dataOutputStream.writeInt( cell.bounds.height);
            dataOutputStream.writeBoolean(cell.enabled);
        }

    }

    //  region METHOD load
    public final void load(DataInputStream dataInputStream, byte saveVersion) throws IOException {
        if (saveVersion >= 0) {
            flagSix = dataInputStream.readBoolean();
            flagFour = dataInputStream.readBoolean();

            flagSeven = dataInputStream.readBoolean();
            flagFive = dataInputStream.readBoolean();
            entryQueue.clear();
            int size = dataInputStream.readInt();
            for (int i = 0; i < size; ++i) {
                Cell cell = new Cell(this);
                cell.x = dataInputStream.readInt();
                cell.y = dataInputStream.readInt();
                cell.owner.x = dataInputStream.readInt();
                cell.owner.y = dataInputStream.readInt();
                cell.bounds.x = dataInputStream.readInt();
                cell.bounds.y = dataInputStream.readInt();
                cell.bounds.width =
                        dataInputStream.readInt();
                cell.bounds.height = dataInputStream.readInt();
                if (saveVersion > 0) {
                    cell.enabled = dataInputStream.readBoolean();
                }
                entryQueue.add(cell);
            }
        }
    }
}
