package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 游戏主画布
 */
public final class GameCanvas extends Canvas implements Runnable {
    // ========== 常量 ==========
    private static final int NONE = -1;
    /**
     * Bar width in pixels at full value.
     */
    private static final int BAR_MAX_WIDTH = 44;
    // ========== 静态属性 ==========
    public static int appState;
    // ========== 游戏状态 ==========
    public GameState battle;
    // ========== 公开属性 ==========
    public Image titleImage;
    private String[] menuTexts;
    int status;
    public int menuState;
    public int menuIndex;
    public int menuPage;
    public int menuCount;
    public int menuStep;
    public boolean active;
    public Image[] iconImages;
    private Image[] iconImages2;
    public Image[] hudImages;
    private Image cursorImage;
    private Image[] buttonImages2;
    public Image[] bulletImages;
    public Image[] buttonImages;
    public Image[] explosionImages;
    public Image[] monsterImages;
    public Image[] arrowImages;
    // ========== Image 对象 ==========
    private Image[] playerImages;
    private Image skillBarImage;
    public AnimatedSprite controller;
    public Image shadowImage;
    public AnimatedSprite nextScreen;
    public Image background;
    public int mode;
    private boolean redrawNeeded;
    private AnimatedSprite dropSprite;
    private Image bannerImage;
    private String statusText;
    private int offsetX;
    private int offsetY;
    boolean battleLocked;
    public boolean battleStarted;
    private int startTime;
    private int trashTimer;
    private int barWidth;
    private String statusText2;
    private int scrollY;
    private int cachedHeight2;
    private int lastKey;
    private int currentStep;
    // ========== 字符串数组 ==========
    private String[] helpTexts;
    private int tick;
    private boolean animating2;
    public int gravity;
    public int pageIndex2;
    public int pageSize;
    public int angle;
    public int choiceIndex;
    private int choiceCount;
    private int animFrame;
    private ItemEntry connection;
    private int[] bobOffsets;
    private int buy;
    private int cursorRow;
    private int cursorCol;
    public boolean debug;
    public int panelOffset;
    public String[] hints;
    public int bannerX;
    public int bannerY;
    private int cursorFrame;
    private AnimatedSprite dialogScreen;
    public int tipIndex;
    public String messageText;
    public int gameOverReason;


