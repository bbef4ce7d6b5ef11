/*
 * Shows one coach's profile page: header, courses, services, photo cover flow and a paged comment
 * list, plus actions to favourite, book, call and post or reply to comments. onActivityCreated
 * reads the selected coach from SearchCoachFragment.userBean and starts the details request. Each
 * network callback arrives in GB_requestDidSuccess or GB_requestDidFailed, keyed by request code,
 * and is handed to myHandler as a message. The details message fills the views, builds the comment
 * adapter and only then requests the first comment page. Later pages are fetched as the scroll
 * view nears its bottom.
 */
package com.zaldevia.www.activity.fm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.zenvalor.stat.ZhugeSDK;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_JsonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.zaldevia.www.MyApplication;
import com.zaldevia.www.PicActivity;
import com.zaldevia.www.R;
import com.zaldevia.www.adapter.CoachDetailsCoverFlowAdapter;
import com.zaldevia.www.adapter.CommentAdapter;
import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.entity.CoachObjBean;
import com.zaldevia.www.entity.CommentBean;
import com.zaldevia.www.entity.CommentListBean;
import com.zaldevia.www.entity.CourseObjBean;
import com.zaldevia.www.entity.NewCoachObj;
import com.zaldevia.www.entity.UserBean;
import com.zaldevia.www.entity.UserPhotoBean;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.CoachTimesDialogUtils;
import com.zaldevia.www.utils.DialogTools;
import com.zaldevia.www.utils.HttpUtils;
import com.zaldevia.www.utils.MaterialDialog;
import com.zaldevia.www.utils.UIUtil;
import com.zaldevia.www.widget.CommentScrollView;
import com.zaldevia.www.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for three things at once: network results (request codes 1 details, 2 add favourite, 3
 * remove favourite, 13 first comment page, 14 send comment, 15 next comment page), the four rating
 * check boxes, and clicks on the comment controls.
 */
