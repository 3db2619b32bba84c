/*
 * Moves an enemy along a path of grid waypoints, with each tile split into a 10 by 10 grid of
 * sub-cells. planMove asks the tile map for the waypoints. nextSegment then turns the next
 * waypoint into a route of sub-cell steps through chooseRoute and buildRoute. advanceMovement,
 * driven by update each tick, walks that route on one clock while sliding the drawn pixel position
 * on another. computeDrawPos must run before draw, because draw reads the interpolated position it
 * stores; damage, a timed slow effect and a health bar sit on top of the movement state.
 */
package unnamed;

public abstract class Enemy2 {

    // === Animation constants (overridden per subclass) ===
    public int animUp = 0;       // animation used when moving up
    public int animDown = 1;     // animation used when moving down
    public int animIdle = 2;     // animation used when moving sideways

    // === Spawn & position ===
    public int startDelay = 0;
    public Vector2 pixelPos = new Vector2();        // pixel position the interpolation starts from
    public Vector2 nextPixelPos = new Vector2();    // pixel position of the current route step
    public Vector2 cell = new Vector2();            // current grid cell (col, row)
    public Vector2 targetCell = new Vector2();      // sub-cell offset within current cell (0-9 range)
    public Vector2 pixelGoal = new Vector2();       // current movement target pixel
    public Vector2 targetPixel = new Vector2();     // destination passed to the path search
    public Vector2 velocity = new Vector2();        // target sub-cell offset for the next route
    public Vector2 destCell = new Vector2();        // sub-cell offset at the end of the route
    public Vector2 moveSpeed = new Vector2();       // estimated velocity in px/sec

    /**
     * Slowing rescales stepTime and diagStepTime in place, and resetSpeed restores them from
     * baseStepTime.
     */
    protected int stepTime;         // ms per straight step
    protected int diagStepTime;     // ms per diagonal step

    // === Scoring ===
    public int reward;
    public int pixelSpeed;

    // === Movement state ===
    protected long stepElapsed = 0;    // elapsed time within current route step
    protected int currentStepTime;     // ms for current step
    protected int moveDuration;        // total duration across multi-step movement
    protected int moveProgress = 0;    // progress within current move
    protected boolean moving = false;  // currently traversing a route step
    protected boolean idle = false;    // no new segment is started while not moving
    public boolean finished = false;      // reached the end of the path
    public boolean removed = false;

    // === Pathfinding ===
    protected ObjectList plannedPath = new ObjectList((byte) 3, (byte) 5, 10);  // path search result: Vector2 waypoints
    /**
     * Each Rect uses x, y as the grid cell and width, height as the sub-cell offset 0 to 9, so
     * each entry is one sub-cell move; after chooseRoute trims it, entry 0 is the current
     * position.
     */
    protected ObjectList route = new ObjectList((byte) 3, (byte) 5, 15);        // per-step Rect list
    /**
     * -1 means no path yet, and advanceMovement leaves the position alone until planMove sets it.
     */
    protected int pathIndex = -1;
    /**
     * Waypoints left from pathIndex to the end of plannedPath; getPriority ranks enemies by it.
     */
    protected int remainingSteps = 0;
    /**
     * beginStep fixes this to the last route entry, while routeIndex is the entry the enemy
     * currently occupies.
     */
    protected int lastRouteIndex = -1;
    protected int routeIndex = 0;

    // === Prediction ===
    protected Vector2 predicted = new Vector2();
    protected long pendingTime = 500;  // time since last path refresh (>=500 triggers recalc)

    // === Segment timing ===
    protected int segmentStart;
    /**
     * Static, so one leg duration is shared by every enemy.
     */
    protected static int segmentDuration;

    // === Visuals ===
    protected Sprite sprite;
    private Sprite effect;  // slow effect overlay sprite
    /**
     * hp is not set here or in initSprite; takeDamage compares it with maxHp to size the bar.
     */
    protected int hp;
    protected int maxHp;
    /**
     * An eighth of the frame height, set by initSprite.
     */
    private int barOffsetY;
    protected int barWidth;
    protected int barMaxWidth;
    /**
     * Frame height from initSprite; the bar is drawn this far above drawPos.
     */
    private int barY;
    private Vector2 drawPos = new Vector2();

    /**
     * Static bar height shared by all enemies.
     */
    public static int barHeight;

    // === Slow effect ===
    protected int speedPercent;   // 100 = normal, <100 = slowed
    private long slowTimer;       // countdown for slow effect expiration
    private int baseStepTime;     // base stepTime before slow modifications

