/*
 * Three-level tower whose stats live in static per-level tables that loadConfig must fill before
 * any instance runs. Every 150 ms, when not firing and fireTimer has expired, update keeps or
 * reacquires a target that is in range and whose path canHit clears, and engage starts an
 * animation facing it. When that animation ends, fireAt launches a Projectile and restarts
 * fireTimer; between shots the sprite alternates an idle loop and a recoil animation at random
 * intervals.
 */
package unnamed;

public final class Turret
extends Tower4
{
    /**
     * Animation indices per upgrade level; idle and recoil alternate while waiting, and engage
     * chooses between aim and fire.
     */
    private static int[] idleFrames = new int[] { 0, 6, 12 };
    private static int[] aimFrames = new int[] { 2, 8, 14 };
    private static int[] fireFrames = new int[] { 4, 10, 16 };
    private static int[] recoilFrames = new int[] { 1, 7, 13 };

    /**
     * Per-level tables filled by loadConfig and indexed by upgradeLevel; radius and distance
     * settings are in tenths of a tile, and the scaled ones are in pixels.
     */
    protected static int[] damage = new int[3];
    private static int[] radius = new int[3];
    private static int[] reload = new int[3];
    public static int[] gold = new int[3];
    private static int[] scaledRadius = new int[3];
    private static int[] projectileSpeed = new int[3];
    private static int[] distance = new int[3];
    protected static int[] attenuate = new int[3];
    private static int[] rangeSquared = new int[3];
    protected static int[] flightTime = new int[3];
    protected static int[] speedFactor = new int[3];
    protected static int[] stepScale = new int[3];
    private static int[] scaledDistance = new int[3];

    /**
     * Bounds for the random wait before the idle loop gives way to the recoil animation.
     */
    private final static int[] reloadMinMs = new int[] { 1000, 1500, 2000 };
    private final static int[] reloadMaxMs = new int[] { 1500, 3000, 4000 };

    private long reloadTimer;

    public Turret() {
        super.type = 5;
        Sprite guns = idleSprite = new Sprite(Game.catalog.towerBowlingData, Game.catalog.towerBowlingImage);
        if (Tower4.selectedCell == null) {
            Tower4.selectedCell = new Rect(guns.getFrameBounds(12));
        }
        guns.setAnimation(idleFrames[0]);
        guns.setLooping();
        reloadTimer = Game.randomBetween(reloadMinMs[0], reloadMaxMs[0]);
        selected = false;
        // Only filled while still zero, from the length of the level-0 aim animation.
        if (super.attackTime == 0) {
            super.attackTime = guns.getTotalTime(aimFrames[0]);
        }
    }

    /**
     * Each of the seven keys with suffixes _0 to _2 must be present and numeric, with speed and
     * distance nonzero. With tileWidth 32, radius 25 gives scaledRadius 80 and rangeSquared 6400
     * (80 squared); distance 30 and speed 60 give flightTime 500, speedFactor 166, stepScale 83
     * and scaledDistance 96.
     */
    public static void loadConfig(ConfigFile data) {
        for (int i = 0; i < 3; i++) {
            radius[i] = Integer.parseInt(data.get(new StringBuffer().append("radius_").append(i).toString()));
            reload[i] = Integer.parseInt(data.get(new StringBuffer().append("reload_").append(i).toString()));
            damage[i] = Integer.parseInt(data.get(new StringBuffer().append("damage_").append(i).toString()));
            projectileSpeed[i] = Integer.parseInt(data.get(new StringBuffer().append("speed_").append(i).toString()));
            distance[i] = Integer.parseInt(data.get(new StringBuffer().append("distance_").append(i).toString()));
            attenuate[i] = Integer.parseInt(data.get(new StringBuffer().append("attenuate_").append(i).toString()));
            gold[i] = Integer.parseInt(data.get(new StringBuffer().append("gold_").append(i).toString()));
            scaledRadius[i] = radius[i] * TileMap.tileWidth / 10;
            rangeSquared[i] = radius[i] * TileMap.tileWidth * radius[i] * TileMap.tileWidth / 100;
            flightTime[i] = distance[i] * 1000 / projectileSpeed[i];
            speedFactor[i] = flightTime[i] * 10 / distance[i];
            stepScale[i] = speedFactor[i] >> 1;
            scaledDistance[i] = distance[i] * TileMap.tileWidth / 10;
        }
    }

    /**
     * Sum of gold for every level up to the current one, e.g. level 1 costs gold[0] plus gold[1].
     */
    public final int getPrice() {
        int total = 0;
        for (int i = 0; i <= super.upgradeLevel; i++) {
            total += gold[i];
        }
        return total;
    }

    public final int getUpgradePrice(int level) { return gold[level]; }

    protected final void prepare() {
        super.shotDamage = damage[super.upgradeLevel];
        // Reload is scaled by 100/tickRate, so a tickRate of 200 halves it.
        super.reloadPeriod = reload[super.upgradeLevel] * 100 / super.tickRate;
        super.ringRadius = scaledRadius[super.upgradeLevel];
    }

    protected final void update(long dt) {
        fireTimer -= dt;
        scanTimer -= dt;
        // Targeting runs only when not firing and both fireTimer and the 150 ms scanTimer have run
        // out.
        if (!super.firing && fireTimer <= 0L && scanTimer <= 0L) {
            // A kept target is re-checked at its predicted position; with no target, a score of
            // twice rangeSquared forces the else branch.
            if (super.idle) {
                int score;
                if (target != null) {
                    Vector2 targetPos = predictTargetPosition();
                    score = (targetPos.x - pixelPos.x) * (targetPos.x - pixelPos.x) + (targetPos.y - pixelPos.y) * (targetPos.y - pixelPos.y);
                } else {
                    score = rangeSquared[super.upgradeLevel] << 1;
                }
                if (score <= rangeSquared[super.upgradeLevel] && canHit(target.pixelPos.x, target.pixelPos.y, score)) {
                    engage(target.pixelPos.x, target.pixelPos.y);
                } else {
                    super.idle = false;
                    target = null;
                }
            }
            // Scans enemies in getSortedObjects order and locks onto the first that is not done,
            // has non-negative priority, is in range both now and at its predicted position, and
            // passes canHit.
            if (!super.idle) {
                Enemy2[] candidates;
                int bestIndex = -1;
                if ((candidates = Game.tileMap.getSortedObjects()) != null) {
                    for (int i = 0; i < candidates.length; i++) {
                        this.target = candidates[i];
                        int score;
                        Vector2 targetPos;
                        int predictedScore;
                        if (!this.target.isDone() && this.target.getPriority() >= 0 && (score = (this.target.pixelPos.x - this.pixelPos.x) * (this.target.pixelPos.x - this.pixelPos.x) + (this.target.pixelPos.y - this.pixelPos.y) * (this.target.pixelPos.y - this.pixelPos.y)) <= rangeSquared[this.upgradeLevel] && (predictedScore = ((targetPos = this.predictTargetPosition()).x - this.pixelPos.x) * (targetPos.x - this.pixelPos.x) + (targetPos.y - this.pixelPos.y) * (targetPos.y - this.pixelPos.y)) <= rangeSquared[this.upgradeLevel] && this.canHit(this.target.pixelPos.x, this.target.pixelPos.y, predictedScore)) {
                            bestIndex = i;
                            break;
                        }
                    }
                }
                if (bestIndex != -1) {
                    engage(target.pixelPos.x, target.pixelPos.y);
                }
            }
            scanTimer = 150L;
        }
        if (super.tickRate == 100) {
            idleSprite.advance(dt);
        } else {
            idleSprite.advanceScaled(dt, super.tickRate);
        }
        if (super.firing) {
            // When the engage animation ends, the target is re-checked at its current position; if
            // it is out of range or blocked, the first valid enemy by the same rules, without
            // prediction, is fired at, or nothing is if none qualifies.
            if (idleSprite.isFinished()) {
                super.firing = false;
                int score;
                if (!target.isDone() && target != null) {
                    score = (target.pixelPos.x - pixelPos.x) * (target.pixelPos.x - pixelPos.x) + (target.pixelPos.y - pixelPos.y) * (target.pixelPos.y - pixelPos.y);
                } else {
                    score = rangeSquared[super.upgradeLevel] << 1;
                }
                if (score > rangeSquared[super.upgradeLevel] || !canHit(target.pixelPos.x, target.pixelPos.y, score)) {
                    target = null;
                    Enemy2[] candidates = Game.tileMap.getSortedObjects();
                    int nextTarget = -1;
                    if (candidates != null) {
                        for (int i = 0; i < candidates.length; i++) {
                            this.target = candidates[i];
                            int predictedScore;
                            if (!this.target.isDone() && this.target.getPriority() >= 0 && (predictedScore = (this.target.pixelPos.x - this.pixelPos.x) * (this.target.pixelPos.x - this.pixelPos.x) + (this.target.pixelPos.y - this.pixelPos.y) * (this.target.pixelPos.y - this.pixelPos.y)) <= rangeSquared[this.upgradeLevel] && this.canHit(this.target.pixelPos.x, this.target.pixelPos.y, predictedScore)) {
                                nextTarget = i;
                                break;
                            }
                        }
                    }
                    if (nextTarget != -1) {
                        this.target = candidates[nextTarget];
                        this.idle = true;
                    } else {
                        this.target = null;
                    }
                    if (target != null) {
                        fireAt(target.pixelPos.x, target.pixelPos.y);
                    }
                } else {
                    fireAt(target.pixelPos.x, target.pixelPos.y);
                }
                // Moves on to the animation stored right after the one that just finished.
                idleSprite.setAnimation(idleSprite.animation + 1);
            }
        } else if (idleSprite.isFinished()) {
            reloadTimer = Game.randomBetween(reloadMinMs[super.upgradeLevel], reloadMaxMs[super.upgradeLevel]);
            idleSprite.setAnimation(idleFrames[super.upgradeLevel]);
            idleSprite.setLooping();
        }
        // While idling, reloadTimer runs down to start the recoil; when the recoil ends, a new
        // wait is drawn and idle resumes.
        if (idleSprite.animation == idleFrames[super.upgradeLevel]) {
            reloadTimer -= dt;
            if (reloadTimer <= 0L) {
                idleSprite.setAnimation(recoilFrames[super.upgradeLevel]);
            }
        } else if (idleSprite.animation == recoilFrames[super.upgradeLevel] && idleSprite.isFinished()) {
            reloadTimer = Game.randomBetween(reloadMinMs[super.upgradeLevel], reloadMaxMs[super.upgradeLevel]);
            idleSprite.setAnimation(idleFrames[super.upgradeLevel]);
        }
        updateEffects(dt);
    }

    /**
     * Bit 0 is set when the target is at or right of the tower, and bit 1 when it is at or below;
     * a lower-left target gives 2, which plays the aim frames unmirrored, while quadrants 0 and 3
     * use transform 2.
     */
    private void engage(int x, int y) {
        super.firing = true;
        int quadrant = 0;
        if (x >= pixelPos.x) {
            quadrant++;
        }
        if (y >= pixelPos.y) {
            quadrant += 2;
        }
        if (quadrant == 0) {
            idleSprite.transform = 2;
            idleSprite.setAnimation(fireFrames[super.upgradeLevel]);
        } else if (quadrant == 1) {
            idleSprite.transform = 0;
            idleSprite.setAnimation(fireFrames[super.upgradeLevel]);
        } else if (quadrant == 2) {
            idleSprite.transform = 0;
            idleSprite.setAnimation(aimFrames[super.upgradeLevel]);
        } else {
            idleSprite.transform = 2;
            idleSprite.setAnimation(aimFrames[super.upgradeLevel]);
        }
    }

    private void fireAt(int x, int y) {
        // The engage animation already spent attackTime, so only the rest of reloadPeriod is
        // waited; the projectile gets the shotTime set by the last successful canHit.
        fireTimer = super.reloadPeriod - super.attackTime;
        Projectile missile = new Projectile(pixelPos.x, pixelPos.y, x, y, super.upgradeLevel, shotTime);
        effects.add(missile);
    }

    protected final int idleAnimation() {
        reloadTimer = Game.randomBetween(reloadMinMs[super.upgradeLevel], reloadMaxMs[super.upgradeLevel]);
        return idleFrames[super.upgradeLevel];
    }

    /**
     * Linear lead: the target position plus moveSpeed scaled by attackTime/1000; a speed of 40
     * with attackTime 500 adds 20.
     */
    private Vector2 predictTargetPosition() {
        Vector2 out = new Vector2(target.pixelPos);
        out.x += target.moveSpeed.x * super.attackTime / 1000;
        out.y += target.moveSpeed.y * super.attackTime / 1000;
        return out;
    }

    private boolean canHit(int x, int y, int distanceSquared) {
        // negD is flightTime squared times distanceSquared over scaledDistance squared, divided in
        // stages; a target beyond scaledDistance makes it exceed flightTime squared and fails at
        // once.
        int negD = flightTime[super.upgradeLevel] * flightTime[super.upgradeLevel] / scaledDistance[super.upgradeLevel] * distanceSquared / scaledDistance[super.upgradeLevel];
        int t = flightTime[super.upgradeLevel];
        int tStep = flightTime[super.upgradeLevel];
        if (t * t - negD < 0) {
            return false;
        }
        // approximate the square root in three halving steps
        tStep >>= 1;
        t -= tStep;
        // The search aims for t squared equal to negD, so t grows with distance; flightTime 500,
        // scaledDistance 96 and distanceSquared 2304 give negD 62496, and t goes 250, 125, 187,
        // 218 and ends at 203.
        for (int i = 0; i < 3; i++) {
            tStep >>= 1;
            if (t * t - negD >= 0) {
                t -= tStep;
                if (i == 2) {
                    t += tStep >> 1;
                }
            } else {
                t += tStep;
                if (i == 2) {
                    t -= tStep >> 1;
                }
            }
        }
        // Samples the path steps times at fraction i·stepScale/t; t 203 and stepScale 83 give
        // samples at 83/203 and 166/203. An impassable sampled cell other than the tower's own
        // blocks the shot.
        int steps = t / stepScale[super.upgradeLevel];
        int dx = (x - pixelPos.x) * stepScale[super.upgradeLevel];
        int dy = (y - pixelPos.y) * stepScale[super.upgradeLevel];
        for (int i = 1; i <= steps; i++) {
            int cellX = (pixelPos.x + dx * i / t - TileMap.originX) / TileMap.tileWidth;
            int cellY = (pixelPos.y + dy * i / t - TileMap.originY) / TileMap.tileHeight;
            if ((cellX != super.tileCell.x || cellY != super.tileCell.y) && !Game.tileMap.isPassable(cellX, cellY)) {
                return false;
            }
        }
        shotTime = t;
        return true;
    }

    /**
     * Only raises the rate or resets it to 100; a lower rate other than 100 is ignored. Reload and
     * attack time scale by 100/rate, so 200 halves both.
     */
    public final void setTickRate(int targetTickRate) {
        if (targetTickRate > tickRate) {
            tickRate = targetTickRate;
            super.reloadPeriod = reload[super.upgradeLevel] * 100 / targetTickRate;
            super.attackTime = idleSprite.getTotalTime(aimFrames[0]) * 100 / targetTickRate;
        } else if (targetTickRate == 100) {
            tickRate = targetTickRate;
            super.reloadPeriod = reload[super.upgradeLevel];
            super.attackTime = idleSprite.getTotalTime(aimFrames[0]);
        }
    }

}
