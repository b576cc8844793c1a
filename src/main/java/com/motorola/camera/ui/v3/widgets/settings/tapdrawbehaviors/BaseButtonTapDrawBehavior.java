/*
 * Keeps the arc geometry of the segment being drawn and draws that segment's icon. draw copies the
 * eight corner coordinates and the selected position from a ButtonTapDrawParamsHolder into fields,
 * then calls the drawButton hook. A subclass that extends draw must therefore call super.draw
 * before it reads those fields. Icons come either from drawable ids given at construction or from
 * a setting's default icon, which updateIcons decodes. drawIcon centers the chosen bitmap between
 * the inner and outer arcs and turns it to the segment's mid angle.
 */
package com.motorola.camera.ui.v3.widgets.settings.tapdrawbehaviors;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.ui.v3.widgets.settings.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Base behavior that keeps the arc geometry of a button and draws its setting icon.
 */
public class BaseButtonTapDrawBehavior implements ButtonTapDrawBehavior {

    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Set only by updateIcons and null until it runs. drawIcon falls back to it for a behavior
     * built from a setting.
     */
    private BitmapDrawable mDefaultBitmap;

    /**
     * These two lists run in parallel and are filled only by the drawable-id constructor: index i
     * holds the resource id that getIcon returns and the decoded drawable that drawIcon draws.
     */
    private List<Integer> mBitmapResourceList = new ArrayList<>();
    private List<BitmapDrawable> mBitmapDrawableList = new ArrayList<>();

    /**
     * Null for a behavior built from drawable ids; drawIcon and getIcon take null to mean there is
     * no default icon.
     */
    private final AppSettings.SETTING mSetting;
    protected float mDensity;
    /**
     * CANVAS_PADDING is converted from dp to pixels and truncated, e.g. 8 at density 2.75 gives 22
     * px. drawIcon adds it to the outer radius to place the circle center.
     */
    protected int mCanvasPadding;
    protected Rect mBitmapRect;

    //<CW>
    protected float mInnerCWx;
    /**
     * Corner coordinates copied from the holder on each draw call. OnOffButtonTapDrawBehavior
     * reads them afterwards for its indicator math.
     */
    protected float mInnerCWy;
    protected float mOuterCWx;
    protected float mOuterCWy;
    //</CW>
    //<CCW>
    protected float mInnerAntiCWx;
    protected float mInnerAntiCWy;
    protected float mOuterAntiCWx;
    protected float mOuterAntiCWy;
    //</CCW>

    protected int mSelectedPosition;     //Sets which button appears active


    public BaseButtonTapDrawBehavior(AppSettings.SETTING setting) {
        CameraApp cameraApp = CameraApp.getInstance();
        Resources res = cameraApp.getResources();
        mDensity = res.getDisplayMetrics().density;
        mCanvasPadding = (int) (SettingsConstants.CANVAS_PADDING * mDensity);
        mBitmapRect = new Rect();
        mSetting = setting;
    }

    /**
     * Every id is decoded up front, in the given order, so that one position indexes both lists. A
     * duplicate id is decoded and stored twice.
     */
    public BaseButtonTapDrawBehavior(int[] drawableId) {
        CameraApp cameraApp = CameraApp.getInstance();
        Resources res = cameraApp.getResources();
        mDensity = res.getDisplayMetrics().density;
        mCanvasPadding = (int) (SettingsConstants.CANVAS_PADDING * mDensity);
        mBitmapRect = new Rect();
        mSetting = null;

        for (int idx : drawableId) {
            mBitmapResourceList.add(idx);
            mBitmapDrawableList.add(new BitmapDrawable(res, BitmapFactory.decodeResource(res, idx)));
        }
    }


    /**
     * Copying the corners into fields before drawButton lets the hook, and subclass code that runs
     * after super.draw, read the current segment's geometry without the holder.
     */
    @Override
    public void draw(Canvas canvas, Drawable rotateDrawable,
                            ButtonTapDrawParamsHolder buttonTapDrawParamsHolder,
                            boolean buttonState,
                            boolean buttonEnableState,
                            int selectedPosition) {

        //<CW>
        mInnerCWx = buttonTapDrawParamsHolder.mInnerCWx;
        mInnerCWy = buttonTapDrawParamsHolder.mInnerCWy;
        mOuterCWx = buttonTapDrawParamsHolder.mOuterCWx;
        mOuterCWy = buttonTapDrawParamsHolder.mOuterCWy;
        //</CW>
        //<CCW>
        mInnerAntiCWx = buttonTapDrawParamsHolder.mInnerAntiCWx;
        mInnerAntiCWy = buttonTapDrawParamsHolder.mInnerAntiCWy;
        mOuterAntiCWx = buttonTapDrawParamsHolder.mOuterAntiCWx;
        mOuterAntiCWy = buttonTapDrawParamsHolder.mOuterAntiCWy;
        //</CCW>

        mSelectedPosition=selectedPosition;

        drawButton(canvas, rotateDrawable, buttonTapDrawParamsHolder, buttonState,
                buttonEnableState);
    }

    /**
     * Decodes the default icon again from the setting on each call and does nothing for
     * drawable-id behaviors. It shares its lock with drawIcon and getIcon, so the bitmap is not
     * replaced while an icon is being drawn.
     */
    @Override
    public synchronized void updateIcons() {
        if (mSetting != null) {
            CameraApp cameraApp = CameraApp.getInstance();
            AppSettings appSettings = cameraApp.getSettings();
            ISetting setting = appSettings.get(mSetting);
            setting.getAllowedSupportedIcons();
            Resources res = cameraApp.getResources();
            mDefaultBitmap = new BitmapDrawable(res,
                    BitmapFactory.decodeResource(res, setting.getDefaultIcon().intValue()));
        }
    }

