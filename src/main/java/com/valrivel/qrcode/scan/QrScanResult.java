/*
 * Immutable value carrying the scanned text. Its constructor is package-private, so only this
 * package can create one.
 */
package com.valrivel.qrcode.scan;

/**
 * 扫码结果，取消时内容为null
 */
public class QrScanResult {

    private final String contents;

    QrScanResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
