/*
 * Shows one coach's profile: avatar, nickname, distance from the user, several labelled text
 * fields and the nickname as title. onCreate binds the views through initFrame, then initData
 * posts one coach-detail request with code 1, carrying the coach id taken from the intent. On
 * success the "user" object in the response data is parsed into userBean, and setDataSource copies
 * its fields into the views. Distance is computed only when the coach's coordinates and the
 * current location in PublicDao.location are all present. The progress dialog opened for the
 * request is closed on every outcome.
 */
package com.zaldevia.www;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.options.GB_ImageCacheType;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.entity.UserBean;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.MapUtils;
import com.zaldevia.www.global.Nav;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.utils.HttpUtils;

import java.util.List;

public class CoachDetailActivity extends BaseActivity implements
		GB_OnNetWorkListener {
	private long coachId;
	private ImageView icon;
	private TextView nickname;
	private TextView distance;
	private TextView age;
	private TextView jiguan;
	private TextView biaoqian;
	private TextView jingli;
	private TextView zhengshu;
	private TextView jianjie;
	private UserBean userBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_detail);
		initFrame();
		initData();
	}

	private void initFrame() {
		// The id defaults to -1 when the launching intent lacks it; it is sent unchanged.
		coachId = getIntent().getLongExtra(getString(R.string.tag_arg_1), -1);
		icon = (ImageView) findViewById(R.id.icon);
		nickname = (TextView) findViewById(R.id.nickname);
		distance = (TextView) findViewById(R.id.distance);
		age = (TextView) findViewById(R.id.age);
		jiguan = (TextView) findViewById(R.id.jiguan);
		biaoqian = (TextView) findViewById(R.id.biaoqian);
		jingli = (TextView) findViewById(R.id.jingli);
		zhengshu = (TextView) findViewById(R.id.zhengshu);
		jianjie = (TextView) findViewById(R.id.jianjie);
		Nav.setBackBtn(this, null);
	}

	private void initData() {
		// With no network nothing is requested and the views keep their layout defaults.
		if (GB_NetWorkUtils.checkNetWork()) {
			if (!GB_ToolUtils.isShowing())
				GB_ToolUtils.showProgressDialog(null,
						getString(R.string.progress_load_ing), this);
			List<GB_NameObjectPair> arr = Url.getArr();
			arr.add(new GB_NameObjectPair("coachId", "" + coachId));
			// Code 1 is the only request code this screen sends and the only one its success
			// handler accepts.
			HttpUtils.startPostAsyncRequest(
					Url.getCoachDetail(), arr,
					1, this);
		} else {
			GB_ToolUtils.dismissProgressDialog();
		}
	}

	/**
	 * Runs only after userBean has been parsed from a successful response.
	 */
	private void setDataSource() {
		GB_NetWorkUtils.loadImage(userBean.getAvatar(), icon,
				GB_ImageCacheType.GB_ImageCacheTypeAll);
		nickname.setText(userBean.getNickname());
		// All three conditions must hold. The coach's latitude and longitude strings must be
		// non-blank, and a current location must exist. Otherwise the distance view shows a fixed
		// placeholder instead of a number.
		boolean hasLocation = GB_ToolUtils.isNotBlank(
				userBean.getLatitude()) && GB_ToolUtils.isNotBlank(userBean.getLongitude()) &&
				GB_ToolUtils.isNotNull(PublicDao.location);
		if (hasLocation) {
			// The coordinate strings are parsed with Double.valueOf, so a non-blank value that is
			// not a number throws here. The result of MapUtils.getDistance is shown with a "km"
			// suffix.
			distance.setText(MapUtils.getDistance(
					Double.valueOf(userBean.getLatitude()),
					Double.valueOf(userBean.getLongitude()),
					PublicDao.location.getLatitude(),
					PublicDao.location.getLongitude())
					+ "km");
		} else {
			distance.setText("未知");
		}
		// Each field is shown as a fixed label followed by the bean's value.
		age.setText("年龄：" + userBean.getAge());
		jiguan.setText("籍贯：" + userBean.getNativePlace());
		biaoqian.setText("个人标签：" + userBean.getLabels());
		jingli.setText("运动经历：" + userBean.getSportsExperiences());
		zhengshu.setText("证书：" + userBean.getCertificate());
		// The profile text is prefixed with eight spaces, which act as a first-line indent.
		jianjie.setText("        " + userBean.getProfile());
		Nav.setTitle(userBean.getNickname(), this);
	}

	@Override
	public void GB_requestDidFailed(int requestCode) {
		GB_ToolUtils.dismissProgressDialog();
	}

	@Override
	public void GB_requestDidSuccess(GB_Response response, int requestCode) {
		GB_ToolUtils.dismissProgressDialog();
		// Responses that fail Response.checkStr leave the screen unfilled.
		if (Response.checkStr(response.getResultStr())) {
			if (requestCode == 1) {
				userBean = GB_JsonUtils.getBean(
						Response.getData(response.getResultStr()), "user",
						UserBean.class);
				setDataSource();
			}
		}
	}
}
