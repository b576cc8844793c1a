package com.motorola.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Set;

/**
 * Listens for camera button presses, instant-on key events and camera "gesture" events
 */
public class CameraButtonIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "MotoCameraReceiver";

    // Instant-on key setting for a single press of the camera button
    private static final String QUICK_PRESS = "single_press";

    // Instant-on key setting that disables launching
    private static final String DISABLED = "disabled";

    public static final String INSTANT_ON_DATA = "instant-on";

    public static final String GESTURE_DATA = "gesture";
    private static final String ACTION_GESTURE_START = "motorola.camera.intent.action.START";
    public static final String CATEGORY_QUICK_LAUNCH = "motorola.intent.category.QUICK_LAUNCH";
    private static final String ACTION_INSTANT_ON = "android.intent.action.CAMERA_BUTTON_INSTANT_ON";
    private static final String INSTANT_ON_KEY_EVENT = "press";

    // Short vibration length
    private static final int VIBRATE_LENGTH = 45;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Util.DEBUG) {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.CAMERA_RECEIVER);
        }

        // Tracking App Launch function
        String action = intent.getAction();
        if (Util.DEBUG) {
            if(action != null) Log.d(TAG, "intent action: " + action);
            Set<String> categories = intent.getCategories();
            if (categories != null) {
                for (String category : categories) {
                    Log.d(TAG, "intent category: " + category);
                }
           }
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Log.d(TAG, "intent extra: " + key  + ", " + extras.get(key));
                }
            }
            if (intent.getAction() != null
                    && intent.getAction().equals(ACTION_GESTURE_START)) {
                Util.logGestureData("GESTURE_RECEIVED");
            }
        }

        // The launch intent is recorded for every action, before any branching, so even ignored or
        // disabled presses are recorded.
        BlurCheckin.getInstance().setCameraLaunchIntent(intent);

        //Build the rest of the intent common to both source type
        Intent launchIntent = buildIntent(action);

        // Process with Instant On action
        if (ACTION_INSTANT_ON.equals(action)) {

            // The extra may be missing, so event can be null here; compare() then accepts it and
            // the launch goes ahead.
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            BlurCheckin.getInstance().setInstantOnKeyEvent(event);

            PreferenceSettings
                    prefSettings = new PreferenceSettings(context);
            // Marks instant-on as available the first time an instant-on or camera button intent
            // arrives; once true, the write is skipped.
            if(!prefSettings.getBoolean("pref_instant_on_available_key", false)){
                prefSettings.getGlobal().edit()
                        .putBoolean("pref_instant_on_available_key", true).apply();
            }

            String action_key = prefSettings.getString("pref_instant_on_key",
                    context.getResources().getString(R.string.pref_instant_on_default));
            // Launch preview using InPocket Detector
            if(!action_key.equals(DISABLED) && compare(event, action_key)) {
                InPocketDetector detector = new InPocketDetector();
                // Vibrate when the given key event was long-pressed
                if (event != null
                        && (KeyEvent.FLAG_LONG_PRESS == (event.getFlags() & KeyEvent.FLAG_LONG_PRESS))) {
                    detector.setVibration(context, VIBRATE_LENGTH);
                }
                // Instant-on launches are handed to the in-pocket detector instead of being
                // started through launchActivity.
                detector.detect(context, launchIntent, 500, false);
            }
        } else {
            // Process with Gesture action
            if (ACTION_GESTURE_START.equals(action)) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                vibrator.vibrate(VIBRATE_LENGTH);
            }
            // Process with CAMERA_BUTTON setting.
            if (Intent.ACTION_CAMERA_BUTTON.equals(action)) {
                PreferenceSettings
                        prefSettings = new PreferenceSettings(context);
                if(!prefSettings.getBoolean("pref_instant_on_available_key", false)){
                    prefSettings.getGlobal().edit()
                            .putBoolean("pref_instant_on_available_key", true).apply();
                }
            }
            // Every action that is not instant-on reaches this point, including unrecognised ones,
            // and starts the camera.
            launchActivity(context, launchIntent);
        }
    }

    /**
     * QUICK_LAUNCH is added only for gesture and instant-on. FLAG_ACTIVITY_NEW_TASK is needed
     * because a receiver's context is not an activity. CLEAR_TOP reuses a running Camera and drops
     * whatever sits above it.
     */
    private Intent buildIntent(String action) {
        // Create the Main intent, and add CATEGORY_LAUNCHER category to it.
        Intent cameraIntent = new Intent(Intent.ACTION_MAIN);
        // Set activity to launch
        if (ACTION_GESTURE_START.equals(action)) {
            cameraIntent.addCategory(CATEGORY_QUICK_LAUNCH);
        }
        if (ACTION_INSTANT_ON.equals(action)) {
            cameraIntent.addCategory(CATEGORY_QUICK_LAUNCH);
        }
        cameraIntent.setClassName("com.motorola.camera", "com.motorola.camera.Camera");
        cameraIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        cameraIntent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return cameraIntent;
    }

    private void launchActivity(Context context, Intent intent) {
        // Start Moto Camera
        context.startActivity(intent);
    }

    // Check given key event action with value of key settings
    private boolean compare(KeyEvent event, String action) {
        boolean compare = false;

        // Permit Camera functions in case KeyEvent is null
        if(event == null) compare = true;
        else {
            // Only key down events can match a setting
            if (KeyEvent.ACTION_DOWN == event.getAction()) {
                if (KeyEvent.FLAG_LONG_PRESS == (event.getFlags()
                        & KeyEvent.FLAG_LONG_PRESS)) {
                    compare = action.equals("press_hold");
                }
                else {
                    compare = action.equals(QUICK_PRESS);
                }
            }
        }
        return compare;
    }
}
