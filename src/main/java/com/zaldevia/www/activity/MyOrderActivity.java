/*
 * Shows the first page of orders for the current token and reloads it when a screen started with
 * Config.REQUEST_ORDER returns RESULT_OK. initData posts tokenId, page 1 and Config.PAGE_SIZE to
 * Url.getOrderList() with tag 1. The callbacks close the loading dialog through myHandler, and a
 * reply that passes Response.checkStr replaces the adapter's data. The list has no refresh
 * listener, so after onCreate, onActivityResult is the only path that reloads.
 */
package com.zaldevia.www.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.widgets.GB_PullRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zaldevia.www.BaseActivity;
import com.zaldevia.www.R;
import com.zaldevia.www.adapter.OrderAdapter;
import com.zaldevia.www.entity.OrderBean;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.DialogTools;
import com.zaldevia.www.utils.HttpUtils;

import java.util.List;

public class MyOrderActivity extends BaseActivity implements GB_OnNetWorkListener {


    @ViewInject(R.id.title)
    TextView title;

    DialogTools dialogTools = new DialogTools();
    Dialog showLoad;
    OrderAdapter adapter;
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 273:
                    if (showLoad != null && showLoad.isShowing()) {
                        showLoad.dismiss();
                    }
                    break;
                case 546:
                    if (showLoad == null) {
                        showLoad = dialogTools.showLoad(MyOrderActivity.this, "正在加载...", true);
                    }
                    break;
                case 819:
                    dialogTools.showTextPromptDialog(MyOrderActivity.this, "暂无数据",1000);
                    break;

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The old rows are cleared and redrawn before the reload, so stale orders vanish at once
        // rather than when the reply arrives.
        if (requestCode == Config.REQUEST_ORDER && resultCode == RESULT_OK) {
            //刷新页面
            adapter.getmListData().clear();
            adapter.notifyDataSetChanged();
            initData();
        }
        // super is called for every request and result code, after any reload has been started.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        ViewUtils.inject(this);
        initFrame();
        initData();
    }

    /**
     * 初始化界面
     */
    private void initFrame() {
        title.setText(getString(R.string.a_order_list_title_text));
        // The list view is kept only as a local, since no refresh state has to be ended later.
        GB_PullRefreshListView listView = (GB_PullRefreshListView) findViewById(R.id.listview);
        adapter = new OrderAdapter(this);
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
        // When offline nothing happens: no dialog, no prompt and no request.
        if (GB_NetWorkUtils.checkNetWork()) {
            // Unlike the other list screens, this is sent without the GB_ToolUtils.isShowing()
            // check.
            myHandler.sendEmptyMessage(546);
            List<GB_NameObjectPair> arr = Url.getArr();
            arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
            arr.add(new GB_NameObjectPair("pageNumber", "1")); //页面码
            arr.add(new GB_NameObjectPair("pageSize", Config.PAGE_SIZE + ""));
            HttpUtils.startPostAsyncRequest(Url.getOrderList(), arr, 1, this);
        }
    }

    @Override
    public void GB_requestDidFailed(int tag) {
        // On failure only the dialog is closed, and the current rows stay.
        myHandler.sendEmptyMessage(273);
    }

    @Override
    public void GB_requestDidSuccess(GB_Response gb_response, int tag) {
        myHandler.sendEmptyMessage(273);
        String resultStr = gb_response.getResultStr();
        if (Response.checkStr(resultStr) && tag == 1) {

            // Orders are read from the "list" array inside the reply's data object.
            List<OrderBean> orderBeans = GB_JsonUtils.getBeanList(Response.getData(resultStr), "list", OrderBean.class);
            if (orderBeans != null && orderBeans.size()==0){
                myHandler.sendEmptyMessage(819);
            }
            // The adapter receives the parsed list as it is, null or empty included.
            adapter.setmListData(orderBeans);
            adapter.notifyDataSetChanged();
        }
    }
}
