// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushMessageReceiver: the app's push
// receiver extends it; a bind result broadcast by PushManager.startWork comes out as onBind(...).
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * Only bind results are passed on here; the Baidu receiver also dispatches messages,
     * notification clicks and unbind results.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushManager.ACTION_RECEIVE.equals(intent.getAction())
                && PushManager.METHOD_BIND.equals(intent.getStringExtra(PushManager.EXTRA_METHOD))) {
            onBind(context,
                    intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, 0),
                    intent.getStringExtra(PushManager.EXTRA_APP_ID),
                    intent.getStringExtra(PushManager.EXTRA_USER_ID),
                    intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID),
                    intent.getStringExtra(PushManager.EXTRA_REQUEST_ID));
        }
    }

    /** errorCode 0 means bound; userId and channelId identify this device for the app's server. */
    public abstract void onBind(Context context, int errorCode, String appid, String userId,
                                String channelId, String requestId);
}
