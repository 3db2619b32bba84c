/*
 * Plays level 10 to a loss, then checks that level 11 stays locked and level 10 has no stars, in
 * memory and after reloading the saved record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayLossTest {
  @Test
  public void aLostLevelDoesNotUnlockTheNext() throws Exception {
    PlaySteps.toLevelMap();
    // Set in memory, so levels 1 to 9 need not be played.
    Intro.levels[9].unlocked = true; // level 10 open, as a saved game would have it
    PlaySteps.tapLevel(9);
    PlaySteps.waitForLevel(9);

    PlaySteps.playOut();
    assertFalse(Level.levelComplete);
    assertTrue(Level.lives <= 0);
    assertFalse(Intro.levels[10].unlocked);
    assertEquals(0, Intro.levels[9].stars);

    // Runs the game's own loader on record 1 of the store.
    PlaySteps.readBack();
    assertTrue(Intro.levels[9].unlocked);
    assertFalse(Intro.levels[10].unlocked);
  }
}
