/*
 * Turns this screen into a TV remote: each button tap, and each touch on the channel or volume
 * rocker, becomes a one-key command sent over TCP to the SmartHomeServer address. A static
 * SparseIntArray maps button view ids to key codes. initView makes the activity the click listener
 * of every mapped view present in the layout, and onClick looks up the code and passes it to
 * sendCommand. The channel and volume images are split at half their height: the upper half sends
 * one code and the lower half another, and the normal image returns on release. The extend arrow
 * shows or hides an extra button panel.
 */
package com.smarthome.equipment;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.communicate.ActionBuilder;
import com.smarthome.communicate.SmartHomeServer;
import com.smarthome.communicate.TcpExecuter;
import com.smarthome.main.R;

public class TelevisionActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageView img_extend;
	private LinearLayout ll_extend;
	private ImageView img_channel;
	private ImageView img_volume;

	/**
	 * Key code per view id, filled once in the static block; onClick treats -1 as "not mapped", so
	 * no real code here can be -1.
	 */
	private static SparseIntArray actions = new SparseIntArray();
	private View.OnTouchListener channelTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				img_channel.setImageResource(R.drawable.channel);
				return true;
			case MotionEvent.ACTION_DOWN:
				// Touch y is relative to the view, so comparing it with half the height picks the
				// upper or lower half: for a 100-pixel image, y=30 sends the up code and y=70 the
				// down code.
				float y = event.getY();
				// getHeight() / 2 is integer division before widening to float, so a 101-pixel
				// image splits at 50.
				float half = img_channel.getHeight() / 2;

				if (y < half) {
					img_channel.setImageResource(R.drawable.channel_add);
					sendCommand((byte) 0xD9);
				}
				// A touch exactly on the midline matches neither branch and sends nothing, though
				// the event is still consumed.
				if (y > half && y < img_channel.getHeight()) {
					img_channel.setImageResource(R.drawable.channel_subtract);
					sendCommand((byte) 0xDA);
				}
				// Returning true on ACTION_DOWN is what makes the view deliver the following UP or
				// CANCEL that restores the image.
				return true;
			}
			// Moves and other actions are not consumed.
			return false;
		}
	};
	private View.OnTouchListener volumeTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				img_volume.setImageResource(R.drawable.volume);
				return true;

			case MotionEvent.ACTION_DOWN:
				float y = event.getY();
				float half = img_volume.getHeight() / 2;
				if (y < half) {
					img_volume.setImageResource(R.drawable.volume_add);
					sendCommand((byte) 0xD7);
				}
				if (y > half && y < img_volume.getHeight()) {
					img_volume.setImageResource(R.drawable.volume_subtract);
					sendCommand((byte) 0xD8);
				}
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_television);
		initTitle("电视");
		initView();
	}

	private void initView() {
		img_extend = (ImageView) findViewById(R.id.img_extend);
		img_extend.setOnClickListener(this);
		ll_extend = (LinearLayout) findViewById(R.id.ll_extend);

		img_channel = (ImageView) findViewById(R.id.img_channel);
		img_channel.setOnTouchListener(channelTouchListener);

		img_volume = (ImageView) findViewById(R.id.img_volume);
		img_volume.setOnTouchListener(volumeTouchListener);

		// Ids whose view is absent from this layout are skipped, so the map may hold ids for
		// buttons the layout lacks.
		for (int i = 0; i < actions.size(); i++) {
			int id = actions.keyAt(i);
			View v = findViewById(id);
			if (v != null)
				v.setOnClickListener(this);
		}
	}

	static {
		actions.put(R.id.img_power, -56);
		actions.put(R.id.img_mute, -52);
		actions.put(R.id.img_1, -25);
		actions.put(R.id.img_2, -24);
		actions.put(R.id.img_3, -23);
		actions.put(R.id.img_4, -22);
		actions.put(R.id.img_5, -21);
		actions.put(R.id.img_6, -20);
		actions.put(R.id.img_7, -19);
		actions.put(R.id.img_8, -18);
		actions.put(R.id.img_9, -17);
		actions.put(R.id.img_0, -16);

		actions.put(R.id.tv_av_tv, -54);
		actions.put(R.id.tv_back, -48);
		actions.put(R.id.tv_menu, -49);

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Views without a mapping, such as img_extend, get -1 and send nothing; mapped codes are
		// narrowed to a byte by ActionBuilder.int2byte.
		int action = actions.get(id, -1);
		if (action != -1)
			sendCommand(ActionBuilder.int2byte(action));

		switch (id) {
		case R.id.img_extend:
			if (ll_extend.isShown()) {
				img_extend.setImageResource(R.drawable.pull_down);
				ll_extend.setVisibility(View.GONE);
			} else {
				img_extend.setImageResource(R.drawable.pull_up);
				ll_extend.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds one ActionBuilder frame with fixed header values and a two-byte payload, 0x01
	 * followed by the key code, and sends the built bytes through the TcpExecuter for the server's
	 * address and port.
	 */
	void sendCommand(byte button) {
		ActionBuilder action = new ActionBuilder();
		action.setType(4);
		action.setId("000000000000");
		action.setPwd("303030303030");
		action.setFunction(0);
		action.setCmd(-128);
		action.setSection(0);
		action.setSerial(0);
		byte[] d = { 0x01, button };
		action.setData(d);

		// Address and port are read from SmartHomeServer on every key press rather than stored in
		// the activity.
		SmartHomeServer server = SmartHomeServer.getInstance(this);
		TcpExecuter executer = TcpExecuter.getInstance(server.getAddress(), server.getPort());
		executer.send(action.build());
	}
}
