package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Launch (job 1) on a phone that defines no locale: the game starts in English. */
public class LocaleTest {
  @Test
  public void launchWithoutALocaleStartsInEnglish() throws Exception {
    System.clearProperty("microedition.locale");
    Emulator.startFresh();
    Emulator.waitFor("press a key", () -> Emulator.inMode("MODE_PRESS_KEY"));
    assertEquals("en", Config.languageCodes[Config.languageIndex]);
  }
}
