package com.motorola.camera.detector.runnables;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.android.camera.Mosaic;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.AlwaysAwareData;
import com.motorola.camera.detector.Detector;
import com.motorola.camera.detector.MergedResult;
import com.motorola.camera.detector.OnMergeCallback;
import com.motorola.camera.detector.ScanningEngine;
import com.motorola.camera.detector.results.ZxingResultParser;
import com.motorola.camera.detector.results.tidbit.Tidbit;

import java.nio.ByteBuffer;

/**
 * Scans a frame with the given reader, retrying on a rotated copy, and only builds a tidbit when
 * the decoded text equals the last merged result's text.
 */
public class ZxingDetectorRunnable extends DetectorRunnable<Result> {
    private static final String TAG = ZxingDetectorRunnable.class.getSimpleName();

    private final MultiFormatReader mReader;

    private OnMergeCallback mMergeCallback;

    private Result mLastResult;

    /**
     * Boolean that allows us to inform the parser to correct points that were
     * found by rotating the image
     */
    private boolean mUsedRotatedFrame;

    /**
     * Creates a new ZxingDetectorRunnable to scan the given ByteBuffer
     *
     * @param id Id of the frame we are scanning
     * @param data Frame we are scanning
     * @param frameInfo Meta information about the frame
     * @param detectCB Callback to fire when detection is complete
     * @param reader Reader to use on this instance of detection
     * @param mergeCB Callback to fire when merge result has been computed
     * @param lastMergedResult last result that was merged by the Scanning engine
     */
    public ZxingDetectorRunnable(int id, ByteBuffer data, ScanningEngine.FrameInfo frameInfo,
            Detector.OnDetectionCompleteCallback detectCB, MultiFormatReader reader, OnMergeCallback mergeCB,
            MergedResult lastMergedResult) {
        super(id, data, frameInfo, detectCB);
        mReader = reader;
        mUsedRotatedFrame = false;
        mMergeCallback = mergeCB;
        if (lastMergedResult != null) {
            mLastResult = (Result) lastMergedResult.mResult;
        }
    }

    protected Class getDetectorParser() {
        return ZxingResultParser.class;
    }

    @Override
    public Result onScan() {
        Result result = null;
        setScanStartTime();
        int w = mFrameInfo.mSize.width;
        int h = mFrameInfo.mSize.height;
        // The frame is first scanned as is. The rotated copy is built and scanned only when that
        // finds nothing.
        result = scan(mFrame.array(), w, h);
        if (result == null) {
            // Only the first w*h bytes (the luminance plane) are rotated. Any trailing bytes of
            // the copy stay zero, which the scan ignores.
            byte[] rotatedFrame = rotate(mFrame.array(), w, h);
            result = scan(rotatedFrame, h, w);
            // Set even if the rotated scan also fails. onParse reads it only for a non-null
            // result, so it then means the points come from the rotated frame.
            mUsedRotatedFrame = true;
        }
        return result;
    }

