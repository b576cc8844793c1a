/*
 * Decodes a maker notes block whose header starts with "MOT" into a map from known tag codes to
 * text values. parse stores the block, initialize reads the 10-byte header and the entry count,
 * and each readTags call decodes one 12-byte entry and advances by that fixed size whatever the
 * outcome. The parse* helpers turn an entry's values into a comma-separated string, reading them
 * either from the entry itself or from an offset into the block. Reads past the end of the block
 * come out of parse as IOException, and entries stored before the failure stay in the map.
 */
package com.motorola.camera.makernotes;

import android.util.Log;

import com.motorola.camera.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class MotMakerNotesParser {

    private static final int HEADER_SIZE = 4;
    private static final int REVISION_SIZE = 2;
    private static final int TAG_COUNT_SIZE = 2;
    /**
     * One entry: 2-byte tag number, 2-byte type, 4-byte value count, then 4 bytes that hold the
     * values or an offset to them.
     */
    private static final int TAG_VALUE_SIZE = 12;
    private static final String MOT = "MOT";

    /**
     * Type codes follow the TIFF/EXIF field types; readTags maps each one to a parse helper or
     * skips it.
     */
    private static final int TYPE_UNSIGNED_BYTE = 1;
    private static final int TYPE_ASCII = 2;
    private static final int TYPE_UNSIGNED_SHORT = 3;
    private static final int TYPE_UNSIGNED_LONG = 4;
    private static final int TYPE_UNSIGNED_RATIONAL = 5;
    private static final int TYPE_SIGNED_BYTE = 6;
    private static final int TYPE_UNDEFINED = 7;
    private static final int TYPE_SIGNED_SHORT = 8;
    private static final int TYPE_SIGNED_LONG = 9;
    private static final int TYPE_SIGNED_RATIONAL = 10;
    private static final int TYPE_SINGLE_FLOAT = 11;
    private static final int TYPE_DOUBLE_FLOAT = 12;

    private static final String TAG = MotMakerNotesParser.class.getSimpleName();

    /**
     * Filled by readTags and never cleared, so a second parse keeps the first block's values for
     * tags the new block lacks.
     */
    private Map<Tags, String> mMakerNotesMap = new EnumMap<Tags, String>(Tags.class);
    private int mTagCount;
    private byte[] mData;

    /**
     * Array reads, arraycopy and String construction past the block all throw
     * IndexOutOfBoundsException or a subclass, so a truncated block or a bad offset reaches the
     * caller as one IOException.
     */
    void parse(byte[] data) throws IOException {
        mData = data;
        try {
            // initialize must run first: it sets mTagCount and returns 10, the position of the
            // first entry.
            int offset = initialize();
            for (int n = 0; n < mTagCount; n++)
                offset += readTags(offset);
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("MakerNotes data out of range", e);
        }
    }

    /**
     * Returns null for a tag that no parse has stored.
     */
    String get(Tags tag) {
        return mMakerNotesMap.get(tag);
    }

    private int initialize() throws IOException {
        byte[] header = new byte[HEADER_SIZE];
        int count = 0;
        System.arraycopy(mData, 0, header, 0, HEADER_SIZE);
        // Only the first three of the four header bytes are compared.
        String headerString = new String(header, 0, 3, "UTF-8");
        if (!MOT.equals(headerString))
            throw new IOException("Not Motorola MakerNotes Format: " + headerString);
        if (Util.VERBOSE) Log.v(TAG, "HEADER: " + headerString);

        count += HEADER_SIZE;
        // Both revision fields are only logged; parsing does not depend on them.
        int structRev = readUshort(mData, count);
        if (Util.VERBOSE) Log.v(TAG, "STRUCT REV: " + Integer.toHexString(structRev));

        count += REVISION_SIZE;
        int tagRev = readUshort(mData, count);
        if (Util.VERBOSE) Log.v(TAG, "TAG REV: " + Integer.toHexString(tagRev));

        count += REVISION_SIZE;
        // Unsigned 16-bit, so at most 65535 entries are read.
        mTagCount = readUshort(mData, count);
        if (Util.VERBOSE) Log.v(TAG, "TAG COUNT: " + mTagCount);

        count += TAG_COUNT_SIZE;

        return count;
    }

    /**
     * Returns TAG_VALUE_SIZE on every path, so the caller steps to the next entry even when this
     * one is skipped for an unknown tag or type.
     */
    private int readTags(int offset) throws IOException {
        int count = 0;
        int tagNumber = readUshort(mData, offset + count);
        // offset + TYPE_ASCII is offset + 2, where the 2-byte type follows the tag number.
        int tagType = readUshort(mData, offset + TYPE_ASCII);
        int tagLength = readInt(mData, offset + count + 4);
        // 8 bytes consumed, so dataOffset points at the 4-byte value-or-offset field.
        count += TYPE_UNSIGNED_LONG * 2;
        int dataOffset = offset + count;

        // Null for codes not listed in Tags, such as 0x5501.
        Tags cur = Tags.getTag(tagNumber);
        if (cur == null) {
            if (Util.VERBOSE) Log.v(TAG, "Unsupported tag 0x"
                    + Integer.toHexString(tagNumber) + ", skipping...");
            return TAG_VALUE_SIZE;
        }

        String value = null;
        switch (tagType) {
            case TYPE_SIGNED_BYTE:
            case TYPE_UNDEFINED:
                value = parseBytes(mData, cur, dataOffset, tagLength);
                break;
            case TYPE_UNSIGNED_BYTE:
                value = parseUbytes(mData, cur, dataOffset, tagLength);
                break;
            case TYPE_ASCII:
                value = parseString(mData, cur, dataOffset, tagLength);
                break;
            case TYPE_SIGNED_SHORT:
                value = parseShorts(mData, cur, dataOffset, tagLength);
                break;
            case TYPE_UNSIGNED_SHORT:
                value = parseUshorts(mData, cur, dataOffset, tagLength);
                break;
            case TYPE_SIGNED_LONG:
                value = parseInts(mData, cur, dataOffset, tagLength);
                break;
            case TYPE_UNSIGNED_LONG:
                value = parseUints(mData, cur, dataOffset, tagLength);
                break;
            case TYPE_UNSIGNED_RATIONAL:
            case TYPE_SIGNED_RATIONAL:
            case TYPE_DOUBLE_FLOAT:
                // Rational and double values are not parsed; the tag is skipped.
                if (Util.VERBOSE) Log.v(TAG, "Don't support RATIONAL or DOUBLE FLOATS yet");
                return TAG_VALUE_SIZE;
            case TYPE_SINGLE_FLOAT:
                value = parseFloats(mData, cur, dataOffset, tagLength);
                break;
            // Type 0 and codes above 12 end here.
            default:
                if (Util.VERBOSE) Log.v(TAG, "Unknown type, update the parser");
                return TAG_VALUE_SIZE;
        }

        if (Util.VERBOSE) Log.v(TAG, "" + cur + "=" + value);
        // A tag code repeated within one block overwrites the earlier value.
        mMakerNotesMap.put(cur, value);
        return TAG_VALUE_SIZE;
    }

    /**
     * The rule shared by every parse helper: values that take more than 4 bytes are read at an
     * offset from the start of the block, stored in the 4-byte field; otherwise they are read from
     * the field itself. For bytes, 3 values are read inline and 6 from the offset.
     */
    private static String parseBytes(byte[] data, Tags tag, int offset, int length) {
        int dataOffset, value, n;
        dataOffset = offset;

        // Check if the data is stored in the subsequent
        // 4 bytes after the header data
        if (length > HEADER_SIZE)
            dataOffset = readInt(data, offset);

        // A single value gets no separator; a count of 0 or less skips the loop and yields an
        // empty string.
        if (length == 1)
            return Integer.toString(readByte(data, dataOffset));

        StringBuilder sb = new StringBuilder(128);
        for (n = 0; n < length; n++) {
            // readByte keeps the sign, so 0xF0 appears as -16.
            value = readByte(data, dataOffset++);
            sb.append(Integer.toString(value));
            if (n != length - 1)
                sb.append(',');
        }
        return sb.toString();
    }

    private static String parseUbytes(byte[] data, Tags tag, int offset, int length) {
        int dataOffset, value, n;
        dataOffset = offset;

        // Check if the data is stored in the subsequent
        // 4 bytes after the header data
        if (length > HEADER_SIZE)
            dataOffset = readInt(data, offset);

        if (length == 1)
            return Integer.toString(readUbyte(data, dataOffset));

        StringBuilder sb = new StringBuilder(128);
        for (n = 0; n < length; n++) {
            // Here 0xF0 appears as 240.
            value = readUbyte(data, dataOffset++);
            sb.append(Integer.toString(value));
            if (n != length - 1)
                sb.append(',');
        }
        return sb.toString();
    }

    private static String parseShorts(byte[] data, Tags tag, int offset, int length) {
        int dataOffset, n;
        short value;
        dataOffset = offset;

        // Check if the data is stored in the subsequent
        // 4 bytes after the header data
        if ((2 * length) > HEADER_SIZE)
            dataOffset = readInt(data, offset);

        if (length == 1)
            return Integer.toString(readShort(data, dataOffset));

        StringBuilder sb = new StringBuilder(128);
        for (n = 0; n < length; n++) {
            value = readShort(data, dataOffset);
            dataOffset += 2;
            sb.append(Integer.toString(value));
            if (n != length - 1)
                sb.append(',');
        }
        return sb.toString();
    }

    private static String parseUshorts(byte[] data, Tags tag, int offset, int length) {
        int dataOffset, n;
        char value;
        dataOffset = offset;

        // Check if the data is stored in the subsequent
        // 4 bytes after the header data
        if ((2 * length) > HEADER_SIZE)
            dataOffset = readInt(data, offset);

        if (length == 1)
            return Integer.toString(readUshort(data, dataOffset));

        StringBuilder sb = new StringBuilder(128);
        for (n = 0; n < length; n++) {
            // Held as a char, so values run from 0 to 65535 and Integer.toString prints the
            // number, not a character.
            value = readUshort(data, dataOffset);
            dataOffset += 2;
            sb.append(Integer.toString(value));
            if (n != length - 1)
                sb.append(',');
        }
        return sb.toString();
    }

    private static String parseInts(byte[] data, Tags tag, int offset, int length) {
        int dataOffset, n, value;
        dataOffset = offset;

        // Check if the data is stored in the subsequent
        // 4 bytes after the header data
        if ((4 * length) > HEADER_SIZE)
            dataOffset = readInt(data, offset);

        if (length == 1)
            return Integer.toString(readInt(data, dataOffset));

        StringBuilder sb = new StringBuilder(128);
        for (n = 0; n < length; n++) {
            value = readInt(data, dataOffset);
            dataOffset += 4;
            sb.append(Integer.toString(value));
            if (n != length - 1)
                sb.append(',');
        }
        return sb.toString();
    }

    private static String parseUints(byte[] data, Tags tag, int offset, int length) {
        int dataOffset, n;
        long value;
        dataOffset = offset;

        // Check if the data is stored in the subsequent
        // 4 bytes after the header data
        if ((TYPE_UNSIGNED_LONG * length) > HEADER_SIZE)
            dataOffset = readInt(data, offset);

        // readUint keeps values of 2^31 and above positive, e.g. FF FF FF FF prints as 4294967295.
        if (length == 1)
            return Long.toString(readUint(data, dataOffset));

        StringBuilder sb = new StringBuilder(128);
        for (n = 0; n < length; n++) {
            value = readUint(data, dataOffset);
            dataOffset += TYPE_UNSIGNED_LONG;
            sb.append(Long.toString(value));
            if (n != length - 1)
                sb.append(',');
        }
        return sb.toString();
    }

    private static String parseString(byte[] data, Tags tag, int offset, int length)
            throws UnsupportedEncodingException {
        int dataOffset = offset;

        // Check if the data is stored in the subsequent
        // 4 bytes after the header data
        if (length > HEADER_SIZE)
            dataOffset = readInt(data, offset);
        // length counts a terminating byte, which length - 1 leaves out, so up to 3 characters fit
        // inline. A count of 0 gives a negative length, which parse reports as IOException.
        return new String(data, dataOffset, length - 1, "UTF-8");
    }

    private static String parseFloats(byte[] data, Tags tag, int offset, int length) {
        int dataOffset, n;
        Float value;
        dataOffset = offset;

        // Check if the data is stored in the subsequent
        // 4 bytes after the header data
        if ((4 * length) > HEADER_SIZE)
            dataOffset = readInt(data, offset);

        if (length == 1) {
            // intBitsToFloat reads the 4 bytes as an IEEE 754 single, e.g. 0x3F800000 gives 1.0.
            value = Float.valueOf(Float.intBitsToFloat(readInt(data, dataOffset)));
            return Float.toString(value);
        }

        StringBuilder sb = new StringBuilder(128);
        for (n = 0; n < length; n++) {
            value = Float.intBitsToFloat(readInt(data, dataOffset));
            dataOffset += 4;
            sb.append(Float.toString(value));
            if (n != length - 1)
                sb.append(',');
        }
        return sb.toString();
    }

    /**
     * Big-endian; each byte is masked before shifting to stop sign extension, so 80 00 00 01 gives
     * -2147483647.
     */
    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    private static long readUint(byte[] data, int offset) {
        // The int is widened to long and masked, which turns a negative int into its unsigned
        // value.
        return (((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF)) & 0xFFFFFFFFL;
    }

    private static short readShort(byte[] data, int offset) {
        // The cast to short restores the sign, so FF FE gives -2.
        return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
    }

    private static char readUshort(byte[] data, int offset) {
        // char is unsigned 16-bit, so FF FE gives 65534.
        return (char) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
    }

    private static byte readByte(byte[] data, int offset) {
        // The mask and the cast cancel out, so the result equals the stored signed byte.
        return (byte) (data[offset] &0xFF);
    }

    private static short readUbyte(byte[] data, int offset) {
        // Masking widens to 0..255 before the cast, so the sign is dropped.
        return (short)(data[offset]&0xFF);
    }

    /**
     * Known maker note tag codes; readTags stores only entries whose code maps to a constant here.
     */
    public enum Tags {

        TAG_SOFTWAREVERSION(0x5500),
        TAG_ZSLMODE(0x5510),
        TAG_CAF_STATUS(0x5520),
        TAG_FOCUS_MODE(0x5530),
        TAG_JPEG_QUALITY(0x5540),
        TAG_JPEG_THUMBNAIL_QUALITY(0x5550),
        TAG_WHITEBALANCE(0x5560),
        TAG_SCENEMODE(0x5570),
        TAG_PREVIEW_MIN_FPS(0x5580),
        TAG_PREVIEW_MAX_FPS(0x5590),
        TAG_PREVIEW_WIDTH(0x55A0),
        TAG_PREVIEW_HEIGHT(0x55B0),
        TAG_PREVIEW_FRAME_RATE(0x55C0),
        TAG_PREVIEW_FORMAT(0x55D0),
        TAG_ACTUATOR_CAL_VER(0x55e1),
        TAG_ACTUATOR_HW_REV(0x55e2),
        TAG_ACTUATOR_INF_DAC(0x55e5),
        TAG_ACTUATOR_MACRO_DAC(0x55e6),
        TAG_ACTUATOR_INF_DAC_ORG(0x55e7),
        TAG_ACTUATOR_MACRO_DAC_ORG(0x55e8),
        TAG_ACTUATOR_ACTUATOR_ID(0x55e9),
        TAG_FD_NUMFACES(0x6000),
        TAG_FD_FACEID(0x6010),
        TAG_FD_SCORE(0x6020),
        TAG_FD_FACE_BOUNDRY_LEFT(0x6030),
        TAG_FD_FACE_BOUNDRY_TOP(0x6031),
        TAG_FD_FACE_BOUNDRY_WIDTH(0x6032),
        TAG_FD_FACE_BOUNDRY_HEIGHT(0x6033),
        TAG_FD_LEFT_EYE_CENTER_X(0x6040),
        TAG_FD_RIGHT_EYE_CENTER_X(0x6041),
        TAG_FD_LEFT_EYE_CENTER_Y(0x6050),
        TAG_FD_RIGHT_EYE_CENTER_Y(0x6051),
        TAG_FD_MOUTH_CENTER_X(0x6060),
        TAG_FD_MOUTH_CENTER_Y(0x6061),
        TAG_FD_SMILE_DEGREE(0x6070),
        TAG_FD_SMILE_CONFIDENCE(0x6071),
        TAG_FD_FACE_RECOGNISED (0x6080),
        TAG_FD_GAZE_ANGLE(0x6090),
        TAG_FD_UPDOWN_DIR(0x60A0),
        TAG_FD_LEFTRIGHT_DIR(0x60A1),
        TAG_FD_ROLL_DIR(0x60A2),
        TAG_FD_LEFT_RIGHT_GAZE(0x60b0),
        TAG_FD_TOP_BOTTOM_GAZE(0x60b1),
        TAG_FD_BLINK_DETECTED(0x60c0),
        TAG_FD_LEFT_BLINK(0x60c1),
        TAG_FD_RIGHT_BLINK(0x60c2),
        TAG_HDR_SETTING(0x6400),
        TAG_HDR_POST_PROC_MODE(0x6401),
        TAG_HDR_ATTEMPTED(0x6410),
        TAG_HDR_MERGE_STATUS(0x6420),
        TAG_HDR_LUX_INDEX(0x6430),
        TAG_HDR_AUTO_GHOST_DECISION(0x6431),
        TAG_HDR_AUTO_GHOST_VOTE(0x6432),
        TAG_HDR_DYNAMIC_RANGE_DECISION(0x6433),
        TAG_HDR_DYNAMIC_RANGE_VOTE(0x6434),
        TAG_HDR_GHOST_HYSTERESIS_DEPTH(0x6435),
        TAG_HDR_GHOST_HYSTERESIS_ON_THRESHOLD(0x6436),
        TAG_HDR_GHOST_HYSTERESIS_OFF_THRESHOLD(0x6437),
        TAG_HDR_DYNAMIC_RANGE_HYSTERESIS_DEPTH(0x6438),
        TAG_HDR_DYNAMIC_RANGE_HYSTERESIS_ON_THRESHOLD(0x6439),
        TAG_HDR_DYNAMIC_RANGE_HYSTERESIS_OFF_THRESHOLD(0x643a),
        TAG_HDR_EXPOSURE_BRACKETING(0x643b),
        TAG_HDR_MERGE_TIME(0x643c),
        TAG_HDR_AUTO_HYSTERESIS_GHOST_VOTES(0x6440),
        TAG_HDR_AUTO_HYSTERESIS_GHOST_LEVEL(0x6441),
        TAG_HDR_AUTO_HYSTERESIS_DYNAMIC_RANGE_VOTES(0x6442),
        TAG_HDR_AUTO_HYSTERESIS_DYNAMIC_RANGE_RESULTS(0x6443),
        TAG_HDR_AUTO_Y_HISTOGRAM_GROUP(0x644e),
        TAG_ALTM_ATTEMPTED(0x6490),
        TAG_VFW_SHOT_TYPE(0x64C0),
        TAG_VFW_SEQ_BIT_FIELD(0x64C1),
        TAG_VFW_BEST_SHOT_BIT_FIELD(0x64C2),
        TAG_VFW_BEST_SHOT_SHUTTER_DELTA(0x64C4),
        TAG_WNR_ENABLED(0x6500),
        TAG_WNR_REQUESTED_PLANES(0x6501),
        TAG_WNR_APPLIED_PLANES(0x6502),
        TAG_WNR_RESULT(0x6503),
        TAG_WNR_PROCESSING_TIME(0x6504),
        TAG_KPI_PREVIEW_START_TIME(0x6530),
        TAG_KPI_FOCUS_ACHIEVED_TIME(0x6531),
        TAG_KPI_PICTURE_START_TIME(0x6532),
        TAG_KPI_YUV_SNAPSHOT_TIME(0x6533),
        TAG_KPI_POST_PROCESSING_TIME(0x6534),
        TAG_CAL_ROLLOFF_ENABLED(0x6600),
        TAG_CAL_COLOR_ENABLED(0x6601),
        TAG_CAL_CALSTATUS(0x6602),
        TAG_CAL_CHECK_CIE_OTP(0x6603),
        TAG_CAL_CHECK_AWB_OTP(0x6604),
        TAG_CAL_VERSION(0x6640),
        TAG_AF_CAL_INFO_VALID(0x6641),
        TAG_CAL_SENSOR_NAME(0x665e),
        TAG_OTP_LENS_ID(0x6702),
        TAG_OTP_MANUFACTURE_ID(0x6703),
        TAG_OTP_MANUFACTURE_DATE(0x6705),
        TAG_MORPHO_NOISE_ENABLED(0x6800);

        /**
         * Built once when the enum initializes, after all constants exist, mapping each code to
         * its constant.
         */
        private static final Map<Integer, Tags> mLookup = new HashMap<Integer, Tags>();
        private int mCode;

        static {
            for (Tags tag : Tags.values())
                mLookup.put(tag.mCode, tag);
        }

        Tags(int code) {
            mCode = code;
        }

        /**
         * Returns null for an unknown code, which readTags treats as a skip.
         */
        public static Tags getTag(int code) {
            return mLookup.get(code);
        }
    }

}
