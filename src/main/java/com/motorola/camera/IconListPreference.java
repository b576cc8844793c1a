/*
 * Extends the list preference with per-entry icon resource ids and per-entry feedback titles,
 * messages and topic ids, all read from styled attributes at inflation. Each of these arrays runs
 * parallel to the parent's entry values, so index i in any of them describes the same option as
 * entry value i. filterUnsupported trims these arrays in step with the parent's own trim. The
 * feedback getters find their index by looking up the stored feedback value among the entry
 * values.
 */
package com.motorola.camera;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@code ListPreference} which is used to handle resources for icons.
 */
public class IconListPreference extends ListPreference {
    /**
     * Single, not-in-use and in-use icon resource ids; 0 means the attribute was absent.
     */
    private int mSingleIconId;
    private int mNotInUseIconId;
    private int mInUseIconId;
    /**
     * Icon ids parallel to the entry values; null when no icon array resource is given.
     */
    private int[] mIconIds;
    /**
     * Value whose feedback text is looked up; it is matched against the entry values, not against
     * a separate key.
     */
    private String mFeedbackPrefs;
    private CharSequence[] mFeedbackMessages;
    private CharSequence[] mFeedbackTitles;
    private CharSequence[] mFeedbackTopicIds;

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ar = context.obtainStyledAttributes(attrs,
                                                       R.styleable.IconListPreference, 0, 0);
        Resources resources = context.getResources();

        // Attribute indices follow the order of the IconListPreference styleable; index 4 is not
        // read here.
        mSingleIconId = ar.getResourceId(0, 0);
        mNotInUseIconId = ar.getResourceId(1, 0);
        mInUseIconId = ar.getResourceId(2, 0);
        // The attribute names an array resource that getIds expands into one drawable id per
        // entry.
        mIconIds = getIds(resources, ar.getResourceId(3, 0));
        mFeedbackTitles = ar.getTextArray(5);
        mFeedbackMessages = ar.getTextArray(6);
        mFeedbackTopicIds = ar.getTextArray(7);

