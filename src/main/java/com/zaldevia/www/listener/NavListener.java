/*
 * Callbacks fired by the back and right buttons of the navigation bar.
 */
package com.zaldevia.www.listener;

/**
 * 导航栏按钮的回调（Nav.setBackBtn / setRightBtn）
 */
public interface NavListener {

    void onClickBack();

    void onClickRight();
}
