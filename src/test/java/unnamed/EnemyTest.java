package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import J2ME.Emu;
import J2ME.GameObject;
import J2ME.Play;

/**
 * The enemy kinds, in a level begun behind the splash. The level is opened from the hub's field
 * with the loop stopped by the system's pause (with no return it stays idle), and the test
 * runs each enemy's ticks itself as the level does: update with the hero's hit, then move to the
 * camera and paint. The hero stands where the level's first frames drew him. An enemy's status
 * roll ends its tick at PlayerState.resetStatus's check 5, and the level's frame ends at its own
 * checks (see LevelTest).
 */
@RunWith(Emu.class)
public class EnemyTest {

    private static final int FEET = 256;

    private static Image screen;

    /** The level's frames: update, then paint. */
    private static void frames(int n) {
        Play.step(screen, n);
    }

    /** The stage's level with the hero at world x heroX, drawn there by the level's first frames. */
    private static PlayerState level(int stage, int heroX) throws Exception {
        Play.toHub(8);
        Emu.pause();
        screen = Image.createImage(240, 320);
        GameState.stageLevel = stage;
        GameHost.instance.showScreen(8);
        PlayerState hero = GameHost.instance.game.hero;
        hero.posX = heroX;
        frames(12);                         // the opening wipe, then the hero drawn
        return hero;
    }

    /** An enemy of the stage table's kind, made and placed as the level's spawn does. */
    private static GameObject make(GameObject enemy, int kind, int x, int facing) {
        enemy.sprite = new Sprite("/spx/guai" + kind + ".sprite", "/spx/guai" + kind + ".png");
        enemy.sprite.setLoop(true);
        enemy.x = x;
        enemy.y = kind == 7 ? FEET + 10 : FEET;
        if (facing == 3) {
            enemy.facing = 3;
            for (int i = 0; i < enemy.sprite.getSequenceCount(); i++) {
                enemy.sprite.setSequence(i);
                enemy.sprite.setTransform(2);
            }
            enemy.sprite.setSequence(0);
        }
        return enemy;
    }

    private static Sprite shot() {
        Sprite shot = new Sprite("/spx/guaidan.sprite", "/spx/guaidan.png");
        shot.setLoop(true);
        return shot;
    }

    private static void tick(GameObject enemy, boolean hit) {
        PlayerState hero = GameHost.instance.game.hero;
        try {
            enemy.update(hero.originX, hit);
        } catch (NullPointerException e) {
            Play.stoppedByCheck(e);
        }
        enemy.move(hero.originX, hero.originY);
        enemy.paint(screen.getGraphics());
        if (enemy instanceof BossEnemy) {
            ((BossEnemy) enemy).paintShots(screen.getGraphics());
        }
    }

    private static int state(GameObject enemy) {
        return ((Integer) Play.field(enemy, "state")).intValue();
    }

    @Test
    public void anEnemyWalksTowardTheHeroAndTurnsAtAWallOrADrop() throws Exception {
        level(0, 200);
        GameObject toward = make(new WalkerEnemy(), 0, 330, 2);
        int x = toward.x;
        for (int i = 0; i < 40 && state(toward) != 6; i++) {
            tick(toward, false);
            assertTrue(toward.x <= x);
            x = toward.x;
        }
        assertEquals(6, state(toward));     // within 85 px in front of the hero: the wind-up
        assertTrue(toward.x < 200 + 85 && toward.x > 200);

        GameObject wall = make(new WalkerEnemy(), 0, 70, 2);
        for (int i = 0; i < 10 && wall.facing == 2; i++) {
            tick(wall, false);
        }
        assertEquals(3, wall.facing);
        assertTrue(wall.x >= 20 && wall.x < 40);

        GameObject drop = make(new Crawler(), 1, 300, 3);
        drop.y = FEET - 20;                 // no foothold ahead
        tick(drop, false);
        tick(drop, false);
        assertEquals(2, drop.facing);
    }

    @Test
    public void aHitLowersHealthByTheHerosAttackTimesTheMultiplierAndPendingDamageDrainsByAtMost20() throws Exception {
        PlayerState hero = level(0, 200);
        GameState.damageScale = 2;
        GameObject[] kinds = {new WalkerEnemy(), new Crawler(), new JumperEnemy(), new GunnerEnemy(), new Monster(),
            new FlyingEnemy(), new CombatScene(), new PlayScene(), new FlyingEnemy2(), new ShooterEnemy(), new BossEnemy()};
        ((GunnerEnemy) kinds[3]).gun = shot();
        ((FlyingEnemy) kinds[5]).projectile = shot();
        ((FlyingEnemy) kinds[5]).bubbleSprite = shot();
        ((CombatScene) kinds[6]).bullets = shot();
        ((CombatScene) kinds[6]).hitSprite = shot();
        ((PlayScene) kinds[7]).effect = shot();
        ((FlyingEnemy2) kinds[8]).bullets = shot();
        ((ShooterEnemy) kinds[9]).bullets = shot();
        ((BossEnemy) kinds[10]).bullets = shot();
        for (int kind = 0; kind < kinds.length; kind++) {
            GameObject enemy = make(kinds[kind], kind, 230, 2);
            GameHost.instance.game.exitRequested = false;
            tick(enemy, true);
            String name = enemy.getClass().getName();
            if (enemy instanceof BossEnemy) {
                // its first phase takes no blows and asks the game to leave instead
                assertEquals(name, 300, enemy.health);
                assertTrue(GameHost.instance.game.exitRequested);
            } else if (enemy instanceof FlyingEnemy2) {
                // takes blows only on its low pass (state 2)
                assertEquals(name, 300, enemy.health);
            } else {
                assertEquals(name, 300 - hero.attackPower * 2, enemy.health);
            }
            int health = enemy.health;
            enemy.pendingDamage = 45;
            tick(enemy, false);
            assertEquals(name, health - 20, enemy.health);
            tick(enemy, false);
            assertEquals(name, health - 40, enemy.health);
            tick(enemy, false);
            assertEquals(name, health - 45, enemy.health);
            assertEquals(name, 0, enemy.pendingDamage);
            enemy.pendingDamage = enemy.health + 1;
            tick(enemy, false);
            assertEquals(name, 0, enemy.health);
        }
    }

