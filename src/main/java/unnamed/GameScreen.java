/*
 * Runs a queue of hint messages shown over the game scene, each with an optional animated pointer
 * arrow. addEntry queues entries, and update starts the head entry when none is showing and
 * advances the arrow. invoke is called back when the panel is answered: it applies the entry's
 * effect, drops it, and either starts the next entry or hands play back to another state. render
 * repaints the full scene only while dirty is set. All state is static, so every instance shares
 * one queue, and save and load handle the flags and queue in one fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameScreen implements Callback {
    /**
     * Arrow animation state: 0 means no arrow, 1 and 2 are the up and down halves of a bounce, 3
     * is a pause at the start, 4 is the slide, and 5 is a pause at the end.
     */
    private static int arrowPhase = 0;
    /**
     * Milliseconds spent in the current arrow phase; it resets to 0 at each phase change, so any
     * overshoot past a phase's length is dropped.
     */
    private static long arrowTime = 0L;

    public static boolean buildHintDone = false;
    public static boolean towerHintDone = false;
    public static boolean waveHintDone = false;
    private static boolean reservedFlag = false;
    public static boolean arenaResultSent = false;
    public static boolean reminderDisabled = false;
    public static boolean bonusHintPending = false;
    public static int buildHintTime = 0;
    public static int towerHintTime = 0;
    public static int waveHintTime = 0;
    public static int bonusHintTime = 0;
    public static int reminderCountdown = 0;
    public static int reminderInterval = 2;
    /**
     * Pending entries in order; element 0 is the one on screen, and invoke removes it only when it
     * is dismissed.
     */
    private static ObjectList entryQueue = new ObjectList((byte) 3, (byte) 5, 10);
    private static InfoPanel hintPanel;
    private static Sprite arrowSprite;
    /**
     * Set while no entry is on screen, so the next update takes the head of the queue; update
     * assumes the queue is non-empty at that point.
     */
    private static boolean startPending = true;
    /**
     * Requests a full scene repaint in render; it stays on while an arrow animates.
     */
    private static boolean dirty;
    private static Cell current;
    /**
     * Game play state to return to when the last entry dismissed was the arena-entry message.
     */
    public static int returnState;

    public final void initialize() {
        hintPanel = new InfoPanel(this, 0);
        hintPanel.setLeftItem(new TextLayout( Resources.headerTextId), 0);
        current = new Cell(this);
        arrowSprite = new Sprite(Game.catalog.gameScreenMenuData, Game.catalog.gameScreenMenuImage);
    }

    public static boolean hasQueuedEntries() {
        return entryQueue.size > 0;
    }

    /**
     * The arrow Rect stores a start point in x, y and an end point in width, height, not a size.
     * All four zero means no arrow. Only a start point means a bouncing pointer, and any end point
     * means a slide from start to end.
     */
    public final void addEntry(int textId, int textArg, int ownerX, int ownerY, int fromX, int fromY, int toX, int toY, boolean marked) {
        Cell cell = new Cell(this);
        cell.textId = textId;
        cell.textArg = textArg;
        cell.owner = new Vector2(0, 0);
        cell.arrow = new Rect(fromX, fromY, toX, toY);
        cell.marked = marked;
        entryQueue.add(cell);
    }

    /**
     * Any command dismisses the current entry, but only command 0 applies its effect, such as
     * marking a hint done or entering the arena. The next entry starts at once. When the queue
     * empties, play returns to returnState if the last entry was the arena message, otherwise to
     * GamePlay.stateGame, and startPending is set for the next batch.
     */
    public final void invoke(Object target, int command) {
        if (command == 0) {
            if (current.textId == Resources.msgTowerHint) {
                buildHintDone = true;
            } else if (current.textId == Resources.msgBossHint) {
                towerHintDone = true;
            } else if (current.textId == Resources.popupText) {
                waveHintDone = true;
            } else if (current.textId == Resources.entryType) {
                Game.arena.enter();
                Game.game2.setTarget(Game2.MODE_RECORDS);
            } else if (current.textId == Resources.reminderOffText) {
                reminderDisabled = true;
            } else if (current.textId == Resources.msgRewardGain) {
                bonusHintPending = false;
            }
        }

        dirty = true;
        entryQueue.removeAt(0);
        if (entryQueue.size > 0) {
            current = (Cell)entryQueue.items()[0];
            startCurrentEntry();
        } else {
            startPending = true;
            if (current.textId != Resources.entryType)
                Game.gamePlay.setTarget(GamePlay.stateGame);
            else {
                Game.gamePlay.setTarget(returnState);
            }
        }
    }

    /**
     * Starts a waiting entry, advances the arrow by delta milliseconds, then lets the panel
     * update.
     */
    public static void update(long delta) {
        if (startPending) {
            current = (Cell)entryQueue.items()[0];
            startCurrentEntry();
            startPending = false;
        }

        if (arrowPhase == 3) {
            arrowTime += delta;
            if (arrowTime >= 500L) {
                arrowTime = 0L;
                arrowPhase = 4;
            }
        } else if (arrowPhase == 4) {
            arrowTime += delta;
            // Linear slide over 2000 ms: from x 10 to x 110, at 500 ms x is 10 + 100 * 500 / 2000
            // = 35. The product is a long, so it cannot overflow an int.
            arrowSprite.position.x = (int)(current.arrow.x +
                                      (long)((current.arrow.width -
                                              current.arrow.x) * arrowTime / 2000L));
            arrowSprite.position.y =
                    (int)(current.arrow.y + (long)((current.arrow.height - current.arrow.y) * arrowTime /
                                                    2000L));
            // At the end the arrow is pinned to the exact end point, since the integer steps can
            // stop short of it.
            if (arrowTime >= 2000L) {
                arrowTime = 0L;
                arrowSprite.position.x = current.arrow.width;
                arrowSprite.position.y = current.arrow.height;
                arrowPhase = 5;
            }
            dirty = true;
        } else if (arrowPhase == 5) {
            arrowTime += delta;
            if (arrowTime >= 500L) {
                arrowTime = 0L;
                // After the end pause the arrow jumps back to the start and the cycle repeats.
                arrowPhase = 3;
                arrowSprite.position.x = current.arrow.x;
                arrowSprite.position.y = current.arrow.y;
                dirty = true;
            }
        } else if (arrowPhase == 1) {
            arrowTime += delta;
            arrowSprite.position.x = current.arrow.x;
            // Rises one tile over 300 ms: with tileHeight 16 and start y 100, at 150 ms y is 100 -
            // 16 * 150 / 300 = 92. It ends at arrow.height, which startCurrentEntry set one tile
            // above the start.
            arrowSprite.position.y =
                    (int)(current.arrow.y - (long)(TileMap.tileHeight * arrowTime / 300L));
            if (arrowTime >= 300L) {
                arrowTime = 0L;
                arrowSprite.position.y = current.arrow.height;
                arrowPhase = 2;
            }
            dirty = true;
        } else if (arrowPhase == 2) {
            arrowTime += delta;
            arrowSprite.position.x = current.arrow.x;
            // Falls back from the top of the bounce to the start point over the same 300 ms.
            arrowSprite.position.y =
                    (int)(current.arrow.height + (long)(TileMap.tileHeight * arrowTime / 300L));
            if (arrowTime >= 300L) {
                arrowTime = 0L;
                arrowSprite.position.y = current.arrow.y;
                arrowPhase = 1;
            }
            dirty = true;
        }

        hintPanel.update(delta);
    }

    /**
     * While dirty, paints the map, level, towers, difficulty and HUD, then the arrow and the
     * panel. Without an arrow, one paint clears dirty; with an arrow, dirty stays set, so every
     * frame repaints.
     */
    public static void render(ClipGraphics clipGraphics) {
        if (dirty) {
            TileMap.draw(clipGraphics);
            Game.tileMap.render(clipGraphics);
            Game.level.render(clipGraphics);
            TowerManager.render(clipGraphics);
            Difficulty.draw(clipGraphics);
            Level.needsFullRedraw = true;
            Level.drawHud(clipGraphics);
            if (arrowPhase != 0) {
                arrowSprite.draw(clipGraphics);
            } else {
                dirty = false;
            }
            hintPanel.paint(clipGraphics);
        }
    }

    /**
     * Rebuilds the panel for current, then picks the arrow phase from its arrow Rect.
     */
    private static void startCurrentEntry() {
        hintPanel.reset();
        hintPanel.setLeftItem(new TextLayout( Resources.headerTextId), 0);
        if (current.marked)
            hintPanel.setRightItem(new TextLayout( Resources.markedTextId), 1);
            // This chain runs whether or not the entry is marked. A textArg of -2 shows the text
            // with the icon image, -1 shows plain text, and any other value is passed to the panel
            // along with the text.
            if (current.textArg == -2)
                hintPanel.setContent(new TextLayout( current.textId, Game.catalog.textIconsData, Game.catalog.textIconsImage));
            else if (current.textArg == -1)
                hintPanel.setContent(new TextLayout( current.textId));
            else
                hintPanel.setContent(new TextLayout( current.textId), current.textArg);
        if (current.arrow.width == 0 && current.arrow.height == 0) {
            if (current.arrow.x == 0 && current.arrow.y == 0) {
                arrowPhase = 0;
            } else {
                arrowPhase = 1;
                arrowTime = 0L;
                arrowSprite.setLooping();
                arrowSprite.position.x = current.arrow.x;
                arrowSprite.position.y = current.arrow.y;
                // For a bounce, the end-point fields are overwritten with the top of the bounce,
                // one tile above the start, so the queued Cell itself changes.
                current.arrow.width = current.arrow.x;
                current.arrow.height = current.arrow.y - TileMap.tileHeight;
                arrowSprite.frame = 58;
            }
        } else {
            arrowPhase = 3;
            arrowTime = 0L;
            arrowSprite.position.x = current.arrow.x;
            arrowSprite.position.y = current.arrow.y;
            arrowSprite.frame = 57;
        }
        dirty = true;
    }

    /**
     * Writes four flags and the queue length, then eight ints and a flag for each entry; load must
     * read in exactly this order.
     */
    public static void save(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeBoolean(reservedFlag);
        dataOutputStream.writeBoolean(arenaResultSent);
        dataOutputStream.writeBoolean(reminderDisabled);
        dataOutputStream.writeBoolean(bonusHintPending);
        dataOutputStream.writeInt(entryQueue.size);

        for (int i = 0; i < entryQueue.size; ++i) {
            Cell cell = (Cell)entryQueue.items()[i];
            dataOutputStream.writeInt( cell.textId);
            dataOutputStream.writeInt( cell.textArg);
            dataOutputStream.writeInt(cell.owner.x);
            dataOutputStream.writeInt( cell.owner.y);
            dataOutputStream.writeInt( cell.arrow.x);
            dataOutputStream.writeInt( cell.arrow.y);
            dataOutputStream.writeInt( cell.arrow.width);
            dataOutputStream.writeInt( cell.arrow.height);
            dataOutputStream.writeBoolean(cell.marked);
        }

    }

    public final void load(DataInputStream dataInputStream, byte saveVersion) throws IOException {
        // Reads nothing for a negative version.
        if (saveVersion >= 0) {
            reservedFlag = dataInputStream.readBoolean();
            arenaResultSent = dataInputStream.readBoolean();

            reminderDisabled = dataInputStream.readBoolean();
            bonusHintPending = dataInputStream.readBoolean();
            // Replaces any queued entries rather than appending to them.
            entryQueue.clear();
            int size = dataInputStream.readInt();
            for (int i = 0; i < size; ++i) {
                // Relies on the Cell constructor creating owner and arrow, since their fields are
                // written directly.
                Cell cell = new Cell(this);
                cell.textId = dataInputStream.readInt();
                cell.textArg = dataInputStream.readInt();
                cell.owner.x = dataInputStream.readInt();
                cell.owner.y = dataInputStream.readInt();
                cell.arrow.x = dataInputStream.readInt();
                cell.arrow.y = dataInputStream.readInt();
                cell.arrow.width =
                        dataInputStream.readInt();
                cell.arrow.height = dataInputStream.readInt();
                // Version 0 data has no marked flag, so such an entry keeps the value Cell starts
                // with.
                if (saveVersion > 0) {
                    cell.marked = dataInputStream.readBoolean();
                }
                entryQueue.add(cell);
            }
        }
    }
}
