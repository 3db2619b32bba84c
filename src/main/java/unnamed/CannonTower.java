/*
 * Runs a three-level tower whose stats come from per-level static tables that loadLevels fills
 * from config, so it must run before prepare, getPrice or any range test, which would otherwise
 * see zeros. Each update counts timers down, scans now and then for an enemy in range and calls
 * setFacing to start a firing clip. When that clip ends, update rechecks range and may switch
 * target, and fire() applies the hit and arms the reload timer. The reload, recover and idle clips
 * then follow, and at level 2 the idle clip gives way to a return clip from time to time.
 */
package unnamed;

public final class CannonTower
  extends Tower4
{
  /**
   * Animation indices for upgrade levels 0 to 2; each of these tables is read with upgradeLevel as
   * the index.
   */
  private static int[] idleFrames = { 0, 7, 14 };
  private static int[] attackFrames = { 1, 8, 16 };
  private static int[] fireFrames = { 3, 10, 18 };
  private static int[] reloadFrames = { 5, 12, 20 };
  private static int[] recoverFrames = { 6, 13, 21 };
  private static int[] returnFrames = { 0, 7, 15 };
  /**
   * Filled by loadLevels; every entry stays zero until then.
   */
  private static int[] damages = new int[3];
  private static int[] radii = new int[3];
  private static int[] reloadTicks = new int[3];
  public static int[] goldRewards = new int[3];
  private static int[] pixelRadii = new int[3];
  /**
   * Squared range in pixels, compared with squared distances so that no square root is needed.
   */
  private static int[] rangeSquared = new int[3];
  private int level = 0;
  /**
   * Set by fire() and cleared once fireTimer runs out; when a clip ends it chooses the reload clip
   * over the idle clip.
   */
  private boolean attacking;
  /**
   * Only level 2 has a non-zero range, and only at level 2 does update count idleTimer down.
   */
  private final static int[] minIdleTicks = { 0, 0, 3000 };
  private final static int[] maxIdleTicks = { 0, 0, 3500 };
  private long idleTimer;
  
  public CannonTower()
  {
    this.type = 3;
    
    idleSprite = new Sprite(Game.catalog.towerKickData, Game.catalog.towerKickImage);
    if (selectedCell == null) {
      // Built from the bounds of frame 12, and only when not already set.
      selectedCell = new Rect(idleSprite.getFrameBounds(12));
    }
    idleSprite.setAnimation(idleFrames[0]);
    idleSprite.setLooping();
    idleTimer = Game.randomBetween(minIdleTicks[0], maxIdleTicks[0]);
    selected = false;
    // Taken from the level-0 attack clip only when still zero; setTickRate later rescales it.
    if (attackTime == 0) {
      attackTime = idleSprite.getTotalTime(attackFrames[0]);
    }
  }
  
  /**
   * Reads the keys damage_i, radius_i, reload_i and gold_i for i from 0 to 2; a missing or
   * non-numeric value makes Integer.parseInt throw.
   */
  public static void loadLevels(ConfigFile config)
  {
    for (int i = 0; i < 3; i++)
    {
      damages[i] = Integer.parseInt(config.get(new StringBuffer().append("damage_").append(i).toString()));
      radii[i] = Integer.parseInt(config.get(new StringBuffer().append("radius_").append(i).toString()));
      reloadTicks[i] = Integer.parseInt(config.get(new StringBuffer().append("reload_").append(i).toString()));
      goldRewards[i] = Integer.parseInt(config.get(new StringBuffer().append("gold_").append(i).toString()));
      // Radius is in tenths of a tile: radius 25 with tileWidth 16 gives 25*16 = 400, squared
      // 160000, divided by 100 is 1600, the square of the 40-pixel value computed on the next
      // line.
      rangeSquared[i] = (radii[i] * TileMap.tileWidth * radii[i] * TileMap.tileWidth / 100);
      pixelRadii[i] = (radii[i] * TileMap.tileWidth / 10);
    }
  }
  
  /**
   * Sums the gold for levels 0 to upgradeLevel: with gold 100, 150 and 200, level 1 returns 250.
   */
  public final int getPrice()
  {
    int price = 0;
    for (int i = 0; i <= upgradeLevel; i++) {
      price += goldRewards[i];
    }
    return price;
  }
  
  /**
   * The level must be 0 to 2, or the array read throws.
   */
  public final int getUpgradePrice(int level)
  {
    return goldRewards[level];
  }
  
  protected final void prepare()
  {
    shotDamage = damages[upgradeLevel];
    // tickRate is a percentage: reload 1000 at tickRate 200 gives 500, which is a faster reload.
    reloadPeriod = (reloadTicks[upgradeLevel] * 100 / tickRate);
    ringRadius = pixelRadii[upgradeLevel];
  }
  
  protected final void update(long elapsedTime)
  {
    // Both timers run down on every call; a scan happens only when no firing clip is playing, the
    // reload has expired and 150 time units have passed since the last scan.
    fireTimer -= elapsedTime;
    scanTimer -= elapsedTime;
    if ((!firing) && (fireTimer <= 0L) && (scanTimer <= 0L))
    {
      // idle marks a target kept from the last shot; it is kept while its lead position stays in
      // range, otherwise it is dropped so the scan below picks a new one.
      if (idle)
      {
        int r;
        if (target != null)
        {
          Vector2 lead = getLeadPosition();
          r = (lead.x - pixelPos.x) * (lead.x - pixelPos.x) + (lead.y - pixelPos.y) * (lead.y - pixelPos.y);
        }
        else
        {
          // With no target, twice the range forces the drop branch, so target is never
          // dereferenced at the setFacing call below.
          r = rangeSquared[upgradeLevel] << 1;
        }
        if (r > rangeSquared[upgradeLevel])
        {
          idle = false;
          target = null;
        }
        else
        {
          setFacing(target.nextPixelPos.x, target.nextPixelPos.y);
        }
      }
      if (!idle)
      {
        // Walks the enemies in getSortedObjects order and takes the first one that is not done,
        // has priority 0 or more, and is in range both now and at its lead position.
        boolean canAttack = false;
        Enemy2[] monstersArray;
        if ((monstersArray = Game.tileMap.getSortedObjects()) != null) {
          for (int i = 0; i < monstersArray.length; i++)
          {
            this.target = monstersArray[i];
            if ((!this.target.isDone()) && (this.target.getPriority() >= 0) && ((this.target.nextPixelPos.x - this.pixelPos.x) * (this.target.nextPixelPos.x - this.pixelPos.x) + (this.target.nextPixelPos.y - this.pixelPos.y) * (this.target.nextPixelPos.y - this.pixelPos.y) <= rangeSquared[this.upgradeLevel]))
            {
              Vector2 lead = this.getLeadPosition();
              if ((lead.x - this.pixelPos.x) * (lead.x - this.pixelPos.x) + (lead.y - this.pixelPos.y) * (lead.y - this.pixelPos.y) <= rangeSquared[this.upgradeLevel])
              {
                canAttack = true;
                break;
              }
            }
          }
        }
        // Aims at the current position, not the lead one; setFacing also sets firing, which blocks
        // further scans until the clip ends.
        if (canAttack) {
          setFacing(target.nextPixelPos.x, target.nextPixelPos.y);
        }
      }
      scanTimer = 150L;
    }
    // A tickRate of 100 is normal speed; any other value scales how fast the clip plays.
    if (tickRate != 100) {
      idleSprite.advanceScaled(elapsedTime, tickRate);
    } else {
      idleSprite.advance(elapsedTime);
    }
    if (firing)
    {
      // The shot lands when the firing clip ends, using the target's current position rather than
      // the lead position checked at scan time.
      if (idleSprite.isFinished())
      {
        firing = false;
        int r;
        if ((target != null) && (!target.isDone()))
        {
          r = (target.nextPixelPos.x - pixelPos.x) * (target.nextPixelPos.x - pixelPos.x) + (target.nextPixelPos.y - pixelPos.y) * (target.nextPixelPos.y - pixelPos.y);
        }
        else
        {
          r = rangeSquared[upgradeLevel] << 1;
        }
        // If the target has left range or is done, the first valid enemy in range is taken instead
        // and idle is set so the next scan keeps tracking it; if there is none, no shot is fired
        // and attacking stays as it was.
        if (r > rangeSquared[upgradeLevel])
        {
          target = null;
          Enemy2[] its = Game.tileMap.getSortedObjects();
          int iNext = -1;
          if (its != null) {
            for (int i = 0; i < its.length; i++)
            {
              this.target = its[i];
              if ((!this.target.isDone()) && (this.target.getPriority() >= 0) && ((this.target.nextPixelPos.x - this.pixelPos.x) * (this.target.nextPixelPos.x - this.pixelPos.x) + (this.target.nextPixelPos.y - this.pixelPos.y) * (this.target.nextPixelPos.y - this.pixelPos.y) <= rangeSquared[this.upgradeLevel]))
              {
                iNext = i;
                break;
              }
            }
          }
          if (iNext != -1)
          {
            this.target = its[iNext];
            this.idle = true;
          }
          else
          {
            this.target = null;
          }
          if (target != null) {
            fire();
          }
        }
        else
        {
          fire();
        }
        // Moves on to the clip stored after the one that just played, so the sprite data must
        // place each follow-up clip right after its fire or attack clip.
        idleSprite.setAnimation(idleSprite.animation + 1);
      }
    }
    else if (idleSprite.isFinished())
    {
      // A finished non-firing clip leads to a looping reload clip while attacking, otherwise to a
      // looping idle clip with a fresh idle timer.
      if (attacking)
      {
        idleSprite.setAnimation(reloadFrames[upgradeLevel]);
        idleSprite.setLooping();
      }
      else
      {
        idleTimer = Game.randomBetween(minIdleTicks[upgradeLevel], maxIdleTicks[upgradeLevel]);
        idleSprite.setAnimation(idleFrames[upgradeLevel]);
        idleSprite.setLooping();
      }
    }
    else if ((attacking) && (fireTimer <= 0L))
    {
      attacking = false;
      idleSprite.setAnimation(recoverFrames[upgradeLevel]);
      idleSprite.advance(0L - fireTimer);
    }
    // Level-2 flourish: once idleTimer runs out the idle clip is swapped for the return clip, and
    // when that clip ends the idle clip resumes with a new random timer.
    if ((idleSprite.animation == idleFrames[upgradeLevel]) && (upgradeLevel == 2))
    {
      idleTimer -= elapsedTime;
      if (idleTimer <= 0L) {
        idleSprite.setAnimation(returnFrames[upgradeLevel]);
      }
    }
    else if ((idleSprite.animation == returnFrames[upgradeLevel]) && 
      (idleSprite.isFinished()))
    {
      idleTimer = Game.randomBetween(minIdleTicks[upgradeLevel], maxIdleTicks[upgradeLevel]);
      idleSprite.setAnimation(idleFrames[upgradeLevel]);
    }
    updateEffects(elapsedTime);
  }
  
  /**
   * Picks a clip by quadrant: 1 is added when x is at or past the tower's x, and 2 when y is at or
   * past its y. Values 0 and 1 use the fire clip and 2 and 3 the attack clip, with transform 2 on
   * 0 and 3 and transform 0 on 1 and 2. A point smaller in both x and y gives 0.
   */
  private void setFacing(int x, int y)
  {
    firing = true;
    int direction = 0;
    if (x >= pixelPos.x) {
      direction++;
    }
    if (y >= pixelPos.y) {
      direction += 2;
    }
    if (direction == 0)
    {
      idleSprite.transform = 2;
      idleSprite.setAnimation(fireFrames[upgradeLevel]);
    }
    else if (direction == 1)
    {
      idleSprite.transform = 0;
      idleSprite.setAnimation(fireFrames[upgradeLevel]);
    }
    else if (direction == 2)
    {
      idleSprite.transform = 0;
      idleSprite.setAnimation(attackFrames[upgradeLevel]);
    }
    else
    {
      idleSprite.transform = 2;
      idleSprite.setAnimation(attackFrames[upgradeLevel]);
    }
  }
  
  /**
   * Branches on the target's startDelay: 4 on a flying Jumper gets half the reload and no damage,
   * 8 takes the level's damage, and any other value is killed outright. attackTime is subtracted
   * because the attack clip has already used that long: reload 1000 and attackTime 300 give 700,
   * or 500 - 300 = 200 on the halved path.
   */
  private void fire()
  {
    if ((((Enemy2)target).startDelay == 4) && (((Jumper)target).flying))
    {
      fireTimer = ((reloadPeriod >> 1) - attackTime);
      attacking = true;
    }
    else if (((Enemy2)target).startDelay == 8)
    {
      fireTimer = (reloadPeriod - attackTime);
      target.takeDamage(damages[upgradeLevel]);
      attacking = true;
    }
    else
    {
      fireTimer = (reloadPeriod - attackTime);
      target.kill();
      attacking = true;
    }
  }
  
  /**
   * Also restarts idleTimer, so the level-2 flourish waits a fresh random span.
   */
  protected final int idleAnimation()
  {
    idleTimer = Game.randomBetween(minIdleTicks[upgradeLevel], maxIdleTicks[upgradeLevel]);
    return idleFrames[upgradeLevel];
  }
  
  // target position extrapolated by its speed over the attack delay
  private Vector2 getLeadPosition()
  {
    Vector2 result = new Vector2(target.nextPixelPos);
    
    // moveSpeed is per 1000 time units: speed 40 with attackTime 500 moves the point 20 pixels.
    result.x += target.moveSpeed.x * attackTime / 1000;
    result.y += target.moveSpeed.y * attackTime / 1000;
    
    return result;
  }
  
  /**
   * Applies only a rate higher than the current one, or a reset to exactly 100; a lower value
   * other than 100 is ignored. Going from 100 to 150 turns reload 900 into 600, and attackTime is
   * rescaled from the level-0 attack clip the same way.
   */
  public final void setTickRate(int tickPercent)
  {
    if (tickPercent > this.tickRate)
    {
      this.tickRate = tickPercent;
      reloadPeriod = (reloadTicks[upgradeLevel] * 100 / tickPercent);
      attackTime = (idleSprite.getTotalTime(attackFrames[0]) * 100 / tickPercent);
    }
    else if (tickPercent == 100)
    {
      this.tickRate = tickPercent;
      reloadPeriod = reloadTicks[upgradeLevel];
      attackTime = idleSprite.getTotalTime(attackFrames[0]);
    }
  }
}
