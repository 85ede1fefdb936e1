/*
 * Shows a list of Scenedevice entries as rows of the list_clock layout, each with "插座" plus the
 * device serial, an on/off label and a delete button. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag. Each delete button removes its entry from the very list the
 * caller passed in, then asks the list view to redraw.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.smarthome.main.R;
import com.smarthome.udp.model.Scenedevice;

import java.util.List;

public class ScenesocketAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<Scenedevice> dataList;
	private Context context;
	
	public ScenesocketAdapter(Context context,List<Scenedevice> dataList)
	{
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.dataList=dataList;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.list_clock, null);
			holder.tv_socketname=(TextView) convertView.findViewById(R.id.tv_socketname);
			holder.tv_socketstate=(TextView) convertView.findViewById(R.id.tv_socketstate);
			holder.bt_deletesocket=(Button) convertView.findViewById(R.id.bt_deletesocket);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_socketname.setText("插座"+dataList.get(position).getDevice_sn());
		// Only an operation of exactly 1 reads as 开; any other value, such as 0 or 2, shows 关.
		if(dataList.get(position).getOperation()==1){
			holder.tv_socketstate.setText("开");
		}else{
			holder.tv_socketstate.setText("关");
		}
		// A fresh listener on each bind replaces the old one, so a recycled button deletes the row
		// it now shows.
		holder.bt_deletesocket.setOnClickListener(new myclick(position));
		return convertView;
	}

	public class myclick implements View.OnClickListener{

		int position;
		
		public myclick(int position)
		{
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			// Removing by index shifts every later entry down one; the refresh rebinds the rows so
			// their buttons capture the new positions.
			dataList.remove(position);
			notifyDataSetChanged();
		}
		
	}
	private class ViewHolder
	{
		TextView tv_socketname;
		TextView tv_socketstate;
		Button bt_deletesocket;
	}
	
}
