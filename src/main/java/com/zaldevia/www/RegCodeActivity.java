/*
 * Second registration step: the mobile number arrives under tag_arg_1, and the user enters the
 * verification code, password and nickname. A one-second Timer drives a Handler that shows the
 * seconds left before a resend. The send time comes from PublicDao.codeTimeData, keyed by mobile,
 * which RegMobileActivity also writes. Submitting needs Baidu push channel and user ids. If they
 * are already known, or the device is MIUI or Flyme, onBind runs at once. Otherwise this activity
 * is stored as PublicDao.baiduListener and push is started. onBind then sends the registration.
 * Tag 1 is a code resend and tag 2 is registration; on success of tag 2 the countdown stops, the
 * send time is dropped and the result goes to executeLoginResult.
 */
package com.zaldevia.www;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_AlertUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_StringUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Nav;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.listener.BaiduListener;
import com.zaldevia.www.listener.NavListener;
import com.zaldevia.www.utils.HttpUtils;
import com.zaldevia.www.utils.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description 填写验证码和密码
 */
public class RegCodeActivity extends BaseActivity implements NavListener, GB_OnNetWorkListener, View.OnClickListener, BaiduListener {

    /**
     * Key into PublicDao.codeTimeData and the phone value sent, after Url.getDesStr, in both the
     * resend and registration requests.
     */
    private String mobile;
    private EditText codeEdit, pwdEdit, nicknameEdit;
    private Button codeBtn;
    /**
     * At most one countdown per activity: code() cancels any earlier timer before scheduling a new
     * one.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_code);

        mobile = getIntent().getStringExtra(getString(R.string.tag_arg_1));

        initFrame();
        // The countdown starts at once from the send time RegMobileActivity stored; if no entry
        // exists, the first tick treats it as expired and resets the button.
        code();
    }

    //======================================================================================================================//

    /**
     * 初始化组件
     */
    private void initFrame() {
        //初始化导航
        Nav.setTitle(getString(R.string.a_reg_code_title_text), this);
        Nav.setBackBtn(this, null);
        Nav.setRightBtn(getString(R.string.a_reg_code_btn_submit_text), this, this);

        codeEdit = (EditText) findViewById(R.id.edit_code);
        pwdEdit = (EditText) findViewById(R.id.edit_password);
        codeBtn = (Button) findViewById(R.id.btn_code);
        nicknameEdit = (EditText) findViewById(R.id.edit_nickname);

        codeBtn.setOnClickListener(this);

    }


