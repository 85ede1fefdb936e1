/*
 * Shows a static about screen by inflating its layout and setting the title text through the base
 * activity.
 */
package com.smarthome.more;

import android.os.Bundle;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;

public class AboutUsActivity extends BaseFragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitle("关于我们");
	}

}
