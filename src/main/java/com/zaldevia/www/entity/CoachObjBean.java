/*
 * The coach as nested in coach details: profile fields plus a list of courses, each with its own
 * bookable time slots.
 */
package com.zaldevia.www.entity;

import java.util.List;

/**
 * 教练详情里的教练
 */
public class CoachObjBean {

    private long id; // 教练的用户ID
    private String avatar; // 头像
    private String nickname; // 昵称
    private int gender; // 性别：1 男
    /**
     * age is an Integer, so an unknown age can stay null. gender is a primitive int and starts at
     * 0, which is not the male value 1.
     */
    private Integer age; // 年龄
    private String nativePlace; // 籍贯
    private String suitable; // 适合人群
    private String certificate; // 资质认证
    private List<CourseObjBean> courses; // 课程

    public long getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGender() {
        return gender;
    }

    public Integer getAge() {
        return age;
    }

    public String getNativePlace() {
        return nativePlace;
    }

    public String getSuitable() {
        return suitable;
    }

    public String getCertificate() {
        return certificate;
    }

    public List<CourseObjBean> getCourses() {
        return courses;
    }
}
