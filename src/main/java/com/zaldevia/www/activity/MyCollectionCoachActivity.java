/*
 * Lists the coaches returned by Url.getFavList() in a pull-to-refresh list and opens a detail
 * screen when a row is tapped. initData posts the token with tag 1. The GB_OnNetWorkListener
 * callbacks end the refresh and pass dialog and list work to myHandler by message code. initFrame
 * must run before initData, because the request path and both callbacks use the listView and
 * adapter that initFrame creates.
 */
package com.zaldevia.www.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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
import com.zaldevia.www.activity.fm.SearchCoachFragment;
import com.zaldevia.www.adapter.CoachCollectionAdapter;
import com.zaldevia.www.entity.UserBean;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.DialogTools;
import com.zaldevia.www.utils.HttpUtils;

import java.util.List;

public class MyCollectionCoachActivity extends BaseActivity implements GB_OnNetWorkListener, AdapterView.OnItemClickListener {


    @ViewInject(R.id.title)
    TextView title;
    private GB_PullRefreshListView listView;

    DialogTools dialogTools = new DialogTools();
    Dialog showLoad;
    CoachCollectionAdapter adapter;
    /**
     * Built during field setup with no Looper argument, so it is bound to the thread that creates
     * the activity, and every case runs there: 546 opens the loading dialog, 273 closes it, 819
     * shows the empty-result prompt and 1092 loads a list into the adapter.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 273:
                    // Both callbacks send 273, sometimes when no dialog was ever made, so a null
                    // or already closed dialog is skipped.
                    if (showLoad != null && showLoad.isShowing()) {
                        showLoad.dismiss();
                    }
                    break;

                //加入列表
                case 1092:
                    // This is an unchecked cast, and the list may be null because the success path
                    // sends it without a null check.
                    List<UserBean> userBeanList = (List<UserBean>)msg.obj;
                    adapter.addDataPreClear(userBeanList);
                    break;
                case 546:
                    // A new dialog is made only when none is showing, so pulling to refresh during
                    // a load does not stack a second one.
                    if (showLoad == null || !showLoad.isShowing()) {
                        showLoad = dialogTools.showLoad(MyCollectionCoachActivity.this, "正在加载...", true);
                    }
                    break;
                case 819:
                    dialogTools.showTextPromptDialog(MyCollectionCoachActivity.this, "暂无数据",1000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        ViewUtils.inject(this);
        initFrame();
        initData();
    }


    /**
     * 初始化界面
     */
    private void initFrame() {
        title.setText(getString(R.string.a_my_favorite_title_text));
        listView = (GB_PullRefreshListView) findViewById(R.id.listview);
        listView.setOnRefreshListener(new GB_OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Every pull runs the full initData again, including the network check and the
                // request.
                initData();
            }
        });
        listView.setOnItemClickListener(this);
        adapter = new CoachCollectionAdapter(this);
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
        // When offline, nothing is sent and no prompt is shown; the refresh ends at once.
        if (GB_NetWorkUtils.checkNetWork()) {
            // The loading dialog is skipped when GB_ToolUtils.isShowing() reports true, but the
            // request is still sent.
            if (!GB_ToolUtils.isShowing()) {
                myHandler.sendEmptyMessage(546);
            }
            List<GB_NameObjectPair> arr = Url.getArr();
            arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
            // Tag 1 is the only tag that GB_requestDidSuccess acts on.
            HttpUtils.startPostAsyncRequest(Url.getFavList(), arr, 1, this);

        } else {
            listView.setOnRefreshComplete();
        }
    }


    @Override
    public void GB_requestDidFailed(int tag) {
        myHandler.sendEmptyMessage(273);
        // On failure the list keeps its old rows; only the dialog and the refresh state are reset.
        listView.setOnRefreshComplete();
    }

    @Override
    public void GB_requestDidSuccess(GB_Response gb_response, int tag) {
        myHandler.sendEmptyMessage(273);
        // The refresh header is reset for every reply, whatever Response.checkStr makes of it.
        listView.setOnRefreshComplete();
        String resultStr = gb_response.getResultStr();
        if (Response.checkStr(resultStr) && tag == 1) {
            //加载数据
            List<UserBean> userBeanList = GB_JsonUtils.getBeanList(Response.getData(resultStr), "coaches", UserBean.class);
            // An empty list also shows the prompt. Every list, a null one too, goes to 1092.
            if (userBeanList != null && userBeanList.size()==0){
                myHandler.sendEmptyMessage(819);
            }
            Message.obtain(myHandler, 1092, userBeanList).sendToTarget();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows with id -1 are ignored. The id, not the position, is cast to int and used as the
        // index into adapter.
        if (id != -1){
            int realPosition = (int)id;
            UserBean userBean = (UserBean)adapter.getItem(realPosition);
            // The chosen coach reaches the detail screen through this static field rather than
            // through the Intent. The field is set even when the coach is null, but the screen
            // opens only for a non-null coach.
            SearchCoachFragment.userBean = userBean;
            if (userBean != null){
                Intent intent = new Intent(this,CoachInfoDetailsActivity.class);
                startActivity(intent);
            }
        }
    }
}
