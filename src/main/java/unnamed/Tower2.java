/*
 * Tower of type 1 with three upgrade levels; loadStats fills the per-level tables and prepare
 * copies the current level into instance fields. Each update counts down timers. Every 150 ms
 * while not firing, it confirms or finds a monster target, or else locks onto a nearby type-6
 * tower cast to PoisonTower. It then plays an oriented animation and adds a Transition effect when
 * that animation ends. findTarget predicts an intercept point with a quadratic reach test.
 * loadStats must run before the constructor, which divides by the speeds.
 */
package unnamed;

public final class Tower2 extends Tower4 {
	private static int[] idleFrames = { 0, 4, 7 };
	private static int[] attackFrames = { 2, 5, 9 };
	private static int[] rotateFrames = { 3, 6, 10 };
	private static int[] recoilFrames = { 1, 4, 8 };
	protected static int[] speeds = new int[3];
	private static int[] pixelSpeeds = new int[3];
	private static int[] damages = new int[3];
	private static int[] radii = new int[3];
	private static int[] reloads = new int[3];
	public static int[] golds = new int[3];
	private static int[] sizes = new int[3];
	private static int[] firstShotTimes = new int[3];
	private static int[] travelTimes = new int[3];
	private static int[] pixelRadii = new int[3];
	private static int[] pixelRadiiSq = new int[3];
	private int pixelRange;
	private int radius;
	private int firstShotTime;
	private int travelTime;
	private ObjectList targets = new ObjectList((byte) 5, (byte) 3, 5);
	public boolean needsRetarget = false;
	private PoisonTower lockedTarget = null;
	private int lockedDistance;
	private final static int[] minDelays = { 1000, 0, 2000 };
	private final static int[] maxDelays = { 1500, 0, 4000 };
	private long reloadTimer;

	/** Loads the tower stats. */
	public static void loadStats(ConfigFile configFile) {
		for (int i = 0; i < 3; i++) {
			speeds[i] = Integer.parseInt(configFile.get("speed_" + i));
			damages[i] = Integer.parseInt(configFile.get("damage_" + i));
			radii[i] = Integer.parseInt(configFile.get("radius_" + i));
			reloads[i] = Integer.parseInt(configFile.get("reload_" + i));
			golds[i] = Integer.parseInt(configFile.get("gold_" + i));
			// Tile reach from the radius stat: a radius of 25 gives (20 / 10) + 1 = 3 tiles.
			sizes[i] = ((radii[i] - 5) / 10) + 1;
			pixelSpeeds[i] = speeds[i] * TileMap.tileWidth / 10;
			// For example, a radius of 25 with speed 50 gives 25000 / 50 = 500 ms.
			travelTimes[i] = radii[i] * 1000 / speeds[i];
			// With 16-pixel tiles, a radius of 25 becomes 40 pixels, which is 1600 squared.
			pixelRadii[i] = radii[i] * TileMap.tileWidth / 10;
			pixelRadiiSq[i] = pixelRadii[i] * pixelRadii[i];
		}
	}

	/**
	 * Creates a tower.
	 */
	public Tower2() {
		type = 1;
		idleSprite = new Sprite(Game.catalog.towerActiveData, Game.catalog.towerActiveImage);

		// selectedCell is shared and is built once, from idle sprite frame 12.
		if (selectedCell == null) {
			selectedCell = new Rect(idleSprite.getFrameBounds(12));
		}

		idleSprite.setAnimation(idleFrames[0]);
		idleSprite.setLooping();
		reloadTimer = Game.randomBetween(minDelays[0], maxDelays[0]);
		selected = false;

		// Runs only while attackTime is still 0. The first-shot time is the attack animation
		// length plus (6 + radius) * 1000 / (2 * speed). For example, 300 + 31000 / 100 = 610 ms.
		if (attackTime == 0) {
			attackTime = idleSprite.getTotalTime(attackFrames[0]);
			firstShotTimes[0] = attackTime + ((6 + radii[0]) * 1000 / (speeds[0] << 1));
			firstShotTimes[1] = attackTime + ((6 + radii[1]) * 1000 / (speeds[1] << 1));
			firstShotTimes[2] = attackTime + ((6 + radii[2]) * 1000 / (speeds[2] << 1));
		}

		needsRetarget = true;
	}

