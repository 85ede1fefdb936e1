/*
 * Drives the login screen: a toggle shows or hides the password, one link moves to registration,
 * another asks for a phone number and requests the password by UDP, and the login button
 * authenticates. Login checks that both fields are non-empty, stages the name and password in the
 * myconfig preferences, and sends code 8 with them as JSON. The staged values are committed only
 * when the reply's result is 0. That reply also sets the app-wide user name and login flag read by
 * the more and account screens. Other results or a send failure leave the preferences unchanged.
 */
package com.smarthome.more.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;
import com.smarthome.more.register.RegisterActivity;
import com.smarthome.udp.IAcceptServerData;
import com.smarthome.udp.Udpthrend;
import com.smarthome.udp.model.BaseModel;
import com.smarthome.util.App;
import com.smarthome.util.Tools;

public class LoginActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private Button btn_login;

	private EditText ed_password;

	private ImageButton img_pwd;

	private TextView tv_forgetpassword, tv_register;

	private EditText ed_username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initTitle("登录");
		initView();
	}

	private void initView() {
		img_pwd = (ImageButton) findViewById(R.id.img_pwd);
		ed_password = (EditText) findViewById(R.id.ed_password);
		ed_username = (EditText) findViewById(R.id.ed_username);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_forgetpassword = (TextView) findViewById(R.id.tv_forgetpassword);
		tv_register.setOnClickListener(this);
		tv_forgetpassword.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		img_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_pwd:
			// The tag holds the current state, "hind" or "show", and is read before this code ever
			// sets it, so the view needs an initial tag.
			if (img_pwd.getTag().equals("hind")) {
				img_pwd.setImageResource(R.drawable.show_pwd);
				img_pwd.setTag("show");
				// 显示密码
				ed_password
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				// Puts the cursor back at the end of the text after the display change.
				ed_password.setSelection(ed_password.getText().length());
			} else {
				img_pwd.setImageResource(R.drawable.hind_pwd);
				ed_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				img_pwd.setTag("hind");
				ed_password.setSelection(ed_password.getText().length());
			}
			break;
		case R.id.tv_register:// 注册
			startActivity(RegisterActivity.class, null);
			// Finishing keeps the login screen from staying under the register screen.
			finish();
			break;
		case R.id.tv_forgetpassword:// 忘记密码
			final EditText editText = new EditText(this);
			editText.setMaxLines(1);
			// Digits only, on one line, for a phone number.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			// 设置提示消息
			new AlertDialog.Builder(this).setTitle("请输入您的手机号")
					.setView(editText)
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								// One Gson shared by the request and the reply callback.
								Gson g = new Gson();
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									BaseModel baseModel = new BaseModel();
									// The phone number travels in the user_name field.
									baseModel.setUser_name(editText.getText().toString());
									Udpthrend.sendudp(272, g.toJson(baseModel), null, new IAcceptServerData() {
										
										@Override
										public void udpresult(String result) {
											BaseModel resulttime = g
													.fromJson(result, BaseModel.class);
											if (resulttime.getResult() == 0 ) {
												Tools.toast("密码已经发送到你手机");
											}else {
												// Non-zero results are turned into a message by
												// Tools.errorinfo.
												Tools.toast("发送失败"+Tools.errorinfo(resulttime.getResult()));
											}
										}
										
										@Override
										public void udpfailure(Exception e) {
											Tools.toast("发送密码失败");
										}
									});
								
								}
							}).show();
			break;
		case R.id.btn_login:// 登录
			final String password = ed_password.getText().toString();
			final String name = ed_username.getText().toString();
			if (TextUtils.isEmpty(password)
					|| TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请检查账户和密码", Toast.LENGTH_SHORT).show();
			} else {
				final SharedPreferences sp = getSharedPreferences("myconfig",
						MODE_PRIVATE);
				// These edits are only staged; they are committed below on success.
				final SharedPreferences.Editor edsp = sp.edit();
				edsp.putString("username", name);
				edsp.putString("password", password);
				// isfirst is set false along with the credentials and, like them, is written only
				// on success.
				edsp.putBoolean("isfirst", false);
				
				final Gson g = new Gson();
				BaseModel model = new BaseModel(name, password);
				Udpthrend.sendudp(8, g.toJson(model),null, new IAcceptServerData() {
					
					@Override
					public void udpresult(String result) {
						BaseModel resultmodel = g
								.fromJson(result, BaseModel.class);
						if (resultmodel.getResult() == 0) {
							edsp.commit();
							// The stored name comes from the server's reply, not from the typed
							// text.
							App.username = resultmodel.getUser_name();
							App.islogin = true;
							Toast.makeText(LoginActivity.this, "帐号登陆成功",
									Toast.LENGTH_SHORT).show();
							finish();
						}else {
							Tools.toast("登陆失败"+Tools.errorinfo(resultmodel.getResult()));
						}
					}
					
					@Override
					public void udpfailure(Exception e) {
						Toast.makeText(LoginActivity.this, "帐号登陆失败",
								Toast.LENGTH_SHORT).show();
					}
				});

			}
			break;
		default:
			break;
		}
	}
}
