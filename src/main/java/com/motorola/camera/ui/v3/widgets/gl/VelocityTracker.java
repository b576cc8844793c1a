package com.motorola.camera.ui.v3.widgets.gl;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Averages the most recently added velocity samples.
 */
public class VelocityTracker {
    /**
     * Only the last 10 samples count toward the average.
     */
    private static final int VELOCITY_QUEUE_SIZE = 10;
    private LinkedList<Float> mVelocityQueue;
    public VelocityTracker() {
        mVelocityQueue = new LinkedList<Float>();
    }

    public void addVelocity(float deltaX, long deltaTime) {
        // A deltaTime of 0 yields Infinity, or NaN when deltaX is also 0. For example, 30 over 15
        // gives 2.0.
        addVelocity(deltaX / deltaTime);
    }

    public void addVelocity(float velocity) {
        mVelocityQueue.add(velocity);
        if (mVelocityQueue.size() > VELOCITY_QUEUE_SIZE) {
            // The oldest sample is dropped once the queue holds 11.
            mVelocityQueue.poll();
        }
    }

    /**
     * Remove all stored velocity samples.
     */
    public void clearVelocityQueue() {
        mVelocityQueue.clear();
    }

    /**
     * @return the average of the stored velocities, or 0 if there are none
     */
    public float getAveragedVelocity() {
        float sum = 0;
        int size = mVelocityQueue.size();
        Iterator<Float> it = mVelocityQueue.iterator();
        while (it.hasNext()) {
            sum += it.next();
        }
        float averageSpeed = sum / size;
        // An empty queue gives NaN
        if (Float.isNaN(averageSpeed)) {
            return 0f;
        } else {
            return averageSpeed;
        }
    }
}
