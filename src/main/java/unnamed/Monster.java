/*
 * An enemy run by an integer state machine that update advances once per frame, with animation
 * choosing the sprite sequence and timer counting frames within each state. State 0 idles and then
 * gives way to patrol states 1 and 3, which move the monster while it is near the camera and turn
 * it at walls, ledges and level bounds. When the hero stands on the same row and is faced within
 * range, patrol can start attack state 7 or wind-up state 6, and after a wind-up, close range
 * leads to the heavy blow in state 2. Hits lower health directly and through pendingDamage, and
 * empty health forces state 5 with animation 6, which onLastFrame carries through animation 7 to
 * removal.
 */
package unnamed;

import J2ME.GameObject;

import java.util.Random;

public final class Monster extends GameObject
{

    public int spawnX;
    private int state;
    /**
     * Copy of the hit flag passed to the latest update call.
     */
    private boolean hit;
    private boolean alerted;
    private boolean active;
    /**
     * Counts update calls that received a hit; on the third, unless attacking is set, it resets
     * and the monster staggers into state 4.
     */
    private int hitCount;
    /**
     * Set by wind-up state 6 and cleared by states 2 and 7 and by the patrol timeout; state 3 only
     * moves to the heavy blow while it is still set.
     */
    private boolean attacking;
    private Random random;

    public Monster()
    {
        active= true;
        random = new Random();
        spawnX = -220;
        health = 300;
        maxHealth = 300;
        // Starting at 30 means the first idle frame of state 0 takes timer to 31 and switches
        // straight to patrol.
        timer = 30;
    }

