/*
 * A row layout whose title text turns orange and whose guide icon swaps to its pressed drawable
 * while a finger is down. It reverts to grey text and the default drawable on release or cancel.
 * Both child views are looked up by position on every measure pass and then reused by the touch
 * handlers.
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

public class BasicinfoLinearlayout extends LinearLayout {

	private TextView title;
	private ImageView guide;

	public BasicinfoLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasicinfoLinearlayout(Context context) {
		super(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Child 0 must be a TextView and child 2 an ImageView, or the cast fails; touches that
		// arrive before the first measure find these fields null.
		title = (TextView) this.getChildAt(0);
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

		// UP and CANCEL reach this method only if the superclass consumed DOWN, which for a
		// LinearLayout depends on it being clickable.
		return super.onTouchEvent(ev);
	}

	private void setState() {

		title.setTextColor(Color.parseColor("#FF6600"));
		guide.setBackgroundResource(R.drawable.menu_guide_press);

	}

	private void resetState() {

		title.setTextColor(Color.parseColor("#666666"));
		guide.setBackgroundResource(R.drawable.menu_guide_defalut);
	}

}
