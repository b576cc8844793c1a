/*
 * Holds the process-wide camera state that activities and helpers reach through the static
 * getInstance, which is set first in onCreate. onCreate then makes a main-thread Handler, reads
 * the device cameras and builds the features, settings and analytics in that order. The rest are
 * getters and setters for shared state such as the preview rect, the activity flags and the launch
 * request code. Other helpers derive display, navigation bar, lock screen and account facts from
 * system services.
 */
package com.motorola.camera;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera.CameraInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.motorola.camera.Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE;
import com.motorola.camera.analytics.AnalyticsHelper;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.settings.AppSettings;

/**
 * The Camera application.
 *
 */
public class CameraApp extends Application {
    /**
     * Null until onCreate runs; getInstance returns this field as it is.
     */
    private static CameraApp sInstance;
    private CameraKpi mCameraKpi;

    /** True until the camera activity has been started once in this process. */
    public boolean mIsColdStart = true;

    private AppSettings mSettings;
    private AnalyticsHelper mAnalytics;
    private AppFeatures mAppFeatures;
    private Handler mHandler;
    private CameraInfo[] mCameraInfo;
    /**
     * Stays -1 when the device has no camera facing that way.
     */
    private int mFrontCameraId = -1;
    private int mBackCameraId = -1;
    private Rect mPreviewRect = new Rect();
    private int mPreviewDisplayOrientation;
    private boolean mCameraActivityRunning;
    private boolean mCameraActivityStarted;
    private Util.ReturnResult mReturnResult = new Util.ReturnResult();
    /**
     * Camera sets it when a launched activity returns and resets it to NONE on each pause.
     */
    private LAUNCH_REQUEST_CODE mActivityRequestCode = LAUNCH_REQUEST_CODE.NONE;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything below is built, so getInstance already returns this object from
        // their code.
        CameraApp.setInstance(this);
        // Bound to the main looper, so a runnable passed to postRunnable from any thread runs on
        // the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        loadCameraInfo();

