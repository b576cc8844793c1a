package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.BatchDraw;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An OpenGL ES 2.0 Texture for animating through a series of textures (either
 * Resources or Bitmaps) on screen.
 */
public class AnimatedBitmapTexture extends Texture {
    /**
     * Identifies how an animation is repeated on the screen (passed into
     * {@link AnimatedBitmapTexture#setRepeatMode(RepeatMode)}
     */
    public enum RepeatMode {
        /** repeat animation by reversing frame order */
        REVERSE,
        /** repeat animation by restarting first cell on screen */
        RESTART
    }

    /** Callback used on animation completion/repeat events */
    public interface AnimationCallback {
        /**
         * Called when an animation ends. This could either come after the
         * specified repeat count or after a single start (if a repeat count is
         * not specified).
         */
        void onAnimationEnd();

        /**
         * Called when an animation is repeated. Only called if an animation has
         * a specified repeat count.
         */
        void onAnimationRepeat();
    }

    /** Used in {@link AnimatedBitmapTexture#setRepeatCount(int)} */
    public static final int INFINITE = -1;

    private static final String TAG = AnimatedBitmapTexture.class.getSimpleName();

    /** List of resources for animation */
    private ResourceTexture[] mResources;
    /** List of bitmaps for animation */
    private BitmapTexture[] mBitmaps;
    /** Resources to unload and delete on next onPreDraw call */
    private ResourceTexture[] mResourceUnloads;
    /** Bitmaps to unload and delete on next onPreDraw call */
    private BitmapTexture[] mBitmapUnloads;

    /** Flag to stage required resource and bitmap loads */
    private boolean mLoadRequired;

    /** Duration for each frame in the animation */
    private long[] mDurationPerFrame;

    /** Repeat mode to apply on completion */
    private RepeatMode mRepeatMode;

    /** Number of times to repeat each cycle in the animation */
    private int mRepeatCount;

    /** Frame animation callback */
    private AnimationCallback mCallback;

    /** Current index in frame list (either resources or bitmaps) */
    private int mCurrentTextureIdx;

    /** Current flag for animating state */
    private boolean mAnimating;

    /** Current count of completed animation cycles */
    private int mCurrentCount;

    /** The time that the animation started on screen */
    private long mStartTime;

    /** Flag used for REVERSE repeat mode */
    private boolean mReverseUpdate;

    private BatchDraw mBatchDraw = new BatchDraw();

    /**
     * Constructs an animated bitmap texture with no program set and default
     * animation parameters.
     *
     * @param renderer Renderer hosting this texture object
     */
    public AnimatedBitmapTexture(iRenderer renderer) {
        super(renderer);
    }

    /**
     * Constructs an animated bitmap texture
     *
     * @param renderer Renderer hosting this texture object
     * @param frames List of resource IDs for animation frames
     * @param durationPerFrame Duration for an individual frame
     * @param repeatMode Repeat mode to apply on completion
     * @param repeatCount Number of times to repeat each cycle
     */
    public AnimatedBitmapTexture(iRenderer renderer, int[] frames,
            long durationPerFrame, RepeatMode repeatMode, int repeatCount) {
        super(renderer);

        // Every frame gets the same duration, so three frames at 100 ms become {100, 100, 100}.
        long[] durations = new long[frames.length];
        for (int i = 0; i < frames.length; i++) {
            durations[i] = durationPerFrame;
        }
        // The duration array must have one entry per frame, because the update step indexes it by
        // frame index.
        setup(frames, durations, repeatMode, repeatCount);
    }

    /**
     * Constructs an animated bitmap texture
     *
     * @param renderer Renderer hosting this texture object
     * @param frames List of resource IDs for animation frames
     * @param durations List of duration values for animation frames
     * @param repeatMode Repeat mode to apply on completion
     * @param repeatCount Number of times to repeat each cycle
     */
    public AnimatedBitmapTexture(iRenderer renderer, int[] frames,
            long[] durations, RepeatMode repeatMode, int repeatCount) {
        super(renderer);

        setup(frames, durations, repeatMode, repeatCount);
    }

    /**
     * Constructs an animated bitmap texture
     *
     * @param renderer Renderer hosting this texture object
     * @param frames List of bitmaps for animation frames
     * @param durationPerFrame Duration for an individual frame
     * @param repeatMode Repeat mode to apply on completion
     * @param repeatCount Number of times to repeat each cycle
     */
    public AnimatedBitmapTexture(iRenderer renderer, Bitmap[] frames,
            long durationPerFrame, RepeatMode repeatMode, int repeatCount) {
        super(renderer);

        long[] durations = new long[frames.length];
        for (int i = 0; i < frames.length; i++) {
            durations[i] = durationPerFrame;
        }
        setup(frames, durations, repeatMode, repeatCount);
    }

