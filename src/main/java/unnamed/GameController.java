package unnamed;

import J2ME.MyMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Central screen switcher with one live instance. Each screen is handed to the shared canvas as
 * its listener, and only that listener receives keys and frames.
 */
public final class GameController {
    private QuitConfirmScreen exitScreen;
    public boolean soundEnabled;
    private MenuScreen playScreen;
    public static GameController instance = null;

    MyMIDlet midlet;
    private ContactScreen scoreScreen;
    public GameView config;
    private EmptyScreen gameplayScreen;
    private PaymentScreen aboutScreen;
    private LogoScreen logoScreen;
    private HelpScreen2 helpScreen;
    private SoundConfirmScreen titleScreen;
    private SplashScreen levelScreen;
    private Display display;
    private HelpScreen settingsScreen;
    public J2ME.GameCanvas gameCanvas;
    public GameCanvas pauseScreen;
    //tc存数
    public RecordStoreWrapper saveData;
    public int stage;
    public GameController(MyMIDlet midlet) {
        this.midlet = midlet;
        // Set before any screen is built so that screens can reach the controller through the
        // static field during construction.
        instance = this;
        if (this.display == null) {
            this.display = midlet.m_display;
        }
        // The canvas and its thread are created once per controller, and the canvas is shown
        // immediately.
        if (this.gameCanvas== null) {
            this.gameCanvas = new J2ME.GameCanvas();
            this.display.setCurrent(this.gameCanvas);
            new Thread(this.gameCanvas).start();
        }
        this.config = new GameView();
        // The logo screen starts before the save store is opened, so it must not touch saveData.
        switchScreen(0);
        // Any open failure other than "not found" counts as an existing store, so its records are
        // kept as they are.
        if (recordExists("SLZ")) {
            saveData = new RecordStoreWrapper("SLZ");
        } else {
            try {
                // Clears a partial store if one is present. The "not found" failure is ignored.
                RecordStore.deleteRecordStore("SLZ");
            } catch (RecordStoreException rserror) {
            }
            // A fresh store receives three records holding "0". Record IDs start at 1, so IDs 1 to
            // 3 are in order of appending.
            saveData = new RecordStoreWrapper("SLZ");
            byte[] tmpSound = "0".getBytes();
            saveData.appendRecord(tmpSound, 0, tmpSound.length);
            byte[] tmpMusic = "0".getBytes();
            saveData.appendRecord(tmpMusic, 0, tmpMusic.length);
            byte[] tmpStage = "0".getBytes();
            saveData.appendRecord(tmpStage, 0, tmpStage.length);
        }
    }

    public boolean verifyRecord3() {
        byte[] data = saveData.readRecord(3);
        // The comparison result is not used; the check always passes.
        new String(data, 0, data.length).equals("0");
        return true;
    }

    /**
     * Unknown IDs leave the current listener unchanged. Screens dropped to null here become
     * collectable and are rebuilt on the next visit. Screens kept non-null are reused with their
     * state.
     */
    public void switchScreen(int screenId) {
        switch (screenId) {
            case 0:
                this.logoScreen = new LogoScreen();
                this.gameCanvas.setListener(this.logoScreen);
                return;
            case 1:
                this.logoScreen = null;
                this.titleScreen = new SoundConfirmScreen();
                this.gameCanvas.setListener(this.titleScreen);
                return;
            case 2:
                this.titleScreen = null;
                this.levelScreen = new SplashScreen();
                this.gameCanvas.setListener(this.levelScreen);
                return;
            case 3:
                this.levelScreen = null;
                this.gameplayScreen = null;
                this.helpScreen = null;
                this.gameplayScreen = null;
                this.pauseScreen = null;
                if (this.playScreen == null) {
                    this.playScreen = new MenuScreen();
                }
                this.gameCanvas.setListener(this.playScreen);
                return;
            case 4:
                if (this.settingsScreen == null) {
                    this.settingsScreen = new HelpScreen();
                }
                this.gameCanvas.setListener(this.settingsScreen);
                return;
            case 5:
                if (this.scoreScreen == null) {
                    this.scoreScreen = new ContactScreen();
                }
                this.gameCanvas.setListener(this.scoreScreen);
                return;
            case 6:
                this.helpScreen = new HelpScreen2();
                this.gameCanvas.setListener(this.helpScreen);
                return;
            // IDs 7 and 10 both lead to the same screen and clear every menu-side screen first.
            case 7:
            case 10:
                this.helpScreen = null;
                this.settingsScreen = null;
                this.scoreScreen = null;
                this.settingsScreen = null;
                this.helpScreen = null;
                this.playScreen = null;
                this.pauseScreen = null;
                if (this.gameplayScreen == null) {
                    if (screenId == 10) {
                        this.gameplayScreen = new EmptyScreen();
                    } else {
                        this.gameplayScreen = new EmptyScreen();
                    }
                }
                this.gameCanvas.setListener(this.gameplayScreen);
                return;
            case 8:
                this.playScreen = null;
                this.helpScreen = null;
                this.settingsScreen = null;
                this.scoreScreen = null;
                if (this.gameplayScreen != null) {
                    this.gameplayScreen = null;
                }
                if (this.pauseScreen == null) {
                    // This is the package's own GameCanvas type, not the J2ME canvas that drives
                    // the loop.
                    this.pauseScreen = new GameCanvas();
                }
                this.gameCanvas.setListener(this.pauseScreen);
                return;
            case 11:
                this.exitScreen = new QuitConfirmScreen();
                this.gameCanvas.setListener(this.exitScreen);
                return;
            case 12:
                if (this.aboutScreen == null) {
                    this.aboutScreen = new PaymentScreen(this.midlet);
                }
                this.gameCanvas.setListener(this.aboutScreen);
                return;
        }
    }

    /**
     * Opens without creating, and always closes any store it opened.
     */
    private static boolean recordExists(String name) {
        boolean exists = true;

        RecordStore str = null;
        try {
            str = RecordStore.openRecordStore(name, false);
        } catch (RecordStoreNotFoundException err) {
            exists = false;
        } catch (Exception err) {
            // any other failure still counts as an existing store
        } finally {
            try {
                if (str != null) {
                    str.closeRecordStore();
                }
            } catch (Exception err) {
            }
        }
        return exists;
    }

    public void saveSoundSetting() {
        String tmpSound;
        if (soundEnabled) {
            tmpSound = "1";
        } else {
            tmpSound = "0";
        }
        byte[] settingRecord1 = tmpSound.getBytes();
        saveData.writeRecord(1, settingRecord1, 0, settingRecord1.length);
    }

    /**
     * Any stored value other than "0" counts as enabled.
     */
    public boolean loadSoundSetting() {
        int pos = 2;
        byte[] data = saveData.readRecord(pos);
        String value = new String(data, 0, data.length);
        return !value.equals("0");
    }
}
