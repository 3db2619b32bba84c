/*
 * Starts the MIDlet, passes the press-a-key screen with key -5, and answers yes to the main menu's
 * first dialog. It then checks that sound and music are on and that the menu holds exactly six
 * commands in a fixed order, with Exit as the action of the menu's sub view.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
  @Test
  public void launchReachesTheMainMenu() throws Exception {
    Emulator.start();
    Emulator.waitFor("press a key", () -> Emulator.inMode("MODE_PRESS_KEY"));
    assertTrue("the check of Config.introSeen passes on this device", Config.introSeen);
    Emulator.press(-5);
    Emulator.waitFor("the main menu", () -> Emulator.inMode("MODE_MAIN_MENU"));

    // The sound question: yes turns sound and music on.
    MenuList menu = MenuSteps.mainMenu();
    assertEquals(new TextLayout(Resources.resumeText).toString(), MenuSteps.get(MenuSteps.dialog(menu), "content").toString());
    MenuSteps.answer(menu, true);
    Emulator.waitFor("the answer", () -> MenuSteps.dialog(menu) == null);
    assertTrue(Config.soundOn && Config.musicOn && SoundPlayer.initialized);

    // Play, SMS offers, SMS shop, Options, More games (sms.ini sets WAP-Games), More; Exit in the corner.
    int[] items = new int[6];
    // Only the first six ids are copied, since the array may be longer than the item count checked
    // next.
    System.arraycopy((int[]) MenuSteps.get(menu, "itemIds"), 0, items, 0, 6);
    assertEquals(6, ((Integer) MenuSteps.get(menu, "itemCount")).intValue());
    assertArrayEquals(new int[] { MenuSteps.command("CMD_PLAY"), MenuSteps.command("CMD_SHOP_OFFERS"), MenuSteps.command("CMD_SHOP"),
        MenuSteps.command("CMD_OPTIONS"), MenuSteps.command("CMD_WAP_GAMES"), MenuSteps.command("CMD_MORE") }, items);
    // Exit is not one of the six items; it is the sub view's action.
    assertEquals(MenuSteps.command("CMD_EXIT"), ((Integer) MenuSteps.get(MenuSteps.get(menu, "subView"), "actionId")).intValue());
  }
}
