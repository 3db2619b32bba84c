/*
 * Monster whose hit points, reward and speeds are shared statics loaded once by loadStats. Each
 * instance copies those values, starts its looping animation at a random point, and adds itself to
 * the tile map.
 */
package unnamed;

public final class Level2 extends Enemy2 {
	private static int stepDelay;
	private static int diagonalStepDelay;
	private static int speed;
	private static int unitHp;
	private static int gold;
	private static int unitPixelSpeed;

	/** Loads monster stats. */
	public static void loadStats(ConfigFile configFile) {
		speed = Integer.parseInt(configFile.get("speed"));
		unitHp = Integer.parseInt(configFile.get("hp"));
		gold = Integer.parseInt(configFile.get("gold"));
		// For example, speed 20 with 16-pixel tiles gives 32 pixels per second and a step delay of
		// 50 ms. The diagonal delay is 50 * 1414 / 1000 = 70 ms, a factor of about the square root
		// of 2.
		unitPixelSpeed = speed * TileMap.tileWidth / 10;
		stepDelay = 1000 / speed;
		diagonalStepDelay = stepDelay * 1414 / 1000;
		segmentDuration = 10000 / speed;
	}

	/** Creates a monster and adds it to the map. */
	public Level2() {
		sprite = new Sprite(Game.catalog.creepFastData, Game.catalog.creepFastImage);
		sprite.setAnimation(0);
		sprite.setLooping();
		sprite.advance((long) Game.randomBetween(0, 140));
		hp = unitHp;
		reward = gold;
		pixelSpeed = unitPixelSpeed;
		stepTime = stepDelay;
		diagStepTime = diagonalStepDelay;
		remainingSteps = -1;
		TileMap.addObject(this);
		initSprite(4, unitHp);
		startDelay = 2;
	}
}
