/*
 * Shows the handshake indicator based on ENV_HANDSHAKE notifications. When environmental features
 * are unsupported, any notification, including FM_FOCUS_PARAM_UPDATE, hides it. When supported,
 * only ENV_HANDSHAKE changes visibility.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.motorola.camera.AppSettings;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;

public class HandshakeUIComponent extends AbstractUIComponent implements Notifier.Listener{
    private ImageView mHandshakeImageView;
    public HandshakeUIComponent(View view, EventListener handler) {
        super(view, handler);
        // View.findViewById returns the view itself when its id matches, so this also works when
        // the handshake view itself is passed in, as InfoBar does.
        mHandshakeImageView = (ImageView) view.findViewById(R.id.handshake);
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object data) {
        // The cast runs before the support check, so either notification type must carry a Bundle
        // or null.
        Bundle msg = (Bundle) data;
        if(!AppSettings.getInstance().isEnvironmentalSupported()) {
            mHandshakeImageView.setVisibility(View.GONE);
        } else {
            switch(type) {
                case ENV_HANDSHAKE:
                    // A nonzero value shows the indicator, and 0 or a missing key (getInt defaults
                    // to 0) hides it with GONE.
                    int handshake = msg.getInt("handshake-data");
                    if (handshake != 0)
                        mHandshakeImageView.setVisibility(View.VISIBLE);
                    else
                        mHandshakeImageView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void registerListeners() {
        Notifier.getInstance().addListener(Notifier.TYPE.ENV_HANDSHAKE, this);
        Notifier.getInstance().addListener(Notifier.TYPE.FM_FOCUS_PARAM_UPDATE, this);
    }

    @Override
    public void unregisterListeners() {
        Notifier.getInstance().removeListener(Notifier.TYPE.ENV_HANDSHAKE, this);
        Notifier.getInstance().removeListener(Notifier.TYPE.FM_FOCUS_PARAM_UPDATE, this);
    }

}
