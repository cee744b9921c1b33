package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import J2ME.GameObject;

/**
 * Enemy that walks and strikes a player whose sprite y is exactly 40 more than its own. It stands
 * still while striking and goes straight from wind-up to strike. States are 0 stopped, 1 walking,
 * 2 striking, 4 flinching, 5 dying and 6 wind-up.
 */
public final class JumperEnemy extends GameObject {

    private int state;
    private boolean hit;
    private boolean alerted;
	private boolean attacking;
	private boolean active = true;
	private int hitCount;
	private Random random = new Random();

	public JumperEnemy() {        
		this.health = 300;
		this.maxHealth = 300;
		// Above 30, so the first update in state 0 starts walking.
		timer = 30;
		heightOffset = 40;

	}

	public final void onLastFrame() {
	}

	public final void update(int cameraX, boolean hit) {
		
		// Health of exactly 0 still runs the update, so the death state can be entered. Below 0
		// the sprite only animates.
		if(active && health >= 0){
				this.sprite.nextFrame();
					
				// flow
			        this.hit = hit;
					if (this.health > 0 && this.hit){    // dying enemies take no damage
							this.hitCount++;
							// Every third hit update forces a flinch, because the count is
							// never cleared. An attack in progress is not interrupted.
							if (this.hitCount > 2 && !attacking ) {    // flinch unless preparing an attack
								this.hitCount = 0;
								this.state = 4;
								this.animation = 2;
								this.timer = 0;
							}
							// Damage is taken on every update where hit is true.
							this.health -= GameHost.instance.game.hero.attackPower * GameState.damageScale;    // damage dealt by player
							GameHost.instance.game.enemyHit = true;
							this.alerted = true;
							
						if (this.state != 5) {    // to enemy not turning when dying
							if (GameHost.instance.game.hero.direction == 3) {
								if (this.facing != 2) {
									turnAround();
								}
							} else if (this.facing != 3) {
								turnAround();
							}
						}
					} 			
				
				switch (this.state) {
				case 0:    // stopped
					animation = 0;
					this.timer++;
					if (this.timer > 30) {
						this.timer = 0;
						this.state += 1;
						animation = 0;
					}
					break;
	
				case 1:    // walking
				case 2:    // striking
					if (this.timer < 40) {
						this.timer++;
						if (this.x - cameraX >= -100 && this.x - cameraX <= 340) {    // can be seen by player?
							//Verifies if is in attacking state or should be
							if (this.state == 1) {    // walking
								int targetX = GameHost.instance.game.hero.currentSprite.getX();
								// Winds up only when the player is 40 px lower in y, within 45 px
								// horizontally, and in front. The break skips movement for this
								// update.
								if (GameHost.instance.game.hero.currentSprite.getY() ==  this.sprite.getY() + 40 && this.sprite.getX() > targetX - 45 && this.sprite.getX() < targetX + 45 && ((this.sprite.getX() < targetX && this.facing == 3) || (this.sprite.getX() > targetX && this.facing  == 2))) {
									this.state  = 6;    // prepare attack   
									animation = 1;
									this.timer = 0;
									break;
								}
							} else {    // striking
								GameState.playerHit = false;
								if (sprite.getFrame() == 3 && GameCanvas.rectsOverlap(this.sprite.getX() - 20, this.sprite.getY() - 40, 40, 40, GameHost.instance.game.hero.currentSprite.getX() - 30, GameHost.instance.game.hero.currentSprite.getY() - 80, 60, 80)) {    // checks the attack estimated zone
									GameState.playerHit = true;
									if ((this.facing == 2 && GameHost.instance.game.hero.direction == 2) || (this.facing == 3 && GameHost.instance.game.hero.direction == 3)) {
										GameState.hitFromBehind = true;
									}
									GameHost.instance.game.hero.takeDamage(10);    // damage received by player
									// Both draws lie in 0..99. The first gives a 20% chance of a
									// condition, and the second picks 1 or 4 evenly.
									if (Math.abs(this.random.nextInt() % 100) < 20) {    // 20% chance
										if (Math.abs(this.random.nextInt() % 100) < 50) {    // either condition at 50%
											GameHost.instance.game.hero.resetStatus(1);
										} else {
											GameHost.instance.game.hero.resetStatus(4);
										}
									}
								}

								// The strike ends after 26 updates unless a turn resets timer
								// first.
								if (this.timer > 25) {
									turnAround();
									GameState.playerHit = false;
									this.state = 0;
									this.timer = 0;
									animation=0;
									this.attacking = false;
								}
							}
							// movement
							switch (facing) {
							case 2:
								if (this.x > 20) {
									if (state == 1) {
										// Walking moves 4 px per update; striking leaves x
										// unchanged.
										this.x -= 4;
									} else {
										this.x = this.x;
									}
									//collision
									if (GameHost.instance.levelScreen.getTileInfo(x - 16, y)[0] != 0) {
										turnAround();
										break;
									}
									//Verifies if ground exists
									if (GameHost.instance.levelScreen.getTileInfo(x - 16, y)[2] == 0) {
										turnAround();
									}
								} else {
									turnAround();
								}
								break;
							case 3:
								if (this.x < GameCanvas.levelWidth - 20) {
									if (state == 1) {
										this.x += 4;
									} else {
										this.x = x;
									}
									//collision
									if (GameHost.instance.levelScreen.getTileInfo(x + 16, y)[1] == 1) {
										turnAround();
										break;
									}
									//Verifies if ground exists
									if (GameHost.instance.levelScreen.getTileInfo(x + 16, y)[2] == 0) {
										turnAround();
									}
								} else {
									turnAround();
								}
								break;
							}
						}
					} else {
						state = 0;
						this.timer = 0;
						this.attacking = false;
					}
					break;
				case 4: // scare when being attacked
					// Timer restarts at the hit that began it. Once it passes 3 while the enemy
					// is not hit and is grounded, the enemy dies or goes idle.
					if (!this.hit) {
						if (GameHost.instance.levelScreen.getTileInfo(x, y)[2] != 0) {
							this.timer++;
							if (this.timer > 3) {
								if (this.health <= 0) {
									state = 5;
									animation = 0;
									this.timer = 0;
								} else {
									state = 0;
									animation = 0;
								}
							}
						}
					}
				break;
				case 6: // holding weapon attack
					this.attacking = true;
					this.timer++;
					animation = 1;
					// After 16 updates of wind-up the strike begins.
					if (this.timer > 15) {
						this.timer = 0;
						this.state = 2;
						animation = 2;
					}
				break;
				}

	
				// Queued damage drains: below 10 at once, 10 to 20 by 10, above 20 by 20 per
				// update. A lethal amount sets health to 0 at once.
				if (pendingDamage > 0) {
					if (health > 0 && health-pendingDamage <= 0) {
						pendingDamage = 0;
						health = 0;
					}
					if (pendingDamage < 10) {
						health -= pendingDamage;
						pendingDamage = 0;
					} else if (pendingDamage > 20) {
						pendingDamage -= 20;
						health -= 20;
					} else {
						pendingDamage -= 10;
						health -= 10;
					}
				}
				
				
				if (this.health <= 0) {
					if (this.state != 5) {    // to not restart death process
						this.timer = 0;
						this.state = 5;
						this.animation = 0;
					}
				}
				return;
		}
		if(health <= 0){
			this.sprite.nextFrame();
		}
	} 
    
