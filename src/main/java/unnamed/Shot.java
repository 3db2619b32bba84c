package unnamed;

public final class Shot extends Actor {
   private static final int[] speedTable;
   private int flightTime;
   private int halfFlight;
   private int peakHeight;
   private Vector2 targetPos;
   private int hitRadiusSq;
   private ObjectList hitList;
   private Sprite flyAnim;

   public Shot(int fromX, int fromY, int toX, int toY, int level) {
      this.flightTime = -1;
      this.hitList = new ObjectList((byte)3, (byte)5, 5);
      super.bounds.x = fromX;
      super.bounds.y = fromY;
      super.previousBounds.x = toX;
      super.previousBounds.y = toY;
      super.frame = Tower3.flyTime;
      super.timeLeft = 0L;
      super.active = false;
      super.hitPoints = Tower3.damage[level];
      super.currentTarget = new Sprite(Game.world.shotSheet, Game.world.shotSheetAlt);
      this.flyAnim = new Sprite(Game.world.flySheet, Game.world.flySheetAlt);
      super.currentTarget.frame = speedTable[level];
      super.paused = false;
      this.halfFlight = super.frame >> 1;
      this.flightTime = (TileMap.tileHeight << 1) * 1000000 / (this.halfFlight * this.halfFlight);
      this.peakHeight = this.flightTime * this.halfFlight / 1000;
      this.targetPos = new Vector2((toX - TileMap.originX) / TileMap.tileWidth, (toY - TileMap.originY) / TileMap.tileHeight);
      this.hitRadiusSq = Tower3.splashArea[level];
      super.nextTarget = new Sprite(Game.world.impactSheet, Game.world.impactSheetAlt);
   }

   public final void update(long delta) {
      super.timeLeft += delta;
      if(super.paused) {
         if(!this.flyAnim.isFinished() || Difficulty.damageSlot != -1 && !super.nextTarget.isFinished()) {
            this.flyAnim.advance(delta);
            if(Difficulty.damageSlot != -1) {
               super.nextTarget.advance(delta);
            }
         } else {
            super.active = true;
         }
      } else if(super.timeLeft >= super.frame) {
         super.paused = true;
         this.flyAnim.setAnimation(0);
         this.flyAnim.advance(super.timeLeft - super.frame);
         if(Difficulty.damageSlot != -1) {
            super.nextTarget.setAnimation(6);
            super.nextTarget.advance(super.timeLeft - super.frame);
         }

         Enemy2[] enemies;
         if((enemies = Game.monsters.getSortedObjects()) != null) {
            for(int index = 0; index < enemies.length; ++index) {
               Enemy2 enemy;
               if(!(enemy = enemies[index]).isDone() && enemy.cell.x - this.targetPos.x <= 1 && enemy.cell.x - this.targetPos.x >= -1 && enemy.cell.y - this.targetPos.y <= 1 && enemy.cell.y - this.targetPos.y >= -1 && (enemy.startDelay != 4 || !((Jumper)enemy).flying)) {
                  int dx = enemy.nextPixelPos.x - super.previousBounds.x;
                  int dy = enemy.nextPixelPos.y - super.previousBounds.y;
                  if(dx * dx + dy * dy <= this.hitRadiusSq) {
                     this.hitList.add(enemy);
                  }
               }
            }
         }

         // the fewer enemies are hit, the more damage each one takes
         if(this.hitList.size > 0) {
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
               super.hitPoints = super.hitPoints * Difficulty.damageMultiply / 100;
            }

            for(int index = 0; index < this.hitList.size; ++index) {
               ((Enemy2)this.hitList.toArray()[index]).takeDamage(super.hitPoints);
            }
         }
      }

   }

   public final void reset() {
      int x;
      int y;
      if(super.paused) {
         x = super.previousBounds.x;
         y = super.previousBounds.y;
         Game.monsters.queueSprite(TileMap.mapHeight, x, y, this.flyAnim, -1);
         if(y >= TileMap.bottomY - TileMap.tileHeight) {
            Level.needsFullRedraw = true;
         }

         if(Difficulty.damageSlot != -1) {
            Game.monsters.queueSprite(TileMap.mapHeight, x, y, super.nextTarget, -1);
         }
      } else {
         x = (int)((long)super.bounds.x + (long)(super.previousBounds.x - super.bounds.x) * super.timeLeft / (long)super.frame);
         y = (int)((long)super.bounds.y + (long)(super.previousBounds.y - super.bounds.y) * super.timeLeft / (long)super.frame);
         // height of the arc above the straight line to the target
         int drawY;
         if(super.timeLeft <= (long)this.halfFlight) {
            drawY = y - (int)((long)this.peakHeight * super.timeLeft / 1000L - (long)this.flightTime * super.timeLeft * super.timeLeft / 2000000L);
         } else {
            drawY = y - (int)((long)TileMap.tileHeight - (long)this.flightTime * (super.timeLeft - (long)this.halfFlight) * (super.timeLeft - (long)this.halfFlight) / 2000000L);
         }

         Game.monsters.queueSprite(TileMap.mapHeight, x, drawY, super.currentTarget, -1);
      }

   }

   static {
      int[] speeds = new int[]{85, 86, 85};
      speedTable = speeds;
   }
}
