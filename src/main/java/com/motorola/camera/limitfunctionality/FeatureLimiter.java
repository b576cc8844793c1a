/*
 * Acts as a process-wide gate that reports whether a camera feature should be reduced, based on
 * the limiter handlers it holds. The start and stop calls are reference-counted: the first start
 * starts every handler, and a stop that brings the count to zero stops them all. Handlers push
 * their current state in by name through limitFeatures. isFeatureLimited ORs the flags of every
 * handler that covers the requested feature. Each static entry point is synchronized on the class,
 * which guards both the count and the map.
 */
package com.motorola.camera.limitfunctionality;

import android.os.Build;
import android.util.Log;

import com.motorola.camera.Util;

import java.util.HashMap;
import java.util.Map;

public class FeatureLimiter {
    public static enum FeatureType{ JUST_SHOOT, VIDEO_STABILIZATION, BRIGHTNESS,
        ALWAYS_AWARE, FACE_DETECTION, MULTI_SHOT_RATE };

    /** Used by the Log Cat utility soo that the user can filter logs generate by this class. */
    private static final String TAG = FeatureLimiter.class.getSimpleName();

    /**
     * Counts outstanding start calls across the whole process. For example, two starts leave it at
     * 2 with the handlers started once; the first stop only lowers it to 1, and the second stop
     * actually stops the handlers.
     */
    private static int mRefCnt = 0;
    /**
     * Keyed by each handler's getName(), which is how limitFeatures finds the handler to update.
     */
    private final Map<String, LimiterHandler> mLimitHandlerMap = new HashMap<String,LimiterHandler>();

    private FeatureLimiter() {
        // Below Lollipop the map stays empty, so start and stop do nothing and isFeatureLimited
        // always returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LimiterHandler h = new PowerSaveHandler();
            mLimitHandlerMap.put(h.getName(), h);
        }
    }

    private static FeatureLimiter getInstance() {
       return LazyLoader.INSTANCE;
    }

    /**
     * start the FeatureLimiter
     */
    public static synchronized void start() {
        mRefCnt++;

        if (mRefCnt == 1) {
            if (Util.DEBUG) {
                Log.d(TAG, "start limiters");
            }

            for (LimiterHandler h : getInstance().mLimitHandlerMap.values()) {
                h.start();
            }
        }
    }

    /**
     * stop the FeatureLimiter
     */
    public static synchronized void stop() {
        mRefCnt--;

        // Using <= 0 and then resetting to 0 means extra stop calls cannot drive the count
        // negative. Each extra call still runs stop on every handler, though.
        if (mRefCnt <= 0) {
            if (Util.DEBUG) {
                Log.d(TAG, "stop limiters");
            }

            for (LimiterHandler h : getInstance().mLimitHandlerMap.values()) {
                h.stop();
            }
            mRefCnt = 0;
        }
    }

    /**
     * @param featureId check if the feature is limited
     * @return true if you have to limit the feature.
     */
    public static synchronized boolean isFeatureLimited(FeatureType featureId) {
        boolean isLimited = false;
        // A feature that no handler lists, such as JUST_SHOOT with the power-save handler alone,
        // always yields false.
        for (LimiterHandler h : getInstance().mLimitHandlerMap.values()) {
            if (h.getFeatures().contains(featureId))
                isLimited |= h.isLimited();
        }

        return isLimited;
    }

    public static synchronized void limitFeatures(String name, boolean limit) {
        if (Util.DEBUG) {
            Log.d(TAG, "limit features for " + name + " to " + limit);
        }

        FeatureLimiter fl = getInstance();
        // A name that is not registered is silently ignored.
        if (fl.mLimitHandlerMap.containsKey(name))
            fl.mLimitHandlerMap.get(name).setLimited(limit);
    }

    /**
     * The holder class defers creating the singleton until the first getInstance call, and the
     * JVM's class initialization makes that creation happen only once.
     */
    private static final class LazyLoader {
        private static final FeatureLimiter INSTANCE = new FeatureLimiter();
    }
}
