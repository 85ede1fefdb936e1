/*
 * Lets the user pick one of three repeat modes in a PickerView and, on submit, opens the screen
 * that matches the pick. selStr holds the current pick; it is seeded from the list and then
 * updated by the picker's select callback.
 */
package com.smarthome.equipment;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;
import com.smarthome.view.PickerView;
import com.smarthome.view.PickerView.onSelectListener;

import java.util.ArrayList;
import java.util.List;

//重复页面
public class RepetitionActivity extends BaseFragmentActivity implements OnClickListener{
	private TextView tv_cancle,tv_submit;
	private PickerView pv_repetition;
	private List<String> dataList = new ArrayList<String>();
	private String selStr;//选中项
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repetition);
		this.initView();
	}
	private void initView(){
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(this);
		
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		pv_repetition = (PickerView)findViewById(R.id.pv_repetition);
		// 添加数据
		dataList.add("执行一次");
		dataList.add("按年月日重复执行");
		dataList.add("按星期重复执行");
		// 设置数据
		pv_repetition.setData(dataList);
		// 默认选中中间位置的项目
		selStr = dataList.get(dataList.size() / 2);
		pv_repetition.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				// The callback delivers the label text itself, and onClick matches on that text.
				selStr = text;
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			RepetitionActivity.this.finish();
			break;
		case R.id.tv_submit:
			// Submit matches by substring: a label containing 星期 opens WeekActivity and one
			// containing 年月日 opens YearActivity. The first entry matches neither, so submit does
			// nothing for it, and this screen stays open in every case.
			if(selStr.contains("星期")){
				startActivity(WeekActivity.class, null);
			}
			if(selStr.contains("年月日")){
				startActivity(YearActivity.class, null);
			}
			break;
		default:
			break;
		}
		
	}
}
