/*
 * Holds one captured JPEG in a byte buffer, together with its capture record, an extra output URI
 * and a snap type, for image post-processing. processExif parses the buffer's backing array twice:
 * once for EXIF metadata and once for maker notes. It caches each result. getMetadata and
 * getMakerNotes return null until it has run, or when that parse failed. Capture time, location,
 * orientation and file locations come from the base class through the capture record.
 */
package com.motorola.camera.capturedmediadata;

import android.hardware.Camera;
import android.net.Uri;
import android.util.Log;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Metadata;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.BgProcessCallbackListener;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.makernotes.MakerNotes;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;

/**
 * This is used to gather information that is needed for image post processing.
 */
public class CapturedImageMediaData extends CapturedMediaData {
    private static final String TAG = CapturedImageMediaData.class.getSimpleName();

    private final ByteBuffer mByteBuffer;
    private final Uri mExtraOutputUri;
    private BgProcessCallbackListener.SnapType mSnapType;

    private Metadata mMetadata;
    private MakerNotes mMakerNotes;

    public CapturedImageMediaData(ByteBuffer byteBuffer,
            CaptureRecord captureRecord,
            Uri extraOutputUri) {
        // Callers that don't know the snap type get SnapType.UNKNOWN.
        this(byteBuffer, captureRecord, extraOutputUri, BgProcessCallbackListener.SnapType.UNKNOWN);
    }

    public CapturedImageMediaData(ByteBuffer byteBuffer,
            CaptureRecord captureRecord,
            Uri extraOutputUri,
            BgProcessCallbackListener.SnapType snapType) {
        super(captureRecord);

        mByteBuffer = byteBuffer;
        mExtraOutputUri = extraOutputUri;
        mSnapType = snapType;
    }

    /**
     * Attempt to process the EXIF data from the JPEG image captured.
     */
    public void processExif() {
        // The metadata is only read once.
        if (mMetadata != null) {
            // Only a non-null result stops the work here. When JPEG parsing failed, mMetadata
            // stays null, so a later call parses both the metadata and the maker notes again.
            return;
        }

        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.GET_MEDIA_DATA);
        }

        // The whole backing array is parsed, whatever the buffer's position and limit. array()
        // throws for a buffer without an accessible array.
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(mByteBuffer.array());
        Metadata metadata = null;
        try {
            metadata = JpegMetadataReader.readMetadata(inputStream);
        } catch (JpegProcessingException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "Failed to read exif info");
            }
        }
        mMetadata = metadata;

        /**
         * Attempting to process the maker notes needs to be enclosed in a try block
         * since processJpegForMakerNotes throws a RunTime exception if it fails.
         */
        MakerNotes makerNotes = new MakerNotes();
        try {
            makerNotes.processJpegForMakerNotes(mByteBuffer.array());
        }
        catch (RuntimeException e) {
            // A failed parse makes getMakerNotes return null rather than a partly filled object.
            makerNotes = null;
        }
        mMakerNotes = makerNotes;

        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.GET_MEDIA_DATA);
        }
    }

    public MakerNotes getMakerNotes() {
        return mMakerNotes;
    }

    public Metadata getMetadata() {
        return mMetadata;
    }

    public Uri getExtraOutputUri() {
        return mExtraOutputUri;
    }

    public ByteBuffer getByteBuffer() {
        return mByteBuffer;
    }

    public boolean isFrontCamera() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT == getCaptureRecord().mCameraId;
    }

    public BgProcessCallbackListener.SnapType getSnapType() {
        return mSnapType;
    }
}
