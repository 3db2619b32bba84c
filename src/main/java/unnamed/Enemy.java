/*
 * Defines an enemy whose tuning values loadStats reads into static fields, which each constructor
 * then copies into the instance. Each update counts a timer down and, when it expires, switches
 * between a moving phase of moveTime and a waiting phase of waitTime. The enemy saves its sprite
 * pose and step state on one switch and restores them on the other. While waiting, takeDamage
 * scales hits by defense. planMove recomputes the path and can set pendingRestart so the next
 * resume calls nextSegment.
 */
package unnamed;

//enemy

public final class Enemy extends Enemy2 {
    private static int baseStep;
    private static int diagonalStep;
    private static int speed;
    private static int unitHp; //max hp
    private static int gold;
    private static int unitPixelSpeed;
    private static int waitTime;
    private static int moveTime;
    /**
     * Percentage of damage kept while waiting; it stays 60 until loadStats overwrites it.
     */
    private static int defense = 60;
    /**
     * True during the waiting phase, false while moving.
     */
    private boolean cooldown;
    private int timer;
    private int frame;
    private int savedFrame;
    private int savedDirection;
    private int savedState;
    /**
     * Set by planMove when a path is planned while idle, so that the resume in update restarts
     * with nextSegment.
     */
    private boolean pendingRestart = false;

    /**
     * Must run before any Enemy is built, because the constructor copies these statics. With speed
     * 5 and tileWidth 16, this gives pixel speed 8, baseStep 200, diagonalStep 282 (about baseStep
     * times root two) and segmentDuration 2000. A speed of 0 throws ArithmeticException.
     */
    public static void loadStats(final ConfigFile configFile) {
        speed = Integer.parseInt(configFile.get("speed"));
        unitHp = Integer.parseInt(configFile.get("hp"));
        gold = Integer.parseInt(configFile.get("gold"));
        waitTime = Integer.parseInt(configFile.get("wait_time"));
        moveTime = Integer.parseInt(configFile.get("move_time"));
        defense = Integer.parseInt(configFile.get("defense"));
        unitPixelSpeed = speed * TileMap.tileWidth / 10;
        baseStep = 1000 / speed;
        diagonalStep = 1414 * baseStep / 1000;
        segmentDuration = 10000 / speed;
    }

    public Enemy() {
        sprite = new Sprite(Game.catalog.creepBodyData, Game.catalog.creepBodyImage);
        sprite.setAnimation(0);
        sprite.setLooping();
        // A random start offset keeps enemies created together from animating in lockstep.
        sprite.advance(Game.randomBetween(0, 140));
        hp = unitHp;
        reward = gold;
        pixelSpeed = unitPixelSpeed;
        stepTime = baseStep;
        diagStepTime = diagonalStep;
        // -1 marks that no path has been counted yet; the first successful planMove replaces it.
        remainingSteps = -1;
        TileMap.addObject(this);
        cooldown = false;
        timer = moveTime;
        // Picks waiting animation 3 or 4 at random; update then alternates between the two.
        frame = 3 + Game.randomBetween(0, 1);
        initSprite(4, unitHp);
        startDelay = 5;
    }

    public final void update(long delta) {
        // Time overshoot is not carried over: each phase switch reloads the full moveTime or
        // waitTime.
        timer = (int)(timer - delta);
        if (timer <= 0) {
            if (cooldown) {
                cooldown = false;
                moving = true;
                idle = false;
                timer = moveTime;
                // On resuming, the step count is stashed in savedState and zeroed; entering the
                // next wait restores it.
                savedState = remainingSteps;
                remainingSteps = 0;
                TileMap.resetTimer();
                TowerManager.requestIdleReset();
                sprite.transform = (byte)savedDirection;
                sprite.setAnimation(savedFrame);
                sprite.setLooping();
                if (pendingRestart) {
                    nextSegment();
                    pendingRestart = false;
                }
            } else {
                cooldown = true;
                moving = false;
                idle = true;
                remainingSteps = savedState;
                TileMap.resetTimer();
                TowerManager.requestIdleReset();
                savedFrame = sprite.animation;
                savedDirection = sprite.transform;
                // The facing while waiting is chosen at random, either transform 0 or 2.
                byte newTransform = (byte)((Game.randomBetween(0, 1) == 0) ? 0 : 2);
                sprite.transform = newTransform;
                sprite.setAnimation(frame);
                frame = ((3 == frame) ? 4 : 3);
                timer = waitTime;
            }
        }
        super.update(delta);
    }

    /**
     * Integer division rounds down. With defense 60, a hit of 25 taken while waiting becomes
     * 25*60/100 = 15.
     */
    public final void takeDamage(final int damage) {
        if (cooldown) {
            super.takeDamage((damage * defense) / 100);
        }
        else {
            super.takeDamage(damage);
        }
    }
    
    /**
     * Returns false without touching pathIndex or remainingSteps when findPath finds no route to
     * the target.
     */
    public final boolean planMove() {
        if (!Game.tileMap.findPath(cell.x, cell.y, super.targetPixel.x, super.targetPixel.y, plannedPath)) {
            return false;
        }
        
        pathIndex = 0;
        if (moving) {
            // While moving, the first planned entry is skipped. The current step is finished early
            // only if the last route cell's tile is 2 or differs from the next planned cell. This
            // reads route's last item, so route must be non-empty here.
            pathIndex = 1;
            if (plannedPath.size > pathIndex + 1) {
                final Rect lastCell = (Rect)route.items()[route.size - 1];
                final Vector2 nextCell = (Vector2)plannedPath.items()[pathIndex + 1];
                if ((Game.tileMap.tiles[lastCell.x + lastCell.y * TileMap.mapWidth] == 2 || lastCell.x != nextCell.x) || lastCell.y != nextCell.y) {
                    finishStep();
                }
            }
        }
        else if (idle) {
            // An idle enemy drops its step now and defers restarting to the resume in update.
            finishStep();
            pendingRestart = true;
        }
        // Example: a moving enemy with a 6-entry path starts at index 1, so remainingSteps becomes
        // 5.
        if (remainingSteps == -1) {
            remainingSteps = plannedPath.size - pathIndex;
        }
        return true;
    }
}
