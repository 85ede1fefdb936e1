package com.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smarthome.udp.model.Device;

import java.util.List;

/**
 * 插座列表：序列号和在线状态
 */
public class Socketadapter extends BaseAdapter {
	private List<Device> dataList;
	private LayoutInflater inflater;

	public Socketadapter(List<Device> dataList, Context context) {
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
		Device device = dataList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText("插座" + device.getDevice_sn());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getOnline() != 0 ? "在线" : "离线");
		return convertView;
	}
}
