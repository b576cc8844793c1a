/*
 * Shows the self-timer countdown as a rotating image and plays a tick sound for each step. TIMER
 * notifications carry the remaining count, which selects both the icon and the sound. The sounds
 * load into a SoundPool in the constructor, and destroy releases that pool.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.motorola.camera.AppSettings;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.RotateImageView;

/**
 * Shows the auto timer countdown.
 */
public class TimerComponent extends AbstractUIComponent implements Notifier.Listener {

    private static final String TAG = "TimerComponent";

    /**
     * Drawable ids copied from R.array.auto_timer_icons; index n holds the icon for n + 1
     * remaining.
     */
    private int[] mTimerResourceArray;

    private RotateImageView mTimerView;

    private SoundPool mSoundPool;

    private int autoTimerSoundCountId;

    private int autoTimerSoundEndId;

    public TimerComponent(View parentView, EventListener eventHandler) {
        super(parentView, eventHandler);
        mTimerView = (RotateImageView) parentView.findViewById(R.id.autotimer_count);

        TypedArray icons = parentView.getContext().getResources().obtainTypedArray(R.array.auto_timer_icons);
        mTimerResourceArray = new int[icons.length()];
        for (int i = 0; i < icons.length(); i++) {
            mTimerResourceArray[i] = icons.getResourceId(i, 0);
        }
        // The TypedArray is recycled once the ids are copied out, since only the int ids are
        // needed afterwards.
        icons.recycle();

        // Up to three simultaneous streams, played on the system audio stream.
        mSoundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);
        autoTimerSoundCountId = mSoundPool.load(parentView.getContext(),
                R.raw.auto_timer_count, 1);
        autoTimerSoundEndId = mSoundPool.load(parentView.getContext(),
                R.raw.auto_timer_end, 1);
    }

    @Override
    public void rotate(int degree) {
        mTimerView.setOrientation(degree);
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object object) {
        if (Util.DEBUG) {
            Log.d(TAG, " onUpdate");
        }

        Bundle b = (Bundle) object;
        // A missing bundle is ignored.
        if (b == null) {
            return;
        }
        int times = b.getInt("time");
        // Counts of zero or below change nothing.
        if (times > 0) {
            if (AppSettings.getInstance().isShutterToneEnabled()) {
                // The last step plays the end sound and every earlier step plays the count sound,
                // both only when shutter tones are enabled.
                if (times == 1) {
                    mSoundPool.play(autoTimerSoundEndId,
                            1.0f, 1.0f, 0, 0, 1.0f);
                } else {
                    mSoundPool.play(autoTimerSoundCountId,
                            1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
            // Example: a count of 3 shows the icon at index 2. The count must not exceed the
            // number of icons.
            mTimerView.setImageResource(mTimerResourceArray[times - 1]);
        }
    }

    @Override
    public void registerListeners() {
        Notifier.getInstance().addListener(Notifier.TYPE.TIMER, this);
    }

    @Override
    public void unregisterListeners() {
        Notifier.getInstance().removeListener(Notifier.TYPE.TIMER, this);
    }

    @Override
    public void destroy() {
        super.destroy();
        // After release the pool cannot play, so no TIMER updates should arrive after destroy.
        mSoundPool.release();
    }

}
