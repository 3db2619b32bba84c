package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

/** A player's steps through the level map and a level, for the play tests: taps land where the game lays things out. */
final class PlaySteps {
  static int state(String name) throws Exception {
    return ((Number) Emulator.field(GamePlay.class, name)).intValue();
  }

  static boolean in(String name) throws Exception {
    return Game.gamePlay.current == state(name);
  }

  static void tapBox(Rect box) throws Exception {
    Emulator.tap(box.x + box.width / 2, box.y + box.height / 2);
  }

  /** A fresh phone (record stores in memory), sound off, Play: the level map is up. */
  static void toLevelMap() throws Exception {
    Emulator.startFresh();
    MenuSteps.toMainMenu(false);
    MenuSteps.choose(MenuSteps.mainMenu(), "CMD_PLAY");
    Emulator.waitFor("the level map", () -> Emulator.inMode("MODE_GAME") && in("stateLevelMap"));
  }

  /** Taps the cell of a level of the first world on the level map. */
  static void tapLevel(int index) throws Exception {
    Rect cell = (Rect) Emulator.field(Intro.class, "cellSize");
    int step = cell.x + cell.width;
    Emulator.tap((cell.x >> 1) + (index % 5) * step + step / 2, cell.y + (index / 5) * cell.height + cell.height / 2);
  }

  /** Taps the OK of the hint on screen. */
  static void dismissHint() throws Exception {
    Object entry = Emulator.field(GameScreen.class, "current");
    tapBox(((TimedItem) MenuSteps.get(Emulator.field(GameScreen.class, "hintPanel"), "leftButton")).box);
    for (int i = 0; i < 25 && in("stateHint") && Emulator.field(GameScreen.class, "current") == entry; i++) {
      Emulator.frames(1);
    }
  }

  /** Waits for the level to be played: story pages are tapped through, hints closed. */
  static void waitForLevel(int index) throws Exception {
    Emulator.waitFor("level " + (index + 1), () -> {
      if (in("stateHint")) {
        dismissHint();
      }
      return in("stateGame") && Level.levelIndex == index;
    });
  }

  static void tapCell(int column, int row) throws Exception {
    Emulator.tap(TileMap.originX + column * TileMap.tileWidth + TileMap.tileWidth / 2,
        TileMap.originY + row * TileMap.tileHeight + TileMap.tileHeight / 2);
  }

  /** Fast forward, then every wave is called early until the level ends; hints are closed on the way. */
  static void playOut() throws Exception {
    tapBox((Rect) Emulator.field(Level.class, "speedButton"));
    Emulator.waitFor("fast forward", () -> Level.gameSpeed == 2);
    long end = System.currentTimeMillis() + 120000L;
    while (!in("stateResult") && System.currentTimeMillis() < end) {
      if (in("stateHint")) {
        dismissHint();
      } else if (in("stateGame") && Level.stageStarted) {
        tapBox(Level.wavePanel);
      }
      Emulator.frames(2);
    }
    Emulator.waitFor("the result", () -> in("stateResult"));
  }

  /** Reads RMS "game_play" back through the game's own loader (GamePlay.readState). */
  static void readBack() throws Exception {
    RecordStore store = RecordStore.openRecordStore("game_play", false);
    byte[] data = store.getRecord(1);
    store.closeRecordStore();
    Method read = GamePlay.class.getDeclaredMethod("readState", DataInputStream.class);
    read.setAccessible(true);
    read.invoke(null, new DataInputStream(new CipherInputStream(new ByteArrayInputStream(data), Config.resKey)));
  }
}
