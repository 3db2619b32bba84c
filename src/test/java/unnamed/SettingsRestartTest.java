package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Base64;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Settings and progress survive a restart (jobs 3 and 5): options are changed on a phone whose record
 * stores are MicroEmulator's files under a fresh user.home; a second JVM starts the MIDlet on the same
 * phone and prints what it read back.
 */
public class SettingsRestartTest {
  static final String[] HOST = { "--rms", "file", "--appclassloader", "system", "com.peldetra.Application" };

  /** The settings as the game holds them, and its two record stores. */
  static String state() throws Exception {
    return "sound=" + Config.soundOn + " music=" + Config.musicOn + " vibration=" + Config.vibrationOn
        + " language=" + Config.languageCodes[Config.languageIndex] + " started=" + MenuSteps.get(Game.game2, "gameStarted")
        + " game=" + record("game") + " game_play=" + record("game_play");
  }

  static String record(String name) throws Exception {
    RecordStore store = RecordStore.openRecordStore(name, false);
    try {
      return Base64.getEncoder().encodeToString(store.getRecord(1));
    } finally {
      store.closeRecordStore();
    }
  }

  /** The second start: the MIDlet reads the stores at its first frame and writes them back. */
  public static void main(String[] args) throws Exception {
    Headless.main(HOST);
    Emulator.waitFor("press a key", () -> Emulator.inMode("MODE_PRESS_KEY"));
    System.out.println("READ " + state());
    System.exit(0);
  }

  @Test
  public void settingsAndProgressAreReadBackAtTheNextStart() throws Exception {
    File phone = Files.createTempDirectory("phone").toFile();
    System.setProperty("user.home", phone.getPath());
    Headless.main(HOST);
    MenuSteps.toMainMenu(false);
    // A game is started, then the player goes back to the menu.
    MenuSteps.choose(MenuSteps.mainMenu(), "CMD_PLAY");
    Emulator.waitFor("the level map", () -> Emulator.inMode("MODE_GAME"));
    Emulator.frames(10);
    MenuSteps.tapBox(((TimedItem) Emulator.field(Intro.class, "exitButton")).box);
    Emulator.waitFor("the main menu", () -> Emulator.inMode("MODE_MAIN_MENU"));

    // Options: sound on, vibration on, the next language; back shows the restart notice, then saves.
    MenuSteps.choose(MenuSteps.mainMenu(), "CMD_OPTIONS");
    Emulator.waitFor("options", () -> Emulator.inMode("MODE_OPTIONS"));
    Form2 options = MenuSteps.options();
    MenuSteps.tap(options, (Widget) MenuSteps.get(Game.game2, "soundChoice"));
    MenuSteps.tap(options, (Widget) MenuSteps.get(Game.game2, "vibrationChoice"));
    MenuSteps.tap(options, (Widget) MenuSteps.get(Game.game2, "languageChoice"));
    Emulator.waitFor("the choices", () -> Config.soundOn && Config.vibrationOn && Config.languageIndex == 1);
    MenuSteps.back(options);
    Emulator.waitFor("the restart notice", () -> MenuSteps.dialog(options) != null);
    assertEquals(new TextLayout(Resources.languageNotice).toString(), MenuSteps.get(MenuSteps.dialog(options), "content").toString());
    MenuSteps.answer(options, true);
    Emulator.waitFor("the main menu", () -> Emulator.inMode("MODE_MAIN_MENU"));
    Emulator.frames(5);
    String saved = state();
    assertEquals("sound=true music=false vibration=true language=ru started=true", saved.substring(0, saved.indexOf(" game=")));

    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    Process second = new ProcessBuilder(java, "-Duser.home=" + phone.getPath(), "-Djava.awt.headless=true", "-Dmicroedition.locale=en",
        "-cp", classPath, SettingsRestartTest.class.getName()).redirectErrorStream(true).start();
    String read = null;
    BufferedReader out = new BufferedReader(new InputStreamReader(second.getInputStream(), "UTF-8"));
    for (String line; (line = out.readLine()) != null; ) {
      if (line.startsWith("READ ")) {
        read = line.substring(5);
      }
    }
    second.waitFor();
    delete(phone);
    assertEquals(saved, read);
  }

  static void delete(File file) {
    File[] inside = file.listFiles();
    for (int i = 0; inside != null && i < inside.length; i++) {
      delete(inside[i]);
    }
    file.delete();
  }
}
