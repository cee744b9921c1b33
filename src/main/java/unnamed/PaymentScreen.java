/*
 * Runs an online activation and payment flow as a byte state machine. State 1 asks to connect, 0
 * shows progress while a PageFetcher loads returnUrl, 30 shows scrollable payment details, 31
 * reports success and 27 reports failure, while 2 and 29 only show a message. onResponse reads the
 * fetched page according to flowStep: step 0 parses the payment details, step 1 reads a status
 * from the pay page and starts step 2, and step 2 looks for OK in the reply. paint wraps each
 * state's text once into lines, and setState clears that cache.
 */
package unnamed;

import J2ME.MyMIDlet;
import J2ME.NetworkSetup;
import J2ME.Screen;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PaymentScreen implements Screen
{

    private MyMIDlet midlet;
    private PageFetcher fetcher;
    /**
     * Current screen state, changed through setState, which also drops the wrapped lines so that
     * paint wraps the new text again.
     */
    private byte state;
    /**
     * Key codes -6 and -7 are compared with onKey input as the left and right soft keys.
     */
    private int softKeyLeft;
    private int softKeyRight;
    private int screenWidth;
    private int screenHeight;
    private Font font;
    private Vector lines;
    private int lineCount;
    private int lineHeight;
    /**
     * Status sent in step 2 when the step-1 reply has no status field.
     */
    private String statusCode;
    /**
     * Entry 0 is wrapped in state 1 and entry 1 in state 27.
     */
    private static final String messages[] = {
        "\u8BF7\u8054\u7F51\u6FC0\u6D3B\u6B64\u6E38\u620F\uFF0C\u6FC0\u6D3B\u4E00\u6B21\u53EF\u7EC8\u8EAB\u4F7F\u7528!", "\u7CFB\u7EDF\u7E41\u5FD9,\u73B0\u5728\u65E0\u6CD5\u4F7F\u7528,\u8BF7\u60A8\u7A0D\u540E\u518D\u8BD5"
    };
    private String returnUrl;
    /**
     * 0 is the info request, 1 the pay page request and 2 the status report, and the value decides
     * how onResponse parses the reply.
     */
    private int flowStep;
    private int scrollOffset;
    private int visibleLines;
    private String responseText;
    private String payUrl;
    private String orderId;
    /**
     * Copy of the details text, so that a failure screen can go back to state 30.
     */
    private String fullText;
    /**
     * Set to 1 once details are parsed, and it decides where the back key in state 27 leads.
     */
    private int hasDetails;

    public PaymentScreen(MyMIDlet midlet)
    {
        state = 1;
        softKeyLeft = -6;
        softKeyRight = -7;
        screenWidth = 240;
        screenHeight = 320;
        statusCode = "9005";
        hasDetails = 0;
        this.midlet = midlet;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        // Rows that fit above a 50-pixel bottom margin, e.g. a 15-pixel font gives 270 / 15 = 18
        // rows.
        visibleLines = (screenHeight - 50) / lineHeight;
        hasDetails = 0;
    }

    private void setRequest(String url, int step)
    {
        // When the checksum test fails, the pending URL and step stay unchanged, and sendRequest
        // has the same guard.
        if(GameCanvas.isChecksum7Invalid())
            return;
        returnUrl = url;
        flowStep = step;
    }

    public final void setState(byte state)
    {
        this.state = state;
        lines = null;
    }

    private void sendRequest()
    {
        if(GameCanvas.isChecksum7Invalid())
        {
            return;
        } else
        {
            setState((byte)0);
            fetcher.fetch(returnUrl, 180000L, 3, this);
            return;
        }
    }

    public final void onResponse()
    {
        responseText = fetcher.getContent();
        // A null body goes straight to failure state 27.
        if(responseText == null)
        {
            setState((byte)27);
            return;
        }
        PaymentScreen screen = this;
        if(flowStep == 0)
        {
            int index = screen.responseText.indexOf("paymentInfo");
            // The payload starts 12 characters after paymentInfo, which skips the key and one more
            // character, and runs to the next carriage return; if either is missing, the method
            // returns and the state stays 0.
            int end = screen.responseText.indexOf("\r", index);
            if(index == -1 || end == -1)
                return;
            screen.responseText = screen.responseText.substring(index + 12, end);
            String s = screen.responseText;
            String delim = "\n";
            Vector v = new Vector();
            int start = 0;
            for(int k = s.indexOf(delim); k < s.length() && k != -1; k = s.indexOf(delim, k + delim.length()))
            {
                v.addElement(s.substring(start, k));
                start = k + delim.length();
            }

            // For the one-character newline delimiter, start + 1 - delim.length() equals start, so
            // this adds the text after the last newline, or the whole payload if it has none.
            v.addElement(s.substring(start + 1 - delim.length()));
            String buf[] = new String[v.size()];
            for(int i = 0; i < v.size(); i++)
                buf[i] = (String)v.elementAt(i);

            String fields[] = buf;
            screen.responseText = fields[0];
            // At least four fields are needed: fields 0 and 1 are joined with ~~ for display,
            // field 2 is the pay URL and field 3 the order id, and with fewer fields the state
            // stays 0.
            if(fields.length > 3)
            {
                screen.payUrl = fields[2];
                screen.orderId = fields[3];
                screen.responseText = (new StringBuffer()).append(screen.responseText).append("~~").append(fields[1]).toString();
                screen.fullText = screen.responseText;
                screen.setState((byte)30);
                screen.hasDetails = 1;
            }
            return;
        }
        if(screen.flowStep == 1)
        {
            // The status value starts 7 characters after status and runs to the next carriage
            // return; the step-2 report is orderId followed by &statusCode= and that value, sent
            // through a fresh fetcher that expects OK.
            int index = screen.responseText.indexOf("status");
            int end = screen.responseText.indexOf("\r", index);
            if(index != -1 && end != -1)
                screen.statusCode = screen.responseText.substring(index + 7, end);
            screen.setRequest((new StringBuffer()).append(screen.orderId).append("&statusCode=").append(screen.statusCode).toString(), 2);
            screen.fetcher = new PageFetcher();
            screen.fetcher.setExpected("OK");
            screen.sendRequest();
            return;
        }
        // Step 2 searches the trimmed, lower-cased body for ok, leading to state 31 if found and
        // to 27 if not.
        int expectedIndex = 0;
        if(screen.responseText != null)
        {
            screen.responseText = screen.responseText.trim().toLowerCase();
            expectedIndex = screen.responseText.indexOf("OK".toLowerCase());
            if(expectedIndex >= 0)
                expectedIndex = 1;
            else
                expectedIndex = 0;
        }
        if(expectedIndex != 0)
            screen.setState((byte)31);
        else
            screen.setState((byte)27);
    }

    /**
     * Breaks text greedily, measuring one more character at a time until maxWidth would be
     * exceeded. With a non-empty delim, each delimiter reached within the width ends the line and
     * is dropped. For example, "a~~b" with "~" yields "a", "" and "b", so a double tilde leaves a
     * blank line.
     */
    private static Vector wrapText(String text, Font font, int maxWidth, String delim)
    {
        Vector result = new Vector();
        String s = text;
        int j = 0;
        boolean flag = false;
        while(!s.equals(""))
        {
            while(font.substringWidth(s, 0, j + 1) <= maxWidth)
            {
                if(!delim.equals(""))
                {
                    if(s.substring(j, j + 1).equals(delim))
                    {
                        j++;
                        flag = true;
                        break;
                    }
                    flag = false;
                }
                j++;
                if(j >= s.length())
                    break;
            }

            // A set flag means the line ended on a delimiter, so j - 1 drops that delimiter while
            // j still skips past it.
            if(flag)
                result.addElement(s.substring(0, j - 1));
            else
                result.addElement(s.substring(0, j));
            if(j >= s.length())
                s = "";
            else
                s = s.substring(j);
            j = 0;
        }

        return result;
    }

    /**
     * Writes a single int 1 as record 3 of the game store, and any failure, including a record 3
     * that does not exist, only prints a message.
     */
    private static void saveRecord()
    {
        try
        {
            DataOutputStream dos = null;
            ByteArrayOutputStream bos;
            (dos = new DataOutputStream(bos = new ByteArrayOutputStream())).writeInt(1);
            byte data[] = bos.toByteArray();
            GameHost.instance.store.store.setRecord(3, data, 0, data.length);
            dos.close();
            bos.close();
        }
        catch(Exception _ex)
        {
            System.out.println("RMS save Err");
        }
    }

    /**
     * Returns null when the property is missing or reading fails; any character in the 0x80–0xFF
     * range makes it re-decode the value's default-encoding bytes as UTF-8.
     */
    private String readAppProperty(String key)
    {
        try
        {
            String value = midlet.getAppProperty(key);
            if(value == null) return null;
            boolean hasHighByte = false;
            for(int i = 0; i < value.length(); i++)
                if(value.charAt(i) >= '\200' && value.charAt(i) <= '\377')
                {
                    hasHighByte = true;
                    break;
                }

            if(hasHighByte)
                value = new String(value.getBytes(), "utf-8");
            return value;
        }
        catch(Exception _ex)
        {
            return null;
        }
    }

    public final void onKey(int key)
    {
        PaymentScreen screen = this;
        switch(state)
        {
        default:
            break;

        case 1:
            if(key == screen.softKeyLeft)
            {
                // Starts step 0: network setup, then a fetch of the URLInfo property with
                // paymentInfo= expected in the reply.
                new NetworkSetup().prepare();
                screen.setState((byte)0);
                screen.fetcher = new PageFetcher();
                screen.fetcher.setExpected("paymentInfo=");
                screen.setRequest(screen.readAppProperty("URLInfo"), 0);
                screen.sendRequest();
                screen.lines = null;
            } else
            if(key == screen.softKeyRight)
            {
                screen.lines = null;
                GameHost.instance.showScreen(3);
            }
            break;

        case 30:
            if(key == screen.softKeyRight)
            {
                screen.lines = null;
                GameHost.instance.showScreen(3);
            } else
            if(key == screen.softKeyLeft)
            {
                screen.fetcher = new PageFetcher();
                screen.lines = null;
                // A pay URL containing the pay-center host is fetched as step 1 to read a status;
                // any other URL skips straight to reporting status 8888 for the order.
                if(screen.payUrl.indexOf("http://wap.paycenter.example") != -1)
                {
                    screen.setRequest(screen.payUrl, 1);
                    screen.fetcher.setExpected("status");
                } else
                {
                    screen.setRequest((new StringBuffer()).append(screen.orderId).append("&statusCode=8888").toString(), 2);
                    screen.fetcher.setExpected("OK");
                }
                screen.sendRequest();
            } else
            switch(key)
            {
            default:
                break;

            case Canvas.UP:
            case Canvas.LEFT:
                if(screen.scrollOffset > 0)
                    screen.scrollOffset--;
                break;

            case Canvas.RIGHT:
            case Canvas.DOWN:
                // Scrolling stops once the last line is visible, e.g. 25 lines with 18 visible
                // allow offsets 0 to 7.
                if(screen.scrollOffset + screen.visibleLines < screen.lineCount)
                    screen.scrollOffset++;
                break;
            }
            break;

        case 31:
            if(key == screen.softKeyRight)
            {
                // Success returns to state 1, opens screen 7, and writes the record only when
                // loadSave returns false.
                screen.setState((byte)1);
                screen.lines = null;
                GameHost.instance.showScreen(7);
                try
                {
                    if(!GameHost.instance.loadSave())
                        saveRecord();
                }
                catch(Exception _ex) { }
            }
            break;

        case 27:
            if(key == screen.softKeyRight)
            {
                // Failure before any details exist leaves for screen 3; afterwards it restores the
                // details text and returns to state 30 for another try.
                if(screen.hasDetails == 0)
                {
                    screen.lines = null;
                    GameHost.instance.showScreen(3);
                } else
                {
                    screen.responseText = screen.fullText;
                    screen.setState((byte)30);
                }
                screen.lines = null;
            }
            break;

        case 29:
            if(key == screen.softKeyRight)
            {
                screen.lines = null;
                GameHost.instance.showScreen(3);
            }
            break;
        }
    }

    public final void update()
    {
    }

    public final void paint(Graphics g)
    {
        // -1 is all bits set, so the low 24 bits used as RGB give white.
        g.setColor(-1);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(180, 180, 180);
        g.setFont(font);
        switch(state)
        {
        case 0:
            g.drawString("\u8054\u7F51\u4E2D...", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
            break;

        case 1:
            // Text is wrapped once after each state change and kept in lines until setState or a
            // key handler clears it.
            if(lines == null)
            {
                lines = wrapText(messages[0], font, screenWidth - 10, " ");
                lineCount = lines.size();
            }
            for(int i = 0; i < lineCount; i++)
                g.drawString((String)lines.elementAt(i), 5, 5 + i * (lineHeight + 1), Graphics.TOP | Graphics.LEFT);
            g.drawString("\u786E\u5B9A", 5, screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("\u53D6\u6D88", screenWidth - 5, screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
            break;

        case 2:
            g.drawString("\u83B7\u53D6\u4FE1\u606F\u9519\u8BEF\uFF01", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
            g.drawString("\u786E\u5B9A", screenWidth - 5, screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
            break;

        case 31:
            if(lines == null)
            {
                lines = wrapText("\u652F\u4ED8\u6210\u529F\uFF01", font, screenWidth - 10, "~");
                lineCount = lines.size();
            }
            for(int i = 0; i < lineCount; i++)
                g.drawString((String)lines.elementAt(i), 5, 5 + i * (lineHeight + 1), Graphics.TOP | Graphics.LEFT);
            g.drawString("\u786E\u5B9A", screenWidth - 5, screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
            break;

        case 29:
            g.drawString("\u7528\u6237\u53D6\u6D88\u8054\u7F51", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
            g.drawString("\u786E\u5B9A", screenWidth - 5, screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
            break;

        case 30:
            if(lines == null)
            {
                lines = wrapText(responseText, font, screenWidth - 10, "~");
                lineCount = lines.size();
                // scrollOffset resets only when the text is wrapped again, which happens on
                // entering state 30.
                scrollOffset = 0;
            }
            // Only visibleLines rows from scrollOffset onward are drawn, each lineHeight + 1
            // pixels apart.
            for(int i = scrollOffset; i < lineCount; i++)
                if(i - scrollOffset < visibleLines)
                    g.drawString((String)lines.elementAt(i), 5, 5 + (i - scrollOffset) * (lineHeight + 1), Graphics.TOP | Graphics.LEFT);

            g.drawString("\u652F\u4ED8", 5, screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("\u53D6\u6D88", screenWidth - 5, screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
            break;

        case 27:
            if(lines == null)
            {
                lines = wrapText(messages[1], font, screenWidth - 10, " ");
                lineCount = lines.size();
            }
            for(int i = 0; i < lineCount; i++)
                g.drawString((String)lines.elementAt(i), 5, 5 + i * (lineHeight + 1), Graphics.TOP | Graphics.LEFT);
            g.drawString("\u8FD4\u56DE", screenWidth - 5, screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
            break;
        }
    }
}
