package com.motorola.camera.ui.v3.widgets.gl;

import android.content.Context;
import android.graphics.Color;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.google.android.gms.wearable.DataMap;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;
import com.motorola.camera.wear.GoogleServicesClient;

public class TimerCountdown extends iGlComponent
{
  private static final String TAG = "TimerCountdown";

  private ResourceTexture mBackground;
  private TextTexture mCounterText;
  private AnimationTracker mAnimationTracker = new AnimationTracker();
  private boolean mTimerCanceled;

  private static final String RESOURCE_LOCATION = "android.resource://com.motorola.camera/";
  private static final String STREAM_TTS        = "STREAM_TTS";
  private static final float TEXT_SIZE              = 50;
  private static final int TEXT_SHADOW_COLOR        = 0x7F000000;
  private static final float PULSE_FRACTION         = 0.4f;
  private static final int PULSE_DURATION           = 1000;
  private static final int DOUBLE_BEEP_TOTAL        = 5000;
  private static final int DOUBLE_BEEP_REMAINING    = 2000;
  private static final int MSG_START_ANIMATION      = 1;
  private static final int MSG_TIMER_COMPLETE       = 2;
  private static final AsyncPlayer sTonePlayer      = new AsyncPlayer(TAG);

  /**
   * A {@link Handler.Callback} which starts the countdown animation and handles its completion
   */
  private final Handler mHandler = new Handler(new Handler.Callback(){

    public boolean handleMessage(Message msg) {
      if (MSG_START_ANIMATION == msg.what)
      {
        animateCountdown((Integer)msg.obj);
      }
      else if (MSG_TIMER_COMPLETE == msg.what)
      {
        // A countdown stopped by state exit, close or error reports a cancel to the wearable
        // instead of dispatching TIMER_COMPLETE to the renderer.
        if (mTimerCanceled)
        {
          GoogleServicesClient.getInstance(CameraApp.getInstance())
                              .sendMsg("/camera/timer/cancel", null);
        }
        else
        {
          mRenderer.dispatchEvent(new Event(Event.ACTION.TIMER_COMPLETE, null));
          GoogleServicesClient.getInstance(CameraApp.getInstance())
                              .sendMsg("/camera/timer/complete", null);
        }
      }

      return true;
    }});

  /**
   * Constructor
   */
  protected TimerCountdown(iTextureManager textureManager, iRenderer renderer)
  {
    super(textureManager, renderer);
  }

  /*
   * (non-Javadoc)
   * @see com.motorola.camera.ui.v3.widgets.gl.iGlComponent#getTag()
   */
  @Override
  protected String getTag()
  {
    return TAG;
  }

  /*
   * (non-Javadoc)
   * @see com.motorola.camera.ui.v3.widgets.gl.iGlComponent#loadTexturesDeferred()
   */
  @Override
  public synchronized boolean loadTexturesDeferred()
  {
    //The background behind the countdown text
    mBackground = new ResourceTexture(mRenderer, Sprites.COUNT_AOV_BUBBLE);
    mBackground.loadTexture();
    mBackground.setVisibility(false);
    mBackground.setDisplayOrientation(mOrientation);

    //The countdown text that appears over the picture being taken
    mCounterText = new TextTexture(mRenderer, "", TEXT_SIZE, Color.WHITE, Color.TRANSPARENT);
    mCounterText.loadTexture();
    mCounterText.setVisibility(false);
    mCounterText.setTypeface(TextTexture.SANS_SERIF_LIGHT);
    mCounterText.setShadowLayer(2, 0, 4, TEXT_SHADOW_COLOR);
    mCounterText.setDisplayOrientation(mOrientation);

    // Applies the current orientation now that both textures exist; onRotate skips textures that
    // are still null.
    onRotate(mOrientation);

    return true;
  }

  /*
   * (non-Javadoc)
   * @see com.motorola.camera.ui.v3.widgets.gl.iGlComponent#unloadTextures()
   */
  @Override
  protected synchronized void unloadTextures()
  {
    // Nothing to unload if the textures were never created.
    if (!isTexInitialized())
    {
      return;
    }

    mBackground.unloadTexture();
    mCounterText.unloadTexture();
  }

  /*
   * (non-Javadoc)
   * @see com.motorola.camera.ui.v3.widgets.gl.iGlComponent#onPreDraw
   * (float[], float[], float[])
   */
  @Override
  public synchronized boolean onPreDraw(float[] viewMatrix, float[] projMatrix, float[] lastMatrix)
  {
    mAnimationTracker.animationUpdate(viewMatrix);
    // Drawing is skipped whenever the counter text is hidden, that is, outside a countdown.
    return mCounterText.mVisible;
  }