    /**
     * Constructs an animated bitmap texture
     *
     * @param renderer Renderer hosting this texture object
     * @param frames List of bitmaps for animation frames
     * @param durations List of duration values for animation frames
     * @param repeatMode Repeat mode to apply on completion
     * @param repeatCount Number of times to repeat each cycle
     */
    public AnimatedBitmapTexture(iRenderer renderer, Bitmap[] frames,
            long[] durations, RepeatMode repeatMode, int repeatCount) {
        super(renderer);

        setup(frames, durations, repeatMode, repeatCount);
    }

    /**
     * This method does nothing since all on-device resources for this texture
     * are managed either by the Resource or Bitmap texture.
     * {@inheritDoc}
     */
    @Override
    public synchronized void loadTexture() {
        // Left empty intentionally
    }

    /**
     * This can be used to manually unload previously loaded textures or images.
     * All frame lists are unloaded and cleared along with the draw list.
     * {@inheritDoc}
     */
    @Override
    public synchronized void unloadTexture() {
        // Both the live and the pending lists are unloaded here, but GL objects are not deleted.
        // Each child only flags its texture for deletion, and deletion happens later in
        // deleteTexture().
        if (mBitmaps != null) {
            for (BitmapTexture texture : mBitmaps) {
                texture.unloadTexture();
            }
            mBitmaps = null;
        }
        if (mResources != null) {
            for (ResourceTexture texture : mResources) {
                texture.unloadTexture();
            }
            mResources = null;
        }
        if (mResourceUnloads != null) {
            for (ResourceTexture texture : mResourceUnloads) {
                texture.unloadTexture();
            }
            mResourceUnloads = null;
        }
        if (mBitmapUnloads != null) {
            for (BitmapTexture texture : mBitmapUnloads) {
                texture.unloadTexture();
            }
            mBitmapUnloads = null;
        }
        // After this the batch has nothing to draw until setup() installs a new frame list.
        mBatchDraw.clearDrawList();
    }

    /**
     * Loads resources bitmaps from their byIDS that were staged with
     * {@link AnimatedBitmapTexture#setup} if necessary. {@inheritDoc}
     */
    @Override
    public synchronized void onPreDraw(float[] viewMatrix,
            float[] projectionMatrix) {
        // Pending unloads run first, on the renderer thread. Unload flags the child, then delete
        // frees its GL texture and VBO. Children that never generated a texture are not flagged,
        // so nothing is deleted for them.
        if (mResourceUnloads != null) {
            for (ResourceTexture texture : mResourceUnloads) {
                texture.unloadTexture();
                texture.deleteTexture();
            }
            mResourceUnloads = null;
        }
        if (mBitmapUnloads != null) {
            for (BitmapTexture texture : mBitmapUnloads) {
                texture.unloadTexture();
                texture.deleteTexture();
            }
            mBitmapUnloads = null;
        }

        // Loading is deferred to this point because setup() may run on another thread, and GL
        // objects must be created where the GL context is current.
        if (mLoadRequired) {
            if (mResources != null) {
                for (ResourceTexture texture : mResources) {
                    texture.loadTexture();
                }
            }
            if (mBitmaps != null) {
                for (BitmapTexture texture : mBitmaps) {
                    texture.loadTexture();
                }
            }
            mLoadRequired = false;
        }

        // The frame state advances once per pre-draw, and only while there are frames to show.
        if (mAnimating && (mResources != null || mBitmaps != null)) {
            updateCurrentFrame();
        }
    }

