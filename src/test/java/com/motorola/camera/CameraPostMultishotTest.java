/*
 * Drives the post-burst review screen and the face filter under Robolectric. The burst's shots
 * live in the static tmpuri array of CameraActivity, which the review screen reads and the delete
 * clears. The first test picks a shot, follows its face filter button into CameraFaceFilter, then
 * deletes the shot through a confirm dialog. The second runs the face filter with a shadowed face
 * detector and checks the copy it saves. The third checks the output name that
 * ArcsoftServiceClient derives.
 */
package com.motorola.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraPostMultishotTest {

    /**
     * tmpuri is static and lives as long as the process, so every slot is emptied after each test;
     * otherwise one test's shots would show up in the next test's review.
     */
    @After
    public void clearBurst() {
        java.util.Arrays.fill(CameraActivity.tmpuri, null);
    }

    @Test
    public void opensOnTheBurstAndItsButtonsActOnTheChosenShot() throws Exception {
        PhoneSetup.setUp();
        Robolectric.buildActivity(CameraActivity.class).setup();
        // Two shots fill slots 0 and 1. Slot 0 is the one clicked in the grid below, and it must
        // be null once the delete has run.
        CameraActivity.tmpuri[0] = Uri.fromFile(PhoneSetup.file(PhoneSetup.picture("shot1.jpg")));
        CameraActivity.tmpuri[1] = Uri.fromFile(PhoneSetup.file(PhoneSetup.picture("shot2.jpg")));

        CameraPostMultishot post = Robolectric.buildActivity(CameraPostMultishot.class).setup().get();
        GridView grid = (GridView) post.findViewById(R.id.image_gridview);
        // The grid's items are built into child views first, because only then can item 0 be
        // clicked; the click shows the blackout overlay.
        Shadows.shadowOf(grid).populateItems();
        Shadows.shadowOf(grid).performItemClick(0);
        assertEquals(View.VISIBLE, post.findViewById(R.id.blackout_multishot).getVisibility());

        post.findViewById(R.id.mfacefilter).performClick();
        // The face filter button starts an activity instead of changing the review, so the started
        // intent is read from the shadow and must name CameraFaceFilter.
        Intent filter = Shadows.shadowOf(post).getNextStartedActivity();
        assertEquals(CameraFaceFilter.class.getName(), filter.getComponent().getClassName());
        // the face filter opens on that shot; with no face found, save reports no change and closes
        CameraFaceFilter faceFilter = Robolectric.buildActivity(CameraFaceFilter.class, filter).setup().get();
        assertEquals(false, faceFilter.isFinishing());
        faceFilter.findViewById(R.id.save_ff).performClick();
        assertEquals(faceFilter.getString(R.string.nochange), ShadowToast.getTextOfLatestToast());
        assertEquals(true, faceFilter.isFinishing());

        // The delete first asks for confirmation. Idling lets the dialog show, the positive button
        // confirms, and idling again lets the deletion run before slot 0 is checked.
        post.findViewById(R.id.mdelete).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(CameraActivity.tmpuri[0]);
    }

    /**
     * FaceDetectorDriver answers findFaces here, and native graphics mode gives the bitmaps real
     * pixels to decode and draw.
     */
    @Test
    @Config(shadows = FaceDetectorDriver.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void faceFilterFindsTheFaceAndSavesItsResult() throws Exception {
        PhoneSetup.setUp();
        PhoneSetup.installFaceService();
        // The array holds one face as a triple of x, y and eyes' distance: midpoint (160, 100),
        // eyes 40 apart.
        FaceDetectorDriver.sFaces = new float[] { 160, 100, 40 };
        Uri picture = PhoneSetup.picture("face1.jpg");
        CameraFaceFilter filter = Robolectric.buildActivity(CameraFaceFilter.class, new Intent().setData(picture)).setup().get();
        // the face service is bound; face detection and the first effect follow
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // Save is followed by an idle so the save's posted work runs before finishing is checked.
        filter.findViewById(R.id.save_ff).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(true, filter.isFinishing());
        // the media scanner is told of the saved result
        Intent scan = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        // The saved result is a different file from the picture but has the same byte length.
        assertEquals(PhoneSetup.file(picture).length(), saved.length());
        assertEquals(false, saved.equals(PhoneSetup.file(picture)));
    }

    @Test
    public void faceFilterResultIsNamedAfterThePictureWithTheEffectSuffix() {
        String dir = Environment.getExternalStorageDirectory() + "/dcim/Camera/";
        ArcsoftServiceClient client = new ArcsoftServiceClient(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        // The client is given the picture's path and a 640 by 480 size, and MakeOutputFileName
        // builds its output name from that path.
        client.initService(dir + "IMG_0001.jpg", 640, 480);
        assertTrue(client.MakeOutputFileName(1));
        // For effect 1 the suffix SuffixFilter[1] goes between the base name and ".jpg", as in dir
        // + "IMG_0001" + suffix + ".jpg".
        assertEquals(dir + "IMG_0001" + CameraGlobalType.SuffixFilter[1] + ".jpg", client.getOutputPath());
    }
}
