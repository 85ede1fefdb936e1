/*
 * Shows the logged-in user's name, links to the password and avatar screens, and handles logout.
 * Logout sends a UDP request with code 256 carrying the user name and the password stored in the
 * myconfig preferences. Only a reply whose result is 0 clears the cache, wipes those preferences,
 * marks the app as logged out and closes the screen.
 */
package com.smarthome.more.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;
import com.smarthome.udp.IAcceptServerData;
import com.smarthome.udp.Udpthrend;
import com.smarthome.udp.model.BaseModel;
import com.smarthome.util.ACache;
import com.smarthome.util.App;
import com.smarthome.util.Tools;

public class AccountActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private LinearLayout ll_pwd, ll_head;
	private TextView tv_usename;
	private Button bt_usercancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initTitle("账户管理");
		initView();
	}

	private void initView() {
		ll_pwd = (LinearLayout) findViewById(R.id.ll_pwd);
		tv_usename = (TextView) findViewById(R.id.tv_usename);
		bt_usercancel = (Button) findViewById(R.id.bt_usercancel);
		bt_usercancel.setOnClickListener(this);
		ll_pwd.setOnClickListener(this);
		ll_head = (LinearLayout) findViewById(R.id.ll_head);
		ll_head.setOnClickListener(this);
		// App.username is the name set by a successful login.
		tv_usename.setText(App.username);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_pwd:
			startActivity(PasswordUpActivity.class, null);
			break;
		case R.id.ll_head:
			startActivity(HeadUpActivity.class, null);
			break;
		case R.id.bt_usercancel:
			final Gson g = new Gson();
			final SharedPreferences sp = getSharedPreferences("myconfig",
					MODE_PRIVATE);
			final SharedPreferences.Editor sped = sp.edit();
			BaseModel user = new BaseModel();
			user.setUser_name(App.username);
			// Falls back to an empty string when no password is stored.
			user.setPwd(sp.getString("password", ""));
			Udpthrend.sendudp(256, g.toJson(user), null, new IAcceptServerData() {

				@Override
				public void udpresult(String result) {
					// The reply is JSON of the same model; result 0 means success.
					BaseModel resultmodel = g.fromJson(result, BaseModel.class);
					if (resultmodel.getResult() == 0) {
						Tools.toast("帐号退出成功");
						ACache aCache = ACache.get(AccountActivity.this);
						aCache.clear();
						// Clearing and then committing removes every key in myconfig, including
						// the saved user name and password.
						sped.clear();
						sped.commit();
						// With this false, the account row in the more menu opens the login screen
						// instead.
						App.islogin = false;
						finish();
					} else {
						Tools.toast("帐号退出失败");
					}
				}

				@Override
				public void udpfailure(Exception e) {
					Toast.makeText(AccountActivity.this, "帐号退出失败", Toast.LENGTH_SHORT).show();
				}
			});

			break;
		default:
			break;
		}
	}
}
