/*
 * Reads the resultStatus and memo entries of a payment result map into fields that never change.
 */
package com.obteria.macyandlarry.business.pay;

import java.util.Map;

/**
 * 支付宝支付结果：resultStatus为"9000"表示成功
 */
public class PayResult {

    private final String resultStatus;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map or a missing key leaves the field null, so compare with
        // "9000".equals(getResultStatus()).
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        memo = rawResult == null ? null : rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
