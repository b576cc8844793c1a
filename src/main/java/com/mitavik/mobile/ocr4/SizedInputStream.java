package com.mitavik.mobile.ocr4;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that knows the size of the data it reads.
 */
public class SizedInputStream extends InputStream {
    private final InputStream _stream;
    private final long _size;

    public SizedInputStream(final InputStream stream, final long size) {
        if (stream == null) {
            throw new NullPointerException("stream is null."); //$NON-NLS-1$
        }
        _stream = stream;
        _size = size;
    }

    /**
     * @return the number of bytes of the data
     */
    public long getSize() {
        return _size;
    }

    @Override
    public int read() throws IOException {
        return _stream.read();
    }

    /**
     * Reads until len bytes are read or the stream ends.
     */
    @Override
    public int read(final byte[] buffer, final int offset, final int len) throws IOException {
        int total = 0;
        while (total < len) {
            final int count = _stream.read(buffer, offset + total, len - total);
            if (count < 0) {
                return total == 0 ? -1 : total;
            }
            total += count;
        }
        return total;
    }

    @Override
    public void close() throws IOException {
        _stream.close();
    }
}
