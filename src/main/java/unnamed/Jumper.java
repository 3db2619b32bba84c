/*
 * Moves an enemy along a planned cell path as a chain of sub-cell route nodes, and turns a step
 * onto a wall cell into a jump. chooseRoute builds the route with take-off and landing markers,
 * advanceMovement walks it each tick and calls nextSegment to start the next path point. Static
 * timing is shared by all instances and must be set by configure before construction; the first
 * constructor also fills the jump tick counts from the sprite. While flying the unit uses jump
 * step times, its own animation pacing and reduced damage.
 */
package unnamed;

public final class Jumper extends Enemy2 {
    private static int unitStepTime;
    private static int unitDiagStepTime;
    private static int speed;
    private static int unitHp;
    private static int gold;
    private static int unitPixelSpeed;
    /**
     * Percentage applied to incoming damage while flying: 100 leaves it unchanged, 50 halves it.
     */
    private static int defense;
    
    private static int jumpSpeed;
    /**
     * Zero means the jump tick counts are not yet computed; the first constructed instance fills
     * them from its sprite and later instances reuse them.
     */
    private static int jumpCycles = 0;
    private static int jumpStepTime;
    private static int jumpDiagStepTime;
    private static int shortJumpTicks;
    private static int longJumpTicks;
    
    /**
     * 100 means the sprite advances at normal rate; any other value is passed to advanceScaled as
     * the rate.
     */
    private int animSpeed;
    
    private boolean diagonalJump;
    public boolean flying;
    
    /**
     * Offset added to baseFrame to pick the animation: 0 is the walking loop, 3 the jump, 6 the
     * pause played while idle before or after a jump.
     */
    private int animState;
    private int baseFrame;
    
    /**
     * Set by nextSegment when the next path point is a wall; makes chooseRoute build a jump route
     * instead of delegating to the base class.
     */
    private boolean needsPath = false;
    /**
     * Set by planMove when it replans while idle, so nextSegment runs once the pause animation has
     * finished.
     */
    private boolean landAfterJump = false;

    public final static void configure(ConfigFile c) {
        speed = Integer.parseInt(c.get("speed"));
        unitHp = Integer.parseInt(c.get("hp"));
        gold = Integer.parseInt(c.get("gold"));
        defense = Integer.parseInt(c.get("defense"));
        jumpSpeed = Integer.parseInt(c.get("speed_jump"));

        unitPixelSpeed = (speed * TileMap.tileWidth) / 10;
        unitStepTime = 1000 / speed;
        unitDiagStepTime = (unitStepTime * 1414) / 1000;
        // segmentDuration is a static of Enemy2, so whichever configure runs last sets it for
        // every enemy type.
        Enemy2.segmentDuration = 10000 / speed;
        
        // speed_jump must be nonzero; for example 8 gives jump step 125 and jump diagonal step
        // 176.
        jumpStepTime = 1000 / jumpSpeed;
        jumpDiagStepTime = (jumpStepTime * 1414) / 1000;
    }

    public Jumper() {
        sprite = new Sprite(Game.catalog.creepJumperData, Game.catalog.creepJumperImage);
        sprite.setAnimation(0);
        sprite.setLooping();
        sprite.advance(Game.randomBetween(0, 140));

        hp = unitHp;

        reward = gold;
        pixelSpeed = unitPixelSpeed;

        stepTime = unitStepTime;
        diagStepTime = unitDiagStepTime;

        remainingSteps = -1;

        TileMap.addObject(this);

        flying = false;
        animState = 0;
        animSpeed = 100;
        
        // Example: a jump animation of 700 with diagonal jump step 176 and jump step 125 gives
        // longJumpTicks 70000/1760 = 39 and shortJumpTicks 70000/2500 = 28, using integer
        // division.
        if (jumpCycles == 0) {
            jumpCycles = sprite.getTotalTime(animIdle + 3);
            longJumpTicks = (100 * jumpCycles) / (10 * jumpDiagStepTime);
            shortJumpTicks = (100 * jumpCycles) / (20 * jumpStepTime);
        }

        initSprite(4, unitHp);
        
        startDelay = 4;
    }

    /**
     * Resets the route cursor to the first node and picks the first step time. If that node is a
     * marker (sub-position outside 0..9), the cursor is left at -1 with zero step time so the next
     * advanceMovement tick lands on the marker at once. Otherwise the step is straight when the
     * second node shares a sub-x or sub-y with the current target, and diagonal when it shares
     * neither. The route must hold at least two nodes.
     */
    public final void beginStep() {
        moving = true;

        lastRouteIndex = route.size - 1;
        routeIndex = 0;

        Rect step = (Rect) route.items()[routeIndex];
        if (step.width < 0 || step.width > 9) {
            routeIndex = -1;
            currentStepTime = 0;
            return;
        }

        step = (Rect) route.items()[routeIndex + 1];
        if (targetCell.x == step.width || targetCell.y == step.height) {
            currentStepTime = stepTime;
        }
        else {
            currentStepTime = diagStepTime;
        }
    }

