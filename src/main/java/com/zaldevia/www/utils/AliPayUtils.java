/*
 * Builds a quoted key=value order string and runs the blocking payment call on a new thread. It
 * then parses resultStatus and result out of the reply and posts both to the listener on the main
 * thread.
 */
package com.zaldevia.www.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.listener.PayListener;

/**
 * 支付宝支付：拼订单串，在工作线程调起支付，结果（resultStatus、result）回到主线程交给 PayListener。
 * resultStatus：9000 成功，8000 处理中，4000 失败，6001 用户取消，6002 网络出错。
 */
public class AliPayUtils {

    public static void pay(String subject, String body, String price, String orderNo,
            final Activity activity, final PayListener listener) {
        final String orderInfo = getOrderInfo(subject, body, price, orderNo);
        // Bound to the main looper before the thread starts, so the listener runs on the main
        // thread whatever thread called pay.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the payment flow ends, hence the worker thread.
                String payResult = new PayTask(activity).pay(orderInfo);
                final String resultStatus = getValue(payResult, "resultStatus");
                final String result = getValue(payResult, "result");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // listener is used without a null check, so callers must supply one.
                        listener.onPayComplete(resultStatus, result);
                    }
                });
            }
        }).start();
    }

    /** 订单串，支付结果由支付宝通知后台 notify_url */
    private static String getOrderInfo(String subject, String body, String price, String orderNo) {
        // Every value is wrapped in double quotes; a null body becomes empty, and the other
        // arguments are inserted as given.
        return "out_trade_no=\"" + orderNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + (body == null ? "" : body) + "\""
                + "&total_fee=\"" + price + "\""
                + "&notify_url=\"" + Url.getNotifyAlipay() + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
    }

    /** 从 key={value};... 形式的支付结果中取 value，没有时为空串 */
    private static String getValue(String payResult, String key) {
        // A null reply or a missing key gives an empty string. For
        // "resultStatus={9000};memo={};result={ok}", the value for resultStatus starts after its
        // 14-character prefix and ends at the next "};", giving 9000.
        int start = payResult == null ? -1 : payResult.indexOf(key + "={");
        if (start >= 0) {
            start += key.length() + 2;
            int end = payResult.indexOf("};", start);
            // The last field has no trailing "};", so its end falls back to the final brace,
            // giving ok for key result.
            if (end < 0) {
                end = payResult.lastIndexOf('}');
            }
            if (end >= start) {
                return payResult.substring(start, end);
            }
        }
        return "";
    }
}
