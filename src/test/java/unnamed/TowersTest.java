/*
 * Plays a level with each tested tower type built through UnitsPlay, mostly at double speed. Each
 * test waits, under a time limit, for a watched effect such as a hit, a slowdown, a kick or a
 * splash, and compares the figures with the towers' static stat tables. The methods run in name
 * order. fresh restarts the level and waits until fast forward is on, so the timeouts cover
 * double-speed play.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Each tower type by the exit of level 4 (simple creeps first), built from the panel, against the creeps that come. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TowersTest {
  private static final int LEVEL = 3;

  /** The level afresh, fast forward on. */
  private static void fresh() throws Exception {
    UnitsPlay.play(LEVEL);
    PlaySteps.tapBox((Rect) Emulator.field(Level.class, "speedButton"));
    // Waits for speed 2 so the checks that follow run at double speed.
    UnitsPlay.run("fast forward", 5000L, () -> Level.gameSpeed == 2);
  }

  @Test
  public void activeHitsForItsDamageAndTheCaptainSpeedsItUp() throws Exception {
    fresh();
    Tower4 active = UnitsPlay.build(1);
    // The captain (type 7) is placed from the active tower's cell at AuraTower's first scaled
    // radius, so the active tower is inside its aura.
    UnitsPlay.build(7, active.tileCell, UnitsPlay.stat(AuraTower.class, "scaledRadii", 0), false);
    // The boost shows once the active tower's tickRate equals the first aura value.
    UnitsPlay.run("the captain's boost", 2000L, () -> active.tickRate == UnitsPlay.stat(AuraTower.class, "auras", 0));
    int damage = UnitsPlay.stat(Tower2.class, "damages", 0);
    UnitsPlay.Watch w = new UnitsPlay.Watch();
    // look() runs on every check and gathers hits; the wait ends at the first hit equal to
    // Tower2's first damage.
    UnitsPlay.run("a hit of " + damage, 60000L, () -> w.look() && w.hits.contains(damage));
  }

  @Test
  public void aBowlingBallFliesStraightDownOrLevelToTheLeft() throws Exception {
    UnitsPlay.play(LEVEL);
    int x = TileMap.originX + 2 * TileMap.tileWidth, y = TileMap.originY + 2 * TileMap.tileHeight;
    // From tile (2,2), the flights end one tile below, one tile to the left and one tile above;
    // each must get an animation other than -1.
    int[][] ends = { { x, y + TileMap.tileHeight }, { x - TileMap.tileWidth, y }, { x, y - TileMap.tileHeight } };
    for (int[] end : ends) {
      Sprite ball = (Sprite) UnitsPlay.get(new Projectile(x, y, end[0], end[1], 0, 500), "flySprite");
      assertTrue("a flight animation to " + end[0] + "," + end[1], ball.animation != -1);
    }
  }

  @Test
  public void cheerSlowsTheCreepsNearIt() throws Exception {
    fresh();
    UnitsPlay.build(4);
    int aura = UnitsPlay.stat(Tower.class, "aura", 0);
    UnitsPlay.run("a creep slowed to " + aura + "%", 60000L, () -> {
      for (Enemy2 creep : UnitsPlay.creeps()) {
        // A slowed creep has the aura's percent and a step time scaled to match: a base of 50 at
        // an aura of 50 gives 50 * 100 / 50 = 100.
        if (creep.speedPercent == aura && creep.stepTime == (Integer) UnitsPlay.get(creep, "baseStepTime") * 100 / aura) {
          return true;
        }
      }
      return false;
    });
  }

  @Test
  public void aKickKillsAKillPaysItsGoldAndFiveKillsDropACoin() throws Exception {
    fresh();
    // as on the level's first play: the coin roll after five kills, 1500 / (plays + 1) in 1000, always passes
    Level.playCount = 0;
    UnitsPlay.build(3);
    UnitsPlay.build(1);
    // Gold and coins are read before any kill, so the later checks measure only this play.
    int gold = Level.gold, coins = SmsPurchaseScreen.getInstance().getBalance();
    UnitsPlay.Watch w = new UnitsPlay.Watch();
    // a kicked creep leaves with its hit points untouched
    UnitsPlay.run("five kills, one of them a kick", 60000L, () -> {
      w.look();
      boolean kicked = false;
      for (Enemy2 creep : w.killed.keySet()) {
        kicked |= creep.hp > 0;
      }
      // Needs both a kick and at least five kills, which the coin roll needs.
      return kicked && w.killed.size() >= 5;
    });
    // Waits until the gold gained equals the summed worth of the watched kills.
    UnitsPlay.run("the kills paid", 3000L, () -> w.look() && Level.gold - gold == w.worth);
    assertTrue("coins " + coins + " -> " + SmsPurchaseScreen.getInstance().getBalance(), SmsPurchaseScreen.getInstance().getBalance() > coins);
  }

  @Test
  public void passiveRelaysTheActiveTowersBallAtItsOwnDamage() throws Exception {
    fresh();
    // two active towers two cells off, away from the exit: the creeps there are the passive tower's
    Tower4 passive = UnitsPlay.build(6);
    UnitsPlay.build(1, passive.tileCell, 2 * TileMap.tileWidth, true);
    UnitsPlay.build(1, passive.tileCell, 2 * TileMap.tileWidth, true);
    // The relayed hit is Tower2's first damage scaled by PoisonTower's percent, with integer
    // division: 40 * 150 / 100 = 60.
    int relayed = UnitsPlay.stat(Tower2.class, "damages", 0) * UnitsPlay.stat(PoisonTower.class, "damageMultiplier", 0) / 100;
    UnitsPlay.Watch w = new UnitsPlay.Watch();
    UnitsPlay.run("a relayed hit of " + relayed, 60000L, () -> w.look() && w.hits.contains(relayed));
    // The level is still in progress after the relayed hit.
    assertTrue(Emulator.inMode("MODE_GAME"));
  }

  @Test
  public void splashHitsSeveralCreepsAndBowlingHurtsWhatItRollsOver() throws Exception {
    fresh();
    Tower4 splash = UnitsPlay.build(2);
    // A one-element array lets the lambda keep the shot it finds.
    Shot[] shot = { null };
    UnitsPlay.run("a shell landing on several creeps", 60000L, () -> {
      for (int i = 0; i < splash.effects.count; i++) {
        Shot s = (Shot) splash.effects.items()[i];
        // Keeps the last shot in the tower's effects that has hit two or more creeps.
        if (s != null && ((ObjectList) UnitsPlay.get(s, "hitList")).size >= 2) {
          shot[0] = s;
        }
      }
      return shot[0] != null;
    });
    int hit = ((ObjectList) UnitsPlay.get(shot[0], "hitList")).size;
    int damage = Tower3.damage[0];
    // Splash damage depends on how many creeps are hit: 1 hit gives 3.5 times, 2 gives double, 3
    // gives 1.5 times, 4 gives 1.2 times, 5 or more give the base. With damage 20 and 3 hits,
    // each[2] = 30. Math.min caps the index at 4.
    int[] each = { damage * 35 / 10, damage << 1, damage * 15 / 10, damage * 12 / 10, damage };
    assertEquals(each[Math.min(hit, 5) - 1], ((Integer) UnitsPlay.get(shot[0], "hitPoints")).intValue());

    // The level is restarted so the bowling tower (type 5) is measured alone.
    fresh();
    UnitsPlay.build(5);
    int full = Turret.damage[0];
    UnitsPlay.Watch w = new UnitsPlay.Watch();
    UnitsPlay.run("a hit of the ball", 60000L, () -> w.look() && !w.hits.isEmpty());
    // A ball's first hit must be positive and at most Turret's first damage.
    assertTrue(w.hits + " within " + full, w.hits.get(0) > 0 && w.hits.get(0) <= full);
  }
}
