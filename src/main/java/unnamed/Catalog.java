package unnamed;

/**
 * The names of the data files the game reads, for the screen size it runs at. A sprite is a pair of
 * names: its frame data (.bin) first, then its image (.png).
 */
public final class Catalog {
  public String armorIndicatorX = "armor_indicator.bin";
  public String armorIndicatorY = "armor_indicator.png";
  public String armorSpriteX = "armor.bin";
  public String armorSpriteY = "armor.png";
  public String backgroundSpriteData = "intro_background.bin";
  public String backgroundSpriteImage = "intro_background.png";
  public String badgeData = "arena_badges.bin";
  public String badgeImage = "arena_badges.png";
  public String ballSheet = "ball.bin";
  public String ballSheetAlt = "ball.png";
  public String blastSpriteX = "blast.bin";
  public String blastSpriteY = "blast.png";
  public String boostSheet = "boost.bin";
  public String boostSheetAlt = "boost.png";
  public String bossDataName = "boss.bin";
  public String bossImageName = "boss.png";
  public String bulletSheet = "bullet.bin";
  public String bulletAnims = "bullet.png";
  public String cannonImageName = "tower_kick.bin";
  public String cannonDataName = "tower_kick.png";
  public String canvasWidth = "creep_simple.bin";
  public String canvasHeight = "creep_simple.png";
  public String cellIconX = "cell_icon.bin";
  public String cellIconY = "cell_icon.png";
  public String creepSpriteImages = "creep_block.bin";
  public String creepSpriteFrames = "creep_block.png";
  public String dataName = "splash.bin";
  public String imageName = "splash.png";
  public String effectImage = "creep_effect.bin";
  public String effectFrames = "creep_effect.png";
  public String effectImagesData = "effects.bin";
  public String effectImagesImage = "effects.png";
  public String endX = "creep_heavy.bin";
  public String endY = "creep_heavy.png";
  public String enemyImage = "creep_body.bin";
  public String enemyAnimation = "creep_body.png";
  public String enemySpriteImage = "enemy_sprite.bin";
  public String enemySpriteFrames = "enemy_sprite.png";
  public String enemySpriteX = "creep_fast.bin";
  public String enemySpriteY = "creep_fast.png";
  public String flySheet = "fly.bin";
  public String flySheetAlt = "fly.png";
  public String fontDataName = "coin_icon.bin";
  public String fontImageName = "coin_icon.png";
  public String frameDataName = "shop_frame.bin";
  public String frameImageName = "shop_frame.png";
  public String idleSheet = "tower_splash.bin";
  public String idleSheetAlt = "tower_splash.png";
  public String imageLoaderData = "gui.bin";
  public String imageLoaderImage = "gui.png";
  public String impactSheet = "impact.bin";
  public String impactSheetAlt = "impact.png";
  public String logoData = "logo0.bin";
  public String logoImage = "logo0.png";
  public String markerSheet = "marker.bin";
  public String markerAnims = "marker.png";
  public String menuImagesData = "menu.bin";
  public String menuImagesImage = "menu.png";
  public String originX = "origin.bin";
  public String originY = "origin.png";
  public String pathData = "loading.bin";
  public String pathImage = "loading.png";
  public String pathImageName = "creep_accel.bin";
  public String pathDataName = "creep_accel.png";
  public String playerSpriteImage = "player_sprite.bin";
  public String playerSpriteFrames = "player_sprite.png";
  public String screenWidth = "coin_icon.bin";
  public String screenHeight = "coin_icon.png";
  public String sheetDataName = "shop_sheet.bin";
  public String sheetImageName = "shop_sheet.png";
  public String shotSheet = "shot.bin";
  public String shotSheetAlt = "shot.png";
  public String sparkSheet = "spark.bin";
  public String sparkAnims = "spark.png";
  public String spriteImagesData = "sprites.bin";
  public String spriteImagesImage = "sprites.png";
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
  public String startX = "creep_jumper.bin";
  public String startY = "creep_jumper.png";
  public String targetAnimFrame = "target.bin";
  public String tilesPerRow = "target.png";
  public String tileImagesData = "tiles.bin";
  public String tileImagesImage = "tiles.png";
  public String titleSpriteData = "title.bin";
  public String titleSpriteImage = "title.png";
  public String towerDataName = "tower_cheer.bin";
  public String towerImageName = "tower_cheer.png";
  public String towerSpriteImages = "towers.bin";
  public String towerSpriteFrames = "towers.png";
  public String towerSpriteX = "tower_active.bin";
  public String towerSpriteY = "tower_active.png";
  public String width = "tower_bowling.bin";
  public String height = "tower_bowling.png";
  public String widthPx = "tower_captain.bin";
  public String heightPx = "tower_captain.png";
  public String spriteData = "tower_passive.bin";
  public String spriteImageName = "tower_passive.png";
  public String bottomY = "coin_icon.bin";
  public String pathId = "coin_icon.png";
  public String helpParamFirst = "gui.bin";
  public String helpParamSecond = "gui.png";

  // Folders.
  public String path = "";
  public String basePath = "";
  public String resourcePath = "";
  public String resourceName = "";

  // Files loaded behind the splash and the main menu, and the level map's pages.
  public String[] menuFile = { "gui.bin", "gui.png", "menu.bin", "menu.png" };
  public String[] mainMenuFile = { "gui.bin", "gui.png", "menu.bin", "menu.png", "splash.bin", "splash.png" };
  public String menuPageA = "sprites.bin";
  public String menuPageB = "sprites.png";
  public String menuPageC = "tiles.bin";
  public String menuPageD = "tiles.png";
  public String menuPageE = "effects.bin";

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
          contacts.put(contact.getString(javax.microedition.pim.Contact.FORMATTED_NAME, 0), numbers);
        }
      }
      list.close();
    } catch (Exception e) {
      return null;
    }
    return contacts;
  }
}
