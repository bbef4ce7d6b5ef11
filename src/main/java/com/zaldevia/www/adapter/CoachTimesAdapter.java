/*
 * Shows one day's hourly availability for a coach. notifyData(day) looks that day up in the
 * caller's Hashtable and rebuilds twelve slots, hours 10 through 21, copying a matching record's
 * state or marking the slot 0. getView renders each slot as a new TextView showing the hour and a
 * free or busy label. Before any known day is passed the list is empty, and an unknown day leaves
 * the previous slots.
 */
package com.zaldevia.www.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.geekbean.android.utils.GB_DateUtils;
import com.zaldevia.www.R;
import com.zaldevia.www.entity.CoachTimesBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CoachTimesAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Records keyed by day string; the table is the caller's, so later changes to it are seen on
	 * the next notifyData.
	 */
	private Hashtable<String, List<CoachTimesBean>> coachTimesRecord;
	List<CoachTimesBean> dayCoachTimesBeans = new ArrayList<CoachTimesBean>();

	public CoachTimesAdapter(Context context,
			Hashtable<String, List<CoachTimesBean>> coachTimesRecord) {
		this.context = context;
		this.coachTimesRecord = coachTimesRecord;
	}

	public void notifyData(String day) {

		if (coachTimesRecord != null && coachTimesRecord.containsKey(day)) {
			dayCoachTimesBeans.clear();
			List<CoachTimesBean> list = coachTimesRecord.get(day);
			// Hours 10 to 21 inclusive, so always twelve slots.
			for (int i = 10; i < 22; i++) {
				CoachTimesBean item = new CoachTimesBean();
				item.setHour(i);
				boolean isHas = false;
				CoachTimesBean t = null;
				for (CoachTimesBean coachTimeBean : list) {
					// Matches by the record time's 24-hour hour: a time at 14:30 gives "14", which
					// fills slot 14; the first match wins.
					if (i == Integer.valueOf(getHour(coachTimeBean.getTime()))) {
						t = coachTimeBean;
						isHas = true;
						break;
					}
				}
				if (isHas){
					item.setState(t.getState());
					item.setTime(t.getTime());
					item.setDay(t.getDay());
				}else{
					// A slot with no record gets state 0, which getView shows as busy; its time
					// stays unset.
					item.setState(0);
					item.setDay(day);
				}
				
				dayCoachTimesBeans.add(item);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return dayCoachTimesBeans.size();
	}

	@Override
	public Object getItem(int pos) {
		return dayCoachTimesBeans.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final CoachTimesBean coachTimesBean = (CoachTimesBean) getItem(pos);
		// A new TextView on every call; convertView is ignored.
		TextView textView = new TextView(context);
		int hour = coachTimesBean.getHour();
		// Only state 1 counts as free; any other state uses the busy label and colour.
		String state = coachTimesBean.getState() == 1 ? "空闲" : "忙碌";
		textView.setText(hour + "点" + '\n' + state);
		if (coachTimesBean.getState() == 1)
			textView.setTextColor(context.getResources().getColor(
					R.color.coach_times_color));
		else
			textView.setTextColor(context.getResources().getColor(
					R.color.button_login_color));
		// Size is in sp, the padding in pixels.
		textView.setTextSize(17);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, 15, 0, 15);
		textView.setBackgroundColor(context.getResources().getColor(
				R.color.whiteColor));
		return textView;
	}

	/**
	 * The hour of the day, 00 to 23.
	 */
	private String getHour(long time) {
		return GB_DateUtils.getStringByFormat("HH", time);
	}
}
