/*
 * Drives a tower of type 6 that collects shots through queueShot and then launches them in update
 * as Transition effects. Each shot is aimed at a predicted intercept point, at an assisting
 * neighbour tower, or at a random nearby spot. scan runs when scanTimer has run out; it keeps or
 * replaces the own target through tryLockTarget and findIntercept. When that fails, scan asks
 * neighbouring towers of the same type by calling their scan, and the scanning flag stops the
 * recursion. The per-level tables are static and loadConfig fills them; it must run before the
 * first constructor, because reloadTime is derived there from radius, and prepare copies the
 * current level's values into instance fields.
 */
package unnamed;

/// Tower that fires shots at enemies and can borrow targets from
/// neighbouring towers of the same type.
public final class PoisonTower extends Tower4
{
    // ---- Animation IDs in the sprite sheet ----

    ///< Idle loop animation per level
    private static int[] walkFrames = new int[]{ 0, 5, 11 };
    ///< Attack animation per level (target to the right, or no target)
    private static int[] attackFrames = new int[]{ 1, 7, 12 };
    ///< Attack animation per level used when the target lies to the left
    private static int[] hitFrames = new int[]{ 3, 9, 14 };
    ///< Idle settle animation per level
    private static int[] idleFrames = new int[]{ 0, 6, 11 };

    // ---- Per-level tuning values (loaded from config) ----

    ///< Shot speed multiplier per level (percent)
    private static int[] speedMultiplier = new int[3];
    ///< Shot damage multiplier per level (percent)
    private static int[] damageMultiplier = new int[3];
    /**
     * Range per level in tenths of a tile, from which loadConfig derives the other range tables.
     * For example, radius 25 with tileWidth 16 gives a pixelRange of 40.
     */
    private static int[] radius = new int[3];
    /**
     * Shots allowed per second at each level; update resets ammo to this value every 1000 ms, so
     * unused shots never carry over.
     */
    private static int[] capacity = new int[3];
    ///< Gold cost per level
    public  static int[] gold = new int[3];
    /**
     * Square targeting range in cells, computed as (radius - 5) / 10 + 1: radius 25 gives 3 and
     * radius 5 gives 1.
     */
    private static int[] cellRange = new int[3];
    /**
     * Lookahead time per level, computed once in the constructor from radius and Tower2.speeds.
     * prepare copies it into targetOffset, which tryLockTarget adds when predicting the target's
     * cell.
     */
    private static int[] reloadTime = new int[3];
    /**
     * Computed as radius * 100000 / (Tower2.speeds[1] * speedMultiplier); prepare copies it into
     * aimDistance, but findIntercept overwrites aimDistance on every call.
     */
    private static int[] fireInterval = new int[3];
    /**
     * Range in pixels; prepare stores it in ringRadius.
     */
    private static int[] pixelRange = new int[3];
    /**
     * Squared pixel range, so scan can compare it against squared distances without taking a
     * square root.
     */
    private static int[] rangeSquared = new int[3];

    // ---- Per-instance state ----

    ///< Shot speed in pixels, used for lead prediction
    private int shotSpeed;
    ///< Range in cells, on both axes
    private int targetRange;
    ///< Time added when looking up the target's future cell
    private int targetOffset;
    /**
     * Longest shot flight time in ms, set by findIntercept as radius * 1000 / speed; it bounds the
     * intercept search.
     */
    private int aimDistance;
    /**
     * Same-type towers in range, each stored with its distCost value. scan rebuilds this list only
     * while retargetPending is set and walks it in stored order.
     */
    private ObjectList neighborQueue = new ObjectList((byte) 5, (byte) 3, 5);
    ///< Attack accumulated for the next shot (reset after fire)
    private ObjectList attackBuffer = new ObjectList((byte) 3, (byte) 3, 5);
    /**
     * Speed accumulated by queueShot for the next shot. fire scales it by speedMultiplier, and
     * both fire and fireAtRandom reset it to zero.
     */
    private ObjectList speedBuffer = new ObjectList((byte) 3, (byte) 3, 5);
    /**
     * When set, the next scan that reaches the neighbour phase rebuilds neighborQueue and then
     * clears the flag.
     */
    public boolean retargetPending = false;