    public final void update(int cameraX, boolean hit)
    {
        // Dead or inactive monsters skip all logic, and dead ones only keep animating so that
        // onLastFrame can finish the death sequence.
        if(!active || health <= 0)
        {
            if(health <= 0) {
                sprite.nextFrame();
            }
            return;
        }
        sprite.nextFrame();
        this.hit = hit;
        if(health > 0 && this.hit)
        {
            hitCount++;
            if(hitCount > 2 && !attacking)
            {
                hitCount = 0;
                state = 4;
                animation = 5;
                timer = 0;
            }
            // Each hit frame removes the hero's attackPower times GameState.damageScale, e.g. 10 ×
            // 2 takes 20 of the 300 health.
            health -= GameHost.instance.game.hero.attackPower * GameState.damageScale;
            alerted = true;
            // Outside states 5 and 3, a hit turns the monster so that hero direction 3 leaves it
            // facing 2, and any other hero direction leaves it facing 3.
            if(state != 5 && state != 3)
                if(GameHost.instance.game.hero.direction == 3)
                {
                    if(facing != 2)
                        turnAround();
                } else
                if(facing != 3)
                    turnAround();
        }
        switch(state)
        {
        case 0:
            animation = 0;
            timer++;
            if(timer > 30)
            {
                timer = 0;
                state = 1;
                animation = 1;
            }
            break;

        // Stagger counts frames without a hit while the tile under the monster has a nonzero third
        // value, and after the fourth such frame it goes idle, or into dying state 5 if health is
        // gone.
        case 4:
            if(!this.hit && GameHost.instance.levelScreen.getTileInfo(x, y)[2] != 0)
            {
                timer++;
                if(timer > 3)
                {
                    if(health <= 0)
                    {
                        state = 5;
                        animation = 6;
                        timer = 0;
                        break;
                    }
                    state = 0;
                    animation = 0;
                }
            }
            break;

        // Area attack: while the 60×30 box ending at the sprite's y overlaps the hero's 40×40 box,
        // the hero loses 8 each frame, for timer 1..33, and then the monster turns and enters
        // state 3.
        case 7:
            attacking = false;
            timer++;
            if(GameCanvas.rectsOverlap(sprite.getX() - 30, sprite.getY() - 30, 60, 30, GameHost.instance.game.hero.currentSprite.getX() - 20, GameHost.instance.game.hero.currentSprite.getY() - 40, 40, 40))
            {
                GameState.playerHit = true;
                GameHost.instance.game.hero.takeDamage(8);
            }
            if(timer > 32)
            {
                turnAround();
                GameState.playerHit = false;
                state = 3;
                timer = 0;
                animation = 3;
            }
            break;

        case 6:
            attacking = true;
            timer++;
            // Timer 1..14 shows animation 4 and later frames show 2; at 51 it returns to state 3
            // with attacking still set.
            animation = timer < 15 ? 4 : 2;
            if(timer > 50)
            {
                timer = 0;
                state = 3;
                animation = 3;
            }
            break;

        case 2:
            attacking = false;
            timer++;
            // The blow lands on the first frame (timer 1), and the second frame (timer 2) turns
            // around and returns to state 3.
            if(timer > 1)
            {
                turnAround();
                GameState.playerHit = false;
                state = 3;
                timer = 0;
                animation = 3;
                break;
            }
            // hitFromBehind is set when the monster's facing and the hero's direction hold the
            // same value.
            if(facing == 2 && GameHost.instance.game.hero.direction == 2 || facing == 3 && GameHost.instance.game.hero.direction == 3)
                GameState.hitFromBehind = true;
            GameState.playerHit = true;
            GameState.heavyHit = true;
            // abs of nextInt % 100 lies in 0..99, so values below 20 give a 20 percent chance.
            if(Math.abs(random.nextInt() % 100) < 20)
                GameHost.instance.game.hero.resetStatus(2);
            GameHost.instance.game.hero.takeDamage(46);
            break;

        case 1:
        case 3:
            // facing: 2 = left, 3 = right
            if(state == 3 && timer < 40)
            {
                timer++;
                animation = 3;
            } else
            if(state == 1 && timer < 100)
            {
                timer++;
                animation = 1;
            } else
            {
                state = 0;
                timer = 0;
                attacking = false;
                break;
            }
            // Attack checks and movement only run while x is between 100 pixels left of cameraX
            // and 340 pixels right of it.
            if(x - cameraX >= -100 && x - cameraX <= 340)
            {
                int playerX = GameHost.instance.game.hero.currentSprite.getX();
                // Attacks are considered only when the hero sprite's y equals the monster sprite's
                // y exactly.
                if(GameHost.instance.game.hero.currentSprite.getY() == sprite.getY())
                    if(state == 1)
                    {
                        // A faced hero within 120 pixels during slow patrol triggers state 7 on 60
                        // percent of rolls and state 6 otherwise, and the break leaves the state
                        // switch, so the monster does not move that frame.
                        if(sprite.getX() > playerX - 120 && sprite.getX() < playerX + 120 && (sprite.getX() < playerX && facing == 3 || sprite.getX() > playerX && facing == 2))
                            if(Math.abs(random.nextInt() % 100) < 60)
                            {
                                state = 7;
                                animation = 8;
                                timer = 0;
                                break;
                            } else
                            {
                                state = 6;
                                animation = 4;
                                timer = 0;
                                break;
                            }
                    } else
                    if(sprite.getX() > playerX - 30 && sprite.getX() < playerX + 30 && (sprite.getX() < playerX && facing == 3 || sprite.getX() > playerX && facing == 2) && attacking)
                    {
                        // Unlike the branch above, this switch to the heavy blow does not break,
                        // so the monster still moves on this frame.
                        state = 2;
                        animation = 2;
                        timer = 0;
                    }
                switch(facing)
                {
                case 2:
                    // Slow patrol moves 1 pixel per frame and state 3 moves 4; the bound x > 20, a
                    // nonzero first tile value 16 pixels ahead, or a zero third tile value there
                    // makes it turn.
                    if(x > 20)
                    {
                        if(state == 1)
                            x--;
                        else
                            x -= 4;
                        if(GameHost.instance.levelScreen.getTileInfo(x - 16, y)[0] != 0)
                        {
                            turnAround();
                            timer = 100;
                        } else
                        if(GameHost.instance.levelScreen.getTileInfo(x - 16, y)[2] == 0)
                        {
                            turnAround();
                            timer = 100;
                        }
                    } else
                    {
                        turnAround();
                        timer = 100;
                    }
                    break;

                case 3:
                    if(x < GameCanvas.levelWidth - 20)
                    {
                        if(state == 1)
                            x++;
                        else
                            x += 4;
                        // Going right, a second tile value equal to 1 blocks movement, where going
                        // left checks the first value for nonzero.
                        if(GameHost.instance.levelScreen.getTileInfo(x + 16, y)[1] == 1)
                        {
                            turnAround();
                            timer = 100;
                        } else
                        if(GameHost.instance.levelScreen.getTileInfo(x + 16, y)[2] == 0)
                        {
                            turnAround();
                            timer = 100;
                        }
                    } else
                    {
                        turnAround();
                        timer = 100;
                    }
                    break;
                }
            }
            break;

        case 5:
        default:
            break;
        }
        if(pendingDamage > 0)
        {
            // If the remaining pending amount would kill, health is set to 0 and pending is
            // cleared, so the branch below subtracts nothing.
            if(health > 0 && health - pendingDamage <= 0)
            {
                pendingDamage = 0;
                health = 0;
            }
            // pendingDamage drains over frames: under 10 it applies at once, over 20 it takes 20
            // per frame, and otherwise 10; for example 45 pending takes 20, 20 and then 5.
            if(pendingDamage < 10)
            {
                health -= pendingDamage;
                pendingDamage = 0;
            } else
            if(pendingDamage > 20)
            {
                pendingDamage -= 20;
                health -= 20;
            } else
            {
                pendingDamage -= 10;
                health -= 10;
            }
        }
        // Any path that emptied health forces dying state 5 with animation 6, unless the death
        // animation (6 or 7) is already running.
        if(health <= 0 && animation != 6 && animation != 7)
        {
            timer = 0;
            state = 5;
            animation = 6;
        }
    }

    /**
     * Flips facing between 2 and 3, setting transform 2 for facing 3 and transform 0 for facing 2
     * on every sequence in turn, and restarts timer; callers that want patrol to end overwrite
     * timer afterwards.
     */
    private void turnAround()
    {
        if(facing == 2)
        {
            facing = 3;
            for(int i = 0; i < sprite.getSequenceCount(); i++)
            {
                sprite.setSequence(i);
                sprite.setTransform(2);
            }

        } else
        {
            facing = 2;
            for(int j = 0; j < sprite.getSequenceCount(); j++)
            {
                sprite.setSequence(j);
                sprite.setTransform(0);
            }

        }
        timer = 0;
    }

    /**
     * Handles the end of an animation: animation 6 chains into 7, and animation 7 must end eleven
     * times before the monster is marked removed, currentEnemy is cleared, the kill is counted and
     * onDeath runs.
     */
    public final void onLastFrame()
    {
        switch(animation)
        {
        case 6:
            timer = 0;
            animation = 7;
            break;

        case 7:
            timer++;
            if(timer > 10)
            {
                removed = 1;
                GameHost.instance.game.currentEnemy = null;
                GameHost.instance.game.hero.monsterKills++;
                onDeath();
            }
            break;
        }
    }
}
