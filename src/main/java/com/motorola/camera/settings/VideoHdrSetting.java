/*
 * Lists the video sizes at which the sensor supports HDR video. Initial setup reads a
 * comma-separated parameter, turns each entry into a PreviewSize and stores the result as the
 * supported values. supports then checks a size against that list. A missing or empty parameter
 * gives an empty list.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VideoHdrSetting extends Setting<PreviewSize> {
    /**
     * The param name of HDR video setting
     */
    private static final String PARAM_NAME = "mot-sensor-video-hdr-supported-sizes";

    public VideoHdrSetting() {
        super(AppSettings.SETTING.VIDEO_HDR);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performInitialSetup(Camera.Parameters params, int cameraId) {
                String value = params.get(PARAM_NAME);
                List<String> allowed = parseParameters(value);
                setSupportedValues(transformFrom(allowed));
            }
        });
    }

    @Override
    public PreviewSize getDefaultValue() {
        return new PreviewSize();
    }

    /**
     * Whether or not supports HDR video
     *
     * @param size video size
     * @return whether supports or not
     */
    public boolean supports(PreviewSize size) {
        return getSupportedValues().contains(size);
    }

    private List<String> parseParameters(String params) {
        // Entries are split on commas without trimming, so a value with two comma-separated
        // entries gives two strings passed as is to the PreviewSize constructor.
        return params == null || params.isEmpty() ? Collections.<String> emptyList()
                : Arrays.asList(params.split(","));
    }

    private List<PreviewSize> transformFrom(List<String> strings) {
        List<PreviewSize> sizeList;

        if (strings != null && !strings.isEmpty()) {
            sizeList = new ArrayList<PreviewSize>(strings.size());

            for (String sizeStr : strings) {
                sizeList.add(new PreviewSize(sizeStr));
            }
        } else {
            // This empty list is immutable, so later additions to the supported list would throw.
            sizeList = Collections.emptyList();
        }

        return sizeList;
    }
}
