// Stand-in for the panorama stitcher of the phone (AOSP com.android.camera.MosaicFrameProcessor,
// backed there by the native mosaic library): it keeps the NV21 preview frames it is given and
// builds the mosaic by placing them side by side, full size or at half size, reporting progress.
package com.android.camera;

public class MosaicFrameProcessor {

    /** Frames kept at most; a full store tells the listener that mosaic memory is almost full. */
    private static final int MAX_FRAMES = 8;

    public interface ProgressListener {
        void onProgress(boolean isFinished, float panningRateX, float panningRateY,
                float progressX, float progressY);
    }

    private static MosaicFrameProcessor sInstance;

    private final Object mLock = new Object();
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mFrameSize;
    private final java.util.ArrayList<byte[]> mFrames = new java.util.ArrayList<byte[]>();
    private ProgressListener mProgressListener;
    private byte[] mFinalMosaic;
    private volatile int mProgress;
    private volatile boolean mCancel;

    public static synchronized MosaicFrameProcessor getInstance() {
        if (sInstance == null) {
            sInstance = new MosaicFrameProcessor();
        }
        return sInstance;
    }

    public void initialize(int previewWidth, int previewHeight, int bufSize) {
        synchronized (mLock) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            mFrameSize = previewWidth * previewHeight * 3 / 2;
            mFrames.clear();
            mFinalMosaic = null;
        }
    }

    public void reset() {
        synchronized (mLock) {
            mFrames.clear();
            mFinalMosaic = null;
            mProgress = 0;
        }
    }

    public void clear() {
        synchronized (mLock) {
            mFrames.clear();
            mFinalMosaic = null;
            mProgressListener = null;
        }
    }

    public void setProgressListener(ProgressListener listener) {
        synchronized (mLock) {
            mProgressListener = listener;
        }
    }

    public void processFrame(byte[] data) {
        ProgressListener listener;
        int count;
        synchronized (mLock) {
            if (mFrameSize == 0 || data == null || data.length < mFrameSize
                    || mFrames.size() >= MAX_FRAMES) {
                return;
            }
            byte[] frame = new byte[mFrameSize];
            System.arraycopy(data, 0, frame, 0, mFrameSize);
            mFrames.add(frame);
            count = mFrames.size();
            listener = mProgressListener;
        }
        if (listener != null) {
            // Each frame stands for one frame width of pan.
            float progressX = (float) count / MAX_FRAMES;
            listener.onProgress(count >= MAX_FRAMES, 1f / MAX_FRAMES, 0f, progressX, 0f);
        }
    }

    /**
     * @return 0 when built, -1 when there is nothing to build, -2 when cancelled.
     */
    public int createMosaic(boolean highRes) {
        mCancel = false;
        mProgress = 0;
        java.util.ArrayList<byte[]> frames;
        int w;
        int h;
        synchronized (mLock) {
            frames = new java.util.ArrayList<byte[]>(mFrames);
            w = mPreviewWidth;
            h = mPreviewHeight;
        }
        if (frames.isEmpty() || w < 2 || h < 2) {
            return -1;
        }
        // Each frame is placed at full size, or at half size for a quick preview; NV21 needs
        // even dimensions.
        int fw = highRes ? w : Math.max(2, (w / 2) & ~1);
        int fh = highRes ? h : Math.max(2, (h / 2) & ~1);
        fw &= ~1;
        fh &= ~1;
        int outW = fw * frames.size();
        int outH = fh;
        byte[] out = new byte[outW * outH * 3 / 2 + 8];
        int uvOut = outW * outH;
        int uvIn = w * h;
        for (int i = 0; i < frames.size(); i++) {
            if (mCancel) {
                return -2;
            }
            byte[] frame = frames.get(i);
            int xOff = i * fw;
            for (int y = 0; y < fh; y++) {
                int sy = y * h / fh;
                for (int x = 0; x < fw; x++) {
                    out[y * outW + xOff + x] = frame[sy * w + x * w / fw];
                }
            }
            for (int y = 0; y < fh / 2; y++) {
                int sy = y * (h / 2) / (fh / 2);
                for (int x = 0; x < fw / 2; x++) {
                    int sx = x * (w / 2) / (fw / 2);
                    out[uvOut + y * outW + xOff + 2 * x] = frame[uvIn + sy * w + 2 * sx];
                    out[uvOut + y * outW + xOff + 2 * x + 1] = frame[uvIn + sy * w + 2 * sx + 1];
                }
            }
            mProgress = (i + 1) * 100 / frames.size();
        }
        // Width and height follow the pixels as big-endian ints.
        int len = out.length - 8;
        putInt(out, len, outW);
        putInt(out, len + 4, outH);
        synchronized (mLock) {
            mFinalMosaic = out;
        }
        return 0;
    }

    public byte[] getFinalMosaicNV21() {
        synchronized (mLock) {
            return mFinalMosaic;
        }
    }

    /**
     * @return how far createMosaic has got, 0 to 100; with cancel set, a running createMosaic
     *         stops and returns -2.
     */
    public int reportProgress(boolean hires, boolean cancel) {
        if (cancel) {
            mCancel = true;
        }
        return mProgress;
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
