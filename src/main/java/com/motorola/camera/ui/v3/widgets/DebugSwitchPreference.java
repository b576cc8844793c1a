/*
 * SwitchPreference subclass with no added behavior; each of its constructors passes its arguments
 * straight to the platform superclass.
 */
package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class DebugSwitchPreference extends SwitchPreference 
{

   public DebugSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public DebugSwitchPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public DebugSwitchPreference(Context context) {
      super(context);
   }
}
