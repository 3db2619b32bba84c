package unnamed;

public final class DifficultyScreen extends Enemy2 {

	public static void applySettings(ConfigFile config) {
		speed = Integer.parseInt(config.get("speed"));
		baseHp = Integer.parseInt(config.get("hp"));
		gold = Integer.parseInt(config.get("gold"));

		pixelSpeed = ((speed * TileMap.tileWidth) / 10);
		step = (1000 / speed);
		diagonalStep = ((step * 1414) / 1000);
		Enemy2.segmentDuration = (10000 / speed);
	}

	public DifficultyScreen() {
		super();

		// create sprite
		sprite = new Sprite(Game.world.canvasWidth, Game.world.canvasHeight);
		sprite.setAnimation(0);
		sprite.setLooping();
		sprite.advance(Game.randomBetween(0, 140));
		hp = baseHp;
		score = gold;
		lives = pixelSpeed;
		stepTime = step;
		diagStepTime = diagonalStep;
		remainingSteps = -1;
		TileMap.addObject(this);
		initSprite(3, baseHp);
		startDelay = 1;

	}

	private static int step;
	private static int diagonalStep;

	// static statuses
	private static int speed;
	private static int baseHp;
	private static int gold;
	private static int pixelSpeed;

}
