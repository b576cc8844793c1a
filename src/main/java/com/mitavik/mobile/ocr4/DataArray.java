/*
 * Copies a sized input stream into a native array that native code finds through
 * pointerToNativeArray and size. setData frees any array already held and asks native create for a
 * block of the stream's declared size. Then transfer streams the bytes in through the shared
 * readBuffer with pushChunk.
 */
package com.mitavik.mobile.ocr4;

import android.util.Log;

import com.mitavik.mobile.Keep;

import java.io.IOException;

public final class DataArray {

    private static final String TAG = "DataArray"; //$NON-NLS-1$

    /**
     * Staging buffer shared by every instance; it caps each chunk at 65536 bytes.
     */
    private static byte[] readBuffer = new byte[65536];

    @Keep
    private final long pointerToNativeArray;

    @Keep
    private int size;

    public DataArray() {
        pointerToNativeArray = 0;
        size = 0;
    }

    public DataArray(final SizedInputStream data) throws IOException {
        this();
        setData(data);
    }
    
    private native boolean create(final int size);

    public native void free();

    @Keep
    public long getPointerToNativeArray() {
        return pointerToNativeArray;
    }

    private native void pushChunk(final byte encodedData[], final int size);

    public void setData(final SizedInputStream data) throws IOException {
        if (data == null) {
            throw new NullPointerException("data is null."); //$NON-NLS-1$
        }

        // Frees the existing native array before a new one is created.
        if (pointerToNativeArray != 0) {
            free();
        }

        boolean outOfMemory = false;
        try {
            // A false result or an Error from create both end in the OutOfMemoryError below.
            outOfMemory = !create((int)data.getSize());
        } catch (final Error e) {
            Log.e(TAG, e.toString());

            // An error from the native allocation is logged and treated as out of memory.
            outOfMemory = true;
        }

        if (outOfMemory) {
            throw new OutOfMemoryError();
        }

        size = (int)data.getSize();

        //Copying chunk by chunk to readBuffer and then from readBuffer into native array.
        transfer(data);
    }

    public int size() {
        return size;
    }

    private void transfer(final SizedInputStream data) throws IOException {
        int index = 0;
        while (index < size) {
            // For a 100000-byte stream the first request is 65536 bytes and the next is min(65536,
            // 34464) = 34464. A short read only means more passes, and a negative count means the
            // stream ended before its declared size.
            final int readSize = Math.min(readBuffer.length, size - index);
            final int readCount = data.read(readBuffer, 0, readSize);
            if (readCount < 0) {
                throw new IOException("Unexpected end of data."); //$NON-NLS-1$
            }

            pushChunk(readBuffer, readCount);

            index += readCount;
        }
    }
}
