/*
 * Shows one photo-roll entry as a GL texture built from four child textures: a bitmap thumbnail, a
 * YUV postview frame, a padded placeholder icon and a play sprite. setResource, setBitmap and
 * setYuv each pick the content source and call setState, which shows at most one of the bitmap,
 * YUV and icon children and shows the play sprite only for VIDEO entries. Drawing fans out to the
 * children. onPreDraw records which children will render, so that onProgramSetup and onRender act
 * on the same set. Reported sizes come from the active child times the wrapper's post scale, and
 * setPhotoScale fits the image into mViewSize, so setViewSize must be called before setBitmap,
 * setYuv, setCameraData with thumbnail data, or setPhotoScale. loadThumbnail and unloadThumbnail
 * track the asynchronous bitmap request through ThumbnailManager.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.hardware.Camera;
import android.opengl.Matrix;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.device.callables.SetDisplayOrientationCallable;
import com.motorola.camera.ui.v3.widgets.gl.Rotation;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.photoroll.PhotoRollInterface;
import com.motorola.camera.ui.v3.widgets.gl.photoroll.ThumbnailManager;
import com.motorola.camera.ui.v3.widgets.gl.photoroll.ThumbnailType;
import com.motorola.camera.ui.v3.widgets.gl.photoroll.iThumbnail;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.lang.ref.WeakReference;

/**
 * Wrapping class for thumbanails interface within view for photo roll.
 *
 */
public class ThumbnailTexture extends BatchDrawTexture implements iThumbnail {

    private static final String TAG = ThumbnailTexture.class.getSimpleName();
    /**
     * Opaque dark grey fill drawn behind the placeholder icon; applied in setResource.
     */
    private static final int ICON_BACKGROUND_COLOR = 0xff222222;
    /**
     * Zero vector used as the reference point for mDistanceToOrigin.
     */
    private static final Vector3F ORIGIN = new Vector3F();

    /**
     * LOADING is set by loadThumbnail and LOADED by setBitmap or setYuv. UNLOADED is set by
     * unloadThumbnail, unloadYuvThumbnail and unloadTexture.
     */
    public enum ThumbnailLoadState { UNLOADED, LOADING, LOADED }
    /**
     * Selects which child supplies content and size. UNLOADED_BITMAP means the bitmap was dropped
     * but its layout size is still kept in mCachedLayoutSize.
     */
    private enum TextureState { UNKNOWN, RESOURCE, LOADED_BITMAP, UNLOADED_BITMAP, LOADED_YUV }

    /**
     * Held weakly and may come back null from get(), which setPhotoScale checks before asking for
     * a relayout.
     */
    private WeakReference<PhotoRollInterface> mPhotoRollInterface =
            new WeakReference<PhotoRollInterface>(null);

    private CameraData mData;
    private ThumbnailType mType;
    private int mSeqId;

    private PreviewSize mViewSize;
    private BitmapTexture mBmpThumbnailTex;
    private PostViewTexture mYuvThumbnailTex;
    private ResourceTexture mPlayTex;
    private PaddedResourceTexture mIconTex;
    private TextureState mTextureState;
    /**
     * Set by every setBitmap call, and UNLOADED_BITMAP is only entered from LOADED_BITMAP, so it
     * is non-null whenever the size methods read it.
     */
    private PointF mCachedLayoutSize;
    private boolean mIsBestShot;
    /**
     * Kept in step with the post translation by setPostTranslation; 0 until the first call.
     */
    private float mDistanceToOrigin;

    /**
     * Set by loadTexture and cleared by unloadTexture; onDraw and onPreDraw load the children
     * lazily while it is false.
     */
    private boolean mTextureLoaded;
    /**
     * Results of the last onPreDraw per child, reused by onProgramSetup and onRender so the shader
     * choice and the rendered children match.
     */
    private boolean mThumbnailPreDraw;
    private boolean mIconPreDraw;
    private boolean mPlayPreDraw;

    private ThumbnailLoadState mThumbLoadState = ThumbnailLoadState.UNLOADED;