    /**
     * Draw logic for this texture. This method calls each {@link BatchDraw}
     * object's onRender() method. {@inheritDoc}
     */
    @Override
    protected synchronized void onDraw(float[] viewMatrix,
            float[] projectionMatrix) {
        // Until the staged loads run in onPreDraw, the new frames have no textures, so drawing is
        // skipped for this frame.
        if(mLoadRequired){
            return;
        }
        // Model and view are combined here, and the result is handed to the batch as the
        // children's view matrix. Each frame is therefore placed relative to this texture.
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);
        mBatchDraw.batchDraw(mMvpMatrix, projectionMatrix);
    }

    @Override
    public PointF getLayoutSize(){
        // The first frame's size is used whenever there is at least one frame. An empty list
        // yields (0, 0).
        if (mResources != null && mResources.length > 0) {
            return mResources[0].getLayoutSize();
        } else if (mBitmaps != null && mBitmaps.length > 0) {
            return mBitmaps[0].getLayoutSize();
        } else {
            return new PointF(0, 0);
        }
    }

    /**
     * Sets up the animation resources list for this texture. Since an animated
     * bitmap texture doesn't do any loading of it's own, the loading of the
     * inner bitmaps is staged to be completed (if necessary) in the next
     * {@link AnimatedBitmapTexture#onPreDraw(float[], float[])} call on the
     * renderer thread.
     *
     * @param frames Bitmap resources for animation frames
     * @param durationPerFrame Duration a frame stays on screen
     * @param repeatMode Repeat mode to apply on completion
     * @param repeatCount Number of times to repeat each cycle
     */
    public synchronized void setup(Bitmap[] frames, long[] durationPerFrame,
        RepeatMode repeatMode, int repeatCount) {

        // The assert only runs when assertions are enabled. Otherwise a null array fails with
        // NullPointerException at frames.length.
        assert (frames != null);

        // The previous frame lists move to the pending-unload slots, so at most one of mResources
        // and mBitmaps is non-null afterwards. updateCurrentFrame relies on this.
        stageUnloadTextures();

        List drawList = new ArrayList<>();
        mBitmaps = new BitmapTexture[frames.length];
        for (int i = 0; i < mBitmaps.length; i++) {
            mBitmaps[i] = new BitmapTexture(mRenderer);
            // The one-argument setBitmap marks each bitmap for recycling after upload, so callers
            // must not reuse the bitmaps they pass in.
            mBitmaps[i].setBitmap(frames[i]);
            mBitmaps[i].setDisplayOrientation(mDisplayOrientation);
        }
        drawList.addAll(Arrays.asList(mBitmaps));
        mBatchDraw.setDrawList(drawList);
        // The array is kept as given. It must have at least frames.length entries.
        mDurationPerFrame = durationPerFrame;

        mRepeatMode = repeatMode;
        mRepeatCount = repeatCount;
        // Textures are created on the next onPreDraw, and onDraw draws nothing until then.
        mLoadRequired = true;
        if (Util.VERBOSE) {
            Log.v(TAG, "setup -> " + toString());
        }
    }

    /**
     * Sets up the animation resources list for this texture. Since an animated
     * bitmap texture doesn't do any loading of it's own, the loading of the
     * inner resources is staged to be completed (if necessary) in the next
     * {@link AnimatedBitmapTexture#onPreDraw(float[], float[])} call on the
     * renderer thread.
     *
     * @param frames Resource IDs for animation frames
     * @param durationPerFrame Duration a frame stays on screen
     * @param repeatMode Repeat mode to apply on completion
     * @param repeatCount Number of times to repeat each cycle
     */
    public synchronized void setup(int[] frames, long[] durationPerFrame,
            RepeatMode repeatMode, int repeatCount) {

        assert (frames != null);

        // The previous frame lists move to the pending-unload slots, so at most one of mResources
        // and mBitmaps is non-null afterwards.
        stageUnloadTextures();

        List drawList = new ArrayList<>();
        mResources = new ResourceTexture[frames.length];
        for (int i = 0; i < mResources.length; i++) {
            mResources[i] = new ResourceTexture(mRenderer, frames[i]);
            mResources[i].setDisplayOrientation(mDisplayOrientation);
        }
        drawList.addAll(Arrays.asList(mResources));
        mBatchDraw.setDrawList(drawList);
        mDurationPerFrame = durationPerFrame;

        mRepeatMode = repeatMode;
        mRepeatCount = repeatCount;
        mLoadRequired = true;
        if (Util.VERBOSE) {
            Log.v(TAG, "setup -> " + toString());
        }
    }

    /**
     * Starts a frame animation that's set up with
     * {@link AnimatedBitmapTexture#setup(Bitmap[], long[], RepeatMode, int)}
     */
    public synchronized void startAnimation() {
        mCurrentCount = 0;
        mReverseUpdate = false;
        mAnimating = true;
        mCurrentTextureIdx = 0;
        // When the texture is not visible the start time is 0, so elapsed time equals the full
        // uptime. Each update then steps one frame until the cycle ends.
        mStartTime = mVisible ? SystemClock.uptimeMillis() : 0;
    }

    /**
     * Sets the callback for animation end and repeat events. This can be
     * cleared by passing in null.
     *
     * @param callback Animation callback
     */
    public synchronized void setAnimationCallback(AnimationCallback callback) {
        mCallback = callback;
    }

    /**
     * Sets the repeat mode for the frame animation.
     *
     * @param repeatMode Frame animation repeat mode
     */
    public synchronized void setRepeatMode(RepeatMode repeatMode) {
        mRepeatMode = repeatMode;
    }

    /**
     * Sets the repeat count for the frame animation.
     *
     * @param repeatCount Frame animation repeat count
     */
    public synchronized void setRepeatCount(int repeatCount) {
        mRepeatCount = repeatCount;
    }

    /**
     * Helper for the staging setup for unloading the bitmap and resource lists
     * on the renderer thread.
     */
    private void stageUnloadTextures() {
        if (mResources != null) {
            mResourceUnloads = mResources;
            mResources = null;
        }

        if (mBitmaps != null) {
            mBitmapUnloads = mBitmaps;
            mBitmaps = null;
        }
    }

    /**
     * Helper state machine for animating update logic. This should be called in
     * every {@link AnimatedBitmapTexture#onPreDraw(float[], float[])} call.
     */
    private void updateCurrentFrame() {
        long currentTime = SystemClock.uptimeMillis();
        // Elapsed time is measured from the start of the current cycle. mStartTime is reset on
        // every repeat.
        long deltaTime = currentTime - mStartTime;
        long currentDuration = 0;
        BitmapTexture[] textures = mResources != null ? mResources : mBitmaps;

        if (!mReverseUpdate) {
            // This finds the end time of the current frame by summing durations up to it. With
            // {100, 200, 100} and index 1 the sum is 300, so the index moves to 2 once more than
            // 300 ms have passed. At most one frame is advanced per call.
            for (int i = 0; i <= mCurrentTextureIdx; i++) {
                currentDuration += mDurationPerFrame[i];
            }
            if (deltaTime > currentDuration) {
                mCurrentTextureIdx++;
            }

            if (mCurrentTextureIdx >= textures.length) {
                mCurrentCount++;
                // A cycle repeats while the completed count is at most mRepeatCount. A count of 0
                // plays once, 2 plays three times in total, and INFINITE never ends.
                if ((mCurrentCount <= mRepeatCount)
                        || (mRepeatCount == INFINITE)) {
                    if (mCallback != null) {
                        mCallback.onAnimationRepeat();
                    }
                    mStartTime = currentTime;
                    switch (mRepeatMode) {
                    case RESTART:
                        mCurrentTextureIdx = 0;
                        break;
                    case REVERSE:
                        mReverseUpdate = true;
                        // Reverse playback starts at the last frame, so that frame is shown again
                        // at the start of the reversed pass.
                        mCurrentTextureIdx = textures.length - 1;
                        break;
                    default:
                        break;
                    }
                } else {
                    mAnimating = false;
                    // The index is clamped to the last frame so the final frame stays visible
                    // after the end.
                    mCurrentTextureIdx = textures.length - 1;
                    if (mCallback != null) {
                        mCallback.onAnimationEnd();
                    }
                }
            }
        } else {
            // Durations are summed from the last frame down to the current one. With {100, 200,
            // 100} and index 1 the sum is 300.
            for (int i = textures.length - 1; i >= mCurrentTextureIdx; i--) {
                currentDuration += mDurationPerFrame[i];
            }
            if (deltaTime > currentDuration) {
                mCurrentTextureIdx--;
            }

            if (mCurrentTextureIdx < 0) {
                mCurrentCount++;
                if ((mCurrentCount <= mRepeatCount)
                        || (mRepeatCount == INFINITE)) {
                    if (mCallback != null) {
                        mCallback.onAnimationRepeat();
                    }
                    mStartTime = currentTime;
                    switch (mRepeatMode) {
                    case REVERSE:
                        mReverseUpdate = false;
                        mCurrentTextureIdx = 0;
                        break;
                    default:
                        break;
                    }
                } else {
                    mAnimating = false;
                    // A reversed pass ends on the first frame, and that frame stays visible.
                    mCurrentTextureIdx = 0;
                    if (mCallback != null) {
                        mCallback.onAnimationEnd();
                    }
                }
            }
        }
        // Only the frame at the current index is made visible; all the others are hidden.
        for (int i = 0; i < textures.length; i++) {
            textures[i].setVisibility(i == mCurrentTextureIdx);
        }

        if (Util.VERBOSE) {
            Log.v(TAG, "updateCurrentFrame -> " + toString());
        }
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("resources:").append(mResources != null ? mResources.length : "0").append(" bitmaps:")
               .append(mBitmaps != null ? mBitmaps.length : "0").append(" durations:")
               .append(mDurationPerFrame != null ? mDurationPerFrame.length : "0")
               .append(" unloadRes:").append(mResourceUnloads != null ? mResourceUnloads.length : "0")
               .append(" unloadBmps:").append(mBitmapUnloads != null ? mBitmapUnloads.length : "0")
               .append(" repeateMode:").append(mRepeatMode).append(" repeatCount:").append(mRepeatCount)
               .append(" animating:").append(mAnimating).append(" currentIdx:").append(mCurrentTextureIdx);
        return builder.toString();
    }

}
