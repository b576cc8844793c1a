/*
 * Restarts the machine with the camera disabled by device policy and checks that INIT ends in
 * ERROR. The test captures the system popup sent through the Notifier singleton and checks its
 * title and message. Sending ERROR_CLOSED then closes the camera. The policy is cleared and the
 * listener removed at the end, since both live beyond this test.
 */
package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.fsm.IState.EVENTS;
import com.motorola.camera.ui.v3.widgets.AlertPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Errors: a camera that cannot be opened ends in ERROR with the dialog that says why; its OK
 * button closes the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorActionsTest extends FsmTestBase {

    /**
     * Popup payloads in arrival order; the first one is taken to be the error dialog.
     */
    private final List<Object> mPopups = new ArrayList<>();
    private final Notifier.Listener mPopupListener = (type, data) -> mPopups.add(data);

    @Test
    public void disabledCameraShowsTheDisabledDialog() {
        // startCamera left the machine in IDLE, so it is closed first so that a new INIT can start
        // from RESET.
        mFsm.handleEvent(EVENTS.CLOSE_APP, null);
        runUntil(States.RESET);
        DevicePolicyManager dpm = (DevicePolicyManager) CameraApp.getInstance()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(CameraApp.getInstance(), "Admin");
        // The component must be an active admin in the shadow before it can disable the camera.
        shadowOf(dpm).setActiveAdmin(admin);
        dpm.setCameraDisabled(admin, true);
        // The listener is registered before INIT so that a popup sent while entering ERROR is not
        // missed.
        Notifier.getInstance().addListener(Notifier.TYPE.SYSTEM_POPUP, mPopupListener);

        mFsm.handleEvent(EVENTS.INIT, null);
        runUntil(States.ERROR);
        // Reaching ERROR does not mean the popup has been sent yet, so the test polls for it
        // separately.
        runUntil("the error dialog", () -> !mPopups.isEmpty());
        AlertPopup.AlertPopupData dialog = (AlertPopup.AlertPopupData) mPopups.get(0);
        assertEquals(R.string.dialog_camera_error_disabled_title, dialog.title);
        assertEquals(R.string.dialog_camera_error_disabled, dialog.message);

        // Its OK button closes the app.
        mFsm.handleEvent(EVENTS.ERROR_CLOSED, null);
        // The final state is CLOSE rather than RESET, because the test does not pump the looper
        // after ERROR_CLOSED.
        assertEquals(States.CLOSE, mFsm.getCurrentState());
        dpm.setCameraDisabled(admin, false);
        Notifier.getInstance().removeListener(Notifier.TYPE.SYSTEM_POPUP, mPopupListener);
    }
}
