package com.alvavex.readerlib.pay.alipay;

import java.util.Map;

/**
 * The result map of PayTask.payV2. Its "resultStatus" is "9000" when the payment succeeded.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
