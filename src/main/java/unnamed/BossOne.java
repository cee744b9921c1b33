/*
 * Runs a boss whose advance() steps a phase machine once per tick and whose draw() renders the
 * sprite, a three-shot spread and a health bar. advance() first applies damage from hit,
 * then steps the phases in turn: a one-tick start, a slide left of 5 px per tick down to x 106, a
 * windup that creates three shots at the sprite's height, a firing phase that tests each shot
 * against the animFrames box, and a slide right to 336 before repeating. draw() moves the shots,
 * runs the death explosion and advances the sprite, so both methods share shots, timer and health
 * and must both run every frame. Queued pendingDamage drains by at most 20 per tick.
 */
package unnamed;

import java.util.Random;

import J2ME.Actor;

import javax.microedition.lcdui.Graphics;

/** Boss 1: slides across the screen and fires a spread of three bullets. */
public final class BossOne extends Actor {

    private int phase;
    private boolean hit;
    private boolean alerted;

    public AnimatedSprite bullets;

    private boolean shotsActive;
    /**
     * Gates advance(). While it is false, only the sprite animation ticks.
     */
    private boolean active;
    private int sweepX;
    /**
     * Health-bar offset: -220 is off-screen and 0 is in place. draw() slides it by 20 px per
     * frame.
     */
    private int barOffset;

    /**
     * One row per shot: x offset from the sprite, y, a gone flag, and a has-scored flag. Windup
     * replaces these starting rows.
     */
    private int[][] shots = new int[][] {
        { 0, 0, 0, 0 },
        { -60, -40, 0, 0 },
        { 60, -80, 0, 0 },
    };
    private Random random = new Random();

    public BossOne() {
        this.active = true;
        // The sprite starts at x 276, past the right edge, so phase 1 slides it in, and the bar
        // starts hidden.
        this.barOffset = -220;
        this.sweepX = 276;
        this.health = 300;
        this.maxHealth = 300;
        // With timer starting at 30, phase 0's timer++ > 0 test passes on the first tick.
        this.timer = 30;
    }

    public final void advance(boolean hit) {
        // When inactive or below zero health, only the sprite animation advances.
        if (!this.active || this.health < 0) {
            if (this.health <= 0) {
                this.sprite.tick();
            }
            return;
        }

        this.sprite.tick();
        this.hit = hit;

        // Every tick on which hit is true deals power * multiplier, so a held attack hits
        // each tick.
        if (this.health > 0 && this.hit) {
            this.health -= Config.instance.messageText.hero.power * PlayerState.multiplier;
            this.alerted = true;
        }
        switch (this.phase) {
            case 0: // start moving
                this.animation = 0;
                this.timer++;
                // Any timer of 0 or more passes this test, so phase 0 lasts a single tick.
                if (this.timer > 0) {
                    this.timer = 0;
                    this.phase = 1;
                    this.animation = 0;
                }
                break;
            case 1: // slide left
                // From 276 at 5 px per tick, x reaches 106 after 34 ticks, and the following tick
                // enters windup.
                if (this.sweepX > 106) {
                    this.sweepX -= 5;
                } else {
                    this.phase = 3;
                    this.animation = 2;
                    this.timer = 0;
                }
                break;
            case 2: // slide right
                if (this.sweepX < 336) {
                    this.sweepX += 5;
                } else {
                    this.phase = 1;
                    this.animation = 0;
                    this.timer = 0;
                }
                break;
            case 3: // windup
                this.timer++;
                this.animation = 1;
                // Windup lasts 12 ticks before the shots exist.
                if (this.timer > 11) {
                    this.timer = 0;
                    this.phase = 4;
                    this.shotsActive = true;
                    // Shots start 0, 15 and 30 px right of the sprite, 30 px above its current y,
                    // with both flags clear.
                    this.shots = new int[][] {
                        { 0, this.sprite.getY() - 30, 0, 0 },
                        { 15, this.sprite.getY() - 30, 0, 0 },
                        { 30, this.sprite.getY() - 30, 0, 0 },
                    };
                    this.animation = 1;
                }
                break;
            case 4: // fire spread until cooldown
                this.timer++;
                for (int i = 0; i < this.shots.length; i++) {
                    // A shot's 90x100 box is placed from a fixed 176-based x, not from the
                    // sprite's x. The other box is 60x80 above animFrames. Flag 3 makes each shot
                    // score only once.
                    if (this.shots[i][3] == 0 && Utils.rectsOverlap(
                            176 + this.shots[i][0] - 70,
                            this.shots[i][1] - 80, 90, 100,
                            Config.instance.messageText.hero.animFrames.getX() - 30,
                            Config.instance.messageText.hero.animFrames.getY() - 80, 60, 80)) {
                        PlayerState.hitFlag = true;
                        this.shots[i][3] = 1;
                        Config.instance.messageText.hero.addScore(50);
                        // Math.abs of the remainder gives 0 to 99, so there is a 20% chance of a
                        // random item from 0 to 4.
                        if (Math.abs(this.random.nextInt() % 100) < 20) {
                            Config.instance.messageText.hero.addItem(Math.abs(this.random.nextInt() % 5));
                        }
                    }
                }
                // Firing lasts 81 ticks. Then phase 2 slides right to 336, and phase 1 begins
                // again.
                if (this.timer > 80) {
                    this.timer = 0;
                    this.phase = 2;
                    this.animation = 0;
                }
                break;
            case 5: // death animation wait
                // Counts ticks only while not attacked and while the third entry of the tile under
                // the boss is non-zero.
                if (!this.hit && Config.instance.levelScreen
                        .tileAt(this.posX, this.posY)[2] != 0) {
                    this.timer++;
                    if (this.timer > 3 && this.health <= 0) {
                        this.phase = 6;
                        this.animation = 0;
                        this.timer = 0;
                    }
                }
                break;
        }

        // Drains queued damage in steps: under 10 all at once, over 20 in steps of 20, otherwise
        // 10. For example, 45 takes 20, 20, then 5. Damage that would finish the boss sets health
        // to 0 and empties the queue.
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
        // No case handles phase 6, so once the boss is dead the phase machine does nothing more.
        if (this.health <= 0 && this.phase != 6) {
            this.timer = 0;
            this.phase = 6;
            this.animation = 0;
        }
    }

