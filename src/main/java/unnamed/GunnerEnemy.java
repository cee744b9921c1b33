/*
 * Runs one gun-carrying enemy as a per-frame state machine. update advances the animation, applies
 * player hits and moves the enemy along the ground. It switches among idle (0), walking (1),
 * aiming (6), gun drawn (3), firing (2) and flinching (4), and paint draws the health bar, body,
 * gun and alert mark. A shot needs walking, then aiming, which sets readyToShoot, then the
 * gun-drawn phase with the hero within 30 pixels ahead. Death is split: update sets state 5 with
 * animation 6, and onLastFrame counts the final frames before removal.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import J2ME.GameObject;

public final class GunnerEnemy extends GameObject {

	//Behavior
	public int state;
	/**
	 * Copy of the hit flag from the latest update; the flinch state waits for it to be false.
	 */
	private boolean hit;
	/**
	 * While true, the enemy is held idle, cannot begin aiming, skips hit turning and hides its
	 * health bar, and its gun-drawn phase lasts 20 updates instead of 40.
	 */
	public boolean disabled;
	
	//Gun
	public Sprite gun;
	
	//flow
	private boolean alerted;
	public boolean active = true;
	/**
	 * Hit updates counted since the last flinch.
	 */
	private int hitCount;
	/**
	 * Set while aiming in state 6; cleared by turnAround, by firing and by the end of a gun-drawn
	 * phase. State 3 can fire only while it is set.
	 */
	private boolean readyToShoot;
	private Random random = new Random();

/**
 * The timer starts at 30, so the first idle update pushes it past 30 and the enemy starts walking
 * at once.
 */
public GunnerEnemy() {        
	this.health = 300;
	this.maxHealth = 300;
    timer = 30;
}

