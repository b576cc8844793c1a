/*
 * List preference that chooses a preview frame-rate range from the setting's supported two-value
 * arrays. onPrepareDialogBuilder labels each pair and preselects the current one. A tap on a row
 * records its index and closes the dialog as if positive was pressed, after which onDialogClosed
 * writes the chosen array back to the setting.
 */
package com.motorola.camera.ui.v3.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.settings.AppSettings.SETTING;
import com.motorola.camera.settings.Setting;

import java.util.List;

public class PreviewFpsDialogPreference extends ListPreference
{
   private SETTING mSetting;
   private String[] mEntryValues;
   private List<int[]> mEntries;
   /**
    * Keeps its last value when no entry matches the current setting; it starts at 0.
    */
   private int mSelectedIdx;

   public PreviewFpsDialogPreference(final Context context,
         final AttributeSet attrs)
   {
      super(context, attrs);
      parseCustomAttributes(context, attrs);

   }

   @SuppressWarnings("unchecked")
   @Override
   protected void onPrepareDialogBuilder(final AlertDialog.Builder builder)
   {
      if (mSetting == null)
         return;
      Setting<int[]> settingCtrl = (Setting<int[]>) getSetting();
      if (settingCtrl == null)
         return;

      int currentVal[] = settingCtrl.getValue();
      mEntries = settingCtrl.getSupportedValues();
      mEntryValues = new String[mEntries.size()];

      for (int i = 0; i < mEntries.size(); i++)
      {
         int[] entryVal = mEntries.get(i);
         // Each label joins the pair with a dash, e.g. {15000, 30000} becomes "15000-30000".
         mEntryValues[i] = Integer.toString(entryVal[0]) + "-"
               + Integer.toString(entryVal[1]);
         if ((currentVal[0] == entryVal[0]) && (currentVal[1] == entryVal[1]))
            mSelectedIdx = i;
      }

      builder.setSingleChoiceItems(mEntryValues, mSelectedIdx,
            new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int which)
               {
                  mSelectedIdx = which;
                  // Records a positive click so that dismissing the dialog reports positiveResult
                  // true to onDialogClosed.
                  PreviewFpsDialogPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                  dialog.dismiss();
               }
            });

      // Removes the confirm button; choosing a row both selects and commits.
      builder.setPositiveButton(null, null);

   }

   @SuppressWarnings("unchecked")
   @Override
   protected void onDialogClosed(boolean positiveResult)
   {
      if (positiveResult && (mSelectedIdx >= 0) && (mEntryValues != null)
            && (mSetting != null))
      {
         Setting<int[]> settingCtrl = (Setting<int[]>) getSetting();
         if (settingCtrl != null)
            settingCtrl.setValue(mEntries.get(mSelectedIdx));
      }

   }

   private void parseCustomAttributes(final Context context,
         final AttributeSet attrs)
   {

      if (attrs != null)
      {
         TypedArray a =
               context.obtainStyledAttributes(attrs,
                     R.styleable.CameraSwitchPreference, 0, 0);

         // Reads the setting key from index 0 of the CameraSwitchPreference styleable.
         String key = a.getString(0);
         if (key != null)
            mSetting = SETTING.getSetting(key);

         assert mSetting != null;
         a.recycle();
      }
   }

   private Setting<?> getSetting()
   {
      return (Setting<?>) CameraApp.getInstance().getSettings().get(mSetting);
   }

}
