package com.motorola.camera.settings;

import android.hardware.Camera;
import android.util.Log;
import android.util.SparseArray;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * An instance of a string setting handling slow motion selection
 */
public class SlowMotionSetting extends Setting<String> {
    private static final String PARAM_KEY = "video-hfr";
    private static final String PARAM_VALUES = "video-hfr-values";
    private static final String PARAM_SIZES = "hfr-size-values";

    public static final String PARAM_60_VALUE = "60";
    public static final String PARAM_120_VALUE = "120";

    protected static final List<String> sAllowedList;

    static {
        // The order is 120, 60, off; sorting stays with the camera-reported supported order,
        // because getAllowedSupportedValues follows that list.
        List<String> list = new ArrayList<String>();
        list.add(PARAM_120_VALUE);
        list.add(PARAM_60_VALUE);
        list.add(PARAM_OFF_VALUE);
        sAllowedList = Collections.unmodifiableList(list);
    }

    // video sizes supported by the device, excluding HFR sizes
    private List<PreviewSize> mSupportedVideoSizes;
    // video sizes supported for HFR
    private List<PreviewSize> mSupportedHfrVideoSizes;

    // The list of supported values cached per camera id
    protected static final SparseArray<List<String>> mCachedSupportedValues = new SparseArray<List<String>>(2);

