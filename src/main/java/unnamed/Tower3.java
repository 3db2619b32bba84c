/*
 * Splash tower with three upgrade levels, whose stats come from static per-level tables filled by
 * loadConfig. Each tick update looks for an enemy whose current and predicted positions lie in the
 * ring between the minimum and maximum range, plays one of four direction animations toward it,
 * and when that ends launches a Shot, switching to the nearest enemy in range if the first has
 * gone. Between shots it idles and now and then plays animReturn after a random wait. tickRate
 * scales reload and aiming times.
 */
package unnamed;

public final class Tower3 extends Tower4 {
   /**
    * Animation numbers per upgrade level; each level's set is offset by 10 from the previous one.
    */
   private static int[] animIdle;
   private static int[] animWalk;
   private static int[] animAttack;
   private static int[] animHit;
   private static int[] animDie;
   private static int[] animReturn;
   protected static int[] damage;
   /**
    * Firing range in tenths of a tile, converted to pixels in loadConfig.
    */
   private static int[] radius;
   private static int[] reload;
   public static int[] gold;
   /**
    * Splash radius in tenths of a tile, converted to splashArea for Shot.
    */
   private static int[] splashRadius;
   protected static int flyTime;
   private static int[] minRadius;
   private static int[] radiusPx;
   /**
    * Squared pixel bounds of the firing ring; a target must satisfy minRadiusSq ≤ d² ≤
    * maxRadiusSq.
    */
   private static int[] minRadiusSq;
   private static int[] maxRadiusSq;
   protected static int[] splashArea;
   private Vector2 tmpPos;
   /**
    * Per-level lower and upper bounds, in ms, of the random wait before the idle animation gives
    * way to animReturn.
    */
   private static final int[] reloadRange;
   private static final int[] reloadMax;
   /**
    * Countdown to the next animReturn while idling; the firing reload uses fireTimer instead.
    */
   private long reloadTimer;

   public Tower3() {
      this.tmpPos = new Vector2();
      super.type = 2;
      this.idleSprite = new Sprite(Game.catalog.towerSplashData, Game.catalog.towerSplashImage);
      // Built only while selectedCell is still null, from frame 12's bounds, so later towers reuse
      // it.
      if(selectedCell == null) {
         selectedCell = new Rect(this.idleSprite.getFrameBounds(12));
      }

      this.idleSprite.setAnimation(animIdle[0]);
      this.idleSprite.setLooping();
      this.reloadTimer = (long)Game.randomBetween(reloadRange[0], reloadMax[0]);
      this.selected = false;
      // attackTime is taken from the level 0 walk animation only when it is still 0.
      if(super.attackTime == 0) {
         super.attackTime = this.idleSprite.getTotalTime(animWalk[0]);
      }

   }

   /**
    * Must run before any tower aims, because the static arrays start as zeros; a non-numeric value
    * makes parseInt throw NumberFormatException. With tileWidth 16, radius 25 gives radiusPx 40
    * and maxRadiusSq 1600.
    */
   public static void loadConfig(ConfigFile config) {
      flyTime = Integer.parseInt(config.get("fly_time"));

      for(int level = 0; level < 3; ++level) {
         damage[level] = Integer.parseInt(config.get("damage_" + level));
         radius[level] = Integer.parseInt(config.get("radius_" + level));
         reload[level] = Integer.parseInt(config.get("reload_" + level));
         gold[level] = Integer.parseInt(config.get("gold_" + level));
         splashRadius[level] = Integer.parseInt(config.get("splash_radius_" + level));
         minRadius[level] = Integer.parseInt(config.get("min_radius_" + level));
         // Squaring before dividing by 100 avoids rounding the radius to whole pixels first:
         // minRadius 10 gives 10·16·10·16/100 = 256.
         minRadiusSq[level] = minRadius[level] * TileMap.tileWidth * minRadius[level] * TileMap.tileWidth / 100;
         radiusPx[level] = radius[level] * TileMap.tileWidth / 10;
         maxRadiusSq[level] = radiusPx[level] * radiusPx[level];
         splashArea[level] = splashRadius[level] * TileMap.tileWidth * splashRadius[level] * TileMap.tileWidth / 100;
      }

   }

   /**
    * Sums gold for every level up to the current one, the total paid for the tower; at level 1
    * that is gold[0] + gold[1].
    */
   public final int getPrice() {
      int total = 0;

      for(int level = 0; level <= super.upgradeLevel; ++level) {
         total += gold[level];
      }

      return total;
   }

   public final int getUpgradePrice(int level) {
      return gold[level];
   }

   protected final void prepare() {
      super.shotDamage = damage[super.upgradeLevel];
      // reload is divided by tickRate as a percentage: reload 2000 with tickRate 200 gives 1000.
      super.reloadPeriod = reload[super.upgradeLevel] * 100 / super.tickRate;
      super.ringRadius = radiusPx[super.upgradeLevel];
   }

