/*
 * Callbacks for push-service bind, with channel and user ids, and for unbind.
 */
package com.zaldevia.www.listener;

/**
 * 百度推送绑定、解绑的回调（PublicDao.baiduListener）
 */
public interface BaiduListener {

    void onBind(String channelId, String userId);

    void onUnBind();
}
