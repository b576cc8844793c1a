/*
 * Keeps a bounded queue of thumbnails laid out in a row beside the camera preview, and lets the
 * user pan the view along that row, open the gallery on the thumbnail in view, or swipe a
 * thumbnail off the row to delete it. Camera state entries and exits drive visibility, drag
 * handling, gallery launch and cleanup. Save callbacks, a startup query for the last capture and
 * postview notifications each feed thumbnails into the queue through the addPhoto overloads, which
 * relayout and rebuild the draw lists. mCurrentPos is the view offset, the negated position of the
 * thumbnail in view; drags move it and animateToClosestTarget snaps it to a thumbnail, then
 * dispatches a follow-up event. The queue is created in loadTexturesDeferred, so paths that read
 * it rely on that having run, and most methods synchronize on this object because render callbacks
 * and handler or task callbacks share the queue.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import android.annotation.TargetApi;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.Event;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.settings.CameraFacingSetting;
import com.motorola.camera.ui.v3.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.v3.widgets.gl.BatchDraw;
import com.motorola.camera.ui.v3.widgets.gl.CameraPreview;
import com.motorola.camera.ui.v3.widgets.gl.DragBehavior;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.ViewMatrixAnimation;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.iTextureManager;
import com.motorola.camera.ui.v3.widgets.gl.textures.BatchDrawTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;
import com.motorola.camera.ui.v3.widgets.gl.textures.ThumbnailTexture;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * GL based gallery component. When secure, or when the gallery is empty,
 * the view is animated in perspective (3D) space.
 */
public class PhotoRoll extends iGlComponent implements SaveHelper.SavingCompleteNotifier, PhotoRollInterface {
    private static final String TAG = PhotoRoll.class.getSimpleName();

    /**
     * Queue capacity when secure; otherwise initCaptureData builds a queue that holds a single
     * thumbnail.
     */
    private static final int MAX_SECURE_PHOTO_COUNT = 50;
    /**
     * Fraction of the view extent along the roll axis used as the gap between thumbnails;
     * getPadding scales it, e.g. 0.05 × a width of 1080 gives 54 in orientation 0.
     */
    private static final float PADDING = 0.05f;

    /**
     * Zero vector used as the reference for every distance; the view offset equals it when the
     * camera preview is shown, and getClosestPhotoTo returns -1 for it.
     */
    private static final Vector3F ORIGIN = new Vector3F();

    /**
     * Duration of both the delete slide and the snap-back translation.
     */
    private static final long DELETE_ANIMATION_DURATION = 200; //ms
    /**
     * Absolute drag speed a delete swipe must exceed before the photo is really deleted; slower
     * swipes snap the photo back.
     */
    private static final float DRAG_DELETE_THRESHOLD = 3.0f;
    /**
     * Multiple of the view extent that defines the window around the view position in which
     * thumbnails are loaded and drawn, e.g. 3 × 1080 = 3240 units.
     */
    private static final float VISIBLE_WINDOW_OFFSET = 3.0f;
    /**
     * Z offset given to the view when a thumbnail is shown in perspective; 0 is used instead when
     * the view goes back to the preview.
     */
    private static final float EMPTY_GALLERY_Z_POSITION = -10f;
    
    /**
     * animateToClosestTarget clamps the absolute drag speed between this and the maximum below
     * before animating.
     */
    private static final float ANIMATE_GALLERY_MIN_VELOCITY = 1.0f;
    private static final float ANIMATE_GALLERY_MAX_VELOCITY = 6.0f;
    
    /**
     * Created on the constructing thread; used to run event dispatch, relayout, the last-capture
     * query and postview work later, outside the current call stack.
     */
    private Handler mHandler = new Handler();
    /**
     * Set when the gallery is requested for a thumbnail whose camera data is not ready yet;
     * onSaveComplete launches it on the matching save and clears the flag.
     */
    private boolean mLaunchGalleryOnSave;
    /**
     * Set on exit from CLOSE or ERROR and cleared by initCaptureData; save and query results that
     * arrive while it is set are ignored.
     */
    private boolean mClosing;
    /**
     * Gates onDraw; changed only through setPhotosVisibility.
     */
    private boolean mVisible;

    /**
     * True from the start of a view drag until the snap animation ends or the no-movement path
     * returns; rotations arriving meanwhile are deferred.
     */
    private boolean mDragging;

    /**
     * Rotation recorded by onRotate during a drag, replayed on entry to GALLERY_SECURE_PHOTO.
     */
    private boolean mDeferredRotate;
    private int mDeferredOrientation;

    /**
     * Save result held back while mMsCapturing is set and not secure, added on
     * MS_POSTCAPTURE_CLEANUP; each new save overwrites it, so only the last one is kept.
     */
    private CameraData mLastMsCameraData;
    private boolean mMsCapturing;

    /**
     * Holds running animations keyed by ANIMATION ordinal, so CLOSE and ERROR can cancel every
     * kind and onPreDraw can advance them.
     */
    private AnimationTracker mAnimationTracker = new AnimationTracker();
    /**
     * Keys for the three animation slots: the view pan, the delete slide and the snap-back after a
     * swipe that did not delete.
     */
    private static enum ANIMATION {
        VIEW, DELETE, FAILED_DELETE
    }

    /** Ordered thumbnail gallery including secure capture */
    private ThumbnailQueue<ThumbnailTexture> mPhotos;
    /** Thumbnails to be deleted when {@link #onPreDraw(float[], float[], float[])} */
    private List<ThumbnailTexture> mRemoveList = new ArrayList<ThumbnailTexture>();

    /** Supports multiple textures in batch mode */
    private BatchDraw mBatchDrawer = new BatchDraw();
    /** Textures which does not support batch mode */
    private final List<BatchDrawTexture> mNormalDrawList = new ArrayList<BatchDrawTexture>();

    /**
     * Dispatched through the handler when GALLERY entry finds only the EMPTY placeholder to open.
     */
    static final Event LAUNCH_FAILED_EVENT = new Event(Event.ACTION.LAUNCH_GALLERY_EMPTY);

    /**
     * Pending last-capture query, kept so CLOSE and ERROR can cancel it; its onPostExecute clears
     * it.
     */
    private QueryLastCaptureTask mQueryLastCaptureTask = null;

    /**
     * View matrix offset: the negation of the in-view thumbnail's post translation, with z set for
     * perspective, so in orientation 0 panning along the roll makes x negative.
     */
    private Vector3F mCurrentPos = new Vector3F();
    /**
     * View offset at drag start; animateToClosestTarget compares it with mCurrentPos to find the
     * drag direction and the start thumbnail.
     */
    private Vector3F mLastPos = new Vector3F();

