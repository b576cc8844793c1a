/*
 * Shared constants and mutable process-wide settings for a camera and camcorder app: mode, scene,
 * flash, focus, effect and panorama codes, message ids paired with their delay values, preference
 * store names, MMS recording limits, and setting strings indexed by the int codes. Several int
 * codes and string arrays line up by position, so a code such as SCENEMODE_NIGHT_PORTRAIT (4)
 * picks its parameter text from sceneSetting. The non-final statics are shared state that other
 * classes read and write directly, with no locking in this class, while the encoder choice sits
 * behind static getters and setters. The nested CamSize converts between a resolution name, a
 * "WxH" text and a width and height.
 */
package com.motorola.Camera;

import android.os.Environment;
import android.os.MotoEnvironment;

import java.util.ArrayList;
import java.util.List;

public class CameraGlobalType {

	public static boolean cameraDebug = true;

	// Set when wind noise is detected
	public static boolean windDetected = false;
	public static boolean OPENGL_ON = true;
	public static final String CONNECTED_GALLERY_PACKAGE = "com.motorola.blurgallery";
	public static final String INTENT_WEBTOP_CHANGED = "android.mot.intent.action.WEBTOP_MODE_CHANGED";
	/**
	 * Text that can follow a column name in a SQL-style selection: a space, LIKE, and a quoted
	 * pattern matching every path under dcim/Camera on the primary external storage root, so a
	 * root of /a gives " LIKE '/a/dcim/Camera/%'". Being static final with a method call in it, it
	 * is built once when the class initializes, so a later change of storage root is not reflected
	 * here.
	 */
	public static final String CAPTURED_FILE_SEARCH = " LIKE '"
			+ Environment.getExternalStorageDirectory().toString()
			+ "/dcim/Camera/%'";
	/**
	 * Same pattern built over the directory returned by getExternalAltStorageDirectory(); if
	 * either this call or the one above throws during class initialization, the class fails to
	 * initialize and its static members cannot be used.
	 */
	public static final String CAPTURED_FILE_SEARCH_EXT = " LIKE '"
			+ MotoEnvironment.getExternalAltStorageDirectory().toString()
			+ "/dcim/Camera/%'";

	public static boolean mShouldReadFrontParams = true;
	public static boolean mShouldReadBackParams = true;

	public static boolean mReturnToPostView = false;
	public static boolean mLastIsService = false;

	public static boolean camPremium = true;
	public static boolean correctVolumeKeyPlacement = true;
	public static boolean camHardKeyPresent = true;

	// Camera Global settings
	public static final int CAMERA_GLOBAL = 1;
	public static final String SINGLE_CAMERA = "0";

	public static final String PRF_SAVE_COMMON = "com.motorola.Camera_preferences";
	public static final String PRF_SAVE_BACK = "com.motorola.Camera_preferences_back";
	public static final String PRF_SAVE_FRONT = "com.motorola.Camera_preferences_front";
	public static final String PRF_FLEX = "com.motorola.Camera_pref_flex";
        public static final String PRF_LOADSETTING_BACK = "com.motorola.Camera_pref_loadsetting_back";
	public static final String KEY_SHUTTER_ANIM = "Shutter Animation";
	/**
	 * Protected, unlike its neighbours, so only classes in this package and subclasses can read
	 * it.
	 */
	protected static final String QUICK_UPLOAD_INTENT = "com.motorola.blur.socialshare.QUICK_UPLOAD";
	/**
	 * These per-resolution flags all start false and nothing in this class sets them.
	 */
	public static boolean threeMPp = false;
	public static boolean fourMPp  = false;
	public static boolean fiveMPp = false;
	public static boolean fiveMPWp = false;
	public static boolean sixMPp = false;
	public static boolean sevenMPp = false;
	public static boolean eightMPp = false;
	public static boolean eightMPWp = false;
	public static boolean nineMPp = false;
	public static boolean tenMPp = false;
	public static boolean tenMPWp = false;  // 10M wide
	public static boolean REMAINING_REC_TIME = true;

	// Enable Orientation by default
	public static boolean AUTO_ORIENTATION_ON = true;

	/**
	 * 5 * 60 * 1000 evaluates to 300000; the field is not final, so it can be changed at run time,
	 * and it is a separate value from the INACTIVITY_TIMEOUT message id (48).
	 */
	public static int INACTIVITY_TIMEOUT_THRESHOLD = 5 * 60 * 1000;
	public static int count=0;

	public static boolean mUrgentExit = false;
	// Camera modes
	public static final int CAM_MODE_SINGLE_SHOT = 0;
	public static final int CAM_MODE_PANORAMA = 1;
	public static final int CAM_MODE_MULTI_SHOT = 2;
	public static final int CAM_MODE_SELF_SHOT = 3;
	public static final int CAM_MODE_HDR = 4;
	public static final int CAM_MODE_AUTOTIMER = 5;
	public static final int CAM_MODE_FACE_TRACK = 6;
	public static final int CAM_MODE_NORMAL_VIDEO_MODE = 7;
	public static final int CAM_MODE_MMS     = 8; // MMS video mode
	public static final int CAM_MODE_FAST_MOTION  = 9;
	public static final int CAM_MODE_SLOW_MOTION = 10;
	/**
	 * Modes run from 0 to 10, so CAM_MODE_MAX (11) is one past the last mode and a loop from
	 * CAM_MODE_MIN while the index is below CAM_MODE_MAX visits all eleven; CAMERA_MODE_NUM (7) is
	 * a separate count that does not equal that span.
	 */
	public static final int CAM_MODE_MAX = 11;
	public static final int CAM_MODE_MIN = 0;
	public static final int CAMERA_MODE_NUM      = 7;

