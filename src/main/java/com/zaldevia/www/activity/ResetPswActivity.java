/*
 * Collects a phone number and a verification code, then hands both to UpdatePswActivity in reset
 * or update mode, chosen by the "update_psw" extra. The validate button asks the server to send a
 * code. In update mode the next button first has the server check the code, and moves on only when
 * the reply carries code 0. Network callbacks turn each reply into a Message whose what field
 * picks the UI step that myHandler then runs. When UpdatePswActivity returns, a matching result
 * code is passed up and this screen closes.
 */
package com.zaldevia.www.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zaldevia.www.R;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.utils.DialogTools;
import com.zaldevia.www.utils.HttpUtils;
import com.zaldevia.www.utils.PhoneUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_reset_psw)
public class ResetPswActivity extends FragmentActivity implements
		GB_OnNetWorkListener {

	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.etPhone)
	EditText etPhone;

	@ViewInject(R.id.etValidatePsw)
	EditText etValidatePsw;

	/**
	 * Request code for UpdatePswActivity; onActivityResult only reacts to results tagged with it.
	 */
	public static final int RET_PASSWORD_COMPLETE_REQUEST = 100;
	/**
	 * Result codes checked in onActivityResult: 200 is answered with 201, and 201 is answered with
	 * SettingActivity's own result code.
	 */
	public static final int RET_PASSWORD_COMPLETE_RESULT = 200;
	public static final int UPDATE_PASSWORD_RESULT = 201;
	DialogTools dialogTools = new DialogTools();
	/**
	 * Loading dialog of the latest request; every handler branch dismisses it if it is still
	 * showing.
	 */
	Dialog showLoad;
	/**
	 * Read once in onCreate; it picks the title, decides whether clickNext checks the code with
	 * the server first, and is forwarded to UpdatePswActivity.
	 */
	boolean update_psw = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		update_psw = getIntent().getBooleanExtra("update_psw", false);
		if (update_psw)
			title.setText(getString(R.string.update_psw));
		else
			title.setText(getString(R.string.reset_psw));
	}

	@OnClick(R.id.btnBack)
	public void clickBack(View v) {
		finish();
	}

	@OnClick(R.id.btnNext)
	public void clickNext(View v) {
		String phone = etPhone.getText().toString().trim();
		String validatePsw = etValidatePsw.getText().toString().trim();
		// Checks stop at the first failure: an empty phone gets focus, a bad format shows a
		// prompt, and an empty code field gets focus.
		if (TextUtils.isEmpty(phone))
			etPhone.requestFocus();
		else if (!PhoneUtils.isCellPhone(phone))
			dialogTools.showTextPromptDialog(this, "请检查手机号码格式", 1500);
		else if (TextUtils.isEmpty(validatePsw))
			etValidatePsw.requestFocus();
		else {
			// In update mode the server checks the code as request type 2, and handleActivity runs
			// only from myHandler once that check returns code 0; in reset mode the screen moves
			// on without a server check.
			if (update_psw) {
				showLoad = dialogTools.showLoad(this, "请稍候...", true);
				List<GB_NameObjectPair> arr = Url.getArr();
				arr.add(new GB_NameObjectPair("phone", Url.getDesStr(phone)));
				arr.add(new GB_NameObjectPair("code", validatePsw));
				arr.add(new GB_NameObjectPair("type", 3));
				HttpUtils.startPostAsyncRequest(Url.getValidateCode(), arr, 2,
						this);
			} else {
				handleActivity();
			}
		}
	}

	private void handleActivity() {
		String phone = etPhone.getText().toString().trim();
		String validatePsw = etValidatePsw.getText().toString().trim();
		// Reads the fields again instead of taking values from clickNext, so it sends what they
		// hold when this step runs, including after the asynchronous check.
		Intent intent = new Intent(this, UpdatePswActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("validatepsw", validatePsw);
		intent.putExtra("update_psw", update_psw);
		startActivityForResult(intent, RET_PASSWORD_COMPLETE_REQUEST);
	}

	@OnClick(R.id.btnValidate)
	public void clickValidateCode(View v) {
		String phone = etPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone))
			etPhone.requestFocus();
		else if (!PhoneUtils.isCellPhone(phone))
			dialogTools.showTextPromptDialog(this, "请检查手机号码格式", 1500);
		else {
			// Request type 1 marks this as the send-code request, so GB_requestDidSuccess reads
			// its reply with the send-code branch.
			showLoad = dialogTools.showLoad(this, "请稍候...", true);
			List<GB_NameObjectPair> arr = Url.getArr();
			arr.add(new GB_NameObjectPair("phone", Url.getDesStr(phone)));
			arr.add(new GB_NameObjectPair("type", "3"));
			HttpUtils.startPostAsyncRequest(Url.getPhoneSendCode(), arr, 1,
					this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RET_PASSWORD_COMPLETE_REQUEST
				&& resultCode == RET_PASSWORD_COMPLETE_RESULT) {
			// Returns the intent this screen was started with, not the data from
			// UpdatePswActivity.
			Intent intent = getIntent();
			setResult(UPDATE_PASSWORD_RESULT, intent);
			finish();
		} else if (requestCode == RET_PASSWORD_COMPLETE_REQUEST
				&& resultCode == UPDATE_PASSWORD_RESULT) {
			Intent intent = getIntent();
			setResult(SettingActivity.UPDATE_PASSWORD_RESULT, intent);
			finish();
		}
	}

	@Override
	public void GB_requestDidFailed(int requestType) {
		// A failed request only dismisses the loading dialog; no message is shown.
		myHandler.sendEmptyMessage(819);
	}

	@Override
	public void GB_requestDidSuccess(GB_Response response, int requestType) {
		try {
			String data = response.getResultStr();
			int what;
			Message message = Message.obtain();
			// A reply without an integer code or a string msg throws JSONException and ends as the
			// silent 819 case.
			JSONObject json = new JSONObject(data);
			int code = json.getInt("code");
			// For a requestType other than 1 or 2 the message keeps what 0, which myHandler
			// ignores.
			if (requestType == 1) {
				String msg = json.getString("msg");
				switch (code) {
				case 0:
					what = 273;
					msg = "获取验证码成功";
					break;
				default:
					what = 546;
					break;
				}
				message.what = what;
				message.obj = msg;
			} else if (requestType == 2) {
				String msg = json.getString("msg");
				switch (code) {
				case 0:
					what = 1092;
					msg = "获取验证码成功";
					break;
				default:
					what = 546;
					break;
				}
				message.what = what;
				message.obj = msg;
			}

			myHandler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(819);
		}
	}

	// 273: success prompt, 546: server message, 819: request failed, 1092: code verified
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 273:
				if (showLoad != null && showLoad.isShowing())
					showLoad.dismiss();
				dialogTools.showTextPromptDialog(ResetPswActivity.this,
						msg.obj.toString(), 1500);
				break;
			case 1092:
				if (showLoad != null && showLoad.isShowing())
					showLoad.dismiss();
				handleActivity();
				break;
			case 819:
				if (showLoad != null && showLoad.isShowing())
					showLoad.dismiss();
				break;
			case 546:
				if (showLoad != null && showLoad.isShowing())
					showLoad.dismiss();
				dialogTools.showTextWithButtonPromptDialog(
						ResetPswActivity.this, msg.obj.toString());
				break;

			}
		}

	};
}
