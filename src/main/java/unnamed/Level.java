/*
 * Runs one level of a wave-based game. It reads the level's lives, gold and wave schedule from a
 * key/value file and loads its map. On each tick it advances the wave schedule, updates and
 * removes creep groups and timed markers, and decides whether the level is won or lost. It also
 * draws and handles a bottom HUD bar with digit rows, a speed toggle and a menu button. Call
 * order: initLayout once after the images are loaded, loadLevel before any update, then update and
 * the render methods every frame, and reset on leaving.
 */
package unnamed;

import com.peldetra.Application;

import java.io.DataInputStream;

public final class Level implements Callback {

	public static int		waveCount;
	/**
	 * One ItemList per stage, each holding that stage's Creep groups. It is null after reset until
	 * loadLevel runs.
	 */
	private static ItemList [] stages;
	public static int		currentStage;
	public static int		playCount;
	private static boolean	playCounted;

	/**
	 * Holds int[]{stage, wave} pairs that index into stages, one for each creep group that is
	 * currently running.
	 */
	private static ObjectList activeCreeps = new ObjectList( (byte)3, (byte)5, 10 );
	/**
	 * Holds Marker instances that live for 1000 ms of update time before they are removed.
	 */
	private static ObjectList	markers = new ObjectList( (byte)3, (byte)5, 5 );
	
	
	/**
	 * Milliseconds since the current stage began. The stage advances once this reaches that
	 * stage's duration.
	 */
	private static long	stageElapsed;
	public static Vector2 exitPoint = new Vector2();
	
	public static boolean	levelComplete;
	private static boolean gameOver;

	public static int		gold = 0;
	public static int		totalGold = 0;
	public static int		score = 0;
	public static int		lives = 0;
	public static int		maxLives = 0;
	public static int		starDrops = 0;
	public static int		gameSpeed = 1;

	public static boolean	needsFullRedraw;
	
	public static Rect		topBar = new Rect();
	private static Rect		sideBar = new Rect();
	public static Rect		titleLabel = new Rect();
	public static Rect		subtitleLabel = new Rect();
	private static Rect		menuButton = new Rect();
	private static Rect		speedButton = new Rect();
	private static Rect		infoPanel = new Rect();
	private static Rect		livesRect = new Rect();
	private static Rect		goldRow = new Rect();
	private static Rect		balanceRow = new Rect();
	public static int		panelX;
	private static int		spacing;

	private static int [] goldDigits = new int[4];
	public static int [] countDigits = new int[4];

	/**
	 * Set by a button press; the button's action runs only after pressTimer reaches 250 ms, so the
	 * pressed frame stays visible until then.
	 */
	private static boolean	menuPressPending;
	private static boolean	speedTogglePending;
	private static long		pressTimer;

	/**
	 * HUD areas that need repainting. drawHud clears each flag after drawing its area, so an area
	 * is redrawn only when something marks it dirty.
	 */
	private static boolean hudDirty;
	public static boolean livesDirty;
	private static boolean	goldRowDirty;
	public static boolean	countRowDirty;

	private static TextLayout livesText;

	private static Callback listener = null;

	/**
	 * A flashing digit row switches every 250 ms and stops once flashCount passes flashLimit.
	 */
	private static int flashLimit;
	private static int flashCount;
	private static long flashTimer;
	private static boolean	flashingGoldRow;
	private static boolean	flashingBalanceRow;

	private static int selectedIndex = -1;
	/**
	 * Has no initial value, so setCameraOffset must run before renderMarkers uses it.
	 */
	private static Vector2 cameraOffset;
	public static long transitionElapsed;
	public static boolean stageStarted = false;
	private static int stageDuration;
	public static long creepProgress;
	public static Rect wavePanel;
	private static Rect progressBar;
	private static Rect waveDigitsRect;
	private static int [] remainingWaveDigits = new int [2];
	/**
	 * 1 slides the wave panel in, -1 slides it out, and 0 means idle. In both directions the slide
	 * lasts 1000 ms.
	 */
	public static int transitionState = 0;
	private static int transitionOffset;
	private static int slideX;
	public static Vector2 lastCameraOffset = new Vector2();
	public static int levelIndex;
	/**
	 * While spawnCount is non-zero this counts down by delta. When it reaches 0 or below it is
	 * reset to 200 and spawnCount is cleared.
	 */
	public static int spawnCooldown = 0;
	public static int spawnedCount = 0;
	public static int timeBonus = 0;
	public static int killStreak = 0;
	public static int kills = 0;
	public static int finalScore = 0;
	public static int maxSpawns = -1;
	public static int selectedTower = 0;

