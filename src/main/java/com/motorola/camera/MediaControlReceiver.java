package com.motorola.camera;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the media control intents (take a picture, take a selfie, switch camera): starts the
 * camera with them, or hands them to the running camera as a MEDIA_CONTROL notification.
 */
public class MediaControlReceiver extends CameraIntentReceiver {
    public static final String ACTION_TAKE_PICTURE = "motorola.camera.intent.action.TAKE_PICTURE";
    public static final String ACTION_TAKE_SELFIE = "motorola.camera.intent.action.TAKE_SELFIE";
    public static final String ACTION_SWITCH_CAMERA = "motorola.camera.intent.action.SWITCH_CAMERA";

    public static boolean isMediaAction(String action) {
        return ACTION_TAKE_PICTURE.equals(action) || ACTION_TAKE_SELFIE.equals(action)
                || ACTION_SWITCH_CAMERA.equals(action);
    }

    @Override
    public boolean onActivityRunning(Context context, Intent intent) {
        Notifier.getInstance().postNotify(Notifier.TYPE.MEDIA_CONTROL, intent);
        return true;
    }
}
