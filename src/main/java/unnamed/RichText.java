/*
 * Lays out a string containing [Color:R,G,B] tags into wrapped runs and replays them as a two-line
 * text box that scrolls. layout fills three static tables that paint walks in order: lineOps
 * opcodes, lineTexts runs and colors RGB triples. paint also drives the entry animation through
 * phase (0 typewriter clip, 1 bar sweep, 2 idle). advance either jumps to phase 2 or scrolls two
 * lines and restarts the reveal. All state is static, so layout must run before paint or advance,
 * and one text is held at a time.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RichText {

    /**
     * Index of the next tag in the remaining text; negative when there are no more tags.
     */
    private static int colorTagPos = -1;
    /**
     * Not changed in this class, so each tag search starts at index 0 of the shortened text.
     */
    private static int searchFrom = -1;
    private static int lineOffsetY = 0;
    private static int startX = 0;
    private static int scrollY = 0;
    /**
     * Count of wrapped lines. advance uses it to find how far the text can scroll.
     */
    private static int lineBreaks = 0;
    private static int drawTextIdx;
    private static int colorIdx;
    private static int maxWidth;
    private static int baseY;
    private static int visibleLines;
    /**
     * Opcodes: 0 sets the next colour from colors, 1 draws the next lineTexts entry and moves x by
     * its width, 2 starts a new line.
     */
    private static int[] lineOps;
    private static String[] lineTexts;
    private static int[][] colors;
    private static Font font;
    /**
     * Initialises font as a side effect: the small proportional font, with 2 px added to its
     * height for line spacing.
     */
    private static int lineHeight = (font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)).getHeight() + 2;
    public static boolean laidOut = false;
    public static boolean scrollDone = false;
    /**
     * Pixel counter shared by phase 0 (0 to 240) and phase 1 (0 to 210), and reset between them.
     */
    private static int revealProgress;
    public static int phase;
    private static int tagLength;


    /**
     * Only y and text shape the result. Wrap width is fixed at 200 px and two lines count as
     * visible.
     */
    public static void layout(int x, int y, int width, int height, String text) {
        int i = 0;
        int currentLineWidth = 0;
        String lineOperations = "";
        String segments = "";
        String colorData = "";
        String buffer = "";

        // Parse rich text tags: [Color:R,G,B] sets the text color
        maxWidth = 200;
        baseY = y;
        visibleLines = 2;
        lineBreaks = 0;
        scrollY = 0;

        // pass works as a restart counter. It is set back after each tag or prefix so the loop
        // rescans the shortened text.
        for (int pass = 0; pass < text.length(); pass++) {
            // Find next color tag
            colorTagPos = 0;
            if (text != null && text != "") {
                colorTagPos = text.indexOf("[Color:", searchFrom + 1);
            }

            // No more color tags - emit remaining text
            if (colorTagPos < 0) {
                // Grows buffer one character at a time while its width plus the width already used
                // on the line stays under 200. A full buffer becomes a run with ops "1,2,", and
                // charPos is set back to -1 to rescan the rest. A run that fits gets "1," and ends
                // the text. Example: if every character were 10 px wide, 25 characters give a
                // 20-character run, "1,2,", then a 5-character run, "1,".
                for (int charPos = 0; charPos < text.length(); charPos++) {

                    while (font.stringWidth(buffer) + currentLineWidth < maxWidth && i < text.length()) {
                        buffer = new StringBuffer().append(buffer).
                                append(text.substring(i, i + 1)).toString();
                        i++;
                    }

                    if (font.stringWidth(buffer) + currentLineWidth >= maxWidth) {

                        text = text.substring(i, text.length());
                        segments = new StringBuffer().append(segments).append(buffer).append("~").toString();

                        lineOperations = new StringBuffer().append(lineOperations).append("1,2,").toString();

                        lineBreaks++;

                        charPos = -1;

                        buffer = "";
                        currentLineWidth = 0;

                    } else {

                        if (i <= text.length()) {

                            text = i <= text.length() ? text.substring(i, text.length()) : "";

                            segments = new StringBuffer().append(segments).append(buffer).append("~").toString();

                            currentLineWidth = font.stringWidth(buffer);

                            buffer = "";

                            lineOperations = new StringBuffer().append(lineOperations).append("1,").toString();

                        } else {

                            segments = new StringBuffer().append(segments).append(buffer).append("~").toString();

                            text = "";

                        }
                    }

                    i = 0;
                }

                break;
            }

            // Color tag at start? Parse RGB: "[Color:R,G,B]"
            if (colorTagPos == 0) {
                // Parse inline: extract "[Color:R,G,B]"
                if (colorData == null) {
                    colorData = new StringBuffer().append(colorData).append("0,0,0;").toString();
                } else {
                    StringBuffer buf = new StringBuffer().append(colorData);
                    String tmpStr = text;

                    if (text != "" && tmpStr != null) {
                        int start;
                        if ((start = tmpStr.indexOf("[Color:")) >= 0) {
                            int end;
                            if ((end = tmpStr.indexOf("]", start + 7)) > 0) {
                                tmpStr = tmpStr.substring(start + 7, end);
                                tagLength = end - start + 1;

                            } else {
                                tmpStr = null;
                            }
                        } else {
                            tmpStr = null;
                        }
                    } else {
                        tmpStr = null;
                    }
                    colorData = buf.append(tmpStr).append(";").toString();
                }

                // lineOperations: "0," = color change
                lineOperations = new StringBuffer().append(lineOperations).append("0,").toString();
                text = text.substring(tagLength, text.length());
                pass = -1;

            } else {

                // Text before the tag wraps by the same rule. Here currentLineWidth adds up, so a
                // following colour run continues on the same line.
                String prefix = text.substring(0, colorTagPos);

                // Emit text before color tag
                for (int charPos = 0; charPos < prefix.length(); charPos++) {

                    while (font.stringWidth(buffer) + currentLineWidth < maxWidth && i < prefix.length()) {
                        buffer = new StringBuffer().append(buffer).
                                append(prefix.substring(i, i + 1)).toString();
                        i++;
                    }

                    if (font.stringWidth(buffer) + currentLineWidth >= maxWidth) {

                        prefix = prefix.substring(i, prefix.length());
                        segments = new StringBuffer().append(segments).append(buffer).append("~").toString();

                        lineOperations = new StringBuffer().append(lineOperations).append("1,2,").toString();
                        lineBreaks++;

                        charPos = -1;
                        buffer = "";
                        currentLineWidth = 0;

                    } else {

                        if (i <= prefix.length()) {

                            prefix = i <= prefix.length() ? prefix.substring(i, prefix.length()) : "";
                            segments = new StringBuffer().append(segments).append(buffer).append("~").toString();
                            currentLineWidth += font.stringWidth(buffer);
                            buffer = "";

                            lineOperations = new StringBuffer().append(lineOperations).append("1,").toString();
                            charPos = -1;

                        } else {

                            prefix = "";
                        }

                    }

                    i = 0;
                }

                // The remaining text now starts with the tag, so the next pass takes the tag
                // branch.
                text = text.substring(colorTagPos, text.length());
                pass = 0;
            }
        }

        // Parse opcodes and text lines
        String tmpArr[] = split(lineOperations.substring(0, lineOperations.length() - 1), ",");
        lineOps = new int[tmpArr.length];
        for (int k = 0; k < tmpArr.length; k++) {
            lineOps[k] = Integer.parseInt(tmpArr[k]);
        }
        lineTexts = split(segments.substring(0, segments.length() - 1), "~");
        // colors is rebuilt only when a tag was seen; otherwise the array from an earlier layout
        // stays in place.
        if (colorData.length() > 0) {
            tmpArr = split(colorData.substring(0, colorData.length() - 1), ";");
            colors = new int[tmpArr.length][3];
            for (int c = 0; c < tmpArr.length; c++) {
                String rgb[] = split(tmpArr[c].substring(0, tmpArr[c].length()), ",");
                for (int j = 0; j < rgb.length; j++) {
                    if (j < 3) {
                        colors[c][j] = Integer.parseInt(rgb[j]);
                    }
                }
            }
        }
    }

    /**
     * During phase 0 or 1 the first call only jumps to phase 2. In phase 2 it restarts the reveal
     * and scrolls up two lines, or sets scrollDone once the limit is reached. Example: lineHeight
     * 14 and lineBreaks 3 give a limit of -28, so one scroll reaches it and the next call sets
     * scrollDone.
     */
    public static void advance(int j) {
        scrollDone = false;
        if (phase < 2) {
            phase = 2;
            return;
        }
        phase = 0;
        revealProgress = 0;
        if (scrollY > -(lineBreaks - visibleLines + 1) * lineHeight) {
            scrollY -= lineHeight << 1;
            return;
        } else {
            scrollDone = true;
            return;
        }
    }

    public static void paint(Graphics g) {
        // (240 - 200) / 2 puts every line start at x 20.
        startX = (240 - maxWidth) / 2;
        lineOffsetY = 0;
        drawTextIdx = 0;
        colorIdx = 0;
        g.setFont(font);
        g.setColor(255, 255, 255);

        // Widens a clip rectangle by 5 px per paint from x 0 along a row near the bottom of the
        // screen. After 48 paints it reaches 240 and phase 1 begins.
        if (phase == 0) {

            // Typewriter reveal -- 5px per frame
            int x = 0;
            int y = 320 - (UiFonts.fontHeight << 1) - 10;
            int w = revealProgress;
            int h = UiFonts.fontHeight;

            g.setClip(x, y, w, h);

            if ((revealProgress += 5) >= 240) {
                phase = 1;
                revealProgress = 0;
            }
        }

        // Replays the ops in order, taking colours and runs through separate indexes. Each op 1
        // uses one run and each op 0 uses one colour, so the tables must match.
        for (int i = 0; i < lineOps.length; i++) {

            if (i < lineOps.length) {
                switch (lineOps[i]) {

                    case 0:

                        g.setColor(colors[colorIdx][0], colors[colorIdx][1], colors[colorIdx][2]);
                        colorIdx++;
                        break;

                    case 1:

                        g.drawString(lineTexts[drawTextIdx], startX, baseY + lineOffsetY + scrollY, Graphics.TOP | Graphics.LEFT);
                        startX += font.stringWidth(lineTexts[drawTextIdx]);
                        drawTextIdx++;
                        break;

                    case 2:

                        startX = (240 - maxWidth) / 2;
                        lineOffsetY += lineHeight;
                        break;
                    default:
                        break;
                }
            }
        }

        // Fills a bar from x 15 + revealProgress, so it shrinks from the left by 5 px per paint
        // and ends after 42 paints in phase 2.
        if (phase == 1) {
            g.setColor(2886940);
            g.fillRect(15 + revealProgress, 320 - UiFonts.fontHeight - 10, 210 - revealProgress, UiFonts.fontHeight);
            if ((revealProgress += 5) >= 210) {
                phase = 2;
                revealProgress = 0;
            }
        }
    }

    /**
     * Collects the pieces between each delimiter, then the tail after the last one. For the
     * one-character delimiters used here the tail starts right after that delimiter. Example:
     * "1,2" gives "1" and "2".
     */
    private static String[] split(String text, String delim) {
        Vector results = new Vector();
        int previous = 0;

        for (int found = text.indexOf(delim); found < text.length() && found != -1;
                found = text.indexOf(delim, found + delim.length())) {
            results.addElement(text.substring(previous, found));
            previous = found + delim.length();
        }
        results.addElement(text.substring(previous + 1 - delim.length()));
        String splitResults[] = new String[results.size()];
        for (int i = 0; i < results.size(); i++) {
            splitResults[i] = (String) results.elementAt(i);
        }
        return splitResults;
    }

}
