/*
 * Backs the account screen's list with a profile header row, one row per menu entry from
 * LocalDao.getMoreList, and a trailing logout row that exists only while User.isLogin() is true.
 * getCount and getView share the same position rules: the header sits at 0, menu entries at
 * 1..size, and logout at size+1. Row clicks open the matching screens or send a version-check or
 * logout request through HttpUtils. A successful logout calls initFrame on the owning
 * RootMeFragment so the screen is rebuilt. Login state is read fresh on every call, so the row
 * count follows User's state right away.
 */
package com.zaldevia.www.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvalor.stat.ZhugeSDK;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnDownLoadListener;
import com.geekbean.android.listeners.GB_OnLoadImageListener;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.options.GB_ImageCacheType;
import com.geekbean.android.utils.GB_AlertUtils;
import com.geekbean.android.utils.GB_BitmapUtils;
import com.geekbean.android.utils.GB_DeviceUtils;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_StringUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.zaldevia.www.EditPasswordActivity;
import com.zaldevia.www.MyFavoriteActivity;
import com.zaldevia.www.MyMessageActivity;
import com.zaldevia.www.OrderListActivity;
import com.zaldevia.www.R;
import com.zaldevia.www.dao.LocalDao;
import com.zaldevia.www.entity.VersionBean;
import com.zaldevia.www.fragment.RootMeFragment;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.HttpUtils;

import java.util.List;
import java.util.Map;

public class MeAdapter extends BaseAdapter {

	/**
	 * Read once at construction. Each map holds the title under the tag_arg_1 string key and a
	 * drawable resource id (Integer) under tag_arg_2.
	 */
	private List<Map<String, Object>> mListData;
	private LayoutInflater mInflater;
	private Activity mActivity;
	private RootMeFragment mFragment;

	public MeAdapter(Activity activity, RootMeFragment fragment) {
		this.mInflater = LayoutInflater.from(activity);
		this.mListData = LocalDao.getMoreList(activity);
		this.mActivity = activity;
		this.mFragment = fragment;
	}

	@Override
	public int getCount() {
		// Starts at 1 for the header row and adds 1 for the logout row when logged in. For
		// example, six menu entries give 7 rows logged out and 8 logged in.
		int count = 1;
		if (User.isLogin()) {
			count = count + 1;
		}
		return mListData.size() + count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int infoLayoutID = R.layout.cell_me_info;
		final int rowLayoutID = R.layout.cell_me_row;
		final int logoutLayoutID = R.layout.cell_me_logout;
		final int layoutID;

		// Picks the layout from position alone, in step with getCount. With six entries and a
		// logged-in user, position 7 is the logout row; when logged out, every non-zero position
		// is a menu row.
		if (position == 0) {
			layoutID = infoLayoutID;
		} else if (position == mListData.size() + 1 && User.isLogin()) {
			layoutID = logoutLayoutID;
		} else {
			layoutID = rowLayoutID;
		}

		ViewInfoHolder viewInfoHolder = null;
		ViewRowHolder viewRowHolder = null;
		ViewLogoutHolder viewLogoutHolder = null;

		// A new view is inflated on every call, whatever convertView holds. Afterwards only the
		// holder for the chosen layout is non-null, and the branches below rely on that.
		switch (layoutID) {
		case infoLayoutID:
			viewInfoHolder = new ViewInfoHolder();
			convertView = mInflater.inflate(R.layout.cell_me_info, null);
			viewInfoHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			viewInfoHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			convertView.setTag(viewInfoHolder);
			break;
		case rowLayoutID:
			viewRowHolder = new ViewRowHolder();
			convertView = mInflater.inflate(R.layout.cell_me_row, null);
			viewRowHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewRowHolder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewRowHolder);
			break;
		case logoutLayoutID:
			viewLogoutHolder = new ViewLogoutHolder();
			convertView = mInflater.inflate(R.layout.cell_me_logout, null);
			viewLogoutHolder.btn = (Button) convertView.findViewById(R.id.logout);
			convertView.setTag(viewLogoutHolder);
			break;
		}

