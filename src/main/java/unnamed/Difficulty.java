/*
 * Runs three in-game power-up slots: a targeted area blast, an armor shield with a fixed number of
 * charges, and two timed effects called rich and damage. All state is static and is shared between
 * touch handling, the per-frame timer update and drawing. loadConfig must run before use to read
 * costs, durations and the blast radius, and setupLayout must run before draw to place icons
 * relative to Level's labels. A tap goes through handleTouch to activateSlot, which pays for an
 * effect and empties that slot's charge, opens the upgrade screen, or, for the blast, enters an
 * aiming state. drawAim shows the aiming ring, fireBlast launches the blast from the drag's start
 * point, updateTimers moves it, applies its damage and refills every slot's charge, and reset
 * returns all to idle.
 */
package unnamed;

import com.peldetra.Application;

public final class Difficulty {
    /**
     * Blast settings. radius_radius is in tenths of a tile; loadConfig derives from it the pixel
     * radius, its square for distance tests, a wider scatter extent and a whole-cell search range.
     */
    private static int blastCost, radiusTenths, radiusDamage, blastRadius, radiusSquared, radiusExtent, radiusCells;
    private static int panelWidth = 0, panelHeight = 0;
    /**
     * Milliseconds of blast flight left; set to 500 when fired and counted down in updateTimers.
     */
    private static long flightLeft;
    /**
     * Blast target in board coordinates, and the point above the board the blast starts from.
     */
    private static Vector2 cursorPos = new Vector2(), impactPos = new Vector2();
    /**
     * Ten blast sprites, created on the first blast and reused afterwards; drawn only while
     * blastActive or blastFading is set.
     */
    private static Sprite[] blasts = new Sprite[10];
    /**
     * blastActive covers the 500 ms flight; blastFading covers the landing animation until it
     * finishes.
     */
    private static boolean blastActive, blastFading;
    /**
     * Cost of the armor effect and the number of charges each purchase grants.
     */
    private static int armorCost, armorChargesPerBuy;
    public static int armorCharges;
    /**
     * Time into the current 500 ms armor bar animation, reset by stepArmor.
     */
    private static long elapsed = 0L;
    /**
     * Target and start values of the armor bar animation, in 1/10000 of a full charge.
     */
    private static int armorPercent, lastPercent;
    /**
     * Indicator offsets for 2, 1 and 0 charges left, read by stepArmor.
     */
    private static Rect[] armorIconOffsets = new Rect[3];
    private static Sprite armorSprite, armorIndicator;
    /**
     * Cost, duration and elapsed milliseconds of the rich effect; the damage fields below work the
     * same way.
     */
    private static int richCost, richTime, richElapsed;
    private static int damageCost, damageTime;
    public static int damageMultiply;
    private static int damageElapsed;
    /**
     * Index of the slot whose effect is running, or -1 while idle; activateSlot buys nothing for a
     * type whose field is not -1.
     */
    private static int blastSlot = -1, armorSlot = -1;
    public static int richSlot = -1, damageSlot = -1;
    /**
     * Per-slot data indexed 0 to 2: power-up type, charge where 10000 is full and 0 empty, bright
     * icon frame in Game.menuImages (adding 28 gives the greyed frame), and cost.
     */
    private static int[] slotTypes = new int[3], slotCharge = new int[3], slotIcons = new int[3], slotCosts = new int[3];
    private static Vector2 barPos = new Vector2(), titlePos = new Vector2(), costPos = new Vector2();
    private static Rect panelSize = new Rect(), savedClip = new Rect();
    private static Sprite iconSprite;
    /**
     * Aim point in board coordinates, kept so drawAim can still draw it when no hold is active.
     */
    private static int dragX, dragY;

