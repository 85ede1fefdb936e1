package com.smarthome.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * wifi管理：打开、扫描、连接热点
 */
public class WifiAdmin {
	private WifiManager wifiManager;

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public void startScan() {
		wifiManager.startScan();
	}

	/**
	 * Results of the last scan; null when wifi is off.
	 */
	public List<ScanResult> getWifiList() {
		return wifiManager.isWifiEnabled() ? wifiManager.getScanResults() : null;
	}

	/**
	 * type 1 is an open network (the password is not used), any other type a WPA network.
	 */
	public WifiConfiguration CreateWifiInfo(String SSID, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + SSID + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	/**
	 * Adds the network and connects to it; false when either step fails.
	 */
	public boolean addNetwork(WifiConfiguration config) {
		int id = wifiManager.addNetwork(config);
		return id != -1 && wifiManager.enableNetwork(id, true);
	}

	/**
	 * This device's address on the connected network, as WifiInfo gives it (first byte lowest).
	 */
	public int getIPAddress() {
		return wifiManager.getConnectionInfo().getIpAddress();
	}
}