    public SlowMotionSetting() {
        super(AppSettings.SETTING.SLOW_MOTION_VIDEO);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {

                // A value read from the camera goes through setValuePriv. Listeners are notified,
                // but nothing is persisted or replaced.
                setValuePriv(params.get(PARAM_KEY));
                // A missing or empty parameter gives an empty supported list.
                setSupportedValues(parseParameters(params.get(PARAM_VALUES)));

                // HFR sizes must line up by index with the non-off entries of the supported
                // values; getSupportedHfrVideoSize depends on that pairing.
                List<String> sizes = parseParameters(params.get(PARAM_SIZES));
                mSupportedHfrVideoSizes = SlowMotionSetting.this.transformFrom(sizes);
                mSupportedVideoSizes = PreviewSize.transformFrom(params.getSupportedVideoSizes());

                // Slow motion is supported if either 60 or 120 is supported
                AppSettings settings = CameraApp.getInstance().getSettings();
                boolean isSlowMotionSupported = getSupportedValues().contains(PARAM_60_VALUE) ||
                                                 getSupportedValues().contains(PARAM_120_VALUE);
                // Slow motion is enabled for this camera id when either 60 or 120 is reported.
                settings.getVideoModeSetting().enableSlowMotion(cameraId, isSlowMotionSupported);

                // Cache the supported values
                mCachedSupportedValues.append(cameraId, getSupportedValues());

                // Update the Slow Motion Override
                settings.getSlowMotionOvrSetting()
                        .setSupportedValues(getSupportedValues().contains(PARAM_60_VALUE) && getSupportedValues().contains(PARAM_120_VALUE)
                                ? SlowMotionOvrSetting.DEFAULT_ALLOWED_VALUES
                                : null);
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // A null value leaves the camera parameter unchanged.
                if (getValue() != null) {
                    params.set(PARAM_KEY, getValue());
                }
            }
        });

        setAllowedValues(sAllowedList);
        addValueToIconEntry(PARAM_OFF_VALUE, Sprites.IC_SLOW_MOTION);
        addValueToIconEntry(PARAM_60_VALUE, Sprites.IC_SLOW_MOTION);
        addValueToIconEntry(PARAM_120_VALUE, Sprites.IC_SLOW_MOTION);
        setDefaultIcon(Sprites.IC_SLOW_MOTION);
    }

    @Override
    public String getDefaultValue() {
        return CameraApp.getInstance().getString(R.string.pref_camera_slow_motion_default);
    }

    @Override
    public boolean isSupportedByEitherCamera() {
        boolean res = false;
        // SparseArray.valueAt takes an index, so this covers every cached camera id.
        for (int i = 0; i < mCachedSupportedValues.size(); i++) {
            List<String> supportedValues = mCachedSupportedValues.valueAt(i);
            // A single supported value counts only if it is not "off"; two or more always count.
            // For example, [off] gives false, [60] gives true and [off, 60] gives true.
            res |= (supportedValues == null
                    ? false
                    : (supportedValues.size() == 1 && !supportedValues.contains(PARAM_OFF_VALUE))
                            ? true
                            : supportedValues.size() > 1);
        }
        return res;
    }

    @Override
    public String toString() {
        String format = " supportedSizes:%s";
        return super.toString()+String.format(Locale.US, format,
                mSupportedHfrVideoSizes != null ? Arrays.toString(mSupportedHfrVideoSizes.toArray()) : "null");
    }

    private List<String> parseParameters(final String source) {
        List<String> res;
        if (source != null && !source.isEmpty()) {
            // Entries are not trimmed, so "off, 60" yields " 60", which will not match
            // PARAM_60_VALUE.
            res = Arrays.asList(source.split(REGEX_COMMA));
        } else {
            res = Collections.emptyList();
        }
        return res;
    }

    private List<PreviewSize> transformFrom(final List<String> sourceList) {
        List<PreviewSize> destList;
        if (sourceList != null && !sourceList.isEmpty()) {
            destList = new ArrayList<PreviewSize>(sourceList.size());
            for (String size : sourceList) {
                destList.add(new PreviewSize(size));
            }
        } else {
            destList = Collections.emptyList();
        }
        return destList;
    }

    /**
     * Finds the largest supported video size that does not exceed the HFR size of the current value.
     *
     * @return the video size to be used for preview and video, based on the HFR size
     */
    public PreviewSize getVideoSize() {
        return getVideoSize(getValue());
    }

    /**
     * Finds the largest supported video size that does not exceed the HFR size of the given value.
     *
     * @param hfrSize the slow motion value to look up the HFR size for
     * @return the video size to be used for preview and video, based on the HFR size
     */
    public PreviewSize getVideoSize(final String hfrSize) {
        // The video size lists are filled by the camera read behavior; before that read,
        // mSupportedVideoSizes is null.
        final PreviewSize maxHfrSize = getSupportedHfrVideoSize(hfrSize);
        // to be used if we can't find the max size from the below and equal to the limit
        PreviewSize maxSize = new PreviewSize();
        // the supported regular Video sizes are retrieved from Parameter.getSupportedVideoSize
        for (PreviewSize aSupportedVideoSizes : mSupportedVideoSizes) {
            // This keeps the largest regular video size not exceeding the HFR size. Among equal
            // sizes the first one wins, and if none qualifies the empty PreviewSize is returned.
            if (aSupportedVideoSizes.getSize() <= maxHfrSize.getSize() && aSupportedVideoSizes.getSize() > maxSize.getSize()) {
                maxSize = aSupportedVideoSizes;
            }
        }
        if (Util.DEBUG) Log.d(TAG, "getVideoSize result:" + maxSize);
        return maxSize;
    }

    private PreviewSize getSupportedHfrVideoSize(String hfr) {
        PreviewSize videoSize = new PreviewSize();
        // This is a fresh list, so the removal below does not touch the stored supported or
        // allowed lists.
        List<String> values = getAllowedSupportedValues();
        if (!PARAM_OFF_VALUE.equals(hfr) && values.contains(hfr)) {
            // Removing off shifts the indices to match the HFR size list. For example, supported
            // "off,60,120" becomes [60, 120], so "120" picks HFR size 1.
            if (values.contains(PARAM_OFF_VALUE)) {
                // since the PreviewSize list does not have the OFF (0 values) we need to remove it from
                // and because the string index and the values from hfrVideoSizes should match
                values.remove(PARAM_OFF_VALUE);
            }
            // The camera must report at least as many HFR sizes as non-off values, or this index
            // is out of range.
            videoSize = mSupportedHfrVideoSizes.get(values.indexOf(hfr));
        }
        return videoSize;
    }
}