	/**
	 * Lays out the HUD from the menu frame sizes. Expressions such as (a - b >> 1) shift the whole
	 * difference, because subtraction binds tighter than the shift, so they centre one height
	 * inside another.
	 */
	public static void initLayout() {
		topBar.y = Config.screenRect.height - Game.layout.stripeHeight;
		topBar.height = Game.layout.stripeHeight;
		sideBar.set(Game.menuImages.getFrameBounds(34));
		sideBar.x = Config.screenCenter.x - (sideBar.width >> 1);
		sideBar.y = topBar.y + (topBar.height - sideBar.height >> 1);
		titleLabel.set(Game.menuImages.getFrameBounds(24));
		subtitleLabel.set(Game.menuImages.getFrameBounds(55));
		// The title is widened to 1/4 + 1/8 of its frame width plus the subtitle width. For
		// example, a width of 80 and a subtitle of 20 give 20 + 10 + 20 = 50.
		titleLabel.width = (titleLabel.width >> 2) + (titleLabel.width >> 3) + subtitleLabel.width;
		// Evaluates as (sideBar.x - width*3) >> 2, because of operator precedence.
		panelX = sideBar.x - titleLabel.width * 3 >> 2;
		titleLabel.x = panelX;
		titleLabel.y = topBar.y + (topBar.height - titleLabel.height >> 1);
		subtitleLabel.x = titleLabel.x + (titleLabel.width - subtitleLabel.width);
		subtitleLabel.y = titleLabel.y + titleLabel.height + (subtitleLabel.height >> 2) - subtitleLabel.height;
		menuButton.set(Game.menuImages.getFrameBounds(32));
		speedButton.set(Game.menuImages.getFrameBounds(26));
		// Splits the space to the right of the side bar into three equal gaps. For example, with a
		// screen of 240, a side bar at 60 of width 100 and buttons of 30 each, the gap is
		// (240-60-100-60)/3 = 6. The speed button then sits at 166 and the menu button at 202.
		spacing = (Config.screenRect.width - sideBar.x - sideBar.width - menuButton.width - speedButton.width) / 3;
		menuButton.y = topBar.y + (topBar.height - menuButton.height >> 1);
		speedButton.y = topBar.y + (topBar.height - speedButton.height >> 1);
		speedButton.x = sideBar.x + sideBar.width + spacing;
		menuButton.x = speedButton.x + speedButton.width + spacing;
		infoPanel.set(Game.menuImages.getFrameBounds(40));
		// The info panel frame's own x/y are treated as offsets from the side bar.
		infoPanel.x += sideBar.x;
		infoPanel.y += sideBar.y;
		livesText = new TextLayout("8");
		livesRect.width = livesText.getLineWidth(0);
		livesRect.height = livesText.getHeight();
		livesRect.x = infoPanel.x;
		livesRect.width = infoPanel.width;
		// The vertical inset is a quarter of the spare height, not half.
		livesRect.y = infoPanel.y + (infoPanel.height - livesRect.height >> 2);
		goldRow.set(Game.menuImages.getFrameBounds(35));
		// Each digit cell is as wide as tile frame 10. Both digit rows and the wave counter step
		// by this width.
		goldRow.width = Game.tileImages.getFrameBounds(10).width;
		goldRow.x = sideBar.x - goldRow.x;
		goldRow.y = sideBar.y - goldRow.y - 1;
		balanceRow.set(Game.menuImages.getFrameBounds(36));
		balanceRow.width = goldRow.width;
		balanceRow.x = sideBar.x - balanceRow.x;
		balanceRow.y = sideBar.y - balanceRow.y - 1;
		wavePanel = new Rect(Game.menuImages.getFrameBounds(41));
		// The inset is taken from the original frame size before the zone is enlarged by half.
		// This order matters: with width 80, x becomes 10 and only then does the width become 120.
		wavePanel.x = wavePanel.width >> 3;
		wavePanel.y = wavePanel.height >> 3;
		wavePanel.width = wavePanel.width + (wavePanel.width >> 1);
		wavePanel.height = wavePanel.height + (wavePanel.height >> 1);
		progressBar = new Rect(Game.menuImages.getFrameBounds(42));
		progressBar.x = wavePanel.x + progressBar.x;
		progressBar.y = wavePanel.y + progressBar.y;
		waveDigitsRect = new Rect(Game.menuImages.getFrameBounds(44));
		waveDigitsRect.x = wavePanel.x - waveDigitsRect.x;
		waveDigitsRect.y = wavePanel.y - waveDigitsRect.y;
		// The two wave-counter digits are spaced by the same cell width as the gold and count
		// rows.
		waveDigitsRect.width = goldRow.width;
		// panel starts fully off-screen to the left
		transitionOffset = -wavePanel.width;
	}
	
