/*
 * Shows a single-choice dialog of sizes for whichever of the picture, preview or video size
 * settings this preference's key matches, and writes the tapped size back to that setting.
 * onPrepareDialogBuilder resolves the setting from the key and, for picture and preview sizes,
 * keeps only sizes matching the current image ratio. It then builds the row labels and finds the
 * current size's position. Tapping a row records its index and closes the dialog as a positive
 * click. onDialogClosed then applies the size at that index, so it depends on fields filled while
 * the dialog was prepared.
 */
package com.motorola.camera.ui.v3.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;

import java.util.ArrayList;
import java.util.List;

public class PreviewSizeDialogPreference extends ListPreference {

    /**
     * Position in mEntries of the chosen size; -1 when the current value is not among the listed
     * sizes, which onDialogClosed treats as nothing to save.
     */
    private int mSelectedIdx;
    private List<PreviewSize> mEntries;
    private String[] mEntryValues;
    private ISetting<PreviewSize> mSetting;

    /**
     * Keys read from string resources once in the constructor and compared with getKey() to decide
     * which setting the dialog edits.
     */
    private String mPictureSizeKey;
    private String mPreviewSizeKey;
    private String mVideoSizeKey;

    public PreviewSizeDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources res = context.getResources();
        mPictureSizeKey = res.getString(R.string.feature_picture_sizes);
        mPreviewSizeKey = res.getString(R.string.feature_preview_sizes);
        mVideoSizeKey = res.getString(R.string.feature_video_sizes);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The supported sizes and current value are read again each time the dialog opens, so the
        // list reflects the settings at that moment.
        AppSettings settings = CameraApp.getInstance().getSettings();
        if (mPictureSizeKey.equals(getKey())) {
            mSetting = settings.getPictureSizeSetting();
        } else if (mPreviewSizeKey.equals(getKey())) {
            mSetting = settings.getPreviewSizeSetting();
        } else if (mVideoSizeKey.equals(getKey())) {
            mSetting = settings.getVideoSizeOverrideSetting();
        } else {
            mSetting = null;
            // A key that matches none of the three resource keys stops the dialog from being
            // built.
            throw new IllegalStateException("Invalid setting");
        }
        if (mSetting != null) {
            List<PreviewSize> supportedValues = mSetting.getSupportedValues();
            // Video sizes are listed as supplied; picture and preview sizes are filtered by aspect
            // ratio.
            if (!mPictureSizeKey.equals(getKey()) && !mPreviewSizeKey.equals(getKey())) {
                mEntries = supportedValues;
            } else {
                mEntries = new ArrayList<PreviewSize>();
                final String ratioSet = settings.getImageRatioSetting().getValue();
                // Any ratio value other than "widescreen" falls through to the STANDARD ratio
                // filter.
                final boolean isWidescreen = "widescreen".equals(ratioSet);
                for (PreviewSize supportedValue : supportedValues) {
                    // Only show options for the same aspect ratio as the image ratio setting
                    if (isWidescreen) {
                        if (PreviewSize.isAspectRatio(supportedValue,
                                PreviewSize.AspectRatio.HD_WIDESCREEN)) {
                            mEntries.add(supportedValue);
                        }
                    } else {
                        if (PreviewSize.isAspectRatio(supportedValue,
                                PreviewSize.AspectRatio.STANDARD)) {
                            mEntries.add(supportedValue);
                        }
                    }
                }
            }
            // The labels are index-aligned with mEntries, so a tapped row position maps directly
            // to a size.
            mEntryValues = new String[mEntries.size()];
            for (int i = 0; i < mEntries.size(); i++) {
                mEntryValues[i] = mEntries.get(i).toString();
            }
            // If the current size was filtered out, for example after the image ratio changed,
            // indexOf gives -1 and no row is checked.
            mSelectedIdx = mEntries.indexOf(mSetting.getValue());

            builder.setSingleChoiceItems(mEntryValues, mSelectedIdx, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    mSelectedIdx = which;
                    // Reporting the tap as the positive button makes the base dialog preference
                    // pass true to onDialogClosed when the dialog is dismissed, so a tap commits
                    // at once.
                    PreviewSizeDialogPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    dialog.dismiss();
                }
            });
            // No OK button is shown because the selection is applied on tap.
            builder.setPositiveButton(null, null);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // mEntryValues is still null if the dialog was never prepared, and an index of -1 means no
        // row was chosen.
        if (positiveResult && mSelectedIdx >= 0 && mEntryValues != null) {
            mSetting.setValue(mEntries.get(mSelectedIdx));
        }
    }

}
