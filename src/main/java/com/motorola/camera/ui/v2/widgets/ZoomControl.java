/*
 * Keeps a zoom step between 0 and a maximum the owner supplies, moved by the two icons found once
 * inflation has finished. setZoomIndex clamps the step and tells no one, which suits syncing from
 * outside. performZoom, used by the icons, clamps too and reports a real change to the listener as
 * a start, the new step and a stop.
 */
package com.motorola.camera.ui.v2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.motorola.camera.R;

/**
 * A zoom control with zoom-in and zoom-out icons (ids zoom_in and zoom_out) over zoom steps 0 to
 * the zoom maximum; it reports each new step to its listener.
 */
public abstract class ZoomControl extends RelativeLayout {
    /**
     * States given to onZoomStateChanged; each step reported by performZoom is wrapped in STARTED
     * then STOPPED.
     */
    public static final int ZOOM_STOPPED = 0;
    public static final int ZOOM_STARTED = 1;

    protected ImageView mZoomIn;
    protected ImageView mZoomOut;
    /**
     * Starts at 0, so until setZoomMax is called every step clamps to 0 and the icons change
     * nothing.
     */
    protected int mZoomMax;
    protected int mZoomIndex;
    private OnZoomChangedListener mListener;

    public interface OnZoomChangedListener {
        void onZoomValueChanged(int index);
        void onZoomStateChanged(int state);
    }

    public ZoomControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mZoomIn = (ImageView) findViewById(R.id.zoom_in);
        mZoomOut = (ImageView) findViewById(R.id.zoom_out);
        mZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bounds check is needed here; performZoom clamps through setZoomIndex.
                performZoom(mZoomIndex + 1);
            }
        });
        mZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performZoom(mZoomIndex - 1);
            }
        });
    }

    public void setOnZoomChangeListener(OnZoomChangedListener listener) {
        mListener = listener;
    }

    public void setZoomMax(int zoomMax) {
        mZoomMax = zoomMax;
    }

    public void setZoomIndex(int zoomIndex) {
        // With a maximum of 10, a step of 12 is kept as 10 and -1 as 0.
        mZoomIndex = Math.max(0, Math.min(zoomIndex, mZoomMax));
    }

    /**
     * Moves to the step, kept within 0 and the maximum, and tells the listener when it changed.
     */
    protected void performZoom(int index) {
        int old = mZoomIndex;
        setZoomIndex(index);
        // At step 10 with a maximum of 10, zoom in clamps back to 10, so nothing is reported.
        if (mListener != null && mZoomIndex != old) {
            mListener.onZoomStateChanged(ZOOM_STARTED);
            mListener.onZoomValueChanged(mZoomIndex);
            mListener.onZoomStateChanged(ZOOM_STOPPED);
        }
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // Activation only enables or disables the icons; the step and listener are untouched.
        mZoomIn.setEnabled(activated);
        mZoomOut.setEnabled(activated);
    }
}
