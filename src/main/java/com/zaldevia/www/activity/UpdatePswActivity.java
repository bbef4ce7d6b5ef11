/*
 * Screen for typing a new password twice and submitting it. The phone number and verification code
 * arrive as extras. submit validates the fields and starts an asynchronous POST, and the network
 * callbacks turn the outcome into a message for myHandler. The handler dismisses the loading
 * dialog, then either returns a result code and closes or shows the server's message. The
 * update_psw flag changes only the title and which result code is returned.
 */
package com.zaldevia.www.activity;

import android.app.Dialog;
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
import com.zaldevia.www.R;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.utils.DialogTools;
import com.zaldevia.www.utils.HttpUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * 设置新密码：用 ResetPswActivity 传来的手机号和验证码提交新密码。
 * 找回密码时成功返回 200，修改密码（update_psw）时返回 201。
 */
public class UpdatePswActivity extends FragmentActivity implements GB_OnNetWorkListener {

    private EditText etNewPsw;
    private EditText etConfirmPsw;
    private String phone;
    private String validatePsw;
    private boolean update_psw;
    private final DialogTools dialogTools = new DialogTools();
    private Dialog showLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_psw);
        phone = getIntent().getStringExtra("phone");
        validatePsw = getIntent().getStringExtra("validatepsw");
        update_psw = getIntent().getBooleanExtra("update_psw", false);

        ((TextView) findViewById(R.id.update_psw_title)).setText(
                update_psw ? R.string.update_psw_title_update : R.string.update_psw_title_reset);
        etNewPsw = (EditText) findViewById(R.id.update_psw_new);
        etConfirmPsw = (EditText) findViewById(R.id.update_psw_confirm);
        findViewById(R.id.update_psw_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.update_psw_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Both inputs are trimmed, so an entry of only spaces counts as empty, and leading or
        // trailing spaces are not part of the password.
        String psw = etNewPsw.getText().toString().trim();
        String confirm = etConfirmPsw.getText().toString().trim();
        // The checks run in order. An empty first field takes focus, then an empty second field
        // does, then a mismatch shows a timed prompt. The request is sent only when all three
        // checks pass.
        if (TextUtils.isEmpty(psw)) {
            etNewPsw.requestFocus();
        } else if (TextUtils.isEmpty(confirm)) {
            etConfirmPsw.requestFocus();
        } else if (!psw.equals(confirm)) {
            dialogTools.showTextPromptDialog(this, getString(R.string.update_psw_mismatch), 1500);
        } else {
            showLoad = dialogTools.showLoad(this, "请稍候...", true);
            List<GB_NameObjectPair> arr = Url.getArr();
            // The phone number and new password go through Url.getDesStr before sending, while the
            // code is sent as received.
            arr.add(new GB_NameObjectPair("phone", Url.getDesStr(phone)));
            arr.add(new GB_NameObjectPair("code", validatePsw));
            arr.add(new GB_NameObjectPair("password", Url.getDesStr(psw)));
            HttpUtils.startPostAsyncRequest(Url.getForget(), arr, 1, this);
        }
    }

    @Override
    public void GB_requestDidFailed(int requestType) {
        // A failed request sends 819, which matches no case in handleMessage, so it only dismisses
        // the loading dialog.
        myHandler.sendEmptyMessage(819);
    }

    @Override
    public void GB_requestDidSuccess(GB_Response response, int requestType) {
        Message message = Message.obtain();
        // Success needs a JSON body whose code is 0. Any other code shows msg, or the default
        // failure text when msg is absent. Unparsable JSON or a missing code falls into the catch
        // and also shows the default text.
        try {
            JSONObject json = new JSONObject(response.getResultStr());
            if (json.getInt("code") == 0) {
                message.what = 273;
            } else {
                message.what = 546;
                message.obj = json.optString("msg", getString(R.string.update_psw_failed));
            }
        } catch (Exception e) {
            message.what = 546;
            message.obj = getString(R.string.update_psw_failed);
        }
        myHandler.sendMessage(message);
    }

    // 273 成功，546 提示服务器信息，819 请求失败
    private final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (showLoad != null && showLoad.isShowing())
                showLoad.dismiss();
            switch (msg.what) {
                case 273:
                    // The intent that started this screen is returned as the result data, so the
                    // caller gets its own extras back along with the result code.
                    setResult(update_psw ? ResetPswActivity.UPDATE_PASSWORD_RESULT
                            : ResetPswActivity.RET_PASSWORD_COMPLETE_RESULT, getIntent());
                    finish();
                    break;
                case 546:
                    dialogTools.showTextWithButtonPromptDialog(UpdatePswActivity.this, msg.obj.toString());
                    break;
            }
        }
    };
}
