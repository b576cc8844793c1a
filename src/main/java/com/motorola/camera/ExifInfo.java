/*
 * Bundles a captured picture's storage Uri, location, orientation and taken time into public final
 * fields, which are set once by the constructor and cannot be reassigned.
 */
package com.motorola.camera;

import android.location.Location;
import android.net.Uri;

public class ExifInfo {
    public final Uri mStorageLocation;
    public final Location mLocation;
    public final int mOrientation;
    public final long mDateTimeTaken;

    public ExifInfo(Uri storageLocation, Location location, int orientation, long dateTimeTaken) {
        mStorageLocation = storageLocation;
        mLocation = location;
        mOrientation = orientation;
        mDateTimeTaken = dateTimeTaken;
    }
}
