/*
 * Main screen: a content area with a slide-out menu, a login/register row or the user's avatar and
 * nickname, a background version check and periodic location updates. onCreate injects the views
 * and gives myHandler to the application object. It then shows the login state, checks for updates
 * and starts the location client. Menu clicks close the menu and open the target screen 300 ms
 * later, through the private startActivity overloads. Entries that need a login send a logged-out
 * user to EntranceActivity with LOGIN_INFO_REQUEST instead. onActivityResult reacts to each pair
 * of request code and result code by refreshing the user info, showing a prompt, relaunching this
 * screen, or logging out.
 */
package com.zaldevia.www.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.zenvalor.stat.ZhugeSDK;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnDownLoadListener;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_JsonUtils;
import com.geekbean.android.utils.GB_NetWorkUtils;
import com.geekbean.android.utils.GB_StringUtils;
import com.geekbean.android.utils.GB_ToolUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.zaldevia.www.MyApplication;
import com.zaldevia.www.PedometerActivity;
import com.zaldevia.www.R;
import com.zaldevia.www.activity.fm.HomeFragment;
import com.zaldevia.www.dao.PublicDao;
import com.zaldevia.www.entity.UserBean;
import com.zaldevia.www.entity.VersionBean;
import com.zaldevia.www.global.Config;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.DialogTools;
import com.zaldevia.www.utils.HttpUtils;
import com.zaldevia.www.widget.SlideMenuView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 主页
 */
@ContentView(R.layout.layout_home)
public class HomeActivity extends FragmentActivity implements HomeFragment.ICheckSlideMenu {
    /**
     * Request codes are passed to startActivityForResult, and result codes are set by the child
     * screens. onActivityResult acts only on the request/result pairs it lists.
     */
    public final static int BASIC_INFO_REQUEST = 10000;
    public final static int LOGIN_INFO_REQUEST = 20000;
    public final static int LOGIN_INFO_RESULT = 20001;
    public final static int SETTING_INFO_REQUEST = 30000;
    public final static int REGISTER_INFO_RESULT = 30001;

    public final static int RESTART_LOGIN_RESULT = 30002;
    /**
     * Same value as REGISTER_INFO_RESULT. onActivityResult tells the two apart only by the request
     * code: LOGIN_INFO_REQUEST means registration, SETTING_INFO_REQUEST means quit.
     */
    public final static int QUIT_INFO_RESULT = 30001;
    public final static int FEEDBACK_REQUEST = 40000;
    /**
     * Set by FeedBackActivity when the server reports code 0.
     */
    public final static int FEEDBACK_RESULT = 40001;
    @ViewInject(R.id.headPortrait)
    ImageView headPortrait;
    @ViewInject(R.id.nikeName)
    TextView nikeName;
    @ViewInject(R.id.slideMenuView)
    SlideMenuView slideMenuView;

    @ViewInject(R.id.layLoginRegister)
    LinearLayout layLoginRegister;
    @ViewInject(R.id.layHeadPortrait)
    LinearLayout layHeadPortrait;
    @ViewInject(R.id.title)
    TextView title;


    DialogTools dialogTools=new DialogTools();

    //百度定位
    private  LocationClient mLocationClient;
    //定位模式与返回的坐标类型
    private LocationMode tempMode = LocationMode.Hight_Accuracy;
    /**
     * Coordinate type string handed to setCoorType in InitLocation.
     */
    private String tempcoor = "gcj02";
    //点击返回处理
    private int backPressCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this before the content view is set, and ViewUtils.inject sets it from
        // @ContentView, so the order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);
        PublicDao.fActivity=this;
        //获取百度定位客户端
        mLocationClient=((MyApplication)getApplication()).mLocationClient;
        //友盟配置渠道
        AnalyticsConfig.setChannel(Config.CHANNEL_ID);
        MobclickAgent.updateOnlineConfig(this);

        title.setText(getString(R.string.app_name));

        ((MyApplication) getApplication()).setMyHandler(myHandler);

        // Runs after the handler is given to the application object, so a 273 message can later
        // refresh the same views.
        showUserInfo();

        //检查更新
        checkVersion();

