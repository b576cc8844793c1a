/*
 * Holds the camera app's settings for the whole process in one instance that is created on first
 * use. It connects three things: the preference screens, the camera device parameters
 * (DeviceSettings) and the video recording profile (ProfileSettings). The capture mode comes from
 * the launching intent or from setSingleshotMode or setCamcorderMode. initDeviceParameter must run
 * with the opened camera's parameters before parametersUpdate, which loads the mode's
 * PreferenceGroup, trims each option list to what the device reports, writes the stored values
 * into DeviceSettings and then applies mode-specific parameters. setSetting handles user edits,
 * writing them through to the device or profile before notifying the registered
 * OnPreferenceChangeListeners. The mode, preference group, display size, rotation and preference
 * listener list are static, so they are shared across the process and survive cleanup.
 */
package com.motorola.camera;

import static com.motorola.camera.Util.DEBUG;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.location.Location;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.camera.CameraKpi.KPI;
import com.motorola.camera.DeviceProperties.DEV_PROP_INT;
import com.motorola.camera.DeviceProperties.DEV_PROP_STR;
import com.motorola.camera.modes.AbstractMode;
import com.motorola.camera.modes.AbstractMode.CAPTURE_MODE;
import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.ui.v3.widgets.AlertPopup;
import com.motorola.cameralib.SystemSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Final, and built only through getInstance, so every caller reads and changes the same device,
 * profile and preference state.
 */
public final class AppSettings {
    private static final String TAG = "MotoCameraSettings";

    /**
     * Preference tree for the current mode's preference resource. It is replaced by
     * parametersUpdate and reloadPreferenceGroup and stays null until one of them runs, which is
     * why many readers below return a default when it is null.
     */
    private static PreferenceGroup mPreferenceGroup;
    private static AppSettings sAppSettings;
    /**
     * Stays null until initDeviceParameter receives non-null camera parameters. Methods that call
     * it without a check require that call to have happened.
     */
    private DeviceSettings mDeviceSettings = null;
    /**
     * Video recording profile. It is always replaced by a new instance when the resolution, the
     * mode or a service intent changes it.
     */
    private ProfileSettings mProfileSettings;
    private PreferenceSettings mPrefSettings;

    private Intent mIntent;
    /**
     * Static, like the mode and the preference group. Set only by setScreenParameters and read
     * back by getRotation and getDisplaySize.
     */
    private static int mDisplayRotation;
    private static Point mDisplaySize;

    /**
     * raw size is the device native size.
     */
    private Point mRawSize;
    /**
     * Id of the camera last passed to initDeviceParameter. Used for profile lookups and for
     * filtering the capture modes this camera allows.
     */
    private int mCameraID;
    private AudioManager mAudioManager = null;
    /**
     * Only stored and returned here, through setLowBattery and hasLowBattery.
     */
    private boolean mLowBattery = false;
    /**
     * Filled in place by Camera.getCameraInfo in initDeviceParameter. Until then, facing and
     * orientation keep the values from the CameraInfo constructor.
     */
    private CameraInfo mCameraInfo;

    private ArrayList<HashMap<String, Object>> mEffectsAdapter;
    /**
     * Created lazily by addOnPreferenceChangeListener and set back to null by cleanup, so every
     * dispatch method checks it for null first.
     */
    protected static ArrayList<OnPreferenceChangeListener> sOnPreferenceChangeListeners;
    /**
     * Unlike the preference listeners, this list belongs to the instance and is not cleared by
     * cleanup.
     */
    private ArrayList<PreviewSizeChangeListener> mPreviewSizeChangeListeners;
    /**
     * After the constructor it is never null, because setSingleshotMode always assigns a mode.
     * Many methods below call it without a null check.
     */
    private static AbstractMode.CAPTURE_MODE mMode;
    private int mNumOfCameras;
    /**
     * Free bytes last reported through updateStorageValue, one counter per storage type. Both are
     * 0 until the first report, and getCurrentSpace picks one of them based on the storage
     * preference.
     */
    private long mInternalMemory;
    private long mExternalMemory;
    private PanoramaManager mPanoramaManager;

    /**
     * Set by setLocationCoordinates. Unlike the address and the status, changing it does not
     * notify listeners.
     */
    private Location mLocation;
    private String mLocationAddress;
    private int mLocationStatus;

    /**
     * Empties the preference listener list and then nulls it, so the next
     * addOnPreferenceChangeListener starts a new list. Preview-size listeners and all settings are
     * kept.
     */
    public void cleanup() {
        // Clear the listeners.
        if (sOnPreferenceChangeListeners != null) {
            sOnPreferenceChangeListeners.clear();
            sOnPreferenceChangeListeners = null;
        }
    }

    /**
     * Creates the settings, upgrades the global preferences and starts in single-shot mode.
     */
    private AppSettings() {
        mEffectsAdapter = new ArrayList<HashMap<String, Object>>();
        mPreviewSizeChangeListeners = new ArrayList<PreviewSizeChangeListener>();
        mCameraInfo = new CameraInfo();
        mInternalMemory = 0;
        mExternalMemory = 0;
        mProfileSettings = new ProfileSettings();
        // Global preferences are upgraded once, when the single instance is built. Per-camera
        // local preferences are upgraded later in initDeviceParameter, because they need the
        // camera id.
        mPrefSettings = new PreferenceSettings(CameraApp.getInstance()
                .getApplicationContext());
        PreferenceSettings.upgradeGlobalPreferences(CameraApp.getInstance()
                .getApplicationContext(), mPrefSettings.getGlobal());
        mAudioManager = (AudioManager) CameraApp.getInstance().getSystemService(
                Context.AUDIO_SERVICE);
        initializePanoramaManager(CameraApp.getInstance().getApplicationContext());
        // On first construction mMode is still null, so this starts in SINGLESHOT.
        setSingleshotMode();
    }

    /**
     * Returns the global instance of the AppSettings.
     *
     * @return The global instance of the AppSettings.
     */
    public static AppSettings getInstance() {
        // Lazy creation without locking. The first call also runs the constructor, which upgrades
        // the global preferences and fetches the audio service.
        if (sAppSettings == null) {
            sAppSettings = new AppSettings();
        }

        return sAppSettings;
    }

    /**
     * Sets display size.
     * @param rawSize: the raw size; the display size is used when it is empty.
     * @param displaySize: the display size.
     * @param rotation: the display rotation.
     */
    public void setScreenParameters(Point rawSize, Point displaySize, int rotation) {
        mDisplayRotation = rotation;
        mDisplaySize = displaySize;

        // Fall back to the display size when the raw size is empty
        if (rawSize.x == 0 || rawSize.y == 0) {
            rawSize = mDisplaySize;
        }
        mRawSize = rawSize;
    }

    /**
     * Computes one preview frame size from the raw size and the device's current preview aspect
     * ratio, then passes it to every registered preview listener. It does nothing until
     * initDeviceParameter has created the device settings, and it needs setScreenParameters to
     * have set mRawSize.
     */
    public void updatePreviewSize() {
        if (mPreviewSizeChangeListeners != null && mDeviceSettings != null) {
            float aspectRatio = mDeviceSettings.getPreviewAspectRatio();

            for (PreviewSizeChangeListener listener : mPreviewSizeChangeListeners) {
                listener.onPreviewSizeChanged(Util.getPreviewFrameSize(mRawSize, aspectRatio));
            }
        }
    }

    /**
     * Returns the current Mode.
     *
     * @return Returns the current Mode.
     */
    public AbstractMode.CAPTURE_MODE getMode() {
        return mMode;
    }

    /**
     * Only records the mode. Preferences and device parameters follow it only when
     * parametersUpdate runs.
     */
    public void setMode(AbstractMode.CAPTURE_MODE mode) {
        mMode = mode;
    }

