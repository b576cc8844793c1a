/*
 * Builds JPEGs with TestJpeg and checks how MakerNotes and MotMakerNotesParser read the maker-note
 * block. The checks cover ASCII and signed-short values read from the block's extra data, inline
 * unsigned shorts and longs, an unknown tag that is ignored, and rationals that are skipped. They
 * also cover IOException for a bad header or an out-of-range offset, and a false result when there
 * is no EXIF segment.
 */
package com.motorola.camera.makernotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.motorola.camera.makernotes.MotMakerNotesParser.Tags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * Maker notes as the camera writes them into the EXIF of its JPEG, found and read by MakerNotes.
 */
@RunWith(RobolectricTestRunner.class)
public class MotMakerNotesParserTest {

    /**
     * These are the TIFF field type codes that go in each entry's second field.
     */
    private static final int ASCII = 2, USHORT = 3, ULONG = 4, SSHORT = 8, RATIONAL = 5;

    @Test
    public void readsTagsFromTheJpegsMakerNotes() {
        byte[] version = "MOT-1.2\0".getBytes();
        // With five entries, the extra data starts at 10 + 12 * 5 = 70, so the version string sits
        // at offset 70 and the signed shorts at 70 + 8 = 78.
        int at = TestJpeg.extraOffset(5);
        // An inline short fills the first two bytes of the big-endian value field, hence 640 <<
        // 16. The ULONG 0xFFFFFFF6 must read back unsigned as 4294967286, the shorts 0xFFFE, 7 and
        // 9 as -2,7,9, and the 0x1234 entry leaves no trace.
        byte[] notes = TestJpeg.makerNotes(concat(version, new byte[] {(byte) 0xFF, (byte) 0xFE,
                0, 7, 0, 9}),
                new int[] {0x5500, ASCII, version.length, at},
                new int[] {0x55A0, USHORT, 1, 640 << 16},
                new int[] {0x5540, ULONG, 1, 0xFFFFFFF6},
                new int[] {0x1234, ULONG, 1, 5},
                new int[] {0x55B0, SSHORT, 3, at + version.length});
        MakerNotes makerNotes = new MakerNotes();

        assertTrue(makerNotes.processJpegForMakerNotes(TestJpeg.jpeg(100, 0, 640, 480, notes)));

        assertEquals("MOT-1.2", makerNotes.getTag(Tags.TAG_SOFTWAREVERSION));
        assertEquals("640", makerNotes.getTag(Tags.TAG_PREVIEW_WIDTH));
        assertEquals(640, MakerNotes.getMnIntValue(makerNotes, Tags.TAG_PREVIEW_WIDTH, 0));
        assertEquals("4294967286", makerNotes.getTag(Tags.TAG_JPEG_QUALITY));
        assertEquals("-2,7,9", makerNotes.getTag(Tags.TAG_PREVIEW_HEIGHT));
    }

    /** A 16:9 picture 1170 high: the height's last byte, 0x92, stands just before the tag. */
    @Test
    public void findsTheMakerNotesAfterAHeightEndingIn0x92() {
        byte[] version = "MOT-1.2\0".getBytes();
        byte[] notes = TestJpeg.makerNotes(version,
                new int[] {0x5500, ASCII, version.length, TestJpeg.extraOffset(1)});
        MakerNotes makerNotes = new MakerNotes();

        // putInt(1170) writes 00 00 04 92, and the maker-note entry's tag bytes 92 7C follow it
        // directly, so 0x92 appears twice in a row before 0x7C.
        assertTrue(makerNotes.processJpegForMakerNotes(TestJpeg.jpeg(100, 0, 2080, 1170, notes)));
        assertEquals("MOT-1.2", makerNotes.getTag(Tags.TAG_SOFTWAREVERSION));
    }

    @Test
    public void badBlocksAreRejected() {
        MotMakerNotesParser parser = new MotMakerNotesParser();
        try {
            // The block's first byte is not 'M', so parse must throw.
            parser.parse(replaceHeader());
            fail("not a MOT block");
        } catch (IOException expected) {
        }

        // A value whose offset points past the block: tags read before it are kept.
        byte[] truncated = TestJpeg.makerNotes(new byte[0],
                new int[] {0x55A0, USHORT, 1, 320 << 16},
                new int[] {0x5500, ASCII, 20, 400});
        // The block is 10 + 12 * 2 = 34 bytes long, and the ASCII entry asks for 20 bytes at
        // offset 400, far past its end.
        try {
            parser.parse(truncated);
            fail("out of range");
        } catch (IOException expected) {
        }
        assertEquals("320", parser.get(Tags.TAG_PREVIEW_WIDTH));

        // Rationals are skipped without a value.
        MakerNotes makerNotes = new MakerNotes();
        // The rational's offset, 22 = 10 + 12 * 1, points at the eight zero bytes appended after
        // the single entry.
        assertTrue(makerNotes.processJpegForMakerNotes(TestJpeg.jpeg(100, 0, 1, 1,
                TestJpeg.makerNotes(new byte[8], new int[] {0x5530, RATIONAL, 1, 22}))));
        assertNull(makerNotes.getTag(Tags.TAG_FOCUS_MODE));

        // No EXIF segment: nothing found.
        assertFalse(new MakerNotes().processJpegForMakerNotes(
                new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xDB, 0, 2}));
    }

    /**
     * Builds a valid one-entry block and overwrites only its first byte, so the header check is
     * the only one that can fail.
     */
    private static byte[] replaceHeader() {
        byte[] block = TestJpeg.makerNotes(new byte[0], new int[] {0x55A0, USHORT, 1, 1 << 16});
        block[0] = 'X';
        return block;
    }

    /**
     * Joins two arrays; here it appends the signed-short bytes after the version string.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
