/*
 * One photo attached to a review, with its id and image URL.
 */
package com.zaldevia.www.entity;

/**
 * 评价图片
 */
public class CoachCommentPhotoBean {

    private long id; // 图片ID
    private String url; // 地址

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
