/*
 * Shows a single-choice list for one preference: initialize, which must run after inflation
 * because it uses the title and list views found in onFinishInflate, fills the list with the
 * preference's entries and checks the current value. A tap hands the index to the listener and
 * closes the popup. The popup never changes the preference itself, so the listener must store the
 * new value, after which reloadPreference can move the check mark.
 */
package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.motorola.camera.ListPreference;

/**
 * A popup listing the entries of a list preference; picking one reports its index and closes the
 * popup.
 */
public class DialogSettingPopup extends AbstractSettingPopup
        implements AdapterView.OnItemClickListener {
    private ListPreference mPreference;
    private Listener mListener;

    public interface Listener {
        void onSettingChanged(int index);
    }

    public DialogSettingPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(ListPreference pref) {
        mPreference = pref;
        mTitle.setText(pref.getTitle());
        // The settingList view of the layout must be a ListView for this cast to hold.
        ListView list = (ListView) mSettingList;
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<CharSequence>(getContext(),
                android.R.layout.simple_list_item_single_choice, pref.getEntries()));
        list.setOnItemClickListener(this);
        reloadPreference();
    }

    public void setSettingChangedListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void reloadPreference() {
        // The index is -1 when the current value is not among the entries, and then no row is
        // checked.
        int index = mPreference.findIndexOfValue(mPreference.getValue());
        if (index >= 0) {
            ((ListView) mSettingList).setItemChecked(index, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        if (mListener != null) {
            // The popup passes the index on without writing it to the preference.
            mListener.onSettingChanged(index);
        }
        // Closes even when no listener is set, so a tap is then lost.
        dismissPopup();
    }
}
