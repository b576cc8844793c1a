/*
 * An on/off string setting for OCR that defaults to on, and whose changes need both a parameter
 * update and a restart. Its persist behavior refreshes the in-memory value on every write. It
 * writes to shared preferences only once the key already exists or the value differs from the
 * default, so an untouched default never creates a stored entry.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.PersistStringBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OcrSetting extends Setting<String> {

  public OcrSetting() {
    super(AppSettings.SETTING.OCR);
    this.setPersistBehavior(new PersistStringBehavior() {
      @Override
      public void performWrite(ISetting<String> setting, String value) {
        // mPersistedValue needs to always be updated with
        // setting value
        mPersistedValue = value;

        SharedPreferences preferences = CameraApp.getInstance().getPreferences();

        // only persist once the setting has been stored before
        // or differs from the default
        if (preferences.contains(getKey(setting)) || !value.equals(OcrSetting.this.getDefaultValue())) {
          SharedPreferences.Editor editor = preferences.edit();
          editor.putString(getKey(setting), value);
          // apply() writes to disk asynchronously, so the caller is not blocked.
          editor.apply();
        }
      }
    });

    List<String> onOffList = new ArrayList<String>();
    onOffList.add("on");
    onOffList.add("off");
    List<String> onOffArray = Collections.unmodifiableList(onOffList);
    this.setAllowedValues(onOffArray);
    this.setSupportedValues(onOffArray);
  }

  @Override
  public UpdateType getUpdateType() {

    return UpdateType.PARAM_AND_RESTART;
  }

  @Override
  public String getDefaultValue() {
    return "on";
  }

}
