/*
 * Lists child equipment rows from a list in which each entry is a map whose first key serves as
 * the item id and whose first value is a property map holding a "name". Rows inflate
 * list_equiment_child, show the name beside a fixed image, and reuse views through a
 * SubViewHolder. Tapping a row's content area reads the position tagged on it and opens
 * EquipmentActivity with that position in the bundle under "uid". The adapter reports every row
 * disabled, so taps reach only that content-area listener.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.equipment.EquipmentActivity;
import com.smarthome.main.R;
import com.smarthome.util.DeviceUtil;

import java.util.List;
import java.util.Map;

public class SubEquipmentAdapter implements ListAdapter {

	private LayoutInflater inflater;
	private List<Map<Integer, Map<String, Object>>> dataList;
	private BaseFragmentActivity activity;
	private int mScreentWidth;

	public SubEquipmentAdapter(BaseFragmentActivity activity, Context context,
			List<Map<Integer, Map<String, Object>>> dataList) {
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		mScreentWidth = DeviceUtil.getMetricsWidth(context);
	}

	private View.OnClickListener scanOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ll_content:
				SubViewHolder subViewHolder = (SubViewHolder) view.getTag();
				subViewHolder.ll_content.getTag(R.id.img_child);
				Bundle bundle = new Bundle();
				// The uid sent is the row position stored by getView, not the entry's map key.
				bundle.putInt("uid", (Integer) view.getTag(R.id.img_child));
				activity.startActivity(EquipmentActivity.class, bundle);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Observers are not kept, so this adapter never notifies a list view that dataList changed.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver dataSetObserver) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int i) {
		return dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is the first key in the entry's key set; because hasStableIds returns true, the
		// list view treats that key as the row's identity.
		return (Integer) dataList.get(i).keySet().toArray()[0];
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int childPosition, View view, ViewGroup viewGroup) {
		SubViewHolder subViewHolder = null;
		// Only the first value of the entry's map is read, in that map's iteration order.
		Map<String, Object> object = (Map<String, Object>) dataList.get(childPosition).values().toArray()[0];
		if (view == null) {
			subViewHolder = new SubViewHolder();
			view = inflater.inflate(R.layout.list_equiment_child, null);
			subViewHolder.ll_content = (LinearLayout) view
					.findViewById(R.id.ll_content);
			subViewHolder.img_child = (ImageView) view
					.findViewById(R.id.img_child);
			subViewHolder.tv_child = (TextView) view
					.findViewById(R.id.tv_child);
			subViewHolder.ll_content.setTag(subViewHolder);
			// Set once at inflate time; recycled rows keep this listener and only their position
			// tag is refreshed below.
			subViewHolder.ll_content.setOnClickListener(scanOnClickListener);
			view.setTag(subViewHolder);
		} else {
			subViewHolder = (SubViewHolder) view.getTag();
		}
		// Recycled rows get this row's name and the infrared image again.
		subViewHolder.tv_child.setText((String) object.get("name"));
		subViewHolder.img_child.setImageResource(R.drawable.small_scan);
		// View tags need a resource id as key; R.id.img_child as in EquipmentAdapter
		subViewHolder.ll_content.setTag(R.id.img_child, childPosition);

		return view;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when dataList holds no entries.
		return false;
	};

	@Override
	public int getItemViewType(int i) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	};

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int i) {
		return false;
	}

	private class SubViewHolder {
		LinearLayout ll_bin;
		LinearLayout ll_content;
		ImageView img_child;
		TextView tv_child;
		int type;
	}
}
