/*
 * Checks the main menu's exit path. Back opens a question showing the exit text. Cancel closes it
 * and leaves the MIDlet active and current in the main menu. A second back followed by OK ends the
 * MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldetra.Application;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit (job 2): the exit icon asks first; Cancel returns to the menu, OK ends the MIDlet. */
public class ExitTest {
  @Test
  public void exitAsksAndQuitsOnlyAfterOk() throws Exception {
    Emulator.start();
    MenuSteps.toMainMenu(false);
    MenuList menu = MenuSteps.mainMenu();
    MenuSteps.back(menu);
    Emulator.waitFor("the exit question", () -> MenuSteps.dialog(menu) != null);
    assertEquals(new TextLayout(Resources.exitQuestion).toString(), MenuSteps.get(MenuSteps.dialog(menu), "content").toString());
    MenuSteps.answer(menu, false);
    Emulator.waitFor("the main menu", () -> MenuSteps.dialog(menu) == null);
    Emulator.frames(10);
    // Ten frames pass first, so a late quit after Cancel would show up here.
    assertTrue(Application.active && Emulator.inMode("MODE_MAIN_MENU") && MIDletBridge.getCurrentMIDlet() == Game.app);

    MenuSteps.back(menu);
    Emulator.waitFor("the exit question", () -> MenuSteps.dialog(menu) != null);
    MenuSteps.answer(menu, true);
    // Both checks are needed: the MIDlet is inactive and no longer the emulator's current one.
    Emulator.waitFor("the MIDlet destroyed", () -> !Application.active && MIDletBridge.getCurrentMIDlet() != Game.app);
  }
}
