// Stand-in for Huawei HMS Push's RemoteMessage (not served): a data message from the push channel. The app reads none
// of its members.
package com.huawei.hms.push;

public class RemoteMessage {
}