    // ========== 方法 ==========
    private void loadBaseImages() {
        // iconImages 13 to 15 and 18 to 20, and bulletImages 15 to 18, are filled later by
        // loadStageImages. A failure here stops the rest of this list.
        try {
            // 加载指令图标图片
            buttonImages2 = new Image[15];
            for (int k = 0; k < buttonImages2.length; k++)
                buttonImages2[k] = Image.createImage("/app/command" + k + ".png");
            // 加载边框图片
            bulletImages = new Image[19];
            for (int k = 0; k < 12; k++)
                bulletImages[k] = Image.createImage("/jiemian/tiao" + (k + 1) + ".png");
            // 加载数字及箭头图片
            iconImages = new Image[21];
            for (int k = 0; k < 11; k++)
                iconImages[k] = Image.createImage("/statu/shuzi" + k + ".png");
            iconImages[11] = Image.createImage("/statu/xiaojiantou.png");
            iconImages[12] = Image.createImage("/statu/xiaojiantou2.png");
            iconImages[16] = Image.createImage("/statu/xiaojiantou3.png");
            iconImages[17] = Image.createImage("/statu/xiaojiantou4.png");
            nextScreen = new AnimatedSprite("/spx/chongwu.sprite", "/spx/chongwu.png");
            shadowImage = Image.createImage("/yh.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按加载步骤分批加载图片
    private void loadStageImages(int mode) {
        // Each call loads only the batch for one even step. A failing image ends that batch at the
        // catch, and the later slots of the batch stay null.
        try {
            if (mode == 2) {
                // 快接图片
                titleImage = Image.createImage("/spx/kuaijie.png");
                arrowImages = new Image[7];
                for (int k = 0; k < arrowImages.length; k++)
                    arrowImages[k] = Image.createImage("/app/all" + (k + 1) + ".png");
            }
            if (mode == 6) {
                iconImages[13] = Image.createImage("/statu/g.png");
                iconImages[14] = Image.createImage("/statu/kuohao.png");
                iconImages[15] = Image.createImage("/statu/duihao.png");
                iconImages[18] = Image.createImage("/statu/xinghao.png");
                iconImages[19] = Image.createImage("/statu/jinghao.png");
                iconImages[20] = Image.createImage("/statu/chenghao.png");
            }
            if (mode == 8) {
                hudImages = new Image[21];
                for (int k = 0; k < 11; k++)
                    hudImages[k] = Image.createImage("/jibie/" + (k + 1) + ".png");
            }
            // Fills hudImages 11 to 20, so step 8 must already have created the array. Run out of
            // order, this throws and the catch drops the rest of the batch.
            if (mode == 10) {
                for (int k = 0; k < 10; k++)
                    hudImages[k + 11] = Image.createImage("/jibie/" + (k + 2) + "-1.png");
                cursorImage = Image.createImage("/statu/s1.png");
            }
            if (mode == 12) {
                bulletImages[15] = Image.createImage("/jiemian/dj1.png");
                bulletImages[16] = Image.createImage("/jiemian/dj2.png");
                bulletImages[17] = Image.createImage("/jiemian/dj3.png");
                bulletImages[18] = Image.createImage("/jiemian/tiao13.png");
            }
            if (mode == 14) {
                buttonImages = new Image[35];
                for (int k = 0; k < 35; k++)
                    buttonImages[k] = Image.createImage("/name/name" + (k + 1) + ".png");
            }
            if (mode == 16) {
                explosionImages = new Image[135];
                for (int k = 0; k < 67; k++)
                    explosionImages[k] = Image.createImage("/name1/name-" + (k + 1) + ".png");
            }
            if (mode == 18) {
                for (int k = 0; k < 68; k++) {
                    if (k >= 35 && k <= 44)
                        continue;
                    // Index k + 67 continues after the 67 names from step 16, so this batch fills
                    // slots 67 to 134 of the 135. k 35 to 44 are skipped, which leaves
                    // explosionImages 102 to 111 null.
                    explosionImages[k + 67] = Image.createImage("/name2/n" + (k + 1) + ".png");
                }
            }
            if (mode == 20) {
                monsterImages = new Image[85];
                for (int k = 0; k < 85; k++)
                    monsterImages[k] = Image.createImage("/icon/icon" + (k + 1) + ".png");
            }
            if (mode == 22) {
                playerImages = new Image[15];
                for (int k = 0; k < 15; k++)
                    playerImages[k] = Image.createImage("/skillName/" + (k + 1) + ".png");
            }
            if (mode == 24) {
                skillBarImage = Image.createImage("/spx/jineng.png");
                dialogScreen = new AnimatedSprite("/spx/diaoluowupin.sprite", "/spx/diaoluowupin.png");
                controller = new AnimatedSprite("/spx/siwang.sprite", "/spx/siwang.png");
                background = Image.createImage("/app/xuetiao.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws digits right to left from x, 5 px apart, anchored RIGHT|TOP (24): 305 puts 5 at x, 0
     * at x - 5 and 3 at x - 10. Negatives draw as 0, and iconImages 0 to 9 must hold the digits.
     */
    public final void drawNumberRight(Graphics g, int x, int y, int number) {
        if (number < 0)
            number = 0;
        int temp = 1;
        String max = number + "";
        int length = max.length();
        while (length > 0) {
            // 绘制数字
            g.drawImage(iconImages[(number / temp) % 10], x, y, 24);
            temp *= 10;
            x -= 5;
            length--;
        }
    }

    /**
     * Same digits left to right from x, anchored LEFT|TOP, one image per character of the decimal
     * string.
     */
    public final void drawNumberLeft(Graphics g, int x, int y, int number) {
        if (number < 0)
            number = 0;
        String temp = number + "";
        for (int k = 0; k < temp.length(); k++) {
            // 绘制数字
            g.drawImage(iconImages[Integer.parseInt(temp.substring(k, k + 1))], x, y, 4 | 16);
            x += 5;
        }
    }

    private void drawSmallNumber(Graphics g, int x, int y, int number) {
        if (number < 0)
            number = 0;
        int temp = 1;
        String max = number + "";
        int length = max.length();
        while (length > 0) {
            g.drawImage(iconImages2[(number / temp) % 10], x, 70, 24);
            temp *= 10;
            x -= 20;
            length--;
        }
    }

    public final void drawBattleHud(Graphics g, int offsetX, int offsetY) {
        if (gameOverReason == NONE) {
            g.drawImage(cursorImage, offsetX + 0, offsetY + 0, 4 | 16);
            // Mode 1 starts the item-use sprite. It is created lazily and released at its last
            // frame.
            if (mode == 1) {
                // 开始播放道具动画
                redrawNeeded = true;
                if (dropSprite == null)
                    dropSprite = new AnimatedSprite("/spx/chidaoju.sprite", "/spx/chidaoju.png");
            }
            // Any mode from 0 upward steps animFrame through one cycle of bobOffsets, then sets
            // mode back to -1 so the step stops. animFrame is shared with drawItemList.
            if (mode >= 0) {
                animFrame++;
                if (animFrame > bobOffsets.length - 1) {
                    animFrame = 0;
                    mode = -1;
                }
            }
            g.setColor(0x90FF00);
            // The bar width is 44 * hp / maxHp, truncated: hp 50 of 200 gives 11 px. A max of 0
            // throws ArithmeticException.
            g.fillRect(offsetX + 52, offsetY + 4, (BAR_MAX_WIDTH * battle.hp) / battle.maxHp, 1);
            g.setColor(0xEF68FF);
            g.fillRect(offsetX + 52, offsetY + 12, (BAR_MAX_WIDTH * battle.mp) / battle.maxMp, 1);
            g.setColor(0xf5e22b);

            g.fillRect(offsetX + 52, offsetY + 20, (BAR_MAX_WIDTH * battle.exp) / battle.maxExp, 1);
            // 绘制快捷道具
            if (bannerY > 0) {
                // bannerY above 0 shows the quick item. hints[bannerX] holds the item id as a
                // decimal string, used both as the itemTable key and for the count.
                ItemEntry rk = (ItemEntry) App.instance.canvas.itemTable
                        .get(Integer.valueOf("" + hints[bannerX]));
                g.drawImage(monsterImages[rk.iconIndex], offsetX + 142, offsetY + 7, 3);
                g.drawImage(iconImages[20], offsetX + 138 + 10, offsetY + 12, 24);
                drawNumberLeft(g, offsetX + 138 + 10, offsetY + 11, battle.getItemCount(Integer.parseInt(hints[bannerX])));
            }
            if (redrawNeeded) {
                // 绘制道具动画
                dropSprite.paint(g, offsetX + 40, offsetY + 53);
                // 播放动画
                dropSprite.nextFrame();
                // Frees the sprite after its last frame, so the next mode 1 builds a fresh one.
                if (dropSprite.getFrame() == dropSprite.getFrameCount() - 1) {
                    redrawNeeded = false;
                    dropSprite = null;
                }
            }
            //绘制技能背景
            g.drawImage(skillBarImage, offsetX + 0, offsetY + 208, 4 | 32);
            //绘制技能
            if (battle.skillSlots[0] != 0)//绘制技能0
                g.drawImage(playerImages[5 + battle.roleIndex * 5 + battle.skillSlots[0] - 1], offsetX + 11, offsetY + 278, 3);
            // The icon index is 5 + roleIndex * 5 + slot - 1, and slot 0 means empty: roleIndex 1
            // with slot 2 gives 11. Only roleIndex 0 or 1 with slots 1 to 5 stays inside the 15
            // loaded icons.
            if (battle.skillSlots[1] != 0)//绘制技能1
                g.drawImage(playerImages[5 + battle.roleIndex * 5 + battle.skillSlots[1] - 1], offsetX + 31, offsetY + 292, 3);
            if (battle.skillSlots[2] != 0)//绘制技能2
                g.drawImage(playerImages[5 + battle.roleIndex * 5 + battle.skillSlots[2] - 1], offsetX + 50, offsetY + 307, 3);
            //绘制按键提示
            g.drawImage(iconImages[18], offsetX + 16, offsetY + 281, 3);
            g.drawImage(iconImages[0], offsetX + 36, offsetY + 296, 3);
            g.drawImage(iconImages[19], offsetX + 55, offsetY + 310, 3);
        }
    }

    /**
     * The first two values index buttonImages2 for the left and right command icons, and the third
     * indexes helpTexts. A negative value hides each one. text must not be null, since drawMessage
     * calls length() on it.
     */
    public final void setStatusText(int condition, int timeout, int index, String text) {
        this.startTime = condition;
        this.trashTimer = timeout;
        this.barWidth = index;
        this.statusText2 = text;
    }

    public final void drawMessage(Graphics g) {
        if (battleLocked) {
            if (statusText2.length() > 0) {
                // Changing the text sets lastKey to -1, so drawMarquee measures the new width and
                // restarts the scroll. statusText must be non-null before the first call.
                if (!statusText.equals(statusText2)) {
                    statusText = statusText2;
                    lastKey = -1;
                }
            } else if (barWidth >= 0) {
                if (!statusText.equals(helpTexts[barWidth])) {
                    statusText = helpTexts[barWidth];
                    lastKey = -1;
                }
            }
            if (bannerImage == null) {
                try {
                    bannerImage = Image.createImage("/statu/r1.png");
                } catch (Exception e) {
                }
            }
            if (battleStarted) {
                // Slides in 10 px per frame, capped at 59. From 0 it goes ...50, 60, then 59, so
                // the help text, drawn only at exactly 59, starts one frame after the slide.
                if (offsetX < 59)
                    offsetX += 10;
                else
                    offsetX = 59;
                if (offsetY < 29) {
                    offsetY += 7;
                    if (offsetY >= 29)
                        offsetY = 29;
                }
            } else {
                // Sliding out, battleLocked clears as soon as either offset reaches 0, and that
                // ends further drawing here.
                if (offsetX > 0)
                    offsetX -= 10;
                else {
                    offsetX = 0;
                    battleLocked = false;
                }
                if (offsetY > 0) {
                    offsetY -= 7;
                    if (offsetY <= 0) {
                        offsetY = 0;
                        battleLocked = false;
                    }
                }
            }
            g.drawImage(bannerImage, 88, 208 - offsetY, 1 | 16);
            // 绘制第一个指令图标
            if (startTime >= 0) {
                // LEFT|BOTTOM anchor. At offsetX 59 the icon sits at x 2; at 0 it is 57 px off the
                // left edge.
                g.drawImage(buttonImages2[startTime], offsetX + 2 - 59, 206, 36);
            }
            // 绘制第二个指令图标
            if (trashTimer >= 0) {
                // RIGHT|BOTTOM anchor. At offsetX 59 its right edge is at x 174 of the 176 px
                // screen.
                g.drawImage(buttonImages2[trashTimer], 233 - offsetX, 206, 40);
            }
            // Once fully slid in, a help text wins over statusText2, and the return skips the
            // second marquee.
            if (barWidth >= 0 && offsetX == 59) {
                drawMarquee(g, helpTexts[barWidth], 47, 208, 82);
                return;
            }
            if (statusText2.length() != 0)
                drawMarquee(g, statusText2, 47, 208, 82);
        }
    }

    /**
     * lastKey caches the text width, and -1 means restart. The first pass starts at x 88, later
     * passes at 176, the right edge, and each wraps once the text's right end passes x 0. The full
     * 176 x 208 clip is restored afterwards.
     */
    private void drawMarquee(Graphics graphics, String text, int x, int y, int wide) {
        if (lastKey == -1) {// 重置跑马灯
            scrollY = 0;
            cachedHeight2 = 88; // 跑马灯起始位置
            lastKey = Config.font.stringWidth(text);
        }


        graphics.setColor(0xffffff);
        graphics.setFont(Config.font);
        graphics.setClip(47, 170, 82, 40);
        graphics.drawString(text, cachedHeight2 - scrollY, 208, 36);
        // 文字是否已完全移出左边
        if (cachedHeight2 - scrollY > -lastKey) // 跑马灯滚动
            scrollY += currentStep;
        else { // 重置跑马灯
            scrollY = 0;
            cachedHeight2 = 176;
        }
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Clips to the box, fills it inset 4 px left and right and 9 px top and bottom, tiles the
     * edges, then draws the corners last over the tile ends. On return the clip is the full
     * screen, not the caller's clip.
     */
    public final void drawFramedBox(Graphics graphics, int x, int y, int w, int h, int offsetX, int offsetY, boolean isgrid) {
        //绘制背景
        graphics.setColor(0x2C0D1C);
        graphics.setClip(x + offsetX, y + offsetY, w, h);
        graphics.fillRect(x + 4 + offsetX, y + 9 + offsetY, w - 8, h - 18);
        //绘制格子
        if (isgrid) {
            for (int k = 0; k < (w - 8) / 8 + 1; k++)
                graphics.drawImage(bulletImages[3], x + offsetX + 4 + (k << 3), y + 9 + offsetY, 20);
        }
        // 水平边框
        for (int k = 0; k < (w - 28) / 16 + 1; k++) {// 上下
            // Top and bottom edges tile every 16 px from x + 17: w 140 gives (140 - 28) / 16 + 1 =
            // 8 tiles.
            graphics.drawImage(bulletImages[1], x + offsetX + 17 + (k << 4), y + offsetY, 20);// 上
            graphics.drawImage(bulletImages[7], x + offsetX + 17 + (k << 4), y + offsetY + h, 36);// 下
        }
        // 垂直边框
        for (int k = 0; k < (h - 18) / 10 + 1; k++) {// 左右
            // Sides tile every 10 px from y + 9: h 182 gives 17 tiles. Right pieces anchor on
            // their right edge at x + w.
            graphics.drawImage(bulletImages[9], x + offsetX, y + offsetY + 9 + k * 10, 20);// 左
            graphics.drawImage(bulletImages[9], x + offsetX + w, y + offsetY + 9 + k * 10, 24);// 右
        }
        //四角
        graphics.drawImage(bulletImages[0], x + offsetX, y + offsetY, 20);// 左上
        graphics.drawImage(bulletImages[2], x + offsetX + w, y + offsetY, 24);// 右上
        graphics.drawImage(bulletImages[6], x + offsetX, y + offsetY + h, 36);// 左下
        graphics.drawImage(bulletImages[8], x + offsetX + w, y + offsetY + h, 40);// 右下
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * style 0 adds the left cap, 1 the right cap and 2 both. Rows 0, 2, h - 3 and h - 1 are dark,
     * and rows 1 and h - 2 are light.
     */
    public final void drawButton(Graphics graphics, int x, int y, int w, int h, int offsetX, int offsetY, int style, boolean focus) {
        // 绘制矩形
        if (focus)
            graphics.setColor(0x4C + (tick << 1), 0xC8 - (tick << 1), 0x29);
        else
            graphics.setColor(0x4C, 0x29, 0x36);
        // tick advances on every drawButton call, focused or not, bouncing between -1 and 51, so
        // with several buttons per frame the pulse runs faster. At tick 51 a focused button is
        // 0xB2, 0x62, 0x29.
        if (!animating2) {
            tick++;
            if (tick > 50)
                animating2 = true;
        } else {
            tick--;
            if (tick < 0)
                animating2 = false;
        }
        graphics.fillRect(x, y + offsetY, w, h);
        graphics.setColor(0x4F, 0x1A, 0x2D);
        //色块
        graphics.fillRect(x, y + offsetY, w, 1);
        graphics.fillRect(x, y + offsetY + 2, w, 1);

        graphics.fillRect(x, y + offsetY + h - 3, w, 1);
        graphics.fillRect(x, y + offsetY + 2 + h - 3, w, 1);
        graphics.setColor(0xA0, 0x59, 0x43);
        graphics.fillRect(x, y + offsetY + 1, w, 1);
        //色块
        graphics.fillRect(x, y + offsetY + h - 3 + 1, w, 1);
        // 绘制左边方框
        if (style == 0 || style == 2)
            graphics.drawImage(bulletImages[4], x, y + offsetY, 20);
        // 绘制右边方框
        if (style == 1 || style == 2)
            graphics.drawImage(bulletImages[5], x + w, y + offsetY, 24);
    }

    public final void drawItemList(Graphics g) {
        // 窗口偏移
        if (debug) {
            // debug true slides the panel up 30 px per frame until it is below 0 and resets the
            // cursor. false slides it back down to 208. Every y adds panelOffset - 208, so 208 is
            // the resting place.
            if (panelOffset >= 0) {
                panelOffset -= 30;
                cursorRow = 0;
                cursorCol = 0;
            }
        } else {
            if (panelOffset < 208) {
                panelOffset += 30;
                if (panelOffset >= 208)
                    panelOffset = 208;
            }
        }
        //绘制背景
        drawFramedBox(g, 18, -32 + buy - 10 - 208, 140, 182, 0, panelOffset, true);
        //绘制文字
        g.setColor(0xffffff);
        g.drawImage(buttonImages[28], 23, -32 + buy - 208 + panelOffset, 20);
        //按钮
        drawButton(g, 22, -32 + buy + 15 - 208, 132, 21, 0, panelOffset, 2, false);
        g.drawImage(buttonImages[10], 38, -32 + buy + 19 - 208 + panelOffset, 20);
        g.drawImage(buttonImages[20], 118, -32 + buy + 19 - 208 + panelOffset, 20);
        //绘制页数
        if (pageIndex2 + 1 <= 0)
            drawNumberRight(g, 135, -32 + buy - 208 + panelOffset + 5, 1);
        else
            drawNumberRight(g, 135, -32 + buy - 208 + panelOffset + 5, pageIndex2 + 1);
        // The page count is ceil(size / pageSize): 9 items with pageSize 4 gives 3. An empty list
        // shows 1. pageSize must be above 0.
        if ((battle.items.size() + pageSize - 1) / pageSize != 0)
            drawNumberLeft(g, 143, -32 + buy - 208 + panelOffset + 5, (battle.items.size() + pageSize - 1) / pageSize);
        else
            drawNumberLeft(g, 143, -32 + buy - 208 + panelOffset + 5, (battle.items.size() + pageSize - 1) / pageSize + 1);
        g.drawImage(iconImages[10], 135, -32 + buy - 208 + panelOffset + 5, 20);
        //绘制选项
        animFrame++;
        if (animFrame >= bobOffsets.length)
            animFrame = 0;
        // At most 4 rows are drawn, 31 px apart, whatever pageSize is. itemCounts is read at the
        // same index as items.
        for (int k = pageIndex2 * pageSize;
             k < pageIndex2 * pageSize + 4 && k >= 0 && k <= battle.items.size() - 1; k++) {
            connection = (ItemEntry) battle.items.elementAt(k);
            //绘制框
            g.drawImage(bulletImages[11], 23, -32 + buy + 37 + (k - pageIndex2 * pageSize) * 31 - 208 + panelOffset, 20);
            drawButton(g, 55, -32 + buy + 47 + (k - pageIndex2 * pageSize) * 31 - 208, 99, 21, 0, panelOffset, 1, gravity == k - pageIndex2 * pageSize);
            //绘制图标
            g.drawImage(monsterImages[connection.iconIndex], 39, -32 + buy + 53 + (k - pageIndex2 * pageSize) * 31 - 208 + panelOffset, 3);
            //绘制名称
            g.drawImage(explosionImages[connection.nameIndex], 57, -32 + buy + 51 + (k - pageIndex2 * pageSize) * 31 - 208 + panelOffset, 4 | 16);
            //绘制数量
            drawNumberRight(g, 106, -32 + buy + 55 + (k - pageIndex2 * pageSize) * 31 - 208 + panelOffset
                    , Integer.parseInt(battle.itemCounts.elementAt(k) + ""));
        }
        // 绘制数量选择小窗口
        if (angle == 1) {
            // Quantity chooser: choiceCount becomes the selected item's stock, the upper bound
            // used by advanceSelection.
            if (gravity + pageIndex2 * pageSize < 0)
                return;
            choiceCount = Integer.parseInt(battle.itemCounts.elementAt(gravity + pageIndex2 * pageSize) + "");
            App.instance.canvas.drawFramedBox(g, 33, -12 + buy - 208, 110, 55, 0, panelOffset, false);
            g.drawImage(App.instance.canvas.buttonImages[18], 33, -22 + buy - 208 + panelOffset, 4 | 16);
            //绘制结果按钮
            for (int k = 0; k < 2; k++) {
                g.drawImage(buttonImages[k + 19], 38, -2 + buy - 208 + panelOffset + k * 19, 4 | 16);
                if (k < 1)
                    drawDivider(g, 37, -2 + buy - 208 + panelOffset + k * 19 + 14, 102, 0);
            }
            //绘制方框属性
            connection = (ItemEntry) battle.items.elementAt(gravity + pageIndex2 * pageSize);//得到物品信息
            setStatusText(0, 3, NONE, "");
            g.drawImage(explosionImages[connection.nameIndex], 68, -2 + buy - 208 + panelOffset, 4 | 16);
            //绘制数量
            drawNumberRight(g, 98, -2 + buy + 23 - 208 + panelOffset, choiceIndex);
            //绘制动态箭头
            g.drawImage(iconImages[11], 88 + bobOffsets[animFrame], -2 + buy + 24 - 208 + panelOffset, 1 | 16);
            // The two arrows move in opposite directions by the same bobOffsets entry.
            g.drawImage(iconImages[12], 103 - bobOffsets[animFrame], -2 + buy + 24 - 208 + panelOffset, 1 | 16);
        } else {

            // Outside the quantity chooser, the status line shows the selected item's description,
            // or nothing when no row is valid.
            if (gravity + pageIndex2 * pageSize >= 0 && gravity + pageIndex2 * pageSize < battle.items.size()) {
                connection = (ItemEntry) battle.items.elementAt(gravity + pageIndex2 * pageSize);
                setStatusText(5, 3, NONE, connection.description);
            } else
                setStatusText(5, 3, NONE, "");
        }
    }

    public final void moveSelectionDown() {
        if (angle == 0) {
            // Down wraps to row 0 only from row pageSize - 1. On a partial last page it clamps to
            // the last item: with 6 items, pageSize 4 and page 1, row 1 stays at row 1. An empty
            // list gives row 0.
            if (gravity < pageSize - 1) {
                gravity++;
                if (pageIndex2 * pageSize + gravity > battle.items.size() - 1)
                    gravity = battle.items.size() - 1 - pageIndex2 * pageSize;
            } else
                gravity = 0;
            if (gravity < 0)
                gravity = 0;
        }
    }

    /*
     * 上翻页或减少数量
     */
    public final void moveSelectionUp() {
        // Up wraps from page 0 to the last page, an empty list stays on page 0, and the row resets
        // to 0. In the chooser the count stops at 1.
        if (angle == 0) {
            if (pageIndex2 > 0)
                pageIndex2--;
            else
                pageIndex2 = (battle.items.size() + pageSize - 1) / pageSize - 1;
            if (pageIndex2 < 0)
                pageIndex2 = 0;
            gravity = 0;
        } else {
            if (choiceIndex > 1)
                choiceIndex--;
        }
    }

    /*
     * 下翻页或增加数量
     */
    public final void advanceSelection() {
        // In list mode the pages wrap back to 0 after the last one. In the chooser the count stops
        // at choiceCount.
        if (angle == 0) {
            if (pageIndex2 < (battle.items.size() + pageSize - 1) / pageSize - 1)
                pageIndex2++;
            else
                pageIndex2 = 0;
            gravity = 0;
        } else {
            if (choiceIndex < choiceCount)
                choiceIndex++;
        }
    }
}
