/*
 * Holds the small plain system font and its pixel height for shared text layout.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class UiFonts {

    public static final Font font        = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int fontHeight = font.getHeight();

}
