/*
 * A relative layout that fades its third child, itself a RelativeLayout, to 30% opacity over 300
 * ms while pressed. It restores full opacity on release or cancel. Because the animated child is a
 * view group, everything nested inside it fades together. The child is fetched by position during
 * measuring.
 */
package com.zaldevia.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

public class HomeImageViewRelative2 extends RelativeLayout {

	private RelativeLayout guide;

	public HomeImageViewRelative2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeImageViewRelative2(Context context) {
		super(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Index 2 must be a RelativeLayout, or the cast fails; the touch handlers depend on a
		// measure pass having set this field first.
		guide = (RelativeLayout) this.getChildAt(2);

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

		// Follow-up events arrive only if the superclass consumed DOWN; otherwise the group stays
		// dimmed after a press.
		return super.onTouchEvent(ev);
	}

	private void setState() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);
		guide.startAnimation(alphaAnimation);
	}

	private void resetState() {
		// Always fades up from 0.3, regardless of how far the dimming fade had got.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);
		guide.startAnimation(alphaAnimation);
	}

}
