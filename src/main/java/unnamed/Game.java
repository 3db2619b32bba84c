package unnamed;

import com.peldetra.Application;

import java.util.Random;

public final class Game {
   public static Application app;
   public static GameCanvas display;
   private static Random random = new Random(System.currentTimeMillis());
   public static Catalog world;
   public static LayoutConstants map;
   public static Game2 inputs = new Game2();
   public static GamePlay camera = new GamePlay();
   public static OldArena sounds = new OldArena();
   public static Sprite imageLoader;
   public static Sprite menuImages;
   public static Sprite spriteImages;
   public static Sprite tileImages;
   public static Sprite effectImages;
   public static TileMap monsters = new TileMap();
   public static Level towers = new Level();
   public static TowerManager hud = new TowerManager();
   public static GameLevel player = new GameLevel();
   public static ResultScreen shop = new ResultScreen();
   public static SlotMenu upgrades = new SlotMenu();
   public static GameScreen settings = new GameScreen();
   public static Intro textStore = new Intro();
   public static TowerSelectScreen saveData = new TowerSelectScreen();

   public static int randomBelow(int bound) {
      return (random.nextInt() >>> 1) % bound;
   }

   public static int randomBetween(int min, int max) {
      return min + (random.nextInt() >>> 1) % (max - min + 1);
   }

   public static void printLine(String message) {
      System.out.println(message);
   }
}
