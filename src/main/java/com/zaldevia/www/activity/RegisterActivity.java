/*
 * Registers a new account by phone number. One button asks the server to send a verification code
 * with tag 1. The other submits the phone, code and password with the push ids kept in PublicDao,
 * using tag 2. GB_requestDidSuccess turns each JSON reply into a message for myHandler. myHandler
 * closes the loading dialog and then either shows text, or, after a successful registration has
 * logged the user in, returns the launching Intent with EntranceActivity.REGISTER_RESULT and
 * finishes.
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

import com.baidu.android.pushservice.PushManager;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zaldevia.www.MyApplication;
import com.zaldevia.www.R;
import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.DialogTools;
import com.zaldevia.www.utils.HttpUtils;
import com.zaldevia.www.utils.PhoneUtils;
import com.zaldevia.www.utils.Utils;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends FragmentActivity implements GB_OnNetWorkListener {


    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.etPhone)
    EditText etPhone;
    @ViewInject(R.id.etValidatePsw)
    EditText etValidatePsw;
    @ViewInject(R.id.etPsw)
    EditText etPsw;
    DialogTools dialogTools = new DialogTools();
    Dialog showLoad;

    /**
     * Bound to the thread that creates the activity. 273 closes the dialog and shows msg.obj in a
     * prompt with a button, so every sender of 273 must set obj. 819 only closes the dialog. 1092
     * closes it, sets the result and finishes the activity.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 273:
                    if (showLoad != null && showLoad.isShowing()) {
                        showLoad.dismiss();
                    }
                    dialogTools.showTextWithButtonPromptDialog(RegisterActivity.this, msg.obj.toString());
                    break;
                case 819:
                    if (showLoad != null && showLoad.isShowing()) {
                        showLoad.dismiss();
                    }
                    break;
                case 1092:
                    if (showLoad != null && showLoad.isShowing()) {
                        showLoad.dismiss();
                    }
                    //返回
                    Intent intent = getIntent();
                    // The launching Intent is returned unchanged as the result data, with
                    // EntranceActivity.REGISTER_RESULT as the result code.
                    RegisterActivity.this.setResult(EntranceActivity.REGISTER_RESULT, intent);
                    finish();
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewUtils.inject sets the layout named by @ContentView and fills the @ViewInject fields.
        // That is why no setContentView call appears, and why title can be used only after this
        // line.
        ViewUtils.inject(this);

        title.setText(getString(R.string.register));
    }

    @OnClick(R.id.ibBack)
    public void clickBack(View view) {
        this.finish();
    }


    @OnClick(R.id.btnRegister)
    public void clickRegister(View view) {
        String phone = etPhone.getText().toString().trim();
        String psw = etPsw.getText().toString().trim();
        String validatePsw = etValidatePsw.getText().toString().trim();
        // The checks run in this order and stop at the first failure: empty phone, phone format,
        // empty code, empty password. An empty field only moves focus and shows no prompt.
        if (TextUtils.isEmpty(phone)) {
            etPhone.requestFocus();
        } else if (!PhoneUtils.isCellPhone(phone)) {
            dialogTools.showTextPromptDialog(this, "请检查手机号码格式",1500);
        }else if (TextUtils.isEmpty(validatePsw)) {
            etValidatePsw.requestFocus();
        }  else if (TextUtils.isEmpty(psw)) {
            etPsw.requestFocus();
        } else {
            showLoad = dialogTools.showLoad(this, "请稍候...", true);

            // Registration sends the push channel id and user id, and both are checked and read
            // under PublicDao.baiduSynObj. If either is blank and the device is neither MIUI nor
            // Flyme, this tap only starts the push service, closes the loading dialog and sends no
            // request. On MIUI or Flyme the request goes out even with blank ids.
            synchronized (PublicDao.baiduSynObj) {
                if ((!(GB_StringUtils.isNotBlank(PublicDao.baiduChannelId) && GB_StringUtils.isNotBlank(PublicDao.baiduUserId))) && !Utils.isMIUI() && !Utils.isFlyme()) {
                    //初始化百度推送
                    PushManager.startWork(getApplicationContext(),
                            0,
                            Utils.getMetaValue(this, "api_key"));
                    showLoad.dismiss();
                } else {
                    //开始注册
                    List<GB_NameObjectPair> arr = Url.getArr();
                    // The phone number and the password go through Url.getDesStr. The code, the
                    // push ids and the other fields are sent as they are.
                    arr.add(new GB_NameObjectPair("phone", Url.getDesStr(phone)));
                    arr.add(new GB_NameObjectPair("code", validatePsw));
                    arr.add(new GB_NameObjectPair("password", Url.getDesStr(psw)));
                    arr.add(new GB_NameObjectPair("channelId", PublicDao.baiduChannelId));
                    arr.add(new GB_NameObjectPair("userId", PublicDao.baiduUserId));
                    // Every attempt sends a new random five-character nickname.
                    arr.add(new GB_NameObjectPair("nickname",  getRandomString(5)));
                    arr.add(new GB_NameObjectPair("gender", 1));
                    arr.add(new GB_NameObjectPair("regFrom", Config.CHANNEL_ID));
                    // Tag 2 sends the reply to the registration branch of GB_requestDidSuccess.
                    HttpUtils.startPostAsyncRequest(Url.getReg(), arr, 2, this);
                }
            }
        }
    }


    @OnClick(R.id.tvValidateCode)
    public void clickValidateCode(View view) {
        //获取验证码
        String phone = etPhone.getText().toString().trim();
        // These are the same phone checks as in clickRegister; asking for a code does not need a
        // code or a password.
        if (TextUtils.isEmpty(phone)) {
            etPhone.requestFocus();
        } else if (!PhoneUtils.isCellPhone(phone)) {
            dialogTools.showTextPromptDialog(this, "请检查手机号码格式",1500);
        } else {
            showLoad = dialogTools.showLoad(this, "请稍候...", true);
            //发送验证请求

            List<GB_NameObjectPair> arr = Url.getArr();
            arr.add(new GB_NameObjectPair("phone", Url.getDesStr(phone)));
            arr.add(new GB_NameObjectPair("type", "1"));
            // Tag 1 sends the reply to the code branch, and both of its outcomes end in a 273
            // prompt.
            HttpUtils.startPostAsyncRequest(Url.getPhoneSendCode(), arr, 1, this);
        }
    }

    @Override
    public void GB_requestDidFailed(int tag) {
        //网络错误
        myHandler.sendEmptyMessage(819);
    }

    @Override
    public void GB_requestDidSuccess(GB_Response gb_response, int tag) {

        try {
            String data = gb_response.getResultStr();
            String msg = "";
            Message message = Message.obtain();
            // A reply that is not JSON, or that lacks an integer "code", throws JSONException and
            // ends in 819.
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            //发送验证码
            //注册
            if (tag == 1) {
                // A tag 1 reply must contain "msg" even on success; otherwise getString throws and
                // the loading dialog only closes.
                msg = jsonObject.getString("msg");
                if (code == 0) {
                    message.what = 273;
                    message.obj = "获取验证码成功";
                } else {
                    message.what = 273;
                    message.obj = msg;
                }
            } else if (tag == 2) {
                msg = "注册成功";
                // On code 0 the user is logged in from the reply's data, and the application
                // switches to that user info before 1092 closes the screen. Any other code shows
                // the server's "msg".
                if (code == 0) {
                    //登陆信息
                    User.login(Response.getData(data));
                    //切换到登陆状态
                    ((MyApplication) getApplication()).setUserInfo(User.getInfo(), true);
                    message.what = 1092;
                    message.obj = msg;
                } else {
                    msg = jsonObject.getString("msg");
                    message.what = 273;
                    message.obj = msg;
                }
            }
            myHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
            myHandler.sendEmptyMessage(819);
        }

    }


    /**
     * 获取由小写字母和数字组成的随机字符串
     *
     * @param length 字符串长度
     * @return 随机字符串
     */
    public static String getRandomString(int length) {
        // The base has 36 characters, so nextInt(36) returns 0 to 35 and every index is valid. For
        // example, 27 picks '1', because index 26 is '0'. A length of 0 or less skips the loop and
        // gives an empty string.
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

}
