/*
 * Stores events as JSON strings joined by a delimiter under one SharedPreferences key and uploads
 * them on a single background thread. addEvent appends and persists an event, then calls send when
 * the stored count exceeds the limit or when the upload method or network state asks for an
 * immediate upload. With upload method 4, a scheduled thread also calls send every period. send
 * reads all stored events and posts them in one request; on a positive reply it removes exactly
 * those events and adds their count to a per-day tally, which is also kept in preferences.
 */
package com.zenvalor.stat.degree37_services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenvalor.stat.ZhugeSDK;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**用于管理JSONObject事件的本地存储与上传*/
public class EventStore {
    private static final String EVENT_KEY = "events";
    private static final String UPLOAD_KEY = "upload_size";
    /**
     * split treats this as a regular expression; it has no special characters, so it matches
     * literally.
     */
    private static final String DELIMITER = "===";
    /**
     * Static, so all instances share one upload thread and submitted sends run one at a time.
     */
    private static ExecutorService executor_;
    private static ScheduledExecutorService timerService_;
    private SharedPreferences zhugeSettings;
    /**
     * Seconds at construction, used both as the day stamp of the upload tally and as the request
     * timestamp; it does not advance while the instance lives.
     */
    private int now_t = -100;
    /**
     * Events uploaded today, restored from preferences in the constructor.
     */
    private int upload_size = 0;


    private String PF_KEY;

    private SharedPreferences getZhugeSettings(){
        return this.zhugeSettings;
    }

    public EventStore(Context context, String pf){
        this.PF_KEY = pf;
        zhugeSettings = context.getSharedPreferences(PF_KEY, Context.MODE_PRIVATE);
        String upload_info = zhugeSettings.getString(UPLOAD_KEY, "");
        this.now_t = Long.valueOf(System.currentTimeMillis() / 1000).intValue();
        if (!upload_info.equals("")) {
            //格式为 "时间戳|已上传数量"
            String [] infos = upload_info.split("\\|");
            // Compares whole UTC days since the epoch: a saved 86399 is day 0 and a current 86400
            // is day 1, so the tally resets.
            if ( now_t / 86400 - Integer.parseInt(infos[0]) / 86400 > 0){
                this.upload_size = 0;
            }

            else{
                // Same day, so the saved count carries on.
                upload_size = Integer.parseInt(infos[1]);
            }
        }

        else{
            this.upload_size = 0;
        }

        // Method 4 is the periodic mode: the first run comes after one period, and each later run
        // starts one period after the previous one ends.
        if(ZhugeSDK.config.getUpload_method()==4){

            timerService_ = Executors.newSingleThreadScheduledExecutor();

            timerService_.scheduleWithFixedDelay(
                    new Runnable() {
                        @Override
                        public void run() {
                            send();

                        }
                    }, ZhugeSDK.config.getPeriod_time(),
                    ZhugeSDK.config.getPeriod_time(),
                    TimeUnit.SECONDS);

        }
    }

    private int getUpload_size() {
        return this.upload_size;
    }

    private void setUpload_size(int upload_times) {
        this.upload_size = upload_times;
        // Saved as "seconds|count", the format the constructor parses; seconds is the construction
        // time, not the moment of saving.
        String info = this.now_t + "|" + this.getUpload_size();
        zhugeSettings.edit().putString(UPLOAD_KEY, info).commit();
    }

    /**
     * Created lazily on the first send.
     */
    private void ensureExecutor() {
        if (executor_ == null)
            executor_ = Executors.newSingleThreadExecutor();
    }


    public synchronized void addEvent(Context context, ZGJSONObject event) {
        List<ZGJSONObject> events = eventsList();
        events.add(event);
        // Persisted before the upload check, so the event stays stored if the upload fails.
        getZhugeSettings().edit().putString(EVENT_KEY, joinEvents(events, DELIMITER)).commit();
        //满足条件就上传
        if(events.size()>ZhugeSDK.config.getLocal_max()
                ||ZhugeSDK.config.getUpload_method()==1
                ||(ZhugeSDK.config.getNet()==1&&ZhugeSDK.config.getUpload_method()==2)) {

            send();
        }
    }



    private String[] events() {
        String joinedEventsStr = getZhugeSettings().getString(EVENT_KEY, "");

        // Returns no pieces for empty text instead of splitting it into one empty piece.
        if (joinedEventsStr.length() == 0) {
            return new String[0];
        }
        String[] intermediateEvents = joinedEventsStr.split(DELIMITER);
        return intermediateEvents;
    }

    public synchronized void removeEvents(Collection<ZGJSONObject> eventsToRemove) {
        if (eventsToRemove == null || eventsToRemove.size() == 0)
            return;
        List<ZGJSONObject> events = eventsList();
        // removeAll matches through ZGJSONObject.equals, so any stored event with the same ts, et
        // and sid as a sent one is dropped.
        if (events.removeAll(eventsToRemove)) {
            getZhugeSettings().edit().putString(EVENT_KEY, joinEvents(events, DELIMITER)).commit();
            if(ZhugeSDK.config.isDebug()){
                Log.e("ZhugeSDK", "本地数据删除成功");
            }
        }
    }