	/**
	 * The parameter hides the static field, so the field is written through the class name. Level
	 * N reads levels/levelN+1.txt and levels/levelN+1.map.
	 */
	public final void loadLevel(int levelIndex) {
		Level.levelIndex = levelIndex;
		if (levelIndex == 0) {
			GameScreen.buildHintTime = 0;
		} else if (Level.levelIndex == 1) {
			GameScreen.towerHintTime = 0;
		}
		String levelPath = new StringBuffer().append("levels/level").append(levelIndex + 1).toString();
		// Keys are '='-separated. Per-wave keys follow s<stage>w<wave>_<name>; for example, stage
		// 0 wave 1 reads s0w1_creep_type.
		ConfigFile config = ConfigFile.load(new StringBuffer().append(levelPath).append(".txt").toString(), '=');
		maxLives = lives = Integer.parseInt(config.get("lifes"));
		totalGold = gold = Integer.parseInt(config.get("gold"));
		waveCount = Integer.parseInt(config.get("waves"));
		// A map read failure is printed and rethrown unchecked, with the path and the cause
		// message, so a level never starts without a map.
		try {
			DataInputStream stream = new DataInputStream( (Application.openDecodedResource(new StringBuffer().append(levelPath).append(".map").toString())));
			Game.tileMap.load(stream);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(new StringBuffer().append("Map.init ").append(levelPath).append(".map").append(" ").append(ex.getMessage()).toString());
		}
		stageElapsed = 0L;
		stages = new ItemList[waveCount];
		for (int stageIdx = 0; stageIdx < waveCount; stageIdx++) {
			ItemList stage;
			(stage = new ItemList(this)).duration = Integer.parseInt(config.get(new StringBuffer().append("s").append(stageIdx).append("_time").toString()));
			stage.groupCount = Integer.parseInt(config.get(new StringBuffer().append("s").append(stageIdx).append("_waves").toString()));
			stage.groups = new Creep[stage.groupCount];
			for (int waveIdx = 0; waveIdx < stage.groupCount; waveIdx++) {
				Creep creep;
				(creep = new Creep()).startDelay = Integer.parseInt( config.get(new StringBuffer().append("s").append(stageIdx).append("w").append(waveIdx).append("_pause_time").toString()));
				creep.spawnInterval = Integer.parseInt( config.get(new StringBuffer().append("s").append(stageIdx).append("w").append(waveIdx).append("_creep_time").toString()));
				creep.unitCount = Integer.parseInt( config.get(new StringBuffer().append("s").append(stageIdx).append("w").append(waveIdx).append("_creep_count").toString()));
				creep.spawnPoint.x = Integer.parseInt(config.get(new StringBuffer().append("s").append(stageIdx).append("w").append(waveIdx).append("_start_x").toString()));
				creep.spawnPoint.y = Integer.parseInt(config.get(new StringBuffer().append("s").append(stageIdx).append("w").append(waveIdx).append("_start_y").toString()));
				// Most types keep this default state. Only jump and body creeps override it below.
				creep.state = 13;
				String creepType;
				if ((creepType = config.get(new StringBuffer().append("s").append(stageIdx).append("w").append(waveIdx).append("_creep_type").toString())).equals("simple_creep")) {
					creep.waveType = 1;
				} else if (creepType.equals("fast_creep")) {
					creep.waveType = 2;
				} else if (creepType.equals("direct_accel_creep")) {
					creep.waveType = 3;
				} else if (creepType.equals("jump_creep")) {
					creep.waveType = 4;
					creep.state = 9;
				} else if (creepType.equals("body_creep")) {
					creep.waveType = 5;
					creep.state = 22;
				} else if (creepType.equals("block_creep")) {
					creep.waveType = 6;
				} else if (creepType.equals("heavy_creep")) {
					creep.waveType = 7;
				} else if (creepType.equals("boss1_creep")) {
					// BossMonster.bossIndex is static, so if a level lists several boss waves, the
					// last one parsed wins.
					BossMonster.bossIndex = 0;
					creep.waveType = 8;
				} else if (creepType.equals("boss2_creep")) {
					BossMonster.bossIndex = 1;
					creep.waveType = 8;
				} else if (creepType.equals("boss3_creep")) {
					BossMonster.bossIndex = 2;
					creep.waveType = 8;
				} else if (creepType.equals("boss4_creep")) {
					BossMonster.bossIndex = 3;
					creep.waveType = 8;
				} else {
					// Any unrecognised type string falls back to wave type 0 without an error.
					creep.waveType = 0;
				}
				stage.groups[waveIdx] = creep;
			}
			stages[stageIdx] = stage;
		}
		currentStage = 0;
		// Starts every group of stage 0 straight away. Each pass also restarts the panel slide-in
		// and sets the progress bar's duration from the stage's first group.
		for (int i = 0; i < stages[currentStage].groupCount; i++) {
			stageStarted = true;
			transitionState = 1;
			transitionElapsed = 0L;
			stageDuration = stages[currentStage].groups[0].startDelay;
			creepProgress = 0L;
			// The panel shows the number of stages still to come. With 12 waves on stage 0 this is
			// 12; with 9, the digits are [10, 9].
			splitDigits(waveCount - currentStage, remainingWaveDigits, 2);
			activeCreeps.add(new int [] {
							 currentStage, i});
			stages[currentStage].groups[i].startPath();
		}
		levelComplete = false;
		gameOver = false;
		needsFullRedraw = true;
		splitDigits(gold, goldDigits, 4);
		// The count row shows the purchase balance, not score.
		splitDigits(SmsPurchaseScreen.getInstance().getBalance(), countDigits, 4);
		starDrops = 0;
		score = 0;
		playCounted = false;
		// The play count is captured at load time.
		playCount = Intro.levels[levelIndex].plays;
		selectedTower = 0;
		markers.clear();
		gameSpeed = 1;
		TowerManager.reset();
		timeBonus = 0;
		killStreak = 0;
		kills = 0;
		finalScore = 0;
		maxSpawns = -1;
		GameScreen.buildHintDone = false;
		GameScreen.buildHintTime = 0;
		GameScreen.towerHintDone = false;
		GameScreen.towerHintTime = 0;
		GameScreen.waveHintDone = false;
		GameScreen.waveHintTime = 0;
	}

