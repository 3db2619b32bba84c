package unnamed;

import org.microemu.app.Headless;

/** Starts the MIDlet once per test JVM in MicroEmulator's headless device, with its descriptor as README starts it, and drives it as a player. */
public final class Emulator {
  private static boolean started;

  public static synchronized void start() throws Exception {
    if (!started) {
      started = true;
      Headless.main(new String[] { "--appclassloader", "system", "com.peldetra.Application", "--propertiesjad", "towers.jad" });
    }
  }

  // A private static of the game's own, read by name.
  public static Object field(Class<?> owner, String name) throws Exception {
    java.lang.reflect.Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(null);
  }

  public static boolean inMode(String name) throws Exception {
    return Game.game2.current == ((Integer) field(Game2.class, name)).intValue();
  }

  public interface Condition {
    boolean holds() throws Exception;
  }

  public static void waitFor(String what, Condition condition) throws Exception {
    long end = System.currentTimeMillis() + 20000L;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what + " (mode " + Game.game2.current + ")");
      }
      Thread.sleep(20L);
    }
  }

  public static void frames(int count) throws Exception {
    Thread.sleep(count * 40L);
  }

  public static void press(int key) throws Exception {
    Game.canvas.keyPressed(key);
    frames(3);
    Game.canvas.keyReleased(key);
    frames(3);
  }

  public static void tap(int x, int y) throws Exception {
    Game.canvas.pointerPressed(x, y);
    frames(2);
    Game.canvas.pointerReleased(x, y);
    frames(3);
  }

  // Like start, on a fresh phone: the record stores live in memory (MicroEmulator's --rms memory).
  public static synchronized void startFresh() throws Exception {
    if (!started) {
      started = true;
      Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "com.peldetra.Application", "--propertiesjad", "towers.jad" });
    }
  }
}
