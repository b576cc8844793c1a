/*
 * Hosts the camera screen: it builds a Controller on the main layout and forwards to it the
 * lifecycle, keys, orientation changes, window focus and the inactivity timeout. The Controller
 * calls back through ActivityCallbackInterface to close the app, return a result or start other
 * activities. Each resume reads the launch intent first, since that sets the instant-on flag used
 * by the keyguard handling, gesture logging and key analytics. It then registers the receivers and
 * starts FeatureLimiter and the Controller, which onPause undoes. Request codes of started
 * activities are mapped back to LAUNCH_REQUEST_CODE values kept in CameraApp until the next pause.
 */
package com.motorola.camera;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.motorola.camera.CameraKpi.KPI;
import com.motorola.camera.Controller.ActivityCallbackInterface;
import com.motorola.camera.Event.ACTION;
import com.motorola.camera.Util.ActivityLaunchRequestInfo;
import com.motorola.camera.Util.ReturnResult;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.ui.v2.PopupNotifier;

import android.support.v4.content.LocalBroadcastManager;

import java.util.Iterator;
import java.util.Set;

/**
 * The Camera activity which can preview and take pictures.
 *
 */
public class Camera extends ActivityBase implements ActivityCallbackInterface {
    private static final String TAG = "MotoCamera";
    /**
     * Static, so it outlives one instance; checkIntent sets it on every resume from the
     * QUICK_LAUNCH category.
     */
    private static boolean mQuickLaunched = false;
    public static boolean mGestureLogging = false;
    /**
     * Reset on each resume; a timeout while it is still false is reported to BlurCheckin.
     */
    public static boolean mPictureTaken = false;
    /**
     * Set when a timeout closes the app; onPause uses it to label the debug gesture log.
     */
    private static boolean mTimedOut = false;

    // Request codes of the activities started with a LAUNCH_REQUEST_CODE
    private static final int REQUEST_CODE_BASE = 100;

    private Controller mController;
    /**
     * The last orientation forwarded to the Controller, so only real changes go through.
     */
    private int mOrientation;
    /**
     * Read in onPause: the lock screen flags are cleared only when the window had focus.
     */
    private boolean mWindowHasFocus;
    private int mWindowFlags;

    // Dialog for camera errors
    private AlertDialog mErrorDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Started before super.onCreate so the startup frame timing covers the whole creation.
        CameraApp.getInstance().getCameraKpi().startKpiRecord(
                KPI.STARTUP_PREVIEW_FRAME_O);

