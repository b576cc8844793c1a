/*
 * Reads the camera's supported video sizes on each parameter read. On write, it puts the current
 * value into the "video-size" parameter. getMaxVideoSize scans the supported sizes for the one
 * with the largest getSize().
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

/**
 * The size video is recorded at, chosen from the camera's supported video sizes.
 */
public class VideoSizeSetting extends Setting<PreviewSize> {
    private static final String PARAM_KEY = "video-size";

    public VideoSizeSetting() {
        super(AppSettings.SETTING.VIDEO_SIZE);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                setSupportedValues(PreviewSize.transformFrom(params.getSupportedVideoSizes()));
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // A null value or one whose getSize() is 0, such as the default, writes nothing,
                // so the camera keeps its own video size.
                if (getValue() != null && getValue().getSize() != 0) {
                    // Written as PreviewSize's toString form.
                    params.set(PARAM_KEY, getValue().toString());
                }
            }
        });
    }

    /**
     * @return the largest supported video size, or an empty size when none is known
     */
    public PreviewSize getMaxVideoSize() {
        PreviewSize maxSize = new PreviewSize();
        for (PreviewSize size : getSupportedValues()) {
            // The comparison is strict, so of two sizes with equal getSize() the first one found
            // is kept, and an empty list returns the starting empty size.
            if (size.getSize() > maxSize.getSize()) {
                maxSize = size;
            }
        }
        return maxSize;
    }

    @Override
    public PreviewSize getDefaultValue() {
        return new PreviewSize();
    }
}
