package com.motorola.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraPostMultishotTest {

    /** A shot of the burst: its file, recorded in the media store. */
    private static File shot(String name) throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor c = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        c.moveToFirst();
        File file = new File(c.getString(0));
        c.close();
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @After
    public void clearBurst() {
        java.util.Arrays.fill(CameraActivity.tmpuri, null);
    }

    @Test
    public void opensOnTheBurstAndItsButtonsActOnTheChosenShot() throws Exception {
        PhoneSetup.setUp();
        Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity.tmpuri[0] = Uri.fromFile(shot("shot1.jpg"));
        CameraActivity.tmpuri[1] = Uri.fromFile(shot("shot2.jpg"));

        CameraPostMultishot post = Robolectric.buildActivity(CameraPostMultishot.class).setup().get();
        GridView grid = (GridView) post.findViewById(R.id.image_gridview);
        Shadows.shadowOf(grid).populateItems();
        Shadows.shadowOf(grid).performItemClick(0);
        assertEquals(View.VISIBLE, post.findViewById(R.id.blackout_multishot).getVisibility());

        post.findViewById(R.id.mfacefilter).performClick();
        Intent filter = Shadows.shadowOf(post).getNextStartedActivity();
        assertEquals(CameraFaceFilter.class.getName(), filter.getComponent().getClassName());
        // the face filter opens on that shot; with no face found, save reports no change and closes
        CameraFaceFilter faceFilter = Robolectric.buildActivity(CameraFaceFilter.class, filter).setup().get();
        assertEquals(false, faceFilter.isFinishing());
        faceFilter.findViewById(R.id.save_ff).performClick();
        assertEquals(faceFilter.getString(R.string.nochange), ShadowToast.getTextOfLatestToast());
        assertEquals(true, faceFilter.isFinishing());

        post.findViewById(R.id.mdelete).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(CameraActivity.tmpuri[0]);
    }
}