    /**
     * Computes draw positions once from Level's labels and sprite frame sizes; draw reads them
     * every frame. Vertical positions center each frame in the subtitle label: "height -
     * rect.height >> 1" parses as (label height - frame height) / 2, because shift binds looser
     * than minus.
     */
    public static void setupLayout() {
        Rect rect = new Rect(Game.tileImages.getFrameBounds(11));
        Difficulty.barPos.x = Level.subtitleLabel.width >> 2;
        Difficulty.barPos.y = Level.subtitleLabel.y + (Level.subtitleLabel.height - rect.height >> 1);
        Difficulty.iconSprite = new Sprite(Game.catalog.bonusIconsData, Game.catalog.bonusIconsImage);
        Difficulty.titlePos.x = Difficulty.barPos.x + rect.width;
        Difficulty.titlePos.y = Level.subtitleLabel.y + (Level.subtitleLabel.height - Difficulty.iconSprite.getFrameBounds(1).height >> 1);
        // The cost marker sits two sevenths across the label: a 140-pixel label gives 40.
        Difficulty.costPos.x = (Level.subtitleLabel.width << 1) / 7;
        Difficulty.costPos.y = Level.subtitleLabel.y + (Level.subtitleLabel.height - Difficulty.iconSprite.getFrameBounds(2).height >> 1);
        // Only width and height come from menu frame 24; x and y are replaced by the title
        // label's, so the charge clip in draw lines up with the slot icon.
        Difficulty.panelSize.set(Game.menuImages.getFrameBounds(24));
        Difficulty.panelSize.x = Level.titleLabel.x;
        Difficulty.panelSize.y = Level.titleLabel.y;
        Difficulty.panelWidth = Level.titleLabel.width;
        Difficulty.panelHeight = Level.titleLabel.height;
        Difficulty.armorSprite = new Sprite(Game.catalog.armorData, Game.catalog.armorImage);
        Difficulty.armorIndicator = new Sprite(Game.catalog.armorIndicatorData, Game.catalog.armorIndicatorImage);
        // Frames 5, 6 and 7 give the indicator offsets for 2, 1 and 0 charges left.
        Difficulty.armorIconOffsets[0] = new Rect(Difficulty.armorSprite.getFrameBounds(5));
        Difficulty.armorIconOffsets[1] = new Rect(Difficulty.armorSprite.getFrameBounds(6));
        Difficulty.armorIconOffsets[2] = new Rect(Difficulty.armorSprite.getFrameBounds(7));
        Tower4.recalcLayout();
    }

    /**
     * Reads every tuning value from the config file; Integer.parseInt throws NumberFormatException
     * if a value is not a number. Also clears armor charges and effect timers and refills all
     * three slots.
     */
    public static void loadConfig(ConfigFile file) {
        Difficulty.blastCost = Integer.parseInt(file.get("radius_specs"));
        Difficulty.radiusDamage = Integer.parseInt(file.get("radius_damage"));
        // Example: radius_radius 25 with 32-pixel tiles gives blastRadius 25 * 32 / 10 = 80
        // pixels and radiusExtent 80 + 40 = 120.
        Difficulty.radiusExtent = (Difficulty.blastRadius = (Difficulty.radiusTenths = Integer.parseInt(file.get("radius_radius"))) * TileMap.tileWidth / 10) + (Difficulty.blastRadius >> 1);
        Difficulty.radiusSquared = Difficulty.blastRadius * Difficulty.blastRadius;
        // Rounds the radius to whole cells, halves up: 25 gives 3 and 14 gives 1. updateTimers
        // uses it as a cheap square prefilter before the exact distance test.
        Difficulty.radiusCells = (Difficulty.radiusTenths - 5) / 10 + 1;
        Difficulty.armorCost = Integer.parseInt(file.get("defence_specs"));
        Difficulty.armorChargesPerBuy = Integer.parseInt(file.get("defence_armor"));
        Difficulty.armorCharges = 0;
        Difficulty.richCost = Integer.parseInt(file.get("rich_specs"));
        Difficulty.richTime = Integer.parseInt(file.get("rich_time"));
        Difficulty.richElapsed = 0;
        Difficulty.damageCost = Integer.parseInt(file.get("damage_specs"));
        Difficulty.damageTime = Integer.parseInt(file.get("damage_time"));
        Difficulty.damageMultiply = Integer.parseInt(file.get("damage_multiply"));
        Difficulty.damageElapsed = 0;
        // The slot layout is fixed: slot 0 is type 3 (armor), slot 1 type 2 (damage), slot 2 type
        // 1 (blast), all starting full.
        Difficulty.slotTypes[0] = 3;
        Difficulty.slotCharge[0] = 10000;
        Difficulty.slotTypes[1] = 2;
        Difficulty.slotCharge[1] = 10000;
        Difficulty.slotTypes[2] = 1;
        Difficulty.slotCharge[2] = 10000;
        for (int slot = 0; slot < 3; slot++) {
            int type;
            // Picks each slot's icon and cost by type; types 6, 4 and 0 get an icon but no cost,
            // so their slotCosts keeps its previous value.
            if ((type = Difficulty.slotTypes[slot]) == 1) {
                Difficulty.slotIcons[slot] = 17;
                Difficulty.slotCosts[slot] = Difficulty.blastCost;
            } else if (type == 6) Difficulty.slotIcons[slot] = 22;
            else if (type == 4) Difficulty.slotIcons[slot] = 20;
            else if (type == 3) {
                Difficulty.slotIcons[slot] = 19;
                Difficulty.slotCosts[slot] = Difficulty.armorCost;
            } else if (type == 5) {
                Difficulty.slotIcons[slot] = 21;
                Difficulty.slotCosts[slot] = Difficulty.richCost;
            } else if (type == 2) {
                Difficulty.slotIcons[slot] = 18;
                Difficulty.slotCosts[slot] = Difficulty.damageCost;
            } else if (type == 0) Difficulty.slotIcons[slot] = 24;
        }
    }

