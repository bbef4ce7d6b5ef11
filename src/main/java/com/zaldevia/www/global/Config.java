/*
 * Static app-wide constants for the channel, list page size and activity request codes, plus a
 * helper that reads the installed package's version code.
 */
package com.zaldevia.www.global;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 全局配置：渠道、分页大小、请求码
 */
public class Config {

    public static final String CHANNEL_ID = "zaldevia"; // 渠道（与 manifest 的 ZHUGE_CHANNEL 一致）

    /**
     * Number of items requested per page of list data.
     */
    public static final int PAGE_SIZE = 10; // 每页条数

    /**
     * Request codes must stay distinct so that result callbacks can tell which screen returned.
     */
    public static final int REQUEST_LOGIN_CODE = 20000;     // 登录（同 HomeActivity.LOGIN_INFO_REQUEST，主页据此刷新头部）
    public static final int REQUEST_COURSE = 1002;          // 课程详情
    public static final int REQUEST_ORDER = 1003;           // 订单详情
    public static final int REQUEST_TAKE_PHOTO_CODE = 1004; // 拍照
    public static final int REQUEST_GALLERY_CODE = 1005;    // 相册
    public static final int REQUEST_CUT_CODE = 1006;        // 裁剪

    /**
     * 当前安装包的版本号（versionCode）
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure yields 0, so any positive version code from elsewhere compares as
            // newer.
            return 0;
        }
    }
}
