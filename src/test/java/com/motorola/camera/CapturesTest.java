package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.PointF;
import android.os.Bundle;
import android.provider.MediaStore;

import com.motorola.camera.fsm.States;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Pictures taken in the started program, each kept in its own file with its own MediaStore row.
 * A process saves through one MediaStore client, so each test class takes the pictures of one
 * test (see CaptureBurstTest, PostCaptureCheckinTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlesDriver.class, CameraDriver.class})
public class CapturesTest {

    /** The program started and idle, at the start of a second, so the captures share it. */
    static CameraHost start() throws InterruptedException {
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), false);
        host.runUntil(States.IDLE);
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        return host;
    }

    static Bundle tap() {
        Bundle tap = new Bundle();
        tap.putParcelable("location", new PointF(100, 100));
        tap.putSerializable("capture_trigger", Event.TriggerType.KEY);
        return tap;
    }

    /** The MediaStore has a row per picture, each naming a file of its own in the camera folder. */
    static void assertEachInItsOwnFile(CameraHost host, int pictures) {
        Set<String> names = new HashSet<>();
        host.runUntil(pictures + " rows", () -> {
            names.clear();
            try (Cursor rows = host.activity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
                while (rows.moveToNext()) {
                    names.add(rows.getString(rows.getColumnIndexOrThrow(
                            MediaStore.Images.Media.DISPLAY_NAME)));
                }
                return rows.getCount() == pictures;
            }
        });
        assertEquals(pictures, names.size());
        String folder = CameraApp.getInstance().getSaveHelper().getStoragePath().getPath();
        for (String name : names) {
            assertTrue(name, new File(folder, name).isFile());
        }
    }

    @Test
    public void twoTapsInOneSecondLeaveTwoFilesAndRows() throws Exception {
        CameraHost host = start();
        for (int i = 0; i < 2; i++) {
            host.controller().dispatchEvent(new Event(Event.ACTION.SINGLE_TAP_UP, tap()));
            host.deliverPicture(CameraHost.jpeg());
            host.runUntil(States.IDLE);
        }
        assertEachInItsOwnFile(host, 2);
    }
}
