package com.zaldevia.www.entity;

/**
 * 订单评价图片：与教练评价图片相同（id、url）
 */
public class OrderCommentPhotoBean extends CoachCommentPhotoBean {
}
