package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws the item grid panel and the info panel, and turns key actions into cursor
 * moves and item operations on battle.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static int appState;

    public BattleScene battle;

    public String[] labels;
    private String[] labels2;

    int pageIndex;
    public int cursorIndex;
    public int itemCount;
    private Image background2;
    private String[][][] dialogScript;

    public int gameTick;
    public boolean animating;
    public int dialogueStep;

    public int selectedItem;
    public int coins;
    public int energy;
    public int levelNumber;
    public int bonus;
    public int hits;
    public int misses;
    public boolean gameOver;
    public int altPanelIndex;


    public Image[] iconImages;
    public Image[] hudImages;
    public Image[] bulletImages;
    public Image[] buttonImages;
    public Image[] explosionImages;
    public Image[] monsterImages;
    public Image[] arrowImages;
    public int mode;
    /** Position of the selection within the current page. */
    public int pageSlot;
    public int pageIndex2;
    /** Items per page for current list view. */
    public int pageSize;
    /** 0 = browsing the grid cells, 1 = action sub-menu open. */
    public int angle;

    public int choiceIndex;
    private int choiceCount;
    private int animFrame;
    /**
     * Last ItemRecord read from battle.cells; the quantity branch of confirm reads it without
     * reloading.
     */
    private ItemRecord connection;
    private int[] bobOffsets;
    private int gridRows;
    private int cursorRow;
    public int gridCols;
    private int cursorCol;
    private int actionType;
    private int flashTimer;
    private int buttonHeight;
    /** When set, the panels slide out of view. */
    public boolean debug;
    /**
     * Slide position of the panels: 208 when fully shown, below 0 when hidden.
     */
    public int panelOffset;
    private Image[] logoFrames;
    private int buttonWidth;

    public String[] hints;
    public int bannerX;
    public int bannerY;
    private String[] saveNames;
    private int savedSlot;
    private int pressedKey;
    private int repeatDelay;
    private int actionTimer;
    public boolean bonusActive;
    public int bonusTimer;

    private ScreenWipe audio;

    /**
     * Toggles the action sub-menu. Closing it uses the selected item with choiceIndex, then pulls
     * the page and slot back inside the shrunken list.
     */
    public final void flipPage() {
        if (this.angle == 0) {
            this.angle = 1;
        } else {
            this.angle = 0;
            // A negative absolute index returns before useItem and before the pageSlot clamp
            // below; angle has already been reset.
            if (this.pageSlot + this.pageSize * this.pageIndex2 < 0) {
                return;
            }
            this.battle.useItem(this.pageSlot + this.pageSize * this.pageIndex2, this.choiceIndex, true);
            this.choiceIndex = 1;
            // Last page index by ceiling division: 8 items with pageSize 4 give (8 + 3) / 4 - 1 =
            // 1. Once useItem leaves 4 items it becomes 0, so the view steps back a page and the
            // selection goes to slot 3.
            if (this.pageIndex2 > (this.battle.items.size() + this.pageSize - 1) / this.pageSize - 1) {
                this.pageIndex2--;
                this.pageSlot = 3;
            }
            // If the used item was the last one on its page, the selection moves up one slot so it
            // stays on an existing item.
            if (this.pageIndex2 * this.pageSize + this.pageSlot > this.battle.items.size() - 1) {
                this.pageSlot--;
            }
        }
        if (this.pageSlot < 0) {
            this.pageSlot = 0;
            return;
        }
        return;
    }

    public final void drawItemPanel(Graphics graphics, int i, int i1) {
        // Each frame moves the panel 30 pixels. Opening from 0 takes seven frames, with 210
        // clamped to 208. Closing from 208 stops at -2, the first value below 0, and resets the
        // cursor to the top-left cell on the way.
        if (this.debug) {
            if (this.panelOffset >= 0) {
                this.panelOffset -= 30;
                this.cursorRow = 0;
                this.cursorCol = 0;
            }
        } else if (this.panelOffset < 208) {
            this.panelOffset += 30;
            if (this.panelOffset >= 208) {
                this.panelOffset = 208;
            }
        }
        drawFrame(graphics, 12 + this.flashTimer, (-244 + this.buttonHeight), 176, 190, 0, this.panelOffset, false);
        graphics.setColor(255, 255, 255);
        this.actionType = i1;
        // actionType is taken from the caller each frame and picks the title image. Only the
        // fallback type also animates the bobbing arrow.
        if (i1 == 1 || i1 == 4) {
            graphics.drawImage(this.buttonImages[30], 16 + this.flashTimer + 5, (-244 + this.buttonHeight) + this.panelOffset + 10, 20);
        } else if (i1 == 2 || i1 == 5) {
            graphics.drawImage(this.buttonImages[31], 16 + this.flashTimer + 5, (-244 + this.buttonHeight) + this.panelOffset + 10, 20);
        } else if (i1 == 3) {
            graphics.drawImage(this.buttonImages[34], 16 + this.flashTimer + 5, (-244 + this.buttonHeight) + this.panelOffset + 10, 20);
        } else {
            graphics.drawImage(this.buttonImages[33], 16 + this.flashTimer + 5, (-244 + this.buttonHeight) + this.panelOffset + 10, 20);
            graphics.drawImage(this.arrowImages[5], 88 + this.bobOffsets[this.animFrame], (-244 + this.buttonHeight) + this.panelOffset + 191, 17);
            this.animFrame++;
            if (this.animFrame >= this.bobOffsets.length) {
                this.animFrame = 0;
            }
        }
        graphics.setColor(79, 26, 45);
        graphics.fillRect(16 + this.flashTimer, (-244 + this.buttonHeight) + this.panelOffset + 25, 168, 1);
        graphics.fillRect(16 + this.flashTimer, (-244 + this.buttonHeight) + this.panelOffset + 2 + 25, 168, 1);
        graphics.fillRect(16 + this.flashTimer, (-244 + this.buttonHeight) + this.panelOffset + 25 + 130, 168, 1);
        graphics.fillRect(16 + this.flashTimer, (-244 + this.buttonHeight) + this.panelOffset + 2 + 25 + 130, 168, 1);
        graphics.setColor(160, 89, 67);
        graphics.fillRect(16 + this.flashTimer, (-244 + this.buttonHeight) + this.panelOffset + 1 + 25, 168, 1);
        graphics.fillRect(16 + this.flashTimer, (-244 + this.buttonHeight) + this.panelOffset + 1 + 25 + 130, 168, 1);
        // Rows 0 to battle.rows are usable. The cell index is row * gridCols + col, and slots at
        // or past cells.size() draw only the empty frame.
        for (int i3 = 0; i3 < 1 + this.battle.rows; i3++) {
            for (int i4 = 0; i4 < this.gridCols; i4++) {
                graphics.drawImage(this.bulletImages[15], 20 + this.flashTimer + 5 + i4 * 31, (-244 + this.buttonHeight) + this.panelOffset + 29 + i3 * 31, 20);
                if ((i3 * this.gridCols) + i4 < this.battle.cells.size()) {
                    this.connection = (ItemRecord) this.battle.cells.elementAt((i3 * this.gridCols) + i4);
                    graphics.drawImage(this.monsterImages[this.connection.monsterIndex], 20 + this.flashTimer + 5 + 16 + i4 * 31, (-244 + this.buttonHeight) + this.panelOffset + 29 + 16 + i3 * 31, 3);
                    // Vector elements are turned into text by appending them to a StringBuffer,
                    // then parsed. So counts, levels and prices may hold Strings or any object
                    // whose text is a decimal integer; anything else throws NumberFormatException.
                    if (Integer.parseInt(new StringBuffer().append(this.battle.counts.elementAt((i3 * this.gridCols) + i4)).append("").toString()) > 0) {
                        graphics.drawImage(this.arrowImages[2], 20 + this.flashTimer + 5 + i4 * 31 + 3, (-244 + this.buttonHeight) + this.panelOffset + 29 + i3 * 31 + 3, 20);
                    }
                    // Cells with kind >= 0 show their level minus one; the others show their
                    // price.
                    if (this.connection.kind >= 0) {
                        graphics.drawImage(this.arrowImages[6], 20 + this.flashTimer + 5 + i4 * 31 + 15, (-244 + this.buttonHeight) + this.panelOffset + 29 + i3 * 31 + 20, 20);
                        drawValue(graphics, 20 + this.flashTimer + 5 + i4 * 31 + 23, (-244 + this.buttonHeight) + this.panelOffset + 29 + i3 * 31 + 20, Integer.parseInt(new StringBuffer().append(this.battle.levels.elementAt((i3 * this.gridCols) + i4)).append("").toString()) - 1);
                    } else {
                        graphics.drawImage(this.iconImages[20], 20 + this.flashTimer + 5 + i4 * 31 + 17, (-244 + this.buttonHeight) + this.panelOffset + 29 + i3 * 31 + 23, 20);
                        drawValue(graphics, 20 + this.flashTimer + 5 + i4 * 31 + 23, (-244 + this.buttonHeight) + this.panelOffset + 29 + i3 * 31 + 21, Integer.parseInt(new StringBuffer().append(this.battle.prices.elementAt((i3 * this.gridCols) + i4)).append("").toString()));
                    }
                }
                if (this.cursorRow == i3 && this.cursorCol == i4) {
                    graphics.drawImage(this.bulletImages[17], 20 + this.flashTimer + 5 + i4 * 31 + 16, (-244 + this.buttonHeight) + this.panelOffset + 29 + i3 * 31 + 16, 3);
                }
            }
        }
        if ((this.cursorRow * this.gridCols) + this.cursorCol < this.battle.cells.size()) {
            this.connection = (ItemRecord) this.battle.cells.elementAt((this.cursorRow * this.gridCols) + this.cursorCol);
            graphics.drawImage(this.explosionImages[this.connection.effectIndex], 98, (-244 + this.buttonHeight) + this.panelOffset + 39 + 124, 24);
            if (this.connection.kind >= 0) {
                graphics.drawImage(this.arrowImages[6], 100, (-244 + this.buttonHeight) + this.panelOffset + 42 + 124 + 2, 20);
                drawValue(graphics, 109, (-244 + this.buttonHeight) + this.panelOffset + 42 + 124 + 2, Integer.parseInt(new StringBuffer().append(this.battle.levels.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).append("").toString()) - 1);
            } else {
                graphics.drawImage(this.iconImages[20], 100, (-244 + this.buttonHeight) + this.panelOffset + 42 + 124 + 2, 20);
                drawValue(graphics, 106, (-244 + this.buttonHeight) + this.panelOffset + 42 + 124 + 1, Integer.parseInt(new StringBuffer().append(this.battle.prices.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).append("").toString()));
            }
            drawText(0, 3, -1, this.connection.description);
        } else if (this.cursorRow > this.battle.level) {
            drawText(0, 3, -1, "该位置需要升级后方可使用！");
        } else {
            drawText(0, 3, 11, "");
        }
        // Rows from 1 + battle.rows up to gridRows are drawn as locked tiles, but the cursor can
        // still move onto them.
        for (int i5 = 1 + this.battle.rows; i5 < this.gridRows; i5++) {
            for (int i6 = 0; i6 < this.gridCols; i6++) {
                graphics.drawImage(this.bulletImages[16], 20 + this.flashTimer + 5 + i6 * 31, (-244 + this.buttonHeight) + this.panelOffset + 29 + i5 * 31, 20);
                if (this.cursorRow == i5 && this.cursorCol == i6) {
                    graphics.drawImage(this.bulletImages[17], 20 + this.flashTimer + 5 + i6 * 31 + 16, (-244 + this.buttonHeight) + this.panelOffset + 29 + i5 * 31 + 16, 3);
                }
            }
        }
        if (this.angle == 1) {
            switch (this.actionType) {
                case 0:
                case 1:
                    drawFrame(graphics, 33, ((((((208 + this.buttonHeight) - 210) - 25) - 208) - 160) - 48) + 208, 110, 110, 0, this.panelOffset, false);
                    for (int i7 = 0; i7 < 3; i7++) {
                        drawFrame(graphics, 37, ((((((((208 + this.buttonHeight) - 210) - 10) - 208) - 160) - 48) + 208) + 15) - 15 + (i7 * 30), 102, 21, 0, this.panelOffset, 2, this.choiceIndex == i7);
                        graphics.drawImage(this.buttonImages[i7 + 25], 88, (((((((208 + this.buttonHeight) - 210) - 5) - 208) - 160) - 48) + 208) + this.panelOffset + (i7 * 30), 17);
                    }
                    return;
                case 3:
                    return;
                case 4:
                case 5:
                    // choiceCount is refreshed only here, while drawing. moveLeft and moveRight
                    // therefore cycle the quantity between 1 and the price of the cell drawn last,
                    // so a frame must be painted before those keys act.
                    this.choiceCount = Integer.parseInt(new StringBuffer().append(this.battle.prices.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).append("").toString());
                    drawFrame(graphics, 1, -220, 110, 90, 0, this.panelOffset, false);
                    graphics.drawImage(this.buttonImages[18], 1, -230 + this.panelOffset, 20);
                    for (int i8 = 0; i8 < 4; i8++) {
                        graphics.drawImage(this.buttonImages[i8 + 19], 6, -210 + this.panelOffset + (i8 * 19), 20);
                        if (i8 < 3) {
                            drawBar(graphics, 5, -210 + this.panelOffset + (i8 * 19) + 14, 102, 0);
                        }
                    }
                    this.connection = (ItemRecord) this.battle.cells.elementAt((this.cursorRow * this.gridCols) + this.cursorCol);
                    drawText(0, 3, -1, "");
                    graphics.drawImage(this.explosionImages[this.connection.effectIndex], 46, -210 + this.panelOffset, 20);
                    drawCounter(graphics, 76, -187 + this.panelOffset, this.choiceIndex);
                    graphics.drawImage(this.iconImages[11], 66 + this.bobOffsets[this.animFrame], -186 + this.panelOffset, 17);
                    graphics.drawImage(this.iconImages[12], 81 - this.bobOffsets[this.animFrame], -186 + this.panelOffset, 17);
                    // Unit and total values are halved with integer division: value 30 and
                    // quantity 3 show 15 and 45.
                    drawValue(graphics, 56, -168 + this.panelOffset, this.connection.value / 2);
                    drawValue(graphics, 56, -149 + this.panelOffset, (this.connection.value * this.choiceIndex) / 2);
                    this.animFrame++;
                    if (this.animFrame >= this.bobOffsets.length) {
                        this.animFrame = 0;
                        return;
                    }
                    return;
                case 2:
                    drawConfirmDialog(graphics, 2);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * In the grid, up and down walk column by column. Stepping above row 0 moves to the last row
     * of the previous column, and from the top-left cell the cursor wraps to the bottom-right one.
     * In the sub-menu they cycle choiceIndex through 0 to 2, for types 0 and 1 only.
     */
    public final void moveUp() {
        if (this.angle == 0) {
            if (this.cursorRow > 0) {
                this.cursorRow--;
                return;
            }
            if (this.cursorCol > 0) {
                this.cursorCol--;
            } else {
                this.cursorCol = this.gridCols - 1;
            }
            this.cursorRow = this.gridRows - 1;
            return;
        }
        if (this.actionType < 2) {
            if (this.choiceIndex > 0) {
                this.choiceIndex--;
            } else {
                this.choiceIndex = 2;
            }
        }
    }

    public final void confirm() {
        // In the grid, confirm does nothing on an empty cell. Types 2 and 5 open the sub-menu only
        // for cells with kind >= 0, type 4 only for kind < 0; otherwise bonusActive is set with a
        // bonusTimer value of its own.
        if (this.angle == 0) {
            if ((this.cursorRow * this.gridCols) + this.cursorCol < this.battle.cells.size()) {
                switch (this.actionType) {
                    case 0:
                    case 1:
                        // The three-choice menu counts from 0, so it starts there; the other
                        // sub-menus keep choiceIndex as it already is.
                        this.choiceIndex = 0;
                        this.angle = 1;
                        return;
                    case 2:
                    case 5:
                        this.connection = (ItemRecord) this.battle.cells.elementAt((this.cursorRow * this.gridCols) + this.cursorCol);
                        if (this.connection.kind >= 0) {
                            this.angle = 1;
                            return;
                        } else {
                            this.bonusActive = true;
                            this.bonusTimer = 13;
                            return;
                        }
                    case 3:
                        return;
                    case 4:
                        this.connection = (ItemRecord) this.battle.cells.elementAt((this.cursorRow * this.gridCols) + this.cursorCol);
                        if (this.connection.kind < 0) {
                            this.angle = 1;
                            return;
                        } else {
                            this.bonusActive = true;
                            this.bonusTimer = 12;
                            return;
                        }
                    default:
                        return;
                }
            }
            return;
        }
        switch (this.actionType) {
            case 0:
            case 1:
                switch (this.choiceIndex) {
                    case 0:
                        this.angle = 0;
                        this.choiceIndex = 1;
                        // The same cells elements are cast to ItemRecord elsewhere and to CellData
                        // here, so each must be an instance of both types or the cast throws.
                        CellData cellData = (CellData) this.battle.cells.elementAt((this.cursorRow * this.gridCols) + this.cursorCol);
                        // While App.resources.audio is 1, choice 0 is refused. Otherwise only an
                        // itemId below 19 is applied.
                        if (App.resources.audio == 1) {
                            this.bonusActive = true;
                            this.bonusTimer = 45;
                            return;
                        } else if (cellData.itemId < 19) {
                            this.battle.applyItem(cellData.itemId, 1, true);
                            return;
                        } else {
                            this.bonusActive = true;
                            this.bonusTimer = 33;
                            return;
                        }
                    case 1:
                        this.angle = 0;
                        this.choiceIndex = 1;
                        // Choices 1 and 2 are refused while the cell's count is above 0.
                        if (Integer.parseInt(new StringBuffer().append(this.battle.counts.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).append("").toString()) > 0) {
                            this.bonusActive = true;
                            this.bonusTimer = 40;
                            return;
                        } else {
                            this.battle.removeItem((this.cursorRow * this.gridCols) + this.cursorCol);
                            return;
                        }
                    case 2:
                        this.angle = 0;
                        this.choiceIndex = 1;
                        if (Integer.parseInt(new StringBuffer().append(this.battle.counts.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).append("").toString()) > 0) {
                            this.bonusActive = true;
                            this.bonusTimer = 41;
                            return;
                        } else {
                            this.battle.applyItem(((CellData) this.battle.cells.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).itemId, Integer.parseInt(new StringBuffer().append("").append(this.battle.prices.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).toString()), false);
                            return;
                        }
                    default:
                        return;
                }
            case 2:
                this.connection = (ItemRecord) this.battle.cells.elementAt((this.cursorRow * this.gridCols) + this.cursorCol);
                if (Integer.parseInt(new StringBuffer().append("").append(this.battle.levels.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).toString()) >= 10) {
                    this.bonusActive = true;
                    this.bonusTimer = 14;
                } else if (Integer.parseInt(new StringBuffer().append("").append(this.battle.levels.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).toString()) < 6) {
                    if (BattleScene.findItem(this.battle.cells, 61) != -1) {
                        this.battle.levels.setElementAt(new StringBuffer().append("").append(Integer.parseInt(new StringBuffer().append("").append(this.battle.levels.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).toString()) + 1).toString(), (this.cursorRow * this.gridCols) + this.cursorCol);
                        this.battle.applyItem(61, 1, false);
                        // An upgrade also grants 20 coins for kind 1, or 3 energy for any other
                        // kind, but only when this cell's count is exactly 1.
                        if (Integer.parseInt(new StringBuffer().append("").append(this.battle.counts.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).toString()) == 1) {
                            if (this.connection.kind == 1) {
                                BattleScene battleScene = this.battle;
                                battleScene.coins = battleScene.coins + 20;
                            } else {
                                BattleScene battleScene2 = this.battle;
                                battleScene2.energy = battleScene2.energy + 3;
                            }
                        }
                    } else {
                        this.bonusActive = true;
                        this.bonusTimer = 15;
                    }
                } else if (BattleScene.findItem(this.battle.cells, 62) != -1) {
                    this.battle.levels.setElementAt(new StringBuffer().append("").append(Integer.parseInt(new StringBuffer().append("").append(this.battle.levels.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).toString()) + 1).toString(), (this.cursorRow * this.gridCols) + this.cursorCol);
                    this.battle.applyItem(62, 1, false);
                    if (Integer.parseInt(new StringBuffer().append("").append(this.battle.counts.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).toString()) == 1) {
                        if (this.connection.kind == 1) {
                            BattleScene battleScene3 = this.battle;
                            battleScene3.coins = battleScene3.coins + 20;
                        } else {
                            BattleScene battleScene4 = this.battle;
                            battleScene4.energy = battleScene4.energy + 3;
                        }
                    }
                } else {
                    this.bonusActive = true;
                    this.bonusTimer = 16;
                }
                // Every upgrade attempt closes the sub-menu, whether it succeeded or was refused.
                this.angle = 0;
                return;
            case 3:
                return;
            case 4:
            case 5:
                if (Integer.parseInt(new StringBuffer().append("").append(this.battle.counts.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).toString()) > 0) {
                    this.bonusActive = true;
                    this.bonusTimer = 20;
                    return;
                } else {
                    BattleScene battleScene5 = this.battle;
                    // The gold credit uses connection as last loaded for the cursor cell, either
                    // by confirm or by drawing the sub-menu. With value 30 and choiceIndex 3 the
                    // player gets 15 * 3 = 45.
                    battleScene5.gold = battleScene5.gold + ((this.connection.value / 2) * this.choiceIndex);
                    this.battle.applyItem(this.connection.id, this.choiceIndex, false);
                    this.angle = 0;
                    this.choiceIndex = 1;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Left and right walk row by row, wrapping from the first cell to the last and back. In the
     * sub-menu they cycle the quantity between 1 and choiceCount, for types 2 and above only.
     */
    public final void moveLeft() {
        if (this.angle == 0) {
            if (this.cursorCol > 0) {
                this.cursorCol--;
                return;
            }
            if (this.cursorRow > 0) {
                this.cursorRow--;
            } else {
                this.cursorRow = this.gridRows - 1;
            }
            this.cursorCol = this.gridCols - 1;
            return;
        }
        if (this.actionType >= 2) {
            if (this.choiceIndex > 1) {
                this.choiceIndex--;
            } else {
                this.choiceIndex = this.choiceCount;
            }
        }
    }

    public final void moveDown() {
        if (this.angle == 0) {
            if (this.cursorRow < this.gridRows - 1) {
                this.cursorRow++;
                return;
            }
            if (this.cursorCol < this.gridCols - 1) {
                this.cursorCol++;
            } else {
                this.cursorCol = 0;
            }
            this.cursorRow = 0;
            return;
        }
        if (this.actionType < 2) {
            if (this.choiceIndex < 2) {
                this.choiceIndex++;
            } else {
                this.choiceIndex = 0;
            }
        }
    }

    public final void moveRight() {
        if (this.angle == 0) {
            if (this.cursorCol < this.gridCols - 1) {
                this.cursorCol++;
                return;
            }
            if (this.cursorRow < this.gridRows - 1) {
                this.cursorRow++;
            } else {
                this.cursorRow = 0;
            }
            this.cursorCol = 0;
            return;
        }
        if (this.actionType >= 2) {
            if (this.choiceIndex < this.choiceCount) {
                this.choiceIndex++;
            } else {
                this.choiceIndex = 1;
            }
        }
    }

    /**
     * Uses the same slide as the item panel but does not reset the cursor, and draws only while
     * panelOffset is above 0.
     */
    public final void drawInfoPanel(Graphics graphics) {
        if (this.debug) {
            if (this.panelOffset >= 0) {
                this.panelOffset -= 30;
            }
        } else if (this.panelOffset < 208) {
            this.panelOffset += 30;
            if (this.panelOffset >= 208) {
                this.panelOffset = 208;
            }
        }
        if (this.panelOffset > 0) {
            // The 18 frames load once, the first time the panel is visible, and only the first 8
            // are drawn. After an IOException the remaining entries stay null, and loading is not
            // tried again.
            if (this.logoFrames == null) {
                this.logoFrames = new Image[18];
                try {
                    for (int i = 0; i < 18; i++) {
                        this.logoFrames[i] = Image.createImage(new StringBuffer().append("/pInfo/").append(i + 1).append(".png").toString());
                    }
                } catch (IOException e) {
                }
            }
            drawFrame(graphics, 12, (-254 + this.buttonWidth), 152, 210, 0, this.panelOffset, false);
            graphics.setColor(255, 255, 255);
            graphics.drawImage(this.buttonImages[29], 17, (-254 + this.buttonWidth) + 29 + this.panelOffset, 36);
            // Eight rows, 21 pixels apart, starting 30 pixels below the panel top.
            for (int i2 = 0; i2 < 8; i2++) {
                drawFrame(graphics, 16, (-254 + this.buttonWidth) + 30 + (i2 * 21), 144, 21, 0, this.panelOffset, 2, false);
                graphics.drawImage(this.logoFrames[i2], 73, ((-254 + this.buttonWidth) + 30 + (i2 * 21)) + this.panelOffset + 10, 10);
            }
            // battle.level is 1-based here; level 0 would index before the start of hudImages.
            graphics.drawImage(this.hudImages[this.battle.level - 1], 78, (-254 + this.buttonWidth) + 30 + this.panelOffset + 10, 6);
            drawValue(graphics, 107, (-254 + this.buttonWidth) + 30 + 21 + this.panelOffset + 7, this.battle.attackBase);
            drawCounter(graphics, 100, (-254 + this.buttonWidth) + 30 + 21 + this.panelOffset + 7, this.battle.attackRate);
            graphics.drawImage(this.iconImages[10], 100, (-254 + this.buttonWidth) + 30 + 21 + this.panelOffset + 7, 20);
            drawValue(graphics, 107, (-254 + this.buttonWidth) + 30 + 42 + this.panelOffset + 7, this.battle.defenseBase);
            drawCounter(graphics, 100, (-254 + this.buttonWidth) + 30 + 42 + this.panelOffset + 7, this.battle.defenseRate);
            graphics.drawImage(this.iconImages[10], 100, (-254 + this.buttonWidth) + 30 + 42 + this.panelOffset + 7, 20);
            drawValue(graphics, 80, (-254 + this.buttonWidth) + 30 + 63 + this.panelOffset + 7, this.battle.coins);
            drawValue(graphics, 80, (-254 + this.buttonWidth) + 30 + 84 + this.panelOffset + 7, this.battle.energy);
            drawValue(graphics, 80, (-254 + this.buttonWidth) + 30 + 105 + this.panelOffset + 7, this.battle.speed);
            drawValue(graphics, 80, (-254 + this.buttonWidth) + 30 + 126 + this.panelOffset + 7, this.battle.luck);
            drawValue(graphics, 80, (-254 + this.buttonWidth) + 30 + 147 + this.panelOffset + 7, this.battle.gold);
        }
    }

    public final void scrollUp2() {
        if (this.angle == 0) {
            // Outside the list, up and down cycle repeatDelay through 0 to 3 with wrap-around.
            if (this.repeatDelay > 0) {
                this.repeatDelay--;
                return;
            } else {
                this.repeatDelay = 3;
                return;
            }
        }
        if (this.savedSlot > 0) {
            this.savedSlot--;
            if (this.pressedKey > 0) {
                this.pressedKey--;
            }
        }
    }

    public final void scrollDown2() {
        if (this.angle == 0) {
            if (this.repeatDelay < 3) {
                this.repeatDelay++;
                return;
            } else {
                this.repeatDelay = 0;
                return;
            }
        }
        // pressedKey is the scroll offset. Going down, it grows once savedSlot passes 4, so slot 5
        // gives offset 1. Going up, it drops on each step until it reaches 0.
        if (this.savedSlot < this.saveNames.length - 1) {
            this.savedSlot++;
            if (this.savedSlot > 4) {
                this.pressedKey++;
            }
        }
    }

    /**
     * Gathers the itemIds of the matching cells into hints as text, setting bannerY to their count
     * and bannerX to the last index.
     */
    public final void collectItemIds() {
        String str = "";
        for (int i = 0; i < this.battle.cells.size(); i++) {
            CellData cellData = (CellData) this.battle.cells.elementAt(i);
            // && binds tighter than ||, so this keeps ids below 17 and ids 54 to 60.
            if (cellData.itemId < 17 || cellData.itemId > 53 && cellData.itemId < 61) {
                str = new StringBuffer().append(str).append(",").append(cellData.itemId).toString();
            }
        }
        // The leading comma is cut off before splitting: ids 3 and 55 give ",3,55", then hints
        // {"3", "55"}, bannerY 2 and bannerX 1. With no match, hints is null, bannerY is 0 and
        // bannerX keeps its old value.
        if (str.length() != 0) {
            this.hints = TextUtil.split(str.substring(1, str.length()), ",");
            this.bannerY = this.hints.length;
            this.bannerX = this.bannerY - 1;
            return;
        }
        this.hints = null;
        this.bannerY = 0;
    }
}
