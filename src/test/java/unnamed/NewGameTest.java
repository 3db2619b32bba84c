/*
 * Tests New game in Options: the first time it starts a game at once, and after that it asks the
 * restart question. Cancel keeps Options on screen, and OK starts a new game and clears the
 * question. newGame serves the first two passes, and the third taps the same widget directly
 * because Options is still showing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Options > New game (job 3): it starts at once the first time; once a game was started it asks first. */
public class NewGameTest {
  /**
   * Opens Options from the main menu and taps the form's widget at index 4, at three quarters of
   * its width through MenuSteps.tap.
   */
  static void newGame() throws Exception {
    MenuSteps.choose(MenuSteps.mainMenu(), "CMD_OPTIONS");
    Emulator.waitFor("options", () -> Emulator.inMode("MODE_OPTIONS"));
    MenuSteps.tap(MenuSteps.options(), ((Widget[]) MenuSteps.get(MenuSteps.options(), "items"))[4]);
  }

  @Test
  public void newGameAsksOnceAGameWasStarted() throws Exception {
    Emulator.start();
    MenuSteps.toMainMenu(false);
    newGame();
    Emulator.waitFor("the level map", () -> Emulator.inMode("MODE_GAME"));
    // This flag is what makes the second call ask before restarting.
    assertTrue((Boolean) MenuSteps.get(Game.game2, "gameStarted"));
    Emulator.frames(3); // the game's mode was switched at once (stopTo): it still came from Options
    assertEquals(Emulator.field(Game2.class, "MODE_OPTIONS"), Game.game2.previous);
    Emulator.frames(10);
    // Leaves the level map by its exit icon, so the next newGame starts from the main menu.
    MenuSteps.tapBox(((TimedItem) Emulator.field(Intro.class, "exitButton")).box);
    Emulator.waitFor("the main menu", () -> Emulator.inMode("MODE_MAIN_MENU"));

    newGame();
    Emulator.waitFor("the question", () -> MenuSteps.dialog(MenuSteps.options()) != null);
    // Both sides are compared as strings: the dialog's content against a freshly laid out
    // restartQuestion.
    assertEquals(new TextLayout(Resources.restartQuestion).toString(), MenuSteps.get(MenuSteps.dialog(MenuSteps.options()), "content").toString());
    // false taps the right icon, and the mode must then stay MODE_OPTIONS.
    MenuSteps.answer(MenuSteps.options(), false);
    Emulator.waitFor("the options", () -> MenuSteps.dialog(MenuSteps.options()) == null);
    Emulator.frames(10);
    assertTrue(Emulator.inMode("MODE_OPTIONS"));

    MenuSteps.tap(MenuSteps.options(), ((Widget[]) MenuSteps.get(MenuSteps.options(), "items"))[4]);
    Emulator.waitFor("the question", () -> MenuSteps.dialog(MenuSteps.options()) != null);
    MenuSteps.answer(MenuSteps.options(), true);
    Emulator.waitFor("a new game", () -> Emulator.inMode("MODE_GAME"));
    assertNull(MenuSteps.dialog(MenuSteps.options()));
  }
}
