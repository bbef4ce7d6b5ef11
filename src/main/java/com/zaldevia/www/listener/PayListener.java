/*
 * Receives the payment status code and result text once a payment ends.
 */
package com.zaldevia.www.listener;

/**
 * 支付结束的回调（AliPayUtils.pay），code 为支付宝的结果状态码（9000 成功，6001 取消…）
 */
public interface PayListener {

    void onPayComplete(String code, String result);
}