    ///< Neighbouring tower whose target this one shares (null if none)
    private PoisonTower assistTurret = null;

    /**
     * distCost of the chosen assisting tower; scan divides it by the shot speed to set shotTime.
     */
    private int interceptDistance;
    /**
     * Shots left in the current second. fire spends one, while fireAtRandom spends none.
     */
    private int ammo;
    ///< Number of shots waiting to be fired
    private int pendingShots = 0;
    /* Attack animation duration; nonzero once the shared values are set up */
    protected static int sharedInitDone = 0;
    /**
     * True while this tower is in scan's neighbour phase, so neighbours that scan back toward it
     * skip it and the recursion ends.
     */
    private boolean scanning;

    // ---- Idle animation settle timings (level index 1 only) ----

    private static final int[] idleDelayMin = new int[]{ 0, 1000, 0 };
    /**
     * Bounds in ms for stateTimer. Only level index 1 has nonzero bounds, which matches the settle
     * branch in update that runs only at that level.
     */
    private static final int[] idleDelayMax = new int[]{ 0, 1500, 0 };

    ///< Countdown to the next random idle-settle event
    private long stateTimer;


    /**
     * Builds the sprite and starts the level-0 idle loop. The first time any instance is created,
     * it caches the attack animation length and derives reloadTime from radius values that
     * loadConfig must already have loaded.
     */
    public PoisonTower()
    {
        // scan matches on type 6 when it gathers neighbouring towers of this class.
        super.type = 6;

        idleSprite = new Sprite(Game.catalog.towerPassiveData,
                Game.catalog.towerPassiveImage);

        /* Create the shared rectangle once */
        if (selectedCell == null)
            selectedCell = new Rect(idleSprite.getFrameBounds(12));

        stateTimer = Game.randomBetween(idleDelayMin[0], idleDelayMax[0]);
        idleSprite.setAnimation(walkFrames[0]);
        idleSprite.setLooping();
        selected = false;

        if (sharedInitDone == 0)
        {
            // The stored length also acts as the once-only guard: a nonzero value marks the shared
            // setup as done, while a zero-length attack animation would let the setup run again on
            // the next construction.
            sharedInitDone = idleSprite.getTotalTime(attackFrames[0]);
            // Example: radius 25 with speeds[0] equal to 10 gives (6 + 25) * 1000 / 20 = 1550.
            reloadTime[0] = (6 + radius[0]) * 1000 / (Tower2.speeds[0] << 1);
            reloadTime[1] = (6 + radius[1]) * 1000 / (Tower2.speeds[1] << 1);
            reloadTime[2] = (6 + radius[2]) * 1000 / (Tower2.speeds[2] << 1);
        }

        assistTurret = null;
        target = null;
    }


    /**
     * Reads five integer keys per level, suffixed 0 to 2, and derives cellRange, pixelRange,
     * rangeSquared and fireInterval from them. Integer.parseInt throws NumberFormatException for
     * any value that is not a plain integer, which leaves later levels unset.
     */
    public static void loadConfig(ConfigFile config)
    {
        for (int lvl = 0; lvl < 3; lvl++)
        {
            speedMultiplier[lvl] = Integer.parseInt(
                    config.get("speed_multiplier_" + lvl));
            damageMultiplier[lvl] = Integer.parseInt(
                    config.get("damage_multiplier_" + lvl));
            radius[lvl] = Integer.parseInt(
                    config.get("radius_" + lvl));
            capacity[lvl] = Integer.parseInt(
                    config.get("capacity_" + lvl));
            gold[lvl] = Integer.parseInt(
                    config.get("gold_" + lvl));

            cellRange[lvl] = (radius[lvl] - 5) / 10 + 1;
            pixelRange[lvl] = radius[lvl] * TileMap.tileWidth / 10;
            rangeSquared[lvl] = pixelRange[lvl] * pixelRange[lvl];

            // Uses speeds[1] for every level; a zero speed or a zero multiplier throws
            // ArithmeticException.
            fireInterval[lvl] = radius[lvl] * 100000 /
                    (Tower2.speeds[1] * speedMultiplier[lvl]);
        }
    }


