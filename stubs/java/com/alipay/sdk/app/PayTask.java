// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which no registry serves.
// Billing: no Alipay client or service is here, so every payment ends unpaid, answered as the
// SDK answers a payment the user did not complete (resultStatus 6001), never as paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Runs the payment of orderInfo; called off the main thread. Keys: resultStatus, result, memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