    public PhotoRoll(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * DRAG_GALLERY and DRAG_GALLERY_DELETE read origin, delta_value and enable from the state
     * Bundle and pass them, with this component, to the matching DragBehavior.
     */
    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
        case BOUNCE_GALLERY_TAB:
            setPhotosVisibility(true);
            break;
        case CLOSE:
        case ERROR: {
            // Cancels every animation kind, the pending query and thumbnail tasks, and stops save
            // callbacks, so nothing adds to the queue after close.
            for (ANIMATION anim: ANIMATION.values()) {
                mAnimationTracker.cancelAnimation(anim.ordinal());
            }
            if (mQueryLastCaptureTask != null) {
                mQueryLastCaptureTask.cancel(false);
            }
            ThumbnailManager.getInstance().cancelThumbnailTasks();
            CameraApp.getInstance().getSaveHelper().removeSaveListener(this);
            break;
        }
        case DRAG_GALLERY: {
            synchronized (this) {
                // An empty queue has nothing to pan; returning here also keeps onDragStart from
                // reading the last index of an empty queue.
                if (mPhotos.isEmpty()) {
                    return;
                }
            }

            setPhotosVisibility(true);
            Bundle data = (Bundle) state.getStateData();
            mDragBehavior.drag((PointF) data.getParcelable("origin"),
                    data.getFloat("delta_value"),
                    data.getBoolean("enable"), this);
            break;
        }
        case DRAG_GALLERY_DELETE: {
            synchronized (this) {
                if (mPhotos.isEmpty()) {
                    return;
                }
            }

            Bundle data = (Bundle) state.getStateData();
            mDragDelete.drag((PointF) data.getParcelable("origin"),
                    data.getFloat("delta_value"),
                    data.getBoolean("enable"), this);
            break;
        }
        case GALLERY: {
            final Bundle data = (Bundle) state.getStateData();
            // With no Bundle the location is null and the thumbnail closest to the view is used;
            // launchGallery returns false only for the EMPTY placeholder.
            if (!launchGallery(data != null ? (PointF) data.get("location") : null)) {
                // Post the failure event instead of dispatching it inline
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.dispatchEvent(LAUNCH_FAILED_EVENT);
                    }
                });
            }
            break;
        }
        case GALLERY_CLEANUP: {
            // Goes back to the plain camera preview: enables the preview view, hides thumbnails,
            // resets the view offset to the origin and restores orthographic projection.
            synchronized (this) {
                ((CameraPreview)mTextureManager.getComponent(TextureManager.DrawOrder.CAMERA_PREVIEW)).setCameraView(true, true);
                setPhotosVisibility(false);
                mCurrentPos = new Vector3F();
                mTextureManager.setViewMatrixOffsetFromOrigin(mCurrentPos);
                mTextureManager.setProjection(iTextureManager.Projection.ORTHO);
            }
            break;
        }
        case GALLERY_SECURE_PHOTO: {
            synchronized (this) {
                // Applies a rotation that arrived while a drag was in progress.
                if (mDeferredRotate) {
                    onRotate(mDeferredOrientation);
                    mDeferredRotate = false;
                }
            }
            break;
        }
        case INIT_OPEN_CAMERA: {
            // Save callbacks are removed again on CLOSE or ERROR entry.
            CameraApp.getInstance().getSaveHelper().addSaveListener(this);
            break;
        }
        case MS_PRECAPTURE_SETUP: {
            synchronized (this) {
                // While set, saves are held in mLastMsCameraData and new placeholder thumbnails
                // skip loading.
                mMsCapturing = true;
            }

            break;
        }
        case MS_POSTCAPTURE_CLEANUP: {
            synchronized (this) {
                mMsCapturing = false;
                // mMsCapturing is already false here, so the held save is added and its thumbnail
                // loads.
                if (mLastMsCameraData != null) {
                    addPhoto(mLastMsCameraData);
                    mLastMsCameraData = null;
                }
            }

            break;
        }
        case PANO_WAIT_FOR_MEMORY: {
            // Hides the roll while memory for a panorama is awaited.
            setPhotosVisibility(false);
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
        case BOUNCE_GALLERY_TAB:
            setPhotosVisibility(false);
            break;
        case CLOSE:
        case ERROR: {
            synchronized (this) {
                // mClosing stops late save and query results from adding thumbnails; both
                // positions reset so the next open starts at the origin.
                mClosing = true;
                setPhotosVisibility(false);
                mCurrentPos = new Vector3F();
                mLastPos = new Vector3F();
            }

            break;
        }
        default:
            break;
        }
    }

    /**
     * Builds a fresh queue, then seeds it: a SECURE_LOCK thumbnail when secure, otherwise an async
     * query for the latest capture; it also subscribes to postview notifications and always
     * returns true.
     */
    @Override
    protected synchronized boolean loadTexturesDeferred() {
        mCurrentPos = new Vector3F();
        initCaptureData();
        if (isSecure()) {
            addPhoto(ThumbnailType.SECURE_LOCK);
            // onRotate applies the current orientation to the seeded thumbnail and sets the view
            // offset from it.
            onRotate(mOrientation);
        } else {
            getLastCapture();
        }

        Notifier.getInstance().addListener(Notifier.TYPE.POSTVIEW, mNotifierListener);
        return true;
    }

    /**
     * Undoes loadTexturesDeferred: stops postview notifications, unloads each queued thumbnail,
     * then empties the queue, the pending removals and both draw lists; does nothing if textures
     * were never initialized.
     */
    @Override
    protected synchronized void unloadTextures() {
        if (!isTexInitialized()) {
            return;
        }

        Notifier.getInstance().removeListener(Notifier.TYPE.POSTVIEW, mNotifierListener);
        for (ThumbnailTexture t : mPhotos.getList()) {
            t.unloadTexture();
        }
        mPhotos.clear();
        mRemoveList.clear();
        mNormalDrawList.clear();
        mBatchDrawer.clearDrawList();
    }

    @Override
    public synchronized boolean onPreDraw(float[] viewMatrix, float[] viewProjMatrix, float[] localMatrix) {
        // Delete photos
        if (!mRemoveList.isEmpty()) {
            // Thumbnails dropped from the queue by add or delete are only unloaded here, at the
            // start of a draw pass, after which the list is emptied.
            for (ThumbnailTexture t : mRemoveList) {
                if (Util.VERBOSE) {
                    Log.v(TAG, "Deleting thumbnail: " + t);
                }
                t.unloadTexture();
            }
            mRemoveList.clear();
        }
        // Animations advance even while the roll is hidden, since onDraw's visibility check comes
        // later.
        mAnimationTracker.animationUpdate(viewMatrix);
        return true;
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] viewProjMatrix, float[] localMatrix) {
        if (!mVisible) {
            return;
        }
        // 1, draw those textures whose batch-mode is not supported
        for (BatchDrawTexture t : mNormalDrawList) {
            t.draw(viewMatrix, viewProjMatrix);
        }
        // 2, batch draw with batch-mode supported textures
        mBatchDrawer.batchDraw(viewMatrix, viewProjMatrix);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize size) {
        // Each thumbnail gets the new size before relayout, since positions depend on the scaled
        // thumbnail sizes and the view size.
        PreviewSize viewSize = new PreviewSize(size.width, size.height);
        for (ThumbnailTexture t : mPhotos.getList()) {
            t.setViewSize(viewSize);
        }

        reLayoutPhotos();
    }

    @Override
    public synchronized void onSaveComplete(CameraData cameraData) {
        // An empty queue means loadTexturesDeferred has not seeded it yet, so the save is dropped.
        if (mClosing || !isTexInitialized() || mPhotos.isEmpty() || cameraData == null) {
            return;
        }

        if (Util.DEBUG) {
            Log.d(TAG, "onSaveComplete begin " + cameraData);
        }
        // Secure captures are added at once even during multi-shot; non-secure ones keep only the
        // latest data.
        if (mMsCapturing && !isSecure()) {
            mLastMsCameraData = cameraData;
        } else {
            if (mLaunchGalleryOnSave) {
                Bundle extras = cameraData.getBundle();
                // A missing bundle gives sequence id 0. E.g. front thumbnail seq 7 and a save with
                // seq 6: returns without launching, and the flag stays set for the matching save.
                int photoSeqId = extras == null ? 0 : extras.getInt("SEQ_ID");
                ThumbnailTexture firstThumb = mPhotos.size() > 0 ? mPhotos.get(0) : null;
                if (firstThumb != null && firstThumb.getSeqId() != photoSeqId) {
                    return;
                }
                // Launch gallery once saving is done, in case it was requested before saving finished.
                new LaunchGalleryTask(cameraData, mRenderer).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void) null);
                // The flag is cleared only once a matching save has started the launch; that save
                // does not add a thumbnail.
                mLaunchGalleryOnSave = false;
            } else {
                addPhoto(cameraData);
            }
        }
        if (Util.DEBUG) {
            Log.d(TAG, "onSaveComplete:" + cameraData.getId() + " image list size: " + mPhotos.size());
        }
    }

    @Override
    public void onSaveError(CameraData cameraData) {
        // do nothing
    }

    /**
     * While dragging, only remembers the orientation. Otherwise re-orients each thumbnail,
     * relayouts along the new axis and re-centres the view on the thumbnail that was closest
     * before.
     */
    @Override
    public synchronized void onRotate(int orientation) {
        if (isTexInitialized() && mDragging) {
            mDeferredRotate = true;
            mDeferredOrientation = orientation;
            return;
        }

        super.onRotate(orientation);
        if (isTexInitialized() && mViewSize != null) {
            if (Util.DEBUG) {
                Log.d(TAG, "onRotate:" + orientation);
            }
            // Index taken before thumbnails move, so the same thumbnail is shown after rotation.
            int pos = getClosestPhotoTo(mCurrentPos);
            // postTranslation will be reallocated in reLayoutPhotos()
            for (ThumbnailTexture t : mPhotos.getList()) {
                t.setDisplayOrientation(orientation);
                t.setPreRotation(orientation, 0, 0, 1);
                t.setPhotoScale(false);
            }
            reLayoutPhotos();
            // -1 (view at the origin or empty queue) keeps the origin; otherwise the offset
            // becomes that thumbnail's negated new translation, pushed back to
            // EMPTY_GALLERY_Z_POSITION.
            mCurrentPos = pos == -1 ? new Vector3F() : mPhotos.get(pos).getPostTranslation();
            mCurrentPos.multiply(-1);
            if (pos > -1) {
                mCurrentPos.set(mCurrentPos.x, mCurrentPos.y, EMPTY_GALLERY_Z_POSITION);
            }
            if (mVisible) {
                // Draw lists are rebuilt only when visible; showing later relayouts through
                // setPhotosVisibility.
                updateDrawList();
            }
            mRenderer.requestRenderSurface();
        }
    }

    @Override
    public void requestRelayout() {
        // Relayout runs later on the handler, not in the caller's stack.
        mHandler.post(new Runnable() {
            public void run() {
                reLayoutPhotos();
            }
        });
    }

    /**
     * Picks the thumbnail under the touch or closest to the view, and starts LaunchGalleryTask
     * when it has camera data or is the secure lock; a thumbnail still waiting for data sets
     * mLaunchGalleryOnSave and still reports true.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean launchGallery(PointF location) {
        synchronized (this) {
            ThumbnailTexture frontThumb = null;
            synchronized (this) {
                frontThumb = location != null ? mPhotos
                        .get(getThumbnailIndexForTouchLocation(location))
                        : mPhotos.get(getClosestPhotoTo(mCurrentPos));
            }
            if (Util.DEBUG) {
                Log.d(TAG, "launchGallery on current photo: " + frontThumb);
            }
            if (frontThumb.getCameraData() != null
                    || frontThumb.getThumbnailType() == ThumbnailType.SECURE_LOCK) {
                new LaunchGalleryTask(frontThumb.getCameraData(), mRenderer).executeOnExecutor(
                        AsyncTask.SERIAL_EXECUTOR, (Void) null);
                return true;
            } else {
                if (frontThumb.getThumbnailType() != ThumbnailType.EMPTY) {
                    if (Util.DEBUG) {
                        Log.d(TAG, "Unable to launch gallery yet without camera data!");
                    }
                    mLaunchGalleryOnSave = true;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The query is created and started from a handler post; its result adds the latest capture or
     * an EMPTY placeholder unless closing or cancelled, then relayouts.
     */
    private void getLastCapture() {
        mHandler.post(new Runnable() {
            public void run() {
                mQueryLastCaptureTask = new QueryLastCaptureTask(CameraApp.getInstance()) {
                    @Override
                    protected void onPostExecute(CameraData cameraData) {
                        mQueryLastCaptureTask = null;
                        synchronized (PhotoRoll.this) {
                            if (mClosing) {
                                return;
                            }
                            if (isCancelled()) {
                                return;
                            }
                            if (cameraData != null) {
                                if (Util.DEBUG) {
                                    Log.d(TAG, "QueryLastCaptureTask.onPostExecute: "
                                            + cameraData.getFileName());
                                }
                                addPhoto(cameraData);
                            } else {
                                addPhoto(ThumbnailType.EMPTY);
                                if (Util.DEBUG) {
                                    Log.d(TAG, "QueryLastCaptureTask.onPostExecute: Empty");
                                }
                            }
                            reLayoutPhotos();
                        }
                    }
                };

                // SERIAL_EXECUTOR runs its tasks one at a time in submission order, so this shares
                // a queue with the gallery launch tasks.
                mQueryLastCaptureTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void) null);
            }
        });
    }

    /**
     * Lays out the thumbnails side by side along the axis of the current
     * orientation, starting half a view plus padding away from the origin.
     */
    private synchronized void reLayoutPhotos() {
        if (Util.DEBUG) {
            Log.d(TAG, "reLayoutPhotos->orientation:" + mOrientation);
        }

        float padding = getPadding();
        // Compute gallery side extend
        float currentX = padding
                + ((mOrientation == 0 || mOrientation == 180) ? mViewSize.width / 2f : mViewSize.height / 2f);

        for (ThumbnailTexture t : mPhotos.getList()) {
            float width = t.getScaledWidth();
            if (Util.VERBOSE) {
                Log.v(TAG, "reLayoutPhotos->width:" + width);
            }
            // Centre of this thumbnail. With widths of 400: the first centre is 794, currentX then
            // moves to 794 + 200 + 54 = 1048, and the next centre is 1248.
            currentX += width / 2;
            // Orientations 180 and 270 lay the row along the negative axis; any other value leaves
            // translations unchanged.
            switch (mOrientation) {
            case 0:
                t.setPostTranslation(currentX, 0, 0);
                break;
            case 90:
                t.setPostTranslation(0, currentX, 0);
                break;
            case 180:
                t.setPostTranslation(-currentX, 0, 0);
                break;
            case 270:
                t.setPostTranslation(0, -currentX, 0);
                break;
            }
            currentX += width / 2 + padding;
        }
    }

    private synchronized void initCaptureData() {
        if (Util.DEBUG) {
            Log.d(TAG, "isSecure: " + isSecure());
        }
        // Reopening clears the closing flag so callbacks are accepted again.
        mClosing = false;

        // Capacity 50 when secure, else 1, so a non-secure roll holds only the newest thumbnail.
        mPhotos = new ThumbnailQueue<ThumbnailTexture>(isSecure() ? MAX_SECURE_PHOTO_COUNT : 1,
                isSecure());
    }

    private void addPhoto(ThumbnailType type) {
        addPhoto(type, null);
    }

    /**
     * Adds or updates a placeholder for saved data, then loads its image unless multi-shot is
     * running, where unloadYuvThumbnail is called instead; a null result (older capture) does
     * neither.
     */
    private void addPhoto(CameraData cameraData) {
        ThumbnailTexture thumb = addPhoto(ThumbnailType.PLACE_HOLDER, cameraData);
        if (thumb != null) {
            if (!mMsCapturing) {
                thumb.loadThumbnail();
            } else {
                thumb.unloadYuvThumbnail();
            }
        }
    }

    /**
     * Matches by the SEQ_ID in the data's bundle, 0 when there is no data or bundle. A match gets
     * the new data; otherwise a new thumbnail goes to the front, unless the front one has a larger
     * seq id and the data type is 0. Evicted thumbnails are queued for onPreDraw to unload.
     */
    private ThumbnailTexture addPhoto(ThumbnailType type, CameraData cameraData) {
        if (Util.DEBUG) {
            Log.d(TAG, "addPhoto type:" + type + " data:" + cameraData);
        }
        int seqId = 0;
        boolean bestShot = false;

        Bundle cameraExtra = null;
        if (cameraData != null) {
            cameraExtra = cameraData.getBundle();
        }

        if (cameraExtra != null) {
            seqId = cameraExtra.getInt("SEQ_ID");
            bestShot = cameraExtra.getBoolean("BEST_SHOT");
        }

        ThumbnailTexture thumb = null;
        // A non-null result is taken as the existing thumbnail for this seq id and updated in
        // place.
        thumb = mPhotos.getSeqId(seqId);
        if (thumb != null) {
            if (Util.DEBUG) {
                Log.d(TAG,
                        "addPhoto: updating thumbnail(seqId:" + seqId + ") with bestShot:"
                                + bestShot);
            }
            thumb.setCameraData(cameraData);
            thumb.setPhotoScale(false);
        } else {
            // Check if we have a more recent capture already
            ThumbnailTexture currentThumb = mPhotos.size() > 0 ? mPhotos.get(0) : null;
            // E.g. front seq 12 and incoming seq 10 with data type 0: returns null, so an older
            // capture never replaces a newer one at the front.
            if (currentThumb != null &&
                    currentThumb.getSeqId() > seqId && cameraData != null &&
                    cameraData.getDataType() == 0) {
                if (Util.DEBUG) {
                    Log.d(TAG, "Newer capture available, skipping...");
                }
                return null;
            }
            if (Util.DEBUG) {
                Log.d(TAG, "addPhoto: creating thumbnail bestShot:" + bestShot);
            }
            thumb = new ThumbnailTexture(mRenderer, seqId, type, this);
            thumb.setViewSize(new PreviewSize(mViewSize.width, mViewSize.height));
            if (cameraData != null) {
                thumb.setCameraData(cameraData);
            }
            thumb.setDisplayOrientation(mOrientation);
            thumb.setPreRotation(mOrientation, 0, 0, 1);
            thumb.setPhotoScale(false);

            // A non-null result is a thumbnail pushed out of the full queue, e.g. with capacity 1
            // the previous thumbnail, which is scheduled for unloading.
            ThumbnailTexture removeItem = mPhotos.add(0, thumb);
            if (removeItem != null) {
                mRemoveList.add(removeItem);
            }
        }

        // Any add or update shifts positions, so the layout and the visible draw lists are
        // rebuilt.
        reLayoutPhotos();
        updateDrawList();

        return thumb;
    }

    /**
     * Builds or updates a PHOTO thumbnail straight from the postview bundle's DATA bytes with the
     * given preview size and facing; an existing seq id gets setYuv with true in the best-shot
     * position, a new one the bundle's BEST_SHOT.
     */
    private synchronized ThumbnailTexture addPhoto(PreviewSize previewSize, int cameraFacing, Bundle cameraExtra) {
        if (Util.DEBUG) {
            Log.d(TAG, "addPhoto previewSize:" + previewSize + " facing:" + cameraFacing + " bundle:" + cameraExtra);
        }
        // The bundle is read without a null check, so postview notifications must carry one.
        byte[] data = cameraExtra.getByteArray("DATA");
        boolean bestShot = cameraExtra.getBoolean("BEST_SHOT");
        int seqId = cameraExtra.getInt("SEQ_ID");
        ThumbnailTexture thumb = mPhotos.getSeqId(seqId);
        if (thumb != null) {
            if (Util.DEBUG) {
                Log.d(TAG, "addPhoto: updating yuv thumbnail(seqId:" + seqId + ") with bestShot:" + bestShot);
            }
            thumb.setYuv(data, previewSize, cameraFacing, ThumbnailType.PHOTO, true, mOrientation);
            thumb.setPreRotation(mOrientation, 0, 0, 1);
        } else {
            if (Util.DEBUG) {
                Log.d(TAG, "addPhoto: creating yuv thumbnail bestShot:" + bestShot);
            }
            thumb = new ThumbnailTexture(mRenderer, seqId, ThumbnailType.PHOTO, this);
            thumb.setViewSize(new PreviewSize(mViewSize.width, mViewSize.height));
            thumb.setDisplayOrientation(mOrientation);
            thumb.setYuv(data, previewSize, cameraFacing, ThumbnailType.PHOTO, bestShot, mOrientation);
            thumb.setPreRotation(mOrientation, 0, 0, 1);
            ThumbnailTexture removeItem = mPhotos.add(0, thumb);
            if (removeItem != null) {
                mRemoveList.add(removeItem);
            }
        }
        reLayoutPhotos();
        updateDrawList();
        return thumb;
    }

    /**
     * Relayouts only on a hidden-to-shown change; repeating the current value does nothing.
     */
    private synchronized void setPhotosVisibility(boolean show) {
        if (Util.VERBOSE) {
            Log.v(TAG, "setPhotosVisibility: " + show);
        }
        if (mVisible != show) {
            if (show) {
                reLayoutPhotos();
            }
            mVisible = show;
        }
    }

    /**
     * True when the app is secure or the folio setting is on; decides queue capacity, SECURE_LOCK
     * seeding, perspective pans and which launch event follows a drag.
     */
    private boolean isSecure() {
        return CameraApp.getInstance().isSecure()
                || CameraApp.getInstance().getSettings().getFolioSetting().getValue();
    }

    /**
     * Gap is 5% of the roll-axis extent: the width in orientations 0 and 180, otherwise the height
     * divided by the aspect ratio. E.g. width 1080 at orientation 0 gives 54.
     */
    private float getPadding() {
        float aspectRatio = mViewSize.getAspectRatio();
        float currentPadding = PhotoRoll.PADDING *
                ((mOrientation == 0 || mOrientation == 180) ? mViewSize.width : mViewSize.height);
        // Apply the aspect ratio to the padding on the side that matters
        return currentPadding * ((mOrientation == 0 || mOrientation == 180) ? 1f : 1f / aspectRatio);
    }

    /**
     * Based on average velocity and drag direction compute
     * target location based on current location (not start location)
     */
    private synchronized void animateToClosestTarget(float averageVelocity) {
        // Unit vector from the start offset to the current one, negated so it points the way
        // thumbnail positions run rather than view offsets.
        Vector3F vectorTravel = new Vector3F(mCurrentPos);
        vectorTravel.subtract(mLastPos);
        // we get a reverse vector as original vector is only the distance
        // traveled wherein if we move in left-up direction it will be right-down
        vectorTravel.normalize();
        vectorTravel.multiply(-1);

        if (vectorTravel.length2() == 0) {
            // No movement: fail the drag if it started at the origin,
            // otherwise launch the current photo
            final Event.ACTION action = mLastPos.distance(new Vector3F()) == 0
                    ? Event.ACTION.DRAG_GALLERY_FAILED
                    : isSecure() ? Event.ACTION.LAUNCH_SECURE_PHOTO : Event.ACTION.LAUNCH_GALLERY;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRenderer.dispatchEvent(new Event(action));
                }
            });

            // No animation will run here to clear the drag flag, so it is cleared directly.
            mDragging = false;
            return;
        }
        // The neighbour is one step in the drag direction using the integer part of the unit
        // vector's axis component: in orientation 0, (1, 0) gives posStart + 1, but a diagonal
        // (0.8, 0.6) truncates to 0 and keeps the start thumbnail.
        int posStart = getClosestPhotoTo(mLastPos);
        int anotherPos = posStart +
                (int)(mOrientation == 0 ? vectorTravel.x :
                            mOrientation == 90 ? vectorTravel.y : -
                                    (mOrientation == 180 ? vectorTravel.x : vectorTravel.y));
        // Clamped from -1 (the preview at the origin) up to the last index.
        int posEnd = Math.min(mPhotos.size() - 1, Math.max(-1, anotherPos));
        Vector3F posStartVector = posStart == -1 ? new Vector3F() : mPhotos.get(posStart).getPostTranslation();
        Vector3F posEndVector = posEnd == -1 ? new Vector3F() : mPhotos.get(posEnd).getPostTranslation();

        Vector3F currentLocation = new Vector3F(mCurrentPos);
        currentLocation.multiply(-1);
        currentLocation.set(currentLocation.x, currentLocation.y, 0);
        // Both distances are measured from the start thumbnail in the xy plane: to the current
        // view position and to the neighbour.
        float distanceTraveled = posStartVector.distance(currentLocation);
        float distanceTarget = posStartVector.distance(posEndVector);

        // The threshold of going to target pos is 1/4 of the distance
        // between started thumbnail position and the target position
        Vector3F target = posEndVector;
        int targetPos = posEnd;
        // E.g. thumbnails 1048 apart and 200 travelled: 200 < 262, so the view snaps back to the
        // start thumbnail; zero target distance always keeps the neighbour.
        if (distanceTarget != 0 && distanceTraveled < distanceTarget / 4f) {
            target = posStartVector;
            targetPos = posStart;
        }
        target.multiply(-1);
        // Target -1 means returning to the preview, reported as a failed drag.
        final Event.ACTION action = isSecure()
                ? targetPos == -1 ? Event.ACTION.DRAG_GALLERY_FAILED : Event.ACTION.LAUNCH_SECURE_PHOTO
                : targetPos == -1 ? Event.ACTION.DRAG_GALLERY_FAILED : Event.ACTION.LAUNCH_GALLERY;
        if (Util.VERBOSE) {
            Log.v(TAG, "animateToClosestTarget\n    mLastPos: " +
                    mLastPos + " mCurrentPos: " + mCurrentPos + " vector normalized: " + vectorTravel +
                    "\n    posStart: " + posStart + " posEnd: " + targetPos + " photos.size: " + mPhotos.size() +
                    "\n    start pos: " + posStartVector + " target: " + target +
                    "\n    distanceTraveled: " + distanceTraveled +
                    " distanceTarget: " + distanceTarget +
                    "\n    chosen target: " + target + " posEnd: " + targetPos +
                    "\n    averageVelocity: " + averageVelocity);
        }

        // Clamp velocity to a reasonable value
        averageVelocity = Math.max(ANIMATE_GALLERY_MIN_VELOCITY,
                Math.min(Math.abs(averageVelocity), ANIMATE_GALLERY_MAX_VELOCITY));

        iTextureManager.Projection animationStartProjection = iTextureManager.Projection.ORTHO;
        iTextureManager.Projection animationEndProjection = iTextureManager.Projection.ORTHO;
        // Perspective path for an empty roll or secure mode: keeps the xy speed-to-distance ratio,
        // then rescales speed to the 3D distance once the target gets z -10, or 0 when returning
        // to the preview. E.g. speed 3 over 1000 units gives ratio 0.003.
        if (mPhotos.get(0).getThumbnailType() == ThumbnailType.EMPTY || isSecure()) {
            // Fallback ratio used when the view already sits on the target in xy.
            float ratio = 6;
            Vector3F currentLoc = new Vector3F(mCurrentPos);
            currentLoc.set(currentLoc.x, currentLoc.y, 0);
            if (currentLoc.distance(target) != 0) {
                ratio = averageVelocity / currentLoc.distance(target);
            }
            animationStartProjection = iTextureManager.Projection.PERSPECTIVE;
            animationEndProjection = targetPos > -1
                    ? iTextureManager.Projection.PERSPECTIVE : iTextureManager.Projection.ORTHO;
            target.set(target.x, target.y, targetPos > -1 ? EMPTY_GALLERY_Z_POSITION : 0);
            averageVelocity = mCurrentPos.distance(target) * ratio;
            if (Util.VERBOSE) {
                Log.v(TAG, "new averageVelocity: " + averageVelocity + " vRatio: " + ratio);
            }
        }

        animateView(averageVelocity, target, action, animationStartProjection, animationEndProjection);
    }

    /**
     * Deletes only PHOTO or VIDEO thumbnails swiped faster than the threshold, e.g. speed -4
     * qualifies since 4 > 3; anything else slides back. The file deletion runs on the thread pool
     * while the slide starts at once.
     */
    private void deletePhoto(int position, float averageVelocity) {
        ThumbnailTexture photo = null;
        synchronized (this) {
            photo = mPhotos.get(position);
        }

        if (Util.VERBOSE) {
            Log.v(TAG, "deletePhoto averageVelocity: " + averageVelocity +
                    " threshold: " + DRAG_DELETE_THRESHOLD);
        }

        ThumbnailType type = photo.getThumbnailType();
        if (Math.abs(averageVelocity) > DRAG_DELETE_THRESHOLD &&
                (type == ThumbnailType.PHOTO || type == ThumbnailType.VIDEO)) {
            new DeletePhotoTask(photo.getCameraData())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            animateDelete(position);
        } else {
            animatePhotoBackIntoPlace(position);
        }
    }

    private int getThumbnailIndexForTouchLocation(PointF location) {
        // Maps the touch into world coordinates with the current view matrix, HUD projection and
        // viewport.
        float[] worldCoords = GlToolBox
                .mapTouchToWorldCoords(
                        location.x,
                        location.y,
                        0.62523425f,
                        mTextureManager.getViewMatrix(),
                        mTextureManager.getHudProjectionMatrix(),
                        mTextureManager.getViewPort());
        // Flattened to z 0 and negated to match the view-offset convention getClosestPhotoTo
        // expects.
        Vector3F touchWorldCoords = new Vector3F(worldCoords[0], worldCoords[1], 0);
        touchWorldCoords.multiply(-1);
        return getClosestPhotoTo(touchWorldCoords);
    }

    /**
     * Compares distances from the origin only: walks from the front while the gap between each
     * thumbnail's origin distance and the location's keeps shrinking, stopping at the first that
     * does not. Returns -1 for the origin itself or an empty queue.
     */
    private synchronized int getClosestPhotoTo(Vector3F location) {
        new Vector3F(location).multiply(-1);

        float originDistance = PhotoRoll.ORIGIN.distance(location);
        if (originDistance == 0 || mPhotos.size() == 0) {
            if (Util.VERBOSE) {
                Log.v(TAG, "getClosestPhotoTo " + location + " is -1");
            }
            return -1;
        }

        float previousDiff = Float.MAX_VALUE;
        int idx = 0;
        boolean bigger = false;

        while (idx < mPhotos.size() && !bigger) {
            ThumbnailTexture photo = mPhotos.get(idx);
            float diff = Math.abs(photo.getDistanceToOrigin() - originDistance);
            if (Util.VERBOSE) {
                Log.v(TAG, "getClosestPhotoTo idx:" + idx  + " diff:" + diff);
            }
            // A tie also stops the walk, favouring the earlier thumbnail.
            if (previousDiff > diff) {
                previousDiff = diff;
            } else {
                bigger = true;
            }
            idx++;
        }

        // idx was incremented past the first growing difference, hence -2;
        // if the difference never grows, take the last photo
        int pos = bigger ? idx - 2 : mPhotos.size() - 1;
        if (Util.VERBOSE) {
            Log.v(TAG, "getClosestPhotoTo " + location + " is " + pos);
        }
        return pos;
    }

    /**
     * Pans the view offset from mCurrentPos to target at the given speed; at start it sets the
     * start projection and renders continuously, at end it adopts target, clears mDragging, sets
     * the end projection, rebuilds draw lists unless at the origin, and posts finishAction if any.
     */
    private void animateView(float averageVelocity, final Vector3F target,
            final Event.ACTION finishAction,
            final iTextureManager.Projection animationStartProjection,
            final iTextureManager.Projection animationEndProjection) {
        if (Util.DEBUG) {
            Log.d(TAG, "animateView");
        }
        final ViewMatrixAnimation textureTranslation = new ViewMatrixAnimation(
                new AnimationCallbackAdapter() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mTextureManager.setProjection(animationStartProjection);
                        mRenderer.requestRenderContinuesly(PhotoRoll.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mCurrentPos = target;
                        mDragging = false;
                        mTextureManager.setProjection(animationEndProjection);
                        if (mCurrentPos.distance(new Vector3F()) != 0) {
                            updateDrawList();
                        }

                        mRenderer.requestRenderWhenDirty(PhotoRoll.this);

                        if (finishAction != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mRenderer.dispatchEvent(new Event(finishAction));
                                }
                            });
                        }
                    }
                }, averageVelocity, mCurrentPos, target);

        textureTranslation.startAnimation((Texture) null, mOrientation);
        // Stored under the VIEW slot so onPreDraw advances it and CLOSE or ERROR can cancel it.
        mAnimationTracker.addAnimation(textureTranslation, ANIMATION.VIEW.ordinal());
    }

    /**
     * Thumbnails whose origin distance lies within the window of the view's are loaded if needed
     * and drawn; farther ones still loaded are unloaded but drawn this pass. Postview, SECURE_LOCK
     * and PLACE_HOLDER thumbnails go to the per-texture list, the rest to the batch drawer.
     */
    private synchronized void updateDrawList() {
        Vector3F currentPosition = new Vector3F(mCurrentPos);
        currentPosition.multiply(-1);
        currentPosition.set(currentPosition.x, currentPosition.y, 0);
        if (Util.VERBOSE) {
            Log.v(TAG, "updateDrawList position: " + currentPosition);
        }
        // E.g. width 1080 at orientation 0: window 3240, so with the view at the origin a
        // thumbnail at origin distance 4000 is unloaded.
        float distance = VISIBLE_WINDOW_OFFSET *
                ((mOrientation == 0 || mOrientation == 180) ? mViewSize.width : mViewSize.height);
        float originDistance = ORIGIN.distance(currentPosition);
        ((CameraPreview) mTextureManager.getComponent(TextureManager.DrawOrder.CAMERA_PREVIEW)).setCameraView(
                originDistance < distance, originDistance < distance);
        ArrayList<BatchDrawTexture> drawList = new ArrayList<BatchDrawTexture>();
        for (ThumbnailTexture thumb : mPhotos.getList()) {
            if (Math.abs(thumb.getDistanceToOrigin() - originDistance) < distance) {
                if (thumb.getCameraData() != null
                        && thumb.getThumbnailLoadState() == ThumbnailTexture.ThumbnailLoadState.UNLOADED) {
                    thumb.loadThumbnail();
                }
                drawList.add(thumb);
            } else {
                if (thumb.getThumbnailLoadState() != ThumbnailTexture.ThumbnailLoadState.UNLOADED) {
                    thumb.unloadThumbnail();
                    drawList.add(thumb);
                }
            }
        }
        mNormalDrawList.clear();
        for (BatchDrawTexture t: drawList) {
            ThumbnailTexture thumb = (ThumbnailTexture)t;
            if (t != null
                    && (thumb.isPostView()
                    || thumb.getThumbnailType() == ThumbnailType.SECURE_LOCK
                    || thumb.getThumbnailType() == ThumbnailType.PLACE_HOLDER)) {
                mNormalDrawList.add(thumb);
            }
        }
        // Each drawn thumbnail ends up in exactly one of the two lists.
        drawList.removeAll(mNormalDrawList);
        mBatchDrawer.setDrawList(drawList);
        mTextureManager.setViewMatrixOffsetFromOrigin(mCurrentPos);
    }

    /**
     * Removes the thumbnail from the queue, to be unloaded in onPreDraw, then slides each later
     * thumbnail toward the origin by one thumbnail size plus padding; at the end it relayouts and
     * posts a perspective pan to the thumbnail now closest to the view, finishing with
     * LAUNCH_SECURE_PHOTO.
     */
    private synchronized void animateDelete(int position) {
        final ThumbnailTexture photo = mPhotos.remove(position);
        if (photo != null) {
            mRemoveList.add(photo);
            updateDrawList();
        } else {
            return;
        }

        // E.g. orientation 0, width 400 and padding 54: later thumbnails move 454 units toward the
        // origin, closing the gap.
        float value = ((mOrientation == 0 || mOrientation == 180) ?
                photo.getScaledWidth() : photo.getScaledHeight()) + getPadding();
        Vector3F offset = new Vector3F();
        switch (mOrientation) {
            case 0:
                offset.set(-value, 0, 0);
                break;
            case 90:
                offset.set(0, -value, 0);
                break;
            case 180:
                offset.set(value, 0, 0);
                break;
            case 270:
                offset.set(0, value, 0);
                break;
        }
        // After removal, index position holds the thumbnail that followed the deleted one, so the
        // slide covers it and all after it.
        List<ThumbnailTexture> thumbsToShift = mPhotos.sublist(position, mPhotos.size());
        if (Util.DEBUG) {
            Log.d(TAG, "animateDelete: " + photo);
            Log.d(TAG, "    offset: " + offset);
            Log.d(TAG, "    thumbnail count: " + thumbsToShift.size());
        }

        AnimationCallbackAdapter callback = new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(PhotoRoll.this);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Relayout replaces the animated offsets with the final positions.
                reLayoutPhotos();
                updateDrawList();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ThumbnailTexture thumb = null;
                        synchronized (PhotoRoll.this) {
                            thumb = mPhotos.get(getClosestPhotoTo(mCurrentPos));
                        }
                        Vector3F lastView = thumb.getPostTranslation();
                        lastView.multiply(-1);
                        lastView.set(lastView.x, lastView.y, EMPTY_GALLERY_Z_POSITION);
                        animateView(ANIMATE_GALLERY_MAX_VELOCITY, lastView, Event.ACTION.LAUNCH_SECURE_PHOTO,
                                iTextureManager.Projection.PERSPECTIVE, iTextureManager.Projection.PERSPECTIVE);
                    }
                });
                mRenderer.requestRenderWhenDirty(PhotoRoll.this);
            }
        };

        TranslateAnimation animation = new TranslateAnimation(callback,
                DELETE_ANIMATION_DURATION, offset, Animation.RepeatMode.RESTART, 0);
        animation.setInterpolator(new DecelerateInterpolator());

        animation.startAnimation(
                thumbsToShift.toArray(new ThumbnailTexture[thumbsToShift.size()]), mOrientation);
        mAnimationTracker.addAnimation(animation, ANIMATION.DELETE.ordinal());
    }

    /**
     * Restores full alpha and moves the swiped thumbnail back onto the roll axis by zeroing its
     * off-axis component; at the end it relayouts and posts LAUNCH_SECURE_PHOTO.
     */
    private synchronized void animatePhotoBackIntoPlace(int position) {
        final ThumbnailTexture photo = mPhotos.get(position);
        if (Util.DEBUG) {
            Log.d(TAG, "animatePhotoBackIntoPlace: " + photo);
        }
        photo.setAlpha(1);

        Vector3F start = photo.getPostTranslation();
        // E.g. orientation 0 and start (1248, 300, 0): the thumbnail animates to (1248, 0, 0).
        Vector3F end = new Vector3F(
                (mOrientation == 0 || mOrientation == 180) ? start.x : 0,
                (mOrientation == 0 || mOrientation == 180) ? 0 : start.y,
                start.z
        );
        AnimationCallbackAdapter callback = new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(PhotoRoll.this);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(PhotoRoll.this);
                reLayoutPhotos();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                         mRenderer.dispatchEvent(new Event(Event.ACTION.LAUNCH_SECURE_PHOTO));
                    }
                });
            }
        };

        TranslateAnimation animation = new TranslateAnimation(callback,
                DELETE_ANIMATION_DURATION, photo.getPostTranslation(), end, Animation.RepeatMode.RESTART, 0);
        animation.setInterpolator(new DecelerateInterpolator());

        animation.startAnimation(photo, mOrientation);
        mAnimationTracker.addAnimation(animation, ANIMATION.FAILED_DELETE.ordinal());
    }

    // Drag behaviors

    private DragBehavior mDragBehavior = new DragBehavior() {
        // Negated position of the last thumbnail, the far limit of the pan range; ORIGIN is the
        // near limit.
        private Vector3F posN;
        @Override
        public void onDragStart(PointF origin) {
            // Start offset kept for the direction and snap decisions in animateToClosestTarget.
            mLastPos = new Vector3F(mCurrentPos);
            synchronized (PhotoRoll.this) {
                posN = mPhotos.get(mPhotos.size() - 1).getPostTranslation();
            }
            posN.multiply(-1);
            mDragging = true;
        }

        @Override
        public void onDragError() {
            // An error is handled like a release with zero speed, which the clamp raises to the
            // minimum.
            animateToClosestTarget(0);
        }

        @Override
        public void onDragEnd(float averageVelocity) {
            animateToClosestTarget(averageVelocity);
        }

        @Override
        public void onDragApplyValue(float deltaValue) {
            // Applies the delta along the roll axis, then clamps between ORIGIN and posN:
            // orientation 0, posN.x -2000, offset -1900 and delta 300 give -2200, clamped to
            // -2000.
            Vector3F newPos = new Vector3F(mCurrentPos);
            switch(mOrientation) {
                case 0:
                    newPos.add(new Vector3F(-deltaValue, 0, 0));
                    newPos.set(
                        Math.min(ORIGIN.x, Math.max(posN.x, newPos.x)),
                        newPos.y,
                        newPos.z);
                    break;
                case 90:
                    newPos.add(new Vector3F(0, deltaValue, 0));
                    newPos.set(
                        newPos.x,
                        Math.min(ORIGIN.y, Math.max(posN.y, newPos.y)),
                        newPos.z);
                    break;
                case 180:
                    newPos.add(new Vector3F(-deltaValue, 0, 0));
                    newPos.set(
                        Math.min(posN.x, Math.max(ORIGIN.x, newPos.x)),
                        newPos.y,
                        newPos.z);
                    break;
                case 270:
                    newPos.add(new Vector3F(0, deltaValue, 0));
                    newPos.set(
                        newPos.x,
                        Math.min(posN.y, Math.max(ORIGIN.y, newPos.y)),
                        newPos.z);
                    break;
            }
            if (Util.VERBOSE) {
                Log.v(TAG, "posN - " + posN + ", pos0 - " + ORIGIN + ", limitValue - " + newPos);
            }
            mCurrentPos.set(newPos);
            // The draw list and view offset follow every drag step.
            updateDrawList();
        }
    };

    private DragBehavior mDragDelete = new DragBehavior() {
        // Index and thumbnail picked at drag start; every later step of this drag acts on them.
        private int idx;
        private ThumbnailTexture photo;

        @Override
        public void onDragStart(PointF origin) {
            idx = getThumbnailIndexForTouchLocation(origin);
            synchronized (PhotoRoll.this) {
                photo = mPhotos.get(idx);
                if (Util.VERBOSE) {
                    Log.v(TAG, "dragDelete origin: " + origin + " mCurrentPos: " + mCurrentPos + " idx: " +idx);
                }
            }
        }

        @Override
        public void onDragError() {
            // Zero speed never passes the threshold, so an error always slides the photo back.
            deletePhoto(idx, 0);
        }

        @Override
        public void onDragEnd(float averageVelocity) {
            deletePhoto(idx, averageVelocity);
        }

        @Override
        public void onDragApplyValue(float deltaValue) {
            // Moves the thumbnail across the roll axis, clamped to half the view's cross extent,
            // and fades it linearly: limit 960 and an offset of 480 give alpha 0.5, reaching 0 at
            // the limit.
            Vector3F pos = photo.getPostTranslation();
            float limitValue = ((mOrientation == 0 || mOrientation == 180)
                    ? mViewSize.height : mViewSize.width) / 2f;
            switch (mOrientation) {
                case 0:
                    pos.add(new Vector3F(0, deltaValue, 0));
                    pos.set(
                        pos.x,
                        Math.min(limitValue, Math.max(pos.y, -limitValue)),
                        pos.z);
                    break;
                case 90:
                    pos.add(new Vector3F(-deltaValue, 0, 0));
                    pos.set(
                            Math.min(limitValue, Math.max(pos.x, -limitValue)),
                            pos.y,
                            pos.z);
                    break;
                case 180:
                    pos.add(new Vector3F(0, deltaValue, 0));
                    pos.set(
                        pos.x,
                        Math.min(limitValue, Math.max(pos.y, -limitValue)),
                        pos.z);
                    break;
                case 270:
                    pos.add(new Vector3F(-deltaValue, 0, 0));
                    pos.set(
                            Math.min(limitValue, Math.max(pos.x, -limitValue)),
                            pos.y,
                            pos.z);
                    break;
            }
            float alpha = 1 - (Math.abs((mOrientation == 0 || mOrientation == 180) ? pos.y : pos.x)
                    / Math.abs(limitValue));
            photo.setPostTranslation(pos);
            photo.setAlpha(alpha);
        }
    };

    /** {@link Notifier.TYPE#POSTVIEW} notification **/
    Notifier.Listener mNotifierListener = new Notifier.Listener() {
        @Override
        public void onUpdate(Notifier.TYPE what, final Object bundle) {
            // The thumbnail is built on the handler, with preview size and camera facing read from
            // settings when it runs, then a render is requested.
            if (Notifier.TYPE.POSTVIEW == what) {
                if (Util.DEBUG) {
                    Log.d(TAG, "Rx post view callback");
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CameraApp app = CameraApp.getInstance();
                        PreviewSize previewSize = app.getSettings().getPreviewSizeSetting().getValue();
                        CameraFacingSetting cameraFacingSetting = app.getSettings().getCameraFacingSetting();
                        addPhoto(previewSize, cameraFacingSetting.getValue(), (Bundle) bundle);
                        mRenderer.requestRenderSurface();
                    }
                });
            }
        }
    };
}
