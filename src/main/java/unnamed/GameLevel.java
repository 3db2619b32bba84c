/*
 * Runs the sliding panel for buying towers at the bottom of the screen, keeping all of its state
 * in static fields. enter lays out the board, slots, cost digits and gold counter from sprite
 * frame bounds, and reset prepares each opening. update drives a 500 ms slide in or out and
 * handles taps and a gold blink, while paint draws only when dirty is set. A confirmed purchase is
 * reported to the callback given to enter as GamePlay.CMD_BUILD and a tap outside the panel as
 * CMD_CANCEL_BUILD; the panel then slides out until isClosed becomes true.
 */
package unnamed;

// sliding panel for buying towers
public final class GameLevel
implements Callback {

	/**
	 * Milliseconds into the current slide, clamped at 500.
	 */
	private static long elapsedTime = 0L;
	/**
	 * opened and closing together form the panel state. Both are false while sliding in, only
	 * opened is true once shown, both are true while sliding out, and only closing is true once
	 * gone.
	 */
	private static boolean opened = false;
	private static boolean closing = false;

	private static Rect boardRect = new Rect();
	private static Rect gridRect = new Rect();
	/**
	 * Not a point: x is the left edge of the slot tap zone and y is its width.
	 */
	private static Vector2 touchSpan = new Vector2();
	private static int slotGap = 0;
	/**
	 * Pixels the panel is pushed down: boardRect.height means fully hidden and 0 means fully
	 * shown.
	 */
	private static int slideOffset;
	/**
	 * Tower type per slot; a -1 entry would end the slot list in enter and paint.
	 */
	private static int[] slotTypes = new int[7];
	private static int[] slotCosts = new int[7];
	private static Rect costPlate = new Rect();
	/**
	 * Three digit values per slot cost, filled by Level.splitDigits.
	 */
	private static int[][] slotFrames = new int[7][3];
	private static Rect costDigitRect = new Rect();
	private static Vector2 lockPos = new Vector2();
	private static Rect cursorSlot = null;
	private static Rect selectedSlot = null;
	private static Vector2 cursorPos = new Vector2();
	private static Rect goldRect = new Rect();
	private static int[] goldDigits = new int[4];
	private static int blinkLimit;
	/**
	 * Counts 250 ms phases of the gold blink; odd counts draw frame 10 instead of the digits.
	 */
	private static int blinkCount;
	private static long blinkTime;
	private static boolean blinking;
	/**
	 * Set to -1 by reset and to a slot index by a tap on an unlocked tower. getSelectedTowerType
	 * indexes slotTypes with it, so it must not be called while this is -1.
	 */
	private static int selectedIndex = 0;
	/**
	 * A tap only records the slot here; the purchase is checked on a later update.
	 */
	private static boolean pendingSelect = false;
	public static boolean dirty = false;

	private static Sprite lockSprite = null;
	private static Callback listener = null;


	public final void enter(Callback core) {
		Rect board = Game.menuImages.getFrameBounds(0);

		// setup main board area
		boardRect.width = board.width;
		boardRect.height = board.height;
		boardRect.x = 0;
		boardRect.y = Config.screenRect.height - board.height;

		selectedSlot = Game.menuImages.getFrameBounds(3);
		cursorSlot = Game.menuImages.getFrameBounds(1);
		costPlate = Game.menuImages.getFrameBounds(25);

		// The cursor is inset an eighth of its width from the board's left edge and centered
		// vertically.
		cursorSlot.x = boardRect.x + (cursorSlot.width >> 3);
		cursorSlot.y = boardRect.y + ((boardRect.height - cursorSlot.height) >> 1);

		// calculate menu slots area
		gridRect.set(boardRect);
		// Slots start after the cursor plus a gap of a quarter of the cursor's width.
		gridRect.x += (cursorSlot.width >> 2) + cursorSlot.width;
		gridRect.y += (gridRect.height - selectedSlot.height) >> 1;
		// Since boardRect.x is 0, subtracting the new x leaves the width from the first slot to
		// the board's right edge.
		gridRect.width -= gridRect.x;
		// Spare width is split into seven gaps; a width of 200 with slot width 24 gives (200 -
		// 168) / 7 = 4.
		slotGap = (gridRect.width - (7 * selectedSlot.width)) / 7;

		costPlate.x = gridRect.x + (selectedSlot.width >> 1);
		// Places the plate in the lower part of the slot; for slot height 32 it sits 32 - 8 - 4 =
		// 20 pixels below the grid top.
		costPlate.y = gridRect.y + (selectedSlot.height - (selectedSlot.height >> 2)) - (selectedSlot.height >> 3);

		// sliding offset - all area moves down
		slideOffset = boardRect.height;

		costDigitRect.set(Game.tileImages.getFrameBounds(11));
		// cost area with 3 digits
		costDigitRect.x = costPlate.x + ((costPlate.width - (costDigitRect.width * 3)) >> 1);
		costDigitRect.y = costPlate.y + ((costPlate.height - costDigitRect.height) >> 1);

		// The tap zone starts half a gap before the first slot and spans seven slot pitches. With
		// pitch 28 it is 196 pixels wide, and each slot's share includes half a gap on either
		// side.
		touchSpan.x = gridRect.x - (slotGap >> 1);
		touchSpan.y = 7 * (selectedSlot.width + slotGap);
		listener = core;

		goldRect.set(Game.menuImages.getFrameBounds(2));
		goldRect.width = Game.tileImages.getFrameBounds(10).width;
		// The x and y of frame 2's bounds serve as an offset subtracted from the cursor position
		// to place the gold counter.
		goldRect.x = cursorSlot.x - goldRect.x;
		goldRect.y = cursorSlot.y - goldRect.y;

		slotTypes[0] = 1; // Tower2
		slotTypes[1] = 6; // PoisonTower
		slotTypes[2] = 2; // Tower3
		slotTypes[3] = 5; // Turret
		slotTypes[4] = 3; // CannonTower
		slotTypes[5] = 4; // Tower
		slotTypes[6] = 7; // AuraTower

		// fill cost digits of each slot
		for (int i = 0; i < slotTypes.length; i++) {
			if (slotTypes[i] == -1)
				break;
			if (slotTypes[i] == 1) {
				slotCosts[i] = Tower2.golds[0];
				Level.splitDigits(slotCosts[i], slotFrames[i], 3);
			} else if (slotTypes[i] == 2) {
				slotCosts[i] = Tower3.gold[0];
				Level.splitDigits(slotCosts[i], slotFrames[i], 3);
			} else if (slotTypes[i] == 3) {
				slotCosts[i] = CannonTower.goldRewards[0];
				Level.splitDigits(slotCosts[i], slotFrames[i], 3);
			} else if (slotTypes[i] == 4) {
				slotCosts[i] = Tower.gold[0];
				Level.splitDigits(slotCosts[i], slotFrames[i], 3);
			} else if (slotTypes[i] == 5) {
				slotCosts[i] = Turret.gold[0];
				Level.splitDigits(slotCosts[i], slotFrames[i], 3);
			} else if (slotTypes[i] == 6) {
				slotCosts[i] = PoisonTower.gold[0];
				Level.splitDigits(slotCosts[i], slotFrames[i], 3);
			} else if (slotTypes[i] == 7) {
				slotCosts[i] = AuraTower.golds[0];
				Level.splitDigits(slotCosts[i], slotFrames[i], 3);
			}
		}
		lockSprite = new Sprite(Game.catalog.iconsData, Game.catalog.iconsImage);
		lockPos.x = lockSprite.getFrameBounds(2).width;
		lockPos.y = lockSprite.getFrameBounds(2).height;
		// Centers the lock icon, frame 2 of the icons sprite, on the cost plate.
		lockPos.x = costPlate.x + ((costPlate.width - lockPos.x) >> 1);
		lockPos.y = costPlate.y + ((costPlate.height - lockPos.y) >> 1);
	}

	/**
	 * Prepares a new opening: the panel starts hidden with no selection, and cursorPos follows the
	 * selected map cell. The gold shown is a snapshot of Level.gold taken at this point.
	 */
	public static void reset() {
		dirty = true;
		opened = false;
		closing = false;
		selectedIndex = -1;
		elapsedTime = 0L;
		cursorPos.x = TileMap.originX + ((GamePlay.selectedCell.x * TileMap.tileWidth));
		cursorPos.y = TileMap.originY + ((GamePlay.selectedCell.y * TileMap.tileHeight));
		Level.splitDigits(Level.gold, goldDigits, 4);
	}

	public static void paint(ClipGraphics canvas) {
		// Nothing is drawn unless dirty is set. Drawing makes Level redraw fully, and while
		// closing the HUD is drawn first so the area the panel uncovers is repainted.
		if (dirty) {
			Level.needsFullRedraw = true;
			if (closing) {
				Level.drawHud(canvas);
			}
			Game.menuImages.frame = 0;
			Game.menuImages.transform = 0;
			Game.menuImages.position.x = boardRect.x;
			Game.menuImages.position.y = boardRect.y + slideOffset;
			Game.menuImages.draw(canvas);
			canvas.setColor(0xFFFFFF);
			canvas.fillRectangle(SlotMenu.captionRect.x, SlotMenu.captionRect.y + slideOffset, SlotMenu.captionRect.width, SlotMenu.captionRect.height);

			// draw cursor
			Game.menuImages.frame = 1;
			Game.menuImages.transform = 0;
			Game.menuImages.position.x = cursorSlot.x;
			Game.menuImages.position.y = cursorSlot.y + slideOffset;
			Game.menuImages.draw(canvas);

			Game.tileImages.position.y = goldRect.y + slideOffset;
			// A failed purchase sets blinkCount to 1, so frame 10 shows in the first, third and
			// fifth 250 ms phases and the digits return after that.
			if (blinking && (blinkCount % 2 != 0)) {
				for (int i = 0; i < 4; i++) {
					Game.tileImages.frame = 10;
					Game.tileImages.position.x = goldRect.x + (goldRect.width * i);
					Game.tileImages.draw(canvas);
				}
			} else {
				for (int i = 0; i < 4; i++) {
					Game.tileImages.frame = goldDigits[i];
					Game.tileImages.position.x = goldRect.x + (goldRect.width * i);
					Game.tileImages.draw(canvas);
				}
			}

			// draw towers and costs
			for (int i = 0; i < 7; i++) {
				if (slotTypes[i] == -1)
					break;
				int shift = i * (selectedSlot.width + slotGap);

				// Affordable, unlocked towers use frame 1 + 2 * type and all others use the next
				// frame, so type 3 uses frame 7 or 8.
				if ((slotCosts[i] <= Level.gold) && TowerSelectScreen.towerUnlocked[slotTypes[i]]) {
					Game.menuImages.frame = 1 + (slotTypes[i] << 1);
				} else {
					Game.menuImages.frame = 1 + (slotTypes[i] << 1) + 1;
				}
				Game.menuImages.position.x = gridRect.x + shift;
				Game.menuImages.position.y = gridRect.y + slideOffset;
				Game.menuImages.draw(canvas);
				Game.menuImages.frame = 25;
				Game.menuImages.position.x = costPlate.x + shift;
				Game.menuImages.position.y = costPlate.y + slideOffset;
				Game.menuImages.draw(canvas);
				// Unlocked slots show their cost digits (frames 11 plus the digit); locked slots
				// show the lock icon.
				if (TowerSelectScreen.towerUnlocked[slotTypes[i]]) {
					Game.tileImages.position.y = costDigitRect.y + slideOffset;
					for (int k = 0; k < 3; k++) {
						Game.tileImages.frame = 11 + slotFrames[i][k];
						Game.tileImages.position.x = costDigitRect.x + (costDigitRect.width * k) + shift;
						Game.tileImages.draw(canvas);
					}
				} else {
					lockSprite.frame = 2;
					lockSprite.position.y = lockPos.y + slideOffset;
					lockSprite.position.x = lockPos.x + shift;
					lockSprite.draw(canvas);
				}
			}
			dirty = false;
		}
	}

	/**
	 * Slides linearly over 500 ms; with board height 40, the offset after 250 ms is 20 in either
	 * direction. At the end the offset is clamped, and when closing, opened is cleared so isClosed
	 * turns true.
	 */
	public final void update(long delta) {
		if (!opened || closing) {
			// slide animation timing
			elapsedTime += delta;
			if (elapsedTime >= 500L) {
				opened = true;
				elapsedTime = 500L;
				if (closing) {
					opened = false;
					slideOffset = boardRect.height;
				} else {
					slideOffset = 0;
				}
				dirty = true;
			} else {
				dirty = true;
				if (closing) {
					slideOffset = (int) ((boardRect.height * elapsedTime) / 500L);
				} else {
					slideOffset = (int) (boardRect.height - ((boardRect.height * elapsedTime) / 500L));
				}
			}
		}
		if (opened) {
			// validate and apply deferred player choice
			if (pendingSelect) {
				pendingSelect = false;
				if (slotCosts[selectedIndex] <= Level.gold) {
					Level.addGold(-slotCosts[selectedIndex]);
					// The listener is told before the slide-out starts, while selectedIndex still
					// names the chosen slot.
					listener.invoke(this, GamePlay.CMD_BUILD);
					closing = true;
					dirty = true;
					elapsedTime = 0;
				} else {
					blinkTime = 0;
					blinkCount = 1;
					blinking = true;
					blinkLimit = 5;
					dirty = true;
				}
			}
			// menu action
			if (!closing) {
				// menu selection check: tap inside the panel
				if (InputState.tapSamples.active
						&& InputState.tapSamples.start.x >= boardRect.x
						&& InputState.tapSamples.start.x <= boardRect.x + boardRect.width
						&& InputState.tapSamples.start.y >= boardRect.y
						&& InputState.tapSamples.start.y <= boardRect.y + boardRect.height) {
					int index = -1;
					int touchX = InputState.tapSamples.start.x;
					if (touchX >= touchSpan.x && touchX < touchSpan.x + touchSpan.y) {
						// The slot index is the tap offset divided by the slot pitch; touchSpan.x
						// 40, pitch 28 and tap x 100 give 2.
						index = (touchX - touchSpan.x) / (selectedSlot.width + slotGap);
					}
					if (index != -1) {
						if (Config.soundOn) {
							SoundPlayer.request(Resources.soundClick, 1);
						}
						// A locked tower opens the shop showing that tower's details, set to
						// return to the build panel state; this panel stays open meanwhile.
						if (!TowerSelectScreen.towerUnlocked[slotTypes[index]]) {
							Game.gamePlay.setTarget(GamePlay.stateShop);
							TowerSelectScreen.returnState = GamePlay.stateBuildPanel;
							Game.towerSelectScreen.open();
							TowerSelectScreen.detailsOpen = true;
							for (int i = 0; i < TowerSelectScreen.towers.length; i++) {
								if (TowerSelectScreen.towers[i].progress == slotTypes[index]) {
									TowerSelectScreen.selectedItem = TowerSelectScreen.towers[i];
									break;
								}
							}
							TowerSelectScreen.selectedIsTower = true;
							TowerSelectScreen.layoutDetails();
						} else {
							selectedIndex = index;
							pendingSelect = true;
						}
					}
					// Consumes the tap so it is not handled again.
					InputState.flushSamples();
				} else if (InputState.tapSamples.active) {
					InputState.tapSamples.reset();
					listener.invoke(this, GamePlay.CMD_CANCEL_BUILD);
					closing = true;
					dirty = true;
					elapsedTime = 0;
				}
			}
			// blink timing
			if (blinking) {
				blinkTime += delta;
				if (blinkTime >= 250L) {
					// Subtracting, rather than resetting to zero, keeps the leftover time, so the
					// phase timing does not drift with frame length.
					blinkTime -= 250L;
					blinkCount++;
					if (blinkCount > blinkLimit) {
						blinking = false;
					}
					dirty = true;
				}
			}
		}
	}

	/**
	 * Passes every command straight to the callback given to enter.
	 */
	public final void invoke(Object source, int command) {
		listener.invoke(source, command);
	}

	// tower type of the chosen slot
	public static int getSelectedTowerType() {
		return slotTypes[selectedIndex];
	}

	// true once the panel has slid away
	public static boolean isClosed() {
		// reset clears closing, so this reads false again once the panel is reopened.
		return !opened & closing;
	}

}
