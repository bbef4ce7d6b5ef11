/*
 * A menu row that turns its title orange and swaps its icon to the pressed drawable while touched.
 * It reverts to white text and the default drawable on release or cancel. The two views are
 * located by position whenever the layout is measured, and those stored references drive the touch
 * feedback.
 */
package com.zaldevia.www.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevia.www.R;

public class SlideMenuLinearlayout extends LinearLayout {

	private TextView title;
	private ImageView guide;

	public SlideMenuLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideMenuLinearlayout(Context context) {
		super(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Child 1 must be a TextView and child 2 an ImageView; child 0 is not used, and a
		// different layout fails the casts.
		title = (TextView) this.getChildAt(1);
		guide = (ImageView) this.getChildAt(2);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			setState();

			break;
		case MotionEvent.ACTION_UP:

			resetState();

			break;
		case MotionEvent.ACTION_CANCEL:

			resetState();

			break;

		}

		// Without a consumed DOWN from the superclass, no UP or CANCEL arrives and the row stays
		// highlighted.
		return super.onTouchEvent(ev);
	}

	private void setState() {

		title.setTextColor(Color.parseColor("#FF6600"));
		guide.setBackgroundResource(R.drawable.menu_guide_press);

	}

	private void resetState() {

		title.setTextColor(Color.parseColor("#FFFFFF"));
		guide.setBackgroundResource(R.drawable.menu_guide_defalut);
	}

}
