package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayBuildTest {
  /** The gold less what kills of simple creeps brought in (a tower may shoot while the test taps). */
  private static int gold() throws Exception {
    return Level.gold - ((Integer) Emulator.field(DifficultyScreen.class, "gold")).intValue() * GamePlay.playTime;
  }

  /** Taps a free cell and the build panel's first slot; returns the gold paid. */
  private static int build(int column, int row) throws Exception {
    int count = TowerManager.towers.count;
    PlaySteps.tapCell(column, row);
    Emulator.waitFor("the build panel", () -> PlaySteps.in("stateBuildPanel") && ((Boolean) Emulator.field(GameLevel.class, "opened")).booleanValue());
    int before = gold();
    Rect grid = (Rect) Emulator.field(GameLevel.class, "gridRect");
    Rect slot = (Rect) Emulator.field(GameLevel.class, "selectedSlot");
    Emulator.tap(grid.x + slot.width / 2, grid.y + slot.height / 2);
    Emulator.waitFor("the tower", () -> TowerManager.towers.count > count && PlaySteps.in("stateGame"));
    return before - gold();
  }

  /** Opens the tower's ring and taps its upgrade (right) or sell (left) icon; returns the gold change. */
  private static int ring(Tower4 tower, boolean upgrade) throws Exception {
    PlaySteps.tapCell(tower.tileCell.x, tower.tileCell.y);
    Emulator.waitFor("the tower's ring", () -> PlaySteps.in("stateTowerMenu"));
    int before = gold();
    Rect icon = Game.spriteImages.getFrameBounds(0);
    int x = upgrade ? tower.pixelPos.x + (TileMap.tileWidth >> 1) : tower.pixelPos.x - (icon.width + (TileMap.tileWidth >> 1));
    Emulator.tap(x + icon.width / 2, tower.pixelPos.y + icon.height / 2);
    if (((Integer) MenuSteps.get(tower, "menuAction")).intValue() == 4 && upgrade) {
      Emulator.tap(0, 0); // nothing to do: a tap off the ring closes it
    }
    Emulator.waitFor("the ring closing", () -> PlaySteps.in("stateGame"));
    return gold() - before;
  }

  private static Tower4 towerAt(int column, int row) {
    for (int i = 0; i < TowerManager.towers.count; i++) {
      Tower4 tower = (Tower4) TowerManager.towers.items()[i];
      if (tower.tileCell.x == column && tower.tileCell.y == row) {
        return tower;
      }
    }
    return null;
  }

  @Test
  public void buildingPaysAClosingTowerIsRefusedUpgradeAndSellPayAsPriced() throws Exception {
    PlaySteps.toLevelMap();
    Intro.levels[2].unlocked = true; // level 3 open, as a saved game would have it
    PlaySteps.tapLevel(2);
    PlaySteps.waitForLevel(2);
    assertEquals(6 + 7 * 8, Level.exitPoint.x + Level.exitPoint.y * TileMap.mapWidth);
    int cost = ((int[]) Emulator.field(GameLevel.class, "slotCosts"))[0];

    // two of the exit's free neighbours take towers; the third would close every route
    assertEquals(cost, build(6, 6));
    assertEquals(cost, build(5, 7));
    int towers = TowerManager.towers.count;
    int before = gold();
    PlaySteps.tapCell(7, 7);
    Emulator.waitFor("the refusal", () -> PlaySteps.in("stateHint"));
    assertEquals(Resources.msgNoFunds, ((Cell) Emulator.field(GameScreen.class, "current")).textId);
    assertEquals(0, Game.tileMap.tiles[7 + 7 * 8]);
    assertEquals(towers, TowerManager.towers.count);
    assertEquals(before, gold());
    PlaySteps.dismissHint();

    // up a level at that level's price; the next is too dear: the gold row flashes and nothing is paid
    Tower4 tower = towerAt(6, 6);
    int upgrade = tower.getUpgradePrice(1);
    assertEquals(-upgrade, ring(tower, true));
    assertTrue(Level.gold < tower.getUpgradePrice(2));
    assertEquals(0, ring(tower, true));
    assertTrue((Boolean) Emulator.field(Level.class, "flashingGoldRow"));
    assertEquals(1, MenuSteps.get(tower, "upgradeLevel"));

    // sold for half of all it cost; the cell is free again
    assertEquals((cost + upgrade) / 2, ring(tower, false));
    assertEquals(null, towerAt(6, 6));
    assertEquals(0, Game.tileMap.tiles[6 + 6 * 8]);
  }
}
