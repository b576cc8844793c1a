/*
 * Lists the JPEG files in the camera folder and, when one is tapped, finds its MediaStore image
 * row and opens CameraFaceFilter on that content Uri. onCreate builds the name list once, and
 * onListItemClick indexes that same array by the tapped position. The click handler asks the media
 * scanner to scan the file, then resolves its Uri through getMediaUri by walking every external
 * image row for a matching path. If no row matches, nothing is launched.
 */
package com.motorola.Camera;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;

public class ImageTransformTest extends ListActivity {

    /**
     * Bare file names without the directory, in the order File.list returned them; each position
     * maps one to one onto a list row.
     */
    String[] pictureNameList;
    public static final String TAG = "ImageTransformUI";
    /**
     * Projection for getMediaUri: the row id is used to build the content Uri, and the path is
     * compared against the requested file.
     */
    private String imagecols[] = {
        MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dirP = new File("/sdcard/dcim/camera/");
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Only the exact suffixes .jpg and .JPG match, so a file ending in a mixed-case
                // suffix is not listed.
                return name.endsWith(".jpg") || name.endsWith(".JPG");
            }
        };

        pictureNameList = dirP.list(filter);
        // File.list returns null when the directory is missing or unreadable. An empty array keeps
        // the adapter and the click indexing working with zero rows.
        if (pictureNameList == null) {
            pictureNameList = new String[0];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, pictureNameList);
        setListAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * name is a full file path. The method queries all external images with no selection and
     * compares each row's DATA path to name, ignoring case. It returns EXTERNAL_CONTENT_URI with
     * the matching row's _ID appended, or null when the cursor is null, empty or has no match.
     */
    private Uri getMediaUri(String name) {
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Images.Media.MIME_TYPE + " IN (" + name + ")");

        ContentResolver cr = getContentResolver();
        Uri url = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        boolean foundURLColoum = false;

        Uri foundURI = null;

        Cursor cursor = cr.query(url, imagecols, null, null, null);

        if (cursor == null) {
            CameraGlobalTools.CameraLogd(TAG, "Camera:getMediaUri cursor is null");
            return null;
        }

        if (!cursor.moveToFirst()) {
            CameraGlobalTools.CameraLogd(TAG, "Camera:getMediaUri cursor moveToFirst false");
            cursor.close();
            return null;
        }

        String WHERE_URLCOLOUM = MediaStore.Images.Media._ID;
        String WHERE_NAMECOLOUM = MediaStore.Images.Media.DATA;

        // The do-while handles the first row, already positioned by moveToFirst, and stops right
        // after a match, so when two rows share a path the earliest one wins.
        do {
            int nameIndexm = cursor.getColumnIndex(WHERE_NAMECOLOUM);
            if (nameIndexm >= 0) {
                String pathname = cursor.getString(nameIndexm);

                CameraGlobalTools.CameraLogd(TAG, "Camera:getMediaUri " + nameIndexm
                        + "th path/name :" + pathname + "/" + name);

                if (pathname.compareToIgnoreCase(name) == 0) {
                    foundURLColoum = true;
                    long imageId = cursor.getLong(cursor.getColumnIndex(WHERE_URLCOLOUM));

                    CameraGlobalTools.CameraLogd(TAG, "Camera:same id" + imageId);
                    foundURI = ContentUris.withAppendedId(url, imageId);
                    CameraGlobalTools.CameraLogd(TAG, "Camera:same uri" + foundURI.toString());
                }
            }

        } while (cursor.moveToNext() && !foundURLColoum);

        cursor.close();
        return foundURI;
    }

    /**
     * start FaceFilter
     */

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        Uri uri = Uri.fromFile(new File(ImageManager.CAMERA_IMAGE_BUCKET_NAME + "/"
                + pictureNameList[position]));
        // The broadcast is asynchronous, so a file the scanner has not yet indexed may be absent
        // from the query below, and the tap then launches nothing.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        Intent i = new Intent(this, CameraFaceFilter.class);

        String picsourcepath = "/sdcard/dcim/camera/" + pictureNameList[position];
        Uri picinUri = getMediaUri(picsourcepath);
        CameraGlobalTools.CameraLogd(TAG, "onListItemClick " + pictureNameList[position]);

        if (picinUri == null) {
            CameraGlobalTools.CameraLogd(TAG, "Camera: URI is null" + pictureNameList[position]);
            return;
        }
        i.setData(picinUri);
        startActivity(i);
    }

}
