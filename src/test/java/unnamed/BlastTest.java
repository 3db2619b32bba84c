/*
 * Checks that the blast power-up removes only the creep under its aim. twoApart scans every
 * stage's groups for two live creeps more than three radii apart and stores them in near. The test
 * aims a drag at the first of them, then checks that only it is removed and that the balance
 * dropped by the blast cost.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BlastTest {
  /**
   * Written by twoApart when it returns true; the test reads both creeps after playUntil stops.
   */
  private static Enemy2[] near = new Enemy2[2];

  // Two creeps on the map more than three blast radii apart.
  private static boolean twoApart(int radius) throws Exception {
    java.util.List<Enemy2> creeps = new java.util.ArrayList<>();
    ItemList[] stages = (ItemList[]) Emulator.field(Level.class, "stages");
    for (int s = 0; stages != null && s < stages.length; s++) {
      for (int g = 0; g < stages[s].groupCount; g++) {
        Object[] units = stages[s].groups[g].units.items();
        for (int u = 0; u < stages[s].groups[g].units.size; u++) {
          creeps.add((Enemy2) units[u]);
        }
      }
    }
    for (Enemy2 a : creeps) {
      for (Enemy2 b : creeps) {
        int dx = a.nextPixelPos.x - b.nextPixelPos.x, dy = a.nextPixelPos.y - b.nextPixelPos.y;
        // Compares squared distances, so no square root is needed. With radius 20 the bound is 9 *
        // 400 = 3600, so creeps 61 px apart (3721) qualify. A creep paired with itself has
        // distance 0 and is never picked.
        if (!a.isDone() && !b.isDone() && dx * dx + dy * dy > 9 * radius * radius) {
          near[0] = a;
          near[1] = b;
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void blastKillsInItsRadiusOnly() throws Exception {
    LevelSteps.enterFirstLevel();
    LevelSteps.tapPowerUp(2);
    LevelSteps.buyInShop();
    int radius = ((Number) Emulator.field(Difficulty.class, "blastRadius")).intValue();
    LevelSteps.playUntil("two creeps apart", 60000L, () -> twoApart(radius));
    // The balance is read before the aiming tap, so the check at the end sees only the blast's
    // cost.
    int balance = SmsPurchaseScreen.getInstance().getBalance();
    LevelSteps.tapPowerUp(2);
    Emulator.waitFor("aiming", () -> Game.gamePlay.current == GamePlay.stateBlastAim);
    Enemy2 target = near[0], other = near[1];
    // The aim ring sits left of and above the finger, by the offsets the game draws it with.
    int x = target.nextPixelPos.x + Level.subtitleLabel.width, y = target.nextPixelPos.y + (Level.titleLabel.height >> 1);
    // Presses 30 px above the spot and drags down in two steps, with frames between them, ending
    // on the aim point before release.
    Game.canvas.pointerPressed(x, y - 30);
    Emulator.frames(2);
    Game.canvas.pointerDragged(x, y - 15);
    Emulator.frames(2);
    Game.canvas.pointerDragged(x, y);
    Emulator.frames(2);
    Game.canvas.pointerReleased(x, y);
    LevelSteps.playUntil("the blast", 5000L, () -> target.isDone());
    // Gives the game frames to settle removals before the flags are checked.
    Emulator.frames(10);
    assertTrue(target.removed);
    assertFalse(other.removed);
    assertEquals(balance - ((Number) Emulator.field(Difficulty.class, "blastCost")).intValue(), SmsPurchaseScreen.getInstance().getBalance());
  }
}
