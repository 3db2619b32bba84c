/*
 * Defines a simple creep enemy whose stats are static and shared by every instance. applySettings
 * reads speed, hp and gold from a config and derives the timings from them. Each constructor
 * copies these values into the new unit and registers it with TileMap, so applySettings must run
 * first.
 */
package unnamed;

public final class DifficultyScreen extends Enemy2 {

	public static void applySettings(ConfigFile config) {
		speed = Integer.parseInt(config.get("speed"));
		unitHp = Integer.parseInt(config.get("hp"));
		gold = Integer.parseInt(config.get("gold"));

		// With speed 20 this gives step 50, diagonalStep 70 (step times 1.414) and segmentDuration
		// 500. A speed of 0 throws ArithmeticException.
		unitPixelSpeed = ((speed * TileMap.tileWidth) / 10);
		step = (1000 / speed);
		diagonalStep = ((step * 1414) / 1000);
		Enemy2.segmentDuration = (10000 / speed);
	}

	public DifficultyScreen() {
		super();

		// create sprite
		sprite = new Sprite(Game.catalog.creepSimpleData, Game.catalog.creepSimpleImage);
		sprite.setAnimation(0);
		sprite.setLooping();
		sprite.advance(Game.randomBetween(0, 140));
		hp = unitHp;
		reward = gold;
		pixelSpeed = unitPixelSpeed;
		stepTime = step;
		diagStepTime = diagonalStep;
		remainingSteps = -1;
		TileMap.addObject(this);
		initSprite(3, unitHp);
		startDelay = 1;

	}

	private static int step;
	private static int diagonalStep;

	// static statuses
	private static int speed;
	private static int unitHp;
	private static int gold;
	private static int unitPixelSpeed;

}
