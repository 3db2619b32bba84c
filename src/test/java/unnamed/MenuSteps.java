package unnamed;

/** A player's steps through the menus and forms, for the menu tests: taps land where the game lays things out. */
final class MenuSteps {
  static Object get(Object owner, String name) throws Exception {
    for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
      try {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
      } catch (NoSuchFieldException e) {
        if (type.getSuperclass() == null) {
          throw e;
        }
      }
    }
  }

  static int command(String name) throws Exception {
    return ((Integer) Emulator.field(Game2.class, name)).intValue();
  }

  static void tapBox(Rect box) throws Exception {
    Emulator.tap(box.x + box.width / 2, box.y + box.height / 2);
  }

  /** The question or notice over a menu (MenuList) or a form (Form2), or null. */
  static InfoPanel dialog(Object screen) throws Exception {
    return (InfoPanel) get(screen, screen instanceof MenuList ? "overlay" : "popup");
  }

  /** Taps the dialog's OK (left) or Cancel (right) icon, once its text is set and the icons are placed under it. */
  static void answer(Object screen, boolean ok) throws Exception {
    Emulator.waitFor("the dialog's text", () -> get(dialog(screen), "content") != null);
    Emulator.frames(2);
    tapBox(((TimedItem) get(dialog(screen), ok ? "leftButton" : "rightButton")).box);
  }

  /** Taps the screen's back (or exit) icon in the bottom-left corner. */
  static void back(Object screen) throws Exception {
    tapBox(((TimedItem) get(screen, "subView")).box);
  }

  /** Taps the row of a menu that issues the command. */
  static void choose(MenuList menu, String command) throws Exception {
    int[] ids = (int[]) get(menu, "itemIds");
    int row = 0;
    while (ids[row] != command(command)) {
      row++;
    }
    Rect bounds = (Rect) get(menu, "bounds");
    int height = ((Rect) Emulator.field(MenuList.class, "cellSize")).height;
    Emulator.tap(bounds.x + bounds.width / 2, bounds.y + row * height + height / 2);
  }

  /** Taps a widget of a form, at 3/4 of its width (a toggle's box, a selector's right arrow). */
  static void tap(Form2 form, Widget widget) throws Exception {
    Rect frame = (Rect) get(form, "layoutBounds");
    int top = ((Integer) get(form, "viewTop")).intValue() - ((Integer) get(form, "scrollOffset")).intValue();
    Emulator.tap(frame.x + widget.bounds.x + widget.bounds.width * 3 / 4, top + widget.bounds.y + widget.bounds.height / 2);
  }

  static Form2 options() throws Exception {
    return (Form2) get(Game.game2, "optionsScreen");
  }

  static MenuList mainMenu() throws Exception {
    return (MenuList) get(Game.game2, "menuScreen");
  }

  /** From the key screen: a key, then the sound question answered; waits for the main menu. */
  static void toMainMenu(boolean sound) throws Exception {
    Emulator.waitFor("press a key", () -> Emulator.inMode("MODE_PRESS_KEY"));
    Emulator.press(-5);
    Emulator.waitFor("the sound question", () -> Emulator.inMode("MODE_MAIN_MENU") && dialog(mainMenu()) != null);
    answer(mainMenu(), sound);
    Emulator.waitFor("the main menu", () -> dialog(mainMenu()) == null);
  }
}
