/*
 * Feeds a list of CommentBean rows into a ListView, showing for each the author's name, round
 * avatar, formatted time, a rating label and either a plain comment or a reply line. getView reads
 * the shared commentBeans list by position on every call, so the caller's list and this adapter
 * must stay in step. Rows reuse their child views through a ViewHolder kept in the view tag.
 * Tapping a row's reply area hands that commenter's user id to the ReplyCommentListener given at
 * construction.
 */
package com.zaldevia.www.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zaldevia.www.R;
import com.zaldevia.www.activity.fm.CoachDetailsFragment;
import com.zaldevia.www.entity.CommentBean;
import com.zaldevia.www.utils.DateUtils;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater layoutInflater;
	/**
	 * Held by reference: the adapter reads whatever the caller's list holds when it is asked, so
	 * notifyDataSetChanged is needed after the caller changes it.
	 */
	private ArrayList<CommentBean> commentBeans;
	private CoachDetailsFragment.ReplyCommentListener replyCommentListener;
	private DisplayImageOptions options;
	/**
	 * Id of the coach whose comments are listed; getView compares each comment's target user with
	 * it to choose the plain-comment or reply display.
	 */
	private long coachId;

	public CommentAdapter(Context context, CoachDetailsFragment.ReplyCommentListener replyCommentListener, ArrayList<CommentBean> commentBeans, long coachId) {
		this.mContext = context;
		this.commentBeans = commentBeans;
		this.replyCommentListener = replyCommentListener;
		this.coachId = coachId;
		layoutInflater = LayoutInflater.from(mContext);
		// One options object shared by every avatar: the default user icon stands in while
		// loading, for an empty URI and on failure, images are cached in memory and on disk, and
		// RoundedBitmapDisplayer draws them with a 90-pixel corner radius.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_user_default) // Loading
																	// image
				.showImageForEmptyUri(R.drawable.icon_user_default) // Empty URI
																	// image
				.showImageOnFail(R.drawable.icon_user_default) // Failing image
				.cacheInMemory(true) // enable memory cache
				.cacheOnDisk(true) // enable disk cache
				.considerExifParams(true) // for obtaining
											// ExifInterface
				.displayer(new RoundedBitmapDisplayer(90)).build();
	}

	@Override
	public int getCount() {
		Log.i("CommentAdapter--->>>commentBeans.size(): ", commentBeans.size()+"");
		return commentBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return commentBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its child views looked up once; a recycled row gets them back
		// from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.layout_comment_item_view, null);
			viewHolder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.layout_comment_iv_avatar_image);
			viewHolder.tvUsername = (TextView) convertView
					.findViewById(R.id.layout_comment_tv_user_name);
			viewHolder.tvCommentContent = (TextView) convertView
					.findViewById(R.id.layout_comment_tv_comment_content);
			viewHolder.tvReplyContent = (TextView) convertView
					.findViewById(R.id.layout_comment_tv_reply_content);
			viewHolder.tvCommentTime = (TextView) convertView
					.findViewById(R.id.layout_comment_tv_comment_time);
			viewHolder.llReplyContainer = (LinearLayout) convertView
					.findViewById(R.id.layout_comment_ll_add_reply_container);
			viewHolder.ivReplyIcon = (ImageView) convertView
					.findViewById(R.id.layout_comment_iv_reply_icon);
			viewHolder.tvReplyTitleName = (TextView) convertView
					.findViewById(R.id.layout_comment_tv_reply_title_name);
			viewHolder.tvCommentState = (TextView) convertView
					.findViewById(R.id.activity_detail_comment_tv_comment_state_value);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		
		viewHolder.tvUsername.setText(commentBeans.get(position)
				.getFromUserName());
		ImageLoader.getInstance().displayImage(
				commentBeans.get(position).getFromUserHeadImage(),
				viewHolder.ivAvatar, options);
		viewHolder.tvCommentTime.setText(DateUtils.commentFormater
				.format(commentBeans.get(position).getCreateTime()));// 转换成常规的时间格式

		// A comment aimed at the coach is shown as written; any other is shown as a reply. With
		// coachId 42, a comment to user 42 fills tvCommentContent, while one to user 7 fills
		// tvReplyContent with the reply prefix, user 7's name and the text.
		if (commentBeans.get(position).getToUserId() == coachId) {// 来自学员
			
			// Both visibilities are set in each branch because a recycled row may still show the
			// other view.
			viewHolder.tvCommentContent.setVisibility(View.VISIBLE);
			viewHolder.tvReplyContent.setVisibility(View.GONE);
			
			viewHolder.tvCommentContent.setText(commentBeans.get(position).getComment());		
		} else {// 来自於教练
			viewHolder.tvReplyContent.setVisibility(View.VISIBLE);
			viewHolder.tvCommentContent.setVisibility(View.GONE);
			viewHolder.tvReplyContent.setText("回复@"
					+ commentBeans.get(position).getToUserName() + ": "
					+ commentBeans.get(position).getComment());
		}
		// Types 0, 1 and 2 give the negative, neutral and positive review labels.
		if (commentBeans.get(position).getType() == 0) {
			viewHolder.tvCommentState.setText("差评");
		} else if (commentBeans.get(position).getType() == 1) {
			viewHolder.tvCommentState.setText("中评");
		} else if (commentBeans.get(position).getType() == 2) {
			viewHolder.tvCommentState.setText("好评");
		}
		// A new listener is attached on each bind so it captures this call's position; it passes
		// the commenter's fromUserId, not the coach id.
		viewHolder.llReplyContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				replyCommentListener.onReplyComment(commentBeans
						.get(position).getFromUserId());
			}
		});
		return convertView;
	}

	private class ViewHolder {

		ImageView ivAvatar, ivReplyIcon;

		TextView tvUsername, tvCommentContent, tvReplyContent,
				tvCommentTime, tvReplyTitleName, tvCommentState;

		LinearLayout llReplyContainer;
	}
}
