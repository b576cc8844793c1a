/*
 * Shows the list of choices for one camera setting when the camera enters SETTINGS_LIST_OPENED,
 * and removes it on several other states. On entry, the setting id is read from the state's
 * Bundle. updateList then fills mList with rows built from the setting's allowed string resources,
 * records the current choice and sets the title. A tap runs onItemClick, which either closes the
 * list on an unchanged choice, asks for confirmation before Ultra HD video, or writes the new
 * value through itemSelected and dispatches a selected event. Views exist only after
 * inflateViewStub runs, so the sizing helpers and the state handlers depend on that order.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.ui.v3.widgets.AlertPopup;
import com.motorola.camera.ui.v3.widgets.gl.wheel.WheelButtonFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Dialog box for setting options
 */
public class SettingsListDialog extends AbstractComponent
        implements AdapterView.OnItemClickListener {

    private final static String TAG =
            SettingsListDialog.class.getSimpleName();

    /**
     * Holds only SETTINGS_LIST_OPENED; it is wrapped as unmodifiable because
     * viewStubInflationStates hands out this same list.
     */
    private static final List<States> sInflationStates;
    static {
        List<States> fStates = new ArrayList<States>();
        fStates.add(States.SETTINGS_LIST_OPENED);
        sInflationStates = Collections.unmodifiableList(fStates);
    }


    private FrameLayout mSettingLayout;

    private ListView mListView;

    private SettingsListAdapter mAdapter;

    private TextView mTextView;

    private AppSettings.SETTING mSetting;

    /**
     * Index into mList of the current value, or -1 for none; onItemClick compares taps with it and
     * the adapter uses it to style the selected row.
     */
    private int mSelectedPosition = -1;

    /**
     * The adapter wraps this same list, so updateList clears and refills it in place and then
     * calls notifyDataSetChanged to refresh the ListView.
     */
    private ArrayList<Item> mList = new ArrayList<Item>();

    private View mBorderView;

    /* Width in dp units. Border size will be set to the larger value of the minimum width or the total size of the lengthiest phrase */
    private static final int MIN_VIEW_WIDTH = 104;
    /**
     * Converts MIN_VIEW_WIDTH from dp to pixels; at a density of 2.0 it becomes 208 px.
     */
    private final int mMinTitleBorderWidth = (int) (CameraApp.getInstance()
            .getResources().getDisplayMetrics().density * MIN_VIEW_WIDTH);

    protected SettingsListDialog(View parentView, EventListener eventHandler) {
        super(parentView, eventHandler);
    }

    @Override
    public void onCameraStateEntry(States stateEntered) {
        super.onCameraStateEntry(stateEntered);

        switch (stateEntered) {
            case SETTINGS_LIST_OPENED:
                // Re-enables the list, since SETTINGS_UPDATE_PARAMS may have disabled it.
                mListView.setEnabled(true);
                // The state data must be a Bundle holding an int under "setting"; any other object
                // type throws ClassCastException here.
                AppSettings.SETTING settingType = AppSettings.SETTING.getSetting(
                        ((Bundle) stateEntered.getStateData())
                        .getInt("setting"));
                updateList(settingType);
                show();
                break;
            case SETTINGS_OPENED:
            case SETTINGS_CHANGING_UPDATE_BUTTONS:
            case SETTINGS_OPENED_DIALOG:
            case CLOSE:
            case ERROR:
                remove();
                break;
            case SETTINGS_UPDATE_PARAMS:
                // The views are created only by inflateViewStub, so without this check mListView
                // could still be null.
                if (isViewStubInflated()) {
                    mListView.setEnabled(false);
                }
                break;
        }
    }

    @Override
    public void onCameraStateExit(States stateExited) {
        super.onCameraStateExit(stateExited);
    }

    @Override
    public void disableClick() {
    }

    @Override
    public void enableClick() {
    }

    @Override
    public void rotate(int rotation) {
        super.rotate(rotation);
        // Same guard as above: mSettingLayout is null until the stub is inflated.
        if (isViewStubInflated()) {
            setWheelOffset();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View v,
            final int position, long id) {
        Event event = null;

        // Tapping the row that is already selected closes the list without writing the setting.
        if (mSelectedPosition == position) {
            if (Util.DEBUG) {
                Log.d(TAG, "User did not change the option!");
            }
            mEventHandler.dispatchEvent(new Event(
                            Event.ACTION.SETTINGS_WHEEL_LIST_CLOSED_ACTION));
            return;
        }

        final AppSettings appSettings = CameraApp.getInstance().getSettings();
        final ISetting setting = appSettings.get(mSetting);

        if (AppSettings.SETTING.VIDEO_MODE.equals(mSetting)) {
            int videoMode = mList.get(position).getValue();
            int videoUhdModeIndex = setting
                    .getAllowedSupportedValues().indexOf(ShotType.VIDEO_ULTRA_HD);
            List<Integer> allowedSupportedStrings =
                    setting.getAllowedSupportedStrings();
            final ISetting videoUhdDialogSetting = appSettings.getVideoUhdDialogSetting();

            // Check if the Ultra HD video icon was selected and the dialog is enabled
            boolean showDialog = (boolean) videoUhdDialogSetting.getValue();
            // indexOf returns -1 when Ultra HD is not an allowed value, so the popup can only
            // appear when Ultra HD is allowed. The list holds string
            // resource ids, so the tapped id is compared with the string id at Ultra HD's index;
            // this relies on the values list and the strings list being parallel.
            if (showDialog && videoUhdModeIndex >= 0
                    && videoMode == allowedSupportedStrings.get(videoUhdModeIndex)) {
                // Here the value is not written yet; only the positive button applies it, and
                // cancelling leaves the setting unchanged.
                AlertPopup.AlertPopupData opt = new AlertPopup.AlertPopupData();
                opt.title = R.string.dialog_video_4k_title;
                opt.message = R.string.dialog_video_4k_message;
                opt.dismissFutureDialogSetting = videoUhdDialogSetting;
                opt.setNegativeButton(R.string.cancel, new AlertPopup.OnClickListener() {
                    @Override
                    public void onClick(AlertPopup dialog) {
                        mEventHandler.dispatchEvent(new Event(
                                Event.ACTION.DIALOG_CANCEL));
                    }
                });
                opt.setPositiveButton(R.string.dialog_ok, new AlertPopup.OnClickListener() {
                    @Override
                    public void onClick(AlertPopup dialog) {
                        itemSelected(v, position);
                        mEventHandler.dispatchEvent(new Event(
                                Event.ACTION.SETTINGS_WHEEL_LIST_SELECTED_ACTION, setting
                                        .getUpdateType()));
                    }
                });

                Notifier.getInstance().notify(Notifier.TYPE.SYSTEM_POPUP, opt);
                // This event only announces the popup; the selected event is dispatched later from
                // the positive button.
                event = new Event(Event.ACTION.SETTINGS_SHOW_DIALOG);
            }
            else {
             // Ultra HD not selected or its dialog is disabled
                itemSelected(v, position);
                event = new Event(Event.ACTION.SETTINGS_WHEEL_LIST_SELECTED_ACTION, setting
                        .getUpdateType());
            }
        }
        else {
            // Not the video mode setting, just finish.
            itemSelected(v, position);
            event = new Event(Event.ACTION.SETTINGS_WHEEL_LIST_SELECTED_ACTION, setting
                    .getUpdateType());
        }

        // Set view to the widest element and fire the event
        setViewToWidestElement();
        // Each branch above assigns event, so it is never null at this point.
        mEventHandler.dispatchEvent(event);
    }

    private void itemSelected(View v, int position) {
        AppSettings appSettings = CameraApp.getInstance().getSettings();
        ISetting setting = appSettings.get(mSetting);

        v.setSelected(true);
        mAdapter.notifyDataSetChanged();
        mSelectedPosition = position;

        switch(mSetting) {
            case TOUCH_TO_FOCUS:
                // Touch to focus maps row 0 to true and any other row to false, rather than
                // looking up the allowed values.
                appSettings.getTouchToFocusSetting().setValueFromUI(position == 0);
                break;
            default:
                try {
                    // The row position indexes the allowed values, which assumes they share the
                    // order of the strings used to build the rows. An out-of-range index is
                    // caught, the value is left unchanged, and the error is logged only in debug
                    // builds.
                    setting.setValueFromUI(setting.getAllowedSupportedValues().get(position));
                } catch (IndexOutOfBoundsException e) {
                    if (Util.DEBUG) {
                        Log.d(TAG, "Exception " + e + " Setting:" + setting.toString());
                    }
                }
                break;
        }
    }

    @Override
    protected void inflateViewStub() {
        // A ViewStub can be inflated only once, so the stub reference is dropped and the inflated
        // tree is kept in mParentView.
        mParentView = mViewStub.inflate();
        mViewStub = null;

        mSettingLayout = (FrameLayout) mParentView.findViewById(R.id.settings_submenu);
        mListView = (ListView) mParentView.findViewById(R.id.buttonlist);
        mBorderView = mParentView.findViewById(R.id.listtitleborder);

        // Binds the shared mList, so later refills in updateList show up without creating a new
        // adapter.
        mAdapter = new SettingsListAdapter(mParentView.getContext(),
                R.layout.button_list_row, mList);
        mTextView = (TextView) mParentView.findViewById(R.id.listtitle);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Pad the list by a fraction of the wheel button width
        setWheelOffset();

    }

    @Override
    protected List<States> viewStubInflationStates() {
        return sInflationStates;
    }

    private void updateList(AppSettings.SETTING settingType) {
        if (Util.DEBUG) {
            Log.d(TAG, "Setting list show: " + settingType);
        }

        mSetting = settingType;
        ISetting setting = CameraApp.getInstance().getSettings().get(mSetting);

        mList.clear();

        // When the setting has no value, the list stays empty after the clear above.
        if (setting.getValue() != null) {
            List<Integer> intList = setting.getAllowedSupportedStrings();
            List<String> stringList = setting.getAllowedSupportedSummaryStrings();

            // Summaries are attached only when both lists have the same length. With 3 strings and
            // 2 summaries, for example, all 3 rows are built without a summary.
            if (intList.size() == stringList.size()) {
                for (int i = 0; i < intList.size(); i++) {
                    mList.add(new Item(intList.get(i), stringList.get(i)));
                }
            }
            else {
                for (Integer resource : intList) {
                    mList.add(new Item(resource));
                }
            }

            // The setting itself reports which position in intList matches its current value.
            mSelectedPosition = setting.getAllowedSupportedPos(intList);
        }
        mAdapter.notifyDataSetChanged();
        final int settingDialogTitle = setting.getSettingDialogTitle();
        // A title id of -1 means no title, so the text view is cleared.
        final String title = (settingDialogTitle != -1) ?
                CameraApp.getInstance().getResources()
                .getString(settingDialogTitle) :  "";

        mTextView.setText(title);

        // Compute size of border to accommodate to text
        setViewToWidestElement();
    }

    private void setViewToWidestElement() {
        int maxWidth = 0;
        LinearLayout itemView = null;

        // A detached parent passed to getView only so rows can be measured off screen.
        ViewGroup emptyParent = new FrameLayout(mSettingLayout.getContext());

        for (int i = 0, count = mAdapter.getCount(); i < count; i++) {
            // The previous row is passed back as convertView, so after the first pass the same
            // view is rebound for each item instead of a new one being inflated.
            itemView = (LinearLayout) mAdapter.getView(i, itemView, emptyParent);
            // Both specs of 0 are UNSPECIFIED, so each row reports its natural width with its
            // current text.
            itemView.measure(0, 0);
            int width = itemView.getMeasuredWidth();

            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        // For example, if the widest row is 150 px and the minimum is 208 px, the border is set to
        // 208 px.
        maxWidth = Math.max(maxWidth, mMinTitleBorderWidth);

        // Now we can set layout to new width
        mBorderView.getLayoutParams().width = maxWidth;
    }

    private void setWheelOffset() {
        // Get preview size
        Point previewSize = CameraApp.getInstance().getRawSize();
        Point surfaceSize = CameraApp.getInstance().getSettings().getSurfaceSizeSetting().getValue();

        // Starts from 34% of the wheel button width, then scales it by the ratio of the raw
        // preview width to the surface width. With a 200 px button, a 1080 px preview and a 720 px
        // surface, this gives 68 × 1.5 = 102 px.
        float viewOffset = 0.34f * WheelButtonFactory.DIMENSIONS.mSize.x;
        float ratio = (float) previewSize.x / surfaceSize.x;

        viewOffset *= ratio;

        // Only left padding is set, which shifts the list sideways by the computed offset.
        mSettingLayout.setPadding((int) viewOffset, 0, 0, 0);
    }

    /**
     * One row: mValue is a string resource id shown as the row title, and mDescription is the
     * summary text, or null when there is none.
     */
    private static class Item {
        int mValue;
        String mDescription;

        public Item(int value) {
            mValue = value;
            mDescription = null;
        }

        public Item(int value, String description) {
            mValue = value;
            mDescription = description;
        }

        public int getValue() {
            return mValue;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    /**
     * Builds rows from button_list_row. It inflates a new row only when no recycled view is given,
     * and otherwise rebinds the given one.
     */
    private class SettingsListAdapter extends ArrayAdapter<Item> {
        public SettingsListAdapter(Context context, int textViewResourceId,
                List<Item> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            View row;
            if (null == convertView) {
                LayoutInflater inflater = LayoutInflater
                        .from(getContext());
                row = inflater.inflate(R.layout.button_list_row, null);
            } else {
                row = convertView;
            }

            TextView tv = (TextView) row
                    .findViewById(R.id.setting_list_element);
            TextView tvSummary =  (TextView) row
                    .findViewById(R.id.setting_list_summary);
            Item item = getItem(position);
            // setText(int) treats the value as a string resource id, not as a number to display.
            tv.setText(item.getValue());

            // Show/Hide description if available
            if (item.getDescription() != null) {
                tvSummary.setText(item.getDescription());
                tvSummary.setVisibility(View.VISIBLE);
            } else {
                // GONE removes the summary's space from layout, so a row without a summary
                // measures narrower in setViewToWidestElement.
                tvSummary.setVisibility(View.GONE);
            }

            // Both branches set both styles, so a recycled row never keeps the selected look from
            // an earlier position.
            if (mSelectedPosition == position) {
                tv.setTextAppearance(CameraApp.getInstance().getBaseContext(),
                        R.style.SettingListItemTitleSelected);
                tvSummary.setTextAppearance(CameraApp.getInstance().getBaseContext(),
                        R.style.SettingListItemSummarySelected);
            } else {
                tv.setTextAppearance(CameraApp.getInstance().getBaseContext(),
                        R.style.SettingListItemTitle);
                tvSummary.setTextAppearance(CameraApp.getInstance().getBaseContext(),
                        R.style.SettingListItemSummary);
            }
            return row;
        }
    }
}
