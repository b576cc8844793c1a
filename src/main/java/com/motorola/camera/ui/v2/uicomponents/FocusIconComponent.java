/*
 * Shows focus results on the focus ImageView by listening for FOCUS_ICON notifications from
 * Notifier. Each notification's Bundle carries an update-type string that chooses between setting
 * the image level and changing visibility. Updates arrive only between registerListeners and
 * unregisterListeners.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.motorola.camera.FocusManager;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;

public class FocusIconComponent extends AbstractUIComponent {
    private static final String TAG = "FocusIconComponent";
    private ImageView mFocusIcon;
    /**
     * A single instance is kept so that the object removed in unregisterListeners is the one
     * added.
     */
    private FocusIconUpdate mFocusIconUpdate = new FocusIconUpdate();

    public enum FOCUS_ICON_UPDATE_TYPE {
        FOCUS_ICON_VISIBILITY_UPDATE,
        FOCUS_ICON_UPDATE;
    }

    public FocusIconComponent(View focusIcon,
            EventListener handler) {
        super(focusIcon, handler);
        mFocusIcon = (ImageView) focusIcon;
    }

    private class FocusIconUpdate implements Notifier.Listener {
        @Override
        public void onUpdate(Notifier.TYPE type, Object data) {
            Bundle params = (Bundle) data;
            // The payload must be a Bundle, and valueOf throws if the type string is missing or
            // matches no constant.
            FOCUS_ICON_UPDATE_TYPE focusIconUpdateType = FOCUS_ICON_UPDATE_TYPE.valueOf(params.getString(FocusManager.mFocusIconUpdateTag));
            if (Util.DEBUG)
                Log.d(TAG, "updateType:" + focusIconUpdateType);
            switch (focusIconUpdateType) {
                case FOCUS_ICON_UPDATE:
                    // A drawable level of 1 marks a successful focus and 0 a failed one.
                    boolean result = params.getBoolean(FocusManager.mFocusIconResultTag);
                    if (result){
                        mFocusIcon.setImageLevel(1);
                    } else {
                        mFocusIcon.setImageLevel(0);
                    }
                    break;

                case FOCUS_ICON_VISIBILITY_UPDATE:
                    // The int goes straight to setVisibility, so the sender supplies a View
                    // visibility constant.
                    mFocusIcon.setVisibility(params.getInt(FocusManager.mFocusIconUpdateVisibilityTag));
                    break;
            }
        }
    }

    @Override
    public void registerListeners() {
        Notifier.getInstance().addListener(Notifier.TYPE.FOCUS_ICON,mFocusIconUpdate);
    }

    @Override
    public void unregisterListeners() {
        Notifier.getInstance().removeListener(Notifier.TYPE.FOCUS_ICON,mFocusIconUpdate);
    }


}
