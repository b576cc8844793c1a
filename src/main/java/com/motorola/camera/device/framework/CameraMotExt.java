/*
 * Gives the camera app optional access to a vendor camera extension class through reflection. The
 * static block loads the class and its nested EnvDetectCallback interface once. Each instance
 * resolves four methods into MethodWrapper fields and then tries to build an extension object
 * around the given Camera. Every operation needs both the class and that object, and otherwise
 * returns after a debug log. Environment-detection events reach the app through a dynamic proxy
 * that forwards the library's callback to the app's own EnvDetectCallback.
 */
package com.motorola.camera.device.framework;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.Util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Reflection wrapper around the Motorola camera extension.
 */

public class CameraMotExt {
    private static final String TAG = CameraMotExt.class.getSimpleName();
    private static final String CAMERA_MOT_EXT_CLS = "com.motorola.android.camera.CameraMotExt";
    private static final String ENV_DETECT_CALLBACK_CLS = "EnvDetectCallback";

    private static final String SET_ENV_DETECT_CALLBACK_MTD = "setEnvDetectCallback";
    private static final String START_LONG_SHOT_MTD = "startLongshot";
    private static final String STOP_LONG_SHOT_MTD = "stopLongshot";
    private static final String ENABLE_SHUTTER_SOUND_MTD = "enableShutterSound";

    /**
     * Null when the extension is absent; MethodWrapper then resolves nothing, so the wrappers
     * below all report invalid.
     */
    private static Class CAMERA_MOT_EXT = null;
    private static Class ENV_DETECT_CALLBACK = null;
    private static boolean mIsValid = false;

    static {
        try {
            //Get the class and its callback interface
            CAMERA_MOT_EXT = Class.forName(CAMERA_MOT_EXT_CLS);

            // Takes the first nested class named EnvDetectCallback; if none matches, the field
            // stays null even though mIsValid still becomes true.
            for (Class clz : CAMERA_MOT_EXT.getDeclaredClasses()) {
                if (ENV_DETECT_CALLBACK_CLS.equals(clz.getSimpleName())) {
                    ENV_DETECT_CALLBACK = clz;
                    break;
                }
            }

            Log.w(TAG, "CameraMotExt Supported");
            mIsValid = true;
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "CameraMotExt Not Supported");
            mIsValid = false;
        }

    }

    public static boolean isValid() {
        return mIsValid;
    }

    /**
     * Callback interface for environment detection event.
     */
    public interface EnvDetectCallback {

        /**
         * Notify environment changes.
         *
         * @param envCode1
         * @param envCode2
         * @param camera the Camera service object.
         */
        public void onEnvDetectEvent(Integer envCode1,
                                     Integer envCode2,
                                     Camera camera);
    }

    /**
     * Dynamic proxy to create interface type variables.
     */
    private class DynamicProxy implements InvocationHandler {

        private EnvDetectCallback mEnvDetectCallback;

        public DynamicProxy(EnvDetectCallback callback) {
            mEnvDetectCallback = callback;
        }

        /**
         * Routes only onEnvDetectEvent and casts its three positional arguments to Integer,
         * Integer and Camera; any other proxied call is logged and answered with null.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            if (method.getName().equals("onEnvDetectEvent")) {
                if (Util.VERBOSE) {
                    Log.v(TAG, "Proxy.onEnvDetectEvent callback");
                }

                mEnvDetectCallback.onEnvDetectEvent((Integer) args[0],
                        (Integer) args[1],
                        (Camera) args[2]);

            } else {
                if (Util.DEBUG) {
                    Log.d(TAG, "Unrecognized Proxy call: " + method.getName());
                }
            }

            return null;
        }
    }

    /**
     * Instance initialisers run before the constructor body, so these lookups happen even when the
     * constructor later fails to create mInstance.
     */
    private final MethodWrapper SET_ENV_DETECT_CALLBACK =
            new MethodWrapper(CAMERA_MOT_EXT,
            SET_ENV_DETECT_CALLBACK_MTD, TAG, ENV_DETECT_CALLBACK);

    private final MethodWrapper ENABLE_SHUTTER_SOUND =
            new MethodWrapper(CAMERA_MOT_EXT,
                    ENABLE_SHUTTER_SOUND_MTD, TAG, int.class);

    private final MethodWrapper START_LONG_SHOT =
            new MethodWrapper(CAMERA_MOT_EXT,
                    START_LONG_SHOT_MTD, TAG);

    private final MethodWrapper STOP_LONG_SHOT =
            new MethodWrapper(CAMERA_MOT_EXT,
                    STOP_LONG_SHOT_MTD, TAG);

    /**
     * Extension object wrapping the Camera; every operation below is a no-op while it is null.
     */
    private Object mInstance;

    /**
     * A failed construction is only logged: mInstance stays null, so every later operation
     * returns early as unsupported.
     */
    public CameraMotExt(Camera camera) {
        if (CAMERA_MOT_EXT == null) {
            return;
        }
        try {
            // Looks up a constructor declared with exactly one Camera parameter and calls it with
            // the given camera.
            mInstance = CAMERA_MOT_EXT.getDeclaredConstructor(Camera.class).newInstance(camera);
        } catch (InstantiationException | IllegalAccessException
                | NoSuchMethodException | InvocationTargetException e) {
            Log.w(TAG, "Not Supported");
        }
    }

    /**
     * Sets callback for environment detection.
     *
     * @param callback called with detected event code.
     */
    public void setEnvDetectCallback(EnvDetectCallback callback) {
        if (!mIsValid || mInstance == null) {
            if (Util.DEBUG) {
                Log.d(TAG, "CameraMotExt not supported");
            }

            return;
        }

        // The unsupported case returns before this check, so a null callback throws only when
        // the extension is present.
        if (callback == null) {
            throw new NullPointerException("callback is null");
        }

        DynamicProxy dynamicProxy = new DynamicProxy(callback);

        // The proxy implements the library's own callback interface, so the extension's
        // setEnvDetectCallback accepts it, while DynamicProxy handles the calls.
        Object proxy = Proxy.newProxyInstance(ENV_DETECT_CALLBACK.getClassLoader(),
                new Class[] { ENV_DETECT_CALLBACK },
                dynamicProxy);

        SET_ENV_DETECT_CALLBACK.invoke(mInstance, proxy);
    }

    /**
     * Enable or disable shutter sound when taking a picture.
     *
     * @param mode shutter sound mode
     */
    public void enableShutterSound(int mode) {
        if (!mIsValid || mInstance == null) {
            if (Util.DEBUG) {
                Log.d(TAG, "CameraMotExt not supported");
            }

            return;
        }

        // mode is boxed to Integer and unboxed by reflection for the int parameter; the wrapper
        // logs failures instead of throwing them.
        ENABLE_SHUTTER_SOUND.invoke(mInstance, mode);
    }

    /**
     * Start long cap mode.
     */

    public void startLongShot() {
        if (!mIsValid || mInstance == null) {
            if (Util.DEBUG) {
                Log.d(TAG, "CameraMotExt not supported");
            }

            return;
        }

        // Calls the no-argument method through the single-argument invoke overload, with mInstance
        // as the receiver.
        START_LONG_SHOT.invoke(mInstance);
    }

    /**
     * Stop long cap mode.
     */
    public void stopLongShot() {
        if (!mIsValid || mInstance == null) {
            if (Util.DEBUG) {
                Log.d(TAG, "CameraMotExt not supported");
            }

            return;
        }

        STOP_LONG_SHOT.invoke(mInstance);
    }

}
