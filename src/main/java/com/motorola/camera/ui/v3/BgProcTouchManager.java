package com.motorola.camera.ui.v3;

import android.os.SystemClock;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.framework.CameraBgProcess;

import java.util.HashSet;
import java.util.Set;

/**
 * Sends code 1 on down, 2 on a tap, and 0 on up, cancel or disable, pairing each gesture by its
 * down time.
 */
public class BgProcTouchManager {
  /**
   * Holds the down times reported with code 1 that have not yet been closed by a tap, up, cancel
   * or disable.
   */
  private Set<Long> mPendingDownTimes = new HashSet<Long>(2);
  private boolean mEnable;
  private final boolean mReportTouchEventSupported =
          new CameraBgProcess().isMethodSupported("reportTouchEvent");

  @Override
  public String toString() {
    return "mEnable:" + mEnable + " pending:" + mPendingDownTimes;
  }

  void onDown(long downTime) {
    if (!mEnable) return;
    mPendingDownTimes.add(downTime);
    CameraService.reportTouchEvent(1, downTime);
  }

  void onSingeTap(long downTime, long eventTime) {
    if (mPendingDownTimes.contains(downTime)) {
      // The entry is removed even while disabled, so a later up for the same gesture reports
      // nothing.
      mPendingDownTimes.remove(downTime);
      if (mEnable) {
        CameraService.reportTouchEvent(2, eventTime);
      }
    } else if (mEnable) {
      // The down was never reported because tracking was off at onDown, so codes 1 and 2 are sent
      // together.
      CameraService.reportTouchEvent(1, downTime);
      CameraService.reportTouchEvent(2, eventTime);
    }
  }

  /**
   * Closes only gestures whose down was reported; unknown down times are ignored.
   */
  void onCancel(long downTime, long eventTime) {
    if (mPendingDownTimes.contains(downTime)) {
      mPendingDownTimes.remove(downTime);
      if (mEnable) {
        CameraService.reportTouchEvent(0, eventTime);
      }
    }
  }

  void onUp(long downTime, long eventTime) {
    onCancel(downTime, eventTime);
  }

  void setEnable(boolean enable) {
    boolean pref = "on".equals(CameraApp.getInstance().getSettings().
            getBackgroundProcessingSetting().getValue());
    // Enabled only when the service supports reportTouchEvent, the caller enables it, and the
    // preference is "on".
    mEnable = mReportTouchEventSupported && enable ? pref : false;
    // Open gestures are closed with a single code 0 at the current uptime, and then the set is
    // cleared.
    if (!mEnable && !mPendingDownTimes.isEmpty()) {
      CameraService.reportTouchEvent(0, SystemClock.uptimeMillis());
      mPendingDownTimes.clear();
    }
  }
}
