package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import J2ME.Emu;
import J2ME.Play;
import J2ME.Screen;

/** The hub (MenuScreen2): its characters, shops, tasks, save and shortcut menu, driven by keys. */
@RunWith(Emu.class)
public class HubTest {

    private static int intField(Object owner, String name) {
        return ((Integer) Play.field(owner, name)).intValue();
    }

    private static void waitState(final MenuScreen2 hub, final int state, int frames) {
        new Play() {
            protected boolean done() {
                return intField(hub, "state") == state;
            }
        }.within(frames, "hub state " + state);
    }

    /** Puts the hero by a character (preparation) and waits until the hub sees it there. */
    private static void standBy(final MenuScreen2 hub, final int slot) {
        int[][] slots = (int[][]) Play.field(hub, "slotData");
        PlayerState hero = GameHost.instance.game.battle;
        int x = slots[slot][0] - (slot == 2 || slot == 3 ? 25 : 0);
        hero.originX = Math.min(x - 100, 720);
        hero.posX = x - hero.originX;
        new Play() {
            protected boolean done() {
                return intField(hub, "selectedSlot") == slot;
            }
        }.within(200, "hero by slot " + slot);
    }

    /** Talks to the character the hero stands by and picks a choice (0 first, moving right). */
    private static void choose(MenuScreen2 hub, int option) {
        Emu.key(-5);
        waitState(hub, 4, 20);
        for (int i = 0; i < option; i++) {
            Emu.key(-4);
        }
        Emu.key(-5);
    }

    /** Opens the shortcut menu from the field and moves its cursor to an entry (five a page). */
    private static void menuTo(MenuScreen2 hub, int entry) {
        Emu.key(-7);
        waitState(hub, 3, 10);
        new Play() {
            protected boolean done() {
                return GameHost.instance.game.hits == 76;
            }
        }.within(20, "menu slid in");
        for (int i = 0; i < entry / 5; i++) {
            Emu.key(-4);
        }
        for (int i = 0; i < entry % 5; i++) {
            Emu.key(-2);
            new Play() {
                protected boolean done() {
                    return GameHost.instance.game.misses == 0;
                }
            }.within(20, "menu cursor moved");
        }
    }

    /** Sets the message overlay's dismissal apart from the key that raised it. */
    private static void dismiss() {
        assertTrue("a message shows", GameHost.instance.game.bonusActive);
        Emu.key(-5);
        assertFalse(GameHost.instance.game.bonusActive);
    }

    @Test
    public void shopSellsAnItemAndRefusesOneBeyondTheMoney() {
        MenuScreen2 hub = Play.toHub(8);
        PlayerState hero = GameHost.instance.game.battle;
        hero.money = 30;
        standBy(hub, 2);
        choose(hub, 0);
        Emu.key(-5);
        waitState(hub, 17, 20);
        Emu.frames(2);
        // The shop shows the item table's row under the cursor.
        assertEquals("Item 0", Play.field(GameHost.instance.game, "statusText2"));
        Emu.key(-5);
        Emu.key(-5);
        assertEquals(10, hero.money);
        assertEquals(1, hero.getInventoryCount(0));
        assertEquals(5, GameHost.instance.game.bonusTimer);
        dismiss();
        Emu.key(-5);
        Emu.key(-5);
        assertEquals(4, GameHost.instance.game.bonusTimer);
        assertEquals(10, hero.money);
        assertEquals(1, hero.getInventoryCount(0));
    }

