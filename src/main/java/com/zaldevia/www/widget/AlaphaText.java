/*
 * A TextView that fades to 30% opacity over 300 ms when touched down. It fades back to full
 * opacity on release, cancel or an outside touch. Each event is still handed to TextView
 * afterwards, so clicks and other built-in text behaviour keep working under the animation.
 */
package com.zaldevia.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

public class AlaphaText extends TextView {

    public AlaphaText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlaphaText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlaphaText(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other actions, such as moves, do nothing here and leave any running fade alone.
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
        // Without fill-after, the text would jump back to full opacity at the end of the 300 ms
        // instead of staying dimmed while pressed.
        alphaAnimation.setFillAfter(true);
        startAnimation(alphaAnimation);
    }

    private void reset(){
        // Restores opacity from a fixed 0.3 start point, whatever level the dimming fade had
        // reached.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        startAnimation(alphaAnimation);
    }
}