    /**
     * Places the enemy at centre sub-cell (5,5) of a grid cell. The pixel formula origin +
     * cell*tile + (2*sub+1)*tile/20 gives the centre of a sub-cell and is used throughout:
     * tileWidth 40 and sub 5 give 11*40/20 = 22 px into the tile. moveDuration is 1 rather than 0
     * because computeDrawPos and finishStep divide by it.
     */
    public final void placeAt(int col, int row) {
        this.cell.x = col;
        this.cell.y = row;
        targetCell.x = 5;
        destCell.x = 5;
        targetCell.y = 5;
        this.destCell.y = 5;
        this.stepElapsed = 0;
        this.moveProgress = 0;
        this.moveDuration = 1;
        this.pixelPos.x = TileMap.originX + this.cell.x * TileMap.tileWidth
                + (((this.targetCell.x << 1) + 1) * TileMap.tileWidth) / 20;
        this.pixelPos.y = TileMap.originY + this.cell.y * TileMap.tileHeight
                + (((this.targetCell.y << 1) + 1) * TileMap.tileHeight) / 20;
        this.pixelGoal.x = this.pixelPos.x;
        this.pixelGoal.y = this.pixelPos.y;
        this.speedPercent = 100;
        // stepTime must hold its unslowed value before this call, since resetSpeed restores from
        // this copy.
        this.baseStepTime = this.stepTime;
        this.effect = new Sprite(Game.catalog.creepEffectData, Game.catalog.creepEffectImage);
    }

    /**
     * Starts walking a freshly built route from entry 0. It reads entry 1, so the route needs at
     * least two entries. A step is straight when either sub-cell coordinate stays the same and
     * diagonal only when both change, which picks stepTime or diagStepTime for the first step.
     */
    public void beginStep() {
        this.moving = true;
        this.lastRouteIndex = this.route.size - 1;
        this.routeIndex = 0;
        Rect next = (Rect) this.route.items()[this.routeIndex + 1];
        if (this.targetCell.x == next.width || this.targetCell.y == next.height) {
            this.currentStepTime = this.stepTime;
        } else {
            this.currentStepTime = this.diagStepTime;
        }
    }

    /**
     * Takes elapsed ms and feeds it to the path refresh timer, the slow effect and movement, in
     * that order.
     */
    public void update(long elapsed) {
        this.pendingTime += elapsed;
        if (this.slowTimer > 0L) {
            // Once the animation started by setSpeedPercent ends, animation 18 is replayed each
            // time it ends, for as long as the slow lasts.
            if (this.effect.isFinished()) {
                this.effect.setAnimation(18);
            }
            this.slowTimer -= elapsed;
            this.effect.advance(elapsed);
        } else if (this.speedPercent != 100) {
            // After the 500 ms slow timer has run out, speeds return to normal on the next tick.
            this.resetSpeed();
        }

        this.advanceMovement(elapsed);
    }

