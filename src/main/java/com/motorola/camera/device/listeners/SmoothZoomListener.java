/*
 * Event listener whose payload carries a zoom value and a flag marking whether the zoom has
 * stopped.
 */
package com.motorola.camera.device.listeners;

public interface SmoothZoomListener extends CallableEventListener<SmoothZoomListener.ZoomData> {

    public static class ZoomData {

        public final int mValue;
        public final boolean mStopped;

        public ZoomData(int value, boolean stopped) {
            mValue = value;
            mStopped = stopped;
        }

    }

}
