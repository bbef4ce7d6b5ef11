/*
 * A course nested in coach details, priced per hour. Its slots are CoachTimesBean objects rather
 * than the CourseTimeBean that CourseBean uses.
 */
package com.zaldevia.www.entity;

import java.util.List;

/**
 * 教练详情里的课程
 */
public class CourseObjBean {

    private long id;
    private String name; // 名称
    private String introduce; // 授课方式
    private int isSiteFee; // 含场地费：1 是
    /**
     * Prices are nullable Double values, so a missing price stays null.
     */
    private Double price; // 现价（元/小时）
    private Double oldPrice; // 原价（元/小时）
    private String venues; // 授课地点，逗号分隔
    private List<CoachTimesBean> times; // 可预约时段

    public long getId() {
        return id;
    }

    public List<CoachTimesBean> getTimes() {
        return times;
    }

    public String getName() {
        return name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getIsSiteFee() {
        return isSiteFee;
    }

    public Double getPrice() {
        return price;
    }

    public Double getOldPrice() {
        return oldPrice;
    }

    public String getVenues() {
        return venues;
    }
}
