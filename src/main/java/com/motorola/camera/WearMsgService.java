package com.motorola.camera;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Calendar;

/**
 * The ListenerService will be called to inform that new content is available
 * on the wear device.
 *
 * It will also filter all content for the only content of interest
 */
public class WearMsgService extends WearableListenerService {
    private static final String TAG = WearMsgService.class.getSimpleName();

    //
    // Packet message paths used for communication between the phone and wear devices
    //

    // Message from wear to request a capture
    public static final String PATH_CAPTURE = "/camera/capture";
    // Message to indicate capture is allowed
    public static final String PATH_CAPTURE_ACCEPT = "/camera/capture/accept";
    // Message to indicate capture has been denied
    public static final String PATH_CAPTURE_DENIED = "/camera/capture/denied";
    // Message carrying the current timer value
    public static final String PATH_TIMER_UPDATE = "/camera/timer/update";
    // Message to indicate the timer has completed
    public static final String PATH_TIMER_COMPLETE = "/camera/timer/complete";
    // Message to cancel timer
    public static final String PATH_TIMER_CANCEL = "/camera/timer/cancel";

    // Data item carrying the post view image
    public static final String PATH_POST_VIEW = "/image";

    //
    // Packet communication values used between the phone and wear devices
    //

    // Image property send with PATH_POST_VIEW
    public static final String EXTRA_IMAGE = "profileImage";
    // Timer property send with PATH_TIMER_UPDATE
    public static final String EXTRA_TIMER = "timer";

    /**
     * Local broadcast action to close the application.
     */
    public static final String ACTION_CAMERA_CLOSE = "com.motorola.camera.CAMERA_CLOSE";

    private static final String PATH_NOTIF_SHOW = "/notification/show";
    public static final String PATH_NOTIF_CANCEL = "/notification/cancel";

    private static final int REMOTE_NOTIFICATION_ID = 1;

    private static final int ACT_REQ_CODE_CAPTURE = 0;

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);

        final String path = messageEvent.getPath();
        // Only these two paths are handled; any other path is ignored after the superclass call.
        if (PATH_NOTIF_SHOW.equals(path)) {
            Resources res = getResources();
            // Create a resume plate and show it
            Intent intent = new Intent(this, CaptureActivity.class);
            // With the same request code, intent and no flags, repeated shows get back the
            // existing PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this, ACT_REQ_CODE_CAPTURE, intent, 0);

            // Create an action for the capture - using an empty icon
            NotificationCompat.Action action =
                    new NotificationCompat.Action.Builder(R.drawable.empty_icon, null, pendingIntent)
                    .extend(new NotificationCompat.Action.WearableExtender().setAvailableOffline(false))
                    .build();

            // Create new notification on wear
            NotificationCompat.WearableExtender extender =
                    new NotificationCompat.WearableExtender().addAction(action)
                            .setBackground(
                                    BitmapFactory.decodeResource(getResources(), R.drawable.bg_texture))
                            .setContentAction(0)
                            .setContentIntentAvailableOffline(false);

            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(res.getString(R.string.notif_title))
                    .setContentText(res.getString(R.string.notif_text))
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setLocalOnly(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setSmallIcon(R.drawable.ic_launcher_camera)
                    .setWhen(Calendar.getInstance().getTime().getTime())
                    .extend(extender)
                    .build();

            // A fixed ID means a repeated show replaces the single notification and a cancel can
            // find it.
            NotificationManagerCompat.from(this).notify(REMOTE_NOTIFICATION_ID, notification);
        } else if (PATH_NOTIF_CANCEL.equals(path)) {
            // cancel resume plate
            NotificationManagerCompat.from(this).cancel(REMOTE_NOTIFICATION_ID);

            // send broadcast to close on wear too
            final Intent intent = new Intent(ACTION_CAMERA_CLOSE);
            // Only CaptureActivity and TimerActivity receive this, and only while they are
            // registered between onStart and onStop.
            LocalBroadcastManager.getInstance(WearMsgService.this).sendBroadcast(intent);
        }
    }
}
