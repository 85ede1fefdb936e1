/*
 * Shows the usage-help layout under a header titled through the base activity's initTitle.
 */
package com.smarthome.activity;

import android.os.Bundle;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;

public class HelpActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initTitle("使用说明");
	}

}
