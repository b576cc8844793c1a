/*
 * Manages where the camera saves files and how much room each storage device has, treating
 * "internal" as the primary external-storage volume and "external" as the path in the
 * SECONDARY_STORAGE environment variable. Static helpers build file names and directory paths,
 * check mount state and compare free space against per-capture thresholds. Instance methods
 * measure free space on an AsyncTask and push the result into the StorageSetting, which
 * checkCurrentStorage and getMaxVideoFileSize later read back. A BroadcastReceiver turns media
 * mount, unmount and eject broadcasts into STORAGE events for the EventListener, so
 * setEventListener must be called before registerStorageEvents.
 */
package com.motorola.camera.saving;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.DeviceProperties;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.settings.StorageSetting;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the internal and external storage devices: which are mounted, their
 * free space, and mount/unmount events.
 */
public class Storage {
    private static final String TAG = "MotStorage";

    private EventListener mEventListener;
    private StorageReceiver mStorageReceiver = new StorageReceiver();
    private UpdateStorageTask mStorageTask;

    /**
     * Cached camera folder on the secondary volume, set by the first getDirectory call that finds
     * SECONDARY_STORAGE; while it stays null, getDirectoryType returns null.
     */
    private static String mExternalDirectory = null;

    public final static String DCIM =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    public final static String CAMERA = "Camera";
    public final static String DIRECTORY = DCIM + "/" + CAMERA;

    public final static String INTERNAL = "internal";
    public final static String EXTERNAL = "external";

    /**
     * Relative form with a trailing separator, appended after the secondary volume root in
     * getDirectory.
     */
    public static final String DCIM_DIR = Environment.DIRECTORY_DCIM
            + File.separator;
    /**
     * Hash of the lowercased internal camera path as a decimal string, the same scheme
     * getSDCardBucketId applies to the external path.
     */
    public final static String BUCKET_ID = String.valueOf(DIRECTORY.toLowerCase().hashCode());

    // Values returned in place of a size when storage isn't ready
    public static final long UNAVAILABLE = -1L;
    public static final long PREPARING = -2L;
    public static final long UNKNOWN_SIZE = -3L;

    // 4GB is the max encoded file size
    private static final long MAX_ENCODED_FILE_SIZE = 4294967296L;
    /**
     * Cap used by getMaxVideoFileSize instead of MAX_ENCODED_FILE_SIZE when the MMC_ENCRYPTION
     * device property is 1.
     */
    private static final long MAX_FILE_SIZE_FOR_ENCRYPTION = 524288000L;

    /**
     * What a capture saves, which decides its file's title and extension.
     */
    public enum STORAGE_TYPE {
        IMAGE, MULTI_IMAGE, VIDEO, PANORAMA, JS_VIDEO, JS_METADATA
    }

    private static StorageSetting getStorageSetting() {
        return CameraApp.getInstance().getSettings().getStorageSetting();
    }

    public static Uri createFileName(STORAGE_TYPE type, Uri directory, long time) {
        return createFileName(type, directory, time, null);
    }

    /**
     * The file a capture taken at time is saved to in directory: its title from Util, then the
     * optional suffix, then the extension of its type. A name already taken by a file gets the
     * first free _N after the title.
     */
    public static Uri createFileName(STORAGE_TYPE type, Uri directory, long time, String suffix) {
        // Videos of either kind get a video title and .mp4, JS_METADATA an image title and .dat,
        // and every other type an image title and .jpg.
        String title;
        String extension;
        switch (type) {
            case VIDEO:
            case JS_VIDEO:
                title = Util.getVideoTitle(time);
                extension = ".mp4";
                break;
            case JS_METADATA:
                title = Util.getImageTitle(time);
                extension = ".dat";
                break;
            default:
                title = Util.getImageTitle(time);
                extension = ".jpg";
                break;
        }
        if (suffix != null) {
            title += suffix;
        }
        String name = title + extension;
        // Probes on disk until a name is free: if title.jpg exists it tries title_1.jpg, then
        // title_2.jpg, and so on.
        for (int i = 1; new File(directory.getPath(), name).exists(); i++) {
            name = title + "_" + i + extension;
        }
        return Uri.withAppendedPath(directory, name);
    }

    /**
     * Any shot type that is not video is checked against the image threshold.
     */
    public static boolean hasSufficientSpace(long remaining, ShotType shotType) {
        return isSufficientSpace(remaining, !shotType.isVideo());
    }

    /**
     * The storage hint for the current storage, as text.
     */
    public static String getLowStoragText() {
        // Unlike showStorageHint, any non-sentinel value falls through to the not-enough-space
        // text, even when space is sufficient.
        long remaining = CameraApp.getInstance().getSaveHelper().getAvailableSpace();
        int resId;
        if (remaining == UNAVAILABLE) {
            resId = R.string.dialog_no_storage;
        } else if (remaining == PREPARING) {
            resId = R.string.dialog_preparing_sd;
        } else if (remaining == UNKNOWN_SIZE) {
            resId = R.string.dialog_access_sd_fail;
        } else {
            resId = R.string.dialog_not_enough_space;
        }
        return CameraApp.getInstance().getString(resId);
    }

