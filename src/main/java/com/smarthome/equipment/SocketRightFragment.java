/*
 * Right-side menu for the socket screen. Timing opens TimingActivity, upgrade opens
 * UpgradeActivity with type "socket", and edit builds a name dialog on its first click and shows
 * it on every click. The dialog's buttons share this onClick and both only dismiss it.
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
import com.smarthome.main.R;
import com.smarthome.util.DialogUtil;

public class SocketRightFragment extends BaseFragment implements OnClickListener{
	private View view;
	private TextView tv_electric,tv_timing,tv_top,tv_edit;
	private Button btn_cancel, btn_submit;
	private Dialog editDialog;
	private View editView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.menu_socket_right, container,false);
		this.initView();
		return view;
	}
	
	private void initView(){
	
		tv_electric = (TextView) view.findViewById(R.id.tv_electric);
		tv_electric.setOnClickListener(this);
		
		tv_timing = (TextView) view.findViewById(R.id.tv_timing);
		tv_timing.setOnClickListener(this);
		
		tv_edit = (TextView) view.findViewById(R.id.tv_edit);
		tv_edit.setOnClickListener(this);
		
		tv_top = (TextView) view.findViewById(R.id.tv_top);
		tv_top.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// btn_cancel and btn_submit get this listener only once tv_edit has built the dialog,
			// so editDialog is set whenever these cases run.
			editDialog.dismiss();
			break;
		case R.id.btn_submit:
			editDialog.dismiss();
			break;
		case R.id.tv_timing:
			activity.startActivity(TimingActivity.class, null);
			break;
		case R.id.tv_edit:
			// The dialog and its button listeners are created once; later edit clicks reuse the
			// same instance.
			if (editDialog == null) {
				editView = LayoutInflater.from(activity.context).inflate(
						R.layout.dialog_socket_name, null);
				editDialog = DialogUtil.createDialog(activity.context, activity,
						editView, Gravity.CENTER, 0, 0);
				btn_cancel = (Button) editView.findViewById(R.id.btn_cancel);
				btn_cancel.setOnClickListener(this);
				btn_submit = (Button) editView.findViewById(R.id.btn_submit);
				btn_submit.setOnClickListener(this);
			}
			editDialog.show();
			break;
		case R.id.tv_top:
			// The upgrade screen is started with a bundle that passes "type" to it.
			Bundle bundle = new Bundle();
			bundle.putString("type", "socket");
			activity.startActivity(UpgradeActivity.class, bundle);
			break;
		default:
			break;	
		}
		
	}
}
