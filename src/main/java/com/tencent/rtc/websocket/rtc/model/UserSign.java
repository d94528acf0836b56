/*
 * Holds the signing parameters; its property names match the keys sig, sdkappid and secretkey in
 * the signing answer's data object.
 */
package com.tencent.rtc.websocket.rtc.model;

/**
 * RTC签名参数：sig、sdkappid、secretkey
 */
public class UserSign {
    private String sig;
    /**
     * An int, so the answer's sdkappid must be numeric.
     */
    private int sdkappid;
    private String secretkey;

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public int getSdkappid() {
        return sdkappid;
    }

    public void setSdkappid(int sdkappid) {
        this.sdkappid = sdkappid;
    }

    public String getSecretkey() {
        return secretkey;
    }

    public void setSecretkey(String secretkey) {
        this.secretkey = secretkey;
    }
}