    /**
     * The MediaStore bucket id of the camera folder on the SD card.
     */
    public static String getSDCardBucketId() {
        String directory = getDirectory(EXTERNAL);
        return (directory == null) ? null : String.valueOf(directory.toLowerCase().hashCode());
    }

    /**
     * The mounted storage devices that have a camera folder to save into.
     */
    public static List<String> getAllowedSupportedStorageDirectories() {
        List<String> results = new ArrayList<String>();
        // INTERNAL always has a directory, so only EXTERNAL can be dropped here, when
        // SECONDARY_STORAGE is unset.
        for (String storage : getSupportedStorageDirectories()) {
            if (getDirectory(storage) != null) {
                results.add(storage);
            }
        }
        return results;
    }

    public void setEventListener(EventListener eventListener) {
        this.mEventListener = eventListener;
    }
    /**
     * Returns a list of storage devices currently connected to the device.
     */
    public static List<String> getSupportedStorageDirectories(){
        // Order is fixed: INTERNAL first, then EXTERNAL.
        List<String> results = new ArrayList<String>();

        if(isInternalMounted())
            results.add(INTERNAL);

        if(isExternalMounted())
            results.add(EXTERNAL);

        return results;
    }

    /**
     * Any value other than INTERNAL, null included, is treated as the external device; returns
     * null when no secondary volume is configured.
     */
    public static String getDirectory(String storageDevice) {
        String pathName = null;

        if (INTERNAL.equals(storageDevice)) {
            pathName = DIRECTORY;
        } else {
            // The external path is built once and reused; if the variable is unset, nothing is
            // cached and the next call looks again.
            if (mExternalDirectory == null) {
                pathName = getExternalAltStorageDirectory();
                if (pathName != null) {
                    mExternalDirectory = pathName + File.separator + DCIM_DIR + CAMERA;
                    pathName = mExternalDirectory;
                }
            } else {
                pathName = mExternalDirectory;
            }
        }

        return pathName;
    }

    /**
     * With no cached external path this returns null; otherwise a name found inside the external
     * path counts as EXTERNAL and anything else as INTERNAL.
     */
    public String getDirectoryType(String directoryName) {
        String dir_type = null;
        if (mExternalDirectory == null)
            return dir_type;

        if (mExternalDirectory.contains(directoryName)) {
            dir_type = EXTERNAL;
        } else {
            dir_type = INTERNAL;
        }

        return dir_type;
    }

