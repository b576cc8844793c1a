/*
 * Reads Motorola maker-note data out of a JPEG byte array. processJpegForMakerNotes first checks
 * the leading markers. It then scans the EXIF segment byte by byte for the maker-note tag, reads
 * that entry's size and offset, and copies those bytes into mMakerNotesData. The copy is passed to
 * the native processMakerNote, and when mNumOfFaces is then positive, the face arrays are
 * allocated and filled by the native getFdContent. Results land in this instance's public fields
 * rather than being returned, so callers read them after the call.
 */
package com.motorola.camera;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/* A class for extracting useful camera parameters from Motorola OEM's Maker Notes
contained in a Jpeg picture. */

public class MakerNotes {
    /**
     * The scan matches these two bytes in sequence, START immediately followed by END, as one
     * big-endian tag.
     */
    private static final int MAKERNOTE_TAG_START = 0x92;
    private static final int MAKERNOTE_TAG_END = 0x7C;
    /**
     * Each marker must follow a 0xFF byte, so a picture is accepted only if it begins with FF D8
     * FF E1.
     */
    private static final int SOI_MARKER = 0xD8;
    private static final int EXIF_MARKER = 0xE1;
    /**
     * The scan counter starts here, and the maker-note offset read from the entry is added to it
     * before the bytes are copied.
     */
    private static final int BASE_OFFSET = 12;
    private static final int MAX_FACES = 5;

    public short mTagCount;
    public short mRevision;
    public int mNumOfFaces;
    public short mCafStatus;
    public int mJpegQuality;
    public int mJpegThumbnailQuality;
    public short mTagRevision;
    public int mColorEnabled;
    public int mWNREnabled;
    public int mWNRResult;

    public String mWNRRequestedPlanes;
    public String mWNRAppliedPlanes;
    public int mWNRProcessingTime;
    public int mCalCheckCieOtp;
    public short mCalCheckAwbOtp;
    public int mCalStatus;
    public int mRolloffEnabled;

    public String mHdrAttempted;
    public int mTimeToMerge;
    public int mHdrMergeStatus;
    public String mHdrMode;

    public int[] mFaceId;
    public int[] mFdScore;
    public int[] mFdFaceBoundaryLeft;
    public int[] mFdFaceBoundaryTop;
    public int[] mFdFaceBoundaryWidth;
    public int[] mFdFaceBoundaryHeight;
    public int[] mFdLeftEyeCenterX;
    public int[] mFdLeftEyeCenterY;
    public int[] mFdRightEyeCenterX;
    public int[] mFdRightEyeCenterY;
    public int[] mFdMouthCenterX;
    public int[] mFdMouthCenterY;
    public int[] mFdSmileDegree;
    public int[] mFdSmileConfidence;
    public int[] mFdFaceRecognised;
    public int[] mFdGazeAngle;
    public int[] mFdUpDownDirection;
    public int[] mFdLeftRightDirection;
    public int[] mFdRollDirection;
    public int[] mFdLeftRightGaze;
    public int[] mFdTopBottomGaze;
    public int[] mFdBlinkDetected;
    public int[] mFdLeftBlink;
    public int[] mFdRightBlink;

    public int mPreviewWidth;
    public int mPreviewHeight;
    public int mPreviewFramerate;
    public String mPreviewFormat;
    public int mMinFps;
    public int mMaxFps;
    public int mGhostHysteresisOnThreshold;
    public int mGhostHysteresisOffThreshold;
    public int mGhostHysteresisDepth;
    public int mGhostDecision;
    public int mDynamicHysteresisOnThreshold;
    public int mDynamicHysteresisOffThreshold;
    public int mDynamicHysteresisDepth;
    public int mDynamicRangeDecision;

    public int[] mHDRHysteresisGhostVotes;
    public int[] mHDRHysteresisGhostLevel;
    public int[] mHDRHysteresisDynamicVotes;
    public int[] mHDRHysteresisDynamicResults;
    public int mZsl;
    public int mVotesDynamicRange;
    public int mVotesGhostLevel;
    public String mSceneMode;
    public String mWhiteBalance;
    public String mManufactureId;
    public String mManufactureDate;
    public String mSwVersion;
    public String mExpBracket;
    public String mFocusMode;
    public int mKPIPreviewStartTime;
    public int mKPITimeToFocusPicture;
    public int mKPITimeToStartPicture;
    public int mKPITimeToGetFinalSnapshotYUV;
    public int mKPITimeToPostProcess;

    public String mHeader;
    private String TAG = MakerNotes.class.getSimpleName();

    static {
        // Runs once when the class is loaded, so the native methods are bound before any instance
        // can call them.
        System.loadLibrary("jni_mot_makernotes");
    }

    public byte[] mMakerNotesData;
    public int mMkTagCount;
    public int mBaseOffset;
    public int mExifSize;
    public int mMakerNoteSize;
    public int mMakerNoteOffset;

