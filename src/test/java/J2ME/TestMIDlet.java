package J2ME;

/**
 * The program started behind the distributor's splash: startApp makes the hand-over that the
 * splash makes when its checks pass.
 */
public class TestMIDlet extends javax.microedition.midlet.MIDlet {

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
