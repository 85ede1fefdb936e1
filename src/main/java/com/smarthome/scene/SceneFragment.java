/*
 * Lists the user's scenes and keeps that list in step with edits. On creation it reads the raw
 * reply cached under "scenelistdata", or asks for it with request 36 when the cache is empty.
 * Tapping a row opens CustomSceneActivity with the scene id and row index, and the add button
 * opens it for a new scene. A long press on any row after the first two offers deletion through
 * request 22. Scenemodel events posted by CustomSceneActivity append or replace rows. Every change
 * drops the cache entry so the next load fetches fresh data.
 */
package com.smarthome.scene;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smarthome.adapter.Sceneadapter;
import com.smarthome.base.BaseFragment;
import com.smarthome.main.R;
import com.smarthome.udp.IAcceptServerData;
import com.smarthome.udp.Udpthrend;
import com.smarthome.udp.model.BaseModel;
import com.smarthome.udp.model.Scenelistmodel;
import com.smarthome.udp.model.Scenemodel;
import com.smarthome.util.ACache;
import com.smarthome.util.App;
import com.smarthome.util.MyApplication;
import com.smarthome.util.Tools;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SceneFragment extends BaseFragment implements View.OnClickListener {
	public static final int ADD = 2;
	private View view;
	private ListView lv_scene;
	private ImageView img_open;
	private TextView tv_title;
	private Sceneadapter sceneadapter;
	/**
	 * Scenes behind the list; its row indexes are the positions sent to CustomSceneActivity and
	 * used by delete and update.
	 */
	private List<Scenemodel> datalist;
	private ACache aCache;
	private Gson g;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_scene, null);
		initView();
		initdata();
		return view;
	}

	private void initdata() {
		aCache = ACache.get(getActivity());
		g= new Gson();
		String scenelistdata = aCache.getAsString("scenelistdata");
		// An empty or missing cache entry triggers a request; otherwise the cached reply is parsed
		// without contacting the server.
		if(TextUtils.isEmpty(scenelistdata)){
			getlist();
		}else{
			gethostlist(scenelistdata);
		}
	}

	private void gethostlist(String scenelistdata) {
		Scenelistmodel model = g.fromJson(scenelistdata, Scenelistmodel.class);
		datalist = model.getScene_mode_list();
		if (model.getResult() == 0){
			Tools.toast("获取本地情景成功");
			sceneadapter = new Sceneadapter(getActivity(),model.getScene_mode_list());
			lv_scene.setAdapter(sceneadapter);
			lv_scene.setOnItemClickListener(new myclick());
			lv_scene.setOnItemLongClickListener(new mylongclick());
		}else{
			Tools.toast("获取本地情景失败"+Tools.errorinfo(model.getResult()));
		}
	}

	private void getlist() {
		BaseModel model = new BaseModel();
		model.setUser_name(App.username);
		Udpthrend.sendudp(36, g.toJson(model), null, new IAcceptServerData() {
			@Override
			public void udpresult(String result) {
				Scenelistmodel model = g.fromJson(result,Scenelistmodel.class);
				datalist = model.getScene_mode_list();
				if (model.getResult() == 0) {
					// Only a non-null list builds the adapter, attaches the listeners and caches
					// the raw reply with a lifetime argument of 60; otherwise sceneadapter stays
					// null, and the next Scenemodel event reloads the whole list.
					if(model.getScene_mode_list()!=null){
						sceneadapter = new Sceneadapter(getActivity(),model.getScene_mode_list());
						lv_scene.setAdapter(sceneadapter);
						lv_scene.setOnItemClickListener(new myclick());
						lv_scene.setOnItemLongClickListener(new mylongclick());
						aCache.put("scenelistdata",result,60);
					}
				}else{
					Tools.toast("获取情景失败"+Tools.errorinfo(model.getResult()));
				}
			}

			@Override
			public void udpfailure(Exception e) {
				Tools.toast("获取情景模式列表失败");
			}
		});
	}

	private void initView() {
		EventBus.getDefault().register(this);
		lv_scene = (ListView)view.findViewById(R.id.list_scene);
		tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_title.setText("情景");
		img_open = (ImageView)view.findViewById(R.id.img_open);
		img_open.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(MyApplication.getContext(),CustomSceneActivity.class);
		switch (v.getId()) {
			case R.id.img_open:
				// The count is 1 with no adapter and rows + 1 otherwise (4 rows give 5). No
				// sceneid or position is put, so CustomSceneActivity gets -1 for both and its
				// saved scene is appended.
				if(sceneadapter == null){
					intent.putExtra("count",1);
				}else{
					intent.putExtra("count",lv_scene.getCount()+1);
				}
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	public class myclick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(MyApplication.getContext(),CustomSceneActivity.class);
			// The index travels with the id so the edited scene returned over EventBus replaces
			// this same row.
			intent.putExtra("sceneid",datalist.get(position).getScene_mode_id());
			intent.putExtra("position",position);
			startActivity(intent);

		}
	}

	public class mylongclick implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			// The first two rows cannot be deleted; returning true still consumes the long press,
			// so no item click follows.
			if (position == 0 || position ==1){
				return true;
			}
			showdeletedialog(position);
			return true;
		}

		private void showdeletedialog(final int position) {
			new AlertDialog
					.Builder(getActivity())
					.setTitle("确定删除此条情景模式吗")
					.setPositiveButton(
							"确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface arg0,
										int arg1) {
									Scenemodel deletescene = new Scenemodel();
									deletescene.setUser_name(App.username);
									deletescene.setScene_mode_id(datalist.get(position).getScene_mode_id());
									Udpthrend.sendudp(22,g.toJson(deletescene),null,new IAcceptServerData() {
										@Override
										public void udpresult(String result) {
											Scenemodel resultscene = g.fromJson(result, Scenemodel.class);
											// On success the row is removed by index and the cache
											// entry dropped, so a later initdata fetches a fresh
											// list instead of the cached one.
											if(resultscene.getResult()==0){
												Tools.toast("删除情景模式成功");
												datalist.remove(position);
												sceneadapter.notifyDataSetChanged();
												aCache.remove("scenelistdata");
											}
										}

										@Override
										public void udpfailure(Exception e) {
											Tools.toast("删除情景模式失败");
										}
									});
								}
							})
					.setNegativeButton("取消", null).show();
		}
	}

	//EventBus情景模式更新
	public void onEventMainThread(Scenemodel event){
		Tools.toast("更新情景模式");
		// Without a list or an adapter there is nothing to patch, so the cache is dropped and the
		// whole list is fetched again.
		if(datalist == null || sceneadapter == null){
			aCache.remove("scenelistdata");
			getlist();
			return;
		}
		// -1 marks a new scene, which is appended; any other value replaces that row, e.g.
		// position 2 overwrites the third scene. The cache is cleared afterwards so it cannot
		// restore the old list.
		if(event.getPosition() == -1){
			datalist.add(event);
		}else{
			datalist.set(event.getPosition(),event);
		}
		sceneadapter.notifyDataSetChanged();
		aCache.remove("scenelistdata");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in initView, which runs on each onCreateView, so each
		// created view registers once and unregisters here.
		EventBus.getDefault().unregister(this);
	}
}