    /**
     * Movement uses two clocks. stepElapsed advances the logical position (cell, targetCell) one
     * route entry at a time, while moveProgress interpolates the drawn position from pixelPos to
     * pixelGoal over moveDuration. At most one route entry is taken per call, and leftover time is
     * carried over by subtraction rather than dropped.
     */
    public void advanceMovement(long elapsed) {
        // Position stays put until planMove has set pathIndex and the path has at least two
        // waypoints, though the sprite still animates below.
        if (this.pathIndex != -1 && this.plannedPath.size > 1 && this.pathIndex < this.plannedPath.size) {
            if (this.moving) {
                boolean enteredNewCell = false;
                this.stepElapsed += elapsed;
                this.moveProgress = (int) (this.moveProgress + elapsed);
                // Keeps counting down past zero, so positionAt can place times relative to the
                // start of the current leg.
                this.segmentStart = (int) (this.segmentStart - elapsed);
                if (this.stepElapsed >= this.currentStepTime) {
                    ++this.routeIndex;
                    this.stepElapsed -= this.currentStepTime;
                    Rect step = (Rect) this.route.items()[this.routeIndex];
                    if (this.cell.x != step.x || this.cell.y != step.y) {
                        enteredNewCell = true;
                    }

                    this.cell.x = step.x;
                    this.cell.y = step.y;
                    this.targetCell.x = step.width;
                    this.targetCell.y = step.height;
                    this.nextPixelPos.x = TileMap.originX + this.cell.x * TileMap.tileWidth + (((this.targetCell.x << 1) + 1) * TileMap.tileWidth) / 20;
                    this.nextPixelPos.y = TileMap.originY + this.cell.y * TileMap.tileHeight + (((this.targetCell.y << 1) + 1) * TileMap.tileHeight) / 20;
                    // The last entry has no successor, so currentStepTime keeps its previous value
                    // there.
                    if (this.routeIndex < this.lastRouteIndex) {
                        Rect next = (Rect) this.route.items()[this.routeIndex + 1];
                        if (this.targetCell.x == next.width || this.targetCell.y == next.height) {
                            this.currentStepTime = this.stepTime;
                        } else {
                            this.currentStepTime = this.diagStepTime;
                        }
                    }
                }

                // The pixel window spans up to two route entries ahead: the old goal becomes the
                // new start, and the goal moves to entry routeIndex+2 with both step times summed.
                // With stepTime 100 and one diagonal of 141, the window lasts 241 ms.
                if (this.moveProgress >= this.moveDuration) {
                    this.moveProgress -= this.moveDuration;
                    if (this.routeIndex < this.lastRouteIndex) {
                        this.moveDuration = 0;
                        Rect next = (Rect) this.route.items()[this.routeIndex + 1];
                        if (this.targetCell.x != next.width && this.targetCell.y != next.height) {
                            this.moveDuration += this.diagStepTime;
                        } else {
                            this.moveDuration += this.stepTime;
                        }

                        this.pixelPos.x = this.pixelGoal.x;
                        this.pixelPos.y = this.pixelGoal.y;
                        this.pixelGoal.x = TileMap.originX + next.x * TileMap.tileWidth + (((next.width << 1) + 1) * TileMap.tileWidth) / 20;
                        this.pixelGoal.y = TileMap.originY + next.y * TileMap.tileHeight + (((next.height << 1) + 1) * TileMap.tileHeight) / 20;
                        // With only one entry left after the current one, the goal stays at that
                        // entry and the window covers a single step.
                        if (this.routeIndex < this.lastRouteIndex - 1) {
                            Rect afterNext = (Rect) this.route.items()[this.routeIndex + 2];
                            if (next.width != afterNext.width && next.height != afterNext.height) {
                                this.moveDuration += this.diagStepTime;
                            } else {
                                this.moveDuration += this.stepTime;
                            }

                            this.pixelGoal.x = TileMap.originX + afterNext.x * TileMap.tileWidth + (((afterNext.width << 1) + 1) * TileMap.tileWidth) / 20;
                            this.pixelGoal.y = TileMap.originY + afterNext.y * TileMap.tileHeight + (((afterNext.height << 1) + 1) * TileMap.tileHeight) / 20;
                        }
                    }
                }

                // Entering a new grid cell builds the route to the next waypoint at once, appended
                // after the unwalked part of the current route.
                if (enteredNewCell) {
                    this.nextSegment();
                }
            } else if (!this.idle) {
                // Covers the first leg and the leg after finishStep, unless idle is set.
                this.nextSegment();
            }
        }

        // speedPercent != 100 → use scaled advance
        if (this.speedPercent == 100) {
            this.sprite.advance(elapsed);
        } else {
            this.sprite.advanceScaled(elapsed, this.speedPercent);
        }
    }

    /**
     * Asks the tile map for a waypoint path from the current cell to targetPixel's coordinates. It
     * returns false, with other state untouched, when no path is found. While moving, pathIndex
     * starts at 1, and the current route is kept only when its last entry lies on a tile whose
     * value is not 2 and in the same cell as waypoint 2. Otherwise finishStep stops the enemy
     * where it is drawn, so the next tick starts a fresh leg.
     */
    public boolean planMove() {
        if (!Game.tileMap.findPath(this.cell.x, this.cell.y,
                this.targetPixel.x, this.targetPixel.y, this.plannedPath)) {
            return false;
        } else {
            this.pathIndex = 0;
            if (this.moving) {
                this.pathIndex = 1;
                if (this.plannedPath.size > 1) {
                    Rect lastStep = null;
                    if (this.route.size > 0) {
                        lastStep = (Rect) this.route.items()[this.route.size - 1];
                    }

                    Vector2 nextWaypoint = null;
                    if (this.plannedPath.size > this.pathIndex + 1) {
                        nextWaypoint = (Vector2) this.plannedPath.items()[this.pathIndex + 1];
                    }

                    // Index 2 is the waypoint after the one at pathIndex 1.
                    if (lastStep != null && nextWaypoint != null
                            && Game.tileMap.tiles[lastStep.x
                            + lastStep.y * TileMap.mapWidth] != 2) {
                        if (lastStep.x != nextWaypoint.x || lastStep.y != nextWaypoint.y) {
                            this.finishStep();
                        }
                    } else {
                        this.finishStep();
                    }
                }
            } else if (this.idle) {
                this.pathIndex = 1;
            }

            // -1 marks remainingSteps as unknown; any other value is left for nextSegment to
            // update.
            if (this.remainingSteps == -1) {
                this.remainingSteps = this.plannedPath.size - this.pathIndex;
            }

            return true;
        }
    }

