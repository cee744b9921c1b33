/*
 * Runs one enemy that patrols back and forth, winds up when the hero stands close in front of it,
 * and then drops three falling shots around itself. update advances the phase held in state (0
 * patrol, 1 wind-up, 2 shots, 3 stunned, 4 dying) and applies hits and pending damage. paint draws
 * the health bar and the body or death animation, and it also moves the shots. The shots array is
 * shared by both methods: paint moves each shot down and marks its landing, while update tests
 * each shot against the hero and ends the attack once paint sets timer to 80.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class CombatScene extends J2ME.GameObject
{
    /**
     * Current phase: 0 patrol, 1 wind-up, 2 shots falling, 3 stunned, 4 dying.
     */
    private int state;

    /**
     * Copy of the hit flag from the last update, read again by the stun state so the stun clock
     * waits while hits keep landing.
     */
    private boolean hit;

    private boolean alerted;

    /**
     * When false, update does no movement or combat; only a dead enemy keeps advancing its sprite.
     */
    private boolean active;

    /**
     * One row per shot: x offset from the sprite's X, current y, landing counter (0 falling, 1 to
     * 8 drawing the impact, 9 done), and a flag set once that shot has hurt the hero.
     */
    private int[][] shots;

    /**
     * True from the wind-up until the shots end; hits taken in that time still count toward a stun
     * but cannot trigger it.
     */
    private boolean attacking;

    private int hitCount;

    private Random random;

    /**
     * Not set by the constructor; paint draws it while shotsActive is true, so it must be assigned
     * before an attack starts.
     */
    public Sprite bullets;

    public Sprite hitSprite;

    /**
     * paint draws and moves the shots only while this is true; it is set when the wind-up ends and
     * cleared when the attack ends.
     */
    private boolean shotsActive;

    public CombatScene()
    {
        active = true;
        // The three shots start 60 px left of, at, and 60 px right of the sprite, at y 0, -40 and
        // -80, so they land one after another with row 2 landing last.
        shots = new int[][] { { 0, 0, 0, 0 }, { -60, -40, 0, 0 }, { 60, -80, 0, 0 } };
        random = new Random();
        shotsActive = false;
        health = 300;
        maxHealth = 300;
        attacking = false;
        state = 0;
        // Patrol turns when timer reaches 40, so starting at 30 brings the first turn after 10
        // steps.
        timer = 30;
        heightOffset = 40;
    }

    /**
     * One logic step; cameraX is subtracted from x to get the enemy's screen position, and hit
     * says whether the hero struck it this step.
     */
    public final void update(int cameraX, boolean hit)
    {
        // A dead enemy only moves to state 4 and keeps its sprite animating; nothing else runs.
        if (!active || health < 0)
        {
            if (health <= 0)
            {
                if (state != 4)
                    state = 4;
                sprite.nextFrame();
            }
            return;
        }

        sprite.nextFrame();
        this.hit = hit;
        
        // Take a hit from the player and turn towards them
        if (health > 0 && this.hit)
        {
            // Every third hit frame stuns, but not during an attack (attacking).
            hitCount++;
            if (hitCount > 2 && !attacking)
            {
                hitCount = 0;
                state = 3;
                animation = 0;
                timer = 0;
            }
            // Damage is the hero's attackPower times GameState.damageScale, taken on every update
            // in which hit is true.
            health -= GameHost.instance.game.hero.attackPower * GameState.damageScale;
            alerted = true;
            // A dying enemy never turns. Otherwise it faces 2 when the hero's direction is 3, and
            // faces 3 in every other case. turnAround also zeroes timer, so a hit that turns it
            // during the wind-up restarts the 25-step count.
            if (state != 4)
            {
                if (GameHost.instance.game.hero.direction == 3)
                {
                    if (facing != 2)
                        turnAround();
                         
                } else if (facing != 3)
                    turnAround();
                     
            }
        }
        
        // Combat state machine
        switch (state)
        {
        case 0: // Patrol
            // timer runs every patrol step whether or not the enemy moves, and at 40 the enemy
            // reverses, so it turns every 40 steps unless a wall turns it sooner.
            if (timer < 40)
            {
                timer++;
                // Movement and the attack check run only while x - cameraX is between -100 and
                // 340; outside that band the enemy stands still.
                if (x - cameraX >= -100 && x - cameraX <= 340)
                {
                    int targetX = GameHost.instance.game.hero.currentSprite.getX();
                    
                    // Player in range and in front: start the attack
                    if (GameHost.instance.game.hero.currentSprite.getY() == sprite.getY() + 40 && sprite.getX() > targetX - 85 && sprite.getX() < targetX + 85
                            && (sprite.getX() < targetX && facing == 3 || sprite.getX() > targetX && facing == 2))
                    {
                        // The attack starts when the hero's sprite Y equals this sprite's Y plus
                        // 40, the gap is under 85 px, and the enemy faces the hero. Example: with
                        // the enemy at X 200 facing 3, a hero at X 250 qualifies, but a hero at X
                        // 290 does not, since 200 is not above 290 - 85.
                        state = 1;
                        animation = 1;
                        timer = 0;
                        break;
                    }
                    
                    // Handle movement based on facing direction
                    switch (facing)
                    {
                    // Facing 2 walks left 1 px per step. It turns at x 20, when field 0 of the
                    // tile 16 px ahead is nonzero, or when field 2 of that tile is zero.
                    case 2:
                        if (x > 20)
                        {
                            x--;
                            if (GameHost.instance.levelScreen.getTileInfo(x - 16, y)[0] != 0)
                            {
                                turnAround();
                                // This break leaves only the inner facing switch, so the outer
                                // case still reaches its own break.
                                break;
                            }
                            if (GameHost.instance.levelScreen.getTileInfo(x - 16, y)[2] == 0)
                                turnAround();
                        } else
                        {
                            turnAround();
                        }
                        break;
                    case 3:
                        // Moving right is bounded by GameCanvas.levelWidth - 20 and checks tile
                        // field 1 instead of field 0.
                        if (x < GameCanvas.levelWidth - 20)
                        {
                            x++;
                            if (GameHost.instance.levelScreen.getTileInfo(x + 16, y)[1] == 1)
                            {
                                turnAround();
                                break;
                            }
                            if (GameHost.instance.levelScreen.getTileInfo(x + 16, y)[2] == 0)
                                turnAround();
                        } else
                        {
                            turnAround();
                        }
                        break;
                    default:
                        break;
                    }
                }
            } else
            {
                // At timer 40 the enemy reverses, and turnAround resets timer so the next leg
                // counts from 0.
                turnAround();
            }
            break;
            
        case 1: // Wind-up before the attack
            // The wind-up lasts 26 steps, while timer counts from 1 to 26.
            attacking = true;
            timer++;
            animation = 1;
            if (timer > 25)
            {
                state = 2;
                timer = 0;
                shotsActive = true;
                // A fresh array is needed because paint moved each shot's y and set its landing
                // and hit columns during the previous attack.
                shots = (new int[][] { { 0, 0, 0, 0 }, { -60, -40, 0, 0 }, { 60, -80, 0, 0 } });
                animation = 2;
            }
            break;
            
        case 2: // Falling projectiles, each may hit the player once
            timer = timer + 1;
            for (int i = 0; i < shots.length; i++)
            {
                // Each shot is a 20 by 100 column, centred on its x, whose bottom edge is its
                // current y. The hero's box is 60 by 80 and sits above and around its sprite
                // point. Column 3 lets a shot damage the hero at most once per attack.
                if (shots[i][3] == 0 && GameCanvas.rectsOverlap(sprite.getX() + shots[i][0] - 10, shots[i][1] - 100, 20, 100, 
                        GameHost.instance.game.hero.currentSprite.getX() - 30, GameHost.instance.game.hero.currentSprite.getY() - 80, 60, 80))
                {
                    GameState.playerHit = true;
                    shots[i][3] = 1;
                    GameHost.instance.game.hero.takeDamage(10);
                    // random.nextInt() % 100 can be negative, so Math.abs maps it into 0 to 99,
                    // and the status reset fires for 20 of those 100 values.
                    if (Math.abs(random.nextInt() % 100) < 20)
                        GameHost.instance.game.hero.resetStatus(4);
                }
            }

            // The attack ends at timer 81, either by running its course or because paint set timer
            // to 80 after the last shot's impact, which this step then passes.
            if (timer > 80)
            {
                state = 0;
                animation = 0;
                timer = 0;
                attacking = false;
                shotsActive = false;
                GameState.playerHit = false;
            }
            break;
            
        case 3: // Stunned after repeated hits
            // The stun clock counts only steps with no hit and a nonzero field 2 in the tile at
            // the enemy's own position, so repeated hits keep it stunned. After four such steps it
            // returns to patrol or dies.
            if (!this.hit && GameHost.instance.levelScreen.getTileInfo(x, y)[2] != 0)
            {
                timer++;
                if (timer > 3)
                    if (health <= 0)
                    {
                        timer = 0;
                        state = 4;
                        animation = 1;
                    } else
                    {
                        state = 0;
                        animation = 0;
                        timer = 0;
                    }
            }
            break;
        }

        // Apply pending damage in steps
        if (pendingDamage > 0)
        {
            // pendingDamage drains by at most 20 per step: all of it when under 10, 20 when over
            // 20, and 10 otherwise. Example: 35 takes three steps of 20, 10 and 5. If the
            // remainder would kill, health becomes 0 and the rest is dropped.
            if (health > 0 && health - pendingDamage <= 0)
            {
                pendingDamage = 0;
                health = 0;
            }
            if (pendingDamage < 10)
            {
                health -= pendingDamage;
                pendingDamage = 0;
            } else if (pendingDamage > 20)
            {
                health -= 20;
                pendingDamage -= 20;
            } else
            {
                health -= 10;
                pendingDamage -= 10;
            }
        }
        // Any path that leaves health at or below zero enters state 4 with timer 0, which paint
        // then counts up to 11 for the death animation.
        if (health <= 0 && state != 4)
        {
            timer = 0;
            state = 4;
            animation = 1;
        }
    }

    /**
     * Swaps facing between 2 and 3 and applies the matching transform to every animation sequence,
     * mirrored for 3, so all later frames point the new way. Zeroing timer restarts the patrol
     * count.
     */
    private void turnAround()
    {
        if (facing == 2)
        {
            facing = 3;
            for (int i = 0; i < sprite.getSequenceCount(); i++)
            {
                sprite.setSequence(i);
                sprite.setTransform(2);
            }

        } else
        {
            facing = 2;
            for (int i = 0; i < sprite.getSequenceCount(); i++)
            {
                sprite.setSequence(i);
                sprite.setTransform(0);
            }

        }
        timer = 0;
    }

    public final void onLastFrame()
    {
    }

    /**
     * Besides drawing, this advances per-frame visuals: the bar trail, the death countdown and the
     * shot motion. Shots therefore move once per paint, not once per update.
     */
    public final void paint(Graphics graphics)
    {
        if (removed == 0)
        {
            if (health > 0)
            {
                // Health bar; the red part trails behind after a hit
                graphics.drawImage(GameHost.instance.game.hpBarFrame, sprite.getX() - 24 - 4, sprite.getY() - 45 - 7 - 4, Graphics.TOP | Graphics.LEFT);
                // The red trail starts at the width of the old shownHealth and shrinks one health
                // unit per frame, then snaps to the current health after 31 frames. The bar spans
                // 55 px for maxHealth, so 150 of 300 draws 27 px.
                if (shownHealth != health)
                {
                    graphics.setColor(248, 17, 76);
                    graphics.fillRect(sprite.getX() - 24, sprite.getY() - 45 - 7, (shownHealth - barTimer) * 55 / maxHealth, 3);
                    barTimer++;
                    if (barTimer > 30)
                    {
                        shownHealth = health;
                        barTimer = 0;
                    }
                }
                graphics.setColor(156, 255, 0);
                graphics.fillRect(sprite.getX() - 24, sprite.getY() - 45 - 7, health * 55 / maxHealth, 3);
                // health is drawn right-aligned before icon 10, and maxHealth left-aligned after
                // it.
                GameHost.instance.game.drawNumberLeft(graphics, sprite.getX() + 7, sprite.getY() - 45 - 19, maxHealth);
                GameHost.instance.game.drawNumberRight(graphics, sprite.getX() - 2, sprite.getY() - 45 - 19, health);
                graphics.drawImage(GameHost.instance.game.iconImages[10], sprite.getX() - 1, sprite.getY() - 45 - 19, Graphics.TOP | Graphics.LEFT);
            }
            if (state == 4)
            {
                // The death animation runs 11 frames. Setting removed 1 keeps onDeath() and
                // combatSceneKills from repeating.
                if (timer < 11)
                    timer++;
                GameHost.instance.game.deathSprite.drawAt(graphics, sprite.getX(), sprite.getY());
                GameHost.instance.game.deathSprite.nextFrame();
                if (timer >= 11)
                {
                    onDeath();
                    removed = 1;
                    GameHost.instance.game.hero.combatSceneKills++;
                }
            } else
            {
                sprite.paint(graphics);
            }
            if (shotsActive)
            {
                for (int i = 0; i < shots.length; i++)
                {
                    // A falling shot moves 7 px per frame until it reaches sprite Y + 40, then it
                    // is pinned there and starts its impact. Example: with sprite Y 100, the shot
                    // starting at y -80 lands on its 33rd frame.
                    if (shots[i][2] == 0)
                    {
                        bullets.drawAt(graphics, sprite.getX() + shots[i][0], shots[i][1]);
                        if (shots[i][1] < sprite.getY() + 40)
                        {
                            shots[i][1] += 7;
                        } else {
                            shots[i][1] = sprite.getY() + 40;
                            shots[i][2] = 1;
                            // Only row 0's landing restarts hitSprite, which is shared, so every
                            // impact shows the same frame.
                            if (i == 0)
                                hitSprite.setFrame(0);
                        }
                    } else if (shots[i][2] < 9)
                    {
                        // The impact is drawn twice, plain and mirrored, for 8 frames per shot.
                        hitSprite.setTransform(0);
                        hitSprite.drawAt(graphics, sprite.getX() + shots[i][0], shots[i][1]);
                        hitSprite.setTransform(2);
                        hitSprite.drawAt(graphics, sprite.getX() + shots[i][0], shots[i][1]);
                        shots[i][2] += 1;
                    } else if (i == 2)
                    {
                        // Once row 2, the last to land, ends its impact, timer is set to 80 so the
                        // next update ends the attack.
                        timer = 80;
                    }
                }

                bullets.nextFrame();
                hitSprite.nextFrame();
            }
        }
    }
}
