/*
 * List adapter for scenes: each row either switches a timed scene on or off or runs a manual scene
 * at once. Requests go out as JSON through Udpthrend, and the row is updated from the reply.
 * getView picks the row form from each Scenemodel and attaches a fresh listener carrying the row's
 * position. The shared nocheck flag stops switch changes made by code, while binding or when
 * undoing a failed toggle, from sending another request.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smarthome.main.R;
import com.smarthome.udp.IAcceptServerData;
import com.smarthome.udp.Udpthrend;
import com.smarthome.udp.model.Scenemodel;
import com.smarthome.util.App;
import com.smarthome.util.Tools;

import java.util.List;

public class Sceneadapter extends BaseAdapter {

	private List<Scenemodel> dataList;
	private Context context;
	private Gson g = new Gson();
	private LayoutInflater inflater;
	/**
	 * Raised around setChecked calls made by code so that mycheck skips them. It is shared by all
	 * rows, not kept per row.
	 */
	private boolean nocheck = false;

	public Sceneadapter(Context context, List<Scenemodel> dataList) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.sceneitem, null);
			holder.tv_scenename = (TextView) convertView
					.findViewById(R.id.tv_scenename);
			holder.tv_scenetime = (TextView) convertView
					.findViewById(R.id.tv_scenetime);
			holder.tv_sceneweek = (TextView) convertView
					.findViewById(R.id.tv_sceneweek);
			holder.sw_scene = (Switch) convertView.findViewById(R.id.sw_scene);
			holder.pb_loading = (ProgressBar) convertView
					.findViewById(R.id.pb_loading);
			holder.imgbt_finish = (ImageButton) convertView
					.findViewById(R.id.imgbt_finish);
			holder.btn_execute = (Button) convertView
					.findViewById(R.id.btn_execute);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Scenemodel scene = dataList.get(position);
		holder.tv_scenename.setText(scene.getScene_name());
		// Progress and finish icons are reset on every bind, so a recycled row doesn't keep an
		// earlier execute result.
		holder.imgbt_finish.setVisibility(View.GONE);
		holder.pb_loading.setVisibility(View.GONE);
		// A scene counts as automatic only when is_auto is 1 and its first timer is non-null. Only
		// that first timer's time and week are shown.
		if (scene.getIs_auto() == 1 && !scene.getTimer_list().isEmpty()
				&& scene.getTimer_list().get(0) != null) {// 自动情景模式
			holder.sw_scene.setVisibility(View.VISIBLE);
			// The listener is attached before setChecked below, so the state change reaches
			// mycheck; nocheck makes it skip sending a request.
			holder.sw_scene.setOnCheckedChangeListener(new mycheck(position));
			holder.btn_execute.setVisibility(View.GONE);
			holder.tv_scenetime.setText(Tools.time2string(scene.getTimer_list()
					.get(0).getTime()));
			holder.tv_sceneweek.setText(Tools.week2string(scene
					.getTimer_list().get(0).getWeek()));
			nocheck = true;
			if (scene.getIs_use() == 1) {
				holder.sw_scene.setChecked(true);
			} else {
				holder.sw_scene.setChecked(false);
			}
			nocheck = false;
		} else {// 直接操作情景模式
			// Clearing the listener keeps a switch recycled from an automatic row from firing for
			// this position.
			holder.sw_scene.setOnCheckedChangeListener(null);
			holder.sw_scene.setVisibility(View.GONE);
			// Making the button visible again undoes the GONE set by a successful execute on a
			// recycled row.
			holder.btn_execute.setVisibility(View.VISIBLE);
			holder.btn_execute.setOnClickListener(new myclick(position,
					holder.pb_loading, holder.imgbt_finish));
			holder.tv_scenetime.setText("");
			holder.tv_sceneweek.setText("");
		}
		return convertView;
	}

	/**
	 * item按钮的监听事件
	 */
	public class myclick implements View.OnClickListener {
		ProgressBar pb_loading;
		ImageButton imgbt_finish;
		/**
		 * Captured at bind time and used to index dataList when the button is clicked.
		 */
		int position;
		
		public myclick(int position, ProgressBar pb_loading,
				ImageButton imgbt_finish) {
			super();
			this.position = position;
			this.pb_loading = pb_loading;
			this.imgbt_finish = imgbt_finish;
		}

		@Override
		public void onClick(final View v) {
			pb_loading.setVisibility(View.VISIBLE);
			Scenemodel scenemodel = new Scenemodel();
			scenemodel.setScene_mode_id(dataList.get(position)
					.getScene_mode_id());
			scenemodel.setUser_name(App.username);
			// Command 288 carries only the scene id and user name. The reply is parsed as a
			// Scenemodel, and result 0 means the scene ran.
			Udpthrend.sendudp(288, g.toJson(scenemodel),
					null, new IAcceptServerData() {

						@Override
						public void udpresult(String result) {
							Scenemodel model = g.fromJson(result,
									Scenemodel.class);
							if (model.getResult() == 0) {
								pb_loading.setVisibility(View.GONE);
								imgbt_finish.setVisibility(View.VISIBLE);
								// Hides the clicked button until the row is bound again.
								v.setVisibility(View.GONE);
								Tools.toast("执行情景成功");
							} else {
								pb_loading.setVisibility(View.GONE);
								// Nonzero result codes are turned into text by Tools.errorinfo and
								// appended to the toast.
								Tools.toast("执行情景模式失败"
										+ Tools.errorinfo(model.getResult()));
							}
						}

						@Override
						public void udpfailure(Exception e) {
							pb_loading.setVisibility(View.GONE);
							Tools.toast("执行情景模式失败");
						}
					});
		}
	}

	private class ViewHolder {
		TextView tv_scenename;
		Switch sw_scene;
		TextView tv_scenetime;
		TextView tv_sceneweek;
		ProgressBar pb_loading;
		ImageButton imgbt_finish;
		Button btn_execute;
	}

	public class mycheck implements CompoundButton.OnCheckedChangeListener {
		private int position;

		public mycheck(int position) {
			super();
			this.position = position;

		}

		@Override
		public void onCheckedChanged(final CompoundButton buttonView,
				final boolean isChecked) {
			// Skips changes made by code while nocheck is raised, so binding and undoing a failed
			// toggle send no request.
			if (!nocheck) {
				Scenemodel scenesw = new Scenemodel();
				scenesw.setScene_mode_id(dataList.get(position)
						.getScene_mode_id());
				scenesw.setUser_name(App.username);
				if (isChecked) {
					Tools.toast("情景模式开启");
					scenesw.setIs_use(1);
				} else {
					Tools.toast("情景模式关闭");

					scenesw.setIs_use(0);
				}
				final Gson g = new Gson();
				// Command 274 sends the requested is_use: 1 for on, 0 for off. The local model
				// changes only after a 0 result, so a failed request leaves dataList as it was.
				Udpthrend.sendudp(274, g.toJson(scenesw), null,
						new IAcceptServerData() {

							@Override
							public void udpresult(String result) {
								Scenemodel timemodel = g.fromJson(result,
										Scenemodel.class);
								if (timemodel.getResult() == 0) {
									dataList.get(position).setIs_use(isChecked ? 1 : 0);
									Tools.toast("情景模式操作成功");
								} else {
									// On any nonzero result, the switch is flipped back under
									// nocheck. A user who turned it on sees it off again without a
									// second request being sent.
									nocheck = true;
									if (isChecked) {
										buttonView.setChecked(false);
									} else {
										buttonView.setChecked(true);
									}
									nocheck = false;
								}
							}

							@Override
							public void udpfailure(Exception e) {
								Tools.toast("情景模式操作失败");
								// A send failure undoes the switch the same way a rejected reply
								// does.
								nocheck = true;
								if (isChecked) {
									buttonView.setChecked(false);
								} else {
									buttonView.setChecked(true);
								}
								nocheck = false;
							}
						});
			}
		}

	}

}
