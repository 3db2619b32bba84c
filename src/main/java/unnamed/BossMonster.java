/*
 * Loads per-tier boss stats from a config and builds boss enemies from them. loadConfig reads
 * "boss1_speed" through "boss4_gold" and derives the movement values, and the constructor copies
 * the entry chosen by the static bossIndex into the inherited enemy fields. loadConfig must run
 * before any boss is built, and bossIndex must be set before each construction.
 */
package unnamed;

public final class BossMonster extends Enemy2 {
	private static int[] bossStepTime = new int[4];
	private static int[] bossDiagStepTime = new int[4];
	private static int[] bossSpeed = new int[4];
	private static int[] bossHp = new int[4];
	private static int[] bossGold = new int[4];
	private static int[] bossPixelSpeed = new int[4];
	public static int bossIndex;

	public static void loadConfig(ConfigFile config) {
		for (int index = 0; index < 4; ++index) {
			bossSpeed[index] = Integer.parseInt(
					config.get(new StringBuffer().append("boss").append(index + 1).append("_speed").toString()));
			bossHp[index] = Integer
					.parseInt(config.get(new StringBuffer().append("boss").append(index + 1).append("_hp").toString()));
			bossGold[index] = Integer
					.parseInt(config.get(new StringBuffer().append("boss").append(index + 1).append("_gold").toString()));
			bossPixelSpeed[index] = bossSpeed[index] * TileMap.tileWidth / 10;
			// Example: speed 5 gives pixelSpeed = 5 * tileWidth / 10, stepTime 200 ms and
			// diagStepTime 200 * 1414 / 1000 = 282 ms. A speed of 0 throws ArithmeticException
			// here.
			bossStepTime[index] = 1000 / bossSpeed[index];
			// diagonal moves take about sqrt(2) times longer
			bossDiagStepTime[index] = bossStepTime[index] * 1414 / 1000;
		}

	}

	public BossMonster() {
		super.sprite = new Sprite(Game.catalog.bossData, Game.catalog.bossImage);
		super.sprite.setAnimation(0);
		super.sprite.setLooping();
		super.sprite.advance((long) Game.randomBetween(0, 140));
		super.hp = bossHp[bossIndex];
		super.reward = bossGold[bossIndex];
		super.pixelSpeed = bossPixelSpeed[bossIndex];
		super.stepTime = bossStepTime[bossIndex];
		super.diagStepTime = bossDiagStepTime[bossIndex];
		// segmentDuration is static on Enemy2, so each boss built overwrites the value shared by
		// all enemies.
		Enemy2.segmentDuration = 10000 / bossSpeed[bossIndex];
		super.remainingSteps = -1;
		TileMap.addObject(this);
		super.initSprite(3, bossHp[bossIndex]);
		super.startDelay = 8;
		// Each boss tier owns three consecutive animations; bossIndex 2 uses 6 (up), 7 (down) and
		// 8 (idle).
		super.animUp = 0 + 3 * bossIndex;
		super.animDown = 1 + 3 * bossIndex;
		super.animIdle = 2 + 3 * bossIndex;
	}
}
