/*
 * Dialog preference that edits an app setting, named by an XML attribute, with a NumberPicker and
 * an optional suffix label. onCreateDialogView builds the picker and then calls the overridable
 * loadValues hook, which fills the range, labels and current value from the setting. Each wheel
 * change writes the setting at once through onValueChange. showDialog rehooks the positive button
 * so that a tap persists the picked value, notifies the change listener and closes the dialog.
 */
package com.motorola.camera.ui.v3.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.AppSettings.SETTING;
import com.motorola.camera.settings.ISetting;

import java.util.List;

public class NumberPickerPreference extends DialogPreference implements
      NumberPicker.OnValueChangeListener, View.OnClickListener
{

   protected final String TAG = getClass().getSimpleName();
   private SETTING mSetting;
   private String mSuffix;

   /**
    * Created in onCreateDialogView; the value, range and label delegates below need that view to
    * exist first.
    */
   private NumberPicker mNumberPicker;
   private Context mContext;

   public NumberPickerPreference(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      mContext = context;
      parseAttributes(context, attrs);
   }

   @SuppressWarnings("deprecation")
   @Override
   protected View onCreateDialogView()
   {

      LinearLayout.LayoutParams params;
      LinearLayout layout = new LinearLayout(mContext);
      layout.setOrientation(LinearLayout.HORIZONTAL);
      layout.setGravity(Gravity.CENTER);
      layout.setPadding(6, 6, 6, 6);

      mNumberPicker = new NumberPicker(mContext);
      mNumberPicker.setOnValueChangedListener(this);
      mNumberPicker.setGravity(Gravity.CENTER_VERTICAL);
      params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
      layout.addView(mNumberPicker, params);
      // loadValues runs after the picker is created, because its setters all go through
      // mNumberPicker.
      loadValues();
      // Set after loadValues because NumberPicker recomputes wrapping whenever its minimum or
      // maximum changes.
      mNumberPicker.setWrapSelectorWheel(false);
      TextView view = new TextView(mContext);

      if (mSuffix != null)
         view.setText(mSuffix);
      view.setGravity(Gravity.CENTER_VERTICAL);
      view.setTextSize(20);
      layout.addView(view, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

      return layout;

   }

   @Override
   protected void onBindDialogView(View view)
   {
      super.onBindDialogView(view);

   }

   @Override
   public void showDialog(Bundle state)
   {
      super.showDialog(state);

      // The dialog buttons exist only after the dialog has been shown, so this must follow
      // super.showDialog.
      AlertDialog dialog = (AlertDialog) getDialog();
      if (dialog == null)
         return;
      Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
      if (button == null)
         return;
      // Replacing the listener bypasses the default button handling, so onClick must close the
      // dialog itself.
      button.setOnClickListener(this);
   }

   @Override
   public void onClick(View v)
   {
      if (shouldPersist())
         persistInt(mNumberPicker.getValue());

      callChangeListener(mNumberPicker.getValue());

      AlertDialog dialog = (AlertDialog) getDialog();
      if (dialog == null)
         return;
      dialog.dismiss();
   }

   @Override
   public void onValueChange(NumberPicker picker, int oldVal, int newVal)
   {
      // Writes the raw picker value to the setting at once, before any button is pressed.
      CameraApp.getInstance().getSettings().get(mSetting).setValue(newVal);
   }

   protected void loadValues()
   {

      ISetting<?> camSetting = CameraApp.getInstance().getSettings().get(mSetting);

      // The allowed supported strings are string resource ids, turned into text one by one.
      List<?> values = camSetting.getAllowedSupportedStrings();
      String[] vals = new String[values.size()];

	    for (int i = 0; i < values.size(); i++)
	       vals[i] = mContext.getResources().getString(((Integer) values.get(i)).intValue());

      setMax((Integer) camSetting.getMaxValue());
      setMin((Integer) camSetting.getMinValue());
      // NumberPicker rejects a label array shorter than max - min + 1, so the setting's range must
      // match the number of strings.
      setDisplayedValues(vals);
      setValue((Integer) camSetting.getValue());
   }

   public void setDisplayedValues(String[] displayedValues)
   {
      mNumberPicker.setDisplayedValues(displayedValues);
   }

   public String[] getDisplayedValues()
   {
      return mNumberPicker.getDisplayedValues();
   }

   public void setValue(int value)
   {
      mNumberPicker.setValue(value);
   }

   public int getValue()
   {
      return mNumberPicker.getValue();
   }

   public void setMax(int max)
   {
      mNumberPicker.setMaxValue(max);
   }

   public int getMax()
   {
      return mNumberPicker.getMaxValue();
   }

   public void setMin(int min)
   {
      mNumberPicker.setMinValue(min);
   }

   public int getMin()
   {
      return mNumberPicker.getMinValue();
   }

   protected SETTING getSetting()
   {
      return mSetting;
   }

   private void parseAttributes(Context context, AttributeSet attrs)
   {
      if (attrs != null)
      {
         TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference, 0, 0);
         // Index 0 of the styleable is the setting key and index 1 is the suffix text; a missing
         // key leaves mSetting null.
         String key = a.getString(0);

         if (key != null)
            mSetting = SETTING.getSetting(key);
         mSuffix = a.getString(1);

         a.recycle();
      }

   }

}