	/**
	 * Gets the total tower cost.
	 */
	public final int getPrice() {
		int cost = 0;

		// The levels are summed up to the current one, so a level-2 tower costs golds[0] +
		// golds[1] + golds[2].
		for (int i = 0; i <= this.upgradeLevel; i++) {
			cost += golds[i];
		}

		return cost;
	}

	public final int getUpgradePrice(int index) {
		return golds[index];
	}

	/**
	 * Prepares to initialize the tower.
	 */
	protected final void prepare() {
		// pixelRange holds the level's shot speed in pixels, which findTarget uses as the
		// projectile speed.
		this.pixelRange = pixelSpeeds[this.upgradeLevel];
		this.shotDamage = damages[this.upgradeLevel];
		// The reload is scaled by the speed percentage: a reload of 10 at tickRate 200 gives 1000
		// / 200 = 5.
		this.reloadPeriod = (reloads[this.upgradeLevel] * 100) / tickRate;
		this.radius = sizes[this.upgradeLevel];
		this.firstShotTime = firstShotTimes[this.upgradeLevel];
		this.travelTime = travelTimes[this.upgradeLevel];
		this.ringRadius = pixelRadii[this.upgradeLevel];
	}

	/**
	 * Updates the tower.
	 */
	protected final void update(long tick) {
		// Update timers
		this.fireTimer -= tick;
		// Both timers count down by the elapsed tick and gate the scan below.
		this.scanTimer -= tick;

		// Scan targets
		if (!this.firing && this.fireTimer <= 0L && this.scanTimer <= 0L) {
			// Check locked target
			if (this.idle) {
				// Check if target still qualifies
				if (this.target != null) {
					// A current monster target is checked again, and retargetLocked clears it if
					// it no longer qualifies.
					this.retargetLocked();
				} else if (this.lockedTarget != null) {
					// Clearing the flag lets the block below check the locked tower again.
					this.idle = false;
				}
			}

			// Orderly scan for new targets
			Enemy2[] monsters;

			// Monsters are tried in the tile map's sorted order. The first one that is not done,
			// has priority of at least 0 and passes retargetLocked stops the loop.
			if (!this.idle && (monsters = Game.tileMap.getSortedObjects()) != null) {
				// Scan pending monsters
				for (int i = 0; i < monsters.length; i++) {
					this.target = monsters[i];

					if (!this.target.isDone() && this.target.getPriority() >= 0) {
						// Confirm it qualifies
						if (this.retargetLocked()) {
							break;
						}
					}
				}
			}

			// If the flag is still false here, no monster was confirmed, so tower targets are
			// handled.
			if (!this.idle) {
				// Reorient active towers
				if (this.lockedTarget != null) {
					// The locked tower is scanned again with the attack time, its stored distance
					// and this level's speed. It stays locked only while its idle flag is set.
					this.lockedTarget.scan(this.attackTime, this.lockedDistance, speeds[this.upgradeLevel]);

					if (this.lockedTarget.idle) {
						this.firing = true;
						this.selectAnimation(this.lockedTarget.pixelPos.x, this.lockedTarget.pixelPos.y);
					} else {
						this.idle = false;
						this.lockedTarget = null;
					}
				}

				// The neighbor list is rebuilt only when needsRetarget is set, which the
				// constructor and upgrade do.
				if (this.needsRetarget) {
					this.needsRetarget = false;
					this.targets.clear();
					int distance = -1;

					for (int i = 0; i < TowerManager.towers.count; i++) {
						Tower4 tower = (Tower4) TowerManager.towers.items()[i];
						int distanceSq;

						// Candidates are other type-6 towers that lie within radius tiles on both
						// axes and within the level's squared pixel radius.
						if (tower.type == 6 && !tower.equals(this) && this.tileCell.x - tower.tileCell.x >= -this.radius && this.tileCell.x - tower.tileCell.x <= this.radius && this.tileCell.y - tower.tileCell.y >= -this.radius && this.tileCell.y - tower.tileCell.y <= this.radius && (distanceSq = (tower.pixelPos.x - this.pixelPos.x) * (tower.pixelPos.x - this.pixelPos.x) + (tower.pixelPos.y - this.pixelPos.y) * (tower.pixelPos.y - this.pixelPos.y)) <= pixelRadiiSq[this.upgradeLevel]) {
							int dx = this.tileCell.x - tower.tileCell.x;
							int dy = this.tileCell.y - tower.tileCell.y;

							// Tile distance of neighbor towers, scaled by 10000
							if (dx != 2 && dx != -2) {
								if (dx == 1 || dx == -1) {
									// Examples: an offset of (1, 2) gives 22360, which is the
									// square root of 5 times 10000. An offset of (2, 2) gives
									// 28284.
									distance = 10000;

									if (dy == 2 || dy == -2) {
										distance = 22360;
									} else if (dy == 1 || dy == -1) {
										distance = 14142;
									}
								} else if (dx == 0) {
									distance = 0;

									if (dy == 2 || dy == -2) {
										distance = 20000;
									} else if (dy == 1 || dy == -1) {
										distance = 10000;
									}
								}
							} else {
								distance = 20000;

								if (dy == 2 || dy == -2) {
									distance = 28284;
								} else if (dy == 1 || dy == -1) {
									distance = 22360;
								}
							}

							// Each tower is stored with its distance cost as its int value in the
							// list.
							this.targets.add(tower, distance);
						}
					}
				}

				// Attempt to lock new targets
				if (this.targets.count > 0) {
					// Towers are tried in list order, and the first one whose scan leaves it idle
					// is locked. The shot time is then distance / speed, for example 22360 / 50 =
					// 447.
					for (int i = 0; i < this.targets.count; i++) {
						PoisonTower destination = (PoisonTower) this.targets.items()[i];
						int distCost = this.targets.intValues()[i];
						destination.scan(this.attackTime, distCost, speeds[this.upgradeLevel]);

						if (destination.idle) {
							this.idle = true;
							this.firing = true;
							this.lockedTarget = destination;
							this.lockedDistance = distCost;
							this.shotTime = this.lockedDistance / speeds[this.upgradeLevel];
							this.selectAnimation(this.lockedTarget.pixelPos.x, this.lockedTarget.pixelPos.y);
							break;
						}
					}
				}
			}

			// Scanning happens at most once every 150 ms.
			this.scanTimer = 150L;
		}

		// Update sprite
		if (tickRate == 100) {
			idleSprite.advance(tick);
		} else {
			idleSprite.advanceScaled(tick, tickRate);
		}

		// When the attack or rotate animation ends, the shot is released. It goes to the predicted
		// intercept for a monster, with no shot if findTarget returns null, or to the locked
		// tower's position. The idle animation and a new random delay are then restored.
		if (this.firing && idleSprite.isFinished()) {
			this.firing = false;

			if (this.target != null) {
				this.anchor = this.findTarget(false);

				if (this.anchor != null) {
					this.fire(this.anchor.x, this.anchor.y);
				}
			} else if (this.lockedTarget != null) {
				this.fire(this.lockedTarget.pixelPos.x, this.lockedTarget.pixelPos.y);
			}

			idleSprite.setAnimation(idleFrames[this.upgradeLevel]);
			idleSprite.setLooping();
			reloadTimer = Game.randomBetween(minDelays[this.upgradeLevel], maxDelays[this.upgradeLevel]);
		}

		// The idle animation counts down a random delay and then plays recoil. When the recoil
		// ends, the delay is rolled again; at level 0 it is 1000 to 1500 ms. Level 1 is excluded.
		if (idleSprite.animation == idleFrames[this.upgradeLevel] && this.upgradeLevel != 1) {
			reloadTimer -= tick;

			if (reloadTimer <= 0L) {
				idleSprite.setAnimation(recoilFrames[this.upgradeLevel]);
			}
		} else if (idleSprite.animation == recoilFrames[this.upgradeLevel] && idleSprite.isFinished()) {
			reloadTimer = Game.randomBetween(minDelays[this.upgradeLevel], maxDelays[this.upgradeLevel]);
			idleSprite.setAnimation(idleFrames[this.upgradeLevel]);
		}

		// Update effects
		updateEffects(tick);
	}

