package unnamed;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** A player's steps for the tower and creep tests: a level from the map (or retried), towers from the build panel. */
final class UnitsPlay {
  static Object get(Object owner, String name) throws Exception {
    return MenuSteps.get(owner, name);
  }

  static int stat(Class<?> owner, String table, int level) throws Exception {
    return ((int[]) Emulator.field(owner, table))[level];
  }

  /**
   * Level `index`, afresh: from the level map, or paused and retried (or left for the map) when a level runs, or
   * from its result to the map when it ended meanwhile.
   */
  static void play(int index) throws Exception {
    if (Emulator.inMode("MODE_GAME")) {
      run("the level or its result", 10000L, () -> PlaySteps.in("stateGame") || PlaySteps.in("stateResult"));
    }
    if (!Emulator.inMode("MODE_GAME")) {
      PlaySteps.toLevelMap();
    } else if (PlaySteps.in("stateResult")) {
      run("the result panel", 5000L, () -> (Boolean) Emulator.field(ResultScreen.class, "animationDone"));
      Rect options = (Rect) Emulator.field(ResultScreen.class, "optionsRect");
      Emulator.tap(options.x + 10, options.y + options.height / 2); // the map
      Emulator.waitFor("the level map", () -> PlaySteps.in("stateLevelMap"));
    } else {
      PlaySteps.tapBox((Rect) Emulator.field(Level.class, "menuButton"));
      run("the pause panel", 5000L, () -> PlaySteps.in("stateGameMenu") || PlaySteps.in("stateResult"));
      if (PlaySteps.in("stateResult")) { // the level ended meanwhile
        play(index);
        return;
      }
      Emulator.frames(15);
      Rect list = (Rect) Emulator.field(SlotMenu.class, "buttonRowRect");
      Rect icon = (Rect) Emulator.field(SlotMenu.class, "buttonRect");
      int slot = Level.levelIndex == index ? 2 : 1; // retry, or the map
      Emulator.tap(list.x + slot * (icon.width + ((Integer) Emulator.field(SlotMenu.class, "buttonSpacing")).intValue()) + icon.width / 2,
          list.y + icon.height / 2);
      if (slot == 2) {
        run("the level again", 10000L, () -> PlaySteps.in("stateGame") && Level.currentStage == 0);
        return;
      }
      Emulator.waitFor("the level map", () -> PlaySteps.in("stateLevelMap"));
    }
    Intro.levels[index].unlocked = true; // open, as a saved game would have it
    Rect select = (Rect) Emulator.field(Intro.class, "leftArrowArea");
    int next = ((Integer) Emulator.field(Intro.class, "rightArrowX")).intValue() + select.width / 2;
    for (int w = ((Integer) Emulator.field(Intro.class, "worldIndex")).intValue(); w != index / 10; ) {
      boolean forward = w < index / 10; // the next world's arrow, or the previous one's
      final int world = w = forward ? w + 1 : w - 1;
      Emulator.frames(10);
      Emulator.tap(forward ? next : select.x + select.width / 2, select.y + select.height / 2);
      Emulator.waitFor("world " + world, () -> ((Integer) Emulator.field(Intro.class, "worldIndex")).intValue() == world);
    }
    Emulator.frames(10);
    PlaySteps.tapLevel(index % 10);
    PlaySteps.waitForLevel(index);
  }

