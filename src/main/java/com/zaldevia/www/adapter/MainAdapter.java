/*
 * Builds the main coach list: each row shows a coach's avatar, category icon, gender, nickname,
 * current and original price, favorite count, an optional distance from the device and up to two
 * photos. Rows are bound from mListData by position and reuse child views through a ViewHolder in
 * the view tag, so each bind resets images and visibility that a recycled row may carry. Distance
 * needs both the coach's coordinates and the shared PublicDao.location. Tapping either photo or
 * the row opens CoachEmotionActivity with that coach's id, and photo taps also log a click_image
 * analytics event.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geekbean.android.options.GB_ImageCacheType;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.umeng.analytics.MobclickAgent;
import com.zaldevia.www.CoachEmotionActivity;
import com.zaldevia.www.R;
import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.entity.UserBean;
import com.zaldevia.www.global.MapUtils;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.User;

import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends BaseAdapter
{
	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<UserBean> mListData;


	public MainAdapter(Activity activity)
	{
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(activity);
		this.mListData = new ArrayList<UserBean>();
	}


	@Override
	public Object getItem(int position)
	{
		return null;
	}
	
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// The bean is read before the view is prepared and must be non-null, as its getters are
		// called unconditionally below.
		final UserBean bean = mListData.get(position);
		
		if ( convertView == null )
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cell_main, null);
			
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.category = (ImageView) convertView.findViewById(R.id.category);
			holder.gender = (ImageView) convertView.findViewById(R.id.gender);
			holder.location = (ImageView) convertView.findViewById(R.id.location);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.price_original = (TextView) convertView.findViewById(R.id.price_original);
			holder.price_now = (TextView) convertView.findViewById(R.id.price_now);
			holder.left = (ImageView) convertView.findViewById(R.id.left);
			holder.right = (ImageView) convertView.findViewById(R.id.right);
			holder.favorite_icon = (ImageView) convertView.findViewById(R.id.favorite_icon);
			holder.favorite_text = (TextView) convertView.findViewById(R.id.favorite_text);	
			holder.image = (RelativeLayout) convertView.findViewById(R.id.image);
			
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// The photo strip's height is 0.66 of the left photo's layout width, so a width of 300 px
		// gives 198 px; it is set on every bind so recycled rows get it too.
		holder.image.getLayoutParams().height = (int) (holder.left.getLayoutParams().width * 0.66);
		
		boolean hasLocation = false;
		
		// Distance shows only when both coordinate strings are non-blank and a device location is
		// known; a coordinate that is not numeric makes Double.valueOf throw.
		if(	GB_ToolUtils.isNotBlank(bean.getLatitude()) &&
			GB_ToolUtils.isNotBlank(bean.getLongitude()) &&
			GB_ToolUtils.isNotNull(PublicDao.location) )
		{
			hasLocation = true;
		}
				
		holder.location.setVisibility(hasLocation?View.VISIBLE:View.GONE);
		holder.distance.setVisibility(hasLocation?View.VISIBLE:View.GONE);
		
		if(hasLocation)
		{
			holder.distance.setText(MapUtils.getDistance(Double.valueOf(bean.getLatitude()),Double.valueOf(bean.getLongitude()),PublicDao.location.getLatitude(),PublicDao.location.getLongitude())+"km");
		}
				
		// Cleared first so a recycled row does not show the previous coach's avatar or category
		// while the new images load.
		holder.icon.setImageBitmap(null);
		holder.category.setImageBitmap(null);
		
		GB_NetWorkUtils.loadImage(bean.getAvatar(), holder.icon, GB_ImageCacheType.GB_ImageCacheTypeAll,null,(int)bean.getId());		
		// The category id is turned into an int through its string form, which throws if that text
		// is not an integer in int range.
		GB_NetWorkUtils.loadImage(bean.getCoachType().getImage(), holder.category, GB_ImageCacheType.GB_ImageCacheTypeAll,null,Integer.valueOf(bean.getCoachType().getId().toString()));
		
		// With no gender the icon is hidden; otherwise User.isMale picks the male or female icon.
		if (GB_ToolUtils.isNull(bean.getGender()))
		{
			holder.gender.setVisibility(View.GONE);
			
		}
		else
		{
			holder.gender.setVisibility(View.VISIBLE);
			holder.gender.setImageResource(User.isMale(bean.getGender())?R.drawable.icon_main_male:R.drawable.icon_main_female);
		}
		
		holder.nickname.setText(bean.getNickname());		
		holder.price_now.setText("¥"+Response.getCurrentPrice(bean.getPrice()));
		holder.price_original.setText("原价：¥"+Response.getCurrentPrice(bean.getOldPrice()));
		holder.price_original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		// Both photo slots are reset before filling because the row may come from a coach with
		// more photos. The loop puts photo 0 on the left and photo 1 on the right, then stops:
		// with three photos the third is not shown, and with one photo the right slot stays
		// invisible but keeps its space.
		if (!GB_ToolUtils.isBlank(bean.getPhotos()))
		{
			holder.image.setVisibility(View.VISIBLE);
			holder.left.setImageBitmap(null);
			holder.right.setImageBitmap(null);
			holder.left.setVisibility(View.INVISIBLE);
			holder.right.setVisibility(View.INVISIBLE);
			holder.left.setOnClickListener(null);
			holder.right.setOnClickListener(null);
			
			for(int i=0;i<bean.getPhotos().size();i++)
			{
				if(i==0)
				{
					holder.left.setVisibility(View.VISIBLE);
					GB_NetWorkUtils.loadImage(bean.getPhotos().get(i).getUrl(), holder.left, GB_ImageCacheType.GB_ImageCacheTypeAll,null,(int)bean.getId());
				}
				
				if(i==1)
				{
					holder.right.setVisibility(View.VISIBLE);
					// The right photo passes the negated coach id where the left photo passes the
					// id itself, so the two calls differ in that argument.
					GB_NetWorkUtils.loadImage(bean.getPhotos().get(i).getUrl(), holder.right, GB_ImageCacheType.GB_ImageCacheTypeAll,null,(int)bean.getId()*-1);
					break;
				}
			}
		}
		else
		{
			holder.image.setVisibility(View.GONE);
		}
		
		// Both photos open the same screen as the row itself, logging the analytics event first.
		holder.left.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(mActivity, "click_image");
				final Intent intent = new Intent(mActivity,CoachEmotionActivity.class);
				intent.putExtra(mActivity.getString(R.string.tag_arg_1), bean.getId());
				mActivity.startActivity(intent);				
			}
		});
		
		holder.right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(mActivity, "click_image");
				final Intent intent = new Intent(mActivity,CoachEmotionActivity.class);
				intent.putExtra(mActivity.getString(R.string.tag_arg_1), bean.getId());
				mActivity.startActivity(intent);				
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Intent intent = new Intent(mActivity,CoachEmotionActivity.class);
				intent.putExtra(mActivity.getString(R.string.tag_arg_1), bean.getId());
				mActivity.startActivity(intent);				
			}
		});

		// collection count
		holder.favorite_icon.setImageResource(R.drawable.icon_main_did_favorite);
		// The icon is always the favorited one; only the count text changes per coach.
		holder.favorite_text.setText(bean.getCollectionCount()+"");
		
		return convertView;
	}
	
	@Override
	public int getCount()
	{
		return mListData.size();
	}
	
	
	public List<UserBean> getmListData()
	{
		return mListData;
	}

	
	public void setmListData(List<UserBean> mListData)
	{
		// Stored as given, with no null check; getCount calls size() on it, so it must not be
		// null, and notifyDataSetChanged is needed to redraw.
		this.mListData = mListData;
	}
	
	
	public final class ViewHolder	
	{
		public ImageView left;
		public ImageView right;
		public ImageView icon;
		public ImageView category;
		public ImageView gender;
		public TextView nickname;
		public ImageView location;
		public TextView distance;
		public TextView price_original;
		public TextView price_now;
		public ImageView favorite_icon;
		public TextView favorite_text;	
		public RelativeLayout image;
	}
}