    public ThumbnailTexture(iRenderer renderer, int sequenceId, ThumbnailType type,
                            PhotoRollInterface photoRollInterface) {
        super(renderer);

        mType = type;
        mSeqId = sequenceId;
        mBmpThumbnailTex = new BitmapTexture(renderer);
        mYuvThumbnailTex = new PostViewTexture(renderer);
        mPlayTex = new ResourceTexture(renderer);
        mPlayTex.setResource(Sprites.BTN_PLAY);
        mIconTex = new PaddedResourceTexture(renderer);
        mPhotoRollInterface = new WeakReference<PhotoRollInterface>(photoRollInterface);

        setState(TextureState.UNKNOWN);

        // SECURE_LOCK entries start with the locked placeholder, every other type with the empty
        // one, until setBitmap or setYuv replaces it.
        int icon = Sprites.PLACEHOLDER_EMPTY;
        if (ThumbnailType.SECURE_LOCK == mType) {
            icon = Sprites.PLACEHOLDER_LOCKED;
        }
        setResource(icon, type);
    }

    /**
     * Unloads both image children and shows the icon. Unlike the image setters it does not refit
     * the post scale.
     */
    private synchronized void setResource(int resId, ThumbnailType type) {
        mType = type;
        mBmpThumbnailTex.unloadTexture();
        mYuvThumbnailTex.unloadTexture();
        mIconTex.setResource(resId);
        mIconTex.setBackgroundColor(ICON_BACKGROUND_COLOR);
        setState(TextureState.RESOURCE);
        setVisibility(true);
    }

    /**
     * Order matters: the YUV child is unloaded and the bitmap set before setState, and mType is
     * assigned first so that setState shows the play sprite for the new type.
     */
    @Override
    public synchronized void setBitmap(Bitmap bitmap, ThumbnailType type) {
        mType = type;
        mYuvThumbnailTex.unloadTexture();
        mBmpThumbnailTex.setBitmap(bitmap);
        setState(TextureState.LOADED_BITMAP);
        mThumbLoadState = ThumbnailLoadState.LOADED;
        // Cached so that after unloadThumbnail drops the bitmap the entry keeps the same layout
        // size.
        mCachedLayoutSize = mBmpThumbnailTex.getLayoutSize();
        if (Util.DEBUG) {
            Log.d(TAG, "Setting cached image size: " + mCachedLayoutSize);
        }

        setPhotoScale(true);
        setVisibility(true);
    }

    /**
     * dataCameraId picks the camera info used for the display orientation, while orientation is
     * the capture orientation that PostViewTexture uses for rotation and for swapping its layout
     * size.
     */
    public synchronized void setYuv(byte[] data, PreviewSize dataSize, int dataCameraId,
            ThumbnailType type, boolean isBestShot, int orientation) {
        mType = type;
        setState(TextureState.LOADED_YUV);
        mThumbLoadState = ThumbnailLoadState.LOADED;
        mIsBestShot = isBestShot;

        CameraApp app = CameraApp.getInstance();
        mYuvThumbnailTex.setYuvData(data, dataSize.width, dataSize.height,
                SetDisplayOrientationCallable.getDisplayOrientation(app.getCameraInfo(dataCameraId)),
                orientation);
        // Runs after setYuvData because getImageSize reads the YUV child's layout size, which
        // depends on the capture orientation stored there.
        setPhotoScale(true);

        // Flip the image if on the front camera
        if (Camera.CameraInfo.CAMERA_FACING_FRONT == dataCameraId) {
            float scaleX = 1.0f;
            float scaleY = 1.0f;
            // At display orientation 0 or 180 the y axis is negated, otherwise the x axis. Between
            // the pre-rotations either one mirrors the picture as CameraPreview's postview does.
            if (mDisplayOrientation == 0 || mDisplayOrientation == 180) {
                scaleY = -1.0f;
            } else {
                scaleX = -1.0f;
            }
            // Applied to the YUV child only, leaving the wrapper's post scale, just set by
            // setPhotoScale, unchanged.
            mYuvThumbnailTex.setScale(scaleX, scaleY, 1.0f);
        }

        setVisibility(true);
    }

