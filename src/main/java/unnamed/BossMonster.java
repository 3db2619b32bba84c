package unnamed;

public final class BossMonster extends Enemy2 {
	private static int[] shotInterval = new int[4];
	private static int[] diagonalInterval = new int[4];
	private static int[] bossSpeed = new int[4];
	private static int[] bossHp = new int[4];
	private static int[] bossGold = new int[4];
	private static int[] bossStep = new int[4];
	public static int bossIndex;

	public static void loadConfig(ConfigFile config) {
		for (int index = 0; index < 4; ++index) {
			bossSpeed[index] = Integer.parseInt(
					config.get(new StringBuffer().append("boss").append(index + 1).append("_speed").toString()));
			bossHp[index] = Integer
					.parseInt(config.get(new StringBuffer().append("boss").append(index + 1).append("_hp").toString()));
			bossGold[index] = Integer
					.parseInt(config.get(new StringBuffer().append("boss").append(index + 1).append("_gold").toString()));
			bossStep[index] = bossSpeed[index] * TileMap.tileWidth / 10;
			shotInterval[index] = 1000 / bossSpeed[index];
			// diagonal moves take about sqrt(2) times longer
			diagonalInterval[index] = shotInterval[index] * 1414 / 1000;
		}

	}

	public BossMonster() {
		super.sprite = new Sprite(Game.catalog.bossData, Game.catalog.bossImage);
		super.sprite.setAnimation(0);
		super.sprite.setLooping();
		super.sprite.advance((long) Game.randomBetween(0, 140));
		super.hp = bossHp[bossIndex];
		super.score = bossGold[bossIndex];
		super.lives = bossStep[bossIndex];
		super.stepTime = shotInterval[bossIndex];
		super.diagStepTime = diagonalInterval[bossIndex];
		Enemy2.segmentDuration = 10000 / bossSpeed[bossIndex];
		super.remainingSteps = -1;
		TileMap.addObject(this);
		super.initSprite(3, bossHp[bossIndex]);
		super.startDelay = 8;
		super.animUp = 0 + 3 * bossIndex;
		super.animDown = 1 + 3 * bossIndex;
		super.animIdle = 2 + 3 * bossIndex;
	}
}
