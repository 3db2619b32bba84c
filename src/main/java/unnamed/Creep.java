/*
 * Runs one enemy wave: after a start delay it spawns units of the class chosen by waveType at
 * spawnPoint, each aimed at Level.exitPoint, one every spawnInterval ms until unitCount is
 * reached. Each tick it updates the live units and retires the done ones. A killed unit pays gold
 * and may award stars; one that reached the exit costs lives or an armor charge. Separately, a
 * preview marker walks the path filled by startPath one cell every 333 ms and keeps a facing value
 * for drawing it, so startPath must succeed before update runs. Most scoring state lives in static
 * Level, Difficulty and Config fields shared with the rest of the game.
 */
package unnamed;

import com.peldetra.Application;

public final class Creep {
   /**
    * Milliseconds the wave waits, counted in elapsed, before its first unit spawns.
    */
   public int startDelay;
   public int spawnInterval;
   public int unitCount;
   /**
    * Selects the unit class in spawnUnit (1 to 8, anything else throws) and the search in
    * startPath (4 diagonal, 6 weighted, others plain).
    */
   public int waveType;
   public Vector2 spawnPoint;
   private boolean started;
   public long elapsed;
   private long spawnTimer;
   public ObjectList units;
   public int spawned;
   /**
    * Route cells in tile coordinates, filled by startPath and read by the preview marker.
    */
   private ObjectList path;
   public long moveTimer;
   /**
    * Index of the cell the marker is leaving; startPath sets it to -1 so the first step lands on
    * cell 0.
    */
   private int pathIndex;
   /**
    * fromPos and toPos hold pixel positions, not cells, once converted.
    */
   public Vector2 fromPos;
   public Vector2 toPos;
   public int facing;
   /**
    * Only 9 and 18 take part in the diagonal handling; with any other value only the four straight
    * offsets are added to it.
    */
   public int state;
   /**
    * The wave's final unit, recorded when spawned reaches unitCount; killing it triggers vibration
    * and the end-of-wave star check.
    */
   private Object lastUnit;

   public Creep() {
      this.spawnPoint = new Vector2();
      this.units = new ObjectList((byte)3, (byte)5, 10);
      this.spawned = 0;
      this.path = new ObjectList((byte)3, (byte)5, 10);
      this.moveTimer = 0L;
      this.pathIndex = 0;
      this.fromPos = new Vector2();
      this.toPos = new Vector2();
      this.facing = 26;
      this.started = false;
      this.elapsed = 0L;
      this.spawnTimer = 0L;
      this.spawned = 0;
   }

