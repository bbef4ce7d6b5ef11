/*
 * First registration step: reads the mobile number, requests an SMS code unless one was sent to
 * that number under 60 seconds ago, and opens RegCodeActivity with the number under tag_arg_1. The
 * send time is written to PublicDao.codeTimeData, which RegCodeActivity reads for its countdown
 * and its resend guard.
 */
package com.zaldevia.www;

import android.content.Intent;
import android.os.Bundle;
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
 * @Description 填写手机号码
 */
public class RegMobileActivity extends BaseActivity implements NavListener, GB_OnNetWorkListener {

    private EditText mobileEdit;
    /**
     * Set when Next is tapped and read again in the success callback, which keys the send time by
     * it and passes it on.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_mobile);

        initFrame();
    }

    //======================================================================================================================//

    /**
     * 初始化组件
     */
    private void initFrame() {
        //初始化导航
        Nav.setTitle(getString(R.string.a_reg_mobile_title_text), this);
        Nav.setBackBtn(this, null);
        Nav.setRightBtn(getString(R.string.a_reg_mobile_btn_next_text), this, this);

        mobileEdit = (EditText) findViewById(R.id.edit_mobile);
    }

    /**
     * 结束键盘的第一响应
     */
    private void resignFirstResponder() {
        GB_ToolUtils.resignFirstResponder(this, mobileEdit);
    }

    //======================================================================================================================//

    @Override
    public void onClickBack() {
        //返回
    }

    @Override
    public void onClickRight() {
        //下一步

        //判断
        if (GB_StringUtils.isBlank(mobileEdit.getText().toString())) {
            GB_AlertUtils.alertMsgInContext(getString(R.string.alert_mobile_null));
        } else {
            mobile = mobileEdit.getText().toString();
            // A recent send skips the request, e.g. a code sent 30 s ago opens the code screen,
            // whose countdown shows 30; at 60,000 ms the value is 60, not below 60, so a new code
            // is requested.
            if (PublicDao.codeTimeData.containsKey(mobile) && (System.currentTimeMillis() - PublicDao.codeTimeData.get(mobile)) / 1000 < 60) {

                Intent intent = new Intent(this, RegCodeActivity.class);
                intent.putExtra(getString(R.string.tag_arg_1), mobile);
                startActivity(intent);

            } else {
                // With no network nothing happens and no message is shown.
                if (GB_NetWorkUtils.checkNetWork()) {
                    resignFirstResponder();
                    GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_send_ing), this);
                    List<GB_NameObjectPair> arr = Url.getArr();
                    arr.add(new GB_NameObjectPair("phone", Url.getDesStr(mobile)));
                    arr.add(new GB_NameObjectPair("type", "1"));
                    // The tag is not checked in the success callback, since this is the only
                    // request made here.
                    HttpUtils.startPostAsyncRequest(Url.getPhoneSendCode(), arr, 1, this);
                }

            }

        }

    }

    //======================================================================================================================//

    @Override
    public void GB_requestDidFailed(int tag) {
        GB_ToolUtils.dismissProgressDialog();
    }

    @Override
    public void GB_requestDidSuccess(GB_Response response, int tag) {
        GB_ToolUtils.dismissProgressDialog();
        // Only an accepted response stores the time and moves on; a rejected one leaves the user
        // on this screen.
        if (Response.checkStr(response.getResultStr())) {

            synchronized (PublicDao.codeTimeData) {
                // Stored before RegCodeActivity starts, so its first tick finds the send time and
                // does not treat it as expired.
                PublicDao.codeTimeData.put(mobile, System.currentTimeMillis());
            }

            Intent intent = new Intent(this, RegCodeActivity.class);
            intent.putExtra(getString(R.string.tag_arg_1), mobile);
            startActivity(intent);

        }

    }

}