  /** Lets the game run, closing hints, until the condition holds. */
  static void run(String what, long ms, Emulator.Condition condition) throws Exception {
    long end = System.currentTimeMillis() + ms;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what + " (state " + Game.gamePlay.current + ")");
      }
      if (PlaySteps.in("stateHint")) {
        PlaySteps.dismissHint();
      }
      Emulator.frames(1);
    }
  }

  /**
   * Builds the type (the player owns it) on a free cell within maxPx of `near`, the cells nearest the exit tried
   * first (farthest first when `far`): a cell is tapped, and where the game refuses it (it would cut every route)
   * the next is tried; then the type's slot in the build panel is tapped.
   */
  static Tower4 build(int type, Vector2 near, int maxPx, boolean far) throws Exception {
    TowerSelectScreen.towerUnlocked[type] = true;
    List<Vector2> cells = new ArrayList<Vector2>();
    for (int y = 0; y < TileMap.mapHeight; y++) {
      for (int x = 0; x < TileMap.mapWidth; x++) {
        if (Game.tileMap.tiles[x + y * TileMap.mapWidth] == 0 && (x != near.x || y != near.y)
            && px(x - near.x, y - near.y) <= maxPx) {
          cells.add(new Vector2(x, y));
        }
      }
    }
    cells.sort((a, b) -> (far ? -1 : 1) * (px(a.x - Level.exitPoint.x, a.y - Level.exitPoint.y) - px(b.x - Level.exitPoint.x, b.y - Level.exitPoint.y)));
    int count = TowerManager.towers.count;
    for (Vector2 cell : cells) {
      PlaySteps.tapCell(cell.x, cell.y);
      run("the build panel or a refusal", 5000L, () -> PlaySteps.in("stateBuildPanel") || PlaySteps.in("stateHint"));
      if (PlaySteps.in("stateHint")) {
        PlaySteps.dismissHint();
        continue;
      }
      run("the build panel", 5000L, () -> ((Boolean) Emulator.field(GameLevel.class, "opened")).booleanValue());
      int[] types = (int[]) Emulator.field(GameLevel.class, "slotTypes");
      int slot = 0;
      while (types[slot] != type) {
        slot++;
      }
      Rect grid = (Rect) Emulator.field(GameLevel.class, "gridRect");
      Rect size = (Rect) Emulator.field(GameLevel.class, "selectedSlot");
      Emulator.tap(grid.x + slot * (size.width + ((Integer) Emulator.field(GameLevel.class, "slotGap")).intValue()) + size.width / 2,
          grid.y + size.height / 2);
      run("the tower", 5000L, () -> TowerManager.towers.count > count && PlaySteps.in("stateGame"));
      return (Tower4) TowerManager.towers.items()[count];
    }
    throw new AssertionError("no cell for tower type " + type);
  }

  /** Near the exit: within two cells. */
  static Tower4 build(int type) throws Exception {
    return build(type, Level.exitPoint, 2 * TileMap.tileWidth, false);
  }

  private static int px(int columns, int rows) {
    return (int) (Math.sqrt(columns * columns + rows * rows) * TileMap.tileWidth);
  }

  /** The creeps on the map, read from the map's own list (TileMap) without touching it. */
  static List<Enemy2> creeps() throws Exception {
    List<Enemy2> all = new ArrayList<Enemy2>();
    ObjectList placed = (ObjectList) Emulator.field(TileMap.class, "placedObjects");
    ObjectList fresh = (ObjectList) Emulator.field(TileMap.class, "newObjects");
    Object[] keys = placed.keys();
    Object[] values = fresh.values();
    for (int i = 0; i < placed.size && i < keys.length; i++) {
      all.add((Enemy2) keys[i]);
    }
    for (int i = 0; i < fresh.size && i < values.length; i++) {
      all.add((Enemy2) values[i]);
    }
    all.remove(null);
    return all;
  }

  /** Follows every creep's hit points frame by frame: the hits taken, the creeps killed and the gold they are worth. */
  static final class Watch {
    final Map<Enemy2, Integer> hp = new IdentityHashMap<Enemy2, Integer>();
    final List<Integer> hits = new ArrayList<Integer>();
    final Map<Enemy2, Boolean> killed = new IdentityHashMap<Enemy2, Boolean>();
    int worth;

    /** Takes this frame's look; always true, so that it can lead a condition. */
    boolean look() throws Exception {
      for (Enemy2 creep : creeps()) {
        Integer before = hp.put(creep, creep.hp);
        if (before != null && creep.hp < before) {
          hits.add(before - creep.hp);
        }
        if (creep.removed && killed.put(creep, Boolean.TRUE) == null) {
          worth += creep.reward;
        }
      }
      return true;
    }
  }
}
