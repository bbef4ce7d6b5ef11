/*
 * Backs a list of a user's collected coaches. It keeps its own UserBean list and fills each row
 * from a recycled coach_collection_item layout, whose views are bound into a holder by xUtils
 * injection. The avatar is loaded by Universal Image Loader with rounded default options.
 * clearData, the list addData and addDataPreClear refresh the list themselves; the single-bean
 * addData does not, so callers must follow it with notifyDataSetChanged.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zaldevia.www.R;
import com.zaldevia.www.entity.UserBean;

import java.util.ArrayList;
import java.util.List;

public class CoachCollectionAdapter extends BaseAdapter {

	/**
	 * Holder cached in each row's tag; ViewUtils.inject fills its fields from the matching ids in
	 * the inflated layout.
	 */
	private class ItemHolder {
		@ViewInject(R.id.coachHeadPortrait)
		private ImageView coachHeadPortrait;
		@ViewInject(R.id.type)
		TextView type;
		@ViewInject(R.id.blueConfirm)
		private ImageView blueConfirm;
		@ViewInject(R.id.area)
		private TextView area;
		@ViewInject(R.id.price)
		private TextView price;
		@ViewInject(R.id.tvNickName)
		TextView tvNickName;
		@ViewInject(R.id.tvAge)
		TextView tvAge;

	}

	private Context mContext;
	private final LayoutInflater mInflater;

	private ArrayList<UserBean> datas;
	/**
	 * Shows the default user icon while loading, for an empty URI and on failure, caches in memory
	 * and on disk, and rounds corners with radius 90.
	 */
	DisplayImageOptions options;

	public CoachCollectionAdapter(Context context) {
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
	 * Clears without notifying and leaves the single notify to addData, so the list redraws once.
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
			view = mInflater.inflate(R.layout.coach_collection_item, null);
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
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first; without this the icon would not show.
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.man);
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
		// GONE rather than left as is, so a recycled row does not keep a previous coach's badge.
		if (userBean.getIsBlue() == 1) {
			holder.blueConfirm.setVisibility(View.VISIBLE);
		} else {
			holder.blueConfirm.setVisibility(View.GONE);
		}
		holder.area.setText(userBean.getNativePlace());


		// With a null or empty avatar no load starts; the row shows the empty-URI image instead of
		// a recycled row's avatar.
		if (userBean.getAvatar() != null && !userBean.getAvatar().equals("")) {
			ImageLoader.getInstance().displayImage(userBean.getAvatar(),
					holder.coachHeadPortrait, options);
		} else {
			ImageLoader.getInstance().displayImage(null, holder.coachHeadPortrait, options);
		}
		return view;
	}
}
