/*
 * Starts the camera from intents through CameraHost and checks its lifecycle from outside, as a
 * user or a calling app would see it. The GlesDriver and CameraDriver shadows take the place of GL
 * and the camera hardware. Each test launches, runs the state machine until a named state or
 * condition, then acts through events, keys, broadcasts or taps. It then checks the activity's
 * result, views, files or MediaStore rows. approvedImageCapture is the shared path of the
 * capture-intent tests.
 */
package com.motorola.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import android.support.v4.view.ViewPager;

import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.detector.results.tidbit.Url;
import com.motorola.camera.fsm.States;
import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.ui.v3.widgets.gl.PreviewSurfaceView;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The program's start and end, run from an intent as Android runs them: Camera, Controller, the
 * camera state machine and the UI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlesDriver.class, CameraDriver.class})
public class CameraTest {

    @Test
    public void launcherOpensCameraAndShowsPreview() {
        // With false as the second argument the launch settles in IDLE; the first-start test
        // passes true and reaches FIRST_USE instead.
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), false);
        host.runUntil(States.IDLE);

        assertTrue(shadowOf(CameraHost.camera()).isPreviewing());
        Activity activity = host.activity();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_surface).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_record).getVisibility());
    }

    @Test
    public void pauseClosesCameraAndResumeOpensItAgain() {
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), false);
        host.runUntil(States.IDLE);

        // After leave the controller must report CLOSE, so the camera is shut while the activity
        // is away.
        host.leave();
        assertEquals(States.CLOSE, host.controller().getCameraState());

        host.mActivity.resume();
        // the window's surface comes back with the activity
        host.runGlThread();
        // Only after the GL thread has run can the state machine reach IDLE again and the preview
        // restart.
        host.runUntil(States.IDLE);
        assertTrue(shadowOf(CameraHost.camera()).isPreviewing());
    }

    /** The image-capture intent started, a picture taken and approved in its review. */
    private static CameraHost approvedImageCapture(Intent intent, byte[] picture) throws Exception {
        // The capture intent carries only an action, so the Camera class is set as its component
        // to start this activity directly.
        CameraHost host = CameraHost.launch(intent
                .setClassName(RuntimeEnvironment.getApplication(), Camera.class.getName()), false);
        host.runUntil(States.IDLE);

        // A SINGLE_TAP_UP with the shared tap bundle triggers the shot. For a capture intent the
        // state machine then stops in SS_REVIEW until approve is clicked.
        host.controller().dispatchEvent(new Event(Event.ACTION.SINGLE_TAP_UP, CapturesTest.tap()));
        host.deliverPicture(picture);
        host.runUntil(States.SS_REVIEW);
        host.activity().findViewById(R.id.review_approve).performClick();
        // Approving ends the activity, and runUntil keeps the program running until isFinishing
        // turns true, naming what it waits for.
        host.runUntil("the activity to finish", () -> host.activity().isFinishing());
        return host;
    }

    @Test
    public void imageCaptureIntentReturnsPictureWithOk() throws Exception {
        CameraHost host = approvedImageCapture(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CameraHost.jpeg());

        assertEquals(Activity.RESULT_OK, shadowOf(host.activity()).getResultCode());
        // With no EXTRA_OUTPUT the result is RESULT_OK and carries a "data" parcelable extra.
        assertNotNull(shadowOf(host.activity()).getResultIntent().getParcelableExtra("data"));
    }

    @Test
    public void imageCaptureIntentWritesOnlyTheCallersOutput() throws Exception {
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "output.jpg");
        byte[] picture = CameraHost.jpeg();
        CameraHost host = approvedImageCapture(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)), picture);

        assertEquals(Activity.RESULT_OK, shadowOf(host.activity()).getResultCode());
        // The caller's file must hold exactly the bytes the camera delivered.
        assertArrayEquals(picture, Files.readAllBytes(output.toPath()));
        // No rows in the external images table means the picture went only to the caller's file.
        try (Cursor rows = host.activity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void backLeavesCaptureIntentCanceled() {
        CameraHost host = CameraHost.launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .setClassName(RuntimeEnvironment.getApplication(), Camera.class.getName()), false);
        host.runUntil(States.IDLE);

        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The down comes first so the activity begins tracking the key. The up carries
        // FLAG_TRACKING because Activity acts on back only for a tracked, uncanceled up.
        host.activity().onKeyDown(KeyEvent.KEYCODE_BACK, down);
        KeyEvent up = KeyEvent.changeFlags(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK),
                down.getFlags() | KeyEvent.FLAG_TRACKING);
        host.activity().onKeyUp(KeyEvent.KEYCODE_BACK, up);

        assertTrue(host.activity().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host.activity()).getResultCode());
    }

    @Test
    public void inactivityTimeoutClosesTheCamera() {
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), false);
        host.runUntil(States.IDLE);
        int delay = host.activity().getResources()
                .getInteger(R.integer.setting_inactivity_timeout_value);

        // The clock is run to one millisecond before the timeout and then one millisecond more.
        // With a timeout of 120000, nothing happens at 119999 and the activity finishes at 120000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 1));
        assertFalse(host.activity().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        host.runUntil("the activity to finish", () -> host.activity().isFinishing());

        assertEquals(Activity.RESULT_CANCELED, shadowOf(host.activity()).getResultCode());
    }

    @Test
    public void detectedObjectShowsItsActions() {
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), false);
        host.runUntil(States.IDLE);
        // A tidbit with Url data is the detection result that the ALWAYS_AWARE event carries.
        Tidbit tidbit = new Tidbit(1);
        Url url = new Url();
        url.url = "http://www.example.com/";
        tidbit.mData = url;

        host.controller().dispatchEvent(new Event(Event.ACTION.ALWAYS_AWARE, tidbit));
        host.runUntil(States.ALWAYS_AWARE);
        // Idling runs the UI work posted on entering ALWAYS_AWARE, which is what makes the actions
        // view shown.
        shadowOf(Looper.getMainLooper()).idle();

        View actions = host.activity().findViewById(R.id.always_aware_actions);
        assertTrue(actions.isShown());
    }

    @Test
    public void deniedPermissionsCloseTheCamera() {
        // The third false leaves the launch waiting at the permission request, whose request code
        // is read back from the shadow.
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), false, false);
        int request = shadowOf(host.activity()).getLastRequestedPermission().requestCode;

        // The permission dialog covers the activity; the user denies.
        host.mActivity.pause();
        host.activity().onRequestPermissionsResult(request, PermissionsManager.PERMISSIONS,
                new int[PermissionsManager.PERMISSIONS.length]);
        host.mActivity.resume();

        // Once the activity resumes after the permission result, it finishes and leaves
        // RESULT_CANCELED.
        assertTrue(host.activity().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host.activity()).getResultCode());
    }

    @Test
    public void developerMenuReportsTheKpiOfACaptureAndShowsTheReports() throws Exception {
        // a developer's phone: the developer menu and its reports are on
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("developer@motorola.com", "com.google"));
        // This launch happens after the account is added, so the program finds the account when it
        // starts.
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), false);
        host.runUntil(States.IDLE);

        host.controller().dispatchEvent(new Event(Event.ACTION.SINGLE_TAP_UP, CapturesTest.tap()));
        host.deliverPicture(CameraHost.jpeg());
        // The report table is polled for exactly one row keyed SHOT_TO_SHOT_O. Each poll builds
        // its own selection bundle and closes its cursor in finally.
        host.runUntil("the shot to shot time in the KPI report", () -> {
            Bundle query = new Bundle();
            query.putString(InstrumentReportDBAccessor.ROW_SELECTION, "keytag = ?");
            query.putStringArray(InstrumentReportDBAccessor.SELECTION_ARGS,
                    new String[] {CameraKpi.KPI.SHOT_TO_SHOT_O.name()});
            android.database.Cursor rows = InstrumentReportDBAccessor.getInstance().queryData(query);
            try {
                return rows.getCount() == 1;
            } finally {
                rows.close();
            }
        });

        // The capture must be back in IDLE before the settings events are sent.
        host.runUntil(States.IDLE);
        // the debug menu is opened from the settings
        host.controller().dispatchEvent(new Event(Event.ACTION.FLING_RIGHT));
        // These three events run in order: fling to the settings, then settings opened, then the
        // debug menu. Together they reach DEBUG_UI.
        host.controller().dispatchEvent(new Event(Event.ACTION.SETTINGS_OPENED_FINISHED_ACTION));
        host.controller().dispatchEvent(new Event(Event.ACTION.DEBUG_MENU));
        host.runUntil(States.DEBUG_UI);
        ViewPager pager = (ViewPager) host.activity().findViewById(R.id.debug_ui_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The debug pager is expected to hold seven pages.
        assertEquals(7, pager.getAdapter().getCount());
    }

    @Test
    public void localCameraEventTakesAPicture() throws Exception {
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), false);
        host.runUntil(States.IDLE);

        // The local broadcast sends the action as an ordinal, and SINGLE_TAP_UP makes
        // LocalReceiver take a picture. The test passes if deliverPicture completes.
        android.support.v4.content.LocalBroadcastManager.getInstance(host.activity())
                .sendBroadcast(new Intent(LocalReceiver.CAMERA_EVENT).putExtra(
                        LocalReceiver.EXTRA_ACTION, Event.ACTION.SINGLE_TAP_UP.ordinal()));
        host.deliverPicture(CameraHost.jpeg());
    }

    @Test
    public void batterySaverLimitsFeaturesWhileTheCameraRuns() {
        // a fresh process: no limiter runs yet
        ReflectionHelpers.setStaticField(FeatureLimiter.class, "mRefCnt", 0);
        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.POWER_SERVICE);
        // Power save is turned on before the launch, so by IDLE face detection must already be
        // limited.
        shadowOf(power).setIsPowerSaveMode(true);
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), false);
        host.runUntil(States.IDLE);
        assertTrue(FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.FACE_DETECTION));

        // paused, the camera no longer follows the saver
        host.mActivity.pause();
        // The broadcast reports power save turned off while the activity is paused, yet face
        // detection must stay limited.
        shadowOf(power).setIsPowerSaveMode(false);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.FACE_DETECTION));
    }

    @Test
    public void finishingTheHelpOfAFirstStartLeavesThePreviewToATap() throws Exception {
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), true);
        host.runUntil(States.FIRST_USE);
        PreviewSurfaceView preview = (PreviewSurfaceView) host.activity().findViewById(R.id.preview_surface);
        // Reflection reads the help screens' nine-patch texture, whose visibility tells whether a
        // help page is still up.
        Texture next = ReflectionHelpers.getField(preview.getTextureManager()
                .getComponent(TextureManager.DrawOrder.HELP_SCREENS), "mNinePatchTexture");
        Finger finger = new Finger(host);
        // At most six pages are tapped, stopping early once the texture hides. Each texture center
        // is measured from the preview's middle with y pointing up, so the tap is at width/2 + x,
        // height/2 − y. For a 1080 by 1920 preview and a center of (100, −600), the tap lands at
        // (640, 1560).
        for (int page = 0; page < 6 && next.isVisible(); page++) {
            RectWrapper at = next.getRect();
            finger.tap(preview.getWidth() / 2f + at.centerX(), preview.getHeight() / 2f - at.centerY());
            shadowOf(Looper.getMainLooper()).idle();
        }
        host.runUntil(States.IDLE);
        assertFalse(next.isVisible());

        // above the focus ring, which is a control of its own in the middle
        finger.tap(preview.getWidth() / 2f, preview.getHeight() / 4f);
        // A picture delivered after this tap shows that the tap started a capture once the help
        // was done.
        host.deliverPicture(CameraHost.jpeg());
    }
}
