/*
 * Writes camera JPEGs to storage, adds them to the MediaStore, and also adds or updates video
 * rows. Raw JPEG bytes go into StoreImage's queue and are written one at a time by its saving
 * thread, while captured-media saves and asynchronous video updates are posted to a separate
 * MediaStore thread. Both paths charge their bytes to one counter, guarded by the queue's lock.
 * canSave checks that counter, and a memory-available notification, once armed, fires when room
 * returns. Results reach the most recently set listener through MainHandler. The service stops
 * itself only when a stop was requested, the saving thread has reported an empty queue and no
 * MediaStore-thread work is pending.
 */
package com.motorola.camera.saving;

import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.CameraData;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.device.listeners.BgProcessCallbackListener;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifSubIFDDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Bound service that queues JPEG captures and writes them to storage on one background thread,
 * then registers them with MediaStore. It stops itself only after stopService has been called, the
 * saving thread has found the queue empty and no save is pending on the MediaStore thread.
 */
public class SaveImageService extends Service
{
    private String TAG = "SaveImageService";

    //============================================
    //=============== CONSTANTS ==================
    //============================================
    private final int AVAILABLE_PROCESS_MEMORY = 15000000; //Maximum number of bytes that may be queued for saving
    /**
     * Message codes handled by MainHandler: the first posts the memory callback, the second calls
     * stopSelf, and the last two post the saved and failed callbacks.
     */
    private final int MEMORY_AVAILABLE = 1;
    private final int STOP_SELF = 2;
    private final int SEND_IMAGE_DETAILS = 3;
    private final int SEND_SAVE_ERROR = 4;
    
    /**
     * Only one listener is held: every save, update and memory request replaces it. MainHandler
     * reads it when a message is handled, so a result is delivered to whichever listener is
     * current at that moment.
     */
    private SaveServiceListener mSaveServiceListener;
    /**
     * Starts false and is set to true only by the saving thread. Until onStartCommand has created
     * that thread, the service cannot stop itself.
     */
    private volatile boolean mSaveQueueEmpty;
    /**
     * Set by stopService and cleared again by onStartCommand, so a new start cancels a stop that
     * is still waiting for saves.
     */
    private volatile boolean mStopRequested;

    //========================================
    //=============== DATA ===================
    //========================================
    private final IBinder mBinder = new SaveImageServiceBinder();
    /**
     * Its queue object is also the lock that the MediaStore-thread path uses for the shared byte
     * counter.
     */
    protected StoreImage mStoreImage = new StoreImage();
    /**
     * Created while the service is constructed, so it is bound to the looper of the constructing
     * thread. Every listener callback except those from updateMediaStore runs there.
     */
    private Handler mHandler = new MainHandler();

    //THIS CLASS STORES/SAVES IMAGES IN THE BACKGROUND
    private class StoreImage
    {
        private static final String TAG = "MotoCameraStorage";
        /**
         * FIFO of pending images. It is also the monitor for the byte counter, the
         * memory-notification fields and mSavingThread, and the object the saving thread waits on.
         */
        private LinkedList<ImageContainer> mImageQueue = new LinkedList<ImageContainer>();
        private String mPicExtension = ".jpg";
        private Thread mSavingThread;
        /**
         * Armed by updateOnMemoryAvailable and disarmed when the notification is sent. The two
         * fields below hold the request it was armed for.
         */
        private boolean mSendAvailableMemoryUpdate;
        private int mAvailableMemoryPicSize;
        private int mAvailableMemoryNumPics;
        /**
         * Bytes of JPEG data accepted but not yet saved, from both save paths. Each path adds its
         * bytes when a save is accepted and subtracts them after the attempt, whether or not the
         * save succeeded.
         */
        private int mCurrentMemoryUsed;
        /**
         * Volatile because cleanup clears it from the caller's thread while the saving thread
         * reads it.
         */
        private volatile boolean mKeepThreadRunning = true;

        final private Context mContext = CameraApp.getInstance();
        final private ContentResolver mContentResolver = mContext.getContentResolver();


        private StoreImage()
        {
        }

