/*
 * Constants for reading server JSON replies. They include the key names for the code, message,
 * result and token id fields, and the numeric values that the code field is compared against, such
 * as the success and login error results.
 */
package com.zaldevia.www.utils;

public class InterfaceParamsUtils {
	
	/*
	 * 请求响应返回的JSON对象中，用以解析用的Keys
	 * */
	public static final String JSON_KEY_CODE = "code"; 
	public static final String JSON_KEY_MSG = "msg"; 
	public static final String JSON_KEY_RESULT = "result"; 
	public static final String JSON_KEY_TOKENID = "tokenId"; 
	
	/*
	 * tokenIdError （TokenId过期错误）
	 * */
	public static final int TOKENIDEXPIRED = 10097;
	
	/*
	 * 登录成功 （操作成功）
	 * */
	public static final int LOGIN_SUCCESS = 0;
	
	/*
	 * 登录用户名或密码错误
	 * */
	public static final int LOGIN_USERNAME_OR_PASSWORD_ERROR = 203101;
	
	/*
	 * 登录用户状态未激活
	 * */
	public static final int LOGIN_USER_UNACTIVE = 203102;
	
	/*
	 * 登录用户已被锁定
	 * */
	public static final int LOGIN_USER_LOCKED = 203104;

	
	
	
}
