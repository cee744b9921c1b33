package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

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

    /**
     * Puts the hero by a character (preparation) and waits until the hub sees it there. Slots 2
     * and 3 go to their patrol homes first, where the phase 4 event puts them (Play.toHub passes
     * that event by, leaving both at x 300).
     */
    private static void standBy(final MenuScreen2 hub, final int slot) {
        int[][] slots = (int[][]) Play.field(hub, "slotData");
        slots[2][0] = 200;
        slots[3][0] = 580;
        PlayerState hero = GameHost.instance.game.hero;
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
                return GameHost.instance.game.popupSlide == 76;
            }
        }.within(20, "menu slid in");
        for (int i = 0; i < entry / 5; i++) {
            Emu.key(-4);
        }
        for (int i = 0; i < entry % 5; i++) {
            Emu.key(-2);
            new Play() {
                protected boolean done() {
                    return GameHost.instance.game.popupRowShift == 0;
                }
            }.within(20, "menu cursor moved");
        }
    }

    /** Dismisses the message that shows; only -5 and 53 do. */
    private static void dismiss() {
        assertTrue("a message shows", GameHost.instance.game.tooltipShown);
        Emu.key(-5);
        assertFalse(GameHost.instance.game.tooltipShown);
    }

    @Test
    public void newGameOpensWithTheScrollThenTheFirstEvents() {
        Play.toHomeMenu();
        Emu.key(-6);
        Play.waitScreen(MenuScreen2.class, 100);
        final MenuScreen2 hub = (MenuScreen2) Play.screen();
        final GameCanvas game = GameHost.instance.game;
        new Play() {
            protected boolean done() {
                return intField(hub, "loadProgress") >= 100;
            }
        }.within(200, "hub loaded");
        Emu.key(-5);
        waitState(hub, 23, 5);
        // -7 skips the scroll; the hero walks in and event 0 starts.
        Emu.frames(5);
        Emu.key(-7);
        waitState(hub, 2, 5);
        waitState(hub, 1, 100);
        assertEquals(0, game.dialogueStep);
        assertEquals(0, game.state);
        for (int i = 0; i < 30 && game.state == 0; i++) {
            Emu.key(-5);
        }
        assertEquals(1, game.state);
        // Phase 1 walks slot 2 up to the hero, then event 1 starts.
        new Play() {
            protected boolean done() {
                return intField(hub, "state") == 1 && game.dialogueStep == 1;
            }
        }.within(150, "event 1");
    }

    @Test
    public void shopSellsAnItemAndRefusesOneBeyondTheMoney() {
        MenuScreen2 hub = Play.toHub(8);
        PlayerState hero = GameHost.instance.game.hero;
        hero.money = 30;
        // A shortcut panel (status) opened and closed first must not shut the next shop at once.
        menuTo(hub, 1);
        Emu.key(-5);
        waitState(hub, 13, 10);
        Emu.key(-7);
        waitState(hub, 3, 20);
        new Play() {
            protected boolean done() {
                return GameHost.instance.game.popupSlide == 76;
            }
        }.within(20, "menu slid in again");
        Emu.key(-7);
        waitState(hub, 2, 20);
        standBy(hub, 2);
        choose(hub, 0);
        Emu.key(-5);
        waitState(hub, 17, 20);
        Emu.frames(2);
        // The shop shows the item table's row under the cursor.
        assertEquals("Item 0", Play.field(GameHost.instance.game, "statusText"));
        Emu.key(-5);
        Emu.key(-5);
        assertEquals(10, hero.money);
        assertEquals(1, hero.getInventoryCount(0));
        assertEquals(5, GameHost.instance.game.tooltipIndex);
        dismiss();
        Emu.key(-5);
        Emu.key(-5);
        assertEquals(4, GameHost.instance.game.tooltipIndex);
        assertEquals(10, hero.money);
        assertEquals(1, hero.getInventoryCount(0));
    }

    /**
     * Gives the store's item at key a recipe of three of item 19 and one of item 23, with one of
     * item 19 carried and two stored, then opens the materials panel (9) and buys (fire): each
     * pair is charged its own count, from the bag first, then from storage.
     */
    private static void buyWithMaterials(int key) {
        GameCanvas game = GameHost.instance.game;
        PlayerState hero = game.hero;
        UnitEntry item = (UnitEntry) game.itemTable.get(Integer.valueOf(key));
        item.materials = "19,3,23,1";
        hero.money = item.price;
        hero.addToInventory(19, 1, false);
        hero.addToStorage((UnitEntry) game.itemTable.get(Integer.valueOf(19)), 2);
        hero.addToInventory(23, 1, false);
        Emu.key(57);
        Emu.frames(12);
        Emu.key(-5);
        assertEquals(0, hero.money);
        assertEquals(1, hero.getInventoryCount(key));
        assertEquals(0, hero.getInventoryCount(19) + hero.getStorageCount(19) + hero.getInventoryCount(23));
        dismiss();
    }

    @Test
    public void upgradeStoreChargesEachMaterialsCountAndItsLastPageHasThreeRows() {
        MenuScreen2 hub = Play.toHub(8);
        standBy(hub, 2);
        choose(hub, 1);
        Emu.key(-5);
        waitState(hub, 18, 20);
        buyWithMaterials(67);
        // The ninth page holds the last three items: the cursor wraps over rows 0 to 2.
        for (int i = 0; i < 8; i++) {
            Emu.key(-4);
        }
        assertEquals(8, intField(hub, "pageIndex"));
        for (int i = 0; i < 3; i++) {
            Emu.key(-2);
        }
        assertEquals(0, intField(hub, "itemCursor"));
        Emu.key(-1);
        assertEquals(2, intField(hub, "itemCursor"));
    }

    @Test
    public void rareStoreChargesEachMaterialsCount() {
        MenuScreen2 hub = Play.toHub(8);
        standBy(hub, 3);
        choose(hub, 0);
        waitState(hub, 19, 20);
        buyWithMaterials(112);
    }

    @Test
    public void huntTaskIsTakenAndTheLeftEdgeLeadsToItsLevel() {
        final MenuScreen2 hub = Play.toHub(8);
        PlayerState hero = GameHost.instance.game.hero;
        // Without a task the left edge pushes the hero back with message 31.
        hero.posX = 70;
        Emu.hold(-3, 10);
        assertEquals(60, hero.posX);
        assertEquals(31, GameHost.instance.game.tooltipIndex);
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
        assertEquals(1, hero.taskSlots[0][0]);
        assertEquals(3, GameHost.instance.game.tooltipIndex);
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
        assertEquals(2, GameHost.instance.returnScreen);
    }

    @Test
    public void collectTaskIsHandedInOnReturnFromBagAndStorage() {
        MenuScreen2 hub = Play.toHub(8);
        PlayerState hero = GameHost.instance.game.hero;
        standBy(hub, 2);
        choose(hub, 2);
        waitState(hub, 10, 20);
        Emu.frames(2);
        assertEquals("Collect 1", ((StageData) Play.field(hub, "selectedEntry")).name);
        Emu.key(-5);
        assertEquals(1, hero.taskSlots[1][0]);
        dismiss();
        Emu.key(-7);
        waitState(hub, 4, 30);
        Emu.key(-7);
        waitState(hub, 2, 10);
        // Task 1 asks for ten of item 19: nine fill a bag cell, one goes to storage.
        hero.originX = 0;
        hero.posX = 60;
        hero.addToInventory(19, 9, false);
        hero.addToInventory(19, 1, false);
        dismiss();
        assertEquals(1, hero.getStorageCount(19));
        assertEquals(0, hero.money);
        standBy(hub, 2);
        assertEquals(36, GameHost.instance.game.tooltipIndex);
        assertEquals(100, hero.money);
        assertEquals(0, hero.getInventoryCount(19));
        assertEquals(0, hero.getStorageCount(19));
        assertEquals(0, hero.taskSlots[1][0]);
    }

    @Test
    public void saveThenContinueRestoresMoneyItemsAndPhase() {
        final MenuScreen2 hub = Play.toHub(8);
        PlayerState hero = GameHost.instance.game.hero;
        hero.money = 123;
        hero.addToInventory(5, 3, false);
        // Phase 4 sends the hero to slot 1 while slots 2 and 3 walk; its hub loads before they do.
        GameHost.instance.game.state = 4;
        standBy(hub, 0);
        choose(hub, 0);
        waitState(hub, 12, 20);
        // A store left unopened (null) fails the write: the panel goes back to its prompt.
        RecordStore opened = GameHost.instance.store.store;
        GameHost.instance.store.store = null;
        Emu.key(-5);
        new Play() {
            protected boolean done() {
                return intField(hub, "gaugeValue") == 100;
            }
        }.within(80, "bar filled");
        Emu.frames(2);
        assertEquals(0, intField(hub, "saveStage"));
        GameHost.instance.store.store = opened;
        Emu.key(-5);
        new Play() {
            protected boolean done() {
                return intField(hub, "saveStage") == 2;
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
        // Leaving emptied the bag; money and phase are cleared too, so Continue must bring them.
        assertEquals(0, hero.getInventoryCount(5));
        hero.money = 0;
        GameHost.instance.game.state = 0;
        // With a save the first entry is Continue.
        Emu.key(-6);
        Play.waitScreen(MenuScreen2.class, 60);
        final MenuScreen2 again = (MenuScreen2) Play.screen();
        new Play() {
            protected boolean done() {
                return intField(again, "loadProgress") >= 100;
            }
        }.within(200, "hub loaded");
        assertEquals(123, hero.money);
        assertEquals(3, hero.getInventoryCount(5));
        assertEquals(4, GameHost.instance.game.state);
        assertEquals(1, GameHost.instance.returnScreen);
    }

    @Test
    public void craftingRefusesWithoutTheIngredientsThenMakesTheRecipesItem() {
        final MenuScreen2 hub = Play.toHub(8);
        PlayerState hero = GameHost.instance.game.hero;
        // Recipe 0 asks for two of item 0 and makes item 4.
        hero.addToInventory(0, 1, false);
        menuTo(hub, 3);
        Emu.key(-5);
        waitState(hub, 22, 10);
        Emu.frames(2);
        Emu.key(-5);
        assertEquals(21, GameHost.instance.game.tooltipIndex);
        dismiss();
        hero.addToInventory(0, 1, false);
        Emu.frames(2);
        Emu.key(-5);
        assertEquals(2, GameHost.instance.game.panelMode);
        new Play() {
            protected boolean done() {
                return GameHost.instance.game.panelMode == 3;
            }
        }.within(70, "crafted");
        assertEquals(1, hero.getInventoryCount(4));
        assertEquals(0, hero.getInventoryCount(0));
        Emu.key(-7);
        Emu.key(-7);
        waitState(hub, 3, 20);
    }

    /**
     * Entry 8 opens help with returnScreen 1, which sends help's -7 back to the hub; help's keys are
     * stopped by check 5 (HelpScreen.onKey) behind the splash, so the way back is not driven.
     */
    @Test
    public void shortcutMenuOpensHelpWithTheHubToReturnTo() {
        MenuScreen2 hub = Play.toHub(8);
        menuTo(hub, 8);
        Emu.key(-5);
        Play.waitScreen(HelpScreen.class, 30);
        assertEquals(1, GameHost.instance.returnScreen);
    }

    /**
     * The rank upgrade: slot 1's second choice opens the rank panel, whose first paint is check
     * 19 (drawRankPanel); behind the splash it stops there, so the panel never takes its state 16.
     */
    @Test
    public void rankChoiceRunsUpToItsPanelsCheck() {
        MenuScreen2 hub = Play.toHub(8);
        standBy(hub, 1);
        choose(hub, 1);
        assertTrue(((Boolean) Play.field(hub, "panelOpen")).booleanValue());
        assertEquals(1, intField(hub, "dialogOption"));
        Emu.frames(5);
        assertEquals(4, intField(hub, "state"));
    }
}
