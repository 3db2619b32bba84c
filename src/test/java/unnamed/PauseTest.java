/*
 * Pauses the first level and checks the pause panel. The stage clock stays still while paused, and
 * a tap at the far end of the panel's touch row leaves the panel working. Resume lets the clock
 * run on from where it stopped. Retry returns to stage 0 with full lives and a lower stage time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
  private static void pause() throws Exception {
    LevelSteps.tapIn(LevelSteps.rect(Level.class, "menuButton"));
    LevelSteps.playUntil("the pause panel", 5000L, () -> Game.gamePlay.current == GamePlay.stateGameMenu);
    Emulator.frames(15);
  }

  // Slot i of the panel: 0 shop, 1 map, 2 retry, 3 resume.
  private static void tapSlot(int i) throws Exception {
    Rect list = LevelSteps.rect(SlotMenu.class, "buttonRowRect"), icon = LevelSteps.rect(SlotMenu.class, "buttonRect");
    // Slot centres are one icon width plus buttonSpacing apart; with a 30-wide icon and spacing 6,
    // slot 2 is tapped at list.x + 72 + 15.
    int pitch = icon.width + ((Number) Emulator.field(SlotMenu.class, "buttonSpacing")).intValue();
    Emulator.tap(list.x + i * pitch + icon.width / 2, list.y + icon.height / 2);
  }

  private static long stageTime() throws Exception {
    return ((Long) Emulator.field(Level.class, "stageElapsed")).longValue();
  }

  @Test
  public void resumeAndRetryDoWhatTheySay() throws Exception {
    LevelSteps.enterFirstLevel();
    // Past 4000 ms, so the stage time before retry is clearly larger than after it.
    LevelSteps.playUntil("the first wave under way", 20000L, () -> stageTime() > 4000L);
    pause();
    long paused = stageTime();
    // Twenty-five frames without change show the clock is held in stateGameMenu.
    Emulator.frames(25);
    assertEquals(paused, stageTime());
    // A tap at the right end of the panel's touch row leaves the panel usable.
    Vector2 row = (Vector2) Emulator.field(SlotMenu.class, "tapSpan");
    // tapSpan's x is taken as the start and y as the length, so x + y - 1 is the row's last pixel,
    // 10 pixels above the screen bottom.
    Emulator.tap(row.x + row.y - 1, Config.screenRect.height - 10);
    Emulator.frames(20);
    tapSlot(3);
    LevelSteps.playUntil("the game again", 5000L, () -> Game.gamePlay.current == GamePlay.stateGame);
    LevelSteps.playUntil("the wave going on", 5000L, () -> stageTime() > paused);
    pause();
    long retried = stageTime();
    tapSlot(2);
    LevelSteps.playUntil("the game again", 5000L, () -> Game.gamePlay.current == GamePlay.stateGame);
    assertEquals(0, Level.currentStage);
    // A lower stage time shows the clock restarted.
    assertTrue(stageTime() < retried);
    assertEquals(Level.maxLives, Level.lives);
  }
}
