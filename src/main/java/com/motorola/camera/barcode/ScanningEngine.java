/*
 * Scans camera preview frames for QR codes on a background thread and reports decoded web, email,
 * calendar and location content. startScanning sizes one frame buffer from the preview settings,
 * registers this singleton as the preview callback and hands the buffer to the camera service.
 * Each onEventCallback then starts a DecodeOCRTask on that same buffer. The task builds a
 * luminance source, decodes it with zxing's QRCodeReader and crops a square around the code into a
 * JPEG thumbnail. In onPostExecute it passes the result to Notifier and re-adds the buffer, while
 * the static isPending flag keeps a second task from decoding while one is running.
 */
package com.motorola.camera.barcode;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.ByteBufferCallbackListener;
import com.motorola.camera.settings.AppSettings;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class ScanningEngine implements ByteBufferCallbackListener
{
    private static final String   TAG       = ScanningEngine.class.getSimpleName();
    /**
     * Lazily created by getInstance; the constructor is private, so all callers share one engine
     * and its buffer.
     */
    private static ScanningEngine sInstance = null;

    // current preview size and data
    private PreviewSize     mPreview;
    /**
     * Single preview buffer reused for every frame: it is handed to the camera service by
     * addCallbackBuffer and read by the decode task, so its size must match the current preview
     * size and format.
     */
    private byte[]          mData;
    
    // is something currently being processed by this
    private static boolean  isPending;

    /**
     * synchronized so that two threads calling at once cannot create two engines.
     */
    public static synchronized ScanningEngine getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ScanningEngine();
        }

        return sInstance;
    }

    private ScanningEngine()
    {
    }

    public void startScanning()
    {
        Log.d(TAG, "starting to scan preview frames");
        AppSettings appSettings = CameraApp.getInstance().getSettings();
        mPreview = appSettings.getPreviewSizeSetting().getValue();
        int prevFormat = appSettings.getPreviewFormatSetting().getValue();
        // The buffer is allocated anew on each start, so a changed preview size or format takes
        // effect.
        mData = new byte[getPreviewBufferSize(mPreview, prevFormat)];
        Log.v(TAG, "hxw,f= " + mPreview.toString() + ", " + prevFormat);

        // start getting frames
        CameraApp.getInstance().getCameraService().setPreviewCallback(this, false, true, null);
        // Only one buffer is queued here; later frames depend on onPostExecute re-adding it after
        // each decode, so frames are handled one at a time.
        CameraApp.getInstance().getCameraService().addCallbackBuffer(mData, null);
    }

    public void stopScanning()
    {
        Log.d(TAG, "stop scanning preview frames");
        // A null listener ends the callbacks; a task already running still finishes and may re-add
        // the buffer if the camera activity is running.
        CameraApp.getInstance().getCameraService().setPreviewCallback(null, false, true, null);
    }

    private int getPreviewBufferSize(PreviewSize preview, int prevFormat)
    {
        final int rv;
        
        /*
         * YV12 needs special handling: the image stride is aligned to a
         * multiple-of-16, and the chroma stride is HALF of the image stride,
         * also aligned to a multiple-of-16.
         */
        if (prevFormat == ImageFormat.YV12)
        {
            // Example: a 100x60 preview gives an image stride of 112 and a chroma stride of
            // ceil(56/16)*16 = 64; luma is 112*60 = 6720 and each chroma plane is 64*60/2 = 1920,
            // for a total of 6720 + 2*1920 = 10560 bytes.
            int imageStride = (int)(Math.ceil(preview.width / 16.0) * 16);
            int chromaStride = (int)(Math.ceil((imageStride / 2) / 16.0) * 16);
            int lumaSize = imageStride * preview.height;
            int chromaSizeEach = (chromaStride * preview.height) / 2;
            rv = lumaSize + (chromaSizeEach * 2);
        }
        else
        {
            // everything else is sized from the format's bits per pixel
            rv = preview.height * preview.width * ImageFormat.getBitsPerPixel(prevFormat);
        }

        return rv;
    }
    
    @Override
    public void onEventCallback(int evt, ByteBuffer buffer)
    {
        Log.d(TAG, "preview callback");

        // decode the frame on a background thread
        DecodeOCRTask dect = new DecodeOCRTask(mPreview);
        // The buffer argument is not read; the task decodes mData, the array passed to
        // addCallbackBuffer. A new task is created for each callback because an AsyncTask can be
        // executed only once.
        dect.execute(mData);
    }

    /**
     * create a source object based on the preview frame and the framing
     * rectangle; returns null if there is no framing rectangle
     */
    public static PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height)
    {
        // The framing rectangle only decides whether a source is built and supplies the left
        // offset; the source always uses the full preview width and height, starting at top 0.
        Rect rect = Util.getFramingRectInPreview();

        if (rect == null)
        {
            return null;
        }

        // Go ahead and assume it's YUV rather than die.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, 0, width, height, false);
    }

    private Result scanForQR(PlanarYUVLuminanceSource source)
    {
        Result result = null;
        Long t = 0L;
        Log.v(TAG, "starting qr detector");
        t = SystemClock.elapsedRealtime();
        // HybridBinarizer thresholds the luminance in local blocks before QRCodeReader looks for
        // the code; no decode hints are passed.
        HybridBinarizer binarizer = new HybridBinarizer(source);
        BinaryBitmap binBitmap = new BinaryBitmap(binarizer);
        QRCodeReader qRreader = new QRCodeReader();
        try
        {
            // Each of zxing's decode failures is logged and leaves result null, so a frame without
            // a readable code is not an error for the caller.
            result = qRreader.decode(binBitmap, null);
        }
        catch (NotFoundException e)
        {
            Log.v(TAG, "qr detector found nothing");
        } 
        catch (ChecksumException e)
        {
            Log.v(TAG, "qr code checksum error");
        } 
        catch (FormatException e)
        {
            Log.v(TAG, "qr code format error");
        }
        Log.v(TAG, "qr detector finished in " + (SystemClock.elapsedRealtime() - t) + "ms");
        return result;
    }
    
    private class DecodeOCRTask extends AsyncTask<byte[], String, ScannerResult>
    {
        /**
         * Makes the crop square 40% larger than the code's larger side, so the thumbnail keeps a
         * margin around it.
         */
        private static final double SCALE_FACTOR = 1.4;
        /**
         * Preview size captured when the task is created, so the decode uses the dimensions the
         * buffer was sized for.
         */
        private PreviewSize mPreview;

        public DecodeOCRTask(PreviewSize preview)
        {
            mPreview = preview;
        }

        @Override
        protected ScannerResult doInBackground(byte[]... frames)
        {
            PlanarYUVLuminanceSource source = null;
            
            // Skips this frame if another task is decoding; the flag is static and is cleared only
            // in onPostExecute.
            if (isPending)
                return null;

            isPending = true;
            try
            {
                source = buildLuminanceSource(frames[0], mPreview.width, mPreview.height);
                Result result = scanForQR(source);
                ScannerResult scanningItem = null;
                if (result != null)
                {
                    scanningItem = new ScannerResult();
                    scanningItem.result = result;

                    // Determine the square region around the QR code.
                    ResultPoint[] resultPoints = result.getResultPoints();
                    int[] area = getCropArea(resultPoints);
                    
                    // If the enlarged square reaches past the frame edges, crop throws and the
                    // catch below drops the frame.
                    PlanarYUVLuminanceSource cropped = (PlanarYUVLuminanceSource) source.crop(area[0], area[1], area[2], area[3]);

                    ParsedResult parsedResult = ResultParser.parseResult(result);
                    String barcodeType = parsedResult.getType().toString();

                    // renderThumbnail turns the cropped luminance into grey ARGB pixels, sized by
                    // getThumbnailWidth and getThumbnailHeight, which become the Bitmap.
                    int[] croppedBuffer = cropped.renderThumbnail();
                    Bitmap croppedImage = Bitmap.createBitmap(croppedBuffer, 0,
                            cropped.getThumbnailWidth(), cropped.getThumbnailWidth(), cropped.getThumbnailHeight(),
                            Bitmap.Config.ARGB_8888);

                    // serialize
                    ByteArrayOutputStream croppedStream = new ByteArrayOutputStream();
                    // Quality 50 trades image detail for a smaller byte array.
                    croppedImage.compress(Bitmap.CompressFormat.JPEG, 50, croppedStream);
                    scanningItem.image = croppedStream.toByteArray();

                    Log.d(TAG, "parsedResult.getType()   " + barcodeType);

                    // Only web, email, calendar and geo results are returned; contacts, WiFi, text
                    // and other codes decode but still yield null, so nothing is notified for
                    // them.
                    if (parsedResult.getType() == ParsedResultType.URI ||
                            parsedResult.getType() == ParsedResultType.EMAIL_ADDRESS ||
                            parsedResult.getType() == ParsedResultType.CALENDAR ||
                            parsedResult.getType() == ParsedResultType.GEO)
                    {
                        return scanningItem;
                    }
                }
            } 
            catch (Exception e)
            {
                // Any runtime failure is logged here, including a null source or fewer than three
                // result points, and the frame gives no result.
                Log.e("Barcode", Log.getStackTraceString(e));
            }

            return null;
        }

        /**
         * Needs at least three result points; with three, the fourth corner is completed from the
         * other three. Example: points (100,300), (100,100), (300,100) and
         * (300,300) give a 200 by 200 span. The square is then 280 wide around the centre
         * (200,200), so left and top are both 60.
         */
        private int[] getCropArea(ResultPoint[] points)
        {
            int[] area = new int[4];
            // Three points are completed into a parallelogram: the fourth is points[2] + points[0]
            // - points[1], the corner opposite points[1].
            if (points.length == 3)
            {
                points = new ResultPoint[] { points[0], points[1], points[2],
                        new ResultPoint(points[2].getX() + points[0].getX() - points[1].getX(),
                                points[2].getY() + points[0].getY() - points[1].getY()) };
            }
            
            // Width is the outer X of points 0 and 3 minus the inner X of points 1 and 2, which
            // relies on the order in which the corners are reported; height does the same with Y.
            float iMax = Math.max(points[0].getX(), points[3].getX());
            float iMin = Math.min(points[1].getX(), points[2].getX());
            float dWidth = iMax - iMin;
            
            float iMayY = Math.max(points[0].getY(), points[1].getY());
            float iMinY = Math.min(points[2].getY(), points[3].getY());
            float dHeight = iMayY - iMinY;
    
            // The larger of the two spans sets one side for both dimensions, so the crop is always
            // square.
            float dLarger = Math.max(dHeight, dWidth);
            int areaWidth = (int)(dLarger * SCALE_FACTOR);//Make the square region little bigger.
    
            PointF center = getCenter(points);
            float cX = center.x;
            float cY = center.y;
            area[0] = (int) (cX - areaWidth / 2); //Left X.
            area[1] = (int) (cY - areaWidth / 2); //Top Y.
            area[2] = areaWidth; //Width
            area[3] = areaWidth; //Height.
            
            return area;
        }
    
        private PointF getCenter(ResultPoint[] points)
        {
            // Mean of the four corners, the centre of the parallelogram on which the crop square
            // is placed.
            float x = (points[0].getX() + points[1].getX() + points[2].getX() + points[3].getX()) / 4;
            float y = (points[0].getY() + points[1].getY() + points[2].getY() + points[3].getY()) / 4;
            return new PointF(x, y);
        }

        @Override
        protected void onPostExecute(ScannerResult result)
        {
            // Runs on the main thread after doInBackground; only results that passed the type
            // filter reach Notifier.
            Log.d(TAG, "p execute");
            // process the result and display it
            if (result != null)
            {
                Notifier.getInstance().notify(Notifier.TYPE.OCR, result);
            }

            // note that we are no longer pending any work
            isPending = false;

            // keep processing frames unless we are not in the Camera activity
            if (CameraApp.getInstance().isCameraActivityRunning())
            {
                // Re-adding the buffer is what lets the next frame arrive; outside the Camera
                // activity, no further buffer is queued from here.
                CameraApp.getInstance().getCameraService().addCallbackBuffer(mData, null);
            }
        }
    }
}
