/*
 * Keeps the login session in shared preferences. The whole login JSON is stored under one key, and
 * that key's presence alone means logged in; the token is copied into a separate SPUtils setting.
 * getTokenId and getInfo return stored data only while the key exists. checkLogin sends the user
 * to EntranceActivity when the key is absent.
 */
package com.zaldevia.www.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.geekbean.android.GB_GeekBeanStatic;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_SharedPreferenceUtils;
import com.zaldevia.www.activity.EntranceActivity;
import com.zaldevia.www.entity.UserBean;
import com.zaldevia.www.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	
	private static String K_LOGIN = "k_login";
	
	/**
	 * 性别
	 * @param sex
	 * @return
	 */
	public static boolean isMale(int sex){
		// Only 1 counts as male; every other value, including 0, returns false.
		return (sex == 1);
	}
	
	/**
	 * 是否已经登录
	 * @return
	 */
	public static boolean isLogin(){
		return GB_SharedPreferenceUtils.hasString(K_LOGIN);
	}
	
	/**
	 * 登录
	 * @param userInfo
	 */
	public static void login(String userInfo){
		GB_SharedPreferenceUtils.setString(K_LOGIN, userInfo);
		try {
		    // Reads the JSON back from preferences. A missing tokenId throws JSONException, which
		    // is caught, so the login JSON stays stored but no token is saved.
		    JSONObject jsonObject = GB_JsonUtils.getJSONObjectByJSONString(GB_SharedPreferenceUtils.getStringForKey(K_LOGIN));
		    String tokenId = (String)jsonObject.get("tokenId");
		    if(tokenId != null && !tokenId.equals("")){
		        saveTokenId(tokenId);
		    }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	/**
	 * 退出
	 */
	public static void logout(){
		// Only the login JSON is removed. The saved token remains, but getTokenId returns null
		// because it checks isLogin first.
		GB_SharedPreferenceUtils.removeStringForKey(K_LOGIN);
	}
	
	/**
	 * 取得tokenId
	 * @return
	 */
	public static String getTokenId(){
	    if(!isLogin()){
            return null;
        }
	    Context context = GB_GeekBeanStatic.getContext();
	    String tokenIdStr = SPUtils.findIParamsString(context, "TokenId", false);
        return tokenIdStr;
	}
	/**
	 * 保存tokenId
	 */
	public static void saveTokenId(String tokenId){
	    Context context = GB_GeekBeanStatic.getContext();
	    SPUtils.saveSettingParams(context, "TokenId", tokenId, SPUtils.TYPE_STRING, false);
	}
	
	/**
	 * 取得登录用户信息
	 * @return
	 */
	public static UserBean getInfo(){
	    if(!isLogin()){
	        return new UserBean();
        }else{
            // The user bean is parsed from the "user" field of the stored login JSON.
            UserBean account = GB_JsonUtils.getBean(GB_SharedPreferenceUtils
                .getStringForKey(K_LOGIN),"user", UserBean.class);
            return account;
        }
	}
	
	/**
	 * 验证是否登录， 如未登录，进行登录操作
	 */
	public static boolean checkLogin(Activity activity){
	    boolean result;
		if(isLogin()){
		    result = true;
        }else{
            Intent intent = new Intent(GB_GeekBeanStatic.getContext(), EntranceActivity.class);
            // The result comes back to the given activity under Config.REQUEST_LOGIN_CODE. This
            // method returns false at once, without waiting for login.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, Config.REQUEST_LOGIN_CODE);
            result = false;
        }
		return result;
	}
	
}
