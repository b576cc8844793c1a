package com.motorola.camera.ui.v3;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.motorola.camera.AppSettings;
import com.motorola.camera.BlurCheckin;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Controller;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.modes.AbstractMode;
import com.motorola.camera.settings.ZoomSetting;
import com.motorola.camera.states.StateManager;
import com.motorola.camera.ui.UI;
import com.motorola.camera.ui.v3.widgets.RotateLayout;
import com.motorola.camera.ui.v3.uicomponents.AbstractComponent;
import com.motorola.camera.ui.v3.uicomponents.GlCameraPreviewComponent;
import com.motorola.camera.ui.v3.uicomponents.UIComponent;
import com.motorola.camera.ui.v3.uicomponents.UIComponentFactory;

import java.util.HashSet;

/**
 * Phone camera UI: turns key presses, touches and gestures into Events for the Controller and
 * passes rotation changes to each of its components.
 */
public class UIManager implements UI, EventListener, GestureRecognizer.Listener {

    private static final String TAG = UIManager.class.getSimpleName();

    //reference to parent controller
    private final Controller mController;

    //root view
    private final View mRootView;
    private GestureRecognizer mDetector;

    //the capture mode
    private AbstractMode.CAPTURE_MODE mMode;

    //the various components that make up the UI
    private HashSet<UIComponent> mComponents = new HashSet<UIComponent>();

    private final RotateLayout mPortraitView;
    private int mOrientation;
    private int mDeviceOrientation;

    // the gesture whose down the GL UI took: the recognizer does not get it
    private boolean mGlGesture;
    // where the finger went down, and the long press or drag under way, which the release ends
    private PointF mDown;
    private Event mGesture;
    // the pinch's zoom, as a share of the zoom range
    private float mZoomRatio;

    public UIManager(Controller controller, ViewGroup root) {
        mController = controller;
        mRootView = root;

        //initialize the gesture detection
        mDetector = new GestureRecognizer(mRootView.getContext(), this);
        // Every touch on the root goes to onTouch, which feeds the GL UI and the gesture recognizer
        // and consumes the touch.
        mRootView.setOnTouchListener(this);

        //inflate the layout
        ViewStub stub = (ViewStub) mRootView.findViewById(R.id.controls_stub);
        // The stub must be inflated before the lookups below, because R.id.rotate and the
        // component views live in camera_controls_v3.
        stub.setLayoutResource(R.layout.camera_controls_v3);
        stub.inflate();

        //populate the Views
        mPortraitView = (RotateLayout) mRootView.findViewById(R.id.rotate);

        //initialize the UIComponents
        AbstractComponent.Type[] types = {AbstractComponent.Type.CAMERA_SWITCH, AbstractComponent.Type.RECORD_BUTTON,
                AbstractComponent.Type.GL_CAMERA_PREVIEW, AbstractComponent.Type.PICTURE_REVIEW,
                AbstractComponent.Type.TOAST, AbstractComponent.Type.DIALOG_POPUP,
                AbstractComponent.Type.DEBUG_UI,
                AbstractComponent.Type.DETECTED_ACTIONS_LIST, AbstractComponent.Type.ALWAYS_AWARE_POPUP,
                AbstractComponent.Type.MEDIA_CONTROL, AbstractComponent.Type.SETTINGS_LIST_DIALOG};
        // Components are looked up under the root, so this must follow the inflate. They sit in a
        // set, so start, rotate and stop reach them in no fixed order.
        mComponents.addAll(UIComponentFactory.getComponents(types, mRootView, this));
    }

    @Override
    public boolean dispatchEvent(Event event) {
        // The result is always false, whatever the controller does with the event.
        mController.dispatchEvent(event);
        return false;
    }

    @Override
    public void startActivity(Util.ActivityLaunchRequestInfo info) {
        mController.startActivity(info);
    }

    @Override
    public void checkPermission(int mode) {
        mController.checkPermission(mode);
    }

    private void registerForEvents() {
        mController.registerForRotationEvents(this);
        // The components follow the camera state machine.
        for (UIComponent comp : mComponents) {
            if (comp instanceof CameraStateListener) {
                mController.registerForStateChangeEvents((CameraStateListener) comp);
            }
        }
    }

