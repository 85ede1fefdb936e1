/*
 * Expandable list adapter for equipment: group 0 is drawn as sockets and every other group as
 * infrared. Child rows are labelled by their position, not by the maps in dataList. Each child row
 * stores its position as a view tag, which the infrared click listener reads back as the uid extra
 * for EquipmentActivity; socket rows open SocketActivity with no extras. View holders are cached
 * on recycled views, and lookup and binding errors are caught and shown as long toasts instead of
 * being thrown.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.equipment.EquipmentActivity;
import com.smarthome.equipment.SocketActivity;
import com.smarthome.main.R;
import com.smarthome.util.DeviceUtil;

import java.util.List;
import java.util.Map;

public class EquipmentAdapter extends BaseExpandableListAdapter {

	/**
	 * The outer list holds groups and the inner lists hold children. Only the sizes drive counts;
	 * the maps are returned by getChild but never read while binding.
	 */
	private List<List<Map<Integer, Map<String, Object>>>> dataList;
	private LayoutInflater inflater;
	private int mScreentWidth;
	private BaseFragmentActivity activity;

	public EquipmentAdapter(BaseFragmentActivity activity, Context context,
			List<List<Map<Integer, Map<String, Object>>>> dataList) {
		super();
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		mScreentWidth = DeviceUtil.getMetricsWidth(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null instead of throwing when a position is out of range, after toasting the
		// message and the top stack frame.
		Object o = null;
		try {
			o = dataList.get(groupPosition).get(childPosition);
		} catch (Exception e) {
			Toast.makeText(activity, "!" + e.getMessage() + "\n"
					+ e.getStackTrace()[0], Toast.LENGTH_LONG).show();
		}
		return o;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within one group, so children of different groups share the same ids.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		// path records which branches ran, for example "V 1 " for a recycled infrared row, so an
		// exception toast shows how far binding got.
		String path = "";
		try {

			if (convertView == null) {
				path += "NLL ";
				childViewHolder = new ChildViewHolder();
				convertView = inflater.inflate(R.layout.list_equiment_child,
						null);
				childViewHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				childViewHolder.img_child = (ImageView) convertView
						.findViewById(R.id.img_child);
				childViewHolder.tv_child = (TextView) convertView
						.findViewById(R.id.tv_child);
				// The holder is stored under the R.id.ll_content key, which leaves the
				// R.id.img_child key on ll_content free for the child position.
				convertView.setTag(R.id.ll_content, childViewHolder);
			} else {
				path += "V ";
				childViewHolder = (ChildViewHolder) convertView
						.getTag(R.id.ll_content);
			}
			// 根据第一层item设置响应的子item
			if (groupPosition == 0) {
				path += "0 ";
				childViewHolder.ll_content
						.setOnClickListener(socketOnClickListener);
				childViewHolder.tv_child.setText("插座" + (childPosition + 1));
				childViewHolder.img_child
						.setImageResource(R.drawable.small_socket);
			} else {
				path += "1 ";
				childViewHolder.ll_content
						.setOnClickListener(scanOnClickListener);
				childViewHolder.tv_child.setText("红外" + (childPosition + 1));
				childViewHolder.img_child
						.setImageResource(R.drawable.small_scan);
			}
			// Set on every bind, not only on inflate, so a recycled row always reports its current
			// position.
			childViewHolder.ll_content.setTag(R.id.img_child, childPosition);
		} catch (Exception e) {
			// After the toast, the view is still returned, bound only as far as path shows.
			Toast.makeText(activity,
					"!" + path + " " + e.getMessage() + "\n"
							+ e.getStackTrace()[0], Toast.LENGTH_LONG).show();
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dataList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dataList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return dataList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder;
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.list_equiment_group, null);
			groupViewHolder.img_arrows = (ImageView) convertView
					.findViewById(R.id.img_arrows);
			groupViewHolder.img_big = (ImageView) convertView
					.findViewById(R.id.img_big);
			groupViewHolder.tv_group = (TextView) convertView
					.findViewById(R.id.tv_group);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		// Group views are recycled, so the arrow must be set again on each bind to match the
		// expansion state.
		if (isExpanded)
			groupViewHolder.img_arrows.setImageResource(R.drawable.top_arrows);
		else
			groupViewHolder.img_arrows
					.setImageResource(R.drawable.down_arrows);
		if (groupPosition == 0) {
			groupViewHolder.tv_group.setText("大插座");
			groupViewHolder.img_big.setImageResource(R.drawable.big_socket);
		} else {
			groupViewHolder.tv_group.setText("红外");
			groupViewHolder.img_big.setImageResource(R.drawable.big_scan);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;

	}

	// 插座子项布局的单击事件
	private View.OnClickListener socketOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_content:
				// Every socket row opens the same SocketActivity with no bundle; the row's
				// position tag is ignored here.
				activity.startActivity(SocketActivity.class, null);
				break;
			}
		}
	};
	// 红外子项布局的单击事件
	private View.OnClickListener scanOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_content:
				try {
					Bundle bundle = new Bundle();
					// The tag is the boxed zero-based child position, so the third infrared row,
					// "红外3", passes uid 2. A missing tag would unbox null and throw, and the catch
					// turns that into a toast.
					bundle.putInt("uid", (Integer) v.getTag(R.id.img_child));
					activity.startActivity(EquipmentActivity.class, bundle);
				} catch (Exception e) {
					Toast.makeText(activity,
							"! " + e.getMessage() + "\n"
									+ e.getStackTrace()[0], Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
		}
	};

	private class GroupViewHolder {
		ImageView img_arrows;
		ImageView img_big;
		TextView tv_group;
	}

	private class ChildViewHolder {
		LinearLayout ll_content;
		LinearLayout ll_bin;
		ImageView img_child;
		TextView tv_child;
	}

}
