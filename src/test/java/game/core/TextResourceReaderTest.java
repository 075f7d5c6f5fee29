/*
 * Checks a line and character reader over byte streams in the encodings named UTF8 and Unicode: a
 * leading byte-order mark is skipped, both CRLF and LF end lines, blank lines are dropped, and end
 * of input and malformed bytes are reported. Each case wraps a byte array in a new reader.
 */
package game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TextResourceReaderTest
{
    private static TextResourceReader reader(byte[] bytes, String encoding) throws Exception {
        return new TextResourceReader(new ByteArrayInputStream(bytes), encoding);
    }

    /**
     * Joins two byte arrays so a byte-order mark can be put in front of encoded text.
     */
    private static byte[] concat(byte[] head, byte[] tail) {
        byte[] all = new byte[head.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    @Test
    public void utf8LinesReadAlikeWithoutMarkOrBlankLines() throws Exception {
        // The three bytes are the UTF-8 byte-order mark; the final line has no line ending yet is
        // still returned before null.
        TextResourceReader lines = reader(concat(new byte[] {(byte) 0xef, (byte) 0xbb, (byte) 0xbf},
                                                 "开始\r\n游戏\nend".getBytes("UTF-8")), "UTF8");
        assertEquals("开始", lines.readLine());
        assertEquals("游戏", lines.readLine());
        assertEquals("end", lines.readLine());
        assertNull(lines.readLine());
        // Three blank lines between a and b vanish, and readAll ends every kept line with a single
        // LF.
        assertEquals("a\nb\n", reader("a\r\n\r\n\nb\n".getBytes("UTF-8"), "UTF8").readAll());
        assertNull(reader(new byte[0], "UTF8").readLine());
    }

    @Test
    public void readEndsWithMinusOneAndBadTextFailsAsIOException() throws Exception {
        TextResourceReader chars = reader("ab".getBytes("UTF-8"), "UTF8");
        char[] buffer = new char[8];
        // read fills only as many chars as the input holds, here 2 of 8, then returns -1 once
        // input is spent.
        assertEquals(2, chars.read(buffer, 0, 8));
        assertEquals(-1, chars.read(buffer, 0, 8));
        assertEquals(-1, chars.read());
        try {
            // A lone 0xff byte is not valid UTF-8, so readLine must throw IOException rather than
            // return text.
            reader(new byte[] {(byte) 0xff}, "UTF8").readLine();
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void unicodeReadsEitherByteOrderAndUnmarkedText() throws Exception {
        byte[] big = "排行\nab".getBytes("UTF-16BE");
        byte[] little = "排行\nab".getBytes("UTF-16LE");
        // Big-endian with its mark, little-endian with its mark, and big-endian with no mark must
        // all decode to the same two lines.
        byte[][] inputs = {concat(new byte[] {(byte) 0xfe, (byte) 0xff}, big),
                           concat(new byte[] {(byte) 0xff, (byte) 0xfe}, little), big};
        for (int i = 0; i < inputs.length; i++) {
            TextResourceReader lines = reader(inputs[i], "Unicode");
            assertEquals("input " + i, "排行", lines.readLine());
            assertEquals("input " + i, "ab", lines.readLine());
        }
        try {
            // The name UTF-16 is refused when the reader is built, before any reading.
            reader(big, "UTF-16");
            fail();
        } catch (UnsupportedEncodingException expected) {
        }
    }
}
