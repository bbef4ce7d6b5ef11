/*
 * Shows the logged-in user's saved courses in a pull-to-refresh list. onCreate sets the layout,
 * injects views, builds the list and its CourseAdapter, then loads. Each load posts the token to
 * the favourites URL with this activity as listener. Unless GB_ToolUtils.isShowing() is true, the
 * load first asks myHandler (546) for a loading dialog. Both callbacks close the dialog (273) and
 * end the refresh. Success replaces the adapter's data with the parsed "courses" list and prompts
 * when that list is empty. Returning from a REQUEST_COURSE screen with RESULT_OK clears the list
 * and reloads it.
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
import com.zaldevia.www.adapter.CourseAdapter;
import com.zaldevia.www.entity.CourseBean;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.DialogTools;
import com.zaldevia.www.utils.HttpUtils;

import java.util.List;

/**
 * 课程收藏页面
 */
public class MyCollectionActivity extends BaseActivity implements GB_OnNetWorkListener {
    @ViewInject(R.id.title)
    TextView title;
    /**
     * Holds only the most recent loading dialog; message 273 dismisses that one.
     */
    Dialog showLoad;
    DialogTools dialogTools = new DialogTools();
    /**
     * Both are created in initFrame and used by the callbacks and onActivityResult, so initFrame
     * must run before any load.
     */
    private GB_PullRefreshListView listView;
    private CourseAdapter adapter;

    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 关闭加载框
                case 273:
                    if (showLoad != null && showLoad.isShowing()) {
                        showLoad.dismiss();
                    }
                    break;

                // 无数据提示
                case 819:
                    // Shown for 1000 ms when the server returns an empty course list.
                    dialogTools.showTextPromptDialog(MyCollectionActivity.this, "暂无数据", 1000);
                    break;

                // 显示加载框
                case 546:
                    // A dialog is built unless the last one is still showing.
                    if (showLoad == null || !showLoad.isShowing()) {
                        showLoad = dialogTools.showLoad(MyCollectionActivity.this, "正在加载...", true);
                    }
                    break;
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Config.REQUEST_COURSE && resultCode == RESULT_OK) {
            // Clears the old items at once, so they don't stay visible while the reload runs.
            adapter.getmListData().clear();
            adapter.notifyDataSetChanged();
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        ViewUtils.inject(this);
        // initFrame has to come first, because initData's callbacks touch listView and adapter.
        initFrame();
        initData();

    }

    private void initFrame() {
        title.setText(getString(R.string.a_my_favorite_title_text));
        listView = (GB_PullRefreshListView) findViewById(R.id.listview);
        listView.setOnRefreshListener(new GB_OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull repeats the same request, and its result replaces the whole list.
                initData();
            }
        });
        adapter = new CourseAdapter(this);
        listView.setAdapter(adapter);
    }


    /**
     * 退出
     *
     * @param v
     */
    @OnClick(R.id.imgBack)
    public void clickBack(View v) {
        finish();
    }

    /**
     * 初始化数据加载
     */
    private void initData() {
        //网络检测
        if (GB_NetWorkUtils.checkNetWork()) {
            // Network unavailable means no request and no dialog; the refresh ends at once.
            if (!GB_ToolUtils.isShowing()) {
                // The dialog request goes through the handler, so the dialog appears when the
                // message is processed, after the request has been started.
                myHandler.sendEmptyMessage(546);
            }
            List<GB_NameObjectPair> arr = Url.getArr();
            arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
            HttpUtils.startPostAsyncRequest(Url.getFavList(), arr, 1, this);
        } else {
            listView.setOnRefreshComplete();
        }
    }

    @Override
    public void GB_requestDidFailed(int requestType) {
        // On failure the dialog closes and the refresh ends; the list keeps whatever it showed
        // before.
        myHandler.sendEmptyMessage(273);
        listView.setOnRefreshComplete();
    }

    @Override
    public void GB_requestDidSuccess(GB_Response response, int requestType) {
        myHandler.sendEmptyMessage(273);
        listView.setOnRefreshComplete();
        if (Response.checkStr(response.getResultStr())) {
            // Only request type 1 is handled, and initData is the only place here that sends a
            // request, always with type 1.
            switch (requestType) {
                case 1:
                    List<CourseBean> courseBeanList = GB_JsonUtils.getBeanList(Response.getData(response.getResultStr()), "courses", CourseBean.class);
                    // Only an empty, non-null list triggers the prompt; a null result skips it and
                    // is still handed to setmListData.
                    if (courseBeanList != null && courseBeanList.size() == 0) {
                        myHandler.sendEmptyMessage(819);
                    }
                    // The new list replaces the adapter's data instead of being appended, so a
                    // refresh never duplicates rows.
                    adapter.setmListData(courseBeanList);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