        /**
         * Starts the single saving thread unless one is still alive. It is called from
         * onStartCommand, so repeated starts do not create a second drainer.
         */
        private void createThread()
        {
            boolean threadRunning;
            synchronized(mImageQueue)
            {
                // Set under the lock before the liveness check. A thread still in its loop then
                // keeps running, while one that has already decided to exit has cleared
                // mSavingThread, so a new thread is created.
                mKeepThreadRunning = true;
                threadRunning = mSavingThread != null && mSavingThread.getState() != Thread.State.TERMINATED;
            }
            if(threadRunning)
                Log.e(TAG, "Attempt to create a thread when it already exists!");
            else
            {
                if(Util.DEBUG)
                    Log.d(TAG, "Creating Thread");

                mSavingThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        boolean queueEmpty;
                        boolean keepRunning;
                        if(Util.DEBUG)
                            Log.d(TAG, "Saving Thread: " + mKeepThreadRunning);
                        // Each pass either waits on an empty queue or takes one image. It then
                        // releases that image's bytes and decides whether to loop again.
                        do
                        {
                            boolean sendAvailableMemoryUpdate = false;
                            ImageContainer currentImage = null;
                            synchronized(mImageQueue)
                            {
                                // On an empty queue, an armed memory notification is sent without
                                // the size test in takeAvailableMemoryUpdate. After the wait ends,
                                // currentImage is still null, so the pass only rechecks and loops.
                                if(mImageQueue.isEmpty())
                                {
                                    try
                                    {
                                        // Runs while the lock is held and may post STOP_SELF if a
                                        // stop is already pending.
                                        setQueueEmptyStatus(true);

                                        if(mSendAvailableMemoryUpdate)
                                        {
                                            sendAvailableMemoryUpdate = true;
                                            mSendAvailableMemoryUpdate = false;
                                        }

                                        if(Util.DEBUG)
                                            Log.d(TAG, "Saving Thread waiting");
                                        // Releases the lock until saveImage or cleanup calls
                                        // notify. A spurious wakeup just runs an empty pass.
                                        mImageQueue.wait();
                                    }
                                    catch(InterruptedException ignored)
                                    {
                                        if(Util.DEBUG)
                                            Log.d(TAG, "Saving Thread interrupted");
                                        // An interrupt ends the loop at once. The code after the
                                        // loop still reports the queue as empty.
                                        break;
                                    }
                                }
                                else
                                {
                                    if(Util.DEBUG)
                                        Log.d("MotoCameraKPI", "about to retrieve image from queue");
                                    // Takes the head of the queue, so images are saved in the
                                    // order they were queued.
                                    currentImage = mImageQueue.poll();
                                }
                                if(Util.DEBUG)
                                    Log.d("MotoCameraKPI", "image retrieved from queue");
                            }

                            if(currentImage != null)
                            {
                                // Runs outside the lock, so saveImage and canSave are not blocked
                                // during file and provider I/O.
                                CameraData data = addImage(currentImage.getPath(), currentImage.getTitle(),
                                        currentImage.getImage(), currentImage.getDate(),
                                        currentImage.getLocation(), currentImage.getOrientation());
                                // A null result, from a failed write or a failed insert, sends no
                                // message on this path: the listener hears of neither success nor
                                // failure.
                                if(data != null)
                                {
                                    mHandler.sendMessage(mHandler.obtainMessage(SEND_IMAGE_DETAILS, data));
                                }
                            }

                            synchronized(mImageQueue)
                            {
                                if(currentImage != null)
                                {
                                    // Example: with 3,000,000 bytes queued as one image, the
                                    // counter returns to 0 after that image's save, even if the
                                    // save failed.
                                    mCurrentMemoryUsed -= currentImage.getImage().length;
                                    if (Util.DEBUG)
                                        Log.v(TAG, "constructor thread - mCurrentMemoryUsed:" + mCurrentMemoryUsed + "  queue size:" + mImageQueue.size());
                                }

                                //This allows us to update the available memory if we have plenty of memory remaining after saving a picture
                                if (takeAvailableMemoryUpdate())
                                    sendAvailableMemoryUpdate = true;
                            }

                            // Called outside the lock; it only posts a message to the main
                            // handler.
                            if(sendAvailableMemoryUpdate)
                                onMemoryAvailable();

                            synchronized(mImageQueue)
                            {
                                queueEmpty = mImageQueue.isEmpty(); //Check this again to make sure something else isn't adding to the queue
                                keepRunning = mKeepThreadRunning || !queueEmpty;
                                // Cleared under the same lock that createThread checks, so a new
                                // thread can be started at once. The identity check stops an old
                                // thread from clearing its successor.
                                if(!keepRunning && mSavingThread == Thread.currentThread())
                                    mSavingThread = null;
                            }

                            if(Util.DEBUG)
                                Log.d(TAG, "queueEmpty:" + queueEmpty);

                        } while(keepRunning); //Keep the thread running if mKeepThreadRunning == true OR (mKeepThreadRunning == false AND the queue isn't empty)

                        if(Util.DEBUG)
                            Log.d(TAG, "loop exited");

                        // Reports an empty queue once more on exit, so a pending stop is checked
                        // again after the thread ends.
                        setQueueEmptyStatus(true);
                    }
                });

