/*
 * Setting that holds the surface size as a Point; its default is the application's raw size.
 */
package com.motorola.camera.settings;

import android.graphics.Point;

import com.motorola.camera.CameraApp;

public class SurfaceSizeSetting extends Setting<Point> {
  public SurfaceSizeSetting() {
    super(AppSettings.SETTING.SURFACE_SIZE);
  }

  @Override
  public Point getDefaultValue() {
    return CameraApp.getInstance().getRawSize();
  }
}
