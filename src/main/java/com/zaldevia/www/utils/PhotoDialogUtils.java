/*
 * Shows a dialog with two buttons and forwards each tap to an IPhotoMethod callback. onCreate
 * inflates the layout and makes this dialog the click listener of both buttons. It then sizes and
 * positions the window using the screen height read from the hosting Activity, so the context
 * passed in must be an Activity.
 */
package com.zaldevia.www.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zaldevia.www.R;

public class PhotoDialogUtils extends Dialog implements View.OnClickListener {

	
	Button btnTakePhoto;
	Button btnPhotograph;
	private Context context;
	IPhotoMethod photoMethod;
	
	/**
	 * Without a callback, taps do nothing, because onClick checks photoMethod for null.
	 */
	public PhotoDialogUtils(Context context) {
		super(context);
		this.context = context;
	}
	
	public PhotoDialogUtils(Context context, IPhotoMethod photoMethod) {
		super(context);
		this.context = context;
		this.photoMethod = photoMethod;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.take_photo);
		btnPhotograph = (Button) findViewById(R.id.btnPhotograph);
		btnTakePhoto = (Button) findViewById(R.id.btnTakePhoto);
		btnPhotograph.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);

		
		// Casting the context to Activity throws ClassCastException for any other kind of Context.
		DisplayMetrics dm = new DisplayMetrics();		 
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		Window dialogWindow = this.getWindow();  
		WindowManager.LayoutParams wl = dialogWindow.getAttributes();  
		// Width is a fixed 700 pixels. y is the screen height minus wl.height run through
		// DensityHelper.dip2px. For example, a 1920-pixel screen and a converted height of 300
		// give y = 1620.
		wl.width = 700;  
		wl.x = 0;  
		wl.y = dm.heightPixels - DensityHelper.dip2px(context, wl.height);
		dialogWindow.setAttributes(wl);
        
	}

	@Override
	public void onClick(View v) {
		
		// The two checks are independent. A tap fires only the callback for its own button, and
		// the dialog stays open because nothing here dismisses it.
		if (v == btnTakePhoto && photoMethod != null) {
			photoMethod.clickTakePhoto();
		}
		
		if (v == btnPhotograph && photoMethod != null) {
			photoMethod.clickPhotoGraph();
		}
		
	}

	public static interface IPhotoMethod {

		public void clickTakePhoto();

		public void clickPhotoGraph();

	}

}