   public final void update(long delta) {
      this.moveTimer += delta;
      // the preview marker advances one path step every 333 ms
      if(this.moveTimer >= 333L) {
         // Subtracting rather than zeroing keeps the overshoot, so steps stay on a 333 ms grid
         // even with uneven deltas.
         this.moveTimer -= 333L;
         this.fromPos.set(this.toPos);
         ++this.pathIndex;
         Vector2 pos;
         // The single-cell step serves every non-jumper, and a jumper with fewer than two cells
         // ahead, where path[pathIndex + 2] would not exist.
         if(this.waveType != 4 || this.pathIndex >= this.path.size - 2) {
            // Reaching the last cell wraps the marker to the start, so it loops for as long as
            // update runs; with 5 cells, index 4 resets to 0 and the next target is cell 1.
            if(this.pathIndex >= this.path.size - 1) {
               this.pathIndex = 0;
               this.fromPos.set((Vector2)this.path.items()[this.pathIndex]);
               // Cell to pixel conversion, done in place on the copied cell: origin plus cell
               // times tile size plus tileScale.
               Vector2 start;
               (start = this.fromPos).x = TileMap.originX + start.x * TileMap.tileWidth + TileMap.tileScale;
               start = this.fromPos;
               start.y = TileMap.originY + start.y * TileMap.tileHeight + TileMap.tileScale;
            }

            this.toPos.set((Vector2)this.path.items()[this.pathIndex + 1]);
            (pos = this.toPos).x = TileMap.originX + pos.x * TileMap.tileWidth + TileMap.tileScale;
            pos = this.toPos;
            pos.y = TileMap.originY + pos.y * TileMap.tileHeight + TileMap.tileScale;
         } else {
            // jumpers may skip a cell when the cell two steps ahead lies diagonally
            pos = new Vector2((Vector2)this.path.items()[this.pathIndex + 2]);
            // isWall is given tile coordinates, before the pixel conversion below; a wall two
            // cells ahead blocks the skip, so the ordinary next cell is used.
            if(Game.tileMap.isWall(pos.x, pos.y)) {
               this.toPos.set((Vector2)this.path.items()[this.pathIndex + 1]);
               (pos = this.toPos).x = TileMap.originX + pos.x * TileMap.tileWidth + TileMap.tileScale;
               pos = this.toPos;
               pos.y = TileMap.originY + pos.y * TileMap.tileHeight + TileMap.tileScale;
            } else {
               pos.x = TileMap.originX + pos.x * TileMap.tileWidth + TileMap.tileScale;
               pos.y = TileMap.originY + pos.y * TileMap.tileHeight + TileMap.tileScale;
               // A two-step cell sharing a row or column with fromPos lies straight ahead, so only
               // diagonal skips are taken.
               if(this.fromPos.x == pos.x || this.fromPos.y == pos.y) {
                  this.toPos.set((Vector2)this.path.items()[this.pathIndex + 1]);
                  (pos = this.toPos).x = TileMap.originX + pos.x * TileMap.tileWidth + TileMap.tileScale;
                  pos = this.toPos;
                  pos.y = TileMap.originY + pos.y * TileMap.tileHeight + TileMap.tileScale;
               } else {
                  this.toPos.set(pos);
                  // The extra increment consumes the skipped cell, so pathIndex + 1 again names
                  // the cell the marker is heading to.
                  ++this.pathIndex;
               }
            }
         }

         // Diagonal moves switch to set 18 and straight ones back to 9; dir packs a non-decreasing
         // x as 1 and a non-decreasing y as 2. From (10,10) to (20,5) gives dir 1 and facing 18.
         if(this.state == 9 || this.state == 18) {
            if(this.fromPos.x != this.toPos.x && this.fromPos.y != this.toPos.y) {
               this.state = 18;
               int dir = 0;
               if(this.toPos.x >= this.fromPos.x) {
                  ++dir;
               }

               if(this.toPos.y >= this.fromPos.y) {
                  dir += 2;
               }

               if(dir == 1) {
                  this.facing = this.state + 0;
               } else if(dir == 0) {
                  this.facing = this.state + 1;
               } else if(dir == 3) {
                  this.facing = this.state + 2;
               } else {
                  this.facing = this.state + 3;
               }
            } else {
               this.state = 9;
            }
         }

         // Straight offsets: +0 for rising x, +1 for falling x, +2 for falling y, +3 for rising y,
         // and +1 when the marker did not move.
         if(this.state != 18) {
            if(this.fromPos.x < this.toPos.x) {
               this.facing = this.state + 0;
            } else if(this.fromPos.x > this.toPos.x) {
               this.facing = this.state + 1;
            } else if(this.fromPos.y > this.toPos.y) {
               this.facing = this.state + 2;
            } else if(this.fromPos.y < this.toPos.y) {
               this.facing = this.state + 3;
            } else {
               this.facing = this.state + 1;
            }
         }
      }

      // The tick that ends the delay spawns the first unit, regardless of unitCount, but updates
      // no units; that begins on the next tick.
      if(!this.started) {
         this.elapsed += delta;
         if(this.elapsed >= (long)this.startDelay) {
            this.started = true;
            // Whichever wave starts while Level.stageStarted is set clears it and resets the
            // level's transition and creep progress values.
            if(Level.stageStarted) {
               Level.stageStarted = false;
               Level.transitionState = -1;
               Level.transitionElapsed = 0L;
               Level.creepProgress = 0L;
            }

            this.spawnUnit();
         }
      } else {
         if(this.spawned < this.unitCount) {
            this.spawnTimer += delta;
            if(this.spawnTimer >= (long)this.spawnInterval) {
               // Zeroing, not subtracting, drops the overshoot, so the real spacing can run later
               // than spawnInterval by up to one frame.
               this.spawnTimer = 0L;
               this.spawnUnit();
            }
         }

         for(int index = 0; index < this.units.size; ++index) {
            Enemy2 unit;
            (unit = (Enemy2)this.units.items()[index]).update(delta);
            // A done unit is either removed (killed), finished (reached the exit), or neither, in
            // which case it is only dropped from the list.
            if(unit.isDone()) {
               if(unit.removed) {
                  if(Config.vibrationOn && this.lastUnit == unit) {
                     Application.vibrate(300);
                  }

                  ++Level.kills;
                  // Five or more kills in a row qualify for a star roll; maxSpawns caps stars for
                  // the level and is set on first use, 6 when playCount is 1 and 3 otherwise.
                  if(++Level.killStreak >= 5) {
                     if(Level.maxSpawns == -1) {
                        Level.maxSpawns = Level.playCount == 1?6:3;
                     }

                     // The roll passes when a 1..1000 draw is at most 1500/(playCount+1): 1500 for
                     // playCount 0, 750 for 1, 500 for 2. Only a granted star resets the streak,
                     // so after a failed roll each later kill rolls again.
                     if(Level.spawnedCount < Level.maxSpawns && Game.randomBetween(1, 1000) <= 1500 / (Level.playCount + 1)) {
                        Game.level.showStar(unit.nextPixelPos.x, unit.nextPixelPos.y, 1);
                        Level.addStars(1);
                        ++Level.spawnedCount;
                        Level.killStreak = 0;
                        Level.spawnCooldown = 200;
                     }

                     // Incremented on every qualifying kill, whether or not the roll granted a
                     // star.
                     ++Level.selectedTower;
                  }

                  // Killing the wave's last unit with at least 4 remaining steps, gold at two
                  // thirds of totalGold or more (200 of 300) and at least 3 units in the wave gets
                  // the same roll, but leaves the streak alone.
                  if(unit.remainingSteps >= 4 && Level.gold >= Level.totalGold * 2 / 3 && this.unitCount >= 3 && this.lastUnit == unit) {
                     if(Level.maxSpawns == -1) {
                        Level.maxSpawns = Level.playCount == 1?6:3;
                     }

                     if(Level.spawnedCount < Level.maxSpawns && Game.randomBetween(1, 1000) <= 1500 / (Level.playCount + 1)) {
                        Game.level.showStar(unit.nextPixelPos.x, unit.nextPixelPos.y, 1);
                        Level.addStars(1);
                        ++Level.spawnedCount;
                     }

                     ++Level.selectedTower;
                  }

                  // Units whose startDelay is 8 drop remainingSteps/5 + 1 stars, clipped to what
                  // maxSpawns still allows: remainingSteps 12 gives 3, and with maxSpawns 3 and
                  // spawnedCount 2 only 1 is added and spawnedCount becomes 3.
                  if(unit.startDelay == 8) {
                     if(Level.maxSpawns == -1) {
                        Level.maxSpawns = Level.playCount == 1?6:3;
                     }

                     if(Level.spawnedCount < Level.maxSpawns && Game.randomBetween(1, 1000) <= 1500 / (Level.playCount + 1)) {
                        Game.level.showStar(unit.nextPixelPos.x, unit.nextPixelPos.y, unit.remainingSteps / 5 + 1);
                        int drops;
                        if((drops = unit.remainingSteps / 5 + 1) > Level.maxSpawns - Level.spawnedCount) {
                           drops = Level.maxSpawns - Level.spawnedCount;
                           Level.spawnedCount = Level.maxSpawns;
                        } else {
                           Level.spawnedCount += drops;
                        }

                        Level.addStars(drops);
                     }

                     Level.selectedTower += unit.remainingSteps / 5 + 1;
                  }

                  // Any richSlot other than -1 doubles the reward, both credited and shown.
                  if(Difficulty.richSlot == -1) {
                     Level.addGold(unit.reward);
                     Game.level.showGold(unit.nextPixelPos.x, unit.nextPixelPos.y, unit.reward);
                  } else {
                     Level.addGold(unit.reward * 2);
                     Game.level.showGold(unit.nextPixelPos.x, unit.nextPixelPos.y, unit.reward * 2);
                  }

                  // Until bit 2 of OldArena is set, kills are counted in GamePlay.playTime; the
                  // 1000th sets the bit and posts the bonus message, which therefore appears once.
                  if(!OldArena.isBitSet(2)) {
                     ++GamePlay.playTime;
                     if(GamePlay.playTime >= 1000) {
                        OldArena.setBit(2, true);
                        Game.gameScreen.addEntry(Resources.bonusMessage, -2, 0, 0, 0, 0, 0, 0, false);
                     }
                  }
               } else if(unit.finished) {
                  // A startDelay 8 unit reaching the exit sets lives to 0 at once.
                  if(unit.startDelay == 8) {
                     Level.lives = 0;
                     if(Config.soundOn) {
                        SoundPlayer.request(Resources.soundLeak, 1);
                     }

                     if(Config.vibrationOn) {
                        Application.vibrate(300);
                     }
                  } else if(Difficulty.armorCharges == 0) {
                     --Level.lives;
                     if(Config.soundOn) {
                        SoundPlayer.request(Resources.soundLeak, 1);
                     }

                     if(Config.vibrationOn) {
                        Application.vibrate(300);
                     }
                  } else {
                     Difficulty.stepArmor();
                     if(Difficulty.richSlot == -1) {
                        Level.addGold(unit.reward);
                        Game.level.showGold(unit.nextPixelPos.x, unit.nextPixelPos.y, unit.reward);
                     } else {
                        Level.addGold(unit.reward * 2);
                        Game.level.showGold(unit.nextPixelPos.x, unit.nextPixelPos.y, unit.reward * 2);
                     }
                  }

                  // Set for every unit that reached the exit, including one absorbed by armor, so
                  // the lives display is redrawn.
                  Level.livesDirty = true;
               }

               // Decrementing index after removeAt keeps the element that shifted into this slot
               // from being skipped.
               this.units.removeAt(index);
               --index;
            }
         }
      }

   }