    // Native Functions
    private native boolean processMakerNote(byte[] bytes);
    /**
     * Allocates the face detection arrays for mNumOfFaces faces
     */
    private void initMakerNotesForFD() {
        mFaceId = new int[mNumOfFaces];
        mFdScore = new int[mNumOfFaces];
        mFdFaceBoundaryLeft = new int[mNumOfFaces];
        mFdFaceBoundaryTop = new int[mNumOfFaces];
        mFdFaceBoundaryWidth = new int[mNumOfFaces];
        mFdFaceBoundaryHeight = new int[mNumOfFaces];
        mFdLeftEyeCenterX = new int[mNumOfFaces];
        mFdLeftEyeCenterY = new int[mNumOfFaces];
        mFdRightEyeCenterX = new int[mNumOfFaces];
        mFdRightEyeCenterY = new int[mNumOfFaces];
        mFdMouthCenterX = new int[mNumOfFaces];
        mFdMouthCenterY = new int[mNumOfFaces];
        mFdSmileDegree = new int[mNumOfFaces];
        mFdSmileConfidence = new int[mNumOfFaces];
        mFdFaceRecognised = new int[mNumOfFaces];
        mFdGazeAngle = new int[mNumOfFaces];
        mFdUpDownDirection = new int[mNumOfFaces];
        mFdLeftRightDirection = new int[mNumOfFaces];
        mFdRollDirection = new int[mNumOfFaces];
        mFdLeftRightGaze = new int[mNumOfFaces];
        mFdTopBottomGaze = new int[mNumOfFaces];
        mFdBlinkDetected = new int[mNumOfFaces];
        mFdLeftBlink = new int[mNumOfFaces];
        mFdRightBlink = new int[mNumOfFaces];
    }
    // Extract Maker Notes data from Jpeg picture
    public boolean processJpegForMakerNotes(byte[] jpegdata) {
        ByteArrayInputStream jpegstream = new ByteArrayInputStream(jpegdata);
        Long tsExtraction = System.currentTimeMillis();
        if (!(jpegstream.read() == 0xFF && (jpegstream.read() == SOI_MARKER) && jpegstream.read() == 0xFF && (jpegstream.read() == EXIF_MARKER))) {
            return false;
        }
        // Segment length read as two big-endian bytes, e.g. 0x12 0x34 gives 0x1234 = 4660; the
        // scan runs mExifSize - 12 iterations.
        mExifSize = ((jpegstream.read() << 8) | jpegstream.read());
        mBaseOffset = BASE_OFFSET;
        // Sentinels: if the tag is never found these stay -1 and the bounds check rejects the
        // picture.
        mMakerNoteSize = -1;
        mMakerNoteOffset = -1;
        // This is a byte-wise search, not an IFD walk, and it stops at the first match. i counts
        // iterations, and each iteration consumes one byte until the tag matches.
        for (int i = mBaseOffset; i < mExifSize; i++) {
            if (jpegstream.read() == MAKERNOTE_TAG_START) {
                // Marking before the next read lets reset put a non-matching byte back, so the
                // next iteration re-examines it; the sequence 92 92 7C is still found.
                jpegstream.mark(1);
                if (jpegstream.read() != MAKERNOTE_TAG_END) {
                    jpegstream.reset();
                    continue;
                }
                // Every multi-byte field after the tag is read big-endian, most significant byte
                // first.
                mMkTagCount = ((jpegstream.read() << 8) | jpegstream.read());
                // Four bytes 00 00 01 00 give a size of 256.
                mMakerNoteSize = ((jpegstream.read() << 24)
                        | (jpegstream.read() << 16) | (jpegstream.read() << 8) | jpegstream.read());
                mMakerNoteOffset = ((jpegstream.read() << 24)
                        | (jpegstream.read() << 16) | (jpegstream.read() << 8) | jpegstream.read());
                break;
            }
        }
        //Check if maker notes tag is properly defined. If not skip to the next picture.
        if (mMakerNoteSize < 0 || mMakerNoteSize > mExifSize || mMakerNoteOffset < 0
                || (long) mBaseOffset + mMakerNoteOffset + mMakerNoteSize > jpegdata.length) {
            // The long cast keeps the sum from wrapping negative and slipping past the length
            // check; e.g. base 12, offset 100 and size 50 require at least 162 bytes.
            return false;
        }

        mMakerNotesData = new byte[mMakerNoteSize];
        // Copies indices from base plus offset up to base plus offset plus size, exclusive; with
        // the numbers above that is bytes 112 to 161.
        mMakerNotesData = Arrays.copyOfRange(jpegdata,
                mBaseOffset + mMakerNoteOffset, mBaseOffset + mMakerNoteOffset + mMakerNoteSize);
        // The method returns true whenever the maker note was located and copied, even if this
        // native parse reports failure.
        if (processMakerNote(mMakerNotesData)) {
            // With zero faces the face arrays are neither allocated nor filled by this call.
            if (mNumOfFaces > 0) {
                initMakerNotesForFD();
                // The arrays are passed in the same order they are allocated, and the native side
                // fills them by position, so reordering either list mismatches the data.
                getFdContent(mFaceId, mFdScore, mFdFaceBoundaryLeft, mFdFaceBoundaryTop,
                        mFdFaceBoundaryWidth, mFdFaceBoundaryHeight, mFdLeftEyeCenterX,
                        mFdLeftEyeCenterY, mFdRightEyeCenterX, mFdRightEyeCenterY, mFdMouthCenterX,
                        mFdMouthCenterY, mFdSmileDegree, mFdSmileConfidence, mFdFaceRecognised,
                        mFdGazeAngle, mFdUpDownDirection, mFdLeftRightDirection, mFdRollDirection,
                        mFdLeftRightGaze, mFdTopBottomGaze, mFdBlinkDetected, mFdLeftBlink,
                        mFdRightBlink);
            }
        }
        return true;
    }
    /**
     * Receives 24 arrays, each of length mNumOfFaces, and writes one entry per face into each.
     */
    private native void getFdContent(int[] i1, int[] i2, int[] i3, int[] i4, int[] i5, int[] i6,
            int[] i7, int[] i8, int[] i9, int[] i10, int[] i11, int[] i12, int[] i13, int[] i14,
            int[] i15, int[] i16, int[] i17, int[] i18, int[] i19, int[] i20, int[] i21, int[] i22,
            int[] i23, int[] i24);
}
