package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy that patrols, drops three falling projectiles on a nearby player, is stunned by repeated
 * hits and plays a death animation before removal.
 */
public final class CombatScene extends J2ME.Actor
{
    private int state;

    private boolean pressed;

    private boolean attacking;

    private boolean active;

    /**
     * One row per projectile: x offset from the sprite, absolute y, landing counter (0 falling,
     * 1..8 splash, 9 done), and whether it already hit.
     */
    private int[][] enemyPositions;

    private boolean blocking;

    private int hitCounter;

    private Random random;

    public Sprite effectSprite;

    public Sprite hitSprite;

    private boolean spawning;

    public CombatScene()
    {
        active = true;
        enemyPositions = new int[][] { { 0, 0, 0, 0 }, { -60, -40, 0, 0 }, { 60, -80, 0, 0 } };
        random = new Random();
        spawning = false;
        hp = 300;
        maxHp = 300;
        blocking = false;
        state = 0;
        timer = 30;
        bodySize = 40;
    }

    public final void updateState(int cameraX, boolean isPressed)
    {
        // Inactive or dead enemies only animate. hp <= 0 forces the death state.
        if (!active || hp < 0)
        {
            if (hp <= 0)
            {
                if (state != 4)
                    state = 4;
                sprite.nextFrame();
            }
            return;
        }

        sprite.nextFrame();
        pressed = isPressed;
        
        // Take a hit from the player and turn towards them
        if (hp > 0 && pressed)
        {
            // Every third hit frame stuns, but not during an attack (blocking).
            hitCounter++;
            if (hitCounter > 2 && !blocking)
            {
                hitCounter = 0;
                state = 3;
                action = 0;
            }
            hp -= GameHost.instance.game.player.attack * Battle.damageMultiplier;
            attacking = true;
            if (state != 4)
            {
                // The enemy turns to face opposite the player's facing, i.e. toward the player.
                if (GameHost.instance.game.player.facing == 3)
                {
                    if (facing != 2)
                        switchStance();
                         
                } else if (facing != 3)
                    switchStance();
                     
            }
        }
        
        // Combat state machine
        switch (state)
        {
        case 0: // Patrol
            // The patrol timer restarts on every turn, so the enemy walks at most 40 steps before
            // turning around.
            if (timer < 40)
            {
                timer++;
                // Patrol only within 100 px beyond either edge of the 240-wide view.
                if (x - cameraX >= -100 && x - cameraX <= 340)
                {
                    int targetX = GameHost.instance.game.player.body.getX();
                    
                    // Player in range and in front: start the attack
                    if (GameHost.instance.game.player.body.getY() == sprite.getY() + 40 && sprite.getX() > targetX - 85 && sprite.getX() < targetX + 85
                            && (sprite.getX() < targetX && facing == 3 || sprite.getX() > targetX && facing == 2))
                    {
                        state = 1;
                        action = 1;
                        timer = 0;
                        break;
                    }
                    
                    // Handle movement based on facing direction
                    switch (facing)
                    {
                    case 2:
                        if (x > 20)
                        {
                            x--;
                            // It turns at the left limit 20, or when tile field 0 is nonzero or
                            // field 2 is zero 16 px ahead.
                            if (GameHost.instance.tileMap.getTileInfo(x - 16, y)[0] != 0)
                            {
                                switchStance();
                                break;
                            }
                            if (GameHost.instance.tileMap.getTileInfo(x - 16, y)[2] == 0)
                                switchStance();
                        } else
                        {
                            switchStance();
                        }
                        break;
                    case 3:
                        // Moving right is bounded by Clock.sceneIndex - 20 and checks tile field 1
                        // instead of field 0.
                        if (x < Clock.sceneIndex - 20)
                        {
                            x++;
                            if (GameHost.instance.tileMap.getTileInfo(x + 16, y)[1] == 1)
                            {
                                switchStance();
                                break;
                            }
                            if (GameHost.instance.tileMap.getTileInfo(x + 16, y)[2] == 0)
                                switchStance();
                        } else
                        {
                            switchStance();
                        }
                        break;
                    default:
                        break;
                    }
                }
            } else
            {
                switchStance();
            }
            break;
            
        case 1: // Wind-up before the attack
            blocking = true;
            timer++;
            action = 1;
            // After a 25-frame wind-up, a fresh array restarts the projectiles at heights 0, -40
            // and -80 so they land one after another.
            if (timer > 25)
            {
                state = 2;
                timer = 0;
                spawning = true;
                enemyPositions = (new int[][] { { 0, 0, 0, 0 }, { -60, -40, 0, 0 }, { 60, -80, 0, 0 } });
                action = 2;
            }
            break;
            
        case 2: // Falling projectiles, each may hit the player once
            timer = timer + 1;
            for (int i = 0; i < enemyPositions.length; i++)
            {
                // The column 3 flag limits each projectile to one hit per attack. The 20x100
                // projectile box is tested against a 60x80 box above the player's feet.
                if (enemyPositions[i][3] == 0 && Clock.rectsOverlap(sprite.getX() + enemyPositions[i][0] - 10, enemyPositions[i][1] - 100, 20, 100, 
                        GameHost.instance.game.player.body.getX() - 30, GameHost.instance.game.player.body.getY() - 80, 60, 80))
                {
                    Battle.playerHit = true;
                    enemyPositions[i][3] = 1;
                    GameHost.instance.game.player.takeDamage(10);
                    // % may be negative, so abs gives 0..99; 20 of 100 values trigger the effect.
                    if (Math.abs(random.nextInt() % 100) < 20)
                        GameHost.instance.game.player.applyEffect(4);
                }
            }

            // paint sets timer to 80 once the third splash ends, so the next update (81) returns
            // to patrol.
            if (timer > 80)
            {
                state = 0;
                action = 0;
                timer = 0;
                blocking = false;
                spawning = false;
                Battle.playerHit = false;
            }
            break;
            
        case 3: // Stunned after repeated hits
            // Stun lasts until hits stop and tile field 2 under it is nonzero for more than 3
            // frames.
            if (!pressed && GameHost.instance.tileMap.getTileInfo(x, y)[2] != 0)
            {
                timer++;
                if (timer > 3)
                    if (hp <= 0)
                    {
                        timer = 0;
                        state = 4;
                        action = 1;
                    } else
                    {
                        state = 0;
                        action = 0;
                        timer = 0;
                    }
            }
            break;
        }

        // Apply pending damage in steps
        if (pendingDamage > 0)
        {
            // A killing amount is clamped to exactly 0 hp and the rest is dropped.
            if (hp > 0 && hp - pendingDamage <= 0)
            {
                pendingDamage = 0;
                hp = 0;
            }
            // At most 20 is drained per frame. Example: 35 pending drains as 20, 10, 5 over three
            // frames.
            if (pendingDamage < 10)
            {
                hp -= pendingDamage;
                pendingDamage = 0;
            } else if (pendingDamage > 20)
            {
                hp -= 20;
                pendingDamage -= 20;
            } else
            {
                hp -= 10;
                pendingDamage -= 10;
            }
        }
        if (hp <= 0 && state != 4)
        {
            timer = 0;
            state = 4;
            action = 1;
        }
    }