    @Override
    public Tidbit onParse(Result result) {
        // Make sure we have a real result
        Tidbit tidbit = null;
        if (result != null) {
            // First sighting returns no tidbit and only reports the result as merged. A tidbit
            // needs the same text on a later frame.
            if (mLastResult == null) {
                mMergeCallback.onMergedResult(new MergedResult<Result>(result));
            } else if (mLastResult.getText().equals(result.getText())) {
                tidbit = ZxingResultParser.createTidbit(result);
                updateCheckinData(tidbit, AlwaysAwareData.SCAN_SUCCESS);

                // Get a normalized set of points around the result
                ResultPoint[] points = result.getResultPoints();
                // Points from the rotated scan are in rotated-frame coordinates and are remapped
                // before cropping the unrotated frame.
                if (mUsedRotatedFrame) {
                    points = correctResults(points, mFrameInfo.mSize.height);
                }

                // Get a rectangle bounding the points
                Rect rect;
                // With zero or one point no box can be formed, so the whole frame is used as the
                // crop.
                if (points.length > 1) {
                    rect = getRectAroundResult(points);

                    // A rectangle with zero width or height is inflated by
                    // half of its other dimension.
                    if (rect.isEmpty()) {
                        inflateEmptyRect(rect, mFrameInfo.mSize);
                    }
                } else {
                    rect = new Rect(0, 0, mFrameInfo.mSize.width, mFrameInfo.mSize.height);
                }

                // Create an RGB bitmap of the frame to crop.
                int[] rgbFrame = (new Mosaic()).yuvToRgb(mFrame.array(), mFrameInfo.mSize.width,
                        mFrameInfo.mSize.height);
                // If the bitmap or crop fails, the tidbit is still returned, without a cropped
                // image.
                try {
                    tidbit.setCroppedImage(
                            Bitmap.createBitmap(rgbFrame, mFrameInfo.mSize.width,
                                    mFrameInfo.mSize.height, Bitmap.Config.ARGB_8888), rect,
                            mFrameInfo.mDeviceOrientation);
                } catch (IllegalArgumentException e1) {
                    if (Util.DEBUG) {
                        Log.d(TAG, "failed to create bitmap", e1);
                    }
                } catch (ArrayIndexOutOfBoundsException e2) {
                    if (Util.DEBUG) {
                        Log.d(TAG, "failed to create bitmap", e2);
                    }
                }

                tidbit.mTimesMerged = 1;

                mMergeCallback.onMergedResult(new MergedResult<Result>(result));
            } else {
                // A differing text reports null instead of this result.
                mMergeCallback.onMergedResult(null);
            }

        }

        return tidbit;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Result onMerge(Result result) {
        return result;
    }

    /**
     * Does the actual work of scanning the frame
     *
     * @param data
     * @param width
     * @param height
     * @return A Zxing {@link com.google.zxing.Result} from the scan
     */
    private Result scan(final byte[] data, final int width, final int height) {
        Result result = null;
        try {
            // Uses the full width x height as the crop, not mirrored. Only the first width*height
            // bytes are read as luminance. Too little data throws IllegalArgumentException, caught
            // below.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0,
                    0, width, height, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

            result = mReader.decodeWithState(bitmap);

        } catch (NotFoundException e) {
            // No code in this frame; not logged
        } catch (final IllegalArgumentException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "could not create LuminanceSource", e);
            }
        }
        return result;
    }

    /**
     * Rotates the luminance plane 90 degrees clockwise into a buffer of the same length. With
     * width 4 and height 2, source (x=3,y=1) lands at row 3, column 0, index 6.
     */
    private byte[] rotate(byte[] data, int width, int height) {
        byte[] rsltImage;
        int rsltWidth;
        int rsltHeight;

        rsltImage = new byte[data.length];
        rsltWidth = height;
        rsltHeight = width;

        for (int h = 0; h < height; h++) {
            for (int w = 0; w < width; w++) {
                rsltImage[w * rsltWidth + rsltWidth - h - 1] = data[h * width + w];
            }
        }
        return rsltImage;

    }

    /**
     * Correct points found by rotating the image.
     * It swaps the x and the y value and flips the new y within the frame's height.
     * @param points The points we want to correct
     * @param frameHeight The height of the unrotated frame
     * @return The corrected points
     */
    private static ResultPoint[] correctResults(ResultPoint[] points, int frameHeight) {
        // Returns a new array of the same length, with each point's x and y exchanged and y
        // flipped.
        ResultPoint[] correctedPoints = new ResultPoint[points.length];
        for (int i = 0; i < points.length; i++) {
            ResultPoint pt = points[i];
            correctedPoints[i] = new ResultPoint(pt.getY(), frameHeight - 1 - pt.getX());

        }
        return correctedPoints;
    }

    /**
     * Gets a rect from a couple points
     * @param points Points to get rect around
     * @return The rect around the points
     */
    private static Rect getRectAroundResult(ResultPoint[] points) {
        float left = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;

        for (ResultPoint resultPoint : points) {
            if (left > resultPoint.getX()) {
                left = resultPoint.getX();
            }
            if (right < resultPoint.getX()) {
                right = resultPoint.getX();
            }
            if (top > resultPoint.getY()) {
                top = resultPoint.getY();
            }
            if (bottom < resultPoint.getY()) {
                bottom = resultPoint.getY();
            }
        }
        // Coordinates are truncated to int. Points (10.7, 20.2) and (50.9, 20.8) give Rect(10, 20,
        // 50, 20), which has zero height and so is empty.
        return new Rect((int)left, (int)top, (int)right, (int)bottom);
    }

    /**
     * Inflates a rectangle that has either height or width ==0
     * @param emptyRect The faulty rectangle
     * @param size The size of the image on which the rectangle is reference
     */
    private static void inflateEmptyRect(Rect emptyRect, PreviewSize size) {
        // If both sides are zero, the rect is left unchanged. Rect(100, 40, 100, 80) has height
        // 40, so it widens by 20 each way to left 80, right 120, clamped to the frame.
        if (emptyRect.width() == 0 && emptyRect.height() > 0) {
            emptyRect.left = Math.max(emptyRect.left - emptyRect.height() / 2, 0);
            emptyRect.right = Math.min(emptyRect.right + emptyRect.height() / 2, size.width);
        } else if (emptyRect.height() == 0 && emptyRect.width() > 0) {
            // Rect(10, 20, 50, 20) has width 40, so it grows by 20 each way to top 0, bottom 40,
            // clamped to 0 and size.height.
            emptyRect.top = Math.max(emptyRect.top - emptyRect.width() / 2, 0);
            emptyRect.bottom = Math.min(emptyRect.bottom + emptyRect.width() / 2, size.height);
        }
    }
}
