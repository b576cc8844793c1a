/*
 * Draws a focus ring texture that swings back and forth while the camera is auto-focusing. Camera
 * state entries post a delayed start message through a Handler, while state exits and close or
 * error states stop the ring directly. Start and stop share mHandler, mAnimationTracker and the
 * renderer's render mode, and both use ANIMATION_MSG as the key. The texture and the rotation are
 * only created in loadTexturesDeferred, so the state callbacks do nothing until isTexInitialized
 * is true.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

/**
 * Shows a rotating focus ring while auto focus is running.
 */
public class FocusComponent extends CaptureComponent {
    private static final String TAG = FocusComponent.class.getSimpleName();

    private static final long FOCUS_ROTATION_DURATION = 750;
    private static final long AUTO_FOCUS_ANIMATION_DELAY = 100;

    private static final int ANIMATION_MSG = 1;

    private ResourceTexture mFocusTexture;
    private RotateAnimation mFocusRotation;
    private Handler mHandler;

    public FocusComponent(iTextureManager textureMgr, iRenderer renderer) {
        super(textureMgr, renderer);
        // The message object is the Boolean boxed by sendFocus: true starts the ring and false
        // stops it.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Boolean start = (Boolean) msg.obj;
                if (start) {
                    startAnimation();
                } else {
                    stopAnimation();
                }
                return true;
            }
        });
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        mFocusTexture = new ResourceTexture(mRenderer);
        mFocusTexture.setResource(Sprites.FOCUS_10);
        mFocusTexture.loadTexture();
        mFocusTexture.setVisibility(false);

        // The rotation runs between 360 and 270 degrees, 750 ms per leg, and reverses forever, so
        // the ring rocks through 90 degrees until it is cancelled.
        mFocusRotation = new RotateAnimation(new AnimationCallbackAdapter(), FOCUS_ROTATION_DURATION,
                360, 270, Animation.RepeatMode.REVERSE, Animation.INFINITE);
        mFocusRotation.setInterpolator(new AccelerateDecelerateInterpolator() {

            @Override
            public float getInterpolation(float input) {
                // This replaces the parent curve with an arctangent S-curve centred on 0.5. For
                // example, input 0 gives atan(-1.25π)/2.65 + 0.5 ≈ 0.002, input 0.5 gives 0.5, and
                // input 1 gives ≈ 0.998.
                return (float) (Math.atan((input - 0.5) * 2.5 * Math.PI) / 2.65f) + 0.5f;
            }

        });
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        if (!isTexInitialized()) {
            return;
        }
        mFocusTexture.unloadTexture();
    }

    @Override
    public void onCameraStateEntry(States state) {
        if (!isTexInitialized()) {
            return;
        }
        switch (state) {
            case SS_PRECAPTURE_SETUP: {
                setTouchFromStateData((Bundle) state.getStateData());
                // The 100 ms delay lets a focus that finishes quickly skip the ring, because
                // stopAnimation removes the pending ANIMATION_MSG before it fires.
                sendFocus(true, AUTO_FOCUS_ANIMATION_DELAY);
                break;
            }

            case MS_PRECAPTURE_SETUP: {
                // Multi-shot setup only records where the ring goes; the ring starts on
                // MS_AUTO_FOCUS.
                setTouchFromStateData((Bundle) state.getStateData());
                break;
            }

            case MS_AUTO_FOCUS: {
                sendFocus(true, AUTO_FOCUS_ANIMATION_DELAY);
                break;
            }

            case CLOSE:
            case ERROR:
            case SWITCH_CAMERA_CLOSE:
            case PANO_WAIT_FOR_MEMORY:
            case VID_WAIT_FOR_MEMORY: {
                // These states hide the ring at once and also drop any start that is still queued.
                stopAnimation();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        if (!isTexInitialized()) {
            return;
        }
        switch (state) {
            case SS_AUTO_FOCUS:
                // fall through
            case MS_AUTO_FOCUS: {
                stopAnimation();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public synchronized boolean onPreDraw(float[] model, float[] view, float[] perspective) {
        super.onPreDraw(model, view, perspective);

        // The ring's visibility is returned as the result, so a hidden ring reports nothing to
        // draw.
        return mFocusTexture.mVisible;
    }

    @Override
    public synchronized void onDraw(float[] model, float[] view, float[] perspective) {
        mFocusTexture.draw(model, perspective);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize previewSize) {
    }

    /**
     * Trigger a tap on this texture
     *
     * @param stateBundle state data holding the touch location
     */
    private synchronized void setTouchFromStateData(Bundle stateBundle) {
        if (stateBundle != null) {
            // The "location" entry is read as a PointF in view coordinates, and the ring texture
            // is placed there.
            PointF viewCoordinate = stateBundle.getParcelable("location");
            setTouchLocation(viewCoordinate, new Texture[]{mFocusTexture});
        }
    }

    private synchronized void startAnimation() {
        // The ring is only shown when the focus mode setting lists "auto" among its supported
        // values.
        if (!CameraApp.getInstance().getSettings().getFocusModeSetting().getSupportedValues().contains("auto")) {
            return;
        }
        // Make sure there is no animation running already.
        stopAnimation();
        mFocusTexture.setVisibility(true);
        mFocusRotation.startAnimation(mFocusTexture, mOrientation);
        // The animation is registered under ANIMATION_MSG so that stopAnimation can cancel it by
        // the same key.
        mAnimationTracker.addAnimation(mFocusRotation, ANIMATION_MSG);
        // Each frame changes the angle, so rendering stays continuous until stopAnimation switches
        // it back.
        mRenderer.requestRenderContinuesly(this);
    }

    private synchronized void stopAnimation() {
        mHandler.removeMessages(ANIMATION_MSG);
        mFocusTexture.setVisibility(false);
        mAnimationTracker.cancelAnimation(ANIMATION_MSG);
        // When nothing is animating, the renderer goes back to drawing only when something is
        // dirty.
        mRenderer.requestRenderWhenDirty(this);
    }

    private void sendFocus(boolean start, long duration) {
        // The message uses ANIMATION_MSG as its what value, the same key that stopAnimation
        // removes.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(ANIMATION_MSG, start), duration);
    }

}