   /**
    * Creates one unit of waveType's class at spawnPoint with Level.exitPoint as its target, calls
    * planMove, adds it to units, and records it as lastUnit when it is the unitCount-th spawned.
    */
   private void spawnUnit() {
      Enemy2 unit;
      if(this.waveType == 1) {
         unit = new DifficultyScreen();
      } else if(this.waveType == 2) {
         unit = new Level2();
      } else if(this.waveType == 3) {
         unit = new PathEnemy();
      } else if(this.waveType == 4) {
         unit = new Jumper();
      } else if(this.waveType == 5) {
         unit = new Enemy();
      } else if(this.waveType == 6) {
         unit = new Creep2();
      } else if(this.waveType == 7) {
         unit = new BasicUnit();
      } else {
         if(this.waveType != 8) {
            throw new RuntimeException("wrong1or903280spawn3creep");
         }

         unit = new BossMonster();
      }

      unit.placeAt(this.spawnPoint.x, this.spawnPoint.y);
      int exitX = Level.exitPoint.x;
      int exitY = Level.exitPoint.y;
      int targetX = exitX;
      Enemy2 spawnedUnit = unit;
      unit.targetPixel.x = targetX;
      spawnedUnit.targetPixel.y = exitY;
      unit.planMove();
      this.units.add(unit);
      ++this.spawned;
      if(this.spawned == this.unitCount) {
         this.lastUnit = this.units.items()[this.units.size - 1];
      }

   }

