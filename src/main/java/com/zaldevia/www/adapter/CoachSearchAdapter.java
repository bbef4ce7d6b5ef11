/*
 * Backs a coach search result list. It keeps its own UserBean list and fills each row from a
 * recycled search_coach_item layout bound by xUtils injection: nickname, age badge, coach type,
 * hourly price, blue badge, and a distance from the device location in PublicDao.bdLocation when
 * both positions are known. Avatars load through Universal Image Loader with rounded default
 * options. The list-based add and clear methods notify; the single-bean addData does not.
 */
package com.zaldevia.www.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.geekbean.android.utils.GB_ToolUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zaldevia.www.R;
import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.entity.UserBean;
import com.zaldevia.www.global.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class CoachSearchAdapter extends BaseAdapter {

	/**
	 * Holder cached in each row's tag; ViewUtils.inject fills its fields from the matching ids in
	 * the inflated layout.
	 */
	private class ItemHolder {
		@ViewInject(R.id.coachHeadPortrait)
		private ImageView coachHeadPortrait;
		@ViewInject(R.id.blueConfirm)
		private ImageView blueConfirm;
		@ViewInject(R.id.tvNickName)
		TextView tvNickName;
		@ViewInject(R.id.tvAge)
		TextView tvAge;
		@ViewInject(R.id.type)
		TextView type;
		@ViewInject(R.id.distance)
		private TextView distance;
		@ViewInject(R.id.price)
		private TextView price;

	}

	private Context mContext;
	private final LayoutInflater mInflater;

	private ArrayList<UserBean> datas;
	/**
	 * Shows the default user icon while loading, for an empty URI and on failure, caches in memory
	 * and on disk, and rounds corners with radius 90.
	 */
	DisplayImageOptions options;

	public CoachSearchAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		datas = new ArrayList<UserBean>();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_user_default)
				.showImageForEmptyUri(R.drawable.icon_user_default)
				.showImageOnFail(R.drawable.icon_user_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(90)).build();

	}

	public void clearData() {
		if (datas != null)
			datas.clear();
		notifyDataSetChanged();
	}

	public void addData(List<UserBean> datas) {
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * Clears without notifying and leaves the single notify to addData.
	 */
	public void addDataPreClear(List<UserBean> datas) {
		if (this.datas != null)
			this.datas.clear();
		addData(datas);
	}

	/**
	 * Adds without notifyDataSetChanged; the row appears only after a later notify.
	 */
	public void addData(UserBean data) {
		datas.add(data);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		UserBean userBean = datas.get(position);

		ItemHolder holder;
		// A recycled row already carries its holder in its tag, so inflation and injection run
		// only for new rows.
		if (view == null) {
			view = mInflater.inflate(R.layout.search_coach_item, null);
			holder = new ItemHolder();
			ViewUtils.inject(holder, view);
			view.setTag(holder);
		} else {
			holder = (ItemHolder) view.getTag();
		}
		holder.tvNickName.setText(userBean.getNickname());
		int gender = userBean.getGender();
		// A null age is shown as "0".
		int age = userBean.getAge() != null ? userBean.getAge() : 0;
		holder.tvAge.setText(age + "");
		// Only gender 1 gets the male badge; any other value, including 0, gets the female one.
		if (gender == 1) {
			holder.tvAge.setBackgroundResource(R.drawable.man_bg);
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.man);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.tvAge.setCompoundDrawables(drawable, null, null, null);
		} else {
			holder.tvAge.setBackgroundResource(R.drawable.girl_bg);
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.girl);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.tvAge.setCompoundDrawables(drawable, null, null, null);
		}

		// Each bean must carry a coach type here; a null one throws.
		holder.type.setText(userBean.getCoachType().getName());
		// Price with a per-hour unit suffix; a null price prints as "null".
		holder.price.setText(userBean.getPrice() + "元/小时");
		// GONE rather than left as is, so a recycled row does not keep a previous coach's badge.
		if (userBean.getIsBlue() == 1) {
			holder.blueConfirm.setVisibility(View.VISIBLE);
		} else {
			holder.blueConfirm.setVisibility(View.GONE);
		}

		// 计算距离
		boolean present = GB_ToolUtils.isNotBlank(userBean.getLatitude())
				&& GB_ToolUtils.isNotBlank(userBean.getLongitude())
				&& GB_ToolUtils.isNotNull(PublicDao.bdLocation) ? true : false;
		// Distance shows only when the coach has non-blank latitude and longitude and a device
		// location is set; GONE otherwise hides a recycled row's old value.
		holder.distance.setVisibility(present ? View.VISIBLE : View.GONE);
		if (present) {
			// The coach's coordinates are strings parsed with Double.valueOf, so a non-numeric
			// value throws; the coach's point is passed first, then the device's, and "km" is
			// appended.
			holder.distance
					.setText(MapUtils.getDistance(Double.valueOf(userBean
							.getLatitude()), Double.valueOf(userBean
							.getLongitude()), PublicDao.bdLocation
							.getLatitude(), PublicDao.bdLocation.getLongitude())
							+ "km");
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.address);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.distance.setCompoundDrawables(drawable, null, null, null);
		}

		// With a null or empty avatar no load starts; a recycled row drops the previous coach's
		// avatar, and any load of it, for the default icon.
		if (userBean.getAvatar() != null && !userBean.getAvatar().equals("")) {
			ImageLoader.getInstance().displayImage(userBean.getAvatar(),
					holder.coachHeadPortrait, options);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.coachHeadPortrait);
			holder.coachHeadPortrait.setImageResource(R.drawable.icon_user_default);
		}
		return view;
	}
}
