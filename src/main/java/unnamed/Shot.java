/*
 * Arcing splash projectile launched by Tower3: it flies from startPos to endPos over
 * Tower3.flyTime ms on a parabola peaking one tileHeight above the straight line, then deals
 * damage once on impact. Damage reaches enemies within one cell of the target cell and inside the
 * level's splash radius, scaled up when few are hit. After impact it plays the impact animations
 * and sets done when they end. update and draw share elapsed and impacted, so draw shows whichever
 * phase update last left.
 */
package unnamed;

public final class Shot extends Actor {
   private static final int[] speedTable;
   /**
    * Holds the arc's downward acceleration in pixels per ms squared, times one million.
    */
   private int flightTime;
   private int halfFlight;
   /**
    * Upward starting speed of the arc in pixels per ms, times 1000.
    */
   private int peakHeight;
   /**
    * Tile cell of the impact point, used for the one-cell neighbourhood test.
    */
   private Vector2 targetPos;
   /**
    * Squared splash radius in pixels, compared against squared distances from endPos.
    */
   private int hitRadiusSq;
   private ObjectList hitList;
   private Sprite flyAnim;

   public Shot(int fromX, int fromY, int toX, int toY, int level) {
      this.flightTime = -1;
      this.hitList = new ObjectList((byte)3, (byte)5, 5);
      super.startPos.x = fromX;
      super.startPos.y = fromY;
      super.endPos.x = toX;
      super.endPos.y = toY;
      super.duration = Tower3.flyTime;
      super.elapsed = 0L;
      super.done = false;
      super.hitPoints = Tower3.damage[level];
      super.flySprite = new Sprite(Game.catalog.shotData, Game.catalog.shotImage);
      this.flyAnim = new Sprite(Game.catalog.flyData, Game.catalog.flyImage);
      super.flySprite.frame = speedTable[level];
      super.impacted = false;
      // These values make the arc rise exactly tileHeight at halfFlight and drop back to 0 at
      // duration. With tileHeight 20 and duration 1000: halfFlight 500, flightTime 40000000/250000
      // = 160, peakHeight 80, and the height at 500 ms is 80*500/1000 − 160*500²/2000000 = 40 − 20
      // = 20.
      this.halfFlight = super.duration >> 1;
      this.flightTime = (TileMap.tileHeight << 1) * 1000000 / (this.halfFlight * this.halfFlight);
      this.peakHeight = this.flightTime * this.halfFlight / 1000;
      // Integer division of the pixel offset by the tile size gives the target's cell.
      this.targetPos = new Vector2((toX - TileMap.originX) / TileMap.tileWidth, (toY - TileMap.originY) / TileMap.tileHeight);
      this.hitRadiusSq = Tower3.splashArea[level];
      super.hitSprite = new Sprite(Game.catalog.impactData, Game.catalog.impactImage);
   }

