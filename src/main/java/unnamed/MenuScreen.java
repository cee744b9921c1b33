/*
 * Runs the main menu. Each paint call draws one animation frame, while onKey only changes the
 * selection or starts the exit slide. After the screen wipe ends, the menu bar slides up by 4
 * pixels a frame, and a confirm key is accepted only once the bar has fully arrived. Confirming
 * makes later frames slide the bar back down; once it is out of view, the selected entry's action
 * runs, from continuing a saved game to opening another screen through GameHost.showScreen.
 * Whether a save exists is read once while loading images, and it sets both the number of entries
 * and which action each entry maps to.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;

public final class MenuScreen
    implements Screen
{
    /**
     * Index into labelImages. The left and right keys wrap it, so it stays between 0 and
     * labelImages.length - 1.
     */
    private int selectedIndex;
    /**
     * One label image per menu entry. Its length is the entry count: 6 with a save and 5 without.
     */
    private Image[] labelImages;
    /**
     * Horizontal offsets for the two arrow icons, stepped through one entry per paint by
     * wobbleIndex.
     */
    private int[] wobbleTable;
    private int wobbleIndex;
    /**
     * Read from GameHost once in loadImages. It selects the label set, the status text ids and
     * which switch handles the confirmed entry.
     */
    private boolean hasSave;
    /**
     * Vertical offsets added to the title's y position, stepped through one entry per paint by
     * bobIndex, so the title bobs by up to 3 pixels.
     */
    private int[] bobTable;
    private int bobIndex;
    /**
     * Set by a confirm key. While true, each frame after the wipe moves the bar down until the
     * selected action runs.
     */
    private boolean exiting;
    private Image[] titleImages;
    /**
     * Vertical displacement of the menu bar and its arrows. It starts at 30 and falls by 4 a frame
     * to -2 (30, 26, ..., 2, -2). While exiting it rises by 4 until it passes 28: from -2 that
     * takes 8 frames, reaching 30, which is clamped to 28.
     */
    private int slideOffset;
    /**
     * Drop-in amount added to the title's y position. It grows by 50 per paint and is clamped at
     * 320, so the title starts at y -270 and reaches its resting y of 50 after seven paints.
     */
    private int scrollY;

    public MenuScreen()
    {
        // Every value in both tables appears twice, so each offset is held for two frames.
        wobbleTable = new int[]
            {0,
            0, 1, 1, 2, 2, 1, 1};
        bobTable = new int[]
            {0,
            0, 1, 1, 2, 2, 3, 3, 2, 2,
            1, 1};
        slideOffset = 30;
        // Must run before any paint, because it sets hasSave and fills the image arrays that paint
        // indexes.
        loadImages();
        GameHost.instance.returnScreen = 0;
        GameHost.instance.game.commandBarShown = true;
        GameHost.instance.game.commandBarOpen = true;
        scrollY = 0;
        GameHost.instance.game.hero.setFacing(3);
        // Starts the screen wipe. Paint shows only the wipe until drawWipe(g, 0) stops returning
        // true, and the bar's slide waits for wipeDone.
        GameHost.instance.game.startWipe();
    }

    @Override
    public final void paint(Graphics g) {
        GameCanvas world = GameHost.instance.game;

        // While the first wipe pass returns true, the frame ends here, so none of the menu's
        // counters advance.
        if (world.drawWipe(g, 0)) {
            return;
        }
        world.drawMenu(g);

        if (exiting) {
            // When exiting, the title moves 10 pixels for each pixel of slideOffset; for example,
            // at slideOffset 28 it is drawn 280 pixels higher.
            g.drawImage(titleImages[1], 120, (50 + bobTable[bobIndex]) - 320 + scrollY - (10 * slideOffset), Graphics.TOP | Graphics.HCENTER);
        }
        else {
            g.drawImage(titleImages[1], 120, (50 + bobTable[bobIndex]) - 320 + scrollY, Graphics.TOP | Graphics.HCENTER);
        }

        // Wraps bobIndex back to 0 after the last of the table's 12 entries.
        if (bobIndex < bobTable.length - 1)
        {
            bobIndex++;
        }
        else {
            bobIndex = 0;
        }
        if (scrollY < 320) {
            scrollY += 50;
            if (scrollY > 320) {
                scrollY = 320;
            }
        }

        // The bar, label and arrows are all offset by slideOffset, so they move together during
        // both slides.
        world.drawFramedBox(g, 0, -65 + slideOffset, 240, 50, 0, 320, false);
        g.setColor(16777215);
        g.drawImage(labelImages[selectedIndex], 120, 267 + slideOffset, Graphics.TOP | Graphics.HCENTER);
        // Both arrows use the same table value in opposite directions, so they spread apart and
        // close in around the label together.
        g.drawImage(world.iconImages[11], 86 + wobbleTable[wobbleIndex], 272 + slideOffset, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(world.iconImages[12], 154 - wobbleTable[wobbleIndex], 272 + slideOffset, Graphics.TOP | Graphics.HCENTER);
        wobbleIndex++;
        if (wobbleIndex >= wobbleTable.length) {
            wobbleIndex = 0;
        }

        // Status text ids follow the label images. With a save, entry i uses id 23 + i and label
        // i; without one, it uses id 24 + i and label i + 1. So entry 0 without a save shows the
        // same text as entry 1 with one.
        if (hasSave) {
            world.setStatusText(0, 1, 23 + selectedIndex, "");
        }
        else {
            world.setStatusText(0, 1, 24 + selectedIndex, "");
        }
        world.drawMessage(g);

        // Second wipe pass, drawn over the finished menu frame.
        world.drawWipe(g, 1);

        // Neither slide moves until the wipe has finished.
        if (world.wipeDone) {
            if (exiting) {
                slideOffset += 4;
                // Passing 28 ends the exit: the bar is clamped, exiting and the scroll are reset,
                // and the selected entry's action runs once.
                if (slideOffset > 28) {
                    slideOffset = 28;
                    exiting = false;

                    world.commandBarShown = false;
                    world.commandBarOpen = false;
                    scrollY = 0;

                    // The two switches hold the same actions, but the one without a save has no
                    // continue entry, so each later action sits one index lower.
                    if (hasSave) {
                        switch (selectedIndex) {
                        case 0:
                            // Continue game
                            world.hero.init();
                            GameHost.instance.returnScreen = 1;
                            try {
                                // Record 2 holds the saved game. A record whose text is exactly
                                // "0" is treated as empty: nothing is read, and screen 7 is still
                                // shown.
                                byte[] record = GameHost.instance.store.readRecord(2);
                                String str = new String(record, 0, record.length);
                                if (!str.equals("0")) {
                                    // Fields are read in a fixed order that must match the order
                                    // they were written: length-prefixed lists first, then
                                    // fixed-size arrays, then single ints, and a boolean last.
                                    // Changing the order on either side shifts every later field.
                                    ByteArrayInputStream bais = new ByteArrayInputStream(record);
                                    DataInputStream dis = new DataInputStream(bais);

                                    // Each list is preceded by its element count. Entries are
                                    // appended to the hero's vectors after whatever hero.init left
                                    // in them.
                                    int count = dis.readInt();
                                    for (int i = 0; i < count; i++) {
                                        int id = dis.readInt();
                                        // Ids are looked up in itemTable. An unknown id adds null
                                        // to the list.
                                        UnitEntry item = (UnitEntry) world.itemTable.get(Integer.valueOf("" + id));
                                        world.hero.inventoryItems.addElement(item);
                                    }

                                    int countsLength = dis.readInt();
                                    for (int i = 0; i < countsLength; i++) {
                                        int amount = dis.readInt();
                                        // Counts, grades and status values are kept in the vectors
                                        // as decimal strings, not as ints.
                                        world.hero.inventoryCounts.addElement("" + amount);
                                    }

                                    int gradesLength = dis.readInt();
                                    for (int i = 0; i < gradesLength; i++) {
                                        int grade = dis.readInt();
                                        world.hero.inventoryGrades.addElement("" + grade);
                                    }

                                    int statusLength = dis.readInt();
                                    for (int i = 0; i < statusLength; i++) {
                                        int status = dis.readInt();
                                        world.hero.inventoryStatus.addElement("" + status);
                                    }

                                    int storedCount = dis.readInt();
                                    for (int i = 0; i < storedCount; i++) {
                                        int storedId = dis.readInt();
                                        UnitEntry item = (UnitEntry) world.itemTable.get(Integer.valueOf("" + storedId));
                                        world.hero.storageItems.addElement(item);
                                    }

                                    int storedCountsLength = dis.readInt();
                                    for (int i = 0; i < storedCountsLength; i++) {
                                        int amount = dis.readInt();
                                        world.hero.storageCounts.addElement("" + amount);
                                    }

                                    int storedGradesLength = dis.readInt();
                                    for (int i = 0; i < storedGradesLength; i++) {
                                        int grade = dis.readInt();
                                        world.hero.storageGrades.addElement("" + grade);
                                    }

                                    // Array fields carry no length in the record. Their sizes come
                                    // from the hero's arrays, and taskSlots is read row by row
                                    // using the width of its first row.
                                    for (int r = 0; r < world.hero.taskSlots.length; r++) {
                                        for (int c = 0; c < world.hero.taskSlots[0].length; c++) {
                                            world.hero.taskSlots[r][c] = dis.readInt();
                                        }
                                    }

                                    for (int i = 0; i < world.hero.huntsOpened.length; i++) {
                                        world.hero.huntsOpened[i] = dis.readInt();
                                    }

                                    for (int i = 0; i < world.hero.recipeKnown.length; i++) {
                                        world.hero.recipeKnown[i] = dis.readInt();
                                    }

                                    for (int i = 0; i < world.hero.skillSlots.length; i++) {
                                        world.hero.skillSlots[i] = dis.readInt();
                                    }

                                    for (int i = 0; i < world.hero.unlockFlags.length; i++) {
                                        world.hero.unlockFlags[i] = dis.readInt();
                                    }

                                    for (int i = 0; i < world.hero.equippedItems.length; i++) {
                                        world.hero.equippedItems[i] = dis.readInt();
                                    }

                                    world.hero.huntRow = dis.readInt();
                                    world.hero.money = dis.readInt();
                                    world.hero.hp = dis.readInt();
                                    world.hero.mp = dis.readInt();
                                    world.hero.stamina = dis.readInt();
                                    world.hero.maxHp = dis.readInt();
                                    world.hero.maxMp = dis.readInt();
                                    world.hero.maxStamina = dis.readInt();
                                    world.hero.huntPoints = dis.readInt();
                                    world.hero.rank = dis.readInt();
                                    world.hero.experience = dis.readInt();
                                    world.hero.attackPower = dis.readInt();
                                    world.hero.defense = dis.readInt();
                                    world.hero.critChance = dis.readInt();
                                    world.hero.tier = dis.readInt();
                                    world.hero.experience = dis.readInt();
                                    world.hero.weaponType = dis.readInt();
                                    // world.state is restored along with the hero, before screen 7
                                    // is shown.
                                    world.state = dis.readInt();
                                    world.hero.hasPet = dis.readBoolean();
                                }
                            }
                            catch (Exception ex) {
                                // A failed read or lookup is only printed. Fields read so far keep
                                // their new values, the rest keep their earlier ones, and screen 7
                                // is still shown.
                                ex.printStackTrace();
                            }
                            GameHost.instance.showScreen(7);
                            break;
                        case 1:
                            // New game
                            world.state = 0;
                            // A new game sets the world state and stage to fixed starting values
                            // before hero.init runs.
                            GameState.stageLevel = 9;
                            GameState.stageMode = 0;
                            GameHost.instance.returnScreen = 1;
                            world.hero.init();
                            GameHost.instance.showScreen(7);
                            break;
                        case 2:
                            // Entries that open another screen turn the command bar back on,
                            // because it was hidden when the slide ended.
                            world.commandBarShown = true;
                            world.commandBarOpen = true;
                            world.setStatusText(0, 3, -1, "");
                            // returnScreen goes back to 0, the value the constructor set, before
                            // the next screen opens.
                            GameHost.instance.returnScreen = 0;
                            GameHost.instance.showScreen(6);
                            break;
                        case 3:
                            world.commandBarShown = true;
                            world.commandBarOpen = true;
                            world.setStatusText(0, 3, -1, "");
                            GameHost.instance.returnScreen = 0;
                            GameHost.instance.showScreen(4);
                            break;
                        case 4:
                            world.commandBarShown = true;
                            world.commandBarOpen = true;
                            GameHost.instance.showScreen(5);
                            break;
                        case 5:
                            GameHost.instance.showScreen(11);
                            break;
                        }
                    }
                    else {
                        switch (selectedIndex) {
                        case 0:
                            // New game
                            if (!GameHost.instance.loadSave()) {
                                GameHost.instance.showScreen(12);
                            }
                            else {
                                GameHost.instance.showScreen(7);
                            }
                            world.state = 0;
                            GameState.stageLevel = 9;
                            GameState.stageMode = 0;
                            world.hero.init();
                            GameHost.instance.returnScreen = 1;
                            break;
                        case 1:
                            world.commandBarShown = true;
                            world.commandBarOpen = true;
                            world.setStatusText(0, 3, -1, "");
                            GameHost.instance.returnScreen = 0;
                            GameHost.instance.showScreen(6);
                            break;
                        case 2:
                            world.commandBarShown = true;
                            world.commandBarOpen = true;
                            world.setStatusText(0, 3, -1, "");
                            GameHost.instance.returnScreen = 0;
                            GameHost.instance.showScreen(4);
                            break;
                        case 3:
                            world.commandBarShown = true;
                            world.commandBarOpen = true;
                            GameHost.instance.showScreen(5);
                            break;
                        case 4:
                            GameHost.instance.showScreen(11);
                            break;
                        }
                    }
                }
            }
            else {
                // Slide-in: the bar keeps moving up until slideOffset is no longer above 0, and
                // confirm keys are ignored until then.
                if (slideOffset > 0) {
                    slideOffset -= 4;
                }
            }
        }
    }

    @Override
    public final void onKey(int key) {
        switch (key) {
        // -7 opens screen 11 at once, with no exit slide. That is the same screen the last entry
        // opens.
        case -7:
            GameHost.instance.showScreen(11);
            break;
        // -3 and KEY_NUM4 move the selection back, wrapping from the first entry to the last.
        case Canvas.KEY_NUM4:
        case -3:
            if (selectedIndex > 0) {
                selectedIndex--;
            }
            else {
                selectedIndex = labelImages.length - 1;
            }
            break;
        case -6:
        case Canvas.KEY_NUM5:
        case -5:
            // A confirm key only starts the exit once the slide-in has finished. A key pressed
            // earlier is dropped, not queued.
            if (slideOffset <= 0) {
                exiting = true;
            }
            break;
        case -4:
        case Canvas.KEY_NUM6:
            // -4 and KEY_NUM6 move the selection forward, wrapping from the last entry to 0.
            if (selectedIndex < labelImages.length - 1) {
                selectedIndex++;
            }
            else {
                selectedIndex = 0;
            }
            break;
        }
    }

    /**
     * Left empty because all animation and state changes happen in paint and onKey.
     */
    @Override
    public final void update()
    {
    }

    /**
     * Loads the menu images
     */
    private void loadImages()
    {
        // Any exception is ignored. hasSave is set before the first image loads, so it keeps its
        // value even if an image fails.
        try
        {
            // With a save the menu has 6 labels, wenzi0 to wenzi5. Without one it has 5, wenzi1
            // to wenzi5, so the first item is dropped and the rest keep their images.
            hasSave = GameHost.instance.hasSave();
            if (hasSave) {
                labelImages = new Image[6];
                for (int i = 0; i < labelImages.length; i++) {
                    labelImages[i] = Image.createImage("/menu/wenzi" + i + ".png");
                }
            }
            else {
                labelImages = new Image[5];
                for (int i = 0; i < labelImages.length; i++) {
                    labelImages[i] = Image.createImage("/menu/wenzi" + (i + 1) + ".png");
                }
            }
            titleImages = new Image[2];
            titleImages[0] = Image.createImage("/menu/menu1.png");
            titleImages[1] = Image.createImage("/menu/biaoti.png");
        }
        catch (Exception ex) {
        }
    }
}
