/*
 * Closes the machine to RESET, denies the camera permission in the shadow application and
 * refreshes PermissionsManager, then restarts with INIT. The machine must stop in PERMISSIONS with
 * the start-up request code in its state data. Granting the permission, refreshing the manager and
 * sending PERMISSION_GRANTED must move it to INIT_OPEN_CAMERA, after which the camera is opened as
 * usual.
 */
package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;

import com.motorola.camera.Event;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.fsm.IState.EVENTS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Permissions: without the camera permission the start waits in PERMISSIONS with the start-up
 * request; once it is granted the camera opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest extends FsmTestBase {

    @Test
    public void startWaitsForTheCameraPermission() {
        mFsm.handleEvent(EVENTS.CLOSE_APP, null);
        runUntil(States.RESET);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Every change to the shadow's permissions is followed by updatePermissions, so the
        // manager is refreshed before the next event is sent.
        PermissionsManager.getInstance().updatePermissions(mActivity);

        mFsm.handleEvent(EVENTS.INIT, null);
        runUntil(States.PERMISSIONS);
        assertEquals(PermissionsManager.PERM_REQ_START_UP,
                ((Bundle) States.PERMISSIONS.getStateData()).getInt(PermissionsManager.PERM_REQUEST_CODE));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PermissionsManager.getInstance().updatePermissions(mActivity);
        mFsm.handleUIEvent(new Event(Event.ACTION.PERMISSION_GRANTED));
        // Checked straight after the event, with no looper run in between, so the move to
        // INIT_OPEN_CAMERA must happen inside handleUIEvent itself.
        assertEquals(States.INIT_OPEN_CAMERA, mFsm.getCurrentState());
        open();
    }
}