    /**
     * Routes a tap at screen x, y to a slot. Unless keepAim is set, it also stores the tap as the
     * aim point, shifted into board coordinates by the same offsets fireBlast and drawAim use.
     */
    public static void handleTouch(int x, int y, boolean keepAim) {
        if (!keepAim) {
            Difficulty.dragX = x - Level.subtitleLabel.width;
            Difficulty.dragY = y - (Difficulty.panelHeight >> 1);
        }
        // Slot n starts at titleLabel.x + n * (width + panelX), so each cut falls in the middle of
        // the panelX gap after a panel: the first lies width + panelX / 2 past the first panel's
        // left edge.
        if (x <= Level.titleLabel.x + Level.titleLabel.width + (Level.panelX >> 1)) Difficulty.activateSlot(0, keepAim);
        else if (x <= Level.titleLabel.x + (Level.titleLabel.width << 1) + Level.panelX + (Level.panelX >> 1)) Difficulty.activateSlot(1, keepAim);
        else Difficulty.activateSlot(2, keepAim);
    }

    /**
     * Draws each slot's icon, the cost row beneath it, then any flying or fading blast and the
     * armor overlay.
     */
    public static void draw(ClipGraphics g) {
        Game.menuImages.position.y = Level.titleLabel.y;
        int slot;
        // A full slot shows the bright icon only if its type is owned and its cost affordable;
        // otherwise it shows the greyed frame.
        for (slot = 0; slot < 3; slot++) if (Difficulty.slotCharge[slot] == 10000) {
            if (TowerSelectScreen.bonusUnlocked[Difficulty.slotTypes[slot]]) if (SmsPurchaseScreen.getInstance().canAfford(Difficulty.slotCosts[slot])) Game.menuImages.frame = Difficulty.slotIcons[slot];
            else Game.menuImages.frame = Difficulty.slotIcons[slot] + 28;
            else Game.menuImages.frame = Difficulty.slotIcons[slot] + 28;
            Game.menuImages.position.x = Level.titleLabel.x + (Level.titleLabel.width + Level.panelX) * slot;
            Game.menuImages.draw(g);
        } else if (Difficulty.slotCharge[slot] == 0) {
            Game.menuImages.frame = Difficulty.slotIcons[slot] + 28;
            Game.menuImages.position.x = Level.titleLabel.x + (Level.titleLabel.width + Level.panelX) * slot;
            Game.menuImages.draw(g);
        } else {
            // Partly charged: the greyed icon is drawn, then the bright one is drawn again,
            // clipped to the bottom part, so the icon fills from the bottom up. A 60-pixel panel
            // at charge 2500 shows its bottom 15 pixels bright. The old clip is saved first and
            // restored afterwards.
            Difficulty.savedClip.x = g.getClipLeft();
            Difficulty.savedClip.y = g.getClipTop();
            Difficulty.savedClip.width = g.getClipLogicalWidth();
            Difficulty.savedClip.height = g.getClipLogicalHeight();
            Game.menuImages.position.x = Level.titleLabel.x + (Level.titleLabel.width + Level.panelX) * slot;
            Game.menuImages.frame = Difficulty.slotIcons[slot] + 28;
            Game.menuImages.draw(g);
            int fillHeight = Difficulty.panelSize.height * Difficulty.slotCharge[slot] / 10000;
            g.setClipRect(Game.menuImages.position.x, Difficulty.panelSize.y + Difficulty.panelSize.height - fillHeight, Difficulty.panelSize.width, fillHeight);
            Game.menuImages.frame = Difficulty.slotIcons[slot];
            Game.menuImages.draw(g);
            g.setClipRect(Difficulty.savedClip.x, Difficulty.savedClip.y, Difficulty.savedClip.width, Difficulty.savedClip.height);
        }
        // Set once here; only x changes inside the loop.
        Game.tileImages.position.y = Difficulty.barPos.y;
        slot = 0;
        while (slot < 3) {
            Game.menuImages.frame = 55;
            Game.menuImages.position.y = Level.subtitleLabel.y;
            int slotX = Level.subtitleLabel.x + (Level.titleLabel.width + Level.panelX) * slot;
            Game.menuImages.position.x = slotX;
            Game.menuImages.draw(g);
            if (TowerSelectScreen.bonusUnlocked[Difficulty.slotTypes[slot]]) {
                // The cost value picks the frame: cost n draws tileImages frame n + 11.
                Game.tileImages.frame = Difficulty.slotCosts[slot] + 11;
                Game.tileImages.position.x = slotX + Difficulty.barPos.x;
                Game.tileImages.draw(g);
                Difficulty.iconSprite.frame = 1;
                Difficulty.iconSprite.position.y = Difficulty.titlePos.y;
                Difficulty.iconSprite.position.x = slotX + Difficulty.titlePos.x;
                Difficulty.iconSprite.draw(g);
            } else {
                Difficulty.iconSprite.frame = 2;
                Difficulty.iconSprite.position.y = Difficulty.costPos.y;
                Difficulty.iconSprite.position.x = slotX + Difficulty.costPos.x;
                Difficulty.iconSprite.draw(g);
            }
            slot++;
        }
        // All ten blast sprites are drawn, so they must exist; fireBlast creates them before
        // blastActive is first set.
        if (Difficulty.blastActive || Difficulty.blastFading) for (slot = 0; slot < 10; slot++) Difficulty.blasts[slot].draw(g);
        if (Difficulty.armorSlot != -1) {
            if (Difficulty.armorCharges != 0) {
                // The frame counts up as charges fall: 3 charges give frame 2, and 1 gives frame
                // 4.
                Difficulty.armorSprite.frame = 5 - Difficulty.armorCharges;
                Difficulty.armorSprite.position.set(Level.lastCameraOffset);
                Difficulty.armorSprite.draw(g);
            }
            // The hit indicator restarted by stepArmor stays on screen until its animation
            // finishes.
            if (!Difficulty.armorIndicator.isFinished()) Difficulty.armorIndicator.draw(g);
        }
    }

