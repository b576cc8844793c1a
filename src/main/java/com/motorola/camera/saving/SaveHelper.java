/*
 * A process-wide singleton that fronts image saving and storage bookkeeping. Save and MediaStore
 * update requests go to a SaveImageService with this object passed as the service listener, and
 * the service's callbacks come back here. A finished save first updates Storage, then fans out to
 * weakly held SavingCompleteNotifier objects. Callers that are refused for lack of memory are
 * remembered weakly and told once when the service later reports memory available. Path and space
 * queries resolve the current StorageSetting through Storage.
 */
package com.motorola.camera.saving;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.EventListener;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.settings.StorageSetting;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class SaveHelper implements SaveServiceListener {

    protected static final String TAG = SaveHelper.class.getSimpleName();

    private static SaveHelper sInstance;

    /** The one SaveHelper of the process, made on first use. */
    public static synchronized SaveHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SaveHelper();
        }
        return sInstance;
    }

    public interface SavingCompleteNotifier {
        void onSaveComplete( CameraData file);
        void onSaveError( CameraData file);
    }

    /**
     * Held weakly so this singleton does not keep a listener alive; it starts empty, so get()
     * returns null until a request supplies one.
     */
    private WeakReference<SaveHelperListener> mSaveHelperListener = new WeakReference<>(null);

    private SaveImageService mSaveImageService = new SaveImageService();
    /**
     * A set backed by a WeakHashMap: adding the same notifier twice keeps one entry, and notifiers
     * that are garbage-collected drop out without being removed.
     */
    private Set<SavingCompleteNotifier> mSaveListeners = Collections.newSetFromMap( new WeakHashMap<SavingCompleteNotifier, Boolean>());
    private Storage mStorage = new Storage();

    /**
     * Set when a memory request is refused and cleared once the listener is told; volatile so a
     * write on one thread is visible on others.
     */
    private volatile boolean mMemoryAvailableNotify;


    public List<String> getSupportedStorageDirectories() {
        return Storage.getSupportedStorageDirectories();
    }

    public boolean requestAvailableMemoryUpdate(final int raw, final int postview, final SaveHelperListener listener) {
        mSaveHelperListener = new WeakReference<>( listener);
        // Passing this lets the service call onMemoryAvailable later; a successful check leaves
        // the pending flag as it was.
        final boolean canSave = mSaveImageService.canSave( raw, postview, this);
        if (canSave) {
            return true;
        } else {
            mMemoryAvailableNotify = true;
            return false;
        }
    }

    public void saveImage(final CapturedImageMediaData requestData, final boolean duringCapture) {
        mSaveImageService.saveImage( requestData, duringCapture, this);
    }

    public boolean canSave(final int raw, final int postview) {
        // A null listener makes this a plain check that registers nothing for a later callback.
        return mSaveImageService.canSave( raw, postview, null);
    }

    @Override
    public void onMemoryAvailable() {
       // The flag is cleared before the callback, so one refused request yields at most one
       // notification; if the listener has been collected, the flag stays set for a later request.
       if (mMemoryAvailableNotify) {
            if (mSaveHelperListener.get() != null) {
                mMemoryAvailableNotify = false;
                final SaveHelperListener listener = mSaveHelperListener.get();
                if (listener != null) listener.onMemoryAvailable();
            }
        }
    }

    public void startStorageListener(final Context context, final EventListener eventListener) {
        mStorage.setEventListener( eventListener);
        mStorage.registerStorageEvents( context);
    }

    public void stopStorageListener(final Context context) {
        mStorage.unregisterStorageEvents( context);
    }


    public void addSaveListener(final SavingCompleteNotifier listener) {
        if (Util.DEBUG) Log.d( TAG, "addSaveListener: " + listener);
        if (!mSaveListeners.contains( listener)) {
            mSaveListeners.add( listener);
        }
    }

    public void removeSaveListener(final SavingCompleteNotifier listener) {
        if (Util.DEBUG) Log.d( TAG, "removeSaveListener: " + listener);
        if (mSaveListeners.contains( listener)) {
            mSaveListeners.remove( listener);
        }
    }

    //
    // SaveServiceListener
    //

    @Override
    public void onFileSaved(final CameraData fileData) {
        // Storage is updated before any notifier runs, so notifiers see the post-save storage
        // state; save errors skip Storage entirely.
        mStorage.onSaveComplete(fileData);

        for (final SavingCompleteNotifier notifier: mSaveListeners) {
            notifier.onSaveComplete( fileData);
        }
    }

    @Override
    public void onFileSaveError(final CameraData fileData) {
        for ( final SavingCompleteNotifier notifier: mSaveListeners) {
            notifier.onSaveError(fileData);
        }
    }

    public Uri updateMediaStoreSync( final int saveId, final Uri imageUri, final ContentValues values) {
        return mSaveImageService.updateMediaStoreSync( saveId, imageUri, values, this);
    }

    public void updateMediaStoreAsync( int saveId, final Uri imageUri, final ContentValues values) {
        mSaveImageService.updateMediaStoreAsync( saveId, imageUri, values, this);
    }

    //==============================================================================================
    // public getters
    //==============================================================================================

    public Uri getStoragePath() {
        final StorageSetting storeSetting = CameraApp.getInstance().getSettings().getStorageSetting();
        // A null directory from Storage turns into a null Uri through toUri.
        return toUri( mStorage.getDirectory( storeSetting.getValue()));
    }

    public String getStorageLocation( final String storageSetting) {
        final Uri directory = toUri( mStorage.getDirectory( storageSetting));
        return (directory == null) ? null : directory.getPath();
    }

    public Long getAvailableSpace() {
        Long availableSpace = 0L;

        if (mStorage != null) {
            final StorageSetting storage = CameraApp.getInstance().getSettings().getStorageSetting();
            availableSpace = mStorage.getAvailableSpace( storage.getValue());
        }

        return availableSpace;
    }

    public boolean checkRemainingSpace( final ShotType shotType) {
        boolean remaining = false;

        if (mStorage != null) {
            final StorageSetting storage = CameraApp.getInstance().getSettings().getStorageSetting();
            // The fast path trusts the setting's cached figure; a value of 0 or one too small for
            // the shot forces the slower recheck below.
            long availableSpace = storage.getAvailableStorage();

            if (availableSpace > 0 && Storage.hasSufficientSpace( availableSpace, shotType)) {
                remaining = Storage.hasSufficientSpace( availableSpace, shotType);
            } else  {
                // The argument is true for non-video shots; only when Storage reports that its
                // check succeeded is the cached figure read again before the final test.
                if (mStorage.checkCurrentStorage( !shotType.isVideo())) {
                    availableSpace = storage.getAvailableStorage();
                }

                remaining = Storage.hasSufficientSpace( availableSpace, shotType);
            }
        }

        return remaining;
    }

    public long getMaxVideoFileSize() {
        return mStorage.getMaxVideoFileSize();
    }

    public static String getSpaceAsFormattedString( final long availableSpace) {
        return Storage.getSpaceAsFormattedString( availableSpace);
    }

    public void asyncUpdateStorage(final String storage) {
        mStorage.asyncUpdateStorage( storage);
    }

    public boolean storageEvent( final boolean isMounted, final String path) {
        final Uri storagePath = CameraApp.getInstance().getSaveHelper().getStoragePath();

        try {
            // Returns true only for an unmount whose path lies inside the current storage path,
            // e.g. unmounting "/x" while saving to "/x/DCIM"; mounts and null paths return false.
            if (!isMounted && path != null && storagePath != null) {

                if (storagePath.getPath().contains( path)) return true;
            }
        } finally {
            // Runs on every exit, including the early true return, so the storage type for the
            // changed path is always refreshed.
            asyncUpdateStorage( mStorage.getDirectoryType( path));
        }

        return false;
    }

    private static Uri toUri( final String path) {
        // A null path gives a null Uri; otherwise the result is a file: Uri.
        return (path == null) ? null : Uri.fromFile( new File( path));
    }

    public int getSaveQueueSize() {
        return mSaveImageService.getSaveQueueSize();
    }
}
