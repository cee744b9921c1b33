/*
 * String helpers for splitting on a delimiter, wrapping text to a pixel width, reading a bundled
 * resource as UTF-8 text, and removing block comments.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextUtil {

	private static final TextUtil instance = new TextUtil();

	public static String[] split(String str, String delimiter) {
		int i = 0;
		Vector vector = new Vector();
		String[] strArray = null;
		int pos = 0;
		int pieceStart = 0;
		// Every delimiter occurrence ends a piece and the tail is always added, so "a,,b" gives a,
		// an empty piece, and b, while text without the delimiter gives one piece.
		for (pos = str.indexOf(delimiter); pos < str.length() && pos != -1; pos = str.indexOf(delimiter, pos + delimiter.length())) {
			vector.addElement(str.substring(pieceStart, pos));
			pieceStart = pos + delimiter.length();
		}
		vector.addElement(str.substring(pieceStart));
		strArray = new String[vector.size()];
		for (i = 0; i < vector.size(); ++i) {
			strArray[i] = (String) vector.elementAt(i);
		}
		return strArray;
	}

	public static Vector wrapText(String text, Font font, int maxWidth, String delimiter) {
		Vector lines = new Vector();
		boolean isDelimitedWrap = false;
		int segmentLength = 0;
		String remaining = text;
		while (!remaining.equals("")) {
			do {
				// A line always takes at least one character. It stops growing when one more
				// character would exceed maxWidth, at a single-character delimiter, or at the end
				// of the text.
				if (segmentLength > 0 && font.substringWidth(remaining, 0, segmentLength + 1) > maxWidth) {
					break;
				}
				if (!delimiter.equals("")) {
					if (remaining.substring(segmentLength, segmentLength + 1).equals(delimiter)) {
						segmentLength = segmentLength + 1;
						isDelimitedWrap = true;
						break;
					}
					isDelimitedWrap = false;
				}
				segmentLength = segmentLength + 1;
			} while (segmentLength < remaining.length());
			// A delimiter is consumed but not kept, so "ab\ncd" split with "\n" yields ab and cd.
			if (isDelimitedWrap) {
				lines.addElement(remaining.substring(0, segmentLength - 1));
			} else {
				lines.addElement(remaining.substring(0, segmentLength));
			}
			if (segmentLength >= remaining.length()) {
				remaining = "";
			} else {
				remaining = remaining.substring(segmentLength);
			}
			segmentLength = 0;
		}
		return lines;
	}

	public static final String readResource(String path) {
		try {
			// A missing resource gives a null stream, whose use throws the caught
			// NullPointerException, so the result is empty; read errors also return empty.
			InputStream stream = instance.getClass().getResourceAsStream(path);
			byte[] bytes = new byte[stream.available()];
			stream.read(bytes);
			stream.close();
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
		}

		return "";
	}

	public static final String stripComments(String text) {
		String closeMarker = "*/";
		String openMarker = "/*";
		// Null or empty input returns null, and text with no opener is returned unchanged.
		if (text != null && text.length() != 0) {
			StringBuffer buffer = new StringBuffer();
			int start = 0;
			int end = 0;
			start = text.indexOf(openMarker, 0);
			if (start >= 0) {
				buffer.append(text.substring(0, start));
			} else {
				return text;
			}

			while (start < text.length() && start >= 0) {
				end = text.indexOf(closeMarker, start + 2);
				// an unterminated comment runs to the end of the text
				if (end < 0) {
					break;
				}
				// The next opener is searched after the closer, so the closer's slash starts none.
				start = text.indexOf(openMarker, end + 2);
				if (start > end) {
					buffer.append(text.substring(end + 2, start));
				}
			}

			if (start < 0 && end + 2 < text.length()) {
				buffer.append(text.substring(end + 2));
			}

			return buffer.toString();
		} else {
			return null;
		}
	}
}
