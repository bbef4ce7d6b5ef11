/*
 * Holds the statistics settings and turns session, page, custom and identify calls into JSON
 * events for an EventStore. The init methods must run first: initDevinfo or initDeviceInfo sets
 * the context that prefs(), getNet() and addEvent() need, and initAppinfo then builds the store
 * from that context. Until both have run, addEvent drops every event silently. Each event gets its
 * type, the current session id and a seconds timestamp from event(). initEvent closes the previous
 * session from values saved in SharedPreferences and opens a new one. updateConfig overwrites the
 * upload settings from an online config on a background thread.
 */
package com.zenvalor.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.zenvalor.stat.degree37_services.EventStore;
import com.zenvalor.stat.degree37_services.UpdateOnlineConfig;
import com.zenvalor.stat.degree37_services.ZGJSONObject;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 统计配置与事件：appkey、渠道、设备id、上传策略，以及会话、页面、自定义事件的生成。
 * 事件格式：{"et":类型,"sid":会话开始秒,"ts":秒, ...}，类型 ss 会话开始、se 会话结束、
 * ps 页面开始、pe 页面结束、cus 自定义事件、idf 用户标识。
 */
public class ZhugeConfig {
    /**
     * SharedPreferences file for the device id, session start and session end; the EventStore is
     * given this name plus "_events", so events live under a separate name.
     */
    private static final String PREFS = "zhuge_stat";

    private String appkey;
    private String channel;
    private String did;
    private boolean debug = false;

    // 上传策略，可由在线配置修改
    private int session_exceed = 30;        // 秒，暂停超过即开始新会话
    private boolean disable_upload = false;
    private boolean page_statistics = true;
    private int upload_method = 1;          // 1 实时 2 仅wifi实时 3 满 local_max 再传 4 定时
    private int period_time = 60;           // 秒，upload_method 为 4 时
    private int local_max = 500;
    private int upload_per_day = 10000;
    private int connect_timeout = 10000;    // 毫秒
    private int read_timeout = 10000;

    private Context context;
    private EventStore store;
    private String appVersion = "";
    private String packageName = "";
    /**
     * Start of the current session in epoch seconds, -1 until initEvent runs; events built before
     * that carry sid -1.
     */
    private int sid = -1;
    /**
     * Only one page start is kept: a second startPage overwrites it, and endPage never resets it.
     */
    private int pageStart = -1;

    /** 读取清单中的 ZHUGE_APPKEY 与 ZHUGE_CHANNEL */
    public void initDevinfo(Context ctx) {
        // The application context is kept where there is one, so the stored context is not an
        // Activity; ctx is the fallback when it is null.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data in the manifest, appkey and channel keep their earlier values,
            // which are null unless the setters ran.
            if (info.metaData != null) {
                appkey = info.metaData.getString("ZHUGE_APPKEY");
                channel = info.metaData.getString("ZHUGE_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** 设备id：先取已保存的，再取 ANDROID_ID，都没有则生成一个并保存 */
    public void initDeviceInfo(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        SharedPreferences prefs = prefs();
        // A saved id always wins, so the id stays the same across restarts; only the first run
        // reads ANDROID_ID or, if it is null or empty, makes a random UUID.
        did = prefs.getString("did", null);
        if (did == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            did = androidId != null && androidId.length() > 0 ? androidId : UUID.randomUUID().toString();
            // commit() writes synchronously, so the id is on disk before this method returns.
            prefs.edit().putString("did", did).commit();
        }
    }

    public void initAppinfo(Context ctx) {
        packageName = ctx.getPackageName();
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, 0);
            // A null versionName falls back to the versionCode as text, e.g. code 12 gives "12".
            appVersion = info.versionName != null ? info.versionName : String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The store is built only once, from the context field set by an earlier init call and not
        // from ctx.
        if (store == null) {
            store = new EventStore(context, PREFS + "_events");
        }
    }

    /**
     * ctx is unused; a field that is still unset prints as "null" through string concatenation.
     */
    public String getInitDebugInfo(Context ctx) {
        return "appkey:" + appkey + "\nchannel:" + channel + "\ndid:" + did
                + "\napp:" + packageName + " " + appVersion
                + "\ndevice:" + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** 后台取在线配置，取到则覆盖本地的上传策略 */
    public void updateConfig(Context ctx) {
        // Each call starts a new thread, so the network fetch never blocks the caller; applyConfig
        // runs on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = UpdateOnlineConfig.getServerConfig();
                // A failed fetch returns null and leaves every setting as it was.
                if (json != null) {
                    applyConfig(json);
                }
            }
        }).start();
    }

    private synchronized void applyConfig(JSONObject json) {
        // Each opt call falls back to the current value, so keys absent from the server JSON keep
        // their settings; the connect and read timeouts are never changed here.
        session_exceed = json.optInt("session_exceed", session_exceed);
        disable_upload = json.optBoolean("disable_upload", disable_upload);
        page_statistics = json.optBoolean("page_statistics", page_statistics);
        upload_method = json.optInt("upload_method", upload_method);
        period_time = json.optInt("period_time", period_time);
        local_max = json.optInt("local_max", local_max);
        upload_per_day = json.optInt("upload_per_day", upload_per_day);
        debug = json.optBoolean("debug", debug);
    }

