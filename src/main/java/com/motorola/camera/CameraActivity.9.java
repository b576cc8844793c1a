package com.motorola.Camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera.ContAfCallback;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import com.motorola.Camera.CamSetting.CommonCamSetting;
import com.motorola.Camera.View.CAFocusView;
import com.motorola.Camera.View.Control.OnScreenController;
import com.motorola.Camera.View.FocusView;
import java.util.ArrayList;

public class CameraActivity extends Activity implements SurfaceHolder.Callback,
        View.OnClickListener, SensorEventListener {
    private CommonCamSetting mCamSetting;
    /**
     * Both elements start null and must be filled before the accelerometer is registered, because
     * onSensorChanged calls set on them.
     */
    private Point3F[] mStabilityMatrix = new Point3F[2];
    private Point3F mEngagePoint;
    private Point3F mDisengagePoint;
    private long[] mStabilityTime = new long[2];
    private long mEngageTime;
    private long mDisengageTime;
    private long mFocusReqTime = 0;
    private UpdateThumbnailRunnable updateThumbnailThread;
    private int mFocusState = 0;
    private Bitmap mThumbnailBitmap;
    private SensorManager mSensorManager;
    private Sensor mAccSensor = null;
    private CameraDialog mAutoTimerDialog;
    private boolean mAccRegistered;
    private android.hardware.Camera mCameraDevice;
    private boolean mFirstStableRead = false;
    private boolean mCafStable = false;
    private FocusView mDrawFocusView;
    private CAFocusView mDrawCAFocusView;
    private long mAccelRegisterTime = 0;
    private boolean mZoomAdjusting = false;
    public boolean mPausing;
    public OnScreenController mController = null;
    private int mStatus = 1;
    private boolean mIsFocusing = false;
    private boolean mIsFocused = false;
    private boolean mCaptureOnFocus = false;
    private boolean mIsFocusButtonPressed = false;
    private boolean mIsFocusFail = false;
    private boolean mCaptureOnShortPress = false;
    private float mPreviewWidth = 640.0F;
    private float mPreviewHeight = 320.0F;
    private float mSurfaceWidth = 640.0F;
    private float mSurfaceHeight = 320.0F;
    private Handler mHandler = new MainHandler();
    private android.hardware.Camera.Parameters mParameters = null;
    private boolean focusViewSelected = false;
    private MotoCAFInfoCallback mFocusInfoCallback = new MotoCAFInfoCallback();

    private ArrayList<Rect> getFaceDetectAreas() {
        if (mCameraDevice == null) {
            Log.i("MotoCamera", "Camera no ready yet");
            return null;
        }
        String facedetectareas = mCameraDevice.getParameters().get("face-detect-areas");
        ArrayList<Rect> mFaceRects = new ArrayList<Rect>(6);
        mFaceRects.clear();
        if (facedetectareas != null) {
            Log.i("MotoCamera", "FACE_DETECTED areas" + facedetectareas);
            String[] faceareas = facedetectareas.split(",");
            Log.v("MotoCamera", "facedetectareas: " + facedetectareas);
            if (faceareas.length == 0) return null;
            // The string holds a count and then top, left, width, height for each face. For
            // "2,10,20,30,40" there are (5 - 1) / 4 = 1 coordinate set, so the count is clamped to
            // 1. A non-numeric field makes parseInt or parseFloat throw.
            int mNumFaces = Integer.parseInt(faceareas[0]);
            Log.v("MotoCamera", "face-detect-areas reports " + mNumFaces
                  + " faces but contains only " + ((faceareas.length - 1) / 4)
                  + " set(s) of coordinates.");
            mNumFaces = Math.min(mNumFaces, ((faceareas.length - 1) / 4));
            if (mNumFaces > 0) {
                // Top and height are scaled by the height ratio, left and width by the width
                // ratio. With a 1280-wide surface and a 640-wide preview, left 20 becomes 40.
                float RATE2 = mSurfaceWidth / mPreviewWidth;
                float RATE = mSurfaceHeight / mPreviewHeight;
                for (int i = 1; i <= mNumFaces; i++) {
                    Rect faceRect = new Rect();
                    float top = Float.parseFloat(faceareas[(i-1)*4+1]) * RATE;
                    float left = Float.parseFloat(faceareas[(i-1)*4+2]) * RATE2;
                    float width = Float.parseFloat(faceareas[(i-1)*4+3]) * RATE2;
                    float height = Float.parseFloat(faceareas[(i-1)*4+4]) * RATE;
                    faceRect.top = (int)top;
                    faceRect.left = (int)left;
                    faceRect.bottom = faceRect.top + (int)height;
                    faceRect.right = faceRect.left + (int)width;
                    mFaceRects.add(i-1, faceRect);
                }
            }
        } else {
            Log.i("MotoCamera", "no faces detected");
            return null;
        }
        return mFaceRects;
    }

    private void interruptThumbnailThread() {
        if (null != updateThumbnailThread) {
            // This locks on the thread object. Pending message 72 is dropped and the bitmap
            // recycled before the thread is interrupted.
            synchronized(updateThumbnailThread) {
                if (CameraGlobalType.cameraDebug) {
                    Log.d("MotoCamera", "interruptThumbnailThread");
                }
                mHandler.removeMessages(72);
                if (null != mThumbnailBitmap && !mThumbnailBitmap.isRecycled()) {
                    mThumbnailBitmap.recycle();
                    mThumbnailBitmap = null;
                }

                try {
                    if (updateThumbnailThread.isAlive()) {
                        updateThumbnailThread.interrupt();
                    }
                }
                catch (SecurityException e) {
                    //do nothing
                }

            }
            // The field is cleared so a second call does nothing.
            updateThumbnailThread = null;
        }
    }

    private void changeZoom(Boolean zoom)
    {

        // A focus in progress or held is ended first so that zooming does not leave a stale focus.
        if((true == mIsFocusing) || (true == mIsFocused) || (true == mIsFocusButtonPressed)){
            Log.d("MotoCamera",
                    "Focus is in progress, mIsFocusing = " + mIsFocusing + "mIsFocused = " + mIsFocused + "mIsFocusButtonPressed = "+mIsFocusButtonPressed);
            onScreenCaptureUp();
        }

        if (mCameraDevice == null|| mParameters == null || !mCamSetting.isZoomSupported()) {
            return;
        }
        mDrawFocusView.setVisibility(View.GONE);
        mDrawCAFocusView.setVisibility(View.GONE);

        // Only one zoom step runs at a time. With smooth zoom, mZoomAdjusting stays true until
        // onZoomChange reports the zoom stopped.
        if(mStatus != 1 || mController.isAdjusting() || mZoomAdjusting == true) {
            return;
        }


        mHandler.removeMessages(8);

        synchronized (mCamSetting) {
            int zoomValue = mCamSetting.getZoomNum();
            if (CameraGlobalType.cameraDebug)
                Log.d("MotoCamera", "CURRENT ZOOM:" + zoomValue);
            if (zoom) {
                if (zoomValue < CameraGlobalType.ZOOM_MAX_VALUE) {
                    mZoomAdjusting = true;
                    if (CameraGlobalType.smoothZoomSupported) {
                        zoomTo(zoomValue + CameraGlobalType.ZOOM_STEP);
                    } else {
                        zoomTo(zoomValue + CameraGlobalType.ZOOM_STEP);
                        // The stored zoom is clamped to 0..ZOOM_MAX_VALUE. With smooth zoom, the
                        // stored value is instead updated by onZoomChange.
                        mCamSetting.setZoomNum(Math.min(zoomValue + CameraGlobalType.ZOOM_STEP, CameraGlobalType.ZOOM_MAX_VALUE));
                    }
                }
            } else {
                if (zoomValue > 0) {
                    mZoomAdjusting = true;
                    if (CameraGlobalType.smoothZoomSupported) {
                        zoomTo(zoomValue - CameraGlobalType.ZOOM_STEP);
                    } else {
                        zoomTo(zoomValue - CameraGlobalType.ZOOM_STEP);
                        mCamSetting.setZoomNum(Math.max(zoomValue - CameraGlobalType.ZOOM_STEP, 0));
                    }

                }
            }
            if(!CameraGlobalType.smoothZoomSupported) {
                mZoomAdjusting = false;
            }
        }
    }

    //Accelerometer callback
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void disengageCAF() {
        if (null != mCameraDevice) {
            if (CameraGlobalType.cameraDebug) {
                Log.v("MotoCameraCaf", "disengageCAF");
            }
            // This drops the face areas and the CAF callback and returns focus-mode to auto. The
            // flag reset below runs even with no camera, leaving mFocusState at 0.
            mParameters = mCameraDevice.getCustomParameters();
            mParameters.remove("face-detect-areas");
            mParameters.remove("mot-face-detect-areas");
            mCameraDevice.setContAfCallback(null);
            mParameters.set("focus-mode", "auto");
            mCameraDevice.setCustomParameters(mParameters);
        }

        mHandler.removeMessages(21);
        mIsFocusing = false;
        mCaptureOnFocus = false;
        mCaptureOnShortPress = false;
        mIsFocused = false;
        mIsFocusButtonPressed = false;
        mIsFocusFail = false;
        mDrawCAFocusView.updateFocusArea(false, false, false);
        mFocusState = 0;
    }

    private void engageCAF(){
        if (null != mCameraDevice) {
            if (CameraGlobalType.cameraDebug) {
                Log.v("MotoCameraCaf", "engageCAF");
            }
            mParameters = mCameraDevice.getCustomParameters();
            mParameters.remove("face-detect-areas");
            mParameters.remove("mot-face-detect-areas");
            mParameters.set("focus-mode", "continuous");
            // The callback is set before continuous mode is pushed, so it is in place when the
            // mode takes effect.
            mCameraDevice.setContAfCallback(mFocusInfoCallback);
            mCameraDevice.setCustomParameters(mParameters);
        }
    }

    private boolean registerAccelerometer() {
        synchronized(mSensorManager) {
            if (null != mAccSensor) {
                mFirstStableRead = false;
                int sensorMode = mCamSetting.getSensorMode();
                if (CameraGlobalType.cameraDebug) {
                    Log.v("MotoCamera", "accelerometer mode: " + sensorMode);
                }
                // The listener is posted on mHandler, so sensor callbacks run on that handler's
                // thread. With no sensor, the previous registration result is returned unchanged.
                mAccRegistered = mSensorManager.registerListener(this, mAccSensor, sensorMode, mHandler);
                // The registration time serves as the stability baseline for focus requests that
                // arrive before any sensor reading.
                mAccelRegisterTime = System.nanoTime();
                mCafStable = false;
            }
        }
        return mAccRegistered;
    }

    private void unregisterAccelerometer() {
        synchronized(mSensorManager) {
            // Unregistering only happens when a listener is held, so repeated calls are harmless.
            if (null != mAccSensor && mAccRegistered) {
                mSensorManager.unregisterListener(this);
                mAccRegistered = false;
                mFirstStableRead = false;
                mAccelRegisterTime = 0;
            }
        }
    }

    public void onSensorChanged(SensorEvent event) {
        // Sensor events are ignored while mStatus is 2 and while pausing or finishing.
        if ( mStatus == 2 ) {
            return;
        } else if ( mPausing || isFinishing() ) {
            if ( CameraGlobalType.cameraDebug ) {
                Log.d("MotoCamera", "onSensorChanged() - Exiting because we are pausing or finishing the activity");
            }
            return;
        }
        // While a focus view is selected, only the latest reading is updated and the baseline is
        // left alone, so CAF is neither engaged nor disengaged.
        if ( focusViewSelected ) {
            mStabilityMatrix[1].set(event.values[0], event.values[1], event.values[2]);
            mStabilityTime[1] = event.timestamp;
        } else {
            if (mFirstStableRead == false) {
                // First stable state
                mFirstStableRead = true;
                if (CameraGlobalType.cameraDebug) {
                    Log.v("MotoCamera", "First stability sensor readout.");
                }
                mStabilityMatrix[0].set(event.values[0], event.values[1], event.values[2]);
                mStabilityTime[0] = event.timestamp;
                mStabilityMatrix[1].set(event.values[0], event.values[1], event.values[2]);
                mStabilityTime[1] = event.timestamp;
            } else {
                mStabilityMatrix[1].set(event.values[0], event.values[1], event.values[2]);
                mStabilityTime[1] = event.timestamp;
                // engage caf
                if (mCafStable == false) {
                    // Index 0 holds the baseline and index 1 the latest reading. The baseline is
                    // reset whenever a reading leaves the engage window, so the engage timer
                    // restarts on every movement.
                    if (mStabilityMatrix[1].withinThreshold(mStabilityMatrix[0], mEngagePoint)) {
                        // Sensor timestamps are in nanoseconds, so mEngageTime and mDisengageTime
                        // are compared in nanoseconds too.
                        if ((mStabilityTime[1] - mStabilityTime[0]) > mEngageTime) {
                            mStabilityMatrix[0].set(event.values[0], event.values[1], event.values[2]);
                            mStabilityTime[0] = event.timestamp;
                            mCafStable = true;
                            if (CameraGlobalType.cameraDebug) {
                                Log.v("MotoCameraCaf", "Stability achieved");
                            }
                            engageCAF();
                            // A focus request is pending, start focusing now
                            if (mFocusState == 3) {
                                autoFocus();
                            }
                        }
                    } else {
                        mStabilityMatrix[0].set(event.values[0], event.values[1], event.values[2]);
                        mStabilityTime[0] = event.timestamp;
                    }
                } else {
                    // Monitor for movement to disengage CAF
                    if(mStabilityMatrix[1].withinThreshold(mStabilityMatrix[0], mDisengagePoint)) {
                        // If the camera is stable, update its location
                        // so we compare it to its last location
                        mStabilityMatrix[0].set(event.values[0], event.values[1], event.values[2]);
                        mStabilityTime[0] = event.timestamp;
                    } else {
                        // If the movement has lasted longer than the disengage time, disengage
                        if ((mStabilityTime[1] - mStabilityTime[0]) > mDisengageTime) {
                            mStabilityMatrix[0].set(event.values[0], event.values[1], event.values[2]);
                            mStabilityTime[0] = event.timestamp;
                            mCafStable = false;
                            // Stability is always dropped here, but focus state is only torn down
                            // if a focus was held or running.
                            if (mIsFocused || mIsFocusing) {
                                if ( mCaptureOnFocus && null != mController) {
                                    mController.showCameraCaptureControl(true);
                                }
                                if ( mIsFocusing )
                                    clearFocus();
                                disengageCAF();
                                mDrawCAFocusView.enableAnimation(false);
                                mDrawCAFocusView.resetFrame();
                                updateFocusIndicator();
                                if (CameraGlobalType.cameraDebug) {
                                    Log.v("MotoCameraCaf", "Focused Cleared");
                                }
                            }
                            if (CameraGlobalType.cameraDebug) {
                                Log.v("MotoCameraCaf", "Stability lost");
                            }
                        }
                    }
                }
            }
        }

    }

    private final class MotoCAFInfoCallback implements ContAfCallback {
        //Camera CAF callback
        public void onContAfEvent(Integer cafEvent, Integer evData, android.hardware.Camera c) {
            if (CameraGlobalType.cameraDebug) {
                Log.v("MotoCamera", "onContAfEvent Event: " +
                     cafEvent + " Data: " + evData);
            }
            if ( mPausing || isFinishing() ) {
                    if ( CameraGlobalType.cameraDebug ) {
                        Log.d("MotoCamera", "MotoCAFInfoCallback() - Exiting because we are pausing or finishing the activity");
                     }
            }
            else
            {
                // Event 3 is logged as a CAF focus request. mFocusState takes the event value, and
                // onSensorChanged tests for 3 as a pending request.
                if (cafEvent == 3) {
                    if (CameraGlobalType.cameraDebug) {
                        Log.v("MotoCamera", "onContAfEvent CAF_MSG_FOCUS_REQ");
                    }
                    // The pause branch unregistered the accelerometer, so a focus request after a
                    // pause registers it again. Registering resets stability, and the registration
                    // time becomes the baseline below.
                    if (mFocusState == 1) {
                        registerAccelerometer();
                    }
                    mFocusState = cafEvent;
                    mIsFocused = false;
                    updateFocusIndicator();
                    if (mCafStable) {
                        autoFocus();
                    } else  {
                        //Reset the focus timer
                        mFocusReqTime = System.nanoTime();
                        // The baseline is the last still sensor reading, or the registration time
                        // if no reading has come yet. If it is older than mEngageTime, focus
                        // starts at once. Otherwise mFocusState stays 3 and onSensorChanged starts
                        // autofocus once stability is reached.
                        if (mFirstStableRead) {
                            if (mFocusReqTime - mStabilityTime[0] > mEngageTime) {
                                mCafStable = true;
                                autoFocus();
                            }
                        } else {
                            if (mFocusReqTime - mAccelRegisterTime > mEngageTime) {
                                mCafStable = true;
                                autoFocus();
                            }
                        }
                    }
                } else if (cafEvent == 1) {
                    if (CameraGlobalType.cameraDebug) {
                        Log.v("MotoCamera", "onContAfEvent CAF_MSG_PAUSED");
                    }
                    mFocusState = cafEvent;
                    mIsFocused = false;
                    mIsFocusFail = false;
                    mCaptureOnFocus = false;
                    updateFocusIndicator();
                    unregisterAccelerometer();
                }
            }
        }
    }

    private final class MotoCameraOnZoomChangeListener implements android.hardware.Camera.OnZoomChangeListener {
        public void onZoomChange(int zoomValue, boolean stopped, android.hardware.Camera camera) {
            if (CameraGlobalType.cameraDebug) {
                Log.d( "MotoCamera", "onZoomChange: zoom value=" + zoomValue + " stopped= " + stopped );
            }
            // This keeps the cached parameters in step with the zoom the camera reports.
            mParameters.setZoom(zoomValue);
            mCamSetting.setZoomNum(zoomValue);

            // Clearing the flag only when stopped lets changeZoom accept the next step once the
            // smooth zoom has finished.
            if (stopped) {
                mZoomAdjusting = false;
            }
        }
    }

    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case CameraDialog.DIALOG_AUTOTIMER_MODE:
            mAutoTimerDialog = new CameraDialog(this, CameraDialog.DIALOG_AUTOTIMER_MODE);
            return mAutoTimerDialog;
        }
        return null;
    }

    public class CameraDialog extends AlertDialog implements View.OnClickListener {
        private int currentDialog = 0;
        public static final int DIALOG_AUTOTIMER_MODE = 0;
        public static final int DIALOG_MODE_MAX = DIALOG_AUTOTIMER_MODE;

        protected CameraDialog(Context context, int dialogID) {
            super(context);
            // IDs above DIALOG_MODE_MAX keep the default of 0, the auto-timer dialog.
            if (dialogID <= DIALOG_MODE_MAX) currentDialog = dialogID;
        }

        @Override
        protected void onCreate(Bundle savedInstance) {
            super.onCreate(savedInstance);
            switch (currentDialog) {
            case DIALOG_AUTOTIMER_MODE:
                setContentView(R.layout.camera_autotimer_pick_mode);
                initAutoTimerModeButtons();
                break;
            default:
                break;
            }
        }

        private void initAutoTimerModeButtons() {
            Button button;
            button = (Button) findViewById(R.id.btn_autotimer3s);
            if (null != button) {
                button.setOnClickListener(this);
            }
            button = (Button) findViewById(R.id.btn_autotimer5s);
            if (null != button) {
                button.setOnClickListener(this);
            }
            button = (Button) findViewById(R.id.btn_autotimer10s);
            if (null != button) {
                button.setOnClickListener(this);
            }
        }

        public void onClick(View v) {
            switch ( v.getId() ) {
                case R.id.btn_autotimer3s:
                    // Each button sets its delay in seconds and then closes the dialog.
                    enableAutoTimerCapture(3);
                    dismiss();
                    break;
                case R.id.btn_autotimer5s:
                    enableAutoTimerCapture(5);
                    dismiss();
                    break;
                case R.id.btn_autotimer10s:
                    enableAutoTimerCapture(10);
                    dismiss();
                    break;
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean result;

            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The controller is told of the cancel before the default Back handling closes the
                // dialog.
                mController.onAutoTimerItemCanceled();
                result = super.onKeyDown(keyCode, event);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
            }
            return result;
        }

    }

    public static class Point3F extends PointF
    {
        float z;
        public Point3F(float x, float y, float z)
        {
            super(x, y);
            this.z = z;
        }

        public void set(float x, float y, float z)
        {
            set(x, y);
            this.z = z;
        }

        @Override
        public String toString()
        {
            return "X: " + x + " Y: " + y + " Z: " + z;
        }

        /**
         * A point is beyond when any single axis exceeds the threshold. withinThreshold needs all
         * axes under it.
         */
        public boolean beyondThreshold(Point3F dst, float threshold) {
            boolean ret = (Math.abs(x - dst.x) > threshold) ||
                                   (Math.abs(y - dst.y) > threshold) ||
                                   (Math.abs(z - dst.z) > threshold);
            if (CameraGlobalType.cameraDebug) {
                Log.v("MotoCameraCaf", "beyondThreshold: " + ret);
            }
            return ret;
        }
        public boolean beyondThreshold(Point3F dst, Point3F threshold) {
            boolean ret =  (Math.abs(x - dst.x) > threshold.x) ||
                                   (Math.abs(y - dst.y) > threshold.y) ||
                                   (Math.abs(z - dst.z) > threshold.z);
            if (CameraGlobalType.cameraDebug) {
                Log.v("MotoCameraCaf", "beyondThreshold: " + ret);
            }
            return ret;
        }

        /**
         * Both tests are strict. With threshold.x 0.5, a difference of exactly 0.5 is neither
         * within nor beyond, so these two methods are not complements.
         */
        public boolean withinThreshold(Point3F dst, Point3F threshold)
        {
            boolean ret = (Math.abs(x - dst.x) < threshold.x) &&
                                   (Math.abs(y - dst.y) < threshold.y) &&
                                   (Math.abs(z - dst.z) < threshold.z);
            if (CameraGlobalType.cameraDebug) {
               Log.v("MotoCameraCaf", "withinThreshold: " + ret);
            }
            return ret;
        }
    }
}
