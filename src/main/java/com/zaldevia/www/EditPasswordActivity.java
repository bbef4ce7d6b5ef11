/*
 * Lets a logged-in user change their password. onClick checks the three fields in order and alerts
 * on the first failure, then posts the token and both passwords, each passed through
 * Url.getDesStr. On a successful code-1 reply the screen is popped from ActivityManager.
 */
package com.zaldevia.www;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_AlertUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_StringUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Nav;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.ActivityManager;
import com.zaldevia.www.utils.HttpUtils;

import java.util.List;

public class EditPasswordActivity extends BaseActivity implements View.OnClickListener, GB_OnNetWorkListener {

    private EditText oldPwd;
    private EditText newPwd;
    private EditText reNewPwd;
    private Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        initFrame();
    }

    private void initFrame() {
        Nav.setTitle(getString(R.string.a_edit_pwd_title_text), this);
        Nav.setBackBtn(this, null);

        oldPwd = (EditText) findViewById(R.id.edit_oldpwd);
        newPwd = (EditText) findViewById(R.id.edit_newpwd);
        reNewPwd = (EditText) findViewById(R.id.edit_renewpwd);
        submitBtn = (Button) findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(this);
    }

    /**
     * Hides the keyboard for each of the three fields.
     */
    private void resignFirstResponder() {
        GB_ToolUtils.resignFirstResponder(this, oldPwd);
        GB_ToolUtils.resignFirstResponder(this, newPwd);
        GB_ToolUtils.resignFirstResponder(this, reNewPwd);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any alert or request, whatever the outcome.
        resignFirstResponder();
        if (GB_StringUtils.isBlank(oldPwd.getText().toString())) {
            GB_AlertUtils.alertMsgInContext(getString(R.string.alert_oldpwd_null));
        } else if (GB_StringUtils.isBlank(newPwd.getText().toString())) {
            GB_AlertUtils.alertMsgInContext(getString(R.string.alert_newpwd_null));
        } else if (newPwd.getText().toString().equals(oldPwd.getText().toString())) {
            GB_AlertUtils.alertMsgInContext(getString(R.string.alert_newpwd_error));
        } else if (!newPwd.getText().toString().equals(reNewPwd.getText().toString())) {
            GB_AlertUtils.alertMsgInContext(getString(R.string.alert_renewpwd_error));
        } else if (GB_NetWorkUtils.checkNetWork()) {
            // Unlike the course screen, the progress dialog is shown without first checking
            // whether one is already showing.
            GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_edit_ing), this);
            List<GB_NameObjectPair> arr = Url.getArr();
            arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
            arr.add(new GB_NameObjectPair("oldPassword", Url.getDesStr(oldPwd.getText().toString())));
            arr.add(new GB_NameObjectPair("newPassword", Url.getDesStr(newPwd.getText().toString())));
            HttpUtils.startPostAsyncRequest(Url.getEdit(), arr, 1, this);
        }
    }

    @Override
    public void GB_requestDidFailed(int requestCode) {
        GB_ToolUtils.dismissProgressDialog();
    }

    @Override
    public void GB_requestDidSuccess(GB_Response response, int requestCode) {
        // On a checked success the screen closes; otherwise only the dialog is dismissed and the
        // fields keep their input.
        GB_ToolUtils.dismissProgressDialog();
        if (Response.checkStr(response.getResultStr())) {
            if (requestCode == 1) {
                ActivityManager.getInstance().popActivity();
            }
        }
    }
}