    /**
     * Unscaled size of the active content; UNKNOWN gives (0,0).
     */
    public synchronized PointF getImageSize() {
        switch (mTextureState) {
            case LOADED_BITMAP:
                return mBmpThumbnailTex.getLayoutSize();
            case LOADED_YUV:
                return mYuvThumbnailTex.getLayoutSize();
            case UNLOADED_BITMAP:
                return mCachedLayoutSize;
            case RESOURCE:
                return mIconTex.getLayoutSize();
            default:
                return new PointF(0, 0);
        }
    }

    /**
     * Active child's width times the wrapper's post scale x. For example, a bitmap width of 200
     * with scale 0.5 gives 100. abs keeps a negative scale from producing a negative width, and
     * UNKNOWN yields 0.
     */
    @Override
    public synchronized float getScaledWidth() {
        float width = 0.0f;
        //Get any manual resizing that might be applied
        Vector3F s = getPostScale();
        float sx = s != null ? s.x : 1.0f;
        switch (mTextureState) {
            case LOADED_BITMAP:
                width = mBmpThumbnailTex.getScaledWidth();
                break;
            case LOADED_YUV:
                width = mYuvThumbnailTex.getScaledWidth();
                break;
            case UNLOADED_BITMAP:
                width = mCachedLayoutSize.x;
                break;
            case RESOURCE:
                width = mIconTex.getLayoutSize().x;
                break;
        }
        width = Math.abs(sx * width);
        return width;
    }

    /**
     * Same as getScaledWidth but with the y axis.
     */
    @Override
    public synchronized float getScaledHeight() {
        float height = 0.0f;
        //Get any manual resizing that might be applied
        Vector3F s = getPostScale();
        float sy = s != null ? s.y : 1.0f;
        switch (mTextureState) {
            case LOADED_BITMAP:
                height = mBmpThumbnailTex.getScaledHeight();
                break;
            case LOADED_YUV:
                height = mYuvThumbnailTex.getScaledHeight();
                break;
            case UNLOADED_BITMAP:
                height = mCachedLayoutSize.y;
                break;
            case RESOURCE:
                height = mIconTex.getLayoutSize().y;
                break;
        }
        height = Math.abs(sy * height);
        return height;
    }

    /**
     * Loads all four children whatever the current state; visibility, not loading, decides what
     * shows.
     */
    @Override
    public synchronized void loadTexture() {
        mBmpThumbnailTex.loadTexture();
        mYuvThumbnailTex.loadTexture();
        mPlayTex.loadTexture();
        mIconTex.loadTexture();
        mTextureLoaded = true;
    }

    @Override
    public synchronized void unloadTexture() {
        mBmpThumbnailTex.unloadTexture();
        mYuvThumbnailTex.unloadTexture();
        mPlayTex.unloadTexture();
        mIconTex.unloadTexture();
        deleteTexture();
        setState(TextureState.UNKNOWN);
        mTextureLoaded = false;
        mThumbLoadState = ThumbnailLoadState.UNLOADED;
    }

    public synchronized void deleteTexture() {
        mBmpThumbnailTex.deleteTexture();
        mYuvThumbnailTex.deleteTexture();
        mPlayTex.deleteTexture();
        mIconTex.deleteTexture();
    }

    @Override
    protected synchronized void onDraw(float[] vpMatrix, float[] stMatrix) {

        if (!mTextureLoaded) {
            loadTexture();
        }

        //Reset the mvp matrix.
        Matrix.setIdentityM(mMvpMatrix, 0);

        //Multiply base matrix with model matrix
        multiplyMatrix(mMvpMatrix, mMMatrix, vpMatrix);

        mBmpThumbnailTex.draw(mMvpMatrix, stMatrix);
        mYuvThumbnailTex.draw(mMvpMatrix, stMatrix);
        mIconTex.draw(mMvpMatrix, stMatrix);
        mPlayTex.draw(mMvpMatrix, stMatrix);
    }