    public final void idle() {
    }

    public final void draw(Graphics g) {
        // removed 0 covers alive and dying. After an 11-frame explosion, onDefeated runs and
        // removed 1 ends all drawing.
        if (this.removed == 0) {
            if (this.health <= 0) {
                if (this.timer < 11) {
                    this.timer++;
                }
                Config.instance.messageText.deathSprite.drawExplosion(g,
                        this.sprite.getX(), this.sprite.getY());
                Config.instance.messageText.deathSprite.tickExplosion();
                if (this.timer >= 11) {
                    this.onDefeated();
                    this.removed = 1;
                    ++Config.instance.messageText.hero.kills;
                }
            } else {
                // x comes from sweepX, and y is kept 30 px above the hero's animFrames sprite.
                this.sprite.setX(this.sweepX);
                this.sprite.setY(Config.instance.messageText.hero.animFrames.getY() - 30);
                this.sprite.draw(g);
                if (this.shotsActive) {
                    for (int i = 0; i < this.shots.length; i++) {
                        // Each shot first drifts left 1 px per frame, undrawn, until its offset
                        // reaches -20. It then draws and moves 10 px per frame until it is off the
                        // left edge, when flag 2 marks it gone.
                        if (this.shots[i][0] <= -20) {
                            if (this.shots[i][2] == 0) {
                                this.bullets.drawAt(g,
                                        this.sprite.getX() + this.shots[i][0],
                                        this.shots[i][1]);
                                if (this.sprite.getX() + this.shots[i][0] > -20) {
                                    this.shots[i][0] -= 10;
                                } else {
                                    this.shots[i][2] = 1;
                                }
                            }
                        } else {
                            this.shots[i][0]--;
                        }
                    }
                    this.bullets.tick();
                }
            }

            if (this.health > 0) {
                Config.instance.messageText.drawHealthBar(g, this.health, this.maxHealth,
                        this.displayedHealth, this.barTimer, this.barOffset);
                // The bar slides in while the sprite is within 50 px of the 176x208 area, and
                // slides out otherwise.
                if (this.sprite.getX() > -50 && this.sprite.getX() < 226
                        && this.sprite.getY() > -50 && this.sprite.getY() < 258) {
                    if (this.barOffset < 0) {
                        this.barOffset += 20;
                        if (this.barOffset > 0) {
                            this.barOffset = 0;
                        }
                    }
                } else if (this.barOffset > -220) {
                    this.barOffset -= 20;
                    if (this.barOffset < -220) {
                        this.barOffset = 220;
                    }
                }
                // The displayed value snaps to the real health 31 frames after they first differ.
                if (this.displayedHealth != this.health) {
                    this.barTimer++;
                    if (this.barTimer > 30) {
                        this.displayedHealth = this.health;
                        this.barTimer = 0;
                    }
                }
            }
        }
    }
}
