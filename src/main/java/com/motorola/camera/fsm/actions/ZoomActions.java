/*
 * Drives camera zoom through the ZOOM_START to ZOOM_END states. ZoomOnEntry reads a request bundle
 * with "enable", "type", "value" and "orientation". A pinch value is taken as a ratio of the
 * maximum zoom. A scroll value is a pixel delta, turned into a ratio offset from the ratio stored
 * by setStartZoomRatio. zoom() clamps the target to 0..max, then either starts a smooth zoom or
 * sets ZoomSetting and pushes camera parameters; both paths finish with ZOOM_COMPLETE. Smooth zoom
 * progress arrives on mSmoothZoomListener, is replayed on mHandler, stored in the setting and
 * broadcast until a stopped update arrives. ZoomCancelOnEntry stops an active smooth zoom.
 */
package com.motorola.camera.fsm.actions;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.SmoothZoomListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.AutoAdvanceOnEntry;
import com.motorola.camera.fsm.actions.callbacks.UpdateParametersOnEntry;
import com.motorola.camera.settings.ZoomSetting;

public class ZoomActions extends BaseActions {
    private static final String TAG = ZoomActions.class.getSimpleName();
    /**
     * Smallest float step above 1.0f; a pixel delta whose magnitude is not above it leaves the
     * scroll ratio delta at 0, so the zoom returns to the start ratio.
     */
    private static final float EPSILON = Math.ulp(1.0f);
    /**
     * Serves both as the drag length in inches that spans the whole zoom range (dpi times it gives
     * pixels) and as the upper cap on the scroll target ratio.
     */
    private static final float MAX_ZOOM_DRAG_DIST = 1.00f;

    /**
     * Set right after a smooth zoom is requested and cleared when a stopped update reaches
     * mHandler; ZoomCancelOnEntry reads it to decide whether a stop request is needed.
     */
    private boolean mSmoothZoomActive;
    /**
     * The ratio when the scroll gesture began; each scroll delta is applied to this base rather
     * than accumulated, so the delta must be the total drag since the start.
     */
    private float mScrollZoomStartRatio = 1.0f;
    /**
     * Created without a Looper, so it binds to the looper of the thread constructing this object,
     * and smooth zoom updates are handled there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            SmoothZoomListener.ZoomData data = (SmoothZoomListener.ZoomData) msg.obj;
            CameraApp.getInstance().getSettings().getZoomSetting().setValue(data.mValue);
            Notifier.getInstance().notify(Notifier.TYPE.ZOOM, data);

            // Only the final, stopped update completes the zoom; intermediate updates just move
            // the stored value and the UI.
            if (data.mStopped) {
                mSmoothZoomActive = false;
                sendMessage(IState.EVENTS.ZOOM_COMPLETE);
            }
            return true;
        }
    });

    /**
     * Used by the non-smooth path: once parameters are applied, the state machine gets
     * ZOOM_COMPLETE.
     */
    private CameraListener mUpdateCameraListener = new CameraListener() {
        @Override
        public void onComplete(Void value) {
            sendMessage(IState.EVENTS.ZOOM_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, States.ZOOM);
        }
    };

