/*
 * Moves a shot in a straight line from a start pixel towards a target pixel, checking for walls
 * and monsters on the way, and plays an impact animation when it stops. The constructor picks the
 * flight animation from the direction. update moves the shot, weakens its damage over time, runs
 * collision checks on a step timer and drives up to three hit and spark effects, and draw queues
 * all of these. done becomes true once the impact animation finishes, and typeIndex selects each
 * per-type value from Turret's tables.
 */
package unnamed;

public final class Projectile extends Actor
{

	private static int[] impactFrames	= { 12, 13, 19 };

	private static int[] steepUpFrames	  = {  1,  6, 20 };

	private static int[] diagonalUpFrames   = {  2,  7, 21 };

	private static int[] flatFrames	 = {  3,  8, 22 };

	private static int[] diagonalDownFrames = {  4,  9, 23 };

	private static int[] steepDownFrames	= {  5, 10, 24 };


	/**
	 * This field is static, so every new projectile sets it again, to a quarter of the tile width.
	 */
	private static int hitRange = 0;



	private int typeIndex;

	private int travelTicks;

	private long fireTimer;
	private long stepTimer;


	private Vector2 currentPos = new Vector2();

	private Vector2 gridPos = new Vector2();

	private Vector2 startGridPos = new Vector2();

	private ObjectList hitTargets = new ObjectList((byte) 3, (byte) 5, 5);


	private Sprite[] sparkEffects = new Sprite[3];
	private Sprite[] hitEffects	= new Sprite[3];

	private Vector2[] effectPositions = new Vector2[3];

	private int effectIndex;


	public Projectile(int pixelX, int pixelY, int startX, int startY, int typeIdx, int ticks)
	{
		super.startPos.x = pixelX;
		super.startPos.y = pixelY;

		startGridPos.x = (pixelX - TileMap.originX) / TileMap.tileWidth;
		startGridPos.y = (pixelY - TileMap.originY) / TileMap.tileHeight;

		super.endPos.x = startX;
		super.endPos.y = startY;

		this.typeIndex = typeIdx;

		duration = Turret.flightTime[typeIndex];
		fireTimer = Turret.speedFactor[typeIndex];
		stepTimer = Turret.stepScale[typeIndex];

		this.elapsed = 0L;
		done = false;

		this.travelTicks = ticks;

		hitTargets.clear();

		hitPoints = Turret.damage[typeIndex];

		flySprite = new Sprite(Game.catalog.bulletData, Game.catalog.bulletImage);

		impacted = false;

		hitRange = TileMap.tileWidth >> 2;

		int deltaX = startX - pixelX;
		int deltaY = startY - pixelY;

		int slopeFactor;

		// Slope thresholds 4142 and 24142 are tan(22.5) and tan(67.5) scaled by 10000
		if (deltaX >= 0 && deltaY >= 0)
		{
			// Max with 1 avoids dividing by zero for a vertical shot; deltaX 10 and deltaY 5 give
			// 5000, which lies between the thresholds, so the diagonal frames are used.
			if ((slopeFactor = (deltaY * 10000) / Math.max(deltaX, 1)) < 4142) {
				flySprite.setAnimation(flatFrames[typeIdx]);
				flySprite.setLooping();
			} else if (slopeFactor > 24142) {
				flySprite.setAnimation(steepUpFrames[typeIdx]);
				flySprite.setLooping();
			} else {
				flySprite.setAnimation(diagonalUpFrames[typeIdx]);
				flySprite.setLooping();
			}
		}
		else if (deltaX < 0 && deltaY >= 0)
		{
			if ((slopeFactor = (deltaY * 10000) / (-deltaX)) < 4142) {
				flySprite.setAnimation(flatFrames[typeIdx]);
				flySprite.setLooping();
				// Leftward shots set transform 2 on the flat and diagonal frames, while steep ones
				// keep the default.
				flySprite.transform = 2;
			} else if (slopeFactor > 24142) {
				flySprite.setAnimation(steepUpFrames[typeIdx]);
				flySprite.setLooping();
			} else {
				flySprite.setAnimation(diagonalUpFrames[typeIdx]);
				flySprite.setLooping();
				flySprite.transform = 2;
			}
		}
		else if (deltaX >= 0 && deltaY < 0)
		{
			// The y distance is made positive so that the same thresholds pick the down frames.
			deltaY = -deltaY;

			if ((slopeFactor = (deltaY * 10000) / Math.max(deltaX, 1)) < 4142)
			{
				flySprite.setAnimation(flatFrames[typeIdx]);
				flySprite.setLooping();
			}
			else if (slopeFactor > 24142)
			{
				flySprite.setAnimation(steepDownFrames[typeIdx]);
				flySprite.setLooping();
			}
			else
			{
				flySprite.setAnimation(diagonalDownFrames[typeIdx]);
				flySprite.setLooping();
			}
		}
		else if (deltaX < 0 && deltaY < 0)
		{
			deltaY = -deltaY;
			if ((slopeFactor = (deltaY * 10000) / (-deltaX)) < 4142) {
				flySprite.setAnimation(flatFrames[typeIdx]);
				flySprite.setLooping();
				flySprite.transform = 2;
			} else if (slopeFactor > 24142) {
				flySprite.setAnimation(steepDownFrames[typeIdx]);
				flySprite.setLooping();
			} else {
				flySprite.setAnimation(diagonalDownFrames[typeIdx]);
				flySprite.setLooping();
				flySprite.transform = 2;
			}
		}

		for (int i = 0; i < 3; i++) {
			hitEffects[i] = new Sprite(Game.catalog.bulletData, Game.catalog.bulletImage);
			sparkEffects[i] = new Sprite(Game.catalog.sparkData, Game.catalog.sparkImage);
			effectPositions[i] = new Vector2(-300, -300);
		}

		effectIndex = 0;

	}


