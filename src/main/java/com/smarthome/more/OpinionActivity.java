/*
 * Shows the feedback screen with its title and relabels the tv_msg view as the send label.
 */
package com.smarthome.more;

import android.os.Bundle;
import android.widget.TextView;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;

public class OpinionActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion);
		initTitle("意见反馈");
		initView();
	}
	private void initView() {
		// Only the text is set here; no click handling is attached.
		TextView title_right = (TextView) findViewById(R.id.tv_msg);
		title_right.setText("发送");
		
	}
}
