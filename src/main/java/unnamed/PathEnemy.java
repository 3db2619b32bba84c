/*
 * Runs an enemy that speeds up along straight runs of its path. nextSegment watches the next three
 * path nodes: three aligned nodes set cornering and accelerating, and a node two ahead that
 * differs in both axes resets everything to base speed. While accelerating, advanceMovement takes
 * over from the parent's stepping and shortens each route step as currentSpeed grows by
 * acceleration, until maxSpeed hands control back to the parent. In that state damage is cut by
 * defensePercent, and moveSpeed and predictions are scaled by the mean of base and max speed.
 */
package unnamed;

public final class PathEnemy
  extends Enemy2
{
  /**
   * Shared by all instances and set only by loadStats, which must run before any constructor.
   */
  private static int straightStepTicks;
  private static int diagonalStepTicks;
  private static int baseSpeed;
  private static int maxHealth;
  private static int goldReward;
  private static int unitPixelSpeed;
  private static int maxSpeed;
  private static int acceleration;
  private static int defensePercent;
  /**
   * Set on a straight run and kept at full speed until the path turns; accelerating is cleared
   * earlier, once maxSpeed is reached.
   */
  private boolean cornering = false;
  private boolean accelerating = false;
  /**
   * Speed in tenths: base speed 5 starts it at 50, so 10000 / currentSpeed gives the same 200 as
   * straightStepTicks.
   */
  private int currentSpeed;
  
  public static void loadStats(ConfigFile config)
  {
    baseSpeed = Integer.parseInt(config.get("speed"));
    maxHealth = Integer.parseInt(config.get("hp"));
    goldReward = Integer.parseInt(config.get("gold"));
    maxSpeed = Integer.parseInt(config.get("max_speed"));
    acceleration = Integer.parseInt(config.get("accel"));
    defensePercent = Integer.parseInt(config.get("defense"));
    // baseSpeed must be non-zero; speed 5 gives straight steps of 200, diagonal steps of 282 (200
    // * 1.414) and a segmentDuration of 2000.
    unitPixelSpeed = baseSpeed * TileMap.tileWidth / 10;
    straightStepTicks = 1000 / baseSpeed;
    diagonalStepTicks = straightStepTicks * 1414 / 1000;
    segmentDuration = 10000 / baseSpeed;
  }
  
  public PathEnemy()
  {
    Vector2 vector = new Vector2();
    
    sprite = new Sprite(Game.catalog.creepAccelData, Game.catalog.creepAccelImage);
    sprite.setAnimation(0);
    sprite.setLooping();
    // A random head start of 0 to 140 keeps the walk cycles of different enemies out of step.
    sprite.advance(Game.randomBetween(0, 140));
    
    hp = maxHealth;
    reward = goldReward;
    pixelSpeed = unitPixelSpeed;
    stepTime = straightStepTicks;
    diagStepTime = diagonalStepTicks;
    currentSpeed = (baseSpeed * 10);
    remainingSteps = -1;
    
    TileMap.addObject(this);
    initSprite(4, maxHealth);
    // CannonTower.fire sends this value to its default branch, which calls kill().
    startDelay = 3;
  }
  
  protected final void nextSegment()
  {
    if (!cornering)
    {
      if (pathIndex + 2 < plannedPath.size)
      {
        Vector2 current = (Vector2)plannedPath.items()[pathIndex];
        Vector2 next = (Vector2)plannedPath.items()[(pathIndex + 1)];
        Vector2 afterNext = (Vector2)plannedPath.items()[(pathIndex + 2)];
        // three nodes in a straight line start the speed-up
        if (((current.x == next.x) && (current.x == afterNext.x)) || ((current.y == next.y) && (current.y == afterNext.y)))
        {
          cornering = true;
          accelerating = true;
          // Ramping segments use the mean of base and max speed: base 5 and max 15 give 20000 / 20
          // = 1000, half of the base 2000.
          segmentDuration = (20000 / (maxSpeed + baseSpeed));
        }
      }
    }
    else
    {
      segmentDuration = (10000 / maxSpeed);
      if (pathIndex + 2 < plannedPath.size)
      {
        Vector2 current = (Vector2)plannedPath.items()[pathIndex];
        Vector2 afterNext = (Vector2)plannedPath.items()[(pathIndex + 2)];
        // The node two ahead differs in both x and y, so the path turns, and speeds and step times
        // go back to base.
        if ((current.x != afterNext.x) && (current.y != afterNext.y))
        {
          cornering = false;
          accelerating = false;
          stepTime = straightStepTicks;
          diagStepTime = diagonalStepTicks;
          currentSpeed = (baseSpeed * 10);
          segmentDuration = (10000 / baseSpeed);
        }
      }
    }
    // Runs after the duration is set so that the parent uses it for the coming segment.
    super.nextSegment();
  }
  
  public final void advanceMovement(long elapsedTime)
  {
    if (accelerating)
    {
      // Route entries are Rects whose x and y hold the cell and whose width and height hold the
      // sub-cell slot in tenths; (2*slot+1)*tileWidth/20 is that slot's centre, so slot 4 with
      // tileWidth 40 is 18 pixels in.
      if ((pathIndex != -1) && (plannedPath.size > 1))
      {
        if (pathIndex < plannedPath.size)
        {
          if (moving)
          {
            boolean nextNode = false;
            
            stepElapsed += elapsedTime;
            moveProgress = ((int)(moveProgress + elapsedTime));
            segmentStart = ((int)(segmentStart - elapsedTime));
            // At most two route steps are taken per call; any time left over stays in stepElapsed
            // for the next call.
            if (stepElapsed >= currentStepTime)
            {
              routeIndex += 1;
              stepElapsed -= currentStepTime;
              Rect nextSeg = (Rect)route.items()[routeIndex];
              if (stepElapsed >= currentStepTime)
              {
                routeIndex += 1;
                stepElapsed -= currentStepTime;
                nextSeg = (Rect)route.items()[routeIndex];
              }
              // A cell change triggers nextSegment, but only after the position and step time are
              // updated.
              if ((cell.x != nextSeg.x) || (cell.y != nextSeg.y)) {
                nextNode = true;
              }
              cell.x = nextSeg.x;
              cell.y = nextSeg.y;
              targetCell.x = nextSeg.width;
              targetCell.y = nextSeg.height;
              nextPixelPos.x = (TileMap.originX + cell.x * TileMap.tileWidth + ((targetCell.x << 1) + 1) * TileMap.tileWidth / 20);
              nextPixelPos.y = (TileMap.originY + cell.y * TileMap.tileHeight + ((targetCell.y << 1) + 1) * TileMap.tileHeight / 20);
              if (routeIndex < lastRouteIndex)
              {
                Rect rnext = (Rect)route.items()[(routeIndex + 1)];
                // Sharing a sub-cell x or y with the next entry means a straight step; otherwise
                // the step is diagonal.
                if ((targetCell.x == rnext.width) || (targetCell.y == rnext.height))
                {
                  stepTime = (10000 / currentSpeed);
                  // Shortens the step for the speed gained during it, then adds that gain: speed
                  // 50 with acceleration 20 gives 200, then 1000000 / 7000 = 142, and the speed
                  // becomes 50 + 2840/100 = 78.
                  stepTime = 100 * currentSpeed * stepTime / (100 * currentSpeed + (acceleration * stepTime >> 1));
                  currentSpeed += acceleration * stepTime / 100;
                  // Capped at maxSpeed; clearing accelerating hands later calls back to the
                  // parent's movement.
                  if (currentSpeed >= maxSpeed * 10)
                  {
                    currentSpeed = (maxSpeed * 10);
                    stepTime = (1000 / maxSpeed);
                    accelerating = false;
                  }
                  currentStepTime = stepTime;
                }
                else
                {
                  diagStepTime = (14140 / currentSpeed);
                  diagStepTime = 100 * currentSpeed * diagStepTime / (100 * currentSpeed + (acceleration * diagStepTime >> 1));
                  currentSpeed += acceleration * diagStepTime / 100;
                  if (currentSpeed >= maxSpeed * 10)
                  {
                    currentSpeed = (maxSpeed * 10);
                    diagStepTime = (1414 / maxSpeed);
                    accelerating = false;
                  }
                  currentStepTime = diagStepTime;
                }
              }
            }
            // moveProgress drives the pixel interpolation from pixelPos to pixelGoal. On arrival
            // the next leg gets the straight or diagonal step time, and if enough time is already
            // banked a second leg is merged in.
            if (moveProgress >= moveDuration)
            {
              moveProgress -= moveDuration;
              if (routeIndex < lastRouteIndex)
              {
                moveDuration = 0;
                Rect nextSeg = (Rect)route.items()[(routeIndex + 1)];
                if ((targetCell.x == nextSeg.width) || (targetCell.y == nextSeg.height)) {
                  moveDuration = stepTime;
                } else {
                  moveDuration = diagStepTime;
                }
                if ((moveProgress >= moveDuration) && (routeIndex < lastRouteIndex - 1))
                {
                  stepElapsed -= currentStepTime;
                  nextSeg = (Rect)route.items()[(routeIndex + 2)];
                  if ((targetCell.x == nextSeg.width) || (targetCell.y == nextSeg.height)) {
                    moveDuration += stepTime;
                  } else {
                    moveDuration += diagStepTime;
                  }
                }
                pixelPos.x = pixelGoal.x;
                pixelPos.y = pixelGoal.y;
                pixelGoal.x = (TileMap.originX + nextSeg.x * TileMap.tileWidth + ((nextSeg.width << 1) + 1) * TileMap.tileWidth / 20);
                pixelGoal.y = (TileMap.originY + nextSeg.y * TileMap.tileHeight + ((nextSeg.height << 1) + 1) * TileMap.tileHeight / 20);
              }
            }
            if (nextNode) {
              nextSegment();
            }
          }
          else
          {
            nextSegment();
          }
        }
      }
      // In this branch the sprite is animated here, scaled when speedPercent is not 100.
      if (speedPercent != 100) {
        sprite.advanceScaled(elapsedTime, speedPercent);
      } else {
        sprite.advance(elapsedTime);
      }
    }
    else
    {
      super.advanceMovement(elapsedTime);
    }
  }
  
  protected final void chooseRoute(int x, int y)
  {
    super.chooseRoute(x, y);
    if (accelerating)
    {
      // Scales by the mean speed over base speed: base 5 and max 15 give 20 / 10, doubling
      // moveSpeed.
      moveSpeed.x = (moveSpeed.x * (maxSpeed + baseSpeed) / (baseSpeed << 1));
      moveSpeed.y = (moveSpeed.y * (maxSpeed + baseSpeed) / (baseSpeed << 1));
    }
  }
  
  public final Vector2 predictPosition(int elapsedTime)
  {
    if (accelerating)
    {
      // While accelerating, a new prediction is made only once pendingTime reaches 500; before
      // that the previous predicted value is returned.
      if (pendingTime >= 500L)
      {
        predicted = super.predictPosition(elapsedTime);
        predicted.x = (predicted.x * (maxSpeed + baseSpeed) / (baseSpeed << 1));
        predicted.y = (predicted.y * (maxSpeed + baseSpeed) / (baseSpeed << 1));
      }
    }
    else {
      predicted = super.predictPosition(elapsedTime);
    }
    return predicted;
  }
  
  public final void takeDamage(int damage)
  {
    if (accelerating) {
      // A defensePercent of 50 turns damage 40 into 20, but only while accelerating.
      super.takeDamage(damage * defensePercent / 100);
    } else {
      super.takeDamage(damage);
    }
  }
}
