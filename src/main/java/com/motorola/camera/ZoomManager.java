/*
 * Keeps the camera's zoom level in one shared instance and moves it in one of two ways: by smooth
 * zoom through the device, whose progress arrives in onZoomChange, or by writing the level to the
 * app settings and calling the device's setParameters. Zoom requests are dropped until
 * onPreCapture or onIdle allows them. Before onParametersChanged has set a maximum above zero,
 * only level 0 gets through. The listener hears level changes with a flag that is true for
 * hardware-key steps and for parameter updates, and it gets onReset when the maximum changes.
 */
package com.motorola.camera;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.modes.AbstractMode;

public class ZoomManager implements Camera.OnZoomChangeListener {

    private final static String TAG = "ZoomManager";
    /**
     * Created lazily in getInstance under the class lock, so every caller shares one zoom state.
     */
    private static ZoomManager sZoomManager;

    private final static int ZOOM_STEP = 1;

    private Integer mCurrentZoomValue = 0;
    /**
     * Zero until onParametersChanged reads the camera's maximum, so before then zoom ignores every
     * request above 0.
     */
    private int mMaxZoomValue = 0;
    /**
     * True from startSmoothZoom until the device reports stopped in onZoomChange or stopSmoothZoom
     * runs. zoom uses it to stop a smooth zoom already in motion before it starts the next one.
     */
    private boolean isZooming = false;

    private OnZoomChangeListener mListener = null;

    private boolean isZoomSupported = false;
    private boolean isSmooth = false;
    /**
     * Starts false and is changed only by onIdle and onPreCapture. zoom returns at once while it
     * is false.
     */
    private boolean isZoomAllowed = false;
    /**
     * Set by each request so the listener can tell a hardware-key step from any other request. It
     * is cleared when a zoom finishes.
     */
    private Boolean mHardKeyZoom = false;

    public static synchronized ZoomManager getInstance() {
        if (sZoomManager == null) {
            sZoomManager = new ZoomManager();
        }
        return sZoomManager;
    }

    private void ZoomManager() {
    }

    @Override
    public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
        if (Util.DEBUG)
            Log.d(TAG, "zoom value: " + zoomValue + ", stopped: " + stopped);
        if (mListener != null) {
            mListener.onDeviceZoomChange(zoomValue, mHardKeyZoom);
        }
        AppSettings.getInstance().setZoomValue(zoomValue);
        mCurrentZoomValue = zoomValue;

        if (stopped) {
            isZooming = false;
            synchronized (this) {
                mHardKeyZoom = false;
            }
        }
    }

    public void setOnZoomChangeListener(OnZoomChangeListener listener) {
        mListener = listener;
    }

    public void zoom(int zoomValue) {
        zoom(zoomValue, false);
    }

    /**
     * The hard-key flag is written before the checks below, so it holds even when the request is
     * then rejected.
     */
    public void zoom(int zoomValue, boolean hardKeyZoom) {
        if (Util.DEBUG)
            Log.d(TAG, "zoom value: " + zoomValue);
        synchronized (this) {
            mHardKeyZoom = hardKeyZoom;
        }
        // Negative values come from zoom(false) at level 0, for example 0 - 1 = -1, and end here.
        if (!isZoomAllowed || zoomValue < 0) {
            return;
        }

        if (isSmooth) {
            if (isZooming) {
                DeviceWrapper.getDevice().stopSmoothZoom();
            }

            // Only if the zoom value is less than or equal to mMaxZoom we
            // calling startSmoothZoom.
            if (zoomValue <= mMaxZoomValue) {
                DeviceWrapper.getDevice().startSmoothZoom(zoomValue);
                isZooming = true;
            }
        } else {
            // Only if the zoom value is less than or equal to mMaxZoom we do a
            // setParameters operation
            if (isZoomSupported && zoomValue <= mMaxZoomValue) {
                // Without smooth zoom, the level is stored in the settings and here, the device's
                // setParameters is called and the listener is told. The hard-key flag is then
                // cleared here, because the stopped report that clears it exists only for smooth
                // zoom.
                AppSettings.getInstance().setZoomValue(zoomValue);
                synchronized (this) {
                    mCurrentZoomValue = zoomValue;
                }
                DeviceWrapper.getDevice().setParameters();
                if (mListener != null) {
                    mListener.onDeviceZoomChange(zoomValue, mHardKeyZoom);
                }
                synchronized (this) {
                    mHardKeyZoom = false;
                }
            }
        }
    }

    /**
     * Steps one level from the current value as a hardware-key zoom. At a maximum of 10, zooming
     * in gives 11 and is ignored by the maximum check; at 0, zooming out gives -1 and is rejected.
     */
    public void zoom(boolean in) {
        if (in) {
            zoom(mCurrentZoomValue+ZOOM_STEP, true);
        } else {
            zoom(mCurrentZoomValue-ZOOM_STEP, true);
        }
    }

    public int getMaxZoomValue() {
        return mMaxZoomValue;
    }

    public void stopSmoothZoom() {
        if (Util.DEBUG) Log.d(TAG, "stop smooth zoom");
        if (isZooming) {
            DeviceWrapper.getDevice().stopSmoothZoom();
            isZooming = false;
        }
    }

    /**
     * Stops any smooth zoom, then allows zoom only for modes that are not still capture. For
     * example, CAMCORDER can zoom during capture while TIMER or HDR cannot.
     */
    public synchronized void onPreCapture() {
        stopSmoothZoom();

        if (AppSettings.getInstance().getMode().isStillCapture()) {
            isZoomAllowed = false;
        } else {
            isZoomAllowed = true;
        }
    }

    public synchronized void onIdle() {
        isZoomAllowed = true;
    }

    public boolean isZoomSupported() {
        // PANORAMA reports no zoom whatever the camera parameters say.
        return AppSettings.getInstance().getMode() == AbstractMode.CAPTURE_MODE.PANORAMA ? false
                : isZoomSupported;
    }

    public synchronized int getZoomValue() {
        return mCurrentZoomValue;
    }

    /**
     * Only the stored level is cleared; the camera, the settings and the listener are left
     * untouched.
     */
    public void reset() {
        mCurrentZoomValue = 0;
    }

     /**
      * Refreshes the maximum, level and support flag from new camera parameters; null parameters
      * are ignored. The old maximum is compared before it is replaced, so onReset fires only when
      * it changes. onReset comes before the level report, which carries initiatedExternally true.
      */
     public void onParametersChanged(Camera.Parameters params) {
         if (Util.DEBUG && params != null)
             Log.d(TAG, "on params changed zoom: " + params.getZoom());
         if (params != null) {
             int max = params.getMaxZoom();
             if (mListener != null && mMaxZoomValue != max) mListener.onReset(max);
             if (mListener != null) mListener.onDeviceZoomChange(params.getZoom(), true);
             mMaxZoomValue = max;
             mCurrentZoomValue = params.getZoom();
             isZoomSupported = params.isZoomSupported();
         }
     }

     static public interface OnZoomChangeListener {
        /**
         * Called when the zoom level of the device has changed.
         *
         * @param value zoom level (0 - max zoom)
         */
        void onDeviceZoomChange(int value, boolean initiatedExternally);

        /**
         * Receives the new maximum when onParametersChanged finds that it differs from the stored
         * one.
         */
        void onReset(int max);
     }
}
