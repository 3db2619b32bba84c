/*
 * Loads a level grid from a stream, bakes its ground tiles into an offscreen image, and answers
 * route queries over the grid's passability codes with three breadth-first searches that cache
 * their results per cell. Each frame, render buckets sprites by map row, sorts each bucket by y
 * and draws them between calls into Level, while draw blits the baked image. getSortedObjects
 * orders Enemy2 objects by priority, rebuilding only when a 500-unit countdown kept by tick has
 * run out or been reset. Most state is static, so every instance, including the one used as a
 * distance grid, shares dimensions, caches and buffers. load, through init, sizes the arrays that
 * searching and render need, so it must run before them.
 */
package unnamed;

import com.peldetra.Application;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    /**
     * Shared by every instance. Cells are stored row-major, so cell (x, y) sits at index x + y *
     * mapWidth; for example (2, 1) on a 5-wide map is index 7.
     */
    public static int mapWidth;
    public static int mapHeight;
    /**
     * On the loaded map each cell holds a passability code from 0 to 2, where 0 and 1 count as
     * passable and 2 as a wall. On the distance grid the same array holds search distances, with
     * -1 for unreached cells.
     */
    public int[] tiles;
    /**
     * Tileset frame drawn for each cell, 3 to 6 as read by load, with cells of code 1 forced to
     * frame 6.
     */
    private int[] tileFlags;
    /**
     * Per cell, the id of the latest findPath result passing through it, or -1. clearPathCache
     * resets all three cell caches whenever a tile changes.
     */
    private static int[] cellPathId;
    /**
     * Same as cellPathId but for findPathDiagonal results. Both share the id counter nextPathId
     * and the pathsById store.
     */
    private static int[] cellDiagonalPathId;
    /**
     * Bit mask per cell: a bit is set when the findPathWeighted result stored under that
     * single-bit key passes through the cell.
     */
    private static int[] cellPathBits;
    private static int nextPathId;
    private static int nextPathBit;
    /**
     * Created on the first search and reused afterwards. Only its tiles array is allocated, and it
     * holds the distances of the most recent search.
     */
    private TileMap distanceMap;
    /**
     * Cursor for tracing a route back from the target; stepBack moves it one cell at a time.
     */
    private final Vector2 tracePoint;
    /**
     * load uses the tile size without setting it, so it must already hold the tile size in pixels
     * when load runs.
     */
    public static int tileWidth;
    public static int tileHeight;
    public static int tileScale;
    /**
     * Screen pixel position of the map's top-left corner, chosen by load so the map is centred;
     * rightX and bottomY are the opposite edges.
     */
    public static int originX;
    public static int originY;
    public static int rightX;
    public static int bottomY;
    /**
     * One bucket per map row plus one, so a sprite whose y equals the map's pixel height still has
     * a row. Filled by queueSprite and emptied by render.
     */
    private static ObjectList[] drawRows;
    /**
     * Maps each live Enemy2 to its last priority. newObjects holds additions until the next
     * rebuild in getSortedObjects.
     */
    private static ObjectList placedObjects;
    private static ObjectList newObjects;
    private static Enemy2[] sortedObjects;
    /**
     * Counts down by tick's delta. getSortedObjects rebuilds its order only when this is zero or
     * below, then sets it to 500.
     */
    private static long sortTimer;
    /**
     * Preallocated SpriteSlot objects handed out in order by queueSprite. slotsUsed is the next
     * free index and poolSize the number of slots, starting at 50.
     */
    private static ObjectList slotPool;
    private static int slotsUsed;
    private static int poolSize;
    /**
     * pathsById keys cached routes by sequential id, pathsByBit by single-bit mask.
     */
    private static ObjectList pathsById;
    private static ObjectList pathsByBit;
    public static String playerLayerName;
    public static String enemyLayerName;
    /**
     * State of the timed target marker drawn by render. setTarget starts it and tick ends it once
     * targetElapsed reaches targetDuration.
     */
    private static boolean targetActive;
    private static int targetDuration;
    private static Vector2 targetPoint;
    private static long targetElapsed;
    private static int targetAnimFrame;
    private static ObjectList layerKeys;
    /**
     * Layer name to a list of int[4] entries {frame, x, y, fourth value} read by load; layerKeys
     * keeps the names in read order.
     */
    private static ObjectList layerMap;
    private static Sprite playerEntity;
    private static Sprite enemyEntity;
    /**
     * Offscreen image holding the baked ground. It is created on the first load only and drawn
     * into again on later loads, so its size stays that of the first load.
     */
    private static Image mapBuffer;
    private static Graphics mapGraphics;
    private static Image tilesetImage;
    private static int tilesPerRow;
    private static String tilesetName;
    /**
     * After load these are the buffer size, the full screen width and the screen height minus the
     * layout stripe; during load they first hold the map's pixel size for centring.
     */
    private static int viewWidth;
    private static int viewHeight;
    /**
     * True when tileWidth is not 52; entity coordinates in the stream are then rescaled from a
     * 52-pixel grid to the current tile size.
     */
    private static boolean isOldFormat;
    /**
     * Screen height minus viewHeight, which is the stripe height; used as the x offset when the
     * buffer is drawn rotated.
     */
    private static int drawY;

    /**
     * Sizes every per-cell array for the new dimensions and empties the object and path caches.
     * The sprite slot pool is filled only when its first entry is still null, so it is built on
     * the first call and kept afterwards.
     */
    private void init(int width, int height) {
        mapWidth = width;
        mapHeight = height;

        drawRows = new ObjectList[mapHeight + 1];
        for (int i = 0; i < mapHeight + 1; ++i) {
            drawRows[i] = new ObjectList((byte) 3, (byte) 5, 10);
        }

        tiles = new int[mapWidth * mapHeight];
        tileFlags = new int[mapWidth * mapHeight];

        int i = 0;
        for (i = 0; i < tiles.length; ++i) {
            tiles[i] = 0;
            tileFlags[i] = 0;
        }
        TileMap.reset();
        cellPathId = new int[mapWidth * mapHeight];
        cellDiagonalPathId = new int[mapWidth * mapHeight];
        cellPathBits = new int[mapWidth * mapHeight];
        // Must follow the allocations above, since it writes -1 or 0 into every cell of the three
        // new cache arrays.
        TileMap.clearPathCache();

        if (slotPool.values()[0] == null) {
            for (i = 0; i < poolSize; ++i) {
                slotPool.add(new SpriteSlot(this, 0, 0, null, -1, false));
            }
            slotsUsed = 0;
        }
    }

    /**
     * Gives the instance its own tiles array sized by the current static dimensions. The distance
     * grid uses this and needs no other arrays.
     */
    private void clearTiles() {
        this.tiles = new int[mapWidth * mapHeight];
        for (int i = 0; i < this.tiles.length; ++i) {
            this.tiles[i] = 0;
        }
    }

    /**
     * Forgets all tracked Enemy2 objects, pending or placed, and the last sorted array. Setting
     * sortTimer to 0 makes the next getSortedObjects call rebuild at once.
     */
    public static void reset() {
        placedObjects.clear();
        sortTimer = 0L;
        sortedObjects = null;
        newObjects.clear();
    }

    /**
     * Codes 0 and 1 pass; any other value, 2 on a loaded map, blocks. Coordinates are not
     * range-checked, so they must lie within the map.
     */
    public final boolean isPassable(final int x, final int y) {
        final int tile;
        if ((tile = this.tiles[x + y * mapWidth]) != 0 && tile != 1) {
            return false;
        }
        return true;
    }

    /**
     * Only code 2 counts as a wall. findPathDiagonal uses this to let its search cross such cells.
     */
    public final boolean isWall(final int x, final int y) {
        if (this.tiles[x + y * mapWidth] == 2) {
            return true;
        }
        return false;
    }

    /**
     * Breadth-first search over four-neighbour passable cells. Returns true and fills path, or a
     * throwaway list when path is null, with cells from start to target inclusive; returns false
     * when the target cannot be reached. If the start already lies on a cached route, the rest of
     * that route from the start is copied without searching and the target is not compared.
     */
    public final boolean findPath(final int fromX, final int fromY, final int toX, final int toY, final ObjectList path) {
        // The start is checked only when no list is passed, so a caller supplying a list may start
        // on a blocked cell. The target must always be passable.
        if (!Game.tileMap.isPassable(fromX, fromY) && path == null) {
            throw new RuntimeException("Path.find(...), point inaccessible: " + fromX + ", " + fromY);
        }
        if (!Game.tileMap.isPassable(toX, toY)) {
            throw new RuntimeException("Path.find(...), point inaccessible: " + toX + ", " + toY);
        }
        // Cache hit: the start cell lies on an earlier result. When path is null the caller only
        // learns that a route exists.
        if (TileMap.cellPathId[fromX + fromY * mapWidth] != -1) {
            if (path != null) {
                TileMap.copyPath(fromX, fromY, path, TileMap.cellPathId[fromX + fromY * mapWidth]);
            }
            return true;
        }
        if (this.distanceMap == null) {
            this.distanceMap = new TileMap();
            this.distanceMap.clearTiles();
        }
        // Reset the distance grid: -1 marks unreached cells and 0 the start.
        for (int i = 0; i < mapWidth; ++i) {
            for (int j = 0; j < mapHeight; ++j) {
                this.distanceMap.tiles[i + j * mapWidth] = -1;
            }
        }
        this.distanceMap.tiles[fromX + fromY * mapWidth] = 0;
        int distance = 0;
        boolean expanded;
        // Each pass scans the whole grid and expands cells at the current distance, so a cell's
        // value is its four-neighbour step count. Searching stops when a pass adds nothing or the
        // target gets a value. After the loop distance equals the target's value, as stepBack
        // needs: a target two steps away is marked in the pass with distance 1, after which
        // distance becomes 2.
        do {
            expanded = false;
            for (int i = 0; i < mapWidth; ++i) {
                for (int j = 0; j < mapHeight; ++j) {
                    if (this.distanceMap.tiles[i + j * mapWidth] == distance && this.expandFrontier(i, j, distance)) {
                        expanded = true;
                    }
                }
            }
            ++distance;
        } while (expanded && this.distanceMap.tiles[toX + toY * mapWidth] < 0);
        // A pass added nothing before the target was reached, so it is walled off.
        if (this.distanceMap.tiles[toX + toY * mapWidth] < 0) {
            return false;
        }
        ObjectList result;
        if ((result = path) == null) {
            result = new ObjectList((byte) 3, (byte) 5, 10);
        }
        result.clear();
        // Trace backwards from the target, each step moving to a neighbour one lower, so the list
        // comes out target-first: distances 2, 1, 0 give target, middle, start.
        this.tracePoint.x = toX;
        this.tracePoint.y = toY;
        while (true) {
            final Vector2 point;
            // A Vector2 left in the list's backing array beyond size is reused instead of
            // allocating; otherwise a fresh one is added.
            if (result.capacity > result.size) {
                if (result.values()[result.size] == null) {
                    result.add(point = new Vector2());
                }
                else {
                    point = (Vector2) result.values()[result.size];
                    result.add(point);
                }
            }
            else {
                result.add(point = new Vector2());
            }
            point.x = this.tracePoint.x;
            point.y = this.tracePoint.y;
            if (this.distanceMap.tiles[this.tracePoint.x + this.tracePoint.y * mapWidth] == 0) {
                break;
            }
            // Every cell with a positive value was marked from a neighbour one lower, so stepBack
            // finds one here. distance drops with each step to stay equal to the cursor's value.
            if (!this.stepBack(distance)) {
                continue;
            }
            --distance;
        }
        // Reverse in place, swapping both the int keys and the values, so the list runs from start
        // to target. With size 5, index 0 swaps with 4 and 1 with 3, leaving 2.
        final int half = result.size >> 1;
        for (int i = 0; i < half; ++i) {
            final int swapKey = result.intKeys()[i];
            result.intKeys()[i] = result.intKeys()[result.size - 1 - i];
            result.intKeys()[result.size - 1 - i] = swapKey;
            final Object swapValue = result.values()[i];
            result.values()[i] = result.values()[result.size - 1 - i];
            result.values()[result.size - 1 - i] = swapValue;
        }
        // Stores an independent copy under a new id and tags each cell on the route with it, so
        // later searches from any of those cells hit the cache. Cells already tagged by an earlier
        // route take the new id.
        final ObjectList cached = new ObjectList((byte) 3, (byte) 5, 10);
        TileMap.pathsById.put(TileMap.nextPathId, cached);
        for (int j = 0; j < result.size; ++j) {
            final Vector2 step;
            cached.add((step = new Vector2((Vector2) result.values()[j])));
            TileMap.cellPathId[step.x + step.y * mapWidth] = TileMap.nextPathId;
        }
        ++TileMap.nextPathId;
        return true;
    }

    /**
     * Takes the next pooled slot, fills it and appends it to drawRows[row], so row must lie in 0
     * to mapHeight. frame is stored as the slot's depth; -1 keeps the sprite's own frame when
     * drawn. When the last pooled slot is taken, ten more are appended, so the next call always
     * finds a slot.
     */
    public final void queueSprite(final int row, final int x, final int y, final Sprite sprite, final int frame) {
        final SpriteSlot spriteSlot;
        (spriteSlot = (SpriteSlot) TileMap.slotPool.values()[TileMap.slotsUsed]).originX = x;
        spriteSlot.originY = y;
        spriteSlot.sprite = sprite;
        spriteSlot.depth = frame;
        TileMap.drawRows[row].add(spriteSlot);
        if (++TileMap.slotsUsed >= TileMap.poolSize) {
            for (int i = 0; i < 10; ++i) {
                TileMap.slotPool.add(new SpriteSlot(this, 0, 0, null, -1, false));
                ++TileMap.poolSize;
            }
        }
    }

    /**
     * Draws the frame's map objects over the baked ground in a fixed order:
     * Level.renderCreepHealth, the target marker, every row bucket from top to bottom, then
     * Level's creeps, markers and wave panel on top. Slots queued before this call are drawn along
     * with the layer entries queued here, because buckets are only emptied here.
     */
    public final void render(final ClipGraphics clipGraphics) {
        Level.renderCreepHealth(clipGraphics);
        Sprite layerSprite = null;
        // Each layer's entries are queued with the sprite chosen for that layer name; the player
        // sprite's frame is reset to 0 first.
        for (int i = 0; i < TileMap.layerMap.size; ++i) {
            final String layerName = (String) TileMap.layerMap.keys()[i];
            final ObjectList entries = (ObjectList) TileMap.layerMap.values()[i];
            if (layerName.equals(TileMap.playerLayerName)) {
                (layerSprite = TileMap.playerEntity).frame = 0;
            }
            else if (layerName.equals(TileMap.enemyLayerName)) {
                layerSprite = TileMap.enemyEntity;
            }
            for (int j = 0; j < entries.size; ++j) {
                final int[] entry = (int[]) entries.values()[j];
                // The row is the entry's map-pixel y divided by tile height, e.g. y 110 with
                // 52-pixel tiles goes to row 2; adding the origin converts the position to screen
                // pixels.
                this.queueSprite(entry[2] / TileMap.tileHeight, TileMap.originX + entry[1], TileMap.originY + entry[2], layerSprite, entry[0]);
            }
        }
        if (TileMap.targetActive) {
            // The marker is drawn before the row buckets, so queued sprites cover it.
            Game.menuImages.frame = TileMap.targetAnimFrame;
            Game.menuImages.position.x = TileMap.targetPoint.x;
            Game.menuImages.position.y = TileMap.targetPoint.y;
            Game.menuImages.draw(clipGraphics);
        }
        for (int row = 0; row < mapHeight + 1; ++row) {
            final ObjectList rowSlots;
            // rows with several entries are sorted by their y position before drawing
            if ((rowSlots = TileMap.drawRows[row]).size > 1) {
                // Selection sort: each pass finds the smallest originY in the rest of the bucket
                // and swaps it forward, so sprites lower on screen are drawn later and overlap
                // those above.
                for (int first = 0; first < rowSlots.size - 1; ++first) {
                    SpriteSlot lowestSlot = (SpriteSlot) rowSlots.values()[first];
                    int lowestY = lowestSlot.originY;
                    int lowest = first;
                    for (int other = first + 1; other < rowSlots.size; ++other) {
                        final SpriteSlot otherSlot;
                        final int otherY;
                        if (lowestY > (otherY = (otherSlot = (SpriteSlot) rowSlots.values()[other]).originY)) {
                            lowestSlot = otherSlot;
                            lowestY = otherY;
                            lowest = other;
                        }
                    }
                    final SpriteSlot firstSlot = (SpriteSlot) rowSlots.values()[first];
                    rowSlots.values()[first] = lowestSlot;
                    rowSlots.values()[lowest] = firstSlot;
                }
            }
            for (int slotIndex = 0; slotIndex < rowSlots.size; ++slotIndex) {
                final SpriteSlot slot = (SpriteSlot) rowSlots.values()[slotIndex];
                slot.sprite.position.x = slot.originX;
                slot.sprite.position.y = slot.originY;
                // Depth -1 keeps whatever frame the sprite already has.
                if (slot.depth != -1) {
                    slot.sprite.frame = slot.depth;
                }
                slot.sprite.draw(clipGraphics);
            }
            // Emptying the bucket here and resetting slotsUsed below returns every slot to the
            // pool for the next frame.
            rowSlots.clear();
        }
        TileMap.slotsUsed = 0;
        Level.renderCreeps(clipGraphics);
        Level.renderMarkers(clipGraphics);
        Level.renderWavePanel(clipGraphics);
    }

    /**
     * The object waits in newObjects and joins placedObjects at the next rebuild in
     * getSortedObjects.
     */
    public static void addObject(final Enemy2 obj) {
        TileMap.newObjects.add(obj);
    }

    /**
     * Forces the next getSortedObjects call to rebuild.
     */
    public static void resetTimer() {
        TileMap.sortTimer = 0L;
    }

    /**
     * Returns Enemy2 objects in ascending getPriority order, or null when none are live. Between
     * rebuilds the previous array is returned unchanged, so objects added, finished or
     * reprioritised show up only at the next rebuild.
     */
    public final Enemy2[] getSortedObjects() {
        if (TileMap.sortTimer <= 0L) {
            TileMap.sortTimer = 500L;
            if (TileMap.newObjects.size > 0) {
                final Object[] pending = TileMap.newObjects.values();
                for (int i = 0; i < TileMap.newObjects.size; ++i) {
                    // New objects enter with priority -1, replaced in the loop below.
                    TileMap.placedObjects.put((Enemy2) pending[i], -1);
                }
                TileMap.newObjects.clear();
            }
            final Object[] keys = TileMap.placedObjects.keys();
            // Refresh each priority and drop objects whose isDone is true. j is decremented after
            // removeAt so the same index is examined again.
            for (int j = 0; j < TileMap.placedObjects.size; ++j) {
                final Enemy2 enemy = (Enemy2) keys[j];
                if (!enemy.isDone()) {
                    TileMap.placedObjects.put(enemy, enemy.getPriority());
                }
                else {
                    TileMap.placedObjects.removeAt(j);
                    --j;
                }
            }
            final int count;
            if ((count = TileMap.placedObjects.size) > 0) {
                final ObjectList list = TileMap.placedObjects;
                // The priorities are read straight from the list's int value store, which only
                // value type 3 has; any other type throws.
                if (list.valueType != 3) {
                    throw new RuntimeException("getSortedValuesInt: value type error.");
                }
                final int[] priorities = new int[list.size];
                final int[] storedValues = (int[]) list.valueStore;
                for (int k = 0; k < list.size; ++k) {
                    priorities[k] = storedValues[k];
                }
                ObjectList.sort(priorities, 0, priorities.length - 1);
                final Object[] objects = list.keys();
                final int[] values = list.intValues();
                TileMap.sortedObjects = new Enemy2[priorities.length];
                // Matches each sorted priority back to its object by linear search, overwriting a
                // matched value with -1 so equal priorities map to different objects: {5, 2, 5}
                // sorts to {2, 5, 5}, the first 5 takes object 0 and the second takes object 2.
                // The overwritten values are replaced when the next rebuild refreshes every
                // priority.
                for (int l = 0; l < priorities.length; ++l) {
                    for (int k = 0; k < count; ++k) {
                        if (priorities[l] == values[k]) {
                            values[k] = -1;
                            TileMap.sortedObjects[l] = (Enemy2) objects[k];
                            break;
                        }
                    }
                }
            }
            else {
                TileMap.sortedObjects = null;
            }
        }
        return TileMap.sortedObjects;
    }

    /**
     * Empties all three route caches and restarts numbering at id 1 and bit 1. Setting sortTimer
     * to -1 also makes the next getSortedObjects call rebuild.
     */
    private static void clearPathCache() {
        TileMap.pathsById.clear();
        TileMap.nextPathId = 1;
        TileMap.nextPathBit = 1;
        for (int i = 0; i < TileMap.cellPathId.length; ++i) {
            TileMap.cellPathId[i] = -1;
            TileMap.cellDiagonalPathId[i] = -1;
            TileMap.cellPathBits[i] = 0;
        }
        TileMap.sortTimer = -1L;
    }

    /**
     * Fills path with copies of the cached route's points, from the first occurrence of the start
     * cell to the route's end. If the start is not on the route, path is left empty.
     */
    private static void copyPath(final int fromX, final int fromY, final ObjectList path, final int cachedId) {
        final ObjectList cached = (ObjectList) TileMap.pathsById.get(cachedId);
        boolean found = false;
        path.clear();
        for (int i = 0; i < cached.size; ++i) {
            final Vector2 step;
            if ((step = new Vector2((Vector2) cached.values()[i])).x == fromX && step.y == fromY) {
                found = true;
            }
            if (found) {
                path.add(step);
            }
        }
    }

    /**
     * Counts down the sort interval on every call, even with no marker active; the marker switches
     * off once its accumulated time reaches its duration.
     */
    public static void tick(final long delta) {
        TileMap.sortTimer -= delta;
        if (!TileMap.targetActive) {
            return;
        }
        if ((TileMap.targetElapsed += delta) >= TileMap.targetDuration) {
            TileMap.targetActive = false;
        }
    }

    /**
     * Writes tile into cell and keeps it only if Level.isStageComplete() returns true for the new
     * grid; otherwise the old value is restored, the caches are cleared and false is returned.
     * While TowerManager.hasActiveLaunch is set the check must pass twice: once with every
     * launched tower's cell set to 2, then once without. All changes go to Game.tileMap.
     */
    public final boolean placeTile(final int cell, int tile) {
        final int oldTile = Game.tileMap.tiles[cell];
        Game.tileMap.tiles[cell] = tile;
        // Cached routes may cross the changed cell, so every cache is dropped before the check.
        TileMap.clearPathCache();
        if (TowerManager.hasActiveLaunch) {
            final int cellCount = mapWidth * mapHeight;
            // Snapshot of the grid so the launched-tower walls can be undone exactly.
            final int[] savedTiles = new int[cellCount];
            for (int i = 0; i < cellCount; ++i) {
                savedTiles[i] = Game.tileMap.tiles[i];
            }
            for (int j = 0; j < TowerManager.towers.size; ++j) {
                final Tower4 tower;
                if ((tower = (Tower4) TowerManager.towers.values()[j]).launched) {
                    Game.tileMap.tiles[tower.tileCell.x + tower.tileCell.y * mapWidth] = 2;
                }
            }
            if (!Level.isStageComplete()) {
                for (int k = 0; k < cellCount; ++k) {
                    Game.tileMap.tiles[k] = savedTiles[k];
                }
                // The snapshot already contains the new tile, so the old one is put back
                // afterwards. The result of the final isStageComplete call is ignored; it runs
                // against the restored grid.
                Game.tileMap.tiles[cell] = oldTile;
                TileMap.clearPathCache();
                Level.isStageComplete();
                return false;
            }
            // Second check with the towers' walls removed.
            for (int l = 0; l < cellCount; ++l) {
                Game.tileMap.tiles[l] = savedTiles[l];
            }
            TileMap.clearPathCache();
            if (!Level.isStageComplete()) {
                Game.tileMap.tiles[cell] = oldTile;
                TileMap.clearPathCache();
                Level.isStageComplete();
                return false;
            }
        }
        else if (!Level.isStageComplete()) {
            Game.tileMap.tiles[cell] = oldTile;
            TileMap.clearPathCache();
            Level.isStageComplete();
            return false;
        }
        return true;
    }

    /**
     * Places the marker at the cell's top-left corner in screen pixels, e.g. column 2 with
     * 52-pixel tiles and originX 16 gives x 120. It shows frame 39 when refused is true and 37
     * otherwise, until tick has accumulated targetDuration.
     */
    public static void setTarget(final int column, final int row, final int targetDuration, final boolean refused) {
        TileMap.targetActive = true;
        TileMap.targetDuration = targetDuration;
        TileMap.targetPoint.x = TileMap.originX + column * TileMap.tileWidth;
        TileMap.targetPoint.y = TileMap.originY + row * TileMap.tileHeight;
        TileMap.targetElapsed = 0L;
        if (refused) {
            TileMap.targetAnimFrame = 39;
        }
        else {
            TileMap.targetAnimFrame = 37;
        }
    }

    /**
     * Reads in order: a version byte that must be 4, width and height, a format int that must be
     * 2, one more int, the tileset name, a frame byte per cell, a passability byte per cell, then
     * the entity layers. Any throwable, checked or not, leaves through sneakyThrow. The ground is
     * baked into mapBuffer here; placeTile later changes only the codes, not the image.
     */
    public final void load(final DataInputStream dataInputStream) {
        try {
            final byte version;
            if ((version = dataInputStream.readByte()) != 4) {
                throw new RuntimeException("Map version " + version + " not supported.");
            }
            final int width = dataInputStream.readInt();
            final int height = dataInputStream.readInt();
            final int format;
            if ((format = dataInputStream.readInt()) != 2) {
                throw new RuntimeException("EJHFEFHIOE938893rfefjqi1MAP1or9032809320403943240-342-04assnewD" + format + "aaaefrjkewhruieriuqoiwe");
            }
            dataInputStream.readInt();
            // Entity coordinates in the stream are on a 52-pixel grid; with any other tile width
            // they are rescaled below.
            if (TileMap.tileWidth == 52) {
                TileMap.isOldFormat = false;
            }
            else {
                TileMap.isOldFormat = true;
            }
            TileMap.tilesetName = ResourceCache.readString(dataInputStream);
            // The arrays are sized on Game.tileMap while the loops below write this instance's
            // arrays, so both must be the same object.
            Game.tileMap.init(width, height);
            final byte stripeHeight = Game.layout.stripeHeight;
            TileMap.viewWidth = TileMap.mapWidth * TileMap.tileWidth;
            TileMap.viewHeight = TileMap.mapHeight * TileMap.tileHeight;
            // Centre the map: a 240-pixel-wide screen and 4 columns of 52 pixels give viewWidth
            // 208 and originX (240 - 208) >> 1 = 16. Vertically the stripe height is removed
            // first.
            TileMap.originX = Config.screenRect.width - TileMap.viewWidth >> 1;
            TileMap.originY = Config.screenRect.height - TileMap.viewHeight - stripeHeight >> 1;
            TileMap.rightX = TileMap.originX + TileMap.viewWidth;
            TileMap.bottomY = TileMap.originY + TileMap.viewHeight;
            // From here viewWidth and viewHeight are the buffer size, the whole area above the
            // stripe.
            TileMap.viewWidth = Config.screenRect.width;
            TileMap.viewHeight = Config.screenRect.height - stripeHeight;
            TileMap.drawY = Config.screenRect.height - TileMap.viewHeight;
            // Whole tiles needed to cover the margin beside and above the map, plus one for a
            // partial tile: originX 16 with 52-pixel tiles gives 0 + 1 = 1.
            final int marginColumns = TileMap.originX / TileMap.tileWidth + 1;
            final int marginRows = TileMap.originY / TileMap.tileHeight + 1;
            if (TileMap.mapBuffer == null) {
                ResourceCache.trackImage(TileMap.mapBuffer = Image.createImage(TileMap.viewWidth, TileMap.viewHeight));
            }
            TileMap.mapGraphics = TileMap.mapBuffer.getGraphics();
            TileMap.mapGraphics.setClip(0, 0, TileMap.viewWidth, TileMap.viewHeight);
            try {
                // Config.useStreamToCreateImage chooses between decoding through
                // Application.openDecodedResource and reading directly from the /res/ path.
                if (Config.useStreamToCreateImage) {
                    TileMap.tilesetImage = Image.createImage(Application.openDecodedResource(Game.catalog.resourcePath + TileMap.tilesetName));
                }
                else {
                    TileMap.tilesetImage = Image.createImage("/res/" + Game.catalog.resourcePath + TileMap.tilesetName);
                }
            }
            catch (Exception ex) {
                throw new RuntimeException("Map.loadFile fail " + Game.catalog.resourceName + TileMap.tilesetName + "\n" + ex);
            }
            // Frames are numbered left to right, top to bottom in the tileset; with 4 frames per
            // row, frame 6 comes from column 2 of row 1.
            TileMap.tilesPerRow = TileMap.tilesetImage.getWidth() / TileMap.tileWidth;
            for (int i = 0; i < TileMap.mapHeight; ++i) {
                for (int j = 0; j < TileMap.mapWidth; ++j) {
                    final byte tileFrame;
                    // Frame bytes outside 3 to 6 abort the load.
                    if ((tileFrame = dataInputStream.readByte()) < 3 || tileFrame > 6) {
                        throw new RuntimeException("-1E423545HFkfIEW;f938hjpm893rfefjqi1MAP1or90328093terra20403943240-342-04assnewD955hghrui7uqo34opwe=" + tileFrame);
                    }
                    this.tileFlags[j + i * TileMap.mapWidth] = tileFrame;
                    TileMap.mapGraphics.drawRegion(TileMap.tilesetImage, tileFrame % TileMap.tilesPerRow * TileMap.tileWidth, tileFrame / TileMap.tilesPerRow * TileMap.tileHeight, TileMap.tileWidth, TileMap.tileHeight, 0, TileMap.originX + j * TileMap.tileWidth, TileMap.originY + i * TileMap.tileHeight, 0);
                }
            }
            for (int k = 0; k < TileMap.mapHeight; ++k) {
                for (int l = 0; l < TileMap.mapWidth; ++l) {
                    final byte tileType = dataInputStream.readByte();
                    this.tiles[l + k * TileMap.mapWidth] = tileType;
                    if (tileType < 0 || tileType > 2) {
                        throw new RuntimeException("MAP_pasab_new955hghrui7uqoiwe = " + tileType);
                    }
                    // Cells with code 1 are always drawn with frame 6, overriding the frame read
                    // above.
                    if (tileType == 1) {
                        this.tileFlags[l + k * TileMap.mapWidth] = 6;
                        TileMap.mapGraphics.drawRegion(TileMap.tilesetImage, 6 % TileMap.tilesPerRow * TileMap.tileWidth, 6 / TileMap.tilesPerRow * TileMap.tileHeight, TileMap.tileWidth, TileMap.tileHeight, 0, TileMap.originX + l * TileMap.tileWidth, TileMap.originY + k * TileMap.tileHeight, 0);
                    }
                }
            }
            // the area around the map is filled with tile 3
            for (int row = 0; row < marginRows; ++row) {
                // Each row pass paints one strip above and one below the map, widened by
                // marginColumns on each side so the corners are covered; anything outside the
                // buffer is clipped.
                for (int column = -marginColumns; column < TileMap.mapWidth + marginColumns; ++column) {
                    TileMap.mapGraphics.drawRegion(TileMap.tilesetImage, 3 % TileMap.tilesPerRow * TileMap.tileWidth, 3 / TileMap.tilesPerRow * TileMap.tileHeight, TileMap.tileWidth, TileMap.tileHeight, 0, TileMap.originX + column * TileMap.tileWidth, TileMap.originY - (row + 1) * TileMap.tileHeight, 0);
                    TileMap.mapGraphics.drawRegion(TileMap.tilesetImage, 3 % TileMap.tilesPerRow * TileMap.tileWidth, 3 / TileMap.tilesPerRow * TileMap.tileHeight, TileMap.tileWidth, TileMap.tileHeight, 0, TileMap.originX + column * TileMap.tileWidth, TileMap.bottomY + row * TileMap.tileHeight, 0);
                }
            }
            // Left and right strips, extended by marginRows above and below.
            for (int column = 0; column < marginColumns; ++column) {
                for (int row = -marginRows; row < TileMap.mapHeight + marginRows; ++row) {
                    TileMap.mapGraphics.drawRegion(TileMap.tilesetImage, 3 % TileMap.tilesPerRow * TileMap.tileWidth, 3 / TileMap.tilesPerRow * TileMap.tileHeight, TileMap.tileWidth, TileMap.tileHeight, 0, TileMap.originX - (column + 1) * TileMap.tileWidth, TileMap.originY + row * TileMap.tileHeight, 0);
                    TileMap.mapGraphics.drawRegion(TileMap.tilesetImage, 3 % TileMap.tilesPerRow * TileMap.tileWidth, 3 / TileMap.tilesPerRow * TileMap.tileHeight, TileMap.tileWidth, TileMap.tileHeight, 0, TileMap.rightX + column * TileMap.tileWidth, TileMap.originY + row * TileMap.tileHeight, 0);
                }
            }
            // The tileset is only needed for baking, so its reference is dropped here.
            TileMap.tilesetImage = null;
            final int layerCount = dataInputStream.readInt();
            TileMap.layerKeys.clear();
            TileMap.layerMap.clear();
            // Each layer holds a name, an entry count, then four ints per entry: frame, x, y and a
            // fourth value.
            for (int layer = 0; layer < layerCount; ++layer) {
                String layerName;
                // Only the player and enemy layer names are accepted; any other non-null name
                // aborts the load. A repeated name appends to the existing entry list and
                // recreates that layer's sprite.
                if ((layerName = ResourceCache.readString(dataInputStream)) != null) {
                    if (layerName.equals(TileMap.playerLayerName)) {
                        TileMap.playerEntity = new Sprite(Game.catalog.exitData, Game.catalog.exitImage);
                    }
                    else {
                        if (!layerName.equals(TileMap.enemyLayerName)) {
                            throw new RuntimeException("WTF???!!!!72934KSDFfdeewersfdg1or90328spritushkane1ta0jkhjk9320403943240-342-04assnewDon'taa=aefrjkepixelwhruieriuqoiwe32432jwpcivkgfa'[");
                        }
                        TileMap.enemyEntity = new Sprite(Game.catalog.decorData, Game.catalog.decorImage);
                    }
                    TileMap.layerKeys.add(layerName);
                }
                ObjectList entries;
                if (TileMap.layerMap.containsKey(layerName)) {
                    entries = (ObjectList) TileMap.layerMap.get(layerName);
                }
                else {
                    entries = new ObjectList((byte) 3, (byte) 5, 10);
                    TileMap.layerMap.put(layerName, entries);
                }
                final int entryCount = dataInputStream.readInt();
                // The player layer must hold exactly one entry; its position gives Level.exitPoint
                // in cells and Level.lastCameraOffset in screen pixels.
                if (layerName.equals(TileMap.playerLayerName)) {
                    if (entryCount != 1) {
                        throw new RuntimeException("frethhhXSvf!72934KSDFfdeewersfdg1or90328spritushkane1ta0jkhjk9320403943240ahjjneaefrjkepixelwhruieriuqoiwe32432jwpKubkecivkgfa'[dva|nol");
                    }
                    final int[] array = new int[4];
                    array[0] = dataInputStream.readInt();
                    if (TileMap.isOldFormat) {
                        // Multiplying before dividing keeps precision: x 104 with 40-pixel tiles
                        // becomes 104 * 40 / 52 = 80.
                        array[1] = dataInputStream.readInt() * TileMap.tileWidth / 52;
                        array[2] = dataInputStream.readInt() * TileMap.tileHeight / 52;
                    }
                    else {
                        array[1] = dataInputStream.readInt();
                        array[2] = dataInputStream.readInt();
                    }
                    array[3] = dataInputStream.readInt();
                    entries.add(array);
                    // x 80 with 40-pixel tiles is column 2; the point must land inside the grid.
                    Level.exitPoint.x = array[1] / TileMap.tileWidth;
                    Level.exitPoint.y = array[2] / TileMap.tileHeight;
                    if (Level.exitPoint.x > TileMap.mapWidth - 1 || Level.exitPoint.y > TileMap.mapHeight - 1 || Level.exitPoint.x < 0 || Level.exitPoint.y < 0) {
                        throw new RuntimeException("wrong LevelManager.endPoint");
                    }
                    Level.lastCameraOffset.x = TileMap.originX + array[1];
                    Level.lastCameraOffset.y = TileMap.originY + array[2];
                }
                else {
                    for (int entry = 0; entry < entryCount; ++entry) {
                        final int[] array;
                        (array = new int[4])[0] = dataInputStream.readInt();
                        if (TileMap.isOldFormat) {
                            array[1] = dataInputStream.readInt() * TileMap.tileWidth / 52;
                            array[2] = dataInputStream.readInt() * TileMap.tileHeight / 52;
                        }
                        else {
                            array[1] = dataInputStream.readInt();
                            array[2] = dataInputStream.readInt();
                        }
                        array[3] = dataInputStream.readInt();
                        entries.add(array);
                    }
                }
            }
        }
        catch (Throwable thrown) {
            // sneakyThrow is declared to return so this line can be written as a throw; it never
            // returns.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Follows the same cache, search and trace steps as findPath, with its own cellDiagonalPathId
     * cache. Its search may cross a single wall cell: from a reached cell next to a wall, the
     * unreached passable neighbours of that wall are marked one step further while the wall itself
     * stays -1. The route returned then contains the crossed wall cell between its two neighbours.
     */
    public final boolean findPathDiagonal(final int fromX, final int fromY, final int toX, final int toY, final ObjectList path) {
        if (!Game.tileMap.isPassable(fromX, fromY) && path == null) {
            throw new RuntimeException("Path.find(...), point inaccessible: " + fromX + ", " + fromY);
        }
        if (!Game.tileMap.isPassable(toX, toY)) {
            throw new RuntimeException("Path.find(...), point inaccessible: " + toX + ", " + toY);
        }
        if (TileMap.cellDiagonalPathId[fromX + fromY * mapWidth] != -1) {
            if (path != null) {
                TileMap.copyPath(fromX, fromY, path, TileMap.cellDiagonalPathId[fromX + fromY * mapWidth]);
            }
            return true;
        }
        if (this.distanceMap == null) {
            this.distanceMap = new TileMap();
            this.distanceMap.clearTiles();
        }
        for (int i = 0; i < mapWidth; ++i) {
            for (int j = 0; j < mapHeight; ++j) {
                this.distanceMap.tiles[i + j * mapWidth] = -1;
            }
        }
        this.distanceMap.tiles[fromX + fromY * mapWidth] = 0;
        int distance = 0;
        boolean expanded;
        do {
            expanded = false;
            for (int i = 0; i < mapWidth; ++i) {
                for (int j = 0; j < mapHeight; ++j) {
                    if (this.distanceMap.tiles[i + j * mapWidth] == distance) {
                        // Expand through each adjacent wall, then normally from the cell itself;
                        // both give distance + 1.
                        if (i > 0 && this.isWall(i - 1, j) && this.expandFrontier(i - 1, j, distance)) {
                            expanded = true;
                        }
                        if (i < mapWidth - 1 && this.isWall(i + 1, j) && this.expandFrontier(i + 1, j, distance)) {
                            expanded = true;
                        }
                        if (j > 0 && this.isWall(i, j - 1) && this.expandFrontier(i, j - 1, distance)) {
                            expanded = true;
                        }
                        if (j < mapHeight - 1 && this.isWall(i, j + 1) && this.expandFrontier(i, j + 1, distance)) {
                            expanded = true;
                        }
                        if (this.expandFrontier(i, j, distance)) {
                            expanded = true;
                        }
                    }
                }
            }
            ++distance;
        } while (expanded && this.distanceMap.tiles[toX + toY * mapWidth] < 0);
        if (this.distanceMap.tiles[toX + toY * mapWidth] < 0) {
            return false;
        }
        ObjectList result;
        if ((result = path) == null) {
            result = new ObjectList((byte) 3, (byte) 5, 10);
        }
        result.clear();
        this.tracePoint.x = toX;
        this.tracePoint.y = toY;
        while (true) {
            final Vector2 point;
            if (result.capacity > result.size) {
                if (result.values()[result.size] == null) {
                    result.add(point = new Vector2());
                }
                else {
                    point = (Vector2) result.values()[result.size];
                    result.add(point);
                }
            }
            else {
                result.add(point = new Vector2());
            }
            point.x = this.tracePoint.x;
            point.y = this.tracePoint.y;
            if (this.distanceMap.tiles[this.tracePoint.x + this.tracePoint.y * mapWidth] == 0) {
                break;
            }
            // try stepping through an unreached neighbour first; undo the step if no way back is found from there
            if (this.tracePoint.x > 0 && this.distanceMap.tiles[this.tracePoint.x - 1 + this.tracePoint.y * mapWidth] == -1) {
                --this.tracePoint.x;
                final int x = this.tracePoint.x;
                final int y = this.tracePoint.y;
                if (this.stepBack(distance)) {
                    // On success the cursor has moved past the -1 cell. That cell is added here
                    // and the loop adds the cursor's new cell next, so one decrement of distance
                    // covers two list entries.
                    result.add(new Vector2(x, y));
                    --distance;
                    continue;
                }
                // No way back from there: undo the move and try the next direction.
                ++this.tracePoint.x;
            }
            if (this.tracePoint.x < mapWidth - 1 && this.distanceMap.tiles[this.tracePoint.x + 1 + this.tracePoint.y * mapWidth] == -1) {
                ++this.tracePoint.x;
                final int x = this.tracePoint.x;
                final int y = this.tracePoint.y;
                if (this.stepBack(distance)) {
                    result.add(new Vector2(x, y));
                    --distance;
                    continue;
                }
                --this.tracePoint.x;
            }
            if (this.tracePoint.y > 0 && this.distanceMap.tiles[this.tracePoint.x + (this.tracePoint.y - 1) * mapWidth] == -1) {
                --this.tracePoint.y;
                final int x = this.tracePoint.x;
                final int y = this.tracePoint.y;
                if (this.stepBack(distance)) {
                    result.add(new Vector2(x, y));
                    --distance;
                    continue;
                }
                ++this.tracePoint.y;
            }
            if (this.tracePoint.y < mapHeight - 1 && this.distanceMap.tiles[this.tracePoint.x + (this.tracePoint.y + 1) * mapWidth] == -1) {
                ++this.tracePoint.y;
                final int x = this.tracePoint.x;
                final int y = this.tracePoint.y;
                if (this.stepBack(distance)) {
                    result.add(new Vector2(x, y));
                    --distance;
                    continue;
                }
                --this.tracePoint.y;
            }
            // Plain step to a neighbour one lower, as in findPath.
            if (this.stepBack(distance)) {
                --distance;
            }
        }
        final int half = result.size >> 1;
        for (int i = 0; i < half; ++i) {
            final int swapKey = result.intKeys()[i];
            result.intKeys()[i] = result.intKeys()[result.size - 1 - i];
            result.intKeys()[result.size - 1 - i] = swapKey;
            final Object swapValue = result.values()[i];
            result.values()[i] = result.values()[result.size - 1 - i];
            result.values()[result.size - 1 - i] = swapValue;
        }
        final ObjectList cached = new ObjectList((byte) 3, (byte) 5, 10);
        TileMap.pathsById.put(TileMap.nextPathId, cached);
        for (int j = 0; j < result.size; ++j) {
            final Vector2 step;
            cached.add((step = new Vector2((Vector2) result.values()[j])));
            TileMap.cellDiagonalPathId[step.x + step.y * mapWidth] = TileMap.nextPathId;
        }
        ++TileMap.nextPathId;
        return true;
    }

    // Cached paths are marked per cell as bit flags; a bit shared by start and end selects a cached path.
    public final boolean findPathWeighted(final int fromX, final int fromY, final int toX, final int toY, final ObjectList path) {
        final int sharedBits;
        // sharedBits & -sharedBits isolates the lowest set bit, the oldest shared route: 6 (binary
        // 110) gives 2. A mask with the sign bit set is not greater than zero and counts as a
        // miss.
        if ((sharedBits = (TileMap.cellPathBits[fromX + fromY * mapWidth] & TileMap.cellPathBits[toX + toY * mapWidth])) > 0) {
            if (path != null) {
                final ObjectList cached = (ObjectList) TileMap.pathsByBit.get(sharedBits & -sharedBits);
                boolean found = false;
                path.clear();
                for (int i = 0; i < cached.size; ++i) {
                    final Vector2 point;
                    if ((point = new Vector2((Vector2) cached.values()[i])).x == fromX && point.y == fromY) {
                        found = true;
                    }
                    if (found) {
                        path.add(point);
                    }
                }
            }
            return true;
        }
        if (this.distanceMap == null) {
            this.distanceMap = new TileMap();
            this.distanceMap.clearTiles();
        }
        for (int i = 0; i < mapWidth; ++i) {
            for (int j = 0; j < mapHeight; ++j) {
                this.distanceMap.tiles[i + j * mapWidth] = -1;
            }
        }
        this.distanceMap.tiles[fromX + fromY * mapWidth] = 0;
        int distance = 0;
        while (true) {
            boolean expanded = false;
            for (int i = 0; i < mapWidth; ++i) {
                for (int j = 0; j < mapHeight; ++j) {
                    if (this.distanceMap.tiles[i + j * mapWidth] == distance && this.expandFrontier(i, j, distance)) {
                        expanded = true;
                    }
                }
            }
            ++distance;
            // A pass that adds nothing ends the search; the target then stays -1 and false is
            // returned.
            if (!expanded) {
                break;
            }
            // keep going until a neighbour of the target has been reached
            if ((toX <= 0 || this.distanceMap.tiles[toX - 1 + toY * mapWidth] < 0) && (toX >= mapWidth - 1 || this.distanceMap.tiles[toX + 1 + toY * mapWidth] < 0) && (toY <= 0 || this.distanceMap.tiles[toX + (toY - 1) * mapWidth] < 0) && (toY >= mapHeight - 1 || this.distanceMap.tiles[toX + (toY + 1) * mapWidth] < 0)) {
                continue;
            }
            // The target lies one past the neighbour just reached. If the start itself is
            // adjacent, that neighbour is the start at 0 and distance is already 1, so nothing is
            // added. Example: start (0,0), target (3,0) on an open row; passes mark (1,0)=1 and
            // (2,0)=2, distance becomes 2, then 3 for the target, and the trace runs 3, 2, 1, 0.
            if ((fromX != toX + 1 || fromY != toY) && (fromX != toX - 1 || fromY != toY) && (fromX != toX || fromY != toY + 1) && (fromX != toX || fromY != toY - 1)) {
                ++distance;
            }
            this.distanceMap.tiles[toX + toY * mapWidth] = distance;
            break;
        }
        if (this.distanceMap.tiles[toX + toY * mapWidth] < 0) {
            return false;
        }
        ObjectList result;
        if ((result = path) == null) {
            result = new ObjectList((byte) 3, (byte) 5, 10);
        }
        result.clear();
        this.tracePoint.x = toX;
        this.tracePoint.y = toY;
        while (true) {
            final Vector2 point;
            if (result.capacity > result.size) {
                if (result.values()[result.size] == null) {
                    result.add(point = new Vector2());
                }
                else {
                    point = (Vector2) result.values()[result.size];
                    result.add(point);
                }
            }
            else {
                result.add(point = new Vector2());
            }
            point.x = this.tracePoint.x;
            point.y = this.tracePoint.y;
            if (this.distanceMap.tiles[this.tracePoint.x + this.tracePoint.y * mapWidth] == 0) {
                break;
            }
            if (!this.stepBack(distance)) {
                continue;
            }
            --distance;
        }
        final int half = result.size >> 1;
        for (int i = 0; i < half; ++i) {
            final int swapKey = result.intKeys()[i];
            result.intKeys()[i] = result.intKeys()[result.size - 1 - i];
            result.intKeys()[result.size - 1 - i] = swapKey;
            final Object swapValue = result.values()[i];
            result.values()[i] = result.values()[result.size - 1 - i];
            result.values()[result.size - 1 - i] = swapValue;
        }
        final ObjectList cached = new ObjectList((byte) 3, (byte) 5, 10);
        TileMap.pathsByBit.put(TileMap.nextPathBit, cached);
        for (int j = 0; j < result.size; ++j) {
            final Vector2 step;
            cached.add((step = new Vector2((Vector2) result.values()[j])));
            final int cell;
            // Adding the bit equals setting it, because the trace lowers distance at each step and
            // so never visits a cell twice.
            TileMap.cellPathBits[cell = step.x + step.y * mapWidth] += TileMap.nextPathBit;
        }
        // Routes use bits 1, 2, 4 and so on. The 32nd stored route gets the sign bit; one more
        // shift makes the bit 0, which then marks no cells.
        TileMap.nextPathBit <<= 1;
        return true;
    }

    /**
     * Marks each passable, unreached four-neighbour of (x, y) with distance + 1 and reports
     * whether any was marked. Bounds are checked here, so callers may pass edge cells. The cell
     * (x, y) itself need not be passable, which findPathDiagonal uses to expand from wall cells.
     */
    private boolean expandFrontier(final int x, final int y, final int distance) {
        boolean expanded = false;
        if (x > 0 && this.isPassable(x - 1, y) && this.distanceMap.tiles[x - 1 + y * mapWidth] == -1) {
            this.distanceMap.tiles[x - 1 + y * mapWidth] = distance + 1;
            expanded = true;
        }
        if (x < mapWidth - 1 && this.isPassable(x + 1, y) && this.distanceMap.tiles[x + 1 + y * mapWidth] == -1) {
            this.distanceMap.tiles[x + 1 + y * mapWidth] = distance + 1;
            expanded = true;
        }
        if (y > 0 && this.isPassable(x, y - 1) && this.distanceMap.tiles[x + (y - 1) * mapWidth] == -1) {
            this.distanceMap.tiles[x + (y - 1) * mapWidth] = distance + 1;
            expanded = true;
        }
        if (y < mapHeight - 1 && this.isPassable(x, y + 1) && this.distanceMap.tiles[x + (y + 1) * mapWidth] == -1) {
            this.distanceMap.tiles[x + (y + 1) * mapWidth] = distance + 1;
            expanded = true;
        }
        return expanded;
    }

    /**
     * Moves tracePoint to the first neighbour, tried left, right, up, down, whose value is
     * distance - 1, and returns false without moving if none exists. This fixed order decides
     * which of several equally short routes is traced.
     */
    private boolean stepBack(final int distance) {
        if (this.tracePoint.x > 0 && this.distanceMap.tiles[this.tracePoint.x - 1 + this.tracePoint.y * mapWidth] == distance - 1) {
            --this.tracePoint.x;
            return true;
        }
        if (this.tracePoint.x < mapWidth - 1 && this.distanceMap.tiles[this.tracePoint.x + 1 + this.tracePoint.y * mapWidth] == distance - 1) {
            ++this.tracePoint.x;
            return true;
        }
        if (this.tracePoint.y > 0 && this.distanceMap.tiles[this.tracePoint.x + (this.tracePoint.y - 1) * mapWidth] == distance - 1) {
            --this.tracePoint.y;
            return true;
        }
        if (this.tracePoint.y < mapHeight - 1 && this.distanceMap.tiles[this.tracePoint.x + (this.tracePoint.y + 1) * mapWidth] == distance - 1) {
            ++this.tracePoint.y;
            return true;
        }
        return false;
    }

    static {
        // Type code 3 gives int keys or values and 5 object ones, so placedObjects (5, 3) maps
        // objects to int priorities as getSortedObjects requires, and layerMap (5, 5) maps names
        // to lists. The two layer names are the only ones load accepts.
        TileMap.placedObjects = new ObjectList((byte) 5, (byte) 3, 10);
        TileMap.newObjects = new ObjectList((byte) 3, (byte) 5, 5);
        TileMap.sortTimer = 0L;
        TileMap.slotPool = new ObjectList((byte) 3, (byte) 5, 50);
        TileMap.slotsUsed = 0;
        TileMap.poolSize = 50;
        TileMap.pathsById = new ObjectList((byte) 3, (byte) 5, 5);
        TileMap.pathsByBit = new ObjectList((byte) 3, (byte) 5, 5);
        TileMap.targetActive = false;
        TileMap.targetDuration = 0;
        TileMap.targetPoint = new Vector2();
        TileMap.targetElapsed = 0L;
        TileMap.targetAnimFrame = 0;
        TileMap.layerKeys = new ObjectList((byte) 3, (byte) 5, 10);
        TileMap.layerMap = new ObjectList((byte) 5, (byte) 5, 10);
        TileMap.mapBuffer = null;
        TileMap.mapGraphics = null;
        TileMap.tilesetImage = null;
        TileMap.tilesPerRow = 0;
        TileMap.tilesetName = null;
        TileMap.isOldFormat = false;
        TileMap.playerLayerName = "player";
        TileMap.enemyLayerName = "enemy";
    }

    public TileMap() {
        // Only the trace cursor is set; tiles stays null until init or clearTiles.
        this.tracePoint = new Vector2();
    }

    /**
     * Copies the baked ground to the screen at the top-left. With Config.softRotate90 the buffer
     * is drawn with transform 5, the MIDP 90-degree rotation, at x drawY, leaving a strip that
     * wide on the left.
     */
    public static void draw(final ClipGraphics clipGraphics) {
        if (Config.softRotate90) {
            clipGraphics.graphics.drawRegion(TileMap.mapBuffer, 0, 0, TileMap.viewWidth, TileMap.viewHeight, 5, TileMap.drawY, 0, 0);
            return;
        }
        clipGraphics.graphics.drawRegion(TileMap.mapBuffer, 0, 0, TileMap.viewWidth, TileMap.viewHeight, 0, 0, 0, 0);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is rethrown unchanged
        // while the compiler sees no checked exception.
        throw (T) thrown;
    }
}
