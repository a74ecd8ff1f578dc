// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask): there is no Alipay
// cashier here, so every payment comes back unpaid, as a payment the user cancelled
// (resultStatus "6001"), in the result map the app's PayResult reads.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String TAG = "PayTask";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.w(TAG, "Alipay is not available, payment not made");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成：支付宝不可用");
        return result;
    }
}