        if (Util.DEBUG) {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(
                    KPI.ON_CREATE);
            CameraApp.getInstance().getCameraKpi().startKpiRecord(
                    KPI.TOTAL_STARTUP_O);
            CameraApp.getInstance().getCameraKpi().endKpiRecord(
                    KPI.CAMERA_RECEIVER);


            // Debug builds only: thread violations are logged, and any VM policy violation is
            // logged and then kills the process.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().
                    detectDiskReads().detectDiskWrites().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().
                    penaltyLog().penaltyDeath().build());
        }

        super.onCreate(savedInstanceState);
        if (Util.DEBUG) {
            Log.d(TAG, "onCreate - enter");
        }

        // Must precede setContentView, which fixes the window features. The action bar lies over
        // the preview, hidden: only the debug UI shows it, for its report tabs.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        // Lets a launch from a dark screen switch the display on when this window shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.camera);
        getActionBar().hide();

        if (Util.DEBUG) {
            Log.d("MotoCameraUtil", "contentView set");
        }

        // Cleared in onDestroy, so in between CameraApp reports the activity as created.
        CameraApp.getInstance().setCameraActivityStarted(true);
        // getCallingActivity is null unless the activity was started for a result.
        CameraApp.getInstance().getAnalytics().setCallingActivity(getCallingActivity());

        // Create the controller that manages all the activities modes,
        // the UI, the preferences, the shutter, preview management...
        mController = new Controller(this, (ViewGroup) findViewById(R.id.main));

        if (Util.DEBUG) {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(
                    KPI.ON_CREATE);
            Log.d(TAG, "onCreate - exit");
        }
    }

    @Override
    protected void onResume() {
        // Log timestamp at start of preview frames received
        if (!CameraApp.getInstance().getCameraKpi().contains(
                KPI.STARTUP_PREVIEW_FRAME_O)) {
            // Reached only when the KPI holds no such record; on a first launch the record
            // onCreate started is kept.
            CameraApp.getInstance().getCameraKpi().startKpiRecord(
                    KPI.STARTUP_PREVIEW_FRAME_O);
        }

        super.onResume();
        if (Util.DEBUG) {
            Log.d(TAG, "onResume - enter");
            CameraApp.getInstance().getCameraKpi().startKpiRecord(
                    KPI.ON_RESUME);

            CameraApp.getInstance().getCameraKpi().startKpiRecord(
                    KPI.STARTUP_RESUME_IDLE);
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                Log.d(TAG, "version: " + pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Check the launching intent
        checkIntent(getIntent());

        // When INSTANT_ON use case is used for launching Camera
        if (mQuickLaunched) {
            if (Util.DEBUG) {
                Log.d(TAG, "onResume - started from INSTANT_ON use case");
            }

            KeyguardManager keyGuard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

            // The show-when-locked and dismiss flags are added only over a locked screen;
            // otherwise the window is left as it is.
            if (keyGuard.inKeyguardRestrictedInputMode()) {
                // disable keyguard
                disableKeyGuard(getWindow(), true);
            }
        }

        // Set the orientation to the initial value
        mOrientation = getResources().getConfiguration().orientation;

        // Set before the Controller starts and cleared in onPause.
        CameraApp.getInstance().setCameraActivityRunning(true);
        // A local broadcast, paired with the unregister in onPause: while the camera is resumed, a
        // repeated launch brings the screen on through mCamStartReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCamStartReceiver,
                new IntentFilter(CameraIntentReceiver.ACTION_CAM_START));

        // Started before the controller, whose state machine asks which features are limited.
        FeatureLimiter.start();
        mController.start(this);
        // Both are reset on each resume, so inactivityTimeoutExpired and onPause look only at this
        // visit.
        mPictureTaken = false;
        mTimedOut = false;
        // Once on, gesture logging stays on until onPause logs and clears it; otherwise it follows
        // the instant-on flag that checkIntent has just set.
        if (!mGestureLogging) {
            mGestureLogging = mQuickLaunched;
        }

        // USB camera
        IntentFilter webTop_event = new IntentFilter(
                "com.motorola.internal.intent.action.MOT_USB_CAM_PLUG");
        // Registered on each resume and unregistered in onPause; any such broadcast sends the
        // camera to the back.
        registerReceiver(mWebtopReceiver, webTop_event);
        if (Util.DEBUG) {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(
                    KPI.ON_RESUME);
            Log.d(TAG, "onResume - exit");
        }

    }

    @Override
    protected void onPause() {
        if (Util.DEBUG) {
            Log.d(TAG, "onPause - enter");
            CameraApp.getInstance().getCameraKpi().startKpiRecord(
                    KPI.ON_PAUSE);
        }

        // super.onPause comes first: ActivityBase cancels its pending timeout there.
        super.onPause();

        mController.pause();
        // Stopped after the Controller pauses, the reverse of the start order in onResume.
        FeatureLimiter.stop();
        CameraApp.getInstance().setCameraActivityRunning(false);
        // After the first pause, later starts in this process are no longer cold.
        CameraApp.getInstance().mIsColdStart = false;
        // A request code answers one return to the camera only.
        CameraApp.getInstance().setActivityRequestCode(
                ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.NONE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCamStartReceiver);

        // Null until closeApplicationWithError shows a dialog.
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
        }

        if (Util.DEBUG && mGestureLogging) {
            // A session that ended in a timeout is logged as FALSE_POSITIVE and any other pause as
            // AMBIGIOUS; both end the logging.
            if (mTimedOut) {
                Util.logGestureData("FALSE_POSITIVE");
                mGestureLogging = false;
            } else {
                Util.logGestureData("AMBIGIOUS");
                mGestureLogging = false;
            }
        }
        // Removes the lock screen flags added on an instant-on launch or a new intent, but only
        // when the window had focus.
        if (mWindowHasFocus) {
            disableKeyGuard(getWindow(), false);
        }
        PreferenceGroupFactory.getInstance().clear();

        unregisterReceiver(mWebtopReceiver);
        if (Util.DEBUG) {
            Log.d(TAG, "onPause - exit");
        }
        if (Util.DEBUG) {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(
                    KPI.ON_PAUSE);
        }

    }

    @Override
    protected void onDestroy() {
        if (Util.DEBUG) Log.d(TAG, "onDestroy - enter");

        // Stops the Controller before the app-wide settings and the notifier are cleaned up.
        mController.stop();
        CameraApp.getInstance().setCameraActivityStarted(false);
        AppSettings.getInstance().cleanup();
        Notifier.getInstance().cleanUp();

        PopupNotifier.removeInstance(this);
        super.onDestroy();

        if (Util.DEBUG) Log.d(TAG, "onDestroy - exit");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An instant-on launch came with a key press: its timing goes to analytics.
        if (mQuickLaunched) {
            CameraApp.getInstance().getAnalytics().setInstantOnKeyEvent(event);
        }
        // The Controller sees each key first; only keys it does not take reach the default
        // Activity handling.
        if (mController.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mQuickLaunched) {
            CameraApp.getInstance().getAnalytics().setInstantOnKeyEvent(event);
        }
        if (mController.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a different orientation is forwarded; other configuration changes stop at super.
        // Example: going from portrait to landscape updates mOrientation and calls
        // orientationChanged once.
        if (newConfig.orientation != mOrientation) {
            if (Util.DEBUG) {
                Log.d(TAG, "orientation config change: " + newConfig.orientation);
            }

            // Save the new orientation
            mOrientation = newConfig.orientation;

            // Notify the controller
            mController.orientationChanged(mOrientation);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mWindowHasFocus = hasFocus;

        if (Util.DEBUG) {
            Log.d(TAG, "window has focus: " + mWindowHasFocus);
        }

        // Losing focus is only recorded; the Controller is told only when focus is gained.
        if (mWindowHasFocus) {
            mController.windowHasFocus();
        }
    }

    private final BroadcastReceiver mWebtopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any USB camera plug broadcast sends the camera to the background through
            // closeApplication.
            closeApplication();
        }
    };

    /**
     * The launch receiver tells a running camera that it was launched again: come to the front.
     */
    private final BroadcastReceiver mCamStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The same steps as onNewIntent, for a launch that arrives as a local broadcast
            // instead of a new intent.
            disableKeyGuard(getWindow(), true);
            turnScreenOn();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (Util.DEBUG) {
            Log.d(TAG, "new intent recevied");
        }
        // Replacing the stored intent makes the checkIntent in the following onResume read this
        // launch, not the first one.
        setIntent(intent);
        disableKeyGuard(getWindow(), true);
        turnScreenOn();
    }

    public void checkIntent(Intent intent) {
        AppSettings.getInstance().setIntentValues(intent);
        CameraApp.getInstance().getSettings().getCaptureIntentSetting().setValue(new Intent(intent));
        // Example: a first resume with the category sets true and the removal below strips the
        // category, so a later resume with the same intent sets false.
        mQuickLaunched = intent.hasCategory("motorola.intent.category.QUICK_LAUNCH");

        // This is here only for debugging
        if (Util.DEBUG) {
            String action = intent.getAction();
            if (action != null) {
                Log.d(TAG, "intent action: " + action);
            }

            Set<String> categories = intent.getCategories();
            if (categories != null) {
                Iterator<String> it = categories.iterator();
                while (it.hasNext()) {
                    Log.d(TAG, "intent category: " + it.next());
                }
            }

            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Log.d(TAG, "intent extra: " + key + ", " + extras.get(key));
                }
            }
        }

        // Remove the quick launch category so it is not handled again; the setting keeps its copy
        // with it until the camera opens
        intent.removeCategory("motorola.intent.category.QUICK_LAUNCH");
    }

    private void disableKeyGuard(Window window, boolean disable) {
        if (Util.DEBUG) {
            Log.d(TAG, "disable keyguard: " + disable);
        }

        // true adds both flags and false clears both; the same pair is used each way.
        if (disable) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    private void turnScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only when the screen is off: ACQUIRE_CAUSES_WAKEUP turns it on, and ON_AFTER_RELEASE
        // keeps it on for a while after the lock is released.
        if (!pm.isScreenOn()) {
            PowerManager.WakeLock wl = pm
                    .newWakeLock(
                            PowerManager.SCREEN_DIM_WAKE_LOCK |
                                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                    PowerManager.ON_AFTER_RELEASE,
                            "MotoCamera");
            // The lock releases itself after 300 ms, so no release call is needed.
            wl.acquire(300 /* ms */);
        }
    }

    /**
     * The state machine's InactivityManager times the camera out (only in its idle states), so
     * the activity's own timer stays off: one timer, not two.
     */
    @Override
    protected int getInactivityDelay() {
        return 0;
    }

    @Override
    protected void inactivityTimeoutExpired() {
        // The Controller decides. If it takes the timeout, the app finishes with the default
        // ReturnResult. If not, restartInactivityTimer clears any pending timeout and, with the
        // delay here at 0, posts no new one.
        if (mController.dispatchEvent(new Event(ACTION.INACTIVITY_TIMEOUT))) {
            if (Util.DEBUG) Log.d(TAG, "inactivity timer expired");
            mTimedOut = true;
            // A timeout with no picture taken since the last resume is reported.
            if (!mPictureTaken) {
                BlurCheckin.getInstance().setCameraTimedOut();
            }
            closeApplicationwithResult(new Util.ReturnResult());
        } else {
            restartInactivityTimer();
        }
    }

    @Override
    public void closeApplicationWithError(int msgId) {
        // Kept so onPause can dismiss it.
        mErrorDialog = Util.showDialogAndFinish(this, msgId);
    }

    @Override
    public void closeApplication() {
        // This will minimize the camera to the background
        moveTaskToBack(true);
    }

    @Override
    public void closeApplicationwithResult(ReturnResult result) {
        int returnResult = result.getResult();
        Intent returnData = result.getResultIntent();

        // An intent is attached to the result only when there is one.
        if (returnData != null) {
            setResult(returnResult, returnData);
        } else {
            setResult(returnResult);
        }
        finish();
    }

    @Override
    public void startActivity(ActivityLaunchRequestInfo info) {
        // A null request does nothing.
        if (info != null) {
            Intent intent = info.getIntent();
            if (info.getClassName() != null) {
                // An explicit class is resolved within this package.
                intent.setClassName(this.getPackageName(), info.getClassName());
            }

            // There are three paths. A LAUNCH_REQUEST_CODE gets a code from REQUEST_CODE_BASE. A
            // required return uses code 1, whose result onActivityResult passes on. Anything else
            // starts without a result. Each path shows a toast when no activity matches.
            if (info.getRequestCode() != ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.NONE) {
                try {
                    // The request code comes back in onActivityResult, which records it.
                    startActivityForResult(intent,
                            REQUEST_CODE_BASE + info.getRequestCode().ordinal());
                } catch (ActivityNotFoundException e) {
                    Notifier.getInstance().notify(Notifier.TYPE.SHOW_TOAST,
                            R.string.dialog_activity_not_found);
                }
            } else if (info.isReturnRequired()){
                try {
                    startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                    Notifier.getInstance().notify(Notifier.TYPE.SHOW_TOAST,
                            R.string.dialog_activity_not_found);
                }
            } else {
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Notifier.getInstance().notify(Notifier.TYPE.SHOW_TOAST,
                            R.string.dialog_activity_not_found);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes from REQUEST_CODE_BASE only record which launch returned. Example: ordinal 2 was
        // sent as 102, and 102 maps back to values()[2]. The platform calls this just before
        // onResume, so the code is set while the Controller starts, and onPause resets it.
        if (requestCode >= REQUEST_CODE_BASE) {
            CameraApp.getInstance().setActivityRequestCode(ActivityLaunchRequestInfo
                    .LAUNCH_REQUEST_CODE.values()[requestCode - REQUEST_CODE_BASE]);
            return;
        }
        // A cancel is passed on and the camera finishes, and OK with data is passed on too; OK
        // without data, or any other result, leaves the camera open.
        if(requestCode == 1){
             if(resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
                finish();
            } else if(resultCode == RESULT_OK && data != null) {
                setResult(resultCode,data);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Only the request code is forwarded; the permission and grant arrays are not read here.
        PermissionsManager.getInstance().permissionRequestResult(requestCode);
    }
}
