package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import J2ME.Emu;
import J2ME.GameObject;
import J2ME.Play;

/**
 * The level (GameHost code 8), begun behind the splash. There each of the level's frames stops at
 * its last call: update() at PlayerState.updateState (check 5) and paint() at
 * PlayerState.renderOverlay (check 14). J2ME.GameCanvas.run skips its sleep when update() throws,
 * so the live loop runs the level as fast as it can and hardly ever paints. The first test walks
 * in on the live loop; the others stop the loop with the system's pause (with no return the loop
 * then stays idle) and run the level's frames themselves, update and paint as J2ME.GameCanvas does,
 * with keys through the canvas's own key entry.
 */
@RunWith(Emu.class)
public class LevelTest {

    private static Image screen;

    /** A frame of the screen shown; a step that ends at an integrity check ends there. */
    private static void frames(int n) {
        if (screen == null) {
            screen = Image.createImage(240, 320);
        }
        Play.step(screen, n);
    }

    private static void key(String event, int code) throws Exception {
        Method entry = J2ME.GameCanvas.class.getDeclaredMethod(event, int.class);
        entry.setAccessible(true);
        try {
            entry.invoke(GameHost.instance.canvas, Integer.valueOf(code));
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    private static void press(int code) throws Exception {
        key("keyPressed", code);
    }

    private static void release(int code) throws Exception {
        key("keyReleased", code);
    }

    /** From the hub's field with the loop stopped, into the task's stage as the hub sends him. */
    private static PlayerState enter(int type, int task, int stage) throws Exception {
        Play.toHub(8);
        Emu.pause();
        PlayerState hero = GameHost.instance.game.hero;
        hero.taskSlots[type][0] = task;
        hero.taskSlots[type][1] = 1;
        GameState.stageLevel = stage;
        GameState.stageMode = 0;
        GameHost.instance.showScreen(8);
        frames(3);
        return hero;
    }

    private static GameObject enemy(int i) {
        return (GameObject) ((Vector) Play.field(GameHost.instance.levelScreen, "enemies")).elementAt(i);
    }

    /**
     * A tap of 5 in battle stance. The stance and the blow the tap starts (the combo's first
     * sequence, which plays on after the key is let go) are PlayerState.updateState's, after check
     * 5, so they are set here as it sets them.
     */
    private static void strike(PlayerState hero) throws Exception {
        hero.battleStance = true;
        hero.refreshSprite();
        press(53);
        release(53);
        hero.setAction(1);
    }

    @Test
    public void enteringFromTheHubWithAHuntTask() {
        Play.toHub(8);
        PlayerState hero = GameHost.instance.game.hero;
        hero.taskSlots[0][0] = 1;   // hunt 1: the enemies of area 3
        hero.taskSlots[0][1] = 1;
        Emu.hold(-3, 15);
        Play.waitScreen(GameState.class, 50);
        assertEquals(2, GameHost.instance.returnScreen);
        assertEquals(3, GameState.stageLevel);
        assertEquals(3, hero.mapId);
        assertEquals(720, GameCanvas.levelWidth);
        final Vector enemies = (Vector) Play.field(GameHost.instance.levelScreen, "enemies");
        new Play() {
            protected boolean done() {
                return enemies.size() == 3;
            }
        }.within(20, "the stage's enemies");
        for (int i = 0; i < 3; i++) {
            assertTrue(enemies.elementAt(i) instanceof GunnerEnemy);
        }
    }

    @Test
    public void walkingStopsAtAWall() throws Exception {
        PlayerState hero = enter(0, 1, 3);
        hero.posX = 120;                    // near the right end, the camera 80 px short of it
        hero.originX = 400;
        press(-4);
        frames(30);
        assertEquals(480, hero.originX);
        assertEquals(684, hero.posX + hero.originX);
        frames(20);
        release(-4);
        frames(5);
        assertEquals(684, hero.posX + hero.originX);
    }

    @Test
    public void anAttackThatHitsLowersAnEnemysHealth() throws Exception {
        PlayerState hero = enter(0, 1, 3);
        hero.posX = 200;
        GameObject ahead = enemy(0);
        GameObject behind = enemy(1);
        ahead.x = 240;
        behind.x = 170;
        enemy(2).x = 650;
        strike(hero);
        frames(3);
        assertEquals(300 - hero.attackPower * GameState.damageScale, ahead.health);
        assertEquals(300, behind.health);
        frames(3);
        assertEquals(300 - hero.attackPower * GameState.damageScale, ahead.health);
    }

    @Test
    public void killingTheRequestedEnemiesCompletesTheTaskAndReturnsToTheHubWithTheReward() throws Exception {
        PlayerState hero = enter(0, 1, 3);
        hero.gunnerKills = 4;   // four of the five gunners of hunt 1 felled before
        hero.attackPower = 300;             // one blow fells the fifth
        int money = hero.money;
        int points = hero.experience;
        hero.posX = 200;
        GameObject last = enemy(0);
        last.x = 240;
        enemy(1).x = 650;
        enemy(2).x = 650;
        strike(hero);
        frames(3);
        assertTrue(last.health <= 0);
        for (int i = 0; i < 150 && Play.screen() instanceof GameState; i++) {
            frames(1);
        }
        assertEquals(1, last.removed);
        assertEquals(5, hero.gunnerKills);
        assertTrue(Play.screen() instanceof MenuScreen2);
        assertEquals(1, GameHost.instance.returnScreen);
        assertEquals(0, hero.taskSlots[0][0]);
        assertEquals(money + 100, hero.money);
        assertEquals(points + 30, hero.experience);
    }

    @Test
    public void theHerosDeath() throws Exception {
        PlayerState hero = enter(0, 1, 3);
        hero.hp = 10;
        hero.posX = 100;
        GameObject gunner = enemy(0);
        gunner.x = 160;
        enemy(1).x = 650;
        enemy(2).x = 650;
        for (int i = 0; i < 150 && hero.hp > 0; i++) {
            frames(1);
        }
        assertEquals(0, hero.hp);
        assertEquals(11, hero.state);
        hero.gunnerKills = 5;
        frames(10);
        assertEquals(11, hero.state);
        assertSame(GameState.class, Play.screen().getClass());
        assertEquals(1, hero.taskSlots[0][0]);
        // State 12 and its dialog 34 come from PlayerState.updateState, after check 5.
        hero.state = 12;
        GameHost.instance.game.tooltipShown = true;
        GameHost.instance.game.tooltipIndex = 34;
        press(53);
        assertFalse(GameHost.instance.game.tooltipShown);
        assertTrue(Play.screen() instanceof MenuScreen2);
        assertEquals(1, GameHost.instance.returnScreen);
    }

    @Test
    public void theMenuLeadsToSettingsAndBackAndToHelp() throws Exception {
        enter(0, 1, 3);
        GameState level = GameHost.instance.levelScreen;
        GameCanvas game = GameHost.instance.game;
        press(-7);
        frames(8);
        press(-4);              // page 2: entries 5 to 9
        for (int i = 0; i < 2; i++) {
            press(-2);
            frames(8);
        }
        assertEquals(7, game.popupRow + game.popupPage * game.popupPageSize);
        press(53);
        assertTrue(Play.screen() instanceof SettingsScreen);
        frames(10);
        press(-7);
        frames(10);
        assertSame(level, Play.screen());
        assertEquals(2, GameHost.instance.returnScreen);
        press(-7);
        frames(8);
        press(-2);              // the cursor stays on settings: help is the next entry
        frames(8);
        assertEquals(8, game.popupRow + game.popupPage * game.popupPageSize);
        press(53);
        assertTrue(Play.screen() instanceof HelpScreen);
    }
}
