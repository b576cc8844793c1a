/*
 * Runs one capture request on the watch: it asks the phone to start a capture, mirrors the phone's
 * countdown on screen, and shows the post-view image the phone sends back. Wearable messages and
 * data changes arrive through the shared GoogleServicesClient, registered in onCreate and
 * connected in onStart. Each one is turned into a Handler message so views change on the thread
 * that built the activity. The State field decides which views setViews shows, moving from RESET
 * to TIMER_IN_PROGRESS to TIMER_COMPLETE to POSTVIEW. The activity finishes itself in onStop after
 * disconnecting the client.
 */
package com.motorola.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Activity which will request the start of a timer and will indicate timer
 * progress on the wear.
 */
public class TimerActivity extends Activity implements MessageApi.MessageListener,
        DataApi.DataListener {
    private static final String TAG = TimerActivity.class.getSimpleName();

    /**
     * Vibration length in milliseconds when the timer completes.
     */
    private static final int VIBRATE_TIME = 100;

    /**
     * Upper bound in milliseconds for the blocking fetch of the post-view asset.
     */
    private static final long THREAD_TIMEOUT = 500;

    /**
     * RESET shows the shutter, TIMER_IN_PROGRESS the countdown, TIMER_COMPLETE a dimmed shutter,
     * and POSTVIEW only the image.
     */
    private static enum State {
        RESET, TIMER_IN_PROGRESS, TIMER_COMPLETE, POSTVIEW
    }

    /**
     * what codes for mHandler; each one matches an incoming message path or the post-view data
     * item.
     */
    private static final int MSG_CAPTURE_NOT_ALLOWED = 1;
    private static final int MSG_TIMER_UPDATED = 2;
    private static final int MSG_TIMER_COMPLETED = 3;
    private static final int MSG_TIMER_CANCELED = 4;
    private static final int MSG_POST_VIEW = 5;

    /**
     * Set to RESET in onCreate and afterwards only through setViews(State); onPause and the
     * MSG_POST_VIEW case read it.
     */
    private State mState;

    private ImageView mButton;
    private ImageView mShutter;
    private ImageView mShutterBg;
    private TextView mTimer;
    private ImageView mPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.capture);

        // set default state
        mState = State.RESET;

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // Until this callback runs the view fields are null and setViews does nothing, so whatever
        // state onResume chose is applied here once the views exist.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mButton = (ImageView) stub.findViewById(R.id.button);
                mShutter = (ImageView) stub.findViewById(R.id.shutter);
                mTimer = (TextView) stub.findViewById(R.id.timer);
                mShutterBg = (ImageView) stub.findViewById(R.id.shutter_bg);
                mPost = (ImageView) stub.findViewById(R.id.post_view);

                setViews();
            }
        });

        // The client keeps these listeners and registers them with the API client once it connects
        // in onStart; disconnect in onStop clears them again.
        GoogleServicesClient.getInstance(this).addMsgListener(this);
        GoogleServicesClient.getInstance(this).addDataListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        GoogleServicesClient.getInstance(this).connect();

        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                new IntentFilter(WearMsgService.ACTION_CAMERA_CLOSE));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume restarts from the shutter view before a new capture request goes out.
        setViews(State.RESET);

        // request a capture from the phone
        GoogleServicesClient.getInstance(this).sendMsgWhenConnected(
                WearMsgService.PATH_CAPTURE, null);
    }

    @Override
    protected void onPause() {
        // Only a running countdown is canceled; leaving during TIMER_COMPLETE or POSTVIEW sends
        // nothing, and sendMsg does nothing while the client is not connected.
        if (State.TIMER_IN_PROGRESS == mState) {
            // If timer is still in progress - send cancel request
            GoogleServicesClient.getInstance(this).sendMsg(
                    WearMsgService.PATH_TIMER_CANCEL, null);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Disconnecting drops this activity's listeners and any queued capture request, and
        // onCreate is the only place that adds them, which is why the activity finishes below.
        GoogleServicesClient.getInstance(this).disconnect();
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

        // Finish ourself once no longer visible
        this.finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Remove activity finish transition
        overridePendingTransition(0, 0);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // No view is touched here; each recognised path becomes a message for mHandler, and
        // unknown paths are ignored.
        final String path = messageEvent.getPath();

        if (WearMsgService.PATH_CAPTURE_DENIED.equals(path)) {
            mHandler.sendEmptyMessage(MSG_CAPTURE_NOT_ALLOWED);
        } else if (WearMsgService.PATH_TIMER_UPDATE.equals(path)) {
            // The update payload is a serialized DataMap. A missing EXTRA_TIMER reads as 0, and
            // the value rides in arg1, so a payload with timer 3 shows "3".
            final DataMap dataMap = DataMap.fromByteArray(messageEvent.getData());
            int timer = dataMap.getInt(WearMsgService.EXTRA_TIMER, 0);
            mHandler.sendMessage(Message.obtain(mHandler, MSG_TIMER_UPDATED,
                    timer, 0));
        } else if (WearMsgService.PATH_TIMER_COMPLETE.equals(path)) {
            // Vibrate to signal end of timer
            final Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Devices without a vibrator skip the buzz but still move to TIMER_COMPLETE.
            if (vibe != null && vibe.hasVibrator()) {
                vibe.vibrate(VIBRATE_TIME);
            }
            mHandler.sendEmptyMessage(MSG_TIMER_COMPLETED);
        } else if (WearMsgService.PATH_TIMER_CANCEL.equals(path)) {
            mHandler.sendEmptyMessage(MSG_TIMER_CANCELED);
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            DataItem item = event.getDataItem();
            // Only changed items whose URI path equals PATH_POST_VIEW are used; deletions and
            // other paths are skipped.
            if (item != null && item.getUri() != null
                    && event.getType() == DataEvent.TYPE_CHANGED
                    && WearMsgService.PATH_POST_VIEW.equals(item.getUri().getPath())) {
                DataMapItem dataMap = DataMapItem.fromDataItem(event.getDataItem());
                Asset profileAsset = dataMap.getDataMap().getAsset(WearMsgService.EXTRA_IMAGE);
                // Blocks for up to THREAD_TIMEOUT while the asset is fetched. A null bitmap is
                // still posted so the handler can finish the activity.
                Bitmap bitmap = loadBitmapFromAsset(profileAsset);
                mHandler.sendMessage(Message.obtain(mHandler, MSG_POST_VIEW, bitmap));
            }
        }
    }

    /**
     * Same close handling as CaptureActivity; registered in onStart and removed in onStop.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (WearMsgService.ACTION_CAMERA_CLOSE.equals(intent.getAction())) {
                    TimerActivity.this.finish();
                }
            }
        }
    };

    /**
     * Built during construction with no explicit Looper, so it delivers on the thread that created
     * the activity. Returning true marks every message as handled, unknown what codes included.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
            case MSG_CAPTURE_NOT_ALLOWED:
                // capture not allowed - finish ourself and inform CaptureActivity
                setResult(CaptureActivity.RESULT_CAPTURE_NOT_ALLOWED);
                TimerActivity.this.finish();
                break;
            // The text is set before the state switch so the countdown number is already current
            // when the timer view becomes visible.
            case MSG_TIMER_UPDATED:
                mTimer.setText(String.valueOf(msg.arg1));
                setViews(State.TIMER_IN_PROGRESS);
                break;
            case MSG_TIMER_COMPLETED:
                setViews(State.TIMER_COMPLETE);
                break;
            case MSG_TIMER_CANCELED:
                // return on cancel
                setViews(State.RESET);
                // Tells CaptureActivity that the phone ended the timer rather than the user
                // leaving.
                setResult(CaptureActivity.RESULT_TIMER_CANCELED);
                TimerActivity.this.finish();
                break;
            case MSG_POST_VIEW:
                // Images that arrive in any other state are dropped, for example one arriving
                // after the countdown was canceled.
                if (State.TIMER_COMPLETE == mState) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        mPost.setImageBitmap(bitmap);
                        setViews(State.POSTVIEW);
                    } else {
                        // no bitmap to show - finish
                        setResult(Activity.RESULT_OK);
                        TimerActivity.this.finish();
                    }
                }
                break;
            }
            // message has been taken care of return
            return true;
        }
    });

    /**
     * Records the new state first so the redraw and later checks in onPause and the handler all
     * see it.
     */
    private void setViews(State state) {
        mState = state;
        setViews();
    }

    private void setViews() {
        // Before inflation this does nothing, leaving mState for the inflation callback to apply.
        if (mButton != null && mShutterBg != null && mShutter != null && mTimer != null) {
            switch (mState) {
            case TIMER_IN_PROGRESS:
                // Hide shutter and show timer
                mButton.setVisibility(View.VISIBLE);
                mShutterBg.setAlpha(1.0f);
                mShutterBg.setVisibility(View.VISIBLE);
                mShutter.setVisibility(View.GONE);
                mTimer.setVisibility(View.VISIBLE);
                mPost.setVisibility(View.GONE);
                break;
            case TIMER_COMPLETE:
                // Dim shutter and hide timer
                mButton.setVisibility(View.VISIBLE);
                // An alpha of 0.3 dims the shutter background to mark the finished countdown;
                // mPost keeps its previous visibility.
                mShutterBg.setAlpha(0.3f);
                mShutterBg.setVisibility(View.VISIBLE);
                mShutter.setVisibility(View.GONE);
                mTimer.setVisibility(View.GONE);
                break;
            case RESET:
                // Show shutter and hide timer
                mButton.setVisibility(View.VISIBLE);
                mShutterBg.setAlpha(1.0f);
                mShutterBg.setVisibility(View.VISIBLE);
                mShutter.setVisibility(View.VISIBLE);
                mTimer.setVisibility(View.GONE);
                mPost.setVisibility(View.GONE);
                break;
            case POSTVIEW:
                // show post view
                mButton.setVisibility(View.GONE);
                mShutterBg.setAlpha(1.0f);
                mShutterBg.setVisibility(View.GONE);
                mShutter.setVisibility(View.GONE);
                mTimer.setVisibility(View.GONE);
                mPost.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Returns null when the asset is null or no stream comes back. Otherwise it decodes at full
     * size (inSampleSize 1) and closes the stream in the finally block, even if decoding throws.
     */
    private Bitmap loadBitmapFromAsset(Asset asset) {
        Bitmap bitmap = null;
        if (asset != null) {
            DataApi.GetFdForAssetResult getFdForAsset = Wearable.DataApi.getFdForAsset(GoogleServicesClient.getInstance(this).getClient(), asset)
                    .await(THREAD_TIMEOUT, TimeUnit.MILLISECONDS);
            InputStream assetInputStream = getFdForAsset.getInputStream();

            if (assetInputStream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                try {
                    bitmap = BitmapFactory.decodeStream(assetInputStream, null, options);
                } finally {
                    Util.closeSilently(assetInputStream);
                }
            }
        }

        return bitmap;
    }
}
