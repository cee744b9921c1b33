/*
 * Tests the text helpers and record store that the tables and the save rest on, run under the
 * emulator runner so fonts, resources and record stores behave as on the device. Each test calls
 * one helper with small inputs, including empty, missing and edge cases, and checks the exact
 * result.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import J2ME.Emu;

/** TextUtil and RecordStorage, which the tables and the save rest on, on the emulator. */
@RunWith(Emu.class)
public class UtilTest {

    @Test
    public void splitKeepsEmptyPieces() {
        assertArrayEquals(new String[] {"a", "", "b"}, TextUtil.split("a,,b", ","));
        assertArrayEquals(new String[] {"abc"}, TextUtil.split("abc", "#"));
        // A trailing delimiter leaves an empty last piece.
        assertArrayEquals(new String[] {"1", "x", ""}, TextUtil.split("1|x|", "|"));
        // A multi-character delimiter is matched whole, so "::" splits once.
        assertArrayEquals(new String[] {"a", "b"}, TextUtil.split("a::b", "::"));
        assertArrayEquals(new String[] {"ab"}, TextUtil.split("ab", "::"));
    }

    @Test(timeout = 20000)
    public void wrapTextBreaksAtWidthAndDelimiter() {
        Vector lines = TextUtil.wrapText("ab|cd", UiFonts.font, 1000, "|");
        assertEquals(2, lines.size());
        assertEquals("ab", lines.elementAt(0));
        assertEquals("cd", lines.elementAt(1));
        int w = UiFonts.font.stringWidth("abc");
        // The width of "abc" fits exactly three characters. With an empty delimiter, lines break
        // only at the width: abc, abc, ab.
        lines = TextUtil.wrapText("abcabcab", UiFonts.font, w, "");
        assertEquals(3, lines.size());
        assertEquals("abc", lines.elementAt(0));
        assertEquals("ab", lines.elementAt(2));
        // A character wider than the width still takes a line of its own.
        assertEquals(2, TextUtil.wrapText("ab", UiFonts.font, 1, "").size());
    }

    @Test
    public void stripCommentsDropsEveryComment() {
        assertEquals("a b c", TextUtil.stripComments("a /*x*/b /* y */c"));
        assertEquals("plain", TextUtil.stripComments("plain"));
        // An unclosed comment drops everything after its opening.
        assertEquals("a ", TextUtil.stripComments("a /* open"));
        assertEquals("a*b", TextUtil.stripComments("a/*x*/*b"));
        // Empty input gives null, not an empty string.
        assertNull(TextUtil.stripComments(""));
    }

    @Test
    public void readResourceReadsUtf8OrGivesEmpty() {
        assertEquals(true, TextUtil.readResource("/game.jad").startsWith("MIDlet-1:"));
        // A missing resource gives an empty string rather than null.
        assertEquals("", TextUtil.readResource("/no/such.txt"));
    }

    @Test
    public void recordStorageAppendsReadsAndWrites() {
        RecordStorage store = new RecordStorage("UTIL");
        byte[] zero = "0".getBytes();
        int first = store.appendRecord(zero, 0, zero.length);
        int second = store.appendRecord(zero, 0, zero.length);
        // Appended records get consecutive ids.
        assertEquals(first + 1, second);
        byte[] data = "saved".getBytes();
        // Overwriting the second record leaves the first unchanged.
        store.writeRecord(second, data, 0, data.length);
        assertEquals("saved", new String(store.readRecord(second)));
        assertEquals("0", new String(store.readRecord(first)));
        // An id never appended reads as null.
        assertNull(store.readRecord(99));
    }
}
