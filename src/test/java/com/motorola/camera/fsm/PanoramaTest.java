package com.motorola.camera.fsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Panorama: switched on in the settings wheel, a tap starts the sweep, the camera's preview
 * frames go to the mosaic, a second tap stops it, the stitched JPEG is saved and the machine
 * returns to IDLE.
 */
@RunWith(RobolectricTestRunner.class)
public class PanoramaTest extends FsmTestBase {

    @Test
    public void sweepIsStitchedAndSaved() throws Exception {
        AppSettings settings = CameraApp.getInstance().getSettings();
        CameraApp.getInstance().getSaveHelper().addSaveListener(mSaveListener);
        // A user who has seen the touch-to-focus help.
        settings.getFirstTimeDtfeSetting().setValue(false);

        // The settings wheel: open, toggle panorama on, close.
        mFsm.handleUIEvent(new Event(Event.ACTION.FLING_RIGHT));
        mFsm.handleUIEvent(new Event(Event.ACTION.SETTINGS_OPENED_FINISHED_ACTION));
        mFsm.handleUIEvent(new Event(Event.ACTION.SINGLE_TAP_UP, new Bundle()));
        settings.getPanoramaSetting().setValueFromUI(true);
        mFsm.handleUIEvent(new Event(Event.ACTION.SETTINGS_WHEEL_UPDATE_PARAMS,
                settings.getPanoramaSetting().getUpdateType()));
        runUntil(States.SETTINGS_CHANGING_UPDATE_BUTTONS);
        mFsm.handleUIEvent(new Event(Event.ACTION.SETTINGS_WHEEL_DRAW_FINISHED_ACTION));
        mFsm.handleUIEvent(new Event(Event.ACTION.BACK_KEY));
        mFsm.handleUIEvent(new Event(Event.ACTION.SETTINGS_CLOSED_FINISHED_ACTION));
        runUntil(States.IDLE);

        mFsm.handleUIEvent(new Event(Event.ACTION.SINGLE_TAP_UP, tap()));
        // the machine may pass PANO_INIT before the loop looks
        runUntil("PANO_INIT", () -> mEntered.contains(States.PANO_INIT));
        Camera.PreviewCallback frames = panoramaCallback();
        assertEquals(States.PANO_CAPTURE, mFsm.getCurrentState());

        PreviewSize size = settings.getPreviewSizeSetting().getValue();
        int format = settings.getPreviewFormatSetting().getValue();
        for (int i = 0; i < 3; i++) {
            byte[] frame = new byte[size.width * size.height
                    * ImageFormat.getBitsPerPixel(format) / 8];
            java.util.Arrays.fill(frame, (byte) (40 + 60 * i));
            frames.onPreviewFrame(frame, camera());
        }
        mFsm.handleUIEvent(new Event(Event.ACTION.SINGLE_TAP_UP, tap()));
        runUntil(States.IDLE);

        assertTrue(mEntered.contains(States.PANO_SAVING));
        runUntil("the panorama saved", () -> !mSaved.isEmpty());
        try (InputStream in = new FileInputStream(mSaved.get(0).getFileName())) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        assertEquals(0, mFsm.getFsmData().captureRecordSize());
    }

    /**
     * Waits, without answering previews itself, for the sweep to set its buffered preview
     * callback on the camera, and takes it: from then on only the test delivers frames, as the
     * driver would.
     */
    private Camera.PreviewCallback panoramaCallback() throws Exception {
        Field field = ShadowCamera.class.getDeclaredField("previewCallback");
        field.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Camera camera = camera();
            Object callback = (camera == null) ? null : field.get(shadowOf(camera));
            if ((callback != null) && (mFsm.getCurrentState() == States.PANO_CAPTURE)) {
                field.set(shadowOf(camera), null);
                return (Camera.PreviewCallback) callback;
            }
            if (System.currentTimeMillis() > end) {
                fail("no panorama preview callback, in " + mFsm.getCurrentState() + " after " + mEntered);
            }
            Thread.sleep(2);
        }
    }
}
