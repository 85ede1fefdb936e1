/*
 * Shows a modal loading dialog with no title bar, an animated frame drawable and a localized
 * "loading" label on a transparent window.
 */
package com.braverex.device;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

/**
 * The class display loading Dialog
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		// Touches outside the window do not dismiss the dialog.
		setCanceledOnTouchOutside(false);
		ImageView loadingImage = (ImageView) this.findViewById(R.id.loading);
		TextView label = (TextView) this.findViewById(R.id.label);
		loadingImage.setImageResource(R.drawable.loading);
		// The cast holds only if R.drawable.loading is an animation-list, and start() then runs
		// its frames.
		AnimationDrawable anim = (AnimationDrawable) loadingImage
				.getDrawable();
		anim.start();
		label.setText(ApplicationService.languageManager.getValue("loading"));
		// Clearing the window background leaves only the layout's own views visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
}
