/*
 * Shows the user's messages in a pull-to-refresh list. onCreate and each pull refresh call
 * initData, which posts the token with page 1 and the configured page size under tag 1.
 * GB_requestDidSuccess then swaps the adapter's whole list for the parsed messages. Only that
 * first page is ever requested.
 */
package com.zaldevia.www;

import android.os.Bundle;

import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.listeners.GB_OnRefreshListener;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.geekbean.android.widgets.GB_PullRefreshListView;
import com.zaldevia.www.adapter.MessageAdapter;
import com.zaldevia.www.entity.MessageBean;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Nav;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.HttpUtils;

import java.util.List;

public class MyMessageActivity extends BaseActivity implements GB_OnNetWorkListener {

	private GB_PullRefreshListView listView;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		initFrame();
		initData();
	}

	private void initFrame() {
		Nav.setTitle(getString(R.string.a_my_message_title_text), this);
		Nav.setBackBtn(this, null);
		listView = (GB_PullRefreshListView) findViewById(R.id.listview);
		listView.setOnRefreshListener(new GB_OnRefreshListener() {

			@Override
			public void onRefresh() {
				initData();
			}
		});
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
	}

	private void initData() {
		if (GB_NetWorkUtils.checkNetWork()) {
			// Checks for an open dialog so a refresh during a load does not open a second one.
			if (!GB_ToolUtils.isShowing()) {
				GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_load_ing), this);
			}
			List<GB_NameObjectPair> arr = Url.getArr();
			arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
			// The page number is fixed at 1, so messages beyond Config.PAGE_SIZE are not fetched.
			arr.add(new GB_NameObjectPair("pageNumber", "1"));
			arr.add(new GB_NameObjectPair("pageSize", "" + Config.PAGE_SIZE));
			HttpUtils.startPostAsyncRequest(Url.getMessageList(), arr, 1, this);
		} else {
			// When offline, only the refresh indicator is stopped and the shown messages stay.
			listView.setOnRefreshComplete();
		}
	}

	@Override
	public void GB_requestDidFailed(int tag) {
		GB_ToolUtils.dismissProgressDialog();
		// Both outcomes close the dialog and the refresh indicator before anything else happens.
		listView.setOnRefreshComplete();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void GB_requestDidSuccess(GB_Response response, int tag) {
		GB_ToolUtils.dismissProgressDialog();
		listView.setOnRefreshComplete();
		if (Response.checkStr(response.getResultStr())) {
			if (tag == 1) {
				List<MessageBean> messageBeanList = GB_JsonUtils.getBeanList(
						Response.getDataList(response.getResultStr()), MessageBean.class);
				// Replaces the whole list on each load, so a refresh never adds duplicates.
				adapter.setmListData(messageBeanList);
				adapter.notifyDataSetChanged();
			}
		}
	}

}
