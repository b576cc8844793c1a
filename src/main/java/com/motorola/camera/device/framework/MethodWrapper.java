/*
 * Resolves one method of a class once, by name and parameter types, and then calls it on demand
 * without letting reflection errors escape. When the class is null or the method is missing,
 * mIsValid stays false and each invoke only logs a warning. When a call fails, the failure is
 * logged under the owner's tag and the caller gets no signal.
 */
package com.motorola.camera.device.framework;

import android.support.annotation.NonNull;
import android.util.Log;

import com.motorola.camera.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class MethodWrapper {

    private final Class mClass;
    private final String mMethodName;
    private final String mTag;
    protected Method mMethod;
    /**
     * Public so that owners such as CameraBgProcess.isMethodSupported can read it; false until the
     * lookup succeeds.
     */
    public boolean mIsValid;

    MethodWrapper(Class cls, @NonNull String mtd, @NonNull String tag, Class<?>... parameterTypes) {
        mClass = cls;
        mMethodName = mtd;
        mTag = tag;

        if(mClass == null) {
            return;
        }

        try {
            // getDeclaredMethod searches only methods declared on this class itself, not inherited
            // ones, and needs an exact parameter-type match.
            mMethod = mClass.getDeclaredMethod(mMethodName, parameterTypes);
            mIsValid = true;
        } catch (NoSuchMethodException e) {
            if(Util.DEBUG) {
                Log.d(mTag, this + " Not Supported");
            }

            mIsValid = false;
        }
    }

    /**
     * For methods with no arguments: the object is the receiver, and it is ignored when the method
     * is static.
     */
    public void invoke(@NonNull Object object) {
        if(!mIsValid) {
            Log.w(mTag, this + " Not Supported");
            return;
        }

        try {
            mMethod.invoke(object);

            if(Util.DEBUG) {
                Log.d(mTag, this.toString() + " invoked");
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            if(Util.DEBUG) {
                Log.d(mTag, mMethod.toString() + " failure", e);
            }
        }
    }

    /**
     * args become the method arguments in order; callers' primitives arrive boxed and reflection
     * unboxes them.
     */
    public void invoke(Object object, Object... args) {
        if(!mIsValid) {
            Log.w(mTag, this + " Not Supported");
            return;
        }

        try {
            mMethod.invoke(object, args);

            if(Util.DEBUG) {
                Log.d(mTag, this.toString() + " invoked");
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            if(Util.DEBUG) {
                Log.d(mTag, mMethod.toString() + " failure", e);
            }
        }
    }

    public String getMethodName() {
        return mMethodName;
    }

    @Override
    public String toString() {
        // Example: a wrapper for connect on a class named JCameraBgProc prints
        // JCameraBgProc.connect mIsValid:true, or null.connect mIsValid:false when the class was
        // absent.
        return (mClass == null ? "null" : mClass.getSimpleName())  + "."
            + mMethodName + " mIsValid:" + mIsValid;
    }
}
