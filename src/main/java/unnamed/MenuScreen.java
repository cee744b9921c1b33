package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;

public final class MenuScreen
    implements Screen
{
    private int selectedIndex;
    private Image[] labelImages;
    private int[] wobbleTable;
    private int wobbleIndex;
    private boolean hasSave;
    private int[] bobTable;
    private int bobIndex;
    private boolean exiting;
    private Image[] titleImages;
    private int slideOffset;
    private int scrollY;

    public MenuScreen()
    {
        // Horizontal offsets for the arrow pair, advanced one entry per paint.
        wobbleTable = new int[]
            {0,
            0, 1, 1, 2, 2, 1, 1};
        // Vertical bob for the title, 12 entries long and advanced one entry per paint.
        bobTable = new int[]
            {0,
            0, 1, 1, 2, 2, 3, 3, 2, 2,
            1, 1};
        // The panel starts 30 px low and slides up by 4 per action frame. Selection is accepted
        // only once the offset reaches 0 or below, which from 30 means -2.
        slideOffset = 30;
        loadImages();
        GameHost.app.phase = 0;
        GameHost.app.world.keysEnabled = true;
        GameHost.app.world.renderEnabled = true;
        scrollY = 0;
        GameHost.app.world.game.setStage(3);
        GameHost.app.world.reset();
    }

    @Override
    public final void paint(Graphics g) {
        GameWorld world = GameHost.app.world;

        if (world.handleOverlay(g, 0)) {
            return;
        }
        world.drawWorld(g);

        if (exiting) {
            // While exiting, the title also lifts by 10 px per unit of slideOffset.
            g.drawImage(titleImages[1], 120, (50 + bobTable[bobIndex]) - 320 + scrollY - (10 * slideOffset), 17);
        }
        else {
            g.drawImage(titleImages[1], 120, (50 + bobTable[bobIndex]) - 320 + scrollY, 17);
        }

        if (bobIndex < bobTable.length - 1)
        {
            bobIndex++;
        }
        else {
            bobIndex = 0;
        }
        // scrollY runs 0, 50, ... 300 and then clamps to 320. With the -320 term, the title drops
        // from 270 px above its place to a rest at y = 50 plus the bob.
        if (scrollY < 320) {
            scrollY += 50;
            if (scrollY > 320) {
                scrollY = 320;
            }
        }

        world.drawPanel(g, 0, -65 + slideOffset, 240, 50, 0, 320, false);
        g.setColor(16777215);
        g.drawImage(labelImages[selectedIndex], 120, 267 + slideOffset, 17);
        g.drawImage(world.images[11], 86 + wobbleTable[wobbleIndex], 272 + slideOffset, 17);
        g.drawImage(world.images[12], 154 - wobbleTable[wobbleIndex], 272 + slideOffset, 17);
        wobbleIndex++;
        if (wobbleIndex >= wobbleTable.length) {
            wobbleIndex = 0;
        }

        // With a save there is one more menu item, so the message index is shifted by one to keep
        // the same text for the same action.
        if (hasSave) {
            world.showMessage(0, 1, 23 + selectedIndex, "");
        }
        else {
            world.showMessage(0, 1, 24 + selectedIndex, "");
        }
        world.drawUi(g);

        world.handleOverlay(g, 1);

        if (world.actionPressed) {
            if (exiting) {
                // Exit slides down by 4 from about -2 until the offset passes 28, then runs the
                // chosen action once and resets exiting.
                slideOffset += 4;
                if (slideOffset > 28) {
                    slideOffset = 28;
                    exiting = false;

                    world.keysEnabled = false;
                    world.renderEnabled = false;
                    scrollY = 0;

                    if (hasSave) {
                        switch (selectedIndex) {
                        case 0:
                            // Continue game
                            world.game.clear();
                            GameHost.app.phase = 1;
                            try {
                                // Record 2 holds the saved game. The text "0" marks that there is
                                // no save. The reads below must keep exactly the order and types
                                // in which the record was written.
                                byte[] record = GameHost.app.recordStore.readRecord(2);
                                String str = new String(record, 0, record.length);
                                if (!str.equals("0")) {
                                    ByteArrayInputStream bais = new ByteArrayInputStream(record);
                                    DataInputStream dis = new DataInputStream(bais);

                                    int count = dis.readInt();
                                    for (int i = 0; i < count; i++) {
                                        int id = dis.readInt();
                                        // Ids are looked up in stagesById. An unknown id adds null
                                        // to the list.
                                        Stage stage = (Stage) world.stagesById.get(Integer.valueOf("" + id));
                                        world.game.stages.addElement(stage);
                                    }

                                    int nameCount = dis.readInt();
                                    for (int i = 0; i < nameCount; i++) {
                                        int nameId = dis.readInt();
                                        world.game.names.addElement("" + nameId);
                                    }

                                    int levelCount = dis.readInt();
                                    for (int i = 0; i < levelCount; i++) {
                                        int levelId = dis.readInt();
                                        world.game.levels.addElement("" + levelId);
                                    }

                                    int noteCount = dis.readInt();
                                    for (int i = 0; i < noteCount; i++) {
                                        int noteId = dis.readInt();
                                        world.game.notes.addElement("" + noteId);
                                    }

                                    int bonusCount = dis.readInt();
                                    for (int i = 0; i < bonusCount; i++) {
                                        int bonusId = dis.readInt();
                                        Stage stage = (Stage) world.stagesById.get(Integer.valueOf("" + bonusId));
                                        world.game.bonusStages.addElement(stage);
                                    }

                                    int tagCount = dis.readInt();
                                    for (int i = 0; i < tagCount; i++) {
                                        int tagId = dis.readInt();
                                        world.game.tags.addElement("" + tagId);
                                    }

                                    int extraCount = dis.readInt();
                                    for (int i = 0; i < extraCount; i++) {
                                        int extraId = dis.readInt();
                                        world.game.extras.addElement("" + extraId);
                                    }

                                    // Fixed-size arrays are filled from the record, so their
                                    // lengths must match those used when saving.
                                    for (int r = 0; r < world.game.grid.length; r++) {
                                        for (int c = 0; c < world.game.grid[0].length; c++) {
                                            world.game.grid[r][c] = dis.readInt();
                                        }
                                    }

                                    for (int i = 0; i < world.game.scores.length; i++) {
                                        world.game.scores[i] = dis.readInt();
                                    }

                                    for (int i = 0; i < world.game.unlocked.length; i++) {
                                        world.game.unlocked[i] = dis.readInt();
                                    }

                                    for (int i = 0; i < world.game.counts.length; i++) {
                                        world.game.counts[i] = dis.readInt();
                                    }

                                    for (int i = 0; i < world.game.coins.length; i++) {
                                        world.game.coins[i] = dis.readInt();
                                    }

                                    for (int i = 0; i < world.game.times.length; i++) {
                                        world.game.times[i] = dis.readInt();
                                    }

                                    world.game.lives = dis.readInt();
                                    world.game.rows = dis.readInt();
                                    world.game.cols = dis.readInt();
                                    world.game.hp = dis.readInt();
                                    world.game.mana = dis.readInt();
                                    world.game.gold = dis.readInt();
                                    world.game.energy = dis.readInt();
                                    world.game.wave = dis.readInt();
                                    world.game.combo = dis.readInt();
                                    world.game.speed = dis.readInt();
                                    world.game.level = dis.readInt();
                                    world.game.timer = dis.readInt();
                                    world.game.kills = dis.readInt();
                                    world.game.ammo = dis.readInt();
                                    world.game.stage = dis.readInt();
                                    world.game.level = dis.readInt();
                                    world.game.bonus = dis.readInt();
                                    world.progress = dis.readInt();
                                    world.game.dirty = dis.readBoolean();
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            GameHost.app.goTo(7);
                            break;
                        case 1:
                            // New game
                            world.progress = 0;
                            GameState.nextScreen = 9;
                            GameState.subState = 0;
                            GameHost.app.phase = 1;
                            world.game.clear();
                            GameHost.app.goTo(7);
                            break;
                        case 2:
                            world.keysEnabled = true;
                            world.renderEnabled = true;
                            world.showMessage(0, 3, -1, "");
                            GameHost.app.phase = 0;
                            GameHost.app.goTo(6);
                            break;
                        case 3:
                            world.keysEnabled = true;
                            world.renderEnabled = true;
                            world.showMessage(0, 3, -1, "");
                            GameHost.app.phase = 0;
                            GameHost.app.goTo(4);
                            break;
                        case 4:
                            world.keysEnabled = true;
                            world.renderEnabled = true;
                            GameHost.app.goTo(5);
                            break;
                        case 5:
                            GameHost.app.goTo(11);
                            break;
                        }
                    }
                    else {
                        switch (selectedIndex) {
                        case 0:
                            // New game
                            if (!GameHost.app.hasSaveData()) {
                                GameHost.app.goTo(12);
                            }
                            else {
                                GameHost.app.goTo(7);
                            }
                            world.progress = 0;
                            GameState.nextScreen = 9;
                            GameState.subState = 0;
                            world.game.clear();
                            GameHost.app.phase = 1;
                            break;
                        case 1:
                            world.keysEnabled = true;
                            world.renderEnabled = true;
                            world.showMessage(0, 3, -1, "");
                            GameHost.app.phase = 0;
                            GameHost.app.goTo(6);
                            break;
                        case 2:
                            world.keysEnabled = true;
                            world.renderEnabled = true;
                            world.showMessage(0, 3, -1, "");
                            GameHost.app.phase = 0;
                            GameHost.app.goTo(4);
                            break;
                        case 3:
                            world.keysEnabled = true;
                            world.renderEnabled = true;
                            GameHost.app.goTo(5);
                            break;
                        case 4:
                            GameHost.app.goTo(11);
                            break;
                        }
                    }
                }
            }
            else {
                if (slideOffset > 0) {
                    slideOffset -= 4;
                }
            }
        }
    }

    @Override
    public final void keyPressed(int key) {
        switch (key) {
        // -7 leaves the menu at once. 52/-3 and 54/-4 move the selection and wrap at both ends.
        // -6, 53 and -5 confirm.
        case -7:
            GameHost.app.goTo(11);
            break;
        case 52:
        case -3:
            if (selectedIndex > 0) {
                selectedIndex--;
            }
            else {
                selectedIndex = labelImages.length - 1;
            }
            break;
        case -6:
        case 53:
        case -5:
            // A confirm is ignored until the panel has finished sliding in.
            if (slideOffset <= 0) {
                exiting = true;
            }
            break;
        case -4:
        case 54:
            if (selectedIndex < labelImages.length - 1) {
                selectedIndex++;
            }
            else {
                selectedIndex = 0;
            }
            break;
        }
    }

    @Override
    public final void update()
    {
    }

    /**
     * Loads the menu images
     */
    private void loadImages()
    {
        try
        {
            // With a license the menu has 6 labels, wenzi0 to wenzi5. Without one it has 5, wenzi1
            // to wenzi5, so the first item is dropped and the rest keep their images.
            hasSave = GameHost.app.isLicensed();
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
