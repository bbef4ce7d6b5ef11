/*
 * Edits the user's nickname, starting from the one the application holds, and sends it to the
 * server only when it differs. A successful reply replaces the stored user with the returned data
 * and syncs the application's copy before the screen closes with a result. The callback turns the
 * reply into a Message, and myHandler handles the dialogs and the result.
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
import com.zaldevia.www.MyApplication;
import com.zaldevia.www.R;
import com.zaldevia.www.entity.UserBean;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.DialogTools;
import com.zaldevia.www.utils.HttpUtils;

import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_nikename)
public class UpdateNikenameActivity extends FragmentActivity implements
		GB_OnNetWorkListener {

	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.etNikeName)
	EditText etNikeName;

	DialogTools dialogTools = new DialogTools();
	Dialog showLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText(getString(R.string.my_nikename));
		// Requires the application to already hold user info; a null here throws when the nickname
		// is read.
		UserBean userInfo = ((MyApplication) getApplication()).getUserInfo();
		etNikeName.setText(userInfo.getNickname());
	}

	@OnClick(R.id.btnBack)
	public void clickBack(View v) {
		finish();
	}

	@OnClick(R.id.btnComplete)
	public void clickComplete(View v) {
		String nikeName = etNikeName.getText().toString().trim();
		if (TextUtils.isEmpty(nikeName))
			etNikeName.requestFocus();
		else {
			UserBean userInfo = ((MyApplication) getApplication()).getUserInfo();
			// An unchanged nickname sends nothing and leaves the screen open, with no prompt.
			if (!nikeName.equals(userInfo.getNickname())) {
				showLoad = dialogTools.showLoad(this, "请稍候...", true);
				List<GB_NameObjectPair> arr = Url.getArr();
				arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
				arr.add(new GB_NameObjectPair("nickname", nikeName));
				// Request type 1 is the only one sent here, so the callback does not check
				// requestType.
				HttpUtils.startPostAsyncRequest(Url.getUpdate(), arr, 1, this);
			}
		}
	}

	@Override
	public void GB_requestDidFailed(int requestType) {
		myHandler.sendEmptyMessage(819);
		
	}

	@Override
	public void GB_requestDidSuccess(GB_Response response, int requestType) {
		try {
			String data = response.getResultStr();
			// A reply rejected by Response.checkStr ends as 819, which only closes the loader.
			if(Response.checkStr(data)){
				int what;
				String msg;
				Message message=Message.obtain();
				JSONObject json =new JSONObject(data); 
				int code = json.getInt("code");
				switch(code){
				case 0:
					// The reply's data becomes the new login state, so the stored user reflects
					// what the server returned rather than the typed text.
					User.login(Response.getData(data));
					((MyApplication) getApplication()).setUserInfo(User.getInfo(), false);
					what = 273;
					msg="更新昵称成功";
					break;
				default:
					what = 546;
					// Any nonzero code shows this fixed text, not the server's msg.
					msg="更新昵称失败";
					break;
				}
				message.what=what;
				message.obj=msg;
				myHandler.sendMessage(message);
			}else{
				myHandler.sendEmptyMessage(819);
			}
		} catch (Exception e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(819);
		}
	}

	// 273: nickname updated, 546: server message, 819: request failed
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 273:
				if (showLoad != null && showLoad.isShowing())
					showLoad.dismiss();
				 Intent intent = getIntent();
				 // The result tells the caller that the nickname changed.
				 setResult(BasicInfoActivity.UPDATE_NICKNAME_RESULT,intent);
				 finish();
				break;

			case 819:
				if (showLoad != null && showLoad.isShowing())
					showLoad.dismiss();
				break;

			case 546:
				if (showLoad != null && showLoad.isShowing())
					showLoad.dismiss();
				dialogTools
						.showTextWithButtonPromptDialog(
								UpdateNikenameActivity.this, msg.obj.toString());
				break;

			}
		}

	};

}
