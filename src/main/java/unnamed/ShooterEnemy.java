/*
 * Runs a ground enemy as a state machine driven by timer: 0 idle, 1 walk, 6 pause, 2 shot setup, 7
 * shot checks, 4 hit stun and 5 dead. update runs once per tick: it applies hits, picks the next
 * state and drains pending damage. paint draws the body or the death effect, moves the three shots
 * in shots and slides the health bar. The shot offsets are shared: paint moves them 8 px per
 * frame, and state 7 in update tests them for hits. turnAround keeps facing, the sprite frames and
 * the bullet frames in step.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ShooterEnemy extends J2ME.GameObject {

	private int state;

	private boolean hit; private boolean alerted; private boolean attacking;

  public Sprite bullets;  private boolean shotsActive;

 // each shot: {x offset, y, done, hit}
 private int[][] shots = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 },  { 0, 0, 0, 0 }};

	private boolean alive = true;  private int hitCount;

	private Random random = new Random();

  /**
   * timer starts at 30, so the first idle tick increments it to 31 (> 30) and the enemy starts
   * walking at once.
   */
  public ShooterEnemy() {  health = 300;

    maxHealth = 300;  timer=30;

    heightOffset=40;}

 

	public final void update(int cameraX, boolean hit) {

		// Once health is below zero, a tick only advances the sprite animation and skips hits,
		// states and damage draining.
		if (!alive || health < 0) {

			if (health <= 0) sprite.nextFrame();

			return;

		}

		sprite.nextFrame();  this.hit = hit;

		if (health > 0 && this.hit) {

			hitCount++;

			// Each tick with hit set counts as a hit. The third hit (hitCount 3) forces hit
			// stun, but not from state 6, which sets attacking, until the volley of state 7 ends.
			if (hitCount > 2 && !attacking) { hitCount = 0;

				state = 4; 

				animation = 2; 

				timer = 0;

        }

			// Damage per tick is the player's attackPower times GameState.damageScale, so holding
			// fire deals it every tick.
			health -= GameHost.instance.game.hero.attackPower * GameState.damageScale;

			alerted = true;

			// turn towards the player when hit
			if (state != 5 && state != 7)

				if (GameHost.instance.game.hero.direction == 3) {

          // Player direction 3 selects facing 2 and any other value selects facing 3. turnAround
          // toggles, so it is only called when the facing differs.
          if(facing!=2)

            turnAround();

        }else {

          if(facing!=3)

            turnAround();

        }

		}

		switch (state) {

              case 0:  animation=0;

              timer++;

				if (timer > 30) {

					timer = 0; state = 1; animation=0;

  			} break;

  		case 1:

  			if (timer < 40) {

  				timer++;

				    // More than 100 px off the left edge or past 340, the walk freezes, but timer
				    // still counts, so the 40-tick walk can run out with no movement.
				    if (x - cameraX < -100 || x - cameraX > 340) break;

  				

  				int playerX = GameHost.instance.game.hero.currentSprite.getX();

  				// For the pause to trigger, the player y must equal sprite y + 40, the player must
  				// be within 45 px, and the enemy must face it. For example, sprite x 100, player x
  				// 130 and facing 3 lead to state 6.
  				if (GameHost.instance.game.hero.currentSprite.getY() == sprite.getY() + 40
  						&& sprite.getX() > playerX - 45 && sprite.getX() < playerX + 45
  						&& ((sprite.getX()<playerX && facing==3)||(sprite.getX()>playerX && facing==2))) {

                state=6;  animation=1; timer=0;

  				} else

					switch (facing) {

            case 2:

						// Facing 2 walks left 4 px per tick and turns back at x 20. It also
						// turns when the tile 16 px ahead has flag 0 set or flag 2 clear.
						if (x > 20) {

							if (state == 1) x -= 4;

 							if (GameHost.instance.levelScreen.getTileInfo(x - 16, y)[ 0 ] != 0) turnAround();

             else if (GameHost.instance.levelScreen.getTileInfo(x - 16, y)[ 2 ] == 0) turnAround();

						} else turnAround();

           break;  

					// Facing 3 walks right and turns at GameCanvas.levelWidth - 20, when the tile
					// ahead has flag 1 equal to 1, or when it has flag 2 clear.
					case 3: if (x < GameCanvas.levelWidth - 20) {

							if (state == 1) x += 4;

 							if (GameHost.instance.levelScreen.getTileInfo(x + 16, y)[ 1 ] == 1) turnAround();

             else if (GameHost.instance.levelScreen.getTileInfo(x + 16, y)[ 2 ] == 0) turnAround();

						} else turnAround(); break;

						

					}

				} else { state = 0; timer = 0;}

				break;

  		case 2:

				++timer;

				// Offsets are stored relative to sprite x, so sprite x + offset is a screen x.
				// Facing 3 places the shots at -20, -50 and -80, and they move right. Otherwise
				// they start at 260, 290 and 320 and move left.
				if (timer > 3) {

  					timer = 0; state = 7; 

            animation=3; shotsActive=true;

          if(facing==3){

  				  shots = new int[][] {   {-sprite.getX()-20,sprite.getY()-20,0,0}, {-sprite.getX()-50,sprite.getY()-60,0,0},

              {-sprite.getX()-80,sprite.getY()+20,0,0} };

          }else shots = new int[][] {   {240-sprite.getX()+20,sprite.getY()-20,0,0}, {240-sprite.getX()+50,sprite.getY()-60,0,0},

               {240-sprite.getX()+80,sprite.getY()+20,0,0} };

  			}

				break;

  		// Stun counts only while hit is false and the tile under the enemy has flag 2 set.
  		// timer is reset when the stun starts, so it ends on the fourth such tick. It then goes
  		// back to idle (timer reset again), or to state 5 if health is gone.
  		case 4: if (!this.hit && (GameHost.instance.levelScreen.getTileInfo(x, y)[2] != 0)) {

				++timer;

				if (timer > 3) {

					if (health > 0) { state = 0; animation = 0; timer = 0;

					} else { state = 5; animation = 0; timer = 0; }

				}

			} break;

  		// timer was zeroed on entry, so the pause holds frame 1 for 16 ticks before the shot
  		// setup.
  		case 6: attacking=true; timer++; animation=1;       

        if(timer>15){ timer=0;  state=2;  animation=2; } break;

  		case 7:

  			++timer;

  			for (int i = 0; i < shots.length; ++i) {

  				// A shot that has scored sets its hit flag and is never tested again. The shot box
  				// is 20 px wide and reaches 100 px above its y, tested against a 60x80 box above
  				// the player.
  				if (shots[ i ][ 3 ] == 0) if (

  						GameCanvas.rectsOverlap( sprite.getX() + shots[ i ][ 0 ] - 10, shots[ i ][ 1 ] - 100, 20, 100,

  								GameHost.instance.game.hero.currentSprite.getX() - 30, GameHost.instance.game.hero.currentSprite.getY() - 80, 60, 80 ) ) {

                    GameState.playerHit=true;  shots[ i ][ 3 ] = 1;

                    GameHost.instance.game.hero.takeDamage(50);

  					// A hit sets a status 20% of the time (values 0..99 below 20), split evenly
  					// between statuses 1 and 3.
  					if (Math.abs(random.nextInt() % 100) < 20) {

  						if (Math.abs(random.nextInt()%100)<50){ GameHost.instance.game.hero.resetStatus(1);

  						}else GameHost.instance.game.hero.resetStatus(3);

  					}

  				}

  			}

  			// The shot checks last 31 ticks before the enemy returns to idle.
  			if (timer > 30) { timer = 0; state = 0; animation = 0; attacking = false; }

  			break;

			}

 

			// pending damage drains in steps
			if (pendingDamage > 0) {

  				// A lethal backlog sets health to 0 at once. Otherwise damage drains up to 20 per
  				// tick: 35 pending takes 20, then 10, then 5.
  				if (health > 0 && health - pendingDamage <= 0) {

  					pendingDamage = 0; health = 0;

  				}

  				if (pendingDamage < 10) { health -= pendingDamage; pendingDamage = 0;

  				} else if (pendingDamage > 20) { pendingDamage -= 20;health -= 20;

  				} else { pendingDamage -= 10; health -= 10;

  				}

			}

			if (health <= 0 && state != 5) { timer = 0;

				state = 5; animation = 0; }

 

		}




