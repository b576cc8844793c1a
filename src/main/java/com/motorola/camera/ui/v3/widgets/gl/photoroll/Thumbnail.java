/*
 * Manages one camera-roll item's thumbnail texture through an unloaded, loading and loaded
 * lifecycle, and sizes that texture to fit a view. Load and cancel requests go to the
 * ThumbnailManager singleton. Unloading and cleanup reset the state here. setViewSize must be
 * called before setPhotoScale, which reads the stored view size together with the texture's image
 * size and display orientation. When the scale changes, setPhotoScale can ask the photo roll, held
 * only weakly, to re-lay out.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import android.util.Log;

import com.motorola.camera.CameraRoll;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.textures.ThumbnailTexture;

import java.lang.ref.WeakReference;

public class Thumbnail {

    static enum LoadState {
        UNLOADED,
        LOADING,
        LOADED
    }

    private static final String TAG = Thumbnail.class.getSimpleName();

    /**
     * Held weakly so the thumbnail never keeps the roll alive; get() can then return null, which
     * setPhotoScale checks before calling it.
     */
    private WeakReference<PhotoRollInterface> mPhotoRollInterface = new WeakReference<PhotoRollInterface>(
            null);

    LoadState mLoadState = LoadState.UNLOADED;
    CameraRoll.CameraData mData;
    ThumbnailTexture mTexture;
    ThumbnailTexture.Type mType;
    /**
     * Records the flag passed to the most recent loadThumbnail call that actually started a load;
     * false until then.
     */
    boolean mCache;
    PreviewSize mViewSize;

    Thumbnail(CameraRoll.CameraData data, ThumbnailTexture texture, ThumbnailTexture.Type type,
            PhotoRollInterface photoRollInterface) {
        this.mData = data;
        this.mTexture = texture;
        this.mType = type;
        this.mCache = false;
        mPhotoRollInterface = new WeakReference<PhotoRollInterface>(photoRollInterface);
    }

    /**
     * Unlike unloadThumbnail, this releases the texture whatever the load state is, and tolerates
     * a null texture.
     */
    void cleanup() {
        if (mTexture != null) {
            mTexture.unloadTexture();
        }
        mLoadState = LoadState.UNLOADED;
    }

    void setViewSize(PreviewSize previewSize) {
        this.mViewSize = previewSize;
    }

    void loadThumbnail(boolean cache) {
        // Check to see if a thumbnail is loaded or is loading.  In either case we can
        // bail.
        if(mLoadState == LoadState.UNLOADED) {

            if (Util.DEBUG) {
                Log.d(TAG, "loadThumbnail " + this);
            }
            mCache = cache;
            mLoadState = LoadState.LOADING;

            ThumbnailManager.getInstance().getBitmap(this);
        }
    }

    void cancelThumbnail() {
        // This thumbnail is in the process of loading.  We need to remove it from
        // the queue
        ThumbnailManager.getInstance().cancelThumbnail(this);
    }

    void unloadThumbnail() {
        if(mLoadState == LoadState.LOADED) {
            if(Util.DEBUG) {
                Log.d(TAG, "unloadThumbnail " + this);
            }
            mTexture.unloadThumbnail();
        }
        // Reset even when the state was LOADING, so a later loadThumbnail call can issue a fresh
        // request.
        mLoadState = LoadState.UNLOADED;
    }

    void setPhotoScale(boolean requestLayout) {
        // Scale thumbnail
        Vector3F currentScale = mTexture.getScale();
        int theta = mTexture.getDisplayOrientation();
        float width;
        float height;
        // At 90 or 270 degrees the view's sides are swapped, so the image is fitted against the
        // rotated display.
        if (theta == 0 || theta == 180) {
            width = (float) mViewSize.width;
            height = (float) mViewSize.height;
        } else {
            width = (float) mViewSize.height;
            height = (float) mViewSize.width;
        }
        // Taking the smaller ratio keeps the aspect ratio and fits the whole image. For example, a
        // 1080x1920 view at 0 degrees with a 4000x3000 image gives min(0.27, 0.64) = 0.27.
        float scaleBy = Math.min(
                width / (float) mTexture.getImageWidth(),
                height / (float) mTexture.getImageHeight());
        Vector3F scale = new Vector3F(scaleBy, scaleBy, (float) 0);
        mTexture.setScale(scaleBy, scaleBy, (float) 0);
        setViewScale();
        PhotoRollInterface rollInterface = mPhotoRollInterface.get();
        // A relayout happens only when the caller asks for one, the roll is still reachable, and
        // the new scale differs from the one read before it was set.
        if(!currentScale.equals(scale) && rollInterface != null && requestLayout) {
            // If the scale changed....re-layout
            rollInterface.requestRelayout();
        }
        if (Util.VERBOSE) {
            Log.v(TAG, "setPhotoScale - bitmap "
                    + mTexture.getImageWidth()
                    + "x"
                    + mTexture.getImageHeight()
                    + " scale by "
                    + scaleBy
                    + " view scale by "
                    + mTexture.getViewScale()
                    + " final scaled size "
                    + mTexture.getScaledWidth()
                    + "x"
                    + mTexture.getScaledHeight());
        }
    }

    /**
     * Set the default scale for this thumbnail so that we can scale it
     * up for the animations
     */
    protected void setViewScale() {
        // The view scale is half of each image side, with the same orientation swap. For example,
        // a 4000x3000 image at 90 degrees gives 1500, 2000, 1.
        int theta = mTexture.getDisplayOrientation();
        if (theta == 0 || theta == 180) {
            mTexture.setViewScale(
                    (float) mTexture.getImageWidth() / 2.0f,
                    (float) mTexture.getImageHeight() / 2.0f,
                    1.0f);
        } else {
            mTexture.setViewScale(
                    (float) mTexture.getImageHeight() / 2.0f,
                    (float) mTexture.getImageWidth() / 2.0f,
                    1.0f);
        }
    }

    @Override
    public String toString() {
        return TAG + "( " +
                ((mData != null ) ? (mData.getUri()) : ("")) +
                ", Type: " + mType +
                ", Cache: " + mCache +
                ", ViewSize: " + mViewSize +
                ", LoadState: " + mLoadState +
                ")";
    }
}
