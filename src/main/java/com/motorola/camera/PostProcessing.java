/*
 * Shows a just-captured image, or a frame from a captured video, and lets the user retake, accept,
 * cancel or play it. onCreate reads three things from the launching intent: the media Uri from its
 * data, an optional output Uri from EXTRA_OUTPUT, and the media kind parsed from its type.
 * onResume binds the buttons and loads the preview, and finishes with RESULT_CANCELED when no
 * bitmap can be made. The click and back-key handlers set a result and finish. Retake, cancel and
 * back first delete the capture through removeFile, whose method depends on the media kind.
 */
package com.motorola.camera;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.motorola.camera.saving.Storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PostProcessing extends ActivityBase implements View.OnClickListener {
    private static final String TAG = "PostProcessingActivity";

    private ImageView mPostImage;
    private ImageView mRetake;
    private ImageView mAttach;
    private ImageView mCancel;
    // 1 = image, 2 = video
    private int mMimeType = 1;
    /**
     * The captured media from the intent data; it is the source for the preview, the copy,
     * playback and deletion.
     */
    private Uri mInputUri;
    /**
     * Taken from EXTRA_OUTPUT and left null when the intent has no extras; it is read only when an
     * image is accepted.
     */
    private Uri mOutputUri;
    private ImageButton mPlay;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.servicemode_postview);
        mInputUri = getIntent().getData();
        if (getIntent().getExtras() != null) {
            mOutputUri = (Uri) getIntent().getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
        }
        // The intent type holds the media kind as a decimal string, not a MIME type, so it is
        // parsed. Any value other than 1 takes the video branches below.
        mMimeType = Integer.valueOf(getIntent().getType());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are bound on every resume rather than once in onCreate, so the listeners and
        // preview bitmap are set again each time the activity returns.
        initializeViewElements();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Only a BitmapDrawable owns a Bitmap to recycle. The drawable is cleared afterwards so
        // the view never draws a recycled bitmap.
        if (mPostImage.getDrawable() != null
                && mPostImage.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable d = (BitmapDrawable)mPostImage.getDrawable();
            if (d != null) {
                Bitmap bitmap = d.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

        }
        mPostImage.setImageDrawable(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // If we get a cancel message then remove the photo from the
                // MediaStore
                // then cancel
                removeFile(mInputUri);
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
        // Every key-up is reported as handled, so keys other than back get no default handling.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.takenewphoto:
                removeFile(mInputUri);
                // Retake also deletes the capture, but it reports RESULT_OK with no data, while
                // cancel reports RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.selectphoto:
                //copy the photo to the output & remove the original if the output is in the dcim folder
                if (mMimeType == 1){
                    // The result code and intent come from the copy helper rather than being set
                    // here.
                    Util.ReturnResult result = Util.copyMediatoURI(mOutputUri, mInputUri, this, mMimeType);
                    setResult(result.getResult(), result.getResultIntent());
                    if (isInDcimFolder(mOutputUri))
                        removeFile(mInputUri);
                } else {
                    // A video skips the copy, and the input Uri itself is handed back as the
                    // result data.
                    setResult(RESULT_OK, new Intent().setData(mInputUri));
                }
                finish();
                break;
            case R.id.cancelphoto:
                // remove from the MediaStore before exiting
                removeFile(mInputUri);
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.play:
                Intent videoPlay = new Intent(Intent.ACTION_VIEW);
                // The play button is wired only when mMimeType is 2, so this case is reached only
                // for video.
                videoPlay.setDataAndType(mInputUri, "video/*");
                startActivity(videoPlay);
                break;

            default:
                break;
        }
    }

    /**
     * Check if the given Uri is pointing to the file in the dcim folder.
     * @param uri The given uri to be checked
     * @return Boolean true if it is in the dcim folder, false otherwise
     */
    private boolean isInDcimFolder(Uri uri) {

        // A file: Uri gives its path directly. Any other Uri is queried, and the DATA column of
        // the first row is used. If there is no row, no such column, or an
        // IllegalArgumentException, the path stays empty and the result is false.
        String filepath = "";
        Boolean result = false;

        if (uri != null) {
            if (uri.toString().startsWith("file:")) {
                filepath = uri.getPath();
            } else {
                try {
                    Cursor c = getContentResolver().query(uri, null, null, null, null);

                    if (c != null) {
                        try {
                            if (c.moveToFirst()) {
                                int idIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);
                                if (idIndex >= 0) {
                                    filepath = c.getString(idIndex);
                                }
                            }
                        } finally {
                            // Closed in finally so the cursor is released even if reading the
                            // column throws.
                            c.close();
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    if (Util.DEBUG) {
                        Log.e(TAG, "illegal argument" + ex.toString());
                    }
                }
            }
            // getString can return null for a null cell. The test is a plain substring match on
            // Storage.DCIM_DIR anywhere in the path.
            if (filepath != null && filepath.contains(Storage.DCIM_DIR))
                result = true;
        }
        return result;
    }

    private void initializeViewElements() {
        mRetake = (ImageView)findViewById(R.id.takenewphoto);
        mRetake.setOnClickListener(this);
        // For video the retake icon is swapped and the play button is shown; for images both are
        // left as the layout defines them.
        if (mMimeType == 2)
            mRetake.setImageResource(R.drawable.ic_video);
        mAttach = (ImageView)findViewById(R.id.selectphoto);
        mAttach.setOnClickListener(this);

        mCancel = (ImageView)findViewById(R.id.cancelphoto);
        mCancel.setOnClickListener(this);
        if (mMimeType == 2) {
            mPlay = (ImageButton) findViewById(R.id.play);
            mPlay.setOnClickListener(this);
            mPlay.setVisibility(View.VISIBLE);
        }
        mPostImage = (ImageView)findViewById(R.id.postcaptureimg);
        Bitmap bmp = getBitmap();
        if (bmp != null)
            mPostImage.setImageBitmap(bmp);
        else {
            // With no preview the activity ends as cancelled, and the input is not deleted on this
            // path.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Retrieve and return a Bitmap of either an image or a video Frame
     * @return Bitmap, null if cannot retrieve it
     */
    private Bitmap getBitmap() {
        // Any kind other than 1 is treated as video.
        return (1 == mMimeType ? Util.getPostViewfromUri(mInputUri, this) : getVideoBitmap(mInputUri));
    }

    private Bitmap getVideoBitmap(Uri videoUri) {
        Bitmap bitmap = null;
        ParcelFileDescriptor videoPFD = null;
        ContentResolver cr = getContentResolver();

        // The Uri is opened read-only, and a negative time asks the retriever for a representative
        // frame. A missing file or a runtime error is logged and gives null. The retriever and
        // descriptor are released on every path.
        MediaMetadataRetriever mr = new MediaMetadataRetriever();
        try {
            videoPFD = cr.openFileDescriptor(videoUri, "r");
            mr.setDataSource(videoPFD.getFileDescriptor());
            bitmap = mr.getFrameAtTime(-1L);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(PostProcessing.class.getName()).log(Level.SEVERE, null, ex);
        } catch (RuntimeException ex) {
            Logger.getLogger(PostProcessing.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                mr.release();
                if (videoPFD != null)
                    videoPFD.close();
            } catch (IOException ex) {
                Logger.getLogger(PostProcessing.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return bitmap;
    }

    /**
     * Deletes an image always, a video only if it is given by a file uri
     * @param uri to be removed
     */
    private void removeFile(Uri uri) {
        // Image Uris are deleted through the content resolver, while video file: Uris are deleted
        // directly on disk with java.io.File.
        if (1 == mMimeType) {
            if (Util.DEBUG)
                Log.d(TAG, "removing: " + uri);
            getContentResolver().delete(uri, null, null);
        } else {
            if (uri.toString().startsWith("file:")) {
                if (Util.DEBUG)
                    Log.d(TAG, "removing: " + uri);
                new File(uri.getPath()).delete();
            }
        }
    }
}
