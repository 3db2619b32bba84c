package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/** SMS coin packs from the main menu's "Get coins": a refused send credits nothing, an accepted one credits its pack. */
public class SmsPackTest {
  private static boolean soundAnswered;

  /** Test-only "sms://" connections that accept every send and keep the last one. */
  static final class AcceptingSms implements ConnectorDelegate, MessageConnection, TextMessage {
    String url;
    String text;

    public Connection open(String name) {
      url = name;
      return this;
    }

    public Connection open(String name, int mode) {
      return open(name);
    }

    public Connection open(String name, int mode, boolean timeouts) {
      return open(name);
    }

    public DataInputStream openDataInputStream(String name) throws IOException {
      throw new IOException(name);
    }

    public DataOutputStream openDataOutputStream(String name) throws IOException {
      throw new IOException(name);
    }

    public InputStream openInputStream(String name) throws IOException {
      throw new IOException(name);
    }

    public OutputStream openOutputStream(String name) throws IOException {
      throw new IOException(name);
    }

    public Message newMessage(String type) {
      return this;
    }

    public void setPayloadText(String data) {
      text = data;
    }

    public void send(Message msg) {
    }

    public void close() {
    }
  }

  /** Starts the MIDlet on a fresh phone (once) and waits for the main menu. */
  static void mainMenu() throws Exception {
    Emulator.startFresh();
    if (!soundAnswered) {
      soundAnswered = true;
      Emulator.waitFor("press a key", () -> Emulator.inMode("MODE_PRESS_KEY"));
      Emulator.press(-5);
      Emulator.waitFor("the main menu", () -> Emulator.inMode("MODE_MAIN_MENU"));
      Emulator.frames(10);
      Emulator.tap(116, 121); // sound: no
    }
    Emulator.waitFor("the main menu", () -> Emulator.inMode("MODE_MAIN_MENU"));
    Emulator.frames(5);
  }

  /** The text of the popup a form shows, or null. */
  static String popup(Form2 form) throws Exception {
    Object panel = ShopShortTest.member(form, "popup");
    return panel == null ? null : ShopShortTest.member(panel, "content").toString();
  }

  /** sms.ini's value for pack `pack` (1-3) of the key named by Property-SMS-`property`. */
  static String packValue(String property, int pack) {
    ConfigFile sms = ConfigFile.loadUtf("sms.ini", ':');
    return sms.getRequired(sms.getRequired("Property-SMS-" + property) + (pack > 1 ? "" + pack : ""));
  }

  // From the main menu: "Get coins", a tap on pack `index` (0-2) and on Buy, the popup `expectedText`, OK, back twice.
  static void buyPack(int index, int expectedText) throws Exception {
    SmsPurchaseScreen packs = SmsPurchaseScreen.getInstance();
    int stateMain = ((Integer) Emulator.field(SmsPurchaseScreen.class, "stateMain")).intValue();
    Emulator.tap(87, 88); // Get coins
    Emulator.waitFor("the SMS packs", () -> Emulator.inMode("MODE_SHOP") && packs.current == stateMain);
    Emulator.frames(5);
    Emulator.tap(34 + 35 * index, 92);
    assertEquals(index, ((GridSelector) ShopShortTest.member(packs, "optionSelector")).selected);
    Emulator.tap(87, 164); // Buy
    Form2 form = (Form2) ShopShortTest.member(packs, "mainMenu");
    String expected = new TextLayout(expectedText).toString();
    Emulator.waitFor(expected, () -> expected.equals(popup(form)));
    Emulator.tap(87, 128); // OK
    Emulator.waitFor("the popup to close", () -> popup(form) == null);
    Emulator.tap(13, 215); // back to the shop
    Emulator.tap(13, 215); // back to the main menu
  }

  @Test
  public void aTapHitsAPackWhereItIsDrawn() throws Exception {
    mainMenu();
    SmsPurchaseScreen packs = SmsPurchaseScreen.getInstance();
    int stateMain = ((Integer) Emulator.field(SmsPurchaseScreen.class, "stateMain")).intValue();
    Emulator.tap(87, 88); // Get coins
    Emulator.waitFor("the SMS packs", () -> Emulator.inMode("MODE_SHOP") && packs.current == stateMain);
    Emulator.frames(5);
    Form2 form = (Form2) ShopShortTest.member(packs, "mainMenu");
    GridSelector grid = (GridSelector) ShopShortTest.member(packs, "optionSelector");
    Rect cell = (Rect) ShopShortTest.member(grid, "cellFrame");
    int columns = ((Integer) ShopShortTest.member(grid, "columns")).intValue();
    int spacing = (grid.bounds.width - cell.width * columns) / (columns + 1);
    int left = ((Rect) MenuSteps.get(form, "layoutBounds")).x + grid.bounds.x + spacing + cell.width / 2;
    int top = ((Integer) MenuSteps.get(form, "viewTop")).intValue() - ((Integer) MenuSteps.get(form, "scrollOffset")).intValue()
        + grid.bounds.y + cell.height / 4; // the packs are drawn a quarter of their height into the row
    Emulator.tap(left + 2 * (cell.width + spacing), top + cell.height - 1); // the bottom of pack 3
    assertEquals(2, grid.selected);
    Emulator.tap(left + cell.width + spacing, top - 2); // just above pack 2
    assertEquals(2, grid.selected);
    Emulator.tap(13, 215); // back to the shop
    Emulator.waitFor("the shop", () -> packs.done);
    Emulator.frames(10);
    Emulator.tap(13, 215); // back to the main menu
  }

  @Test
  public void refusedSmsCreditsNothingAndShowsTheError() throws Exception {
    mainMenu();
    int balance = SmsPurchaseScreen.getInstance().getBalance();
    buyPack(2, Resources.errorText);
    assertEquals("sms://" + packValue("Number", 3), ((String[]) Emulator.field(SmsNotifier.class, "addresses"))[0]);
    assertEquals(packValue("Content", 3), Emulator.field(SmsNotifier.class, "payloadText"));
    assertEquals(balance, SmsPurchaseScreen.getInstance().getBalance());
    assertEquals(balance, ShopBuyTest.savedBalance());
  }

  @Test
  public void acceptedSmsCreditsItsPackAndSavesIt() throws Exception {
    mainMenu();
    SmsPurchaseScreen packs = SmsPurchaseScreen.getInstance();
    int balance = packs.getBalance();
    AcceptingSms accepting = new AcceptingSms();
    ImplFactory.registerGCF("sms", accepting);
    try {
      buyPack(1, Resources.purchaseDoneText);
    } finally {
      ImplFactory.unregistedGCF("sms", accepting);
    }
    assertEquals("sms://" + packValue("Number", 2), accepting.url);
    assertEquals(packValue("Content", 2), accepting.text);
    int credited = SmsPurchaseScreen.getAmounts(packs)[1];
    assertEquals(balance + credited, packs.getBalance());
    assertEquals(balance + credited, ShopBuyTest.savedBalance());
  }
}
