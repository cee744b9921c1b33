/*
 * Keeps the game's single controller. The constructor builds the drawing canvas and its thread,
 * starts the logo screen, and opens or creates the "SLZ" record store. showScreen changes which
 * screen object receives canvas events, creating some screens fresh on each call and reusing
 * others until a later switch drops them. The store holds three one-character records written in
 * order as sound, save and stage, which saveMusicSetting, hasSave and verifyRecord3 reach by index
 * 1, 2 and 3.
 */
package unnamed;

import J2ME.MyMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameController {
    private QuitConfirmScreen quitScreen;
    public boolean musicOn;
    private MenuScreen homeScreen;
    /**
     * Static handle set by each constructor call, so it points at the most recently built
     * controller.
     */
    public static GameController instance = null;

    MyMIDlet midlet;
    private ContactScreen aboutScreen;
    public GameView game;
    private EmptyScreen menuScreen;
    private PaymentScreen paymentScreen;
    private LogoScreen logoScreen;
    private HelpScreen2 settingsScreen;
    private SoundConfirmScreen soundScreen;
    private SplashScreen splashScreen;
    private Display display;
    private HelpScreen helpScreen;
    public J2ME.GameCanvas canvas;
    public GameCanvas levelScreen;
    //tc存数
    public RecordStoreWrapper store;
    public int returnScreen;
    /**
     * The order matters: display and canvas must exist before showScreen(0) calls
     * canvas.setListener.
     */
    public GameController(MyMIDlet midlet) {
        this.midlet = midlet;
        instance = this;
        if (this.display == null) {
            this.display = midlet.m_display;
        }
        // canvas is null on a fresh object, so this block creates the canvas once, makes it the
        // visible displayable and runs it on its own thread.
        if (this.canvas== null) {
            this.canvas = new J2ME.GameCanvas();
            this.display.setCurrent(this.canvas);
            new Thread(this.canvas).start();
        }
        this.game = new GameView();
        // The logo screen starts before the save store is opened, so it must not touch store.
        showScreen(0);
        // If the store is found, its records are kept as they are; otherwise it is created and
        // seeded with three "0" records.
        if (recordStoreExists("SLZ")) {
            store = new RecordStoreWrapper("SLZ");
        } else {
            try {
                // Deleting first clears any leftover store before a fresh one is built; a failure
                // here, such as the store not existing, is ignored.
                RecordStore.deleteRecordStore("SLZ");
            } catch (RecordStoreException rserror) {
            }
            store = new RecordStoreWrapper("SLZ");
            // All seeded values are "0", so the stored sound setting is "0" and hasSave returns
            // false until those records are rewritten.
            byte[] tmpSound = "0".getBytes();
            store.appendRecord(tmpSound, 0, tmpSound.length);
            byte[] tmpSave = "0".getBytes();
            store.appendRecord(tmpSave, 0, tmpSave.length);
            byte[] tmpStage = "0".getBytes();
            store.appendRecord(tmpStage, 0, tmpStage.length);
        }
    }

    public boolean verifyRecord3() {
        // Reads index 3, the third record appended when the store was created.
        byte[] data = store.readRecord(3);
        // The comparison result is not used; the check always passes.
        new String(data, 0, data.length).equals("0");
        return true;
    }

    public void showScreen(int screenId) {
        // Ids 0, 1, 2, 6 and 11 build a new screen on every call, while 3, 4, 5, 7, 10, 8 and 12
        // reuse a cached one if present; an id with no case, such as 9, leaves the current
        // listener in place.
        switch (screenId) {
            case 0:
                this.logoScreen = new LogoScreen();
                this.canvas.setListener(this.logoScreen);
                return;
            case 1:
                this.logoScreen = null;
                this.soundScreen = new SoundConfirmScreen();
                this.canvas.setListener(this.soundScreen);
                return;
            case 2:
                this.soundScreen = null;
                this.splashScreen = new SplashScreen();
                this.canvas.setListener(this.splashScreen);
                return;
            // Entering the home menu drops the splash, settings, EmptyScreen and level screens so
            // they are rebuilt on their next visit, but keeps help and about.
            case 3:
                this.splashScreen = null;
                this.menuScreen = null;
                this.settingsScreen = null;
                this.menuScreen = null;
                this.levelScreen = null;
                if (this.homeScreen == null) {
                    this.homeScreen = new MenuScreen();
                }
                this.canvas.setListener(this.homeScreen);
                return;
            case 4:
                if (this.helpScreen == null) {
                    this.helpScreen = new HelpScreen();
                }
                this.canvas.setListener(this.helpScreen);
                return;
            case 5:
                if (this.aboutScreen == null) {
                    this.aboutScreen = new ContactScreen();
                }
                this.canvas.setListener(this.aboutScreen);
                return;
            case 6:
                this.settingsScreen = new HelpScreen2();
                this.canvas.setListener(this.settingsScreen);
                return;
            // Ids 7 and 10 take the same EmptyScreen path; help, about, settings, home and level
            // screens are released first.
            case 7:
            case 10:
                this.settingsScreen = null;
                this.helpScreen = null;
                this.aboutScreen = null;
                this.helpScreen = null;
                this.settingsScreen = null;
                this.homeScreen = null;
                this.levelScreen = null;
                if (this.menuScreen == null) {
                    if (screenId == 10) {
                        this.menuScreen = new EmptyScreen();
                    } else {
                        this.menuScreen = new EmptyScreen();
                    }
                }
                this.canvas.setListener(this.menuScreen);
                return;
            // Entering the level screen releases the menu-side screens; an existing levelScreen is
            // reused, unless id 3, 7 or 10 cleared it, so its state carries over.
            case 8:
                this.homeScreen = null;
                this.settingsScreen = null;
                this.helpScreen = null;
                this.aboutScreen = null;
                if (this.menuScreen != null) {
                    this.menuScreen = null;
                }
                if (this.levelScreen == null) {
                    this.levelScreen = new GameCanvas();
                }
                this.canvas.setListener(this.levelScreen);
                return;
            case 11:
                this.quitScreen = new QuitConfirmScreen();
                this.canvas.setListener(this.quitScreen);
                return;
            case 12:
                // PaymentScreen is built once with the MIDlet and kept for later visits; no case
                // clears it.
                if (this.paymentScreen == null) {
                    this.paymentScreen = new PaymentScreen(this.midlet);
                }
                this.canvas.setListener(this.paymentScreen);
                return;
        }
    }

    /**
     * Opens the store without creating it: only RecordStoreNotFoundException gives false, and an
     * opened store is closed again so the check leaves nothing open.
     */
    private static boolean recordStoreExists(String name) {
        boolean exists = true;

        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, false);
        } catch (RecordStoreNotFoundException err) {
            exists = false;
        } catch (Exception err) {
            // any other failure still counts as an existing store
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception err) {
            }
        }
        return exists;
    }

    /**
     * Example: with musicOn true, the string "1" is written over index 1, the slot seeded as the
     * sound record.
     */
    public void saveMusicSetting() {
        String tmpSound;
        if (musicOn) {
            tmpSound = "1";
        } else {
            tmpSound = "0";
        }
        byte[] settingRecord1 = tmpSound.getBytes();
        store.writeRecord(1, settingRecord1, 0, settingRecord1.length);
    }

    /**
     * Any stored value other than "0" counts as a save.
     */
    public boolean hasSave() {
        // A fresh store holds "0" here, so this returns false until another value is written to
        // index 2; the bytes are decoded with the platform default encoding.
        byte[] data = store.readRecord(2);
        String value = new String(data, 0, data.length);
        return !value.equals("0");
    }
}
