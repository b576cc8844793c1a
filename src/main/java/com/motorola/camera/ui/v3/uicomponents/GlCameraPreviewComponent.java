/*
 * Hosts the GL preview surface view taken from the root view and ties it into the camera UI's
 * component lifecycle and event flow. Pause, resume and rotate run the base-class handling first
 * and then pass to the view. The view gets a reference back to this component, whose event,
 * activity-launch and permission calls all go to the shared event handler. Camera state entries
 * and exits drive sizing, showing or hiding, and the view's preview-started notice. Each state
 * change is then forwarded to the view's texture manager when one exists.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.FolioSetting;
import com.motorola.camera.ui.v3.widgets.gl.PreviewSurfaceView;

/**
 * An implementation of the camera preview surface using OpenGL to render the surface and different target
 * textures. The GLCameraPreviewComponent is a container for the PreviewSurfaceView.
 */
public class GlCameraPreviewComponent extends AbstractComponent implements IglCameraPreviewComponent {
    private static final String TAG = GlCameraPreviewComponent.class.getSimpleName();

    private PreviewSurfaceView mPreviewSurfaceView;
    /**
     * Created with no looper argument, so it binds to the looper of the thread that builds this
     * component, and setSurface's posts run on that thread.
     */
    private Handler mHandler = new Handler();

    protected GlCameraPreviewComponent(View rootView, EventListener eventListener) {
        super(rootView, eventListener);

        mPreviewSurfaceView = (PreviewSurfaceView) rootView.findViewById(R.id.preview_surface);
        // Registers this component with the view so that the view has a back-reference to it.
        mPreviewSurfaceView.setCameraPreviewComponent(this);
    }

    @Override
    public void disableClick() {

    }

    @Override
    public void enableClick() {

    }

    @Override
    public void pause() {
        super.pause();
        mPreviewSurfaceView.onPause();
    }

    @Override
    public void resume() {
        super.resume();
        mPreviewSurfaceView.onResume();
    }

    @Override
    public void rotate(int degrees) {
        super.rotate(degrees);

        mPreviewSurfaceView.onRotate(degrees);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSurface(final SurfaceTexture surfaceTexture) {
        // Posting queues the SET_SURFACE dispatch behind any messages already waiting on the
        // handler's thread instead of dispatching inside the caller. The runnable keeps the given
        // SurfaceTexture until it runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Let's ensure the surface is set by posting to the back of the queue
                mEventHandler.dispatchEvent(new Event(Event.ACTION.SET_SURFACE, surfaceTexture));
            }
        });
    }

    @Override
    public boolean dispatchEvent(Event event) {
        return mEventHandler.dispatchEvent(event);
    }

    @Override
    public void startActivity(Util.ActivityLaunchRequestInfo info) {
        mEventHandler.startActivity(info);
    }

    @Override
    public void checkPermission(final int mode) {
        mEventHandler.checkPermission(mode);
    }

    /**
     * Resizes the preview surface to the folio window, or to the full raw display size
     */
    private void updateSize() {
        CameraApp app = CameraApp.getInstance();
        FolioSetting folioSetting = app.getSettings().getFolioSetting();
        Point realRawSize = app.getRealRawSize();
        Point layoutSize = null;
        Point topLeftCorner = null;
        // With folio on, the preview fills the folio rectangle. For example, Rect(100, 200, 500,
        // 600) gives a 400x400 layout with left margin 100 and top margin 200. Otherwise the
        // preview covers the full raw display from (0, 0).
        if (folioSetting.getValue()) {
            Rect folioRect = folioSetting.getFolioSize();
            layoutSize = new Point(folioRect.width(), folioRect.height());
            topLeftCorner = new Point(folioRect.left, folioRect.top);
        } else {
            topLeftCorner = new Point(0, 0);
            // layoutSize becomes the same Point object as realRawSize, and nothing here modifies
            // either one.
            layoutSize = realRawSize;
        }

        // This cast assumes the view's parent is a RelativeLayout; other layout params would throw
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mPreviewSurfaceView.getLayoutParams();
        layoutParams.height = layoutSize.y;
        layoutParams.width = layoutSize.x;
        layoutParams.topMargin = topLeftCorner.y;
        layoutParams.leftMargin = topLeftCorner.x;
        mPreviewSurfaceView.setLayoutParams(layoutParams);
        // setupSurface receives both the target size and the full raw display size, together with
        // the screen density in dpi.
        mPreviewSurfaceView.setupSurface(layoutSize, realRawSize, app.getResources()
                .getDisplayMetrics().densityDpi);
        // Ensure the layout is set
        mPreviewSurfaceView.requestLayout();
    }

    /**
     * Touch handling is left entirely to the surface view, and its boolean result is returned
     * unchanged.
     */
    public boolean onUiEvent(MotionEvent event) {
        return mPreviewSurfaceView.onUiEvent(event);
    }

    @Override
    public void onCameraStateEntry(States state) {
        if (Util.VERBOSE) {
            Log.v(TAG, "onCameraStateEntry: " + state);
        }
        // Leaving the camera always hides the preview, while the gallery hides it only when the
        // folio setting reports that a resize is required. INIT_START_PREVIEW resizes here on
        // entry and again on exit.
        switch (state) {
            case EXIT:
                hide();
                break;

            case GALLERY:
                FolioSetting folioSetting = CameraApp.getInstance().getSettings().getFolioSetting();
                if (folioSetting.getResizeRequired()) {
                    hide();
                }
                break;

            case INIT_START_PREVIEW:
                updateSize();
                break;

            default:
                break;
        }
        // Forward the state entry to the texture manager, if there is one.
        if (mPreviewSurfaceView.getTextureManager() != null) {
            mPreviewSurfaceView.getTextureManager().onCameraStateEntry(state);
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        if (Util.VERBOSE) {
            Log.v(TAG, "onCameraStateExit: " + state);
        }
        // After INIT_OPEN_CAMERA the view is sized before it is shown. SS, SWITCH and INIT
        // start-preview exits resize before signalling that preview started, and the other preview
        // states only signal.
        switch (state) {
            case DEBUG_UI:
                mPreviewSurfaceView.onDebugConfigChange();
                break;

            case INIT_OPEN_CAMERA:
                updateSize();
                show();
                break;

            case SS_START_PREVIEW:
            case SWITCH_START_PREVIEW:
            case INIT_START_PREVIEW:
                updateSize();
                mPreviewSurfaceView.onPreviewStarted();
                break;

            case MS_START_PREVIEW_NO_MEMORY:
            case MS_START_PREVIEW:
            case VID_PRE_START_PREVIEW:
            case VID_POST_START_PREVIEW:
            case SETTINGS_UPDATE_START_PREVIEW:
            case PANO_INIT_START_PREVIEW:
            case PANO_START_PREVIEW:
                mPreviewSurfaceView.onPreviewStarted();
                break;

            default:
                break;
        }
        // Forward the state exit to the texture manager, if there is one.
        if (mPreviewSurfaceView.getTextureManager() != null) {
            mPreviewSurfaceView.getTextureManager().onCameraStateExit(state);
        }
    }

}
