package unnamed;

public final class BasicUnit extends Enemy2 {
    private static int stepTime3;
    private static int diagStepTime3;
    private static int speed;
    private static int hp5;
    private static int gold;
    private static int moveDistance;

    public final static void configure(ConfigFile c) {
        speed = Integer.parseInt(c.get("speed"));
        hp5 = Integer.parseInt(c.get("hp"));
        gold = Integer.parseInt(c.get("gold"));
        
        moveDistance = (speed * TileMap.tileWidth) / 10;
        stepTime3 = 1000 / speed;
        diagStepTime3 = (stepTime3 * 1414) / 1000;
        Enemy2.segmentDuration = 10000 / speed;
    }

    public BasicUnit() {
        sprite = new Sprite(Game.catalog.creepHeavyData, Game.catalog.creepHeavyImage);
        sprite.setAnimation(0);
        sprite.setLooping();
        sprite.advance(Game.randomBetween(0, 140));

        hp = hp5;

        score = gold;
        lives = moveDistance;

        stepTime = stepTime3;
        diagStepTime = diagStepTime3;

        remainingSteps = -1;

        TileMap.addObject(this);
        
        initSprite(3, hp5);
        startDelay = 1;
    }
}
