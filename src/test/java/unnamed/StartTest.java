package unnamed;

import org.junit.Test;

public class StartTest {
  @Test
  public void launchReachesTheMainMenu() throws Exception {
    Emulator.start();
    Emulator.waitFor("press a key", () -> Emulator.inMode("MODE_PRESS_KEY"));
    Emulator.press(-5);
    Emulator.waitFor("the main menu", () -> Emulator.inMode("MODE_MAIN_MENU"));
  }
}