	/** Finds a target for the tower to fire at. */
	private Vector2 findTarget(boolean retarget) {
		// Aiming starts from the monster's next pixel position. With retarget true, the position
		// is pushed ahead by its move speed for the attack time. With retarget false,
		// predictPosition(travelTime) supplies the movement vector.
		Vector2 targetPos = new Vector2(this.target.nextPixelPos);
		Vector2 moveVector = new Vector2();

		if (retarget) {
			moveVector.set(this.target.moveSpeed);
		} else {
			moveVector = this.target.predictPosition(this.travelTime);
		}

		if (retarget) {
			targetPos.x += moveVector.x * this.attackTime / 1000;
			targetPos.y += moveVector.y * this.attackTime / 1000;
		}

		int dx = targetPos.x - this.pixelPos.x;
		int dy = targetPos.y - this.pixelPos.y;
		// These are the coefficients of the quadratic (v_m² - v_s²)t² + 2(d·v)t + |d|², which
		// gives the squared gap between the moving target and the shot's reach at time t. Each
		// term is multiplied by 1000 so that t in milliseconds stays in integer math.
		int a4 = this.target.pixelSpeed * this.target.pixelSpeed - this.pixelRange * this.pixelRange;
		int a3 = dx * moveVector.x + dy * moveVector.y << 1;
		int a2 = dx * dx + dy * dy;
		int a1 = this.travelTime;
		int a0 = this.travelTime;
		int interceptDiscriminant;

		// A positive value at the full travel time means the target is still out of reach, so
		// there is no aim point.
		if ((interceptDiscriminant = a4 / 10 * (a1 * a1 / 100) + a3 * a1 + a2 * 1000) > 0) {
			return null;
		}

		// Interpolate
		if (retarget) {
			// With retarget true, the aim point is the target's position after half the travel
			// time.
			int flightFrames = a1 >> 1;
			return new Vector2(targetPos.x + (flightFrames * moveVector.x / 1000), targetPos.y + (flightFrames * moveVector.y / 1000));
		} else {
			int flightFrames = a1 >> 1;
			// A three-round bisection searches for the time when the gap reaches zero. For
			// example, with a travel time of 800 it starts at 400 and steps by 200 and 100. The
			// last round moves a net of 25 either way.
			int currentFrame = a0 - flightFrames;
			int j, h;

			for (int i = 0; i < 3; i++) {
				flightFrames >>= 1;
				j = currentFrame;

				if ((h = a4 / 100 * (j * j / 10) + a3 * j + a2 * 1000) > 0) {
					// Go forward
					currentFrame += flightFrames;

					if (i == 2) {
						currentFrame -= flightFrames >> 1;
					}
				} else {
					// Go back
					currentFrame -= flightFrames;

					if (i == 2) {
						currentFrame += flightFrames >> 1;
					}
				}
			}

			// Store the flight time
			this.shotTime = currentFrame;
			// The result is the point the target reaches after currentFrame ms along moveVector.
			return new Vector2(targetPos.x + (currentFrame * moveVector.x / 1000), targetPos.y + (currentFrame * moveVector.y / 1000));
		}
	}

