/*
 * Counts a coach's reviews by rating level, using the same three levels as CoachCommentBean.type.
 */
package com.zaldevia.www.entity;

/**
 * 教练的评价统计
 */
public class CoachCommentInfo {

    private int goodCount; // 好评数
    private int middleCount; // 中评数
    private int badCount; // 差评数

    public int getGoodCount() {
        return goodCount;
    }

    public int getMiddleCount() {
        return middleCount;
    }

    public int getBadCount() {
        return badCount;
    }
}
