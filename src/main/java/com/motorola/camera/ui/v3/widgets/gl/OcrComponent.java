/*
 * Shows an on-screen result for codes the camera recognises while idle. Scan results arrive
 * through Notifier as OCR updates. Each new text triggers a beep, a fade-in of the result panel
 * and a thumbnail of the scanned image. The thumbnail starts at the code's centre and flies to the
 * panel's image slot. A handler fades the panel out after a timeout. Texture fields, mIdle and
 * mLink are shared between the notifier, camera-state, touch and GL threads and are guarded by
 * synchronizing on this. loadTexturesDeferred must run before updates or touches arrive, because
 * both dereference the textures.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.google.zxing.ResultPoint;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.barcode.ParsedScannerResult;
import com.motorola.camera.barcode.ScannerResult;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textures.BitmapTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.FrameTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.OcrTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class OcrComponent extends iGlComponent implements Notifier.Listener {
    /**
     * Speed given to every TranslateAnimation here, both the panel slide and the thumbnail fly.
     */
    private static final float SLIDE_VELOCITY = 3;
    /**
     * Side of the white thumbnail frame in dp; it is halved because setScale takes a half-extent,
     * then multiplied by DENSITY.
     */
    private static final float THUMB_FRAME_SIZE = 60;
    private static final long FADE_DURATION = 500;
    /**
     * Milliseconds the panel stays up after the last matching update before mRunnable fades it
     * out.
     */
    private static final long VIEW_TIMEOUT = 2000;
    private AnimationTracker mAnimationTracker;
    private Handler mHandler;
    private Runnable mRunnable;
    private ButtonTouchBehavior mTouchBehavior;

    private OcrTexture mScanResult;
    private FrameTexture mThumbFrame;
    private ResourceTexture mRectTexture2;
    private BitmapTexture mThumb;
    private final float PADDING = 16;
    /**
     * Set when the user taps the panel's close area, and cleared on each IDLE entry.
     */
    private boolean mDismissed;
    private static final String STREAM_TTS = "STREAM_TTS";
    /**
     * One player shared by all instances, so unloading any instance stops whatever tone is
     * playing.
     */
    private static final AsyncPlayer AUDIO_PLAYER = new AsyncPlayer("NICK");

    private static final String RESOURCE_LOCATION =
            ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + "com.motorola.camera.barcode" + "/";
    private ScannerResult mResult;
    /**
     * Hash of the last shown text, so repeated updates of the same code do not re-trigger the
     * reveal; the timeout sets it to 0 and leaving IDLE sets it to -1, both of which let the same
     * text show again.
     */
    private int mLink;
    /**
     * Display density used to turn the dp constants into pixels.
     */
    private final float DENSITY;
    /**
     * True only between IDLE entry and IDLE exit; updates outside that window neither show the
     * panel nor start a timeout.
     */
    private boolean mIdle;

    /**
     * Slide positions of the scan result.
     */
    private enum Position {
        OPEN, CLOSE;
    }

    /**
     * Initialize the OcrComponent with its texture manager and renderer.
     *
     * @param textureManager Reference to the texture manager.
     * @param renderer       Reference to the renderer the component belongs to.
     */
    protected OcrComponent(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
        mAnimationTracker = new AnimationTracker();
        // Bound to the constructing thread's looper, so the timeout runnable runs on that thread.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                fadeOut();
                mLink = 0;
            }
        };

        mTouchBehavior = new ButtonTouchBehavior(TAG) {

            @Override
            public void onSingleTap(PointF location) {
                // Parses the latest stored result on each tap and launches whatever action the
                // parse produces.
                ParsedScannerResult intentResult = new ParsedScannerResult(mResult);
                mRenderer.startActivity(intentResult.mAction);
            }
        };
        DENSITY = renderer.getDisplayDensity();
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        // Starts not idle, so notifications are ignored until the camera next enters IDLE.
        mIdle = false;
        mScanResult = new OcrTexture(mRenderer);
        mScanResult.loadTexture();
        mScanResult.setVisibility(false);
        mScanResult.setTranslation(getScreenPosition(Position.CLOSE));
        // Example: density 3 gives 60 / 2 * 3 = 90 pixels of half-extent, that is a 180-pixel
        // frame.
        float size = THUMB_FRAME_SIZE / 2 * DENSITY;
        mThumbFrame = new FrameTexture(mRenderer, GlToolBox.Color.WHITE, true);
        mThumbFrame.loadTexture();
        mThumbFrame.setScale(size, size, 0);
        mThumbFrame.setVisibility(false);
        mThumb = new BitmapTexture(mRenderer);
        mThumb.loadTexture();
        mThumb.setVisibility(false);
        // Applies the current orientation now that the textures exist, which places the panel and
        // thumbnail.
        onRotate(mOrientation);
        // Registered last so that onUpdate never sees textures that are not yet created.
        Notifier.getInstance().addListener(Notifier.TYPE.OCR, this);

        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        if (isTexInitialized()) {
            // The listener is removed before the textures are unloaded, so no late update touches
            // them.
            Notifier.getInstance().removeListener(Notifier.TYPE.OCR, this);
            mScanResult.unloadTexture();
            mThumb.unloadTexture();
            mThumbFrame.unloadTexture();
            AUDIO_PLAYER.stop();
        }
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
        }

        boolean active = false;

        boolean visible;
        synchronized (this) {
            visible = mScanResult.isVisible();
        }
        // The close area is tested first, so touches there never reach the panel's own handler.
        // DOWN and MOVE events in it are consumed too, but only ACTION_UP hides the panel,
        // thumbnail and frame.
        if (visible && mScanResult.isclose(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mScanResult.setVisibility(false);
                mThumb.setVisibility(false);
                mThumbFrame.setVisibility(false);
                mDismissed = true;
            }
            active = true;
        } else if (visible && mScanResult.onUiEvent(event)) {
            active = true;
        }

        return active;
    }

    @Override
    public boolean onPreDraw(float[] viewMatrix, float[] worldProjection, float[] hudProjection) {
        // Advances running animations before drawing; the return value reports whether the result
        // panel is visible.
        mAnimationTracker.animationUpdate(viewMatrix);
        return mScanResult.mVisible;
    }

    @Override
    public void onDrawFbo(float[] viewMatrix, float[] worldProjection, float[] hudProjection) {
        mScanResult.drawFbo(CameraPreview.getViewMatrixOrigin(), hudProjection);
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] worldProjection, float[] hudProjection) {
        // Drawn in this order so the thumbnail is issued last, after its frame and the panel.
        mScanResult.draw(CameraPreview.getViewMatrixOrigin(), hudProjection);
        mThumbFrame.draw(CameraPreview.getViewMatrixOrigin(), hudProjection);
        mThumb.draw(CameraPreview.getViewMatrixOrigin(), hudProjection);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize newSize) {

    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
            case IDLE:
                mIdle = true;
                mDismissed = false;
                break;
            case ERROR:
            case CLOSE:
                synchronized (this) {
                    // Null check because a camera error or close can arrive before the textures
                    // are loaded.
                    if (mScanResult != null) {
                        mScanResult.setVisibility(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        if (States.IDLE.equals(state)) {
            synchronized (this) {
                if (mScanResult.isVisible()) {
                    mScanResult.setVisibility(false);
                    mThumb.setVisibility(false);
                    mThumbFrame.setVisibility(false);
                }

                mIdle = false;
                // Forces the next code seen after returning to IDLE to count as new.
                mLink = -1;
            }
        }
    }

    @Override
    public synchronized void onRotate(int orientation) {
        super.onRotate(orientation);

        // Each texture is checked for null because this also runs from super construction paths
        // and state changes before loadTexturesDeferred. The panel turns with the display and is
        // reset to its CLOSE position, while the thumbnail and frame are rotated 90 degrees less.
        if (mScanResult != null) {
            mScanResult.setDisplayOrientation(orientation);
            mScanResult.setRotation(orientation, 0, 0, 1);
            mScanResult.setTranslation(getScreenPosition(Position.CLOSE));
        }
        if (mThumb != null) {
            mThumb.setDisplayOrientation(orientation - 90);
            mThumb.setRotation(orientation - 90, 0, 0, 1);
            mThumb.setTranslation(getBitmapFinalPosition());
        }
        if (mThumbFrame != null) {
            mThumbFrame.setDisplayOrientation(orientation - 90);
            mThumbFrame.setRotation(orientation - 90, 0, 0, 1);
            mThumbFrame.setTranslation(getBitmapFinalPosition());
        }
    }

    @Override
    public void onUpdate(Notifier.TYPE id, Object msg) {
        if (msg != null) {
            mResult = (ScannerResult) msg;
            // Identity of a scan is the hash of its decoded text, so two different codes with
            // equal hashes would count as the same.
            int textHash = mResult.result.getText().hashCode();

            if (mIdle && mLink != textHash) {
                mLink = textHash;
                // The panel is hidden before loading the new result, so the reveal below starts
                // from a hidden panel.
                if (mScanResult.isVisible()) {
                    mScanResult.setVisibility(false);
                }
                mScanResult.setBarcodeResult(mResult);

                if (!mScanResult.isVisible()) {
                    playTone(CameraApp.getInstance(), R.raw.beep_once, getTTSStreamType());
                    // Example: density 3 gives a 168 x 168 pixel thumbnail. The decoded image is
                    // squashed to that square regardless of its aspect, then copied into a mutable
                    // ARGB_8888 bitmap for the texture.
                    int size = (int) (56 * DENSITY);
                    Bitmap bit = BitmapFactory.decodeByteArray(mResult.image, 0, mResult.image.length, null);
                    bit = Bitmap.createScaledBitmap(bit, size, size, false);
                    bit = bit.copy(Bitmap.Config.ARGB_8888, true);
                    mThumb.setBitmap(bit);
                    fadeIn();
                    showImage(mResult.result.getResultPoints());
                }
            }
            // A new or repeated code in IDLE restarts the timeout fade-out; any update outside
            // IDLE cancels it.
            mHandler.removeCallbacks(mRunnable);
            if (mIdle) {
                mHandler.postDelayed(mRunnable, VIEW_TIMEOUT);
            }

            ResultPoint[] resultPoints = mResult.result.getResultPoints();
            List<Float> pointCoords = new ArrayList<>();
            for (ResultPoint point : resultPoints) {
                pointCoords.add(point.getX());
                pointCoords.add(point.getY());
            }

            float yMiddle = mViewSize.height / 2;
            float xMiddle = mViewSize.width / 2;
        }
    }

    private void showImage(ResultPoint []barcodePoints) {
        PointF center = getCenter(barcodePoints);
        // The averaged code centre is mirrored about the view centre with x and y swapped.
        // Example: a 1080 x 1920 view and centre (300, 400) give (540 - 400, 960 - 300) = (140,
        // 660).
        Vector3F cent = new Vector3F(mViewSize.width / 2 - center.y, mViewSize.height / 2 - center.x, 0);
        mThumb.setTranslation(cent);
        mThumbFrame.setTranslation(cent);

        mThumb.setAlpha(1);
        mThumb.setVisibility(true);
        // The thumbnail and frame start at the code's position and then move into the panel.
        fly(mScanResult.getImageLocation());
    }

    private void fly(Vector3F postion) {
        // Slot 2 holds the thumbnail movement, so a new fly replaces one still running.
        mAnimationTracker.cancelAnimation(2);
        TranslateAnimation animation = new TranslateAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(final Animation animation) {
                // Continuous rendering is needed only while the animation runs; the end callback
                // returns to on-demand rendering.
                mRenderer.requestRenderContinuesly(OcrComponent.this);
                mThumb.setVisibility(true);
                mThumbFrame.setVisibility(true);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                mRenderer.requestRenderWhenDirty(OcrComponent.this);
            }
        }, SLIDE_VELOCITY, mThumb.getTranslation(), postion);
        animation.startAnimation(new Texture[]{mThumb, mThumbFrame}, mOrientation);
        mAnimationTracker.addAnimation(animation, 2);
    }

    private Vector3F getCenter2(ResultPoint[] p) {
        Vector3F center = new Vector3F(p[2].getX() + ((p[3].getX() - p[2].getX()) / 2),
                p[2].getY() + ((p[1].getY() - p[2].getY()) / 2), 0);
        center.set(mViewSize.width / 2 - center.x, mViewSize.height / 2 - center.y, 0);
        return center;
    }

    /**
     * Averages all given result points.
     * Example: corners (0,0), (100,0), (100,100), (0,100) average to (50, 50).
     */
    private PointF getCenter(ResultPoint[] ps) {
        float x = 0;
        float y = 0;
        for (ResultPoint p : ps) {
            x += p.getX();
            y += p.getY();
        }
        x /= ps.length;
        y /= ps.length;
        return new PointF(x, y);
    }

    private Vector3F getScreenPosition(Position where) {
        Vector3F result = new Vector3F();
        Point size = CameraApp.getInstance().getRawSize();

        // Portrait orientations centre the panel horizontally and drop it to the bottom edge.
        // Example: raw size 1080 x 1920 with a 400-pixel panel gives (0, 960 - 200) = (0, 760).
        // Landscape places it at half the width minus the full panel height. The size halves use
        // integer division.
        if (mOrientation == 0 || mOrientation == 180) {
            result.set(0, (size.y / 2) - mScanResult.getHeight() / 2.0F, 0);
        } else {
            result.set((size.x / 2) - mScanResult.getHeight(), 0, 0);
        }

        return result;
    }

    private Vector3F getBitmapFinalPosition() {
        Vector3F result = new Vector3F();

        // Anchors the thumbnail 18 dp in from a screen corner. Example: 1080 x 1920, density 3,
        // image height 168 gives x = -540 + 84 + 54 = -402 and y = 960 - 84 - 54 = 822.
        if (mOrientation == 0 || mOrientation == 180) {
            result.set(-mViewSize.width / 2 + mThumb.getImageHeight() / 2 + 18 * DENSITY,
                    +mViewSize.height / 2 - mThumb.getImageHeight() / 2 - 18 * DENSITY, 0);
        } else {
            result.set(mViewSize.width / 2 - mThumb.getImageHeight() / 2 - 18 * DENSITY,
                    +mViewSize.height / 2 - mThumb.getImageWidth() / 2 - 18 * DENSITY, 0);
        }

        return result;
    }

    private synchronized void slide(final Position position) {
        Log.v(TAG, "slide: " + position);
        // Slot 1 is shared by slide, fadeIn and fadeOut, so starting any of them cancels whichever
        // panel animation is running.
        mAnimationTracker.cancelAnimation(1);
        TranslateAnimation animation = new TranslateAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(final Animation animation) {
                mRenderer.requestRenderContinuesly(OcrComponent.this);
                if (mScanResult != null && position == Position.OPEN) {
                    mScanResult.setVisibility(true);
                }
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                mRenderer.requestRenderWhenDirty(OcrComponent.this);
                if (mScanResult != null && position == Position.CLOSE) {
                    mScanResult.setVisibility(false);
                }
            }
        }, SLIDE_VELOCITY, position == Position.OPEN ? getScreenPosition(Position.CLOSE)
                : getScreenPosition(Position.OPEN), position == Position.OPEN ? getScreenPosition(Position.OPEN)
                : getScreenPosition(Position.CLOSE));
        animation.startAnimation(mScanResult, mOrientation);
        mAnimationTracker.addAnimation(animation, 1);
    }

    private synchronized void dismiss() {
        fadeOut();
    }

    private synchronized void fadeIn() {
        mAnimationTracker.cancelAnimation(1);
        FadeAnimation animation = new FadeAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(final Animation animation) {
                super.onAnimationStart(animation);
                mRenderer.requestRenderContinuesly(OcrComponent.this);
                // The panel is placed and made fully transparent before it is shown, so it does
                // not flash at full alpha for a frame.
                mScanResult.setTranslation(getScreenPosition(Position.OPEN));
                mScanResult.setAlpha(0);
                mScanResult.setVisibility(true);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                super.onAnimationEnd(animation);
                mRenderer.requestRenderWhenDirty(OcrComponent.this);
            }
        }, FADE_DURATION, 0, 1, Animation.RepeatMode.RESTART, 0);
        animation.startAnimation(mScanResult, mOrientation);
        mAnimationTracker.addAnimation(animation, 1);
    }

    private synchronized void fadeOut() {
        mAnimationTracker.cancelAnimation(1);
        FadeAnimation animation = new FadeAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(final Animation animation) {
                super.onAnimationStart(animation);
                mRenderer.requestRenderContinuesly(OcrComponent.this);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                super.onAnimationEnd(animation);
                // The panel is hidden only after the alpha reaches 0, so it disappears smoothly.
                // The thumbnail and frame keep their own visibility here.
                mScanResult.setVisibility(false);
                mRenderer.requestRenderWhenDirty(OcrComponent.this);
            }
        }, FADE_DURATION, 1, 0, Animation.RepeatMode.RESTART, 1);
        animation.startAnimation(mScanResult, mOrientation);
        mAnimationTracker.addAnimation(animation, 1);
    }

    private synchronized void hideOutInfoBar() {

        mAnimationTracker.cancelAnimation(2);
    }

    private Vector3F getBarcodeLoctionInInfoBar() {
        Vector3F result = new Vector3F();

        return result;
    }

    private boolean barcodeIntersectsInfoBar() {
        boolean result = false;
        mScanResult.getTranslation();
        mScanResult.getWidth();
        mScanResult.getHeight();

        return result;
    }

    private static void playTone(Context context, int audioRes, int stream) {

        // Builds an android.resource URI from the barcode package name and the numeric
        // raw-resource id.
        Uri resource = Uri.parse(RESOURCE_LOCATION + audioRes);
        // AsyncPlayer plays on its own thread without looping, so the beep does not block the
        // caller.
        AUDIO_PLAYER.play(context, resource, false, stream);
    }

    private static int getTTSStreamType() {
        int type = AudioManager.STREAM_MUSIC;
        try {
            // Looks up the public static STREAM_TTS constant by reflection, so a null receiver is
            // passed to getInt. If the field is absent or cannot be read, the caught exception
            // leaves STREAM_MUSIC as the result.
            Field fieldSTREAM_TTS = AudioManager.class.getField(STREAM_TTS);
            type = fieldSTREAM_TTS.getInt(null);
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (NoSuchFieldException e) {
        }
        return type;
    }
}
