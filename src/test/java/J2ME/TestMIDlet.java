package J2ME;

/**
 * The program started behind the distributor's splash: startApp makes the hand-over that the
 * splash makes when its checks pass.
 */
public class TestMIDlet extends MyMIDlet {

    protected void startApp() {
        resume();
        refresh();
    }
}
