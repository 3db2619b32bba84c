/*
 * Runs the game shell as a mode machine that advances once per tick. On its first call, update
 * does one-time setup: configuration, saved state from the record store, the language, tile sizes
 * for the nearest reference resolution, and the unit parameter files. It then steps through logos,
 * fonts, splash, resource loading, texts and menu construction, and waits on the press-key screen.
 * After that, each menu, records, extras, shop and game mode ticks its own screen object, and
 * render draws only what belongs to the current mode. Widgets report user actions through invoke
 * with the command IDs they were built with, and invoke switches modes, changes Config settings,
 * drives SoundPlayer and calls saveGame. Saved state is one record: saveGame writes it through
 * XorOutputStream with Config.resKey, and setup reads it back in the same byte order through
 * CipherInputStream with the same key.
 */
package unnamed;

import com.peldetra.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Mode values held in super.current select what update and render do, and setTarget or stopTo
 * moves between them; the same object is the Callback that every menu, form and dialog built here
 * reports commands to.
 */
public final class Game2 extends FrameTimer implements Callback {

  /**
   * Base survey address; setup appends the Questionary-suffix application property to it when that
   * property is non-empty, and CMD_SURVEY_CONFIRM opens the result.
   */
  private String surveyUrl = "http://games.example/survey/public/survey.php?name=kingofparties";
  /**
   * Counter used only by the static block to hand out consecutive mode values, 0 through 18 in
   * declaration order. Modes are compared only against super.current, so they may share values
   * with the command IDs.
   */
  private static int modeCounter;
  private static final int MODE_LOGOS;
  private static final int MODE_FONTS;
  private static final int MODE_SPLASH;
  private static final int MODE_LOADING;
  private static final int MODE_LANGUAGE;
  private static final int MODE_BUILD_MENUS;
  private static final int MODE_PRESS_KEY;
  private static int MODE_MAIN_MENU;
  private static final int MODE_OPTIONS;
  private static final int MODE_MORE_MENU;
  private static final int MODE_EXTRAS;
  private static final int MODE_HELP;
  private static final int MODE_ABOUT;
  private static final int MODE_VERSION;
  private static final int MODE_GAME;
  private static final int MODE_ERROR;
  public static final int MODE_RECORDS;
  private static final int MODE_SHOP;
  private static final int MODE_INTRO;
  /**
   * Counter for command IDs, 0 through 26 in declaration order; widgets are built with these IDs
   * and hand them back through invoke.
   */
  private static int commandCounter;
  private static final int CMD_SOUND_YES;
  private static final int CMD_SOUND_NO;
  private static final int CMD_PLAY;
  private static final int CMD_NEW_GAME;
  private static final int CMD_SURVEY;
  private static final int CMD_SURVEY_CONFIRM;
  private static final int CMD_RECORDS;
  private static final int CMD_OPTIONS;
  private static final int CMD_WAP_GAMES;
  private static final int CMD_MORE;
  private static final int CMD_EXIT;
  private static final int CMD_BACK_TO_MENU;
  private static final int CMD_OPTIONS_BACK;
  private static final int CMD_HELP;
  private static final int CMD_SOUND;
  private static final int CMD_MUSIC;
  private static final int CMD_VIBRATION;
  private static final int CMD_LANGUAGE;
  private static final int CMD_ABOUT;
  private static final int CMD_EXTRAS;
  private static final int CMD_VERSION;
  private static final int CMD_EXIT_CONFIRM;
  private static final int CMD_RESTART_CONFIRM;
  private static final int CMD_RESTART_CANCEL;
  private static final int CMD_DIALOG_CLOSE;
  private static final int CMD_SHOP;
  private static final int CMD_SHOP_OFFERS;
  private static boolean sfxStarted;
  private MenuList menuScreen = null;
  private MenuList moreMenu = null;
  private Form2 optionsScreen = null;
  /**
   * Exactly one of volumeChoice and soundChoice is created in MODE_BUILD_MENUS, chosen by
   * Config.volumeControl, and every later use tests the same flag before touching either.
   */
  private ItemSelector volumeChoice = null;
  private ToggleButton soundChoice = null;
  private ToggleButton musicChoice = null;
  private ToggleButton vibrationChoice = null;
  private ItemSelector languageChoice = null;
  private Form2 helpScreen = null;
  private Form2 aboutScreen = null;
  private Form2 versionScreen = null;
  private Form2 errorScreen = null;
  /**
   * Null unless sms.ini or the WAP-Games application property gives a non-empty value;
   * buildMainMenu adds the WAP games entry only when this is set and does not trim to "0".
   */
  private String wapGamesUrl = null;
  private String appVersion = null;
  private Sprite titleSplash = null;
  private Sprite logoSprite = null;
  /**
   * Index of the next logoN.bin/logoN.png pair to try; logoElapsed sums dt while the current logo
   * shows, and the logo is dropped once that sum passes 2500.
   */
  private int logoIndex = 0;
  private long logoElapsed = 0L;
  /**
   * Percentage returned by ResourceCache.loadStep, used as the fraction of screen width the
   * progress bar covers.
   */
  private int loadProgress = 0;
  private TextLayout loadingText = null;
  private boolean gameStarted = false;
  /**
   * Persisted level value, read back by loadState and exposed through getSavedLevel.
   */
  private int savedLevel = 0;
  /**
   * Start of play-time counting in System.currentTimeMillis. Setup sets it only while still 0, a
   * loaded record then overwrites it, and PlayTimer.reset sets it to now on restart.
   */
  private long startTime = 0L;
  /**
   * Persisted; set to true when the survey URL is opened.
   */
  private boolean surveyOpened = false;
  private boolean initialised = false;
  /**
   * Panel shown in MODE_INTRO with the intro text; it is created only when Config.introSeen is
   * false.
   */
  private static InfoPanel exitDialog;