    /**
     * Asks the tile map for a diagonal path from the current cell to the target and returns false
     * without touching the cursor state if none is found. A moving unit starts at index 1,
     * skipping its own cell, and cuts its step short when the route end sits on tile value 2 or
     * differs from the path point after that. An idle unit finishes its step and flags that the
     * next segment starts after landing.
     */
    public final boolean planMove() {
        if (!Game.tileMap.findPathDiagonal(cell.x, cell.y, super.targetPixel.x, super.targetPixel.y, plannedPath)) {
            return false;
        }
        pathIndex = 0;

        if (moving) {
            pathIndex = 1;

            if (plannedPath.size > pathIndex + 1) {
                Rect lastMoving = (Rect)route.items()[route.size - 1];
                Vector2 current = (Vector2)plannedPath.items()[pathIndex + 1];
                // The tile array is indexed row-major, x plus y times the map width.
                if (Game.tileMap.tiles[(lastMoving.x + lastMoving.y * TileMap.mapWidth)] == 2 || lastMoving.x != current.x || lastMoving.y != current.y) {
                    finishStep();
                }
            }
        }
        else if (idle) {
            finishStep();
            landAfterJump = true;
        }

        remainingSteps = plannedPath.size - pathIndex;
        
        return true;
    }

    /**
     * Restarts the segment timer and moves the path cursor on. If a point remains, it flags a wall
     * for a jump, builds the route and starts the first step; otherwise the unit stops and is
     * marked finished.
     */
    protected final void nextSegment() {
        segmentStart = Enemy2.segmentDuration;
        
        ++pathIndex;
        remainingSteps = plannedPath.size - pathIndex;
        if (pathIndex < plannedPath.size) {
            Vector2 nextPoint = (Vector2)plannedPath.items()[pathIndex];
            
            if (Game.tileMap.isWall(nextPoint.x, nextPoint.y)) {
                needsPath = true;
            }
            
            chooseRoute(nextPoint.x, nextPoint.y);
            beginStep();
        }
        else {
            moving = false;
            finished = true;
        }
    }

