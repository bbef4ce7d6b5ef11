/*
 * A relative layout that fades its third child, an image, to 30% opacity over 300 ms while
 * pressed. It fades that image back to full opacity on release or cancel. The image is fetched by
 * position each time the layout is measured, and the stored reference is used by the touch
 * handlers.
 */
package com.zaldevia.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class HomeImageViewRelative extends RelativeLayout {

	private ImageView guide;

	public HomeImageViewRelative(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeImageViewRelative(Context context) {
		super(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Index 2 must hold an ImageView, or the cast fails; touches before the first measure find
		// guide null.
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

		// UP and CANCEL are only delivered if the superclass consumed DOWN, which depends on the
		// layout being clickable.
		return super.onTouchEvent(ev);
	}

	private void setState() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);
		guide.startAnimation(alphaAnimation);

	}

	private void resetState() {
		// Fades back up from a fixed 0.3 start point, whatever level the dimming fade had reached.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);
		guide.startAnimation(alphaAnimation);
	}

}
