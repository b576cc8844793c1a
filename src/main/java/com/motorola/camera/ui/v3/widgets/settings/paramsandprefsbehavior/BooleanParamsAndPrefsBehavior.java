/*
 * Maps a two-state settings button onto the app's camera settings. refreshSettings reads the
 * stored setting and derives three flags: whether the button is enabled, whether it is filtered,
 * and whether it is on. singleTap flips the on flag through toggle, writes the matching string or
 * boolean back to the setting, posts a toast naming the new state, and posts an event to the
 * caller's EventListener through a Handler. For GEO_LOCATION, NIGHT_MODE and QUICK_DRAW, singleTap
 * may show a popup instead; the popup's button callbacks then make the change and dispatch their
 * own events directly. getSelectedPosition reports the same on flag as 1 or 0, and ToastResources
 * maps each setting to its on/off toast strings.
 */
package com.motorola.camera.ui.v3.widgets.settings.paramsandprefsbehavior;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.LocationManager;
import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier.TYPE;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.QuickDraw;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.Util.ActivityLaunchRequestInfo;
import com.motorola.camera.Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.AppSettings.SETTING;
import com.motorola.camera.settings.FlashSetting;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.HdrSetting;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.settings.ImageRatioSetting;
import com.motorola.camera.settings.NightModeDialogSetting;
import com.motorola.camera.settings.NightModeSetting;
import com.motorola.camera.settings.QuickDrawDialogSetting;
import com.motorola.camera.settings.TouchToFocusSetting;
import com.motorola.camera.ui.v3.widgets.AlertPopup;
import com.motorola.camera.ui.v3.widgets.AlertPopup.OnClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The three flags mIsButtonOn, mIsButtonEnabled and mIsFiltered, and the key mSetting, are set in
 * refreshSettings and read or changed in singleTap, so a tap acts on whatever the last refresh
 * computed.
 */
public class BooleanParamsAndPrefsBehavior extends ParamsAndPrefsBehavior {

	private static final String TAG = BooleanParamsAndPrefsBehavior.class.getSimpleName();

  private static final String ACTION_TUTORIAL_QUICKDRAW = "com.motorola.actions.tutorial.START_QUICKDRAW";

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * every event posted from singleTap is dispatched on that thread after singleTap returns.
	 */
	private final Handler mHandler = new Handler();

	public BooleanParamsAndPrefsBehavior(SETTING setting) {
	  super(setting);
	}

	/**
	 * Flips the on flag only while the button is enabled. Popup callbacks call this later than the
	 * tap itself, so the guard is checked against the flag's value at that later time.
	 */
	private void toggle() {
	  if (!mIsButtonEnabled) {
      return;
    }

    mIsButtonOn = !mIsButtonOn;
	}

