package unnamed;

/**
 * The names of the data files the game reads, for the screen size it runs at. A sprite is a pair of
 * names: its frame data (.bin) first, then its image (.png).
 */
public final class Catalog {
  // Sprites: (.bin, .png) pairs, in the order the code passes them to new Sprite(data, image).
  // GUI sheets.
  public String imageLoaderData = "gui.bin";
  public String imageLoaderImage = "gui.png";
  public String menuImagesData = "menu.bin";
  public String menuImagesImage = "menu.png";
  public String spriteImagesData = "sprites.bin";
  public String spriteImagesImage = "sprites.png";
  public String tileImagesData = "tiles.bin";
  public String tileImagesImage = "tiles.png";
  public String effectImagesData = "effects.bin";
  public String effectImagesImage = "effects.png";
  public String targetAnimFrame = "menu.bin";
  public String tilesPerRow = "menu.png";
  // Inline text icons (&0..&9), coin and lock icons.
  public String fontDataName = "icons.bin";
  public String fontImageName = "icons.png";
  public String screenWidth = "icons.bin";
  public String screenHeight = "icons.png";
  public String bottomY = "icons.bin";
  public String pathId = "icons.png";
  public String helpParamFirst = "icons.bin";
  public String helpParamSecond = "icons.png";
  // Pictures: title splash, menu background, level loading picture.
  public String logoData = "title_splash.bin";
  public String logoImage = "title_splash.png";
  public String dataName = "splash.bin";
  public String imageName = "splash.png";
  public String pathData = "loading.bin";
  public String pathImage = "loading.png";
  // Level map, shop, arena, SMS purchase.
  public String titleSpriteData = "map_ui.bin";
  public String titleSpriteImage = "map_ui.png";
  public String backgroundSpriteData = "map_bg.bin";
  public String backgroundSpriteImage = "map_bg.png";
  public String frameDataName = "map_ui.bin";
  public String frameImageName = "map_ui.png";
  public String sheetDataName = "shop_bg.bin";
  public String sheetImageName = "shop_bg.png";
  public String badgeData = "arena_badges.bin";
  public String badgeImage = "arena_badges.png";
  public String originX = "sms_ranks.bin";
  public String originY = "sms_ranks.png";
  // Power-ups.
  public String cellIconX = "bonus_icons.bin";
  public String cellIconY = "bonus_icons.png";
  public String armorSpriteX = "armor.bin";
  public String armorSpriteY = "armor.png";
  public String armorIndicatorX = "armor_indicator.bin";
  public String armorIndicatorY = "armor_indicator.png";
  public String blastSpriteX = "blast.bin";
  public String blastSpriteY = "blast.png";
  public String markerSheet = "marker.bin";
  public String markerAnims = "marker.png";
  // Map objects: the exit and the decorations.
  public String playerSpriteImage = "exit.bin";
  public String playerSpriteFrames = "exit.png";
  public String enemySpriteImage = "decor.bin";
  public String enemySpriteFrames = "decor.png";
  // Towers.
  public String towerSpriteX = "tower_active.bin";
  public String towerSpriteY = "tower_active.png";
  public String idleSheet = "tower_splash.bin";
  public String idleSheetAlt = "tower_splash.png";
  public String cannonImageName = "tower_kick.bin";
  public String cannonDataName = "tower_kick.png";
  public String towerDataName = "tower_cheer.bin";
  public String towerImageName = "tower_cheer.png";
  public String width = "tower_bowling.bin";
  public String height = "tower_bowling.png";
  public String spriteData = "tower_passive.bin";
  public String spriteImageName = "tower_passive.png";
  public String widthPx = "tower_captain.bin";
  public String heightPx = "tower_captain.png";
  public String towerSpriteImages = "towers.bin";
  public String towerSpriteFrames = "towers.png";
  // Creeps.
  public String canvasWidth = "creep_simple.bin";
  public String canvasHeight = "creep_simple.png";
  public String enemySpriteX = "creep_fast.bin";
  public String enemySpriteY = "creep_fast.png";
  public String pathImageName = "creep_accel.bin";
  public String pathDataName = "creep_accel.png";
  public String startX = "creep_jumper.bin";
  public String startY = "creep_jumper.png";
  public String enemyImage = "creep_body.bin";
  public String enemyAnimation = "creep_body.png";
  public String creepSpriteImages = "creep_block.bin";
  public String creepSpriteFrames = "creep_block.png";
  public String endX = "creep_heavy.bin";
  public String endY = "creep_heavy.png";
  public String bossDataName = "boss.bin";
  public String bossImageName = "boss.png";
  public String effectImage = "creep_effect.bin";
  public String effectFrames = "creep_effect.png";
  // Shots.
  public String bulletSheet = "bullet.bin";
  public String bulletAnims = "bullet.png";
  public String sparkSheet = "spark.bin";
  public String sparkAnims = "spark.png";
  public String shotSheet = "shot.bin";
  public String shotSheetAlt = "shot.png";
  public String flySheet = "fly.bin";
  public String flySheetAlt = "fly.png";
  public String impactSheet = "impact.bin";
  public String impactSheetAlt = "impact.png";
  public String ballSheet = "bullet.bin";
  public String ballSheetAlt = "bullet.png";
  public String boostSheet = "impact.bin";
  public String boostSheetAlt = "impact.png";
  // Story pages: before level 1 (two pages), before levels 11, 21, 31, and after level 40.
  public String stage0Page1 = "story0.bin";
  public String stage0Page2 = "story0.png";
  public String stage0Page3 = "story0b.bin";
  public String stage0Page4 = "story0b.png";
  public String stage1Page1 = "story1.bin";
  public String stage1Page2 = "story1.png";
  public String stage2Page1 = "story2.bin";
  public String stage2Page2 = "story2.png";
  public String stage3Page1 = "story3.bin";
  public String stage3Page2 = "story3.png";
  public String stage4Page1 = "story4.bin";
  public String stage4Page2 = "story4.png";

