package com.motorola.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.PointF;
import android.os.Bundle;
import android.provider.MediaStore;

import com.motorola.camera.fsm.States;
import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.ui.v3.widgets.gl.PreviewSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pictures taken in the started program, each kept in its own file with its own MediaStore row.
 * A process saves through one MediaStore client, so each test class takes the pictures of one
 * test (see CaptureBurstTest, PostCaptureCheckinTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlesDriver.class, CameraDriver.class})
public class CapturesTest {

    /** What the program hands on of each save (the save helper holds its listeners weakly). */
    static final List<CameraData> SAVED = new CopyOnWriteArrayList<>();
    private static final SaveHelper.SavingCompleteNotifier SAVES = new SaveHelper.SavingCompleteNotifier() {
        @Override
        public void onSaveComplete(CameraData file) {
            SAVED.add(file);
        }

        @Override
        public void onSaveError(CameraData file) {
        }
    };

    /** The program started and idle, at the start of a second, so the captures share it. */
    static CameraHost start() throws InterruptedException {
        CameraHost host = CameraHost.launch(CameraHost.launcherIntent(), false);
        host.runUntil(States.IDLE);
        CameraApp.getInstance().getSaveHelper().addSaveListener(SAVES);
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        return host;
    }

    static Bundle tap() {
        Bundle tap = new Bundle();
        tap.putParcelable("location", new PointF(100, 100));
        tap.putSerializable("capture_trigger", Event.TriggerType.KEY);
        return tap;
    }

    /** A picture as the camera gives it, told apart from the others by a byte after its end. */
    static byte[] picture(int number) throws Exception {
        byte[] jpeg = CameraHost.jpeg();
        byte[] picture = Arrays.copyOf(jpeg, jpeg.length + 1);
        picture[jpeg.length] = (byte) number;
        return picture;
    }

    /**
     * Each picture, in the order taken, has a MediaStore row of its own whose Uri opens to the
     * bytes the camera gave; the save hands on the file that row names.
     */
    static void assertEachInItsOwnRow(CameraHost host, List<byte[]> pictures) throws Exception {
        host.runUntil(pictures.size() + " saves", () -> SAVED.size() == pictures.size());
        ContentResolver resolver = host.activity().getContentResolver();
        Set<String> files = new HashSet<>();
        for (int i = 0; i < pictures.size(); i++) {
            CameraData saved = SAVED.get(i);
            try (Cursor row = resolver.query(saved.getUri(),
                    new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                row.moveToFirst();
                assertEquals(row.getString(0), saved.getFileName());
            }
            try (InputStream in = resolver.openInputStream(saved.getUri())) {
                assertArrayEquals(pictures.get(i), in.readAllBytes());
            }
            files.add(saved.getFileName());
        }
        assertEquals(pictures.size(), files.size());
        try (Cursor rows = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(pictures.size(), rows.getCount());
        }
    }

    @Test
    public void twoTapsInOneSecondLeaveTwoFilesAndRows() throws Exception {
        CameraHost host = start();
        PreviewSurfaceView preview = (PreviewSurfaceView) host.activity().findViewById(R.id.preview_surface);
        Finger finger = new Finger(host);
        List<byte[]> pictures = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // above the focus ring, which is a control of its own in the middle
            finger.tap(preview.getWidth() / 2f, preview.getHeight() / 4f);
            pictures.add(picture(i));
            host.deliverPicture(pictures.get(i));
            host.runUntil(States.IDLE);
        }
        assertEachInItsOwnRow(host, pictures);
    }
}
