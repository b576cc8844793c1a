/*
 * On each parameter read, the choices become the empty size followed by the camera's supported
 * video sizes. A stored value that is not among them falls back to the empty default. The value is
 * persisted as a size, and no write behavior puts it into the camera parameters.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistPreviewSizeBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * A video size that replaces the camcorder profile's size for standard video. The empty size
 * means no override.
 */
public class VideoSizeOverrideSetting extends Setting<PreviewSize> {

    public VideoSizeOverrideSetting() {
        super(AppSettings.SETTING.VIDEO_SIZE_OVERRIDE);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                List<PreviewSize> sizes = new ArrayList<PreviewSize>();
                // Put first so that "no override" can always be chosen, even when the camera lists
                // no sizes.
                sizes.add(new PreviewSize());
                sizes.addAll(PreviewSize.transformFrom(params.getSupportedVideoSizes()));
                setSupportedValues(sizes);
                setAllowedValues(sizes);
                if (!sizes.contains(getValue())) {
                    // For example, a stored size the current camera does not list turns back into
                    // the empty size.
                    setValueWithoutBehavior(getDefaultValue());
                }
            }
        });
        setPersistBehavior(new PersistPreviewSizeBehavior());
    }

    @Override
    public PreviewSize getDefaultValue() {
        return new PreviewSize();
    }
}
