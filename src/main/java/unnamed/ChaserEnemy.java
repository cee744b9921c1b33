package unnamed;

import J2ME.Actor;
import java.util.Random;

// Patrolling enemy with a small state machine (idle, walk,
// attack, charge, hit, dying, alert). Notices the player when
// facing them on the same row and charges into an attack.
public final class ChaserEnemy extends Actor {
   
    private boolean alerted;
    public boolean disabled;
    public boolean active;
    public int state;
    private int hitCount;
    private boolean readyToShoot;
    // Picks between charging and walking after recovering from a hit.
    private Random random = new Random();
   
   
    
    private boolean hit;

    public ChaserEnemy() {
        active = true;
        health = 300;
        maxHealth = 300;
        timer = 30;
    }
 

   

    public final void update(int cameraX, boolean hit) {
        if (!active) {
            return;
        }
        // Once health is gone and disabled is false, only the sprite animation keeps running. The state
        // machine, the hit handling and the damage drain all stop here. With disabled set, the frame
        // carries on as usual.
        if ((health <= 0) && (!disabled)) {
          
            if (health <= 0) {
                sprite.update();
            }
            return;
        } else {
            sprite.update();
            
            this.hit = hit;
            // Every third hit frame (count past 2) forces the hit state, unless a wind-up
            // has set readyToShoot. Damage applies on every hit frame.
            if ((health > 0) && (this.hit)) {
                
                hitCount++;
                if (hitCount > 2 && !readyToShoot) {
                    hitCount = 0;
                    state = 4;
                    animation = 5;
                    timer = 0;
                }
                health -= GameHost.instance.game.player.gold * GameState.damageScale;
                this.alerted = true;
                // Charging (3) and dying (5) keep their facing. Otherwise the enemy faces the side
                // given by the player's cols: 3 gives facing 2, anything else facing 3.
                if (((this.state != 5) && (this.state != 3) && (!this.disabled))
                        && (this.state != 3)) {
                    // Flip facing toward the active player side.
                    if (GameHost.instance.game.player.cols == 3) {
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
            switch (this.state) {
                // After 31 idle frames the enemy starts walking. A disabled enemy has its
                // timer held at 0 and stays idle.
                case 0:
                    this.animation = 0;
                    this.timer++;
                    if ((this.timer > 30) && (!this.disabled)) {
                        this.timer = 0;
                        this.state = 1;
                        this.animation = 1;
                    }
                    if (this.disabled) {
                        this.timer = 0;
                    }
                    break;
                case 1:
                case 3: 
                    // A charge lasts 40 frames (20 if disabled) and a walk 105. When time is up the
                    // enemy falls back to idle without moving this frame.
                    if ((this.state == 3)
                            && (this.timer < (this.disabled ? 20 : 40))) {
                        this.timer++;
                        this.animation = 3;
                    } else if ((this.state == 1) && (this.timer < 105)) {
                        this.timer++;
                        this.animation = 1;
                    } else {
                        this.state = 0;
                        this.timer = 0;
                        this.readyToShoot = false;
                        break;
                    }
                    // The enemy acts only from 100 px left of the camera to 340 px right of it.
                    if (((this.x - cameraX) >= -100)
                            && ((this.x - cameraX) <= 340)) {
                        int playerX = GameHost.instance.game.player.enabledFlags.getX();
                        if (GameHost.instance.game.player.enabledFlags.getY() == sprite
                                .getY()) {
                            // While walking, a player within 120 px on the faced side starts the
                            // wind-up (state 6). The break leaves the outer switch, so no step is
                            // taken this frame.
                            if (this.state == 1) {
                                if (((!this.disabled)
                                        && (sprite.getX() > (playerX - 120))
                                        && (sprite.getX() < (playerX + 120))
                                        && (((sprite.getX() < playerX)
                                                && (this.facing == 3)) || ((sprite
                                                .getX() > playerX)
                                                && (this.facing == 2))))) {
                                    this.state = 6;
                                    this.animation = 4;
                                    this.timer = 0;
                                    break;
                                }
                            } else if ((sprite.getX() > (playerX - 30))
                                    && (sprite.getX() < (playerX + 30))
                                    && (((sprite.getX() < playerX)
                                            && (this.facing == 3))
                                            || ((sprite.getX() > playerX)
                                                    && (this.facing == 2)))
                                    && (this.readyToShoot)) {
                                // A charge becomes an attack only within 30 px, on the faced side,
                                // and after a wind-up has set readyToShoot.
                                this.state = 2;
                                this.animation = 2;
                                this.timer = 0;
                            }
                        }
                        // Facing 2 steps left and 3 steps right, 1 px per frame while walking and
                        // 4 while charging.
                        switch (this.facing) {
                            case 2:
                                if (this.x > 20) {
                                    if (this.state == 1) {
                                        this.x--;
                                    } else {
                                        this.x -= 4;
                                    }
                                    // Turns back where flag index 0 ahead is nonzero or flag index
                                    // 2 ahead is zero. turnAround zeroes the timer, and it is then
                                    // set to 100. That leaves a walk 5 more frames before idle at
                                    // 105, and ends a charge on the next frame (limit 40).
                                    if (GameHost.instance.levelScreen.flagsAt(this.x - 16, this.y)[0] != 0) {
                                        turnAround();
                                        this.timer = 100;
                                    } else if (GameHost.instance.levelScreen.flagsAt(this.x - 16, this.y)[2] == 0) {
                                        turnAround();
                                        this.timer = 100;
                                    }
                                } else {
                                    turnAround();
                                }
                                break;
                            case 3:
                                // The right limit is 20 px short of Clock.sceneIndex; the left
                                // limit is x 20.
                                if (this.x < (Clock.sceneIndex - 20)) {
                                    if (this.state == 1) {
                                        this.x++;
                                    } else {
                                        this.x += 4;
                                    }
                                    if (GameHost.instance.levelScreen.flagsAt(this.x + 16, this.y)[1] == 1) {
                                        turnAround();
                                        this.timer = 100;
                                    } else if (GameHost.instance.levelScreen.flagsAt(this.x + 16, this.y)[2] == 0) {
                                        turnAround();
                                        this.timer = 100;
                                    }
                                } else {
                                    turnAround();
                                }
                                break;
                        }
                    }
                    
                    break;
                case 2: 
                    // The attack lasts two frames. The first shows the hint and awards 50 points.
                    // The second turns around and resumes walking, or drops to idle if disabled.
                    this.readyToShoot = false;
                    this.timer++;
                    GameState.tutorialStep = 6;
                    if (this.timer > 1) {
                        GameState.hintVisible = false;
                        if (!this.disabled) {
                            turnAround();
                            this.state = 1;
                            this.timer = 0;
                            this.animation = 3;
                        } else {
                            this.timer = 0;
                            this.state = 0;
                            this.animation = 0;
                        }
                    } else {
                        GameState.hintVisible = true;
                        GameState.showHint = true;
                        
                            // doubleDamage is raised only when facing and the player's cols match,
                            // 2 with 2 or 3 with 3.
                            if (((this.facing == 2)
                                    && (GameHost.instance.game.player.cols == 2))
                                    || ((this.facing == 3)
                                            && (GameHost.instance.game.player.cols == 3))) {
                                GameState.doubleDamage = true;
                            }
                            GameHost.instance.game.player.addScore(50);
                      
                    }
                    break;
                case 4: 
                    // Recovery counts frames only after hit has stopped and flag index 2 at
                    // the enemy's own tile is nonzero. The fourth such frame picks the next state.
                    if ((!this.hit)
                            && (GameHost.instance.levelScreen.flagsAt(
                            this.x, this.y)[2] != 0)) {
                        this.timer++;
                        if (this.timer > 3) {
                            this.timer = 0;
                            if (this.health <= 0) {
                                this.state = 5;
                                this.animation = 6;
                                this.timer = 0;
                            } else if (this.disabled) {
                                this.state = 0;
                                this.animation = 0;
                            } else if (Math.abs(random.nextInt() % 100) < 30) {
                                this.state = 3;
                                this.animation = 3;
                            } else {
                                this.state = 1;
                                this.animation = 1;
                            }
                        }
                    }
                    break;
                case 6: 
                    this.readyToShoot = true;
                    this.timer++;
                    if (this.timer < 15) {
                        this.animation = 4;
                    } else {
                        this.animation = 2;
                    }
                    if (this.timer > 50) {
                        this.timer = 0;
                        this.state = 3;
                        this.animation = 3;
                    }
                    break;
            }
            // Pending damage drains at most 20 per frame. For example, 35 pending on 100 health
            // gives 80, then 70, then 65. A drain that would reach zero clears the rest and leaves
            // health at exactly 0.
            if (this.pendingDamage > 0) {
                if ((this.health > 0)
                        && ((this.health - this.pendingDamage) <= 0)) {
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
            // Dying starts only once. Animations 6 and 7 belong to onLastFrame and must not be
            // restarted here.
            if ((this.health <= 0) && (this.animation != 6)
                    && (this.animation != 7)) {
                this.timer = 0;
                this.state = 5;
                this.animation = 6;
            }
            return;
        } 
        

    }

    /**
     * Flips facing between 2 and 3 and sets frame 2 or 0 on every entry of sprite. It also clears
     * readyToShoot and zeroes the timer, so callers wanting another timer value must set it afterwards.
     */
    private void turnAround() {
        if (this.facing == 2) {
            this.facing = 3;
            for (int i = 0; i < this.sprite.size(); i++) {
                this.sprite.select(i);
                this.sprite.setFrame(2);
            }
        } else {
            this.facing = 2;
            for (int i = 0; i < this.sprite.size(); i++) {
                this.sprite.select(i);
                this.sprite.setFrame(0);
            }
        }
        this.readyToShoot = false;
        this.timer = 0;
    }
    
    /**
     * Animation 6 switches to 7 and restarts the timer. Under 7, the 11th call removes the enemy
     * and increments the player's saveSlot.
     */
    public final void onLastFrame() {
        switch (this.animation) {
            case 6:
                this.timer = 0;
                this.animation = 7;
                return;
            case 7:
                this.timer++;
                if (this.timer > 10) {
                    this.removed = 1;
                    GameHost.instance.game.player.saveSlot++;
                    onRemoved();
                }
                break;
        }
    }

    

  
   

  
}
