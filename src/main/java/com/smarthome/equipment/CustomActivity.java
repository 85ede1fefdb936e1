/*
 * Screen for a custom device whose only behavior is a collapsible panel. Clicking the extend image
 * hides the panel and shows the pull-down icon when the panel is visible, or shows the panel with
 * the pull-up icon otherwise.
 */
package com.smarthome.equipment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;

public class CustomActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageView img_extend;
	private LinearLayout ll_extend;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom);
		
		initTitle("自定义设备");
		
		initView();
	}

	private void initView() {
		img_extend = (ImageView) findViewById(R.id.img_extend);
		img_extend.setOnClickListener(this);
		ll_extend = (LinearLayout) findViewById(R.id.ll_extend);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//菜单的展开和收缩
		case R.id.img_extend:
			// isShown is false if the panel or any of its ancestors is not visible, not just the
			// panel itself.
			if(ll_extend.isShown()){
				img_extend.setImageResource(R.drawable.pull_down);
				ll_extend.setVisibility(View.GONE);
			}else {
				img_extend.setImageResource(R.drawable.pull_up);
				ll_extend.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}
	
}
