/*
 * Shows a full-screen placeholder layout, then shortly after each resume hands off to
 * CamcorderActivity and finishes itself. A Timer thread posts message 100 to a main-thread
 * Handler, which carries the launching intent's extras and action over to the new activity.
 * onPause cancels the timer and drops any queued message, so the hand-off happens only while this
 * activity stays resumed.
 */
package com.motorola.Camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class Camcorder extends Activity{

    private final static String TAG = "MotoCameraSplash";

    private Timer mTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since a window feature can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                         WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.camcorder_fakeui);
    }

    @Override
    public void onResume() {
        super.onResume();
        TimerTask task = new TimerTask() {
            public void run() {
                // The timer runs on its own thread; posting to mHandler moves the launch onto the
                // main thread.
                mHandler.sendEmptyMessage(100);
            }
        };
        mTimer = new Timer();
        mTimer.schedule(task, 50);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // A message the timer already posted but not yet handled would still launch after pausing,
        // so it is removed here.
        mHandler.removeMessages(100);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            launchMainActivity();
        }
    };

    private void launchMainActivity() {
        Intent intent = getIntent();
        Intent nextIntent = new Intent(this, CamcorderActivity.class);
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();
            // Extras and action are copied only when present and non-empty.
            if(bundle!= null && !bundle.isEmpty())
                nextIntent.putExtras(bundle);
            if(action!= null && !action.isEmpty())
                nextIntent.setAction(action);
        }
        // FORWARD_RESULT makes CamcorderActivity answer a caller that used startActivityForResult.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_FORWARD_RESULT|
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Log.d(TAG, "launching camcorder activity");
        startActivity(nextIntent);
        overridePendingTransition(0, 0);

        //After starting camcorder, camcorderfakeui will be finished and
        //exited from backstack
        finish();
        // Called after both startActivity and finish so neither transition animates.
        overridePendingTransition(0, 0);
    }
    private boolean isDocked() {
        String val = null;
        boolean isDocked = false;
        try {
            val = SystemProperties.get("sys.SystemMode");
            // Only the exact value counts as docked; a SecurityException leaves the result false.
            if ((val != null) && (val.equals("RM_SM_DOCKED"))) {
                isDocked = true;
            } else {
                isDocked = false;
            }
        } catch (SecurityException exception) {
            Log.e(TAG, "Not able to access sys.SystemMode" + exception);
        }
        Log.d(TAG, "isDocked: " + isDocked);
        return isDocked;
    }
    private void showToast(String text, int duration) {
        if (text != null) {
            Toast toast = Toast.makeText(this, text, duration);
            toast.show();
        }
    }
}
