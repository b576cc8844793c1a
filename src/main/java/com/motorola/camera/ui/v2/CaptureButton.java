package com.motorola.camera.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.motorola.camera.R;
import com.motorola.camera.modes.AbstractMode;

/**
 * The shutter button: its icon shows whether a tap takes a picture or starts a video.
 */
public class CaptureButton extends ImageView {

    public CaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCaptureMode(AbstractMode.CAPTURE_MODE mode) {
        setImageResource(mode != null && !mode.isStillCapture()
                ? R.drawable.ic_cam_record : R.drawable.ic_cam_shutter);
    }
}
