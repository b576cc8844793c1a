/*
 * Bridges the camera app and a paired watch. Messages from the watch are posted to a Handler and
 * turned into camera events: a timed capture, which gets an accept or denied reply, or a timer
 * cancel. Entering the capture-timer state arms a flag, so the next completed save sends a JPEG
 * thumbnail of the photo to the watch as a data item. start registers with the save helper and the
 * Google services client, and stop unregisters from both.
 */
package com.motorola.camera.wear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Controller;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.saving.SaveHelper;

import java.io.ByteArrayOutputStream;

public class Wearable implements
        Controller.Actions,
        CameraStateListener,
        SaveHelper.SavingCompleteNotifier,
        MessageApi.MessageListener {
    private static final String TAG = Wearable.class.getSimpleName();

    /**
     * Paths shared with the watch. PATH_POST_VIEW is used as a data-item path for the thumbnail
     * rather than as a message path.
     */
    public static final String PATH_CAPTURE = "/camera/capture";
    public static final String PATH_POST_VIEW = "/image";
    public static final String PATH_TIMER_UPDATE = "/camera/timer/update";
    public static final String PATH_TIMER_COMPLETE = "/camera/timer/complete";
    public static final String PATH_TIMER_CANCEL = "/camera/timer/cancel";
    public static final String PATH_CAPTURE_ACCEPT = "/camera/capture/accept";
    public static final String PATH_CAPTURE_DENIED = "/camera/capture/denied";
    public static final String PATH_NOTIF_SHOW = "/notification/show";
    public static final String PATH_NOTIF_CANCEL = "/notification/cancel";
    public static final String EXTRA_TIMER = "timer";
    public static final String EXTRA_IMAGE = "profileImage";

    private static final int MSG_MESSAGE_RECEIVED = 1;

    private EventListener mListener;
    /**
     * Armed on entering CAPTURE_TIMER, whatever started the timer. It is cleared on CLOSE, on
     * ERROR, or when an image is sent, so one timer entry sends at most one image.
     */
    private boolean mSendToWatch = false;
    /**
     * No Looper is passed, so the Handler binds to the looper of the thread that constructs this
     * object. handleWearableMessage runs there, not on the thread that delivers onMessageReceived.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MESSAGE_RECEIVED:
                    return handleWearableMessage((MessageEvent) msg.obj);
            }

            return false;
        }
    });

    public Wearable(EventListener listener) {
        mListener = listener;
    }

    @Override
    public void start(Context context) {
        CameraApp.getInstance().getSaveHelper().addSaveListener(this);
        GoogleServicesClient.getInstance(context).addMsgListener(this);
    }

    @Override
    public void stop(Context context) {
        CameraApp.getInstance().getSaveHelper().removeSaveListener(this);
        GoogleServicesClient.getInstance(context).removeMsgListener(this);
    }

    @Override
    public void onSaveComplete(CameraData cameraData) {
        // The flag is cleared only when the client is connected. If the client is disconnected,
        // the flag stays armed and a later save may be sent instead.
        if (mSendToWatch && GoogleServicesClient.getInstance(CameraApp.getInstance()).isConnected()) {
            if (Util.DEBUG) Log.d(TAG, "sending photo to wear device");
            mSendToWatch = false;
            sendImageToWatch(cameraData);
        }
    }

    @Override
    public void onSaveError(CameraData cameraData) {
    }

    private void sendImageToWatch(final CameraData cameraData) {
        // The thumbnail lookup, compression and send run on a new thread rather than on the thread
        // that reports the save.
        new Thread() {
            @Override
            public void run() {
                Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(CameraApp
                        .getInstance().getContentResolver(), cameraData.getId(),
                        MediaStore.Images.Thumbnails.MINI_KIND, null);

                // If the saved id has no thumbnail, or compression fails, nothing is sent and
                // nothing is reported.
                if (bmp == null)
                    return;

                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteStream))
                    return;

                // The asset bytes are stored under EXTRA_IMAGE in a data item at PATH_POST_VIEW,
                // and the watch side reads them from there.
                Asset asset = Asset.createFromBytes(byteStream.toByteArray());
                PutDataMapRequest request = PutDataMapRequest.create(PATH_POST_VIEW);
                request.getDataMap().putAsset(EXTRA_IMAGE, asset);
                GoogleServicesClient.getInstance(CameraApp.getInstance()).sendData(request.asPutDataRequest());
            };

        }.start();
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
            case CAPTURE_TIMER:
                mSendToWatch = true;
                break;
            case CLOSE:
            case ERROR:
                mSendToWatch = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
    }

    @Override
    public void onMessageReceived(MessageEvent event) {
        if (Util.DEBUG && event != null) Log.d(TAG, "msg received: " + event.getPath());
        // The event is forwarded even when it is null; handleWearableMessage rejects null on the
        // handler's thread.
        mHandler.sendMessage(Message.obtain(mHandler, MSG_MESSAGE_RECEIVED, event));
    }

    private boolean handleWearableMessage(MessageEvent msg) {
        if (msg == null)
            return false;

        if (PATH_CAPTURE.equals(msg.getPath())){
            String path;
            // The listener's boolean picks the reply path, and the reply carries no payload. After
            // replying, the capture branch falls through and returns false.
            if (mListener.dispatchEvent(createTakePictureEvent())){
                path = PATH_CAPTURE_ACCEPT;
            } else {
                path = PATH_CAPTURE_DENIED;
            }

            GoogleServicesClient.getInstance(CameraApp.getInstance()).sendMsg(path, null);
        } else if (PATH_TIMER_CANCEL.equals(msg.getPath())) {
            // Only a cancel returns the listener's own result to the Handler callback.
            return mListener.dispatchEvent(new Event(Event.ACTION.CANCEL_CAPTURE));
        }

        return false;
    }

    /**
     * Builds a take-picture event that mimics a tap at the display centre, with 3000 under the
     * timer key. The centre uses integer division before conversion to PointF, so a 1080x1920
     * display gives (540, 960) and a 1081-wide one gives 540.
     */
    private Event createTakePictureEvent() {
        Point pointDisplay = CameraApp.getInstance().getDisplaySize();

        Bundle bundle = new Bundle();
        bundle.putSerializable("capture_trigger", Event.TriggerType.WEARABLE);
        bundle.putString("checkin_capture_trigger", "WATCH");
        bundle.putInt(EXTRA_TIMER, 3000);
        bundle.putParcelable("location",
                new PointF(pointDisplay.x / 2, pointDisplay.y / 2));

        // When KPI tracking is on, this starts the same record a screen tap would, so watch
        // captures are timed alike.
        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi()
                    .startKpiRecord(CameraKpi.KPI.TAP_TO_TAKE_PICTURE);
        }

        // on_down takes elapsedRealtime, the monotonic clock since boot, as the moment of the
        // simulated press.
        long elapsedTime = SystemClock.elapsedRealtime();
        bundle.putLong("on_down", elapsedTime);
        return new Event(Event.ACTION.MEDIA_CONTROL_TAKE_PICTURE,
                bundle);
    }
}
