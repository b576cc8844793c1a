/*
 * Keeps camera settings that both the back and front camera share, saves them to the app's
 * SharedPreferences, and passes every per-camera call on to whichever camera's CamSetting is
 * currently selected. getInstance(context) builds the single instance. Building it probes storage
 * volumes, loads saved values, copies resource and system-property flags into CameraGlobalType
 * statics, and fetches the back and front CamSetting objects. A camera must be chosen with
 * setSpecificCamSetting or toggleCamSetting before loadSliderData or any delegating method runs,
 * because the current camera starts out null. currentAppMode (0 for camera, 1 for camcorder)
 * decides which mode slot and which dialog lists the getters use. save() writes the shared values
 * and then asks each camera's settings to save.
 */
package com.motorola.Camera.CamSetting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.MotoEnvironment;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.storage.IMountService;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.motorola.Camera.CameraActivity;
import com.motorola.Camera.CameraGlobalType;
import com.motorola.Camera.DialogGridData;
import com.motorola.Camera.DialogListData;
import com.motorola.Camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins this class's own fields with plain forwarding to mCurrCamSetting, so callers see one
 * ICamSetting no matter which camera is active.
 */
public class CommonCamSetting implements ICamSetting {

    /* Camera settings keys for non modal settings */
    protected static final String KEY_REVIEW_TIME = "Review Time";
    /**
     * The location is stored as the decimal string of INTERNAL_MMC or EXTERNAL_MMC and parsed back
     * in getCurrentStorageLocation.
     */
    protected static final String KEY_STORAGE_LOCATION = "Storage Location";
    /**
     * Read in getShutterToneOn, with CameraGlobalType.SHUTTER_TONE_ENABLED as the default when the
     * key is absent.
     */
    protected static final String KEY_SHUTTER_TONE_SWITCH = "Shutter Tone";
    /**
     * Read in getShutterAnimation only while the shutter animation menu is enabled.
     */
    protected static final String KEY_SHUTTER_ANIMATION = "Shutter Animation";
    /**
     * Read in isAudioMuted only while the mute audio setting is shown.
     */
    protected static final String KEY_MUTE_AUDIO = "Mute Audio";
    /**
     * Read straight from preferences by isFaceTrackingOn, while setFaceTracking goes to the
     * current camera's settings instead.
     */
    protected static final String KEY_FACE_TRACKING = "Face Detection";
    protected static final String KEY_IMAGE_STABILIZATION = "Image Stabilization";

    /**
     * Evaluated once when the class loads, and compared against each mount-service volume path in
     * getSetInternalStorageFeatureAvailable.
     */
    public static final String SDCARD_EXT = MotoEnvironment.getExternalAltStorageDirectory().toString();

    /**
     * Null until setSpecificCamSetting or toggleCamSetting picks a camera; every forwarding method
     * and loadSliderData dereference it without a check.
     */
    private CamSetting mCurrCamSetting;
    /**
     * Always the back camera's instance; setSpecificCamSetting returns it only for BACK_CAM.
     */
    private CamSetting mBackCamSetting;
    /**
     * Callers in this class check it for null before calling into it, and toggleCamSetting can
     * leave the current camera null when it is absent.
     */
    private CamSetting mFrontCamSetting;
    /**
     * Set by the mutating setters for tags, location, EULA, auto share and SD state, and cleared
     * at the start of save().
     */
    protected boolean mAttrsChanged = false;
    /**
     * The single instance, created on the first getInstance(context) call.
     */
    private static CommonCamSetting sCommonCamSetting;
    /**
     * Reassigned in setCurrentAppMode whenever a different context arrives, so reads and writes
     * follow the newest context's preference file.
     */
    protected SharedPreferences mPreferences;

    protected Context mContext;
    // List of custom tags inputed by user for this photo
    protected List<String> tags = new ArrayList<String>();
    // Location indicator status
    protected boolean isLocationOn = false;
    // EULA dialog status
    protected boolean isEulaShown = false;
    // Key words indicator status
    protected boolean isKeyWordTagsOn = false;
    // Auto share indicator status
    protected boolean isAutoShareOn;
    // Searching location status
    protected int locStatus;

    /**
     * Saved under "mHasSDPluged" and restored at construction.
     */
    protected boolean mHasSDPluged = false;
    /**
     * Loaded from the "mCamcorderZoom" preference and then possibly set true by
     * loadCommonRunTimeProperties. The system property can turn it on but never off.
     */
    protected boolean mCamcorderZoomSupported = false;
    /**
     * Not persisted; loadCommonRunTimeProperties clears it, and loadSliderData then drops slow and
     * fast motion from the video mode list.
     */
    private boolean mVideoModesSupported = true;
    /**
     * Mirrored into both cameras' settings by setServiceMode.
     */
    protected boolean mIsServiceMode;
    /**
     * Set and read only through setReturnFromTag and isReturnFromTag.
     */
    protected boolean mReturnFromTag = false;
    //The current Mode indicator
    protected int currentAutoTimer;
    /**
     * The camera (app mode 0) mode slot; getCurrentCameraMode returns it only while currentAppMode
     * is 0.
     */
    protected int currentMode;
    /**
     * The camcorder mode slot, which setCurrentMode also fills in camera app mode when it is given
     * a video mode.
     */
    protected int currentModeV; // Camcorder mode
    /**
     * 0 selects the camera lists and slot and 1 the camcorder ones; getCurrentCameraMode returns
     * -1 for any other value, while the list getters treat any nonzero value like 1.
     */
    protected int currentAppMode;
    /**
     * Included as a tag only while location is on; both tag builders skip it while it is null.
     */
    protected String currentAddress = null;
    /**
     * Computed once in the constructor from whether a gallery package is installed.
     */
    private boolean shouldWriteLocTagToDB = true;

    /**
     * Any stored location other than this value sends getCurrentStorageDirectory to the alternate
     * storage path.
     */
    public static final int INTERNAL_MMC = 0;
    public static final int EXTERNAL_MMC = 1;
    /**
     * setSpecificCamSetting and getSpecificCamSetting test only for BACK_CAM, so this value and
     * FRONT_CAM both select the front camera.
     */
    public static final int NONE_CAM = 0;
    public static final int BACK_CAM = 1;
    public static final int FRONT_CAM = 2;

    /**
     * Static and only ever set true, by getSetInternalStorageFeatureAvailable when the alternate
     * storage path appears in the volume list.
     */
    public static boolean mFeatureDualVol = false;

    /**
     * Static, yet loaded from and saved to preferences under "internalCameraSupported", so it
     * survives restarts.
     */
    protected static boolean internalCameraSupported = false;

    // Camcorder specific settings
    protected boolean cameraLaunchedFromCamcorder = false;
    /**
     * Stored and returned by the last camera mode accessors.
     */
    protected int lastCameraMode = CameraGlobalType.CAM_MODE_SINGLE_SHOT;
    /**
     * The normal video mode lies in the 7 to 10 range that setCurrentMode routes to the camcorder
     * slot.
     */
    protected int lastCamcorderMode = CameraGlobalType.CAM_MODE_NORMAL_VIDEO_MODE;

    private static final String TAG = "CommonCamSetting";

    /**
     * Static, so it applies to every instance; loadSliderData uses it to choose between the audio
     * scene list and the default video scene list.
     */
    private static boolean mIsAudioScenesSupported = false;

    /**
     * Stays null until setHandler receives a non-null handler; setLocationOn sends its message
     * only when it is set.
     */
    private Handler mMainHandler = null;
    /**
     * Drawable ids built from the AutoTimerImg names, matching mAutoTimerValue index by index.
     */
    private int[] mAutoTimerImgResources;
    /**
     * Straight from the AutoTimerValue resource; getPositionFromAutoTimer searches it, so
     * loadSliderData must run first.
     */
    private int[] mAutoTimerValue;
    private ArrayList<DialogGridData> mFlashGridDataArray;
    private ArrayList<DialogListData> mEffectsListDataArray;
    private List<Integer> mFlashImgResources;
    private ArrayList<DialogGridData> mLightGridDataArray;
    private List<Integer> mLightImgResources;
    private ArrayList<DialogGridData> mScenesGridDataArray;
    private ArrayList<Integer> mScenesImgResources;
    private ArrayList<DialogGridData> mVScenesGridDataArray;
    private ArrayList<Integer> mVScenesImgResources;
    /**
     * A comma-separated list given to setSupportedAudioScenes; it must be set before
     * loadSliderData runs with audio scenes on, because it is split there.
     */
    private String mAudioScenesValues;
    /**
     * Filled in step with mVScenesGridDataArray, so index i names the audio scene shown at grid
     * position i.
     */
    private List<String> audioScenesValues;

