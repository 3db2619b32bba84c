/*
 * Holds the game's global settings as static fields and fills them once from two resource files.
 * load() reads device options from config.ini, using each field's initializer as the fallback, and
 * then reads name lists from res.ini. Screen size and rotation feed updateScreenRect, which
 * derives screenRect and screenCenter. The last step of load() decides pointer input from
 * Game.canvas, so the canvas must exist before load() runs. Other code reads the fields directly
 * afterwards.
 */
package unnamed;

public final class Config {
	private static ConfigFile configFile = null;

	/**
	 * Overwritten from res_key in load(); the int is cast to byte, so only its low eight bits are
	 * kept.
	 */
	public static byte resKey = (byte)'a';
	public static boolean softRotate90 = false;
	public static boolean useStreamToCreateImage = true;
	public static boolean testJvmFreeze = false;
	public static boolean redrawSplash = false;
	public static boolean forceAlpha = false;
	private static boolean forceKeyboard = false;
	private static boolean forceTouch = false;
	public static boolean useManyPlayers = false;
	public static boolean useResetPos = true;
	public static boolean enableStop = false;
	public static int threadCount = -1;
	public static long stopWait = 1000L;
	public static boolean volumeControl = false;
	public static boolean pointerEvents = true;
	public static int threadMode = 0;
	public static boolean soundFeedback = false;
	public static boolean debugOverlay = false;
	public static boolean autoSave = true;
	public static int startScreen = -1;
	public static boolean showFps = false;

	// Settings the player changes in Options, saved in RMS "game".
	public static boolean soundOn = false;
	public static boolean musicOn = false;
	public static boolean vibrationOn = false;
	public static int soundVolume = 2;
	public static int languageIndex = -1;
	public static boolean languageChanged = false;
	public static boolean soundMuted = false;

	// False when the device cannot show the game (no alpha blending): the game shows a notice and quits.
	public static boolean introSeen = false;

	public static String[] languageCodes;
	public static String[] constGroups;
	public static String[] fontNames;
	public static String[] guiNames;
	public static String[] objectNames;
	public static String[] soundNames;
	public static String[] splashLangNames;
	public static String[] splashResNames;

	/**
	 * Unrotated screen size, taken from scr_width and scr_height. screenRect is the size actually
	 * used after rotation, and its initializer is replaced when load() calls updateScreenRect.
	 */
	private static Rect baseScreen = new Rect(0, 0, 128, 160);
	public static Rect screenRect = new Rect(0, 0, 160, 128);
	public static Vector2 screenCenter = new Vector2(80, 64);

	public static int softKey1 = -6;
	public static int softKey11 = 0;
	public static int softKey2 = -7;
	public static int softKey22 = 0;
	public static int softKey3 = 0;
	public static int deleteKey = -8;

	/**
	 * Copies baseScreen into screenRect, swapping width and height when softRotate90 is set, and
	 * halves each side by shifting to get the center. For example, 128x160 rotated gives 160x128
	 * with center (80, 64).
	 */
	private static void updateScreenRect() {
		if (softRotate90) {
			screenRect.width = baseScreen.height;
			screenRect.height = baseScreen.width;
		} else {
			screenRect.width = baseScreen.width;
			screenRect.height = baseScreen.height;
		}
		screenCenter.x = screenRect.width >> 1;
		screenCenter.y = screenRect.height >> 1;
	}

	public static void load() {
		// load device config
		Config.configFile = ConfigFile.load("config.ini", '=');
		Config.resKey = (byte) Config.configFile.getInt("res_key", Config.resKey);
		// Only a value of exactly 1 turns a flag on. Any other number, or text that is not a
		// number, falls back to the default given in the call, and the same holds for every flag
		// read below.
		Config.softRotate90 = Config.configFile.getInt("soft_rotate_90", 0) == 1;
		updateScreenRect();

		Config.useStreamToCreateImage = Config.configFile.getInt("use_stream_to_create_image", 1) == 1;
		Config.testJvmFreeze = Config.configFile.getInt("test_jvm_freeze", 0) == 1;
		Config.configFile.getInt("use_manual_repaint_wait", 0);
		Config.configFile.getInt("fatal_err_on_jpg_load", 0);
		Config.redrawSplash = Config.configFile.getInt("redraw_splash", 0) == 1;
		Config.forceAlpha = Config.configFile.getInt("force_alpha", 0) == 1;
		// OR-assignment, so force_alpha can set introSeen but never clears it.
		Config.introSeen |= Config.forceAlpha;
		Config.forceKeyboard = Config.configFile.getInt("force_keyboard", 0) == 1;
		Config.forceTouch = Config.configFile.getInt("force_touch", 0) == 1;

		Config.useManyPlayers = Config.configFile.getInt("use_many_players", 0) == 1;
		Config.useResetPos = Config.configFile.getInt("use_reset_pos", 1) == 1;
		Config.enableStop = Config.configFile.getInt("enable_stop", 0) == 1;
		// use_thread values 1, 2 and 3 give 1, 5 and 10 threads; any other value, including a
		// missing key, leaves -1.
		switch (Config.configFile.getInt("use_thread", -1)) {
		default: 					Config.threadCount = -1; break;
		case 1: 					Config.threadCount = 1; break;
		case 2: 					Config.threadCount = 5; break;
		case 3: 					Config.threadCount = 10; break;
		}
		// The int result is widened to the long field.
		Config.stopWait = Config.configFile.getInt("stop_wait", 1000);
		Config.volumeControl = Config.configFile.getInt("volume_control", 0) == 1;

		Config.softKey1 = Config.configFile.getInt("softkey1", -6);
		Config.softKey11 = Config.configFile.getInt("softkey11", 0);
		Config.softKey2 = Config.configFile.getInt("softkey2", -7);
		Config.softKey22 = Config.configFile.getInt("softkey22", 0);
		Config.softKey3 = Config.configFile.getInt("softkey3", 0);
		Config.deleteKey = Config.configFile.getInt("deletekey", -8);

		OldArena.seriesId = Config.configFile.getInt("series_id", 0);
		OldArena.avatarSetId = Config.configFile.getInt("avatars_id", 100);

		// load screen config
		baseScreen.width = configFile.getInt("scr_width", baseScreen.width);
		updateScreenRect();

		baseScreen.height = configFile.getInt("scr_height", baseScreen.height);
		updateScreenRect();
		// Dropping the reference before System.gc() lets the parsed config.ini table be collected
		// before res.ini is parsed.
		Config.configFile = null;
		System.gc();

		Config.configFile = ConfigFile.load("res.ini", '=');
		// getArray splits each value at ';' and returns null for an empty value. If the lookup
		// returns null, getArray throws a NullPointerException on s.length().
		Config.languageCodes = Config.configFile.getArray("localized");
		Config.constGroups = Config.configFile.getArray("const_grp");
		Config.fontNames = Config.configFile.getArray("fonts");
		Config.guiNames = Config.configFile.getArray("gui");
		Config.objectNames = Config.configFile.getArray("objects");
		Config.soundNames = Config.configFile.getArray("sounds");
		Config.splashLangNames = Config.configFile.getArray("splash_lang");
		Config.splashResNames = Config.configFile.getArray("splash_res");
		Config.configFile = null;
		System.gc();

		//apply config settings
		Config.pointerEvents = Game.canvas.hasPointerEvents() || Game.canvas.hasPointerMotionEvents() || forceTouch;
		if (forceKeyboard) {
			Config.pointerEvents = false;
		}
	}

}
