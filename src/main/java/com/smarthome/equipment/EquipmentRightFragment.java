/*
 * Builds a side menu of text entries whose clicks, and the clicks of a pop-up dialog, all go
 * through one onClick switch. The add entry builds its dialog on the first click and reuses it
 * after that; each device button in the dialog stores a sub-equipment row through DbHelper and
 * closes the dialog. The study and stop-study entries swap which of the two is visible, pass the
 * click on to the host activity when it listens for clicks, and send a one-byte payload over TCP
 * through sendCommandA. The upgrade entry opens UpgradeActivity.
 */
package com.smarthome.equipment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.smarthome.base.BaseFragment;
import com.smarthome.communicate.ActionBuilder;
import com.smarthome.communicate.SmartHomeServer;
import com.smarthome.communicate.TcpExecuter;
import com.smarthome.main.R;
import com.smarthome.util.DbHelper;
import com.smarthome.util.DialogUtil;

import java.util.List;
import java.util.Map;

public class EquipmentRightFragment extends BaseFragment implements OnClickListener{
	private View view;
	private TextView tv_add,tv_edit,tv_top,tv_study,tv_stopstudy;
	private Dialog addDialog;
	private View addView;
	private Button btn_cancel, btn_submit;
	private TextView btn_tv,btn_stb, btn_air, btn_curtain;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the inflated view is returned and the fragment framework
		// attaches it to the container itself.
		view = inflater.inflate(R.layout.menu_equipment_right, container,false);
		// initView looks up children inside view, so it must run after the inflate above.
		this.initView();
		return view;
	}
	private void initView(){
		tv_add = (TextView) view.findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);
		
		tv_edit = (TextView) view.findViewById(R.id.tv_edit);
		tv_edit.setOnClickListener(this);
		
		tv_top = (TextView) view.findViewById(R.id.tv_top);
		tv_top.setOnClickListener(this);
		
		tv_study = (TextView) view.findViewById(R.id.tv_study);
		tv_study.setOnClickListener(this);
		tv_stopstudy = (TextView) view.findViewById(R.id.tv_stopstudy);
		tv_stopstudy.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add:
			// addView is only null on the first add click, so the dialog is inflated and wired
			// once and later clicks just show it again. The dialog's buttons register this
			// fragment as listener, so their ids arrive in this same switch.
			if(addView == null){
				addView = LayoutInflater.from(activity.context).inflate(R.layout.dialog_add_remote, null);
				addDialog = DialogUtil.createDialog(activity.context,activity,addView,Gravity.CENTER,0,0);
				btn_cancel=(Button) addView.findViewById(R.id.btn_cancel);
				btn_cancel.setOnClickListener(this);
				btn_submit=(Button) addView.findViewById(R.id.btn_submit);
				btn_submit.setOnClickListener(this);
				btn_tv=(TextView) addView.findViewById(R.id.btn_tv);
				btn_tv.setOnClickListener(this);
				btn_stb=(TextView) addView.findViewById(R.id.btn_stb);
				btn_stb.setOnClickListener(this);
				btn_air=(TextView) addView.findViewById(R.id.btn_air);
				btn_air.setOnClickListener(this);
				btn_curtain=(TextView) addView.findViewById(R.id.btn_curtain);
				btn_curtain.setOnClickListener(this);
			}
			addDialog.show();
			break;
		// Cancel and submit both only dismiss; neither stores anything.
		case R.id.btn_cancel:
			addDialog.dismiss();
			break;
		case R.id.btn_submit:
			addDialog.dismiss();
			break;
		// The four device buttons differ only in the mod argument (4 here, 3, 5 and 6 below);
		// type, name, id and password are the same.
		case R.id.btn_tv:
				addIrdaSub(null, 1, 4, "红外", "000000000000", "303030303030");
				addDialog.dismiss();
			break;
		case R.id.btn_stb:
				addIrdaSub(null, 1, 3, "红外", "000000000000", "303030303030");
				addDialog.dismiss();
			break;
		case R.id.btn_air:
				addIrdaSub(null, 1, 5, "红外", "000000000000", "303030303030");
				addDialog.dismiss();
			break;
		case R.id.btn_curtain:
				addIrdaSub(null, 1, 6, "红外", "000000000000", "303030303030");
				addDialog.dismiss();
			break;
		case R.id.tv_study:
			// Only one of the two study entries is visible at a time, so the user alternates
			// between start and stop.
			tv_study.setVisibility(View.GONE);
			tv_stopstudy.setVisibility(View.VISIBLE);
			// 接口回调方法
			if (getActivity() instanceof OnClickListener) {
				OnClickListener listener = (OnClickListener) getActivity();
				listener.onClick(v);
			}
			// Study sends 0x20 as the single data byte and stop-study sends 0x21 below.
			sendCommandA((byte) 0x20);
			break;
		case R.id.tv_stopstudy:
			tv_study.setVisibility(View.VISIBLE);
			tv_stopstudy.setVisibility(View.GONE);
			// 接口回调方法
			if (getActivity() instanceof OnClickListener) {
				OnClickListener listener = (OnClickListener) getActivity();
				listener.onClick(v);
			}
			sendCommandA((byte) 0x21);
			break;
		case R.id.tv_top://远程升级
			activity.startActivity(UpgradeActivity.class, null);
			break;
		default:
			break;
		}
	}
	/**
	 * Fills an ActionBuilder with type 2, the fixed id and password, cmd 0x80, zero function,
	 * section and serial, and a one-byte data array. The server address and port come from the
	 * SmartHomeServer instance, and the built frame is handed to the TcpExecuter instance for that
	 * address.
	 */
	void sendCommandA(byte data) {
		ActionBuilder action = new ActionBuilder();
		action.setType(2);
		action.setId("000000000000");
		action.setPwd("303030303030");
		action.setFunction(0);
		action.setCmd((byte) 0x80);
		action.setSection(0);
		action.setSerial(0);
		action.setData(new byte[] { data });
		SmartHomeServer server = SmartHomeServer.getInstance(getActivity());
		TcpExecuter executer = TcpExecuter.getInstance(server.getAddress(),
				server.getPort());
		executer.send(action.build());
	}
	
	private void addIrdaSub(List<Map<Integer, Map<String, Object>>> list,
			int type, int mod, String name, String id, String pwd) {
		// Uses the application context, then closes the helper right after the single insert.
		DbHelper dbHelper = DbHelper.getInstance(getActivity().getApplicationContext());
		dbHelper.insertSubEquipment(type, mod, name, id, pwd);
		dbHelper.close();
	}
}
