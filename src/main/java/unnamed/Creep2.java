/*
 * A creep enemy that heads for a tower it can reach, sets that tower off with launch() and then
 * leaves. loadLevelData fills static per-level values that each constructor copies, so it must run
 * before creeps are built. planMove fills plannedPath and picks targetTower. advanceMovement walks
 * the route and calls nextSegment on each new cell, and buildRoute sets lastWaypoint, whose
 * arrival turns on escaping. A tower's upgradable flag acts as a claim shared between creeps:
 * planMove skips towers claimed by another creep, and this creep sets and clears the flag on its
 * own target.
 */
package unnamed;

public final class Creep2 extends Enemy2 {
    private static int stepDelay;
    private static int diagonalDelay;
    private static int speed;
    private static int unitHp;
    private static int startGold;
    private static int unitPixelSpeed;
    public static int levelTime;
    private Tower4 targetTower;
    private boolean departed;
    private boolean escaping;
    private int lastWaypoint;
    private static int randomSeed = 0;
    private long exitTimer;

    /**
     * Integer.parseInt throws on a missing or non-numeric entry, and a zero speed divides by zero
     * below; diagonal delays are about sqrt(2) times the straight ones.
     */
    public static void loadLevelData(ConfigFile config) {
        speed = Integer.parseInt(config.get("speed"));
        unitHp = Integer.parseInt(config.get("hp"));
        startGold = Integer.parseInt(config.get("gold"));
        levelTime = Integer.parseInt(config.get("time"));
        unitPixelSpeed = speed * TileMap.tileWidth / 10;
        // Example: speed 20 gives stepDelay 1000/20 = 50, diagonalDelay 50*1414/1000 = 70 and
        // segmentDuration 10000/20 = 500; with tileWidth 20, unitPixelSpeed is 20*20/10 = 40.
        diagonalDelay = (stepDelay = 1000 / speed) * 1414 / 1000;
        Enemy2.segmentDuration = 10000 / speed;
    }

    public Creep2() {
        sprite = new Sprite(Game.catalog.creepBlockData, Game.catalog.creepBlockImage);
        sprite.setAnimation(0);
        sprite.setLooping();
        sprite.advance(Game.randomBetween(0, 140));
        hp = unitHp;
        reward = startGold;
        pixelSpeed = unitPixelSpeed;
        stepTime = stepDelay;
        diagStepTime = diagonalDelay;
        // -1 tells planMove to fill the step count on its first successful plan; nextSegment keeps
        // it current afterwards.
        remainingSteps = -1;
        TileMap.addObject(this);
        // Computed only while randomSeed is 0, so normally from the first creep: about 9/16 of
        // animation 3's total time, e.g. 1600 gives 800 + 100 = 900. It becomes the exitTimer
        // delay before the target tower is launched.
        if (randomSeed == 0) {
            randomSeed = sprite.getTotalTime(3);
            randomSeed = (randomSeed >> 1) + (randomSeed >> 4);
        }
        initSprite(4, unitHp);
        startDelay = 6;
    }