    /**
     * Acts on a tap of one slot according to its type. While an effect of that type is running,
     * nothing is bought.
     */
    private static void activateSlot(int slot, boolean keepAim) {
        int type = Difficulty.slotTypes[slot];
        // Unowned type: pauses the game and opens the upgrade screen on the entry whose type
        // matches. It then returns, skipping the achievement check below.
        if (!TowerSelectScreen.bonusUnlocked[type]) {
            Game.gamePlay.setTarget(GamePlay.stateShop);
            TowerSelectScreen.returnState = GamePlay.stateGame;
            Game.towerSelectScreen.open();
            TowerSelectScreen.detailsOpen = true;
            for (int index = 0; index < TowerSelectScreen.bonuses.length; index++) if (TowerSelectScreen.bonuses[index].progress == type) {
                TowerSelectScreen.selectedItem = TowerSelectScreen.bonuses[index];
                break;
            }
            TowerSelectScreen.selectedIsTower = false;
            TowerSelectScreen.layoutDetails();
            return;
        } else if (type == 1 && Difficulty.blastSlot == -1) if (SmsPurchaseScreen.getInstance().canAfford(Difficulty.blastCost)) {
            Difficulty.blastSlot = slot;
            Game.gamePlay.setTarget(GamePlay.stateBlastAim);
        } else {
            // Cannot afford it: pauses with returnState set to resume play, invalidates the
            // upgrade screen, then discards and flushes save-data changes.
            Game.gamePlay.setTarget(GamePlay.stateShop);
            TowerSelectScreen.returnState = GamePlay.stateGame;
            TowerSelectScreen.invalidate();
            Game.towerSelectScreen.open();
            Game.towerSelectScreen.onResume();
        } else if (type == 2 && Difficulty.damageSlot == -1) {
            if (Config.soundOn) SoundPlayer.request(Resources.SOUND_PURCHASE, 1);
            if (SmsPurchaseScreen.getInstance().canAfford(Difficulty.damageCost)) {
                Difficulty.damageSlot = slot;
                // Charges the cost, restarts the effect timer and empties the slot; updateTimers
                // refills it over damageTime. savedCounters is indexed by type - 1.
                SmsPurchaseScreen.getInstance().addBalance(-Difficulty.damageCost);
                Difficulty.damageElapsed = 0;
                Difficulty.slotCharge[slot] = 0;
                GamePlay.bonusUses[type - 1]++;
            } else {
                Game.gamePlay.setTarget(GamePlay.stateShop);
                TowerSelectScreen.returnState = GamePlay.stateGame;
                TowerSelectScreen.invalidate();
                Game.towerSelectScreen.open();
                Game.towerSelectScreen.onResume();
            }
        } else if (!(keepAim && type == 4) && type != 6) {
            if (type == 3 && Difficulty.armorSlot == -1) {
                if (Config.soundOn) SoundPlayer.request(Resources.SOUND_PURCHASE, 1);
                if (SmsPurchaseScreen.getInstance().canAfford(Difficulty.armorCost)) {
                    Difficulty.armorSlot = slot;
                    SmsPurchaseScreen.getInstance().addBalance(-Difficulty.armorCost);
                    // Each purchase grants armorChargesPerBuy charges. stepArmor spends them and the bar
                    // refills as they go.
                    Difficulty.armorCharges = Difficulty.armorChargesPerBuy;
                    Difficulty.slotCharge[slot] = 0;
                    // The bar animation starts from empty.
                    Difficulty.lastPercent = (Difficulty.armorPercent = 0);
                    GamePlay.bonusUses[type - 1]++;
                } else {
                    Game.gamePlay.setTarget(GamePlay.stateShop);
                    TowerSelectScreen.returnState = GamePlay.stateGame;
                    TowerSelectScreen.invalidate();
                    Game.towerSelectScreen.open();
                    Game.towerSelectScreen.onResume();
                }
            } else if (type == 5 && Difficulty.richSlot == -1) {
                if (Config.soundOn) SoundPlayer.request(Resources.SOUND_PURCHASE, 1);
                if (SmsPurchaseScreen.getInstance().canAfford(Difficulty.richCost)) {
                    Difficulty.richSlot = slot;
                    SmsPurchaseScreen.getInstance().addBalance(-Difficulty.richCost);
                    Difficulty.richElapsed = 0;
                    Difficulty.slotCharge[slot] = 0;
                    GamePlay.bonusUses[type - 1]++;
                } else {
                    Game.gamePlay.setTarget(GamePlay.stateShop);
                    TowerSelectScreen.returnState = GamePlay.stateGame;
                    TowerSelectScreen.invalidate();
                    Game.towerSelectScreen.open();
                    Game.towerSelectScreen.onResume();
                }
            }
        }
        // A single flag, bit 7, marks the achievement. It is granted once the damage, armor or
        // rich counter reaches 50; blast uses are counted in fireBlast instead.
        if (!OldArena.isBitSet(7)) if ((type == 3 || type == 2 || type == 5) && GamePlay.bonusUses[type - 1] >= 50) {
            OldArena.setBit(7, true);
            Game.gameScreen.addEntry(Resources.achievementText, -2, 0, 0, 0, 0, 0, 0, false);
        }
    }

