/*
 * Static helpers that wire up the shared navigation bar: the title text, the back button and a
 * right-hand button. Each looks up fixed ids (nav_title, btn_back, btn_back_layout, btn_right) in
 * the given activity or fragment view. The bar's layout must therefore be present in that view
 * before any of these is called. Clicks are forwarded to a NavListener, and the back button falls
 * back to popping the current activity.
 */
package com.zaldevia.www.global;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geekbean.android.utils.GB_ToolUtils;
import com.zaldevia.www.BaseActivity;
import com.zaldevia.www.R;
import com.zaldevia.www.fragment.BaseRootFragment;
import com.zaldevia.www.listener.NavListener;
import com.zaldevia.www.utils.ActivityManager;
import com.zaldevia.www.utils.UIUtil;

public class Nav {
    public static void setTitle(String txt, Activity activity){
        TextView navTitle = (TextView)activity.findViewById(R.id.nav_title);
        navTitle.setText(txt);
    }

    /**
     * Does nothing while the fragment's pView is still null, so it must be called only after
     * onCreateView has returned.
     */
    public static void setTitle(String txt, BaseRootFragment fragment){
        if(GB_ToolUtils.isNotNull(fragment.pView)) {
            TextView navTitle = (TextView) fragment.pView.findViewById(R.id.nav_title);
            navTitle.setText(txt);
        }
    }

    public static void setBackBtn(Activity activity, final NavListener listener){
        final Button btnBack = (Button)activity.findViewById(R.id.btn_back);
        // One listener is shared by the button and its surrounding layout, so a tap on either goes
        // back. With a null listener it pops the top activity from ActivityManager instead.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onClickBack();
                else
                    ActivityManager.getInstance().popActivity();
            }
        };
        activity.findViewById(R.id.btn_back_layout).setOnClickListener(clickListener);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(clickListener);
    }

    public static void setRightBtn(String title, BaseActivity activity, final NavListener listener){
        final Button btnRightBtn = (Button)activity.findViewById(R.id.btn_right);
        btnRightBtn.setVisibility(View.VISIBLE);
        btnRightBtn.setText(title);
        // Unlike setBackBtn there is no fallback here; onClickRight is called on the given
        // listener.
        btnRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickRight();
            }
        });
    }

    public static void setRightBtn(final int resid, final BaseActivity activity, final NavListener listener){
        final Button rightBtn = (Button)activity.findViewById(R.id.btn_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(resid);
        // The height is recalculated on each global layout pass, after the button has a measured
        // width.
        UIUtil.addOnGlobalLayoutListener(rightBtn,
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // keep the button's aspect ratio equal to the background drawable's
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightBtn
                                .getLayoutParams();
                        Drawable pic = activity.getResources().getDrawable(
                                resid);
                        // Integer arithmetic truncates: a 60 px wide button with a 40 x 20
                        // drawable gets height 60 * 20 / 40 = 30. The cast to
                        // LinearLayout.LayoutParams requires the button's parent to be a
                        // LinearLayout.
                        lp.height = (rightBtn.getWidth() * pic
                                .getIntrinsicHeight())
                                / pic.getIntrinsicWidth();
                        rightBtn.setLayoutParams(lp);
                    }
                });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickRight();
            }
        });
    }
}
