/*
 * Holds one string-valued setting stored in SharedPreferences under a key taken from styled
 * attributes, alongside parallel arrays of display entries, entry values and optional extras.
 * getValue reads the stored value lazily once, falls back to the first default that is also an
 * entry value, and forces the result into the entry list. reloadValue clears the loaded flag so
 * the next read goes back to storage. setValue accepts only listed values and writes them through
 * with apply. filterUnsupported narrows all the arrays to the values the device reports.
 */
package com.motorola.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@code Preference} class that maintains a list of key-value pair, where
 * both the key and the value are {@code String}.
 *
 * A {@code ListPreference} has an array, which is called {@code entryValues}.
 * Each element of this array corresponds to an value of the preference, and
 * can be used as a key to lookup the preference.
 */
public class ListPreference extends CameraPreference {
    /**
     * Candidate defaults in priority order; a one-element array when the attribute is a plain
     * string rather than an array reference.
     */
    private final CharSequence[] mDefaultValues;
    private final String mKey;
    private String mValue;
    /**
     * Whether mValue has been read from storage since construction or since the last reloadValue.
     */
    private boolean mLoaded = false;

    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    /**
     * Extras parallel to the entry values; an empty array means there are none, and
     * filterUnsupported then leaves it untouched.
     */
    private CharSequence[] mExtraValues;
    private final String TAG = "ListPreference";

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ar = context.obtainStyledAttributes(attrs,
                R.styleable.ListPreference, 0, 0);
        mKey = ar.getString(0);
        TypedValue tv = ar.peekValue(1);
        // A reference-typed default points at an array resource, so every element becomes a
        // candidate; otherwise the literal string is the only candidate.
        if (tv != null && tv.type == TypedValue.TYPE_REFERENCE) {
            mDefaultValues = ar.getTextArray(1);
        } else {
            mDefaultValues = new CharSequence[1];
            mDefaultValues[0] = ar.getString(1);
        }
        // The setters turn null arrays into empty ones, so later loops never meet null.
        setEntries(ar.getTextArray(4));
        setEntryValues(ar.getTextArray(2));
        setExtras(ar.getTextArray(3));
        ar.recycle();
    }

    /**
     * Copy constructor: entry, value and extra arrays are rebuilt element by element, while the
     * default array is the same array object as the source's.
     */
    public ListPreference(ListPreference pref) {
        super(pref);
        mKey = pref.mKey;
        mValue = pref.mValue;
        mDefaultValues = pref.mDefaultValues;
        if (pref.mEntries != null) {
            mEntries = new CharSequence[pref.mEntries.length];
            for (int i = 0; i < pref.mEntries.length; i++) {
                mEntries[i] = pref.mEntries[i].subSequence(0,
                        pref.mEntries[i].length());
            }
        }
        if (pref.mEntryValues != null) {
            mEntryValues = new CharSequence[pref.mEntryValues.length];
            for (int i = 0; i < pref.mEntryValues.length; i++) {
                mEntryValues[i] = pref.mEntryValues[i].subSequence(0,
                        pref.mEntryValues[i].length());
            }
        }
        if (pref.mExtraValues != null) {
            mExtraValues = new CharSequence[pref.mExtraValues.length];
            for (int i = 0; i < pref.mExtraValues.length; i++) {
                mExtraValues[i] = pref.mExtraValues[i].subSequence(0,
                        pref.mExtraValues[i].length());
            }
        }
        // The loaded flag travels with mValue, so the copy does not reread storage until
        // reloadValue is called.
        mLoaded = pref.mLoaded;
    }

    public String getKey() {
        return mKey;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    public void setEntries(CharSequence[] entries) {
        mEntries = entries == null ? new CharSequence[0] : entries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        mEntryValues = entryValues == null ? new CharSequence[0] : entryValues;
    }

    public void setExtras(CharSequence[] extras) {
        mExtraValues = extras == null ? new CharSequence[0] : extras;
    }

    public String getExtra() {
        return mExtraValues[findIndexOfValue(getValue())].toString();
    }

    public String getValue() {
        // Uses the stored value, else the supported default. A stored value that is no longer an
        // entry value is replaced by the first entry: stored x with entries {a,b} yields a. This
        // replacement is not persisted.
        if (!mLoaded) {
            SharedPreferences pref = getSharedPreferences();
            mValue = pref.getString(mKey, findSupportedDefaultValue());
            if (findIndexOfValue(mValue) == -1 && mEntryValues.length >= 1) {
                mValue = mEntryValues[0].toString();
            }
            mLoaded = true;
        }
        return mValue;
    }

    public String getEntryValueAtIndex(int index) {
        return mEntryValues[index].toString();
    }

    /**
     * Checks the defaults in order and returns the first one that matches any entry value:
     * defaults {hdr, auto} with entries {auto, off} give auto. With no match it returns the first
     * entry, or null when the list is empty.
     */
    private String findSupportedDefaultValue() {
        for (int i = 0; i < mDefaultValues.length; i++) {
            for (int j = 0; j < mEntryValues.length; j++) {
                if (mEntryValues[j].equals(mDefaultValues[i])) {
                    return mDefaultValues[i].toString();
                }
            }
        }
        return mEntryValues.length >= 1 ? mEntryValues[0].toString() : null;
    }

    /**
     * Resets to the supported default and persists it; if the value is not yet loaded, the next
     * getValue reads this same stored value back.
     */
    public void setDefaultValue() {
        mValue = findSupportedDefaultValue();
        persistStringValue(mValue);
    }

    public void setDefaultValue(String value) {
        mDefaultValues[0] = value;
    }

    /**
     * Rejects any value absent from the entry values with IllegalArgumentException, so every value
     * written names an entry listed at the time of the write.
     */
    public void setValue(String value) {
        if (Util.DEBUG) Log.d(TAG, "save " + mKey + "." + value);
        if (findIndexOfValue(value) >= 0) {
            mValue = value;
            persistStringValue(value);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void setValueIndex(int index) {
        setValue(mEntryValues[index].toString());
    }

    /**
     * Linear search using Util.equals; -1 when the value is not found, which getValue uses to
     * detect a stale stored value.
     */
    public int findIndexOfValue(String value) {
        for (int i = 0, n = mEntryValues.length; i < n; i++) {
            if (Util.equals(mEntryValues[i], value)) {
                return i;
            }
        }
        return -1;
    }

    public String getEntry() {
        return mEntries[findIndexOfValue(getValue())].toString();
    }

    /**
     * apply commits to disk asynchronously; the caller has already updated mValue in memory.
     */
    protected void persistStringValue(String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(mKey, value);
        editor.apply();
    }

    @Override
    public void reloadValue() {
        mLoaded = false;
    }

    /**
     * Builds new arrays that keep, in their original order, only the entries whose value is in
     * supported; a null list leaves every array empty. Extras are filtered only when present, so
     * they stay parallel to the entry values.
     */
    public void filterUnsupported(List<String> supported) {
        ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
        ArrayList<CharSequence> entryValues = new ArrayList<CharSequence>();
        ArrayList<CharSequence> extraValues = new ArrayList<CharSequence>();

        if (Util.DEBUG) Log.d(TAG, "device support: " + supported);

        if (supported != null) {
            for (int i = 0, len = mEntryValues.length; i < len; i++) {
                if (supported.indexOf(mEntryValues[i].toString()) >= 0) {
                    entries.add(mEntries[i]);
                    entryValues.add(mEntryValues[i]);
                    if (mExtraValues.length > 0) {
                        extraValues.add(mExtraValues[i]);
                    }
                }
            }
        }
        int size = entries.size();

        mEntries = entries.toArray(new CharSequence[size]);
        mEntryValues = entryValues.toArray(new CharSequence[size]);
        if (mExtraValues.length > 0) {
            mExtraValues = extraValues.toArray(new CharSequence[size]);
        }
    }

    /**
     * With debug logging on, this also triggers the lazy load through getValue.
     */
    public void print() {
        if (Util.DEBUG) {
            Log.v(TAG, "Preference key=" + getKey() + ". value=" + getValue());
        }

        for (int i = 0; i < mEntryValues.length; i++) {
            if (Util.DEBUG) {
                Log.v(TAG, "entryValues["+ i +"]=" + mEntryValues[i]);
            }
        }
    }
}
