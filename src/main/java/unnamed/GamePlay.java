/*
 * Runs the game's screen state machine on top of FrameTimer: update and render dispatch on the
 * current state, and invoke handles command ids from the screens that get this object as their
 * callback. commit wires every screen to this callback, restores saved progress from the
 * "game_play" record store and writes it straight back through refresh. Level transitions pass
 * through the splash, loading and optionally story states, steered by the static afterLoading and
 * storyLevel. The save holds a version byte, then the intro, shop and hint sections, play time,
 * seven built-tower flags and six bonus counts.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GamePlay extends FrameTimer implements Callback {
	// screen states
	private static byte stateCount = 0;
	private static byte stateLevelMap = stateCount++;
	public static final byte stateGame = stateCount++;
	public static final byte stateBuildPanel = stateCount++;
	private static byte stateTowerMenu = stateCount++;
	public static final byte stateResult = stateCount++;
	public static final byte stateGameMenu = stateCount++;
	public static final byte stateBlastAim = stateCount++;
	public static final byte stateHint = stateCount++;
	private static byte stateSplash = stateCount++;
	private static byte stateLoading = stateCount++;
	private static byte stateStory = stateCount++;
	public static final int stateShop = stateCount++;
	
	// command ids passed to invoke
	private static byte cmdCount = 0;
	public static final byte CMD_EXIT = cmdCount++;
	public static final byte CMD_NEXT = cmdCount++;
	public static final byte CMD_RETRY = cmdCount++;
	public static final byte CMD_BACK = cmdCount++;
	private static final byte CMD_LEFT = cmdCount++;
	private static final byte CMD_RIGHT = cmdCount++;
	public static final byte CMD_CANCEL_BUILD = cmdCount++;
	public static final byte CMD_BUILD = cmdCount++;
	public static final byte CMD_NEXT_LEVEL = cmdCount++;
	private static byte CMD_UP = cmdCount++;
	private static byte CMD_DOWN = cmdCount++;
	public static final byte CMD_SHOP = cmdCount++;
	public static Vector2 selectedCell = new Vector2();
	private Sprite splashImage = null;
	private Sprite storyPage = null;
	private static boolean secondPageShown = false;
	private static TextLayout storyText;
	private static int storyTextHeight;
	private static BoardScreen loadingScreen = null;
	/**
	 * Chooses what loads after the splash and where the loading screen goes next: 1 loads menu and
	 * unit files and then the game, 2 loads level-map files and then the level map, 3 loads story
	 * files and then the story.
	 */
	private static int afterLoading;
	/**
	 * Picks the story page set; only 0, 10, 20, 30 and 40 have pages.
	 */
	private static int storyLevel;
	/**
	 * Set when a completed level 9, 19 or 29 is left, and consumed by startLevel for level 10, 20
	 * or 30.
	 */
	private static boolean storyPending = false;
	public static int playTime = 0;
	/**
	 * Indexed 0 to 6; it is saved and restored in the same order by writeState and readState.
	 */
	public static boolean[] towersBuilt = new boolean[7];

	public static int[] bonusUses = new int[6];

	/**
	 * A missing store on first run is skipped silently, and any other read failure is logged while
	 * the current values are kept. The closing refresh then writes the state, creating the store
	 * if needed.
	 */
	public final void commit() {
		Game.gameLevel.enter(this);
		Level.setListener(this);
		ResultScreen.initLayout(this);
		SlotMenu.open(this);
		Game.intro.initLayout(this);
		Game.gameScreen.initialize();
		Game.towerSelectScreen.layout();
		RecordStore store = null;
		ByteArrayInputStream byteInput = null;
		DataInputStream dataInput = null;
		try {
			// Passing false means the store is not created, so a first run ends in
			// RecordStoreNotFoundException.
			store = RecordStore.openRecordStore("game_play", false);
			byte[] data = store.getRecord(1);
			byteInput = new ByteArrayInputStream(data);
			// Record 1 is decoded with Config.resKey, the same key refresh uses for writing.
			dataInput = new DataInputStream(new CipherInputStream(byteInput, Config.resKey));
			readState(dataInput);
		} catch (RecordStoreNotFoundException notFound) {
			;
		} catch (OutOfMemoryError err) {
			Game.printLine(new StringBuffer().append("GamePlay.load: can't load from RMS, out of memory ... ").append(err).append('.').toString());
			err.printStackTrace();
		} catch (Exception err) {
			Game.printLine(new StringBuffer().append("GamePlay.load: can't load from RMS ... ").append(err).append('.').toString());
			err.printStackTrace();
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ignored) {
				;
			}

			try {
				if (dataInput != null) {
					dataInput.close();
				}
			} catch (Exception ignored) {
				;
			}

			try {
				if (byteInput != null) {
					byteInput.close();
				}
			} catch (Exception ignored) {
				;
			}

			System.gc();
		}

		this.refresh();
	}

	public final void goToIntro() {
		this.stopTo(stateLevelMap);
	}

	public final void restartIntro() {
		Intro.resetLevels();
		this.stopTo(stateLevelMap);
	}

	public final void invoke(Object source, int command) {
		if (command == CMD_EXIT) {
			this.done = true;
		} else if (command == CMD_NEXT) {
			// Moving on from a result goes to the splash with afterLoading 2, which loads the
			// level-map files and then shows the level map.
			Intro.requestRedraw();
			this.setTarget(stateSplash);
			Level.prepareNext();
			afterLoading = 2;
			if (Level.levelComplete && (Level.levelIndex == 9 || Level.levelIndex == 19 || Level.levelIndex == 29)) {
				storyPending = true;
			}
		} else if (command == CMD_RETRY) {
			Level.prepareNext();
			Game.level.loadLevel(Level.levelIndex);
			this.setTarget(stateGame);
		} else if (command == CMD_NEXT_LEVEL) {
			Level.prepareNext();
			// Targets up to 39 are normal levels. Level 40 is reached only from index 39 by the
			// next branch, and startLevel shows the final story for it. Beyond 40 nothing happens.
			if (Level.levelIndex + 1 <= 39) {
				if (Level.levelComplete && (Level.levelIndex == 9 || Level.levelIndex == 19 || Level.levelIndex == 29)) {
					storyPending = true;
				}

				startLevel(Level.levelIndex + 1);
				return;
			}

			if (Level.levelIndex + 1 == 40) {
				startLevel(Level.levelIndex + 1);
				return;
			}
		} else if (command == CMD_BACK) {
			if (super.current == stateGame) {
				SlotMenu.reset();
				this.setTarget(stateGameMenu);
			} else if (super.current == stateGameMenu) {
				this.setTarget(stateGame);
			}
		} else if (command != CMD_LEFT && command != CMD_RIGHT) {
			if (command == CMD_CANCEL_BUILD) {
				// Tile value 0 marks an empty cell; this undoes the reservation with value 2 made
				// when the cell was tapped.
				Game.tileMap.placeTile(selectedCell.x + selectedCell.y * TileMap.mapWidth, 0);
			} else if (command == CMD_BUILD) {
				TowerManager.spawnTower(selectedCell.x, selectedCell.y, GameLevel.getSelectedTowerType());
			} else if (command == CMD_DOWN) {
				if (super.current == stateGameMenu) {
					this.setTarget(stateGame);
					return;
				}
			} else if (command == CMD_UP) {
				if (super.current == stateGameMenu) {
					this.setTarget(stateGame);
					return;
				}
			} else if (command == CMD_SHOP) {
				TowerSelectScreen.invalidate();
				Game.towerSelectScreen.open();
				// After the shop closes it returns to the level map.
				TowerSelectScreen.returnState = stateLevelMap;
				this.setTarget(stateShop);
			}
		}
	}

	public final void update(long elapsedMs) {
		// Dispatches one frame per state. changed is used here to run one-time setup on the first
		// frame after a state switch.
		if (super.current == stateLevelMap) {
			if (this.changed) {
				Intro.requestRedraw();
				if (Config.soundOn && !SoundPlayer.isPlaying()) {
					SoundPlayer.request(Resources.musicGame, -1);
				}
			}

			Intro.update(elapsedMs);
		} else if (super.current == stateGame) {
			if (this.changed) {
				// Splits the purchase balance into four digits in Level.countDigits and marks that
				// row for redraw.
				Level.splitDigits(SmsPurchaseScreen.getInstance().getBalance(), Level.countDigits, 4);
				Level.countRowDirty = true;
			}

			// The build hint timer only advances on level 0. Once it reaches 5000 ms the hint is
			// added on each frame until a successful build tap sets buildHintDone.
			if (!GameScreen.buildHintDone) {
				if (Level.levelIndex == 0) {
					GameScreen.buildHintTime += elapsedMs;
				}

				if (GameScreen.buildHintTime >= 5000) {
					Game.gameScreen.addEntry(Resources.msgTowerHint, -1, 0, 0,
							TileMap.originX + TileMap.tileWidth + TileMap.tileScale,
							TileMap.originY + TileMap.tileHeight * 3 + TileMap.tileScale, 0, 0, false);
				}
			}

			if (!GameScreen.towerHintDone) {
				if (Level.levelIndex == 1) {
					GameScreen.towerHintTime += elapsedMs;
				}

				// The tower hint needs at least one tower and is placed just above the first tower
				// in the list.
				if (GameScreen.towerHintTime >= 5000 && TowerManager.towers.count > 0) {
					Tower4 firstTower = (Tower4) TowerManager.towers.items()[0];
					Game.gameScreen.addEntry(Resources.msgBossHint, -1, 0, 0, firstTower.pixelPos.x,
							firstTower.pixelPos.y - TileMap.tileScale, 0, 0, false);
				}
			}

			if (GameScreen.bonusHintPending) {
				GameScreen.bonusHintTime += elapsedMs;
				// Shown only once, because the pending flag is cleared when 3000 ms is reached.
				if (GameScreen.bonusHintTime >= 3000) {
					GameScreen.bonusHintPending = false;
					Game.gameScreen.addEntry(Resources.msgRewardGain, -1, 0, 0,
							Level.titleLabel.x + Level.titleLabel.width / 3 + (Level.titleLabel.width + Level.panelX << 1),
							Level.titleLabel.y + (Level.titleLabel.height >> 1),
							TileMap.originX + TileMap.tileWidth + TileMap.tileScale,
							TileMap.bottomY - (TileMap.tileWidth << 1) - TileMap.tileScale, false);
				}
			}

			// While hint entries are queued the simulation does not advance; the hint state plays
			// them and then returns to stateGame.
			if (GameScreen.hasQueuedEntries()) {
				this.setTarget(stateHint);
				GameScreen.returnState = stateGame;
				GameScreen.update(elapsedMs);
				return;
			}

			// fast-forward runs the simulation at double speed
			if (Level.gameSpeed == 1) {
				Game.level.update(elapsedMs, true);
				TileMap.tick(elapsedMs);
				TowerManager.update(elapsedMs);
				Difficulty.updateTimers(elapsedMs);
			} else {
				Game.level.update(elapsedMs + elapsedMs, true);
				TileMap.tick(elapsedMs + elapsedMs);
				TowerManager.update(elapsedMs + elapsedMs);
				Difficulty.updateTimers(elapsedMs + elapsedMs);
			}

			FrameTimer timer = this;
			int mouseX;
			int mouseY;
			if (InputState.tapSamples.active) {
				mouseX = InputState.tapSamples.start.x;
				mouseY = InputState.tapSamples.start.y;
				InputState.tapSamples.reset();
				// A tap on or above and left of the wave panel's bottom-right corner rewinds the
				// stage once the stage has started. Only the right and bottom edges are checked.
				if (!Level.stageStarted || timer.current != stateGame || mouseX > Level.wavePanel.x + Level.wavePanel.width || mouseY > Level.wavePanel.y + Level.wavePanel.height) {
					// Only taps strictly inside the map rectangle select cells; other taps below
					// the top bar go to Level.handleTouch.
					if (timer.current == stateGame && mouseX > TileMap.originX && mouseX < TileMap.rightX && mouseY > TileMap.originY && mouseY < TileMap.bottomY) {
						mouseX -= TileMap.originX;
						mouseY -= TileMap.originY;
						// Example: with tileWidth 16, a tap 40 px right of originX falls in column
						// 40 / 16 = 2.
						int column = mouseX / TileMap.tileWidth;
						int row = mouseY / TileMap.tileHeight;
						// An empty cell that is not the exit is reserved by writing 2. If
						// placeTile refuses, the msgNoFunds entry is shown and the cell is flagged
						// for 1000 ms.
						if (Game.tileMap.tiles[column + row * TileMap.mapWidth] == 0 && (column != Level.exitPoint.x || row != Level.exitPoint.y)) {
							if (Game.tileMap.placeTile(column + row * TileMap.mapWidth, 2)) {
								selectedCell.x = column;
								selectedCell.y = row;
								TileMap.setTarget(column, row, 0, false);
								timer.setTarget(stateBuildPanel);
								GameLevel.reset();
								if (!GameScreen.buildHintDone) {
									GameScreen.buildHintDone = true;
								}
							} else {
								Game.gameScreen.addEntry(Resources.msgNoFunds, -1, 0, 0, 0, 0, 0, 0, false);
								TileMap.setTarget(column, row, 1000, true);
							}
						} else if (Game.tileMap.tiles[column + row * TileMap.mapWidth] == 2 && TowerManager.selectAt(column, row)) {
							timer.setTarget(stateTowerMenu);
						} else {
							Game.gameScreen.addEntry(Resources.msgNoFunds, -1, 0, 0, 0, 0, 0, 0, false);
							TileMap.setTarget(column, row, 1000, true);
						}
					} else if (mouseY > Level.topBar.y) {
						Level.handleTouch(mouseX, mouseY, false);
					}
				} else {
					Level.rewindStage();
				}
			}

			// A hold is passed to Level.handleTouch with the hold flag set. flushSamples clears
			// pending input so the gesture is handled once.
			if (InputState.holdSamples.active) {
				mouseX = InputState.holdSamples.start.x;
				mouseY = InputState.holdSamples.start.y;
				InputState.flushSamples();
				if (mouseY > Level.topBar.y) {
					Level.handleTouch(mouseX, mouseY, true);
				}
			}

			if (Level.isFinished()) {
				this.setTarget(stateResult);
				ResultScreen.reset();
			}
		} else if (super.current == stateBuildPanel) {
			Game.gameLevel.update(elapsedMs);
			// The build panel keeps the game paused until GameLevel reports it closed.
			if (GameLevel.isClosed()) {
				this.setTarget(stateGame);
			}
		} else if (super.current == stateTowerMenu) {
			TowerManager.update(elapsedMs);
			// When tower selection ends, a full redraw is requested because the menu drew over the
			// board.
			if (!TowerManager.inTowerSelect) {
				this.setTarget(stateGame);
				Level.needsFullRedraw = true;
			}
		} else if (super.current == stateResult) {
			Game.resultScreen.update(elapsedMs);
		} else if (super.current == stateGameMenu) {
			Game.slotMenu.update(elapsedMs);
		} else if (super.current == stateBlastAim) {
			Difficulty.fireBlast();
		} else if (super.current == stateHint) {
			GameScreen.update(elapsedMs);
		} else if (super.current == stateSplash) {
			// On the first splash frame (changed set) only the splash image is loaded. On later
			// frames the files for afterLoading are queued and the loading screen starts.
			if (!this.changed) {
				loadingScreen = BoardScreen.instance();
				BoardScreen.reset();
				if (afterLoading == 2) {
					BoardScreen.queueFiles(Game.catalog.levelMapFiles);
				} else if (afterLoading == 1) {
					BoardScreen.queueFiles(Game.catalog.levelMenuFiles);
					BoardScreen.queueFiles(Game.catalog.unitFiles);
				} else if (afterLoading == 3) {
					BoardScreen.queueFiles(Game.catalog.storyMenuFiles);
					BoardScreen.queueFiles(Game.catalog.storyUnitFiles);
					// Level 0 queues two story pages; the second is shown after the first tap in
					// the story state.
					if (storyLevel == 0) {
						BoardScreen.queueFile(Game.catalog.story0Data);
						BoardScreen.queueFile(Game.catalog.story0Image);
						BoardScreen.queueFile(Game.catalog.story0bData);
						BoardScreen.queueFile(Game.catalog.story0bImage);
					} else if (storyLevel == 10) {
						BoardScreen.queueFile(Game.catalog.story1Data);
						BoardScreen.queueFile(Game.catalog.story1Image);
					} else if (storyLevel == 20) {
						BoardScreen.queueFile(Game.catalog.story2Data);
						BoardScreen.queueFile(Game.catalog.story2Image);
					} else if (storyLevel == 30) {
						BoardScreen.queueFile(Game.catalog.story3Data);
						BoardScreen.queueFile(Game.catalog.story3Image);
					} else if (storyLevel == 40) {
						BoardScreen.queueFile(Game.catalog.story4Data);
						BoardScreen.queueFile(Game.catalog.story4Image);
					}
				}

				loadingScreen.restart();
				this.setTarget(stateLoading);
			} else {
				ResourceCache.queueFile(Game.catalog.loadingData);
				ResourceCache.queueFile(Game.catalog.loadingImage);

				try {
					// Load failures are ignored; the splash is only built, and drawn, when both
					// files are present.
					ResourceCache.loadAll();
				} catch (Exception ignored) {
					;
				}

				if (ResourceCache.getFile(Game.catalog.loadingData) != null && ResourceCache.getFile(Game.catalog.loadingImage) != null) {
					this.splashImage = new Sprite(Game.catalog.loadingData, Game.catalog.loadingImage);
					this.splashImage.frame = 1;
					Rect bounds = this.splashImage.getFrameBounds(0);
					// Centers the frame: a 240 px screen and a 100 px frame give x = (240 - 100)
					// >> 1 = 70.
					this.splashImage.position.x = Config.screenRect.width - bounds.width >> 1;
					this.splashImage.position.y = Config.screenRect.height - bounds.height >> 1;
				}
			}
		} else if (super.current == stateLoading) {
			loadingScreen.tick(elapsedMs);
			BoardScreen menu;
			// Once loading finishes, afterLoading picks the next state.
			if ((menu = loadingScreen).done) {
				if (afterLoading == 2) {
					this.setTarget(stateLevelMap);
				} else if (afterLoading == 1) {
					this.setTarget(stateGame);
				} else if (afterLoading == 3) {
					this.setTarget(stateStory);
				}
			}

			// Input is discarded during loading so taps don't carry into the next state.
			InputState.flushSamples();
		} else if (super.current == stateStory) {
			if (this.changed) {
				// Only storyLevel 0, 10, 20, 30 and 40 create a page here.
				if (storyLevel == 0) {
					this.storyPage = new Sprite(Game.catalog.story0Data, Game.catalog.story0Image);
					secondPageShown = false;
				} else if (storyLevel == 10) {
					this.storyPage = new Sprite(Game.catalog.story1Data, Game.catalog.story1Image);
				} else if (storyLevel == 20) {
					this.storyPage = new Sprite(Game.catalog.story2Data, Game.catalog.story2Image);
				} else if (storyLevel == 30) {
					this.storyPage = new Sprite(Game.catalog.story3Data, Game.catalog.story3Image);
				} else if (storyLevel == 40) {
					this.storyPage = new Sprite(Game.catalog.story4Data, Game.catalog.story4Image);
				}

				this.storyPage.frame = 0;
				this.storyPage.position.x = 0;
				this.storyPage.position.y = 0;
				// The tutorial text is wrapped to the screen width; its height sizes the band
				// drawn at the bottom by render.
				storyText = new TextLayout(Resources.msgTutorial);
				storyText.wrap(Config.screenRect.width);
				storyTextHeight = storyText.getHeight();
			}

			if (InputState.tapSamples.active) {
				InputState.flushSamples();
				// On level 0 the first tap swaps to the second page and the next tap starts the
				// level. Levels 10 to 30 go to the game and level 40 to the level map.
				if (storyLevel == 0) {
					if (!secondPageShown) {
						secondPageShown = true;
						this.storyPage = new Sprite(Game.catalog.story0bData, Game.catalog.story0bImage);
						this.storyPage.frame = 0;
						this.storyPage.position.x = 0;
						this.storyPage.position.y = 0;
					} else {
						this.setTarget(stateSplash);
						afterLoading = 1;
					}
				} else if (storyLevel == 10) {
					this.setTarget(stateSplash);
					afterLoading = 1;
				} else if (storyLevel == 20) {
					this.setTarget(stateSplash);
					afterLoading = 1;
				} else if (storyLevel == 30) {
					this.setTarget(stateSplash);
					afterLoading = 1;
				} else if (storyLevel == 40) {
					this.setTarget(stateSplash);
					afterLoading = 2;
				}
			}
		} else if (super.current == stateShop) {
			if (this.changed) {
				TowerSelectScreen.invalidate();
			}

			Game.towerSelectScreen.tick(elapsedMs);
			// When the shop closes it returns to the state saved in returnState; the game menu is
			// flagged for redraw because the shop covered it.
			if (Game.towerSelectScreen.done) {
				this.setTarget(TowerSelectScreen.returnState);
				if (TowerSelectScreen.returnState == stateGameMenu) {
					SlotMenu.needsRedraw = true;
				}
			}
		}
	}

	/**
	 * Each state paints only its own layer; several states draw over the previous frame rather
	 * than clearing the screen.
	 */
	protected final void render(ClipGraphics g) {
		if (super.current == stateLevelMap) {
			Intro.draw(g);
		} else if (super.current == stateGame) {
			TileMap.draw(g);
			Game.tileMap.render(g);
			Game.level.render(g);
			TowerManager.render(g);
			Difficulty.draw(g);
		} else if (super.current == stateBuildPanel) {
			GameLevel.paint(g);
		} else if (super.current == stateTowerMenu) {
			TowerManager.render(g);
		} else if (super.current == stateResult) {
			ResultScreen.paint(g);
		} else if (super.current == stateGameMenu) {
			SlotMenu.paint(g);
		} else if (super.current == stateBlastAim) {
			Difficulty.drawAim(g);
		} else if (super.current == stateHint) {
			GameScreen.render(g);
			// Forces the level to repaint fully once the hint overlay is gone.
			Level.needsFullRedraw = true;
		} else if (super.current == stateSplash) {
			if (this.splashImage != null) {
				g.setClipRect(0, 0, Config.screenRect.width, Config.screenRect.height);
				// 16777215 is 0xFFFFFF, so the splash sits on a white screen.
				g.setColor(16777215);
				g.fillRectangle(0, 0, Config.screenRect.width, Config.screenRect.height);
				this.splashImage.draw(g);
			}
		} else if (super.current == stateLoading) {
			loadingScreen.render(g);
		} else if (super.current == stateStory) {
			this.storyPage.draw(g);
			g.setColor(4671303);
			// A solid band as tall as the wrapped text is filled at the bottom of the screen, and
			// the text is drawn on it.
			g.fillRectangle(0, Config.screenRect.height - storyTextHeight, Config.screenRect.width, storyTextHeight);
			storyText.draw(g, 0, Config.screenRect.height - storyTextHeight, 0);
		} else if (super.current == stateShop) {
			if (!Game.towerSelectScreen.done) {
				Game.towerSelectScreen.render(g);
			} else if (TowerSelectScreen.returnState != stateLevelMap) {
				TileMap.draw(g);
				Game.tileMap.render(g);
				Game.level.render(g);
				TowerManager.render(g);
				Difficulty.draw(g);
				GameLevel.dirty = true;
				GameLevel.paint(g);
			}
		}
	}

	private static void readState(DataInputStream dataInput) throws IOException {
		byte version;
		// A negative version byte skips every section and leaves the current values. The version
		// is passed on so each section can read its own layout; writeState writes 1.
		if ((version = dataInput.readByte()) >= 0) {
			Game.intro.load(dataInput, version);
			TowerSelectScreen.load(dataInput, version);
			Game.gameScreen.load(dataInput, version);
			playTime = dataInput.readInt();

			int i;
			for (i = 0; i < 7; ++i) {
				towersBuilt[i] = dataInput.readBoolean();
			}

			for (i = 0; i < 6; ++i) {
				bonusUses[i] = dataInput.readInt();
			}
		}
	}

	public final void refresh() {
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		DataOutputStream dataOutput = new DataOutputStream(new XorOutputStream(byteOutput, Config.resKey));
		RecordStore store = null;

		try {
			writeState(dataOutput);
			byte[] buffer = byteOutput.toByteArray();
			// Passing true creates the store when absent.
			store = RecordStore.openRecordStore("game_play", true);

			try {
				// setRecord fails when record 1 doesn't exist yet; addRecord then makes it, and
				// RMS numbers the first record of a store 1.
				store.setRecord(1, buffer, 0, buffer.length);
			} catch (Exception err) {
				try {
					store.addRecord(buffer, 0, buffer.length);
				} catch (Exception closeEx) {
					closeEx.printStackTrace();
				}
			}

			return;
		} catch (Exception err) {
			err.printStackTrace();
			return;
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			return;
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ignored) {
				;
			}

			try {
				dataOutput.close();
			} catch (Exception ignored) {
				;
			}

			try {
				byteOutput.close();
			} catch (Exception ignored) {
				;
			}

			System.gc();
		}
	}

	/**
	 * The field order must match readState exactly, or every later value is read misaligned.
	 */
	private static void writeState(DataOutputStream dataOutput) throws IOException {
		dataOutput.writeByte(1);
		Intro.save(dataOutput);
		TowerSelectScreen.save(dataOutput);
		GameScreen.save(dataOutput);
		dataOutput.writeInt(playTime);

		int i;
		for (i = 0; i < 7; ++i) {
			dataOutput.writeBoolean(towersBuilt[i]);
		}

		for (i = 0; i < 6; ++i) {
			dataOutput.writeInt(bonusUses[i]);
		}
	}

	public static void startLevel(int level) {
		// Level 40 only shows the final story and loads no level.
		if (level == 40) {
			afterLoading = 3;
			storyLevel = level;
			Game.gamePlay.setTarget(stateSplash);
		} else {
			try {
				if (Config.soundOn) {
					SoundPlayer.stopCurrent();
				}

				Game.level.loadLevel(level);
				// Level 0 always shows its story first; levels 10, 20 and 30 show one only if
				// storyPending was set on leaving the level before.
				if (level == 0) {
					afterLoading = 3;
					storyLevel = level;
				} else if (storyPending && (level == 10 || level == 20 || level == 30)) {
					storyPending = false;
					afterLoading = 3;
					storyLevel = level;
				} else {
					afterLoading = 1;
				}

				Game.gamePlay.setTarget(stateSplash);
			} catch (Exception ex) {
				;
			}
		}
	}

	/**
	 * Unlike CMD_BACK, this only opens the game menu from stateGame and never closes it.
	 */
	public final void onBack() {
		if (super.current == stateGame) {
			SlotMenu.reset();
			this.setTarget(stateGameMenu);
		}
	}
}
