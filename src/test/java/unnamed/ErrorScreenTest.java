package unnamed;

import static org.junit.Assert.assertTrue;

import com.peldetra.Application;

import org.junit.Test;

/** The error screen (job 7): an exception while drawing shows the mode and the exception; only 0 quits. */
public class ErrorScreenTest {
  @Test
  public void anExceptionWhileDrawingShowsTheErrorScreen() throws Exception {
    Emulator.start();
    MenuSteps.toMainMenu(false);
    int menu = Game.game2.current;
    ((TextLayout[]) MenuSteps.get(MenuSteps.mainMenu(), "items"))[0] = null; // the fault: the first row cannot be drawn
    Emulator.waitFor("the error screen", () -> Emulator.inMode("MODE_ERROR"));
    Object scroll = ((Object[]) MenuSteps.get(MenuSteps.get(Game.game2, "errorScreen"), "items"))[0];
    String text = MenuSteps.get(scroll, "text").toString(); // the system font writes lower case
    assertTrue(text, text.startsWith("game mode: " + menu + "\nexception: java.lang.nullpointerexception"));
    assertTrue(text, text.endsWith("\npress [0] to exit"));

    Emulator.press(-5);
    Emulator.frames(5);
    assertTrue(Application.active && Emulator.inMode("MODE_ERROR"));
    Emulator.press('0');
    Emulator.waitFor("the MIDlet's end", () -> !Application.active);
  }
}