    public List<ZGJSONObject> eventsList() {
        String[] array = events();
        List<ZGJSONObject> events = new ArrayList<ZGJSONObject>(array.length);
        for (String s : array) {
            try {
                ZGJSONObject event = new ZGJSONObject(s);
                if (event != null)
                    events.add(event);
            } catch (JSONException e) {
                // 跳过无法解析的事件
            }
        }
        // Sorted by ts ascending; events without ts get -1 and so come first.
        Collections.sort(events, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject e1, JSONObject e2) {
                Long delta = e1.optLong("ts", -1) - e2.optLong("ts", -1);
                return delta.intValue();
            }
        });

        return events;
    }



    static String joinEvents(Collection<JSONObject> collection, String delimiter) {
        List<String> strings = new ArrayList<String>();
        for (JSONObject e : collection) {
            strings.add(e.toString());
        }
        return join(strings, delimiter);
    }

    /**
     * Separate overload because a List of ZGJSONObject does not match Collection of JSONObject;
     * both serialize each object with toString.
     */
    static String joinEvents(List<ZGJSONObject> collection, String delimiter) {
        List<String> strings = new ArrayList<String>();
        for (JSONObject e : collection) {
            strings.add(e.toString());
        }
        return join(strings, delimiter);
    }

    /**
     * The delimiter goes only between items: ["a","b","c"] gives "a===b===c", one item gives no
     * delimiter, and an empty collection gives "".
     */
    static String join(Collection<String> collection, String delimiter) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (String s : collection) {
            builder.append(s);
            i++;
            if (i < collection.size())
                builder.append(delimiter);
        }
        return builder.toString();
    }


    /**
     * Removes only the stored events; the upload tally stays.
     */
    synchronized void clear() {
        SharedPreferences.Editor prefsEditor = getZhugeSettings().edit();
        prefsEditor.remove(EVENT_KEY);
        prefsEditor.commit();
    }

    public String getEventsString() {
        return getZhugeSettings().getString(EVENT_KEY, "");
    }

    /**
     * Wraps the events in one JSON envelope with device, channel, appkey and timestamp fields and
     * posts it form-encoded as the event parameter. Returns true only on HTTP 200 with return_code
     * 0 in the reply.
     */
    private  boolean sendData(List<ZGJSONObject> events){
        try {
            JSONObject postData = new JSONObject();
            postData.put("sdkv","v1.0");
            postData.put("sdk","and");
            postData.put("did",ZhugeSDK.config.getDid());
            postData.put("cn",ZhugeSDK.config.getChannel());
            postData.put("ak", ZhugeSDK.config.getAppkey());
            postData.put("ts",now_t);
            postData.put("type","statis");
            JSONArray array =  new JSONArray();

            for (ZGJSONObject zgjsonObject : events) {
                array.put(zgjsonObject);
            }
            postData.put("data",array);

            // The host can be replaced through the system property; the path is appended either
            // way.
            String path = System.getProperty("zaldevia.stat", "https://apipool.analytics-vendor.example") + "/APIPOOL/";
            HttpClient client = new DefaultHttpClient();
            //设置超时
            client.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT,
                    ZhugeSDK.config.getConnect_timeout());
            client.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, ZhugeSDK.config.getRead_timeout());

            HttpPost httpPost = new HttpPost(path);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method","event_statis_srv.upload"));
            params.add(new BasicNameValuePair("event", postData.toString()));

            httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));
            HttpResponse response = client.execute(httpPost);

            if(HttpStatus.SC_OK==response.getStatusLine().getStatusCode()){
                BufferedInputStream entityStream = new BufferedInputStream(response.getEntity().getContent());
                ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream(1024);

                int ch;
                while((ch=entityStream.read())!=-1) {
                    dataBuffer.write(ch);
                }
                JSONObject responseDict = new JSONObject(dataBuffer.toString("UTF-8"));
                // A missing or non-numeric return_code reads as 0 through optInt and so counts as
                // success.
                return responseDict.optInt("return_code")==0;
            }
        }catch (Exception e){
            if(ZhugeSDK.config.isDebug()){
                Log.e("ZhugeSDK", "请求数据出错");

            }
        }
        return false;

    }

    /**
     * Returns at once; the work runs later on the shared single thread.
     */
    public void send(){
        if(ZhugeSDK.config.isDebug()){
            Log.e("ZhugeSDK", "准备上传数据");
        }

        try{
            ensureExecutor();
            executor_.submit(new Runnable(){
                @Override
                public void run() {
                    try{

                        // Skipped when net is -100 or the tally is above upload_per_day; with a
                        // limit of 100, a tally of exactly 100 still sends.
                        if(ZhugeSDK.config.getNet()!=-100&&EventStore.this.getUpload_size()<=ZhugeSDK.config.getUpload_per_day()) {
                            List<ZGJSONObject> eventList = EventStore.this.eventsList();
                            if (eventList.size() == 0)
                                return;
                            boolean send_status = EventStore.this.sendData(eventList);
                            if (send_status) {
                                if(ZhugeSDK.config.isDebug()){
                                    Log.e("ZhugeSDK", "上传数据成功");
                                }

                                // Removes the list that was sent rather than whatever is stored
                                // now, so events added during the request remain for the next
                                // send.
                                EventStore.this.removeEvents(eventList);
                                // The tally counts events, not requests.
                                EventStore.this.setUpload_size(EventStore.this.getUpload_size() + eventList.size());
                            }
                        }
                        else{
                            if(ZhugeSDK.config.isDebug()){
                                Log.e("ZhugeSDK", "网络状态不佳或者超过今日上限需要上传数据，今日上传次数"+EventStore.this.getUpload_size()
                                        +"|"+ZhugeSDK.config.getUpload_per_day()+"|"+ZhugeSDK.config.getNet());
                            }
                        }

                    }catch (Exception e){
                        if(ZhugeSDK.config.isDebug()){
                            Log.e("ZhugeSDK", "发送数据线程出错");
                        }
                    }


                }});
        }catch(Exception e){
            if(ZhugeSDK.config.isDebug()){
                Log.e("ZhugeSDK", "上传过程出错");

            }
        }



    }

}
