/*
 * Runs the hub field screen: a loading phase that builds images and sprites over successive paint
 * calls, then a side-scrolling field where the hero walks among five characters. Each character
 * opens a dialog leading into stores, skill and recipe lists, a rank upgrade, a weapon choice and
 * a save routine. onKey, update and paint share one integer state that decides which panel is
 * live. onKey changes it on key presses, update moves the hero and fires story events keyed on the
 * game's phase, and paint draws the scene and advances every slide animation, often changing state
 * itself when a slide finishes. slotData holds each character's position, patrol offset and flags
 * and is read by all three, while flags on GameHost.instance.game (commandBarOpen, commandBarShown,
 * tooltipShown, tooltipIndex, panelOffset) hand control to the game's own drawing routines.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Its three public methods are the whole interface: onKey reacts to one key code, update advances
 * movement and story triggers, and paint draws the frame while also stepping the loading sequence
 * and every slide animation, so several state changes happen inside paint rather than in update.
 */
public final class MenuScreen2 implements J2ME.Screen {
    /**
     * Current screen mode: 0 until loading reaches 100 and a key is pressed, 1 while a story event
     * is painted, 2 for free walking in the field, 3 for the main menu, 4 for a character's
     * dialog, and the higher values for the individual panels handled in onKey.
     */
    private int state = 0;

    /**
     * Set at the start of every paint call; the private draw helpers use it instead of taking a
     * Graphics argument, so they must only run from inside paint.
     */
    private Graphics graphics;
    /**
     * Scenery and save-panel images. Slots are filled at loading steps 36, 38, 46 and 48;
     * drawBackground reads 0 and 5 to 12, while the save panel reads 2 to 4 through images[2 +
     * saveStage].
     */
    private Image[] images;

    /**
     * The player object taken from the game. This screen moves it, changes its money, stats and
     * skill data, and reads its world position as posX + originX, where originX and originY act as
     * the camera offset for everything drawn.
     */
    private PlayerState hero;

    /**
     * Characters for slots 1 to 4, created at loading step 40. Index 0 is never created because
     * slot 0 is drawn as houseImage, which is why update only calls setSequence on sprites[i] for
     * i > 0.
     */
    Sprite[] sprites;

    /**
     * Picture drawn at slot 0's position, with labelImages[0] floated 138 pixels above its anchor.
     */
    private Image houseImage;
    /**
     * True from construction until the automatic walk-in brings the hero to screen x 60; while
     * set, update skips the slot proximity test and the exit.
     */
    private boolean started;
    /**
     * Chooses where state 7 goes when its panel finishes closing: true returns to state 6 (set by
     * key 48), false returns to the dialog in state 4.
     */
    private boolean returnToItemPanel;
    /**
     * Passed to adjustPanel while the main menu (state 3) is drawn; 0 keeps it open and 1 slides it
     * shut, after which paint clears popupImages and returns to the field.
     */
    private int menuClosing;
    /**
     * Latch for the two-leg phase 3 walk: set once slot 2 reaches screen x 280, after which update
     * walks slot 3 and fires event 3 when it arrives.
     */
    private boolean phase3Started;

    /**
     * Field width in 30-pixel units. With 32 the field is 960 pixels wide, so update lets the
     * camera originX reach 960 - 240 = 720 and the hero's world x reach 960 - 20 = 940;
     * drawBackground tiles four 240-pixel ground images across the same width.
     */
    private int mapSpan = 32;

    /**
     * Cloud x offset, set at the end of drawDecor to originX * 3 / 2 and used by the next frame's
     * clouds, so they move one and a half times as fast as the scenery; originX 100 gives 150.
     */
    private int parallaxOffset;

    /**
     * World x and y of the posts. drawBackground draws the first three with images[5] and the last
     * two with images[6], anchored at their bottom centre (0x21 is HCENTER | BOTTOM).
     */
    private int[][] signPositions = {
            {253, 243}, {533, 243}, {717, 243}, {788, 233}, {323, 233}
    };

    /**
     * Scenery positions (x, y, type 0/1/2).
     */
    private int[][] treePositions = {
            {85, 264, 0}, {135, 235, 1}, {207, 254, 2},
            {323, 268, 1}, {473, 243, 1}, {413, 247, 0},
            {587, 152, 1}, {698, 208, 1},
            {621, 254, 2},
            {697, 230, 0}, {815, 241, 1}, {927, 230, 1},
            {877, 260, 2}
    };

    /**
     * Cloud anchors; x is shifted by parallaxOffset instead of originX, while y follows originY
     * like everything else.
     */
    private int[][] cloudPositions = {
            {71, 420}, {279, 380}, {703, 420}, {903, 380}, {1220, 400}
    };

    /**
     * Wall pieces stacked at one x. drawBackground uses images[9] for the first (moved 9 pixels
     * right), images[10] for the middle ones and images[8] for the last.
     */
    private int[][] wallPositions = {
            {411, 236}, {411, 216}, {411, 196}, {472, 236}
    };

    /**
     * Animated torch decoration sprite.
     */
    private Sprite torchSprite;

    /**
     * Only used for patrol pauses: each time a patrolling slot turns around there is a 70 in 100
     * chance of a 100-frame rest.
     */
    private Random random = new Random();

    /**
     * Panel selector handed to drawItemPanel in state 6: 1 from the main menu, 0 from slot 0's
     * second choice, 4 and 5 from slot 2's sub-choices, 2 from slot 3. Key 48 in state 6 only acts
     * when it is 0.
     */
    private int itemPanelType;
    /**
     * Where state 6 goes once its panel reports closed: 0 back to the dialog (state 4), 2 into
     * state 7, anything else (1 from the menu) back to the menu in state 3. paint resets it to 0
     * after using it.
     */
    private int returnMode;

    /** Loading progress 0..100. */
    private int loadProgress;

    /**
     * While true, onKey ignores all keys, paint blacks out the screen with a centred message and
     * update counts fadeFrame. The story triggers for phases 5, 30 and 52 wait for it to be false.
     */
    boolean fadeActive;
    /**
     * Frame counter for the fade. update increments it each call and clears fadeActive on the call
     * where it equals 30, so a fade started at 0 lasts 31 updates.
     */
    private int fadeFrame;
    /**
     * Hold counter read only while fadeFrame is 31; it counts to 30 before fadeFrame returns to 0.
     */
    private int fadeHold;

    /**
     * Set by walkSlotTo while a script walks a character. While it is false, update clears
     * every slot's hold flag (slotData[i][6] == 1) each frame, so patrols resume after the hero
     * walks away.
     */
    private boolean slotMoving;
    /**
     * Index into arrowWobble shared by all name labels and the exit marker; paint advances it once
     * per frame, right after drawing slot 0's label.
     */
    private int animFrame;
    /**
     * Alert marker per slot as {visible, frame}. Story phases set [0] = 1 on every update with
     * frame 0, and frame 1 once the hero reaches the slot; the draw code clears [0] when frame 1
     * has played to its next-to-last step, so the marker vanishes only after that animation.
     */
    private int[][] alertMarkers = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * Slot the hero stands next to, recomputed on every field update; -1 when none. If two areas
     * overlap the higher index wins because the loop keeps overwriting it.
     */
    private int selectedSlot = -1;
    /**
     * Vertical offsets for the highlighted dialog bubble; bobIndex steps through all 12 once per
     * paint in state 4, so the bubble rises 3 pixels and falls back over 12 frames.
     */
    private int[] bobOffsets = {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};
    private int bobIndex;
    /**
     * Highlighted dialog choice, kept between 0 and optionCount - 1 by moveOption without
     * wrapping.
     */
    private int dialogOption;
    /**
     * Number of choices in the current dialog; paint sets it every frame in state 4, so moveOption
     * always uses the count last drawn.
     */
    private int optionCount;
    /**
     * Sub-step of slot 2's dialog: 0 for its first three choices, 3 or 5 after choosing option 0
     * or 1. drawMenuPanel picks slot 2's panel by dialogPhase + dialogOption: 3 item store, 4
     * detail target 4, 5 upgrade store, 6 detail target 5, and 2 (phase 0, option 2) the collect
     * tasks.
     */
    private int dialogPhase;
    /**
     * 1 when the skill list (state 9) or recipe list (state 11) shows one entry's detail instead
     * of the list; -7 drops it back to 0 before closing anything else.
     */
    private int detailView;
    /**
     * While true, drawMenuPanel draws and runs the panel for the chosen dialog option; fire in
     * state 4 sets it and the end of the slide-out clears it.
     */
    private boolean panelOpen;
    /**
     * Slide position of the dialog panels, from 0 (off screen above) to 320 (shown). Panels are
     * placed 320 pixels above their final y plus panelSlide, which grows by 30 per frame, so
     * opening takes 11 frames (330 clamped to 320).
     */
    private int panelSlide;
    /**
     * Asks drawMenuPanel to slide the panel out by 30 per frame; at 0 it closes the panel and
     * returns to the dialog in state 4.
     */
    private boolean panelClosing;
    /**
     * Save panel stage: 0 prompt, 1 progress bar, 2 done. The title picture is images[2 +
     * saveStage], so the three stages use images 2, 3 and 4.
     */
    private int saveStage;
    /**
     * Save progress bar fill in pixels, 0 to 100; it grows by 2 per frame, so the record is
     * written after 50 frames of stage 1.
     */
    private int gaugeValue;

    /** Per slot: x, y, offset, patrol range, direction, step, hold timer. */
    private int[][] slotData = {{885, 235, 0, 0, 0, 0, 0}, {367, 235, 0, 0, 0, 1, 0}, {200, 235, 0, 50, 0, 1, 0},
            {580, 235, 0, 50, 0, 1, 0}, {729, 235, 0, 0, 0, 1, 0}};

    /**
     * One name picture per slot, loaded from five numbered files at loading step 64 and floated
     * above each character with the arrowWobble bob.
     */
    private Image[] labelImages;
    /**
     * Figure drawn above the rank wheel in the list panels; frame 1 while the entry list is open,
     * frame 0 otherwise.
     */
    private Sprite selectorSprite;
    /**
     * Shared marker sprite drawn over any slot whose alertMarkers entry is set; its frame and
     * step decide when the marker is cleared.
     */
    private Sprite alertSprite;
    /**
     * Sixteen name pictures loaded from numbered files at loading step 44; drawDialogOption
     * indexes them by imageIndex, which paint passes as 0 to 14.
     */
    private Image[] optionImages;
    /**
     * Exit marker drawn at exitPosition only while the hero holds a task in taskSlots[0][0],
     * the same condition under which walking left of world x 50 leaves the screen.
     */
    private Image exitImage;
    /**
     * World x and y of the exit marker; x is also nudged left by arrowWobble so the marker bobs.
     */
    private int[] exitPosition = {30, 160};
    /**
     * Direction hint in the field: frame 0 is drawn at screen x 200 and frame 1 at x 40, chosen by
     * phase in paint.
     */
    private Sprite arrowSprite;

    /** Weapon selection panel. */
    private String[] weaponTypeNames = {"大剑手", "弩箭手", "火枪手"};
    /**
     * Weapon type highlighted in state 20, 0 to 2 with wrap-around; it starts at hero.weaponType
     * when the panel opens and is stored back into weaponType on confirm.
     */
    private int weaponIndex;
    /**
     * Row count behind the list panels' geometry: the frame is 8 * 21 + 32 = 200 pixels tall and
     * the clip band starts at 273 - 168 = 105.
     */
    private int visibleRows = 8;
    /**
     * Row of the 11-entry rank wheel, 0 to 10 with wrap-around. It selects the group in listGroups
     * or itemGroups, the threshold in hero.rankCosts and, in state 16, the rank to buy.
     */
    private int scrollRow = 0;
    /**
     * Pixels of an in-flight wheel step. onKey sets it to 1 or -1 only when it is 0, and
     * updateScroll moves it by 3 per frame until it reaches ±21, then changes scrollRow.
     */
    private int scrollOffset;
    /**
     * How far the rows below the current rank are pushed down to open a gap for the entry list, 0
     * to listLimit; the -7 handlers close the panel only once it has slid back to 0.
     */
    private int listShift;
    /**
     * Gap height for five entries of font height plus 2; with a 12-pixel font it is 70, reached in
     * four frames of +20.
     */
    private int listLimit = (UiFonts.fontHeight + 2) * 5;
    /**
     * True while the entry list under the current rank is open; updateScroll slides listShift
     * towards listLimit or back to 0 to follow it.
     */
    private boolean listOpen;
    /**
     * Per rank row, {first key, count} into questTables[0]; row 2 = {9, 5} covers keys 9 to 13.
     * State 16 also requires hero.huntsOpened[row] to exceed the count before the next rank can be
     * bought.
     */
    private int[][] listGroups = {{0, 4}, {4, 3}, {9, 5}, {14, 5}, {19, 5}, {24, 5}, {29, 5}, {34, 1}, {35, 1},
            {36, 1}, {37, 1}};
    /**
     * Entry description split to a 105-pixel width by TextUtil.wrapText when an entry is opened,
     * one string per drawn line.
     */
    private Vector descriptionLines;
    /**
     * Portrait for the open panel, loaded lazily by whichever panel draws first and cleared when
     * the panel slides shut, so the next panel loads its own.
     */
    private Image avatarImage;
    /**
     * Entry shown in the detail views. The list drawing loops reuse this field for each row, so
     * after a list frame it holds the row's last entry; onKey reloads it from cursorRow before
     * opening a detail, and the collect panel reloads it whenever it is null.
     */
    private StageData selectedEntry;
    /**
     * Cursor within the open list, or the collect task number 0 to 8 in state 10.
     */
    private int cursorRow;

    /**
     * Per rank row, {first key, count} into questTables[2] and hero.recipeKnown for the recipe
     * list; row 1 = {1, 2} covers keys 1 and 2.
     */
    private int[][] itemGroups = {{0, 1}, {1, 2}, {3, 2}, {5, 2}, {7, 2}, {9, 1}, {10, 1}, {11, 1}, {12, 1},
            {13, 1}, {14, 1}};
    /**
     * Item under the cursor in the store panels. Each draw ends by loading the cursor's item, and
     * the purchase handlers in onKey use whatever the last frame left here.
     */
    private UnitEntry selectedItem;
    /**
     * Material entry looked up for each requirement row of the upgrade and rare store detail
     * panels.
     */
    private UnitEntry materialItem;
    /**
     * Row on the current store page, 0 to 3, or 0 to 2 on the rare store's last page.
     */
    private int itemCursor;
    /**
     * Store page; the item key is itemCursor + pageIndex * pageSize plus the store's base
     * offset.
     */
    private int pageIndex;
    /**
     * Items per store page; all three stores draw at most four rows per page.
     */
    private int pageSize = 4;
    /**
     * 1 while a store's purchase or materials panel is shown over the grid.
     */
    private int detailOpen;
    /**
     * Quantity in the item store purchase panel, 1 to 9 with wrap-around; reset to 1 each time the
     * panel opens.
     */
    private int purchaseCount;
    /**
     * Index into arrowWobble for the store arrows, advanced once per frame by whichever store
     * panel draws them.
     */
    private int arrowFrame;
    /**
     * Eight-frame horizontal wobble, 0 to 2 pixels and back, for labels, the exit marker and store
     * arrows.
     */
    private int[] arrowWobble = {0, 0, 1, 1, 2, 2, 1, 1};
    /**
     * Count of a required material carried in inventory, as computed for the last materials row
     * drawn.
     */
    private int carriedCount = 0;
    /**
     * Count of the same material in storage; each row shows the sum of both against
     * requiredCount.
     */
    private int storedCount = 0;
    /**
     * Required count parsed from the requirements list for the last materials row drawn.
     */
    private int requiredCount = 0;
    /**
     * Money price of the upgrade or rare item under the cursor, refreshed every frame those stores
     * draw and charged by the fire key.
     */
    private int priceTotal = 0;

    /**
     * Whether the upgrade or rare item under the cursor can be bought: reset to true at the start
     * of each draw, cleared when the grid's affordability check fails on the cursor row or when
     * any material row is short. Fire in states 18 and 19 reads the value from the last frame.
     */
    private boolean canAfford;
    /** Detail panel slide-in (0=hidden, 320=shown). */
    private int detailSlide;
    /**
     * Asks the store materials panel to slide out; when detailSlide reaches 0 the panel closes and
     * this flag is cleared.
     */
    private boolean closeRequested;

    /**
     * Prepares a fresh visit: the hero is placed far left at x -400 with started set so update
     * walks it in, the camera returns to the field's left edge, HP, MP and stamina are refilled
     * and a wipe starts. No images are loaded here; paint does that in state 0.
     */
    public MenuScreen2() {
        // GameHost.instance.returnScreen is the host's own field, apart from game.tooltipIndex used for
        // messages; it is set to 1 here and again before menu entries 7 and 8 leave, and to 2 when
        // the exit leads to screen 8.
        GameHost.instance.returnScreen = 1;
        GameState.stageMode = 0;
        hero = GameHost.instance.game.hero;

        // Player starts off-screen walking onto the field
        hero.posX = -400;
        started = true;
        hero.posY = 220;
        // Keeps the shadow 20 pixels below the hero's starting y.
        GameHost.instance.game.petSprite.setY(hero.posY + 20);
        // Camera at the field's left edge; update only ever scrolls originX, so originY stays 0.
        hero.originX = 0;
        hero.originY = 0;
        hero.battleStance = false;
        hero.restoreStance = false;

        hero.refreshSprite();
        hero.maxStamina = 100;
        hero.stamina = 100;
        hero.hp = hero.maxHp;
        hero.mp = hero.maxMp;
        hero.currentSprite.setSequence(0);
        hero.releaseBattleSprites();

        // At phase 0 slots 2 and 3 both start at world x 300 instead of their patrol homes 200 and
        // 580; the phase 4 event puts them back.
        if (GameHost.instance.game.state == 0) {
            slotData[2][0] = 300;
            slotData[3][0] = 300;
        }

        // Trigger fade-in
        GameHost.instance.game.startWipe();
        GameHost.instance.game.releaseMenuImages();
    }

    private int getState() {
        return state;
    }

    private void setState(int newState) {
        state = newState;
    }

    // ==================== Input ====================
    public final void onKey(int keyCode) {
        if (fadeActive) {
            return;
        }

        // Message overlay consumes all input
        if (GameHost.instance.game.tooltipShown) {
            // Only -5 or 53 dismiss the message; every other key is swallowed while it shows.
            if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                GameHost.instance.game.tooltipShown = false;
            }
            return;
        }