	/**
	 * Game logic runs only while the level is still in play and the caller allows it. The button,
	 * flash, slide, progress and balance handling below run on every call, even after the level
	 * has ended.
	 */
	public final void update(long delta, boolean allowed) {
		if (!(levelComplete | gameOver) && allowed) {
			if (spawnedCount != 0) {
				spawnCooldown = (int)( (long)spawnCooldown - delta);
			}
			if (spawnCooldown <= 0) {
				spawnCooldown = 200;
				spawnedCount = 0;
			}
			// Runs only on the first tick of a stage, because stageElapsed is 0 only then.
			if (stageElapsed == 0L) {
				if (currentStage == 0) {
					if (Config.soundOn) {
						SoundPlayer.request( Resources.soundStart, 1);
					}
					if (Level.levelIndex == 2) {
						// The tile index is column + row * mapWidth. Failing to place the fixed
						// tower is fatal. The same levels and the same third values appear again
						// in startLevelIntro when stage 1 begins.
						if (!Game.tileMap.placeTile(2 + 3 * TileMap.mapWidth, 2)) {
							throw new RuntimeException("WRONG TILE TOWER PREBUILD");
						}
						TowerManager.spawnTower(2, 3, 2);
					} else if (levelIndex == 5) {
						if (!Game.tileMap.placeTile(1 + 4 * TileMap.mapWidth, 2)) {
							throw new RuntimeException("WRONG TILE TOWER PREBUILD");
						}
						TowerManager.spawnTower(1, 4, 3);
					} else if (levelIndex == 10) {
						if (!Game.tileMap.placeTile(3 + 2 * TileMap.mapWidth, 2)) {
							throw new RuntimeException("WRONG TILE TOWER PREBUILD");
						}
						TowerManager.spawnTower(3, 2, 4);
					} else if (levelIndex == 14) {
						if (!Game.tileMap.placeTile(1 + 2 * TileMap.mapWidth, 2)) {
							throw new RuntimeException("WRONG TILE TOWER PREBUILD");
						}
						TowerManager.spawnTower(1, 2, 6);
					} else if (levelIndex == 20) {
						if (!Game.tileMap.placeTile(6 + 3 * TileMap.mapWidth, 2)) {
							throw new RuntimeException("WRONG TILE TOWER PREBUILD");
						}
						TowerManager.spawnTower(6, 3, 5);
					} else if (levelIndex == 30)
					{
						if (!Game.tileMap.placeTile(5 + 3 * TileMap.mapWidth, 2)) {
							throw new RuntimeException("WRONG TILE TOWER PREBUILD");
						}
						TowerManager.spawnTower(5, 3, 7);

					}
				} else if (currentStage == 1) {
					if (levelIndex == 2) {
						startLevelIntro(2);
					} else if (levelIndex == 5) {
						startLevelIntro(3);
					} else if (levelIndex == 10) {
						startLevelIntro(4);
					} else if (levelIndex == 14) {
						startLevelIntro(6);
					} else if (levelIndex == 20) {
						startLevelIntro(5);
					} else if (levelIndex == 30) {

						startLevelIntro(7);
					}
				}
			}
			stageElapsed += delta;
			// Only on levelIndex 1 after the first stage: once 5000 ms build up in waveHintTime, a popup
			// entry is placed under the centre of the progress bar, and waveHintDone stops it from
			// repeating.
			if (!GameScreen.waveHintDone && levelIndex == 1 && currentStage != 0 && (GameScreen.waveHintTime = (int)( (long)GameScreen.waveHintTime + delta)) >= 5000) {
				Game.gameScreen.addEntry( Resources.popupText, -1, 0, 0, progressBar.x + (progressBar.width >> 1), progressBar.y + progressBar.height, 0, 0, false);
				GameScreen.waveHintDone = true;
			}
			// The && binds first. The stage advances when no group is running, or when its time is
			// up and it is not the last stage. Because of this, only the empty case can push
			// currentStage up to waveCount.
			if (activeCreeps.count == 0 || stageElapsed >= stages[currentStage].duration && currentStage < waveCount - 1) {
				currentStage++;
				// Evaluates (currentStage + 1) * 2 >= waveCount. For example, with 10 waves the
				// play is counted when currentStage reaches 4. playCounted limits this to once per
				// load, and addStars shares the same flag.
				if (!playCounted && (currentStage + 1 << 1) >= waveCount) {
					Intro.levels[levelIndex].plays++;
					playCounted = true;
				}
				stageElapsed = 0L;
				// At currentStage == waveCount there is no stage left to start. The completion
				// check below then ends the level.
				if (currentStage != waveCount) {
					for (int waveIdx = 0; waveIdx < stages[currentStage].groupCount; waveIdx++) {
						if (!GameScreen.waveHintDone && levelIndex == 1) {
							GameScreen.waveHintTime = 0;
						}
						stageStarted = true;
						transitionState = 1;
						transitionElapsed = 0L;
						stageDuration = stages[currentStage].groups[0].startDelay;
						creepProgress = 0L;
						splitDigits(waveCount - currentStage, remainingWaveDigits, 2);
						activeCreeps.add(new int [] {
										 currentStage, waveIdx});
						stages[currentStage].groups[waveIdx].startPath();
					}
				}
			}
			int i;
			int[] stageIndex;
			// TowerManager.changed is handled once for this tick and cleared after the creep loop.
			if (TowerManager.changed) {
				for (i = 0; i < TowerManager.towers.count; i++) {
					((Tower4)TowerManager.towers.items()[i]).upgradable = false;
				}
			}
			for (i = 0; i < activeCreeps.count; i++) {
				stageIndex = (int[])activeCreeps.items()[i];
				if (TowerManager.changed && stages[stageIndex[0]].groups[stageIndex[1]].waveType == 6) {
					stages[stageIndex[0]].groups[stageIndex[1]].isFinished();
				}
				stages[stageIndex[0]].groups[stageIndex[1]].update(delta);
				Creep creep;
				// A group is finished once it has spawned all its units and none are left. The
				// index steps back so that the element shifted into slot i is not skipped.
				if (((creep = stages[stageIndex[0]].groups[stageIndex[1]]).units.count == 0 && creep.spawned == creep.unitCount
						? 1 : 0) != 0) {
					activeCreeps.removeAt(i);
					i--;
				}
			}
			TowerManager.changed = false;
			for (i = 0; i < markers.count; i++) {
				long timeDelta;
				Marker marker = (Marker)markers.items()[i];
				Marker ref = marker;
				long step = delta;
				Marker tracked = marker;
				timeDelta = marker.timer += step;
				// Markers finish after 1000 ms and are removed in the same pass.
				if (timeDelta >= 1000L) {
					tracked.finished = true;
				}
				tracked.icon.advance(step);
				if (ref.finished) {
					markers.removeAt(i);
					i--;
				}
			}
			if (lives <= 0) {
				gameOver = true;
				ResultScreen.showBadge = false;
			} else if (activeCreeps.count == 0 && currentStage == waveCount) {
				levelComplete = true;
				int base;
				// base = (6 + levelIndex % 10) * (6 + 2 * (levelIndex / 10 + 1)). For level 0 this
				// gives 6 * 8 = 48. The product is formed in int before it is widened to long.
				long reward = (base = (5 + levelIndex % 10 + 1) * (6 + (levelIndex / 10 + 1 << 1)))
						* (timeBonus + 10000 * killStreak + 100 * gold);
				long bonus;
				// With full lives the reward is scaled by 120; otherwise it is scaled by the
				// remaining percentage. For example, base 48 with 50 gold gives 48 * 5000 =
				// 240000, then 240000 * 120 / 1000000 = 28.
				if (lives == maxLives) {
					bonus = reward * 120L;
				} else {
					bonus = reward * (lives * 100 / maxLives);
				}
				finalScore = (int)(bonus / 1000000L);
				Intro.refreshProgress();
			}
		}
		// Only one of the two can be pending, because handleTouch refuses a second press while
		// either is set. The menu press forwards GamePlay.CMD_BACK to the listener.
		if (menuPressPending || speedTogglePending) {
			if ((pressTimer += delta) >= 250L) {
				if (menuPressPending) {
					menuPressPending = false;
					listener.invoke(this, GamePlay.CMD_BACK);
					hudDirty = true;
				} else {
					speedTogglePending = false;
					gameSpeed = gameSpeed == 1 ? 2 : 1;
					hudDirty = true;
				}
			}
		}
		if (flashingGoldRow || flashingBalanceRow) {
			if ((flashTimer += delta) >= 250L) {
				flashTimer -= 250L;
				// flashCount starts at 1 from startFlash, so rows alternate blank, digits, blank,
				// digits, blank. At 6 the flag drops and one last redraw shows the digits.
				if (++flashCount > flashLimit) {
					if (flashingGoldRow) {
						flashingGoldRow = false;
						goldRowDirty = true;
					} else {
						flashingBalanceRow = false;
						countRowDirty = true;
					}
				} else if (flashingGoldRow) {
					goldRowDirty = true;
				} else {
					countRowDirty = true;
				}
			}
		}
		if (transitionState == 1) {
			if ((transitionElapsed += delta) >= 1000L) {
				slideX = 0;
				transitionState = 0;
			} else {
				// slideX moves linearly from transitionOffset - x to 0, so the drawn x goes from
				// -width to wavePanel.x. For example, with x = 10 and width = 60, at 500 ms
				// slideX is -70 + 35 = -35 and the panel is drawn at -25.
				slideX = (int)(transitionOffset - wavePanel.x + (wavePanel.x - transitionOffset) * transitionElapsed / 1000L);
			}
		} else if (transitionState == -1) {
			if ((transitionElapsed += delta) >= 1000L) {
				slideX = transitionOffset - wavePanel.x;
				transitionState = 0;
			} else {
				// This is the reverse: slideX goes from 0 to transitionOffset - x, so the panel
				// ends fully off-screen to the left.
				slideX = (int)( -(wavePanel.x - transitionOffset) * transitionElapsed / 1000L);
			}
		}
		// The progress bar does not advance while the tower select view is open.
		if (stageStarted && !TowerManager.inTowerSelect) {
			creepProgress += delta;
		}
		if (SmsPurchaseScreen.getInstance().consumeBalanceChanged()) {
			splitDigits(SmsPurchaseScreen.getInstance().getBalance(), countDigits, 4);
			countRowDirty = true;
		}
	}

