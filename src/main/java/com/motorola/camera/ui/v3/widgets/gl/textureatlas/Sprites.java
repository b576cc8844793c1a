/*
 * Names 100 sprites with int ids from 1 to 100; each value is used once and none is skipped. The
 * numbers follow the names sorted with the underscore ranked before letters. The declarations are
 * sorted with letters first, so only IC_PANORAMA and REC_OVERLAY sit out of numeric order. The
 * class holds nothing but these constants.
 */
package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

public class Sprites {
    /**
     * Most button sprites come in pairs where the pressed form takes the next id, e.g. BTN_RECORD
     * 12 and BTN_RECORD_PRESSED 13. For those pairs the pressed id is the plain id plus one;
     * IC_DEBUG 36/37 and IC_HELP 54/55 follow the same rule.
     */
    public static final int BTN_4K_RECORD = 1;
    public static final int BTN_4K_RECORD_PRESSED = 2;
    public static final int BTN_CLING_NORMAL9 = 3;
    public static final int BTN_CLING_PRESSED9 = 4;
    /**
     * BTN_EXPOSE_ACTIVE and BTN_EXPOSE_NORMAL pair an active and a normal state rather than a
     * pressed one, and here the active id comes first (5 before 6).
     */
    public static final int BTN_EXPOSE_ACTIVE = 5;
    public static final int BTN_EXPOSE_NORMAL = 6;
    public static final int BTN_FF_SWITCH = 7;
    public static final int BTN_FF_SWITCH_PRESSED = 8;
    public static final int BTN_PAUSE = 9;
    public static final int BTN_PAUSE_PRESSED = 10;
    /**
     * BTN_PLAY has no pressed partner, so adding one to it gives BTN_RECORD (12), not a pressed
     * play button.
     */
    public static final int BTN_PLAY = 11;
    public static final int BTN_RECORD = 12;
    public static final int BTN_RECORD_PRESSED = 13;
    public static final int BTN_SLO_MO_RECORD = 14;
    public static final int BTN_SLO_MO_RECORD_PRESSED = 15;
    public static final int BTN_STOP = 16;
    public static final int BTN_STOP_PRESSED = 17;
    public static final int COUNT_AOV_BUBBLE = 18;
    public static final int COUNT_BURST_BUBBLE = 19;
    public static final int FAB_MINI_BG = 20;
    public static final int FOCUS_10 = 21;
    public static final int GALLERY_PULLTAB = 22;
    public static final int GESTURE_BACK = 23;
    public static final int GESTURE_FRONT = 24;
    public static final int HANDLE = 25;
    public static final int HELP_DRAG_TO_ZOOM_PORT = 26;
    public static final int HELP_GESTURE_BACK = 27;
    public static final int HELP_GESTURE_FRONT = 28;
    public static final int HELP_PULLTAB = 29;
    public static final int HELP_TOUCH_ANYWHERE_PORT = 30;
    public static final int IC_4K_VIDEO = 31;
    public static final int IC_ADD_CONTACT = 32;
    public static final int IC_CALENDAR = 33;
    public static final int IC_CALL = 34;
    public static final int IC_COPY = 35;
    public static final int IC_DEBUG = 36;
    public static final int IC_DEBUG_PRESSED = 37;
    public static final int IC_DELETE = 38;
    public static final int IC_EMAIL = 39;
    public static final int IC_FAB_BARCODE = 40;
    public static final int IC_FAB_BCR = 41;
    public static final int IC_FAB_OCR = 42;
    public static final int IC_FAB_QRCODE = 43;
    public static final int IC_FAB_RING = 44;
    public static final int IC_FLASH_AUTO = 45;
    public static final int IC_FLASH_OFF = 46;
    public static final int IC_FLASH_ON = 47;
    public static final int IC_FOCUS_LOCK_GREEN = 48;
    public static final int IC_FOCUS_TOUCH = 49;
    public static final int IC_GEO_TAG = 50;
    public static final int IC_HDR = 51;
    public static final int IC_HDR_AUTO = 52;
    public static final int IC_HDR_OFF = 53;
    public static final int IC_HELP = 54;
    public static final int IC_HELP_PRESSED = 55;
    public static final int IC_ISO = 56;
    public static final int IC_LOCATION = 57;
    public static final int IC_LOW_LIGHT = 58;
    /**
     * IC_PANORAMA is 64, after the five IC_PAN_ ids 59 to 63, because the numbering ranks
     * "IC_PAN_" before "IC_PANO"; ids 59 through 64 form one unbroken run.
     */
    public static final int IC_PANORAMA = 64;
    public static final int IC_PAN_LEFT_INDICATOR = 59;
    public static final int IC_PAN_LEFT_INDICATOR_FAST = 60;
    public static final int IC_PAN_PROGRESSION = 61;
    public static final int IC_PAN_RIGHT_INDICATOR = 62;
    public static final int IC_PAN_RIGHT_INDICATOR_FAST = 63;
    public static final int IC_PAUSE_INDICATOR = 65;
    public static final int IC_QUICKDRAW = 66;
    public static final int IC_RESOLUTION = 67;
    public static final int IC_SAVE = 68;
    public static final int IC_SEARCH = 69;
    public static final int IC_SHARE = 70;
    public static final int IC_SHUTTER_SOUND = 71;
    public static final int IC_SLOW_MOTION = 72;
    public static final int IC_SMS = 73;
    public static final int IC_STANDARD_VIDEO = 74;
    public static final int IC_STATUS_FLASH_ON = 75;
    public static final int IC_STATUS_HDR_ON = 76;
    public static final int IC_STATUS_LOW_LIGHT = 77;
    public static final int IC_STATUS_PANORAMA_ON = 78;
    /**
     * The timer ids are ordered as text, not by seconds: "10S" ranks before "3S", so
     * IC_STATUS_TIMER_10S is 79 and IC_STATUS_TIMER_3S is 80, and IC_TIMER_10S 83 precedes
     * IC_TIMER_3S 84.
     */
    public static final int IC_STATUS_TIMER_10S = 79;
    public static final int IC_STATUS_TIMER_3S = 80;
    public static final int IC_STORAGE = 81;
    public static final int IC_SW_FLASH_MASK = 82;
    public static final int IC_TIMER_10S = 83;
    public static final int IC_TIMER_3S = 84;
    public static final int IC_TIMER_OFF = 85;
    public static final int IC_WEBLINK = 86;
    public static final int IC_WIFI = 87;
    public static final int PAUSE_OVERLAY = 88;
    public static final int PLACEHOLDER_EMPTY = 89;
    public static final int PLACEHOLDER_LOCKED = 90;
    /**
     * RECORD_INDICATOR is 92 but is declared before REC_OVERLAY 91, for the same
     * underscore-before-letter numbering as IC_PANORAMA.
     */
    public static final int RECORD_INDICATOR = 92;
    public static final int REC_OVERLAY = 91;
    /**
     * SHUTTER_1 to SHUTTER_7 are consecutive ids 93 to 99, so frame n is SHUTTER_1 + n - 1; e.g. n
     * = 4 gives 96, which is SHUTTER_4.
     */
    public static final int SHUTTER_1 = 93;
    public static final int SHUTTER_2 = 94;
    public static final int SHUTTER_3 = 95;
    public static final int SHUTTER_4 = 96;
    public static final int SHUTTER_5 = 97;
    public static final int SHUTTER_6 = 98;
    public static final int SHUTTER_7 = 99;
    /**
     * SPINNER_WHITE_16 holds the highest id, so the full range is 1 to 100, and a zero value
     * matches none of these constants.
     */
    public static final int SPINNER_WHITE_16 = 100;
}