        // Only state 1 breaks out of this switch to the forwarding call at the end of the method;
        // every other state returns from its own case, so its keys never reach game.handleDialogKey.
        switch (getState()) {
            case 0: // Loading / press-any-key
                // Keys do nothing until paint has finished loading (loadProgress 100). Phase 0
                // plays the intro scroll (state 23) with sound 1; phase 56 plays it with
                // game.pageIndex 1 so paint leaves for screen 3 when it ends; any other phase
                // goes straight to the field with sound 2. The startWipe after the branches runs
                // on every path.
                if (loadProgress >= 100) {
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
            case 1: // Event running — forward input to the game
                break;
            case 2: // Field
                // Before phase 4 the field takes no keys, since the opening events drive the hero.
                // During phase 4 keys also wait until slot 3's world x (x minus offset) is at
                // least 260.
                if (GameHost.instance.game.state < 4) {
                    return;
                }
                if (GameHost.instance.game.state == 4 && slotData[3][0] - slotData[3][2] < 260) {
                    return;
                }
                switch (keyCode) {
                    // -7 opens the main menu: menuClosing 0 keeps it open, the hero is put into
                    // state 5 with action 0, and input is unlocked for the menu.
                    case -7:
                        menuClosing = 0;
                        hero.state = 5;
                        hero.setAction(0);
                        setState(3);
                        GameHost.instance.game.commandBarOpen = false;
                        return;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Fire talks to the nearby character. In story phases that point at one
                        // character, any other shows a message instead: phases 5 and 38 need slot
                        // 1, phase 6 slot 4, and the later checks add rank or huntPoints conditions.
                        // game.tooltipShown raises the message overlay and game.tooltipIndex picks the
                        // message, as the collect hand-in shows by filling noticeTexts[36] before
                        // setting tooltipIndex to 36.
                        if (selectedSlot >= 0) {
                            if (GameHost.instance.game.state == 5 && selectedSlot != 1) {
                                GameHost.instance.game.tooltipShown = true;
                                GameHost.instance.game.tooltipIndex = 27;
                                return;
                            }
                            if (GameHost.instance.game.state == 6 && selectedSlot != 4) {
                                GameHost.instance.game.tooltipShown = true;
                                GameHost.instance.game.tooltipIndex = 28;
                                return;
                            }
                            if (GameHost.instance.game.state == 37 && hero.huntPoints >= 80 && hero.rank >= 2 && selectedSlot != 3) {
                                GameHost.instance.game.tooltipShown = true;
                                GameHost.instance.game.tooltipIndex = 43;
                                return;
                            }
                            if (GameHost.instance.game.state == 38 && selectedSlot != 1) {
                                GameHost.instance.game.tooltipShown = true;
                                GameHost.instance.game.tooltipIndex = 27;
                                return;
                            }
                            if (GameHost.instance.game.state == 46 && hero.rank >= 9 && selectedSlot != 4) {
                                GameHost.instance.game.tooltipShown = true;
                                GameHost.instance.game.tooltipIndex = 28;
                                return;
                            }
                            if (GameHost.instance.game.state == 53 && hero.rank >= 11 && selectedSlot != 1) {
                                GameHost.instance.game.tooltipShown = true;
                                GameHost.instance.game.tooltipIndex = 27;
                                return;
                            }
                            if (selectedSlot >= 0) {
                                // Each dialog starts on its first choice and, for slot 2, on its
                                // first sub-step.
                                dialogOption = 0;
                                dialogPhase = 0;
                                setState(4);
                                return;
                            }
                        }
                        return;
                    // Vertical keys are swallowed here, so the hero only receives the remaining
                    // codes, including the 1000 code that scripted walks send through onKey.
                    case -2:
                    case -1:
                    case Canvas.KEY_NUM2:
                    case Canvas.KEY_NUM8:
                        return;
                    default:
                        // Forward movement keys to the player
                        hero.onKey(keyCode);
                        return;
                }
            case 3: // Menu panel
                switch (keyCode) {
                    // -7 first cancels a pending confirmation, resetting the menu's slide and page
                    // and returning to the field; otherwise it only starts closing once the menu
                    // has slid fully open to 76.
                    case -7:
                        if (GameHost.instance.game.confirmPending) {
                            GameHost.instance.game.confirmPending = false;
                            GameHost.instance.game.popupSlide = 0;
                            GameHost.instance.game.popupPage = 0;
                            setState(2);
                            GameHost.instance.game.popupImages = null;
                            return;
                        }
                        if (GameHost.instance.game.popupSlide == 76) {
                            menuClosing = 1;
                            return;
                        }
                        break;
                    case -6:
                        // -6 with a confirmation pending acts on it: confirmType 0, set by menu
                        // entry 10, stops the sound, reloads the hero's sprites and switches to
                        // screen 3; any other type calls clearTask(0) on the hero and
                        // switches to screen 7.
                        if (GameHost.instance.game.confirmPending) {
                            GameHost.instance.game.popupSlide = 0;
                            GameHost.instance.game.confirmPending = false;
                            GameHost.instance.game.popupPage = 0;
                            if (GameHost.instance.game.confirmType == 0) {
                                GameHost.instance.sound.stop();
                                hero.init();
                                GameHost.instance.showScreen(3);
                                return;
                            }
                            hero.clearTask(0);
                            GameHost.instance.showScreen(7);
                        }
                        break;
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Only respond once the menu is fully open and still
                        if (GameHost.instance.game.popupSlide >= 76 && GameHost.instance.game.popupRowShift == 0) {
                            // The entry is the absolute row cursor + page * popupPageSize; with 5
                            // visible rows, cursor 2 on page 1 selects entry 7.
                            switch (GameHost.instance.game.popupRow + GameHost.instance.game.popupPage * GameHost.instance.game.popupPageSize) {
                                // Entries 1 to 6 open a sub-panel: each sets commandBarShown and
                                // commandBarOpen, shows that panel's text and switches state (1 to
                                // 13, 2 to 6, 3 to 22, 4 to 5, 5 to 15, 6 to 14). Entries 0 and 9
                                // close the menu, 7 and 8 leave for screens 6 and 4, and 10 raises
                                // the type 0 confirmation that -6 acts on.
                                case 0:
                                    menuClosing = 1;
                                    break;
                                case 1:
                                    setState(13);
                                    GameHost.instance.game.commandBarShown = true;
                                    GameHost.instance.game.commandBarOpen = true;
                                    GameHost.instance.game.setStatusText(0, 3, 5, "");
                                    break;
                                case 2:
                                    // State 6 opened from the menu uses target 1 and returnMode 1,
                                    // so closing it leads back to the menu.
                                    itemPanelType = 1;
                                    returnMode = 1;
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
                                    menuClosing = 1;
                                    break;
                                case 10:
                                    // Only raises the confirmation; the action itself runs when -6
                                    // arrives.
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
                // Every key in the menu state ends here, including those that broke out of the
                // inner switch.
                return;
            case 4: // Dialog with the selected slot
                switch (keyCode) {
                    // Leaving the dialog drops the three bubble images from game.frameImages, so
                    // drawDialogOption reloads them next time.
                    case -7:
                        dialogPhase = 0;
                        GameHost.instance.game.frameImages[12] = null;
                        GameHost.instance.game.frameImages[13] = null;
                        GameHost.instance.game.frameImages[14] = null;
                        setState(2);
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Slot 2's first two choices lead to second-level choices (dialogPhase 3
                        // or 5) instead of a panel.
                        if (selectedSlot == 2 && dialogPhase == 0 && (dialogOption == 0 || dialogOption == 1)) {
                            if (dialogOption == 0) {
                                dialogPhase = 3;
                                dialogOption = 0;
                                return;
                            }
                            dialogPhase = 5;
                            dialogOption = 0;
                            return;
                        }
                        // Any other choice opens a panel: panelOpen makes drawMenuPanel draw it
                        // from the next paint, panelSlide 0 starts it off screen with panelClosing
                        // cleared (paint leaves it set when a shortcut panel returns to the menu),
                        // and the list fields are reset so lists start at rank row 0 with no entry
                        // loaded.
                        selectedEntry = null;
                        cursorRow = 0;
                        panelOpen = true;
                        scrollRow = 0;
                        panelClosing = false;
                        GameHost.instance.game.commandBarShown = true;
                        GameHost.instance.game.commandBarOpen = true;
                        GameHost.instance.game.frameImages[12] = null;
                        GameHost.instance.game.frameImages[13] = null;
                        GameHost.instance.game.frameImages[14] = null;
                        panelSlide = 0;
                        return;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // -4/54 move the choice forward and -3/52 back; moveOption clamps at both
                        // ends.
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
                        // If a popup is active, close it instead of the slide panel
                        if (GameHost.instance.game.panelMode == 1) {
                            GameHost.instance.game.panelMode = 0;
                            return;
                        }
                        // Without a popup, -7 asks the game's panel to close; paint then sees its
                        // panelOffset drop below 0 and returns to the menu.
                        GameHost.instance.game.listRow = 0;
                        GameHost.instance.game.panelClosing = true;
                        GameHost.instance.game.commandBarOpen = false;
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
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
                        // If a popup is active, close it instead of the slide panel
                        if (GameHost.instance.game.panelMode == 1) {
                            GameHost.instance.game.panelMode = 0;
                            // Closing the popup in state 6 also sets the game's difficulty to 1.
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
                        // 48 (the 0 key) only works for target 0, opened from slot 0: returnMode 2
                        // makes the closing panel lead into state 7.
                        if (itemPanelType == 0) {
                            returnMode = 2;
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
                        if (GameHost.instance.game.panelMode == 1) {
                            GameHost.instance.game.panelMode = 0;
                            return;
                        }
                        // returnToItemPanel false makes the closing panel return to the dialog (state 4);
                        // key 48 below sets it true so the way back is state 6 instead.
                        returnToItemPanel = false;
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
                    case Canvas.KEY_NUM2: {
                        GameCanvas game = GameHost.instance.game;
                        if (game.panelMode == 0) {
                            // Up moves the cursor within the page, wrapping from the top to the
                            // last row. If the page has fewer items the cursor is clamped to the
                            // last one: with 6 rows, page 2 and 14 items, 2 * 6 + 5 = 17 exceeds
                            // 13, so the cursor becomes 13 - 12 = 1. With no items the result is
                            // negative and falls to 0 below.
                            if (game.listRow > 0) {
                                game.listRow--;
                            } else {
                                game.listRow = game.pageSize - 1;
                                // Clamp to the last item on the final page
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
                        if (GameHost.instance.game.panelMode == 0) {
                            returnToItemPanel = true;
                            GameHost.instance.game.panelClosing = true;
                            GameHost.instance.game.commandBarOpen = false;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 9: // Skill list
                switch (keyCode) {
                    case -7:
                        // -7 closes one layer at a time: the detail view, then the entry list,
                        // then the whole panel, the last only after the list has finished sliding
                        // shut (listShift 0).
                        if (detailView == 1) {
                            detailView = 0;
                            return;
                        }
                        if (listOpen) {
                            listOpen = false;
                            return;
                        }
                        if (listShift == 0) {
                            GameHost.instance.game.commandBarOpen = false;
                            panelClosing = true;
                        }
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        if (detailView == 1) {
                            // Buying a skill entry: entry.requiredRank above the hero's rank minus one
                            // shows message 0, and a cursor at or past hero.huntsOpened[row] shows
                            // message 29, since only the first huntsOpened entries of a row are
                            // open.
                            if (selectedEntry.requiredRank > hero.rank - 1) {
                                GameHost.instance.game.tooltipShown = true;
                                GameHost.instance.game.tooltipIndex = 0;
                                return;
                            }
                            if (cursorRow >= hero.huntsOpened[scrollRow]) {
                                GameHost.instance.game.tooltipShown = true;
                                GameHost.instance.game.tooltipIndex = 29;
                                return;
                            }
                            // Purchase is allowed on the very first entry (row 0, cursor 0), on
                            // any entry once the row is fully owned (huntsOpened at least group
                            // size + 1), or on the newest open entry (huntsOpened - 1); others show
                            // 39. With listGroups[2] = {9, 5} and huntsOpened[2] = 3, cursor 2
                            // buys, cursor 1 gives 39 and cursor 3 gives 29.
                            if (scrollRow == 0 && cursorRow == 0 || hero.huntsOpened[scrollRow] >= listGroups[scrollRow][1] + 1 || cursorRow == hero.huntsOpened[scrollRow] - 1) {
                                if (selectedEntry.cost > hero.money) {
                                    GameHost.instance.game.tooltipShown = true;
                                    GameHost.instance.game.tooltipIndex = 2;
                                    return;
                                }
                                // The price is taken, the row is stored as hero.huntRow and
                                // the entry's index + 1 is queued with type 0.
                                hero.money -= selectedEntry.cost;
                                hero.huntRow = scrollRow;
                                hero.acceptTask(selectedEntry.id + 1, 0);
                                detailView = 0;
                                return;
                            }
                            GameHost.instance.game.tooltipShown = true;
                            GameHost.instance.game.tooltipIndex = 39;
                            return;
                        }
                        // With the list closed, fire opens it at its first entry; with it open,
                        // fire loads the entry under the cursor and shows its detail.
                        if (!listOpen) {
                            listShift = 0;
                            cursorRow = 0;
                            listOpen = true;
                            detailView = 0;
                            return;
                        }
                        // Table keys are strings; the key is the group's first key plus the
                        // cursor, so row 1 with cursor 2 reads key 6.
                        selectedEntry = (StageData) GameHost.instance.game.questTables[0]
                                .get(Integer.valueOf(String.valueOf(listGroups[scrollRow][0] + cursorRow)));
                        descriptionLines = TextUtil.wrapText(selectedEntry.description, UiFonts.font, 105, "");
                        detailView = 1;
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        if (!listOpen) {
                            // With the list closed, vertical keys turn the rank wheel; a new step
                            // starts only when none is in flight (scrollOffset 0), and a key
                            // during a step falls through to the return below.
                            if (scrollOffset == 0) {
                                scrollOffset = -1;
                                return;
                            }
                            break;
                        }
                        // With the list open the cursor wraps within the row's group size.
                        if (cursorRow < listGroups[scrollRow][1] - 1) {
                            cursorRow++;
                            return;
                        }
                        cursorRow = 0;
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (!listOpen) {
                            if (scrollOffset == 0) {
                                scrollOffset = 1;
                                return;
                            }
                            break;
                        }
                        if (cursorRow > 0) {
                            cursorRow--;
                            return;
                        }
                        cursorRow = listGroups[scrollRow][1] - 1;
                        return;
                    default:
                        break;
                }
                return;
            case 10: // Collect task detail
                switch (keyCode) {
                    case -7:
                        GameHost.instance.game.commandBarOpen = false;
                        panelClosing = true;
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Fire on a task queues its index + 1 with type 1 and then calls
                        // isTaskDone(1) on the hero.
                        hero.acceptTask(selectedEntry.id + 1, 1);
                        hero.isTaskDone(1);
                        return;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // Left and right cycle through the nine tasks 0 to 8, and clearing
                        // selectedEntry makes drawCollectPanel load the new one from
                        // questTables[1].
                        if (cursorRow < 8) {
                            cursorRow++;
                        } else {
                            cursorRow = 0;
                        }
                        selectedEntry = null;
                        return;
                    case -3:
                    case Canvas.KEY_NUM4:
                        if (cursorRow > 0) {
                            cursorRow--;
                        } else {
                            cursorRow = 8;
                        }
                        selectedEntry = null;
                        return;
                    default:
                        break;
                }
                return;
            case 11: // Recipe list
                switch (keyCode) {
                    case -7:
                        // -7 closes in layers: the confirmation, then the detail (also dropping
                        // the game's scrollTextLines), then the list, then the panel once listShift is
                        // back to 0.
                        if (GameHost.instance.game.confirmPending) {
                            // Dismiss confirm dialog, keep list open
                            GameHost.instance.game.confirmPending = false;
                            return;
                        }
                        if (detailView == 1) {
                            detailView = 0;
                            GameHost.instance.game.scrollTextLines = null;
                            return;
                        }
                        if (listOpen) {
                            listOpen = false;
                            return;
                        }
                        if (listShift == 0) {
                            GameHost.instance.game.commandBarOpen = false;
                            panelClosing = true;
                        }
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Confirming a recipe purchase: the entry is queued with type 2, input is
                        // unlocked, the hero gets -4 then 1000 (the pair used after scripted
                        // walks), the stage level is taken from the entry and its price is
                        // charged.
                        if (GameHost.instance.game.confirmPending) {
                            GameHost.instance.game.confirmPending = false;
                            hero.acceptTask(selectedEntry.id + 1, 2);
                            detailView = 0;
                            GameHost.instance.game.commandBarOpen = false;
                            GameHost.instance.game.commandBarShown = false;
                            hero.onKey(-4);
                            hero.onKey(1000);
                            GameState.stageLevel = selectedEntry.level;
                            GameState.stageMode = 0;
                            hero.money -= selectedEntry.cost;
                            // When the hero's taskSlots[2][0] is 13 the screen does not
                            // switch: phase 46 starts event 37 and closes the panel, any other
                            // phase stays as is. Any other value leaves for screen 8.
                            if (hero.taskSlots[2][0] == 13) {
                                if (GameHost.instance.game.state == 46) {
                                    GameHost.instance.game.dialogShown = true;
                                    GameHost.instance.game.dialogueStep = 37;
                                    setState(1);
                                    panelOpen = false;
                                    return;
                                }
                                break;
                            }
                            GameHost.instance.showScreen(8);
                            return;
                        }
                        if (detailView == 1) {
                            // An unknown recipe is checked for rank (message 0) and money (message
                            // 2) before the type 5 confirmation is raised, but the money is
                            // charged only after confirmation. A known recipe shows message 30.
                            if (hero.recipeKnown[itemGroups[scrollRow][0] + cursorRow] == 0) {
                                if (selectedEntry.requiredRank > hero.rank - 1) {
                                    GameHost.instance.game.tooltipShown = true;
                                    GameHost.instance.game.tooltipIndex = 0;
                                    return;
                                }
                                if (selectedEntry.cost > hero.money) {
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
                        if (!listOpen) {
                            listShift = 0;
                            cursorRow = 0;
                            listOpen = true;
                            return;
                        }
                        // Recipe entries come from questTables[2] with the key
                        // itemGroups[row][0] + cursorRow.
                        selectedEntry = (StageData) GameHost.instance.game.questTables[2]
                                .get(Integer.valueOf(String.valueOf(itemGroups[scrollRow][0] + cursorRow)));
                        descriptionLines = TextUtil.wrapText(selectedEntry.description, UiFonts.font, 105, "");
                        detailView = 1;
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        if (!listOpen) {
                            if (scrollOffset == 0) {
                                scrollOffset = -1;
                                return;
                            }
                            break;
                        }
                        if (cursorRow < itemGroups[scrollRow][1] - 1) {
                            cursorRow++;
                        } else {
                            cursorRow = 0;
                        }
                        // Moving the cursor down drops the game's cached info so it is rebuilt for
                        // the new entry.
                        GameHost.instance.game.scrollTextLines = null;
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (!listOpen) {
                            if (scrollOffset == 0) {
                                scrollOffset = 1;
                                return;
                            }
                            break;
                        }
                        if (cursorRow > 0) {
                            cursorRow--;
                            return;
                        }
                        cursorRow = itemGroups[scrollRow][1] - 1;
                        return;
                    default:
                        break;
                }
                return;
            case 12: // Saving
                switch (keyCode) {
                    case -7:
                        // The save panel can only be closed before starting (stage 0) or after
                        // finishing (stage 2); -7 is ignored while the bar fills.
                        switch (saveStage) {
                            case 0:
                                GameHost.instance.game.commandBarOpen = false;
                                panelClosing = true;
                                return;
                            case 2:
                                GameHost.instance.game.commandBarOpen = false;
                                panelClosing = true;
                                return;
                            default:
                                return;
                        }
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Fire in stage 0 starts the bar from 0, and drawMenuPanel writes the save
                        // when it reaches 100. Fire in stage 2 breaks out to close the panel.
                        if (saveStage == 0) {
                            saveStage = 1;
                            gaugeValue = 0;
                            return;
                        }
                        if (saveStage == 2) {
                            break;
                        }
                        return;
                    case -2:
                    case -1:
                    case Canvas.KEY_NUM2:
                    case Canvas.KEY_NUM8:
                        return;
                    default:
                        return;
                }
                // Reached only from fire in stage 2.
                GameHost.instance.game.commandBarOpen = false;
                panelClosing = true;
                return;
            case 13:
                switch (keyCode) {
                    case -7:
                        GameHost.instance.game.panelClosing = true;
                        GameHost.instance.game.commandBarOpen = false;
                        break;
                    default:
                        break;
                }
                return;
            case 14: // Equipment slots
                switch (keyCode) {
                    case -7:
                        if (GameHost.instance.game.confirmPending) {
                            GameHost.instance.game.confirmPending = false;
                            return;
                        }
                        GameHost.instance.game.panelClosing = true;
                        GameHost.instance.game.commandBarOpen = false;
                        return;
                    case -6:
                        // -6 first raises the confirmation; with it pending, it calls
                        // clearTask on the hero with game.tabIndex.
                        if (GameHost.instance.game.confirmPending) {
                            hero.clearTask(GameHost.instance.game.tabIndex);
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
            case 15: // Help browser
                switch (keyCode) {
                    case -7:
                        if (GameHost.instance.game.choosingSlot) {
                            GameHost.instance.game.choosingSlot = false;
                            return;
                        }
                        GameHost.instance.game.panelClosing = true;
                        GameHost.instance.game.commandBarOpen = false;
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
            case 16: // Rank upgrade
                switch (keyCode) {
                    case -7:
                        GameHost.instance.game.commandBarOpen = false;
                        panelClosing = true;
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Rank upgrade: only the row equal to hero.rank can be bought (lower rows
                        // give 37, higher 38). It needs huntPoints at least rankCosts[row]
                        // (else 10) and, above row 0, the previous row fully owned (else 44).
                        if (scrollRow == hero.rank) {
                            if (hero.huntPoints >= hero.rankCosts[scrollRow]) {
                                if (scrollRow > 0 && hero.huntsOpened[scrollRow - 1] < listGroups[scrollRow - 1][1] + 1) {
                                    GameHost.instance.game.tooltipShown = true;
                                    GameHost.instance.game.tooltipIndex = 44;
                                    return;
                                }
                                // Upgrade to next rank
                                hero.rank++;
                                // The threshold is read after rank++, so rankCosts[rank -
                                // 1] is the row just bought: rank 2, row 2, huntPoints 150 and
                                // threshold 100 leave rank 3 and huntPoints 50. Each rank adds 200
                                // max HP, 20 max MP, 20 attack, 15 defense and 2 crit, refills HP
                                // and MP, and opens the first entry of the new row through
                                // huntsOpened[rank - 1] = 1.
                                hero.huntPoints -= hero.rankCosts[hero.rank - 1];
                                hero.maxHp += 200;
                                hero.hp = hero.maxHp;
                                hero.maxMp += 20;
                                hero.mp = hero.maxMp;
                                hero.attackPower += 20;
                                hero.defense += 15;
                                hero.critChance += 2;
                                hero.huntsOpened[hero.rank - 1] = 1;
                                GameHost.instance.game.tooltipShown = true;
                                GameHost.instance.game.tooltipIndex = 11;
                                GameHost.instance.game.frameImages[12] = null;
                                GameHost.instance.game.frameImages[13] = null;
                                GameHost.instance.game.frameImages[14] = null;
                                panelOpen = false;
                                setState(2);
                                return;
                            }
                            GameHost.instance.game.tooltipShown = true;
                            GameHost.instance.game.tooltipIndex = 10;
                            return;
                        }
                        if (scrollRow < hero.rank) {
                            GameHost.instance.game.tooltipShown = true;
                            GameHost.instance.game.tooltipIndex = 37;
                            return;
                        }
                        GameHost.instance.game.tooltipShown = true;
                        GameHost.instance.game.tooltipIndex = 38;
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // Vertical keys turn the rank wheel one step at a time, as in state 9.
                        if (scrollOffset == 0) {
                            scrollOffset = -1;
                            return;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (scrollOffset == 0) {
                            scrollOffset = 1;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 17: // Item store
                switch (keyCode) {
                    case -7:
                        // -7 first closes the purchase panel; otherwise it closes the store and
                        // resets its page and cursor.
                        if (detailOpen == 1) {
                            detailOpen = 0;
                            return;
                        }
                        GameHost.instance.game.commandBarOpen = false;
                        panelClosing = true;
                        pageIndex = 0;
                        itemCursor = 0;
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // The first fire opens the purchase panel at quantity 1; the second
                        // charges quantity * price for the item drawn under the cursor, showing
                        // message 5 on success and 4 when money is short.
                        if (detailOpen == 0) {
                            detailOpen = 1;
                            purchaseCount = 1;
                            return;
                        }
                        if (purchaseCount > 0) {
                            if (hero.money >= purchaseCount * selectedItem.price) {
                                detailOpen = 0;
                                hero.money -= purchaseCount * selectedItem.price;
                                hero.addToInventory(selectedItem.id, purchaseCount, false);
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
                        if (detailOpen == 0) {
                            // Pages advance while (page + 1) * 4 < 15, giving pages 0 to 3 for the
                            // 16 items drawn (keys 0 to 15).
                            if ((pageIndex + 1) * pageSize < 15) {
                                pageIndex++;
                                itemCursor = 0;
                                return;
                            }
                            break;
                        }
                        // With the purchase panel open, left and right change the quantity,
                        // wrapping between 1 and 9.
                        if (purchaseCount < 9) {
                            purchaseCount++;
                            return;
                        }
                        purchaseCount = 1;
                        return;
                    case -3:
                    case Canvas.KEY_NUM4:
                        if (detailOpen == 0) {
                            if (pageIndex > 0) {
                                pageIndex--;
                                itemCursor = 0;
                                return;
                            }
                            break;
                        }
                        if (purchaseCount > 1) {
                            purchaseCount--;
                            return;
                        }
                        purchaseCount = 9;
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        if (detailOpen == 0) {
                            if (itemCursor < 3) {
                                itemCursor++;
                                return;
                            }
                            itemCursor = 0;
                            return;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (detailOpen == 0) {
                            if (itemCursor > 0) {
                                itemCursor--;
                                return;
                            }
                            itemCursor = 3;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 18: // Upgrade item store
                switch (keyCode) {
                    case -7:
                        if (detailOpen == 1) {
                            // -7 in the materials panel only requests the slide-out;
                            // drawUpgradeItems closes it when detailSlide reaches 0.
                            closeRequested = true;
                            return;
                        }
                        GameHost.instance.game.commandBarOpen = false;
                        panelClosing = true;
                        pageIndex = 0;
                        itemCursor = 0;
                        return;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Fire buys even without the materials panel open, relying on canAfford
                        // and priceTotal from the last frame. A failed check shows message 6,
                        // short money message 4.
                        if (canAfford) {
                            if (priceTotal <= hero.money) {
                                hero.money -= priceTotal;
                                // Upgrade items are keys 67 onward, so page 2, row 1 buys key 1 +
                                // 2 * 4 + 67 = 76.
                                hero.addToInventory(itemCursor + pageIndex * pageSize + 67, 1, false);
                                // materials is a comma list of id,count pairs, up to four
                                // pairs. For each pair consumeItem takes from the carried items;
                                // when it returns less than the pair's count, the count minus
                                // what was taken is removed from storage, so a pair 70,3 with 1
                                // taken removes 2 more from storage.
                                String[] parts = TextUtil.split(selectedItem.materials, ",");
                                for (int j = 0; j < 4; j++) {
                                    int consumed;
                                    if (parts.length > 1 && j << 1 < parts.length
                                            && (consumed = hero.consumeItem(Integer.parseInt(parts[j * 2]),
                                            Integer.parseInt(parts[j * 2 + 1]), false)) < Integer.parseInt(parts[j * 2 + 1])) {
                                        hero.removeFromStorage(Integer.parseInt(parts[j * 2]), Integer.parseInt(parts[j * 2 + 1]) - consumed,
                                                false);
                                    }
                                }
                                GameHost.instance.game.tooltipShown = true;
                                GameHost.instance.game.tooltipIndex = 5;
                                detailOpen = 0;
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
                        // Nine pages: (page + 1) * 4 < 35 allows pages 0 to 8 for the 35 items.
                        if (detailOpen == 0 && (pageIndex + 1) * pageSize < 35) {
                            pageIndex++;
                            itemCursor = 0;
                            return;
                        }
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        if (detailOpen == 0 && pageIndex > 0) {
                            pageIndex--;
                            itemCursor = 0;
                            return;
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // The last page, 8, holds the three items 99 to 101, so the cursor wraps
                        // over rows 0 to 2 there.
                        if (detailOpen == 0) {
                            if (itemCursor < (pageIndex < 8 ? 3 : 2)) {
                                itemCursor++;
                                return;
                            }
                            itemCursor = 0;
                            return;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (detailOpen == 0) {
                            if (itemCursor > 0) {
                                itemCursor--;
                                return;
                            }
                            itemCursor = pageIndex < 8 ? 3 : 2;
                            return;
                        }
                        break;
                    // 57 (the 9 key) opens the materials panel.
                    case Canvas.KEY_NUM9:
                        if (detailOpen == 0) {
                            detailOpen = 1;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 19: // Rare item store
                switch (keyCode) {
                    case -7:
                        if (detailOpen == 1) {
                            closeRequested = true;
                            return;
                        }
                        GameHost.instance.game.commandBarOpen = false;
                        panelClosing = true;
                        pageIndex = 0;
                        itemCursor = 0;
                        return;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        if (canAfford) {
                            if (priceTotal <= hero.money) {
                                hero.money -= priceTotal;
                                // Rare items are keys 67 + 45 = 112 onward; messages 7, 9 and 8
                                // take the place of 5, 4 and 6.
                                hero.addToInventory(itemCursor + pageIndex * pageSize + 67 + 45, 1, false);
                                String[] parts = TextUtil.split(selectedItem.materials, ",");
                                for (int j = 0; j < 4; j++) {
                                    int consumed;
                                    if (parts.length > 1 && j << 1 < parts.length
                                            && (consumed = hero.consumeItem(Integer.parseInt(parts[j * 2]),
                                            Integer.parseInt(parts[j * 2 + 1]), false)) < Integer.parseInt(parts[j * 2 + 1])) {
                                        hero.removeFromStorage(Integer.parseInt(parts[j * 2]), Integer.parseInt(parts[j * 2 + 1]) - consumed,
                                                false);
                                    }
                                }
                                GameHost.instance.game.tooltipShown = true;
                                GameHost.instance.game.tooltipIndex = 7;
                                detailOpen = 0;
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
                        // (page + 1) * 4 < 21 allows pages 0 to 5; the 23 rare items leave three
                        // on page 5, which is why the cursor wraps at 2 there.
                        if (detailOpen == 0 && (pageIndex + 1) * pageSize < 21) {
                            pageIndex++;
                            itemCursor = 0;
                            return;
                        }
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        if (detailOpen == 0 && pageIndex > 0) {
                            pageIndex--;
                            itemCursor = 0;
                            return;
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        if (detailOpen == 0) {
                            if (pageIndex < 5) {
                                if (itemCursor < 3) {
                                    itemCursor++;
                                    return;
                                }
                                itemCursor = 0;
                                return;
                            }
                            if (itemCursor < 2) {
                                itemCursor++;
                                return;
                            }
                            itemCursor = 0;
                            return;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (detailOpen == 0) {
                            if (pageIndex < 5) {
                                if (itemCursor > 0) {
                                    itemCursor--;
                                    return;
                                }
                                itemCursor = 3;
                                return;
                            }
                            if (itemCursor > 0) {
                                itemCursor--;
                                return;
                            }
                            itemCursor = 2;
                            return;
                        }
                        break;
                    case Canvas.KEY_NUM9:
                        if (detailOpen == 0) {
                            detailOpen = 1;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 20: // Weapon type selection
                switch (keyCode) {
                    case -7:
                        GameHost.instance.game.commandBarOpen = false;
                        panelClosing = true;
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Changing weapon type replaces skillSlots (3) and equippedItems (4) with
                        // zeroed arrays and shows message 17; choosing the current type shows 18.
                        if (hero.weaponType != weaponIndex) {
                            hero.skillSlots = new int[3];
                            hero.weaponType = weaponIndex;
                            GameHost.instance.game.tooltipShown = true;
                            GameHost.instance.game.tooltipIndex = 17;
                            hero.equippedItems = new int[4];
                            return;
                        }
                        GameHost.instance.game.tooltipShown = true;
                        GameHost.instance.game.tooltipIndex = 18;
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        if (weaponIndex < 2) {
                            weaponIndex++;
                            return;
                        }
                        weaponIndex = 0;
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (weaponIndex > 0) {
                            weaponIndex--;
                            return;
                        }
                        weaponIndex = 2;
                        return;
                    default:
                        break;
                }
                return;
            case 21: // Rank title display
                switch (keyCode) {
                    case -7:
                    case -6:
                        // Both soft keys close the rank title, once the list has slid shut.
                        if (listShift == 0) {
                            GameHost.instance.game.commandBarOpen = false;
                            panelClosing = true;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 22: // Synthesis panel
                switch (keyCode) {
                    case -7:
                        // panelMode 0 closes the panel, 2 ignores -7, and 1 or anything above 2
                        // is reset to 0.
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
                        // 57 opens popup 1 only when no popup is shown.
                        if (GameHost.instance.game.panelMode == 0) {
                            GameHost.instance.game.panelMode = 1;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 23: // Intro scroll
                switch (keyCode) {
                    case -7:
                        // -7 skips the intro straight to the field unless it must return to screen
                        // 3 (game.pageIndex 1); the key is passed on to the game's scroll
                        // handling either way.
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
        GameHost.instance.game.handleDialogKey(keyCode);
    }

    // ==================== Update ====================
    public final void update() {
        // Only the field state moves the hero; the story triggers below run in every state except
        // the loading (0), whose characters do not exist yet, and the intro.
        switch (state) {
            case 2: { // In-field
                // During the walk-in the hero is fed -4 each frame until screen x 60, then 1000;
                // in phase 0 the opening event 0 begins at once.
                if (started) {
                    // Walking in from the side at start
                    if (hero.posX < 60) {
                        hero.onKey(-4);
                    } else {
                        started = false;
                        hero.onKey(1000);
                        if (GameHost.instance.game.state == 0) {
                            setState(1);
                            GameHost.instance.game.dialogShown = true;
                            GameHost.instance.game.dialogueStep = 0;
                            GameHost.instance.game.beginEvent();
                        }
                    }
                } else {
                    // Proximity test in world coordinates: the hero's posX + originX must be within
                    // 20 pixels of the slot's x minus its offset and within 40 of its y. Slot 1 at
                    // x 367 is reached for hero x 348 to 386.
                    selectedSlot = -1;
                    for (int i = 0; i < 5; i++) {
                        // Clearing the hold flag every frame and setting it again for the nearby
                        // slot freezes that character's patrol while the hero stands by it, except
                        // while a scripted walk holds slotMoving.
                        if (!slotMoving && slotData[i][6] == 1) {
                            slotData[i][6] = 0;
                        }
                        // Interaction area (adjusted for scroll)
                        if (hero.posX + hero.originX > slotData[i][0] - slotData[i][2] - 20
                                && hero.posX + hero.originX < slotData[i][0] - slotData[i][2] + 20
                                && hero.posY + hero.originY > slotData[i][1] - 40
                                && hero.posY + hero.originY < slotData[i][1] + 40) {
                            selectedSlot = i;
                            if (i > 0) {
                                sprites[i].setSequence(0);
                            }
                            slotData[i][6] = 1;
                        }
                    }
                    // Exit detection
                    if (hero.posX + hero.originX < 50) {
                        if (hero.taskSlots[0][0] > 0) {
                            StageData task = (StageData) GameHost.instance.game.questTables[0]
                                    .get(Integer.valueOf(String.valueOf(hero.taskSlots[0][0] - 1)));
                            GameState.stageLevel = task.level;
                            GameState.stageMode = 0;
                            GameHost.instance.returnScreen = 2;
                            GameHost.instance.showScreen(8);
                        } else {
                            hero.posX = 60;
                            hero.onKey(-4);
                            hero.onKey(1000);
                            GameHost.instance.game.tooltipShown = true;
                            GameHost.instance.game.tooltipIndex = 31;
                        }
                    }
                    // Standing next to a character locks input and shows that slot's text (set 11,
                    // index equal to the slot); away from all slots the text is cleared and input
                    // unlocked.
                    if (selectedSlot >= 0) {
                        GameHost.instance.game.commandBarOpen = true;
                        GameHost.instance.game.commandBarShown = true;
                        switch (selectedSlot) {
                            case 0:
                                GameHost.instance.game.setStatusText(0, 11, 0, "");
                                break;
                            case 1:
                                GameHost.instance.game.setStatusText(0, 11, 1, "");
                                break;
                            case 2:
                                // Hand in a finished collect task
                                if (hero.pendingReward[0] > 0) {
                                    hero.completeTask(1);
                                    int consumed;
                                    if ((consumed = hero.consumeItem(hero.pendingReward[1], hero.pendingReward[0], false)) < hero.pendingReward[0]) {
                                        hero.removeFromStorage(hero.pendingReward[1], hero.pendingReward[0] - consumed, false);
                                    }
                                    hero.pendingReward[0] = 0;
                                    hero.money += hero.pendingReward[2];
                                    // onKey(1000) goes through this screen's own handler, so in
                                    // state 2 it reaches hero.onKey only from phase 4 on.
                                    onKey(1000);
                                    GameHost.instance.game.tooltipShown = true;
                                    GameHost.instance.game.noticeTexts[36] = "收集任务完成，获得金钱：" + hero.pendingReward[2] + "G";
                                    GameHost.instance.game.tooltipIndex = 36;
                                    break;
                                }
                                GameHost.instance.game.setStatusText(0, 11, 2, "");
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
                // Hero physics and walking
                hero.update();
                int steps = Math.abs(hero.moveX);
                while (steps > 0) {
                    if (hero.moveX > 0) {
                        if (hero.posX < 120) hero.posX++;
                        else if (hero.originX + hero.posX < 30 * mapSpan - 20) {
                            if (hero.originX < 30 * mapSpan - 240) hero.originX++;
                            else hero.posX++;
                        }
                    } else {
                        if (hero.posX > 120) hero.posX--;
                        else if (hero.originX > 0) hero.originX--;
                        else if (hero.posX > 20) hero.posX--;
                    }
                    steps--;
                }
                break;
            }
            default:
                break;
        }
        // Story event triggers
        if (state != 0 && state != 23 && !GameHost.instance.game.dialogShown) {
            // Phases 1 to 3 walk characters with walkSlotTo, which returns true only on the
            // frame of arrival, so each event fires once.
            if (GameHost.instance.game.state == 1 && walkSlotTo(2, 120, 4)) {
                GameHost.instance.game.dialogShown = true;
                GameHost.instance.game.dialogueStep = 1;
                setState(1);
            }
            if (GameHost.instance.game.state == 2 && walkSlotTo(3, 170, 4)) {
                GameHost.instance.game.dialogShown = true;
                GameHost.instance.game.dialogueStep = 2;
                setState(1);
            }
            if (GameHost.instance.game.state == 3) {
                if (!phase3Started && walkSlotTo(2, 280, 4)) {
                    phase3Started = true;
                }
                if (phase3Started && walkSlotTo(3, 120, 4)) {
                    GameHost.instance.game.dialogShown = true;
                    GameHost.instance.game.dialogueStep = 3;
                    setState(1);
                }
            }
            if (GameHost.instance.game.state == 4) {
                // Phase 4 walks slots 2 and 3 to screen x 500 at 6 pixels a frame and shows slot
                // 1's marker; when the hero reaches slot 1, both characters go back to their
                // patrol homes (x 200 and 580, step 1, direction 0, no hold) before event 4
                // starts.
                walkSlotTo(3, 500, 6);
                walkSlotTo(2, 500, 6);
                // Marker entries are re-armed on every update while the phase lasts, so a frame 0
                // marker stays visible; frame 1, set on arrival, plays once before the draw code
                // clears it.
                alertMarkers[1][0] = 1;
                alertMarkers[1][1] = 0;
                if (selectedSlot == 1) {
                    alertMarkers[1][0] = 1;
                    alertMarkers[1][1] = 1;
                    slotData[3][2] = 0;
                    slotData[2][2] = 0;
                    slotData[3][4] = 0;
                    slotData[2][4] = 0;
                    slotData[3][5] = 1;
                    slotData[2][5] = 1;
                    slotData[3][6] = 0;
                    slotData[2][6] = 0;
                    slotData[3][0] = 580;
                    slotData[2][0] = 200;
                    slotMoving = false;
                    onKey(1000);
                    hero.setAction(0);
                    GameHost.instance.game.dialogShown = true;
                    GameHost.instance.game.dialogueStep = 4;
                    setState(1);
                }
            }
            // Phases 5, 30 and 52 wait for the fade to end before triggering.
            if (GameHost.instance.game.state == 5 && !fadeActive && selectedSlot == 1) {
                onKey(1000);
                hero.setAction(0);
                GameHost.instance.game.dialogShown = true;
                GameHost.instance.game.dialogueStep = 5;
                setState(1);
            }
            if (GameHost.instance.game.state == 6) {
                alertMarkers[4][0] = 1;
                alertMarkers[4][1] = 0;
                if (selectedSlot == 4) {
                    alertMarkers[4][0] = 1;
                    alertMarkers[4][1] = 1;
                    onKey(1000);
                    hero.setAction(0);
                    GameHost.instance.game.dialogShown = true;
                    GameHost.instance.game.dialogueStep = 6;
                    setState(1);
                }
            }
            if (GameHost.instance.game.state == 25) {
                // Phase 25 resets unlockFlags and skillSlots to zero on every update while it
                // lasts.
                hero.unlockFlags = new int[]{0, 0, 0, 0, 0};
                hero.skillSlots = new int[3];
                alertMarkers[1][0] = 1;
                alertMarkers[1][1] = 0;
                if (selectedSlot == 1) {
                    alertMarkers[1][0] = 1;
                    alertMarkers[1][1] = 1;
                    onKey(1000);
                    hero.setAction(0);
                    GameHost.instance.game.dialogShown = true;
                    GameHost.instance.game.dialogueStep = 20;
                    setState(1);
                }
            }
            if (GameHost.instance.game.state == 26) {
                alertMarkers[2][0] = 1;
                alertMarkers[2][1] = 0;
                if (selectedSlot == 2) {
                    alertMarkers[2][0] = 1;
                    alertMarkers[2][1] = 1;
                    onKey(1000);
                    hero.setAction(0);
                    GameHost.instance.game.dialogShown = true;
                    GameHost.instance.game.dialogueStep = 21;
                    setState(1);
                }
            }
            // Phase 29's marker and event need hero.huntPoints at least 30; phase 37 below needs 80
            // and rank 2.
            if (GameHost.instance.game.state == 29 && hero.huntPoints >= 30) {
                alertMarkers[1][0] = 1;
                alertMarkers[1][1] = 0;
                if (selectedSlot == 1) {
                    alertMarkers[1][0] = 1;
                    alertMarkers[1][1] = 1;
                    onKey(1000);
                    hero.setAction(0);
                    GameHost.instance.game.dialogShown = true;
                    GameHost.instance.game.dialogueStep = 22;
                    setState(1);
                }
            }
            if (GameHost.instance.game.state == 30 && !fadeActive && selectedSlot == 1) {
                onKey(1000);
                hero.setAction(0);
                GameHost.instance.game.dialogShown = true;
                GameHost.instance.game.dialogueStep = 23;
                setState(1);
            }
            if (GameHost.instance.game.state == 31) {
                alertMarkers[4][0] = 1;
                alertMarkers[4][1] = 0;
                if (selectedSlot == 4) {
                    alertMarkers[4][0] = 1;
                    alertMarkers[4][1] = 1;
                    onKey(1000);
                    hero.setAction(0);
                    GameHost.instance.game.dialogShown = true;
                    GameHost.instance.game.dialogueStep = 24;
                    setState(1);
                }
            }
            if (GameHost.instance.game.state == 37 && hero.huntPoints >= 80 && hero.rank >= 2) {
                alertMarkers[3][0] = 1;
                alertMarkers[3][1] = 0;
                if (selectedSlot == 3) {
                    alertMarkers[3][0] = 1;
                    alertMarkers[3][1] = 1;
                    onKey(1000);
                    hero.setAction(0);
                    GameHost.instance.game.dialogShown = true;
                    GameHost.instance.game.dialogueStep = 28;
                    setState(1);
                }
            }
            if (GameHost.instance.game.state == 38) {
                alertMarkers[1][0] = 1;
                alertMarkers[1][1] = 0;
                if (selectedSlot == 1) {
                    alertMarkers[1][0] = 1;
                    alertMarkers[1][1] = 1;
                    onKey(1000);
                    hero.setAction(0);
                    GameHost.instance.game.dialogShown = true;
                    GameHost.instance.game.dialogueStep = 29;
                    setState(1);
                }
            }
            // These phases also need a particular task in taskSlots[0][0] and a minimum rank
            // before slot 1 starts the event.
            if (GameHost.instance.game.state == 43 && hero.taskSlots[0][0] == 24 && hero.rank >= 5 && selectedSlot == 1) {
                onKey(1000);
                hero.setAction(0);
                GameHost.instance.game.dialogShown = true;
                GameHost.instance.game.dialogueStep = 34;
                setState(1);
            }
            if (GameHost.instance.game.state == 45) {
                alertMarkers[1][0] = 1;
                alertMarkers[1][1] = 0;
                if (selectedSlot == 1) {
                    alertMarkers[1][0] = 1;
                    alertMarkers[1][1] = 1;
                    onKey(1000);
                    hero.setAction(0);
                    GameHost.instance.game.dialogShown = true;
                    GameHost.instance.game.dialogueStep = 36;
                    setState(1);
                }
            }
            if (GameHost.instance.game.state == 48 && hero.taskSlots[0][0] == 36 && hero.rank >= 9 && selectedSlot == 1) {
                onKey(1000);
                hero.setAction(0);
                GameHost.instance.game.dialogShown = true;
                GameHost.instance.game.dialogueStep = 39;
                setState(1);
            }
            if (GameHost.instance.game.state == 51 && selectedSlot == 1) {
                onKey(1000);
                hero.setAction(0);
                GameHost.instance.game.dialogShown = true;
                GameHost.instance.game.dialogueStep = 43;
                setState(1);
            }
            if (GameHost.instance.game.state == 52 && !fadeActive && selectedSlot == 1) {
                onKey(1000);
                hero.setAction(0);
                GameHost.instance.game.dialogShown = true;
                GameHost.instance.game.dialogueStep = 44;
                setState(1);
            }
            if (GameHost.instance.game.state == 53 && hero.taskSlots[0][0] == 38 && hero.rank >= 11 && selectedSlot == 1) {
                onKey(1000);
                hero.setAction(0);
                GameHost.instance.game.dialogShown = true;
                GameHost.instance.game.dialogueStep = 45;
                setState(1);
            }
        }
        // ===== Fade handling =====
        if (fadeActive) {
            // fadeFrame counts up on each update; on the call where it is 30 the fade ends and the
            // counters reset.
            if (fadeFrame < 31) {
                if (fadeFrame == 30) {
                    fadeActive = false;
                    fadeFrame = 0;
                    fadeHold = 0;
                    return;
                }
                fadeFrame++;
                return;
            }
            if (fadeFrame == 31) {
                if (fadeHold < 30) {
                    fadeHold++;
                    return;
                }
                fadeFrame = 0;
            }
        }
    }

    // ==================== Drawing ====================

    private void drawBackground() {
        // Green fill behind everything, then trees, ground, walls and posts, all shifted by the
        // camera.
        graphics.setColor(0x3BB03D);
        graphics.fillRect(0, 0, 240, 320);

        for (int i = 0; i < treePositions.length; i++) {
            if (treePositions[i][2] == 1) {
                // Tree type 1 uses images[11], type 0 images[12], any other type images[7].
                graphics.drawImage(images[11], treePositions[i][0] - hero.originX, treePositions[i][1] - hero.originY, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (treePositions[i][2] == 0) {
                graphics.drawImage(images[12], treePositions[i][0] - hero.originX, treePositions[i][1] - hero.originY, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                graphics.drawImage(images[7], treePositions[i][0] - hero.originX, treePositions[i][1] - hero.originY, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        for (int i = 0; i < 4; i++) {
            // Four 240-pixel ground tiles side by side cover the 960-pixel field, bottom-aligned
            // to the 320-pixel screen height.
            graphics.drawImage(images[0], i * 240 - hero.originX, -hero.originY + 320, Graphics.BOTTOM | Graphics.LEFT);
        }

        for (int i = 0; i < wallPositions.length; i++) {
            if (i == 0) {
                graphics.drawImage(images[9], wallPositions[i][0] + 9 - hero.originX, wallPositions[i][1] - hero.originY, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (i < wallPositions.length - 1) {
                graphics.drawImage(images[10], wallPositions[i][0] - hero.originX, wallPositions[i][1] - hero.originY, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                graphics.drawImage(images[8], wallPositions[i][0] - hero.originX, wallPositions[i][1] - hero.originY, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        for (int i = 0; i < signPositions.length; i++) {
            // All posts but the last two use images[5].
            if (i < signPositions.length - 2) {
                graphics.drawImage(images[5], signPositions[i][0] - hero.originX, signPositions[i][1] - hero.originY, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                graphics.drawImage(images[6], signPositions[i][0] - hero.originX, signPositions[i][1] - hero.originY, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    /**
     * Foreground layer, scrolling at 1.5x the field speed.
     */
    private void drawDecor() {
        for (int i = 0; i < cloudPositions.length; i++) {
            // Clouds use the previous frame's parallaxOffset, since it is updated at the end of
            // this method.
            graphics.drawImage(images[5], cloudPositions[i][0] - parallaxOffset, cloudPositions[i][1] - hero.originY, Graphics.BOTTOM | Graphics.HCENTER);
        }

        // The torch at world x 20 is drawn here and its animation advanced; paint also draws the
        // same sprite at x 52 without advancing it, so both copies share one frame.
        torchSprite.drawAt(graphics, 20 - hero.originX, 250 - hero.originY);
        torchSprite.nextFrame();

        parallaxOffset = hero.originX * 3 / 2;
    }

    public final void paint(Graphics view) {
        // Draw helpers read this field, so it is set before anything else.
        graphics = view;

        // State 0 both draws the loading screen and performs loading: each paint while the game
        // reports wipeDone adds 2 to loadProgress, and resources are created on the paint where
        // it equals a given even value, so each step runs once and in order, with the arrays made
        // at 36 and 40 existing before later steps fill them.
        if (state == 0) {
            GameHost.instance.game.drawProgress(view, loadProgress);
            if (loadProgress < 100 && GameHost.instance.game.wipeDone) {
                loadProgress += 2;
                try {
                    if (loadProgress == 36) {
                        images = new Image[13];
                        images[0] = Image.createImage("/dby/beijing.png");
                    }
                    if (loadProgress == 38) {
                        images[2] = Image.createImage("/dby/baocunwenzi.png");
                        images[3] = Image.createImage("/dby/jiluzhong.png");
                        images[4] = Image.createImage("/dby/baocunchenggong.png");
                    }
                    if (loadProgress == 40) {
                        sprites = new Sprite[5];
                        sprites[3] = new Sprite("/spx/hante.sprite", "/spx/hante.png");
                        sprites[3].setLoop(true);
                        sprites[3].setSequence(1);
                        houseImage = Image.createImage("/dby/zizhai.png");
                        sprites[1] = new Sprite("/spx/lielongwang.sprite", "/spx/lielongwang.png");
                        sprites[1].setLoop(true);
                        sprites[1].setSequence(0);
                        sprites[2] = new Sprite("/spx/ailin.sprite", "/spx/ailin.png");
                        sprites[2].setLoop(true);
                        sprites[2].setSequence(0);
                        sprites[4] = new Sprite("/spx/saierte.sprite", "/spx/saierte.png");
                        sprites[4].setLoop(true);
                        sprites[4].setSequence(0);
                        // Applies the facing transform to the two patrolling characters, which start
                        // in direction 0.
                        setSlotFacing(2);
                        setSlotFacing(3);
                    }
                    if (loadProgress == 42) {
                        selectorSprite = new Sprite("/spx/ruxz.sprite", "/spx/ruxz.png");
                        selectorSprite.setLoop(true);
                    }
                    // Option name labels (1-16.png)
                    if (loadProgress == 44) {
                        optionImages = new Image[16];
                        for (int t = 0; t < 16; t++) {
                            // Files are numbered from 1, so optionImages[0] holds file 1.
                            optionImages[t] = Image.createImage("/diaName/" + (t + 1) + ".png");
                        }
                    }
                    if (loadProgress == 46) {
                        images[5] = Image.createImage("/dby/shu.png");
                        images[6] = Image.createImage("/dby/qigan.png");
                        images[7] = Image.createImage("/dby/fangzi1.png");
                    }
                    if (loadProgress == 48) {
                        images[8] = Image.createImage("/dby/xiangzi.png");
                        images[9] = Image.createImage("/dby/xiangzi2.png");
                        images[10] = Image.createImage("/dby/xiangzi3.png");
                        images[11] = Image.createImage("/dby/shu1.png");
                        images[12] = Image.createImage("/dby/fangzi2.png");
                    }
                    if (loadProgress == 50) {
                        torchSprite = new Sprite("/spx/huozhu.sprite", "/spx/huozhu.png");
                    }
                    if (loadProgress == 64) {
                        labelImages = new Image[5];
                        for (int si = 0; si < 5; si++) {
                            // Same numbering from 1, so labelImages[si] matches slot si.
                            labelImages[si] = Image.createImage("/pName/name" + (si + 1) + ".png");
                        }
                        exitImage = Image.createImage("/app/chukou1.png");
                    }
                    if (loadProgress == 66) {
                        alertSprite = new Sprite("/spx/gantanhao.sprite", "/spx/gantanhao.png");
                        arrowSprite = new Sprite("/spx/jiantou.sprite", "/spx/jiantou.png");
                    }
                    return;
                } catch (IOException _e) {
                    return;
                }
            }
            return;
        }
        // While the first wipe pass reports that it covers the screen, nothing else is drawn this
        // frame.
        if (GameHost.instance.game.drawWipe(graphics, 0)) {
            return;
        }

        // Dark fill, then the field in back-to-front order: background, torch, slots 2 and 3, slot
        // 0, slot 1, slot 4, hero, clouds and torch, and finally any open dialog panel.
        graphics.setColor(66, 51, 49);
        graphics.fillRect(0, 0, 240, 320);
        if (state != 23) {
            drawBackground();
            torchSprite.drawAt(graphics, 52 - hero.originX, 230 - hero.originY);
            drawPatrolSlots();
            // Slot 0: house with its name label
            graphics.drawImage(houseImage, slotData[0][0] + slotData[0][2] - hero.originX, slotData[0][1] - hero.originY, Graphics.BOTTOM | Graphics.HCENTER);
            graphics.setColor(0x000000);
            graphics.drawImage(labelImages[0], slotData[0][0] + slotData[0][2] - hero.originX,
                    slotData[0][1] - hero.originY - 138 + arrowWobble[animFrame], Graphics.BOTTOM | Graphics.HCENTER);
            // Advanced once per frame right after slot 0's label, so every later label and the
            // exit marker share the new index.
            animFrame++;
            if (animFrame >= arrowWobble.length) {
                animFrame = 0;
            }
            sprites[1].setPosition(slotData[1][0] + slotData[1][2] - hero.originX, slotData[1][1] - hero.originY);
            sprites[1].paint(graphics);
            sprites[1].nextFrame();
            graphics.setColor(0x000000);
            graphics.drawImage(labelImages[1], slotData[1][0] + slotData[1][2] - hero.originX,
                    slotData[1][1] - hero.originY - 70 + arrowWobble[animFrame], Graphics.BOTTOM | Graphics.HCENTER);
            // Quest alert above slot 1
            if (alertMarkers[1][0] == 1 || hero.pendingReward[0] > 0) {
                alertSprite.setSequence(alertMarkers[1][1]);
                alertSprite.drawAt(graphics, slotData[1][0] + slotData[1][2] - hero.originX, slotData[1][1] - hero.originY - 110);
                alertSprite.nextFrame();
                // The marker is cleared when frame 1 is on its next-to-last step, so it plays
                // once.
                if (alertSprite.getSequence() == 1 && alertSprite.getFrame() == alertSprite.getFrameCount() - 1) {
                    alertMarkers[1][0] = 0;
                }
            }
            sprites[4].setPosition(slotData[4][0] + slotData[4][2] - hero.originX, slotData[4][1] - hero.originY);
            sprites[4].paint(graphics);
            sprites[4].nextFrame();
            graphics.setColor(0x000000);
            graphics.drawImage(labelImages[4], slotData[4][0] + slotData[4][2] - hero.originX,
                    slotData[4][1] - hero.originY - 80 + arrowWobble[animFrame], Graphics.BOTTOM | Graphics.HCENTER);
            // Quest alert above slot 4
            if (alertMarkers[4][0] == 1) {
                alertSprite.setSequence(alertMarkers[4][1]);
                alertSprite.drawAt(graphics, slotData[4][0] + slotData[4][2] - hero.originX, slotData[4][1] - hero.originY - 110);
                alertSprite.nextFrame();
                if (alertSprite.getSequence() == 1 && alertSprite.getFrame() == alertSprite.getFrameCount() - 1) {
                    alertMarkers[4][0] = 0;
                }
            }
            hero.render(graphics, 0, 0);
            drawDecor();
            drawMenuPanel();
        }
        switch (state) {
            case 2:
                GameHost.instance.game.shortcutHint.drawAt(graphics, 230, 310);
                GameHost.instance.game.shortcutHint.nextFrame();
                // Direction arrow towards the current objective
                if (GameHost.instance.game.state != 4 && GameHost.instance.game.state != 25) {
                    if (GameHost.instance.game.state == 6) {
                        if (selectedSlot != 4) {
                            arrowSprite.setSequence(0);
                            arrowSprite.setX(200);
                            arrowSprite.setY(96);
                            arrowSprite.paint(graphics);
                            arrowSprite.nextFrame();
                        }
                        break;
                    }
                    if (GameHost.instance.game.state == 26) {
                        if (selectedSlot != 2) {
                            arrowSprite.setSequence(1);
                            arrowSprite.setX(40);
                            arrowSprite.setY(96);
                            arrowSprite.paint(graphics);
                            arrowSprite.nextFrame();
                        }
                        break;
                    }
                    if (GameHost.instance.game.state == 29) {
                        if (selectedSlot != 1) {
                            arrowSprite.setSequence(0);
                            arrowSprite.setX(200);
                            arrowSprite.setY(96);
                            arrowSprite.paint(graphics);
                            arrowSprite.nextFrame();
                        }
                        break;
                    }
                    if (GameHost.instance.game.state == 31) {
                        if (selectedSlot != 4) {
                            arrowSprite.setSequence(0);
                            arrowSprite.setX(200);
                            arrowSprite.setY(96);
                            arrowSprite.paint(graphics);
                            arrowSprite.nextFrame();
                        }
                        break;
                    }
                    if (hero.taskSlots[0][0] > 0) {
                        arrowSprite.setSequence(1);
                        arrowSprite.setX(40);
                        arrowSprite.setY(96);
                        arrowSprite.paint(graphics);
                        arrowSprite.nextFrame();
                    }
                    break;
                }
                if (selectedSlot != 1) {
                    arrowSprite.setSequence(0);
                    arrowSprite.setX(200);
                    arrowSprite.setY(96);
                    arrowSprite.paint(graphics);
                    arrowSprite.nextFrame();
                }
                break;
            case 3:
                GameHost.instance.game.drawPanel(graphics);
                if (menuClosing == 1) {
                    // adjustPanel returns true once the closing slide is done; only then does the
                    // field resume.
                    if (GameHost.instance.game.adjustPanel(menuClosing)) {
                        GameHost.instance.game.popupImages = null;
                        setState(2);
                    }
                    break;
                }
                GameHost.instance.game.adjustPanel(menuClosing);
                break;
            case 4:
                // Each character's dialog draws its bubbles as (name picture, column) and shows
                // the text from set 3 at that character's base index plus the highlighted choice;
                // optionCount records how many were drawn for moveOption.
                switch (selectedSlot) {
                    case 0:
                        GameHost.instance.game.setStatusText(0, 3, 20 + dialogOption, "");
                        drawDialogOption(graphics, 0, 0, dialogOption == 0);
                        drawDialogOption(graphics, 1, 1, dialogOption == 1);
                        drawDialogOption(graphics, 2, 2, dialogOption == 2);
                        optionCount = 3;
                        break;
                    case 1:
                        GameHost.instance.game.setStatusText(0, 3, 15 + dialogOption, "");
                        drawDialogOption(graphics, 3, 0, dialogOption == 0);
                        drawDialogOption(graphics, 4, 2, dialogOption == 1);
                        optionCount = 2;
                        break;
                    case 2:
                        GameHost.instance.game.setStatusText(0, 3, 12 + dialogOption, "");
                        if (dialogPhase == 0) {
                            drawDialogOption(graphics, 5, 0, dialogOption == 0);
                            drawDialogOption(graphics, 6, 1, dialogOption == 1);
                            drawDialogOption(graphics, 7, 2, dialogOption == 2);
                            optionCount = 3;
                            break;
                        }
                        if (dialogPhase == 3) {
                            drawDialogOption(graphics, 8, 0, dialogOption == 0);
                            drawDialogOption(graphics, 9, 2, dialogOption == 1);
                            optionCount = 2;
                            break;
                        }
                        if (dialogPhase == 5) {
                            drawDialogOption(graphics, 10, 0, dialogOption == 0);
                            drawDialogOption(graphics, 11, 2, dialogOption == 1);
                            optionCount = 2;
                        }
                        break;
                    case 3:
                        GameHost.instance.game.setStatusText(0, 3, 17 + dialogOption, "");
                        drawDialogOption(graphics, 12, 0, dialogOption == 0);
                        drawDialogOption(graphics, 13, 2, dialogOption == 1);
                        optionCount = 2;
                        break;
                    case 4:
                        GameHost.instance.game.setStatusText(0, 3, 19 + dialogOption, "");
                        drawDialogOption(graphics, 14, 1, dialogOption == 0);
                        optionCount = 1;
                        break;
                    default:
                        break;
                }
                // One bob step per frame, wrapping after 12.
                bobIndex++;
                if (bobIndex >= bobOffsets.length) {
                    bobIndex = 0;
                }
                break;
            case 5:
                GameHost.instance.game.drawEquipment(graphics);
                // The game's panels report that their closing slide has ended by dropping
                // panelOffset below 0; paint then resets it and returns to the menu.
                if (GameHost.instance.game.panelOffset < 0) {
                    GameHost.instance.game.panelOffset = 0;
                    GameHost.instance.game.panelClosing = false;
                    GameHost.instance.game.popupSlide = 0;
                    setState(3);
                    panelClosing = true;
                }
                break;
            case 6:
                GameHost.instance.game.drawItemPanel(graphics, 0, itemPanelType);
                if (GameHost.instance.game.panelOffset < 0) {
                    GameHost.instance.game.panelOffset = 0;
                    GameHost.instance.game.panelClosing = false;
                    if (returnMode == 0) {
                        setState(4);
                    } else if (returnMode == 2) {
                        setState(7);
                        GameHost.instance.game.commandBarOpen = true;
                        GameHost.instance.game.commandBarShown = true;
                    } else {
                        GameHost.instance.game.popupSlide = 0;
                        setState(3);
                        panelClosing = true;
                    }
                    returnMode = 0;
                }
                break;
            case 7:
                GameHost.instance.game.drawItemList(graphics);
                if (GameHost.instance.game.panelOffset < 0) {
                    GameHost.instance.game.panelOffset = 0;
                    GameHost.instance.game.panelClosing = false;
                    if (returnToItemPanel) {
                        setState(6);
                    } else {
                        setState(4);
                    }
                    GameHost.instance.game.commandBarOpen = true;
                    GameHost.instance.game.commandBarShown = true;
                }
                break;
            case 13:
                GameHost.instance.game.drawInfoPanel(graphics);
                if (GameHost.instance.game.panelOffset < 0) {
                    GameHost.instance.game.panelOffset = 0;
                    GameHost.instance.game.panelClosing = false;
                    GameHost.instance.game.popupSlide = 0;
                    GameHost.instance.game.infoImages = null;
                    setState(3);
                    panelClosing = true;
                }
                break;
            case 14:
                GameHost.instance.game.drawTabPanel(graphics, -1, 0, 0);
                if (GameHost.instance.game.panelOffset < 0) {
                    GameHost.instance.game.panelOffset = 0;
                    GameHost.instance.game.panelClosing = false;
                    GameHost.instance.game.popupSlide = 0;
                    setState(3);
                    panelClosing = true;
                }
                break;
            case 15:
                GameHost.instance.game.drawSkillPanel(graphics);
                if (GameHost.instance.game.panelOffset < 0) {
                    GameHost.instance.game.panelOffset = 0;
                    GameHost.instance.game.panelClosing = false;
                    GameHost.instance.game.popupSlide = 0;
                    setState(3);
                    panelClosing = true;
                }
                break;
            case 22:
                GameHost.instance.game.drawSynthesisPanel(graphics);
                if (GameHost.instance.game.panelOffset < 0) {
                    GameHost.instance.game.panelOffset = 0;
                    GameHost.instance.game.panelClosing = false;
                    GameHost.instance.game.infoImages = null;
                    setState(3);
                }
                break;
            case 23:
                GameHost.instance.game.drawTextScroll(graphics);
                // When the intro scroll finishes, game.pageIndex 1 leaves for screen 3; otherwise
                // the field starts with a wipe and sound 2.
                if (GameHost.instance.game.textScrollDone) {
                    if (GameHost.instance.game.pageIndex == 1) {
                        GameHost.instance.sound.stop();
                        hero.init();
                        GameHost.instance.showScreen(3);
                        break;
                    }
                    setState(2);
                    GameHost.instance.game.startWipe();
                    GameHost.instance.sound.play(2);
                }
                break;
            default:
                break;
        }
        if (state != 23) {
            // Tip, HUD and status are drawn on top of every state except the intro.
            GameHost.instance.game.drawTooltip(graphics);
            GameHost.instance.game.drawBattleHud(graphics, 0, 0);
            GameHost.instance.game.drawMessage(graphics);
        }
        if (state == 1) {
            // The event is drawn over the field until the game clears dialogShown, which hands
            // control back to state 2.
            GameHost.instance.game.drawDialog(graphics);
            if (!GameHost.instance.game.dialogShown) {
                setState(2);
            }
        }
        if (fadeActive) {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xFFFFFF);
            // Phase 30 shows its own message on the black screen; other fades show a generic one.
            if (GameHost.instance.game.state == 30) {
                graphics.drawString("恭喜您提升为初级猎手称号！", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                graphics.drawString("片刻后...", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        if (state != 1) {
            // Outside events the event bookkeeping is reset every frame, with the text position at
            // one font height plus 10, so the next event starts fresh; this is also why update's
            // triggers find dialogShown false.
            GameHost.instance.game.dialogShown = false;
            GameHost.instance.game.dialogClosing = false;
            GameHost.instance.game.dialogSlide = UiFonts.font.getHeight() + 10;
            GameHost.instance.game.dialogEntry = 0;
        }
        // The second wipe pass draws over everything else.
        GameHost.instance.game.drawWipe(graphics, 1);
    }

    // ==================== Helpers ====================

    /**
     * Walks a slot's character towards a screen x position; returns true once it has arrived.
     */
    private boolean walkSlotTo(int slotIndex, int targetX, int speed) {
        // Setting the hold flag and slotMoving stops drawPatrolSlots's patrol for this slot and keeps
        // update from clearing the hold, so only the script moves it.
        slotData[slotIndex][6] = 1;
        slotMoving = true;

        // Screen x is x minus offset minus originX. Left of the target the offset shrinks by speed
        // and the transform switches to facing 1 once; right of it the offset grows and the transform
        // returns to facing 0. On reaching or passing the target the offset is snapped so screen x
        // equals it and true is returned; a call that finds it already exact returns false.
        if (slotData[slotIndex][0] - slotData[slotIndex][2] - hero.originX != targetX) {
            if (slotData[slotIndex][0] - slotData[slotIndex][2] - hero.originX < targetX) {
                slotData[slotIndex][2] -= speed;
                if (slotData[slotIndex][4] == 0) {
                    for (int f = 0; f < sprites[slotIndex].getSequenceCount(); f++) {
                        sprites[slotIndex].setSequence(f);
                        sprites[slotIndex].setTransform(2);
                    }
                    slotData[slotIndex][4] = 1;
                }
                sprites[slotIndex].setSequence(1);
                if (slotData[slotIndex][0] - slotData[slotIndex][2] - hero.originX >= targetX) {
                    // Slot 2 at x 200, offset 0, originX 0, target 120, speed 4: each call adds 4,
                    // and on the 20th call the screen x is 120, so true is returned with offset
                    // 80.
                    slotData[slotIndex][2] = slotData[slotIndex][0] - hero.originX - targetX;
                    sprites[slotIndex].setSequence(0);
                    return true;
                }
            } else {
                slotData[slotIndex][2] += speed;
                if (slotData[slotIndex][4] == 1) {
                    for (int f = 0; f < sprites[slotIndex].getSequenceCount(); f++) {
                        sprites[slotIndex].setSequence(f);
                        sprites[slotIndex].setTransform(0);
                    }
                    slotData[slotIndex][4] = 0;
                }
                sprites[slotIndex].setSequence(1);
                if (slotData[slotIndex][0] - slotData[slotIndex][2] - hero.originX <= targetX) {
                    slotData[slotIndex][2] = slotData[slotIndex][0] - hero.originX - targetX;
                    sprites[slotIndex].setSequence(0);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies the transform matching the slot character's facing direction.
     */
    private void setSlotFacing(int slotIndex) {
        // Nothing changes while the integrity check (isChecksum19Invalid) fails.
        if (GameCanvas.isChecksum19Invalid()) {
            return;
        }
        // The transform is set on each frame in turn, 0 for direction 0 and 2 for direction 1,
        // leaving the sprite on its last frame.
        if (slotData[slotIndex][4] == 0) {
            for (int f = 0; f < sprites[slotIndex].getSequenceCount(); f++) {
                sprites[slotIndex].setSequence(f);
                sprites[slotIndex].setTransform(0);
            }
            return;
        }
        for (int f = 0; f < sprites[slotIndex].getSequenceCount(); f++) {
            sprites[slotIndex].setSequence(f);
            sprites[slotIndex].setTransform(2);
        }
    }

    /**
     * Draws the exit marker and the two patrolling characters (slots 2 and 3) with labels and
     * markers, and outside events advances their patrol by one frame.
     */
    private void drawPatrolSlots() {
        if (hero.taskSlots[0][0] > 0) {
            graphics.drawImage(exitImage, exitPosition[0] - hero.originX - arrowWobble[animFrame], exitPosition[1] - hero.originY, Graphics.TOP | Graphics.LEFT);
        }
        // Slots 2-3: patrolling characters
        for (int i = 2; i < 4; i++) {
            sprites[i].setPosition(slotData[i][0] - slotData[i][2] - hero.originX, slotData[i][1] - hero.originY);
            sprites[i].paint(graphics);
            sprites[i].nextFrame();
            graphics.setColor(0x000000);
            // Slot 2's label floats 85 pixels above its anchor, slot 3's 70.
            if (i == 2) {
                graphics.drawImage(labelImages[i], slotData[i][0] - slotData[i][2] - hero.originX,
                        slotData[i][1] - hero.originY - 85 + arrowWobble[animFrame], Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                graphics.drawImage(labelImages[i], slotData[i][0] - slotData[i][2] - hero.originX,
                        slotData[i][1] - hero.originY - 70 + arrowWobble[animFrame], Graphics.BOTTOM | Graphics.HCENTER);
            }
            // Quest alert above slots 2/3
            if (alertMarkers[i][0] == 1) {
                alertSprite.setSequence(alertMarkers[i][1]);
                alertSprite.drawAt(graphics, slotData[i][0] - slotData[i][2] - hero.originX, slotData[i][1] - hero.originY - 110);
                alertSprite.nextFrame();
                if (alertSprite.getSequence() == 1 && alertSprite.getFrame() == alertSprite.getFrameCount() - 1) {
                    alertMarkers[i][0] = 0;
                }
            }
            // Patrol movement with random pauses
            if (state != 1) {
                // A negative hold counts up by one per frame, so -100 rests the character for 100
                // frames.
                if (slotData[i][6] < 0) {
                    slotData[i][6]++;
                }
                // A character patrols only with a range above 0 and no hold. Direction 0 grows the
                // offset by step up to the range, moving it left since x minus offset is drawn;
                // direction 1 shrinks it back to 0. Each turn flips the transform with a 70 in 100
                // chance of a rest. Slot 2, range 50, step 1, walks 50 frames each way.
                if (slotData[i][3] > 0 && slotData[i][6] == 0) {
                    if (slotData[i][4] == 0) {
                        if (slotData[i][2] < slotData[i][3]) {
                            sprites[i].setSequence(1);
                            slotData[i][2] += slotData[i][5];
                        } else {
                            slotData[i][4] = 1;
                            setSlotFacing(i);
                            if (Math.abs(random.nextInt()) % 100 < 70) {
                                slotData[i][6] = -100;
                                sprites[i].setSequence(0);
                            }
                        }
                    } else if (slotData[i][2] > 0) {
                        sprites[i].setSequence(1);
                        slotData[i][2] -= slotData[i][5];
                    } else {
                        slotData[i][4] = 0;
                        setSlotFacing(i);
                        if (Math.abs(random.nextInt()) % 100 < 70) {
                            slotData[i][6] = -100;
                            sprites[i].setSequence(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws one choice bubble in one of three columns around the hero: column 0 at hero x - 40 and
     * y 106, column 1 at hero x and y 76, column 2 at hero x + 40 and y 106, with the name picture
     * 13 pixels lower. The selected bubble adds bobOffsets[bobIndex], and bubble images are loaded
     * once into game.frameImages 12 to 14.
     */
    private void drawDialogOption(Graphics g, int imageIndex, int colIndex, boolean selected) {
        switch (colIndex) {
            case 0:
                if (GameHost.instance.game.frameImages[12] == null) {
                    try {
                        GameHost.instance.game.frameImages[12] = Image.createImage("/jiemian/duihua1.png");
                    } catch (IOException _e) {
                    }
                }
                g.drawImage(GameHost.instance.game.frameImages[12], hero.posX - 40, 106 + (selected ? bobOffsets[bobIndex] : 0), Graphics.TOP | Graphics.HCENTER);
                g.setColor(0x000000);
                g.drawImage(optionImages[imageIndex], hero.posX - 40, 118 + (selected ? bobOffsets[bobIndex] : 0) + 1, Graphics.VCENTER | Graphics.HCENTER);
                return;
            case 1:
                if (GameHost.instance.game.frameImages[13] == null) {
                    try {
                        GameHost.instance.game.frameImages[13] = Image.createImage("/jiemian/duihua2.png");
                    } catch (IOException _e) {
                    }
                }
                g.drawImage(GameHost.instance.game.frameImages[13], hero.posX, 76 + (selected ? bobOffsets[bobIndex] : 0), Graphics.TOP | Graphics.HCENTER);
                g.setColor(0x000000);
                g.drawImage(optionImages[imageIndex], hero.posX, 88 + (selected ? bobOffsets[bobIndex] : 0) + 1, Graphics.VCENTER | Graphics.HCENTER);
                return;
            case 2:
                if (GameHost.instance.game.frameImages[14] == null) {
                    try {
                        GameHost.instance.game.frameImages[14] = Image.createImage("/jiemian/duihua3.png");
                    } catch (IOException _e) {
                    }
                }
                g.drawImage(GameHost.instance.game.frameImages[14], hero.posX + 40, 106 + (selected ? bobOffsets[bobIndex] : 0), Graphics.TOP | Graphics.HCENTER);
                g.setColor(0x000000);
                g.drawImage(optionImages[imageIndex], hero.posX + 40, 118 + (selected ? bobOffsets[bobIndex] : 0) + 1, Graphics.VCENTER | Graphics.HCENTER);
                break;
            default:
                break;
        }
    }

    /**
     * forward is true for -4/54; the choice moves by one and stops at the ends instead of wrapping.
     */
    private void moveOption(boolean forward) {
        if (forward) {
            dialogOption = dialogOption >= optionCount - 1 ? dialogOption : dialogOption + 1;
            return;
        }
        dialogOption = dialogOption <= 0 ? dialogOption : dialogOption - 1;
    }

    /**
     * Enters state 6 from a dialog: returnMode 0 sends the closing panel back to state 4, and
     * panelOpen is cleared so drawMenuPanel stops and the game's panel takes over.
     */
    private void openItemPanel() {
        setState(6);
        GameHost.instance.game.commandBarShown = true;
        GameHost.instance.game.commandBarOpen = true;
        GameHost.instance.game.setStatusText(0, 3, 11, "");
        panelSlide = 0;
        panelOpen = false;
        panelClosing = false;
        returnMode = 0;
    }

    /**
     * Draws the panel for the chosen dialog option and slides it in or out.
     */
    private void drawMenuPanel() {
        // Runs every frame the panel is open: the switch both draws the panel and sets the state
        // onKey will use for it, so a panel's state is entered on its first drawn frame.
        if (panelOpen) {
            switch (selectedSlot) {
                case 0:
                    if (dialogOption == 0) {
                        // Save game
                        GameHost.instance.game.drawFramedBox(graphics, -4, -222, 248, 50, 0, panelSlide, false);
                        // Stage 1's picture sits 6 pixels higher to leave room for the bar.
                        if (saveStage != 1) {
                            graphics.drawImage(images[2 + saveStage], 120, -190 + panelSlide, Graphics.BOTTOM | Graphics.HCENTER);
                        } else {
                            graphics.drawImage(images[2 + saveStage], 120, -196 + panelSlide, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                        switch (saveStage) {
                            case 1: {
                                graphics.setColor(79, 26, 45);
                                graphics.fillRect(69, 129, 102, 5);
                                // The bar colour steps every 20 pixels from orange-red towards
                                // yellow.
                                for (int i = 0; i < gaugeValue; i++) {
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
                                    graphics.fillRect(i + 70, 130, 1, 3);
                                }
                                if (gaugeValue < 100) {
                                    gaugeValue += 2;
                                    break;
                                }
                                // The record is written field by field, and whatever loads record
                                // 2 must read the same sequence: seven counted lists (inventory
                                // ids, counts, grades and status, storage ids, counts and
                                // grades), then the fixed arrays, then the stats with
                                // experience written twice, then the game phase and the hero's
                                // hasPet flag last.
                                try {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    DataOutputStream out = new DataOutputStream(stream);
                                    out.writeInt(hero.inventoryItems.size());
                                    for (int i = 0; i < hero.inventoryItems.size(); i++) {
                                        out.writeInt(((UnitEntry) hero.inventoryItems.elementAt(i)).id);
                                    }
                                    out.writeInt(hero.inventoryCounts.size());
                                    for (int i = 0; i < hero.inventoryCounts.size(); i++) {
                                        out.writeInt(Integer.parseInt(String.valueOf(hero.inventoryCounts.elementAt(i))));
                                    }
                                    out.writeInt(hero.inventoryGrades.size());
                                    for (int i = 0; i < hero.inventoryGrades.size(); i++) {
                                        out.writeInt(Integer.parseInt(String.valueOf(hero.inventoryGrades.elementAt(i))));
                                    }
                                    out.writeInt(hero.inventoryStatus.size());
                                    for (int i = 0; i < hero.inventoryStatus.size(); i++) {
                                        out.writeInt(Integer.parseInt(String.valueOf(hero.inventoryStatus.elementAt(i))));
                                    }
                                    out.writeInt(hero.storageItems.size());
                                    for (int i = 0; i < hero.storageItems.size(); i++) {
                                        out.writeInt(((UnitEntry) hero.storageItems.elementAt(i)).id);
                                    }
                                    out.writeInt(hero.storageCounts.size());
                                    for (int i = 0; i < hero.storageCounts.size(); i++) {
                                        out.writeInt(Integer.parseInt(String.valueOf(hero.storageCounts.elementAt(i))));
                                    }
                                    out.writeInt(hero.storageGrades.size());
                                    for (int i = 0; i < hero.storageGrades.size(); i++) {
                                        out.writeInt(Integer.parseInt(String.valueOf(hero.storageGrades.elementAt(i))));
                                    }
                                    for (int i = 0; i < hero.taskSlots.length; i++) {
                                        // Every row is written with the length of row 0.
                                        for (int j = 0; j < hero.taskSlots[0].length; j++) {
                                            out.writeInt(hero.taskSlots[i][j]);
                                        }
                                    }
                                    for (int i = 0; i < hero.huntsOpened.length; i++) {
                                        out.writeInt(hero.huntsOpened[i]);
                                    }
                                    for (int i = 0; i < hero.recipeKnown.length; i++) {
                                        out.writeInt(hero.recipeKnown[i]);
                                    }
                                    for (int i = 0; i < hero.skillSlots.length; i++) {
                                        out.writeInt(hero.skillSlots[i]);
                                    }
                                    for (int i = 0; i < hero.unlockFlags.length; i++) {
                                        out.writeInt(hero.unlockFlags[i]);
                                    }
                                    for (int i = 0; i < hero.equippedItems.length; i++) {
                                        out.writeInt(hero.equippedItems[i]);
                                    }
                                    out.writeInt(hero.huntRow);
                                    out.writeInt(hero.money);
                                    out.writeInt(hero.hp);
                                    out.writeInt(hero.mp);
                                    out.writeInt(hero.stamina);
                                    out.writeInt(hero.maxHp);
                                    out.writeInt(hero.maxMp);
                                    out.writeInt(hero.maxStamina);
                                    out.writeInt(hero.huntPoints);
                                    out.writeInt(hero.rank);
                                    out.writeInt(hero.experience);
                                    out.writeInt(hero.attackPower);
                                    out.writeInt(hero.defense);
                                    out.writeInt(hero.critChance);
                                    out.writeInt(hero.tier);
                                    out.writeInt(hero.experience);
                                    out.writeInt(hero.weaponType);
                                    out.writeInt(GameHost.instance.game.state);
                                    out.writeBoolean(hero.hasPet);
                                    byte[] bytes = stream.toByteArray();
                                    // Record 2 receives the whole byte array at once.
                                    GameHost.instance.store.writeRecord(2, bytes, 0, bytes.length);
                                    out.close();
                                    stream.close();
                                } catch (Exception e) {
                                    // A failed save goes back to the prompt instead of "saved".
                                    e.printStackTrace();
                                    saveStage = 0;
                                    break;
                                }
                                saveStage = 2;
                                break;
                            }
                            default:
                                break;
                        }
                        // On the first frame the save panel enters state 12 at stage 0; later
                        // frames keep the current stage.
                        if (state != 12) {
                            saveStage = 0;
                            setState(12);
                        }
                        GameHost.instance.game.setStatusText(0, 3, -1, "");
                        break;
                    }
                    if (dialogOption == 1) {
                        // state != 6 keeps openItemPanel from running again if this branch is reached
                        // with state 6 already set.
                        if (state != 6) {
                            itemPanelType = 0;
                            openItemPanel();
                            return;
                        }
                        break;
                    }
                    if (dialogOption == 2) {
                        GameHost.instance.game.drawFramedBox(graphics, 60, -202, 120, 110, 0, panelSlide, true);
                        graphics.setColor(0xFFFF00);
                        graphics.drawString("当前兽猎称号", 120, -160 + panelSlide, Graphics.BOTTOM | Graphics.HCENTER);
                        // Rank pictures are indexed by rank - 1.
                        graphics.drawImage(GameHost.instance.game.rankImages[hero.rank - 1], 120, -160 + panelSlide + 15, Graphics.VCENTER | Graphics.HCENTER);
                        setState(21);
                        GameHost.instance.game.setStatusText(0, 3, -1, "");
                    }
                    break;
                case 1:
                    if (dialogOption == 0) {
                        drawTaskList();
                        setState(9);
                        break;
                    }
                    if (dialogOption == 1) {
                        drawRankPanel();
                        setState(16);
                        GameHost.instance.game.setStatusText(0, 3, -1, "");
                    }
                    break;
                case 2:
                    // Slot 2's panel is chosen by dialogPhase + dialogOption, as set out on the
                    // dialogPhase field.
                    if (dialogPhase + dialogOption == 3) {
                        drawItemStore();
                        setState(17);
                        break;
                    }
                    if (dialogPhase + dialogOption == 4) {
                        if (state != 6) {
                            itemPanelType = 4;
                            openItemPanel();
                            return;
                        }
                        break;
                    }
                    if (dialogPhase + dialogOption == 5) {
                        drawUpgradeItems();
                        setState(18);
                        break;
                    }
                    if (dialogPhase + dialogOption == 6) {
                        if (state != 6) {
                            itemPanelType = 5;
                            openItemPanel();
                            return;
                        }
                        break;
                    }
                    if (dialogPhase + dialogOption == 2) {
                        drawCollectPanel();
                        setState(10);
                        GameHost.instance.game.setStatusText(12, 3, -1, "");
                    }
                    break;
                case 3:
                    if (dialogOption == 0) {
                        drawRareItems();
                        setState(19);
                        break;
                    }
                    if (dialogOption == 1) {
                        if (state != 6) {
                            itemPanelType = 2;
                            openItemPanel();
                            return;
                        }
                    }
                    break;
                case 4:
                    if (dialogOption == 0) {
                        drawRecipeList();
                        setState(11);
                        break;
                    }
                    if (dialogOption == 1) {
                        drawWeaponTabs();
                        // weaponIndex is seeded from hitCount only when the state is first entered,
                        // so later key changes survive the following frames.
                        if (state != 20) {
                            weaponIndex = hero.weaponType;
                            setState(20);
                        }
                        GameHost.instance.game.setStatusText(0, 3, -1, "");
                    }
                    break;
                default:
                    // A slot without a panel closes everything at once.
                    GameHost.instance.game.commandBarShown = false;
                    GameHost.instance.game.commandBarOpen = false;
                    panelOpen = false;
                    panelSlide = 0;
                    break;
            }
            if (!panelClosing) {
                // Slide in by 30 per frame, clamping at 320.
                if (panelSlide < 320) {
                    panelSlide += 30;
                    if (panelSlide >= 320) {
                        panelSlide = 320;
                        return;
                    }
                }
            } else {
                // Slide out by 30 per frame; at 0 the panel closes and the dialog (state 4)
                // resumes with input locked to it.
                if (panelSlide > 0) {
                    panelSlide -= 30;
                    return;
                }
                panelSlide = 0;
                panelOpen = false;
                panelClosing = false;
                GameHost.instance.game.commandBarShown = true;
                GameHost.instance.game.commandBarOpen = true;
                avatarImage = null;
                setState(4);
            }
        }
    }

    /**
     * Slides in with avatar header and 3 weapon type buttons.
     */
    private void drawWeaponTabs() {
        if (avatarImage == null) {
            try {
                avatarImage = Image.createImage("/touxiang/touxiang4.png");
            } catch (IOException _e) {
            }
        }
        // Right-anchored portrait (0x18 is RIGHT | TOP) whose right edge slides from x 580 to 260.
        graphics.drawImage(avatarImage, 580 - panelSlide, 80, Graphics.TOP | Graphics.RIGHT);

        // The frame and button helpers receive the unshifted y and panelSlide as separate
        // arguments, while direct drawImage and drawString calls add panelSlide themselves.
        GameHost.instance.game.drawFramedBox(graphics, 60, -222, 120, 120, 0, panelSlide, false);

        for (int i = 0; i < 3; i++) {
            GameHost.instance.game.drawButton(graphics, 64, 118 + i * 30 - 320, 112, 21, 0, panelSlide, 2, weaponIndex == i);
            graphics.setColor(0xFFFFFF);
            // Each name sits 30 pixels below the previous one, matching its button.
            graphics.drawString(weaponTypeNames[i], 120, 118 + i * 30 - 320 + panelSlide + 1, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Skill list panel with detail view.
     */
    private void drawTaskList() {
        if (avatarImage == null) {
            try {
                avatarImage = Image.createImage("/touxiang/touxiang1.png");
            } catch (IOException _e) {
            }
        }
        graphics.drawImage(avatarImage, -340 + panelSlide, 80, Graphics.TOP | Graphics.LEFT);

        // With 8 rows the frame's y is 280 - 168 - 352 = -240 before the slide (80 once shown),
        // and it is 200 pixels tall.
        GameHost.instance.game.drawFramedBox(graphics, 130, 280 - visibleRows * 21 - 320 - 32, 110, visibleRows * 21 + 32, 0, panelSlide, true);

        if (detailView == 1) {
            // Detail view panel
            GameHost.instance.game.setStatusText(12, 3, -1, "");
            graphics.drawImage(GameHost.instance.game.buttonImages[9], 135, 280 - visibleRows * 21 - 320 - 22 + panelSlide, Graphics.TOP | Graphics.LEFT);

            GameHost.instance.game.drawNumberRight(graphics, 200, 280 - visibleRows * 21 - 320 - 15 + panelSlide, selectedEntry.cost);
            graphics.drawImage(GameHost.instance.game.iconImages[13], 200, 280 - visibleRows * 21 - 320 - 15 + panelSlide, Graphics.TOP | Graphics.LEFT);

            GameHost.instance.game.drawButton(graphics, 134, 280 - visibleRows * 21 - 320 - 8, 102, 21, 0, panelSlide, 2, false);
            graphics.drawImage(GameHost.instance.game.buttonImages[5], 185, 280 - visibleRows * 21 - 320 - 8 + 3 + panelSlide, Graphics.TOP | Graphics.HCENTER);

            GameHost.instance.game.drawButton(graphics, 134, 280 - visibleRows * 21 - 320 - 8 + 21 + UiFonts.fontHeight + 2, 102, 21, 0, panelSlide, 2, false);
            graphics.drawImage(GameHost.instance.game.buttonImages[6], 185, 280 - visibleRows * 21 - 320 - 8 + 21 + UiFonts.fontHeight + 2 + 3 + panelSlide, Graphics.TOP | Graphics.HCENTER);

            // details is a comma list here; its second value is drawn as a number.
            String[] detailTokens = TextUtil.split(selectedEntry.details, ",");
            GameHost.instance.game.drawNumberRight(graphics, 190, 280 - visibleRows * 21 - 320 - 8 + 42 + UiFonts.fontHeight + 2 + 3 + panelSlide, Integer.parseInt(detailTokens[1]));
            graphics.drawImage(GameHost.instance.game.iconImages[13], 191, 280 - visibleRows * 21 - 320 - 8 + 42 + UiFonts.fontHeight + 2 + 3 + panelSlide, Graphics.TOP | Graphics.LEFT);

            GameHost.instance.game.drawButton(graphics, 134, 280 - visibleRows * 21 - 320 - 8 + 42 + (UiFonts.fontHeight << 1), 102, 21, 0, panelSlide, 2, false);
            graphics.drawImage(GameHost.instance.game.buttonImages[8], 185, 280 - visibleRows * 21 - 320 - 8 + 42 + (UiFonts.fontHeight << 1) + 3 + panelSlide, Graphics.TOP | Graphics.HCENTER);

            graphics.setColor(0xFFFFFF);
            graphics.drawString(selectedEntry.name, 185, 280 - visibleRows * 21 - 320 - 8 + 21 + 1 + panelSlide, Graphics.TOP | Graphics.HCENTER);

            for (int li = 0; li < descriptionLines.size(); li++) {
                graphics.drawString((String) descriptionLines.elementAt(li), 133,
                        280 - visibleRows * 21 - 320 - 8 + 42 + (UiFonts.fontHeight << 1) + 21 + panelSlide + li * UiFonts.fontHeight, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // List view panel
            GameHost.instance.game.setStatusText(6, 3, -1, "");
            graphics.drawImage(GameHost.instance.game.buttonImages[0], 135, 280 - visibleRows * 21 - 320 - 22 + panelSlide, Graphics.TOP | Graphics.LEFT);

            // Clip to the list band, y 105 to 270, so rows pushed down by listShift are cut off.
            graphics.setClip(0, 273 - visibleRows * 21, 240, visibleRows * 21 - 3);
            // Nine row backgrounds; rows after index 2 move down by listShift, opening a gap under
            // the current rank.
            for (int i = 0; i < 9; i++) {
                graphics.setColor(0x4C2936);
                graphics.fillRect(135, 273 - visibleRows * 21 + i * 21 + (i > 2 ? listShift : 0) - 320 + panelSlide, 100, 19);
                graphics.setColor(0xA05943);
                graphics.fillRect(134, 273 - visibleRows * 21 + i * 21 + (i > 2 ? listShift : 0) - 320 + panelSlide, 1, 19);
                graphics.fillRect(235, 273 - visibleRows * 21 + i * 21 + (i > 2 ? listShift : 0) - 320 + panelSlide, 1, 19);
            }
            for (int i = 0; i < 9; i++) {
                // Rank wheel: row i shows rank (i + 9 + scrollRow) % 11, so row 2 always shows
                // scrollRow, just above the gap; with scrollRow 0, row 0 shows rank 9. Ranks below
                // hero.rank use their own picture, others the one 10 places later.
                graphics.drawImage(GameHost.instance.game.rankImages[(i + 9 + scrollRow) % 11 + ((i + 9 + scrollRow) % 11 < hero.rank ? 0 : 10)], 186,
                        276 - visibleRows * 21 + i * 21 + scrollOffset + (i > 2 ? listShift : 0) - 320 + panelSlide, Graphics.TOP | Graphics.HCENTER);
            }
            if (listOpen) selectorSprite.setSequence(1); else selectorSprite.setSequence(0);
            selectorSprite.drawAt(graphics, 187, 275 - (visibleRows - 3) * 21 - 13 - 320 + panelSlide);
            selectorSprite.nextFrame();
            updateScroll();
            // Entries are drawn only once the gap is fully open. Entries past hero.huntsOpened[row]
            // are grey, and those before the newest open one get a check mark.
            if (listShift == listLimit) {
                graphics.setColor(0x561A2E);
                graphics.fillRect(134, 273 - (visibleRows - 3) * 21 + (UiFonts.fontHeight + 2) * cursorRow, 102, UiFonts.fontHeight + 2);
                graphics.setColor(0xFFFFFF);
                for (int i = 0; i < listGroups[scrollRow][1]; i++) {
                    if (i < hero.huntsOpened[scrollRow]) {
                        graphics.setColor(0xFFFFFF);
                    } else {
                        graphics.setColor(0xAAAAAA);
                    }
                    selectedEntry = (StageData) GameHost.instance.game.questTables[0]
                            .get(Integer.valueOf(String.valueOf(listGroups[scrollRow][0] + i)));
                    graphics.drawString(selectedEntry.name, 186, 273 - (visibleRows - 3) * 21 + 1 + (UiFonts.fontHeight + 2) * i, Graphics.TOP | Graphics.HCENTER);
                    if (i < hero.huntsOpened[scrollRow] - 1) {
                        graphics.drawImage(GameHost.instance.game.iconImages[15], 227, 278 - (visibleRows - 3) * 21 + 1 + (UiFonts.fontHeight + 2) * i, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
        }

        // Restores the full-screen clip for the rest of the frame.
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Rank list with current points and the points needed for the selected rank.
     */
    private void drawRankPanel() {
        // Skipped entirely while the integrity check (isChecksum19Invalid) fails.
        if (GameCanvas.isChecksum19Invalid()) {
            return;
        }
        if (avatarImage == null) {
            try {
                avatarImage = Image.createImage("/touxiang/touxiang1.png");
            } catch (IOException _e) {
            }
        }
        graphics.drawImage(avatarImage, -340 + panelSlide, 130, Graphics.TOP | Graphics.LEFT);

        GameHost.instance.game.drawFramedBox(graphics, 130, 280 - visibleRows * 21 - 320 - 32, 110, visibleRows * 21 + 32, 0, panelSlide, true);
        graphics.drawImage(GameHost.instance.game.buttonImages[1], 135, 280 - visibleRows * 21 - 320 - 22 + panelSlide, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 273 - visibleRows * 21, 240, visibleRows * 21 - 3);
        for (int i = 0; i < 9; i++) {
            graphics.setColor(0x4C2936);
            graphics.fillRect(135, 273 - visibleRows * 21 + i * 21 + (i > 2 ? listShift : 0) - 320 + panelSlide, 98, 19);
            graphics.setColor(0xA05943);
            graphics.fillRect(134, 273 - visibleRows * 21 + i * 21 + (i > 2 ? listShift : 0) - 320 + panelSlide, 1, 19);
            graphics.fillRect(235, 273 - visibleRows * 21 + i * 21 + (i > 2 ? listShift : 0) - 320 + panelSlide, 1, 19);
        }
        for (int i = 0; i < 9; i++) {
            graphics.drawImage(GameHost.instance.game.rankImages[(i + 9 + scrollRow) % 11 + ((i + 9 + scrollRow) % 11 < hero.rank ? 0 : 10)], 186,
                    276 - visibleRows * 21 + i * 21 + scrollOffset + (i > 2 ? listShift : 0) - 320 + panelSlide, Graphics.TOP | Graphics.HCENTER);
        }
        if (listOpen) selectorSprite.setSequence(1); else selectorSprite.setSequence(0);
        selectorSprite.drawAt(graphics, 187, 275 - (visibleRows - 3) * 21 - 13 - 320 + panelSlide);
        updateScroll();
        selectorSprite.nextFrame();
        graphics.setClip(0, 0, 240, 320);
        // Side box with the hero's huntPoints and the threshold for the row on the wheel, the same
        // pair state 16 compares when buying that rank.
        GameHost.instance.game.drawFramedBox(graphics, 57, 280 - visibleRows * 21 - 320 - 32, 73, 88, 0, panelSlide, false);
        GameHost.instance.game.drawButton(graphics, 61, 280 - visibleRows * 21 - 320 - 32 + 12, 65, 21, 0, panelSlide, 2, false);
        graphics.drawImage(GameHost.instance.game.buttonImages[15], 93, 280 - visibleRows * 21 - 320 - 32 + 15 + panelSlide, Graphics.TOP | Graphics.HCENTER);
        GameHost.instance.game.drawNumberLeft(graphics, 87, 280 - visibleRows * 21 - 320 - 32 + 36 + panelSlide, hero.huntPoints);
        GameHost.instance.game.drawButton(graphics, 61, 280 - visibleRows * 21 - 320 - 32 + 12 + 34, 65, 21, 0, panelSlide, 2, false);
        graphics.drawImage(GameHost.instance.game.buttonImages[16], 93, 280 - visibleRows * 21 - 320 - 32 + 15 + 34 + panelSlide, Graphics.TOP | Graphics.HCENTER);
        GameHost.instance.game.drawNumberLeft(graphics, 87, 280 - visibleRows * 21 - 320 - 32 + 36 + 34 + panelSlide, hero.rankCosts[scrollRow]);
    }

    /**
     * Collect-task detail panel.
     */
    private void drawCollectPanel() {
        if (avatarImage == null) {
            try {
                avatarImage = Image.createImage("/touxiang/touxiang2.png");
            } catch (IOException _e) {
            }
        }
        graphics.drawImage(avatarImage, -340 + panelSlide, 80, Graphics.TOP | Graphics.LEFT);

        GameHost.instance.game.drawFramedBox(graphics, 130, -250, 110, 215, 0, panelSlide, true);

        for (int i = 0; i < 4; i++) {
            GameHost.instance.game.drawButton(graphics, 134, 95 + i * (21 + UiFonts.fontHeight) - 320, 102, 21, 0, panelSlide, 2, false);
            graphics.drawImage(GameHost.instance.game.buttonImages[i + 5], 185, 98 + i * (21 + UiFonts.fontHeight) - 320 + panelSlide, Graphics.TOP | Graphics.HCENTER);
        }
        graphics.setColor(0xFFFFFF);
        graphics.drawString("收集任务", 135, -240 + panelSlide, Graphics.TOP | Graphics.LEFT);
        // Loaded lazily from questTables[1] by task number; onKey clears it whenever the task
        // changes.
        if (selectedEntry == null) {
            selectedEntry = (StageData) GameHost.instance.game.questTables[1]
                    .get(Integer.valueOf(String.valueOf(cursorRow)));
            descriptionLines = TextUtil.wrapText(selectedEntry.description, UiFonts.font, 105, "");
        }
        graphics.drawString(selectedEntry.name, 185, -203 + panelSlide, Graphics.TOP | Graphics.HCENTER);
        // Task number shown as cursorRow + 1 of 9.
        GameHost.instance.game.drawNumberRight(graphics, 222, -240 + panelSlide + 5, cursorRow + 1);
        GameHost.instance.game.drawNumberLeft(graphics, 230, -240 + panelSlide + 5, 9);
        graphics.drawImage(GameHost.instance.game.iconImages[10], 222, -240 + panelSlide + 5, Graphics.TOP | Graphics.LEFT);

        // details holds a single number here, unlike the skill entries.
        GameHost.instance.game.drawNumberRight(graphics, 190, 280 - visibleRows * 21 - 320 - 8 + 34 + UiFonts.fontHeight + 2 + 3 + panelSlide, Integer.parseInt(selectedEntry.details));
        graphics.drawImage(GameHost.instance.game.iconImages[13], 191, 280 - visibleRows * 21 - 320 - 8 + 34 + UiFonts.fontHeight + 2 + 3 + panelSlide, Graphics.TOP | Graphics.LEFT);
        // level indexes the game's enemyLabels array.
        graphics.drawString(GameHost.instance.game.enemyLabels[selectedEntry.level], 185, -203 + panelSlide + 2 * (21 + UiFonts.fontHeight), Graphics.TOP | Graphics.HCENTER);

        for (int li = 0; li < descriptionLines.size(); li++) {
            graphics.drawString((String) descriptionLines.elementAt(li), 135,
                    -203 + panelSlide + 3 * (21 + UiFonts.fontHeight) + li * UiFonts.fontHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Recipe list with detail view and purchase confirmation.
     */
    private void drawRecipeList() {
        if (avatarImage == null) {
            try {
                avatarImage = Image.createImage("/touxiang/touxiang4.png");
            } catch (IOException _e) {
            }
        }
        graphics.drawImage(avatarImage, -300 + panelSlide, 80, Graphics.TOP | Graphics.LEFT);
        GameHost.instance.game.drawFramedBox(graphics, 130, 280 - visibleRows * 21 - 320 - 32, 110, visibleRows * 21 + 32, 0, panelSlide, true);
        if (detailView == 1) {
            GameHost.instance.game.setStatusText(12, 3, -1, "");
            graphics.drawImage(GameHost.instance.game.buttonImages[9], 135, 280 - visibleRows * 21 - 320 - 22 + panelSlide, Graphics.TOP | Graphics.LEFT);
            GameHost.instance.game.drawNumberLeft(graphics, 185, 280 - visibleRows * 21 - 320 - 15 + panelSlide, selectedEntry.cost);
            GameHost.instance.game.drawButton(graphics, 134, 280 - visibleRows * 21 - 320 - 8, 102, 21, 0, panelSlide, 2, false);
            graphics.drawImage(GameHost.instance.game.buttonImages[5], 185, 280 - visibleRows * 21 - 320 - 8 + 3 + panelSlide, Graphics.TOP | Graphics.HCENTER);
            GameHost.instance.game.drawButton(graphics, 134, 280 - visibleRows * 21 - 320 - 8 + 21 + UiFonts.fontHeight + 2, 102, 21, 0, panelSlide, 2, false);
            graphics.drawImage(GameHost.instance.game.buttonImages[6], 185, 280 - visibleRows * 21 - 320 - 8 + 21 + UiFonts.fontHeight + 2 + 3 + panelSlide, Graphics.TOP | Graphics.HCENTER);
            GameHost.instance.game.drawScrollingText(graphics, 134, 280 - visibleRows * 21 - 320 - 8 + 42 + UiFonts.fontHeight + 2 + panelSlide, 100, UiFonts.fontHeight << 1, selectedEntry.details);
            GameHost.instance.game.drawButton(graphics, 134, 280 - visibleRows * 21 - 320 - 8 + 42 + UiFonts.fontHeight * 3, 102, 21, 0, panelSlide, 2, false);
            graphics.drawImage(GameHost.instance.game.buttonImages[8], 185, 280 - visibleRows * 21 - 320 - 8 + 42 + UiFonts.fontHeight * 3 + 3 + panelSlide, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(selectedEntry.name, 185, 280 - visibleRows * 21 - 320 - 8 + 21 + 1 + panelSlide, Graphics.TOP | Graphics.HCENTER);
            for (int li = 0; li < descriptionLines.size(); li++) {
                graphics.drawString((String) descriptionLines.elementAt(li), 133,
                        280 - visibleRows * 21 - 320 - 8 + 42 + UiFonts.fontHeight * 3 + 21 + panelSlide + li * UiFonts.fontHeight, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            GameHost.instance.game.setStatusText(6, 3, -1, "");
            graphics.drawImage(GameHost.instance.game.buttonImages[0], 135, 280 - visibleRows * 21 - 320 - 22 + panelSlide, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 273 - visibleRows * 21, 240, visibleRows * 21 - 3);
            for (int i = 0; i < 9; i++) {
                graphics.setColor(0x4C2936);
                graphics.fillRect(135, 273 - visibleRows * 21 + i * 21 + (i > 2 ? listShift : 0) - 320 + panelSlide, 100, 19);
                graphics.setColor(0xA05943);
                graphics.fillRect(134, 273 - visibleRows * 21 + i * 21 + (i > 2 ? listShift : 0) - 320 + panelSlide, 1, 19);
                graphics.fillRect(235, 273 - visibleRows * 21 + i * 21 + (i > 2 ? listShift : 0) - 320 + panelSlide, 1, 19);
            }
            for (int i = 0; i < 9; i++) {
                graphics.drawImage(GameHost.instance.game.rankImages[(i + 9 + scrollRow) % 11 + ((i + 9 + scrollRow) % 11 < hero.rank ? 0 : 10)], 186,
                        276 - visibleRows * 21 + i * 21 + scrollOffset + (i > 2 ? listShift : 0) - 320 + panelSlide, Graphics.TOP | Graphics.HCENTER);
            }
            if (listOpen) selectorSprite.setSequence(1); else selectorSprite.setSequence(0);
            selectorSprite.drawAt(graphics, 187, 275 - (visibleRows - 3) * 21 - 13 - 320 + panelSlide);
            selectorSprite.nextFrame();
            updateScroll();
            if (listShift == listLimit) {
                graphics.setColor(0x561A2E);
                graphics.fillRect(134, 273 - (visibleRows - 3) * 21 + (UiFonts.fontHeight + 2) * cursorRow, 102, UiFonts.fontHeight + 2);
                for (int i = 0; i < itemGroups[scrollRow][1]; i++) {
                    // Known recipes (recipeKnown 1) are white with a check mark, others grey.
                    if (hero.recipeKnown[itemGroups[scrollRow][0] + i] == 1) {
                        graphics.setColor(0xFFFFFF);
                    } else {
                        graphics.setColor(0xAAAAAA);
                    }
                    selectedEntry = (StageData) GameHost.instance.game.questTables[2]
                            .get(Integer.valueOf(String.valueOf(itemGroups[scrollRow][0] + i)));
                    graphics.drawString(selectedEntry.name, 186, 273 - (visibleRows - 3) * 21 + 1 + (UiFonts.fontHeight + 2) * i, Graphics.TOP | Graphics.HCENTER);
                    if (hero.recipeKnown[itemGroups[scrollRow][0] + i] == 1) {
                        graphics.drawImage(GameHost.instance.game.iconImages[15], 227, 278 - (visibleRows - 3) * 21 + 1 + (UiFonts.fontHeight + 2) * i, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
        // The confirmation dialog is drawn over the panel while one is pending.
        if (GameHost.instance.game.confirmPending) {
            GameHost.instance.game.drawConfirmDialog(graphics, GameHost.instance.game.confirmType);
        }
    }

    // ==================== State 17: Item store ====================

    /**
     * Item grid with a purchase panel for the selected item.
     */
    private void drawItemStore() {
        if (avatarImage == null) {
            try {
                avatarImage = Image.createImage("/touxiang/touxiang2.png");
            } catch (IOException _e) {
            }
        }
        graphics.drawImage(avatarImage, -410 + panelSlide, 80, Graphics.TOP | Graphics.LEFT);

        graphics.drawImage(GameHost.instance.game.frameImages[10], 100, -75 + panelSlide, Graphics.TOP | Graphics.LEFT);
        GameHost.instance.game.drawNumberLeft(graphics, 160, -63 + panelSlide, hero.money);
        GameHost.instance.game.drawFramedBox(graphics, 100, -250, 140, 182, 0, panelSlide, true);
        graphics.drawImage(GameHost.instance.game.buttonImages[12], 105, -240 + panelSlide, Graphics.TOP | Graphics.LEFT);
        GameHost.instance.game.drawButton(graphics, 104, -225, 132, 21, 0, panelSlide, 2, false);
        graphics.drawImage(GameHost.instance.game.buttonImages[10], 120, -221 + panelSlide, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(GameHost.instance.game.buttonImages[11], 200, -221 + panelSlide, Graphics.TOP | Graphics.LEFT);
        GameHost.instance.game.drawNumberRight(graphics, 222, -240 + panelSlide + 5, pageIndex + 1);
        // Page count shown as 4.
        GameHost.instance.game.drawNumberLeft(graphics, 230, -240 + panelSlide + 5, 4);
        graphics.drawImage(GameHost.instance.game.iconImages[10], 222, -240 + panelSlide + 5, Graphics.TOP | Graphics.LEFT);

        // Draws up to four items from key page * 4, stopping after key 15.
        for (int i = pageIndex * pageSize; i < pageIndex * pageSize + 4 && i <= 15; i++) {
            selectedItem = (UnitEntry) GameHost.instance.game.itemTable.get(Integer.valueOf(String.valueOf(i)));
            graphics.drawImage(GameHost.instance.game.frameImages[11], 105, 117 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide, Graphics.TOP | Graphics.LEFT);
            GameHost.instance.game.drawButton(graphics, 137, 127 + (i - pageIndex * pageSize) * 31 - 320, 99, 21, 0, panelSlide, 1, itemCursor == i - pageIndex * pageSize);
            graphics.drawImage(GameHost.instance.game.itemIcons[selectedItem.icon], 121, 133 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide, Graphics.VCENTER | Graphics.HCENTER);
            graphics.drawImage(GameHost.instance.game.itemNameImages[selectedItem.id], 139, 131 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide, Graphics.TOP | Graphics.LEFT);
            GameHost.instance.game.drawNumberRight(graphics, 220, 135 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide, selectedItem.price);
            graphics.drawImage(GameHost.instance.game.iconImages[13], 220, 135 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide, Graphics.TOP | Graphics.LEFT);
        }
        // Purchase panel
        if (detailOpen == 1) {
            GameHost.instance.game.setStatusText(4, 3, -1, "");
            GameHost.instance.game.drawFramedBox(graphics, 65, -220, 110, 90, 0, panelSlide, false);
            graphics.drawImage(GameHost.instance.game.buttonImages[18], 65, -230 + panelSlide, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < 4; i++) {
                graphics.drawImage(GameHost.instance.game.buttonImages[i + 19], 70, -210 + panelSlide + i * 19, Graphics.TOP | Graphics.LEFT);
                if (i < 3) {
                    GameCanvas.drawBorder(graphics, 69, -210 + panelSlide + i * 19 + 14, 102, 0);
                }
            }
            // The purchase panel shows the cursor item's price and the total price * quantity,
            // which is what fire charges.
            selectedItem = (UnitEntry) GameHost.instance.game.itemTable.get(Integer.valueOf(String.valueOf(itemCursor + pageIndex * pageSize)));
            graphics.drawImage(GameHost.instance.game.itemNameImages[selectedItem.id], 110, -210 + panelSlide, Graphics.TOP | Graphics.LEFT);
            GameHost.instance.game.drawNumberRight(graphics, 140, -187 + panelSlide, purchaseCount);
            graphics.drawImage(GameHost.instance.game.iconImages[11], 130 + arrowWobble[arrowFrame], -186 + panelSlide, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(GameHost.instance.game.iconImages[12], 145 - arrowWobble[arrowFrame], -186 + panelSlide, Graphics.TOP | Graphics.HCENTER);
            arrowFrame++;
            if (arrowFrame >= arrowWobble.length) {
                arrowFrame = 0;
            }
            GameHost.instance.game.drawNumberRight(graphics, 140, -168 + panelSlide, selectedItem.price);
            graphics.drawImage(GameHost.instance.game.iconImages[13], 140, -168 + panelSlide, Graphics.TOP | Graphics.LEFT);
            GameHost.instance.game.drawNumberRight(graphics, 140, -149 + panelSlide, selectedItem.price * purchaseCount);
            graphics.drawImage(GameHost.instance.game.iconImages[13], 140, -149 + panelSlide, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // Leaving selectedItem on the cursor's item is what onKey's purchase relies on.
        selectedItem = (UnitEntry) GameHost.instance.game.itemTable.get(Integer.valueOf(String.valueOf(itemCursor + pageIndex * pageSize)));
        GameHost.instance.game.setStatusText(5, 3, -1, selectedItem.name);
    }

    // ==================== State 18: Upgrade item store ====================

    /**
     * Item grid with a slide-in panel listing the required materials.
     */
    private void drawUpgradeItems() {
        if (avatarImage == null) {
            try {
                avatarImage = Image.createImage("/touxiang/touxiang2.png");
            } catch (IOException _e) {
            }
        }
        graphics.drawImage(avatarImage, -420 + panelSlide, 80, Graphics.TOP | Graphics.LEFT);

        // Reset each frame; the checks below can only clear it.
        canAfford = true;
        graphics.drawImage(GameHost.instance.game.frameImages[10], 100, -75 + panelSlide, Graphics.TOP | Graphics.LEFT);
        GameHost.instance.game.drawNumberLeft(graphics, 160, -63 + panelSlide, hero.money);
        GameHost.instance.game.drawFramedBox(graphics, 100, -250, 140, 182, 0, panelSlide, true);

        graphics.drawImage(GameHost.instance.game.buttonImages[13], 105, -240 + panelSlide, Graphics.TOP | Graphics.LEFT);
        GameHost.instance.game.drawButton(graphics, 104, -225, 132, 21, 0, panelSlide, 2, false);
        graphics.drawImage(GameHost.instance.game.buttonImages[14], 120, -221 + panelSlide, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(GameHost.instance.game.buttonImages[11], 200, -221 + panelSlide, Graphics.TOP | Graphics.LEFT);
        GameHost.instance.game.drawNumberRight(graphics, 217, -240 + panelSlide + 5, pageIndex + 1);
        GameHost.instance.game.drawNumberLeft(graphics, 225, -240 + panelSlide + 5, 9);
        graphics.drawImage(GameHost.instance.game.iconImages[10], 217, -240 + panelSlide + 5, Graphics.TOP | Graphics.LEFT);

        // Keys 67 to 101 (i up to 34), four per page.
        for (int i = pageIndex * pageSize; i < pageIndex * pageSize + 4 && i <= 34; i++) {
            selectedItem = (UnitEntry) GameHost.instance.game.itemTable.get(Integer.valueOf(String.valueOf(i + 67)));
            graphics.drawImage(GameHost.instance.game.frameImages[11], 105, 117 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide, Graphics.TOP | Graphics.LEFT);
            GameHost.instance.game.drawButton(graphics, 137, 127 + (i - pageIndex * pageSize) * 31 - 320, 99, 21, 0, panelSlide, 1, itemCursor == i - pageIndex * pageSize);
            graphics.drawImage(GameHost.instance.game.itemIcons[selectedItem.icon], 121, 133 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide, Graphics.VCENTER | Graphics.HCENTER);
            // A check mark shows rows that the game's canCraft accepts; a failure on the cursor
            // row clears canAfford.
            if (GameHost.instance.game.canCraft(selectedItem.materials, selectedItem.price)) {
                graphics.drawImage(GameHost.instance.game.iconImages[15], 126, 133 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide + 5, Graphics.VCENTER | Graphics.HCENTER);
            } else if (itemCursor == i - pageIndex * pageSize) {
                canAfford = false;
            }
            graphics.drawImage(GameHost.instance.game.itemNameImages[selectedItem.id], 139, 131 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide, Graphics.TOP | Graphics.LEFT);
            GameHost.instance.game.drawNumberRight(graphics, 225, 135 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide, selectedItem.price);
            graphics.drawImage(GameHost.instance.game.iconImages[13], 225, 135 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide, Graphics.TOP | Graphics.LEFT);
        }
        // The materials panel slides on detailSlide, separate from panelSlide; when closing
        // reaches 0 it returns before drawing, so only the grid shows that frame.
        if (detailOpen == 1) {
            if (!closeRequested) {
                if (detailSlide < 320) {
                    detailSlide += 30;
                    if (detailSlide >= 320) detailSlide = 320;
                }
            } else {
                if (detailSlide <= 0) {
                    detailSlide = 0;
                    detailOpen = 0;
                    closeRequested = false;
                    return;
                }
                detailSlide -= 30;
            }

            GameHost.instance.game.setStatusText(4, 3, -1, "");
            GameHost.instance.game.drawFramedBox(graphics, 20, -250, 200, 182, 0, detailSlide, false);
            GameHost.instance.game.drawButton(graphics, 24, -240, 192, 21, 0, detailSlide, 2, false);
            graphics.drawImage(GameHost.instance.game.buttonImages[23], 34, -235 + detailSlide, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(GameHost.instance.game.buttonImages[24], 104, -235 + detailSlide, Graphics.TOP | Graphics.LEFT);
            selectedItem = (UnitEntry) GameHost.instance.game.itemTable.get(Integer.valueOf(String.valueOf(itemCursor + pageIndex * pageSize + 67)));
            // Up to four material rows from the id,count pairs; each shows inventory plus storage,
            // the storage count and the required count, with a check when enough is held. A short
            // row clears canAfford.
            String[] costTokens = TextUtil.split(selectedItem.materials, ",");
            priceTotal = selectedItem.price;
            for (int i = 0; i < 4; i++) {
                graphics.drawImage(GameHost.instance.game.frameImages[11], 25, 112 + i * 31 - 320 + detailSlide, Graphics.TOP | Graphics.LEFT);
                GameHost.instance.game.drawButton(graphics, 57, 122 + i * 31 - 320, 159, 21, 0, detailSlide, 1, false);
                if (costTokens.length > 1 && i << 1 < costTokens.length) {
                    materialItem = (UnitEntry) GameHost.instance.game.itemTable.get(Integer.valueOf(costTokens[i << 1]));
                    carriedCount = hero.getInventoryCount(materialItem.id);
                    storedCount = hero.getStorageCount(materialItem.id);
                    requiredCount = Integer.parseInt(costTokens[(i << 1) + 1]);
                    graphics.drawImage(GameHost.instance.game.itemIcons[materialItem.icon], 41, 128 + i * 31 - 320 + detailSlide, Graphics.VCENTER | Graphics.HCENTER);
                    graphics.drawImage(GameHost.instance.game.itemNameImages[materialItem.id], 58, 126 + i * 31 - 320 + detailSlide, Graphics.TOP | Graphics.LEFT);
                    GameHost.instance.game.drawNumberRight(graphics, 140, 130 + i * 31 - 320 + detailSlide, carriedCount + storedCount);
                    graphics.drawImage(GameHost.instance.game.iconImages[14], 140, 130 + i * 31 - 320 + detailSlide, Graphics.TOP | Graphics.LEFT);
                    GameHost.instance.game.drawNumberRight(graphics, 152, 130 + i * 31 - 320 + detailSlide, storedCount);
                    graphics.drawImage(GameHost.instance.game.iconImages[10], 160, 130 + i * 31 - 320 + detailSlide, Graphics.TOP | Graphics.LEFT);
                    GameHost.instance.game.drawNumberLeft(graphics, 165, 130 + i * 31 - 320 + detailSlide, requiredCount);
                    if (carriedCount + storedCount >= requiredCount) {
                        graphics.drawImage(GameHost.instance.game.iconImages[15], 190, 128 + i * 31 - 320 + detailSlide, Graphics.TOP | Graphics.LEFT);
                    } else {
                        canAfford = false;
                    }
                }
            }
            GameHost.instance.game.drawNumberRight(graphics, 210, -208 + detailSlide, priceTotal);
            graphics.drawImage(GameHost.instance.game.iconImages[13], 210, -208 + detailSlide, Graphics.TOP | Graphics.LEFT);
            return;
        }
        selectedItem = (UnitEntry) GameHost.instance.game.itemTable.get(Integer.valueOf(String.valueOf(itemCursor + pageIndex * pageSize + 67)));
        priceTotal = selectedItem.price;

        // Without the materials panel, an arrow bobs under the grid.
        graphics.drawImage(GameHost.instance.game.arrowImages[4], 120 + arrowWobble[arrowFrame], -244 + panelSlide + 189, Graphics.TOP | Graphics.HCENTER);
        arrowFrame++;
        if (arrowFrame >= arrowWobble.length) {
            arrowFrame = 0;
        }
        GameHost.instance.game.setStatusText(5, 3, -1, selectedItem.name);
    }

    // ==================== State 19: Rare item store ====================

    /**
     * Rare item grid with a slide-in panel listing the required materials.
     */
    private void drawRareItems() {
        if (avatarImage == null) {
            try {
                avatarImage = Image.createImage("/touxiang/touxiang3.png");
            } catch (IOException _e) {
            }
        }
        graphics.drawImage(avatarImage, -324 + panelSlide, 85, Graphics.TOP | Graphics.LEFT);

        canAfford = true;
        graphics.drawImage(GameHost.instance.game.frameImages[10], 100, -75 + panelSlide, Graphics.TOP | Graphics.LEFT);
        GameHost.instance.game.drawNumberLeft(graphics, 160, -63 + panelSlide, hero.money);
        GameHost.instance.game.drawFramedBox(graphics, 100, -250, 140, 182, 0, panelSlide, true);

        graphics.drawImage(GameHost.instance.game.buttonImages[17], 105, -240 + panelSlide, Graphics.TOP | Graphics.LEFT);
        GameHost.instance.game.drawButton(graphics, 104, -225, 132, 21, 0, panelSlide, 2, false);
        graphics.drawImage(GameHost.instance.game.buttonImages[14], 120, -221 + panelSlide, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(GameHost.instance.game.buttonImages[11], 200, -221 + panelSlide, Graphics.TOP | Graphics.LEFT);
        GameHost.instance.game.drawNumberRight(graphics, 217, -240 + panelSlide + 5, pageIndex + 1);
        GameHost.instance.game.drawNumberLeft(graphics, 225, -240 + panelSlide + 5, 6);
        graphics.drawImage(GameHost.instance.game.iconImages[10], 217, -240 + panelSlide + 5, Graphics.TOP | Graphics.LEFT);

        // Rare keys 112 to 134 (i up to 22), four per page.
        for (int i = pageIndex * pageSize; i < pageIndex * pageSize + 4 && i <= 22; i++) {
            selectedItem = (UnitEntry) GameHost.instance.game.itemTable.get(Integer.valueOf(String.valueOf(i + 67 + 45)));
            graphics.drawImage(GameHost.instance.game.frameImages[11], 105, 117 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide, Graphics.TOP | Graphics.LEFT);
            GameHost.instance.game.drawButton(graphics, 137, 127 + (i - pageIndex * pageSize) * 31 - 320, 99, 21, 0, panelSlide, 1, itemCursor == i - pageIndex * pageSize);
            graphics.drawImage(GameHost.instance.game.itemIcons[selectedItem.icon], 121, 133 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide, Graphics.VCENTER | Graphics.HCENTER);
            // Same affordability marking as the upgrade store.
            if (GameHost.instance.game.canCraft(selectedItem.materials, selectedItem.price)) {
                graphics.drawImage(GameHost.instance.game.iconImages[15], 126, 133 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide + 5, Graphics.VCENTER | Graphics.HCENTER);
            } else if (itemCursor == i - pageIndex * pageSize) {
                canAfford = false;
            }
            graphics.drawImage(GameHost.instance.game.itemNameImages[selectedItem.id], 139, 131 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide, Graphics.TOP | Graphics.LEFT);
            GameHost.instance.game.drawNumberRight(graphics, 225, 135 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide, selectedItem.price);
            graphics.drawImage(GameHost.instance.game.iconImages[13], 225, 135 + (i - pageIndex * pageSize) * 31 - 320 + panelSlide, Graphics.TOP | Graphics.LEFT);
        }
        // Slide-in detail panel
        if (detailOpen == 1) {
            if (!closeRequested) {
                if (detailSlide < 320) {
                    detailSlide += 30;
                    if (detailSlide >= 320) detailSlide = 320;
                }
            } else {
                if (detailSlide <= 0) {
                    detailSlide = 0;
                    detailOpen = 0;
                    closeRequested = false;
                    return;
                }
                detailSlide -= 30;
            }

            // The rare store uses text set 13 where the upgrade store uses 4.
            GameHost.instance.game.setStatusText(13, 3, -1, "");
            GameHost.instance.game.drawFramedBox(graphics, 20, -250, 200, 182, 0, detailSlide, false);
            GameHost.instance.game.drawButton(graphics, 24, -240, 192, 21, 0, detailSlide, 2, false);
            graphics.drawImage(GameHost.instance.game.buttonImages[23], 34, -235 + detailSlide, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(GameHost.instance.game.buttonImages[24], 104, -235 + detailSlide, Graphics.TOP | Graphics.LEFT);
            selectedItem = (UnitEntry) GameHost.instance.game.itemTable.get(Integer.valueOf(String.valueOf(itemCursor + pageIndex * pageSize + 67 + 45)));
            // priceTotal and canAfford computed here are what fire in state 19 charges and checks.
            String[] costTokens = TextUtil.split(selectedItem.materials, ",");
            priceTotal = selectedItem.price;
            for (int i = 0; i < 4; i++) {
                graphics.drawImage(GameHost.instance.game.frameImages[11], 25, 112 + i * 31 - 320 + detailSlide, Graphics.TOP | Graphics.LEFT);
                GameHost.instance.game.drawButton(graphics, 57, 122 + i * 31 - 320, 159, 21, 0, detailSlide, 1, false);
                if (costTokens.length > 1 && i << 1 < costTokens.length) {
                    materialItem = (UnitEntry) GameHost.instance.game.itemTable.get(Integer.valueOf(costTokens[i << 1]));
                    carriedCount = hero.getInventoryCount(materialItem.id);
                    storedCount = hero.getStorageCount(materialItem.id);
                    requiredCount = Integer.parseInt(costTokens[(i << 1) + 1]);
                    graphics.drawImage(GameHost.instance.game.itemIcons[materialItem.icon], 41, 128 + i * 31 - 320 + detailSlide, Graphics.VCENTER | Graphics.HCENTER);
                    graphics.drawImage(GameHost.instance.game.itemNameImages[materialItem.id], 58, 126 + i * 31 - 320 + detailSlide, Graphics.TOP | Graphics.LEFT);
                    GameHost.instance.game.drawNumberRight(graphics, 140, 130 + i * 31 - 320 + detailSlide, carriedCount + storedCount);
                    graphics.drawImage(GameHost.instance.game.iconImages[14], 140, 130 + i * 31 - 320 + detailSlide, Graphics.TOP | Graphics.LEFT);
                    GameHost.instance.game.drawNumberRight(graphics, 152, 130 + i * 31 - 320 + detailSlide, storedCount);
                    graphics.drawImage(GameHost.instance.game.iconImages[10], 160, 130 + i * 31 - 320 + detailSlide, Graphics.TOP | Graphics.LEFT);
                    GameHost.instance.game.drawNumberLeft(graphics, 165, 130 + i * 31 - 320 + detailSlide, requiredCount);
                    if (carriedCount + storedCount >= requiredCount) {
                        graphics.drawImage(GameHost.instance.game.iconImages[15], 190, 128 + i * 31 - 320 + detailSlide, Graphics.TOP | Graphics.LEFT);
                    } else {
                        canAfford = false;
                    }
                }
            }
            GameHost.instance.game.drawNumberRight(graphics, 210, -208 + detailSlide, priceTotal);
            graphics.drawImage(GameHost.instance.game.iconImages[13], 210, -208 + detailSlide, Graphics.TOP | Graphics.LEFT);
            return;
        }
        selectedItem = (UnitEntry) GameHost.instance.game.itemTable.get(Integer.valueOf(String.valueOf(itemCursor + pageIndex * pageSize + 67 + 45)));
        priceTotal = selectedItem.price;
        // Arrow hint under the grid, as in the upgrade store.
        graphics.drawImage(GameHost.instance.game.arrowImages[4], 120 + arrowWobble[arrowFrame], -244 + panelSlide + 189, Graphics.TOP | Graphics.HCENTER);
        arrowFrame++;
        if (arrowFrame >= arrowWobble.length) {
            arrowFrame = 0;
        }
        GameHost.instance.game.setStatusText(13, 3, -1, selectedItem.name);
    }

    /**
     * Advances the list slide, then the one-row scroll animation of the rank wheel.
     */
    private void updateScroll() {
        // listShift follows listOpen by 20 per frame, staying within 0 and listLimit.
        if (listOpen) {
            if (listShift < listLimit) {
                listShift += 20;
                if (listShift > listLimit) listShift = listLimit;
            }
        } else if (listShift > 0) {
            listShift -= 20;
            if (listShift < 0) listShift = 0;
        }

        // A positive step grows by 3 per frame; after 7 frames it reaches 21 and the wheel moves
        // back one rank, wrapping from 0 to 10. A negative step moves forward, wrapping from 10 to
        // 0.
        if (scrollOffset > 0) {
            scrollOffset += 3;
            if (scrollOffset >= 21) {
                scrollOffset = 0;
                if (scrollRow > 0) {
                    scrollRow--;
                    return;
                }
                scrollRow = 10;
                return;
            }
        } else if (scrollOffset < 0) {
            scrollOffset -= 3;
            if (scrollOffset <= -21) {
                scrollOffset = 0;
                if (scrollRow < 10) {
                    scrollRow++;
                    return;
                }
                scrollRow = 0;
            }
        }
    }
}
