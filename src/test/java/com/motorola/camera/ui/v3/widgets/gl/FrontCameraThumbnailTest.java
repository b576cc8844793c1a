package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertArrayEquals;

import android.hardware.Camera;
import android.opengl.Matrix;
import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraDriver;
import com.motorola.camera.GlesDriver;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager.DrawOrder;
import com.motorola.camera.ui.v3.widgets.gl.photoroll.ThumbnailQueue;
import com.motorola.camera.ui.v3.widgets.gl.textures.ThumbnailTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The photo roll's thumbnail of a front-camera postview must show the picture turned and mirrored
 * as CameraPreview's own postview of the same frame does, whatever the device orientation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlesDriver.class, CameraDriver.class })
public class FrontCameraThumbnailTest {

    /** Signs of the 2x2 rotation/mirror part of a model matrix: m00, m10, m01, m11. */
    private static float[] signs(float[] m) {
        float[] s = new float[4];
        int[] at = { 0, 1, 4, 5 };
        for (int i = 0; i < 4; i++) {
            s[i] = Math.signum(Math.round(m[at[i]] * 1000));
        }
        return s;
    }

    @Test
    public void frontCameraThumbnailIsMirroredLikeThePostview() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // the application read the cameras before the device had any: read them again
        ((CameraApp) RuntimeEnvironment.getApplication()).onCreate();
        GlRig rig = new GlRig().load();
        rig.exit(States.INIT_START_PREVIEW);
        rig.enter(States.IDLE);
        TextureManager components = rig.textureManager();
        // the user switched to the front camera
        CameraApp.getInstance().getSettings().getCameraFacingSetting().setValue(1);
        PreviewSize size = CameraApp.getInstance().getSettings().getPreviewSizeSetting().getValue();

        for (int orientation = 0; orientation < 360; orientation += 90) {
            // the device turned, then a picture is taken and its postview frame arrives
            components.onRotate(orientation);
            rig.enter(States.SS_CAPTURE);
            Bundle postview = new Bundle();
            postview.putByteArray("DATA", new byte[size.width * size.height * 3 / 2]);
            postview.putInt("SEQ_ID", orientation + 1);
            Notifier.getInstance().notify(Notifier.TYPE.POSTVIEW, postview);
            rig.idle();

            Texture preview =
                    ReflectionHelpers.getField(components.getComponent(DrawOrder.CAMERA_PREVIEW), "mYuvTex");
            ThumbnailQueue<ThumbnailTexture> photos =
                    ReflectionHelpers.getField(components.getComponent(DrawOrder.PHOTO_ROLL), "mPhotos");
            ThumbnailTexture thumb = photos.get(0);
            Texture image = ReflectionHelpers.getField(thumb, "mYuvThumbnailTex");
            // the thumbnail draws its image with its own model matrix applied after the image's
            float[] drawn = new float[16];
            Matrix.multiplyMM(drawn, 0, thumb.getModelMatrix(), 0, image.getModelMatrix(), 0);
            assertArrayEquals("capture orientation " + orientation,
                    signs(preview.getModelMatrix()), signs(drawn), 0f);
        }
    }
}