    // --- Tower4 abstract methods ---

    public final void setTickRate(int percent)
    {
    }


    /**
     * Total gold spent so far, found by summing gold for levels 0 through upgradeLevel; for
     * example, gold 50, 30 and 40 at level 1 gives 80.
     */
    public final int getPrice()
    {
        int total = 0;
        for (int i = 0; i <= super.upgradeLevel; i++)
            total += gold[i];
        return total;
    }


    /**
     * atLevel is used as an index without a check, so it must be 0 to 2.
     */
    public final int getUpgradePrice(int atLevel)
    {
        return gold[atLevel];
    }


    /**
     * Must run after upgradeLevel changes, because scan and tryLockTarget read these cached copies
     * rather than the tables.
     */
    protected final void prepare()
    {
        targetRange = cellRange[super.upgradeLevel];
        targetOffset = reloadTime[super.upgradeLevel];
        aimDistance = fireInterval[super.upgradeLevel];
        super.ringRadius = pixelRange[super.upgradeLevel];
    }


    /**
     * Per-frame driver. It counts down both timers, refills ammo, advances the sprite, launches at
     * most one queued shot, then steps the animation state in order: attack follow-up, end of the
     * custom sprite, then the level-1 idle settle.
     */
    protected final void update(long frameDelta)
    {
        // --- Frame tick ---
        super.fireTimer -= frameDelta;
        // scanTimer only counts down here; scan acts once it reaches zero and then sets it back to
        // 150.
        super.scanTimer -= frameDelta;

        // --- Periodic ammo refill ---
        if (super.fireTimer <= 0)
        {
            // Ammo is reset rather than topped up, once every 1000 ms of accumulated frame time.
            super.fireTimer = 1000;
            ammo = capacity[super.upgradeLevel];
        }

        // --- Advance animations ---

        if (super.customSprite)
            super.activeSprite.advance(frameDelta);
        else
            idleSprite.advance(frameDelta);

        /* Launch the queued shots */
        if (pendingShots > 0)
        {
            // Every branch below calls fire or fireAtRandom exactly once, so each frame consumes a
            // single queued shot.
            if (ammo > 0)
            {
                /* No own target: aim at the assisting tower, else at random */
                if (target == null)
                {
                    // Borrowed target: the shot flies to the assisting tower's position and
                    // carries assistTurret into the Transition.
                    if (assistTurret != null)
                        fire(assistTurret.pixelPos.x, assistTurret.pixelPos.y);
                    else 
                        fireAtRandom();
                }

                /* Otherwise, find time to intercept moving monster */
                else 
                {
                    // Neighbour-style prediction through predictPosition with no extra time, using
                    // the accumulated speed scaled by the level percentage as the shot speed.
                    anchor = findIntercept(false, 0,
                            speedBuffer.intValues()[0] *
                            speedMultiplier[super.upgradeLevel] / 100);

                    if (anchor != null)
                        fire(anchor.x, anchor.y);

                    /* No intercept available: fire at a random spot */
                    else
                    {
                        // anchor gets a fresh vector rather than staying null, so tryFinishAttack
                        // still has a point to face.
                        anchor = new Vector2();
                        fireAtRandom();
                    }

                }
            }

            else 
                fireAtRandom();
        }

        // --- Looping idle animation ---

        if (idleSprite.isFinished())
        {
            /* After an attack, continue with the following animation */
            if (super.firing)
            {
                // Plays the animation index right after the attack one, so attack 7 at level 1
                // continues with 8.
                idleSprite.setAnimation(idleSprite.animation + 1);
                super.firing = false;
            }

            /* Otherwise go back to the idle loop */
            else
            {
                // Every return to the idle loop restarts stateTimer, so the level-1 settle always
                // waits a fresh random delay.
                stateTimer = Game.randomBetween(idleDelayMin[super.upgradeLevel],
                        idleDelayMax[super.upgradeLevel]);
                idleSprite.setAnimation(walkFrames[super.upgradeLevel]);
                idleSprite.setLooping();
            }
        }

        // --- Custom sprite override ---

        if (super.customSprite)
        {
            if (super.activeSprite.isFinished())
            {
                // Once the custom animation ends, drawing falls back to idleSprite in its idle
                // loop.
                super.customSprite = false;
                stateTimer = Game.randomBetween(idleDelayMin[super.upgradeLevel],
                        idleDelayMax[super.upgradeLevel]);
                idleSprite.setAnimation(walkFrames[super.upgradeLevel]);
                idleSprite.setLooping();
            }
        }

        // --- Idle settle transitions (level index 1 only) ---

        if (idleSprite.animation == walkFrames[super.upgradeLevel] &&
                super.upgradeLevel == 1)
        {
            // After 1–1.5 s idle, shift to settle animation
            stateTimer -= frameDelta;
            // The settle animation starts once the random 1000 to 1500 ms delay has run out.
            if (stateTimer <= 0)
                idleSprite.setAnimation(idleFrames[super.upgradeLevel]);
        }

        else if (idleSprite.animation == idleFrames[super.upgradeLevel] &&
                idleSprite.isFinished())
        {
            // Settle animation finished — restart idle countdown
            stateTimer = Game.randomBetween(idleDelayMin[super.upgradeLevel],
                    idleDelayMax[super.upgradeLevel]);
            // Returns to the level-1 walk loop, so the branch above counts down again on the next
            // frame.
            idleSprite.setAnimation(walkFrames[super.upgradeLevel]);
        }

        // --- Visual effects ---
        
        updateEffects(frameDelta);
    }


