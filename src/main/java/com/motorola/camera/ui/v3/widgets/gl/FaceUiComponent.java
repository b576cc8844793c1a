/*
 * Draws up to five face outlines over the camera preview from face-detection notifications.
 * loadTexturesDeferred creates the five outline textures and subscribes to FACE_DETECTED, and
 * onUpdate then writes each reported face rect into the texture at the same index, hiding the
 * unused ones. One face matrix maps camera face coordinates onto the view and is handed to every
 * texture; it is rebuilt when the surface size, preview size, camera facing or camera-to-display
 * orientation changes. Camera state entry and exit switch drawing and updates on or off, and most
 * methods hold the instance lock while they touch the texture list.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Camera;
import android.opengl.Matrix;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.FacesDetectedListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textures.FaceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that manages the face UI.
 */
public class FaceUiComponent
    extends iGlComponent
    implements Notifier.Listener {

    /*************************************************************************
     ** LOCAL PROPERTIES
     *************************************************************************/

    private static final String TAG = FaceUiComponent.class.getSimpleName();

    // Maximum number of concurrent faces we expect to receive
    private static final int MAX_NUM_FACES = 5;

    /**
     * All-zero rect, given to every inactive face and used as the starting value of the rect
     * buffer in onUpdate.
     */
    public static final RectF EMPTY_RECT = new RectF();

    /**
     * Holds exactly MAX_NUM_FACES textures after loadTexturesDeferred, and none after
     * unloadTextures; onUpdate indexes 0 to 4 and relies on the list being either full or empty.
     */
    private List<FaceTexture> mFaceTextureList = new ArrayList<FaceTexture>();

    private PreviewSize mPreviewSize = new PreviewSize();
    private PreviewSize mViewSize = new PreviewSize();
    /**
     * 4x4 matrix in android.opengl.Matrix layout, rebuilt by updateFaceMatrix.
     */
    private float[] mFaceMatrix = new float[16];
    private int mCameraFacing;
    private int mCameraToDisplayOrientation;
    private PointF mPreviewOffset = new PointF();
    /**
     * Volatile because onCameraStateEntry reads it outside the lock when it copies the value to
     * mEnableUpdates.
     */
    private volatile boolean mEnableDraw;
    /**
     * Gates onUpdate. It is set only on IDLE entry, and leaving IDLE does not clear it, so faces
     * keep updating while they are not drawn.
     */
    private boolean mEnableUpdates;

    /*************************************************************************
     **
     *************************************************************************/

    /**
     * Constructor
     */
    public FaceUiComponent(iTextureManager textureMgr, iRenderer renderer) {
        super(textureMgr, renderer);
    }

    /*************************************************************************
     ** iGlComponent OVERRIDE METHODS
     *************************************************************************/

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        for (int i = 0; i < MAX_NUM_FACES; ++i) {
            FaceTexture face = new FaceTexture(mRenderer, GlToolBox.Color.WHITE);
            face.loadTexture();
            face.setLineWidth(5.0F);
            mFaceTextureList.add(face);
        }

        // Subscribes only once the list is full, so the lookups in onUpdate find all five
        // textures.
        Notifier.getInstance().addListener(Notifier.TYPE.FACE_DETECTED, this);

        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        for (FaceTexture faceTexture : mFaceTextureList) {
            faceTexture.unloadTexture();
        }
        mFaceTextureList.clear();

        // reset sizes to get the face matrix updated during the next onSurfaceChanged
        mViewSize.width = mPreviewSize.width = 0;
        mViewSize.height = mPreviewSize.height = 0;
    }

    @Override
    public synchronized boolean onPreDraw(
        float[] mvpMatrix,
        float[] texMatrix,
        float[] auxMatrix)
    {
        // Returns false while face UI is off; onDraw checks the flag again because it can change
        // between the two calls.
        return mEnableDraw;
    }

    @Override
    public synchronized void onDraw(
        float[] mvpMatrix,
        float[] texMatrix,
        float[] auxMatrix)
    {
        if (!mEnableDraw) return;

        for (FaceTexture faceTexture : mFaceTextureList) {
            faceTexture.draw(mvpMatrix, texMatrix);
        }
    }

    @Override
    public synchronized void onRotate(int rotation) {
        for (FaceTexture faceTexture : mFaceTextureList) {
            faceTexture.setDisplayOrientation(rotation);
        }
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize surfaceSize) {
        PreviewSize previewSize = CameraApp.getInstance()
                .getSettings().getPreviewSizeSetting().getValue();

        // Rebuilds only on a real change. Because unloadTextures zeroes both stored sizes, the
        // first call after a reload rebuilds the matrix unless the surface itself is 0x0.
        if (!mViewSize.equals(surfaceSize) || !mPreviewSize.equals(previewSize)) {
            // remember current sizes
            mViewSize.set(surfaceSize);
            mPreviewSize.set(previewSize);

            // Only a vertical offset is applied, taken from the renderer; it is later used as a
            // translation of the face matrix.
            mPreviewOffset.set(0, mRenderer.getTsbOffsetIfNotWideScreen());

            // re-calculate face matrix after size update
            updateFaceMatrix();
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
            case IDLE:
                synchronized (this) {
                    mEnableDraw = FeatureConfig.getBoolean(
                            R.string.feature_face_detect_ui,
                            R.bool.pref_camera_face_ui_default);
                }

                // Updates follow the feature flag, so with the face UI feature off, incoming faces
                // are ignored as well.
                mEnableUpdates = mEnableDraw;
                break;
            case CLOSE:
            case ERROR:
                // stop listening for faces and clear the ones shown
                Notifier.getInstance().removeListener(Notifier.TYPE.FACE_DETECTED, this);
                clearFaces();
                mRenderer.requestRenderSurface();
                break;
            // These states only hide faces; the FACE_DETECTED listener stays registered.
            case SETTINGS_UPDATE_START_FACE_DETECT:
            case SWITCH_CAMERA_OPEN:
            case SWITCH_CAMERA_CLOSE:
                clearFaces();
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
            case IDLE:
                synchronized (this) {
                    // Only drawing stops here; mEnableUpdates keeps its value until the next IDLE
                    // entry.
                    mEnableDraw = false;
                }
                break;
        }
    }

    @Override
    public void onUpdate(Notifier.TYPE notification, Object data) {
        if (Notifier.TYPE.FACE_DETECTED.equals(notification) && mEnableUpdates) {
            FacesDetectedListener.FaceData faceData = (FacesDetectedListener.FaceData) data;

            RectF face = new RectF(EMPTY_RECT);

            synchronized (this) {
                // The textures have been unloaded, so there is nothing to update.
                if (mFaceTextureList.isEmpty()) {
                    return;
                }

                // A null face array means that no face is active; the matrix check is skipped
                // because the facing and orientation from that report are not needed.
                if (faceData.mFaces != null) {
                    checkForFaceMatrixUpdate(
                            faceData.mCameraFacing,
                            faceData.mDisplayOrientation);
                }

                float alpha = 1.0F;
                // Always walks all five textures, so faces with index 5 or higher in the report
                // are dropped and surplus textures are turned off.
                for (int i = 0; i < MAX_NUM_FACES; ++i) {
                    FaceTexture faceTexture = mFaceTextureList.get(i);
                    boolean isActive = faceData.mFaces != null
                                    && i < faceData.mFaces.length;
                    if (isActive) {
                        // reuse the rectangle buffer for the incoming values
                        face.set(faceData.mFaces[i].rect.left, faceData.mFaces[i].rect.top,
                                faceData.mFaces[i].rect.right, faceData.mFaces[i].rect.bottom);
                    }
                    // Inactive textures still receive the report's facing and orientation, along
                    // with EMPTY_RECT.
                    faceTexture.setFace(
                        isActive,
                        isActive ? face : EMPTY_RECT,
                        faceData.mCameraFacing,
                        faceData.mDisplayOrientation);
                    //set the alpha transparency for this face
                    faceTexture.setAlpha(alpha);
                    //adjust the alpha for the next face: 1.0, 0.85, 0.70, 0.55, 0.40
                    alpha -= 0.15F;
                }
            }
        }
    }

    /*************************************************************************
     ** PRIVATE METHODS
     *************************************************************************/

    /**
     * Resets face-rects and their corresponding objects
     */
    private synchronized void clearFaces() {
        for (FaceTexture faceTexture : mFaceTextureList) {
            // Facing and orientation are passed as 0, since no face is shown.
            faceTexture.setFace(false, EMPTY_RECT, 0, 0);
        }
    }

    /**
     * Called from onUpdate under the lock. The cached values start at 0, so a first report with
     * facing 0 and orientation 0 triggers no rebuild, and the matrix then comes only from
     * onSurfaceChanged.
     */
    private void checkForFaceMatrixUpdate(int cameraFacing, int displayOrientation) {
        // camera orientation change update face matrix
        if (mCameraFacing != cameraFacing || mCameraToDisplayOrientation != displayOrientation) {
            mCameraFacing = cameraFacing;
            mCameraToDisplayOrientation = displayOrientation;

            updateFaceMatrix();
        }
    }

    /**
     * Starts from identity and applies, in order, the mirror, the rotation by camera-to-display
     * orientation, the scale from face units to view size, and an optional offset. It then gives
     * the finished matrix to every texture; with an empty list it only rebuilds the matrix.
     */
    private void updateFaceMatrix() {
        if (Util.DEBUG) Log.d(TAG, "updateFaceMatrix");
        Matrix.setIdentityM(mFaceMatrix, 0);

        // horizontal flip for back facing camera
        boolean isFrontFacing = mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        Texture.scale(
                mFaceMatrix,
                isFrontFacing ? 1.0F : -1.0F,
                1, 0.0F);

        // adjust camera coordinate system to screen orientation
        Texture.rotate(mFaceMatrix, mCameraToDisplayOrientation, 0, 0, 1.0F);

        // Orientation is read at rebuild time, so a configuration change takes effect only when
        // one of the rebuild triggers fires.
        boolean isLandscape = CameraApp.getInstance().getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE;

        // invert both coords in landscape
        float xSign = isLandscape ? -1 : 1;
        float ySign = isLandscape ? -1 : 1;

        // scale coordinates to actual view size and keep the aspect ratio
        float surfaceAspect = mViewSize.getAspectRatio();
        float frameAspect = mPreviewSize.getAspectRatio();

        float xScale = 1;
        float yScale = 1;
        // The 0.03 tolerance leaves the scale at 1 when the two aspect ratios are nearly equal.
        // Example: frameAspect 1.33 and surfaceAspect 1.78 gives 1.33 < 1.75, so in portrait
        // yScale = 1/1.33 ≈ 0.75.
        if (!isLandscape && frameAspect < surfaceAspect - 0.03F) {
            yScale = 1 / frameAspect;
        } else if (isLandscape && frameAspect < surfaceAspect - 0.03F) {
            xScale = 1 / frameAspect;
        }

        // face rects span 2000 units in camera coordinates
        Texture.scale(
                mFaceMatrix,
                xSign * xScale * mViewSize.width / 2000.0F,
                ySign * yScale * mViewSize.height / 2000.0F, 1.0F);

        // The translation is skipped when there is no offset.
        if (mPreviewOffset.x != 0 || mPreviewOffset.y != 0) {
            Texture.translate(mFaceMatrix, mPreviewOffset.x, mPreviewOffset.y, 0);
        }

        // Every texture gets the same mFaceMatrix array.
        for (FaceTexture faceTexture : mFaceTextureList) {
            faceTexture.setFaceMatrix(mFaceMatrix);
        }
    }
}
