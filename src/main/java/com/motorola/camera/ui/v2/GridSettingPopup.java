package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.motorola.camera.BlurCheckin;
import com.motorola.camera.IconListPreference;
import com.motorola.camera.R;
import com.motorola.camera.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * M: This class is used for grid display of the setting.
 */
public class GridSettingPopup extends AbstractSettingPopup implements AdapterView.OnItemClickListener {

  protected IconListPreference mPreference;
  protected OnSettingChangeListener mListener;
  private int mNumColumns;

  private final String TAG = "GridSettingPopup";

  public interface OnSettingChangeListener {
    public void onSettingChanged(String key, int index, long id);
  }

  public GridSettingPopup(Context context, AttributeSet attrs) {
    super(context,attrs);
  }

  /**
   * M: Reload the setting list preference
   */
  @Override
  public void reloadPreference() {
    mSettingList.invalidate();

    // M: use entry value to find the index
    int ind = mPreference.findIndexOfValue(mPreference.getValue());
    // -1 means the stored value is not among the entry values; no item is checked and the
    // preference is printed.
    if (ind != -1) {
      ((AbsListView)mSettingList).setItemChecked(ind, true);
    } else {
      if (Util.DEBUG) {
        Log.e(TAG, "Invalid preference value.");
      }
      mPreference.print();
    }
  }

  /**
   * M: Initialize the grid setting popup
   * @param pref The preference that contains the data
   */
  public void initialize(IconListPreference pref) {
    mPreference = pref;

    Context context = getContext();
    
    // With fewer items than mNumColumns, the grid shrinks to one column per item, e.g. 3 columns
    // and 2 items give 2 columns, and 7 items keep 3.
    mNumColumns = context.getResources().getInteger(R.integer.dialog_num_columns);

    CharSequence[] titles = mPreference.getEntries();
    int[] images = mPreference.getIconIds();
    
    mTitle.setText(mPreference.getTitle());

    // get images and titles preparing for add item in the arraylist
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

    for (int i = 0; i < titles.length; i++) {
      HashMap<String, Object> map = new HashMap<String, Object>();
      map.put("text", titles[i].toString());
      // Icons are optional. When present, the array must have at least as many entries as there
      // are titles.
      if (images != null) {
        map.put("image", images[i]);
      }
      listItem.add(map);
    }

    // create simple adapter for listview
    SimpleAdapter listItemAdapter = new SimpleAdapter(context, listItem,  R.layout.grid_setting_item, 
      new String[] {"text", "image"}, new int[] { R.id.text, R.id.image });

    // set table view attribute
    ((GridView)mSettingList).setNumColumns((listItem.size() / mNumColumns) > 0 ? mNumColumns : listItem.size());

    // set the adapter and click listener
    ((AbsListView)mSettingList).setAdapter(listItemAdapter);
    ((AbsListView)mSettingList).setOnItemClickListener(this);
    
    // M: Update entry
    reloadPreference();
  }

  /**
   * M: Dismiss the popup
   */
  @Override
  public void dismissPopup() {
    // On dismiss, the checked item is set back from the stored value, so a click the listener did
    // not commit is not left shown.
    super.dismissPopup();

    // M: Now update the checked item
    reloadPreference();
  }

  /**
   * M: Inherit from the interface
   * @param listener The listener to be set
   */
  public void setOnSettingChangeListener(OnSettingChangeListener listener){
    mListener = listener;
  }

  /**
   * M: Handle the onItemClick event
   */
  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int ind, long id) {
    // The click is recorded for checkin before the listener, even when no listener is set.
    BlurCheckin.getInstance().setGridPopupClicked(mPreference.getKey()); 
    
    if (mListener != null) {
      mListener.onSettingChanged(mPreference.getKey(), ind, id);
    }
  }
}
