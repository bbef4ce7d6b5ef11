/*
 * Runs the second step of a password reset: it takes the phone number passed in by the previous
 * screen, shows a resend countdown on the code button, and submits the code with a new password.
 * The countdown reads the send time stored per number in the shared PublicDao.codeTimeData map, so
 * a wait started on the previous screen carries over here. A Timer fires every second on its own
 * thread and posts to a main-thread Handler, which updates the button. Request type 1 resends the
 * code and restarts the countdown. Request type 2 resets the password, clears the stored time and
 * returns to LoginActivity.
 */
package com.zaldevia.www;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_AlertUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_StringUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Nav;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.listener.NavListener;
import com.zaldevia.www.utils.ActivityManager;
import com.zaldevia.www.utils.HttpUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记-验证信息（设置登录密码）
 */
public class ForgetCodeActivity extends BaseActivity implements NavListener, GB_OnNetWorkListener, View.OnClickListener {
    /**
     * Key into PublicDao.codeTimeData and the number sent to the server; it is read from the extra
     * once in onCreate and never changed.
     */
    private String mobile;
    private EditText codeEdit;
    private EditText pwdEdit;
    private Button codeBtn;
    /**
     * At most one live Timer per screen: code() cancels the old one before it creates a new one.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_code);

        mobile = getIntent().getStringExtra(getString(R.string.tag_arg_1));
        initFrame();
        // The countdown starts at once because the previous screen has just stored the send time.
        // If there is no entry, the first tick treats the wait as over and restores the button.
        code();
    }

    private void initFrame() {
        Nav.setTitle(getString(R.string.a_forget_code_title_text), this);
        Nav.setBackBtn(this, null);
        Nav.setRightBtn(getString(R.string.a_forget_code_btn_submit_text), this, this);

        codeEdit = (EditText) findViewById(R.id.edit_code);
        pwdEdit  = (EditText) findViewById(R.id.edit_password);
        codeBtn  = (Button) findViewById(R.id.btn_code);
        codeBtn.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    private void code() {
        // The wait colour is set before the first tick so the button never looks clickable during
        // the countdown; the tick at delay 0 sets the text.
        codeBtn.setBackgroundColor(getResources().getColor(R.color.a_forget_code_btn_wait_bg_color));
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        // Built inside code(), which runs on the main thread, so handleMessage runs on the UI
        // thread and may touch codeBtn, while the TimerTask only posts an empty message.
        final Handler  handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                synchronized (PublicDao.codeTimeData) {
                    // Another countdown for the number may have removed the entry already.
                    Long sendTime = PublicDao.codeTimeData.get(mobile);
                    // Integer seconds since the send. For example, a code sent 45,300 ms ago gives
                    // 45. A missing entry counts as 60 so the countdown ends.
                    long diffTime = sendTime == null ? 60 : (System.currentTimeMillis() - sendTime) / 1000;
                    // Once 60 seconds have passed, the entry is dropped and the button is
                    // restored. The timer is then cancelled, so no more ticks arrive.
                    if (diffTime >= 60) {
                        PublicDao.codeTimeData.remove(mobile);
                        codeBtn.setBackgroundColor(getResources().getColor(R.color.app_orange_color));
                        codeBtn.setText(getString(R.string.a_forget_code_btn_code_text));
                        timer.cancel();
                    } else {
                        // Puts the remaining seconds into the "%d" slot by plain text replacement.
                        // With 45 seconds gone the button shows 15.
                        codeBtn.setText(getString(R.string.a_forget_code_btn_wait_text).replace("%d", "" + (60 - diffTime)));
                    }
                }
            }
        };

        // First tick with no delay, then one tick every 1000 ms until a handler branch cancels the
        // timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    // A closed screen's countdown would keep reading the send time after it is removed
    @Override
    protected void onDestroy() {
        // Without this, ticks would keep arriving for a screen that is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void resignFirstResponder() {
        GB_ToolUtils.resignFirstResponder(this, codeEdit);
        GB_ToolUtils.resignFirstResponder(this, pwdEdit);
    }

    @Override
    public void onClickBack() {

    }

    @Override
    public void onClickRight() {
        resignFirstResponder();

        // Checks run in order: code, then password, then network. Only the first failure is
        // reported, and nothing is sent until all three pass.
        if (GB_StringUtils.isBlank(codeEdit.getText().toString())) {
            GB_AlertUtils.alertMsgInContext(getString(R.string.alert_code_null));
        } else if (GB_StringUtils.isBlank(pwdEdit.getText().toString())) {
            GB_AlertUtils.alertMsgInContext(getString(R.string.alert_password_null));
        } else if (GB_NetWorkUtils.checkNetWork()) {
            GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_reset_ing), this);
            // Url.getArr supplies the base parameter list and the form fields are appended to it.
            // Type 2 tells GB_requestDidSuccess that this reply is the reset.
            List<GB_NameObjectPair> arr = Url.getArr();
            arr.add(new GB_NameObjectPair("phone",    Url.getDesStr(mobile)));
            arr.add(new GB_NameObjectPair("code", codeEdit.getText().toString()));
            arr.add(new GB_NameObjectPair("password", Url.getDesStr(pwdEdit.getText().toString())));

            HttpUtils.startPostAsyncRequest(Url.getForget(), arr, 2, this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_code) {
            synchronized (PublicDao.codeTimeData) {
                // The entry is removed once the wait is over
                Long sendTime = PublicDao.codeTimeData.get(mobile);
                // The click is ignored while a send time for this number is 60 seconds old or
                // less. The request goes out only when the entry is absent or older than that.
                if (sendTime != null && (System.currentTimeMillis() - sendTime) / 1000 <= 60) return;
            }

            resignFirstResponder();
            if (GB_NetWorkUtils.checkNetWork()) {
                GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_send_ing), this);
                List<GB_NameObjectPair> arr = Url.getArr();
                arr.add(new GB_NameObjectPair("phone" , Url.getDesStr(mobile)));
                // This is the same type value that ForgetMobileActivity sends for its code
                // request.
                arr.add(new GB_NameObjectPair("type", "3"));

                HttpUtils.startPostAsyncRequest(Url.getPhoneSendCode(), arr, 1, this);
            }
        }
    }

    @Override
    public void GB_requestDidFailed(int requestType) {
        // A failure only closes the dialog, so the countdown and the stored send time stay as they
        // were.
        GB_ToolUtils.dismissProgressDialog();
    }

    @Override
    public void GB_requestDidSuccess(GB_Response response, int requestType) {
        GB_ToolUtils.dismissProgressDialog();
        // Both branches run only when Response.checkStr accepts the result string.
        if (Response.checkStr(response.getResultStr())) {
            if (requestType == 1) {
                synchronized (PublicDao.codeTimeData) {
                    // The new time is stored before code() runs, so its first tick computes 0
                    // seconds gone and shows 60.
                    PublicDao.codeTimeData.put(mobile, System.currentTimeMillis());
                }
                code();
            }
            if (requestType == 2) {
                // Stopping the countdown and dropping the entry lets a later reset for this number
                // send a code at once.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                synchronized (PublicDao.codeTimeData) {
                    PublicDao.codeTimeData.remove(mobile);
                }
                // Returns to the login screen, then shows the success message there.
                ActivityManager.getInstance().popToActivity(LoginActivity.class);
                GB_AlertUtils.alertMsgInContext(getString(R.string.alert_reset_success));
            }
        }
    }
}
