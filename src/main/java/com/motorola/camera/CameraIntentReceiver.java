package com.motorola.camera;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.motorola.camera.env.SettingsSecure;
import com.motorola.camera.settings.QuickDrawSetting;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * receive incoming camera intents
 */
public class CameraIntentReceiver extends BroadcastReceiver {

    public static final String ACTION_CAM_START = "motorola.camera.intent.action.START";

    /**
     * Intent extra injected by SystemUI indicating which gesture launched the
     * camera.
     */
    public static final String EXTRA_CAMERA_LAUNCH_SOURCE = "com.android.systemui.camera_launch_source";
    public static final String LAUNCH_SOURCE_PWR_DOUBLE_TAP = "power_double_tap";
    public static final String LAUNCH_SOURCE_WIGGLE = "wiggle_gesture";
    public static final String LAUNCH_SOURCE_AFFORDANCE = "lockscreen_affordance";
    /**
     * Deprecated, use {@link #EXTRA_CAMERA_LAUNCH_SOURCE} with the
     * LAUNCH_SOURCE_* values.
     */
    @Deprecated
    public static final String LAUNCH_SOURCE_QUICK_DRAW = "quick-draw";

    /**
     * External caller may specify the launch source using this intent extra.
     * Only read when {@link #EXTRA_CAMERA_LAUNCH_SOURCE} is absent.
     */
    public static final String EXTRA_CALLER = "motorola.intent.extra.CALLER";

    /**
     * Category added to the intent that launches the camera activity.
     */
    public static final String CATEGORY_QUICK_LAUNCH = "motorola.intent.category.QUICK_LAUNCH";

    /** duration device wake lock should be held as we launch camera app */
    private static final long WAKE_LOCK_DUR = 3000;

    private static final String PKG_CAMERA = "com.motorola.camera";
    private static final String CLS_CAMERA = "com.motorola.camera.Camera";
    private static final String CLS_AM_NATIVE = "android.app.ActivityManagerNative";
    private static final String CLS_AM_INTERFACE = "android.app.IActivityManager";
    private static final String MTD_DEFAULT = "getDefault";
    private static final String MTD_RESUME = "resumeAppSwitches";

    /**
     * Built from getClass(), so a subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();
    private static final String STATIC_TAG = CameraIntentReceiver.class.getSimpleName();

    /** motorola implemented haptic feature system feature */
    private static final String SYSTEM_FEATURE_HAPTIC = "com.motorola.haptic";

    /** duration quick capture vibrations should last */
    private static final int VIBRATE_LENGTH = 200;

    /** quick capture vibration pattern */
    private static final long[] VIBRATE_PATTERN = {
        0, 0, 113
    };

    /** device wake lock held for 3 sec to allow app to be launched */
    private WakeLock mWakeLock;

    /**
     * If an intent is being processed, drop incoming intents on the floor.
     */
    private boolean mIntentEnqueued;

    /**
     * Msg consumed by instance handler, it will process the current intent.
     */
    private static final int MSG_PROCESS_INTENT = 1;

