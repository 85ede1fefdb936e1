/*
 * Reads the name and BSSID of the Wi-Fi the phone is on when the screen opens, then on the button
 * builds an EsptouchTask from them and the typed password. The task runs on the shared thread
 * pool, and its result is posted back to the UI thread, which enables the button again and shows
 * the outcome. Leaving the screen interrupts the task kept in the field.
 */
package com.smarthome.deviceudp.demo_activity;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.deviceudp.EsptouchTask;
import com.smarthome.deviceudp.IEsptouchResult;
import com.smarthome.deviceudp.IEsptouchTask;
import com.smarthome.main.R;
import com.smarthome.udp.ThreadPoolUtils;

/**
 * 智能配置：把手机当前连接的wifi告诉插座，插座连上后显示它的地址
 */
public class EsptouchActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView tv_apssid, tv_result;
	private EditText ed_password;
	private Button btn_confirm;
	private String ssid, bssid;
	/**
	 * Each click replaces this, so onDestroy interrupts only the most recent task.
	 */
	private IEsptouchTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_esptouch);
		initTitle("智能配置");
		tv_apssid = (TextView) findViewById(R.id.tv_apssid);
		tv_result = (TextView) findViewById(R.id.tv_result);
		ed_password = (EditText) findViewById(R.id.ed_password);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		WifiInfo info = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo();
		// WifiInfo quotes the name, e.g. "\"Home\""
		ssid = info.getSSID().replace("\"", "");
		bssid = info.getBSSID();
		tv_apssid.setText(ssid);
	}

	@Override
	public void onClick(View v) {
		// Disabled so no second task starts while one runs; it is enabled again only when a result
		// that was not cancelled comes back.
		btn_confirm.setEnabled(false);
		tv_result.setText("正在配置，请稍候");
		task = new EsptouchTask(ssid, bssid, ed_password.getText().toString());
		// The task blocks until a socket answers or the time runs out
		ThreadPoolUtils.execute(() -> {
			final IEsptouchResult result = task.executeForResult();
			// A cancelled result is not shown, and the button stays disabled.
			if (!result.isCancelled()) {
				runOnUiThread(() -> {
					btn_confirm.setEnabled(true);
					tv_result.setText(result.isSuc() ? "配置成功：" + result.getBssid() + " "
							+ result.getInetAddress().getHostAddress() : "配置失败");
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.interrupt();
		}
	}
}