	// Camera view finder frame rate.
	public static final int CamViewFinderRate = 15;

	// Camera continuous zoom level
	public static int ZOOM_MAX_VALUE = 4;

	// Camera smooth zoom level
	public static int ZOOM_STEP = 1;
	public static boolean smoothZoomSupported = false;

	// Camera Zoom
	public static final int DefaultZoomValue                = 0;
	public static final String ZOOM_IMMEDIATE               = "zoom-immediate";
	public static final String ZOOM_CONTINUOUS              = "zoom-continuous";
	public static final String ZOOM_STOP                    = "stop";
	public static final String ZOOM_SPEED                   = "99";
	/**
	 * The progress-bar range 0 to 100 is separate from the zoom levels, which start at
	 * ZOOM_MIN_VALUE 0 and reach ZOOM_MAX_VALUE (4 by default); if a level is scaled linearly onto
	 * the bar, level 2 of 4 lands at 50.
	 */
	public static final int ZOOM_PROGRESS_BAR_MIN_VALUE     = 0;
	public static final int ZOOM_PROGRESS_BAR_MAX_VALUE     = 100;
	public static final int ZOOM_MIN_VALUE                  = 0;

	public static boolean torchOn = false;

	// Scene Modes
	public static final int SCENEMODE_MIN     = 0;
	public static final int SCENEMODE_AUTO    = 0;
	public static final int SCENEMODE_PORTRAIT    = 1;
	public static final int SCENEMODE_LANDSCAPE   = 2;
	public static final int SCENEMODE_ACTION    = 3;
	public static final int SCENEMODE_NIGHT_PORTRAIT = 4;
    public static final int SCENEMODE_SUNSET     = 5;		
	public static final int SCENEMODE_MACRO    = 6;
	public static final int SCENEMODE_STEADY   = 7;		
	/**
	 * Unlike CAM_MODE_MAX, SCENEMODE_MAX is inclusive: picture scenes run 0 to 7, eight values,
	 * which is PICTURE_SCENE_NUM, and each value is the index of its text in sceneSetting, so
	 * SCENEMODE_MACRO (6) selects "macro".
	 */
	public static final int SCENEMODE_MAX      = 7;
     // Video Auto Scene modes  
     public static final int SCENEMODE_EVERYDAY_VAS = 0;	
     public static final int SCENEMODE_OUTDOORS_VAS    = 1;
     public static final int SCENEMODE_CONCERT_VAS   = 2;
     public static final int SCENEMODE_MIN_VAS     = 0;
     public static final int SCENEMODE_NARRATIVE_VAS = 3; 
     public static final int SCENEMODE_SUBJECT_VAS    = 4;
     /**
      * Video auto scene values run 0 to 4 inclusive, five in all, matching VIDEO_AUDIOSCENE_NUM;
      * they follow the same order as the audio scene codes below (everyday, outdoors, concert,
      * narrative, subject), and each audio code is its value here plus 8.
      */
     public static final int SCENEMODE_MAX_VAS     = 4;
    // Audio scene modes
    public static final int SCENEMODE_AUDIO_EVERYDAY      = 8;
    /**
     * Audio scene codes continue the picture scene numbering after 7, so they index sceneSetting
     * from position 8 onward: SCENEMODE_AUDIO_CONCERT (10) selects "audio-concert" and
     * SCENEMODE_AUDIO_SUBJECT (12) selects the last entry.
     */
    public static final int SCENEMODE_AUDIO_OUTDOORS      = 9;
    public static final int SCENEMODE_AUDIO_CONCERT       = 10;
    public static final int SCENEMODE_AUDIO_NARRATIVE     = 11;
    public static final int SCENEMODE_AUDIO_SUBJECT       = 12;
    
    // Video scene modes.
    public static final int SCENEMODE_MIN_V     = 0;
    public static final int SCENEMODE_AUTO_V    = 0;

    public static final int SCENEMODE_NIGHT_V    = 1;
    public static final int SCENEMODE_MAX_V     = 1;
    /**
     * Video scenes are 0 and 1 with SCENEMODE_MAX_V inclusive, so the count is 2, which is also
     * the length of sceneSettingV, where SCENEMODE_NIGHT_V (1) selects "night-portrait".
     */
    public static final int VIDEO_SCENE_NUM     = 2;
	
	// Video audio scene modes
	public static final int VIDEO_AUDIOSCENE_NUM = 5;
	 
	public static final int PICTURE_SCENE_NUM = 8;

	// Scene and effect lists for camera & video
	public static List<Integer> sceneListC = new ArrayList<Integer>();
	/**
	 * These lists, like modeList and filterListC, start empty and nothing in this class adds to
	 * them; each field holds one shared instance, so every reader sees the same contents.
	 */
	public static List<Integer> sceneListV = new ArrayList<Integer>();
	public static List<Integer> effectListC = new ArrayList<Integer>();

	// Orientation
	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;

