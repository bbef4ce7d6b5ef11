/*
 * Sets up the whole process and holds the profile of the logged-in user. onCreate starts the image
 * loader, the location client listener, statistics and push, then restores the saved user.
 * setUserInfo is called again from the login and profile flows, and it puts the portrait file path
 * on every UserBean it keeps. A fresh login starts an asynchronous portrait download; when it
 * finishes, 273 is posted to the handler that the main page registered.
 */
package com.zaldevia.www;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.geekbean.android.GB_GeekBeanStatic;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.entity.UserBean;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.BitmapUtils;
import com.zaldevia.www.utils.ExternalStorageCacheUtils;
import com.zaldevia.www.utils.Utils;
import com.zenvalor.stat.ZhugeSDK;

import java.io.File;

/**
 * 应用：初始化 GB 库、图片加载、百度定位、推送与统计，保存登录用户的信息和头像。
 */
public class MyApplication extends Application {

    /** 百度定位客户端，定位结果保存到 PublicDao.bdLocation */
    public LocationClient mLocationClient;

    private UserBean userInfo;
    /** 主页的 Handler，头像下载完成后发 273 刷新用户信息 */
    private Handler myHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        GB_GeekBeanStatic.welcomeToGeekBean(getPackageName(), this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        mLocationClient = new LocationClient(getApplicationContext());
        // A result replaces PublicDao.bdLocation only when it is non-null, so a missing fix keeps
        // the last stored position.
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    PublicDao.bdLocation = location;
                }
            }
        });

        ZhugeSDK.init(this);

        // 启动百度推送服务，登录、注册时推送的 id 已经就绪
        PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));

        // 已登录时取出用户信息并加载头像
        setUserInfo(User.getInfo(), User.isLogin());
    }

    public UserBean getUserInfo() {
        return userInfo;
    }

    /**
     * 保存用户信息。loadPortrait 为 true（登录、注册）时按头像地址重新下载头像；
     * 为 false（更新资料、退出）时沿用当前的头像。
     */
    public void setUserInfo(UserBean user, boolean loadPortrait) {
        UserBean old = userInfo;
        // A null user becomes an empty UserBean, so getUserInfo never returns null once onCreate
        // has run.
        userInfo = user != null ? user : new UserBean();
        userInfo.setHeadPortraitFile(getPortraitFile());
        // When no user is logged in, the portrait is neither downloaded nor copied over.
        if (!User.isLogin()) {
            return;
        }
        if (loadPortrait) {
            loadPortrait(userInfo);
        } else if (old != null) {
            userInfo.setHeadPortrait(old.getHeadPortrait());
        }
    }

    public void setMyHandler(Handler handler) {
        myHandler = handler;
    }

    /** 头像文件：裁剪后的头像保存在这里 */
    private File getPortraitFile() {
        File dir = new File(ExternalStorageCacheUtils.getExternalFilesDir(this), "headportrait");
        // The directory is created on every lookup, so it exists before a cropped portrait is
        // written into it.
        dir.mkdirs();
        return new File(dir, "portrait.jpg");
    }

    /** 用图片加载器下载头像，转圆形后放入用户信息 */
    private void loadPortrait(final UserBean user) {
        final String avatar = user.getAvatar();
        if (avatar == null || avatar.trim().length() == 0) {
            return;
        }
        ImageLoader.getInstance().loadImage(avatar, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                user.setHeadPortrait(BitmapUtils.toRoundBitmap(bitmap));
                // The bitmap is always set on the bean that started the download. The refresh
                // message goes out only if that bean is still the current one, so a download that
                // finishes after another setUserInfo call does not refresh the page.
                if (myHandler != null && user == userInfo) {
                    myHandler.sendEmptyMessage(273);
                }
            }
        });
    }
}
