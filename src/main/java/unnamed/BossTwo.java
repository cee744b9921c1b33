/*
 * Runs a second boss through advance(cameraX, hit), which steps its phase machine each tick,
 * and draw(), which renders the sprite, shots and health bar. It patrols at 4 px per tick and
 * turns at the screen limits or on tile checks 16 px ahead. When the animFrames sprite is level
 * with it, close by and in front, it charges for 16 ticks and then fires three shots that draw()
 * carries across the screen at 8 px per frame. Hits lower health and turn it to a side fixed by
 * the battle level. Three attacked ticks in a row force a wait phase. Queued damage drains as in
 * BossOne, and zero health moves it to phase 5.
 */
package unnamed;

import java.util.Random;

import J2ME.Actor;

import javax.microedition.lcdui.Graphics;

/** Boss 2: shoots targeted bullets, moves laterally, has a death phase. */
public final class BossTwo extends Actor {

    private int phase;
    private boolean hit;
    /**
     * Counts attacked ticks. The third, when not attacking, resets the count and forces phase 4.
     */
    private int hitCount;
    private boolean alerted;

    public AnimatedSprite bullets;
    /**
     * One row per shot: x offset from the sprite, y, a gone flag, and a has-scored flag. They are
     * rebuilt whenever phase 2 ends.
     */
    private int[][] shots = new int[][] {
        { 0, 0, 0, 0 },
        { 0, 0, 0, 0 },
        { 0, 0, 0, 0 },
    };
    /**
     * Set on entering the charge and cleared when its volley ends. While it is set, hits do not
     * force phase 4.
     */
    private boolean attacking;
    /**
     * Set by the first volley, after which draw() handles every shot whose gone flag is clear.
     */
    private boolean shotsActive;

    public BossTwo() {
        this.health = 300;
        this.maxHealth = 300;
        this.timer = 30;
        this.heightOffset = 40;
    }

