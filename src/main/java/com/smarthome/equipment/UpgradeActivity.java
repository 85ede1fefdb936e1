/*
 * Firmware-upgrade screen whose one action is a button that shows a "升级完成" toast near the top of
 * the screen; no other work happens on the click.
 */
package com.smarthome.equipment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;

/**
 * 设备-更多-固件升级
 * 
 */
public class UpgradeActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private Button btn_upgrade;
	/**
	 * Built on the first click and reused after that, so repeated clicks show one toast again
	 * rather than creating new ones.
	 */
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		initTitle("固件升级");
		initView();
	}

	/**
	 * 获取控件
	 */
	private void initView() {
		btn_upgrade = (Button) findViewById(R.id.btn_upgrade);
		btn_upgrade.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upgrade:
			if (toast == null) {
				toast = Toast.makeText(context, "升级完成 ", Toast.LENGTH_LONG);
				View toastView = toast.getView();
				toastView.setBackgroundResource(R.drawable.version_toast_bg);
				toast.setView(toastView);
				// The offset is read from the button's Y within its parent at the first click
				// only, and later clicks keep that position.
				toast.setGravity(Gravity.TOP, 0, (int) btn_upgrade.getY());
			}
			toast.show();
			break;
		default:
			break;
		}
	}
}
