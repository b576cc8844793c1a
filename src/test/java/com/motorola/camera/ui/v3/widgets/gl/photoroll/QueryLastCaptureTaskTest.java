/*
 * Checks the query for the latest capture against the fake media store. With nothing stored it
 * gives null. With photos and a video in the camera bucket it picks the newest by date taken and
 * skips a newer file from another bucket. After that photo is deleted, the video becomes the
 * latest. The tasks' doInBackground is called directly, so the work runs on the test thread.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.saving.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryLastCaptureTaskTest {
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        // Registers the fake under the media authority, so the MediaStore URIs below reach it
        // through the app's resolver.
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        mResolver = CameraApp.getInstance().getContentResolver();
    }

    /**
     * Inserts one row into the given table and returns its content URI; the Images column names
     * serve for the video table too, since the fake gives both tables the same columns.
     */
    private Uri add(Uri table, String bucket, long dateTaken, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.BUCKET_ID, bucket);
        return mResolver.insert(table, values);
    }

    @Test
    public void lastCaptureIsTheNewestOfTheCameraFolderAndADeletedPhotoIsGone() throws Exception {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        assertNull(new QueryLastCaptureTask(CameraApp.getInstance()).doInBackground());

        add(images, Storage.BUCKET_ID, 100, "/DCIM/Camera/a.jpg");
        Uri newest = add(images, Storage.BUCKET_ID, 300, "/DCIM/Camera/b.jpg");
        add(videos, Storage.BUCKET_ID, 200, "/DCIM/Camera/c.mp4");
        // Newest of all by date, but its bucket is not Storage.BUCKET_ID, so it must not be
        // picked.
        add(images, "elsewhere", 900, "/Download/d.jpg");

        // In the camera bucket the dates are 100, 300 and 200, so b.jpg at 300 wins; its data type
        // is expected to be 0, and the video's to be 1 further on.
        CameraData last = new QueryLastCaptureTask(CameraApp.getInstance()).doInBackground();
        assertEquals(newest, last.getUri());
        assertEquals(0, last.getDataType());

        // Deleting b.jpg leaves c.mp4 at 200 newer than a.jpg at 100, so the video becomes the
        // latest.
        assertEquals(true, new DeletePhotoTask(last).doInBackground());
        last = new QueryLastCaptureTask(CameraApp.getInstance()).doInBackground();
        assertEquals("/DCIM/Camera/c.mp4", last.getFileName());
        assertEquals(1, last.getDataType());
    }
}