    /**
     * Without a pending jump this defers to the base route builder. While flying, the step times
     * are stretched by 1000/625 for that call (200 becomes 320), then the step time is restored
     * and the diagonal time is recomputed from it.
     */
    protected final void chooseRoute(int pixelX, int pixelY) {
        if (!needsPath) {
            if (flying) {
                int savedStepTime = this.stepTime;
                this.stepTime = (this.stepTime * 1000) / 625;
                diagStepTime = (diagStepTime * 1000) / 625;
                
                super.chooseRoute(pixelX, pixelY);
                
                this.stepTime = savedStepTime;
                diagStepTime = (this.stepTime * 1414) / 1000;
            }
            else {
                super.chooseRoute(pixelX, pixelY);
            }
            return;
        }
        
        needsPath = false;

        // velocity holds the target sub-position here, 5,5, the middle of the cell.
        velocity.x = 5;
        velocity.y = 5;

        Rect mappedNode = null;
        
        if (route.size > 0) {
            mappedNode = (Rect)route.items()[route.size - 1];
        }

        // If the last node already lies on the middle row or column, leading nodes are dropped
        // until the one matching the current cell and sub-position. Otherwise the route is rebuilt
        // by moving the sub-position one unit per axis toward 5,5, so (2,8) yields (3,7), (4,6),
        // (5,5).
        if (mappedNode != null && (mappedNode.width == 5 || mappedNode.height == 5)) {
            if (mappedNode != null) {
                while (0 < route.size) {
                    Rect nd = (Rect)route.items()[0];
                    if (nd.x == cell.x && nd.y == cell.y && nd.width == targetCell.x && nd.height == targetCell.y) {
                        break;
                    }
                    route.removeAt(0);
                }
            }
        }
        else {
            int lastX = targetCell.x;
            int lastY = targetCell.y;
            route.clear();
            route.add(new Rect(cell.x, cell.y, lastX, lastY));
            while (true) {
                if (lastX == velocity.x && lastY == velocity.y) break;

                if (lastX > velocity.x) {
                    --lastX;
                }
                else if (lastX < velocity.x) {
                    ++lastX;
                }
                if (lastY > velocity.y) {
                    --lastY;
                }
                else if (lastY < velocity.y) {
                    ++lastY;
                }
                route.add(new Rect(cell.x, cell.y, lastX, lastY));
            }
        }
        
        velocity.x = 5;
        velocity.y = 5;
        
        // The facing comes from comparing the arguments with the current cell. Horizontal movement
        // overrides vertical for baseFrame, the animation is only raised to animIdle when it is
        // lower, and transform 2 is used for rightward moves.
        if (pixelY > cell.y) {
            sprite.animation = animDown;
            baseFrame = animDown;
            sprite.transform = 0;
        }
        else if (pixelY < cell.y) {
            sprite.animation = animUp;
            baseFrame = animUp;
            sprite.transform = 0;
        }

        if (pixelX > cell.x) {
            if (sprite.animation <= animIdle) {
                sprite.animation = animIdle;
            }
            baseFrame = animIdle;
            sprite.transform = 2;
        }
        else if (pixelX < cell.x) {
            if (sprite.animation <= animIdle) {
                sprite.animation = animIdle;
            }
            baseFrame = animIdle;
            sprite.transform = 0;
        }
        
        // take-off marker goes before the last route node
        Rect lastNode = (Rect)route.items()[route.size - 1];
        route.removeAt(route.size - 1);
        route.add(new Rect(0, 0, 10, 10));
        route.add(lastNode);

        // node walks forward from a copy of the middle node, and goal is that node shifted by the
        // cell delta to the following path point.
        Rect node = new Rect((Rect)this.route.items()[this.route.size - 1]);
        Rect goal = new Rect(node);
        this.diagonalJump = false;

        // Without a following path point the route ends with the take-off marker before the middle
        // node and gets no landing marker.
        if (this.pathIndex < this.plannedPath.size - 1) {
            Vector2 vNext = (Vector2)this.plannedPath.items()[this.pathIndex + 1];

            int dx = vNext.x - this.cell.x;
            int dy = vNext.y - this.cell.y;
            
            goal.x += dx;
            goal.y += dy;

            // The delta is clamped to one sub-position unit per node; when both axes are nonzero
            // the jump counts as diagonal.
            if (dx > 1) {
                dx = 1;
            }
            else if (dx < -1) {
                dx = -1;
            }
            
            if (dy > 1) {
                dy = 1;
            }
            else if (dy < -1) {
                dy = -1;
            }
            
            if (dx != 0 && dy != 0) {
                this.diagonalJump = true;
            }
        
            // Throws when the goal sub-position falls outside 0..9.
            if (goal.width < 0 || goal.width > 9 || goal.height < 0 || goal.height > 9) {
                throw new RuntimeException("Jumper targPos.w, targPos.h " + goal.width + ", " + goal.height);
            }
            
            // Steps the sub-position by dx and dy, carrying into the next cell at 10 and back at
            // -1. From cell 3 at sub 5 with dx 1 it goes 6..9, then cell 4 at sub 0, and so on up
            // to cell 4 at sub 5, adding 10 nodes.
            while (node.x != goal.x || node.y != goal.y || node.width != goal.width || node.height != goal.height) {
                node.width += dx;
                node.height += dy;

                if (node.width == 10) {
                    node.x += 1;
                    node.width = 0;
                }
                else if (node.width == -1) {
                    node.x -= 1;
                    node.width = 9;
                }

                if (node.height == 10) {
                    node.y += 1;
                    node.height = 0;
                }
                else if (node.height == -1) {
                    node.y -= 1;
                    node.height = 9;
                }
                
                this.route.add(new Rect(node));
            }

            destCell.x = goal.width;
            destCell.y = goal.height;

            // The average of step and diagonal time, stretched by 1000/625, times the number of
            // route steps. Step 200 and diagonal 282 give 771, halved to 385, per step.
            int moveTime = ((this.stepTime + this.diagStepTime) * 1000) / 625;
            
            Rect last = (Rect)this.route.items()[this.route.size - 1];
            
            moveTime = (moveTime >> 1) * (this.route.size - 1);

            // Pixel distance from the current cell and sub-position to the last node, in tenths of
            // a tile, times 1000 and divided by the total move time.
            this.moveSpeed.x = ((last.x - this.cell.x) * TileMap.tileWidth + ((last.width - this.targetCell.x) * TileMap.tileWidth) / 10) * 1000 / moveTime;
            this.moveSpeed.y = ((last.y - this.cell.y) * TileMap.tileHeight + ((last.height - this.targetCell.y) * TileMap.tileHeight) / 10) * 1000 / moveTime;
            
            // landing marker goes before the last route node
            this.route.removeAt(this.route.size - 1);
            this.route.add(new Rect(0, 0, -10, -10));
            this.route.add(new Rect(node));
        }
    }
    