    /**
     * Mounted means SECONDARY_STORAGE is set, StatFs can open it, it has blocks and it has free
     * bytes; an IllegalArgumentException from StatFs counts as not mounted.
     */
    public static boolean isExternalMounted() {
        Boolean external_mounted_ = false;

        if (getExternalAltStorageDirectory() != null) {
            String ext_path = getExternalAltStorageDirectory();
            if (ext_path != null) {
                try {
                    StatFs stat = new StatFs(ext_path);
                    // The casts make the product of block count and block size a long, so large
                    // volumes don't overflow int arithmetic.
                    external_mounted_ = (stat.getBlockCount() > 0)
                            && ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize()) > 0;
                } catch (IllegalArgumentException ex) {
                    if (Util.DEBUG) {
                        Log.d(TAG, "Fail to access external storage", ex);
                    }
                }
            }
        }
        return external_mounted_;
    }

    public static boolean isInternalMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    private static String getExternalAltStorageDirectory() {
        return System.getenv("SECONDARY_STORAGE");
    }

    /**
     * Returns free bytes on the device or one of the sentinels: UNAVAILABLE for null, unmounted or
     * unwritable, PREPARING while media is being checked, and UNKNOWN_SIZE when StatFs fails.
     */
    public long getAvailableSpace(String storageDevice) {
        String state = null;
        long bytes = UNAVAILABLE;
        if (storageDevice != null) {
            if (storageDevice.equals(EXTERNAL)) {
                // The external device has no state string of its own, so its mount check is mapped
                // onto MEDIA_MOUNTED or MEDIA_UNMOUNTED.
                if (isExternalMounted())
                    state = Environment.MEDIA_MOUNTED;
                else {
                    state = Environment.MEDIA_UNMOUNTED;
                }
            } else {
                state = Environment.getExternalStorageState();
            }
        } else {
            return bytes;
        }

        if (Util.DEBUG) {
            Log.d(TAG, "external storage state: " + state);
        }

        if (Environment.MEDIA_CHECKING.equals(state)) {
            bytes = PREPARING;

        } else if (Environment.MEDIA_MOUNTED.equals(state)) {
            String directoryName = getDirectory(storageDevice);
            File directory = new File(directoryName);

            // The camera folder is created if missing; if it still isn't a writable directory,
            // bytes stays UNAVAILABLE.
            directory.mkdirs();
            if (directory.isDirectory() && directory.canWrite()) {
                try {
                    StatFs stat = new StatFs(directoryName);
                    bytes = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
                } catch (IllegalArgumentException ex) {
                    if (Util.DEBUG) {
                        Log.d(TAG, "Fail to access external storage", ex);
                    }
                    bytes = UNKNOWN_SIZE;
                }
            }
        } else {
            bytes = UNAVAILABLE;
        }

        return bytes;
    }

    /**
     * Thresholds are inclusive: an image needs more than 6000000 bytes and a video more than
     * 50000000, so remaining of exactly 6000000 is too little for an image; sentinel values always
     * fail.
     */
    public static boolean isSufficientSpace(long remaining, boolean isImage) {
        boolean sufficient = true;

        if (isImage) {
            if (remaining <= 6000000L) {
                sufficient = false;
            }
        } else if (remaining <= 50000000L) {
            sufficient = false;
        }

        return sufficient;
    }

    /**
     * Reads the last space stored in the setting rather than measuring; a negative sentinel passes
     * through uncapped.
     */
    public long getMaxVideoFileSize() {
        long space = getStorageSetting().getAvailableStorage();

        // adjust free space based on encryption status
        if (DeviceProperties.getInt(DeviceProperties.DEV_PROP_INT.MMC_ENCRYPTION) == 1) {
            if (space >= MAX_FILE_SIZE_FOR_ENCRYPTION) {
                space = MAX_FILE_SIZE_FOR_ENCRYPTION;
            }
        } else if (space >= MAX_ENCODED_FILE_SIZE) {
            space = MAX_ENCODED_FILE_SIZE;
        }

        return space;
    }

    /**
     * Picks the largest unit not above the value, with two decimals: 512 gives 0.50 KB, 1536
     * passes 1024 but is below 1048576 so gives 1.50 KB, and anything from 1073741824 up is shown
     * in GB; 0 gives 0.00 KB.
     */
    public static String getSpaceAsFormattedString(long freeSpace) {
        StringBuilder spaceLeft = new StringBuilder();
        Context c = com.motorola.camera.CameraApp.getInstance();

        if(freeSpace >= 0) {
            DecimalFormat df = new DecimalFormat("#0.00");
            double[] memory = {1024.0, 1048576.0, 1073741824.0};
            Resources resource = c.getResources();
            String[] unit = {resource.getString(R.string.kilo_bytes),
                    c.getResources().getString(R.string.mega_bytes),
                    c.getResources().getString(R.string.giga_bytes)};
            double amount;

            for (int i = 0; i < memory.length; i++) {
                // Only reached as true for i = 0, since later iterations start with freeSpace at
                // least memory[i].
                if (freeSpace <= memory[i]) {
                    amount = freeSpace / memory[i];
                    spaceLeft.append(df.format(amount)).append(unit[i]);
                    break;
                } else if (i == memory.length - 1 || freeSpace < memory[i + 1]) {
                    amount = freeSpace / memory[i];
                    spaceLeft.append(df.format(amount)).append(unit[i]);
                    break;
                }
            }
            spaceLeft.append(" ").append(c.getResources().getString (R.string.available));
        } else {
            // Any negative value, meaning any of the sentinels, shows the unavailable text.
            spaceLeft.append(c.getResources().getString(R.string.storage_unavailable));
        }

        return spaceLeft.toString();
    }

    /**
     * Toasts a hint only when space is a sentinel or below the threshold for isImage; with enough
     * space it returns silently.
     */
    public void showStorageHint(boolean isImage) {
        Long remaining = SaveHelper.getInstance().getAvailableSpace();
        int resId = 0;
        if (remaining == UNAVAILABLE) {
            resId = R.string.dialog_no_storage;
        } else if (remaining == PREPARING) {
            resId = R.string.dialog_preparing_sd;
        } else if (remaining == UNKNOWN_SIZE) {
            resId = R.string.dialog_access_sd_fail;
        } else if (!isSufficientSpace(remaining, isImage)) {
            resId = R.string.dialog_not_enough_space;
        } else {
            return;
        }

        Notifier.getInstance().notify(Notifier.TYPE.SHOW_TOAST, Integer.valueOf(resId));
    }

    /**
     * isImage is passed on to isSufficientSpace. A swap happens only when the current device is short
     * or reports a sentinel (space <= 0) and the other device has enough room. Returns true only
     * after a swap.
     */
    public boolean checkCurrentStorage(boolean isImage) {
        String storage = getStorageSetting().getValue();
        Long space = getStorageSetting().getAvailableStorage();
        Long savedSpace = 0L;

        // With no storage chosen, nothing is compared or swapped.
        if (storage == null) {
            return false;
        }

        // Example: current INTERNAL with 4000000 bytes for an image fails the 6000000 threshold,
        // so EXTERNAL is measured and, if it has, say, 20000000, the setting moves to EXTERNAL.
        if (space <= 0 || !isSufficientSpace(space, isImage)) {
            if (storage.equals(INTERNAL)) {
                // The other device is measured on the calling thread instead of using a cached
                // value.
                savedSpace = getAvailableSpace(EXTERNAL);
            } else {
                savedSpace = getAvailableSpace(INTERNAL);
            }

            if (isSufficientSpace(savedSpace, isImage)) {
                // The toast must be sent before setValue, because it reads the old value to name
                // the device being switched to.
                sendStorageSwapToast();
                getStorageSetting().setValue(storage.equals(INTERNAL) ? EXTERNAL : INTERNAL);
                return true;
            }
        }
        return false;
    }

    private void sendStorageSwapToast() {
        int string;

        // Names the opposite of the current setting, which is the target of the pending swap.
        if (getStorageSetting().getValue().equals(Storage.INTERNAL))
            string = R.string.external_storage;
        else
            string = R.string.internal_storage;

        Context c = com.motorola.camera.CameraApp.getInstance();

        String message = String.format(c.getString(R.string.dialog_switch_storage),
                c.getString(string));
        Notifier.getInstance().notify(Notifier.TYPE.SHOW_TOAST, message);
    }

    // triggers a space refresh after a save
    public void onSaveComplete(CameraData newData) {
        if (Util.DEBUG) {
            Log.d(TAG, "onSaveComplete: " + newData.getUri());
        }
        // cancel(true) stops a task still running, and a cancelled AsyncTask skips onPostExecute,
        // so an older, slower result can't overwrite a newer one.
        if (mStorageTask != null) {
            mStorageTask.cancel(true);
        }
        mStorageTask = new UpdateStorageTask();
        mStorageTask.execute(getStorageSetting().getValue());
    }

    /**
     * Same replace-the-running-task rule as onSaveComplete, but for a caller-chosen device.
     */
    public void asyncUpdateStorage(String storageDevice) {
        if (mStorageTask != null) {
            mStorageTask.cancel(true);
        }

        mStorageTask = new UpdateStorageTask();
        mStorageTask.execute(storageDevice);
    }

    /**
     * Measures space on a worker thread; onPostExecute runs on the main thread and records the
     * result in StorageSetting under the device it measured.
     */
    private class UpdateStorageTask extends AsyncTask<String, Void, Long> {
        private String mStorage;

        protected Long doInBackground(String... storage_device) {
            // The device is kept in a field so onPostExecute can pass it with the result.
            mStorage = storage_device[0];
            return getAvailableSpace(mStorage);
        }

        protected void onPostExecute(Long space) {
            getStorageSetting().updateAvailableStorage(mStorage, space);
        }
    }

    /**
     * The two initial measurements are not stored in mStorageTask, so later calls can't cancel
     * them and both always report back.
     */
    public void registerStorageEvents(Context c) {
        c.registerReceiver(mStorageReceiver, getStorageFilter());

        (new UpdateStorageTask()).execute(EXTERNAL);
        (new UpdateStorageTask()).execute(INTERNAL);
    }

    public void unregisterStorageEvents(Context c) {
        c.unregisterReceiver(mStorageReceiver);
    }

    private IntentFilter getStorageFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry the volume as a file: URI; without this scheme the filter would
        // match none of them.
        filter.addDataScheme("file");
        return filter;
    }

    private class StorageReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (Util.DEBUG) {
                    Log.d(TAG, "received storage event to: " +intent.getAction());
                }
                // Broadcasts without data are ignored, since the mount path comes from the URI.
                Uri uri = intent.getData();
                if (uri != null) {
                    String action = intent.getAction();
                    String path = uri.getPath();

                    if (Util.DEBUG) {
                        Log.d(TAG, "received storage event for: " + path);
                    }

                    if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                        sendMountEvent(true, path);
                    }

                    // Unmount and eject both report the path as no longer mounted.
                    if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
                        action.equals(Intent.ACTION_MEDIA_EJECT)) {
                            sendMountEvent(false, path);
                    }
                }
            }
        }
    }

    /**
     * Wraps the mount flag and path under the keys "mounted" and "mount-path" in a STORAGE event
     * for the listener given to setEventListener.
     */
    private void sendMountEvent(boolean mounted, String path) {
        Bundle b = new Bundle();
        b.putBoolean("mounted", mounted);
        b.putString("mount-path", path);
        Event event = new Event(Event.ACTION.STORAGE, b);
        mEventListener.dispatchEvent(event);
    }
}
