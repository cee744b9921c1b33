/*
 * Runs one enemy that patrols, winds up, throws a projectile at the hero, staggers when hit and
 * dies, all through the state value stepped by update(cameraX, hit). The shared counter timer is
 * reset at every state change, and turnAround also resets it. draw reads timer, facing, throwing
 * and hp to paint the HP bar, the body, the projectile and its bubble. Once hp reaches zero,
 * update enters state 5 and sets action 3. advance then counts down the death and disposes the
 * actor.
 */
package unnamed;

import J2ME.Actor;

import javax.microedition.lcdui.Graphics;

public final class Beast extends Actor {

    /**
     * Set on each attack tick after tick 23 and cleared when the attack ends. draw uses it to
     * decide whether the projectile and bubble are shown.
     */
    private boolean throwing;
    private boolean hit;
    /**
     * Positioned in draw from timer and facing. Its position is then read back in state 2 to build
     * the hit box.
     */
    public MenuController projectile;
    private boolean attacking;
    /**
     * Values used: 0 idle, 1 patrol, 2 throwing, 4 staggered, 5 dying, 6 wind-up. update's switch
     * has no case for 5, so a dying beast only runs the damage and death checks.
     */
    public int state;
    public MenuController bubbleSprite;
    private boolean showingBubble;
    private int bubbleX;
    private int bubbleY;
    /**
     * Counts updates spent under the hit flag since the last stagger.
     */
    private int hitCount;
    private boolean alerted;
    /**
     * When false, update returns before any logic, leaving only animation for a beast at or below
     * zero hp.
     */
    private boolean active = true;

    // Flips the facing direction and mirrors every sprite part accordingly.
    private void turnAround() {
        if (facing == 2) {
            facing = 3;
            for (int i = 0; i < sprite.getPartCount(); i++) {
                sprite.selectPart(i);
                sprite.setTransform(2);
            }
        } else {
            facing = 2;
            for (int i = 0; i < sprite.getPartCount(); i++) {
                sprite.selectPart(i);
                sprite.setTransform(0);
            }
        }
        // Restarting timer gives the current state a fresh count, for example a new 40-tick patrol
        // window.
        timer = 0;
    }

    public final void draw(Graphics g) {
        // A removed beast draws nothing.
        if (removed == 0) {
            if (hp > 0) {
                // The bar's origin is 24 px left of the sprite and 92 px (85 + 7) above it, and
                // the frame image sits 4 px further up and left.
                g.drawImage(AppController.resources.messageText.hpBarFrame, sprite.getX() - 24 - 4, (sprite.getY() - 85) - 7 - 4, Graphics.TOP | Graphics.LEFT);
                if (shownHp != hp) {
                    g.setColor(248, 17, 76);
                    // The red trail starts at the old value and shrinks by one hp per frame. For
                    // example, with shownHp 300 and maxHp 300, after 30 frames it is 270*55/300 =
                    // 49 px, and then it snaps to hp.
                    g.fillRect(sprite.getX() - 24, (sprite.getY() - 85) - 7, ((shownHp - hpFadeTimer) * 55) / maxHp, 3);
                    hpFadeTimer++;
                    if (hpFadeTimer > 30) {
                        shownHp = hp;
                        hpFadeTimer = 0;
                    }
                }
                g.setColor(156, 0xff, 0);
                // A full bar is 55 px wide. For example, hp 150 of 300 gives 27 px after integer
                // division.
                g.fillRect(sprite.getX() - 24, (sprite.getY() - 85) - 7, (hp * 55) / maxHp, 3);
                // Max hp is drawn right of the separator icon and current hp left of it.
                AppController.resources.messageText.drawNumberLeft(g, sprite.getX() + 7, ((sprite.getY() - 85) - 10) - 9, maxHp);
                AppController.resources.messageText.drawNumber(g, sprite.getX() - 2, ((sprite.getY() - 85) - 10) - 9, hp);
                g.drawImage(AppController.resources.messageText.iconImages[10], sprite.getX() - 1, (sprite.getY() - 85) - 10 - 9, Graphics.TOP | Graphics.LEFT);
            }
            // Sequence 4 swaps the body for the shared death animation.
            if (sprite.getSequence() == 4) {
                AppController.resources.messageText.deathSprite.paint(g, sprite.getX(), sprite.getY());
                AppController.resources.messageText.deathSprite.update();

            } else {
                sprite.paint(g);
                if (throwing) {
                    if (facing == 2) {
                        // The projectile advances 30 px for each full 12 ticks past tick 23, so it
                        // moves in steps. At timer 35, for example, it sits 70 px left of the
                        // sprite.
                        projectile.setPosition(sprite.getX() - 40 - (((timer - 23) / 12) * 30), sprite.getY() - 70);
                        projectile.paint(g);
                    } else {
                        projectile.setPosition(sprite.getX() + 40 + (((timer - 23) / 12) * 30), sprite.getY() - 70);
                        projectile.paint(g);
                    }

                    // Projectile frame 10 starts the bubble at the projectile's position, and the
                    // bubble keeps playing there after the projectile moves on.
                    if (projectile.getFrame() == 10) {
                        showingBubble = true;
                        bubbleX = projectile.getX();
                        bubbleY = projectile.getY();
                        bubbleSprite.setSequence(5);
                    }
                    if (showingBubble) {
                        bubbleSprite.paint(g, bubbleX, bubbleY);
                        bubbleSprite.update();
                        // The bubble stops once its last frame is reached.
                        if (bubbleSprite.getFrame() >= bubbleSprite.getFrameCount() - 1) {
                            showingBubble = false;
                        }
                    }
                }
            }
        }
    }

