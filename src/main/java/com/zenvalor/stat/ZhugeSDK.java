/*
 * Gates analytics work on a session timeout and hands the actual recording to the shared config
 * object. init resets session state and, when appkey, channel and a device id are all present,
 * loads app info, refreshes config and starts a session. onResume and onPause then bracket each
 * screen: they record page start and end and store the time the app was last paused. Every
 * recording method does nothing while uploading is disabled or no device id exists, and all
 * methods lock on the class so the three session fields change together.
 */
package com.zenvalor.stat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class ZhugeSDK {
    public static ZhugeConfig config = new ZhugeConfig();

    /**
     * Seconds timestamp of the last onPause, with -1 meaning none since the last reset; halt sets
     * it back to -1, so init's timeout check sees a very large gap.
     */
    private static int preSessionEnd = -1;
    private static String prePage = "";
    private static int lastOp = -1; //0:页面开始;1:页面结束

    //初始化，从本地配置读取appkey和渠道
    public static synchronized void init(Context context){
        // Reinitialises only when the seconds since the last pause reach the session limit: paused
        // at 1000 with a limit of 30, a call at 1020 is ignored and a call at 1030 proceeds.
        if ((Long.valueOf(System.currentTimeMillis() / 1000).intValue() - preSessionEnd) >= config.getSession_exceed()) {
            config.initDevinfo(context);
            init(context, config.getAppkey(), config.getChannel());
        }
    }

    //重置会话参数
    private static synchronized void halt() {
        preSessionEnd = -1;
        prePage = "";
        lastOp = -1;
    }


    //初始化，获得did
    public static synchronized void init(Context context, String appKey, String channel) {
        if ((Long.valueOf(System.currentTimeMillis() / 1000).intValue() - preSessionEnd) >= config.getSession_exceed()) {
            halt();
            config.setAppkey(appKey);
            config.setChannel(channel);

            if(config.getAppkey()==null||config.getChannel()==null||config.getAppkey().equals("")||config.getChannel().equals("")){
                if(config.isDebug()){
                    Log.e("ZhugeSDK","没有填写Appkey和渠道名");
                }

            }
            else{
                config.initDeviceInfo(context);
                if(config.getDid()!=null) {

                    config.initAppinfo(context);
                    if(config.isDebug()) {
                        Log.d("ZhugeSDK", "初始化成功\n"+config.getInitDebugInfo(context));
                    }
                    config.updateConfig(context);


                    if(!config.isDisable_upload()&&config.getDid()!=null){
                        config.initEvent(context);
                    }
                }
            }


        }
    }

    //定位onResume
    public static synchronized void onResume(Context context) {
        if(!config.isDisable_upload()&&config.getDid()!=null) {
            int now_t = Long.valueOf(System.currentTimeMillis() / 1000).intValue();
            //超过会话间隔则重新开始会话
            if (preSessionEnd!=-1&&now_t - preSessionEnd > config.getSession_exceed()) {
                config.initEvent(context);
            }

            //起始页
            if(config.isPageStatistics()) {
                onPageStart(context, context.getClass().getSimpleName());
            }
        }

    }
    //定位onPuase
    public static synchronized void onPause(Context context) {
        if(!config.isDisable_upload()&&config.getDid()!=null) {


            if(config.isPageStatistics()) {
                onPageEnd(context, context.getClass().getSimpleName());
            }
            // The pause time is kept in memory for the next gap check and also saved through the
            // config.
            preSessionEnd = Long.valueOf(System.currentTimeMillis() / 1000).intValue();
            config.saveSessionEnd(preSessionEnd);
        }
    }

    public static synchronized void onPageStart(Context context, String pageName) {
        // lastOp 0 means the previous page was started but never ended, so it is closed before the
        // new one starts.
        if (lastOp == 0)
            config.endPage(context, prePage);
        if(!config.isDisable_upload()&&config.getDid()!=null) {
            // Passes the previous page name along with the new one, then remembers the new one for
            // the next call.
            config.startPage(prePage, pageName);
            prePage = pageName;
            lastOp = 0;
        }
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        if(!config.isDisable_upload()&&config.getDid()!=null) {
            config.endPage(context, pageName);
            lastOp = 1;
        }
    }


    public static synchronized void onEvent(Context context, String event_name, HashMap<String, Object> kv) {
        if(!config.isDisable_upload()&&config.getDid()!=null) {
            config.onCustomEvent(context, event_name, kv);
        }

    }
    public static synchronized void identify(Context context, String uid, HashMap<String, Object> kv) {
        if(!config.isDisable_upload()&&config.getDid()!=null) {
            config.identifyPerson(context, uid, kv);
        }
    }

}