	// Flash Modes
	public static final int FLASH_OFF = 0;
	public static final int FLASH_ON = 1;
	public static final int FLASH_AUTO = 2;
	public static final int FLASH_REDEYE = 3;
	public static final int FLASH_MIN = 0;
	/**
	 * FLASH_MAX (3) includes FLASH_REDEYE, while FLASH_MODE_NUM and flashSetting cover only the
	 * three modes 0 to 2; flashSetting has no entry at index 3, and indexing it with FLASH_REDEYE
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final int FLASH_MAX = 3;
	public static final int FLASH_MODE_NUM = 3;
	
	// Focus Modes
	public static final String FOCUS_MODE_AUTO = "auto";
	/**
	 * FOCUS_AUTO through FOCUS_OFF (0 to 3) index focusSetting in the same order, so
	 * focusSetting[FOCUS_AUTO] is "auto", the same text as FOCUS_MODE_AUTO.
	 */
	public static final int FOCUS_AUTO = 0;
	public static final int FOCUS_MACRO = 1;
	public static final int FOCUS_INFINITY = 2;
	public static final int FOCUS_OFF = 3;
	
	// Continuous auto focus
	public static final String FOCUS_MODE_CONTINUOUS = "continuous";

	// Light Modes
	public static final int LIGHTMODE_OFF = 0;
	public static final int LIGHTMODE_ON = 1;
	public static final int LIGHTMODE_AUTO = 2;
	public final static int LIGHTMODE_MIN = 0;
	public final static int LIGHTMODE_MAX = 2;    
	public final static int LIGHT_MODE_NUM = 2;    
	
	// EFFECTS
	public final static int EFFECT_NORMAL 	   = 0;
	public final static int EFFECT_BLACK_WHITE = 1;
	public final static int EFFECT_NEGATIVE    = 2;
	public final static int EFFECT_SEPIA 		   = 3;
	public final static int EFFECT_SOLARIZE    = 4;
	/**
	 * EFFECT_MAX is inclusive, so the range EFFECT_MIN to EFFECT_MAX covers five codes, 0 to 4.
	 */
	public final static int EFFECT_MAX    = 4;
        public final static int EFFECT_MIN 	  		 = 0;
	public final static int EFFECT_NUM     = 8;
	
	
	// extra SCENE_EFFECTS, used as additional parameters for Scene and Effects
	public final static int MAX_SCENE_EFFECT_NUM = 8;
	
	// Keywords telling whether an index is a scene or a color effect
	public static final String KEYWORD_SCENE_C  = "sceneindex_c";
	public static final String KEYWORD_SCENE_V = "sceneindex_v";
	public static final String KEYWORD_EFFECT_C = "effectindex_c";
	public static final String KEYWORD_EFFECT_V  = "effectindex_v";
	public static final String KEYWORD_EMPTY = "empty";
	// Focus Types
	public final static int FOCUS_NOT_STARTED = 0;
	public final static int FOCUS_SUCCESS    = 1;
	public final static int FOCUS_FAIL        = 2;

	// panorama direction type
	public static final int PANORAMA_DIRECTION_LEFT_RIGHT	= 0;
	/**
	 * Direction codes 0 to 3 follow the same order as the STITCH_MODE texts below (left-right,
	 * right-left, up-down, down-up); STITCH_MODE_AUTO_DETECT has no matching direction code.
	 */
	public static final int PANORAMA_DIRECTION_RIGHT_LEFT   = 1;
	public static final int PANORAMA_DIRECTION_UP_DOWN	= 2;
	public static final int PANORAMA_DIRECTION_DOWN_UP	= 3;
	// Panorama sweep modes
	public static final String PANORAMA_SWEEP = "sweep";
	public static final String PANORAMA_NON_SWEEP = "non-sweep";
	public static boolean PANORAMA_TYPE_SWEEP = false;
	public static final String STITCH_MODE_LR = "left-right";
	public static final String STITCH_MODE_RL = "right-left";
	public static final String STITCH_MODE_UD = "up-down";
	public static final String STITCH_MODE_DU = "down-up";
	public static final String STITCH_MODE_AUTO_DETECT = "auto-detection";
	// Stabilization
	public static final int STABILIZATION_OFF = 0;
	public static final int STABILIZATION_ON = 1;

	// Image Capture
	public final static int SNAPSHOT_IN_PROGRESS      = 2;
	/**
	 * Numbers repeat across groups in this class: SNAPSHOT_COMPLETED and CLEAR_SCREEN_DELAY are
	 * both 3, and VIDEO_IN_CAPTURE and TO_GALLERY are both 4, so a bare number alone does not
	 * identify which constant produced it.
	 */
	public final static int SNAPSHOT_COMPLETED        = 3;
	public final static int CAPTURE                   = 23;

	public final static int DISPLAY_VIDEO_POSTVIEW    = 22;

	// Video Capture & Recording
	public final static int VIDEO_POST_CAPTURE        = 6;
	public final static int VIDEO_IN_CAPTURE          = 4;
	public final static int VIDEO_MODE                = 1;
	public final static int VIDEO_STOPPING_CAPTURE    = 5;
	public final static int TO_CAMCORDER              = 31;

	// YUV formats - previews
	public static final int PREVIEW_YUV422SP = 0;    //NV16
	public static final int PREVIEW_YUV422I_YUYV = 1; //YUY2
	public static final int PREVIEW_YUV422I_UYVY = 2; //UYVY

	// Audio Encoders
	public final static int A_ENCODER_AMR_NB  = 1;
	public final static int A_ENCODER_AAC     = 2;

	// Additional Video Capture
	public final static int VIDEO_FOCUS_FADE_OUT = 129;
	public final static int VIDEO_FOCUS_FADE_OUT_TIMER =  1000; //1sec
	
