/*
 * Lets the user apply face filters to one stored photo and save the result. The intent's data URI
 * is looked up in the external image store to get a file path, which is decoded into a downsampled
 * bitmap (mRawImage), shown with save and discard buttons and an OnFaceFilterController view. The
 * bitmap goes to ArcsoftServiceClient, which returns filtered pixel buffers that are copied into
 * mLastModifiedImg. Control runs through FilterHandler messages (face count, filter change,
 * delayed controller unlock, save progress) and through touch-up events that move the effect.
 * mPausing is shared by every path and, once set, makes the activity finish.
 */
package com.motorola.Camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.motorola.Camera.View.Control.OnFaceFilterController;

import java.io.File;
import java.nio.ByteBuffer;

public class CameraFaceFilter extends Activity implements View.OnClickListener {

    public static final String TAG = "CameraFaceFilter";

    public OnFaceFilterController mController = null;

    /**
     * Starts at 0, the value of Configuration.ORIENTATION_UNDEFINED, so initView works out the
     * orientation from the display size before initController hands it to the controller.
     */
    private int mConfig_PL = 0; // 1 == Portrait, 2 == landscape
    /**
     * mWidth and mHeight are the size of the decoded bitmap, and every processing call receives
     * them.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * mRealWidth and mRealHeight are the decoded size times the sample size, passed only to
     * initService.
     */
    private int mRealWidth = 0;
    private int mRealHeight = 0;
    /**
     * Index into CameraGlobalType.filterID, read from the controller whenever message 503 arrives.
     */
    private int mCurrentEffect = 0;
    private String mImagePath = null;
    private ArcsoftServiceClient mArcsoftclient = null;
    /**
     * Last filtered output; processFaceEffect and ConvertByte2Bmp write into it when it is
     * non-null instead of allocating, so the image view's bitmap is overwritten in place.
     */
    private Bitmap mLastModifiedImg = null;
    private Bitmap mRawImage;
    private ImageView mCenterView = null;
    /**
     * Created with the activity and passed to both the service client and the controller; all of
     * the flow below is driven by the messages it handles.
     */
    private Handler mHandler = new FilterHandler();
    private ProgressDialog mProgressDlg = null;
    /**
     * Query projection for resolveUri, which reads only the _id and _data columns.
     */
    private String[] imagecols = {
            "_id", "_size", "_data", "title"
    };
    /**
     * Face count from the last detection; it gates touch moves, updateFilter and saveEffects.
     */
    private int mFaceNum = 0;
    private String mLastSavedFile = null;
    /**
     * Set once storage is missing or a media event arrives, and cleared only in onResume when
     * storage is present; while true, the handler finishes on any message and touches are ignored.
     */
    private boolean mPausing = false;

    private Button mSaveBtn = null;
    private Button mDiscardBtn = null;

