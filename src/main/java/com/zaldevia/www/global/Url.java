/*
 * Builds the endpoint addresses for the remote service and signs request parameters. Most
 * addresses are the shared base from getBaseUrl plus a path. A few skip the "/service" prefix and
 * append an "/api/..." path to a host of their own. Every host goes through host(), so setting the
 * system property replaces all of them with one value. getSecurityArr orders the parameter names
 * by a private letter ranking, hashes the joined name=value string and adds the hash as an extra
 * "sValue" parameter, while getDesStr encrypts a single string with DESUtils.
 */
package com.zaldevia.www.global;

import com.geekbean.android.utils.GB_SecurityUtils;
import com.geekbean.android.utils.GB_StringUtils;
import com.zaldevia.www.utils.DESUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;

public class Url {

    public final static String BASE_URL = "http://api.coach-booking.example/api";                // 线上数据网址
    public final static String TEST_BASE_URL = "http://dev.coach-booking-test.example/api";           // 测试数据网址

    // 系统属性 zaldevia.api 替换协议和主机（测试时指向本机的替身服务器）
    private static String host(String dflt) {
        // System.getProperty returns dflt when the property is unset, so the built-in host is used
        // unless it is overridden.
        return System.getProperty("zaldevia.api", dflt);
    }

    public static String getBaseUrl() {
        // Every address built on this gains the "/service" segment; getAbout, for example, ends in
        // "/service/h5/aboutus".
        return host("https://api.coach-booking.example") + "/service";
    }

    public static String getAbout(){
        return getBaseUrl() + "/h5/aboutus";
    }

    public static String getVersion(){
        return getBaseUrl() + "/u/android/version";            // 获取版本
    }

    public static String getLogin(){
        return getBaseUrl() + "/u/account/login";             // 登录
    }

    public static String getLogout() {
        return getBaseUrl() + "/u/account/logout";            // 登出
    }

    public static String getPhoneSendCode(){
        return getBaseUrl() + "/activeCode/phone";            // 发送验证码
    }

    public static String getReg(){
        return getBaseUrl() + "/u/account/reg";               // 注册
    }

    public static String validateTokenId(){
        return getBaseUrl() + "/u/account/tokenValidate";     // 验证token
    }

    public static String getUpdate(){
        return getBaseUrl() + "/u/myInfo/update";             // 更新个人信息
    }

    public static String getFeedback(){
        return getBaseUrl() + "/u/feedback";                  // 反馈
    }

    public static String getValidateCode(){
        return getBaseUrl() + "/activeCode/validate";         // 验证验证码
    }

    public static String getForget(){
        return getBaseUrl() + "/comm/updatePasswd";             // 忘记密码
    }

    public static String getEdit(){
        return getBaseUrl() + "/u/account/updatePasswd";        // 修改密码
    }

    public static String getCoachTypeList(){
        return getBaseUrl() + "/comm/coach/type/list";        // 培训类型列表
    }

    public static String getCoachList(){
        return getBaseUrl() + "/coach/list";                  // 教练列表
    }
    
    public static String getBannerList(){
        return getBaseUrl() + "/banner";               // 首页banner
    }
    
    public static String getNearbyCoachList(){
        return getBaseUrl() + "/coach/nearby";               // 精选教练列表
    }
    
    public static String getCoachEmotion(){
        return getBaseUrl() + "/coach/emotion";               // 首页的教练宣言
    }
    
    public static String getCoachDetail(){
        return getBaseUrl() + "/coach/detail";                // 教练详情
    }
    
    
    public static String getNewCoachDetail(){
        // Uses a different default host from the other endpoints. The same property still
        // overrides it, so when the property is set it points at the same server as the rest.
        return host("http://203.0.113.10:8081") + "/api/coach/detail";                // 推荐教练详情（来自推荐教练计划线上地址）
    }
    
    public static String getCoachComment(){
        return getBaseUrl() + "/coach/comments";                // 教练评论
    }

    public static String getCourseDetail(){
        return getBaseUrl() + "/course/detail";               // 课程详情
    }
    
    
    public static String getNotifyAlipay(){
        return getBaseUrl() + "/notify/alipay";               //通知后台支付宝接口
    }
    
    public static String getOrderCommit(){
        return getBaseUrl() + "/u/order/commit";               //下订单
    }
    
    public static String getOrderList(){
        return getBaseUrl() + "/u/orders";                // 订单列表
    }
    
    
    public static String getOrderDetail(){
        return getBaseUrl() + "/u/order/detail";                // 订单详情
    }
    
    public static String getCommentList(){
        // Appends an "/api/v1" path directly to the host, so unlike most endpoints it has no
        // "/service" segment; sendComment is built the same way.
        return host("https://api.coach-booking.example") + "/api/v1/comment/commentList";//服务器端获取评论接口
    }
    
    public static String sendComment(){
        return host("https://api.coach-booking.example") + "/api/v1/comment/comment";//发送评论接口
    }

    public static String getCommUpload(){
        return getBaseUrl() + "/comm/upload";                     // 上传文件
    }

    public static String getOrderComment(){
        return getBaseUrl() + "/u/order/comment";                 // 订单评论
    }

    public static String getOrderReport(){
        return getBaseUrl() + "/u/order/report";                 // 课时上报
    }

    public static String getOrderCancel() {
        return getBaseUrl() + "/u/order/cancel";                 // 取消订单
    }


    public static String getOrderPayType(){
        return getBaseUrl() + "/u/order/payType";                 // 修改支付方式
    }

