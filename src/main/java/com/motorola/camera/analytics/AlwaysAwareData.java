package com.motorola.camera.analytics;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * POJO to store data associated with object detection.
 */
public class AlwaysAwareData {

    /**
     * Only SCAN_SUCCESS and SCAN_FAILURE may be stored in a field annotated with this. The check
     * runs in lint only, because the annotation is not kept past compile time.
     */
    @IntDef ({SCAN_SUCCESS, SCAN_FAILURE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SCAN_RESULT {
    }

    /**
     * mScanSuccess starts at 1 (SCAN_FAILURE), so a record counts as failed until it is set to
     * success.
     */
    public static final int SCAN_SUCCESS = 0;
    public static final int SCAN_FAILURE = 1;

    /**
     * Type of data scanned.
     */
    private int mType;

    /**
     *Time Object Detected.
     */
    public long mDetectionTime = 0;

    /**
     * Time Taken to scan.
     */
    public long mScanTime = 0;

    /**
     * Action done by user after detection.
     */
    public int mAction;

    /**
     * if scan was success or not
     */
    @SCAN_RESULT public int mScanSuccess = SCAN_FAILURE;

    /**
     * Number of objects found during scan.
     */
    public long mTotFields = 0;

    /**
     * Scan time taken during auto@focus scan.
     */
    public long mFocScanTime = 0;

    /**
     * Indicate if command was issued on the front camera.
     */
    public boolean mFrntCam =false;

    /**
     * Action done after always aware scan
     */
    public static enum Actions {

        UNKNOWN(0),

        ADD_CONTACT(1),

        COPY(2),

        CALL(3),

        EMAIL(4),

        ADD_EVENT(5),

        MAP(6),

        SHARE(7),

        SMS(8),

        WEB(9),

        WIFI(10),

        SEARCH(11);

        /**
         * This value is what gets logged, not the ordinal. Keep the numbers stable when entries
         * are added or reordered.
         */
        public final int mCheckInData;

        Actions(int data) {
            this.mCheckInData = data;
        }
    };

    /**
     * Contents of the data.
     */
    public static enum OBJECT_CONTENT {

        UNKNOWN(0),

        CONTACT(1),

        MESSAGE(2),

        PRODUCT(3),

        URI(4),

        TEXT(5),

        LOCATION(6),

        PHONE_NUMBER(7),

        CALENDAR_EVENT(8),

        WIFI(9),

        ISBN(10),

        VIN(11);

        public final int mCheckInData;

        OBJECT_CONTENT(int data) {
            this.mCheckInData = data;
        }
    };

    /**
     * Source from which  data is scanned.
     */
    public static enum OBJECT_SOURCE {

        /**
         * Source codes start at 1, so a packed type from setType is never below 256.
         */
        UNKNOWN(1),

        BUSINESS_CARD(2),

        AZTEC(3),

        CODABAR(4),

        CODE_39(5),

        CODE_93(6),

        CODE_128(7),

        DATA_MATRIX(8),

        EAN(9),

        EAN_13(10),

        ITF(11),

        MAXICODE(12),

        PDF_417(13),

        QR_CODE(14),

        RSS_14(15),

        RSS_EXPANDED(16),

        UPC_A(17),

        UPC_E(18),

        UPC_EAN_EXTENSION(19);

        public final int mCheckInData;

        OBJECT_SOURCE(int data) {
            this.mCheckInData = data;
        }
    };

    /**
     * An unfilled record still logs defined codes: action 0, and type (1 << 8) + 0 = 256.
     */
    public AlwaysAwareData() {
        this.mAction = Actions.UNKNOWN.mCheckInData;
        setType(OBJECT_SOURCE.UNKNOWN,OBJECT_CONTENT.UNKNOWN);
    }

    public void setType(OBJECT_SOURCE source, OBJECT_CONTENT content) {
        // The source goes in bits 8 and up and the content in the low 8 bits. Content codes must
        // stay under 256. Example: QR_CODE (14) with URI (4) gives 14 * 256 + 4 = 3588.
        mType = (source.mCheckInData << 8) +  content.mCheckInData;
    }

    public int getType() {
        return mType;
    }
}
