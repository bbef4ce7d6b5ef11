/*
 * Sends the user's feedback text to the server and closes this screen with a success result once
 * the server accepts it. A submit click with blank text only focuses the field. Otherwise it shows
 * a loading dialog and posts the token and the text, with this activity as the network listener.
 * The success callback reads the JSON "code" and hands the outcome to myHandler, which dismisses
 * the dialog and then finishes the screen, shows a failure prompt, or does nothing more. A failed
 * request, a body that Response.checkStr rejects, or a parse error only closes the dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zaldevia.www.R;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.DialogTools;
import com.zaldevia.www.utils.HttpUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 意见反馈
 */
@ContentView(R.layout.activity_feedback)
public class FeedBackActivity extends FragmentActivity implements GB_OnNetWorkListener {

    @ViewInject(R.id.feedbackContent)
    EditText feedbackContent;
    @ViewInject(R.id.btnSubmit)
    Button btnSubmit;
    @ViewInject(R.id.title)
    TextView title;
    /**
     * Assigned only in clickSubmit, so it is null until the first submit; this is why each handler
     * case checks for null before dismissing.
     */
    Dialog showLoad;
    DialogTools dialogTools = new DialogTools();
    /**
     * Created on the UI thread, so the network callbacks hand their results to it instead of
     * touching views or the dialog themselves. Message codes shared by the handler and the network
     * callbacks: 273 means the server accepted the feedback, 546 means it answered with a non-zero
     * code, and 819 only closes the loading dialog.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 提交成功，返回结果并关闭
                case 273:
                    if (showLoad != null && showLoad.isShowing()) {
                        showLoad.dismiss();
                    }
                    // The result data is the Intent that started this screen. HomeActivity pairs
                    // FEEDBACK_RESULT with FEEDBACK_REQUEST to show its own success prompt.
                    Intent intent= FeedBackActivity.this.getIntent();
                    FeedBackActivity.this.setResult(HomeActivity.FEEDBACK_RESULT,intent);
                    FeedBackActivity.this.finish();
                    break;

                // 提交失败
                case 546:
                    if (showLoad != null && showLoad.isShowing()) {
                        showLoad.dismiss();
                    }
                    dialogTools.showTextWithButtonPromptDialog(FeedBackActivity.this, "提交反馈数据失败");
                    break;

                // 请求结束，关闭加载框
                case 819:
                    if (showLoad != null && showLoad.isShowing()) {
                        showLoad.dismiss();
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @ViewInject fields stay null until this call, so it must run before title is used.
        ViewUtils.inject(this);
        title.setText(getString(R.string.feedback));
    }

    @OnClick(R.id.imgBack)
    public void clickBack(View v) {
        this.finish();
    }

    @OnClick(R.id.btnSubmit)
    public void clickSubmit(View v) {
        // Because of the trim, input of only spaces counts as empty, and no request is sent.
        String content = feedbackContent.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            feedbackContent.requestFocus();
        } else {
            showLoad = dialogTools.showLoad(FeedBackActivity.this, "请稍候...", true);
            List<GB_NameObjectPair> arr = Url.getArr();
            arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
            arr.add(new GB_NameObjectPair("content", content));
            // Request type 1 is passed back to the callbacks as requestType, but neither callback
            // reads it.
            HttpUtils.startPostAsyncRequest(Url.getFeedback(), arr, 1, this);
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
            if (Response.checkStr(data)) {
                Message message = Message.obtain();
                JSONObject json = new JSONObject(data);
                // getInt throws if "code" is missing or not numeric; the catch below then sends
                // 819, so the dialog just closes with no prompt.
                int code =json.getInt("code");
                if(code==0){
                    message.what = 273;
                }else{
                    message.what = 546;
                }
                myHandler.sendMessage(message);
            } else {
                // A body that checkStr rejects gets no failure prompt. The user stays on the page
                // with the text still in the field and can submit again.
                myHandler.sendEmptyMessage(819);
            }
        } catch (Exception e) {
            e.printStackTrace();
            myHandler.sendEmptyMessage(819);
        }
    }
}
