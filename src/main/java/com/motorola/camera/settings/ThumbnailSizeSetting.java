/*
 * Tracks the JPEG thumbnail size. Each camera read copies the current thumbnail size out of the
 * parameters into the value and publishes the supported sizes, sorted in the reverse of
 * PreviewSize.SIZE_COMPARATOR order. The sorted list is cached per camera id, so sorting happens
 * once per camera. A write pushes the chosen width and height back into the parameters.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbnailSizeSetting extends Setting<PreviewSize> {
  private int mCurrentCameraId;
  private Map<Integer, List<PreviewSize>> mThumbnailSizeMap = new HashMap<>();

  public ThumbnailSizeSetting() {
    super(AppSettings.SETTING.THUMBNAIL_SIZE);
    setCameraBehavior(new CameraParamBehavior() {
      @Override
      protected void performRead(Camera.Parameters params, int cameraId) {
        mCurrentCameraId = cameraId;
        ThumbnailSizeSetting.this.setValuePriv(new PreviewSize(params.getJpegThumbnailSize()));

        List<PreviewSize> sizeList = null;
        // The first list built for a camera id is kept for later reads, so a camera whose
        // supported sizes change after that keeps the cached list.
        if (!mThumbnailSizeMap.containsKey(mCurrentCameraId)) {
          sizeList =
              PreviewSize.transformFrom(params.getSupportedJpegThumbnailSizes());

          Collections.sort(sizeList,
              Collections.reverseOrder(PreviewSize.SIZE_COMPARATOR));
          mThumbnailSizeMap.put(mCurrentCameraId, sizeList);
        } else {
          sizeList = mThumbnailSizeMap.get(mCurrentCameraId);
        }

        ThumbnailSizeSetting.this.setSupportedValues(sizeList);
      }

      @Override
      protected void performWrite(android.hardware.Camera.Parameters params, int cameraId) {
        params.setJpegThumbnailSize(getValue().width, getValue().height);
      }
    });
  }

  @Override
  public PreviewSize getDefaultValue() {
    return new PreviewSize();
  }
}