   /**
    * Fills path with the route from spawnPoint to the exit, using the search that matches
    * waveType. It returns false when the search fails, leaving the marker fields unchanged.
    */
   public final boolean startPath() {
      boolean found;
      if(this.waveType == 4) {
         found = Game.tileMap.findPathDiagonal(this.spawnPoint.x, this.spawnPoint.y, Level.exitPoint.x, Level.exitPoint.y, this.path);
      } else if(this.waveType == 6) {
         found = Game.tileMap.findPathWeighted(this.spawnPoint.x, this.spawnPoint.y, Level.exitPoint.x, Level.exitPoint.y, this.path);
      } else {
         found = Game.tileMap.findPath(this.spawnPoint.x, this.spawnPoint.y, Level.exitPoint.x, Level.exitPoint.y, this.path);
      }

      if(found) {
         // pathIndex -1 with moveTimer 333 makes the very next update step onto cell 0 and aim at
         // cell 1.
         this.pathIndex = -1;
         this.fromPos.set((Vector2)this.path.items()[0]);
         Vector2 pos;
         (pos = this.fromPos).x = TileMap.originX + pos.x * TileMap.tileWidth + TileMap.tileScale;
         pos = this.fromPos;
         pos.y = TileMap.originY + pos.y * TileMap.tileHeight + TileMap.tileScale;
         this.toPos.set(this.fromPos);
         this.moveTimer = 333L;
      }

      return found;
   }

   /**
    * Scans units from last to first and returns false at the first one that is not done and whose
    * planMove returns false; otherwise, including for an empty list, it returns true. planMove is
    * called on each visited unit that is not done.
    */
   public final boolean isFinished() {
      for(int index = this.units.size - 1; index >= 0; --index) {
         Enemy2 unit;
         if(!(unit = (Enemy2)this.units.items()[index]).isDone() && !unit.planMove()) {
            return false;
         }
      }

      return true;
   }
}
