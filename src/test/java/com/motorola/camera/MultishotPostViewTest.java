/*
 * Robolectric test of deleting one shot from a burst. The burst's URIs reach the post-view grid in
 * an intent extra, and a grid click opens the single-image screen for result. That screen's delete
 * result is then fed back to the grid by hand. The picture helper is also used by other tests to
 * get a media store URI.
 */
package com.motorola.Camera;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MultishotPostViewTest {

    /** A shot of the burst, as the camera records it in the media store. */
    static Uri picture(String name) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Only a display name and MIME type are set and no image bytes are written, unlike
        // PhoneSetup.picture.
        return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void deletingOneShotRemovesItFromTheBurst() {
        ArrayList<Uri> burst = new ArrayList<Uri>();
        burst.add(picture("shot1.jpg"));
        burst.add(picture("shot2.jpg"));
        Uri first = burst.get(0);
        // The extra key is the string the post-view screen reads the burst list from.
        Intent intent = new Intent().putParcelableArrayListExtra("com.motorola.Camera.MultishotPostViewList", burst);
        MultishotPostView post = Robolectric.buildActivity(MultishotPostView.class, intent).setup().get();
        GridView grid = (GridView) post.findViewById(R.id.postmultishotGrid);
        // One grid cell for each URI in the burst.
        assertEquals(2, grid.getAdapter().getCount());

        // Clicking position 1 must open the single-image screen with the second URI as its
        // selected image.
        Shadows.shadowOf(grid).performItemClick(1);
        ShadowActivity.IntentForResult single = Shadows.shadowOf(post).getNextStartedActivityForResult();
        assertEquals(burst.get(1), single.intent.getParcelableExtra("com.motorola.Camera.selectedImage"));

        MultishotPostSelectSingleImage one = Robolectric.buildActivity(MultishotPostSelectSingleImage.class, single.intent).setup().get();
        // ACTION_DELETE serves as a view id on the single-image screen.
        one.findViewById(MultishotPostSelectSingleImage.ACTION_DELETE).performClick();
        ShadowActivity shadowOne = Shadows.shadowOf(one);
        assertEquals(Activity.RESULT_OK, shadowOne.getResultCode());
        // Robolectric does not route results between activities by itself, so the single screen's
        // result code and intent are handed to the post view here.
        Shadows.shadowOf(post).receiveResult(single.intent, shadowOne.getResultCode(), shadowOne.getResultIntent());

        // Deleting the second shot leaves one cell, and the first URI is still at index 0 of the
        // test's list.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(first, burst.get(0));
        // the shot itself is gone from the media store
        Cursor c = post.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // Two rows were inserted, so a count of one means the delete reached the media store.
        assertEquals(1, c.getCount());
        c.close();
    }
}
