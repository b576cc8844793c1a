package com.motorola.camera.makernotes;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Builds a small JPEG header as a camera writes it: SOI, an APP1 EXIF segment (big-endian TIFF,
 * IFD0 pointing to an EXIF sub-IFD with ISO, flash, exposure time, image size and a maker note),
 * then SOS and EOI.
 */
public final class TestJpeg {

    private TestJpeg() {
    }

    /** A maker-note block: "MOT" header, revisions, tag count and the 12-byte entries given. */
    public static byte[] makerNotes(byte[] extra, int[]... entries) {
        ByteBuffer b = ByteBuffer.allocate(10 + 12 * entries.length + extra.length);
        b.put(new byte[] {'M', 'O', 'T', 0});
        b.putShort((short) 0x0100).putShort((short) 0x0200).putShort((short) entries.length);
        for (int[] e : entries) {
            b.putShort((short) e[0]).putShort((short) e[1]).putInt(e[2]).putInt(e[3]);
        }
        b.put(extra);
        return b.array();
    }

    /** Offset in the maker-note block of the first byte after n entries. */
    public static int extraOffset(int entries) {
        return 10 + 12 * entries;
    }

    public static byte[] jpeg(int iso, int flash, int width, int height, byte[] makerNotes) {
        final int entries = 6;
        final int subIfd = 8 + 2 + 12 + 4;
        final int data = subIfd + 2 + 12 * entries + 4;
        ByteBuffer tiff = ByteBuffer.allocate(data + 8 + makerNotes.length);
        tiff.put(new byte[] {'M', 'M', 0, 0x2A}).putInt(8);
        tiff.putShort((short) 1);
        tiff.putShort((short) 0x8769).putShort((short) 4).putInt(1).putInt(subIfd);
        tiff.putInt(0);
        tiff.putShort((short) entries);
        tiff.putShort((short) 0x829A).putShort((short) 5).putInt(1).putInt(data);
        tiff.putShort((short) 0x8827).putShort((short) 3).putInt(1).putShort((short) iso)
                .putShort((short) 0);
        tiff.putShort((short) 0x9209).putShort((short) 3).putInt(1).putShort((short) flash)
                .putShort((short) 0);
        tiff.putShort((short) 0xA002).putShort((short) 4).putInt(1).putInt(width);
        tiff.putShort((short) 0xA003).putShort((short) 4).putInt(1).putInt(height);
        tiff.putShort((short) 0x927C).putShort((short) 7).putInt(makerNotes.length)
                .putInt(data + 8);
        tiff.putInt(0);
        tiff.putInt(1).putInt(50);
        tiff.put(makerNotes);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] t = tiff.array();
        int length = 2 + 6 + t.length;
        out.write(0xFF);
        out.write(0xD8);
        out.write(0xFF);
        out.write(0xE1);
        out.write(length >> 8);
        out.write(length & 0xFF);
        out.write(new byte[] {'E', 'x', 'i', 'f', 0, 0}, 0, 6);
        out.write(t, 0, t.length);
        out.write(new byte[] {(byte) 0xFF, (byte) 0xDA, 0, 2, (byte) 0xFF, (byte) 0xD9}, 0, 6);
        return out.toByteArray();
    }
}
