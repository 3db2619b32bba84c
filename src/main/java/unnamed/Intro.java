/*
 * Runs a level-select screen of 40 levels, shown as four pages ("worlds") of ten cells in two rows
 * of five. initLayout derives every rectangle from the screen size and creates the level records
 * once. update turns InputState drag, hold and tap samples into page scrolling, arrow presses or a
 * cell choice, and starts the level once a 250 ms highlight ends. draw repaints only when the
 * dirty or repaintAll flags are set, by update or requestRedraw. The static levels array holds
 * progress for all pages: save and load stream it in one field order, and refreshProgress updates
 * it after a level ends.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Intro {

	private static TimedItem exitButton ;
	private static TimedItem shopButton ;
	private static Rect cellSize = new Rect();
	private static Rect gridOrigin = new Rect();
	private static Sprite mapSprite;
	private static Sprite background;
	private static Rect titleRect = new Rect();
	private static Rect arrowRect = new Rect();
	private static Rect leftArrowArea = new Rect();
	private static Rect tabRect = new Rect();
	private static int rightArrowX;
	private static TextLayout titleLabel;
	/**
	 * Cell 0–9 of the current world picked by the last tap, or a negative marker for an arrow tap;
	 * it drives both the highlight in draw and the action when the transition ends.
	 */
	private static int selectedLevel = 0;
	private static boolean transitioning = false;
	private static long transitionTime ;
	private static boolean dirty ;
	private static boolean repaintAll;
	private static int worldIndex = 0;
	/**
	 * Indexed as world * 10 + cell, so world 2 cell 3 is entry 23.
	 */
	public static Hitbox levels[] = new Hitbox[40];
	/**
	 * Horizontal pixel shift of the whole page; while animating it runs linearly from scrollStart
	 * to scrollTarget over 300 ms counted in scrollTime.
	 */
	private static int scrollOffset = 0;
	private static int scrollStart = 0;
	private static int scrollTarget = 0;
	private static int scrollTime = 0;
	private static boolean scrolling;

	public final void initLayout(Callback callback) {
		// Cells are an eighth of the width and a quarter of the height, and x becomes the gap that
		// lets five cells plus six equal gaps fill the width; e.g. width 320 gives cells of 40 and
		// gaps of (320 - 200) / 6 = 20.
		cellSize.width = Config.screenRect.width >> 3;
		cellSize.height = Config.screenRect.height >> 2;
		cellSize.x = (Config.screenRect.width - cellSize.width * 5) / 6;
		// Subtraction binds tighter than the shift, so this is (height - 2 * cellHeight) / 2,
		// which centres the two rows vertically.
		cellSize.y = Config.screenRect.height - (cellSize.height << 1) >> 1;
		worldIndex = 0;
		Rect buttonBounds = Game.guiImages.getFrameBounds(45);
		exitButton = new TimedItem(Game.guiImages, 45, callback, GamePlay.CMD_EXIT);
		exitButton.setPosition(0, Config.screenRect.height - buttonBounds.height);
		shopButton = new TimedItem(Game.menuImages, 66, callback, GamePlay. CMD_SHOP);
		shopButton.setPosition(Config.screenRect.width - buttonBounds.width, Config.screenRect.height - buttonBounds.height);
		mapSprite = new Sprite(Game.catalog.mapUiData, Game.catalog.mapUiImage);
		background = new Sprite(Game.catalog.mapBackgroundData, Game.catalog.mapBackgroundImage);
		background.position.x = 0;
		background.position.y = 0;
		background.frame = 0;
		tabRect = mapSprite.getFrameBounds(27);
		// Tabs are drawn 1.5 tab widths apart, so four of them span 5.5 widths; this centres that
		// span horizontally.
		tabRect.x = Config.screenRect.width - tabRect.width * 5 - (tabRect.width >> 1) >> 1;
		// Equal to (2h - buttonHeight - tabHeight) / 2, which puts the tab row's centre at h -
		// buttonHeight / 2, level with the middle of the bottom buttons.
		tabRect.y = Config.screenRect.height + Config.screenRect.height - buttonBounds.height - tabRect.height >> 1;
		gridOrigin = mapSprite.getFrameBounds(11);
		// Centres the frame-11 cell image inside the first cell; every other cell is offset from
		// this point.
		gridOrigin.x = cellSize.x + (cellSize.width - gridOrigin.width >> 1);
		gridOrigin.y = cellSize.y + (cellSize.height - gridOrigin.height >> 1);
		arrowRect = mapSprite.getFrameBounds(25);
		titleLabel = new TextLayout(Resources.worldTitle);
		// titleRect.height is read from the wrapped text, so the label is wrapped before that
		// height is taken.
		titleLabel.wrap((Config.screenRect.width >> 1) - (arrowRect.width >> 1) - (arrowRect.width << 1));
		titleRect.width = Config.screenRect.width >> 1;
		titleRect.height = titleLabel.getHeight();
		// The title and the arrows are both centred vertically in the band above the grid.
		titleRect.y = gridOrigin.y - titleRect.height >> 1;
		arrowRect.y = gridOrigin.y - arrowRect.height >> 1;
		arrowRect.x = Config.screenRect.width >> 2;
		titleRect.x = arrowRect.x + arrowRect.width + (arrowRect.width >> 2);
		titleRect.width = (Config.screenRect.width >> 1) - (arrowRect.width >> 1) - (arrowRect.width << 1);
		titleLabel.wrap(titleRect.width);
		// The left arrow's tap area is twice the arrow's size and centred on it; the right arrow
		// reuses its size and y, starting at rightArrowX.
		leftArrowArea.x = arrowRect.x - (arrowRect.width >> 1);
		leftArrowArea.y = arrowRect.y - (arrowRect.height >> 1);
		leftArrowArea.width = arrowRect.width << 1;
		leftArrowArea.height = arrowRect.height << 1;
		rightArrowX = titleRect.x + titleRect.width - (arrowRect.width >> 2);

		// The array is static, so records are created only on the first call and later calls keep
		// existing progress; the first level always starts unlocked.
		if(levels[0] == null) {
			for(int i = 0; i < 40; ++i) {
				levels[i] = new Hitbox(this);
			}
			levels[0].unlocked = true;
		}
	}

	public static void requestRedraw() {
		dirty = true;
		repaintAll = true;
	}

	/**
	 * A repaintAll pass clears the screen and draws the background. A dirty pass draws the cells,
	 * any neighbouring page, the buttons, the tabs, the arrows and the title, then clears the
	 * flag.
	 */
	public static void draw(ClipGraphics graphics) {
		if(repaintAll) {
			graphics.setColor(16777215);
			graphics.fillRectangle(0, 0, Config.screenRect.width, Config.screenRect.height);
			background.draw(graphics);
			repaintAll = false;
		}

		if(dirty) {
			if(worldIndex == 0) {
				graphics.setColor(15628117);
			} else if(worldIndex == 1) {
				graphics.setColor(59989);
			} else if(worldIndex == 2) {
				graphics.setColor(13551564);
			} else if(worldIndex == 3) {
				graphics.setColor(16756480);
			}

			int i;
			int value;
			Hitbox level;
			for (i = 0; i < 10; i++) {
				// Locked cells use frame 10. Unlocked cells use 11 + 2 * world, plus 1 for the
				// highlighted cell while a selection is animating, then get a number overlay
				// (frame i) and a star overlay (19 + stars).
				if ((level = levels[worldIndex * 10 + i]).unlocked) {
					if (transitioning && i == selectedLevel) {
						mapSprite.frame = 11 + (worldIndex << 1) + 1;
					} else {
						mapSprite.frame = 11 + (worldIndex << 1);
					}
				} else {
					mapSprite.frame = 10;
				}

				// Cells 0–4 form the top row and 5–9 the bottom; e.g. cell 7 lands in column 2 at
				// gridOrigin.x + 2 * (cellWidth + gap).
				value = i < 5 ? gridOrigin.x + i * (cellSize.width + cellSize.x) : gridOrigin.x + (i - 5) * (cellSize.width + cellSize.x);
				mapSprite.position.x = value + scrollOffset;
				value = i < 5 ? gridOrigin.y : gridOrigin.y + cellSize.height;
				mapSprite.position.y = value;
				mapSprite.draw(graphics);
				if (level.unlocked) {
					mapSprite.frame = i;
					mapSprite.draw(graphics);
				}

				if (level.unlocked) {
					mapSprite.frame = 19 + level.stars;
					mapSprite.draw(graphics);
				}
			}

			// while swiping, also draw the neighbouring world's page (i becomes its x offset, value its world index)
			if (scrollOffset >= gridOrigin.x && worldIndex != 0 || scrollOffset <= -gridOrigin.x && worldIndex != 3) {
				// E.g. width 320 and scrollOffset 100 place world index - 1 at x offset -220, so
				// its right edge follows the current page in.
				i = scrollOffset > 0 ? scrollOffset - Config.screenRect.width : Config.screenRect.width + scrollOffset;
				value = scrollOffset > 0 ? worldIndex - 1 : worldIndex + 1;

				int cell;
				for (cell = 0; cell < 10; ++cell) {
					if ((level = levels[value * 10 + cell]).unlocked) {
						mapSprite.frame = 11 + (value << 1);
					} else {
						mapSprite.frame = 10;
					}

					int pos = cell < 5 ? gridOrigin.x + cell * (cellSize.width + cellSize.x) : gridOrigin.x + (cell - 5) * (cellSize.width + cellSize.x);
					mapSprite.position.x = pos + i;
					pos = cell < 5 ? gridOrigin.y : gridOrigin.y + cellSize.height;
					mapSprite.position.y = pos;
					mapSprite.draw(graphics);
					if (level.unlocked) {
						mapSprite.frame = cell;
						mapSprite.draw(graphics);
					}

					if (level.unlocked) {
						mapSprite.frame = 19 + level.stars;
						mapSprite.draw(graphics);
					}
				}
			}
			exitButton.paint(graphics);
			shopButton.paint(graphics);
			mapSprite.position.y = tabRect.y;

			// Four tabs; the current world's tab uses frame 27 + world + 1, the others use frame
			// 27.
			for (i = 0; i < 4; ++i) {
				if (i == worldIndex) {
					mapSprite.frame = 27 + worldIndex + 1;
				} else {
					mapSprite.frame = 27;
				}

				mapSprite.position.x = tabRect.x + (tabRect.width + (tabRect.width >> 1)) * i;
				mapSprite.draw(graphics);
			}

			// The left arrow shows frame 32 on world 0, which has no previous page, and frame 26
			// while its own press is animating; transform 2 applies only to this arrow and is
			// reset before the right one.
			if (worldIndex != 0) {
				if (transitioning && selectedLevel == -1) {
					mapSprite.frame = 26;
				} else {
					mapSprite.frame = 25;
				}
			} else {
				mapSprite.frame = 32;
			}
			mapSprite.transform = 2;
			mapSprite.position.x = arrowRect.x;
			mapSprite.position.y = arrowRect.y;
			mapSprite.draw(graphics);
			if (worldIndex != 3) {
				if (transitioning && selectedLevel == -2) {
					mapSprite.frame = 26;
				} else {
					mapSprite.frame = 25;
				}
			} else {
				mapSprite.frame = 32;
			}

			mapSprite.transform = 0;
			mapSprite.position.x = titleRect.x + titleRect.width + arrowRect.width + (arrowRect.width >> 2);
			mapSprite.position.y = arrowRect.y;
			mapSprite.draw(graphics);
			PanelRenderer.drawHighlightBox(graphics, titleRect.x, titleRect.y, titleRect.width, titleRect.height);
			titleLabel.draw(graphics, titleRect.x, titleRect.y, 0);
			dirty = false;
		}

	}

	/**
	 * Buttons update first, then the selection timer; input is read only while no scroll animation
	 * runs, otherwise the animation advances.
	 */
	public static void update(long elapsed) {
		exitButton.update(elapsed);
		shopButton.update(elapsed);
		if (transitioning) {
			transitionTime += elapsed;
			if (transitionTime >= 250L) {
				transitioning = false;
				dirty = true;
				// -1 and -2 are the previous/next world arrows
				if (selectedLevel != -1 && selectedLevel != -2) {
					// E.g. world 2 cell 3 starts level 23, provided it is unlocked.
					int levelId = 10 * worldIndex + selectedLevel;
					if (levels[levelId].unlocked) {
						GamePlay.startLevel(levelId);
					}
				}
			}
		}

		if(!scrolling) {
			// A finished drag snaps the page. Past half the screen toward an existing neighbour,
			// it scrolls a full width and the world changes when the scroll ends; otherwise it
			// springs back to 0. E.g. width 320 on world 1 with offset 170 targets 320 and lands
			// on world 0.
			if(InputState.dragSamples.active) {
				scrollTime = 0;
				scrolling = true;
				scrollStart = scrollOffset;
				scrollTarget = 0;
				if(worldIndex != 0 && scrollOffset >= Config.screenCenter.x) {
					scrollTarget = Config.screenRect.width;
				} else if(worldIndex != 3 && scrollOffset <= -Config.screenCenter.x) {
					scrollTarget = -Config.screenRect.width;
				}

				InputState.flushSamples();
				dirty = true;
				repaintAll = true;
			}

			if(InputState.holdSamples.active) {
				scrollOffset += InputState.holdSamples.current.x;
				// Only the edge worlds are clamped, at half a screen, so the drag cannot reach
				// past the first or last page.
				if (worldIndex == 0 && scrollOffset >= Config.screenCenter.x) {
					scrollOffset = Config.screenCenter.x;
				} else if (worldIndex == 3 && scrollOffset <= -Config.screenCenter.x) {
					scrollOffset = -Config.screenCenter.x;
				}
				InputState.flushSamples();
				dirty = true;
				repaintAll = true;
			}

			if(InputState.tapSamples.active && !transitioning) {
				int rowStart;
				// Bounds are strict, so a tap exactly on an edge misses; the press both highlights
				// the arrow and scrolls a full width from 0.
				if(InputState.tapSamples.start.x > leftArrowArea.x && InputState.tapSamples.start.x < leftArrowArea.x + leftArrowArea.width && InputState.tapSamples.start.y > leftArrowArea.y && InputState.tapSamples.start.y < leftArrowArea.y + leftArrowArea.height && worldIndex > 0) {
					dirty = true;
					selectedLevel = -1;
					transitioning = true;
					transitionTime = 0L;
					InputState.tapSamples.reset();
					if(Config.soundOn && !Config.soundMuted) {
						SoundPlayer.request(Resources.soundClick, 1);
					}

					scrollTime = 0;
					scrolling = true;
					scrollStart = 0;
					scrollTarget = Config.screenRect.width;
				} else if (InputState.tapSamples.start.x > rightArrowX && InputState.tapSamples.start.x < rightArrowX + leftArrowArea.width && InputState.tapSamples.start.y > leftArrowArea.y && InputState.tapSamples.start.y < leftArrowArea.y + leftArrowArea.height && worldIndex < 3) {
					dirty = true;
					selectedLevel = -2;
					transitioning = true;
					transitionTime = 0L;
					InputState.tapSamples.reset();
					if (Config.soundOn && !Config.soundMuted) {
						SoundPlayer.request(Resources.soundClick, 1);
					}

					scrollTime = 0;
					scrolling = true;
					scrollStart = 0;
					scrollTarget = -Config.screenRect.width;
				}

				// The row comes from y alone: the first band is row 0 and the second row 1; taps
				// on an exact border or outside both give -1.
				if (InputState.tapSamples.start.y > cellSize.y && InputState.tapSamples.start.y < cellSize.y + cellSize.height) {
					rowStart = 0;
				} else if (InputState.tapSamples.start.y > cellSize.y + cellSize.height && InputState.tapSamples.start.y < cellSize.y + cellSize.height + cellSize.height) {
					rowStart = 5;
				} else {
					rowStart = -1;
				}

				int cell;
				// Columns are gap + cellWidth wide, starting half a gap in; e.g. gap 20, cellWidth
				// 40 and x = 75 give (75 - 10) / 60 = 1, so the cell is rowStart + 1.
				if (rowStart != -1 && InputState.tapSamples.start.x >= cellSize.x >> 1 && InputState.tapSamples.start.x < (cellSize.x >> 1) + 5 * (cellSize.x + cellSize.width)) {
					cell = rowStart + (InputState.tapSamples.start.x - (cellSize.x >> 1)) / (cellSize.x + cellSize.width);
				} else {
					cell = -1;
				}

				if (cell != -1) {
					InputState.tapSamples.reset();
					// An arrow branch above may already have started a transition for this tap, in
					// which case no cell is chosen.
					if (!transitioning) {
						selectedLevel = cell;
						transitioning = true;
						transitionTime = 0L;
						dirty = true;
						if (Config.soundOn && !Config.soundMuted) {
							SoundPlayer.request(Resources.soundClick, 1);
						}
					}
				}

				// Resetting here consumes the tap even when it hit nothing.
				InputState.tapSamples.reset();
			}
		} else {
			scrollTime = (int)(scrollTime + elapsed);
			// At 300 ms the time is clamped. A full-width target moves one world and rebuilds the
			// title, and zeroing start and target makes the line below yield offset 0, so the new
			// page sits in place.
			if (scrollTime >= 300) {
				scrolling = false;
				scrollTime = 300;
				if (scrollTarget == Config.screenRect.width) {
					--worldIndex;
					titleLabel.setText((new TextLayout(Resources.worldTitle + worldIndex)).toString());
					titleLabel.wrap(titleRect.width);
				} else if (scrollTarget == -Config.screenRect.width) {
					++worldIndex;
					titleLabel.setText((new TextLayout(Resources.worldTitle + worldIndex)).toString());
					titleLabel.wrap(titleRect.width);
				}
				scrollStart = 0;
				scrollTarget = 0;
			}

			// Linear blend; e.g. start 100, target 320 and time 150 give 100 + 220 * 150 / 300 =
			// 210.
			scrollOffset = scrollStart + (scrollTarget - scrollStart) * scrollTime / 300;
			dirty = true;
			repaintAll = true;
		}
	}

	/**
	 * Reads the 40 records in the field order save writes them, replaces every record object, then
	 * forces the first level unlocked.
	 */
	public final void load(DataInputStream in, byte version) throws IOException {
		if (version >= 0) {
			for(int i = 0; i < 40; ++i) {
				levels[i] = new Hitbox(this);
				Hitbox level = levels[i];
				level.unlocked = in.readBoolean();
				level.stars = in.readInt();
				level.plays = in.readInt();
				level.bestScore = in.readInt();
				level.starBonusPending = in.readBoolean();
			}
			levels[0].unlocked = true;
		}
	}

	/**
	 * Each record is one boolean, three ints and one boolean, 14 bytes, so 40 records take 560
	 * bytes.
	 */
	public static void save(DataOutputStream out) throws IOException {
		for(int i = 0; i < 40; ++i) {
			Hitbox level = levels[i];
			out.writeBoolean(level.unlocked);
			out.writeInt(level.stars);
			out.writeInt(level.plays);
			out.writeInt(level.bestScore);
			out.writeBoolean(level.starBonusPending);
		}

	}

	public static void refreshProgress() {
		// Integer percentage of lives kept; e.g. 3 of 4 gives 75, which falls in the two-star tier
		// below.
		int percent = Level.lives * 100 / Level.maxLives;
		Hitbox level = levels[Level.levelIndex];
		// From the third level on, any result of at least half the lives counts the reminder down
		// and adds the entry when the countdown has reached zero, then restarts it.
		if (!GameScreen.reminderDisabled && percent >= 50 && Level.levelIndex >= 2) {
			if (GameScreen.reminderCountdown <= 0) {
				Game.gameScreen.addEntry(Resources.entryType, -1, 0, 0, 0, 0, 0, 0, true);
				GameScreen.reminderCountdown = GameScreen.reminderInterval;
			} else {
				GameScreen.reminderCountdown--;
			}
		}

		if (percent == 100) {
			// A pending bonus is granted once, with the count matching the tier reached; stars are
			// only ever raised, never lowered.
			if (level.starBonusPending) {
				level.starBonusPending = false;
				Level.addStars(3);
			}

			// Bit 1 marks that the all-three-stars entry was shown; it is checked only when this
			// level is gaining its third star.
			if (level.stars < 3 && !OldArena.isBitSet(1)) {
				boolean allComplete = true;

				// the current level is about to reach 3, so only the others are checked
				for(int i = 0; i < 40; ++i) {
					if (i != Level.levelIndex && levels[i].stars != 3) {
						allComplete = false;
						break;
					}
				}

				if (allComplete) {
					OldArena.setBit(1, true);
					Game.gameScreen.addEntry(Resources.unlockEntry, -2, 0, 0, 0, 0, 0, 0, false);
				}
			}

			level.stars = 3;
		} else if (percent >= 50) {
			if (level.starBonusPending) {
				level.starBonusPending = false;
				Level.addStars(2);
			}
			if (level.stars < 2) {
				level.stars = 2;
			}
		} else if (percent > 0) {
			if (level.starBonusPending) {
				level.starBonusPending = false;
				Level.addStars(1);
			}
			if (level.stars <= 0) {
				level.stars = 1;
			}
		}

		// A tie keeps the old best and hides the badge.
		if (Level.finalScore > level.bestScore) {
			level.bestScore = Level.finalScore;
			ResultScreen.showBadge = true;
		} else {
			ResultScreen.showBadge = false;
		}

		// The next level unlocks whatever the result, and there is none after the last.
		if (Level.levelIndex < 39) {
			levels[Level.levelIndex + 1].unlocked = true;
		}

	}

	/**
	 * Only unlocked and stars are cleared; plays, bestScore and starBonusPending keep their
	 * values.
	 */
	public static void resetLevels() {
		for(int i = 0; i < 40; ++i) {
			Hitbox level = levels[i];
			level.unlocked = false;
			level.stars = 0;
		}
		levels[0].unlocked = true;
	}

	/**
	 * Sum of all 40 best scores in an int.
	 */
	public static int totalScore() {
		int total = 0;

		for(int i = 0; i < 40; ++i) {
			total += levels[i].bestScore;
		}

		return total;
	}
}
