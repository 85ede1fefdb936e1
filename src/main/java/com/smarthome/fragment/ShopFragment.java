/*
 * Purchase screen titled "购买商城": tapping either store row hides the shop panel and shows the
 * closed panel in its place.
 */
package com.smarthome.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;

/**
 * 申明主页-购买-商城
 * 
 */
public class ShopFragment extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * ll_shop and ll_shopClose get no listeners; they are only the two panels that onClick swaps.
	 */
	private LinearLayout ll_jd, ll_tm, ll_shop, ll_shopClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_shop);
		initTitle("购买商城");
		initView();
	}

	/**
	 * 获取控件
	 */
	private void initView() {
		ll_shop = (LinearLayout) findViewById(R.id.ll_shop);
		ll_shopClose = (LinearLayout) findViewById(R.id.ll_shopclose);
		ll_tm = (LinearLayout) findViewById(R.id.ll_tm);
		ll_tm.setOnClickListener(this);
		ll_jd = (LinearLayout) findViewById(R.id.ll_jd);
		ll_jd.setOnClickListener(this);
	}

	/**
	 * 处理控件点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tm:
			// Both store rows take the same path, and the swap goes one way: nothing in this
			// screen makes ll_shop visible again.
			ll_shop.setVisibility(View.GONE);
			ll_shopClose.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_jd:
			ll_shop.setVisibility(View.GONE);
			ll_shopClose.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
