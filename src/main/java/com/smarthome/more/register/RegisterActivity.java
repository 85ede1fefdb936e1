/*
 * First step of registration: the user types a phone number and asks for a verification code. A
 * TextWatcher arms the code button only while the field holds exactly 11 characters; at any other
 * length it restores the button's original look and disarms it. A click sends the number as JSON
 * through Udpthrend.sendudp. On a zero result the screen opens PasswordActivity, stores the number
 * in App.username for that screen's request, and closes itself. A network failure shows a toast.
 */
package com.smarthome.more.register;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;
import com.smarthome.udp.IAcceptServerData;
import com.smarthome.udp.Udpthrend;
import com.smarthome.udp.model.BaseModel;
import com.smarthome.udp.model.registermodel;
import com.smarthome.util.App;

public class RegisterActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private EditText et_phone;
	private Button btn_code;
	private TextView tv_contract;
	private Drawable btnCodeBg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone);
		initTitle("新用户注册");
		initView();
	}

	private void initView() {
		btn_code = (Button)findViewById(R.id.btn_code);
		// Saved before any change so afterTextChanged can put the original background back when
		// the length stops being 11.
		btnCodeBg = btn_code.getBackground();
		et_phone = (EditText)findViewById(R.id.et_phone);
		et_phone.addTextChangedListener(textWatcher);
		tv_contract = (TextView)findViewById(R.id.tv_contract);
		tv_contract.setText(Html.fromHtml("我已阅读并同意<font color='#1b95ea'>注册服务协议</font>"));
	}
	
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Example: typing the 11th digit turns the button green and attaches this activity as
			// its listener, which also makes it clickable; deleting one digit brings back the
			// saved background, detaches the listener and marks it unclickable.
			if(s.length()==11){
				btn_code.setBackgroundResource(R.drawable.green_bg);
				btn_code.setOnClickListener(RegisterActivity.this);
			} else {
				btn_code.setBackgroundDrawable(btnCodeBg);
				btn_code.setOnClickListener(null);
				btn_code.setClickable(false);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_code:
			final Gson g= new Gson();
			// The number is read from the field at click time, and the watcher guarantees it has
			// 11 characters here.
			registermodel userregister = new registermodel(et_phone.getText().toString());
			Udpthrend.sendudp(132, g.toJson(userregister), null, new IAcceptServerData() {
				@Override
				public void udpresult(String result) {
					Gson g = new Gson();
					BaseModel registered = g.fromJson(result, BaseModel.class);
					if (registered.getResult() == 0){
						startActivity(PasswordActivity.class, null);
						// PasswordActivity reads App.username when it submits the password, so the
						// number is stored here before this screen finishes.
						App.username = et_phone.getText().toString();
						finish();
					}
				}

				@Override
				public void udpfailure(Exception e) {
					Toast.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
				}
			});
			break;

		default:
			break;
		}
	}
}
