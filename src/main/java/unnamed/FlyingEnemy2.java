/*
 * Runs a flying enemy that patrols sideways and drops a row of three shots when it passes just
 * right of the player. update runs the states: 0 idle, 1 patrol, 3 drop wind-up, 4 hit checks, 5
 * recovery, 8 and 2 return passes, 6 stun and 7 dead. A hit only does damage in state 2. paint sets
 * the body's y, draws it, moves the shot offsets that state 4 tests, and animates the health bar.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class FlyingEnemy2 extends J2ME.GameObject {

	private boolean hit; public int state; 

  public Sprite bullets;  private boolean shotsActive;

	 // each shot: {x offset, y, landed, hit}
	 private int[][] shots = { {0, 0, 0, 0}, {-60, -40, 0, 0}, {60, -80, 0, 0} };

	private boolean alerted;

	private boolean active = true;

	private Random random = new Random();

 

  public FlyingEnemy2() { health = 300;

    maxHealth = 300;  timer=30; }

 

	public final void update(int cameraX, boolean hit) {

		if (!active || health < 0) {

			if (health <= 0) sprite.nextFrame();

			return;

		}

    sprite.nextFrame();

		this.hit = hit;

    if(health>0)

		if (this.hit && state==2) { health -= GameHost.instance.game.hero.attackPower * GameState.damageScale;

			alerted = true;

		}

		switch (state) {

  		case 0: animation=0; timer++;

			// timer is incremented before the check, so idle ends on the first tick.
			if (timer > 0) { timer = 0; state = 1; animation = 0; }

    break;

      case 1: case 2: case 8:

      // States 1, 2 and 8 share this movement code. Patrol ends after 80 ticks, while in 2 and 8
      // timer just stops at 80.
      if (timer < 80) ++timer;

      else if(state==1) {

        state = 0; animation = 0; timer = 0;break;

      }

  		if (state == 1) {

  			int playerX = GameHost.instance.game.hero.currentSprite.getX();

  			// The drop starts when sprite x is 46 to 69 px right of the player and the enemy faces
  			// left (2). For example, player x 100 and sprite x 150 lead to state 3.
  			if (sprite.getX() > playerX + 45 && sprite.getX() < playerX + 45+25) {

            if((sprite.getX()<playerX && facing==3)||(sprite.getX()>playerX && facing==2)){   

            state=3;  animation=1; timer=0; break; }

  			}

      }

      switch (facing) {

    case 2:

      // In state 2, the leftward pass stops at screen x 230. In patrol it stops at x 20.
      if (state == 2) {

        if (sprite.getX() > 230) x -= 4;

        else{ flipSide(); timer=0;  }

      }else{

        if (x > 20) x -= 4;

        else{ flipSide(); timer=0;  }

      }break;

    case 3:

      // Moving right, state 2 crawls 1 px per tick and the others move 4 px. At x 440, state 8
      // turns into 2 and 2 turns into idle before the flip.
      if (x < 320+120) { 

        if(state==2) x++;

        else x += 4; 

      }else{

        if(state==8) {

          state = 2; animation=0; timer=0;

        }else if(state==2){

          state = 0; animation=0; timer=0;

        }

        flipSide(); timer=0;  

      }break;   

    }break;

 

  		case 3: ++timer; animation=1;

  			// After 12 ticks the three shots are placed at offsets -35, -20 and -5, 19 px below
  			// the body.
  			if (timer > 11) { timer = 0;

  				state = 4;

          shotsActive = true;

  				shots = new int[][] { {-35, sprite.getY()+19, 0,0}, {-35+15, sprite.getY()+19, 0,0}, {-35+30, sprite.getY()+19, 0,0} };

  				animation = 2;

  			}

			break;

  		case 4: ++timer;

  			for (int i = 0; i < shots.length; ++i) { 

          if ( (shots[i][3]==0) && (shots[i][0]<0)) { 

            if (GameCanvas.rectsOverlap( sprite.getX() + shots[ i ][ 0 ] - 10, shots[ i ][ 1 ] - 20, 20, 30,

             GameHost.instance.game.hero.currentSprite.getX() - 30, GameHost.instance.game.hero.currentSprite.getY() - 80, 60, 80 ) ) {

              GameState.playerHit = true;

              shots[ i ][ 3 ] = 1;

              // A hit deals 100. 20% of hits set status 1 (30%), status 2 (30%) or status 3 (40%).
              GameHost.instance.game.hero.takeDamage(100);

              if (Math.abs(random.nextInt() % 100) < 20) { int roll;

                if( (roll=Math.abs(random.nextInt()%100))<30  ) { 

                  GameHost.instance.game.hero.resetStatus(1);

                }else if(roll<60) { 

                  GameHost.instance.game.hero.resetStatus(2);

                }else{ GameHost.instance.game.hero.resetStatus(3);

                }

              }

            }

          }

        }

  			if (timer > 30) { timer = 0; state = 5; animation = 3; }

			break;

  		case 5: ++timer;

			// Recovery lasts 12 ticks, then forces facing 3 for the state 8 pass.
			if (timer > 11) { timer = 0; 

  				state = 8; animation = 0;

  				if (facing == 2) facing = 3;

			}

			break;

  		// State 6 only leaves for death, and only when hit is false and the tile under it has
  		// flag 2 set.
  		case 6: if (!this.hit && (GameHost.instance.levelScreen.getTileInfo(x, y)[2] != 0)) {

  				++timer;

  				if (timer > 3 && health <= 0) {

  					state = 7; animation = 0; timer = 0;

  				}

  			}

			break;

		}

 

  		// pending damage drains in steps
  		if (pendingDamage > 0) {

  			// A lethal backlog zeroes health at once. Otherwise it drains by 20, by 10 or by the
  			// remainder, as below.
  			if (health > 0 && health - pendingDamage <= 0) { pendingDamage = 0; health = 0; } 

  			if (pendingDamage < 10) {  health -= pendingDamage; pendingDamage = 0; 

  		  } else if (pendingDamage > 20) { pendingDamage -= 20; health -= 20; 

  		  } else { pendingDamage -= 10;  health -= 10; }

  		}

  		if (health <= 0 && state != 7) { timer = 0; state = 7; animation = 0; }

  	}

 

  /**
   * Only toggles facing: sprite frames and timer are untouched, so callers zero timer themselves.
   */
  private void flipSide() {

    if (facing == 2) facing = 3; 

    else facing=2;

  }

 

	public final void onLastFrame() {} private int barOffset = -200 - 20;

 

	public final void paint(Graphics g) { 

    if (removed!=0) return;

		if (health <= 0) {

			if (timer < 11) ++timer;

			GameHost.instance.game.deathSprite.drawAt(g, sprite.getX(), sprite.getY());

			GameHost.instance.game.deathSprite.nextFrame();

  			// After 11 frames of the death effect, onDeath and the player's flying2Kills increment
  			// run once.
  			if (timer >= 11) { onDeath(); removed=1;

         GameHost.instance.game.hero.flying2Kills++;

      }

		} else {

      // In state 2 the body's y follows the player's posY. Otherwise it stays at 130.
      if (state == 2) sprite.setY( GameHost.instance.game.hero.posY );

			else sprite.setY( 240-110 );

      sprite.paint(g);

			if (shotsActive) { 

        for (int i = 0; i < shots.length; ++i) { 

          // Shots only fall once their offset reaches -35. Before that they creep 1 px per frame,
          // so the shots at -20 and -5 start 15 and 30 frames after the first. Falling shots drop
          // 7 px per frame until they are pinned at posY and marked landed.
          if ( shots[ i ] [ 0 ]  <= -35) {

            if(shots[ i ][ 2 ] == 0) {

              bullets.drawAt( g, sprite.getX() + shots[ i ][ 0 ], shots[ i ][ 1 ] ); 

              if (shots[ i ][ 1 ] < GameHost.instance.game.hero.posY) shots[ i ][ 1 ] += 7;

              else { shots[ i ][ 1 ] = GameHost.instance.game.hero.posY;shots[ i ][ 2 ] = 1;  }

            }shots[ i ][ 0 ]-=8;

	} else  shots[ i ][ 0 ]-=1; 

        } 

        bullets.nextFrame();

      }

    }

    if(health>0){

      GameHost.instance.game.drawStatusBar(g, health, maxHealth, shownHealth, barTimer, barOffset);

			// slide the bar in while on screen, out otherwise
			if (sprite.getX() > -50 && sprite.getX() < 160 + 130 && sprite.getY() > -50 && sprite.getY() < 320 + 50) {

				if (barOffset < 0) { barOffset += 20; if (barOffset > 0) barOffset = 0; }

			} else if (barOffset > -200 - 20) { barOffset -= 20; if (barOffset < -200 - 20) barOffset = 200 + 20; }

			if (shownHealth != health) { ++barTimer; if (barTimer > 30) { shownHealth = health; barTimer = 0; } }

		}

 

	}

 

}
