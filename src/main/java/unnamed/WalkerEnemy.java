/*
 * Runs one melee enemy as a state machine stepped by update and drawn by paint. update applies
 * player hits and then runs one of idle (0), walking (1), prepare (6), wind-up (7), striking (2)
 * or flinching (4). It then moves the enemy along the level, drains stored damage and enters death
 * state 5 at zero health. A strike needs walking toward a hero on the same row within 85 pixels,
 * then 16 updates each in states 6 and 7. paint draws the health bar and body; once health is gone
 * it plays the shared death effect and removes the enemy. The timer field is shared by every state
 * and zeroed by turnAround.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import J2ME.GameObject;

public final class WalkerEnemy extends GameObject {
	
	// behavior
	public int state;
    /**
     * Hit flag from the latest update, kept so the flinch state can wait for an update without a
     * hit.
     */
    private boolean hit;
    
	//flow
	private boolean alerted;
	/**
	 * True from prepare until the strike window ends; while it is set, hits cause no flinch.
	 */
	private boolean attacking;
	private boolean active = true;    
	/**
	 * Hit updates counted since the last flinch.
	 */
	private int hitCount;
	private Random random = new Random();

/**
 * The timer starts at 30, so the first idle update pushes it past 30 and the walker starts
 * walking.
 */
public WalkerEnemy() {
	health = 300;
    this.maxHealth = 300;

	timer = 30;  

}
/**
 * Empty here; the death timing for this enemy runs in paint.
 */
public final void onLastFrame() {
	

}