    /**
     * Returns false only when no path to targetPixel exists. Otherwise it scores each unlaunched,
     * reachable tower and picks one, leaving plannedPath aimed at it; when no tower qualifies,
     * targetTower is left as it was.
     */
    public final boolean planMove() {
        if (escaping) {
            return true;
        }
        if (!Game.tileMap.findPathWeighted(cell.x, cell.y, targetPixel.x, targetPixel.y, plannedPath)) {
            return false;
        }
        ObjectList candidates = new ObjectList((byte)5, (byte)3, 10);
        candidates.clear();
        int maxScore = 0;
        int totalScore = 0;
        int i;
        for (i = 0; i < TowerManager.towers.count; i++) {
            Tower4 tower = (Tower4)TowerManager.towers.items()[i];
            // A tower with upgradable set is claimed, so it counts only if it is already this
            // creep's target. Each findPathWeighted call overwrites plannedPath.
            if (!tower.launched && (!tower.upgradable || targetTower == tower)
                && Game.tileMap.findPathWeighted(cell.x, cell.y, tower.tileCell.x, tower.tileCell.y, plannedPath)) {
                // Price per path cell, times 100: price 50 over 10 cells scores 500, price 80 over
                // 20 cells scores 400.
                int score = tower.getPrice() * 100 / plannedPath.count;
                candidates.put(tower, score);
                if (score > maxScore) {
                    maxScore = score;
                }
            }
        }
        // Towers under half the best score are dropped, so the best always stays: scores 500, 400
        // and 200 give threshold 250, leaving a total of 900.
        int threshold = maxScore >> 1;
        if (candidates.count > 1) {
            int[] weights = candidates.intValues();
            for (i = 0; i < candidates.count; i++) {
                if (weights[i] < threshold) {
                    candidates.removeAt(i);
                    i--;
                } else {
                    totalScore += weights[i];
                }
            }
            // weighted random pick among the remaining towers
            int roll = Game.randomBelow(totalScore);
            int[] rollWeights = candidates.intValues();
            for (i = 0; i < candidates.count; i++) {
                // Subtracts weights in order until the roll goes negative: weights 500 and 400
                // with roll 650 give 150, then 150 - 400 < 0, picking the second tower.
                if ((roll -= rollWeights[i]) < 0) {
                    // Switching targets releases the old tower's claim; the path is then
                    // recomputed because the scoring loop left plannedPath aimed at the last tower
                    // it tested.
                    if (targetTower != null && targetTower != (Tower4)candidates.items()[i]) {
                        targetTower.upgradable = false;
                    }
                    targetTower = (Tower4)candidates.items()[i];
                    targetTower.upgradable = true;
                    Game.tileMap.findPathWeighted(cell.x, cell.y, targetTower.tileCell.x, targetTower.tileCell.y, plannedPath);
                    break;
                }
            }
        } else if (candidates.count == 1) {
            if (targetTower != null && targetTower != (Tower4)candidates.items()[0]) {
                targetTower.upgradable = false;
            }
            targetTower = (Tower4)candidates.items()[0];
            targetTower.upgradable = true;
            Game.tileMap.findPathWeighted(cell.x, cell.y, targetTower.tileCell.x, targetTower.tileCell.y, plannedPath);
        }
        pathIndex = 0;
        // A creep mid-step resumes at index 1; finishStep runs when the route's last cell is tile
        // type 2 or differs from the new path's next cell.
        if (moving) {
            pathIndex = 1;
            if (plannedPath.count > pathIndex + 1) {
                Rect last = (Rect)route.items()[route.count - 1];
                Vector2 next = (Vector2)plannedPath.items()[pathIndex + 1];
                if (Game.tileMap.tiles[last.x + last.y * TileMap.mapWidth] == 2 || last.x != next.x || last.y != next.y) {
                    finishStep();
                }
            }
        } else if (idle) {
            pathIndex = 1;
        }
        if (remainingSteps == -1) {
            remainingSteps = plannedPath.count - pathIndex;
        }
        return true;
    }

    /**
     * Restarts the segment timer and advances pathIndex, building the route to the next cell
     * unless escaping. Past the last cell the creep stops, and counts as finished only without a
     * target tower, because a creep with a target ends through the launch sequence in
     * advanceMovement.
     */
    protected final void nextSegment() {
        segmentStart = Enemy2.segmentDuration;
        pathIndex++;
        remainingSteps = plannedPath.count - pathIndex;
        if (pathIndex < plannedPath.count) {
            Vector2 nextCell = (Vector2)plannedPath.items()[pathIndex];
            if (!escaping) {
                chooseRoute(nextCell.x, nextCell.y);
                beginStep();
            }
        } else {
            moving = false;
            if (targetTower == null) {
                finished = true;
            }
        }
    }

    public final boolean isDone() {
        return removed | finished | departed;
    }

    public final void takeDamage(int damage) {
        // Damage is ignored only while escaping with animation 4 playing; on death the target's
        // claim is released, and TowerManager.changed is set only if that tower hasn't launched.
        if (!escaping || sprite.animation != 4) {
            hp -= damage;
            if (hp <= 0) {
                removed = true;
                if (targetTower != null) {
                    targetTower.upgradable = false;
                    if (!targetTower.launched) {
                        TowerManager.changed = true;
                    }
                }
                barWidth = 0;
            } else {
                // Example: barMaxWidth 20, hp 30, maxHp 120 gives 20*30/120 = 5.
                barWidth = barMaxWidth * hp / maxHp;
            }
        }
    }