    /** 开始新会话：上一会话若有结束时间先补一条 se，再记 ss */
    public void initEvent(Context ctx) {
        SharedPreferences prefs = prefs();
        int preSid = prefs.getInt("sid", -1);
        int preEnd = prefs.getInt("session_end", -1);
        // A closing "se" is written only when a previous session was saved and its end is not
        // before its start. For example, preSid 1000 and preEnd 1090 give an se with ts 1090, sid
        // 1000 and dr 90.
        if (preSid != -1 && preEnd >= preSid) {
            ZGJSONObject end = event("se", preEnd);
            // This overwrites the sid that event() put in, so the se belongs to the old session
            // rather than the current one.
            put(end, "sid", preSid);
            put(end, "dr", preEnd - preSid);
            addEvent(end);
        }
        sid = now();
        // Removing session_end means the next initEvent closes this session only if saveSessionEnd
        // was called in between.
        prefs.edit().putInt("sid", sid).remove("session_end").commit();
        ZGJSONObject start = event("ss", sid);
        put(start, "av", appVersion);
        put(start, "os", "Android " + Build.VERSION.RELEASE);
        put(start, "dv", Build.MANUFACTURER + " " + Build.MODEL);
        // 1 is wifi, 2 is any other connection, and -100 is no network or no context.
        put(start, "net", getNet());
        addEvent(start);
    }

    /**
     * Takes epoch seconds, to compare with the saved sid; the value is read by the next initEvent.
     */
    public void saveSessionEnd(int time) {
        prefs().edit().putInt("session_end", time).commit();
    }

    public void startPage(String prePage, String pageName) {
        pageStart = now();
        ZGJSONObject e = event("ps", pageStart);
        put(e, "pn", pageName);
        // JSONObject.put with a null value removes the key, so a null prePage leaves rn out of the
        // event.
        put(e, "rn", prePage);
        addEvent(e);
    }

    public void endPage(Context ctx, String pageName) {
        int t = now();
        ZGJSONObject e = event("pe", t);
        put(e, "pn", pageName);
        // Duration in seconds since the last startPage: started at 1000 and ended at 1012 gives
        // 12. Without a startPage it is 0.
        put(e, "dr", pageStart == -1 ? 0 : t - pageStart);
        addEvent(e);
    }

    public void onCustomEvent(Context ctx, String eventName, HashMap<String, Object> kv) {
        ZGJSONObject e = event("cus", now());
        put(e, "eid", eventName);
        // A null map gives an empty pr object rather than no key.
        put(e, "pr", props(kv));
        addEvent(e);
    }

    public void identifyPerson(Context ctx, String uid, HashMap<String, Object> kv) {
        ZGJSONObject e = event("idf", now());
        put(e, "cuid", uid);
        put(e, "pr", props(kv));
        addEvent(e);
    }

    private ZGJSONObject event(String type, int ts) {
        ZGJSONObject e = new ZGJSONObject();
        put(e, "et", type);
        put(e, "sid", sid);
        put(e, "ts", ts);
        return e;
    }

    /**
     * Values go in as given, so a nested Map or list is handled by JSONObject's own conversion.
     */
    private static JSONObject props(Map<String, Object> kv) {
        JSONObject pr = new JSONObject();
        if (kv != null) {
            for (Map.Entry<String, Object> entry : kv.entrySet()) {
                put(pr, entry.getKey(), entry.getValue());
            }
        }
        return pr;
    }

    /**
     * Any exception from put is printed and swallowed, so the key is simply missing and the event
     * is still stored.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addEvent(ZGJSONObject e) {
        // Events made before initAppinfo built the store, or before any init set the context, are
        // dropped without a log.
        if (store == null || context == null) {
            return;
        }
        // debug can be switched on by the online config, so logging may start mid-run.
        if (debug) {
            Log.d("ZhugeSDK", "事件 " + e);
        }
        store.addEvent(context, e);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int now() {
        // Seconds since the epoch cut to int, the unit used by sid, ts and dr.
        return Long.valueOf(System.currentTimeMillis() / 1000).intValue();
    }

    /** 网络：-100 无网络，1 wifi，2 其他 */
    public int getNet() {
        // Before any init this reports no network, the same as being offline.
        if (context == null) {
            return -100;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -100;
        }
        // Only TYPE_WIFI gives 1; every other connected type gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public String getAppkey() { return appkey; }
    public void setAppkey(String appkey) { this.appkey = appkey; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getDid() { return did; }
    public boolean isDebug() { return debug; }
    public int getSession_exceed() { return session_exceed; }
    public boolean isDisable_upload() { return disable_upload; }
    public boolean isPageStatistics() { return page_statistics; }
    public int getUpload_method() { return upload_method; }
    public int getPeriod_time() { return period_time; }
    public int getLocal_max() { return local_max; }
    public int getUpload_per_day() { return upload_per_day; }
    public int getConnect_timeout() { return connect_timeout; }
    public int getRead_timeout() { return read_timeout; }
}