    // Video Encoders
	public final static int V_ENCODER_H263 		= 1;
	public final static int V_ENCODER_H264 		= 2;
	public final static int V_ENCODER_MPEG4_SP = 3;
	/**
	 * Private, so it is read and written only through getVideoEncoder and setVideoEncoder; it
	 * starts as V_ENCODER_MPEG4_SP (3), and mAudioEncoder likewise starts as A_ENCODER_AAC (2).
	 */
	private static int mVideoEncoder = V_ENCODER_MPEG4_SP;
	private static int mAudioEncoder = A_ENCODER_AAC;

	public final static int IDLE    = 1;

	// Exposure Compensation Values
	public static CharSequence[] exposureValues;
	/**
	 * Both arrays are null by default and nothing in this class assigns them, so a read before
	 * something else sets them throws NullPointerException.
	 */
	public static CharSequence[] isoValues;

	// Video Sizes / Resolutions
	public final static int MAXVIDEO_DURATION_30 = 1800000; // 30 minutes
	/**
	 * 1800000 is 30 × 60 × 1000, which fits the 30-minute comment read in milliseconds;
	 * MAXVIDEO_DURATION_60 is exactly twice it.
	 */
	public final static int MAXVIDEO_DURATION_60 = 3600000; // 60 minutes
	/**
	 * The text matches the NTSC_D1 dimensions, but CamSize.update(String) knows that size only by
	 * the name "NTSC_D1", so passing this text there takes the 1280x960 default branch.
	 */
	public static String MAX_AES_RES = "720x480";

	public final static int STILL_MODE                = 0;
	public final static int ENABLE_FAST_MOTION        = 60;
	public final static int SDM_DISABLE_CAMERA        = 62;

	// Zoom Handling
	public final static int ZOOM_TO                   = 64;

	// Focus related
	public static final int AUTO_FOCUS_CALLBACK_TIMEOUT    = 21;
	/**
	 * Timeouts come in pairs: the plain name is an id (21 here) and the _THRESHOLD name the delay
	 * value (4000), as with JPEG_PICTURE_CALLBACK_TIMEOUT at 20 and 20000 and
	 * BURST_JPEG_PICTURE_CALLBACK_TIMEOUT at 106 and 60000, so the two members of a pair are not
	 * interchangeable.
	 */
	public static final int AUTO_FOCUS_CALLBACK_TIMEOUT_THRESHOLD  = 4000;
	public static final int DYNAMIC_FOCUS_BRACKET_DOUBLE_TAP_THRESHOLD = 900;

	public final static int ENTER_PANORAMA_MODE       = 36;
	public final static int QUIT_PANORAMA_MODE        = 37;


	// Scenes, Settings, Capture Counts, Modes
	public static String[] sceneSetting               = {"auto", "portrait", "landscape", "action", "night-portrait", "sunset", "macro", "steadyphoto","audio-everyday",
														 "audio-outdoors", "audio-concert", "audio-narrative", "audio-subject" };  
	public static String[] sceneSettingV               = {"auto", "night-portrait"};
	public static String[] flashSetting               = {"off", "on","auto"};
	public static String[] focusSetting               = {"auto", "macro", "infinity", "off"};
	public static String[] videoModeSetting           =  { "auto", "fast", "slow" }; 
	public static List<Integer> modeList              = new ArrayList();

	// Fast / Slow Motion related
	public final static int ENABLE_SLOW_MOTION        = 61;

	// Video Capture
	public static Integer VIDEO_CAPTURE_FRAMERATE                     = 20;
	/**
	 * The slow-motion rate 60 is three times the default capture rate of 20, which is not final
	 * and can be changed at run time; the MMS rate of 15 is a separate constant.
	 */
	public final static Integer
	    VIDEO_CAPTURE_SLOW_MOTION_FRAMERATE = 60;
	public static final Integer MMS_VIDEO_CAPTURE_FRAMERATE           = 15;
	public static final Integer MMS_VIDEO_CAPTURE_BITRATE   	         = 128000;
	/**
	 * 320 by 240 is the QVGA size: CamSize.update(320, 240) yields the description "QVGA", the
	 * same text as VIDRES_MMS_VAL. Both fields are non-final, so they can be changed at run time.
	 */
	public static Integer MMS_VIDEO_CAPTURE_RESOLUTION_WIDTH		  = 320;
	public static Integer MMS_VIDEO_CAPTURE_RESOLUTION_HEIGHT		  = 240;
	public static Integer MMS_VIDEO_CAPTURE_DURATION                  = 60;
	
	// MMS audio bitrate as per default AMR Encoding
	public static final Integer MMS_VIDEO_CAPTURE_AUDIO_BITRATE       = 12200;   
	
	// MMS audio sampling rate as per default AMR Encoding
	public static final Integer MMS_VIDEO_CAPTURE_AUDIO_SAMPLINGRATE  = 8000;   
	public static boolean MMS_VIDEO_PAUSE_RESUME = false;

	// Customizable Settings
	public static Integer SCREEN_DELAY                                = 0;
	public static Integer NUM_PIC_RES                                 = 5;
	
	// Audio Zoom
	public static boolean SHOW_AUDIO_ZOOM_SETTING                     = true;
	public static boolean AUDIO_ZOOM                                  = true;
	
	// Flash
	public static boolean FLASH_MODE_REDEYE                           = false;
	
	// Mute Audio
	public static boolean SHOW_MUTE_AUDIO_SETTING                     = false;

	// Multi Shot
	public static boolean MULTISHOT                                   = false;
	
	// Self Shot
	public static boolean SELF_SHOT                                   = false;
	public static boolean FACE_TRACKING                               = false;
	public static Integer NO_OF_FACES                                 = 0; 

