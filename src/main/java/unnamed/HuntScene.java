/*
 * Runs a side-scrolling hub scene as a numbered state machine. paint loads assets in state 0 and
 * then draws the scrolling ground, five characters and the player. update walks the player and
 * camera and turns nearness to a character into selectedSlot, while onKey routes every key by
 * state. Walking up to a character (state 2) and confirming opens its option bubbles (state 4); a
 * choice either slides in a panel that drawMenuPanel draws and whose state it sets (9–21), or hands
 * over to a GameCanvas panel (5, 6, 7, 13–15, 22), which reports that it is finished by setting
 * game.panelOffset below 0. Player position, camera and stats live in the shared PlayerState,
 * and story progress is read from game.state. Several values (selectedItem, canAfford,
 * priceTotal, optionCount) are written during paint and read by the next onKey, so a paint must
 * run between a cursor move and its confirm.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import J2ME.Screen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HuntScene implements Screen {
    /**
     * Current mode, switched on by onKey, update and paint. 0 loads assets, 1 plays canvas
     * dialogue, 2 is free walking, 3 is the canvas menu panel and 4 the option bubbles. 5–23 are
     * the panels handled case by case in onKey.
     */
    private int state = 0;
    /**
     * Stored at the start of every paint and used by the private draw helpers, which are only
     * called from within paint.
     */
    private Graphics graphics;
    /**
     * Scene art created step by step while loadProgress climbs; slots 0, 2–4 and 8–11 are filled
     * during loading.
     */
    private Image[]          images;
    /**
     * The canvas's shared PlayerState. posX/posY are screen coordinates and originX/originY the
     * scroll, so posX + originX is the world x used for hotspot tests and the exit check.
     */
    private PlayerState hero;
    /**
     * Character animations indexed like the slotData rows; only slots 1–4 are created in loading,
     * and character 0 is drawn from houseImage instead.
     */
    Sprite[]         sprites;
    /**
     * Image drawn at character 0's position in place of an animated sprite.
     */
    private Image            houseImage;
    /**
     * True during the opening walk-in: update presses -4 every frame until posX reaches 60, then
     * clears this flag.
     */
    private boolean          started;
    /**
     * Set by key 48 in state 7 and cleared by its -7 key; when the equipment panel closes, true
     * returns to state 6 and false to state 4.
     */
    private boolean           returnToItemPanel;
    /**
     * 0 keeps the state 3 panel open. 1 makes paint call adjustPanel(1) every frame until it
     * returns true, then return to state 2.
     */
    private int              menuClosing;
    /**
     * Latches once character 2 reaches its first mark during phase 3, so character 3 only starts
     * its approach afterwards.
     */
    private boolean          phase3Started;
    /**
     * Tile width in pixels; the walkable map is 30 tiles, so update bounds world x by 30 × 32 − 20
     * = 940.
     */
    private int              mapSpan = 32;
    /**
     * Background decorations as {x, y, kind}; drawBackground draws only kind 1 entries, all with
     * images[11].
     */
    private int[][]          treePositions;
    /**
     * Stack positions {x, y}; drawBackground draws the first, middle and last entries with
     * different images, each lifted by groundY.
     */
    private int[][]          wallPositions;
    private Image            torchImage;
    private Random           random; // 随机数生成器
    /**
     * Mode passed to game.drawItemPanel in state 6. The state 3 menu sets it to 1, and each
     * option that calls openItemPanel sets 0, 2, 4 or 5; only mode 0 lets key 48 switch to the
     * equipment panel.
     */
    private int              itemPanelType;
    /**
     * Where state 6 goes when its panel closes: 0 back to bubbles (state 4), 2 to the equipment
     * panel (state 7), any other value to state 3. paint resets it to 0 after every close.
     */
    private int              returnMode;
    private int              loadProgress; // 加载进度
    /**
     * While true, onKey ignores all keys and paint covers the screen with black and a caption.
     */
    boolean                  fadeActive;
    /**
     * Counts updates while fading; update ends the fade when it reaches 30.
     */
    private int              fadeFrame;
    /**
     * Extra wait used only when fadeFrame sits at 31.
     */
    private int              fadeHold;
    /**
     * Set by walkSlotTo. While true, update stops resetting the characters' hold flags, so
     * scripted walkers stay frozen instead of resuming their patrol.
     */
    private boolean          slotMoving;
    /**
     * Shared index into arrowWobble for name labels and the exit marker; paint advances it only
     * on frames in which character 0 is drawn.
     */
    private int              animFrame;
    /**
     * Per character {show marker, marker frame}. Frame 1 plays once, and paint clears the show
     * flag when its last animation step is reached.
     */
    private int[][]          alertMarkers;
    private int              selectedSlot; // 当前热点索引
    private int[]            bobOffsets; // 浮动偏移量数组，用于动画效果
    private int              bobIndex; // 浮动帧索引
    private int              dialogOffsetY; // 对话框Y偏移
    private int              dialogOption; // 菜单选择索引
    private int              optionCount; // 菜单项数量
    /**
     * Level of character 2's bubble menu: 0 at the top, 3 or 5 after its first or second option.
     * drawMenuPanel adds dialogOption to it to pick the panel.
     */
    private int              dialogPhase;
    private int              detailView; // 对话阶段，0-列表，1-详情
    private boolean          panelOpen; // 面板打开标志
    private int              panelSlide; // 面板滑动偏移
    private boolean          panelClosing; // 面板关闭标志
    /**
     * Save panel phase: 0 waiting for confirm, 1 progress bar running, 2 written. onKey and
     * drawMenuPanel both read it.
     */
    private int              saveStage;
    private int              gaugeValue; // 进度条值
    /**
     * Vertical shift of -55 used by the save panel's layout and progress bar.
     */
    private int              savePanelY;
    /**
     * Vertical shift of -80 added to the characters' y and to the stacks.
     */
    private int              groundY;
    /**
     * One row per character: {base x, y, offset, patrol range, direction, step, hold}. Characters
     * 2 and 3 are drawn at base − offset, the others at base + offset. Direction 0 grows the
     * offset and 1 shrinks it. Hold 1 freezes patrolling, and negative values count up to 0 as a
     * pause.
     */
    private int[][]          slotData;
    private Image[]          labelImages; // 名称图像数组
    /**
     * Sprite shown beside the highlighted row in the scrolling list panels; action 1 while the
     * sub-list is open, action 0 otherwise.
     */
    private Sprite  selectorSprite;
    /**
     * Marker sprite drawn 110 px above a character whose alertMarkers show flag is 1.
     */
    private Sprite  alertSprite;
    private Image[]          optionImages; // 对话名称图像数组
    private Image            exitImage; // 退出图像
    private int[]            exitPosition; // 退出位置数组 [x, y]
    /**
     * Hint sprite drawn in state 2: action 0 at x 136 or action 1 at x 40, depending on story phase.
     */
    private Sprite  arrowSprite;
    private String[]         weaponTypeNames; // 武器名称数组
    private int              weaponIndex; // 武器选择索引
    private int              visibleRows; // 可见行数
    private int              scrollRow; // 滚动索引
    private int              scrollOffset; // 滚动偏移
    private int              listShift; // 滑动偏移
    private int              listLimit; // 滑动目标值
    private boolean          listOpen; // 列表打开标志
    /**
     * {first key, count} into questTables[0] for each of the 11 list rows chosen by scrollRow; for
     * example, row 2 covers keys 9–13.
     */
    private int[][]          listGroups;
    private Vector           descriptionLines; // 任务描述行向量
    private Image            avatarImage; // 头像图像
    /**
     * Vertical anchor for drawTaskList; rankPanelY, collectPanelY and recipeListY do the same for
     * the other list panels, and itemStoreY, upgradeItemsY and rareItemsY for the item panels.
     */
    private int              taskListY;
    /**
     * StageData shown in detail mode. The list views overwrite it while drawing each row, so confirm
     * handlers reload it from the cursor before use.
     */
    private StageData   selectedEntry;
    /**
     * Row inside the open sub-list, or the entry 0–8 in the collect panel.
     */
    private int              cursorRow; // 游标行索引
    private int              rankPanelY;
    private int              collectPanelY;
    /**
     * {first key, count} into questTables[2] and hero.recipeKnown for each scrollRow row; row 1, for
     * example, covers keys 1–2.
     */
    private int[][]          itemGroups;
    private int              recipeListY;
    /**
     * Item under the cursor as last set by a draw helper; onKey buys or crafts this one, so it
     * reflects the latest paint.
     */
    private UnitEntry selectedItem;
    /**
     * Ingredient record being drawn in the crafting detail view.
     */
    private UnitEntry materialItem;
    private int              itemCursor; // 物品游标索引
    private int              pageIndex; // 物品页面索引
    private int              pageSize; // 页面大小
    private int              detailOpen; // 子面板打开标志
    private int              purchaseCount; // 购买数量
    private int              arrowFrame; // 闪烁索引
    private int[]            arrowWobble; // 闪烁偏移量数组
    /**
     * Vertical anchor for the item store; upgradeItemsY and rareItemsY serve the two crafting panels.
     */
    private int              itemStoreY;
    /**
     * Owned count of the current ingredient from hero.getInventoryCount; added to storedCount when
     * compared with requiredCount.
     */
    private int              carriedCount;
    /**
     * Second owned count of the current ingredient, from hero.getStorageCount; also shown on its
     * own.
     */
    private int              storedCount;
    /**
     * After a paint, this holds the count of the last ingredient the detail view listed.
     */
    private int              requiredCount; // 所需数量
    /**
     * Money price of the item under the cursor, refreshed on every paint of a crafting panel.
     */
    private int              priceTotal; // 所需总数
    /**
     * Recomputed on each paint by drawUpgradeItems and drawRareItems: it starts true and drops to
     * false if the cursor's item or any listed ingredient falls short.
     */
    private boolean          canAfford; // 可负担标志
    private int              upgradeItemsY;
    private int              detailSlide; // 子面板滑动
    private boolean          closeRequested; // 子面板关闭标志
    private int              rareItemsY;

    /**
     * Sets up the scene: the player starts off-screen at x −400 with health and stamina at 100,
     * the camera is at 0, and started makes update walk them in. At phase 0, characters 2 and 3
     * start at base x 300 instead of 200 and 580.
     */
    public HuntScene() {
        treePositions =
        new int[][]{{85,264,0},{135,235,1},{207,254,2},{323,268,1},{473,243,1},{413,247,0},{587,152,1},{698,208,1},{621,254,2},{697,230,0},{815,241,1},{927,230,1},{877,260,2}};
        wallPositions =
        new int[][]{{411,236},{411,216},{411,196},{472,236}};
        random = new Random();
        alertMarkers = new int[][]{{0,0},{0,0},{0,0},{0,0},{0,0}};
        selectedSlot = -1;
        // Twelve-step bob (0 up to 3 and back) applied to the selected option bubble; bobIndex
        // steps through it once per paint in state 4.
        bobOffsets = new int[]{0,0,1,1,2,2,3,3,2,2,1,1};
        dialogOffsetY = -20;
        savePanelY = -55;
        groundY = -80;
        // Every y becomes 235 − 80 = 155. Characters 2 and 3 patrol a range of 50 at step 1;
        // characters 0, 1 and 4 have range 0, so they never patrol.
        slotData = new int[][] { { 885, 235 + groundY, 0, 0, 0, 0, 0 }, { 367, 235 + groundY, 0, 0, 0, 1, 0 },
                { 200, 235 + groundY, 0, 50, 0, 1, 0 }, { 580, 235 + groundY, 0, 50, 0, 1, 0 }, { 729, 235 + groundY, 0, 0, 0, 1, 0 } };
        exitPosition = new int[]{30,160};
        weaponTypeNames = new String[] { "大剑手", "弩箭手", "火枪手" };
        visibleRows = 8;
        scrollRow = 0;
        // With fontHeight L, the gap opened under the highlighted list row is five rows of L + 2
        // pixels, the same height drawTaskList uses for sub-list rows.
        listLimit = (UiFonts.fontHeight + 2) * 5;
        listGroups = new int[][] { { 0, 4 }, { 4, 3 }, { 9, 5 }, { 14, 5 }, { 19, 5 }, { 24, 5 }, { 29, 5 }, { 34, 1 }, { 35, 1 }, { 36, 1 }, { 37, 1 } };
        taskListY = 23;
        rankPanelY = 23;
        collectPanelY = 23;
        itemGroups = new int[][] { { 0, 1 }, { 1, 2 }, { 3, 2 }, { 5, 2 }, { 7, 2 }, { 9, 1 }, { 10, 1 }, { 11, 1 }, { 12, 1 }, { 13, 1 }, { 14, 1 } };
        recipeListY = 23;
        pageSize = 4;
        // Eight-step 0–2–0 bounce for name labels, the exit marker and the quantity arrows.
        arrowWobble = new int[]{0,0,1,1,2,2,1,1};
        itemStoreY = 38;
        carriedCount = 0;
        storedCount = 0;
        requiredCount = 0;
        priceTotal = 0;
        upgradeItemsY = 38;
        rareItemsY = 38;
        GameHost.instance.returnScreen   = 1;
        GameState.stageMode = 0;
        // The scene works on the canvas's existing PlayerState rather than a new one, so stats,
        // inventory and position persist across screens.
        this.hero = GameHost.instance.game.hero;
        this.hero.posX  = -400;
        this.started  = true;
        this.hero.posY    = 138;
        // Places the canvas's petSprite 20 px below the player's y of 138.
        GameHost.instance.game.petSprite.setY(this.hero.posY + 20);
        this.hero.originX   = 0;
        this.hero.originY   = 0;
        this.hero.battleStance  = false;
        this.hero.restoreStance  = false;
        this.hero.refreshSprite();
        this.hero.maxStamina = 100;
        this.hero.stamina   = 100;
        // Displayed totals start equal to the real ones, so no count-up is shown on entry.
        this.hero.hp  = this.hero.maxHp;
        this.hero.mp = this.hero.maxMp;
        this.hero.currentSprite.setSequence(0);
        this.hero.releaseBattleSprites();
        // At phase 0, characters 2 and 3 start at x 300; the phase 1–3 approach sequence then
        // walks them from there.
        if(GameHost.instance.game.state == 0) {
            slotData[2][0] = 300;
            slotData[3][0] = 300;
        }
        GameHost.instance.game.startWipe();
        GameHost.instance.game.releaseMenuImages();
    }

    /**
     * Keys are dropped during a fade. While a canvas message is up (tooltipShown), only -5 or 53
     * dismiss it. Codes 48–57 are MIDP's KEY_NUM0–9, and each is paired throughout with one
     * negative code: 50 with -1, 56 with -2, 52 with -3, 54 with -4, 53 with -5.
     */
    public final void onKey(int keyCode) {
        if (this.fadeActive) {
            return;
        }
        if (GameHost.instance.game.tooltipShown) {
            if ((keyCode == -5) || (keyCode == Canvas.KEY_NUM5)) {
                GameHost.instance.game.tooltipShown = false;
            }
            return;
        }
        switch (getState()) {
        case 0:
            // Acts only once loading has reached 100. Phase 0 or 56 goes to the text scroll (state
            // 23), and 56 also sets pageIndex 1 so finishing the scroll restarts the game; any
            // other phase wipes straight into walking with transition 2.
            if (this.loadProgress >= 100) {
                if (GameHost.instance.game.state == 0) {
                    GameHost.instance.game.startWipe();
                    setState(23);
                    GameHost.instance.game.releaseImages();
                    GameHost.instance.sound.play(1);
                } else if (GameHost.instance.game.state == 56) {
                    setState(23);
                    GameHost.instance.game.releaseImages();
                    GameHost.instance.sound.play(1);
                    GameHost.instance.game.pageIndex = 1;
                } else {
                    GameHost.instance.game.startWipe();
                    setState(2);
                    GameHost.instance.game.releaseImages();
                    GameHost.instance.sound.play(2);
                }
                GameHost.instance.game.startWipe();
                return;
            }
            return;
        // Dialogue keys break out of the switch and reach game.handleDialogKey at the end of the
        // method.
        case 1:
            break;
        case 2:
            // Before phase 4 the player cannot act. At phase 4, keys stay blocked until character
            // 3's x, base minus offset, is at least 260.
            if (GameHost.instance.game.state < 4) {
                return;
            }
            if ((GameHost.instance.game.state == 4) &&
                ((this.slotData[3][0] - this.slotData[3][2]) < 260)) {
                return;
            }
            switch (keyCode) {
            case -7:
                // Opens the canvas menu panel (state 3) with the player stopped; menuClosing 0
                // keeps it open until a later close request.
                this.menuClosing = 0;
                this.hero.state = 5;
                this.hero.setAction(0);
                setState(3);
                GameHost.instance.game.commandBarOpen = false;
                return;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // At some story phases, confirming any character other than the one the story
                // expects shows a message instead of the bubbles; at phase 5, for example, only
                // character 1 opens, and at 37 the check applies only with huntPoints ≥ 80 and rank ≥ 2.
                if (this.selectedSlot >= 0) {
                    if ((GameHost.instance.game.state == 5) && (this.selectedSlot != 1)) {
                        GameHost.instance.game.tooltipShown = true;
                        GameHost.instance.game.tooltipIndex = 27;
                    } else if ((GameHost.instance.game.state == 6) && (this.selectedSlot != 4)) {
                        GameHost.instance.game.tooltipShown = true;
                        GameHost.instance.game.tooltipIndex = 28;
                    } else if ((GameHost.instance.game.state == 37) && (this.hero.huntPoints >= 80) && (this.hero.rank >= 2) && (this.selectedSlot != 3)) {
                        GameHost.instance.game.tooltipShown = true;
                        GameHost.instance.game.tooltipIndex = 43;
                    } else if ((GameHost.instance.game.state == 38) && (this.selectedSlot != 1)) {
                        GameHost.instance.game.tooltipShown = true;
                        GameHost.instance.game.tooltipIndex = 27;
                    } else if ((GameHost.instance.game.state == 46) && (this.hero.rank >= 9) && (this.selectedSlot != 4)) {
                        GameHost.instance.game.tooltipShown = true;
                        GameHost.instance.game.tooltipIndex = 28;
                    } else if ((GameHost.instance.game.state == 53) && (this.hero.rank >= 11) && (this.selectedSlot != 1)) {
                        GameHost.instance.game.tooltipShown = true;
                        GameHost.instance.game.tooltipIndex = 27;
                    } else if (this.selectedSlot >= 0) {
                        this.dialogOption = 0;
                        this.dialogPhase = 0;
                        setState(4);
                    }
                }
                return;
            case -2:
            case -1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM8:
                return;
            default:
                // Keys not used by the scene, including the code 1000 that update sends, go to the
                // player.
                this.hero.onKey(keyCode);
                return;
            }
        case 3:
            switch (keyCode) {
            case -7:
                // The first -7 dismisses an open confirm dialog and returns to walking; otherwise,
                // when popupSlide is exactly 76, it asks paint to close the panel through menuClosing.
                if (GameHost.instance.game.confirmPending) {
                    GameHost.instance.game.confirmPending = false;
                    GameHost.instance.game.popupSlide = 0;
                    GameHost.instance.game.popupPage = 0;
                    setState(2);
                    GameHost.instance.game.popupImages = null;
                    return;
                }
                if (GameHost.instance.game.popupSlide == 76) {
                    this.menuClosing = 1;
                    return;
                }
                break;
            case -6:
                // Accepting the confirm dialog: confirmType 0 restarts the player and switches
                // to screen 3, any other value calls clearTask(0) and switches to screen 7.
                if (GameHost.instance.game.confirmPending) {
                    GameHost.instance.game.popupSlide = 0;
                    GameHost.instance.game.confirmPending = false;
                    GameHost.instance.game.popupPage = 0;
                    if (GameHost.instance.game.confirmType == 0) {
                        GameHost.instance.sound.stop();
                        this.hero.init();
                        GameHost.instance.showScreen(3);
                        return;
                    }
                    this.hero.clearTask(0);
                    GameHost.instance.showScreen(7);
                }
                break;
            case -5:
            case Canvas.KEY_NUM5:
                // Entries act only with popupSlide ≥ 76 and popupRowShift == 0, and the entry number is
                // popupRow + popupPage × popupPageSize. Example: popupRow 2 with popupPage 0 gives
                // entry 2, which opens state 6 with itemPanelType and returnMode 1, so closing that panel
                // comes back to state 3.
                if ((GameHost.instance.game.popupSlide >= 76) && (GameHost.instance.game.popupRowShift == 0)) {
                    switch (GameHost.instance.game.popupRow + GameHost.instance.game.popupPage * GameHost.instance.game.popupPageSize) {
                    case 0:
                        this.menuClosing = 1;
                        break;
                    case 1:
                        setState(13);
                        GameHost.instance.game.commandBarShown = true;
                        GameHost.instance.game.commandBarOpen = true;
                        GameHost.instance.game.setStatusText(0, 3, 5, "");
                        break;
                    case 2:
                        this.itemPanelType = 1;
                        this.returnMode = 1;
                        setState(6);
                        GameHost.instance.game.commandBarShown = true;
                        GameHost.instance.game.commandBarOpen = true;
                        GameHost.instance.game.setStatusText(0, 3, 6, "");
                        break;
                    case 3:
                        setState(22);
                        GameHost.instance.game.listRow = 0;
                        GameHost.instance.game.panelMode = 0;
                        GameHost.instance.game.commandBarShown = true;
                        GameHost.instance.game.commandBarOpen = true;
                        GameHost.instance.game.setStatusText(13, 3, 7, "");
                        break;
                    case 4:
                        GameHost.instance.game.setSlotHint(0, 0);
                        setState(5);
                        GameHost.instance.game.commandBarShown = true;
                        GameHost.instance.game.commandBarOpen = true;
                        GameHost.instance.game.setStatusText(0, 3, 8, "");
                        break;
                    case 5:
                        setState(15);
                        GameHost.instance.game.commandBarShown = true;
                        GameHost.instance.game.commandBarOpen = true;
                        GameHost.instance.game.setStatusText(0, 3, 9, "");
                        break;
                    case 6:
                        setState(14);
                        GameHost.instance.game.commandBarShown = true;
                        GameHost.instance.game.commandBarOpen = true;
                        GameHost.instance.game.setStatusText(14, 3, 10, "");
                        break;
                    case 7:
                        GameHost.instance.game.commandBarShown = true;
                        GameHost.instance.game.commandBarOpen = true;
                        GameHost.instance.game.setStatusText(0, 3, -1, "");
                        GameHost.instance.returnScreen = 1;
                        GameHost.instance.game.popupSlide = 0;
                        GameHost.instance.showScreen(6);
                        break;
                    case 8:
                        GameHost.instance.game.commandBarShown = true;
                        GameHost.instance.game.commandBarOpen = true;
                        GameHost.instance.game.setStatusText(0, 3, -1, "");
                        GameHost.instance.returnScreen = 1;
                        GameHost.instance.game.popupSlide = 0;
                        GameHost.instance.showScreen(4);
                        break;
                    case 9:
                        this.menuClosing = 1;
                        break;
                    case 10:
                        // Entry 10 raises the confirm dialog with confirmType 0, whose -6
                        // handler above restarts the player.
                        GameHost.instance.game.confirmPending = true;
                        GameHost.instance.game.confirmType = 0;
                        return;
                    default:
                        return;
                    }
                }
                break;
            case -4:
            case Canvas.KEY_NUM6:
                // Paging and scrolling keys are handled by the canvas panel itself.
                GameHost.instance.game.nextPage();
                return;
            case -3:
            case Canvas.KEY_NUM4:
                GameHost.instance.game.previousPage();
                return;
            case -2:
            case Canvas.KEY_NUM8:
                GameHost.instance.game.scrollDown();
                return;
            case -1:
            case Canvas.KEY_NUM2:
                GameHost.instance.game.scrollUp();
                return;
            default:
                break;
            }
            return;
        case 4:
            switch (keyCode) {
            case -7:
                // Leaving the bubbles frees the three bubble images; drawDialogOption reloads them
                // the next time they are needed.
                this.dialogPhase = 0;
                GameHost.instance.game.frameImages[12] = null;
                GameHost.instance.game.frameImages[13] = null;
                GameHost.instance.game.frameImages[14] = null;
                setState(2);
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // Character 2's first two top-level options only descend a level: option 0 sets
                // dialogPhase 3 and option 1 sets dialogPhase 5, each with dialogOption reset.
                if ((this.selectedSlot == 2) && (this.dialogPhase == 0) && ((this.dialogOption == 0) || (this.dialogOption == 1))) {
                    if (this.dialogOption == 0) {
                        this.dialogPhase = 3;
                        this.dialogOption = 0;
                        return;
                    }
                    this.dialogPhase = 5;
                    this.dialogOption = 0;
                    return;
                }
                // Any other option opens a panel. panelOpen makes paint call drawMenuPanel, which
                // picks the panel from selectedSlot, dialogOption and dialogPhase and sets the
                // matching state; panelSlide 0 starts its slide-in with panelClosing cleared
                // (paint leaves it set when a canvas panel returns to the menu).
                this.selectedEntry = null;
                this.cursorRow = 0;
                this.panelOpen = true;
                this.scrollRow = 0;
                this.panelClosing = false;
                GameHost.instance.game.commandBarShown = true;
                GameHost.instance.game.commandBarOpen = true;
                GameHost.instance.game.frameImages[12] = null;
                GameHost.instance.game.frameImages[13] = null;
                GameHost.instance.game.frameImages[14] = null;
                this.panelSlide = 0;
                return;
            case -4:
            case Canvas.KEY_NUM6:
                // Left/right move among the bubbles; moveOption clamps to optionCount, which the
                // latest paint set.
                moveOption(true);
                return;
            case -3:
            case Canvas.KEY_NUM4:
                moveOption(false);
                return;
            default:
                break;
            }
            return;
        case 5:
            switch (keyCode) {
            case -7:
                // -7 first clears panelMode 1; otherwise it resets listRow and flags the canvas panel
                // to close, after which paint leaves state 5.
                if (GameHost.instance.game.panelMode == 1) {
                    GameHost.instance.game.panelMode = 0;
                    return;
                }
                GameHost.instance.game.listRow = 0;
                GameHost.instance.game.panelClosing = true;
                GameHost.instance.game.commandBarOpen = false;
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // The rest of state 5's keys drive the canvas panel directly.
                GameHost.instance.game.toggleSlot();
                return;
            case -2:
            case Canvas.KEY_NUM8:
                GameHost.instance.game.moveEquipmentDown();
                return;
            case -1:
            case Canvas.KEY_NUM2:
                GameHost.instance.game.moveEquipmentUp();
                return;
            default:
                break;
            }
            return;
        case 6:
            switch (keyCode) {
            case -7:
                // -7 first clears panelMode 1 and resets choiceIndex to 1; a second -7 flags the item
                // panel to close.
                if (GameHost.instance.game.panelMode == 1) {
                    GameHost.instance.game.panelMode = 0;
                    GameHost.instance.game.choiceIndex = 1;
                    return;
                }
                GameHost.instance.game.panelClosing = true;
                GameHost.instance.game.commandBarOpen = false;
                return;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                GameHost.instance.game.confirm();
                return;
            case -4:
            case Canvas.KEY_NUM6:
                GameHost.instance.game.moveRight();
                return;
            case -3:
            case Canvas.KEY_NUM4:
                GameHost.instance.game.moveLeft();
                return;
            case -2:
            case Canvas.KEY_NUM8:
                GameHost.instance.game.moveDown();
                return;
            case -1:
            case Canvas.KEY_NUM2:
                GameHost.instance.game.moveUp();
                return;
            case Canvas.KEY_NUM0:
                // Key 48 in mode 0 closes the item panel with returnMode 2, so paint opens the
                // equipment panel (state 7) from the first page.
                if (this.itemPanelType == 0) {
                    this.returnMode = 2;
                    GameHost.instance.game.listRow = 0;
                    GameHost.instance.game.listPage = 0;
                    GameHost.instance.game.panelClosing = true;
                    GameHost.instance.game.commandBarOpen = false;
                }
                break;
            default:
                break;
            }
            return;
        case 7:
            switch (keyCode) {
            case -7:
                // -7 clears panelMode 1 first; otherwise it closes with returnToItemPanel false, which
                // sends paint back to the bubbles.
                if (GameHost.instance.game.panelMode == 1) {
                    GameHost.instance.game.panelMode = 0;
                    return;
                }
                this.returnToItemPanel = false;
                GameHost.instance.game.panelClosing = true;
                GameHost.instance.game.commandBarOpen = false;
                return;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                GameHost.instance.game.toggleQuantityChooser();
                return;
            case -4:
            case Canvas.KEY_NUM6:
                GameHost.instance.game.advanceSelection();
                return;
            case -3:
            case Canvas.KEY_NUM4:
                GameHost.instance.game.moveSelectionLeft();
                return;
            case -2:
            case Canvas.KEY_NUM8:
                GameHost.instance.game.moveSelectionDown();
                return;
            case -1:
            // Up moves the cursor, named listRow, and wraps to the last row on the page, clamped
            // to equipment size. Example: pageSize 4, listPage 2 and 10 items: from 0 it becomes
            // 3, and 2 × 4 + 3 = 11 > 9, so it is set to 10 − 1 − 8 = 1. Only when panelMode is 0.
            case Canvas.KEY_NUM2:
                {
                    GameCanvas game = GameHost.instance.game;
                    if (game.panelMode == 0) {
                        if (game.listRow > 0) {
                            game.listRow -= 1;
                        } else {
                            game.listRow = game.pageSize - 1;
                            if (game.listPage * game.pageSize + game.listRow > game.hero.storageItems.size() - 1) {
                                game.listRow = game.hero.storageItems.size() - 1 - game.listPage * game.pageSize;
                            }
                        }
                        if (game.listRow < 0) {
                            game.listRow = 0;
                            return;
                        }
                    }
                    return;
                }
            case Canvas.KEY_NUM0:
                // Key 48 closes the equipment panel with returnToItemPanel true, so paint returns
                // to the item panel.
                if (GameHost.instance.game.panelMode == 0) {
                    this.returnToItemPanel = true;
                    GameHost.instance.game.panelClosing = true;
                    GameHost.instance.game.commandBarOpen = false;
                }
                break;
            default:
                break;
            }
            return;
        case 9:
            switch (keyCode) {
            case -7:
                // -7 backs out one level at a time: detail to list, open sub-list to collapsed,
                // and a collapsed list (listShift 0) closes the panel.
                if (this.detailView == 1) {
                    this.detailView = 0;
                    return;
                }
                if (this.listOpen) {
                    this.listOpen = false;
                    return;
                }
                if (this.listShift == 0) {
                    GameHost.instance.game.commandBarOpen = false;
                    this.panelClosing = true;
                }
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // In detail mode, learning needs requiredRank ≤ rank − 1, then a row the player
                // has reached (cursorRow < huntsOpened), then a learnable row, then enough money;
                // each failure shows its own message.
                if (this.detailView == 1) {
                    if (this.selectedEntry.requiredRank > this.hero.rank - 1) {
                        GameHost.instance.game.tooltipShown = true;
                        GameHost.instance.game.tooltipIndex = 0;
                        return;
                    }
                    if (this.cursorRow >= this.hero.huntsOpened[this.scrollRow]) {
                        GameHost.instance.game.tooltipShown = true;
                        GameHost.instance.game.tooltipIndex = 29;
                        return;
                    }
                    // A row is learnable when it is the very first row, the whole group is done
                    // (huntsOpened ≥ count + 1), or it is the last reached row. Example: group 1 (3
                    // rows) with huntsOpened 2: row 1 learns, row 0 shows message 39, and row 2
                    // already failed above with message 29.
                    if ((this.scrollRow == 0 && this.cursorRow == 0) || this.hero.huntsOpened[this.scrollRow] >= this.listGroups[this.scrollRow][1] + 1 || this.cursorRow == this.hero.huntsOpened[this.scrollRow] - 1) {
                        if (this.selectedEntry.cost > this.hero.money) {
                            GameHost.instance.game.tooltipShown = true;
                            GameHost.instance.game.tooltipIndex = 2;
                            return;
                        }
                        // Pays, marks this group as the active skill and teaches entry index + 1.
                        this.hero.money -= this.selectedEntry.cost;
                        this.hero.huntRow = this.scrollRow;
                        this.hero.acceptTask(this.selectedEntry.id + 1, 0);
                        this.detailView = 0;
                        return;
                    }
                    GameHost.instance.game.tooltipShown = true;
                    GameHost.instance.game.tooltipIndex = 39;
                    return;
                }
                // Confirm on a collapsed list opens the sub-list at its first row;
                // updateScroll then animates listShift toward listLimit.
                if (!this.listOpen) {
                    this.listShift = 0;
                    this.cursorRow = 0;
                    this.listOpen = true;
                    this.detailView = 0;
                    return;
                }
                // Loads the record for the cursor row from questTables[0], keyed by the boxed Integer
                // of first key + cursorRow, and wraps its description to 105 px for the detail
                // view.
                this.selectedEntry = (StageData) GameHost.instance.game.questTables[0].get(Integer.valueOf("" + (this.listGroups[this.scrollRow][0] + this.cursorRow)));
                this.descriptionLines = TextUtil.wrapText(this.selectedEntry.description, UiFonts.font, 105, "");
                this.detailView = 1;
                return;
            case -2:
            case Canvas.KEY_NUM8:
                // With the list collapsed, up/down start a one-row scroll animation only if none
                // is running; updateScroll finishes it and changes scrollRow.
                if (!this.listOpen) {
                    if (this.scrollOffset == 0) {
                        this.scrollOffset = -1;
                        return;
                    }
                    break;
                }
                // Down wraps within the group's row count from listGroups.
                if (this.cursorRow < this.listGroups[this.scrollRow][1] - 1) {
                    this.cursorRow += 1;
                    return;
                }
                this.cursorRow = 0;
                return;
            case -1:
            case Canvas.KEY_NUM2:
                if (!this.listOpen) {
                    if (this.scrollOffset == 0) {
                        this.scrollOffset = 1;
                        return;
                    }
                    break;
                }
                if (this.cursorRow > 0) {
                    this.cursorRow -= 1;
                    return;
                }
                this.cursorRow = this.listGroups[this.scrollRow][1] - 1;
                return;
            default:
                break;
            }
            return;
        case 10:
            switch (keyCode) {
            case -7:
                // -7 slides the collect panel out; drawMenuPanel then returns to the bubbles.
                GameHost.instance.game.commandBarOpen = false;
                this.panelClosing = true;
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // Confirm takes the shown collect entry: learn with kind 1, then isTaskDone(1).
                this.hero.acceptTask(this.selectedEntry.id + 1, 1);
                this.hero.isTaskDone(1);
                return;
            case -4:
            case Canvas.KEY_NUM6:
                // Left/right cycle through the nine entries 0–8; clearing selectedEntry makes
                // drawCollectPanel load the new one from questTables[1].
                if (this.cursorRow < 8) this.cursorRow += 1;
                else this.cursorRow = 0;
                this.selectedEntry = null;
                return;
            case -3:
            case Canvas.KEY_NUM4:
                if (this.cursorRow > 0) this.cursorRow -= 1;
                else this.cursorRow = 8;
                this.selectedEntry = null;
                return;
            default:
                break;
            }
            return;
        case 11:
            switch (keyCode) {
            case -7:
                // With the confirm dialog up, -7 only dismisses it; otherwise -7 backs out like
                // the list in state 9.
                if (GameHost.instance.game.confirmPending) {
                    GameHost.instance.game.confirmPending = false;
                    return;
                }
                if (this.detailView == 1) {
                    this.detailView = 0;
                    GameHost.instance.game.scrollTextLines = null;
                    return;
                }
                if (this.listOpen) {
                    this.listOpen = false;
                    return;
                }
                if (this.listShift == 0) {
                    GameHost.instance.game.commandBarOpen = false;
                    this.panelClosing = true;
                }
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // Accepting the dialog starts the entry: it learns it with kind 2, releases the
                // canvas, stops the player, sets the story target and pays its cost. Normally it
                // then switches to screen 8; when taskSlots[2][0] is 13, phase 46 plays dialogue
                // step 37 instead, and other phases stay here.
                if (GameHost.instance.game.confirmPending) {
                    GameHost.instance.game.confirmPending = false;
                    this.hero.acceptTask(this.selectedEntry.id + 1, 2);
                    this.detailView = 0;
                    GameHost.instance.game.commandBarOpen = false;
                    GameHost.instance.game.commandBarShown = false;
                    this.hero.onKey(-4);
                    this.hero.onKey(1000);
                    GameState.stageLevel = this.selectedEntry.level;
                    GameState.stageMode = 0;
                    this.hero.money -= this.selectedEntry.cost;
                    if (this.hero.taskSlots[2][0] == 13) {
                        if (GameHost.instance.game.state == 46) {
                            GameHost.instance.game.dialogShown = true;
                            GameHost.instance.game.dialogueStep = 37;
                            setState(1);
                            this.panelOpen = false;
                            return;
                        }
                        break;
                    }
                    GameHost.instance.showScreen(8);
                    return;
                }
                if (this.detailView == 1) {
                    // A locked entry (unlocked 0) needs requiredRank ≤ rank − 1 and enough money;
                    // then the confirm dialog opens with confirmType 5. An already unlocked
                    // entry shows message 30.
                    if (this.hero.recipeKnown[this.itemGroups[this.scrollRow][0] + this.cursorRow] == 0) {
                        if (this.selectedEntry.requiredRank > this.hero.rank - 1) {
                            GameHost.instance.game.tooltipShown = true;
                            GameHost.instance.game.tooltipIndex = 0;
                            return;
                        }
                        if (this.selectedEntry.cost > this.hero.money) {
                            GameHost.instance.game.tooltipShown = true;
                            GameHost.instance.game.tooltipIndex = 2;
                            return;
                        }
                        GameHost.instance.game.confirmPending = true;
                        GameHost.instance.game.confirmType = 5;
                        return;
                    }
                    GameHost.instance.game.tooltipShown = true;
                    GameHost.instance.game.tooltipIndex = 30;
                    return;
                }
                if (!this.listOpen) {
                    this.listShift = 0;
                    this.cursorRow = 0;
                    this.listOpen = true;
                    return;
                }
                // Loads the cursor's record from questTables[2], using itemGroups for the key base, and
                // wraps its description for the detail view.
                this.selectedEntry = (StageData) GameHost.instance.game.questTables[2].get(
                                              Integer.valueOf("" + (this.itemGroups[this.scrollRow][0] + this.cursorRow)));
                this.descriptionLines = TextUtil.wrapText(this.selectedEntry.description, UiFonts.font, 105, "");
                this.detailView = 1;
                return;
            case -2:
            case Canvas.KEY_NUM8:
                if (!this.listOpen) {
                    if (this.scrollOffset == 0) {
                        this.scrollOffset = -1;
                        return;
                    }
                    break;
                }
                // Down wraps within the row count from itemGroups and clears game.scrollTextLines.
                if (this.cursorRow < this.itemGroups[this.scrollRow][1] - 1) {
                    this.cursorRow += 1;
                } else {
                    this.cursorRow = 0;
                }
                GameHost.instance.game.scrollTextLines = null;
                return;
            case -1:
            case Canvas.KEY_NUM2:
                if (!this.listOpen) {
                    if (this.scrollOffset == 0) {
                        this.scrollOffset = 1;
                        return;
                    }
                    break;
                }
                if (this.cursorRow > 0) {
                    this.cursorRow -= 1;
                    return;
                }
                this.cursorRow = this.itemGroups[this.scrollRow][1] - 1;
                return;
            default:
                break;
            }
            return;
        case 12:
            switch (keyCode) {
            case -7:
                // -7 closes the save panel only before saving starts (phase 0) or after it is done
                // (phase 2); during the progress bar it is ignored.
                switch (this.saveStage) {
                case 0:
                    GameHost.instance.game.commandBarOpen = false;
                    this.panelClosing = true;
                    return;
                case 2:
                    GameHost.instance.game.commandBarOpen = false;
                    this.panelClosing = true;
                    return;
                default:
                    return;
                }
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // The first confirm starts the progress bar; in phase 2 a confirm closes the panel
                // through the lines after this switch.
                if (this.saveStage == 0) {
                    this.saveStage = 1;
                    this.gaugeValue = 0;
                    return;
                }
                if (this.saveStage == 2) {
                    break;
                }
                return;
            default:
                return;
            }
            GameHost.instance.game.commandBarOpen = false;
            this.panelClosing = true;
            return;
        case 13:
            switch (keyCode) {
            case -7:
                // State 13 only listens for -7, which flags the canvas info panel to close.
                GameHost.instance.game.panelClosing = true;
                GameHost.instance.game.commandBarOpen = false;
                break;
            default:
                break;
            }
            return;
        case 14:
            switch (keyCode) {
            case -7:
                // -7 clears the confirm dialog first, then closes the panel; -6 opens the dialog
                // and, once it is open, passes game.tabIndex to hero.clearTask.
                if (GameHost.instance.game.confirmPending) {
                    GameHost.instance.game.confirmPending = false;
                    return;
                }
                GameHost.instance.game.panelClosing = true;
                GameHost.instance.game.commandBarOpen = false;
                return;
            case -6:
                if (GameHost.instance.game.confirmPending) {
                    this.hero.clearTask(GameHost.instance.game.tabIndex);
                    return;
                }
                GameHost.instance.game.confirmPending = true;
                return;
            case -4:
            case Canvas.KEY_NUM6:
                GameHost.instance.game.cycleTabRight();
                return;
            case -3:
            case Canvas.KEY_NUM4:
                GameHost.instance.game.cycleTabLeft();
                return;
            default:
                return;
            }
        case 15:
            switch (keyCode) {
            case -7:
                // -7 first clears choosingSlot, then closes the panel; every direction key steps
                // through entries in the canvas grid.
                if (GameHost.instance.game.choosingSlot) {
                    GameHost.instance.game.choosingSlot = false;
                    return;
                }
                GameHost.instance.game.panelClosing            = true;
                GameHost.instance.game.commandBarOpen           = false;
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                GameHost.instance.game.confirmSlot();
                return;
            case -4:
            case -2:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM8:
                GameHost.instance.game.moveRowDown();
                return;
            case -3:
            case -1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM4:
                GameHost.instance.game.moveRowUp();
                return;
            default:
                break;
            }
            return;
        case 16:
            switch (keyCode) {
            case -7:
                // -7 slides the rank panel out.
                GameHost.instance.game.commandBarOpen = false;
                this.panelClosing = true;
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // Rank-up works only on the row equal to the current rank, and the row before it
                // must be fully learned. Example: rank 2 on row 2 needs huntsOpened[1] ≥ 3 + 1, then
                // huntPoints ≥ rankCosts[2]. With sample numbers, huntPoints 130 and a requirement
                // of 100 give rank 3, huntPoints 30, +200 maxHp, +20 maxMp, +20 attackPower, +15
                // defense, +2 critChance, and huntsOpened[2] = 1.
                if (this.scrollRow == this.hero.rank) {
                    if (this.hero.huntPoints >= this.hero.rankCosts[this.scrollRow]) {
                        if ((this.scrollRow > 0) && (this.hero.huntsOpened[this.scrollRow - 1] < this.listGroups[this.scrollRow - 1][1] + 1)) {
                            GameHost.instance.game.tooltipShown = true;
                            GameHost.instance.game.tooltipIndex = 44;
                            return;
                        }
                        this.hero.rank += 1;
                        // rank was already raised, so rank − 1 is the row that was just checked.
                        this.hero.huntPoints -= this.hero.rankCosts[this.hero.rank - 1];
                        this.hero.maxHp += 200;
                        this.hero.hp = this.hero.maxHp;
                        this.hero.maxMp += 20;
                        this.hero.mp = this.hero.maxMp;
                        this.hero.attackPower += 20;
                        this.hero.defense += 15;
                        this.hero.critChance += 2;
                        this.hero.huntsOpened[this.hero.rank - 1] = 1;
                        GameHost.instance.game.tooltipShown = true;
                        GameHost.instance.game.tooltipIndex = 11;
                        GameHost.instance.game.frameImages[12] = null;
                        GameHost.instance.game.frameImages[13] = null;
                        GameHost.instance.game.frameImages[14] = null;
                        this.panelOpen = false;
                        setState(2);
                        return;
                    }
                    GameHost.instance.game.tooltipShown = true;
                    GameHost.instance.game.tooltipIndex = 10;
                    return;
                }
                // Rows below the rank show message 37 and rows above it message 38.
                if (this.scrollRow < this.hero.rank) {
                    GameHost.instance.game.tooltipShown = true;
                    GameHost.instance.game.tooltipIndex = 37;
                    return;
                }
                GameHost.instance.game.tooltipShown = true;
                GameHost.instance.game.tooltipIndex = 38;
                return;
            case -2:
            case Canvas.KEY_NUM8:
                // Up/down only start a one-row scroll when none is running.
                if (this.scrollOffset == 0) {
                    this.scrollOffset = -1;
                    return;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                if (this.scrollOffset == 0) {
                    this.scrollOffset = 1;
                    return;
                }
                break;
            default:
                break;
            }
            return;
        case 17:
            switch (keyCode) {
            case -7:
                // -7 closes the quantity box first; with the box shut, it closes the panel and
                // resets page and cursor.
                if (this.detailOpen == 1) {
                    this.detailOpen = 0;
                    return;
                }
                GameHost.instance.game.commandBarOpen = false;
                this.panelClosing = true;
                this.pageIndex = 0;
                this.itemCursor = 0;
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // The first confirm opens the quantity box at 1. The second buys selectedItem,
                // which the latest paint set from the cursor: for example, 3 × price 40 needs 120
                // money, otherwise message 4.
                if (this.detailOpen == 0) {
                    this.detailOpen = 1;
                    this.purchaseCount = 1;
                    return;
                }
                if (this.purchaseCount > 0) {
                    if (this.hero.money >= this.purchaseCount * this.selectedItem.price) {
                        this.detailOpen = 0;
                        this.hero.money -= this.purchaseCount * this.selectedItem.price;
                        this.hero.addToInventory(this.selectedItem.id, this.purchaseCount, false);
                        GameHost.instance.game.tooltipShown = true;
                        GameHost.instance.game.tooltipIndex = 5;
                        return;
                    }
                    GameHost.instance.game.tooltipShown = true;
                    GameHost.instance.game.tooltipIndex = 4;
                    return;
                }
                break;
            case -4:
            case Canvas.KEY_NUM6:
                if (this.detailOpen == 0) {
                    // (page + 1) × 4 < 15 allows pages 0–3; from page 3, 4 × 4 = 16 stops further
                    // paging.
                    if ((this.pageIndex + 1) * this.pageSize < 15) {
                        this.pageIndex += 1;
                        this.itemCursor = 0;
                        return;
                    }
                    break;
                }
                // Inside the quantity box, right/left cycle the quantity through 1–9 with
                // wraparound.
                if (this.purchaseCount < 9) {
                    this.purchaseCount += 1;
                    return;
                }
                this.purchaseCount = 1;
                return;
            case -3:
            case Canvas.KEY_NUM4:
                if (this.detailOpen == 0) {
                    if (this.pageIndex > 0) {
                        this.pageIndex -= 1;
                        this.itemCursor = 0;
                        return;
                    }
                    break;
                }
                if (this.purchaseCount > 1) {
                    this.purchaseCount -= 1;
                    return;
                }
                this.purchaseCount = 9;
                return;
            case -2:
            case Canvas.KEY_NUM8:
                if (this.detailOpen == 0) {
                    // The cursor always cycles through four rows, matching pageSize.
                    if (this.itemCursor < 3) this.itemCursor += 1;
                    else this.itemCursor = 0;
                    return;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                if (this.detailOpen == 0) {
                    if (this.itemCursor > 0) this.itemCursor -= 1;
                    else this.itemCursor = 3;
                    return;
                }
                break;
            default:
                break;
            }
            return;
        case 18:
            switch (keyCode) {
            case -7:
                // -7 slides the ingredient view closed first (drawUpgradeItems finishes the close);
                // otherwise it closes the panel.
                if (this.detailOpen == 1) {
                    this.closeRequested = true;
                    return;
                }
                GameHost.instance.game.commandBarOpen = false;
                this.panelClosing = true;
                this.pageIndex = 0;
                this.itemCursor = 0;
                return;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // canAfford and priceTotal come from the latest paint of drawUpgradeItems. On
                // success the crafted key is cursor + page × 4 + 67, which matches the keys that
                // panel draws.
                if (this.canAfford) {
                    if (this.priceTotal <= this.hero.money) {
                        this.hero.money -= this.priceTotal;
                        this.hero.addToInventory(this.itemCursor + this.pageIndex * this.pageSize + 67, 1, false);
                        String[] parts = TextUtil.split(this.selectedItem.materials, ",");
                        // The recipe is a comma list of id,count pairs, with at most 4 pairs read.
                        // For each present pair, consumeItem is called, and when its result is below
                        // the pair's count, count minus that result is removed.
                        for (int j = 0; j < 4; j++) {
                            int consumed;
                            if ((parts.length > 1) && (j << 1 < parts.length)
                                    && (consumed = this.hero.consumeItem(Integer.parseInt(parts[j * 2]),
                                    Integer.parseInt(parts[j * 2 + 1]), false)) < Integer.parseInt(parts[j * 2 + 1])) {
                                this.hero.removeFromStorage(Integer.parseInt(parts[j * 2]),
                                                       Integer.parseInt(parts[j * 2 + 1]) - consumed,
                                                       false);
                            }
                        }
                        GameHost.instance.game.tooltipShown = true;
                        GameHost.instance.game.tooltipIndex = 5;
                        this.detailOpen = 0;
                        return;
                    }
                    GameHost.instance.game.tooltipShown = true;
                    GameHost.instance.game.tooltipIndex = 4;
                    return;
                }
                GameHost.instance.game.tooltipShown = true;
                GameHost.instance.game.tooltipIndex = 6;
                return;
            case -4:
            case Canvas.KEY_NUM6:
                // (page + 1) × 4 < 35 allows pages 0–8, nine pages, as the panel's page counter
                // shows.
                if ((this.detailOpen == 0) && ((this.pageIndex + 1) * this.pageSize < 35)) {
                    this.pageIndex += 1;
                    this.itemCursor = 0;
                    return;
                }
                break;
            case -3:
            case Canvas.KEY_NUM4:
                if ((this.detailOpen == 0) && (this.pageIndex > 0)) {
                    this.pageIndex -= 1;
                    this.itemCursor = 0;
                    return;
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                // The last page, 8, holds only the three items 99 to 101, so the cursor wraps
                // over 0–2 there.
                if (this.detailOpen == 0) {
                    if (this.itemCursor < (this.pageIndex < 8 ? 3 : 2)) this.itemCursor += 1;
                    else this.itemCursor = 0;
                    return;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                if (this.detailOpen == 0) {
                    if (this.itemCursor > 0) this.itemCursor -= 1;
                    else this.itemCursor = (this.pageIndex < 8 ? 3 : 2);
                    return;
                }
                break;
            // Key 57 opens the ingredient view for the cursor item.
            case Canvas.KEY_NUM9:
                if (this.detailOpen == 0) {
                    this.detailOpen = 1;
                }
                break;
            default:
                break;
            }
            return;
        case 19:
            switch (keyCode) {
            case -7:
                // Same flow as state 18, with items offset by a further 45 and different message
                // codes.
                if (this.detailOpen == 1) {
                    this.closeRequested = true;
                    return;
                }
                GameHost.instance.game.commandBarOpen = false;
                this.panelClosing = true;
                this.pageIndex = 0;
                this.itemCursor = 0;
                return;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                if (this.canAfford) {
                    if (this.priceTotal <= this.hero.money) {
                        this.hero.money -= this.priceTotal;
                        // Keys here start at 67 + 45 = 112, matching drawRareItems.
                        this.hero.addToInventory(this.itemCursor + this.pageIndex * this.pageSize + 67 + 45, 1, false);
                        String[] parts = TextUtil.split(this.selectedItem.materials, ",");
                        for (int j = 0; j < 4; j++) {
                            int consumed;
                            if ((parts.length > 1) && (j << 1 < parts.length)
                                    && (consumed = this.hero.consumeItem(Integer.parseInt(parts[j * 2]),
                                    Integer.parseInt(parts[j * 2 + 1]), false)) < Integer.parseInt(parts[j * 2 + 1])) {
                                this.hero.removeFromStorage(Integer.parseInt(parts[j * 2]),
                                                       Integer.parseInt(parts[j * 2 + 1]) - consumed,
                                                       false);
                            }
                        }
                        GameHost.instance.game.tooltipShown = true;
                        GameHost.instance.game.tooltipIndex = 7;
                        this.detailOpen = 0;
                        return;
                    }
                    GameHost.instance.game.tooltipShown = true;
                    GameHost.instance.game.tooltipIndex = 9;
                    return;
                }
                GameHost.instance.game.tooltipShown = true;
                GameHost.instance.game.tooltipIndex = 8;
                return;
            case -4:
            case Canvas.KEY_NUM6:
                // (page + 1) × 4 < 21 allows pages 0–5, six pages.
                if ((this.detailOpen == 0) && ((this.pageIndex + 1) * this.pageSize < 21)) {
                    this.pageIndex += 1;
                    this.itemCursor = 0;
                    return;
                }
                break;
            case -3:
            case Canvas.KEY_NUM4:
                if ((this.detailOpen == 0) && (this.pageIndex > 0)) {
                    this.pageIndex -= 1;
                    this.itemCursor = 0;
                    return;
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                if (this.detailOpen == 0) {
                    // The last page, 5, starts at item 20 and drawRareItems stops at 22, so it
                    // has only three rows and the cursor wraps over 0–2.
                    if (this.pageIndex < 5) {
                        if (this.itemCursor < 3) this.itemCursor += 1;
                        else this.itemCursor = 0;
                        return;
                    }
                    if (this.itemCursor < 2) this.itemCursor += 1;
                    else this.itemCursor = 0;
                    return;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                if (this.detailOpen == 0) {
                    if (this.pageIndex < 5) {
                        if (this.itemCursor > 0) this.itemCursor -= 1;
                        else this.itemCursor = 3;
                        return;
                    }
                    if (this.itemCursor > 0) this.itemCursor -= 1;
                    else this.itemCursor = 2;
                    return;
                }
                break;
            case Canvas.KEY_NUM9:
                if (this.detailOpen == 0) {
                    this.detailOpen = 1;
                }
                break;
            default:
                break;
            }
            return;
        case 20:
            switch (keyCode) {
            case -7:
                GameHost.instance.game.commandBarOpen = false;
                this.panelClosing = true;
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // Choosing a different class clears equippedItems and skillSlots before storing it
                // and shows message 17; choosing the current one shows message 18.
                if (this.hero.weaponType != this.weaponIndex) {
                    this.hero.skillSlots = new int[3];
                    this.hero.weaponType = this.weaponIndex;
                    GameHost.instance.game.tooltipShown = true;
                    GameHost.instance.game.tooltipIndex = 17;
                    this.hero.equippedItems = new int[4];
                    return;
                }
                GameHost.instance.game.tooltipShown = true;
                GameHost.instance.game.tooltipIndex = 18;
                return;
            case -2:
            case Canvas.KEY_NUM8:
                // The cursor cycles over the three entries of weaponTypeNames.
                if (this.weaponIndex < 2) this.weaponIndex += 1;
                else this.weaponIndex = 0;
                return;
            case -1:
            case Canvas.KEY_NUM2:
                if (this.weaponIndex > 0) this.weaponIndex -= 1;
                else this.weaponIndex = 2;
                return;
            default:
                break;
            }
            return;
        case 21:
            switch (keyCode) {
            case -7:
            case -6:
                // The rank title view closes on either soft key, but only once listShift is 0.
                if (this.listShift == 0) {
                    GameHost.instance.game.commandBarOpen = false;
                    this.panelClosing = true;
                }
                break;
            default:
                break;
            }
            return;
        case 22:
            switch (keyCode) {
            case -7:
                // -7 with panelMode 0 closes the synthesis panel; panelMode 2 breaks out of the switch to
                // the return below; panelMode 1 or anything above 2 is reset to 0.
                if (GameHost.instance.game.panelMode <= 2 && GameHost.instance.game.panelMode != 1) {
                    if (GameHost.instance.game.panelMode != 2) {
                        GameHost.instance.game.panelClosing = true;
                        GameHost.instance.game.commandBarOpen = false;
                        return;
                    }
                    break;
                }
                GameHost.instance.game.panelMode = 0;
                return;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                GameHost.instance.game.select();
                return;
            case -4:
            case Canvas.KEY_NUM6:
                GameHost.instance.game.moveNext();
                return;
            case -3:
            case Canvas.KEY_NUM4:
                GameHost.instance.game.movePrevious();
                return;
            case -2:
            case Canvas.KEY_NUM8:
                GameHost.instance.game.moveCursorDown();
                return;
            case -1:
            case Canvas.KEY_NUM2:
                GameHost.instance.game.moveCursorUp();
                return;
            case Canvas.KEY_NUM9:
                // Key 57 sets panelMode 1, but only from panelMode 0.
                if (GameHost.instance.game.panelMode == 0) {
                    GameHost.instance.game.panelMode = 1;
                }
                break;
            default:
                break;
            }
            return;
        case 23:
            switch (keyCode) {
            case -7:
                // Unless a restart is pending (pageIndex 1), -7 skips the text scroll back to
                // walking; every key is also passed to the game.
                if (GameHost.instance.game.pageIndex != 1) {
                    GameHost.instance.game.startWipe();
                    setState(2);
                    GameHost.instance.sound.play(2);
                }
                GameHost.instance.game.handleDialogKey(keyCode);
                return;
            default:
                GameHost.instance.game.handleDialogKey(keyCode);
                return;
            }
        default:
            return;
        }
        // Reached only from state 1, so keys during dialogue go to the game.
        GameHost.instance.game.handleDialogKey(keyCode);
    }

    private void setState(int newState) {
        this.state = newState;
    }
/**
 * onKey reads the mode through this accessor; update and paint use the field directly.
 */
private int getState()
{
    return this.state;
}

/**
 * Runs once per frame. In state 2 it handles the walk-in or hotspot detection and then moves the
 * player and camera. Outside state 23, and only while no dialogue animates, it checks story
 * triggers keyed by phase. Last, it advances the fade.
 */
public final void update() {
  switch (this.state) {
    case 2:
      if (this.started) {
        // Walk-in: holds -4 until posX reaches 60, then sends 1000 to stop; at phase 0 it starts
        // dialogue step 0.
        if (this.hero.posX < 60) {
          this.hero.onKey(-4);
        } else {
          this.started = false;
          this.hero.onKey(1000);
          if (GameHost.instance.game.state == 0) {
            this.state = 1;
            GameHost.instance.game.dialogShown    = true;
            GameHost.instance.game.dialogueStep = 0;
            GameHost.instance.game.beginEvent();
          }
        }
      } else {
        // Hotspot detection. Character 1 stands at x 367, y 155; a player at world y 138 lies
        // within 155 ± 40, so selectedSlot becomes 1 while world x is strictly between 347 and
        // 387. Later characters win when ranges overlap.
        this.selectedSlot = -1;
        for (int i = 0; i < 5; i++) {
          // Unless walkSlotTo is steering, hold flags are cleared every frame and set again
          // only for the character in range, so patrolling resumes when the player walks away.
          if ((!this.slotMoving) && (this.slotData[i][6] == 1)) {
            this.slotData[i][6] = 0;
          }
          if (((this.hero.posX + this.hero.originX > this.slotData[i][0] - this.slotData[i][2] - 20) && (this.hero.posX + this.hero.originX < this.slotData[i][0] - this.slotData[i][2] + 20) && (this.hero.posY + this.hero.originY > this.slotData[i][1] - 40) && (this.hero.posY + this.hero.originY < this.slotData[i][1] + 40))) {
            this.selectedSlot = i;
            // Only sprites 1–4 exist; the nearby character's sprite is set to action 0.
            if (i > 0) this.sprites[i].setSequence(0);
            this.slotData[i][6] = 1;
          }
        }
        // Walking left past world x 50 leaves through the exit once taskSlots[0][0] > 0: the story
        // target comes from questTables[0] entry taskSlots[0][0] − 1 and the screen switches to 8.
        // Without a task, the player is pushed back to x 60 and message 31 shows.
        if (this.hero.posX + this.hero.originX < 50)
          if (this.hero.taskSlots[0][0] > 0) {
            StageData task = (StageData)GameHost.instance.game.questTables[0].get(
                                               Integer.valueOf("" + (this.hero.taskSlots[0][0] - 1)));
            GameState.stageLevel = task.level;
            GameState.stageMode = 0;
            GameHost.instance.returnScreen = 2;
            GameHost.instance.showScreen(8);
          } else {
            this.hero.posX = 60;
            this.hero.onKey(-4);
            this.hero.onKey(1000);
            GameHost.instance.game.tooltipShown = true;
            GameHost.instance.game.tooltipIndex = 31;
          }
        // Each frame near a character, its prompt is shown and the canvas is flagged as engaged;
        // leaving range clears the prompt.
        if (this.selectedSlot >= 0) {
          GameHost.instance.game.commandBarOpen = true;
          GameHost.instance.game.commandBarShown = true;
          switch (this.selectedSlot) {
            case 0:
              GameHost.instance.game.setStatusText(0, 11, 0, "");
              break;
            case 1:
              GameHost.instance.game.setStatusText(0, 11, 1, "");
              break;
            case 2:
              // pendingReward holds {count, item id, reward}, and count > 0 marks an open collect
              // task. Standing near character 2 hands it in: the item is settled, the count is
              // zeroed, the reward is added to money, and the message text is written into
              // noticeTexts[36] with tooltipIndex also set to 36.
              if (this.hero.pendingReward[0] > 0) {
                this.hero.completeTask(1);
                int consumed = this.hero.consumeItem(this.hero.pendingReward[1], this.hero.pendingReward[0], false);
                if (consumed < this.hero.pendingReward[0]) {
                  this.hero.removeFromStorage(this.hero.pendingReward[1], this.hero.pendingReward[0] - consumed, false);
                }
                this.hero.pendingReward[0] = 0;
                this.hero.money += this.hero.pendingReward[2];
                onKey(1000);
                GameHost.instance.game.tooltipShown = true;
                GameHost.instance.game.noticeTexts[36] = ("收集任务完成，获得金钱：" + this.hero.pendingReward[2] + "G");
                GameHost.instance.game.tooltipIndex = 36;
              } else {
                GameHost.instance.game.setStatusText(0, 11, 2, "");
              }
              break;
            case 3:
              GameHost.instance.game.setStatusText(0, 11, 3, "");
              break;
            case 4:
              GameHost.instance.game.setStatusText(0, 11, 4, "");
              break;
            default:
              break;
          }
        } else {
          GameHost.instance.game.setStatusText(0, 3, -1, "");
          GameHost.instance.game.commandBarOpen = false;
        }
      }
      this.hero.update();
      // Moves one pixel per unit of speed. The player walks on screen until x 88, then the camera
      // scrolls while the sprite stays centred. Near the right edge (originX 784 = 960 − 176) the
      // sprite moves again until world x reaches 940. Moving left, the camera scrolls back to 0,
      // then the sprite stops at x 20.
      for (int steps = Math.abs(this.hero.moveX); steps > 0; steps--) {
        if (steps > 0) {
          if (this.hero.moveX > 0) {
            if (this.hero.posX < 88) {
              this.hero.posX += 1;
            } else if (this.hero.originX + this.hero.posX < 30 * this.mapSpan - 20) {
              if (this.hero.originX < 30 * this.mapSpan - 176) {
                this.hero.originX += 1;
              } else {
                this.hero.posX += 1;
              }
            }
          } else if (this.hero.posX > 88) {
            this.hero.posX -= 1;
          } else if (this.hero.originX > 0) {
            this.hero.originX -= 1;
          } else if (this.hero.posX > 20) {
            this.hero.posX -= 1;
          }
        }
      }
      break;
    default:
      break;
  }

    // Story triggers run in every state except the loading (0), whose characters do not exist
    // yet, and the text scroll, and only while no dialogue is animating; each one that fires
    // starts a dialogue step and switches to state 1.
    if ((this.state != 0) && (this.state != 23) && (!GameHost.instance.game.dialogShown)) {
      // Phases 1 and 2 walk character 2 to screen x 120, or character 3 to 170, at 4 px per frame,
      // then play dialogue steps 1 or 2.
      if ((GameHost.instance.game.state == 1) && (walkSlotTo(2, 120, 4))) {
        GameHost.instance.game.dialogShown = true;
        GameHost.instance.game.dialogueStep = 1;
        this.state = 1;
      }
      if ((GameHost.instance.game.state == 2) && (walkSlotTo(3, 170, 4))) {
        GameHost.instance.game.dialogShown = true;
        GameHost.instance.game.dialogueStep = 2;
        this.state = 1;
      }
      if (GameHost.instance.game.state == 3) {
        // Phase 3 walks character 2 to x 280 first; only after phase3Started latches does character 3
        // walk to 120 and start step 3.
        if ((!this.phase3Started) && (walkSlotTo(2, 280, 4))) {
          this.phase3Started = true;
        }
        if ((this.phase3Started) && (walkSlotTo(3, 120, 4))) {
          GameHost.instance.game.dialogShown = true;
          GameHost.instance.game.dialogueStep = 3;
          this.state = 1;
        }
      }
      // Phase 4 walks both characters toward x 500 and shows character 1's marker. Reaching
      // character 1 resets both characters to their patrol rows at base 580 and 200, releases
      // slotMoving and plays step 4.
      if (GameHost.instance.game.state == 4) {
        walkSlotTo(3, 500, 6);
        walkSlotTo(2, 500, 6);
        this.alertMarkers[1][0] = 1;
        this.alertMarkers[1][1] = 0;
        if (this.selectedSlot == 1) {
          this.alertMarkers[1][0] = 1;
          this.alertMarkers[1][1] = 1;
          this.slotData[3][2] = 0;
          this.slotData[2][2] = 0;
          this.slotData[3][4] = 0;
          this.slotData[2][4] = 0;
          this.slotData[3][5] = 1;
          this.slotData[2][5] = 1;
          this.slotData[3][6] = 0;
          this.slotData[2][6] = 0;
          this.slotData[3][0] = 580;
          this.slotData[2][0] = 200;
          this.slotMoving = false;
          onKey(1000);
          this.hero.setAction(0);
          GameHost.instance.game.dialogShown = true;
          GameHost.instance.game.dialogueStep = 4;
          this.state = 1;
        }
      }
      // Some triggers also wait for any fade to finish before firing.
      if ((GameHost.instance.game.state == 5) && (!this.fadeActive) && (this.selectedSlot == 1)) {
        onKey(1000);
        this.hero.setAction(0);
        GameHost.instance.game.dialogShown = true;
        GameHost.instance.game.dialogueStep = 5;
        this.state = 1;
      }
      if (GameHost.instance.game.state == 6) {
        this.alertMarkers[4][0] = 1;
        this.alertMarkers[4][1] = 0;
        if (this.selectedSlot == 4) {
          this.alertMarkers[4][0] = 1;
          this.alertMarkers[4][1] = 1;
          onKey(1000);
          this.hero.setAction(0);
          GameHost.instance.game.dialogShown = true;
          GameHost.instance.game.dialogueStep = 6;
          this.state = 1;
        }
      }
      if (GameHost.instance.game.state == 25) {
        // While phase is 25, unlockFlags and skillSlots are cleared on every frame, before the player
        // reaches character 1.
        this.hero.unlockFlags = new int[] { 0, 0, 0, 0, 0 };
        this.hero.skillSlots = new int[3];
        this.alertMarkers[1][0] = 1;
        this.alertMarkers[1][1] = 0;
        if (this.selectedSlot == 1) {
          this.alertMarkers[1][0] = 1;
          this.alertMarkers[1][1] = 1;
          onKey(1000);
          this.hero.setAction(0);
          GameHost.instance.game.dialogShown = true;
          GameHost.instance.game.dialogueStep = 20;
          this.state = 1;
        }
      }
      if (GameHost.instance.game.state == 26) {
        this.alertMarkers[2][0] = 1;
        this.alertMarkers[2][1] = 0;
        if (this.selectedSlot == 2) {
          this.alertMarkers[2][0] = 1;
          this.alertMarkers[2][1] = 1;
          onKey(1000);
          this.hero.setAction(0);
          GameHost.instance.game.dialogShown = true;
          GameHost.instance.game.dialogueStep = 21;
          this.state = 1;
        }
      }
      if ((GameHost.instance.game.state == 29) && (this.hero.huntPoints >= 30)) {
        this.alertMarkers[1][0] = 1;
        this.alertMarkers[1][1] = 0;
        if (this.selectedSlot == 1) {
          this.alertMarkers[1][0] = 1;
          this.alertMarkers[1][1] = 1;
          onKey(1000);
          this.hero.setAction(0);
          GameHost.instance.game.dialogShown = true;
          GameHost.instance.game.dialogueStep = 22;
          this.state = 1;
        }
      }
      if ((GameHost.instance.game.state == 30) && (!this.fadeActive) && (this.selectedSlot == 1)) {
        onKey(1000);
        this.hero.setAction(0);
        GameHost.instance.game.dialogShown = true;
        GameHost.instance.game.dialogueStep = 23;
        this.state = 1;
      }
      if (GameHost.instance.game.state == 31) {
        this.alertMarkers[4][0] = 1;
        this.alertMarkers[4][1] = 0;
        if (this.selectedSlot == 4) {
          this.alertMarkers[4][0] = 1;
          this.alertMarkers[4][1] = 1;
          onKey(1000);
          this.hero.setAction(0);
          GameHost.instance.game.dialogShown = true;
          GameHost.instance.game.dialogueStep = 24;
          this.state = 1;
        }
      }
      if ((GameHost.instance.game.state == 37) && (this.hero.huntPoints >= 80) && (this.hero.rank >= 2)) {
        this.alertMarkers[3][0] = 1;
        this.alertMarkers[3][1] = 0;
        if (this.selectedSlot == 3) {
          this.alertMarkers[3][0] = 1;
          this.alertMarkers[3][1] = 1;
          onKey(1000);
          this.hero.setAction(0);
          GameHost.instance.game.dialogShown = true;
          GameHost.instance.game.dialogueStep = 28;
          this.state = 1;
        }
      }
      if (GameHost.instance.game.state == 38) {
        this.alertMarkers[1][0] = 1;
        this.alertMarkers[1][1] = 0;
        if (this.selectedSlot == 1) {
          this.alertMarkers[1][0] = 1;
          this.alertMarkers[1][1] = 1;
          onKey(1000);
          this.hero.setAction(0);
          GameHost.instance.game.dialogShown = true;
          GameHost.instance.game.dialogueStep = 29;
          this.state = 1;
        }
      }
      if ((GameHost.instance.game.state == 43) && (this.hero.taskSlots[0][0] == 24) && (this.hero.rank >= 5) && (this.selectedSlot == 1)) {
        onKey(1000);
        this.hero.setAction(0);
        GameHost.instance.game.dialogShown = true;
        GameHost.instance.game.dialogueStep = 34;
        this.state = 1;
      }
      if (GameHost.instance.game.state == 45) {
        this.alertMarkers[1][0] = 1;
        this.alertMarkers[1][1] = 0;
        if (this.selectedSlot == 1) {
          this.alertMarkers[1][0] = 1;
          this.alertMarkers[1][1] = 1;
          onKey(1000);
          this.hero.setAction(0);
          GameHost.instance.game.dialogShown = true;
          GameHost.instance.game.dialogueStep = 36;
          this.state = 1;
        }
      }
      if ((GameHost.instance.game.state == 48) && (this.hero.taskSlots[0][0] == 36) && (this.hero.rank >= 9) && (this.selectedSlot == 1)) {
        onKey(1000);
        this.hero.setAction(0);
        GameHost.instance.game.dialogShown = true;
        GameHost.instance.game.dialogueStep = 39;
        this.state = 1;
      }
      if ((GameHost.instance.game.state == 51) && (this.selectedSlot == 1)) {
        onKey(1000);
        this.hero.setAction(0);
        GameHost.instance.game.dialogShown = true;
        GameHost.instance.game.dialogueStep = 43;
        this.state = 1;
      }
      if ((GameHost.instance.game.state == 52) && (!this.fadeActive) && (this.selectedSlot == 1)) {
        onKey(1000);
        this.hero.setAction(0);
        GameHost.instance.game.dialogShown = true;
        GameHost.instance.game.dialogueStep = 44;
        this.state = 1;
      }
      if ((GameHost.instance.game.state == 53) && (this.hero.taskSlots[0][0] == 38) && (this.hero.rank >= 11) && (this.selectedSlot == 1)) {
        onKey(1000);
        this.hero.setAction(0);
        GameHost.instance.game.dialogShown = true;
        GameHost.instance.game.dialogueStep = 45;
        this.state = 1;
      }
    }

    // Advances the fade: the counter counts updates until 30, then clearing fadeActive ends the black
    // screen; a counter at 31 instead waits 30 updates of fadeHold and restarts at 0.
    if (this.fadeActive) {
      if (this.fadeFrame < 31) {
        if (this.fadeFrame == 30) {
          this.fadeActive = false;
          this.fadeFrame = 0;
          this.fadeHold = 0;
        }
        this.fadeFrame += 1;
      } else if (this.fadeFrame == 31)
        if (this.fadeHold < 30) this.fadeHold += 1;
        else
          this.fadeFrame = 0;
    }
}
/**
 * Fills the background, draws kind 1 decorations, tiles the ground four times at 240 px (960 px,
 * the map width) along the bottom edge, and draws the stacks. Every x subtracts originX so the
 * scenery scrolls with the camera.
 */
private void drawBackground()
         {
             int index;
             this.graphics.setColor(3911741);
             this.graphics.fillRect(0, 0, 176, 208);
             for(index = 0; index < treePositions.length; index++) if(treePositions[index][2] == 1) this.graphics.drawImage(images[11], this.treePositions[index][0] - this.hero.originX,this.treePositions[index][1] - this.hero.originY, Graphics.BOTTOM | Graphics.HCENTER);
             for(index = 0; index < 4; index++) this.graphics.drawImage(images[0],index * 240 - this.hero.originX,- this.hero.originY + 208, Graphics.BOTTOM | Graphics.LEFT);
             // The first stack uses images[9] nudged 9 px right, middle ones images[10], and the
             // last images[8]; all are raised by groundY.
             for(index = 0; index < wallPositions.length; index++) if(index == 0) this.graphics.drawImage(images[9],this.wallPositions[index][0] + 9 - this.hero.originX,this.wallPositions[index][1] - this.hero.originY + this.groundY, Graphics.BOTTOM | Graphics.HCENTER);
                                                               else if(index < wallPositions.length - 1) this.graphics.drawImage(images[10],wallPositions[index][0] - this.hero.originX,wallPositions[index][1] - this.hero.originY + this.groundY, Graphics.BOTTOM | Graphics.HCENTER);
                                                                      else this.graphics.drawImage(images[8],wallPositions[index][0] - this.hero.originX,wallPositions[index][1] - this.hero.originY + this.groundY, Graphics.BOTTOM | Graphics.HCENTER);
         }

         /**
          * In state 0 it only loads. Otherwise it draws the world (unless in state 23), then the
          * state's panel, then HUD and overlays, dialogue, the fade, and the closing wipe. It also
          * performs state changes for panels that report they are finished.
          */
         public final void paint(Graphics view) {
  this.graphics = view;
  if (this.state == 0) {
    GameHost.instance.game.drawProgress(view, this.loadProgress);
    // Loading only advances once wipeDone is set, by 2 per paint. Starting from 0 it reaches
    // 100 after 50 paints, and each asset group loads when the counter hits its even value; the
    // images array is created at 36 before later steps fill it.
    if ((this.loadProgress < 100) && (GameHost.instance.game.wipeDone)) {
      this.loadProgress += 2;
      try {
        if (this.loadProgress == 36) {
          this.images = new Image[13];
          this.images[0] = Image.createImage("/dby/beijing.png");
        }
        if (this.loadProgress == 38) {
          this.images[2] = Image.createImage("/dby/baocunwenzi.png");
          this.images[3] = Image.createImage("/dby/jiluzhong.png");
          this.images[4] = Image.createImage("/dby/baocunchenggong.png");
        }
        if (this.loadProgress == 40) {
          this.sprites = new Sprite[5];
          this.sprites[3] = new Sprite("/spx/hante.sprite", "/spx/hante.png");
          this.sprites[3].setLoop(true);
          this.sprites[3].setSequence(1);
          this.houseImage = Image.createImage("/dby/zizhai.png");
          this.sprites[1] = new Sprite("/spx/lielongwang.sprite", "/spx/lielongwang.png");
          this.sprites[1].setLoop(true);
          this.sprites[1].setSequence(0);
          this.sprites[2] = new Sprite("/spx/ailin.sprite", "/spx/ailin.png");
          this.sprites[2].setLoop(true);
          this.sprites[2].setSequence(0);
          this.sprites[4] = new Sprite("/spx/saierte.sprite", "/spx/saierte.png");
          this.sprites[4].setLoop(true);
          this.sprites[4].setSequence(0);
          // Applies each walker's current direction transform as soon as its sprite exists.
          setSlotFacing(2);
          setSlotFacing(3);
        }
        if (this.loadProgress == 42) {
          this.selectorSprite = new Sprite("/spx/ruxz.sprite", "/spx/ruxz.png");
          this.selectorSprite.setLoop(true);
        }
        if (this.loadProgress == 44) {
          this.optionImages = new Image[16];
          for (int i = 0; i < 16; i++) {
            this.optionImages[i] = Image.createImage("/diaName/" + (i + 1) + ".png");
          }
        }
        if (this.loadProgress == 48) {
          this.images[8] = Image.createImage("/dby/xiangzi.png");
          this.images[9] = Image.createImage("/dby/xiangzi2.png");
          this.images[10] = Image.createImage("/dby/xiangzi3.png");
          this.images[11] = Image.createImage("/dby/shu1.png");
        }
        if (this.loadProgress == 50) {
            this.torchImage = Image.createImage("/spx/huozhu.png");
        }
        if (this.loadProgress == 64) {
          this.labelImages = new Image[5];
          for (int i = 0; i < 5; i++) {
            this.labelImages[i] = Image.createImage("/pName/name" + (i + 1) + ".png");
          }
          this.exitImage = Image.createImage("/app/chukou1.png");
        }
        if (this.loadProgress == 66) {
          this.alertSprite = new Sprite("/spx/gantanhao.sprite", "/spx/gantanhao.png");
          this.arrowSprite = new Sprite("/spx/jiantou.sprite", "/spx/jiantou.png");
        }
      }
      catch (IOException _e) {}
    }
    return;
  }
  // While the opening wipe is still drawing, the rest of the frame is skipped.
  if (GameHost.instance.game.drawWipe(this.graphics, 0))
    return;
  this.graphics.setColor(66, 51, 49);
  this.graphics.fillRect(0, 0, 176, 208);
  if (this.state != 23)
  {
    drawBackground();
    // The same image is drawn again at a different spot after the player, so that copy covers the
    // player.
    this.graphics.drawImage(this.torchImage, 52 - this.hero.originX, 153 - this.hero.originY, Graphics.BOTTOM | Graphics.HCENTER);
    drawPatrolSlots();
    // Character 0 is drawn only while its screen x lies between −20 and 196, i.e. on or near the
    // 176 px screen.
    if ((this.slotData[0][0] + this.slotData[0][2] - this.hero.originX >= -20) && (this.slotData[0][0] + this.slotData[0][2] - this.hero.originX <= 196))
    {
      this.graphics.drawImage(this.houseImage, this.slotData[0][0] + this.slotData[0][2] - this.hero.originX, this.slotData[0][1] - this.hero.originY, Graphics.BOTTOM | Graphics.HCENTER);
      this.graphics.setColor(0);
      this.graphics.drawImage(this.labelImages[0], this.slotData[0][0] + this.slotData[0][2] - this.hero.originX, this.slotData[0][1] - this.hero.originY - 92 + this.arrowWobble[this.animFrame], Graphics.BOTTOM | Graphics.HCENTER);

      this.animFrame += 1;
      if (this.animFrame >= this.arrowWobble.length)
        this.animFrame = 0;
    }
    if ((this.slotData[1][0] + this.slotData[1][2] - this.hero.originX >= -20) && (this.slotData[1][0] + this.slotData[1][2] - this.hero.originX <= 196))
    {
      this.sprites[1].setPosition(this.slotData[1][0] + this.slotData[1][2] - this.hero.originX, this.slotData[1][1] - this.hero.originY);
      this.sprites[1].paint(this.graphics);
      this.sprites[1].nextFrame();
      this.graphics.setColor(0);
      this.graphics.drawImage(this.labelImages[1], this.slotData[1][0] + this.slotData[1][2] - this.hero.originX, this.slotData[1][1] - this.hero.originY - 70 + this.arrowWobble[this.animFrame], Graphics.BOTTOM | Graphics.HCENTER);

      // Character 1's marker also shows while a collect task is open.
      if ((this.alertMarkers[1][0] == 1) || (this.hero.pendingReward[0] > 0))
      {
        this.alertSprite.setSequence(this.alertMarkers[1][1]);
        this.alertSprite.drawAt(this.graphics, this.slotData[1][0] + this.slotData[1][2] - this.hero.originX, this.slotData[1][1] - this.hero.originY - 110);

        this.alertSprite.nextFrame();
        // A finished one-shot marker (action 1 at its last frame) hides itself.
        if ((this.alertSprite.getSequence() == 1) && (this.alertSprite.getFrame() == this.alertSprite.getFrameCount() - 1)) {
          this.alertMarkers[1][0] = 0;
        }
      }
    }
    if ((this.slotData[4][0] + this.slotData[4][2] - this.hero.originX >= -20) && (this.slotData[4][0] + this.slotData[4][2] - this.hero.originX <= 196))
    {
      this.sprites[4].setPosition(this.slotData[4][0] + this.slotData[4][2] - this.hero.originX, this.slotData[4][1] - this.hero.originY);
      this.sprites[4].paint(this.graphics);
      this.sprites[4].nextFrame();
      this.graphics.setColor(0);
      this.graphics.drawImage(this.labelImages[4], this.slotData[4][0] + this.slotData[4][2] - this.hero.originX, this.slotData[4][1] - this.hero.originY - 80 + this.arrowWobble[this.animFrame], Graphics.BOTTOM | Graphics.HCENTER);

      if (this.alertMarkers[4][0] == 1)
      {
        this.alertSprite.setSequence(this.alertMarkers[4][1]);
        this.alertSprite.drawAt(this.graphics, this.slotData[4][0] + this.slotData[4][2] - this.hero.originX, this.slotData[4][1] - this.hero.originY - 110);

        this.alertSprite.nextFrame();
        if ((this.alertSprite.getSequence() == 1) && (this.alertSprite.getFrame() == this.alertSprite.getFrameCount() - 1)) {
          this.alertMarkers[4][0] = 0;
        }
      }
    }
    // The player is drawn after all characters, then the foreground copy and any open panel.
    this.hero.render(this.graphics, 0, 0);
    this.graphics.drawImage(this.torchImage, 20 - this.hero.originX, 170 - this.hero.originY, Graphics.BOTTOM | Graphics.HCENTER);
    drawMenuPanel();
  }


  switch (this.state) {
    case 2:
      int phase = GameHost.instance.game.state;
      GameHost.instance.game.shortcutHint.drawAt(this.graphics, 174, 206);
      // In state 2, a hint sprite points at the character the story expects and hides once the
      // player is there; action 0 at x 136 is used for phases 4/25/6/29/31, action 1 at x 40 for 26
      // or whenever the exit is open.
      if ((phase == 4) || (phase == 25)) {
        if (this.selectedSlot != 1) {
          this.arrowSprite.setSequence(0);
          this.arrowSprite.setX(136);
          this.arrowSprite.setY(96);
          this.arrowSprite.paint(this.graphics);
          this.arrowSprite.nextFrame();
        }
      } else if (phase == 6) {
        if (this.selectedSlot != 4) {
          this.arrowSprite.setSequence(0);
          this.arrowSprite.setX(136);
          this.arrowSprite.setY(96);
          this.arrowSprite.paint(this.graphics);
          this.arrowSprite.nextFrame();
        }
      } else if (phase == 26) {
        if (this.selectedSlot != 2) {
          this.arrowSprite.setSequence(1);
          this.arrowSprite.setX(40);
          this.arrowSprite.setY(96);
          this.arrowSprite.paint(this.graphics);
          this.arrowSprite.nextFrame();
        }
      } else if (phase == 29) {
        if (this.selectedSlot != 1) {
          this.arrowSprite.setSequence(0);
          this.arrowSprite.setX(136);
          this.arrowSprite.setY(96);
          this.arrowSprite.paint(this.graphics);
          this.arrowSprite.nextFrame();
        }
      } else if (phase == 31) {
        if (this.selectedSlot != 4) {
          this.arrowSprite.setSequence(0);
          this.arrowSprite.setX(136);
          this.arrowSprite.setY(96);
          this.arrowSprite.paint(this.graphics);
          this.arrowSprite.nextFrame();
        }
      } else if (this.hero.taskSlots[0][0] > 0) {
        this.arrowSprite.setSequence(1);
        this.arrowSprite.setX(40);
        this.arrowSprite.setY(96);
        this.arrowSprite.paint(this.graphics);
        this.arrowSprite.nextFrame();
      }
      break;
    case 3:
      GameHost.instance.game.drawPanel(view);
      // menuClosing 1 asks the canvas to close the panel; when adjustPanel reports done, the
      // popups are freed and walking resumes.
      if (this.menuClosing == 1) {
        if (GameHost.instance.game.adjustPanel(this.menuClosing)) {
          GameHost.instance.game.popupImages = null;
          this.state = 2;
        }
      }
      else {
        GameHost.instance.game.adjustPanel(this.menuClosing);
      }

      break;
    case 4:
      // Draws the bubbles for the nearby character. The prompt index is a per-character base plus
      // dialogOption; positions 0, 1 and 2 are left, raised centre and right. optionCount records how
      // many were drawn so moveOption can clamp.
      switch (this.selectedSlot) {
      case 0:
        GameHost.instance.game.setStatusText(0, 3, 20 + this.dialogOption, "");
        drawDialogOption(this.graphics, 0, 0, this.dialogOption == 0);
        drawDialogOption(this.graphics, 1, 1, this.dialogOption == 1);
        drawDialogOption(this.graphics, 2, 2, this.dialogOption == 2);
        this.optionCount = 3;
        break;
      case 1:
        GameHost.instance.game.setStatusText(0, 3, 15 + this.dialogOption, "");
        drawDialogOption(this.graphics, 3, 0, this.dialogOption == 0);
        drawDialogOption(this.graphics, 4, 2, this.dialogOption == 1);
        this.optionCount = 2;
        break;
      case 2:
        GameHost.instance.game.setStatusText(0, 3, 12 + this.dialogOption, "");
        // Character 2's bubbles depend on dialogPhase: three at the top level, two under option 0
        // (dialogPhase 3) or option 1 (dialogPhase 5).
        if (this.dialogPhase == 0) {
          drawDialogOption(this.graphics, 5, 0, this.dialogOption == 0);
          drawDialogOption(this.graphics, 6, 1, this.dialogOption == 1);
          drawDialogOption(this.graphics, 7, 2, this.dialogOption == 2);
          this.optionCount = 3;
        } else if (this.dialogPhase == 3) {
          drawDialogOption(this.graphics, 8, 0, this.dialogOption == 0);
          drawDialogOption(this.graphics, 9, 2, this.dialogOption == 1);
          this.optionCount = 2;
        } else if (this.dialogPhase == 5) {
          drawDialogOption(this.graphics, 10, 0, this.dialogOption == 0);
          drawDialogOption(this.graphics, 11, 2, this.dialogOption == 1);
          this.optionCount = 2;
        }
        break;
      case 3:
        GameHost.instance.game.setStatusText(0, 3, 17 + this.dialogOption, "");
        drawDialogOption(this.graphics, 12, 0, this.dialogOption == 0);
        drawDialogOption(this.graphics, 13, 2, this.dialogOption == 1);
        this.optionCount = 2;
        break;
      case 4:
        GameHost.instance.game.setStatusText(0, 3, 19 + this.dialogOption, "");
        drawDialogOption(this.graphics, 14, 1, this.dialogOption == 0);
        this.optionCount = 1;
        break;
      default:
        break;
      }


      // Advances the bob once per paint, so the selected bubble cycles every 12 frames.
      this.bobIndex += 1;
      if (this.bobIndex >= this.bobOffsets.length)
        this.bobIndex = 0;
      break;
    case 5:
      // Canvas panels report that they are finished by setting game.panelOffset below 0; the
      // scene resets it to 0, clears panelClosing and picks the next state.
      GameHost.instance.game.drawEquipment(view);
      if (GameHost.instance.game.panelOffset < 0) {
        GameHost.instance.game.panelOffset = 0;
        GameHost.instance.game.panelClosing = false;
        GameHost.instance.game.popupSlide = 0;
        this.state = 3;
        this.panelClosing = true;
      }
      break;
    case 6:
      GameHost.instance.game.drawItemPanel(this.graphics, 0, this.itemPanelType);
      if (GameHost.instance.game.panelOffset < 0) {
        GameHost.instance.game.panelOffset = 0;
        GameHost.instance.game.panelClosing = false;
        // returnMode chooses the destination, then is reset so the next opening starts from 0.
        if (this.returnMode == 0) {
          this.state = 4;
        } else if (this.returnMode == 2) {
          this.state = 7;
          GameHost.instance.game.commandBarOpen = true;
          GameHost.instance.game.commandBarShown = true;
        } else {
          GameHost.instance.game.popupSlide = 0;
          this.state = 3;
          this.panelClosing = true;
        }
        this.returnMode = 0;
      }
      break;
    case 7:
      GameHost.instance.game.drawItemList(this.graphics);
      if (GameHost.instance.game.panelOffset < 0) {
        GameHost.instance.game.panelOffset = 0;
        GameHost.instance.game.panelClosing = false;
        // returnToItemPanel decides whether closing the equipment panel returns to the item panel
        // (state 6) or the bubbles.
        if (this.returnToItemPanel) {
          this.state = 6;
        } else {
          this.state = 4;
        }
        GameHost.instance.game.commandBarOpen = true;
        GameHost.instance.game.commandBarShown = true;
      }
      break;
    case 13:
      GameHost.instance.game.drawInfoPanel(this.graphics);
      if (GameHost.instance.game.panelOffset < 0) {
        GameHost.instance.game.panelOffset = 0;
        GameHost.instance.game.panelClosing = false;
        GameHost.instance.game.popupSlide = 0;
        this.state = 3;
        this.panelClosing = true;
      }
      break;
    case 14:
      GameHost.instance.game.drawTabPanel(view, -1, 0, 0);
      if (GameHost.instance.game.panelOffset < 0) {
        GameHost.instance.game.panelOffset = 0;
        GameHost.instance.game.panelClosing = false;
        GameHost.instance.game.popupSlide = 0;
        this.state = 3;
        this.panelClosing = true;
      }
      break;
    case 15:
      GameHost.instance.game.drawSkillPanel(view);
      if (GameHost.instance.game.panelOffset < 0) {
        GameHost.instance.game.panelOffset = 0;
        GameHost.instance.game.panelClosing = false;
        GameHost.instance.game.popupSlide = 0;
        this.state = 3;
        this.panelClosing = true;
      }
      break;
    case 22:
      GameHost.instance.game.drawSynthesisPanel(view);
      if (GameHost.instance.game.panelOffset < 0) {
        GameHost.instance.game.panelOffset = 0;
        GameHost.instance.game.panelClosing = false;
        this.state = 3;
      }
      break;
    case 23:
      GameHost.instance.game.drawTextScroll(this.graphics);
      // When the text scroll pauses, pageIndex 1 restarts the player on screen 3; otherwise the
      // scene wipes into walking.
      if (GameHost.instance.game.textScrollDone) {
        if (GameHost.instance.game.pageIndex == 1) {
          GameHost.instance.sound.stop();
          this.hero.init();
          GameHost.instance.showScreen(3);
          break;
        }
        this.state = 2;
        GameHost.instance.game.startWipe();
        GameHost.instance.sound.play(2);
      }
      break;
    default:
      break;
    }
    if (this.state != 23) {
      GameHost.instance.game.drawTooltip(this.graphics);
      // The HUD is drawn only in dialogue, walking or the menu panel, and not while a confirm
      // dialog is up.
      if ((this.state == 2) || (this.state == 1) || (this.state == 3)) {
        if (!GameHost.instance.game.confirmPending)
          GameHost.instance.game.drawBattleHud(this.graphics, 0, 0);
      }
      GameHost.instance.game.drawMessage(this.graphics);
    }
    if (this.state == 1) {
      GameHost.instance.game.drawDialog(this.graphics);
      // Dialogue is drawn over the scene; when the canvas stops animating, the scene returns to
      // walking.
      if (!GameHost.instance.game.dialogShown) {
        this.state = 2;
      }
    }
    // The fade blacks out the screen with a centred caption: the promotion line at phase 30,
    // otherwise the "a moment later" text.
    if (this.fadeActive) {
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, 176, 208);
      this.graphics.setColor(16777215);
      if (GameHost.instance.game.state == 30) {
        this.graphics.drawString("恭喜您提升为初级猎手称号！", 88, 104, Graphics.BOTTOM | Graphics.HCENTER);
      } else {
        this.graphics.drawString("片刻后...", 88, 104, Graphics.BOTTOM | Graphics.HCENTER);
      }
    }
    if (this.state != 1) {
      // Outside dialogue, the canvas's dialogue flags, line spacing and selection are reset every
      // frame, so each dialogue starts clean.
      GameHost.instance.game.dialogShown = false;
      GameHost.instance.game.dialogClosing = false;
      GameHost.instance.game.dialogSlide = (UiFonts.font.getHeight() + 10);
      GameHost.instance.game.dialogEntry = 0;
    }
    GameHost.instance.game.drawWipe(this.graphics, 1);
}

  // 让角色走向屏幕上的目标位置，到达时返回 true
  private boolean walkSlotTo(int slotIndex, int targetX, int speed) {
    // Holds the character and marks the scene as steering. Example: base 200, offset 0, originX 0
    // gives screen x 200; with target 120 and step 4 the offset grows by 4 each call, and once x ≤
    // 120 the offset snaps to 200 − 0 − 120 = 80, action 0 is set and true is returned.
    this.slotData[slotIndex][6] = 1;
    this.slotMoving           = true;
    int screenX = this.slotData[slotIndex][0] - this.slotData[slotIndex][2] -
                          this.hero.originX;

    if (screenX != targetX) {
      // Below target: the character moves right by shrinking the offset, and on the first such
      // step it switches every action to transform 2 and records direction 1.
      if (screenX < targetX) {
        this.slotData[slotIndex][2] = (this.slotData[slotIndex][2] - speed);
        if (this.slotData[slotIndex][4] == 0) {
          for (int f = 0; f < this.sprites[slotIndex].getSequenceCount(); f++) {
            this.sprites[slotIndex].setSequence(f);
            this.sprites[slotIndex].setTransform(2);
          }
          this.slotData[slotIndex][4] = 1;
        }
        this.sprites[slotIndex].setSequence(1);
        screenX = this.slotData[slotIndex][0] - this.slotData[slotIndex][2] - this.hero.originX;
        if (screenX >= targetX) {
          // Snapping makes the screen x exactly targetX, even if the last step overshot.
          this.slotData[slotIndex][2] = (this.slotData[slotIndex][0] - this.hero.originX - targetX);
          this.sprites[slotIndex].setSequence(0);
          return true;
        }
      } else {
        // Above target: the character moves left by growing the offset and switches to transform 0
        // with direction 0.
        this.slotData[slotIndex][2] = (this.slotData[slotIndex][2] + speed);
        if (this.slotData[slotIndex][4] == 1) {
          for (int f = 0; f < this.sprites[slotIndex].getSequenceCount(); f++) {
            this.sprites[slotIndex].setSequence(f);
            this.sprites[slotIndex].setTransform(0);
          }
          this.slotData[slotIndex][4] = 0;
        }
        this.sprites[slotIndex].setSequence(1);
        screenX = this.slotData[slotIndex][0] - this.slotData[slotIndex][2] - this.hero.originX;
        if (screenX <= targetX) {
          this.slotData[slotIndex][2] = (this.slotData[slotIndex][0] - this.hero.originX - targetX);
          this.sprites[slotIndex].setSequence(0);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Applies transform 0 for direction 0, or transform 2 for direction 1, to every action of the
   * character's sprite.
   */
  private void setSlotFacing(int slotIndex) {
    if (this.slotData[slotIndex][4] == 0) {
      for (int f = 0; f < this.sprites[slotIndex].getSequenceCount(); f++) {
        this.sprites[slotIndex].setSequence(f);
        this.sprites[slotIndex].setTransform(0);
      }
    } else {
      for (int f = 0; f < this.sprites[slotIndex].getSequenceCount(); f++) {
        this.sprites[slotIndex].setSequence(f);
        this.sprites[slotIndex].setTransform(2);
      }
    }
  }

  private void drawPatrolSlots() {
    // Once taskSlots[0][0] > 0, the exit marker is drawn at the left end, bouncing by arrowWobble.
    if (this.hero.taskSlots[0][0] > 0) {
      this.graphics.drawImage(this.exitImage, this.exitPosition[0] - this.hero.originX - this.arrowWobble[this.animFrame],
                              this.exitPosition[1] - this.hero.originY, Graphics.TOP | Graphics.LEFT);
    }
    // Only characters 2 and 3 are drawn here, at base − offset and only when on screen; character
    // 2's name sits 15 px higher.
    for (int i = 2; i < 4; i++) {
      if ((this.slotData[i][0] - this.slotData[i][2] - this.hero.originX >= -20) && (this.slotData[i][0] -
                                                                                     this.slotData[i][2] -
                                                                                     this.hero.originX <= 196)) {
        this.sprites[i].setPosition(this.slotData[i][0] - this.slotData[i][2] - this.hero.originX,
                                    this.slotData[i][1] -
                                    this.hero.originY);
        this.sprites[i].paint(this.graphics);
        this.sprites[i].nextFrame();
        this.graphics.setColor(0);
        if (i == 2) {
          this.graphics.drawImage(this.labelImages[i], this.slotData[i][0] - this.slotData[i][2] - this.hero.originX,
                                  this.slotData[i][1] - this.hero.originY - 85 + this.arrowWobble[this.animFrame], Graphics.BOTTOM | Graphics.HCENTER);
        } else {
          this.graphics.drawImage(this.labelImages[i], this.slotData[i][0] - this.slotData[i][2] - this.hero.originX,
                                  this.slotData[i][1] - this.hero.originY - 70 + this.arrowWobble[this.animFrame], Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (this.alertMarkers[i][0] == 1) {
          this.alertSprite.setSequence(this.alertMarkers[i][1]);
          this.alertSprite.drawAt(this.graphics, this.slotData[i][0] - this.slotData[i][2] - this.hero.originX,
                                this.slotData[i][1] -
                                this.hero.originY - 110);
          this.alertSprite.nextFrame();
          if ((this.alertSprite.getSequence() == 1) && (this.alertSprite.getFrame() == this.alertSprite.getFrameCount() - 1)) {
            this.alertMarkers[i][0] = 0;
          }
        }
        // Patrol, skipped during dialogue. A negative hold counts up by 1 per paint, so −100
        // pauses for 100 frames. With range 50 and step 1, the offset climbs 0 to 50 over 50
        // frames, then direction flips and it falls back to 0.
        if (this.state != 1) {
          if (this.slotData[i][6] < 0) {
            this.slotData[i][6] = (this.slotData[i][6] + 1);
          }
          if ((this.slotData[i][3] > 0) && (this.slotData[i][6] == 0)) {
            if (this.slotData[i][4] == 0) {
              if (this.slotData[i][2] < this.slotData[i][3]) {
                this.sprites[i].setSequence(1);
                this.slotData[i][2] = (this.slotData[i][2] + this.slotData[i][5]);
              } else {
                this.slotData[i][4] = 1;
                setSlotFacing(i);
                // At each turn there is a 70% chance (random value mod 100 below 70) of pausing
                // 100 frames standing still.
                if (Math.abs(this.random.nextInt()) % 100 < 70) {
                  this.slotData[i][6] = -100;
                  this.sprites[i].setSequence(0);
                }
              }
            } else if (this.slotData[i][2] > 0) {
              this.sprites[i].setSequence(1);
              this.slotData[i][2] = (this.slotData[i][2] - this.slotData[i][5]);
            } else {
              this.slotData[i][4] = 0;
              setSlotFacing(i);
              if (Math.abs(this.random.nextInt()) % 100 < 70) {
                this.slotData[i][6] = -100;
                this.sprites[i].setSequence(0);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Draws one option bubble relative to the player's screen x: position 0 at −40, 1 at the centre
   * and 30 px higher, 2 at +40. The selected one is lowered by the current bob. Bubble images are
   * loaded on first use into game.frameImages[12–14].
   */
  private void drawDialogOption(Graphics g, int imageIndex, int colIndex, boolean selected) {
    switch (colIndex) {
    case 0:
      if (GameHost.instance.game.frameImages[12] == null) {
        try {
          GameHost.instance.game.frameImages[12] = Image.createImage("/jiemian/duihua1.png");
        }
        catch (IOException _e) {}
      }
      g.drawImage(GameHost.instance.game.frameImages[12], this.hero.posX - 40,
                  69 + this.dialogOffsetY + (selected ? this.bobOffsets[this.bobIndex] : 0), Graphics.TOP | Graphics.HCENTER);
      g.setColor(0, 0, 0);
      g.drawImage(this.optionImages[imageIndex], this.hero.posX - 40, 69 + this.dialogOffsetY + 12 + (selected ? this.bobOffsets[this.bobIndex] : 0) + 1, Graphics.VCENTER | Graphics.HCENTER);

      break;
    case 1:
      if (GameHost.instance.game.frameImages[13] == null) {
        try {
          GameHost.instance.game.frameImages[13] = Image.createImage("/jiemian/duihua2.png");
        }
        catch (IOException _e) {}
      }
      g.drawImage(GameHost.instance.game.frameImages[13], this.hero.posX,
                  69 + this.dialogOffsetY - 30 + (selected ? this.bobOffsets[this.bobIndex] : 0), Graphics.TOP | Graphics.HCENTER);
      g.setColor(0, 0, 0);
      g.drawImage(this.optionImages[imageIndex], this.hero.posX, 69 + this.dialogOffsetY - 30 + 12 + (selected ? this.bobOffsets[this.bobIndex] : 0) + 1, Graphics.VCENTER | Graphics.HCENTER);

      break;
    case 2:
      if (GameHost.instance.game.frameImages[14] == null) {
        try {
          GameHost.instance.game.frameImages[14] = Image.createImage("/jiemian/duihua3.png");
        }
        catch (IOException _e) {}
      }
      g.drawImage(GameHost.instance.game.frameImages[14], this.hero.posX + 40,
                  69 + this.dialogOffsetY + (selected ? this.bobOffsets[this.bobIndex] : 0), Graphics.TOP | Graphics.HCENTER);
      g.setColor(0, 0, 0);
      g.drawImage(this.optionImages[imageIndex], this.hero.posX + 40, 69 + this.dialogOffsetY + 12 + (selected ? this.bobOffsets[this.bobIndex] : 0) + 1, Graphics.VCENTER | Graphics.HCENTER);
      break;
    default:
      break;
    }
  }

  private void moveOption(boolean forward) {
    if (forward) {
      // Clamps to 0..optionCount − 1 without wrapping.
      this.dialogOption = (this.dialogOption >= this.optionCount - 1 ? this.dialogOption : this.dialogOption + 1);
      return;
    }
    this.dialogOption = (this.dialogOption <= 0 ? this.dialogOption : this.dialogOption - 1);
  }

  private void openItemPanel() {
    // Opens the canvas item panel (state 6) with returnMode 0, so closing it returns to the bubbles;
    // the scene's own panel flags are cleared first.
    this.state = 6;
    GameHost.instance.game.commandBarShown = true;
    GameHost.instance.game.commandBarOpen = true;
    GameHost.instance.game.setStatusText(0, 3, 11, "");
    this.panelSlide = 0;
    this.panelOpen = false;
    this.panelClosing = false;
    this.returnMode = 0;
  }

  /**
   * Draws the panel chosen from selectedSlot, dialogOption and dialogPhase, sets the matching state,
   * and slides it. The slide opens 30 px per frame, 0, 30 … 180, then capped at 208 (seven
   * frames), and closes the same way; at 0 it returns to the bubbles.
   */
  private void drawMenuPanel() {
    if (this.panelOpen) {
      switch (this.selectedSlot) {
      case 0:
        if (this.dialogOption == 0) {
          // Save panel. Its images sit at −208 + panelSlide, so they come down from above the
          // screen and rest at their final place when the slide reaches 208.
          GameHost.instance.game.drawFramedBox(this.graphics, -4, 18 - this.savePanelY - 208 - 32, 184, 50, 0, this.panelSlide, false);
          if (this.saveStage != 1) {
            this.graphics.drawImage(this.images[2 + this.saveStage], 88, 130 + this.savePanelY - 208 + this.panelSlide, Graphics.BOTTOM | Graphics.HCENTER);
          } else {
            this.graphics.drawImage(this.images[2 + this.saveStage], 88, 124 + this.savePanelY - 208 + this.panelSlide, Graphics.BOTTOM | Graphics.HCENTER);
          }

          switch (this.saveStage) {
          case 1:
            this.graphics.setColor(79, 26, 45);
            // The progress bar is 100 one-pixel columns from x 38; each 20-column band gets a
            // brighter colour. It advances 2 per frame, so a save takes 50 frames.
            this.graphics.fillRect(37, 120 + this.savePanelY + 9, 102, 5);
            for (int i = 0; i < this.gaugeValue; i++) {
              if (i < 20) {
                    this.graphics.setColor(255, 72, 0);
              } else if (i < 40) {
                    this.graphics.setColor(255, 108, 0);
              } else if (i < 60) {
                    this.graphics.setColor(255, 150, 0);
              } else if (i < 80) {
                    this.graphics.setColor(255, 216, 0);
              } else {
                    this.graphics.setColor(255, 240, 0);
              }
              this.graphics.fillRect(i + 38, 120 + this.savePanelY + 10, 1, 3);
            }
            if (this.gaugeValue < 100) {
              this.gaugeValue = (this.gaugeValue + 2);
              break;
            }
            // 进度条走满后把存档写入记录存储
            try {
                // Saves in a fixed order that any reader must follow: each list as count then
                // ints; then taskSlots, huntsOpened, recipeKnown, skillSlots, unlockFlags and
                // equippedItems as raw ints; then the scalars, state and hasPet. Vector
                // elements are written through their decimal text, so each must print as an int.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(stream);
                out.writeInt(this.hero.inventoryItems.size());
                for (int i = 0; i < this.hero.inventoryItems.size(); i++) {
                    out.writeInt(((UnitEntry)this.hero.inventoryItems.elementAt(i)).id);
                }
                out.writeInt(this.hero.inventoryCounts.size());
                for (int i = 0; i < this.hero.inventoryCounts.size(); i++) {
                    out.writeInt(Integer.parseInt(this.hero.inventoryCounts.elementAt(i) + ""));
                }
                out.writeInt(this.hero.inventoryGrades.size());
                for (int i = 0; i < this.hero.inventoryGrades.size(); i++) {
                    out.writeInt(Integer.parseInt(this.hero.inventoryGrades.elementAt(i) + ""));
                }
                out.writeInt(this.hero.inventoryStatus.size());
                for (int i = 0; i < this.hero.inventoryStatus.size(); i++) {
                    out.writeInt(Integer.parseInt(this.hero.inventoryStatus.elementAt(i) + ""));
                }
                out.writeInt(this.hero.storageItems.size());
                for (int i = 0; i < this.hero.storageItems.size(); i++) {
                    out.writeInt(((UnitEntry)this.hero.storageItems.elementAt(i)).id);
                }
                out.writeInt(this.hero.storageCounts.size());
                for (int i = 0; i < this.hero.storageCounts.size(); i++) {
                    out.writeInt(Integer.parseInt(this.hero.storageCounts.elementAt(i) + ""));
                }
                out.writeInt(this.hero.storageGrades.size());
                for (int i = 0; i < this.hero.storageGrades.size(); i++) {
                    out.writeInt(Integer.parseInt(this.hero.storageGrades.elementAt(i) + ""));
                }
                // Every taskSlots row is written with row 0's length.
                for (int i = 0; i < this.hero.taskSlots.length; i++) {
                    for (int j = 0; j < this.hero.taskSlots[0].length; j++) {
                        out.writeInt(this.hero.taskSlots[i][j]);
                    }
                }
                for (int i = 0; i < this.hero.huntsOpened.length; i++) {
                    out.writeInt(this.hero.huntsOpened[i]);
                }
                for (int i = 0; i < this.hero.recipeKnown.length; i++) {
                    out.writeInt(this.hero.recipeKnown[i]);
                }
                for (int i = 0; i < this.hero.skillSlots.length; i++) {
                    out.writeInt(this.hero.skillSlots[i]);
                }
                for (int i = 0; i < this.hero.unlockFlags.length; i++) {
                    out.writeInt(this.hero.unlockFlags[i]);
                }
                for (int i = 0; i < this.hero.equippedItems.length; i++) {
                    out.writeInt(this.hero.equippedItems[i]);
                }
                out.writeInt(this.hero.huntRow);
                out.writeInt(this.hero.money);
                out.writeInt(this.hero.hp);
                out.writeInt(this.hero.mp);
                out.writeInt(this.hero.stamina);
                out.writeInt(this.hero.maxHp);
                out.writeInt(this.hero.maxMp);
                out.writeInt(this.hero.maxStamina);
                out.writeInt(this.hero.huntPoints);
                out.writeInt(this.hero.rank);
                out.writeInt(this.hero.experience);
                out.writeInt(this.hero.attackPower);
                out.writeInt(this.hero.defense);
                out.writeInt(this.hero.critChance);
                out.writeInt(this.hero.tier);
                // experience appears twice in the scalar run, so the layout holds two slots for
                // it.
                out.writeInt(this.hero.experience);
                out.writeInt(this.hero.weaponType);
                out.writeInt(GameHost.instance.game.state);
                out.writeBoolean(this.hero.hasPet);
                byte[] bytes = stream.toByteArray();
                // The bytes go to record 2 of the canvas record store; on any exception the trace
                // is printed and the phase goes back to 0, the prompt.
                GameHost.instance.store.writeRecord(2, bytes, 0, bytes.length);
                out.close();
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
                this.saveStage = 0;
                break;
            }
            this.saveStage = 2;
            break;
          default:
            break;
          }
          // The first frame of the save panel sets state 12 and phase 0; later frames keep the
          // phase.
          if (this.state != 12) {
            this.saveStage = 0;
            this.state = 12;
          }
          GameHost.instance.game.setStatusText(0, 3, -1, "");
        } else if (this.dialogOption == 1) {
          // Option 1 opens the canvas item panel in mode 0, only once, then returns immediately so
          // no slide runs.
          if (this.state != 6) {
            this.itemPanelType = 0;
            openItemPanel();
            return;
          }
        } else if (this.dialogOption == 2) {
          // Option 2 shows the current rank title image, rankImages[rank − 1], in a small frame.
          GameHost.instance.game.drawFramedBox(this.graphics, 28, -172, 120, 80, 0, this.panelSlide, true);
          this.graphics.setColor(16776960);
          this.graphics.drawString("当前兽猎称号", 88, -129 + this.panelSlide, Graphics.BOTTOM | Graphics.HCENTER);
          this.graphics.drawImage(GameHost.instance.game.rankImages[this.hero.rank - 1], 88, -129 + this.panelSlide + 15, Graphics.VCENTER | Graphics.HCENTER);
          this.state = 21;
          GameHost.instance.game.setStatusText(0, 3, -1, "");
        }
        break;
      case 1:
        if (this.dialogOption == 0) {
          drawTaskList();
          this.state = 9;
        } else if (this.dialogOption == 1) {
          drawRankPanel();
          this.state = 16;
          GameHost.instance.game.setStatusText(0, 3, -1, "");
        }
        break;
      case 2:
        // Character 2's panels are chosen by dialogPhase + dialogOption: 2 is the collect list, 3 the
        // bag, 4 the item panel in mode 4, 5 crafting, 6 the item panel in mode 5.
        if (this.dialogPhase + this.dialogOption == 3) {
          drawItemStore();
          this.state = 17;
        } else if (this.dialogPhase + this.dialogOption == 4) {
          if (this.state != 6) {
            this.itemPanelType = 4;
            openItemPanel();
            return;
          }
        } else if (this.dialogPhase + this.dialogOption == 5) {
          drawUpgradeItems();
          this.state = 18;
        } else if (this.dialogPhase + this.dialogOption == 6) {
          if (this.state != 6) {
            this.itemPanelType = 5;
            openItemPanel();
            return;
          }
        } else if (this.dialogPhase + this.dialogOption == 2) {
          drawCollectPanel();
          this.state = 10;
          GameHost.instance.game.setStatusText(12, 3, -1, "");
        }
        break;
      case 3:
        if (this.dialogOption == 0) {
          drawRareItems();
          this.state = 19;
        } else if ((this.dialogOption == 1) &&
          (this.state != 6)) {
          this.itemPanelType = 2;
          openItemPanel();
          return;
        }

        break;
      case 4:
        if (this.dialogOption == 0) {
          drawRecipeList();
          this.state = 11;
        } else if (this.dialogOption == 1) {
          drawWeaponTabs();
          // The class cursor starts on the player's current choice the first time the panel opens.
          if (this.state != 20) {
            this.weaponIndex = this.hero.weaponType;
            this.state = 20;
          }
          GameHost.instance.game.setStatusText(0, 3, -1, "");
        }
        break;
      default:
        // With no nearby character, the panel is dropped and the canvas released.
        GameHost.instance.game.commandBarShown = false;
        GameHost.instance.game.commandBarOpen = false;
        this.panelOpen = false;
        this.panelSlide = 0;
        break;
      }

      if (!this.panelClosing) {
        if (this.panelSlide < 208) {
          this.panelSlide += 30;
          if (this.panelSlide >= 208)
            this.panelSlide = 208;
        }
      } else if (this.panelSlide > 0) {
        this.panelSlide -= 30;
      } else {
        this.panelSlide = 0;
        this.panelOpen = false;
        this.panelClosing = false;
        GameHost.instance.game.commandBarShown = true;
        GameHost.instance.game.commandBarOpen = true;
        // Clearing avatarImage makes the next portrait panel load its own image, since two panels
        // share this field.
        this.avatarImage = null;
        this.state = 4;
      }
    }
  }

  /**
   * Class picker: the portrait slides in from the right, ending with its right edge at 404 − 208 =
   * 196, and three option rows list weaponTypeNames with the cursor row highlighted.
   */
  private void drawWeaponTabs() {
    if (this.avatarImage == null) {
      try {
        this.avatarImage = Image.createImage("/touxiang/touxiang4.png");
      }
      catch (IOException _e) {}
    }
    this.graphics.drawImage(this.avatarImage, 404 - this.panelSlide, 80, Graphics.TOP | Graphics.RIGHT);
    GameHost.instance.game.drawFramedBox(this.graphics, -4, -222, 120, 120, 0, this.panelSlide, false);
    for (int i = 0; i < 3; i++) {
      GameHost.instance.game.drawButton(this.graphics, 0, 6 + i * 30 - 208, 112, 21, 0, this.panelSlide, 2, this.weaponIndex == i);

      this.graphics.setColor(255, 255, 255);
      this.graphics.drawString(this.weaponTypeNames[i], 88, 6 + i * 30 - 208 + this.panelSlide + 1, Graphics.TOP | Graphics.HCENTER);
    }
  }

  /**
   * Learnable-skill panel. Detail mode shows the chosen record's cost, name, a value from its
   * details and its wrapped description. List mode shows nine rank rows scrolled by scrollRow,
   * and below the highlighted row it opens a gap for the group's entries.
   */
  private void drawTaskList() {
    GameHost.instance.game.drawFramedBox(this.graphics, 66, 208 + this.taskListY - 40 - this.visibleRows * 21 - 208 - 32, 110, this.visibleRows * 21 + 32, 0, this.panelSlide, true);
    if (this.detailView == 1) {
      GameHost.instance.game.setStatusText(12, 3, -1, "");
      this.graphics.drawImage(GameHost.instance.game.buttonImages[9], 71, 208 + this.taskListY - 40 - this.visibleRows * 21 - 208 - 22 + this.panelSlide, Graphics.TOP | Graphics.LEFT);
      GameHost.instance.game.drawNumberRight(this.graphics, 136, 208 + this.taskListY - 40 - this.visibleRows * 21 - 208 - 15 + this.panelSlide, this.selectedEntry.cost);
      this.graphics.drawImage(GameHost.instance.game.iconImages[13], 136, 208 + this.taskListY - 40 - this.visibleRows * 21 - 208 - 15 + this.panelSlide, Graphics.TOP | Graphics.LEFT);
      GameHost.instance.game.drawButton(this.graphics, 70, 208 + this.taskListY - 40 - this.visibleRows * 21 - 208 - 8, 102, 21, 0, this.panelSlide, 2, false);
      this.graphics.drawImage(GameHost.instance.game.buttonImages[5], 121, 208 + this.taskListY - 40 - this.visibleRows * 21 - 208 - 8 + 3 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);
      GameHost.instance.game.drawButton(this.graphics, 70, 208 + this.taskListY - 40 - this.visibleRows * 21 - 208 - 8 + 21 + UiFonts.fontHeight + 2, 102, 21, 0, this.panelSlide, 2, false);
      this.graphics.drawImage(GameHost.instance.game.buttonImages[6], 121, 208 + this.taskListY - 40 - this.visibleRows * 21 - 208 - 8 + 21 + UiFonts.fontHeight + 2 + 3 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);
      // details must hold at least two comma-separated fields; the second is parsed as an int.
      String[] detailTokens = TextUtil.split(this.selectedEntry.details, ",");
      GameHost.instance.game.drawNumberRight(this.graphics, 126, 208 + this.taskListY - 40 - this.visibleRows * 21 - 208 - 8 + 42 + UiFonts.fontHeight + 2 + 3 + this.panelSlide, Integer.parseInt(detailTokens[1]));

      this.graphics.drawImage(GameHost.instance.game.iconImages[13], 127, 208 + this.taskListY - 40 - this.visibleRows * 21 - 208 - 8 + 42 + UiFonts.fontHeight + 2 + 3 + this.panelSlide, Graphics.TOP | Graphics.LEFT);
      GameHost.instance.game.drawButton(this.graphics, 70, 208 + this.taskListY - 40 - this.visibleRows * 21 - 208 - 8 + 42 + (UiFonts.fontHeight << 1), 102, 21, 0, this.panelSlide, 2, false);
      this.graphics.drawImage(GameHost.instance.game.buttonImages[8], 121, 208 + this.taskListY - 40 - this.visibleRows * 21 - 208 - 8 + 42 + (UiFonts.fontHeight << 1) + 3 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);
      this.graphics.setColor(255, 255, 255);
      this.graphics.drawString(this.selectedEntry.name, 121, 208 + this.taskListY - 40 - this.visibleRows * 21 - 208 - 8 + 21 + 1 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);
      for (int i = 0; i < this.descriptionLines.size(); i++) {
        this.graphics.drawString((String)this.descriptionLines.elementAt(i), 69, 208 + this.taskListY - 40 - this.visibleRows * 21 - 208 - 8 + 42 + (UiFonts.fontHeight << 1) + 21 + this.panelSlide + i * UiFonts.fontHeight, Graphics.TOP | Graphics.LEFT);
      }
    }
    else {
      GameHost.instance.game.setStatusText(6, 3, -1, "");
      this.graphics.drawImage(GameHost.instance.game.buttonImages[0], 71, 208 + this.taskListY - 40 - this.visibleRows * 21 - 208 - 22 + this.panelSlide, Graphics.TOP | Graphics.LEFT);

      // Clips to the list window so rows sliding past its edges are hidden.
      this.graphics.setClip(0, 208 + this.taskListY - 38 - 9 - this.visibleRows * 21, 176, this.visibleRows * 21 - 3);
      for (int i = 0; i < 9; i++) {
        this.graphics.setColor(76, 41, 54);
        // Rows after the third are pushed down by listShift, which opens the gap under row 2 for
        // the sub-list.
        this.graphics.fillRect(71, 208 + this.taskListY - 38 - 9 - this.visibleRows * 21 + i * 21 + (i > 2 ? this.listShift : 0) - 208 + this.panelSlide, 100, 19);
        this.graphics.setColor(160, 89, 67);
        this.graphics.fillRect(70, 208 + this.taskListY - 38 - 9 - this.visibleRows * 21 + i * 21 + (i > 2 ? this.listShift : 0) - 208 + this.panelSlide, 1, 19);
        this.graphics.fillRect(171, 208 + this.taskListY - 38 - 9 - this.visibleRows * 21 + i * 21 + (i > 2 ? this.listShift : 0) - 208 + this.panelSlide, 1, 19);
      }
      for (int i = 0; i < 9; i++) {
        // Row i shows title (i + 9 + scrollRow) mod 11, so row 2 is always the scrollRow
        // title. Example: at scrollRow 0, rows 0–2 show titles 9, 10 and 0. Titles at or above
        // rank use the image 10 slots later.
        this.graphics.drawImage(GameHost.instance.game.rankImages[(i + 9 + this.scrollRow) % 11 + ((i + 9 + this.scrollRow) % 11 < this.hero.rank ? 0 : 10)], 122, 208 + this.taskListY - 35 - 9 - this.visibleRows * 21 + i * 21 + this.scrollOffset + (i > 2 ? this.listShift : 0) - 208 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);
      }
      if (this.listOpen) {
        this.selectorSprite.setSequence(1);
      } else
        this.selectorSprite.setSequence(0);
      this.selectorSprite.drawAt(this.graphics, 123, 208 + this.taskListY - 36 - 9 - (this.visibleRows - 3) * 21 - 13 - 208 + this.panelSlide);

      this.selectorSprite.nextFrame();
      updateScroll();
      // Entries are drawn only once the gap is fully open: reached entries (i < huntsOpened) in
      // white, others in grey, and every entry before the last reached one gets the check icon.
      if (this.listShift == this.listLimit) {
        this.graphics.setColor(86, 26, 46);
        this.graphics.fillRect(70, 208 + this.taskListY - 38 - 9 - (this.visibleRows - 3) * 21 + (UiFonts.fontHeight + 2) * this.cursorRow, 102, UiFonts.fontHeight + 2);
        this.graphics.setColor(16777215);
        for (int i = 0; i < this.listGroups[this.scrollRow][1]; i++) {
          if (i < this.hero.huntsOpened[this.scrollRow]) {
              this.graphics.setColor(16777215);
          } else {
              this.graphics.setColor(11184810);
          }
          // selectedEntry is overwritten for each row, so after this loop it holds the last row;
          // confirm reloads the cursor's record.
          this.selectedEntry = (StageData) GameHost.instance.game.questTables[0].get(Integer.valueOf("" + (this.listGroups[this.scrollRow][0] + i)));
          this.graphics.drawString(this.selectedEntry.name, 122, 208 + this.taskListY - 38 - 9 - (this.visibleRows - 3) * 21 + 1 + (UiFonts.fontHeight + 2) * i, Graphics.TOP | Graphics.HCENTER);

          if (i < this.hero.huntsOpened[this.scrollRow] - 1)
          {
            this.graphics.drawImage(GameHost.instance.game.iconImages[15], 163, 208 + this.taskListY - 38 - 4 - (this.visibleRows - 3) * 21 + 1 + (UiFonts.fontHeight + 2) * i, Graphics.TOP | Graphics.HCENTER);
          }
        }
      }
    }

    this.graphics.setClip(0, 0, 176, 208);
  }

  /**
   * Rank-up panel: the same scrolling rank list as drawTaskList, with a side box showing the
   * player's huntPoints and the huntPoints required by the highlighted row. The portrait slides in from the
   * left, ending at x −20.
   */
  private void drawRankPanel() {
    if (this.avatarImage == null) {
      try {
        this.avatarImage = Image.createImage("/touxiang/touxiang1.png");
      }
      catch (IOException _e) {}
    }
    this.graphics.drawImage(this.avatarImage, -228 + this.panelSlide, 130, Graphics.TOP | Graphics.LEFT);
    GameHost.instance.game.drawFramedBox(this.graphics, 66, 208 + this.rankPanelY - 40 - this.visibleRows * 21 - 208 - 32, 110, this.visibleRows * 21 + 32, 0, this.panelSlide, true);

    this.graphics.drawImage(GameHost.instance.game.buttonImages[1], 71, 208 + this.rankPanelY - 40 - this.visibleRows * 21 - 208 - 22 + this.panelSlide, Graphics.TOP | Graphics.LEFT);

    this.graphics.setClip(0, 208 + this.recipeListY - 38 - 9 - this.visibleRows * 21, 176, this.visibleRows * 21 - 3);
    for (int i = 0; i < 9; i++) {
      this.graphics.setColor(76, 41, 54);
      this.graphics.fillRect(71, 208 + this.rankPanelY - 38 - 9 - this.visibleRows * 21 + i * 21 + (i > 2 ? this.listShift : 0) - 208 + this.panelSlide, 98, 19);
      this.graphics.setColor(160, 89, 67);
      this.graphics.fillRect(70, 208 + this.rankPanelY - 38 - 9 - this.visibleRows * 21 + i * 21 + (i > 2 ? this.listShift : 0) - 208 + this.panelSlide, 1, 19);
      this.graphics.fillRect(171, 208 + this.rankPanelY - 38 - 9 - this.visibleRows * 21 + i * 21 + (i > 2 ? this.listShift : 0) - 208 + this.panelSlide, 1, 19);
    }
    for (int i = 0; i < 9; i++) {
     this.graphics.drawImage(GameHost.instance.game.rankImages[(i + 9 + this.scrollRow) % 11 + ((i + 9 + this.scrollRow) % 11 < this.hero.rank ? 0 : 10)], 122, 208 + this.rankPanelY - 35 - 9 - this.visibleRows * 21 + i * 21 + this.scrollOffset + (i > 2 ? this.listShift : 0) - 208 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);
    }
    if (this.listOpen) {
      this.selectorSprite.setSequence(1);
    } else
      this.selectorSprite.setSequence(0);
    this.selectorSprite.drawAt(this.graphics, 123, 208 + this.rankPanelY - 36 - 9 - (this.visibleRows - 3) * 21 - 13 - 208 + this.panelSlide);

    updateScroll();
    this.selectorSprite.nextFrame();
    this.graphics.setClip(0, 0, 176, 208);
    GameHost.instance.game.drawFramedBox(this.graphics, -7, 208 + this.rankPanelY - 40 - this.visibleRows * 21 - 208 - 32, 73, 88, 0, this.panelSlide, false);
    GameHost.instance.game.drawButton(this.graphics, -3, 208 + this.rankPanelY - 40 - this.visibleRows * 21 - 208 - 32 + 12, 65, 21, 0, this.panelSlide, 2, false);
    this.graphics.drawImage(GameHost.instance.game.buttonImages[15], 29, 208 + this.rankPanelY - 40 - this.visibleRows * 21 - 208 - 32 + 15 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);
    GameHost.instance.game.drawNumberLeft(this.graphics, 23, 208 + this.rankPanelY - 40 - this.visibleRows * 21 - 208 - 32 + 36 + this.panelSlide, this.hero.huntPoints);
    GameHost.instance.game.drawButton(this.graphics, -3, 208 + this.rankPanelY - 40 - this.visibleRows * 21 - 208 - 32 + 12 + 34, 65, 21, 0, this.panelSlide, 2, false);

    this.graphics.drawImage(GameHost.instance.game.buttonImages[16], 29, 208 + this.rankPanelY - 40 - this.visibleRows * 21 - 208 - 32 + 15 + 34 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);

    GameHost.instance.game.drawNumberLeft(this.graphics, 23, 208 + this.rankPanelY - 40 - this.visibleRows * 21 - 208 - 32 + 36 + 34 + this.panelSlide, this.hero.rankCosts[this.scrollRow]);
  }

  private void drawCollectPanel() {
    GameHost.instance.game.drawFramedBox(this.graphics, 66, 208 + this.collectPanelY - 250 - 208, 110, 215, 0, this.panelSlide, true);
    for (int i = 0; i < 4; i++) {
      GameHost.instance.game.drawButton(this.graphics, 70, 208 + this.collectPanelY - 240 + 15 + i * (21 + UiFonts.fontHeight) - 208, 102, 21, 0, this.panelSlide, 2, false);
      this.graphics.drawImage(GameHost.instance.game.buttonImages[i + 5], 121, 208 + this.collectPanelY - 240 + 18 + i * (21 + UiFonts.fontHeight) - 208 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);
    }
    this.graphics.setColor(255, 255, 255);
    this.graphics.drawString("收集任务", 71, 208 + this.collectPanelY - 240 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);
    // Loads the record only when cleared by a cursor move, so it is not rebuilt every frame.
    if (this.selectedEntry == null) {
      this.selectedEntry = (StageData)GameHost.instance.game.questTables[1].get(Integer.valueOf("" + this.cursorRow));
      this.descriptionLines = TextUtil.wrapText(this.selectedEntry.description, UiFonts.font, 105, "");
    }
    this.graphics.drawString(this.selectedEntry.name, 121, 208 + this.collectPanelY - 240 + 37 - 208 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);

    // Shows the entry position as cursorRow + 1 of 9.
    GameHost.instance.game.drawNumberRight(this.graphics, 158, 208 + this.collectPanelY - 240 - 208 + this.panelSlide + 5, this.cursorRow + 1);
    GameHost.instance.game.drawNumberLeft(this.graphics, 166, 208 + this.collectPanelY - 240 - 208 + this.panelSlide + 5, 9);
    this.graphics.drawImage(GameHost.instance.game.iconImages[10], 158, 208 + this.collectPanelY - 240 - 208 + this.panelSlide + 5, Graphics.TOP | Graphics.LEFT);

    // This record's details must parse as a whole int; its level indexes game.enemyLabels just
    // below.
    GameHost.instance.game.drawNumberRight(this.graphics, 126, 208 + this.collectPanelY - 40 - this.visibleRows * 21 - 208 - 8 + 34 + UiFonts.fontHeight + 2 + 3 + this.panelSlide, Integer.parseInt(this.selectedEntry.details));

    this.graphics.drawImage(GameHost.instance.game.iconImages[13], 127, 208 + this.collectPanelY - 40 - this.visibleRows * 21 - 208 - 8 + 34 + UiFonts.fontHeight + 2 + 3 + this.panelSlide, Graphics.TOP | Graphics.LEFT);

    this.graphics.drawString(GameHost.instance.game.enemyLabels[this.selectedEntry.level], 121, 208 + this.collectPanelY - 240 + 37 - 208 + this.panelSlide + 2 * (21 + UiFonts.fontHeight), Graphics.TOP | Graphics.HCENTER);

    for (int i = 0; i < this.descriptionLines.size(); i++) {
      this.graphics.drawString((String)this.descriptionLines.elementAt(i), 71, 208 + this.collectPanelY - 240 + 37 - 208 + this.panelSlide + 3 * (21 + UiFonts.fontHeight) + i * UiFonts.fontHeight, Graphics.TOP | Graphics.LEFT);
    }

  }

  /**
   * Hunt-task panel on questTables[2]. The list matches drawTaskList, but rows are white and checked
   * when hero.recipeKnown is 1, and the confirm dialog for starting a task is drawn on top when
   * open.
   */
  private void drawRecipeList() {
    GameHost.instance.game.drawFramedBox(this.graphics, 66, 208 + this.recipeListY - 40 - this.visibleRows * 21 - 208 - 32, 110, this.visibleRows * 21 + 32, 0, this.panelSlide, true);
    if (this.detailView == 1) {
      GameHost.instance.game.setStatusText(12, 3, -1, "");
      this.graphics.drawImage(GameHost.instance.game.buttonImages[9], 71, 208 + this.recipeListY - 40 - this.visibleRows * 21 - 208 - 22 + this.panelSlide, Graphics.TOP | Graphics.LEFT);
      GameHost.instance.game.drawNumberLeft(this.graphics, 121, 208 + this.recipeListY - 40 - this.visibleRows * 21 - 208 - 15 + this.panelSlide, this.selectedEntry.cost);
      GameHost.instance.game.drawButton(this.graphics, 70, 208 + this.recipeListY - 40 - this.visibleRows * 21 - 208 - 8, 102, 21, 0, this.panelSlide, 2, false);

      this.graphics.drawImage(GameHost.instance.game.buttonImages[5], 121, 208 + this.recipeListY - 40 - this.visibleRows * 21 - 208 - 8 + 3 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);
      GameHost.instance.game.drawButton(this.graphics, 70, 208 + this.recipeListY - 40 - this.visibleRows * 21 - 208 - 8 + 21 + UiFonts.fontHeight + 2, 102, 21, 0, this.panelSlide, 2, false);
      this.graphics.drawImage(GameHost.instance.game.buttonImages[6], 121, 208 + this.recipeListY - 40 - this.visibleRows * 21 - 208 - 8 + 21 + UiFonts.fontHeight + 2 + 3 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);
      GameHost.instance.game.drawScrollingText(this.graphics, 70, 208 + this.recipeListY - 40 - this.visibleRows * 21 - 208 - 8 + 42 + UiFonts.fontHeight + 2 + this.panelSlide, 100, UiFonts.fontHeight << 1, this.selectedEntry.details);

      GameHost.instance.game.drawButton(this.graphics, 70, 208 + this.recipeListY - 40 - this.visibleRows * 21 - 208 - 8 + 42 + UiFonts.fontHeight * 3, 102, 21, 0, this.panelSlide, 2, false);
      this.graphics.drawImage(GameHost.instance.game.buttonImages[8], 121, 208 + this.recipeListY - 40 - this.visibleRows * 21 - 208 - 8 + 42 + UiFonts.fontHeight * 3 + 3 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);
      this.graphics.setColor(255, 255, 255);
      this.graphics.drawString(this.selectedEntry.name, 121, 208 + this.recipeListY - 40 - this.visibleRows * 21 - 208 - 8 + 21 + 1 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);
      for (int i = 0; i < this.descriptionLines.size(); i++) {
        this.graphics.drawString((String)this.descriptionLines.elementAt(i), 69, 208 + this.recipeListY - 40 - this.visibleRows * 21 - 208 - 8 + 42 + UiFonts.fontHeight * 3 + 21 + this.panelSlide + i * UiFonts.fontHeight, Graphics.TOP | Graphics.LEFT);
      }

    }
    else {
      GameHost.instance.game.setStatusText(6, 3, -1, "");
      this.graphics.drawImage(GameHost.instance.game.buttonImages[0], 71, 208 + this.recipeListY - 40 - this.visibleRows * 21 - 208 - 22 + this.panelSlide, Graphics.TOP | Graphics.LEFT);

      this.graphics.setClip(0, 208 + this.recipeListY - 38 - 9 - this.visibleRows * 21, 176, this.visibleRows * 21 - 3);
      for (int i = 0; i < 9; i++) {
        this.graphics.setColor(76, 41, 54);
        this.graphics.fillRect(71, 208 + this.recipeListY - 38 - 9 - this.visibleRows * 21 + i * 21 + (i > 2 ? this.listShift : 0) - 208 + this.panelSlide, 100, 19);
        this.graphics.setColor(160, 89, 67);
        this.graphics.fillRect(70, 208 + this.recipeListY - 38 - 9 - this.visibleRows * 21 + i * 21 + (i > 2 ? this.listShift : 0) - 208 + this.panelSlide, 1, 19);
        this.graphics.fillRect(171, 208 + this.recipeListY - 38 - 9 - this.visibleRows * 21 + i * 21 + (i > 2 ? this.listShift : 0) - 208 + this.panelSlide, 1, 19);
      }
      for (int i = 0; i < 9; i++) {
        this.graphics.drawImage(GameHost.instance.game.rankImages[(i + 9 + this.scrollRow) % 11 + ((i + 9 + this.scrollRow) % 11 < this.hero.rank ? 0 : 10)], 122, 208 + this.recipeListY - 35 - 9 - this.visibleRows * 21 + i * 21 + this.scrollOffset + (i > 2 ? this.listShift : 0) - 208 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);
      }
      if (this.listOpen) {
        this.selectorSprite.setSequence(1);
      } else
        this.selectorSprite.setSequence(0);
      this.selectorSprite.drawAt(this.graphics, 123, 208 + this.recipeListY - 36 - 9 - (this.visibleRows - 3) * 21 - 13 - 208 + this.panelSlide);

      this.selectorSprite.nextFrame();
      updateScroll();
      if (this.listShift == this.listLimit) {
        this.graphics.setColor(86, 26, 46);
        this.graphics.fillRect(70, 208 + this.recipeListY - 38 - 9 - (this.visibleRows - 3) * 21 + (UiFonts.fontHeight + 2) * this.cursorRow, 102, UiFonts.fontHeight + 2);
        for (int i = 0; i < this.itemGroups[this.scrollRow][1]; i++) {
          if (this.hero.recipeKnown[this.itemGroups[this.scrollRow][0] + i] == 1) {
              this.graphics.setColor(16777215);
          } else {
              this.graphics.setColor(11184810);
          }
          this.selectedEntry = (StageData)GameHost.instance.game.questTables[2].get(Integer.valueOf("" + (this.itemGroups[this.scrollRow][0] + i)));
          this.graphics.drawString(this.selectedEntry.name, 122, 208 + this.recipeListY - 38 - 9 - (this.visibleRows - 3) * 21 + 1 + (UiFonts.fontHeight + 2) * i, Graphics.TOP | Graphics.HCENTER);

          if (this.hero.recipeKnown[this.itemGroups[this.scrollRow][0] + i] == 1)
          {
            this.graphics.drawImage(GameHost.instance.game.iconImages[15], 163, 208 + this.recipeListY - 38 - 4 - (this.visibleRows - 3) * 21 + 1 + (UiFonts.fontHeight + 2) * i, Graphics.TOP | Graphics.HCENTER);
          }
        }
      }
    }

    this.graphics.setClip(0, 0, 176, 208);
    if (GameHost.instance.game.confirmPending) {
        GameHost.instance.game.drawConfirmDialog(this.graphics, GameHost.instance.game.confirmType);
    }
  }

  /**
   * Bag shop: shows money and four rows per page of item keys 0–15 with icon and price. The cursor
   * row is highlighted, and an open quantity box shows quantity, unit price and total.
   */
  private void drawItemStore() {
    this.graphics.drawImage(GameHost.instance.game.frameImages[10], 36, 208 + this.itemStoreY - 75 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);

    GameHost.instance.game.drawNumberLeft(this.graphics, 96, 208 + this.itemStoreY - 63 - 208 + this.panelSlide, this.hero.money);

    GameHost.instance.game.drawFramedBox(this.graphics, 36, 208 + this.itemStoreY - 240 - 10 - 208, 140, 182, 0, this.panelSlide, true);
    this.graphics.drawImage(GameHost.instance.game.buttonImages[12], 41, 208 + this.itemStoreY - 230 - 10 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);
    GameHost.instance.game.drawButton(this.graphics, 40, 208 + this.itemStoreY - 230 - 10 + 15 - 208, 132, 21, 0, this.panelSlide, 2, false);
    this.graphics.drawImage(GameHost.instance.game.buttonImages[10], 56, 208 + this.itemStoreY - 230 - 10 + 19 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);
    this.graphics.drawImage(GameHost.instance.game.buttonImages[11], 136, 208 + this.itemStoreY - 230 - 10 + 19 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);
    GameHost.instance.game.drawNumberRight(this.graphics, 158, 208 + this.itemStoreY - 240 - 208 + this.panelSlide + 5, this.pageIndex + 1);
    GameHost.instance.game.drawNumberLeft(this.graphics, 166, 208 + this.itemStoreY - 240 - 208 + this.panelSlide + 5, 4);
    this.graphics.drawImage(GameHost.instance.game.iconImages[10], 158, 208 + this.itemStoreY - 240 - 208 + this.panelSlide + 5, Graphics.TOP | Graphics.LEFT);

    // Rows run from page × 4 while i ≤ 15; on page 3 that is keys 12–15.
    for (int i = this.pageIndex * this.pageSize; (i < this.pageIndex * this.pageSize + 4) && (i <= 15); i++) {
      this.selectedItem = (UnitEntry)GameHost.instance.game.itemTable.get(Integer.valueOf("" + i));
      this.graphics.drawImage(GameHost.instance.game.frameImages[11], 41, 208 + this.itemStoreY - 230 - 10 + 37 + (i - this.pageIndex * this.pageSize) * 31 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);

      GameHost.instance.game.drawButton(this.graphics, 73, 208 + this.itemStoreY - 230 - 10 + 47 + (i - this.pageIndex * this.pageSize) * 31 - 208, 99, 21, 0, this.panelSlide, 1, this.itemCursor == i - this.pageIndex * this.pageSize);
      this.graphics.drawImage(GameHost.instance.game.itemIcons[this.selectedItem.icon], 57, 208 + this.itemStoreY - 230 - 10 + 53 + (i - this.pageIndex * this.pageSize) * 31 - 208 + this.panelSlide, Graphics.VCENTER | Graphics.HCENTER);
      this.graphics.drawImage(GameHost.instance.game.itemNameImages[this.selectedItem.id], 75, 208 + this.itemStoreY - 230 - 10 + 51 + (i - this.pageIndex * this.pageSize) * 31 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);

      GameHost.instance.game.drawNumberRight(this.graphics, 156, 208 + this.itemStoreY - 230 - 10 + 55 + (i - this.pageIndex * this.pageSize) * 31 - 208 + this.panelSlide, this.selectedItem.price);

      this.graphics.drawImage(GameHost.instance.game.iconImages[13], 156, 208 + this.itemStoreY - 230 - 10 + 55 + (i - this.pageIndex * this.pageSize) * 31 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);
    }

    if (this.detailOpen == 1) {
      GameHost.instance.game.setStatusText(4, 3, -1, "");
      GameHost.instance.game.drawFramedBox(this.graphics, 33, 208 + this.itemStoreY - 210 - 10 - 208, 110, 90, 0, this.panelSlide, false);
      this.graphics.drawImage(GameHost.instance.game.buttonImages[18], 33, 208 + this.itemStoreY - 210 - 20 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);
      for (int i = 0; i < 4; i++) {
        this.graphics.drawImage(GameHost.instance.game.buttonImages[i + 19], 38, 208 + this.itemStoreY - 210 - 208 + this.panelSlide + i * 19, Graphics.TOP | Graphics.LEFT);
        if (i < 3) {
          GameCanvas.drawBorder(this.graphics, 37, 208 + this.itemStoreY - 210 - 208 + this.panelSlide + i * 19 + 14, 102, 0);
        }
      }
      // selectedItem is set to the cursor's item on every paint; the buy key relies on this.
      this.selectedItem = (UnitEntry)GameHost.instance.game.itemTable.get(Integer.valueOf("" + (this.itemCursor + this.pageIndex * this.pageSize)));

      this.graphics.drawImage(GameHost.instance.game.itemNameImages[this.selectedItem.id], 78, 208 + this.itemStoreY - 210 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);

      GameHost.instance.game.drawNumberRight(this.graphics, 108, 208 + this.itemStoreY - 210 + 23 - 208 + this.panelSlide, this.purchaseCount);

      this.graphics.drawImage(GameHost.instance.game.iconImages[11], 98 + this.arrowWobble[this.arrowFrame], 208 + this.itemStoreY - 210 + 24 - 208 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);
      this.graphics.drawImage(GameHost.instance.game.iconImages[12], 113 - this.arrowWobble[this.arrowFrame], 208 + this.itemStoreY - 210 + 24 - 208 + this.panelSlide, Graphics.TOP | Graphics.HCENTER);

      this.arrowFrame += 1;
      if (this.arrowFrame >= this.arrowWobble.length)
        this.arrowFrame = 0;
      GameHost.instance.game.drawNumberRight(this.graphics, 108, 208 + this.itemStoreY - 210 + 42 - 208 + this.panelSlide, this.selectedItem.price);

      this.graphics.drawImage(GameHost.instance.game.iconImages[13], 108, 208 + this.itemStoreY - 210 + 42 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);
      GameHost.instance.game.drawNumberRight(this.graphics, 108, 208 + this.itemStoreY - 210 + 61 - 208 + this.panelSlide, this.selectedItem.price * this.purchaseCount);

      this.graphics.drawImage(GameHost.instance.game.iconImages[13], 108, 208 + this.itemStoreY - 210 + 61 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);
    }
    else {
      this.selectedItem = (UnitEntry)GameHost.instance.game.itemTable.get(Integer.valueOf("" + (this.itemCursor + this.pageIndex * this.pageSize)));
      GameHost.instance.game.setStatusText(5, 3, -1, this.selectedItem.name);
    }
  }

  /**
   * Crafting shop for item keys 67–101. A check mark shows on items canCraft accepts, and
   * canAfford drops if the cursor item fails. key 57 opens a full-width ingredient view that
   * slides like the main panels.
   */
  private void drawUpgradeItems() {
    this.canAfford = true;
    GameHost.instance.game.drawFramedBox(this.graphics, 36, 208 + this.upgradeItemsY - 240 - 10 - 208, 140, 182, 0, this.panelSlide, true);

    this.graphics.drawImage(GameHost.instance.game.buttonImages[13], 41, 208 + this.upgradeItemsY - 230 - 10 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);

    GameHost.instance.game.drawButton(this.graphics, 40, 208 + this.upgradeItemsY - 230 - 10 + 15 - 208, 132, 21, 0, this.panelSlide, 2, false);
    this.graphics.drawImage(GameHost.instance.game.buttonImages[14], 56, 208 + this.upgradeItemsY - 230 - 10 + 19 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);
    this.graphics.drawImage(GameHost.instance.game.buttonImages[11], 136, 208 + this.upgradeItemsY - 230 - 10 + 19 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);
    GameHost.instance.game.drawNumberRight(this.graphics, 153, 208 + this.upgradeItemsY - 240 - 208 + this.panelSlide + 5, this.pageIndex + 1);
    GameHost.instance.game.drawNumberLeft(this.graphics, 161, 208 + this.upgradeItemsY - 240 - 208 + this.panelSlide + 5, 9);
    this.graphics.drawImage(GameHost.instance.game.iconImages[10], 153, 208 + this.upgradeItemsY - 240 - 208 + this.panelSlide + 5, Graphics.TOP | Graphics.LEFT);

    for (int i = this.pageIndex * this.pageSize; (i < this.pageIndex * this.pageSize + 4) && (i <= 34); i++) {
      this.selectedItem = (UnitEntry)GameHost.instance.game.itemTable.get(Integer.valueOf("" + (i + 67)));
      this.graphics.drawImage(GameHost.instance.game.frameImages[11], 41, 208 + this.upgradeItemsY - 230 - 10 + 37 + (i - this.pageIndex * this.pageSize) * 31 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);

      GameHost.instance.game.drawButton(this.graphics, 73, 208 + this.upgradeItemsY - 230 - 10 + 47 + (i - this.pageIndex * this.pageSize) * 31 - 208, 99, 21, 0, this.panelSlide, 1, this.itemCursor == i - this.pageIndex * this.pageSize);
      this.graphics.drawImage(GameHost.instance.game.itemIcons[this.selectedItem.icon], 57, 208 + this.upgradeItemsY - 230 - 10 + 53 + (i - this.pageIndex * this.pageSize) * 31 - 208 + this.panelSlide, Graphics.VCENTER | Graphics.HCENTER);
      if (GameHost.instance.game.canCraft(this.selectedItem.materials, this.selectedItem.price)) {
        this.graphics.drawImage(GameHost.instance.game.iconImages[15], 62, 208 + this.upgradeItemsY - 230 - 10 + 53 + (i - this.pageIndex * this.pageSize) * 31 - 208 + this.panelSlide + 5, Graphics.VCENTER | Graphics.HCENTER);
      }
      else if (this.itemCursor == i - this.pageIndex * this.pageSize) {
          this.canAfford = false;
      }


      this.graphics.drawImage(GameHost.instance.game.itemNameImages[this.selectedItem.id], 75, 208 + this.upgradeItemsY - 230 - 10 + 51 + (i - this.pageIndex * this.pageSize) * 31 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);

      GameHost.instance.game.drawNumberRight(this.graphics, 161, 208 + this.upgradeItemsY - 230 - 10 + 55 + (i - this.pageIndex * this.pageSize) * 31 - 208 + this.panelSlide, this.selectedItem.price);

      this.graphics.drawImage(GameHost.instance.game.iconImages[13], 161, 208 + this.upgradeItemsY - 230 - 10 + 55 + (i - this.pageIndex * this.pageSize) * 31 - 208 + this.panelSlide, Graphics.TOP | Graphics.LEFT);
    }

    if (this.detailOpen == 1) {
      if (!this.closeRequested) {
        if (this.detailSlide < 208) {
          this.detailSlide += 30;
          if (this.detailSlide >= 208)
            this.detailSlide = 208;
        }
      } else if (this.detailSlide > 0) {
        this.detailSlide -= 30;
      } else {
        // Once the close slide reaches 0, the view is shut and nothing else is drawn this frame.
        this.detailSlide = 0;
        this.detailOpen = 0;
        this.closeRequested = false;
        return;
      }
      GameHost.instance.game.setStatusText(4, 3, -1, "");
      GameHost.instance.game.drawFramedBox(this.graphics, 0, 208 + this.upgradeItemsY - 240 - 10 - 208, 176, 182, 0, this.detailSlide, false);
      GameHost.instance.game.drawButton(this.graphics, 4, 208 + this.upgradeItemsY - 240 - 10 + 10 - 208, 168, 21, 0, this.detailSlide, 2, false);
      this.graphics.drawImage(GameHost.instance.game.buttonImages[23], 8, 208 + this.upgradeItemsY - 240 - 10 + 15 - 208 + this.detailSlide, Graphics.TOP | Graphics.LEFT);

      this.graphics.drawImage(GameHost.instance.game.buttonImages[24], 60, 208 + this.upgradeItemsY - 240 - 10 + 15 - 208 + this.detailSlide, Graphics.TOP | Graphics.LEFT);
      this.selectedItem = (UnitEntry)GameHost.instance.game.itemTable.get(Integer.valueOf("" + (this.itemCursor + this.pageIndex * this.pageSize + 67)));

      // The recipe is read as up to four id,count pairs. Example: "12,3,40,1" has 4 parts, so rows
      // 0 and 1 show ingredient 12 needing 3 and ingredient 40 needing 1, and row 2 stops because
      // 2 × 2 is not below 4.
      String[] costTokens = TextUtil.split(this.selectedItem.materials, ",");
      this.priceTotal = this.selectedItem.price;
      for (int i = 0; i < 4; i++) {
        this.graphics.drawImage(GameHost.instance.game.frameImages[11], 5, 208 + this.upgradeItemsY - 230 - 10 + 32 + i * 31 - 208 + this.detailSlide, Graphics.TOP | Graphics.LEFT);

        GameHost.instance.game.drawButton(this.graphics, 37, 208 + this.upgradeItemsY - 230 - 10 + 42 + i * 31 - 208, 136, 21, 0, this.detailSlide, 1, false);
        if ((costTokens.length > 1) && (i << 1 < costTokens.length)) {
          this.materialItem = ((UnitEntry)GameHost.instance.game.itemTable.get(Integer.valueOf(costTokens[i << 1])));
          this.carriedCount = this.hero.getInventoryCount(this.materialItem.id);
          this.storedCount = this.hero.getStorageCount(this.materialItem.id);
          this.requiredCount = Integer.parseInt(costTokens[(i << 1) + 1]);

          this.graphics.drawImage(GameHost.instance.game.itemIcons[this.materialItem.icon], 21, 208 + this.upgradeItemsY - 230 - 10 + 48 + i * 31 - 208 + this.detailSlide, Graphics.VCENTER | Graphics.HCENTER);

          this.graphics.drawImage(GameHost.instance.game.itemNameImages[this.materialItem.id], 38, 208 + this.upgradeItemsY - 230 - 10 + 46 + i * 31 - 208 + this.detailSlide, Graphics.TOP | Graphics.LEFT);

          GameHost.instance.game.drawNumberRight(this.graphics, 126, 208 + this.upgradeItemsY - 230 - 10 + 50 + i * 31 - 208 + this.detailSlide, this.carriedCount + this.storedCount);
          this.graphics.drawImage(GameHost.instance.game.iconImages[14], 126, 208 + this.upgradeItemsY - 230 - 10 + 50 + i * 31 - 208 + this.detailSlide, Graphics.TOP | Graphics.LEFT);

          GameHost.instance.game.drawNumberRight(this.graphics, 138, 208 + this.upgradeItemsY - 230 - 10 + 50 + i * 31 - 208 + this.detailSlide, this.storedCount);
          this.graphics.drawImage(GameHost.instance.game.iconImages[10], 146, 208 + this.upgradeItemsY - 230 - 10 + 50 + i * 31 - 208 + this.detailSlide, Graphics.TOP | Graphics.LEFT);

          GameHost.instance.game.drawNumberLeft(this.graphics, 151, 208 + this.upgradeItemsY - 230 - 10 + 50 + i * 31 - 208 + this.detailSlide, this.requiredCount);
          // An ingredient is met when the two owned counts together reach the required count; any
          // shortfall clears canAfford, which blocks the craft key.
          if (this.carriedCount + this.storedCount >= this.requiredCount)
          {
            this.graphics.drawImage(GameHost.instance.game.iconImages[15], 156, 208 + this.upgradeItemsY - 230 - 10 + 48 + i * 31 - 208 + this.detailSlide, Graphics.TOP | Graphics.LEFT);
          }
          else
            this.canAfford = false;
        }
      }
      GameHost.instance.game.drawNumberRight(this.graphics, 161, 208 + this.upgradeItemsY - 230 - 10 + 32 - 208 + this.detailSlide, this.priceTotal);
      this.graphics.drawImage(GameHost.instance.game.iconImages[13], 161, 208 + this.upgradeItemsY - 230 - 10 + 32 - 208 + this.detailSlide, Graphics.TOP | Graphics.LEFT);


    }
    else
    {
      this.selectedItem = (UnitEntry)GameHost.instance.game.itemTable.get(Integer.valueOf("" + (this.itemCursor + this.pageIndex * this.pageSize + 67)));

      this.priceTotal = this.selectedItem.price;
      this.graphics.drawImage(GameHost.instance.game.arrowImages[4], 88 + this.arrowWobble[this.arrowFrame], -244 + this.upgradeItemsY + this.panelSlide + 189, Graphics.TOP | Graphics.HCENTER);

      this.arrowFrame += 1;
      if (this.arrowFrame >= this.arrowWobble.length)
        this.arrowFrame = 0;
      GameHost.instance.game.setStatusText(5, 3, -1, this.selectedItem.name);
    }
  }

  /**
   * Same layout and rules as drawUpgradeItems, but for item keys 112–134, six pages and its own
   * prompt.
   */
  private void drawRareItems()
{
    canAfford = true;
    GameHost.instance.game.drawFramedBox(graphics, 36, 208 + rareItemsY - 240 - 10 - 208, 140, 182, 0, panelSlide, true);
    graphics.drawImage(GameHost.instance.game.buttonImages[17], 41, 208 + rareItemsY - 230 - 10 - 208 + panelSlide, Graphics.TOP | Graphics.LEFT);
    GameHost.instance.game.drawButton(graphics, 40, 208 + rareItemsY - 230 - 10 + 15 - 208, 132, 21, 0, panelSlide, 2, false);
    graphics.drawImage(GameHost.instance.game.buttonImages[14], 56, 208 + rareItemsY - 230 - 10 + 19 - 208 + panelSlide, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(GameHost.instance.game.buttonImages[11], 136, 208 + rareItemsY - 230 - 10 + 19 - 208 + panelSlide, Graphics.TOP | Graphics.LEFT);
    GameHost.instance.game.drawNumberRight(graphics, 153, 208 + rareItemsY - 240 - 208 + panelSlide + 5, pageIndex + 1);
    GameHost.instance.game.drawNumberLeft(graphics, 161, 208 + rareItemsY - 240 - 208 + panelSlide + 5, 6);
    graphics.drawImage(GameHost.instance.game.iconImages[10], 153, 208 + rareItemsY - 240 - 208 + panelSlide + 5, Graphics.TOP | Graphics.LEFT);
    // Rows stop at i = 22, so the last page has only items 20–22.
    for(int i = pageIndex * pageSize; i < pageIndex * pageSize + 4 && i <= 22; i++)
    {
        selectedItem = (UnitEntry)GameHost.instance.game.itemTable.get(Integer.valueOf("" + (i + 67 + 45)));
        graphics.drawImage(GameHost.instance.game.frameImages[11], 41, (208 + rareItemsY - 230 - 10 + 37) + (i - pageIndex * pageSize) * 31 - 208 + panelSlide, Graphics.TOP | Graphics.LEFT);
        GameHost.instance.game.drawButton(graphics, 73, (208 + rareItemsY - 230 - 10 + 47) + (i - pageIndex * pageSize) * 31 - 208, 99, 21, 0, panelSlide, 1, itemCursor == i - pageIndex * pageSize);
        graphics.drawImage(GameHost.instance.game.itemIcons[selectedItem.icon], 57, (208 + rareItemsY - 230 - 10 + 53) + (i - pageIndex * pageSize) * 31 - 208 + panelSlide, Graphics.VCENTER | Graphics.HCENTER);
        if(GameHost.instance.game.canCraft(selectedItem.materials, selectedItem.price))
            graphics.drawImage(GameHost.instance.game.iconImages[15], 62, ((208 + rareItemsY - 230 - 10 + 53) + (i - pageIndex * pageSize) * 31 - 208 + panelSlide) + 5, Graphics.VCENTER | Graphics.HCENTER);
        else
        if(itemCursor == i - pageIndex * pageSize)
            canAfford = false;
        graphics.drawImage(GameHost.instance.game.itemNameImages[selectedItem.id], 75, (208 + rareItemsY - 230 - 10 + 51) + (i - pageIndex * pageSize) * 31 - 208 + panelSlide, Graphics.TOP | Graphics.LEFT);
        GameHost.instance.game.drawNumberRight(graphics, 161, (208 + rareItemsY - 230 - 10 + 55) + (i - pageIndex * pageSize) * 31 - 208 + panelSlide, selectedItem.price);
        graphics.drawImage(GameHost.instance.game.iconImages[13], 161, (208 + rareItemsY - 230 - 10 + 55) + (i - pageIndex * pageSize) * 31 - 208 + panelSlide, Graphics.TOP | Graphics.LEFT);
    }

    if(detailOpen == 1)
    {
        if(!closeRequested)
        {
            if(detailSlide < 208)
            {
                detailSlide += 30;
                if(detailSlide >= 208)
                    detailSlide = 208;
            }
        } else
        if(detailSlide > 0)
        {
            detailSlide -= 30;
        } else
        {
            detailSlide = 0;
            detailOpen = 0;
            closeRequested = false;
            return;
        }
        GameHost.instance.game.setStatusText(13, 3, -1, "");
        GameHost.instance.game.drawFramedBox(graphics, 0, 208 + rareItemsY - 240 - 10 - 208, 176, 182, 0, detailSlide, false);
        GameHost.instance.game.drawButton(graphics, 4, (208 + rareItemsY - 240 - 10) + 10 - 208, 168, 21, 0, detailSlide, 2, false);
        graphics.drawImage(GameHost.instance.game.buttonImages[23], 8, ((208 + rareItemsY - 240 - 10) + 15 - 208) + detailSlide, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(GameHost.instance.game.buttonImages[24], 60, ((208 + rareItemsY - 240 - 10) + 15 - 208) + detailSlide, Graphics.TOP | Graphics.LEFT);
        // The ingredient view reads the cursor's item from key cursor + page × 4 + 112.
        selectedItem = (UnitEntry)GameHost.instance.game.itemTable.get(Integer.valueOf("" + (itemCursor + pageIndex * pageSize + 67 + 45)));
        String costTokens[] = TextUtil.split(selectedItem.materials, ",");
        priceTotal = selectedItem.price;
        for(int i = 0; i < 4; i++)
        {
            graphics.drawImage(GameHost.instance.game.frameImages[11], 5, (208 + rareItemsY - 230 - 10 + 32) + i * 31 - 208 + detailSlide, Graphics.TOP | Graphics.LEFT);
            GameHost.instance.game.drawButton(graphics, 37, (208 + rareItemsY - 230 - 10 + 42) + i * 31 - 208, 136, 21, 0, detailSlide, 1, false);
            if(costTokens.length > 1 && i << 1 < costTokens.length)
            {
                materialItem = (UnitEntry)GameHost.instance.game.itemTable.get(Integer.valueOf(costTokens[i << 1]));
                carriedCount = hero.getInventoryCount(materialItem.id);
                storedCount = hero.getStorageCount(materialItem.id);
                requiredCount = Integer.parseInt(costTokens[(i << 1) + 1]);
                graphics.drawImage(GameHost.instance.game.itemIcons[materialItem.icon], 21, (208 + rareItemsY - 230 - 10 + 48 + i * 31) - 208 + detailSlide, Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(GameHost.instance.game.itemNameImages[materialItem.id], 38, ((208 + rareItemsY - 230 - 10 + 46) + i * 31) - 208 + detailSlide, Graphics.TOP | Graphics.LEFT);
                GameHost.instance.game.drawNumberRight(graphics, 126, (208 + rareItemsY - 230 - 10 + 50 + i * 31) - 208 + detailSlide, carriedCount + storedCount);
                graphics.drawImage(GameHost.instance.game.iconImages[14], 126, (208 + rareItemsY - 230 - 10 + 50 + i * 31) - 208 + detailSlide, Graphics.TOP | Graphics.LEFT);
                GameHost.instance.game.drawNumberRight(graphics, 138, (208 + rareItemsY - 230 - 10 + 50 + i * 31) - 208 + detailSlide, storedCount);
                graphics.drawImage(GameHost.instance.game.iconImages[10], 146, (208 + rareItemsY - 230 - 10 + 50 + i * 31) - 208 + detailSlide, Graphics.TOP | Graphics.LEFT);
                GameHost.instance.game.drawNumberLeft(graphics, 151, (208 + rareItemsY - 230 - 10 + 50 + i * 31) - 208 + detailSlide, requiredCount);
                if(carriedCount + storedCount >= requiredCount)
                    graphics.drawImage(GameHost.instance.game.iconImages[15], 156, ((208 + rareItemsY - 230 - 10 + 48) + i * 31) - 208 + detailSlide, Graphics.TOP | Graphics.LEFT);
                else
                    canAfford = false;
            }
        }

        GameHost.instance.game.drawNumberRight(graphics, 161, 208 + rareItemsY - 230 - 10 + 32 - 208 + detailSlide, priceTotal);
        graphics.drawImage(GameHost.instance.game.iconImages[13], 161, 208 + rareItemsY - 230 - 10 + 32 - 208 + detailSlide, Graphics.TOP | Graphics.LEFT);
    } else
    {
        selectedItem = (UnitEntry)GameHost.instance.game.itemTable.get(Integer.valueOf("" + (itemCursor + pageIndex * pageSize + 67 + 45)));
        priceTotal = selectedItem.price;
        arrowFrame++;
        if(arrowFrame >= arrowWobble.length)
            arrowFrame = 0;
        GameHost.instance.game.setStatusText(13, 3, -1, selectedItem.name);
    }
}

  /**
   * Animates both list motions once per call. listShift moves 20 px per frame toward listLimit
   * while the list is open, and back to 0 when closed. A nonzero scrollOffset grows by 3 per frame
   * until it passes 21.
   */
  private void updateScroll() {
    if (this.listOpen) {
      if (this.listShift < this.listLimit) {
        this.listShift += 20;
        if (this.listShift > this.listLimit)
          this.listShift = this.listLimit;
      }
    } else if (this.listShift > 0) {
      this.listShift -= 20;
      if (this.listShift < 0)
        this.listShift = 0;
    }
    // Example: up sets scrollOffset to 1, which runs 4, 7 … 22 over seven frames; then it resets
    // to 0 and scrollRow steps down, wrapping from 0 to 10. Down mirrors this with negative
    // values and steps up, wrapping 10 to 0.
    if (this.scrollOffset > 0) {
      this.scrollOffset += 3;
      if (this.scrollOffset >= 21) {
        this.scrollOffset = 0;
        if (this.scrollRow > 0) this.scrollRow -= 1;
        else
          this.scrollRow = 10;
      }
    } else if (this.scrollOffset < 0) {
      this.scrollOffset -= 3;
      if (this.scrollOffset <= -21) {
        this.scrollOffset = 0;
        if (this.scrollRow < 10) this.scrollRow += 1;
        else
          this.scrollRow = 0;
      }
    }
  }
}
