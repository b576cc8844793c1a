package com.motorola.camera.fsm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Looper;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.fsm.IState.EVENTS;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the real CameraFSM on Robolectric's camera the way the host does: INIT, the preview
 * surface, then LOADING_COMPLETE from the GL UI, and waits until the machine is IDLE.
 */
public abstract class FsmTestBase {
    private static final long TIMEOUT_MS = 10000;

    protected CameraFSM mFsm;
    protected final List<States> mEntered = new ArrayList<>();
    private SurfaceTexture mSurface;

    // The FSM holds listeners weakly: the test keeps this one.
    private final CameraStateListener mListener = new CameraStateListener() {
        @Override
        public void onCameraStateEntry(States state) {
            mEntered.add(state);
        }

        @Override
        public void onCameraStateExit(States state) {
        }
    };

    @Before
    public void startCamera() {
        CameraInfo back = new CameraInfo();
        back.facing = CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CameraInfo front = new CameraInfo();
        front.facing = CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // The application read the cameras before the device had any: read them again.
        ((CameraApp) RuntimeEnvironment.getApplication()).onCreate();
        CameraApp.getInstance().getSettings().getFirstTimeUseSetting().setValue(false);

        mFsm = new CameraFSM();
        mFsm.registerStateListener(mListener);
        open();
    }

    /** What the host and its GL UI send to bring the camera up. */
    protected void open() {
        mFsm.handleEvent(EVENTS.INIT, null);
        mSurface = new SurfaceTexture(0);
        mFsm.handleUIEvent(new Event(Event.ACTION.SET_SURFACE, mSurface));
        runUntil(States.INIT_WAIT_FOR_LOAD_COMPLETE);
        mFsm.handleUIEvent(new Event(Event.ACTION.LOADING_COMPLETE));
        runUntil(States.IDLE);
    }

    /** Runs the main looper (and lets the camera thread work) until the machine is in state. */
    protected void runUntil(States state) {
        runUntil(state.name(), () -> mFsm.getCurrentState() == state);
    }

    protected void runUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            answerFocus();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("waiting for " + what + ", still in " + mFsm.getCurrentState());
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The shadow camera leaves the four-callback takePicture to the framework, which waits for the
     * driver: deliver the shutter and the JPEG the way the driver does.
     */
    protected void deliverPicture(byte[] jpeg) throws Exception {
        Field jpegField = Camera.class.getDeclaredField("mJpegCallback");
        Field shutterField = Camera.class.getDeclaredField("mShutterCallback");
        jpegField.setAccessible(true);
        shutterField.setAccessible(true);
        runUntil("a picture request", () -> {
            try {
                return (camera() != null) && (jpegField.get(camera()) != null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        Camera camera = camera();
        Camera.ShutterCallback shutter = (Camera.ShutterCallback) shutterField.get(camera);
        Camera.PictureCallback callback = (Camera.PictureCallback) jpegField.get(camera);
        jpegField.set(camera, null);
        if (shutter != null) {
            shutter.onShutter();
        }
        callback.onPictureTaken(jpeg, camera);
    }

    /** The camera Robolectric opened for the machine, or null while none is open. */
    protected Camera camera() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof CameraHandlerThread) {
                return ((CameraHandlerThread) thread).getCameraData().mCamera;
            }
        }
        return null;
    }

    /** Like a real camera, the shadow camera reports focus once the program asked for it. */
    private void answerFocus() {
        Camera camera = camera();
        if ((camera != null) && shadowOf(camera).hasRequestedAutoFocus()) {
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
    }
}