    /**
     * Processing intents is serial, use a handler to manage the queue.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            /*
             * The intent stays enqueued until processIntent() reports
             * that it has been fully processed.
             */
            mIntentEnqueued = !processIntent((Intent) msg.obj);
            return true;
        }
    });

    @Override
    @TargetApi(16)
    public final void onReceive(Context context, Intent intent) {
        if (Util.DEBUG) Log.d(TAG, "rx intent");

        if (mIntentEnqueued) {
            if (Util.DEBUG) Log.d(TAG, "Already processing intent, ignoring...");
            return;
        }

        // Set before posting, so a broadcast that arrives before the message is handled is also
        // dropped.
        mIntentEnqueued = true;

        mHandler.sendMessage(mHandler.obtainMessage(MSG_PROCESS_INTENT, intent));
    }

    /*
     * Hook so subclass can perform operations on the intent and return true to
     * skip normal launching via startActivity and resuming.
     * Default behavior does not execute any extra operations.
     */
    public boolean onActivityRunning(Context context, Intent intent) {
        // By default the intent counts as fully processed once ACTION_CAM_START has been
        // broadcast.
        return true;
    }

    /*
     * Hook so subclass can perform operations on the intent and return true to
     * skip normal launching via startActivity and resuming.
     */
    public boolean onActivityStarted(Context context, Intent intent, Handler handler) {
        // While the permission flow awaits the user, the intent is dropped and reported as
        // processed, which clears the flag.
        if (PermissionsManager.getInstance().isWaitingUserAction()) return true;

        // Re-queues the same intent 100 ms later. Returning false keeps the flag set, so this
        // repeats until the activity is either running or stopped.
        handler.sendMessageDelayed(mHandler.obtainMessage(MSG_PROCESS_INTENT, intent), 100);
        return false;
    }

    /**
     * Hook so subclass can perform operations on the intent and return true to
     * skip normal launching via startActivity and resuming.
     */
    public boolean onActivityStopped(Context context, Intent intent) {
        String action = intent.getAction();
        // createCameraIntent() changes and returns the same object, so the action is read before
        // the call.
        intent = createCameraIntent(intent);

        /*
         * if a secure keyguard is active, keep the launched activity out of recents
         */
        if (isSecureKeyGuardLocked(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }

        /*
         * must vibrate before acquiring wakelock, otherwise
         * must hold wake lock for vibrate duration
         */
        vibrateForQuickCapture(context);

        /*
         * ensure device is awake, and *keep it awake* to prevent the device from
         * shutting down before the camera app starts. That would cause the
         * Quick Capture to fail.
         */
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        }

        // A still-held lock is released first, so the new 3000 ms timeout counts from now.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        if (Util.DEBUG) Log.d(TAG, "acquire wake lock");

        // A timed acquire releases itself after WAKE_LOCK_DUR, so no explicit release follows the
        // launch.
        mWakeLock.acquire(WAKE_LOCK_DUR);

        // Called before startActivity() so a launch from the background is not held back by a
        // pending app-switch delay.
        resumeAppSwitches();
        context.startActivity(intent);

        return true;
    }

    public static void vibrateForQuickCapture(final Context context) {
        if (Util.DEBUG) Log.d(STATIC_TAG, "starting quick capture vibration");

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (context.getPackageManager().hasSystemFeature(SYSTEM_FEATURE_HAPTIC)) {
            // A repeat index of -1 plays the pattern once.
            vibrator.vibrate(VIBRATE_PATTERN, -1);
        } else {
            vibrator.vibrate(VIBRATE_LENGTH);
        }
    }

    /**
     * prepare intent to launch the app
     */
    protected static Intent createCameraIntent(Intent intent) {
        // An explicit component, so the launch reaches this app's activity whatever the incoming
        // action.
        intent.setClassName(PKG_CAMERA, CLS_CAMERA);
        intent.addCategory(CameraIntentReceiver.CATEGORY_QUICK_LAUNCH);
        // setFlags() replaces any flags the incoming intent carried. NEW_TASK is needed because
        // the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        return intent;
    }

    /**
     * Calls ActivityManager's hidden resumeAppSwitches() through reflection.
     */
    private static void resumeAppSwitches() {
        try {
            Class<?> amNative = Class.forName(CLS_AM_NATIVE);
            Class<?> amInterface = Class.forName(CLS_AM_INTERFACE);

            Method getDefault = amNative.getDeclaredMethod(MTD_DEFAULT);
            Method resumeAppSwitches = amInterface.getDeclaredMethod(MTD_RESUME);

            Object amService = getDefault.invoke(null);
            resumeAppSwitches.invoke(amService);

        } catch (IllegalArgumentException e) {
            if (Util.DEBUG) Log.e(STATIC_TAG, "illegal argument");
        } catch (IllegalAccessException e) {
            if (Util.DEBUG) Log.e(STATIC_TAG, "illegal access");
        } catch (ClassNotFoundException e) {
            if (Util.DEBUG) Log.e(STATIC_TAG, "class not found");
        } catch (NoSuchMethodException e) {
            if (Util.DEBUG) Log.e(STATIC_TAG, "no such method");
        } catch (InvocationTargetException e) {
            if (Util.DEBUG) Log.e(STATIC_TAG, "invoke exception");
            e.printStackTrace();
        }
    }

    /**
     * This is the camera launch entry point for the Camera app.
     * @return true if request is fully processed.
     */
    private final boolean processIntent(Intent intent) {
        CameraApp app = CameraApp.getInstance();
        Context context = app.getBaseContext();

        String source;
        // The system launch-source extra wins over EXTRA_CALLER. Source may be null when neither
        // is present, which the constant-first equals() checks below tolerate.
        if (intent.hasExtra(EXTRA_CAMERA_LAUNCH_SOURCE)) {
            source = intent.getStringExtra(EXTRA_CAMERA_LAUNCH_SOURCE);
        } else {
            source = intent.getStringExtra(EXTRA_CALLER);
        }

        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.CAMERA_RECEIVER);
        }

        if (Util.DEBUG) {
            Log.d(TAG, "processIntent");
            Util.dump(TAG, intent);
        }

        // An unprovisioned device or a disabled secure camera drops the intent as processed.
        if (ignoreIncomingIntents(context, intent)) {
            return true;
        }

        // Gesture launches are dropped when the QuickDraw setting is off.
        if (LAUNCH_SOURCE_QUICK_DRAW.equals(source) ||
                LAUNCH_SOURCE_WIGGLE.equals(source)) {
            QuickDrawSetting quickDrawSetting = CameraApp.getInstance().getSettings()
                    .getQuickDrawSetting();
            quickDrawSetting.getPersistBehavior().performRead(quickDrawSetting);
            if (!quickDrawSetting.getValue().booleanValue()) {
                // The gesture launch is dropped and reported as processed.
                return true;
            }
        }

        // Running is checked before started, since a resumed activity is also started.
        if (app.isCameraActivityRunning()) {
            if (Util.DEBUG) Log.d(TAG, "activity is already running");

            Intent camIntent = new Intent(ACTION_CAM_START);
            LocalBroadcastManager.getInstance(context).sendBroadcast(camIntent);

            if (LAUNCH_SOURCE_QUICK_DRAW.equals(source) ||
                    LAUNCH_SOURCE_WIGGLE.equals(source)) {
                Notifier.getInstance().postNotify(Notifier.TYPE.MEDIA_CONTROL, intent);
            }
            return onActivityRunning(context, intent);
        }

        if (app.isCameraActivityStarted()) {
            if (Util.DEBUG) Log.d(TAG, "activity is already started, defer processing");
            return onActivityStarted(context, intent, mHandler);
        }

        return onActivityStopped(context, intent);
    }

    private static boolean ignoreIncomingIntents(Context context, Intent intent) {
        if (!isProvisioned(context)) return true;

        return isCameraWidgetDisabled(context);
    }

    /**
     * Query Settings to see if the device setup has been completed.
     */
    private static boolean isProvisioned(Context context) {
        boolean complete = SettingsSecure.isSetupComplete(context.getContentResolver());

        if (!complete) {
            if (Util.DEBUG) Log.d(STATIC_TAG, "device not provisioned");
        }

        return complete;
    }

    /**
     * Ask public API if the Camera keyguard feature is disabled.
     * Reports false when the keyguard is not locked.
     */
    @TargetApi(17)
    private static boolean isCameraWidgetDisabled(Context context) {
        if (Build.VERSION.SDK_INT >= 17) {

            KeyguardManager kgm = (KeyguardManager)
                    context.getSystemService(Context.KEYGUARD_SERVICE);

            if (!kgm.isKeyguardLocked()) return false;

            DevicePolicyManager dpm = (DevicePolicyManager)
                    context.getSystemService(Context.DEVICE_POLICY_SERVICE);

            // Passing a null admin returns the features disabled across all device admins
            // combined.
            int disabled = dpm.getKeyguardDisabledFeatures(null);

            // Only the secure-camera bit blocks the launch; other disabled keyguard features do
            // not.
            if ((disabled & DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA) !=
                    DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA)
                return false;

            if (Util.DEBUG) Log.d(STATIC_TAG, "keyguard camera widget disabled");
            return true;
        }

        return false;
    }

    /**
     * check whether a keyguard requiring authentication is present
     */
    @TargetApi(16)
    private static boolean isSecureKeyGuardLocked(Context context) {
        if (Build.VERSION.SDK_INT >= 16) {
            KeyguardManager kgm = (KeyguardManager)
                    context.getSystemService(Context.KEYGUARD_SERVICE);

            // Both conditions are required: a locked keyguard that needs no authentication does
            // not hide the launch from recents.
            return kgm.isKeyguardSecure() && kgm.isKeyguardLocked();
        }

        return false;
    }
}
