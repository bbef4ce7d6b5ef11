/*
 * Pairs the good-comment rate, a float that reads 0 when unset, with the comment list model it was
 * computed for.
 */
package com.zaldevia.www.entity;

/**
 * 评论的好评率和列表数据
 */
public class CommentListBean {

    // 评论的好评率
    private float goodRate;
    // 评论对象
    private CommentListModel listModel;

    public void setGoodRate(float goodRate) {
        this.goodRate = goodRate;
    }

    public float getGoodRate() {
        return goodRate;
    }

    public void setListModel(CommentListModel listModel) {
        this.listModel = listModel;
    }

    public CommentListModel getListModel() {
        return listModel;
    }

}
