/*
 * Draws a count bubble in the GL HUD during multi-shot capture. Entering MS_PRECAPTURE_SETUP
 * resets the count and places the bubble from the touch location in the state bundle. Each exit
 * from MS_CAPTURE increments the count, updates the text and fades the bubble in on the first
 * shot. Entering MS_CAPTURE_COMPLETE fades it out, and the count and text reset when that fade
 * ends. State handlers and rendering methods synchronize on the instance, and the state handlers
 * check isTexInitialized before touching textures created in loadTextures.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.settings.TouchToFocusSetting;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

public class MultiShotCounter extends iGlComponent {

  private final static int BUBBLE_ANIM_DUR = 200; //ms

  private static final float TEXT_SIZE = 38.0f;
  /**
   * Shift in inches, multiplied by the display dpi to get pixels. At 440 dpi that is 0.65 * 440 =
   * 286 px.
   */
  private static final float TOUCH_OFFSET_PCT = 0.65f;
  private static final int TEXT_SHADOW_COLOR = 0x7f000000;//50% black

  /**
   * Bubble position with the origin at the view centre and y pointing up.
   */
  private PointF mTouch = new PointF();
  private ResourceTexture mBubble;
  private TextTexture mText;
  private DisplayMetrics mDisplayMetrics;
  private int mCaptureCount;
  /**
   * Holds the running fades, which onPreDraw advances every frame.
   */
  private AnimationTracker mAnimationTracker = new AnimationTracker();

  public MultiShotCounter(iTextureManager textureManager, iRenderer renderer) {
    super(textureManager, renderer);
    mDisplayMetrics = CameraApp.getInstance().getResources().getDisplayMetrics();
  }

  @Override
  public synchronized boolean loadTextures() {

    mBubble = new ResourceTexture(mRenderer);
    mBubble.loadTexture();
    mBubble.setResource(R.drawable.count_burst_bubble);
    mBubble.setRotation(mOrientation, 0.f, 0.f, 1.f);
    mBubble.setVisibility(false);


    mText = new TextTexture(mRenderer, "0", TEXT_SIZE, Color.WHITE, Color.TRANSPARENT);
    mText.loadTexture();
    mText.setVisibility(false);
    mText.setTypeface(TextTexture.SANS_SERIF_LIGHT);
    mText.setShadowLayer(2, 0, 4, TEXT_SHADOW_COLOR);
    mText.setDisplayOrientation(mOrientation);
    mText.setRotation(mOrientation, 0.0f, 0.0f, 1.0f);
    // Sizing the text box for seven digits keeps its bounds fixed as the count grows.
    mText.setFixedBoundarySize(mText.getLayoutSize("0000000"));

    return true;
  }

  @Override
  protected synchronized void unloadTextures() {
    if (isTexInitialized()) {
      mBubble.unloadTexture();
      mText.unloadTexture();
    }
  }

  @Override
  public void onCameraStateEntry(States state) {
    switch (state) {
      case MS_PRECAPTURE_SETUP:
      synchronized (this) {
        if (isTexInitialized()) {
          mCaptureCount = 0;
          Bundle bundle = (Bundle) state.getStateData();
          if (bundle != null) {
            PointF location = bundle.getParcelable("location");
            setTouchLocation(location);
          }
        }
      }
      break;
      case MS_CAPTURE_COMPLETE:
        synchronized (this) {
          if (isTexInitialized()) {
            animateBubble(false);
          }
        }
      break;
      default:
      break;
    }
  }

  @Override
  public void onCameraStateExit(States state) {
    switch (state) {
      case MS_CAPTURE:
        synchronized (this) {
          mCaptureCount++;
          if (isTexInitialized()) {
            mText.setText(String.valueOf(mCaptureCount));
            // The fade-in starts only while the bubble is hidden, so later shots just update the
            // number.
            if (!mBubble.mVisible) {
              animateBubble(true);
            }
          }
        }
        // Requests one frame so the new number appears even when no fade is running.
        mRenderer.requestRenderSurface();
      break;
      default:
        break;
    }
  }

  // /////////////// Rendering Methods ////////////////
  @Override
  public synchronized boolean onPreDraw(float[] viewMatrix, float[] cameraProjection,
      float[] hudProjection) {

    mAnimationTracker.animationUpdate(viewMatrix);

    // True while either texture is visible, which the fade callbacks toggle.
    return mText.mVisible || mBubble.mVisible;
  }

  @Override
  public synchronized void onDraw(float[] viewMatrix, float[] cameraProjection,
      float[] hudProjection) {
    mBubble.draw(viewMatrix, hudProjection);
    mText.draw(viewMatrix, hudProjection);
  }

  @Override
  public synchronized void onSurfaceChanged(PreviewSize viewSize) {
  }

  @Override
  public synchronized void onRotate(int degree) {
    super.onRotate(degree);
    if (isTexInitialized()) {
      mText.setDisplayOrientation(degree);
      mText.setRotation(degree, 0.f, 0.f, 1.f);
      mBubble.setRotation(degree, 0.f, 0.f, 1.f);
    }
  }

  private void animateBubble(final boolean visible) {

    // Fades over 200 ms from 0 to 1 when showing and from 1 to 0 when hiding. Rendering stays
    // continuous only for the duration of the fade. Textures become visible at fade-in start and
    // are hidden, with text "0" and count 0, at fade-out end.
    FadeAnimation anim = new FadeAnimation(new AnimationCallbackAdapter() {

      @Override
      public void onAnimationStart(Animation animation) {
        mRenderer.requestRenderContinuesly(MultiShotCounter.this);
        if (visible) {
          mBubble.setVisibility(true);
          mText.setVisibility(true);
        }
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        mRenderer.requestRenderWhenDirty(MultiShotCounter.this);
        if (!visible) {
          mBubble.setVisibility(false);
          mText.setVisibility(false);
          mText.setText("0");
          mCaptureCount = 0;
        }
      }
    }, BUBBLE_ANIM_DUR, visible ? 0.0f : 1.0f, !visible ? 0.0f : 1.0f, Animation.RepeatMode.RESTART, 0);
    anim.startAnimation(new Texture[] {
      mBubble, mText
    }, mOrientation);
    mAnimationTracker.addAnimation(anim, 1);
  }


  private synchronized void setTouchLocation(PointF touch) {

    if (isTexInitialized()) {
      // The bubble is moved only while the text is hidden, so a visible bubble never jumps.
      // Otherwise mTouch is zeroed but the textures keep their place.
      if (!mText.isVisible() && mViewSize != null && touch != null) {
        AppSettings settings = CameraApp.getInstance().getSettings();
        MeteringAreasSetting metering = settings.getMeteringAreasSetting();
        TouchToFocusSetting ttf = settings.getTouchToFocusSetting();
        boolean ttfValue = ttf.getValue();
        boolean applyTouchOffset = ttfValue && (ttf.isOption1() || ttf.isOption0());
        // For option 2 or 5, the touch is replaced by the centre of the metering touch rectangle.
        // Without one, ttfValue becomes false and the bubble uses the default position.
        if (ttf.isOption2() || ttf.isOption5()) {
          RectF tapRect = metering.getTouchRect();
          if (tapRect == null) {
            ttfValue = false;
          } else {
            touch.set(tapRect.centerX(), tapRect.centerY());
          }
        }
        // Converts from top-left, y-down pixels to centre-origin, y-up. In a 1080x1920 view, touch
        // (540, 200) maps to (0, 760). When touch-to-focus is off, x is 0 and y is the renderer's
        // TSB offset.
        mTouch.x = ttfValue ? touch.x - (mViewSize.width / 2.0f) : 0;
        mTouch.y = ttfValue ? -touch.y + (mViewSize.height / 2.0f) : mRenderer.getTsbOffsetIfNotWideScreen();

        PointF fTouch = applyTouchOffset ? applyTouchOffset(mTouch) : mTouch;
        mBubble.setTranslation(fTouch.x, fTouch.y, 0);
        mText.setTranslation(fTouch.x, fTouch.y, 0);
        Log.d(TAG, "touch: " + touch + " mapped to: " + mTouch);
      } else {
        mTouch.x = 0;
        mTouch.y = 0;
      }
    }
  }

  private PointF applyTouchOffset(PointF touch) {
    // touch to focus offset minus tsb offset
    PointF newTouch = new PointF(touch.x, touch.y);
    float offset;
    switch (mOrientation) {
      case 0:
        // offset up
        newTouch.y += TOUCH_OFFSET_PCT * mDisplayMetrics.ydpi;
        break;
      case 180:
        // offset down
        newTouch.y -= TOUCH_OFFSET_PCT * mDisplayMetrics.ydpi;
        break;
      case 90:
        // offset left
        newTouch.x -= TOUCH_OFFSET_PCT * mDisplayMetrics.xdpi;
        break;
      case 270:
        // offset right
        newTouch.x += TOUCH_OFFSET_PCT * mDisplayMetrics.xdpi;
        break;
      // Any other orientation applies no shift and only clamps.
      default:
    }

    // keep the bubble inside the view, inset by half of the text height
    offset = mText.getImageHeight() / 2.f;

    float hWidth = mViewSize.width / 2.0f;
    float hHeight = mViewSize.height / 2.0f;

    newTouch.x = Math.min(hWidth - offset, Math.max(-hWidth + offset, newTouch.x));
    newTouch.y =
        Math.min(hHeight - offset,
            Math.max(-hHeight + offset + GlToolBox.softTsbOffset().y, newTouch.y));

    return newTouch;
  }
}