public final void update(int cameraX, boolean hit) {
	
	// A gunner with active false is skipped entirely.
	if (!active) {
		return;
	}
		
	// A dying gunner that is not disabled only animates and returns, so the death animation runs
	// until onLastFrame removes it; a disabled one with no health carries on into the state logic.
	if (this.health <= 0 && !disabled ) {    // dying: only animate
		if (health <= 0) {
			this.sprite.nextFrame();
			this.gun.nextFrame();
		}    
		return;
	} 
		
   this.sprite.nextFrame();
   this.gun.nextFrame();
			
   //flow
   this.hit = hit;
   
   if (this.health > 0 && this.hit){    // dying enemies take no damage
			this.hitCount++;
			// Every third hit update forces a flinch, unless aiming has finished.
			if (this.hitCount > 2 && !readyToShoot ) {    // flinch unless preparing to shoot
				this.hitCount = 0;
				this.state = 4;
				this.animation = 5;
				this.timer = 0;
			}
			// Damage is applied on every update where hit is true, not once per blow; e.g. an
			// attackPower of 10 and a damageScale of 2 remove 20 health per such update.
			this.health -= GameHost.instance.game.hero.attackPower * GameState.damageScale;    // damage dealt by player
			GameHost.instance.game.enemyHit = true;
			this.alerted = true;
			
		if (this.state != 5 && this.state != 3 && !this.disabled) {    // to enemy not turning when dying
			if(this.state != 3){
				// The gunner ends up facing 2 when the hero's direction is 3, and facing 3
				// otherwise; zeroing the timer restarts the current phase.
				if (GameHost.instance.game.hero.direction == 3) {
					if (this.facing != 2) {
						turnAround();
						this.timer = 0;
					}
				} else if (this.facing != 3) {
					turnAround();
					this.timer = 0;
				}
			}
		}
	} 			
   
   switch (this.state) {
		case 0:    // stopped
			animation = 0;
			this.timer++;
			if ((this.timer > 30) && !disabled) {
				this.timer = 0;
				this.state += 1;
				animation = 1;
			}
			// Holding the timer at 0 keeps a disabled gunner idle.
			if(disabled){
				this.timer = 0;
			}
		break;
		case 1:    // walking
		case 3:    // gun drawn
			// The gun-drawn phase runs until the timer reaches 40 (20 if disabled) and walking
			// until 105; both then fall back to idle and drop readiness.
			if((this.state == 3) && (this.timer < (disabled?20:40))){
				this.timer ++;
				animation = 3;
			}else if((this.state == 1) && (this.timer < 105)){
				this.timer++;
				animation = 1;
			}else{
				this.timer = 0;
				this.state = 0;
				readyToShoot = false;
				break;
			}
	
			// Only here, within 100 pixels left to 340 pixels right of the camera, does the gunner
			// look for the hero or move.
			if (this.x - cameraX >= -100 && this.x - cameraX <= 340) {    // can be seen by player?
				
				//Verifies if is in attacking state or should be
				
				int targetX = GameHost.instance.game.hero.currentSprite.getX();
				
				if (GameHost.instance.game.hero.currentSprite.getY() == this.sprite.getY()) {    // checks same layer
					if (this.state == 1) {    // walking
						if(!disabled){
							// The hero must be under 120 pixels away on the side the gunner faces;
							// facing 3 moves x up and facing 2 moves it down. The break leaves the
							// state switch, so there is no movement this update.
							if (this.sprite.getX() > targetX - 120 && this.sprite.getX() < targetX + 120 && ((this.sprite.getX() < targetX && this.facing == 3) || (this.sprite.getX() > targetX && this.facing  == 2))) {
								this.state  = 6;    // prepare attack   
								animation = 4;
								this.timer = 0;
								break;
							}
						} 
					} else if (this.sprite.getX() > targetX - 30 && this.sprite.getX() < targetX + 30 && ((this.sprite.getX() < targetX && this.facing == 3) || (this.sprite.getX() > targetX && this.facing  == 2))) {
						if(readyToShoot){
							
							this.state  = 2;    // attack   
							animation = 2;
							this.timer = 0;
							
						}
					}
				}
				// movement
				switch (facing) {
				case 2:
					// Walking steps 1 pixel per update and the gun-drawn phase 4 pixels; tiles are
					// probed 16 pixels ahead.
					if (this.x > 20) {
						if (state == 1) {
							this.x -= 1;
						} else {
							this.x -= 4;
						}
						//collision
						if (GameHost.instance.levelScreen.getTileInfo(x - 16, y)[0] != 0) {
							turnAround();
							// turnAround zeroes the timer, so setting it to 100 gives walking
							// (limit 105) 5 more updates and ends a gun-drawn phase on the next
							// update.
							timer = 100;
							// Leaves only the facing switch, skipping the ground check after a
							// wall turn.
							break;
						}
						//Verifies if ground exists
						if (GameHost.instance.levelScreen.getTileInfo(x - 16, y)[2] == 0) {
							turnAround();
							timer = 100;
						}
					} else {
						turnAround();
					}
					break;
				case 3:
					if (this.x < GameCanvas.levelWidth - 20) {
						if (this.state == 1) {
							this.x += 1;
						} else {
							this.x += 4;
						}
						//collision
						if (GameHost.instance.levelScreen.getTileInfo(x + 16, y)[1] == 1) {
							turnAround();
							timer = 100;
							break;
						}
						//Verifies if ground exists
						if (GameHost.instance.levelScreen.getTileInfo(x + 16, y)[2] == 0) {
							turnAround();
							timer = 100;
						}
					} else {
						turnAround();
					}
					break;
				}
			}
			break;
			case 2: //gunner attacking
				readyToShoot = false;
				// Entering state 2 zeroes the timer. The first update (timer 1) deals the single
				// 50-point hit, and the second (timer 2) ends the attack by turning to walk, or by
				// idling when disabled.
				timer++;
				GameState.shakeTimer = 6;
				if(timer > 1){
					GameState.playerHit = false;
					if(!disabled){
						turnAround();
						state = 1;
						this.timer = 0;
						animation = 3;
					}else{
						this.timer = 0;
						state = 0;
						animation = 0;
					}
				}else{
					GameState.playerHit = true;
					GameState.heavyHit = true;
					// hitFromBehind is set when the gunner and the hero share a direction value.
					if ((this.facing == 2 && GameHost.instance.game.hero.direction == 2) || (this.facing == 3 && GameHost.instance.game.hero.direction == 3)) {
						GameState.hitFromBehind = true;
					}
					GameHost.instance.game.hero.takeDamage(50);    // damage received by player
				}
			break; 
			case 4: // scare when being attacked
				// The flinch ends after 4 updates with no hit while index 2 of the tile under the
				// gunner reports ground.
				if (!this.hit) {
					if (GameHost.instance.levelScreen.getTileInfo(x, y)[2] != 0) {
						this.timer++;
						if (this.timer > 3) {
							this.timer = 0;
							if (this.health <= 0) {
								state = 5;
								animation = 6;
								this.timer = 0;
							} else {
								if(disabled){
									state = 0;
									animation = 0;
								}else{
									 // abs(nextInt() % 100) is 0..99, so values 0..29 give a 30
									 // percent chance of state 3. Arriving there without aiming
									 // leaves readyToShoot false, so this phase cannot fire.
									 if (Math.abs(this.random.nextInt() % 100) < 30) {
										state = 3;
										animation = 3;
									}else{
										state = 1;
										animation = 1;
									}
								}

							}
						}
					}
				}
			break;    
			case 6: // hold weapon attack preparation
				// Aiming shows animation 4 for timer values 1 to 14, then animation 2, and after
				// 51 updates moves to state 3 with readyToShoot still set.
				readyToShoot = true;
				timer++;
				if(timer < 15){
					animation = 4;
				}else{
					animation = 2;
				}
				if (this.timer > 50) {
					this.timer = 0;
					this.state = 3;
					animation = 3;
				}
			break;
	}
			

	// Stored damage drains at most 20 per update: 35 pending on 100 health gives 80, 70, then 65.
	// If the remainder would reach zero, health is set to 0 and the pending amount is dropped.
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
		// Death is recognized by animation 6 or 7, because onLastFrame moves it from 6 to 7.
		if ((animation != 6) && (animation != 7)) {    // to not restart death process
			this.timer = 0;
			this.state = 5;
			this.animation = 6;
		}
	}

	} 
    
	/**
	 * Flips facing between 2 and 3, selecting each sequence in turn to set its transform: 2 for
	 * facing 3, 0 for facing 2. The gun gets the same transform, and clearing readyToShoot means
	 * any turn cancels a prepared shot.
	 */
	private void turnAround() {
		int i;
		if (this.facing == 2) {
			this.facing = 3;
			for (i = 0; i < this.sprite.getSequenceCount(); i++) {
				this.sprite.setSequence(i);
				sprite.setTransform(2);
			}
			this.gun.setTransform(2);
		} else {
			this.facing = 2;
			for (i = 0; i < this.sprite.getSequenceCount(); i++) {
				this.sprite.setSequence(i);
				this.sprite.setTransform(0);
			}
			this.gun.setTransform(0);
		}
		readyToShoot = false;
		this.timer = 0;
	}

	/**
	 * Moves animation from 6 to 7, then after 11 more calls counts the kill and releases the
	 * sprite with onDeath.
	 */
	public final void onLastFrame() {
		switch(this.animation){
		case 6:
			this.timer = 0;
			this.animation = 7;
			break;
		case 7:
			this.timer ++ ;
			if(this.timer > 10){
				this.removed = 1;
				GameHost.instance.game.hero.gunnerKills++;    // track enemy kills
				this.onDeath();
			}
		break;
		}
	}

	public final void paint(Graphics g) {


		if(this.removed == 0){

			
			// health bar
			if (this.health > 0 && !disabled){
				g.drawImage(GameHost.instance.game.hpBarFrame,this.sprite.getX() - 24 - 4, this.sprite.getY() - 65 - 7 - 4, Graphics.TOP | Graphics.LEFT );
				// The red bar shows the older health losing one point per paint; e.g. shownHealth
				// 300 of 300 goes from 55 to 49 pixels over 31 paints, then snaps to the current
				// health.
				if (shownHealth != health) {
					g.setColor(248, 17, 76);
					g.fillRect(this.sprite.getX() - 24, this.sprite.getY() - 65 - 7, ((shownHealth - barTimer) * 55) / maxHealth, 3);
					if (++barTimer > 30) {
						shownHealth = health;    // reset earlier snapshot of enemy health
						barTimer = 0;
					}
				}
				g.setColor(156, 255, 0);
				// Green width scales health to 55 pixels, e.g. 150 of 300 gives 27; it is drawn
				// over the red bar.
				g.fillRect(this.sprite.getX() - 24, this.sprite.getY() - 65 - 7, (health * 55) / maxHealth, 3);
				GameHost.instance.game.drawNumberLeft(g, this.sprite.getX() + 7, this.sprite.getY() - 65 - 19, maxHealth);
				GameHost.instance.game.drawNumberRight(g, this.sprite.getX() - 2, this.sprite.getY() - 65 - 19, health);
				g.drawImage(GameHost.instance.game.iconImages[10], this.sprite.getX() - 1, this.sprite.getY() - 65 - 19, Graphics.TOP | Graphics.LEFT );
				
			}
			// Sequence 7 draws the shared death effect in place of the body; the gun is drawn only
			// in state 3.
			if(this.sprite.getSequence() == 7){
				GameHost.instance.game.deathSprite.drawAt(g, this.sprite.getX(), this.sprite.getY());
				GameHost.instance.game.deathSprite.nextFrame();
			}else{
				this.sprite.paint(g);    // paints sprite
				if(this.state == 3){
					this.gun.drawAt(g,this.sprite.getX(),this.sprite.getY());
				}
			}
			
			if (alerted) {    // alert sign
				// The last drawAlert argument is 1 when the hero's posX is right of the sprite and
				// 0 otherwise.
				if (this.sprite.getX() < GameHost.instance.game.hero.posX) {
					GameHost.instance.game.drawAlert(g, this.sprite.getX(), this.sprite.getY() - 50, 1);
				} else {
					GameHost.instance.game.drawAlert(g, this.sprite.getX(), this.sprite.getY() - 50, 0);
				}
			}			
		}	
	}
}