        //开启定位
        InitLocation();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * 显示用户信息
     */
    private void showUserInfo() {
        // When logged in, the bean from the application is used directly, so getUserInfo must
        // return non-null whenever User.isLogin is true.
        boolean isLogin = User.isLogin();
        if (isLogin) {
            // The row visibility changes when the handler processes this message, after this
            // method returns; the nickname and avatar are set right away.
            myHandler.sendEmptyMessage(546);

            UserBean userBean = ((MyApplication) getApplication()).getUserInfo();
            nikeName.setText(userBean.getNickname());
            headPortrait.setImageBitmap(userBean.getHeadPortrait());
        } else {
            myHandler.sendEmptyMessage(819);
        }
    }

    /**
     * 819 shows the login/register row and hides the avatar, 546 does the opposite, and 273
     * re-reads the login state through showUserInfo.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 未登陆
                case 819:
                    layLoginRegister.setVisibility(View.VISIBLE);
                    layHeadPortrait.setVisibility(View.GONE);
                    break;
                // 已登陆，显示登录用户信息
                case 546:
                    layLoginRegister.setVisibility(View.GONE);
                    layHeadPortrait.setVisibility(View.VISIBLE);
                    break;
                // 刷新用户信息
                case 273:
                    showUserInfo();
                    break;
            }

        }
    };

    /**
     * 切换菜单
     *
     * @param v
     */
    @OnClick(R.id.imgToggle)
    public void clickToggle(View v) {
        slideMenuView.toggle();
        ZhugeSDK.onEvent(this,"侧栏",null);
        MobclickAgent.onEvent(this,"click_branch");
    }

    /**
     * 搜索
     *
     * @param v
     */
    @OnClick(R.id.imgSearch)
    public void clickSearch(View v) {
    }

    /**
     * 登录注册点击事件
     *
     * @param v
     */
    @OnClick(R.id.layLoginRegister)
    public void clickLoginRegister(View v) {
        // This is the private overload, so the menu closes first and the entrance screen opens 300
        // ms later.
        startActivityForResult(EntranceActivity.class, null, LOGIN_INFO_REQUEST);
    }

    @OnClick(R.id.headPortrait)
    public void clickHeadPortrait(View v) {
        ZhugeSDK.onEvent(this,"头像",null);
        MobclickAgent.onEvent(this,"click_head");
        startActivityForResult(BasicInfoActivity.class, null, BASIC_INFO_REQUEST);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //个人信息返回结果处理
        if (requestCode == BASIC_INFO_REQUEST) {
            // Any result code from the basic info screen triggers a refresh, including a plain
            // back press.
            showUserInfo();
            //登录注册界面返回结果处理
        } else if (requestCode == LOGIN_INFO_REQUEST && resultCode == LOGIN_INFO_RESULT) {
            showUserInfo();
            //登录注册界面返回结果处理
        } else if (requestCode == LOGIN_INFO_REQUEST && resultCode == REGISTER_INFO_RESULT) {
            dialogTools.showTextPromptDialog(HomeActivity.this, "注册成功", 2000);
            showUserInfo();
            //设置界面返回结果处理
        } else if (requestCode == SETTING_INFO_REQUEST && resultCode == QUIT_INFO_RESULT) {
            // Starts a fresh HomeActivity and finishes this one, so the new instance repeats all
            // of onCreate: login state, version check and location.
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }else if (requestCode == SETTING_INFO_REQUEST && resultCode == RESTART_LOGIN_RESULT) {
            // Logs out before opening the entrance screen with update_psw set to true, then
            // finishes this screen.
            User.logout();
            Intent intent = new Intent(HomeActivity.this,EntranceActivity.class);
            intent.putExtra("update_psw",true);
            startActivity(intent);
            finish();
        }else if (requestCode == FEEDBACK_REQUEST && resultCode == FEEDBACK_RESULT) {
            dialogTools.showTextPromptDialog(HomeActivity.this,"提交反馈数据成功",2000);
        }

    }

    @OnClick(R.id.layMenuLifeTime)
    public void clickMenuLifeTime(View v) {
    }

    @OnClick(R.id.layMenuFeelPedometer)
    public void clickMenuFeelPedometer(View v) {
    }

