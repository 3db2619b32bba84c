package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The shop from the main menu on a fresh phone: a tower bought with coins is paid, owned and saved. */
public class ShopBuyTest {
  // The main menu's shop, its tower page showing.
  static void openShop() throws Exception {
    Emulator.startFresh();
    Emulator.waitFor("press a key", () -> Emulator.inMode("MODE_PRESS_KEY"));
    Emulator.press(-5);
    Emulator.waitFor("the main menu", () -> Emulator.inMode("MODE_MAIN_MENU"));
    Emulator.frames(10);
    Emulator.tap(116, 121); // sound: no
    Emulator.frames(5);
    Emulator.tap(87, 110); // Shop
    Emulator.waitFor("the shop", () -> Emulator.inMode("MODE_SHOP") && !Game.towerSelectScreen.done);
    Emulator.frames(5);
  }

  // Taps the shop's cell of towers[index] and waits for its details.
  static void openDetails(int index) throws Exception {
    Rect cell = (Rect) Emulator.field(TowerSelectScreen.class, "cellRect");
    int spacing = ((Integer) Emulator.field(TowerSelectScreen.class, "cellSpacing")).intValue();
    Emulator.tap(cell.x + (index % 4) * (cell.width + spacing) + cell.width / 2, cell.y + (index / 4) * cell.height + cell.height / 2);
    Emulator.waitFor("the details", () -> TowerSelectScreen.detailsOpen && TowerSelectScreen.selectedItem == TowerSelectScreen.towers[index]);
  }

  // Taps the buy button of the details.
  static void tapBuy() throws Exception {
    Rect button = (Rect) Emulator.field(TowerSelectScreen.class, "buttonRect");
    Emulator.tap(Config.screenRect.width - button.x - button.width / 2, button.y + button.height / 2);
  }

  // A record of the game's own, read through its own cipher.
  static DataInputStream record(String name) throws Exception {
    RecordStore store = RecordStore.openRecordStore(name, false);
    byte[] data = store.getRecord(1);
    store.closeRecordStore();
    return new DataInputStream(new CipherInputStream(new ByteArrayInputStream(data), Config.resKey));
  }

  // The coin balance saved in RMS "game": after SmsNotifier's two ints.
  static int savedBalance() throws Exception {
    DataInputStream in = record("game");
    in.readInt();
    in.readInt();
    return in.readInt();
  }

  @Test
  public void buyingWithEnoughCoinsPaysOwnsAndSaves() throws Exception {
    openShop();
    SaveData splash = TowerSelectScreen.towers[1];
    int balance = SmsPurchaseScreen.getInstance().getBalance();
    assertFalse(splash.completed);
    assertTrue(balance >= splash.score);
    openDetails(1);
    tapBuy();
    Emulator.waitFor("the purchase", () -> splash.completed && !TowerSelectScreen.detailsOpen);
    assertEquals(balance - splash.score, SmsPurchaseScreen.getInstance().getBalance());
    assertTrue(TowerSelectScreen.towerUnlocked[splash.progress]);
    assertEquals(balance - splash.score, savedBalance());
    // "game_play" read back through the game's own reader brings the bought tower back
    splash.completed = false;
    java.lang.reflect.Method read = GamePlay.class.getDeclaredMethod("readState", DataInputStream.class);
    read.setAccessible(true);
    read.invoke(null, record("game_play"));
    assertTrue(splash.completed);
  }
}
