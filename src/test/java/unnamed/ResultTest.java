package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultTest {
  private static void playToTheResult() throws Exception {
    LevelSteps.tapIn(LevelSteps.rect(Level.class, "speedButton"));
    LevelSteps.playUntil("the result", 150000L, () -> Game.gamePlay.current == GamePlay.stateResult);
    LevelSteps.playUntil("the result panel", 5000L, () -> (Boolean) Emulator.field(ResultScreen.class, "animationDone"));
  }

  // Where a won level's result has its third button, next level.
  private static void tapRightButton() throws Exception {
    Rect options = LevelSteps.rect(ResultScreen.class, "optionsRect");
    Emulator.tap(options.x + options.width - 10, options.y + options.height / 2);
  }

  @Test
  public void aWonLevelOffersTheNextOneALostOneDoesNot() throws Exception {
    LevelSteps.enterFirstLevel();
    UnitsPlay.build(1);
    UnitsPlay.build(1);
    Level.maxSpawns = 0; // kills drop no coins: the balance grows by the stars' coins alone
    int balance = SmsPurchaseScreen.getInstance().getBalance();
    playToTheResult();
    assertTrue(Level.levelComplete);
    int percent = Level.lives * 100 / Level.maxLives;
    assertEquals(balance + (percent == 100 ? 3 : percent >= 50 ? 2 : percent > 0 ? 1 : 0), SmsPurchaseScreen.getInstance().getBalance());
    // every creep of a won level was killed or leaked
    int creeps = 0;
    for (ItemList stage : (ItemList[]) Emulator.field(Level.class, "stages")) {
      for (Creep group : stage.groups) {
        creeps += group.unitCount;
      }
    }
    int killed = creeps - (Level.maxLives - Level.lives);
    assertTrue(killed > 0);
    assertEquals(Emulator.field(ResultScreen.class, "killsLabel").toString() + killed, Emulator.field(ResultScreen.class, "row1Value").toString());
    tapRightButton();
    LevelSteps.playUntil("the next level", 30000L, () -> Game.gamePlay.current == GamePlay.stateGame && Level.levelIndex == 1);

    // Twenty lives outlast the creeps of the first levels, so the loss starts from the last life, after a kill.
    UnitsPlay.build(1);
    UnitsPlay.build(1);
    LevelSteps.playUntil("a kill", 60000L, () -> Level.kills > 0);
    Level.lives = 1;
    playToTheResult();
    assertFalse(Level.levelComplete);
    tapRightButton();
    LevelSteps.playUntil("the level again", 30000L, () -> Game.gamePlay.current == GamePlay.stateGame);
    assertEquals(1, Level.levelIndex);
    assertEquals(Level.maxLives, Level.lives);
    assertEquals(0, Level.kills);
  }
}
