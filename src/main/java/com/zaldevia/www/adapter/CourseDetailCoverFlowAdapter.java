/*
 * Reuses the coach cover-flow adapter unchanged except for the item size, which is 200 by 140 dp.
 */
package com.zaldevia.www.adapter;

import android.content.Context;

/**
 * Course photos in the cover flow: one landscape photo per URL.
 */
public class CourseDetailCoverFlowAdapter extends CoachDetailsCoverFlowAdapter {

    public CourseDetailCoverFlowAdapter(Context context) {
        super(context, 200, 140);
    }
}