    /**
     * Predicts where the target will be and returns an aim point, or null if the target cannot be
     * reached within aimDistance ms. With self set, it pushes target.moveSpeed forward by proc ms
     * and aims at half the flight time. Otherwise it uses target.predictPosition, refines the
     * flight time in three halving steps, and stores the result in shotTime. Requires a non-null
     * target and a nonzero intSpeed.
     */
    private Vector2 findIntercept(boolean self, int proc, int intSpeed)
    {
        Vector2 targetPos = new Vector2(target.nextPixelPos);
        Vector2 targetVelocity = new Vector2();

        /* Work out predictive values */
        aimDistance = radius[super.upgradeLevel] * 1000 / intSpeed;
        if (self)
            targetVelocity.set(target.moveSpeed);
        else 
            targetVelocity = target.predictPosition(aimDistance + proc);

        // Advance the target position by the given time
        if (self)
        {
            // Velocity is in pixels per 1000 ms, so proc 200 with velocity 30 moves the point 6
            // pixels.
            targetPos.x += targetVelocity.x * proc / 1000;
            targetPos.y += targetVelocity.y * proc / 1000;
        }

        // Coefficients of the intercept equation
        int dX = targetPos.x - super.pixelPos.x;
        int dY = targetPos.y - super.pixelPos.y;
        int a = targetVelocity.x * targetVelocity.x + targetVelocity.y * targetVelocity.y - shotSpeed * shotSpeed;
        int b = (dX * targetVelocity.x + dY * targetVelocity.y) << 1;
        int c = dX * dX + dY * dY;

        int aimGuess;
        int err;
        // Out of reach within the maximum flight time
        err = a / 10 * (aimDistance * aimDistance / 100) + b * aimDistance + c * 1000;
        if (err > 0)
            return null;

        // Own target: aim at the position after half the flight time
        if (self)
        {
            // Aims half the flight time ahead, so aimDistance 500 aims 250 ms ahead.
            aimGuess = aimDistance >> 1;
            return new Vector2(targetPos.x + aimGuess * targetVelocity.x / 1000, 
                    targetPos.y + aimGuess * targetVelocity.y / 1000);
        }

        else
        {
            // Binary search over flight time, starting at the midpoint. Each step halves the step
            // size and moves later while err stays positive, earlier otherwise, and the last step
            // takes back half of its move. With aimDistance 500 the steps are 125, 62 and 31 less
            // 15, so aim ends within 250 ± 203.
            aimGuess = aimDistance >> 1;
            int aim = aimDistance - aimGuess;
            for (int iter = 0; iter < 3; iter++)
            {
                aimGuess >>= 1;
                // Refine the flight time by halving steps
                err = a / 100 * (aim * aim / 10) + b * aim + c * 1000;
                if (err > 0)
                {
                    aim += aimGuess;
                    if (iter == 2)
                        aim -= aimGuess >> 1;
                }

                else
                {
                    aim -= aimGuess;
                    if (iter == 2)
                        aim += aimGuess >> 1;
                }
            }

            // The refined flight time becomes the shot's duration when fire passes shotTime to the
            // Transition.
            super.shotTime = aim;
            return new Vector2(targetPos.x + aim * targetVelocity.x / 1000,
                    targetPos.y + aim * targetVelocity.y / 1000);
        }
    }


