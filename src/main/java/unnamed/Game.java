/*
 * Acts as a global registry that holds the application, canvas, layout, sprite sheets and one
 * instance of each screen and subsystem as static fields. Helpers for random integers share one
 * generator seeded from the clock.
 */
package unnamed;

import com.peldetra.Application;

import java.util.Random;

public final class Game {
   public static Application app;
   public static GameCanvas canvas;
   private static Random random = new Random(System.currentTimeMillis());
   public static Catalog catalog;
   public static LayoutConstants layout;
   public static Game2 game2 = new Game2();
   public static GamePlay gamePlay = new GamePlay();
   public static OldArena arena = new OldArena();
   public static Sprite guiImages;
   public static Sprite menuImages;
   public static Sprite spriteImages;
   public static Sprite tileImages;
   public static Sprite effectImages;
   public static TileMap tileMap = new TileMap();
   public static Level level = new Level();
   public static TowerManager towerManager = new TowerManager();
   public static GameLevel gameLevel = new GameLevel();
   public static ResultScreen resultScreen = new ResultScreen();
   public static SlotMenu slotMenu = new SlotMenu();
   public static GameScreen gameScreen = new GameScreen();
   public static Intro intro = new Intro();
   public static TowerSelectScreen towerSelectScreen = new TowerSelectScreen();

   public static int randomBelow(int bound) {
      // The unsigned shift clears the sign bit, so the operand is never negative and the result
      // lies in 0..bound-1. A bound of 0 throws ArithmeticException.
      return (random.nextInt() >>> 1) % bound;
   }

   public static int randomBetween(int min, int max) {
      // Both ends are inclusive, so (0, 2) can return 0, 1 or 2. As in randomBelow, max must be at
      // least min.
      return min + (random.nextInt() >>> 1) % (max - min + 1);
   }

   public static void printLine(String message) {
      System.out.println(message);
   }
}