    /**
     * 最萌路线
     * @param v
     */
    @OnClick(R.id.layMenuPedometerLine)
    public void clickMenuPedometerLine(View v) {
        ZhugeSDK.onEvent(this,"最萌路线-侧栏",null);
        MobclickAgent.onEvent(this,"click_index-meng");
        startActivity(PedometerActivity.class, null);
    }

    /**
     * 我的订单
     *
     * @param v
     */
    @OnClick(R.id.layMenuOrder)
    public void clickMenuOrder(View v) {
        if (!User.isLogin()) {
            startActivityForResult(EntranceActivity.class, null, LOGIN_INFO_REQUEST);
        } else {
            ZhugeSDK.onEvent(this,"我的订单",null);
            MobclickAgent.onEvent(this,"click_my indent");
            startActivity(MyOrderActivity.class, null);
        }
    }

    /**
     * 我的消息
     *
     * @param v
     */
    @OnClick(R.id.layMenuMessage)
    public void clickMenuMessage(View v) {
        if (!User.isLogin()) {
            startActivityForResult(EntranceActivity.class, null, LOGIN_INFO_REQUEST);
        } else {
            ZhugeSDK.onEvent(this,"我的消息",null);
            MobclickAgent.onEvent(this,"click_my message");
            startActivity(MyMessageInfoActivity.class, null);
        }
    }

    /**
     * 我的收藏
     *
     * @param v
     */
    @OnClick(R.id.layMenuCollection)
    public void clickMenuCollection(View v) {
        if (!User.isLogin()) {
            startActivityForResult(EntranceActivity.class, null, LOGIN_INFO_REQUEST);
        } else {
            ZhugeSDK.onEvent(this,"我的收藏",null);
            MobclickAgent.onEvent(this,"click_my collect");
            startActivity(MyCollectionCoachActivity.class, null);
        }
    }

    /**
     * 意见反馈
     *
     * @param v
     */
    @OnClick(R.id.layMenuFeedback)
    public void clickMenuFeedback(View v) {
        if (!User.isLogin()) {
            startActivityForResult(EntranceActivity.class, null, LOGIN_INFO_REQUEST);
        } else {
            ZhugeSDK.onEvent(this,"意见反馈",null);
            MobclickAgent.onEvent(this,"click_feedback");
            startActivityForResult(FeedBackActivity.class, null, HomeActivity.FEEDBACK_REQUEST);
        }
    }

    /**
     * 联系客服
     *
     * @param v
     */
    @OnClick(R.id.layMenuService)
    public void clickMenuService(View v) {
        startActivity(ContactServiceActivity.class, null);
        ZhugeSDK.onEvent(this,"联系客服",null);
        MobclickAgent.onEvent(this,"click_service");
    }

    /**
     * 系统设置
     *
     * @param v
     */
    @OnClick(R.id.layMenuSetting)
    public void clickMenuSetting(View v) {
        startActivityForResult(SettingActivity.class, null, SETTING_INFO_REQUEST);
        ZhugeSDK.onEvent(this,"系统设置",null);
        MobclickAgent.onEvent(this,"click_set");
    }



    /**
     * 内容可点击区域
     *
     * @param v
     */
    @OnClick(R.id.layContent)
    public void clickLayContent(View v) {
        if (slideMenuView.isOpen()) {
            slideMenuView.closeMenu();
        }
    }

