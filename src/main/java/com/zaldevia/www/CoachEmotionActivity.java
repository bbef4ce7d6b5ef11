/*
 * Builds a coach's summary page. It shows a poster image, the good-rating percentage and the
 * good/middle/bad counts, impression tags, deal and breach counts, and a list of course rows
 * created in code. onCreate logs an analytics event, initFrame binds views and click handlers, and
 * initData posts one request with code 1. On success the response data yields a CoachBean under
 * "coach" and a ShareBean from the whole data object. setDataSource then fills every view from
 * coachBean. Taps open the full-size poster, a course's detail page, the coach's comment list or
 * the coach's profile. The comment list and profile get coachId, and a course page gets that
 * course's id.
 */
package com.zaldevia.www;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvalor.stat.ZhugeSDK;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.options.GB_ImageCacheType;
import com.geekbean.android.utils.GB_DeviceUtils;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_StringUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.umeng.analytics.MobclickAgent;
import com.zaldevia.www.entity.CoachBean;
import com.zaldevia.www.entity.CoachImpRelBean;
import com.zaldevia.www.entity.CourseBean;
import com.zaldevia.www.entity.ShareBean;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Nav;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.HttpUtils;
import com.zaldevia.www.utils.UIUtil;

import java.util.List;

public class CoachEmotionActivity extends BaseActivity implements
		GB_OnNetWorkListener, View.OnClickListener {

	/**
	 * Read once from the intent. It is sent in the request and passed on to the comment and detail
	 * screens.
	 */
	private long coachId;

	private ImageView infoBg;
	private TextView sellCount;
	private TextView errorCount;
	private TextView goodCount;
	/**
	 * Null until the first successful response, which is why the poster click handler returns
	 * early while it is unset.
	 */
	private CoachBean coachBean;
	private Button btnCoachComment;
	private TextView commentDetail;
	private TextView impDetail;
	private View sectionBlankLine;
	private View sectionCourseLine;
	private LinearLayout sectionCourse;
	private ShareBean shareBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_emotion);
		MobclickAgent.onEvent(this, "show_qinggan");
		initFrame();
		initData();
	}

	private void initFrame() {
		// Defaults to -1 when the intent has no id.
		coachId = getIntent().getLongExtra(getString(R.string.tag_arg_1), -1);
		infoBg = (ImageView) findViewById(R.id.info_bg);
		sellCount = (TextView) findViewById(R.id.sell_count);
		errorCount = (TextView) findViewById(R.id.error_count);
		goodCount = (TextView) findViewById(R.id.good_count);
		commentDetail = (TextView) findViewById(R.id.comment_detail);
		impDetail = (TextView) findViewById(R.id.imp_detail);
		sectionBlankLine = findViewById(R.id.section_blank_line);
		sectionCourseLine = findViewById(R.id.section_course_line);
		sectionCourse = (LinearLayout) findViewById(R.id.section_course);

		btnCoachComment = (Button) findViewById(R.id.btn_comment_detail);
		btnCoachComment.setOnClickListener(this);
		findViewById(R.id.btn_detail).setOnClickListener(this);
		// Once layout gives the poster a width, its height is set to 0.66 of it. For example, a
		// width of 1080 px gives 1080 × 0.66 = 712.8, truncated to 712.
		UIUtil.addOnGlobalLayoutListener(infoBg, new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) infoBg.getLayoutParams();
				lp.height = (int) (infoBg.getWidth() * 0.66);
				infoBg.setLayoutParams(lp);
			}
		});


		infoBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap before data arrives does nothing, because the poster URL comes from
				// coachBean.
				if (null == coachBean)
					return;
				ZhugeSDK.onEvent(CoachEmotionActivity.this,"点击教练情感页大图",null);
				Intent intent = new Intent(CoachEmotionActivity.this,
						PicActivity.class);
				// PicActivity receives an array holding only the poster URL, with index 0 as the
				// image to show first.
				String[] strs= new String[1];
				strs[0] = coachBean.getPosterImg();
				intent.putExtra(getString(R.string.tag_arg_1),strs);
				intent.putExtra(getString(R.string.tag_arg_2), 0);
				startActivity(intent);
			}
		});

		Nav.setBackBtn(this, null);
	}

	private void initData() {
		if (GB_NetWorkUtils.checkNetWork()) {
			if (!GB_ToolUtils.isShowing())
				GB_ToolUtils.showProgressDialog(null,
						getString(R.string.progress_load_ing), this);
			List<GB_NameObjectPair> arr = Url.getArr();
			arr.add(new GB_NameObjectPair("coachId", "" + coachId));
			// tokenId is added only for a logged-in user, so anonymous requests carry coachId
			// alone.
			if(User.isLogin())
				arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
			HttpUtils.startPostAsyncRequest(
					Url.getCoachEmotion(), arr,
					1, this);
		} else {
			GB_ToolUtils.dismissProgressDialog();
		}
	}

	private void setDataSource() {
		Nav.setTitle(coachBean.getNickname(), this);
		GB_NetWorkUtils.loadImage(coachBean.getPosterImg(), infoBg,
				GB_ImageCacheType.GB_ImageCacheTypeAll);
		Log.e("devlog", "xxx:" + coachBean.getPosterImg());
		// The rate block runs only when comment info exists and the three counts sum above zero.
		// That also keeps the division below from dividing by zero.
		if(coachBean.getCommentInfo()!=null && coachBean.getCommentInfo().getGoodCount() + coachBean.getCommentInfo().getMiddleCount() + coachBean.getCommentInfo().getBadCount() > 0)
		{
			// goodRate is good × 100 / total. For example, 7 good, 2 middle and 1 bad give 700 /
			// 10 = 70.0, shown as 70.00 through "%.2f".
			double goodRate = coachBean.getCommentInfo().getGoodCount() * 100.0 / (coachBean.getCommentInfo().getGoodCount() + coachBean.getCommentInfo().getMiddleCount() + coachBean.getCommentInfo().getBadCount());
			goodCount.setText("好评率："+String.format("%.2f",goodRate)+"％");
			goodCount.setVisibility(View.VISIBLE);
			commentDetail.setText("好评（"+coachBean.getCommentInfo().getGoodCount()+"） 中评（"+coachBean.getCommentInfo().getMiddleCount()+"） 差评（"+coachBean.getCommentInfo().getBadCount()+"）");
			// The button label embeds the total of the three counts, for example 10 for the case
			// above.
			btnCoachComment.setText("详细点评"+(coachBean.getCommentInfo().getGoodCount()+coachBean.getCommentInfo().getMiddleCount()+coachBean.getCommentInfo().getBadCount())+"条>>");
		}
		else
		{
			// With no comment info or no ratings the rate is hidden and every count shows zero.
			goodCount.setVisibility(View.GONE);
			commentDetail.setText("好评（0） 中评（0） 差评（0）");
			btnCoachComment.setText("详细点评0条>>");
		}
		String str = "";
		// Impressions are joined as name plus count in full-width brackets. A space goes in only
		// once str is non-blank, so the text has no leading space. Two impressions with counts 3
		// and 1 give "A（3） B（1）".
		for (CoachImpRelBean b : coachBean.getImpress()) {
			if(GB_StringUtils.isNotBlank(str))
				str+=" ";
			str+=b.getImpName()+"（"+b.getCount()+"）";
		}
		impDetail.setText(str);
		// Both counts go through Response.getCurrentCount before they are displayed.
		sellCount.setText("交易次数："+Response.getCurrentCount(coachBean.getDealCount()));
		errorCount.setText("违约次数："+Response.getCurrentCount(coachBean.getBreakCount()));
		// Old rows are cleared first, so a second successful response rebuilds the course list
		// instead of appending to it.
		sectionCourse.removeAllViews();
		// With no courses no rows are built, and the section lines below are hidden.
		if(GB_ToolUtils.isNotBlank(coachBean.getCourses()))
		{
			for (final CourseBean bean : coachBean.getCourses()) {
				// Each course becomes a RelativeLayout padded 10dp on each side. The icon sits on
				// the left and a right-aligned column holds the old price, the price and the
				// venue-fee note. The name fills the space between them, and the venue row sits
				// under the name.
				RelativeLayout rl = new RelativeLayout(CoachEmotionActivity.this);
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int padding = GB_DeviceUtils.dp2px(CoachEmotionActivity.this,10);
				rl.setLayoutParams(rlp);
				rl.setPadding(padding,padding,padding,padding);

				ImageView icon = new ImageView(CoachEmotionActivity.this);
				// The same three ids are reused in every row. RelativeLayout rules resolve only
				// among children of one parent, so the repeats across rows do not clash.
				icon.setId(R.id.id_arg_1);
				RelativeLayout.LayoutParams iconlp = new RelativeLayout.LayoutParams(
						GB_DeviceUtils.dp2px(CoachEmotionActivity.this,60),
						GB_DeviceUtils.dp2px(CoachEmotionActivity.this,60));
				iconlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				rl.addView(icon, iconlp);

				LinearLayout right = new LinearLayout(CoachEmotionActivity.this);
				right.setOrientation(LinearLayout.VERTICAL);
				right.setGravity(Gravity.RIGHT);
				right.setId(R.id.id_arg_2);
				RelativeLayout.LayoutParams rightlp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rightlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
				rl.addView(right,rightlp);

				TextView old = new TextView(CoachEmotionActivity.this);
				LinearLayout.LayoutParams oldlp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				padding = GB_DeviceUtils.dp2px(CoachEmotionActivity.this,5);
				old.setPadding(0, 0, padding, 0);
				old.setTextSize(12);
				old.setTextColor(getResources().getColor(R.color.app_gray_color));
				right.addView(old, oldlp);

				TextView price = new TextView(CoachEmotionActivity.this);
				LinearLayout.LayoutParams pricelp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				padding = GB_DeviceUtils.dp2px(CoachEmotionActivity.this,5);
				price.setPadding(0, 0, padding, 0);
				price.setTextSize(16);
				price.setTextColor(getResources().getColor(R.color.app_orange_color));
				right.addView(price, pricelp);

				TextView hasvenue = new TextView(CoachEmotionActivity.this);
				LinearLayout.LayoutParams hasvenuelp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				padding = GB_DeviceUtils.dp2px(CoachEmotionActivity.this,5);
				hasvenue.setPadding(0, 0, padding, 0);
				hasvenue.setTextSize(16);
				hasvenue.setTextColor(getResources().getColor(R.color.app_gray_color));
				right.addView(hasvenue, hasvenuelp);

				TextView name = new TextView(CoachEmotionActivity.this);
				RelativeLayout.LayoutParams namelp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The name is bounded on both sides, so long names wrap between the icon and the
				// price column instead of overlapping them.
				namelp.addRule(RelativeLayout.RIGHT_OF, R.id.id_arg_1);
				namelp.addRule(RelativeLayout.LEFT_OF, R.id.id_arg_2);
				name.setId(R.id.id_arg_3);
				name.setTextColor(getResources().getColor(R.color.blackColor));
				name.setTextSize(17);
				padding = GB_DeviceUtils.dp2px(CoachEmotionActivity.this,5);
				name.setPadding(padding,padding,padding,padding);
				rl.addView(name, namelp);

				LinearLayout venue = new LinearLayout(CoachEmotionActivity.this);
				venue.setGravity(Gravity.CENTER_VERTICAL);
				RelativeLayout.LayoutParams venuelp = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The venue row sits below the name and takes the same left and right bounds.
				venuelp.addRule(RelativeLayout.BELOW,R.id.id_arg_3);
				venuelp.addRule(RelativeLayout.RIGHT_OF, R.id.id_arg_1);
				venuelp.addRule(RelativeLayout.LEFT_OF, R.id.id_arg_2);
				ImageView venueicon = new ImageView(CoachEmotionActivity.this);
				LinearLayout.LayoutParams venueiconlp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The 5dp value is used both as the icon's left margin and as the venue name's
				// horizontal padding further down.
				padding = GB_DeviceUtils.dp2px(CoachEmotionActivity.this,5);
				venueiconlp.setMargins(padding,0,0,0);
				venueicon.setImageResource(R.drawable.icon_location);
				venue.addView(venueicon,venueiconlp);
				TextView venuename = new TextView(CoachEmotionActivity.this);
				LinearLayout.LayoutParams venuenamelp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				venuename.setPadding(padding,0,padding,0);
				venuename.setTextColor(getResources().getColor(R.color.app_gray_color));
				venuename.setTextSize(16);
				venue.addView(venuename,venuenamelp);
				rl.addView(venue,venuelp);

				sectionCourse.addView(rl);
				// The listener captures this iteration's final bean, so each row opens
				// CourseDetailActivity with its own course id.
				rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(CoachEmotionActivity.this, "click_class");
						Intent intent = new Intent(CoachEmotionActivity.this,
								CourseDetailActivity.class);
						intent.putExtra(getString(R.string.tag_arg_1),
								bean.getId());
						startActivity(intent);
					}
				});

				// Each row is followed by a divider. The divider is a wrapper padded 10dp on the
				// left, so the line is inset from the left edge.
				LinearLayout lineLayout = new LinearLayout(CoachEmotionActivity.this);
				RelativeLayout.LayoutParams lineLayoutLp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lineLayout.setLayoutParams(lineLayoutLp);
				lineLayout.setPadding(GB_DeviceUtils.dp2px(CoachEmotionActivity.this,10),0,0,0);

				sectionCourse.addView(lineLayout);

				View line = new View(CoachEmotionActivity.this);
				RelativeLayout.LayoutParams linelp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 1);
				line.setBackgroundColor(getResources().getColor(R.color.app_line_color));

				lineLayout.addView(line, linelp);

				name.setText(bean.getName());
				hasvenue.setText("（含场地费）");
				venuename.setText(bean.getVenues());
				// Both prices go through Response.getCurrentPrice. Only the old price gets the
				// strike-through flag, which is OR-ed into its existing paint flags.
				price.setText("¥"+Response.getCurrentPrice(bean.getPrice()));
				old.setText("原价：¥"+Response.getCurrentPrice(bean.getOldPrice()));
				old.getPaint().setFlags(
						old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				GB_NetWorkUtils.loadImage(bean.getPosterImg(), icon,
						GB_ImageCacheType.GB_ImageCacheTypeAll,null,(int)bean.getId());
			}
		}
		// The blank line and the course separator share visibility: both are shown only when the
		// course list is non-empty.
		sectionBlankLine.setVisibility(GB_ToolUtils.isBlank(coachBean.getCourses()) ? View.GONE : View.VISIBLE);
		sectionCourseLine.setVisibility(sectionBlankLine.getVisibility());
	}


	@Override
	public void GB_requestDidFailed(int requestCode) {
		GB_ToolUtils.dismissProgressDialog();
	}

	@Override
	public void GB_requestDidSuccess(GB_Response response, int requestCode) {
		GB_ToolUtils.dismissProgressDialog();
		// A response that fails Response.checkStr leaves coachBean null, so the poster click
		// handler stays inert.
		if (Response.checkStr(response.getResultStr())) {
			if (requestCode == 1) {
				coachBean = GB_JsonUtils.getBean(Response.getData(response.getResultStr()),
						"coach", CoachBean.class);
				// ShareBean is parsed from the whole data object, with no key, unlike the coach
				// bean.
				shareBean = GB_JsonUtils.getBean(Response.getData(response.getResultStr()), ShareBean.class);
				setDataSource();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The two branches check different ids, so a click starts at most one screen. Both screens
		// receive coachId under the same extra key.
		if(v.getId() == R.id.btn_comment_detail) {
			ZhugeSDK.onEvent(this,"点击详细点评按钮",null);
			MobclickAgent.onEvent(this, "click_comment");
			Intent intent = new Intent(this, CoachCommentActivity.class);
			intent.putExtra(getString(R.string.tag_arg_1), coachId);
			startActivity(intent);
		}
		if(v.getId() == R.id.btn_detail) {
			MobclickAgent.onEvent(this, "click_jiaolainxiangqing");
			ZhugeSDK.onEvent(this,"点击了解教练详情按钮",null);
			Intent intent = new Intent(this, CoachDetailActivity.class);
			intent.putExtra(getString(R.string.tag_arg_1), coachId);
			startActivity(intent);
		}
	}
}
