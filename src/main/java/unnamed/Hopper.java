/*
 * Runs one enemy per tick as a state machine in state and timer: 0 waits, 1 walks and watches for
 * the player, 6 and 7 are 16-tick wind-ups, 2 walks while testing an attack box, 4 holds after
 * repeated hits, and 5 is dead. tick takes the camera x and whether a hit landed. Hits cost hp
 * scaled by GameState.speedScale and turn the enemy against the player's facing, and pendingDamage
 * drains in capped steps afterwards. turnAround zeroes timer, so a turn restarts any running
 * countdown.
 */
package unnamed;

import java.util.Random;

public final class Hopper extends J2ME.Actor {

	public int state;
	private boolean hit;
	private boolean alerted;
	private boolean attacking;
	private boolean active = true;
	/**
	 * Reset only when the third counted hit triggers state 4, which is refused while attacking is
	 * true.
	 */
	private int hitCount;
	private Random random = new Random();

	public Hopper() {
		hp = 300;
		maxHp = 300;
		timer = 30;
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
			if (this.hitCount > 2 && !this.attacking) {
				this.hitCount = 0;
				this.state = 4;
				this.animation = 2;
				this.timer = 0;
			}

			// One tick can push hp far below zero; once below zero, the next tick only refreshes
			// sprites and returns.
			this.hp -= GameHost.game.scene.player.damage * GameState.speedScale;
			this.alerted = true;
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
				this.animation = 2;
			}
			break;
		case 1:
		case 2:
			// Walk and strike last while timer is below 40; since turns zero timer, each turn
			// extends the window.
			if (this.timer < 40) {
				++this.timer;
				// only act while near the visible part of the level
				if (this.x - cameraX >= -100 && this.x - cameraX <= 340) {
					int playerX;
					if (this.state == 1) {
						playerX = GameHost.game.scene.player.target.getX();
						// A lunge needs equal y, a horizontal gap under 85 and the player on the
						// faced side (facing 3 means the player is at larger x). break skips this
						// tick's step.
						if (GameHost.game.scene.player.target.getY() == this.sprites.getY() && this.sprites.getX() > playerX - 85 && this.sprites.getX() < playerX + 85 && (this.sprites.getX() < playerX && this.facing == 3 || this.sprites.getX() > playerX && this.facing == 2)) {
							this.state = 6;
							this.animation = 1;
							this.timer = 0;
							break;
						}
					} else {
						GameState.inRange = false;
						// Damage applies only when the sprites report type 3 and a 40x40 box above
						// this sprite's origin overlaps a 60x80 box above the player's.
						if (this.sprites.getType() == 3 && Clock.overlaps(this.sprites.getX() - 20, this.sprites.getY() - 40, 40, 40, GameHost.game.scene.player.target.getX() - 30, GameHost.game.scene.player.target.getY() - 80, 60, 80)) {
							GameState.inRange = true;
							if (this.facing == 2 && GameHost.game.scene.player.facing == 2 || this.facing == 3 && GameHost.game.scene.player.facing == 3) {
								GameState.alert = true;
							}

							GameHost.game.scene.player.hurt(10);
							// abs(nextInt() % 100) is 0..99, so fire(2) follows about one landed
							// hit in five.
							if (Math.abs(this.random.nextInt() % 100) < 20) {
								GameHost.game.scene.player.fire(2);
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

					// State 1 steps 6 pixels and state 2 steps 4. The probe 16 pixels ahead turns
					// the enemy if flag 0 is set (moving left), if flag 1 equals 1 (moving right),
					// or if flag 2 is zero.
					switch (this.facing) {
					case 2:
						if (this.x > 20) {
							if (this.state == 1) {
								this.x -= 6;
							} else {
								this.x -= 4;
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
								this.x += 6;
							} else {
								this.x += 4;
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
				// Only hit-free ticks with flag 2 set at the enemy's own cell count. The fourth
				// leaves for state 5 or 0 with timer left at 4, so idling then takes 27 ticks.
				if (GameHost.game.map.cellFlags(this.x, this.y)[2] != 0) {
					++this.timer;
					if (this.timer > 3) {
						if (this.hp <= 0) {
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
			this.attacking = true;
			++this.timer;
			this.animation = 1;
			if (this.timer > 15) {
				this.timer = 0;
				this.state = 7;
				this.animation = 3;
			}
			break;
		case 7:
			++this.timer;
			if (this.timer > 15) {
				this.timer = 0;
				this.state = 2;
				this.animation = 4;
			}
			break;
		}

		// apply queued damage in steps
		if (this.pendingDamage > 0) {
			if (this.hp > 0 && this.hp - this.pendingDamage <= 0) {
				this.pendingDamage = 0;
				this.hp = 0;
			}

			// Below 10 the whole amount is applied, above 20 twenty, otherwise ten; a queue of 25
			// drains as 20, then 5.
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
			this.animation = 3;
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
