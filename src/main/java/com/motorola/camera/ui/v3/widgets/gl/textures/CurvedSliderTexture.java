/*
 * Builds a curved slider from four parts drawn in order: a progress arc, a progress background
 * image, a button background image and a button image. setProgress maps a 0..1 value onto the
 * arc's angle range and turns and moves both button images to match. Touches are mapped back into
 * local space and fed to a ButtonTouchBehavior, whose drags turn the local x position into a new
 * progress value. Drag updates and the drag end are reported to a weakly held SliderCallback.
 * Sizes, offsets and touch slop passed to the setters are multiplied by the surface density.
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

/**
 * @class CurvedSliderTexture
 * 
 * This is used for a texture that support a curved slider bar.
 */
public  class CurvedSliderTexture extends Texture {
    //=================//
    // Debugging Flags //
    //=================//
    private static final String TAG = CurvedSliderTexture.class.getSimpleName();

    private static final int BLACK                      = 0xFF000000;
    private static final int WHITE                      = 0xFFFFFFFF;

    /**
     * Held weakly so the slider does not keep the callback alive; each use checks for null.
     */
    private WeakReference<SliderCallback> mCallback = new WeakReference<SliderCallback>(null);
    private Vector3F        mButtonOffset = new Vector3F();
    private Vector3F        mButtonBgOffset = new Vector3F();
    /**
     * Field initializers run after the superclass constructor, so this receives the mRenderer that
     * constructor left.
     */
    private CurvedProgressTexture mProgressTex = new CurvedProgressTexture(mRenderer, WHITE, BLACK);
    private ResourceTexture mButtonTex;
    private ResourceTexture mButtonBgTex;
    private ResourceTexture mProgressBgTex;

    ButtonTouchBehavior mButtonTouchBehavior = new ButtonTouchBehavior(TAG) {
        // True while a drag is in progress, so that a single inactive event still reports the
        // drag's end.
        boolean mActiveDrag;

        @Override
        protected void onDrag(boolean isActive, PointF origin, PointF last,
                Vector3F location) {
            if (isActive) {
                if (Util.VERBOSE) Log.v(CurvedSliderTexture.TAG, "onDrag origin: " + origin + " loc:" + location);
                CurvedSliderTexture.this.setProgress(getProgressFromPos(location));
                mActiveDrag = true;
            }

            // The callback fires on every active drag and once more, with isDragging false, on the
            // first inactive event after a drag; mActiveDrag then resets to false.
            if (isActive || mActiveDrag) {
                SliderCallback callback = mCallback.get();
                if (callback != null) {
                    callback.onSlide(CurvedSliderTexture.this.getProgress(), isActive);
                }
                mActiveDrag = isActive;
            }
        }
    };

    /**
     * Constructor
     * 
     * @param renderer renderer instance 
     * @param buttonResId resource id for button drawable
     * @param callback slider callback
     */
    public CurvedSliderTexture(iRenderer renderer, int buttonResId, SliderCallback callback) {
        // INVALID_RES for both background resources means no button background and no progress
        // background; a resource of INVALID_RES is checked in loadTexture and getProgressFromPos.
        this(renderer, buttonResId, ResourceTexture.INVALID_RES, ResourceTexture.INVALID_RES, 0.f, callback);
    }

    /**
     * Constructor
     * 
     * @param renderer renderer instance
     * @param buttonResId resource for button drawable
     * @param buttonBgResId resource for button background drawable
     * @param progressResId resource for progress background drawable
     * @param angle rotation around z-axis of the progress bg image
     * @param callback slider callback
     */
    public CurvedSliderTexture(iRenderer renderer, int buttonResId, int buttonBgResId, int progressResId, float angle, SliderCallback callback) {
        super(renderer);

        mButtonTex = new ResourceTexture(mRenderer, buttonResId);
        mButtonBgTex = new ResourceTexture(mRenderer, buttonBgResId);
        mProgressBgTex = new ResourceTexture(mRenderer, progressResId);

        // The progress background is turned by angle degrees around z, the screen normal.
        mProgressBgTex.setPostRotation(angle, 0, 0, 1);

        // Keep a weak reference to the callback
        mCallback = new WeakReference<SliderCallback>(callback);
    }

    @Override
    public void loadTexture() {
        mProgressTex.loadTexture();
        mProgressTex.setDisplayOrientation(mDisplayOrientation);
        // Each load resets the arc fill to half.
        mProgressTex.setProgress(0.5f);

        mProgressBgTex.loadTexture();
        mProgressBgTex.setDisplayOrientation(mDisplayOrientation);

        mButtonTex.loadTexture();
        mButtonTex.setDisplayOrientation(mDisplayOrientation);

        mButtonBgTex.loadTexture();
        mButtonBgTex.setDisplayOrientation(mDisplayOrientation);

        // The touch target is the button background when one is set, otherwise the button itself.
        mButtonTouchBehavior.setTexture((mButtonBgTex.getResource() == ResourceTexture.INVALID_RES)?mButtonTex:mButtonBgTex);
        mButtonTouchBehavior.setDraggable(true);
        mButtonTouchBehavior.setClickable(false);
    };

