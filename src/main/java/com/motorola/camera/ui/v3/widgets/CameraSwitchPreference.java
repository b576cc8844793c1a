package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.settings.AppSettings.SETTING;
import com.motorola.camera.settings.ISetting;

/**
 * SwitchPreference that works with our settings hierarchy.
 */
public class CameraSwitchPreference extends SwitchPreference
{
   private static final String TAG = CameraSwitchPreference.class
         .getSimpleName();

   /**
    * The id of the setting managed by this preference.
    */
   private SETTING mSetting;

   /**
    * Default value from the XML used for the initial state. If not specified
    * (null) we will use the current value of the setting.
    */
   private String mDefaultValue;

   /**
    * The xml tag for an on value.
    */
   private String mOnValue;

   /**
    * The xml tag for an off value.
    */
   private String mOffValue;

   public CameraSwitchPreference(final Context context,
         final AttributeSet attrs, final int defStyle)
   {
      super(context, attrs, defStyle);
      parseCustomAttributes(context, attrs);
   }

   public CameraSwitchPreference(final Context context, final AttributeSet attrs)
   {

      // Uses the platform switch preference style as the default.
      this(context, attrs, android.R.attr.switchPreferenceStyle);
   }

   public CameraSwitchPreference(final Context context)
   {

      this(context, null);
   }

   public SETTING getSetting()
   {
      return mSetting;
   }

   @Override
   protected void onSetInitialValue(final boolean restorePersistedValue,
         final Object defaultValue)
   {
      // The initial state is determined as follows:
      //
      // * If we have a default value defined in the XML file for this
      // preference, it is compared with the on-value.
      //
      // * Otherwise, if we have a setting defined in the XML file, its
      // current value is compared with the on-value.
      //
      // * An enabled state is based on our settings supported values list.
      //
      if (Util.DEBUG)
         Log.d(TAG, "onSetInitialValue " + toString() + " restoreValue:"
               + restorePersistedValue);

      // Stays false when restoring, in which case the superclass reads the persisted state and
      // ignores this default.
      Boolean newDefaultValue = false;

      if (!restorePersistedValue)
      {
         if (mDefaultValue != null)
         {
            // The XML default value decides whether the switch starts on.
            newDefaultValue = mOnValue.equals(mDefaultValue);
            if (Util.DEBUG)
               Log.d(TAG, "onSetInitialValue using xml:settingDefaultValue:"
                     + newDefaultValue);
         }
         else if (mSetting != null)
         {
            // Use the current value of the setting as the default value.
            ISetting<?> camSetting =
                  CameraApp.getInstance().getSettings().get(mSetting);

            Object value = camSetting.getValue();
            // Only a String equal to the on-value counts as on; a value of any other type never
            // matches.
            newDefaultValue = (value != null) && (mOnValue != null)
                  && mOnValue.equals(value);

            if (Util.DEBUG)
               Log.d(TAG,
                     "onSetInitialValue using current setting for default value:"
                           + newDefaultValue);
         }
         else
         {
            if (Util.DEBUG)
               Log.d(TAG,
                     "onSetInitialValue no default value specified using 'false'");
         }
      }

      // Lastly, do we disable this feature on this platform?
      if (mSetting != null)
      {
         ISetting<?> camSetting =
               CameraApp.getInstance().getSettings().get(mSetting);
         // Runs whether or not the value is restored. The switch is enabled only if the on-value
         // appears in the setting's supported values.
         setEnabled(camSetting.getSupportedValues().contains(mOnValue));
      }

      super.onSetInitialValue(restorePersistedValue, newDefaultValue);
   }

   @Override
   public String toString()
   {
      return (getKey() + ":" + isChecked() + " SETTING:" + mSetting
            + " settingDefaultValue:" + mDefaultValue + " settingOnValue:"
            + mOnValue + " settingOffValue:" + mOffValue);
   }

   private void parseCustomAttributes(final Context context,
         final AttributeSet attrs)
   {
      if (attrs != null)
      {
         TypedArray a =
               context.obtainStyledAttributes(attrs,
                     R.styleable.CameraSwitchPreference, 0, 0);

         // Indexes 0 to 3 must follow the attribute order of the CameraSwitchPreference styleable:
         // setting key, on, off, default.
         String key = a.getString(0);
         if (key != null)
            mSetting = SETTING.getSetting(key);
         mOnValue = a.getString(1);
         mOffValue = a.getString(2);
         mDefaultValue = a.getString(3);

         // Checked only when assertions are enabled.
         assert mOnValue != null;

         a.recycle();
      }
   }

}