	/**
	 * Calls startPath on every group of the current and later stages, returning false at the first
	 * one that reports false. Only when all of them succeed does it call isFinished on each
	 * running group, from last to first.
	 */
	public static boolean isStageComplete() {
		for (int stageIdx = currentStage; stageIdx < waveCount; stageIdx++) {
			for (int waveIdx = 0; waveIdx < stages[stageIdx].groupCount; waveIdx++) {
				if (!stages[stageIdx].groups[waveIdx].startPath()) {
					return false;
				}
			}
		}
		for (int i = activeCreeps.count - 1; i >= 0; i--) {
			int[] stageIndex = (int[])activeCreeps.items()[i];
			stages[stageIndex[0]].groups[stageIndex[1]].isFinished();
		}
		return true;
	}

	/**
	 * Only refreshes each running unit's draw position and then the HUD. The units themselves are
	 * drawn by renderCreeps.
	 */
	public final void render(ClipGraphics canvas) {
		int[] stageIndex;
		Creep creep;
		for (int i = 0; i < activeCreeps.count; i++) {
			stageIndex = (int[])activeCreeps.items()[i];
			creep = stages[stageIndex[0]].groups[stageIndex[1]];
			ClipGraphics canvasCopy = canvas;
			Creep creepCopy = creep;
			int j;
			for (j = 0; j < creepCopy.units.count; j++) {
				Enemy2 unit;
				(unit = (Enemy2)creepCopy.units.items()[j]).computeDrawPos();
			}
		}
		drawHud(canvas);
	}

