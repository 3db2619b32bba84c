/*
 * Loads shared speed, health and reward values from a config in configure, and each new unit
 * copies them into its own fields, registers itself with the tile map and starts a looping sprite
 * at a random frame offset.
 */
package unnamed;

public final class BasicUnit extends Enemy2 {
    private static int unitStepTime;
    private static int unitDiagStepTime;
    private static int speed;
    private static int unitHp;
    private static int gold;
    private static int unitPixelSpeed;

    public final static void configure(ConfigFile c) {
        speed = Integer.parseInt(c.get("speed"));
        unitHp = Integer.parseInt(c.get("hp"));
        gold = Integer.parseInt(c.get("gold"));
        
        // With speed 5 and a 20-pixel tile this gives pixel speed 10, step time 200, diagonal step
        // 282 and segment duration 2000; speed must be nonzero.
        unitPixelSpeed = (speed * TileMap.tileWidth) / 10;
        unitStepTime = 1000 / speed;
        unitDiagStepTime = (unitStepTime * 1414) / 1000;
        Enemy2.segmentDuration = 10000 / speed;
    }

    public BasicUnit() {
        sprite = new Sprite(Game.catalog.creepHeavyData, Game.catalog.creepHeavyImage);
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
        
        initSprite(3, unitHp);
        startDelay = 1;
    }
}
