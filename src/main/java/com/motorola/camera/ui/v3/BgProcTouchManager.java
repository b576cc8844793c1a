package com.motorola.camera.ui.v3;

import android.os.SystemClock;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.framework.CameraBgProcess;

import java.util.HashSet;
import java.util.Set;

/**
 * Sends TOUCH_DOWN on down, TOUCH_UP on a tap, and TOUCH_CANCEL on up, cancel or disable, pairing
 * each gesture by its down time.
 */
public class BgProcTouchManager {
  /**
   * Holds the down times reported with TOUCH_DOWN that have not yet been closed by a tap, up,
   * cancel or disable.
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
    CameraService.reportTouchEvent(CameraBgProcess.TOUCH_DOWN, downTime);
  }

  void onSingleTap(long downTime, long eventTime) {
    if (mPendingDownTimes.contains(downTime)) {
      // The entry is removed even while disabled, so a later up for the same gesture reports
      // nothing.
      mPendingDownTimes.remove(downTime);
      if (mEnable) {
        CameraService.reportTouchEvent(CameraBgProcess.TOUCH_UP, eventTime);
      }
    } else if (mEnable) {
      // The down was never reported because tracking was off at onDown, so TOUCH_DOWN and TOUCH_UP
      // are sent together.
      CameraService.reportTouchEvent(CameraBgProcess.TOUCH_DOWN, downTime);
      CameraService.reportTouchEvent(CameraBgProcess.TOUCH_UP, eventTime);
    }
  }

  /**
   * Closes only gestures whose down was reported; unknown down times are ignored.
   */
  void onCancel(long downTime, long eventTime) {
    if (mPendingDownTimes.contains(downTime)) {
      mPendingDownTimes.remove(downTime);
      if (mEnable) {
        CameraService.reportTouchEvent(CameraBgProcess.TOUCH_CANCEL, eventTime);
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
    // Open gestures are closed with a single TOUCH_CANCEL at the current uptime, and then the set
    // is cleared.
    if (!mEnable && !mPendingDownTimes.isEmpty()) {
      CameraService.reportTouchEvent(CameraBgProcess.TOUCH_CANCEL, SystemClock.uptimeMillis());
      mPendingDownTimes.clear();
    }
  }
}
