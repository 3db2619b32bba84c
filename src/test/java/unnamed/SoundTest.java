package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Sound (job 22): SoundPlayer's requests reach MicroEmulator's MMAPI player (on TestAudioDevice's silent lines). */
public class SoundTest {
  static int playing() throws Exception {
    return ((Integer) Emulator.field(SoundPlayer.class, "currentPlayerIndex")).intValue();
  }

  @Test
  public void playersFollowTheSoundAndMusicOptions() throws Exception {
    Emulator.start();
    MenuSteps.toMainMenu(false);
    MenuList menu = MenuSteps.mainMenu();
    // Sound off: menu taps and back icons request nothing, and no player is made.
    MenuSteps.choose(menu, "CMD_OPTIONS");
    Emulator.waitFor("options", () -> Emulator.inMode("MODE_OPTIONS"));
    Form2 options = MenuSteps.options();
    MenuSteps.back(options);
    Emulator.waitFor("the main menu", () -> Emulator.inMode("MODE_MAIN_MENU"));
    assertFalse(Config.soundOn || Config.musicOn || SoundPlayer.initialized);
    assertEquals("[]", TestAudioDevice.calls.toString());

    // Sound on: the back icon's click is played once.
    MenuSteps.choose(menu, "CMD_OPTIONS");
    Emulator.waitFor("options", () -> Emulator.inMode("MODE_OPTIONS"));
    MenuSteps.tap(options, (Widget) MenuSteps.get(Game.game2, "soundChoice"));
    Emulator.waitFor("sound on", () -> Config.soundOn && SoundPlayer.initialized);
    for (byte[] sound : (byte[][]) Emulator.field(SoundPlayer.class, "rawSoundData")) {
      assertTrue("every sound of Resources.soundBank and soundBankIndex is read", sound != null && sound.length > 44);
    }
    MenuSteps.back(options);
    Emulator.waitFor("the main menu", () -> Emulator.inMode("MODE_MAIN_MENU"));
    assertEquals(Resources.soundClick, playing());
    assertEquals(Arrays.asList("open 1", "start 1"), TestAudioDevice.calls);

    // A menu tap's select effect takes the single player's place; music on stops it and loops the menu music.
    MenuSteps.choose(menu, "CMD_OPTIONS");
    Emulator.waitFor("options", () -> Emulator.inMode("MODE_OPTIONS"));
    MenuSteps.tap(options, (Widget) MenuSteps.get(Game.game2, "musicChoice"));
    Emulator.waitFor("the menu music", () -> TestAudioDevice.calls.contains("start 3"));
    assertEquals(Resources.menuMusic, playing());
    assertEquals(Arrays.asList("open 1", "start 1", "close 1", "open 2", "start 2", "stop 2", "close 2", "open 3", "loop 3 -1", "start 3"),
        TestAudioDevice.calls);

    // Music off stops it.
    MenuSteps.tap(options, (Widget) MenuSteps.get(Game.game2, "musicChoice"));
    Emulator.waitFor("the music stopped", () -> TestAudioDevice.calls.contains("stop 3"));
    assertFalse(Config.musicOn);
  }
}
