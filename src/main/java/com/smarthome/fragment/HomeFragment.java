/*
 * Home tab content: inflates the home layout and turns taps on its help, shop and more rows into
 * launches of those screens through the host activity. The host is held as a
 * ReplaceFragmentListener from attach time on.
 */
package com.smarthome.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.smarthome.activity.HelpActivity;
import com.smarthome.base.BaseFragment;
import com.smarthome.main.R;
import com.smarthome.more.MoreActivity;

/**
 * 申明主页面
 * 
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private LinearLayout ll_more, ll_shop, ll_help;
	private ReplaceFragmentListener fragmentListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host Activity must implement ReplaceFragmentListener; any other host makes this cast
		// throw ClassCastException when the fragment attaches.
		fragmentListener = (ReplaceFragmentListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_ attributes from XML are not measured
		// against the container.
		view = inflater.inflate(R.layout.fragment_home, null);
		initView();
		return view;
	}

	/**
	 * 获取控件
	 */
	private void initView() {
		ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
		ll_more.setOnClickListener(this);
		ll_shop = (LinearLayout) view.findViewById(R.id.ll_shop);
		ll_shop.setOnClickListener(this);
		ll_help = (LinearLayout) view.findViewById(R.id.ll_help);
		ll_help.setOnClickListener(this);
	}

	/**
	 * 处理控件点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_help:
			// activity is inherited from BaseFragment; each case passes the target screen's class
			// with a null second argument.
			activity.startActivity(HelpActivity.class, null);
			break;
		case R.id.ll_shop:
			activity.startActivity(ShopFragment.class, null);
			break;
		case R.id.ll_more:
			activity.startActivity(MoreActivity.class, null);
			break;
		default:
			break;
		}
	}

	// 由宿主Activity实现
	public interface ReplaceFragmentListener {
		/**
		 * MainActivity implements this with an empty body.
		 */
		public void replaceFragment(int type);
	}

}
