/*
 * Shows the quit button only to a logged-in user, clears the image caches, opens ResetPswActivity
 * in update mode, and logs out through the server. The logout reply is parsed in the network
 * callback and turned into a Message that myHandler acts on. A successful logout clears the stored
 * user, syncs the application's copy and closes the screen.
 */
package com.zaldevia.www.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldevia.www.MyApplication;
import com.zaldevia.www.R;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.DialogTools;
import com.zaldevia.www.utils.HttpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results to the caller: QUIT_INFO_RESULT after logout, and RESTART_LOGIN_RESULT after a password
 * change passed up from ResetPswActivity.
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends FragmentActivity implements
		GB_OnNetWorkListener {
	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.btnQuit)
	Button btnQuit;
	DialogTools dialogTools = new DialogTools();
	/**
	 * Request and result codes for the password update; ResetPswActivity finishes with 501 when
	 * UpdatePswActivity reports a completed update.
	 */
	public static final int UPDATE_PASSWORD_REQUEST = 500;
	public static final int UPDATE_PASSWORD_RESULT = 501;
	Dialog showLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText(getString(R.string.app_setting));
		// Visibility is set only here, so a login made while this screen is open shows no quit
		// button until the screen is created again.
		if (!User.isLogin()) {
			btnQuit.setVisibility(View.GONE);
		} else {
			btnQuit.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.btnBack)
	public void clickBack(View v) {
		finish();
	}

	@OnClick(R.id.rlUpdatePsw)
	public void clickUpdatePsw(View v) {
		Intent intent = new Intent(this, ResetPswActivity.class);
		intent.putExtra("update_psw", true);
		// ResetPswActivity returns under this request code; only result 501 is acted on.
		startActivityForResult(intent, UPDATE_PASSWORD_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==UPDATE_PASSWORD_REQUEST&&resultCode==UPDATE_PASSWORD_RESULT){
			Intent intent = getIntent();
			// Passes the change on as RESTART_LOGIN_RESULT and closes, returning the intent this
			// screen was started with.
			setResult(HomeActivity.RESTART_LOGIN_RESULT, intent);
			finish();
		}
	}

	@OnClick(R.id.rlClearCache)
	public void clickClearCache(View v) {
		// Both the disk and memory caches are cleared, so no cached image is served from either.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
		dialogTools.showTextPromptDialog(this, "清除成功", 1500);

	}

	@OnClick(R.id.btnQuit)
	public void clickQuit(View v) {
		showLoad = dialogTools.showLoad(this, "请稍候...", false);
		List<GB_NameObjectPair> arr = Url.getArr();
		// The logout call sends only the session token; request type 1 is the only type this
		// screen uses, so the callback does not check requestType.
		arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
		HttpUtils.startPostAsyncRequest(Url.getLogout(), arr, 1, this);
	}

	@Override
	public void GB_requestDidFailed(int requestType) {
		myHandler.sendEmptyMessage(819);

	}

	@Override
	public void GB_requestDidSuccess(GB_Response response, int requestType) {
		try {
			String data = response.getResultStr();
			// A reply rejected by Response.checkStr is treated like a network failure: the loader
			// closes with no prompt.
			if (Response.checkStr(data)) {
				int what;
				String msg;
				Message message = Message.obtain();
				JSONObject json = new JSONObject(data);
				int code = json.getInt("code");
				switch (code) {
				case 0:
					// The local user is cleared before the application copy is updated, so
					// setUserInfo receives the state after logout.
					User.logout();

					((MyApplication) getApplication()).setUserInfo(
							User.getInfo(), false);
					what = 273;
					msg = "已成功退出";

					break;

				default:
					what = 546;
					// Any nonzero code shows this fixed text rather than the server's msg.
					msg = "退出失败，请稍候再试";
					break;

				}

				message.what = what;
				message.obj = msg;

				myHandler.sendMessage(message);
			} else {
				myHandler.sendEmptyMessage(819);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(819);
		}
	}

	// 273: logged out, 546: server message, 819: request failed
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 273:
				if (showLoad != null && showLoad.isShowing())
					showLoad.dismiss();
				Intent intent = getIntent();
				setResult(HomeActivity.QUIT_INFO_RESULT, intent);
				finish();
				break;

			case 819:
				if (showLoad != null && showLoad.isShowing())
					showLoad.dismiss();
				break;

			case 546:
				if (showLoad != null && showLoad.isShowing())
					showLoad.dismiss();
				dialogTools.showTextWithButtonPromptDialog(SettingActivity.this,
						msg.obj.toString());
				break;

			}
		}
	};
}
