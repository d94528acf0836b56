package com.tencent.rtc;

import android.os.IInterface;

/**
 * The callback another component hands to WebSocketService through IMyAidlRegInterface.register. Written as the Java
 * that aidl generates (this build runs no aidl); the service only keeps it, so it has no methods yet.
 */
public interface IMyAidlInterface extends IInterface {
}