    /**
     * Closes the menu, then posts the launch 300 ms later on a Handler of the calling thread. A
     * null bundle adds no extras; every caller here passes null.
     */
    private void startActivity(final Class<?> cls, final Bundle bundle) {
        slideMenuView.closeMenu();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, cls);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
        }, 300);
    }

    /**
     * Same delayed launch as above, but the child's result comes back to onActivityResult with
     * requestCode.
     */
    private void startActivityForResult(final Class<?> cls, final Bundle bundle, final int requestCode) {
        slideMenuView.closeMenu();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, cls);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent, requestCode);

            }
        }, 300);
    }

    private void checkVersion() {
        //网络检测
        if (GB_NetWorkUtils.checkNetWork()) {
            // The version check posts the current version code and the channel id. A reply that
            // checkStr accepts has its "version" object parsed, and a blank bean ends the check.
            // Otherwise the bean's url, code, description and size go to
            // GB_NetWorkUtils.checkUpdate. Request failures are ignored.
            List<GB_NameObjectPair> arr = Url.getArr();
            arr.add(new GB_NameObjectPair("vcode", Config.getVersionCode(this)));
            arr.add(new GB_NameObjectPair("channel", Config.CHANNEL_ID));
            HttpUtils.startPostAsyncRequest(Url.getVersion(), arr, 1, new GB_OnNetWorkListener() {
                @Override
                public void GB_requestDidSuccess(GB_Response response, int taskID) {
                    if (!GB_StringUtils.isBlank(response.getResultStr()) && Response.checkStr(response.getResultStr())) {
                        VersionBean bean = GB_JsonUtils.getBean(Response.getData(response.getResultStr()), "version", VersionBean.class);
                        if (GB_ToolUtils.isBlank(bean)) {
                            return;
                        }
                        GB_NetWorkUtils.checkUpdate(bean.getUrl(), Config.getVersionCode(HomeActivity.this), 1, bean.getVcode(), null, bean.getVdesc(), bean.getSize(), true, true, new GB_OnDownLoadListener() {
                            @Override
                            public void GB_fileSizeChanged(int downloaded, int total, int taskID) {

                            }

                            @Override
                            public void GB_downLoadDidFinished(byte[] data, String filePath, Long taskID) {
                                // A finished download is installed only if it holds at least one
                                // byte and isSignedLikeThisApp accepts the file at filePath.
                                if (data.length > 0 && isSignedLikeThisApp(filePath)) {
                                    //进行安装
                                    GB_ToolUtils.runApk(filePath, false, HomeActivity.this);
                                }
                            }

                            @Override
                            public void GB_downLoadDidFailed(int errorCode, Long taskID) {
                            }

                            @Override
                            public void GB_downLoadDidCanceled(int errorCode, Long taskID) {
                            }
                        }, HomeActivity.this);

                    }
                }

                @Override
                public void GB_requestDidFailed(int taskID) {
                }
            });
        }
    }

    /**
     * 安装包须与当前应用包名及签名一致
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        // Rejects the archive if it cannot be read, has no signatures, or names a different
        // package than this app, or if the installed app reports no signatures. Otherwise it
        // compares both signature arrays as sets, so order and duplicates don't matter. For
        // example, archive {A,B} against installed {B,A} is true, and {A} against {A,B} is false.
        // Any exception gives false.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新定位信息
     */
    private void InitLocation(){
        // The client is started here, before its options are set. The 10000 ms scan span then
        // makes it request a location every ten seconds.
        mLocationClient.start();
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);//设置定位模式
        option.setCoorType(tempcoor);//设置返回的坐标类型
        int span=10000;
        option.setScanSpan(span);//设置发起定位请求的间隔时间为10000ms
        option.setIsNeedAddress(false);//返回的定位结果不包含地址信息
        mLocationClient.setLocOption(option);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Pairs with the stop in onStop, so updates resume when the screen returns from the
        // background.
        mLocationClient.start();//重新开启定位
    }

    @Override
    protected void onStop() {
        // The location client is started in onCreate and again in onRestart, after each onStop.
        mLocationClient.stop();//关闭定位
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // With the menu open, back only closes it and does not touch backPressCount.
        if (slideMenuView.isOpen()) {
            slideMenuView.closeMenu();
        } else {
            if (backPressCount == 0) {
                backPressCount++;
                Toast.makeText(getApplicationContext(), "再点击一次，将会退出", Toast.LENGTH_LONG).show();
            } else {
                backPressCount = 0;
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean checkSlide() {
        // Returns true only when the menu was open, after asking it to close; false leaves the
        // menu unchanged. This is HomeActivity's side of HomeFragment.ICheckSlideMenu.
        boolean flag=slideMenuView.isOpen();
        if(flag){
            slideMenuView.closeMenu();
            flag=true;
          }else{
            flag=false;
        }
        return flag;
    }
}
