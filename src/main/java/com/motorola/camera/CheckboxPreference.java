/*
 * Icon list preference that defines the true, false and none value strings and keeps its context's
 * content resolver, which the copy constructor takes over from the source instance.
 */
package com.motorola.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.util.AttributeSet;

public class CheckboxPreference extends IconListPreference {

    public static final String VALUE_FALSE = "false";
    public static final String VALUE_TRUE = "true";
    public static final String VALUE_NONE = "none";

    private final ContentResolver mResolver;

    public CheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mResolver = context.getContentResolver();
    }

    public CheckboxPreference(CheckboxPreference pref) {
        super(pref);
        mResolver = pref.mResolver;
    }
}
