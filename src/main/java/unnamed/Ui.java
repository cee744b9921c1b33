/*
 * Shares one small plain system font and its pixel line height for text layout.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Ui {
	public  static final Font font;
	public  static int lineHeight;
    
    static{
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight= font.getHeight();
    }
}
