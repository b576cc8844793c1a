/*
 * Registers the entry and exit callbacks for the TUTORIAL_FEEDBACK state. On entry, quick-draw is
 * switched on if it was off, and that is recorded in mTempEnableQuickCapture. Unless the state
 * data asks to keep the tutorial showing, a popup is then posted through Notifier. Each popup
 * button sends DIALOG_COMPLETE, and "turn it on" also clears the flag, so the exit callback
 * switches quick-draw back off only when the user declined. Any dismissal of the popup sets the
 * actions tutorial setting to false.
 */
package com.motorola.camera.fsm.actions;

import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.QuickDrawSetting;
import com.motorola.camera.ui.v3.widgets.AlertPopup;

public class TutorialFeedbackActions extends BaseActions {
    private static final String TAG = TutorialFeedbackActions.class.getSimpleName();

    /**
     * When used as the extra-data in a message that moves to TUTORIAL_FEEDBACK state,
     * the tutorial-hint will not appear
     */
    public static final String EXTRA_KEEP_TUTORIAL_SHOWING = "keep_tutorial_up";

    private static final int DIALOG_ALPHA = 210;

    /**
     * True while quick-draw was forced on only for this tutorial. The exit callback undoes the
     * change while this stays true, and the popup's "turn it on" button clears it so the setting
     * stays on.
     */
    private boolean mTempEnableQuickCapture;

    public TutorialFeedbackActions(CameraFSM fsm) {
        super(fsm);
    }

    @Override
    public void loadActions() {
        mCameraFSM.addStateCallbacks(States.TUTORIAL_FEEDBACK,
                new TutorialFeedbackOnEntry(mCameraFSM, States.TUTORIAL_FEEDBACK),
                new TutorialFeedbackOnExit(mCameraFSM, States.TUTORIAL_FEEDBACK));
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private class TutorialFeedbackOnEntry extends CameraStateOnEntryCallback {
        private TutorialFeedbackOnEntry(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            QuickDrawSetting qdSetting = CameraApp.getInstance().getSettings().getQuickDrawSetting();
            // Records whether quick-draw was off before it is forced on, because the popup's
            // button set and the exit callback both depend on this.
            mTempEnableQuickCapture = !qdSetting.getValue();
            if (mTempEnableQuickCapture) {
                qdSetting.setValueFromUI(true);
            }

            Bundle stateBundle = (Bundle)mState.getStateData();
            // A null bundle, or a bundle without the key (getBoolean then returns false), shows
            // the popup; only an explicit true suppresses it.
            boolean keepTutorialShowing = ((stateBundle != null) &&
                    (stateBundle.getBoolean(EXTRA_KEEP_TUTORIAL_SHOWING)));
            if (!keepTutorialShowing) {
                Notifier.getInstance().notify(Notifier.TYPE.SYSTEM_POPUP, getPopup());
            }
        }
    }

    private class TutorialFeedbackOnExit extends CameraStateOnExitCallback {
        private TutorialFeedbackOnExit(CameraFSM fsm, States state) {
            super(fsm, state);
        }

        @Override
        public void performAction() {
            QuickDrawSetting qdSetting = CameraApp.getInstance().getSettings().getQuickDrawSetting();
            // Reverts only a change made on entry, so a setting the user had already enabled is
            // never turned off here.
            if (mTempEnableQuickCapture) {
                qdSetting.setValueFromUI(false);
            }
            super.performAction();
        }
    }

    private AlertPopup.AlertPopupData getPopup() {
        AlertPopup.AlertPopupData popup = new AlertPopup.AlertPopupData();
        popup.title = R.string.dialog_actions_tutorial_title;
        popup.animDrawable = R.drawable.quickdraw_dialog_anim;
        popup.backgroundAlpha = DIALOG_ALPHA;
        popup.message = R.string.dialog_actions_tutorial_message;

        // Two buttons appear only when quick-draw was forced on. If it was already on, a single
        // "got it" button is shown, because there is nothing to accept or decline.
        if (mTempEnableQuickCapture) {
            popup.setNegativeButton(R.string.dialog_no_thanks,
                    dialog -> sendMessage(IState.EVENTS.DIALOG_COMPLETE));
            popup.setPositiveButton(R.string.dialog_turn_it_on, dialog -> {
                mTempEnableQuickCapture = false;
                sendMessage(IState.EVENTS.DIALOG_COMPLETE);
            });

        } else {
            popup.setPositiveButton(R.string.dialog_got_it,
                    dialog -> sendMessage(IState.EVENTS.DIALOG_COMPLETE));
        }

        // This runs on any dismissal, whichever button led to it, so the tutorial flag is cleared
        // once the popup has been seen.
        popup.setOnDismissListener(() -> CameraApp.getInstance().getSettings()
                .getActionsQdTutorialSetting().setValue(false));
        return popup;
    }

}
