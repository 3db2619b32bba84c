package unnamed;

/** Player steps shared by the pause, power-up and result tests: into the first level, hints closed, waits in game time. */
final class LevelSteps {
  private LevelSteps() {
  }

  static int state(String name) throws Exception {
    return ((Number) Emulator.field(GamePlay.class, name)).intValue();
  }

  static Object member(Object owner, String name) throws Exception {
    java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  static Rect rect(Class<?> owner, String name) throws Exception {
    return (Rect) Emulator.field(owner, name);
  }

  static void tapIn(Rect r) throws Exception {
    Emulator.tap(r.x + r.width / 2, r.y + r.height / 2);
  }

  /** Main menu (sound question answered no), Play, the first cell of the level map, the story pages. */
  static void enterFirstLevel() throws Exception {
    Emulator.start();
    Emulator.waitFor("press a key", () -> Emulator.inMode("MODE_PRESS_KEY"));
    Emulator.press(-5);
    Emulator.waitFor("the main menu", () -> Emulator.inMode("MODE_MAIN_MENU"));
    Object menu = member(Game.game2, "menuScreen");
    Emulator.waitFor("the sound question", () -> member(menu, "overlay") != null);
    Emulator.frames(5);
    tapIn(((TimedItem) member(member(menu, "overlay"), "rightButton")).box);
    Emulator.waitFor("the sound question closed", () -> member(menu, "overlay") == null);
    Rect list = (Rect) member(menu, "bounds");
    Emulator.tap(list.x + list.width / 2, list.y + rect(MenuList.class, "cellSize").height / 2);
    Emulator.waitFor("the level map", () -> Emulator.inMode("MODE_GAME") && Game.gamePlay.current == state("stateLevelMap"));
    Emulator.frames(10);
    Rect cell = rect(Intro.class, "cellSize");
    Emulator.tap((cell.x >> 1) + (cell.x + cell.width) / 2, cell.y + cell.height / 2);
    long end = System.currentTimeMillis() + 30000L;
    while (Game.gamePlay.current != GamePlay.stateGame && Game.gamePlay.current != GamePlay.stateHint) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("the first level did not start (state " + Game.gamePlay.current + ")");
      }
      if (Game.gamePlay.current == state("stateStory")) {
        Emulator.tap(88, 100);
      } else {
        Emulator.frames(2);
      }
    }
    closeHints();
  }

  /** A hint pop-up holds the game (stateHint) until its OK is tapped. */
  static void closeHints() throws Exception {
    for (int i = 0; i < 20 && Game.gamePlay.current == GamePlay.stateHint; i++) {
      Emulator.frames(3);
      Object ok = member(Emulator.field(GameScreen.class, "hintPanel"), "leftButton");
      if (ok != null && Game.gamePlay.current == GamePlay.stateHint) {
        tapIn(((TimedItem) ok).box);
        Emulator.frames(10);
      }
    }
  }

  /** Lets the game run until the condition holds, closing the hints it raises meanwhile. */
  static void playUntil(String what, long ms, Emulator.Condition condition) throws Exception {
    long end = System.currentTimeMillis() + ms;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what + " (state " + Game.gamePlay.current + ")");
      }
      closeHints();
      Thread.sleep(20L);
    }
  }

  /** Taps a power-up slot of the HUD (0 armor, 1 damage, 2 blast). */
  static void tapPowerUp(int slot) throws Exception {
    Emulator.tap(Level.titleLabel.x + (Level.titleLabel.width + Level.panelX) * slot + Level.titleLabel.width / 2,
        Level.titleLabel.y + Level.titleLabel.height / 2);
  }

  /** A power-up not yet owned opens its page in the shop: Buy, then back to the game. */
  static void buyInShop() throws Exception {
    Emulator.waitFor("the shop", () -> Game.gamePlay.current == GamePlay.stateShop && TowerSelectScreen.detailsOpen);
    Emulator.frames(5);
    Rect button = rect(TowerSelectScreen.class, "buttonRect");
    Emulator.tap(Config.screenRect.width - button.x - button.width / 2, button.y + button.height / 2);
    Emulator.waitFor("the purchase", () -> !TowerSelectScreen.detailsOpen);
    Emulator.frames(5);
    tapIn(button);
    playUntil("the game", 10000L, () -> Game.gamePlay.current == GamePlay.stateGame);
  }
}
