/*
 * Base class for the root fragments; subclasses store their inflated root view in pView and may
 * override onLoginChange, which does nothing by default.
 */
package com.zaldevia.www.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment基类
 */
public abstract class BaseRootFragment extends Fragment {
    public View pView = null;

    /**
     * 登录状态改变
     */
    public void onLoginChange() {
    }

}
