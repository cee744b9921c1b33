/*
 * Runs one enemy frame by frame as a state machine: idle (0) leads to walking (1), seeing the
 * player starts a wind-up (6), and the wind-up leads to a throw (2) that can damage the player.
 * The hit flag passed to update lowers health, and every third hit can force a hit-recovery state
 * (4), which ends in idle or dying (5). update and paint share timer and throwing: update advances
 * them, paint reads them to place and draw the projectile, and update's damage test reads the
 * projectile position that paint last set. onLastFrame carries dying through animations 3 and 4
 * and then removes the enemy.
 */
package unnamed;

import J2ME.GameObject;
import javax.microedition.lcdui.Graphics;

// Enemy that patrols, winds up when it sees the player and
// throws a projectile sprite. Draws its own health bar.
public final class FlyingEnemy extends GameObject {
   
    /**
     * Codes used by update are 0 idle, 1 walk, 2 throw, 4 hit recovery, 5 dying and 6 wind-up. No
     * case handles 5, so a dying enemy only drains pending damage.
     */
    public int state;
    /**
     * Positioned only in paint, from timer and facing, and read by the damage test in update.
     */
    public Sprite projectile;

    /**
     * Copy of the latest hit argument, kept so that hit recovery can wait until hits stop.
     */
    private boolean hit;
    private boolean alerted;
    private boolean active;
    private boolean showingBubble;
    // Counts consecutive hits before the enemy is knocked back.
    private int hitCount;
    /**
     * Drawn at the saved bubbleX and bubbleY position, not at the projectile, so it stays in place
     * while the projectile keeps moving.
     */
    public Sprite bubbleSprite;
    /**
     * Set from throw frame 24 until the throw ends. paint draws the projectile and bubble only
     * while it is true.
     */
    private boolean throwing;
    private int bubbleX;
    private int bubbleY;
    /**
     * Set during wind-up and cleared when the throw ends.
     */
    private boolean attacking;
   
    /**
     * timer starts at 30 and state at 0, so the first idle frame raises timer to 31 and the enemy
     * starts walking at once.
     */
    public   FlyingEnemy(){
        active = true;
        health = 300;
        maxHealth = 300;
        timer = 30;
        
    }

