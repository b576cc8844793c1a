package com.mitavik.mobile.ocr4;

import com.mitavik.mobile.Keep;

import java.io.Closeable;

/**
 * Base class for SDK objects backed by a native object.
 * The field {@code _pointerToNativeObject} is accessed from native code by name.
 * The native object is freed through the recognition context on {@link #close()}.
 */
public class NativeObject implements Closeable {
    @Keep
    private long _pointerToNativeObject = 0;

    private RecognitionContext _context = null;

    /**
     * Calls the native side to release the native object resources and removes the pointer to the native object.
     */
    @Override
    public void close() {
        // Does nothing when no native object is held or no context was set. Zeroing the pointer
        // makes a second close() a no-op.
        if ((_pointerToNativeObject != 0) && (_context != null)) {
            _context.nativeFreeObject(this);
            _pointerToNativeObject = 0;
        }
    }

    /**
     * Calls the {@link #close()} method.
     */
    @Override
    protected void finalize() throws Throwable {
        // Releases the native object if the owner never called close().
        close();
    }

    protected void setRecognitionContext(final RecognitionContext recognitionContext) {
        _context = recognitionContext;
    }

}
