/*
 * Sends JSON POST requests with Apache Commons HttpClient and wraps the reply body in a
 * GB_Response. The async entry points first check for a network. They then build a
 * GB_NetWorkAsyncTask whose background step calls getResponseFromJsonPostUrl, store it in the
 * static request field and execute it. The result passes from doInBackground to onPostExecute in a
 * HashMap under the kResult key. There, a non-null response goes to the listener's success
 * callback and a null one to its failure callback, each with the caller's requestID.
 */
package com.zaldevia.www.utils;

import android.os.AsyncTask;

import com.geekbean.android.GB_GeekBeanConfig;
import com.geekbean.android.GB_GeekBeanStatic;
import com.geekbean.android.generics.GB_File;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_AlertUtils;
import com.geekbean.android.utils.GB_HttpUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.geekbean.android.widgets.GB_NetWorkAsyncTask;
import com.zaldevia.www.global.GB_NameObjectPair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	/**
	 * Holds only the most recently started task; each new start overwrites it.
	 */
	public static AsyncTask<String, Integer, HashMap<String, Object>> request;
	/**
	 * Key shared by doInBackground and onPostExecute to carry the response between threads.
	 */
	private static String kResult = "GB_kResult";
	
	/**
	 * Blocks until the server replies, so run it off the main thread as the async task does. The
	 * charset is set both as the content-charset parameter and in the Content-Type header, and it
	 * also decodes the reply bytes. Any exception during execution or decoding returns null, which
	 * onPostExecute treats as failure.
	 */
	public static GB_Response getResponseFromJsonPostUrl(
			String postUrl, List<GB_NameObjectPair> params, String charSet) {
		
		GB_Response response = null;
		
		HttpClient httpclient = new HttpClient();
		// 使用POST方法
		PostMethod post = new PostMethod(postUrl);
		
		JSONObject json = new JSONObject();  
		
		// A pair whose put throws is printed and skipped while the rest are still added. A
		// repeated key keeps its last value, since JSONObject.put replaces it.
		for (GB_NameObjectPair p : params) {
			try {
				json.put(p.getKey(), p.getObj());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		post.setRequestBody(json.toString());
		post.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET,
				charSet);
		post.addRequestHeader("Content-Type", "application/json;charset="+charSet);
		
		try {
			httpclient.executeMethod(post);
			
			response = new GB_Response(new String(post.getResponseBody(), charSet));
			
		} catch (Exception e) {
			response = null;
		} finally {
			// Runs on both success and failure so the connection is always released.
			post.releaseConnection();
		}
		
		return response;
	}
	
	/**
	 * Encodes as UTF-8. With no network, no task starts and neither listener callback fires.
	 */
	public static void startPostAsyncRequest(String url,
			List<GB_NameObjectPair> requestPairs, int requestID,
			GB_OnNetWorkListener requestListener) {

		if (GB_HttpUtils.hasNetwork()) {
			request = getAsyncTask(url, requestPairs, null, null, requestID,
					"UTF-8", requestListener, null);
			request.execute();
		}

	}
	
	/**
	 * Same as the overload above, but with a caller-chosen charset for the body, header and reply
	 * decoding.
	 */
	public static void startPostAsyncRequest(String url,
			List<GB_NameObjectPair> requestPairs, int requestID, String charSet,
			GB_OnNetWorkListener requestListener) {

		if (GB_HttpUtils.hasNetwork()) {
			request = getAsyncTask(url, requestPairs, null, null, requestID,
					charSet, requestListener, null);
			request.execute();
		}

	}
	
	private static GB_NetWorkAsyncTask getAsyncTask(final String url,
			final List<GB_NameObjectPair> requestPairs,
			final Map<String, GB_File> imageParams, final String mime_type,
			final int requestID, final String charSet,
			final GB_OnNetWorkListener requestListener,
			final List<Cookie> cookies) {

		GB_NetWorkAsyncTask task = new GB_NetWorkAsyncTask(
				new GB_NetWorkAsyncTask.AsyncTaskSteps() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public HashMap<String, Object> doInBackground(
							String... params) {

						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						// The POST runs only when GB_ToolUtils.isBlank accepts imageParams.
						// Otherwise the map carries no result. Both public callers pass null here.
						if (GB_ToolUtils.isBlank(imageParams)) {
							GB_Response response = getResponseFromJsonPostUrl(url,
									requestPairs, charSet);
							hashMap.put(kResult, response);
						}
						return hashMap;
					}

					@Override
					public void onProgressUpdate(Integer... progress) {
					}

					@Override
					public void onPostExecute(HashMap<String, Object> hashMap) {

						// A missing key and a null response both read as null here, so either
						// leads to the failure branch.
						GB_Response response = (GB_Response) hashMap.get(kResult);
						if (GB_ToolUtils.isNotNull(response)) {
							requestListener.GB_requestDidSuccess(response, requestID);
						} else {
							// The alert is shown only when GB_GeekBeanStatic.isAlert allows it.
							// The listener is told of the failure either way.
							if (GB_GeekBeanStatic.isAlert()) {
								GB_AlertUtils.alertMsgInContext("加载失败");
							}
							requestListener.GB_requestDidFailed(requestID);
						}
					}

					@Override
					public void onCancelled() {
						GB_GeekBeanConfig.Log("GB_NetWorkBaseActivity: request did cancel !");
					}

				});

		return task;
	}

}
