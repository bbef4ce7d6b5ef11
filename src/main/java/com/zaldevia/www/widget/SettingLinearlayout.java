/*
 * A settings row that turns its title orange and swaps its icon to the pressed drawable while a
 * finger is down. It reverts to grey text and the default drawable on release or cancel. Both
 * views are fetched by position during every measure pass and then reused by the touch handlers.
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

public class SettingLinearlayout extends LinearLayout {

	private TextView title;
	private ImageView guide;

	public SettingLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingLinearlayout(Context context) {
		super(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Requires a TextView first and an ImageView second; any other child order fails these
		// casts.
		title = (TextView) this.getChildAt(0);
		guide = (ImageView) this.getChildAt(1);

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

		// UP and CANCEL follow only if the superclass consumed DOWN, which depends on the layout
		// being clickable.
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
