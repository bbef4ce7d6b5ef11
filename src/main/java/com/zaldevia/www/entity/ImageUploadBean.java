/*
 * Result of an image upload, giving the URL where the uploaded image can be fetched.
 */
package com.zaldevia.www.entity;

/**
 * 图片上传的结果
 */
public class ImageUploadBean {

    private String url; // 上传后的地址

    public String getUrl() {
        return url;
    }
}
