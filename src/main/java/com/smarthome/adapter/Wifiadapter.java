package com.smarthome.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 扫描到的wifi热点：名称和信号强度
 */
public class Wifiadapter extends BaseAdapter {
	private List<ScanResult> dataList;
	private LayoutInflater inflater;

	public Wifiadapter(List<ScanResult> dataList, Context context) {
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		ScanResult wifi = dataList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(wifi.SSID);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(wifi.level + " dBm");
		return convertView;
	}
}
