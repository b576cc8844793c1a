/*
 * Shows the process's memory use as a right-aligned, two-line yellow text overlay: a PSS total
 * above a USS total, drawn through an inner TextTexture. While enabled, a background HandlerThread
 * samples Debug.MemoryInfo about once a second, stores the formatted strings in the Components
 * enum constants, rebuilds the text and raises a dirty flag that callers read and clear through
 * isDirty. onDebugFeatureChange starts or pauses sampling, and unloadTexture shuts the thread
 * down. The render-side methods and the sampler both lock this object, and because enum constants
 * are static the shown values are shared by every instance.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.NANOSECONDS;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.text.DecimalFormat;

public class MemoryTexture extends Texture {
    /**
     * Target period in milliseconds; the sampler subtracts its own run time from it when
     * rescheduling, so samples start about one second apart.
     */
    private static final long MEMORY_UPDATE_INTERVAL = 1000;

    /**
     * Message codes handled on the sampler thread's Handler.
     */
    private static final int SHUTDOWN = -1;
    private static final int STAT_UPDATE = 1;
    private static final int PAUSE_STAT_UPDATE = 2;

    private static final String EMPTY = "";
    private static final String NEWLINE = "\n";
    private static final String _MB = " MB";
    private static final String PSS_ = "PSS ";
    private static final String USS_ = "USS ";

    private static final float TEXT_SIZE = 12.0f;
    private static final float PADDING = 2.0f;

    private static final String TAG = MemoryTexture.class.getSimpleName();

    private TextTexture mTexture;

    private MemoryUpdateThread mMemoryUpdateThread;
    /**
     * Two fixed fraction digits and no minimum integer digits, so 123.456 prints as "123.46" and
     * 0.5 as ".50"; only the sampler thread uses it.
     */
    private final DecimalFormat mDecimalFormat = new DecimalFormat("###.00");

    private PreviewSize mViewSize;

    /**
     * Set by the sampler after each text change and cleared by isDirty.
     */
    private boolean mDirty;
    /**
     * Gates updateTexture and the sampler's writes, so neither touches mTexture before loadTexture
     * or after unloadTexture.
     */
    private boolean mLoaded;

    public MemoryTexture(iRenderer renderer, PreviewSize viewSize) {
        super(renderer);
        mViewSize = viewSize;
    }

    @Override
    public synchronized void loadTexture() {
        mTexture = new TextTexture(mRenderer, EMPTY, TEXT_SIZE, Color.YELLOW, Color.TRANSPARENT);
        mTexture.loadTexture();
        mTexture.setVisibility(true);
        mTexture.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
        // Wrap width is a quarter of the view width minus density-scaled padding, e.g. width 1080
        // at density 3 gives 270 - 6 = 264 px.
        mTexture.setWordWrapWidth((int) ((mViewSize.width / 4.0f) - PADDING * mRenderer.getSurfaceDensity()));
        mTexture.setTextAlign(Paint.Align.RIGHT);
        // mLoaded must be true before updateTexture runs, or the call returns without setting the
        // text.
        mLoaded = true;
        updateTexture();

        // The size is measured only after the text is set, then pinned as the inner texture's
        // fixed boundary.
        PointF size = getLayoutSize();
        mTexture.setFixedBoundarySize(new Point((int) size.x, (int) size.y));
    }

    @Override
    public synchronized void unloadTexture() {
        // Unloading twice or before any load does nothing.
        if (!mLoaded) {
            return;
        }

        mTexture.unloadTexture();

        if (mMemoryUpdateThread != null) {
            // Pending updates are dropped so the looper reaches SHUTDOWN and quits; clearing the
            // reference makes a later enable start a fresh thread.
            mMemoryUpdateThread.mHandler.removeCallbacksAndMessages(null);
            mMemoryUpdateThread.mHandler.sendEmptyMessage(SHUTDOWN);
            mMemoryUpdateThread = null;
        }
        mLoaded = false;
    }

    @Override
    protected synchronized void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        // The model matrix is combined with the view matrix here, and the projection is passed
        // unchanged to the inner text texture.
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);
        mTexture.draw(mMvpMatrix, projectionMatrix);
    }

    @Override
    public PointF getLayoutSize() {
        // mTexture exists only once loadTexture has run, so this must not be called earlier.
        return mTexture.getLayoutSize();
    }

    /**
     * Enabling starts or resumes sampling, disabling pauses it; either way the text is rebuilt
     * from the last stored values.
     */
    public synchronized void onDebugFeatureChange(boolean enabled) {
        if (Util.VERBOSE) {
            Log.v(TAG, "onDebugFeatureChange");
        }

        controlMemoryUpdateThread(enabled);
        updateTexture();
    }

    /**
     * Read-and-clear: returns true at most once for each sampler update.
     */
    public synchronized boolean isDirty() {
        boolean value = mDirty;
        mDirty = false;
        return value;
    }

    /**
     * Builds "PSS x MB\nUSS y MB"; before the first sample both values are empty, so the text is
     * just "\n".
     */
    private synchronized void updateTexture() {
        if (!mLoaded) {
            return;
        }

        StringBuilder builder = new StringBuilder(128);
        for (Components component : Components.values()) {
            builder.append(component.mValue).append(component.mDelimiter);
        }

        mTexture.setText(builder.toString());
    }

    /**
     * The thread is created lazily and must be started before setupHandler, because
     * HandlerThread.getLooper only returns a looper once the thread runs. Disabling removes the
     * queued update and sends PAUSE_STAT_UPDATE, which only logs; the thread stays alive until
     * unloadTexture.
     */
    private void controlMemoryUpdateThread(boolean enabled) {
        if (Util.DEBUG) {
            Log.d(TAG, "controlMemoryUpdateThread:" + enabled);
        }

        if (enabled) {
            if (mMemoryUpdateThread == null) {
                mMemoryUpdateThread = new MemoryUpdateThread(MemoryUpdateThread.class.getSimpleName());
                mMemoryUpdateThread.start();
                mMemoryUpdateThread.setupHandler();
            }
            mMemoryUpdateThread.mHandler.sendEmptyMessage(STAT_UPDATE);
        } else {
            if (mMemoryUpdateThread != null) {
                mMemoryUpdateThread.mHandler.removeMessages(STAT_UPDATE);
                mMemoryUpdateThread.mHandler.sendEmptyMessage(PAUSE_STAT_UPDATE);
            }
        }
    }

    /**
     * Declaration order sets the line order: each constant's value is followed by its delimiter.
     */
    private enum Components {

        PSS(NEWLINE),
        USS(EMPTY);

        String mValue = EMPTY;
        String mDelimiter;

        private Components(String delimiter) {
            mDelimiter = delimiter;
        }
    }

    /**
     * mHandler exists only after setupHandler, and every message it handles runs on this thread.
     */
    private class MemoryUpdateThread extends HandlerThread {

        private Handler mHandler;
        private final Debug.MemoryInfo mMemoryInfo = new Debug.MemoryInfo();

        public MemoryUpdateThread(String name) {
            super(name);
        }

        public void setupHandler() {
            mHandler = new Handler(getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    switch (message.what) {
                        case SHUTDOWN:
                            if (Util.VERBOSE) {
                                Log.v(TAG, "SHUTDOWN");
                            }
                            getLooper().quit();
                            break;
                        case STAT_UPDATE:
                            long start = System.nanoTime();
                            // Refills the one reused MemoryInfo; its fields are in kilobytes.
                            Debug.getMemoryInfo(mMemoryInfo);
                            
                            String pssValue = getDecimalFormat(mMemoryInfo.dalvikPss + mMemoryInfo.otherPss + mMemoryInfo.nativePss);
                            // The USS line is the sum of private dirty pages across the dalvik,
                            // native and other categories.
                            String ussValue = getDecimalFormat(mMemoryInfo.dalvikPrivateDirty + mMemoryInfo.nativePrivateDirty + mMemoryInfo.otherPrivateDirty);
                            
                            if (Util.VERBOSE) {
                                Log.v(TAG, "PSS -> D:" + getDecimalFormat(mMemoryInfo.dalvikPss) +
                                        " O:" + getDecimalFormat(mMemoryInfo.otherPss) +
                                        " N:" + getDecimalFormat(mMemoryInfo.nativePss) +
                                        "   USS -> D:" + getDecimalFormat(mMemoryInfo.dalvikPrivateDirty) +
                                        " O:" + getDecimalFormat(mMemoryInfo.otherPrivateDirty) +
                                        " N:" + getDecimalFormat(mMemoryInfo.nativePrivateDirty));
                            }

                            // The text swap holds the same lock as draw and unload; a sample that
                            // arrives after unload is dropped by the mLoaded check.
                            synchronized (MemoryTexture.this) {
                                if (mLoaded) {
                                    Components.PSS.mValue = new StringBuilder(PSS_).append(pssValue).toString();
                                    Components.USS.mValue = new StringBuilder(USS_).append(ussValue).toString();
                                    updateTexture();
                                    mDirty = true;
                                }
                            }

                            long duration = MILLISECONDS.convert(System.nanoTime() - start, NANOSECONDS);
                            if (Util.VERBOSE) {
                                Log.v(TAG, "Get memory statistics (dur:" + duration + ")");
                            }

                            // Reschedules itself: a 40 ms sample waits 960 ms, and a sample longer
                            // than 1000 ms reschedules at once with delay 0.
                            mHandler.sendEmptyMessageDelayed(STAT_UPDATE, Math.max(MEMORY_UPDATE_INTERVAL - duration, 0));
                            break;

                        case PAUSE_STAT_UPDATE:
                            if (Util.VERBOSE) {
                                Log.v(TAG, "PAUSE_STAT_UPDATE");
                            }
                            break;
                    }
                    return true;
                }
            });
        }

        /**
         * Divides kilobytes by 1000, not 1024, e.g. 250880 gives "250.88 MB".
         */
        String getDecimalFormat(float value) {
            return new StringBuilder(mDecimalFormat.format(value / 1000)).append(_MB).toString();
        }
    }
}
