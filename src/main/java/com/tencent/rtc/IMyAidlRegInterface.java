package com.tencent.rtc;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * What WebSocketService's binder offers: register a callback. Written as the Java that aidl generates (this build runs
 * no aidl); the Stub is a local Binder, which serves callers in the app's own process.
 */
public interface IMyAidlRegInterface extends android.os.IInterface {

    void register(IMyAidlInterface aidl) throws RemoteException;

    abstract class Stub extends Binder implements IMyAidlRegInterface {
        private static final String DESCRIPTOR = "com.tencent.rtc.IMyAidlRegInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
