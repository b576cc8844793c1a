/*
 * Shows a system alert popup over the camera UI whenever the notifier publishes SYSTEM_POPUP data,
 * and dismisses or cancels it as the camera state machine leaves certain states. The component
 * subscribes to SYSTEM_POPUP on entering INIT_OPEN_CAMERA and unsubscribes on entering CLOSE or
 * leaving ERROR, so popups are shown only between those points. The latest popup is kept in one
 * field so state exits and rotation can act on it.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier.TYPE;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.AlertPopup;

public class DialogPopup extends AbstractComponent implements Notifier.Listener{

    /**
     * Holds only the most recently built popup; each update replaces the reference without
     * dismissing the earlier popup.
     */
    private AlertPopup mAlertPopup;

    public DialogPopup(View rootView, EventListener listener) {
        super(rootView, listener);
    }

    @Override
    public void enableClick() {
        // noop
    }

    @Override
    public void disableClick() {
        // noop
    }

    @Override
    public void onCameraStateEntry(States state) {
        super.onCameraStateEntry(state);
        switch (state) {
            case CLOSE:
                Notifier.getInstance().removeListener(TYPE.SYSTEM_POPUP, this);
                break;

            case INIT_OPEN_CAMERA:
                Notifier.getInstance().addListener(TYPE.SYSTEM_POPUP, this);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        super.onCameraStateExit(state);
        switch (state) {
            case PERMISSIONS:
            case SETTINGS_LIST_DIALOG:
            case SETTINGS_OPENED_DIALOG:
                if (mAlertPopup != null) {
                    mAlertPopup.dismiss();
                }
                break;

            case TUTORIAL_FEEDBACK:
                // the popup stays up only when the state data asks to keep the tutorial shown
                Bundle data = (Bundle) state.getStateData();
                // A missing bundle counts as not asking to keep the tutorial, so the popup is
                // dismissed.
                boolean shouldDismiss = data == null || !data.getBoolean("keep_tutorial_up");
                if (shouldDismiss && mAlertPopup != null) {
                    mAlertPopup.dismiss();
                }
                break;
            case ERROR:
                // After this, no popups are shown until INIT_OPEN_CAMERA is entered again; the
                // current popup is cancelled rather than dismissed.
                Notifier.getInstance().removeListener(TYPE.SYSTEM_POPUP, this);
                if (mAlertPopup != null) {
                    mAlertPopup.cancel();
                }
            default:
                break;
        }
    }

    @Override
    public void onUpdate(final TYPE type, final Object data) {
        if (TYPE.SYSTEM_POPUP == type) {

            AlertPopup.Builder builder = new
                    AlertPopup.Builder(this.mParentView.getContext(), (ViewGroup)this.mParentView);
            // SYSTEM_POPUP data must be AlertPopupData, or this cast throws ClassCastException.
            builder.setAlertPopupData((AlertPopup.AlertPopupData)data);
            mAlertPopup = builder.create();
            mAlertPopup.showPopup(mOrientation);
        }
    }

    @Override
    public void rotate(int degree) {
        // super.rotate runs first so that mOrientation is updated before it is passed to the open
        // popup.
        super.rotate(degree);
        if (mAlertPopup != null) {
            mAlertPopup.setOrientation(mOrientation);
        }
    }
}
