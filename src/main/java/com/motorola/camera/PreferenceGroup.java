/*
 * Holds an ordered list of camera preferences that may include nested groups, forming a tree. The
 * copy constructor rebuilds that tree by copying each child through its own copy constructor.
 * reloadValue passes down to every child in list order, and findPreference searches the tree
 * depth-first by key.
 */
package com.motorola.camera;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class PreferenceGroup extends CameraPreference {
    private ArrayList<CameraPreference> mList = new ArrayList<CameraPreference>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Deep copy constructor
     * @param prefGroup any instance of a PreferenceGroup
     */
    public PreferenceGroup(PreferenceGroup prefGroup) {
        super(prefGroup);
        // IconListPreference is tested before ListPreference, so an instance of both is copied as
        // IconListPreference. A child matching none of the five checks is not copied at all.
        for (CameraPreference pref : prefGroup.mList) {
            if (pref instanceof SliderPreference) {
                mList.add(new SliderPreference((SliderPreference)pref));
            } else if (pref instanceof CheckboxPreference) {
                mList.add(new CheckboxPreference((CheckboxPreference)pref));
            } else if (pref instanceof IconListPreference) {
                mList.add(new IconListPreference((IconListPreference)pref));
            } else if (pref instanceof ListPreference) {
                mList.add(new ListPreference((ListPreference)pref));
            } else if (pref instanceof PreferenceGroup) {
                mList.add(new PreferenceGroup((PreferenceGroup)pref));
            }
        }
    }

    public void addChild(CameraPreference child) {
        mList.add(child);
    }

    public void removePreference(int index) {
        // Removes by position and shifts later children down. An index outside 0 to size()-1
        // throws IndexOutOfBoundsException.
        mList.remove(index);
    }

    public CameraPreference get(int index) {
        return mList.get(index);
    }

    public int size() {
        return mList.size();
    }

    @Override
    public void reloadValue() {
        for (CameraPreference pref : mList) {
            pref.reloadValue();
        }
    }

    public CameraPreference findPreference(String key) {
        // Direct children are compared by key only when they are ListPreference or
        // SliderPreference. A nested group is searched recursively, and its first non-null hit is
        // returned. The result is null when nothing matches.
        for (CameraPreference pref : mList) {
            if (pref instanceof ListPreference) {
                ListPreference listPref = (ListPreference) pref;
                if (listPref.getKey().equals(key)) {
                    return listPref;
                }
            } else if (pref instanceof PreferenceGroup) {
                ListPreference listPref = (ListPreference) ((PreferenceGroup) pref).findPreference(key);
                if (listPref != null) {
                    return listPref;
                }
            } else if (pref instanceof SliderPreference) {
                SliderPreference sliderPref = (SliderPreference) pref;
                if (sliderPref.getKey().equals(key)) {
                    return sliderPref;
                }
            }
        }
        return null;
    }
}