    public Beast() {
        hp = 300;
        maxHp = 300;
        // state starts at 0, so the first update raises timer to 31, passes the >30 check and
        // starts patrolling at once.
        timer = 30;
    }

    public final void update(int cameraX, boolean hit) {
        // A negative hp returns here, but an hp of exactly zero falls through so the death check
        // below can run.
        if (!active || hp < 0) {
            if (hp <= 0) {
                sprite.update();
                projectile.update();
            }
            return;
        }
        sprite.update();
        projectile.update();
        this.hit = hit;
        // Damage is taken on every update while the hit flag is set. Every third such update
        // staggers the beast (state 4) unless it is winding up or attacking.
        if (hp > 0 && this.hit) {
            hitCount++;
            if (hitCount > 2 && !attacking) {
                hitCount = 0;
                state = 4;
                action = 2;
                timer = 0;
            }
            // Each hit tick subtracts the hero's attack scaled by BattleState.damageScale.
            hp -= AppController.resources.messageText.hero.attack * BattleState.damageScale;
            alerted = true;
            // Unless dying, the beast turns to face the direction opposite the hero's facing.
            if (state != 5) {
                if (AppController.resources.messageText.hero.facing == 3) {
                    if (facing != 2) {
                        turnAround();
                    }
                } else if (facing != 3) {
                    turnAround();
                }
            }
        }
        switch (state) {
            case 0:
                action = 0;
                timer++;
                if (timer > 30) {
                    timer = 0;
                    state = 1;
                    action = 0;
                }
                break;

            case 1:
                // Patrol lasts 40 ticks, then the beast idles again.
                if (timer < 40) {
                    timer++;
                    // Only act while near the visible area.
                    if ((posX - cameraX >= -100) && (posX - cameraX <= 276)) {
                        int playerX = AppController.resources.messageText.hero.sprite.getX();
                        // The beast attacks when the hero stands on the same y, within 85 px
                        // horizontally, and on the side it is facing.
                        if ((AppController.resources.messageText.hero.sprite.getY() == sprite.getY()) &&
                            (sprite.getX() > playerX - 85) && (sprite.getX() < playerX + 85) &&
                            (((sprite.getX() < playerX) && (facing == 3)) ||
                             ((sprite.getX() > playerX) && (facing == 2)))) {
                            state = 6;
                            action = 5;
                            timer = 0;
                        } else {
                            switch (facing) {
                                case 2:
                                    // Facing 2 walks left and stops at posX 20.
                                    if (posX > 20) {
                                        // Within patrol, state is 1 here, so each tick moves one
                                        // pixel.
                                        if (state == 1) {
                                            posX--;
                                        } else {
                                            posX -= 4;
                                        }
                                        // Moving left, the beast turns when entry 0 of the tile 16
                                        // px ahead is nonzero, or when both entries 0 and 2 are
                                        // zero.
                                        if (AppController.resources.map.getTile(posX - 16, posY)[0] == 0) {
                                            if (AppController.resources.map.getTile(posX - 16, posY)[2] == 0) {
                                                turnAround();
                                            }
                                        } else {
                                            turnAround();
                                        }
                                    } else {
                                        turnAround();
                                    }
                                    break;
                                case 3:
                                    // GameCanvas.levelWidth - 20 serves as the right walking limit.
                                    if (posX < GameCanvas.levelWidth - 20) {
                                        if (state == 1) {
                                            posX++;
                                        } else {
                                            posX += 4;
                                        }
                                        // Moving right, the beast turns when entry 1 of the tile
                                        // 16 px ahead is 1 or entry 2 is 0.
                                        if (AppController.resources.map.getTile(posX + 16, posY)[1] == 1) {
                                            turnAround();
                                        } else {
                                            if (AppController.resources.map.getTile(posX + 16, posY)[2] == 0) {
                                                turnAround();
                                            }
                                        }
                                    } else {
                                        turnAround();
                                    }
                                    break;
                            }
                        }
                    }
                } else {
                    state = 0;
                    timer = 0;
                }
                break;

            case 2:
                timer++;
                // Clearing the flag every tick leaves it true only on ticks where the projectile
                // overlaps the hero.
                BattleState.playerHit = false;
                if (timer > 23) {
                    throwing = true;
                    // Contact is tested only on sprite frames whose index mod 12 is 4, such as 4
                    // and 16, so each cycle can hurt at most once.
                    if (sprite.getFrame() % 12 == 4) {
                        // The projectile box is 40x40, above and left of its anchor. The hero box
                        // is 60x80, centred on the hero's x and rising from its feet.
                        if (GameCanvas.rectsOverlap(projectile.getX() - 20, projectile.getY() - 40, 40, 40,
                                AppController.resources.messageText.hero.sprite.getX() - 30,
                                AppController.resources.messageText.hero.sprite.getY() - 80, 60, 80)) {
                            BattleState.playerHit = true;
                            // Both facing the same way means the projectile reaches the hero from
                            // behind.
                            if ((facing == 2) && (AppController.resources.messageText.hero.facing == 2) ||
                                (facing == 3) && (AppController.resources.messageText.hero.facing ==  3)) {
                                BattleState.backHit = true;
                            }
                            AppController.resources.messageText.hero.hurt(10);
                        }
                    }
                }
                // After 72 ticks the attack ends, and the beast turns and resumes patrol. Leaving
                // here is the only place attacking is cleared.
                if (timer > 71) {
                    throwing = false;
                    turnAround();
                    BattleState.playerHit = false;
                    state = 1;
                    timer = 0;
                    action = 0;
                    attacking = false;
                }
                break;

            case 4:
                // The timer is reset on entry, so the exit comes on the fourth tick that is not
                // attacked and has ground.
                if ((!hit) && (AppController.resources.map.getTile(posX, posY)[2] != 0)) {
                    timer++;
                    if (timer > 3) {
                        // A stagger that ends with no hp left sends the beast into dying rather
                        // than idle.
                        if (hp <= 0) {
                            state = 5;
                            action = 3;
                            timer = 0;
                        } else {
                            state = 0;
                            action = 0;
                        }
                    }
                }
                break;

            case 6:
                // attacking stays true through the attack, which blocks stagger until the attack
                // ends.
                attacking = true;
                timer++;
                action = 5;
                // The wind-up lasts 16 ticks before the throw begins with action 1.
                if (timer > 15) {
                    timer = 0;
                    state = 2;
                    action = 1;
                }
                break;
        }
        // Pending damage is applied in chunks of at most 20 per update.
        if (pendingDamage > 0) {
            if (hp > 0) {
                if (hp - pendingDamage <= 0) {
                    pendingDamage = 0;
                    hp = 0;
                }
            }
            // Pending damage of 45, for example, costs 20, then 20, then 5 over three updates.
            // Damage of 15 costs 10, then 5. A chunk that would empty hp instead zeroes both hp
            // and the pending damage first.
            if (pendingDamage < 10) {
                hp -= pendingDamage;
                pendingDamage = 0;
            } else if (pendingDamage > 20) {
                pendingDamage -= 20;
                hp -= 20;
            } else {
                pendingDamage -= 10;
                hp -= 10;
            }
        }
        // Any path that leaves hp at or below zero ends here in dying, and this happens only once
        // because of the state check.
        if ((hp <= 0) && (state != 5)) {
            timer = 0;
            state = 5;
            action = 3;
        }
    }

    /**
     * action 3, set on entering death, resets timer and moves to 4. After 11 further calls the
     * actor is disposed, marked removed, and the hero's deaths counter is incremented.
     */
    public final void advance() {
        switch (action) {
            case 3:
                timer = 0;
                action = 4;
                break;

            case 4:
                timer++;
                if (timer > 10) {
                    dispose();
                    removed = 1;
                    AppController.resources.messageText.hero.deaths++;
                }
                break;
        }
    }
}
