/*
 * Shows the first page of the signed-in user's orders in a pull-refresh list. onCreate builds the
 * list and its adapter, then initData posts a page-one request carrying the token and page size.
 * The success callback for tag 1 replaces the adapter's data with the response's "list" array.
 * When a screen started with Config.REQUEST_ORDER returns RESULT_OK, the list is emptied and the
 * same request runs again. A progress dialog is shown before each request and dismissed in both
 * callbacks.
 */
package com.zaldevia.www;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.geekbean.android.widgets.GB_PullRefreshListView;
import com.zaldevia.www.adapter.OrderAdapter;
import com.zaldevia.www.entity.OrderBean;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Nav;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.HttpUtils;

import java.util.List;

/**
 * @Description 订单列表
 */
public class OrderListActivity extends BaseActivity implements GB_OnNetWorkListener {

    /**
     * Created in initFrame; onActivityResult and the success callback both use it, so initFrame
     * must run before either can fire.
     */
    OrderAdapter adapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == Config.REQUEST_ORDER && resultCode == Activity.RESULT_OK) {
            // Emptying first means old orders are not shown while the reload is in flight, and the
            // list stays empty if initData sends nothing for lack of network.
            adapter.getmListData().clear();
            adapter.notifyDataSetChanged();
            initData();
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        // initFrame has to come first because the response handler writes into the adapter it
        // creates.
        initFrame();
        initData();
    }

    //======================================================================================================================//

    /**
     * 初始化组件
     */
    private void initFrame() {
        //初始化导航
        Nav.setTitle(getString(R.string.a_order_list_title_text), this);
        Nav.setBackBtn(this, null);

        GB_PullRefreshListView listView = (GB_PullRefreshListView) findViewById(R.id.listview);
        adapter = new OrderAdapter(this);
        listView.setAdapter(adapter);

    }

    /**
     * 获取数据
     */
    private void initData() {

        // With no network no dialog is shown and no request is sent, so the list keeps whatever it
        // holds.
        if (GB_NetWorkUtils.checkNetWork()) {
            GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_load_ing), this);
            List<GB_NameObjectPair> arr = Url.getArr();
            arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
            // Only page 1 is ever requested here, so at most Config.PAGE_SIZE orders are shown.
            arr.add(new GB_NameObjectPair("pageNumber", "1"));
            arr.add(new GB_NameObjectPair("pageSize", "" + Config.PAGE_SIZE));
            HttpUtils.startPostAsyncRequest(Url.getOrderList(), arr, 1, this);

        }

    }

    @Override
    public void GB_requestDidFailed(int tag) {
        GB_ToolUtils.dismissProgressDialog();
    }

    @Override
    public void GB_requestDidSuccess(GB_Response response, int tag) {
        GB_ToolUtils.dismissProgressDialog();
        // A response that fails Response.checkStr leaves the list unchanged.
        if (Response.checkStr(response.getResultStr())) {

            if (tag == 1) {
                // setmListData swaps the whole list rather than appending to it.
                adapter.setmListData(GB_JsonUtils.getBeanList(Response.getData(response.getResultStr()), "list", OrderBean.class));
                adapter.notifyDataSetChanged();
            }

        }
    }
}
