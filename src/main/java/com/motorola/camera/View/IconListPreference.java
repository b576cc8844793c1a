/*
 * Extends a list preference so that its choice dialog shows each entry with a summary line through
 * a SimpleAdapter. Icons and summaries are set beforehand with setEntryIcons and setSummaryText,
 * as arrays aligned by index with getEntries. When the dialog is built, the index of the current
 * value marks the checked row, and each click stores the new index.
 */
package com.motorola.Camera.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.motorola.Camera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The preference type that allows the user to choose one value from an icon list.
 */
public class IconListPreference extends ListPreference {
    /**
     * Index of the checked row. It starts at the index of the current value, which is -1 when no
     * entry matches, and it changes on each click.
     */
    private int mClickedDialogEntryIndex;
    private int[] mIcons;
    private CharSequence[] mSummaryText;

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconListPreference(Context context) {
        super(context);
    }

    public void setEntryIcons(int[] iconsResId) {
        mIcons = iconsResId;
    }
    
    public void setSummaryText(CharSequence[] summaryText) {
    	mSummaryText = summaryText;
    }

    private int getValueIndex() {
        return findIndexOfValue(this.getValue());
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    	if (null == mIcons) {

        }
        
        mClickedDialogEntryIndex = getValueIndex();
        final CharSequence[] mEntries = getEntries();
        List<Map<String, ?>> entries = new ArrayList<Map<String, ?>>();
        
        // set the string according to current status
        for (int i = 0; i < mEntries.length; i++) {
            Map<String, Object> entry = new HashMap<String, Object>();
            if (null != mIcons)
                entry.put("icon", mIcons[i]);
            entry.put("text", mEntries[i]);
            // mSummaryText is indexed by i, so it needs at least as many items as there are
            // entries.
            entry.put("summary", mSummaryText[i]);
            entries.add(entry);
        }
        // The adapter binds only the text and summary keys, to R.id.entry_text and
        // R.id.summary_text in the row layout.
        SimpleAdapter adapter = new SimpleAdapter(getContext(), entries,
                R.layout.iconlist, new String[] { "text", "summary" }, new int[] {
                        R.id.entry_text, R.id.summary_text });

        // Use a custom view binder. CheckedTextViews also get their checked
        // state, other TextViews only get the text.
        SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                boolean ret = false;
                // A CheckedTextView is checked when its text equals the entry at the clicked
                // index; for example, with index 2 only the row whose text equals mEntries[2] is
                // checked. Returning true tells SimpleAdapter that the binding is done.
                if (view instanceof CheckedTextView) {
                    ((CheckedTextView) view).setChecked(mClickedDialogEntryIndex >= 0
                            && data.toString().equals(mEntries[mClickedDialogEntryIndex]));
                    ((CheckedTextView) view).setText(textRepresentation);
                    ret = true;
                } else if (view instanceof TextView) {
                    ((TextView) view).setText(data.toString());
                    ret = true;
                }
                return ret;
            }
        };
        
        adapter.setViewBinder(viewBinder);
        // The second argument preselects the row of the current value, and the listener only
        // records the index of each click.
        builder.setSingleChoiceItems(adapter, mClickedDialogEntryIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mClickedDialogEntryIndex = which;
                    }
                });
        super.onPrepareDialogBuilder(builder);
    }
}
