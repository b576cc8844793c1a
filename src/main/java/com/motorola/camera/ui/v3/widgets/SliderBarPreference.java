/*
 * Builds its own row with a title over a SeekBar. It maps the setting's min..max onto the bar's
 * 0-based range by subtracting the minimum when binding and adding it back when the drag ends. The
 * setting is fetched again from the application's settings on every bind and release rather than
 * kept. When the drag ends, the preference's change listener may veto the new value before it
 * reaches the setting.
 */
package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.AppSettings.SETTING;
import com.motorola.camera.settings.ISetting;

/**
 * Preference showing a slider over the min..max range of an integer SETTING; the value is written
 * to the setting when the slider is let go.
 */
public class SliderBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{
   private SETTING mSetting;

   public SliderBarPreference(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      if (attrs != null)
      {
         TypedArray a = context.obtainStyledAttributes(attrs,
               R.styleable.SettingListDialogPreference, 0, 0);
         // The key is the first attribute of the SettingListDialogPreference styleable; when it is
         // missing, mSetting stays null.
         String key = a.getString(0);
         if (key != null)
            mSetting = SETTING.getSetting(key);
         a.recycle();
      }
   }

   @SuppressWarnings("unchecked")
   private ISetting<Integer> getCameraSetting()
   {
      // Unchecked cast: the setting stored under mSetting is taken to hold Integer values.
      return CameraApp.getInstance().getSettings().get(mSetting);
   }

   @Override
   protected View onCreateView(ViewGroup parent)
   {
      LinearLayout layout = new LinearLayout(getContext());
      layout.setOrientation(LinearLayout.VERTICAL);
      // Padding is in raw pixels, not density-scaled.
      layout.setPadding(16, 8, 16, 8);
      TextView title = new TextView(getContext());
      // android.R.id.title is where the base Preference binding puts the title text.
      title.setId(android.R.id.title);
      layout.addView(title);
      SeekBar seekBar = new SeekBar(getContext());
      // This id is how onBindView finds the bar again.
      seekBar.setId(android.R.id.progress);
      layout.addView(seekBar);
      return layout;
   }

   @Override
   protected void onBindView(View view)
   {
      super.onBindView(view);
      SeekBar seekBar = (SeekBar) view.findViewById(android.R.id.progress);
      ISetting<Integer> setting = getCameraSetting();
      int min = setting.getMinValue();
      // Shifts the range to start at zero: minimum -2, maximum 2 and value 1 give a bar of 0..4
      // set at 3.
      seekBar.setMax(setting.getMaxValue() - min);
      seekBar.setProgress(setting.getValue() - min);
      seekBar.setEnabled(isEnabled());
      seekBar.setOnSeekBarChangeListener(this);
   }

   /**
    * Intermediate positions are ignored; nothing is written while the bar is dragged.
    */
   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
   {
   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar)
   {
   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar)
   {
      ISetting<Integer> setting = getCameraSetting();
      // Undoes the shift: progress 3 with minimum -2 gives 1.
      int value = seekBar.getProgress() + setting.getMinValue();
      // The value reaches the setting only when callChangeListener accepts it.
      if (callChangeListener(value))
         setting.setValueFromUI(value);
   }
}
