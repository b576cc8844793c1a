/*
 * Handles a mode-key broadcast by switching between the camcorder, gallery and camera depending on
 * which task is in front. Only a key-up event outside a phone call acts. It reads the base
 * activity of the most recent running task and starts the next app in the cycle: camcorder to
 * gallery, gallery to camera, camera to camcorder, and anything else to gallery. Each start helper
 * launches its target in a new task.
 */
package com.motorola.Camera;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.List;

public class ModeButtonIntentReceiver extends BroadcastReceiver {
    static private final String TAG = "MotoModeKeyIntentReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (null != keyEvent) {
            // The "keyup" extra, not the KeyEvent's own action, decides whether this is a release.
            // When the extra is absent, the intent is treated as a key-down and only logged.
            boolean isKeyUp = intent.getBooleanExtra("keyup", false);
            if (false == isKeyUp) {
                CameraGlobalTools.CameraLogv(TAG, "---------------keyup-----------------");
            } else {
                // No app is switched while a call is active.
                if (true == CameraGlobalTools.checkInCallState()) {
                    CameraGlobalTools.CameraLogv(TAG, "MODE KEY checkInCallState");
                } else {
                    CameraGlobalTools.CameraLogv(TAG, "------------------------------------");
                    CameraGlobalTools.CameraLogv(TAG, " MODE KEY INTENT ");
                    CameraGlobalTools.CameraLogv(TAG, "------------------------------------");
                    ActivityManager am =
                            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));

                    // Asks for at most one task, the most recently active, so index 0 is the
                    // foreground task.
                    List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
                    if (taskList == null) {
                        CameraGlobalTools.CameraLogv(TAG, "taskList is null");
                    } else {
                        int size = taskList.size();
                        if (size > 0) {
                            final String CameraActivityName = "com.motorola.Camera";
                            final String CamcorderActivityName = "com.motorola.Camera.Camcorder";
                            final String GalleryActivityName = "com.motorola.gallery";
                            // The camcorder prefix must be tested before the camera prefix,
                            // because "com.motorola.Camera.Camcorder" also starts with
                            // "com.motorola.Camera". With the order reversed, the camcorder case
                            // would start the camcorder again instead of the gallery.
                            if (taskList.get(0).baseActivity.getClassName()
                                    .startsWith(CamcorderActivityName)) {
                                // this means consumer in camcorder UI,
                                // switch to Gallery App
                                // if this camcorder is not recording
                                if (!CameraGlobalType.IS_CAM_RECORDING) {
                                    startGallery(context);
                                }
                            } else if (taskList.get(0).baseActivity.getClassName()
                                    .startsWith(GalleryActivityName)) {
                                startCamera(context);
                            } else if (taskList.get(0).baseActivity.getClassName()
                                    .startsWith(CameraActivityName)) {
                                startCamcorder(context);
                            } else {
                                startGallery(context);
                            }
                        }
                    }
                }
            }
        }

    }

    private void startCamcorder(Context context) {
        CameraGlobalTools.CameraLogv(TAG, "Camcorder will be started");
        Intent activityIntent = new Intent(context, Camcorder.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the receiver's Context is not an Activity.
        // CLEAR_TOP reuses an existing instance by removing the activities above it.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(activityIntent);
    }

    private void startCamera(Context context) {
        CameraGlobalTools.CameraLogv(TAG, "Camera will be started");
        Intent activityIntent = new Intent(context, CameraActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(activityIntent);
    }

    private void startGallery(Context context) {
        CameraGlobalTools.CameraLogv(TAG, "Gallery start ");
        // Resets the shared previous-mode flag before handing off to the gallery.
        CameraGlobalType.mPreviousModeisCamcoder = false;
        Intent i = new Intent("com.motorola.gallery.action.launch", null);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

        context.startActivity(i);
    }

}
