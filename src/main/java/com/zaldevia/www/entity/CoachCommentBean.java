/*
 * One review of a coach: the reviewer, the time in milliseconds, the rating level, the text and
 * attached photos. The three rating levels match the three counts in CoachCommentInfo.
 */
package com.zaldevia.www.entity;

import java.util.List;

/**
 * 教练的评价
 */
public class CoachCommentBean {

    private UserBean user; // 评价人
    private long createTime; // 评价时间（毫秒）
    private int type; // 等级：0 差评 / 1 中评 / 2 好评
    private String comment; // 内容
    private List<CoachCommentPhotoBean> photos; // 图片

    public UserBean getUser() {
        return user;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }

    public String getComment() {
        return comment;
    }

    public List<CoachCommentPhotoBean> getPhotos() {
        return photos;
    }
}