    public final void update(int cameraX, boolean hit) {
        
        // Returns when inactive or when health is below zero. At exactly zero health with active
        // still true, the rest of update keeps running.
        if (!active || health < 0) {
            if (health <= 0) {
                sprite.nextFrame();
                projectile.nextFrame();
            }
            return;
        }
        sprite.nextFrame();
        projectile.nextFrame();
        this.hit = hit;
        // Every third hit frame forces the hit state unless attacking is set. Damage applies on
        // every hit frame.
        if ((health > 0) && (this.hit)) {
            
            hitCount++;
            if ((hitCount > 2) && (!attacking)) {
                hitCount = 0;
                 this.state = 4;
                    this.animation = 2;
                    this.timer = 0;
            }
            // Each hit frame subtracts attackPower times damageScale, so health can drop below
            // zero.
            health -= GameHost.instance.game.hero.attackPower * GameState.damageScale;
            this.alerted = true;
            // The enemy turns toward the player's side given by direction, except while dying.
            if (this.state != 5) {
                // turnAround also zeroes timer, so turning toward the player during a walk
                // restarts the 40-frame walk count.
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
                // Idle lasts 31 frames counted from timer 0. Both idle and walk use animation 0.
                case 0: 
                    this.animation = 0;
                    this.timer++;
                    if (this.timer > 30) {
                        this.timer = 0;
                        this.state = 1;
                        this.animation = 0;
                    }
                    break;
                case 1: 
                    // A walk lasts while timer is under 40, and each turnAround zeroes timer.
                    // After that the enemy drops to idle at timer 0.
                    if (this.timer < 40) {
                        this.timer++;
                        // Outside 100 px left of cameraX to 340 px right of it, the walk timer
                        // still counts, but the enemy neither looks for the player nor moves.
                        if (((this.x - cameraX) >= -100)
                                && ((this.x - cameraX) <= 340)) {
                            int playerX = GameHost.instance.game.hero.currentSprite.getX();
                            if (GameHost.instance.game.hero.currentSprite.getY() == sprite
                                    .getY()) {
                                // The player is noticed only at the exact same sprite y, strictly
                                // within 85 px, and on the side the enemy faces. For example, at
                                // enemy x 200, a player at x 250 is seen only while facing is 3.
                                if ((sprite.getX() > (playerX - 85))
                                        && (sprite.getX() < (playerX + 85))
                                        && (((sprite.getX() < playerX)
                                                && (this.facing == 3)) || ((sprite
                                                .getX() > playerX) && (this.facing == 2)))) {
                                    this.state = 6;
                                    this.animation = 5;
                                    this.timer = 0;
                                    // Leaves the outer switch, so the enemy does not move on the
                                    // frame it spots the player.
                                    break;
                                }
                            }
                            // Facing 2 moves left and 3 moves right. The enemy turns at a wall
                            // flag ahead, where flag index 2 ahead is zero, or at x 20 and
                            // GameCanvas.levelWidth - 20.
                            switch (this.facing) {
                                case 2: 
                                    if (this.x > 20) {
                                        if (this.state == 1) {
                                            this.x--;
                                        } else {
                                            this.x -= 4;
                                        }
                                        // Looks 16 px ahead on the left. Flag index 0 must be zero
                                        // and index 2 nonzero for the step to stand.
                                        if (GameHost.instance.levelScreen.getTileInfo(this.x - 16, this.y)[0] != 0) {
                                            turnAround();
                                        } else if (GameHost.instance.levelScreen.getTileInfo(this.x - 16, this.y)[2] == 0) {
                                            turnAround();
                                        }
                                    } else {
                                        turnAround();
                                    }
                                    break;
                                case 3: 
                                    if (this.x < (GameCanvas.levelWidth - 20)) {
                                        if (this.state == 1) {
                                            this.x++;
                                        } else {
                                            this.x += 4;
                                        }
                                        // On the right, index 1 equal to 1 turns the enemy, while
                                        // index 0 is not tested.
                                        if (GameHost.instance.levelScreen.getTileInfo(this.x + 16, this.y)[1] == 1) {
                                            turnAround();
                                        } else if (GameHost.instance.levelScreen.getTileInfo(this.x + 16, this.y)[2] == 0) {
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
                    }
                    break;
                case 2: 
                    this.timer++;
                    // Cleared every throw frame, so it stays true only on frames where the test
                    // below matches.
                    GameState.playerHit = false;
                    if (this.timer > 23) {
                        this.throwing = true;
                        // The projectile position comes only from paint, so this test uses where
                        // the projectile was last drawn.
                        int frame = this.sprite.getFrame();
                        // Damage is checked only on sprite frames where frame % 12 is 4. A 40x40
                        // box above the projectile is tested against a 60x80 box above the player.
                        // Each matching frame adds 10 points.
                        if (((frame % 12) == 4)
                                && (GameCanvas.rectsOverlap(
                                        this.projectile.getX() - 20,
                                        this.projectile.getY() - 40, 40, 40,
                                        GameHost.instance.game.hero.currentSprite.getX() - 30,
                                        GameHost.instance.game.hero.currentSprite.getY() - 80, 60, 80))) {
                            GameState.playerHit = true;
                            
                                // hitFromBehind is set when the enemy's facing equals the hero's
                                // direction value, 2 with 2 or 3 with 3.
                                if (((this.facing == 2)
                                        && (GameHost.instance.game.hero.direction == 2))
                                        || ((this.facing == 3)
                                                && (GameHost.instance.game.hero.direction == 3))) {
                                    GameState.hitFromBehind = true;
                                }
                                GameHost.instance.game.hero.takeDamage(10);
                          
                        }
                    }
                    // The throw ends on frame 72, so frames 24 to 71 are active. turnAround runs
                    // first, and the timer it zeroes is then set again here.
                    if (this.timer > 71) {
                        this.throwing = false;
                        turnAround();
                        GameState.playerHit = false;
                        this.state = 1;
                        this.timer = 0;
                        this.animation = 0;
                        this.attacking = false;
                    }
                    break;
                case 4: 
                    // Recovery counts frames only after hit stops and flag index 2 under the
                    // enemy is nonzero. The fourth such frame leads to dying or idle.
                    if ((!this.hit)
                            && (GameHost.instance.levelScreen.getTileInfo(
                                    this.x, this.y)[2] != 0)) {
                        this.timer++;
                        // This branch does not reset timer. A return to idle starts at 4, so the
                        // walk begins 27 idle frames later.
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
                    break;
                case 6: 
                    // attacking stays set through the wind-up and the throw, blocking the forced
                    // hit state until the throw ends.
                    this.attacking = true;
                    this.timer++;
                    this.animation = 5;
                    // The wind-up lasts 16 frames, and the throw then restarts from timer 0.
                    if (this.timer > 15) {
                        this.timer = 0;
                        this.state = 2;
                        this.animation = 1;
                    }
                    break;
             }
            // At most 20 health drains per frame. Pending 35 goes 20, then 10, then 5 over three
            // frames, and exactly 20 goes as 10 and 10. If the rest would reach zero, health is
            // set to 0 at once and pending cleared.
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
            // Checked after the drain, so health used up by hits or by pending damage both start
            // dying, and only once, because state 5 is excluded.
            if ((this.health <= 0) && (this.state != 5)) {
                this.timer = 0;
                this.state = 5;
                this.animation = 3;
            }
            return;

       
        

    }

    /**
     * Unlike the chaser, this leaves attacking alone; only facing, frames and the timer change.
     */
    private void turnAround() {
        if (this.facing == 2) {
            this.facing = 3;
            // Applies the transform to every sequence index, so whichever animation is selected
            // later shows the same facing.
            for (int i = 0; i < this.sprite.getSequenceCount(); i++) {
                this.sprite.setSequence(i);
                this.sprite.setTransform(2);
            }
        } else {
            this.facing = 2;
            for (int i = 0; i < this.sprite.getSequenceCount(); i++) {
                this.sprite.setSequence(i);
                this.sprite.setTransform(0);
            }
        }
        this.timer = 0;
    }
   

    /**
     * Animation 3 switches to 4. Under 4, the 11th call removes the enemy and increments the
     * player's flyingKills.
     */
    public final void onLastFrame() {
        switch (this.animation) {
            case 3:
                this.timer = 0;
                this.animation = 4;
                return;
            case 4:
                this.timer++;
                if (this.timer > 10) {
                    onDeath();
                    this.removed = 1;
                    // onDeath runs before removed is set and before the count rises.
                    GameHost.instance.game.hero.flyingKills++;
                }
                break;
        }
    }

    public final void paint(Graphics g) {
       
        // A removed enemy draws nothing. The health bar is skipped at zero or lower health, while
        // the sprite or death sprite still draws.
        if (this.removed == 0) {
            if (this.health > 0) {
                // The frame image sits 4 px left of and above the bar, which starts at sprite x
                // minus 24 and sprite y minus 92.
                g.drawImage(GameHost.instance.game.hpBarFrame, (this.sprite.getX() - 24) - 4,
                        (this.sprite.getY() - 85) - 7 - 4, Graphics.TOP | Graphics.LEFT);
                // The red bar trails the green one, losing one health unit per frame from
                // shownHealth and snapping to health after 31 frames. It is drawn first so the
                // green bar covers the part still held.
                if (this.shownHealth != this.health) {
                    g.setColor(248, 17, 76);
                    g.fillRect(this.sprite.getX() - 24, (this.sprite.getY() - 85) - 7,
                            (((this.shownHealth - this.barTimer) * 55) / this.maxHealth),
                            3);
                    this.barTimer++;
                    if (this.barTimer > 30) {
                        this.shownHealth = this.health;
                        this.barTimer = 0;
                    }
                }
                g.setColor(156, 255, 0);
                // The full bar is 55 px wide, with integer division. Health 150 of 300 gives 150 *
                // 55 / 300 = 27 px.
                g.fillRect(this.sprite.getX() - 24, (this.sprite.getY() - 85) - 7,
                        ((this.health * 55) / this.maxHealth), 3);
                // Max health is drawn at x plus 7 and current health at x minus 2, with icon 10 at
                // x minus 1 between them, all 104 px above the sprite.
                GameHost.instance.game.drawNumberLeft(g, this.sprite.getX() + 7,
                        (this.sprite.getY() - 85) - 19, this.maxHealth);
                GameHost.instance.game.drawNumberRight(g, this.sprite.getX() - 2,
                        (this.sprite.getY() - 85) - 19, this.health);
                g.drawImage(GameHost.instance.game.iconImages[10], this.sprite.getX() - 1,
                        (this.sprite.getY() - 85) - 19, Graphics.TOP | Graphics.LEFT);
            }
            // When the sprite shows animation 4, the death sprite is drawn at the enemy instead of the
            // enemy and its projectile.
            if (this.sprite.getSequence() == 4) {
                GameHost.instance.game.deathSprite.drawAt(g, this.sprite.getX(), this.sprite.getY());
                GameHost.instance.game.deathSprite.nextFrame();
                return;
            } 
                this.sprite.paint(g);
                // The projectile and bubble are painted only during the active throw frames set in
                // update.
                if (this.throwing) {
                    if (this.facing == 2) {
                        // The projectile jumps 30 px further out every 12 frames past 23. At timer
                        // 47 it sits 40 + 60 = 100 px from the sprite x.
                        this.projectile.setPosition(this.sprite.getX() - 40 - (((this.timer - 23) / 12) * 30),
                                this.sprite.getY() - 70);
                        this.projectile.paint(g);
                    } else {
                        this.projectile.setPosition(this.sprite.getX() + 40 + (((this.timer - 23) / 12) * 30),
                                this.sprite.getY() - 70);
                        this.projectile.paint(g);
                    }
                    // While the projectile shows frame 10, each paint moves the bubble to the
                    // projectile and restarts it at frame 5.
                    if (this.projectile.getFrame() == 10) {
                        this.showingBubble = true;
                        this.bubbleX = this.projectile.getX();
                        this.bubbleY = this.projectile.getY();
                        this.bubbleSprite.setFrame(5);
                    }
                    if (this.showingBubble) {
                        this.bubbleSprite.drawAt(g, this.bubbleX, this.bubbleY);
                        this.bubbleSprite.nextFrame();
                        // The bubble stops showing once it reaches its last frame. It also stops
                        // being drawn as soon as throwing ends.
                        if (this.bubbleSprite.getFrame() >= (this.bubbleSprite
                                .getFrameCount() - 1)) {
                            this.showingBubble = false;
                        }
                    }
                }
            
        }

    }
}