	// Panorama
	public static boolean PANORAMA                                    = false;

	// Fast Motion Rec

	public static boolean FASTMOTION_REC                              = false;

	// Slow Motion Rec
	public static boolean SLOWMOTION_REC                              = false;
	
	//MMS Support Flex mode
	public static boolean MMS_SUPPORT_FLEX                            = true;

	// Flex Mode
	public static boolean VIDEO_CAM_DELTA                             = false;
	public static boolean ZOOMKEY_ONSCREEN                            = false;
	public static boolean CAPTUREKEY_ONSCREEN                         = false;
	
	// Whether the face tracking setting is shown
	public static boolean SHOW_FACE_TRACK_SETTING = true;

	// Just to show the ISO setting in settings window
	public static boolean SHOW_ISO_SETTING = false;

	// Flash
	public static boolean FLASH                                      = false;
	public static boolean LED                                         = false;
	
	// Image Stabilization
	public static boolean IMAGE_STABILIZATION                          = false;
	
	// Audio Mute
	public static boolean MUTE_AUDIO                                   = false;
 
	// Post View support
	public static Integer REVIEW_TIME_NUM_VALUES                        = 4;
	/**
	 * Both arrays stay null until assigned elsewhere; REVIEW_TIME_NUM_VALUES (4) stands apart from
	 * them, and nothing in this class checks their length against it.
	 */
	public static CharSequence[] reviewTimeEntries                      = null ;
	public static CharSequence[] reviewTimeValues                       = null;
	
	// Shutter Sound
	public static boolean SHUTTER_TONE_ENABLED                          = true;
	public static boolean SHUTTER_TONE_MENU_ENABLED                     = false;
	
	// Geo tagging
	public final static int UPDATE_LOCATION            = 15;
	public final static int UPDATE_LOCATION_SETTING    = 68;
	public final static int LOC_PROVIDER_DISABLED      = 0;
	public final static int LOC_SEARCHING              = 1;
	public final static int LOC_FOUND                  = 2;
	public final static int LOC_OUTSERVICE             = 3;
	public final static int LOC_FOUND_GETADDRESS       = 4;
	
	// Setting dialog
	public static int SETTING_WIDE_SCREEN                               = 1;
	/**
	 * The setting item numbers run 1 to 7 with no gaps; they are not final, so unlike most codes
	 * here they are not compile-time constants and cannot serve as case labels in a switch.
	 */
	public static int SETTING_VIDEO_RESOLUTION                          = 2;
	public static int SETTING_FACE_DETECTION                            = 3;
	public static int SETTING_GEO_TAG                                   = 4;
	public static int SETTING_SHUTTER_TONE                              = 5;
	public static int SETTING_SHUTTER_ANIMATION                         = 6;
	public static int SETTING_STORAGE_LOCATION                          = 7;
	public static int INTERNAL_STORAGE                                  = 0;
	public static boolean SHUTTER_ANIM_MENU_ENABLED                     = false;

	// Camcorder mute
	public static boolean CAMCORDER_MUTE = false;

	// On Screen display ICON
	public final static int TRAY_ICON_PAD_LEFT = 7;
	public final static int TRAY_ICON_PAD_TOP = 6;
	public final static int TRAY_ICON_PAD_RIGHT = 7;
	public final static int TRAY_ICON_PAD_BOTTOM = 8;
	public final static int TRAY_ICON_PAD_WIDTH = 3;
	public final static int TRAY_ICON_PAD_HEIGHT = 3;
	public final static int THUMB_WIDTH = 160;

	// Dialog messages
	public final static int SHOW_CAMERA_MODE_DIALOG   = 28;
	public final static int SHOW_VIDEO_MODE_DIALOG    = 28;
	public final static int SHOW_CAMERA_LIGHT_DIALOG  = 29;
	public final static int SHOW_CAMERA_FLASH_DIALOG  = 30;

	// Messages from Handler
	public final static int UPDATE_RECORD_TIME        = 41;
	public final static int CLEAR_SCREEN_DELAY        = 3;

	public final static int HIDE_STATUSSET            = 10;
	public final static int UPDATE_FOCUSVIEW          = 13;

	/* Animation states on screen */
	public final static int NO_ANIM = 0;
	public final static int CIRCLE_ANIM = 1;
	public final static int DLSR_ANIM = 2;
	public final static int KODAK_PERFECT_TOUCH = 5;
	public final static int DISMISS_BLACKOUT = 5;

	public final static int TO_GALLERY               = 4;
	public final static int SHOW_POST_VIEW                = 77; 
	public final static int REQUEST_RIGHTSET_LAYOUT   = 47;
	public final static int DISABLE_SCENES_SET_ROTATION=45;
	public final static int ENABLE_SCENES_SET_ROTATION=46;
	public final static int FIRST_TIME_INIT           = 50;
	public final static int TAG_FILE                  = 49;
	public final static int CAMERA_FINISH             = 55;
	public final static int SHOW_TOAST_AND_EXIT_CAMERA = 56;
	public final static int CAMERA_PARAMETER_CHANGE     = 51;
	public final static int INIT_RECORDER               = 52;
	public final static int RELEASE_RECORDER               = 57;
	public final static int UPDATE_SCENES_EFFECTS     = 58;
	public final static int UPDATE_REMAIN_TIME        = 54;
	public static final int AUTOTIMER_CAPTURE_3SECS   = 3;
	public static final int AUTOTIMER_CAPTURE_5SECS   = 5;
	public static final int AUTOTIMER_CAPTURE_10SECS  = 10;
	// Shutter and thumbnail messages
	public final static int MSG_SHUTTER_CLOSED        = 70;
	public final static int MSG_SHUTTER_Begin         = 71;
	public final static int UPDATE_THUMBNAIL          = 72; /* Jpeg Thumbnail handling */
	public final static int TO_CAMERA                 = 73;
	public final static int POST_VIEW_DECODE          = 74;
	public final static int THUMBNAIL_ANIMATION_FINISH = 75;

