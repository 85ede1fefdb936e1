/*
 * Lists scanned Wi-Fi networks and guides the user through two taps. The first tap must pick a
 * network whose SSID starts with ESP, which is joined with an empty password. The second tap picks
 * another network; its name and a typed password are packed into a 64-byte payload and sent by
 * UDP. The list comes from WifiAdmin in init, and the single myclick listener holds the flag
 * telling the two phases apart.
 */
package com.smarthome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.android.log.Log;
import com.smarthome.adapter.Wifiadapter;
import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;
import com.smarthome.udp.Udpbyte;
import com.smarthome.udp.Udpdevicethrend;
import com.smarthome.udp.Utility;
import com.smarthome.util.Tools;
import com.smarthome.util.WifiAdmin;

import java.util.List;

public class WifilistActivity extends BaseFragmentActivity {
	List<ScanResult> list;
	private ListView list_wifi;
	private TextView tips;
	private Wifiadapter wifiadapter;
	private WifiManager wifiManager;
	private WifiAdmin admin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifilist);
		initTitle("热点wifi");
		init();
	}

	private void init() {
		list_wifi = (ListView) findViewById(R.id.list_wifi);
		tips = (TextView) findViewById(R.id.tips);
		admin = new WifiAdmin(this);
		admin.openWifi();
		admin.startScan();
		list = admin.getWifiList();
		// A null list is treated as Wi-Fi being off. The adapter and click listener are then never
		// set, so rows can't be tapped.
		if (list == null) {
			Tools.toast("wifi未打开！");
		} else {
			wifiadapter = new Wifiadapter(list, this);
			list_wifi.setAdapter(wifiadapter);
			list_wifi.setOnItemClickListener(new myclick());
		}
	}

	public class myclick implements AdapterView.OnItemClickListener {
		/**
		 * Phase flag that stays false until an ESP hotspot has been joined. It lives in the one
		 * listener created in init, so it persists across taps.
		 */
		boolean isssid = false;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			// SSID prefix, shorter names (e.g. hidden networks) are used as is
			String fullSsid = list.get(position).SSID;
			// Only the first three characters are compared. For example, "ESP_1A2B" gives "ESP",
			// while names shorter than three characters are kept whole and can never equal "ESP".
			String SSID = fullSsid.length() >= 3 ? fullSsid.substring(0, 3) : fullSsid;
			if (isssid) {
				if (SSID.equals("ESP")) {
					Tools.toast("热点已经连接，请选择家里的wifi热点，进行配置");
				} else {
					final EditText editText = new EditText(WifilistActivity.this);
					new AlertDialog.Builder(WifilistActivity.this)
							.setTitle("配置到" + list.get(position).SSID)
							.setView(editText)
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											String password = editText.getText()
													.toString();
											// Payload layout: bytes 0-31 hold the SSID, bytes
											// 32-63 the password, and unused bytes stay zero. For
											// example, password "abc" fills bytes 32-34 and leaves
											// 35-63 zero.
											byte[] order = new byte[64];
											for (int i = 0; i < order.length; i++) {
												order[i] = 0;
											}
											byte[] ssid = list.get(position).SSID
													.getBytes();
											// getBytes uses the platform default charset, so
											// non-ASCII characters can take more than one byte
											// each and count against the 32-byte limit.
											byte[] passwordb = password.getBytes();
											// The cap keeps the password inside bytes 32-63. When
											// it is exceeded, the dialog closes without sending
											// anything.
											if (passwordb.length > 32) {
												Tools.toast("密码过长，最多32字节");
												return;
											}
											System.arraycopy(ssid, 0, order, 0,
													ssid.length);
											System.arraycopy(passwordb, 0, order, 32,
													passwordb.length);
											Log.i("wifi",list.get(position).BSSID+"------"+Utility.intToIp(admin.getIPAddress()));
											// Command 50 goes to port 40000 at the address
											// WifiAdmin reports. The chosen network's BSSID,
											// converted to MAC bytes, is passed as the target.
											Udpdevicethrend.sendudp(
													(short) 50,
													order,
													Udpdevicethrend
															.mac_string2byte(list
																	.get(position).BSSID),
													Utility.intToIp(admin.getIPAddress()), 40000,
													new Udpbyte() {

														@Override
														public void udpresult(
																byte[] result) {
															// The reply is read as an int from offset 0. Only 0
															// counts as success; any other value, like a send
															// failure, shows the failure toast.
															int resultudp = Tools
																	.bytesToInt(
																			result,
																			0);
															if (resultudp == 0) {
																Tools.toast("已经配置好热点");
															} else {
																Tools.toast("配置热点失败");
															}
														}

														@Override
														public void udpfailure(
																Exception e) {
															Tools.toast("配置热点失败");
														}
													});
										}
									}).show();
				}
			} else {
				if (!SSID.equals("ESP")) {
					Tools.toast("请选择ESP开头的热点连接，进行配置！");
				} else {
					// Joins the ESP hotspot with an empty password. The phase flips only when
					// addNetwork reports success, so a failed join keeps the first phase active.
					boolean isok = admin.addNetwork(admin.CreateWifiInfo(
							list.get(position).SSID, "", 1));
					if (isok) {
						tips.setText("热点已经连接，请选择家里的wifi热点，进行配置");
						isssid = true;
						new AlertDialog.Builder(WifilistActivity.this)
								.setMessage("热点已经连接，请选择家里的wifi热点，进行配置")
								.setNegativeButton("确定", null).show();
					}
				}
			}
		}
	}
}