    public final void advance(int cameraX, boolean hit) {
        // Same gate as BossOne: when inactive or below zero health, only the sprite animation
        // advances.
        if (!this.active || this.health < 0) {
            if (this.health <= 0) {
                this.sprite.tick();
            }
            return;
        }

        this.sprite.tick();
        this.hit = hit;

        if (this.health > 0 && this.hit) {
            ++this.hitCount;
            // For example, three attacked ticks give counts 1, 2, 3. The third resets to 0 and
            // enters phase 4 with animation 2.
            if (this.hitCount > 2 && !this.attacking) {
                this.hitCount = 0;
                this.phase = 4;
                this.animation = 2;
                this.timer = 0;
            }
            this.health -= Config.instance.messageText.hero.power * PlayerState.multiplier;
            this.alerted = true;
            // Outside phases 5 and 7, a hit turns the boss to facing 2 on level 3 and to facing 3
            // on any other level. turnAround runs only when it is not already facing that way.
            if (this.phase != 5 && this.phase != 7) {
                if (Config.instance.messageText.hero.level == 3) {
                    if (this.facing != 2) {
                        this.turnAround();
                    }
                } else if (this.facing != 3) {
                    this.turnAround();
                }
            }
        }

        switch (this.phase) {
            case 0:
                this.animation = 0;
                this.timer++;
                // The first idle ends after one tick because timer starts at 30. Later idles start
                // from 0 and last 31 ticks.
                if (this.timer > 30) {
                    this.timer = 0;
                    this.phase = 1;
                    this.animation = 0;
                }
                break;
            case 1: // patrol along the floor
                // Patrol lasts 40 ticks, then returns to idle. turnAround zeroes timer, so each
                // turn restarts the 40.
                if (this.timer < 40) {
                    this.timer++;
                    // Moves only while posX - cameraX is between -100 and 276. Outside that range
                    // the patrol ticks pass without movement.
                    if (this.posX - cameraX >= -100 && this.posX - cameraX <= 276) {
                        int playerX = Config.instance.messageText.hero.animFrames.getX();
                        // Charge trigger: animFrames's y equals the sprite's y + 40, its x is
                        // within 45 px, and it lies on the side being faced (left for facing 2,
                        // right for facing 3).
                        if (Config.instance.messageText.hero.animFrames.getY()
                                == this.sprite.getY() + 40
                                && this.sprite.getX() > playerX - 45
                                && this.sprite.getX() < playerX + 45
                                && (this.sprite.getX() < playerX && this.facing == 3
                                || this.sprite.getX() > playerX && this.facing == 2)) {
                            this.phase = 6;
                            this.animation = 1;
                            this.timer = 0;
                        } else {
                            switch (this.facing) {
                                case 2:
                                    // Facing 2 moves left. It turns at x 20, or when the tile 16
                                    // px to the left has a non-zero first entry or a zero third
                                    // entry.
                                    if (this.posX > 20) {
                                        if (this.phase == 1) {
                                            this.posX -= 4;
                                        }
                                        if (Config.instance.levelScreen
                                                .tileAt(this.posX - 16, this.posY)[0] != 0) {
                                            this.turnAround();
                                        } else if (Config.instance.levelScreen
                                                .tileAt(this.posX - 16, this.posY)[2] == 0) {
                                            this.turnAround();
                                        }
                                    } else {
                                        this.turnAround();
                                    }
                                    break;
                                case 3:
                                    // Facing 3 moves right. It turns 20 px short of Utils.width,
                                    // or when the tile ahead has 1 as its second entry or 0 as its
                                    // third.
                                    if (this.posX < Utils.width - 20) {
                                        if (this.phase == 1) {
                                            this.posX += 4;
                                        }
                                        if (Config.instance.levelScreen
                                                .tileAt(this.posX + 16, this.posY)[1] == 1) {
                                            this.turnAround();
                                        } else if (Config.instance.levelScreen
                                                .tileAt(this.posX + 16, this.posY)[2] == 0) {
                                            this.turnAround();
                                        }
                                    } else {
                                        this.turnAround();
                                    }
                                    break;
                            }
                        }
                    }
                } else {
                    this.phase = 0;
                    this.timer = 0;
                }
                break;
            case 2: // spawn burst
                this.timer++;
                // The volley comes 4 ticks after the charge ends.
                if (this.timer > 3) {
                    this.timer = 0;
                    this.phase = 7;
                    this.animation = 3;
                    this.shotsActive = true;
                    // Offsets are set against the sprite's x at creation, so the shots start at
                    // fixed screen x values: -20, -50, -80 when facing 3, otherwise 196, 226, 256.
                    // Their y values are 20 above, 60 above and 20 below the sprite.
                    if (this.facing == 3) {
                        this.shots = new int[][] {
                            { -this.sprite.getX() - 20, this.sprite.getY() - 20, 0, 0 },
                            { -this.sprite.getX() - 50, this.sprite.getY() - 60, 0, 0 },
                            { -this.sprite.getX() - 80, this.sprite.getY() + 20, 0, 0 },
                        };
                    } else {
                        this.shots = new int[][] {
                            { 176 - this.sprite.getX() + 20, this.sprite.getY() - 20, 0, 0 },
                            { 176 - this.sprite.getX() + 50, this.sprite.getY() - 60, 0, 0 },
                            { 176 - this.sprite.getX() + 80, this.sprite.getY() + 20, 0, 0 },
                        };
                    }
                }
                break;
            case 4: // wait for attack to end
                // Counts while not attacked and while the tile below has a non-zero third entry.
                // Once timer passes 3, it idles, or goes to phase 5 if health is gone. timer is
                // zeroed by the hit that began it and again when the idle begins.
                if (!this.hit && Config.instance.levelScreen
                        .tileAt(this.posX, this.posY)[2] != 0) {
                    this.timer++;
                    if (this.timer > 3) {
                        if (this.health > 0) {
                            this.phase = 0;
                            this.animation = 0;
                            this.timer = 0;
                        } else {
                            this.phase = 5;
                            this.animation = 0;
                            this.timer = 0;
                        }
                    }
                }
                break;
            case 6: // charge
                this.attacking = true;
                this.timer++;
                this.animation = 1;
                // 16 ticks of charge animation, then the 4-tick phase 2.
                if (this.timer > 15) {
                    this.timer = 0;
                    this.phase = 2;
                    this.animation = 2;
                }
                break;
            case 7: // targeted shots in flight
                this.timer++;
                for (int i = 0; i < this.shots.length; i++) {
                    // Each shot's 20x100 box ends at its y and is tested against the 60x80 box
                    // above animFrames. Flag 3 lets each shot score 50 only once.
                    if (this.shots[i][3] == 0 && Utils.rectsOverlap(
                            this.sprite.getX() + this.shots[i][0] - 10,
                            this.shots[i][1] - 100, 20, 100,
                            Config.instance.messageText.hero.animFrames.getX() - 30,
                            Config.instance.messageText.hero.animFrames.getY() - 80, 60, 80)) {
                        PlayerState.hitFlag = true;
                        this.shots[i][3] = 1;
                        Config.instance.messageText.hero.addScore(50);
                        // Two rolls: 20% chance of any item, split evenly, so item 1 and item 3
                        // each come about 10% of the time.
                        if (Math.abs(this.random.nextInt() % 100) < 20) {
                            if (Math.abs(this.random.nextInt() % 100) < 50) {
                                Config.instance.messageText.hero.addItem(1);
                            } else {
                                Config.instance.messageText.hero.addItem(3);
                            }
                        }
                    }
                }
                // Hits are tested for 31 ticks. draw() goes on moving the shots after that until
                // they leave the screen.
                if (this.timer > 30) {
                    this.timer = 0;
                    this.phase = 0;
                    this.animation = 0;
                    this.attacking = false;
                }
                break;
        }

        // Same draining as BossOne. For example, 25 queued takes 20, then 5, over two ticks.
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

        // No case handles phase 5, so a dead boss stops stepping while draw() plays the explosion.
        if (this.health <= 0 && this.phase != 5) {
            this.timer = 0;
            this.phase = 5;
            this.animation = 0;
        }
    }

