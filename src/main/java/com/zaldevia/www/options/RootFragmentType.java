/*
 * Defines the three main tabs. Each holds two drawable resource ids fixed at compile time: h for
 * the selected icon and n for the unselected one.
 */
package com.zaldevia.www.options;

import com.zaldevia.www.R;

/**
 * MainActivity 的三个标签：选中图标 getH()，默认图标 getN()
 */
public enum RootFragmentType {

    ROOTFRAGMENT_TYPE_MAIN(R.drawable.tab_main_h, R.drawable.tab_main_n),          // 教练
    ROOTFRAGMENT_TYPE_SERVICE(R.drawable.tab_service_h, R.drawable.tab_service_n), // 客服
    ROOTFRAGMENT_TYPE_ME(R.drawable.tab_me_h, R.drawable.tab_me_n);                // 我的

    private final int h;
    private final int n;

    RootFragmentType(int h, int n) {
        this.h = h;
        this.n = n;
    }

    public int getH() {
        return h;
    }

    public int getN() {
        return n;
    }
}