   protected final void update(long delta) {
      super.fireTimer = super.fireTimer - delta;
      super.scanTimer = super.scanTimer - delta;
      Vector2 predicted;
      int distSq;
      // Targeting runs only when no aim is in progress and both fireTimer and scanTimer have
      // expired; scanTimer then limits it to once every 150 ms.
      if(!super.firing && super.fireTimer <= 0L && super.scanTimer <= 0L) {
         // A locked target (idle true) is kept while its predicted position stays inside the ring;
         // otherwise the lock is dropped and a fresh search follows.
         if(super.idle) {
            if(super.target != null) {
               int dx = (predicted = this.predictPos()).x - super.pixelPos.x;
               int dy = predicted.y - super.pixelPos.y;
               distSq = dx * dx + dy * dy;
            } else {
               distSq = 0;
            }

            if(distSq >= minRadiusSq[super.upgradeLevel] && distSq <= maxRadiusSq[super.upgradeLevel]) {
               this.setTarget(super.target.nextPixelPos.x, super.target.nextPixelPos.y);
            } else {
               super.idle = false;
               super.target = null;
            }
         }

         if(!super.idle) {
            // take the first enemy whose current and predicted positions are both in range
            boolean found = false;
            Enemy2[] enemies;
            if((enemies = Game.tileMap.getSortedObjects()) != null) {
               // Order follows getSortedObjects, so the first match wins rather than the nearest;
               // enemies with negative priority are skipped.
               for(int index = 0; index < enemies.length; ++index) {
                  super.target = enemies[index];
                  int currentSq;
                  int predictedSq;
                  if(!super.target.isDone() && super.target.getPriority() >= 0
                        && (currentSq = (super.target.nextPixelPos.x - super.pixelPos.x) * (super.target.nextPixelPos.x - super.pixelPos.x)
                        + (super.target.nextPixelPos.y - super.pixelPos.y) * (super.target.nextPixelPos.y - super.pixelPos.y)) >= minRadiusSq[super.upgradeLevel]
                        && currentSq <= maxRadiusSq[super.upgradeLevel]
                        && (predictedSq = ((predicted = this.predictPos()).x - super.pixelPos.x) * (predicted.x - super.pixelPos.x)
                        + (predicted.y - super.pixelPos.y) * (predicted.y - super.pixelPos.y)) >= minRadiusSq[super.upgradeLevel]
                        && predictedSq <= maxRadiusSq[super.upgradeLevel]) {
                     found = true;
                     break;
                  }
               }
            }

            if(found) {
               this.setTarget(super.target.nextPixelPos.x, super.target.nextPixelPos.y);
            }
         }

         super.scanTimer = 150L;
      }

      // At tickRate 100 the sprite advances normally; any other rate is passed to advanceScaled.
      if(super.tickRate == 100) {
         this.idleSprite.advance(delta);
      } else {
         this.idleSprite.advanceScaled(delta, super.tickRate);
      }

      if(super.firing) {
         // If the sprite is already back on the idle animation, firing ends without a shot being
         // launched.
         if(this.idleSprite.animation == animIdle[super.upgradeLevel]) {
            super.firing = false;
         }

         // The aim animation has ended: fire at the target's current position if it is alive and
         // still inside the ring.
         if(this.idleSprite.isFinished()) {
            super.firing = false;
            if(!super.target.isDone() && super.target != null) {
               distSq = (super.target.nextPixelPos.x - super.pixelPos.x) * (super.target.nextPixelPos.x - super.pixelPos.x) + (super.target.nextPixelPos.y - super.pixelPos.y) * (super.target.nextPixelPos.y - super.pixelPos.y);
            } else {
               distSq = -1;
            }

            if(distSq >= minRadiusSq[super.upgradeLevel] && distSq <= maxRadiusSq[super.upgradeLevel]) {
               this.launchShot(super.target.nextPixelPos.x, super.target.nextPixelPos.y);
            } else {
               super.target = null;
               // pick the nearest enemy in range
               Enemy2[] enemies = Game.tileMap.getSortedObjects();
               int best = -1;
               if(enemies != null) {
                  this.tmpPos.x = radius[super.upgradeLevel];
                  // bestSq starts at 1000000, so only enemies closer than 1000 pixels can be
                  // chosen; on ties the earlier enemy stays.
                  int bestSq = 1000000;
                  for(int index = 0; index < enemies.length; ++index) {
                     super.target = enemies[index];
                     int currentSq;
                     if(!super.target.isDone() && super.target.getPriority() >= 0
                           && (currentSq = (super.target.nextPixelPos.x - super.pixelPos.x) * (super.target.nextPixelPos.x - super.pixelPos.x)
                           + (super.target.nextPixelPos.y - super.pixelPos.y) * (super.target.nextPixelPos.y - super.pixelPos.y)) >= minRadiusSq[super.upgradeLevel]
                           && currentSq <= maxRadiusSq[super.upgradeLevel] && currentSq < bestSq) {
                        bestSq = currentSq;
                        best = index;
                     }
                  }
               }

               // The chosen enemy becomes the locked target, with anchor storing where it stood.
               if(best != -1) {
                  super.target = enemies[best];
                  super.anchor.set(super.target.nextPixelPos);
                  super.idle = true;
               } else {
                  super.target = null;
               }

               if(super.target != null) {
                  this.launchShot(super.target.nextPixelPos.x, super.target.nextPixelPos.y);
               }
            }

            // Moves on to the animation numbered one past the aiming one, for example 2 to 3 at
            // level 0.
            this.idleSprite.setAnimation(this.idleSprite.animation + 1);
         }
      } else if(this.idleSprite.isFinished()) {
         this.idleSprite.setAnimation(animIdle[super.upgradeLevel]);
         this.idleSprite.setLooping();
         this.reloadTimer = (long)Game.randomBetween(reloadRange[super.upgradeLevel], reloadMax[super.upgradeLevel]);
      }

      // While idling, the wait counts down and then animReturn plays once; when it ends, a new
      // wait is drawn and idle resumes. At level 1 the wait lies between 1500 and 3000 ms.
      if(this.idleSprite.animation == animIdle[super.upgradeLevel]) {
         this.reloadTimer -= delta;
         if(this.reloadTimer <= 0L) {
            this.idleSprite.setAnimation(animReturn[super.upgradeLevel]);
         }
      } else if(this.idleSprite.animation == animReturn[super.upgradeLevel] && this.idleSprite.isFinished()) {
         this.reloadTimer = (long)Game.randomBetween(reloadRange[super.upgradeLevel], reloadMax[super.upgradeLevel]);
         this.idleSprite.setAnimation(animIdle[super.upgradeLevel]);
      }

      super.updateEffects(delta);
   }

