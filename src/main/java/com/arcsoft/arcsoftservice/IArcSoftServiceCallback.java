/*
 * Defines a one-method Binder callback through which another process reports a single integer
 * result. Stub is the receiving side. asInterface returns the object itself when the binder lives
 * in the same process, and otherwise wraps it in Proxy. Proxy.processCompleted writes the
 * interface token and the int into a Parcel and sends transaction 1 one-way. Stub.onTransact
 * checks the token, reads the int back in the same order and calls the implementation's
 * processCompleted.
 */
package com.arcsoft.arcsoftservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IArcSoftServiceCallback extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IArcSoftServiceCallback
    {
        private static final String DESCRIPTOR = "com.arcsoft.arcsoftservice.IArcSoftServiceCallback";
        /**
         * Proxy and onTransact must agree on this code; any other code is handed to
         * Binder.onTransact.
         */
        static final int TRANSACTION_processCompleted = 1;
        /** Construct the stub at attach it to the interface. */
        public Stub(){
        this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.arcsoft.arcsoftservice.IArcSoftServiceCallback interface,
         * generating a proxy if needed.
         */
        public static IArcSoftServiceCallback asInterface(IBinder obj){
            if ((obj==null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local match means caller and implementation share a process, so calls go straight
            // to the object without any parceling.
            if (((iin!=null)&&(iin instanceof IArcSoftServiceCallback))) {
                return ((IArcSoftServiceCallback)iin);
            }
            return new IArcSoftServiceCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder(){
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_processCompleted:
                {
                    // This throws when the token does not match DESCRIPTOR. The single readInt
                    // after it mirrors the single writeInt in Proxy.processCompleted, so both
                    // sides must change together.
                    data.enforceInterface(DESCRIPTOR);
                    int Retvalue;
                    Retvalue = data.readInt();
                    this.processCompleted(Retvalue);
                    // Nothing is written to reply, which matches the one-way send where the caller
                    // waits for no answer.
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IArcSoftServiceCallback
        {
            private IBinder mRemote;

            Proxy(IBinder remote){
                mRemote = remote;
            }

            @Override
            public IBinder asBinder(){
                return mRemote;
            }

            public String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }

            @Override
            public void processCompleted(int Retvalue) throws RemoteException{
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(Retvalue);
                    // With FLAG_ONEWAY and a null reply parcel, transact returns without waiting
                    // for the receiver, so no result and no remote exception come back to the
                    // caller.
                    mRemote.transact(Stub.TRANSACTION_processCompleted, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    // The parcel is recycled in finally, so it goes back to the pool even when
                    // transact throws.
                    data.recycle();
                }
            }
        }
    }


    public void processCompleted(int Retvalue) throws RemoteException;
}
