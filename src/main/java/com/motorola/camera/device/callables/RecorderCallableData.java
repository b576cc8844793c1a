/*
 * Holds the options for one recording: output Uri, orientation, capture rate, max file size, flip
 * flag, GPS location and CamcorderProfile. Values can be set until build() is called; after that
 * every setter silently ignores its argument, so the object is effectively frozen. Defaults are an
 * empty Uri and the high-quality profile, with zero numbers, no flip and a null location. toString
 * prints every field on one line for logging.
 */
package com.motorola.camera.device.callables;

import android.location.Location;
import android.media.CamcorderProfile;
import android.net.Uri;

import java.util.Locale;

public class RecorderCallableData {

   /**
    * Set only by build() and never cleared, so freezing is one-way and setting a value afterwards
    * gives no error.
    */
   private boolean mIsBuilt = false;
   private Uri mFilename;
   private int mOrientation;
   private double mCaptureRate;
   private long mMaxFileSize;
   private boolean mVideoFlip;
   private Location mLocation;
   private CamcorderProfile mProfile;

   public RecorderCallableData() {
       mFilename = Uri.EMPTY;
       // CamcorderProfile.get(quality) returns the profile for the first back-facing camera, so
       // callers recording from another camera need setProfile before build().
       mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
       return;
   }

   /**
    * Calling build() more than once changes nothing further.
    */
   public void build() {
       mIsBuilt = true;
       return;
   }

   public Uri getFilename() {
       return mFilename;
   }

   public void setFilename(Uri uri) {
       // Every setter follows this guard: before build() it stores the value, after build() the
       // call is dropped without notice.
       if (!mIsBuilt) {
           mFilename = uri;
       }
       return;
   }

   public int getOrientation() {
       return mOrientation;
   }

   public void setOrientation(int orientation) {
       if (!mIsBuilt) {
           mOrientation = orientation;
       }
       return;
   }

   public long getMaxFileSize() {
       return mMaxFileSize;
   }

   public void setMaxFileSize(long fileSize) {
       if (!mIsBuilt) {
           mMaxFileSize = fileSize;
       }
       return;
   }

   public boolean hasVideoFlip() {
       return mVideoFlip;
   }

   public void setVideoFlip(boolean videoFlip) {
       if (!mIsBuilt) {
           mVideoFlip = videoFlip;
       }
       return;
   }

   public Location getGpsLocation() {
       return mLocation;
   }

   public void setGpsLocation(Location location) {
       if (!mIsBuilt) {
           mLocation = location;
       }
       return;
   }

   public CamcorderProfile getProfile() {
       return mProfile;
   }

   public void setProfile(CamcorderProfile profile) {
       if (!mIsBuilt) {
           mProfile = profile;
       }
       return;
   }

   public double getCaptureRate() {
       return mCaptureRate;
   }

   public void setCaptureRate(double captureRate) {
       if (!mIsBuilt) {
           mCaptureRate = captureRate;
       }
       return;
   }

   @Override
   public String toString() {
       // Locale.US keeps number formatting fixed across device locales. Location prints as
       // "lat,lng" or null, but mProfile is read field by field, so a null profile set before
       // build() makes this throw NullPointerException.
       return String.format(Locale.US,
             "RecorderData "
             + "[ori=%s,gps=(%s),profile="
             +   "{quality=%s,duration=%s,format=%s,"
             +   "video="
             +     "{codec=%s,bitRate=%s,frameRate=%s,frameWidth=%s,frameHeight=%s},"
             +   "audio="
             +     "{codec=%s,bitRate=%s,sameRate=%s,channels=%s}},"
             +   "captureRate=%s,"
             +   "fileSize=%s,"
             +   "videoFlip=%s,"
             +   "fileName=%s]",
             //RecorderData
             mOrientation,
             mLocation != null ? mLocation.getLatitude() + "," + mLocation.getLongitude() : null,
             //Profile
             mProfile.quality, mProfile.duration, mProfile.fileFormat,
             mProfile.videoCodec, mProfile.videoBitRate,
                 mProfile.videoFrameRate, mProfile.videoFrameWidth, mProfile.videoFrameHeight,
             mProfile.audioCodec, mProfile.audioBitRate,
                 mProfile.audioSampleRate, mProfile.audioChannels,
             //Rest of data
             mCaptureRate, mMaxFileSize, mVideoFlip, mFilename);
   }

}