    /**
     * Facing 3 uses transform 2 on every layer and facing 2 uses 0. The patrol timer always
     * resets.
     */
    private void switchStance()
    {
        if (facing == 2)
        {
            facing = 3;
            for (int i = 0; i < sprite.getLayerCount(); i++)
            {
                sprite.selectLayer(i);
                sprite.setTransform(2);
            }

        } else
        {
            facing = 2;
            for (int i = 0; i < sprite.getLayerCount(); i++)
            {
                sprite.selectLayer(i);
                sprite.setTransform(0);
            }

        }
        timer = 0;
    }

    public final void reset()
    {
    }

    public final void paint(Graphics graphics)
    {
        if (status == 0)
        {
            if (hp > 0)
            {
                // Health bar; the red part trails behind after a hit
                graphics.drawImage(GameHost.instance.game.buttonImage, sprite.getX() - 24 - 4, sprite.getY() - 45 - 7 - 4, 20);
                if (shownHp != hp)
                {
                    graphics.setColor(248, 17, 76);
                    // The red bar starts at the old hp and shrinks by one per frame for 30 frames,
                    // then snaps to the current hp. Example: hp 150 of 300 gives 150*55/300 = 27
                    // px of green.
                    graphics.fillRect(sprite.getX() - 24, sprite.getY() - 45 - 7, (shownHp - hpLagTimer) * 55 / maxHp, 3);
                    hpLagTimer++;
                    if (hpLagTimer > 30)
                    {
                        shownHp = hp;
                        hpLagTimer = 0;
                    }
                }
                graphics.setColor(156, 255, 0);
                graphics.fillRect(sprite.getX() - 24, sprite.getY() - 45 - 7, hp * 55 / maxHp, 3);
                GameHost.instance.game.drawNumberLeft(graphics, sprite.getX() + 7, sprite.getY() - 45 - 19, maxHp);
                GameHost.instance.game.drawNumber(graphics, sprite.getX() - 2, sprite.getY() - 45 - 19, hp);
                graphics.drawImage(GameHost.instance.game.hudImages[10], sprite.getX() - 1, sprite.getY() - 45 - 19, 20);
            }
            if (state == 4)
            {
                // The death animation runs 11 frames. Setting status 1 keeps die() and killCount
                // from repeating.
                if (timer < 11)
                    timer++;
                GameHost.instance.game.optionsMenu.paint(graphics, sprite.getX(), sprite.getY());
                GameHost.instance.game.optionsMenu.nextFrame();
                if (timer >= 11)
                {
                    die();
                    status = 1;
                    GameHost.instance.game.player.killCount++;
                }
            } else
            {
                sprite.paint(graphics);
            }
            if (spawning)
            {
                for (int i = 0; i < enemyPositions.length; i++)
                {
                    if (enemyPositions[i][2] == 0)
                    {
                        effectSprite.paint(graphics, sprite.getX() + enemyPositions[i][0], enemyPositions[i][1]);
                        // Projectiles fall 7 px per frame and snap to the ground line y+40 to
                        // start their splash.
                        if (enemyPositions[i][1] < sprite.getY() + 40)
                        {
                            enemyPositions[i][1] += 7;
                        } else {
                            enemyPositions[i][1] = sprite.getY() + 40;
                            enemyPositions[i][2] = 1;
                            if (i == 0)
                                hitSprite.setFrame(0);
                        }
                    } else if (enemyPositions[i][2] < 9)
                    {
                        // The splash is drawn unmirrored and mirrored to make it symmetric.
                        hitSprite.setTransform(0);
                        hitSprite.paint(graphics, sprite.getX() + enemyPositions[i][0], enemyPositions[i][1]);
                        hitSprite.setTransform(2);
                        hitSprite.paint(graphics, sprite.getX() + enemyPositions[i][0], enemyPositions[i][1]);
                        enemyPositions[i][2] += 1;
                    } else if (i == 2)
                    {
                        timer = 80;
                    }
                }

                effectSprite.nextFrame();
                hitSprite.nextFrame();
            }
        }
    }
}
