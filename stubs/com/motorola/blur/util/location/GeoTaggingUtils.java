// Stand-in for the maker's location library com.motorola.blur.util.location.GeoTaggingUtils:
// gives the media item without its location (the row's latitude and longitude are cleared).
package com.motorola.blur.util.location;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public class GeoTaggingUtils {
    public static Uri getLocInfoRemovedUri(Context context, Uri uri) throws IOException {
        if (uri == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.putNull(MediaStore.Images.ImageColumns.LATITUDE);
        values.putNull(MediaStore.Images.ImageColumns.LONGITUDE);
        context.getContentResolver().update(uri, values, null, null);
        return uri;
    }
}
