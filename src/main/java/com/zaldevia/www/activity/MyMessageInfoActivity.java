/*
 * Loads the first page of messages for the current token into a pull-to-refresh list. initData
 * posts tokenId, page number 1 and Config.PAGE_SIZE to Url.getMessageList() with tag 1. The
 * network callbacks close the loading dialog through myHandler and end the refresh. A reply that
 * passes Response.checkStr replaces the adapter's data. initFrame must run before initData,
 * because the request path and both callbacks use listView and adapter.
 */
package com.zaldevia.www.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.listeners.GB_OnRefreshListener;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.geekbean.android.widgets.GB_PullRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zaldevia.www.BaseActivity;
import com.zaldevia.www.R;
import com.zaldevia.www.adapter.MessageAdapter;
import com.zaldevia.www.entity.MessageBean;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.DialogTools;
import com.zaldevia.www.utils.HttpUtils;

import java.util.List;

public class MyMessageInfoActivity extends BaseActivity implements GB_OnNetWorkListener {


    @ViewInject(R.id.title)
    TextView title;
    private GB_PullRefreshListView listView;

    DialogTools dialogTools = new DialogTools();
    Dialog showLoad;
    private MessageAdapter adapter;

    /**
     * Bound to the thread that creates the activity. 273 closes the loading dialog if one is open,
     * 546 opens one, and 819 shows the prompt for an empty result.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 273:
                    if (showLoad != null && showLoad.isShowing()) {
                        showLoad.dismiss();
                    }
                    break;
                case 546:
                    // A dialog is created unless the last one is still showing.
                    if (showLoad == null || !showLoad.isShowing()) {
                        showLoad = dialogTools.showLoad(MyMessageInfoActivity.this, "正在加载...", true);
                    }
                    break;
                case 819:
                    dialogTools.showTextPromptDialog(MyMessageInfoActivity.this, "暂无数据",1000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message_info);
        ViewUtils.inject(this);
        initFrame();
        initData();
    }


    /**
     * 初始化界面
     */
    private void initFrame() {
        title.setText(getString(R.string.a_my_message_title_text));
        listView = (GB_PullRefreshListView) findViewById(R.id.listview);
        listView.setOnRefreshListener(new GB_OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull asks for page 1 again, so a refresh replaces the list instead of
                // adding a page to it.
                initData();
            }
        });
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
    }

    @OnClick(R.id.ibBack)
    public void clickBack(View view) {
        this.finish();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (GB_NetWorkUtils.checkNetWork()) {
            // No dialog is requested when GB_ToolUtils.isShowing() is true, but the request is
            // sent either way.
            if (!GB_ToolUtils.isShowing()) {
                myHandler.sendEmptyMessage(546);
            }
            List<GB_NameObjectPair> arr = Url.getArr();
            arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
            // The page number is fixed at 1, and this activity requests no other page.
            arr.add(new GB_NameObjectPair("pageNumber", "1"));
            arr.add(new GB_NameObjectPair("pageSize", Config.PAGE_SIZE + ""));
            HttpUtils.startPostAsyncRequest(Url.getMessageList(), arr, 1, this);

        } else {
            // When offline, only the pull is ended; no request is sent and no prompt is shown.
            listView.setOnRefreshComplete();
        }
    }


    @Override
    public void GB_requestDidFailed(int tag) {
        myHandler.sendEmptyMessage(273);
        // On failure the current rows stay; only the dialog and the refresh state are reset.
        listView.setOnRefreshComplete();
    }

    @Override
    public void GB_requestDidSuccess(GB_Response gb_response, int tag) {
        myHandler.sendEmptyMessage(273);
        listView.setOnRefreshComplete();
        String resultStr = gb_response.getResultStr();
        // A reply that fails Response.checkStr or has another tag leaves the list as it is.
        if (Response.checkStr(resultStr) && tag == 1) {
            //加载数据
            List<MessageBean> messageBeanList = GB_JsonUtils.getBeanList(Response.getDataList(resultStr), MessageBean.class);
            // The message list is taken with Response.getDataList rather than by a named key
            // inside the data object.
            if (messageBeanList != null && messageBeanList.size()==0){
                myHandler.sendEmptyMessage(819);
            }
            // The adapter's list is replaced with the parsed result, a null or empty one included,
            // and the view is then told to redraw.
            adapter.setmListData(messageBeanList);
            adapter.notifyDataSetChanged();
        }
    }
}