	@Override
	public void singleTap(final EventListener eventHandler) {
	  Runnable runnable;
	  // A disabled button changes no state. It only reports SETTINGS_CHANGE_DISABLED, and that
	  // report is posted like every other tap result.
	  if (!mIsButtonEnabled) {
	    runnable = new Runnable() {
        @Override
        public void run() {
          eventHandler.dispatchEvent(new Event(Event.ACTION.SETTINGS_CHANGE_DISABLED));
        }
      };
      mHandler.post(runnable);
      return;
	  }

    final AppSettings settings = CameraApp.getInstance().getSettings();
    // Set the value
    String settingValue;
    // The generic setting for mSetting is used by GEO_LOCATION, TOUCH_TO_FOCUS, QUICK_DRAW and the
    // default branch; HDR, FLASH, IMAGE_RATIO and NIGHT_MODE use their typed accessors instead.
    final ISetting setting = CameraApp.getInstance().getSettings().get(mSetting);
    // Final so the posted Runnable at the end can capture it; every case branch below must assign
    // it exactly once.
    final Event event;
    switch (mSetting) {
      case HDR:
        // Toggling happens before the toast lookup, so the toast names the new state rather than
        // the old one.
        toggle();
        Notifier.getInstance().postNotify(Notifier.TYPE.SHOW_TOAST, ToastResources.getToastResources(mSetting).getValue(mIsButtonOn));
        // Turning HDR on writes "auto" above JELLY_BEAN (API 16) and "on" at or below it. For
        // example, on API 18 it writes "auto" and on API 16 it writes "on"; turning it off always
        // writes "off".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
          settingValue = "auto";
        } else {
          settingValue = "on";
        }

        if (!mIsButtonOn) {
          settingValue = "off";
        }
        // In case an excluded setting sent us here, prevent the app from crashing.
        HdrSetting hdrSettingHdr = settings.getHdrSetting();
        // When the chosen value is not supported, the stored setting is left unchanged, but the on
        // flag has already flipped and the update event is still sent; the next refreshSettings
        // recomputes the flag from the stored value.
        if (hdrSettingHdr.getSupportedValues().contains(settingValue)) {
            hdrSettingHdr.setValueFromUI(settingValue);
        }
        event = new Event(Event.ACTION.SETTINGS_WHEEL_UPDATE_PARAMS, hdrSettingHdr.getUpdateType());
        break;
      case FLASH:
        toggle();
        Notifier.getInstance().postNotify(Notifier.TYPE.SHOW_TOAST, ToastResources.getToastResources(mSetting).getValue(mIsButtonOn));
        // Flash on means "auto"; this path never writes a plain "on" value.
        if (mIsButtonOn) {
          settingValue = "auto";
        } else {
          settingValue = "off";
        }

        // In case an excluded setting sent us here, prevent the app from crashing.
        FlashSetting flashSetting = settings.getFlashSetting();
        if (flashSetting.getSupportedValues().contains(settingValue)) {
          flashSetting.setValueFromUI(settingValue);
        }
        event = new Event(Event.ACTION.SETTINGS_WHEEL_UPDATE_PARAMS, flashSetting.getUpdateType());
        break;
      case GEO_LOCATION:
        // Only turning geotagging on goes through location-EULA, location-provider and permission
        // checks. Turning it off falls to the plain toggle at the bottom of this case.
        if (!mIsButtonOn) {
          final ISetting locationEula = settings.get(SETTING.GEO_LOCATION_EULA);
          final boolean showGoToLocationSettingPopup = !LocationManager.isLocationProviderEnabled();
          final boolean showCameraGpsPermissionPopup = !PermissionsManager.getInstance()
              .getPermission("android.permission.ACCESS_FINE_LOCATION");

          AlertPopup.AlertPopupData alertPopupData = new AlertPopup.AlertPopupData();
          // Shared by every geotag popup: declining only reports DIALOG_CANCEL and leaves the flag
          // and the setting untouched.
          alertPopupData.setNegativeButton(R.string.dialog_not_now, new OnClickListener() {
            @Override
            public void onClick(AlertPopup alertPopup) {
              eventHandler.dispatchEvent(new Event(Event.ACTION.DIALOG_CANCEL));
            }
          });

          // EULA not yet accepted and location provider off: accepting records the EULA, turns
          // geotagging on, and opens the system location settings with the SETTINGS_LOCATION
          // request code.
          if (!(Boolean) locationEula.getValue() && showGoToLocationSettingPopup) {
            alertPopupData.title = R.string.dialog_geotag_title;
            alertPopupData.message = R.string.dialog_geotag_message_1;
            alertPopupData.setPositiveButton(R.string.dialog_im_in, new OnClickListener() {
              @Override
              public void onClick(AlertPopup alertPopup) {
                toggle();
                locationEula.setValueFromUI(true);
                setting.setValueFromUI(true);

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ActivityLaunchRequestInfo requestCode = new ActivityLaunchRequestInfo(intent, null, LAUNCH_REQUEST_CODE.SETTINGS_LOCATION, 0);
                eventHandler.startActivity(requestCode);
              }
            });
            Notifier.getInstance().notify(TYPE.SYSTEM_POPUP, alertPopupData);
            event = new Event(Event.ACTION.SETTINGS_SHOW_DIALOG);
          }
          else if (!(Boolean) locationEula.getValue() && !showGoToLocationSettingPopup) {
            alertPopupData.title = R.string.dialog_geotag_title;
            alertPopupData.message = R.string.dialog_geotag_message_2;
            final boolean showPermissionPopup = showCameraGpsPermissionPopup;
            alertPopupData.setPositiveButton(R.string.dialog_im_in, new OnClickListener() {
              @Override
              public void onClick(AlertPopup alertPopup) {
                locationEula.setValueFromUI(true);
                if (showPermissionPopup) {
                    Bundle permissionBundle = new Bundle();
                    // The permission request code depends on camera facing: PERM_REQ_LOCATION_ONLY_BACK
                    // for the back camera, PERM_REQ_LOCATION_ONLY_FRONT otherwise.
                    int requestCode = CameraApp.getInstance().getSettings().getCameraFacingSetting().getValue() == CameraInfo.CAMERA_FACING_BACK ?
                        PermissionsManager.PERM_REQ_LOCATION_ONLY_BACK :
                        PermissionsManager.PERM_REQ_LOCATION_ONLY_FRONT;
                    permissionBundle.putInt("perm_request_code", requestCode);

                    // In this branch the flag and the setting stay off; only the permission
                    // request is sent.
                    Event permissionEvent = new Event(Event.ACTION.PERMISSION_REQUIRED, permissionBundle);
                    eventHandler.dispatchEvent(permissionEvent);
                } else {
                  toggle();
                  setting.setValueFromUI(true);
                  Notifier.getInstance().postNotify(Notifier.TYPE.SHOW_TOAST, ToastResources.getToastResources(mSetting).getValue(mIsButtonOn));
                  // Dispatched directly rather than through mHandler, because this runs later,
                  // from the popup click, not during singleTap.
                  eventHandler.dispatchEvent(new Event(Event.ACTION.SETTINGS_WHEEL_UPDATE_PARAMS, setting.getUpdateType()));
                }
              }
            });
            Notifier.getInstance().notify(TYPE.SYSTEM_POPUP, alertPopupData);
            event = new Event(Event.ACTION.SETTINGS_SHOW_DIALOG);
          }
          else if ((Boolean) locationEula.getValue() && showGoToLocationSettingPopup) {
            alertPopupData.title = R.string.dialog_geotag_title_2;
            alertPopupData.message = R.string.dialog_geotag_message_3;
            alertPopupData.setPositiveButton(R.string.dialog_menu_setting, new OnClickListener() {
              @Override
              public void onClick(AlertPopup alertPopup) {
                toggle();
                setting.setValueFromUI(true);

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ActivityLaunchRequestInfo requestCode = new ActivityLaunchRequestInfo(intent, null, LAUNCH_REQUEST_CODE.NONE, 0);
                eventHandler.startActivity(requestCode);
              }
            });
            Notifier.getInstance().notify(TYPE.SYSTEM_POPUP, alertPopupData);
            event = new Event(Event.ACTION.SETTINGS_SHOW_DIALOG);
          }
          else if (showCameraGpsPermissionPopup) {
            Bundle permissionBundle = new Bundle();
            int requestCode = CameraApp.getInstance().getSettings().getCameraFacingSetting().getValue() == CameraInfo.CAMERA_FACING_BACK ?
                      PermissionsManager.PERM_REQ_LOCATION_ONLY_BACK :
                      PermissionsManager.PERM_REQ_LOCATION_ONLY_FRONT;
            permissionBundle.putInt("perm_request_code", requestCode);

            event = new Event(Event.ACTION.PERMISSION_REQUIRED, permissionBundle);
          } else {
            // All checks pass. The flag was off, so toggle makes it true and true is written to
            // the setting.
            toggle();
            setting.setValueFromUI(mIsButtonOn);
            Notifier.getInstance().postNotify(Notifier.TYPE.SHOW_TOAST, ToastResources.getToastResources(mSetting).getValue(mIsButtonOn));
            event = new Event(Event.ACTION.SETTINGS_WHEEL_UPDATE_PARAMS, setting.getUpdateType());
          }
        } else {
          toggle();
          setting.setValueFromUI(mIsButtonOn);
          Notifier.getInstance().postNotify(Notifier.TYPE.SHOW_TOAST, ToastResources.getToastResources(mSetting).getValue(mIsButtonOn));
          event = new Event(Event.ACTION.SETTINGS_WHEEL_UPDATE_PARAMS, setting.getUpdateType());
        }
        break;
      case IMAGE_RATIO:
        toggle();
        Notifier.getInstance().postNotify(Notifier.TYPE.SHOW_TOAST, ToastResources.getToastResources(mSetting).getValue(mIsButtonOn));
        // On maps to "widescreen" and off to "standard", the same pair that refreshSettings reads
        // back.
        if (mIsButtonOn) {
          settingValue = "widescreen";
        } else {
          settingValue = "standard";
        }

        // In case an excluded setting sent us here, prevent the app from crashing.
        ImageRatioSetting imageRatioSetting = settings.getImageRatioSetting();
        if (imageRatioSetting.getSupportedValues().contains(settingValue)) {
          imageRatioSetting.setValueFromUI(settingValue);
        }
        event = new Event(Event.ACTION.SETTINGS_WHEEL_UPDATE_PARAMS, imageRatioSetting.getUpdateType());
        break;
      case TOUCH_TO_FOCUS:
        toggle();
        FocusAreasSetting focusAreasSetting = settings.getFocusAreasSetting();

        ISetting.UpdateType updateType;
        // When the first-time flag is set and the user is turning the feature on, the update type
        // becomes PARAM_ROI_AND_CLOSE and no toast is shown. In every other case the setting's own
        // update type is used and a toast is posted.
        if (settings.getFirstTimeDtfeSetting().getValue()
            && mIsButtonOn) {
          updateType = ISetting.UpdateType.PARAM_ROI_AND_CLOSE;
        } else {
          updateType = setting.getUpdateType();

          Notifier.getInstance().postNotify(Notifier.TYPE.SHOW_TOAST, getTouchToFocusToast((TouchToFocusSetting) setting, focusAreasSetting, mIsButtonOn));
        }
        // The new value is written only after the update type is chosen, so it does not affect
        // that choice.
        setting.setValueFromUI(mIsButtonOn);
        event = new Event(Event.ACTION.SETTINGS_WHEEL_UPDATE_PARAMS, updateType);
        break;
      case NIGHT_MODE: {
            NightModeDialogSetting nightModeDialog = settings.getNightModeDialogSetting();
            // Should we show the dialog?
            if (nightModeDialog.getValue()) {
              AlertPopup.AlertPopupData alertPopupData = new AlertPopup.AlertPopupData();
              // If so, display it
              alertPopupData.title = R.string.setting_night_mode_title;
              alertPopupData.message = R.string.dialog_night_mode_first_time;
              alertPopupData.setPositiveButton(R.string.dialog_ok,
                  new OnClickListener() {
                    @Override
                    public void onClick(AlertPopup alertPopup) {
                      // The flag is set to true explicitly rather than toggled, so the enabled
                      // guard in toggle does not apply to this path.
                      mIsButtonOn = true;
                      // Clearing the dialog flag sends the next tap down the else branch, which
                      // toggles without a popup.
                      nightModeDialog.setValueFromUI(false);
                      String settingVal;
                      // Because the flag was just set to true, this always selects "on".
                      if (mIsButtonOn) {
                        settingVal = "on";
                      } else {
                        settingVal = "off";
                      }                     

                      // In case an excluded setting sent us here, prevent
                      // the app from crashing.
                      NightModeSetting nightModeSetting = settings.getNightModeSetting();                     
                      if (nightModeSetting.getSupportedValues().contains(settingVal)) {
                        nightModeSetting.setValueFromUI(settingVal);
                      }                
                      Notifier.getInstance().postNotify(Notifier.TYPE.SHOW_TOAST,
                          ToastResources.getToastResources(mSetting).getValue(mIsButtonOn));                      
                      eventHandler.dispatchEvent(new Event(
                          Event.ACTION.SETTINGS_WHEEL_UPDATE_PARAMS,
                          setting.getUpdateType()));                   
                    }
                  });
              Notifier.getInstance().notify(TYPE.SYSTEM_POPUP, alertPopupData);
              event = new Event(Event.ACTION.SETTINGS_SHOW_DIALOG);
            } else {              
              // Nope, just update the setting
              toggle();
              // Display a toast denoting what happened.
              Notifier.getInstance().postNotify(Notifier.TYPE.SHOW_TOAST,               
                  ToastResources.getToastResources(mSetting).getValue(mIsButtonOn));
              // Update the setting's value                           
              
                if (mIsButtonOn) {
                  settingValue = "on";
                } else {
                  settingValue = "off";
                }             

              // In case an excluded setting sent us here, prevent the app
              // from crashing.
              NightModeSetting nightModeSetting = settings.getNightModeSetting();              
                if (nightModeSetting.getSupportedValues().contains(settingValue)) {
                  nightModeSetting.setValueFromUI(settingValue);
                }              
              event = new Event(Event.ACTION.SETTINGS_WHEEL_UPDATE_PARAMS,
                  nightModeSetting.getUpdateType());              
            }
            break;
          }
        case QUICK_DRAW: {
          QuickDrawDialogSetting quickDrawDialogSetting = settings.getQuickDrawDialogSetting();          
          // Should we show the dialog?
          if (quickDrawDialogSetting.getValue()) {
            AlertPopup.AlertPopupData alertPopupData = new AlertPopup.AlertPopupData();
            // If so, display it
            alertPopupData.title = R.string.setting_quick_draw;            
            final Intent tutorialIntent = new Intent(ACTION_TUTORIAL_QUICKDRAW);
            CameraApp cameraApp = CameraApp.getInstance();
            // The tutorial link is offered only when at least one activity resolves the tutorial
            // intent; otherwise the plain message resource is shown.
            if(cameraApp.getPackageManager().queryIntentActivities(tutorialIntent, PackageManager.GET_RESOLVED_FILTER).size() > 0) {
              String tryIt = cameraApp.getResources().getString(R.string.dialog_try_it);
              String quickdraw = cameraApp.getResources().getString(R.string.dialog_quickdraw_message);
              // The link text is appended after a space. For example, a 12-character message gives
              // "try it" a start index of 13, and the span covers index 13 to the end of the
              // string.
              quickdraw += " " + tryIt;
              final int color = cameraApp.getResources().getColor(R.color.app_theme);
              int start = quickdraw.indexOf(tryIt);
              // indexOf returns -1 when the text is not found and 0 when it sits at the very
              // start; both cases fall back to the plain message resource instead of a span.
              if (start > 0) {
                  SpannableString clickableString = new SpannableString(quickdraw);
                  clickableString.setSpan(new ClickableSpan() {
                      @Override
                      public void onClick(View widget) {
                          ActivityLaunchRequestInfo requestCode = new ActivityLaunchRequestInfo(tutorialIntent, null,
                                  LAUNCH_REQUEST_CODE.MOTO_ACTIONS_QD_TUTORIAL);
                          eventHandler.startActivity(requestCode);
                      }

                      @Override
                      public void updateDrawState(TextPaint ds) {
                          // The link is drawn in the app theme color and without the default
                          // underline that ClickableSpan would otherwise apply.
                          ds.setColor(color);
                          ds.setUnderlineText(false);
                      }
                  }, start, quickdraw.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                  alertPopupData.messageText = clickableString;
              } else {
                  alertPopupData.message = R.string.dialog_quickdraw_message;
              }
            } else {
              alertPopupData.message = R.string.dialog_quickdraw_message;
            }

            // The dialog setting is handed to the popup together with the popup data, for the
            // popup to use.
            alertPopupData.dismissFutureDialogSetting = quickDrawDialogSetting;
            alertPopupData.animDrawable = R.drawable.quickdraw_dialog_anim;
            alertPopupData.setNegativeButton(R.string.dialog_turn_off,
                        new OnClickListener() {
                            @Override
                            public void onClick(AlertPopup alertPopup) {
                                // Both buttons set an explicit value instead of toggling, so the
                                // result does not depend on the earlier flag or the enabled guard.
                                mIsButtonOn = false;
                                setting.setValueFromUI(mIsButtonOn);
                                Notifier.getInstance().postNotify(Notifier.TYPE.SHOW_TOAST,
                                ToastResources.getToastResources(mSetting).getValue(mIsButtonOn));
                                eventHandler.dispatchEvent(new Event(Event.ACTION.SETTINGS_WHEEL_UPDATE_PARAMS, setting.getUpdateType()));
                            }
                        });
            alertPopupData.setPositiveButton(R.string.dialog_turn_on,
                        new OnClickListener() {
                            @Override
                            public void onClick(AlertPopup alertPopup) {
                                mIsButtonOn = true;
                                setting.setValueFromUI(mIsButtonOn);
                                Notifier.getInstance().postNotify(Notifier.TYPE.SHOW_TOAST,
                                ToastResources.getToastResources(mSetting).getValue(mIsButtonOn));
                                eventHandler.dispatchEvent(new Event(Event.ACTION.SETTINGS_WHEEL_UPDATE_PARAMS, setting.getUpdateType()));
                            }
                        });
            Notifier.getInstance().notify(TYPE.SYSTEM_POPUP, alertPopupData);
            event = new Event(Event.ACTION.SETTINGS_SHOW_DIALOG);
          } else {
            // Nope, just update the setting
            toggle();
            setting.setValueFromUI(mIsButtonOn);
            // Display a toast denoting what happened.
            Notifier.getInstance().postNotify(Notifier.TYPE.SHOW_TOAST,
                ToastResources.getToastResources(mSetting).getValue(mIsButtonOn));
            event = new Event(Event.ACTION.SETTINGS_WHEEL_UPDATE_PARAMS, setting.getUpdateType());
          }
          break;
        }
        // A setting routed here needs a ToastResources entry, because the toast lookup is
        // dereferenced right away. The value written is the plain boolean flag.
        default:
          // Just update the setting
          toggle();
          // Display a toast denoting what happened.   
          
          Notifier.getInstance().postNotify(Notifier.TYPE.SHOW_TOAST, 
              ToastResources.getToastResources(mSetting).getValue(mIsButtonOn));                  
            setting.setValueFromUI(mIsButtonOn); 
            
          event = new Event(Event.ACTION.SETTINGS_WHEEL_UPDATE_PARAMS, setting.getUpdateType());
    }

    // Every branch that did not return early ends here, so the chosen event reaches the handler
    // only after singleTap has finished and on mHandler's thread.
    runnable = new Runnable() {
      @Override
      public void run() {
          eventHandler.dispatchEvent(event);
      }
    };

    mHandler.post(runnable);
	}

