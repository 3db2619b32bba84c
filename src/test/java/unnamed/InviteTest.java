package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.peldetra.Application;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Invite a friend (More > Extras, or the invite option among the SMS packs) with the refusing SMS stand-in. */
public class InviteTest {
  private static boolean soundAnswered;

  /** Starts the MIDlet on a fresh phone (once) and waits for the main menu. */
  static void mainMenu() throws Exception {
    Emulator.startFresh();
    if (!soundAnswered) {
      soundAnswered = true;
      Emulator.waitFor("press a key", () -> Emulator.inMode("MODE_PRESS_KEY"));
      Emulator.press(-5);
      Emulator.waitFor("the main menu", () -> Emulator.inMode("MODE_MAIN_MENU"));
      Emulator.frames(10);
      Emulator.tap(114, 120); // "no" to the sound question
    }
    Emulator.waitFor("the main menu", () -> Emulator.inMode("MODE_MAIN_MENU"));
    Emulator.frames(5);
  }

  /** The text of the popup a form shows, or null. */
  static String popup(Form2 form) throws Exception {
    java.lang.reflect.Field field = Form2.class.getDeclaredField("popup");
    field.setAccessible(true);
    Object panel = field.get(form);
    if (panel == null) {
      return null;
    }
    field = InfoPanel.class.getDeclaredField("content");
    field.setAccessible(true);
    return field.get(panel).toString();
  }

  /** Waits for InputScreen's native form, types the text into its field and presses a soft key. */
  static void type(String text, boolean ok) throws Exception {
    Emulator.waitFor("the native input form", () -> Application.display.getCurrent() == InputScreen.getForm());
    InputScreen.getInputField().setString(text);
    MIDletBridge.getMIDletAccess(Game.app).getDisplayAccess()
        .commandAction(ok ? InputScreen.getOkCommand() : InputScreen.getBackCommand(), InputScreen.getForm());
    Emulator.waitFor("the game canvas", () -> Application.display.getCurrent() == Game.canvas);
    Emulator.frames(3);
  }

  static void sendAndWaitFor(int text) throws Exception {
    WapScreen wap = WapScreen.getInstance();
    String expected = new TextLayout(text).toString();
    Emulator.tap(87, 141); // Send
    Emulator.waitFor(expected, () -> expected.equals(popup(WapScreen.getMainForm(wap))));
  }

  static String sentTo() throws Exception {
    return ((String[]) Emulator.field(SmsNotifier.class, "addresses"))[0];
  }

  @Test
  public void typedNumberReachesSmsNotifierAndFailedIsShown() throws Exception {
    mainMenu();
    Emulator.tap(87, 176); // More
    Emulator.waitFor("More", () -> Emulator.inMode("MODE_MORE_MENU"));
    Emulator.tap(86, 150); // Extras
    Emulator.waitFor("Extras", () -> Emulator.inMode("MODE_EXTRAS"));
    Emulator.frames(3);
    Sprite splash = (Sprite) Emulator.field(PanelRenderer.class, "splashSprite"); // behind the form, on the bottom edge
    assertEquals(Config.screenRect.height - splash.getFrameBounds(0).height, splash.position.y);
    Emulator.tap(87, 90); // the number field
    type("+15550001111", true);
    assertEquals("+15550001111", WapScreen.getInstance().getNumber());
    sendAndWaitFor(Resources.failedMessage);
    assertEquals("sms://+15550001111", sentTo());
    assertEquals(ConfigFile.loadUtf("sms.ini", ':').getRequired("WAP-Link"), Emulator.field(SmsNotifier.class, "payloadText"));
    Emulator.tap(87, 128); // OK
    Emulator.waitFor("More", () -> Emulator.inMode("MODE_MORE_MENU"));
    Emulator.tap(13, 215); // back
  }

  @Test
  public void refusedInviteToAChosenContactCreditsNothing() throws Exception {
    mainMenu();
    SmsPurchaseScreen packs = SmsPurchaseScreen.getInstance();
    int balance = packs.getBalance();
    int stateSms = ((Integer) Emulator.field(SmsPurchaseScreen.class, "stateSms")).intValue();
    int stateMain = ((Integer) Emulator.field(SmsPurchaseScreen.class, "stateMain")).intValue();
    Emulator.tap(87, 88); // Get coins
    Emulator.waitFor("the SMS packs", () -> Emulator.inMode("MODE_SHOP") && packs.current == stateMain);
    Emulator.frames(5);
    Emulator.tap(139, 93); // the invite option, after the three packs
    Emulator.tap(87, 164); // Buy
    Emulator.waitFor("the invite screen", () -> packs.current == stateSms);
    WapScreen wap = WapScreen.getInstance();
    Emulator.tap(87, 115); // From contacts
    Emulator.waitFor("the contacts", () -> wap.current == 1);
    Emulator.tap(87, 116); // the second contact, who has two numbers
    Emulator.waitFor("the contact's numbers", () -> wap.current == 2);
    Emulator.tap(87, 116); // the second number
    Emulator.waitFor("the chosen number", () -> wap.current == 0);
    assertEquals("+15555550103", wap.getNumber());
    sendAndWaitFor(Resources.failedMessage);
    assertEquals("sms://+15555550103", sentTo());
    Emulator.tap(87, 128); // OK
    Emulator.waitFor("the SMS packs", () -> packs.current == stateMain);
    Emulator.frames(5);
    assertEquals(balance, packs.getBalance());
    assertArrayEquals(new String[3], (String[]) getField(packs, "purchases"));
    Emulator.tap(13, 215); // back to the shop
    Emulator.waitFor("the shop", () -> packs.done);
    Emulator.frames(10);
    Emulator.tap(13, 215); // back to the main menu
  }

  @Test
  public void phoneFieldOpensAfterTheArenaRankField() throws Exception {
    mainMenu();
    Emulator.tap(87, 176); // More
    Emulator.tap(86, 106); // Records
    Emulator.waitFor("the arena", () -> Emulator.inMode("MODE_RECORDS"));
    Emulator.frames(5);
    Emulator.tap(86, 84); // Register
    Emulator.waitFor("the arena's form", () -> Game.arena.current == 1);
    Emulator.frames(5);
    Emulator.tap(125, 105); // the rank field: digits, at most 2
    type("", false);
    Emulator.tap(13, 215); // back to the arena's list
    Emulator.waitFor("the arena's list", () -> Game.arena.current == 0);
    Emulator.frames(5);
    Emulator.tap(13, 215); // back to More
    Emulator.waitFor("More", () -> Emulator.inMode("MODE_MORE_MENU"));
    Emulator.tap(86, 150); // Extras
    Emulator.waitFor("Extras", () -> Emulator.inMode("MODE_EXTRAS"));
    Emulator.tap(87, 90); // the number field: a phone number, at most 18
    type("+155500022223333", true);
    assertEquals("+155500022223333", WapScreen.getInstance().getNumber());
    Emulator.tap(13, 215); // back
    Emulator.waitFor("More", () -> Emulator.inMode("MODE_MORE_MENU"));
    Emulator.tap(13, 215); // back
  }

  static Object getField(Object owner, String name) throws Exception {
    java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }
}
