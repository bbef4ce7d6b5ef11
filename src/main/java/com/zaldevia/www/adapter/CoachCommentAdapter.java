/*
 * Lists the comments on one coach, optionally topped by that coach's details. When a coach bean is
 * set, position 0 is an info row, position 1 a fixed header and every later position a comment
 * shifted back by two. Without a coach the rows are only comments. getView inflates a fresh layout
 * on each call and fills it through a local holder, loading images with GB_NetWorkUtils. The
 * setters do not notify, so callers refresh the list after setting the coach or the comments.
 */
package com.zaldevia.www.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geekbean.android.options.GB_Alignment;
import com.geekbean.android.options.GB_ImageCacheType;
import com.geekbean.android.utils.GB_DateUtils;
import com.geekbean.android.utils.GB_DeviceUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_SecurityUtils;
import com.geekbean.android.utils.GB_StringUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.zaldevia.www.R;
import com.zaldevia.www.entity.CoachBean;
import com.zaldevia.www.entity.CoachCommentBean;
import com.zaldevia.www.entity.CoachCommentPhotoBean;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.User;

import java.util.ArrayList;
import java.util.List;

public class CoachCommentAdapter extends BaseAdapter {

    private List<CoachCommentBean> mListData;
    private LayoutInflater mInflater;
    private Activity mActivity;

    /**
     * Whether this is blank decides the row layout: count, view types and the position shift all
     * depend on it.
     */
    private CoachBean mCoachBean;


