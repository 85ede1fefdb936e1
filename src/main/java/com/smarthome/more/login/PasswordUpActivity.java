/*
 * Changes the login password. The new password and its confirmation must match and be non-empty,
 * and a previous password must be stored in myconfig. It then sends code 136 with the user name,
 * the stored old password and the new password, and on result 0 saves the new password locally and
 * closes.
 */
package com.smarthome.more.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;
import com.smarthome.udp.IAcceptServerData;
import com.smarthome.udp.Udpthrend;
import com.smarthome.udp.model.Passwordmodel;
import com.smarthome.util.App;
import com.smarthome.util.Tools;

public class PasswordUpActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Button btn_register;
	private EditText et_pwd, et_pwd_conf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_up);
		initTitle("修改登录密码");
		init();
	}

	private void init() {
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd_conf = (EditText) findViewById(R.id.et_pwd_conf);
	}
	/**
	 * Recreated on each click and used by the reply callback to parse the response.
	 */
	private Gson g;
	@Override
	public void onClick(View v) {
		g = new Gson();
		final Passwordmodel passwordmodel = new Passwordmodel();
		final String password = et_pwd.getText().toString();
		String password2 = et_pwd_conf.getText().toString();
		final SharedPreferences sp = getSharedPreferences("myconfig", MODE_PRIVATE);
		// A null default makes the check below fail when no password was ever stored.
		String oldpassword = sp.getString("password", null);
		// E.g. "abc" twice with a stored password passes; "abc" and "abd" falls to the toast
		// below.
		if (!TextUtils.isEmpty(password) && password.equals(password2) && !TextUtils.isEmpty(oldpassword)) {
			passwordmodel.setUser_name(App.username);
			passwordmodel.setOld_pwd(oldpassword);
			passwordmodel.setNew_pwd(password);
			Udpthrend.sendudp(136, g.toJson(passwordmodel), null, new IAcceptServerData() {
				
				@Override
				public void udpresult(String result) {
					Passwordmodel resultscene = g.fromJson(result, Passwordmodel.class);
					if (resultscene.getResult() == 0) {
						// Keeps the stored password current, since logout and later changes send
						// it as the old one.
						sp.edit().putString("password", password).commit();
						Tools.toast("修改密码成功");
						finish();
					}else {
						Tools.toast("修改密码失败"+Tools.errorinfo(resultscene.getResult()));
					}
				}
				
				@Override
				public void udpfailure(Exception e) {
					Tools.toast("修改密码失败");
				}
			});
		} else {
			Tools.toast("请检查密码");
		}
	}
}