    /**
     * Spends one ammo and one queued shot, then launches a Transition from the tower to the aim
     * point that lasts shotTime ms. It carries target, assistTurret and the buffered attack and
     * speed scaled by the level percentages; for example, attack 40 at 150 percent gives 60.
     */
    private void fire(int aimX, int aimY)
    {
        ammo--;
        pendingShots--;

        /* Shot with the accumulated attack and speed */
        Transition shot = new Transition(super.pixelPos.x, super.pixelPos.y,
                aimX, aimY, super.shotTime, target, assistTurret, 
                attackBuffer.intValues()[0] * 
                damageMultiplier[super.upgradeLevel] / 100, 
                speedBuffer.intValues()[0] * 
                speedMultiplier[super.upgradeLevel] / 100);
        super.effects.add(shot);

        // Reset attack and speed after each shot
        attackBuffer.removeAt(0);
        speedBuffer.removeAt(0);
    }


    /**
     * Consumes a queued shot without spending ammo and sends a Transition with no target and zero
     * attack and speed to a random point, clamped to the map bounds.
     */
    private void fireAtRandom()
    {
        pendingShots--;

        /* Place the shot up to two tiles away from the tower,
         * kept inside the map 
         */
        int rndX = Game.randomBetween(0, TileMap.tileWidth << 1);
        int rndY = Game.randomBetween(0, TileMap.tileWidth << 1);
        int distance = 0;
        // One of three fixed constants is chosen by whether each offset reaches a full tile, and
        // it is then divided by the level speed to give the flight time.
        if (rndX >= TileMap.tileWidth)
        {
            if (rndY >= TileMap.tileWidth)
                distance = 21213;
            else 
                distance = 15811;
        }

        else
        {
            if (rndY >= TileMap.tileWidth)
                distance = 15811;
            else 
                distance = 7071;
        }

        // Example: distance 7071 with speed 10 gives 707 ms.
        super.shotTime = distance / Tower2.speeds[super.upgradeLevel];

        // Pick a random quadrant
        int facing = Game.randomBetween(0, 3);
        if (facing == 0)
            rndX = -rndX;
        else if (facing == 2)
        {
            rndX = -rndX;
            rndY = -rndY;
        }        

        else if (facing == 3)
            rndY = -rndY;

        int destX;
        int destY;
        // Each axis is clamped separately to the map's pixel rectangle, so a point past an edge
        // lands on that edge.
        if ((destX = super.pixelPos.x + rndX) < TileMap.originX)
            destX = TileMap.originX;
        else if (destX > TileMap.rightX)
            destX = TileMap.rightX;
        if ((destY = super.pixelPos.y + rndY) < TileMap.originY)
            destY = TileMap.originY;
        else if (destY > TileMap.bottomY)
            destY = TileMap.bottomY;

        Transition shot = new Transition(super.pixelPos.x, super.pixelPos.y, 
                destX, destY, super.shotTime, null, null, 0, 0);
        super.effects.add(shot);

        // Any buffered attack and speed are discarded, not kept for the next aimed shot.
        attackBuffer.removeAt(0);
        speedBuffer.removeAt(0);
    }


