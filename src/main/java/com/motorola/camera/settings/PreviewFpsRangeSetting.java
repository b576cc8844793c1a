/*
 * Holds the preview frame-rate range as a two-element int array. A camera read fills the current
 * range and the supported ranges, caching the list per camera id. A camera write sends both
 * bounds. The check value and toString are overridden because arrays print their identity rather
 * than their contents.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PreviewFpsRangeSetting extends Setting<int[]> {

    /**
     * The first read for each camera id queries the parameters. Later reads reuse the stored list.
     */
    private Map<Integer, List<int[]>> mPreviewFpsRangeMap = new HashMap<Integer, List<int[]>>();
    private int mCurrentCameraId;

    public PreviewFpsRangeSetting() {
        super(AppSettings.SETTING.PREVIEW_FPS_RANGE);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                mCurrentCameraId = cameraId;

                // getPreviewFpsRange fills index 0 with the minimum and index 1 with the maximum.
                // The write below relies on that order.
                int[] fpsRange = new int[2];
                params.getPreviewFpsRange(fpsRange);
                setValuePriv(fpsRange);

                List<int[]> previewFpsRangeList;
                if (!mPreviewFpsRangeMap.containsKey(mCurrentCameraId)) {
                    previewFpsRangeList = params.getSupportedPreviewFpsRange();
                    mPreviewFpsRangeMap.put(mCurrentCameraId, previewFpsRangeList);
                } else {
                    previewFpsRangeList = mPreviewFpsRangeMap.get(mCurrentCameraId);
                }

                setSupportedValues(previewFpsRangeList);
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                params.setPreviewFpsRange(getValue()[0], getValue()[1]);
            }
        });
    }

    @Override
    public int[] getDefaultValue() {
        return new int[] {0, 0};
    }

    @Override
    public String getCheckValue() {
        // Gives a content-based string such as "[15000, 30000]", so two equal ranges in different
        // arrays compare equal as strings.
        return getValue() != null ? Arrays.toString(getValue()) : null;
    }

    @Override
    public String toString() {
        final List<int[]> sv = getSupportedValues();
        final List<int[]> av = getAllowedValues();
        return String.format(Locale.US, "%-20s = %-15s supportedValues:%s allowedValues:%s", (getKey() == null ? "null" : getKey()), (getValue() == null ? "null" : Arrays.toString(getValue())), (sv != null ? getListArrayString(sv) : "null"), (av != null ? getListArrayString(av) : "null"));
    }

    private String getListArrayString(List<int[]> list) {
        if (list == null) return "null";
        StringBuilder sb = new StringBuilder(128);
        sb.append("[");
        for (int[] array : list) {
            // A comma is added only once the builder holds more than the opening bracket. Example:
            // two ranges give "[[a, b],[c, d]]".
            sb.append(sb.length() > 1 ? "," : "");
            sb.append(Arrays.toString(array));
        }
        sb.append("]");
        return sb.toString();
    }
}
