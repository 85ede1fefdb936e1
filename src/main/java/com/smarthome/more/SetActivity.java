/*
 * Loads the current server address and port from the SmartHomeServer instance into two text
 * fields. When OK is tapped, it writes the edited values back and closes the screen only if that
 * succeeds.
 */
package com.smarthome.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.communicate.SmartHomeServer;
import com.smarthome.main.R;

/**
 * 设置服务器的IP地址以及端口号
 *
 */
public class SetActivity extends BaseFragmentActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initTitle("设置");
		initView();
	}
	private TextView ip,port;
	private void initView() {
		findViewById(R.id.ok).setOnClickListener(this);
		port = (TextView) findViewById(R.id.port);
		ip = (TextView) findViewById(R.id.ip);
		try {
			SmartHomeServer sp = SmartHomeServer.getInstance(SetActivity.this);
			String cur_ip = sp.getAddress();
			int cur_port = sp.getPort();
			String cur_portString = Integer.toString(cur_port);
			port.setText(cur_portString);
			ip.setText(cur_ip);
		} catch (Exception e) {
    		// On any failure the fields stay empty and a toast shows the message and the top stack
    		// frame.
    		Toast.makeText(this, "exception"+e.getMessage()+e.getStackTrace()[0], Toast.LENGTH_SHORT).show();
      	}
		
	}
	@Override
	public void onClick(View v) {
		try {
			// The port is parsed before anything is written, so a value like "80a" or an empty
			// field throws and leaves both settings unchanged.
			int new_port = Integer.valueOf(port.getText().toString());
			String new_ip = ip.getText().toString();
			SmartHomeServer sp = SmartHomeServer.getInstance(SetActivity.this);
			sp.setAddress(new_ip);
			sp.setPort(new_port);
		} catch (Exception e) {
    		Toast.makeText(this, "exception"+e.getMessage()+e.getStackTrace()[0], Toast.LENGTH_SHORT).show();
    		// Stays open so the user can correct the input.
    		return;
      	}
		
		finish();
	}
}
