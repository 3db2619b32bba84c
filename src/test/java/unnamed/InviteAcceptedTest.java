/*
 * Drives the invite offered among the coin packs with an SMS connection that accepts the message.
 * It checks the address and the WAP link text that were sent, that the number lands in the first
 * purchase slot, and that the balance rises by exactly ten.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;

/** An invite that the SMS connection accepts (test tree only): the number is stored and credited. */
public class InviteAcceptedTest {
  @Test
  public void acceptedInviteStoresTheNumberAndCredits() throws Exception {
    InviteTest.mainMenu();
    SmsPackTest.AcceptingSms accepting = new SmsPackTest.AcceptingSms();
    // Registered before any tap, so the Send later in the test reaches this connection, whose
    // recorded url and text the asserts read.
    ImplFactory.registerGCF("sms", accepting);
    SmsPurchaseScreen packs = SmsPurchaseScreen.getInstance();
    // Read before anything is bought, so the last check can expect exactly ten more.
    int balance = packs.getBalance();
    int stateSms = ((Integer) Emulator.field(SmsPurchaseScreen.class, "stateSms")).intValue();
    int stateMain = ((Integer) Emulator.field(SmsPurchaseScreen.class, "stateMain")).intValue();
    Emulator.tap(87, 88); // Get coins
    Emulator.waitFor("the SMS packs", () -> Emulator.inMode("MODE_SHOP") && packs.current == stateMain);
    Emulator.frames(5);
    Emulator.tap(139, 93); // the invite option, after the three packs
    Emulator.tap(87, 164); // Buy
    Emulator.waitFor("the invite screen", () -> packs.current == stateSms);
    Emulator.tap(87, 90); // the number field
    InviteTest.type("+15550002222", true);
    InviteTest.sendAndWaitFor(Resources.sentMessage);
    // The expected text follows sms.ini's WAP-Link value, split on ':', rather than a fixed
    // string.
    String link = ConfigFile.loadUtf("sms.ini", ':').getRequired("WAP-Link");
    assertEquals("sms://+15550002222", accepting.url);
    assertEquals(link, accepting.text);
    Emulator.tap(87, 128); // OK
    // A wait rather than an assert, because purchases[0] holds the number only once the OK tap is
    // handled.
    Emulator.waitFor("the number stored", () -> "+15550002222".equals(((String[]) InviteTest.getField(packs, "purchases"))[0]));
    assertEquals(balance + 10, packs.getBalance());
  }
}
