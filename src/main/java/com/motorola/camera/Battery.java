/*
 * Follows the battery level and the power connection through system broadcasts and turns them into
 * BATTERY_LOW and BATTERY_OK events for the listener given at construction. registerBatteryEvents
 * sets the connection flag from the sticky battery intent and the low flag from AppSettings. From
 * then on, onReceive reports only changes. canStartCapture is a static one-shot check that reads
 * the sticky intent without keeping a receiver.
 */
package com.motorola.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.motorola.camera.ui.v2.uicomponents.AbstractUIComponent;

/* *
 * Tracks battery level and power connection and reports low battery events.
 *
 */
public class Battery extends BroadcastReceiver {
    private static final String TAG = "MotoCameraBattery";

    /**
     * The percent at or below which onReceive treats the battery as low; canStartCapture needs
     * strictly more than this.
     */
    private static final int LOW_BATTERY_LIMIT = 5;

    private int mBatteryPercent = 0;
    private boolean mPowerConnected = false;
    private boolean mLowPower = false;

    // Event listener for change events
    private AbstractUIComponent.EventListener mEventDispatcher;

    public Battery(AbstractUIComponent.EventListener listener) {
        mEventDispatcher = listener;
    }

    /**
     * A capture may start while the power is connected or the battery is above the low limit. The
     * level comes from the sticky battery broadcast; without one nothing is known and the capture
     * may start.
     */
    public static boolean canStartCapture() {
        // Registering a null receiver only returns the current sticky battery intent.
        Intent battery = CameraApp.getInstance().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return true;
        }
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        int batteryLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int batteryScale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
        // Example: unplugged, level 5 of scale 100 gives 5, which is not above 5, so capture is
        // refused; level 12 of scale 200 gives 6 and is allowed.
        return (plugged == BatteryManager.BATTERY_PLUGGED_USB)
                || (plugged == BatteryManager.BATTERY_PLUGGED_AC)
                || ((int) (batteryLevel * 100.0F / batteryScale) > LOW_BATTERY_LIMIT);
    }

    public void registerBatteryEvents(Context context) {
        IntentFilter intentFilterBattery = new IntentFilter();
        intentFilterBattery.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilterBattery.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilterBattery.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // The sticky battery intent is returned here and is also delivered to onReceive, which
        // sets the percent from it.
        Intent battery = context.registerReceiver(this, intentFilterBattery);

        if (battery != null) {
            int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            mPowerConnected = (plugged == BatteryManager.BATTERY_PLUGGED_USB) ||
                    (plugged == BatteryManager.BATTERY_PLUGGED_AC);
        }
        mLowPower = AppSettings.getInstance().hasLowBattery();
    }

    public void unregisterBatteryEvents(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            mPowerConnected = true;
            // Connecting matters only while the battery is low: it lifts the earlier BATTERY_LOW.
            if (mLowPower) {
                mEventDispatcher.dispatchEvent(new Event(Event.ACTION.BATTERY_OK));
            }
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            mPowerConnected = false;
            if (mLowPower) {
                mEventDispatcher.dispatchEvent(new Event(Event.ACTION.BATTERY_LOW));
            }
        } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);

            mBatteryPercent = (int) (batteryLevel * 100.0F / batteryScale);

            if (Util.DEBUG) {
                Log.d(TAG, "battery level: " + batteryLevel + ", batteryScale: "
                        + batteryScale + ", batteryPercent: " + mBatteryPercent);
            }

            // Dispatches only when the low state flips. Example: low and unplugged, the level
            // rises to 6 percent, mLowPower turns false and BATTERY_OK goes out. A drop to 5
            // percent while plugged sets it true but still sends BATTERY_OK.
            if (mLowPower != (mBatteryPercent <= LOW_BATTERY_LIMIT)) {
                mLowPower = !mLowPower;
                mEventDispatcher.dispatchEvent(new Event(mLowPower && !mPowerConnected ?
                        Event.ACTION.BATTERY_LOW : Event.ACTION.BATTERY_OK));
            }
        }
    }
}
