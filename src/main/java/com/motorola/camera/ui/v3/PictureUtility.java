package com.motorola.camera.ui.v3;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class will provide several image related
 * functions to crop, rotate or scale an image.
 * 
 */
public final class PictureUtility {

    /**
     * One lock is shared by every overload, so only one call at a time decodes and transforms a
     * bitmap. Sizing runs before the lock is taken.
     */
    private static final ReentrantLock mLock = new ReentrantLock();
    private static final String TAG = PictureUtility.class.getSimpleName();

    /**
     * Crop rectangle coordinates.
     */
    public static class CropRect {
        public int x;
        public int y;
        public int width;
        public int height;

        public CropRect(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public CropRect(CropRect cropRect) {
            this.x = cropRect.x;
            this.y = cropRect.y;
            this.width = cropRect.width;
            this.height = cropRect.height;
        }
    }

    /**
     * Rotates the scaled and cropped image. Order of operation is
     * cropping, scaling and then rotation.
     * 
     * @param imagePath : Image path in Album.
     * @param cropRectIn : X, Y, width and height of the cropped image
     * @param rotation : Rotation degree
     * @param scaleTargetWidth : Target width after scaling
     * @param scaleTargetHeight : Target Height after scaling
     * @param maxMemorySize: Maximum memory in bytes to allocate for the
     *        bitmap
     * @param maintainScaleAspectRatio: If true, target aspect ratio will be
     *        maintained
     * @return rotatedBitMap: The rotated bitmap
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public static Bitmap rotateCropScaleImage(String imagePath,
            CropRect cropRectIn, int rotation,
            int scaleTargetWidth, int scaleTargetHeight,
            int maxMemorySize,
            boolean maintainScaleAspectRatio, boolean flipX, boolean flipY)
            throws IOException, IllegalArgumentException {
        // This is a header-only pass: outWidth and outHeight give the full image size without
        // allocating pixels.
        BitmapFactory.Options opts = getImageBounds(imagePath);
        // The memory estimate assumes 2 bytes per pixel, so a 4000x3000 image counts as 24,000,000
        // bytes.
        int bytesPerPixel = 2;
        int totalSize = opts.outHeight * opts.outWidth * bytesPerPixel;
        int downSampleSize = 1;
        // With no crop rectangle the whole image is kept.
        CropRect cropRectOut = (cropRectIn == null)
                ? new CropRect(0, 0, opts.outWidth, opts.outHeight) : new CropRect(cropRectIn);
        int x, y, width, height;
        if (cropRectIn != null) {
            x = cropRectIn.x;
            y = cropRectIn.y;
            width = cropRectIn.width;
            height = cropRectIn.height;

            // Make sure the selected cropping region is valid
            if (x < 0) {
                cropRectOut.width -= (0 - x);
                cropRectOut.x = 0;
            }
            if (y < 0) {
                cropRectOut.height -= (0 - y);
                cropRectOut.y = 0;
            }
            if ((x + width) > opts.outWidth) {
                cropRectOut.width = opts.outWidth - x;
            }
            if ((y + height) > opts.outHeight) {
                cropRectOut.height = opts.outHeight - y;
            }
        }
        // Each pass doubles the sample size and quarters the estimate. The crop rectangle is
        // halved too, so it stays in the decoded bitmap's coordinates. With 24,000,000 bytes and a
        // 10,000,000 limit, two passes give sample size 4 and an estimate of 1,500,000. The
        // estimate bottoms out at 0, so a negative limit never ends the loop.
        while (totalSize > maxMemorySize) {
            downSampleSize *= 2;
            totalSize /= 4;
            cropRectOut.x /= 2;
            cropRectOut.y /= 2;
            cropRectOut.width /= 2;
            cropRectOut.height /= 2;
        }

        try {
            mLock.lock();
            // The sample size is always a power of two, which the decoder applies as given.
            Bitmap bitmap = getBitmap(imagePath, downSampleSize);
            if (bitmap != null) {
                Bitmap croppedBitMap = null;

                Matrix matrix = null;
                boolean matrixSet = false;
                int tempHolder;

                if (rotation != 0) {
                    // Quarter turns such as 90 or 270 swap the target sides before scaling, so the
                    // rotated result has the requested shape. A 640x480 target at 90 degrees is
                    // scaled to 480x640 and then rotated back to 640x480.
                    if (rotation % 180 != 0) {
                        tempHolder = scaleTargetWidth;
                        scaleTargetWidth = scaleTargetHeight;
                        scaleTargetHeight = tempHolder;
                    }
                }

                // Operation order is crop, scale and then rotate
                // Scaling needs to be set
                if (scaleTargetWidth > 0 || scaleTargetHeight > 0) {
                    if (!matrixSet) {
                        matrix = new Matrix();
                    }
                    RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    RectF dst = new RectF(0, 0, scaleTargetWidth, scaleTargetHeight);

                    // setRectToRect overwrites the whole matrix, so it must be the first step.
                    // Rotation and flip are appended with post calls. CENTER keeps the aspect
                    // ratio inside the target; FILL scales each axis on its own. The source
                    // rectangle is the whole decoded bitmap, not the crop.
                    matrix.setRectToRect(
                            src,
                            dst,
                            ((maintainScaleAspectRatio) ? Matrix.ScaleToFit.CENTER
                                    : Matrix.ScaleToFit.FILL));
                    matrixSet = true;
                }

                // Rotation needs to be set
                if (rotation != 0) {
                    if (!matrixSet) {
                        matrix = new Matrix();
                    }
                    // Set the rotation
                    matrix.postRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    matrixSet = true;
                }

                // Flip horizontal / vertical parameters
                if (flipX || flipY) {
                    if (!matrixSet) {
                        matrix = new Matrix();
                    }
                    // The flip is applied after rotation, so it mirrors the rotated image. The
                    // negative coordinates it produces are moved back into range by createBitmap.
                    matrix.postScale(flipX ? -1 : 1, flipY ? -1 : 1);
                    matrixSet = true;
                }

                if (matrixSet) {

                    // The crop is taken in decoded-bitmap coordinates before the matrix is
                    // applied. Filtering smooths the scaled and rotated pixels.
                    croppedBitMap = Bitmap.createBitmap(bitmap,
                            cropRectOut.x, cropRectOut.y,
                            cropRectOut.width, cropRectOut.height,
                            matrix, true);

                } else {
                    // Without a transform this is a plain subset copy. It may return the source
                    // object itself when the region covers the whole bitmap.
                    croppedBitMap = Bitmap.createBitmap(bitmap, cropRectOut.x,
                            cropRectOut.y,
                            cropRectOut.width, cropRectOut.height);
                }

                return croppedBitMap;
            } else {
                // A null decode result, such as undecodable data, is reported as an IOException.
                throw new IOException("Invalid Input Bitmap");
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Rotates the scaled and cropped image. Order of operation is
     * cropping, scaling and then rotation.
     * 
     * @param data: Byte data for bitmap
     * @param cropRectIn : X, Y, width and height of the cropped image
     * @param rotation : Rotation degree
     * @param scaleTargetWidth : Target width after scaling
     * @param scaleTargetHeight : Target Height after scaling
     * @param maxMemorySize: Maximum memory in bytes to allocate for the
     *            bitmap
     * @param maintainScaleAspectRatio: If true, target aspect ratio will be
     *            maintained
     * @return rotatedBitMap: The rotated bitmap
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public static Bitmap rotateCropScaleImage(byte[] data,
            CropRect cropRectIn, int rotation,
            int scaleTargetWidth, int scaleTargetHeight,
            int maxMemorySize,
            boolean maintainScaleAspectRatio, boolean flipX, boolean flipY)
            throws IOException, IllegalArgumentException {
        // Same sizing and transform steps as the path overload, working on in-memory data.
        BitmapFactory.Options opts = getImageBounds(data);
        int bytesPerPixel = 2;
        int totalSize = opts.outHeight * opts.outWidth * bytesPerPixel;
        int downSampleSize = 1;
        CropRect cropRectOut = (cropRectIn == null)
                ? new CropRect(0, 0, opts.outWidth, opts.outHeight) : new CropRect(cropRectIn);
        int x, y, width, height;
        if (cropRectIn != null) {
            x = cropRectIn.x;
            y = cropRectIn.y;
            width = cropRectIn.width;
            height = cropRectIn.height;

            // Make sure the selected cropping region is valid
            if (x < 0) {
                cropRectOut.width -= (0 - x);
                cropRectOut.x = 0;
            }
            if (y < 0) {
                cropRectOut.height -= (0 - y);
                cropRectOut.y = 0;
            }
            if ((x + width) > opts.outWidth) {
                cropRectOut.width = opts.outWidth - x;
            }
            if ((y + height) > opts.outHeight) {
                cropRectOut.height = opts.outHeight - y;
            }
        }
        // The memory limit must not be negative, or this loop does not end.
        while (totalSize > maxMemorySize) {
            downSampleSize *= 2;
            totalSize /= 4;
            cropRectOut.x /= 2;
            cropRectOut.y /= 2;
            cropRectOut.width /= 2;
            cropRectOut.height /= 2;
        }

        try {
            mLock.lock();
            Bitmap bitmap = getBitmap(data, downSampleSize);
            if (bitmap != null) {
                Bitmap croppedBitMap = null;

                Matrix matrix = null;
                boolean matrixSet = false;
                int tempHolder;

                if (rotation != 0) {
                    // Quarter turns swap the target sides so the result keeps the requested shape
                    // after rotation.
                    if (rotation % 180 != 0) {
                        tempHolder = scaleTargetWidth;
                        scaleTargetWidth = scaleTargetHeight;
                        scaleTargetHeight = tempHolder;
                    }
                }

                // Operation order is crop, scale and then rotate
                // Scaling needs to be set
                if (scaleTargetWidth > 0 || scaleTargetHeight > 0) {
                    if (!matrixSet) {
                        matrix = new Matrix();
                    }
                    RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    RectF dst = new RectF(0, 0, scaleTargetWidth, scaleTargetHeight);

                    // This must be the first matrix step, since it replaces the matrix; later
                    // steps are appended with post calls.
                    matrix.setRectToRect(
                            src,
                            dst,
                            ((maintainScaleAspectRatio) ? Matrix.ScaleToFit.CENTER
                                    : Matrix.ScaleToFit.FILL));
                    matrixSet = true;
                }

                // Rotation needs to be set
                if (rotation != 0) {
                    if (!matrixSet) {
                        matrix = new Matrix();
                    }
                    // Set the rotation
                    matrix.postRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    matrixSet = true;
                }

                // Flip horizontal / vertical parameters
                if (flipX || flipY) {
                    if (!matrixSet) {
                        matrix = new Matrix();
                    }
                    matrix.postScale(flipX ? -1 : 1, flipY ? -1 : 1);
                    matrixSet = true;
                }

                // The matrix is applied to the cropped region, with the crop taken in decoded
                // coordinates.
                if (matrixSet) {

                    croppedBitMap = Bitmap.createBitmap(bitmap,
                            cropRectOut.x, cropRectOut.y,
                            cropRectOut.width, cropRectOut.height,
                            matrix, true);

                } else {
                    croppedBitMap = Bitmap.createBitmap(bitmap, cropRectOut.x,
                            cropRectOut.y,
                            cropRectOut.width, cropRectOut.height);
                }

                return croppedBitMap;
            } else {
                throw new IOException("Invalid Input Bitmap");
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Rotates the scaled and cropped image. Order of operation is cropping,
     * scaling and then rotation.
     * 
     * @param srcBmp: Bitmap
     * @param cropRectIn : X, Y, width and height of the cropped image
     * @param rotation : Rotation degree
     * @param scaleTargetWidth : Target width after scaling
     * @param scaleTargetHeight : Target Height after scaling
     * @param maxMemorySize: Maximum memory in bytes to allocate for the bitmap
     * @param maintainScaleAspectRatio: If true, target aspect ratio will be
     *            maintained
     * @return rotatedBitMap: The rotated bitmap
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public static Bitmap rotateCropScaleImage(Bitmap srcBmp,
            CropRect cropRectIn, int rotation,
            int scaleTargetWidth, int scaleTargetHeight,
            int maxMemorySize,
            boolean maintainScaleAspectRatio, boolean flipX, boolean flipY)
            throws IOException, IllegalArgumentException {
        // Bounds are read from the bitmap itself, so nothing is decoded here.
        BitmapFactory.Options opts = getImageBounds(srcBmp);
        int bytesPerPixel = 2;
        int totalSize = opts.outHeight * opts.outWidth * bytesPerPixel;
        int downSampleSize = 1;
        CropRect cropRectOut;
        int x, y, width, height;
        if (cropRectIn == null) {
            cropRectOut = new CropRect(0, 0, opts.outWidth, opts.outHeight);
        } else {
            // The caller's rectangle is copied, so the adjustments below never change it.
            cropRectOut = new CropRect(cropRectIn);
        }
        // Make sure the selected cropping region is valid
        if (cropRectIn != null) {
            x = cropRectIn.x;
            y = cropRectIn.y;
            width = cropRectIn.width;
            height = cropRectIn.height;
            if (x < 0) {
                cropRectOut.width -= (0 - x);
                cropRectOut.x = 0;
            }
            if (y < 0) {
                cropRectOut.height -= (0 - y);
                cropRectOut.y = 0;
            }
            if ((x + width) > opts.outWidth) {
                cropRectOut.width = opts.outWidth - x;
            }
            if ((y + height) > opts.outHeight) {
                cropRectOut.height = opts.outHeight - y;
            }
        }
        while (totalSize > maxMemorySize) {
            downSampleSize *= 2;
            totalSize /= 4;
            cropRectOut.x /= 2;
            cropRectOut.y /= 2;
            cropRectOut.width /= 2;
            cropRectOut.height /= 2;
        }
        try {
            mLock.lock();
            Bitmap bitmap = (srcBmp != null && downSampleSize > 1)
                    ? Bitmap.createScaledBitmap(srcBmp, srcBmp.getWidth() / downSampleSize,
                            srcBmp.getHeight() / downSampleSize, true)
                    : srcBmp;
            if (bitmap != null) {
                Bitmap croppedBitMap = null;
                Matrix matrix = null;
                boolean matrixSet = false;
                int tempHolder;
                // Quarter turns swap the target sides so the result keeps the requested shape
                // after rotation.
                if (rotation != 0) {
                    if (rotation % 180 != 0) {
                        tempHolder = scaleTargetWidth;
                        scaleTargetWidth = scaleTargetHeight;
                        scaleTargetHeight = tempHolder;
                    }
                }
                // Operation order is crop, scale and then rotate
                // Scaling needs to be set
                if (scaleTargetWidth > 0 || scaleTargetHeight > 0) {
                    if (!matrixSet) {
                        matrix = new Matrix();
                    }
                    RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    RectF dst = new RectF(0, 0, scaleTargetWidth, scaleTargetHeight);
                    matrix.setRectToRect(src, dst, ((maintainScaleAspectRatio) ? Matrix.ScaleToFit.CENTER
                            : Matrix.ScaleToFit.FILL));
                    matrixSet = true;
                }
                // Rotation needs to be set
                if (rotation != 0) {
                    if (!matrixSet) {
                        matrix = new Matrix();
                    }
                    // Set the rotation
                    matrix.postRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    matrixSet = true;
                }
                // Flip horizontal / vertical parameters
                if (flipX || flipY) {
                    if (!matrixSet) {
                        matrix = new Matrix();
                    }
                    matrix.postScale(flipX ? -1 : 1, flipY ? -1 : 1);
                    matrixSet = true;
                }
                if (matrixSet) {
                    croppedBitMap = Bitmap.createBitmap(bitmap,
                            cropRectOut.x, cropRectOut.y,
                            cropRectOut.width, cropRectOut.height,
                            matrix, true);
                } else {
                    // With no transform, createBitmap may hand back the caller's own bitmap when
                    // the region covers all of it.
                    croppedBitMap = Bitmap.createBitmap(bitmap, cropRectOut.x,
                            cropRectOut.y,
                            cropRectOut.width, cropRectOut.height);
                }
                return croppedBitMap;
            } else {
                throw new IOException("Invalid Input Bitmap");
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Rotates the scaled and cropped image. Order of operation is
     * cropping, scaling and then rotation.
     * 
     * @param cr : ContentResolver
     * @param imageId : Image Id
     * @param cropRectIn : X, Y, width and height of the cropped image
     * @param rotation : Rotation degree
     * @param scaleTargetWidth : Target width after scaling
     * @param scaleTargetHeight : Target Height after scaling
     * @param maxMemorySize: Maximum memory in bytes to allocate for the
     *        bitmap
     * @param maintainScaleAspectRatio: If true, target aspect ratio will be
     *        maintained
     * @return rotatedBitMap: The rotated bitmap
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public static Bitmap rotateCropScaleImage(ContentResolver cr,
            String imageId, CropRect cropRectIn,
            int rotation, int scaleTargetWidth,
            int scaleTargetHeight,
            int maxMemorySize, boolean maintainScaleAspectRatio,
            boolean flipX, boolean flipY)
            throws IOException, IllegalArgumentException {
        // An id with no matching row gives a null path, reported as an IOException.
        String imagePath = getImagePath(cr, imageId);
        if (imagePath != null) {
            return rotateCropScaleImage(imagePath, cropRectIn, rotation,
                    scaleTargetWidth, scaleTargetHeight,
                    maxMemorySize, maintainScaleAspectRatio, flipX, flipY);
        } else {
            throw new IOException("Invalid image path");
        }
    }

    /**
     * Decodes the image with the given down sample size.
     * 
     * @param imagePath : Image Path in album
     * @param downSampleSize : Down sample size to create the bitmap
     * @return: The bitmap
     * @throws IOException
     */
    private static Bitmap getBitmap(String imagePath, int downSampleSize)
            throws IOException {
        // Get Image Bounds
        BitmapFactory.Options opts = getImageBounds(imagePath);
        // A fresh bounds pass supplies a new Options object to carry the sample size.
        opts.inSampleSize = downSampleSize;

        // Get the Bitmap data
        FileInputStream fis = new FileInputStream(imagePath);
        Bitmap bitmap = null;
        try {
            opts.inJustDecodeBounds = false;// this will give us the bitmap
            bitmap = BitmapFactory.decodeStream(fis, null, opts);
        } finally {
            // The stream is closed even when decoding throws.
            fis.close();
        }
        return bitmap;
    }

