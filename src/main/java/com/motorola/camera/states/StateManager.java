/*
 * Drives the camera state machine by forwarding every call to the current AbstractState, which
 * replaces itself through switchToState. startStateMachine must run first: it stores the
 * Controller, enters InitState and registers for device errors. Asynchronous request results are
 * posted through a Handler, so the state that is current when the message is handled receives
 * them, on the thread whose Looper the Handler was created with.
 */
package com.motorola.camera.states;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.motorola.camera.Controller;
import com.motorola.camera.Device;
import com.motorola.camera.DeviceWrapper;
import com.motorola.camera.Event;
import com.motorola.camera.Util;

public class StateManager implements RequestCompletedOrErrorInterface,
        Device.DeviceErrorListener {

    private static final String TAG = "StateManager";

    public enum CAMERA_STATE {
        INIT,
        IDLE,
        PRE_CAPTURE,
        CAPTURING,
        POST_CAPTURE,
        CLOSE
    };

    /**
     * Each message goes to whatever state is current when it is handled, which may differ from the
     * state current when it was posted.
     */
    protected class AbstractStateHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            mState.handleModesCallback(message);
        }
    }

    private Controller mController;
    private AbstractState mState;

    /**
     * Built when StateManager is constructed, so it binds to that thread's Looper.
     */
    private Handler mHandler = new AbstractStateHandler();

    public void startStateMachine(Controller controller) {
        mController = controller;

        mState = InitState.getInstance();
        mState.setActive(this);
        // Device errors arrive through onError, which asks the current state whether to close the
        // application.
        DeviceWrapper.getDevice().setErrorListener(this);
    }

    /**
     * setActive is called after mState is assigned, so the new state can already be reached
     * through this manager.
     */
    protected void switchToState(AbstractState state) {
        mState = state;
        mState.setActive(this);
    }

    protected void startActivity(Util.ActivityLaunchRequestInfo result) {
        mController.startActivity(result);
    }

    protected void onClose(Util.ReturnResult results) {
        mController.closeApplicationwithResult(results);
    }

    // DeviceErrorListener Methods
    public void onError(int typeID) {
        // The application is closed with the error only when the current state reports it handled
        // the fatal error.
        if (mState.onHandleFatalError()) {
            mController.closeApplicationWithError(typeID);
        }
    }

    public void closeApplication() {
        mState.closeApplication();
    }

    public void pauseApplication() {
        mState.pauseApplication();
    }

    public void setSurface(SurfaceHolder surface) {
        mState.setSurface(surface);
    }

    public void surfaceDestroyed() {
        mState.surfaceDestroyed();
    }

    public void addOnStateChangeListener(AbstractState.OnStateChangeListener listener) {
        mState.addOnStateChangeListener(listener);
    }

    public void removeOnStateChangeListener(AbstractState.OnStateChangeListener listener) {
        mState.removeOnStateChangeListener(listener);
    }

    public boolean request(Event event) {
        return mState.request(event);
    }

    public boolean onHandleFatalError() {
        return mState.onHandleFatalError();
    }

    //Implementation of RequestCompletedOrErrorInterface
    @Override
    public final void requestCompletedOrError(
            final int requestStatus, final int requestError, final int IsStopNeeded, final Object response) {

        // Packs the status as what, the error as arg1, the stop flag as arg2 and the response as
        // obj.
        Message message = mHandler.obtainMessage(
                requestStatus, requestError, IsStopNeeded, response);
        mHandler.sendMessage(message);
    }
}