    private List<Integer> mPictureModesImgResources;
    private ArrayList<DialogGridData> mPictureModesGridDataArray;
    /**
     * Sized to the full PictureModeValue array but filled only up to the number of modes kept, so
     * slots past that stay 0.
     */
    private int[] mPictureModesValue;
    private List<Integer> mVideoModesImgResources;
    private ArrayList<DialogGridData> mVideoModesGridDataArray;
    /**
     * Compacted the same way as the picture mode values, skipping slow and fast motion when video
     * modes are off.
     */
    private int[] mVideoModesValue;
    /**
     * Read from a resource at the end of the constructor; it removes the auto timer picture mode
     * from the slider when false.
     */
    private boolean mAutoTimerCaptureSupported = true;

    /**
     * Saved and restored with the other common preferences.
     */
    private boolean mToolbarOpenStatus = false;

    /**
     * Runs once, from getInstance. Loading preferences needs mPreferences, so a null context
     * leaves nothing to read from.
     */
    private CommonCamSetting(Context context) {
        mContext = context;
        if (mContext != null) {
            mPreferences = mContext.getSharedPreferences("com.motorola.Camera_preferences",
                    Context.MODE_PRIVATE);
        }

        // Static probe of the mount service that sets mFeatureDualVol before anything else reads
        // it.
        getSetInternalStorageFeatureAvailable();
        loadCommonPreferences();
        // Fills the CameraGlobalType statics from resources and display size before the per-camera
        // settings are fetched.
        loadFlexValue();

        // The back and front CamSetting singletons get the same context; the front one may come
        // back null.
        mBackCamSetting = CamSettingBack.getInstance(context);
        mFrontCamSetting = CamSettingFront.getInstance(context);
        // Runs after loadCommonPreferences so that system properties can turn on camcorder zoom
        // even when the saved value is false.
        loadCommonRunTimeProperties();

        // Calls the private method of the same name, which casts mContext to Activity, so the
        // constructing context must be an Activity.
        shouldWriteLocTagToDB = shouldWriteLocTagToDB();
        mAutoTimerCaptureSupported = context.getResources().getBoolean(R.bool.MOTOCAMSETTING_AUTO_TIMER_CAPTURE);
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static synchronized CommonCamSetting getInstance(Context context) {
        if( sCommonCamSetting == null ) {
            sCommonCamSetting = new CommonCamSetting(context);
        }
        return sCommonCamSetting;
    }

    /**
     * Returns null until getInstance(context) has built the instance.
     */
    public static synchronized CommonCamSetting getInstance() {
        return sCommonCamSetting;
    }

    /**
     * Reads the values that save() writes under the same keys. It appends to tags without clearing
     * them first, so it relies on running once, from the constructor.
     */
    private void loadCommonPreferences() {
        if (CameraGlobalType.cameraDebug)Log.d(TAG, "loadCommonPreferences() - Enter");
        /*
         * Read the shared preferences
         */
        //  ....load NOT-modal camera attributes
        int tagsNum =  mPreferences.getInt("tagsNum", 0);
        for (int i=0; i<tagsNum; i++) {
            String key = "tag"+i;
            tags.add(mPreferences.getString(key, null));
        }
        // Location defaults to on when never saved, while the other flags default to off.
        isLocationOn = mPreferences.getBoolean("isLocationOn", true);
        isEulaShown = mPreferences.getBoolean("isEulaShown", false);
        isKeyWordTagsOn = mPreferences.getBoolean("isKeyWordTagsOn", false);
        isAutoShareOn = mPreferences.getBoolean("isAutoShareOn", false);
        internalCameraSupported = mPreferences.getBoolean("internalCameraSupported", false);

        mHasSDPluged = mPreferences.getBoolean("mHasSDPluged", false);
        mCamcorderZoomSupported = mPreferences.getBoolean("mCamcorderZoom", false);
        mToolbarOpenStatus = mPreferences.getBoolean("mToolbarOpenStatus", false);

        if (CameraGlobalType.cameraDebug)Log.d(TAG, "loadCommonPreferences() - Exit");

    }

    /**
     * Load the parameter based on flex file
     */
    private int loadFlexValue() {

        if (CameraGlobalType.cameraDebug)Log.d(TAG, "loadFlexValue() - Enter");
        List<CharSequence> strEntries = new ArrayList<CharSequence>();
        List<CharSequence> strValues = new ArrayList<CharSequence>();
        Resources r = mContext.getResources();

        CameraGlobalType.IMAGE_STABILIZATION = r.getBoolean( R.bool.MOTOCAMSETTING_IMAGE_STABILIZATION );
        CameraGlobalType.PANORAMA = r.getBoolean( R.bool.MOTOCAMSETTING_PANORAMA );
        CameraGlobalType.SCREEN_DELAY = r.getInteger( R.integer.MOTOCAMSETTING_EXIT_TIMEOUT_VALUE );
        CameraGlobalType.INACTIVITY_TIMEOUT_THRESHOLD = r.getInteger( R.integer.MOTOCAMSETTING_INACTIVITY_TIMEOUT_VALUE );
        CameraGlobalType.MMS_SUPPORT_FLEX = r.getBoolean(R.bool.MOTOCAMSETTING_MMS_MODE_SUPPORT);
        CameraGlobalType.MMS_VIDEO_CAPTURE_RESOLUTION_WIDTH = r.getInteger(R.integer.MOTOCAMSETTING_MMS_VIDEO_RES_WIDTH);
        CameraGlobalType.MMS_VIDEO_CAPTURE_RESOLUTION_HEIGHT = r.getInteger(R.integer.MOTOCAMSETTING_MMS_VIDEO_RES_HEIGHT);
        CameraGlobalType.MMS_VIDEO_CAPTURE_DURATION = r.getInteger(R.integer.MOTOCAMSETTING_MMS_VIDEO_DURATION);
        CameraGlobalType.MMS_VIDEO_PAUSE_RESUME = r.getBoolean(R.bool.MOTOCAMSETTING_PAUSE_RESUME);
        CameraGlobalType.SHOW_AUDIO_ZOOM_SETTING = r.getBoolean( R.bool.MOTOCAMSETTING_SHOW_AUDIO_ZOOM_SETTING );
        CameraGlobalType.REMAINING_REC_TIME = r.getBoolean( R.bool.MOTOCAMSETTING_REMAINING_REC_TIME );
        CameraGlobalType.FLASH = r.getBoolean( R.bool.MOTOCAMSETTING_XENON_FLASH );
        // With no xenon flash the LED flag is forced on; nothing here sets it back to false.
        if (!CameraGlobalType.FLASH) {
            CameraGlobalType.LED = true;
        }

        CameraGlobalType.FACE_TRACKING = r.getBoolean( R.bool.MOTOCAMSETTING_FACE_TRACKING);
        CameraGlobalType.NO_OF_FACES = r.getInteger( R.integer.MOTOCAMSETTING_NUMBER_OF_FACES );
        CameraGlobalType.SELF_SHOT = r.getBoolean( R.bool.MOTOCAMSETTING_SELF_PORTRAIT);
        CameraGlobalType.MULTISHOT = r.getBoolean(R.bool.MOTOCAMSETTING_MULTI_SHOT);
        CameraGlobalType.FASTMOTION_REC = r.getBoolean( R.bool.MOTOCAMSETTING_FASTMOTION_REC );
        CameraGlobalType.SLOWMOTION_REC = r.getBoolean( R.bool.MOTOCAMSETTING_SLOWMOTION_REC );
        CameraGlobalType.VIDEO_CAM_DELTA = r.getBoolean( R.bool.MOTOCAMSETTING_VIDEO_CAM_DELTA);
        CameraGlobalType.ZOOMKEY_ONSCREEN = r.getBoolean( R.bool.MOTOCAMSETTING_ZOOMKEY_ONSCREEN);
        CameraGlobalType.CAPTUREKEY_ONSCREEN = r.getBoolean( R.bool.MOTOCAMSETTING_CAPTUREKEY_ONSCREEN);
        // Read from the same resource as FACE_TRACKING, but the small-display branch below clears
        // only FACE_TRACKING, so this flag stays as loaded.
        CameraGlobalType.SHOW_FACE_TRACK_SETTING =  r.getBoolean( R.bool.MOTOCAMSETTING_FACE_TRACKING);

        CameraGlobalType.SHOW_ISO_SETTING = r.getBoolean( R.bool.MOTOCAMSETTING_ISO_SETTING);
        CameraGlobalType.PANORAMA_TYPE_SWEEP = r.getBoolean( R.bool.MOTOCAMSETTING_PANORAMA_TYPE_SWEEP );
        // Unlike the other flags this one comes from a system property, and it defaults to true
        // when the property is unset.
        CameraGlobalType.CAMCORDER_MUTE = SystemProperties.getBoolean("ro.camcorder.mute",true);

        // create List for Review time.
        strEntries.clear();
        strValues.clear();
        int i = 0;
        // Each entry is the name of a bool resource; a true bool keeps the entry at the same index
        // in reviewTime and reviewTimeValue. For names [a, b, c] with b false, entries 0 and 2 are
        // kept, so the three arrays must share length and order.
        String[] sreviewTimeValue = r.getStringArray(R.array.reviewTimeFlexEntries);
        for (String name : sreviewTimeValue) {
            Boolean value = r.getBoolean(r.getIdentifier(name, "bool",
                    "com.motorola.camera"));
            // A missing resource name would give identifier 0, and getBoolean on that throws, so
            // every listed name must exist.
            if (value == true) {
                strEntries.add(r.getStringArray(R.array.reviewTime)[i]);
                strValues.add(r.getStringArray(R.array.reviewTimeValue)[i]);
            }
            i++;
        }

        // Both arrays are sized from strEntries because the two lists grow together and always
        // have the same length.
        CameraGlobalType.reviewTimeEntries = new CharSequence[strEntries.size()];
        CameraGlobalType.reviewTimeValues = new CharSequence[strEntries.size()];

        strEntries.toArray(CameraGlobalType.reviewTimeEntries);
        strValues.toArray(CameraGlobalType.reviewTimeValues);

        /*
         * Switch modes for various display size
         */
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Longer side as width and shorter as height, so a 320x480 portrait display becomes width
        // 480 and height 320, the same as landscape.
        int width = (display.getWidth() > display.getHeight() ? display.getWidth() : display.getHeight());
        int height = (display.getWidth() > display.getHeight() ? display.getHeight() : display.getWidth());

        // Premium needs at least 480 by 320 on the long and short sides; 480x320 qualifies,
        // 400x240 does not.
        boolean isPremium = (width >= 480 && height >= 320) ? true : false;
        if (isPremium && CameraGlobalType.cameraDebug)Log.d(TAG, "loadFlexValue() - Based on display size, selecting PREMIUM camera mode");
        else if (CameraGlobalType.cameraDebug)Log.d(TAG, "loadFlexValue() - Based on display size, selecting BASIC camera mode");

        // Small displays lose premium mode, hard-key handling, volume key placement and face
        // tracking.
        if (isPremium == false) {
            CameraGlobalType.camPremium = false;
            CameraGlobalType.camHardKeyPresent = false;
            CameraGlobalType.correctVolumeKeyPlacement = false;
            CameraGlobalType.FACE_TRACKING = false;
        }

        // isDriod2 is true for any maximum capture resolution other than "8m", and then the audio
        // zoom setting is hidden.
        if(isDriod2()){
        	droidDisableFunctions();
        }

        if (CameraGlobalType.cameraDebug)Log.d(TAG, "loadFlexValue() - Exit");
        return 1;
    }
    /*
     * Load the slider data
     */
    public void loadSliderData() {
        /*
         * ---Loading the slider data for Light selection
         */
        mLightImgResources = new ArrayList<Integer>();
        mLightGridDataArray = new ArrayList<DialogGridData>();
        String titleStringData[]=mContext.getResources().getStringArray(R.array.LightTitle);
        String imgData[] = mContext.getResources().getStringArray(R.array.LightImg);
        int gridSize;
        // With a xenon flash only the first two light entries are used; otherwise all of them, so
        // LightImg must be at least as long as LightTitle.
        if (CameraGlobalType.FLASH) {
            gridSize = 2;
        }else {
            gridSize = titleStringData.length;
        }
        for (int ind = 0; ind < gridSize; ind++) {
            // getIdentifier returns 0 when no drawable has that name, and that 0 is stored as the
            // image id.
            mLightImgResources.add(mContext.getResources().getIdentifier(
                    imgData[ind], "drawable", "com.motorola.camera"));
            mLightGridDataArray.add(ind,new DialogGridData(titleStringData[ind],mLightImgResources.get(ind)));
        }

        /*
         * ---Loading the slider data for Flash selection
         */
        mFlashImgResources = new ArrayList<Integer>();
        mFlashGridDataArray = new ArrayList<DialogGridData>();
        titleStringData = mContext.getResources().getStringArray(R.array.FlashTitle);
        imgData = mContext.getResources().getStringArray(R.array.FlashImg);
        // Flash entries are not filtered; every title gets an image at the same index, so FlashImg
        // must be at least as long as FlashTitle.
        gridSize = titleStringData.length;
        Log.d(TAG, "gridSize" + gridSize);
        Log.d(TAG, "titleStringData" + titleStringData);
        for (int ind = 0; ind < gridSize; ind++) {
            mFlashImgResources.add(mContext.getResources().getIdentifier(
                    imgData[ind], "drawable", "com.motorola.camera"));
            mFlashGridDataArray.add(ind,new DialogGridData(titleStringData[ind],mFlashImgResources.get(ind)));
        }

        /*
         * ---Load default slider data for PICTURE MODES
         */
        mPictureModesImgResources = new ArrayList<Integer>();
        mPictureModesGridDataArray = new ArrayList<DialogGridData>();
        titleStringData = mContext.getResources().getStringArray(R.array.PictureModeTitle);
        imgData = mContext.getResources().getStringArray(R.array.PictureModeImg);
        int[] values = mContext.getResources().getIntArray(R.array.PictureModeValue);
        mPictureModesValue = new int[values.length];
        gridSize = titleStringData.length;
        int arrayIndex = 0;
        // Modes the current camera cannot do are skipped, and arrayIndex packs the kept ones
        // together. For values [A, MULTI_SHOT, B] with multishot off, the values become [A, B, 0]
        // and the grid holds two entries.
        for (int ind = 0; ind < gridSize; ind++) {
            // Skip the modes the current camera does not support
            if ((values[ind] == CameraGlobalType.CAM_MODE_MULTI_SHOT && !mCurrCamSetting.isMultishotEnable()) ||
                (values[ind] == CameraGlobalType.CAM_MODE_PANORAMA && !mCurrCamSetting.isPanoramaFeatureEnable()) ||
                (values[ind] == CameraGlobalType.CAM_MODE_SELF_SHOT && !mCurrCamSetting.isFaceDetectionEnable()) ||
                (values[ind] == CameraGlobalType.CAM_MODE_HDR && !mCurrCamSetting.isHDRSupported()) ||
                (values[ind] == CameraGlobalType.CAM_MODE_AUTOTIMER && !mAutoTimerCaptureSupported)) {
                continue;
            } else {
                mPictureModesValue[arrayIndex] = values[ind];
                mPictureModesImgResources.add(mContext.getResources().getIdentifier(
                        imgData[ind], "drawable", "com.motorola.camera"));
                // The image is fetched by arrayIndex, not ind, because the image list is packed
                // the same way as the grid.
                mPictureModesGridDataArray.add(arrayIndex, new DialogGridData(titleStringData[ind],mPictureModesImgResources.get(arrayIndex)));
                arrayIndex++;
            }
        }

        /*
         *
         * ---Load the auto timer images and values
         *
         */
        titleStringData = mContext.getResources().getStringArray(R.array.AutoTimerImg);
        // Only the image names are mapped here; timer values come from a separate array and pair
        // with images by index.
        mAutoTimerImgResources = new int[titleStringData.length];
        mAutoTimerValue = mContext.getResources().getIntArray(R.array.AutoTimerValue);
        for (int i = 0; i < titleStringData.length; i++) {
            mAutoTimerImgResources[i] = mContext.getResources().getIdentifier(
                    titleStringData[i], "drawable", "com.motorola.camera");
        }

        /*
         * ---Loading the slider data for Modes selection VIDEO
         */
        mVideoModesImgResources = new ArrayList<Integer>();
        mVideoModesGridDataArray = new ArrayList<DialogGridData>();
        titleStringData = mContext.getResources().getStringArray(R.array.VideoModeTitle);
        imgData = mContext.getResources().getStringArray(R.array.VideoModeImg);
        values = mContext.getResources().getIntArray(R.array.VideoModeValue);
        mVideoModesValue = new int[values.length];
        gridSize = titleStringData.length;
        arrayIndex = 0;
        String stringSlowMotion = mContext.getResources().getString(R.string.slowmotion);
        String stringFastMotion = mContext.getResources().getString(R.string.fastmotion);
        for (int ind = 0; ind < gridSize; ind++) {
            // Slow and fast motion are found by comparing the localized titles, ignoring case, not
            // by value, so the titles must match those strings exactly.
            if (!mVideoModesSupported &&
                (titleStringData[ind].equalsIgnoreCase(stringSlowMotion)||
                 titleStringData[ind].equalsIgnoreCase(stringFastMotion))) {
                continue;
            }
            mVideoModesValue[arrayIndex] = values[ind];
            mVideoModesImgResources.add(mContext.getResources().getIdentifier(
                    imgData[ind], "drawable", "com.motorola.camera"));
             mVideoModesGridDataArray.add(arrayIndex,new DialogGridData(titleStringData[ind],mVideoModesImgResources.get(arrayIndex)));
            arrayIndex++;
        }

        /*
         * ---Loading the slider data for Effects selection
         */
        if (mCurrCamSetting.getSupportedEffects() != null &&
        		mCurrCamSetting.getSupportedEffects().length() > 1) {
        	mEffectsListDataArray = new ArrayList<DialogListData>();
            // The count comes from the effect values, but titles are fetched by the same index, so
            // both lists must be at least this long.
            gridSize = mCurrCamSetting.getSupportEffectsValues().size();
            for(int ind = 0; ind < gridSize; ++ind)
            {
                mEffectsListDataArray.add(ind,new DialogListData(mCurrCamSetting.getSupportEffectsTitle().get(ind)));
            }
        }

        /*
         * ---Loading the slider data for Scenes selection
         */
        mScenesGridDataArray = new ArrayList<DialogGridData>();
        mScenesImgResources = new ArrayList<Integer>();
        titleStringData = mContext.getResources().getStringArray(R.array.ScenesTitleText);
        imgData = mContext.getResources().getStringArray(R.array.ScenesImg);
        gridSize = titleStringData.length;
        for(int ind = 0; ind < gridSize; ++ind)
        {
            mScenesImgResources.add(mContext.getResources().getIdentifier(
                    imgData[ind], "drawable", "com.motorola.camera"));
            mScenesGridDataArray.add(ind,new DialogGridData(titleStringData[ind], mScenesImgResources.get(ind)));
        }

        /* audio scenes values come as a comma separated list.
         * Slider scene entries are chosen from audio scenes values. If title matches
         * then it will be visible on Scene dialog.
         */
        if(mIsAudioScenesSupported)
        {
            String tempscenes[] = mAudioScenesValues.split(",");
            /*
             * ---Loading the slider data for Video Scenes selection
            */
            mVScenesGridDataArray = new ArrayList<DialogGridData>();
            mVScenesImgResources = new ArrayList<Integer>();
            audioScenesValues = new ArrayList<String>();
            titleStringData = mContext.getResources().getStringArray(R.array.AudioScenesTitleVideoText);
            imgData = mContext.getResources().getStringArray(R.array.AudioScenesImg);
            String slidersceneValue[] = mContext.getResources().getStringArray(R.array.AudioScenesTitleVideo);
            gridSize = titleStringData.length;
            int audioarrayIndex = 0;
            for(int i = 0; i < gridSize; ++i){
                for(int ind = 0; ind < tempscenes.length; ++ind){
                    // Each device entry is compared exactly, so a repeated entry in the device
                    // list adds the same scene twice.
                    if(slidersceneValue[i].equals(tempscenes[ind])){
                        audioScenesValues.add(tempscenes[ind]);
                        mVScenesImgResources.add(mContext.getResources().getIdentifier(
                                imgData[i], "drawable", "com.motorola.camera"));
                        mVScenesGridDataArray.add(audioarrayIndex,new DialogGridData(titleStringData[i], mVScenesImgResources.get(audioarrayIndex)));
                        audioarrayIndex++;
                    }
                }
            }
        }else {
            /*
             * ---Load default slider data for Video Scenes selection
             */
            mVScenesGridDataArray = new ArrayList<DialogGridData>();
            mVScenesImgResources = new ArrayList<Integer>();
            titleStringData = mContext.getResources().getStringArray(R.array.ScenesTitleVideoText);
            imgData = mContext.getResources().getStringArray(R.array.VideoScenesImg);
            gridSize = titleStringData.length;
            for(int ind = 0; ind < gridSize; ++ind)
            {
                mVScenesImgResources.add(mContext.getResources().getIdentifier(
                        imgData[ind], "drawable", "com.motorola.camera"));
                mVScenesGridDataArray.add(ind,new DialogGridData(titleStringData[ind], mVScenesImgResources.get(ind)));
            }
        }
    }
   /*
    * Load Run time Properties
    */
    public void loadCommonRunTimeProperties(){
        String shutterToneUI = "0";
        shutterToneUI = SystemProperties.get("ro.media.capture.shuttertone", "0");
        String ForceShutterTone = "0";
        ForceShutterTone = SystemProperties.get("ro.camera.sound.forced", "0");
        // The shutter tone menu is enabled only when capture tone is "1" and forced sound is "0";
        // a device that forces the sound never gets the menu.
        if(shutterToneUI.equals("1") && ForceShutterTone.equals("0")) {
            CameraGlobalType.SHUTTER_TONE_MENU_ENABLED = true;
        }
        if(SystemProperties.getBoolean("ro.camcorder.zoom", false) == true)
        {
            Log.d(TAG, "Camcorder zoom supported");
            setCamcorderZoomSupported(true);
            // The video-modes property is read only when camcorder zoom is on, so without zoom the
            // slow and fast motion modes stay available.
            if (SystemProperties.getBoolean("ro.camcorder.videoModes", true) == false)
                setVideoModesSupported(false);
        }
        // Assigned on every call, unlike the shutter tone flag, so the property can also turn this
        // menu off.
        CameraGlobalType.SHUTTER_ANIM_MENU_ENABLED = SystemProperties.getBoolean("ro.camera.shutteranimation", false);
    }

    /**
     * Marks the attributes changed; the value reaches storage only when save() runs.
     */
    public void setSDPlug(boolean value) {
        mAttrsChanged = true;
        mHasSDPluged = value;
    }

    public boolean getSDPlug() {
        return mHasSDPluged;
    }

    /**
     * Kept only in memory and not written by save(), so it resets to "0" in a new instance.
     */
    private String mReviewTime = "0";

    public String getReviewTime() {
        return mReviewTime;
    }

    /**
     * Example: app mode 1 returns the camcorder slot, and app mode 2 returns -1.
     */
    public int getCurrentCameraMode() {
        return (currentAppMode == 0 ? currentMode : currentAppMode == 1 ? currentModeV : -1);
    }

    public int getCurrentAutoTimer() {
        return currentAutoTimer;
    }

    /**
     * Searches the mode values for the current app mode and returns the first matching index, or
     * -1 when there is no match or loadSliderData has not run yet.
     */
    public int getPositionFromMode(int mode) {
        int[] modes = getModesValueEntries();
        int pos = -1;
        if (modes != null) {
            for (int i=0;i<modes.length;i++) {
                if (mode == modes[i]) {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * A timer of 0 returns -1 without searching; otherwise the first matching index, or -1. The
     * timer array is not checked for null, so loadSliderData must run first.
     */
    public int getPositionFromAutoTimer(int timer) {
        int[] timers = getAutoTimerValueEntries();
        int pos = -1;
        if (timer != 0) {
            for (int i=0;i<timers.length;i++) {
                if (timer == timers[i]) {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    public synchronized int getCurrentAppMode() {
        return currentAppMode;
    }

    public void setCurrentAutoTimer(int timer) {
        currentAutoTimer = timer;
    }

    /**
     * In camera app mode the four video modes go to the camcorder slot and all other modes to the
     * camera slot; in any other app mode every mode goes to the camcorder slot. The mode is then
     * passed to both cameras' settings.
     */
    public void setCurrentMode(int mode) {
        if (currentAppMode == 0) {
            // Camcorder modes are kept apart from the camera modes
            if (mode == CameraGlobalType.CAM_MODE_FAST_MOTION || mode == CameraGlobalType.CAM_MODE_SLOW_MOTION ||
                mode == CameraGlobalType.CAM_MODE_NORMAL_VIDEO_MODE || mode == CameraGlobalType.CAM_MODE_MMS) {
                // Logs the slot's value from before the assignment.
                Log.v(TAG, "setCurrentMode: " + currentModeV);
                currentModeV = mode;
            } else {
                currentMode = mode;
            }
        } else {
            if (currentAppMode == 1) {
                Log.v(TAG, "setCurrentMode" + currentModeV);
                currentModeV = mode;
            } else {
                Log.v(TAG, "setCurrentMode" + currentModeV);
                currentModeV = mode;
            }
        }
        // Both cameras get the mode whichever one is active, so switching cameras keeps the same
        // mode.
        mBackCamSetting.setCurrentMode(mode);
        if (mFrontCamSetting != null) {
            mFrontCamSetting.setCurrentMode(mode);
        }
    }

    // Camera interfaces

    public boolean addNewTag(String tag) {
        mAttrsChanged = true;
        boolean result = false;
        try{
            tags.add(tag);
            result = true;
        }catch(Exception e){
        }
        return result;
    }

    public void clearTags() {
        mAttrsChanged = true;
        tags.clear();
    }

    /**
     * Returns the live list, so callers' changes reach saved state without setting mAttrsChanged.
     */
    public List<String> getAllTags() {
        return tags;
    }

    /*
     * search gallery package and determine if loc tag should be written to DB
     */
    private boolean shouldWriteLocTagToDB() {
        boolean shouldWrite = true;
        try {
            PackageInfo CGpkgInfo = ((Activity)mContext).getPackageManager().getPackageInfo("com.motorola.blurgallery", PackageManager.GET_META_DATA);
            if (CGpkgInfo != null) {
                if (CameraGlobalType.cameraDebug)Log.d(TAG, "Connected Gallery Package found so should NOT write Location tag to DB......");
                shouldWrite = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (CameraGlobalType.cameraDebug)Log.d(TAG, "Connected Gallery Package not found so should write Location tag to DB......");
            shouldWrite = true;
        }
        return shouldWrite;
    }

    // return the tags that need to be inserted in DB
    public List<String> getTagsListForDB() {
        List<String> tagsToDB = new ArrayList<String>();
        if (isLocationOn && currentAddress != null && shouldWriteLocTagToDB)
            tagsToDB.add(currentAddress);
        if (isKeyWordTagsOn)
            tagsToDB.addAll(tags);
        return tagsToDB;
    }

    /**
     * Unlike getTagsListForDB this ignores the gallery check. Each tag gets a leading space, so
     * address "A" with tags [x, y] gives "A x y", and no address gives " x y".
     */
    public String getTagsString() {
        StringBuffer keywords = new StringBuffer();

        if (isLocationOn && currentAddress!=null) {
            keywords.append(currentAddress);
        }
        if (isKeyWordTagsOn) {
            if (tags.size() > 0) {
                for (int i=0; i<tags.size(); i++) {
                    keywords.append(" ").append(tags.get(i));
                }
            }
        }
        if (CameraGlobalType.cameraDebug)Log.d(TAG, "CamSetting:getTagsString: return tags="+keywords);
        return keywords.toString();
    }


    /**
     * The main handler is notified with what=UPDATE_LOCATION_SETTING only after setHandler has
     * supplied one.
     */
    public void setLocationOn(Boolean on) {
        mAttrsChanged = true;
        isLocationOn = on;
        if (mMainHandler != null) {
        	mMainHandler.sendEmptyMessage(CameraGlobalType.UPDATE_LOCATION_SETTING);
        }
    }

    public void setEulaShown(Boolean shown) {
        mAttrsChanged = true;
        isEulaShown = shown;
    }

    public void setKeyWordsTagsOn(Boolean on) {
        mAttrsChanged = true;
        isKeyWordTagsOn = on;
    }

    public synchronized boolean isCamcorderZoomSupported() {
        return mCamcorderZoomSupported;
    }

    public synchronized void setCamcorderZoomSupported(boolean camcorderZoomSupported) {
        mCamcorderZoomSupported = camcorderZoomSupported;
    }

    public boolean isVideoModesSupported() {
        return mVideoModesSupported;
    }

    public void setVideoModesSupported(boolean videoModesSupported) {
        mVideoModesSupported = videoModesSupported;
    }

    public void setAutoShare(Boolean on) {
        mAttrsChanged = true;
        isAutoShareOn = on;
    }

    /**
     * Any integer is stored as given; only getLocStatus reads it back.
     */
    public void setSearchingLoc(int status) {
        mAttrsChanged = true;
        locStatus = status;
    }

    public int getLocStatus() {
        return locStatus;
    }

    public boolean isCameraLaunchedFromCamcorder() {
        return cameraLaunchedFromCamcorder;
    }

    public void setCameraLaunchFromCamcorderFlag(boolean value) {
        cameraLaunchedFromCamcorder = value;
    }


    // Common interfaces for com.motorola.Camera
    public boolean isLocationOn() {
        return isLocationOn;
    }

    public boolean isEulaShown() {
        return isEulaShown;
    }

    public boolean isKeyWordTagsOn() {
        return isKeyWordTagsOn;
    }

    public boolean isAutoShare() {
        return isAutoShareOn;
    }

    public boolean isInServiceMode() {
        return mIsServiceMode;
    }

    /**
     * Sets the shared flag and then forwards it to both cameras so they agree.
     */
    public void setServiceMode(boolean setting) {
        mIsServiceMode = setting;
        mBackCamSetting.setServiceMode(setting);
        if (mFrontCamSetting != null) {
            mFrontCamSetting.setServiceMode(setting);
        }
    }

    public boolean isReturnFromTag() {
        return mReturnFromTag;
    }

    public void setReturnFromTag(boolean setting) {
        mReturnFromTag = setting;
    }

    public void setLastCameraMode(int mode) {
        lastCameraMode = mode;
    }

    public int getLastCameraMode() {
        return lastCameraMode;
    }

    public void setLastCamcorderMode(int mode) {
        lastCamcorderMode = mode;
    }

    public int getLastCamcorderMode() {
        return lastCamcorderMode;
    }
    /**
     * Returns false while the mute setting is hidden, even if a true value was saved earlier.
     */
    public boolean isAudioMuted() {
        return CameraGlobalType.SHOW_MUTE_AUDIO_SETTING ?
                mPreferences.getBoolean(KEY_MUTE_AUDIO, CameraGlobalType.MUTE_AUDIO) : false;
    }
    /**
     * Not gated by SHUTTER_TONE_MENU_ENABLED, so a saved value applies even when the menu is
     * hidden.
     */
    public boolean getShutterToneOn() {
        return mPreferences.getBoolean(KEY_SHUTTER_TONE_SWITCH, CameraGlobalType.SHUTTER_TONE_ENABLED);
    }

    /**
     * Returns false whenever the animation menu is off, whatever was saved.
     */
    public boolean getShutterAnimation() {
        return CameraGlobalType.SHUTTER_ANIM_MENU_ENABLED ?
                mPreferences.getBoolean(KEY_SHUTTER_ANIMATION, false) : false;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(String ad) {
        currentAddress = ad;
    }
    public boolean isDualCameraSupported() {
        return internalCameraSupported;
    }

    public void setDualCameraSuport(boolean support) {
        internalCameraSupported = support;
    }

    /**
     * Asks the mount service for the volume paths and sets mFeatureDualVol when the alternate
     * storage path is among them. If the service is missing or the call fails, the flag keeps its
     * previous value.
     */
    public static void getSetInternalStorageFeatureAvailable() {
        IMountService ms = IMountService.Stub.asInterface(ServiceManager.getService("mount"));
        if (ms != null) {
            try {
                String[] VolumeList = ms.getVolumeList();
                if (VolumeList != null) {
                    for(int counter = 0; counter < VolumeList.length; counter++){
                        Log.d(TAG, "VolumeList " + VolumeList[counter]);
                        if (SDCARD_EXT.equals(VolumeList[counter])) {
                            mFeatureDualVol = true;
                            break;
                        }
                    }
                }
                Log.d(TAG, "Dual Volume Available? " + mFeatureDualVol);
             } catch (RemoteException ex) {
                 ex.printStackTrace();
           }
        }
    }

    /**
     * commit() writes at once and blocks the caller until the write is done.
     */
    public void setCurrentStorageLocation(int location) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_STORAGE_LOCATION, Integer.toString(location));
        editor.commit();

    }

    /**
     * A missing key reads as "0", which is INTERNAL_MMC, and a non-numeric string falls back to
     * INTERNAL_MMC. Any other integer, such as 5, is returned unchanged.
     */
    public int getCurrentStorageLocation() {
        // First check if the Setting preference value is available.
        int result = INTERNAL_MMC;
        try {
                result = Integer.valueOf(mPreferences.getString(KEY_STORAGE_LOCATION,"0"));
            } catch (NumberFormatException e) {
            result = INTERNAL_MMC; //Default to internal
            }
        return result;
    }

    /**
     * Only INTERNAL_MMC maps to the primary external storage path; EXTERNAL_MMC and any other
     * stored number map to the alternate one.
     */
    public String getCurrentStorageDirectory() {
            int location = getCurrentStorageLocation();
        return (location == INTERNAL_MMC ?
            Environment.getExternalStorageDirectory().toString() :
            MotoEnvironment.getExternalAltStorageDirectory().toString());
    }

    /**
     * Returns false only when the maximum capture resolution property is exactly "8m".
     */
    public static boolean isDriod2(){
        String highCamRes = SystemProperties.get("ro.media.capture.maxres");
        boolean isDroid2;
        if(highCamRes.equals("8m"))
        {
          isDroid2 = false;
        }
        else
        {
            isDroid2 = true;
        }

        Log.d(TAG, "Droid2 isDroid2 in setting" + highCamRes);
        Log.d(TAG, "Droid2 isDroid2 in setting" + isDroid2);

        return isDroid2;
    }


    /**
     * Hides the audio zoom setting; loadFlexValue calls this after reading that flag from
     * resources, so the resource value is overridden.
     */
    public static void droidDisableFunctions(){
        CameraGlobalType.SHOW_AUDIO_ZOOM_SETTING = false;
        Log.d(TAG, "Droid2 disabel the Droid2 720p");
     }


    /**
     * App mode 0 gets the flash list and any other app mode the light list; both are null until
     * loadSliderData runs.
     */
    public ArrayList<DialogGridData> getFlashDataEntries() {

        return (currentAppMode == 0 ? mFlashGridDataArray : mLightGridDataArray);
    }

    /**
     * Uses the same app-mode switch as the other list getters, so positions from
     * getPositionFromMode match getModesDataEntries.
     */
    public int[] getModesValueEntries() {
        return (currentAppMode == 0 ? mPictureModesValue : mVideoModesValue);
    }

    public int[] getAutoTimerValueEntries() {
        return mAutoTimerValue;
    }

    public int[] getAutoTimerImgEntries() {
        return mAutoTimerImgResources;
    }
    public ArrayList<DialogGridData> getModesDataEntries() {
        return (currentAppMode == 0 ? mPictureModesGridDataArray : mVideoModesGridDataArray);
    }
    /**
     * Null until loadSliderData finds supported effects.
     */
    public ArrayList<DialogListData> getEffectsDataEntries() {
        return mEffectsListDataArray;
    }

    /**
     * In camcorder mode this is either the audio scene list or the default video scene list,
     * depending on the audio scenes flag when loadSliderData last ran.
     */
    public ArrayList<DialogGridData> getScenesDataEntries() {
        return (currentAppMode == 0 ? mScenesGridDataArray : mVScenesGridDataArray);
    }

    //Values for camcorder audioscenes
    public void setSupportedAudioScenes(String audioScenes) {
        mAudioScenesValues = audioScenes;

    }

    /**
     * Null until loadSliderData has run with audio scenes supported.
     */
    public List<String> getAudioScenesValues() {
        return audioScenesValues;
    }

    /**
     * Writes a static, so it also affects instances built later; it applies on the next
     * loadSliderData.
     */
    public void setAudioScenesSupported( boolean supported) {
        mIsAudioScenesSupported = supported;

    }

    public boolean isAudioScenesSupported() {
        return mIsAudioScenesSupported;
    }

    /**
     * From here on most methods forward unchanged to the current camera's settings and fail if no
     * camera has been selected.
     */
    @Override
    public void setServiceModeResolution(String value) {
        mCurrCamSetting.setServiceModeResolution(value);
    }

    @Override
    public void setCurrentVideoRes(String newRes) {
    	mCurrCamSetting.setCurrentVideoRes(newRes);
    }

    @Override
    public String getCurrentSingleShotResDimension() {
    	return mCurrCamSetting.getCurrentSingleShotResDimension();
    }

    @Override
    public String getCurrentSingleShotRes() {
    	return mCurrCamSetting.getCurrentSingleShotRes();
    }

    @Override
    public String getNormalModePicResolution() {
    	return mCurrCamSetting.getNormalModePicResolution();
    }

    @Override
    public void setCurrentSingleShotRes(String newRes) {
    	mCurrCamSetting.setCurrentSingleShotRes(newRes);
    }

    @Override
    public void setCurrentBurstModeRes(String newRes) {
    	mCurrCamSetting.setCurrentBurstModeRes(newRes);
    }

    @Override
    public String getCurrentIsoValue() {
    	return mCurrCamSetting.getCurrentIsoValue();
    }

    @Override
    public void setCurrentIsoValue(String newIso) {
    	mCurrCamSetting.setCurrentIsoValue(newIso);
    }

    @Override
    public String getCurrentExpValue() {
    	return mCurrCamSetting.getCurrentExpValue();
    }

    @Override
    public void setCurrentExpValue(String newExp) {
    	mCurrCamSetting.setCurrentExpValue(newExp);
    }

    @Override
    public int getMinExpCompensationIndex() {
    	return mCurrCamSetting.getMinExpCompensationIndex();
    }

    @Override
    public void setMinExpCompensationIndex(int minEI) {
    	mCurrCamSetting.setMinExpCompensationIndex(minEI);
    }

    @Override
    public int getMaxExpCompensationIndex() {
    	return mCurrCamSetting.getMaxExpCompensationIndex();
    }

    @Override
    public void setMaxExpCompensationIndex(int maxEI) {
    	mCurrCamSetting.setMaxExpCompensationIndex(maxEI);
    }

    @Override
    public void setCurrentStitchMode(String mode) {
    	mCurrCamSetting.setCurrentStitchMode(mode);
    }

    @Override
    public void setCurrentFlash(int flash) {
    	mCurrCamSetting.setCurrentFlash(flash);
    }

    @Override
    public boolean isInScroll() {
    	return mCurrCamSetting.isInScroll();
    }

    @Override
    public void setInScroll(boolean setting) {
    	mCurrCamSetting.setInScroll(setting);
    }

    @Override
    public float getFocusViewWidth() {
    	return mCurrCamSetting.getFocusViewWidth();
    }

    @Override
    public float getFocusViewHeight() {
    	return mCurrCamSetting.getFocusViewHeight();
    }

    @Override
    public void setFocusViewWidth(float val) {
    	mCurrCamSetting.setFocusViewWidth(val);
    }

    @Override
    public void setFocusViewHeight(float val) {
    	mCurrCamSetting.setFocusViewHeight(val);
    }

    public void setZoomSupport(boolean support) {
    	mCurrCamSetting.setZoomSupport(support);
    }

    public boolean isZoomSupported() {
    	return mCurrCamSetting.isZoomSupported();
    }

    @Override
    public int getZoomNum() {
    	return mCurrCamSetting.getZoomNum();
    }

    @Override
    public int getCurrentScene() {
    	return mCurrCamSetting.getCurrentScene();
    }

    @Override
    public int getCurrentEffect() {
    	return mCurrCamSetting.getCurrentEffect();
    }

    @Override
    public int getCurrentFlash() {
    	return mCurrCamSetting.getCurrentFlash();
    }

    @Override
    public String getPicResolution() {
    	return mCurrCamSetting.getPicResolution();
    }

    @Override
    public void setMaxPicResolution(String max) {
    	mCurrCamSetting.setMaxPicResolution(max);
    }

    @Override
    public String getMaxPicResolution() {
    	return mCurrCamSetting.getMaxPicResolution();
    }

    @Override
    public void setMinPicResolution(String min) {
    	mCurrCamSetting.setMinPicResolution(min);
    }

    @Override
    public String getMinPicResolution() {
    	return mCurrCamSetting.getMinPicResolution();
    }

    @Override
    public String getSensorVidResList() {
    	return mCurrCamSetting.getSensorVidResList();
    }

    @Override
    public void setSensorVidResList(String vidRes) {
    	mCurrCamSetting.setSensorVidResList(vidRes);
    }

    @Override
    public String getFocusModes() {
    	return mCurrCamSetting.getFocusModes();
    }

    @Override
    public void setFocusModes(String modes) {
    	mCurrCamSetting.setFocusModes(modes);
    }

    @Override
    public String getFlashModes() {
    	return mCurrCamSetting.getFlashModes();
    }

    @Override
    public void setFlashModes(String modes) {
    	mCurrCamSetting.setFlashModes(modes);
    }

    @Override
    public String getIsoValues() {
    	return mCurrCamSetting.getIsoValues();
    }

    @Override
    public void setIsoValues(String isoV) {
    	mCurrCamSetting.setIsoValues(isoV);
    }

    @Override
    public String getStitchMode() {
    	return mCurrCamSetting.getStitchMode();
    }

    public void loadAutoDetectValues() {
    	mCurrCamSetting.loadAutoDetectValues();
    }

    public boolean isAudioZoomOn() {
    	return mCurrCamSetting.isAudioZoomOn();
    }

    public void setAudioZoom(boolean toggle) {
    	mCurrCamSetting.setAudioZoom(toggle);
    }

    /**
     * Reads the shared preference directly rather than asking the current camera.
     */
    public boolean isFaceTrackingOn() {
        return mPreferences.getBoolean(KEY_FACE_TRACKING, false);
    }

    public void setFaceTracking(boolean toggle) {
    	mCurrCamSetting.setFaceTracking(toggle);
    }

    public void setVideoResolutionService(String res) {
    	mCurrCamSetting.setVideoResolutionService(res);
    }

    public String getVideoResolution() {
    	return mCurrCamSetting.getVideoResolution();
    }

    public void setMultishotEnable(boolean enabled) {
    	mCurrCamSetting.setMultishotEnable(enabled);
    }

    public void setFaceDetectionEnable(boolean enabled) {
    	mCurrCamSetting.setFaceDetectionEnable(enabled);
    }

    public boolean isMultishotEnable() {
    	return mCurrCamSetting.isMultishotEnable();
    }

    public boolean isFaceDetectionEnable() {
    	return mCurrCamSetting.isFaceDetectionEnable();
    }

    /**
     * The zoom value is ignored when the current camera reports no zoom support.
     */
    public void setZoomNum(int num) {
    	if (mCurrCamSetting.isZoomSupported()) {
    		mCurrCamSetting.setZoomNum(num);
    	}
    }

    public void setDefaultZoomValue() {
    	mCurrCamSetting.setDefaultZoomValue();
    }

    public void setCurrentScene(int scene) {
    	mCurrCamSetting.setCurrentScene(scene);
    }

    public void setCurrentEffect(int effect) {
    	mCurrCamSetting.setCurrentEffect(effect);
    }

    public boolean isInfiniteFocus() {
    	return mCurrCamSetting.isInfiniteFocus();
    }

    public String getcurrentISO() {
    	return mCurrCamSetting.getcurrentISO();
    }

    public String getcurrentExposure() {
    	return mCurrCamSetting.getcurrentExposure();
    }

    public void setVideoBitrate(int bitrate) {
    	mCurrCamSetting.setVideoBitrate(bitrate);
    }

    public int getVideoBitrate() {
    	return mCurrCamSetting.getVideoBitrate();
    }

    public void setAudioBitrate(int bitrate) {
    	mCurrCamSetting.setAudioBitrate(bitrate);
    }

    public int getAudioBitrate() {
    	return mCurrCamSetting.getAudioBitrate();
    }

    public void setSupportedScenes(String supportedScenes) {
    	mCurrCamSetting.setSupportedScenes(supportedScenes);
    }

    public String getSupportedScenes() {
    	return mCurrCamSetting.getSupportedScenes();
    }

    public void setSupportedEffects(String effects) {
    	mCurrCamSetting.setSupportedEffects(effects);
    }

    public String getSupportedEffects() {
    	return mCurrCamSetting.getSupportedEffects();
    }

    public List<String> getSupportEffectsValues() {
    	return mCurrCamSetting.getSupportEffectsValues();
    }

    public void setPanoramaFeatureEnable() {
    	mCurrCamSetting.setPanoramaFeatureEnable();
    }

    public boolean isPanoramaFeatureEnable() {
    	return mCurrCamSetting.isPanoramaFeatureEnable();
    }

    public boolean isTorchSupported() {
    	return mCurrCamSetting.isTorchSupported();
    }

    public void setTorchSupported(boolean support) {
    	mCurrCamSetting.setTorchSupported(support);
    }

    public int getSceneCountCamera() {
    	return mCurrCamSetting.getSceneCountCamera();
    }

    public int getSceneCountCamcorder() {
    	return mCurrCamSetting.getSceneCountCamcorder();
    }

    public int getModeCount() {
    	return mCurrCamSetting.getModeCount();
    }

    public int getModeCountCamcorder() {
    	return mCurrCamSetting.getModeCountCamcorder();
    }

    @Override
    public String getPanoramaResolutionValue() {
    	return mCurrCamSetting.getPanoramaResolutionValue();
    }

    @Override
    public void setPanoramaResolutionValue(String resValue) {
    	mCurrCamSetting.setPanoramaResolutionValue(resValue);
    }

    @Override
    public String getCurrentPanResDimension() {
    	return mCurrCamSetting.getCurrentPanResDimension();
    }

    @Override
    public void setCurrentPanResDimension(String currPanResDim) {
    	mCurrCamSetting.setCurrentPanResDimension(currPanResDim);
    }

    @Override
    public String getMaxPanResDimension() {
    	return mCurrCamSetting.getMaxPanResDimension();
    }

    @Override
    public void setMaxPanResDimension(String maxPanResDim) {
    	mCurrCamSetting.setMaxPanResDimension(maxPanResDim);
    }

    @Override
    public String getMaxPanResolutionValue() {
    	return mCurrCamSetting.getMaxPanResolutionValue();
    }

    @Override
    public String getCurrentVideoResDimensions() {
    	return mCurrCamSetting.getCurrentVideoResDimensions();
    }

    public CharSequence[] getPicResolutionValues() {
    	return mCurrCamSetting.getPicResolutionValues();
    }

    public Integer[] getPicResolutionImgs() {
    	return mCurrCamSetting.getPicResolutionImgs();
    }

    public List<String> getVideoResolutionValues() {
    	return mCurrCamSetting.getVideoResolutionValues();
    }

    public int[] getVideoResolutionImgs() {
    	return mCurrCamSetting.getVideoResolutionImgs();
    }

    public CharSequence[] getPicResolutionEntries() {
    	return mCurrCamSetting.getPicResolutionEntries();
    }

    public CharSequence[] getVideoResolutionEntries() {
    	return mCurrCamSetting.getVideoResolutionEntries();
    }

    public List<CharSequence> getVideoResolutionSummaries() {
    	return mCurrCamSetting.getVideoResolutionSummaries();
    }

    public List<CharSequence> getAllowedISOValues() {
    	return mCurrCamSetting.getAllowedISOValues();
    }

    public List<CharSequence> getAllowedExpValues() {
    	return mCurrCamSetting.getAllowedExpValues();
    }

    @Override
    public void enableAutoFocus() {
        mCurrCamSetting.enableAutoFocus();
    }

    @Override
    public boolean isAutoFocusSupported() {
        return mCurrCamSetting.isAutoFocusSupported();
    }

    public void enableDynamicFocus() {
        mCurrCamSetting.enableDynamicFocus();
    }

    public boolean isDynamicFocusSupported() {
        return mCurrCamSetting.isDynamicFocusSupported();
    }

    @Override
    public void setCurrentFocusOption(String focus) {
        mCurrCamSetting.setCurrentFocusOption(focus);
    }

    @Override
    public String getFocusOption() {
        return mCurrCamSetting.getFocusOption();
    }

    @Override
    public boolean isContinuousFocusEnabled() {
        return mCurrCamSetting.isContinuousFocusEnabled();
    }

    @Override
    public boolean isContinuousFocusSupported() {
        return mCurrCamSetting.isContinuousFocusSupported();
    }

    @Override
    public CameraActivity.Point3F getDisengageFocus() {
        return mCurrCamSetting.getDisengageFocus();
    }
    @Override
    public CameraActivity.Point3F getEngageFocus() {
        return mCurrCamSetting.getEngageFocus();
    }

    @Override
    public long getDisengageTime() {
        return mCurrCamSetting.getDisengageTime();
    }

    @Override
    public long getEngageTime() {
        return mCurrCamSetting.getEngageTime();
    }

    @Override
    public int getSensorMode() {
        return mCurrCamSetting.getSensorMode();
    }

    public void setHDRSupport(boolean supported) {
        mCurrCamSetting.setHDRSupport(supported);
    }

    public boolean isHDRSupported() {
        return mCurrCamSetting.isHDRSupported();
    }

    public boolean isSDEncryptionEnabled() {
        return mCurrCamSetting.isSDEncryptionEnabled();
    }

    public void setCamcorderAESProps(boolean enabled) {
        mCurrCamSetting.setCamcorderAESProps(enabled);
    }

    public void setAESSensorVidResList(String resolutions) {
        mCurrCamSetting.setAESSensorVidResList(resolutions);
    }

    public void setDefaultAESVideoResolution() {
        mCurrCamSetting.setDefaultAESVideoResolution();
    }

    public void setDefaultVideoResolution() {
        mCurrCamSetting.setDefaultVideoResolution();
    }

    public void setImagerOrientation(int orientation) {
        mCurrCamSetting.setImagerOrientation(orientation);
    }

    public int getImagerOrientation() {
        return mCurrCamSetting.getImagerOrientation();
    }

    /**
     * Pass the context reset on to the camera settings and drop
     * our own reference if it is the given context
     * @param context
     */
    @Override
    public synchronized void resetContext(Context context) {
        mBackCamSetting.resetContext(context);
        if (mFrontCamSetting != null) {
            mFrontCamSetting.resetContext(context);
        }
        if (mContext == context) {
            mContext = null;
        }
    }

    @Override
    public synchronized void setCurrentAppMode(Context context, int mode) {
        if (mContext != context) {
            mContext = context;
            mPreferences = mContext.getSharedPreferences("com.motorola.Camera_preferences", Context.MODE_PRIVATE);
        }
        currentAppMode = mode;
        mBackCamSetting.setCurrentAppMode(context, mode);
        if (mFrontCamSetting != null) {
            mFrontCamSetting.setCurrentAppMode(context, mode);
        }
    }

    @Override
    public synchronized void save() {
        mAttrsChanged = false;
        if (CameraGlobalType.cameraDebug)Log.d(TAG, "save() - Enter");

        // Save the Camera setting preference
        SharedPreferences.Editor editor = mPreferences.edit();
        int tagsNum = tags.size();
        // Only tagsNum entries are read back, so tag keys left from an earlier, longer save are
        // ignored.
        editor.putInt("tagsNum", tagsNum);
        for (int i=0; i<tagsNum; i++) {
            String key = "tag"+i;
            editor.putString(key, tags.get(i));
        }
        editor.putBoolean("isLocationOn", isLocationOn);
        editor.putBoolean("isEulaShown", isEulaShown);
        editor.putBoolean("isKeyWordTagsOn", isKeyWordTagsOn);
        editor.putBoolean("isAutoShareOn", isAutoShareOn);

        editor.putBoolean("mHasSDPluged", mHasSDPluged);
        editor.putBoolean("internalCameraSupported", internalCameraSupported);
        editor.putBoolean("mCamcorderZoom", mCamcorderZoomSupported);
        editor.putBoolean("mToolbarOpenStatus", mToolbarOpenStatus);

        // The shared values are committed before the per-camera saves run.
        editor.commit();
        mBackCamSetting.save();
        if (mFrontCamSetting != null) {
            mFrontCamSetting.save();
        }

        if (CameraGlobalType.cameraDebug)Log.d(TAG, "save() - Exit");
    }

    /**
     * From the front camera it goes to the back; from the back or from no selection it goes to the
     * front. With no front camera the result is false and the current camera becomes null.
     */
    public synchronized boolean toggleCamSetting() {
    	mCurrCamSetting = (mCurrCamSetting == mFrontCamSetting) ? mBackCamSetting : mFrontCamSetting;
    	return (mCurrCamSetting != null);
    }

    /**
     * Only BACK_CAM selects the back camera; any other value selects the front. Returns false if
     * that camera is missing.
     */
    public synchronized boolean setSpecificCamSetting(int which) {
        mCurrCamSetting = (which == BACK_CAM) ? mBackCamSetting : mFrontCamSetting;
    	return (mCurrCamSetting != null);
    }

    /**
     * Same choice as setSpecificCamSetting, without changing the current camera.
     */
    public synchronized CamSetting getSpecificCamSetting(int which) {
    	return (which == BACK_CAM) ? mBackCamSetting : mFrontCamSetting;
    }

    /**
     * True only when the back camera is the one selected.
     */
    public synchronized boolean isBackCamera() {
    	return (mBackCamSetting == mCurrCamSetting);
    }

    public synchronized boolean isCurrCamInit() {
    	return (mCurrCamSetting != null);
    }

    /**
     * A null handler is ignored, so once one is set it cannot be cleared here.
     */
    public void setHandler(Handler hdl) {
    	if (hdl != null) {
    		mMainHandler = hdl;
    	}
    }

    public void setToolbarOpenStatus(boolean value) {
    	mToolbarOpenStatus = value;
    }

    public boolean getToolbarOpenStatus() {
    	return mToolbarOpenStatus;
    }

    /**
     * Stored only in memory; save() does not write it.
     */
    public void setReviewTime(String reviewTime) {
        mReviewTime = reviewTime;
    }
}