        // Recycled only after every attribute has been read, since a recycled TypedArray must not
        // be used again.
        ar.recycle();
    }

    /**
     * Copy constructor: icon ids go into a new array, so a later filterUnsupported on the copy
     * replaces only the copy's arrays. Each feedback array is rebuilt as a new array holding
     * subSequence(0, length) of every element.
     */
    public IconListPreference(IconListPreference pref) {
        super(pref);
        mSingleIconId = pref.mSingleIconId;
        mNotInUseIconId = pref.mNotInUseIconId;
        mInUseIconId = pref.mInUseIconId;
        if (pref.mIconIds != null) {
            mIconIds = new int[pref.mIconIds.length];
            for (int i = 0; i < pref.mIconIds.length; i++) {
                mIconIds[i] = pref.mIconIds[i];
            }
        }
        mFeedbackPrefs =  pref.mFeedbackPrefs;
        if (pref.mFeedbackMessages != null) {
            mFeedbackMessages = new CharSequence[pref.mFeedbackMessages.length];
            for (int i = 0; i < pref.mFeedbackMessages.length; i++) {
                mFeedbackMessages[i] = pref.mFeedbackMessages[i].subSequence(0,
                        pref.mFeedbackMessages[i].length());
            }
        }
        if (pref.mFeedbackTitles != null) {
            mFeedbackTitles = new CharSequence[pref.mFeedbackTitles.length];
            for (int i = 0; i < pref.mFeedbackTitles.length; i++) {
                mFeedbackTitles[i] = pref.mFeedbackTitles[i].subSequence(0,
                        pref.mFeedbackTitles[i].length());
            }
        }
        if (pref.mFeedbackTopicIds != null) {
            mFeedbackTopicIds = new CharSequence[pref.mFeedbackTopicIds.length];
            for (int i = 0; i < pref.mFeedbackTopicIds.length; i++) {
                mFeedbackTopicIds[i] = pref.mFeedbackTopicIds[i].subSequence(0,
                        pref.mFeedbackTopicIds[i].length());
            }
        }
    }

    public int getSingleIcon() {
        return mSingleIconId;
    }

    public int getUnUsedIcon() {
        return mNotInUseIconId;
    }

    public int getUsedIcon() {
        return mInUseIconId;
    }

    /**
     * True only when both ids are positive, so a missing attribute (0) on either side disables the
     * used/unused pair.
     */
    public boolean hasUsedIcon() {
        return mNotInUseIconId > 0 && mInUseIconId > 0;
    }

    public int[] getIconIds() {
        return mIconIds;
    }

    public void setIconIds(int[] iconIds) {
        mIconIds = iconIds;
    }

    /**
     * Returns null for resource id 0; otherwise reads each element's resource id, using 0 for an
     * element that is not a resource.
     */
    private int[] getIds(Resources resources, int iconsRes) {
        int[] ids;
        if (iconsRes == 0) {
            ids = null;
        } else {
            TypedArray array = resources.obtainTypedArray(iconsRes);
            int count = array.length();
            ids = new int[count];
            for (int i = 0; i < count; i++) {
                ids[i] = array.getResourceId(i, 0);
            }
            array.recycle();
        }
        return ids;
    }

    @Override
    public void filterUnsupported(List<String> supported) {
        // Keeps index i of each non-null parallel array only when entry value i is in supported.
        // For example, entry values {a,b,c} with supported [c,a] leave icons {icon_a, icon_c} in
        // the original order. A null list empties every non-null array, and arrays that start null
        // stay null.
        CharSequence[] all = getEntryValues();
        IntArray iconIds = new IntArray();
        ArrayList<CharSequence> feedbackMessages = new ArrayList<CharSequence>();
        ArrayList<CharSequence> feedbackTitles = new ArrayList<CharSequence>();
        ArrayList<CharSequence> feedbackTopicIds = new ArrayList<CharSequence>();

        if (supported != null) {
            for (int i = 0, len = all.length; i < len; i++) {
                if (supported.indexOf(all[i].toString()) >= 0) {
                    if (mIconIds != null) {
                        iconIds.add(mIconIds[i]);
                    }
                    if (mFeedbackMessages != null) {
                        feedbackMessages.add(mFeedbackMessages[i]);
                    }
                    if (mFeedbackTitles != null) {
                         feedbackTitles.add(mFeedbackTitles[i]);
                    }
                    if (mFeedbackTopicIds != null) {
                         feedbackTopicIds.add(mFeedbackTopicIds[i]);
                    }
                }
            }
        }
        if (mIconIds != null) {
            mIconIds = iconIds.toArray(new int[iconIds.size()]);
        }
        if (mFeedbackMessages != null) {
            mFeedbackMessages = feedbackMessages.toArray(new CharSequence[feedbackMessages.size()]);
        }
        if (mFeedbackTitles != null) {
            mFeedbackTitles = feedbackTitles.toArray(new CharSequence[feedbackTitles.size()]);
        }
        if (mFeedbackTopicIds != null) {
            mFeedbackTopicIds =
                    feedbackTopicIds.toArray(new CharSequence[feedbackTopicIds.size()]);
        }
        // Must run last: the parent replaces the entry values, after which the indices used above
        // would no longer line up with them.
        super.filterUnsupported(supported);
    }

    public void setFeedbackPref(String feedback) {
        mFeedbackPrefs = feedback;
    }

    public String getFeedbackPref() {
        return mFeedbackPrefs;
    }

    public CharSequence getFeedbackTitle() {
        // Index of the feedback value among the current entry values; -1 yields null, and the
        // length check yields null when the array is shorter than the entry list.
        int index = findIndexOfValue(mFeedbackPrefs);
        return ((index >= 0 && mFeedbackTitles.length > index) ? mFeedbackTitles[index] : null);
    }

    public CharSequence getFeedbackMessage() {
        int index = findIndexOfValue(mFeedbackPrefs);
        return ((index >= 0 && mFeedbackMessages.length > index) ? mFeedbackMessages[index] : null);
    }

    public CharSequence getFeedbackTopicId() {
        int index = findIndexOfValue(mFeedbackPrefs);
        return ((index >= 0 && mFeedbackTopicIds.length > index) ? mFeedbackTopicIds[index] : null);
    }
}
