package com.motorola.camera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera.CameraInfo;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;

import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.saving.Storage;
import com.motorola.camera.ui.v3.widgets.gl.PreviewSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays what surrounds the program on a phone: the device's two cameras (Robolectric's camera),
 * the user who granted the permissions, and the GL thread that creates, sizes and draws the
 * preview surface. Starts Camera from an intent as Android does.
 */
public final class CameraHost {
    private static final long TIMEOUT_MS = 15000;

    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class },
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);

    final ActivityController<Camera> mActivity;

    // The preview callback that was last handed a frame
    private Object mFramedCallback;

    private GLSurfaceView.Renderer mRenderer;

    // The state listener recordStates registered
    private CameraStateListener mStateListener;

    private CameraHost(ActivityController<Camera> activity) {
        mActivity = activity;
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Camera.class.getName());
    }

    /**
     * The device and the user: cameras present, permissions granted, the camera used before or
     * not (first use shows the help); then Android starts Camera.
     */
    public static CameraHost launch(Intent intent, boolean firstUse) {
        return launch(intent, firstUse, true);
    }

    static CameraHost launch(Intent intent, boolean firstUse, boolean permissionsGranted) {
        CameraInfo back = new CameraInfo();
        back.facing = CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        CameraInfo front = new CameraInfo();
        front.facing = CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        recordingProfiles();
        // Storage mounted, with room for pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), 100000, 50000, 50000);
        // The application was made before the device had cameras: make it again, as at boot.
        ((CameraApp) RuntimeEnvironment.getApplication()).onCreate();
        if (permissionsGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsManager.PERMISSIONS);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PermissionsManager.PERMISSIONS);
        }
        CameraApp.getInstance().getSettings().getFirstTimeUseSetting().setValue(firstUse);
        // and the folder the program saves in (fixed when it first ran)
        ShadowStatFs.registerStats(Storage.getDirectory(
                CameraApp.getInstance().getSettings().getStorageSetting().getValue()),
                100000, 50000, 50000);
        CameraHost host = new CameraHost(Robolectric.buildActivity(Camera.class, intent).setup());
        host.runGlThread();
        return host;
    }

    /** The device's recording profiles, for both cameras. */
    public static void recordingProfiles() {
        for (int id = 0; id < 2; id++) {
            for (int quality : new int[] {CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH,
                    CamcorderProfile.QUALITY_480P}) {
                ShadowCamcorderProfile.addProfile(id, quality, ShadowCamcorderProfile.createProfile(
                        30, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                        6000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 2));
            }
        }
    }

    public Camera activity() {
        return mActivity.get();
    }

    public Controller controller() {
        return ReflectionHelpers.getField(activity(), "mController");
    }

    /**
     * Records the states the camera state machine enters from now on. The machine holds its
     * listeners weakly: the host keeps this one.
     */
    public List<States> recordStates() {
        List<States> states = new CopyOnWriteArrayList<States>();
        mStateListener = new CameraStateListener() {
            @Override
            public void onCameraStateEntry(States state) {
                states.add(state);
            }

            @Override
            public void onCameraStateExit(States state) {
            }
        };
        controller().registerForStateChangeEvents(mStateListener);
        return states;
    }

    /** The user leaves the camera: the activity pauses and the program releases the camera. */
    public void leave() {
        android.hardware.Camera opened = camera();
        mActivity.pause();
        runUntil("the camera to be released", () -> shadowOf(opened).isReleased());
    }

    /** What the GL thread does once the window has a surface: create it and size it. */
    void runGlThread() {
        PreviewSurfaceView view = (PreviewSurfaceView) activity().findViewById(R.id.preview_surface);
        mRenderer = ReflectionHelpers.getField(view, "mRenderer");
        mRenderer.onSurfaceCreated(GL, null);
        mRenderer.onSurfaceChanged(GL, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
    }

    /** Lets the phone's clock run on for ms, drawing a frame every 10 ms. */
    public void runFor(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        runUntil(ms + " ms", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return SystemClock.uptimeMillis() >= end;
        });
    }

    /** Runs the main looper (the camera thread runs on its own) until the machine is in state. */
    public void runUntil(States state) {
        runUntil(state.name(), () -> controller().getCameraState() == state);
    }

    public void runUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waiting for " + what + ", still in " + controller().getCameraState());
            }
            shadowOf(Looper.getMainLooper()).idle();
            answerFocus();
            deliverPreviewFrame();
            // the GL thread draws the next frame
            mRenderer.onDrawFrame(GL);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Robolectric's camera leaves takePicture's callbacks to the driver: deliver the shutter and
     * the JPEG the way the driver does.
     */
    public void deliverPicture(byte[] jpeg) throws Exception {
        Field jpegField = android.hardware.Camera.class.getDeclaredField("mJpegCallback");
        Field shutterField = android.hardware.Camera.class.getDeclaredField("mShutterCallback");
        jpegField.setAccessible(true);
        shutterField.setAccessible(true);
        runUntil("a picture request", () -> {
            try {
                return (camera() != null) && (jpegField.get(camera()) != null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        android.hardware.Camera camera = camera();
        android.hardware.Camera.ShutterCallback shutter =
                (android.hardware.Camera.ShutterCallback) shutterField.get(camera);
        android.hardware.Camera.PictureCallback callback =
                (android.hardware.Camera.PictureCallback) jpegField.get(camera);
        jpegField.set(camera, null);
        if (shutter != null) {
            shutter.onShutter();
        }
        callback.onPictureTaken(jpeg, camera);
    }

    /**
     * A small real JPEG, as the camera driver hands it over: its EXIF (orientation in IFD0) holds
     * a thumbnail (IFD1: where it starts, its length).
     */
    public static byte[] jpeg() throws Exception {
        byte[] picture = jpeg(64, 48);
        byte[] thumbnail = jpeg(32, 24);
        ByteBuffer exif = ByteBuffer.allocate(66 + thumbnail.length);
        exif.putInt(0xFFE10000 | (exif.capacity() - 2)).put(new byte[] {'E', 'x', 'i', 'f', 0, 0});
        exif.put(new byte[] {'M', 'M', 0, 0x2A}).putInt(8);
        exif.putShort((short) 1).putShort((short) 0x0112).putShort((short) 3).putInt(1)
                .putInt(1 << 16);
        exif.putInt(26).putShort((short) 2).putShort((short) 0x0201).putShort((short) 4).putInt(1)
                .putInt(56).putShort((short) 0x0202).putShort((short) 4).putInt(1)
                .putInt(thumbnail.length).putInt(0).put(thumbnail);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(picture, 0, 2);
        out.write(exif.array());
        out.write(picture, 2, picture.length - 2);
        return out.toByteArray();
    }

    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** The camera thread's camera, recorder and parameters, or null while no camera thread runs. */
    public static CameraHandlerThread.CameraData cameraData() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof CameraHandlerThread) {
                return ((CameraHandlerThread) thread).getCameraData();
            }
        }
        return null;
    }

    /** The camera the program opened, or null while none is open. */
    public static android.hardware.Camera camera() {
        CameraHandlerThread.CameraData data = cameraData();
        return (data == null) ? null : data.mCamera;
    }

    /**
     * Like a real camera, Robolectric's hands a preview frame to the program's preview callback once
     * the preview runs (once per callback the program sets).
     */
    private void deliverPreviewFrame() {
        android.hardware.Camera camera = camera();
        if ((camera == null) || !shadowOf(camera).isPreviewing()) {
            return;
        }
        Object callback = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
        if ((callback != null) && (callback != mFramedCallback)) {
            mFramedCallback = callback;
            android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
            shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        }
    }

    /** Like a real camera, Robolectric's reports focus once the program asked for it. */
    private static void answerFocus() {
        android.hardware.Camera camera = camera();
        if ((camera != null) && shadowOf(camera).hasRequestedAutoFocus()) {
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
    }
}
