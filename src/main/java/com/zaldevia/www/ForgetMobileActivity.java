/*
 * Runs the first step of a password reset: it reads the phone number and makes sure a code has
 * been sent before it opens ForgetCodeActivity with that number. If PublicDao.codeTimeData shows a
 * code sent for this number less than 60 seconds ago, no request is made and the next screen opens
 * at once. Otherwise a send-code request goes out, and on success its time is stored and the next
 * screen opens.
 */
package com.zaldevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.zaldevia.www.utils.HttpUtils;

import java.util.List;

/**
 * 忘记-输入手机号（设置登录密码）
 */
public class ForgetMobileActivity extends BaseActivity implements NavListener, GB_OnNetWorkListener {
    /**
     * Saved when the button is clicked, so the success callback stores and passes on the number
     * that was actually sent, even if the field has changed since.
     */
    private String mobile;
    private EditText mobileEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_mobile);

        initFrame();
    }

    private void initFrame() {
        Nav.setTitle(getString(R.string.a_forget_mobile_title_text), this);
        Nav.setBackBtn(this, null);
        Nav.setRightBtn(getString(R.string.a_forget_mobile_btn_next_text), this, this);

        mobileEdit = (EditText) findViewById(R.id.edit_mobile);
    }

    private void resignFirstResponder() {
        GB_ToolUtils.resignFirstResponder(this, mobileEdit);
    }

    @Override
    public void onClickBack() {

    }

    @Override
    public void onClickRight() {
        Log.e("tester","onclick");
        if (GB_StringUtils.isBlank(mobileEdit.getText().toString())) {
            GB_AlertUtils.alertMsgInContext(getString(R.string.alert_mobile_null));
        } else {
            mobile = mobileEdit.getText().toString();

            // A recent send skips the request. For example, a code sent 30 seconds ago gives 30 <
            // 60, so the next screen opens with its countdown already running.
            if (PublicDao.codeTimeData.containsKey(mobile) && ((System.currentTimeMillis() - PublicDao.codeTimeData.get(mobile)) / 1000 < 60)) {
                Intent intent = new Intent(this, ForgetCodeActivity.class);
                intent.putExtra(getString(R.string.tag_arg_1), mobile);
                startActivity(intent);
            } else {
                if (GB_NetWorkUtils.checkNetWork()) {
                    // The keyboard is hidden only when a request actually goes out.
                    resignFirstResponder();
                    GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_send_ing), this);
                    List<GB_NameObjectPair> arr = Url.getArr();
                    arr.add(new GB_NameObjectPair("phone",    Url.getDesStr(mobile)));
                    arr.add(new GB_NameObjectPair("type", "3"));

                    HttpUtils.startPostAsyncRequest(Url.getPhoneSendCode(), arr, 1, this);
                }
            }
        }
    }

    @Override
    public void GB_requestDidFailed(int requestType) {
        // On failure the user stays on this screen and can try again.
        GB_ToolUtils.dismissProgressDialog();
    }

    @Override
    public void GB_requestDidSuccess(GB_Response response, int requestType) {
        GB_ToolUtils.dismissProgressDialog();
        if (Response.checkStr(response.getResultStr())) {
            synchronized (PublicDao.codeTimeData) {
                // The time is stored before the next screen starts, because that screen's first
                // countdown tick reads it.
                PublicDao.codeTimeData.put(mobile, System.currentTimeMillis());
            }

            Intent intent = new Intent(this, ForgetCodeActivity.class);
            intent.putExtra(getString(R.string.tag_arg_1), mobile);
            startActivity(intent);
        }
    }
}
