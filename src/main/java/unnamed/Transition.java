package unnamed;

/**
 * Moves a pair of sprites from a start point to a destination over a fixed
 * duration, then either damages the target once the hit animations finish,
 * or hands over to the tower when there is no target.
 */
public final class Transition extends Actor
{
    private PoisonTower sequence;
    private Enemy2 nextScene;
    private boolean result;
    private int offsetY;
    private boolean prepared;

    public Transition(int fromX, int fromY, int toX, int toY, int duration, Enemy2 nextTower, PoisonTower method, int power, int sourceY)
    {
        // Start position.
        this.bounds.x = fromX;
        this.bounds.y = fromY;
        
        // Destination.
        this.previousBounds.x = toX;
        this.previousBounds.y = toY;
        
        this.frame = duration;
        
        this.timeLeft = 0;
        this.active = false;
        this.nextScene = nextTower;
        
        // The tower is only used when there is no target.
        this.sequence = nextTower == null ? method : null;
        
        this.hitPoints = power;
        this.offsetY = sourceY;
        
        this.currentTarget = new Sprite(Game.world.ballSheet, Game.world.ballSheetAlt);
        this.currentTarget.frame = 0;
        this.paused = false;
        this.prepared = false;
        this.nextTarget = new Sprite(Game.world.boostSheet, Game.world.boostSheetAlt);
    }

    /**
     * Advances the movement; once the destination is reached, either plays the
     * hit animations and then applies the damage, or lets the tower fire.
     */
    public final void update(long delta)
    {
        this.timeLeft += delta;
        
        if(!this.paused)
        {
            // Let the tower prepare shortly before arrival.
            if((this.sequence != null) && (!this.prepared) && ((this.timeLeft + PoisonTower.sharedInitDone) >= this.frame))
            {
                this.result = this.sequence.tryFinishAttack();
                this.prepared = true;
                return;
            }
            
            // Destination reached.
            else if(this.timeLeft >= this.frame)
            {
                // Stop moving and start the hit animations.
                if(this.nextScene != null)
                {
                    this.paused = true;
                    this.currentTarget.setAnimation(0);
                    this.currentTarget.advance(this.timeLeft - this.frame);
                    
                    if(Difficulty.damageSlot != -1)
                    {
                        this.nextTarget.setAnimation(6);
                        this.nextTarget.advance(this.timeLeft - this.frame);
                    }
                }
                
                // No target: let the tower fire.
                else if(this.sequence != null)
                {
                    this.sequence.queueShot(this.hitPoints, this.offsetY);
                    
                    this.active = true;
                    
                    if(this.result == true)
                    {
                        this.sequence.startHitAnimation();
                    }
                }
                
                else
                {
                    this.active = true;
                }
            }
        }
        
        // Waiting for the hit animations to finish.
        else
        {
            if(this.currentTarget.isFinished() && ((Difficulty.damageSlot == -1) || (this.nextTarget.isFinished())))
            {
                this.active = true;
                
                // The damage is scaled when a difficulty mode is set.
                if(Difficulty.damageSlot == -1)
                {
                    this.nextScene.takeDamage(this.hitPoints);
                }
                else
                {
                    this.nextScene.takeDamage((this.hitPoints * Difficulty.damageMultiply) / 100);
                }
            }
            else
            {
                this.currentTarget.advance(delta);
                
                if(Difficulty.damageSlot != -1)
                {
                    this.nextTarget.advance(delta);
                }
            }
        }
    }
    
    public final void reset()
    {
        // Interpolate between start and destination while moving.
        int resultX, resultY;
        
        if(!this.paused)
        {
            resultX = (int) (this.bounds.x + (((this.previousBounds.x - this.bounds.x) * this.timeLeft) / this.frame));
            resultY = (int) (this.bounds.y + (((this.previousBounds.y - this.bounds.y) * this.timeLeft) / this.frame));
        }
        else
        {
            resultX = this.previousBounds.x;
            resultY = this.previousBounds.y;
        }
        
        Game.monsters.queueSprite(TileMap.mapHeight, resultX, resultY, this.currentTarget, -1);
        if(Difficulty.damageSlot != -1)
        {
            Game.monsters.queueSprite(TileMap.mapHeight, resultX, resultY, this.nextTarget, -1);
        }
    }
}
