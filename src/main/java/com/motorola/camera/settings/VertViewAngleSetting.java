/*
 * Captures the camera's vertical view angle as a float during initial camera setup; no write back
 * to the parameters happens here. The default is 0.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

public class VertViewAngleSetting extends Setting<Float> {
  public VertViewAngleSetting() {
    super(AppSettings.SETTING.VERT_VIEW_ANGLE);
    setCameraBehavior(new CameraParamBehavior() {
      @Override
      protected void performInitialSetup(Camera.Parameters params, int cameraId) {
        setValuePriv(params.getVerticalViewAngle());
      }
    });
  }

  @Override
  public Float getDefaultValue() {
    return 0f;
  }
}
