package J2ME;

import java.lang.reflect.Field;

import org.junit.Assert;

import unnamed.GameHost;
import unnamed.MenuScreen2;

/**
 * Drives the program as the player does, from the test's side of the MIDlet's class loader: waits
 * for screens and states frame by frame, and sends keys through the emulator (Emu).
 */
public abstract class Play {

    /** The condition waited for. */
    protected abstract boolean done();

    /** Waits up to the given number of frames for done(); fails with what was awaited. */
    public final void within(int frames, String what) {
        for (int i = 0; i < frames; i++) {
            if (done()) {
                return;
            }
            Emu.frames(1);
        }
        Assert.assertTrue(what, done());
    }

    /** The screen J2ME.GameCanvas drives now. */
    public static Screen screen() {
        try {
            Field field = GameCanvas.class.getDeclaredField("screen");
            field.setAccessible(true);
            return (Screen) field.get(GameHost.instance.canvas);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void waitScreen(final Class type, int frames) {
        new Play() {
            protected boolean done() {
                return type.isInstance(screen());
            }
        }.within(frames, "screen " + type.getName());
    }

    /** Logo, sound choice (on) and title to the home menu, with its panel slid in. */
    public static void toHomeMenu() {
        waitScreen(unnamed.SoundScreen.class, 100);
        Emu.key(-6);
        waitScreen(unnamed.SplashScreen.class, 50);
        final Screen title = screen();
        new Play() {
            protected boolean done() {
                return ((Integer) field(title, "blinkState")).intValue() == -1;
            }
        }.within(50, "title waits for a key");
        Emu.key(-5);
        waitScreen(unnamed.MenuScreen.class, 100);
        final Screen menu = screen();
        new Play() {
            protected boolean done() {
                return ((Integer) field(menu, "slideOffset")).intValue() <= 0;
            }
        }.within(50, "home menu slid in");
    }

    /**
     * Runs n frames of the screen shown as J2ME.GameCanvas does, update then paint (on the given
     * image), for tests that pause the live loop. A frame that ends at an integrity check ends
     * there.
     */
    public static void step(javax.microedition.lcdui.Image image, int n) {
        for (int i = 0; i < n; i++) {
            Screen shown = screen();
            try {
                shown.update();
            } catch (NullPointerException e) {
                stoppedByCheck(e);
            }
            try {
                shown.paint(image.getGraphics());
            } catch (NullPointerException e) {
                stoppedByCheck(e);
            }
        }
    }

    /** The checks throw in GameCanvas.hashString behind the splash; any other exception is a fault. */
    public static void stoppedByCheck(NullPointerException e) {
        StackTraceElement[] at = e.getStackTrace();
        if (at.length > 0 && !at[0].getMethodName().equals("hashString")) {
            throw e;
        }
    }

    /** A private field of one of the game's objects, read as the test sees it. */
    public static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * New game from the home menu to the hub's field. The story phase is set to the given one
     * while the hub loads, so that the opening scroll and events are passed by.
     */
    public static MenuScreen2 toHub(int phase) {
        toHomeMenu();
        Emu.key(-6);
        waitScreen(MenuScreen2.class, 100);
        final MenuScreen2 hub = (MenuScreen2) screen();
        GameHost.instance.game.state = phase;
        new Play() {
            protected boolean done() {
                return ((Integer) field(hub, "loadProgress")).intValue() >= 100;
            }
        }.within(200, "hub loaded");
        Emu.key(-5);
        new Play() {
            protected boolean done() {
                return ((Integer) field(hub, "state")).intValue() == 2 && !((Boolean) field(hub, "started")).booleanValue();
            }
        }.within(200, "hero walked into the field");
        return hub;
    }
}
