/*
 * Empty subclass of the push SDK's message receiver, so all behaviour is inherited.
 */
package com.obteria.macyandlarry.receiver;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VIVOPushMessageReceiverImpl extends OpenClientPushMessageReceiver {

}
