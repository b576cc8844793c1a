/*
 * Turns media-control intents into camera events and sends them to the event handler. Intents are
 * queued from the launch intent when the camera opens and from notifier updates while registered,
 * which lasts until CLOSE. Each update or entry into an idle state posts the head of the queue to
 * a handler. The handler's callback maps the intent action to a switch-camera or take-picture
 * event.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraIntentReceiver;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.MediaControlReceiver;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.CaptureIntentSetting;

import java.util.ArrayDeque;

public class MediaControlComponent extends AbstractComponent implements Notifier.Listener {
    private static final String TAG = MediaControlComponent.class.getSimpleName();
    public static final int DEFAULT_TIMER = 3000;
    /**
     * Pending intents in arrival order. The head is taken by processNextItem, and new intents are
     * appended by onUpdate, the open-camera step and the selfie path.
     */
    private ArrayDeque<Intent> mIntentList = new ArrayDeque<Intent>();
    /**
     * Built without a looper argument, so messages run on the constructing thread's looper, after
     * processNextItem returns rather than inside it.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return handleIntent((Intent)msg.obj);
        }
    });

    public MediaControlComponent(View view, EventListener eventHandler) {
        super(view, eventHandler);
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
        case CLOSE:
            Notifier.getInstance().removeListener(Notifier.TYPE.MEDIA_CONTROL, this);
            break;
        case IDLE:
        case IDLE_FOLIO:
            processNextItem();
            break;
        case INIT_OPEN_CAMERA:
            // Drops intents left over from an earlier camera session before the new launch intent
            // is examined.
            mIntentList.clear();
            CaptureIntentSetting setting = CameraApp.getInstance().getSettings().getCaptureIntentSetting();
            Intent intent = setting.getValue();
            // Only a quick-launch media action is queued here; it is posted on the first IDLE or
            // IDLE_FOLIO entry.
            if (MediaControlReceiver.isMediaAction(setting.getAction()) &&
                    intent.hasCategory("motorola.intent.category.QUICK_LAUNCH")) {
                mIntentList.add(intent);
            }
            // Paired with the removal on CLOSE, so updates arrive only between opening and
            // closing.
            Notifier.getInstance().addListener(Notifier.TYPE.MEDIA_CONTROL, this);
            break;
        default:
            break;
        }
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object value) {
        if (Notifier.TYPE.MEDIA_CONTROL.equals(type)) {
            mIntentList.add((Intent)value);
            // Posts at once without checking the camera state; whether the event is accepted is
            // left to dispatchEvent.
            processNextItem();
        }
    }

    private void processNextItem() {
        if (!mIntentList.isEmpty()) {
            // Takes exactly one intent per call; the rest wait for the next update or idle entry.
            mHandler.sendMessage(mHandler.obtainMessage(1, mIntentList.remove()));
        }
    }

    private boolean handleIntent(Intent intent) {
        Event event;
        String action = intent.getAction();
        if ("motorola.camera.intent.action.SWITCH_CAMERA".equals(action)) {
            Bundle payload = new Bundle();
            payload.putInt("switch_type", Event.SwitchType.AOV.ordinal());
            event = new Event(Event.ACTION.MEDIA_CONTROL_SWITCH_CAMERA, payload);
        } else if ("motorola.camera.intent.action.TAKE_PICTURE".equals(action)) {
            event = createTakePictureEvent();
        } else if ("motorola.camera.intent.action.TAKE_SELFIE".equals(action)) {
            int currentFacing = CameraApp.getInstance().getSettings().getCameraFacingSetting().getValue();
            int cameraFacingFront = CameraApp.getInstance().getFrontCameraId();
            if (cameraFacingFront == currentFacing) {
                event = createTakePictureEvent();
            } else {
                // Switch to the front camera first; the picture is taken once idle again
                event = new Event(Event.ACTION.MEDIA_CONTROL_SWITCH_CAMERA);
                // Queued behind any waiting intents; it is posted on a later idle entry or update,
                // after the switch event.
                mIntentList.add(new Intent("motorola.camera.intent.action.TAKE_PICTURE"));
            }
        } else if ("android.media.action.STILL_IMAGE_CAMERA_SECURE".equals(action)) {
            Bundle payload = new Bundle();
            payload.putInt("switch_type", Event.SwitchType.GESTURE.ordinal());
            Event switchEvent = new Event(Event.ACTION.MEDIA_CONTROL_SWITCH_CAMERA, payload);
            // Dispatched here rather than at the end so the vibration happens only when the switch
            // was handled.
            boolean switchHandled = mEventHandler.dispatchEvent(switchEvent);
            if (switchHandled) {
                CameraIntentReceiver.vibrateForQuickCapture(CameraApp.getInstance());
            }
            return switchHandled;
        } else {
            // Unrecognised actions are ignored and report false to the handler callback.
            return false;
        }
        return mEventHandler.dispatchEvent(event);
    }

    private Event createTakePictureEvent() {
        Point display = CameraApp.getInstance().getDisplaySize();
        Bundle payload = new Bundle();
        payload.putSerializable("capture_trigger", Event.TriggerType.MEDIA_CONTROL);
        Integer timer = CameraApp.getInstance().getSettings().getTimerSetting().getValue();
        // A nonzero setting is multiplied by 1000 (5 gives 5000); zero falls back to
        // DEFAULT_TIMER, so this capture always gets a countdown.
        if (timer != 0) {
            payload.putInt("timer", (timer * 1000));
        } else {
            payload.putInt("timer", DEFAULT_TIMER);
        }
        payload.putString("checkin_capture_trigger", "AOV");
        // Integer division happens before the PointF is built, so a 1081x1920 display gives (540,
        // 960).
        payload.putParcelable("location", new PointF(display.x/2, display.y/2));
        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.TAP_TO_TAKE_PICTURE);
        }
        // Records event creation time as the press time, on the elapsed-realtime clock.
        payload.putLong("on_down", SystemClock.elapsedRealtime());
        return new Event(Event.ACTION.MEDIA_CONTROL_TAKE_PICTURE, payload);
    }
}
