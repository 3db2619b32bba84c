package unnamed;

import com.peldetra.Application;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    public static int mapWidth;
    public static int mapHeight;
    public int[] tiles;
    private int[] tileFlags;
    private static int[] pathStepIndex;
    private static int[] pathStepSource;
    private static int[] pathCost;
    private static int pathId;
    private static int costId;
    private TileMap scratchMap;
    private final Vector2 scratchPoint;
    public static int tileWidth;
    public static int tileHeight;
    public static int tileScale;
    public static int originX;
    public static int originY;
    public static int rightX;
    public static int bottomY;
    private static ObjectList[] pathLists;
    private static ObjectList timedObjects;
    private static ObjectList removedObjects;
    private static Enemy2[] sortedObjects;
    private static long timer;
    private static ObjectList entryPool;
    private static int pendingCount;
    private static int poolSize;
    private static ObjectList pathsByPathId;
    private static ObjectList pathsByCost;
    public static String playerLayerName;
    public static String enemyLayerName;
    private static boolean targetActive;
    private static int targetDuration;
    private static Vector2 targetPoint;
    private static long targetElapsed;
    private static int targetAnimFrame;
    private static ObjectList layerKeys;
    private static ObjectList layerMap;
    private static Sprite playerEntity;
    private static Sprite enemyEntity;
    private static Image mapBuffer;
    private static Graphics mapGraphics;
    private static Image tilesetImage;
    private static int tilesPerRow;
    private static String tilesetName;
    private static int viewWidth;
    private static int viewHeight;
    private static boolean isOldFormat;
    private static int drawY;

    private void init(int width, int height) {
        mapWidth = width;
        mapHeight = height;

        pathLists = new ObjectList[mapHeight + 1];
        for (int i = 0; i < mapHeight + 1; ++i) {
            pathLists[i] = new ObjectList((byte) 3, (byte) 5, 10);
        }

        tiles = new int[mapWidth * mapHeight];
        tileFlags = new int[mapWidth * mapHeight];

        int i = 0;
        for (i = 0; i < tiles.length; ++i) {
            tiles[i] = 0;
            tileFlags[i] = 0;
        }
        TileMap.reset();
        pathStepIndex = new int[mapWidth * mapHeight];
        pathStepSource = new int[mapWidth * mapHeight];
        pathCost = new int[mapWidth * mapHeight];
        TileMap.clearPathCache();

        if (entryPool.values()[0] == null) {
            for (i = 0; i < poolSize; ++i) {
                entryPool.add(new SpriteSlot(this, 0, 0, null, -1, false));
            }
            pendingCount = 0;
        }
    }

    private void clearTiles() {
        this.tiles = new int[mapWidth * mapHeight];
        for (int i = 0; i < this.tiles.length; ++i) {
            this.tiles[i] = 0;
        }
    }

    public static void reset() {
        timedObjects.clear();
        timer = 0L;
        sortedObjects = null;
        removedObjects.clear();
    }

    public final boolean isPassable(final int x, final int y) {
        final int n;
        if ((n = this.tiles[x + y * mapWidth]) != 0 && n != 1) {
            return false;
        }
        return true;
    }

    public final boolean isWall(final int n, final int n2) {
        if (this.tiles[n + n2 * mapWidth] == 2) {
            return true;
        }
        return false;
    }

    public final boolean findPath(final int n, final int n2, final int n3, final int n4, final ObjectList list) {
        if (!Game.monsters.isPassable(n, n2) && list == null) {
            throw new RuntimeException("Path.find(...), point inaccessible: " + n + ", " + n2);
        }
        if (!Game.monsters.isPassable(n3, n4)) {
            throw new RuntimeException("Path.find(...), point inaccessible: " + n3 + ", " + n4);
        }
        if (TileMap.pathStepIndex[n + n2 * mapWidth] != -1) {
            if (list != null) {
                TileMap.copyPath(n, n2, list, TileMap.pathStepIndex[n + n2 * mapWidth]);
            }
            return true;
        }
        if (this.scratchMap == null) {
            this.scratchMap = new TileMap();
            this.scratchMap.clearTiles();
        }
        for (int i = 0; i < mapWidth; ++i) {
            for (int j = 0; j < mapHeight; ++j) {
                this.scratchMap.tiles[i + j * mapWidth] = -1;
            }
        }
        this.scratchMap.tiles[n + n2 * mapWidth] = 0;
        int n5 = 0;
        boolean b;
        do {
            b = false;
            for (int i = 0; i < mapWidth; ++i) {
                for (int n6 = 0; n6 < mapHeight; ++n6) {
                    if (this.scratchMap.tiles[i + n6 * mapWidth] == n5 && this.expandFrontier(i, n6, n5)) {
                        b = true;
                    }
                }
            }
            ++n5;
        } while (b && this.scratchMap.tiles[n3 + n4 * mapWidth] < 0);
        if (this.scratchMap.tiles[n3 + n4 * mapWidth] < 0) {
            return false;
        }
        ObjectList list2;
        if ((list2 = list) == null) {
            list2 = new ObjectList((byte) 3, (byte) 5, 10);
        }
        final ObjectList list3 = list2;
        list3.clear();
        this.scratchPoint.x = n3;
        this.scratchPoint.y = n4;
        while (true) {
            final Vector2 vector2;
            if (list3.capacity > list3.size) {
                if (list3.values()[list3.size] == null) {
                    final Vector2 vector;
                    list3.add((Object) (vector = new Vector2()));
                    vector2 = vector;
                }
                else {
                    final Vector2 vector3;
                    vector2 = (vector3 = (Vector2) list3.values()[list3.size]);
                    list3.add((Object) vector3);
                }
            }
            else {
                final Vector2 vector5;
                list3.add((Object) (vector5 = new Vector2()));
                vector2 = vector5;
            }
            vector2.x = this.scratchPoint.x;
            vector2.y = this.scratchPoint.y;
            if (this.scratchMap.tiles[this.scratchPoint.x + this.scratchPoint.y * mapWidth] == 0) {
                break;
            }
            if (!this.stepBack(n5)) {
                continue;
            }
            --n5;
        }
        final int b2 = list3.size >> 1;
        for (int i = 0; i < b2; ++i) {
            final int n7 = list3.intKeys()[i];
            list3.intKeys()[i] = list3.intKeys()[list3.size - 1 - i];
            list3.intKeys()[list3.size - 1 - i] = n7;
            final Object o = list3.values()[i];
            list3.values()[i] = list3.values()[list3.size - 1 - i];
            list3.values()[list3.size - 1 - i] = o;
        }
        final ObjectList list4 = new ObjectList((byte) 3, (byte) 5, 10);
        TileMap.pathsByPathId.put(TileMap.pathId, (Object) list4);
        for (int j = 0; j < list3.size; ++j) {
            final Vector2 vector6;
            list4.add((Object) (vector6 = new Vector2((Vector2) list3.values()[j])));
            TileMap.pathStepIndex[vector6.x + vector6.y * mapWidth] = TileMap.pathId;
        }
        ++TileMap.pathId;
        return true;
    }

    public final void queueEntry(final int n, final int n2, final int n3, final Sprite sprite, final int depth) {
        final SpriteSlot spriteSlot;
        (spriteSlot = (SpriteSlot) TileMap.entryPool.values()[TileMap.pendingCount]).originX = n2;
        spriteSlot.originY = n3;
        spriteSlot.sprite = sprite;
        spriteSlot.depth = depth;
        TileMap.pathLists[n].add((Object) spriteSlot);
        if (++TileMap.pendingCount >= TileMap.poolSize) {
            for (int i = 0; i < 10; ++i) {
                TileMap.entryPool.add((Object) new SpriteSlot(this, 0, 0, null, -1, false));
                ++TileMap.poolSize;
            }
        }
    }

    public final void render(final ClipGraphics clipGraphics) {
        Level.renderCreepHealth(clipGraphics);
        Sprite playerEntity = null;
        for (int i = 0; i < TileMap.layerMap.size; ++i) {
            final String s = (String) TileMap.layerMap.keys()[i];
            final ObjectList list = (ObjectList) TileMap.layerMap.values()[i];
            if (s.equals(TileMap.playerLayerName)) {
                (playerEntity = TileMap.playerEntity).frame = 0;
            }
            else if (s.equals(TileMap.enemyLayerName)) {
                playerEntity = TileMap.enemyEntity;
            }
            for (int j = 0; j < list.size; ++j) {
                final int[] array = (int[]) list.values()[j];
                this.queueEntry(array[2] / TileMap.tileHeight, TileMap.originX + array[1], TileMap.originY + array[2], playerEntity, array[0]);
            }
        }
        if (TileMap.targetActive) {
            Game.menuImages.frame = TileMap.targetAnimFrame;
            Game.menuImages.position.x = TileMap.targetPoint.x;
            Game.menuImages.position.y = TileMap.targetPoint.y;
            Game.menuImages.draw(clipGraphics);
        }
        for (int k = 0; k < mapHeight + 1; ++k) {
            final ObjectList list2;
            // rows with several entries are sorted by their y position before drawing
            if ((list2 = TileMap.pathLists[k]).size > 1) {
                for (int l = 0; l < list2.size - 1; ++l) {
                    SpriteSlot spriteSlot = (SpriteSlot) list2.values()[l];
                    int originY = spriteSlot.originY;
                    int n = l;
                    for (int n2 = l + 1; n2 < list2.size; ++n2) {
                        final SpriteSlot spriteSlot2;
                        final int originY2;
                        if (originY > (originY2 = (spriteSlot2 = (SpriteSlot) list2.values()[n2]).originY)) {
                            spriteSlot = spriteSlot2;
                            originY = originY2;
                            n = n2;
                        }
                    }
                    final SpriteSlot spriteSlot3 = (SpriteSlot) list2.values()[l];
                    list2.values()[l] = spriteSlot;
                    list2.values()[n] = spriteSlot3;
                }
            }
            for (int n3 = 0; n3 < list2.size; ++n3) {
                final SpriteSlot spriteSlot4 = (SpriteSlot) list2.values()[n3];
                final ClipGraphics clipGraphics2 = clipGraphics;
                final SpriteSlot spriteSlot5 = spriteSlot4;
                final ClipGraphics clipGraphics3 = clipGraphics2;
                final SpriteSlot spriteSlot6 = spriteSlot5;
                spriteSlot6.sprite.position.x = spriteSlot6.originX;
                spriteSlot6.sprite.position.y = spriteSlot6.originY;
                if (spriteSlot6.depth != -1) {
                    spriteSlot6.sprite.frame = spriteSlot6.depth;
                }
                spriteSlot6.sprite.draw(clipGraphics3);
            }
            list2.clear();
        }
        TileMap.pendingCount = 0;
        Level.renderCreeps(clipGraphics);
        Level.renderMarkers(clipGraphics);
        Level.renderWavePanel(clipGraphics);
    }

    public static void addObject(final Enemy2 obj) {
        TileMap.removedObjects.add((Object) obj);
    }

    public static void resetTimer() {
        TileMap.timer = 0L;
    }

    public final Enemy2[] getSortedObjects() {
        if (TileMap.timer <= 0L) {
            TileMap.timer = 500L;
            if (TileMap.removedObjects.size > 0) {
                final Object[] pending = TileMap.removedObjects.values();
                for (int i = 0; i < TileMap.removedObjects.size; ++i) {
                    TileMap.timedObjects.put((Enemy2) pending[i], -1);
                }
                TileMap.removedObjects.clear();
            }
            final Object[] keys = TileMap.timedObjects.keys();
            for (int j = 0; j < TileMap.timedObjects.size; ++j) {
                final Enemy2 enemy2;
                if (!(enemy2 = (Enemy2) keys[j]).isDone()) {
                    TileMap.timedObjects.put(enemy2, enemy2.getPriority());
                }
                else {
                    TileMap.timedObjects.removeAt(j);
                    --j;
                }
            }
            final int count;
            if ((count = TileMap.timedObjects.size) > 0) {
                final ObjectList objectList;
                final ObjectList list;
                if ((list = (objectList = TileMap.timedObjects)).valueType != 3) {
                    throw new RuntimeException("getSortedValuesInt: value type error.");
                }
                final int[] array = new int[list.size];
                final int[] array2 = (int[]) list.valueStore;
                for (int k = 0; k < list.size; ++k) {
                    array[k] = array2[k];
                }
                ObjectList.sort(array, 0, array.length - 1);
                final int[] array3 = array;
                final Object[] sortedKeys = objectList.keys();
                final int[] values = objectList.intValues();
                TileMap.sortedObjects = new Enemy2[array3.length];
                for (int l = 0; l < array3.length; ++l) {
                    for (int n2 = 0; n2 < count; ++n2) {
                        if (array3[l] == values[n2]) {
                            values[n2] = -1;
                            TileMap.sortedObjects[l] = (Enemy2) sortedKeys[n2];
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

    private static void clearPathCache() {
        TileMap.pathsByPathId.clear();
        TileMap.pathId = 1;
        TileMap.costId = 1;
        for (int i = 0; i < TileMap.pathStepIndex.length; ++i) {
            TileMap.pathStepIndex[i] = -1;
            TileMap.pathStepSource[i] = -1;
            TileMap.pathCost[i] = 0;
        }
        TileMap.timer = -1L;
    }

    private static void copyPath(final int n, final int n2, final ObjectList list, final int n3) {
        final ObjectList list2 = (ObjectList) TileMap.pathsByPathId.get(n3);
        boolean b = false;
        list.clear();
        for (int i = 0; i < list2.size; ++i) {
            final Vector2 vector2;
            if ((vector2 = new Vector2((Vector2) list2.values()[i])).x == n && vector2.y == n2) {
                b = true;
            }
            if (b) {
                list.add((Object) vector2);
            }
        }
    }

    public static void tick(final long n) {
        TileMap.timer -= n;
        if (!TileMap.targetActive) {
            return;
        }
        if ((TileMap.targetElapsed += n) >= TileMap.targetDuration) {
            TileMap.targetActive = false;
        }
    }

    public final boolean placeTile(final int n, int n2) {
        final int n3 = Game.monsters.tiles[n];
        Game.monsters.tiles[n] = n2;
        TileMap.clearPathCache();
        if (TowerManager.hasActiveLaunch) {
            final int[] array = new int[n2 = mapWidth * mapHeight];
            for (int i = 0; i < n2; ++i) {
                array[i] = Game.monsters.tiles[i];
            }
            for (int j = 0; j < TowerManager.towers.size; ++j) {
                final Tower4 tower4;
                if ((tower4 = (Tower4) TowerManager.towers.values()[j]).launched) {
                    Game.monsters.tiles[tower4.tileCell.x + tower4.tileCell.y * mapWidth] = 2;
                }
            }
            if (!Level.isStageComplete()) {
                for (int k = 0; k < n2; ++k) {
                    Game.monsters.tiles[k] = array[k];
                }
                Game.monsters.tiles[n] = n3;
                TileMap.clearPathCache();
                Level.isStageComplete();
                return false;
            }
            for (int l = 0; l < n2; ++l) {
                Game.monsters.tiles[l] = array[l];
            }
            TileMap.clearPathCache();
            if (!Level.isStageComplete()) {
                Game.monsters.tiles[n] = n3;
                TileMap.clearPathCache();
                Level.isStageComplete();
                return false;
            }
        }
        else if (!Level.isStageComplete()) {
            Game.monsters.tiles[n] = n3;
            TileMap.clearPathCache();
            Level.isStageComplete();
            return false;
        }
        return true;
    }

    public static void setTarget(final int n, final int n2, final int targetDuration, final boolean b) {
        TileMap.targetActive = true;
        TileMap.targetDuration = targetDuration;
        TileMap.targetPoint.x = TileMap.originX + n * TileMap.tileWidth;
        TileMap.targetPoint.y = TileMap.originY + n2 * TileMap.tileHeight;
        TileMap.targetElapsed = 0L;
        if (b) {
            TileMap.targetAnimFrame = 39;
        }
        else {
            TileMap.targetAnimFrame = 37;
        }
    }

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
            if (TileMap.tileWidth == 52) {
                TileMap.isOldFormat = false;
            }
            else {
                TileMap.isOldFormat = true;
            }
            TileMap.tilesetName = ResourceCache.readString(dataInputStream);
            Game.monsters.init(width, height);
            final byte b = Game.map.stripeHeight;
            TileMap.viewWidth = TileMap.mapWidth * TileMap.tileWidth;
            TileMap.viewHeight = TileMap.mapHeight * TileMap.tileHeight;
            TileMap.originX = Config.screenRect.width - TileMap.viewWidth >> 1;
            TileMap.originY = Config.screenRect.height - TileMap.viewHeight - b >> 1;
            TileMap.rightX = TileMap.originX + TileMap.viewWidth;
            TileMap.bottomY = TileMap.originY + TileMap.viewHeight;
            TileMap.viewWidth = Config.screenRect.width;
            TileMap.viewHeight = Config.screenRect.height - b;
            TileMap.drawY = Config.screenRect.height - TileMap.viewHeight;
            final int n = TileMap.originX / TileMap.tileWidth + 1;
            final int n2 = TileMap.originY / TileMap.tileHeight + 1;
            if (TileMap.mapBuffer == null) {
                ResourceCache.trackImage(TileMap.mapBuffer = Image.createImage(TileMap.viewWidth, TileMap.viewHeight));
            }
            TileMap.mapGraphics = TileMap.mapBuffer.getGraphics();
            TileMap.mapGraphics.setClip(0, 0, TileMap.viewWidth, TileMap.viewHeight);
            try {
                if (Config.useStreamToCreateImage) {
                    TileMap.tilesetImage = Image.createImage(Application.openDecodedResource(Game.world.resourcePath + TileMap.tilesetName));
                }
                else {
                    TileMap.tilesetImage = Image.createImage("/res/" + Game.world.resourcePath + TileMap.tilesetName);
                }
            }
            catch (Exception ex) {
                throw new RuntimeException("Map.loadFile fail " + Game.world.resourceName + TileMap.tilesetName + "\n" + ex);
            }
            TileMap.tilesPerRow = TileMap.tilesetImage.getWidth() / TileMap.tileWidth;
            for (int i = 0; i < TileMap.mapHeight; ++i) {
                for (int j = 0; j < TileMap.mapWidth; ++j) {
                    final byte byte1;
                    if ((byte1 = dataInputStream.readByte()) < 3 || byte1 > 6) {
                        throw new RuntimeException("-1E423545HFkfIEW;f938hjpm893rfefjqi1MAP1or90328093terra20403943240-342-04assnewD955hghrui7uqo34opwe=" + byte1);
                    }
                    this.tileFlags[j + i * TileMap.mapWidth] = byte1;
                    TileMap.mapGraphics.drawRegion(TileMap.tilesetImage, byte1 % TileMap.tilesPerRow * TileMap.tileWidth, byte1 / TileMap.tilesPerRow * TileMap.tileHeight, TileMap.tileWidth, TileMap.tileHeight, 0, TileMap.originX + j * TileMap.tileWidth, TileMap.originY + i * TileMap.tileHeight, 0);
                }
            }
            for (int k = 0; k < TileMap.mapHeight; ++k) {
                for (int l = 0; l < TileMap.mapWidth; ++l) {
                    final byte byte2 = dataInputStream.readByte();
                    this.tiles[l + k * TileMap.mapWidth] = byte2;
                    if (byte2 < 0 || byte2 > 2) {
                        throw new RuntimeException("MAP_pasab_new955hghrui7uqoiwe = " + byte2);
                    }
                    if (byte2 == 1) {
                        this.tileFlags[l + k * TileMap.mapWidth] = 6;
                        TileMap.mapGraphics.drawRegion(TileMap.tilesetImage, 6 % TileMap.tilesPerRow * TileMap.tileWidth, 6 / TileMap.tilesPerRow * TileMap.tileHeight, TileMap.tileWidth, TileMap.tileHeight, 0, TileMap.originX + l * TileMap.tileWidth, TileMap.originY + k * TileMap.tileHeight, 0);
                    }
                }
            }
            // the area around the map is filled with tile 3
            for (int n3 = 0; n3 < n2; ++n3) {
                for (int n4 = -n; n4 < TileMap.mapWidth + n; ++n4) {
                    TileMap.mapGraphics.drawRegion(TileMap.tilesetImage, 3 % TileMap.tilesPerRow * TileMap.tileWidth, 3 / TileMap.tilesPerRow * TileMap.tileHeight, TileMap.tileWidth, TileMap.tileHeight, 0, TileMap.originX + n4 * TileMap.tileWidth, TileMap.originY - (n3 + 1) * TileMap.tileHeight, 0);
                    TileMap.mapGraphics.drawRegion(TileMap.tilesetImage, 3 % TileMap.tilesPerRow * TileMap.tileWidth, 3 / TileMap.tilesPerRow * TileMap.tileHeight, TileMap.tileWidth, TileMap.tileHeight, 0, TileMap.originX + n4 * TileMap.tileWidth, TileMap.bottomY + n3 * TileMap.tileHeight, 0);
                }
            }
            for (int n5 = 0; n5 < n; ++n5) {
                for (int n6 = -n2; n6 < TileMap.mapHeight + n2; ++n6) {
                    TileMap.mapGraphics.drawRegion(TileMap.tilesetImage, 3 % TileMap.tilesPerRow * TileMap.tileWidth, 3 / TileMap.tilesPerRow * TileMap.tileHeight, TileMap.tileWidth, TileMap.tileHeight, 0, TileMap.originX - (n5 + 1) * TileMap.tileWidth, TileMap.originY + n6 * TileMap.tileHeight, 0);
                    TileMap.mapGraphics.drawRegion(TileMap.tilesetImage, 3 % TileMap.tilesPerRow * TileMap.tileWidth, 3 / TileMap.tilesPerRow * TileMap.tileHeight, TileMap.tileWidth, TileMap.tileHeight, 0, TileMap.rightX + n5 * TileMap.tileWidth, TileMap.originY + n6 * TileMap.tileHeight, 0);
                }
            }
            TileMap.tilesetImage = null;
            final int int1 = dataInputStream.readInt();
            TileMap.layerKeys.clear();
            TileMap.layerMap.clear();
            for (int n7 = 0; n7 < int1; ++n7) {
                String s;
                if ((s = ResourceCache.readString(dataInputStream)) != null) {
                    if (s.equals(TileMap.playerLayerName)) {
                        TileMap.playerEntity = new Sprite(Game.world.playerSpriteImage, Game.world.playerSpriteFrames);
                    }
                    else {
                        if (!s.equals(TileMap.enemyLayerName)) {
                            throw new RuntimeException("WTF???!!!!72934KSDFfdeewersfdg1or90328spritushkane1ta0jkhjk9320403943240-342-04assnewDon'taa=aefrjkepixelwhruieriuqoiwe32432jwpcivkgfa'[");
                        }
                        TileMap.enemyEntity = new Sprite(Game.world.enemySpriteImage, Game.world.enemySpriteFrames);
                    }
                    TileMap.layerKeys.add((Object) s);
                }
                final String s2 = s;
                ObjectList list;
                if (TileMap.layerMap.containsKey(s2)) {
                    list = (ObjectList) TileMap.layerMap.lookup(s2);
                }
                else {
                    list = new ObjectList((byte) 3, (byte) 5, 10);
                    TileMap.layerMap.put(s2, (Object) list);
                }
                final ObjectList list2 = list;
                final int int2 = dataInputStream.readInt();
                if (s.equals(TileMap.playerLayerName)) {
                    if (int2 != 1) {
                        throw new RuntimeException("frethhhXSvf!72934KSDFfdeewersfdg1or90328spritushkane1ta0jkhjk9320403943240ahjjneaefrjkepixelwhruieriuqoiwe32432jwpKubkecivkgfa'[dva|nol");
                    }
                    final int[] array = new int[4];
                    array[0] = dataInputStream.readInt();
                    if (TileMap.isOldFormat) {
                        array[1] = dataInputStream.readInt() * TileMap.tileWidth / 52;
                        array[2] = dataInputStream.readInt() * TileMap.tileHeight / 52;
                    }
                    else {
                        array[1] = dataInputStream.readInt();
                        array[2] = dataInputStream.readInt();
                    }
                    array[3] = dataInputStream.readInt();
                    list2.add((Object) array);
                    Level.exitPoint.x = array[1] / TileMap.tileWidth;
                    Level.exitPoint.y = array[2] / TileMap.tileHeight;
                    if (Level.exitPoint.x > TileMap.mapWidth - 1 || Level.exitPoint.y > TileMap.mapHeight - 1 || Level.exitPoint.x < 0 || Level.exitPoint.y < 0) {
                        throw new RuntimeException("wrong LevelManager.endPoint");
                    }
                    Level.lastCameraOffset.x = TileMap.originX + array[1];
                    Level.lastCameraOffset.y = TileMap.originY + array[2];
                }
                else {
                    for (int n8 = 0; n8 < int2; ++n8) {
                        final int[] array2;
                        (array2 = new int[4])[0] = dataInputStream.readInt();
                        if (TileMap.isOldFormat) {
                            array2[1] = dataInputStream.readInt() * TileMap.tileWidth / 52;
                            array2[2] = dataInputStream.readInt() * TileMap.tileHeight / 52;
                        }
                        else {
                            array2[1] = dataInputStream.readInt();
                            array2[2] = dataInputStream.readInt();
                        }
                        array2[3] = dataInputStream.readInt();
                        list2.add((Object) array2);
                    }
                }
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final boolean findPathDiagonal(final int n, final int n2, final int n3, final int n4, final ObjectList list) {
        if (!Game.monsters.isPassable(n, n2) && list == null) {
            throw new RuntimeException("Path.find(...), point inaccessible: " + n + ", " + n2);
        }
        if (!Game.monsters.isPassable(n3, n4)) {
            throw new RuntimeException("Path.find(...), point inaccessible: " + n3 + ", " + n4);
        }
        if (TileMap.pathStepSource[n + n2 * mapWidth] != -1) {
            if (list != null) {
                TileMap.copyPath(n, n2, list, TileMap.pathStepSource[n + n2 * mapWidth]);
            }
            return true;
        }
        if (this.scratchMap == null) {
            this.scratchMap = new TileMap();
            this.scratchMap.clearTiles();
        }
        for (int i = 0; i < mapWidth; ++i) {
            for (int j = 0; j < mapHeight; ++j) {
                this.scratchMap.tiles[i + j * mapWidth] = -1;
            }
        }
        this.scratchMap.tiles[n + n2 * mapWidth] = 0;
        int n5 = 0;
        boolean b;
        do {
            b = false;
            for (int i = 0; i < mapWidth; ++i) {
                for (int n6 = 0; n6 < mapHeight; ++n6) {
                    if (this.scratchMap.tiles[i + n6 * mapWidth] == n5) {
                        if (i > 0 && this.isWall(i - 1, n6) && this.expandFrontier(i - 1, n6, n5)) {
                            b = true;
                        }
                        if (i < mapWidth - 1 && this.isWall(i + 1, n6) && this.expandFrontier(i + 1, n6, n5)) {
                            b = true;
                        }
                        if (n6 > 0 && this.isWall(i, n6 - 1) && this.expandFrontier(i, n6 - 1, n5)) {
                            b = true;
                        }
                        if (n6 < mapHeight - 1 && this.isWall(i, n6 + 1) && this.expandFrontier(i, n6 + 1, n5)) {
                            b = true;
                        }
                        if (this.expandFrontier(i, n6, n5)) {
                            b = true;
                        }
                    }
                }
            }
            ++n5;
        } while (b && this.scratchMap.tiles[n3 + n4 * mapWidth] < 0);
        if (this.scratchMap.tiles[n3 + n4 * mapWidth] < 0) {
            return false;
        }
        ObjectList list2;
        if ((list2 = list) == null) {
            list2 = new ObjectList((byte) 3, (byte) 5, 10);
        }
        final ObjectList list3 = list2;
        list3.clear();
        this.scratchPoint.x = n3;
        this.scratchPoint.y = n4;
        while (true) {
            final Vector2 vector2;
            if (list3.capacity > list3.size) {
                if (list3.values()[list3.size] == null) {
                    final Vector2 vector;
                    list3.add((Object) (vector = new Vector2()));
                    vector2 = vector;
                }
                else {
                    final Vector2 vector3;
                    vector2 = (vector3 = (Vector2) list3.values()[list3.size]);
                    list3.add((Object) vector3);
                }
            }
            else {
                final Vector2 vector5;
                list3.add((Object) (vector5 = new Vector2()));
                vector2 = vector5;
            }
            vector2.x = this.scratchPoint.x;
            vector2.y = this.scratchPoint.y;
            if (this.scratchMap.tiles[this.scratchPoint.x + this.scratchPoint.y * mapWidth] == 0) {
                break;
            }
            // try stepping through an unreached neighbour first; undo the step if no way back is found from there
            if (this.scratchPoint.x > 0 && this.scratchMap.tiles[this.scratchPoint.x - 1 + this.scratchPoint.y * mapWidth] == -1) {
                --this.scratchPoint.x;
                final int x = this.scratchPoint.x;
                final int y = this.scratchPoint.y;
                if (this.stepBack(n5)) {
                    list3.add((Object) new Vector2(x, y));
                    --n5;
                    continue;
                }
                ++this.scratchPoint.x;
            }
            if (this.scratchPoint.x < mapWidth - 1 && this.scratchMap.tiles[this.scratchPoint.x + 1 + this.scratchPoint.y * mapWidth] == -1) {
                ++this.scratchPoint.x;
                final int x = this.scratchPoint.x;
                final int y = this.scratchPoint.y;
                if (this.stepBack(n5)) {
                    list3.add((Object) new Vector2(x, y));
                    --n5;
                    continue;
                }
                --this.scratchPoint.x;
            }
            if (this.scratchPoint.y > 0 && this.scratchMap.tiles[this.scratchPoint.x + (this.scratchPoint.y - 1) * mapWidth] == -1) {
                --this.scratchPoint.y;
                final int x = this.scratchPoint.x;
                final int y = this.scratchPoint.y;
                if (this.stepBack(n5)) {
                    list3.add((Object) new Vector2(x, y));
                    --n5;
                    continue;
                }
                ++this.scratchPoint.y;
            }
            if (this.scratchPoint.y < mapHeight - 1 && this.scratchMap.tiles[this.scratchPoint.x + (this.scratchPoint.y + 1) * mapWidth] == -1) {
                ++this.scratchPoint.y;
                final int x = this.scratchPoint.x;
                final int y = this.scratchPoint.y;
                if (this.stepBack(n5)) {
                    list3.add((Object) new Vector2(x, y));
                    --n5;
                    continue;
                }
                --this.scratchPoint.y;
            }
            if (this.stepBack(n5)) {
                --n5;
            }
        }
        final int b2 = list3.size >> 1;
        for (int i = 0; i < b2; ++i) {
            final int n11 = list3.intKeys()[i];
            list3.intKeys()[i] = list3.intKeys()[list3.size - 1 - i];
            list3.intKeys()[list3.size - 1 - i] = n11;
            final Object o = list3.values()[i];
            list3.values()[i] = list3.values()[list3.size - 1 - i];
            list3.values()[list3.size - 1 - i] = o;
        }
        final ObjectList list4 = new ObjectList((byte) 3, (byte) 5, 10);
        TileMap.pathsByPathId.put(TileMap.pathId, (Object) list4);
        for (int j = 0; j < list3.size; ++j) {
            final Vector2 vector6;
            list4.add((Object) (vector6 = new Vector2((Vector2) list3.values()[j])));
            TileMap.pathStepSource[vector6.x + vector6.y * mapWidth] = TileMap.pathId;
        }
        ++TileMap.pathId;
        return true;
    }

    // Cached paths are marked per cell as bit flags; a bit shared by start and end selects a cached path.
    public final boolean findPathWeighted(final int n, final int n2, final int n3, final int n4, final ObjectList list) {
        final int n5;
        if ((n5 = (TileMap.pathCost[n + n2 * mapWidth] & TileMap.pathCost[n3 + n4 * mapWidth])) > 0) {
            if (list != null) {
                final ObjectList cached = (ObjectList) TileMap.pathsByCost.get(n5 & -n5);
                boolean found = false;
                list.clear();
                for (int i = 0; i < cached.size; ++i) {
                    final Vector2 vector2;
                    if ((vector2 = new Vector2((Vector2) cached.values()[i])).x == n && vector2.y == n2) {
                        found = true;
                    }
                    if (found) {
                        list.add((Object) vector2);
                    }
                }
            }
            return true;
        }
        if (this.scratchMap == null) {
            this.scratchMap = new TileMap();
            this.scratchMap.clearTiles();
        }
        for (int i = 0; i < mapWidth; ++i) {
            for (int j = 0; j < mapHeight; ++j) {
                this.scratchMap.tiles[i + j * mapWidth] = -1;
            }
        }
        this.scratchMap.tiles[n + n2 * mapWidth] = 0;
        int n6 = 0;
        while (true) {
            boolean b = false;
            for (int i = 0; i < mapWidth; ++i) {
                for (int n7 = 0; n7 < mapHeight; ++n7) {
                    if (this.scratchMap.tiles[i + n7 * mapWidth] == n6 && this.expandFrontier(i, n7, n6)) {
                        b = true;
                    }
                }
            }
            ++n6;
            if (!b) {
                break;
            }
            // keep going until a neighbour of the target has been reached
            if ((n3 <= 0 || this.scratchMap.tiles[n3 - 1 + n4 * mapWidth] < 0) && (n3 >= mapWidth - 1 || this.scratchMap.tiles[n3 + 1 + n4 * mapWidth] < 0) && (n4 <= 0 || this.scratchMap.tiles[n3 + (n4 - 1) * mapWidth] < 0) && (n4 >= mapHeight - 1 || this.scratchMap.tiles[n3 + (n4 + 1) * mapWidth] < 0)) {
                continue;
            }
            if ((n != n3 + 1 || n2 != n4) && (n != n3 - 1 || n2 != n4) && (n != n3 || n2 != n4 + 1) && (n != n3 || n2 != n4 - 1)) {
                ++n6;
            }
            this.scratchMap.tiles[n3 + n4 * mapWidth] = n6;
            break;
        }
        if (this.scratchMap.tiles[n3 + n4 * mapWidth] < 0) {
            return false;
        }
        ObjectList list2;
        if ((list2 = list) == null) {
            list2 = new ObjectList((byte) 3, (byte) 5, 10);
        }
        final ObjectList list3 = list2;
        list3.clear();
        this.scratchPoint.x = n3;
        this.scratchPoint.y = n4;
        while (true) {
            final Vector2 vector2;
            if (list3.capacity > list3.size) {
                if (list3.values()[list3.size] == null) {
                    final Vector2 vector;
                    list3.add((Object) (vector = new Vector2()));
                    vector2 = vector;
                }
                else {
                    final Vector2 vector3;
                    vector2 = (vector3 = (Vector2) list3.values()[list3.size]);
                    list3.add((Object) vector3);
                }
            }
            else {
                final Vector2 vector5;
                list3.add((Object) (vector5 = new Vector2()));
                vector2 = vector5;
            }
            vector2.x = this.scratchPoint.x;
            vector2.y = this.scratchPoint.y;
            if (this.scratchMap.tiles[this.scratchPoint.x + this.scratchPoint.y * mapWidth] == 0) {
                break;
            }
            if (!this.stepBack(n6)) {
                continue;
            }
            --n6;
        }
        final int b2 = list3.size >> 1;
        for (int i = 0; i < b2; ++i) {
            final int n8 = list3.intKeys()[i];
            list3.intKeys()[i] = list3.intKeys()[list3.size - 1 - i];
            list3.intKeys()[list3.size - 1 - i] = n8;
            final Object o = list3.values()[i];
            list3.values()[i] = list3.values()[list3.size - 1 - i];
            list3.values()[list3.size - 1 - i] = o;
        }
        final ObjectList list4 = new ObjectList((byte) 3, (byte) 5, 10);
        TileMap.pathsByCost.put(TileMap.costId, (Object) list4);
        for (int j = 0; j < list3.size; ++j) {
            final Vector2 vector6;
            list4.add((Object) (vector6 = new Vector2((Vector2) list3.values()[j])));
            final int n9;
            TileMap.pathCost[n9 = vector6.x + vector6.y * mapWidth] += TileMap.costId;
        }
        TileMap.costId <<= 1;
        return true;
    }

    private boolean expandFrontier(final int n, final int n2, final int n3) {
        boolean b = false;
        if (n > 0 && this.isPassable(n - 1, n2) && this.scratchMap.tiles[n - 1 + n2 * mapWidth] == -1) {
            this.scratchMap.tiles[n - 1 + n2 * mapWidth] = n3 + 1;
            b = true;
        }
        if (n < mapWidth - 1 && this.isPassable(n + 1, n2) && this.scratchMap.tiles[n + 1 + n2 * mapWidth] == -1) {
            this.scratchMap.tiles[n + 1 + n2 * mapWidth] = n3 + 1;
            b = true;
        }
        if (n2 > 0 && this.isPassable(n, n2 - 1) && this.scratchMap.tiles[n + (n2 - 1) * mapWidth] == -1) {
            this.scratchMap.tiles[n + (n2 - 1) * mapWidth] = n3 + 1;
            b = true;
        }
        if (n2 < mapHeight - 1 && this.isPassable(n, n2 + 1) && this.scratchMap.tiles[n + (n2 + 1) * mapWidth] == -1) {
            this.scratchMap.tiles[n + (n2 + 1) * mapWidth] = n3 + 1;
            b = true;
        }
        return b;
    }

    private boolean stepBack(final int n) {
        if (this.scratchPoint.x > 0 && this.scratchMap.tiles[this.scratchPoint.x - 1 + this.scratchPoint.y * mapWidth] == n - 1) {
            --this.scratchPoint.x;
            return true;
        }
        if (this.scratchPoint.x < mapWidth - 1 && this.scratchMap.tiles[this.scratchPoint.x + 1 + this.scratchPoint.y * mapWidth] == n - 1) {
            ++this.scratchPoint.x;
            return true;
        }
        if (this.scratchPoint.y > 0 && this.scratchMap.tiles[this.scratchPoint.x + (this.scratchPoint.y - 1) * mapWidth] == n - 1) {
            --this.scratchPoint.y;
            return true;
        }
        if (this.scratchPoint.y < mapHeight - 1 && this.scratchMap.tiles[this.scratchPoint.x + (this.scratchPoint.y + 1) * mapWidth] == n - 1) {
            ++this.scratchPoint.y;
            return true;
        }
        return false;
    }

    static {
        TileMap.timedObjects = new ObjectList((byte) 5, (byte) 3, 10);
        TileMap.removedObjects = new ObjectList((byte) 3, (byte) 5, 5);
        TileMap.timer = 0L;
        TileMap.entryPool = new ObjectList((byte) 3, (byte) 5, 50);
        TileMap.pendingCount = 0;
        TileMap.poolSize = 50;
        TileMap.pathsByPathId = new ObjectList((byte) 3, (byte) 5, 5);
        TileMap.pathsByCost = new ObjectList((byte) 3, (byte) 5, 5);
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
        this.scratchPoint = new Vector2();
    }

    public static void draw(final ClipGraphics clipGraphics) {
        if (Config.softRotate90) {
            clipGraphics.graphics.drawRegion(TileMap.mapBuffer, 0, 0, TileMap.viewWidth, TileMap.viewHeight, 5, TileMap.drawY, 0, 0);
            return;
        }
        clipGraphics.graphics.drawRegion(TileMap.mapBuffer, 0, 0, TileMap.viewWidth, TileMap.viewHeight, 0, 0, 0, 0);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
