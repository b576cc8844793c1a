/*
 * Reflects the camera preview size in the same way as the picture size setting. A read takes the
 * current size and a supported list, which is sorted from largest to smallest and cached per
 * camera id. A write pushes width and height back. Persistence keys carry the image ratio, so each
 * ratio remembers its own preview size.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistPreviewSizeBehavior;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewSizeSetting extends Setting<PreviewSize> {

    private Map<Integer, List<PreviewSize>> mPreviewSizeMap = new HashMap<Integer, List<PreviewSize>>();
    private int mCurrentCameraId;

    public PreviewSizeSetting() {
        super(AppSettings.SETTING.PREVIEW_SIZE);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                mCurrentCameraId = cameraId;

                Camera.Size size = params.getPreviewSize();
                // A null size is only logged. The code still goes on to wrap it below.
                if (size == null) {
                    Log.e(TAG, "Camera.Parameters returned a NULL preview size");
                }
                setValuePriv(new PreviewSize(size));

                List<PreviewSize> previewSizeList;
                // The supported list is built and sorted only on the first read for a camera id.
                // Later reads reuse it.
                if (!mPreviewSizeMap.containsKey(mCurrentCameraId)) {
                    previewSizeList = PreviewSize.transformFrom(params.getSupportedPreviewSizes());

                    // Keep the list sorted from largest to smallest
                    Collections.sort(previewSizeList,
                            Collections.reverseOrder(PreviewSize.SIZE_COMPARATOR));
                    mPreviewSizeMap.put(mCurrentCameraId, previewSizeList);
                } else {
                    previewSizeList = mPreviewSizeMap.get(mCurrentCameraId);
                }
                setSupportedValues(previewSizeList);
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // The value is written as-is, without checking it against the supported list.
                params.setPreviewSize(getValue().width, getValue().height);
            }
        });

        setPersistBehavior(new PersistPreviewSizeBehavior() {
            @Override
            public String getKey(ISetting<PreviewSize> setting) {
                AppSettings settings = CameraApp.getInstance().getSettings();
                String ratio = settings.getImageRatioSetting().getValue();
                // Falling back to the default ratio keeps the key suffix present even before the
                // ratio setting has a value.
                if (ratio == null) {
                    ratio = settings.getImageRatioSetting().getDefaultValue();
                }
                return super.getKey(setting) + "." + ratio;
            }
        });
    }

    @Override
    public PreviewSize getDefaultValue() {
        return new PreviewSize();
    }

}
