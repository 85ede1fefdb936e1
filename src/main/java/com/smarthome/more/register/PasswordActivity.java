/*
 * Sets the password for a new account and submits the registration. The user enters the
 * verification code and the password twice, and the button handler checks them on the device. It
 * then sends the phone number held in App.username, the password and the numeric code as JSON
 * through Udpthrend.sendudp. A zero result opens the login screen, sets App.islogin and closes
 * this screen. Any other result, or a network failure, shows a toast.
 */
package com.smarthome.more.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;
import com.smarthome.more.login.LoginActivity;
import com.smarthome.udp.IAcceptServerData;
import com.smarthome.udp.Udpthrend;
import com.smarthome.udp.model.Userregistermodel;
import com.smarthome.util.App;

public class PasswordActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private Button btn_register;
	private EditText et_code;
	private EditText et_pwd;
	private EditText et_pwd_conf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_pwd);
		initTitle("输入密码");
		initView();
	}

	private void initView() {
		btn_register = (Button)findViewById(R.id.btn_register);
		et_code = (EditText)findViewById(R.id.et_code);
		et_pwd = (EditText)findViewById(R.id.et_pwd);
		et_pwd_conf = (EditText)findViewById(R.id.et_pwd_conf);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			String password = et_pwd.getText().toString();
			String password2 = et_pwd_conf.getText().toString();
			// an empty code is rejected by the check below
			final int code = et_code.getText().toString().length() != 0 ? Integer.parseInt(et_code.getText().toString()) : 0;
            // All three must hold: a non-empty password, an identical confirmation (equals is
            // case-sensitive, so "Abc" and "abc" fail), and a non-empty code.
            if(password.length()!=0&&password.equals(password2)&&et_code.getText().toString().length()!=0) {
				// Declared final so the anonymous callback can reuse the same Gson to parse the
				// reply.
				final Gson g= new Gson();
				Userregistermodel userregister = new Userregistermodel(App.username, password, code);
				Udpthrend.sendudp(134, g.toJson(userregister), null, new IAcceptServerData() {
					@Override
					public void udpresult(String result) {
						Userregistermodel resultmodel = g.fromJson(result, Userregistermodel.class);
						// Only a result of 0 counts as success; nothing else in the parsed reply
						// is read.
						if (resultmodel.getResult() == 0){
							startActivity(LoginActivity.class, null);
							App.islogin = true;
							finish();
						}else{
							Toast.makeText(PasswordActivity.this, "注册结果失败",Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void udpfailure(Exception e) {
						Toast.makeText(PasswordActivity.this, "网络注册失败",Toast.LENGTH_SHORT).show();
					}
				});
			}else{
				Toast.makeText(this, "请检查输入的密码", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
}
