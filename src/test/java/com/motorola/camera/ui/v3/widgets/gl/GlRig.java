package com.motorola.camera.ui.v3.widgets.gl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.SettingsWheelTest;
import com.motorola.camera.ui.v3.uicomponents.IglCameraPreviewComponent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

/**
 * Puts a PreviewSurfaceView in an activity, drives its renderer as the GL thread does and hands
 * it camera states as GlCameraPreviewComponent does; records the events the GL UI sends.
 */
class GlRig implements IglCameraPreviewComponent {
    final List<Event> mEvents = new ArrayList<Event>();
    volatile SurfaceTexture mSurface;
    final PreviewSurfaceView mView;
    final GLSurfaceView.Renderer mRenderer;
    final GL10 mGl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class }, (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);

    GlRig() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as the Camera activity does with the intent that started it
        CameraApp.getInstance().getSettings().getCaptureIntentSetting().setValue(
                new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        // the back camera is open and its parameters are in the settings, as before the preview
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        try {
            SettingsWheelTest.onCameraThread(() -> {
                Camera camera = Camera.open(0);
                CameraApp.getInstance().getSettings().readParametersIntoSettings(camera.getParameters(), 0);
                camera.release();
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        mView = new PreviewSurfaceView(activity, null);
        mView.setCameraPreviewComponent(this);
        mRenderer = ReflectionHelpers.getField(mView, "mRenderer");
    }

    TextureManager textureManager() {
        return mView.getTextureManager();
    }

    Point surfaceSize() {
        return ((iRenderer) mRenderer).getSurfaceSize();
    }

    /** Surface created and sized, preview started, atlas loaded, first frame drawn. */
    GlRig load() {
        mRenderer.onSurfaceCreated(mGl, null);
        // the textures load on the GL thread the view started; the preview can start once their
        // load has handed over the preview's surface
        waitFor(() -> mSurface != null);
        Point size = surfaceSize();
        mRenderer.onSurfaceChanged(mGl, size.x, size.y);
        enter(States.INIT_START_PREVIEW);
        // the atlas is decoded on its own thread, then the deferred loading is posted
        waitFor(() -> textureManager().getComponent(TextureManager.DrawOrder.TEXTURE_ATLAS).mTexInitState
                != iGlComponent.TextureInitState.UNINITIALIZED);
        draw();
        return this;
    }

    void draw() {
        mRenderer.onDrawFrame(mGl);
        idle();
    }

    void enter(States state) {
        textureManager().onCameraStateEntry(state);
        idle();
    }

    void exit(States state) {
        textureManager().onCameraStateExit(state);
        idle();
    }

    /** The view point of a point given in GL world coordinates (centre origin, y up). */
    PointF toView(float glX, float glY) {
        Point size = surfaceSize();
        return new PointF(glX + size.x / 2f, size.y / 2f - glY);
    }

    /** Taps at a point given in GL world coordinates (centre origin, y up). */
    void tap(float glX, float glY) {
        PointF at = toView(glX, glY);
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        touch(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        draw();
    }

    void touch(MotionEvent event) {
        mView.onUiEvent(event);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Event last(Event.ACTION action) {
        for (int i = mEvents.size() - 1; i >= 0; i--) {
            if (mEvents.get(i).getAction() == action) {
                return mEvents.get(i);
            }
        }
        return null;
    }

    void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void setSurface(SurfaceTexture surface) {
        mSurface = surface;
    }

    @Override
    public boolean dispatchEvent(Event event) {
        mEvents.add(event);
        return true;
    }

    @Override
    public void startActivity(Util.ActivityLaunchRequestInfo info) {
    }

    @Override
    public void checkPermission(int mode) {
    }
}
