/*
 * Finds the EXIF MakerNote entry in a JPEG byte array, copies the block it points to and passes it
 * to a MotMakerNotesParser, then serves the parsed values as typed results.
 * processJpegForMakerNotes has to run before the getters can return anything from an image. The
 * parser is shared across calls and its map is never cleared, so values from an earlier image stay
 * until a later parse overwrites them. The static getMn*Value helpers read a tag string through
 * getTag and return the caller's default when it is missing or does not convert.
 */
package com.motorola.camera.makernotes;

import android.util.Log;

import com.motorola.camera.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

public class MakerNotes {

    private static final int SOI_MARKER = 0xD8;
    private static final int EXIF_MARKER = 0xE1;
    private static final int MAKERNOTE_TAG_START = 0x92;
    private static final int MAKERNOTE_TAG_END = 0x7c;
    /**
     * EXIF offsets count from the TIFF header, which sits 12 bytes into a JPEG that opens with
     * APP1: SOI (2), marker (2), length (2) and the 6-byte Exif identifier.
     */
    private static final int BASE_OFFSET = 12;
    /**
     * Whole-string match of letters, digits, hyphens, underscores and dots; an empty string also
     * matches.
     */
    private static final Pattern STRING_PATTERN = Pattern.compile("^[a-zA-Z0-9\\-_.]*");
    private static final int MAX_FACES = 5;

    private MotMakerNotesParser mParser;
    private String TAG = MakerNotes.class.getSimpleName();

    public MakerNotes() {
        mParser = new MotMakerNotesParser();
    }

    /**
     * Returns true when a MakerNote entry is found and its block lies within both the EXIF size
     * and the JPEG; a parse error is only logged and does not change the result. Fields are read
     * high byte first.
     */
    public boolean processJpegForMakerNotes(byte[] jpeg) {
        boolean retVal = false;
        int count = BASE_OFFSET;
        long timeStarted = 0;
        ByteArrayInputStream in = new ByteArrayInputStream(jpeg);
        timeStarted = System.nanoTime();

        if (in.read() == 0xFF && in.read() == SOI_MARKER && in.read() == 0xFF
                && in.read() == EXIF_MARKER) {
            int exifSize = 0;

            exifSize = (in.read() << 8) | in.read();
            if (Util.VERBOSE) {
                Log.v(TAG, "ExifSize: " + exifSize);
            }
            int endTag = 0;
            int sizeTag = 0;
            int offsetTag = 0;

            // count starts at 12 while the stream is at byte 6, so for exifSize 1000 the scan
            // tests 988 start positions, bytes 6 to 993.
            while (count < exifSize) {
                // A miss moves on by one byte, so the byte after a 0x92 that is not followed by
                // 0x7C is tested again as a 0x92.
                in.mark(2);
                if ((in.read() == MAKERNOTE_TAG_START) && (in.read() == MAKERNOTE_TAG_END)) {
                    retVal = true;
                    // The 2-byte field after the tag number is read only to advance the stream;
                    // then come a 4-byte count, used as the block size, and a 4-byte offset.
                    endTag = (in.read() << 8) | in.read();
                    sizeTag = (in.read() << 24) | (in.read() << 16) | (in.read() << 8) | in.read();
                    offsetTag = (in.read() << 24) | (in.read() << 16) | (in.read() << 8)
                            | in.read();
                    if (Util.VERBOSE) Log.v(TAG, "Maker notes tag found");
                    break;
                }
                in.reset();
                in.skip(1);
                count++;
            }

            // Without a maker notes tag there is nothing to parse, and the size read
            // from the tag must be non-negative and must not exceed the EXIF size.
            if (!retVal || sizeTag < 0 || sizeTag > exifSize) {
                retVal = false;
            } else {
                // base offset has to be counted in.
                offsetTag += BASE_OFFSET;
                // The maker notes block has to lie within the JPEG data.
                if (offsetTag < 0 || offsetTag > jpeg.length - sizeTag) {
                    retVal = false;
                } else {
                    byte[] data = Arrays.copyOfRange(jpeg, offsetTag, (offsetTag + sizeTag));
                    try {
                        mParser.parse(data);
                    } catch (IOException e) {
                        Log.e(TAG, "Parsing exception", e);
                    }
                    if (Util.DEBUG) {
                        long timeTaken = System.nanoTime() - timeStarted;
                        Log.d(TAG, "EXIF/MakerNotes parsing dur: " + (timeTaken / 1e6f) + " ms");
                    }
                }
            }
        } else {
            if (Util.DEBUG) Log.e(TAG, "SOI or Exif Marker missing");
        }

        return retVal;
    }

    public String getTag(MotMakerNotesParser.Tags tag) {
        return mParser.get(tag);
    }

    public static int getMnIntValue(MakerNotes mn, MotMakerNotesParser.Tags tag, int defaultValue) {
        int value = defaultValue;
        try {
            // Integer.valueOf throws NumberFormatException for a null string too, so a missing tag
            // also yields the default.
            value = Integer.valueOf(mn.getTag(tag));
        } catch (NumberFormatException e) {
            value = defaultValue;
        }
        return value;
    }

    public static long getMnLongValue(MakerNotes mn, MotMakerNotesParser.Tags tag, long defaultValue) {
        long value = defaultValue;
        try {
            value = Long.valueOf(mn.getTag(tag));
        } catch (NumberFormatException e) {
            value = defaultValue;
        }
        return value;
    }

    public static String getMnStringValue(MakerNotes mn, MotMakerNotesParser.Tags tag, String defaultValue) {
        String value = defaultValue;
        String tagValue = mn.getTag(tag);
        if ((tagValue != null) && STRING_PATTERN.matcher(tagValue).matches())
            value = tagValue;

        return value;
    }

    public static String getMnDateValue(MakerNotes mn, MotMakerNotesParser.Tags tag, String format, String defaultValue) {
        String value, tagValue;
        tagValue = mn.getTag(tag);
        if (tagValue == null)
            return defaultValue;
        try {
            // Parsing and then formatting with the same non-lenient format rejects fields such as
            // month 13 and returns the date in canonical form; text after the parsed part is
            // dropped.
            DateFormat dateFormat = new SimpleDateFormat(format);
            dateFormat.setLenient(false);
            Date data = dateFormat.parse(tagValue);
            value = dateFormat.format(data);
        } catch (ParseException e) {
            value = defaultValue;
        }
        return value;
    }

    public static double getMnDoubleValue(MakerNotes mn, MotMakerNotesParser.Tags tag, double defaultValue, int decimals) {
        double value;
        try {
            // Double.valueOf throws NullPointerException for a missing tag, hence the second
            // catch. With decimals 2, 2.71828 becomes round(271.828) / 100 = 2.72.
            value = Double.valueOf(mn.getTag(tag));
            double factor = Math.pow(10.0, decimals);
            value = Math.round(value * factor) / factor;
        } catch (NumberFormatException | NullPointerException e) {
            value = defaultValue;
        }
        return value;
    }

}
