/*
 * Validates the phone and password fields on the login screen, then posts them, passed through
 * Url.getDesStr, to the login URL together with the push channel and user ids.
 * GB_requestDidSuccess stores the user when the reply succeeds, maps error codes to prompt text
 * and hands a what code to myHandler, which closes dialogs and finishes the screen. On success the
 * screen either opens HomeActivity or returns LOGIN_INFO_RESULT to its caller, depending on the
 * update_psw extra. Register and forget-password screens are started for results handled in
 * onActivityResult.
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

import com.baidu.android.pushservice.PushManager;
import com.zenvalor.stat.ZhugeSDK;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.zaldevia.www.MyApplication;
import com.zaldevia.www.R;
import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.DialogTools;
import com.zaldevia.www.utils.HttpUtils;
import com.zaldevia.www.utils.PhoneUtils;
import com.zaldevia.www.utils.Utils;

import java.util.List;

import org.json.JSONObject;

/**
 * 登录界面
 */
@ContentView(R.layout.activity_entracne)
public class EntranceActivity extends FragmentActivity implements
        GB_OnNetWorkListener {
    /**
     * Request codes, each paired with the result its child screen must return for onActivityResult
     * to act; other combinations are ignored.
     */
    public static final int REGISTER_REQUEST = 100;
    public static final int REGISTER_RESULT = 101;
    public static final int FORGET_PASSWORD_REQUEST = 200;
    public static final int FORGET_PASSWORD_RESULT = 201;
    @ViewInject(R.id.etPhone)
    EditText etPhone;
    @ViewInject(R.id.etPsw)
    EditText etPsw;

    Dialog showLoad;
    DialogTools dialogTools = new DialogTools();

    /**
     * Set from the launching intent; when true, a successful login opens HomeActivity itself
     * instead of returning a result.
     */
    boolean update_psw = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 让所有的控件反射
        ViewUtils.inject(this);
        Intent intent = getIntent();
        update_psw = intent.getBooleanExtra("update_psw", false);
    }

    @Override
    protected void onResume() {
        // Session tracking for both analytics SDKs, paired with the calls in onPause.
        MobclickAgent.onResume(this);
        ZhugeSDK.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        ZhugeSDK.onPause(this);
        super.onPause();
    }

    @OnClick(R.id.ibCancel)
    public void clickCancel(View v) {
        finish();
    }

    @OnClick(R.id.btnLogin)
    public void clickLogin(View v) {
        // Both fields are trimmed, so input made only of spaces counts as empty.
        String phoneString = etPhone.getText().toString().trim();
        String pswString = etPsw.getText().toString().trim();
        // Checks run in order and stop at the first problem: an empty phone or empty password only
        // moves focus, while a badly formed number shows a prompt.
        if (TextUtils.isEmpty(phoneString)) {
            etPhone.requestFocus();
        } else if (!PhoneUtils.isCellPhone(phoneString)) {
            dialogTools.showTextPromptDialog(EntranceActivity.this,
                    "请检查手机号码格式", 1500);
        } else if (TextUtils.isEmpty(pswString)) {
            etPsw.requestFocus();
        } else {

            // The loading dialog opens before the push-id check, so the early return below has to
            // dismiss it.
            showLoad = dialogTools.showLoad(EntranceActivity.this,
                    "请稍候...", true);
            // Locking PublicDao.baiduSynObj keeps the two push ids from being read while code that
            // locks the same object changes them.
            synchronized (PublicDao.baiduSynObj) {// 上锁一下

                if (!GB_StringUtils.isNotBlank(PublicDao.baiduChannelId)
                        || !GB_StringUtils.isNotBlank(PublicDao.baiduUserId)) {//两个id有空值，说明百度服务没有启动好，有可能是网络问题，或者是没启动服务
                    // Where Utils.isMIUI or Utils.isFlyme is true, missing ids do not block login
                    // and the request goes out with whatever the ids hold; elsewhere the push
                    // service is restarted and the user has to tap login again.
                    if(!Utils.isMIUI() && !Utils.isFlyme()){
                        PushManager.startWork(getApplicationContext(),
                                0,
                                Utils.getMetaValue(EntranceActivity.this, "api_key"));//重新启动百度推送服务
                        showLoad.dismiss();
                        return;
                    }
                }
                // Phone and password go through Url.getDesStr, while the push ids are sent as
                // stored; the callbacks do not check request code 1.
                List<GB_NameObjectPair> arr = Url.getArr();
                arr.add(new GB_NameObjectPair("phone", Url.getDesStr(phoneString)));
                arr.add(new GB_NameObjectPair("password", Url.getDesStr(pswString)));
                arr.add(new GB_NameObjectPair("channelId", PublicDao.baiduChannelId));
                arr.add(new GB_NameObjectPair("userId", PublicDao.baiduUserId));
            HttpUtils.startPostAsyncRequest(Url.getLogin(), arr,
                        1, EntranceActivity.this);
            }
        }

    }// clickLogin

    @OnClick(R.id.btnRegister)
    public void clickRegister(View v) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, REGISTER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration ends this screen with REGISTER_INFO_RESULT, which is separate
        // from the login result LOGIN_INFO_RESULT.
        if (requestCode == REGISTER_REQUEST && resultCode == REGISTER_RESULT) {// 注册返回为成功
            Intent intent = getIntent();
            setResult(HomeActivity.REGISTER_INFO_RESULT, intent);
            finish();
        } else if (requestCode == FORGET_PASSWORD_REQUEST && resultCode == FORGET_PASSWORD_RESULT) {
            // 忘记密码
            dialogTools.showTextPromptDialog(EntranceActivity.this, "新密码设置成功", 2000);

        }
    }

    @OnClick(R.id.btnForgetPsw)
    public void clickForgetPsw(View v) {
        Intent intent = new Intent(this, ResetPswActivity.class);
        startActivityForResult(intent, FORGET_PASSWORD_REQUEST);
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 819:// 关闭加载框
                    if (showLoad != null && showLoad.isShowing())
                        showLoad.dismiss();
                    break;
                // With update_psw the screen opens HomeActivity itself; otherwise it hands the
                // launch intent back with LOGIN_INFO_RESULT to the activity that started it.
                case 273:// 登录成功
                    if (showLoad != null && showLoad.isShowing())
                        showLoad.dismiss();
                    if (update_psw) {
                        Intent intent = new Intent(EntranceActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = getIntent();
                        setResult(HomeActivity.LOGIN_INFO_RESULT, intent);
                        finish();
                    }

                    break;
                case 546:// 提示信息
                    if (showLoad != null && showLoad.isShowing())
                        showLoad.dismiss();
                    // Shows the text from msg.obj, so every sender of 546 must set obj.
                    dialogTools.showTextWithButtonPromptDialog(
                            EntranceActivity.this, msg.obj.toString());
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    public void GB_requestDidFailed(int requestCode) {
        // A failed request only closes the loading dialog; no message is shown.
        myHandler.sendEmptyMessage(819);
    }

    @Override
    public void GB_requestDidSuccess(GB_Response response, int requestCode) {
        try {
            String data = response.getResultStr();
            Message message = Message.obtain();
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            if (code == 0) {// 登录成功
                jsonObject.getString("msg");
                // 修改存储信息
                User.login(Response.getData(data));
                MyApplication application = ((MyApplication) getApplication());
                application.setUserInfo(User.getInfo(), true);
                message.what = 273;

            } else if(code == 203101){//用户名或密码有误
                message.what = 546;
                message.obj = "用户名或密码有误";
            }else if(code == 203104){//账户被锁定
                message.what = 546;
                message.obj = "账户被锁定";
            }else if(code == 203102){//用户未激活
                message.what = 546;
                message.obj = "用户未激活";
            }else if(code == 10097){//token过期
                // Token expiry also clears the stored login through User.logout before the prompt.
                User.logout();
                message.what = 546;
                message.obj = "Token已过期";
            }else {
                message.what = 546;
                message.obj = "登录失败";
            }
            myHandler.sendMessage(message);

        } catch (Exception e) {
            // A parse error or a missing code key only closes the loading dialog, the same as a
            // network failure.
            e.printStackTrace();
            myHandler.sendEmptyMessage(819);
        }

    }

}
