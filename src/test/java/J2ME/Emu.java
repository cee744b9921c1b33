package J2ME;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs each test method on a fresh start of the program in MicroEmulator (headless, 240x320,
 * the emulator's own MIDlet class loader). TestMIDlet begins behind the splash. The method body
 * runs on a copy of the test class loaded by the MIDlet's class loader, so it sees the game's own
 * classes and statics; this class stays with the system loader and sends the keys.
 */
public class Emu extends BlockJUnit4ClassRunner {

    /** One frame of J2ME.GameCanvas's loop. */
    public static final int FRAME = 60;

    public Emu(Class klass) throws InitializationError {
        super(klass);
    }

    protected Statement methodInvoker(final FrameworkMethod method, Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                MIDlet midlet = start();
                try {
                    Class copy = midlet.getClass().getClassLoader().loadClass(getTestClass().getName());
                    copy.getMethod(method.getName()).invoke(copy.newInstance());
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                } finally {
                    stop(midlet);
                }
            }
        };
    }

    private static MIDlet start() {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--logCallLocation", "false",
                "J2ME.TestMIDlet", "--propertiesjad", "target/classes/game.jad"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        ((MIDletClassLoader) midlet.getClass().getClassLoader()).disableClassPreporcessing(Emu.class);
        return midlet;
    }

    /** Ends the canvas loop of a finished run so that it does not go on beside the next one. */
    private static void stop(MIDlet midlet) throws Exception {
        Object host = midlet.getClass().getClassLoader().loadClass("unnamed.GameHost").getField("instance").get(null);
        if (host != null) {
            Object canvas = host.getClass().getField("canvas").get(host);
            Field running = canvas.getClass().getDeclaredField("running");
            running.setAccessible(true);
            running.setBoolean(canvas, false);
        }
    }

    /** Presses and releases a key, as the device does. */
    public static void key(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        frames(1);
        // A key that ends the MIDlet leaves nobody to receive its release.
        if (MIDletBridge.getMIDletContext() != null) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        }
        frames(1);
    }

    /** Holds a key down for the given number of frames, then lets it go. */
    public static void hold(int code, int frames) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        frames(frames);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        frames(1);
    }

    /** The system's interruption alone: the loop stays idle, as no return follows. */
    public static void pause() {
        MIDletBridge.getMIDletAccess().pauseApp();
        frames(3);
    }

    /** The system's interruption and return, as the device's application manager sends them. */
    public static void pauseAndResume() throws Exception {
        pause();
        MIDletBridge.getMIDletAccess().startApp();
        frames(3);
    }

    public static void frames(int n) {
        try {
            Thread.sleep((long) n * FRAME);
        } catch (InterruptedException e) {
        }
    }
}
