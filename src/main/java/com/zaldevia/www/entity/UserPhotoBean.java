/*
 * One album photo of a user or coach, holding just its image address.
 */
package com.zaldevia.www.entity;

/**
 * 用户（教练）相册图片
 */
public class UserPhotoBean {

    private String url; // 地址

    public String getUrl() {
        return url;
    }
}
