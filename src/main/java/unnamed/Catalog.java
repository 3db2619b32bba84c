package unnamed;

/**
 * The names of the data files the game reads, for the screen size it runs at. A sprite is a pair of
 * names: its frame data (.bin) first, then its image (.png).
 */
public final class Catalog {
  // Sprites: (.bin, .png) pairs, in the order the code passes them to new Sprite(data, image).
  // GUI sheets.
  public String guiData = "gui.bin";
  public String guiImage = "gui.png";
  public String menuData = "menu.bin";
  public String menuImage = "menu.png";
  public String spritesData = "sprites.bin";
  public String spritesImage = "sprites.png";
  public String tilesData = "tiles.bin";
  public String tilesImage = "tiles.png";
  public String effectsData = "effects.bin";
  public String effectsImage = "effects.png";
  public String gameScreenMenuData = "menu.bin";
  public String gameScreenMenuImage = "menu.png";
  // Inline text icons (&0..&9), coin and lock icons.
  public String fontDataName = "icons.bin";
  public String fontImageName = "icons.png";
  public String iconsData = "icons.bin";
  public String iconsImage = "icons.png";
  public String textIconsData = "icons.bin";
  public String textIconsImage = "icons.png";
  public String helpIconsData = "icons.bin";
  public String helpIconsImage = "icons.png";
  // Pictures: title splash, menu background, level loading picture.
  public String titleSplashData = "title_splash.bin";
  public String titleSplashImage = "title_splash.png";
  public String splashData = "splash.bin";
  public String splashImage = "splash.png";
  public String loadingData = "loading.bin";
  public String loadingImage = "loading.png";
  // Level map, shop, arena, SMS purchase.
  public String mapUiData = "map_ui.bin";
  public String mapUiImage = "map_ui.png";
  public String mapBackgroundData = "map_bg.bin";
  public String mapBackgroundImage = "map_bg.png";
  public String shopUiData = "map_ui.bin";
  public String shopUiImage = "map_ui.png";
  public String shopBackgroundData = "shop_bg.bin";
  public String shopBackgroundImage = "shop_bg.png";
  public String badgeData = "arena_badges.bin";
  public String badgeImage = "arena_badges.png";
  public String smsRanksData = "sms_ranks.bin";
  public String smsRanksImage = "sms_ranks.png";
  // Power-ups.
  public String bonusIconsData = "bonus_icons.bin";
  public String bonusIconsImage = "bonus_icons.png";
  public String armorData = "armor.bin";
  public String armorImage = "armor.png";
  public String armorIndicatorData = "armor_indicator.bin";
  public String armorIndicatorImage = "armor_indicator.png";
  public String blastData = "blast.bin";
  public String blastImage = "blast.png";
  public String markerData = "marker.bin";
  public String markerImage = "marker.png";
  // Map objects: the exit and the decorations.
  public String exitData = "exit.bin";
  public String exitImage = "exit.png";
  public String decorData = "decor.bin";
  public String decorImage = "decor.png";
  // Towers.
  public String towerActiveData = "tower_active.bin";
  public String towerActiveImage = "tower_active.png";
  public String towerSplashData = "tower_splash.bin";
  public String towerSplashImage = "tower_splash.png";
  public String towerKickData = "tower_kick.bin";
  public String towerKickImage = "tower_kick.png";
  public String towerCheerData = "tower_cheer.bin";
  public String towerCheerImage = "tower_cheer.png";
  public String towerBowlingData = "tower_bowling.bin";
  public String towerBowlingImage = "tower_bowling.png";
  public String towerPassiveData = "tower_passive.bin";
  public String towerPassiveImage = "tower_passive.png";
  public String towerCaptainData = "tower_captain.bin";
  public String towerCaptainImage = "tower_captain.png";
  public String towersData = "towers.bin";
  public String towersImage = "towers.png";
  // Creeps.
  public String creepSimpleData = "creep_simple.bin";
  public String creepSimpleImage = "creep_simple.png";
  public String creepFastData = "creep_fast.bin";
  public String creepFastImage = "creep_fast.png";
  public String creepAccelData = "creep_accel.bin";
  public String creepAccelImage = "creep_accel.png";
  public String creepJumperData = "creep_jumper.bin";
  public String creepJumperImage = "creep_jumper.png";
  public String creepBodyData = "creep_body.bin";
  public String creepBodyImage = "creep_body.png";
  public String creepBlockData = "creep_block.bin";
  public String creepBlockImage = "creep_block.png";
  public String creepHeavyData = "creep_heavy.bin";
  public String creepHeavyImage = "creep_heavy.png";
  public String bossData = "boss.bin";
  public String bossImage = "boss.png";
  public String creepEffectData = "creep_effect.bin";
  public String creepEffectImage = "creep_effect.png";
  // Shots.
  public String bulletData = "bullet.bin";
  public String bulletImage = "bullet.png";
  public String sparkData = "spark.bin";
  public String sparkImage = "spark.png";
  public String shotData = "shot.bin";
  public String shotImage = "shot.png";
  public String flyData = "fly.bin";
  public String flyImage = "fly.png";
  public String impactData = "impact.bin";
  public String impactImage = "impact.png";
  public String transitionBulletData = "bullet.bin";
  public String transitionBulletImage = "bullet.png";
  public String transitionImpactData = "impact.bin";
  public String transitionImpactImage = "impact.png";
  // Story pages: before level 1 (two pages), before levels 11, 21, 31, and after level 40.
  public String story0Data = "story0.bin";
  public String story0Image = "story0.png";
  public String story0bData = "story0b.bin";
  public String story0bImage = "story0b.png";
  public String story1Data = "story1.bin";
  public String story1Image = "story1.png";
  public String story2Data = "story2.bin";
  public String story2Image = "story2.png";
  public String story3Data = "story3.bin";
  public String story3Image = "story3.png";
  public String story4Data = "story4.bin";
  public String story4Image = "story4.png";

