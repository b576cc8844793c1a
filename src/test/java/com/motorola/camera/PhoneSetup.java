package com.motorola.Camera;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.arcsoft.arcsoftservice.ArcSoftService;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The phone the tests run on: mounted storage with room, a back camera and the recording
 * profiles for the sizes it offers. The settings are read once per process, so every test that
 * starts the camera sets up the same phone.
 */
public final class PhoneSetup {
    private PhoneSetup() {
    }

    public static void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ShadowSystemProperties.override("ro.media.camcorder.qvga", "3gp,h264,15,128000,amrnb,12200,8000,1");
        ShadowSystemProperties.override("ro.media.camcorder.vga", "mp4,h264,30,3000000,aac,96000,44100,2");
    }

    /**
     * The phone's face service, another app: the host hands its binder to whoever binds to its
     * component.
     */
    public static void installFaceService() {
        ComponentName service = new ComponentName("com.arcsoft.arcsoftservice", "com.arcsoft.arcsoftservice.ArcSoftService");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service,
                Robolectric.setupService(ArcSoftService.class).onBind(new Intent().setComponent(service)));
    }

    /** A picture taken earlier: recorded in the media store and written where the store puts it. */
    public static Uri picture(String name) throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "dcim/Camera");
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", file(uri));
        return uri;
    }

    public static File file(Uri picture) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(picture,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        c.moveToFirst();
        File file = new File(c.getString(0));
        c.close();
        file.getParentFile().mkdirs();
        return file;
    }
}