  /*
   * (non-Javadoc)
   * @see com.motorola.camera.ui.v3.widgets.gl.iGlComponent#onDraw(float[],
   * float[], float[])
   */
  @Override
  public synchronized void onDraw(float[] viewMatrix, float[] projMatrix, float[] lastMatrix)
  {
    mBackground.draw(viewMatrix, lastMatrix);
    mCounterText.draw(viewMatrix, lastMatrix);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.motorola.camera.ui.v3.widgets.gl.iGlComponent#onSurfaceChanged(com
   * .motorola.camera.PreviewSize)
   */
  @Override
  public synchronized void onSurfaceChanged(PreviewSize size)
  {
  }

  /*
   * (non-Javadoc)
   * @see com.motorola.camera.fsm.iCameraState#onCameraStateEntry(com.motorola.camera.fsm.States)
   */
  @Override
  public void onCameraStateEntry(States stateToEnter)
  {
    switch (stateToEnter)
    {
      case CAPTURE_TIMER:
        // Cleared before scheduling so the new countdown's completion is not taken for a cancel
        // left by an earlier stop.
        mTimerCanceled = false;
        final Bundle stateData = (Bundle) stateToEnter.getStateData();
        int timer = 0;

        if (null != stateData)
        {
          timer = stateData.getInt("timer", 0);
        }

        // Placed before the countdown starts so the first frame uses the current offset.
        setLocation();
        startCounter(timer);
        break;
      case CLOSE:
      case ERROR:
        // Textures may not be loaded yet, hence the null checks. The render request draws the
        // hidden state at once.
        synchronized (this)
        {
          stopCounter();

          if (mCounterText != null)
          {
            mCounterText.setVisibility(false);
          }

          if (mBackground != null)
          {
            mBackground.setVisibility(false);
          }
          mRenderer.requestRenderSurface();
        }
        break;
      default:
        break;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.motorola.camera.fsm.iCameraState#onCameraStateExit(com.motorola.camera
   * .fsm.States)
   */
  @Override
  public void onCameraStateExit(States stateToExit)
  {
    if (States.CAPTURE_TIMER.equals(stateToExit))
    {
      // Leaving the timer state by any route marks the countdown canceled.
      stopCounter();
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.motorola.camera.ui.v3.widgets.gl.iGlComponent#onRotate(int)
   */
  @Override
  public synchronized void onRotate(int orientation)
  {
    super.onRotate(orientation);

    if (null != mBackground)
    {
      mBackground.setDisplayOrientation(orientation);
      mBackground.setRotation(orientation, 0, 0, 1);
    }

    if (null != mCounterText)
    {
      mCounterText.setDisplayOrientation(orientation);
      mCounterText.setPreRotation(orientation, 0, 0, 1);
    }
  }

  /**
   * Set the location of the textures
   */
  private synchronized void setLocation()
  {
    // Before texture loading both textures are null, so placement is skipped.
    if (!isTexInitialized())
    {
      return;
    }

    mCounterText.setPostTranslation(0f, mRenderer.getTsbOffsetIfNotWideScreen(), 0);
    mBackground.setPostTranslation(0, mRenderer.getTsbOffsetIfNotWideScreen(), 0);
  }

  /**
   * Starts the countdown timer
   * @param timer delay before image is taken (in ms)
   */
  private void startCounter(int timer)
  {
    if (Util.VERBOSE)
    {
      Log.v(TAG, "timer started (ms): " + timer);
    }

    // Split into whole seconds and a leftover; the leftover is waited out first so every pulse
    // shows a full second. For 3500 ms: remainder 500, whole 3000, and the animation starts after
    // 500 ms.
    int remainder = timer % 1000;
    int whole = timer - remainder;

    Message msg;
    if (whole >= 1000)
    {
      msg = mHandler.obtainMessage(MSG_START_ANIMATION, whole);
    }
    else
    {
      msg = mHandler.obtainMessage(MSG_TIMER_COMPLETE, whole);
    }

    mHandler.sendMessageDelayed(msg, remainder);
  }

  /**
   * Stops the countdown timer
   */
  private synchronized void stopCounter()
  {
    // The handler checks this flag when the completion message arrives, so a stop decides whether
    // capture is triggered.
    mTimerCanceled = true;
    // A countdown stopped before its animation runs reports its cancel to the wearable here.
    if (mHandler.hasMessages(MSG_START_ANIMATION) || mHandler.hasMessages(MSG_TIMER_COMPLETE))
    {
      mHandler.removeMessages(MSG_START_ANIMATION);
      mHandler.removeMessages(MSG_TIMER_COMPLETE);
      GoogleServicesClient.getInstance(CameraApp.getInstance())
                          .sendMsg("/camera/timer/cancel", null);
    }

    // Same key 1 that animateCountdown uses to add the pulse, so this cancels the current pulse.
    mAnimationTracker.cancelAnimation(1);
  }

  /**
   * Animates the countdown
   * @param timer time remaining to take a picture(in ms)
   */
  private synchronized void animateCountdown(int timer)
  {
    //cancel any previous animations
    mAnimationTracker.cancelAnimation(1);

    FadeAnimation pulseAnim = new FadeAnimation(new AnimationCallbackAdapter() {
      private int mRemaining = timer;
      private int mTotal = timer;
      // Stream type and tone setting are read once per countdown, so a mid-countdown setting
      // change is not applied.
      private final int mStreamType = getTTSStreamType();
      private final boolean playTone =
        CameraApp.getInstance().getSettings().getShutterToneSetting().getValue();

      @Override
      public void onAnimationStart(Animation animation)
      {
        int updateRemaining = -1;
        mRenderer.requestRenderContinuesly(TimerCountdown.this);

        synchronized (TimerCountdown.this)
        {
          updateRemaining = mRemaining / 1000;
          mCounterText.setText(Integer.toString(updateRemaining));
          mCounterText.setVisibility(true);
          mBackground.setVisibility(true);
        }

        //broadcast the countdown start
        DataMap config = new DataMap();
        config.putInt("timer", updateRemaining);
        GoogleServicesClient
          .getInstance(CameraApp.getInstance())
          .sendMsg("/camera/timer/update",
                   config.toByteArray());

        //if remaining time is less then max and hit the final double beep
        final int beepResId = mRemaining <= DOUBLE_BEEP_REMAINING && mTotal >= DOUBLE_BEEP_TOTAL ?
          R.raw.beep_twice : R.raw.beep_once;
        //play countdown sound
        if (playTone)
        {
          playTone(CameraApp.getInstance(), beepResId, mStreamType);
        }

        // Step down after the text and beep so the next callback shows the next lower second.
        mRemaining -= 1000;
      }

      @Override
      public void onAnimationEnd(Animation animation)
      {
        synchronized (TimerCountdown.this)
        {
          mCounterText.setVisibility(false);
          mBackground.setVisibility(false);

          mHandler.sendEmptyMessage(MSG_TIMER_COMPLETE);
        }

        mRenderer.requestRenderWhenDirty(TimerCountdown.this);
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {
        int updateRemaining = -1;

        synchronized (TimerCountdown.this)
        {
          updateRemaining = mRemaining / 1000;
          mCounterText.setText(Integer.toString(updateRemaining));
        }

        //broadcast the countdown update
        DataMap config = new DataMap();
        config.putInt("timer", updateRemaining);
        GoogleServicesClient
          .getInstance(CameraApp.getInstance())
          .sendMsg("/camera/timer/update",
                   config.toByteArray());

        //if remaining time is less then max and hit the final double beep
        final int beepResId = mRemaining <= DOUBLE_BEEP_REMAINING && mTotal >= DOUBLE_BEEP_TOTAL ?
          R.raw.beep_twice : R.raw.beep_once;
        //play countdown sound
        if (playTone)
        {
          playTone(CameraApp.getInstance(), beepResId, mStreamType);
        }

        mRemaining -= 1000;
      }
    }, PULSE_DURATION, 1.0f, 0.3f, Animation.RepeatMode.RESTART, timer / 1000 - 1);

    pulseAnim.setInterpolator(new DecelerateInterpolator(PULSE_FRACTION));
    pulseAnim.startAnimation(new Texture[] { mCounterText, mBackground }, mOrientation);

    mAnimationTracker.addAnimation(pulseAnim, 1);
  }

  /**
   * Helper function for playing Timer countdowns
   *
   * @param context The current app context
   * @param resid The raw sound resource to play
   * @param streamType The android stream to play on
   */
  private static void playTone(Context context, int resid, int streamType)
  {
    // One shared player; each beep replaces and releases the previous one.
    // Builds an android.resource URI from the package root and the numeric resource id.
    sTonePlayer.play(context, Uri.parse(RESOURCE_LOCATION + resid), false, streamType);
  }

  /**
   * Returns the android audio mode for the TTS stream.
   * <p>
   * Since STREAM_TTS isn't in the SDK, the raw int value is read by reflection. Falls back to
   * {@link AudioManager#STREAM_MUSIC} if the field can't be read.
   *
   * @return the android audio code for the TTS stream
   */
  private static int getTTSStreamType()
  {
    int streamType = AudioManager.STREAM_MUSIC;
    try
    {
      //Since STREAM_TTS isn't in the SDK, we need the raw int value, so take the long route of getting it
      streamType = AudioManager.class.getField(STREAM_TTS).getInt(null);
    }
    catch (IllegalAccessException | IllegalArgumentException | NoSuchFieldException ex)
    {
      //keep the default stream
    }

    return streamType;
  }
}