    /**
     * Picks the sub-cell offset, held in velocity, where the route into cell (destCol, destRow)
     * should end, then counts the sub-cell moves along each axis for buildRoute. The end offset
     * leans toward the waypoint after this one, and a randomBetween offset is used when the cells
     * beside that diagonal are not both passable.
     */
    protected void chooseRoute(int destCol, int destRow) {
        // velocity starts at the sub-cell offset where the previous route ended
        this.velocity.x = this.destCell.x;
        this.velocity.y = this.destCell.y;
        // drop route steps that lie before the current position
        Rect first;
        // Afterwards entry 0 is the current cell and sub-cell, or the route is empty if no entry
        // matches, which keeps beginStep's index 0 aligned with the enemy.
        while (0 < this.route.size
                && ((first = (Rect) this.route.items()[0]).x != this.cell.x || first.y != this.cell.y
                || first.width != this.targetCell.x || first.height != this.targetCell.y)) {
            this.route.removeAt(0);
        }
        boolean moveRight = false;
        boolean moveDown = true;
        int dirX = 0;
        int dirY = 0;
        boolean diagonalClear = false;
        Vector2 nextWaypoint;
        // Looks one waypoint past the destination: when nextSegment calls this, pathIndex already
        // points at the destination.
        if (this.pathIndex < this.plannedPath.size - 1) {
            nextWaypoint = (Vector2) this.plannedPath.items()[this.pathIndex + 1];
            // A two-column jump sets only dirY, negated. A one-column jump sets both and flips
            // them when the destination is in the same column as the current cell.
            if (nextWaypoint.x - this.cell.x == 2 || nextWaypoint.x - this.cell.x == -2) {
                dirY = -(nextWaypoint.y - this.cell.y);
            } else if (nextWaypoint.x - this.cell.x == 1 || nextWaypoint.x - this.cell.x == -1) {
                dirX = -(nextWaypoint.x - this.cell.x);
                dirY = nextWaypoint.y - this.cell.y;
                if (destCol == this.cell.x) {
                    dirX = -dirX;
                    dirY = -dirY;
                }

                // The corner counts as clear only if both cells beside the diagonal are passable.
                if (Game.tileMap.isPassable(this.cell.x, nextWaypoint.y)
                        && Game.tileMap.isPassable(nextWaypoint.x, this.cell.y)) {
                    diagonalClear = true;
                }
            }
        }

        // A positive direction aims for sub-cell 8 and a negative one for 1 when the corner is
        // clear; otherwise the offset is 5 plus or minus a randomBetween value.
        if (dirX > 0) {
            if (diagonalClear) {
                this.velocity.x = 8;
            } else {
                this.velocity.x = 5 + Game.randomBetween(1, 3);
            }
        } else if (dirX < 0) {
            if (diagonalClear) {
                this.velocity.x = 1;
            } else {
                this.velocity.x = 5 - Game.randomBetween(1, 4);
            }
        } else if (dirY == 0) {
            // pull velocity.y back toward the cell center
            if (this.velocity.y < 4) {
                // With no lean on either axis, each offset moves about halfway toward the 4 to 5
                // band; the shift applies after the subtraction. Example: 0 becomes 0+(3>>1)=1,
                // then 2; 9 becomes 9-(3>>1)=8, then 7; 3 and 6 become 4 and 5.
                this.velocity.y += 3 - this.velocity.y >> 1;
                ++this.velocity.y;
            } else if (this.velocity.y > 5) {
                this.velocity.y -= this.velocity.y - 6 >> 1;
                --this.velocity.y;
            }

            // pull velocity.x back toward the cell center
            if (this.velocity.x < 4) {
                this.velocity.x += 3 - this.velocity.x >> 1;
                ++this.velocity.x;
            } else if (this.velocity.x > 5) {
                this.velocity.x -= this.velocity.x - 6 >> 1;
                --this.velocity.x;
            }
        }

        // dirY is applied after the centring, so a vertical lean overrides the centred y.
        if (dirY > 0) {
            if (diagonalClear) {
                this.velocity.y = 8;
            } else {
                this.velocity.y = 5 + Game.randomBetween(1, 3);
            }
        } else if (dirY < 0) {
            if (diagonalClear) {
                this.velocity.y = 1;
            } else {
                this.velocity.y = 5 - Game.randomBetween(1, 4);
            }
        }

        // Counts route entries per axis, including the start entry. Crossing into the next row
        // down takes 10 - destCell.y + velocity.y moves plus the start. From 5 to 8 in the next
        // row that is 10-5+8+1 = 14 entries, the last at 5+13 = 18, which wraps to 8. Within the
        // same row only the difference is counted.
        int stepsY;
        if (destRow > this.cell.y) {
            moveDown = true;
            stepsY = 10 - this.destCell.y + this.velocity.y;
            ++stepsY;
            // The animation is replaced only when its current number is at most animIdle, so
            // higher-numbered animations keep playing.
            if (this.sprite.animation <= this.animIdle) {
                this.sprite.animation = this.animDown;
                this.sprite.transform = 0;
            }
        } else if (destRow < this.cell.y) {
            moveDown = false;
            stepsY = this.destCell.y + 10 - this.velocity.y;
            ++stepsY;
            if (this.sprite.animation <= this.animIdle) {
                this.sprite.animation = this.animUp;
                this.sprite.transform = 0;
            }
        } else if (this.velocity.y > this.destCell.y) {
            stepsY = this.velocity.y - this.destCell.y;
            moveDown = true;
        } else if (this.velocity.y < this.destCell.y) {
            stepsY = -(this.velocity.y - this.destCell.y);
            moveDown = false;
        } else {
            stepsY = 0;
        }

        int stepsX;
        if (destCol > this.cell.x) {
            moveRight = true;
            stepsX = 10 - this.destCell.x + this.velocity.x;
            ++stepsX;
            if (this.sprite.animation <= this.animIdle) {
                this.sprite.animation = this.animIdle;
                // Sideways moves share animIdle; moving right sets transform 2 and moving left
                // sets transform 0.
                this.sprite.transform = 2;
            }
        } else if (destCol < this.cell.x) {
            moveRight = false;
            stepsX = this.destCell.x + 10 - this.velocity.x;
            ++stepsX;
            if (this.sprite.animation <= this.animIdle) {
                this.sprite.animation = this.animIdle;
                this.sprite.transform = 0;
            }
        } else if (this.velocity.x > this.destCell.x) {
            moveRight = true;
            stepsX = this.velocity.x - this.destCell.x;
        } else if (this.velocity.x < this.destCell.x) {
            moveRight = false;
            stepsX = -(this.velocity.x - this.destCell.x);
        } else {
            stepsX = 0;
        }

        this.buildRoute(stepsX, stepsY, moveRight, moveDown, destCol, destRow);
    }

