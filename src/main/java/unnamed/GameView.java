/*
 * Holds shared drawing state for in-game overlays on a 128x116 area: a scrolling story text, a
 * bordered pause menu, a centered message box, and a wipe of black horizontal bands drawn around
 * the story text. Each text block is wrapped with TextUtil on its first draw after a reset or
 * index change and reused on later frames. Both wipe phases share transitionOffset and
 * transitionStep, so phase 1 continues from where phase 0 left off. Images load in the constructor
 * and in loadImages; a failed load is printed and leaves its field null.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView {
	public static int stageWidth;

	public Image shortcutIcon;

	public Player gameData;

	public Image[] arrowIcons;// 箭头

	private int helpY;
	String[] storyTexts;
	int helpIndex;
	private Vector helpLines;
	boolean helpFinished;
	private int helpLineCount;
	String[] menuItems = { "继续游戏", "帮助", "保存", "返回主菜单" };
	int menuSelected;
	public Image progressBar;

	/**
	 * Restarts the story scroll at y 96 and forces the next drawHelp to re-wrap; helpIndex and the
	 * wipe state are left unchanged.
	 */
	public final void reset() {
		helpY = 96;
		helpLines = null;
		helpFinished = false;
	}

	public final void drawHelp(Graphics g) {
		// While the covering wipe is still running, nothing else is drawn this frame.
		if (drawTransition(g, 0))
			return;
		// The first frame after reset only wraps storyTexts[helpIndex] to 78 px and draws no text.
		if (helpLines == null) {
			helpLines = TextUtil.wrap(storyTexts[helpIndex], Ui.font, 78, "~");
			helpLineCount = helpLines.size();
		} else {
			for (int i = 0; i < helpLineCount; i++) {
				g.setColor(0xFFFFFF);
				g.drawString((String) helpLines.elementAt(i), 25, helpY + i
						* Ui.lineHeight, Graphics.TOP | Graphics.LEFT);
			}
			// Scrolls 1 px per frame until every line is above the top; e.g. 5 lines at 12 px go
			// from 96 to -60 in 156 frames, then helpFinished is set.
			if (helpY > -helpLineCount * Ui.lineHeight) {
				helpY--;
			} else {
				helpFinished = true;
			}
		}
		// The skip label is shown for every story text except the last one.
		if (helpIndex != storyTexts.length - 1) {
			g.drawString("跳过", 128, 116, Graphics.RIGHT | Graphics.BOTTOM);
		}
		// Runs on every frame after phase 0 has ended, so the bands shrink and uncover the text.
		drawTransition(g, 1);
	}

	public final void drawMenu(Graphics g) {
		// When GameCanvas.checkKey1() returns true, the menu is not drawn this frame.
		if (GameCanvas.checkKey1()) {
			return;
		}
		// A white fill and then a black fill inset by 1 px leave a 1 px white frame.
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 128, 116);

		g.setColor(0x0);
		g.fillRect(1, 1, 126, 114);

		for (int i = 0; i < menuItems.length; i++) {
			// There is no range check; an out-of-range menuSelected simply highlights no entry.
			if (i == menuSelected)
				g.setColor(0xFF0000);
			else
				g.setColor(0xFFFFFF);
			g.drawString(menuItems[i], 64, 10 + i * Ui.lineHeight,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Step 2 loads the shortcut icon and overlay, step 24 the progress bar, and other steps do
	 * nothing. If the first step-2 load fails, the second is skipped.
	 */
	public final void loadImages(int step) {
		try {
			if (step == 2) {
				shortcutIcon = Image.createImage("/spx/kuaijie.png");
				overlayImage = Image.createImage("/s1.png");
			}
			if (step == 24) {
				progressBar = Image.createImage("/app/xuetiao.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Image overlayImage;
	public boolean dialogVisible;
	private Vector dialogLines;
	private int dialogHeight;
	private int dialogSwayPhase;
	private int dialogSwayOffset;

	private static final int DIALOG_WIDTH = 88;
	private static final int DIALOG_X = 20;
	private static final int DIALOG_CENTER_Y = 58;
	private static final int DIALOG_WRAP_MARGIN = 10;
	private static final int DIALOG_BORDER_X = 15;
	private static final int DIALOG_BORDER_WIDTH = 98;
	private static final int INNER_BORDER_X = 16;
	private static final int INNER_BORDER_WIDTH = 96;
	private static final int INNER_BORDER_NOTCH_X = 18;
	private static final int INNER_BORDER_NOTCH_WIDTH = 92;
	private static final int SWAY_STEPS = 2;

	public final void drawDialog(Graphics g) {
		if (!dialogVisible)
			return;

		// A changed messageIndex drops the cached lines so the new message is wrapped again.
		if (lastMessageIndex != messageIndex) {
			lastMessageIndex = messageIndex;
			dialogLines = null;
		}

		// The frame that wraps only measures the text: height is lines × lineHeight + 10, and the
		// box first appears on the next frame. An index outside messages throws
		// ArrayIndexOutOfBoundsException here.
		if (dialogLines == null) {
			dialogLines = TextUtil.wrap(messages[messageIndex], Ui.font,
					DIALOG_WIDTH, "~");
			dialogHeight = dialogLines.size() * Ui.lineHeight
					+ DIALOG_WRAP_MARGIN;
		} else {
			// The box is centered on y 58; e.g. 2 lines at 12 px give height 34, so the outer
			// rectangle spans y 41 to 75 and the inner layers are inset 1 and 3 px.
			g.setColor(0x4F1A2D);
			g.fillRect(DIALOG_BORDER_X, DIALOG_CENTER_Y - dialogHeight / 2,
					DIALOG_BORDER_WIDTH, dialogHeight);
			g.setColor(0xA05943);
			g
					.fillRect(INNER_BORDER_X,
							DIALOG_CENTER_Y - dialogHeight / 2 + 1,
							INNER_BORDER_WIDTH, dialogHeight - 2);
			g.setColor(0x4F1A2D);
			g.fillRect(INNER_BORDER_NOTCH_X,
					DIALOG_CENTER_Y - dialogHeight / 2 + 3,
					INNER_BORDER_NOTCH_WIDTH, dialogHeight - 6);

			g.fillRect(21, DIALOG_CENTER_Y - dialogHeight / 2 + 1, 2,
					dialogHeight - 2);
			g.fillRect(106, DIALOG_CENTER_Y - dialogHeight / 2 + 1, 2,
					dialogHeight - 2);
			g.setColor(0xFFFFFF);

			// dialogSwayOffset moves by one per frame between 2 and -2, turning at each end.
			if (dialogSwayPhase == 0) {
				if (dialogSwayOffset < SWAY_STEPS) {
					dialogSwayOffset++;
				} else {
					dialogSwayPhase = 1;
				}
			} else if (dialogSwayPhase == 1) {
				if (dialogSwayOffset > -SWAY_STEPS) {
					dialogSwayOffset--;
				} else {
					dialogSwayPhase = 0;
				}
			}
			// Lines start 5 px below the box top at x 20, one lineHeight apart.
			for (int i = 0; i < dialogLines.size(); i++) {
				g.drawString((String) dialogLines.elementAt(i), DIALOG_X,
						DIALOG_CENTER_Y - dialogHeight / 2 + i * Ui.lineHeight
								+ 5, Graphics.TOP | Graphics.LEFT);

			}

		}
	}

	private String[] messages = { 
			"等级不够，无法领取！", "该类任务已领取，不能领取多个任务！", "抵押金不足，无法领取！", "领取成功！", 
			"金钱不足，无法购买！", 
			"购买成功！", "条件不符合,无法购买！", 
			"打造成功！", "条件不符合,无法打造！",
			"金钱不足，无法打造！", "兽猎值不足！", "等级提升成功！",
			"该道具为装备，请选择物品！", "该道具为物品，请选择装备！",
			"该装备级别已升满！",
			"背包内没有所需升级素材辉煌石！",
			"背包内没有所需升级素材太阳石！", "转职成功！", 
			"当前职业和选择职业相同！", "背包已满！", 
			"已装备在身，不能变卖！",
			"条件不符合,无法制造！", "操作成功！",
			"请按右软键打开管理菜单！",
			"请装备“连续斩”必杀技！",
			"获得小草药x3，大回复剂x1，蜂蜜x3", 
			"该技能未学会！", "请先去找猎龙王希伯！",
			"请先去找竞技管理员塞尔特！", "请完成该等级前面任务才可接取该任务！", 
			"该任务已经完成，不能重复领取！",
			"请接取兽猎任务后，才能出去！", 
			"导航中，不能放弃任务！", 
			"背包内无法使用该物品！", 
			"主角已死亡！",
			"技力不足无法释放！", 
			"", 
			"已经达到该等级！",
			"请先达到上一等级！",
			"请完成该等级所有任务后才能重复接取！",
			"已装备身上，无法放入仓库，卸下后才可放回仓库！",
			"已装备身上，无法丢弃，卸下后才可丢弃！",
			"背包存放数量达到上限，超出已存入仓库！",
			"请先去找汉特",
			"上级任务全部完成后才可以升级！",
			"保存成功！",
			}; // 对话框内容
	private int lastMessageIndex = -1;
	public int messageIndex;

	int[][] levelTable = new int[10][5];

	public int stateCode;
	public int stateFlag;
	String[] tips = {
			"适度的游戏可开发您的智力，请勿长时间游戏，请保护您的视力！",
			"游戏中有很多很有趣的东西，而这些东西是留给那些愿意探索的人。",
			"体力值起到了重要的作用，没有体力值，角色则不能执行动作。只要站在原地不动即可恢复体力值。",
			"技能可在*，#键上对应使用。使用技能时会消耗掉指定的技力值。技力值为空则不能再次使用技能。" };

	Vector pendingEvents;
	Random random;
	private boolean transitionActive;
	private int transitionOffset;
	private int transitionStep;

	boolean transitionFinished;

	/**
	 * Arguments are x, y, w, h per rectangle. Edges are inclusive, so rectangles that only touch
	 * count as overlapping.
	 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2,
			int y2, int w2, int h2) {

		/*
		 * Standard AABB overlap check. 
		 */
		if (y2 + h2 >= y1 && y2 <= y1 + h1) {
			// Example: (0,0,10,10) and (10,0,5,5) share only the edge x = 10, and both tests pass,
			// so they overlap.
			if (x2 + w2 >= x1 && x2 <= x1 + w1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Arms the covering wipe from offset 0; the next phase-0 call starts drawing it.
	 */
	public final void startTransition() {
		transitionActive = true;
		transitionStep = 4;
		transitionOffset = 0;
	}

	/**
	 * Draws one wipe frame and returns whether the covering phase is still active.
	 * transitionFinished is cleared on every call and set only in phase 1.
	 */
	public final boolean drawTransition(Graphics g, int phase) {
		transitionFinished = false;
		if (phase == 0) {
			if (!transitionActive)
				return transitionActive;
			g.setColor(0);
			// Each frame lowers the offset by 2; band i uses offset + 2i capped at 20, so its
			// height of 20 minus that value grows as the offset falls.
			transitionOffset -= 2;
			for (int i = 0; i < 7; i += 1) {
				// Ends once band 5's value reaches 0 this frame; after startTransition that is the
				// fifth call, at offset -10. Setting the offset to 20 lets phase 1 start from
				// thick bands.
				if (i == 6 && transitionStep <= 0) {
					transitionOffset = 20;
					transitionActive = false;
				}
				transitionStep = transitionOffset + i * 2;
				if (transitionStep > 20) {
					transitionStep = 20;
				}
				g.fillRect(0, 116 - i * 20 + 20 - transitionStep, 128,
						20 - transitionStep);

			}
		} else {
			g.setColor(0);
			transitionOffset -= 2;
			for (int i = 0; i < 6; i++) {
				transitionStep = transitionOffset + i * 2;
				if (transitionStep > 20) {
					transitionStep = 20;
				}
				// From offset 20 this first holds for band 0 after 21 phase-1 calls, when the
				// offset reaches -22.
				if (20 - transitionStep > 40) {
					transitionFinished = true;
				}
				g.fillRect(0, i * 20 + 20 - transitionStep, 128,
						transitionStep);
			}
		}
		return transitionActive;
	}

	/**
	 * Setting transitionOffset to 20 means phase 1 starts with bands 18 to 20 px tall even if
	 * startTransition was never called.
	 */
	public GameView() {
		new Random();
		helpY = 96;
		storyTexts = new String[] {
				"嗨！你想成为兽猎高手？好吧，那就从小做起。在幽清树林方向，那里的獠牙猪经常会做乱，你试着去挑战一下吧！",
				"去把试着挑战一下更高的级别吧。向幽清树林前进吧！",
				"在岩浆之地有很多海蟹兽在那里，想要侵犯我们。先发制人！冲啊！兽猎者去解决他们",
				"大批的海蟹兽来到了幽清树林，去吧！兽猎者去斩断这些阻碍吧！",
				"在岩浆之地有着大量的海蟹兽，去吧兽猎王，猎杀那些猖狂的海蟹兽。",
				"去岩浆之地吧。去猎杀所有的野兽。你要如狂沙一样，杀光这些野兽。",
				"大批的海蟹兽已经躲进了幽清树林，去吧！兽猎者继续突进斩杀吧。",
				"不要犹豫了，现在就是你的辉煌时刻，用这些魔兽的血来成就你的辉煌。",
				"大陆上恢复了和平。为大家带来这一切和平的瓦尔希望自己也能成为猎龙王。为保护大家能幸福的生活而继续努力着。" };
		int[] str2 = { 0, 30, 30, 30, 0 };

		gameData = new Player();
		this.transitionOffset = 20;
		random = new Random();
		new Random();

		try {

			// Only indices 11, 12, 16 and 17 are filled; the rest stay null, and a failed load
			// also leaves every later entry null.
			arrowIcons = new Image[21];
			arrowIcons[11] = Image.createImage("/statu/xiaojiantou.png");
			arrowIcons[12] = Image.createImage("/statu/xiaojiantou2.png");
			arrowIcons[16] = Image.createImage("/statu/xiaojiantou3.png");
			arrowIcons[17] = Image.createImage("/statu/xiaojiantou4.png");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