		if (layoutID == infoLayoutID) {
			// The default avatar is shown at once, so the header has an image while the remote one
			// loads or if loading fails.
			BitmapDrawable bd = (BitmapDrawable) this.mActivity.getResources().getDrawable(R.drawable.icon_user_default);
			viewInfoHolder.avatar.setImageDrawable(bd);
			viewInfoHolder.nickname.setText(Response.getCurrentStr(User.getInfo().getNickname()));
			// 加载个人形象
			GB_NetWorkUtils.loadImage(User.getInfo().getAvatar(), viewInfoHolder.avatar, GB_ImageCacheType.GB_ImageCacheTypeLoad, new GB_OnLoadImageListener() {
				@Override
				public void GB_loadImageDidFinish(Bitmap bitmap, Object target, int cacheType) {
					if (bitmap == null) {
						GB_NetWorkUtils.useBitmap(GB_BitmapUtils.bitmapFromDrawable(mActivity.getResources().getDrawable(R.drawable.icon_user_default)), target);
					} else {
						// Scales to an 80dp square, then rounds it with a radius of half the
						// width, which gives a circle. At density 2 that is 160×160 px with radius
						// 80.
						int wh = GB_DeviceUtils.dp2px(mActivity, 80);
						bitmap = GB_BitmapUtils.bitmap2full(bitmap, wh, wh);
						bitmap = GB_BitmapUtils.bitmap2Round(bitmap, bitmap.getWidth() / 2);
						GB_NetWorkUtils.useBitmap(bitmap, target);
					}
				}
			});
			viewInfoHolder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// checkLogin returns false when nobody is logged in, and only then is the
					// analytics event recorded.
					if (!User.checkLogin(mActivity)) {
						ZhugeSDK.onEvent(mActivity, "点击头像登陆", null);
					}
				}
			});
		} else if (layoutID == logoutLayoutID) {
			viewLogoutHolder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 询问是否注销
					new AlertDialog.Builder(mActivity).setTitle("注销").setMessage("确定要注销当前账户吗？").setPositiveButton("确定",

							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									GB_ToolUtils.showProgressDialog(null, mActivity.getString(R.string.progress_logout_ing), mActivity);
									List<GB_NameObjectPair> arr = Url.getArr();
									String url = Url.getLogout();
									arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
									// Task id 1 lets the handler confirm which request answered.
									// Local logout and the fragment refresh happen only when
									// Response.checkStr accepts the body. A rejected or failed
									// request leaves the user logged in and only closes the
									// progress dialog.
									HttpUtils.startPostAsyncRequest(url, arr, 1, new GB_OnNetWorkListener() {
										@Override
										public void GB_requestDidSuccess(GB_Response response, int taskID) {
											GB_ToolUtils.dismissProgressDialog();
											if (Response.checkStr(response.getResultStr()) && taskID == 1) {
												User.logout();
												mFragment.initFrame();
											}
										}

										@Override
										public void GB_requestDidFailed(int errorCode) {
											GB_ToolUtils.dismissProgressDialog();
										}
									});
								}
							}).setNegativeButton("取消", null).show();
				}
			});
		} else {
			// Menu data is offset by one because position 0 is the header, so position 1 reads
			// entry 0.
			BitmapDrawable bd = (BitmapDrawable) this.mActivity.getResources().getDrawable((Integer) mListData.get(position - 1).get(this.mActivity.getString(R.string.tag_arg_2)));
			// 视图元素
			viewRowHolder.icon.setImageDrawable(bd);
			viewRowHolder.title.setText(mListData.get(position - 1).get(this.mActivity.getString(R.string.tag_arg_1)).toString());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Positions 5 (version check) and 6 (external link) work without login. The
					// others go through User.checkLogin first and do nothing more when it returns
					// false. These fixed positions follow the entry order of LocalDao.getMoreList.
					if (position == 5 || position == 6 || User.checkLogin(mActivity)) {
						if (position == 1) {
							Intent intent = new Intent(mActivity, OrderListActivity.class);
							mActivity.startActivity(intent);
						}
						if (position == 2) {
							Intent intent = new Intent(mActivity, MyMessageActivity.class);
							mActivity.startActivity(intent);
						}
						if (position == 3) {
							Intent intent = new Intent(mActivity, MyFavoriteActivity.class);
							mActivity.startActivity(intent);
						}
						if (position == 4) {
							ZhugeSDK.onEvent(mActivity, "点击修改密码", null);
							Intent intent = new Intent(mActivity, EditPasswordActivity.class);
							mActivity.startActivity(intent);
						}
						if (position == 5) {
							ZhugeSDK.onEvent(mActivity, "点击版本检测", null);
							// 版本检测
							if (GB_NetWorkUtils.checkNetWork()) {
								GB_ToolUtils.showProgressDialog(null, mActivity.getString(R.string.progress_version_ing), mActivity);
								List<GB_NameObjectPair> arr = Url.getArr();
								String url = Url.getVersion();
								arr.add(new GB_NameObjectPair("vcode", Config.getVersionCode(mActivity)));
								arr.add(new GB_NameObjectPair("channel", Config.CHANNEL_ID));
								// Task id 2 marks the version request. A blank body, or one that
								// Response.checkStr rejects, only dismisses the dialog.
								HttpUtils.startPostAsyncRequest(url, arr, 2, new GB_OnNetWorkListener() {
									@Override
									public void GB_requestDidSuccess(GB_Response response, int taskID) {
										GB_ToolUtils.dismissProgressDialog();
										if (!GB_StringUtils.isBlank(response.getResultStr())) {
											if (Response.checkStr(response.getResultStr())) {
												VersionBean bean = GB_JsonUtils.getBean(Response.getData(response.getResultStr()), "version", VersionBean.class);
												// A missing "version" object means there is no
												// update. Otherwise checkUpdate compares the server
												// vcode with the installed one; when it returns
												// false, the same up-to-date message is shown.
												if (GB_ToolUtils.isBlank(bean)) {
													GB_AlertUtils.alertMsgInContext("已经是最新版本");
												} else {
													if (!GB_NetWorkUtils.checkUpdate(bean.getUrl(), Config.getVersionCode(mActivity), 1, bean.getVcode(), null, bean.getVdesc(), bean.getSize(),
															true, true, new GB_OnDownLoadListener() {
																@Override
																public void GB_fileSizeChanged(int progress, int total, int taskID) {
																}

																@Override
																public void GB_downLoadDidFinished(byte[] data, String filePath, Long taskID) {
																	// Installs the downloaded package only when bytes
																	// were actually received.
																	if (data.length > 0) GB_ToolUtils
																			.runApk(filePath, false, mActivity);
																}

																@Override
																public void GB_downLoadDidFailed(int errorCode, Long taskID) {
																}

																@Override
																public void GB_downLoadDidCanceled(int errorCode, Long taskID) {
																}
															}, mActivity)) {
														GB_AlertUtils.alertMsgInContext("已经是最新版本");
													}
												}
											}
										}
									}

									@Override
									public void GB_requestDidFailed(int errorCode) {
										GB_ToolUtils.dismissProgressDialog();
									}
								});
							}
						}
						if (position == 6) {
							Uri uri = Uri.parse("http://openbox.mobilem.360.cn/channel/getUrl?src=cp&app=360box");
							Intent viewBoxIntent = new Intent(Intent.ACTION_VIEW, uri);
							// Targets the stock browser activity by class name. Where that
							// activity is absent, startActivity throws ActivityNotFoundException,
							// and the catch retries with a plain ACTION_VIEW intent so any browser
							// can open the link.
							viewBoxIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
							try {
								mActivity.startActivity(viewBoxIntent);
							} catch (ActivityNotFoundException e) {
								// 没有自带浏览器时用默认浏览器打开
								mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
							}
						}
					}

				}
			});
		}

		return convertView;
	}

	/**
	 * Holder for the header's avatar and nickname. It is set as the view tag but never read back,
	 * since getView always inflates anew.
	 */
	public final class ViewInfoHolder {
		public ImageView avatar;
		public TextView nickname;
	}

	public final class ViewRowHolder {
		public ImageView icon;
		public TextView title;
	}

	public final class ViewLogoutHolder {
		public Button btn;
	}
}