	/**
	 * Adds a projectile.
	 */
	private void fire(int x, int y) {
		// The next shot waits the reload period minus the attack animation time, because the
		// animation plays before the shot is released.
		this.fireTimer = this.reloadPeriod - this.attackTime;
		Transition effect = new Transition(this.pixelPos.x, this.pixelPos.y, x, y, this.shotTime, this.target, this.lockedTarget, this.shotDamage, speeds[this.upgradeLevel]);
		effects.add(effect);
	}

	private boolean retargetLocked() {
		Vector2 position;

		// positionAt is compared with tileCell, so it works in tiles. The target must be within
		// radius tiles at the first-shot time, not done, and reachable by findTarget(true). It is
		// cleared otherwise, and the return value is the resulting idle flag.
		if ((position = this.target.positionAt(this.firstShotTime)) != null && this.tileCell.x - position.x >= -this.radius && this.tileCell.x - position.x <= this.radius && this.tileCell.y - position.y >= -this.radius && this.tileCell.y - position.y <= this.radius && !this.target.isDone()) {
			// Check if target can be reached
			Vector2 targetPos;

			if ((targetPos = this.findTarget(true)) == null) {
				this.idle = false;
				this.target = null;
			} else {
				this.idle = true;
				this.firing = true;
				this.selectAnimation(targetPos.x, targetPos.y);
			}
		} else {
			this.idle = false;
			this.target = null;
		}

		return this.idle;
	}