public class CoachDetailsFragment extends Fragment implements
		GB_OnNetWorkListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Number of comments asked for per page, sent as pageSize on both the first-page and next-page
	 * requests.
	 */
	private static final int PAGE_SIZE = 10;

	/** 相册 */
	@ViewInject(R.id.coverflow)
	FancyCoverFlow coverflow;
	/**
	 * Created in onActivityCreated before any data arrives; initPhotosData later gives it the
	 * photo URLs, and the cover-flow click handler reads them back by position.
	 */
	private CoachDetailsCoverFlowAdapter adapter;

	/** 服务项 */
	@ViewInject(R.id.characteristicServiceContent)
	TextView characteristicServiceContent;

	@ViewInject(R.id.laySuitable)
	LinearLayout laySuitable;// 适合人群
	@ViewInject(R.id.suitableContent)
	TextView suitableContent;// 适合人群

	// 相册
	@ViewInject(R.id.layAlbum)
	LinearLayout layAlbum;
	// 特色服务
	@ViewInject(R.id.layCharacteristicServiceContent)
	LinearLayout layCharacteristicServiceContent;

	// 资质认证
	@ViewInject(R.id.layQualifications)
	LinearLayout layQualifications;
	@ViewInject(R.id.qualificationsContent)
	TextView qualificationsContent;

	// 课程
	@ViewInject(R.id.layCourse)
	LinearLayout layCourse;

	/** 评论实现结构 **/

	@ViewInject(R.id.layout_coach_comment_tv_send_comment_content)
	TextView tvSendComment;

	@ViewInject(R.id.activity_coach_detail_comment_cb_attitude)
	CheckBox cbAttitudeContainer;

	@ViewInject(R.id.activity_coach_detail_comment_cb_professional)
	CheckBox cbProfessionalContainer;

	@ViewInject(R.id.activity_coach_detail_comment_cb_patience)
	CheckBox cbPatienceContainer;

	@ViewInject(R.id.activity_coach_detail_comment_cb_on_time)
	CheckBox cbOnTimeContainer;

	@ViewInject(R.id.activity_coach_detail_comment_ll_container)
	LinearLayout llCommentContainer;

	/** 评论输入框布局 */
	@ViewInject(R.id.layout_coach_comment_rl_input_content_container)
	RelativeLayout llInputContentContainer;

	/** 输入框 */
	@ViewInject(R.id.layout_coach_comment_et_input_content)
	EditText etInputContent;

	/** 评论列表 */
	@ViewInject(R.id.activity_coach_detail_comment_list_container)
	CustomListView customListView;

	/** 好评率 */
	@ViewInject(R.id.activity_coach_detail_comment_tv_evaluation_value)
	TextView tvEvaluationValue;

	/** 滚动视图 */
	@ViewInject(R.id.layout_coach_comment_sv_container)
	CommentScrollView commentScrollView;

	/** 评论列表适配器 */
	private CommentAdapter commentAdapter;

	/**
	 * Static, so the list outlives this fragment instance. CommentAdapter is built on this same
	 * list, so the handler changes what the adapter shows by clearing it or appending to it and
	 * then re-setting the adapter.
	 */
	private static ArrayList<CommentBean> commentBeans = new ArrayList<CommentBean>();

	/** 输入法管理 */
	private InputMethodManager inputManager;

	/** 回复的用户ID */
	private long toReplyUserId;
	/**
	 * Shared by the handler, onClick and the favourite callbacks to show the loading dialog and
	 * short prompts.
	 */
	DialogTools dialogTools = new DialogTools();
	/** 教练类型名称 */
	String coachTypeName = "";

	/** 当前页码 */
	private int currentPage = 1;

	/** 是否首次加载评论 */
	private boolean isInitLoad = true;

	/** 服务端最大的页码数 */
	private int serverPageCount;

	/** 加载对话框 */
	Dialog dialog;

	/** 教练昵称 */
	@ViewInject(R.id.tvNickName)
	TextView tvNickName;

	/** 教练年龄 */
	@ViewInject(R.id.tvAge)
	TextView tvAge;

	/** 教练类型 */
	@ViewInject(R.id.type)
	TextView type;

	/** 所属区域 */
	@ViewInject(R.id.tvAddress)
	TextView tvAddress;

	/** 是否是蓝V */
	@ViewInject(R.id.blueConfirm)
	ImageView blueConfirm;
	/**
	 * True when the selected coach's getIsBlue() is 1; initBasicInfo then shows blueConfirm.
	 */
	boolean isBlue;

	/** 教练背景 */
	@ViewInject(R.id.layCoachBg)
	FrameLayout layCoachBg;

	@ViewInject(R.id.coachHeadPortrait)
	ImageView coachHeadPortrait;

	/** 收藏状态 */
	@ViewInject(R.id.collection)
	ImageView collection;

	private MaterialDialog materialDialog;

	/**
	 * Public and static, so it is replaced by every details load in initData and can be read
	 * without a reference to this fragment.
	 */
	public static CoachObjBean coachObjBean; // 教练

	/**
	 * Kept from the details response so that clickCollection and the favourite callbacks can read
	 * and flip its isFav value; it stays null until message 0x333 arrives.
	 */
	NewCoachObj newCoachObj; // 教练

	/**
	 * Id of the coach taken from SearchCoachFragment.userBean; it is sent as coachId on every
	 * details, comment and send request.
	 */
	private long coachId;

	/**
	 * Id from the details response's coach object, or 0 when that object is absent; it is passed
	 * to CommentAdapter when the adapter is first built.
	 */
	private long coachUserId;

	/**
	 * Applies network results to the views. Message codes: 0x111 shows the loading dialog, 0x222
	 * dismisses it, 0x333 applies coach details, 0x555 replaces the comments with the first page,
	 * and 0x666 appends a further page.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops any message that arrives once the fragment has no activity, since every case
			// below touches views or needs a Context.
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case 0x111:
				dialog = dialogTools
						.showLoad(getActivity(), "正在加载...", true);
				break;
			case 0x222:
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				break;
			case 0x333:
				newCoachObj = (NewCoachObj) msg.obj;
				initData(newCoachObj);
				// Must be set before notifyCommentListRefresh, because the adapter receives
				// coachUserId only when it is first created.
				coachUserId = null != newCoachObj.getCoach() ? newCoachObj.getCoach().getId() : 0;
				notifyCommentListRefresh();
				// Comments are requested only after details have arrived, so the adapter already
				// exists when page one comes back in 0x555.
				loadCommentList(coachId);
				break;
			case 0x555:
				CommentListBean commentListBean = (CommentListBean) msg.obj;
				// Page one replaces everything, so this path is also used to reload after a
				// comment is posted.
				if (commentBeans != null && commentBeans.size() > 0)
					commentBeans.clear();
				// Stored so that loadMoreCommentList knows when to stop; for example, with
				// pageCount 3 it fetches pages 2 and 3 and then makes no more requests.
				serverPageCount = commentListBean.getListModel().getPageCount();
				// goodRate is shown as received with a percent sign added, so 96 becomes "96%".
				tvEvaluationValue.setText(commentListBean.getGoodRate() + "%");

				commentBeans.addAll(commentListBean.getListModel().getList());

				// Re-setting the adapter makes the list rebuild its rows from the changed
				// commentBeans, and UIUtil then sizes the list from those rows.
				customListView.setAdapter(commentAdapter);
				UIUtil.setListViewHeightBasedOnChildren(customListView);
				// Only the first load scrolls the page to the top; reloads after posting a comment
				// leave the scroll position alone.
				if (isInitLoad) {
					commentScrollView.fullScroll(ScrollView.FOCUS_UP);
					isInitLoad = false;
				}
				break;
			case 0x666:

				CommentListBean moreCommentListBean = (CommentListBean) msg.obj;
				// Appends the next page without clearing, so rows from earlier pages stay above
				// the new ones.
				commentBeans.addAll(moreCommentListBean.getListModel()
						.getList());
				customListView.setAdapter(commentAdapter);
				UIUtil.setListViewHeightBasedOnChildren(customListView);
				break;
			}
		}
	};

	/**
	 * Callback that CommentAdapter receives, so a row can start a reply addressed to a given user.
	 */
	public interface ReplyCommentListener {
		void onReplyComment(long toUserId);
	}

	/**
	 * A reply sets the target user and opens the input box; a guest is logged out and sent to the
	 * login check instead.
	 */
	public ReplyCommentListener replyCommentListener = new ReplyCommentListener() {

		@Override
		public void onReplyComment(long toUserId) {
			if (User.isLogin()) {
				ZhugeSDK.onEvent(getActivity(), "教练详情页评论回复", null);
				MobclickAgent.onEvent(getActivity(), "click_comment_reply");
				toReplyUserId = toUserId;
				showSoftInput();
			} else {
				// Same guest path used by comment, booking and favourite actions: clear the login
				// state, then let User.checkLogin act on PublicDao.fActivity.
				User.logout();
				User.checkLogin(PublicDao.fActivity);
			}
		}
	};

	/**
	 * Fires on every scroll change. When the visible bottom reaches the content end, the next page
	 * is requested; for example y 900 plus view height 600 meets a scrollTo of 1500.
	 */
	public ScrollViewListener scrollViewListener = new ScrollViewListener() {
		@Override
		public void onScrollChanged(CommentScrollView scrollView, int x, int y,
				int oldx, int oldy, int scrollTo, int scrollViewHeight) {
			// 滚动到底部时加载更多评论
			if (y + scrollViewHeight >= scrollTo)
				loadMoreCommentList(coachId);
		}
	};

	/**
	 * Callback interface that CommentScrollView reports to, passing the scroll offsets, the
	 * scrollable extent and its own height.
	 */
	public static interface ScrollViewListener {
		void onScrollChanged(CommentScrollView scrollView, int x, int y,
				int oldx, int oldy, int scrollTo, int scrollViewHeight);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ViewUtils.inject fills every @ViewInject field and binds the @OnClick methods, so those
		// fields are null until this has run.
		View view = inflater.inflate(R.layout.fragment_coach_details, null);
		ViewUtils.inject(this, view);
		// initMaterialDialog creates the dialog again and sets its buttons on that new instance.
		materialDialog = new MaterialDialog(getActivity());
		/** 初始电话拨号组件 */
		initMaterialDialog();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 获取输入法
		inputManager = (InputMethodManager) etInputContent.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Reads the coach chosen in SearchCoachFragment; without it there is nothing to show, so
		// the host activity finishes before any listener or request is set up.
		UserBean userBean = SearchCoachFragment.userBean;
		if (null == userBean) {
			getActivity().finish();
			return;
		}
		coachId = userBean.getId();
		coachTypeName = userBean.getCoachType().getName();
		// Only a value of exactly 1 counts as blue.
		isBlue = userBean.getIsBlue() == 1 ? true : false;

		// The background is chosen by the exact type name; any name not listed here gets the same
		// image as "健身".
		if (coachTypeName.equals("健身")) {
			layCoachBg.setBackgroundResource(R.drawable.coach_de);
		} else if (coachTypeName.equals("舞蹈")) {
			layCoachBg.setBackgroundResource(R.drawable.coach_wd);
		} else if (coachTypeName.equals("网球")) {
			layCoachBg.setBackgroundResource(R.drawable.coach_wq);
		} else if (coachTypeName.equals("瑜伽")) {
			layCoachBg.setBackgroundResource(R.drawable.coach_yj);
		} else if (coachTypeName.equals("羽毛球")) {
			layCoachBg.setBackgroundResource(R.drawable.coach_ymqa);
		} else if (coachTypeName.equals("游泳")) {
			layCoachBg.setBackgroundResource(R.drawable.coach_yy);
		} else {
			layCoachBg.setBackgroundResource(R.drawable.coach_de);
		}

		/** 初始化事件监听 */
		registerEvent();

		/** 初始化相册 */
		adapter = new CoachDetailsCoverFlowAdapter(getActivity());
		coverflow.setAdapter(adapter);

		// Starts the chain: details arrive with code 1, go to 0x333, and that message then loads
		// the comments.
		loadCoachInfoDetails(coachId);
	}

	/**
	 * Wires the check boxes, comment buttons, input container and scroll listener to this
	 * fragment, then watches layout changes to notice when the keyboard closes.
	 */
	private void registerEvent() {

		/** CheckBox事件监听 */
		cbAttitudeContainer.setOnCheckedChangeListener(this);
		cbProfessionalContainer.setOnCheckedChangeListener(this);
		cbPatienceContainer.setOnCheckedChangeListener(this);
		cbOnTimeContainer.setOnCheckedChangeListener(this);
		llCommentContainer.setOnClickListener(this);
		tvSendComment.setOnClickListener(this);
		commentScrollView.setScrollViewListener(scrollViewListener);
		llInputContentContainer.setOnClickListener(this);

		/** 监听键盘是否打开 **/
		// 获得主窗体的根布局
		layCoachBg.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// Last height difference seen; the check below runs only when the difference
					// changes, not on every layout pass.
					private int preHeight = 0;

					@Override
					public void onGlobalLayout() {
						// Difference between the root view's height and this background view's
						// height, used as a sign of the soft keyboard.
						int heightDiff = layCoachBg.getRootView().getHeight()
								- layCoachBg.getHeight();
						System.out.println("height differ = " + heightDiff);

						if (preHeight != heightDiff) {
							preHeight = heightDiff;
							// A difference of 100 or less while the input box is open is taken as
							// the keyboard closing, so the draft text is dropped and the box
							// hidden; a change from 600 to 0, for example, closes it.
							if (heightDiff <= 100
									&& llInputContentContainer.getVisibility() == View.VISIBLE) {
								etInputContent.getText().clear();
								llInputContentContainer
										.setVisibility(RelativeLayout.GONE);
							}
						}
					}

				});
	}

	/**
	 * Does nothing if the input box is already open, so a second tap neither refocuses nor reopens
	 * the keyboard.
	 */
	public void showSoftInput() {
		if (llInputContentContainer.getVisibility() == RelativeLayout.GONE) {
			llInputContentContainer.setVisibility(RelativeLayout.VISIBLE);
			etInputContent.setFocusable(true);
			etInputContent.setFocusableInTouchMode(true);
			etInputContent.requestFocus();
			inputManager.showSoftInput(etInputContent, 0);
		}
	}

	/**
	 * Clears the draft only if the box was open, but always asks the input method to hide the
	 * keyboard for the input's window.
	 */
	public void hideSoftInput() {
		if (llInputContentContainer.getVisibility() == RelativeLayout.VISIBLE) {
			etInputContent.getText().clear();
			llInputContentContainer.setVisibility(RelativeLayout.GONE);
		}
		inputManager.hideSoftInputFromWindow(etInputContent.getWindowToken(),
				0); // 隐藏键盘
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every case is an empty branch, so checking or unchecking a rating box has no effect
		// here.
		switch (buttonView.getId()) {
		case R.id.activity_coach_detail_comment_cb_attitude:
			break;
		case R.id.activity_coach_detail_comment_cb_professional:
			break;
		case R.id.activity_coach_detail_comment_cb_patience:
			break;
		case R.id.activity_coach_detail_comment_cb_on_time:
			break;
		}
	}

	/**
	 * 添加评论
	 */
	@Override
	public void onClick(View view) {
		// The comment container opens the input for a comment addressed to the coach. The send
		// text posts the trimmed input and shows a loading dialog that the code-14 success path
		// dismisses.
		switch (view.getId()) {
		case R.id.activity_coach_detail_comment_ll_container:// 用户评论按钮
			ZhugeSDK.onEvent(getActivity(), "教练详情页添加评论", null);
			MobclickAgent.onEvent(getActivity(), "click_add_comment");
			if (User.isLogin())// 判断用户是否已登陆
			{
				// A top-level comment uses the coach id as its target, while a reply from the list
				// sets toReplyUserId through replyCommentListener.
				toReplyUserId = coachId;
				showSoftInput();
			} else {
				User.logout();
				User.checkLogin(PublicDao.fActivity);
			}
			break;
		case R.id.layout_coach_comment_tv_send_comment_content:// 发送评论内容
			ZhugeSDK.onEvent(getActivity(), "提交评论", null);
			MobclickAgent.onEvent(getActivity(), "click_comment_send");
			String inputContent = etInputContent.getText().toString().trim();
			// Whitespace-only input is trimmed to empty and rejected with a toast before any
			// dialog or request.
			if ("".equals(inputContent)) {
				Toast.makeText(getActivity(), "还没有输入内容哦!", Toast.LENGTH_SHORT).show();
				return;
			}
			dialog = dialogTools.showLoad(getActivity(), "正在加载...", true);
			sendCommentContent(coachId, toReplyUserId, inputContent);
			break;
		}
	}

	/**
	 * 获取教练评论列表
	 * 
	 * @param coachId
	 *            教练ID
	 */
	private void loadCommentList(long coachId) {
		// Always requests the page held in currentPage; callers reset currentPage to 1 first when
		// they want a fresh list.
		List<GB_NameObjectPair> arr = Url.getArr();
		arr.add(new GB_NameObjectPair("coachId", coachId + ""));
		arr.add(new GB_NameObjectPair("page", currentPage));
		arr.add(new GB_NameObjectPair("pageSize", PAGE_SIZE));
		HttpUtils.startPostAsyncRequest(Url.getCommentList(), arr, 13, this);
	}

	/**
	 * 加载教练更多的评价信息
	 * 
	 * @param coachId
	 *            教练ID
	 */
	private void loadMoreCommentList(long coachId) {
		// Only asks while pages remain. With serverPageCount 0, before the first page arrives,
		// nothing is requested.
		if (serverPageCount > currentPage) {
			// currentPage is raised before the request, and GB_requestDidFailed lowers it again
			// for code 15 so the same page can be asked for again.
			currentPage++;
			List<GB_NameObjectPair> arr = Url.getArr();
			arr.add(new GB_NameObjectPair("coachId", coachId + ""));
			arr.add(new GB_NameObjectPair("page", currentPage));
			arr.add(new GB_NameObjectPair("pageSize", PAGE_SIZE));
			HttpUtils
					.startPostAsyncRequest(Url.getCommentList(), arr, 15, this);
		}
	}

	/**
	 * 发送评论内容
	 * 
	 * @param coachId
	 *            教练ID
	 * @param toUserId
	 *            回复的用户ID
	 * @param commentContent
	 *            评论内容
	 */
	private void sendCommentContent(long coachId, long toUserId,
			String commentContent) {
		List<GB_NameObjectPair> arr = null;
		// The parameter list, including the token, is built only for a logged-in user.
		if (User.isLogin()) {
			arr = Url.getArr();
			arr.add(new GB_NameObjectPair("coachId", coachId + ""));
			arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
			arr.add(new GB_NameObjectPair("toUserId", toUserId));
			arr.add(new GB_NameObjectPair("comment", commentContent));
		}
		// Code 14 success hides the input, resets to page 1 and reloads the list.
		HttpUtils.startPostAsyncRequest(Url.sendComment(), arr, 14, this);
	}

	@OnClick(R.id.back)
	public void clickBack(View view) {
		getActivity().finish();
	}

	/** 立即预约 */
	@OnClick(R.id.advance)
	public void clickAdvance(View view) {

		ZhugeSDK.onEvent(getActivity(), "立即预约", null);
		MobclickAgent.onEvent(getActivity(), "click_order");

		// Booking opens CoachTimesDialogUtils only for a logged-in user.
		if (User.isLogin()) {
			CoachTimesDialogUtils coachTimesDialogUtils = new CoachTimesDialogUtils(
					getActivity());
			coachTimesDialogUtils.show();
		} else {
			User.logout();
			User.checkLogin(PublicDao.fActivity);
		}
	}

	/** 联系教练 */
	@OnClick(R.id.callCoach)
	public void clickCallCoach(View view) {
		// Shows the confirmation dialog that initMaterialDialog set up; the call itself happens
		// only in its positive button.
		materialDialog.show();
	}

	/**
	 * 点击分享按钮
	 * 
	 * @param view
	 */
	@OnClick(R.id.share)
	public void clickShare(View view) {
		ZhugeSDK.onEvent(getActivity(), "教练分享", null);
		MobclickAgent.onEvent(getActivity(), "click_share coach");
	}

	/**
	 * 点击收藏按钮
	 * 
	 * @param view
	 */
	@OnClick(R.id.collection)
	public void clickCollection(View view) {
		// Ignored until details with a coach object have loaded, because the request needs the
		// coach id and current favourite state.
		if (null != newCoachObj && null != newCoachObj.getCoach()) {
			// If user is login ...
			if (User.isLogin()) {
				ZhugeSDK.onEvent(getActivity(), "教练收藏", null);
				MobclickAgent.onEvent(getActivity(), "click_collect coach");
				// Shows the loading dialog; the code 2 or 3 success path sends 0x222 to close it.
				myHandler.sendEmptyMessage(0x111);
				List<GB_NameObjectPair> arr = Url.getArr();
				arr.add(new GB_NameObjectPair("type", "1"));
				arr.add(new GB_NameObjectPair("coachId", newCoachObj.getCoach()
						.getId() + ""));
				// doType is the opposite of isFav, and the request code tells the callback which
				// way it went: isFav 1 sends doType 0 with code 3, and isFav 0 sends doType 1 with
				// code 2.
				arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
				// getIsFav(): 0未收藏/1已收藏
				arr.add(new GB_NameObjectPair("doType", (newCoachObj.getIsFav()
						.intValue() == 1 ? 0 : 1) + ""));
				// 1: 新增收藏 0: 取消收藏
				if (newCoachObj.getIsFav().intValue() == 0) {
					MobclickAgent.onEvent(getActivity(), "click_collect");
				}
				HttpUtils.startPostAsyncRequest(
						Url.getFavDo(),
						arr,
						newCoachObj.getIsFav().intValue() == 1 ? 3 : 2, this);

			} else {
				User.logout();
				User.checkLogin(PublicDao.fActivity);
			}
		}
	}

	/**
	 * 加载教练信息
	 * 
	 * @param coachId
	 *            教练ID
	 */
	private void loadCoachInfoDetails(long coachId) {
		// The dialog shown here is closed when initData sends 0x222, or on any failed request.
		myHandler.sendEmptyMessage(0x111);
		List<GB_NameObjectPair> arr = Url.getArr();
		arr.add(new GB_NameObjectPair("coachId", coachId + ""));
		// A logged-in user also sends the token and their own phone number, taken from
		// MyApplication's stored user info.
		if (User.isLogin()) {
			arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
			UserBean userInfo = ((MyApplication) getActivity()
					.getApplication()).getUserInfo();
			arr.add(new GB_NameObjectPair("callphone", userInfo.getPhone()));
		}
		HttpUtils.startPostAsyncRequest(Url.getNewCoachDetail(), arr, 1, this);
	}

	/**
	 * 初始化拨打电话对话框
	 */
	private void initMaterialDialog() {
		// The phone number is read when the button is pressed, not when the dialog is built.
		materialDialog = new MaterialDialog(getActivity());
		if (null != materialDialog) {
			materialDialog
					.setMessage("确定要拨打教练电话吗?")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UserBean userBean = SearchCoachFragment.userBean;
							// A null or empty phone number shows a toast and leaves the dialog
							// open; otherwise it starts an ACTION_CALL intent with a tel: URI and
							// dismisses the dialog.
							if (null != userBean && null != userBean.getPhone()
									&& !userBean.getPhone().equals("")) {
								ZhugeSDK.onEvent(getActivity(), "联系教练", null);
								MobclickAgent.onEvent(getActivity(),
										"click_call coach");
								Intent intent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:" + userBean.getPhone()));
								startActivity(intent);
								materialDialog.dismiss();
							} else {
								Toast.makeText(getActivity(), "暂时未取得该教练联系方式",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
					})
					.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							materialDialog.dismiss();
						}
					});
		}
	}

	/** 请求出错 */
	@Override
	public void GB_requestDidFailed(int requestCode) {
		// Only a failed next-page request (code 15) undoes the page increment made in
		// loadMoreCommentList.
		if (requestCode == 15)
			currentPage--;
		// Every failure closes the loading dialog, whatever request it was for.
		myHandler.sendEmptyMessage(0x222);
	}

	/** 请求执行成功 */
	@Override
	public void GB_requestDidSuccess(GB_Response response, int requestCode) {
		// Two different response checks split the codes: results that pass Response.checkStr
		// handle details and favourites (1, 2, 3), and the rest go to Response.checkResponseStr
		// for the comment codes (13, 14, 15).
		if (Response.checkStr(response.getResultStr())) {
			// The details result is posted before the activity check; the handler makes its own
			// getActivity check when the message runs.
			if (requestCode == 1) {
				NewCoachObj newCoachObj = GB_JsonUtils.getBean(
						response.getResultStr(), "result", NewCoachObj.class);
				Message message = Message.obtain();
				message.obj = newCoachObj;
				message.what = 0x333;
				myHandler.sendMessage(message);
			}
			if (getActivity() == null)
				return;
			if (requestCode == 2) {
				myHandler.sendEmptyMessage(0x222);
				// Updates the local isFav state so that the next tap on the favourite button sends
				// the opposite action.
				newCoachObj.setIsFav(1);
				collection.setBackgroundResource(R.drawable.collectioned);
				dialogTools.showTextPromptDialog(getActivity(), "收藏成功", 1500L);
			}
			if (requestCode == 3) {
				myHandler.sendEmptyMessage(0x222);
				newCoachObj.setIsFav(0);
				collection.setBackgroundResource(R.drawable.uncollection);
				dialogTools.showTextPromptDialog(getActivity(), "已取消收藏成功", 1500L);
			}
		} else if (Response.checkResponseStr(response.getResultStr())) {
			// Comment pages are parsed here and passed to the handler: code 13 as 0x555, which
			// replaces the list, and code 15 as 0x666, which appends to it.
			if (requestCode == 13)// 教练评论列表
			{
				CommentListBean commentListBean = GB_JsonUtils
						.getBean(response.getResultStr(), "result",
								CommentListBean.class);
				Message message = Message.obtain();
				message.obj = commentListBean;
				message.what = 0x555;
				myHandler.sendMessage(message);
			} else if (requestCode == 15)// 教练更多评论列表
			{
				CommentListBean moreCommentListBean = GB_JsonUtils
						.getBean(response.getResultStr(), "result",
								CommentListBean.class);
				Message moreMessage = Message.obtain();
				moreMessage.obj = moreCommentListBean;
				moreMessage.what = 0x666;
				myHandler.sendMessage(moreMessage);
			} else if (requestCode == 14) // 提交评价内容
			{
				if (null != dialog) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				hideSoftInput();
				// After a comment is posted, the list restarts from page 1, and 0x555 clears the
				// old rows before adding the new page.
				currentPage = 1;
				notifyCommentListRefresh();
				loadCommentList(coachId);
			}
		}
	}

	/**
	 * Builds the adapter on the shared commentBeans list only once; later calls reattach the same
	 * adapter, so the coachUserId it was built with stays fixed.
	 */
	public void notifyCommentListRefresh() {
		if (null == commentAdapter) {
			commentAdapter = new CommentAdapter(getActivity(),
					replyCommentListener, commentBeans, coachUserId);
			customListView.setAdapter(commentAdapter);
		} else {
			customListView.setAdapter(commentAdapter);
		}
	}

	private void initData(NewCoachObj newCoachObj) {
		// Overwrites the static coachObjBean with each response, even when that response has no
		// coach.
		coachObjBean = newCoachObj.getCoach();
		// When the response has no coach, no field is filled; 0x222 is sent either way.
		if (null != coachObjBean) {
			// 更新ui
			if (newCoachObj.getIsFav().intValue() == 1) {
				collection.setBackgroundResource(R.drawable.collectioned);
			} else {
				collection.setBackgroundResource(R.drawable.uncollection);
			}
			// 获取基本信息
			initBasicInfo(coachObjBean);
			// 适合人群
			initSuitPeople(coachObjBean);
			// 特色服务
			initServices();

			// 资质认证
			String certificate = coachObjBean.getCertificate();
			// Sections such as qualifications stay at their layout visibility unless there is
			// non-empty text to show.
			if (null != certificate && !certificate.equals("")) {
				layQualifications.setVisibility(View.VISIBLE);
				qualificationsContent.setText(certificate);
			}
			// 课程
			initCourse(coachObjBean);
			// 初始化相册
			initPhotosData();
		}
		// 销毁加载页面
		myHandler.sendEmptyMessage(0x222);
	}

	/**
	 * 初始化基本信息
	 */
	private void initBasicInfo(CoachObjBean coachObjBean) {
		// Loads the avatar only when there is a non-empty URL, shown as a rounded image with a
		// default icon while loading, for an empty URI or on failure, and cached in memory and on
		// disk.
		if (null != coachObjBean.getAvatar()
				&& !coachObjBean.getAvatar().equals("")) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_user_default)
					.showImageForEmptyUri(R.drawable.icon_user_default)
					.showImageOnFail(R.drawable.icon_user_default)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).displayer(new RoundedBitmapDisplayer(120))
					.build();
			ImageLoader.getInstance().displayImage(coachObjBean.getAvatar(),
					coachHeadPortrait, options);
		}
		// 如果是蓝V则显示
		if (isBlue) {
			// Reads the flag set in onActivityCreated from SearchCoachFragment.userBean, not from
			// this response.
			blueConfirm.setVisibility(View.VISIBLE);
		}

		tvNickName.setText(coachObjBean.getNickname());
		int gender = coachObjBean.getGender();// 性别 1：男
		// Gender 1 gets the male icon and label, and any other value the female ones; for example,
		// gender 1 and age 28 shows "男28岁".
		if (gender == 1) {
			tvAge.setBackgroundResource(R.drawable.identity_card_yes);
			Drawable drawable = getActivity().getResources().getDrawable(
					R.drawable.man);
			// setCompoundDrawables draws nothing unless bounds are set, so the icon is given its
			// minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tvAge.setCompoundDrawables(drawable, null, null, null);
			tvAge.setText("男" + (coachObjBean.getAge()) + "岁");
		} else {
			tvAge.setBackgroundResource(R.drawable.identity_card_yes);
			Drawable drawable = getActivity().getResources().getDrawable(
					R.drawable.girl);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tvAge.setCompoundDrawables(drawable, null, null, null);
			tvAge.setText("女" + (coachObjBean.getAge()) + "岁");
		}

		// The type label comes from the selected coach's type name, not from the details response.
		type.setText(coachTypeName);
		tvAddress.setText(coachObjBean.getNativePlace());
	}

	/**
	 * 初始化课程信息
	 */
	private void initCourse(CoachObjBean coachObjBean) {
		List<CourseObjBean> courses = coachObjBean.getCourses();
		// A null or empty course list leaves the course section as it is.
		if (courses != null && courses.size() > 0) {
			layCourse.setVisibility(View.VISIBLE);
			// One header row titled "课程" is added, then one inflated row per course, all appended
			// to layCourse.
			View topView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_coach_head, null);
			TextView tv_title = (TextView) topView.findViewById(R.id.title);
			tv_title.setText("课程");
			layCourse.addView(topView);
			for (CourseObjBean item : courses) {
				View contentView = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_course_item, null);

				TextView tview = (TextView) contentView.findViewById(R.id.title);
				tview.setText(item.getName());

				// An empty or missing introduce falls back to the text "1对1".
				if (item.getIntroduce() != null
						&& !item.getIntroduce().equals("")) {
					tview = (TextView) contentView.findViewById(R.id.teachStyle);
					tview.setText("授课方式: " + item.getIntroduce());
				} else {
					tview = (TextView) contentView.findViewById(R.id.teachStyle);
					tview.setText("授课方式: 1对1");
				}

				// Only isSiteFee 1 shows "是"; any other value shows "否".
				if (item.getIsSiteFee() == 1) {
					tview = (TextView) contentView.findViewById(R.id.isSiteFee);
					tview.setText("含场地费: " + "是");
				} else {
					tview = (TextView) contentView.findViewById(R.id.isSiteFee);
					tview.setText("含场地费: " + "否");
				}

				// Prices are shown as received with a per-hour suffix, so 200 becomes "课程单价:
				// 200元/小时".
				tview = (TextView) contentView.findViewById(R.id.price);
				tview.setText("课程单价: " + item.getPrice() + "元/小时");

				tview = (TextView) contentView.findViewById(R.id.oldPrice);
				tview.setText(item.getOldPrice() + "元/小时");

				tview = (TextView) contentView.findViewById(R.id.teachAddress);
				tview.setText("授课地点: " + item.getVenues());

				layCourse.addView(contentView);
			}
		}
	}

	/** 适合人群 */
	private void initSuitPeople(CoachObjBean coachObjBean) {

		if (null != coachObjBean.getSuitable()
				&& !coachObjBean.getSuitable().equals("")) {
			laySuitable.setVisibility(View.VISIBLE);
			suitableContent.setText(coachObjBean.getSuitable());
		}

	}

	/** 特色服务 */
	private void initServices() {

		// Services text comes from the search result's userBean, not from the details response.
		UserBean userBean = SearchCoachFragment.userBean;
		if (null != userBean && null != userBean.getServices()
				&& !userBean.getServices().equals("")) {
			layCharacteristicServiceContent.setVisibility(View.VISIBLE);
			characteristicServiceContent.setText(userBean.getServices());
		}

	}

	/**
	 * Fills the cover flow from the search result's photos and opens a full-picture view when one
	 * is tapped.
	 */
	private void initPhotosData() {
		UserBean userBean = SearchCoachFragment.userBean;
		// getPhotos() is read for its size whenever userBean is present.
		if (null != userBean && 0 != userBean.getPhotos().size()) {
			layAlbum.setVisibility(View.VISIBLE);
			final List<String> list = new ArrayList<String>();
			for (UserPhotoBean bean : userBean.getPhotos()) {
				list.add(bean.getUrl());
			}
			// 更新适配器数据
			adapter.setmDataList(list);
			adapter.notifyDataSetChanged();

			coverflow
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Taps on an empty or null URL are ignored.
							String url = adapter.getItem(position);

							if (url != null && !url.equals("")) {
								Intent intent = new Intent(getActivity(),
										PicActivity.class);
								// Passes every URL in adapter order plus the tapped position, so
								// PicActivity can open at the tapped picture.
								String[] strs = new String[adapter.getCount()];
								for (int i = 0; i < strs.length; i++) {
									strs[i] = adapter.getItem(i);
								}
								intent.putExtra(
										getString(R.string.tag_arg_1), strs);
								intent.putExtra(
										getString(R.string.tag_arg_2),
										position);
								getActivity().startActivity(intent);
							}

						}
					});
			// With more than one photo the first is selected with animation; with a single photo
			// the cover flow is only made visible.
			if (list.size() > 1) {
				coverflow.setSelection(0, true);
			} else {
				coverflow.setVisibility(View.VISIBLE);
			}
		}
	}

}