    /**
     * Launches the aimed blast from the drag gesture's start point. A point outside the tile map
     * cancels aiming at no cost. Either way the gesture samples are flushed so they are not read
     * again.
     */
    public static void fireBlast() {
        if (InputState.dragSamples.active) {
            Difficulty.cursorPos.x = InputState.dragSamples.start.x - Level.subtitleLabel.width;
            Difficulty.cursorPos.y = InputState.dragSamples.start.y - (Difficulty.panelHeight >> 1);
            if (Difficulty.cursorPos.x >= TileMap.originX && Difficulty.cursorPos.x <= TileMap.rightX && Difficulty.cursorPos.y >= TileMap.originY && Difficulty.cursorPos.y <= TileMap.bottomY) {
                if (Config.vibrationOn) Application.vibrate(1000);
                // The blast starts above the target and moves onto it along a diagonal
                Difficulty.impactPos.y = -(Difficulty.radiusExtent >> 1);
                // The horizontal offset is the vertical drop divided by 1.732, the tangent of 60
                // degrees. Example: target (100, 200) with radiusExtent 120 starts at y -60 and x
                // 100 + 260 * 1000 / 1732 = 250.
                Difficulty.impactPos.x = Difficulty.cursorPos.x + (Difficulty.cursorPos.y - Difficulty.impactPos.y) * 1000 / 1732;
                // Sprites are scattered up to half the extent around the start, each with a random
                // animation phase under 150 ms so they do not animate in step.
                int i = Difficulty.radiusExtent >> 1;
                if (Difficulty.blasts[0] == null) for (int index = 0; index < 10; index++) {
                    Sprite sprite = new Sprite(Game.catalog.blastData, Game.catalog.blastImage);
                    sprite.setAnimation(0);
                    sprite.setLooping();
                    sprite.advance(Game.randomBelow(150));
                    sprite.position.x = Difficulty.impactPos.x + Game.randomBetween(-i, i);
                    sprite.position.y = Difficulty.impactPos.y + Game.randomBetween(-i, i);
                    // A sprite whose landing y would fall below Level.topBar.y is moved to minus
                    // the screen height instead.
                    if (sprite.position.y + (Difficulty.cursorPos.y - Difficulty.impactPos.y) > Level.topBar.y) sprite.position.y = -Config.screenRect.height;
                    Difficulty.blasts[index] = sprite;
                } else for (int index = 0; index < 10; index++) {
                    Sprite sprite = Difficulty.blasts[index];
                    sprite.setAnimation(0);
                    sprite.setLooping();
                    sprite.advance(Game.randomBelow(150));
                    sprite.position.x = Difficulty.impactPos.x + Game.randomBetween(-i, i);
                    sprite.position.y = Difficulty.impactPos.y + Game.randomBetween(-i, i);
                    if (sprite.position.y + (Difficulty.cursorPos.y - Difficulty.impactPos.y) > Level.topBar.y) sprite.position.y = -Config.screenRect.height;
                }
                Game.gamePlay.setTarget(GamePlay.stateGame);
                SmsPurchaseScreen.getInstance().addBalance(-Difficulty.blastCost);
                // Flight lasts 500 ms; over that time updateTimers moves the sprites along the
                // whole path, then applies damage.
                Difficulty.flightLeft = 500L;
                Difficulty.blastActive = true;
                // Unlike the counters in activateSlot, the blast counter only grows while the
                // achievement is still unearned.
                if (!OldArena.isBitSet(7)) {
                    GamePlay.bonusUses[0]++;
                    if (GamePlay.bonusUses[0] >= 50) {
                        OldArena.setBit(7, true);
                        Game.gameScreen.addEntry(Resources.achievementText, -2, 0, 0, 0, 0, 0, 0, false);
                    }
                }
            } else {
                Game.gamePlay.setTarget(GamePlay.stateGame);
                // Freeing blastSlot lets the next tap on the slot start aiming again.
                Difficulty.blastSlot = -1;
            }
            InputState.flushSamples();
        }
    }

