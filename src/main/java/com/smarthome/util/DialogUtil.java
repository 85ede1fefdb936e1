/*
 * Builds dialogs in the R.style.dialog theme, as wide as DeviceUtil.getMetricsWidth(context) minus
 * 80 pixels. createDialog cannot be cancelled and is placed by gravity plus offsets;
 * createDialogIsCancel can be and keeps default placement. Both return the dialog unshown.
 */
package com.smarthome.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.smarthome.main.R;

public class DialogUtil {
	
	
	public static Dialog createDialog(Context context,Activity activity,
			View  view,int GRAVITY,int X,int Y)
	{
		
		// The dialog is built on the activity; context is used only for the width.
		Dialog dialog =new Dialog(activity,R.style.dialog);
		dialog.setCancelable(false);
		dialog.setContentView(view);
		Window window=dialog.getWindow();
		window.setGravity(GRAVITY);
		WindowManager.LayoutParams wl=window.getAttributes();
		wl.width=DeviceUtil.getMetricsWidth(context)-80;
		// With a gravity set, x and y shift the window from that edge; bottom gravity with Y of 20
		// lifts it 20 pixels.
		wl.y=Y;
		wl.x=X;
		window.setAttributes(wl);
		return dialog;
	}
	
	
	public static Dialog createDialogIsCancel(Context context,Activity activity,
			View  view)
	{
		Dialog dialog =new Dialog(activity,R.style.dialog);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		Window window=dialog.getWindow();
		WindowManager.LayoutParams wl=window.getAttributes();
		wl.width=DeviceUtil.getMetricsWidth(context)-80;
		window.setAttributes(wl);
		return dialog;
	}
	

}