    public static String getFavDo(){
        return getBaseUrl() + "/u/fav/do";                        //收藏
    }

    public static String getFavList(){
        return getBaseUrl() + "/u/fav/list";                      // 收藏的列表
    }
    public static String getMessageList(){
        return getBaseUrl() + "/u/messages";                      // 消息列表
    }
    
    public static String getDesStr(String srcStr) {
        String resultStr = null;
        try {
            DESUtils des = new DESUtils();
            // Returns null when constructing DESUtils or encrypting throws; the exception is only
            // printed.
            resultStr = des.encrypt(srcStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStr;
    }
    
    public static List<GB_NameObjectPair> getArr(){
        // Returns a new empty list on each call; callers fill it themselves.
        List<GB_NameObjectPair> nameObjectPairs = new ArrayList<GB_NameObjectPair>();
        return nameObjectPairs;
    }
    
    
    /**
     * Sorts the parameter names by the custom alphabet in securityArrIndex, joins them as
     * name=value pairs with '&', and appends the lower-case MD5 of that string as "sValue".
     */
    public static List<NameValuePair> getSecurityArr(List<NameValuePair> nameValues){
        // Names go into arr in list order, and each name-to-value pair goes into params. With a
        // duplicate name the map keeps the last value, while the name stays in arr twice, so it
        // appears twice in the signed string with that last value both times. The input list
        // itself is changed and returned.
        Map params = new HashMap();
        String[] arr = new String[nameValues.size()];
        int i = 0;
        for (NameValuePair pair : nameValues) {
            arr[i] = pair.getName();
            params.put(pair.getName(), pair.getValue());
            i++;
        }
        
        // Blank names are dropped here, so their pairs stay in the list but never enter the signed
        // string.
        int j = 0;
        for (int k = 0; k < arr.length; k++) {
            if (GB_StringUtils.isNotBlank(arr[k])) {
                j++;
            }
        }
        if (j != arr.length) {
            String[] arrTemp = new String[j];
            int t = 0;
            for (int k = 0; k < arr.length; k++) {
                if (GB_StringUtils.isNotBlank(arr[k])) {
                    arrTemp[t] = arr[k];
                    t++;
                }
            }
            arr = arrTemp;
        }

        int length;
        // An exchange sort: position k is compared with every later name and swapped whenever that
        // name ranks lower, so after pass k the smallest remaining name sits at k. Names are
        // compared letter by letter through indexOfObject, ignoring case. For example, names b, c
        // and a rank 7, 2 and 0, so they end as a, c, b, and with a=1, b=2, c=3 the hashed string
        // is "a=1&c=3&b=2".
        for (int k = 0; k < arr.length; k++) {
            for (int h = k; h < arr.length; h++) {
                if (GB_StringUtils.isBlank(arr[k])) {
                    continue;
                }
                if (GB_StringUtils.isBlank(arr[h])) {
                    String temp = arr[k];
                    arr[k] = arr[h];
                    arr[h] = temp;
                    continue;
                }
                length = Math.max(arr[k].length(), arr[h].length());
                for (int m = 0; m < length; m++) {
                    // If arr[k] runs out first it is a prefix of arr[h] and stays put. If arr[h]
                    // runs out first the two are swapped, so "ab" ends up after "a".
                    if (arr[k].length() == m) {
                        break;
                    } else if (arr[h].length() == m) {
                        String temp = arr[k];
                        arr[k] = arr[h];
                        arr[h] = temp;
                        break;
                    }
                    String headK = arr[k].subSequence(m, m + 1)
                            .toString();
                    String headH = arr[h].subSequence(m, m + 1)
                            .toString();
                    // Characters outside the ranking, such as digits or '_', get -1 and sort
                    // before all letters. Two different such characters tie, so the comparison
                    // moves on to the next character.
                    if (indexOfObject(headK) < indexOfObject(headH)) {
                        break;
                    } else if (indexOfObject(headK) > indexOfObject(headH)) {
                        String temp = arr[k];
                        arr[k] = arr[h];
                        arr[h] = temp;
                        break;
                    }
                }
            }
        }
        String signStr = new String();

        for (int k = 0; k < arr.length; k++) {
            if (k > 0) {
                signStr += "&";
            }
            // Values are read from the map, so a null value is written as "null".
            signStr += arr[k] + "=" + params.get(arr[k]);
        }
        // The hash covers only the sorted, non-blank pairs; an empty list still gets an "sValue"
        // pair.
        signStr = GB_SecurityUtils.MD5(signStr).toLowerCase();
        nameValues.add(new NameValuePair("sValue", signStr));
        return nameValues;
    }
    
    /**
     * A letter's rank is its position in this array, so 'a' is 0, 'c' is 2 and 'b' is 7; the order
     * differs from plain alphabetical order.
     */
    private static String[] securityArrIndex
         = {
            "a", "f", "c", "d", "e"
            ,"h","j" ,"b" ,"k","l"
            ,"m" ,"n","g", "o","p"
            ,"i" ,"q","r","s","t"
            ,"u", "v", "w", "x", "y", "z"};

    /**
     * Linear search of the ranking after lower-casing; returns -1 for anything not found,
     * including strings longer than one letter.
     */
    private static int indexOfObject(String value) {
        int result =-1;
        for (int i = 0; i < securityArrIndex.length; i++) {
            if(securityArrIndex[i].equals(value.toLowerCase())){
                result = i;
                break;
            }
        }
        return result;
    }
}
