/*
 * Every iGlComponent keeps the iRenderer it is built with in mRenderer. Through this one contract
 * a component asks for redraws, reads surface sizes, densities and offsets, and reaches the sprite
 * atlas. It also reaches activity launch, permission checks, screen brightness and haptic
 * feedback.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;

import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util.ActivityLaunchRequestInfo;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture.DPI;

/**
 * What the GL components ask of the renderer that draws them (PreviewSurfaceView's renderer); as
 * an EventListener it hands their events on to the UI.
 */
public interface iRenderer extends EventListener {
    void requestRenderSurface();

    /**
     * Both render requests pass along the component that asks, so each request reaches the
     * renderer together with the component that made it, whether it wants continuous drawing or
     * drawing only when dirty.
     */
    void requestRenderContinuesly(iGlComponent component);

    void requestRenderWhenDirty(iGlComponent component);

    void setSurface(SurfaceTexture surfaceTexture);

    boolean dispatchEvent(Event event);

    void startActivity(ActivityLaunchRequestInfo activityLaunchRequestInfo);

    void checkPermission(int requestCode);

    double getGlesVersion();

    float getScreenBrightness();

    void setScreenBrightness(float brightness);

    iTextureAtlas getTextureAtlas();

    void resetBlendFunc();

    PointF getNavBarSize();

    float getTsbOffsetIfNotWideScreen();

    float getTsbOffsetIfNotWideScreen(PreviewSize size);

    PointF getTsbOffsetBasedOnOrientation();

    Point getSurfaceSize();

    Point getMaxSurfaceSize();

    DPI getSurfaceDpi();

    float getSurfaceDensity();

    float getDisplayDensity();

    void playHaptic(int feedbackConstant);
}
