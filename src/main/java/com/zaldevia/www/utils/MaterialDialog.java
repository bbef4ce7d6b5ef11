/*
 * Builds a confirm dialog entirely in code: a white rounded panel holding a message and a
 * right-aligned row with a negative button and a positive text button. The setters fill in text
 * and listeners and return this for chaining, and show and dismiss drive the wrapped Dialog. A
 * button stays hidden until its setter runs. A click only runs the given listener and does not
 * close the dialog.
 */
package com.zaldevia.www.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevia.www.R;

/**
 * 确认对话框：一段提示文字，下方“取消”“确定”两个按钮，按钮点击交给调用者处理（含关闭）。
 */
public class MaterialDialog {
    private final Context context;
    private final Dialog dialog;
    private final TextView messageView;
    private final TextView negativeButton;
    private final TextView positiveButton;

    public MaterialDialog(Context context) {
        this.context = context;
        // Base spacing of 20dp; the message gets 1.5 times this on top, and half of it pads the
        // button row.
        int pad = DensityHelper.dip2px(context, 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DensityHelper.dip2px(context, 4));
        root.setBackground(bg);
        root.setMinimumWidth(DensityHelper.dip2px(context, 280));

        messageView = new TextView(context);
        messageView.setTextSize(16);
        messageView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        messageView.setPadding(pad, pad + pad / 2, pad, pad);
        root.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.RIGHT);
        buttons.setPadding(pad / 2, 0, pad / 2, pad / 2);
        // The negative button is added first, so it sits to the left of the positive one when both
        // are visible.
        negativeButton = createButton(Color.rgb(0x88, 0x88, 0x88));
        positiveButton = createButton(context.getResources().getColor(R.color.app_orange_color));
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // The window's own background is made transparent, so only the rounded white drawable and
        // its corners show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Tapping outside cancels the dialog without calling either button listener.
        dialog.setCanceledOnTouchOutside(true);
    }

    private TextView createButton(int textColor) {
        TextView button = new TextView(context);
        int padH = DensityHelper.dip2px(context, 16);
        int padV = DensityHelper.dip2px(context, 10);
        button.setPadding(padH, padV, padH, padV);
        button.setTextSize(15);
        button.setTextColor(textColor);
        button.setClickable(true);
        // Starts as GONE, so a button that is never set takes no room in the row; its setter makes
        // it visible.
        button.setVisibility(View.GONE);
        return button;
    }

    public MaterialDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * Can be called again to replace the text and listener. To close the dialog, the listener must
     * call dismiss itself.
     */
    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