/**
 * Toggles facing between 2 and 3. Facing 3 puts every sprite sequence on transform 2 and every
 * bullet on transform 0, and facing 2 the reverse. It also zeroes timer, which restarts the current
 * countdown, such as the 40-tick walk.
 */
private void turnAround() {

  if (facing == 2) {

	  facing = 3;

    for (int i = 0; i < sprite.getSequenceCount(); ++i) {

      sprite.setSequence(i);sprite.setTransform(2); }

    for (int i = 0; i < bullets.getSequenceCount(); ++i) {

     bullets.setSequence(i); bullets.setTransform(0);

    }

  } else {

    facing = 2;

    for (int i = 0; i < sprite.getSequenceCount(); ++i) { 

      sprite.setSequence(i);sprite.setTransform(0); }

    for (int i = 0; i < bullets.getSequenceCount(); ++i) {

      bullets.setSequence(i); bullets.setTransform(2);

    }

  }

  timer = 0;

}



	/* Visual */

 

	public final void onLastFrame() {}  private int barOffset = -200 - 20;

 

	public final void paint(Graphics g) {

    // After the death sequence sets removed, nothing is drawn again.
    if(removed!=0)return;

		// The death effect plays for 11 frames. onDeath and the player's shooterKills increment then
		// run once, because removed blocks later calls.
		if (health <= 0) {

			if (timer < 11) ++timer;

			GameHost.instance.game.deathSprite.drawAt(g, sprite.getX(), sprite.getY());

			GameHost.instance.game.deathSprite.nextFrame();

  			if (timer >= 11) { onDeath(); removed=1;

         GameHost.instance.game.hero.shooterKills++;

      }

		} else sprite.paint(g);

 

		// Shots move 8 px per frame in the current facing, so a flip mid-flight reverses them. A
		// shot is marked done once its screen x passes -50 or 290.
		if (shotsActive) {

  			for (int i = 0; i < shots.length; ++i) {

  				if (shots[ i ][ 2 ] == 0) {

  					bullets.drawAt( g, sprite.getX() + shots[ i ][ 0 ], shots[ i ][ 1 ] );

  					if(facing==2){ shots[ i ][ 0 ] -= 8;

  					if (sprite.getX() + shots[ i ][ 0 ] < -20 - 30) shots[ i ][ 2 ] = 1;

  					}else{ shots[ i ][ 0 ] += 8;

  					if (sprite.getX() + shots[ i ][ 0 ] > 290) shots[ i ][ 2 ] = 1;

             }

           }

        }

        bullets.nextFrame();

      }

 

    if(health>0){

      GameHost.instance.game.drawStatusBar(g, health, maxHealth, shownHealth, barTimer, barOffset);

			// slide the bar in while on screen, out otherwise
			if (sprite.getX() > -50 && sprite.getX() < 160 + 130 && sprite.getY() > -50 && sprite.getY() < 320 + 50) {

				// From -220, the bar slides in at 20 px per frame and reaches 0 after 11 frames.
				if (barOffset < 0) { barOffset += 20; if (barOffset > 0) barOffset = 0; }

			} else if (barOffset > -200 - 20) { barOffset -= 20; if (barOffset < -200 - 20) barOffset = 200 + 20; }

			// After each change, the shown value waits 31 frames before it catches up with the
			// real health.
			if (shownHealth != health) { ++barTimer; if (barTimer > 30) { shownHealth = health; barTimer = 0; } }

		}

    

}

}
