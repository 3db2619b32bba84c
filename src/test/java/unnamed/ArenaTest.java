package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peldetra.Application;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import scores.ScoreServer;

/**
 * More > Records (OldArena) against the score server stand-in on loopback (stubs/hosts maps the game's
 * host to 127.0.0.1). One phone, one server; the tests run in name order and go on from each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ArenaTest {
  private static ScoreServer server;

  @BeforeClass
  public static void openArena() throws Exception {
    server = new ScoreServer(ScoreServer.PORT);
    Emulator.startFresh();
    MenuSteps.toMainMenu(false);
    Emulator.tap(87, 176); // More
    Emulator.waitFor("More", () -> Emulator.inMode("MODE_MORE_MENU"));
    Emulator.tap(86, 106); // Records
    Emulator.waitFor("the arena", () -> Emulator.inMode("MODE_RECORDS") && Game.arena.current == 0);
    Emulator.frames(5);
  }

  @AfterClass
  public static void stopServer() {
    if (server != null) {
      server.stop();
    }
  }

  static Object arena(String name) throws Exception {
    return Emulator.field(OldArena.class, name);
  }

  static String text(int id) {
    return new TextLayout(id).toString();
  }

  static String dialogText(Object screen) throws Exception {
    InfoPanel dialog = MenuSteps.dialog(screen);
    return dialog == null ? null : String.valueOf(MenuSteps.get(dialog, "content"));
  }

  /** Waits until the arena's menu or form shows the text, then taps its OK. */
  static void confirm(String menu, int id) throws Exception {
    Emulator.waitFor(text(id), () -> text(id).equals(dialogText(arena(menu))));
    MenuSteps.answer(arena(menu), true);
    Emulator.frames(5);
  }

  /** Taps a field of the registration form and types into the phone's own input form. */
  static void type(int y, String value) throws Exception {
    Emulator.tap(123, y);
    Emulator.waitFor("the input form", () -> Application.display.getCurrent() == InputScreen.getForm());
    InputScreen.getInputField().setString(value);
    MIDletBridge.getMIDletAccess(Game.app).getDisplayAccess().commandAction(InputScreen.getOkCommand(), InputScreen.getForm());
    Emulator.waitFor("the game", () -> Application.display.getCurrent() == Game.canvas);
    Emulator.frames(3);
  }

  /** Registers from the form, chooses the avatar in the grid's cell (column, row), confirms it saved and waits for the arena's menu. */
  static void register(String name, int column, int row) throws Exception {
    type(62, name);
    Emulator.tap(86, 152); // Register
    confirm("mainMenu", Resources.registeredText);
    Emulator.waitFor("the avatars", () -> Game.arena.current == 2);
    Emulator.frames(5);
    Emulator.tap(28 + column * 29, 65 + row * 29);
    // the wait notice shows first: the answer is the link (state 4) or the saved notice
    Emulator.waitFor("the answer", () -> Game.arena.current == 4 || text(Resources.avatarSavedText).equals(dialogText(arena("avatarMenu"))));
    if (Game.arena.current == 4) {
      // the first answer of a run brings the server's link: closed, the answer goes on
      Emulator.frames(5);
      MenuSteps.back(arena("resultMenu"));
    }
    confirm("avatarMenu", Resources.avatarSavedText);
    Emulator.waitFor("the arena's menu", () -> Game.arena.current == 0 && (Integer) arena("pendingCommand") == 0);
    Emulator.frames(5);
  }

  static void sendResult() throws Exception {
    Emulator.tap(86, 127); // Send result
    confirm("introMenu", Resources.resultSentText);
  }

  @Test
  public void a_shortNameIsRefusedWithoutARequest() throws Exception {
    Emulator.tap(86, 84); // Register
    Emulator.waitFor("the form", () -> Game.arena.current == 1);
    Emulator.frames(5);
    type(62, "ab");
    type(84, "reds");
    type(106, "12");
    Emulator.tap(86, 152); // Register
    confirm("mainMenu", Resources.nameErrorText);
    assertEquals(0, (int) (Integer) arena("pendingCommand"));
    assertEquals(0, ((int[]) arena("playerIds"))[0]);
  }

  @Test
  public void b_registeredPlayerChoosesAnAvatarAndSendsAResult() throws Exception {
    register("alice", 0, 2);
    int[] ids = (int[]) arena("playerIds");
    assertEquals(1, ids[0]);
    assertEquals(11, ((int[]) arena("avatarIds"))[0]); // the grid's cell 10 is the sheet's frame 11
    RecordStore avatars = RecordStore.openRecordStore("avatars", false);
    assertEquals(1, avatars.getNumRecords());
    avatars.closeRecordStore();
    sendResult();
    assertTrue(((boolean[]) arena("resultSent"))[0]);
  }

  @Test
  public void c_twoPlayersShowInTheTopListInRatingOrder() throws Exception {
    ((int[]) arena("playerIds"))[0] = 0; // a second phone: no server id yet
    Emulator.tap(86, 105); // Avatar: without an id it opens the form
    Emulator.waitFor("the form", () -> Game.arena.current == 1);
    Emulator.frames(5);
    register("bob", 4, 0);
    assertEquals(2, ((int[]) arena("playerIds"))[0]);
    sendResult();
    Emulator.tap(86, 171); // Top players
    Emulator.waitFor("the top list", () -> Game.arena.current == 3);
    assertEquals(2, (int) (Integer) arena("itemCount"));
    assertEquals(1, (int) (Integer) arena("listOffset"));
    String[] names = (String[]) arena("names");
    int[] ratings = (int[]) arena("ratings");
    int[] avatars = (int[]) arena("avatarIds");
    // bob sent later: more play time, the higher rating
    assertEquals("bob", names[1]);
    assertEquals("alice", names[2]);
    assertTrue(ratings[1] + " > " + ratings[2], ratings[1] > ratings[2]);
    assertEquals(5, avatars[1]);
    assertEquals(11, avatars[2]);
    assertNotNull(((Form2) arena("listMenu")));
    MenuSteps.back(arena("listMenu"));
    Emulator.waitFor("the arena's list", () -> Game.arena.current == 0);
    Emulator.frames(5);
  }

  @Test
  public void d_stoppedServerShowsTheConnectionErrorWithTheSetupLink() throws Exception {
    server.stop();
    server = null;
    Emulator.tap(86, 171); // Top players
    Emulator.waitFor(text(Resources.connectionErrorText), () -> text(Resources.connectionErrorText).equals(dialogText(arena("introMenu"))));
    assertNotNull(MenuSteps.get(MenuSteps.dialog(arena("introMenu")), "rightButton")); // setup
    MenuSteps.answer(arena("introMenu"), true);
    Emulator.waitFor("the dialog closed", () -> MenuSteps.dialog(arena("introMenu")) == null);
  }

  @Test
  public void e_registeredProfileWithoutTheAvatarsRecordKeepsTheArena() throws Exception {
    Emulator.waitFor("the arena's menu", () -> Game.arena.current == 0);
    try {
      RecordStore.deleteRecordStore("avatars");
    } catch (RecordStoreNotFoundException e) {
      // never saved: missing already
    }
    java.lang.reflect.Field avatar = OldArena.class.getDeclaredField("arenaAvatar");
    avatar.setAccessible(true);
    avatar.set(null, null);
    ((int[]) arena("playerIds"))[0] = 1; // a server id: registered
    Emulator.frames(10);
    assertTrue(Emulator.inMode("MODE_RECORDS"));
  }
}
