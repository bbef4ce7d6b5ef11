/*
 * A layout that fades its image child to 30% opacity over 300 ms on touch down and back to full
 * opacity on release or cancel, while the layout itself stays unchanged. The image is found by
 * position while measuring and stored for the touch handlers.
 */
package com.zaldevia.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class HomeImageViewLinearlayout extends LinearLayout {

	private ImageView guide;

	public HomeImageViewLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeImageViewLinearlayout(Context context) {
		super(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		guide = (ImageView) this.getChildAt(0);

		// Falls back to child 1 when the lookup at index 0 returns null; a child at either index
		// that is not an ImageView fails the cast.
		if (guide == null) {

			guide = (ImageView) this.getChildAt(1);

		}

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

		// The superclass result decides whether later events arrive; if DOWN is not consumed, the
		// matching UP or CANCEL never comes and the image stays dimmed.
		return super.onTouchEvent(ev);
	}

	private void setState() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
		alphaAnimation.setDuration(300);
		// Keeps the image at 0.3 after the fade ends, so it stays dimmed for as long as the press
		// lasts.
		alphaAnimation.setFillAfter(true);
		guide.startAnimation(alphaAnimation);
	}

	private void resetState() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);
		guide.startAnimation(alphaAnimation);
	}

}
