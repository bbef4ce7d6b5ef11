/*
 * One bookable slot of a course: its time in milliseconds and a state where 1 marks it open.
 */
package com.zaldevia.www.entity;

/**
 * 课程的可约时段
 */
public class CourseTimeBean {

    private long time; // 时段时间（毫秒）
    private int state; // 状态：1 可约

    public long getTime() {
        return time;
    }

    public int getState() {
        return state;
    }
}