	private void turnAround() {
		int i;
		if (facing == 2) {
			facing = 3;
			for (i = 0; i < this.sprite.getSequenceCount(); i++) {
				this.sprite.setSequence(i);
				sprite.setTransform(2);
			}
		} else {
			facing = 2;
			for (i = 0; i < this.sprite.getSequenceCount(); i++) {
				this.sprite.setSequence(i);
				this.sprite.setTransform(0);
			}
		}
		timer = 0;
	}

	final public void paint(Graphics g) {
		if (removed == 0) {			
			// health bar
			if (this.health > 0){
				g.drawImage(GameHost.instance.game.hpBarFrame,this.sprite.getX() - 24 - 4, this.sprite.getY() - 40 - 7 - 4, Graphics.TOP | Graphics.LEFT);
				// The red lag bar shrinks one unit per frame for up to 31 frames before the
				// snapshot catches up to current health.
				if (shownHealth != health) {
					g.setColor(248, 17, 76);
					g.fillRect(this.sprite.getX() - 24, this.sprite.getY() - 40 - 7, ((shownHealth - barTimer) * 55) / maxHealth, 3);
					if (++barTimer > 30) {
						shownHealth = health;    // reset earlier snapshot of enemy health
						barTimer = 0;
					}
				}
				g.setColor(156, 255, 0);
				g.fillRect(this.sprite.getX() - 24, this.sprite.getY() - 40 - 7, (health * 55) / maxHealth, 3);
				GameHost.instance.game.drawNumberLeft(g, this.sprite.getX() + 7, this.sprite.getY() - 40 - 19, maxHealth);
				GameHost.instance.game.drawNumberRight(g, this.sprite.getX() - 2, this.sprite.getY() - 40 - 19, health);
				g.drawImage(GameHost.instance.game.iconImages[10], this.sprite.getX() - 1, this.sprite.getY() - 40 - 19, Graphics.TOP | Graphics.LEFT);
				
			}
			
			if (this.health <= 0) {
				
				// The death effect lasts 11 paint calls, then onDeath releases the sprite and
				// the kill is counted.
				if (timer < 11) {
					timer++;
				}

				GameHost.instance.game.deathSprite.drawAt(g, this.sprite.getX(), this.sprite.getY());
				GameHost.instance.game.deathSprite.nextFrame();

				if (timer >= 11) {
					onDeath();
					removed = 1;
					GameHost.instance.game.hero.jumperKills++;    // track enemy kills
				}
			} else {
				sprite.paint(g);    // paints sprite
			}
			if (alerted) {    // alert sign
				if (this.sprite.getX() < GameHost.instance.game.hero.posX) {
					GameHost.instance.game.drawAlert(g, this.sprite.getX(), this.sprite.getY() - 30, 1);
				} else {
					GameHost.instance.game.drawAlert(g, this.sprite.getX(), this.sprite.getY() - 30, 0);
				}
			}			
		}		


		
	}
    

}