                mSavingThread.start();
            }
        }

        /**
         * Asks the saving thread to stop once the queue is drained. It returns without waiting,
         * and queued images are still saved.
         */
        private void cleanup()
        {
            if(Util.DEBUG)
                Log.v(TAG, "cleanup entered");

            //Keep the thread running until the LinkedList is empty, then exit
            mKeepThreadRunning = false;

            //Wake the waiting thread so it can finish
            synchronized(mImageQueue)
            {
                // Only the saving thread waits on this monitor, so notify wakes it. If the thread
                // is busy instead, the flag is read at the end of its current pass.
                mImageQueue.notify();
            }

            if(Util.DEBUG)
                Log.v(TAG, "cleanup exited");
        }

        /**
         * Queues bytes for the saving thread. The path is saveDirectory, a separator, the
         * date-based title and ".jpg".
         */
        private void saveImage(byte[] jpeg, long date, String saveDirectory, Location location, int orientation)
        {
            if(Util.DEBUG)
                Log.d("MotoCameraKPI", "save image entered");
            final String title = Util.getImageTitle(date);

            synchronized(mImageQueue)
            {
                // The container keeps a reference to the array, not a copy, so the caller must not
                // refill it until this image is saved.
                mImageQueue.add(new ImageContainer(createPicturePath(saveDirectory, title), title, jpeg, date, location, orientation));

                // Marked non-empty under the lock before notify, so stopOurService cannot see an
                // empty queue while this image waits.
                setQueueEmptyStatus(false);

                // Charged at queue time, so canSave sees the image before it is written.
                mCurrentMemoryUsed += jpeg.length;
                if (Util.DEBUG)
                    Log.v(TAG, "saveImage - mCurrentMemoryUsed:" + mCurrentMemoryUsed + "  queue size:" + mImageQueue.size());

                //There is now something to process, notify the waiting thread
                mImageQueue.notify();
            }
            if(Util.DEBUG)
                Log.d("MotoCameraKPI", "save image exited");
        }

        /**
         * True only when the free budget strictly exceeds imageSize times numPics.
         */
        private boolean canSave(int imageSize, int numPics)
        {
            if(Util.DEBUG)
                Log.d("MotoCameraKPI", "can Save entered");
            boolean canSave = false;
            synchronized(mImageQueue)
            {
                if (Util.DEBUG)
                    Log.v(TAG, "canSave - mCurrentMemoryUsed:" + mCurrentMemoryUsed);

                // Example: 12,000,000 bytes used and a request for 3 pictures of 1,000,000 bytes
                // leaves 3,000,000 bytes free, which is not greater than 3,000,000, so the answer
                // is false.
                if ((AVAILABLE_PROCESS_MEMORY - mCurrentMemoryUsed) > (imageSize * numPics))
                    canSave = true;
            }

            if(Util.DEBUG)
                Log.d("MotoCameraKPI", "can Save exited");
            return canSave;
        }

        /**
         * Arms a single notification. A later call replaces the size and count of an earlier one
         * that has not fired.
         */
        private void updateOnMemoryAvailable(int imageSize, int numPics)
        {
            synchronized(mImageQueue)
            {
                mAvailableMemoryPicSize = imageSize;
                mAvailableMemoryNumPics = numPics;
                mSendAvailableMemoryUpdate = true;
            }
        }

        /**
         * Called holding mImageQueue. True once, when the notification is armed and there is room
         * for the pictures it asked about; the notification is then disarmed.
         */
        private boolean takeAvailableMemoryUpdate()
        {
            // Example: armed for 2 pictures of 4,000,000 bytes with 8,000,000 bytes used,
            // 7,000,000 bytes are free, so it stays armed. Once a 2,000,000-byte save drops usage
            // to 6,000,000, 9,000,000 is greater than 8,000,000, so it returns true.
            if (mSendAvailableMemoryUpdate && ((AVAILABLE_PROCESS_MEMORY - mCurrentMemoryUsed) > (mAvailableMemoryPicSize * mAvailableMemoryNumPics)))
            {
                mSendAvailableMemoryUpdate = false;
                return true;
            }
            return false;
        }

            /**
             * Holds one queued capture for the saving thread.
             */
            private class ImageContainer
            {
                private String mPath;
                private String mTitle;
                private byte[] mJpeg;
                private long mDate;
                private Location mLocation;
                private int mOrientation;
    
                private ImageContainer(String path, String title, byte[] jpeg, long date, Location location, int orientation)
                {
                    mPath = path;
                    mTitle = title;
                    mJpeg = jpeg;
                    mDate = date;
                    
                    // The location is copied, so later changes to the caller's Location do not
                    // reach the saved row. A null location stays null.
                    if (location != null) mLocation = new Location(location);
                    
                    mOrientation = orientation;
                }
    
                private byte[] getImage()
                {
                    return mJpeg;
                }
    
                private String getPath()
                {
                    return mPath;
                }
                
                private String getTitle()
                {
                    return mTitle;
                }    
                
                private long getDate()
                {
                    return mDate;
                }
                
                private Location getLocation()
                {
                    return mLocation;
                }
                
                private int getOrientation()
                {
                    return mOrientation;
                }
            }
    
        //Used to create a save path from both the pic location and the title
        private String createPicturePath(String picturePath, String title)
        {
            // Example: "dir" and title "T" give "dir" + File.separator + "T.jpg".
            return picturePath + File.separator + title + mPicExtension;
        }
        
        /**
         * Writes the file, inserts the MediaStore row, moves the file to the one the row names,
         * scans and broadcasts. A write failure returns null before any later step; an insert
         * failure still scans and broadcasts, with a null Uri, and returns null.
         */
        private CameraData addImage(String picturePath, String title, byte[] jpeg, long date, Location location, int orientation)
        {
            if(Util.DEBUG)
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.SAVE_IMAGE_FILE);
            String path = picturePath;
            Uri uri = null;
            Uri capturedUri = null;

            // Save the image
            FileOutputStream out = null;
            File imageFile = new File(picturePath);
            // The result of mkdirs is ignored. If the directory still cannot be used, the stream
            // constructor throws and addImage returns null.
            imageFile.getParentFile().mkdirs();
            try
            {
                out = new FileOutputStream(path);
                out.write(jpeg);
            }
            catch(Exception e)
            {
                if(Util.DEBUG)
                    Log.e(TAG, "Failed to write image", e);
                // The finally block still runs after this return and closes any opened stream.
                return null;
            }
            finally
            {
                try
                {
                    if(out != null)
                        out.close();
                }
                catch(Exception e)
                {
                    if(Util.DEBUG)
                        Log.e(TAG, "Failed to close output stream", e);
                }
            }
            if(Util.DEBUG)
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.SAVE_IMAGE_FILE);
            if(Util.DEBUG)
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.SAVE_IMAGE_DB);

            // MediaStore
            final ContentValues cpVals = new ContentValues(5);
            cpVals.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            cpVals.put(MediaStore.Images.Media.DATA, path);
            cpVals.put(MediaStore.Images.Media.TITLE, title);
            cpVals.put(MediaStore.Images.Media.SIZE, jpeg.length);
            cpVals.put(MediaStore.Images.Media.DATE_TAKEN, date);
            cpVals.put(MediaStore.Images.Media.ORIENTATION, orientation);
            if (location != null) 
            {
                cpVals.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
                cpVals.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
            }

            try
            {
                // The values are converted first, so the provider gets a display name and a
                // relative folder instead of the path.
                uri = mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, toMediaStoreValues(cpVals));
                if(Util.DEBUG)
                    CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.SAVE_IMAGE_DB);
                // Set only when insert returned without throwing; it is still null if insert
                // returned null.
                capturedUri = uri;
            }
            catch(Throwable tr)
            {
                if(Util.DEBUG)
                    Log.e(TAG, "Failed to write MediaStore" + tr);
            }

            // With a null uri the file stays at its written path.
            path = moveToRowFile(mContext, uri, path);
            // The scan uses the final path, after any move.
            MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);

            //Tell intent receivers that a new picture was just taken
            mContext.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
            // Both broadcasts are sent even when the insert failed, carrying the same, possibly
            // null, Uri.
            mContext.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));

            //Type 0 marks an image
            return (capturedUri == null) ? null : new CameraData(capturedUri, path, date, 0);
        }
    }

    //============================================================
    //=============== CAPTURED MEDIA (MediaStoreThread) ==========
    //============================================================
    private MediaStoreThread mMediaStoreThread;
    /**
     * Created lazily by getMediaStoreHandler and read in onDestroy, both under the service's own
     * monitor.
     */
    private Handler mMediaStoreHandler;
    /**
     * Runnables posted to the MediaStore thread that have not finished. Each is counted before it
     * is posted, and stopOurService waits for zero.
     */
    private final AtomicInteger mPendingSaves = new AtomicInteger();

    /**
     * The MediaStore thread starts with the first save and runs saves and media store updates one
     * at a time, in order.
     */
    private synchronized Handler getMediaStoreHandler()
    {
        if(mMediaStoreHandler == null)
        {
            mMediaStoreThread = new MediaStoreThread();
            mMediaStoreThread.start();
            // The handler is bound to the thread's looper, so posted runnables run there one after
            // another, in posting order.
            mMediaStoreHandler = new Handler(mMediaStoreThread.getLooper());
        }
        return mMediaStoreHandler;
    }

    /**
     * Answers as canSave does; when there is no room, the listener is told once there is.
     */
    protected boolean canSave(int imageSize, int numPics, SaveServiceListener listener)
    {
        // Example: when a request for 2 pictures does not fit, the listener becomes current and
        // the notification is armed for exactly that size and count.
        final boolean canSave = canSave(imageSize, numPics);
        if(!canSave && listener != null)
            setAvailableMemoryListener(imageSize, numPics, listener);
        return canSave;
    }

    /**
     * Queues a captured JPEG: it is written to the file its capture record names (or to the
     * caller's output Uri), added to the media store with its EXIF data, and reported to the
     * listener on this service's thread.
     */
    protected void saveImage(final CapturedImageMediaData data, final boolean duringCapture,
            SaveServiceListener listener)
    {
        // Replaces the listener for every pending callback, including those of earlier saves.
        mSaveServiceListener = listener;
        // The buffer's backing array is written whole, and its length is what gets charged.
        final byte[] jpeg = data.getByteBuffer().array();
        synchronized(mStoreImage.mImageQueue)
        {
            // Charged under the queue's lock, so canSave and the saving thread see these bytes
            // too.
            mStoreImage.mCurrentMemoryUsed += jpeg.length;
        }
        // Counted before posting, so a stop check on another thread cannot see zero while this
        // save waits in the handler queue.
        mPendingSaves.incrementAndGet();
        getMediaStoreHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the MediaStore thread, after every save posted earlier.
                final CameraData saved = storeCapturedImage(data, jpeg);
                // Analytics are logged on the main handler's thread, and only for a successful
                // save whose capture record asks for it.
                if(saved != null && data.getCaptureRecord().mAnalyticsLog)
                    mHandler.post(() -> CameraApp.getInstance().getAnalytics().logPostCapture(data));
                // Decremented before the final stop check below, so that check can see this save
                // as finished.
                mPendingSaves.decrementAndGet();
                boolean sendAvailableMemoryUpdate;
                synchronized(mStoreImage.mImageQueue)
                {
                    mStoreImage.mCurrentMemoryUsed -= jpeg.length;
                    // The bytes are released and the notification is tested under one lock, as the
                    // saving thread does.
                    sendAvailableMemoryUpdate = mStoreImage.takeAvailableMemoryUpdate();
                }
                if(sendAvailableMemoryUpdate)
                    onMemoryAvailable();
                // A failure is reported with a CameraData built from the requested file name,
                // because there is no media store row to point to.
                if(saved != null)
                    mHandler.obtainMessage(SEND_IMAGE_DETAILS, saved).sendToTarget();
                else
                    mHandler.obtainMessage(SEND_SAVE_ERROR, new CameraData(data.getFileName(),
                            data.getFileName().getPath(), data.getDate(), 0)).sendToTarget();
                // Lets a stop requested during this save complete once nothing else is pending.
                stopOurService();
            }
        });
    }

    /**
     * Runs on the MediaStore thread. Returns null when the file or the media store row could not
     * be written.
     */
    private CameraData storeCapturedImage(CapturedImageMediaData data, byte[] jpeg)
    {
        final Context context = CameraApp.getInstance();
        // EXIF processing is done first, before either write path runs.
        data.processExif();

        final Uri extraOutput = data.getExtraOutputUri();
        // When the caller gave an output Uri, the bytes go there only: no media store row, no scan
        // and no broadcast. That Uri becomes the final one.
        if(extraOutput != null)
        {
            OutputStream out = null;
            try
            {
                out = context.getContentResolver().openOutputStream(extraOutput);
                out.write(jpeg);
            }
            catch(Exception e)
            {
                Log.e(TAG, "Failed to write image to " + extraOutput, e);
                return null;
            }
            finally
            {
                Util.closeSilently(out);
            }
            data.setFinalFileUri(extraOutput);
            return new CameraData(extraOutput, extraOutput.getPath(),
                    data.getDate(), 0, data.getOrientation(), getSaveExtras(data));
        }

        File file = new File(data.getFileName().getPath());
        // A capture named in the same second and saved since took the name: this one takes the next
        if(file.exists())
            file = new File(Storage.createFileName(data.getShotType().getStorageType(),
                    Uri.fromFile(file.getParentFile()), data.getDate()).getPath());
        // A failed mkdirs shows up as an exception from the stream constructor, which returns
        // null.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(file);
            out.write(jpeg);
        }
        catch(Exception e)
        {
            Log.e(TAG, "Failed to write image " + file, e);
            return null;
        }
        finally
        {
            Util.closeSilently(out);
        }
        final String name = file.getName();
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // The title is the file name without its extension. Example: "IMG_1.jpg" gives "IMG_1".
        values.put(MediaStore.Images.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.SIZE, jpeg.length);
        values.put(MediaStore.Images.Media.DATE_TAKEN, data.getDate());
        values.put(MediaStore.Images.Media.ORIENTATION, data.getOrientation());
        final Location location = data.getGpsLocation();
        if(location != null)
        {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }
        final Metadata metadata = data.getMetadata();
        final ExifSubIFDDirectory exif = (metadata == null) ? null
                : metadata.getDirectory(ExifSubIFDDirectory.class);
        // Width and height are put only when both tags exist. If reading the height throws after
        // the width was put, the row keeps the width alone.
        if(exif != null && exif.containsTag(ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH)
                && exif.containsTag(ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT))
        {
            try
            {
                values.put(MediaStore.Images.Media.WIDTH,
                        exif.getInt(ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH));
                values.put(MediaStore.Images.Media.HEIGHT,
                        exif.getInt(ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT));
            }
            catch(MetadataException e)
            {
                if(Util.DEBUG)
                    Log.d(TAG, "no image size in EXIF", e);
            }
        }

        final Uri uri = insertIntoMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                toMediaStoreValues(values));
        // Without a row, null is returned and the file already written stays on disk.
        if(uri == null)
            return null;
        // The final Uri recorded on the capture names the file the row points to, after any move.
        file = new File(moveToRowFile(context, uri, file.getAbsolutePath()));
        data.setFinalFileUri(Uri.fromFile(file));

        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        context.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
        context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));

        // The result carries the row Uri and final path, with type 0 for an image.
        return new CameraData(uri, file.getAbsolutePath(), data.getDate(), 0,
                data.getOrientation(), getSaveExtras(data));
    }

    /**
     * The media store takes no file path (_data) from an app: a new row names its file by display
     * name and its folder, the camera folder, relative to the storage volume.
     */
    private static ContentValues toMediaStoreValues(ContentValues values)
    {
        // Works on a copy, so the caller's values keep their DATA path; updateMediaStore relies on
        // this.
        final ContentValues mediaValues = new ContentValues(values);
        final String path = mediaValues.getAsString(MediaStore.MediaColumns.DATA);
        mediaValues.remove(MediaStore.MediaColumns.DATA);
        // Example: DATA "/a/b/T.jpg" gives display name "T.jpg" unless a display name was already
        // set, as storeCapturedImage does.
        if(path != null && !mediaValues.containsKey(MediaStore.MediaColumns.DISPLAY_NAME))
            mediaValues.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        // Every converted row, whether image or video, goes into the same camera folder.
        mediaValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                Storage.DCIM_DIR + Storage.CAMERA + File.separator);
        return mediaValues;
    }

    /**
     * The media store names a new row's file itself: the capture moves there. Returns the path of
     * the file that holds the capture, the given one when there is no row or the move fails.
     */
    private static String moveToRowFile(Context context, Uri row, String path)
    {
        if(row == null)
            return path;
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(row,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // With no cursor, no row or no DATA value, the capture stays where it was written.
            if(cursor == null || !cursor.moveToFirst() || cursor.getString(0) == null)
                return path;
            final File named = new File(cursor.getString(0));
            named.getParentFile().mkdirs();
            // No move is needed when the paths match. If renameTo fails, the original path is
            // returned and the row still names the other file.
            return (named.getPath().equals(path) || new File(path).renameTo(named)) ? named.getPath() : path;
        }
        finally
        {
            Util.closeSilently(cursor);
        }
    }

    /**
     * Extras sent with a saved image: the capture's sequence id and whether it was a best-shot
     * snap.
     */
    private static Bundle getSaveExtras(CapturedImageMediaData data)
    {
        final Bundle extras = new Bundle();
        extras.putInt("SEQ_ID", data.getCaptureRecord().mSeqId);
        extras.putBoolean("BEST_SHOT",
                BgProcessCallbackListener.SnapType.BEST_SHOT == data.getSnapType());
        return extras;
    }

    /**
     * Inserts through the MediaStore thread's provider client; a client that died is acquired
     * again once. Without a client the content resolver is used.
     */
    private Uri insertIntoMediaStore(Uri table, ContentValues values)
    {
        // On DeadObjectException the thread reconnects and the insert is retried once. Anything
        // thrown by the retry, or by a first attempt that fails another way, is logged and gives
        // null.
        final ContentProviderClient client = mMediaStoreThread.getContentClient();
        try
        {
            if(client == null)
                return CameraApp.getInstance().getContentResolver().insert(table, values);
            try
            {
                return client.insert(table, values);
            }
            catch(DeadObjectException e)
            {
                mMediaStoreThread.reconnectContentClient();
                return mMediaStoreThread.getContentClient().insert(table, values);
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "Failed to write MediaStore", e);
            return null;
        }
    }

    /**
     * Adds or updates a video's media store row on the caller's thread.
     */
    public Uri updateMediaStoreSync(int saveId, Uri uri, ContentValues values,
            SaveServiceListener listener)
    {
        // saveId is not used. The listener is called directly on the caller's thread, not through
        // MainHandler.
        return updateMediaStore(uri, values, listener);
    }

    /**
     * Adds or updates a video's media store row on the MediaStore thread.
     */
    public void updateMediaStoreAsync(final int saveId, final Uri uri, final ContentValues values,
            final SaveServiceListener listener)
    {
        // Counted before posting, like a captured image save. Here the listener is called on the
        // MediaStore thread.
        mPendingSaves.incrementAndGet();
        getMediaStoreHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                updateMediaStore(uri, values, listener);
                mPendingSaves.decrementAndGet();
                stopOurService();
            }
        });
    }

    /**
     * Saves still waiting to be written, of both queues.
     */
    public int getSaveQueueSize()
    {
        synchronized(mStoreImage.mImageQueue)
        {
            // Read under the queue's lock. An image the saving thread has already taken from the
            // queue is no longer counted.
            return mPendingSaves.get() + mStoreImage.mImageQueue.size();
        }
    }

    //Inserts or updates a video entry in the media store
    public Uri updateMediaStore(Uri uri, ContentValues values, SaveServiceListener listener)
    {
        boolean videoInMediaStore = false;
        String path;

        // A content: Uri means the row already exists and is updated. A null Uri or any other
        // scheme inserts a new row.
        if(uri != null && uri.toString().startsWith("content:"))
            videoInMediaStore = true;

        final Uri videoTable = Uri.parse("content://media/external/video/media");

        Uri currentVideoUri = null;
        final Context context = CameraApp.getInstance();
        if(!videoInMediaStore)
        {
            try
            {
                // Only a new row has its values converted, and the new-video broadcast is sent
                // even if insert returned null.
                currentVideoUri = context.getContentResolver().insert(videoTable, toMediaStoreValues(values));
                //Tell intent receivers that a new video was just taken
                context.sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", currentVideoUri));
            }
            catch(Exception e)
            {
                currentVideoUri = null;
            }
            finally
            {
                if(Util.DEBUG)
                    Log.v(TAG, "Current video URI: " + currentVideoUri);
            }
        }
        else
        {
            try
            {
                // An update passes the values unchanged. Only a NullPointerException is turned
                // into a null result here.
                context.getContentResolver().update(uri, values, null, null);
                currentVideoUri = uri;
            }
            catch(NullPointerException e)
            {
                currentVideoUri = null;
            }
            finally
            {
                if(Util.DEBUG)
                    Log.v(TAG, "Current video URI: " + currentVideoUri);
            }
        }

        // DATA must be present in values, or this line throws. It remains present because the
        // conversion worked on a copy.
        path = values.get(MediaStore.Video.Media.DATA).toString();
        // Only a newly inserted row may name a different file, so only then is the video moved.
        if(!videoInMediaStore)
            path = moveToRowFile(context, currentVideoUri, path);
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);

        mSaveServiceListener = listener;
        if(currentVideoUri != null)
        {
            //Type 1 marks a video
            CameraData data = new CameraData(currentVideoUri, path,
                    values.containsKey(MediaStore.Video.Media.DATE_TAKEN)
                            ? values.getAsLong(MediaStore.Video.Media.DATE_TAKEN) : 0L, 1);
            // The listener is called only when a row exists; a failed insert or update returns
            // null with no callback.
            mSaveServiceListener.onFileSaved(data);
        }
        return currentVideoUri;
    }

    protected class SaveImageServiceBinder extends Binder
    {
        /**
         * Gives a bound client in the same process direct access to the service's methods.
         */
        SaveImageService getService()
        {
            return SaveImageService.this;
        }
    }

    //====================================================
    //=============== MODULE LIFECYCLE ===================
    //====================================================
    @Override
    public IBinder onBind(Intent intent)
    {
        if(Util.DEBUG)
            Log.v(TAG, "onBind with intent:" + intent);
        return mBinder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        if(Util.DEBUG)
            Log.v(TAG, "onCreate called:" + this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(Util.DEBUG)
            Log.v(TAG, "onStartCommand called with intent:" + intent + "  flags:" + flags + "  startId:" + startId);
        // A new start cancels a pending stop and makes sure the saving thread is running.
        mStopRequested = false;
        mStoreImage.createThread();
        // START_STICKY asks the system to restart the service if its process is killed.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        super.onUnbind(intent);
        if(Util.DEBUG)
            Log.v(TAG, "onUnbind called");
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Drops queued messages, so listener callbacks and STOP_SELF messages not yet handled are
        // lost.
        if(mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        // The saving thread still drains its queue after the service is destroyed.
        mStoreImage.cleanup();
        synchronized(this)
        {
            // quitSafely lets runnables already due on the MediaStore thread run before its looper
            // ends.
            if(mMediaStoreHandler != null)
                mMediaStoreHandler.getLooper().quitSafely();
        }

        if(Util.DEBUG)
            Log.v(TAG, "onDestroy called:" + this);
    }

    /**
     * The flag must be set before stopOurService; if images are still queued, the stop is posted
     * later by the saving thread when it finds the queue empty, or by the MediaStore thread when
     * its last pending save is done.
     */
    protected void stopService()
    {
        if(Util.DEBUG)
            Log.v(TAG, "stopService called");
        // Set before cleanup and the stop check, so every later check sees the request.
        mStopRequested = true;
        mStoreImage.cleanup();
        stopOurService();
    }

    //==============================================
    //=============== CALLBACKS ====================
    //==============================================

    protected void saveImage(byte[] jpeg, long date, String saveDirectory, Location location, int orientation, SaveServiceListener listener)
    {
        mSaveServiceListener = listener;
        // The listener is replaced before the image is queued, so any callback sent for this image
        // goes to it.
        mStoreImage.saveImage(jpeg, date, saveDirectory, location, orientation);
    }

    protected boolean canSave(int imageSize, int numPics)
    {
        return mStoreImage.canSave(imageSize, numPics);
    }

    public void setAvailableMemoryListener(int imageSize, int numPics, SaveServiceListener listener)
    {
        mSaveServiceListener = listener;
        // Arms the notification for the given size and count and makes this listener current.
        mStoreImage.updateOnMemoryAvailable(imageSize, numPics);
    }

    private void onMemoryAvailable()
    {
        // Only the message code matters; the arguments and object are not read.
        mHandler.sendMessage(mHandler.obtainMessage(MEMORY_AVAILABLE, 0, 0, 0));
    }

    private void setQueueEmptyStatus(boolean emptyQueue)
    {
        if(Util.DEBUG)
            Log.v(TAG, "setQueueEmptyStatus: " + emptyQueue);
        mSaveQueueEmpty = emptyQueue; //Set to false when an image is queued, and to true when the saving thread finds the queue empty or exits

        // Each time the queue is reported empty, a pending stop is checked again.
        if(mSaveQueueEmpty)
            stopOurService();
    }

    private void stopOurService()
    {
        if(Util.DEBUG)
            Log.v(TAG, "stopOurService: " + mStopRequested);
        if(Util.DEBUG)
            Log.v(TAG, "stopOurService: " + mSaveQueueEmpty);
        // The caller's, the saving and the MediaStore thread can each reach this, so STOP_SELF may
        // be posted more than once.
        if(mStopRequested && mSaveQueueEmpty && mPendingSaves.get() == 0)
        {
            // Handled on the main handler's thread, where stopSelf is called.
            mHandler.sendMessage(mHandler.obtainMessage(STOP_SELF, 0, 0, 0));
        }
    }

    /**
     * Runs on the looper of the thread that constructed the service and calls whichever listener
     * is current then. A listener must have been set before any of these messages arrive.
     */
    private class MainHandler extends Handler
    {
        public void handleMessage(Message msg)
        {
            if(Util.DEBUG)
                Log.v(TAG, "msg.what: " + msg.what);
            switch(msg.what)
            {
                case MEMORY_AVAILABLE:
                    // Sent once per arming, either from the saving thread or after a
                    // MediaStore-thread save.
                    mSaveServiceListener.onMemoryAvailable(); //Notify listeners that memory is available
                    break;
                case STOP_SELF:
                    stopSelf();
                    break;
                case SEND_IMAGE_DETAILS:
                    mSaveServiceListener.onFileSaved((CameraData) msg.obj);
                    break;
                case SEND_SAVE_ERROR:
                    mSaveServiceListener.onFileSaveError((CameraData) msg.obj);
                    break;
            }
        }
    }

}
