package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fixed coordinates throughout assume a 176x208 screen, with 88 and 104 as its horizontal and
 * vertical centres.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static int sequence;
    public BattleScene battle;
    public String[] texts;
    int stage;
    private Vector entries;
    public boolean running;
    public int levelNumber;
    public int coins;
    public int dialogueStep;
    public int selectedItem;
    public int gameTick;
    public int cameraX;
    public int cameraY;
    private Hashtable cache;
    public Hashtable itemTable;
    public Image[] iconImages;
    public Image[] bulletImages;
    public Image[] buttonImages;
    public Image[] explosionImages;
    public Image[] monsterImages;
    public Image[] arrowImages;
    public Image background;
    private MenuController dropSprite;
    /** 合成列表中当前页内的选中行 */
    public int gravity;
    /** 合成列表当前页 */
    public int moneyTab;
    /** 合成列表每页条数 */
    public int pageSize;
    /** 合成界面状态：0 列表，1 材料详情，2 合成中，3 成功，4 失败 */
    public int angle;
    public int choiceIndex;
    private int choiceCount;
    private ItemRecord connection;
    private int cursorRow;
    private int cursorCol;
    public boolean debug;
    /** 整个背包面板的垂直偏移量 */
    public int panelOffset;
    public int bannerX;
    public int bannerY;
    private int cursorFrame;
    public int bannerCursor;
    private String[] confirmLabels;
    private int playerScore;
    private int bestScore;
    private int lastScore;
    private int countdown;
    private int idleTicks;
    public Vector sprites;
    public boolean bonusActive;
    private Vector bullets;
    private int recoilTicks;
    private int arrowPhase;
    private int arrowOffset;
    public String[] levelNames;
    public int bonusTimer;
    private int lastTooltipIndex;
    private SkillRecord currentRecipe;
    private boolean canSynthesize;
    private int progressValue;
    private Image heartImage;
    private int headerOffset;
    int[][] collisionMap;
    private Image[] cloudImages;
    private Image[] scoreDigitsB;
    int difficulty;
    public boolean floatsDirty;
    public Vector drops;
    private MenuController dialogScreen;
    private DropItem currentDrop;
    boolean keyHeld;
    int damage;
    int armor;
    private Random random;
    public boolean showMessage;
    public String messageText;
    private Image[] loadingImages;
    private int loadingFrame;
    private String[] tipTexts;
    private Vector particles;

    /**
     * Draws confirmLabels[index] centred, with 是 anchored at the bottom left and 否 at the bottom
     * right.
     */
    public final void drawConfirmDialog(Graphics graphics, int index) {
        drawBox(graphics, 5, -168, 166, 100, 0, 208, false);
        graphics.setColor(255, 255, 255);
        graphics.drawString(
            this.confirmLabels[index], 88, 60, 17);
        graphics.drawString("是", 10, 130, 36);
        graphics.drawString("否", 166, 130, 40);
    }

    /** 在区域内绘制文字，超出高度时上下往返滚动 */
    public final void drawScrollingText(Graphics graphics, int x, int y, int width, int height, String text) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(255, 255, 255);
        // The wrapped text and scroll state are built once. Set sprites to null to show new text
        // or restart the scroll.
        if (this.sprites == null) {
            this.sprites = TextUtil.wrapText(text, Config.font, width - 2, "~");
            // bestScore is the number of whole lines that fit. With a height of 64 and a
            // lineHeight of 16 it is 4, and 6 wrapped lines scroll 32 pixels, which takes 96 calls
            // each way.
            this.bestScore = height / Config.lineHeight;
            this.playerScore = 0;
            this.countdown = 0;
            this.lastScore = 0;
            this.idleTicks = 0;
        }

        for (int i = 0; i < this.sprites.size(); ++i) {
            graphics.drawString((String) this.sprites.elementAt(i), x, y + Config.lineHeight * i - this.lastScore, 20);
        }

        // countdown is the direction. At 0 the text scrolls down one pixel every 3 calls until the
        // last line is visible, then waits 20 calls and turns; at 1 it scrolls back up the same
        // way and waits 20 calls at the top. lastScore is the pixel offset and playerScore counts
        // whole lines, stepped each time the offset reaches a multiple of lineHeight.
        if (this.countdown == 0) {
            if (this.playerScore + this.bestScore < this.sprites.size()) {
                ++this.idleTicks;
                if (this.idleTicks == 3) {
                    this.idleTicks = 0;
                    ++this.lastScore;
                    if (this.lastScore % Config.lineHeight == 0) {
                        ++this.playerScore;
                    }
                }
            } else {
                ++this.idleTicks;
                if (this.idleTicks == 20) {
                    this.idleTicks = 0;
                    this.countdown = 1;
                }
            }
        } else if (this.playerScore > 0) {
            ++this.idleTicks;
            if (this.idleTicks == 3) {
                --this.lastScore;
                this.idleTicks = 0;
                if (this.lastScore % Config.lineHeight == 0) {
                    --this.playerScore;
                }
            }
        } else {
            ++this.idleTicks;
            if (this.idleTicks == 20) {
                this.idleTicks = 0;
                this.countdown = 0;
            }
        }

        // Restores the full-screen clip of 176x208.
        graphics.setClip(0, 0, 176, 208);
    }

    public final void drawTooltip(Graphics graphics) {
        if (this.bonusActive) {
            // A new bonusTimer index drops the cached lines, so the new entry of levelNames gets
            // wrapped.
            if (this.lastTooltipIndex != this.bonusTimer) {
                this.lastTooltipIndex = this.bonusTimer;
                this.bullets = null;
            }
            if (this.bullets == null) {
                this.bullets = TextUtil.wrapText(this.levelNames[this.bonusTimer], Config.font, 136, "~");
                // The box height is the wrapped lines plus 10 pixels, centred on y=104. The frame
                // that wraps the text returns without drawing.
                this.recoilTicks = this.bullets.size() * Config.lineHeight + 10;
                return;
            }
            graphics.setColor(5184045);
            graphics.fillRect(15, 104 - this.recoilTicks / 2, 146, this.recoilTicks);
            graphics.setColor(10508611);
            graphics.fillRect(16, 104 - this.recoilTicks / 2 + 1, 144, this.recoilTicks - 2);
            graphics.setColor(5184045);
            graphics.fillRect(18, 104 - this.recoilTicks / 2 + 3, 140, this.recoilTicks - 6);
            graphics.fillRect(21, 104 - this.recoilTicks / 2 + 1, 2, this.recoilTicks - 2);
            graphics.fillRect(154, 104 - this.recoilTicks / 2 + 1, 2, this.recoilTicks - 2);
            graphics.setColor(16777215);
            graphics.drawImage(this.arrowImages[0], 88 + this.arrowOffset, 104 + this.recoilTicks / 2, 17);
            // The arrow bobs horizontally between offsets -2 and 2, one pixel a frame.
            if (this.arrowPhase == 0) {
                if (this.arrowOffset < 2) {
                    ++this.arrowOffset;
                } else {
                    this.arrowPhase = 1;
                }
            } else if (this.arrowPhase == 1) {
                if (this.arrowOffset > -2) {
                    --this.arrowOffset;
                } else {
                    this.arrowPhase = 0;
                }
            }
            for (int i = 0; i < this.bullets.size(); ++i) {
                graphics.drawString((String) this.bullets.elementAt(i), 20, 104 - this.recoilTicks / 2 + i * Config.lineHeight + 5, 20);
            }
        }
    }

    public final void drawSynthesisPanel(Graphics graphics) {
        // canSynthesize is rebuilt on every frame and cleared when the selected recipe lacks an
        // ingredient. select() reads the value left by the last drawn frame, so input before the
        // first draw sees false.
        this.canSynthesize = true;
        // A moneyTab above 3 wraps to 0. Page navigation itself keeps it within 0 to 2.
        if (this.moneyTab > 3) {
            this.moneyTab = 0;
        }

        // With debug set, the panel slides out by 30 pixels a frame until panelOffset goes
        // negative, and the cursor is reset. Otherwise it slides in by 30 a frame and stops at
        // exactly 208.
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

        drawBox(graphics, 36, 208 + this.headerOffset - 240 - 10 - 208, 140, 182, 0, this.panelOffset, true);
        graphics.setColor(255, 255, 255);
        graphics.drawImage(this.buttonImages[34], 41, 208 + this.headerOffset - 230 - 10 - 208 + this.panelOffset, 20);
        drawButton(graphics, 40, 208 + this.headerOffset - 230 - 10 + 15 - 208, 132, 21, 0, this.panelOffset, 2, false);
        graphics.drawImage(this.buttonImages[2], 56, 208 + this.headerOffset - 230 - 10 + 19 - 208 + this.panelOffset, 20);
        drawNumber(graphics, 153, 208 + this.headerOffset - 240 - 208 + this.panelOffset + 5, this.moneyTab + 1);
        drawCounter(graphics, 161, 208 + this.headerOffset - 240 - 208 + this.panelOffset + 5, 3);
        graphics.drawImage(this.iconImages[10], 153, 208 + this.headerOffset - 240 - 208 + this.panelOffset + 5, 20);

        int i;
        // At most four rows of the current page are shown, and never a recipe above 11. With
        // pageSize 4, page 2 shows recipes 8 to 11. Recipes are looked up in cache by Integer key,
        // so every index drawn needs an entry.
        for (i = this.moneyTab * this.pageSize; i < this.moneyTab * this.pageSize + 4 && i <= 11; ++i) {
            currentRecipe = (SkillRecord) this.cache.get(Integer.valueOf(new StringBuffer().append("").append(i).toString()));
            graphics.drawImage(this.bulletImages[11], 41, 208 + this.headerOffset - 230 - 10 + 37 + (i - this.moneyTab * this.pageSize) * 31 - 208 + this.panelOffset, 20);
            drawButton(graphics, 73, 208 + this.headerOffset - 230 - 10 + 47 + (i - this.moneyTab * this.pageSize) * 31 - 208, 99, 21, 0, this.panelOffset, 1, this.gravity == i - this.moneyTab * this.pageSize);
            graphics.drawImage(this.monsterImages[currentRecipe.iconIndex], 57, 208 + this.headerOffset - 230 - 10 + 53 + (i - this.moneyTab * this.pageSize) * 31 - 208 + this.panelOffset, 3);
            // A check icon marks a craftable recipe. If the selected row is not craftable,
            // synthesis is blocked.
            if (this.canCraft(currentRecipe.ingredients, 0)) {
                graphics.drawImage(this.iconImages[15], 62, 208 + this.headerOffset - 230 - 10 + 53 + (i - this.moneyTab * this.pageSize) * 31 - 208 + this.panelOffset + 5, 3);
            } else if (this.gravity == i - this.moneyTab * this.pageSize) {
                this.canSynthesize = false;
            }
            graphics.drawImage(this.explosionImages[currentRecipe.resultId], 75, 208 + this.headerOffset - 230 - 10 + 51 + (i - this.moneyTab * this.pageSize) * 31 - 208 + this.panelOffset, 20);
        }

        if (this.angle == 1) {
            drawBox(graphics, 0, 208 + this.headerOffset - 240 - 10 - 208, 176, 182, 0, this.panelOffset, false);
            drawButton(graphics, 4, 208 + this.headerOffset - 240 - 10 + 10 - 208, 168, 21, 0, this.panelOffset, 2, false);
            graphics.drawImage(this.buttonImages[23], 8, 208 + this.headerOffset - 240 - 10 + 15 - 208 + this.panelOffset, 20);
            graphics.drawImage(this.buttonImages[24], 60, 208 + this.headerOffset - 240 - 10 + 15 - 208 + this.panelOffset, 20);
            // The detail view uses the selected recipe, whose absolute index is gravity plus
            // moneyTab*pageSize.
            currentRecipe = (SkillRecord) this.cache.get(Integer.valueOf("" + (this.gravity + this.moneyTab * this.pageSize)));
            // 配方格式：物品ID,数量,物品ID,数量...
            String[] parts = TextUtil.splitString(currentRecipe.ingredients, ",");
            for (i = 0; i < 4; ++i) {
                graphics.drawImage(this.bulletImages[11], 5, 208 + this.headerOffset - 230 - 10 + 32 + i * 31 - 208 + this.panelOffset, 20);
                drawButton(graphics, 37, 208 + this.headerOffset - 230 - 10 + 42 + i * 31 - 208, 136, 21, 0, this.panelOffset, 1, false);
                // Up to four id,count pairs are shown, and a recipe string with fewer than two
                // parts shows no rows. Each row shows stock plus bonus, then the bonus, then the
                // amount needed.
                if (parts.length > 1 && i * 2 < parts.length) {
                    this.connection = (ItemRecord) this.itemTable.get(Integer.valueOf("" + parts[i * 2]));
                    int stock = battle.stockOf(this.connection.id);
                    int bonus = battle.bonusOf(this.connection.id);
                    int needed = Integer.parseInt(parts[i * 2 + 1]);
                    graphics.drawImage(this.monsterImages[this.connection.iconIndex], 21, 208 + this.headerOffset - 230 - 10 + 48 + i * 31 - 208 + this.panelOffset, 3);
                    graphics.drawImage(this.explosionImages[this.connection.effectIndex], 38, 208 + this.headerOffset - 230 - 10 + 46 + i * 31 - 208 + this.panelOffset, 20);
                    drawNumber(graphics, 126, 208 + this.headerOffset - 230 - 10 + 50 + i * 31 - 208 + this.panelOffset, stock + bonus);
                    graphics.drawImage(this.iconImages[14], 126, 208 + this.headerOffset - 230 - 10 + 50 + i * 31 - 208 + this.panelOffset, 20);
                    drawNumber(graphics, 138, 208 + this.headerOffset - 230 - 10 + 50 + i * 31 - 208 + this.panelOffset, bonus);
                    graphics.drawImage(this.iconImages[10], 146, 208 + this.headerOffset - 230 - 10 + 50 + i * 31 - 208 + this.panelOffset, 20);
                    drawCounter(graphics, 151, 208 + this.headerOffset - 230 - 10 + 50 + i * 31 - 208 + this.panelOffset, needed);
                    if (stock + bonus >= needed) {
                        graphics.drawImage(this.iconImages[15], 156, 208 + this.headerOffset - 230 - 10 + 48 + i * 31 - 208 + this.panelOffset, 20);
                    } else {
                        this.canSynthesize = false;
                    }
                }
            }
        }

        if (this.angle >= 2) {
            drawBox(graphics, -24, -222, 160, 80, 0, this.panelOffset, false);
            graphics.setColor(79, 26, 45);
            graphics.fillRect(37, 84, 102, 5);
            // The bar fills one pixel per progress point, up to 100 pixels, and its colour shifts
            // every 20 points.
            for (i = 0; i < this.progressValue; ++i) {
                if (i < 20) {
                    graphics.setColor(255, 72, 0);
                } else if (i < 40) {
                    graphics.setColor(255, 108, 0);
                } else if (i < 60) {
                    graphics.setColor(255, 150, 0);
                } else if (i < 80) {
                    graphics.setColor(255, 216, 0);
                } else {
                    graphics.setColor(255, 240, 0);
                }
                graphics.fillRect(i + 38, 85, 1, 3);
            }

            if (this.progressValue < 100) {
                // Progress grows by 2 a frame, so crafting takes 50 frames and the bar stops at
                // exactly 100.
                this.progressValue += 2;
                if (this.heartImage == null) {
                    try {
                        this.heartImage = Image.createImage("/app/zhengzaihecheng.png");
                    } catch (IOException ignored) {
                    }
                }
                // When progress reaches 100, the selected recipe is read again, and its first two
                // ingredient ids are passed to battle.takeItem with a count of 1 before the roll.
                if (this.progressValue >= 100) {
                    currentRecipe = (SkillRecord) this.cache.get(Integer.valueOf("" + (this.gravity + this.moneyTab * this.pageSize)));
                    String[] parts = TextUtil.splitString(currentRecipe.ingredients, ",");
                    for (i = 0; i < 2; ++i) {
                        if (parts.length > 1 && i * 2 < parts.length) {
                            if (battle.takeItem(Integer.parseInt(parts[i * 2]), 1, false) < 1) {
                                battle.refundItem(Integer.parseInt(parts[i * 2]), 1, false);
                            }
                        }
                    }
                    Random chance = new Random();
                    // The roll is normally 0 to 99 and the test includes equality, so a
                    // successRate of 30 succeeds on 31 of the 100 values. Angle then becomes 3 or
                    // 4, so this block runs once per crafting attempt.
                    if (Math.abs(chance.nextInt()) % 100 <= currentRecipe.successRate) {
                        try {
                            this.heartImage = Image.createImage("/app/hechengchenggong.png");
                        } catch (IOException ignored) {
                        }
                        battle.addItem(currentRecipe.resultId, 1, false);
                        this.angle = 3;
                    } else {
                        try {
                            this.heartImage = Image.createImage("/app/hechengshibai.png");
                        } catch (IOException ignored) {
                        }
                        this.angle = 4;
                    }
                }
            }
            // This shows the in-progress, success or failure image. While angle stays 3 or 4,
            // progress remains at 100, so the result is drawn without rolling again.
            graphics.drawImage(this.heartImage, 88, 64, 17);
        }
    }

    /**
     * Only the list state (angle 0) moves the row. Moving up from the top row wraps to the bottom
     * row.
     */
    public final void moveCursorUp() {
        if (this.angle == 0) {
            if (this.gravity > 0) {
                --this.gravity;
            } else {
                this.gravity = this.pageSize - 1;
                // The wrapped row is clamped so that the absolute index does not pass 12.
                if (this.moneyTab * this.pageSize + this.gravity > 12) {
                    this.gravity = 12 - this.moneyTab * this.pageSize;
                }
            }
        }
    }

    /**
     * Moving down past the bottom row wraps to row 0, and moving down is clamped at absolute index
     * 12.
     */
    public final void moveCursorDown() {
        if (this.angle == 0) {
            if (this.gravity < this.pageSize - 1) {
                ++this.gravity;
                if (this.moneyTab * this.pageSize + this.gravity > 12) {
                    this.gravity = 12 - this.moneyTab * this.pageSize;
                }
            } else {
                this.gravity = 0;
            }
        }
    }

    /**
     * In the list state, this turns the page, wrapping among pages 0 to 2 and resetting the row.
     * In other states, it cycles choiceIndex within 1 to choiceCount.
     */
    public final void movePrevious() {
        if (this.angle == 0) {
            if (this.moneyTab > 0) {
                --this.moneyTab;
            } else {
                this.moneyTab = 2;
            }
            this.gravity = 0;
        } else if (this.choiceIndex > 1) {
            --this.choiceIndex;
        } else {
            this.choiceIndex = this.choiceCount;
        }
    }

    /**
     * This mirrors movePrevious in the forward direction, with the same page and choice ranges.
     */
    public final void moveNext() {
        if (this.angle == 0) {
            if (this.moneyTab < 2) {
                ++this.moneyTab;
            } else {
                this.moneyTab = 0;
            }
            this.gravity = 0;
        } else if (this.choiceIndex < this.choiceCount) {
            ++this.choiceIndex;
        } else {
            this.choiceIndex = 1;
        }
    }

    /**
     * In the list or detail state, this starts crafting when the last drawn frame allowed it;
     * otherwise it shows entry 21 of levelNames as a tooltip. The crafting and result states
     * ignore it.
     */
    public final void select() {
        if (this.angle == 0) {
            if (this.canSynthesize) {
                this.heartImage = null;
                this.angle = 2;
                this.progressValue = 0;
                return;
            } else {
                bonusActive = true;
                bonusTimer = 21;
            }
        } else if (this.angle == 1) {
            if (this.canSynthesize) {
                this.heartImage = null;
                this.angle = 2;
                this.progressValue = 0;
                return;
            } else {
                bonusActive = true;
                bonusTimer = 21;
            }
        }
    }

    /**
     * Returns false when level exceeds battle.unlockedLevel. Each of up to four id,count pairs
     * needs stock plus bonus of at least the count. A recipe with fewer than two parts passes.
     */
    public final boolean canCraft(String recipe, int level) {
        if (level > battle.unlockedLevel) {
            return false;
        }
        String[] parts = TextUtil.splitString(recipe, ",");

        for (int i = 0; i < 4; ++i) {
            if (parts.length > 1 && i * 2 < parts.length) {
                ItemRecord item = (ItemRecord) this.itemTable.get(Integer.valueOf(new StringBuffer().append("").append(parts[i * 2]).toString()));
                int have = battle.stockOf(item.id) + battle.bonusOf(item.id);
                int needed = Integer.parseInt(parts[i * 2 + 1]);
                if (have < needed) {
                    return false;
                }
            }
        }

        return true;
    }

    /** 绘制飘字数值：[x, y, 数值, 剩余帧数, 是否暴击] */
    public final void drawFloatingScores(Graphics graphics, int offsetX, int offsetY) {
        // floatsDirty hides every entry at once by zeroing its remaining frames.
        if (this.floatsDirty) {
            this.floatsDirty = false;

            for (int i = 0; i < this.collisionMap.length; ++i) {
                this.collisionMap[i][3] = 0;
            }
        }

        for (int i = 0; i < this.collisionMap.length; ++i) {
            if (this.collisionMap[i][3] > 0) {
                int x = this.collisionMap[i][0] - offsetX;
                int y = this.collisionMap[i][1] - offsetY;
                int value = this.collisionMap[i][2];
                // Negative values are drawn as 0.
                if (value < 0) {
                    value = 0;
                }

                int divisor = 1;
                String digits = new StringBuffer().append(value).append("").toString();

                try {
                    // Both digit sets are loaded on first use. A failed load leaves the rest of
                    // that array null.
                    if (this.cloudImages == null) {
                        this.cloudImages = new Image[10];

                        for (int d = 0; d < 10; ++d) {
                            this.cloudImages[d] = Image.createImage("/xScore/" + d + ".png");
                        }
                    }

                    if (this.scoreDigitsB == null) {
                        this.scoreDigitsB = new Image[10];

                        for (int d = 0; d < 10; ++d) {
                            this.scoreDigitsB[d] = Image.createImage("/dScore/" + d + ".png");
                        }
                    }
                } catch (IOException ignored) {
                }

                // Digits are drawn from last to first, each right-aligned at x, which then moves
                // left by 21 pixels for the large set and 12 for the small one. For 305 the images
                // for 5, 0 and 3 are drawn in that order.
                for (int length = digits.length(); length > 0; --length) {
                    if (this.collisionMap[i][4] != 0 && this.collisionMap[this.difficulty][3] < 13) {
                        graphics.drawImage(this.scoreDigitsB[value / divisor % 10], x, y, 24);
                        x -= 21;
                    } else {
                        graphics.drawImage(this.cloudImages[value / divisor % 10], x, y, 24);
                        x -= 12;
                    }

                    divisor *= 10;
                }

                // While the rise applies, an entry climbs 6 pixels a frame with more than 16
                // frames left and 2 pixels with 14 to 16 left, then holds still.
                if (this.collisionMap[this.difficulty][4] == 0) {
                    if (this.collisionMap[i][3] > 16) {
                        this.collisionMap[i][1] -= 4;
                    }

                    if (this.collisionMap[i][3] > 13) {
                        this.collisionMap[i][1] -= 2;
                    }
                }

                this.collisionMap[i][3]--;
            }
        }
    }

    /**
     * Edges count, so rectangles that only touch overlap: (0,0,10,10) and (10,0,5,5) returns true.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1;
    }

    /**
     按概率生成掉落物

     @param id     物品ID
     @param x      X位置
     @param y      Y位置
     @param chance 掉落概率（百分比）
     @param row    水平散开的方向与距离
     */
    public final void spawnDrop(int id, int x, int y, int chance, int row) {
        // chance is a percentage compared with a roll that is normally 0 to 99, so a chance of 25
        // drops on about a quarter of calls.
        if (Math.abs(this.random.nextInt()) % 100 < chance) {
            this.currentDrop = new DropItem(this);
            this.currentDrop.itemId = id;
            this.currentDrop.x = x;
            // The drop starts 40 pixels above y and falls 4 pixels a frame for 10 frames, landing
            // on y.
            this.currentDrop.y = y - 40;
            this.currentDrop.fadeTicks = 40;
            // row*30 is a multiple of 6, which drawDrops needs to bring the offset to exactly 0.
            // Row 1 moves the drop 30 pixels left over 5 frames, and row -1 moves it 30 pixels
            // right.
            this.currentDrop.bounceOffset = row * 30;
            this.drops.addElement(this.currentDrop);
        }
    }

    public final void drawDrops(Graphics graphics) {
        for (int i = 0; i < this.drops.size(); ++i) {
            this.currentDrop = (DropItem) this.drops.elementAt(i);
            if (this.currentDrop.bounceOffset != 0) {
                if (this.currentDrop.bounceOffset > 0) {
                    this.currentDrop.bounceOffset -= 6;
                    this.currentDrop.x -= 6;
                } else {
                    this.currentDrop.bounceOffset += 6;
                    this.currentDrop.x += 6;
                }
            }

            if (this.currentDrop.fadeTicks > 0) {
                this.currentDrop.fadeTicks -= 4;
                this.currentDrop.y += 4;
            }

            // Drops are stored in world coordinates and shifted by the battle camera. They all
            // share one dialogScreen animation, which is advanced once per frame below.
            this.dialogScreen.draw(graphics, this.currentDrop.x - this.battle.cameraX, this.currentDrop.y - this.battle.cameraY);
        }

        this.dialogScreen.update();
        if (this.keyHeld) {
            if (this.dropSprite == null) {
                this.dropSprite = new MenuController("/spx/chidaoju.sprite", "/spx/chidaoju.png");
            }

            this.dropSprite.draw(graphics, this.damage - this.battle.cameraX, this.armor - this.battle.cameraY);
            this.dropSprite.update();
            // The pickup effect plays once at the collected drop's position and ends on its last
            // frame.
            if (this.dropSprite.getFrame() == this.dropSprite.getFrameCount() - 1) {
                this.keyHeld = false;
            }
        }
    }

    /** collect 为 false 时只检测是否碰到掉落物 */
    public final boolean collectDrop(boolean collect) {
        for (int i = 0; i < this.drops.size(); ++i) {
            this.currentDrop = (DropItem) this.drops.elementAt(i);
            // The player box is 40x40, centred on playerX and ending at playerY in screen
            // coordinates. The drop box is 20x50, centred on the drop and ending at its
            // camera-shifted position.
            if (rectsOverlap(
                this.battle.playerX - 20,
                this.battle.playerY - 40,
                40,
                40,
                this.currentDrop.x - this.battle.cameraX - 10,
                this.currentDrop.y - this.battle.cameraY - 50,
                20,
                50
            )) {
                if (collect) {
                    this.damage = this.currentDrop.x;
                    this.armor = this.currentDrop.y - 8;
                    this.keyHeld = true;
                    this.showMessage = true;
                    // The item id needs an entry in itemTable for the message name.
                    messageText = "获得道具" + ((ItemRecord) this.itemTable.get(
                        Integer.valueOf(new StringBuffer().append("").append(this.currentDrop.itemId).toString())
                    )).name;
                    this.battle.addItem(this.currentDrop.itemId, 1, false);
                    this.drops.removeElementAt(i);
                } else {
                    // Check-only mode reports the first overlap and changes nothing.
                    return true;
                }
            }
        }

        return false;
    }

    public final void drawProgress(Graphics graphics, int percent) {
        // When drawWipe with 0 returns true, the whole frame is skipped.
        if (this.drawWipe(graphics, 0)) {
            return;
        }

        // Loading images are loaded once and kept until releaseImages. Any failure stops the rest
        // of the loading and is ignored.
        if (this.loadingImages == null) {
            try {
                this.loadingImages = new Image[9];
                this.loadingImages[2] = Image.createImage("/load/load3.png");
                this.loadingImages[3] = Image.createImage("/load/load4.png");
                this.loadingImages[5] = Image.createImage("/app/renyijian.png");
                Math.abs(this.random.nextInt() % 5);
                if (this.cloudImages == null) {
                    this.cloudImages = new Image[10];

                    for (int i = 0; i < 10; ++i) {
                        this.cloudImages[i] = Image.createImage("/xScore/" + i + ".png");
                    }
                }

                this.loadingImages[7] = Image.createImage("/load/kuangzi0.png");
                this.loadingImages[8] = Image.createImage("/load/kuangzi1.png");
            } catch (Exception ignored) {
            }
        }

        // The background is loaded only while percent is below 30 and no background is present.
        if (percent < 30 && this.background == null) {
            this.loadBackground(percent);
        }

        graphics.setColor(54, 33, 27);
        graphics.fillRect(0, 0, 176, 208);
        ++this.loadingFrame;
        // loadingFrame cycles from 0 to 35. At 100 percent, the prompt shows for 9 frames and
        // hides for 9.
        if (this.loadingFrame >= 36) {
            this.loadingFrame = 0;
        }

        graphics.drawImage(this.loadingImages[2], 10, 14, 20);
        // One tip is chosen per loading screen, and its wrapped lines are kept until
        // releaseImages.
        if (this.particles == null) {
            this.random = new Random();
            this.particles = TextUtil.wrapText(
                this.tipTexts[Math.abs(this.random.nextInt() % this.tipTexts.length)], Config.font, 166, ""
            );
        }

        graphics.setColor(16777215);

        for (int i = 0; i < this.particles.size(); ++i) {
            graphics.drawString((String) this.particles.elementAt(i), 5, 35 + i * 18, 20);
        }

        String digits = new StringBuffer().append("").append(percent).toString();
        int divisor = 1;
        int x = 88;
        // Below 100, the percentage is drawn right-aligned ending at x=88, with 12 pixels per
        // digit.
        if (percent < 100) {
            int length = digits.length();

            while (length > 0) {
                graphics.drawImage(this.cloudImages[percent / divisor % 10], x, 178, 24);
                x -= 12;
                length--;
                divisor *= 10;
            }

            graphics.drawImage(this.loadingImages[3], 88, 178, 20);
            graphics.setClip(17, 0, percent * 206 / 100, 208);
        } else if (this.loadingFrame % 18 < 9) {
            graphics.drawImage(this.loadingImages[5], 88, 180, 17);
        }

        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(this.loadingImages[7], 0, 0, 20);
        graphics.drawImage(this.loadingImages[8], 0, 208, 36);
        // The wipe with 1 is drawn over the finished frame.
        this.drawWipe(graphics, 1);
    }

    /**
     * Clearing these makes the next loading screen reload its images and pick a new tip.
     */
    public final void releaseImages() {
        this.particles = null;
        this.loadingImages = null;
    }
}
