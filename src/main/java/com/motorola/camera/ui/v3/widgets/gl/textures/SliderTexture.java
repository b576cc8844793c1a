/*
 * Draws a slider as a GL texture: a progress bar, an optional background image and a button image
 * that is moved along the bar to match the progress value. Touches go first to a draggable
 * behavior bound to the button and, if it does not handle them, to a tap-only behavior bound to
 * the background, or to the bar when there is no background. Both paths turn the touch x position
 * into a progress from 0 to 1, apply it through setProgress and report it to a weakly held
 * callback. loadTexture binds the behaviors to their textures and sets up drag and tap, so touch
 * handling depends on it having run.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.ButtonTouchBehavior;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.lang.ref.WeakReference;

public class SliderTexture extends Texture {
    private static final String TAG = SliderTexture.class.getSimpleName();

    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;

    public interface SliderCallback {
        void onSlide(float progress, boolean active);
        void onSingleTap(float progress);
    }

    /**
     * Held weakly, so the slider does not keep the listener from being collected; it starts empty,
     * so get() returns null and notifications are skipped until the constructor replaces it.
     */
    private WeakReference<SliderCallback> mCallback = new WeakReference<SliderCallback>(null);

    private ResourceTexture mButtonTex;
    private ResourceTexture mProgressBgTex; // optional
    /**
     * Field initializers run after super(renderer), so mRenderer is already set here; the WHITE
     * and BLACK colors stay until setProgressAttr replaces them.
     */
    private ProgressTexture mProgressTex = new ProgressTexture(mRenderer, WHITE, BLACK);

    ButtonTouchBehavior mButtonTouchBehavior = new ButtonTouchBehavior(TAG) {
        boolean mActiveDrag; // Last drag action received was not ACTION_UP
        @Override protected void onDrag(boolean activeDrag, PointF startDragPos, PointF currentDragPos, Vector3F currentCorrectedPos) {
            if (activeDrag) {
                if (Util.VERBOSE) Log.v(TAG, "onDrag loc:" + currentCorrectedPos);
                // Each active drag move puts the bar and button at the clamped x position of the
                // touch.
                setProgress(getProgressFromPos(currentCorrectedPos));
                mActiveDrag = true;
            }

            // Notify while dragging and once more when a previously active drag ends
            if (activeDrag || mActiveDrag) {
                SliderCallback callback = mCallback.get();
                if (callback != null) {
                    callback.onSlide(getProgress(), activeDrag);
                }

                // Storing false after an active drag means the final onSlide with active=false is
                // sent once; later inactive calls are ignored until a new drag starts.
                mActiveDrag = activeDrag;
            }
        }
    };

    ButtonTouchBehavior mProgressTouchBehavior = new ButtonTouchBehavior(TAG) {
        @Override protected void onSingleTap(PointF loc) {
            if (Util.VERBOSE) Log.v(TAG, "onSingleTap loc:" + loc);
            // A tap jumps straight to the tapped position, with no drag.
            setProgress(getProgressFromPos(loc));
            SliderCallback callback = mCallback.get();
            if (callback != null) {
                callback.onSingleTap(getProgress());
            }
        }
    };

    public SliderTexture(iRenderer renderer, int buttonId, int progressBgId, float progressBgOffsetDegrees, SliderCallback callback) {
        super(renderer);

        mButtonTex = new ResourceTexture(mRenderer, buttonId);
        mProgressBgTex = new ResourceTexture(mRenderer, progressBgId);
        // The background is pre-rotated about the z axis by the given offset.
        mProgressBgTex.setPreRotation(progressBgOffsetDegrees, 0f, 0f, 1f);
        mCallback = new WeakReference<SliderCallback>(callback);
    }

    public SliderTexture(iRenderer renderer, int buttonId, SliderCallback callback) {
        // A background id of INVALID_RES means no background resource; loadTexture checks for it to
        // pick the tap target.
        this(renderer, buttonId, ResourceTexture.INVALID_RES, 0f, callback);
    }

    @Override
    public void loadTexture() {
        mProgressTex.loadTexture();
        mProgressTex.setDisplayOrientation(mDisplayOrientation);
        // Progress 0 puts the button at the left end, (0 - 0.5) * width, e.g. -100 for a bar 200
        // wide.
        setProgress(0);

        mProgressBgTex.loadTexture();
        mProgressBgTex.setDisplayOrientation(mDisplayOrientation);

        mButtonTex.loadTexture();
        mButtonTex.setDisplayOrientation(mDisplayOrientation);
        mButtonTouchBehavior.setTexture(mButtonTex);
        // The button can only be dragged; taps on it are not reported as clicks.
        mButtonTouchBehavior.setDraggable(true);
        mButtonTouchBehavior.setClickable(false);

        // Without a background resource, taps are detected on the progress bar itself
        mProgressTouchBehavior.setTexture(mProgressBgTex.getResource() == ResourceTexture.INVALID_RES ? mProgressTex : mProgressBgTex);
        mProgressTouchBehavior.setDraggable(false);
        mProgressTouchBehavior.setClickable(true);
    }

    @Override
    public void unloadTexture() {
        if (mProgressTex != null) {
            mProgressTex.unloadTexture();
        }

        if (mProgressBgTex != null) {
            mProgressBgTex.unloadTexture();
        }

        if (mButtonTex != null) {
            mButtonTex.unloadTexture();
        }
    }

    @Override
    protected void onDraw(float[] cumulativeMvpMatrix, float[] cumulativeProjectionMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        // The slider's model matrix is combined with the parent's once and shared by all three
        // children.
        multiplyMatrix(mMvpMatrix, mMMatrix, cumulativeMvpMatrix);

        mProgressTex.draw(mMvpMatrix, cumulativeProjectionMatrix);

        mProgressBgTex.draw(mMvpMatrix, cumulativeProjectionMatrix);

        // The button is drawn last, after the bar and background.
        mButtonTex.draw(mMvpMatrix, cumulativeProjectionMatrix);
    }

    public synchronized void setProgressAttr(int progressBgColor, int progressColor, float width, float thickness) {
        if (mProgressTex == null) {
            return;
        }

        // Width and thickness are multiplied by the surface density, e.g. 100 x 4 at density 2
        // becomes 200 x 8.
        float scale = mRenderer.getSurfaceDensity();
        mProgressTex.setPreScale(width*scale, thickness*scale, 1f);
        mProgressTex.setColors(progressBgColor, progressColor);
    }

    public synchronized void setResources(int buttonResourceId, int backgroundResourceId) {
        if (mButtonTex == null) {
            return;
        }

        mButtonTex.setResource(buttonResourceId);
        mProgressBgTex.setResource(backgroundResourceId);
    }

    public synchronized void setButtonTouchSlop(float touchSlop) {
        // The slop is scaled by surface density like the other sizes.
        mButtonTouchBehavior.setInitialTouchSlop(touchSlop * mRenderer.getSurfaceDensity());
    }

    public void setProgress(float progress) {
        mProgressTex.setProgress(progress);
        // Progress maps to an offset from the bar's center, (progress - 0.5) * width; e.g. with
        // width 200, progress 0.75 moves the button +50.
        mButtonTex.setPostTranslation((progress-0.5f)*mProgressTex.getScaledWidth(), 0, 0);
        if (Util.DEBUG) Log.d(TAG, "setProgress " + progress);
    }

    public float getProgress() {
        return mProgressTex.getProgress();
    }

    public synchronized boolean onTouch(MotionEvent event) {
        // The touch is mapped back into this texture's local space; the copy is recycled once both
        // behaviors have seen it.
        MotionEvent clonedEvent = undoMotionEventTransforms(event);

        boolean handled = mButtonTouchBehavior.onTouch(clonedEvent);
        // The background or bar only gets the event when the button behavior did not handle it.
        if (!handled) {
            handled = mProgressTouchBehavior.onTouch(clonedEvent);
        }

        clonedEvent.recycle();

        return handled;
    }

    private float getProgressFromPos(PointF loc) {
        return getProgressFromPos(new Vector3F(loc.x, loc.y, 0));
    }

    private float getProgressFromPos(Vector3F loc) {
        float width = mProgressTex.getScaledWidth();
        // x is clamped to [-width/2, width/2] and shifted to [0, width]; e.g. with width 200, x =
        // -30 gives 70 and progress 0.35, while x = 500 clamps to 200 and gives 1.
        float progress = width / 2 + Math.min(width/2, Math.max(-width/2, loc.x));
        if (Util.VERBOSE) Log.v(TAG, "getProgressFromPos " + loc + " progress="+(progress/width));
        return progress / width;
    }
}
