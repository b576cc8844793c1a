/*
 * Shows the continuous autofocus status icon and sets its image level from notifier updates. It
 * listens for two event types. Each update first shows or hides the icon according to
 * FocusManager's validity flag, but only low-light updates carry a Bundle that picks the image
 * level.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.motorola.camera.FocusManager;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;

public class CAFStatusUIComponent extends AbstractUIComponent implements Notifier.Listener {

    private static final String TAG = "CAFStatusUIComponent";

    private ImageView mCAFStatusImageView;

    public CAFStatusUIComponent(View view, AbstractUIComponent.EventListener handler) {
        super(view, handler);
        mCAFStatusImageView = (ImageView) view.findViewById(R.id.focus_icon);
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object object) {

        // Runs for both registered types, so focus parameter updates only change visibility.
        if (FocusManager.getInstance().isCAFStatusValid()) {
            mCAFStatusImageView.setVisibility(View.VISIBLE);
        } else {
            mCAFStatusImageView.setVisibility(View.GONE);

        }
        switch (type) {
            case FM_CAF_LOWLIGHT_UPDATE: {
                // Low-light updates must carry a Bundle, because it is cast without a check.
                handleCAFUpdate((Bundle) object);
            }
                break;
            default: {
            }
                break;
        }
    }

    private void handleCAFUpdate(Bundle data) {


        if (FocusManager.getInstance().isCAFStatusValid()) {
            mCAFStatusImageView.setVisibility(View.VISIBLE);
            // Low light wins: level 2 is set whatever caf-update holds.
            boolean isLowLight = data.getBoolean("low-light", false);
            if (isLowLight) {
                mCAFStatusImageView.setImageLevel(2);
            } else {
                // Without the caf-update key, or with a value other than 0 or 1, the icon keeps
                // its previous level. For example, a bundle with caf-update 1 and no low-light
                // flag selects level 1.
                if (data.containsKey("caf-update")) {
                    switch (data.getInt("caf-update")) {
                        case 0:
                            Log.d(TAG, "CAF update status running/suspend"
                                    + data.getInt("caf-update"));
                            mCAFStatusImageView.setImageLevel(0);
                            break;
                        case 1:
                            Log.d(TAG,
                                    "CAF update status idle"
                                            + data.getInt("caf-update"));
                            mCAFStatusImageView.setImageLevel(1);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            mCAFStatusImageView.setVisibility(View.GONE);
        }

    }

    @Override
    public void registerListeners() {
        // Both types must be removed in unregisterListeners to stop the updates.
        Notifier.getInstance().addListener(Notifier.TYPE.FM_CAF_LOWLIGHT_UPDATE, this);
        Notifier.getInstance().addListener(Notifier.TYPE.FM_FOCUS_PARAM_UPDATE, this);
    }

    @Override
    public void unregisterListeners() {
        Notifier.getInstance().removeListener(Notifier.TYPE.FM_CAF_LOWLIGHT_UPDATE, this);
        Notifier.getInstance().removeListener(Notifier.TYPE.FM_FOCUS_PARAM_UPDATE, this);
    }
}
