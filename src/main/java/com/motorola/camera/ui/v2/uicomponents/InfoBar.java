/*
 * Builds a composite status bar from record, video-resolution, focus-icon, CAF-status and
 * handshake sub-components and forwards lifecycle calls to them. Listener registration fans out to
 * all five through a set. Rotation, capture mode, show/hide and the capture phases reach only
 * specific children. The video-resolution indicator appears only in non-still modes. Layout params
 * are applied to the container view, not the rotating layout.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.modes.AbstractMode;
import com.motorola.camera.ui.v3.widgets.RotateLayout;

import java.util.HashSet;

public class InfoBar extends AbstractUIComponent {

    private static final String TAG = "Infobar";


    private RotateLayout mInfobarLayout;
    private RecordComponent mRecord;
    private VideoResolutionComponent mVideoRes;
    private FocusIconComponent mFocusIconComponent;
    private View mInfobarContainer;
    /**
     * A HashSet fixes no iteration order, so children register and unregister in no set order;
     * each child is added once.
     */
    private HashSet<UIComponentInterface> mUIComponentInterfaceSet;

    // indicates whether location is being provided
    private boolean mLocationEnabled = false;


    public InfoBar(Context context, View view, EventListener handler) {
        super(view, handler);
        mUIComponentInterfaceSet = new HashSet<UIComponentInterface>();
        mInfobarLayout = (RotateLayout)view.findViewById(R.id.infobar);
        mInfobarContainer = view.findViewById(R.id.infobarContainer);
        mRecord = new RecordComponent(view, handler);
        registerUIComponent(mRecord);

        mVideoRes = new VideoResolutionComponent(view.findViewById(R.id.videoRes), handler);
        registerUIComponent(mVideoRes);

        mFocusIconComponent = new FocusIconComponent(view.findViewById(R.id.focus_icon),handler);
        registerUIComponent(mFocusIconComponent);

        // Shares the focus_icon view with mFocusIconComponent, so both components can change that
        // view.
        CAFStatusUIComponent cafStatusUIComponent = new CAFStatusUIComponent(view.findViewById(R.id.focus_icon), handler);
        registerUIComponent(cafStatusUIComponent);

        HandshakeUIComponent handshakeUIComponent = new HandshakeUIComponent(view.findViewById(R.id.handshake), handler);
        registerUIComponent(handshakeUIComponent);
    }

    @Override
    public void rotate(int orientation) {
        // The base rotation runs first, then the rotating layout gets the new orientation.
        super.rotate(orientation);

        if (Util.DEBUG)
            Log.d(TAG, "rotate: " + orientation);

        if (mInfobarLayout != null) {
            mInfobarLayout.setOrientation(orientation);
        }
    }

    @Override
    public void setCaptureMode(AbstractMode.CAPTURE_MODE mode) {
        super.setCaptureMode(mode);

        if (Util.DEBUG)
            Log.d(TAG, "setCaptureMode: " + mode);

        // Of the children, only the record component is told the capture mode.
        mRecord.setCaptureMode(mode);
    }

    @Override
    public void init() {
        if (Util.DEBUG)
            Log.d(TAG, "init:");

        // Needs mMode set: video modes initialise and show the resolution indicator, and still
        // capture removes it.
        if (!mMode.isStillCapture()) {
            mVideoRes.init();
            mVideoRes.show();
        } else {
            mVideoRes.remove();
        }
    }

    @Override
    public void show() {
        super.show();

        if (Util.DEBUG)
            Log.d(TAG, "show mMode: " + mMode);

        // Only non-still modes bring the resolution indicator back; hide removes it in every mode.
        if (!mMode.isStillCapture()) {
            mVideoRes.show();
        }
    }

    @Override
    public void hide() {
        super.hide();

        if (Util.DEBUG)
            Log.d(TAG, "hide");

        mVideoRes.remove();
    }

    @Override
    public void preCapture() {
        if (Util.DEBUG)
            Log.d(TAG, "preCapture");

        // The record component is made visible before its own preCapture runs.
        mRecord.show();
        mRecord.preCapture();
    }

    @Override
    public void postCapture() {
        if (Util.DEBUG)
            Log.d(TAG, "postCapture");

        mRecord.postCapture();
        // The record view stays visible here and is hidden later in postCaptureEntry.
        mFocusIconComponent.hide();
    }

    @Override
    public void postCaptureEntry() {
        mRecord.hide();
    }

    @Override
    public void setComponentParams(RelativeLayout.LayoutParams p) {
        mInfobarContainer.setLayoutParams(p);
        // requestLayout makes the new params take effect.
        mInfobarContainer.requestLayout();
    }

    @Override
    public RelativeLayout.LayoutParams getLayoutParams() {
        // Assumes the container sits in a RelativeLayout, otherwise the cast throws.
        return (RelativeLayout.LayoutParams)mInfobarContainer.getLayoutParams();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Of the children, only the record component is destroyed here.
        mRecord.destroy();
    }

    private void registerUIComponent(UIComponentInterface uiComponent) {
        mUIComponentInterfaceSet.add(uiComponent);
    }

    @Override
    public void registerListeners() {
        // Forwards registration to every child in mUIComponentInterfaceSet; unregisterListeners
        // mirrors it.
        for(UIComponentInterface uiComponentInterface: mUIComponentInterfaceSet) {
            uiComponentInterface.registerListeners();
        }
    }

    @Override
    public void unregisterListeners() {
        for(UIComponentInterface uiComponentInterface: mUIComponentInterfaceSet) {
            uiComponentInterface.unregisterListeners();
        }
    }
}