	protected final int idleAnimation() {
		// Each return to the idle animation rolls a new delay before the next recoil.
		reloadTimer = Game.randomBetween(minDelays[this.upgradeLevel], maxDelays[this.upgradeLevel]);
		return idleFrames[this.upgradeLevel];
	}

	protected final void upgrade() {
		super.upgrade();
		// The tile reach and pixel radius depend on the level, so the neighbor list must be
		// rebuilt.
		this.needsRetarget = true;
	}

	/**
	 * Selects an oriented animation.
	 */
	private void selectAnimation(int x, int y) {
		// Bit 0 is set when the target is at or right of the tower, and bit 1 when it is at or
		// below. Targets above use the rotate animation and targets below use the attack
		// animation, with transform 2 for orientations 0 and 3.
		int orientation = 0;

		if (x >= this.pixelPos.x) {
			orientation++;
		}

		if (y >= this.pixelPos.y) {
			orientation += 2;
		}

		if (orientation == 0) {
			idleSprite.transform = 2;
			idleSprite.setAnimation(rotateFrames[this.upgradeLevel]);
		} else if (orientation == 1) {
			idleSprite.transform = 0;
			idleSprite.setAnimation(rotateFrames[this.upgradeLevel]);
		} else if (orientation == 2) {
			idleSprite.transform = 0;
			idleSprite.setAnimation(attackFrames[this.upgradeLevel]);
		} else {
			idleSprite.transform = 2;
			idleSprite.setAnimation(attackFrames[this.upgradeLevel]);
		}
	}

	/**
	 * Sets the speed percentage.
	 */
	public final void setTickRate(int newTickRate) {
		// Only a rate above the current one, or a return to 100, is applied. attackTime always
		// uses the level-0 attack animation.
		if (newTickRate > this.tickRate) {
			this.tickRate = newTickRate;
			this.reloadPeriod = (reloads[this.upgradeLevel] * 100) / newTickRate;
			this.attackTime = idleSprite.getTotalTime(attackFrames[0]) * 100 / newTickRate;
		} else if (newTickRate == 100) {
			this.tickRate = newTickRate;
			this.reloadPeriod = reloads[this.upgradeLevel];
			this.attackTime = idleSprite.getTotalTime(attackFrames[0]);
		}
	}
}