    @Override
    public void unloadTexture() {
        if (mProgressTex != null) mProgressTex.unloadTexture();
        if (mProgressBgTex != null) mProgressBgTex.unloadTexture();
        if (mButtonTex != null) mButtonTex.unloadTexture();
        if (mButtonBgTex != null) mButtonBgTex.unloadTexture();
    };

    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        // Only model and view are combined here; children get this product as their view matrix
        // plus the projection.
        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);

        // Draw order sets stacking: the arc first, the button last and on top.
        mProgressTex.draw(mMvpMatrix, projectionMatrix);
        mProgressBgTex.draw(mMvpMatrix, projectionMatrix);
        mButtonBgTex.draw(mMvpMatrix, projectionMatrix);
        mButtonTex.draw(mMvpMatrix, projectionMatrix);
    }

    @Override
    public PointF getLayoutSize() {
        return mProgressTex.getLayoutSize();
    }

    @Override
    public synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);
        mProgressTex.setAlpha(alpha);
        mProgressBgTex.setAlpha(alpha);
        mButtonBgTex.setAlpha(alpha);
        mButtonTex.setAlpha(alpha);
    }

    /**
     * Set position offset for button texture
     * 
     * @param translate button translation offset
     * @param translateBg button background translation offset
     */
    public synchronized void setButtonAttr(Vector3F translate, Vector3F translateBg) {
        // Offsets are copied, then scaled by density, so the caller's vectors stay unchanged.
        float density = mRenderer.getSurfaceDensity();

        mButtonOffset.set(translate);
        mButtonBgOffset.set(translateBg);

        mButtonOffset.multiply(density);
        mButtonBgOffset.multiply(density);
    }

    public synchronized void setProgressAttr(int fgColor, int bgColor,
            float width, float sweep, float[] angles, float[] radii) {
        if (mProgressTex == null) {
            return;
        }

        float density = mRenderer.getSurfaceDensity();
        // Width and sweep become the arc's x and y pre-scale in density-scaled units.
        mProgressTex.setPreScale(width * density, sweep * density, 1);
        mProgressTex.setColors(fgColor, bgColor);
        mProgressTex.setProgressAttr(angles, radii);
    }

    public synchronized void setResources(int buttonResId, int buttonBgResId, int progressBgResId) {
        if (mButtonTex == null || mButtonBgTex == null || mProgressBgTex == null) {
            return;
        }

        mButtonTex.setResource(buttonResId);
        mButtonBgTex.setResource(buttonBgResId);
        mProgressBgTex.setResource(progressBgResId);
    }

    public void setProgress(float progress) {
        mProgressTex.setProgress(progress);
        float[] angles = mProgressTex.getAngles();
        // Example with angles 0 and 180: progress 0 gives -90, 0.5 gives 0 and 1 gives 90 degrees.
        float startAngle = -90f + angles[0];
        float angleArc = angles[1] - angles[0];
        float angle = startAngle + (angleArc * progress);

        mButtonTex.setPostRotation(angle, 0, 0, 1);
        mButtonBgTex.setPostRotation(angle, 0, 0, 1);

        // For the button, the pre-rotation of 90 - angle and the post-rotation of angle sum to 90
        // degrees; the background keeps a fixed 90 pre-rotation.
        mButtonTex.setPreRotation(90f-angle, 0, 0, 1);
        mButtonBgTex.setPreRotation(90f, 0, 0, 1);

        Vector3F buttonPos = new Vector3F(mButtonOffset);
        // The button moves along y by half the arc's scaled width, added to its density-scaled
        // offset.
        buttonPos.add(0, mProgressTex.getScaledWidth() /2f, 0);
        mButtonTex.setTranslation(buttonPos);
        Vector3F buttonBgPos = new Vector3F(mButtonBgOffset);
        buttonBgPos.add(0, mProgressTex.getScaledWidth() /2f, 0);
        mButtonBgTex.setTranslation(buttonBgPos);

        if (Util.DEBUG) Log.d(TAG, "setProgress " + progress);
    }

    public float getProgress() {
        return mProgressTex.getProgress();
    }

    public synchronized boolean onTouch(MotionEvent ev) {
        // Works on a copy with this texture's transforms undone; the copy is recycled after use.
        MotionEvent event = undoMotionEventTransforms(ev);
        boolean handled = mButtonTouchBehavior.onTouch(event);
        event.recycle();
        return handled;
    }

    public synchronized void setButtonTouchSlop(float touchSlop) {
        float density = mRenderer.getSurfaceDensity();
        mButtonTouchBehavior.setInitialTouchSlop(touchSlop * density);
    }

    /**
     * The result is clamped to 0..1. Example: button width 40 and arc width 200 give a total of
     * 240. origin.x -60 then gives (120 + 60) / 240 = 0.75, and any x beyond ±120 clamps to 0 or
     * 1. Negative x raises progress.
     */
    private float getProgressFromPos(Vector3F origin) {
        float buttonWidth = (mButtonBgTex.getResource() == ResourceTexture.INVALID_RES)?mButtonTex.getScaledWidth():mButtonBgTex.getScaledWidth();
        float buttonHeight = (mButtonBgTex.getResource() == ResourceTexture.INVALID_RES)?mButtonOffset.y:mButtonBgOffset.y;
        buttonHeight *= 2f;
        float progressWidth = mProgressTex.getScaledWidth();

        float totalWidth = buttonWidth + progressWidth;

        float max = totalWidth / 2;
        float min = -max;
        float pos = totalWidth / 2;
        pos += Math.min(max, Math.max(min, -origin.x));

        if (Util.VERBOSE) Log.v(TAG, "getProgressFromPos " + origin + " progress=" + pos/totalWidth);

        return pos/totalWidth;
    }

    //=========================//
    // SliderCallback Callback //
    //=========================//
    /**
     * Callback interface for CurvedSliderTexture.
     */
    public interface SliderCallback {
        /**
         * @param value current slider progress
         * @param isDragging whether the slider is being dragged
         */
        void onSlide(float value, boolean isDragging);
    }
}
