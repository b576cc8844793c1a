/*
 * Runs one still capture on the opened Camera object. call() wraps each non-null listener in a
 * Camera callback adapter, sets the shutter sound where the platform allows it, starts the timing
 * records, asks the camera to take the picture and returns a CallableReturn holding either an
 * exception or null. The camera later calls the wrappers, which close the shutter timing record
 * and forward each callback to the UI thread. Each picture listener is told which stage it got
 * through the ordinal of CallbackType, and fromOrdinal turns that number back into the stage.
 */
package com.motorola.camera.device.callables;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread.CameraData;
import com.motorola.camera.device.listeners.ByteBufferCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.VoidCallbackListener;

import java.nio.ByteBuffer;

public class TakePictureCallable extends CameraCallable<Void> {
    private static final String TAG = TakePictureCallable.class.getSimpleName();

    /**
     * Any of these may be null; a null listener means the camera is given no callback for that
     * stage.
     */
    private final VoidCallbackListener mShutterCallback;
    private final ByteBufferCallbackListener mRawCallback;
    private final ByteBufferCallbackListener mPostViewCallback;
    private final ByteBufferCallbackListener mJpegCallback;
    private final boolean mShutterSound;

    public TakePictureCallable(final VoidCallbackListener shutterCallback,
            final ByteBufferCallbackListener rawPicture,
            final ByteBufferCallbackListener postView,
            final ByteBufferCallbackListener jpeg, final boolean enableShutterSound,
            final CameraListener resultListener) {
        super(resultListener);

        mShutterCallback = shutterCallback;
        mRawCallback = rawPicture;
        mPostViewCallback = postView;
        mJpegCallback = jpeg;
        mShutterSound = enableShutterSound;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public CallableReturn<Void> call() {

        CameraData cameraData = getCameraData();
        Camera camera = cameraData.mCamera;
        ShutterCallbackWrapper shutterCallbackWrapper = null;
        PictureCallbackWrapper rawCallbackWrapper = null;
        PictureCallbackWrapper postViewCallbackWrapper = null;
        PictureCallbackWrapper jpegCallbackWrapper = null;

        // Make sure that the camera has been opened
        if (camera == null) {
            // A camera that is not open is reported as a failed result rather than thrown.
            return new CallableReturn<>(new Exception("Camera isn't opened"));
        }

        // Leaving a wrapper null passes null to Camera.takePicture, which skips that stage's
        // callback.
        if (mShutterCallback != null) {
            shutterCallbackWrapper = new ShutterCallbackWrapper(mShutterCallback);
        }

        if (mRawCallback != null) {
            rawCallbackWrapper = new PictureCallbackWrapper(mRawCallback,
                    CallbackType.RAW);
        }

        if (mPostViewCallback != null) {
            postViewCallbackWrapper = new PictureCallbackWrapper(mPostViewCallback,
                    CallbackType.POSTVIEW);
        }

        if (mJpegCallback != null) {
            jpegCallbackWrapper = new PictureCallbackWrapper(mJpegCallback,
                    CallbackType.JPEG);
        }

        // Camera.enableShutterSound exists only from API 17; on older releases the flag is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            camera.enableShutterSound(mShutterSound);
        }

        // Invoke takePicture on the camera, the callbacks will fire
        try {
            // Ended in ShutterCallbackWrapper.onShutter, when the camera reports the shutter.
            CameraApp.getInstance().getCameraKpi()
                    .startKpiRecord(CameraKpi.KPI.HAL_SHUTTER_CALLBACK);

            // Closes the tap-to-capture record and opens one record per picture stage;
            // CallbackType.endKpiRecord ends the same three.
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi()
                        .endKpiRecord(CameraKpi.KPI.TAP_TO_TAKE_PICTURE);
                CameraApp.getInstance().getCameraKpi()
                        .startKpiRecord(CameraKpi.KPI.HAL_PICTURE_CALLBACK_RAW);
                CameraApp.getInstance().getCameraKpi()
                        .startKpiRecord(CameraKpi.KPI.HAL_PICTURE_CALLBACK_POST_VIEW);
                CameraApp.getInstance().getCameraKpi()
                        .startKpiRecord(CameraKpi.KPI.HAL_PICTURE_CALLBACK_JPEG);
            }

            // Camera.takePicture returns once the capture is requested, and the callbacks fire
            // later.
            camera.takePicture(shutterCallbackWrapper, rawCallbackWrapper, postViewCallbackWrapper,
                    jpegCallbackWrapper);
        } catch (RuntimeException e) {
            // Camera.takePicture throws RuntimeException when the capture cannot be started; it
            // becomes the result instead of propagating.
            return new CallableReturn<>(e);
        }

