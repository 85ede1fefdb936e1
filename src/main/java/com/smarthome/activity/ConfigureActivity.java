/*
 * Screen with two buttons that starts device configuration: next opens EsptouchActivity and closes
 * this screen, while cancel only closes it. One listener class handles both buttons.
 */
package com.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.deviceudp.demo_activity.EsptouchActivity;
import com.smarthome.main.R;

public class ConfigureActivity extends BaseFragmentActivity {
	private Button bt_next;
	private Button bt_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configure);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		// Each button gets its own myclick instance. The listener keeps no state and branches on
		// the clicked view's id.
		bt_cancel.setOnClickListener(new myclick());
		bt_next.setOnClickListener(new myclick());
		initTitle("智能配置");
	}

	public class myclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_next:
				Intent intent = new Intent(ConfigureActivity.this,
						EsptouchActivity.class);
				startActivity(intent);
				// Finishing after the start takes this screen off the back stack, so going back
				// from the next screen skips it.
				finish();
				break;
			case R.id.bt_cancel:
				finish();
				break;
			}
		}
	}
}
