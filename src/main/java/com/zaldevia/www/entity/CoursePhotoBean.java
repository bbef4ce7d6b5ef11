/*
 * One course photo, holding only its image URL.
 */
package com.zaldevia.www.entity;

/**
 * 课程图片
 */
public class CoursePhotoBean {

    private String url; // 地址

    public String getUrl() {
        return url;
    }
}
