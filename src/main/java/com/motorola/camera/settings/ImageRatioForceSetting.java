/*
 * An on/off string setting that defaults to off and is stored through a string persist behavior.
 * Its replace behavior does not store the replacement value itself. Instead, it asks the image
 * ratio setting to update, so a change here takes effect through that setting.
 */
package com.motorola.camera.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.behavior.PersistStringBehavior;
import com.motorola.camera.settings.behavior.ReplaceBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageRatioForceSetting extends Setting<String> {

  protected static final List<String> ON_OFF_ARRAY;

  static {
    List<String> onOffList = new ArrayList<String>();
    onOffList.add("on");
    onOffList.add("off");
    // One read-only list serves as both the supported and the allowed values.
    ON_OFF_ARRAY = Collections.unmodifiableList(onOffList);
  }

  public ImageRatioForceSetting() {
    super(AppSettings.SETTING.IMAGE_RATIO_FORCE);
    setSupportedValues(ON_OFF_ARRAY);
    setAllowedValues(ON_OFF_ARRAY);

    setPersistBehavior(new PersistStringBehavior());

    setReplaceBehavior(new ReplaceBehavior<String>() {
      @Override
      public void performWrite(ISetting<String> setting, String replacementValue) {
          // The replacementValue argument is never used. Only the image ratio setting is
          // re-evaluated.
          CameraApp.getInstance().getSettings().getImageRatioSetting().updateSetting();
      }
    });
  }

  @Override
  public String getDefaultValue() {
      return "off";
  }
}
