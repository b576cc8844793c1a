/*
 * Immutable holder that groups a storage location string, a captured Location, an orientation and
 * a taken time, all set once in the constructor.
 */
package com.motorola.camera.modes.panorama;

import android.location.Location;

public class ExifInfo {
    public final String mStorageLocation;
    public final Location mLocation;
    public final int mOrientation;
    public final long mDateTimeTaken;

    public ExifInfo(String location, Location capturedLocation, int capturedOrientation, long takenTime) {
        mStorageLocation = location;
        mLocation = capturedLocation;
        mOrientation = capturedOrientation;
        mDateTimeTaken = takenTime;
    }
}