	@Override
	public void refreshSettings() {
	  // Recomputes all three flags from the stored setting; singleTap depends on them being
	  // current.
	  final AppSettings settings = CameraApp.getInstance().getSettings();

    // Pull the values of the current settings and calculate their state
    // with respect to what is supported and current values.
    final ISetting setting = CameraApp.getInstance().getSettings().get(mSetting);
    switch (mSetting) {
      case HDR:
        HdrSetting hdrSetting = settings.getHdrSetting();
        // At least two allowed values are needed for there to be something to toggle between. The
        // button is filtered only when neither camera supports HDR.
        mIsButtonEnabled = hdrSetting.getAllowedSupportedValues().size() >= 2;
        mIsFiltered = !hdrSetting.isSupportedByEitherCamera();
        // Any non-null value other than "off" counts as on, so both "auto" and "on" light the
        // button.
        mIsButtonOn = hdrSetting.getValue() != null
            && !"off".equals(hdrSetting.getValue());
        break;
      case FLASH:
        FlashSetting flashSetting = settings.getFlashSetting();
        mIsButtonEnabled = flashSetting.getAllowedSupportedValues().size() >= 2;
        mIsFiltered = !flashSetting.isSupportedByEitherCamera();
        mIsButtonOn =
            flashSetting.getValue() != null
                && !"off".equals(flashSetting.getValue());
        break;
      case IMAGE_RATIO:
        ImageRatioSetting imageRatioSetting = settings.getImageRatioSetting();
        mIsButtonEnabled = imageRatioSetting.getAllowedSupportedValues().size() >= 2;
        // Image ratio is never filtered, and only "widescreen" counts as on; any other value,
        // including null, reads as off.
        mIsFiltered = false;
        mIsButtonOn = imageRatioSetting.getValue() != null
            && "widescreen".equals(imageRatioSetting.getValue());
        break;
      case QUICK_DRAW:
        // Enablement comes from gesture availability rather than from supported values, and the
        // filtered flag is simply the opposite of it.
        mIsButtonEnabled = QuickDraw.isGestureAvailable(CameraApp.getInstance()
            .getApplicationContext());
        mIsFiltered = !mIsButtonEnabled;
        // The stored value is cast to Boolean, so this setting must hold a Boolean.
        mIsButtonOn = (Boolean) setting.getValue();
        break;
      case NIGHT_MODE:
        NightModeSetting nightModeSetting = settings.getNightModeSetting();
        mIsButtonEnabled = nightModeSetting.getAllowedSupportedValues().size() >= 2;
        // Filtering is based on supported values, while enablement above is based on allowed
        // supported values, so the button can be shown yet disabled.
        mIsFiltered = nightModeSetting.getSupportedValues().size() >= 2 ? false : true;
        mIsButtonOn = nightModeSetting.getValue() != null
            && "on".equals(nightModeSetting.getValue());
        break;
      default:
        // The generic path assumes a Boolean-valued setting. Requiring more than one allowed value
        // is the same threshold of two used by the typed cases above.
        mIsButtonOn = (Boolean) setting.getValue();
        mIsButtonEnabled = setting.getAllowedSupportedValues().size() > 1;
        mIsFiltered = !setting.isSupportedByEitherCamera();
        break;
    }

    // The state dump is logged only when Util.DEBUG is set.
    if (Util.DEBUG) {
        Log.d(TAG, this.toString() + "\n" + setting.toString());
    }
	}

