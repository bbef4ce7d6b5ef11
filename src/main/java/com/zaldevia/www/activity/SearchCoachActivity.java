/*
 * Shows a SearchCoachFragment over the whole content area; the behaviour lives in that fragment,
 * and this activity only hosts it.
 */
package com.zaldevia.www.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zaldevia.www.activity.fm.SearchCoachFragment;

public class SearchCoachActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment f = new SearchCoachFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, f).commit();
	}

}
