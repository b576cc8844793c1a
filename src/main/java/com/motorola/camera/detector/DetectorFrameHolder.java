/*
 * Keeps a pool of heap frame buffers, one per detector, with a checkout count per frame so callers
 * can tell which buffers are free. Callers find a free index with getAvailableBuffer, take the
 * buffer with checkout, and return it with checkIn by index or by buffer. A check-in that leaves a
 * frame unused notifies the registered callback with the frame's index.
 */
package com.motorola.camera.detector;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DetectorFrameHolder {
    private static final String TAG = DetectorFrameHolder.class.getSimpleName();
    private List<Frame> mHolder = new ArrayList<Frame>();
    private OnFrameBufferCallback mCallback;

    public static interface OnFrameBufferCallback {
        public void onFrameBufferAvailable(int index);
    }

    public void setDetectors(List<Detector> detectors, int capacity) {
        // Frames past the detector count are dropped from the end. For example, three 100-byte
        // frames with two detectors at capacity 200 end as two new 200-byte frames.
        for (int i = mHolder.size() - 1; i >= 0; i--) {
            if (i > detectors.size() - 1) {
                mHolder.remove(i);
            } else {
                break;
            }
        }
        for (int i = 0; i < mHolder.size(); i++) {
            // A replacement frame starts with a zero count, so any checkout on the old frame is
            // forgotten.
            if (mHolder.get(i).getCapacity() != capacity) {
                mHolder.set(i, new Frame(capacity));
            }
        }
        for (int i = mHolder.size(); i < detectors.size(); i++) {
            mHolder.add(i, new Frame(capacity));
        }
    }

    public void cleanup() {
        mHolder.clear();
        mCallback = null;
    }

    public int getAvailableBuffer() {
        for (int i = 0; i < mHolder.size(); i++) {
            if (!mHolder.get(i).inUse()) {
                return i;
            }
        }
        // -1 means every frame is checked out or there are no frames.
        return -1;
    }

    public ByteBuffer checkout(int buffer) {
        if (buffer >= 0 && buffer < mHolder.size()) {
            return mHolder.get(buffer).checkout();
        } else {
            return null;
        }
    }

    public void checkIn(int buffer) {
        if (buffer >= 0 && buffer < mHolder.size()) {
            Frame f = mHolder.get(buffer);
            f.checkIn();
            // The callback also fires when the count was already zero, since checkIn never goes
            // below zero.
            if (!f.inUse() && mCallback != null) {
                mCallback.onFrameBufferAvailable(buffer);
            }
        }
    }

    public void checkIn(ByteBuffer buffer) {
        // A buffer that is not from this holder gives -1 and is ignored by the range check.
        checkIn(getPosition(buffer));
    }

    public int getPosition(ByteBuffer buffer) {
        for(int i = 0; i < mHolder.size(); i++) {
            // Matches on the backing array's identity, so each frame resolves to its own index.
            if (buffer.array() == mHolder.get(i).mFrame.array()) {
                return i;
            }
        }
        return -1;
    }

    public void setOnFrameBufferCallback(OnFrameBufferCallback callback) {
        mCallback = callback;
    }

    public class Frame {
        private ByteBuffer mFrame;
        private int mCount;

        public Frame(int capacity) {
            mFrame = ByteBuffer.allocate(capacity);
        }

        public ByteBuffer checkout() {
            mCount++;
            return mFrame;
        }

        public void checkIn() {
            if (mCount > 0) {
                mCount--;
            }
        }

        public boolean inUse() {
            return mCount > 0;
        }

        public int getCapacity() {
            return mFrame.capacity();
        }
    }
}
