/*
 * One page of comments plus the total page count, so a list can tell whether more pages remain.
 */
package com.zaldevia.www.entity;

import java.util.List;

/**
 * 评论分页数据
 */
public class CommentListModel {

    private int pageCount; // 总页数
    private List<CommentBean> list; // 评论

    public int getPageCount() {
        return pageCount;
    }

    public List<CommentBean> getList() {
        return list;
    }
}
