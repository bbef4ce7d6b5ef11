/*
 * Process-wide stack of activities whose top is the last element. The pop methods remove an
 * activity and finish it unless it is already finishing. popToActivity repeats that from the top
 * until it meets the given class.
 */
package com.zaldevia.www.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用内的Activity栈：BaseActivity 创建时入栈、销毁时出栈，页面可借此一次返回到栈中某一页。
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return instance;
    }

    /** 入栈 */
    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** 栈顶的Activity，栈空时为 null */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /** 关闭栈顶的Activity */
    public void popActivity() {
        Activity activity = currentActivity();
        if (activity != null) {
            popActivity(activity);
        }
    }

    /** 出栈，未关闭的一并关闭 */
    public void popActivity(Activity activity) {
        if (activity != null) {
            // Removes by equality wherever the activity sits, not only at the top.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** 关闭栈顶到该类最近一个实例之间的所有Activity；栈中没有该类时全部关闭 */
    public void popToActivity(Class<?> cls) {
        while (true) {
            Activity activity = currentActivity();
            // The exact class must match, so a subclass does not stop the loop; the matching
            // instance stays on the stack.
            if (activity == null || activity.getClass().equals(cls)) {
                break;
            }
            // Each pass removes the current top, so the loop always ends.
            popActivity(activity);
        }
    }
}
