/*
 * Shows a review screen after a still capture or a video recording, where the user can accept or
 * cancel the result and, for video, play it back. The layout is inflated lazily from a view stub
 * for the SS_REVIEW and VID_REVIEW states. On entry to those states, a background task either
 * decodes the captured still or pulls a frame from the saved video, and the view is shown at once.
 * Button clicks dispatch REVIEW_ACCEPT or REVIEW_CANCEL to the event handler, or launch a video
 * player using mVideoInfo from the last VID_REVIEW entry. Entering CLOSE or ERROR, or leaving for
 * a preview state, hides the view and clears the image.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.MediaFileInfo;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.RotateImageView;
import com.motorola.camera.wear.GoogleServicesClient;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PictureReview extends AbstractComponent {

    /**
     * States whose entry needs the review layout inflated; the list is handed to the base class
     * through viewStubInflationStates and cannot be modified.
     */
    private static final List<States> sInflationStates;
    static {
        List<States> stateList = new ArrayList<States>();
        stateList.add(States.SS_REVIEW);
        stateList.add(States.VID_REVIEW);

        sInflationStates = Collections.unmodifiableList(stateList);
    }

    /** Reference to picture review image view */
    private ImageView mImage;

    /** Reference to accept button */
    private RotateImageView mAccept;

    /** Reference to cancel button */
    private RotateImageView mCancel;

    /** Reference to play video button */
    private RotateImageView mPlay;

    /** Video metadata for video review */
    private MediaFileInfo mVideoInfo;

    /**
     * Constructor
     *
     * @param view Parent view
     * @param handler Handler for dispatching button events
     */
    public PictureReview(View view, EventListener handler) {
        super(view, handler);
    }

    @Override
    protected void inflateViewStub() {
        // A ViewStub can only be inflated once, so the stub reference is dropped and later work
        // goes through mParentView.
        mParentView = mViewStub.inflate();
        mViewStub = null;

        mImage = (ImageView) mParentView.findViewById(R.id.review_image);
        mAccept = (RotateImageView) mParentView.findViewById(R.id.review_approve);
        mCancel = (RotateImageView) mParentView.findViewById(R.id.review_cancel);
        mPlay = (RotateImageView) mParentView.findViewById(R.id.review_play);

        mAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Disabling play keeps the player from being launched after the review has been
                // resolved; GetVidThumb turns it back on for the next video review.
                mPlay.setEnabled(false);
                mEventHandler.dispatchEvent(new Event(Event.ACTION.REVIEW_ACCEPT));
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mPlay.setEnabled(false);
                mEventHandler.dispatchEvent(new Event(Event.ACTION.REVIEW_CANCEL));

                // Also sends a timer-cancel message with no payload over the wearable messaging
                // client.
                GoogleServicesClient.getInstance(CameraApp.getInstance()).sendMsg("/camera/timer/cancel", null);
            }
        });

        mPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Play is only made visible by GetVidThumb, which runs only after VID_REVIEW has
                // stored a non-null mVideoInfo. The read-permission flag lets the receiving player
                // open the content URI.
                Intent playIntent = new Intent(Intent.ACTION_VIEW);
                playIntent.setDataAndType(mVideoInfo.mUri, mVideoInfo.mMimeType);
                playIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Util.ActivityLaunchRequestInfo videoPlayer = new Util.ActivityLaunchRequestInfo(
                        playIntent, null,
                        Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.VIDEO_PLAYER, 0);
                mEventHandler.startActivity(videoPlayer);
            }
        });
    }

    @Override
    public void onCameraStateEntry(States state) {

        super.onCameraStateEntry(state);

        switch (state) {
            case CLOSE:
            case ERROR:
                // The view fields are null until inflation, so clearing is skipped if the layout
                // was never created.
                if(isViewStubInflated()) {
                    remove();
                    mImage.setImageBitmap(null);
                    mPlay.setVisibility(View.GONE);
                }
                break;

            case SS_REVIEW:
                // The state data is the captured still as a ByteBuffer. It is decoded on the
                // thread pool so the UI thread is not blocked, and the view is shown before the
                // bitmap arrives.
                final ByteBuffer imageData = (ByteBuffer) state.getStateData();

                new GetBitmap(imageData, mOrientation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
                show();
                break;

            case VID_REVIEW:
                mVideoInfo = (MediaFileInfo) state.getStateData();

                // Quit review if there is no video info
                if (mVideoInfo == null) {
                    mEventHandler.dispatchEvent(new Event(Event.ACTION.REVIEW_CANCEL));
                    break;
                }
                new GetVidThumb(mVideoInfo, mOrientation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
                show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States nextState) {
        // Returns before the base class's exit handling when nothing was inflated, because the
        // view fields below would be null.
        if (!isViewStubInflated())
            return;
        super.onCameraStateExit(nextState);

        switch (nextState) {
            case SS_START_PREVIEW:
            case VID_POST_START_PREVIEW:
                // Going back to either preview state ends the review and resets the view for the
                // next capture.
                remove();
                mImage.setImageBitmap(null);
                mPlay.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void rotate(int degrees) {
        super.rotate(degrees);

        // The base class always receives the rotation, but the buttons exist only after inflation.
        if (!isViewStubInflated())
            return;
        mAccept.setOrientation(degrees);
        mCancel.setOrientation(degrees);
        mPlay.setOrientation(degrees);
    }

    @Override
    protected List<States> viewStubInflationStates() {
        return sInflationStates;
    }

    /**
     * SS still capture image review bitmap creator
     */
    private class GetBitmap extends AsyncTask<Void, Void, Bitmap> {

        /** SS still captured data */
        private final ByteBuffer mData;

        /** Current orientation */
        private final int mOrientation;

        /**
         * Constructor
         *
         * @param data SS still captured data
         * @param orientation Current orientation
         */
        private GetBitmap(ByteBuffer data, int orientation) {

            mData = data;
            mOrientation = orientation;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            return Util.createBitmap(mData, 1024000);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread; a null result from the decoder leaves the image empty.
            mImage.setImageBitmap(result);
        }
    }

    /**
     * Video review thumbnail creator
     */
    private class GetVidThumb extends AsyncTask<Void, Void, Bitmap> {

        /** Video content URI */
        private final Uri mUri;

        /**
         * Constructor
         *
         * @param info Video metadata for content URI
         * @param orientation Current orientation
         */
        private GetVidThumb(MediaFileInfo info, int orientation) {

            // Tolerates null info, although onCameraStateEntry only starts this task with non-null
            // info.
            mUri = (info != null) ? info.mUri : null;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            Bitmap thumb = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {

                retriever.setDataSource(CameraApp.getInstance().getApplicationContext(), mUri);

                // A negative time asks the retriever for any frame it considers representative,
                // rather than a frame at a fixed position.
                thumb = retriever.getFrameAtTime(-1);
            } catch (IllegalArgumentException ex) {
                // Fall through with no thumbnail
            } catch (RuntimeException ex) {
                // Fall through with no thumbnail
            } finally {
                try {
                    // Release happens in finally so the retriever is freed even when frame
                    // extraction throws.
                    retriever.release();
                } catch (IOException | RuntimeException ex) {
                    // Ignore failures while cleaning up.
                }
            }
            return thumb;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // Play is enabled and shown even when no thumbnail could be made, so the video can
            // still be opened.
            mImage.setImageBitmap(result);
            mPlay.setEnabled(true);
            mPlay.setVisibility(View.VISIBLE);
        }
    }
}
