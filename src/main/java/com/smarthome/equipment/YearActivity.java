/*
 * Screen for repeating by year, month and day, where tapping the day row toggles its marker image
 * on and off.
 */
package com.smarthome.equipment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;

/**
 * 设备-模式-指定时间-按年月日重复
 * 
 */
public class YearActivity extends BaseFragmentActivity implements View.OnClickListener{

	private LinearLayout ll_day;
	private ImageView img_day;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_year);
		initTitle("按年月日重复");
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		ll_day = (LinearLayout) findViewById(R.id.ll_day);
		ll_day.setOnClickListener(this);
		img_day = (ImageView) findViewById(R.id.img_day);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_day:
			// Branches on isShown, which also needs every parent to be visible, so each tap flips
			// the marker from gone to visible or back.
			if(img_day.isShown()){
				img_day.setVisibility(View.GONE);
			}else{
				img_day.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
}
