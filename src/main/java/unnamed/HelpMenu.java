/*
 * Shows a help screen of 15 topics as a five-row carousel of title images, with the current page
 * in the highlighted middle row. Opening a page slides the lower rows down and shows its wrapped
 * text two lines at a time. onKey only sets flags (open, closing, selectionStep, textLine), and
 * paint consumes them each frame to run the slide-in, row slide, page change and slide-out
 * animations. After sliding out, paint picks the next screen from GameHost's returnScreen. update
 * does nothing.
 */
package unnamed;

import J2ME.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpMenu implements Screen {
    /**
     * Vertical bob offsets for the two arrow icons, one per frame over an 8-frame cycle.
     */
    private int[] frameOffsets = {0, 0, 1, 1, 2, 2, 1, 1};
    /**
     * One image per title, loaded from name7 to name21 so that index i matches titles[i].
     */
    private Image[] nameIcons;
    private String[] titles = {
        "基本操作说明", "战斗操作说明", "兽猎值说明", "体力值说明", 
        "宠物使用说明", "仓库使用说明", "兽猎任务说明", "收集任务说明",
        "竞技场说明", "道具使用说明", "技能获得说明", "技能使用说明",
        "装备获得说明", "装备升级说明", "制造系统说明"
    };
    private String[] texts = {
        "通过使用2，4，6，8键进行上左右下的对应操作，左软键为确认，右软键为返回与快捷菜单。",
        "通过使用5键为攻击状态与攻击。8键为移动状态，1，3键为左右选择道具键，2键为使用道具键。7键为格挡键，*，0，#为使用技能键，9为特殊键。",
        "获得兽猎值是提升角色称号唯一的指标，获得兽猎值必须要通过完成兽猎任务或收集任务。兽猎值到达一定标准，则会提升角色的称号，并且开启更强大的任务。",
        "体力值在游戏中起到了重要的作用，没有体力值，角色则不能执行移动，攀爬，翻滚，格挡等动作。只要站在原地不动即可恢复体力值。",
        "游戏一开始将会让角色获得一只宠物，宠物的作用主要是起到了装载物品。宠物也可以进行升级，升级后背包的空间更大，可以承载更多的物品。",
        "角色在兽猎谷中可以在自己的住处进行仓库的使用，仓库可以装载许多角色暂时不需要的物品与装备。也可以进行物品与装备的领取。",
        "兽猎任务为游戏中的主要A类任务，在兽猎任务完成后可获得大量的奖励与兽猎值，当然，奖励多多任务也赋有挑战性哦！",
        "收集任务为游戏中的B类任务，此类任务可以随时领取，随时交纳相关的所需物品，奖励较少，但任务相对来说也比较简单哦！",
        "竞技场任务为游戏中的C类任务，此类任务完成后可获得特殊奖励，比如宠物，宠物升级或者是技能等。",
        "角色的宠物身上只要有能使用的道具，就会在游戏的主界面中显示出来，并且玩家可以通过1，3键左右调整要使用的道具，2键为使用道具。",
        "获得技能需要在完成指定的竞技场任务后，管理员将会奖励给角色三种职业各一个技能。",
        "获得技能之后，可在快捷菜单中选择技能一项，将技能可装备在*，0，#三个键上对应使用。使用技能时会消耗掉指定的技力值。技力值为空则不能再次使用技能。",
        "想要获得装备则需要根据装备的购买条件进行素材的收集。如果想打造装备则必须要高级素材才可以。",
        "武器与装备每件最高可升到10级，1-5级需要用辉煌石升级，6-10级需要用太阳石升级。",
        "角色可在兽猎谷中随时进行道具的制造，制造时需要用到两种素材进行制造，在制造的过程中，也会有制造失败哦！制造失败后素材将会消失掉。"
    };
    /**
     * Stays null until the panel has fully opened, and is wrapped at 136 px for the current page.
     */
    private Vector wrappedLines;
    private int textLine;
    /**
     * The slide-in amount, from 0 to 208. Every y position adds scroll - 208, so the panel is
     * fully on screen only at 208.
     */
    private int scroll;
    private boolean open;
    private boolean closing;
    private int pageIndex;
    /**
     * Grows from 0 to slideMax while open and pushes rows 3 and 4 down to make room for the text.
     */
    private int slideOffset;
    private int selectionStep;
    /**
     * Room for the text area: four font heights.
     */
    private int slideMax = UiFonts.fontHeight * 4;
    private int frame;
    private int visibleRows = 5;

    public HelpMenu() {
        loadIcons();
    }


    private void loadIcons() {
        if (GameCanvas.isChecksum19Invalid()) {
            return;
        }
        try {
            nameIcons = new Image[15];
            for (int i = 0; i < 15; i++) {
                nameIcons[i] = Image.createImage("/menu/name" + (i + 7) + ".png");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void paint(Graphics g) {
        // A returnScreen of 0 means the help screen was opened from the in-game menu, which is
        // drawn underneath.
        if (GameHost.instance.returnScreen == 0) {
            GameHost.instance.game.drawMenu(g);
        }
        GameHost.instance.game.drawFramedBox(g, 12, -178, 152, 148, 0, scroll, true);
        // The header reads current page, separator icon, then total pages, for example "1/15".
        GameHost.instance.game.drawNumberRight(g, 136, -163 + scroll, pageIndex + 1);
        g.drawImage(GameHost.instance.game.iconImages[10], 140, -163 + scroll, Graphics.TOP | Graphics.HCENTER);
        GameHost.instance.game.drawNumberRight(g, 154, -163 + scroll, titles.length);
        GameCanvas.drawBorder(g, 16, -153 + scroll, 144, 0);
        g.setColor(16777215);
        g.drawString("帮助", 20, -150 + scroll, Graphics.LEFT | Graphics.BOTTOM);
        g.setClip(0, 0, 176, 178);
        for (int i = 0; i < visibleRows; i++) {
            // Only row 2, the middle row, is drawn highlighted.
            GameHost.instance.game.drawButton(g, 17, -148 + i * 21 + (i > 2 ? slideOffset : 0), 142, 21, 0, scroll, 2, 2 == i);
        }
        g.setColor(16777215);
        for (int i = 0; i < visibleRows; i++) {
            // Row i shows title (i + 13 + pageIndex) mod 15, so row 2 always shows pageIndex. For
            // page 0 the rows show 13, 14, 0, 1, 2.
            g.drawImage(nameIcons[(i + 13 + pageIndex) % titles.length], 88, 77 + i * 21 + (i > 2 ? slideOffset : 0) - 208 + scroll, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (open) {
            // The rows slide 20 px per frame in either direction and are clamped to the range 0 to
            // slideMax.
            if (slideOffset < slideMax) {
                slideOffset += 20;
                if (slideOffset > slideMax) {
                    slideOffset = slideMax;
                }
            }
        } else if (slideOffset > 0) {
            slideOffset -= 20;
            if (slideOffset < 0) {
                slideOffset = 0;
            }
        }
        if (selectionStep > 0) {
            // selectionStep is only ever ±1 here, so one step past ±21 changes page on the next
            // frame, wrapping at both ends.
            selectionStep += 21;
            if (selectionStep >= 21) {
                selectionStep = 0;
                if (pageIndex > 0) {
                    pageIndex--;
                } else {
                    pageIndex = titles.length - 1;
                }
            }
        } else if (selectionStep < 0) {
            selectionStep -= 21;
            if (selectionStep <= -21) {
                selectionStep = 0;
                if (pageIndex < titles.length - 1) {
                    pageIndex++;
                } else {
                    pageIndex = 0;
                }
            }
        }
        // Text appears only when the slide is complete, showing lines textLine and textLine+1.
        if (slideOffset == slideMax) {
            if (wrappedLines == null) {
                wrappedLines = TextUtil.wrapText(texts[pageIndex], UiFonts.font, 136, "");
            }
            for (int i = textLine; i < textLine + 2; i++) {
                if (i < wrappedLines.size()) {
                    g.drawString((String) wrappedLines.elementAt(i), 20, 130 + UiFonts.fontHeight * (i - textLine) - 208 + scroll, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        g.setClip(0, 0, 176, 208);
        // The arrows bob only while browsing titles, not while a page is open.
        if (!open) {
            g.drawImage(GameHost.instance.game.iconImages[16], 88, 58 - frameOffsets[frame] - 208 + scroll, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(GameHost.instance.game.iconImages[17], 88, 163 + frameOffsets[frame] - 208 + scroll, Graphics.TOP | Graphics.HCENTER);
        }
        frame++;
        if (frame >= frameOffsets.length) {
            frame = 0;
        }
        GameHost.instance.game.drawMessage(g);
        // A nonzero returnScreen value skips the slide animation, and also makes closing immediate.
        if (GameHost.instance.returnScreen > 0) {
            scroll = 208;
        }
        if (!closing) {
            if (scroll < 208) {
                // Sliding in at 30 px per frame reaches 208 on the seventh frame (210 is clamped).
                scroll += 30;
                if (scroll >= 208) {
                    scroll = 208;
                }
            }
            return;
        } else if (scroll > 0 && GameHost.instance.returnScreen == 0) {
            // Closing slides back out at 30 px per frame and finishes only when scroll reaches
            // zero.
            scroll -= 30;
            return;
        } else {
            // When closing finishes, the screen resets and leaves for screen 7 if returnScreen is
            // 1, screen 8 for other positive values, or screen 3 with the command bar shown.
            closing = false;
            scroll = 0;
            GameHost.instance.game.panelClosing = false;
            GameHost.instance.game.commandBarOpen = false;
            if (GameHost.instance.returnScreen > 0) {
                if (GameHost.instance.returnScreen == 1) {
                    GameHost.instance.showScreen(7);
                } else {
                    GameHost.instance.showScreen(8);
                }
            } else {
                GameHost.instance.showScreen(3);
                GameHost.instance.game.commandBarShown = true;
                GameHost.instance.game.commandBarOpen = true;
            }
            return;
        }
    }

    @Override
    public final void onKey(int key) {
        // The first press of key -7 closes an open page, and a second press starts closing the
        // screen.
        if (key == -7) {
            if (open) {
                open = false;
                wrappedLines = null;
                textLine = 0;
            } else {
                closing = true;
            }
        } else if (key == -6 || key == -5 || key == Canvas.KEY_NUM5) {
            open = !open;
            if (!open) {
                // Clearing forces a fresh wrap on the next opening, which may be for a different
                // page, and that page's text starts at its first line.
                wrappedLines = null;
                textLine = 0;
            }
        }
        if (key == -1 || key == -3 || key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM4) {
            if (!open) {
                // A new step is accepted only when none is pending, so each press moves exactly
                // one page backward.
                if (selectionStep == 0) {
                    selectionStep = 1;
                }
            } else {
                // Scrolling the open text up stops at its first line.
                if (textLine > 0) {
                    textLine--;
                }
            }
        }
        if (key == -2 || key == -4 || key == Canvas.KEY_NUM8 || key == Canvas.KEY_NUM6) {
            if (!open) {
                // A new step is accepted only when none is pending, so each press moves exactly
                // one page forward.
                if (selectionStep == 0) {
                    selectionStep = -1;
                }
            } else {
                // The text is wrapped only once the panel has finished sliding open.
                if (wrappedLines != null && textLine + 2 < wrappedLines.size()) {
                    textLine++;
                }
            }
        }
    }

    @Override
    public final void update() {
    }
}
