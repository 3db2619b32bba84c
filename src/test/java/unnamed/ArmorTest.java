/*
 * Checks that bought armor absorbs a leak. After the shop purchase, the second power-up tap
 * charges the armor cost and loads the charges. A leak then uses one charge while the lives stay
 * at their maximum.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArmorTest {
  @Test
  public void armorAbsorbsALeak() throws Exception {
    LevelSteps.enterFirstLevel();
    LevelSteps.tapPowerUp(0);
    LevelSteps.buyInShop();
    int balance = SmsPurchaseScreen.getInstance().getBalance();
    int charges = ((Number) Emulator.field(Difficulty.class, "armorChargesPerBuy")).intValue();
    LevelSteps.tapPowerUp(0);
    Emulator.waitFor("the armor", () -> Difficulty.armorCharges == charges);
    assertEquals(balance - ((Number) Emulator.field(Difficulty.class, "armorCost")).intValue(), SmsPurchaseScreen.getInstance().getBalance());
    // Plays for up to 60 seconds, until a creep's leak spends a charge.
    LevelSteps.playUntil("a leak", 60000L, () -> Difficulty.armorCharges < charges);
    assertEquals(charges - 1, Difficulty.armorCharges);
    assertEquals(Level.maxLives, Level.lives);
  }
}