  static {
    // Values depend on assignment order here: inserting or moving a line renumbers every later
    // constant, which also changes the mode number that onError prints.
    modeCounter = 0;
    MODE_LOGOS = modeCounter++;
    MODE_FONTS = modeCounter++;
    MODE_SPLASH = modeCounter++;
    MODE_LOADING = modeCounter++;
    MODE_LANGUAGE = modeCounter++;
    MODE_BUILD_MENUS = modeCounter++;
    MODE_PRESS_KEY = modeCounter++;
    MODE_MAIN_MENU = modeCounter++;
    MODE_OPTIONS = modeCounter++;
    MODE_MORE_MENU = modeCounter++;
    MODE_EXTRAS = modeCounter++;
    MODE_HELP = modeCounter++;
    MODE_ABOUT = modeCounter++;
    MODE_VERSION = modeCounter++;
    MODE_GAME = modeCounter++;
    MODE_ERROR = modeCounter++;
    MODE_RECORDS = modeCounter++;
    MODE_SHOP = modeCounter++;
    MODE_INTRO = modeCounter++;
    commandCounter = 0;
    CMD_SOUND_YES = commandCounter++;
    CMD_SOUND_NO = commandCounter++;
    CMD_PLAY = commandCounter++;
    CMD_NEW_GAME = commandCounter++;
    CMD_SURVEY = commandCounter++;
    CMD_SURVEY_CONFIRM = commandCounter++;
    CMD_RECORDS = commandCounter++;
    CMD_OPTIONS = commandCounter++;
    CMD_WAP_GAMES = commandCounter++;
    CMD_MORE = commandCounter++;
    CMD_EXIT = commandCounter++;
    CMD_BACK_TO_MENU = commandCounter++;
    CMD_OPTIONS_BACK = commandCounter++;
    CMD_HELP = commandCounter++;
    CMD_SOUND = commandCounter++;
    CMD_MUSIC = commandCounter++;
    CMD_VIBRATION = commandCounter++;
    CMD_LANGUAGE = commandCounter++;
    CMD_ABOUT = commandCounter++;
    CMD_EXTRAS = commandCounter++;
    CMD_VERSION = commandCounter++;
    CMD_EXIT_CONFIRM = commandCounter++;
    CMD_RESTART_CONFIRM = commandCounter++;
    CMD_RESTART_CANCEL = commandCounter++;
    CMD_DIALOG_CLOSE = commandCounter++;
    CMD_SHOP = commandCounter++;
    CMD_SHOP_OFFERS = commandCounter++;
    sfxStarted = false;
  }

  /**
   * Every run begins in the logo sequence, which leads through fonts, splash and loading to the
   * menus.
   */
  public Game2() {
    this.stopTo(MODE_LOGOS);
  }

  /**
   * Marks a game as started, so a later CMD_NEW_GAME from options asks before restarting; the main
   * menu is rebuilt and gameplay starts through goToIntro.
   */
  private void startNewGame() {
    this.stopTo(MODE_GAME);
    this.gameStarted = true;
    this.buildMainMenu();
    Game.gamePlay.goToIntro();
  }

  /**
   * Sends the shell back to the logo mode, as construction does.
   */
  public final void commit() {
    this.stopTo(MODE_LOGOS);
  }