        // The settings read the features as they are made.
        mAppFeatures = new AppFeatures(this);
        mSettings = new AppSettings();
        mAnalytics = new AnalyticsHelper();
    }

    public static CameraApp getInstance() {
        return sInstance;
    }

    private static void setInstance(CameraApp instance) {
        sInstance = instance;
    }

    public CameraKpi getCameraKpi() {
        // Made on first use.
        if (mCameraKpi == null)
            mCameraKpi = new CameraKpi();
        return mCameraKpi;
    }

    public AppSettings getSettings() {
        return mSettings;
    }

    public SaveHelper getSaveHelper() {
        return SaveHelper.getInstance();
    }

    public AnalyticsHelper getAnalytics() {
        return mAnalytics;
    }

    public AppFeatures getAppFeatures() {
        return mAppFeatures;
    }

    /** The camera service has a static API; the returned reference only names it. */
    public CameraService getCameraService() {
        return null;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public SharedPreferences getConfigPreferences() {
        return getSharedPreferences(getConfigPreferencesName(), Context.MODE_PRIVATE);
    }

    /** The file of the feature and UI switches that FeatureConfig reads. */
    public String getConfigPreferencesName() {
        // The name is the package name with _config appended.
        return getPackageName() + "_config";
    }

    public SharedPreferences getDebugReportPreferences() {
        return getSharedPreferences(getPackageName() + "_debug_report", Context.MODE_PRIVATE);
    }

    public SharedPreferences getCheckinReportPreferences() {
        return getSharedPreferences(getPackageName() + "_checkin_report", Context.MODE_PRIVATE);
    }

    /**
     * Reads the cameras of the device.
     */
    private void loadCameraInfo() {
        mFrontCameraId = -1;
        mBackCameraId = -1;
        int count = android.hardware.Camera.getNumberOfCameras();
        CameraInfo[] infos = new CameraInfo[count];
        for (int i = 0; i < count; i++) {
            infos[i] = new CameraInfo();
            android.hardware.Camera.getCameraInfo(i, infos[i]);
            // Keeps the first camera of each facing. Example: cameras back, front, back give back
            // 0 and front 1, and index 2 is kept only in the array.
            if (infos[i].facing == CameraInfo.CAMERA_FACING_BACK && mBackCameraId == -1) {
                mBackCameraId = i;
            } else if (infos[i].facing == CameraInfo.CAMERA_FACING_FRONT
                    && mFrontCameraId == -1) {
                mFrontCameraId = i;
            }
        }
        mCameraInfo = infos;
    }

    public CameraInfo getCameraInfo(int cameraId) {
        // Only ids from 0 to the camera count minus one are valid; a -1 from a missing facing
        // would throw.
        return mCameraInfo[cameraId];
    }

    public int getFrontCameraId() {
        return mFrontCameraId;
    }

    public int getBackCameraId() {
        return mBackCameraId;
    }

    private Display getDefaultDisplay() {
        return ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /** Size of the whole panel, system bars included. */
    public Point getRawSize() {
        Point size = new Point();
        // getRealSize includes the system decorations, unlike getSize below.
        getDefaultDisplay().getRealSize(size);
        return size;
    }

    public Point getRealRawSize() {
        return getRawSize();
    }

    /** Size of the area the application draws in. */
    public Point getDisplaySize() {
        Point size = new Point();
        getDefaultDisplay().getSize(size);
        return size;
    }

    /** Size of the soft navigation bar: the part of the panel the application does not get. */
    public Point getNavBarSize() {
        Point raw = getRawSize();
        Point display = getDisplaySize();
        // Example: raw 1080x1920 and display 1080x1794 give a bottom bar of 1080x126; raw
        // 1920x1080 and display 1794x1080 give a side bar of 126x1080; equal sizes give 0x0.
        if (raw.y > display.y) {
            return new Point(raw.x, raw.y - display.y);
        } else if (raw.x > display.x) {
            return new Point(raw.x - display.x, raw.y);
        }
        return new Point();
    }

    public float getNavBarHeight() {
        Point raw = getRawSize();
        Point display = getDisplaySize();
        // The larger gap of the two axes, so a side bar counts too; it is 126 for either example
        // above.
        return Math.max(raw.y - display.y, raw.x - display.x);
    }

    public boolean hasSoftTSB() {
        // No gap means no soft navigation bar.
        return getNavBarHeight() > 0;
    }

    public Rect getPreviewRect() {
        return mPreviewRect;
    }

    public void setPreviewRect(Rect rect) {
        mPreviewRect = rect;
    }

    public int getPreviewDisplayOrientation() {
        return mPreviewDisplayOrientation;
    }

    public void setPreviewDisplayOrientation(int orientation) {
        mPreviewDisplayOrientation = orientation;
    }

    public void postRunnable(Runnable runnable) {
        mHandler.post(runnable);
    }

    /** Resumed and in front. */
    public boolean isCameraActivityRunning() {
        return mCameraActivityRunning;
    }

    public void setCameraActivityRunning(boolean running) {
        mCameraActivityRunning = running;
    }

    /** Created and not yet destroyed. */
    public boolean isCameraActivityStarted() {
        return mCameraActivityStarted;
    }

    public void setCameraActivityStarted(boolean started) {
        mCameraActivityStarted = started;
    }

    public Util.ReturnResult getReturnResult() {
        return mReturnResult;
    }

    public void setReturnResult(Util.ReturnResult result) {
        mReturnResult = result;
    }

    public LAUNCH_REQUEST_CODE getActivityRequestCode() {
        return mActivityRequestCode;
    }

    public void setActivityRequestCode(LAUNCH_REQUEST_CODE requestCode) {
        mActivityRequestCode = requestCode;
    }

    /** Running over a secure lock screen. */
    public boolean isSecure() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Both must hold: a locked screen without a secure lock does not count.
        return km.isKeyguardLocked() && km.isKeyguardSecure();
    }

    /** The user has a company account on the device. */
    public boolean isUserAMotorolan() {
        try {
            for (Account account : AccountManager.get(this).getAccounts()) {
                // Matched on the ending of the lowercased account name; null names are skipped.
                if (account.name != null && account.name.toLowerCase().endsWith("@motorola.com")) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            // accounts not readable
        }
        // Also false when the accounts cannot be read.
        return false;
    }

    public boolean isUserAMonkey() {
        // True while the platform's monkey test tool drives the device.
        return ActivityManager.isUserAMonkey();
    }

    public int getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package cannot be found.
            return 0;
        }
    }
}