  @Override
  public void listDialogClosed() {
  }

  @Override
  public int getSelectedPosition() {
    // Position 1 means on and 0 means off, matching the flag last set by refreshSettings or
    // singleTap.
    return mIsButtonOn ? 1 : 0;
  }

  /**
   * Each constant pairs a setting with the string resources shown after turning it on or off.
   */
  private enum ToastResources {
    HDR(SETTING.HDR, R.string.setting_auto_hdr_on, R.string.setting_auto_hdr_off),
    FLASH(SETTING.FLASH, R.string.setting_auto_flash_on, R.string.setting_auto_flash_off),
    PANORAMA(SETTING.PANORAMA, R.string.setting_panorama_on, R.string.setting_panorama_off),
    /**
     * Keyed by SETTING.GEO_LOCATION, so lookups by that setting reach this constant even though
     * its own name differs.
     */
    GEO_TAGGING(SETTING.GEO_LOCATION, R.string.setting_geo_location_on, R.string.setting_geo_location_off),
    SHUTTER_SOUND(SETTING.SHUTTER_TONE, R.string.setting_shutter_tone_on, R.string.setting_shutter_tone_off),
    TOUCH_TO_FOCUS(SETTING.TOUCH_TO_FOCUS, R.string.setting_drag_to_focus_a_expose_on, R.string.setting_drag_to_focus_a_expose_off),
    QUICK_DRAW(SETTING.QUICK_DRAW, R.string.setting_quick_draw_on, R.string.setting_quick_draw_off),
    NIGHT_MODE(SETTING.NIGHT_MODE, R.string.setting_night_mode_on, R.string.setting_night_mode_off);

