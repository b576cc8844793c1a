/*
 * Completion listener whose result holds mutable display orientation and facing fields.
 */
package com.motorola.camera.device.listeners;

public interface StartPreviewListener extends CallableListener<StartPreviewListener.StartPreviewData> {

    public static class StartPreviewData {

        public int mDisplayOrientation;
        public int mFacing;

    }

}