    private void deregisterForEvents() {
        mController.deregisterForRotationEvents(this);
        for (UIComponent comp : mComponents) {
            if (comp instanceof CameraStateListener) {
                mController.deregisterForStateChangeEvents((CameraStateListener) comp);
            }
        }
    }

    private void rotateUI(int orientation) {
        for (UIComponent comp : mComponents) {
            comp.rotate(orientation);
        }
    }

    @Override
    public void start() {
        // Saved here and reused by onRotationChanged for the portrait offset; it only changes when
        // start runs again.
        mDeviceOrientation = mRootView.getContext().getResources().getConfiguration().orientation;
        if (mDeviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mPortraitView.setOrientation(270);
        }
        // Registration comes before the components start, so a rotation event can reach a
        // component before its start() has run.
        registerForEvents();
        for (UIComponent comp : mComponents) {
            comp.start();
        }
    }

    @Override
    public void pause() {
        // The components stay registered: the state machine closes the camera after the pause.
        for (UIComponent comp : mComponents) {
            if (comp instanceof AbstractComponent) {
                ((AbstractComponent) comp).pause();
            }
        }
    }

    @Override
    public void resume() {
        registerForEvents();
        for (UIComponent comp : mComponents) {
            if (comp instanceof AbstractComponent) {
                ((AbstractComponent) comp).resume();
            }
        }
    }

    @Override
    public void destroy() {
        deregisterForEvents();
    }

    @Override
    public void windowHasFocus() {

    }