    private int mOnResId;
    private int mOffResId;
    private SETTING mSetting;

    /**
     * The map is filled in a static block because enum constants are constructed before static
     * initializers run, so the constructor cannot touch this map. Keys are unique, one per
     * constant.
     */
    private static final Map<SETTING, ToastResources> mLookup = new HashMap<SETTING, ToastResources>();
    static {
      for (ToastResources s : ToastResources.values()) {
        mLookup.put(s.mSetting, s);
      }
    }

    private ToastResources(SETTING setting, int onResId, int offResId) {
      mOnResId = onResId;
      mOffResId = offResId;
      mSetting = setting;
    }

    public static ToastResources getToastResources(SETTING setting) {
      // Returns null for any setting that has no constant here, since HashMap.get returns null for
      // a missing key.
      return mLookup.get(setting);
    }

    public int getValue(boolean isOn) {
      // For example, HDR with isOn true gives setting_auto_hdr_on.
      return isOn ? mOnResId : mOffResId;
    }
  }

  /**
   * Picks one of four strings from the on state and whether the camera reports any focus areas.
   * For example, with zero focus areas, turning on gives setting_drag_to_expose_on; with one or
   * more, it gives setting_drag_to_focus_a_expose_on.
   */
  private static int getTouchToFocusToast(TouchToFocusSetting setting, FocusAreasSetting focusAreasSetting, boolean isOn) {
    int toastValue;

    if (isOn) {
      if (focusAreasSetting.getMaxFocusAreas() > 0) {
        toastValue = R.string.setting_drag_to_focus_a_expose_on;
      } else {
        toastValue = R.string.setting_drag_to_expose_on;
      }
    } else {
      if (focusAreasSetting.getMaxFocusAreas() > 0) {
        toastValue = R.string.setting_drag_to_focus_a_expose_off;
      } else {
        toastValue = R.string.setting_drag_to_expose_off;
      }
    }

    return toastValue;
  }
}
