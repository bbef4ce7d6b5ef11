/*
 * A linear layout that fades itself, and with it all of its children, to 30% opacity over 300 ms
 * on touch down. It fades back to full opacity on release or cancel. The animation is applied
 * directly to the layout, so no child lookup is needed for the effect.
 */
package com.zaldevia.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageViewLinearlayout extends LinearLayout {

	private ImageView guide;

	public ImageViewLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewLinearlayout(Context context) {
		super(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		guide = (ImageView) this.getChildAt(0);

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

		// UP and CANCEL reach this method only when the superclass consumed DOWN, which for a
		// LinearLayout depends on it being clickable.
		return super.onTouchEvent(ev);
	}

	private void setState() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);
		// Animating this layout rather than a single child dims the whole row as one unit.
		this.startAnimation(alphaAnimation);
	}

	private void resetState() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);
		this.startAnimation(alphaAnimation);
	}

}