    /// Keeps the current target if it stays in range and can be intercepted.
    private boolean tryLockTarget(int proc, int nodeSpeed)
    {
        // Checks the target's cell proc + targetOffset ms ahead against a square of ±targetRange
        // cells. For example, tower cell (5,5) with range 2 accepts cells 3 to 7 on each axis.
        // Requires target to be non-null.
        Vector2 predPos = target.positionAt(proc + targetOffset);
        if (predPos != null &&
                super.tileCell.x - predPos.x >= -targetRange &&
                super.tileCell.x - predPos.x <= targetRange &&
                super.tileCell.y - predPos.y >= -targetRange &&
                super.tileCell.y - predPos.y <= targetRange &&
                !target.isDone())
        {
            // A non-null self-mode aim point locks the target and stores the point in anchor. A
            // null one clears target, so scan moves on to the next enemy.
            Vector2 instanceIntercept = findIntercept(true, proc, nodeSpeed);
            if (instanceIntercept == null)
            {
                // Find other targets instead
                super.idle = false;
                target = null;
            }

            // Otherwise, monster lies within considerable range
            else
            {
                super.idle = true;
                super.anchor.set(instanceIntercept);
            }
        }

        else
        {
            super.idle = false;
            target = null;
        }

        // Here idle true means the tower holds a reachable target, which is how scan reads it.
        return super.idle;
    }


    /// Restarts the idle countdown and returns the idle loop animation.
    protected final int idleAnimation()
    {
        stateTimer = Game.randomBetween(idleDelayMin[super.upgradeLevel],
                idleDelayMax[super.upgradeLevel]);
        return walkFrames[super.upgradeLevel];
    }