    /**
     * Makes the mode list preference show the current mode: still modes use the camera mode list
     * and the others use the video mode list. The selection is matched by the enum's toString.
     * Service modes are skipped, and a mode missing from the list's values (index below 0) leaves
     * the selection unchanged.
     */
    private void updateModePreference() {
        if (mPreferenceGroup == null || mMode.isServiceMode()) {
            return;
        }

        ListPreference mode_pref = null;
        if (mMode.isStillCapture()) {
            mode_pref = (ListPreference) mPreferenceGroup.findPreference("pref_camera_mode_key");
        } else {
            mode_pref = (ListPreference) mPreferenceGroup.findPreference("pref_video_mode_key");
        }

        if (mode_pref != null) {
            int index = mode_pref.findIndexOfValue(mMode.toString());
            if (index >= 0) {
                mode_pref.setValueIndex(index);
            }
        }
    }

    /**
     * Gets the class for the current AbstractMode.
     *
     * @return The class of the current mode.
     * @throws ClassNotFoundException
     */
    public Class<? extends AbstractMode> getModeClass()
            throws ClassNotFoundException {
        try {
            // Loads, by name, the class that CAPTURE_MODE.getClassName maps the current mode to.
            // asSubclass throws ClassCastException if that class does not extend AbstractMode.
            return Class.forName(
                    AbstractMode.CAPTURE_MODE.getClassName(mMode)).asSubclass(AbstractMode.class);
        } catch (ClassNotFoundException e) {
            throw e;
        }
    }

    /**
     * Keeps a service session in service mode. A current service mode becomes SERVICE_PICTURE; any
     * other mode, or no mode yet, becomes SINGLESHOT.
     */
    public void setSingleshotMode() {
        if (mMode != null && mMode.isServiceMode()) {
            setMode(AbstractMode.CAPTURE_MODE.SERVICE_PICTURE);
        } else {
            setMode(AbstractMode.CAPTURE_MODE.SINGLESHOT);
        }
    }

    /**
     * Same rule as setSingleshotMode for video: a service mode becomes SERVICE_VIDEO, anything
     * else becomes CAMCORDER.
     */
    public void setCamcorderMode() {
        if (mMode != null && mMode.isServiceMode()) {
            setMode(AbstractMode.CAPTURE_MODE.SERVICE_VIDEO);
        } else {
            setMode(AbstractMode.CAPTURE_MODE.CAMCORDER);
        }
    }