    public CoachCommentAdapter(Activity activity) {
        this.mInflater = LayoutInflater.from(activity);
        this.mListData = new ArrayList<CoachCommentBean>();
        this.mActivity = activity;
    }


    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return: 0, 1 and 2 with a coach, only 0
        // without.
        return GB_ToolUtils.isBlank(mCoachBean) ? 1 : 3;
    }

    @Override
    public int getCount() {
        // The coach adds two rows; with 5 comments and a coach the list has 7 rows.
        return mListData.size() + (GB_ToolUtils.isBlank(mCoachBean) ? 0 : 2);
    }

    /**
     * 0 is a comment, 1 the coach info and 2 the section header, within getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        if (GB_ToolUtils.isNotBlank(mCoachBean)) {
            if (position == 0) {
                return 1;
            }
            if (position == 1) {
                return 2;
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not reached through getItem; getView reads mListData directly, and null is
        // returned for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Stays null for the header type, which returns before the holder is used.
        ViewHolder holder = null;
        int type = getItemViewType(position);

        // Every branch inflates a new layout and ignores convertView, so rows are never reused;
        // this also means the photo container starts empty each time.
        switch (type) {
            case 1:
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.cell_coach_comment_info, null);
                holder.info_avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.gender = (ImageView) convertView.findViewById(R.id.gender);
                holder.info_nickname = (TextView) convertView.findViewById(R.id.nickname);
                holder.haoping = (TextView) convertView.findViewById(R.id.haoping);
                holder.zhicheng = (TextView) convertView.findViewById(R.id.zhicheng);
                break;
            case 2:
                convertView = mInflater.inflate(R.layout.cell_coach_comment_header, null);
                return convertView;
            case 0:
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.cell_coach_comment_content, null);
                holder.content_avatar = (ImageView) convertView.findViewById(R.id.content_avatar);
                holder.content_nickname = (TextView) convertView.findViewById(R.id.content_nickname);
                holder.comment = (TextView) convertView.findViewById(R.id.comment);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.photos = (LinearLayout) convertView.findViewById(R.id.photos);
                break;
            default:
                break;
        }

        if (GB_ToolUtils.isNotBlank(mCoachBean)){
            if (position == 0){
                GB_NetWorkUtils.loadImage(mCoachBean.getAvatar(), holder.info_avatar, GB_ImageCacheType.GB_ImageCacheTypeAll, null, position);
                // User.isMale on the coach's gender picks the male or female icon.
                holder.gender.setImageResource(User.isMale(mCoachBean.getGender()) ? R.drawable.icon_main_male : R.drawable.icon_main_female);
                holder.info_nickname.setText(mCoachBean.getNickname());
                holder.zhicheng.setText(mCoachBean.getLabels());
                // Favourable rate appended after a fixed label.
                holder.haoping.setText("好评率：" + mCoachBean.getFavRate());
                return convertView;
            } else if (position == 1){
                return convertView;
            }else{
                // Maps the list position to the comment index: position 2 becomes comment 0,
                // position 6 comment 4.
                position = position - 2;
            }

        }

        CoachCommentBean bean = mListData.get(position);

        GB_NetWorkUtils.loadImage(bean.getUser().getAvatar(), holder.content_avatar, GB_ImageCacheType.GB_ImageCacheTypeAll, null, position);

        String nickname = bean.getUser().getNickname();
        // A blank nickname falls back to the commenter's phone, masked by GB_SecurityUtils with
        // length 6 and centre alignment.
        if (GB_StringUtils.isBlank(nickname)) {
            nickname = GB_SecurityUtils.getMaskString(bean.getUser().getPhone(), 6, GB_Alignment.GB_AlignmentCenter);
        }
        // Nickname and the comment's creation time as yyyy-MM-dd share one line.
        holder.content_nickname.setText(nickname + " " + GB_DateUtils.getStringByFormat("yyyy-MM-dd", bean.getCreateTime()));
        // Response.getCurrentComment turns the comment's type into the text shown.
        holder.comment.setText(Response.getCurrentComment(bean.getType()));

        holder.content.setText(bean.getComment());

        // With no photos the container is hidden; otherwise each photo gets a 40 dp square,
        // centre-cropped view with a 5 dp left margin.
        if (GB_ToolUtils.isBlank(bean.getPhotos())) {
            holder.photos.setVisibility(View.GONE);
        } else {
            holder.photos.setVisibility(View.VISIBLE);
            for (CoachCommentPhotoBean b : bean.getPhotos()) {
                ImageView iv = new ImageView(mActivity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(GB_DeviceUtils.dp2px(mActivity, 40), GB_DeviceUtils.dp2px(mActivity, 40));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                lp.setMargins(GB_DeviceUtils.dp2px(mActivity, 5), 0, 0, 0);
                // Views are only ever added here, which works because the container comes from a
                // freshly inflated layout.
                holder.photos.addView(iv, lp);

                // The photo's id, cast to int, is passed where the row image calls pass the
                // position.
                GB_NetWorkUtils.loadImage(b.getUrl(), iv, GB_ImageCacheType.GB_ImageCacheTypeAll, null, (int) b.getId());
            }
        }

        return convertView;
    }

    /**
     * One holder type for both row kinds: info rows fill only the first five fields, comment rows
     * only the last five.
     */
    public final class ViewHolder {
        //info
        public ImageView info_avatar;
        public ImageView gender;
        public TextView info_nickname;
        public TextView haoping;
        public TextView zhicheng;
        //content
        public ImageView content_avatar;
        public TextView content_nickname;
        public TextView comment;
        public TextView content;
        public LinearLayout photos;
    }

    public List<CoachCommentBean> getmListData() {
        return mListData;
    }

    public void setmListData(List<CoachCommentBean> mListData) {
        // A null list becomes an empty one, so getCount and mListData.get keep working.
        this.mListData = GB_ToolUtils.isNull(mListData) ? new ArrayList<CoachCommentBean>() : mListData;
    }

    public LayoutInflater getmInflater() {
        return mInflater;
    }

    public void setmInflater(LayoutInflater mInflater) {
        this.mInflater = mInflater;
    }

    public CoachBean getmCoachBean() {
        return mCoachBean;
    }

    /**
     * Only stores the coach; call notifyDataSetChanged after it, since the count and view types
     * change with it.
     */
    public void setmCoachBean(CoachBean mCoachBean) {
        this.mCoachBean = mCoachBean;
    }
}
