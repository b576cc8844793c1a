/*
 * Robolectric tests of the post-capture review screen. Each test starts it with a file URI and a
 * type string, "1" for the still written in writeCapture and "2" for a video, then presses keep or
 * cancel and checks the result code, whether the screen finishes and what happened to the files.
 * The video tests register either a frame or an exception for the file's path with the shadow
 * metadata retriever, so the screen's reading of the video succeeds or fails.
 */
package com.motorola.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostProcessingTest {
    private File mInput;
    private File mOutput;

    /**
     * Runs before each test and writes an 8 by 8 JPEG at quality 90 into the cache dir, so the
     * keep test has real bytes to compare; mOutput is only a target path and is not created here.
     */
    @Before
    public void writeCapture() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        mInput = new File(dir, "capture.jpg");
        mOutput = new File(dir, "output.jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(mInput)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private PostProcessing start() {
        // The output URI travels in MediaStore.EXTRA_OUTPUT, which is where the keep action must
        // copy the capture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostProcessing.class)
                .setDataAndType(Uri.fromFile(mInput), "1")
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mOutput));
        ActivityController<PostProcessing> controller =
                Robolectric.buildActivity(PostProcessing.class, intent);
        // setup takes the activity through create, start, resume and visible, so its buttons are
        // laid out and clickable when it returns.
        return controller.setup().get();
    }

    @Test
    public void keepCopiesTheCaptureToTheOutputAndReturnsOk() throws Exception {
        PostProcessing activity = start();
        activity.findViewById(R.id.selectphoto).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Uri.fromFile(mOutput), shadow.getResultIntent().getData());
        // A byte-for-byte comparison: the output must be an exact copy of the capture, not a
        // re-encoded image.
        assertArrayEquals(Files.readAllBytes(mInput.toPath()), Files.readAllBytes(mOutput.toPath()));
    }

    private PostProcessing startVideo(File video) throws Exception {
        // The file holds a single byte that is never parsed; the transform below maps any file
        // descriptor to this path, so the shadow retriever looks up whatever was registered for
        // it.
        Files.write(video.toPath(), new byte[] {0});
        DataSource.setFileDescriptorTransform((fd, offset) -> video.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostProcessing.class)
                .setDataAndType(Uri.fromFile(video), "2");
        return Robolectric.buildActivity(PostProcessing.class, intent).setup().get();
    }

    @Test
    public void cancelRemovesAVideoGivenByAFileUri() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture.mp4");
        // The frame registered for this path lets the screen read the video, so the screen stays
        // open.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), -1L,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        PostProcessing activity = startVideo(video);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.cancelphoto).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // For a file URI, cancel removes the file itself from disk.
        assertFalse(video.exists());
    }

    @Test
    public void aVideoThatCannotBeReadCancelsTheScreen() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.mp4");
        // The exception registered for the path makes the retriever fail, as it would on an
        // unsupported file.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video.getPath()),
                new IllegalArgumentException("unsupported"));
        PostProcessing activity = startVideo(video);

        // A video that cannot be read closes the screen at start with RESULT_CANCELED, before any
        // button is pressed.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancelRemovesTheCaptureAndReturnsCanceled() {
        PostProcessing activity = start();
        activity.findViewById(R.id.cancelphoto).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // For the still, the deletion is checked through the shadow resolver's record of deleted
        // URIs.
        assertTrue(shadowOf(activity.getContentResolver()).getDeletedUris()
                .contains(Uri.fromFile(mInput)));
    }
}