  /**
   * Runs the one-time setup on the first call, refreshes touch input, then does the current mode's
   * work. Boot modes move forward with setTarget up to MODE_PRESS_KEY; later modes mostly pass dt
   * to their screen object and leave when it reports done.
   */
  public final void update(long dt) {
    if(!this.initialised) {
      this.initialised = true;
      // Config is loaded first because the rest of setup reads its screen rectangle, key and
      // language table.
      Config.load();
      ConfigFile smsConfig = ConfigFile.loadUtf("sms.ini", ':');
      String wapUrl;
      // sms.ini supplies a first WAP URL; the application property checked below replaces it when
      // present, so the property wins.
      if((wapUrl = smsConfig.get("WAP-Games")) != null && wapUrl.length() > 0) {
        this.wapGamesUrl = wapUrl;
      }

      String property;
      // Falls back to a placeholder when the descriptor has no version, so the version screen
      // always has text.
      if((property = Game.app.getAppProperty("MIDlet-Version")) != null && property.length() > 0) {
        this.appVersion = property;
      } else {
        this.appVersion = "?.?.?";
      }

      if((wapUrl = Game.app.getAppProperty("WAP-Games")) != null && wapUrl.length() > 0) {
        this.wapGamesUrl = wapUrl;
      }

      if((property = Game.app.getAppProperty("Questionary-suffix")) != null && property.length() > 0) {
        this.surveyUrl = (new StringBuffer()).append(this.surveyUrl).append(property).toString();
      }

      // Set before MODE_FONTS runs, because that mode falls back to this renderer when the bitmap
      // fonts fail to load.
      ResourceCache.fallbackTexts = new SystemFont();
      if(this.startTime == 0L) {
        this.startTime = System.currentTimeMillis();
      }

      RecordStore store = null;
      ByteArrayInputStream bais = null;
      DataInputStream dis = null;

      try {
        try {
          // The whole save is record 1 of the "game" store. The store is opened without creating
          // it, so a first run lands in RecordStoreNotFoundException and keeps the defaults.
          byte[] record = (store = RecordStore.openRecordStore("game", false)).getRecord(1);
          bais = new ByteArrayInputStream(record);
          dis = new DataInputStream(new CipherInputStream(bais, Config.resKey));
          // Reads must follow the exact order saveGame writes: notifier, purchase screen, then
          // this class's settings. arena.loadRecords gets no stream, so it consumes none of these
          // bytes.
          SmsNotifier.load(dis);
          SmsPurchaseScreen.getInstance().loadState(dis);
          Game.arena.loadRecords(false);
          this.loadState(dis);
        } catch (RecordStoreNotFoundException notFound) {
          // nothing saved yet
          ;
        } catch (OutOfMemoryError oom) {
          Game.printLine("Game.load: can\'t load from RMS, out of memory ...");
          oom.printStackTrace();
        } catch (Exception ex) {
          Game.printLine("Game.load: can\'t load from RMS ...");
          ex.printStackTrace();
        }
      } finally {
        // Each close is guarded on its own, so one failing close cannot skip the others.
        try {
          if(store != null) {
            store.closeRecordStore();
          }
        } catch (Exception ignored) {
          ;
        }

        try {
          if(dis != null) {
            dis.close();
          }
        } catch (Exception ignored) {
          ;
        }

        try {
          if(bais != null) {
            bais.close();
          }
        } catch (Exception ignored) {
          ;
        }

        System.gc();
      }

      // Writes the state straight back, which creates the store and record on a first run. If the
      // language is still -1 here, it is stored as -1 and read back as -1 because readByte is
      // signed, so the locale lookup below runs again next time.
      this.saveGame();
      if(Config.languageIndex == -1) {
        String locale = Application.getLocaleLanguage();
        int english = -1;

        // Takes the first code equal to the device locale; "en" is remembered only among the codes
        // scanned up to that match. Example: codes {"de","en","ru"} with locale "fr" give no
        // match, so index 1 is used; with no "en" either, index 0.
        for(int i = 0; i < Config.languageCodes.length; ++i) {
          if("en".equals(Config.languageCodes[i])) {
            english = i;
          }

          if(locale.equals(Config.languageCodes[i])) {
            Config.languageIndex = i;
            break;
          }
        }

        if(Config.languageIndex == -1) {
          Config.languageIndex = english;
        }

        if(Config.languageIndex == -1) {
          Config.languageIndex = 0;
        }
      }

      // The catalog is sized from the screen, so Config must already hold the screen rectangle.
      Game.catalog = new Catalog(Config.screenRect.width, Config.screenRect.height);
      Game.layout = new LayoutConstants();
      // pick the reference resolution closest to the longer screen side
      String[] sizes = new String[]{"320", "400", "640", "800"};
      String itemSize = "";
      int diff = 0;
      int maxDim = Config.screenRect.width > Config.screenRect.height?Config.screenRect.width:Config.screenRect.height;

      for(int i = 0; i < sizes.length; ++i) {
        int val = Math.abs(maxDim - Integer.parseInt(sizes[i]));
        // Only a strictly smaller difference replaces the choice, so ties keep the smaller size.
        // Example: 480x360 gives differences 160, 80, 160 and 320, so 400 is chosen; a longer side
        // of 360 gives 40 and 40, so 320 stays.
        if(i == 0 || diff > val) {
          itemSize = sizes[i];
          diff = val;
        }
      }

      int size = Integer.parseInt(itemSize);
      // itemSize can hold only the four reference sizes, so exactly one branch below sets the tile
      // and bar sizes.
      if(size == 320) {
        TileMap.tileWidth = 22;
        TileMap.tileHeight = 22;
        Enemy2.barHeight = 3;
      } else if(size == 400) {
        TileMap.tileWidth = 26;
        TileMap.tileHeight = 26;
        Enemy2.barHeight = 3;
      }

      if(size == 640) {
        TileMap.tileWidth = 39;
        TileMap.tileHeight = 39;
        Enemy2.barHeight = 4;
      } else if(size == 800) {
        TileMap.tileWidth = 52;
        TileMap.tileHeight = 52;
        Enemy2.barHeight = 6;
      }

      // Half the tile width, and the shift truncates odd widths: 22 gives 11, 26 gives 13, 39
      // gives 19, 52 gives 26.
      TileMap.tileScale = TileMap.tileWidth >> 1;
      // Each parameter file is parsed with '=' as separator and passed to one class's static
      // loader; these run once, inside setup, before any mode work.
      ConfigFile file = ConfigFile.load("params/twr_active_tower.ini", '=');
      Tower2.loadStats(file);
      file = ConfigFile.load("params/twr_splash_tower.ini", '=');
      Tower3.loadConfig(file);
      file = ConfigFile.load("params/twr_kick_tower.ini", '=');
      CannonTower.loadLevels(file);
      file = ConfigFile.load("params/twr_cheer_tower.ini", '=');
      Tower.loadConfig(file);
      file = ConfigFile.load("params/twr_bowling_shell.ini", '=');
      Turret.loadConfig(file);
      file = ConfigFile.load("params/twr_passive_tower.ini", '=');
      PoisonTower.loadConfig(file);
      file = ConfigFile.load("params/twr_capitan_tower.ini", '=');
      AuraTower.loadConfig(file);
      file = ConfigFile.load("params/crp_fast_creep.ini", '=');
      Level2.loadStats(file);
      file = ConfigFile.load("params/crp_simple_creep.ini", '=');
      DifficultyScreen.applySettings(file);
      file = ConfigFile.load("params/crp_direct_accel_creep.ini", '=');
      PathEnemy.loadStats(file);
      file = ConfigFile.load("params/crp_jump_creep.ini", '=');
      Jumper.configure(file);
      file = ConfigFile.load("params/crp_body_creep.ini", '=');
      Enemy.loadStats(file);
      file = ConfigFile.load("params/crp_block_creep.ini", '=');
      Creep2.loadLevelData(file);
      file = ConfigFile.load("params/crp_heavy_creep.ini", '=');
      BasicUnit.configure(file);
      file = ConfigFile.load("params/crp_boss_creep.ini", '=');
      BossMonster.loadConfig(file);
      file = ConfigFile.load("params/bns_bonuses.ini", '=');
      Difficulty.loadConfig(file);
      file = ConfigFile.load("params/shp_items.ini", '=');
      Game.towerSelectScreen.loadConfig(file);
    }

    // Touch state is refreshed on every tick, before any mode reads InputState.
    InputState.updateTouch();
    if(super.current == MODE_LOGOS) {
      // On the logo screens the menu key ends the application and the OK key skips straight to
      // font loading.
      if(InputState.menuHeld) {
        InputState.clearKeys();
        Application.markStopped();
      } else if(InputState.okHeld) {
        InputState.clearKeys();
        this.setTarget(MODE_FONTS);
      }

      // While a logo shows, dt accumulates; once past 2500 the pending queue is cleared, a load
      // pass runs and the sprite is dropped, so the next tick tries logo N+1.
      if(this.logoSprite != null) {
        this.logoElapsed += dt;
        if(this.logoElapsed > 2500L) {
          ResourceCache.clearPending();
          ResourceCache.loadAll();
          this.logoSprite = null;
          System.gc();
        }
      } else {
        // Logos are found by index, logo0 first, and the sequence ends at the first index whose
        // .bin or .png is missing, which moves on to MODE_FONTS.
        String dataFile = (new StringBuffer()).append("logo").append(this.logoIndex).append(".bin").toString();
        String imageFile = (new StringBuffer()).append("logo").append(this.logoIndex).append(".png").toString();
        ResourceCache.clearPending();
        ResourceCache.queueFile(dataFile);
        ResourceCache.queueFile(imageFile);

        // Load errors are ignored here; the null checks below decide whether the logo exists.
        try {
          ResourceCache.loadAll();
        } catch (Exception ignored) {
          ;
        }

        if(ResourceCache.getFile(dataFile) == null || ResourceCache.getFile(imageFile) == null) {
          this.setTarget(MODE_FONTS);
          return;
        }

        this.logoSprite = new Sprite(dataFile, imageFile);
        this.logoSprite.frame = 0;
        Rect bounds = this.logoSprite.getFrameBounds(this.logoSprite.frame);
        // Subtraction binds before the shift, so this centres the frame: a 240-pixel screen and a
        // 200-pixel frame give x = 20.
        this.logoSprite.position.x = Config.screenRect.width - bounds.width >> 1;
        this.logoSprite.position.y = Config.screenRect.height - bounds.height >> 1;
        this.logoElapsed = 0L;
        ++this.logoIndex;
      }
    } else if(super.current == MODE_FONTS) {
      try {
        TextRenderer renderer;
        (renderer = new TextRenderer((byte)3)).loadFont("ingame_en.fnt");
        renderer.loadFont("ingame_num.fnt");
        renderer.loadFont("ingame_" + Config.languageCodes[Config.languageIndex] + ".fnt");
        ResourceCache.texts = renderer;
      } catch (Exception ex) {
        System.out.println("Game.processImpl: can\'t init fonts - ingame_en.fnt, ingame_num.fnt, ingame_" + Config.languageCodes[Config.languageIndex] + ".fnt" + '.');
        ResourceCache.texts = ResourceCache.fallbackTexts;
      }

      this.setTarget(MODE_SPLASH);
    } else if(super.current == MODE_SPLASH) {
      if(InputState.menuHeld) {
        InputState.clearKeys();
        Application.markStopped();
      }

      // The splash is loaded on the tick where changed is set; on the next tick the load timer
      // starts and the shell moves to MODE_LOADING.
      if(!this.changed) {
        ResourceCache.loadTime = System.currentTimeMillis();
        this.setTarget(MODE_LOADING);
        return;
      }

      ResourceCache.clearPending();
      ResourceCache.queueFile(Game.catalog.titleSplashData);
      ResourceCache.queueFile(Game.catalog.titleSplashImage);

      try {
        ResourceCache.loadAll();
      } catch (Exception ignored) {
        ;
      }

      // A missing splash file only leaves titleSplash null, and render then draws nothing for this
      // mode.
      if(ResourceCache.getFile(Game.catalog.titleSplashData) != null && ResourceCache.getFile(Game.catalog.titleSplashImage) != null) {
        this.titleSplash = new Sprite(Game.catalog.titleSplashData, Game.catalog.titleSplashImage);
        this.titleSplash.frame = 0;
        Rect bounds = this.titleSplash.getFrameBounds(0);
        this.titleSplash.position.x = Config.screenRect.width - bounds.width >> 1;
        this.titleSplash.position.y = Config.screenRect.height - bounds.height >> 1;
      }
    } else if(super.current == MODE_LOADING) {
      if(InputState.menuHeld) {
        InputState.clearKeys();
        Application.markStopped();
      }

      // Queues the menu resources once, on entry to the mode; later ticks only advance loading.
      if(this.changed) {
        ResourceCache.clearPending();
        ResourceCache.queueFiles(Game.catalog.menuFiles);
        if(Config.redrawSplash) {
          ResourceCache.queueFile(Game.catalog.titleSplashData);
          ResourceCache.queueFile(Game.catalog.titleSplashImage);
        }
      }

      // loadStep is called once per tick, so loading spreads across frames; 100 or more means
      // done.
      this.loadProgress = ResourceCache.loadStep();
      if(this.loadProgress >= 100) {
        this.setTarget(MODE_LANGUAGE);
      }
    } else if(super.current == MODE_LANGUAGE) {
      if(InputState.menuHeld) {
        InputState.clearKeys();
        Application.markStopped();
      }

      try {
        // A text load failure is rethrown unchecked with the language code instead of being
        // absorbed here.
        ResourceCache.loadTexts();
      } catch (IOException ex) {
        throw new RuntimeException("Can\'t init language: ".concat(String.valueOf(Config.languageCodes[Config.languageIndex])));
      }

      this.setTarget(MODE_BUILD_MENUS);
    } else if(super.current == MODE_BUILD_MENUS) {
      // This mode runs only after loading and language, so cached files and texts are in place
      // before sheets, layouts and screens are built.
      Game.guiImages = new Sprite(Game.catalog.guiData, Game.catalog.guiImage);
      Game.menuImages = new Sprite(Game.catalog.menuData, Game.catalog.menuImage);
      Game.spriteImages = new Sprite(Game.catalog.spritesData, Game.catalog.spritesImage);
      Game.tileImages = new Sprite(Game.catalog.tilesData, Game.catalog.tilesImage);
      Game.effectImages = new Sprite(Game.catalog.effectsData, Game.catalog.effectsImage);
      Game.towerSelectScreen.layout();
      Level.initLayout();
      Difficulty.setupLayout();
      Game.gamePlay.commit();
      Game.arena.buildMenus();
      this.buildMainMenu();
      this.optionsScreen = new Form2(this, new TextLayout(Resources.mainTitle));
      this.optionsScreen.showSubView(Resources.backText, 44, CMD_OPTIONS_BACK);
      // The selector has six entries, 0 for off and 1 to 5 for levels, so with sound off it starts
      // at 0 whatever the saved volume is.
      if(Config.volumeControl) {
        if(Config.soundOn) {
          this.volumeChoice = new ItemSelector(new TextLayout(Resources.soundLabel), new TextLayout[]{new TextLayout(Resources.offText), new TextLayout("1"), new TextLayout("2"), new TextLayout("3"), new TextLayout("4"), new TextLayout("5")}, new TextLayout(Resources.doneText), Config.soundVolume, CMD_SOUND);
        } else {
          this.volumeChoice = new ItemSelector(new TextLayout(Resources.soundLabel), new TextLayout[]{new TextLayout(Resources.offText), new TextLayout("1"), new TextLayout("2"), new TextLayout("3"), new TextLayout("4"), new TextLayout("5")}, new TextLayout(Resources.doneText), 0, CMD_SOUND);
        }
      } else {
        this.soundChoice = new ToggleButton(new TextLayout(Resources.soundLabel), Config.soundOn, new TextLayout(Resources.doneText), CMD_SOUND);
      }

      this.musicChoice = new ToggleButton(new TextLayout(Resources.musicLabel), Config.musicOn, new TextLayout(Resources.doneText), CMD_MUSIC);
      this.vibrationChoice = new ToggleButton(new TextLayout(Resources.vibrationLabel), Config.vibrationOn, new TextLayout(Resources.doneText), CMD_VIBRATION);
      // Languages are listed by their raw codes in Config.languageCodes order, so a selected index
      // maps straight to languageIndex.
      TextLayout[] languages = new TextLayout[Config.languageCodes.length];

      for(int i = 0; i < languages.length; ++i) {
        languages[i] = new TextLayout(Config.languageCodes[i]);
      }

      this.languageChoice = new ItemSelector(new TextLayout(Resources.languageLabel), languages, new TextLayout(Resources.doneText), Config.languageIndex, CMD_LANGUAGE);
      if(Config.volumeControl) {
        this.optionsScreen.addItem(this.volumeChoice);
      } else {
        this.optionsScreen.addItem(this.soundChoice);
      }

      this.optionsScreen.addItem(this.musicChoice);
      this.optionsScreen.addItem(this.vibrationChoice);
      this.optionsScreen.addItem(this.languageChoice);
      this.optionsScreen.addItem(new Button(new TextLayout(Resources.playLabel), new TextLayout(Resources.playHint), CMD_NEW_GAME));
      this.optionsScreen.show();
      this.helpScreen = new Form2(this, new TextLayout(Resources.helpTitle));
      this.helpScreen.addItem(new Label(new TextLayout(Resources.statFormat, Game.catalog.helpIconsData, Game.catalog.helpIconsImage), 0));
      this.helpScreen.show();
      this.helpScreen.showSubView(Resources.backText, 44, CMD_BACK_TO_MENU);
      this.aboutScreen = new Form2(this, new TextLayout(Resources.aboutTitle));
      this.aboutScreen.showSubView(Resources.backText, 44, CMD_MORE);
      this.aboutScreen.addItem(new Label(new TextLayout(Resources.aboutText), 0));
      this.aboutScreen.show();
      this.versionScreen = new Form2(this, new TextLayout(Resources.versionTitle));
      this.versionScreen.showSubView(Resources.backText, 44, CMD_MORE);
      TextLayout versionText;
      (versionText = new TextLayout(Resources.versionPrefix)).appendText((new StringBuffer()).append(" ").append(this.appVersion).append(" ^").toString());
      versionText.appendCodes(ResourceCache.texts.recode(ResourceCache.textIndex[Resources.versionLabel]));
      this.versionScreen.addItem(new Label(versionText, 0));
      this.versionScreen.show();
      this.moreMenu = new MenuList(this);
      this.moreMenu.showSubView(Resources.backText, 44, CMD_BACK_TO_MENU);
      this.moreMenu.addItem(Resources.helpTitle, CMD_HELP);
      this.moreMenu.addItem(Resources.saveLabel, CMD_RECORDS);
      this.moreMenu.addItem(Resources.aboutTitle, CMD_ABOUT);
      this.moreMenu.addItem(Resources.extrasLabel, CMD_EXTRAS);
      this.moreMenu.addItem(Resources.versionTitle, CMD_VERSION);
      // Turns the start stamp taken when leaving the splash into an elapsed duration.
      ResourceCache.loadTime = System.currentTimeMillis() - ResourceCache.loadTime;
      // A first run shows the intro panel instead of the press-key screen.
      if(!Config.introSeen) {
        this.setTarget(MODE_INTRO);
        (exitDialog = new InfoPanel(this, 0)).setContent(new TextLayout(Resources.introText));
        return;
      }

      this.setTarget(MODE_PRESS_KEY);
    } else if(super.current == MODE_INTRO) {
      // Any key or tap on the intro panel ends the application.
      if(InputState.anyHeld || InputState.tapSamples.active) {
        Application.markStopped();
      }
    } else if(super.current == MODE_PRESS_KEY) {
      if(this.changed) {
        // The loading message is built and wrapped to screen width once, on entry.
        this.loadingText = new TextLayout(Resources.loadingMessage);
        this.loadingText.wrap(Config.screenRect.width);
      }

      if(InputState.anyHeld || InputState.tapSamples.active) {
        InputState.clearKeys();
        InputState.flushSamples();
        // When the splash was redrawn during loading, it is released here and the main menu files
        // are loaded in its place.
        if(Config.redrawSplash) {
          ResourceCache.clearPending();
          ResourceCache.queueFiles(Game.catalog.mainMenuFiles);
          ResourceCache.loadAll();
          this.titleSplash = null;
        }

        // The first menu view carries the sound question: OK sends CMD_SOUND_YES and cancel sends
        // CMD_SOUND_NO.
        this.menuScreen.showOverlay(Resources.resumeText, Resources.okText, CMD_SOUND_YES, Resources.cancelText, CMD_SOUND_NO);
        this.setTarget(MODE_MAIN_MENU);
        // Music is requested only when enabled and nothing is already playing; the same check
        // appears wherever the menu is re-entered.
        if(Config.musicOn && !SoundPlayer.isPlaying()) {
          SoundPlayer.request(Resources.menuMusic, -1);
        }
      }
    } else if(super.current == MODE_MAIN_MENU) {
      this.menuScreen.tick(dt);
    } else if(super.current == MODE_RECORDS) {
      Game.arena.tick(dt);
      // Records and extras return to whichever mode was active before them, taken from previous.
      if(Game.arena.done) {
        this.setTarget(this.previous);
      }
    } else if(super.current == MODE_OPTIONS) {
      // Widgets are synced from Config each time options is entered, so changes made elsewhere
      // show up.
      if(this.changed) {
        if(Config.volumeControl) {
          if(Config.soundOn) {
            // A sound-on state with volume 0 is raised to 1, so the selector never shows off while
            // sound is on.
            if(Config.soundVolume == 0) {
              Config.soundVolume = 1;
            }

            this.volumeChoice.setSelected(Config.soundVolume);
          } else {
            this.volumeChoice.setSelected(0);
          }
        } else {
          this.soundChoice.checked = Config.soundOn;
        }

        this.musicChoice.checked = Config.musicOn;
        this.vibrationChoice.checked = Config.vibrationOn;
        this.languageChoice.setSelected(Config.languageIndex);
      }

      this.optionsScreen.tick(dt);
    } else if(super.current == MODE_MORE_MENU) {
      this.moreMenu.tick(dt);
    } else if(super.current == MODE_EXTRAS) {
      FrameTimer extras;
      (extras = WapScreen.getInstance()).tick(dt);
      if(extras.done) {
        this.setTarget(this.previous);
      }
    } else if(super.current == MODE_HELP) {
      this.helpScreen.tick(dt);
    } else if(super.current == MODE_ABOUT) {
      this.aboutScreen.tick(dt);
    } else if(super.current == MODE_VERSION) {
      this.versionScreen.tick(dt);
    } else if(super.current == MODE_GAME) {
      Game.gamePlay.tick(dt);
      // When gameplay reports done, the shell returns to the main menu and restarts menu music if
      // allowed.
      if(Game.gamePlay.done) {
        this.setTarget(MODE_MAIN_MENU);
        if(Config.musicOn && !SoundPlayer.isPlaying()) {
          SoundPlayer.request(Resources.menuMusic, -1);
        }
      }
    } else if(super.current == MODE_ERROR) {
      this.errorScreen.tick(dt);
      // key '0' leaves the error screen
      if(InputState.anyHeld && InputState.lastKey == 48) {
        Application.markStopped();
      }
    } else if(super.current == MODE_SHOP) {
      Game.towerSelectScreen.tick(dt);
      // Unlike records and extras, the shop always returns to the main menu.
      if(Game.towerSelectScreen.done) {
        this.setTarget(MODE_MAIN_MENU);
      }
    }
  }