public final void update(int cameraX, boolean hit) {
	
	// Only health of 0 or more runs the full logic; below 0 the method falls through to the end
	// and just advances the sprite frame. Health of exactly 0 still enters here but takes no
	// damage.
	if (active && health >= 0) {
            this.sprite.nextFrame();
            //flow
            this.hit = hit;
            if (this.health > 0 && this.hit) {    // dying enemies take no damage
                // The count is never cleared between hits, so every third hit update
                // forces a flinch. A strike already under way is not interrupted.
                this.hitCount++;
                if (this.hitCount > 2 && !attacking) {    // flinch unless preparing an attack
                    this.hitCount = 0;
                    this.state = 4;
                    this.animation = 2;
                    this.timer = 0;
                }
                // Damage is taken on every update where hit is true, not once per blow.
                this.health -= GameHost.instance.game.hero.attackPower * GameState.damageScale;    // damage dealt by player
                GameHost.instance.game.enemyHit = true;
                this.alerted = true;
                if (this.state != 5) {    // to enemy not turning when dying
                    // face the player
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
                    this.animation = 0;
                    this.timer++;
                    // Idle ends once the timer passes 30. A flinch leaves the timer at 4, so the
                    // idle that follows lasts 27 updates.
                    if (this.timer > 30) {
                        this.timer = 0;
                        this.state = 1;
                        this.animation = 2;
                    }
                    break;
                case 1:    // walking
                case 2:    // striking
                    // Walking and striking share one window of 40 updates from the last timer
                    // reset; after it the walker goes idle with attacking cleared.
                    if (this.timer < 40) {
                        this.timer++;
                        // Outside 100 pixels left to 340 pixels right of the camera the timer
                        // still counts, but the walker neither looks for the hero, strikes nor
                        // moves.
                        if (this.x - cameraX >= -100 && this.x - cameraX <= 340) {    // can be seen by player?
                            //Verifies if is in attacking state or should be
                            if (this.state == 1) {    // walking
                                int targetX = GameHost.instance.game.hero.currentSprite.getX();
                                // The hero's sprite needs exactly the same y and must be under 85
                                // pixels away on the facing side. The break leaves the state
                                // switch, so the walker does not move this update.
                                if (GameHost.instance.game.hero.currentSprite.getY() == this.sprite.getY() && this.sprite.getX() > targetX - 85 && this.sprite.getX() < targetX + 85 && ((this.sprite.getX() < targetX && this.facing == 3) || (this.sprite.getX() > targetX && this.facing == 2))) {
                                    this.state = 6;    // prepare attack   
                                    this.animation = 1;
                                    this.timer = 0;
                                    break;
                                }
                            } else {    // striking
                                // playerHit is cleared on each striking update and set again only
                                // while a blow lands.
                                GameState.playerHit = false;
                                // A blow lands only on sprite frame 3, when a 40 by 40 box above
                                // the walker's sprite point overlaps a 60 by 80 box above the
                                // hero's. It repeats on each update that both hold.
                                if (this.sprite.getFrame() == 3 && GameCanvas.rectsOverlap(this.sprite.getX() - 20, this.sprite.getY() - 40, 40, 40, GameHost.instance.game.hero.currentSprite.getX() - 30, GameHost.instance.game.hero.currentSprite.getY() - 80, 60, 80)) {    // checks the attack estimated zone
                                    GameState.playerHit = true;
                                    if ((this.facing == 2 && GameHost.instance.game.hero.direction == 2) || (this.facing == 3 && GameHost.instance.game.hero.direction == 3)) {
                                        GameState.hitFromBehind = true;
                                    }
                                    GameHost.instance.game.hero.takeDamage(10);    // damage received by player
                                    // abs(nextInt() % 100) is 0..99, so values below 20 apply the
                                    // status change on one landed update in five on average.
                                    if (Math.abs(this.random.nextInt() % 100) < 20   // 20% chance
                                    ) {
                                        GameHost.instance.game.hero.resetStatus(2);
                                    }
                                }
                                // Counting from the 0 set on entry, the strike ends when the timer
                                // reaches 26, and the walker turns around into idle.
                                if (this.timer > 25) {
                                    turnAround();
                                    GameState.playerHit = false;
                                    this.state = 0;
                                    this.timer = 0;
                                    this.animation = 0;
                                    this.attacking = false;
                                }
                            }
                            // movement  
                            switch (this.facing) {
                                case 2:
                                    if (this.x > 20) {
                                        // Walking steps 6 pixels and striking 4, toward the facing
                                        // side; tiles are probed 16 pixels ahead.
                                        if (this.state == 1) {
                                            this.x -= 6;
                                        } else {
                                            this.x -= 4;
                                        }
                                        //collision                                	
                                         if (GameHost.instance.levelScreen.getTileInfo(this.x - 16, this.y)[0] != 0) {
                                            turnAround();
                                            
                                            break;
                                        }
                                        //Verifies if ground exists
                                        if (GameHost.instance.levelScreen.getTileInfo(this.x - 16, this.y)[2] == 0) {
                                            turnAround();
                                        }
                                    } else {
                                        // Within 20 pixels of either level edge the walker turns
                                        // without moving.
                                        turnAround();
                                    }
                                    break;
                                case 3:
                                    if (this.x < GameCanvas.levelWidth - 20) {
                                        if (this.state == 1) {
                                            this.x += 6;
                                        } else {
                                            this.x += 4;
                                        }
                                        //collision
                                        if (GameHost.instance.levelScreen.getTileInfo(this.x + 16, this.y)[1] == 1) {
                                            turnAround();
                                            break;
                                        }
                                        //Verifies if ground exists
                                        if (GameHost.instance.levelScreen.getTileInfo(this.x + 16, this.y)[2] == 0) {
                                            turnAround();
                                        }
                                    } else {
                                        turnAround();
                                    }
                                    break;
                            }
                        }
                    } else {
                        this.state = 0;
                        this.timer = 0;
                        this.attacking = false;
                    }
                    break;
                case 4:    // scare when being attacked
                    // Timer restarts at the hit that began it. Once it passes 3 while the enemy
                    // is not hit and stands on ground, the enemy either dies or goes idle.
                    if (!this.hit) {
                        if (GameHost.instance.levelScreen.getTileInfo(this.x,this.y)[2] != 0) {
                            this.timer++;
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
                case 6:    // hold weapon attack preparation
                    this.attacking = true;
                    this.timer++;
                    this.animation = 1;
                    // Prepare lasts 16 updates with animation 1, then wind-up starts with
                    // animation 3.
                    if (this.timer > 15) {
                        this.timer = 0;
                        this.state = 7;
                        this.animation = 3;
                    }
                    break;
                case 7:    // wind-up before striking
                    this.timer++;
                    // Wind-up also lasts 16 updates before striking with animation 4, so a strike
                    // begins 32 updates after the hero is spotted.
                    if (this.timer > 15) {
                        this.timer = 0;
                        this.state = 2;
                        this.animation = 4;
                    }
                    break;
            }

            // Stored damage is removed in chunks of at most 20 per update: 35 pending on 100
            // health yields 80, 70, then 65. If the remainder would kill, health becomes 0 and the
            // rest is dropped, so the chunk step below subtracts nothing.
            if (this.pendingDamage > 0) {
                if (this.health > 0 && this.health - this.pendingDamage <= 0) {
                    this.pendingDamage = 0;
                    this.health = 0;
                }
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
            // State 5 has no case in the switch, so from here the walker only animates; animation
            // 3 matches the one the flinch uses when it ends at no health.
            if (this.health <= 0) {
                if (this.state != 5) {    // to not restart death process
                    this.timer = 0;
                    this.state = 5;
                    this.animation = 3;
                }
            }
            return;
    }
    if (this.health <= 0) {
        this.sprite.nextFrame();
    }
}

/**
 * Toggles facing between 2 and 3, selecting each sequence in turn to set its transform: 2 for
 * facing 3, 0 for facing 2. The last sequence is left selected, and zeroing the timer restarts the
 * current phase.
 */
private void turnAround() {
    int i;
    if (this.facing == 2) {
        this.facing = 3;
        for (i = 0; i < this.sprite.getSequenceCount(); i++) {
            this.sprite.setSequence(i);
            this.sprite.setTransform(2);
        }
    } else {
        this.facing = 2;
        for (i = 0; i < this.sprite.getSequenceCount(); i++) {
            this.sprite.setSequence(i);
            this.sprite.setTransform(0);
        }
    }
    this.timer = 0;
}

public final void paint(Graphics g) {
    if (this.removed == 0) {
        if (this.health > 0) {
            g.drawImage(GameHost.instance.game.hpBarFrame, this.sprite.getX() - 24 - 4, this.sprite.getY() - 55 - 7 - 4, Graphics.TOP | Graphics.LEFT);
            // The red bar shows the older health losing one point per paint for 31 paints; e.g.
            // shownHealth 300 of 300 shrinks from 55 to 49 pixels, then snaps to the current
            // value.
            if (this.shownHealth != this.health) {
                g.setColor(248, 17, 76);
                g.fillRect(this.sprite.getX() - 24, this.sprite.getY() - 55 - 7, ((this.shownHealth - this.barTimer) * 55) / this.maxHealth, 3);
                this.barTimer++;
                if (this.barTimer > 30) {
                    this.shownHealth = this.health;
                    this.barTimer = 0;
                }
            }
            g.setColor(156, 255, 0);
            // Green width scales health to 55 pixels, e.g. 150 of 300 gives 27; it is drawn over
            // the red bar.
            g.fillRect(this.sprite.getX() - 24, this.sprite.getY() - 55 - 7, (this.health * 55) / this.maxHealth, 3);
            GameHost.instance.game.drawNumberLeft(g, this.sprite.getX() + 7, this.sprite.getY() - 55 - 19, this.maxHealth);
            GameHost.instance.game.drawNumberRight(g, this.sprite.getX() - 2, this.sprite.getY() - 55 - 19, this.health);
            g.drawImage(GameHost.instance.game.iconImages[10], this.sprite.getX() - 1, this.sprite.getY() - 55 - 19, Graphics.TOP | Graphics.LEFT);
        }
        if (this.health <= 0) {
            // The death effect runs for 11 paint calls, then onDeath releases the sprite and the
            // kill is counted.
            if (this.timer < 11) {
                this.timer++;
            }
            GameHost.instance.game.deathSprite.drawAt(g, this.sprite.getX(), this.sprite.getY());
            GameHost.instance.game.deathSprite.nextFrame();
            // The death transition in update zeroes the timer, so onDeath runs on the eleventh
            // paint after it. walkerKills rises once, because removed set to 1 stops this method
            // from drawing again.
            if (this.timer >= 11) {
                onDeath();
                this.removed = 1;
                GameHost.instance.game.hero.walkerKills++;
            }
        } else {
            this.sprite.paint(g);
        }
        if (this.alerted) {
            // The alert's last argument is 1 when the hero's posX is right of the sprite and 0
            // otherwise.
            if (this.sprite.getX() < GameHost.instance.game.hero.posX) {
                GameHost.instance.game.drawAlert(g, this.sprite.getX(), this.sprite.getY() - 30, 1);
            } else {
                GameHost.instance.game.drawAlert(g, this.sprite.getX(), this.sprite.getY() - 30, 0);
            }
        }
    }
}
}