    @Override
    public synchronized boolean onPreDraw() {
        if (!mTextureLoaded) {
            loadTexture();
        }

        // Only visible children are asked. The YUV child takes no part in this batch path; only
        // bitmap, icon and play are considered.
        mThumbnailPreDraw = mBmpThumbnailTex.mVisible ? mBmpThumbnailTex.onPreDraw() : false;
        mIconPreDraw = mIconTex.mVisible ? mIconTex.onPreDraw() : false;
        mPlayPreDraw = mPlayTex.mVisible ? mPlayTex.onPreDraw() : false;

        return mThumbnailPreDraw || mIconPreDraw || mPlayPreDraw;
    }

    @Override
    public synchronized Shader onProgramSetup() {
        // Program comes from only one source
        if (mThumbnailPreDraw) {
            return mBmpThumbnailTex.onProgramSetup();
        } else if (mIconPreDraw) {
            return mIconTex.onProgramSetup();
        }
        return mPlayTex.onProgramSetup();
    }

    @Override
    public synchronized void onRender(Shader program, float[] vpMatrix, float[] stMatrix) {
        //Reset the mvp matrix.
        Matrix.setIdentityM(mMvpMatrix, 0);

        //Multiply base matrix with model matrix
        multiplyMatrix(mMvpMatrix, mMMatrix, vpMatrix);

        if (mThumbnailPreDraw) {
            mBmpThumbnailTex.onRender(program, mMvpMatrix, stMatrix);
        }

        if (mIconPreDraw) {
            mIconTex.onRender(program, mMvpMatrix, stMatrix);
        }

        if (mPlayPreDraw) {
            mPlayTex.onRender(program, mMvpMatrix, stMatrix);
        }
    }

    @Override
    public synchronized void onPostDraw(Shader program) {
        // This texture is responsible for calling draw so must also call post draw
        mIconTex.onPostDraw(program);
    }