  // Folders.
  public String path = "";
  public String basePath = "";
  public String resourcePath = "";
  public String resourceName = "";

  // Files kept in the cache: a list replaces the cached set (ResourceCache.loadStep drops what is
  // not queued), so each list holds every sheet drawn or measured while it is in force.
  // Menus and level map (from the loading screen on, and after "press a key").
  public String[] menuFile = {
      "gui.bin", "gui.png", "menu.bin", "menu.png", "sprites.bin", "sprites.png", "tiles.bin", "tiles.png",
      "effects.bin", "effects.png", "icons.bin", "icons.png", "splash.bin", "splash.png", "map_ui.bin", "map_ui.png",
      "map_bg.bin", "map_bg.png", "shop_bg.bin", "shop_bg.png", "arena_badges.bin", "arena_badges.png",
      "sms_ranks.bin", "sms_ranks.png", "bonus_icons.bin", "bonus_icons.png", "armor.bin", "armor.png",
      "armor_indicator.bin", "armor_indicator.png", "blast.bin", "blast.png", "marker.bin", "marker.png",
      "exit.bin", "exit.png", "decor.bin", "decor.png" };
  public String[] mainMenuFile = menuFile;
  // Level map (phase 2).
  public String[] menuPageA = menuFile;
  // A level (phase 1): the menu set and the units.
  public String[] menuPageB = menuFile;
  public String[] menuPageC = {
      "tower_active.bin", "tower_active.png", "tower_splash.bin", "tower_splash.png", "tower_kick.bin",
      "tower_kick.png", "tower_cheer.bin", "tower_cheer.png", "tower_bowling.bin", "tower_bowling.png",
      "tower_passive.bin", "tower_passive.png", "tower_captain.bin", "tower_captain.png", "towers.bin", "towers.png",
      "creep_simple.bin", "creep_simple.png", "creep_fast.bin", "creep_fast.png", "creep_accel.bin",
      "creep_accel.png", "creep_jumper.bin", "creep_jumper.png", "creep_body.bin", "creep_body.png",
      "creep_block.bin", "creep_block.png", "creep_heavy.bin", "creep_heavy.png", "boss.bin", "boss.png",
      "creep_effect.bin", "creep_effect.png", "bullet.bin", "bullet.png", "spark.bin", "spark.png", "shot.bin",
      "shot.png", "fly.bin", "fly.png", "impact.bin", "impact.png" };
  // Story (phase 3): the menu set and the units; GamePlay adds the story pages.
  public String[] menuPageD = menuFile;
  public String[] menuPageE = menuPageC;

  public Catalog(int width, int height) {
  }

  // The phone's contacts from its address book: each name with its numbers (String[]); null when
  // the address book cannot be read.
  public static ObjectList load() {
    ObjectList contacts = new ObjectList((byte) 5, (byte) 5, 20);
    try {
      javax.microedition.pim.ContactList list = (javax.microedition.pim.ContactList) javax.microedition.pim.PIM.getInstance().openPIMList(javax.microedition.pim.PIM.CONTACT_LIST, javax.microedition.pim.PIM.READ_ONLY);
      java.util.Enumeration items = list.items();
      while (items.hasMoreElements()) {
        javax.microedition.pim.Contact contact = (javax.microedition.pim.Contact) items.nextElement();
        int count = contact.countValues(javax.microedition.pim.Contact.TEL);
        if (count > 0 && contact.countValues(javax.microedition.pim.Contact.FORMATTED_NAME) > 0) {
          String[] numbers = new String[count];
          for (int i = 0; i < count; i++) {
            numbers[i] = contact.getString(javax.microedition.pim.Contact.TEL, i);
          }
          // Keyed by the name as the game's text shows it: WapScreen looks it up by its button's label.
          contacts.put(ResourceCache.texts.decode(ResourceCache.texts.encode(contact.getString(javax.microedition.pim.Contact.FORMATTED_NAME, 0))), numbers);
        }
      }
      list.close();
    } catch (Exception e) {
      return null;
    }
    return contacts;
  }
}
