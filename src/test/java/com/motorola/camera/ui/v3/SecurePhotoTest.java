/*
 * Starts the camera from the secure still-image intent while the lock screen is locked and secure,
 * and takes one picture. It then opens the secure gallery and deletes that picture with a drag,
 * checking each step against the media store's image table. Each wait polls either a camera state
 * or rows(), which counts that table's rows. The first-use wheel and gallery settings are set to
 * false before the launch, so the launch does not start at first-use screens.
 */
package com.motorola.camera.ui.v3;

import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.motorola.camera.Camera;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraDriver;
import com.motorola.camera.CameraHost;
import com.motorola.camera.Finger;
import com.motorola.camera.GlesDriver;
import com.motorola.camera.R;
import com.motorola.camera.fsm.States;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The camera started over the secure lock screen: its photo roll holds the pictures of this
 * session, and a picture in it is deleted by dragging it off the roll (across the roll: at the
 * UI's 90 degrees the roll runs along the screen's height, so the drag goes along its width).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlesDriver.class, CameraDriver.class})
public class SecurePhotoTest {

    @Test
    public void aVerticalDragDeletesThePictureTakenBehindTheLockScreen() throws Exception {
        // Both flags on the keyguard shadow must be set before the launch, because the secure
        // intent is meant to run behind a secure lock screen.
        KeyguardManager keyguard = RuntimeEnvironment.getApplication()
                .getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setKeyguardLocked(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        CameraApp.getInstance().getSettings().getFirstTimeWheelUseSetting().setValue(false);
        CameraApp.getInstance().getSettings().getFirstTimeGalleryUseSetting().setValue(false);
        CameraHost host = CameraHost.launch(
                new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE).setClassName(
                        RuntimeEnvironment.getApplication(), Camera.class.getName()), false);
        host.runUntil(States.IDLE);
        View preview = host.activity().findViewById(R.id.preview_surface);
        // Centre of the preview; with a 1080x1920 preview, x is 540 and y is 960.
        float x = preview.getWidth() / 2f;
        float y = preview.getHeight() / 2f;
        Finger finger = new Finger(host);

        // Half the centre height (480 in the example) puts the tap above the focus ring, so it
        // takes a picture rather than focusing.
        finger.tap(x, y / 2);
        host.deliverPicture(CameraHost.jpeg());
        // The picture counts as saved only once the media store holds its row; the test waits for
        // exactly one row.
        host.runUntil("the picture's row", () -> rows() == 1);
        // Returning to IDLE first means the gallery drag starts from the idle state and not from a
        // capture still being saved.
        host.runUntil(States.IDLE);
        // Runs down the screen's height from 0.2y to 1.6y (192 to 1536 in the example), which
        // pulls the gallery in from the top.
        finger.swipe(x, y * 0.2f, x, y * 1.6f);
        host.runFor(1000);
        host.runUntil(States.GALLERY_SECURE_PHOTO);

        // Runs across the width from 1.8x to 0.2x (972 to 108 in the example), which is across the
        // roll and so deletes the picture.
        finger.swipe(x * 1.8f, y, x * 0.2f, y, 10);
        host.runFor(1000);
        host.runUntil("the picture's row deleted", () -> rows() == 0);
    }

    // Queries every column of the external images table with no selection; try-with-resources
    // closes the cursor after its count is read.
    private static int rows() {
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return rows.getCount();
        }
    }
}
