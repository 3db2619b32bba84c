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
	private static byte stateIntro = stateCount++;
	public static final byte stateGame = stateCount++;
	public static final byte statePlayer = stateCount++;
	private static byte stateEnemies = stateCount++;
	public static final byte stateCutscene = stateCount++;
	public static final byte stateTutorial = stateCount++;
	public static final byte stateEffects = stateCount++;
	public static final byte stateTimers = stateCount++;
	private static byte stateMenu = stateCount++;
	private static byte stateResults = stateCount++;
	private static byte stateBossIntro = stateCount++;
	public static final int statePause = stateCount++;
	
	// command ids passed to invoke
	private static byte cmdCount = 0;
	public static final byte CMD_CONTINUE = cmdCount++;
	public static final byte CMD_NEXT = cmdCount++;
	public static final byte CMD_RETRY = cmdCount++;
	public static final byte CMD_BACK = cmdCount++;
	private static final byte CMD_LEFT = cmdCount++;
	private static final byte CMD_RIGHT = cmdCount++;
	public static final byte CMD_SHOW_MAP = cmdCount++;
	public static final byte CMD_INFO = cmdCount++;
	public static final byte CMD_NEXT_LEVEL = cmdCount++;
	private static byte CMD_UP = cmdCount++;
	private static byte CMD_DOWN = cmdCount++;
	public static final byte CMD_SHOP = cmdCount++;
	public static Vector2 selectedCell = new Vector2();
	private Sprite pathTrack = null;
	private Sprite bossTrack = null;
	private static boolean secondPhaseDone = false;
	private static TextLayout bossBar;
	private static int bossBarHeight;
	private static BoardScreen resultsMenu = null;
	private static int phase;
	private static int stageIndex;
	private static boolean bossWarned = false;
	public static int playTime = 0;
	public static boolean[] unlockFlags = new boolean[7];

	public static int[] savedCounters = new int[6];

	public final void commit() {
		Game.player.enter(this);
		Level.setListener(this);
		ResultScreen.initLayout(this);
		SlotMenu.open(this);
		Game.textStore.initLayout(this);
		Game.settings.initialize();
		Game.saveData.layout();
		RecordStore store = null;
		ByteArrayInputStream byteInput = null;
		DataInputStream dataInput = null;
		try {
			store = RecordStore.openRecordStore("game_play", false);
			byte[] data = store.getRecord(1);
			byteInput = new ByteArrayInputStream(data);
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
		this.stopTo(stateIntro);
	}

	public final void restartIntro() {
		Intro.resetLevels();
		this.stopTo(stateIntro);
	}

	public final void invoke(Object source, int command) {
		if (command == CMD_CONTINUE) {
			this.active = true;
		} else if (command == CMD_NEXT) {
			Intro.requestRedraw();
			this.setTarget(stateMenu);
			Level.prepareNext();
			phase = 2;
			if (Level.levelComplete && (Level.levelIndex == 9 || Level.levelIndex == 19 || Level.levelIndex == 29)) {
				bossWarned = true;
			}
		} else if (command == CMD_RETRY) {
			Level.prepareNext();
			Game.towers.loadLevel(Level.levelIndex);
			this.setTarget(stateGame);
		} else if (command == CMD_NEXT_LEVEL) {
			Level.prepareNext();
			if (Level.levelIndex + 1 <= 39) {
				if (Level.levelComplete && (Level.levelIndex == 9 || Level.levelIndex == 19 || Level.levelIndex == 29)) {
					bossWarned = true;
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
				this.setTarget(stateTutorial);
			} else if (super.current == stateTutorial) {
				this.setTarget(stateGame);
			}
		} else if (command != CMD_LEFT && command != CMD_RIGHT) {
			if (command == CMD_SHOW_MAP) {
				Game.monsters.placeTile(selectedCell.x + selectedCell.y * TileMap.mapWidth, 0);
			} else if (command == CMD_INFO) {
				TowerManager.spawnTower(selectedCell.x, selectedCell.y, GameLevel.getSelectedSlot());
			} else if (command == CMD_DOWN) {
				if (super.current == stateTutorial) {
					this.setTarget(stateGame);
					return;
				}
			} else if (command == CMD_UP) {
				if (super.current == stateTutorial) {
					this.setTarget(stateGame);
					return;
				}
			} else if (command == CMD_SHOP) {
				TowerSelectScreen.invalidate();
				Game.saveData.open();
				TowerSelectScreen.returnState = stateIntro;
				this.setTarget(statePause);
			}
		}
	}

	public final void update(long elapsedMs) {
		if (super.current == stateIntro) {
			if (this.changed) {
				Intro.requestRedraw();
				if (Config.soundOn && !SoundPlayer.isPlaying()) {
					SoundPlayer.request(Resources.musicGame, -1);
				}
			}

			Intro.update(elapsedMs);
		} else if (super.current == stateGame) {
			if (this.changed) {
				Level.splitDigits(SmsPurchaseScreen.getInstance().getBalance(), Level.countDigits, 4);
				Level.countRowDirty = true;
			}

			if (!GameScreen.flagOne) {
				if (Level.levelIndex == 0) {
					GameScreen.valueA += elapsedMs;
				}

				if (GameScreen.valueA >= 5000) {
					Game.settings.addEntry(Resources.msgTowerHint, -1, 0, 0,
							TileMap.originX + TileMap.tileWidth + TileMap.tileScale,
							TileMap.originY + TileMap.tileHeight * 3 + TileMap.tileScale, 0, 0, false);
				}
			}

			if (!GameScreen.flagTwo) {
				if (Level.levelIndex == 1) {
					GameScreen.valueB += elapsedMs;
				}

				if (GameScreen.valueB >= 5000 && TowerManager.towers.count > 0) {
					Tower4 firstTower = (Tower4) TowerManager.towers.getEntries()[0];
					Game.settings.addEntry(Resources.msgBossHint, -1, 0, 0, firstTower.pixelPos.x,
							firstTower.pixelPos.y - TileMap.tileScale, 0, 0, false);
				}
			}

			if (GameScreen.flagFive) {
				GameScreen.valueD += elapsedMs;
				if (GameScreen.valueD >= 3000) {
					GameScreen.flagFive = false;
					Game.settings.addEntry(Resources.msgRewardGain, -1, 0, 0,
							Level.titleLabel.x + Level.titleLabel.width / 3 + (Level.titleLabel.width + Level.panelX << 1),
							Level.titleLabel.y + (Level.titleLabel.height >> 1),
							TileMap.originX + TileMap.tileWidth + TileMap.tileScale,
							TileMap.bottomY - (TileMap.tileWidth << 1) - TileMap.tileScale, false);
				}
			}

			if (GameScreen.hasQueuedEntries()) {
				this.setTarget(stateTimers);
				GameScreen.exitCode = stateGame;
				GameScreen.update(elapsedMs);
				return;
			}

			// fast-forward runs the simulation at double speed
			if (Level.gameSpeed == 1) {
				Game.towers.update(elapsedMs, true);
				TileMap.tick(elapsedMs);
				TowerManager.update(elapsedMs);
				Difficulty.updateTimers(elapsedMs);
			} else {
				Game.towers.update(elapsedMs + elapsedMs, true);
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
				if (!Level.stageStarted || timer.current != stateGame || mouseX > Level.waveStartZone.x + Level.waveStartZone.width || mouseY > Level.waveStartZone.y + Level.waveStartZone.height) {
					if (timer.current == stateGame && mouseX > TileMap.originX && mouseX < TileMap.rightX && mouseY > TileMap.originY && mouseY < TileMap.bottomY) {
						mouseX -= TileMap.originX;
						mouseY -= TileMap.originY;
						int column = mouseX / TileMap.tileWidth;
						int row = mouseY / TileMap.tileHeight;
						if (Game.monsters.tiles[column + row * TileMap.mapWidth] == 0 && (column != Level.exitPoint.x || row != Level.exitPoint.y)) {
							if (Game.monsters.placeTile(column + row * TileMap.mapWidth, 2)) {
								selectedCell.x = column;
								selectedCell.y = row;
								TileMap.setTarget(column, row, 0, false);
								timer.setTarget(statePlayer);
								GameLevel.reset();
								if (!GameScreen.flagOne) {
									GameScreen.flagOne = true;
								}
							} else {
								Game.settings.addEntry(Resources.msgNoFunds, -1, 0, 0, 0, 0, 0, 0, false);
								TileMap.setTarget(column, row, 1000, true);
							}
						} else if (Game.monsters.tiles[column + row * TileMap.mapWidth] == 2 && TowerManager.selectAt(column, row)) {
							timer.setTarget(stateEnemies);
						} else {
							Game.settings.addEntry(Resources.msgNoFunds, -1, 0, 0, 0, 0, 0, 0, false);
							TileMap.setTarget(column, row, 1000, true);
						}
					} else if (mouseY > Level.topBar.y) {
						Level.handleTouch(mouseX, mouseY, false);
					}
				} else {
					Level.rewindStage();
				}
			}

			if (InputState.holdSamples.active) {
				mouseX = InputState.holdSamples.start.x;
				mouseY = InputState.holdSamples.start.y;
				InputState.flushSamples();
				if (mouseY > Level.topBar.y) {
					Level.handleTouch(mouseX, mouseY, true);
				}
			}

			if (Level.isFinished()) {
				this.setTarget(stateCutscene);
				ResultScreen.reset();
			}
		} else if (super.current == statePlayer) {
			Game.player.update(elapsedMs);
			if (GameLevel.isDefeated()) {
				this.setTarget(stateGame);
			}
		} else if (super.current == stateEnemies) {
			TowerManager.update(elapsedMs);
			if (!TowerManager.inTowerSelect) {
				this.setTarget(stateGame);
				Level.needsFullRedraw = true;
			}
		} else if (super.current == stateCutscene) {
			Game.shop.update(elapsedMs);
		} else if (super.current == stateTutorial) {
			Game.upgrades.update(elapsedMs);
		} else if (super.current == stateEffects) {
			Difficulty.fireBlast();
		} else if (super.current == stateTimers) {
			GameScreen.update(elapsedMs);
		} else if (super.current == stateMenu) {
			if (!this.changed) {
				resultsMenu = BoardScreen.instance();
				BoardScreen.reset();
				if (phase == 2) {
					BoardScreen.printLines(Game.world.menuPageA);
				} else if (phase == 1) {
					BoardScreen.printLines(Game.world.menuPageB);
					BoardScreen.printLines(Game.world.menuPageC);
				} else if (phase == 3) {
					BoardScreen.printLines(Game.world.menuPageD);
					BoardScreen.printLines(Game.world.menuPageE);
					if (stageIndex == 0) {
						BoardScreen.addPage(Game.world.stage0Page1);
						BoardScreen.addPage(Game.world.stage0Page2);
						BoardScreen.addPage(Game.world.stage0Page3);
						BoardScreen.addPage(Game.world.stage0Page4);
					} else if (stageIndex == 10) {
						BoardScreen.addPage(Game.world.stage1Page1);
						BoardScreen.addPage(Game.world.stage1Page2);
					} else if (stageIndex == 20) {
						BoardScreen.addPage(Game.world.stage2Page1);
						BoardScreen.addPage(Game.world.stage2Page2);
					} else if (stageIndex == 30) {
						BoardScreen.addPage(Game.world.stage3Page1);
						BoardScreen.addPage(Game.world.stage3Page2);
					} else if (stageIndex == 40) {
						BoardScreen.addPage(Game.world.stage4Page1);
						BoardScreen.addPage(Game.world.stage4Page2);
					}
				}

				resultsMenu.restart();
				this.setTarget(stateResults);
			} else {
				ResourceCache.queueFile(Game.world.pathData);
				ResourceCache.queueFile(Game.world.pathImage);

				try {
					ResourceCache.loadAll();
				} catch (Exception ignored) {
					;
				}

				if (ResourceCache.getFile(Game.world.pathData) != null && ResourceCache.getFile(Game.world.pathImage) != null) {
					this.pathTrack = new Sprite(Game.world.pathData, Game.world.pathImage);
					this.pathTrack.frame = 1;
					Rect bounds = this.pathTrack.getFrameBounds(0);
					this.pathTrack.position.x = Config.screenRect.width - bounds.width >> 1;
					this.pathTrack.position.y = Config.screenRect.height - bounds.height >> 1;
				}
			}
		} else if (super.current == stateResults) {
			resultsMenu.tick(elapsedMs);
			BoardScreen menu;
			if ((menu = resultsMenu).active) {
				if (phase == 2) {
					this.setTarget(stateIntro);
				} else if (phase == 1) {
					this.setTarget(stateGame);
				} else if (phase == 3) {
					this.setTarget(stateBossIntro);
				}
			}

			InputState.flushSamples();
		} else if (super.current == stateBossIntro) {
			if (this.changed) {
				if (stageIndex == 0) {
					this.bossTrack = new Sprite(Game.world.stage0Page1, Game.world.stage0Page2);
					secondPhaseDone = false;
				} else if (stageIndex == 10) {
					this.bossTrack = new Sprite(Game.world.stage1Page1, Game.world.stage1Page2);
				} else if (stageIndex == 20) {
					this.bossTrack = new Sprite(Game.world.stage2Page1, Game.world.stage2Page2);
				} else if (stageIndex == 30) {
					this.bossTrack = new Sprite(Game.world.stage3Page1, Game.world.stage3Page2);
				} else if (stageIndex == 40) {
					this.bossTrack = new Sprite(Game.world.stage4Page1, Game.world.stage4Page2);
				}

				this.bossTrack.frame = 0;
				this.bossTrack.position.x = 0;
				this.bossTrack.position.y = 0;
				bossBar = new TextLayout(Resources.msgTutorial);
				bossBar.wrap(Config.screenRect.width);
				bossBarHeight = bossBar.getHeight();
			}

			if (InputState.tapSamples.active) {
				InputState.flushSamples();
				if (stageIndex == 0) {
					if (!secondPhaseDone) {
						secondPhaseDone = true;
						this.bossTrack = new Sprite(Game.world.stage0Page3, Game.world.stage0Page4);
						this.bossTrack.frame = 0;
						this.bossTrack.position.x = 0;
						this.bossTrack.position.y = 0;
					} else {
						this.setTarget(stateMenu);
						phase = 1;
					}
				} else if (stageIndex == 10) {
					this.setTarget(stateMenu);
					phase = 1;
				} else if (stageIndex == 20) {
					this.setTarget(stateMenu);
					phase = 1;
				} else if (stageIndex == 30) {
					this.setTarget(stateMenu);
					phase = 1;
				} else if (stageIndex == 40) {
					this.setTarget(stateMenu);
					phase = 2;
				}
			}
		} else if (super.current == statePause) {
			if (this.changed) {
				TowerSelectScreen.invalidate();
			}

			Game.saveData.tick(elapsedMs);
			if (Game.saveData.active) {
				this.setTarget(TowerSelectScreen.returnState);
				if (TowerSelectScreen.returnState == stateTutorial) {
					SlotMenu.needsRedraw = true;
				}
			}
		}
	}

	protected final void render(ClipGraphics g) {
		if (super.current == stateIntro) {
			Intro.draw(g);
		} else if (super.current == stateGame) {
			TileMap.draw(g);
			Game.monsters.render(g);
			Game.towers.render(g);
			TowerManager.render(g);
			Difficulty.draw(g);
		} else if (super.current == statePlayer) {
			GameLevel.paint(g);
		} else if (super.current == stateEnemies) {
			TowerManager.render(g);
		} else if (super.current == stateCutscene) {
			ResultScreen.paint(g);
		} else if (super.current == stateTutorial) {
			SlotMenu.paint(g);
		} else if (super.current == stateEffects) {
			Difficulty.drawAim(g);
		} else if (super.current == stateTimers) {
			GameScreen.render(g);
			Level.needsFullRedraw = true;
		} else if (super.current == stateMenu) {
			if (this.pathTrack != null) {
				g.setClipRect(0, 0, Config.screenRect.width, Config.screenRect.height);
				g.setColor(16777215);
				g.fillRectangle(0, 0, Config.screenRect.width, Config.screenRect.height);
				this.pathTrack.draw(g);
			}
		} else if (super.current == stateResults) {
			resultsMenu.render(g);
		} else if (super.current == stateBossIntro) {
			this.bossTrack.draw(g);
			g.setColor(4671303);
			g.fillRectangle(0, Config.screenRect.height - bossBarHeight, Config.screenRect.width, bossBarHeight);
			bossBar.draw(g, 0, Config.screenRect.height - bossBarHeight, 0);
		} else if (super.current == statePause) {
			if (!Game.saveData.active) {
				Game.saveData.render(g);
			} else if (TowerSelectScreen.returnState != stateIntro) {
				TileMap.draw(g);
				Game.monsters.render(g);
				Game.towers.render(g);
				TowerManager.render(g);
				Difficulty.draw(g);
				GameLevel.dirty = true;
				GameLevel.paint(g);
			}
		}
	}

	private static void readState(DataInputStream dataInput) throws IOException {
		byte version;
		if ((version = dataInput.readByte()) >= 0) {
			Game.textStore.load(dataInput, version);
			TowerSelectScreen.load(dataInput, version);
			Game.settings.load(dataInput, version);
			playTime = dataInput.readInt();

			int i;
			for (i = 0; i < 7; ++i) {
				unlockFlags[i] = dataInput.readBoolean();
			}

			for (i = 0; i < 6; ++i) {
				savedCounters[i] = dataInput.readInt();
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
			store = RecordStore.openRecordStore("game_play", true);

			try {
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

	private static void writeState(DataOutputStream dataOutput) throws IOException {
		dataOutput.writeByte(1);
		Intro.save(dataOutput);
		TowerSelectScreen.save(dataOutput);
		GameScreen.save(dataOutput);
		dataOutput.writeInt(playTime);

		int i;
		for (i = 0; i < 7; ++i) {
			dataOutput.writeBoolean(unlockFlags[i]);
		}

		for (i = 0; i < 6; ++i) {
			dataOutput.writeInt(savedCounters[i]);
		}
	}

	public static void startLevel(int level) {
		if (level == 40) {
			phase = 3;
			stageIndex = level;
			Game.camera.setTarget(stateMenu);
		} else {
			try {
				if (Config.soundOn) {
					SoundPlayer.stopCurrent();
				}

				Game.towers.loadLevel(level);
				if (level == 0) {
					phase = 3;
					stageIndex = level;
				} else if (bossWarned && (level == 10 || level == 20 || level == 30)) {
					bossWarned = false;
					phase = 3;
					stageIndex = level;
				} else {
					phase = 1;
				}

				Game.camera.setTarget(stateMenu);
			} catch (Exception ex) {
				;
			}
		}
	}

	public final void onBack() {
		if (super.current == stateGame) {
			SlotMenu.reset();
			this.setTarget(stateTutorial);
		}
	}
}