	public final static int UPDATE_FLASH              = 109;
	public final static int START_MULTISHOT_POSTVIEW  = 124;

	// Zoom
	public final static int STOP_SMOOTH_ZOOM          = 110;
	public final static int ACQUIRE_CAM_LOCK          = 121;
	public final static int CHANGE_BRIGHTNESS         = 120;
	public final static int RELEASE_CAM_LOCK          = 122;
	public final static int MODIFY_VIDEO_RESLN        = 123;
	public final static int SHOW_VIDEO_ERROR_TOAST    = 112;

	// Panorama
	public static final int PANORAMA_ANIMATION_END    = 100;
	public static final int PANORAMA_ERROR            = 101;
	/**
	 * CamSize.update(String) recognizes this text, giving 2048 by 1536 with size 3.0, the ThreeMP
	 * entry; PANORAMA_DEFAULT_VF_FRAME_SIZE "1280x720" is not recognized there, because that
	 * method knows the size only as "720p".
	 */
	public static final String PANORAMA_DEFAULT_RESOLUTION = "2048x1536";
	public static final String PANORAMA_DEFAULT_VF_FRAME_SIZE= "1280x720";
	public static final int PANORAMA_PICTURE_CALLBACK_TIMEOUT_THRESHOLD  = 60000;

	// Auto timer
	public static final int AUTOTIMER_COUNT = 80;

	public final static int PANORAMA_VF_MATCH_TIMEOUT           = 44;
	/**
	 * 300000 equals the value of INACTIVITY_TIMEOUT_THRESHOLD (5 * 60 * 1000).
	 */
	public final static int PANORAMA_VF_MATCH_TIMEOUT_THRESHOLD = 300000;

	public final static int FACE_TRACK_CALLBACK_TIMEOUT         = 102; 
	public final static int SELF_SHOT_DETECT_TIMEOUT            = 104; 
	public final static int FACE_TRACK_CALLBACK_TIMER           = 103; 
	public final static int SELF_SHOT_DETECT_TIMER              = 105;
	public final static int BURST_JPEG_PICTURE_CALLBACK_TIMEOUT = 106; 
	public final static int BURST_JPEG_PICTURE_CALLBACK_TIMEOUT_THRESHOLD = 60000;     
	public final static int UPDATE_REMAIN_VALUE        = 127;
	public final static int ENABLE_SINGLE_SHOT                = 35;
	public final static int ENABLE_SELF_PORTRAIT              = 39;
	public final static int ENABLE_PANORAMA                  = 33;
	public final static int ENABLE_MULTISHOT                  = 40;
	public final static int UPDATE_PANORAMA_SHOTS_INDICATOR     = 38;
	public final static int ENABLE_FACE_TRACKING               = 32;
	public final static int ENABLE_SMILE_SHOT                 = 34;
	public final static int ENABLE_MMS_MODE                 = 59;
	public final static int ENABLE_FRONT_CAMERA              = 114;
	public final static int ENABLE_BACK_CAMERA               = 115;
	public final static int AUTOTIMER_COUNTDOWN_IN_PROGRESS  = 7;

	public final static int NEEDADDCONTENTVIEW                 = 16;

	// Animation protect message
	public final static int ANIMATION_PROTECT_DONE    = 14;

	public final static int UPDATE_EFFECTS = 113;

	public final static int UPDATE_ZOOM_SETTING = 18;

	// Recording messages
	public final static int RECORD_START = 26;
	public final static int RECORD_STOP = 27;

	// Options menu as assigned id's
	public final static int DELETE = 8;
	public final static int TAG = 1;
	public final static int KEEP = 1;
	public final static int ALLTIMES = 0;
	public final static int CROP_MSG = 0;
	public final static int SETTINGS = 2;
	public final static int GALLERY = 3;
	public final static int ONLINE_ALBUM_UPLOAD = 4;

	public final static int SET_AS = 7;

	public final static int RESET = 0;
	public final static int RESTART_PREVIEW = 2;
	public final static int TO_TAGSETTING = 7;

	public final static int SET_SHOW = 9;

	public final static int EXIT_CAMERA = 6;

	public final static int MENU_TAGS = 2;
	public final static int MENU_SETTING = 3;

	// Engage continuous focus
	public final static int ENGAGE_CONTINUOUS_FOCUS = 76;

	// jpeg callback timeout
	public final static int JPEG_PICTURE_CALLBACK_TIMEOUT = 20;
	public final static int JPEG_PICTURE_CALLBACK_TIMEOUT_THRESHOLD = 20000;

	public final static int SCENE_CANNOT_ADJUST = 43;
	public final static int SHOW_PANORAMA_MODE_DIALOG = 42;
	public final static int FLASH_CANNOT_ADJUST_SCENE = 12;
	public final static int FLASH_CANNOT_ADJUST_VIDEO = 53;
	public final static int SHARE = 6;
	// Zoom messages
	public final static int ZOOM_CHANGED = 11;
	public final static int ZOOM_IN = 24;
	public final static int ZOOM_OUT = 25;

	public final static int INACTIVITY_TIMEOUT = 48;