    /**
     * Target acquisition, run only when scanTimer has expired. It first revalidates the current
     * target, then takes the first enemy in Game.tileMap' sorted list that tryLockTarget accepts.
     * Failing both, it borrows a target from neighbouring towers, scanning them recursively with
     * its own lookahead and shot speed.
     */
    protected final void scan(int proc, int exit, int nodeSpeed)
    {
        /* Scan at most every 150 ms */
        if (super.scanTimer <= 0)
        {
            // Lookahead time; for example, proc 100, exit 2000 and nodeSpeed 20 give 200.
            // nodeSpeed must be nonzero.
            int numTicks = proc + (exit / nodeSpeed);
            /* Shot speed for this scan cycle */
            int shotAttack = (nodeSpeed * speedMultiplier[super.upgradeLevel]) / 100;
            // Pixel speed of the shot; for example, shotAttack 30 with tileWidth 16 gives 48.
            shotSpeed = shotAttack * TileMap.tileWidth / 10;

            /* Own tower; see if target can be kept */
            if (super.idle)
            {
                // An own target is revalidated; a borrowed one is dropped, so the searches below
                // run again instead of keeping the old assistant.
                if (super.target != null)
                    tryLockTarget(numTicks, shotAttack);
                /* Drop a target borrowed from the assisting tower */
                else if (assistTurret != null)
                {
                    super.idle = false;
                    assistTurret = null;
                }

            }

            // No immediately suitable target; scan for a new one
            Enemy2[] sortedEnemies;
            // The first enemy that is not done, has a non-negative priority and passes
            // tryLockTarget wins.
            if (!super.idle && (sortedEnemies = Game.tileMap.getSortedObjects()) != null)
            {
                for (int i = 0; i < sortedEnemies.length; i++)
                {
                    target = sortedEnemies[i];

                    // Exclude finished monsters, then check reach
                    if (!target.isDone() &&
                            target.getPriority() >= 0 &&
                            tryLockTarget(numTicks, shotAttack))
                    {
                        break;
                    }
                    target = null;
                }
            }

            /* Still no target: ask the neighbouring towers */
            if (!super.idle)
            {
                // Marks this tower as busy, so neighbours scanned below skip it and no two towers
                // recurse into each other.
                scanning = true;

                // Rebuild the list of neighbours when requested
                if (retargetPending)
                {
                    retargetPending = false;
                    neighborQueue.clear();
                    int distCost = -1;

                    // Record every tower of this type within range
                    for (int i = 0; i < TowerManager.towers.size; i++)
                    {
                        // The cast assumes every entry in the tower list is a Tower4.
                        Tower4 tower = (Tower4) TowerManager.towers.items()[i];

                        // Skip other tower types and this tower itself
                        if (tower.type != 6 ||
                                tower.equals(this))
                        {
                            continue;
                        }

                        // A cheap cell-box test using this tower's targetRange comes first, then
                        // the exact squared pixel distance against rangeSquared.
                        if (super.tileCell.x - tower.tileCell.x >= -this.targetRange &&
                                super.tileCell.x - tower.tileCell.x <= this.targetRange &&    
                                super.tileCell.y - tower.tileCell.y >= -this.targetRange &&
                                super.tileCell.y - tower.tileCell.y <= this.targetRange)
                        {
                            int distSq = (tower.pixelPos.x - this.pixelPos.x) *
                                (tower.pixelPos.x - this.pixelPos.x) +
                                (tower.pixelPos.y - this.pixelPos.y) *
                                (tower.pixelPos.y - this.pixelPos.y);
                            if (distSq <= rangeSquared[super.upgradeLevel])
                            {
                                /* Approximate the distance from the cell offsets */
                                int typeX = super.tileCell.x - tower.tileCell.x;
                                int typeY = super.tileCell.y - tower.tileCell.y;
                                if (typeX == 2 || typeX == -2)
                                {
                                    distCost = 20000;
                                    if (typeY == 2 || typeY == -2)
                                        distCost = 28284;
                                    else if (typeY == 1 || typeY == -1)
                                        distCost = 22360;
                                }

                                else if (typeX == 1 || typeX == -1)
                                {
                                    distCost = 10000;
                                    if (typeY == 2 || typeY == -2)
                                        distCost = 22360;
                                    else if (typeY == 1 || typeY == -1)
                                        distCost = 14142;
                                }

                                else if (typeX == 0)
                                {
                                    distCost = 0;
                                    if (typeY == 2 || typeY == -2)
                                        distCost = 20000;
                                    else if (typeY == 1 || typeY == -1)
                                        distCost = 10000;
                                }

                                // The cost is stored with the tower, so the loop below can pass it
                                // to that tower's scan as exit.
                                this.neighborQueue.add(tower, distCost);
                            }
                        }
                    }

                }

                if (neighborQueue.size > 0)
                {
                    for (int i = 0; i < neighborQueue.size; i++)
                    {
                        PoisonTower assistInstance = 
                            (PoisonTower)neighborQueue.items()[i];
                        // Skips towers that are scanning further up the call chain, including this
                        // one.
                        if (assistInstance.scanning)
                            continue;

                        // Get the distance to it and scan with it
                        int assistDist = neighborQueue.intValues()[i];
                        // The neighbour only does work if its own scanTimer has run out, and it may
                        // in turn consult its own neighbours.
                        assistInstance.scan(numTicks, assistDist, shotAttack);
                        if (!assistInstance.idle)
                        {
                            // Neighbour has no target either; try the next one
                            continue;
                        }

                        // Assign assistant with its reference and distance found
                        super.idle = true;
                        // Borrowing leaves target null, so update fires at the assistant's
                        // position and tryFinishAttack faces it.
                        assistTurret = assistInstance;
                        interceptDistance = assistDist;
                        // Example: distCost 14142 with shotAttack 30 gives 471 ms.
                        super.shotTime = interceptDistance / shotAttack;
                        break;
                    }
                }

                // Cleared before leaving, so later scans by neighbours can consult this tower
                // again.
                scanning = false;
            }

            // Standard interval between target scans
            super.scanTimer = 150;
        }
    }


