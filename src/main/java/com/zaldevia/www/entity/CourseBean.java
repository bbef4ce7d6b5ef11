/*
 * A course with its name, poster, prices, sales count, teaching mode, hours, venues, text
 * sections, photos and bookable slots.
 */
package com.zaldevia.www.entity;

import java.util.List;

/**
 * 课程
 */
public class CourseBean {

    private long id; // 课程ID
    private String name; // 名称
    private String posterImg; // 海报图
    /**
     * price and oldPrice are Double, so a missing value stays null. Unboxing it to a double in
     * that case would throw.
     */
    private Double price; // 现价
    private Double oldPrice; // 原价
    private int dealCount; // 成交量
    private int isSiteFee; // 含场地费：1 是
    private int type; // 授课：1 一对一，其他 一对多
    /**
     * courseTime is a string, so it must be parsed before any arithmetic.
     */
    private String courseTime; // 课时（小时）
    private String venues; // 场馆，逗号分隔
    private String introduce; // 介绍
    private String results; // 效果
    private List<CoursePhotoBean> photos; // 图片
    private List<CourseTimeBean> times; // 可约时段

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPosterImg() {
        return posterImg;
    }

    public Double getPrice() {
        return price;
    }

    public Double getOldPrice() {
        return oldPrice;
    }

    public int getDealCount() {
        return dealCount;
    }

    public int getIsSiteFee() {
        return isSiteFee;
    }

    public int getType() {
        return type;
    }

    public String getCourseTime() {
        return courseTime;
    }

    public String getVenues() {
        return venues;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getResults() {
        return results;
    }

    public List<CoursePhotoBean> getPhotos() {
        return photos;
    }

    public List<CourseTimeBean> getTimes() {
        return times;
    }
}