    /**
     * 验证码重发倒计时
     */
    @SuppressLint("HandlerLeak")
    private void code() {

        // The button keeps the wait colour until a tick finds 60 seconds have passed.
        codeBtn.setBackgroundColor(getResources().getColor(R.color.a_reg_code_btn_wait_bg_color));


        if (timer != null) {
            timer.cancel();
            timer = null;
        }


        timer = new Timer();
        // The TimerTask runs on the Timer's own thread, so it only posts a message; the button is
        // changed in handleMessage on the looper thread this Handler was created on.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                synchronized (PublicDao.codeTimeData) {

                    // Another countdown for the number may have removed the entry already
                    Long sendTime = PublicDao.codeTimeData.get(mobile);
                    // Integer division truncates, e.g. a code sent 45,300 ms ago gives diff 45 and
                    // the button shows 15.
                    long diff = sendTime == null ? 60 : (System.currentTimeMillis() - sendTime) / 1000;
                    if (diff >= 60) {
                        // Dropping the entry unblocks the resend guard in onClick and makes
                        // RegMobileActivity request a fresh code for this number.
                        PublicDao.codeTimeData.remove(mobile);
                        codeBtn.setBackgroundColor(getResources().getColor(R.color.app_orange_color));
                        codeBtn.setText(getString(R.string.a_reg_code_btn_code_text));
                        // Only the timer is cancelled; the field stays non-null until code() or a
                        // tag 2 success replaces or clears it.
                        timer.cancel();
                    } else {
                        // The "%d" in the wait text is replaced with the seconds left, 60 minus
                        // diff.
                        codeBtn.setText(getString(R.string.a_reg_code_btn_wait_text).replace("%d", (60 - diff) + ""));
                    }
                }
            }
        };
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The first run has no delay, so the text updates immediately, and then it repeats
                // every 1000 ms.
                handler.sendEmptyMessage(0);
            }
        }, 0, 1000);

    }

    // A closed screen's countdown would keep reading the send time after it is removed
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 结束键盘的第一响应
     */
    private void resignFirstResponder() {
        GB_ToolUtils.resignFirstResponder(this, codeEdit);
        GB_ToolUtils.resignFirstResponder(this, pwdEdit);
        GB_ToolUtils.resignFirstResponder(this, nicknameEdit);
    }

    //======================================================================================================================//

    @Override
    public void onClickBack() {
        //返回
    }

    @Override
    public void onClickRight() {
        // The keyboard is hidden before the fields are checked, so a validation alert is not
        // covered by it.
        resignFirstResponder();
        //判断
        if (GB_StringUtils.isBlank(codeEdit.getText().toString())) {
            GB_AlertUtils.alertMsgInContext(getString(R.string.alert_code_null));
        } else if (GB_StringUtils.isBlank(pwdEdit.getText().toString())) {
            GB_AlertUtils.alertMsgInContext(getString(R.string.alert_password_null));
        } else if (GB_StringUtils.isBlank(nicknameEdit.getText().toString())) {
            GB_AlertUtils.alertMsgInContext(getString(R.string.alert_nickname_null));
        } else if (GB_NetWorkUtils.checkNetWork()) {
            GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_reg_ing), this);

            // The id check and the listener assignment share the lock that onBind takes to clear
            // the listener.
            synchronized (PublicDao.baiduSynObj) {

                // On MIUI or Flyme onBind is called even when the stored ids are blank, so the
                // request may carry blank channelId and userId.
                if ((GB_StringUtils.isNotBlank(PublicDao.baiduChannelId) && GB_StringUtils.isNotBlank(PublicDao.baiduUserId)) || (Utils.isMIUI() || Utils.isFlyme())) {
                    onBind(PublicDao.baiduChannelId, PublicDao.baiduUserId);

                } else {
                    // Stored so the bind result from the push start below can reach this
                    // activity's onBind.
                    PublicDao.baiduListener = RegCodeActivity.this;
                    // The push key is read by Utils.getMetaValue under the name "api_key".
                    PushManager.startWork(this.getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
                }
            }

        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_code) {

            synchronized (PublicDao.codeTimeData) {
                // Blocks a resend while the stored send time is at most 60 whole seconds old, e.g.
                // 60,900 ms gives 60 and is blocked, 61,500 ms gives 61 and is allowed.
                if (PublicDao.codeTimeData.containsKey(mobile) && ((System.currentTimeMillis() - PublicDao.codeTimeData.get(mobile)) / 1000 <= 60)) {
                    return;
                }
            }
            resignFirstResponder();
            if (GB_NetWorkUtils.checkNetWork()) {
                GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_send_ing), this);
                List<GB_NameObjectPair> arr = Url.getArr();
                // Same request and tag 1 as RegMobileActivity, with type "1".
                arr.add(new GB_NameObjectPair("phone", Url.getDesStr(mobile)));
                arr.add(new GB_NameObjectPair("type", "1"));
                HttpUtils.startPostAsyncRequest(Url.getPhoneSendCode(), arr, 1, this);
            }

        }

    }
    //======================================================================================================================//

    @Override
    public void GB_requestDidFailed(int tag) {
        // A failed request only closes the dialog; the countdown and stored send time stay as they
        // were.
        GB_ToolUtils.dismissProgressDialog();
    }

    @Override
    public void GB_requestDidSuccess(GB_Response response, int tag) {
        GB_ToolUtils.dismissProgressDialog();
        if (Response.checkStr(response.getResultStr())) {

            if (tag == 1) {
                synchronized (PublicDao.codeTimeData) {
                    // The new send time is recorded before code() restarts the countdown, so its
                    // first tick shows 60.
                    PublicDao.codeTimeData.put(mobile, System.currentTimeMillis());
                }
                code();
            }

            if (tag == 2) {

                // The countdown is stopped first so a late tick cannot reset the button after
                // registration.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                synchronized (PublicDao.codeTimeData) {
                    // Clearing the send time lets the number request a code again straight away.
                    PublicDao.codeTimeData.remove(mobile);
                }

                executeLoginResult(response.getResultStr());
                GB_AlertUtils.alertMsgInContext(getString(R.string.alert_reg_success));

            }

        }

    }

    //======================================================================================================================//

    @Override
    public void onBind(String channelId, String userId) {

        synchronized (PublicDao.baiduSynObj) {
            // Cleared so later bind results are no longer delivered to this activity.
            PublicDao.baiduListener = null;
        }
        // If the submit dialog is no longer showing, the bind result is dropped and no
        // registration is sent.
        if (GB_ToolUtils.isShowing()) {
            List<GB_NameObjectPair> arr = Url.getArr();
            arr.add(new GB_NameObjectPair("phone", Url.getDesStr(mobile)));
            arr.add(new GB_NameObjectPair("code", codeEdit.getText().toString()));
            arr.add(new GB_NameObjectPair("password", Url.getDesStr(pwdEdit.getText().toString())));
            arr.add(new GB_NameObjectPair("channelId", channelId));
            arr.add(new GB_NameObjectPair("userId", userId));
            arr.add(new GB_NameObjectPair("nickname", nicknameEdit.getText().toString()));
            // Gender is always sent as 1, and regFrom is taken from Config.CHANNEL_ID.
            arr.add(new GB_NameObjectPair("gender", Integer.valueOf(1)));
            arr.add(new GB_NameObjectPair("regFrom", Config.CHANNEL_ID));
            // Tag 2 marks this as the registration response in GB_requestDidSuccess.
            HttpUtils.startPostAsyncRequest(Url.getReg(), arr, 2, this);

        }
    }

    @Override
    public void onUnBind() {
    }
}
