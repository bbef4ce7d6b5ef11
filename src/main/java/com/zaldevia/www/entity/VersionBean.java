/*
 * Read-only description of an available update: package address, int version code, release notes
 * and a size already formatted as text.
 */
package com.zaldevia.www.entity;

/**
 * 新版本信息
 */
public class VersionBean {

    private String url; // 安装包地址
    private int vcode; // 版本号
    private String vdesc; // 更新说明
    private String size; // 安装包大小

    public String getUrl() {
        return url;
    }

    public int getVcode() {
        return vcode;
    }

    public String getVdesc() {
        return vdesc;
    }

    public String getSize() {
        return size;
    }
}
