/*
 * Shows the screen for changing the avatar, setting only its layout and title; no other behaviour
 * is defined here.
 */
package com.smarthome.more.login;

import android.os.Bundle;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;

public class HeadUpActivity extends BaseFragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_up);
		initTitle("修改头像");
	}

}
