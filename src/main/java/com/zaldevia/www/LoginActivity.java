/*
 * Runs the login screen and links to registration, password reset and closing back to
 * MainActivity. Login has two stages: the click validates the fields and opens a progress dialog,
 * and onBind sends the request with push channel and user ids. If the ids are already stored in
 * PublicDao, or the device is MIUI or Flyme, onBind is called straight away. Otherwise this screen
 * registers as PublicDao.baiduListener and starts the push service, and the request goes out only
 * when the bind callback arrives. A successful reply goes to executeLoginResult.
 */
package com.zaldevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.zenvalor.stat.ZhugeSDK;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_AlertUtils;
import com.geekbean.android.utils.GB_StringUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.listener.BaiduListener;
import com.zaldevia.www.utils.ActivityManager;
import com.zaldevia.www.utils.HttpUtils;
import com.zaldevia.www.utils.Utils;

import java.util.List;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, GB_OnNetWorkListener, BaiduListener {
    private EditText usernameEdit, passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initFrame();
    }

    private void initFrame() {
        usernameEdit = (EditText) findViewById(R.id.edit_username);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_reg).setOnClickListener(this);
        findViewById(R.id.btn_forget).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Separate if checks, one per button id; any click matches at most one of them.
        if (v.getId() == R.id.btn_close) {
            ActivityManager.getInstance().popToActivity(MainActivity.class);
        }
        if (v.getId() == R.id.btn_reg) {
            Intent intent = new Intent(this, RegMobileActivity.class);
            startActivity(intent);
        }
        if (v.getId() == R.id.btn_forget) {
            ZhugeSDK.onEvent(this, "点击忘记密码", null);
            Intent intent = new Intent(this, ForgetMobileActivity.class);
            startActivity(intent);
        }
        if (v.getId() == R.id.btn_login) {
            if (GB_StringUtils.isBlank(usernameEdit.getText().toString())) {
                GB_AlertUtils.alertMsgInContext(getString(R.string.alert_mobile_null));
            } else if (GB_StringUtils.isBlank(passwordEdit.getText().toString())) {
                GB_AlertUtils.alertMsgInContext(getString(R.string.alert_password_null));
            } else {
                // The dialog also marks the login as still pending: onBind sends the request only
                // while it is showing.
                GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_login_ing), this);
                // Checking the stored ids and registering as listener both happen under the shared
                // PublicDao.baiduSynObj lock.
                synchronized (PublicDao.baiduSynObj) {
                    // On MIUI or Flyme, login goes ahead with whatever ids are stored, which may
                    // be blank.
                    if ((GB_StringUtils.isNotBlank(PublicDao.baiduChannelId) && GB_StringUtils.isNotBlank(PublicDao.baiduUserId)) || Utils.isMIUI() || Utils.isFlyme()) {
                        onBind(PublicDao.baiduChannelId, PublicDao.baiduUserId);
                    } else {
                        PublicDao.baiduListener = this;
                        // Push service start-up uses the api_key meta value; the ids come back
                        // through onBind.
                        PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
                    }
                }
            }
        }
    }

    @Override
    public void GB_requestDidFailed(int requestType) {
        GB_ToolUtils.dismissProgressDialog();
    }

    @Override
    public void GB_requestDidSuccess(GB_Response response, int requestType) {
        GB_ToolUtils.dismissProgressDialog();
        // The result is applied before the success message is shown, and only when
        // Response.checkStr accepts it.
        if (Response.checkStr(response.getResultStr())) {
            executeLoginResult(response.getResultStr());
            GB_AlertUtils.alertMsgInContext(getString(R.string.alert_login_success));
        }
    }

    @Override
    public void onBind(String channelId, String userId) {
        // Unregisters first, so a later bind callback does not send the login again.
        PublicDao.baiduListener = null;
        // If the dialog was closed before the bind finished, no request is sent.
        if (GB_ToolUtils.isShowing()) {
            List<GB_NameObjectPair> arr = Url.getArr();
            // The phone and password are read from the fields when the bind completes, not when
            // the button was clicked, and both go through Url.getDesStr.
            arr.add(new GB_NameObjectPair("phone", Url.getDesStr(usernameEdit.getText().toString())));
            arr.add(new GB_NameObjectPair("password", Url.getDesStr(passwordEdit.getText().toString())));
            arr.add(new GB_NameObjectPair("channelId", channelId));
            arr.add(new GB_NameObjectPair("userId", userId));

            HttpUtils.startPostAsyncRequest(Url.getLogin(), arr, 1, this);
        }
    }

    @Override
    public void onUnBind() {

    }

}
