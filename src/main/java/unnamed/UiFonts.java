package unnamed;

import javax.microedition.lcdui.Font;

public final class UiFonts {

    /**
     * System face, plain, small. Its height is read once and shared for layout.
     */
    public static final Font font        = Font.getFont(0, 0, 8);
    public static int fontHeight = font.getHeight();

}