    @Override
    public void orientationChanged(int orientation) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (Util.VERBOSE) {
            Log.d(TAG, "key down: " + event.getKeyCode());
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                // TODO: Menu event handling
                break;

            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Only the first key-down fires, so holding the key gives one capture, not one per
                // auto-repeat.
                if (event.getRepeatCount() == 0) {
                    captureByKey();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // With volume-key zoom on, volume keys zoom a step on key down (half a step more,
                // as the state machine rounds down) and the key up ends the zoom; with it off, they
                // capture on key up instead.
                if (AppSettings.getInstance().isVolumeKeyZoom()) {
                    zoom(true, zoomRatio(1.5f));
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (AppSettings.getInstance().isVolumeKeyZoom()) {
                    zoom(true, zoomRatio(-0.5f));
                }
                break;

            default:
                handled = false;
                break;
        }
        // Menu, camera, enter, centre and volume keys are reported as handled even when nothing is
        // dispatched, so they do not fall through to default handling.
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;

        if (Util.DEBUG) {
            Log.d(TAG, "key up: " + event.getKeyCode());
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume key use is recorded on every release, whether the key zoomed or captured.
                BlurCheckin.getInstance().setVolumeKeyUsed();
                if (!AppSettings.getInstance().isVolumeKeyZoom()) {
                    captureByKey();
                } else {
                    zoom(false, 0);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // A state that takes the back key (review, settings, help) keeps it; elsewhere the
                // activity handles it and closes.
                handled = mController.dispatchEvent(new Event(Event.ACTION.BACK_KEY));
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    public void onEntry(StateManager.CAMERA_STATE state, AbstractMode.CAPTURE_MODE mode) {

        //track the mode for which these state changes are being received
        mMode = mode;
        if (Util.DEBUG) {
            Log.d(TAG, "received event " + state.toString() + ".onEntry for " + mMode.toString());
        }

        //ask the state object to perform it's state transition
        AbstractPhoneUI state_obj = null;
        // A fresh state object is made on every call; they hold no fields, so entry and exit need
        // not share an instance.
        switch (state) {
            case INIT:
                state_obj = new PhoneUIInit();
                break;
            case IDLE:
                state_obj = new PhoneUIIdle();
                break;
            case PRE_CAPTURE:
                state_obj = new PhoneUIPreCapture();
                break;
            case CAPTURING:
                state_obj = new PhoneUICapture();
                break;
            case POST_CAPTURE:
                state_obj = new PhoneUIPostCapture();
                break;
            case CLOSE:
                state_obj = new PhoneUIClose();
                break;
            default:
                // A new CAMERA_STATE needs a case here and in onExit, or it throws.
                throw new UnsupportedOperationException("Recieved onExit for default state.");
        }

        if (state_obj != null) {
            state_obj.onEntry();
        }

    }

    @Override
    public void onExit(StateManager.CAMERA_STATE state, AbstractMode.CAPTURE_MODE mode) {
        //track the mode for which these state changes are being received
        mMode = mode;
        if (Util.DEBUG) {
            Log.d(TAG, "received event " + state.toString() + ".onExit for " + mMode.toString());
        }

        //ask the state object to perform it's state transition
        AbstractPhoneUI state_obj = null;
        switch (state) {
            case INIT:
                state_obj = new PhoneUIInit();
                break;
            case IDLE:
                state_obj = new PhoneUIIdle();
                break;
            case PRE_CAPTURE:
                state_obj = new PhoneUIPreCapture();
                break;
            case CAPTURING:
                state_obj = new PhoneUICapture();
                break;
            case POST_CAPTURE:
                state_obj = new PhoneUIPostCapture();
                break;
            case CLOSE:
                state_obj = new PhoneUIClose();
                break;
            default:
                throw new UnsupportedOperationException("Recieved onExit for default state.");
        }

        if (state_obj != null) {
            state_obj.onExit();
        }
    }

    @Override
    public void onRotationChanged(int orientation, int displayRotation) {
        // Example: portrait, sensor 0, display rotation 90 gives 0 + 90 + 90 = 180. The largest
        // sum, 270 + 90 + 270 = 630, becomes 270, so non-negative inputs land in 0..359.
        if (mDeviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation += 90;
        }
        orientation += displayRotation;
        mOrientation = (orientation % 360);
        if (Util.DEBUG) {
            Log.d(TAG, "received rotatation event: " + mOrientation);
        }
        rotateUI(mOrientation);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The GL UI (shutter, focus ring, pull tabs) sees every touch first; it scales the event
        // it gets, so it gets a copy. A gesture whose down it takes stays with it.
        boolean gl = false;
        for (UIComponent comp : mComponents) {
            if (comp instanceof GlCameraPreviewComponent) {
                MotionEvent copy = MotionEvent.obtain(event);
                gl = ((GlCameraPreviewComponent) comp).onUiEvent(copy);
                copy.recycle();
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mGlGesture = gl;
        }
        // The recognizer's answer is overwritten, so the view keeps getting the rest of every
        // touch sequence.
        boolean handled = mGlGesture || mDetector.onTouchEvent(event);
        handled = true;
        return handled;
    }

    @Override
    public boolean onSingleTapUp(float x, float y) {
        // A single tap anywhere on the root asks for a capture: the state machine takes it as a
        // touch trigger at the tap's location.
        if (dispatchEvent(new Event(Event.ACTION.SINGLE_TAP_UP,
                captureData(x, y, Event.TriggerType.TOUCH)))) {

        }
        return false;
    }

    /** A capture's bundle as the state machine reads it: where, what triggered it, timer (ms). */
    private static Bundle captureData(float x, float y, Event.TriggerType trigger) {
        Bundle data = new Bundle();
        data.putParcelable("location", new PointF(x, y));
        data.putSerializable("capture_trigger", trigger);
        data.putInt("timer",
                CameraApp.getInstance().getSettings().getTimerSetting().getValue() * 1000);
        return data;
    }

    /** A capture key takes a picture as a tap in the middle does. */
    private void captureByKey() {
        dispatchEvent(new Event(Event.ACTION.SINGLE_TAP_UP, captureData(mRootView.getWidth() / 2f,
                mRootView.getHeight() / 2f, Event.TriggerType.KEY)));
    }

    @Override
    public void onDown(float x, float y) {
        mDown = new PointF(x, y);
    }

    @Override
    public void onUp() {
        // The release ends a long press (longPress false) or a drag (enable false).
        if (mGesture != null) {
            Bundle end = new Bundle(mGesture.getBundle());
            end.putBoolean("longPress", false);
            end.putBoolean("enable", false);
            dispatchEvent(new Event(mGesture.getAction(), end));
            mGesture = null;
        }
    }

    @Override
    public void onLongPress(float x, float y) {
        // A burst, until the release.
        Bundle data = captureData(x, y, Event.TriggerType.TOUCH);
        data.putBoolean("longPress", true);
        mGesture = new Event(Event.ACTION.LONG_PRESS, data);
        dispatchEvent(mGesture);
    }

    @Override
    public boolean onFling(float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(float dx, float dy, float totalX, float totalY) {
        // The drag's axes as the UI stands: at 90 and 270 degrees its horizontal runs along the
        // screen's y, as for the GL pull tabs. The first move makes the drag horizontal (settings,
        // gallery) or vertical (zoom, wheel spin, photo roll) until the release.
        boolean sideways = (mOrientation == 90) || (mOrientation == 270);
        float along = sideways ? totalY : totalX;
        float across = sideways ? totalX : totalY;
        boolean horizontal = (mGesture == null) ? Math.abs(along) > Math.abs(across)
                : mGesture.getAction() == Event.ACTION.DRAG_HORIZONTAL;
        Bundle data = new Bundle();
        data.putBoolean("enable", true);
        data.putParcelable("origin", mDown);
        data.putFloat("delta_value", (horizontal == sideways) ? dy : dx);
        // the side the user drags to: right is the screen's right at 0 degrees, up at 90
        data.putInt("direction", (((along > 0) == ((mOrientation == 0) || (mOrientation == 270)))
                ? Event.DragDirection.RIGHT : Event.DragDirection.LEFT).ordinal());
        data.putInt("type", Event.DragType.SCROLL.ordinal());
        data.putFloat("value", horizontal ? along : across);
        data.putInt("orientation", mOrientation);
        mGesture = new Event(horizontal ? Event.ACTION.DRAG_HORIZONTAL : Event.ACTION.DRAG_VERTICAL,
                data);
        dispatchEvent(mGesture);
        return false;
    }

    @Override
    public boolean onScaleBegin(float focusX, float focusY) {
        // Returning true lets the pinch continue into onScale calls; it zooms from the zoom now.
        mZoomRatio = zoomRatio(0);
        return true;
    }

    @Override
    public boolean onScale(float span, float focusX, float focusY, float scale) {
        // Fingers spread by a factor zoom in by that factor less one, as a share of the range.
        mZoomRatio = Math.max(0, Math.min(1, mZoomRatio + scale - 1));
        zoom(true, mZoomRatio);
        return true;
    }

    @Override
    public void onScaleEnd() {
        zoom(false, mZoomRatio);
    }

    /** The state machine's zoom (SCALE): to ratio of the zoom range; enable false ends it. */
    private void zoom(boolean enable, float ratio) {
        Bundle data = new Bundle();
        data.putBoolean("enable", enable);
        data.putInt("type", Event.DragType.PINCH.ordinal());
        data.putFloat("value", ratio);
        dispatchEvent(new Event(Event.ACTION.SCALE, data));
    }

    /**
     * The camera's zoom, steps zoom steps on, as a share of the zoom range; the state machine
     * rounds it down to a step.
     */
    private static float zoomRatio(float steps) {
        ZoomSetting zoom = CameraApp.getInstance().getSettings().getZoomSetting();
        return (zoom.getMaxValue() == 0) ? 0 : (zoom.getValue() + steps) / zoom.getMaxValue();
    }

    /**
     * Per-state UI hooks, called on entry to and exit from each camera state.
     */
    private abstract class AbstractPhoneUI {
        abstract void onEntry();

        abstract void onExit();
    }

    private class PhoneUIInit extends AbstractPhoneUI {
        @Override
        void onEntry() {

        }

        @Override
        void onExit() {

        }
    }

    private class PhoneUIIdle extends AbstractPhoneUI {
        @Override
        void onEntry() {

        }

        @Override
        void onExit() {

        }
    }

    private class PhoneUIPreCapture extends AbstractPhoneUI {
        @Override
        void onEntry() {

        }

        @Override
        void onExit() {

        }
    }

    private class PhoneUICapture extends AbstractPhoneUI {
        @Override
        void onEntry() {

        }

        @Override
        void onExit() {

        }
    }

    private class PhoneUIPostCapture extends AbstractPhoneUI {
        @Override
        void onEntry() {

        }

        @Override
        void onExit() {

        }
    }

    private class PhoneUIClose extends AbstractPhoneUI {
        @Override
        void onEntry() {
            // Closing stops every component, then stops rotation events. A later start() registers
            // again.
            for (UIComponent comp : mComponents) {
                comp.stop();
            }
            deregisterForEvents();
        }

        @Override
        void onExit() {

        }
    }
}
