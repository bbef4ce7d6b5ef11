/*
 * Loads the comments left on one coach and shows them in a pull-refresh list, with the coach's
 * nickname as the screen title. onCreate runs initFrame, which reads the coach id and attaches the
 * adapter to the list, and then initData, which posts a single request tagged 1. The success
 * callback reads two things from the response data. The "coach" object sets the title and goes to
 * the adapter, and the "list" array holds the comment rows. The progress dialog is opened before
 * the request and closed on both success and failure.
 */
package com.zaldevia.www;

import android.os.Bundle;

import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.geekbean.android.widgets.GB_PullRefreshListView;
import com.zaldevia.www.adapter.CoachCommentAdapter;
import com.zaldevia.www.entity.CoachBean;
import com.zaldevia.www.entity.CoachCommentBean;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Nav;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.utils.HttpUtils;

import java.util.List;

public class CoachCommentActivity extends BaseActivity implements
		GB_OnNetWorkListener {
	private CoachCommentAdapter adapter;
	private GB_PullRefreshListView listView;
	private long coachId;
	private CoachBean coachBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_comment);
		initFrame();
		initData();
	}

	private void initFrame() {
		Nav.setBackBtn(this, null);
		// When the intent carries no id, coachId falls back to -1, and that value is still sent as
		// the request parameter.
		coachId = getIntent().getLongExtra(getString(R.string.tag_arg_1), -1);
		listView = (GB_PullRefreshListView) findViewById(R.id.listview);
		adapter = new CoachCommentAdapter(this);
		listView.setAdapter(adapter);
	}

	private void initData() {
		// Without network no request is sent, so the list stays empty and only a showing progress
		// dialog is closed.
		if (GB_NetWorkUtils.checkNetWork()) {
			// The dialog is opened only when none is already showing, so a single dialog covers
			// the load.
			if (!GB_ToolUtils.isShowing())
				GB_ToolUtils.showProgressDialog(null,
						getString(R.string.progress_load_ing), this);
			List<GB_NameObjectPair> arr = Url.getArr();
			arr.add(new GB_NameObjectPair("coachId", "" + coachId));
			// Request code 1 is the value GB_requestDidSuccess checks before it parses the
			// response.
			HttpUtils.startPostAsyncRequest(
					Url.getCoachComment(), arr,
					1, this);
		} else {
			GB_ToolUtils.dismissProgressDialog();
		}
	}

	private void setDataSource() {
		// coachBean must already be parsed here, which holds because the success handler is the
		// only caller.
		Nav.setTitle(coachBean.getNickname(), this);
	}
	
	@Override
	public void GB_requestDidFailed(int requestCode) {
		GB_ToolUtils
				.dismissProgressDialog();
	}

	@Override
	public void GB_requestDidSuccess(GB_Response response, int requestCode) {
		GB_ToolUtils
				.dismissProgressDialog();
		// A result that fails Response.checkStr is ignored, so the title and the list keep their
		// earlier state.
		if (Response.checkStr(response.getResultStr())) {
			if (requestCode == 1) {
				coachBean = GB_JsonUtils.getBean(Response.getData(response.getResultStr()),
						"coach", CoachBean.class);
				// The coach bean and the comment list both reach the adapter before
				// notifyDataSetChanged, so the single redraw sees both together.
				setDataSource();
				adapter.setmCoachBean(coachBean);
				adapter.setmListData(GB_JsonUtils.getBeanList(
						Response.getData(response.getResultStr()), "list",
						CoachCommentBean.class));
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
