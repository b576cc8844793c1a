/*
 * Base for camera setting entries: it reads a title and summary from XML attributes, leaves value
 * reloading to subclasses, and supplies shared preferences fetched lazily from the app settings. A
 * nested listener interface lets a settings UI report changes and button clicks.
 */
package com.motorola.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public abstract class CameraPreference {

    private final String mTitle;
    private String mSummary;
    private final Context mContext;
    private SharedPreferences mSharedPreferences;

    public CameraPreference(Context context, AttributeSet attrs) {
        mContext = context;

        // Indices 0 and 1 are read as title and summary, and the array is recycled right after
        // both reads.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CameraPreference, 0, 0);
        mTitle = a.getString(0);
        mSummary = a.getString(1);
        a.recycle();
    }

    /**
     * The copy shares the original's context and preferences object rather than duplicating them.
     */
    public CameraPreference(CameraPreference orig) {
        mTitle = orig.mTitle;
        mSummary = orig.mSummary;
        mContext = orig.mContext;
        mSharedPreferences = orig.mSharedPreferences;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public SharedPreferences getSharedPreferences() {
        // Fetched on first use and cached; copies made after this call reuse the same instance.
        if (mSharedPreferences == null) {
            mSharedPreferences = AppSettings.getSharedPreferences();
        }
        return mSharedPreferences;
    }

    public abstract void reloadValue();

    public interface OnPreferenceChangedListener {
        void onSharedPreferenceChanged();
        void onRestorePreferencesClicked();
        void onOverriddenPreferencesClicked();
    }
}
