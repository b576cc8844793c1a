/*
 * Looks up the platform's status bar manager class and its two navigation bar colour methods by
 * reflection, once, at construction, and records which lookups succeeded in validity flags. The
 * public calls check those flags, fetch the "statusbar" system service from the caller's context
 * and invoke the method on it. Missing platform support therefore only logs in debug builds
 * instead of failing.
 */
package com.motorola.camera;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StatusBarManager {
  private static final String TAG = StatusBarManager.class.getSimpleName();
  private static final String STATUS_BAR_SERVICE = "statusbar";

  private static final String STATUS_BAR_MANAGER_CLS = "android.app.StatusBarManager";
  private static final String SET_NAV_BAR_BACKGROUND_COLOR_MTD = "setNavBarBackgroundColor";
  private static final String RESET_NAV_BAR_BACKGROUND_COLOR_MTD = "resetNavBarBackgroundColor";

  private ClassWrapper mStatusBarManagerCls = new ClassWrapper();
  private MethodWrapper mSetNavBarBackgroundColorMtd = new MethodWrapper();
  private MethodWrapper mResetNavBarBackgroundColor = new MethodWrapper();

  /**
   * If the class lookup fails, the constructor returns early and both method flags stay false, so
   * neither public call does anything.
   */
  public StatusBarManager() {
    try {
      mStatusBarManagerCls.mClass = Class.forName(STATUS_BAR_MANAGER_CLS);
      mStatusBarManagerCls.mIsValid = true;
    } catch (ClassNotFoundException e) {
      if (Util.DEBUG) {
        Log.d(TAG, STATUS_BAR_MANAGER_CLS + " not supported");
      }
      return;
    }

    try {
      // getDeclaredMethod finds only methods declared on that class itself, matched here by name
      // and a single int parameter.
      mSetNavBarBackgroundColorMtd.mMethod =
        mStatusBarManagerCls.mClass.getDeclaredMethod(SET_NAV_BAR_BACKGROUND_COLOR_MTD, int.class);
      mSetNavBarBackgroundColorMtd.mIsValid = true;
    } catch (NoSuchMethodException e) {
      if (Util.DEBUG) {
        Log.d(TAG, SET_NAV_BAR_BACKGROUND_COLOR_MTD + " not supported");
      }
    }
    // Each method is looked up separately, so one can be usable while the other is not.
    try {
      mResetNavBarBackgroundColor.mMethod =
        mStatusBarManagerCls.mClass.getDeclaredMethod(RESET_NAV_BAR_BACKGROUND_COLOR_MTD);
      mResetNavBarBackgroundColor.mIsValid = true;
    } catch (NoSuchMethodException e) {
      if (Util.DEBUG) {
        Log.d(TAG, RESET_NAV_BAR_BACKGROUND_COLOR_MTD + " not supported");
      }
    }
  }

  public void setNavBarBackgroundColor(Context context, int color) {
    if (mStatusBarManagerCls.mIsValid && mSetNavBarBackgroundColorMtd.mIsValid) {
      Object service = context.getSystemService(STATUS_BAR_SERVICE);
      if (service != null) {
        try {
          // Errors from the reflective call, including any thrown inside the service method
          // itself, are swallowed, so the caller sees no failure.
          mSetNavBarBackgroundColorMtd.mMethod.invoke(service, color);
        } catch (IllegalAccessException | InvocationTargetException e) {
          // do nothing.
        }
      } else {
        if (Util.DEBUG) {
          Log.d(TAG, "No STATUS_BAR_SERVICE");
        }
      }
    } else {
      if (Util.DEBUG) {
        Log.d(TAG, SET_NAV_BAR_BACKGROUND_COLOR_MTD + " not supported");
      }
    }
  }

  public void resetNavBarBackgroundColor(Context context) {
    if (mStatusBarManagerCls.mIsValid && mResetNavBarBackgroundColor.mIsValid) {
      Object service = context.getSystemService(STATUS_BAR_SERVICE);
      if (service != null) {
        try {
          mResetNavBarBackgroundColor.mMethod.invoke(service);
        } catch (IllegalAccessException | InvocationTargetException e) {
          // do nothing.
        }
      } else {
        if (Util.DEBUG) {
          Log.d(TAG, "No STATUS_BAR_SERVICE");
        }
      }
    } else {
      if (Util.DEBUG) {
        Log.d(TAG, RESET_NAV_BAR_BACKGROUND_COLOR_MTD + " not supported");
      }
    }
  }

  /**
   * Holders pairing a reflected member with a flag that is true only when its lookup succeeded.
   */
  private class ClassWrapper {
    Class mClass;
    boolean mIsValid;
  }

  private class MethodWrapper {
    Method mMethod;
    boolean mIsValid;
  }
}
