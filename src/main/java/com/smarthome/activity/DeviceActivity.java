/*
 * Activity whose onCreate only calls the superclass and sets no layout, so its button, text and
 * Resultmodel fields stay null. Myclick builds a local one-byte order holding zero inside onClick.
 */
package com.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.smarthome.udp.model.Resultmodel;

public class DeviceActivity extends Activity {
	private Button bt1, bt2, bt3, bt4, bt5, bt6, bt7, bt8, bt9, bt10, bt11;
	private TextView show;
	private Resultmodel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public class Myclick implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			byte[] order = new byte[1];
			order[0] = 0;
		}
	}
}
