package com.motorola.camera;

import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;

public class TouchBorder {
  private static final int DEAD_ZONE_PADDING = 10; // dps

  private static final String TAG = TouchBorder.class.getSimpleName();

  private TouchBorder() {
    // do nothing
  }

  /**
   * Check if a touch is allowed in current screen geometry or not.
   *
   * @param x The x coordinate of the touch event.
   * @param y The y coordinate of the touch event.
   * @return True if the touch is allowed, false otherwise.
   */
  public static boolean isTouchAllowed(float x, float y) {
    Point screenSize = CameraApp.getInstance().getRawSize();
    RectF allowedTouchArea = new RectF(0, 0, screenSize.x, screenSize.y);
    // For example, 10 dp at density 3 gives a 30 px inset on every side. On a 1080x1920 screen, x
    // must then be between 30 and 1050 and y between 30 and 1890.
    float deadZonePadding =
      DEAD_ZONE_PADDING
        * CameraApp.getInstance().getResources().getDisplayMetrics().density;
    allowedTouchArea.inset(deadZonePadding, deadZonePadding);
    if (Util.VERBOSE) {
      Log.v(TAG, "allowed: " + allowedTouchArea + ", padding: " + DEAD_ZONE_PADDING
        + ", touch: " + x + "x" + y);
    }
    // RectF.contains includes the left and top edges but excludes the right and bottom edges.
    return allowedTouchArea.contains(x, y);
  }
}
