/*
 * Runs the app's three-tab main screen. onCreate publishes this activity through PublicDao, sets
 * up analytics, builds and wires the tab bar in initFrame, starts location tracking, and posts a
 * version check when a network is available. Each tab button stored in btnMap calls
 * changeFragment, which restyles every button and shows the fragment RootFragmentControl returns.
 * That fragment is kept in rootFragment so onActivityResult can tell it about a login. Location
 * fixes go into the static PublicDao.location until onDestroy removes the listener. A downloaded
 * update is started only after isSignedLikeThisApp matches it against the installed app.
 */
package com.zaldevia.www;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioButton;

import com.zenvalor.stat.ZhugeSDK;
import com.geekbean.android.GB_GeekBeanStatic;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnDownLoadListener;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_DeviceUtils;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_StringUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.entity.VersionBean;
import com.zaldevia.www.fragment.BaseRootFragment;
import com.zaldevia.www.activity.HomeActivity;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.options.RootFragmentType;
import com.zaldevia.www.utils.HttpUtils;
import com.zaldevia.www.utils.RootFragmentControl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentActivity {

	/**
	 * Set in initFrame before the first changeFragment call, which uses it to commit transactions.
	 */
	private FragmentManager fragmentManager;
	/**
	 * The fragment chosen by the latest changeFragment call; null until initFrame shows the first
	 * tab.
	 */
	private BaseRootFragment rootFragment;
	/**
	 * Filled once in initFrame with one button per tab type. Both the click wiring and the
	 * restyling in changeFragment loop over it, so a new tab needs an entry here. Each entry is
	 * handled on its own, so the HashMap's iteration order does not matter.
	 */
	private Map<RootFragmentType, RadioButton> btnMap = new HashMap<RootFragmentType, RadioButton>();
	// Registered by initLoaction, removed in onDestroy.
	private LocationListener locationListener;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login or registration return is passed on, and only when a tab fragment is
		// already showing, because rootFragment is first set by changeFragment.
		if (requestCode == Config.REQUEST_LOGIN_CODE && (resultCode == HomeActivity.LOGIN_INFO_RESULT || resultCode == HomeActivity.REGISTER_INFO_RESULT) && rootFragment != null) {
			rootFragment.onLoginChange();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Pairs with onPause so the analytics library can track when this screen is in the foreground.
	 */
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// locationListener stays null when initLoaction found no enabled provider, and then there
		// is nothing to remove.
		if (locationListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// These static references are set before the other setup steps, so code run during them can
		// already reach this activity through PublicDao; fActivity is where a login is asked for.
		PublicDao.mainactivity = this;
		PublicDao.fActivity = this;
		// 统计 初始化
		AnalyticsConfig.setChannel(Config.CHANNEL_ID);
		// Analytics setup runs before initFrame because the first changeFragment call may already
		// send events.
		MobclickAgent.updateOnlineConfig(this);
		GB_GeekBeanStatic.welcomeToGeekBean(getPackageName(), this);
		// 初始化
		initFrame();
		// 初始化定位
		initLoaction();
		// 版本检测
		if (GB_NetWorkUtils.checkNetWork()) {
			// The request carries the installed version code and the channel id, added to the
			// common parameters from Url.getArr.
			List<GB_NameObjectPair> arr = Url.getArr();
			arr.add(new GB_NameObjectPair("vcode", Config.getVersionCode(this)));
			arr.add(new GB_NameObjectPair("channel", Config.CHANNEL_ID));
			HttpUtils.startPostAsyncRequest(Url.getVersion(), arr, 1, new GB_OnNetWorkListener() {

				@Override
				public void GB_requestDidSuccess(GB_Response response, int tag) {
					// A blank or rejected reply ends the check silently, and no retry is made.
					if (GB_StringUtils.isBlank(response.getResultStr()) || !Response.checkStr(response.getResultStr())) {
						return;
					}
					VersionBean bean = GB_JsonUtils
							.getBean(Response.getData(response.getResultStr()), "version", VersionBean.class);
					if (GB_ToolUtils.isBlank(bean)) {
						return;
					}
					// The server's url, version code, description and size are handed to
					// checkUpdate together with the installed version code. Of the download
					// callbacks below, only GB_downLoadDidFinished acts.
					if (GB_NetWorkUtils.checkUpdate(bean.getUrl(), Config.getVersionCode(MainActivity.this),
							1, bean.getVcode(), null, bean.getVdesc(), bean.getSize(), true, true,
							new GB_OnDownLoadListener() {

								@Override
								public void GB_fileSizeChanged(int fileSize, int downloaded, int total) {
								}

								@Override
								public void GB_downLoadDidFinished(byte[] data, String path, Long id) {
									// An empty byte array means nothing usable was downloaded. The
									// APK is run only when its package and signatures match this
									// app's.
									if (data.length > 0 && isSignedLikeThisApp(path)) {
										GB_ToolUtils.runApk(path, false, MainActivity.this);
									}
								}

								@Override
								public void GB_downLoadDidFailed(int code, Long id) {
								}

								@Override
								public void GB_downLoadDidCanceled(int code, Long id) {
								}
							}, MainActivity.this)) {
					}
				}

				@Override
				public void GB_requestDidFailed(int tag) {
				}
			});
		}
	}

	/**
	 * 检查安装包的包名与签名是否与当前应用一致
	 */
	private boolean isSignedLikeThisApp(String path) {
		// A download with no file path cannot be inspected, so it is rejected.
		if (path == null) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			// Rejects an archive the package manager cannot parse, an archive without signatures,
			// or one with another package name.
			if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element and in order. One
			// identical signature on each side gives true, while arrays of different lengths give
			// false.
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// Thrown by getPackageInfo. The archive is then treated as not matching.
			return false;
		}
	}

	/**
	 * 初始化定位
	 */
	private void initLoaction() {
		LocationManager loctionManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		Criteria cri = new Criteria();
		cri.setAccuracy(Criteria.ACCURACY_FINE);
		cri.setAltitudeRequired(false);
		cri.setBearingRequired(false);
		cri.setCostAllowed(true);
		cri.setPowerRequirement(Criteria.POWER_LOW);
		// Passing true limits the choice to enabled providers. With none enabled the result is
		// null, so no location is stored and no listener is registered.
		String provider = loctionManager.getBestProvider(cri, true);
		if (provider != null) {
			// Seeds the shared location with the last known fix, which may be null, before any
			// update arrives.
			PublicDao.location = loctionManager.getLastKnownLocation(provider);
			// Updates come at most every 2000 ms and after at least 10 m of movement. The listener
			// is assigned inside the call so that onDestroy can remove the same object.
			loctionManager.requestLocationUpdates(provider, 2000, 10, locationListener = new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {

				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onLocationChanged(Location location) {
					// Each new fix overwrites the shared value, so readers of PublicDao.location
					// always see the latest one.
					PublicDao.location = location;
				}
			});
		}
	}

	/**
	 * 初始化
	 */
	private void initFrame() {
		// 计算宽度
		findViewById(R.id.main_tabbar).getLayoutParams().width = GB_DeviceUtils
				.getScreenWidth(getApplicationContext());
		float width = GB_DeviceUtils.getScreenWidth(getApplicationContext()) / 3;
		findViewById(R.id.tabbar_main).getLayoutParams().width = (int) width;
		findViewById(R.id.tabbar_service).getLayoutParams().width = (int) width;
		// The third tab takes whatever width the first two leave, rounded down, instead of its own
		// third of the screen.
		findViewById(R.id.tabbar_me).getLayoutParams().width = (int) (GB_DeviceUtils
				.getScreenWidth(getApplicationContext()) - width - width);
		// 按钮
		fragmentManager = getSupportFragmentManager();
		btnMap.put(RootFragmentType.ROOTFRAGMENT_TYPE_MAIN, (RadioButton) findViewById(R.id.tabbar_main));
		btnMap.put(RootFragmentType.ROOTFRAGMENT_TYPE_ME, (RadioButton) findViewById(R.id.tabbar_me));
		btnMap.put(RootFragmentType.ROOTFRAGMENT_TYPE_SERVICE, (RadioButton) findViewById(R.id.tabbar_service));
		// 监听事件
		Iterator<Map.Entry<RootFragmentType, RadioButton>> iter = btnMap.entrySet().iterator();
		while (iter.hasNext()) {
			java.util.Map.Entry<RootFragmentType, RadioButton> entry = iter.next();
			// Declared final so each click listener keeps its own tab type.
			final RootFragmentType eType = entry.getKey();
			RadioButton eBtn = entry.getValue();
			eBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					changeFragment(eType);
				}
			});
		}
		// The main tab is shown first. This call also sets rootFragment for onActivityResult.
		changeFragment(RootFragmentType.ROOTFRAGMENT_TYPE_MAIN);
	}

	/**
	 * 转换视图
	 * 
	 * @param type
	 */
	public final synchronized void changeFragment(RootFragmentType type) {
		// The "me" tab sends two analytics events plus a Zhuge event, and the service tab sends
		// one. These events are also sent when a tab is tapped again.
		if (type == RootFragmentType.ROOTFRAGMENT_TYPE_ME) {
			MobclickAgent.onEvent(this, "click_i"); // 当ROOTFRAGMENT_TYPE_ME ，我的 按钮被点击时上传
		}
		if (type == RootFragmentType.ROOTFRAGMENT_TYPE_SERVICE) {
			MobclickAgent.onEvent(this, "click_service"); // 当ROOTFRAGMENT_TYPE_SERVICE 客服 按钮被点击时上传
		}
		if (type == RootFragmentType.ROOTFRAGMENT_TYPE_ME) {
			MobclickAgent.onEvent(this, "click_phone");
			ZhugeSDK.onEvent(this, "点击我的", null);
		}

		// 设置状态
		Iterator<Map.Entry<RootFragmentType, RadioButton>> iter = btnMap.entrySet().iterator();
		// Every button is restyled on each call. The selected tab gets the orange text and its
		// getH drawable, and all others get the default color and their getN drawable.
		while (iter.hasNext()) {
			java.util.Map.Entry<RootFragmentType, RadioButton> entry = iter.next();
			RootFragmentType eType = entry.getKey();
			RadioButton eBtn = entry.getValue();
			// 文字变色
			eBtn.setTextColor(getResources().getColor(
					eType == type ? R.color.app_orange_color : R.color.a_root_tabbar_default_color));
			// 图片变换
			eBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					eType == type ? eType.getH() : eType.getN()), null, null);
		}
		// 处理fragment
		rootFragment = RootFragmentControl.getInstance().getFragmentByType(type);
		// Tapping the tab that is already showing skips the transaction, because its fragment is
		// already added. Otherwise replace removes whatever fragment occupies main_content.
		if (!rootFragment.isAdded()) {
			fragmentManager.beginTransaction().replace(R.id.main_content, rootFragment).commit();
		}
	}

}
