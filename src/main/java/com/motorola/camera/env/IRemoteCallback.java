/*
 * Implements a binder endpoint compatible with the platform IRemoteCallback interface without
 * linking against it. The interface descriptor and the sendResult transaction code are read by
 * reflection when Stub loads. Each Stub instance owns a Binder whose onTransact unpacks an
 * incoming Bundle and passes it to sendResult, which subclasses override. asBinder exposes that
 * Binder so it can be handed to other processes.
 */
package com.motorola.camera.env;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Field;

public interface IRemoteCallback {
    abstract class Stub {
        private static final String TAG = "MD_IRemoteCallbk.Stub";

        private static final String CLASS_STUB = "android.os.IRemoteCallback$Stub";
        private static final String FIELD_DESC_NAME = "DESCRIPTOR";
        private static final String FIELD_TRANSACTION_sendResult = "TRANSACTION_sendResult";

        static {
            // These are the values kept if the reflective lookup fails: a null descriptor and
            // transaction code 0.
            DESCRIPTOR = null;
            TRANSACTION_sendResult = 0;

            try {
                Class stubClass = Class.forName(CLASS_STUB);

                Field descField = stubClass.getDeclaredField(FIELD_DESC_NAME);
                descField.setAccessible(true);
                DESCRIPTOR = (String) descField.get(null);
                Field sendResultField = stubClass.getDeclaredField(FIELD_TRANSACTION_sendResult);
                sendResultField.setAccessible(true);
                TRANSACTION_sendResult = sendResultField.getInt(null);
            } catch (Throwable tr) {
                Log.w(TAG, "unable to initialize class");
            }
        }


        /**
         * Declared without initializers, so the values set by the static block above are not
         * overwritten.
         */
        static int TRANSACTION_sendResult;
        static String DESCRIPTOR;

        public void sendResult(Bundle data) throws RemoteException {

        }

        public IBinder asBinder() {
            return mBinder;
        }

        private Binder mBinder = new Binder() {
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (code == TRANSACTION_sendResult) {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundle = null;
                    // A nonzero flag int precedes a written Bundle, and zero means the caller sent
                    // null.
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    sendResult(bundle);
                    return true;
                } else if (code == IBinder.INTERFACE_TRANSACTION) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
        };
    }
}