    /**
     * Decodes the image data with the given down sample size.
     * 
     * @param data : Byte data for bitmap
     * @param downSampleSize : Down sample size to create the bitmap
     * @return: The bitmap
     */
    private static Bitmap getBitmap(byte[] data, int downSampleSize) {
        // Get Image Bounds
        BitmapFactory.Options opts = getImageBounds(data);
        opts.inSampleSize = downSampleSize;

        // Get the Bitmap data
        opts.inJustDecodeBounds = false;// this will give us the bitmap
        // Returns null when the bytes cannot be decoded.
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /**
     * Gets the image bounds
     * 
     * @param imagePath : Image Path in album
     * @return options :containing image bounds
     * @throws IOException
     */
    private static BitmapFactory.Options getImageBounds(String imagePath) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // Get Image Bounds
        FileInputStream fis = new FileInputStream(imagePath);
        try {
            // In bounds mode the decoder returns null and fills only the size fields. On
            // undecodable input both sizes are -1.
            opts.inJustDecodeBounds = true;// this will return null bitmap
            BitmapFactory.decodeStream(fis, null, opts);
        } finally {
            fis.close();
        }
        return opts;
    }

    /**
     * Gets the image bounds
     * 
     * @param data : Byte data for the bitmap
     * @return options :containing image bounds
     */
    private static BitmapFactory.Options getImageBounds(byte[] data) {
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // Get Image Bounds
        opts.inJustDecodeBounds = true;// this will return null bitmap
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        return opts;
    }

