/*
 * Shows a full-width dialog pinned to the bottom of the screen, with a title, a quit button, a
 * complete button and a scrolling wheel of string choices. The caller supplies the strings, a
 * chooseType tag and an IOperateMethod callback. onCreate inflates the layout, binds the views and
 * registers the dialog as both click listener and wheel-change listener. Each wheel move stores
 * the new index. Pressing complete hands that index back together with the chooseType the dialog
 * was built with, so one callback can tell several dialogs apart.
 */
package com.zaldevia.www.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldevia.www.R;
import com.zaldevia.www.widget.wheel.OnWheelChangedListener;
import com.zaldevia.www.widget.wheel.WheelView;
import com.zaldevia.www.widget.wheel.adapters.ArrayWheelAdapter;

public class WheelDialogUtils extends Dialog implements android.view.View.OnClickListener,OnWheelChangedListener {

	private Context context;
	
	TextView quit;
	TextView complete;
	TextView title;
	
	String titleText;
	int chooseType;
	String[] contents;
	
	WheelView wheelContent;
	/**
	 * Index of the wheel's current item, written only by onChanged; it stays 0 until the wheel
	 * first moves, so complete reports item 0 if the user never scrolls.
	 */
	int newValue;	
	
	IOperateMethod operateMethodImpl;
	
	
	/**
	 * Receives the button presses; onClick never dismisses the dialog, so closing it is left to
	 * the implementation.
	 */
	public interface IOperateMethod{
		void clickQuit();
		void clickComplete(int chooseType,int newValue);
	}
	
	public WheelDialogUtils(Context context,String title,
			int chooseType,String[] contents,IOperateMethod operateMethodImpl) {
		super(context);
		
		this.context = context;
		this.titleText = title;
		this.chooseType = chooseType;
		this.contents = contents;
		this.operateMethodImpl = operateMethodImpl;
		
	}
	
	public WheelDialogUtils(Context context) {
		super(context);
		
		this.context = context;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choose_type);
		quit = (TextView)findViewById(R.id.quit);
		title = (TextView)findViewById(R.id.title);
		complete = (TextView)findViewById(R.id.complete);

		title.setText(titleText);
		quit.setOnClickListener(this);
		complete.setOnClickListener(this);
		
		wheelContent = (WheelView) findViewById(R.id.wheelContent);
		wheelContent.addChangingListener(this);
		wheelContent.setViewAdapter(new ArrayWheelAdapter<String>(context,contents));
		wheelContent.setVisibleItems(7);
		
		// Place the dialog full-width at the bottom of the screen
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width =   ScreenUtils.getScreenWidth(getContext());
		params.x = 0;
		// params.height is a wrap or match marker, not a size, so the dialog is put at the bottom by
		// gravity.
		params.gravity = Gravity.BOTTOM;
		params.y = 0;
		window.setAttributes(params);
		
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	@Override
	public void onClick(View view) {

		if(view == quit){
			if (operateMethodImpl != null) {
				operateMethodImpl.clickQuit();
			}
		}
		
		if(view == complete){
			if (operateMethodImpl != null) {
				// Passes back an index rather than the string, so the caller maps it into its own
				// array; for example, index 2 with contents {"A","B","C"} means "C".
				operateMethodImpl.clickComplete(this.chooseType, newValue);
			}
		}
		
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		
		this.newValue = newValue;
		
	}
}