    /**
     * Flips facing between 2 and 3. It selects each of the sprite's count() entries and sets frame
     * 2 for facing 3 or frame 0 for facing 2, sets the shots the other way, and zeroes timer,
     * which restarts a patrol's 40-tick count.
     */
    private void turnAround() {
        if (this.facing == 2) {
            this.facing = 3;
            for (int i = 0; i < this.sprite.count(); i++) {
                this.sprite.select(i);
                this.sprite.setFrame(2);
            }
            for (int i = 0; i < this.bullets.count(); i++) {
                this.bullets.select(i);
                this.bullets.setFrame(0);
            }
        } else {
            this.facing = 2;
            for (int i = 0; i < this.sprite.count(); i++) {
                this.sprite.select(i);
                this.sprite.setFrame(0);
            }
            for (int i = 0; i < this.bullets.count(); i++) {
                this.bullets.select(i);
                this.bullets.setFrame(2);
            }
        }
        this.timer = 0;
    }

    public final void idle() {
    }

    public final void draw(Graphics g) {
        // removed is set to 1 once the 11-frame explosion ends and onDefeated has run. After that,
        // nothing is drawn.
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
                    // The count goes to hero.rounds, whereas BossOne increments kills.
                    ++Config.instance.messageText.hero.rounds;
                }
            } else {
                this.sprite.draw(g);
            }
            // Shots move by the boss's current facing, not the facing they were fired with, so a
            // turn in mid-flight reverses them.
            if (this.shotsActive) {
                for (int i = 0; i < this.shots.length; i++) {
                    if (this.shots[i][2] == 0) {
                        this.bullets.drawAt(g,
                                this.sprite.getX() + this.shots[i][0],
                                this.shots[i][1]);
                        if (this.facing == 2) {
                            this.shots[i][0] -= 8;
                            // A shot is gone once it is more than 50 px past either edge of the
                            // 176-wide area: below -50 or above 226.
                            if (this.sprite.getX() + this.shots[i][0] < -50) {
                                this.shots[i][2] = 1;
                            }
                        } else {
                            this.shots[i][0] += 8;
                            if (this.sprite.getX() + this.shots[i][0] > 226) {
                                this.shots[i][2] = 1;
                            }
                        }
                    }
                }
                this.bullets.tick();
            }

            if (this.health > 0) {
                Config.instance.messageText.drawHealthBar(g, this.health, this.maxHealth,
                        this.displayedHealth, this.barTimer, this.barOffset);
                // The bar slides in while the sprite is within 50 px of the 176x208 area, and out
                // otherwise.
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
                // The displayed value catches up with real health 31 frames after they first
                // differ.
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

    /**
     * Starts at -220, so the bar first slides in from off-screen.
     */
    private int barOffset = -220;
    private Random random = new Random();

    /**
     * Gates advance(). While it is false, only the sprite animation ticks.
     */
    private boolean active = true;
}