    /**
     * Maps the launching intent's action to a starting mode. Image capture gives SERVICE_PICTURE,
     * video capture gives SERVICE_VIDEO, the video camera action gives CAMCORDER and the still
     * camera action gives SINGLESHOT. Any other or missing action keeps the current mode, except a
     * service mode, which drops back to SINGLESHOT so that a plain launch leaves service mode. The
     * intent is kept for later extras lookups.
     */
    public void setIntentValues(Intent intent) {
        mIntent = intent;
        String action = intent.getAction();
        if (action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
            setMode(AbstractMode.CAPTURE_MODE.SERVICE_PICTURE);
        } else if (action != null && action.equals(MediaStore.ACTION_VIDEO_CAPTURE)) {
            setMode(AbstractMode.CAPTURE_MODE.SERVICE_VIDEO);
        } else if (action != null && action.equals(MediaStore.INTENT_ACTION_VIDEO_CAMERA)) {
            setMode(AbstractMode.CAPTURE_MODE.CAMCORDER);
        } else if (action != null && action.equals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)) {
            setMode(AbstractMode.CAPTURE_MODE.SINGLESHOT);
        } else if (mMode.isServiceMode()) {
            setMode(AbstractMode.CAPTURE_MODE.SINGLESHOT);
        }
    }

    public Intent getIntent() {
        return mIntent;
    }

    /**
     * Never returns null: an intent without extras gives an empty Bundle, so callers can read
     * limits with defaults. setIntentValues must have stored an intent first.
     */
    public Bundle getIntentExtras() {
        Bundle extras = getIntent().getExtras();

        return (extras == null) ? new Bundle() : extras;
    }

    /**
     * Acts only on video capture intents, and the intent's action must be non-null. An
     * EXTRA_VIDEO_QUALITY of 0, which is also the default when the extra is absent, switches the
     * profile to QUALITY_MMS on the current camera. Any other quality keeps the current profile.
     */
    private void readIntentValues(Intent intent) {
        if (intent.getAction().equals(MediaStore.ACTION_VIDEO_CAPTURE)) {
            int quality = intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            if (quality == 0) {
                mProfileSettings = new ProfileSettings(mCameraID,
                        CamcorderProfileMotExt.QUALITY_MMS);
                if (DEBUG) {
                    Log.d(TAG, "quality set" + mProfileSettings.getResolution());
                }
                if (DEBUG) {
                    Log.d(TAG, "quality set" + mProfileSettings.getProfile().quality);
                }
            }
        }
    }

    /**
     * Called from setVideoDeviceParameters in service modes, so the intent's quality overrides the
     * profile that updateProfile chose from the preference.
     */
    public void setupVideoServiceParameters() {
        readIntentValues(mIntent);
    }

    public void setNumOfCameras(int count) {
        mNumOfCameras = count;
    }

    public int getNumOfCameras() {
        return mNumOfCameras;
    }

    /**
     * Reads the CameraInfo filled in by initDeviceParameter.
     */
    public int getCameraFacing() {
        return mCameraInfo.facing;
    }

    public static SharedPreferences getSharedPreferences() {
        return PreferenceSettings.get(CameraApp.getInstance());
    }

    /**
     * Must run after a camera is opened and before parametersUpdate. It builds a new
     * DeviceSettings from the camera's parameters, records the camera id and its CameraInfo, then
     * points the local preferences at that camera and upgrades them. A null parameters object
     * skips everything and keeps the previous camera's state.
     */
    public void initDeviceParameter(Camera.Parameters parameters, int cameraId) {
        if (parameters != null) {
            mDeviceSettings = new DeviceSettings();
            mDeviceSettings.initializeParameters(parameters);

            if (DEBUG) {
                Log.d(TAG, "setup preferences for device: " + cameraId);
            }

            mCameraID = cameraId;
            Camera.getCameraInfo(mCameraID, mCameraInfo);

            mPrefSettings.setLocalId(CameraApp.getInstance().getApplicationContext(), cameraId);
            PreferenceSettings.upgradeLocalPreferences(CameraApp.getInstance()
                    .getApplicationContext(), mPrefSettings.getLocal(), cameraId);

        }
    }

    /**
     * The steps run in order. First the preference group is loaded, which also filters options and
     * writes stored values into DeviceSettings. Then the mode list selection and the video profile
     * are taken from that group. Finally setModeParameters applies the mode-specific device
     * settings.
     */
    public void parametersUpdate() {
        mPreferenceGroup = getPreferenceGroup(mMode.getPreferenceResource());
        updateModePreference();
        updateProfile();
        setModeParameters();

        // Reload the pref group after setting the mode parameters
        mPreferenceGroup = getPreferenceGroup(mMode.getPreferenceResource());
    }

    public boolean isAtomicSetting(String key) {
        return true;
    }

    /**
     * True only for the still and video mode list keys.
     */
    public static boolean isModeSwitch(String key) {
        return key.equals("pref_camera_mode_key") || key.equals("pref_video_mode_key");
    }

    /**
     * True only for the still and video resolution keys.
     */
    public static boolean isRestartRequired(String key) {
        return key.equals("pref_camera_resolution_key")
                || key.equals("pref_video_resolution_key");
    }

    /**
     * Still modes ask whether the preview size changed; video modes ask whether the video profile
     * changed.
     */
    public boolean hasPreviewSizeChanged() {
        if (mMode.isStillCapture()) {
            return mDeviceSettings.hasPreviewSizeChanged();
        } else {
            return mDeviceSettings.hasVideoProfileChange();
        }
    }

    /**
     * Reads the entry value at index from the mode list of the current family (still or video) and
     * converts it with CAPTURE_MODE.valueOf. Entry values must therefore be exact enum constant
     * names; any other value throws IllegalArgumentException.
     */
    public CAPTURE_MODE getModefromIndex(int index) {
        String mode;
        if (mMode.isStillCapture()) {
            mode = ((ListPreference) mPreferenceGroup
                    .findPreference("pref_camera_mode_key")).getEntryValueAtIndex(index);
        } else {
            mode = ((ListPreference) mPreferenceGroup
                    .findPreference("pref_video_mode_key")).getEntryValueAtIndex(index);
        }

        return CAPTURE_MODE.valueOf(mode);
    }

    /**
     * Applies the list entry at index for key. Effect, scene, flash, picture resolution and
     * stabilization go straight to DeviceSettings, and video resolution rebuilds the profile (the
     * time-lapse variant in TIMELAPSE). After that the index is stored and listeners are told.
     * Unmatched keys only store the index. False is returned only when location recording is
     * switched on and the agreement popup is shown.
     */
    public boolean setSetting(String key, int index) {
        if (key.equals("pref_camera_effect_key") || key.equals("pref_video_effect_key")) {
            mDeviceSettings
                    .setColorEffect(((ListPreference) mPreferenceGroup.findPreference(key))
                            .getEntryValueAtIndex(index));
        } else if (key.equals("pref_camera_scene_key")) {
            mDeviceSettings
                    .setSceneMode(((ListPreference) mPreferenceGroup.findPreference(key))
                            .getEntryValueAtIndex(index));
        } else if (key.equals("pref_camera_flash_key") || key.equals("pref_video_flash_key")) {
            mDeviceSettings.setFlashMode(((ListPreference) mPreferenceGroup.findPreference(key))
                    .getEntryValueAtIndex(index));
        } else if (key.equals("pref_record_location_key")) {
            ListPreference geotag = ((ListPreference) mPreferenceGroup.findPreference(key));
            boolean recordLocation = Boolean.valueOf(geotag.getEntryValueAtIndex(index));

            // When location recording is switched on before the popup has been agreed to, the
            // popup is shown, the value is held at "false" and nothing is dispatched now; the
            // popup's buttons set the value and notify later. If it was already agreed to, a
            // disabled provider only brings up the settings popup, and the new value is stored
            // below.
            if (recordLocation && showRecordLocationEula()) {
                geotag.setValue("false");
                return false;
            }
        } else if (key.equals("pref_storage_location_key")) {
            ((ListPreference) mPreferenceGroup.findPreference(key)).setValueIndex(index);
            // The index was stored just above, ahead of the common store at the end, so
            // updateStorageSummary already reads the newly chosen storage.
            updateStorageSummary();
        } else if (key.equals("pref_camera_resolution_key")) {
            // Resolution entries are "true" or "false" strings. "true" selects the wide-screen
            // size, the same flag setPicResSummary uses.
            mDeviceSettings.setPictureSize(((ListPreference) mPreferenceGroup.findPreference(key))
                    .getEntryValueAtIndex(index).equals("true"));
        } else if (key.equals("pref_video_resolution_key")) {
            mProfileSettings = new ProfileSettings(mCameraID, ProfileSettings.getProfile(
                    ((ListPreference) mPreferenceGroup.findPreference(key)).
                    getEntryValueAtIndex(index), mMode == CAPTURE_MODE.TIMELAPSE));
        } else if (key.equals("pref_video_stabilization_key")) {
            mDeviceSettings.setVStab(((ListPreference) mPreferenceGroup.findPreference(key))
                    .getEntryValueAtIndex(index).equals("true"));
        }
        ((ListPreference) mPreferenceGroup.findPreference(key)).setValueIndex(index);
        dispatchOnPreferenceChanged(key);
        return true;
    }

    /**
     * Rebuilds the video profile from the video resolution preference when the current group has
     * one. SLOW_MOTION always uses 720p whatever the preference says, and TIMELAPSE asks
     * ProfileSettings for the time-lapse variant. With no group, or no such preference, the
     * previous profile stays.
     */
    private void updateProfile() {
        if (mPreferenceGroup != null) {
            ListPreference prof = (ListPreference) mPreferenceGroup
                    .findPreference("pref_video_resolution_key");
            if (prof != null) {
                if (mMode == CAPTURE_MODE.SLOW_MOTION) {
                    mProfileSettings = new ProfileSettings(mCameraID, CamcorderProfile.QUALITY_720P);
                } else {
                    mProfileSettings = new ProfileSettings(mCameraID,
                            ProfileSettings.getProfile(prof.getValue(), mMode == CAPTURE_MODE.TIMELAPSE));
                }
            }
        }
    }

    public boolean isTimeLapseMode() {
        return mMode == CAPTURE_MODE.TIMELAPSE;
    }

    /**
     * Returns -1 when there is no group or no interval preference. Otherwise the stored value is
     * read as seconds: a stored "5" gives 5 * 1000 = 5000 ms. The multiplication is done in int
     * and then widened to long.
     */
    public long getTimeBetweenTimeLapseCaptureMS() {

        long timeToReturn = -1l;
        if (mPreferenceGroup != null) {
            ListPreference timeLapsePref = (ListPreference) mPreferenceGroup
                    .findPreference("pref_video_mode_timelapse_key");
            if (timeLapsePref != null) {
                timeToReturn = (Integer.parseInt(timeLapsePref.getValue())) * 1000;
            }
        }

        return timeToReturn;
    }

    /**
     * Returns the timer list's value as an int, or -1 when there is no group or no timer
     * preference. A non-numeric value throws NumberFormatException.
     */
    public int getAutoTimerSetting() {
        int value = -1;
        if (mPreferenceGroup != null) {
            ListPreference timerPref = (ListPreference) mPreferenceGroup
                    .findPreference("pref_camera_mode_timer_key");
            if (timerPref != null) {
                value = Integer.parseInt(timerPref.getValue());
            }

        }
        return value;
    }

    /**
     * Handles only the exposure key. The float is cut toward zero before it reaches the device, so
     * 1.7 gives 1 and -1.7 gives -1. Returns true for every key.
     */
    public boolean setSetting(String key, float value) {
        if (key.equals("pref_exposure_key")) {
            mDeviceSettings.setExposureCompensation((int) value);
        }
        return true;
    }

    public boolean hasLowBattery() {
        return mLowBattery;
    }

    public void setLowBattery(boolean status) {
        mLowBattery = status;
    }

    /**
     * Creates the shared list on first use and adds the listener only if that same instance is not
     * already present, so registering twice still gives one callback per dispatch.
     */
    public void addOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        if (sOnPreferenceChangeListeners == null) {
            sOnPreferenceChangeListeners = new ArrayList<OnPreferenceChangeListener>();
        }

        if (isPresent(listener) == false) {
            sOnPreferenceChangeListeners.add(listener);
        }
    }

    public void removeOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        if (sOnPreferenceChangeListeners != null) {
            sOnPreferenceChangeListeners.remove(listener);
        }
    }

    /**
     * Compares by identity (==), not equals. Needs the listener list to exist;
     * addOnPreferenceChangeListener creates it just before calling this.
     */
    private boolean isPresent(OnPreferenceChangeListener passedListener) {
        boolean isPresent = false;
        for (OnPreferenceChangeListener listener : sOnPreferenceChangeListeners) {
            if (listener == passedListener) {
                isPresent = true;
                break;
            }
        }

        return isPresent;
    }

    /**
     * Identity comparison over the preview listeners, used to keep registration free of
     * duplicates.
     */
    private boolean isPresent(PreviewSizeChangeListener passedListener) {
        boolean isPresent = false;
        for (PreviewSizeChangeListener listener : mPreviewSizeChangeListeners) {
            if (listener == passedListener) {
                isPresent = true;
                break;
            }
        }

        return isPresent;
    }

    /**
     * Computes the set-and-forget keys once and passes the same array to every listener. The
     * listener count is read before the loop, so a listener added during the dispatch is not
     * called in that pass.
     */
    protected void dispatchOnPreferenceGroupChanged(PreferenceGroup preferenceGroup) {
        if (sOnPreferenceChangeListeners != null) {
            String[] keysToRemove = getSetAndForgetKeys();
            int nListeners = sOnPreferenceChangeListeners.size();
            for (int i = 0; i != nListeners; i++) {
                sOnPreferenceChangeListeners.get(i).onPreferenceGroupChanged(
                        preferenceGroup, keysToRemove);
            }
        }
    }

    /**
     * key can be null; setLocationStatus and setLocationAddress dispatch null when only location
     * data changed.
     */
    protected void dispatchOnPreferenceChanged(String key) {
        if (sOnPreferenceChangeListeners != null) {
            int nListeners = sOnPreferenceChangeListeners.size();
            for (int i = 0; i != nListeners; i++) {
                sOnPreferenceChangeListeners.get(i).onPreferenceChanged(key);
            }
        }
    }

    public boolean isVideoSnapshotSupported() {
        return mDeviceSettings.isVideoSnapshotSupported();
    }

    /**
     * Reads the volume feature flag from resources. If the resource is missing it keeps the
     * default of true.
     */
    private boolean isVolumeSettingSupported() {
        boolean resource = true;
        CameraApp camera = CameraApp.getInstance();
        try {
            resource = camera.getResources().getBoolean(
                    R.bool.feature_volume_setting);
        } catch (Resources.NotFoundException e) {
            if (DEBUG) {
                Log.d(TAG, "resource not found: R.bool.feature_volume_setting" + e);
            }
        }
        return resource;
    }

    private boolean isMotoCastAvailable() {
        return false;
    }

    /**
     * Builds the keys sent with every group change, based on mode and device. Still resolution is
     * included only outside service mode and with more than one picture resolution; video
     * resolution only outside service and SLOW_MOTION modes. Volume, instant-on, stabilization and
     * storage depend on support, shutter tone is included only when not forced, and location is
     * always included. Example: SERVICE_PICTURE drops both resolutions and storage.
     */
    private String[] getSetAndForgetKeys() {

        ArrayList<String> keys = new ArrayList<String>();

        if (!mMode.isServiceMode()
                && mDeviceSettings.getSupportedPictureRes().size() > 1) {
            keys.add("pref_camera_resolution_key");
        }

        if (!mMode.isServiceMode() && !mMode.equals(AbstractMode.CAPTURE_MODE.SLOW_MOTION)) {
            keys.add("pref_video_resolution_key");
        }

        if (!mMode.isServiceMode() && isMotoCastAvailable()) {
            keys.add("pref_motocast_key");
        }

        if (isVolumeSettingSupported()) {
            keys.add("pref_vol_func_key");
        }

        if (isInstantOnSupported()) {
            keys.add("pref_instant_on_key");
        }

        keys.add("pref_record_location_key");

        if (mDeviceSettings.isVStabSupported()) {
            keys.add("pref_video_stabilization_key");
        }
        if (!mMode.isServiceMode() && SaveHelper.getInstance()
                .getSupportedStorageDirectories().size() > 0) {
            keys.add("pref_storage_location_key");
        }

        if (!isShutterToneForced()) {
            keys.add("pref_shutter_tone_key");
        }

        return keys.toArray(new String[keys.size()]);
    }

    /**
     * Returns false without a group. Otherwise it is true only when the volume key preference
     * equals "zoom", so the current group must contain that preference.
     */
    public boolean isVolumeKeyZoom() {
        ListPreference pref;
        if (mPreferenceGroup == null) {
            return false;
        }
        pref = (ListPreference) mPreferenceGroup
                .findPreference("pref_vol_func_key");

        return pref.getValue().equals("zoom");
    }

    /**
     * A device property that forces the sound always wins. Otherwise the checkbox value "true"
     * decides, which requires a group containing the shutter tone preference.
     */
    public boolean isShutterToneEnabled() {
        return isShutterToneForced() || ((ListPreference) mPreferenceGroup
                .findPreference("pref_shutter_tone_key")).getValue().equals("true");
    }

    public Location getLocation() {
        return mLocation;
    }

    public int getLocationStatus() {
        return mLocationStatus;
    }

    public String getLocationAddress() {
        return mLocationAddress;
    }

    /**
     * A null location removes any location from the parameters rather than keeping the previous
     * one. The rotation is written in both cases.
     */
    public void setExifInfo(Location loc, int orientation) {
        if (loc != null) {
            mDeviceSettings.setLocation(loc);
        } else {
            mDeviceSettings.removeLocation();
        }
        mDeviceSettings.setRotation(orientation);

    }

    /**
     * onPreferenceGroupChanged receives the whole rebuilt group plus the keys from
     * getSetAndForgetKeys. onPreferenceChanged receives a single key, or null when only the
     * location status or address changed.
     */
    public static interface OnPreferenceChangeListener {
        public void onPreferenceGroupChanged(PreferenceGroup preferenceGroup,
                String[] setAndForgetKeys);

        public void onPreferenceChanged(String key);
    }

    /**
     * Receives the size computed by Util.getPreviewFrameSize in updatePreviewSize.
     */
    public static interface PreviewSizeChangeListener {
        public void onPreviewSizeChanged(Point previewSize);
    }

    /**
     * Read from the stored preferences; false when the flag was never written.
     */
    public boolean isInstantOnSupported() {
        return mPrefSettings.getBoolean("pref_instant_on_available_key", false);
    }

    /**
     * Both must hold: the user's location preference and an enabled location provider.
     */
    public boolean isLocationEnabled() {
        return isLocationPreferenceEnabled() && isLocationProviderEnabled();
    }

    /**
     * Returns false without a group. Otherwise it needs the group to contain the location
     * preference, and true only when its value is "true".
     */
    public boolean isLocationPreferenceEnabled() {
        boolean rtnValue;
        if (mPreferenceGroup == null) {
            rtnValue = false;
        } else {
            ListPreference geotag = ((ListPreference) mPreferenceGroup
                    .findPreference("pref_record_location_key"));
            rtnValue = geotag.getValue().equals("true");
        }
        return rtnValue;
    }

    public boolean isLocationProviderEnabled() {
        return LocationManager.isLocationProviderEnabled();
    }

    private void initializePanoramaManager(Context context) {
        mPanoramaManager = new PanoramaManager();
    }

    public PanoramaManager getPanoramaManager() {
        return mPanoramaManager;
    }

    /**
     * Changes the microphone mute state through the AudioManager fetched in the constructor.
     */
    public void muteMicrophone(boolean mute) {
        mAudioManager.setMicrophoneMute(mute);
    }

    public boolean isMicrophoneMute() {
        return mAudioManager.isMicrophoneMute();
    }

    /**
     * Returns null when there is no group or no storage preference. Otherwise it returns the
     * stored value, which the code here compares with "internal" and "external".
     */
    public String getStorageDevice() {
        if (mPreferenceGroup == null) {
            return null;
        }
        ListPreference pref = (ListPreference) mPreferenceGroup
                .findPreference("pref_storage_location_key");

        String storageDevice = null;
        if (pref != null) {
            storageDevice = pref.getValue();
        }

        return storageDevice;
    }

    /**
     * Switches between the two storage types: "internal" becomes "external", and any other value
     * becomes "internal". Needs a group containing the storage preference, then notifies listeners
     * with the storage key.
     */
    public void swapStoragePreferences() {
        if (DEBUG) {
            Log.d(TAG, "swapping storage preferences");
        }
        ListPreference listPref = (ListPreference) mPreferenceGroup.
                findPreference("pref_storage_location_key");
        if (getStorageDevice().equals("internal")) {
            listPref.setValue("external");
        } else {
            listPref.setValue("internal");
        }

        dispatchOnPreferenceChanged("pref_storage_location_key");
    }

    /**
     * A save has used space, so the storage summary is formatted again from the current counters.
     */
    public void onSaveComplete() {
        if (DEBUG) {
            Log.d(TAG, "onSaveComplete: ");
        }

        updateStorageSummary();
    }

    /**
     * Any type other than "external" counts as internal. The summary is refreshed and listeners
     * are notified even when the value did not change.
     */
    public void updateStorageValue(String type, long value) {
        if (type.equals("external")) {
            mExternalMemory = value;
        } else {
            mInternalMemory = value;
        }
        updateStorageSummary();
        dispatchOnPreferenceChanged("pref_storage_location_key");
    }

    /**
     * Updates the storage preference's summary display to match the current available
     * storage.
     */
    private void updateStorageSummary() {
        if (mPreferenceGroup == null) {
            return;
        }

        ListPreference storageLocPref = (ListPreference) mPreferenceGroup
                .findPreference("pref_storage_location_key");
        if (storageLocPref != null) {
            // getCurrentSpace returns -1 when the stored value is neither storage type, and that
            // -1 is passed on to the formatter unchanged.
            storageLocPref.setSummary(SaveHelper.getSpaceAsFormattedString(
                            getCurrentSpace()));
        }
    }

    /**
     * Returns the last reported free bytes for the selected storage: "external" gives
     * mExternalMemory and "internal" gives mInternalMemory. Any other value, or no group or
     * preference, gives -1. Both counters are 0 until updateStorageValue runs.
     */
    public long getCurrentSpace() {
        long space = -1;

        if (mPreferenceGroup == null) {
            return space;
        }

        ListPreference pref = (ListPreference) mPreferenceGroup
                .findPreference("pref_storage_location_key");
        if (pref == null) {
            if (DEBUG) {
                Log.d(TAG, "getCurrentSpace() preference null");
            }
            return space;
        }

        String storageType = pref.getValue();

        if (storageType != null && storageType.equals("external")) {
            space = mExternalMemory;
        } else if (storageType != null && storageType.equals("internal")) {
            space = mInternalMemory;
        }

        return space;
    }

    /**
     * Rebuilds the group for the current mode, tells listeners, then refreshes the storage
     * summary. Unlike parametersUpdate, it does not run setModeParameters and does not touch the
     * profile or the mode selection.
     */
    public void reloadPreferenceGroup() {
        mPreferenceGroup = getPreferenceGroup(mMode.getPreferenceResource());
        dispatchOnPreferenceGroupChanged(mPreferenceGroup);
        updateStorageSummary();
    }

    public String getVideoOutFormatString() {
        return mProfileSettings.getOutFormatFileExt();
    }

    public String getMimeString() {
        return mProfileSettings.getMimeTypeString();
    }

    public String getCurrentVideoResSize() {
        return mProfileSettings.getResolution();
    }

    /**
     * Shifting right by 3 turns bits per second into bytes per second, and the duration is file
     * size divided by that rate, times 1000. Example: (12,000,000 + 96,000) >> 3 = 1,512,000 B/s,
     * so a 4,000,000,000-byte limit gives 2645 s (the division truncates) and 2,645,000 ms. In
     * service mode a positive EXTRA_DURATION_LIMIT, given in seconds, can only shorten this: 30
     * gives 30,000 ms.
     */
    public int getRecordingDuration() {

        int duration;
        int audiovideo_bitrate = (mProfileSettings.getVideoBitrate() +
                mProfileSettings.getAudioBitrate())>>3;
        duration = (int)((getVideoFilesize()/audiovideo_bitrate)*1000);
        if(mMode.isServiceMode())
        {
            int durationfromintent = getIntentExtras().getInt(MediaStore.
                    EXTRA_DURATION_LIMIT, 0)*1000;
            if(durationfromintent > 0 )
                duration = durationfromintent >= duration ? duration : durationfromintent;
        }

        return duration;
    }

    /**
     * True only when the device property equals 1.
     */
    public boolean isEncryptionEnabled() {
        return DeviceProperties.getInt(DEV_PROP_INT.MMC_ENCRYPTION) == 1;
    }

    /**
     * In service mode a positive EXTRA_SIZE_LIMIT from the intent is used. In every other case,
     * including a zero or missing limit, the save helper's maximum video file size is used.
     */
    public long getVideoFilesize() {

        long fileSize;
        fileSize = getIntentExtras().getLong(android.provider.MediaStore.EXTRA_SIZE_LIMIT, 0);
        if(!mMode.isServiceMode() || fileSize <= 0)
            fileSize = SaveHelper.getInstance().getMaxVideoFileSize() ;

        return fileSize;
    }

    public int getCurrentfps() {
        return mProfileSettings.getFPS();
    }

    public int getVideoBitrate() {
        return mProfileSettings.getVideoBitrate();
    }

    public void setZoomValue(int value) {
        mDeviceSettings.setZoomValue(value);
    }

    /**
     * Stores the parameters in DeviceSettings even when they are null. Only non-null parameters
     * are passed on to ZoomManager.
     */
    public void setDeviceParameters(Parameters params) {
        mDeviceSettings.setParameter(params);
        if (params != null) {
            ZoomManager.getInstance().onParametersChanged(params);
        }
    }

    public Parameters getDeviceParameters() {
        return mDeviceSettings.getParameter();
    }

    public CamcorderProfile getMediaRecorderProfile() {
        return mProfileSettings.getProfile();
    }

    /**
     * Refreshes the storage summary first, so listeners receiving the group see the current free
     * space.
     */
    public void initCameraComplete() {
        updateStorageSummary();
        dispatchOnPreferenceGroupChanged(mPreferenceGroup);
    }

    public void previewUpdated() {
        updatePreviewSize();
    }

    /**
     * Every group fetched here goes through initPreference, which filters options and writes
     * stored values into DeviceSettings. mDeviceSettings must therefore exist before any call.
     */
    private PreferenceGroup getPreferenceGroup(int preferenceRes) {
        PreferenceGroupFactory groupFactory = PreferenceGroupFactory.getInstance();
        PreferenceGroup rtnPrefGroup = groupFactory.getPreferenceGroup(preferenceRes);
        initPreference(rtnPrefGroup);
        return rtnPrefGroup;
    }

    /**
     * Passes the camera count to setLocalDefaultValues, so setNumOfCameras must have run first.
     * Then it returns to single-shot mode, or to service picture mode when already in a service
     * mode.
     */
    public void setDefaultValues(Context context) {
        mPrefSettings.setLocalDefaultValues(context, mNumOfCameras);
        setSingleshotMode();
    }

    /**
     * Prepares a newly loaded group. It sets the storage default and validity, then the exposure
     * slider bounds from the device, then either the still or the video option lists, and finally
     * the picture resolution checkbox. Each list loses what DeviceSettings reports as unsupported;
     * for effect, flash, still scene and stabilization, the surviving stored value is written back
     * to DeviceSettings. The branch follows mMode, so the group must match the current mode.
     */
    private void initPreference(PreferenceGroup preferenceGroup) {

        if (DEBUG) {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(KPI.INIT_PREFERENCE);
        }

        // Storage
        ListPreference storagePref = (ListPreference) preferenceGroup
                .findPreference("pref_storage_location_key");
        if (storagePref != null) {

            String defaultOption = getDefaultStorageOption();
            if (DEBUG) {
                Log.d(TAG, "storagePref:" + defaultOption);
            }

            // Only an "external" device default changes the preference default. Otherwise the
            // group's own default stays.
            if (defaultOption != null && defaultOption.equals("external")) {
                storagePref.setDefaultValue("external");
            }

            filterUnsupportedOptions(preferenceGroup, storagePref, SaveHelper.getInstance()
                    .getSupportedStorageDirectories());

            // resetIfInvalid chooses index 0 when the stored value is no longer among the filtered
            // entries. The length check matters because an empty list has no index 0.
            if (storagePref.getEntries().length > 0) {
                resetIfInvalid(storagePref);
            }
        }

        // Shutter tone
        CheckboxPreference tonePref = (CheckboxPreference) preferenceGroup
                .findPreference("pref_shutter_tone_key");

        //Picture res
        CheckboxPreference pictureResPref = (CheckboxPreference) preferenceGroup
                .findPreference("pref_camera_resolution_key");

        SliderPreference exposurePref = (SliderPreference) preferenceGroup
                .findPreference("pref_exposure_key");

        ListPreference volumePreference = (ListPreference) preferenceGroup
                .findPreference("pref_vol_func_key");

        // The range and step come from the device. setScaleValue and setStep both get the
        // compensation step, and the slider's current value comes from the device rather than from
        // the stored preference.
        if(exposurePref != null)
        {
            exposurePref.setMax(mDeviceSettings.getMaxExposureCompensation());
            exposurePref.setMin(mDeviceSettings.getMinExposureCompensation());
            exposurePref.setScaleValue(mDeviceSettings.getExposureCompensationStep());
            exposurePref.setStep(mDeviceSettings.getExposureCompensationStep());
            exposurePref.setCurrentValue(mDeviceSettings.getExposureCompensation());
        }

        if (mMode.isStillCapture()) {

            IconListPreference cameraEffectPref = (IconListPreference) preferenceGroup
                    .findPreference("pref_camera_effect_key");
            IconListPreference cameraSceneModePref = (IconListPreference) preferenceGroup
                    .findPreference("pref_camera_scene_key");
            IconListPreference cameraCaptureModePref = (IconListPreference) preferenceGroup
                    .findPreference("pref_camera_mode_key");
            IconListPreference cameraFlashModePref = (IconListPreference) preferenceGroup
                    .findPreference("pref_camera_flash_key");

            if(cameraEffectPref != null)
            {
                filterUnsupportedOptions(preferenceGroup, cameraEffectPref,
                        mDeviceSettings.getSupportedColorEffects());

                String effect = cameraEffectPref.getValue();
                if (effect != null) {
                    mDeviceSettings.setColorEffect(effect);
                }
            }
            if(cameraSceneModePref != null)
            {
                filterUnsupportedOptions(preferenceGroup, cameraSceneModePref,
                        mDeviceSettings.getSupportedSceneModes());

                String sceneMode = cameraSceneModePref.getValue();
                if (sceneMode != null) {
                    mDeviceSettings.setSceneMode(sceneMode);
                }
            }

            // The capture mode list is filtered by what DeviceSettings allows for this camera id
            // and facing. Nothing is written back, because the active mode lives in mMode.
            if(cameraCaptureModePref != null)
            {
                filterUnsupportedOptions(preferenceGroup, cameraCaptureModePref,
                        mDeviceSettings.getSupportedCaptureModes(mCameraID, mCameraInfo.facing));
            }

            if(cameraFlashModePref != null)
            {
                filterUnsupportedOptions(preferenceGroup, cameraFlashModePref,
                        mDeviceSettings.getSupportedFlashModes());

                String flashMode = cameraFlashModePref.getValue();
                if (flashMode != null) {
                    mDeviceSettings.setFlashMode(flashMode);
                }
            }
        } else { // This is video preference section
            ListPreference videoResolutionPref = (ListPreference) preferenceGroup
                    .findPreference("pref_video_resolution_key");

            IconListPreference videoEffectPref = (IconListPreference) preferenceGroup
                    .findPreference("pref_video_effect_key");
            IconListPreference videoSceneModePref = (IconListPreference) preferenceGroup
                    .findPreference("pref_video_scene_key");
            IconListPreference videoCaptureModePref = (IconListPreference) preferenceGroup
                    .findPreference("pref_video_mode_key");
            IconListPreference videoFlashModePref = (IconListPreference) preferenceGroup
                    .findPreference("pref_video_flash_key");

            CheckboxPreference vstabPref = (CheckboxPreference) preferenceGroup
                    .findPreference("pref_video_stabilization_key");

            if(videoEffectPref != null){
                filterUnsupportedOptions(preferenceGroup, videoEffectPref,
                        mDeviceSettings.getSupportedColorEffects());

                String effect = videoEffectPref.getValue();
                if (effect != null) {
                    mDeviceSettings.setColorEffect(effect);
                }
            }

            // The video scene list holds audio scenes, so it is filtered by what the audio service
            // reports rather than by camera scene modes. No value is written to DeviceSettings for
            // it.
            if(videoSceneModePref != null){
                filterUnsupportedOptions(preferenceGroup, videoSceneModePref,
                            getSupportedAudioChannels());
            }

            if(videoCaptureModePref != null){
                filterUnsupportedOptions(preferenceGroup, videoCaptureModePref,
                        mDeviceSettings.getSupportedCaptureModes(mCameraID, mCameraInfo.facing));
            }

            if (videoFlashModePref != null) {
                filterUnsupportedOptions(
                        preferenceGroup, videoFlashModePref, mDeviceSettings.getSupportedFlashModes());

                String flashMode = videoFlashModePref.getValue();
                if (flashMode != null) {
                    mDeviceSettings.setFlashMode(flashMode);
                }
            }

            // The checkbox stores "true" or "false". Any value other than "true" turns
            // stabilization off.
            if (vstabPref != null) {
                filterUnsupportedOptions(preferenceGroup, vstabPref,
                        mDeviceSettings.getSupportedVStab());
                String vstab = vstabPref.getValue();
                if (vstab != null) {
                    mDeviceSettings
                            .setVStab(vstab.equals("true"));
                }
            }

            // Filtered last, using only the sizes that have a profile on this camera and that the
            // device accepts. getSupportedVideoSizes may also relabel the 480p entry.
            if (videoResolutionPref != null)
            {
                filterUnsupportedOptions(preferenceGroup, videoResolutionPref,
                        getSupportedVideoSizes(videoResolutionPref));
            }
        }

        // Boolean.valueOf gives true only for "true" in any letter case, so a missing or other
        // value selects the non-wide size. The summary is updated to match.
        if(pictureResPref != null){
            filterUnsupportedOptions(preferenceGroup, pictureResPref,
                    mDeviceSettings.getSupportedPictureRes());
            boolean value = Boolean.valueOf(pictureResPref.getValue());
            mDeviceSettings.setPictureSize(value);
            setPicResSummary(pictureResPref, value);

        }

        if (DEBUG) {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(KPI.INIT_PREFERENCE);
        }
    }

    /**
     * Formats the checked or unchecked summary string with Util.getIntRes applied to the device's
     * largest wide-screen or non-wide-screen picture size.
     */
    private void setPicResSummary(CameraPreference pictureSetting, boolean wideScreen) {

        String summary;
        CameraApp app = CameraApp.getInstance();
        if(wideScreen){
            summary = String.format(app.getString(R.string.camera_resolution_checked),
                    Util.getIntRes(mDeviceSettings.getMaxWideScreenRes()));
        }
        else{
            summary = String.format(app.getString(R.string.camera_resolution_unchecked),
                    Util.getIntRes(mDeviceSettings.getMaxNonWideScreenRes()));
        }
        pictureSetting.setSummary(summary);
    }


    public String getVideoResName() {
        return mProfileSettings.getResolutionName();
    }

    /**
     * Queries an audio service parameter. A non-empty reply is split on commas and prefixed with
     * "Off", so "a,b" gives [Off, a, b]. A null or empty reply gives an empty list.
     */
    private List<String> getSupportedAudioChannels() {
        List<String> rtn = new ArrayList<String>();
        String audioChannelString = mAudioManager.getParameters("motoVideoRecAudioSceneSupported");

        if (audioChannelString != null && !audioChannelString.isEmpty()) {
            rtn.add("Off");
            rtn.addAll(Util.stringToArray(audioChannelString, ","));
        }
        return rtn;
    }

    /**
     * Asks the audio service for a parameter named after the selected scene value followed by
     * "Channels", and reads the first comma-separated item as the channel count. Returns 2 when
     * the split gives null or the first item is empty. Needs a group containing the video scene
     * preference.
     */
    public int getChannelsForAudioScene() {
        ListPreference audioSceneListPref = ((ListPreference) mPreferenceGroup
                .findPreference("pref_video_scene_key"));
        List<String> channels = Util.stringToArray(
                mAudioManager.getParameters(audioSceneListPref.getValue() + "Channels"), ",");
        return ((channels != null && !"".equals(channels.get(0))) ? Integer.parseInt(channels.get(0)) : 2);
    }

    /**
     * Returns 0 for a front camera when the system property hw.usbcam.path holds anything other
     * than "unknown", which is also the default used when it is absent. Otherwise Util adjusts the
     * phone orientation for the sensor's orientation and facing.
     */
    public int getCorrectedOrientation(int phoneOrientation) {
        if (CameraInfo.CAMERA_FACING_FRONT == mCameraInfo.facing
                && "unknown".compareTo(SystemSetting.getString("hw.usbcam.path", "unknown")) != 0) {
            return 0;
        } else {
            return Util.correctOrientationRelativeToSensor(phoneOrientation, mCameraInfo.facing,
                    mCameraInfo.orientation);
        }
    }

    /**
     * Sends the selected video scene value to the audio service as a key=value parameter string.
     * Needs a group containing the video scene preference.
     */
    public void setAudioManagerSceneMode() {
        ListPreference audioSceneListPref = ((ListPreference) mPreferenceGroup
                .findPreference("pref_video_scene_key"));
        mAudioManager.setParameters("motoVideoRecAudioSceneConfig=" +
                audioSceneListPref.getValue());

    }

    /**
     * The removal itself is done by ListPreference.filterUnsupported against the supported list.
     */
    private void filterUnsupportedOptions(PreferenceGroup group,
            ListPreference pref, List<String> supported) {

        // Filter out the entries the device does not support.
        pref.filterUnsupported(supported);

        if (pref.getEntries().length < 1) {
        }

    }

    /**
     * Falls back to the first entry when the stored value matches none of the entries. Callers
     * must make sure there is at least one entry.
     */
    private void resetIfInvalid(ListPreference pref) {
        // Set the value to the first entry if it is invalid.
        String value = pref.getValue();
        if (pref.findIndexOfValue(value) == -1) {
            pref.setValueIndex(0);
        }
    }

    /**
     * Searches depth first through nested groups for the first ListPreference with key, removes it
     * from its direct parent and stops. Returns false when nothing matches; preferences that are
     * not ListPreference are never removed.
     */
    private static boolean removePreference(PreferenceGroup group, String key) {
        if (DEBUG) {
            Log.d(TAG, "removing unsupported preference: "+key);
        }
        int size = group.size();
        for (int i = 0; i < size; i++) {
            CameraPreference pref = group.get(i);
            if (pref instanceof PreferenceGroup) {
                if (removePreference((PreferenceGroup) pref, key)) {
                    return true;
                }
            } else if (pref instanceof ListPreference
                    && ((ListPreference) pref).getKey().equals(key)) {
                group.removePreference(i);
                return true;
            }
        }
        return false;
    }

    public int getRotation() {
        return mDisplayRotation;
    }

    public Point getDisplaySize() {
        return mDisplaySize;
    }

    public Point getRawSize() {
        return mRawSize;
    }

    /**
     * In service mode the intent's quality is applied to the profile first. Then the video
     * parameters are set, with high frame rate switched on only for SLOW_MOTION.
     */
    public void setVideoDeviceParameters() {

        if (mMode.isServiceMode()) {
            setupVideoServiceParameters();
        }
        mDeviceSettings.setVideoParameters();

        mDeviceSettings.setVideoHighFrameRate(mMode
                .equals(AbstractMode.CAPTURE_MODE.SLOW_MOTION));
    }

    /**
     * Replaces the profile with the given profile id on the current camera, without updating the
     * resolution preference.
     */
    public void setVideoResolution(int profile) {
        mProfileSettings = new ProfileSettings(mCameraID, profile);
    }

    /**
     * Creates the list if needed and adds the listener only if that same instance is not already
     * registered.
     */
    public void registerPreviewSizeChangeListener(PreviewSizeChangeListener listener) {
        if (mPreviewSizeChangeListeners == null) {
            mPreviewSizeChangeListeners = new ArrayList<PreviewSizeChangeListener>();
        }

        if (isPresent(listener) == false) {
            mPreviewSizeChangeListeners.add(listener);
        }
    }

    /**
     * Removes the listener only if that same instance is registered; anything else does nothing.
     */
    public void unregisterPreviewSizeChangeListener(PreviewSizeChangeListener listener) {
        if (mPreviewSizeChangeListeners != null && isPresent(listener) == true) {
            mPreviewSizeChangeListeners.remove(listener);
        }
    }

    public int getMaxNumFocusAreas() {
        return mDeviceSettings.getMaxNumFocusAreas();
    }

    public int getMaxNumMeteringAreas() {
        return mDeviceSettings.getMaxNumMeteringAreas();
    }

    public List<String> getSupportedFocusModes() {
        return mDeviceSettings.getSupportedFocusModes();
    }

    public String getFocusMode() {
        return mDeviceSettings.getParameter().getFocusMode();
    }

    public void getFocusDistances(float[] distances) {
        mDeviceSettings.getParameter().getFocusDistances(distances);
    }

    /**
     * Writes directly into the Parameters held by DeviceSettings, the same object that
     * getDeviceParameters returns.
     */
    public void setFocusAreas(ArrayList<Area> focusAreas) {
        mDeviceSettings.getParameter().setFocusAreas(focusAreas);
    }

    public void setMeteringAreas(ArrayList<Area> meteringAreas) {
        mDeviceSettings.getParameter().setMeteringAreas(meteringAreas);
    }

    public void setFocusMode(String focusMode) {
        mDeviceSettings.getParameter().setFocusMode(focusMode);
    }

    public int getMaxNumDetectedFaces() {
        return mDeviceSettings.getMaxNumDetectedFaces();
    }

    public boolean isHDRDebugOn() {
        return mDeviceSettings.isHDRDebugOn();
    }

    /**
     * First resets burst, HDR, ZSL and high frame rate so nothing from the previous mode carries
     * over. Then it applies either the video or the still settings, and finally the environmental
     * callbacks.
     */
    private void setModeParameters() {
        if (DEBUG) {
            Log.d(TAG, "setting mode parameter");
        }
        resetParamters();
        if (!mMode.isStillCapture()) {
            setVideoDeviceParameters();
        } else {
            setStillParameters();
        }
        mDeviceSettings.setEnvironmentalCallbacks();
    }

    public boolean isEnvironmentalSupported() {
        return mDeviceSettings.isEnvironmentalSupported();
    }

    public int getBurstCount() {
        return mDeviceSettings.getBurstCount();
    }

    /**
     * The neutral values are: burst 0, HDR off, ZSL on and high frame rate off. Each mode then
     * changes only what it needs.
     */
    private void resetParamters() {

        mDeviceSettings.setBurstMode(0);
        mDeviceSettings.setHDR(false);
        mDeviceSettings.setZSL(true);
        mDeviceSettings.setVideoHighFrameRate(false);
    }

    /**
     * MULTISHOT forces the wide-screen picture size and the device's maximum burst. HDR switches
     * HDR on. Every other still mode, including PANORAMA and SINGLESHOT, switches ZSL off, so ZSL
     * stays on from the reset only for MULTISHOT and HDR.
     */
    private void setStillParameters() {
        if (mMode == CAPTURE_MODE.MULTISHOT) {
            mDeviceSettings.setPictureSize(true);
            mDeviceSettings.setBurstMode(mDeviceSettings.getMaxBurstModeSupported());
        } else if (mMode == CAPTURE_MODE.HDR) {
            mDeviceSettings.setHDR(true);
        } else {
            mDeviceSettings.setZSL(false);
        }

        if (mMode == CAPTURE_MODE.PANORAMA) {
            mDeviceSettings.setPanoramaModeParameters();
        } else {
            mDeviceSettings.setStillModeParameters();
        }

        if (DEBUG) {
            Size size = mDeviceSettings.getPictureSize();
            Log.d(TAG, "height:" + size.height);
            Log.d(TAG, "width:" + size.width);
        }
    }

    public void setZSL (boolean value) {
        mDeviceSettings.setZSL(value);
    }

    /**
     * Returns true only when the agreement popup is posted. Agree stores location recording as
     * "true" and the agreed flag in shared preferences, notifies listeners, and brings up the
     * settings popup if no provider is enabled. Disagree sets the list back to "false" and
     * notifies. Once agreed, a disabled provider only triggers the settings popup and false is
     * returned.
     */
    private boolean showRecordLocationEula() {
        boolean showEulaDialog = false;

        CameraApp app = CameraApp.getInstance();
        if (!mPrefSettings.getBoolean("pref_record_location_eula_key",
                false)) {

            AlertPopup.AlertPopupData popupData = new AlertPopup.AlertPopupData();
            popupData.message = R.string.dialog_geotag_message;
            popupData.title = R.string.dialog_geotag_title;
            popupData.setPositiveButton(
                            R.string.dialog_agree,
                            new AlertPopup.OnClickListener() {

                                @Override
                                public void onClick(AlertPopup dialog) {
                                    SharedPreferences.Editor editor = mPrefSettings.edit();
                                    editor.putString("pref_record_location_key",
                                            "true");
                                    editor.putBoolean(
                                            "pref_record_location_eula_key",
                                            true);
                                    editor.apply();
                                    dispatchOnPreferenceChanged("pref_record_location_key");

                                    if (!isLocationProviderEnabled()) {
                                        AlertPopup.AlertPopupData data = Util
                                                .launchSettingsPopup();
                                        Notifier.getInstance().notify(Notifier.TYPE.SYSTEM_POPUP,
                                                data);

                                        return;
                                    }
                                }
                            });

            popupData.setNegativeButton(R.string.dialog_disagree, new AlertPopup.OnClickListener() {

                @Override
                public void onClick(AlertPopup dialog) {
                    ListPreference geoPref = ((ListPreference) mPreferenceGroup
                            .findPreference("pref_record_location_key"));
                    geoPref.setValueIndex(geoPref.findIndexOfValue("false"));

                    // Notify PM that a preference has changed
                    dispatchOnPreferenceChanged(geoPref.getKey());

                    return;
                }
            });
            Notifier.getInstance().notify(Notifier.TYPE.SYSTEM_POPUP, popupData);
            showEulaDialog = true;

        } else if (!isLocationProviderEnabled()) {

            AlertPopup.AlertPopupData data = Util.launchSettingsPopup();
            Notifier.getInstance().notify(Notifier.TYPE.SYSTEM_POPUP, data);
        }

        return showEulaDialog;
    }

    /**
     * Returns the video resolutions that have a profile on this camera and that the
     * device supports. When the position of "640x480" in the size list matches the
     * position of "480p", the "480p" entry is relabelled as VGA.
     */
    private List<String> getSupportedVideoSizes(ListPreference videoResolutionPref) {
        /* get supported sizes */
        List<String> supported = new ArrayList<String>();
        for (int i = 0; i < videoResolutionPref.getEntryValues().length; i++) {
            String res = videoResolutionPref.getEntryValueAtIndex(i).toString();
            // Each entry value becomes a non-time-lapse profile id, and the entry is kept only if
            // this camera has that profile.
            int profile = ProfileSettings.getProfile(res, false);

            if (ProfileSettings.hasProfile(mCameraID, profile)) {
                supported.add(res);
            }
        }

        List<String> entryDimensions = mProfileSettings.getSizeList(mCameraID, supported);

        supported = mDeviceSettings.filterVideoSizes(supported, entryDimensions);

        // Compares the position of "640x480" in the size list with the position of "480p" in the
        // filtered list. For example, with the sizes [1920x1080, 1280x720, 640x480] and the
        // entries [1080p, 720p, 480p], both positions are 2, so the entry is relabelled. If both
        // are missing, -1 equals -1, which also counts as a match.
        if (entryDimensions.indexOf("640x480") == supported.indexOf("480p")) {
            ArrayList<CharSequence> entryValues = new ArrayList<CharSequence>(
                    Arrays.asList(videoResolutionPref.getEntryValues()));
            ArrayList<CharSequence> entries = new ArrayList<CharSequence>(
                    Arrays.asList(videoResolutionPref.getEntries()));
            int index = entryValues.indexOf("480p");

            if (index >= 0) {
                entries.set(index, CameraApp.getInstance()
                        .getString(R.string.video_res_vga));

                // Only the displayed labels change. The entry values keep "480p", so stored values
                // still match.
                videoResolutionPref.setEntries(entries
                        .toArray(new CharSequence[entries.size()]));
            }
        }

        return supported;
    }

    /**
     * True only when the device property equals 1.
     */
    public boolean isShutterToneForced() {
        if (DeviceProperties.getInt(DEV_PROP_INT.SOUND_FORCED) == 1) {
            return true;
        }
        return false;
    }

    private String getDefaultStorageOption() {
        return DeviceProperties.getString(DEV_PROP_STR.DEFAULT_STORAGE_LOC);
    }

    /**
     * Only a real change is stored and dispatched, with a null key because no single preference
     * changed.
     */
    public void setLocationStatus(int status) {
        if (status != mLocationStatus) {
            mLocationStatus = status;
            dispatchOnPreferenceChanged(null);
        }
    }

    public void setLocationCoordinates(Location loc) {
        mLocation = loc;
    }

    /**
     * locationData must not be null. A null current address differs from any string, so the first
     * address always notifies.
     */
    public void setLocationAddress(String locationData) {
        if (! locationData.equals(mLocationAddress)) {
            mLocationAddress = locationData;

            dispatchOnPreferenceChanged(null);
        }
    }

    /**
     * Returns -1 outside SLOW_MOTION. In SLOW_MOTION it returns the device's frame rate.
     */
    public int getVideoFrameRate() {
        int rtn = -1;
        if (mMode.equals(AbstractMode.CAPTURE_MODE.SLOW_MOTION)) {

            rtn = mDeviceSettings.getFrameRate();
        }
        return rtn;
    }

    public String getVideoResolution() {
        return mProfileSettings.getResolution();
    }
}
