/*
 * Runs a flying enemy that patrols sideways and drops a row of three shots when it passes just
 * right of the player. update runs the states: 0 idle, 1 patrol, 3 drop wind-up, 4 hit checks, 5
 * recovery, 8 and 2 return passes, 6 stun and 7 dead. Fire only does damage in state 2. paint sets
 * the body's y, draws it, moves the shot offsets that state 4 tests, and animates the health bar.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class FlyingEnemy2 extends J2ME.Actor {

	private boolean firePressed; public int state; 

  public AnimatedSprite bullets;  private boolean targetsActive;

	 // each shot: {x offset, y, landed, hit}
	 private int[][] targets = { {0, 0, 0, 0}, {-60, -40, 0, 0}, {60, -80, 0, 0} };

	private boolean hit;

	private boolean alive = true;

	private Random rng = new Random();

 

  public FlyingEnemy2() { health = 300;

    maxHealth = 300;  timer=30; }

 

	public final void update(boolean firePressed) {

		if (!alive || health < 0) {

			if (health <= 0) stage.nextFrame();

			return;

		}

    stage.nextFrame();

		this.firePressed = firePressed;

    if(health>0)

		if (this.firePressed && state==2) { health -= GameHost.instance.game.player.gold * GameState.damageScale;

			hit = true;

		}

		switch (state) {

  		case 0: frame=0; timer++;

			// timer is incremented before the check, so idle ends on the first tick.
			if (timer > 0) { timer = 0; state = 1; frame = 0; }

    break;

      case 1: case 2: case 8:

      // States 1, 2 and 8 share this movement code. Patrol ends after 80 ticks, while in 2 and 8
      // timer just stops at 80.
      if (timer < 80) ++timer;

      else if(state==1) {

        state = 0; frame = 0; timer = 0;break;

      }

  		if (state == 1) {

  			int sx = GameHost.instance.game.player.enabledFlags.getX();

  			// The drop starts when stage x is 46 to 69 px right of the player and the enemy faces
  			// left (2). For example, player x 100 and stage x 150 lead to state 3.
  			if (stage.getX() > sx + 45 && stage.getX() < sx + 45+25) {

            if((stage.getX()<sx && facing==3)||(stage.getX()>sx && facing==2)){   

            state=3;  frame=1; timer=0; break; }

  			}

      }

      switch (facing) {

    case 2:

      // In state 2, the leftward pass stops at screen x 230. In patrol it stops at posX 20.
      if (state == 2) {

        if (stage.getX() > 230) posX -= 4;

        else{ flipSide(); timer=0;  }

      }else{

        if (posX > 20) posX -= 4;

        else{ flipSide(); timer=0;  }

      }break;

    case 3:

      // Moving right, state 2 crawls 1 px per tick and the others move 4 px. At posX 440, state 8
      // turns into 2 and 2 turns into idle before the flip.
      if (posX < 320+120) { 

        if(state==2) posX++;

        else posX += 4; 

      }else{

        if(state==8) {

          state = 2; frame=0; timer=0;

        }else if(state==2){

          state = 0; frame=0; timer=0;

        }

        flipSide(); timer=0;  

      }break;   

    }break;

 

  		case 3: ++timer; frame=1;

  			// After 12 ticks the three shots are placed at offsets -35, -20 and -5, 19 px below
  			// the body.
  			if (timer > 11) { timer = 0;

  				state = 4;

          targetsActive = true;

  				targets = new int[][] { {-35, stage.getY()+19, 0,0}, {-35+15, stage.getY()+19, 0,0}, {-35+30, stage.getY()+19, 0,0} };

  				frame = 2;

  			}

			break;

  		case 4: ++timer;

  			for (int ti = 0; ti < targets.length; ++ti) { 

          if ( (targets[ti][3]==0) && (targets[ti][0]>0)) { 

            if (Clock.rectsOverlap( stage.getX() + targets[ ti ][ 0 ] - 10, targets[ ti ][ 1 ] - 20, 20, 30,

             GameHost.instance.game.player.enabledFlags.getX() - 30, GameHost.instance.game.player.enabledFlags.getY() - 80, 60, 80 ) ) {

              GameState.combatActive = true;

              targets[ ti ][ 3 ] = 1;

              // A hit scores 100. 20% of hits drop item 1 (30%), item 2 (30%) or item 3 (40%).
              GameHost.instance.game.player.addScore(100);

              if (Math.abs(rng.nextInt() % 100) < 20) { int sr;

                if( (sr=Math.abs(rng.nextInt()%100))<30  ) { 

                  GameHost.instance.game.player.dropItem(1);

                }else if(sr<60) { 

                  GameHost.instance.game.player.dropItem(2);

                }else{ GameHost.instance.game.player.dropItem(3);

                }

              }

            }

          }

        }

  			if (timer > 30) { timer = 0; state = 5; frame = 3; }

			break;

  		case 5: ++timer;

			// Recovery lasts 12 ticks, then forces facing 3 for the state 8 pass.
			if (timer > 11) { timer = 0; 

  				state = 8; frame = 0;

  				if (facing == 2) facing = 3;

			}

			break;

  		// State 6 only leaves for death, and only when fire is released and the tile under it has
  		// flag 2 set.
  		case 6: if (!this.firePressed && (GameHost.instance.tileMap.tileFlags(posX, posY)[2] != 0)) {

  				++timer;

  				if (timer > 3 && health <= 0) {

  					state = 7; frame = 0; timer = 0;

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

  		if (health <= 0 && state != 7) { timer = 0; state = 7; frame = 0; }

  	}

 

  /**
   * Only toggles facing: sprite frames and timer are untouched, so callers zero timer themselves.
   */
  private void flipSide() {

    if (facing == 2) facing = 3; 

    else facing=2;

  }

 

	public final void onIdle() {} private int barOffset = -200 - 20;

 

	public final void paint(Graphics g) { 

    if (deathState!=0) return;

		if (health <= 0) {

			if (timer < 11) ++timer;

			GameHost.instance.game.optionsMenu.drawAt(g, stage.getX(), stage.getY());

			GameHost.instance.game.optionsMenu.nextFrame();

  			// After 11 frames of the death effect, onDeath and the player's pageIndex increment
  			// run once.
  			if (timer >= 11) { onDeath(); deathState=1;

         GameHost.instance.game.player.pageIndex++;

      }

		} else {

      // In state 2 the body's y follows the player's colCount. Otherwise it stays at 130.
      if (state == 2) stage.setY( GameHost.instance.game.player.colCount );

			else stage.setY( 240-110 );

      stage.draw(g);

			if (targetsActive) { 

        for (int ai = 0; ai < targets.length; ++ai) { 

          // Shots only fall once their offset reaches -35. Before that they creep 1 px per frame,
          // so the shots at -20 and -5 start 15 and 30 frames after the first. Falling shots drop
          // 7 px per frame until they are pinned at colCount and marked landed.
          if ( targets[ ai ] [ 0 ]  <= -35) {

            if(targets[ ai ][ 2 ] == 0) {

              bullets.drawAt( g, stage.getX() + targets[ ai ][ 0 ], targets[ ai ][ 1 ] ); 

              if (targets[ ai ][ 1 ] < GameHost.instance.game.player.colCount) targets[ ai ][ 1 ] += 7;

              else { targets[ ai ][ 1 ] = GameHost.instance.game.player.colCount;targets[ ai ][ 2 ] = 1;  }

            }targets[ ai ][ 0 ]-=8;

	} else  targets[ ai ][ 0 ]-=1; 

        } 

        bullets.nextFrame();

      }

    }

    if(health>0){

      GameHost.instance.game.drawBossBar(g, health, maxHealth, shownHealth, barTimer, barOffset);

			// slide the bar in while on screen, out otherwise
			if (stage.getX() > -50 && stage.getX() < 160 + 130 && stage.getY() > -50 && stage.getY() < 320 + 50) {

				if (barOffset < 0) { barOffset += 20; if (barOffset > 0) barOffset = 0; }

			} else if (barOffset > -200 - 20) { barOffset -= 20; if (barOffset < -200 - 20) barOffset = 200 + 20; }

			if (shownHealth != health) { ++barTimer; if (barTimer > 30) { shownHealth = health; barTimer = 0; } }

		}

 

	}

 

}
