package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** More (job 4): Help, Records (the arena opens), About, Extras (the invite screen opens), Version; back returns. */
public class MoreMenuTest {
  static MenuList more() throws Exception {
    return (MenuList) MenuSteps.get(Game.game2, "moreMenu");
  }

  interface Screen {
    Object get() throws Exception;
  }

  /** Chooses an item of More, waits for its screen, taps its back icon and waits for More again. */
  static void visit(String command, String mode, Screen screen) throws Exception {
    MenuSteps.choose(more(), command);
    Emulator.waitFor(mode, () -> Emulator.inMode(mode));
    Emulator.frames(5);
    MenuSteps.back(screen.get());
    Emulator.waitFor("More", () -> Emulator.inMode("MODE_MORE_MENU"));
  }

  @Test
  public void moreOpensEachItemAndBackReturns() throws Exception {
    Emulator.start();
    MenuSteps.toMainMenu(false);
    MenuSteps.choose(MenuSteps.mainMenu(), "CMD_MORE");
    Emulator.waitFor("More", () -> Emulator.inMode("MODE_MORE_MENU"));
    visit("CMD_RECORDS", "MODE_RECORDS", () -> Emulator.field(OldArena.class, "introMenu"));
    visit("CMD_ABOUT", "MODE_ABOUT", () -> MenuSteps.get(Game.game2, "aboutScreen"));
    visit("CMD_EXTRAS", "MODE_EXTRAS", () -> MenuSteps.get(WapScreen.getInstance(), "mainForm"));

    Object version = ((Object[]) MenuSteps.get(MenuSteps.get(Game.game2, "versionScreen"), "items"))[0];
    String text = MenuSteps.get(version, "textSource").toString();
    java.util.Properties descriptor = new java.util.Properties(); // towers.jad's "key: value" lines
    descriptor.load(new java.io.FileInputStream("towers.jad"));
    assertTrue(text, text.contains(" " + descriptor.getProperty("MIDlet-Version") + " "));
    visit("CMD_VERSION", "MODE_VERSION", () -> MenuSteps.get(Game.game2, "versionScreen"));

    // Help's back goes to the main menu, and so does More's.
    MenuSteps.choose(more(), "CMD_HELP");
    Emulator.waitFor("help", () -> Emulator.inMode("MODE_HELP"));
    MenuSteps.back(MenuSteps.get(Game.game2, "helpScreen"));
    Emulator.waitFor("the main menu", () -> Emulator.inMode("MODE_MAIN_MENU"));
    MenuSteps.choose(MenuSteps.mainMenu(), "CMD_MORE");
    Emulator.waitFor("More", () -> Emulator.inMode("MODE_MORE_MENU"));
    MenuSteps.back(more());
    Emulator.waitFor("the main menu", () -> Emulator.inMode("MODE_MAIN_MENU"));
    assertEquals(null, MenuSteps.dialog(MenuSteps.mainMenu()));
  }
}
