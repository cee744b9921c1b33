/*
 * Builds the platform canvas and starts its thread, registers itself as the static instance and
 * switches screens by numeric code. Screens are created as they are needed, and references to the
 * ones left behind are dropped. Screens reach the shared game helper, the sound settings and the
 * record store through instance. The record store "SLZ" holds small text records: record 1 holds
 * the music setting ("1" or "0"), hasSave reads record 2 and loadSave reads record 3. The
 * constructor sets instance and game before showScreen(0), because screen constructors reach the
 * host through them.
 */
package unnamed;

import J2ME.MyMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameHost {
    private PaymentScreen  paymentScreen;
    private LogoScreen     logoScreen;
    private SoundScreen    soundScreen;
    private SplashScreen   splashScreen;
    private MenuScreen     homeScreen;
    private SettingsScreen settingsScreen;
    private HelpScreen     helpScreen;
    private AboutScreen    aboutScreen;
    public  MenuScreen2    menuScreen;
    public  GameState      levelScreen;
    private IntroScreen    quitScreen;

    /**
     * Platform canvas that runs on its own thread; showScreen hands it the active screen through
     * setScreen.
     */
    public J2ME.GameCanvas canvas;

    public Settings        sound;
    public RecordStorage   store;

    public boolean    musicOn;

    public boolean    ready  = true;
    private Display   display;
    MyMIDlet  midlet;

    /**
     * Set by the constructor. Every screen reaches the host through it, so it must be set before
     * any screen is built.
     */
    public static GameHost instance = null;

    /**
     * Shared drawing and state helper. AboutScreen and SplashScreen read it in their constructors,
     * so it is built before the first showScreen call.
     */
    public GameCanvas game;
    public int        returnScreen;

    public GameHost(MyMIDlet midlet) {
        instance = this;
        this.midlet = midlet;

        if (display == null) {
            display = midlet.m_display;
        }

        if (canvas == null) {
            canvas = new J2ME.GameCanvas();
            display.setCurrent(canvas);

            // The canvas runs as a Runnable on a new thread; showScreen(0) sets its first screen
            // right after.
            new Thread(canvas).start();
        }

        game = new GameCanvas();
        showScreen(0);

        String tmpStr = "SLZ";
        // On first run the store is recreated and seeded with three "0" records. Record numbers 1
        // to 3 are the ones saveMusicSetting, hasSave and loadSave use.
        if (recordStoreExists(tmpStr)) {
            store = new RecordStorage(tmpStr);
        } else {

            try {
                // Clears any leftover store under this name first; if deleting fails, the
                // exception is ignored and creation goes ahead.
                RecordStore.deleteRecordStore(tmpStr);
            } catch (RecordStoreException ex) {}

            store = new RecordStorage(tmpStr);
            tmpStr = "0";
            byte b[] = tmpStr.getBytes();
            store.appendRecord(b, 0, b.length);

            tmpStr = "0";
            b = tmpStr.getBytes();
            store.appendRecord(b, 0, b.length);

            tmpStr = "0";
            b = tmpStr.getBytes();
            store.appendRecord(b, 0, b.length);
        }
    }

    /**
     * Decodes record 3 as text with the platform default charset and compares it with "0".
     */
    public final boolean loadSave() {
        int     i;

        i     = 0;
        byte tmpArr[];
        String tmpStr;
        tmpArr = store.readRecord(3);
        tmpStr = new String(tmpArr, i, tmpArr.length);
        if (tmpStr.equals("0")) {
            return true;
        }
        return true;
    }

    /**
     * Codes: 0 logo, 1 SoundScreen, 2 title, 3 home, 4 help, 5 about, 6 settings, 7 and 10
     * MenuScreen2, 8 game, 11 IntroScreen, 12 activation. Screens that are left behind are set
     * to null.
     */
    public final void showScreen(int screen) {
        switch (screen) {
            case 0: // show logo screen
                logoScreen = new LogoScreen();
                canvas.setScreen(logoScreen);
                break;

            case 1:
                logoScreen = null;
                soundScreen = new SoundScreen();
                canvas.setScreen(soundScreen);
                break;
            case 2: // show title screen
                soundScreen = null;
                splashScreen = new SplashScreen();
                canvas.setScreen(splashScreen);
                break;
            case 3: // show home screen
                splashScreen = null;
                menuScreen = null;
                settingsScreen = null;
                menuScreen = null;
                levelScreen = null;
                // The home screen is reused if it already exists, and music track 0 starts only
                // when a new one is built.
                if (homeScreen == null) {
                    homeScreen = new MenuScreen();
                    instance.sound.play(0);
                }
                canvas.setScreen(homeScreen);
                break;
            case 4: // show help screen
                if (helpScreen == null) {
                    helpScreen = new HelpScreen();
                }
                canvas.setScreen(helpScreen);
                break;
            case 5: // show about screen
                if (aboutScreen == null) {
                    aboutScreen = new AboutScreen();
                }
                canvas.setScreen(aboutScreen);
                break;

            case 6:
                settingsScreen = new SettingsScreen();
                canvas.setScreen(settingsScreen);
                break;
            case 7:
            case 10:
                settingsScreen = null;
                helpScreen = null;
                aboutScreen = null;
                helpScreen = null;
                settingsScreen = null;
                homeScreen = null;
                levelScreen = null;
                instance.game.releaseMenuImages();
                // Sound is stopped and a MenuScreen2 built only when none is held; otherwise the
                // existing one is shown again.
                if (menuScreen == null) {
                    instance.sound.stopAll();
                    if (screen == 10) {
                        menuScreen = new MenuScreen2();
                    } else {
                        menuScreen = new MenuScreen2();
                    }

                }
                canvas.setScreen(menuScreen);
                break;

            case 8: // show game screen
                homeScreen = null;
                settingsScreen = null;
                helpScreen = null;
                aboutScreen = null;
                // Before the game screen opens, the menu's sprites 1 to 4 release their images and
                // are disposed, so the menu screen's array needs at least five entries.
                if (menuScreen != null) {
                    for (int i = 1; i < 5; i++) {
                        menuScreen.sprites[i].releaseImages();
                        menuScreen.sprites[i].dispose();
                    }
                    menuScreen = null;
                }
                instance.game.releaseMenuImages();
                if (levelScreen == null) {
                    instance.sound.stopAll();
                    levelScreen = new GameState();
                }
                canvas.setScreen(levelScreen);
                break;

            case 11:
                quitScreen = new IntroScreen();
                canvas.setScreen(quitScreen);
                break;

            case 12:
                // The payment screen is built once, with the midlet, and reused on later visits.
                if (paymentScreen == null) {
                    instance.sound.stopAll();
                    paymentScreen = new PaymentScreen(midlet);
                }
                canvas.setScreen(paymentScreen);
                break;

        }
    }

    /**
     * Opens the store without creating it. Only RecordStoreNotFoundException makes the result
     * false; any other exception leaves it true. Errors from the close in finally are swallowed.
     */
    private static boolean recordStoreExists(String name) {
        boolean exists = true;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, false);
        } catch (RecordStoreNotFoundException _ex) {
            exists = false;
        } catch (Exception _ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception _ex) {
            }
        }

        return exists;
    }

    /**
     * Writes "1" or "0" from musicOn into record 1.
     */
    public final void saveMusicSetting() {
        String tmpStr;
        if (musicOn) {
            tmpStr = "1";
        } else {
            tmpStr = "0";
        }
        byte b[] = tmpStr.getBytes();
        store.writeRecord(1, b, 0, b.length);
    }

    public final boolean hasSave() {
        boolean flag;
        // Reads record 2, the saved game. Anything other than "0" means there is a save.
        byte b[] = store.readRecord(2);
        String tmpStr = new String(b, 0, b.length);

        flag = !tmpStr.equals("0");
        return flag;
    }

}
