/*
 * Lists running records, one row each with the activity kind and distance, the duration and the
 * formatted record time. getView reads the records list by position, and rows reuse their text
 * views through a ViewHolder kept in the view tag.
 */
package com.zaldevia.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevia.www.R;
import com.zaldevia.www.entity.RunningRecordBean;
import com.zaldevia.www.utils.DateUtils;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

	private ArrayList<RunningRecordBean> recordList;
	private LayoutInflater inflater;

	public HistoryAdapter(Context context, ArrayList<RunningRecordBean> recordList) {
		this.inflater = LayoutInflater.from(context);
		// Kept by reference and must not be null, since getCount calls size() on it.
		this.recordList = recordList;
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	@Override
	public Object getItem(int position) {
		return recordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_history_record_list_item, null);
			viewHolder.tvDistance = (TextView) convertView
					.findViewById(R.id.history_record_tv_distance);
			viewHolder.tvDurationTime = (TextView) convertView
					.findViewById(R.id.history_record_tv_duration_time);
			viewHolder.tvDateTime = (TextView) convertView
					.findViewById(R.id.history_record_tv_date_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Selected type 1 is labelled walking/running and every other value cycling; either way
		// the mileage is followed by a kilometre unit, so 3.5 shows as the label, a dash, then 3.5
		// km.
		if (1 == recordList.get(position).recordCurrentSelectedType) {
			viewHolder.tvDistance.setText("步行/跑步 - "
					+ recordList.get(position).recordMileage + "公里");
		} else {
			viewHolder.tvDistance.setText("骑行 - "
					+ recordList.get(position).recordMileage + "公里");
		}
		// The duration is shown as stored, after its label, with no formatting.
		viewHolder.tvDurationTime.setText("持续时间: "
				+ recordList.get(position).recordDuration);
		viewHolder.tvDateTime.setText(DateUtils.dateFormater
				.format(recordList.get(position).recordTime));//转换成常规的时间格式
		return convertView;
	}

	static class ViewHolder {

		TextView tvDistance, tvDurationTime, tvDateTime;

	}

}
