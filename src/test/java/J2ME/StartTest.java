/*
 * Each test starts the emulated program, reaches the screen it needs with Play helpers, then
 * presses keys through Emu and waits for a screen class or polls fields. Its checks read shared
 * state: GameHost.instance (music flag, returnScreen, canvas, record store) and Settings.volume.
 * The tests cover the logo-to-menu chain, the sound choice, the settings screen, help and about,
 * the quit prompt and pausing.
 */
package J2ME;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.AboutScreen;
import unnamed.GameHost;
import unnamed.HelpScreen;
import unnamed.IntroScreen;
import unnamed.MenuScreen;
import unnamed.MenuScreen2;
import unnamed.Settings;
import unnamed.SettingsScreen;

/** The start chain and the title-side screens, begun behind the splash. */
@RunWith(Emu.class)
public class StartTest {

    /** Moves the home menu (no save: new game, settings, help, about, exit) to an entry and opens it. */
    private static void open(int entry) {
        // Each -4 press moves one entry, so open(2) presses it twice and lands on help (new game
        // 0, settings 1, help 2); -6 then opens that entry.
        for (int i = 0; i < entry; i++) {
            Emu.key(-4);
        }
        Emu.key(-6);
    }

    @Test
    public void logoSoundChoiceTitleToHomeMenu() {
        // The logo must show within 10 of the waited steps before toHomeMenu walks through the
        // sound choice and title.
        Play.waitScreen(unnamed.LogoScreen.class, 10);
        Play.toHomeMenu();
        // The path toHomeMenu takes leaves music on, with returnScreen still 0.
        assertTrue(GameHost.instance.musicOn);
        assertEquals(0, GameHost.instance.returnScreen);
    }

    @Test
    public void soundOffIsSavedAndPlaysNothing() {
        Play.waitScreen(unnamed.SoundScreen.class, 100);
        // -7 on the sound screen is the "off" choice; it zeroes the volume and writes it as the
        // text "0" to record 1.
        Emu.key(-7);
        Play.waitScreen(unnamed.SplashScreen.class, 50);
        assertFalse(GameHost.instance.musicOn);
        assertEquals(0, Settings.volume);
        assertEquals("0", new String(GameHost.instance.store.readRecord(1)));
    }

    @Test
    public void newGameReachesTheHub() {
        MenuScreen2 hub = Play.toHub(8);
        // A new game sets returnScreen to 1, and the hub settles in its state 2.
        assertEquals(1, GameHost.instance.returnScreen);
        assertEquals(2, ((Integer) Play.field(hub, "state")).intValue());
    }

    @Test
    public void helpOpensFromTheMenu() {
        Play.toHomeMenu();
        open(2);
        Play.waitScreen(HelpScreen.class, 60);
    }

    @Test
    public void aboutOpensAndReturns() {
        Play.toHomeMenu();
        open(3);
        Play.waitScreen(AboutScreen.class, 60);
        Emu.frames(10);
        Emu.key(-7);
        Play.waitScreen(MenuScreen.class, 60);
    }

    @Test
    public void settingsTurnSoundOffAndOnAgainThenReturn() {
        Play.toHomeMenu();
        open(1);
        Play.waitScreen(SettingsScreen.class, 60);
        Emu.frames(10);
        // Holding -3 for 110 frames brings the volume to 0, which also switches music off; holding
        // -4 for 5 frames raises it and turns music back on.
        Emu.hold(-3, 110);
        assertEquals(0, Settings.volume);
        assertFalse(GameHost.instance.musicOn);
        Emu.hold(-4, 5);
        assertTrue(Settings.volume > 0);
        assertTrue(GameHost.instance.musicOn);
        // Down moves to the second row, where left turns the sound off and leaves the volume.
        int volume = Settings.volume;
        Emu.key(-2);
        Emu.key(-3);
        assertFalse(GameHost.instance.musicOn);
        assertEquals(volume, Settings.volume);
        Emu.key(-7);
        Play.waitScreen(MenuScreen.class, 60);
    }

    @Test
    public void quitPromptGoesBackThenExits() {
        Play.toHomeMenu();
        // On the home menu -7 opens the quit prompt; a second -7 backs out, and -6 on the prompt
        // exits, leaving the canvas with no screen.
        Emu.key(-7);
        Play.waitScreen(IntroScreen.class, 30);
        Emu.frames(15);
        Emu.key(-7);
        Play.waitScreen(MenuScreen.class, 60);
        Emu.frames(5);
        Emu.key(-7);
        Play.waitScreen(IntroScreen.class, 30);
        Emu.key(-6);
        Emu.frames(3);
        assertFalse(((Boolean) Play.field(GameHost.instance.canvas, "hasScreen")).booleanValue());
    }

    @Test
    public void pauseFreezesUntilMinusSevenWhichAlsoReachesTheScreen() throws Exception {
        Play.toHomeMenu();
        Emu.pauseAndResume();
        assertTrue(((Boolean) Play.field(GameHost.instance.canvas, "pausedOverlay")).booleanValue());
        // The single -7 both clears the pause overlay and reaches the menu beneath, which opens
        // the quit prompt.
        Emu.key(-7);
        assertFalse(((Boolean) Play.field(GameHost.instance.canvas, "pausedOverlay")).booleanValue());
        Play.waitScreen(IntroScreen.class, 30);
        // The loop runs again: only the quit prompt's paint slides its panel in.
        final Screen prompt = Play.screen();
        // The panel's slide reaches 320 within 30 steps only if painting has resumed after the
        // pause.
        new Play() {
            protected boolean done() {
                return ((Integer) field(prompt, "slide")).intValue() == 320;
            }
        }.within(30, "quit prompt painted after the pause");
    }
}
