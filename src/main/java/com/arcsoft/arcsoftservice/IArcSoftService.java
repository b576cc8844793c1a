/*
 * Defines a Binder IPC contract for an image-processing service, together with both ends of its
 * transport. On the client, Proxy flattens each call's arguments into a Parcel in a fixed order
 * and sends it under a numeric transaction code. On the service, Stub.onTransact reads the
 * arguments back in the same order, calls the subclass's implementation, and writes the int result
 * followed by any returned arrays. asInterface picks between the two and returns the service
 * object itself when it lives in the caller's process. Both sides share DESCRIPTOR and the
 * TRANSACTION_ constants, so a parameter's Parcel position and a method's code must always change
 * on both sides together.
 */
package com.arcsoft.arcsoftservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a call through a proxy can fail in transport, for
 * example when the service process has died. Same-process callers reach the implementation
 * directly and only see what it throws.
 */
public interface IArcSoftService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IArcSoftService {
        /**
         * Identity string shared by both ends. The proxy writes it as the interface token at the
         * head of every request, onTransact checks it with enforceInterface, and the constructor
         * registers the local object under it. Changing it on only one side makes every call fail
         * the token check.
         */
        private static final java.lang.String DESCRIPTOR = "com.arcsoft.arcsoftservice.IArcSoftService";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it in the same process. Same-process callers therefore skip the
            // Parcel round trip entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.arcsoft.arcsoftservice.IArcSoftService interface, generating
         * a proxy if needed.
         */
        public static IArcSoftService asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result
            // before use.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the attached object only when the binder lives in this
            // process; for a binder from another process it returns null and the proxy path is
            // taken.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the local case the implementation is returned as is. Arrays passed to it are then
            // the caller's own arrays, not copies, and none of the Parcel length rules below
            // apply.
            if (((iin != null) && (iin instanceof IArcSoftService))) {
                return ((IArcSoftService) iin);
            }
            // A fresh Proxy is made on each call for a remote binder. It holds nothing but the
            // IBinder, so several proxies for the same binder behave alike.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder that receives transactions, so it returns itself;
            // Proxy instead returns the remote handle it wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the string alone; such a request
                // carries no token, so none is checked.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // enforceInterface reads the token the proxy wrote and throws
                    // SecurityException on a mismatch, so a request built for another interface is
                    // rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The callback crosses as a binder reference, not as data, and is rewrapped
                    // with the callback type's asInterface before being handed to the
                    // implementation.
                    IArcSoftServiceCallback callback = IArcSoftServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(callback);
                    // Void methods still write the no-exception marker, because the proxy's
                    // readException always reads one from the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the binder reference identifies the callback here, so the
                    // implementation sees binder identity rather than the client's Java object.
                    IArcSoftServiceCallback callback = IArcSoftServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_validTmpFileName: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String tmp_filename1;
                    // The three names are read in the order the proxy wrote them. Any of them may
                    // be null, since readString returns null for a null written with writeString.
                    tmp_filename1 = data.readString();
                    java.lang.String tmp_filename2;
                    tmp_filename2 = data.readString();
                    java.lang.String tmp_filename3;
                    tmp_filename3 = data.readString();
                    int _result = this.validTmpFileName(tmp_filename1, tmp_filename2, tmp_filename3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_invalidTmpFileName: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result;
                    // Nothing follows the token in the request; only the int result is sent back.
                    _result = this.invalidTmpFileName();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_processFaceDetect: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] imgDatra;
                    // createByteArray allocates a fresh array from the request. The implementation
                    // works on a copy of the client's image, not on the client's buffer, and a
                    // null sent by the proxy arrives as null.
                    imgDatra = data.createByteArray();
                    int width;
                    // The geometry order here is width, linebyte, height. This differs from
                    // processLiveEffect, which sends width, height, linebytes, so each case must
                    // match its own proxy method.
                    width = data.readInt();
                    int linebyte;
                    linebyte = data.readInt();
                    int height;
                    height = data.readInt();
                    int maxFaceNum;
                    maxFaceNum = data.readInt();
                    int Priority;
                    Priority = data.readInt();
                    int[] FaceRes;
                    int[] FaceNum;
                    {
                        // FaceRes and FaceNum are output arrays. The request carries only their
                        // lengths, with -1 for null, and a zeroed array of that length is
                        // allocated here for the implementation to fill. Example: a client array
                        // of 40 ints arrives as the number 40, becomes new int[40] here, and after
                        // the call all 40 values are written back.
                        int _n = data.readInt();
                        FaceRes = null;
                        // A negative length leaves the array null; writeIntArray then sends -1 for
                        // it in the reply.
                        if (_n < 0) {
                        } else {
                            FaceRes = new int[_n];
                        }
                        _n = data.readInt();
                        FaceNum = null;
                        if (_n < 0) {
                        } else {
                            FaceNum = new int[_n];
                        }
                    }
                    // The implementation fills FaceRes and FaceNum in place. Its return value is
                    // written first and the arrays after it, which is the order the proxy reads
                    // them back.
                    int _result = this.processFaceDetect(imgDatra, width, linebyte, height, maxFaceNum, Priority, FaceRes, FaceNum);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeIntArray(FaceRes);
                    reply.writeIntArray(FaceNum);
                    return true;
                }
                // Same layout as processFaceDetect without the leading image bytes, so only
                // dimensions, limits and output lengths cross the boundary.
                case TRANSACTION_processFaceDetectTmpFile: {
                    data.enforceInterface(DESCRIPTOR);
                    int width;
                    width = data.readInt();
                    int linebyte;
                    linebyte = data.readInt();
                    int height;
                    height = data.readInt();
                    int maxFaceNum;
                    maxFaceNum = data.readInt();
                    int Priority;
                    Priority = data.readInt();
                    int[] FaceRes;
                    int[] FaceNum;
                    {
                        int _n = data.readInt();
                        FaceRes = null;
                        if (_n < 0) {
                        } else {
                            FaceRes = new int[_n];
                        }
                        _n = data.readInt();
                        FaceNum = null;
                        if (_n < 0) {
                        } else {
                            FaceNum = new int[_n];
                        }
                    }
                    int _result = this.processFaceDetectTmpFile(width, linebyte, height, maxFaceNum, Priority, FaceRes, FaceNum);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeIntArray(FaceRes);
                    reply.writeIntArray(FaceNum);
                    return true;
                }
                case TRANSACTION_processRedEyeRemove: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] imgData;
                    // imgData is an in-out buffer. The full image is read here and the
                    // implementation changes this copy; the whole array is then written back after
                    // the result so the proxy can copy it over the client's buffer.
                    imgData = data.createByteArray();
                    int width;
                    width = data.readInt();
                    int linebyte;
                    linebyte = data.readInt();
                    int height;
                    height = data.readInt();
                    int _result = this.processRedEyeRemove(imgData, width, linebyte, height);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // Because this is the same array object that was read, its length is
                    // unchanged, which the proxy's readByteArray into the client's buffer
                    // requires.
                    reply.writeByteArray(imgData);
                    return true;
                }
                // Only two names cross here; no pixel data travels either way and only the int
                // result returns.
                case TRANSACTION_saveRedEyeRemove: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String input_filename;
                    input_filename = data.readString();
                    java.lang.String output_filename;
                    output_filename = data.readString();
                    int _result = this.saveRedEyeRemove(input_filename, output_filename);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Only the three dimensions are sent and only the result comes back.
                case TRANSACTION_processRedEyeRemoveTmpFile: {
                    data.enforceInterface(DESCRIPTOR);
                    int width;
                    width = data.readInt();
                    int linebyte;
                    linebyte = data.readInt();
                    int height;
                    height = data.readInt();
                    int _result = this.processRedEyeRemoveTmpFile(width, linebyte, height);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_processFaceBeautifier: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] imgData;
                    // As in processRedEyeRemove, the image arrives as a copy and the processed
                    // bytes are returned after the result.
                    imgData = data.createByteArray();
                    int width;
                    width = data.readInt();
                    int linebyte;
                    linebyte = data.readInt();
                    int height;
                    height = data.readInt();
                    int option;
                    option = data.readInt();
                    int cleanLevel;
                    cleanLevel = data.readInt();
                    int[] FaceRes;
                    // Unlike the detection calls, FaceRes here is input. Its full contents are
                    // copied in with createIntArray and it is not written back, so changes the
                    // implementation makes to it never reach the client. FaceNum is a plain int
                    // sent by value.
                    FaceRes = data.createIntArray();
                    int FaceNum;
                    FaceNum = data.readInt();
                    int _result = this.processFaceBeautifier(imgData, width, linebyte, height, option, cleanLevel, FaceRes, FaceNum);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // Only imgData is returned after the result; FaceRes is not.
                    reply.writeByteArray(imgData);
                    return true;
                }
                case TRANSACTION_saveFaceBeautifier: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String input_filename;
                    input_filename = data.readString();
                    java.lang.String output_filename;
                    output_filename = data.readString();
                    int option;
                    option = data.readInt();
                    int cleanLevel;
                    cleanLevel = data.readInt();
                    int[] FaceRes;
                    // FaceRes is sent with its full contents, as in processFaceBeautifier; nothing
                    // but the result returns.
                    FaceRes = data.createIntArray();
                    int FaceNum;
                    FaceNum = data.readInt();
                    int _result = this.saveFaceBeautifier(input_filename, output_filename, option, cleanLevel, FaceRes, FaceNum);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Same fields as processFaceBeautifier without image bytes; nothing besides the
                // result comes back.
                case TRANSACTION_processFaceBeautifierTmpFile: {
                    data.enforceInterface(DESCRIPTOR);
                    int width;
                    width = data.readInt();
                    int linebyte;
                    linebyte = data.readInt();
                    int height;
                    height = data.readInt();
                    int option;
                    option = data.readInt();
                    int cleanLevel;
                    cleanLevel = data.readInt();
                    int[] FaceRes;
                    FaceRes = data.createIntArray();
                    int FaceNum;
                    FaceNum = data.readInt();
                    int _result = this.processFaceBeautifierTmpFile(width, linebyte, height, option, cleanLevel, FaceRes, FaceNum);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_processLiveEffect: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] imgData;
                    imgData = data.createByteArray();
                    int width;
                    // The order here is width, height, linebytes, unlike the other image calls.
                    // Swapping the two reads on one side would silently exchange height and
                    // stride.
                    width = data.readInt();
                    int height;
                    height = data.readInt();
                    int linebytes;
                    linebytes = data.readInt();
                    int effectID;
                    effectID = data.readInt();
                    int[] para;
                    // para is in-out: its contents are read here, the implementation may change
                    // this copy, and it is written back after imgData for the proxy to copy into
                    // the client's array. ParaNum travels as a separate int alongside it.
                    para = data.createIntArray();
                    int ParaNum;
                    ParaNum = data.readInt();
                    int _result = this.processLiveEffect(imgData, width, height, linebytes, effectID, para, ParaNum);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeByteArray(imgData);
                    reply.writeIntArray(para);
                    return true;
                }
                case TRANSACTION_saveLiveEffect: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String input_filename;
                    input_filename = data.readString();
                    java.lang.String output_filename;
                    output_filename = data.readString();
                    int effectID;
                    effectID = data.readInt();
                    int[] para;
                    // para is read with its contents but, unlike processLiveEffect, is not
                    // returned.
                    para = data.createIntArray();
                    int ParaNum;
                    ParaNum = data.readInt();
                    int _result = this.saveLiveEffect(input_filename, output_filename, effectID, para, ParaNum);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // para is still returned here even though no image bytes are sent, so the client's
                // para array is overwritten on return.
                case TRANSACTION_processLiveEffectTmpFile: {
                    data.enforceInterface(DESCRIPTOR);
                    int width;
                    width = data.readInt();
                    int height;
                    height = data.readInt();
                    int linebytes;
                    linebytes = data.readInt();
                    int effectID;
                    effectID = data.readInt();
                    int[] para;
                    para = data.createIntArray();
                    int ParaNum;
                    ParaNum = data.readInt();
                    int _result = this.processLiveEffectTmpFile(width, height, linebytes, effectID, para, ParaNum);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeIntArray(para);
                    return true;
                }
                case TRANSACTION_processExtractFRFeature: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] imgDatra;
                    imgDatra = data.createByteArray();
                    int register;
                    // register is read between the image and width, matching the proxy's write
                    // order.
                    register = data.readInt();
                    int width;
                    width = data.readInt();
                    int linebyte;
                    linebyte = data.readInt();
                    int height;
                    height = data.readInt();
                    int[] FaceRes;
                    FaceRes = data.createIntArray();
                    byte[] FRFeature;
                    int[] Featuresize;
                    {
                        // FRFeature is a byte buffer and Featuresize an int buffer, both allocated
                        // here zeroed at the client's lengths. The implementation cannot replace
                        // or grow them, so the client decides how much feature data can come back.
                        int _n = data.readInt();
                        FRFeature = null;
                        if (_n < 0) {
                        } else {
                            FRFeature = new byte[_n];
                        }
                        _n = data.readInt();
                        Featuresize = null;
                        if (_n < 0) {
                        } else {
                            Featuresize = new int[_n];
                        }
                    }
                    int _result = this.processExtractFRFeature(imgDatra, register, width, linebyte, height, FaceRes, FRFeature, Featuresize);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // Only the outputs are written back; the image and FaceRes are not returned.
                    reply.writeByteArray(FRFeature);
                    reply.writeIntArray(Featuresize);
                    return true;
                }
                // Same layout as processExtractFRFeature without the image bytes; the output
                // buffers are sized and returned the same way.
                case TRANSACTION_processExtractFRFeatureTmpFile: {
                    data.enforceInterface(DESCRIPTOR);
                    int register;
                    register = data.readInt();
                    int width;
                    width = data.readInt();
                    int linebyte;
                    linebyte = data.readInt();
                    int height;
                    height = data.readInt();
                    int[] FaceRes;
                    FaceRes = data.createIntArray();
                    byte[] FRFeature;
                    int[] Featuresize;
                    {
                        int _n = data.readInt();
                        FRFeature = null;
                        if (_n < 0) {
                        } else {
                            FRFeature = new byte[_n];
                        }
                        _n = data.readInt();
                        Featuresize = null;
                        if (_n < 0) {
                        } else {
                            Featuresize = new int[_n];
                        }
                    }
                    int _result = this.processExtractFRFeatureTmpFile(register, width, linebyte, height, FaceRes, FRFeature, Featuresize);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeByteArray(FRFeature);
                    reply.writeIntArray(Featuresize);
                    return true;
                }
                case TRANSACTION_processAuthenticationEx: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] reffeature;
                    // reffeature and probfeature arrive as full copies, with refNum read between
                    // them.
                    reffeature = data.createByteArray();
                    int refNum;
                    refNum = data.readInt();
                    byte[] probfeature;
                    probfeature = data.createByteArray();
                    int[] frResult_score;
                    int[] pIID;
                    int[] frResult_num;
                    {
                        // frResult_score and pIID are output-only buffers, sized from the lengths
                        // the proxy sent (-1 for null).
                        int _n = data.readInt();
                        frResult_score = null;
                        if (_n < 0) {
                        } else {
                            frResult_score = new int[_n];
                        }
                        _n = data.readInt();
                        pIID = null;
                        if (_n < 0) {
                        } else {
                            pIID = new int[_n];
                        }
                        // frResult_num is read with its contents after the two lengths, matching
                        // the proxy, which writes the two lengths first and then the whole array.
                        // It is returned last, so it is both input and output.
                        frResult_num = data.createIntArray();
                    }
                    int _result = this.processAuthenticationEx(reffeature, refNum, probfeature, frResult_score, pIID, frResult_num);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeIntArray(frResult_score);
                    reply.writeIntArray(pIID);
                    reply.writeIntArray(frResult_num);
                    return true;
                }
                // Same as processAuthenticationEx except that a file name string takes the place
                // of the reference feature bytes.
                case TRANSACTION_processAuthenticationExFromFile: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String input_filename;
                    input_filename = data.readString();
                    int refNum;
                    refNum = data.readInt();
                    byte[] probfeature;
                    probfeature = data.createByteArray();
                    int[] frResult_score;
                    int[] pIID;
                    int[] frResult_num;
                    {
                        int _n = data.readInt();
                        frResult_score = null;
                        if (_n < 0) {
                        } else {
                            frResult_score = new int[_n];
                        }
                        _n = data.readInt();
                        pIID = null;
                        if (_n < 0) {
                        } else {
                            pIID = new int[_n];
                        }
                        frResult_num = data.createIntArray();
                    }
                    int _result = this.processAuthenticationExFromFile(input_filename, refNum, probfeature, frResult_score, pIID, frResult_num);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeIntArray(frResult_score);
                    reply.writeIntArray(pIID);
                    reply.writeIntArray(frResult_num);
                    return true;
                }
                default: {
                    // Other codes go to Binder.onTransact, which handles framework codes and
                    // returns false for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side, used when the service lives in another process. Each method obtains two
         * pooled Parcels, writes the token and arguments, and makes a blocking transact with flags
         * 0. It then rethrows any remote exception through readException, reads the result and
         * returned arrays, and recycles both Parcels in finally so they go back to the pool even
         * when transact throws.
         */
        private static class Proxy implements IArcSoftService {
            /**
             * Handle to the service's binder. Every call is sent through it, and asBinder returns
             * it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Answered locally from the constant, without a transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerCallback(IArcSoftServiceCallback cb) throws RemoteException {
                // Both Parcels come from the shared pool and must be recycled exactly once; the
                // finally block ensures that on every path.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than dereferenced.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    // Flags 0 makes this a two-way call: the calling thread blocks until the
                    // service's onTransact returns and the reply is filled.
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    // readException throws, on the client side, any exception the service wrote in
                    // place of the no-exception marker. It must be the first read from the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IArcSoftServiceCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback's binder reference is sent, so the service sees the binder
                    // identity, not this Java object.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int validTmpFileName(String tmp_filename1, String tmp_filename2, String tmp_filename3) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Strings are written in argument order and read back by the stub in that
                    // order; reordering either side would swap the names.
                    _data.writeString(tmp_filename1);
                    _data.writeString(tmp_filename2);
                    _data.writeString(tmp_filename3);
                    mRemote.transact(Stub.TRANSACTION_validTmpFileName, _data, _reply, 0);
                    _reply.readException();
                    // The result must be read before finally recycles _reply; it is returned only
                    // after recycling.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int invalidTmpFileName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the reply holds the exception marker and the int
                    // result.
                    mRemote.transact(Stub.TRANSACTION_invalidTmpFileName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int processFaceDetect(byte[] imgDatra, int width, int linebyte, int height, int maxFaceNum, int Priority, int[] FaceRes, int[] FaceNum) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The whole image is copied into the Parcel. Binder transactions have a fixed
                    // size limit, so a large enough image makes transact fail with an exception.
                    _data.writeByteArray(imgDatra);
                    _data.writeInt(width);
                    _data.writeInt(linebyte);
                    _data.writeInt(height);
                    _data.writeInt(maxFaceNum);
                    _data.writeInt(Priority);
                    // Only the lengths of the output arrays are sent, -1 for null. Their current
                    // contents are not transmitted, so the service starts from zeroed arrays.
                    if ((FaceRes == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(FaceRes.length);
                    }
                    if ((FaceNum == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(FaceNum.length);
                    }
                    mRemote.transact(Stub.TRANSACTION_processFaceDetect, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    // readIntArray copies the returned values into the caller's own FaceRes in
                    // place. It throws if the returned length differs from FaceRes.length, so the
                    // caller's array size sets how many detection values come back.
                    _reply.readIntArray(FaceRes);
                    _reply.readIntArray(FaceNum);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int processFaceDetectTmpFile(int width, int linebyte, int height, int maxFaceNum, int Priority, int[] FaceRes, int[] FaceNum) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same as processFaceDetect without image bytes; the caller's output arrays
                    // are filled the same way.
                    _data.writeInt(width);
                    _data.writeInt(linebyte);
                    _data.writeInt(height);
                    _data.writeInt(maxFaceNum);
                    _data.writeInt(Priority);
                    if ((FaceRes == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(FaceRes.length);
                    }
                    if ((FaceNum == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(FaceNum.length);
                    }
                    mRemote.transact(Stub.TRANSACTION_processFaceDetectTmpFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readIntArray(FaceRes);
                    _reply.readIntArray(FaceNum);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int processRedEyeRemove(byte[] imgData, int width, int linebyte, int height) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // imgData is sent whole and overwritten in place with the processed bytes on
                    // return, so the caller's buffer is both input and output.
                    _data.writeByteArray(imgData);
                    _data.writeInt(width);
                    _data.writeInt(linebyte);
                    _data.writeInt(height);
                    mRemote.transact(Stub.TRANSACTION_processRedEyeRemove, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    // The copy back succeeds because the stub returns the same array it received,
                    // keeping the length the caller gave.
                    _reply.readByteArray(imgData);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int saveRedEyeRemove(String input_filename, String output_filename) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the two names are sent; the int result is the only output.
                    _data.writeString(input_filename);
                    _data.writeString(output_filename);
                    mRemote.transact(Stub.TRANSACTION_saveRedEyeRemove, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int processRedEyeRemoveTmpFile(int width, int linebyte, int height) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Three ints in width, linebyte, height order; no image bytes and no output
                    // besides the result.
                    _data.writeInt(width);
                    _data.writeInt(linebyte);
                    _data.writeInt(height);
                    mRemote.transact(Stub.TRANSACTION_processRedEyeRemoveTmpFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int processFaceBeautifier(byte[] imgData, int width, int linebyte, int height, int option, int cleanLevel, int[] FaceRes, int FaceNum) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(imgData);
                    _data.writeInt(width);
                    _data.writeInt(linebyte);
                    _data.writeInt(height);
                    _data.writeInt(option);
                    _data.writeInt(cleanLevel);
                    // writeIntArray sends FaceRes with its length and contents, or -1 if null. It
                    // is input only and is not read back.
                    _data.writeIntArray(FaceRes);
                    _data.writeInt(FaceNum);
                    mRemote.transact(Stub.TRANSACTION_processFaceBeautifier, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    // Only imgData is refreshed from the reply; FaceRes keeps whatever the caller
                    // put in it.
                    _reply.readByteArray(imgData);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int saveFaceBeautifier(String input_filename, String output_filename, int option, int cleanLevel, int[] FaceRes, int FaceNum) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(input_filename);
                    _data.writeString(output_filename);
                    _data.writeInt(option);
                    _data.writeInt(cleanLevel);
                    // FaceRes is sent with its contents, as in processFaceBeautifier, and is not
                    // read back.
                    _data.writeIntArray(FaceRes);
                    _data.writeInt(FaceNum);
                    mRemote.transact(Stub.TRANSACTION_saveFaceBeautifier, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int processFaceBeautifierTmpFile(int width, int linebyte, int height, int option, int cleanLevel, int[] FaceRes, int FaceNum) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(width);
                    _data.writeInt(linebyte);
                    _data.writeInt(height);
                    _data.writeInt(option);
                    _data.writeInt(cleanLevel);
                    // Same arguments as processFaceBeautifier minus the image bytes; only the
                    // result comes back.
                    _data.writeIntArray(FaceRes);
                    _data.writeInt(FaceNum);
                    mRemote.transact(Stub.TRANSACTION_processFaceBeautifierTmpFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int processLiveEffect(byte[] imgData, int width, int height, int linebytes, int effectID, int[] para, int ParaNum) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(imgData);
                    _data.writeInt(width);
                    // Height is written before linebytes here, matching the processLiveEffect case
                    // in onTransact but not the other image methods. Callers must pass height as
                    // the third argument and stride as the fourth.
                    _data.writeInt(height);
                    _data.writeInt(linebytes);
                    _data.writeInt(effectID);
                    _data.writeIntArray(para);
                    _data.writeInt(ParaNum);
                    mRemote.transact(Stub.TRANSACTION_processLiveEffect, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    // imgData and then para are read back in the order the stub wrote them, and
                    // both must keep the lengths the caller gave.
                    _reply.readByteArray(imgData);
                    _reply.readIntArray(para);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int saveLiveEffect(String input_filename, String output_filename, int effectID, int[] para, int ParaNum) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(input_filename);
                    _data.writeString(output_filename);
                    _data.writeInt(effectID);
                    // para is sent with its contents but, unlike processLiveEffect, is not read
                    // back.
                    _data.writeIntArray(para);
                    _data.writeInt(ParaNum);
                    mRemote.transact(Stub.TRANSACTION_saveLiveEffect, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int processLiveEffectTmpFile(int width, int height, int linebytes, int effectID, int[] para, int ParaNum) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeInt(linebytes);
                    _data.writeInt(effectID);
                    _data.writeIntArray(para);
                    _data.writeInt(ParaNum);
                    mRemote.transact(Stub.TRANSACTION_processLiveEffectTmpFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    // para is the only array returned; with no image bytes sent, it is the one
                    // caller array overwritten here.
                    _reply.readIntArray(para);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int processExtractFRFeature(byte[] imgDatra, int register, int width, int linebyte, int height, int[] FaceRes, byte[] FRFeature, int[] Featuresize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(imgDatra);
                    // register is written between the image and width, matching the stub's read
                    // order.
                    _data.writeInt(register);
                    _data.writeInt(width);
                    _data.writeInt(linebyte);
                    _data.writeInt(height);
                    // FaceRes goes with its contents as input; only the lengths of FRFeature and
                    // Featuresize follow.
                    _data.writeIntArray(FaceRes);
                    if ((FRFeature == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(FRFeature.length);
                    }
                    if ((Featuresize == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(Featuresize.length);
                    }
                    mRemote.transact(Stub.TRANSACTION_processExtractFRFeature, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    // The feature bytes and size values are copied into the caller's buffers, so
                    // each must be allocated before the call at the length the caller wants back.
                    _reply.readByteArray(FRFeature);
                    _reply.readIntArray(Featuresize);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int processExtractFRFeatureTmpFile(int register, int width, int linebyte, int height, int[] FaceRes, byte[] FRFeature, int[] Featuresize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as processExtractFRFeature without the image bytes.
                    _data.writeInt(register);
                    _data.writeInt(width);
                    _data.writeInt(linebyte);
                    _data.writeInt(height);
                    _data.writeIntArray(FaceRes);
                    if ((FRFeature == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(FRFeature.length);
                    }
                    if ((Featuresize == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(Featuresize.length);
                    }
                    mRemote.transact(Stub.TRANSACTION_processExtractFRFeatureTmpFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(FRFeature);
                    _reply.readIntArray(Featuresize);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int processAuthenticationEx(byte[] reffeature, int refNum, byte[] probfeature, int[] frResult_score, int[] pIID, int[] frResult_num) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // reffeature, refNum and probfeature are sent whole, in that order.
                    _data.writeByteArray(reffeature);
                    _data.writeInt(refNum);
                    _data.writeByteArray(probfeature);
                    // frResult_score and pIID go as lengths only. frResult_num, by contrast, is
                    // written with its contents after them, so it is both input and output.
                    if ((frResult_score == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(frResult_score.length);
                    }
                    if ((pIID == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(pIID.length);
                    }
                    _data.writeIntArray(frResult_num);
                    mRemote.transact(Stub.TRANSACTION_processAuthenticationEx, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    // All three arrays are copied back into the caller's arrays, in the order the
                    // stub wrote them.
                    _reply.readIntArray(frResult_score);
                    _reply.readIntArray(pIID);
                    _reply.readIntArray(frResult_num);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int processAuthenticationExFromFile(String input_filename, int refNum, byte[] probfeature, int[] frResult_score, int[] pIID, int[] frResult_num) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A file name takes the place of the reference feature bytes; the rest of the
                    // layout matches processAuthenticationEx.
                    _data.writeString(input_filename);
                    _data.writeInt(refNum);
                    _data.writeByteArray(probfeature);
                    if ((frResult_score == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(frResult_score.length);
                    }
                    if ((pIID == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(pIID.length);
                    }
                    _data.writeIntArray(frResult_num);
                    mRemote.transact(Stub.TRANSACTION_processAuthenticationExFromFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readIntArray(frResult_score);
                    _reply.readIntArray(pIID);
                    _reply.readIntArray(frResult_num);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and are shared by Proxy and onTransact, so
         * a peer with different numbering would reach the wrong case. Example:
         * FIRST_CALL_TRANSACTION is 1, so processFaceDetect travels as 1 + 4 = 5.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_validTmpFileName = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_invalidTmpFileName = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_processFaceDetect = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_processFaceDetectTmpFile = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_processRedEyeRemove = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_saveRedEyeRemove = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_processRedEyeRemoveTmpFile = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_processFaceBeautifier = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_saveFaceBeautifier = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_processFaceBeautifierTmpFile = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_processLiveEffect = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_saveLiveEffect = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_processLiveEffectTmpFile = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_processExtractFRFeature = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_processExtractFRFeatureTmpFile = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_processAuthenticationEx = (IBinder.FIRST_CALL_TRANSACTION + 17);
        /**
         * The last code is 1 + 18 = 19; a method added later takes the next offset on both sides.
         */
        static final int TRANSACTION_processAuthenticationExFromFile = (IBinder.FIRST_CALL_TRANSACTION + 18);
    }

    /**
     * Through a proxy only cb's binder reference crosses, and nothing comes back beyond a possible
     * exception.
     */
    public void registerCallback(IArcSoftServiceCallback cb) throws RemoteException;

    public void unregisterCallback(IArcSoftServiceCallback cb) throws RemoteException;

    /**
     * The int returned is whatever the implementation produced; the proxy forwards exactly what
     * the stub wrote.
     */
    public int validTmpFileName(String tmp_filename1, String tmp_filename2, String tmp_filename3) throws RemoteException;

    public int invalidTmpFileName() throws RemoteException;

    /**
     * Through a proxy, FaceRes and FaceNum are output-only: their lengths are sent, their old
     * contents are not, and the returned values overwrite them in place. imgDatra is input only.
     */
    public int processFaceDetect(byte[] imgDatra, int width, int linebyte, int height, int maxFaceNum, int Priority, int[] FaceRes, int[] FaceNum) throws RemoteException;

    public int processFaceDetectTmpFile(int width, int linebyte, int height, int maxFaceNum, int Priority, int[] FaceRes, int[] FaceNum) throws RemoteException;

    /**
     * Through a proxy, imgData is in-out: sent whole and overwritten with the returned bytes.
     */
    public int processRedEyeRemove(byte[] imgData, int width, int linebyte, int height) throws RemoteException;

    public int saveRedEyeRemove(java.lang.String input_filename, java.lang.String output_filename) throws RemoteException;

    public int processRedEyeRemoveTmpFile(int width, int linebyte, int height) throws RemoteException;

    /**
     * imgData is in-out; FaceRes is input only, and FaceNum is a separate int.
     */
    public int processFaceBeautifier(byte[] imgData, int width, int linebyte, int height, int option, int cleanLevel, int[] FaceRes, int FaceNum) throws RemoteException;

    public int saveFaceBeautifier(java.lang.String input_filename, java.lang.String output_filename, int option, int cleanLevel, int[] FaceRes, int FaceNum) throws RemoteException;

    public int processFaceBeautifierTmpFile(int width, int linebyte, int height, int option, int cleanLevel, int[] FaceRes, int FaceNum) throws RemoteException;

    /**
     * Note the parameter order width, height, linebytes; imgData and para are both in-out through
     * a proxy.
     */
    public int processLiveEffect(byte[] imgData, int width, int height, int linebytes, int effectID, int[] para, int ParaNum) throws RemoteException;

    public int saveLiveEffect(java.lang.String input_filename, java.lang.String output_filename, int effectID, int[] para, int ParaNum) throws RemoteException;

    public int processLiveEffectTmpFile(int width, int height, int linebytes, int effectID, int[] para, int ParaNum) throws RemoteException;

    /**
     * FRFeature and Featuresize are output-only and must be allocated by the caller, since their
     * lengths fix what can be returned.
     */
    public int processExtractFRFeature(byte[] imgDatra, int register, int width, int linebyte, int height, int[] FaceRes, byte[] FRFeature, int[] Featuresize) throws RemoteException;

    public int processExtractFRFeatureTmpFile(int register, int width, int linebyte, int height, int[] FaceRes, byte[] FRFeature, int[] Featuresize) throws RemoteException;

    /**
     * frResult_score and pIID are output-only and frResult_num is in-out; reffeature and
     * probfeature are input only.
     */
    public int processAuthenticationEx(byte[] reffeature, int refNum, byte[] probfeature, int[] frResult_score, int[] pIID, int[] frResult_num) throws RemoteException;

    /**
     * Same array roles as processAuthenticationEx, with a file name in place of the reference
     * feature bytes.
     */
    public int processAuthenticationExFromFile(java.lang.String input_filename, int refNum, byte[] probfeature, int[] frResult_score, int[] pIID, int[] frResult_num) throws RemoteException;
}
