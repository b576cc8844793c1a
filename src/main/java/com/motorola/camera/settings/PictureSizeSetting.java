/*
 * Reflects the camera's picture size. A camera read takes the current size and the supported
 * sizes, and the supported list is cached per camera id and sorted from largest to smallest. A
 * camera write pushes the value back to the parameters. Persistence appends the image ratio to the
 * storage key, so each ratio keeps its own remembered size. The public lookup reads the size
 * stored for any ratio without switching the current one.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistPreviewSizeBehavior;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureSizeSetting extends Setting<PreviewSize> {
    /**
     * Separator between the base persistence key and the image ratio suffix.
     */
    private static final String PERIOD = ".";

    /**
     * After the first read for a camera id, later reads reuse the same sorted list instance and do
     * not query the parameters again.
     */
    private Map<Integer, List<PreviewSize>> mPictureSizeMap = new HashMap<Integer, List<PreviewSize>>();
    private int mCurrentCameraId;

    public PictureSizeSetting() {
        super(AppSettings.SETTING.PICTURE_SIZE);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // Stored so the cache lookups below key on the camera being read.
                mCurrentCameraId = cameraId;

                Camera.Size size = params.getPictureSize();
                setValuePriv(new PreviewSize(size));

                List<PreviewSize> pictureSizeList;
                if (!mPictureSizeMap.containsKey(mCurrentCameraId)) {
                    // The sort happens only once per camera id, right before caching.
                    pictureSizeList = PreviewSize.transformFrom(params.getSupportedPictureSizes());

                    // Keep the list sorted from largest to smallest
                    Collections.sort(pictureSizeList,
                            Collections.reverseOrder(PreviewSize.SIZE_COMPARATOR));
                    mPictureSizeMap.put(mCurrentCameraId, pictureSizeList);
                } else {
                    pictureSizeList = mPictureSizeMap.get(mCurrentCameraId);
                }
                setSupportedValues(pictureSizeList);
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // Writes whatever the value holds. No check against the supported list is made
                // here.
                params.setPictureSize(getValue().width, getValue().height);
            }
        });

        setPersistBehavior(new PersistPreviewSizeBehavior() {
            @Override
            public String getKey(ISetting<PreviewSize> setting) {
                AppSettings settings = CameraApp.getInstance().getSettings();
                String ratio = settings.getImageRatioSetting().getValue();
                // The default ratio stands in for a missing one, so the key always carries a ratio
                // suffix.
                if (ratio == null) {
                    ratio = settings.getImageRatioSetting().getDefaultValue();
                }
                return super.getKey(setting) + PERIOD + ratio;
            }
        });
    }

    @Override
    public PreviewSize getDefaultValue() {
        return new PreviewSize();
    }

    /**
     * When the requested ratio is the current one, returns the in-memory value, which may not have
     * been saved yet. Otherwise it reads preferences under the key for that ratio. When nothing is
     * stored there, it returns a default-constructed size.
     */
    public PreviewSize getPersistedValueWithoutBehaviorForAspectRatio(String ratio) {
        String currentRatio = CameraApp.getInstance().getSettings().getImageRatioSetting().getValue();
        if (currentRatio != null && currentRatio.equals(ratio)) {
            return getValue();
        }
        // A plain behavior gives the base key without the ratio override. The suffix is then
        // appended by hand in the same form the override uses.
        PersistPreviewSizeBehavior behavior = new PersistPreviewSizeBehavior();
        String key = behavior.getKey(this) + PERIOD + ratio;
        String value = CameraApp.getInstance().getPreferences().getString(key, "");
        if (!value.isEmpty()) {
            return new PreviewSize(value);
        } else {
            return new PreviewSize();
        }
    }
}
