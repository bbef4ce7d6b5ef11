/*
 * Profile record used both for the signed-in user and for coaches in lists: identity, descriptive
 * text, coach category, pricing, coordinates and album photos. All server-side fields are
 * read-only here. Only the two local avatar fields have setters, so they are the bean's sole
 * mutable state.
 */
package com.zaldevia.www.entity;

import android.graphics.Bitmap;
import java.io.File;
import java.util.List;

/**
 * 用户（登录用户，及列表里的教练）
 */
public class UserBean {

    /**
     * Primitive, so an absent id reads as 0 rather than null.
     */
    private long id; // 用户ID
    private String nickname; // 昵称
    private String avatar; // 头像地址
    private String phone; // 手机号
    /**
     * Boxed, so gender and age can be null when not supplied; unbox them only after a null check.
     */
    private Integer gender; // 性别：1 男
    private Integer age; // 年龄
    private String nativePlace; // 籍贯
    private String labels; // 个人标签
    private String sportsExperiences; // 运动经历
    private String certificate; // 证书
    private String profile; // 简介
    private String services; // 特色服务
    private CategoryBean coachType; // 教练品类
    /**
     * Primitive int, so a missing flag reads as 0, the same as not verified.
     */
    private int isBlue; // 蓝V认证：1 是
    /**
     * Both prices are boxed Doubles and may be null, so check them before unboxing or formatting.
     */
    private Double price; // 现价
    private Double oldPrice; // 原价
    /**
     * Coordinates are strings and must be parsed to double before use with MapUtils.getDistance,
     * which takes doubles.
     */
    private String latitude; // 纬度
    private String longitude; // 经度
    private int collectionCount; // 被收藏数
    private List<UserPhotoBean> photos; // 相册
    /**
     * transient keeps these locally produced avatar objects out of serialized forms of the bean.
     */
    private transient Bitmap headPortrait; // 头像图（本地，不来自接口）
    private transient File headPortraitFile; // 头像裁剪文件（本地，不来自接口）

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getGender() {
        return gender;
    }

    public Integer getAge() {
        return age;
    }

    public String getNativePlace() {
        return nativePlace;
    }

    public String getLabels() {
        return labels;
    }

    public String getSportsExperiences() {
        return sportsExperiences;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getProfile() {
        return profile;
    }

    public String getServices() {
        return services;
    }

    public CategoryBean getCoachType() {
        return coachType;
    }

    public int getIsBlue() {
        return isBlue;
    }

    public Double getPrice() {
        return price;
    }

    public Double getOldPrice() {
        return oldPrice;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public List<UserPhotoBean> getPhotos() {
        return photos;
    }

    public Bitmap getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(Bitmap headPortrait) {
        this.headPortrait = headPortrait;
    }

    public File getHeadPortraitFile() {
        return headPortraitFile;
    }

    public void setHeadPortraitFile(File headPortraitFile) {
        this.headPortraitFile = headPortraitFile;
    }
}
