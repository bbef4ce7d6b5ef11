/*
 * Read-only record of an order review: a rating level, the review text and the attached photos,
 * all exposed through getters with no setters.
 */
package com.zaldevia.www.entity;

import java.util.List;

/**
 * 订单的评价
 */
public class OrderCommentBean {

    private Integer type; // 等级：0 差评 / 1 中评 / 2 好评
    private String comment; // 内容
    private List<OrderCommentPhotoBean> photos; // 图片

    public Integer getType() {
        return type;
    }

    public String getComment() {
        return comment;
    }

    public List<OrderCommentPhotoBean> getPhotos() {
        return photos;
    }
}