	/**
	 * Leaves stages null, so loadLevel must run before the next update.
	 */
	public static void prepareNext() {
		waveCount = 0;
		stages = null;
		currentStage = 0;
		activeCreeps.clear();
		markers.clear();
		stageElapsed = 0L;
		gold = 0;
		lives = 0;
		gameSpeed = 1;
		TowerManager.reset();
		playCounted = false;
		selectedTower = 0;
		timeBonus = 0;
		killStreak = 0;
		finalScore = 0;
		maxSpawns = -1;
		TileMap.reset();
		Difficulty.reset();
	}

	/**
	 * Redraws in layers. A full redraw paints the bar background and side bar first, then marks
	 * every area dirty, so all areas are repainted on top of it in this same call.
	 */
	public static void drawHud(ClipGraphics canvas) {
		int i;
		if (needsFullRedraw) {
			canvas.setColor(0x20440D);
			canvas.fillRectangle(0, topBar.y, Config.screenRect.width, topBar.height);
			Game.menuImages.frame = 34;
			Game.menuImages.transform = 0;
			Game.menuImages.position.x = sideBar.x;
			Game.menuImages.position.y = sideBar.y;
			Game.menuImages.draw(canvas);
			Difficulty.draw(canvas);
			needsFullRedraw = false;
			hudDirty = true;
			livesDirty = true;
			goldRowDirty = true;
			countRowDirty = true;
		}
		if (hudDirty) {
			if (speedTogglePending) {
				// Frames 27/29 are the pressed variants of 26/28, chosen by the current speed.
				Game.menuImages.frame = gameSpeed == 1 ? 27 : 29;
			} else {
				Game.menuImages.frame = gameSpeed == 1 ? 26 : 28;
			}
			Game.menuImages.position.x = speedButton.x;
			Game.menuImages.position.y = speedButton.y;
			Game.menuImages.draw(canvas);
			if (menuPressPending) {
				Game.menuImages.frame = 33;
			} else {
				Game.menuImages.frame = 32;
			}
			Game.menuImages.position.x = menuButton.x;
			Game.menuImages.position.y = menuButton.y;
			Game.menuImages.draw(canvas);
			hudDirty = false;
		}
		if (livesDirty) {
			Game.menuImages.frame = 40;
			Game.menuImages.position.x = sideBar.x;
			Game.menuImages.position.y = sideBar.y;
			Game.menuImages.draw(canvas);
			// The info panel is repainted under the text each time, so old text is covered. It
			// shows lives, not score.
			livesText.setText(String.valueOf(lives));
			livesText.wrap(livesRect.width);
			livesText.draw(canvas, livesRect.x, livesRect.y, 0);
			livesDirty = false;
		}
		if (goldRowDirty) {
			Game.tileImages.position.y = goldRow.y;
			// On odd flash counts all four cells use frame 10, which is also what splitDigits
			// stores for a leading zero.
			if (flashingGoldRow && flashCount % 2 != 0) {
				for (i = 0; i < 4; i++) {
					Game.tileImages.frame = 10;
					Game.tileImages.position.x = goldRow.x + goldRow.width * i;
					Game.tileImages.draw(canvas);
				}
			} else {
				for (i = 0; i < 4; i++) {
					Game.tileImages.frame = goldDigits[i];
					Game.tileImages.position.x = goldRow.x + goldRow.width * i;
					Game.tileImages.draw(canvas);
				}
			}
			goldRowDirty = false;
		}
		if (countRowDirty) {
			Game.tileImages.position.y = balanceRow.y;
			if (flashingBalanceRow && flashCount % 2 != 0) {
				for (i = 0; i < 4; i++) {
					Game.tileImages.frame = 10;
					Game.tileImages.position.x = balanceRow.x + balanceRow.width * i;
					Game.tileImages.draw(canvas);
				}
			} else {
				for (i = 0; i < 4; i++) {
					Game.tileImages.frame = countDigits[i];
					Game.tileImages.position.x = balanceRow.x + balanceRow.width * i;
					Game.tileImages.draw(canvas);
				}
			}
			countRowDirty = false;
		}
	}