    /**
     * Two clocks run: stepElapsed against currentStepTime moves the logical cell one route entry
     * at a time, while moveProgress against moveDuration moves pixelPos and pixelGoal, whose goal
     * looks up to two entries ahead. Route entries hold a cell in x/y and a sub-cell in
     * width/height.
     */
    public final void advanceMovement(long time) {
        Rect following;
        Rect waypoint;
        Rect next;
        Rect afterNext;
        if (pathIndex != -1 && plannedPath.count > 1 && pathIndex < plannedPath.count) {
            if (moving) {
                int segmentChanged = 0;
                stepElapsed += time;
                moveProgress = (int)(moveProgress + time);
                segmentStart = (int)(segmentStart - time);
                if (stepElapsed >= currentStepTime) {
                    routeIndex++;
                    if (routeIndex == lastWaypoint) {
                        escaping = true;
                    }
                    // Subtracting instead of zeroing carries the overshoot into the next step.
                    stepElapsed -= currentStepTime;
                    waypoint = (Rect)route.items()[routeIndex];
                    if (cell.x != waypoint.x || cell.y != waypoint.y) {
                        segmentChanged = 1;
                    }
                    cell.x = waypoint.x;
                    cell.y = waypoint.y;
                    targetCell.x = waypoint.width;
                    targetCell.y = waypoint.height;
                    // Ten sub-cells per tile: tileWidth 20, cell.x 3 and sub-cell 4 give originX +
                    // 60 + 9*20/20 = originX + 69. A move is diagonal when both sub-cell
                    // coordinates change.
                    nextPixelPos.x = TileMap.originX
                        + (cell.x * TileMap.tileWidth + ((targetCell.x << 1) + 1) * TileMap.tileWidth / 20);
                    nextPixelPos.y = TileMap.originY
                        + (cell.y * TileMap.tileHeight + ((targetCell.y << 1) + 1) * TileMap.tileHeight / 20);
                    if (routeIndex < lastRouteIndex) {
                        following = (Rect)route.items()[routeIndex + 1];
                        if (targetCell.x != following.width && targetCell.y != following.height) {
                            currentStepTime = diagStepTime;
                        } else {
                            currentStepTime = stepTime;
                        }
                    }
                }
                // When a pixel leg ends, pixelPos takes the old goal and the new goal lies two
                // entries ahead, or one near the route's end, with moveDuration the sum of those
                // steps' times.
                if (moveProgress >= moveDuration) {
                    moveProgress -= moveDuration;
                    if (routeIndex < lastRouteIndex) {
                        moveDuration = 0;
                        next = (Rect)route.items()[routeIndex + 1];
                        if (targetCell.x != next.width && targetCell.y != next.height) {
                            moveDuration += diagStepTime;
                        } else {
                            moveDuration += stepTime;
                        }
                        pixelPos.x = pixelGoal.x;
                        pixelPos.y = pixelGoal.y;
                        pixelGoal.x = TileMap.originX + (next.x * TileMap.tileWidth + ((next.width << 1) + 1) * TileMap.tileWidth / 20);
                        pixelGoal.y = TileMap.originY + (next.y * TileMap.tileHeight + ((next.height << 1) + 1) * TileMap.tileHeight / 20);
                        if (routeIndex < lastRouteIndex - 1) {
                            afterNext = (Rect)route.items()[routeIndex + 2];
                            if (next.width != afterNext.width && next.height != afterNext.height) {
                                moveDuration += diagStepTime;
                            } else {
                                moveDuration += stepTime;
                            }
                            pixelGoal.x = TileMap.originX
                                + (afterNext.x * TileMap.tileWidth + ((afterNext.width << 1) + 1) * TileMap.tileWidth / 20);
                            pixelGoal.y = TileMap.originY
                                + (afterNext.y * TileMap.tileHeight + ((afterNext.height << 1) + 1) * TileMap.tileHeight / 20);
                        }
                    }
                }
                if (segmentChanged != 0) {
                    nextSegment();
                }
            } else if (!idle) {
                nextSegment();
            }
        }
        // From an idle-or-lower animation, animation 3 starts and exitTimer is set to randomSeed;
        // once the timer runs out the target is launched once, guarded by launched. When animation
        // 3 ends, animation 4 plays with the creep held still, and its end marks the creep
        // departed.
        if (escaping) {
            exitTimer -= time;
            if (sprite.animation <= animIdle) {
                sprite.setAnimation(3);
                exitTimer = randomSeed;
            } else if (sprite.animation == 3) {
                if (exitTimer <= 0L && !targetTower.launched) {
                    targetTower.launch();
                }
                if (sprite.isFinished()) {
                    sprite.setAnimation(4);
                    idle = true;
                    moving = false;
                }
            } else if (sprite.animation == 4 && sprite.isFinished()) {
                departed = true;
            }
        }
        if (speedPercent == 100) {
            sprite.advance(time);
        } else {
            sprite.advanceScaled(time, speedPercent);
        }
    }

    /**
     * On the last path segment toward a target tower, sets lastWaypoint three entries before the
     * first route entry in the end cell, at least 1: a match at index 5 gives 2, at index 2 gives
     * 1.
     */
    public final void buildRoute(int startX, int startY, boolean moveRight, boolean moveDown, int endX, int endY) {
        super.buildRoute(startX, startY, moveRight, moveDown, endX, endY);
        if (targetTower != null && pathIndex == plannedPath.count - 1) {
            for (int i = 0; i < route.count; i++) {
                if (((Rect)route.items()[i]).x == endX && ((Rect)route.items()[i]).y == endY) {
                    lastWaypoint = i - 3;
                    if (lastWaypoint <= 0) {
                        lastWaypoint = 1;
                    }
                    break;
                }
            }
        }
    }
}