    /**
     * Draws the board during aiming with a ring of markers at the blast radius around the aim
     * point, then the usual scene, the HUD and a cursor.
     */
    public static void drawAim(ClipGraphics g) {
        // Follows the held finger while a hold is active, using the same board offset as
        // handleTouch.
        if (InputState.holdSamples.active) {
            Difficulty.dragX = InputState.holdSamples.start.x - Level.subtitleLabel.width;
            Difficulty.dragY = InputState.holdSamples.start.y - (Difficulty.panelHeight >> 1);
        }
        TileMap.draw(g);
        Game.spriteImages.frame = 17;
        Game.spriteImages.position.y = Difficulty.dragY;
        Game.spriteImages.position.x = Difficulty.dragX + Difficulty.blastRadius;
        Game.spriteImages.draw(g);
        Game.spriteImages.position.x = Difficulty.dragX - Difficulty.blastRadius;
        Game.spriteImages.draw(g);
        Game.spriteImages.position.x = Difficulty.dragX;
        Game.spriteImages.position.y = Difficulty.dragY + Difficulty.blastRadius;
        Game.spriteImages.draw(g);
        Game.spriteImages.position.y = Difficulty.dragY - Difficulty.blastRadius;
        Game.spriteImages.draw(g);
        // Each pair of Tower4.sinTable entries, scaled by 10000, gives one offset, mirrored into
        // all four quadrants and with x and y swapped. Index 10 paired with itself gives four
        // diagonal markers.
        Game.spriteImages.position.x = Difficulty.dragX + Difficulty.blastRadius * Tower4.sinTable[10] / 10000;
        Game.spriteImages.position.y = Difficulty.dragY + Difficulty.blastRadius * Tower4.sinTable[10] / 10000;
        Game.spriteImages.draw(g);
        Game.spriteImages.position.y = Difficulty.dragY - Difficulty.blastRadius * Tower4.sinTable[10] / 10000;
        Game.spriteImages.draw(g);
        Game.spriteImages.position.x = Difficulty.dragX - Difficulty.blastRadius * Tower4.sinTable[10] / 10000;
        Game.spriteImages.draw(g);
        Game.spriteImages.position.y = Difficulty.dragY + Difficulty.blastRadius * Tower4.sinTable[10] / 10000;
        Game.spriteImages.draw(g);
        // Steps 0, 2, 4, 6 and 8 read entries 0 to 9, eight markers per step.
        int step = 0;
        while (step < 10) {
            Game.spriteImages.position.x = Difficulty.dragX + Difficulty.blastRadius * Tower4.sinTable[step + 1] / 10000;
            Game.spriteImages.position.y = Difficulty.dragY + Difficulty.blastRadius * Tower4.sinTable[step] / 10000;
            Game.spriteImages.draw(g);
            Game.spriteImages.position.y = Difficulty.dragY - Difficulty.blastRadius * Tower4.sinTable[step] / 10000;
            Game.spriteImages.draw(g);
            Game.spriteImages.position.x = Difficulty.dragX - Difficulty.blastRadius * Tower4.sinTable[step + 1] / 10000;
            Game.spriteImages.draw(g);
            Game.spriteImages.position.y = Difficulty.dragY + Difficulty.blastRadius * Tower4.sinTable[step] / 10000;
            Game.spriteImages.draw(g);
            Game.spriteImages.position.x = Difficulty.dragX + Difficulty.blastRadius * Tower4.sinTable[step] / 10000;
            Game.spriteImages.position.y = Difficulty.dragY + Difficulty.blastRadius * Tower4.sinTable[step + 1] / 10000;
            Game.spriteImages.draw(g);
            Game.spriteImages.position.y = Difficulty.dragY - Difficulty.blastRadius * Tower4.sinTable[step + 1] / 10000;
            Game.spriteImages.draw(g);
            Game.spriteImages.position.x = Difficulty.dragX - Difficulty.blastRadius * Tower4.sinTable[step] / 10000;
            Game.spriteImages.draw(g);
            Game.spriteImages.position.y = Difficulty.dragY + Difficulty.blastRadius * Tower4.sinTable[step + 1] / 10000;
            Game.spriteImages.draw(g);
            step += 2;
        }
        Game.tileMap.render(g);
        Game.level.render(g);
        TowerManager.render(g);
        Level.needsFullRedraw = true;
        Level.drawHud(g);
        Game.menuImages.frame = 17;
        // Both branches put the cursor at the touch point less one panel width and height: adding
        // back the subtitle width and half the panel height undoes the board offset.
        if (InputState.holdSamples.active) {
            Game.menuImages.position.x = InputState.holdSamples.start.x - Difficulty.panelWidth;
            Game.menuImages.position.y = InputState.holdSamples.start.y - Difficulty.panelHeight;
        } else {
            Game.menuImages.position.x = Difficulty.dragX + Level.subtitleLabel.width - Difficulty.panelWidth;
            Game.menuImages.position.y = Difficulty.dragY + (Difficulty.panelHeight >> 1) - Difficulty.panelHeight;
        }
        Game.menuImages.draw(g);
        if (Difficulty.blastSlot == -1) Level.needsFullRedraw = true;
    }

