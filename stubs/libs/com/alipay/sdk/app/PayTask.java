/*
 * Stand-in for the Alipay SDK's payment task (com.alipay.sdk.app.PayTask), written from how the
 * app calls it: new PayTask(activity).pay(orderInfo) on a worker thread, answering a string
 * "resultStatus={..};memo={..};result={..}". No payment is made and nothing is sent anywhere.
 * It answers "not paid": 6001 (user cancelled) by default, 4000 (failed) for an empty order string.
 * Only a test's own call of setNextResultStatus("9000") makes the next pay() answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String CANCELLED = "6001";
    private static final String FAILED = "4000";
    private static final String PAID = "9000";

    private static String nextResultStatus = CANCELLED;

    /**
     * The activity is ignored here; the SDK's PayTask uses it to show the Alipay payment screens.
     */
    public PayTask(Activity activity) {
    }

    /** Status of the next pay() call only; afterwards it is back to 6001. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus;
        nextResultStatus = CANCELLED;
        return status;
    }

    /** Blocking call: must not run on the main thread. */
    public String pay(String orderInfo) {
        String status = takeResultStatus();
        if (orderInfo == null || orderInfo.length() == 0) {
            status = FAILED;
        }
        String memo;
        String result = "";
        if (PAID.equals(status)) {
            memo = "";
            result = orderInfo + "&success=\"true\"";
        } else if (CANCELLED.equals(status)) {
            memo = "用户取消";
        } else {
            memo = "支付失败";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
