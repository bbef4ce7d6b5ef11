/*
 * Fetches the online configuration with a blocking GET that carries appkey and device id, and
 * reads the whole body. It returns the parsed JSON only when the HTTP status is 2xx and the body's
 * result field equals "success", ignoring case. Every other outcome, including exceptions, yields
 * null.
 */
package com.zenvalor.stat.degree37_services;

import android.util.Log;

import com.zenvalor.stat.ZhugeSDK;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class UpdateOnlineConfig {
    public  static JSONObject getServerConfig(){
        JSONObject jsonObject=null;

        try{
            String urlStr; //建立链接

            // The host can be replaced through the system property; appkey and did are appended as
            // they are, with no URL encoding.
            urlStr = System.getProperty("zaldevia.stat", "https://config.analytics-vendor.example") + "/config.jsp?appkey="+ZhugeSDK.config.getAppkey()+"&did="+ZhugeSDK.config.getDid();

            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            //时限
            conn.setConnectTimeout(ZhugeSDK.config.getConnect_timeout());
            conn.setReadTimeout(ZhugeSDK.config.getRead_timeout());
            //是否使用缓存
            conn.setUseCaches(false);

            conn.setDoInput(true);
            conn.setDoOutput(false);   //不用输出数据

            conn.connect();

            // For HTTP statuses of 400 and up, getInputStream throws, so those cases land in the
            // catch rather than in the status check below.
            BufferedInputStream entityStream = new BufferedInputStream(conn.getInputStream());

            //创建不断变长的bytebuffer
            ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream(1024);
            int ch;
            while((ch=entityStream.read())!=-1) {
                dataBuffer.write(ch);
            }
            // Stays true for non-HTTP connections, which have no status code.
            boolean success = true;
            //  HttpURLConnection -- 检查HTTP返回码

            if (conn instanceof HttpURLConnection) {

                HttpURLConnection httpConn = (HttpURLConnection) conn;
                int responseCode = httpConn.getResponseCode();

                if (responseCode < 200 || responseCode >= 300) {
                    success = false;
                }
                if (!success&&ZhugeSDK.config.isDebug()) {
                    Log.w("ZhugeSDK", "获取在线配置，HTTP返回码是" + responseCode);
                }
            }
            if (success) {
                JSONObject responseDict = new JSONObject(dataBuffer.toString("UTF-8"));
                // A missing result reads as "" and counts as failure.
                success = responseDict.optString("result").equalsIgnoreCase("success") ;
                if(success)
                    jsonObject =responseDict;
                if(ZhugeSDK.config.isDebug()){
                    if (!success) {
                        Log.w("ZhugeSDK", "获取在线配置时，返回错误，结果为" + dataBuffer.toString("UTF-8"));
                        // Returns the same null the method would return at its end; it only skips
                        // the success log.
                        return jsonObject;
                    }
                    Log.d("ZhugeSDK","获取在线配置成功");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            if(ZhugeSDK.config.isDebug()){
                Log.e("ZhugeSDK", "获取在线配置错误，检查是否没有网络或者权限INTERNET,"
                                + e.getLocalizedMessage());
            }
        }
        return jsonObject;
    }

}
