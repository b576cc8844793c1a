/*
 * Shows the capture button on the watch and, when it is tapped, opens TimerActivity for a result
 * to run the remote capture. A local receiver, live only between onStart and onStop, closes this
 * screen when WearMsgService broadcasts ACTION_CAMERA_CLOSE. onResume shows a dialog when Google
 * Play services is missing, outdated or disabled.
 */
package com.motorola.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.view.WatchViewStub;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Activity which will kick-off communication with the phone to start
 * a capture. This will also allow cancel capture request
 */
public class CaptureActivity extends Activity implements View.OnClickListener {
    private static final String TAG = CaptureActivity.class.getSimpleName();

    /**
     * Request code passed with the TimerActivity launch in onClick.
     */
    private static final int ACTIVITY_TIMER = 0;

    /**
     * Result codes that TimerActivity sets before finishing: 1 when the phone cancels the timer, 2
     * when the phone denies the capture.
     */
    public static final int RESULT_TIMER_CANCELED = 1;
    public static final int RESULT_CAPTURE_NOT_ALLOWED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.capture);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // The round or square layout is inflated asynchronously, so the button can only be wired
        // up once this callback fires.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                View button = stub.findViewById(R.id.button);
                button.setOnClickListener(CaptureActivity.this);
                button.setClickable(true);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so a close broadcast only finishes the activity
        // while it is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReciver,
                new IntentFilter(WearMsgService.ACTION_CAMERA_CLOSE));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check for Google Play Services
        final int rc = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);
        // Only these three codes show a dialog; success and every other code fall through with
        // nothing shown.
        switch (rc) {
        case ConnectionResult.SERVICE_MISSING:
        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
        case ConnectionResult.SERVICE_DISABLED:
            // Inform user that google play services need attention
            GoogleApiAvailability.getInstance().getErrorDialog(this, rc, 0)
                    .show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Must mirror the register in onStart, or the receiver would stay attached to the
        // LocalBroadcastManager after the activity stops.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReciver);
    }

    @Override
    public void onClick(View v) {
        // Visible - kick-off capture request activity
        final Intent intent = new Intent(this, TimerActivity.class);
        // Remove activity start transition
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, ACTIVITY_TIMER);
    }

    private BroadcastReceiver mReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Any other action is ignored, even though the filter only lists
                // ACTION_CAMERA_CLOSE.
                if (WearMsgService.ACTION_CAMERA_CLOSE.equals(intent.getAction())) {
                    CaptureActivity.this.finish();
                }
            }
        }
    };
}
