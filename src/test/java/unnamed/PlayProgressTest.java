package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayProgressTest {
  @Test
  public void aWonLevelUnlocksTheNextAndIsSaved() throws Exception {
    PlaySteps.toLevelMap();
    assertTrue(Intro.levels[0].unlocked);
    assertFalse(Intro.levels[1].unlocked);
    PlaySteps.tapLevel(1); // locked: the map stays
    Emulator.frames(15);
    assertTrue(PlaySteps.in("stateLevelMap"));

    // level 1: loading, then its story; a tap turns each page, then the level's own loading
    PlaySteps.tapLevel(0);
    Emulator.waitFor("the story", () -> PlaySteps.in("stateStory"));
    Emulator.tap(88, 110);
    Emulator.tap(88, 110);
    PlaySteps.waitForLevel(0);
    assertEquals(20, Level.lives);

    PlaySteps.playOut();
    assertTrue(Level.levelComplete);
    assertTrue("the early calls count as time bonus", Level.timeBonus > 0);
    assertTrue(Intro.levels[1].unlocked);
    int stars = Intro.levels[0].stars;
    assertTrue(stars >= 1);

    // the unlock and the stars come back from RMS "game_play"
    Intro.levels[1].unlocked = false;
    Intro.levels[0].stars = 0;
    PlaySteps.readBack();
    assertTrue(Intro.levels[1].unlocked);
    assertEquals(stars, Intro.levels[0].stars);
    assertFalse(Intro.levels[2].unlocked);
  }
}
