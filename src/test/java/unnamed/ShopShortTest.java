/*
 * Opens the shop on a fresh phone and buys the captain tower (towers[6]), which leaves the balance
 * below the bowling tower's (towers[5]) price. Buy on the bowling tower then switches the tower
 * screen to its purchase state and opens the SMS screen's confirm dialog, which asks for the
 * missing amount; nothing is paid yet. An accepting SMS connection is registered, the first coin
 * pack is bought, and OK completes the pending bowling purchase out of the new balance. member
 * reads private fields by reflection, and SmsPackTest uses it too.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The shop on a fresh phone: once the coins run short, Buy starts a purchase of the missing amount. */
public class ShopShortTest {
  /**
   * getDeclaredField looks only at the runtime class itself, so a field declared on a superclass
   * throws NoSuchFieldException.
   */
  static Object member(Object owner, String name) throws Exception {
    java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  @Test
  public void tooFewCoinsStartsAPurchaseOfTheMissingAmount() throws Exception {
    ShopBuyTest.openShop();
    SmsPurchaseScreen sms = SmsPurchaseScreen.getInstance();
    SaveData captain = TowerSelectScreen.towers[6];
    SaveData bowling = TowerSelectScreen.towers[5];
    ShopBuyTest.openDetails(6);
    ShopBuyTest.tapBuy();
    Emulator.waitFor("the captain tower", () -> captain.completed && !TowerSelectScreen.detailsOpen);
    int balance = sms.getBalance();
    // This shortfall is what makes Buy start a coin purchase instead of paying.
    assertTrue(balance < bowling.score);

    ShopBuyTest.openDetails(5);
    ShopBuyTest.tapBuy();
    int purchase = ((Integer) Emulator.field(TowerSelectScreen.class, "purchaseState")).intValue();
    Emulator.waitFor("the coin purchase", () -> Game.towerSelectScreen.current == purchase);
    assertEquals(((Integer) Emulator.field(SmsPurchaseScreen.class, "stateMenu")).intValue(), sms.current);
    assertEquals(Integer.valueOf(bowling.score), member(sms, "targetBalance"));
    // The dialog names the difference: for a price of 300 and a balance of 120 it must contain "
    // 180&".
    assertTrue(member(member(sms, "confirmDialog"), "content").toString().contains(" " + (bowling.score - balance) + "&"));
    assertFalse(bowling.completed);
    assertEquals(balance, sms.getBalance());

    // Yes (the left mark) goes on to the coin packs
    Rect yes = ((TimedItem) member(member(sms, "confirmDialog"), "leftButton")).box;
    Emulator.tap(yes.x + yes.width / 2, yes.y + yes.height / 2);
    int packs = ((Integer) Emulator.field(SmsPurchaseScreen.class, "stateMain")).intValue();
    Emulator.waitFor("the coin packs", () -> sms.current == packs);
    assertEquals(purchase, Game.towerSelectScreen.current);

    // a pack that covers the missing amount, once paid, completes the pending purchase
    SmsPackTest.AcceptingSms accepting = new SmsPackTest.AcceptingSms();
    org.microemu.microedition.ImplFactory.registerGCF("sms", accepting);
    // The finally unregisters the accepting delegate even when the wait fails, so later tests do
    // not send through it.
    try {
      Emulator.tap(34, 92); // the first pack
      Emulator.tap(87, 164); // Buy
      Form2 form = (Form2) member(sms, "mainMenu");
      // Waits for both the popup and a raised balance, so the credit has landed before it is read.
      Emulator.waitFor("the paid pack", () -> SmsPackTest.popup(form) != null && sms.getBalance() > balance);
    } finally {
      org.microemu.microedition.ImplFactory.unregistedGCF("sms", accepting);
    }
    int paid = sms.getBalance();
    assertTrue(paid >= bowling.score);
    Emulator.tap(87, 128); // OK
    Emulator.waitFor("the bowling tower", () -> bowling.completed && !TowerSelectScreen.detailsOpen);
    // The price is taken only after OK, from the balance the pack raised.
    assertEquals(paid - bowling.score, sms.getBalance());
  }
}
