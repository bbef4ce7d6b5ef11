/*
 * Shows the user's favorite courses in a pull-to-refresh list. onCreate builds the list and
 * adapter, then initData posts the token to the favorites endpoint with tag 1, and
 * GB_requestDidSuccess replaces the adapter's whole list with the "courses" array. A pull refresh
 * runs the same load. So does a RESULT_OK return from a REQUEST_COURSE screen, which first empties
 * the list so old entries are not shown while the new ones load.
 */
package com.zaldevia.www;

import android.content.Intent;
import android.os.Bundle;

import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.listeners.GB_OnRefreshListener;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.geekbean.android.widgets.GB_PullRefreshListView;
import com.zaldevia.www.adapter.CourseAdapter;
import com.zaldevia.www.entity.CourseBean;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Nav;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.HttpUtils;

import java.util.List;

public class MyFavoriteActivity extends BaseActivity implements GB_OnNetWorkListener {

	private GB_PullRefreshListView listView;
	private CourseAdapter adapter;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is cleared and redrawn before reloading, so entries removed on the course
		// screen disappear at once.
		if (requestCode == Config.REQUEST_COURSE && resultCode == RESULT_OK) {
			adapter.getmListData().clear();
			adapter.notifyDataSetChanged();
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite);
		initFrame();
		initData();
	}

	private void initFrame() {
		Nav.setTitle(getString(R.string.a_my_favorite_title_text), this);
		Nav.setBackBtn(this, null);
		listView = (GB_PullRefreshListView) findViewById(R.id.listview);
		listView.setOnRefreshListener(new GB_OnRefreshListener() {

			@Override
			public void onRefresh() {
				initData();
			}
		});
		adapter = new CourseAdapter(this);
		listView.setAdapter(adapter);
	}

	private void initData() {
		if (GB_NetWorkUtils.checkNetWork()) {
			// Checks for an open dialog so a pull refresh during a load does not stack a second
			// one.
			if (!GB_ToolUtils.isShowing()) {
				GB_ToolUtils.showProgressDialog(null, getString(R.string.progress_load_ing), this);
			}
			List<GB_NameObjectPair> arr = Url.getArr();
			arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
			HttpUtils.startPostAsyncRequest(Url.getFavList(), arr, 1, this);
		} else {
			// When offline, the refresh indicator is stopped and the current list is left as it
			// is.
			listView.setOnRefreshComplete();
		}
	}

	@Override
	public void GB_requestDidFailed(int tag) {
		GB_ToolUtils.dismissProgressDialog();
		// Success and failure both close the dialog and the refresh indicator, so neither one
		// stays up after a request ends.
		listView.setOnRefreshComplete();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void GB_requestDidSuccess(GB_Response response, int tag) {
		GB_ToolUtils.dismissProgressDialog();
		listView.setOnRefreshComplete();
		if (Response.checkStr(response.getResultStr())) {
			if (tag == 1) {
				List<CourseBean> courseBeanList = GB_JsonUtils.getBeanList(
						Response.getData(response.getResultStr()), "courses", CourseBean.class);
				// Replaces the list instead of appending to it, so repeated refreshes never
				// duplicate entries.
				adapter.setmListData(courseBeanList);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