	public static final int MSG_DEBUG = 1000;

	// fade out message handling
	public final static int FADE_OUT = 8;
	public final static int SWITCH_MODE = 116;
	public final static int FADE_OUT_TIMEOUT = 2000;

	// STATE_SWITCH message handling.
	public final static int STATE_SWITCH_PROTECT_TIME = 1000;

	// On-screen capture key
	public final static int ON_SCREEN_CAPTURE_DOWN = 66;
	public final static int ON_SCREEN_CAPTURE_UP = 67;
	// WIND ICON
	public final static int WIND_ICON_TIMER  = 63;

	// Focus message
	public final static int FOCUS = 65;

	public final static int LAUNCH_SETTINGS          = 117;
	// CAN MODIFY BRIGHTNESS		
	public final static int CANNOT_MODIFYBRIGHTNESS = 128;
	public final static int CANNOT_MODIFYSETTINGS = 118;
	public final static int CANNOT_MODIFYMODES = 119;

	/* Effects related messages */
	public final static int EFFECTS_CANNOT_ADJUST = 125;

	// show progress bar
	public final static int SHOW_PROGRESS = 126;

	// MMS Resolution mapping, to be differentiated from actual picture resolution
	public static final String MMS_RESOLUTION                 = "MMS";
	/**
	 * CamSize.update(String) has no branch for "OneMP", so it takes the final else: 1280 by 960
	 * and size 1.0, with mDescription kept as "OneMP"; PICRES_MULTISHOT and
	 * PANORAMA_RESOLUTION_SERVICE_MODE hold the same text and give the same result.
	 */
	public static final String PICRES_SERVS                   = "OneMP";
	/**
	 * The name form "QVGA" maps in CamSize to 320 by 240 with size 0.15, whereas VIDRES_SLOW and
	 * VIDRES_MMS spell that size "320x240", which update(String) does not list, so that text takes
	 * the 1280x960 default there.
	 */
	public static final String PICRES_SERVS_DATA              = "QVGA";
	public static final String PICRES_MULTISHOT               = "OneMP";
	public static final String VIDRES_SLOW                    = "320x240";
	public static final String VIDRES_MMS                     = "320x240";
	public static final String VIDRES_MMS_VAL                     = "QVGA";
	public static final String PANORAMA_RESOLUTION_SERVICE_MODE               = "OneMP";

	/**
	 * Returns the last value passed to setVideoEncoder, or V_ENCODER_MPEG4_SP if none has been
	 * set.
	 */
	public static int getVideoEncoder() {
		return mVideoEncoder;
	}

	public static int getAudioEncoder() {
		return mAudioEncoder;
	}

	/**
	 * Stores the value as given with no check against the V_ENCODER_ codes, so any int, such as 0,
	 * is later returned unchanged by getVideoEncoder; the value is one static shared by all
	 * callers.
	 */
	public static void setVideoEncoder(int videoEncoder) {
		mVideoEncoder = videoEncoder;
	}

	/**
	 * Same as setVideoEncoder, with no check against the A_ENCODER_ codes.
	 */
	public static void setAudioEncoder(int audioEncoder) {
		mAudioEncoder = audioEncoder;
	}

	/**
	 * Mutable resolution record holding a width, a height, a size figure, a description and a lock
	 * flag. The constructor and both update overloads set all of these together from one table,
	 * and every branch sets mLock to false.
	 */
	public static class CamSize {
		/**
		 * The fields are package-private, so code in the same package can write them directly and
		 * bypass update's table; the initial zeros and null never survive construction, because
		 * the constructor calls update and every branch of it assigns each field.
		 */
		int mWidth = 0;
		int mHeight = 0;
		float mSize = 0.0f;
		boolean mLock = false;
		String mDescription = null;
		/**
		 * Delegates to update(String), so a null description throws NullPointerException at the
		 * first equals call, and an unknown text yields the 1280x960 default.
		 */
		public CamSize(String res_description) {
			this.update(res_description);
		}
		/**
		 * Matching is exact and case-sensitive through String.equals. Each of the first six
		 * entries accepts either a name or its "WxH" text, so "ThreeMP" and "2048x1536" both give
		 * 2048 by 1536 with size 3.0, while 720p and smaller accept only the name. mDescription is
		 * set before matching, so an unknown text such as "1920x1080" stays as the description
		 * while the dimensions become 1280 by 960.
		 */
		public void update(String res_description) {
			mDescription = res_description;
			if (res_description.equals("EightMPW")||res_description.equals("3264x1840")) {
				mWidth = 3264;
				mHeight = 1840;
				mSize = 8.0f;
				mLock = false;
			} else if (res_description.equals("EightMP")||res_description.equals("3264x2448")) {
				mWidth = 3264;
				mHeight = 2448;
				mSize = 8.0f;
				mLock = false;
			} else if (res_description.equals("FiveMPW")||res_description.equals("2592x1456")) {
				mWidth = 2592;
				mHeight = 1456;
				mSize = 5.0f;
				mLock = false;
			} else if (res_description.equals("FiveMP")||res_description.equals("2592x1936")) {
				mWidth = 2592;
				mHeight = 1936;
				mSize = 5.0f;
				mLock = false;

			} else if (res_description.equals("ThreeMP")||res_description.equals("2048x1536")) {
				mWidth = 2048;
				mHeight = 1536;
				mSize = 3.0f;
				mLock = false;
			} else if (res_description.equals("TwoMP")||res_description.equals("1600x1200")) {
				mWidth = 1600;
				mHeight = 1200;
				mSize = 2.0f;
				mLock = false;
			} else if (res_description.equals("720p")) {
				mWidth = 1280;
				mHeight = 720;
				// mSize is a fixed figure per entry, not width times height: 720p, PAL_D1 and
				// NTSC_D1 all get 0.75 although their pixel counts differ.
				mSize = 0.75f;
				mLock = false;
			} else if (res_description.equals("PAL_D1")) {
				mWidth = 720;
				mHeight = 576;
				mSize = 0.75f;
				mLock = false;
			} else if (res_description.equals("NTSC_D1")) {
				mWidth = 720;
				mHeight = 480;
				mSize = 0.75f;
				mLock = false;
			} else if (res_description.equals("VGA")) {
				mWidth = 640;
				mHeight = 480;
				mSize = 0.6f;
				mLock = false;
			} else if (res_description.equals("CIF")) {
				mWidth = 352;
				mHeight = 288;
				mSize = 0.45f;
				mLock = false;
			} else if (res_description.equals("QVGA")) {
				mWidth = 320;
				mHeight = 240;
				mSize = 0.15f;
				mLock = false;
			} else if (res_description.equals("QCIF")) {
				mWidth = 176;
				mHeight = 144;
				mSize = 0.2f;
				mLock = false;
			} else {
				// Unknown description: default to 1280x960
				mWidth = 1280;
				mHeight = 960;
				mSize = 1.0f;
				mLock = false;
			}
		}