   /**
    * Starts aiming by setting firing and choosing the direction animation: bit 1 when x is not
    * less than the tower's x, bit 2 when y is not less than its y; dir 0 uses animHit, 1 animDie,
    * 2 animWalk, 3 animAttack.
    */
   private void setTarget(int x, int y) {
      super.firing = true;
      int dir = 0;
      if(x >= super.pixelPos.x) {
         ++dir;
      }

      if(y >= super.pixelPos.y) {
         dir += 2;
      }

      if(dir == 0) {
         this.idleSprite.setAnimation(animHit[super.upgradeLevel]);
      } else if(dir == 1) {
         this.idleSprite.setAnimation(animDie[super.upgradeLevel]);
      } else if(dir == 2) {
         this.idleSprite.setAnimation(animWalk[super.upgradeLevel]);
      } else {
         this.idleSprite.setAnimation(animAttack[super.upgradeLevel]);
      }

   }

   private void launchShot(int x, int y) {
      // The aim animation has already taken attackTime, so only the rest of the reload is waited:
      // reloadPeriod 2000 and attackTime 600 give fireTimer 1400.
      super.fireTimer = (long)(super.reloadPeriod - super.attackTime);
      Shot shot = new Shot(super.pixelPos.x, super.pixelPos.y, x, y, super.upgradeLevel);
      super.effects.add(shot);
   }

   /**
    * Also restarts the random idle wait for the current level.
    */
   protected final int idleAnimation() {
      this.reloadTimer = (long)Game.randomBetween(reloadRange[super.upgradeLevel], reloadMax[super.upgradeLevel]);
      return animIdle[super.upgradeLevel];
   }

   /**
    * Estimates where the target will be attackTime ms ahead by scaling moveSpeed by
    * attackTime/1000: moveSpeed.x 30 with attackTime 500 adds 15. pos and result are the same
    * object.
    */
   private Vector2 predictPos() {
      Vector2 pos = new Vector2(super.target.nextPixelPos);
      Vector2 result = pos;
      pos.x += super.target.moveSpeed.x * super.attackTime / 1000;
      result.y += super.target.moveSpeed.y * super.attackTime / 1000;
      return pos;
   }

   /**
    * Only a higher rate or a reset to exactly 100 takes effect; a lower rate other than 100 is
    * ignored. At rate 200, reload 2000 becomes 1000 and attackTime halves; attackTime always uses
    * the level 0 walk animation.
    */
   public final void setTickRate(int rate) {
      if(rate > super.tickRate) {
         super.tickRate = rate;
         super.reloadPeriod = reload[super.upgradeLevel] * 100 / rate;
         super.attackTime = this.idleSprite.getTotalTime(animWalk[0]) * 100 / rate;
      } else if(rate == 100) {
         super.tickRate = rate;
         super.reloadPeriod = reload[super.upgradeLevel];
         super.attackTime = this.idleSprite.getTotalTime(animWalk[0]);
      }

   }

   static {
      int[] idleFrames = new int[]{0, 10, 20};
      animIdle = idleFrames;
      animWalk = new int[]{2, 12, 22};
      animAttack = new int[]{4, 14, 24};
      animHit = new int[]{6, 16, 26};
      animDie = new int[]{8, 18, 28};
      animReturn = new int[]{1, 11, 21};
      damage = new int[3];
      radius = new int[3];
      reload = new int[3];
      gold = new int[3];
      splashRadius = new int[3];
      minRadius = new int[3];
      radiusPx = new int[3];
      minRadiusSq = new int[3];
      maxRadiusSq = new int[3];
      splashArea = new int[3];
      reloadRange = new int[]{1000, 1500, 2000};
      reloadMax = new int[]{1500, 3000, 4000};
   }
}
