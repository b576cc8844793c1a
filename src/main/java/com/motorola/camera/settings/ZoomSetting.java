/*
 * Tracks the zoom step as an index into the camera's zoom ratio list. A read records whether zoom
 * and smooth zoom are supported and, when zoom is, takes the ratio list, the maximum step and the
 * current step; without zoom the ratios are emptied and the range shrinks to 0. A write clamps the
 * held step into 0 to the maximum before setting it, and is skipped when the last read found no
 * zoom support.
 */
package com.motorola.camera.settings;

import android.hardware.Camera;

import com.motorola.camera.settings.behavior.CameraParamBehavior;

import java.util.Collections;
import java.util.List;

/**
 * Zoom index into the camera's zoom ratio list, read from and written to the camera parameters.
 */
public class ZoomSetting extends Setting<Integer> {

    /**
     * Set only by a read; false until then, so writes do nothing before the first read.
     */
    private boolean mZoomSupported;
    private boolean mSmoothZoomSupported;
    /**
     * Starts as the immutable empty list, so callers can index it only after a read found zoom.
     */
    private List<Integer> mZoomRatios = Collections.emptyList();

    public ZoomSetting() {
        super(AppSettings.SETTING.ZOOM);
        // Until a read gives the real maximum, the only step in range is 0.
        setMinValue(0);
        setMaxValue(0);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                mZoomSupported = params.isZoomSupported();
                mSmoothZoomSupported = params.isSmoothZoomSupported();
                if (mZoomSupported) {
                    mZoomRatios = params.getZoomRatios();
                    setMaxValue(params.getMaxZoom());
                    setValueWithoutBehavior(params.getZoom());
                } else {
                    // Cleared so a camera without zoom does not report the ratios of an earlier
                    // read.
                    mZoomRatios = Collections.emptyList();
                    setMaxValue(0);
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                if (mZoomSupported && getValue() != null) {
                    // Clamped in case the value outlives a smaller maximum: with a maximum of 30,
                    // a value of 45 is written as 30 and -2 as 0.
                    params.setZoom(Math.max(0, Math.min(getValue(), getMaxValue())));
                }
            }
        });
    }

    public boolean isZoomSupported() {
        return mZoomSupported;
    }

    public boolean isSmoothZoomSupported() {
        return mSmoothZoomSupported;
    }

    /**
     * @return the zoom ratios (times 100) indexed by zoom value
     */
    public List<Integer> getZoomRatios() {
        return mZoomRatios;
    }

    @Override
    public Integer getDefaultValue() {
        return 0;
    }
}
