/*
 * One time slot on a coach's calendar: the day, the hour, the slot time in milliseconds, and
 * whether it is free. It is the only bean here with setters, so slots can be built or changed in
 * code as well as read from data.
 */
package com.zaldevia.www.entity;

/**
 * 教练某天某小时的时段
 */
public class CoachTimesBean {

    private String day; // 日期
    private int hour; // 小时（10～21）
    private long time; // 时段时间（毫秒）
    private int state; // 状态：1 空闲，其他 忙碌

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