	public static boolean isFinished() {
		return levelComplete | gameOver;
	}

	public final void invoke(Object target, int index) {
		listener.invoke(target, index);
	}

	public static void setListener(Callback listener) {
		Level.listener = listener;
	}

	/**
	 * Only x is tested against the button columns. A touch inside a column acts for both pressed
	 * and released events. Presses left of the side bar go to Difficulty before any button test.
	 */
	public static void handleTouch(int x, int y, boolean pressed) {
		if (pressed && x < sideBar.x) {
			Difficulty.handleTouch(x, y, pressed);
			return;
		}
		if (x > menuButton.x && x < menuButton.x + menuButton.width) {
			if (menuPressPending || speedTogglePending) {
				return;
			}
			menuPressPending = true;
			pressTimer = 0L;
			hudDirty = true;
			if (Config.soundOn) {
				SoundPlayer.request( Resources.soundClick, 1);
			}
		} else if (x > speedButton.x && x < speedButton.x + speedButton.width) {
			if (menuPressPending || speedTogglePending) {
				return;
			}
			speedTogglePending = true;
			pressTimer = 0L;
			hudDirty = true;
			if (Config.soundOn) {
				SoundPlayer.request( Resources.soundClick, 1);
			}
		} else if (x < sideBar.x) {
			Difficulty.handleTouch(x, y, pressed);
		}
	}

	// Splits value into count digits; leading zeros become 10, overflow shows all nines.
	public static void splitDigits(int value, int[] digits, int count) {
		int divisor = 1;
		for (int pos = 1; pos < count; pos++) {
			divisor *= 10;
		}
		for (int pos = 0; pos < count; pos++) {
			digits[pos] = value / divisor;
			value -= digits[pos] * divisor;
			divisor /= 10;
			if (pos == 0 && digits[0] > 9) {
				for (int j = 0; j < count; j++) {
					digits[j] = 9;
				}
				return;
			}
			if (digits[0] == 0) {
				digits[0] += 10;
			}
			// A middle zero is blanked only if the digit before it is already blank, so zeros
			// after the first non-zero digit stay as 0.
			if (pos > 0 && pos < count - 1 && digits[pos] == 0 && digits[pos - 1] == 10) {
				digits[pos] += 10;
			}
		}
	}

	public static void addGold(int amount) {
		splitDigits(gold += amount, goldDigits, 4);
		goldRowDirty = true;
	}

	/**
	 * Adds to both score and the purchase balance, but only the balance is shown in the count row.
	 * The first call in a level also counts the play.
	 */
	public static void addStars(int amount) {
		score += amount;
		SmsPurchaseScreen.getInstance().addBalance(amount);
		if (Config.soundOn) {
			SoundPlayer.request( Resources.soundScore, 1);
		}
		if (Config.vibrationOn) {
			Application.vibrate(300);
		}
		splitDigits(SmsPurchaseScreen.getInstance().getBalance(), countDigits, 4);
		countRowDirty = true;
		if (!playCounted) {
			Intro.levels[levelIndex].plays++;
			playCounted = true;
		}
	}

	/**
	 * Always flashes the gold row for five steps from a blank start.
	 */
	public static void startFlash(int slot, boolean fast) {
		flashLimit = 5;
		flashTimer = 0L;
		flashingGoldRow = true;
		goldRowDirty = true;
		flashCount = 1;
	}

	/**
	 * Each call also counts one in starDrops. The variant below shifts x left by one tileScale
	 * and does not count.
	 */
	public final void showStar(int x, int y, int flight) {
		Marker marker = new Marker(this, x, y, flight, true);
		markers.add(marker);
		starDrops++;
	}

	public final void showGold(int x, int y, int flight) {
		Marker marker = new Marker(this, x - TileMap.tileScale, y, flight, false);
		markers.add(marker);
	}

	public static void renderMarkers(ClipGraphics canvas) {
		for (int i = 0; i < markers.count; i++) {
			Marker marker = (Marker)markers.items()[i];
			ClipGraphics canvasCopy = canvas;
			Marker markerCopy = marker;
			marker.icon.position.x = markerCopy.position.x;
			// y is interpolated over the marker's 1000 ms life from position.y to
			// shadowPosition.y. For example, at 500 ms it is halfway. The label is offset by
			// cameraOffset.
			markerCopy.icon.position.y = (int)(markerCopy.position.y + (markerCopy.shadowPosition.y -
					markerCopy.position.y) * markerCopy.timer / 1000L);
			markerCopy.icon.draw(canvasCopy);
			markerCopy.label.draw(canvasCopy, markerCopy.icon.position.x + cameraOffset.x, markerCopy.icon.position.y + cameraOffset.y, 1);
		}
	}

