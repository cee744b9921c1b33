/*
 * Runs one enemy per tick as a state machine kept in state and timer: 0 waits, 1 walks and watches
 * for the hero, 6 and 7 are timed wind-ups, 2 walks while testing an attack box, 4 holds after
 * repeated hits, and 5 is dead. The caller passes the camera x and whether a hit landed this tick.
 * Hits cost health and turn the enemy, and pendingDamage drains in capped steps after the state
 * logic. turnAround also zeroes timer, which every timed state counts.
 */
package unnamed;

import java.util.Random;

/**
 * Enemy that idles, patrols toward the player, lunges when lined up, and is pushed back and
 * damaged while hit.
 */
public final class Crawler extends J2ME.GameObject {

	public int state;
	private boolean hit;
	private boolean alerted;
	private boolean attacking;
	private boolean active = true;
	/**
	 * Reset only on entering state 4, so hits taken during an attack still count, and the next hit
	 * after the attack triggers state 4.
	 */
	private int hitCount;
	private Random random = new Random();

	public Crawler() {
		health = 300;
		maxHealth = 300;
		// With timer at 30, the first state 0 tick reaches 31, so walking begins on the first
		// update.
		timer = 30;
	}

	public final void update(int cameraX, boolean hit) {
		// Once health goes negative or the actor is inactive, only the sprites refresh; a dead
		// actor at exactly zero still ticks so it can enter state 5.
		if (!this.active || this.health < 0) {
			if (this.health <= 0) {
				this.sprite.nextFrame();
			}

			return;
		}

		this.sprite.nextFrame();
		this.hit = hit;
		if (this.health > 0 && this.hit) {
			this.hitCount++;
			if (this.hitCount > 2 && !this.attacking) {
				this.hitCount = 0;
				this.state = 4;
				this.animation = 2;
				this.timer = 0;
			}

			// Damage scales with GameState.damageScale, so health can drop well below zero in one tick.
			this.health -= GameHost.instance.game.hero.attackPower * GameState.damageScale;
			this.alerted = true;
			// Faces opposite the hero's direction value: 3 gives facing 2, and anything else gives
			// 3. This is skipped in state 5.
			if (this.state != 5) {
				if (GameHost.instance.game.hero.direction == 3) {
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
				this.animation = 1;
			}
			break;
		case 1:
		case 2:
			// Walk and strike run while timer is below 40; because turnAround zeroes timer, each
			// turn restarts the window.
			if (this.timer < 40) {
				++this.timer;
				// only act while near the visible part of the level
				if (this.x - cameraX >= -100 && this.x - cameraX <= 340) {
					int playerX;
					if (this.state == 1) {
						playerX = GameHost.instance.game.hero.currentSprite.getX();
						// Lunges only when the hero shares this sprite's y, is less than 85 pixels
						// away horizontally and lies on the faced side. break leaves the state
						// switch, so no step is taken this tick.
						if (GameHost.instance.game.hero.currentSprite.getY() == this.sprite.getY() && this.sprite.getX() > playerX - 85 && this.sprite.getX() < playerX + 85 && (this.sprite.getX() < playerX && this.facing == 3 || this.sprite.getX() > playerX && this.facing == 2)) {
							this.state = 6;
							this.animation = 4;
							this.timer = 0;
							break;
						}
					} else {
						GameState.playerHit = false;
						if (this.sprite.getFrame() == 3 && GameCanvas.rectsOverlap(this.sprite.getX() - 20, this.sprite.getY() - 40, 40, 40, GameHost.instance.game.hero.currentSprite.getX() - 30, GameHost.instance.game.hero.currentSprite.getY() - 80, 60, 80)) {
							GameState.playerHit = true;
							if (this.facing == 2 && GameHost.instance.game.hero.direction == 2 || this.facing == 3 && GameHost.instance.game.hero.direction == 3) {
								GameState.hitFromBehind = true;
							}

							GameHost.instance.game.hero.takeDamage(10);
							// abs(nextInt() % 100) lies in 0..99, so a value below 20 comes up
							// about one draw in five.
							if (Math.abs(this.random.nextInt() % 100) < 20) {
								GameHost.instance.game.hero.resetStatus(4);
							}
						}

						if (this.timer > 25) {
							this.turnAround();
							GameState.playerHit = false;
							this.state = 0;
							this.timer = 0;
							this.animation = 0;
							this.attacking = false;
						}
					}

					// Steps 4 in state 1 and 8 otherwise, then probes the tile 16 pixels ahead. It
					// turns if flag 0 is set (moving left), if flag 1 equals 1 (moving right), or
					// if flag 2 is zero.
					switch (this.facing) {
					case 2:
						if (this.x > 20) {
							if (this.state == 1) {
								this.x -= 4;
							} else {
								this.x -= 8;
							}

							if (GameHost.instance.levelScreen.getTileInfo(this.x - 16, this.y)[0] != 0) {
								this.turnAround();
								break;
							}

							if (GameHost.instance.levelScreen.getTileInfo(this.x - 16, this.y)[2] == 0) {
								this.turnAround();
							}
						} else {
							this.turnAround();
						}
						break;
					case 3:
						if (this.x < GameCanvas.levelWidth - 20) {
							if (this.state == 1) {
								this.x += 4;
							} else {
								this.x += 8;
							}

							if (GameHost.instance.levelScreen.getTileInfo(this.x + 16, this.y)[1] == 1) {
								this.turnAround();
								break;
							}

							if (GameHost.instance.levelScreen.getTileInfo(this.x + 16, this.y)[2] == 0) {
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
			// Counts only hit-free ticks where tile flag 2 is set under the enemy. After 4 such
			// ticks it goes dead or idle, leaving timer at 4, so idling then lasts 27 ticks.
			if (!this.hit) {
				if (GameHost.instance.levelScreen.getTileInfo(this.x, this.y)[2] != 0) {
					++this.timer;
					if (this.timer > 3) {
						if (this.health <= 0) {
							this.state = 5;
							this.animation = 3;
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
			// attacking stays true through states 6, 7 and 2, which blocks state 4; each wind-up
			// lasts 16 ticks.
			this.attacking = true;
			++this.timer;
			this.animation = 4;
			if (this.timer > 15) {
				this.timer = 0;
				this.state = 7;
				this.animation = 2;
			}
			break;
		case 7:
			++this.timer;
			if (this.timer > 15) {
				this.timer = 0;
				this.state = 2;
				this.animation = 3;
			}
			break;
		}

		// apply queued damage in steps
		if (this.pendingDamage > 0) {
			if (this.health > 0 && this.health - this.pendingDamage <= 0) {
				this.pendingDamage = 0;
				this.health = 0;
			}

			// Below 10 the whole amount is applied, above 20 twenty, otherwise ten; 35 queued
			// drains as 20, 10 and 5 over three ticks.
			if (this.pendingDamage < 10) {
				this.health -= this.pendingDamage;
				this.pendingDamage = 0;
			} else if (this.pendingDamage > 20) {
				this.pendingDamage -= 20;
				this.health -= 20;
			} else {
				this.pendingDamage -= 10;
				this.health -= 10;
			}
		}

		if (this.health <= 0 && this.state != 5) {
			this.timer = 0;
			this.state = 5;
			this.animation = 3;
		}

	}

	/**
	 * Toggles facing between 2 and 3 (any other value becomes 2), sets transform 2 or 0 on every
	 * sprite sequence, and zeroes timer.
	 */
	private void turnAround() {
		if (this.facing == 2) {
			this.facing = 3;

			for (int i = 0; i < this.sprite.getSequenceCount(); ++i) {
				this.sprite.setSequence(i);
				this.sprite.setTransform(2);
			}
		} else {
			this.facing = 2;

			for (int i = 0; i < this.sprite.getSequenceCount(); ++i) {
				this.sprite.setSequence(i);
				this.sprite.setTransform(0);
			}
		}

		this.timer = 0;
	}

	public final void onLastFrame() {
	}
}
