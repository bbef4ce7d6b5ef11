/*
 * Shows a list of MessageBean items, one cell_message row each, with the message text and an icon
 * picked by its type. The list is empty until setmListData supplies one.
 */
package com.zaldevia.www.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.geekbean.android.utils.GB_ToolUtils;
import com.zaldevia.www.R;
import com.zaldevia.www.entity.MessageBean;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private List<MessageBean> mListData;
	private LayoutInflater mInflater;

	public MessageAdapter(Activity activity) {
		this.mInflater = LayoutInflater.from(activity);
		this.mListData = new ArrayList<MessageBean>();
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
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Reuses a recycled row through the ViewHolder stored in its tag. Views are inflated and
		// looked up only when there is nothing to recycle.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cell_message, null);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 资源
		MessageBean message = mListData.get(position);
		// A null entry shows empty text and gets the system icon. Only an mtype of exactly "order"
		// gets the order icon.
		viewHolder.content.setText(message != null ? message.getContent() : "");
		if (message != null && "order".equals(message.getMtype())) {
			viewHolder.img.setBackgroundResource(R.drawable.message_order);
		} else {
			viewHolder.img.setBackgroundResource(R.drawable.message_system);
		}
		return convertView;
	}

	public List<MessageBean> getmListData() {
		return mListData;
	}

	public void setmListData(List<MessageBean> mListData) {
		// A null list is swapped for an empty one, so getCount and getView never dereference null.
		this.mListData = GB_ToolUtils.isNull(mListData) ? new ArrayList<MessageBean>() : mListData;
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView content;
		public TextView createtime;
	}
}
