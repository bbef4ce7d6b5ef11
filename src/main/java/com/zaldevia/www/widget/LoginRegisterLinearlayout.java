/*
 * A linear layout that turns its title text orange while pressed and white again on release or
 * cancel. The title is taken from the second child position each time the layout is measured.
 */
package com.zaldevia.www.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginRegisterLinearlayout extends LinearLayout {

	private TextView title;

	public LoginRegisterLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginRegisterLinearlayout(Context context) {
		super(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Child 1 must be a TextView, or the cast fails; touches before the first measure find
		// title null.
		title = (TextView) this.getChildAt(1);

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

		// Release and cancel only arrive if the superclass consumed DOWN; otherwise the text stays
		// orange.
		return super.onTouchEvent(ev);
	}

	private void setState() {

		title.setTextColor(Color.parseColor("#FF6600"));
	}

	private void resetState() {

		title.setTextColor(Color.parseColor("#FFFFFF"));
	}

}
