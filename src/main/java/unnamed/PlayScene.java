/*
 * Runs one melee enemy that patrols within tile limits, notices the hero at close range, winds up,
 * strikes and dies once its health runs out. update drives a state machine in state (0 walking, 1
 * winding up, 2 striking, 3 stunned, 4 dying). It works on timer, facing, health, x, y and other
 * fields inherited from J2ME.GameObject, and reads the hero and tile data through
 * GameHost.instance. paint draws the health bar and the sprite, and also advances the bar drain,
 * the death animation and the strike effect, so those move only as paint is called. Damage comes
 * in on hit frames inside update and through pendingDamage, which update drains in steps.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class PlayScene extends J2ME.GameObject {

    /**
     * 0 walking, 1 winding up, 2 striking, 3 stunned, 4 dying. State 4 has no case in update;
     * paint plays it out.
     */
    private int state;
    /**
     * Holds this frame's hit flag so the stun case can count only frames that are not hit.
     */
    private boolean hit;
    private boolean alerted;

    public Sprite effect;
    private boolean attacking;
    private boolean active = true;
    /**
     * Counts hit frames toward forced stun. It resets only when stun is applied.
     */
    private int hitCount;
    /**
     * Limits each strike to a single 65-point hit on the hero.
     */
    private boolean strikeLanded;
    /**
     * Set on timer 11 of a strike. paint plays the effect sprite until its last frame and then
     * clears it. effect must be assigned before that happens.
     */
    private boolean showEffect;

    private Random random = new Random();

    public PlayScene() {
        health = 300;
        maxHealth = 300;
        // A timer of 30 means the first turn comes on the 11th walking update, unless an edge
        // turns the walker sooner.
        timer = 30;
    }

    public final void onLastFrame() {}

    public final void update(int cameraX, boolean hit) {
        // A dead walker only keeps its sprite animating. Health of exactly 0 still runs the code
        // below, which moves it into dying.
        if (!active || health < 0) {
            if (health <= 0) {
                sprite.nextFrame();
                return;
            }
            return;
        }

        sprite.nextFrame();
        this.hit = hit;

        if (health > 0 && this.hit) {
            // Every third hit frame forces hit stun, unless the enemy is winding up or striking
            // (attacking). The count keeps climbing while attacking, so stun lands on the first
            // free frame.
            hitCount++;
            if (hitCount > 2 && !attacking) {
                hitCount = 0;
                state = 3;
                animation = 0;
                timer = 0;
            }
            // Damage is applied on every hit frame, not once per blow.
            this.health -= GameHost.instance.game.hero.attackPower * GameState.damageScale;
            this.alerted = true;
            // Unless dying, the walker turns so that facing is 2 when the hero's direction is 3,
            // and 3 otherwise. Because turnAround resets timer, a hit that turns it during wind-up
            // or strike restarts that state's count.
            if (state != 4) {
                if (GameHost.instance.game.hero.direction == 3) {
                    if (this.facing != 2) {
                        turnAround();
                    }
                } else if (this.facing != 3) {
                    turnAround();
                }
            }
        }

        switch (state) {
            case 0: // Walking
                // Walking lasts until timer reaches 40, then turnAround resets timer and the count
                // starts over.
                if (timer < 40) {
                    timer++;
                    // When more than 100 px left or 340 px right of cameraX, the walker
                    // does not move or attack, but its timer still runs toward the turn.
                    if (x - cameraX < -100 || x - cameraX > 340) {
                        break;
                    }
                    int playerX = GameHost.instance.game.hero.currentSprite.getX();
                    // Attack needs four things: the hero sprite's y exactly 10 less than the
                    // walker's, the hero within 85 px either side, and the walker facing the hero.
                    // It also needs a random value from 0 to 99 below 60, a 60 in 100 chance per
                    // frame. Example: walker at 100 and hero at 150 qualifies only with facing 3.
                    if (GameHost.instance.game.hero.currentSprite.getY() == sprite.getY() - 10
                            && sprite.getX() > playerX - 85
                            && sprite.getX() < playerX + 85
                            && (sprite.getX() < playerX && facing == 3 || sprite.getX() > playerX && facing == 2)
                            && Math.abs(random.nextInt() % 100) < 60) {
                        state = 1;
                        animation = 1;
                        timer = 0;
                        break;
                    }
                    switch (facing) {
                        case 2:
                            // Facing 2 moves x down by 1 per frame and stops at 20. It turns when
                            // tile entry 0 at 16 px ahead is nonzero or entry 2 there is zero.
                            if (x > 20) {
                                x--;
                                if (GameHost.instance.levelScreen.getTileInfo(x - 16, y)[0] != 0) {
                                    turnAround();
                                    break;
                                } else if (GameHost.instance.levelScreen.getTileInfo(x - 16, y)[2] == 0) {
                                    turnAround();
                                }
                            } else {
                                turnAround();
                            }
                            break;
                        case 3:
                            // Walking right stops 20 px short of GameCanvas.levelWidth; walking left
                            // stops at 20.
                            if (x < GameCanvas.levelWidth - 20) {
                                x++;
                                // On this side the test is tile entry 1 equal to 1 rather than
                                // entry 0 nonzero; entry 2 being zero turns the walker as on the
                                // other side.
                                if (GameHost.instance.levelScreen.getTileInfo(x + 16, y)[1] == 1) {
                                    turnAround();
                                    break;
                                } else if (GameHost.instance.levelScreen.getTileInfo(x + 16, y)[2] == 0) {
                                    turnAround();
                                }
                            } else {
                                turnAround();
                            }
                            break;
                    }
                } else {
                    turnAround();
                }
                break;

            case 1: // Winding up
                // attacking shields wind-up and strike from forced stun. Only the end of the strike
                // clears it.
                attacking = true;
                timer++;
                animation = 1;
                // Starting from 0, timer passes 25 on the 26th update, so the wind-up lasts 26
                // updates before the strike begins.
                if (timer > 25) {
                    timer = 0;
                    state = 2;
                    animation = 2;
                    strikeLanded = false;
                }
                break;

            case 2: // Striking
                timer++;
                // Timer 1 to 10 shows animation 2. From 11 on, animation 3 shows and the hit test
                // runs on each update through 21, where the strike ends and walking resumes.
                if (timer > 10) {
                    animation = 3;
                    if (timer == 11) {
                        showEffect = true;
                    }
                    // Strike box is 120 by 80, centred on the walker's sprite x and reaching 80 px
                    // up from its y. The hero box is 60 by 80 and placed the same way.
                    if (!strikeLanded && GameCanvas.rectsOverlap(
                            sprite.getX() - 60, sprite.getY() - 80, 120, 80,
                            GameHost.instance.game.hero.currentSprite.getX() - 30, GameHost.instance.game.hero.currentSprite.getY() - 80, 60, 80)) {
                        GameState.playerHit = true;
                        strikeLanded = true;
                        GameHost.instance.game.hero.takeDamage(65);
                    }
                }
                if (timer > 20) {
                    attacking = false;
                    timer = 0;
                    animation = 0;
                    state = 0;
                    GameState.playerHit = false;
                }
                break;

            case 3: // Hit stun, waits until back on the ground
                // Stun counts only frames that are not hit and on floor (tile index 2 nonzero).
                // After more than 3 such frames it ends in dying or walking, depending on hp.
                if (!this.hit && GameHost.instance.levelScreen.getTileInfo(x, y)[2] != 0) {
                    timer++;
                    if (timer > 3) {
                        if (health <= 0) {
                            state = 4;
                            animation = 1;
                            timer = 0;
                        } else {
                            state = 0;
                            animation = 0;
                            timer = 0;
                        }
                    }
                }
                break;
        }

        // Drains queued damage a step at a time. If the queue would empty a live walker's health,
        // health is set to 0 and the queue cleared. Otherwise under 10 goes all at once, over 20
        // takes 20, and 10 to 20 takes 10. Example: 35 pending on 200 health gives 180, then 170,
        // then 165 over three updates.
        if (pendingDamage > 0) {
            if (health > 0 && health - pendingDamage <= 0) {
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

        // Every path to hp at or below 0 enters dying exactly once. The timer restarts for the
        // death sequence run in paint.
        if (health <= 0 && state != 4) {
            timer = 0;
            state = 4;
            animation = 1;
        }
    }

    /**
     * Swaps facing between 2 and 3 and sets the transform on each sprite sequence in turn: 2 when
     * facing 3, 0 when facing 2. It also resets timer, which affects every state that counts with
     * it.
     */
    private void turnAround() {
        if (facing == 2) {
            facing = 3;
            for (int i = 0; i < sprite.getSequenceCount(); i++) {
                sprite.setSequence(i);
                sprite.setTransform(2);
            }
        } else {
            facing = 2;
            for (int i = 0; i < sprite.getSequenceCount(); i++) {
                sprite.setSequence(i);
                sprite.setTransform(0);
            }
        }
        timer = 0;
    }

    /**
     * paint also advances the hp-bar drain and the death sequence, so both keep running even when
     * update returns early.
     */
    public final void paint(Graphics g) {
        if (removed == 0) {
            if (health > 0) {
                // The health bar shows only while health is positive.
                g.drawImage(GameHost.instance.game.hpBarFrame, sprite.getX() - 24 - 4, sprite.getY() - 85 - 7 - 4, Graphics.TOP | Graphics.LEFT);
                // The red bar lags behind health. It shrinks by one health point per paint and
                // then snaps after 31 paints. Example: shownHealth 300 and health 200 draw red 55
                // px down to 49 px, over a green 36 px.
                if (shownHealth != health) {
                    g.setColor(248, 17, 76);
                    g.fillRect(sprite.getX() - 24, sprite.getY() - 85 - 7,
                            (shownHealth - barTimer) * 55 / maxHealth, 3);
                    barTimer++;
                    if (barTimer > 30) {
                        shownHealth = health;
                        barTimer = 0;
                    }
                }
                g.setColor(156, 255, 0);
                // Green width is health * 55 / maxHealth, so a full bar is 55 px.
                g.fillRect(sprite.getX() - 24, sprite.getY() - 85 - 7,
                        health * 55 / maxHealth, 3);
                GameHost.instance.game.drawNumberLeft(g, sprite.getX() + 7, sprite.getY() - 85 - 19, maxHealth);
                GameHost.instance.game.drawNumberRight(g, sprite.getX() - 2, sprite.getY() - 85 - 19, health);
                g.drawImage(GameHost.instance.game.iconImages[10], sprite.getX() - 1, sprite.getY() - 85 - 19, Graphics.TOP | Graphics.LEFT);
            }

            // Dying plays 11 frames of the shared animation at the walker's position, then removes
            // the walker, sets removed to 1 and counts the kill.
            if (state == 4 && timer < 11) {
                timer++;
                GameHost.instance.game.deathSprite.drawAt(g, sprite.getX(), sprite.getY());
                GameHost.instance.game.deathSprite.nextFrame();
                if (timer == 11) {
                    onDeath();
                    removed = 1;
                    GameHost.instance.game.hero.playSceneKills++;
                }
            } else {
                sprite.paint(g);
            }

            // The effect is drawn twice, with transform 0 and with transform 2, 50 px from the
            // walker on the side it faces: left of it for facing 2.
            if (showEffect) {
                if (facing == 2) {
                    effect.setTransform(0);
                    effect.drawAt(g, sprite.getX() - 50, sprite.getY());
                    effect.setTransform(2);
                    effect.drawAt(g, sprite.getX() - 50, sprite.getY());
                } else {
                    effect.setTransform(0);
                    effect.drawAt(g, sprite.getX() + 50, sprite.getY());
                    effect.setTransform(2);
                    effect.drawAt(g, sprite.getX() + 50, sprite.getY());
                }
                effect.nextFrame();
                if (effect.getFrame() >= effect.getFrameCount() - 1) {
                    showEffect = false;
                }
            }
        }
    }
}
