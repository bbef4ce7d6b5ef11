/*
 * Every screen extending this class registers itself on the shared ActivityManager stack when
 * created and removes itself when destroyed, so the stack mirrors the open screens.
 * executeLoginResult uses that stack to close the login and registration screens that sit on top.
 */
package com.zaldevia.www;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.ActivityManager;

/**
 * 页面基类：创建时入 ActivityManager 栈，销毁时出栈；登录、注册成功后的统一处理。
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    /**
     * 保存登录返回的用户信息，关闭登录、注册流程的页面，以 RESULT_OK 回到要求登录的页面。
     */
    protected void executeLoginResult(String json) {
        // The server payload is stored first so that User.getInfo() on the next line returns the
        // new user. Passing true makes MyApplication download the portrait again.
        User.login(Response.getData(json));
        ((MyApplication) getApplication()).setUserInfo(User.getInfo(), true);
        setResult(RESULT_OK);
        ActivityManager manager = ActivityManager.getInstance();
        Activity top = manager.currentActivity();
        // Pops only while the top screen is one of the three login or registration screens, and
        // marks each one RESULT_OK first. The loop stops at the first other screen, which is left
        // on top.
        while (top instanceof LoginActivity || top instanceof RegMobileActivity || top instanceof RegCodeActivity) {
            top.setResult(RESULT_OK);
            manager.popActivity(top);
            top = manager.currentActivity();
        }
        if (!isFinishing()) {
            finish();
        }
    }
}
