/*
 * Screen for repeating by weekday, where tapping the row toggles a marker image between shown and
 * gone.
 */
package com.smarthome.equipment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;

/**
 * 设备模式-定时重复-按星期重复
 * 
 */
public class WeekActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private LinearLayout ll_week;
	private ImageView img_week;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_week);
		initTitle("按星期重复");
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		ll_week = (LinearLayout) findViewById(R.id.ll_week);
		ll_week.setOnClickListener(this);
		img_week = (ImageView) findViewById(R.id.img_week);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_week:
			// isShown is true only when the image and all its ancestors are visible, so a visible
			// marker goes away on a tap and a hidden one returns on the next.
			if(img_week.isShown()){
				img_week.setVisibility(View.GONE);
			}else{
				img_week.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
}