    /**
     * Runs each tick. The route cursor advances at most two nodes per tick, the second only when
     * the first is a normal node. A landing marker (width below 0) stops the unit and plays the
     * pause animation. A take-off marker (width above 9) sets flying, slows moveSpeed by 625/1000
     * unless the previous node was a landing marker, switches to jump step times and starts the
     * jump animation.
     */
    public final void advanceMovement(long dt) {
        boolean advanced = false;

        if (this.pathIndex != -1 && plannedPath.size > 1 && this.pathIndex < plannedPath.size) {
            if (moving) {
                stepElapsed += dt;
                moveProgress += (int)dt;
                segmentStart -= (int)dt;
                
                if (stepElapsed >= currentStepTime) {
                    ++routeIndex;
                    stepElapsed -= currentStepTime;
                                
                    Rect step = (Rect)route.items()[routeIndex];
                    if (step.width >= 0 && step.width <= 9 && stepElapsed >= currentStepTime) {
                        ++routeIndex;
                        stepElapsed -= currentStepTime;
                        step = (Rect)route.items()[routeIndex];
                    }
                    
                    if (step.width < 0) {
                        flying = false;
                        stepTime = unitStepTime;
                        diagStepTime = unitDiagStepTime;
                        
                        ++routeIndex;
                        step = (Rect)route.items()[routeIndex];
                        animState = 6;
                        animSpeed = 100;
                        sprite.setAnimation(baseFrame + animState);
                        moving = false;
                        idle = true;
                        stepTime = unitStepTime;
                        diagStepTime = unitDiagStepTime;
                        Game.printLine("isFly = false | Start anim " + (baseFrame + animState) + " at pos " + cell.x + ", " + cell.y + " | " + targetCell.x + ", " + targetCell.y + " time " + System.currentTimeMillis());
                    }
                    else if (step.width > 9) {
                        flying = true;
                        
                        if (routeIndex == 0 || ((Rect)route.items()[routeIndex - 1]).width >= 0) {
                            moveSpeed.x = (moveSpeed.x * 625) / 1000;
                            moveSpeed.y = (moveSpeed.y * 625) / 1000;
                        }
                        
                        stepTime = jumpStepTime;
                        diagStepTime = jumpDiagStepTime;
                        
                        ++routeIndex;
                        step = (Rect)route.items()[routeIndex];
                        
                        animState = 3;
                        
                        if (diagonalJump)
                            animSpeed = longJumpTicks;
                        else
                            animSpeed = shortJumpTicks;
                        
                        sprite.setAnimation(baseFrame + animState);
                    }
                    
                    boolean finishPath = false;
                    
                    // While flying, each new cell before the final node advances the path cursor.
                    // At the final node the segment ends, and a diagonal jump may also consume the
                    // path point it landed on. On foot, reaching a normal node in another cell
                    // ends the segment.
                    if (cell.x != step.x || cell.y != step.y) {
                        if (flying) {
                            Rect lastNode = (Rect)route.items()[route.size - 1];
                            
                            if (step.x != lastNode.x || step.y != lastNode.y) {
                                ++pathIndex;
                                                        
                                segmentStart = Enemy2.segmentDuration;
                                remainingSteps = plannedPath.size - pathIndex;
                            }
                            else {
                                if (diagonalJump && pathIndex + 1 < plannedPath.size) {
                                    Vector2 nextPoint = (Vector2)plannedPath.items()[pathIndex + 1];
                                    
                                    if (nextPoint.x == step.x && nextPoint.y == step.y) {
                                        ++pathIndex;
                                    }
                                }
                                finishPath = true;
                            }
                        }
                        else if (step.width >= 0 && step.width <= 9) {
                            finishPath = true;
                        }
                    }
                    
                    // Only normal nodes update the cell and sub-position. The pixel target is the
                    // middle of the sub-position's tenth, (2*w+1)*tileWidth/20, so w 5 on a
                    // 20-pixel tile is 11 pixels into the cell.
                    if (step.width >= 0 && step.width <= 9) {
                        cell.x = step.x;
                        cell.y = step.y;
                        
                        targetCell.x = step.width;
                        targetCell.y = step.height;
                        
                        nextPixelPos.x = TileMap.originX + (cell.x * TileMap.tileWidth + (2 * targetCell.x + 1) * TileMap.tileWidth / 20);
                        nextPixelPos.y = TileMap.originY + (cell.y * TileMap.tileHeight + (2 * targetCell.y + 1) * TileMap.tileHeight / 20);
                        
                        if (routeIndex < lastRouteIndex) {
                            Rect nextStep = (Rect)route.items()[routeIndex + 1];
                            if (targetCell.x == nextStep.width || targetCell.y == nextStep.height) {
                                currentStepTime = stepTime;
                            }
                            else {
                                currentStepTime = diagStepTime;
                            }
                        }
                    }
                    
                    advanced = finishPath;
                }
                
                // A separate interpolation timer. When it passes moveDuration, pixelGoal moves to
                // the next node; if a node lies beyond, up to two markers are skipped to find it,
                // the duration is extended and pixelGoal is aimed there.
                if (moveProgress >= moveDuration) {
                    moveProgress -= moveDuration;
                            
                    if (routeIndex < lastRouteIndex) {
                        moveDuration = 0;
                        
                        Rect nextStep = (Rect)route.items()[routeIndex + 1];
                        if (targetCell.x == nextStep.width || targetCell.y == nextStep.height) {
                            moveDuration += stepTime;
                        }
                        else {
                            moveDuration += diagStepTime;
                        }
                        
                        pixelPos.x = pixelGoal.x;
                        pixelPos.y = pixelGoal.y;
                        
                        pixelGoal.x = TileMap.originX + (nextStep.x * TileMap.tileWidth + (2 * nextStep.width + 1) * TileMap.tileWidth / 20);
                        pixelGoal.y = TileMap.originY + (nextStep.y * TileMap.tileHeight + (2 * nextStep.height + 1) * TileMap.tileHeight / 20);
                        
                        if (routeIndex < lastRouteIndex - 1) {
                            // skip take-off and landing markers
                            Rect nextNode = (Rect)route.items()[routeIndex + 2];
                            if (nextNode.width > 9 || nextNode.width < 0) {
                                nextNode = (Rect)route.items()[routeIndex + 3];
                                if (nextNode.width > 9 || nextNode.width < 0) {
                                    nextNode = (Rect)route.items()[routeIndex + 4];
                                }
                            }
                            
                            if (nextStep.width == nextNode.width || nextStep.height == nextNode.height) {
                                moveDuration += stepTime;
                            }
                            else {
                                moveDuration += diagStepTime;
                            }
                            
                            pixelGoal.x = TileMap.originX + (nextNode.x * TileMap.tileWidth + (2 * nextNode.width + 1) * TileMap.tileWidth / 20);
                            pixelGoal.y = TileMap.originY + (nextNode.y * TileMap.tileHeight + (2 * nextNode.height + 1) * TileMap.tileHeight / 20);
                        }
                    }
                }
                
                // nextSegment runs after the cursor update, so the new route starts from the cell
                // just reached.
                if (advanced == true) {
                    nextSegment();
                }
            }
            else if (idle == false) {
                nextSegment();
            }
        }

        // When both the game speed and animSpeed are 100 the sprite advances plainly; when only
        // one differs that one is used; when both differ they are averaged, so 28 and 50 give 39.
        if (speedPercent == 100) {
            if (animSpeed == 100)
                sprite.advance(dt);
            else
                sprite.advanceScaled(dt, animSpeed);
        }
        else {
            if (animSpeed == 100)
                sprite.advanceScaled(dt, speedPercent);
            else {
                int spd = (animSpeed + speedPercent) >> 1;
                sprite.advanceScaled(dt, spd);
            }
        }
        
        // When the pause animation ends on a take-off marker, the jump starts past the marker;
        // otherwise the walking loop resumes. A pending landAfterJump then starts the next
        // segment.
        if (animState == 6 && sprite.isFinished()) {
            if (((Rect)route.items()[routeIndex]).width > 9) {
                flying = true;
                moving = true;
                idle = false;
                
                ++routeIndex;
                
                stepTime = jumpStepTime;
                diagStepTime = jumpDiagStepTime;
                                
                animState = 3;
                if (diagonalJump)
                    animSpeed = longJumpTicks;
                else
                    animSpeed = shortJumpTicks;
                sprite.setAnimation(baseFrame + animState);
            }
            else {
                animState = 0;
                sprite.setAnimation(baseFrame + animState);
                sprite.setLooping();
                moving = true;
                idle = false;
            }
            
            if (landAfterJump) {
                nextSegment();
                landAfterJump = false;
            }
        }
    }

    /**
     * Flying damage is scaled by the defense percentage with integer division, so 40 damage at
     * defense 50 deals 20.
     */
    public final void takeDamage(int dmg) {
        if (flying)
            super.takeDamage((dmg * defense) / 100);
        else
            super.takeDamage(dmg);
    }
}
