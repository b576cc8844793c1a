/*
 * Keeps animations keyed by integer, in ascending key order, and advances each one on every
 * animationUpdate pass, dropping entries that are null or whose update returns false. Every method
 * synchronizes on the tracker, so adds and cancels from other threads wait for a running pass to
 * finish.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AnimationTracker {
    private Map<Integer, Animation> mAnimationMap;
    private List<Integer> mAnimationsToRemove;

    public AnimationTracker() {
        mAnimationMap = new TreeMap<>();
        mAnimationsToRemove = new ArrayList<>();
    }

    /**
     * Reusing a key replaces the earlier animation without cancelling it.
     */
    public synchronized void addAnimation(Animation animation, Integer key) {
        mAnimationMap.put(key, animation);
    }

    public synchronized void animationUpdate(float[] model) {
        if(mAnimationMap.isEmpty()) {
            return;
        }

        for (Map.Entry<Integer, Animation> entry : mAnimationMap.entrySet())
        {
            // Keys are collected and removed after the loop, because removing from the map during
            // iteration would throw ConcurrentModificationException.
            if (entry.getValue() == null || !entry.getValue().animationUpdate(model))
                 mAnimationsToRemove.add(entry.getKey());
        }

        //Remove all completed animations
        for(int index : mAnimationsToRemove) {
            mAnimationMap.remove(index);
        }

        //Clear the remove list
        mAnimationsToRemove.clear();
    }

    /**
     * The entry is not removed here; it leaves the map only when a later update returns false, or
     * through clearAnimations.
     */
    public synchronized void cancelAnimation(Integer id) {
        Animation anim = mAnimationMap.get(id);
        if (anim != null) {
            anim.cancelAnimation();
        }
    }

    public synchronized void cancelAnimations() {
        for (Animation anim : mAnimationMap.values()) {
            if (anim != null) {
                anim.cancelAnimation();
            }
        }
    }

    public synchronized boolean hasAnimation(Integer id) {
        return mAnimationMap.containsKey(id);
    }

    public synchronized void clearAnimations() {
        mAnimationMap.clear();
    }
}