  /**
   * Reads this class's part of the save in saveState's order: marker byte, language byte, started
   * flag, volume int, sound, music and vibration flags, level int, start time long, survey flag,
   * then the purchase screen state again.
   */
  private void loadState(DataInputStream in) throws IOException {
    // settings follow only when the leading byte is non-negative
    if(in.readByte() >= 0) {
      Config.languageIndex = in.readByte();
      this.gameStarted = in.readBoolean();
      Config.soundVolume = in.readInt();
      Config.soundOn = in.readBoolean();
      Config.musicOn = in.readBoolean();
      Config.vibrationOn = in.readBoolean();
      this.savedLevel = in.readInt();
      this.startTime = in.readLong();
      this.surveyOpened = in.readBoolean();
      SmsPurchaseScreen.getInstance().loadState(in);
    }
  }

  /**
   * Always writes a 0 marker, so loadState reads the rest back. Write errors are printed and not
   * rethrown, and saveGame then stores whatever reached the buffer.
   */
  private void saveState(DataOutputStream out) {
    try {
      out.writeByte(0);
      // Stored as one byte; loadState reads it back signed, so -1 survives the round trip.
      out.writeByte(Config.languageIndex);
      out.writeBoolean(this.gameStarted);
      out.writeInt(Config.soundVolume);
      out.writeBoolean(Config.soundOn);
      out.writeBoolean(Config.musicOn);
      out.writeBoolean(Config.vibrationOn);
      out.writeInt(this.savedLevel);
      out.writeLong(this.startTime);
      out.writeBoolean(this.surveyOpened);
      SmsPurchaseScreen.getInstance().saveState(out);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Builds a fresh main menu on each call, replacing the old one; the exit entry sends CMD_EXIT.
   */
  private void buildMainMenu() {
    this.menuScreen = new MenuList(this);
    this.menuScreen.showSubView(Resources.exitLabel, 45, CMD_EXIT);
    this.menuScreen.addItem(Resources.menuPlay, CMD_PLAY);
    this.menuScreen.addItem(Resources.menuSmsOffers, CMD_SHOP_OFFERS);
    this.menuScreen.addItem(Resources.menuSmsShop, CMD_SHOP);
    this.menuScreen.addItem(Resources.mainTitle, CMD_OPTIONS);
    if(this.wapGamesUrl != null && !this.wapGamesUrl.trim().equals("0")) {
      this.menuScreen.addItem(Resources.menuWapGames, CMD_WAP_GAMES);
    }

    this.menuScreen.addItem(Resources.menuMore, CMD_MORE);
  }

  /**
   * Handles a command ID from any widget built with this object as callback; most branches switch
   * mode, change Config, or open and close popups and overlays.
   */
  public final void invoke(Object source, int command) {
    if(command == CMD_EXIT) {
      this.menuScreen.showOverlay(Resources.exitQuestion, Resources.okText, CMD_EXIT_CONFIRM, Resources.cancelText, CMD_BACK_TO_MENU);
    } else if(command == CMD_PLAY) {
      this.startNewGame();
    } else if(command == CMD_NEW_GAME) {
      // Once a game has started, starting again from options asks first; the popup's buttons send
      // CMD_RESTART_CONFIRM or CMD_RESTART_CANCEL.
      if(this.gameStarted) {
        this.optionsScreen.openPopup(new TextLayout(Resources.restartQuestion), Resources.okText, CMD_RESTART_CONFIRM, Resources.cancelText, CMD_RESTART_CANCEL);
        return;
      }

      this.startNewGame();
    } else if(command == CMD_RESTART_CANCEL) {
      this.optionsScreen.closePopup();
    } else if(command == CMD_DIALOG_CLOSE) {
      this.optionsScreen.closePopup();
    } else if(command == CMD_SURVEY) {
      this.menuScreen.showOverlay(Resources.surveyQuestion, Resources.okText, CMD_SURVEY_CONFIRM, Resources.cancelText, CMD_BACK_TO_MENU);
    } else if(command == CMD_SURVEY_CONFIRM) {
      // Marks the survey as opened, pauses, returns to a rebuilt main menu, and ends the
      // application only when the URL request succeeds.
      this.menuScreen.hideOverlay();
      this.surveyOpened = true;
      Application.pause();
      this.buildMainMenu();
      this.setTarget(MODE_MAIN_MENU);
      if(Application.openUrl(this.surveyUrl)) {
        Application.markStopped();
      }
    } else if(command == CMD_RECORDS) {
      Game.arena.enter();
      this.setTarget(MODE_RECORDS);
    } else if(command == CMD_OPTIONS) {
      this.setTarget(MODE_OPTIONS);
    } else if(command == CMD_WAP_GAMES) {
      this.setTarget(MODE_MAIN_MENU);
      if(Application.openUrl(this.wapGamesUrl)) {
        Application.markStopped();
      }
    } else if(command == CMD_MORE) {
      this.setTarget(MODE_MORE_MENU);
    } else if(command == CMD_BACK_TO_MENU) {
      // Returning to the menu also saves state and refreshes gameplay.
      this.menuScreen.hideOverlay();
      this.setTarget(MODE_MAIN_MENU);
      if(Config.musicOn && !SoundPlayer.isPlaying()) {
        SoundPlayer.request(Resources.menuMusic, -1);
      }

      this.saveGame();
      Game.gamePlay.refresh();
    } else if(command == CMD_OPTIONS_BACK) {
      // With a pending language change, the first press shows a notice whose continue button sends
      // this same command. The flag is cleared first, so the second pass closes options normally.
      if(Config.languageChanged) {
        Config.languageChanged = false;
        this.optionsScreen.openPopup(new TextLayout(Resources.languageNotice), Resources.continueText, CMD_OPTIONS_BACK, -1, -1);
        return;
      }

      this.optionsScreen.closePopup();
      this.menuScreen.hideOverlay();
      this.setTarget(MODE_MAIN_MENU);
      this.saveGame();
      Game.gamePlay.refresh();
    } else if(command == CMD_HELP) {
      this.setTarget(MODE_HELP);
    } else if(command == CMD_SOUND) {
      if(Config.volumeControl) {
        // The selected index becomes both the stored level and the on flag, and the player volume
        // is the index times 20: index 3 gives 60, and index 0 gives 0 with sound off.
        Config.soundOn = (Config.soundVolume = this.volumeChoice.getSelectedIndex()) > 0;
        SoundPlayer.setVolume(Config.soundVolume * 20);
      } else {
        Config.soundOn = this.soundChoice.checked;
      }

      // The sound bank is loaded lazily, the first time sound is switched on.
      if(Config.soundOn && !SoundPlayer.initialized) {
        SoundPlayer.load(Resources.soundBank, Resources.soundBankIndex, Config.useManyPlayers, Config.threadCount, Config.useResetPos, Config.enableStop);
      }
    } else if(command == CMD_MUSIC) {
      // Assignment inside the test: turning music off stops playback and returns.
      if(!(Config.musicOn = this.musicChoice.checked)) {
        SoundPlayer.stopCurrent();
        return;
      }

      if(!SoundPlayer.initialized) {
        SoundPlayer.load(Resources.soundBank, Resources.soundBankIndex, Config.useManyPlayers, Config.threadCount, Config.useResetPos, Config.enableStop);
      }

      // With sound on, current playback is stopped before the menu music request below.
      if(Config.soundOn) {
        SoundPlayer.stopCurrent();
      }

      if(Config.musicOn && !SoundPlayer.isPlaying()) {
        SoundPlayer.request(Resources.menuMusic, -1);
      }
    } else if(command == CMD_VIBRATION) {
      // Assignment inside the test: switching vibration on vibrates once as feedback.
      if(Config.vibrationOn = this.vibrationChoice.checked) {
        Application.vibrate(500);
      }
    } else if(command == CMD_LANGUAGE) {
      // Only the index changes here; languageChanged is set only when more than one language
      // exists, and it triggers the notice on leaving options.
      Config.languageIndex = (byte)this.languageChoice.getSelectedIndex();
      Config.languageChanged = Config.languageCodes.length > 1;
    } else if(command == CMD_ABOUT) {
      this.setTarget(MODE_ABOUT);
    } else if(command == CMD_EXTRAS) {
      WapScreen.getInstance().initUi();
      this.setTarget(MODE_EXTRAS);
    } else if(command == CMD_VERSION) {
      this.setTarget(MODE_VERSION);
    } else if(command == CMD_EXIT_CONFIRM) {
      Application.markStopped();
    } else if(command == CMD_RESTART_CONFIRM) {
      this.optionsScreen.closePopup();
      // A restart resets play time to now, enters the game and starts gameplay through
      // restartIntro rather than goToIntro.
      PlayTimer.reset();
      this.stopTo(MODE_GAME);
      this.gameStarted = true;
      this.buildMainMenu();
      if(Config.musicOn) {
        SoundPlayer.stopCurrent();
      }

      Game.gamePlay.restartIntro();
    } else if(command == CMD_SOUND_YES) {
      // Answering yes turns sound and music on at volume 2, syncs the option widgets, and loads
      // the sound bank unconditionally.
      Config.soundOn = true;
      Config.musicOn = true;
      Config.soundVolume = 2;
      if(Config.volumeControl) {
        this.volumeChoice.setSelected(Config.soundVolume);
      } else {
        this.soundChoice.checked = Config.soundOn;
      }

      this.musicChoice.checked = Config.musicOn;
      SoundPlayer.load(Resources.soundBank, Resources.soundBankIndex, Config.useManyPlayers, Config.threadCount, Config.useResetPos, Config.enableStop);
      this.menuScreen.hideOverlay();
      this.setTarget(MODE_MAIN_MENU);
      if(Config.musicOn && !SoundPlayer.isPlaying()) {
        SoundPlayer.request(Resources.menuMusic, -1);
      }
    } else if(command == CMD_SOUND_NO) {
      // Answering no turns both off but keeps the stored volume, and no sound bank is loaded.
      Config.soundOn = false;
      Config.musicOn = false;
      if(Config.volumeControl) {
        this.volumeChoice.setSelected(0);
      } else {
        this.soundChoice.checked = Config.soundOn;
      }

      this.musicChoice.checked = Config.musicOn;
      this.menuScreen.hideOverlay();
      this.setTarget(MODE_MAIN_MENU);
    } else if(command == CMD_SHOP) {
      TowerSelectScreen.returnState = -1;
      TowerSelectScreen.invalidate();
      Game.towerSelectScreen.open();
      this.setTarget(MODE_SHOP);
    } else if(command == CMD_SHOP_OFFERS) {
      // Both shop commands reset the screen's return state and open it; this one also calls
      // onResume after the mode switch.
      TowerSelectScreen.returnState = -1;
      TowerSelectScreen.invalidate();
      Game.towerSelectScreen.open();
      this.setTarget(MODE_SHOP);
      Game.towerSelectScreen.onResume();
    }
  }

  /**
   * Serialises the notifier, purchase screen and this class's settings into one buffer through the
   * key transform, then stores it as record 1 of the "game" store, creating the store if needed.
   */
  public final void saveGame() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(new XorOutputStream(baos, Config.resKey));
    RecordStore store = null;
    try {
      SmsNotifier.save(dos);
      SmsPurchaseScreen.getInstance().saveState(dos);
      Game.arena.saveRecords(false);
      this.saveState(dos);
      byte[] data = baos.toByteArray();
      store = RecordStore.openRecordStore("game", true);
      try {
        // setRecord fails when record 1 does not exist yet, and addRecord then creates it; in a
        // new store the first added record gets ID 1, the one the loader reads.
        store.setRecord(1, data, 0, data.length);
      } catch (Exception noRecord) {
        try {
          store.addRecord(data, 0, data.length);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return;
    } catch (OutOfMemoryError oom) {
      oom.printStackTrace();
      return;
    } finally {
      try {
        if(store != null) {
          store.closeRecordStore();
        }
      } catch (Exception ignored) {
        ;
      }

      try {
        dos.close();
      } catch (Exception ignored) {
        ;
      }

      try {
        baos.close();
      } catch (Exception ignored) {
        ;
      }

      System.gc();
    }
  }

  /**
   * Stops playback on pause, but only if the player was ever loaded.
   */
  public final void pauseApp() {
    if(SoundPlayer.initialized) {
      SoundPlayer.stopCurrent();
    }
  }

  /**
   * During a game, resume is passed to gameplay; elsewhere menu music is requested again when
   * enabled.
   */
  public final void resumeApp() {
    if(super.current == MODE_GAME) {
      Game.gamePlay.onBack();
      return;
    }

    if(Config.musicOn) {
      SoundPlayer.request(Resources.menuMusic, -1);
    }
  }

  public static void releaseResources() {
    ResourceCache.release();
  }

  /**
   * Draws only the current mode; MODE_FONTS has no branch and draws nothing.
   */
  protected final void render(ClipGraphics gc) {
    if(super.current == MODE_LOGOS) {
      // Logo screens fill the full screen before drawing the centred sprite, and nothing is drawn
      // between logos.
      if(this.logoSprite != null) {
        gc.setClipRect(0, 0, Config.screenRect.width, Config.screenRect.height);
        gc.setColor(16777215);
        gc.fillRectangle(0, 0, Config.screenRect.width, Config.screenRect.height);
        this.logoSprite.draw(gc);
      }
    } else if(super.current == MODE_SPLASH) {
      if(this.titleSplash != null) {
        gc.setClipRect(0, 0, Config.screenRect.width, Config.screenRect.height);
        gc.setColor(16777215);
        gc.fillRectangle(0, 0, Config.screenRect.width, Config.screenRect.height);
        this.titleSplash.draw(gc);
      }
    } else if(super.current == MODE_LOADING || super.current == MODE_LANGUAGE || super.current == MODE_BUILD_MENUS) {
      gc.setClipRect(0, 0, Config.screenRect.width, Config.screenRect.height);
      if(Config.redrawSplash) {
        gc.setClipRect(0, 0, Config.screenRect.width, Config.screenRect.height);
        gc.setColor(16777215);
        gc.fillRectangle(0, 0, Config.screenRect.width, Config.screenRect.height);
        this.titleSplash.draw(gc);
      }

      // progress bar along the bottom edge
      gc.setColor(7985171);
      // Bar width is screen width times percent over 100: a 240-pixel screen at 50 gives 120.
      gc.fillRectangle(0, Config.screenRect.height - 5, Config.screenRect.width * this.loadProgress / 100, 5);
    } else if(super.current == MODE_INTRO) {
      exitDialog.paint(gc);
    } else if(super.current == MODE_PRESS_KEY) {
      gc.setColor(7985171);
      gc.fillRectangle(0, Config.screenRect.height - 5, Config.screenRect.width * this.loadProgress / 100, 5);
      // The message sits directly above the bar, its top at height minus 5 minus its own height.
      this.loadingText.draw(gc, 0, Config.screenRect.height - 5 - this.loadingText.getHeight(), 0);
    } else if(super.current == MODE_MAIN_MENU) {
      // Menu-type screens draw the shared background first, then their panel.
      PanelRenderer.drawSplashScreen(gc);
      this.menuScreen.apply(gc);
    } else if(super.current == MODE_RECORDS) {
      Game.arena.apply(gc);
    } else if(super.current == MODE_OPTIONS) {
      PanelRenderer.drawSplashScreen(gc);
      this.optionsScreen.paint(gc);
    } else if(super.current == MODE_MORE_MENU) {
      PanelRenderer.drawSplashScreen(gc);
      this.moreMenu.apply(gc);
    } else if(super.current == MODE_HELP) {
      PanelRenderer.drawSplashScreen(gc);
      this.helpScreen.paint(gc);
    } else if(super.current == MODE_ABOUT) {
      PanelRenderer.drawSplashScreen(gc);
      this.aboutScreen.paint(gc);
    } else if(super.current == MODE_VERSION) {
      PanelRenderer.drawSplashScreen(gc);
      this.versionScreen.paint(gc);
    } else if(super.current == MODE_EXTRAS) {
      WapScreen.getInstance().apply(gc);
    } else if(super.current == MODE_GAME) {
      Game.gamePlay.apply(gc);
    } else if(super.current == MODE_ERROR) {
      PanelRenderer.drawSplashScreen(gc);
      this.errorScreen.paint(gc);
    } else if(super.current == MODE_SHOP) {
      Game.towerSelectScreen.apply(gc);
    }
  }

  /**
   * Milliseconds since startTime, reported as 0 once past 120000: 90000 returns 90000 and 150000
   * returns 0. The long difference is narrowed to int first, so spans beyond Integer.MAX_VALUE
   * wrap.
   */
  public static int getPlayTime() {
    int time;
    if((time = PlayTimer.elapsed()) > 120000) {
      time = 0;
    }

    return time;
  }

  public final int getSavedLevel() {
    return this.savedLevel;
  }

  public final String getAppVersion() {
    return this.appVersion;
  }

  /**
   * Prints the error and builds a scrolling text with the mode number and the exception, then
   * switches to MODE_ERROR directly with changed set; in that mode only the 0 key ends the
   * application.
   */
  public final void onError(Throwable error) {
    error.printStackTrace();
    // A second error while the error screen shows keeps the first message.
    if(super.current != MODE_ERROR) {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append((new StringBuffer()).append("Game mode: ").append(super.current).append('^').toString());
      buffer.append((new StringBuffer()).append("Exception: ").append(error.toString()).append('^').toString());
      buffer.append("Press [0] to exit");
      this.errorScreen = new Form2(this, new TextLayout());
      this.errorScreen.addItem(new ScrollBar(new TextLayout(buffer.toString()), 10, 1));
      super.current = MODE_ERROR;
      this.changed = true;
    }
  }

  // Play time, counted from Game2.startTime.
  private static final class PlayTimer {
    /**
     * Acts on whichever instance Game.game2 holds, so both methods read and write that instance's
     * startTime.
     */
    static void reset() {
      Game.game2.startTime = System.currentTimeMillis();
    }

    static int elapsed() {
      return (int)(System.currentTimeMillis() - Game.game2.startTime);
    }
  }
}