    /// Accumulates attack and speed, then increments the shot counter.
    /// The actual projectile is launched in update().
    protected final void queueShot(int atkV, int sppedV)
    {
        // Shots are only counted here; update spends them one per frame, even after ammo has run
        // out.
        pendingShots++;
        attackBuffer.accumulate(atkV);
        speedBuffer.accumulate(sppedV);
    }


    /**
     * Starts an attack only from the idle loop. It picks the facing through faceTarget when there
     * is an anchor or an assistant, otherwise the plain attack animation, sets firing and returns
     * false. It returns true when another animation is already playing.
     */
    protected final boolean tryFinishAttack()
    {
        if (idleSprite.animation == walkFrames[super.upgradeLevel])
        {
            if (ammo > 0)
            {
                /* Own target: face the intercept point */
                if (super.target != null)
                {
                    if (super.anchor != null)
                        faceTarget(super.anchor.x, super.anchor.y);
                    else
                        idleSprite.setAnimation(attackFrames[super.upgradeLevel]);
                }

                /* Borrowed target: face the assisting tower */
                else if (assistTurret != null)
                    faceTarget(assistTurret.pixelPos.x, assistTurret.pixelPos.y);
                else
                    idleSprite.setAnimation(attackFrames[super.upgradeLevel]);
            }

            /* No ammo: play the plain attack animation */
            else 
                idleSprite.setAnimation(attackFrames[super.upgradeLevel]);

            // firing tells update to play the following animation index once this attack finishes.
            super.firing = true;
            return false;
        }

        // Not idle: attack not started
        return true;
    }

    
    /**
     * Hands drawing to activeSprite until its animation 0 ends; update then clears customSprite
     * and restores the idle loop.
     */
    protected final void startHitAnimation()
    {
        super.customSprite = true;
        super.activeSprite.setAnimation(0);
    }


    /**
     * Chooses the animation and mirror transform from where the aim point lies relative to the
     * tower. Smaller y uses hitFrames and equal or larger y uses attackFrames, while transform 2
     * is used for the left/smaller-y and right/larger-y cases. For example, a point right of and
     * above the tower gives mode 1: transform 0 with hitFrames.
     */
    private void faceTarget(int xWhere, int yWhere)
    {
        // Bit 0: target to the right; bit 1: target below
        int mode = 0;
        if (xWhere >= super.pixelPos.x)
            mode++;
        if (yWhere >= super.pixelPos.y)
            mode += 2;

        if (mode == 0)
        {
            idleSprite.transform = 2;
            idleSprite.setAnimation(hitFrames[super.upgradeLevel]);
        }

        else if (mode == 1)
        {
            idleSprite.transform = 0;
            idleSprite.setAnimation(hitFrames[super.upgradeLevel]);
        }

        else if (mode == 2)
        {
            idleSprite.transform = 0;
            idleSprite.setAnimation(attackFrames[super.upgradeLevel]);
        }

        else
        {
            idleSprite.transform = 2;
            idleSprite.setAnimation(attackFrames[super.upgradeLevel]);
        }
    }
}
