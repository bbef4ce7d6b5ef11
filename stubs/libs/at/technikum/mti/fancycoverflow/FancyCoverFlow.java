// Stand-in for the FancyCoverFlow library's at.technikum.mti.fancycoverflow.FancyCoverFlow: a Gallery
// that takes its reflection settings and draws no reflection.
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    public FancyCoverFlow(Context context) {
        super(context);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setReflectionEnabled(boolean reflectionEnabled) {
    }

    public void setReflectionGap(int reflectionGap) {
    }

    public void setReflectionRatio(float reflectionRatio) {
    }
}
