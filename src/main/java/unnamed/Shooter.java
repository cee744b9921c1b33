/*
 * Runs one enemy per tick as a state machine in state and timer: 0 waits, 1 walks and watches for
 * the player, 6 is a 16-tick wind-up leading straight to 2, 2 holds x while testing an attack box,
 * 4 holds after repeated hits, and 5 is dead. tick takes the camera x and a hit flag. Hits cost hp
 * scaled by GameState.speedScale, and pendingDamage drains in capped steps afterwards. turnAround
 * zeroes timer.
 */
package unnamed;

import java.util.Random;

public final class Shooter extends J2ME.Actor {

	private int state;
	private boolean hit;
	private boolean alerted;
	private boolean attacking;
	private boolean active = true;
	private int hitCount;
	private Random random = new Random();

	public Shooter() {
		this.hp = 300;
		this.maxHp = 300;
		this.timer = 30;
		this.heightOffset = 40;
	}

	public final void tick(int cameraX, boolean hit) {
		if (!this.active || this.hp < 0) {
			if (this.hp <= 0) {
				this.sprites.refresh();
			}

			return;
		}

		this.sprites.refresh();
		this.hit = hit;
		if (this.hp > 0 && this.hit) {
			this.hitCount++;
			// The third counted hit forces state 4 unless attacking is true, which it is from
			// state 6 until the strike ends.
			if (this.hitCount > 2 && !this.attacking) {
				this.hitCount = 0;
				this.state = 4;
				this.animation = 2;
				this.timer = 0;
			}

			this.hp -= GameHost.game.scene.player.damage * GameState.speedScale;
			this.alerted = true;
			// Turns against the player's facing: 3 gives facing 2, and anything else gives 3. This
			// is skipped once in state 5.
			if (this.state != 5) {
				if (GameHost.game.scene.player.facing == 3) {
					if (this.facing != 2) {
						this.turnAround();
					}
				} else if (this.facing != 3) {
					this.turnAround();
				}
			}
		}

		switch (this.state) {
		case 0:
			this.animation = 0;
			++this.timer;
			if (this.timer > 30) {
				this.timer = 0;
				this.state = 1;
				this.animation = 0;
			}
			break;
		case 1:
		case 2:
			// Walk and strike run while timer is below 40; each turnAround zeroes timer and so
			// restarts the window.
			if (this.timer < 40) {
				++this.timer;
				// only act while near the visible part of the level
				if (this.x - cameraX >= -100 && this.x - cameraX <= 340) {
					int playerX;
					if (this.state == 1) {
						playerX = GameHost.game.scene.player.target.getX();
						// A lunge needs the player's y to equal this sprite's y plus 40, a
						// horizontal gap under 45, and the player on the faced side.
						if (GameHost.game.scene.player.target.getY() == this.sprites.getY() + 40 && this.sprites.getX() > playerX - 45 && this.sprites.getX() < playerX + 45 && (this.sprites.getX() < playerX && this.facing == 3 || this.sprites.getX() > playerX && this.facing == 2)) {
							this.state = 6;
							this.animation = 1;
							this.timer = 0;
							break;
						}
					} else {
						GameState.inRange = false;
						// Hits only on sprite type 3, when a 40x40 box above this sprite's origin
						// overlaps the player's 60x80 box.
						if (this.sprites.getType() == 3 && Clock.overlaps(this.sprites.getX() - 20, this.sprites.getY() - 40, 40, 40, GameHost.game.scene.player.target.getX() - 30, GameHost.game.scene.player.target.getY() - 80, 60, 80)) {
							GameState.inRange = true;
							if (this.facing == 2 && GameHost.game.scene.player.facing == 2 || this.facing == 3 && GameHost.game.scene.player.facing == 3) {
								GameState.alert = true;
							}

							GameHost.game.scene.player.hurt(10);
							// Each draw is abs(nextInt() % 100), in 0..99. There is a 20% chance
							// to apply anything, then an even split, so fire(1) and fire(4) each
							// follow about one landed hit in ten.
							if (Math.abs(this.random.nextInt() % 100) < 20) {
								if (Math.abs(this.random.nextInt() % 100) < 50) {
									GameHost.game.scene.player.fire(1);
								} else {
									GameHost.game.scene.player.fire(4);
								}
							}
						}

						if (this.timer > 25) {
							this.turnAround();
							GameState.inRange = false;
							this.state = 0;
							this.timer = 0;
							this.animation = 0;
							this.attacking = false;
						}
					}

					// Only state 1 moves, by 4 pixels. State 2 still probes 16 pixels ahead and
					// turns if flag 0 is set (moving left), if flag 1 equals 1 (moving right), or
					// if flag 2 is zero.
					switch (this.facing) {
					case 2:
						if (this.x > 20) {
							if (this.state == 1) {
								this.x -= 4;
							} else {
								this.x = this.x;
							}

							if (GameHost.game.map.cellFlags(this.x - 16, this.y)[0] != 0) {
								this.turnAround();
								break;
							}

							if (GameHost.game.map.cellFlags(this.x - 16, this.y)[2] == 0) {
								this.turnAround();
							}
						} else {
							this.turnAround();
						}
						break;
					case 3:
						if (this.x < Clock.width - 20) {
							if (this.state == 1) {
								this.x += 4;
							} else {
								this.x = this.x;
							}

							if (GameHost.game.map.cellFlags(this.x + 16, this.y)[1] == 1) {
								this.turnAround();
								break;
							}

							if (GameHost.game.map.cellFlags(this.x + 16, this.y)[2] == 0) {
								this.turnAround();
							}
						} else {
							this.turnAround();
						}
					}
				}
			} else {
				this.state = 0;
				this.timer = 0;
				this.attacking = false;
			}
			break;
		case 4:
			if (!this.hit) {
				// Leaves state 4 only after more than 3 ticks on floor while not hit.
				if (GameHost.game.map.cellFlags(this.x, this.y)[2] != 0) {
					++this.timer;
					// Timer is left at 4 on the return to idle, so waiting then lasts 27 ticks.
					if (this.timer > 3) {
						if (this.hp <= 0) {
							this.state = 5;
							this.animation = 0;
							this.timer = 0;
						} else {
							this.state = 0;
							this.animation = 0;
						}
					}
				}
			}
			break;
		case 5:
		default:
			break;
		case 6:
			this.attacking = true;
			++this.timer;
			this.animation = 1;
			// After 16 ticks the strike starts directly, with timer reset.
			if (this.timer > 15) {
				this.timer = 0;
				this.state = 2;
				this.animation = 2;
			}
		}

		// apply queued damage in steps
		if (this.pendingDamage > 0) {
			if (this.hp > 0 && this.hp - this.pendingDamage <= 0) {
				this.pendingDamage = 0;
				this.hp = 0;
			}

			// Below 10 the whole amount is applied, above 20 twenty, otherwise ten; 15 queued is
			// applied as 10, then 5.
			if (this.pendingDamage < 10) {
				this.hp -= this.pendingDamage;
				this.pendingDamage = 0;
			} else if (this.pendingDamage > 20) {
				this.pendingDamage -= 20;
				this.hp -= 20;
			} else {
				this.pendingDamage -= 10;
				this.hp -= 10;
			}
		}

		if (this.hp <= 0 && this.state != 5) {
			this.timer = 0;
			this.state = 5;
			this.animation = 0;
		}

	}

	/**
	 * Swaps facing between 2 and 3 (other values become 2), calls setFrame with 2 or 0 on every
	 * selected sequence, and zeroes timer.
	 */
	private void turnAround() {
		if (this.facing == 2) {
			this.facing = 3;

			for (int i = 0; i < this.sprites.count(); ++i) {
				this.sprites.select(i);
				this.sprites.setFrame(2);
			}
		} else {
			this.facing = 2;

			for (int i = 0; i < this.sprites.count(); ++i) {
				this.sprites.select(i);
				this.sprites.setFrame(0);
			}
		}

		this.timer = 0;
	}

	public final void onStart() {
	}
}