		/**
		 * Reverse lookup: the width and height are stored first, then matched to a name. A match
		 * keeps the given dimensions, so update(3264, 1824) gives "EightMPW" with height 1824, not
		 * 1840. A pair with no match, such as 1920 by 1080, is overwritten to 1280 by 960 with the
		 * description "1280x960".
		 */
		public void update(int w, int h) {
			mWidth = w;
			mHeight = h;
			if (w == 3264 && (h == 1840 || h == 1824)) {
				mDescription = "EightMPW";
				mSize = 8.0f;
				mLock = false;
			} else if (w == 3264 && h == 2448) {
				mDescription = "EightMP";
				mSize = 8.0f;
				mLock = false;
			} else if (w == 2592 && h == 1456) {
				mDescription = "FiveMPW";
				mSize = 5.0f;
				mLock = false;
			} else if (w == 2592 && h == 1936) {
				mDescription = "FiveMP";
				mSize = 5.0f;
				mLock = false;
			} else if (w == 2048 && h == 1536) {
				mDescription = "ThreeMP";
				mSize = 3.0f;
				mLock = false;
			} else if (w == 1600 && h == 1200) {
				mDescription = "TwoMP";
				mSize = 2.0f;
				mLock = false;
			} else if (w == 1280 && h == 720) {
				mDescription = "720p";
				mSize = 0.75f;
				mLock = false;
			} else if (w == 720 && h == 576) {
				mDescription = "PAL_D1";
				mSize = 0.75f;
				mLock = false;
			} else if (w == 720 && h == 480) {
				mDescription = "NTSC_D1";
				mSize = 0.75f;
				mLock = false;
			} else if (w == 640 && h == 480) {
				mDescription = "VGA";
				mSize = 0.6f;
				mLock = false;
			} else if (w == 352 && h == 288) {
				mDescription = "CIF";
				mSize = 0.45f;
				mLock = false;
			} else if (w == 320 && h == 240) {
				mWidth = 320;
				mHeight = 240;
				mDescription = "QVGA";
				mSize = 0.15f;
				mLock = false;
			} else if (w == 176 && h == 144) {
				mDescription = "QCIF";
				mSize = 0.2f;
				mLock = false;
			} else {
				// Unknown size: default to 1280x960
				mWidth = 1280;
				mHeight = 960;
				// update(String) has no branch for this description, but feeding it back there
				// still reaches that method's default branch, which gives the same 1280 by 960 and
				// size 1.0, so the round trip keeps the values.
				mDescription = "1280x960";
				mSize = 1.0f;
				mLock = false;
			}
		}

		public int getWidth() {
			return mWidth;
		}

		public int getHeight() {
			return mHeight;
		}

		public float getSize() {
			return mSize;
		}

		/**
		 * Returns whatever update last stored, which for update(String) is the caller's own text
		 * even when the dimensions fell back to 1280 by 960.
		 */
		public String getDescpiption() {
			return mDescription;
		}

		/**
		 * Every update branch sets mLock to false and nothing else in this class sets it, so this
		 * returns false unless code in the same package writes mLock directly.
		 */
		public boolean getLock() {
			return mLock;
		}
	};

	/** Face filters offered by the face-filter screen, by position. */
	public static List<Integer> filterListC = new ArrayList<Integer>();
	/** Face-filter effect ids handed to the face service, and the file-name suffix of each. */
	public static final int[] filterID = { 0, 1, 2, 3, 4, 5, 6 };
	/**
	 * Parallel to filterID by index, with seven entries in each, so filterID[3] is 3 and pairs
	 * with "_bright"; each id equals its own position, so an id can also index this array
	 * directly.
	 */
	public static final String[] SuffixFilter = { "_org", "_smooth", "_slim", "_bright", "_warm", "_cartoon", "_sketch" };
	/** Scale of the scene and indicator controls against their 320-wide design. */
	public static float INDEXUILAYOUT = 1.5f;
	public static boolean mInScroll = false;
	/** True while the camcorder records. */
	public static boolean IS_CAM_RECORDING = false;
	public static boolean mPreviousModeisCamcoder = false;
}