    @Test
    public void huntTaskIsTakenAndTheLeftEdgeLeadsToItsLevel() {
        final MenuScreen2 hub = Play.toHub(8);
        PlayerState hero = GameHost.instance.game.battle;
        // Without a task the left edge pushes the hero back with message 31.
        hero.posX = 70;
        Emu.hold(-3, 10);
        assertEquals(60, hero.posX);
        assertEquals(31, GameHost.instance.game.bonusTimer);
        dismiss();
        assertTrue(Play.screen() == hub);
        standBy(hub, 1);
        choose(hub, 0);
        waitState(hub, 9, 20);
        Emu.key(-5);
        new Play() {
            protected boolean done() {
                return intField(hub, "listShift") == intField(hub, "listLimit");
            }
        }.within(20, "list open");
        Emu.key(-5);
        // The list reads the quest table's row.
        assertEquals("Hunt 1", ((StageData) Play.field(hub, "selectedEntry")).name);
        Emu.key(-5);
        assertEquals(1, hero.skillSlotData[0][0]);
        assertEquals(3, GameHost.instance.game.bonusTimer);
        dismiss();
        Emu.key(-7);
        new Play() {
            protected boolean done() {
                return intField(hub, "listShift") == 0;
            }
        }.within(20, "list shut");
        Emu.key(-7);
        waitState(hub, 4, 30);
        Emu.key(-7);
        waitState(hub, 2, 10);
        hero.originX = 0;
        hero.posX = 70;
        Emu.hold(-3, 10);
        Play.waitScreen(GameState.class, 20);
        assertEquals(3, GameState.stageLevel);
        assertEquals(2, GameHost.instance.coins);
    }
    @Test
    public void saveThenContinueRestoresMoneyItemsAndPhase() {
        final MenuScreen2 hub = Play.toHub(8);
        PlayerState hero = GameHost.instance.game.battle;
        hero.money = 123;
        hero.equipItem(5, 3, false);
        standBy(hub, 0);
        choose(hub, 0);
        waitState(hub, 12, 20);
        Emu.key(-5);
        new Play() {
            protected boolean done() {
                return intField(hub, "craftStage") == 2;
            }
        }.within(80, "saved");
        Emu.key(-7);
        waitState(hub, 4, 30);
        Emu.key(-7);
        waitState(hub, 2, 10);
        // The shortcut menu's "main menu" (entry 10) asks first, -6 leaves.
        menuTo(hub, 10);
        Emu.key(-5);
        assertTrue(Play.screen() == hub);
        Emu.key(-6);
        Play.waitScreen(MenuScreen.class, 60);
        final Screen home = Play.screen();
        new Play() {
            protected boolean done() {
                return intField(home, "slideOffset") <= 0;
            }
        }.within(50, "home menu slid in");
        hero.money = 0;
        GameHost.instance.game.state = 0;
        assertEquals(0, hero.getInventoryCount(5));
        // With a save the first entry is Continue.
        Emu.key(-6);
        Play.waitScreen(MenuScreen2.class, 60);
        assertEquals(123, hero.money);
        assertEquals(3, hero.getInventoryCount(5));
        assertEquals(8, GameHost.instance.game.state);
        assertEquals(1, GameHost.instance.coins);
    }

    @Test
    public void craftingRefusesWithoutTheIngredientsThenMakesTheRecipesItem() {
        final MenuScreen2 hub = Play.toHub(8);
        PlayerState hero = GameHost.instance.game.battle;
        // Recipe 0 asks for two of item 0 and makes item 4.
        hero.equipItem(0, 1, false);
        menuTo(hub, 3);
        Emu.key(-5);
        waitState(hub, 22, 10);
        Emu.frames(2);
        Emu.key(-5);
        assertEquals(21, GameHost.instance.game.bonusTimer);
        dismiss();
        hero.equipItem(0, 1, false);
        Emu.frames(2);
        Emu.key(-5);
        assertEquals(2, GameHost.instance.game.angle);
        new Play() {
            protected boolean done() {
                return GameHost.instance.game.angle == 3;
            }
        }.within(70, "crafted");
        assertEquals(1, hero.getInventoryCount(4));
        assertTrue(hero.getInventoryCount(0) < 2);
        Emu.key(-7);
        Emu.key(-7);
        waitState(hub, 3, 20);
    }

    @Test
    public void shortcutMenuOpensHelpWhichLeadsBackToTheHub() {
        MenuScreen2 hub = Play.toHub(8);
        menuTo(hub, 8);
        Emu.key(-5);
        Play.waitScreen(HelpScreen.class, 30);
        assertEquals(1, GameHost.instance.coins);
    }

    @Test
    public void rankPanelRunsUpToItsCheck() {
        MenuScreen2 hub = Play.toHub(8);
        standBy(hub, 1);
        choose(hub, 1);
        assertTrue(((Boolean) Play.field(hub, "panelOpen")).booleanValue());
        Emu.frames(5);
        System.out.println("state " + intField(hub, "state"));
    }
}
