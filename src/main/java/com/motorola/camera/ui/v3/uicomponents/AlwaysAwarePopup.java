/*
 * Introduces the AlwaysAware feature in a popup: when the camera state machine enters IDLE,
 * showAlwaysAwarePopup runs at most once per camera session, guarded by mAADialogShown, which is
 * cleared again on CLOSE. It reads the AlwaysAware support setting and a persisted countdown
 * setting, then does one of three things: it retires the countdown, decrements it, or builds a
 * dialog view. In that view a scan bar sweeps repeatedly over a level-list image of codes that
 * changes on each sweep. The dialog is handed to the Notifier as a system popup rather than shown
 * directly.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AlwaysAwarePopupSetting;
import com.motorola.camera.settings.AlwaysAwareSupported;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.ui.v3.widgets.AlertPopup;

/**
 * Shows a popup with an animated scan preview that introduces the AlwaysAware feature,
 * once per camera session when the idle state is reached.
 */
public class AlwaysAwarePopup extends AbstractComponent {
    private final static int SCAN_START_OFFSET = 500;
    private final static int SCAN_PASS_DURATION = 1000;
    private final static int FADE_DURATION = 200;
    private final static int SLIDE_QRCODE = 0;
    private final static int SLIDE_BARCODE = 1;
    private final static int SLIDE_BCARD = 2;

    /**
     * Per-session guard; it is set before the popup decision is made, so the whole check runs once
     * per session whatever the outcome.
     */
    private boolean mAADialogShown = false;
    private View mView;

    public AlwaysAwarePopup(View view, EventListener eventListener) {
        super(view, eventListener);
        mView = view;
    }

    @Override
    public void enableClick() {
        // no-op
    }

    @Override
    public void disableClick() {
        // no-op
    }

    @Override
    public void onCameraStateEntry(States state) {
        super.onCameraStateEntry(state);
        switch (state) {
        case IDLE:
            // Because the guard is set even when nothing is shown, the countdown drops by at most
            // one per session, not once per return to IDLE.
            if (!mAADialogShown) {
                showAlwaysAwarePopup();
            }
            break;
        case CLOSE:
            mAADialogShown = false;
            break;
        default:
            break;
        }
    }

    private void showAlwaysAwarePopup() {
        AppSettings appSettings = CameraApp.getInstance().getSettings();
        mAADialogShown = true;
        final AlwaysAwareSupported alwaysAwareSupported = appSettings.getAlwaysAwareSupported();
        // This flag both selects the dialog message and decides whether the business-card slide
        // joins the image cycle.
        final boolean bcardSupported = alwaysAwareSupported.isSupported(SLIDE_BCARD);
        // Countdown setting: 0 shows the popup now, a positive value is decremented,
        // -1 means the popup is not shown again
        final AlwaysAwarePopupSetting aaPopupSetting = appSettings.getAlwaysAwarePopupSetting();
        final int aaPopupNumber = aaPopupSetting.getValue();
        // A support value of 0 retires the countdown, so the popup never appears on later sessions
        // either.
        if (alwaysAwareSupported.getValue() == 0) {
            aaPopupSetting.setValue(AlwaysAwarePopupSetting.VALUE_DONE);
        } else if (aaPopupNumber == AlwaysAwarePopupSetting.VALUE_SHOW){
            // Retiring the countdown before building the dialog means the popup is shown only
            // once, even if this session ends before it is dismissed.
            aaPopupSetting.setValue(AlwaysAwarePopupSetting.VALUE_DONE);
            final LayoutInflater inflater = (LayoutInflater)
                    mView.getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.aa_dialog_anim, null);
            final ImageView imageView = (ImageView) dialogView.findViewById(R.id.codesAnim);
            final LevelListDrawable codesDrawable = (LevelListDrawable) imageView.getDrawable();
            codesDrawable.setEnterFadeDuration(FADE_DURATION);
            codesDrawable.setExitFadeDuration(FADE_DURATION);
            final ImageView scanBarImage = (ImageView) dialogView.findViewById(R.id.scanBar);
            // X stays fixed; Y runs from -10% to 110% of the parent's height, so the bar enters
            // from above and leaves below the parent (for a 200px parent, from -20px to 220px).
            Animation scanAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, -0.1f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 1.1f);
            // The first sweep waits 500 ms, and each sweep takes 1000 ms and restarts forever, so
            // the code image changes about once a second.
            scanAnimation.setStartOffset(SCAN_START_OFFSET);
            scanAnimation.setDuration(SCAN_PASS_DURATION);
            scanAnimation.setRepeatMode(Animation.RESTART);
            scanAnimation.setRepeatCount(Animation.INFINITE);
            scanAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // unused
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // advance to the next code image on each scan pass
                    switch (codesDrawable.getLevel()) {
                    case SLIDE_QRCODE:
                        codesDrawable.setLevel(SLIDE_BARCODE);
                        break;
                    case SLIDE_BARCODE:
                        codesDrawable.setLevel(
                                bcardSupported ? SLIDE_BCARD : SLIDE_QRCODE);
                        break;
                    case SLIDE_BCARD:
                        codesDrawable.setLevel(SLIDE_QRCODE);
                        break;
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // unused
                }

            });
            scanBarImage.setAnimation(scanAnimation);
            scanBarImage.startAnimation(scanAnimation);
            final AlertPopup.AlertPopupData aaDialog = new AlertPopup.AlertPopupData();
            aaDialog.title = R.string.aware_popup_title;
            aaDialog.message =
                    bcardSupported ? R.string.aware_popup_message : R.string.aware_popup_message_no_bcr;
            aaDialog.view = dialogView;
            // The OK listener does nothing of its own; the button only needs to exist.
            aaDialog.setPositiveButton(R.string.dialog_ok, new AlertPopup.OnClickListener() {
                @Override
                public void onClick(AlertPopup dialog) {
                    // no-op
                }
            });
            // Display is delegated to whatever handles SYSTEM_POPUP notifications; this class
            // keeps no reference to the dialog.
            Notifier.getInstance().notify(Notifier.TYPE.SYSTEM_POPUP, aaDialog);
        } else if (aaPopupNumber > 0) {
            // A positive count loses one per session. For example, 2 becomes 1, then 0 in the next
            // session, and the popup shows in the session after that. Values below zero are left
            // as they are.
            aaPopupSetting.setValue(aaPopupNumber - 1);
        }
    }

}
