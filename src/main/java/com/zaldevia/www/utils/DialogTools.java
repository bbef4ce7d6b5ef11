/*
 * Builds and shows styled dialogs on the caller's context: a text prompt that closes itself after
 * a delay, a prompt with one confirm button, a loading dialog with a spinning image, and two plain
 * alerts placed at the top-left or drawn translucent. Callers pass behaviour in through two
 * callback fields that must be set before the matching show method is called. The IClickOperate
 * handler runs after the confirm button closes its dialog. The ILoad handler runs when a loading
 * dialog is cancelled. Both fields are shared by every dialog one instance shows.
 */
package com.zaldevia.www.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevia.www.R;

public class DialogTools {
	
	/**
	 * Posts a delayed dismiss, so the dialog closes itself after dismissTime milliseconds. Back
	 * key and outside touch are disabled, so the timer is the only way this code closes it. The
	 * Handler binds to the calling thread's Looper, so call this from a thread that has one, such
	 * as the main thread.
	 */
	public void showTextPromptDialog(Activity activity, String text, long dismissTime) {
		
		final Dialog promptDialog = new Dialog(activity, R.style.defined_dialog);
		promptDialog.setContentView(R.layout.prompt_dialog);
		TextView tv_content = (TextView) promptDialog.findViewById(R.id.tv_content);
		tv_content.setText(text);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				promptDialog.dismiss();
			}
		}, dismissTime);
		promptDialog.setCanceledOnTouchOutside(false);
		promptDialog.setCancelable(false);
		promptDialog.show();
		
	}
	
	
/**
 * Tapping the button dismisses the dialog first and then calls clickYes on the handler set through
 * setClickOperateImpl, if there is one. Back key and outside touch are disabled, so the button is
 * the only way out.
 */
public void showTextWithButtonPromptDialog(Activity activity, String text) {
		
		final Dialog promptDialog = new Dialog(activity, R.style.defined_dialog);
		promptDialog.setContentView(R.layout.prompt_with_button_dialog);
		TextView tv_content = (TextView) promptDialog.findViewById(R.id.tv_content);
		tv_content.setText(text);
		Button btnYes = (Button) promptDialog.findViewById(R.id.btnYes);
		
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptDialog.dismiss();
				if (clickOperateImpl != null) {
					clickOperateImpl.clickYes();
				}
			}
		});
		
		promptDialog.setCanceledOnTouchOutside(false);
		promptDialog.setCancelable(false);
		promptDialog.show();
		
	}
	
	
	/**
	 * Returns the shown dialog so the caller can dismiss it when its work ends. isCancel decides
	 * whether the back key may cancel it. Outside touches never can.
	 */
	public Dialog showLoad(final Context context, String text, boolean isCancel) {

		
		final Dialog loadDialog = new Dialog(context, R.style.defined_dialog);
		loadDialog.setContentView(R.layout.load);
		Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rote_progress);
		ImageView iv_load = (ImageView) loadDialog.findViewById(R.id.iv_load);
		iv_load.startAnimation(operatingAnim);
		operatingAnim.start();
		
		TextView tv_content = (TextView) loadDialog.findViewById(R.id.tv_content);
		tv_content.setText(text);
		
		loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		
		// Android fires the cancel listener only on a cancel, such as the back key when isCancel
		// is true, and not on a plain dismiss. So ILoad.cancel does not run when the caller
		// dismisses the returned dialog.
		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (load != null) {
					load.cancel();
				}
			}
		});
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.setCancelable(isCancel);
		loadDialog.show();
		return loadDialog;

	}
	
	public void showTopLeftDialog(Context context) {
		
		AlertDialog dialog  = new AlertDialog.Builder(context)
		.setMessage("消息体")
		.setPositiveButton("yes",null)
		.create();
		// The gravity is set on the window before show, so the dialog first appears in the
		// top-left corner rather than centred.
		dialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
		dialog.show();
		
	}
	
	public void showTranslucentDialog(Context context) {
		
		AlertDialog dialog  = new AlertDialog.Builder(context)
		.setMessage("消息体")
		.setPositiveButton("yes",null)
		.create();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp =window.getAttributes();
		// An alpha of 0.3 draws the whole dialog window at 30 percent opacity.
		lp.alpha=0.3f;
		window.setAttributes(lp);
		
		dialog.show();
		
	}
	
	/**
	 * Read by the cancel listener at the moment of cancelling, so a later setLoad also affects
	 * loading dialogs already on screen.
	 */
	private ILoad load;
	
	public void setLoad(ILoad load) {
		this.load = load;
	}
	
	public interface ILoad {
		public void cancel();
	}
	
/**
 * Read when the button is tapped, so the most recently set handler serves every open prompt from
 * this instance.
 */
private IClickOperate clickOperateImpl;
	
	public void setClickOperateImpl(IClickOperate clickOperateImpl) {
		this.clickOperateImpl = clickOperateImpl;
	}
	
	public interface IClickOperate {
		public void clickYes();
	}
	
}