    /**
     * Forwarded so a fade applies to every child, including hidden ones that may be shown later.
     */
    @Override
    public synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);
        mBmpThumbnailTex.setAlpha(alpha);
        mYuvThumbnailTex.setAlpha(alpha);
        mIconTex.setAlpha(alpha);
        mPlayTex.setAlpha(alpha);
    }

    @Override
    public void setPostTranslation(float tx, float ty, float tz) {
        setPostTranslation(new Vector3F(tx, ty, tz));
    }

    @Override
    public void setPostTranslation(Vector3F trans) {
        super.setPostTranslation(trans);

        // Cache the distance to the origin
        mDistanceToOrigin = ORIGIN.distance(trans);
    }

    @Override
    public void setPreRotation(float angle, float x, float y, float z) {
        setPreRotation(new Rotation(angle, x, y, z));
    }

    @Override
    public void setPreRotation(Rotation rotate) {
        super.setPreRotation(rotate);
        mYuvThumbnailTex.setPreRotation(rotate);
    }

    @Override
    public void setPostScale(float sx, float sy, float sz) {
        setPostScale(new Vector3F(sx, sy, sz));
    }

    /**
     * Example: a thumbnail scale of (0.5,0.5,z) gives the play sprite (2,2,z), so it keeps its
     * on-screen size; z is passed through uninverted.
     */
    @Override
    public void setPostScale(Vector3F scale) {
        super.setPostScale(scale);

        // Counter the thumbnail scale on the play button texture
        mPlayTex.setPostScale(1/scale.x, 1/scale.y, scale.z);
    }

    @Override
    public void setDisplayOrientation(int orientation) {
        super.setDisplayOrientation(orientation);
        mYuvThumbnailTex.setDisplayOrientation(orientation);
    }

    @Override
    public CameraData getCameraData() {
        return mData;
    }

    @Override
    public int getSeqId() {
        return mSeqId;
    }

    @Override
    public boolean isBestShot() {
        return mIsBestShot;
    }

    /**
     * True only while YUV content is the active source.
     */
    @Override
    public synchronized boolean isPostView() {
        return TextureState.LOADED_YUV == mTextureState;
    }

    /**
     * True for bitmap content whether or not the bitmap is still loaded.
     */
    @Override
    public synchronized boolean isSaveThumb() {
        return TextureState.LOADED_BITMAP == mTextureState ||
                TextureState.UNLOADED_BITMAP == mTextureState;
    }

    /**
     * Reads the BEST_SHOT flag and any embedded thumbnail bytes. When bytes are present they are
     * decoded and shown at once as PHOTO, which needs the view size already set.
     */
    public void setCameraData(CameraData data) {
        mData = data;
        Bundle b = mData.getBundle();
        mIsBestShot = b.getBoolean("BEST_SHOT");

        byte[] raw = b.getByteArray("THUMB_DATA");
        if (raw != null) {
            if (Util.DEBUG) Log.d(TAG, "Found thumbnail data");
            setBitmap(BitmapFactory.decodeByteArray(raw, 0, raw.length), ThumbnailType.PHOTO);
        }
    }

    /**
     * Pads the icon so it sits centred in 75% of the view. Example: for a 400x300 view, a 60x60
     * icon and density 2, paddingX = (300-60)/4 = 60 and paddingY = (225-60)/4 = 41.25. It does
     * not refit the image scale.
     */
    public void setViewSize(PreviewSize viewSize) {
        mViewSize = viewSize;
        PointF imageSize = mIconTex.getScaledSize();
        final float density = mRenderer.getSurfaceDensity();
        float paddingY = (mViewSize.height * 0.75f - imageSize.y) / (2f * density);
        float paddingX = (mViewSize.width * 0.75f - imageSize.x) / (2f * density);
        mIconTex.setPadding(new Region(paddingX, paddingY, paddingX, paddingY));
    }

    /**
     * Skips the request if a bitmap is already shown; otherwise marks LOADING and passes itself to
     * ThumbnailManager.
     */
    public synchronized void loadThumbnail() {
        if (TextureState.LOADED_BITMAP == mTextureState) {
            return;
        }

        if (Util.VERBOSE) Log.v(TAG, "loadThumbnail " + this);
        mThumbLoadState = ThumbnailLoadState.LOADING;
        ThumbnailManager.getInstance().getBitmap(this);
    }

    public void cancelThumbnail() {
        ThumbnailManager.getInstance().cancelThumbnail(this);
    }

    public synchronized void unloadThumbnail() {
        if (ThumbnailLoadState.UNLOADED == mThumbLoadState) {
            return;
        }

        if (Util.VERBOSE) Log.v(TAG, "unloadThumbnail " + this);
        // A pending request is cancelled before the state is reset.
        if (ThumbnailLoadState.LOADING == mThumbLoadState) {
            cancelThumbnail();
        }

        // If loaded we need to unload texture, if loading task will just result in the cancel
        // so just incase we may not call unload in some corner cases we need that to return to
        // a state in which we can load again
        if (TextureState.LOADED_BITMAP == mTextureState) {
            mBmpThumbnailTex.unloadTexture();
            setState(TextureState.UNLOADED_BITMAP);
        }

        // Reset even for YUV or resource content, so a later loadThumbnail issues a new request.
        mThumbLoadState = ThumbnailLoadState.UNLOADED;
    }

    /**
     * Leaves mTextureState at LOADED_YUV, so isPostView stays true and getImageSize still reads
     * the YUV child.
     */
    public synchronized void unloadYuvThumbnail() {
        mYuvThumbnailTex.unloadTexture();
        mThumbLoadState = ThumbnailLoadState.UNLOADED;
    }

    /**
     * Fits the image inside the view, swapping view dimensions at 90 or 270. Example: orientation
     * 90 with a 1080x1920 view gives vw 1920 and vh 1080; a 640x480 image gets min(3, 2.25) =
     * 2.25.
     */
    public void setPhotoScale(boolean updateViews) {
        Vector3F prevScale = getPostScale();
        int displayOrientation = getDisplayOrientation();
        PointF bitmapSize = getImageSize();
        float vw = (displayOrientation == 0 || displayOrientation == 180) ?
                mViewSize.width : mViewSize.height;
        float vh = (displayOrientation == 0 || displayOrientation == 180) ?
                mViewSize.height : mViewSize.width;

        float factor = Math.min(vw / bitmapSize.x, vh / bitmapSize.y);

        // z is 0 here and in the applied scale, so the comparison with prevScale only detects x
        // and y changes.
        Vector3F newScale = new Vector3F(factor, factor, 0f);
        setPostScale(factor, factor, 0f);

        PhotoRollInterface photoRollInterface = mPhotoRollInterface.get();
        // A relayout is requested only if the scale changed, the caller asked for it and the photo
        // roll still exists.
        if (!prevScale.equals(newScale) && photoRollInterface != null && updateViews) {
            photoRollInterface.requestRelayout();
        }
        if (Util.VERBOSE) {
            Log.v(TAG, "setPhotoScale - bitmap:" + bitmapSize + ", scale:" + getPostScale() +
                    ", final scaled size:" + getScaledWidth() + "x" + getScaledHeight());
        }
    }

    public float getDistanceToOrigin() {
        return mDistanceToOrigin;
    }

    /**
     * Uses the same lock as the synchronized setters, so it sees the latest load state.
     */
    public ThumbnailLoadState getThumbnailLoadState() {
        synchronized (this) {
            return mThumbLoadState;
        }
    }

    public ThumbnailType getThumbnailType() {
        return mType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(TAG);
        sb.append("( ");
        if (mData != null) {
            sb.append(mData.getUri());
        }
        sb.append(", seqId: ").append(mSeqId).append(", Type: ").append(mType);
        sb.append(", ViewSize: ").append(mViewSize).append(", state: ").append(mTextureState);
        sb.append(", LoadState: ").append(mThumbLoadState);
        sb.append(")");
        return sb.toString();
    }

    /**
     * The image children follow the state, but the play sprite depends only on mType, so a video
     * also shows it over the placeholder icon.
     */
    private synchronized void setState(TextureState state) {
        mTextureState = state;
        if (Util.VERBOSE) Log.v(TAG, "setState: " + this + " to " + state);
        switch (mTextureState) {
            case LOADED_BITMAP:
                mBmpThumbnailTex.setVisibility(true);
                mYuvThumbnailTex.setVisibility(false);
                mIconTex.setVisibility(false);
                break;
            case LOADED_YUV:
                mBmpThumbnailTex.setVisibility(false);
                mYuvThumbnailTex.setVisibility(true);
                mIconTex.setVisibility(false);
                break;
            case RESOURCE:
                mBmpThumbnailTex.setVisibility(false);
                mYuvThumbnailTex.setVisibility(false);
                mIconTex.setVisibility(true);
                break;
            case UNLOADED_BITMAP:
            case UNKNOWN:
            default:
                mBmpThumbnailTex.setVisibility(false);
                mYuvThumbnailTex.setVisibility(false);
                mIconTex.setVisibility(false);
                break;
        }
        mPlayTex.setVisibility(mType == ThumbnailType.VIDEO);
    }

    /**
     * YUV texture that also knows the capture orientation, which it uses to rotate the frame and
     * swap its reported size.
     */
    private static class PostViewTexture extends YuvTexture {

        private int mCaptureOrientation;

        public PostViewTexture(iRenderer renderer) {
            super(renderer);
        }

        @Override
        public void setPreRotation(float angle, float x, float y, float z) {
            setPreRotation(new Rotation(angle, x, y, z));
        }

        @Override
        public void setPreRotation(Rotation rotate) {
            // The caller's angle is ignored and only its axis is kept. For example, capture 90
            // with offset 0 gives -90.
            rotate.mRot = -mCaptureOrientation - getOrientationOffset();
            super.setPreRotation(rotate);
        }

        @Override
        public PointF getLayoutSize() {
            PointF size = super.getLayoutSize();
            // At 90 or 270 width and height are swapped, so a 640x480 frame reports 480x640.
            if (mCaptureOrientation == 0 || mCaptureOrientation == 180) {
                return size;
            }
            return new PointF(size.y, size.x);
        }

        public synchronized void setYuvData(byte[] data, int w, int h, int dispOrientation, int orientation) {
            // Stored before the superclass call so that rotation and size computed afterwards
            // already use it.
            mCaptureOrientation = orientation;
            super.setYuvData(data, w, h, dispOrientation);
        }
    }
}
