/*
 * Shows a help panel that slides down over the game, lists 15 topics as a strip of icon buttons,
 * and opens the selected topic's text below that strip. onKey only flips flags and changes
 * indices. paint does all the motion, one step per call: the panel slide in scrollOffset, the text
 * gap in slideOffset, the one-row move in selectionStep, the bobbing arrows, and the text
 * wrapping. When closing ends, paint clears the game's panel flags and picks the next screen from
 * GameHost.instance.returnScreen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen implements J2ME.Screen
{
	/**
	 * titles.length sets the topic count, and contents must hold one entry per title in the same
	 * order, because both arrays are indexed by selectedIndex.
	 */
	private String[] titles = new String[]
	{	
		"\u57fa\u672c\u64cd\u4f5c\u8bf4\u660e", 
		"\u6218\u6597\u64cd\u4f5c\u8bf4\u660e",
		"\u517d\u730e\u503c\u8bf4\u660e",
		"\u4f53\u529b\u503c\u8bf4\u660e",
		"\u5ba0\u7269\u4f7f\u7528\u8bf4\u660e",
		"\u4ed3\u5e93\u4f7f\u7528\u8bf4\u660e",
		"\u517d\u730e\u4efb\u52a1\u8bf4\u660e",
		"\u6536\u96c6\u4efb\u52a1\u8bf4\u660e",
		"\u7ade\u6280\u573a\u8bf4\u660e",
		"\u9053\u5177\u4f7f\u7528\u8bf4\u660e",
		"\u6280\u80fd\u83b7\u5f97\u8bf4\u660e",
		"\u6280\u80fd\u4f7f\u7528\u8bf4\u660e",
		"\u88c5\u5907\u83b7\u5f97\u8bf4\u660e",
		"\u88c5\u5907\u5347\u7ea7\u8bf4\u660e",
		"\u5236\u9020\u7cfb\u7edf\u8bf4\u660e"
	};
	
	/**
	 * Body text per topic, wrapped to 200 px only when the topic is first shown.
	 */
	private String[] contents = new String[]
    {
		"\u901a\u8fc7\u4f7f\u75282\uff0c4\uff0c6\uff0c8\u952e\u8fdb\u884c\u4e0a\u5de6\u53f3\u4e0b\u7684\u5bf9\u5e94\u64cd\u4f5c\uff0c\u5de6\u8f6f\u952e\u4e3a\u786e\u8ba4\uff0c\u53f3\u8f6f\u952e\u4e3a\u8fd4\u56de\u4e0e\u5feb\u6377\u83dc\u5355\u3002",
		"\u901a\u8fc7\u4f7f\u75285\u952e\u4e3a\u653b\u51fb\u72b6\u6001\u4e0e\u653b\u51fb\u30028\u952e\u4e3a\u79fb\u52a8\u72b6\u6001\uff0c1\uff0c3\u952e\u4e3a\u5de6\u53f3\u9009\u62e9\u9053\u5177\u952e\uff0c2\u952e\u4e3a\u4f7f\u7528\u9053\u5177\u952e\u30027\u952e\u4e3a\u683c\u6321\u952e\uff0c*\uff0c0\uff0c#\u4e3a\u4f7f\u7528\u6280\u80fd\u952e\uff0c9\u4e3a\u7279\u6b8a\u952e\u3002",
		"\u83b7\u5f97\u517d\u730e\u503c\u662f\u63d0\u5347\u89d2\u8272\u79f0\u53f7\u552f\u4e00\u7684\u6307\u6807\uff0c\u83b7\u5f97\u517d\u730e\u503c\u5fc5\u987b\u8981\u901a\u8fc7\u5b8c\u6210\u517d\u730e\u4efb\u52a1\u6216\u6536\u96c6\u4efb\u52a1\u3002\u517d\u730e\u503c\u5230\u8fbe\u4e00\u5b9a\u6807\u51c6\uff0c\u5219\u4f1a\u63d0\u5347\u89d2\u8272\u7684\u79f0\u53f7\uff0c\u5e76\u4e14\u5f00\u542f\u66f4\u5f3a\u5927\u7684\u4efb\u52a1\u3002",
		"\u4f53\u529b\u503c\u5728\u6e38\u620f\u4e2d\u8d77\u5230\u4e86\u91cd\u8981\u7684\u4f5c\u7528\uff0c\u6ca1\u6709\u4f53\u529b\u503c\uff0c\u89d2\u8272\u5219\u4e0d\u80fd\u6267\u884c\u79fb\u52a8\uff0c\u6500\u722c\uff0c\u7ffb\u6eda\uff0c\u683c\u6321\u7b49\u52a8\u4f5c\u3002\u53ea\u8981\u7ad9\u5728\u539f\u5730\u4e0d\u52a8\u5373\u53ef\u6062\u590d\u4f53\u529b\u503c\u3002",
		"\u6e38\u620f\u4e00\u5f00\u59cb\u5c06\u4f1a\u8ba9\u89d2\u8272\u83b7\u5f97\u4e00\u53ea\u5ba0\u7269\uff0c\u5ba0\u7269\u7684\u4f5c\u7528\u4e3b\u8981\u662f\u8d77\u5230\u4e86\u88c5\u8f7d\u7269\u54c1\u3002\u5ba0\u7269\u4e5f\u53ef\u4ee5\u8fdb\u884c\u5347\u7ea7\uff0c\u5347\u7ea7\u540e\u80cc\u5305\u7684\u7a7a\u95f4\u66f4\u5927\uff0c\u53ef\u4ee5\u627f\u8f7d\u66f4\u591a\u7684\u7269\u54c1\u3002",
		"\u89d2\u8272\u5728\u517d\u730e\u8c37\u4e2d\u53ef\u4ee5\u5728\u81ea\u5df1\u7684\u4f4f\u5904\u8fdb\u884c\u4ed3\u5e93\u7684\u4f7f\u7528\uff0c\u4ed3\u5e93\u53ef\u4ee5\u88c5\u8f7d\u8bb8\u591a\u89d2\u8272\u6682\u65f6\u4e0d\u9700\u8981\u7684\u7269\u54c1\u4e0e\u88c5\u5907\u3002\u4e5f\u53ef\u4ee5\u8fdb\u884c\u7269\u54c1\u4e0e\u88c5\u5907\u7684\u9886\u53d6\u3002",
		"\u517d\u730e\u4efb\u52a1\u4e3a\u6e38\u620f\u4e2d\u7684\u4e3b\u8981A\u7c7b\u4efb\u52a1\uff0c\u5728\u517d\u730e\u4efb\u52a1\u5b8c\u6210\u540e\u53ef\u83b7\u5f97\u5927\u91cf\u7684\u5956\u52b1\u4e0e\u517d\u730e\u503c\uff0c\u5f53\u7136\uff0c\u5956\u52b1\u591a\u591a\u4efb\u52a1\u4e5f\u8d4b\u6709\u6311\u6218\u6027\u54e6\uff01",
		"\u6536\u96c6\u4efb\u52a1\u4e3a\u6e38\u620f\u4e2d\u7684B\u7c7b\u4efb\u52a1\uff0c\u6b64\u7c7b\u4efb\u52a1\u53ef\u4ee5\u968f\u65f6\u9886\u53d6\uff0c\u968f\u65f6\u4ea4\u7eb3\u76f8\u5173\u7684\u6240\u9700\u7269\u54c1\uff0c\u5956\u52b1\u8f83\u5c11\uff0c\u4f46\u4efb\u52a1\u76f8\u5bf9\u6765\u8bf4\u4e5f\u6bd4\u8f83\u7b80\u5355\u54e6\uff01",
		"\u7ade\u6280\u573a\u4efb\u52a1\u4e3a\u6e38\u620f\u4e2d\u7684C\u7c7b\u4efb\u52a1\uff0c\u6b64\u7c7b\u4efb\u52a1\u5b8c\u6210\u540e\u53ef\u83b7\u5f97\u7279\u6b8a\u5956\u52b1\uff0c\u6bd4\u5982\u5ba0\u7269\uff0c\u5ba0\u7269\u5347\u7ea7\u6216\u8005\u662f\u6280\u80fd\u7b49\u3002",
		"\u89d2\u8272\u7684\u5ba0\u7269\u8eab\u4e0a\u53ea\u8981\u6709\u80fd\u4f7f\u7528\u7684\u9053\u5177\uff0c\u5c31\u4f1a\u5728\u6e38\u620f\u7684\u4e3b\u754c\u9762\u4e2d\u663e\u793a\u51fa\u6765\uff0c\u5e76\u4e14\u73a9\u5bb6\u53ef\u4ee5\u901a\u8fc71\uff0c3\u952e\u5de6\u53f3\u8c03\u6574\u8981\u4f7f\u7528\u7684\u9053\u5177\uff0c2\u952e\u4e3a\u4f7f\u7528\u9053\u5177\u3002",
		"\u83b7\u5f97\u6280\u80fd\u9700\u8981\u5728\u5b8c\u6210\u6307\u5b9a\u7684\u7ade\u6280\u573a\u4efb\u52a1\u540e\uff0c\u7ba1\u7406\u5458\u5c06\u4f1a\u5956\u52b1\u7ed9\u89d2\u8272\u4e09\u79cd\u804c\u4e1a\u5404\u4e00\u4e2a\u6280\u80fd\u3002",
		"\u83b7\u5f97\u6280\u80fd\u4e4b\u540e\uff0c\u53ef\u5728\u5feb\u6377\u83dc\u5355\u4e2d\u9009\u62e9\u6280\u80fd\u4e00\u9879\uff0c\u5c06\u6280\u80fd\u53ef\u88c5\u5907\u5728*\uff0c0\uff0c#\u4e09\u4e2a\u952e\u4e0a\u5bf9\u5e94\u4f7f\u7528\u3002\u4f7f\u7528\u6280\u80fd\u65f6\u4f1a\u6d88\u8017\u6389\u6307\u5b9a\u7684\u6280\u529b\u503c\u3002\u6280\u529b\u503c\u4e3a\u7a7a\u5219\u4e0d\u80fd\u518d\u6b21\u4f7f\u7528\u6280\u80fd\u3002",
		"\u60f3\u8981\u83b7\u5f97\u88c5\u5907\u5219\u9700\u8981\u6839\u636e\u88c5\u5907\u7684\u8d2d\u4e70\u6761\u4ef6\u8fdb\u884c\u7d20\u6750\u7684\u6536\u96c6\u3002\u5982\u679c\u60f3\u6253\u9020\u88c5\u5907\u5219\u5fc5\u987b\u8981\u9ad8\u7ea7\u7d20\u6750\u624d\u53ef\u4ee5\u3002",
		"\u6b66\u5668\u4e0e\u88c5\u5907\u6bcf\u4ef6\u6700\u9ad8\u53ef\u5347\u523010\u7ea7\uff0c1-5\u7ea7\u9700\u8981\u7528\u8f89\u714c\u77f3\u5347\u7ea7\uff0c6-10\u7ea7\u9700\u8981\u7528\u592a\u9633\u77f3\u5347\u7ea7\u3002",
		"\u89d2\u8272\u53ef\u5728\u517d\u730e\u8c37\u4e2d\u968f\u65f6\u8fdb\u884c\u9053\u5177\u7684\u5236\u9020\uff0c\u5236\u9020\u65f6\u9700\u8981\u7528\u5230\u4e24\u79cd\u7d20\u6750\u8fdb\u884c\u5236\u9020\uff0c\u5728\u5236\u9020\u7684\u8fc7\u7a0b\u4e2d\uff0c\u4e5f\u4f1a\u6709\u5236\u9020\u5931\u8d25\u54e6\uff01\u5236\u9020\u5931\u8d25\u540e\u7d20\u6750\u5c06\u4f1a\u6d88\u5931\u6389\u3002"
    };
	
    /**
     * Vertical slide of the whole panel: 0 is hidden and 320 is fully shown. Every element is
     * drawn at a negative y plus this value.
     */
    private int scrollOffset;

    /**
     * Set by the close key; paint then slides the panel out and leaves the screen.
     */
    private boolean closing;

    private boolean expanded;

    /**
     * Index of the current topic, always kept between 0 and titles.length - 1 by wrapping.
     */
    private int selectedIndex;

    /**
     * First wrapped line shown in the text gap.
     */
    private int scrollIndex;

    /**
     * Wrapped lines of the open topic. It is built once the gap is fully open and set back to null
     * on collapse, and null means not yet wrapped.
     */
    private Vector lines;

    /**
     * An 8-frame cycle that moves the up and down arrows outward by 0 to 2 px.
     */
    private int[] arrowOffsets;

    private int frameCounter;

    /**
     * Six rows are drawn, and row 2 is the highlighted one that shows the selected topic.
     */
    private int visibleItems;

    /**
     * Extra downward shift for rows 3 to 5, which opens the gap where the text is drawn.
     */
    private int slideOffset;

    /**
     * 0 when idle, positive when a move back is pending, negative when a move forward is pending.
     */
    private int selectionStep;

    private int maxSlideOffset;

    private Image[] icons;

    public HelpScreen()
    {
        visibleItems = 6;
        slideOffset = 0;
        selectionStep = 0;
        arrowOffsets = new int[] { 0, 0, 1, 1, 2, 2, 1, 1 };
        frameCounter = 0;
        // Four font heights, matching the four text lines paint shows at once.
        maxSlideOffset = UiFonts.fontHeight << 2;
        loadIcons();
    }

    public final void update()
    {
    }

    public final void onKey(int key) {
		// Keys are ignored entirely while GameCanvas.isChecksum5Invalid() returns true.
		if (GameCanvas.isChecksum5Invalid())
            return;
		
		switch (key) {
		// '2' and '4': collapsed they move the selection; expanded they scroll the text up.
		case Canvas.KEY_NUM2:
		case -3:
		case -1:
		case Canvas.KEY_NUM4:
			if (!expanded) {
				// A move is queued only when none is pending, so keys arriving between paints
				// cannot skip rows.
				if (selectionStep == 0) {
					selectionStep = 1;
				}
			} else if (scrollIndex > 0) {
				scrollIndex--;
			}
			break;
		// '5' toggles the text view. Collapsing drops the wrapped lines and rewinds the text, so
		// the next topic is wrapped afresh from its first line.
		case Canvas.KEY_NUM5:
		case -6:
		case -5:
			expanded = !expanded;
			if (!expanded) {
				lines = null;
				scrollIndex = 0;
			}
			break;
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM8:
		case -4:
		case -2:
			if (!expanded) {
				if (selectionStep == 0) {
					selectionStep = -1;
				}
			} else if (lines != null && scrollIndex + 4 < lines.size()) {
				scrollIndex++;
			}
			break;
		// -7 closes the panel when the text is collapsed; when the text is open, it only collapses
		// it, as '5' does.
		case -7:
			if (!expanded)
				closing = true;
			else {
				expanded = false;
				lines = null;
				scrollIndex = 0;
			}
			break;
		}
	}

    public final void paint(Graphics graphics)
    {
        // With returnScreen 0, the game menu is drawn first, so the panel slides over it.
        if (GameHost.instance.returnScreen == 0)
        {
            GameHost.instance.game.drawMenu(graphics);
        }
        GameHost.instance.game.drawFramedBox(graphics, 12, -254, 216, 200, 0, scrollOffset, true);
        // Draws the position as selectedIndex + 1 and titles.length on either side of icon 10, for
        // example 1 and 15 for the first topic.
        GameHost.instance.game.drawNumberRight(graphics, 200, -240 + scrollOffset, selectedIndex + 1);
        graphics.drawImage(GameHost.instance.game.iconImages[10], 204, -240 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
        GameHost.instance.game.drawNumberRight(graphics, 218, -240 + scrollOffset, titles.length);
        GameCanvas.drawBorder(graphics, 16, -229 + scrollOffset, 208, 0);
        graphics.setColor(0xffffff);
        graphics.drawString("\u5e2e\u52a9", 20, -227 + scrollOffset, Graphics.LEFT | Graphics.BOTTOM);
        // Rows and text are clipped to the top 250 px, so rows pushed down by slideOffset are cut
        // off. The clip is widened back to 240 by 320 after the text.
        graphics.setClip(0, 0, 240, 250);
        for (int i = 0; i < visibleItems; i++)
            GameHost.instance.game.drawButton(graphics, 17, -209 + i * 21 + (i > 2 ? slideOffset : 0), 208, 21, 0, scrollOffset, 2, 2 == i);

        graphics.setColor(0xffffff);
        for (int i = 0; i < visibleItems; i++)
        {
            // Row i shows the icon of topic selectedIndex + i - 2, wrapped over the topic count.
            // With 15 topics, (i + 13 + selectedIndex) % 15 is that index. Example: for
            // selectedIndex 0, row 0 gives 13, row 2 gives 0 and row 5 gives 3.
            graphics.drawImage(icons[(i + 13 + selectedIndex) % titles.length], 120, 128 + i * 21 + (i > 2 ? slideOffset : 0) - 320 + scrollOffset, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (expanded)
        {
            // The gap grows or shrinks by 20 px per frame and is clamped, so it always settles
            // exactly on 0 or maxSlideOffset.
            if (slideOffset < maxSlideOffset)
            {
                slideOffset += 20;
                if (slideOffset > maxSlideOffset)
                    slideOffset = maxSlideOffset;
            }
        }
        else if (slideOffset > 0)
        {
            slideOffset -= 20;
            if (slideOffset < 0)
                slideOffset = 0;
        }
        if (selectionStep > 0)
        {
            // A pending move reaches 21 or -21 in one frame, so the selection changes on the first
            // paint after the key. '2' and '4' step back, '6' and '8' step forward, and the index
            // wraps between 0 and titles.length - 1.
            selectionStep += 21;
            if (selectionStep >= 21)
            {
                selectionStep = 0;
                if (selectedIndex > 0)
                    selectedIndex--;
                else
                    selectedIndex = titles.length - 1;
            }
        }
        else if (selectionStep < 0)
        {
            selectionStep -= 21;
            if (selectionStep <= -21)
            {
                selectionStep = 0;
                if (selectedIndex < titles.length - 1)
                {
                    selectedIndex++;
                }
                else
                    selectedIndex = 0;
            }
        }
        // Text appears only when the gap is fully open, which is also when the topic gets wrapped.
        // While the text is open, the arrow keys scroll instead of moving the selection, so lines
        // stays valid until a collapse clears it.
        if (slideOffset == maxSlideOffset)
        {
            if (lines == null)
            {
                lines = TextUtil.wrapText(contents[selectedIndex], UiFonts.font, 200, "");
            }
            // Shows up to four lines starting at scrollIndex, spaced one font height apart, inside
            // the gap.
            for (int i = scrollIndex; i < scrollIndex + 4; i++)
            {
                if (i < lines.size())
                {
                    graphics.drawString((String)lines.elementAt(i), 20, 173 + UiFonts.fontHeight * (i - scrollIndex) - 320 + scrollOffset, Graphics.TOP | Graphics.LEFT);
                }
            }

        }
        graphics.setClip(0, 0, 240, 320);
        if (!expanded)
        {
            // The arrows show only while the text is collapsed, and their offset pushes them away
            // from the rows.
            graphics.drawImage(GameHost.instance.game.iconImages[16], 120, 102 - arrowOffsets[frameCounter] - 320 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(GameHost.instance.game.iconImages[17], 120, 242 + arrowOffsets[frameCounter] - 320 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
        }
        frameCounter++;
        if (frameCounter >= arrowOffsets.length)
            frameCounter = 0;
        GameHost.instance.game.drawMessage(graphics);
        // When returnScreen is nonzero the panel is always drawn fully in, with no slide animation.
        if (GameHost.instance.returnScreen > 0)
            scrollOffset = 320;
        // Opening slides the panel in by 30 px per frame and clamps at 320, so from 0 it takes 11
        // frames.
        if (!closing)
        {
            if (scrollOffset < 320)
            {
                scrollOffset += 30;
                if (scrollOffset >= 320)
                    scrollOffset = 320;
            }
            return;
        }
        // Closing slides the panel out by 30 px per frame and finishes on the first frame that
        // starts at or below 0. When returnScreen is nonzero, it finishes at once.
        if (scrollOffset > 0 && GameHost.instance.returnScreen == 0)
        {
            scrollOffset -= 30;
            return;
        }
        // Slide-out done: release the game panel and pick the next screen from returnScreen.
        closing = false;
        scrollOffset = 0;
        GameHost.instance.game.panelClosing = false;
        GameHost.instance.game.commandBarOpen = false;
        // returnScreen 1 leads to screen 7 and any other positive value to screen 8. A value of 0
        // goes to screen 3 and reopens the command bar.
        if (GameHost.instance.returnScreen > 0)
        {
            if (GameHost.instance.returnScreen == 1)
            {
                GameHost.instance.showScreen(7);
                return;
            }
            GameHost.instance.showScreen(8);
            return;
        }
        GameHost.instance.showScreen(3);
        GameHost.instance.game.commandBarShown = true;
        GameHost.instance.game.commandBarOpen = true;
    }

    /**
     * Loads one icon per topic, where slot i comes from /menu/name(i + 7).png, covering name7 to
     * name21. Any exception ends loading quietly and leaves the remaining slots null.
     */
    private void loadIcons()
    {
        try
        {
            icons = new Image[15];
            for (int i = 0; i < 15; i++)
            {
                icons[i] = Image.createImage("/menu/name" + (i + 7) + ".png");
            }

        }
        catch (Exception exception)
        {
        }
    }
}
