/*
 * Lets the user pick a time of day and a set of weekdays for a scene, then posts the choice as a
 * SceneTime on the default EventBus and closes. onCreate finds the views, then fills them from the
 * "time" and "week" intent extras or, when no time is given, from the current clock with every day
 * ticked. The selected array is shared state: the weekday dialog edits it in place, and the
 * confirm button turns it into the week value it posts. The time is kept only as the text in
 * tv_scenetime, which both the time dialog and the confirm button parse back.
 */
package com.smarthome.scene;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;
import com.smarthome.udp.model.SceneTime;
import com.smarthome.util.Tools;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 定时任务
 * 
 */

public class SencetimeActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private TextView tv_scenetime;
	private Button img_open;
	private LinearLayout ll_time,ll_operation;
	private int OFF = 0;
	private int ON = 1;
	private int isrepetitionones;
	private TextView tv_scenerepetition;

	private SceneTime sceneTime;
	/**
	 * Repetition value shown when no time extra is passed; in that same case selected is set to
	 * seven true entries.
	 */
	private int weekint=127;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sencetime);
		initTitle("定时设置");

		// init must run before indata, because indata writes into the views that init looks up.
		init();

		indata();
	}

	private void indata() {
		Intent intent = getIntent();
		int time=intent.getIntExtra("time", -1);
		int week=intent.getIntExtra("week", -1);
		// A time extra of 0 or more counts as an existing schedule; a missing extra gives -1 and
		// falls through to the defaults.
		if(time>=0){
			tv_scenetime.setText(Tools.time2string(time));
			tv_scenerepetition.setText(Tools.week2string(week));
            selected=Tools.week2boolen(week);
		}else{
			 selected=new boolean[]{true,true,true,true,true,true,true};
			// HH:mm pads with zeros, e.g. 08:05, so the ll_time handler can split it on the colon.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间     
			String str = formatter.format(curDate);
			tv_scenetime.setText(str);
			tv_scenerepetition.setText(Tools.week2string(weekint));
		}
		
	
	}

	private void init() {

		img_open = (Button) findViewById(R.id.img_open);
		tv_scenetime = (TextView) findViewById(R.id.tv_scenetime);
		tv_scenerepetition = (TextView) findViewById(R.id.tv_scenerepetition);
		ll_operation = (LinearLayout) findViewById(R.id.ll_operation);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);

		ll_operation.setOnClickListener(this);
		ll_time.setOnClickListener(this);
		img_open.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_operation:
			isrepetitionones = ON;
            String[] weekStr=new String[]{"周六","周五","周四","周三","周二","周一","周日"};
         	AlertDialog.Builder builder=new AlertDialog.Builder(this);  
            builder.setTitle("执行周期"); 
            DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {  
                @Override  
                public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {  
                  // which is the index of the ticked label in weekStr, and selected is the same
                  // array given to setMultiChoiceItems, so the dialog opens with the last choices;
                  // ticks are stored at once and stay even if the dialog is dismissed without 确定,
                  // and only the label waits for the button.
                  selected[which]=isChecked;  
                }  
              };  
              builder.setMultiChoiceItems(weekStr, selected, mutiListener);  
              DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {  
                @Override  
                public void onClick(DialogInterface dialogInterface, int which) {  
                    tv_scenerepetition.setText(Tools.week2string(Tools.bool2int(selected)));
                }  
              };  
              builder.setPositiveButton("确定", btnListener);  
              builder.show();  
			break;
		case R.id.ll_time:
			TimePicker timePicker = new TimePicker(this); // 初始化TimePicker 
			timePicker.setIs24HourView(true);
			String starTime=tv_scenetime.getText().toString();
			// Expects hour:minute text; parseInt throws on anything else.
			String[] startime2=starTime.split(":");
            timePicker.setCurrentHour(Integer.parseInt(startime2[0]));
            timePicker.setCurrentMinute(Integer.parseInt(startime2[1]));

			AlertDialog.Builder builder2 = new AlertDialog.Builder(SencetimeActivity.this).setTitle("请选择时间").setView(timePicker)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							int currentHour = timePicker.getCurrentHour();
							int currentMinute = timePicker.getCurrentMinute();
							// No zero padding here: 9 hours and 5 minutes give 9:5, which the
							// split above still reads back as 9 and 5.
							tv_scenetime.setText(currentHour + ":"+ currentMinute);
						}
					}).setNegativeButton("取消", null);
			builder2.show();

			break;
		case R.id.img_open:
			SceneTime time=new SceneTime();
			time.setTime(Tools.string2time(tv_scenetime.getText().toString()));
			// Repeat is always 1, and the week value comes from whatever is ticked in selected.
			time.setIs_repeat(1);
			time.setWeek(Tools.bool2int(selected));
			EventBus.getDefault().post(time);
			// The activity closes right after posting; the result leaves only through the event,
			// not through setResult.
			finish();
			break;
		}
	}
	/**
	 * Set by indata during onCreate, so it is non-null before any click handler reads it.
	 */
	private boolean[] selected;
}