    /**
     * Appends route entries from the previous route end, stepping the axis with more moves on
     * every entry and the other axis every interval entries. It then stores the new end offset in
     * destCell and an estimated px/sec velocity in moveSpeed.
     */
    public void buildRoute(int stepsX, int stepsY, boolean moveRight, boolean moveDown, int destCol, int destRow) {
        int col = this.cell.x;
        // Starts from destCell, the end of the previous route, not from targetCell.
        int subX = this.destCell.x;
        int row = this.cell.y;
        int subY = this.destCell.y;
        int counter = 0;
        // The old last entry is the same position as the first new one, so it is dropped to avoid
        // a duplicate.
        if (this.route.size > 0) {
            this.route.removeAt(this.route.size - 1);
        }

        int interval;
        int i;
        if (stepsX > stepsY) {
            // With no minor moves, interval is 0; counter is incremented from 0 before the check,
            // so it never equals 0 and the minor axis never moves.
            if (stepsY == 0) {
                interval = 0;
            } else {
                // Example: 14 x-moves and 4 y-moves give interval 3, so y steps after the 3rd,
                // 6th, 9th and 12th entries. With 14 and 7 the division is exact, interval is 2
                // and counter starts at 1, so y steps after the 1st, 3rd, 5th entries and so on.
                interval = stepsX / stepsY;
                if (stepsY * interval == stepsX) {
                    counter = interval >> 1;
                }
            }

            for (i = 0; i < stepsX; ++i) {
                Rect step = new Rect(col, row, subX, subY);
                this.route.add(step);
                if (moveRight) {
                    ++subX;
                    // Passing sub-cell 9 moves into destCol at sub-cell 0, and passing 0 moves
                    // into destCol at 9; col only ever becomes destCol.
                    if (subX == 10) {
                        col = destCol;
                        subX = 0;
                    }
                } else {
                    --subX;
                    if (subX == -1) {
                        col = destCol;
                        subX = 9;
                    }
                }

                ++counter;
                if (counter == interval) {
                    counter = 0;
                    if (moveDown) {
                        // The minor axis stops once it sits in the destination row at the chosen
                        // offset, so it does not run past velocity.y.
                        if (destRow != row || this.velocity.y != subY) {
                            ++subY;
                        }

                        if (subY == 10) {
                            row = destRow;
                            subY = 0;
                        }
                    } else {
                        if (destRow != row || this.velocity.y != subY) {
                            --subY;
                        }

                        if (subY == -1) {
                            row = destRow;
                            subY = 9;
                        }
                    }
                }
            }
        } else if (stepsX < stepsY) {
            if (stepsX == 0) {
                interval = 0;
            } else {
                interval = stepsY / stepsX;
                if (stepsX * interval == stepsY) {
                    counter = interval >> 1;
                }
            }

            for (i = 0; i < stepsY; ++i) {
                Rect step = new Rect(col, row, subX, subY);
                this.route.add(step);
                if (moveDown) {
                    ++subY;
                    if (subY == 10) {
                        row = destRow;
                        subY = 0;
                    }
                } else {
                    --subY;
                    if (subY == -1) {
                        row = destRow;
                        subY = 9;
                    }
                }

                ++counter;
                if (counter == interval) {
                    counter = 0;
                    if (moveRight) {
                        if (destCol != col || this.velocity.x != subX) {
                            ++subX;
                        }

                        if (subX == 10) {
                            col = destCol;
                            subX = 0;
                        }
                    } else {
                        if (destCol != col || this.velocity.x != subX) {
                            --subX;
                        }

                        if (subX == -1) {
                            col = destCol;
                            subX = 9;
                        }
                    }
                }
            }
        } else {
            // Equal counts move both axes on every entry, with no stop at the chosen offset.
            for (i = 0; i < stepsX; ++i) {
                Rect step = new Rect(col, row, subX, subY);
                this.route.add(step);
                if (moveRight) {
                    ++subX;
                    if (subX == 10) {
                        col = destCol;
                        subX = 0;
                    }
                } else {
                    --subX;
                    if (subX == -1) {
                        col = destCol;
                        subX = 9;
                    }
                }

                if (moveDown) {
                    ++subY;
                    if (subY == 10) {
                        row = destRow;
                        subY = 0;
                    }
                } else {
                    --subY;
                    if (subY == -1) {
                        row = destRow;
                        subY = 9;
                    }
                }
            }
        }

        // The route must hold at least one entry here.
        Rect last = (Rect) this.route.items()[this.route.size - 1];
        this.destCell.x = last.width;
        this.destCell.y = last.height;
        // i now holds the estimated route duration in ms
        i = (this.stepTime + this.diagStepTime >> 1) * (this.route.size - 1);
        // Displacement in px from the current position to the last entry, then scaled to px per
        // second. Example: one 40 px tile right plus 3 sub-cells (12 px) is 52 px, and
        // 52*1000/1680 = 30.
        this.moveSpeed.x = (last.x - this.cell.x) * TileMap.tileWidth + (last.width - this.targetCell.x) * TileMap.tileWidth / 10;
        this.moveSpeed.x = this.moveSpeed.x * 1000 / i;
        this.moveSpeed.y = (last.y - this.cell.y) * TileMap.tileHeight + (last.height - this.targetCell.y) * TileMap.tileHeight / 10;
        this.moveSpeed.y = this.moveSpeed.y * 1000 / i;
    }

