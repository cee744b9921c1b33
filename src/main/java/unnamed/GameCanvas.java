/*
 * A 176 x 208 MIDP canvas that draws and drives most of the game's screens: story text that
 * scrolls up, a countdown, a dialog box with portraits, a popup shortcut menu, storage and
 * inventory panels, equipment and skill panels, quest tabs, crafting, tooltips, floating damage
 * numbers, item drops, the loading screen, the scrolling title backdrop and black strip wipes. The
 * no-argument constructor reads '#' and '|' separated text resources into Hashtables and string
 * arrays that the panels then look up by Integer key. Each draw method is called once per frame
 * and also moves its own slide, blink and cursor animations, so a draw call is one tick of that
 * screen. The key handlers only change cursor, page and mode fields, and the next draw call reads
 * them. The constructor that takes a MIDlet runs a start-up path instead: it decrypts the packed
 * resource with RC4, using a SHA-1 derived key and a trailing SHA-1 check, shows the image it
 * holds for 32 frames of 64 ms, then calls the MIDlet.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import J2ME.MyMIDlet;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

    public static int levelWidth;
    public PlayerState hero;
    public String labels[];
    public Image logoImage;
    private int frameCounter;
    private String[] menuTexts;
    /**
     * Index into pages for drawTextScroll. The back command icon is hidden only while it is 1.
     */
    int pageIndex;
    private Vector records;
    /**
     * Set by drawTextScroll once the last wrapped line has scrolled above y 100. reset clears it.
     */
    boolean textScrollDone;
    public int score;
    private int skillRow;
    private int marqueeScroll;
    private int scrollMax;
    public boolean countdownRunning;

    /**
     * The countdown's middle field. drawCountdown refills it to 60 by taking one from
     * countdownMinutes.
     */
    public int countdownSeconds;
    /**
     * The countdown's fastest field. It drops by 3 per drawn frame, so a refill of 60 lasts 20
     * frames before a second is taken.
     */
    public int countdownTicks;
    public int gameTick;
    private Image frameImage;
    private String[][][] textPages;
    public int textIndex;
    public boolean dialogShown;
    public boolean dialogClosing;
    /**
     * Row of dialogScript that drawDialog shows. When its last entry is closed, handleDialogKey
     * uses it to pick the next state.
     */
    public int dialogueStep;
    /**
     * Entry within dialogScript[dialogueStep]. beginEvent and the close path of handleDialogKey
     * put it back to 0.
     */
    public int dialogEntry;
    /**
     * Pixels by which the dialog box is shrunk from both top and bottom. 0 is fully open, and the
     * box opens by 2 per frame and closes by 2 per frame.
     */
    public int dialogSlide;
    /**
     * Frame counter for the "more" cursor in the dialog box. It wraps to 0 after 10,000,000 so the
     * modulo test never meets an overflowed value.
     */
    private int blinkTicks;
    /**
     * Vertical lift of the dialog cursor, 0 or 2, flipped every 6 frames.
     */
    private int blinkPhase;
    private Image portrait;
    private Image panelImage;
    private int[] itemCounts;
    /**
     * Row of the popup cursor within the current page, 0 to 4.
     */
    public int popupRow;
    /**
     * Page of the popup menu, 0 to 2. previousPage and nextPage wrap it.
     */
    public int popupPage;
    /**
     * How far the popup panel has slid in from the right, 0 to 76, stepped by adjustPanel.
     */
    public int popupSlide;
    /**
     * Pixel offset of the popup cursor while it moves between rows. Its sign gives the direction
     * and 0 means idle.
     */
    public int popupRowShift;
    public int comboCount;
    /**
     * When set, drawPanel draws only the confirm dialog of type confirmType. drawTabPanel clears
     * it when the current tab has no task.
     */
    public boolean confirmPending;
    public int confirmType;
    /**
     * Three tables of StageData keyed by Integer id, one per quest tab, filled by the first three
     * table loaders.
     */
    public Hashtable[] questTables;
    /**
     * SkillRecord entries keyed by Integer id. The crafting panel looks up ids 0 to 11 in it.
     */
    private Hashtable recipeTable;
    /**
     * UnitEntry records keyed by Integer item id, used whenever an id must become an icon, a name,
     * a price or a bonus.
     */
    public Hashtable itemTable;
    public Image[] popupImages;
    public Image[] iconImages;
    private Image[] countdownDigits;
    public Image[] rankImages;
    private Image hudImage;
    private Image[] commandImages;
    public Image[] frameImages;
    public Image[] buttonImages;
    public Image[] itemNameImages;
    public Image[] itemIcons;
    public Image[] arrowImages;
    private Image[] digitImages;
    public Sprite shortcutHint;
    public Sprite deathSprite;
    public Image shadowImage;
    public Sprite petSprite;
    public Image hpBarFrame;
    public Image arrowImage;
    public J2ME.GameObject currentEnemy;
    public boolean exitRequested;
    public boolean enemyHit;
    /**
     * HUD animation switch. 1 starts the item-use sprite, and any value from 0 runs animFrame once
     * through bobOffsets before it is set back to -1.
     */
    public int mode;
    private boolean itemEffectShown;
    private Sprite itemEffectSprite;
    private Image bannerImage;
    private String marqueeText;
    private int barSlideX;
    private int barSlideY;
    boolean soundEnabled;
    /**
     * Direction of the command bar slide: true slides it in, false slides it out until
     * commandBarShown clears.
     */
    public boolean commandBarOpen;
    private int leftCommand;
    private int spawnCount;
    private int delay;
    private String statusText;
    private int listIndex;
    private int listTop;
    private int marqueeWidth;
    private int currentMode;
    private String[] messageLines;
    /**
     * Brightness step shared by all focused buttons. drawButton moves it between -1 and 51.
     */
    private int pulse;
    private boolean pulseFalling;
    /**
     * Current page of whichever list is open. The storage list and the skill panel both use it,
     * and the skill panel sets it to 0 while sliding in.
     */
    public int listPage;
    /**
     * Rows per page for the storage and recipe lists. The constructor sets it to 4.
     */
    public int pageSize;
    /**
     * Cursor in a sub-menu (0 to 2) or the chosen quantity (1 to choiceCount), depending on the
     * panel. After an action it goes back to 1.
     */
    public int choiceIndex;
    public int scrollOffset;
    public int maxScroll;
    private int animFrame;
    private int animFrame2;
    private UnitEntry currentItem;
    /**
     * Eight-frame bounce pattern, 0 up to 2 and back, used by the bobbing arrows and the HUD
     * animation.
     */
    private int[] bobOffsets;
    private int pauseTicks;
    /**
     * Row of the inventory grid cursor. It may also sit on locked rows past hero.tier.
     */
    private int cursorRow;
    private int cursorLimit;
    /**
     * Columns in the inventory grid. The cell index is row * gridCols + col.
     */
    public int gridCols;
    private int cursorCol;
    /**
     * The panel type last passed to drawItemPanel. confirm and the move methods read it to decide
     * what a key does in the sub-menu.
     */
    private int actionType;
    private int actionTarget;
    private int actionValue;
    public boolean panelVisible;
    /**
     * Vertical slide of the current panel. Every y position adds panelOffset, and 208 is the
     * resting place.
     */
    public int panelOffset;
    public Image[] infoImages;
    private int logoFrame;
    /**
     * Ids of the quick-use items as decimal strings, built by collectItemIds. It is null when
     * there are none.
     */
    public String[] quickItemIds;
    public int quickItemIndex;
    public int quickItemCount;
    /**
     * Choices in the equipment picker. Entry 0 is always "-1", the empty choice, and the rest are
     * item ids as strings.
     */
    private String[] pickerItems;
    private int pickerIndex;
    /**
     * First picker entry shown in the five-entry window.
     */
    private int pickerTop;
    /**
     * Equipment slot under the cursor, 0 to 3. Slot 0 adds to attackPower and the others add to
     * defense.
     */
    private int equipRow;
    private int[] slotHints;
    private int repeatCount;
    /**
     * Two numbers per row read from /data/skill.txt, indexed by weaponType * 5 + skill row.
     */
    private int[][] skillValues;
    private int gridHeight;
    private int gridWidth;
    /**
     * True while the skill panel waits for a slot, 0 to 2, to receive the chosen skill.
     */
    public boolean choosingSlot;
    private int slotCursor;
    private int cursorTicks;
    public int tabIndex;
    private StageData record;
    private int playerLevel;
    private int playerExp;
    private String[] confirmLabels;
    private int scrolledLines;
    /**
     * Whole lines that fit in the drawScrollingText window, height / fontHeight.
     */
    private int visibleLines;
    private int scrollPixels;
    private int scrollDirection;
    /**
     * Frame counter for drawScrollingText. It counts to 3 between pixel steps and to 20 while
     * waiting at either end.
     */
    private int idleTicks;
    /**
     * Cached wrapped lines for drawScrollingText. Setting it to null rebuilds the lines and
     * restarts the scroll.
     */
    public Vector scrollTextLines;
    public boolean tooltipShown;
    /**
     * Cached wrapped lines of the current tooltip. They are rebuilt when tooltipIndex changes.
     */
    private Vector tooltipLines;
    private int tooltipHeight;
    /**
     * Direction of the tooltip arrow: 0 moves right and 1 moves left, between offsets -2 and 2.
     */
    private int arrowPhase;
    private int arrowOffset;
    public String[] noticeTexts;
    public int tooltipIndex;
    private int lastTooltipIndex;
    private SkillRecord currentRecipe;
    private boolean wipeRunning;
    /**
     * Crafting progress, 0 to 100. It goes up by 2 per frame while the bar is shown, so a craft
     * takes 50 frames.
     */
    private int progressValue;
    private Image craftImage;
    private int recipePanelY;
    int collisionGrid[][];
    private Image[] smallDigits;
    private Image[] largeDigits;
    /**
     * Row of floatingScores whose flags drawFloatingScores also reads for every entry.
     */
    int scoreIndex;
    public boolean dropsActive;
    /**
     * Active drops as EntityData in world coordinates. frame holds the item id, and width and
     * height hold the remaining slide.
     */
    public Vector drops;
    private Sprite dropSprite;
    private EntityData currentDrop;
    boolean dropPending;
    int pickupX;
    int pickupY;
    private Random random;
    public boolean tipShown;
    public int tipX;
    public int tipY;
    public String tipText;
    private Image[] tipImages;
    private int tipIndex;
    private String[] tipTexts;
    private Vector tipLines;
    /**
     * X of the first copy of the far backdrop layer. Each layer has a second copy, the fields
     * ending in 2.
     */
    private int farX;
    private int midX;
    private int nearX;
    private int farX2;
    private int midX2;
    private int nearX2;
    private int groundX;
    private int groundX2;
    private Image[] menuImages;
    private Image menuOverlay;
    /**
     * Created on first use by drawTransition and reset when the transition ends.
     */
    private ParticleSystem transitionParticles;
    public int volume;
    private boolean pendingReset;
    /**
     * Shared counter of the strip wipe. It drops 2 per frame, and each strip adds 2 per index to
     * it.
     */
    private int wipeOffset;
    private int stripOffset;
    boolean resetDone;
    private int barY;
    /**
     * Twenty entries filled by initResources with the decimal form of the payload's first 80
     * bytes. paint decodes one per frame, and the checksum methods hash entries 5, 7, 14 and 19.
     */
    private static String[] encodedStrings;
    /**
     * Next encodedStrings entry that paint will decode. It stops at 20.
     */
    private int dataOffset = 0;
    /**
     * Frame length in milliseconds for the start-up loop, set to 64 by the MIDlet constructor.
     */
    private int dataPos;
    /**
     * Total start-up time in milliseconds, 2048. At 64 ms per counted frame that is 32 frames.
     */
    private long seedA;
    /**
     * Start-up time counted in whole frames of dataPos, not measured. After the loop it holds
     * exactly 2048, which the checksum methods subtract.
     */
    private static long elapsedTime;
    private static MIDlet midlet;
    private Image scratchImage;
    /**
     * Value the first byte of the payload must have before decryptPayload accepts it.
     */
    private byte headerByte = 2;
    /**
     * RC4 permutation of 0 to 255, set by rc4Init and stepped by rc4Crypt.
     */
    private final byte[] keyBuffer = new byte[256];
    /**
     * RC4 index i carried between rc4Crypt calls, so the key stream continues where the last call
     * stopped.
     */
    private int bufferPos;
    /**
     * RC4 index j, saved along with bufferPos.
     */
    private int bufferLen;
    /**
     * First of the five SHA-1 chaining words. shaH1, mixState, mixTemp and mixIndex are the other
     * four.
     */
    private int readPos;
    private int shaH1;
    private int mixState;
    private int mixTemp;
    private int mixIndex;
    /**
     * Number of message bits already hashed in whole 64-byte blocks, 512 per block.
     */
    private long mixSeed;
    /**
     * Bytes waiting in shaBuffer for a full block, 0 to 63.
     */
    private int mixCount;
    /**
     * 64-byte block buffer. shaFinish sets it to null after use, so a later shaUpdate needs
     * shaInit first.
     */
    private byte[] shaBuffer;
    private int[] shaW;
    /**
     * Becomes 1 when the start-up loop ends. Until then time returns 0, getResourceAsStream and
     * getCurrentDisplayable return null, and paint draws the start-up image.
     */
    private static int initCount;
    /**
     * Packed resource read by the static initializer, replaced by the decrypted payload in
     * initResources and then set to null.
     */
    private static byte[] data;
    private static int xorKey0 = 3172580;
    private static int xorKey2 = -1042405006;
    private static int xorKey4 = -2038479215;
    private static int xorKey6 = -1668554255;
    private static int xorKey8 = -503225551;
    private static int xorKey10 = 55009361;
    private static int xorKey12 = -1484669029;
    /**
     * Expected value for isChecksum14Invalid.
     */
    private static int xorKey14 = -1244020989;
    private static int xorKey16 = 2029390272;
    private static int xorKey18 = 1779230842;
    private static long xorKey1 = 325837835;
    private static long xorKey3 = 825431059;
    private static long xorKey5 = 1943667727;
    private static long xorKey7 = -1013564045;
    private static long xorKey9 = -2048597089;
    private static long xorKey11 = 2029390272;
    private static long xorKey13 = 466586639;
    private static long xorKey15 = 825431059;
    private static long xorKey17 = 2017233866;
    private static long xorKey19 = 3439392;
	public static int screenMode;
	/**
	 * Story progress value. handleDialogKey sets it when a dialog step closes, and confirmSlot
	 * moves it from 19 to 20.
	 */
	public int state;
	boolean autoWalk;
	/**
	 * Cleared, together with autoWalk, when certain dialog steps hand control back to the player.
	 */
	public boolean eventActive;
	private int frameHeight;
	private int frameIndex;
	int pendingAction;

	/**
	 * Y of the first wrapped line in drawTextScroll. It drops 1 per frame while the text scrolls
	 * up.
	 */
	private int pageTextY;
	
	/**
	 * Story pages from /data/page.txt, one per '#' entry.
	 */
	private String[] pages;
	private Vector pageLines;
	private int lineCount;
	/**
	 * First wrapped line still drawn. It rises once more than 9 lines have scrolled.
	 */
	private int firstLine;
	private int scrollLine;
	/**
	 * The countdown's slowest field. startCountdown sets it directly.
	 */
	public int countdownMinutes;
	private Image colonImage;

	/**
	 * Story dialog by step and entry. Field 0 is the text and field 1 is the portrait number as a
	 * string, where -1 means no portrait.
	 */
	private String[][][] dialogScript;
	private Image cursorIcon;
	/**
	 * Only its length matters in the shown code: 11 entries, drawn with popupImages 2 to 12.
	 */
	private int[] popupEntries;
	public int popupPageSize;
    // ========== 常量 ==========
    private static final int NONE = -1;
    /**
     * Full width in pixels of the HP, MP and stamina bars in the battle HUD.
     */
    private static final int BAR_MAX_WIDTH = 44;
    int status;
    public int menuState;
    public int menuIndex;
    public int menuPage;
    public int menuCount;
    public int menuStep;
    public boolean active;
    // ========== Image 对象 ==========
    private Image[] skillImages;
    private Image skillBarImage;
    /**
     * True while the bottom command bar is drawn. It clears itself once the bar has slid fully
     * out.
     */
    boolean commandBarShown;
    private int rightCommand;
    private int helpIndex;
    private int marqueeStart;
    /**
     * Pixels the marquee moves per frame. The constructor sets it to 1.
     */
    private int marqueeSpeed;
    // ========== 字符串数组 ==========
    private String[] helpTexts;
    public int listRow;
    public int panelMode;
    private int choiceCount;
    private int listPanelY;
    public boolean panelClosing;
    public String messageText;
    /**
     * NONE while play goes on, and drawBattleHud draws only then.
     */
    public int gameOverReason;
    private String[] labels2;
    private int gridRows;
    private int itemPanelX;
    private int itemPanelY;
    private int infoPanelY;
    private int actionTimer;

	int screen;
	public int stageCount;
	
	private String[][][] textTable;
	/**
	 * Labels from /data/label.txt, indexed by a quest record's level in drawTabPanel.
	 */
	public String[] enemyLabels;
	private int arrowFrame;
	/**
	 * Frame counter while choosing a skill slot. The slot cursor shows in 4 of every 8 frames.
	 */
	private int slotBlink;
	private int delayTimer;
	private int skillPanelY;
	private UnitEntry slotItem;
	public static int instances;
	public int debugFrame,playerPosx,Xtra;

	private int skillPanelInset;

	private int equipPanelY;  
	public int panelOffsetx;
	public boolean drawBlock;
	public int gameScore;
    private int tabPanelTop,tabPanelInset;
    public static int sequence;
    public String[] texts;
    int stage;
    private Vector entries;
    /** 合成列表当前页 */
    public int recipePage;
    public int bannerCursor;
    /**
     * Recomputed on every drawSynthesisPanel frame. select reads it, so the last drawn frame
     * decides whether crafting may start.
     */
    private boolean canSynthesize;
    /**
     * One row per floating number: x, y, value, frames left and a big-digit flag.
     */
    int[][] floatingScores;
    /**
     * Set to clear every floating number on the next draw.
     */
    public boolean floatsDirty;
    boolean pickupShown;
    public boolean showMessage;
    private Image[] loadingImages;
    private int loadingFrame;
    /**
     * Frame of the particle transition, or -1 when none runs.
     */
    public int transitionFrame;
    boolean wipeDone;
    /**
     * Expected values for isChecksum5Invalid, isChecksum7Invalid and isChecksum19Invalid.
     */
    private static long expectedCheck5 = 1943667727;
    private static long expectedCheck7 = -1013564045;
    private static long expectedCheck19 = 3439392;
    static {
        // Sets up the twenty string slots and the packed data buffer before any constructor runs.
        // Both arrays have a fixed size given as a char constant.
        encodedStrings = new String[20];
        data = new byte['\u0bb3'];
        initCount = 0;
        Object placeholder = null;
        byte[] buffer = new byte['\u0bb3'];

        // Load the packed resource data into the shared buffer
        try {
            // Reads the packed resource with one read call. Any exception, including a missing
            // resource, is swallowed, and a payload that does not check out is later rejected by
            // decryptPayload.
            InputStream stream = "".getClass().getResourceAsStream("/_bb");
            stream.read(data);
            stream.close();
        } catch (Exception ignored) {
        }
    }
	/** Starts a story event's dialog from its first entry. */
	public final void beginEvent() {
		dialogEntry = 0;
		// Clearing laidOut makes drawDialog lay out entry 0 again on its next frame.
		RichText.laidOut = false;
	}

	/**
	 * Puts the story text back below its window so drawTextScroll starts the current page from the
	 * top. Setting pageLines to null makes the next draw wrap the page again.
	 */
	public final void reset() {
		// Starts the text one window height (8 lines) below the top at y 100. With fontHeight 12
		// that is y 196.
		pageTextY = 100 + 8 * UiFonts.fontHeight;
		pageIndex = 0;
		pageLines = null;
		textScrollDone = false;
	}

	public final void drawTextScroll(Graphics g) {
		// Returns while the opening wipe still runs, so no text is drawn behind it.
		if (drawWipe(g, 0)) return;
		// 滚动文本
		if (pageLines == null) {
			// 填装文本
			pageLines = TextUtil.wrapText(pages[pageIndex], UiFonts.font, 126, "~");
			lineCount = pageLines.size();
			firstLine = 0;
			scrollLine = 0;
		} else {
			// 调整坐标
			for (int n = firstLine; n < lineCount; ++n) {
				// At most 10 lines from firstLine are drawn each frame. Each line keeps its
				// absolute y, so lines outside the 8-line window are cut by the clip.
				if (n - firstLine < 10) {
					g.setColor(0xffffff);
					// Clips to the window from y 100, 8 lines tall, then restores the full 176 x
					// 208 clip after each line.
					g.setClip(0, 100, 176, 8 * UiFonts.fontHeight);
					g.drawString(pageLines.elementAt(n) + "", 25, pageTextY + n * UiFonts.fontHeight, Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, 176, 208);
				}
			}
			// Scrolls one pixel per frame until every line has passed above y 100, then sets
			// textScrollDone.
			if (pageTextY > 100 - lineCount * UiFonts.fontHeight) {
				--pageTextY;
				// Counts whole lines scrolled so far. With lineHeight 12, 120 pixels gives scrollLine
				// 10 and firstLine 1, which drops line 0 from the draw loop.
				scrollLine = (100 + 8 * UiFonts.fontHeight - pageTextY) / UiFonts.fontHeight;
				if (scrollLine > 9) firstLine = scrollLine - 9;
			} else {
				textScrollDone = true;
			}
		}
		// 按键返回
		if (pageIndex != 1) g.drawImage(commandImages[9], 176 - 1, 208 - 1, Graphics.RIGHT | Graphics.BOTTOM);
		// Draws the closing wipe on top of the text.
		drawWipe(g, 1);
	}

	public final void drawCountdown(Graphics g) {
		if (!countdownRunning) {
			return;
		}
		// Loads the colon and the ten large digits on first use. A failed load leaves later images
		// null.
		if (colonImage == null || countdownDigits == null) {
			try {
				colonImage = Image.createImage("/app/maohao.png");
				countdownDigits = new Image[10];
				for (int i = 0; i < countdownDigits.length; i++) {
					countdownDigits[i] = Image.createImage("/dScore/" + i + ".png");
				}
			} catch (Exception e) {
			}
		}
		// 每位减到零时向前一位借 60
		if (countdownTicks > 2) {
			countdownTicks -= 3;
		} else if (countdownSeconds > 0) {
			--countdownSeconds;
			countdownTicks = 60;
		} else if (countdownMinutes > 0) {
			--countdownMinutes;
			countdownSeconds = 60;
		}
		// Each field is drawn right-aligned, 20 px per digit. Values below 10 get a leading 0 one
		// digit to the left.
		if (countdownMinutes > 0) {
			drawSmallNumber(g, 80, 70, countdownMinutes);
		} else {
			drawSmallNumber(g, 80, 70, 0);
		}
		g.drawImage(colonImage, 82, 78, Graphics.LEFT | Graphics.TOP);
		if (countdownSeconds > 9) {
			drawSmallNumber(g, 130, 70, countdownSeconds);
		} else if (countdownSeconds > 0) {
			drawSmallNumber(g, 130, 70, countdownSeconds);
			drawSmallNumber(g, 110, 70, 0);
		} else {
			drawSmallNumber(g, 130, 70, 0);
			drawSmallNumber(g, 110, 70, 0);
		}
		g.drawImage(colonImage, 132, 78, Graphics.LEFT | Graphics.TOP);
		if (countdownTicks > 9)
		{
			drawSmallNumber(g, 180, 70, countdownTicks);
			return;
		}
		if (countdownTicks > 0) {
			drawSmallNumber(g, 180, 70, countdownTicks);
			drawSmallNumber(g, 160, 70, 0);
			return;
		} else {
			drawSmallNumber(g, 180, 70, 0);
			drawSmallNumber(g, 160, 70, 0);
		}
	}

	/**
	 * Sets only minutes and zeroes the other two, so drawCountdown's first frame turns one minute
	 * into 60 seconds. drawCountdown draws only while countdownRunning is set, and this method
	 * does not change it.
	 */
	public final void startCountdown(int minutes, int seconds, int ticks) {
		countdownMinutes = minutes;
		countdownSeconds = 0;
		countdownTicks = 0;
	}

	public final void drawDialog(Graphics g) {
		if (!dialogShown) {
			return;
		}
		// Lays out the current entry once, in a 136 px wide area starting 10 px above the two text
		// lines. handleDialogKey clears laidOut to move to the next entry.
		if (!dialogClosing && !RichText.laidOut) {
			RichText.laidOut = true;
			RichText.layout(136,
					208 - (UiFonts.fontHeight << 1) - 10,
					2,
					1,
					dialogScript[dialogueStep][dialogEntry][0]);
		}
		// Loads the blinking "more" cursor image once.
		if (cursorIcon == null) {
			try {
				cursorIcon = Image.createImage("/app/xyy.png");
			} catch (Exception exception1) {
			}
		}
		// The portrait is drawn only while the box is fully open and not closing.
		if (!(dialogSlide > 0 || dialogClosing)) {
			// Field 1 of the entry holds the portrait number, and -1 means none. The image is
			// loaded once per entry, because handleDialogKey sets portrait back to null.
			if (Integer
					.parseInt(dialogScript[dialogueStep][dialogEntry][1]) > -1
					&& portrait == null) {
				try {
					portrait = Image.createImage("/touxiang/touxiang"
							+ Integer
									.parseInt(dialogScript[dialogueStep][dialogEntry][1])
							+ ".png");
				} catch (Exception exception) {
				}
			}
			if (Integer
					.parseInt(dialogScript[dialogueStep][dialogEntry][1]) > -1
					&& portrait != null) {
				// Portrait 0 stands at the left above the box. Portraits 1 and 4 stand at the
				// right. Portrait 3 uses its own x and is raised 5 px like every other number.
				if (Integer
						.parseInt(dialogScript[dialogueStep][dialogEntry][1]) == 0) {
					g.drawImage(portrait, 5, 208
							- (UiFonts.fontHeight << 1) - 15, Graphics.LEFT | Graphics.BOTTOM);
				} else if (Integer
						.parseInt(dialogScript[dialogueStep][dialogEntry][1]) == 1
						|| Integer
								.parseInt(dialogScript[dialogueStep][dialogEntry][1]) == 4) {
					g.drawImage(portrait, 176, 208
							- (UiFonts.fontHeight << 1) - 15, Graphics.RIGHT | Graphics.BOTTOM);
				} else if (Integer
						.parseInt(dialogScript[dialogueStep][dialogEntry][1]) == 3) {
					g.drawImage(portrait, 196,
							208 - (UiFonts.fontHeight << 1) - 20, Graphics.RIGHT | Graphics.BOTTOM);
				} else {
					g.drawImage(portrait, 176,
							208 - (UiFonts.fontHeight << 1) - 20, Graphics.RIGHT | Graphics.BOTTOM);
				}
			}
		}
		// 绘制对话框的边框与底色
		g.setColor(0x4f1a2d);
		// Four nested fills inset by 0, 2, 3 and 4 px give the box its border. They all shrink
		// with dialogSlide.
		g.fillRect(0, 208 - (UiFonts.fontHeight << 1) - 20
				+ dialogSlide, 176, (UiFonts.fontHeight << 1) + 20
				- (dialogSlide << 1));
		g.setColor(0xa05943);
		g.fillRect(0, 208 - (UiFonts.fontHeight << 1) - 20
				+ dialogSlide + 2, 176, (UiFonts.fontHeight << 1) + 20
				- (dialogSlide << 1) - 4);
		g.setColor(0x4f1a2d);
		g.fillRect(
				0,
				208 - (UiFonts.fontHeight << 1) - 20
						+ dialogSlide + 3, 176, (UiFonts.fontHeight << 1) + 20
						- (dialogSlide << 1) - 6);
		g.setColor(0x2c0d1c);
		g.fillRect(
				0,
				208 - (UiFonts.fontHeight << 1) - 20
						+ dialogSlide + 4, 176, (UiFonts.fontHeight << 1) + 20
						- (dialogSlide << 1) - 8);
		// The blink counter runs on every frame the dialog is shown, whatever the slide.
		if (blinkTicks < 10000000) {
			++blinkTicks;
		} else {
			blinkTicks = 0;
		}
		// Trace with fontHeight 12: closing adds 2 per frame while dialogSlide is below 21, so
		// from 0 it reaches 22 after 11 frames, and the next frame hides the box.
		if (dialogSlide > 0 && !dialogClosing) {
			dialogSlide -= 2;
			if (dialogSlide <= 0) {
				dialogSlide = 0;
			}
		} else if (dialogClosing) {
			if (dialogSlide < UiFonts.fontHeight + 9) {
				dialogSlide += 2;
			} else {
				dialogShown = false;
				dialogClosing = false;
			}
		}
		if (dialogSlide <= 0) {
			// The "more" cursor is shown only while RichText.phase is 2.
			if (RichText.phase == 2)
				g.drawImage(cursorIcon, 173,
						198 - blinkPhase, Graphics.RIGHT | Graphics.BOTTOM);
			// Every 6th frame the cursor lift switches between 0 and 2.
			if (blinkTicks % 6 == 0 && blinkPhase == 0) {
				blinkPhase = 2;
			} else if (blinkTicks % 6 == 0) {
				blinkPhase = 0;
			}
			// Text is clipped to the two-line area inside the box.
			g.setClip(
					0,
					208 - (UiFonts.fontHeight << 1) - 10,
					176, (UiFonts.fontHeight << 1) + 4);
			RichText.paint(g);
			g.setClip(0, 0, 176,
					208);
		}
	}

	// -5: 确定键, 53: 数字键 5
	public final void handleDialogKey(int key) {
		// Only the fire key (-5) and the 5 key act. Every other key is ignored here.
		switch (key) {
			case -5:
			case Canvas.KEY_NUM5:
				// Keys are ignored while the box is still sliding or closing.
				if (dialogSlide <= 0 && !dialogClosing) {
					RichText.advance(1);
					// Once the current entry has finished showing, the key moves to the next
					// entry, or on the last entry it closes the box and runs the step's outcome.
					if (RichText.scrollDone) {
						if (dialogEntry < dialogScript[dialogueStep].length - 1) {
							dialogEntry++;
							portrait = null;
							RichText.laidOut = false;
							return;
						}
						// Closing clears the portrait and layout and rewinds to entry 0, so the
						// next step starts clean.
						dialogClosing = true;
						portrait = null;
						RichText.laidOut = false;
						dialogEntry = 0;
						// Most steps only set the next state. A few also give items or tasks, send
						// keys to the hero, or switch screens.
						switch (dialogueStep) {
							case 0:
								state = 1;
								return;
							case 1:
								state = 2;
								return;
							case 2:
								state = 3;
								return;
							case 3:
								state = 4;
								return;
							case 4:
								state = 5;
								GameHost.instance.menuScreen.fadeActive = true;
								return;
							case 5:
								state = 6;
								return;
							// Accepts task 1 with value 2, hands control back, sends the hero key
							// codes -4 and 1000, shows screen 8, and hides the box at once instead
							// of animating it.
							case 6:
								state = 7;
								hero.acceptTask(1, 2);
								eventActive = false;
								autoWalk = false;
								hero.onKey(-4);
								hero.onKey(1000);
								GameHost.instance.showScreen(8);
								dialogSlide = UiFonts.fontHeight + 10;
								dialogShown = false;
								dialogClosing = false;
								return;
							case 7:
								state = 8;
								return;
							// Gives items 0, 1 and 2 (counts 3, 1 and 3) and shows tooltip 25.
							case 17:
								tooltipShown = true;
								tooltipIndex = 25;
								hero.addToInventory(0, 3, false);
								hero.addToInventory(1, 1, false);
								hero.addToInventory(2, 3, false);
								state = 22;
								return;
							case 19:
								hero.leftDashUsed = false;
								state = 25;
								return;
							case 20:
								state = 26;
								return;
							case 21:
								state = 27;
								return;
							case 22:
								state = 30;
								// rank must go up before it is used as an index, so the new rank's
								// first entry opens at huntsOpened[rank - 1].
								hero.rank++;
								hero.huntPoints -= hero.rankCosts[1];
								hero.huntsOpened[hero.rank - 1] = 1;
								GameHost.instance.menuScreen.fadeActive = true;
								return;
							case 23:
								state = 31;
								return;
							// Like step 6, but it accepts task 2 and also sets GameState to stage
							// level 9, mode 0.
							case 24:
								state = 32;
								hero.acceptTask(2, 2);
								eventActive = false;
								autoWalk = false;
								hero.onKey(-4);
								hero.onKey(1000);
								GameHost.instance.showScreen(8);
								dialogSlide = UiFonts.fontHeight + 10;
								dialogShown = false;
								dialogClosing = false;
								GameState.stageLevel = 9;
								GameState.stageMode = 0;
								return;
							case 25:
							// Step 41 leaves state as it is and returns to the hub.
							case 41:
								dialogSlide = UiFonts.fontHeight + 10;
								dialogShown = false;
								dialogClosing = false;
								if (dialogueStep == 41) {
									reset();
									GameHost.instance.showScreen(7);
								} else {
									GameHost.instance.showScreen(7);
								}
								if (dialogueStep == 25) {
									state = 37;
									return;
								}
								break;
							case 26:
								state = 28;
								return;
							// Resets the story text and shows screen 7, while the box keeps its
							// closing animation.
							case 27:
								state = 29;
								reset();
								GameHost.instance.showScreen(7);
								return;
							case 28:
								state = 38;
								return;
							case 29:
								state = 39;
								return;
							case 30:
								state = 40;
								return;
							case 31:
								state = 41;
								return;
							// Hides the box at once, resets the story text and shows screen 7
							// before setting the state.
							case 32:
								dialogSlide = UiFonts.fontHeight + 10;
								dialogShown = false;
								dialogClosing = false;
								reset();
								GameHost.instance.showScreen(7);
								state = 42;
								return;
							case 33:
								state = 43;
								return;
							case 34:
								state = 44;
								return;
							case 35:
								state = 45;
								return;
							case 36:
								state = 46;
								return;
							// Returns control to the player on screen 8 and hides the box at once.
							case 37:
								state = 47;
								eventActive = false;
								autoWalk = false;
								GameHost.instance.showScreen(8);
								dialogSlide = UiFonts.fontHeight + 10;
								dialogShown = false;
								dialogClosing = false;
								return;
							case 38:
								dialogSlide = UiFonts.fontHeight + 10;
								dialogShown = false;
								dialogClosing = false;
								GameHost.instance.showScreen(7);
								state = 48;
								return;
							case 39:
								state = 49;
								System.out.println("come39");
								return;
							case 40:
								System.out.println("come40");
								state = 50;
								return;
							case 42:
								dialogSlide = UiFonts.fontHeight + 10;
								dialogShown = false;
								dialogClosing = false;
								reset();
								GameHost.instance.showScreen(7);
								state = 51;
								return;
							case 43:
								GameHost.instance.menuScreen.fadeActive = true;
								state = 52;
								return;
							case 44:
								state = 53;
								return;
							case 45:
								state = 54;
								return;
							case 46:
								state = 55;
								return;
							case 47:
								dialogSlide = UiFonts.fontHeight + 10;
								dialogShown = false;
								dialogClosing = false;
								reset();
								GameHost.instance.showScreen(7);
								state = 56;
								break;
							default:
								break;
						}
					}
				}
				break;
			default:
				break;
		}
	}

	public final void drawPanel(Graphics g) {
		// Loads the 14 popup images once. Image 0 is the panel, 1 the cursor, and 2 onward the
		// entries.
		if (popupImages == null) {
			try {
				popupImages = new Image[14];
				for (int i = 0; i < 14; i++) {
					popupImages[i] = Image.createImage("/pop/pop" + i
							+ ".png");
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		if (confirmPending) {
			drawConfirmDialog(g, confirmType);
			return;
		}
		// popupSlide is how far the panel has slid in from the right edge, from 0 to 76.
		g.drawImage(popupImages[0], 176 - popupSlide, 208, Graphics.LEFT | Graphics.BOTTOM);
		// The cursor sits on row popupRow, with an 18 px row pitch. popupRowShift is its pixel
		// offset while moving between rows.
		g.drawImage(popupImages[1], 176 - popupSlide + 5, 93 + 18 * popupRow
				+ popupRowShift, Graphics.LEFT | Graphics.TOP);
		// Shows popupPageSize entries per page, starting at popupPage*popupPageSize. Indexes
		// past popupEntries.length are skipped.
		for (int i = popupPage * popupPageSize; i < popupPage * popupPageSize
				+ popupPageSize; i++) {
			if (i < popupEntries.length) {
				g.drawImage(popupImages[i + 2], 176 - popupSlide + 38,
						97 + 18 * (i - popupPage * popupPageSize), Graphics.HCENTER | Graphics.TOP);
			}
		}
		// Page indicator: the current page, iconImages[10], then a fixed total of 3.
		g.drawImage(iconImages[11], 176 - popupSlide + 22, 192, Graphics.HCENTER | Graphics.TOP);
		drawNumberRight(g, 176 - popupSlide + 32, 191,
				popupPage + 1);
		g.drawImage(iconImages[10], 176 - popupSlide + 36, 191, Graphics.HCENTER | Graphics.TOP);
		drawNumberRight(g, 176 - popupSlide + 45, 191, 3);
		g.drawImage(iconImages[12], 176 - popupSlide + 50,
				192, Graphics.HCENTER | Graphics.TOP);
		// 光标逐步移向下一行或上一行
		if (popupRowShift > 0)
		{
			// Page 2 holds only entry 10, because 11 entries at 5 per page leave one, so moving
			// down there just clears the shift.
			if (popupPage >= 2) {
				if (popupRow < 0) {
					popupRowShift += 3;
					if (popupRowShift >= 18) {
						popupRowShift = 0;
						popupRow++;
					}
				} else {
					popupRowShift = 0;
				}
			} else if (popupRow < 4) {
				popupRowShift += 3;
				if (popupRowShift >= 18) {
					popupRowShift = 0;
					popupRow++;
				}
			} else {
				popupRow = 0;
				popupRowShift = 0;
			}
		} else if (popupRowShift < 0) {
			// Moving up takes the same 6 frames. Up from row 0 wraps to row 4 on pages 0 and 1 and
			// stays on row 0 on page 2.
			if (popupRow > 0) {
				popupRowShift -= 3;
				if (popupRowShift <= -18) {
					popupRow--;
				} else {
					return;
				}
			} else if (popupPage < 2) {
				popupRow = 4;
			}
			popupRowShift = 0;
		}
	}

	/**
	 * Flag 0 slides the popup in 13 px per frame and any other value slides it out. It returns
	 * true only on the frame the slide arrives: from 0 it goes 13, 26, ..., 65, then 78, which is
	 * capped to 76 on the 6th frame.
	 */
	public final boolean adjustPanel(int flag)
	{
		if (flag == 0) {
			if (popupSlide < 76) {
				popupSlide += 13;
				if (popupSlide >= 76) {
					popupSlide = 76;
					return true;
				}
			}
		} else if (popupSlide > 0) {
			popupSlide -= 13;
			if (popupSlide <= 0) {
				popupSlide = 0;
				// A full slide-out also sends the cursor back to row 0 of page 0.
				popupRow = 0;
				popupPage = 0;
				return true;
			}
		}
		return false;
	}

	/**
	 * Pages wrap within 0 to 2, matching 11 entries at 5 per page. The cursor goes back to the
	 * first row.
	 */
	public final void previousPage()
	{
		if (popupPage > 0) {
			popupPage--;
		} else {
			popupPage = 2;
		}
		popupRow = 0;
		popupRowShift = 0;
	}

	public final void nextPage() {
		if (popupPage < 2) {
			popupPage++;
		} else {
			popupPage = 0;
		}
		popupRow = 0;
		popupRowShift = 0;
	}

	public final void scrollUp() {
		// A move starts only when the cursor is idle, so repeated presses do not stack while
		// drawPanel animates.
		if (popupRowShift == 0) popupRowShift = -1;
	}
	public final void scrollDown() {
		// Starts a downward move of one row. drawPanel finishes it.
		if (popupRowShift == 0) popupRowShift = 1;
	}

	/**
	 * Records are split on '#' and fields on '|'. Reading stops at the first blank record, so a
	 * trailing '#' is fine and anything after a blank record is ignored. A record with a repeated
	 * id replaces the earlier one. questTables must already hold at least three slots.
	 */
	private void loadFirstTable(String text) {
		Tokenizer recordTokens = new Tokenizer(text, "#");
		Hashtable<Integer, Object> table = new Hashtable<>();
		String entry = "";
		while (recordTokens.hasMoreTokens()
				&& (entry = recordTokens.nextToken()).trim().length() != 0) {
			StageData record = new StageData();
			Tokenizer fieldTokens = new Tokenizer(entry, "|");
			record.id = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.rewardExperience = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.name = fieldTokens.nextToken()
					.trim();
			record.description = fieldTokens.nextToken()
					.trim();
			// The fifth field is read and thrown away. Later numeric fields parse as usual, and a
			// non-number there throws.
			fieldTokens.nextToken()
					.trim();
			record.level = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.cost = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.requiredRank = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			// This field is parsed only to check it is a number. Its value is not stored.
			Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.details = fieldTokens.nextToken()
					.trim();
			// Keys are built with new Integer. Lookups elsewhere use Integer.valueOf, which finds
			// them by equal value.
			table.put(new Integer(record.id), record);
		}
		questTables[0] = table;
	}
	/**
	 * Same record rules as loadFirstTable, with seven fields: id, name, description, a skipped
	 * field, cost, level and details.
	 */
	private void loadSecondTable(String text) {
		Tokenizer recordTokens = new Tokenizer(text, "#");
		Hashtable<Integer, Object> table = new Hashtable<>();
		String entry = "";
		while (recordTokens.hasMoreTokens()
				&& (entry = recordTokens.nextToken()).trim().length() != 0) {
			StageData record = new StageData();
			Tokenizer fieldTokens = new Tokenizer(entry, "|");
			record.id = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.name = fieldTokens.nextToken()
					.trim();
			record.description = fieldTokens.nextToken()
					.trim();
			fieldTokens.nextToken()
					.trim();
			record.cost = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.level = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.details = fieldTokens.nextToken()
					.trim();
			table.put(new Integer(record.id), record);
		}
		questTables[1] = table;
	}

	/**
	 * Same record rules as loadFirstTable, with nine fields: id, name, description, a skipped
	 * field, cost, level, requiredRank, a number that is checked but not stored, and details.
	 */
	private void loadThirdTable(String text) {
		Tokenizer recordTokens = new Tokenizer(text, "#");
		Hashtable<Integer, Object> table = new Hashtable<>();
		String entry = "";
		while (recordTokens.hasMoreTokens()
				&& (entry = recordTokens.nextToken()).trim().length() != 0) {
			StageData record = new StageData();
			Tokenizer fieldTokens = new Tokenizer(entry, "|");
			record.id = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.name = fieldTokens.nextToken()
					.trim();
			record.description = fieldTokens.nextToken()
					.trim();
			fieldTokens.nextToken()
					.trim();
			record.cost = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.level = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.requiredRank = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.details = fieldTokens.nextToken()
					.trim();
			table.put(new Integer(record.id), record);
		}
		questTables[2] = table;
	}
	/**
	 * Same record rules as loadFirstTable, with six fields. materials is a comma list of item id
	 * and count pairs, which canCraft and the crafting panel read.
	 */
	private void loadRecipeTable(String text) {
		Tokenizer recordTokens = new Tokenizer(text, "#");
		Hashtable<Integer, Object> table = new Hashtable<>();
		String entry = "";
		while (recordTokens.hasMoreTokens()
				&& (entry = recordTokens.nextToken()).trim().length() != 0) {
			SkillRecord record = new SkillRecord();
			Tokenizer fieldTokens = new Tokenizer(entry, "|");
			record.id = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.icon = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.resultItem = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.name = fieldTokens.nextToken()
					.trim();
			record.materials = fieldTokens.nextToken()
					.trim();
			record.successChance = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			table.put(new Integer(record.id), record);
		}
		recipeTable = table;
	}
	/**
	 * Same record rules as loadFirstTable. Every record has six fields, and ids above 66 add
	 * bonus, duration and materials, so those records need nine.
	 */
	private void loadItemTable(String text) {
		Tokenizer recordTokens = new Tokenizer(text, "#");
		Hashtable<Integer, Object> table = new Hashtable<>();
		String entry = "";
		while (recordTokens.hasMoreTokens()
				&& (entry = recordTokens.nextToken()).trim().length() != 0) {
			UnitEntry record = new UnitEntry();
			Tokenizer fieldTokens = new Tokenizer(entry, "|");
			record.id = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.type = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.price = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			record.name = fieldTokens.nextToken()
					.trim();
			record.description = fieldTokens.nextToken()
					.trim();
			record.icon = Integer.parseInt(fieldTokens.nextToken()
					.trim());
			// 编号大于 66 的条目带有额外字段
			if (record.id > 66) {
				record.bonus = Integer.parseInt(fieldTokens.nextToken()
						.trim());
				record.duration = Integer.parseInt(fieldTokens.nextToken()
						.trim());
				record.materials = fieldTokens.nextToken()
						.trim();
				table.put(new Integer(record.id), record);
			}
			table.put(new Integer(record.id), record);
		}
		itemTable = table;
	}


    // ========== 方法 ==========
    private void loadBaseImages() {
        // iconImages 13 to 15 and 18 to 20, and frameImages 15 to 18, are filled later by
        // loadStageImages. A failure here stops the rest of this list.
        try {
            // 加载指令图标图片
            commandImages = new Image[15];
            for (int k = 0; k < commandImages.length; k++)
                commandImages[k] = Image.createImage("/app/command" + k + ".png");
            // 加载边框图片
            frameImages = new Image[19];
            // frameImages 0 to 11 come from tiao1 to tiao12. drawFramedBox uses 0 to 9 and the
            // lists use 11.
            for (int k = 0; k < 12; k++)
                frameImages[k] = Image.createImage("/jiemian/tiao" + (k + 1) + ".png");
            // 加载数字及箭头图片
            iconImages = new Image[21];
            // iconImages 0 to 10 are the small digits. drawNumberRight and drawNumberLeft index 0
            // to 9 by digit value.
            for (int k = 0; k < 11; k++)
                iconImages[k] = Image.createImage("/statu/shuzi" + k + ".png");
            iconImages[11] = Image.createImage("/statu/xiaojiantou.png");
            iconImages[12] = Image.createImage("/statu/xiaojiantou2.png");
            iconImages[16] = Image.createImage("/statu/xiaojiantou3.png");
            iconImages[17] = Image.createImage("/statu/xiaojiantou4.png");
            petSprite = new Sprite("/spx/chongwu.sprite", "/spx/chongwu.png");
            shadowImage = Image.createImage("/yh.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按加载步骤分批加载图片
    private void loadStageImages(int step) {
        // drawProgress passes the load percentage as step, so each batch loads only on the frame
        // whose percentage equals its even step. Step 24 loads hpBarFrame, and drawProgress stops
        // calling this once that image exists.
        try {
            if (step == 2) {
                // 快接图片
                shortcutHint = new Sprite("/spx/kuaijie.sprite", "/spx/kuaijie.png");
                arrowImages = new Image[7];
                for (int k = 0; k < arrowImages.length; k++)
                    arrowImages[k] = Image.createImage("/app/all" + (k + 1) + ".png");
            }
            if (step == 6) {
                iconImages[13] = Image.createImage("/statu/g.png");
                iconImages[14] = Image.createImage("/statu/kuohao.png");
                iconImages[15] = Image.createImage("/statu/duihao.png");
                iconImages[18] = Image.createImage("/statu/xinghao.png");
                iconImages[19] = Image.createImage("/statu/jinghao.png");
                iconImages[20] = Image.createImage("/statu/chenghao.png");
            }
            if (step == 8) {
                rankImages = new Image[21];
                for (int k = 0; k < 11; k++)
                    rankImages[k] = Image.createImage("/jibie/" + (k + 1) + ".png");
            }
            // Fills rankImages 11 to 20, so step 8 must already have created the array. Run out of
            // order, this throws and the catch drops the rest of the batch.
            if (step == 10) {
                for (int k = 0; k < 10; k++)
                    rankImages[k + 11] = Image.createImage("/jibie/" + (k + 2) + "-1.png");
                hudImage = Image.createImage("/statu/s1.png");
            }
            if (step == 12) {
                frameImages[15] = Image.createImage("/jiemian/dj1.png");
                frameImages[16] = Image.createImage("/jiemian/dj2.png");
                frameImages[17] = Image.createImage("/jiemian/dj3.png");
                frameImages[18] = Image.createImage("/jiemian/tiao13.png");
            }
            if (step == 14) {
                buttonImages = new Image[35];
                for (int k = 0; k < 35; k++)
                    buttonImages[k] = Image.createImage("/name/name" + (k + 1) + ".png");
            }
            if (step == 16) {
                itemNameImages = new Image[135];
                for (int k = 0; k < 67; k++)
                    itemNameImages[k] = Image.createImage("/name1/name-" + (k + 1) + ".png");
            }
            if (step == 18) {
                for (int k = 0; k < 68; k++) {
                    if (k >= 35 && k <= 44)
                        continue;
                    // Index k + 67 continues after the 67 names from step 16, so this batch fills
                    // slots 67 to 134 of the 135. k 35 to 44 are skipped, which leaves
                    // itemNameImages 102 to 111 null.
                    itemNameImages[k + 67] = Image.createImage("/name2/n" + (k + 1) + ".png");
                }
            }
            if (step == 20) {
                itemIcons = new Image[85];
                for (int k = 0; k < 85; k++)
                    itemIcons[k] = Image.createImage("/icon/icon" + (k + 1) + ".png");
            }
            if (step == 22) {
                skillImages = new Image[15];
                for (int k = 0; k < 15; k++)
                    skillImages[k] = Image.createImage("/skillName/" + (k + 1) + ".png");
            }
            if (step == 24) {
                skillBarImage = Image.createImage("/spx/jineng.png");
                dropSprite = new Sprite("/spx/diaoluowupin.sprite", "/spx/diaoluowupin.png");
                deathSprite = new Sprite("/spx/siwang.sprite", "/spx/siwang.png");
                hpBarFrame = Image.createImage("/app/xuetiao.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws right to left, 5 px per digit, with the last digit's right edge at x. For 305 the 5
     * goes at x, the 0 at x - 5 and the 3 at x - 10. Negative numbers show as 0.
     */
    public final void drawNumberRight(Graphics g, int x, int y, int number) {
        if (number < 0)
            number = 0;
        int divisor = 1;
        String digits = number + "";
        int length = digits.length();
        while (length > 0) {
            // 绘制数字
            g.drawImage(iconImages[(number / divisor) % 10], x, y, Graphics.RIGHT | Graphics.TOP);
            divisor *= 10;
            x -= 5;
            length--;
        }
    }

    /**
     * Draws left to right from x, 5 px per digit, reading each character of the decimal text.
     * Negative numbers show as 0.
     */
    public final void drawNumberLeft(Graphics g, int x, int y, int number) {
        if (number < 0)
            number = 0;
        String digits = number + "";
        for (int k = 0; k < digits.length(); k++) {
            // 绘制数字
            g.drawImage(iconImages[Integer.parseInt(digits.substring(k, k + 1))], x, y, Graphics.LEFT | Graphics.TOP);
            x += 5;
        }
    }

    /**
     * Right-aligned like drawNumberRight, but with the large countdown digits, 20 px per digit and
     * a fixed y of 70. countdownDigits must already be loaded, as drawCountdown does.
     */
    private void drawSmallNumber(Graphics g, int x, int y, int number) {
        if (number < 0)
            number = 0;
        int divisor = 1;
        String digits = number + "";
        int length = digits.length();
        while (length > 0) {
            g.drawImage(countdownDigits[(number / divisor) % 10], x, 70, Graphics.RIGHT | Graphics.TOP);
            divisor *= 10;
            x -= 20;
            length--;
        }
    }

    /**
     * Draws the top-left status bars, the quick item, the item-use effect and the three skill
     * slots. Every position adds offsetX and offsetY.
     */
    public final void drawBattleHud(Graphics g, int offsetX, int offsetY) {
        if (gameOverReason == NONE) {
            g.drawImage(hudImage, offsetX + 0, offsetY + 0, Graphics.LEFT | Graphics.TOP);
            if (mode == 1) {
                // 开始播放道具动画
                itemEffectShown = true;
                if (itemEffectSprite == null)
                    itemEffectSprite = new Sprite("/spx/chidaoju.sprite", "/spx/chidaoju.png");
            }
            // With mode at 0 or above, animFrame runs once through the 8 bob frames and then mode
            // goes back to -1.
            if (mode >= 0) {
                animFrame++;
                if (animFrame > bobOffsets.length - 1) {
                    animFrame = 0;
                    mode = -1;
                }
            }
            g.setColor(0x90FF00);
            // Each bar is BAR_MAX_WIDTH * value / max pixels wide: hp 30 of 60 gives 22 px. A max
            // of 0 would divide by zero.
            g.fillRect(offsetX + 52, offsetY + 4, (BAR_MAX_WIDTH * hero.hp) / hero.maxHp, 1);
            g.setColor(0xEF68FF);
            g.fillRect(offsetX + 52, offsetY + 12, (BAR_MAX_WIDTH * hero.mp) / hero.maxMp, 1);
            g.setColor(0xf5e22b);

            g.fillRect(offsetX + 52, offsetY + 20, (BAR_MAX_WIDTH * hero.stamina) / hero.maxStamina, 1);
            // 绘制快捷道具
            if (quickItemCount > 0) {
                // quickItemCount > 0 shows the quick item; quickItemIds[quickItemIndex] holds the
                // item id as a decimal string, used both as the itemTable key and for the count.
                UnitEntry item = (UnitEntry) itemTable
                        .get(Integer.valueOf("" + quickItemIds[quickItemIndex]));
                g.drawImage(itemIcons[item.icon], offsetX + 142, offsetY + 7, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(iconImages[20], offsetX + 138 + 10, offsetY + 12, Graphics.RIGHT | Graphics.TOP);
                drawNumberLeft(g, offsetX + 138 + 10, offsetY + 11, hero.getInventoryCount(Integer.parseInt(quickItemIds[quickItemIndex])));
            }
            // The item-use sprite plays once. It is dropped on its last frame, and mode 1 creates
            // a new one.
            if (itemEffectShown) {
                // 绘制道具动画
                itemEffectSprite.drawAt(g, offsetX + 40, offsetY + 53);
                // 播放动画
                itemEffectSprite.nextFrame();
                if (itemEffectSprite.getFrame() == itemEffectSprite.getFrameCount() - 1) {
                    itemEffectShown = false;
                    itemEffectSprite = null;
                }
            }
            //绘制技能背景
            g.drawImage(skillBarImage, offsetX + 0, offsetY + 208, Graphics.LEFT | Graphics.BOTTOM);
            //绘制技能
            if (hero.skillSlots[0] != 0)//绘制技能0
                g.drawImage(skillImages[5 + hero.weaponType * 5 + hero.skillSlots[0] - 1], offsetX + 11, offsetY + 278, Graphics.HCENTER | Graphics.VCENTER);
            // The icon index is 5 + weaponType * 5 + slot - 1, and slot 0 means empty: weaponType 1
            // with slot 2 gives 11. Only weaponType 0 or 1 with slots 1 to 5 stays inside the 15
            // loaded icons.
            if (hero.skillSlots[1] != 0)//绘制技能1
                g.drawImage(skillImages[5 + hero.weaponType * 5 + hero.skillSlots[1] - 1], offsetX + 31, offsetY + 292, Graphics.HCENTER | Graphics.VCENTER);
            if (hero.skillSlots[2] != 0)//绘制技能2
                g.drawImage(skillImages[5 + hero.weaponType * 5 + hero.skillSlots[2] - 1], offsetX + 50, offsetY + 307, Graphics.HCENTER | Graphics.VCENTER);
            //绘制按键提示
            g.drawImage(iconImages[18], offsetX + 16, offsetY + 281, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(iconImages[0], offsetX + 36, offsetY + 296, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(iconImages[19], offsetX + 55, offsetY + 310, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * The first two values index commandImages for the left and right command icons, and the third
     * indexes helpTexts. A negative value hides each one. text must not be null, since drawMessage
     * calls length() on it.
     */
    public final void setStatusText(int leftCommand, int rightCommand, int helpIndex, String text) {
        this.leftCommand = leftCommand;
        this.rightCommand = rightCommand;
        this.helpIndex = helpIndex;
        this.statusText = text;
    }

    public final void drawMessage(Graphics g) {
        if (commandBarShown) {
            if (statusText.length() > 0) {
                // Changing the text sets marqueeWidth to -1, so drawMarquee measures the new width and
                // restarts the scroll. marqueeText must be non-null before the first call.
                if (!marqueeText.equals(statusText)) {
                    marqueeText = statusText;
                    marqueeWidth = -1;
                }
            } else if (helpIndex >= 0) {
                if (!marqueeText.equals(helpTexts[helpIndex])) {
                    marqueeText = helpTexts[helpIndex];
                    marqueeWidth = -1;
                }
            }
            if (bannerImage == null) {
                try {
                    bannerImage = Image.createImage("/statu/r1.png");
                } catch (Exception e) {
                }
            }
            // Sliding in moves x by 10 up to 59 and y by 7 up to 29. y goes 7, 14, 21, 28, then is
            // capped to 29 on the 5th frame.
            if (commandBarOpen) {
                if (barSlideX < 59)
                    barSlideX += 10;
                else
                    barSlideX = 59;
                if (barSlideY < 29) {
                    barSlideY += 7;
                    if (barSlideY >= 29)
                        barSlideY = 29;
                }
            } else {
                // Sliding out, commandBarShown clears as soon as either offset reaches 0, and that
                // ends further drawing here.
                if (barSlideX > 0)
                    barSlideX -= 10;
                else {
                    barSlideX = 0;
                    commandBarShown = false;
                }
                if (barSlideY > 0) {
                    barSlideY -= 7;
                    if (barSlideY <= 0) {
                        barSlideY = 0;
                        commandBarShown = false;
                    }
                }
            }
            g.drawImage(bannerImage, 88, 208 - barSlideY, Graphics.HCENTER | Graphics.TOP);
            // 绘制第一个指令图标
            if (leftCommand >= 0) {
                // LEFT|BOTTOM anchor. At barSlideX 59 the icon sits at x 2; at 0 it is 57 px off the
                // left edge.
                g.drawImage(commandImages[leftCommand], barSlideX + 2 - 59, 206, Graphics.LEFT | Graphics.BOTTOM);
            }
            // 绘制第二个指令图标
            if (rightCommand >= 0) {
                // RIGHT|BOTTOM anchor. At barSlideX 59 its right edge is at x 174 of the 176 px
                // screen.
                g.drawImage(commandImages[rightCommand], 233 - barSlideX, 206, Graphics.RIGHT | Graphics.BOTTOM);
            }
            // Once fully slid in, a help text wins over statusText, and the return skips the
            // second marquee.
            if (helpIndex >= 0 && barSlideX == 59) {
                drawMarquee(g, helpTexts[helpIndex], 47, 208, 82);
                return;
            }
            if (statusText.length() != 0)
                drawMarquee(g, statusText, 47, 208, 82);
        }
    }

    /**
     * marqueeWidth caches the text width, -1 means restart. The first pass starts at x 88, later
     * passes at 176, the right edge, and each wraps once the text's right end passes x 0. The full
     * 176 x 208 clip is restored afterwards.
     */
    private void drawMarquee(Graphics graphics, String text, int x, int y, int wide) {
        if (marqueeWidth == -1) {// 重置跑马灯
            marqueeScroll = 0;
            marqueeStart = 88; // 跑马灯起始位置
            marqueeWidth = UiFonts.font.stringWidth(text);
        }


        graphics.setColor(0xffffff);
        graphics.setFont(UiFonts.font);
        graphics.setClip(47, 170, 82, 40);
        graphics.drawString(text, marqueeStart - marqueeScroll, 208, Graphics.LEFT | Graphics.BOTTOM);
        // 文字是否已完全移出左边
        if (marqueeStart - marqueeScroll > -marqueeWidth) // 跑马灯滚动
            marqueeScroll += marqueeSpeed;
        else { // 重置跑马灯
            marqueeScroll = 0;
            marqueeStart = 176;
        }
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Draws a framed box at (x + offsetX, y + offsetY), w by h, clipped to its own bounds. The
     * border and corners are drawn last so they cover the fill and the grid.
     */
    public final void drawFramedBox(Graphics graphics, int x, int y, int w, int h, int offsetX, int offsetY, boolean withGrid) {
        //绘制背景
        graphics.setColor(0x2C0D1C);
        graphics.setClip(x + offsetX, y + offsetY, w, h);
        // The dark fill is inset 4 px on the sides and 9 px at the top and bottom, inside the
        // border tiles.
        graphics.fillRect(x + 4 + offsetX, y + 9 + offsetY, w - 8, h - 18);
        //绘制格子
        if (withGrid) {
            for (int k = 0; k < (w - 8) / 8 + 1; k++)
                graphics.drawImage(frameImages[3], x + offsetX + 4 + (k << 3), y + 9 + offsetY, Graphics.LEFT | Graphics.TOP);
        }
        // 水平边框
        for (int k = 0; k < (w - 28) / 16 + 1; k++) {// 上下
            graphics.drawImage(frameImages[1], x + offsetX + 17 + (k << 4), y + offsetY, Graphics.LEFT | Graphics.TOP);// 上
            graphics.drawImage(frameImages[7], x + offsetX + 17 + (k << 4), y + offsetY + h, Graphics.LEFT | Graphics.BOTTOM);// 下
        }
        // 垂直边框
        for (int k = 0; k < (h - 18) / 10 + 1; k++) {// 左右
            graphics.drawImage(frameImages[9], x + offsetX, y + offsetY + 9 + k * 10, Graphics.LEFT | Graphics.TOP);// 左
            graphics.drawImage(frameImages[9], x + offsetX + w, y + offsetY + 9 + k * 10, Graphics.RIGHT | Graphics.TOP);// 右
        }
        //四角
        graphics.drawImage(frameImages[0], x + offsetX, y + offsetY, Graphics.LEFT | Graphics.TOP);// 左上
        graphics.drawImage(frameImages[2], x + offsetX + w, y + offsetY, Graphics.RIGHT | Graphics.TOP);// 右上
        graphics.drawImage(frameImages[6], x + offsetX, y + offsetY + h, Graphics.LEFT | Graphics.BOTTOM);// 左下
        graphics.drawImage(frameImages[8], x + offsetX + w, y + offsetY + h, Graphics.RIGHT | Graphics.BOTTOM);// 右下
        // Restores the full screen clip for later drawing.
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * A 3-band top and bottom edge on a filled bar. style 0 adds the left cap, 1 the right cap, 2
     * both, and any other value none. Only y takes offsetY; x is used as given.
     */
    public final void drawButton(Graphics graphics, int x, int y, int w, int h, int offsetX, int offsetY, int style, boolean focus) {
        // 绘制矩形
        if (focus)
            graphics.setColor(0x4C + (pulse << 1), 0xC8 - (pulse << 1), 0x29);
        else
            graphics.setColor(0x4C, 0x29, 0x36);
        // pulse advances on every drawButton call, focused or not, bouncing between -1 and 51, so
        // with several buttons per frame the pulse runs faster. At pulse 51 a focused button is
        // 0xB2, 0x62, 0x29.
        if (!pulseFalling) {
            pulse++;
            if (pulse > 50)
                pulseFalling = true;
        } else {
            pulse--;
            if (pulse < 0)
                pulseFalling = false;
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
            graphics.drawImage(frameImages[4], x, y + offsetY, Graphics.LEFT | Graphics.TOP);
        // 绘制右边方框
        if (style == 1 || style == 2)
            graphics.drawImage(frameImages[5], x + w, y + offsetY, Graphics.RIGHT | Graphics.TOP);
    }

    /**
     * Storage list: up to four items per page with name, icon and count. In panelMode 1 a quantity
     * chooser for the selected item is drawn on top.
     */
    public final void drawItemList(Graphics g) {
        // 窗口偏移
        if (panelClosing) {
            // panelClosing slides the panel up 30 px per frame until it is below 0 and resets the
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
        drawFramedBox(g, 18, -32 + listPanelY - 10 - 208, 140, 182, 0, panelOffset, true);
        //绘制文字
        g.setColor(0xffffff);
        g.drawImage(buttonImages[28], 23, -32 + listPanelY - 208 + panelOffset, Graphics.LEFT | Graphics.TOP);
        //按钮
        drawButton(g, 22, -32 + listPanelY + 15 - 208, 132, 21, 0, panelOffset, 2, false);
        g.drawImage(buttonImages[10], 38, -32 + listPanelY + 19 - 208 + panelOffset, Graphics.LEFT | Graphics.TOP);
        g.drawImage(buttonImages[20], 118, -32 + listPanelY + 19 - 208 + panelOffset, Graphics.LEFT | Graphics.TOP);
        //绘制页数
        if (listPage + 1 <= 0)
            drawNumberRight(g, 135, -32 + listPanelY - 208 + panelOffset + 5, 1);
        else
            drawNumberRight(g, 135, -32 + listPanelY - 208 + panelOffset + 5, listPage + 1);
        // Page count by ceiling division: 9 items with pageSize 4 give (9 + 3) / 4 = 3. Empty
        // storage shows 1 instead of 0.
        if ((hero.storageItems.size() + pageSize - 1) / pageSize != 0)
            drawNumberLeft(g, 143, -32 + listPanelY - 208 + panelOffset + 5, (hero.storageItems.size() + pageSize - 1) / pageSize);
        else
            drawNumberLeft(g, 143, -32 + listPanelY - 208 + panelOffset + 5, (hero.storageItems.size() + pageSize - 1) / pageSize + 1);
        g.drawImage(iconImages[10], 135, -32 + listPanelY - 208 + panelOffset + 5, Graphics.LEFT | Graphics.TOP);
        //绘制选项
        animFrame++;
        if (animFrame >= bobOffsets.length)
            animFrame = 0;
        // At most 4 rows are drawn, 31 px apart, whatever pageSize is. storageCounts is read at the
        // same index as storageItems.
        for (int k = listPage * pageSize;
             k < listPage * pageSize + 4 && k >= 0 && k <= hero.storageItems.size() - 1; k++) {
            currentItem = (UnitEntry) hero.storageItems.elementAt(k);
            //绘制框
            g.drawImage(frameImages[11], 23, -32 + listPanelY + 37 + (k - listPage * pageSize) * 31 - 208 + panelOffset, Graphics.LEFT | Graphics.TOP);
            drawButton(g, 55, -32 + listPanelY + 47 + (k - listPage * pageSize) * 31 - 208, 99, 21, 0, panelOffset, 1, listRow == k - listPage * pageSize);
            //绘制图标
            g.drawImage(itemIcons[currentItem.icon], 39, -32 + listPanelY + 53 + (k - listPage * pageSize) * 31 - 208 + panelOffset, Graphics.HCENTER | Graphics.VCENTER);
            //绘制名称
            g.drawImage(itemNameImages[currentItem.id], 57, -32 + listPanelY + 51 + (k - listPage * pageSize) * 31 - 208 + panelOffset, Graphics.LEFT | Graphics.TOP);
            //绘制数量
            drawNumberRight(g, 106, -32 + listPanelY + 55 + (k - listPage * pageSize) * 31 - 208 + panelOffset
                    , Integer.parseInt(hero.storageCounts.elementAt(k) + ""));
        }
        // 绘制数量选择小窗口
        if (panelMode == 1) {
            if (listRow + listPage * pageSize < 0)
                return;
            choiceCount = Integer.parseInt(hero.storageCounts.elementAt(listRow + listPage * pageSize) + "");
            drawFramedBox(g, 33, -12 + listPanelY - 208, 110, 55, 0, panelOffset, false);
            g.drawImage(buttonImages[18], 33, -22 + listPanelY - 208 + panelOffset, Graphics.LEFT | Graphics.TOP);
            //绘制结果按钮
            for (int k = 0; k < 2; k++) {
                g.drawImage(buttonImages[k + 19], 38, -2 + listPanelY - 208 + panelOffset + k * 19, Graphics.LEFT | Graphics.TOP);
                if (k < 1)
                    drawBorder(g, 37, -2 + listPanelY - 208 + panelOffset + k * 19 + 14, 102, 0);
            }
            //绘制方框属性
            currentItem = (UnitEntry) hero.storageItems.elementAt(listRow + listPage * pageSize);//得到物品信息
            setStatusText(0, 3, NONE, "");
            g.drawImage(itemNameImages[currentItem.id], 68, -2 + listPanelY - 208 + panelOffset, Graphics.LEFT | Graphics.TOP);
            //绘制数量
            drawNumberRight(g, 98, -2 + listPanelY + 23 - 208 + panelOffset, choiceIndex);
            //绘制动态箭头
            g.drawImage(iconImages[11], 88 + bobOffsets[animFrame], -2 + listPanelY + 24 - 208 + panelOffset, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(iconImages[12], 103 - bobOffsets[animFrame], -2 + listPanelY + 24 - 208 + panelOffset, Graphics.HCENTER | Graphics.TOP);
        } else {

            // Outside the chooser, the status bar shows the selected item's description, or
            // nothing when the row has no item.
            if (listRow + listPage * pageSize >= 0 && listRow + listPage * pageSize < hero.storageItems.size()) {
                currentItem = (UnitEntry) hero.storageItems.elementAt(listRow + listPage * pageSize);
                setStatusText(5, 3, NONE, currentItem.description);
            } else
                setStatusText(5, 3, NONE, "");
        }
    }

    /**
     * Moves down within the page and wraps to row 0 at the page bottom. On a short last page it
     * stops at the last item: with 6 items on page 1, row 1 stays 1.
     */
    public final void moveSelectionDown() {
        if (panelMode == 0) {
            if (listRow < pageSize - 1) {
                listRow++;
                if (listPage * pageSize + listRow > hero.storageItems.size() - 1)
                    listRow = hero.storageItems.size() - 1 - listPage * pageSize;
            } else
                listRow = 0;
            if (listRow < 0)
                listRow = 0;
        }
    }

    /*
     * 上翻页或减少数量
     */
    public final void moveSelectionLeft() {
        // Pages wrap from 0 to the last page. Empty storage gives a last page of -1, which is
        // clamped to 0. In the chooser it lowers the quantity down to 1.
        if (panelMode == 0) {
            if (listPage > 0)
                listPage--;
            else
                listPage = (hero.storageItems.size() + pageSize - 1) / pageSize - 1;
            if (listPage < 0)
                listPage = 0;
            listRow = 0;
        } else {
            if (choiceIndex > 1)
                choiceIndex--;
        }
    }

    /*
     * 下翻页或增加数量
     */
    public final void advanceSelection() {
        // Pages wrap from the last page back to 0. In the chooser it raises the quantity up to
        // choiceCount.
        if (panelMode == 0) {
            if (listPage < (hero.storageItems.size() + pageSize - 1) / pageSize - 1)
                listPage++;
            else
                listPage = 0;
            listRow = 0;
        } else {
            if (choiceIndex < choiceCount)
                choiceIndex++;
        }
    }

    /**
     * First press opens the quantity chooser. Second press passes the absolute storage index and
     * the chosen quantity to hero.addToInventory with true, then fixes the page and row if the
     * list got shorter.
     */
    public final void toggleQuantityChooser() {
        if (this.panelMode == 0) {
            this.panelMode = 1;
        } else {
            this.panelMode = 0;
            // A negative absolute index returns before addToInventory and before the listRow clamp
            // below; panelMode has already been reset.
            if (this.listRow + this.pageSize * this.listPage < 0) {
                return;
            }
            this.hero.addToInventory(this.listRow + this.pageSize * this.listPage, this.choiceIndex, true);
            this.choiceIndex = 1;
            // Last page index by ceiling division: 8 items with pageSize 4 give (8 + 3) / 4 - 1 =
            // 1. Once addToInventory leaves 4 items it becomes 0, so the view steps back a page and the
            // selection goes to slot 3.
            if (this.listPage > (this.hero.storageItems.size() + this.pageSize - 1) / this.pageSize - 1) {
                this.listPage--;
                this.listRow = 3;
            }
            if (this.listPage * this.pageSize + this.listRow > this.hero.storageItems.size() - 1) {
                this.listRow--;
            }
        }
        if (this.listRow < 0) {
            this.listRow = 0;
            return;
        }
        return;
    }

    /**
     * Inventory grid panel. type picks the title and is saved in actionType, which confirm and the
     * move methods use. In panelMode 1 the sub-menu for that type is drawn on top.
     */
    public final void drawItemPanel(Graphics graphics, int i, int type) {
        if (this.panelClosing) {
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
        drawFramedBox(graphics, 12 + this.itemPanelX, (-244 + this.itemPanelY), 176, 190, 0, this.panelOffset, false);
        graphics.setColor(255, 255, 255);
        this.actionType = type;
        if (type == 1 || type == 4) {
            graphics.drawImage(this.buttonImages[30], 16 + this.itemPanelX + 5, (-244 + this.itemPanelY) + this.panelOffset + 10, Graphics.LEFT | Graphics.TOP);
        } else if (type == 2 || type == 5) {
            graphics.drawImage(this.buttonImages[31], 16 + this.itemPanelX + 5, (-244 + this.itemPanelY) + this.panelOffset + 10, Graphics.LEFT | Graphics.TOP);
        } else if (type == 3) {
            graphics.drawImage(this.buttonImages[34], 16 + this.itemPanelX + 5, (-244 + this.itemPanelY) + this.panelOffset + 10, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawImage(this.buttonImages[33], 16 + this.itemPanelX + 5, (-244 + this.itemPanelY) + this.panelOffset + 10, Graphics.LEFT | Graphics.TOP);
            // The default type also draws a bobbing down arrow under the panel.
            graphics.drawImage(this.arrowImages[5], 88 + this.bobOffsets[this.animFrame], (-244 + this.itemPanelY) + this.panelOffset + 191, Graphics.HCENTER | Graphics.TOP);
            this.animFrame++;
            if (this.animFrame >= this.bobOffsets.length) {
                this.animFrame = 0;
            }
        }
        // Two 3-band dividers, under the title and under the grid.
        graphics.setColor(79, 26, 45);
        graphics.fillRect(16 + this.itemPanelX, (-244 + this.itemPanelY) + this.panelOffset + 25, 168, 1);
        graphics.fillRect(16 + this.itemPanelX, (-244 + this.itemPanelY) + this.panelOffset + 2 + 25, 168, 1);
        graphics.fillRect(16 + this.itemPanelX, (-244 + this.itemPanelY) + this.panelOffset + 25 + 130, 168, 1);
        graphics.fillRect(16 + this.itemPanelX, (-244 + this.itemPanelY) + this.panelOffset + 2 + 25 + 130, 168, 1);
        graphics.setColor(160, 89, 67);
        graphics.fillRect(16 + this.itemPanelX, (-244 + this.itemPanelY) + this.panelOffset + 1 + 25, 168, 1);
        graphics.fillRect(16 + this.itemPanelX, (-244 + this.itemPanelY) + this.panelOffset + 1 + 25 + 130, 168, 1);
        // Rows 0 to hero.tier are usable. The cell index is row * gridCols + col, and slots at
        // or past inventoryItems.size() draw only the empty frame.
        for (int row = 0; row < 1 + this.hero.tier; row++) {
            for (int col = 0; col < this.gridCols; col++) {
                graphics.drawImage(this.frameImages[15], 20 + this.itemPanelX + 5 + col * 31, (-244 + this.itemPanelY) + this.panelOffset + 29 + row * 31, Graphics.LEFT | Graphics.TOP);
                if ((row * this.gridCols) + col < this.hero.inventoryItems.size()) {
                    this.currentItem = (UnitEntry) this.hero.inventoryItems.elementAt((row * this.gridCols) + col);
                    graphics.drawImage(this.itemIcons[this.currentItem.icon], 20 + this.itemPanelX + 5 + 16 + col * 31, (-244 + this.itemPanelY) + this.panelOffset + 29 + 16 + row * 31, Graphics.HCENTER | Graphics.VCENTER);
                    // A cell whose inventoryStatus is above 0 gets a mark. toggleSlot sets "1" for
                    // an item placed in an equipment slot.
                    if (Integer.parseInt(new StringBuffer().append(this.hero.inventoryStatus.elementAt((row * this.gridCols) + col)).append("").toString()) > 0) {
                        graphics.drawImage(this.arrowImages[2], 20 + this.itemPanelX + 5 + col * 31 + 3, (-244 + this.itemPanelY) + this.panelOffset + 29 + row * 31 + 3, Graphics.LEFT | Graphics.TOP);
                    }
                    // Items of type >= 0 show their grade minus one; the others show their
                    // count.
                    if (this.currentItem.type >= 0) {
                        graphics.drawImage(this.arrowImages[6], 20 + this.itemPanelX + 5 + col * 31 + 15, (-244 + this.itemPanelY) + this.panelOffset + 29 + row * 31 + 20, Graphics.LEFT | Graphics.TOP);
                        drawNumberLeft(graphics, 20 + this.itemPanelX + 5 + col * 31 + 23, (-244 + this.itemPanelY) + this.panelOffset + 29 + row * 31 + 20, Integer.parseInt(new StringBuffer().append(this.hero.inventoryGrades.elementAt((row * this.gridCols) + col)).append("").toString()) - 1);
                    } else {
                        graphics.drawImage(this.iconImages[20], 20 + this.itemPanelX + 5 + col * 31 + 17, (-244 + this.itemPanelY) + this.panelOffset + 29 + row * 31 + 23, Graphics.LEFT | Graphics.TOP);
                        drawNumberLeft(graphics, 20 + this.itemPanelX + 5 + col * 31 + 23, (-244 + this.itemPanelY) + this.panelOffset + 29 + row * 31 + 21, Integer.parseInt(new StringBuffer().append(this.hero.inventoryCounts.elementAt((row * this.gridCols) + col)).append("").toString()));
                    }
                }
                if (this.cursorRow == row && this.cursorCol == col) {
                    graphics.drawImage(this.frameImages[17], 20 + this.itemPanelX + 5 + col * 31 + 16, (-244 + this.itemPanelY) + this.panelOffset + 29 + row * 31 + 16, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        // The name and the grade or count of the item under the cursor are drawn under the grid,
        // and its description goes to the status bar.
        if ((this.cursorRow * this.gridCols) + this.cursorCol < this.hero.inventoryItems.size()) {
            this.currentItem = (UnitEntry) this.hero.inventoryItems.elementAt((this.cursorRow * this.gridCols) + this.cursorCol);
            graphics.drawImage(this.itemNameImages[this.currentItem.id], 98, (-244 + this.itemPanelY) + this.panelOffset + 39 + 124, Graphics.RIGHT | Graphics.TOP);
            if (this.currentItem.type >= 0) {
                graphics.drawImage(this.arrowImages[6], 100, (-244 + this.itemPanelY) + this.panelOffset + 42 + 124 + 2, Graphics.LEFT | Graphics.TOP);
                drawNumberLeft(graphics, 109, (-244 + this.itemPanelY) + this.panelOffset + 42 + 124 + 2, Integer.parseInt(new StringBuffer().append(this.hero.inventoryGrades.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).append("").toString()) - 1);
            } else {
                graphics.drawImage(this.iconImages[20], 100, (-244 + this.itemPanelY) + this.panelOffset + 42 + 124 + 2, Graphics.LEFT | Graphics.TOP);
                drawNumberLeft(graphics, 106, (-244 + this.itemPanelY) + this.panelOffset + 42 + 124 + 1, Integer.parseInt(new StringBuffer().append(this.hero.inventoryCounts.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).append("").toString()));
            }
            setStatusText(0, 3, NONE, this.currentItem.description);
        } else if (this.cursorRow > this.hero.tier) {
            setStatusText(0, 3, NONE, "该位置需要升级后方可使用！");
        } else {
            setStatusText(0, 3, 11, "");
        }
        // Rows from 1 + hero.tier up to gridRows are drawn as locked tiles, but the cursor can
        // still move onto them.
        for (int row = 1 + this.hero.tier; row < this.gridRows; row++) {
            for (int col = 0; col < this.gridCols; col++) {
                graphics.drawImage(this.frameImages[16], 20 + this.itemPanelX + 5 + col * 31, (-244 + this.itemPanelY) + this.panelOffset + 29 + row * 31, Graphics.LEFT | Graphics.TOP);
                if (this.cursorRow == row && this.cursorCol == col) {
                    graphics.drawImage(this.frameImages[17], 20 + this.itemPanelX + 5 + col * 31 + 16, (-244 + this.itemPanelY) + this.panelOffset + 29 + row * 31 + 16, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        if (this.panelMode == 1) {
            switch (this.actionType) {
                case 0:
                case 1:
                    // Types 0 and 1: three choice buttons using buttonImages 25 to 27. confirm
                    // treats choice 0 as use, 1 as move to storage, and 2 as removing the whole
                    // stack.
                    drawFramedBox(graphics, 33, ((((((208 + this.itemPanelY) - 210) - 25) - 208) - 160) - 48) + 208, 110, 110, 0, this.panelOffset, false);
                    for (int choice = 0; choice < 3; choice++) {
                        drawButton(graphics, 37, ((((((((208 + this.itemPanelY) - 210) - 10) - 208) - 160) - 48) + 208) + 15) - 15 + (choice * 30), 102, 21, 0, this.panelOffset, 2, this.choiceIndex == choice);
                        graphics.drawImage(this.buttonImages[choice + 25], 88, (((((((208 + this.itemPanelY) - 210) - 5) - 208) - 160) - 48) + 208) + this.panelOffset + (choice * 30), Graphics.HCENTER | Graphics.TOP);
                    }
                    return;
                case 3:
                    return;
                case 4:
                case 5:
                    // Types 4 and 5: the sell chooser. The maximum quantity is the stack count.
                    this.choiceCount = Integer.parseInt(new StringBuffer().append(this.hero.inventoryCounts.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).append("").toString());
                    drawFramedBox(graphics, 1, -220, 110, 90, 0, this.panelOffset, false);
                    graphics.drawImage(this.buttonImages[18], 1, -230 + this.panelOffset, Graphics.LEFT | Graphics.TOP);
                    for (int line = 0; line < 4; line++) {
                        graphics.drawImage(this.buttonImages[line + 19], 6, -210 + this.panelOffset + (line * 19), Graphics.LEFT | Graphics.TOP);
                        if (line < 3) {
                            drawBorder(graphics, 5, -210 + this.panelOffset + (line * 19) + 14, 102, 0);
                        }
                    }
                    this.currentItem = (UnitEntry) this.hero.inventoryItems.elementAt((this.cursorRow * this.gridCols) + this.cursorCol);
                    setStatusText(0, 3, NONE, "");
                    graphics.drawImage(this.itemNameImages[this.currentItem.id], 46, -210 + this.panelOffset, Graphics.LEFT | Graphics.TOP);
                    drawNumberRight(graphics, 76, -187 + this.panelOffset, this.choiceIndex);
                    graphics.drawImage(this.iconImages[11], 66 + this.bobOffsets[this.animFrame], -186 + this.panelOffset, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawImage(this.iconImages[12], 81 - this.bobOffsets[this.animFrame], -186 + this.panelOffset, Graphics.HCENTER | Graphics.TOP);
                    // The unit value is halved with integer division and the total is that times the
                    // quantity, as the sale pays: value 31 and quantity 3 show 15 and 45.
                    drawNumberLeft(graphics, 56, -168 + this.panelOffset, this.currentItem.price / 2);
                    drawNumberLeft(graphics, 56, -149 + this.panelOffset, (this.currentItem.price / 2) * this.choiceIndex);
                    this.animFrame++;
                    if (this.animFrame >= this.bobOffsets.length) {
                        this.animFrame = 0;
                        return;
                    }
                    return;
                case 2:
                    // Type 2 shows confirm dialog 2 before an upgrade.
                    drawConfirmDialog(graphics, 2);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * In the grid, up moves within the column. From row 0 it jumps to the last row of the previous
     * column, and from column 0 to the last column. In a type 0 or 1 sub-menu it cycles the choice
     * through 0 to 2.
     */
    public final void moveUp() {
        if (this.panelMode == 0) {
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
        // for items of type >= 0, type 4 only for type < 0; otherwise tooltipShown is set with a
        // tooltipIndex of its own.
        if (this.panelMode == 0) {
            if ((this.cursorRow * this.gridCols) + this.cursorCol < this.hero.inventoryItems.size()) {
                switch (this.actionType) {
                    case 0:
                    case 1:
                        this.choiceIndex = 0;
                        this.panelMode = 1;
                        return;
                    case 2:
                    case 5:
                        this.currentItem = (UnitEntry) this.hero.inventoryItems.elementAt((this.cursorRow * this.gridCols) + this.cursorCol);
                        if (this.currentItem.type >= 0) {
                            this.panelMode = 1;
                            return;
                        } else {
                            this.tooltipShown = true;
                            this.tooltipIndex = 13;
                            return;
                        }
                    case 3:
                        return;
                    case 4:
                        this.currentItem = (UnitEntry) this.hero.inventoryItems.elementAt((this.cursorRow * this.gridCols) + this.cursorCol);
                        if (this.currentItem.type < 0) {
                            this.panelMode = 1;
                            return;
                        } else {
                            this.tooltipShown = true;
                            this.tooltipIndex = 12;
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
                        this.panelMode = 0;
                        this.choiceIndex = 1;
                        UnitEntry cellData = (UnitEntry) this.hero.inventoryItems.elementAt((this.cursorRow * this.gridCols) + this.cursorCol);
                        // While GameHost.instance.returnScreen is 1, choice 0 is refused. Otherwise only an
                        // itemId below 19 is applied.
                        if (GameHost.instance.returnScreen == 1) {
                            this.tooltipShown = true;
                            this.tooltipIndex = 45;
                            return;
                        } else if (cellData.id < 19) {
                            this.hero.consumeItem(cellData.id, 1, true);
                            return;
                        } else {
                            this.tooltipShown = true;
                            this.tooltipIndex = 33;
                            return;
                        }
                    case 1:
                        this.panelMode = 0;
                        this.choiceIndex = 1;
                        // An item marked as placed (status above 0) cannot be moved to storage,
                        // and tooltip 40 is shown.
                        if (Integer.parseInt(new StringBuffer().append(this.hero.inventoryStatus.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).append("").toString()) > 0) {
                            this.tooltipShown = true;
                            this.tooltipIndex = 40;
                            return;
                        } else {
                            this.hero.moveToStorage((this.cursorRow * this.gridCols) + this.cursorCol);
                            return;
                        }
                    case 2:
                        this.panelMode = 0;
                        this.choiceIndex = 1;
                        // A placed item cannot be removed, and tooltip 41 is shown. Otherwise the
                        // whole stack count is passed to consumeItem.
                        if (Integer.parseInt(new StringBuffer().append(this.hero.inventoryStatus.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).append("").toString()) > 0) {
                            this.tooltipShown = true;
                            this.tooltipIndex = 41;
                            return;
                        } else {
                            this.hero.consumeItem(((UnitEntry) this.hero.inventoryItems.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).id, Integer.parseInt(new StringBuffer().append("").append(this.hero.inventoryCounts.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).toString()), false);
                            return;
                        }
                    default:
                        return;
                }
            // Upgrade: grade 10 or more is refused. Grades below 6 use item 61 and grades 6 to 9
            // use item 62, and each success adds 1. Grade 5 with item 61 becomes 6, and the next
            // upgrade needs item 62.
            case 2:
                this.currentItem = (UnitEntry) this.hero.inventoryItems.elementAt((this.cursorRow * this.gridCols) + this.cursorCol);
                if (Integer.parseInt(new StringBuffer().append("").append(this.hero.inventoryGrades.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).toString()) >= 10) {
                    this.tooltipShown = true;
                    this.tooltipIndex = 14;
                } else if (Integer.parseInt(new StringBuffer().append("").append(this.hero.inventoryGrades.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).toString()) < 6) {
                    if (PlayerState.indexOfItem(this.hero.inventoryItems, 61) != -1) {
                        this.hero.inventoryGrades.setElementAt(new StringBuffer().append("").append(Integer.parseInt(new StringBuffer().append("").append(this.hero.inventoryGrades.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).toString()) + 1).toString(), (this.cursorRow * this.gridCols) + this.cursorCol);
                        this.hero.consumeItem(61, 1, false);
                        // An upgrade also adds 20 attackPower to type 1, 3 defense to any other
                        // type, but only when this cell's status is exactly 1.
                        if (Integer.parseInt(new StringBuffer().append("").append(this.hero.inventoryStatus.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).toString()) == 1) {
                            if (this.currentItem.type == 1) {
                                this.hero.attackPower += 20;
                            } else {
                                this.hero.defense += 3;
                            }
                        }
                    } else {
                        this.tooltipShown = true;
                        this.tooltipIndex = 15;
                    }
                } else if (PlayerState.indexOfItem(this.hero.inventoryItems, 62) != -1) {
                    this.hero.inventoryGrades.setElementAt(new StringBuffer().append("").append(Integer.parseInt(new StringBuffer().append("").append(this.hero.inventoryGrades.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).toString()) + 1).toString(), (this.cursorRow * this.gridCols) + this.cursorCol);
                    this.hero.consumeItem(62, 1, false);
                    if (Integer.parseInt(new StringBuffer().append("").append(this.hero.inventoryStatus.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).toString()) == 1) {
                        if (this.currentItem.type == 1) {
                            this.hero.attackPower += 20;
                        } else {
                            this.hero.defense += 3;
                        }
                    }
                } else {
                    this.tooltipShown = true;
                    this.tooltipIndex = 16;
                }
                // The sub-menu closes after any upgrade attempt, whether it worked or not.
                this.panelMode = 0;
                return;
            case 3:
                return;
            case 4:
            case 5:
                // A placed item cannot be sold, and tooltip 20 is shown.
                if (Integer.parseInt(new StringBuffer().append("").append(this.hero.inventoryStatus.elementAt((this.cursorRow * this.gridCols) + this.cursorCol)).toString()) > 0) {
                    this.tooltipShown = true;
                    this.tooltipIndex = 20;
                    return;
                } else {
                    // The gold credit uses currentItem as last loaded for the cursor cell, either
                    // by confirm or by drawing the sub-menu. With price 30 and choiceIndex 3 the
                    // player gets 15 * 3 = 45.
                    this.hero.money += (this.currentItem.price / 2) * this.choiceIndex;
                    this.hero.consumeItem(this.currentItem.id, this.choiceIndex, false);
                    this.panelMode = 0;
                    this.choiceIndex = 1;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * In the grid, left moves within the row. From column 0 it goes to the last column of the row
     * above, and from row 0 to the last row. For types 2 and up it lowers the quantity, wrapping
     * from 1 to choiceCount.
     */
    public final void moveLeft() {
        if (this.panelMode == 0) {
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

    /**
     * In the grid, down moves within the column. From the last row it goes to row 0 of the next
     * column, and from the last column back to column 0.
     */
    public final void moveDown() {
        if (this.panelMode == 0) {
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

    /**
     * In the grid, right moves within the row. From the last column it goes to column 0 of the
     * next row, and from the last row back to row 0. For types 2 and up it raises the quantity,
     * wrapping to 1.
     */
    public final void moveRight() {
        if (this.panelMode == 0) {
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
     * Character info panel. Unlike the item panels, closing does not reset a cursor, and nothing
     * is drawn once the slide reaches 0 or below.
     */
    public final void drawInfoPanel(Graphics graphics) {
        if (this.panelClosing) {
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
            // Loads the 18 info images once. drawEquipment and drawSkillPanel share this array.
            if (this.infoImages == null) {
                this.infoImages = new Image[18];
                try {
                    for (int i = 0; i < 18; i++) {
                        this.infoImages[i] = Image.createImage(new StringBuffer().append("/pInfo/").append(i + 1).append(".png").toString());
                    }
                } catch (IOException e) {
                }
            }
            drawFramedBox(graphics, 12, (-254 + this.infoPanelY), 152, 210, 0, this.panelOffset, false);
            graphics.setColor(255, 255, 255);
            graphics.drawImage(this.buttonImages[29], 17, (-254 + this.infoPanelY) + 29 + this.panelOffset, Graphics.LEFT | Graphics.BOTTOM);
            // Eight rows with labels from infoImages 0 to 7, 21 px apart.
            for (int row = 0; row < 8; row++) {
                drawButton(graphics, 16, (-254 + this.infoPanelY) + 30 + (row * 21), 144, 21, 0, this.panelOffset, 2, false);
                graphics.drawImage(this.infoImages[row], 73, ((-254 + this.infoPanelY) + 30 + (row * 21)) + this.panelOffset + 10, Graphics.RIGHT | Graphics.VCENTER);
            }
            // hero.rank is 1-based here; rank 0 would index before the start of rankImages.
            graphics.drawImage(this.rankImages[this.hero.rank - 1], 78, (-254 + this.infoPanelY) + 30 + this.panelOffset + 10, Graphics.LEFT | Graphics.VCENTER);
            // Attack and defense each show the buff right-aligned at x 100, then iconImages[10],
            // then the base value from x 107.
            drawNumberLeft(graphics, 107, (-254 + this.infoPanelY) + 30 + 21 + this.panelOffset + 7, this.hero.attackPower);
            drawNumberRight(graphics, 100, (-254 + this.infoPanelY) + 30 + 21 + this.panelOffset + 7, this.hero.attackBuff);
            graphics.drawImage(this.iconImages[10], 100, (-254 + this.infoPanelY) + 30 + 21 + this.panelOffset + 7, Graphics.LEFT | Graphics.TOP);
            drawNumberLeft(graphics, 107, (-254 + this.infoPanelY) + 30 + 42 + this.panelOffset + 7, this.hero.defense);
            drawNumberRight(graphics, 100, (-254 + this.infoPanelY) + 30 + 42 + this.panelOffset + 7, this.hero.defenseBuff);
            graphics.drawImage(this.iconImages[10], 100, (-254 + this.infoPanelY) + 30 + 42 + this.panelOffset + 7, Graphics.LEFT | Graphics.TOP);
            drawNumberLeft(graphics, 80, (-254 + this.infoPanelY) + 30 + 63 + this.panelOffset + 7, this.hero.critChance);
            drawNumberLeft(graphics, 80, (-254 + this.infoPanelY) + 30 + 84 + this.panelOffset + 7, this.hero.huntPoints);
            drawNumberLeft(graphics, 80, (-254 + this.infoPanelY) + 30 + 105 + this.panelOffset + 7, this.hero.experience);
            drawNumberLeft(graphics, 80, (-254 + this.infoPanelY) + 30 + 126 + this.panelOffset + 7, this.hero.maxSlots);
            drawNumberLeft(graphics, 80, (-254 + this.infoPanelY) + 30 + 147 + this.panelOffset + 7, this.hero.money);
        }
    }

    public final void moveEquipmentUp() {
        if (this.panelMode == 0) {
            // Outside the list, up and down cycle equipRow through 0 to 3 with wrap-around.
            if (this.equipRow > 0) {
                this.equipRow--;
                return;
            } else {
                this.equipRow = 3;
                return;
            }
        }
        // In the picker, up moves to the previous entry and scrolls the window back by one while
        // it is not at the top.
        if (this.pickerIndex > 0) {
            this.pickerIndex--;
            if (this.pickerTop > 0) {
                this.pickerTop--;
            }
        }
    }

    public final void moveEquipmentDown() {
        if (this.panelMode == 0) {
            if (this.equipRow < 3) {
                this.equipRow++;
                return;
            } else {
                this.equipRow = 0;
                return;
            }
        }
        // pickerTop is the scroll offset. Going down, it grows once pickerIndex passes 4, so entry 5
        // gives offset 1. Going up, it drops on each step until it reaches 0.
        if (this.pickerIndex < this.pickerItems.length - 1) {
            this.pickerIndex++;
            if (this.pickerIndex > 4) {
                this.pickerTop++;
            }
        }
    }

    /**
     * Gathers the item ids of the matching cells into quickItemIds as text, setting quickItemCount
     * to their count and quickItemIndex to the last index.
     */
    public final void collectItemIds() {
        String str = "";
        for (int i = 0; i < this.hero.inventoryItems.size(); i++) {
            UnitEntry cellData = (UnitEntry) this.hero.inventoryItems.elementAt(i);
            // Matches ids 0 to 16 and 54 to 60, since && binds tighter than ||.
            if (cellData.id < 17 || cellData.id > 53 && cellData.id < 61) {
                str = new StringBuffer().append(str).append(",").append(cellData.id).toString();
            }
        }
        // The leading comma is cut off before splitting: ids 3 and 55 give ",3,55", then
        // quickItemIds {"3", "55"}, quickItemCount 2 and quickItemIndex 1. With no match,
        // quickItemIds is null, quickItemCount is 0 and quickItemIndex keeps its old value.
        if (str.length() != 0) {
            this.quickItemIds = TextUtil.split(str.substring(1, str.length()), ",");
            this.quickItemCount = this.quickItemIds.length;
            this.quickItemIndex = this.quickItemCount - 1;
            return;
        }
        this.quickItemIds = null;
        this.quickItemCount = 0;
    }
	
	/**
	 * Works as a toggle. With panelMode 0 it opens the picker and fills pickerItems with
	 * candidates for equipRow. Otherwise it commits the picked entry to that slot and closes the
	 * picker.
	 */
	public final void toggleSlot(){   //放入物品
    	if(this.panelMode==0){
    		this.skillRow=0;
    		this.panelMode=1;
    		this.pickerTop=0;
    		this.pickerIndex = 0;
    		String ids ="";
    		for (int i=0; i <this.hero.inventoryItems.size(); i++){
    			int itemId = ((UnitEntry)(this.hero.inventoryItems.elementAt(i))).id;  
    			// Only ids above 66 can be candidates, and the slot decides which of them qualify.
    			if (itemId>66){
    				if(this.equipRow==0){
    					// Row 0 takes two five-value windows that move with weaponType. weaponType 0
    					// takes 97..101 and 130..134, and each weapon type shifts both windows up by 5.
    					if( (itemId > (0x60+this.hero.weaponType*5) && itemId<(0x66+this.hero.weaponType*5)) || (itemId > (0x81+this.hero.weaponType*5) && itemId<(0x87+this.hero.weaponType*5)) ){
    						ids+= ","+ itemId;
    					}
    				}else if(this.equipRow==1){
    					// Slots 1 to 3 each take every third id. Slot 1 takes 67, 70, ..., 94 and
    					// 112, 115, ..., 127. Slots 2 and 3 start one and two higher: 68 and 113,
    					// then 69 and 114.
    					if(itemId<0x61){
    						if( (itemId-0x43)%3==0 ){
    							ids+= ","+ itemId;
    						}
    					}else{
    						if(itemId>0x6F && itemId<0x82){
    							if( (itemId-0x70)%3==0 ){
    								ids+= ","+ itemId;
    							}
    						}
    					}
    				}else if(this.equipRow==2){
    					if(itemId<0x61){
    						if( (itemId-0x44)%3==0 ){
    							ids+= ","+ itemId;
    						}
    					}else{
    						if(itemId>0x6F && itemId<0x82){
    							if( (itemId-0x71)%3==0 ){
    								ids+= ","+ itemId;
    							}
    						}
    					}
    				}else{
    					if(itemId<0x61){
    						if( (itemId-0x45)%3==0 ){
    							ids+= ","+ itemId;
    						}
    					}else{
    						if(itemId>0x6F && itemId<0x82){
    							if( (itemId-0x72)%3==0 ){
    								ids+= ","+ itemId;
    							}
    						}
    					}
    				}
    			}
            }
    		// The picker always begins with "-1", the empty choice. Matches ",97,130" give {"-1",
    		// "97", "130"}.
    		if(ids.length()==0){
    			this.pickerItems= TextUtil.split("-1", ",");
    		}else{
    			this.pickerItems= TextUtil.split("-1"+ids, ",");
    		}
    	}else{
    		// Commit. The old item's bonus is taken back before the new one is added, so the stat
    		// changes by the difference.
    		int oldCost = 0;
    		if (this.hero.equippedItems[equipRow]!=0){
    			UnitEntry oldItem = (UnitEntry)this.itemTable.get(Integer.valueOf(""+this.hero.equippedItems[equipRow]));
        		if(this.equipRow==0){
	    			// Slot 0 costs gold: bonus + (grade - 1) * 20, so bonus 5 at
	    			// grade 3 costs 5 + 40 = 45. The item already in the slot is charged back
	    			// first, so swapping items moves only the difference.
	    			oldCost = oldItem.bonus + Integer.parseInt(""+this.hero.inventoryGrades.elementAt(PlayerState.indexOfItem(this.hero.inventoryItems, oldItem.id))) * 20-20;
	    			this.hero.attackPower-=oldCost;
	    			 this.setSlotHint(2, 2);
    			}else{
    				// The other three slots cost power: bonus + (grade - 1) * 3, so grade
    				// 3 adds 6 to bonus.
    				oldCost = oldItem.bonus + Integer.parseInt(""+this.hero.inventoryGrades.elementAt(PlayerState.indexOfItem(this.hero.inventoryItems, oldItem.id))) * 3-3;
	    			this.hero.defense-=oldCost;
	    			 this.setSlotHint(3, 2);
    			}

    			// Flag "0" marks the cell's item as no longer placed, and the branch below sets "1" for
    			// the new one. This keeps flags in step with slots.
    			this.hero.inventoryStatus.setElementAt("0", PlayerState.indexOfItem(this.hero.inventoryItems, oldItem.id));
    		}
    		
    		
    		// Picking entry 0 empties the slot. Any old bonus has already been removed above.
    		if(this.pickerIndex==0){
    			this.hero.equippedItems[equipRow] =0;
    		}else{
    			int newCost= 0;
    			// Entry 0 of pickerItems is always "-1", the empty choice, so only a pickerIndex above 0
    			// names a real item.
    			this.hero.equippedItems[equipRow] =Integer.parseInt(this.pickerItems[this.pickerIndex]);
    			UnitEntry newItem = (UnitEntry)this.itemTable.get(Integer.valueOf(this.pickerItems[this.pickerIndex]));
    			if(this.equipRow==0){
    				newCost = newItem.bonus + Integer.parseInt(""+this.hero.inventoryGrades.elementAt(PlayerState.indexOfItem(this.hero.inventoryItems, newItem.id))) * 20-20;
	    			this.hero.attackPower+=newCost;
	    		 // Hint 1 when the new bonus beats the old one, otherwise 2.
	    		 this.setSlotHint(2,(newCost>oldCost?1:2) );
    			}else{
    				newCost = newItem.bonus + Integer.parseInt(""+this.hero.inventoryGrades.elementAt(PlayerState.indexOfItem(this.hero.inventoryItems, newItem.id))) * 3-3;
	    			this.hero.defense+=newCost;
	    			 this.setSlotHint(3, (newCost>oldCost?1:2));
    			}
    			
    			this.hero.inventoryStatus.setElementAt("1", PlayerState.indexOfItem(this.hero.inventoryItems, newItem.id));
    		}
    		this.panelMode=0;
    	}
    }   
	/**
	 * Hint 0 clears all hints whatever the slot. Any other hint sets that slot only, so the array must
	 * already exist.
	 */
	public final void setSlotHint(int slot,int hint){
    	// The array has six entries, and hint 0 replaces it with a new all-zero one.
    	if(hint==0){
    		this.slotHints =new int[6];
    	}else{
    		this.slotHints[slot]=hint;
    	}
    }
	/**
	 * The panel slides 30 px per frame toward 208 while open. With panelClosing set it slides out
	 * until panelOffset drops below 0, ending at -2 when it starts from 208.
	 */
	public final void drawEquipment(Graphics g){
    	// Closing slides the panel out 30 px per frame until the offset falls below 0.
    	if(panelClosing){
    		if(this.panelOffset>= 0){
    			this.panelOffset-=30;
    		}
    	}else{
    		if (this.panelOffset <208){
    			this.panelOffset+=30;
    			
	    		if(this.panelOffset>=208){
	    			this.panelOffset=208;
	    		}
    		}
    	}
		if(this.infoImages==null){
			this.infoImages=new Image[18];
			int i=0; 
			try{
				 while(i<18){
					 this.infoImages[i] = Image.createImage("/pInfo/"+(i+1)+".png");
					 i++;
				 }
			}catch (IOException e){

			}
		}
    	// Panel frame, title and the dividers that split the slot grid from the slot list.
    	drawFramedBox(g, 12,-254+this.equipPanelY, 152, 210, 0,  this.panelOffset, false);
    	g.setColor(255, 255, 255);
    	g.drawString("装备", 15+2, -254+this.equipPanelY+29+this.panelOffset, Graphics.LEFT | Graphics.BOTTOM);
        drawBorder(g, 16, -254+equipPanelY+30+this.panelOffset, 144, 0);
        drawBorder(g, 16, -254+equipPanelY+30+60+this.panelOffset, 144, 0);
        drawBorder(g, 16+48, -254+equipPanelY+33+this.panelOffset, 0, 57);
        drawBorder(g, 16+48+96, -254+equipPanelY+33+this.panelOffset, 0, 170);
        g.drawImage(this.infoImages[15], 16, -254+equipPanelY+33+this.panelOffset,Graphics.LEFT | Graphics.TOP);
        // The hero sprite shows sequence 0 while the panel slides and sequence 1 once it rests at
        // 208.
        if(panelClosing || this.panelOffset<208){
        	this.hero.currentSprite.setSequence(0);
        }else{
        	this.hero.currentSprite.setSequence(1);
        }
        this.hero.currentSprite.drawAt(g, 12+73, -254+equipPanelY+180+this.panelOffset);
        
        this.hero.currentSprite.nextFrame();
        // Draws a 2 x 2 grid of slot boxes. The slot index is i << 1 | j, so row 1, column 0 is
        // slot 2. A filled slot shows its icon and grade minus one.
        for(int i = 0; i < 2; i++) {
			for(int j = 0; j < 2; j++) {
				g.drawImage(this.infoImages[8+(i<<1)+j], 16+12+j*85, -254+equipPanelY+30+60+this.panelOffset+8+i*47,Graphics.LEFT | Graphics.TOP);
				g.drawImage(this.infoImages[12], 16+12+j*85, -254+equipPanelY+30+60+this.panelOffset+8+i*47+12,Graphics.LEFT | Graphics.TOP);
				if( this.hero.equippedItems[i<<1|j]!=0){
					this.slotItem = (UnitEntry)this.itemTable.get(Integer.valueOf(""+this.hero.equippedItems[i<<1|j]));
						g.drawImage(this.itemIcons[slotItem.icon],16+12+j*85+16,-254+equipPanelY+30+60+this.panelOffset+8+i*47+12+16, Graphics.HCENTER | Graphics.VCENTER);
						drawNumberLeft(g, 16+12+j*85+16,-254+equipPanelY+30+60+this.panelOffset+8+i*47+12+16,Integer.parseInt((this.hero.inventoryGrades.elementAt(PlayerState.indexOfItem(this.hero.inventoryItems, this.slotItem.id))+"")) -1);
					
				}
					
			}
		}
        // Lists the four slots with the cursor row highlighted. An empty slot shows arrowImages[1]
        // instead of a name.
        for(int	i = 0; i < 4; i++) {
        	if(this.equipRow == i) {
        		g.setColor(167, 127, 79);
        		g.fillRect(95, -254+equipPanelY+33+this.panelOffset+ i*14, 65, 13);
        	} 
        	g.drawImage(this.infoImages[8+i], 12+56, -254+equipPanelY+33+this.panelOffset+i*14,Graphics.LEFT | Graphics.TOP);
        	if (this.hero.equippedItems[i]==0){
        		g.drawImage(this.arrowImages[1], 95, -254+equipPanelY+33+this.panelOffset+i*14,Graphics.LEFT | Graphics.TOP);
        	}else{
        		g.drawImage(this.itemNameImages[this.hero.equippedItems[i]], 95, -254+equipPanelY+33+this.panelOffset+i*14,Graphics.LEFT | Graphics.TOP);
        	}
        }
        if(this.slotHints[5]>0){
        	g.drawImage(this.infoImages[12+this.slotHints[5]], 206, -254+equipPanelY+40+this.panelOffset+125,Graphics.LEFT | Graphics.TOP);//放入提示
        }
        // The open picker draws a box under the selected slot with bobbing up and down arrows.
        if(this.panelMode==1){
        	drawButton(g, 12+36+16, -254+equipPanelY+33+14+14*equipRow,96, 110, 0, this.panelOffset, 3, false);
        	drawBorder(g, 64, -254+equipPanelY+33+14+14*equipRow+this.panelOffset, 0, 110);
        	g.drawImage(this.iconImages[16], 111, -254+equipPanelY+equipPanelY+33+32+14*equipRow+this.panelOffset-8-this.bobOffsets[this.arrowFrame],Graphics.HCENTER | Graphics.TOP);
        	g.drawImage(this.iconImages[17], 111, -254+equipPanelY+33+32+14*equipRow+this.panelOffset+75+8+this.bobOffsets[this.arrowFrame],Graphics.HCENTER | Graphics.TOP);
        	
        	this.arrowFrame++;
        	if(this.arrowFrame>=this.bobOffsets.length){
        		this.arrowFrame=0;
        	}
        	// The picker shows a window of five entries starting at pickerTop. Negative entries
        	// draw the empty-slot arrow.
        	for(int i = this.pickerTop; i < this.pickerTop + 5; i++) {
    			if( i< this.pickerItems.length ){
    				if(this.pickerIndex == i) {
    					g.setColor(167, 127, 79);
    					g.fillRect(68, -254+equipPanelY+33+34+14*equipRow+this.panelOffset+(i-this.pickerTop)*15, 92, 13);
    				} 
    				if(Integer.parseInt(this.pickerItems[i])<0){
    					g.drawImage(this.arrowImages[3], 111,-254+equipPanelY+33+34+14*equipRow+this.panelOffset+(i-this.pickerTop)*15,Graphics.HCENTER | Graphics.TOP);
    				}else{
    					g.drawImage(this.itemNameImages[Integer.parseInt(this.pickerItems[i])], 111,-254+equipPanelY+33+34+14*equipRow+this.panelOffset+(i-this.pickerTop)*15,Graphics.HCENTER | Graphics.TOP);
    				}
    			}
        	}
        	
        	
        }
        
           
    }
	/**
	 * Draws a 3 px divider, dark, light and dark. A height of 0 makes it horizontal and width
	 * long; any other height makes it vertical and height tall.
	 */
	public static void drawBorder(Graphics g, int x, int y, int width, int height) {
		if(height == 0) {
			g.setColor(79, 26, 45);
			g.fillRect(x, y, width, 1);
			g.fillRect(x, y+2, width, 1);
			g.setColor(160, 89, 67);
			g.fillRect(x, y+1, width, 1);
		} else {
			g.setColor(79, 26, 45);
			g.fillRect(x, y, 1, height);
			g.fillRect(x+2, y, 1, height);
			g.setColor(160, 89, 67);
			g.fillRect(x+1, y, 1, height);
		}
	}
	/**
	 * Skill panel: the three assigned slots at the top and a list of five skill rows, three
	 * visible at a time.
	 */
	public final void  drawSkillPanel(Graphics g){
    	if(panelClosing){
    		if(this.panelOffset>= 0){
    			this.panelOffset-=30;
    		}
    	}else{
    		if (this.panelOffset <208){
    			this.panelOffset+=30;
    			
    			// listPage is set back to 0 on each frame of the slide-in.
    			this.listPage=0;
	    		if(this.panelOffset>=208){
	    			this.panelOffset=208;
	    		}
    		}
    	}
		if(this.infoImages==null){
			this.infoImages=new Image[18];
			int i=0; 
			try{
				 while(i<18){
					 this.infoImages[i] = Image.createImage("/pInfo/"+(i+1)+".png");
					 i++;
				 }
			}catch (IOException e){

			}
		}
    	// The box is centred: 12 - skillPanelInset on each side of the 176 px screen.
    	drawFramedBox(g, 12-this.skillPanelInset,-254+this.skillPanelY,176-((12-this.skillPanelInset)<<1), 180, 0,  this.panelOffset, false);
    	g.setColor(255, 255, 255);
    	
    	g.drawImage(this.buttonImages[32], 15+2, -254+this.skillPanelY+29+this.panelOffset,Graphics.LEFT | Graphics.BOTTOM);
        drawBorder(g, 16-this.skillPanelInset, -254+skillPanelY+30+this.panelOffset, 208, 0);
        drawBorder(g, 16-this.skillPanelInset, -254+skillPanelY+30+4+30+this.panelOffset, 208, 0);
        drawBorder(g, 16-this.skillPanelInset+100, -254+skillPanelY+30+3+this.panelOffset, 0, 31);
        drawBorder(g, 16-this.skillPanelInset+103, -254+skillPanelY+30+16+this.panelOffset, 105, 0);
        g.drawImage(this.infoImages[16], 16-this.skillPanelInset+144+6,-254+skillPanelY+30+4+this.panelOffset,Graphics.RIGHT | Graphics.TOP);
        // skillValues rows are indexed by weapon type * 5 + skillRow, so each type owns five rows.
        drawNumberLeft(g, 16-this.skillPanelInset+144+7,-254+skillPanelY+30+4+4+this.panelOffset,this.skillValues[this.hero.weaponType*5+this.skillRow][0]);
        
        g.drawImage(this.infoImages[17], 16-this.skillPanelInset+144+6,-254+skillPanelY+30+4+this.panelOffset+16,Graphics.RIGHT | Graphics.TOP);
        drawNumberLeft(g, 16-this.skillPanelInset+144+7,-254+skillPanelY+30+4+4+this.panelOffset+16,this.skillValues[this.hero.weaponType*5+this.skillRow][1]);
        
        // The three slots show the assigned skill's icon, using the same index as the battle HUD.
        for(int i = 0; i < 3; i++) {
        	g.drawImage(this.frameImages[18], 16-this.skillPanelInset+1+i*33, -254+skillPanelY+32+this.panelOffset, Graphics.LEFT | Graphics.TOP);
        	if (this.hero.skillSlots[i]!=0){
        		g.drawImage(this.skillImages[5+this.hero.weaponType*5+ this.hero.skillSlots[i]-1], 16-this.skillPanelInset+1+16+i*33, -254+skillPanelY+32+this.panelOffset+16, Graphics.HCENTER | Graphics.VCENTER);
        	}
        	
		}
        // slotBlink counts only while choosing a slot, so outside that mode the cursor is always
        // shown.
        if(this.slotBlink%8<4){
        	g.drawImage(this.frameImages[17], 16-this.skillPanelInset+1+16+33*this.slotCursor, -254+skillPanelY+32+this.panelOffset+16, Graphics.HCENTER | Graphics.VCENTER);
        }
        
        g.drawImage(this.iconImages[18], 16-this.skillPanelInset+1+12, -254+skillPanelY+32+this.panelOffset+20, Graphics.LEFT | Graphics.TOP);
        g.drawImage(this.iconImages[0], 16-this.skillPanelInset+1+33+12, -254+skillPanelY+32+this.panelOffset+20, Graphics.LEFT | Graphics.TOP);
        g.drawImage(this.iconImages[19], 16-this.skillPanelInset+1+33+33+12, -249+skillPanelY+32+this.panelOffset+20, Graphics.LEFT | Graphics.TOP); 
       
        
        // Only three of the five rows are visible, from listPage to listPage + 2, so
        // listPage must stay within 0..2.
        for(int i = this.listPage; i < this.listPage + 3; i++) {
        	g.drawImage(this.frameImages[18], 16-this.skillPanelInset+1, -249+skillPanelY+30+45+this.panelOffset+33*(i-this.listPage), Graphics.LEFT | Graphics.TOP);
			// A row is unlocked by unlockFlags[row]. With weaponType 0, names use skillImages 0 to
			// 4, unlocked icons 5 to 9 and locked icons 10 to 14.
			if (this.hero.unlockFlags[i]==1){
				g.drawImage(this.skillImages[5+this.hero.weaponType*5+i], 16-this.skillPanelInset+1+16, -249+skillPanelY+30+45+this.panelOffset+33*(i-this.listPage)+16, Graphics.HCENTER | Graphics.VCENTER); 
			}else{
				g.drawImage(this.skillImages[10+this.hero.weaponType*5+i], 16-this.skillPanelInset+1+16, -249+skillPanelY+30+45+this.panelOffset+33*(i-this.listPage)+16, Graphics.HCENTER | Graphics.VCENTER); 
			}
			// Rows are 32 px apart, and the focused row follows skillRow.
			drawButton(g, 16-this.skillPanelInset+24+8, -249+skillPanelY+30+56+(i-this.listPage<<5),176-(16-this.skillPanelInset+32), 21, 0, this.panelOffset, 1, this.skillRow==i );
			g.drawImage(this.skillImages[i+this.hero.weaponType*5], 16-this.skillPanelInset+24+8+3, -249+skillPanelY+30+60+this.panelOffset+32*(i-this.listPage), Graphics.LEFT | Graphics.TOP);
		}
        
        

        g.drawImage(this.iconImages[16], 16-this.skillPanelInset+48+24+12+12-1, -249+skillPanelY+30+44+this.panelOffset-this.bobOffsets[this.arrowFrame],Graphics.HCENTER | Graphics.TOP);//上
        g.drawImage(this.iconImages[17], 16-this.skillPanelInset+48+24+12+12-1, -254+skillPanelY+30+3+1+12+12+12-3+110+this.panelOffset+this.bobOffsets[this.arrowFrame],Graphics.HCENTER | Graphics.TOP);//下
        
        // Outside slot choice the slot cursor goes back to 0 and the arrows bob. Inside, only the
        // blink counter runs.
        if(!this.choosingSlot){
        	this.slotBlink = 0;
        	this.slotCursor=0;
        	this.arrowFrame++;
        	if(this.arrowFrame>=this.bobOffsets.length){
        		this.arrowFrame=0;
        	}
        }else{
        	this.slotBlink++;
        }
       
    }
	/**
	 * skillRow wraps within 0..4. Wrapping to the last row shows the last page, rows 2..4. In
	 * slot-choice mode this moves slotCursor instead, wrapping within 0..2.
	 */
	public final void moveRowUp(){
    	if(!this.choosingSlot){
    		// Wrapping up from row 0 goes to row 4 and page 2, so rows 2 to 4 are shown.
    		if(this.skillRow<=0){
	    		this.skillRow=5-1;
	    		this.listPage=5-3;
	    	}else{
	    		this.skillRow--;
	    		if(this.listPage>0){
	    			this.listPage--;
	    		}
	    	}
    	}else{
    		if(this.slotCursor>0){
    			this.slotCursor--;
    		}else{
    			this.slotCursor=3-1;
    		}
    	}
    	
    }
	public final void moveRowDown(){
    	if(!this.choosingSlot){
    		// Wrapping down from row 4 goes to row 0 and page 0.
    		if(this.skillRow>=5-1){
	    		this.skillRow=0;
	    		this.listPage=0;
	    	}else{
	    		this.skillRow++;
	    		// The page scrolls once skillRow passes row 2. Stepping to row 3 shows rows 1..3.
	    		if(this.skillRow>(3-1)){
	    			this.listPage++;
	    		}
	    	}
    	}else{
    		if(this.slotCursor<3-1){
    			this.slotCursor++;
    		}else{
    			this.slotCursor=0;
    		}
    	}
    	
    }
	/**
	 * First press on an unlocked row starts slot choice. Second press stores the row in the chosen
	 * slot and ends slot choice.
	 */
	public final void confirmSlot(){
    	if(this.choosingSlot){
    		// Stored as skillRow + 1 because 0 in skillSlots means an empty slot.
    		this.hero.skillSlots[this.slotCursor] = this.skillRow+1;
    		this.choosingSlot=false;
    		// In state 19 a stored skill also moves the state on to 20.
    		if(state==19){
				state++;
    		}
    	}else{
    		if (this.hero.unlockFlags[this.skillRow]==1){
        		this.slotCursor =0;
        		this.choosingSlot=true;
        	}else{
        		// A locked row does not enter slot choice. It shows tooltip 26
        		// instead.
        		this.tooltipShown = true;
        		this.tooltipIndex = 26;
        	}
    	}
    	
    }
	/**
	 * The tab index wraps within 0..2, and scrollTextLines is dropped on every change.
	 */
	public final void cycleTabLeft(){
    	if (this.tabIndex >0){
    		this.tabIndex--;
    	}else{
    		this.tabIndex =2;
    	}
    	this.scrollTextLines =null;
    }
	/**
	 * Tabs wrap within 0 to 2, and the scrolling text cache is dropped so the new tab's details
	 * are wrapped again.
	 */
	public final void cycleTabRight(){
    	if (this.tabIndex <2){
    		this.tabIndex++;
    	}else{
    		this.tabIndex =0;
    	}
    	this.scrollTextLines =null;
    }
	public final void drawTabPanel(Graphics g, int tab,int xOffset,int yOffset){
    	// A negative tab keeps the current tab and draws the page indicator. Any other value forces
    	// that tab.
    	if(tab>=0){
    		this.tabIndex=tab;
    	}
    	if(panelClosing){
    		if(this.panelOffset>= 0){
    			this.panelOffset-=30;
    		}
    	}else{
    		if (this.panelOffset <208){
    			this.panelOffset+=30;
	    		if(this.panelOffset>=208){
	    			this.panelOffset=208;
	    		}
    		}
    	}
    	drawFramedBox(g, 12-this.tabPanelInset+xOffset,-254+this.tabPanelTop+yOffset, 176, 210, 0,  this.panelOffset, false);
    	if(tab<0){
    		drawNumberRight(g,xOffset+146,-203+panelOffset+yOffset, this.tabIndex+1);
        	drawNumberLeft(g,154+xOffset,-203+panelOffset+yOffset,3);
        	g.drawImage(this.iconImages[10], 138+8+xOffset,-203+panelOffset+yOffset,Graphics.LEFT | Graphics.TOP);
    	}
        // Four rows. Row 0 holds the task name and rows 1 to 3 hold the tab's details.
        for (int i=0; i <4; i++){
        	drawButton(g, 12-this.tabPanelInset+4+xOffset,-254+this.tabPanelTop+30+10+i*(21+UiFonts.fontHeight+2)+yOffset, 176-(((12-this.tabPanelInset+4)<<1)), 21, 0,  this.panelOffset, 2, false);
        	g.drawImage(this.buttonImages[5+i],18-this.tabPanelInset+xOffset,-254+this.tabPanelTop+30+10+i*(21+UiFonts.fontHeight+2)+3+this.panelOffset+yOffset,Graphics.LEFT | Graphics.TOP);
        }
        // The tab's entry id is 1-based: 0 means nothing is selected, and the table key is the value
        // minus one.
        if(this.hero.taskSlots[this.tabIndex][0]>0){
        	g.setColor(255,255,255);
        	record = (StageData)this.questTables[this.tabIndex].get(Integer.valueOf((this.hero.taskSlots[this.tabIndex][0]-1)+""));
        	g.drawString(record.name,17-this.tabPanelInset+xOffset,-254+this.tabPanelTop+30+10+0*(21+UiFonts.fontHeight+2)+3+21+this.panelOffset+yOffset,Graphics.LEFT | Graphics.TOP);
        	// Tab 0's details are "a,b", and field b is shown as a number: "3,150" shows 150. Tab
        	// 1's details are a single number. Tab 2's details scroll as text.
        	switch (this.tabIndex){
        		case 0:
        			String fields[]  =TextUtil.split(record.details, ",");
        			drawNumberRight(g,45-this.tabPanelInset+xOffset,-254+this.tabPanelTop+30+10+6+1*(21+UiFonts.fontHeight+2)+3+21+this.panelOffset+yOffset,(Integer.parseInt(fields[1])) );
        			g.drawImage(this.iconImages[13], 45-this.tabPanelInset+xOffset,-254+this.tabPanelTop+30+10+6+1*(21+UiFonts.fontHeight+2)+3+21+this.panelOffset+yOffset,Graphics.LEFT | Graphics.TOP);
            		g.drawString(this.enemyLabels[record.level],17-this.tabPanelInset+xOffset,-254+this.tabPanelTop+30+10+2*(21+UiFonts.fontHeight+2)+3+21+this.panelOffset+yOffset,Graphics.LEFT | Graphics.TOP);
            		g.drawString(record.description,25-this.tabPanelInset+xOffset,-254+this.tabPanelTop+30+10+3*(21+UiFonts.fontHeight+2)+3+21+this.panelOffset+yOffset,Graphics.LEFT | Graphics.TOP);
        			break;
            	case 1:
            		drawNumberRight(g,45-this.tabPanelInset+xOffset,-254+this.tabPanelTop+30+10+6+1*(21+UiFonts.fontHeight+2)+3+21+this.panelOffset+yOffset,(Integer.parseInt(record.details)) );
            		g.drawImage(this.iconImages[13], 45-this.tabPanelInset+xOffset,-254+this.tabPanelTop+30+10+6+1*(21+UiFonts.fontHeight+2)+3+21+this.panelOffset+yOffset,Graphics.LEFT | Graphics.TOP);
            		g.drawString(this.enemyLabels[record.level],17-this.tabPanelInset+xOffset,-254+this.tabPanelTop+30+10+2*(21+UiFonts.fontHeight+2)+3+21+this.panelOffset+yOffset,Graphics.LEFT | Graphics.TOP);
            		g.drawString(record.description,25-this.tabPanelInset+xOffset,-254+this.tabPanelTop+30+10+3*(21+UiFonts.fontHeight+2)+3+21+this.panelOffset+yOffset,Graphics.LEFT | Graphics.TOP);
            		break;
                case 2:
                	drawScrollingText(g,  17-this.tabPanelInset+xOffset, -254+this.tabPanelTop+30+10+1*(21+UiFonts.fontHeight+2)+3+19+this.panelOffset+yOffset, 208, UiFonts.fontHeight, record.details);
                    g.drawString("竞技场" ,17-this.tabPanelInset+xOffset,-254+this.tabPanelTop+30+10+2*(21+UiFonts.fontHeight+2)+3+21+this.panelOffset+yOffset,Graphics.LEFT | Graphics.TOP);
                	g.drawString(record.description,25-this.tabPanelInset+xOffset,-254+this.tabPanelTop+30+10+3*(21+UiFonts.fontHeight+2)+3+21+this.panelOffset+yOffset,Graphics.LEFT | Graphics.TOP);
                	break;
                default:
                	break;
        	}
        }else{
        		// A tab with no task cannot show the confirm dialog.
        		this.confirmPending = false;
        } 
    	
		// The confirm dialog of type 1 is drawn over the tab.
		if(this.confirmPending){
			drawConfirmDialog(g, 1);
			
		}
    	
    }

    /**
     * A fixed box from y 40 to 140, since the slide is passed as 208. It shows
     * confirmLabels[index] centred, with the yes and no labels at the bottom corners.
     */
    public final void drawConfirmDialog(Graphics graphics, int index) {
        drawFramedBox(graphics, 5, -168, 166, 100, 0, 208, false);
        graphics.setColor(255, 255, 255);
        graphics.drawString(
            this.confirmLabels[index], 88, 60, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("是", 10, 130, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("否", 166, 130, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /** 在区域内绘制文字，超出高度时上下往返滚动 */
    public final void drawScrollingText(Graphics graphics, int x, int y, int width, int height, String text) {
        // Clips to the text area. The full screen clip is restored at the end.
        graphics.setClip(x, y, width, height);
        graphics.setColor(255, 255, 255);
        // The wrapped text and scroll state are built once. Set scrollTextLines to null to show
        // new text or restart the scroll.
        if (this.scrollTextLines == null) {
            this.scrollTextLines = TextUtil.wrapText(text, UiFonts.font, width - 2, "~");
            // visibleLines is the number of whole lines that fit. With a height of 64 and a
            // lineHeight of 16 it is 4, and 6 wrapped lines scroll 32 pixels, which takes 96 calls
            // each way.
            this.visibleLines = height / UiFonts.fontHeight;
            this.scrolledLines = 0;
            this.scrollDirection = 0;
            this.scrollPixels = 0;
            this.idleTicks = 0;
        }

        for (int i = 0; i < this.scrollTextLines.size(); ++i) {
            graphics.drawString((String) this.scrollTextLines.elementAt(i), x, y + UiFonts.fontHeight * i - this.scrollPixels, Graphics.LEFT | Graphics.TOP);
        }

        // scrollDirection: at 0 the text scrolls down one pixel every 3 calls until the
        // last line is visible, then waits 20 calls and turns; at 1 it scrolls back up the same
        // way and waits 20 calls at the top. scrollPixels is the pixel offset, scrolledLines counts
        // whole lines, stepped each time the offset reaches a multiple of lineHeight.
        if (this.scrollDirection == 0) {
            if (this.scrolledLines + this.visibleLines < this.scrollTextLines.size()) {
                ++this.idleTicks;
                if (this.idleTicks == 3) {
                    this.idleTicks = 0;
                    ++this.scrollPixels;
                    if (this.scrollPixels % UiFonts.fontHeight == 0) {
                        ++this.scrolledLines;
                    }
                }
            } else {
                ++this.idleTicks;
                if (this.idleTicks == 20) {
                    this.idleTicks = 0;
                    this.scrollDirection = 1;
                }
            }
        } else if (this.scrolledLines > 0) {
            ++this.idleTicks;
            if (this.idleTicks == 3) {
                --this.scrollPixels;
                this.idleTicks = 0;
                if (this.scrollPixels % UiFonts.fontHeight == 0) {
                    --this.scrolledLines;
                }
            }
        } else {
            ++this.idleTicks;
            if (this.idleTicks == 20) {
                this.idleTicks = 0;
                this.scrollDirection = 0;
            }
        }

        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * The first frame with a new index only wraps the text and returns, so the box appears one
     * frame later.
     */
    public final void drawTooltip(Graphics graphics) {
        if (this.tooltipShown) {
            // A new tooltipIndex drops the cached lines, so the new entry of noticeTexts gets
            // wrapped.
            if (this.lastTooltipIndex != this.tooltipIndex) {
                this.lastTooltipIndex = this.tooltipIndex;
                this.tooltipLines = null;
            }
            if (this.tooltipLines == null) {
                this.tooltipLines = TextUtil.wrapText(this.noticeTexts[this.tooltipIndex], UiFonts.font, 136, "~");
                // Height is lines * fontHeight + 10. Three lines at 12 px give 46, so the box runs
                // from y 81 to 127 around y 104.
                this.tooltipHeight = this.tooltipLines.size() * UiFonts.fontHeight + 10;
                return;
            }
            // Nested fills make a border with two vertical bars on the sides.
            graphics.setColor(5184045);
            graphics.fillRect(15, 104 - this.tooltipHeight / 2, 146, this.tooltipHeight);
            graphics.setColor(10508611);
            graphics.fillRect(16, 104 - this.tooltipHeight / 2 + 1, 144, this.tooltipHeight - 2);
            graphics.setColor(5184045);
            graphics.fillRect(18, 104 - this.tooltipHeight / 2 + 3, 140, this.tooltipHeight - 6);
            graphics.fillRect(21, 104 - this.tooltipHeight / 2 + 1, 2, this.tooltipHeight - 2);
            graphics.fillRect(154, 104 - this.tooltipHeight / 2 + 1, 2, this.tooltipHeight - 2);
            graphics.setColor(16777215);
            // The arrow under the box moves one pixel per frame between -2 and 2.
            graphics.drawImage(this.arrowImages[0], 88 + this.arrowOffset, 104 + this.tooltipHeight / 2, Graphics.HCENTER | Graphics.TOP);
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
            for (int i = 0; i < this.tooltipLines.size(); ++i) {
                graphics.drawString((String) this.tooltipLines.elementAt(i), 20, 104 - this.tooltipHeight / 2 + i * UiFonts.fontHeight + 5, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Crafting panel. panelMode 0 is the recipe list, 1 the detail view of the selected recipe, 2
     * crafting in progress, and 3 or 4 the success or failure result.
     */
    public final void drawSynthesisPanel(Graphics graphics) {
        // Starts true each frame. Any missing material for the selected recipe clears it below.
        this.canSynthesize = true;
        // A recipePage above 3 wraps to 0. Page navigation itself keeps it within 0 to 2.
        if (this.recipePage > 3) {
            this.recipePage = 0;
        }

        // With panelClosing set, the panel slides out by 30 pixels a frame until panelOffset goes
        // negative, and the cursor is reset. Otherwise it slides in by 30 a frame and stops at
        // exactly 208.
        if (this.panelClosing) {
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

        drawFramedBox(graphics, 36, 208 + this.recipePanelY - 240 - 10 - 208, 140, 182, 0, this.panelOffset, true);
        graphics.setColor(255, 255, 255);
        graphics.drawImage(this.buttonImages[34], 41, 208 + this.recipePanelY - 230 - 10 - 208 + this.panelOffset, Graphics.LEFT | Graphics.TOP);
        drawButton(graphics, 40, 208 + this.recipePanelY - 230 - 10 + 15 - 208, 132, 21, 0, this.panelOffset, 2, false);
        graphics.drawImage(this.buttonImages[2], 56, 208 + this.recipePanelY - 230 - 10 + 19 - 208 + this.panelOffset, Graphics.LEFT | Graphics.TOP);
        // Page indicator: the page number, iconImages[10], then a fixed 3.
        drawNumberRight(graphics, 153, 208 + this.recipePanelY - 240 - 208 + this.panelOffset + 5, this.recipePage + 1);
        drawNumberLeft(graphics, 161, 208 + this.recipePanelY - 240 - 208 + this.panelOffset + 5, 3);
        graphics.drawImage(this.iconImages[10], 153, 208 + this.recipePanelY - 240 - 208 + this.panelOffset + 5, Graphics.LEFT | Graphics.TOP);

        int i;
        // At most four rows of the current page are shown, and never a recipe above 11. With
        // pageSize 4, page 2 shows recipes 8 to 11. Recipes are looked up in recipeTable by Integer key,
        // so every index drawn needs an entry.
        for (i = this.recipePage * this.pageSize; i < this.recipePage * this.pageSize + 4 && i <= 11; ++i) {
            currentRecipe = (SkillRecord) this.recipeTable.get(Integer.valueOf(new StringBuffer().append("").append(i).toString()));
            graphics.drawImage(this.frameImages[11], 41, 208 + this.recipePanelY - 230 - 10 + 37 + (i - this.recipePage * this.pageSize) * 31 - 208 + this.panelOffset, Graphics.LEFT | Graphics.TOP);
            drawButton(graphics, 73, 208 + this.recipePanelY - 230 - 10 + 47 + (i - this.recipePage * this.pageSize) * 31 - 208, 99, 21, 0, this.panelOffset, 1, this.listRow == i - this.recipePage * this.pageSize);
            graphics.drawImage(this.itemIcons[currentRecipe.icon], 57, 208 + this.recipePanelY - 230 - 10 + 53 + (i - this.recipePage * this.pageSize) * 31 - 208 + this.panelOffset, Graphics.HCENTER | Graphics.VCENTER);
            // A price of 0 makes canCraft check materials only. A craftable row gets a tick mark.
            if (this.canCraft(currentRecipe.materials, 0)) {
                graphics.drawImage(this.iconImages[15], 62, 208 + this.recipePanelY - 230 - 10 + 53 + (i - this.recipePage * this.pageSize) * 31 - 208 + this.panelOffset + 5, Graphics.HCENTER | Graphics.VCENTER);
            } else if (this.listRow == i - this.recipePage * this.pageSize) {
                this.canSynthesize = false;
            }
            graphics.drawImage(this.itemNameImages[currentRecipe.resultItem], 75, 208 + this.recipePanelY - 230 - 10 + 51 + (i - this.recipePage * this.pageSize) * 31 - 208 + this.panelOffset, Graphics.LEFT | Graphics.TOP);
        }

        if (this.panelMode == 1) {
            drawFramedBox(graphics, 0, 208 + this.recipePanelY - 240 - 10 - 208, 176, 182, 0, this.panelOffset, false);
            drawButton(graphics, 4, 208 + this.recipePanelY - 240 - 10 + 10 - 208, 168, 21, 0, this.panelOffset, 2, false);
            graphics.drawImage(this.buttonImages[23], 8, 208 + this.recipePanelY - 240 - 10 + 15 - 208 + this.panelOffset, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(this.buttonImages[24], 60, 208 + this.recipePanelY - 240 - 10 + 15 - 208 + this.panelOffset, Graphics.LEFT | Graphics.TOP);
            // The detail view uses the selected recipe, whose absolute index is listRow plus
            // recipePage*pageSize.
            currentRecipe = (SkillRecord) this.recipeTable.get(Integer.valueOf("" + (this.listRow + this.recipePage * this.pageSize)));
            // 配方格式：物品ID,数量,物品ID,数量...
            String[] parts = TextUtil.split(currentRecipe.materials, ",");
            for (i = 0; i < 4; ++i) {
                graphics.drawImage(this.frameImages[11], 5, 208 + this.recipePanelY - 230 - 10 + 32 + i * 31 - 208 + this.panelOffset, Graphics.LEFT | Graphics.TOP);
                drawButton(graphics, 37, 208 + this.recipePanelY - 230 - 10 + 42 + i * 31 - 208, 136, 21, 0, this.panelOffset, 1, false);
                // Up to four id,count pairs are shown, and a recipe string with fewer than two
                // parts shows no rows. Each row shows stock plus stored, then stored, then the
                // amount needed.
                if (parts.length > 1 && i * 2 < parts.length) {
                    this.currentItem = (UnitEntry) this.itemTable.get(Integer.valueOf("" + parts[i * 2]));
                    int stock = hero.getInventoryCount(this.currentItem.id);
                    int stored = hero.getStorageCount(this.currentItem.id);
                    int needed = Integer.parseInt(parts[i * 2 + 1]);
                    graphics.drawImage(this.itemIcons[this.currentItem.icon], 21, 208 + this.recipePanelY - 230 - 10 + 48 + i * 31 - 208 + this.panelOffset, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(this.itemNameImages[this.currentItem.id], 38, 208 + this.recipePanelY - 230 - 10 + 46 + i * 31 - 208 + this.panelOffset, Graphics.LEFT | Graphics.TOP);
                    drawNumberRight(graphics, 126, 208 + this.recipePanelY - 230 - 10 + 50 + i * 31 - 208 + this.panelOffset, stock + stored);
                    graphics.drawImage(this.iconImages[14], 126, 208 + this.recipePanelY - 230 - 10 + 50 + i * 31 - 208 + this.panelOffset, Graphics.LEFT | Graphics.TOP);
                    drawNumberRight(graphics, 138, 208 + this.recipePanelY - 230 - 10 + 50 + i * 31 - 208 + this.panelOffset, stored);
                    graphics.drawImage(this.iconImages[10], 146, 208 + this.recipePanelY - 230 - 10 + 50 + i * 31 - 208 + this.panelOffset, Graphics.LEFT | Graphics.TOP);
                    drawNumberLeft(graphics, 151, 208 + this.recipePanelY - 230 - 10 + 50 + i * 31 - 208 + this.panelOffset, needed);
                    if (stock + stored >= needed) {
                        graphics.drawImage(this.iconImages[15], 156, 208 + this.recipePanelY - 230 - 10 + 48 + i * 31 - 208 + this.panelOffset, Graphics.LEFT | Graphics.TOP);
                    } else {
                        this.canSynthesize = false;
                    }
                }
            }
        }

        // Progress bar of up to 100 one-pixel columns. The colour changes every 20 columns, from
        // red to yellow.
        if (this.panelMode >= 2) {
            drawFramedBox(graphics, -24, -222, 160, 80, 0, this.panelOffset, false);
            graphics.setColor(79, 26, 45);
            graphics.fillRect(37, 84, 102, 5);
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
                this.progressValue += 2;
                if (this.craftImage == null) {
                    try {
                        this.craftImage = Image.createImage("/app/zhengzaihecheng.png");
                    } catch (IOException ignored) {
                    }
                }
                // When progress reaches 100, the selected recipe is read again, and each of its up
                // to four id,count pairs is taken before the roll: from the carried items first,
                // and what they lack from storage.
                if (this.progressValue >= 100) {
                    currentRecipe = (SkillRecord) this.recipeTable.get(Integer.valueOf("" + (this.listRow + this.recipePage * this.pageSize)));
                    String[] parts = TextUtil.split(currentRecipe.materials, ",");
                    for (i = 0; i < 4; ++i) {
                        if (parts.length > 1 && i * 2 < parts.length) {
                            int needed = Integer.parseInt(parts[i * 2 + 1]);
                            int taken = hero.consumeItem(Integer.parseInt(parts[i * 2]), needed, false);
                            if (taken < needed) {
                                hero.removeFromStorage(Integer.parseInt(parts[i * 2]), needed - taken, false);
                            }
                        }
                    }
                    // The roll is normally 0 to 99 and the test includes equality, so a
                    // success chance of 30 succeeds on 31 of the 100 values. panelMode then
                    // becomes 3 or 4, so this block runs once per crafting attempt.
                    if (Math.abs(new Random().nextInt()) % 100 <= currentRecipe.successChance) {
                        try {
                            this.craftImage = Image.createImage("/app/hechengchenggong.png");
                        } catch (IOException ignored) {
                        }
                        hero.addToInventory(currentRecipe.resultItem, 1, false);
                        this.panelMode = 3;
                    } else {
                        try {
                            this.craftImage = Image.createImage("/app/hechengshibai.png");
                        } catch (IOException ignored) {
                        }
                        this.panelMode = 4;
                    }
                }
            }
            // This shows the in-progress, success or failure image. While panelMode stays 3 or 4,
            // progress remains at 100, so the result is drawn without rolling again.
            graphics.drawImage(this.craftImage, 88, 64, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Only the list state (panelMode 0) moves the row. Up from the top row wraps to the bottom
     * row.
     */
    public final void moveCursorUp() {
        // The row is clamped so that page * pageSize + row stays at or below 12.
        if (this.panelMode == 0) {
            if (this.listRow > 0) {
                --this.listRow;
            } else {
                this.listRow = this.pageSize - 1;
                if (this.recipePage * this.pageSize + this.listRow > 12) {
                    this.listRow = 12 - this.recipePage * this.pageSize;
                }
            }
        }
    }

    public final void moveCursorDown() {
        if (this.panelMode == 0) {
            if (this.listRow < this.pageSize - 1) {
                ++this.listRow;
                if (this.recipePage * this.pageSize + this.listRow > 12) {
                    this.listRow = 12 - this.recipePage * this.pageSize;
                }
            } else {
                this.listRow = 0;
            }
        }
    }

    /**
     * In the list, pages wrap within 0 to 2 and the row goes back to 0. Elsewhere it lowers
     * choiceIndex, wrapping to choiceCount.
     */
    public final void movePrevious() {
        if (this.panelMode == 0) {
            if (this.recipePage > 0) {
                --this.recipePage;
            } else {
                this.recipePage = 2;
            }
            this.listRow = 0;
        } else if (this.choiceIndex > 1) {
            --this.choiceIndex;
        } else {
            this.choiceIndex = this.choiceCount;
        }
    }

    /**
     * In the list, pages wrap within 0 to 2 and the row goes back to 0. Elsewhere it raises
     * choiceIndex, wrapping to 1.
     */
    public final void moveNext() {
        if (this.panelMode == 0) {
            if (this.recipePage < 2) {
                ++this.recipePage;
            } else {
                this.recipePage = 0;
            }
            this.listRow = 0;
        } else if (this.choiceIndex < this.choiceCount) {
            ++this.choiceIndex;
        } else {
            this.choiceIndex = 1;
        }
    }

    /**
     * In the list or detail state, this starts crafting when the last drawn frame allowed it;
     * otherwise it shows entry 21 of noticeTexts as a tooltip. The crafting and result states
     * ignore it.
     */
    public final void select() {
        if (this.panelMode == 0) {
            if (this.canSynthesize) {
                // Crafting starts with no image and progress 0. drawSynthesisPanel loads the
                // in-progress image.
                this.craftImage = null;
                this.panelMode = 2;
                this.progressValue = 0;
                return;
            } else {
                tooltipShown = true;
                tooltipIndex = 21;
            }
        } else if (this.panelMode == 1) {
            if (this.canSynthesize) {
                this.craftImage = null;
                this.panelMode = 2;
                this.progressValue = 0;
                return;
            } else {
                tooltipShown = true;
                tooltipIndex = 21;
            }
        }
    }

    /**
     * Returns false when price exceeds hero.money. Each of up to four id,count pairs needs
     * stock plus stored count of at least the count. A recipe with fewer than two parts passes.
     */
    public final boolean canCraft(String recipe, int price) {
        if (price > hero.money) {
            return false;
        }
        String[] parts = TextUtil.split(recipe, ",");

        for (int i = 0; i < 4; ++i) {
            if (parts.length > 1 && i * 2 < parts.length) {
                // Every id in the recipe must be in itemTable, or the lookup result is null.
                UnitEntry item = (UnitEntry) this.itemTable.get(Integer.valueOf(new StringBuffer().append("").append(parts[i * 2]).toString()));
                int have = hero.getInventoryCount(item.id) + hero.getStorageCount(item.id);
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
        // A dirty flag sets every row's frames-left to 0, which hides all floating numbers at
        // once.
        if (this.floatsDirty) {
            this.floatsDirty = false;

            for (int i = 0; i < this.floatingScores.length; ++i) {
                this.floatingScores[i][3] = 0;
            }
        }

        for (int i = 0; i < this.floatingScores.length; ++i) {
            if (this.floatingScores[i][3] > 0) {
                int x = this.floatingScores[i][0] - offsetX;
                int y = this.floatingScores[i][1] - offsetY;
                int value = this.floatingScores[i][2];
                if (value < 0) {
                    value = 0;
                }

                int divisor = 1;
                String digits = new StringBuffer().append(value).append("").toString();

                // Loads the small and large digit sets once.
                try {
                    if (this.smallDigits == null) {
                        this.smallDigits = new Image[10];

                        for (int d = 0; d < 10; ++d) {
                            this.smallDigits[d] = Image.createImage("/xScore/" + d + ".png");
                        }
                    }

                    if (this.largeDigits == null) {
                        this.largeDigits = new Image[10];

                        for (int d = 0; d < 10; ++d) {
                            this.largeDigits[d] = Image.createImage("/dScore/" + d + ".png");
                        }
                    }
                } catch (IOException ignored) {
                }

                // Digits are drawn right to left: large ones step 21 px and small ones 12 px.
                for (int length = digits.length(); length > 0; --length) {
                    if (this.floatingScores[i][4] != 0 && this.floatingScores[this.scoreIndex][3] < 13) {
                        graphics.drawImage(this.largeDigits[value / divisor % 10], x, y, Graphics.RIGHT | Graphics.TOP);
                        x -= 21;
                    } else {
                        graphics.drawImage(this.smallDigits[value / divisor % 10], x, y, Graphics.RIGHT | Graphics.TOP);
                        x -= 12;
                    }

                    divisor *= 10;
                }

                // Trace while floatingScores[scoreIndex][4] is 0: a number starting with 20 frames
                // rises 6 px per frame for frames 20 to 17, then 2 px per frame for 16 to 14, 30
                // px in all, and stays still after that.
                if (this.floatingScores[this.scoreIndex][4] == 0) {
                    if (this.floatingScores[i][3] > 16) {
                        this.floatingScores[i][1] -= 4;
                    }

                    if (this.floatingScores[i][3] > 13) {
                        this.floatingScores[i][1] -= 2;
                    }
                }

                this.floatingScores[i][3]--;
            }
        }
    }

    /**
     * Edges count as overlapping: a box ending at x 10 and one starting at x 10 overlap.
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
        // With chance 30, 30 of the 100 roll values 0 to 99 spawn a drop.
        if (Math.abs(this.random.nextInt()) % 100 < chance) {
            this.currentDrop = new EntityData(this);
            this.currentDrop.frame = id;
            this.currentDrop.x = x;
            // A drop starts 40 px above y and falls back to y. Its width holds the sideways
            // travel, row * 30 px, and the sign gives the direction.
            this.currentDrop.y = y - 40;
            this.currentDrop.height = 40;
            this.currentDrop.width = row * 30;
            this.drops.addElement(this.currentDrop);
        }
    }

    public final void drawDrops(Graphics graphics) {
        for (int i = 0; i < this.drops.size(); ++i) {
            this.currentDrop = (EntityData) this.drops.elementAt(i);
            // Sideways slide 6 px per frame until width is 0. row * 30 is always a multiple of 6,
            // so width lands exactly on 0: row 1 moves 30 px left over 5 frames.
            if (this.currentDrop.width != 0) {
                if (this.currentDrop.width > 0) {
                    this.currentDrop.width -= 6;
                    this.currentDrop.x -= 6;
                } else {
                    this.currentDrop.width += 6;
                    this.currentDrop.x += 6;
                }
            }

            // Falls 4 px per frame, so a new drop lands after 10 frames.
            if (this.currentDrop.height > 0) {
                this.currentDrop.height -= 4;
                this.currentDrop.y += 4;
            }

            // Drops are stored in world coordinates and shifted by the hero camera. They all
            // share one dropSprite animation, which is advanced once per frame below.
            this.dropSprite.drawAt(graphics, this.currentDrop.x - this.hero.originX, this.currentDrop.y - this.hero.originY);
        }

        this.dropSprite.nextFrame();
        // The pickup effect plays once at the pickup point and stops on its last frame.
        if (this.pickupShown) {
            if (this.itemEffectSprite == null) {
                this.itemEffectSprite = new Sprite("/spx/chidaoju.sprite", "/spx/chidaoju.png");
            }

            this.itemEffectSprite.drawAt(graphics, this.pickupX - this.hero.originX, this.pickupY - this.hero.originY);
            this.itemEffectSprite.nextFrame();
            if (this.itemEffectSprite.getFrame() == this.itemEffectSprite.getFrameCount() - 1) {
                this.pickupShown = false;
            }
        }
    }

    /** collect 为 false 时只检测是否碰到掉落物 */
    public final boolean collectDrop(boolean collect) {
        for (int i = 0; i < this.drops.size(); ++i) {
            this.currentDrop = (EntityData) this.drops.elementAt(i);
            // The player box is 40x40, centred on posX and ending at posY in screen
            // coordinates. The drop box is 20x50, centred on the drop and ending at its
            // camera-shifted position.
            if (rectsOverlap(
                this.hero.posX - 20,
                this.hero.posY - 40,
                40,
                40,
                this.currentDrop.x - this.hero.originX - 10,
                this.currentDrop.y - this.hero.originY - 50,
                20,
                50
            )) {
                // Collecting shows the effect and the "got item" message with the item's name,
                // adds the item, and removes the drop. --i keeps the next drop from being skipped.
                if (collect) {
                    this.pickupX = this.currentDrop.x;
                    this.pickupY = this.currentDrop.y - 8;
                    this.pickupShown = true;
                    this.showMessage = true;
                    messageText = "获得道具" + ((UnitEntry) this.itemTable.get(
                        Integer.valueOf(new StringBuffer().append("").append(this.currentDrop.frame).toString())
                    )).name;
                    this.hero.addToInventory(this.currentDrop.frame, 1, false);
                    this.drops.removeElementAt(i);
                    --i;
                } else {
                    return true;
                }
            }
        }

        return false;
    }

    public final void drawProgress(Graphics graphics, int percent) {
        if (this.drawWipe(graphics, 0)) {
            return;
        }

        // Loads the loading screen images and the small digits once.
        if (this.loadingImages == null) {
            try {
                this.loadingImages = new Image[9];
                this.loadingImages[2] = Image.createImage("/load/load3.png");
                this.loadingImages[3] = Image.createImage("/load/load4.png");
                this.loadingImages[5] = Image.createImage("/app/renyijian.png");
                Math.abs(this.random.nextInt() % 5);
                if (this.smallDigits == null) {
                    this.smallDigits = new Image[10];

                    for (int i = 0; i < 10; ++i) {
                        this.smallDigits[i] = Image.createImage("/xScore/" + i + ".png");
                    }
                }

                this.loadingImages[7] = Image.createImage("/load/kuangzi0.png");
                this.loadingImages[8] = Image.createImage("/load/kuangzi1.png");
            } catch (Exception ignored) {
            }
        }

        // Stage images are loaded only while percent is below 30 and hpBarFrame is not yet loaded.
        if (percent < 30 && this.hpBarFrame == null) {
            this.loadStageImages(percent);
        }

        graphics.setColor(54, 33, 27);
        graphics.fillRect(0, 0, 176, 208);
        ++this.loadingFrame;
        if (this.loadingFrame >= 36) {
            this.loadingFrame = 0;
        }

        graphics.drawImage(this.loadingImages[2], 10, 14, Graphics.LEFT | Graphics.TOP);
        // One tip is chosen at random per loading screen. releaseImages clears it so the next
        // loading screen picks again.
        if (this.tipLines == null) {
            this.random = new Random();
            this.tipLines = TextUtil.wrapText(
                this.tipTexts[Math.abs(this.random.nextInt() % this.tipTexts.length)], UiFonts.font, 166, ""
            );
        }

        graphics.setColor(16777215);

        for (int i = 0; i < this.tipLines.size(); ++i) {
            graphics.drawString((String) this.tipLines.elementAt(i), 5, 35 + i * 18, Graphics.LEFT | Graphics.TOP);
        }

        String digits = new StringBuffer().append("").append(percent).toString();
        int divisor = 1;
        int x = 88;
        // Below 100 the percentage is drawn right-aligned at x 88 with a mark after it. At 100 the
        // "press any key" image blinks, 9 frames on and 9 off.
        if (percent < 100) {
            int length = digits.length();

            while (length > 0) {
                graphics.drawImage(this.smallDigits[percent / divisor % 10], x, 178, Graphics.RIGHT | Graphics.TOP);
                x -= 12;
                length--;
                divisor *= 10;
            }

            graphics.drawImage(this.loadingImages[3], 88, 178, Graphics.LEFT | Graphics.TOP);
            graphics.setClip(17, 0, percent * 206 / 100, 208);
        } else if (this.loadingFrame % 18 < 9) {
            graphics.drawImage(this.loadingImages[5], 88, 180, Graphics.HCENTER | Graphics.TOP);
        }

        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(this.loadingImages[7], 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(this.loadingImages[8], 0, 208, Graphics.LEFT | Graphics.BOTTOM);
        this.drawWipe(graphics, 1);
    }

    /**
     * Drops the tip and the loading images. The next drawProgress reloads them and picks a new
     * tip.
     */
    public final void releaseImages() {
        this.tipLines = null;
        this.loadingImages = null;
    }
	

    public final void drawMenu(Graphics graphics)
    {
        if(menuImages == null)
            try
            {
                menuImages = new Image[3];
                menuImages[0] = Image.createImage("/menu/menu1.png");
                menuImages[1] = Image.createImage("/menu/menu2.png");
                menuImages[2] = Image.createImage("/menu/menu3.png");
                menuOverlay = Image.createImage("/menu/menuR.png");
            }
            catch(IOException _ex) { }
        // Each layer is drawn twice. A copy at x -240 or less jumps 480 px right, so two 240 px
        // copies 240 apart keep covering the screen.
        if(farX <= -240)
            farX += 240 * 2;
        if(midX <= -240)
            midX += 240 * 2;
        if(nearX <= -240)
            nearX += 240 * 2;
        if(farX2 <= -240)
            farX2 += 240 * 2;
        if(midX2 <= -240)
            midX2 += 240 * 2;
        if(nearX2 <= -240)
            nearX2 += 240 * 2;
        if(groundX <= -240)
            groundX += 240 * 2;
        if(groundX2 <= -240)
            groundX2 += 240 * 2;
        // Layer speeds per frame: far 1 px, middle 3, near 5, ground 10.
        farX--;
        midX -= 3;
        nearX -= 5;
        farX2--;
        midX2 -= 3;
        nearX2 -= 5;
        groundX -= 10;
        groundX2 -= 10;
        graphics.drawImage(menuImages[0], farX, 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(menuImages[0], farX2, 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(menuImages[1], midX, 40, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(menuImages[1], midX2, 40, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(menuImages[2], nearX, 90, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(menuImages[2], nearX2, 90, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(menuOverlay, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(menuImages[1], groundX, 180, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(menuImages[1], groundX2, 240, Graphics.LEFT | Graphics.TOP);
    }

    /** The alert mark above an enemy: "!" on the side of the hero (dir 1 right, 0 left). */
    public final void drawAlert(Graphics g, int x, int y, int dir)
    {
        drawOutlinedText(g, "!", dir == 1 ? x + 4 : x - 8, y);
    }

    public final void releaseMenuImages()
    {
        // The images are dropped only when the overlay was loaded, and drawMenu reloads them when
        // needed.
        if(menuOverlay != null)
        {
            menuOverlay = null;
            menuImages = null;
        }
    }

    public final void drawTransition(Graphics g)
    {
        // A negative transitionFrame means no transition runs; it counts 0 to 34, advancing the
        // wipe 8 steps per frame.
        if(transitionFrame < 0 || transitionFrame >= 35)
            return;
        if(transitionParticles == null)
            transitionParticles = new ParticleSystem(0, 0, 176, 208);
        // Particles come from 40 px above the hero sprite's position, and the system ticks 8 times
        // per frame.
        transitionParticles.setOrigin(hero.currentSprite.getX(), hero.currentSprite.getY() - 40);
        for(int i = 0; i < 8; i++)
            transitionParticles.tick();
        transitionFrame++;
        transitionParticles.render(g);
        if(transitionFrame == 35)
        {
            // Reset to -1 so the transition does not replay, then hand control back to the hero
            // in state 9.
            transitionFrame = -1;
            transitionParticles.reset();
            hero.state = 9;
        }

        // While the transition runs, the hero is held in action 10 on every frame.
        hero.setAction(10);
    }

    public final void startWipe()
    {
        // Arms the opening wipe. The next drawWipe(g, 0) calls cover the screen with strips that
        // shrink away.
        wipeRunning = true;
        stripOffset = 4;
        wipeOffset = 0;
    }

    /**
     * Direction 0 draws the opening wipe and returns true while it runs, so callers skip drawing.
     * Direction 1 draws the closing strips on top. It always returns wipeRunning.
     */
    public final boolean drawWipe(Graphics g, int dir)
    {
		int cnt;
		int i;
       
		wipeDone = false;
        // Each of the 12 strips is 20 px high, with its height reduced by its own lagging offset.
        // The offset is capped at 20, which makes a strip empty.
        if(dir == 0)
        {
		    if(wipeRunning)
            {
                g.setColor(0);
                // Strips are 20 px high and lag 2 px per index. On the first frame after
                // startWipe, wipeOffset is -2, so strip i gets -2 + 2i, capped at 20.
                wipeOffset -= 2;
                for(cnt = 0; cnt < 12; cnt++)
                {
                    // The opening wipe ends once the last strip's lagging value reaches 0, that is
                    // when wipeOffset is -20; the method then returns false.
                    if(cnt == 11 && stripOffset <= 0)
                    {
                        wipeOffset = 10 * 2;
                        wipeRunning = false;
                    }
                    stripOffset = wipeOffset + cnt * 2;
                    if(stripOffset > 10 * 2)
                        stripOffset = 10 * 2;
                    g.fillRect(0, 208 - cnt * 20 + 20 - stripOffset, 176, 20 - stripOffset);
                }

            }
        } else
        {
            // Closing strips grow from each 20 px band's lower edge by stripOffset. wipeDone is
            // set once a strip's offset falls below -20.
            g.setColor(0);
            wipeOffset -= 2;
            for(i = 0; i < 11; i++)
            {
                stripOffset = wipeOffset + i * 2;
                if(stripOffset > 10 * 2)
                    stripOffset = 10 * 2;
                if(20 - stripOffset > 40)
                    wipeDone = true;
                g.fillRect(0, i * 20 + 20 - stripOffset, 176, stripOffset);
            }


        }
        return wipeRunning;
    }

    /**
     * Draws an HP bar 55 px wide from x + 4: maxHp 100 and hp 40 give 22 px of green.
     */
    public final void drawStatusBar(Graphics g, int hp, int maxHp, int oldHp, int delta, int offsetX)
    {
		g.drawImage(hpBarFrame, offsetX, barY, Graphics.LEFT | Graphics.TOP);
		drawNumberLeft(g, offsetX + 31 + 7 + offsetX, barY - 8, maxHp);
		drawNumberRight(g, (offsetX + 31) - 2 + offsetX, barY - 8, hp);
        g.drawImage(iconImages[10], offsetX + 31 + offsetX - 1, barY - 8, Graphics.LEFT | Graphics.TOP);
        // When hp has changed, a red bar for oldHp - delta is drawn first, so the lost part shows
        // beyond the green.
        if(oldHp != hp)
        {
            g.setColor(248, 17, 76);
            g.fillRect(offsetX + 4, barY + 4, (55 * (oldHp - delta)) / maxHp, 3);
        }
        g.setColor(156, 255, 0);
        g.fillRect(offsetX + 4, barY + 4, (55 * hp) / maxHp, 3);
    }

    // RC4 key schedule
    private void rc4Init(byte[] key)
    {
        int j = 0;
        for(int i = 0; i < 256; i++)
            keyBuffer[i] = (byte) i;

        for(int i = 0; i < 256; i++)
        {
            j = j + keyBuffer[i] + key[i % key.length] & 0xff;
            byte b = keyBuffer[i];
            keyBuffer[i] = keyBuffer[j];
            keyBuffer[j] = b;
        }

        // Resets the stream indices, so rc4Crypt starts at the beginning of the key stream.
        bufferPos = 0;
        bufferLen = 0;
    }

	// Hash of a string, used by the integrity checks
    private static final int hashString(String str)
	{
        // Starts at 0x93 and, for each byte from last to first, multiplies by 0x93 and XORs the
        // byte, with int overflow wrapping. For one byte 65: 147 * 147 = 21609, and 21609 XOR 65 =
        // 21544.
        byte[] data = str.getBytes();
		int result = 0x93;
		try 
		{
            int length = data.length;
            while (length > 0) {
                length--;
                result *= 0x93;
                result ^= data[length];
            }
			
			return result;
		} catch (Exception e) {
			return result;
		}
    }

    /**
     * Returns 0 until the start-up loop has finished.
     */
    public static long time()
    {
        if(initCount >= 1)
            return System.currentTimeMillis();
        return 0L;
    }

    /**
     * Returns null until start-up has finished. Without a class, a missing leading "/" is added
     * and the lookup goes through String's class.
     */
    public static InputStream getResourceAsStream(Class c, String path)
    {
        if(initCount >= 1)
        {
            if(c != null)
                return c.getResourceAsStream(path);
            if(!path.startsWith("/"))
                path = "/" + path;
            return "".getClass().getResourceAsStream(path);
        }
        return null;
    }
	
	// Decodes strings used by the anti-piracy check
    private String decodeString(String str)
    {
        char chars[] = new char[str.length()];
        str.getChars(0, str.length(), chars, 0);
        char key = '\0';
        for(int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] - 1 ^ key++);

        return new String(chars);
    }

    // RC4 stream cipher
    private void rc4Crypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len)
    {
        int i = bufferPos;
        int j = bufferLen;
        for(int n = 0; n < len; n++)
        {
            i = i + 1 & 0xff;
            j = j + keyBuffer[i] & 0xff;
            byte b = keyBuffer[i];
            keyBuffer[i] = keyBuffer[j];
            keyBuffer[j] = b;
            dst[dstOff + n] = (byte) (src[srcOff + n] ^ keyBuffer[keyBuffer[i] + keyBuffer[j] & 0xff]);
        }

        bufferPos = i;
        bufferLen = j;
    }

    private final void shaInit()
    {
        readPos = 1732584193;
        shaH1 = -271733879;
        mixState = -1732584194;
        mixTemp = 271733878;
        mixIndex = 0;
        mixSeed = 0L;
        mixCount = 0;
        mixIndex = -1009589776;
        shaBuffer = new byte[64];
        shaW = new int[80];
    }

    /**
     * Writes value as four bytes, most significant first.
     */
    private static void writeIntBE(byte[] dst, int off, int value)
    {
        dst[off] = (byte)(value >>> 24);
        dst[off + 1] = (byte)(value >>> 16);
        dst[off + 2] = (byte)(value >>> 8);
        dst[off + 3] = (byte)value;
    }

    // SHA-1 block transform over 64 bytes
    private void shaTransform(byte[] block, int offset)
    {
        // Standard SHA-1 compression of one 64-byte block. The third and fourth round constants
        // are written as negative ints.
        int w[] = shaW;
        for(int i = 0; i < 16; i++)
        {
            w[i] = block[offset] << 24 | (block[offset + 1] & 0xff) << 16 | (block[offset + 2] & 0xff) << 8 | block[offset + 3] & 0xff;
            offset += 4;
        }

        for(int i = 16; i < 80; i++)
        {
            int t = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = t << 1 | t >>> 31;
        }

        int a = readPos;
        int b = shaH1;
        int c = mixState;
        int d = mixTemp;
        int e = mixIndex;
        int i;
        for(i = 0; i < 20; i++)
        {
            int t = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[i] + 0x5a827999;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }

        for(; i < 40; i++)
        {
            int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + 0x6ed9eba1;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }

        for(; i < 60; i++)
        {
            int t = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[i] - 0x70e44324;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }

        for(; i < 80; i++)
        {
            int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] - 0x359d3e2a;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }

        readPos += a;
        shaH1 += b;
        mixState += c;
        mixTemp += d;
        mixIndex += e;
        // Counts 512 message bits for this block. shaFinish adds the bits still buffered.
        mixSeed += 512;
    }

    private final void shaFinish(byte[] dst, int off)
    {
        // Pads with 0x80 and zeros, then the bit length in the last 8 bytes. With more than 55
        // bytes buffered an extra block is needed: 15 bytes need one, 57 need two. A second call
        // skips padding and only writes the words out again.
        byte[] buf = shaBuffer;
        if(buf != null)
        {
            int pos = mixCount;
            long bits = mixSeed + (pos << 3);
            buf[pos++] = -128;
            if(pos > 56)
            {
                while(pos < 64)
                    buf[pos++] = 0;
                shaTransform(buf, 0);
                pos = 0;
            }
            while(pos < 56)
                buf[pos++] = 0;
            writeIntBE(buf, 56, (int) (bits >> 32));
            writeIntBE(buf, 60, (int) bits);
            shaTransform(buf, 0);
            shaBuffer = null;
            shaW = null;
        }
        writeIntBE(dst, off, readPos);
        writeIntBE(dst, off + 4, shaH1);
        writeIntBE(dst, off + 8, mixState);
        writeIntBE(dst, off + 12, mixTemp);
        writeIntBE(dst, off + 16, mixIndex);
    }

    private final byte[] shaDigest()
    {
        byte[] digest = new byte[20];
        shaFinish(digest, 0);
        return digest;
    }

    private final void shaUpdate(byte[] data, int offset, int length)
    {
        if(mixCount > 0)
        {
            int fill = 64 - mixCount;
            if(length >= fill)
            {
                System.arraycopy(data, offset, shaBuffer, mixCount, fill);
                shaTransform(shaBuffer, 0);
                mixCount = 0;
                offset += fill;
                length -= fill;
            }
        }
        while(length >= 64)
        {
            shaTransform(data, offset);
            offset += 64;
            length -= 64;
        }
        System.arraycopy(data, offset, shaBuffer, mixCount, length);
        mixCount += length;
    }

    public static Displayable getCurrentDisplayable()
    {
        return Display.getDisplay(midlet).getCurrent() != null && initCount >= 1 ? Display.getDisplay(midlet).getCurrent() : null;
    }

    private void incrementVerifyState()
    {
        initCount++;
    }

    private static int readIntBE(byte[] src, int off)
    {
        return (src[off] & 0xff) << 24 | (src[off + 1] & 0xff) << 16 | (src[off + 2] & 0xff) << 8 | src[off + 3] & 0xff;
    }

    // Decrypts the payload with RC4 and verifies its SHA-1 digest
    private byte[] decryptPayload(byte[] key, byte[] payload)
    {
        int length = payload.length;
        // 36 bytes is the smallest valid payload: 8 header bytes, 8 for the length and marker, and
        // 20 for the digest.
        if(length < 36 || payload[0] != headerByte)
            throw new IllegalArgumentException();
        shaInit();
        shaUpdate(payload, 1, 7);
        shaUpdate(key, 0, key.length);
        byte[] digest = shaDigest();
        rc4Init(digest);
        byte[] decrypted = new byte[length - 8];
        rc4Crypt(payload, 8, decrypted, 0, length - 8);
        shaInit();
        shaUpdate(payload, 0, 8);
        shaUpdate(decrypted, 0, length - 28);
        digest = shaDigest();
        // Any digest byte that differs rejects the payload.
        for(int i = 0; i < 20; i++)
            if(digest[i] != decrypted[i + (length - 28)])
                throw new IllegalArgumentException();

        int declaredLen = readIntBE(decrypted, 0);
        int marker = readIntBE(decrypted, 4);
        byte[] result = new byte[declaredLen];
        // The body is length - 36 bytes, copied into an array of the declared length.
        if(marker == -1)
            System.arraycopy(decrypted, 8, result, 0, length - 36);
        else
            throw new IllegalArgumentException();
        return result;
    }

    private byte[] loadPayload()
    {
        try
        {
			// Builds the key and decrypts the embedded payload
            byte[] key = new byte[16];
            System.arraycopy(decodeString("9ah6gea8").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("84a1224@").getBytes(), 0, key, 8, 8);
            return decryptPayload(key, data);
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    private void initResources()
    {
        try
        {
            data = loadPayload();
            int offset = 0;
            for(int i = 0; i < encodedStrings.length; i++)
            {
                encodedStrings[i] = "" + ((data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff);
                offset += 4;
            }

            scratchImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if(scratchImage == null)
            {
                midlet.notifyDestroyed();
            }
        }
        catch(Exception e)
        {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    private static final void drawOutlinedText(Graphics g, String s, int x, int y)
    {
        g.setColor(0);
        g.drawString(s, x, y - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(s, x - 1, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(s, x + 1, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(s, x, y + 1, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xffffff);
        g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public void shutdownMidlet()
            throws Exception
    {
        ((MyMIDlet)midlet).resume();
        ((MyMIDlet)midlet).refresh();
    }

    private void updateFrame()
    {
    }

    /**
     * The game object as the host creates it: the hero, the base images, the five '#'/'|' tables
     * and the text arrays from /data, and the panels' starting values.
     */
    public GameCanvas()
    {
        // The hero must exist before the tables load, since later panels read both.
        hero = new PlayerState();
        loadBaseImages();
        reset();
        // The three quest table slots must exist before the first three loaders fill them.
        questTables = new Hashtable[3];
        loadFirstTable(TextUtil.stripComments(TextUtil.readResource("/data/hunt.txt")));
        loadSecondTable(TextUtil.stripComments(TextUtil.readResource("/data/collect.txt")));
        loadThirdTable(TextUtil.stripComments(TextUtil.readResource("/data/arena.txt")));
        loadRecipeTable(TextUtil.stripComments(TextUtil.readResource("/data/recipe.txt")));
        loadItemTable(TextUtil.stripComments(TextUtil.readResource("/data/item.txt")));
        noticeTexts = readTexts("/data/notice.txt");
        confirmLabels = readTexts("/data/confirm.txt");
        tipTexts = readTexts("/data/tip.txt");
        helpTexts = readTexts("/data/help.txt");
        pages = readTexts("/data/page.txt");
        enemyLabels = readTexts("/data/label.txt");
        // A dialog step is "portrait|text|portrait|text...", one entry per pair.
        String[] steps = readTexts("/data/dialog.txt");
        dialogScript = new String[steps.length][][];
        for(int i = 0; i < steps.length; i++)
        {
            String[] fields = TextUtil.split(steps[i], "|");
            // Fields come in pairs, portrait then text, and an odd last field is dropped:
            // "0|hi|1|yo" gives two entries, the first {"hi", "0"}.
            dialogScript[i] = new String[fields.length / 2][2];
            for(int j = 0; j < dialogScript[i].length; j++)
            {
                dialogScript[i][j][0] = fields[j * 2 + 1];
                dialogScript[i][j][1] = fields[j * 2];
            }
        }
        // Per weapon type and skill row: the two values of the skill panel.
        String[] values = readTexts("/data/skill.txt");
        skillValues = new int[values.length][];
        for(int i = 0; i < values.length; i++)
        {
            String[] pair = TextUtil.split(values[i], "|");
            // Each line is "a|b", and both parts must be numbers.
            skillValues[i] = new int[] {Integer.parseInt(pair[0]), Integer.parseInt(pair[1])};
        }
        // Eight bob frames with a peak offset of 2 px.
        bobOffsets = new int[] {0, 0, 1, 1, 2, 2, 1, 1};
        // The shortcut menu's eleven entries, five to a page.
        popupEntries = new int[11];
        popupPageSize = 5;
        pageSize = 4;
        gridCols = 5;
        gridRows = 4;
        random = new Random();
        drops = new Vector();
        // Empty strings let drawMessage compare and measure text before anything sets it.
        marqueeText = "";
        statusText = "";
        marqueeSpeed = 1;
        gameOverReason = NONE;
        transitionFrame = -1;
        mode = -1;
        choiceIndex = 1;
    }

    /** The '#'-separated entries of a text resource, comments dropped and each trimmed. */
    private static String[] readTexts(String path)
    {
        // Comments are stripped first, then the text is trimmed and split on '#', and each entry
        // is trimmed.
        String[] texts = TextUtil.split(TextUtil.stripComments(TextUtil.readResource(path)).trim(), "#");
        for(int i = 0; i < texts.length; i++)
            texts[i] = texts[i].trim();
        return texts;
    }

    public GameCanvas(MIDlet midlet)
    {
        dataPos = 64;
        seedA = 2048L;
        headerByte = 2;
        elapsedTime = 0L;
		GameCanvas.midlet = midlet;
        initResources();
		setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void run()
    {
        long startTime;
        int sleep;
        while(elapsedTime < seedA)
        {
            if(isShown())
            {	
                startTime = System.currentTimeMillis();
                updateFrame();
                repaint();
                serviceRepaints();
                sleep = (int)(System.currentTimeMillis() - startTime);
                if(sleep < dataPos)
                {
                    try
                    {
                        Thread.sleep(dataPos - sleep);
                    }
                    catch(Exception ex) { }
                    elapsedTime += dataPos;
                } else
                {
                    elapsedTime += dataPos;
                }
            }
		}
        incrementVerifyState();
        try
        {
            shutdownMidlet();
        }
        catch(Exception _ex) { }
    }

    public void start2()
    {
        new Thread(this).start();
    }

    public void paint(Graphics graphics)
    {
        if(initCount >= 1)
        {

            return;
        }
        if(dataOffset < 20)
        {
            encodedStrings[dataOffset] = decodeString(encodedStrings[dataOffset]);
            dataOffset++;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(0xffffff);
        if(scratchImage != null)
            graphics.drawImage(scratchImage, getWidth() / 2, getHeight() / 2, 3);
    }

    public static boolean isChecksum19Invalid()
    {
        return expectedCheck19 != hashString(encodedStrings[19]) - elapsedTime;
    }

    public static boolean isChecksum5Invalid()
    {
        return expectedCheck5 != hashString(encodedStrings[5]) - elapsedTime;
    }

    public static boolean isChecksum7Invalid()
    {
        return expectedCheck7 != hashString(encodedStrings[7]) - elapsedTime;
    }

    public static boolean isChecksum14Invalid()
    {
        return xorKey14 != hashString(encodedStrings[14]) - elapsedTime;
    }
}
