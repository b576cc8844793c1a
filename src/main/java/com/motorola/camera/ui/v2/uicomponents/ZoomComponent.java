/*
 * Keeps an on-screen zoom bar and ZoomManager in step in both directions. When the user moves the
 * bar, the new index goes out as a ZOOM event. Device-side changes and range resets from
 * ZoomManager are posted to the bar so they apply on its UI thread. The constructor sets the bar's
 * range in init before registering with either side. Show and fade calls are gated on zoom
 * support, and new layout params also resync the range and the current level.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.motorola.camera.Event;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.ZoomManager;
import com.motorola.camera.ui.v3.widgets.RotateLayout;
import com.motorola.camera.ui.v2.widgets.ZoomControl;
import com.motorola.camera.ui.v2.widgets.ZoomControlBar;

public class ZoomComponent extends AbstractUIComponent implements ZoomManager.OnZoomChangeListener,
        ZoomControl.OnZoomChangedListener {
    private final static String TAG = "ZoomComponent";

    private ZoomControlBar mZoomBar;
    /**
     * Rotation and layout params are applied to this container around the bar, not to the
     * component's parent view.
     */
    private RotateLayout mZoomContainer;

    public ZoomComponent(View zoomSlider, EventListener handler) {
        super(zoomSlider, handler);
        mZoomBar = (ZoomControlBar) zoomSlider.findViewById(R.id.icszoomslider);
        mZoomContainer = (RotateLayout) zoomSlider.findViewById(R.id.icszoomslider_container);
        // init runs before this component becomes the bar's listener.
        init();
        mZoomBar.setOnZoomChangeListener(this);
        ZoomManager.getInstance().setOnZoomChangeListener(this);
    }

    @Override
    public void init() {
        if (Util.DEBUG)
            Log.d(TAG, "init() : \t");
        // Starts at index 0 with the manager's maximum, not at the current zoom level as
        // setComponentParams does.
        mZoomBar.setZoomMax(ZoomManager.getInstance().getMaxZoomValue());
        mZoomBar.setZoomIndex(0);
    }

    @Override
    public void onDeviceZoomChange(final int zoomValue, boolean uiChange) {
        if (Util.DEBUG)
            Log.d(TAG, "onDeviceZoomChange: \t" + zoomValue);
        // Changes reported with uiChange false leave the bar untouched.
        if (uiChange) {
            // sync from device must set from ui thread
            mZoomBar.post(new Runnable() {
                @Override
                public void run() {
                    mZoomBar.setZoomIndex(zoomValue);
                }
            });
        }
    }

    @Override
    public void rotate(int degree) {
        mZoomContainer.setOrientation(degree);
    }

    @Override
    public void onZoomValueChanged(int index) {
        if (Util.DEBUG)
            Log.d(TAG, "onUiZoomChange: \t" + index);
        // Example: moving the bar to index 3 dispatches a ZOOM event whose bundle holds "value" =
        // 3.
        Bundle b = new Bundle();
        b.putInt("value", index);
        mEventHandler.dispatchEvent(new Event(Event.ACTION.ZOOM, b));
    }

    @Override
    public void onZoomStateChanged(int state) {
        if (Util.DEBUG)
            Log.d(TAG, "onZoomStateChanged: " + state);
    }

    @Override
    public void onReset(final int maxValue) {
        if (Util.DEBUG)
            Log.d(TAG, "onMaxValueChanged: " + maxValue);
        // The new maximum and the index reset are applied in the same posted task, so the bar gets
        // both together.
        mZoomBar.post(new Runnable() {
            @Override
            public void run() {
                mZoomBar.setZoomMax(maxValue);
                mZoomBar.setZoomIndex(0);
            }
        });
    }

    @Override
    public void disableClick() {
        super.disableClick();
        // The bar is deactivated as well as the view being disabled, and enableClick reverses
        // both.
        mZoomBar.setActivated(false);
    }

    @Override
    public void show() {
        // When zoom is unsupported, show hides the component, and the two fade methods do nothing.
        if (ZoomManager.getInstance().isZoomSupported()) {
            super.show();
        } else {
            super.hide();
        }
    }

    @Override
    public void fadeIn() {
        if (ZoomManager.getInstance().isZoomSupported()) {
            super.fadeIn();
        }
    }

    @Override
    public void fadeOut() {
        if (ZoomManager.getInstance().isZoomSupported()) {
            super.fadeOut();
        }
    }

    @Override
    public void enableClick() {
        super.enableClick();
        mZoomBar.setActivated(true);
    }

    @Override
    public void setComponentParams(RelativeLayout.LayoutParams componentParams) {
        mZoomContainer.setLayoutParams(componentParams);
        mZoomContainer.requestLayout();

        // sync the zoom bar with the current zoom range and level on the ui thread
        mZoomBar.post(new Runnable() {

            @Override
            public void run() {
                // Reads the live zoom value, so the bar keeps the current level after a layout
                // change.
                mZoomBar.setZoomMax(ZoomManager.getInstance().getMaxZoomValue());
                mZoomBar.setZoomIndex(ZoomManager.getInstance().getZoomValue());
            }
        });

    }

    @Override
    public RelativeLayout.LayoutParams getLayoutParams() {
        // The cast assumes the container was given RelativeLayout params.
        return (RelativeLayout.LayoutParams) mZoomContainer.getLayoutParams();
    }

}