	public final void update(long deltaMs) {
		elapsed += deltaMs;
		fireTimer -= deltaMs;
		stepTimer -= deltaMs;

		if (!impacted) {
			// Interpolates linearly by elapsed over travelTicks: start 0, end 100, travelTicks 500
			// and elapsed 250 give 50. Past travelTicks the shot keeps going beyond the end, and
			// travelTicks must not be zero.
			currentPos.x = (int) (super.startPos.x + ((super.endPos.x - super.startPos.x) * elapsed) / travelTicks);
			currentPos.y = (int) (super.startPos.y + ((super.endPos.y - super.startPos.y) * elapsed) / travelTicks);
		}

		// Leaving the map area ends the flight at once.
		if (!impacted && (currentPos.x <= TileMap.originX ||
						currentPos.x >= TileMap.rightX  ||
						currentPos.y <= TileMap.originY ||
						currentPos.y >= TileMap.bottomY)) {
			impacted = true;
			flySprite.setAnimation(impactFrames[typeIndex]);
		}

		// Each speedFactor interval scales damage by attenuate percent with integer division, so
		// at 80 a damage of 100 becomes 80 and then 64. Adding to the timer rather than resetting
		// it keeps the rhythm when a frame overruns.
		if (fireTimer <= 0L) {
			fireTimer += Turret.speedFactor[typeIndex];
			hitPoints = hitPoints * Turret.attenuate[typeIndex] / 100;
		}

		// Collisions are checked only when the step timer runs out, not on every frame.
		if (stepTimer <= 0L && !impacted)
		{
			stepTimer += Turret.stepScale[typeIndex];
			gridPos.x = (currentPos.x - TileMap.originX) / TileMap.tileWidth;
			gridPos.y = (currentPos.y - TileMap.originY) / TileMap.tileHeight;

			// The starting cell is excluded, so a shot leaving an impassable cell does not stop at
			// once.
			if (!Game.tileMap.isPassable(gridPos.x, gridPos.y) &&
				(gridPos.x != startGridPos.x || gridPos.y != startGridPos.y)) {
				impacted = true;
				flySprite.setAnimation(impactFrames[typeIndex]);
			}

			Enemy2[] monsters = Game.tileMap.getSortedObjects();
			Enemy2 monster;

			if (monsters != null)
			{
				for (int i = 0; i < monsters.length; i++)
				{
					monster = monsters[i];

					// A monster counts as hit when it is within one cell and within hitRange
					// pixels on both axes, has not been hit by this shot yet, and is not a flying
					// Jumper; monsters with startDelay 4 are cast to Jumper for that check.
					if (!monster.isDone() &&
						monster.cell.x	- gridPos.x <=  1 &&
						monster.cell.x  - gridPos.x >= -1 &&
						monster.cell.y  - gridPos.y <=  1 &&
						monster.cell.y  - gridPos.y >= -1 &&
						monster.nextPixelPos.x - currentPos.x <=  hitRange &&
						monster.nextPixelPos.x - currentPos.x >= -hitRange &&
						monster.nextPixelPos.y - currentPos.y <=  hitRange &&
						monster.nextPixelPos.y - currentPos.y >= -hitRange &&
						!hitTargets.contains(monster) &&
						(monster.startDelay != 4 || !((Jumper) monster).flying))
					{
						effectPositions[effectIndex].x = monster.nextPixelPos.x;
						effectPositions[effectIndex].y = monster.nextPixelPos.y + TileMap.tileScale;

						if (Difficulty.damageSlot == -1) {
							monster.takeDamage(hitPoints);
						} else {
							monster.takeDamage(hitPoints * Difficulty.damageMultiply / 100);
							sparkEffects[effectIndex].setAnimation(6);
						}

						hitEffects[effectIndex].setAnimation(16);

						// The effect slots form a ring of three, so a fourth hit reuses the slot
						// of the first.
						if (effectIndex == 2) {
							effectIndex = 0;
						} else {
							effectIndex++;
						}

						// Recording the monster lets the shot pass on without hitting it again on
						// later steps.
						hitTargets.add(monster);
					}
				}
			}
		}

		flySprite.advance(deltaMs);

		for (int i = 0; i < 3; i++) {
			if (!hitEffects[i].isFinished()) {
				hitEffects[i].advance(deltaMs);
			}

			if (Difficulty.damageSlot != -1)
			{
				if (!sparkEffects[i].isFinished()) {
					sparkEffects[i].advance(deltaMs);
				}
			}
		}

		if (impacted)
		{
			if (flySprite.isFinished()) {
				done = true;
			}
		}
		else if (elapsed >= duration)
		{
			// Running out of duration starts the impact animation and advances it by the
			// overshoot, so it is as far along as if it had started on time.
			impacted = true;
			flySprite.setAnimation(impactFrames[typeIndex]);
			flySprite.advance(elapsed - duration);
		}

	}


	public final void draw() {
		Game.tileMap.queueSprite(TileMap.mapHeight, currentPos.x, currentPos.y, flySprite, -1);

		// Shots within one tile of the map bottom set Level's full-redraw flag.
		if (currentPos.y >= (TileMap.bottomY - TileMap.tileHeight)) {
			Level.needsFullRedraw = true;
		}

		for (int i = 0; i < 3; i++) {
			if (!hitEffects[i].isFinished()) {
				Game.tileMap.queueSprite(TileMap.mapHeight, effectPositions[i].x, effectPositions[i].y, hitEffects[i], -1);
			}

			if (Difficulty.damageSlot != -1)
			{
				if (!sparkEffects[i].isFinished()) {
					Game.tileMap.queueSprite(TileMap.mapHeight, effectPositions[i].x, effectPositions[i].y, sparkEffects[i], -1);
				}
			}
		}

	}

}
