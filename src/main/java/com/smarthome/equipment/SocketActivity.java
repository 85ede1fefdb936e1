/*
 * Controls a smart socket named by the "mac" extra, in one of two modes. In normal mode it queries
 * the socket state over UDP (code 0x42) on creation, draws on or off images, and sends an
 * operation request (0x40) when the user taps the state opposite to the current one; the reply,
 * not the tap, updates socket. In scene mode no request is sent; a tap posts a Scenedevice with
 * mac, sn and the chosen operation on the default EventBus and closes the screen. A right-hand
 * drawer stays locked closed until img_open is tapped, and it scales and slides the content as it
 * opens.
 */
package com.smarthome.equipment;

import android.content.Intent;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;
import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;
import com.smarthome.udp.IAcceptServerData;
import com.smarthome.udp.Udpthrend;
import com.smarthome.udp.model.Scenedevice;
import com.smarthome.udp.model.Socketcontrol;
import com.smarthome.util.App;

import de.greenrobot.event.EventBus;

/**
 * 开关插座
 */
public class SocketActivity extends BaseFragmentActivity implements
		OnClickListener {
	private ImageView img_socket;
	private ImageView img_open;
	private ImageView img_socketoff;
	private ImageView img_light;
	private String mac;
	private Gson gson;
	private DrawerLayout dlLayout;
	/**
	 * Last state reported by the device; it starts at 0, which equals OFF, so before any reply
	 * only a tap on the on image sends a request.
	 */
	private int socket;
	/**
	 * Local only: it toggles between 0 and 1 and changes the image, with no network call.
	 */
	private int light;
	private int ON = 1;
	private int OFF = 0;
	private boolean isscene;
	private String sn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socket);
		initTitle("插座");
		this.initView();
		this.initEvents();
	}

	private void initView() {
		gson = new Gson();
		this.img_socket = (ImageView) findViewById(R.id.img_socket);
		img_socket.setOnClickListener(this);
		this.img_socketoff = (ImageView) findViewById(R.id.img_socketoff);
		img_socketoff.setOnClickListener(this);
		this.img_light = (ImageView) findViewById(R.id.img_light);
		img_light.setOnClickListener(this);
		this.dlLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
		// Locked closed so the drawer cannot be swiped open; img_open unlocks it and
		// onDrawerClosed locks it again.
		dlLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.RIGHT);
		this.img_open = (ImageView) findViewById(R.id.img_open);
		img_open.setOnClickListener(this);
		Intent intent = this.getIntent();
		mac = intent.getStringExtra("mac");
		isscene = intent.getBooleanExtra("isfromscene", false);
		sn = intent.getStringExtra("sn");
		if (isscene) {
			img_open.setVisibility(View.GONE);
			img_socket.setImageResource(R.drawable.socketon_scene);
			img_socketoff.setImageResource(R.drawable.socketoff_scene);

		} else {
			// Without a mac, normal mode sends no query and socket stays OFF.
			if (mac != null) {
				Socketcontrol control = new Socketcontrol();
				control.setUser_name(App.username);
				control.setDevice_mac(mac);
				Udpthrend.sendudp(0x42, gson.toJson(control), null,
						new IAcceptServerData() {

							@Override
							public void udpresult(String result) {
								Socketcontrol socketstatus = gson.fromJson(
										result, Socketcontrol.class);
								socket = socketstatus.getStatus();
								// Any state other than ON (1) is drawn as off.
								if (socket == ON) {
									sockeron();
								} else {
									socketoff();
								}

							}

							@Override
							public void udpfailure(Exception exception) {
								Toast.makeText(SocketActivity.this, "获取插座状态失败", Toast.LENGTH_SHORT)
										.show();
							}
						});
			}
		}

	}

	private void socketoff() {
		img_socket.setImageResource(R.drawable.socketon_dark);
		img_socketoff.setImageResource(R.drawable.socketoff_light);
	}

	private void sockeron() {
		img_socket.setImageResource(R.drawable.socketon_light);
		img_socketoff.setImageResource(R.drawable.socketoff_dark);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_open:
			dlLayout.openDrawer(Gravity.RIGHT);
			dlLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
					Gravity.RIGHT);
			break;
		case R.id.img_socket:
			// In scene mode the tap only records the choice for whoever listens on the bus; the
			// socket itself is not switched here.
			if (isscene) {
				Scenedevice s = new Scenedevice();
				s.setDevice_mac(mac);
				s.setOperation(ON);
				s.setDevice_sn(sn);
				EventBus.getDefault().post(s);
				this.finish();
			} else {
				// A tap on the state that is already current sends nothing.
				if (socket == OFF) {
					sendsocketstate(ON);
				}
			}

			break;
		case R.id.img_socketoff:
			if (isscene) {
				Scenedevice s = new Scenedevice();
				s.setDevice_mac(mac);
				s.setOperation(OFF);
				s.setDevice_sn(sn);
				EventBus.getDefault().post(s);
				this.finish();
			} else {
				if (socket == ON) {
					sendsocketstate(OFF);

				}
			}
			break;
		case R.id.img_light:
			if (light == OFF) {// 开
				img_light.setImageResource(R.drawable.light_on);
				light++;
			} else {// 关
				img_light.setImageResource(R.drawable.light_off);
				light--;
			}
			break;
		}
	}

	private void sendsocketstate(final int sta) {
		Socketcontrol control = new Socketcontrol();
		control.setUser_name(App.username);
		control.setDevice_mac(mac);
		control.setOperation(sta);
		Udpthrend.sendudp(0x40, gson.toJson(control), null,
				new IAcceptServerData() {
					@Override
					public void udpresult(String result) {
						Socketcontrol socketsatus = gson.fromJson(result,
								Socketcontrol.class);
						// A result of 0 counts as success; only then are the images and socket
						// updated, using the returned state, which can differ from the requested
						// sta.
						if (socketsatus.getResult() == 0) {
							if (socketsatus.getStatus() == ON) {
								sockeron();
								socket = ON;
							} else {
								socketoff();
								socket = OFF;
							}

						} else {
							Toast.makeText(SocketActivity.this, "插座操作失败", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void udpfailure(Exception exception) {
						Toast.makeText(SocketActivity.this, "插座操作失败", Toast.LENGTH_SHORT)
								.show();
					}
				});

	}

	private void initEvents() {
		dlLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				View mContent = dlLayout.getChildAt(0);
				View mMenu = drawerView;
				// slideOffset runs from 0 (closed) to 1 (open), so rScale runs from 1.0 down to
				// 0.8. At 0.5, rScale is 0.9 and the content is shifted left by half the menu
				// width; the pivot at the right edge and vertical middle makes it shrink toward
				// the side the drawer comes from.
				float scale = 1 - slideOffset;
				float rScale = 0.8f + scale * 0.2f;
				ViewHelper.setTranslationX(mContent, -mMenu.getMeasuredWidth()
						* slideOffset);
				ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
				ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
				mContent.invalidate();
				ViewHelper.setScaleX(mContent, rScale);
				ViewHelper.setScaleY(mContent, rScale);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// Locking again after close means the next opening has to come from img_open.
				dlLayout.setDrawerLockMode(
						DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
			}

			@Override
			public void onDrawerStateChanged(int newState) {
			}
		});

	}

}
