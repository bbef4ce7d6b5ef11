/*
 * On a bind result, stores the channel and user ids in PublicDao's shared fields when errorCode is
 * 0, then notifies the listener registered there.
 */
package com.zaldevia.www.receiver;

import android.content.Context;

import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.listener.BaiduListener;

/**
 * 百度推送的接收器：绑定成功后保存 channelId 与 userId，并通知等待绑定的页面。
 */
public class PushMessageReceiver extends com.baidu.android.pushservice.PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        BaiduListener listener;
        synchronized (PublicDao.baiduSynObj) {
            // errorCode 为 0 表示绑定成功
            if (errorCode == 0) {
                PublicDao.baiduChannelId = channelId;
                PublicDao.baiduUserId = userId;
            }
            listener = PublicDao.baiduListener;
        }
        // Called after leaving the lock, so callback code never runs while holding baiduSynObj; it
        // also fires on failure, with the ids as received.
        if (listener != null) {
            listener.onBind(channelId, userId);
        }
    }
}
