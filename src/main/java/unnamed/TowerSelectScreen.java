/*
 * Runs the shop screen where towers and bonuses are bought with the coin balance kept by
 * SmsPurchaseScreen. loadConfig fills the static item slots with costs, and layout derives every
 * position from the screen size. update turns taps, drags and holds into page swipes, a details
 * view and purchases, while render repaints the background and content only when their dirty flags
 * are set. Item state lives in static arrays shared with the rest of the game and persisted by
 * load and save in one interleaved order. When coins run short, control passes to a purchase state
 * driven by SmsPurchaseScreen and comes back with the pending buy retried.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TowerSelectScreen extends FrameTimer implements Callback
{
	/**
	 * Ids are taken from the counter in declaration order, so mainState is 0 and purchaseState 1;
	 * these static initialisers depend on staying in this order.
	 */
	private static int stateCounter = 0;
	private static int mainState = stateCounter++;
	private static int purchaseState = stateCounter++;
	/**
	 * Same scheme for the events handled by invoke: backEventId is 0 and shopEventId 1.
	 */
	private static int eventCounter = 0;
	private static int backEventId = eventCounter++;
	private static int shopEventId = eventCounter++;
	/**
	 * An item's resource ids are found by adding its progress to these bases: names use base +
	 * progress, labels use base + 2*progress and the id after it (see layoutDetails).
	 */
	private static final int TOWER_NAME_BASE = Resources.TOWER_NAME_LAST - 1;
	private static final int UPGRADE_NAME_BASE = Resources.UPGRADE_NAME_LAST - 1;
	private static final int TOWER_LABEL_BASE = Resources.TOWER_LABEL_LAST - 2;
	private static final int UPGRADE_LABEL_BASE = Resources.UPGRADE_LABEL_LAST - 2;
	private static TimedItem backButton;
	private static TimedItem shopButton;
	private static Rect cellRect;
	/**
	 * Horizontal gap between grid cells, derived in layout from the width left over by four cells.
	 */
	private static int cellSpacing;
	private static Rect iconRect;
	private static Sprite uiSprite;
	private static Sprite backgroundSprite;
	private static Rect titleRect;
	private static Rect arrowRect;
	private static Rect arrowTouchRect;
	private static Rect pageDotRect;
	private static Rect buttonRect;
	private static int rightArrowX;
	private static TextLayout titleText;
	private static TextLayout coinsLabel;
	private static TextLayout coinsText;
	private static int coinsTextY;
	private static Rect lockRect;
	private static Rect starRect;
	private static Rect lockIconRect;
	private static Rect coinsBarRect;
	/**
	 * The coin bar is drawn as two end pieces with barMiddleCount middle pieces between them.
	 */
	private static int barEdgeWidth;
	private static int barMiddleWidth;
	private static int barMiddleCount;
	// -1: left/back button, -2: right/buy button, otherwise the tapped slot
	private static int pressedId = 0;
	/**
	 * buttonHeld together with pressTime forms a 250 ms pressed state; in the details view a
	 * button's action only fires once that time has run out.
	 */
	private static boolean buttonHeld = false;
	private static long pressTime;
	private static boolean dirty;
	private static boolean backgroundDirty;
	/**
	 * Shown page: 0 lists towers, 1 lists bonuses; update only moves it between these two.
	 */
	private static int page = 0;
	/**
	 * Slots are created once by loadConfig and later overwritten in place by load. score holds the
	 * cost, progress the item id used for icon frames, resource ids and unlock indexes, and
	 * completed whether the item is owned.
	 */
	public static SaveData[] towers;
	public static SaveData[] bonuses;
	/**
	 * Indexed by an item's id rather than its slot, so length 8 covers tower ids 1 to 7 and length
	 * 4 covers bonus ids 1 to 3; loadConfig never writes index 0.
	 */
	public static boolean[] towerUnlocked;
	public static boolean[] bonusUnlocked;
	public static SaveData selectedItem;
	public static boolean selectedIsTower;
	/**
	 * Horizontal shift of the grid during a swipe; a positive value moves the page right, toward
	 * the previous page.
	 */
	private static int scrollOffset = 0;
	/**
	 * scrollOffset is animated from scrollFrom to scrollTo over 300 ms counted in scrollTime.
	 */
	private static int scrollFrom = 0;
	private static int scrollTo = 0;
	private static int scrollTime = 0;
	private static boolean scrolling;
	private static Sprite iconSprite;
	/**
	 * True while the details view of selectedItem replaces the grid.
	 */
	public static boolean detailsOpen = false;
	private static Rect detailsRect;
	private static Rect detailsIconRect;
	private static Vector2 namePos;
	private static Vector2 descriptionPos;
	private static Vector2 extraPos;
	private static Vector2 hintPos;
	private static Rect priceRect;
	private static TextLayout nameText;
	private static TextLayout descriptionText;
	private static TextLayout extraText;
	private static TextLayout hintText;
	private static TextLayout priceText;
	/**
	 * Checked when leaving the details view: if it equals GamePlay.stateGame or stateBuildPanel,
	 * backing out of details also closes the whole screen.
	 */
	public static int returnState;

	static
	{
		cellRect = new Rect();
		iconRect = new Rect();
		titleRect = new Rect();
		arrowRect = new Rect();
		arrowTouchRect = new Rect();
		pageDotRect = new Rect();
		buttonRect = new Rect();
		lockRect = new Rect();
		starRect = new Rect();
		lockIconRect = new Rect();
		coinsBarRect = new Rect();
		towers = new SaveData[7];
		bonuses = new SaveData[3];
		towerUnlocked = new boolean[8];
		bonusUnlocked = new boolean[4];
		detailsRect = new Rect();
		detailsIconRect = new Rect();
		namePos = new Vector2();
		descriptionPos = new Vector2();
		extraPos = new Vector2();
		hintPos = new Vector2();
		priceRect = new Rect();
	}

	/**
	 * Builds one slot per item from the *_cost keys; progress is set to the item id, which differs
	 * from the slot order (passive is id 6 in slot 4, bowling id 5 in slot 5), so the grid lists
	 * items by slot while frames and unlock entries follow the id. Only the first slot is marked
	 * owned here. Integer.parseInt throws NumberFormatException when a value is not a number.
	 */
	public final void loadConfig(ConfigFile config)
	{
		SaveData activeSlot = new SaveData(this);
		activeSlot.score = Integer.parseInt(config.get("active_tower_cost"));
		activeSlot.progress = 1;
		activeSlot.completed = true;
		// Level.splitDigits fills the three stats entries from the cost; render draws them as
		// three tile frames on the lock badge of unowned items.
		Level.splitDigits(activeSlot.score, activeSlot.stats, 3);
		// Ownership is mirrored into the unlock array at the item id, not at the slot index.
		towerUnlocked[activeSlot.progress] = activeSlot.completed;
		towers[0] = activeSlot;
		SaveData splashSlot = new SaveData(this);
		splashSlot.score = Integer.parseInt(config.get("splash_tower_cost"));
		splashSlot.progress = 2;
		Level.splitDigits(splashSlot.score, splashSlot.stats, 3);
		towerUnlocked[splashSlot.progress] = splashSlot.completed;
		towers[1] = splashSlot;
		SaveData kickSlot = new SaveData(this);
		kickSlot.score = Integer.parseInt(config.get("kick_tower_cost"));
		kickSlot.progress = 3;
		Level.splitDigits(kickSlot.score, kickSlot.stats, 3);
		towerUnlocked[kickSlot.progress] = kickSlot.completed;
		towers[2] = kickSlot;
		SaveData cheerSlot = new SaveData(this);
		cheerSlot.score = Integer.parseInt(config.get("cheer_tower_cost"));
		cheerSlot.progress = 4;
		Level.splitDigits(cheerSlot.score, cheerSlot.stats, 3);
		towerUnlocked[cheerSlot.progress] = cheerSlot.completed;
		towers[3] = cheerSlot;
		SaveData passiveSlot = new SaveData(this);
		passiveSlot.score = Integer.parseInt(config.get("passive_tower_cost"));
		passiveSlot.progress = 6;
		Level.splitDigits(passiveSlot.score, passiveSlot.stats, 3);
		towerUnlocked[passiveSlot.progress] = passiveSlot.completed;
		towers[4] = passiveSlot;
		SaveData bowlingSlot = new SaveData(this);
		bowlingSlot.score = Integer.parseInt(config.get("bowling_tower_cost"));
		bowlingSlot.progress = 5;
		Level.splitDigits(bowlingSlot.score, bowlingSlot.stats, 3);
		towerUnlocked[bowlingSlot.progress] = bowlingSlot.completed;
		towers[5] = bowlingSlot;
		SaveData capitanSlot = new SaveData(this);
		capitanSlot.score = Integer.parseInt(config.get("capitan_tower_cost"));
		capitanSlot.progress = 7;
		Level.splitDigits(capitanSlot.score, capitanSlot.stats, 3);
		towerUnlocked[capitanSlot.progress] = capitanSlot.completed;
		towers[6] = capitanSlot;
		SaveData radiusSlot = new SaveData(this);
		radiusSlot.score = Integer.parseInt(config.get("radius_bonus_cost"));
		radiusSlot.progress = 1;
		Level.splitDigits(radiusSlot.score, radiusSlot.stats, 3);
		bonusUnlocked[radiusSlot.progress] = radiusSlot.completed;
		bonuses[0] = radiusSlot;
		SaveData defenseSlot = new SaveData(this);
		defenseSlot.score = Integer.parseInt(config.get("defense_bonus_cost"));
		defenseSlot.progress = 3;
		Level.splitDigits(defenseSlot.score, defenseSlot.stats, 3);
		bonusUnlocked[defenseSlot.progress] = defenseSlot.completed;
		bonuses[1] = defenseSlot;
		SaveData damageSlot = new SaveData(this);
		damageSlot.score = Integer.parseInt(config.get("damage_bonus_cost"));
		damageSlot.progress = 2;
		Level.splitDigits(damageSlot.score, damageSlot.stats, 3);
		bonusUnlocked[damageSlot.progress] = damageSlot.completed;
		bonuses[2] = damageSlot;
	}

	/**
	 * Must run before render, update or invalidate, since it creates the buttons, sprites and text
	 * layouts they use; it also resets page to 0. Each of the four cells in a row is a sixth of
	 * the width, the left margin is a third of the remaining width and each gap a ninth. Example
	 * for 240x320: cells 40x80, leftover 80, cellRect.x 26, cellSpacing 8, grid top at 106.
	 */
	public final void layout()
	{
		cellRect.width = Config.screenRect.width / 6;
		cellRect.height = Config.screenRect.height >> 2;
		cellRect.x = (Config.screenRect.width - (cellRect.width << 2)) / 3;
		cellRect.y = Config.screenRect.height / 3;
		cellSpacing = (Config.screenRect.width - (cellRect.width << 2)) / 9;
		page = 0;
		buttonRect = Game.guiImages.getFrameBounds(45);
		// The back button sits one sixteenth of its own size in from the left and bottom edges;
		// the shop button uses the same offset from the right edge.
		buttonRect.x = buttonRect.width >> 4;
		buttonRect.y = Config.screenRect.height - buttonRect.height - (buttonRect.height >> 4);
		backButton = new TimedItem(Game.guiImages, 45, this, backEventId);
		backButton.setPosition(buttonRect.x, buttonRect.y);
		shopButton = new TimedItem(Game.menuImages, 60, this, shopEventId);
		shopButton.setPosition(Config.screenRect.width - buttonRect.width - buttonRect.x, buttonRect.y);
		uiSprite = new Sprite(Game.catalog.shopUiData, Game.catalog.shopUiImage);
		backgroundSprite = new Sprite(Game.catalog.shopBackgroundData, Game.catalog.shopBackgroundImage);
		backgroundSprite.position.x = 0;
		backgroundSprite.position.y = 0;
		backgroundSprite.frame = 0;
		pageDotRect = uiSprite.getFrameBounds(27);
		// Shifts bind weaker than minus, so this is (width - 2.5 dot widths) / 2, centering two
		// dots separated by half a dot; for width 240 and dot 10 the dots start at 107 and 122.
		// The y line centers them between the button top and the screen bottom.
		pageDotRect.x = Config.screenRect.width - (pageDotRect.width * 5 >> 1) >> 1;
		pageDotRect.y = Config.screenRect.height + buttonRect.y - pageDotRect.height >> 1;
		iconRect = Game.menuImages.getFrameBounds(59);
		// Icons are centered inside the first cell; render offsets them per slot from here.
		iconRect.x = cellRect.x + (cellRect.width - iconRect.width >> 1);
		iconRect.y = cellRect.y + (cellRect.height - iconRect.height >> 1);
		arrowRect = uiSprite.getFrameBounds(25);
		titleText = new TextLayout(Resources.TOWERS_TITLE);
		titleRect.width = Config.screenRect.width >> 1;
		// The title gets half the screen width unless its text would not fit between the arrows;
		// it is then widened to the text plus three arrow widths before 2.5 arrow widths are taken
		// off below. Example: screen 240, arrow 16, text 90: 98 exceeds 80, so the width becomes
		// 138 and then 98.
		if(titleText.getLineWidth(0) + (arrowRect.width >> 1) > (Config.screenRect.width >> 1) - (arrowRect.width >> 1) - (arrowRect.width << 1))
			titleRect.width = titleText.getLineWidth(0) + (arrowRect.width >> 1) + (arrowRect.width << 1) + (arrowRect.width >> 1);
		titleRect.height = titleText.getHeight();
		// Precedence makes this (icon top - title height) / 2; with the next line the title is
		// centered in the band above the icons.
		titleRect.y = iconRect.y - titleRect.height >> 1;
		titleRect.y += titleRect.height >> 1;
		arrowRect.y = iconRect.y - arrowRect.height >> 1;
		arrowRect.y += titleRect.height >> 1;
		arrowRect.x = Config.screenRect.width >> 2;
		titleRect.x = arrowRect.x + arrowRect.width + (arrowRect.width >> 2);
		titleRect.width = titleRect.width - (arrowRect.width >> 1) - (arrowRect.width << 1);
		titleText.wrap(titleRect.width);
		// arrows react to a touch area twice their size
		arrowTouchRect.x = arrowRect.x - (arrowRect.width >> 1);
		arrowTouchRect.y = arrowRect.y - (arrowRect.height >> 1);
		arrowTouchRect.width = arrowRect.width << 1;
		arrowTouchRect.height = arrowRect.height << 1;
		// The right arrow's tap area starts here and reuses arrowTouchRect's width and height.
		rightArrowX = titleRect.x + titleRect.width - (arrowRect.width >> 2);
		coinsBarRect = Game.menuImages.getFrameBounds(62);
		barEdgeWidth = coinsBarRect.width;
		coinsBarRect.width = Config.screenRect.width >> 1;
		coinsBarRect.y = 0;
		barMiddleWidth = Game.menuImages.getFrameBounds(63).width;
		coinsLabel = new TextLayout(Resources.COINS_LABEL);
		coinsText = new TextLayout("", Game.catalog.fontDataName, Game.catalog.fontImageName);
		coinsText.appendLayout(coinsLabel);
		coinsText.appendText(" " + SmsPurchaseScreen.getInstance().getBalance() + " &0");
		// The bar is at least half the screen wide and widens to fit the coin text plus two end
		// pieces.
		if(coinsText.getLineWidth(0) + (Game.menuImages.getFrameBounds(62).width << 1) > coinsBarRect.width)
			coinsBarRect.width = coinsText.getLineWidth(0) + (Game.menuImages.getFrameBounds(62).width << 1);
		coinsBarRect.x = Config.screenRect.width - coinsBarRect.width >> 1;
		// Middle pieces fill the span between the two ends, and the +1 covers any remainder.
		// Example: width 120, ends 10, middle 16 gives 100 / 16 + 1 = 7 pieces, 112 pixels.
		barMiddleCount = (coinsBarRect.width - (barEdgeWidth << 1)) / barMiddleWidth + 1;
		coinsText.wrap(coinsBarRect.width);
		coinsTextY = coinsBarRect.height - coinsText.getHeight() >> 1;
		lockRect = Game.menuImages.getFrameBounds(56);
		// Lock badge offsets are relative to an icon's top-left corner; render adds the cell
		// position.
		lockRect.x = iconRect.width >> 2;
		lockRect.y = iconRect.height - (lockRect.height >> 1) - (lockRect.height >> 2);
		iconSprite = new Sprite(Game.catalog.fontDataName, Game.catalog.fontImageName);
		starRect.set(Game.tileImages.getFrameBounds(11));
		lockIconRect = new Rect(iconSprite.getFrameBounds(1));
		// Inside the badge the iconSprite glyph sits at the right end, and the three stars are
		// centered in the badge width minus the glyph width.
		lockIconRect.x = lockRect.width - lockIconRect.width - (lockIconRect.width >> 2);
		lockIconRect.y = lockRect.height - lockIconRect.height >> 1;
		starRect.x = lockRect.width - starRect.width * 3 - lockIconRect.width >> 1;
		starRect.y = lockRect.height - starRect.height >> 1;
	}

	/**
	 * Lays out the details panel for selectedItem and selectedIsTower, so both must be set first;
	 * update calls it when a grid slot is tapped. Text comes from resource ids derived from the
	 * item id: name at base + id, description at label base + 2*id and the extra line at the id
	 * after it, so id 3 uses label base + 6 and + 7.
	 */
	public static void layoutDetails()
	{
		detailsRect.x = Config.screenRect.width >> 3;
		detailsRect.y = coinsBarRect.height + (coinsBarRect.height >> 1);
		detailsRect.width = Config.screenRect.width - (Config.screenRect.width >> 2);
		detailsRect.height = Config.screenRect.height - (coinsBarRect.height << 2);
		if(selectedIsTower)
			nameText = new TextLayout(UPGRADE_NAME_BASE + selectedItem.progress);
		else
			nameText = new TextLayout(TOWER_NAME_BASE + selectedItem.progress);
		// Icon, an eighth-icon gap and the name form one row, centered horizontally at the panel
		// top.
		detailsIconRect.width = iconRect.width + (iconRect.width >> 3) + nameText.getLineWidth(0);
		detailsIconRect.x = Config.screenRect.width - detailsIconRect.width >> 1;
		detailsIconRect.height = iconRect.height;
		detailsIconRect.y = detailsRect.y;
		namePos.x = detailsIconRect.x + iconRect.width + (iconRect.width >> 3);
		namePos.y = detailsIconRect.y + (detailsIconRect.height - nameText.getHeight() >> 1);
		if(selectedIsTower)
			descriptionText = new TextLayout(UPGRADE_LABEL_BASE + (selectedItem.progress << 1));
		else
			descriptionText = new TextLayout(TOWER_LABEL_BASE + (selectedItem.progress << 1));
		descriptionPos.x = detailsRect.x + (detailsRect.width >> 4);
		// The description starts one icon height below the name.
		descriptionPos.y = namePos.y + iconRect.height;
		descriptionText.wrap(detailsRect.width - (detailsRect.width >> 3));
		if(selectedIsTower)
			extraText = new TextLayout(UPGRADE_LABEL_BASE + 1 + (selectedItem.progress << 1));
		else
			extraText = new TextLayout(TOWER_LABEL_BASE + 1 + (selectedItem.progress << 1));
		extraPos.x = detailsRect.x + (detailsRect.width >> 4);
		extraPos.y = descriptionPos.y + descriptionText.getHeight() + (iconRect.height >> 2);
		extraText.wrap(detailsRect.width - (detailsRect.width >> 3));
		hintText = new TextLayout(Resources.BACK_LABEL);
		hintPos.x = detailsRect.x + (detailsRect.width >> 4);
		hintPos.y = detailsRect.y + detailsRect.height - hintText.getHeight();
		hintText.wrap(detailsRect.width - (detailsRect.width >> 3));
		priceText = new TextLayout(selectedItem.score + " &0", Game.catalog.fontDataName, Game.catalog.fontImageName);
		priceRect.width = priceText.getLineWidth(0);
		priceRect.height = priceText.getHeight();
		priceRect.x = Config.screenRect.width - priceRect.width >> 1;
		// The price is centered horizontally and vertically within the bottom button row, between
		// the back and buy buttons.
		priceRect.y = buttonRect.y + (buttonRect.height - priceRect.height >> 1);
		if(selectedItem.completed)
		{
			// owned items show no price, so center the icon and description vertically
			int halfSpacing = detailsRect.height - (descriptionPos.y + descriptionText.getHeight() - detailsRect.y) >> 1;
			// Example: panel height 200 with the description ending 120 below the panel top gives
			// (200 - 120) / 2 = 40, minus half of a 32 icon, so every element moves down 24.
			halfSpacing -= iconRect.height >> 1;
			detailsIconRect.y += halfSpacing;
			namePos.y += halfSpacing;
			descriptionPos.y += halfSpacing;
		}
	}

	/**
	 * Enters the grid state through FrameTimer.stopTo.
	 */
	public final void open()
	{
		stopTo(mainState);
	}

	/**
	 * Forces a full repaint and rebuilds the coin text from the current balance; coinsText must
	 * already exist, so layout has to have run.
	 */
	public static void invalidate()
	{
		dirty = true;
		backgroundDirty = true;
		updateCoinsText();
	}

	/**
	 * Paints in layers: the background only when backgroundDirty and the grid or details only when
	 * dirty, clearing each flag after use, so in the main state frames with nothing changed draw
	 * nothing. In the purchase state, drawing is handed to SmsPurchaseScreen every frame.
	 */
	protected final void render(ClipGraphics g)
	{
		if(backgroundDirty)
		{
			g.setColor(0xffffff);
			g.fillRectangle(0, 0, Config.screenRect.width, Config.screenRect.height);
			backgroundSprite.draw(g);
			backgroundDirty = false;
		}
		if(super.current == mainState)
		{
			if(dirty)
			{
				g.setColor(0x3fc102);
				if(!detailsOpen)
				{
					// Coin bar: left end, middle pieces, right end drawn with transform 2, then
					// the balance text on top; the details branch below repeats this.
					Game.menuImages.frame = 62;
					Game.menuImages.transform = 0;
					Game.menuImages.position.x = coinsBarRect.x;
					Game.menuImages.position.y = coinsBarRect.y;
					Game.menuImages.draw(g);
					for(int i = 0; i < barMiddleCount; i++)
					{
						Game.menuImages.frame = 63;
						Game.menuImages.position.x = coinsBarRect.x + barEdgeWidth + i * barMiddleWidth;
						Game.menuImages.draw(g);
					}
					Game.menuImages.frame = 62;
					Game.menuImages.transform = 2;
					Game.menuImages.position.x = coinsBarRect.x + coinsBarRect.width;
					Game.menuImages.position.y = coinsBarRect.y;
					Game.menuImages.draw(g);
					coinsText.draw(g, coinsBarRect.x, coinsTextY, 0);
					Game.menuImages.transform = 0;
					// Always eight slots in two rows of four; slots beyond the item count get a
					// placeholder frame.
					for(int i = 0; i < 8; i++)
					{
						// Icon frames come from the item id: towers use 1 + 2*id, so id 3 uses
						// frame 7; bonuses use 16 + id.
						if(page == 0)
						{
							if(i < towers.length)
								Game.menuImages.frame = 1 + (towers[i].progress << 1);
							else
								Game.menuImages.frame = 59;
						}
						else if(page == 1)
						{
							if(i < bonuses.length)
								Game.menuImages.frame = 16 + bonuses[i].progress;
							else
								Game.menuImages.frame = 24;
						}
						// Slots 0 to 3 form the top row and slots 4 to 7 the row one cell height
						// lower; scrollOffset moves the whole page.
						int cellX = i < 4 ? iconRect.x + i * (cellRect.width + cellSpacing) : iconRect.x + (i - 4) * (cellRect.width + cellSpacing);
						int cellY = i < 4 ? iconRect.y : iconRect.y + cellRect.height;
						int drawX = cellX + scrollOffset;
						Game.menuImages.position.x = drawX;
						Game.menuImages.position.y = cellY;
						Game.menuImages.draw(g);
						// Only unowned items get the lock badge, its three stat stars and the
						// iconSprite glyph.
						if(i < (page == 0 ? towers.length : bonuses.length)
								&& (page == 0 ? !towers[i].completed : !bonuses[i].completed))
						{
							Game.menuImages.frame = 56;
							int lockX = drawX + lockRect.x;
							int lockY = cellY + (lockRect.y - 1);
							Game.menuImages.position.x = lockX;
							Game.menuImages.position.y = lockY;
							Game.menuImages.draw(g);
							Game.tileImages.position.y = lockY + starRect.y;
							for(int j = 0; j < 3; j++)
							{
								Game.tileImages.frame = (page == 0 ? towers[i].stats[j] : bonuses[i].stats[j]) + 11;
								Game.tileImages.position.x = lockX + starRect.x + starRect.width * j;
								Game.tileImages.draw(g);
							}
							iconSprite.frame = 1;
							iconSprite.position.x = lockX + lockIconRect.x;
							iconSprite.position.y = lockY + lockIconRect.y;
							iconSprite.draw(g);
						}
					}
					// while swiping, the neighbouring page is drawn next to the current one
					if(scrollOffset >= iconRect.x && page != 0 || scrollOffset <= -iconRect.x && page != 1)
					{
						// The neighbour is drawn one screen width away: for width 240 and offset
						// 100 the previous page is drawn at shift -140, for offset -100 the next
						// page at 140.
						int shift = scrollOffset > 0 ? scrollOffset - Config.screenRect.width : Config.screenRect.width + scrollOffset;
						int otherPage = scrollOffset > 0 ? page - 1 : page + 1;
						for(int i = 0; i < 8; i++)
						{
							if(otherPage == 0)
							{
								if(i < towers.length)
									Game.menuImages.frame = 1 + (towers[i].progress << 1);
								else
									Game.menuImages.frame = 59;
							}
							else if(otherPage == 1)
							{
								if(i < bonuses.length)
									Game.menuImages.frame = 16 + bonuses[i].progress;
								else
									Game.menuImages.frame = 24;
							}
							int cellX = i < 4 ? iconRect.x + i * (cellRect.width + cellSpacing) : iconRect.x + (i - 4) * (cellRect.width + cellSpacing);
							int drawX = cellX + shift;
							Game.menuImages.position.x = drawX;
							int cellY = i < 4 ? iconRect.y : iconRect.y + cellRect.height;
							Game.menuImages.position.y = cellY;
							Game.menuImages.draw(g);
							if(i < (otherPage == 0 ? towers.length : bonuses.length)
									&& (otherPage == 0 ? !towers[i].completed : !bonuses[i].completed))
							{
								Game.menuImages.frame = 56;
								int lockX = drawX + lockRect.x;
								int lockY = cellY + (lockRect.y - 1);
								Game.menuImages.position.x = lockX;
								Game.menuImages.position.y = lockY;
								Game.menuImages.draw(g);
								Game.tileImages.position.y = lockY + starRect.y;
								for(int j = 0; j < 3; j++)
								{
									Game.tileImages.frame = (otherPage == 0 ? towers[i].stats[j] : bonuses[i].stats[j]) + 11;
									Game.tileImages.position.x = lockX + starRect.x + starRect.width * j;
									Game.tileImages.draw(g);
								}
								iconSprite.frame = 1;
								iconSprite.position.x = lockX + lockIconRect.x;
								iconSprite.position.y = lockY + lockIconRect.y;
								iconSprite.draw(g);
							}
						}
					}
					backButton.paint(g);
					shopButton.paint(g);
					// Two page dots: the current page's dot uses frame 28 + page, the other frame
					// 27.
					uiSprite.position.y = pageDotRect.y;
					if(page == 0)
					{
						uiSprite.frame = 27 + page + 1;
						uiSprite.position.x = pageDotRect.x;
						uiSprite.draw(g);
						uiSprite.frame = 27;
						uiSprite.position.x = pageDotRect.x + pageDotRect.width + (pageDotRect.width >> 1);
						uiSprite.draw(g);
					}
					else if(page == 1)
					{
						uiSprite.frame = 27;
						uiSprite.position.x = pageDotRect.x;
						uiSprite.draw(g);
						uiSprite.frame = 27 + page + 1;
						uiSprite.position.x = pageDotRect.x + pageDotRect.width + (pageDotRect.width >> 1);
						uiSprite.draw(g);
					}
					// The left arrow shows a pressed frame while button -1 is held and a different
					// frame on the first page; the right arrow does the same for -2 and the last
					// page.
					if(page != 0)
					{
						if(buttonHeld && pressedId == -1)
							uiSprite.frame = 26;
						else
							uiSprite.frame = 25;
					}
					else
						uiSprite.frame = 32;
					uiSprite.transform = 2;
					uiSprite.position.x = arrowRect.x;
					uiSprite.position.y = arrowRect.y;
					uiSprite.draw(g);
					if(page != 1)
					{
						if(buttonHeld && pressedId == -2)
							uiSprite.frame = 26;
						else
							uiSprite.frame = 25;
					}
					else
						uiSprite.frame = 32;
					uiSprite.transform = 0;
					uiSprite.position.x = titleRect.x + titleRect.width + arrowRect.width + (arrowRect.width >> 2);
					uiSprite.position.y = arrowRect.y;
					uiSprite.draw(g);
					PanelRenderer.drawHighlightBox(g, titleRect.x, titleRect.y, titleRect.width, titleRect.height);
					titleText.draw(g, titleRect.x, titleRect.y, 0);
					dirty = false;
					return;
				}
				// Details view: coin bar, panel, back button, the buy button only for unowned
				// items, then icon, name and description; extra text, hint and price are drawn
				// only for unowned items.
				Game.menuImages.frame = 62;
				Game.menuImages.transform = 0;
				Game.menuImages.position.x = coinsBarRect.x;
				Game.menuImages.position.y = coinsBarRect.y;
				Game.menuImages.draw(g);
				for(int i = 0; i < barMiddleCount; i++)
				{
					Game.menuImages.frame = 63;
					Game.menuImages.position.x = coinsBarRect.x + barEdgeWidth + i * barMiddleWidth;
					Game.menuImages.draw(g);
				}
				Game.menuImages.frame = 62;
				Game.menuImages.transform = 2;
				Game.menuImages.position.x = coinsBarRect.x + coinsBarRect.width;
				Game.menuImages.position.y = coinsBarRect.y;
				Game.menuImages.draw(g);
				coinsText.draw(g, coinsBarRect.x, coinsTextY, 0);
				PanelRenderer.drawHighlightBox(g, detailsRect.x, detailsRect.y, detailsRect.width, detailsRect.height);
				if(buttonHeld && pressedId == -1)
					Game.guiImages.frame = 46;
				else
					Game.guiImages.frame = 45;
				Game.guiImages.transform = 0;
				Game.guiImages.position.x = buttonRect.x;
				Game.guiImages.position.y = buttonRect.y;
				Game.guiImages.draw(g);
				if(!selectedItem.completed)
				{
					if(buttonHeld && pressedId == -2)
						Game.menuImages.frame = 69;
					else
						Game.menuImages.frame = 68;
					Game.menuImages.transform = 0;
					Game.menuImages.position.x = Config.screenRect.width - buttonRect.x - buttonRect.width;
					Game.menuImages.position.y = buttonRect.y;
					Game.menuImages.draw(g);
				}
				if(selectedIsTower)
					Game.menuImages.frame = 1 + (selectedItem.progress << 1);
				else
					Game.menuImages.frame = 16 + selectedItem.progress;
				Game.menuImages.transform = 0;
				Game.menuImages.position.x = detailsIconRect.x;
				Game.menuImages.position.y = detailsIconRect.y;
				Game.menuImages.draw(g);
				nameText.draw(g, namePos.x, namePos.y, 1);
				descriptionText.draw(g, descriptionPos.x, descriptionPos.y, 0);
				if(!selectedItem.completed)
				{
					extraText.draw(g, extraPos.x, extraPos.y, 0);
					hintText.draw(g, hintPos.x, hintPos.y, 0);
					PanelRenderer.drawHighlightBox(g, priceRect.x - (priceRect.width >> 1), priceRect.y, priceRect.width << 1, priceRect.height);
					priceText.draw(g, priceRect.x, priceRect.y, 1);
					return;
				}
			}
		}
		else if(super.current == purchaseState)
			SmsPurchaseScreen.getInstance().apply(g);
	}

	/**
	 * Per-frame input and animation. In the details view a held button fires once its 250 ms press
	 * has run out: back closes the view, buy spends coins or hands off to the purchase state. In
	 * the grid, a running swipe blocks all input, a drag release starts a snap, a hold moves the
	 * page, and a tap hits an arrow or a slot.
	 */
	protected final void update(long delta)
	{
		if(super.current == mainState)
		{
			// changed is FrameTimer's flag; after a state change both layers must be repainted.
			if(changed)
			{
				backgroundDirty = true;
				dirty = true;
			}
			if(detailsOpen)
			{
				// The action waits until the 250 ms press has elapsed so the pressed frame gets
				// shown; pressTime only advances while a button is held.
				if(buttonHeld && (pressTime += delta) >= 250L)
				{
					buttonHeld = false;
					dirty = true;
					if(pressedId == -1)
					{
						detailsOpen = false;
						backgroundDirty = true;
						dirty = true;
						// When the screen was opened from the game or the build panel, closing
						// details also leaves the shop through invoke; otherwise the grid shows
						// again.
						if(returnState == GamePlay.stateGame || returnState == GamePlay.stateBuildPanel)
							invoke(null, backEventId);
					}
					else if(pressedId == -2 && !selectedItem.completed)
					{
						// Paid from the SmsPurchaseScreen balance; coinsText is rebuilt right away
						// so the bar shows the new amount.
						if(SmsPurchaseScreen.getInstance().canAfford(selectedItem.score))
						{
							SmsPurchaseScreen.getInstance().addBalance(-selectedItem.score);
							coinsText = new TextLayout("", Game.catalog.fontDataName, Game.catalog.fontImageName);
							coinsText.appendLayout(coinsLabel);
							coinsText.appendText(" " + SmsPurchaseScreen.getInstance().getBalance() + " &0");
							coinsText.wrap(coinsBarRect.width);
							selectedItem.completed = true;
							// Buying bonus id 1 sets GameScreen's bonus hint flags and adds an
							// entry with that bonus's description id and icon frame.
							if(!selectedIsTower && selectedItem.progress == 1)
							{
								GameScreen.bonusHintPending = true;
								GameScreen.bonusHintTime = 0;
								Game.gameScreen.addEntry(selectedIsTower ? UPGRADE_LABEL_BASE + (selectedItem.progress << 1) : TOWER_LABEL_BASE + (selectedItem.progress << 1),
										selectedIsTower ? 1 + (selectedItem.progress << 1) : 16 + selectedItem.progress, 0, 0, 0, 0, 0, 0, false);
							}
							detailsOpen = false;
							backgroundDirty = true;
							dirty = true;
							// Ownership is mirrored into the unlock array at the item id, and
							// Game.gamePlay.refresh is called so the rest of the game picks up the
							// change.
							if(selectedIsTower)
								towerUnlocked[selectedItem.progress] = selectedItem.completed;
							else
								bonusUnlocked[selectedItem.progress] = selectedItem.completed;
							if(Config.soundOn && !Config.soundMuted)
								SoundPlayer.request(Resources.SOUND_PURCHASE, 1);
							Game.gamePlay.refresh();
						}
						else
						{
							// Not enough coins: SmsPurchaseScreen starts a purchase for the item's
							// cost and this screen switches to the purchase state; the buy is
							// retried there once the purchase completes.
							SmsPurchaseScreen.getInstance().startTargetPurchase(selectedItem.score);
							setTarget(purchaseState);
						}
					}
				}
				if(InputState.tapSamples.active && !buttonHeld)
				{
					// Taps below the top of the button row hit back when left of the back button's
					// right edge and buy when right of the mirrored edge on the right; other taps
					// are dropped. The completed check above guards the buy action.
					if(InputState.tapSamples.start.y > buttonRect.y && InputState.tapSamples.start.x < buttonRect.x + buttonRect.width)
					{
						dirty = true;
						pressedId = -1;
						buttonHeld = true;
						pressTime = 0L;
						InputState.tapSamples.reset();
						if(Config.soundOn && !Config.soundMuted)
							SoundPlayer.request(Resources.selectSound, 1);
					}
					else if(InputState.tapSamples.start.y > buttonRect.y && InputState.tapSamples.start.x > Config.screenRect.width - buttonRect.x - buttonRect.width)
					{
						dirty = true;
						pressedId = -2;
						buttonHeld = true;
						pressTime = 0L;
						InputState.tapSamples.reset();
						if(Config.soundOn && !Config.soundMuted)
							SoundPlayer.request(Resources.selectSound, 1);
					}
					// Every tap is consumed so it cannot trigger again on the next frame.
					InputState.tapSamples.reset();
					return;
				}
			}
			else
			{
				backButton.update(delta);
				shopButton.update(delta);
				// In the grid, a held arrow only keeps its pressed frame for 250 ms; the scroll
				// started with the tap does the work.
				if(buttonHeld && (pressTime += delta) >= 250L)
				{
					buttonHeld = false;
					dirty = true;
				}
				if(scrolling)
				{
					// After 300 ms the animation ends: reaching +width moves to the previous page,
					// reaching -width to the next, and the title text is swapped. Resetting
					// scrollFrom and scrollTo before the step below makes the final offset 0 on
					// the new page.
					if((scrollTime = (int) (scrollTime + delta)) >= 300)
					{
						scrolling = false;
						scrollTime = 300;
						if(scrollTo == Config.screenRect.width)
						{
							page--;
							titleText.setText(new TextLayout(Resources.TOWERS_TITLE).toString());
							titleText.wrap(titleRect.width);
						}
						else if(scrollTo == -Config.screenRect.width)
						{
							page++;
							titleText.setText(new TextLayout(Resources.BONUSES_TITLE).toString());
							titleText.wrap(titleRect.width);
						}
						scrollFrom = 0;
						scrollTo = 0;
					}
					// Linear step: from 60 to 240 at 150 ms gives 60 + 180 * 150 / 300 = 150.
					scrollOffset = scrollFrom + (scrollTo - scrollFrom) * scrollTime / 300;
					dirty = true;
					backgroundDirty = true;
					// Returning here ignores all input until the animation ends.
					return;
				}
				if(InputState.dragSamples.active)
				{
					// snap to the next page if dragged far enough, otherwise back
					scrollTime = 0;
					scrolling = true;
					scrollFrom = scrollOffset;
					scrollTo = 0;
					// The snap threshold is half the screen (screenCenter.x) and only points
					// toward an existing page; for width 240 on page 1, an offset of 130 snaps to
					// 240 and reaches page 0, while 100 snaps back to 0.
					if(page != 0 && scrollOffset >= Config.screenCenter.x)
						scrollTo = Config.screenRect.width;
					else if(page != 1 && scrollOffset <= -Config.screenCenter.x)
						scrollTo = -Config.screenRect.width;
					InputState.flushSamples();
					dirty = true;
					backgroundDirty = true;
				}
				if(InputState.holdSamples.active)
				{
					// The hold sample's current x is added as a delta; the offset is clamped at
					// half a screen toward the side that has no page, so releasing there always
					// snaps back.
					scrollOffset += InputState.holdSamples.current.x;
					if(page == 0 && scrollOffset >= Config.screenCenter.x)
						scrollOffset = Config.screenCenter.x;
					else if(page == 1 && scrollOffset <= -Config.screenCenter.x)
						scrollOffset = -Config.screenCenter.x;
					InputState.flushSamples();
					dirty = true;
					backgroundDirty = true;
				}
				if(InputState.tapSamples.active && !buttonHeld)
				{
					// The left arrow works only when page > 0 and the right only when page <= 0;
					// either starts the same 300 ms animation as a swipe, starting at offset 0.
					if(InputState.tapSamples.start.x > arrowTouchRect.x && InputState.tapSamples.start.x < arrowTouchRect.x + arrowTouchRect.width
							&& InputState.tapSamples.start.y > arrowTouchRect.y && InputState.tapSamples.start.y < arrowTouchRect.y + arrowTouchRect.height
							&& page > 0)
					{
						dirty = true;
						pressedId = -1;
						buttonHeld = true;
						pressTime = 0L;
						InputState.tapSamples.reset();
						if(Config.soundOn && !Config.soundMuted)
							SoundPlayer.request(Resources.selectSound, 1);
						scrollTime = 0;
						scrolling = true;
						scrollFrom = 0;
						scrollTo = Config.screenRect.width;
					}
					else if(InputState.tapSamples.start.x > rightArrowX && InputState.tapSamples.start.x < rightArrowX + arrowTouchRect.width
							&& InputState.tapSamples.start.y > arrowTouchRect.y && InputState.tapSamples.start.y < arrowTouchRect.y + arrowTouchRect.height
							&& page <= 0)
					{
						dirty = true;
						pressedId = -2;
						buttonHeld = true;
						pressTime = 0L;
						InputState.tapSamples.reset();
						if(Config.soundOn && !Config.soundMuted)
							SoundPlayer.request(Resources.selectSound, 1);
						scrollTime = 0;
						scrolling = true;
						scrollFrom = 0;
						scrollTo = -Config.screenRect.width;
					}
					// The row is picked by y within the grid's two cell heights; y outside both
					// rows, or x outside the margins, gives -1.
					int rowStart;
					if(InputState.tapSamples.start.y > cellRect.y && InputState.tapSamples.start.y < cellRect.y + cellRect.height)
						rowStart = 0;
					else if(InputState.tapSamples.start.y > cellRect.y + cellRect.height && InputState.tapSamples.start.y < cellRect.y + cellRect.height + cellRect.height)
						rowStart = 4;
					else
						rowStart = -1;
					int selectedIndex;
					// The column is the x offset, shifted by half a gap, divided by one cell plus
					// one gap; in the 240-wide example a tap at x 100 gives (100 - 26 + 4) / 48 =
					// 1.
					if(rowStart != -1 && InputState.tapSamples.start.x >= cellRect.x - (cellSpacing >> 1) && InputState.tapSamples.start.x <= Config.screenRect.width - cellRect.x + (cellSpacing >> 1))
						selectedIndex = rowStart + (InputState.tapSamples.start.x - cellRect.x + (cellSpacing >> 1)) / (cellSpacing + cellRect.width);
					else
						selectedIndex = -1;
					if(selectedIndex != -1)
					{
						InputState.tapSamples.reset();
						if(!buttonHeld)
						{
							pressedId = selectedIndex;
							// Only slots that hold an item open details; selectedItem and
							// selectedIsTower are set before layoutDetails, which reads them.
							if(selectedIndex < (page == 0 ? towers.length : bonuses.length))
							{
								detailsOpen = true;
								selectedItem = page == 0 ? towers[selectedIndex] : bonuses[selectedIndex];
								selectedIsTower = page == 0;
								layoutDetails();
								backgroundDirty = true;
								dirty = true;
								if(Config.soundOn && !Config.soundMuted)
									SoundPlayer.request(Resources.selectSound, 1);
							}
						}
					}
					InputState.tapSamples.reset();
					return;
				}
			}
		}
		else if(super.current == purchaseState)
		{
			// SmsPurchaseScreen is ticked every frame until it reports done, then the grid state
			// is restored.
			SmsPurchaseScreen instance = SmsPurchaseScreen.getInstance();
			instance.tick(delta);
			if(instance.done)
			{
				setTarget(mainState);
				backgroundDirty = true;
				dirty = true;
				if(instance.isCompleted())
				{
					// retry the pending purchase once the coins were bought
					buttonHeld = true;
					// With buy as pressedId and pressTime already at 250, the details branch fires
					// buy on the next main-state update, now checking the new balance.
					pressedId = -2;
					pressTime = 250L;
					detailsOpen = true;
				}
				// The coin text is rebuilt whether or not the purchase completed.
				updateCoinsText();
			}
		}
	}

	/**
	 * Reads item state into the slots created by loadConfig, so loadConfig must run first. Records
	 * come in the interleaved order tower 0, bonus 0, tower 1, bonus 1, tower 2, bonus 2, then
	 * towers 3 to 6, the same order save writes. A negative version reads nothing, and after
	 * reading the first tower is set to owned.
	 */
	public static void load(DataInputStream data, byte version) throws IOException
	{
		if(version >= 0)
		{
			for(int i = 0; i < 8; i++)
			{
				if(i < towers.length)
				{
					towers[i].read(data, version);
					towerUnlocked[towers[i].progress] = towers[i].completed;
				}
				if(i < bonuses.length)
				{
					bonuses[i].read(data, version);
					bonusUnlocked[bonuses[i].progress] = bonuses[i].completed;
				}
			}
			towers[0].completed = true;
		}
	}

	/**
	 * Writes in the same interleaved order that load reads, so changing one requires changing the
	 * other.
	 */
	public static void save(DataOutputStream data) throws IOException
	{
		for (int i = 0; i < 8; ++i)
		{
			if (i < towers.length)
			{
				towers[i].write(data);
			}
			if (i < bonuses.length)
			{
				bonuses[i].write(data);
			}
		}
	}

	/**
	 * Callback for the two TimedItem buttons and for the details back path. Back sets FrameTimer's
	 * done flag and flushes pending input samples; shop opens the SmsPurchaseScreen main menu in
	 * the purchase state.
	 */
	public final void invoke(Object source, int eventId)
	{
		if(eventId == backEventId)
		{
			done = true;
			InputState.flushSamples();
		}
		if(eventId == shopEventId)
		{
			SmsPurchaseScreen.getInstance().showMainMenu();
			setTarget(purchaseState);
			backgroundDirty = true;
		}
	}

	/**
	 * Switches to the purchase state with the SmsPurchaseScreen main menu showing.
	 */
	public final void onResume()
	{
		setTarget(purchaseState);
		SmsPurchaseScreen.getInstance().showMainMenu();
	}

	/**
	 * Rebuilds in place: clears the text, adds the coins label, then the balance with the "&0"
	 * suffix, and wraps it to the bar width.
	 */
	private static void updateCoinsText()
	{
		coinsText.setText("");
		coinsText.appendLayout(coinsLabel);
		coinsText.appendText(" " + SmsPurchaseScreen.getInstance().getBalance() + " &0");
		coinsText.wrap(coinsBarRect.width);
	}
}
