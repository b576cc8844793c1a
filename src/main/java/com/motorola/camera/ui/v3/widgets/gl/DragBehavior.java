/*
 * Turns a stream of drag updates into start, apply, end and error callbacks for subclasses, while
 * collecting velocity samples over time. Callers invoke drag once per update and pass active as
 * false to finish; subclasses override the hooks, and only onDragApplyValue must be supplied.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.os.SystemClock;

public abstract class DragBehavior {
    private VelocityTracker mVelocityTracker;
    private long mLastSampleTime;
    private boolean mDragEnable;

    public DragBehavior(){
        mVelocityTracker = new VelocityTracker();
    }

    /**
     * The first active call starts a drag and switches the renderer to continuous rendering. An
     * inactive call during a drag ends it with the averaged velocity and returns the renderer to
     * dirty-only rendering. An inactive call with no drag under way reports onDragError.
     */
    public final void drag(PointF startPosition, float value, boolean active, iGlComponent component){
        long sampleTime = SystemClock.uptimeMillis();
        if (!mDragEnable){
            if (active){
                mDragEnable = true;
                mLastSampleTime = sampleTime;
                component.mRenderer.requestRenderContinuesly(component);
                onDragStart(startPosition);
            } else {
                onDragError();
                return;
            }
        } else if (!active){
            mDragEnable = false;
            component.mRenderer.requestRenderWhenDirty(component);
            onDragEnd(mVelocityTracker.getAveragedVelocity());
            mVelocityTracker.clearVelocityQueue();
            return;
        }

        // The value is passed through onDragDesense before it is sampled, so velocity is measured
        // on the adjusted value.
        value = onDragDesense(value);

        // On the call that starts a drag, both times are equal, so no sample is taken; later calls
        // in the same millisecond are skipped, so no zero-length interval is recorded.
        if (mLastSampleTime != sampleTime){
            mVelocityTracker.addVelocity(value, (sampleTime-mLastSampleTime));
            mLastSampleTime = sampleTime;

        }

        onDragApplyValue(value);
    }

    public void onDragStart(PointF startPosition){
        //Empty
    }

    public void onDragEnd(float endVelocity){
        //Empty
    }

    public void onDragError(){
        //Empty
    }

    public float onDragDesense(float value){
        return value;
    }

    public abstract void onDragApplyValue(float value);
}
