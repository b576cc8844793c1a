package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
* Abstract class that holds common methods and objects that are used in the various capture animations
*/

public abstract class CaptureComponent extends iGlComponent {
    // values used to track which component is in the middle of a capture animation
    protected static final int FOCUS_ANIM = 1;
    protected static final int MULTI_SHOT_ANIM = 2;
    protected AnimationTracker mAnimationTracker;
    /**
     * Offset is this fraction of an inch, scaled by the display dpi; at 400 dpi the touch point
     * moves 0.65 * 400 = 260 pixels.
     */
    private static final float TOUCH_OFFSET_PCT = 0.65f;
    protected PointF mTouch;
    //types of capture animations
    public final static int CAP_ANIM_TYPE_SHUTTER = 0;
    public final static int CAP_ANIM_TYPE_IND_SHUTTER = 1;
    public final static int CAP_ANIM_TYPE_BLACK_BLINK = 2;
    protected DisplayMetrics mDisplayMetrics;

    public CaptureComponent(iTextureManager textureManager, iRenderer renderer){
        super(textureManager, renderer);
        mTouch = new PointF();
        mAnimationTracker = new AnimationTracker();
        mDisplayMetrics = CameraApp.getInstance().getResources().getDisplayMetrics();
    }

    /**
     * Reads the framework default of background processing, not the user's value, but reads the
     * current ZSL value.
     */
    public static int getAnimationType() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        boolean nsm = "on".equals(settings.getBackgroundProcessingSetting().getFrameworkDefaultValue());
        boolean zsl = "on".equals(settings.getQcZslSetting().getValue());

        //independent shutter animation when background processing is on and ZSL is off,
        //black blink animation otherwise
        return (nsm && !zsl)? CAP_ANIM_TYPE_IND_SHUTTER : CAP_ANIM_TYPE_BLACK_BLINK;
    }

    //Animation is driven in onPreDraw rather than onDraw.
    @Override
    public synchronized boolean onPreDraw(float[] cameraMatrix, float[] hudMatrix, float[] texMatrix){
        //always call this first!!!!
        mAnimationTracker.animationUpdate(cameraMatrix);
        return false;
    }

    /**
     * Offset the touch point so it shows up above user's finger
     *
     * @param touch       The touch position
     * @param sideLength  The  length of the draw square
     *
     * @return            The new PointF for the raw GL mapped touch location
     */
    protected PointF applyTouchOffset(PointF touch, float sideLength) {
        PointF offsetTouch = new PointF(touch.x, touch.y);

        // mOrientation is in degrees; any value other than 0, 90, 180 or 270 leaves the point
        // unshifted.
        switch (mOrientation) {
            case 0:
                offsetTouch.y += mDisplayMetrics.ydpi * TOUCH_OFFSET_PCT;
                break;
            case 90:
                offsetTouch.x -= mDisplayMetrics.xdpi * TOUCH_OFFSET_PCT;
                break;
            case 180:
                offsetTouch.y -= mDisplayMetrics.ydpi * TOUCH_OFFSET_PCT;
                break;
            case 270:
                offsetTouch.x += mDisplayMetrics.xdpi * TOUCH_OFFSET_PCT;
                break;
        }

        float halfViewWidth = mViewSize.width / 2.0f;
        float halfViewHeight = mViewSize.height / 2.0f;

        // Clamps so a square of sideLength around the point stays inside the view, with the origin
        // at the view centre; e.g. width 1080 and sideLength 100 keep x within -440..440. The
        // lower y bound is raised by the TSB offset.
        offsetTouch.x = Math.min(halfViewWidth - sideLength, Math.max(-halfViewWidth + sideLength, offsetTouch.x));
        offsetTouch.y = Math.min(halfViewHeight - sideLength, Math.max(-halfViewHeight + sideLength + mRenderer.getTsbOffsetBasedOnOrientation().y, offsetTouch.y));

        return offsetTouch;
    }

    /**
     * Map the touch point to GL coordinates that can be applied to iGLComponents that need to be drawn a touch location
     * @param touchMapped Touch point mapped android coordinates
     */
    protected synchronized void setTouchLocation(PointF touchMapped, Texture[] animatedTextures) {
        // Returns without touching mTouch or the textures until textures are loaded.
        if (!isTexInitialized()) {
            return;
        }
        // When the first texture is already visible, or any input is missing, the position resets
        // to the origin and no texture is moved.
        if (animatedTextures == null || animatedTextures.length == 0 || animatedTextures[0].isVisible()
                || mViewSize == null || touchMapped == null) {
            mTouch.x = 0f;
            mTouch.y = 0f;
            return;
        }
        final AppSettings appSettings = CameraApp.getInstance().getSettings();
        MeteringAreasSetting meteringAreasSetting = appSettings.getMeteringAreasSetting();
        boolean touchToFocus = appSettings.getTouchToFocusSetting().getValue();
        RectF touchAreaRect = meteringAreasSetting.getTouchRect();
        if (touchAreaRect == null) {
            touchToFocus = false;
        } else {
            // This overwrites the caller's touchMapped with the centre of the metering touch rect.
            touchMapped.set(touchAreaRect.centerX(),
                                 touchAreaRect.centerY());
        }

        // Converts top-left, y-down view coordinates to centre-origin, y-up GL coordinates; in a
        // 1080x1920 view, (540, 960) maps to (0, 0) and (0, 0) maps to (-540, 960). Without touch
        // to focus, x is 0 and y is the TSB offset.
        mTouch.x = touchToFocus ? (touchMapped.x - mViewSize.width/2.0f) : 0;
        mTouch.y = touchToFocus ? (-touchMapped.y + mViewSize.height/2.0f) : (mRenderer.getTsbOffsetIfNotWideScreen());

        for (Texture tex : animatedTextures) {
            tex.setPostTranslation(mTouch.x, mTouch.y, 0.0f);
        }
        if (Util.DEBUG) {
            Log.d(getTag(), "touch: " + touchMapped + " mapped to: " + mTouch);
        }
    }
}
