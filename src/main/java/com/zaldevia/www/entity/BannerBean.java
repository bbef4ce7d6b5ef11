/*
 * One home-page banner from the server. It holds the image, whether a tap opens a native page or
 * an h5 web page, and the target's title, URL or native parameters.
 */
package com.zaldevia.www.entity;

import java.util.ArrayList;

/**
 * 首页横幅
 */
public class BannerBean {

    private String img; // 图片地址
    private String type; // 类型：native 原生页面 / h5 网页
    private String ntype; // native 时的页面：coachlist 教练列表
    private String title; // 标题
    private String url; // h5 时的网页地址
    private ArrayList<ParamsBean> params; // native 时的参数

    public String getImg() {
        return img;
    }

    public String getType() {
        return type;
    }

    public String getNtype() {
        return ntype;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<ParamsBean> getParams() {
        return params;
    }
}
