/*
 * Works out, from the app's settings object for one setting, whether a list-type settings button
 * is enabled, hidden, open, and which entry is selected. The constructor and refreshSettings
 * derive the enabled and filtered flags from how many allowed supported values the setting has.
 * singleTap flips the open flag and posts an open, closed or disabled event through the shared
 * Handler. listDialogClosed clears that flag, and getSelectedPosition returns the position stored
 * by the last refresh.
 */
package com.motorola.camera.ui.v3.widgets.settings.paramsandprefsbehavior;

import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.Util;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;

/**
 * Class that implements the logic for a list button
 */
public class ListParamsAndPrefsBehavior extends ParamsAndPrefsBehavior {

  private static final String TAG = ListParamsAndPrefsBehavior.class.getSimpleName();

  /*A position of -1 indicates there is no selected item*/
  private volatile int mSelectedPosition;

  public ListParamsAndPrefsBehavior(AppSettings.SETTING setting) {
    super(setting);
    ISetting settingObject = CameraApp.getInstance().getSettings().get(mSetting);

    if (Util.DEBUG) {
      Log.d(TAG, toString() + "\n" + settingObject.toString());
    }

    // The button is enabled only with two or more allowed values; with one value, enabled is false
    // and filtered is true, so the button is hidden.
    mIsButtonEnabled = settingObject.getAllowedSupportedValues().size() > 1;
    mIsFiltered = !mIsButtonEnabled;
  }

  @Override
  public void singleTap(final EventListener eventHandler) {
    // A disabled button keeps its open state and only reports the rejected tap.
    if (!mIsButtonEnabled) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          eventHandler.dispatchEvent(new Event(Event.ACTION.SETTINGS_CHANGE_DISABLED));
        }
      });
    } else {

      // The branch below reads the flag at tap time, so each tap posts exactly one event,
      // alternating opened and closed.
      mIsButtonOn = !mIsButtonOn;

      if (Util.DEBUG) {
        Log.d(TAG, "Post event " + (mIsButtonOn ? "show" : "hide") + " list for " + mSetting);
      }

      if (mIsButtonOn) {
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            Bundle data = new Bundle();
            // Listeners get the setting as its enum ordinal under the key "setting".
            data.putInt("setting", mSetting.ordinal());
            eventHandler.dispatchEvent(
                new Event(Event.ACTION.SETTINGS_WHEEL_LIST_OPENED_ACTION,
                    data));
          }
        });
      } else {
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            Bundle data = new Bundle();
            data.putInt("setting",mSetting.ordinal());
            eventHandler.dispatchEvent(
                new Event(Event.ACTION.SETTINGS_WHEEL_LIST_CLOSED_ACTION, data));
          }
        });
      }
    }
  }

  @Override
  public void refreshSettings() {
    final ISetting settingObject = CameraApp.getInstance().getSettings().get(mSetting);
    // Each case enables the button with two or more allowed values, but filters it differently:
    // ISO hides when the allow-ISO setting is "off", and STORAGE counts all supported values
    // rather than allowed ones.
    switch (mSetting) {
    case IMAGE_RATIO:
      mIsButtonEnabled = settingObject.getAllowedSupportedValues().size() < 2 ? false : true;
      mIsFiltered = false;
      break;
    case ISO:
      mIsButtonEnabled = settingObject.getAllowedSupportedValues().size() <= 1 ? false : true;
      mIsFiltered = "off".equals(CameraApp.getInstance().getSettings().getAllowIsoSetting().getValue());
      break;
    case STORAGE:
      mIsButtonEnabled = settingObject.getAllowedSupportedValues().size() >= 2;
      mIsFiltered = settingObject.getSupportedValues().size() >= 2 ? false : true;
      break;

    default:
      mIsButtonEnabled = settingObject.getAllowedSupportedValues().size() > 1;
      mIsFiltered = settingObject.isSupportedByEitherCamera() ? false : true;
      break;
    }


    if(settingObject.getValue()!=null){
      mSelectedPosition = settingObject.getAllowedSupportedPos(settingObject.getAllowedSupportedStrings());
    }else{
      // With no current value, -1 marks that no item is selected.
      mSelectedPosition = -1;
    }

    if (Util.DEBUG) {
      Log.d(TAG, toString() + "\n" + settingObject.toString());
    }

  }

  @Override
  public void listDialogClosed() {
    // The flag is cleared without posting a closed event, so the next tap opens the list again.
    mIsButtonOn = false;
  }


  @Override
  public int getSelectedPosition(){
    return mSelectedPosition;
  }

}
