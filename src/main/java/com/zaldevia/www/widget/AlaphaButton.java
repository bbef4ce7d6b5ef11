/*
 * A Button that fades to 30% opacity over 300 ms when a press starts. It fades back to full
 * opacity when the press is released, cancelled or lands outside. The fades are view animations
 * drawn on top of normal Button behaviour, because every event is still passed to the superclass
 * for click handling.
 */
package com.zaldevia.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

public class AlaphaButton extends Button {

    public AlaphaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlaphaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlaphaButton(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only these four actions start an animation; moves and any other actions leave the
        // current fade running.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                change();
                break;
            case MotionEvent.ACTION_UP:
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            case MotionEvent.ACTION_OUTSIDE:
                reset();
                break;
        }
        return super.onTouchEvent(event);
    }

    private void change(){
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
        alphaAnimation.setDuration(300);
        // Holds the view at 0.3 after the 300 ms run ends, instead of snapping back to 1, until
        // reset starts a new animation.
        alphaAnimation.setFillAfter(true);
        startAnimation(alphaAnimation);
    }

    private void reset(){
        // Always starts from 0.3, even if the release comes before the dimming fade has reached
        // that level.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        startAnimation(alphaAnimation);
    }
}