    @Test
    public void aHitStunLastsFourQuietFramesFromTheThirdHitLateInAWalk() throws Exception {
        level(0, 100);
        GameObject brute = make(new PlayScene(), 7, 330, 2);   // already facing the hero: no turn
        ((PlayScene) brute).effect = shot();
        for (int i = 0; i < 5; i++) {
            tick(brute, false);             // its walk timer from 30 to 35
        }
        for (int i = 0; i < 3; i++) {
            tick(brute, true);
        }
        assertEquals(3, state(brute));
        for (int i = 0; i < 3; i++) {
            tick(brute, false);
            assertEquals(3, state(brute));
        }
        tick(brute, false);
        assertEquals(0, state(brute));
    }

    @Test
    public void aShooterIsStunnedAgainOnceItsVolleyIsOver() throws Exception {
        level(0, 100);
        ShooterEnemy shooter = (ShooterEnemy) make(new ShooterEnemy(), 9, 130, 2);
        shooter.bullets = shot();
        for (int i = 0; i < 200 && state(shooter) != 7; i++) {
            tick(shooter, false);
        }
        assertEquals(7, state(shooter));    // the hero in front: pause, then the volley
        for (int i = 0; i < 100 && state(shooter) == 7; i++) {
            tick(shooter, false);
        }
        assertEquals(0, state(shooter));
        for (int i = 0; i < 3; i++) {
            tick(shooter, true);
        }
        assertEquals(4, state(shooter));
    }

    @Test
    public void anEnemysStrikeSetsTheHitFlagAndLowersTheHerosHealth() throws Exception {
        PlayerState hero = level(0, 100);
        hero.setFacing(2);                  // his back to the gunner
        GameObject gunner = make(new GunnerEnemy(), 3, 160, 2);
        ((GunnerEnemy) gunner).gun = shot();
        int hp = hero.hp;
        for (int i = 0; i < 150 && hero.hp == hp; i++) {
            tick(gunner, false);
        }
        assertEquals(hp - 50, hero.hp);
        assertTrue(GameState.playerHit);
        assertTrue(GameState.heavyHit);
        assertTrue(GameState.hitFromBehind);
        assertEquals(6, GameState.shakeTimer);
        tick(gunner, false);
        assertFalse(GameState.playerHit);
        assertEquals(hp - 50, hero.hp);
    }

    @Test
    public void aBossesShots() throws Exception {
        PlayerState hero = level(0, 100);
        BossEnemy boss = (BossEnemy) make(new BossEnemy(), 10, 100, 2);
        boss.bullets = shot();
        int hp = hero.hp;
        boolean flagged = false;
        for (int i = 0; i < 200 && boss.state != 5; i++) {
            tick(boss, false);
            flagged |= GameState.playerHit;
        }
        assertEquals(5, boss.state);        // the volley is over: it burrows
        assertTrue(flagged);
        assertEquals(hp - 10, hero.hp);     // the shot that fell on him; the two 60 px aside missed

        GameState.playerHit = false;
        FlyingEnemy2 flier = (FlyingEnemy2) make(new FlyingEnemy2(), 8, 300, 2);
        flier.bullets = shot();
        hp = hero.hp;
        for (int i = 0; i < 120 && flier.state != 5; i++) {
            tick(flier, false);
        }
        assertEquals(5, flier.state);
        assertTrue(GameState.playerHit);
        assertTrue(hero.hp < hp && (hp - hero.hp) % 100 == 0 && hp - hero.hp <= 300);
    }

    @Test
    public void deathPlaysOutAndTheEnemyIsRemovedAndCounted() throws Exception {
        PlayerState hero = level(0, 200);
        frames(2);
        Vector enemies = (Vector) Play.field(GameHost.instance.levelScreen, "enemies");
        GameObject walker = (GameObject) enemies.elementAt(0);
        GameObject crawler = (GameObject) enemies.elementAt(1);
        assertTrue(walker instanceof WalkerEnemy);
        assertTrue(crawler instanceof Crawler);
        walker.x = 600;
        crawler.x = 650;
        ((GameObject) enemies.elementAt(2)).x = 700;
        int potions = hero.walkerKills;
        walker.pendingDamage = 1000;
        crawler.pendingDamage = 1000;
        frames(1);
        assertEquals(0, walker.health);
        assertEquals(0, crawler.health);
        frames(5);
        assertTrue(enemies.contains(walker));
        assertEquals(potions, hero.walkerKills);
        for (int i = 0; i < 30 && (enemies.contains(walker) || enemies.contains(crawler)); i++) {
            frames(1);
        }
        assertFalse(enemies.contains(walker));
        assertFalse(enemies.contains(crawler));
        assertEquals(1, walker.removed);
        assertEquals(potions + 1, hero.walkerKills);
    }
}
