/*
 * Implements a tower that slows enemies within its radius instead of firing at them, and plays a
 * random idle animation. Three upgrade levels take their radius, slow percentage and gold price
 * from a config file into shared static tables. prepare and update index those tables by
 * upgradeLevel, so loadConfig must run first.
 */
package unnamed;

public final class Tower extends Tower4 {
   private static int[] level0Anims = new int[]{0, 1, 2};
   private static int[] level1Anims = new int[]{3, 4, 3};
   private static int[] level2Anims = new int[]{5, 6, 7};
   private static int[] radius = new int[3];
   private static int[] aura = new int[3];
   public static int[] gold = new int[3];
   private static int[] radiusPixels = new int[3];
   private static int[] radiusSquared = new int[3];

   public Tower() {
      super.type = 4;
      this.idleSprite = new Sprite(Game.catalog.towerCheerData, Game.catalog.towerCheerImage);
      if(selectedCell == null) {
         // selectedCell is shared and created only once, from frame 12 of the first Tower's
         // sprite.
         selectedCell = new Rect(this.idleSprite.getFrameBounds(12));
      }

      this.idleSprite.setAnimation(level0Anims[Game.randomBetween(0, 2)]);
      this.selected = false;
   }

   public static void loadConfig(ConfigFile config) {
      for(int level = 0; level < 3; ++level) {
         radius[level] = Integer.parseInt(config.get("radius_" + level));
         aura[level] = Integer.parseInt(config.get("aura_" + level));
         gold[level] = Integer.parseInt(config.get("gold_" + level));
         // The radius is given in tenths of a tile. With radius 25 and a 16 px tile, the pixel
         // radius is 40 and the squared radius is 25*16*25*16/100 = 1600.
         radiusPixels[level] = radius[level] * TileMap.tileWidth / 10;
         radiusSquared[level] = radius[level] * TileMap.tileWidth * radius[level] * TileMap.tileWidth / 100;
      }

   }

   public final int getPrice() {
      int total = 0;

      // The price is the total gold spent up to the current level. With gold {10, 15, 20} at level
      // 1, it is 25.
      for(int level = 0; level <= this.upgradeLevel; ++level) {
         total += gold[level];
      }

      return total;
   }

   public final int getUpgradePrice(int level) {
      return gold[level];
   }

   protected final void prepare() {
      // The aura value is stored in reloadPeriod and also used as the speed percent applied to
      // enemies.
      this.reloadPeriod = aura[this.upgradeLevel];
      this.ringRadius = radiusPixels[this.upgradeLevel];
   }

   protected final void update(long elapsed) {
      this.fireTimer -= elapsed;
      if(this.fireTimer <= 0L) {
         // The area is rescanned every 250 ms rather than every tick. Each enemy that is not done,
         // has non-negative priority and is within the squared radius gets the aura speed.
         this.fireTimer = 250L;
         Enemy2[] enemies;
         if((enemies = Game.tileMap.getSortedObjects()) != null) {
            for(int k = 0; k < enemies.length; ++k) {
               // target is reused as the loop variable, so it ends up holding the last object
               // scanned.
               this.target = enemies[k];
               if(!this.target.isDone() && this.target.getPriority() >= 0) {
                  int distanceSquared;
                  if((distanceSquared = (this.target.nextPixelPos.x - this.pixelPos.x) * (this.target.nextPixelPos.x - this.pixelPos.x) + (this.target.nextPixelPos.y - this.pixelPos.y) * (this.target.nextPixelPos.y - this.pixelPos.y)) <= radiusSquared[this.upgradeLevel]) {
                     this.target.setSpeedPercent(aura[this.upgradeLevel]);
                  }
               }
            }
         }
      }

      this.idleSprite.advance(elapsed);
      if(this.idleSprite.isFinished()) {
         int choice;
         // Choice 0 sets transform 0 and choice 2 sets transform 2. Choice 1 keeps the previous
         // transform.
         if((choice = Game.randomBetween(0, 2)) == 0) {
            this.idleSprite.transform = 0;
         } else if(choice == 2) {
            this.idleSprite.transform = 2;
         }

         if(this.upgradeLevel == 0) {
            this.idleSprite.setAnimation(level0Anims[choice]);
         } else if(this.upgradeLevel == 1) {
            this.idleSprite.setAnimation(level1Anims[choice]);
         } else if(this.upgradeLevel == 2) {
            this.idleSprite.setAnimation(level2Anims[choice]);
         }

      }
   }

   protected final int idleAnimation() {
      return this.upgradeLevel == 0?level0Anims[0]:(this.upgradeLevel == 1?level1Anims[0]:(this.upgradeLevel == 2?level2Anims[0]:level0Anims[0]));
   }

   public final void setTickRate(int percent) {
   }
}
