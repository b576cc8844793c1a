/*
 * Holds what every tap overlay shares: the display density, read once at construction, and an icon
 * lookup tied to one AppSettings.SETTING. Subclasses do the drawing and pick the selected index,
 * and getIcon turns that index into a resource id.
 */
package com.motorola.camera.ui.v3.widgets.gl.wheel;

import android.content.res.Resources;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseButtonTapDrawBehavior
    implements ButtonTapDrawBehavior
{
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Resource ids looked up by getIcon. A missing or null entry means the setting's default icon
     * is used instead.
     */
    private List<Integer> mBitmapResourceList = new ArrayList<Integer>();
    private final AppSettings.SETTING mSetting;

    protected float mDensity;

    public BaseButtonTapDrawBehavior(AppSettings.SETTING setting)
    {
        Resources res = CameraApp.getInstance().getResources();
        mDensity = res.getDisplayMetrics().density;
        mSetting = setting;
    }

    /**
     * The default of -1 is the value getIcon treats as "use the default icon".
     */
    public int getSelectedIndex(boolean showingSubButton, AppSettings.SETTING setting)
    {
        return -1;
    }


    public synchronized int getIcon(int index)
    {
        ISetting setting = CameraApp.getInstance().getSettings().get(mSetting);

        int result = 0;
        // The default icon is used for -1, for an index past the end, or for a null slot. With two
        // stored entries, index 2 falls back to the default while index 1 returns the stored id.
        if (index == -1 ||
                (index >= mBitmapResourceList.size()) ||
                (mBitmapResourceList.get(index) == null))
        {
            if (Util.DEBUG) Log.d(TAG, "defaultBitmap selected");
            result = setting.getDefaultIcon();
        }
        else
        {
            result = mBitmapResourceList.get(index);
        }

        return result;
    }
}
