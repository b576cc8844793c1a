/*
 * Number picker preference that turns an integer setting into picker indexes and display labels.
 */
package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.ISetting;

import java.util.List;

public class MultiShotRatePreference extends NumberPickerPreference
{

  public MultiShotRatePreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  protected void loadValues()
  {
    ISetting<?> camSetting = CameraApp.getInstance().getSettings().get(getSetting());

    List<?> values = camSetting.getAllowedSupportedValues();

    String[] vals = new String[values.size()];

    // The supported values are Integers; each label shows the value
    // divided by 10.0f.

    for (int i = 0; i < values.size(); i++)
      vals[i] = String.valueOf(((Integer) values.get(i)).intValue() / 10.0f);

    setMax(values.size() - 1);
    setMin(0);
    setDisplayedValues(vals);
    // Stored value and index are related by value = index * 5 + 10, e.g. stored 20 selects index
    // 2, and onValueChange maps index 2 back to 20.
    setValue((((Integer) camSetting.getValue()).intValue() - 10) / 5);
  }

  @Override
  public void onValueChange(NumberPicker picker, int oldVal, int newVal)
  {
    CameraApp.getInstance().getSettings().get(getSetting())
      .setValueFromUI(newVal * 5 + 10);
  }
}
