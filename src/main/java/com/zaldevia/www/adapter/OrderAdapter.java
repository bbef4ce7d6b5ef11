/*
 * Lists OrderBean items as cell_order rows showing coach nickname, course name, price, creation
 * time and a coloured state label. Tapping a row opens OrderDetailActivity for that order and
 * expects a result back. The list starts empty and is replaced whole through setmListData, which
 * the caller uses before notifying the list.
 */
package com.zaldevia.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvalor.stat.ZhugeSDK;
import com.geekbean.android.utils.GB_DateUtils;
import com.zaldevia.www.OrderDetailActivity;
import com.zaldevia.www.R;
import com.zaldevia.www.entity.OrderBean;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.Response;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private List<OrderBean> mListData;
	private LayoutInflater mInflater;
	private Activity mActivity;

	public OrderAdapter(Activity activity) {
		this.mInflater = LayoutInflater.from(activity);
		this.mListData = new ArrayList<OrderBean>();
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return mListData.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Reuses recycled rows through the ViewHolder kept in the tag, inflating only when none is
		// available.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cell_order, null);
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.state = (TextView) convertView.findViewById(R.id.state);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 资源
		final OrderBean bean = mListData.get(position);

		// A missing coach, course or state object yields empty text instead of a
		// NullPointerException.
		viewHolder.nickname.setText(((bean.getCoach() != null) ? bean.getCoach().getNickname() : "") + "");
		viewHolder.title.setText(((bean.getCourse() != null) ? bean.getCourse().getName() : "") + "");
		viewHolder.price.setText("¥" + Response.getCurrentPrice(bean.getTotalFee()));
		// Formats createTime as month-day and 24-hour time, for example "03-14 09:05".
		viewHolder.time.setText(GB_DateUtils.getStringByFormat("MM-dd HH:mm", bean.getCreateTime()));
		viewHolder.state.setText(((bean.getOrderState() != null) ? bean.getOrderState().getName() : "") + "");
		if (bean.getOrderState() != null) {
			// The state colour is stored without a leading '#', so one is added before parsing;
			// "FF6600" becomes "#FF6600".
			viewHolder.state.setTextColor(Color.parseColor("#" + bean.getOrderState().getColor()));
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.onEvent(mActivity, "点击我的订单", null);
				Intent intent = new Intent(mActivity, OrderDetailActivity.class);
				// The order number travels under the tag_arg_1 string key. Starting for result
				// with Config.REQUEST_ORDER lets the hosting activity react when the detail screen
				// returns.
				intent.putExtra(mActivity.getString(R.string.tag_arg_1), bean.getOrderNo());
				mActivity.startActivityForResult(intent, Config.REQUEST_ORDER);
			}
		});
		return convertView;
	}

	public List<OrderBean> getmListData() {
		return mListData;
	}

	public void setmListData(List<OrderBean> mListData) {
		// Stores the list as given. getCount dereferences it, so callers must pass a non-null
		// list.
		this.mListData = mListData;
	}

	public final class ViewHolder {
		public TextView nickname;
		public TextView state;
		public TextView title;
		public TextView price;
		public TextView time;
	}
}
