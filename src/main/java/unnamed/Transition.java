package unnamed;

/**
 * Moves a pair of sprites from a start point to a destination over a fixed
 * duration, then either damages the target once the hit animations finish,
 * or hands over to the tower when there is no target.
 */
public final class Transition extends Actor
{
    private PoisonTower tower;
    private Enemy2 targetEnemy;
    private boolean attackFinished;
    private int shotSpeed;
    private boolean prepared;

    public Transition(int fromX, int fromY, int toX, int toY, int duration, Enemy2 target, PoisonTower assistTower, int damage, int speed)
    {
        // Start position.
        this.startPos.x = fromX;
        this.startPos.y = fromY;
        
        // Destination.
        this.endPos.x = toX;
        this.endPos.y = toY;
        
        this.duration = duration;
        
        this.elapsed = 0;
        this.done = false;
        this.targetEnemy = target;
        
        // The tower is only used when there is no target.
        this.tower = target == null ? assistTower : null;
        
        this.hitPoints = damage;
        this.shotSpeed = speed;
        
        this.flySprite = new Sprite(Game.catalog.transitionBulletData, Game.catalog.transitionBulletImage);
        this.flySprite.frame = 0;
        this.impacted = false;
        this.prepared = false;
        this.hitSprite = new Sprite(Game.catalog.transitionImpactData, Game.catalog.transitionImpactImage);
    }

    /**
     * Advances the movement; once the destination is reached, either plays the
     * hit animations and then applies the damage, or lets the tower fire.
     */
    public final void update(long delta)
    {
        this.elapsed += delta;
        
        if(!this.impacted)
        {
            // Let the tower prepare shortly before arrival.
            if((this.tower != null) && (!this.prepared) && ((this.elapsed + PoisonTower.sharedInitDone) >= this.duration))
            {
                this.attackFinished = this.tower.tryFinishAttack();
                this.prepared = true;
                return;
            }
            
            // Destination reached.
            else if(this.elapsed >= this.duration)
            {
                // Stop moving and start the hit animations.
                if(this.targetEnemy != null)
                {
                    this.impacted = true;
                    this.flySprite.setAnimation(0);
                    this.flySprite.advance(this.elapsed - this.duration);
                    
                    if(Difficulty.damageSlot != -1)
                    {
                        this.hitSprite.setAnimation(6);
                        this.hitSprite.advance(this.elapsed - this.duration);
                    }
                }
                
                // No target: let the tower fire.
                else if(this.tower != null)
                {
                    this.tower.queueShot(this.hitPoints, this.shotSpeed);
                    
                    this.done = true;
                    
                    if(this.attackFinished == true)
                    {
                        this.tower.startHitAnimation();
                    }
                }
                
                else
                {
                    this.done = true;
                }
            }
        }
        
        // Waiting for the hit animations to finish.
        else
        {
            if(this.flySprite.isFinished() && ((Difficulty.damageSlot == -1) || (this.hitSprite.isFinished())))
            {
                this.done = true;
                
                // The damage is scaled when a difficulty mode is set.
                if(Difficulty.damageSlot == -1)
                {
                    this.targetEnemy.takeDamage(this.hitPoints);
                }
                else
                {
                    this.targetEnemy.takeDamage((this.hitPoints * Difficulty.damageMultiply) / 100);
                }
            }
            else
            {
                this.flySprite.advance(delta);
                
                if(Difficulty.damageSlot != -1)
                {
                    this.hitSprite.advance(delta);
                }
            }
        }
    }
    
    public final void draw()
    {
        // Interpolate between start and destination while moving.
        int resultX, resultY;
        
        if(!this.impacted)
        {
            resultX = (int) (this.startPos.x + (((this.endPos.x - this.startPos.x) * this.elapsed) / this.duration));
            resultY = (int) (this.startPos.y + (((this.endPos.y - this.startPos.y) * this.elapsed) / this.duration));
        }
        else
        {
            resultX = this.endPos.x;
            resultY = this.endPos.y;
        }
        
        Game.tileMap.queueSprite(TileMap.mapHeight, resultX, resultY, this.flySprite, -1);
        if(Difficulty.damageSlot != -1)
        {
            Game.tileMap.queueSprite(TileMap.mapHeight, resultX, resultY, this.hitSprite, -1);
        }
    }
}