	public static void renderCreeps(ClipGraphics canvas) {
		int[] stageIndex;
		for (int i = 0; i < activeCreeps.count; i++) {
			stageIndex = (int [])activeCreeps.items()[i];
			Creep creep = stages[stageIndex[0]].groups[stageIndex[1]];
			ClipGraphics canvasCopy = canvas;
			Creep creepCopy = creep;
			Enemy2 unit;
			for (int j = 0; j < creepCopy.units.count; j++) {
				(unit = (Enemy2)creepCopy.units.items()[j]).draw(canvasCopy);
			}
		}
	}

	/**
	 * Draws each running group's sprite using its facing frame. Its position is interpolated from
	 * fromPos to toPos over 333 ms of moveTimer; for example, at 111 ms it is one third of the
	 * way.
	 */
	public static void renderCreepHealth(ClipGraphics canvas) {
		if (!(levelComplete | gameOver)) {
			for (int i = 0; i < activeCreeps.count; i++) {
				int[] stageIndex = (int [])activeCreeps.items()[i];
				Creep creep = stages[stageIndex[0]].groups[stageIndex[1]];
				ClipGraphics canvasCopy = canvas;
				Creep creepCopy;
				Game.spriteImages.frame = (creepCopy = creep).facing;
				Game.spriteImages.position.x = (int)(creepCopy.fromPos.x + (creepCopy.toPos.x - creepCopy.fromPos.x) *
													 creepCopy.moveTimer / 333L);
				Game.spriteImages.position.y = (int)(creepCopy.fromPos.y + (creepCopy.toPos.y - creepCopy.fromPos.y) *
													 creepCopy.moveTimer / 333L);
				Game.spriteImages.draw(canvasCopy);
			}
		}
	}

	/**
	 * Stays drawn while sliding out, even though stageStarted may already be false.
	 */
	public static void renderWavePanel(ClipGraphics canvas) {
		if (stageStarted || transitionState == -1) {
			Game.menuImages.frame = 41;
			Game.menuImages.position.x = slideX + wavePanel.x;
			Game.menuImages.position.y = wavePanel.y;
			Game.menuImages.draw(canvas);
			Game.tileImages.position.y = waveDigitsRect.y;
			for (int i = 0; i < 2; i++) {
				Game.tileImages.frame = remainingWaveDigits[i];
				Game.tileImages.position.x = slideX + waveDigitsRect.x + waveDigitsRect.width * i;
				Game.tileImages.draw(canvas);
			}
			canvas.setColor(0xFE2000);
			// The bar width is the fraction of the stage's first pause that has elapsed. For
			// example, with width 60 and 2000 of 8000 ms, it is 15.
			canvas.fillRectangle(slideX + progressBar.x, progressBar.y, (int)(progressBar.width * creepProgress / stageDuration),
								 progressBar.height);
			Game.menuImages.frame = 43;
			Game.menuImages.position.x = slideX + wavePanel.x;
			Game.menuImages.position.y = wavePanel.y;
			Game.menuImages.draw(canvas);
		}
	}
	/**
	 * Removes the remaining pause of the current stage. For example, with startDelay 8000 and
	 * elapsed 3000, the shift is 5000, and both duration and every group's startDelay drop by
	 * that much. A group whose startDelay would fall below 0 throws. The skipped time accumulates
	 * in timeBonus and feeds the end-of-level reward.
	 */
	public static void rewindStage() {
		if (!GameScreen.waveHintDone) {
			GameScreen.waveHintDone = true;
		}
		int shift = (int)(stages[currentStage].groups[0].startDelay - stages[currentStage].groups[0].elapsed);
		stages[currentStage].duration -= shift;
		for (int i = 0; i < stages[currentStage].groupCount; i++) {
			transitionState = -1;
			transitionElapsed = 0L;
			stages[currentStage].groups[i].startDelay -= shift;
			if (stages[currentStage].groups[i].startDelay < 0) {
				throw new RuntimeException("stage_time_<_0");
			}
		}
		timeBonus += shift;
	}
	/**
	 * Does nothing if the tower at this index is already owned. Otherwise it pauses the game,
	 * saves, and opens the tower screen on the first slot whose levelIndex matches, returning to
	 * the game state afterwards.
	 */
	private static void startLevelIntro(int index) {
		if (!TowerSelectScreen.towerUnlocked[index]) {
			Game.gamePlay.setTarget(GamePlay.stateShop);
			TowerSelectScreen.returnState = GamePlay.stateGame;
			Game.towerSelectScreen.open();
			TowerSelectScreen.detailsOpen = true;
			for (int idx = 0; idx < TowerSelectScreen.towers.length; idx++) {
				if (TowerSelectScreen.towers[idx].progress == index) {
					TowerSelectScreen.selectedItem = TowerSelectScreen.towers[idx];
					break;
				}
			}
			TowerSelectScreen.selectedIsTower = true;
			TowerSelectScreen.layoutDetails();
		}
	}

	static int getSelectedIndex() {
		return selectedIndex;
	}

	static int setSelectedIndex(int index) {
		return selectedIndex = index;
	}

	static Vector2 getCameraOffset() {
		return cameraOffset;
	}

	static Vector2 setCameraOffset(Vector2 cameraOffset) {
		return Level.cameraOffset = cameraOffset;
	}
}