        // Success means only that the capture was requested, not that any picture data has
        // arrived.
        return new CallableReturn<>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private class ShutterCallbackWrapper implements Camera.ShutterCallback {
        private final VoidCallbackListener mListener;

        private ShutterCallbackWrapper(final VoidCallbackListener listener) {
            mListener = listener;
        }

        @Override
        public void onShutter() {

            // Ended on the camera's callback thread before the hop to the UI thread, so the figure
            // does not include UI queue delay.
            CameraApp.getInstance().getCameraKpi()
                    .endKpiRecord(CameraKpi.KPI.HAL_SHUTTER_CALLBACK);

            // Call the specified shutter listener from the ui thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        // The shutter carries no data, so the listener gets code 0 and a null
                        // buffer.
                        mListener.onEventCallback(0, null);
                    }
                }
            });
        }
    }

    /**
     * One instance per stage; the stored CallbackType is what lets a single listener type tell
     * raw, postview and jpeg data apart.
     */
    private class PictureCallbackWrapper implements Camera.PictureCallback {
        private final ByteBufferCallbackListener mListener;
        private final CallbackType mCallbackType;

        public PictureCallbackWrapper(final ByteBufferCallbackListener listener,
                final CallbackType callbackType) {
            mListener = listener;
            mCallbackType = callbackType;
        }

        @Override
        public void onPictureTaken(final byte[] bytes, Camera camera) {
            // Call the specified picture listener from the ui thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        // Allow for a byte array that is null _or_ empty.
                        ByteBuffer data;
                        // Null bytes become a zero-length buffer, so the listener always receives
                        // a non-null ByteBuffer.
                        if (bytes != null) {
                            data = ByteBuffer.wrap(bytes);
                        } else {
                            data = ByteBuffer.wrap(new byte[0]);
                        }

                        // The code is the stage's ordinal: RAW 0, POSTVIEW 1, JPEG 2. Reordering
                        // the enum changes these codes.
                        mListener.onEventCallback(mCallbackType.ordinal(), data);
                    }
                }
            });
        }
    }

    public enum CallbackType {
        RAW,
        POSTVIEW,
        JPEG,
        UNKNOWN;

        /**
         * Ends the timing record opened in call() for this stage; UNKNOWN ends nothing.
         */
        public void endKpiRecord() {
            switch (this) {
                case RAW:
                    CameraApp.getInstance().getCameraKpi()
                            .endKpiRecord(CameraKpi.KPI.HAL_PICTURE_CALLBACK_RAW);
                    break;
                case POSTVIEW:
                    CameraApp.getInstance().getCameraKpi()
                            .endKpiRecord(CameraKpi.KPI.HAL_PICTURE_CALLBACK_POST_VIEW);
                    break;
                case JPEG:
                    CameraApp.getInstance().getCameraKpi()
                            .endKpiRecord(CameraKpi.KPI.HAL_PICTURE_CALLBACK_JPEG);
                    break;
                default:
                    break;
            }
        }

        /**
         * Example: 2 gives JPEG, while 3, -1 or any other value outside 0 to 2 gives UNKNOWN.
         */
        public static CallbackType fromOrdinal(int ordinalValue) {
            if (RAW.ordinal() == ordinalValue) {
                return RAW;
            } else if (POSTVIEW.ordinal() == ordinalValue) {
                return POSTVIEW;
            } else if (JPEG.ordinal() == ordinalValue) {
                return JPEG;
            }

            return UNKNOWN;
        }
    }
}