  // Folders.
  public String path = "";
  public String basePath = "";
  public String resourcePath = "";
  public String resourceName = "";

  // Files kept in the cache: a list replaces the cached set (ResourceCache.loadStep drops what is
  // not queued), so each list holds every sheet drawn or measured while it is in force.
  // Menus and level map (from the loading screen on, and after "press a key").
  public String[] menuFiles = {
      "gui.bin", "gui.png", "menu.bin", "menu.png", "sprites.bin", "sprites.png", "tiles.bin", "tiles.png",
      "effects.bin", "effects.png", "icons.bin", "icons.png", "splash.bin", "splash.png", "map_ui.bin", "map_ui.png",
      "map_bg.bin", "map_bg.png", "shop_bg.bin", "shop_bg.png", "arena_badges.bin", "arena_badges.png",
      "sms_ranks.bin", "sms_ranks.png", "bonus_icons.bin", "bonus_icons.png", "armor.bin", "armor.png",
      "armor_indicator.bin", "armor_indicator.png", "blast.bin", "blast.png", "marker.bin", "marker.png",
      "exit.bin", "exit.png", "decor.bin", "decor.png" };
  public String[] mainMenuFiles = menuFiles;
  // Level map (phase 2).
  public String[] levelMapFiles = menuFiles;
  // A level (phase 1): the menu set and the units.
  public String[] levelMenuFiles = menuFiles;
  public String[] unitFiles = {
      "tower_active.bin", "tower_active.png", "tower_splash.bin", "tower_splash.png", "tower_kick.bin",
      "tower_kick.png", "tower_cheer.bin", "tower_cheer.png", "tower_bowling.bin", "tower_bowling.png",
      "tower_passive.bin", "tower_passive.png", "tower_captain.bin", "tower_captain.png", "towers.bin", "towers.png",
      "creep_simple.bin", "creep_simple.png", "creep_fast.bin", "creep_fast.png", "creep_accel.bin",
      "creep_accel.png", "creep_jumper.bin", "creep_jumper.png", "creep_body.bin", "creep_body.png",
      "creep_block.bin", "creep_block.png", "creep_heavy.bin", "creep_heavy.png", "boss.bin", "boss.png",
      "creep_effect.bin", "creep_effect.png", "bullet.bin", "bullet.png", "spark.bin", "spark.png", "shot.bin",
      "shot.png", "fly.bin", "fly.png", "impact.bin", "impact.png" };
  // Story (phase 3): the menu set and the units; GamePlay adds the story pages.
  public String[] storyMenuFiles = menuFiles;
  public String[] storyUnitFiles = unitFiles;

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