   public final void update(long delta) {
      super.elapsed += delta;
      if(super.impacted) {
         // After impact the shot lingers until flyAnim ends and, when damageSlot is active, until
         // hitSprite ends too.
         if(!this.flyAnim.isFinished() || Difficulty.damageSlot != -1 && !super.hitSprite.isFinished()) {
            this.flyAnim.advance(delta);
            if(Difficulty.damageSlot != -1) {
               super.hitSprite.advance(delta);
            }
         } else {
            super.done = true;
         }
      } else if(super.elapsed >= super.duration) {
         super.impacted = true;
         this.flyAnim.setAnimation(0);
         // Advancing by the overshoot past duration keeps the animations in step with real elapsed
         // time.
         this.flyAnim.advance(super.elapsed - super.duration);
         if(Difficulty.damageSlot != -1) {
            super.hitSprite.setAnimation(6);
            super.hitSprite.advance(super.elapsed - super.duration);
         }

         Enemy2[] enemies;
         if((enemies = Game.tileMap.getSortedObjects()) != null) {
            for(int index = 0; index < enemies.length; ++index) {
               Enemy2 enemy;
               // Candidates must be alive, inside the 3×3 cells around targetPos and not a flying
               // unit of startDelay 4, and then within hitRadiusSq of endPos in pixels.
               if(!(enemy = enemies[index]).isDone() && enemy.cell.x - this.targetPos.x <= 1 && enemy.cell.x - this.targetPos.x >= -1 && enemy.cell.y - this.targetPos.y <= 1 && enemy.cell.y - this.targetPos.y >= -1 && (enemy.startDelay != 4 || !((Jumper)enemy).flying)) {
                  int dx = enemy.nextPixelPos.x - super.endPos.x;
                  int dy = enemy.nextPixelPos.y - super.endPos.y;
                  if(dx * dx + dy * dy <= this.hitRadiusSq) {
                     this.hitList.add(enemy);
                  }
               }
            }
         }

         // the fewer enemies are hit, the more damage each one takes
         if(this.hitList.size > 0) {
            // Integer scaling: a base of 10 becomes 35, 20, 15 or 12 for 1 to 4 hits; 5 or more
            // hits keep 10.
            if(this.hitList.size == 1) {
               super.hitPoints = super.hitPoints * 35 / 10;
            } else if(this.hitList.size == 2) {
               super.hitPoints <<= 1;
            } else if(this.hitList.size == 3) {
               super.hitPoints = super.hitPoints * 15 / 10;
            } else if(this.hitList.size == 4) {
               super.hitPoints = super.hitPoints * 12 / 10;
            }

            if(Difficulty.damageSlot != -1) {
               // damageMultiply is a percentage, applied after the hit-count scaling.
               super.hitPoints = super.hitPoints * Difficulty.damageMultiply / 100;
            }

            // Runs only on the impact tick, because impacted keeps this branch from being entered
            // again.
            for(int index = 0; index < this.hitList.size; ++index) {
               ((Enemy2)this.hitList.items()[index]).takeDamage(super.hitPoints);
            }
         }
      }

   }

   public final void draw() {
      int x;
      int y;
      if(super.impacted) {
         x = super.endPos.x;
         y = super.endPos.y;
         Game.tileMap.queueSprite(TileMap.mapHeight, x, y, this.flyAnim, -1);
         // Impacts drawn near the bottom of the map request a full redraw.
         if(y >= TileMap.bottomY - TileMap.tileHeight) {
            Level.needsFullRedraw = true;
         }

         if(Difficulty.damageSlot != -1) {
            Game.tileMap.queueSprite(TileMap.mapHeight, x, y, super.hitSprite, -1);
         }
      } else {
         // Linear ground position, computed in long so the product with elapsed cannot overflow
         // int.
         x = (int)((long)super.startPos.x + (long)(super.endPos.x - super.startPos.x) * super.elapsed / (long)super.duration);
         y = (int)((long)super.startPos.y + (long)(super.endPos.y - super.startPos.y) * super.elapsed / (long)super.duration);
         // height of the arc above the straight line to the target
         int drawY;
         // The rising half is peakHeight·t − flightTime·t²/2; the falling half is tileHeight minus
         // the drop from the apex, which reaches 0 at duration.
         if(super.elapsed <= (long)this.halfFlight) {
            drawY = y - (int)((long)this.peakHeight * super.elapsed / 1000L - (long)this.flightTime * super.elapsed * super.elapsed / 2000000L);
         } else {
            drawY = y - (int)((long)TileMap.tileHeight - (long)this.flightTime * (super.elapsed - (long)this.halfFlight) * (super.elapsed - (long)this.halfFlight) / 2000000L);
         }

         Game.tileMap.queueSprite(TileMap.mapHeight, x, drawY, super.flySprite, -1);
      }

   }

   static {
      int[] speeds = new int[]{85, 86, 85};
      speedTable = speeds;
   }
}