    /**
     * Gets the image bounds
     * 
     * @param srcBmp : Bitmap
     * @return options :containing image bounds
     */
    private static BitmapFactory.Options getImageBounds(Bitmap srcBmp) {
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // Get Image Bounds
        opts.inJustDecodeBounds = true;
        // The sizes are filled in by hand so bitmap input goes through the same size arithmetic as
        // decoded input.
        opts.outHeight = srcBmp.getHeight();
        opts.outWidth = srcBmp.getWidth();
        return opts;
    }

    /**
     * Crops the input image around the center & scales it to target dimension.
     * 
     * @param imagePath : Image Path in album
     * @param targetDim : Target dimension
     * @param maxMemorySize: Maximu memory to be allocated for the bitmap
     * @param maintainAspectRation : Not used
     * @return: The re-sized bitmap
     * @throws IOException
     */
    public static Bitmap scaleAndCenterCropImage(String imagePath,
            int targetDim, int maxMemorySize, boolean maintainAspectRation) throws IOException {
        BitmapFactory.Options opts = getImageBounds(imagePath);
        int bytesPerPixel = 2;
        int downSampleSize = 1;

        // Compute the image pixel size
        int totalSize = opts.outHeight * opts.outWidth * bytesPerPixel;
        // Same halving as the crop path. A 3000x2000 image at 2 bytes per pixel with an 8,000,000
        // limit gives sample size 2.
        while (totalSize > maxMemorySize) {
            downSampleSize *= 2;
            totalSize /= 4;
        }

        Bitmap bitmap = getBitmap(imagePath, downSampleSize);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            float scaleWidth = ((float) targetDim) / width;
            float scaleHeight = ((float) targetDim) / height;
            Bitmap resizedBitmap = null;
            // Scale the bitmap
            Matrix matrix = new Matrix();
            // The centred square takes the shorter side, which is why both branches scale by
            // targetDim over that side. For 1600x1200 with target 300, the square is 1200 wide at
            // offset 200, and the 0.25 scale gives 300x300.
            if (width > height) {
                // landscape
                matrix.postScale(scaleHeight, scaleHeight);
                resizedBitmap = Bitmap.createBitmap(bitmap, (width - height) / 2, 0,
                        height, height, matrix, true);
            } else {
                // portrait or square
                matrix.postScale(scaleWidth, scaleWidth);
                resizedBitmap = Bitmap.createBitmap(bitmap, 0, (height - width) / 2,
                        width, width, matrix, true);
            }
            return resizedBitmap;
        } else {
            throw new IOException("Invalid input bitmap");
        }
    }