    /**
     * Advances the blast, armor, rich and damage timers by the given elapsed time.
     */
    public static void updateTimers(long delta) {
        // During flight each sprite moves by the path times delta / 500, so the whole path takes
        // 500 ms; a -150 pixel x path moves -15 per 50 ms frame.
        if (blastSlot != -1) {
            if (blastActive) {
                flightLeft -= delta;
                for (int i = 0; i < 10; i++) {
                    Sprite s = blasts[i];
                    s.position.x += (int) ((cursorPos.x - impactPos.x) * delta / 500);
                    s.position.y += (int) ((cursorPos.y - impactPos.y) * delta / 500);
                    s.advance(delta);
                }
                // At landing the sprites switch to animation 1. Damage is applied once, because
                // blastActive is cleared here.
                if (flightLeft <= 0L) {
                    blastActive = false;
                    blastFading = true;
                    for (int i = 0; i < 10; i++) {
                        blasts[i].setAnimation(1);
                    }
                    Enemy2[] monsters = Game.tileMap.getSortedObjects();
                    Vector2 vec = new Vector2();
                    // Target cell, used to skip monsters more than radiusCells cells away on
                    // either axis.
                    vec.x = (cursorPos.x - TileMap.originX) / TileMap.tileWidth;
                    vec.y = (cursorPos.y - TileMap.originY) / TileMap.tileWidth;
                    if (monsters != null) {
                        for (int i = 0; i < monsters.length; i++) {
                            Enemy2 m = monsters[i];
                            if (vec.x - m.cell.x >= -radiusCells && vec.x - m.cell.x <= radiusCells && vec.y - m.cell.y >= -radiusCells && vec.y - m.cell.y <= radiusCells && !m.isDone()) {
                                // Exact test on the squared pixel distance to the monster's next
                                // position, without a square root. With radiusSquared 6400,
                                // offsets 60 and 50 give 6100, a hit.
                                int distSq = (m.nextPixelPos.x - cursorPos.x) * (m.nextPixelPos.x - cursorPos.x) + (m.nextPixelPos.y - cursorPos.y) * (m.nextPixelPos.y - cursorPos.y);
                                if (distSq <= radiusSquared) {
                                    // Monsters with startDelay 8 take radiusDamage; every other
                                    // monster in range is killed outright.
                                    if (m.startDelay == 8) {
                                        m.takeDamage(radiusDamage);
                                    } else {
                                        m.kill();
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (blastFading) {
                // Only the first sprite's animation decides when fading ends; the slot is then
                // freed.
                if (blasts[0].isFinished()) {
                    blastFading = false;
                    blastSlot = -1;
                } else {
                    for (int i = 0; i < 10; i++) {
                        blasts[i].advance(delta);
                    }
                }
            }
        }
        if (armorSlot != -1) {
            if (!armorIndicator.isFinished()) {
                armorIndicator.advance(delta);
            }
            // Eases slotCharge from lastPercent to armorPercent over 500 ms after each stepArmor.
            // With armorChargesPerBuy 3 and one charge spent, armorPercent is 3334 and the bar stands at
            // 1667 after 250 ms.
            if (slotCharge[armorSlot] != armorPercent) {
                elapsed += delta;
                if (elapsed >= 500L) {
                    elapsed = 500L;
                    lastPercent = armorPercent;
                    slotCharge[armorSlot] = armorPercent;
                    // The slot is freed only when the last charge is gone and the bar has reached
                    // full.
                    if (armorPercent == 10000) {
                        armorSlot = -1;
                    }
                } else {
                    slotCharge[armorSlot] = (int) (lastPercent + (armorPercent - lastPercent) * elapsed / 500);
                }
            }
        }
        // Rich and damage charges refill linearly over their configured duration, then free their
        // slot. A damageTime of 10000 at 2500 ms elapsed gives charge 2500.
        if (richSlot != -1) {
            richElapsed += delta;
            if (richElapsed >= richTime) {
                slotCharge[richSlot] = 10000;
                richSlot = -1;
            } else {
                slotCharge[richSlot] = 10000 * richElapsed / richTime;
            }
        }
        if (damageSlot != -1) {
            damageElapsed += delta;
            if (damageElapsed >= damageTime) {
                slotCharge[damageSlot] = 10000;
                damageSlot = -1;
            } else {
                slotCharge[damageSlot] = 10000 * damageElapsed / damageTime;
            }
        }
    }

    /**
     * Consumes one armor charge and starts the indicator animation at the matching offset.
     */
    public static void stepArmor() {
        // The decrement happens inside the test. The offset index is 2 minus the charges left, and
        // each case combines the camera offset with its own signs.
        if (--armorCharges == 2) {
            armorIndicator.position.x = Level.lastCameraOffset.x + armorIconOffsets[0].x;
            armorIndicator.position.y = Level.lastCameraOffset.y + armorIconOffsets[0].y;
        } else if (armorCharges == 1) {
            armorIndicator.position.x = Level.lastCameraOffset.x - armorIconOffsets[1].x;
            armorIndicator.position.y = Level.lastCameraOffset.y - armorIconOffsets[1].y;
        } else if (armorCharges == 0) {
            armorIndicator.position.x = Level.lastCameraOffset.x - armorIconOffsets[2].x;
            armorIndicator.position.y = Level.lastCameraOffset.y + armorIconOffsets[2].y;
        }
        armorIndicator.setAnimation(0);
        // Share of charges spent, in 1/10000: armorChargesPerBuy 3 with 2 left gives 10000 - 6666 =
        // 3334. Resetting elapsed restarts the bar animation in updateTimers.
        armorPercent = 10000 - armorCharges * 10000 / armorChargesPerBuy;
        elapsed = 0;
    }

    /**
     * Marks every effect idle and refills all slots; the blast sprites are kept for reuse.
     */
    public static void reset() {
        Difficulty.blastSlot = (Difficulty.armorSlot = -1);
        Difficulty.armorCharges = 0;
        Difficulty.richSlot = -1;
        Difficulty.richElapsed = 0;
        Difficulty.damageSlot = -1;
        Difficulty.blastFading = (Difficulty.blastActive = false);
        for (int i = 0; i < 3; i++) Difficulty.slotCharge[i] = 10000;
    }
}