    /**
     * Must run after resolveIntent, because initService needs mImagePath and the full-size
     * dimensions; onResume calls it again only if onStop has dropped the client.
     */
    private void InitServiceClient() {
        mArcsoftclient = new ArcsoftServiceClient(getApplicationContext(), mHandler);
        mArcsoftclient.initService(mImagePath,mRealWidth, mRealHeight);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Check wheather storage is available
        if (!CameraGlobalTools.hasStorage(true)) {
            CameraGlobalTools.CameraLogv(TAG, " onCreate : finish");
            mPausing = true;
            finish();
        } else {
            // Window features are requested here and only when storage exists, since they must
            // precede setContentView, which initView calls in onStart.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onStart() {
        CameraGlobalTools.CameraLogv(TAG, "onStart");
        // Views, controller and client are built only when a bitmap was decoded; otherwise the
        // activity finishes without ever showing a layout.
        if (resolveIntent()) {
            initView();
            initController();
            InitServiceClient();
        } else {
            finish();
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // listen to sdcard plug in/out event
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addDataScheme("file");
        registerReceiver(mReceiver, filter);

        CameraGlobalTools.CameraLogv(TAG, "onResume");
        // Dismiss the progress dialog
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }

        // Check wheather storage is available
        if (!CameraGlobalTools.hasStorage(true)) {
            CameraGlobalTools.CameraLogv(TAG, " onResume : finish");
            mPausing = true;
            finish();
            super.onResume();
        } else {
            // Keeps the screen on until a CLEAR_SCREEN_DELAY message clears the flag.
            resetScreenTimeout();
            if (mArcsoftclient == null) {
                InitServiceClient();
            }
            mPausing = false;
            super.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Screen-on timeout and unlock messages
        mHandler.removeMessages(CameraGlobalType.CLEAR_SCREEN_DELAY);
        mHandler.removeMessages(516);

        // Dismiss the progress dialog
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
            CameraGlobalTools.CameraLogv(TAG, " Dismiss mProgressDlg");
        }

        // Stop receiving sdcard plugin/plug out events
        unregisterReceiver(mReceiver);

        // Any pause ends the session; the activity is not meant to come back to the foreground.
        finish();

        CameraGlobalTools.CameraLogv(TAG, "Camera:onPause:enter onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        CameraGlobalTools.CameraLogv(TAG, "onStop");
        // The controller is released and set to null, so initController inflates a fresh one if
        // onStart runs again.
        if (mController != null) {
            mController.release();
        }
        mController = null;

        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
            CameraGlobalTools.CameraLogv(TAG, " Dismiss mProgressDlg");
        }

        // Both bitmaps are recycled and the image view's drawable is unbound so no reference to
        // the pixel data is kept.
        if (mRawImage != null) {
            mRawImage.recycle();
            mRawImage = null;
        }
        if (mLastModifiedImg != null) {
            mLastModifiedImg.recycle();
            mLastModifiedImg = null;
        }
        if (mCenterView != null) {
            mCenterView.setImageBitmap(null);
            CameraGlobalTools.unbindDrawable(mCenterView);
        }
        if (mArcsoftclient != null) {
            mArcsoftclient.close();
            // The client's output path is kept after close, before the client reference is
            // dropped.
            mLastSavedFile = mArcsoftclient.getOutputPath();
            mArcsoftclient = null;
        }
        CameraGlobalTools.CameraLogv(TAG, "onStop end");
        super.onStop();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_ff: {
                // Saving needs storage and an active session; keepScreenOn cancels any pending
                // timeout so the screen stays on while the save runs.
                if ((CameraGlobalTools.hasStorage(true)) && (!mPausing)) {
                    keepScreenOn();
                    saveEffects();
                } else {
                    mPausing = true;
                    Toast.makeText(getApplicationContext(), R.string.no_storage, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }

            // Discard finishes immediately and writes nothing.
            case R.id.discard_ff: {
                finish();
            }
            break;
        }
    }

    /**
     * Uses the last path segment of the intent URI as an image id and queries the external images
     * table with "_id IN (?)"; a URI ending in 42 queries with the argument 42. The matching row's
     * _data column becomes mImagePath; with a null URI or no match, mImagePath keeps its previous
     * value.
     */
    private void resolveUri() {
        boolean quit = false;
        Intent intent = getIntent();
        Uri imguri = intent.getData();
        if (imguri == null) {
            CameraGlobalTools.CameraLogv(TAG, "Camera:resolveUri mImgUri is null");
        } else {
            CameraGlobalTools.CameraLogv(TAG, "Camera:resolveUri" + imguri.toString());
            if (imguri != null) {
                String compID = imguri.getLastPathSegment();
                StringBuilder where = new StringBuilder();
                where.append(ImageColumns._ID + " IN " + "(?)");
                Uri u = Media.EXTERNAL_CONTENT_URI;
                ContentResolver cr = getContentResolver();

                if (cr != null && compID != null) {
                    Cursor c = cr.query(u, imagecols, where.toString(), new String[] {
                            compID
                    }, null);
                    if (c != null && c.moveToFirst()) {
                        String DATA = ImageColumns.DATA;
                        String ID = ImageColumns._ID;
                        do {
                            int imageID = c.getColumnIndex(ID);
                            String curID = c.getString(imageID);
                            // compareTo returning 0 is an exact string match; quit stops the loop
                            // so moveToNext is never called on the cursor just closed.
                            if (compID.compareTo(curID) == 0) {
                                mImagePath = c.getString(c.getColumnIndex(DATA));
                                quit = true;
                                c.close();
                            }
                        } while (quit == false && c.moveToNext());
                    }
                    // Closes the cursor when no row matched, since the loop closes it only on a
                    // match.
                    if (c != null && !quit) {
                        c.close();
                    }
                }
            }
        }
    }

    private boolean resolveIntent() {
        Intent intent = getIntent();
        resolveUri();
        // The extra defaults to 1, and makeBmpImageFromFile raises any value of 1 or less to 2.
        int samplesize = intent.getIntExtra("sampleSize", 1);
        makeBmpImageFromFile(samplesize);
        return mRawImage != null;
    }

    private void initView() {
        setContentView(R.layout.transform_post_panel);
        mCenterView = (ImageView) findViewById(R.id.camera_detail);
        mCenterView.setVisibility(View.VISIBLE);
        LinearLayout btnLayout = (LinearLayout) findViewById(R.id.rightset);
        btnLayout.setVisibility(View.VISIBLE);

        mSaveBtn = (Button) btnLayout.findViewById(R.id.save_ff);
        mSaveBtn.setOnClickListener(this);
        mSaveBtn.setVisibility(View.VISIBLE);
        mDiscardBtn = (Button) btnLayout.findViewById(R.id.discard_ff);
        mDiscardBtn.setOnClickListener(this);
        mDiscardBtn.setVisibility(View.VISIBLE);

        btnLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        // A 480-wide, 854-high display gives portrait, because the height exceeds the width.
        if (mConfig_PL == Configuration.ORIENTATION_UNDEFINED) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int winHeight = display.getHeight();
            int winWidth = display.getWidth();
            mConfig_PL = winHeight > winWidth ? Configuration.ORIENTATION_PORTRAIT
                    : Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    private void initController() {
        LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        RelativeLayout main = (RelativeLayout) findViewById(R.id.main);
        if (mController == null) {
            // inflate with a non-null root attaches the layout to main and returns main, so the
            // controller is found inside main.
            View v = inflate.inflate(R.layout.onfacefiltercontrol, main);
            RelativeLayout r = (RelativeLayout) v;
            mController = (OnFaceFilterController) r.findViewById(R.id.ffcontrol);
            mController.setParams(mConfig_PL, mHandler);
        }
    }

    private void showSaveProgress() {
        // Indeterminate and not cancelable, so the user cannot dismiss it while saving.
        mProgressDlg = ProgressDialog.show(this, null, getText(R.string.saving), true, false);
    }

    private class FilterHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after pausing, without a window or after the controller is
            // released finishes the activity instead of being handled.
            if (!mPausing && getWindow() != null && mController != null) {
                switch (msg.what) {
                    case 502: // face detection

                        if (mArcsoftclient != null && mRawImage != null
                                && mArcsoftclient.getConnected()) {
                            // When detection returns false the unfiltered image is shown; the face
                            // count is then read either way and passed on to the controller.
                            if (!mArcsoftclient.processFaceDetect(mRawImage, mWidth, mHeight)) {
                                mCenterView.setImageBitmap(mRawImage);
                            }
                            mFaceNum = mArcsoftclient.getFaceNum();
                            if (mFaceNum == 0) {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.facefilter_no_face), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            mController.setFaceInfo(mArcsoftclient.getFaceNum());
                        }
                        break;
                    case 518: // saving started
                        showSaveProgress();
                        break;
                    // On success the output path is sent to the media scanner and the activity
                    // finishes; if the client is present but reports a null path, the handler
                    // stops without finishing.
                    case 509: // image saved
                        if (mProgressDlg != null) {
                            mProgressDlg.dismiss();
                            mProgressDlg = null;
                        }
                        CameraGlobalTools.CameraLogv(TAG, "ARCSOFT_SERVICE_SAVED");
                        resetScreenTimeout();

                        // Let the media scanner pick up the saved file
                        if (mArcsoftclient != null) {
                            mLastSavedFile = mArcsoftclient.getOutputPath();
                            if (mLastSavedFile == null)
                                break;
                        }

                        Uri uri = Uri.fromFile(new File(mLastSavedFile));
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        finish();
                        break;
                    // After a failure the activity stays open, so the user can save again or
                    // discard.
                    case 519: // file already exists or save failed
                        if (mProgressDlg != null) {
                            mProgressDlg.dismiss();
                            mProgressDlg = null;
                        }
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.facefilter_fileexist), Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 512:
                        String.format("CHANGED_TOUCHED FACEFILTER");
                        break;
                    case 511:
                        String.format("Point is face area");
                        break;
                    case 510:
                        String.format("Point is Not face area");
                        break;
                    case 503: // filter changed, apply the new effect

                        CameraGlobalTools.CameraLogv(TAG, " View Pos: " + mCenterView.getLeft()
                                + " t:" + mCenterView.getTop());
                        CameraGlobalTools.CameraLogv(TAG, "FACEFILTER_UPDATE");

                        // Locking makes onTouchEvent ignore taps until message 516 unlocks the
                        // controller 200 ms after the new effect is drawn.
                        mController.lock();
                        Drawable d = mCenterView.getDrawable();
                        if (d != null) {
                            // Detaches the old drawable's callback before its bitmap may be
                            // recycled below.
                            d.setCallback(null);
                        }

                        mCurrentEffect = mController.getCurrentFilter();
                        // Recycling and nulling the previous output makes processFaceEffect
                        // allocate a fresh bitmap for the new effect.
                        if (mLastModifiedImg != null) {
                            mLastModifiedImg.recycle();
                            mLastModifiedImg = null;
                            CameraGlobalTools.CameraLogv(TAG, "mLastModifiedImg.recycle");
                        }

                        if (mArcsoftclient != null) {
                            mLastModifiedImg = processFaceEffect();
                            updateFilter();
                            mHandler.sendEmptyMessageDelayed(516, 200);
                        }
                        break;
                    case 516: // unlock the controller
                        CameraGlobalTools.CameraLogv(TAG, "FACEFILTER_unlock");
                        mController.unlock();
                        break;
                    // Ends the keep-screen-on period that resetScreenTimeout started.
                    case CameraGlobalType.CLEAR_SCREEN_DELAY: { // screen-on timeout
                        Window win = getWindow();
                        if (win != null) {
                            win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        break;
                    }
                    default:
                        break;
                }
            } else {
                CameraGlobalTools.CameraLogv(TAG, " handleMessage : finish");
                finish();
            }
        }
    }

    /**
     * The filtered image is shown only when faces were found and an output exists; otherwise the
     * raw image is shown.
     */
    private void updateFilter() {
        if (mFaceNum > 0) {
            if (mLastModifiedImg == null) {
                mCenterView.setImageBitmap(mRawImage);
            } else
                mCenterView.setImageBitmap(mLastModifiedImg);
        } else {
            mCenterView.setImageBitmap(mRawImage);
        }
    }

    /**
     * Effects 3 and 6 go through processEffect with the effect index itself; any other index goes
     * through processLiveEffect with its filterID entry. A null buffer returns null and leaves
     * mLastModifiedImg untouched.
     */
    private Bitmap processFaceEffect() {
        byte[] outputBuf = null;
        Bitmap outBmp = null;
        if (mArcsoftclient == null) {
            return null;
        }
        switch (mCurrentEffect) {
        // These effects use a dedicated processing call
            case 3:
            case 6: {
                outputBuf = mArcsoftclient.processEffect(mCurrentEffect, mRawImage, mWidth, mHeight);
                break;
            }
            default:
                if (mRawImage == null) {
                    CameraGlobalTools.CameraLogv(TAG, "mRawImage is null");
                }
                CameraGlobalTools.CameraLogv(TAG, "processFaceEffect "
                        + Runtime.getRuntime().freeMemory());
                if (mRawImage != null) {
                    outputBuf = mArcsoftclient.processLiveEffect(mRawImage, mWidth, mHeight,
                            CameraGlobalType.filterID[mCurrentEffect]);
                }
                break;
        }
        if (outputBuf == null) {
            return null;
        }
        // RGB_565 uses 2 bytes per pixel, so a 1296 by 972 output needs a buffer of at least
        // 2,519,424 bytes; copyPixelsFromBuffer throws when the buffer is shorter.
        if (mLastModifiedImg == null) {
            outBmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
        } else
            outBmp = mLastModifiedImg;

        int bufLen = outputBuf.length;
        ByteBuffer Buff = ByteBuffer.allocate(bufLen);
        Buff.put(outputBuf, 0, bufLen);
        // copyPixelsFromBuffer reads from the buffer's current position, so it is rewound after
        // the put.
        Buff.position(0);
        outBmp.copyPixelsFromBuffer(Buff);
        CameraGlobalTools.CameraLogv(TAG, "ConvertByte2Bmp free alloc buff "
                + Runtime.getRuntime().freeMemory());

        return outBmp;
    }

    /**
     * Touch-path conversion: the bytes are copied into mLastModifiedImg when it exists, so the
     * view showing it gets the new pixels without a new bitmap.
     */
    private Bitmap ConvertByte2Bmp(byte[] input, int w, int h) {
        Bitmap out;
        if (mLastModifiedImg == null)
            out = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        else
            out = mLastModifiedImg;
        ByteBuffer Buff = ByteBuffer.allocate(input.length);
        Buff.put(input, 0, input.length);
        Buff.position(0);
        out.copyPixelsFromBuffer(Buff);
        CameraGlobalTools.CameraLogv(TAG, "ConvertByte2Bmp free alloc buff");
        return out;
    }

    private void saveEffects() {
        // Saving proceeds only if faces were detected and the client still reports filtered faces;
        // otherwise a no-change toast is shown and the activity finishes. The handler's save cases
        // then show progress and result.
        if (!(mFaceNum > 0 && mArcsoftclient.checkRemainFilteredFace() != 0)) {
            Toast.makeText(getApplicationContext(), R.string.nochange, Toast.LENGTH_SHORT).show();
            finish();
        } else
            mArcsoftclient.saveEffects(mCurrentEffect);
    }

    /**
     * Decodes at a sample size of at least 2. For a 2592 by 1944 file at size 2, the decoded width
     * is 1296 and 1296 times 2 exceeds 600, so mWidth is 1296 and mRealWidth is 2592. For a 320 by
     * 240 file, 160 times 2 is 320, which is not over 600, so the file is decoded again at full
     * size and both sizes are 320 by 240.
     */
    private void makeBmpImageFromFile(int samplesize) {
        int SampleSize;
        if (samplesize > 1) {
            SampleSize = samplesize;
        } else {
            SampleSize = 2;
        }
        CameraGlobalTools.CameraLogv(TAG, "Camera:getFileStreamPath");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = SampleSize;
        Bitmap raw = BitmapFactory.decodeFile(mImagePath, options);

        if (raw != null) {
            if ((options.outWidth * SampleSize) > 600) {
                int outWidth = options.outWidth;
                mWidth = options.outWidth;
                mHeight = options.outHeight;
                mRealWidth = options.outWidth * SampleSize;
                mRealHeight = options.outHeight * SampleSize;

                CameraGlobalTools.CameraLogv(TAG, "SampleSize is " + SampleSize);
                try {
                    mRawImage = Bitmap.createScaledBitmap(raw, mWidth, mHeight, true);
                } catch (OutOfMemoryError e) {
                    CameraGlobalTools.CameraLogv(TAG, " createScaledBitmap OutOfMemoryError");
                    // After an out-of-memory failure mRawImage stays null, so resolveIntent
                    // returns false and onStart also calls finish.
                    finish();
                    return;
                }
                // createScaledBitmap may hand back the source itself
                if (raw != null && raw != mRawImage)
                    raw.recycle();
            } else {
                options.inSampleSize = 1;
                raw = BitmapFactory.decodeFile(mImagePath, options);
                mWidth = options.outWidth;
                mHeight = options.outHeight;
                mRealWidth = options.outWidth;
                mRealHeight = options.outHeight;
                mRawImage = raw;
            }
        }
    }

    private Bitmap getForeBmp() {
        return null;
    }

    private Bitmap getMaskBmp() {
        return null;
    }

    private boolean IsNonMoveEffect() {
        return mCurrentEffect == 3
                || mCurrentEffect == 6
                || mCurrentEffect == 2
                || mCurrentEffect == 5;
    }

    /**
     * Acts only on finger lift, while not pausing, with effect 3 or 6 not active, the controller
     * unlocked and faces present. The tap is mapped to bitmap coordinates and sent to
     * moveFaceEffect. A null result shows the raw image if no filtered face remains and unlocks
     * after 200 ms; otherwise the new pixels are shown and the controller unlocks at once.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        CameraGlobalTools.CameraLogv(TAG, "onTouchEvent " + mPausing);
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (action == MotionEvent.ACTION_UP && !mPausing) {
            if (mCurrentEffect == 3
                    || mCurrentEffect == 6) {
                return super.onTouchEvent(ev);
            }
            if (mController.isLock()) {
                return super.onTouchEvent(ev);
            }
            if (mFaceNum > 0) {
                mController.lock();
                int xOffset = 0;
                // A view narrower than 848 shifts x left by 107 first: with mWidth 1296, a view
                // width of 640 and x of 427, the mapped x is 1296 times 320 divided by 640, which
                // gives 648.
                if (mCenterView.getWidth() < 848)
                    xOffset = 107;

                // Render effect
                float viewLeftOffset = (mWidth * (x - xOffset) / mCenterView.getWidth());
                float viewTopOffset = (mHeight * y / mCenterView.getHeight());
                CameraGlobalTools.CameraLoge(TAG, "ontouch viewLeftOffset: " + viewLeftOffset
                        + "viewTopOffset:" + viewTopOffset);
                byte[] outputBuf = mArcsoftclient.moveFaceEffect((int) viewLeftOffset,
                        (int) viewTopOffset, mRawImage, mWidth, mHeight,
                        CameraGlobalType.filterID[mCurrentEffect]);
                if (outputBuf == null) {
                    if (mArcsoftclient.checkRemainFilteredFace() == 0) {
                        mCenterView.setImageBitmap(mRawImage);
                    }
                    mHandler.sendEmptyMessageDelayed(516, 200);
                    return super.onTouchEvent(ev);
                }
                mLastModifiedImg = ConvertByte2Bmp(outputBuf, mWidth, mHeight);
                updateFilter();
                mHandler.sendEmptyMessage(516);
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Every listed media action ends the session, mounting included. The buttons are hidden so no
     * save or discard can start, and mPausing stops the handler and touches.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            CameraGlobalTools.CameraLogv(TAG, "!!!     MEDIA ACTION IS " + action);
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                    || action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals(Intent.ACTION_MEDIA_EJECT)
                    || action.equals(Intent.ACTION_MEDIA_CHECKING)) {
                mPausing = true;
                CameraGlobalTools.CameraLogv(TAG, "!!!     MEDIA ACTION IS " + action);
                mDiscardBtn.setVisibility(View.INVISIBLE);
                mSaveBtn.setVisibility(View.INVISIBLE);
                finish();
            }
        }
    };

    private void resetScreenTimeout() {
        CameraGlobalTools.resetScreenTimeout(mHandler);
        Window win = getWindow();
        // The screen stays on; message CLEAR_SCREEN_DELAY clears the flag again.
        if (win != null)
            win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Removing the pending CLEAR_SCREEN_DELAY message keeps the screen-on flag set for the length
     * of the save.
     */
    private void keepScreenOn() {
        Window win = getWindow();
        mHandler.removeMessages(CameraGlobalType.CLEAR_SCREEN_DELAY);
        if (win != null)
            win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * A null text is ignored and no toast is shown.
     */
    private void showToast(String text, int duration) {
        if (text != null) {
            Toast t = Toast.makeText(this, text, duration);
            t.show();
        }
    }
    
    /**
     * Returns true without starting any search.
     */
    @Override 
    public boolean onSearchRequested() { 
       return true; 
    } 
}
