/*
 * Shows CourseBean courses as cells with poster, name, venue, current price and a struck-through
 * original price, and opens a course's detail screen when its cell is tapped. The list starts
 * empty and is replaced through setmListData, which swaps a null argument for an empty list, so
 * getCount never sees null. getView tolerates null entries by showing empty text and a zero price.
 * The detail screen is started for a result, so the hosting activity gets it back with request
 * code Config.REQUEST_COURSE.
 */
package com.zaldevia.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.geekbean.android.options.GB_ImageCacheType;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.zaldevia.www.CourseDetailActivity;
import com.zaldevia.www.R;
import com.zaldevia.www.entity.CourseBean;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.Response;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<CourseBean> mListData;

	public CourseAdapter(Activity activity) {
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(activity);
		this.mListData = new ArrayList<CourseBean>();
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
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cell_course, null);
			
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.price_old = (TextView) convertView.findViewById(R.id.price_old);
			holder.price_now = (TextView) convertView.findViewById(R.id.price_now);
			holder.has_venue = (TextView) convertView.findViewById(R.id.has_venue);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.venue_name = (TextView) convertView.findViewById(R.id.venue_name);

			convertView.setTag(holder);
		} 
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Entries may be null; each field below falls back to an empty string or a price of 0.
		final CourseBean bean = mListData.get(position);

		holder.name.setText(bean!=null?bean.getName():"");
		// Fixed label saying the price includes the venue fee.
		holder.has_venue.setText("（含场地费）");
		holder.venue_name.setText(bean!=null?bean.getVenues():"");
		holder.price_now.setText("¥"+Response.getCurrentPrice(bean!=null?bean.getPrice():0));
		holder.price_old.setText("原价：¥"+Response.getCurrentPrice(bean!=null?bean.getOldPrice():0));
		// Strike-through is OR-ed into the existing paint flags, so other flags are kept and
		// rebinding a recycled row leaves it unchanged.
		holder.price_old.getPaint().setFlags(holder.price_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// The poster loads only for a non-empty URL; otherwise the image is cleared so a recycled
		// row does not keep the previous course's poster.
		if(bean!=null && bean.getPosterImg()!=null && !bean.getPosterImg().equals(""))
		{
			GB_NetWorkUtils.loadImage(bean.getPosterImg(), holder.img, GB_ImageCacheType.GB_ImageCacheTypeAll);
		}
		else
		{
			holder.img.setImageDrawable(null);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Checked at click time because the row may be bound to a null entry.
				if (bean == null)
					return;
				Intent intent = new Intent(mActivity,CourseDetailActivity.class);
				// The course id travels under the key read from string resource tag_arg_1.
				intent.putExtra(mActivity.getString(R.string.tag_arg_1), bean.getId());
				mActivity.startActivityForResult(intent,Config.REQUEST_COURSE);
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	public List<CourseBean> getmListData() {
		return mListData;
	}

	public void setmListData(List<CourseBean> mListData) {
		// Replaces the list wholesale; notifyDataSetChanged is still needed for the view to
		// redraw.
		this.mListData = GB_ToolUtils.isNull(mListData) ? new ArrayList<CourseBean>() : mListData;
	}

	public final class ViewHolder 
	{
		public ImageView img;
		public TextView price_old;
		public TextView price_now;
		public TextView has_venue;
		public TextView name;
		public TextView venue_name;
	}
}
