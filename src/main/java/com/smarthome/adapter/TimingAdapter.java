/*
 * Shows each Timelistmodel as a row with its on time, off time, repeat text and an enable switch.
 * getView pads the string from Tools.ten2two(flag) to two characters: the first character picks
 * weekly repeat text or "执行一次", and the second sets the switch. Toggling the switch rewrites only
 * that second character and stores the new flag in the shared model. It then sends the model as
 * JSON through Udpthrend with code 72; a failed send or a nonzero result restores the old flag and
 * flips the switch back.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;
import com.smarthome.udp.IAcceptServerData;
import com.smarthome.udp.Udpthrend;
import com.smarthome.udp.model.Timelistmodel;
import com.smarthome.util.App;
import com.smarthome.util.Tools;

import java.util.List;

public class TimingAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<Timelistmodel> dataList;
	private Context context;
	private BaseFragmentActivity activity;
	public TimingAdapter(Context context,BaseFragmentActivity activity,List<Timelistmodel> dataList)
	{
		this.context=context;
		this.activity=activity;
		this.dataList=dataList;
		inflater=LayoutInflater.from(context);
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
		ViewHolder holder=null;
		if(convertView==null)
		{
			convertView=LayoutInflater.from(activity).inflate(R.layout.list_timing, null);
			holder=new ViewHolder();
			holder.sw_time=(Switch) convertView.findViewById(R.id.sw_time);
			holder.tv_close=(TextView) convertView.findViewById(R.id.tv_close);
			holder.tv_open=(TextView) convertView.findViewById(R.id.tv_open);
			holder.tv_repetition=(TextView) convertView.findViewById(R.id.tv_repetition);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Timelistmodel time=dataList.get(position);
		int flag=time.getFlag();
		String flagstr=Tools.ten2two(flag);
		// Padding keeps charAt(1) valid: a one-character string such as "1" becomes "01".
		if(flagstr.length()==1)
		{
			flagstr="0"+flagstr;
		}
		char c=flagstr.charAt(0);
		if(String.valueOf(c).equals("1"))
		{
			int weekint=time.getWeek();
			String weekstr=Tools.week2string(weekint);
			holder.tv_repetition.setText(weekstr);
		}else{
			holder.tv_repetition.setText("执行一次");
		}
		char d=flagstr.charAt(1);
		// detach the recycled row's listener so setting the state sends nothing
		holder.sw_time.setOnCheckedChangeListener(null);
		holder.sw_time.setChecked(String.valueOf(d).equals("1"));
		holder.sw_time.setOnCheckedChangeListener(new mycheck(position));
		// The off time is on time plus delay, wrapped once it passes 60*60*24: time 82800 with
		// delay 7200 gives 90000, shown as 3600; a sum of exactly 86400 is not wrapped.
		if((time.getDelay()+time.getTime())>(60*60*24))
		{
			holder.tv_close.setText(Tools.time2string((time.getDelay()+time.getTime()-60*60*24)));
		}else{
			holder.tv_close.setText(Tools.time2string((time.getDelay()+time.getTime())));
		}
		
		holder.tv_open.setText(Tools.time2string(time.getTime()));
		return convertView;
	}
	public class mycheck implements CompoundButton.OnCheckedChangeListener{

		private int position;
		/**
		 * Set while the callbacks flip the switch back, so the change that setChecked triggers
		 * here sends nothing.
		 */
		boolean check=false;
		public mycheck(int position)
		{
			this.position=position;
		}
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			if(!check){
			final Timelistmodel timesw=dataList.get(position);
			// The model in dataList is changed in place, so the mac and user name stay on the row
			// even if the send fails.
			timesw.setDevice_mac(App.device_mac);
			timesw.setUser_name(App.username);
			String flagstr=Tools.ten2two(timesw.getFlag());
			if(flagstr.length()==1)
			{
				flagstr="0"+flagstr;
			}
			char c=flagstr.charAt(0);
			if(isChecked)
			{
				Tools.toast("定时开启");
				// The repeat character is kept and only the enable character changes, so "10"
				// becomes "11" when switched on.
				flagstr=String.valueOf(c)+"1";
			}else{
				Tools.toast("定时关闭");
				flagstr=String.valueOf(c)+"0";
			}
			// Saved before the flag is overwritten so either callback can put it back.
			final int oldflag=timesw.getFlag();
			timesw.setFlag(Tools.binaryToAlgorism(flagstr));
			final Gson g=new Gson();
			Udpthrend.sendudp(72, g.toJson(timesw), null,new IAcceptServerData(){
				
				@Override
				public void udpresult(String result) {
					Timelistmodel timemodel=g.fromJson(result, Timelistmodel.class);
					// A nonzero result counts as refusal: the flag is restored and the switch
					// reverted, with no toast.
					if(timemodel.getResult()==0)
					{
						Tools.toast("定时操作成功");
					}else{
						timesw.setFlag(oldflag);
						check=true;
						if(isChecked){
							buttonView.setChecked(false);
						}else{
							buttonView.setChecked(true);
						}
						check=false;
					}
				}

				@Override
				public void udpfailure(Exception e) {
					Tools.toast("定时操作失败");
					timesw.setFlag(oldflag);
					check=true;
					if(isChecked){
						buttonView.setChecked(false);
					}else{
						buttonView.setChecked(true);
					}
					check=false;
				}
			
			});
			}
		}
		
	}
	private class ViewHolder
	{
		TextView tv_open;
		TextView tv_close;
		TextView tv_repetition;
		Switch sw_time;
	}
}
