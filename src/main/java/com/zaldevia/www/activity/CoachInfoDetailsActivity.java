/*
 * Hosts a CoachDetailsFragment as the whole screen, placing it in the window's content view on
 * each creation.
 */
package com.zaldevia.www.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zaldevia.www.activity.fm.CoachDetailsFragment;

/**
 * 教练详情界面
 */
public class CoachInfoDetailsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment = new CoachDetailsFragment();
        // Replacing android.R.id.content means this screen needs no layout file of its own.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content,fragment).commit();
    }

}