    /**
     * Crops the input image around the center & scales it to target dimension.
     * 
     * @param content : ContentResolver
     * @param ImageId : ImageId of the image
     * @param targetDim : Target dimension
     * @param maxMemorySize : Maximum memory allocated to create the bitmap
     * @param maintainAspectRation : Not used
     * @return: The re-sized bitmap
     * @throws IOException
     */
    public static Bitmap scaleAndCenterCropImage(ContentResolver content,
            String ImageId, int targetDim, int maxMemorySize,
            boolean maintainAspectRation) throws IOException {
        String imagePath = getImagePath(content, ImageId);

        if (imagePath != null) {
            return scaleAndCenterCropImage(imagePath, targetDim, maxMemorySize, maintainAspectRation);
        }
        throw new IOException("Invalid image path");
    }

    /**
     * Returns the image album path based on Image id.
     * 
     * @param cr : ContentResolver
     * @param ImageId : ImageId of the image
     * @return: The image path
     * 
     */
    public static String getImagePath(ContentResolver cr,
            String ImageId) {
        // Get image info from album
        Cursor cursor = null;
        String imagePath = null;
        // The id is bound as a selection argument rather than joined into the query text.
        StringBuilder builder = new StringBuilder(128);
        builder.append(ImageColumns._ID).append("=?");
        try {
            cursor = cr.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {
                            ImageColumns.DATA,
                    },
                    builder.toString(),
                    new String[] {
                            String.valueOf(ImageId),
                    },
                    null);
            // moveToFirst is false on an empty cursor, so an unknown id leaves the path null.
            if (cursor != null && cursor.moveToFirst()) {
                // retrieving image path
                imagePath = cursor.getString(cursor
                        .getColumnIndex(ImageColumns.DATA));
            }
        } finally {
            // The cursor is closed even if reading the column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return imagePath;
    }

}