    /**
     * Advances to the next waypoint, then builds and starts the route into it. Past the last
     * waypoint it stops and sets finished, which isDone reports; remainingSteps drops to 0 there.
     */
    protected void nextSegment() {
        this.segmentStart = segmentDuration;
        ++this.pathIndex;
        this.remainingSteps = this.plannedPath.size - this.pathIndex;
        if (this.pathIndex < this.plannedPath.size) {
            Vector2 waypoint = (Vector2) this.plannedPath.items()[this.pathIndex];
            this.chooseRoute(waypoint.x, waypoint.y);
            this.beginStep();
        } else {
            this.moving = false;
            this.finished = true;
        }
    }

    /**
     * Interpolates linearly between pixelPos and pixelGoal by moveProgress/moveDuration in integer
     * maths, e.g. 100 + (140-100)*60/240 = 110. The result is kept in drawPos for draw, and the
     * sprite is queued with the cell row and y shifted by tileScale.
     */
    public final void computeDrawPos() {
        int x = this.pixelPos.x + (this.pixelGoal.x - this.pixelPos.x)
                * this.moveProgress / this.moveDuration;
        int y = this.pixelPos.y + (this.pixelGoal.y - this.pixelPos.y)
                * this.moveProgress / this.moveDuration;
        this.drawPos.x = x;
        this.drawPos.y = y;
        Game.tileMap.queueSprite(this.cell.y, x, y + TileMap.tileScale, this.sprite, -1);
    }

