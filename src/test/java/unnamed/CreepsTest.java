/*
 * Plays levels by their zero-based index and checks how creeps act there. Play 11 is level 12,
 * where a block creep launches a built tower. Its tile reads 1 while it is away and 2 once it is
 * back. Play 9 is level 10, where a leak costs one life and no gold. A boss leak then ends the
 * level with no lives left, even after 500 more.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Creeps as the levels bring them: block creeps on level 12, leaks and the boss on level 10. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CreepsTest {
  /**
   * Taps the speed button and waits until the game runs at speed 2.
   */
  private static void fastForward() throws Exception {
    PlaySteps.tapBox((Rect) Emulator.field(Level.class, "speedButton"));
    UnitsPlay.run("fast forward", 5000L, () -> Level.gameSpeed == 2);
  }

  @Test
  public void aBlockCreepLaunchesATowerThatFallsBackLater() throws Exception {
    UnitsPlay.play(11);
    fastForward();
    Tower4 tower = UnitsPlay.build(1);
    // Row-major cell index: the tower at (3, 2) on a map 10 tiles wide is cell 23.
    int cell = tower.tileCell.x + tower.tileCell.y * TileMap.mapWidth;
    UnitsPlay.run("the tower launched", 60000L, () -> tower.launched);
    assertEquals(1, Game.tileMap.tiles[cell]); // the creeps may cross its cell meanwhile
    UnitsPlay.run("the tower back", 30000L, () -> !tower.launched);
    assertEquals(2, Game.tileMap.tiles[cell]);
  }

  @Test
  public void bLeaksCostALifeEachAndTheBossLeakEndsTheLevel() throws Exception {
    UnitsPlay.play(9);
    fastForward();
    // Both are saved so that the first leak can be shown to cost exactly one life and no gold.
    int lives = Level.lives, gold = Level.gold;
    UnitsPlay.run("a leak", 60000L, () -> Level.lives < lives);
    assertEquals(lives - 1, Level.lives);
    assertEquals(gold, Level.gold);

    Level.lives += 500; // plenty, so that only the boss can end the level
    BossMonster[] boss = { null };
    UnitsPlay.run("the end of the level", 120000L, () -> {
      for (Enemy2 creep : UnitsPlay.creeps()) {
        if (creep instanceof BossMonster) {
          boss[0] = (BossMonster) creep;
        }
      }
      if (Level.stageStarted && PlaySteps.in("stateGame")) {
        // Sends the waves early so the boss arrives within the time limit.
        PlaySteps.tapBox(Level.wavePanel); // the next wave early
      }
      return PlaySteps.in("stateResult");
    });
    // Lives end at 0 despite the 500 added, so the boss leak itself cleared them.
    assertTrue(boss[0] != null && boss[0].finished);
    assertEquals(0, Level.lives);
    assertTrue(!Level.levelComplete);
  }
}
