package com.motorola.camera.fsm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.CameraDriver;
import com.motorola.camera.CameraHost;
import com.motorola.camera.Event;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.settings.StorageSetting;
import com.motorola.camera.fsm.IState.EVENTS;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the real CameraFSM on Robolectric's camera the way the host does: INIT, the preview
 * surface, then LOADING_COMPLETE from the GL UI, and waits until the machine is IDLE.
 */
@Config(shadows = CameraDriver.class)
public abstract class FsmTestBase {
    private static final long TIMEOUT_MS = 10000;

    protected CameraFSM mFsm;
    protected Activity mActivity;
    protected final List<States> mEntered = new ArrayList<>();
    private SurfaceTexture mSurface;

    /** The saves the save helper reported, once a test adds mSaveListener to it. */
    protected final List<CameraData> mSaved = new CopyOnWriteArrayList<>();

    // The save helper holds listeners weakly: the test keeps this one.
    protected final SaveHelper.SavingCompleteNotifier mSaveListener = new SaveHelper.SavingCompleteNotifier() {
        @Override
        public void onSaveComplete(CameraData file) {
            mSaved.add(file);
        }

        @Override
        public void onSaveError(CameraData file) {
            // The file is written before the media store row; only the row failed.
            mSaved.add(file);
        }
    };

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
        for (int id = 0; id < 2; id++) {
            deviceParameters(id);
        }
        CameraHost.recordingProfiles();
        // Mounted storage with room for pictures and videos.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        // The application read the cameras before the device had any: read them again.
        ((CameraApp) RuntimeEnvironment.getApplication()).onCreate();
        // What the host activity does with the intent that launched it.
        CameraApp.getInstance().getSettings().getCaptureIntentSetting()
                .setValue(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        CameraApp.getInstance().getSettings().getFirstTimeUseSetting().setValue(false);
        // The user granted the permissions; the host reads the grants before INIT.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsManager.PERMISSIONS);
        mActivity = Robolectric.buildActivity(Activity.class).get();
        PermissionsManager.getInstance().updatePermissions(mActivity);

        // The host starts the storage listener, which measures the current storage. The camera
        // folder is kept for the process, so it is made again for this test's file system.
        new File(CameraApp.getInstance().getSaveHelper().getStoragePath().getPath()).mkdirs();
        StorageSetting storage = CameraApp.getInstance().getSettings().getStorageSetting();
        CameraApp.getInstance().getSaveHelper().asyncUpdateStorage(storage.getValue());

        mFsm = new CameraFSM();
        mFsm.registerStateListener(mListener);
        runUntil("the storage measured", () -> storage.getAvailableStorage() > 0);
        open();
    }

    /** The host closes the camera when it pauses. */
    @After
    public void closeCamera() {
        States state = mFsm.getCurrentState();
        if ((state != States.RESET) && (state != States.CLOSE)) {
            mFsm.handleEvent(EVENTS.CLOSE_APP, null);
            runUntil(States.RESET);
        }
    }

    /**
     * What this device's driver reports beside the shared camera driver; Robolectric's camera
     * keeps it for every later open of this id.
     */
    private static void deviceParameters(int id) {
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("jpeg-thumbnail-quality", "90");
        parameters.set("preferred-preview-size-for-video", "640x480");
        parameters.set("antibanding-values", "auto");
        parameters.set("antibanding", "auto");
        parameters.set("effect-values", "none");
        parameters.set("effect", "none");
        parameters.set("max-num-detected-faces-hw", "5");
        parameters.set("max-num-detected-faces-sw", "0");
        camera.setParameters(parameters);
        camera.release();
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

    /** A tap on the middle of the viewfinder, as the UI sends it with SINGLE_TAP_UP. */
    protected static Bundle tap() {
        Point screen = CameraApp.getInstance().getRawSize();
        Bundle tap = new Bundle();
        tap.putParcelable("location", new PointF(screen.x / 2f, screen.y / 2f));
        tap.putSerializable("capture_trigger", Event.TriggerType.TOUCH);
        return tap;
    }

    /** Runs the main looper (and lets the camera thread work) until the machine is in state. */
    protected void runUntil(States state) {
        runUntil(state.name(), () -> mFsm.getCurrentState() == state);
    }

    protected void runUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            answerFocus();
            answerPreview();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("waiting for " + what + ", still in " + mFsm.getCurrentState() + " after " + mEntered);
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
        return CameraHost.camera();
    }

    /**
     * Like a driver, the shadow camera hands the first frame of a started preview to the one-shot
     * preview callback, once.
     */
    private void answerPreview() {
        Camera camera = camera();
        if ((camera == null) || !shadowOf(camera).isPreviewing()) {
            return;
        }
        try {
            Field field = ShadowCamera.class.getDeclaredField("previewCallback");
            field.setAccessible(true);
            Camera.PreviewCallback callback = (Camera.PreviewCallback) field.get(shadowOf(camera));
            if (callback != null) {
                field.set(shadowOf(camera), null);
                callback.onPreviewFrame(new byte[640 * 480 * 3 / 2], camera);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Like a real camera, the shadow camera reports focus once the program asked for it. */
    private void answerFocus() {
        Camera camera = camera();
        if ((camera != null) && shadowOf(camera).hasRequestedAutoFocus()) {
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
    }
}
