package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for a 176x208 screen that draws the scrolling text pages, the countdown score, the
 * sliding dialog box and the popup item panel, and turns dialog confirm keys into story state
 * changes.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public static int screenMode;
	public Player player;
	public String[] labels;
	public int state;
	boolean autoWalk;
	public boolean eventActive;
	public int score;
	private int frameHeight;
	private int frameIndex;
	int pendingAction;

	private int hudOffset;
	public final void reset() {
		// Starts the text just below the 8-line window that begins at y 100. With lineHeight 12
		// this is 196, so the first line enters from the window's bottom edge.
		hudOffset = 100 + 8 * Config.lineHeight;
		pageIndex = 0;
		items = null;
		paused = false;
	}
	
	private String[] pages;
	int pageIndex;
	private Vector items;
	private int lineCount;
	private int firstLine;
	private int level;
	boolean paused;

	public final void drawTextScroll(Graphics g) {
		// A true result from the wipe skips the whole frame, including scrolling.
		if (drawWipe(g, 0)) return;
		// 滚动文本
		if (items == null) {
			// 填装文本
			items = TextUtil.wrap(pages[pageIndex], Config.font, 126, "~");
			lineCount = items.size();
			firstLine = 0;
			level = 0;
		} else {
			// 调整坐标
			for (int n = firstLine; n < lineCount; ++n) {
				// At most ten lines from firstLine are drawn. Each is placed by its absolute index
				// n, so lines above the window fall outside the clip.
				if (n - firstLine < 10) {
					g.setColor(0xffffff);
					g.setClip(0, 100, 176, 8 * Config.lineHeight);
					g.drawString(items.elementAt(n) + "", 25, hudOffset + n * Config.lineHeight, 0x14);
					g.setClip(0, 0, 176, 208);
				}
			}
			// Scrolls one pixel per frame until every line has passed above y 100, then sets
			// paused.
			if (hudOffset > 100 - lineCount * Config.lineHeight) {
				--hudOffset;
				// Counts whole lines scrolled so far. With lineHeight 12, 120 pixels gives level
				// 10 and firstLine 1, which drops line 0 from the draw loop.
				level = (100 + 8 * Config.lineHeight - hudOffset) / Config.lineHeight;
				if (level > 9) firstLine = level - 9;
			} else {
				paused = true;
			}
		}
		// 按键返回
		if (pageIndex != 1) g.drawImage(buttonImages2[9], 176 - 1, 208 - 1, 0x28);
		drawWipe(g, 1);
	}

	public boolean running;
	public int bonusCount;
	public int cursorIndex;
	public int itemCount;
	private Image background2;
	private Image[] iconImages2;
	private Image[] buttonImages2;

	public final void drawScore(Graphics g) {
		if (!running) {
			return;
		}
		if (background2 == null || iconImages2 == null) {
			try {
				background2 = Image.createImage("/app/maohao.png");
				iconImages2 = new Image[10];
				for (int i = 0; i < iconImages2.length; i++) {
					iconImages2[i] = Image.createImage("/dScore/" + i + ".png");
				}
			} catch (Exception e) {
			}
		}
		// 每位减到零时向前一位借 60
		if (itemCount > 2) {
			// A leftover of 1 or 2 cannot take another step of 3, so it is replaced by the borrow
			// instead.
			itemCount -= 3;
		} else if (cursorIndex > 0) {
			--cursorIndex;
			itemCount = 60;
		} else if (bonusCount > 0) {
			--bonusCount;
			cursorIndex = 60;
		}
		if (bonusCount > 0) {
			drawDigits(g, 80, 70, bonusCount);
		} else {
			drawDigits(g, 80, 70, 0);
		}
		g.drawImage(background2, 82, 78, 0x14);
		if (cursorIndex > 9) {
			drawDigits(g, 130, 70, cursorIndex);
		} else if (cursorIndex > 0) {
			drawDigits(g, 130, 70, cursorIndex);
			drawDigits(g, 110, 70, 0);
		} else {
			drawDigits(g, 130, 70, 0);
			drawDigits(g, 110, 70, 0);
		}
		g.drawImage(background2, 132, 78, 0x14);
		if (itemCount > 9)
		{
			drawDigits(g, 180, 70, itemCount);
			return;
		}
		if (itemCount > 0) {
			drawDigits(g, 180, 70, itemCount);
			drawDigits(g, 160, 70, 0);
			return;
		} else {
			drawDigits(g, 180, 70, 0);
			drawDigits(g, 160, 70, 0);
		}
	}

	public final void setScore(int i, int j, int k) {
		bonusCount = i;
		cursorIndex = 0;
		itemCount = 0;
	}

	private String[][][] dialogScript;
	private int cursorX;
	private int blinkPhase;
	private Image portrait;
	private Image cursorIcon;
	private int[] animFrames;
	public boolean animating;
	public boolean dialogClosing;
	public int dialogueStep;
	public int selectedItem;
	// 对话框滑入滑出的偏移
	public int coins;

	public final void drawDialog(Graphics g) {
		if (!animating) {
			return;
		}
		// Opens the text for the current entry only once. The shown flag is cleared whenever the
		// entry changes.
		if (!dialogClosing && !DialogHelper.shown) {
			DialogHelper.shown = true;
			DialogHelper.open(136,
					208 - (Config.lineHeight << 1) - 10,
					2,
					1,
					dialogScript[dialogueStep][selectedItem][0]);
		}
		if (cursorIcon == null) {
			try {
				cursorIcon = Image.createImage("/app/xyy.png");
			} catch (Exception exception1) {
			}
		}
		// Column 1 of an entry is the portrait number, and -1 means no portrait. The portrait is
		// loaded once per entry and only while the box is fully open.
		if (!(coins > 0 || dialogClosing)) {
			if (Integer
					.parseInt(dialogScript[dialogueStep][selectedItem][1]) > -1
					&& portrait == null) {
				try {
					portrait = Image.createImage("/touxiang/touxiang"
							+ Integer
									.parseInt(dialogScript[dialogueStep][selectedItem][1])
							+ ".png");
				} catch (Exception exception) {
				}
			}
			if (Integer
					.parseInt(dialogScript[dialogueStep][selectedItem][1]) > -1
					&& portrait != null) {
				if (Integer
						.parseInt(dialogScript[dialogueStep][selectedItem][1]) == 0) {
					g.drawImage(portrait, 5, 208
							- (Config.lineHeight << 1) - 15, 0x24);
				} else if (Integer
						.parseInt(dialogScript[dialogueStep][selectedItem][1]) == 1
						|| Integer
								.parseInt(dialogScript[dialogueStep][selectedItem][1]) == 4) {
					g.drawImage(portrait, 176, 208
							- (Config.lineHeight << 1) - 15, 0x28);
				} else if (Integer
						.parseInt(dialogScript[dialogueStep][selectedItem][1]) == 3) {
					// Portrait 3 is right-anchored at x 196, past the 176 px screen edge, so part
					// of it is cut off.
					g.drawImage(portrait, 196,
							208 - (Config.lineHeight << 1) - 20, 0x28);
				} else {
					g.drawImage(portrait, 176,
							208 - (Config.lineHeight << 1) - 20, 0x28);
				}
			}
		}
		// 绘制对话框的边框与底色
		g.setColor(0x4f1a2d);
		// Four nested fills inset by 0, 2, 3 and 4 px give the box its border. They all shrink
		// with coins.
		g.fillRect(0, 208 - (Config.lineHeight << 1) - 20
				+ coins, 176, (Config.lineHeight << 1) + 20
				- (coins << 1));
		g.setColor(0xa05943);
		g.fillRect(0, 208 - (Config.lineHeight << 1) - 20
				+ coins + 2, 176, (Config.lineHeight << 1) + 20
				- (coins << 1) - 4);
		g.setColor(0x4f1a2d);
		g.fillRect(
				0,
				208 - (Config.lineHeight << 1) - 20
						+ coins + 3, 176, (Config.lineHeight << 1) + 20
						- (coins << 1) - 6);
		g.setColor(0x2c0d1c);
		g.fillRect(
				0,
				208 - (Config.lineHeight << 1) - 20
						+ coins + 4, 176, (Config.lineHeight << 1) + 20
						- (coins << 1) - 8);
		// Frame counter for the blink. It wraps at 10,000,000 so it never overflows.
		if (cursorX < 10000000) {
			++cursorX;
		} else {
			cursorX = 0;
		}
		// Opening moves 2 px per frame toward 0. Closing moves 2 px per frame until lineHeight+9,
		// and only then stops animating.
		if (coins > 0 && !dialogClosing) {
			coins -= 2;
			if (coins <= 0) {
				coins = 0;
			}
		} else if (dialogClosing) {
			if (coins < Config.lineHeight + 9) {
				coins += 2;
			} else {
				animating = false;
				dialogClosing = false;
			}
		}
		if (coins <= 0) {
			if (DialogHelper.promptState == 2)
				g.drawImage(cursorIcon, 173,
						198 - blinkPhase, 0x28);
			// Every 6 frames the prompt arrow toggles between 0 and 2 px up.
			if (cursorX % 6 == 0 && blinkPhase == 0) {
				blinkPhase = 2;
			} else if (cursorX % 6 == 0) {
				blinkPhase = 0;
			}
			// Text is clipped to the inner box so lines do not draw over the border.
			g.setClip(
					0,
					208 - (Config.lineHeight << 1) - 10,
					176, (Config.lineHeight << 1) + 4);
			DialogHelper.draw(g);
			g.setClip(0, 0, 176,
					208);
		}
	}

	// -5: 确定键, 53: 数字键 5
	public final void handleDialogKey(int key) {
		switch (key) {
			case -5:
			case 53:
				// Keys are ignored while the box is still sliding or closing.
				if (coins <= 0 && !dialogClosing) {
					DialogHelper.handleKey(1);
					if (DialogHelper.pageFinished) {
						// Moves to the next entry of the same step. The portrait is cleared so the
						// next entry's image gets loaded.
						if (selectedItem < dialogScript[dialogueStep].length - 1) {
							selectedItem++;
							portrait = null;
							DialogHelper.shown = false;
							return;
						}
						// After the last entry of a step the box starts closing, and the step
						// decides the next story state.
						dialogClosing = true;
						portrait = null;
						DialogHelper.shown = false;
						selectedItem = 0;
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
								Game.instance.saveData.dirty = true;
								return;
							case 5:
								state = 6;
								return;
							case 6:
								state = 7;
								player.setMember(1, 2);
								eventActive = false;
								autoWalk = false;
								player.update(-4);
								player.update(1000);
								Game.instance.setState(8);
								// These branches set the closed offset and stop animating right
								// away, so no slide-out is shown.
								coins = Config.lineHeight + 10;
								animating = false;
								dialogClosing = false;
								return;
							case 7:
								state = 8;
								return;
							case 17:
								bonusActive = true;
								bonusTimer = 25;
								player.setSlot(0, 3, false);
								player.setSlot(1, 1, false);
								player.setSlot(2, 3, false);
								state = 22;
								return;
							case 19:
								Game.instance.scene.blocked = false;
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
								// ownedCount must go up before it is used as an index, so the new
								// item fills the slot at the old count.
								player.ownedCount++;
								player.money -= player.prices[1];
								player.owned[player.ownedCount - 1] = 1;
								Game.instance.saveData.dirty = true;
								return;
							case 23:
								state = 31;
								return;
							case 24:
								state = 32;
								player.setMember(2, 2);
								eventActive = false;
								autoWalk = false;
								player.update(-4);
								player.update(1000);
								Game.instance.setState(8);
								coins = Config.lineHeight + 10;
								animating = false;
								dialogClosing = false;
								Scene.pendingMode = 9;
								Scene.pendingStep = 0;
								return;
							case 25:
							// Step 41 leaves state as it is and only opens the menu.
							case 41:
								coins = Config.lineHeight + 10;
								animating = false;
								dialogClosing = false;
								if (dialogueStep == 41) {
									Game.instance.scene.mode = 12;
									resetScene();
									Game.instance.menu.open(3);
								} else {
									Game.instance.setState(7);
								}
								if (dialogueStep == 25) {
									state = 37;
									return;
								}
								break;
							case 26:
								state = 28;
								return;
							case 27:
								state = 29;
								Game.instance.scene.mode = 12;
								resetScene();
								Game.instance.menu.open(3);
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
							case 32:
								coins = Config.lineHeight + 10;
								animating = false;
								dialogClosing = false;
								Game.instance.scene.mode = 12;
								resetScene();
								Game.instance.menu.open(3);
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
							case 37:
								state = 47;
								eventActive = false;
								autoWalk = false;
								Game.instance.setState(8);
								coins = Config.lineHeight + 10;
								animating = false;
								dialogClosing = false;
								return;
							case 38:
								coins = Config.lineHeight + 10;
								animating = false;
								dialogClosing = false;
								Game.instance.setState(7);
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
								coins = Config.lineHeight + 10;
								animating = false;
								dialogClosing = false;
								Game.instance.scene.mode = 12;
								resetScene();
								Game.instance.menu.open(3);
								state = 51;
								return;
							case 43:
								Game.instance.saveData.dirty = true;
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
								coins = Config.lineHeight + 10;
								animating = false;
								dialogClosing = false;
								Game.instance.scene.mode = 12;
								resetScene();
								Game.instance.menu.open(3);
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

	public int energy;
	public int levelNumber;
	public int bonus;
	public int hits;
	public int misses;
	public boolean gameOver;
	public int altPanelIndex;
	public boolean bonusActive;
	public int bonusTimer;

	public final void drawPanel(Graphics g) {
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
		if (gameOver) {
			drawConfirmDialog(g, altPanelIndex);
			return;
		}
		// hits is how far the panel has slid in from the right edge, from 0 to 76.
		g.drawImage(popupImages[0], 176 - hits, 208, 0x24);
		// The cursor sits on row energy, with an 18 px row pitch. misses is its pixel offset while
		// moving between rows.
		g.drawImage(popupImages[1], 176 - hits + 5, 93 + 18 * energy
				+ misses, 0x14);
		// Shows bonus entries per page, starting at levelNumber*bonus. Indexes past
		// animFrames.length are skipped.
		for (int i = levelNumber * bonus; i < levelNumber * bonus
				+ bonus; i++) {
			if (i < animFrames.length) {
				g.drawImage(popupImages[i + 2], 176 - hits + 38,
						97 + 18 * (i - levelNumber * bonus), 17);
			}
		}
		g.drawImage(iconImages[11], 176 - hits + 22, 192, 17);
		drawCount(g, 176 - hits + 32, 191,
				levelNumber + 1);
		g.drawImage(iconImages[10], 176 - hits + 36, 191, 17);
		// Page number out of a fixed 3 pages.
		drawCount(g, 176 - hits + 45, 191, 3);
		g.drawImage(iconImages[12], 176 - hits + 50,
				192, 17);
		// 光标逐步移向下一行或上一行
		if (misses > 0)
		{
			if (levelNumber >= 2) {
				if (energy < 0) {
					misses += 3;
					if (misses >= 18) {
						misses = 0;
						energy++;
					}
				} else {
					misses = 0;
				}
			} else if (energy < 4) {
				misses += 3;
				if (misses >= 18) {
					misses = 0;
					energy++;
				}
			} else {
				energy = 0;
				misses = 0;
			}
		} else if (misses < 0) {
			if (energy > 0) {
				misses -= 3;
				if (misses <= -18) {
					energy--;
				} else {
					// Returns early so the offset keeps building until a full row of -18 is
					// reached.
					return;
				}
			} else if (levelNumber < 2) {
				energy = 4;
			}
			misses = 0;
		}
	}

	/**
	 * A flag of 0 slides the panel in and any other value slides it out, 13 px per call. Sliding
	 * in takes 6 calls: 65 plus 13 is clamped to 76. Returns true only on the call that finishes
	 * the slide. Finishing the slide out also resets the row and page.
	 */
	public final boolean adjustPanel(int flag)
	{
		if (flag == 0) {
			if (hits < 76) {
				hits += 13;
				if (hits >= 76) {
					hits = 76;
					return true;
				}
			}
		} else if (hits >= 0) {
			hits -= 13;
			if (hits <= 0) {
				hits = 0;
				energy = 0;
				levelNumber = 0;
				return true;
			}
		}
		return false;
	}

	/**
	 * The page wraps between 0 and 2, and the cursor goes back to the top row.
	 */
	public final void previousPage()
	{
		if (levelNumber > 0) {
			levelNumber--;
		} else {
			levelNumber = 2;
		}
		energy = 0;
		misses = 0;
	}

	public final void nextPage() {
		if (levelNumber < 2) {
			levelNumber++;
		} else {
			levelNumber = 0;
		}
		energy = 0;
		misses = 0;
	}

	public final void scrollUp() {
		// A move only starts when the cursor is at rest.
		if (misses == 0) misses = -1;
	}
	public final void scrollDown() {
		if (misses == 0) misses = 1;
	}

	/**
	 * Records are split on '#' and fields on '|'. Reading stops at the first blank record, so a
	 * trailing '#' is fine and anything after a blank record is ignored. A record with a repeated
	 * id replaces the earlier one. caches must already hold at least three slots.
	 */
	private void loadFirstTable(String s) {
		Tokenizer first_tokenizer = new Tokenizer(s, "#");
		Hashtable<Integer, Object> h = new Hashtable<>();
		String s_ = "";
		while (first_tokenizer.hasMoreTokens()
				&& (s_ = first_tokenizer.nextToken()).trim().length() != 0) {
			Record record = new Record();
			Tokenizer second_tokenizer = new Tokenizer(s_, "|");
			record.id = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.type = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.name = second_tokenizer.nextToken()
					.trim();
			record.description = second_tokenizer.nextToken()
					.trim();
			record.iconName = second_tokenizer.nextToken()
					.trim();
			record.attack = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.price = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.defense = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			// This field is parsed and thrown away. It still has to be read so that the last field
			// lands in effect.
			Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.effect = second_tokenizer.nextToken()
					.trim();
			h.put(new Integer(record.id), record);
		}
		caches[0] = h;
	}

	public Hashtable[] caches;
	private void loadSecondTable(String s) {
		Tokenizer first_tokenizer = new Tokenizer(s, "#");
		Hashtable<Integer, Object> h = new Hashtable<>();
		String s1 = "";
		while (first_tokenizer.hasMoreTokens()
				&& (s1 = first_tokenizer.nextToken()).trim().length() != 0) {
			Record record = new Record();
			Tokenizer second_tokenizer = new Tokenizer(s1, "|");
			record.id = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.name = second_tokenizer.nextToken()
					.trim();
			record.description = second_tokenizer.nextToken()
					.trim();
			record.iconName = second_tokenizer.nextToken()
					.trim();
			record.price = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.type = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.effect = second_tokenizer.nextToken()
					.trim();
			h.put(new Integer(record.id), record);
		}
		caches[1] = h;
	}

	private void loadThirdTable(String s) {
		Tokenizer first_tokenizer = new Tokenizer(s, "#");
		Hashtable<Integer, Object> h = new Hashtable<>();
		String s_ = "";
		while (first_tokenizer.hasMoreTokens()
				&& (s_ = first_tokenizer.nextToken()).trim().length() != 0) {
			Record record = new Record();
			Tokenizer second_tokenizer = new Tokenizer(s_, "|");
			record.id = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.name = second_tokenizer.nextToken()
					.trim();
			record.description = second_tokenizer.nextToken()
					.trim();
			record.iconName = second_tokenizer.nextToken()
					.trim();
			record.price = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.attack = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.defense = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.effect = second_tokenizer.nextToken()
					.trim();
			h.put(new Integer(record.id), record);
		}
		caches[2] = h;
	}

	private Hashtable cache;
	private void loadSkillTable(String s) {
		Tokenizer first_tokenizer = new Tokenizer(s, "#");
		Hashtable<Integer, Object> h = new Hashtable<>();
		String s4 = "";
		while (first_tokenizer.hasMoreTokens()
				&& (s4 = first_tokenizer.nextToken()).trim().length() != 0) {
			SkillRecord record = new SkillRecord();
			Tokenizer second_tokenizer = new Tokenizer(s4, "|");
			record.id = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.level = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.cost = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.name = second_tokenizer.nextToken()
					.trim();
			record.description = second_tokenizer.nextToken()
					.trim();
			record.power = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			h.put(new Integer(record.id), record);
		}
		cache = h;
	}

	public Hashtable itemTable;
	private void loadItemTable(String s) {
		Tokenizer first_tokenizer = new Tokenizer(s, "#");
		Hashtable<Integer, Object> h = new Hashtable<>();
		String s_ = "";
		while (first_tokenizer.hasMoreTokens()
				&& (s_ = first_tokenizer.nextToken()).trim().length() != 0) {
			ItemRecord record = new ItemRecord();
			Tokenizer second_tokenizer = new Tokenizer(s_, "|");
			record.id = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.type = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.price = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			record.name = second_tokenizer.nextToken()
					.trim();
			record.description = second_tokenizer.nextToken()
					.trim();
			record.value = Integer.parseInt(second_tokenizer.nextToken()
					.trim());
			// 编号大于 66 的条目带有额外字段
			if (record.id > 66) {
				record.bonus = Integer.parseInt(second_tokenizer.nextToken()
						.trim());
				record.duration = Integer.parseInt(second_tokenizer.nextToken()
						.trim());
				record.effect = second_tokenizer.nextToken()
						.trim();
				h.put(new Integer(record.id), record);
			}
			h.put(new Integer(record.id), record);
		}
		itemTable = h;
	}

	public MenuController controller;
	public Image[] popupImages;
	public Image[] iconImages;

}
