package com.smarthome.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.smarthome.main.R;

/**
 * 所有页面的基类：标题栏和页面跳转
 */
public class BaseFragmentActivity extends FragmentActivity {
	public BaseFragmentActivity activity;
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
	}

	/**
	 * Sets the text of the title bar (layout_title) and makes its back button close the screen.
	 */
	public void initTitle(String title) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Opens cls; the bundle, when not null, becomes the intent's extras.
	 */
	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
