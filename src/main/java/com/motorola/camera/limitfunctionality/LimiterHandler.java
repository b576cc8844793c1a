/*
 * Base class for a feature limiter. It stores the limited flag that FeatureLimiter reads, and
 * leaves start, stop, event handling, the map key and the covered features to subclasses.
 */
package com.motorola.camera.limitfunctionality;

import java.util.EnumSet;

public abstract class LimiterHandler {
    protected boolean mLimited;

    public void setLimited(boolean limited) {
        this.mLimited = limited;
    }

    public boolean isLimited() {
        return mLimited;
    }

    abstract void start();
    abstract void stop();
    abstract void processEvent();
    abstract String getName();
    abstract EnumSet<FeatureLimiter.FeatureType> getFeatures();
}
