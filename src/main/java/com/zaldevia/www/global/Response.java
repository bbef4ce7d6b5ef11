/*
 * Reads the server's JSON replies: it extracts the "result" payload, decides success from the
 * numeric "code" field and shows the server's message when a call failed. Two success conventions
 * are supported. checkStr treats code 0 as success and code 100097 as a case that logs the user
 * out and opens the login screen. checkResponseStr treats 2000000000 as success and reads its
 * error text from "message" instead of "msg". Every JSONException is swallowed, so callers see
 * null or false, and the remaining helpers turn possibly empty values into display strings.
 */
package com.zaldevia.www.global;

import com.geekbean.android.utils.GB_AlertUtils;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_StringUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.zaldevia.www.dao.PublicDao;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

    /**
     * Returns the "result" field as text, or null when the lookup throws JSONException.
     */
    public static String getData(String json) {
        String data = null;
        try {
            JSONObject jsonObject = GB_JsonUtils
                    .getJSONObjectByJSONString(json);
            data = jsonObject.getString("result");
        } catch (JSONException e) {
        }
        return data;
    }

    public static String getDataList(String json) {
        String data = null;
        try {
            JSONObject jsonObject = GB_JsonUtils
                    .getJSONObjectByJSONString(json);
            // Expects "result" to be an object holding "list"; returns null when either level is
            // missing.
            data = jsonObject.getJSONObject("result").getString("list");
        } catch (JSONException e) {
        }
        return data;
    }

    public static boolean isSuccessStr(String json) {
        boolean success = false;
        try {
            JSONObject jsonObject = GB_JsonUtils
                    .getJSONObjectByJSONString(json);
            int code = jsonObject.getInt("code");
            // Only exactly 0 counts as success; a missing or non-integer code also yields false.
            if (code == 0) {
                success = true;
            }
        } catch (JSONException e) {
        }
        return success;
    }
    
    public static boolean isTokenIdExpired(String json){
        boolean expired = false;
        try {
            JSONObject jsonObject = GB_JsonUtils
                    .getJSONObjectByJSONString(json);
            int code = jsonObject.getInt("code");
            if (code == 100097) {
                expired = true;
            }
        } catch (JSONException e) {
        }
        return expired;
    }
    
    /**
     * Returns true only on success. On failure the caller gets false after a side effect: either
     * the session is reset, or an alert shows the server's "msg" text.
     */
    public static boolean checkStr(String json){
        boolean result = false;
        if (isSuccessStr(json)) { // 成功
            result = true;
        } else {
            if(isTokenIdExpired(json)) {
                // Logging out first is what makes checkLogin find no stored login and start the
                // entrance screen. In the reverse order checkLogin would return true and nothing
                // would open. The screen is started from PublicDao.fActivity.
                User.logout();
                User.checkLogin(PublicDao.fActivity);
            } else {
                String err_msg = null;
                try {
                    JSONObject jobj = new JSONObject(json);
                    // A missing "msg" leaves the text empty and a parse failure leaves it null, so
                    // in both cases no alert is shown.
                    if (jobj.has("msg")) {
                        JSONObject jsonObject = GB_JsonUtils
                                .getJSONObjectByJSONString(json);
                        err_msg = jsonObject.getString("msg");
                    } else {
                        err_msg = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (GB_StringUtils.isNotBlank(err_msg)) {
                    GB_AlertUtils.alertMsgInContext(err_msg);
                }
            }
        }
        return result;
    }
    
    /**
     * Same flow as checkStr, but with the 2000000000 success code, the "message" key and no
     * handling of code 100097.
     */
    public static boolean checkResponseStr(String json){
        boolean result = false;
        if (isResponseSuccessStr(json)) { // 成功
            result = true;
        }else{
            String err_msg = null;
            try {
                JSONObject jobj = new JSONObject(json);
                if (jobj.has("message")) {
                    JSONObject jsonObject = GB_JsonUtils
                            .getJSONObjectByJSONString(json);
                    err_msg = jsonObject.getString("message"); 
                }else{
                    err_msg = ""; 
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (GB_StringUtils.isNotBlank(err_msg)) {
                GB_AlertUtils.alertMsgInContext(err_msg);
            }
        }
        return result;
    }
    
    public static boolean isResponseSuccessStr(String json){
        boolean success = false;
        try {
            JSONObject jsonObject = GB_JsonUtils
                    .getJSONObjectByJSONString(json);
            int code = jsonObject.getInt("code");
            if (code == 2000000000) {
                success = true;
            }
        } catch (JSONException e) {
        }
        return success;
    }
    
    /**
     * A blank count becomes 0; otherwise its value is unboxed.
     */
    public static int getCurrentCount(Integer count){
        int result = 0;
        if(GB_ToolUtils.isBlank(count)){
            result = 0;
        }else{
            result = count;
        }
        return result;
    }

    public static long getCurrentCount(Long count){
        long result = 0;
        if(GB_ToolUtils.isBlank(count)){
            result = 0;
        }else{
            result = count;
        }
        return result;
    }
    
    public static String getCurrentStr(String str){
        String result;
        // Blank strings are replaced by a fixed placeholder label for display.
        if(GB_StringUtils.isBlank(str)){
            result = "未填写";
        }else{
            result = str;
        }
        return result;
    }
    
    public static String getCurrentPrice(Double price){
        String result;
        if(GB_ToolUtils.isBlank(price)){
            result = "0.00";
        }else{
            // Rounds to two decimals, so 12.5 becomes "12.50" and 3.456 becomes "3.46".
            // String.format uses the default locale.
            result = String.format("%.2f", price);
        }
        return result;
    }
    
    /**
     * Grades 0, 1 and 2 map to three rating labels; any other grade gives an empty string.
     */
    public static String getCurrentComment(int grade){
        String result;
        if(grade == 0){
            result = "差评";
        }else if(grade == 1){
            result = "中评";
        }else if(grade == 2){
            result = "好评";
        }else{
            result = "";
        }
        return result;
    }
}