    /**
     * At or below 0 hp the enemy is flagged removed with an empty bar. Otherwise the bar shrinks
     * in proportion: width 20 with hp 30 of 40 gives 15.
     */
    public void takeDamage(int damage) {
        this.hp -= damage;
        if (this.hp <= 0) {
            this.removed = true;
            this.barWidth = 0;
        } else {
            this.barWidth = this.barMaxWidth * this.hp / this.maxHp;
        }
    }

    /**
     * Returns a velocity in px per second, not a position. When pendingTime is at least 500, it
     * walks the route from routeIndex and sums step times starting from 1, so the divisor is never
     * zero. It returns a new vector with the average velocity to the first entry reached at or
     * after lookahead ms. If lookahead is never reached it uses the whole route, stores the result
     * in predicted and returns that field; a route with one entry or none gives zero.
     */
    public Vector2 predictPosition(int lookahead) {
        if (this.pendingTime >= 500L) {
            Vector2 result = new Vector2();
            result.x = this.nextPixelPos.x;
            result.y = this.nextPixelPos.y;
            Object[] steps = this.route.items();
            int time = 1;
            Rect current;
            Rect next;
            if (this.routeIndex >= 0 && this.routeIndex < this.route.size - 1) {
                for (int index = this.routeIndex; index < this.route.size - 1; ++index) {
                    current = (Rect) steps[index];
                    next = (Rect) steps[index + 1];
                    if (current.width != next.width && current.height != next.height) {
                        time += this.diagStepTime;
                    } else {
                        time += this.stepTime;
                    }

                    // Example: stepTime 100 with straight steps and lookahead 250 gives times 101,
                    // 201 and 301, so the third entry ahead is used with time 301.
                    if (time >= lookahead) {
                        result.x = (next.x - this.cell.x) * TileMap.tileWidth + (next.width - this.targetCell.x) * TileMap.tileWidth / 10;
                        result.x = result.x * 1000 / time;
                        result.y = (next.y - this.cell.y) * TileMap.tileHeight + (next.height - this.targetCell.y) * TileMap.tileHeight / 10;
                        result.y = result.y * 1000 / time;
                        return result;
                    }
                }
            }

            // Here time is the sum over all remaining steps, or 1 if the loop did not run.
            if (this.route.size > 1) {
                current = (Rect) steps[this.route.size - 1];
                result.x = (current.x - this.cell.x) * TileMap.tileWidth + (current.width - this.targetCell.x) * TileMap.tileWidth / 10;
                result.x = result.x * 1000 / time;
                result.y = (current.y - this.cell.y) * TileMap.tileHeight + (current.height - this.targetCell.y) * TileMap.tileHeight / 10;
                result.y = result.y * 1000 / time;
                this.predicted.x = result.x;
                this.predicted.y = result.y;
            } else {
                this.predicted.set(Vector2.ZERO);
            }

            return this.predicted;
        } else {
            return this.predicted;
        }
    }

    /**
     * Lower values mean fewer waypoints left, then further along the route: 3 waypoints left at
     * entry 4 give 3*10+9-4 = 35.
     */
    public final int getPriority() {
        return this.remainingSteps * 10 + 9 - this.routeIndex;
    }

    /**
     * Stops mid-route at the drawn point. pixelPos moves to the interpolated position and the goal
     * collapses onto it, so computeDrawPos keeps drawing the same spot. destCell becomes the
     * current sub-cell so the next chooseRoute starts here, and pathIndex 0 makes the next
     * nextSegment aim at waypoint 1. moveDuration returns to 1 to keep the divisor nonzero, and
     * pendingTime 500 makes the next predictPosition call recompute.
     */
    public final void finishStep() {
        this.moving = false;
        this.pathIndex = 0;
        this.pixelPos.x += (this.pixelGoal.x - this.pixelPos.x)
                * this.moveProgress / this.moveDuration;
        this.pixelPos.y += (this.pixelGoal.y - this.pixelPos.y)
                * this.moveProgress / this.moveDuration;
        this.pixelGoal.x = this.pixelPos.x;
        this.pixelGoal.y = this.pixelPos.y;
        this.destCell.x = this.targetCell.x;
        this.destCell.y = this.targetCell.y;
        this.stepElapsed = 0;
        this.moveProgress = 0;
        this.moveDuration = 1;
        this.route.clear();
        this.pendingTime = 500;
    }

