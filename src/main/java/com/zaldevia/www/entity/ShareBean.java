/*
 * Holds a share address in one private string field.
 */
package com.zaldevia.www.entity;

/**
 * 分享信息
 */
public class ShareBean {

    private String shareUrl; // 分享地址
}
