package unnamed;

import J2ME.GameObject;

import java.util.Random;

public final class Monster extends GameObject
{

    public int spawnX;
    private int state;
    private boolean pressed;
    private boolean moved;
    private boolean active;
    private int pressCount;
    private boolean enraged;
    private Random random;

    public Monster()
    {
        active= true;
        random = new Random();
        spawnX = -220;
        hp = 300;
        maxHp = 300;
        timer = 30;
    }

    public final void update(int cameraX, boolean pressed)
    {
        if(!active || hp <= 0)
        {
            if(hp <= 0) {
                sprite.animate();
            }
            return;
        }
        sprite.animate();
        this.pressed = pressed;
        if(hp > 0 && this.pressed)
        {
            pressCount++;
            if(pressCount > 2 && !enraged)
            {
                pressCount = 0;
                state = 4;
                action = 5;
            }
            hp -= GameHost.instance.game.player.attackPower * GameState.damageScale;
            moved = true;
            if(state != 5 && state != 3)
                if(GameHost.instance.game.player.facing == 3)
                {
                    if(facing != 2)
                        flipDirection();
                } else
                if(facing != 3)
                    flipDirection();
        }
        switch(state)
        {
        case 0:
            action = 0;
            timer++;
            if(timer > 30)
            {
                timer = 0;
                state = 1;
                action = 1;
            }
            break;

        case 4:
            if(!this.pressed && GameHost.instance.map.tilesAt(posX, posY)[2] != 0)
            {
                timer++;
                if(timer > 3)
                {
                    if(hp <= 0)
                    {
                        state = 5;
                        action = 6;
                        timer = 0;
                        break;
                    }
                    state = 0;
                    action = 0;
                }
            }
            break;

        case 7:
            enraged = false;
            timer++;
            if(Clock.intersects(sprite.getX() - 30, sprite.getY() - 30, 60, 30, GameHost.instance.game.player.sprite.getX() - 20, GameHost.instance.game.player.sprite.getY() - 40, 40, 40))
            {
                GameState.enemyAttacking = true;
                GameHost.instance.game.player.hurt(8);
            }
            if(timer > 32)
            {
                flipDirection();
                GameState.enemyAttacking = false;
                state = 3;
                timer = 0;
                action = 3;
            }
            break;

        case 6:
            enraged = true;
            timer++;
            action = timer < 15 ? 4 : 2;
            if(timer > 50)
            {
                timer = 0;
                state = 3;
                action = 3;
            }
            break;

        case 2:
            enraged = false;
            timer++;
            if(timer > 1)
            {
                flipDirection();
                GameState.enemyAttacking = false;
                state = 3;
                timer = 0;
                action = 3;
                break;
            }
            if(facing == 2 && GameHost.instance.game.player.facing == 2 || facing == 3 && GameHost.instance.game.player.facing == 3)
                GameState.backAttack = true;
            GameState.enemyAttacking = true;
            GameState.attackStarted = true;
            if(Math.abs(random.nextInt() % 100) < 20)
                GameHost.instance.game.player.applyEffect(2);
            GameHost.instance.game.player.hurt(46);
            break;

        case 1:
        case 3:
            // facing: 2 = left, 3 = right
            if(state == 3 && timer < 40)
            {
                timer++;
                action = 3;
            } else
            if(state == 1 && timer < 100)
            {
                timer++;
                action = 1;
            } else
            {
                state = 0;
                timer = 0;
                break;
            }
            if(posX - cameraX >= -100 && posX - cameraX <= 340)
            {
                int playerX = GameHost.instance.game.player.sprite.getX();
                if(GameHost.instance.game.player.sprite.getY() == sprite.getY())
                    if(state == 1)
                    {
                        if(sprite.getX() > playerX - 120 && sprite.getX() < playerX + 120 && (sprite.getX() < playerX && facing == 3 || sprite.getX() > playerX && facing == 2))
                            if(Math.abs(random.nextInt() % 100) < 60)
                            {
                                state = 7;
                                action = 8;
                                timer = 0;
                                break;
                            } else
                            {
                                state = 6;
                                action = 4;
                                timer = 0;
                                break;
                            }
                    } else
                    if(sprite.getX() > playerX - 30 && sprite.getX() < playerX + 30 && (sprite.getX() < playerX && facing == 3 || sprite.getX() > playerX && facing == 2) && enraged)
                    {
                        state = 2;
                        action = 2;
                        timer = 0;
                    }
                switch(facing)
                {
                case 2:
                    if(posX > 20)
                    {
                        if(state == 1)
                            posX--;
                        else
                            posX -= 4;
                        if(GameHost.instance.map.tilesAt(posX - 16, posY)[0] != 0)
                        {
                            flipDirection();
                            timer = 100;
                        } else
                        if(GameHost.instance.map.tilesAt(posX - 16, posY)[2] == 0)
                        {
                            flipDirection();
                            timer = 100;
                        }
                    } else
                    {
                        flipDirection();
                        timer = 100;
                    }
                    break;

                case 3:
                    if(posX < Clock.mapWidth - 20)
                    {
                        if(state == 1)
                            posX++;
                        else
                            posX += 4;
                        if(GameHost.instance.map.tilesAt(posX + 16, posY)[1] == 1)
                        {
                            flipDirection();
                            timer = 100;
                        } else
                        if(GameHost.instance.map.tilesAt(posX + 16, posY)[2] == 0)
                        {
                            flipDirection();
                            timer = 100;
                        }
                    } else
                    {
                        flipDirection();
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
            if(hp > 0 && hp - pendingDamage <= 0)
            {
                pendingDamage = 0;
                hp = 0;
            }
            if(pendingDamage < 10)
            {
                hp -= pendingDamage;
                pendingDamage = 0;
            } else
            if(pendingDamage > 20)
            {
                pendingDamage -= 20;
                hp -= 20;
            } else
            {
                pendingDamage -= 10;
                hp -= 10;
            }
        }
        if(hp <= 0 && action != 6 && action != 7)
        {
            timer = 0;
            state = 5;
            action = 6;
        }
    }

    private void flipDirection()
    {
        if(facing == 2)
        {
            facing = 3;
            for(int i = 0; i < sprite.getLayerCount(); i++)
            {
                sprite.selectLayer(i);
                sprite.setTransform(2);
            }

        } else
        {
            facing = 2;
            for(int j = 0; j < sprite.getLayerCount(); j++)
            {
                sprite.selectLayer(j);
                sprite.setTransform(0);
            }

        }
        timer = 0;
    }

    public final void updateDeath()
    {
        switch(action)
        {
        case 6:
            timer = 0;
            action = 7;
            break;

        case 7:
            timer++;
            if(timer > 10)
            {
                status = 1;
                GameHost.instance.game.currentEnemy = null;
                GameHost.instance.game.player.kills++;
                destroy();
            }
            break;
        }
    }
}