    /**
     * The non-short-circuit | on two boolean fields gives the same result as ||.
     */
    public boolean isDone() {
        return this.removed | this.finished;
    }

    /**
     * Gives the grid cell expected at a time measured on the segmentStart countdown. Before
     * segmentStart it returns the live cell field itself. For the next segmentDuration ms it
     * returns a new vector built from waypoint pathIndex+1, and after that one built from
     * pathIndex+2. null means the path ends before that time.
     */
    public final Vector2 positionAt(int time) {
        if (time < this.segmentStart) {
            return this.cell;
        } else if (time >= this.segmentStart && time < this.segmentStart + segmentDuration) {
            if (this.pathIndex + 1 < this.plannedPath.size) {
                Vector2 waypoint = new Vector2((Vector2) this.plannedPath.items()[this.pathIndex + 1]);
                return waypoint;
            } else {
                return null;
            }
        } else if (this.pathIndex + 2 < this.plannedPath.size) {
            Vector2 waypoint = new Vector2((Vector2) this.plannedPath.items()[this.pathIndex + 2]);
            return waypoint;
        } else {
            return null;
        }
    }

    /**
     * Draws the health bar centred on drawPos and raised by the frame height from initSprite. It
     * is a full-width fill, then a fill of barWidth on top, then a full-width outline.
     */
    public final void draw(ClipGraphics g) {
        int left = this.drawPos.x - (this.barMaxWidth >> 1);
        int top = this.drawPos.y - this.barY + TileMap.tileScale - this.barOffsetY;
        // if slowed (speedPercent != 100) → draw effect overlay
        if (this.speedPercent != 100) {
            this.effect.position.x = this.drawPos.x;
            // The overlay sits 2*barOffsetY below the bar's top edge.
            this.effect.position.y = this.drawPos.y - this.barY + TileMap.tileScale + this.barOffsetY;
            this.effect.draw(g);
        }

        g.setColor(15747072);
        g.fillRectangle(left, top, this.barMaxWidth, barHeight);
        g.setColor(7386113);
        g.fillRectangle(left, top, this.barWidth, barHeight);
        g.setColor(0);
        g.drawRectangle(left, top, this.barMaxWidth, barHeight);
    }

    /**
     * Sizes the health bar from one sprite frame's bounds: bar width is the frame width, and
     * barOffsetY is an eighth of the frame height (48 gives 6). The bar starts full, and sprite
     * must be assigned before the call.
     */
    protected final void initSprite(int frame, int maxHp) {
        Rect bounds = new Rect(this.sprite.getFrameBounds(frame));
        this.barMaxWidth = bounds.width;
        this.barY = bounds.height;
        this.barWidth = this.barMaxWidth;
        this.barOffsetY = this.barY >> 3;
        this.maxHp = maxHp;
    }

    /**
     * Same end state as lethal damage, but hp is left unchanged.
     */
    public final void kill() {
        this.removed = true;
        this.barWidth = 0;
    }

    /**
     * Only a stronger slow (lower percent) replaces the current one; an equal percent refreshes
     * the 500 ms timer and a weaker one is ignored. resetSpeed runs first, so times scale from the
     * base instead of compounding: base 100 at 50 percent gives stepTime 200 and diagStepTime
     * 141*100/50 = 282. The overlay animation starts only when leaving normal speed.
     */
    public final void setSpeedPercent(int percent) {
        if (percent < this.speedPercent) {
            if (this.speedPercent == 100) {
                this.effect.setAnimation(17);
            }

            this.resetSpeed();
            this.speedPercent = percent;
            this.stepTime = this.stepTime * 100 / percent;
            this.diagStepTime = this.diagStepTime * 100 / percent;
            this.slowTimer = 500L;
        } else if (percent == this.speedPercent) {
            this.slowTimer = 500L;
        }
    }

    /**
     * diagStepTime is recomputed as stepTime times 1.414, about the square root of two, so 100 ms
     * gives 141; any diagonal time set elsewhere is replaced.
     */
    private void resetSpeed() {
        this.stepTime = this.baseStepTime;
        this.diagStepTime = this.stepTime * 1414 / 1000;
        this.speedPercent = 100;
    }
}
