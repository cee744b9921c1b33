/*
 * Runs a two-phase boss whose health is kept in its own health field. update steps
 * through states 0 wait, 4 wind-up, 1 attack, 5 and 6 movement via moveStep, and 3 dead. After a
 * retreat it switches phase. paint draws the bar, the body, the clipped retreat or the death
 * effect. paintShots drops the phase-0 shots and ends that attack. hidden, shotsActive, retreating,
 * clipY, direction and timer are shared across all four methods.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class BossEnemy extends J2ME.GameObject {

 private boolean hit; private boolean alerted;

 private int phase;   

	public  int state; 

  public Sprite bullets;

  private int[][] shots = { {0, 0, 0, 0}, {-60, -40, 0, 0}, {60, -80, 0, 0} };  // {x,y,land,hit}...

  public boolean hidden; private boolean shotsActive;

  private boolean alive = true;  private int hitCount;

 

	private Random random = new Random(); private boolean retreating;

 	private int clipY; private int direction;

 

  public BossEnemy() { health = 300;

    maxHealth = 300; timer=30; animation = 3; }

 

  public final void update(int cameraX, boolean hit) {

    if (!alive || health <= 0) {

      if (health <= 0) {

        sprite.nextFrame();   bullets.nextFrame(); }

			return;

    }

    sprite.nextFrame(); bullets.nextFrame();

    this.hit = hit;

    // hits do no damage in the first phase or while retreating
    if(phase==0 ||retreating){ 

      // Such a hit requests exit on the game and is then discarded, so it does no damage.
      if(this.hit) GameHost.instance.game.exitRequested=true;

      this.hit=false; 

    }

    if (health>0)

		if (this.hit) { ++hitCount; health -= GameHost.instance.game.hero.attackPower * GameState.damageScale;

			System.out.println("cooooomm="+health); alerted = true;

    }

		switch (state) {

  		case 0:

      ++timer;

  			// The wait lasts 51 ticks in phase 0 and 81 ticks in phase 1, then leads to the
  			// wind-up.
  			if (timer > 20+(phase==0?30:60)) { timer = 0; state = 4; 

        animation =phase==0? 1 : 5; 

      }

  			break;

  		case 1:

			  ++timer;

        // The phase-0 attack scores 10 per shot hit, with a 20% chance of status 4. It ends after 81
        // ticks, or on the tick after paintShots forces timer to 80.
        if(phase==0){

			  for (int i = 0; i < shots.length; ++i) {

  				if (shots[ i ][ 3 ] == 0) {

  					if (GameCanvas.rectsOverlap(sprite.getX()+shots[i][0]-10,shots[i][1]-100,20,100,

    GameHost.instance.game.hero.currentSprite.getX()-30,GameHost.instance.game.hero.currentSprite.getY()-80, 60, 80) ) {

              GameState.playerHit=true;  shots[ i ][ 3 ] = 1; 

  						GameHost.instance.game.hero.takeDamage(10);

  						if (Math.abs(random.nextInt() % 100) < 20) {

                GameHost.instance.game.hero.resetStatus(4); 

  						}

  					}

  				}

        }

  			if (timer > 80) {

          shotsActive=false;

          timer = 0; animation=3; state = 5; 

          GameState.playerHit=false;

        } break;

      }

        // The phase-1 attack tests once, on tick 8. The box spans 50 px either side of sprite x and
        // 80 px above sprite y, and it scores 45. The attack ends after 13 ticks.
        if (timer == 8) {

  				if ((GameCanvas.rectsOverlap( sprite.getX() - 10-40, sprite.getY() - 80, 20+80, 80,

		    			GameHost.instance.game.hero.currentSprite.getX() - 20, GameHost.instance.game.hero.currentSprite.getY() - 40, 40, 40))) {

  					GameState.playerHit=true;GameHost.instance.game.hero.takeDamage(45);

          }

  			}

  			if (timer > 12) { timer = 0; 

          state = 5;  GameState.playerHit=false;

        }break;

  		case 4:

			  ++timer; 

        // The wind-up lasts 25 ticks. In phase 0 it also resets the three shots to their starting
        // offsets and makes them visible.
        if(timer>24){

          timer=0;  

          if(phase==0){ 

            shotsActive = true; animation=2; state = 1;

			      shots=new int[][]{ {0, 0, 0, 0}, {-60, -40, 0, 0}, {60, -80, 0, 0} };

          }else{

            animation=6; state = 1;

          }

        }

			  break;

		  // State 5 calls moveStep(1, ...) and state 6 calls moveStep(0, ...). The boss stays
		  // hidden only in phase 0.
		  case 5:

        hidden=true;

        timer++;

        if(phase==0) moveStep(1,0);

        else{

          hidden = false; 

          moveStep(1,1);

        }

			  break;

  		case 6:

			++timer;

        hidden=true;

        if(phase==0) moveStep(0,0);

        else {

          hidden = false;

          moveStep(0,1);

        } 

			   break;

    }

  		// pending damage drains in steps
  		if (pendingDamage > 0) {

  			// A lethal backlog zeroes health. Otherwise it drains by 20, by 10 or by the
  			// remainder each tick.
  			if (health > 0 && health - pendingDamage <= 0) {

  				pendingDamage = 0; health = 0;

  			}

  			if (pendingDamage < 10)  { health -= pendingDamage; pendingDamage = 0; 

  		   } else if (pendingDamage > 20)   { pendingDamage -= 20; health -= 20;

  		   } else {  pendingDamage -= 10;health -= 10;

  		  }

  		}

  		// State 3 has no case in the switch, so after death only the animations and paint advance.
  		if (health <= 0 && state != 3) { timer = 0; state = 3; }

      // after the retreat animation, switch to the other phase
      if(retreating){  hidden=false;

        // While retreating, moveStep returns at once and state 5 only counts up. After 51 ticks,
        // direction 0 switches to phase 1 and direction 1 switches back to phase 0, hidden with
        // dragOffset 100. Both continue in state 6.
        if( timer > 50) { retreating=false;

          if(direction==0){

            timer = 0; dragOffset=0;

            animation = 3; phase = 1; 

            hidden=false;

            state = 6;

          }else{ phase = 0; animation=3; 

            timer=0; hidden=true;

            dragOffset=100;

            state=6; 

          }

        }

      }

  	}

  

  /**
   * moveDir 0 (state 6) ends a move and moveDir 1 (state 5) starts a retreat. bodyPhase is the
   * current phase, with 0 meaning a 50-tick drag of 2 px per tick and 1 meaning a 9-tick wait.
   */
  private void moveStep(int moveDir, int bodyPhase){

    if(retreating) return;

    if(moveDir==0){ 

      if(bodyPhase==0){

        dragOffset-=2;

  			if (timer < 50) return;

  			timer = 0; dragOffset=0;

        animation = 0; state = 0;

        return;

      }else{

  			if (timer > 8) {

  				timer = 0;

          animation=4;

          hidden=false;

          dragOffset=0;

      	  state = 0; return;

        }return;

      }

    }else{

      // On finishing, records clipY from the sprite y and sets direction. That tells the retreat
      // which phase to switch to and which way paint moves dragOffset.
      if(bodyPhase==0){

        dragOffset+=2;

	      if (timer < 50) return;

  	  		  animation=3;

            GameHost.instance.game.deathSprite.setFrame(0); 

  			  retreating = true; clipY=sprite.getY(); direction=0;

          timer = 0; return;

      }else{

        if (timer <= 8) return;

          timer = 0;

          dragOffset=0;

          animation=3;

          GameHost.instance.game.deathSprite.setFrame(0);

          retreating=true; clipY=sprite.getY(); direction=1;

        return;

      }

    }

  }

 

	public final void onLastFrame() {}  private int barOffset = -220;

 

	public final void paint(Graphics g) {

    if(removed!=0)return;

    // The bar is only drawn while the boss is visible and alive.
    if (!hidden)

    if(health>0) {

      GameHost.instance.game.drawStatusBar(g, health, maxHealth, shownHealth,

      barTimer, barOffset);

			// slide the bar in while on screen, out otherwise
			if (sprite.getX() > -50 && sprite.getX() < 160 + 130 && sprite.getY() > -50 && sprite.getY() < 320 + 50) {

				if (barOffset < 0) { barOffset += 20; if (barOffset > 0) barOffset = 0; }

      } else if (barOffset > -200 - 20) { barOffset -= 20; if (barOffset < -200 - 20) barOffset = 200 + 20; }

			if (shownHealth != health) { ++barTimer; if (barTimer > 30) { 

          shownHealth = health; barTimer = 0; } }

      }

    if(health>0 && !retreating){

      sprite.paint(g);

    }else{

      if(retreating){

		    // draw only the part above the clip line
		    g.setClip(0, 0, 240, clipY);

        sprite.paint(g);

        // During a retreat, paint also moves dragOffset 2 px per frame toward 0 (direction 0) or
        // 100 (direction 1).
        if(direction==0){

          if(dragOffset>0) dragOffset-=2;

        }else{

          if (dragOffset < 100) dragOffset+= 2; 

        }

        // The full 240x320 clip is restored before the effect is drawn at clipY, so that later
        // drawing is not cut at clipY.
        g.setClip(0, 0, 240, 320);

        GameHost.instance.game.deathSprite.drawAt(g,sprite.getX(),clipY);

        GameHost.instance.game.deathSprite.nextFrame();

        return;

      }

  		GameHost.instance.game.deathSprite.drawAt(g,sprite.getX(),sprite.getY());

      GameHost.instance.game.deathSprite.nextFrame();

	    // After 11 death frames, removed stops all painting. arrowImage is cleared and
	    // bossKills and onDeath run once.
	    if(health<=0){

       timer++;

  			if(timer>10){ removed=1;

          GameHost.instance.game.arrowImage =null;

          GameHost.instance.game.hero.bossKills++;

          onDeath();   

        }return;

      }

	  }

  }

 

  /**
   * Shots start at y 0, -40 and -80 and fall 7 px per frame until they are pinned at sprite y + 40,
   * so they land in turn. When the third has landed, timer is set to 80, which ends the phase-0
   * attack on the next update.
   */
  public final void paintShots( Graphics g) { 

    if (shotsActive) { 

      for (int i = 0; i < shots.length; ++i) {

        if(shots[ i ][ 2 ] == 0) { 

  				bullets.drawAt( g, sprite.getX() + shots[ i ][ 0 ], shots[ i ][ 1 ] );

   				if (shots[ i ][ 1 ] < sprite.getY() + 40) shots[ i ][ 1 ] += 7;

  				else { shots[ i ][ 1 ] = sprite.getY() + 40; shots[ i ][ 2 ] = 1; }  

        }else if(i==2){ timer=80; }

      }bullets.nextFrame();

	}

}

}