    private CameraListener mSmoothZoomCameraListener = new CameraListener() {
        @Override
        public void onComplete(Void value) {
        }

        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, States.ZOOM);
        }
    };

    private SmoothZoomListener mSmoothZoomListener = new SmoothZoomListener() {
        @Override
        public void onEventCallback(int event, SmoothZoomListener.ZoomData data) {
            // The message code 0 is ignored by the handler; only the ZoomData in obj matters.
            mHandler.sendMessage(mHandler.obtainMessage(0, data));
        }
    };

    private final DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    public ZoomActions(CameraFSM fsm) {
        super(fsm);

        // Display metrics are read once here, so the dpi used for scroll scaling does not follow
        // later display changes.
        WindowManager wm = (WindowManager) CameraApp.getInstance().
                getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    @Override
    public void loadActions() {
        mCameraFSM.addStateCallbacks(States.ZOOM_START,
                new AutoAdvanceOnEntry(mCameraFSM, States.ZOOM_START, this),
                new NoNotifyOnExit(mCameraFSM, States.ZOOM_START));

        mCameraFSM.addStateCallbacks(States.ZOOM,
                new ZoomOnEntry(mCameraFSM, States.ZOOM),
                new NoNotifyOnExit(mCameraFSM, States.ZOOM));

        mCameraFSM.addStateCallbacks(States.ZOOM_IDLE,
                new ZoomIdleOnEntry(mCameraFSM, States.ZOOM_IDLE),
                new NoNotifyOnExit(mCameraFSM, States.ZOOM_IDLE));

        mCameraFSM.addStateCallbacks(States.ZOOM_CANCEL,
                new ZoomCancelOnEntry(mCameraFSM, States.ZOOM_CANCEL),
                new NoNotifyOnExit(mCameraFSM, States.ZOOM_CANCEL));

        mCameraFSM.addStateCallbacks(States.ZOOM_END,
                new UpdateParametersOnEntry(mCameraFSM, States.ZOOM_END, this),
                new NoNotifyOnExit(mCameraFSM, States.ZOOM_END));
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Example: value 30 with max 60 gives 0.5. A zero max yields 0 instead of dividing by zero,
     * and a zero value gives 0 either way.
     */
    public void setStartZoomRatio() {
        ZoomSetting zoom = CameraApp.getInstance().getSettings().getZoomSetting();
        if (zoom.getMaxValue() == 0 || zoom.getValue() == 0) {
            mScrollZoomStartRatio = 0;
        } else {
            mScrollZoomStartRatio =
                    (float) zoom.getValue() / (float) zoom.getMaxValue();
        }
    }

    protected Bundle getZoomBundle() {
        return (Bundle) States.ZOOM.getStateData();
    }


    protected void updateParameters() {
        CameraService.updateParameters(mUpdateCameraListener, true);
    }

    protected void smoothZoom(int value, boolean enabled) {
        // Sets the active flag after the request, so a cancel arriving after this point knows a
        // stop must be sent.
        if (Util.DEBUG) {
            Log.d(TAG, "smoothZoom " + value + " " + enabled);
        }
        CameraService.smoothZoom(enabled, value, mSmoothZoomListener, mSmoothZoomCameraListener);
        mSmoothZoomActive = true;
    }

    /**
     * Returns false only when no zoom kind is supported; ZoomOnEntry then sends ZOOM_COMPLETE
     * itself. Example with max 60: ratio 0.55 gives 33; ratio 1.2 gives 72, capped to 60; a
     * negative ratio is raised to 0. When the value does not change, no camera callback will
     * arrive, so ZOOM_COMPLETE is sent directly.
     */
    private boolean zoom(float ratio) {
        CameraApp app = CameraApp.getInstance();
        ZoomSetting zoom = app.getSettings().getZoomSetting();
        boolean canZoom = isZoomSupported();
        if (!canZoom) {
            return false;
        }

        int curValue = zoom.getValue();
        int max = zoom.getMaxValue();
        int newValue = Math.min((int) (max * ratio), max);
        newValue = Math.max(newValue, 0);

        if (Util.VERBOSE) Log.v(TAG, "zoom current:" + curValue + ", newValue: " +
                newValue + ", max:" + max + ", supported:" + canZoom);

        if (curValue != newValue) {
            // Smooth zoom is preferred whenever it is supported, even if plain zoom is too.
            if (zoom.isSmoothZoomSupported()) {
                smoothZoom(newValue, true);
            } else {
                zoom.setValue(newValue);
                updateParameters();
            }
        } else {
            sendMessage(IState.EVENTS.ZOOM_COMPLETE);
        }
        return true;
    }

    /**
     * Example in orientation 0 with ydpi 400: pixelDelta -100 gives min(100, 400) = 100, the sign
     * flips to +100, and dividing by 400 gives 0.25, so a start ratio of 0.5 targets 0.75. Each
     * delta is limited to ±1.0. An orientation other than 0, 90, 180 or 270 leaves the delta at 0.
     */
    private boolean scrollZoom(float pixelDelta, int orientation) {
        float scrollRatioDelta = 0.0f;
        if (Math.abs(pixelDelta) > EPSILON) {
            switch (orientation) {
                case 0:
                    // Control y in portrait mode
                    scrollRatioDelta = Math.min(Math.abs(pixelDelta), mDisplayMetrics.ydpi * MAX_ZOOM_DRAG_DIST);
                    // Orientations 0 and 90 invert the sign of the delta, and 180 and 270 keep it,
                    // so the same physical drag zooms the same way after rotation.
                    scrollRatioDelta = -(pixelDelta / Math.abs(pixelDelta)) * scrollRatioDelta;
                    scrollRatioDelta = scrollRatioDelta / (mDisplayMetrics.ydpi * MAX_ZOOM_DRAG_DIST);
                    break;
                case 90:
                    // Control x in reverse landscape mode
                    scrollRatioDelta = Math.min(Math.abs(pixelDelta), mDisplayMetrics.xdpi * MAX_ZOOM_DRAG_DIST);
                    scrollRatioDelta = -(pixelDelta / Math.abs(pixelDelta)) * scrollRatioDelta;
                    scrollRatioDelta = scrollRatioDelta / (mDisplayMetrics.xdpi * MAX_ZOOM_DRAG_DIST);
                    break;
                case 180:
                    // Control y in reverse portrait mode
                    scrollRatioDelta = Math.min(Math.abs(pixelDelta), mDisplayMetrics.ydpi * MAX_ZOOM_DRAG_DIST);
                    scrollRatioDelta = (pixelDelta / Math.abs(pixelDelta)) * scrollRatioDelta;
                    scrollRatioDelta = scrollRatioDelta / (mDisplayMetrics.ydpi * MAX_ZOOM_DRAG_DIST);
                    break;
                case 270:
                    // Control x in landscape mode
                    scrollRatioDelta = Math.min(Math.abs(pixelDelta), mDisplayMetrics.xdpi * MAX_ZOOM_DRAG_DIST);
                    scrollRatioDelta = (pixelDelta / Math.abs(pixelDelta)) * scrollRatioDelta;
                    scrollRatioDelta = scrollRatioDelta / (mDisplayMetrics.xdpi * MAX_ZOOM_DRAG_DIST);
                    break;
            }
        }
        // Caps the target only from above; negative results are clamped to 0 in zoom().
        return zoom(Math.min(scrollRatioDelta + mScrollZoomStartRatio, MAX_ZOOM_DRAG_DIST));
    }

    private boolean isSmoothZoomSupported() {
        return CameraApp.getInstance().getSettings().getZoomSetting().isSmoothZoomSupported();
    }

    /**
     * Smooth zoom support alone also counts as zoom support.
     */
    private boolean isZoomSupported() {
        ZoomSetting zoom = CameraApp.getInstance().getSettings().getZoomSetting();
        boolean canZoom = zoom.isZoomSupported();
        if (!canZoom) {
            canZoom = zoom.isSmoothZoomSupported();
        }
        return canZoom;
    }

    /**
     * Replaces the base exit action with an empty one, so leaving any zoom state performs no exit
     * work.
     */
    protected class NoNotifyOnExit extends CameraStateOnExitCallback {
        public NoNotifyOnExit(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
        }
    }

    protected class ZoomOnEntry extends CameraStateOnEntryCallback {

        public ZoomOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            Bundle zoomBundle = getZoomBundle();
            // A disabled request sends ZOOM_COMPLETE and then ZOOM_EXIT, in that order.
            if (!zoomBundle.getBoolean("enable")) {
                sendMessage(IState.EVENTS.ZOOM_COMPLETE);
                sendMessage(IState.EVENTS.ZOOM_EXIT);
                return;
            }

            boolean handled = false;
            int type = zoomBundle.getInt("type");
            float value = zoomBundle.getFloat("value");
            // The type is matched against Event.DragType ordinals; any other type leaves handled
            // false and only ZOOM_COMPLETE is sent.
            if (Event.DragType.PINCH.ordinal() == type) {
                handled = zoom(value);
            } else if (Event.DragType.SCROLL.ordinal() == type) {
                int ori = zoomBundle.getInt("orientation");
                handled = scrollZoom(value, ori);
            }
            if (!handled) {
                sendMessage(IState.EVENTS.ZOOM_COMPLETE);
            }
        }
    }

    protected class ZoomIdleOnEntry extends CameraStateOnEntryCallback {
        public ZoomIdleOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            // The base entry action runs only without smooth zoom support.
            if (!isSmoothZoomSupported()) {
                super.performAction();
            }

            Bundle zoomBundle = getZoomBundle();
            // A request with "enable" false in the state data makes the idle state leave the zoom
            // flow.
            if (!zoomBundle.getBoolean("enable")) {
                sendMessage(IState.EVENTS.ZOOM_EXIT);
            }
        }
    }

    protected class ZoomCancelOnEntry extends CameraStateOnEntryCallback {
        public ZoomCancelOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            // Sends a stop request (enabled false, value 0) with no camera listener, so errors
            // from the stop are not reported; nothing is sent when no smooth zoom was started.
            if (mSmoothZoomActive) {
                CameraService.smoothZoom(
                        false, 0, mSmoothZoomListener, null);
            }
        }
    }
}