    /**
     * Override this method to draw the button appearance & background.
     */
    protected void drawButton(Canvas canvas, Drawable rotateDrawable,
                              ButtonTapDrawParamsHolder buttonTapDrawParamsHolder,
                              boolean buttonState,
                              boolean buttonEnableState) {}

    /**
     * -1 is the position that drawIcon and getIcon treat as no selection, so this base answer
     * always leads to the fallback icon.
     */
    @Override
    public int getSelectedIndex(boolean isOn, AppSettings.SETTING setting) {
        return -1;
    }

    protected synchronized void drawIcon(Canvas canvas,
                                        ButtonTapDrawParamsHolder buttonTapDrawParamsHolder,
                                        int selectedPosition, boolean buttonEnableState) {

        // The circle center sits at outerRadius + padding on both axes, e.g. radius 100 with
        // padding 10 gives (110, 110).
        int oX = buttonTapDrawParamsHolder.mOuterRadius + mCanvasPadding;

        int oY = buttonTapDrawParamsHolder.mOuterRadius + mCanvasPadding;

        //
        // Midpoints of the inner and outer arcs; the icon is centered
        // halfway between them.
        //
        float innerCWx = (float) (oX + buttonTapDrawParamsHolder.mInnerRadius *
                Math.cos(Math.toRadians(0 -
                        buttonTapDrawParamsHolder.mInnerStartAngle -
                        buttonTapDrawParamsHolder.mInnerArcAngleLength / 2)));

        // Negating the angle cancels against subtracting the sine, so each point lies at canvas
        // angle start + length/2 degrees, measured clockwise from the positive x axis. Example:
        // inner radius 60, start 0 and length 90 give 45 degrees and the point (152.4, 152.4);
        // outer radius 100 gives (180.7, 180.7).
        float innerCWy = (float) (oY - buttonTapDrawParamsHolder.mInnerRadius *
                Math.sin(Math.toRadians(0 -
                        buttonTapDrawParamsHolder.mInnerStartAngle -
                        buttonTapDrawParamsHolder.mInnerArcAngleLength / 2)));

        float outerCWx = (float) (oX + buttonTapDrawParamsHolder.mOuterRadius *
                Math.cos(Math.toRadians(0 -
                        buttonTapDrawParamsHolder.mOuterStartAngle -
                        buttonTapDrawParamsHolder.mOuterArcAngleLength / 2)));

        float outerCWy = (float) (oY - buttonTapDrawParamsHolder.mOuterRadius *
                Math.sin(Math.toRadians(0 -
                        buttonTapDrawParamsHolder.mOuterStartAngle -
                        buttonTapDrawParamsHolder.mOuterArcAngleLength / 2)));

        // In the example the center is (166.6, 166.6), halfway along the radial line between the
        // two arc midpoints.
        float centerX = (innerCWx + outerCWx) / 2;

        float centerY = (innerCWy + outerCWy) / 2;

        // Choose the icon
        BitmapDrawable rotateDrawable;

        // A position of -1, one past the list, or a null entry falls back to mDefaultBitmap, or
        // to no icon on a behavior built from drawable ids, which has no default. A list built by
        // the setting constructor is empty, so it always falls back.
        if(selectedPosition != -1 && selectedPosition < mBitmapDrawableList.size() && mBitmapDrawableList.get(selectedPosition) != null) {
            rotateDrawable = mBitmapDrawableList.get(selectedPosition);

        } else if (mSetting == null) {
            return;
        } else {
            rotateDrawable = mDefaultBitmap;
        }

        // The bounds form a square whose side is the bitmap's height, centered on the midpoint. A
        // 48 px tall bitmap spans center ±24, truncated to ints.
        int drawableRadius = rotateDrawable.getBitmap().getHeight() / 2;
        mBitmapRect.set((int)(centerX - drawableRadius), (int) (centerY - drawableRadius), (int) (centerX + drawableRadius),
                (int) (centerY + drawableRadius));

        // The save and restoreToCount pair limits the rotation to this icon.
        int checkpoint = canvas.save();
        // Rotates about the icon center by the inner arc's mid angle in degrees, e.g. 45 for start
        // 0 and length 90.
        canvas.rotate(buttonTapDrawParamsHolder.mInnerStartAngle + buttonTapDrawParamsHolder.mInnerArcAngleLength / 2, centerX, centerY );
        rotateDrawable.setBounds(mBitmapRect);
        // Alpha is set on every draw because the same drawable objects are kept across draws. A
        // disabled button draws at 128 of 255.
        if (!buttonEnableState) {
            rotateDrawable.setAlpha(128);
        } else {
            rotateDrawable.setAlpha(255);
        }

        rotateDrawable.draw(canvas);
        canvas.restoreToCount(checkpoint);
    }

    /**
     * Returns the resource id of the icon drawn for the given position, or the setting's
     * default icon if there is none; 0, no icon, for a behavior built from drawable ids.
     */
    @Override
    public synchronized int getIcon(int selectedPosition) {
        CameraApp cameraApp = CameraApp.getInstance();
        AppSettings appSettings = cameraApp.getSettings();
        ISetting setting = appSettings.get(mSetting);

        if (selectedPosition != -1 && selectedPosition < mBitmapResourceList.size() && mBitmapResourceList.get(selectedPosition) != null) {
            // Look for the icon in the resource list
            return mBitmapResourceList.get(selectedPosition);
        } else {
            // Use the setting's default icon instead
            return (mSetting == null) ? 0 : setting.getDefaultIcon();
        }
    }
}
