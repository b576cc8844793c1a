/*
 * Shows the most recent capture as a clickable thumbnail. A ThumbnailController delivers each new
 * bitmap through onUpdateThumbnail. That method cross-fades from the previous picture to the new
 * one inside the R.id.thumbpic layer of the view's LayerDrawable. Clicking dispatches a
 * LAUNCH_ACTIVITY event carrying the path, MIME type and id of the shown item. registerListener
 * must be called before any thumbnails arrive.
 */
package com.motorola.camera.ui.v2.uicomponents;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.motorola.camera.Event;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.RotateImageView;

public class Thumbnail extends AbstractUIComponent implements
        View.OnClickListener, ThumbnailController.LastThumbnailListener {

    private static final String TAG = "Thumbnail";

    private static final String TYPE_IMAGE = "image/*";

    private static final String TYPE_VIDEO = "video/*";

    /**
     * Media id of the shown item; -1 means nothing is shown, and clicks are then ignored.
     */
    private long mId = -1;

    private String mFilePath;

    /**
     * True for an image, false for a video; selects TYPE_IMAGE or TYPE_VIDEO on click.
     */
    private boolean mType;

    private ThumbnailController mThumbnailController;

    /**
     * Transition pair: index 0 is the outgoing picture and index 1 the incoming one. Index 1
     * starts as the transparent drawable, so the first fade begins from empty.
     */
    private Drawable[] mThumb = new Drawable[2];

    private Drawable mEmptyThumb;

    private int mPadding;

    private int mThumbTransitionTime;

    public Thumbnail(Context context, View rotateView, EventListener eventHandler) {
        super(rotateView, eventHandler);
        mThumbnailController = new ThumbnailController((Application)context.getApplicationContext());
        mParentView.setOnClickListener(this);
        mEmptyThumb = context.getResources().getDrawable(android.R.color.transparent);
        mThumb[1] = mEmptyThumb;
        mPadding = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_frame_padding);
        mThumbTransitionTime = context.getResources().getInteger(R.integer.thumbnail_transition);
    }

    public void registerListener() {
        // The controller only accepts its first listener, so calling this more than once has no
        // further effect.
        mThumbnailController.setLastThumbnailListener(this);
    }

    @Override
    public void unregisterListeners() {
        if (mThumbnailController != null) {
            mThumbnailController.destroy();
        }
    }

    @Override
    public void rotate(int degree) {
        super.rotate(degree);
        ((RotateImageView)mParentView).setOrientation(degree);
    }

    @Override
    public void destroy() {
        if (mThumbnailController != null) {
            mThumbnailController.destroy();
        }
        // Assumes the view's drawable is a LayerDrawable holding an R.id.thumbpic layer. That
        // layer is replaced with the transparent drawable so no picture is left behind.
        LayerDrawable layerDWIn = (LayerDrawable)((RotateImageView)mParentView).getDrawable();
        layerDWIn.setDrawableByLayerId(R.id.thumbpic, mEmptyThumb);
        ((RotateImageView)mParentView).setImageDrawable(layerDWIn);
    }

    @Override
    public int getContainerId() {
        return R.id.thumbnail;
    }

    @Override
    public void update() {
        mThumbnailController.reload();
    }

    @Override
    public void onUpdateThumbnail(Bitmap bitmap, String filePath, boolean type, long id, boolean secureContent) {
        if (Util.DEBUG) {
            Log.d(TAG, "---onUpdateThumbnail file: " + filePath + ", id: " + id + ", secure: " + secureContent);
        }

        mFilePath = filePath;
        mType = type;
        mId = id;
        LayerDrawable layerDWIn = (LayerDrawable)((RotateImageView)mParentView).getDrawable();
        // When the keyguard is locked, the lock icon fades in from empty instead of showing the
        // picture.
        if (secureContent) {
            mThumb[0] = mEmptyThumb;
            mThumb[1] = mParentView.getContext().getResources().getDrawable(R.drawable.ic_thumbnail_lock);
        } else {
            ViewGroup.LayoutParams params = mParentView.getLayoutParams();
            if (bitmap != null) { // do the transition from current to incoming thumbnail
                // The previously incoming drawable becomes the fade source, giving a cross-fade
                // between consecutive thumbnails.
                mThumb[0] = mThumb[1]; // incoming becomes current
                // The bitmap is scaled and centre-cropped to the view's layout width and height.
                mThumb[1] = new BitmapDrawable(mParentView.getContext().getResources(), ThumbnailUtils.extractThumbnail(bitmap, params.width, params.height));
            } else {
                // A null bitmap clears both slots, so the fade shows nothing.
                mThumb[0] = mEmptyThumb;
                mThumb[1] = mEmptyThumb;
            }
        }
        TransitionDrawable transitionDW = new TransitionDrawable(mThumb);
        // mPadding insets the picture on every side within its frame.
        InsetDrawable inset = new InsetDrawable(transitionDW, mPadding);

        layerDWIn.setDrawableByLayerId(R.id.thumbpic, inset);
        ((RotateImageView)mParentView).setImageDrawable(layerDWIn);
        mParentView.requestLayout();
        // The fade duration comes from the R.integer.thumbnail_transition resource.
        transitionDW.startTransition(mThumbTransitionTime);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.thumbnail:
                if (mId >= 0) { // if we have data then allow viewing it
                    Bundle bundle = new Bundle();
                    bundle.putString("path", mFilePath);
                    bundle.putString("type", mType ? TYPE_IMAGE : TYPE_VIDEO);
                    bundle.putLong("id", mId);
                    mEventHandler.dispatchEvent(new Event(Event.ACTION.LAUNCH_ACTIVITY, bundle));
                }
                break;
            default:
                // Only the thumbnail view registers this listener, so any other id is treated as
                // an error.
                throw new RuntimeException(" Shouldn't be getting click events for anything else");
        }
    }
}
