/*
 * Remote-control screen that turns taps into TCP commands. Buttons listed in the static actions
 * table map a view id to a command value, while the direction pad sorts a touch into a centre zone
 * or one of four wedges and sends a fixed byte for each. img_extend swaps between an extended
 * panel and the power and menu buttons. Every command goes through sendCommand, which places the
 * byte after a leading 0x01.
 */
package com.smarthome.equipment;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.communicate.ActionBuilder;
import com.smarthome.communicate.SmartHomeServer;
import com.smarthome.communicate.TcpExecuter;
import com.smarthome.main.R;

public class STBActivity extends BaseFragmentActivity implements
		OnClickListener {
	private ImageView img_extend;
	private LinearLayout ll_extend;
	private ImageView img_on_off;
	private TextView tv_menu;
	private ImageView img_direction;
	/**
	 * Keyed by view id and filled once when the class loads. onClick treats -1 as "not in the
	 * table", so no entry may use -1 as its value.
	 */
	static private SparseIntArray actions;
	static {
		actions = new SparseIntArray();
		actions.put(R.id.img_on_off, -56);
		actions.put(R.id.tv_home, -57);
		actions.put(R.id.tv_back, -48);
		actions.put(R.id.tv_menu, -49);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stb);
		initTitle("机顶盒");
		this.initView();

	}

	private void initView() {
		img_extend = (ImageView) findViewById(R.id.img_extend);
		img_extend.setOnClickListener(this);
		ll_extend = (LinearLayout) findViewById(R.id.ll_extend);

		img_on_off = (ImageView) findViewById(R.id.img_on_off);
		tv_menu = (TextView) findViewById(R.id.tv_menu);

		img_direction = (ImageView) findViewById(R.id.img_direction);
		img_direction.setOnTouchListener(directionTouchListener);
		// Only ids in the table get this listener; img_extend was wired separately above.
		for (int i = 0; i < actions.size(); i++) {
			int viewId = actions.keyAt(i);
			View v = findViewById(viewId);
			// 这里判断是因为有些界面把一部分的按钮去掉了，
			// 所以在获取视图的时候，可能会返回一个null的指针，这样就有可能会发生空指针异常
			// 所以在遍历过程中，获取视图之后，判断一下，如果视图不为空，才为视图设置监听器
			if (v != null)
				v.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Views without an entry, such as img_extend, send nothing and only reach the switch
		// below.
		int action = actions.get(viewId, -1);
		if (action != -1) {
			sendCommand(ActionBuilder.int2byte(action));
		}

		switch (v.getId()) {
		case R.id.img_extend:
			if (ll_extend.isShown()) {
				img_extend.setImageResource(R.drawable.pull_down);
				ll_extend.setVisibility(View.GONE);
				img_on_off.setVisibility(View.VISIBLE);
				tv_menu.setVisibility(View.VISIBLE);

			} else {
				img_extend.setImageResource(R.drawable.pull_up);
				ll_extend.setVisibility(View.VISIBLE);
				img_on_off.setVisibility(View.GONE);
				tv_menu.setVisibility(View.GONE);
			}
			break;

		}
	}

	private OnTouchListener directionTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) {
			// Coordinates are moved to the image centre and y is scaled by width/height, so an
			// oval pad is treated as a circle of radius width/2; rad and r are squared distances.
			// Example: width 200, height 100, touch at (150, 50) gives x = 50, y = 0, r = 2500,
			// rad = 10000; rad/9 ≈ 1111 < 2500 ≤ 10000, so it is in the ring, and x > y but not -x
			// > y, so it is the right wedge and sends 0xd5.
			case MotionEvent.ACTION_DOWN:
				int width = img_direction.getWidth();
				int height = img_direction.getHeight();
				float x = event.getX() - width / 2;
				float y = (event.getY() - height / 2) * width / height;
				float rad = width * width / 4;
				float r = x * x + y * y;

				// A touch within a third of the radius counts as the centre; beyond rad nothing is
				// sent, but the event is still consumed.
				if (rad / 9 > r) {
					sendCommand((byte) 0xd2);
				} else if (rad >= r) {
					// The diagonals x = y and x = -y split the ring into four wedges; view y grows
					// downward, so x > y together with -x > y is the upper wedge.
					if (x > y) {// 右侧
						if (-x > y) {// 上面
							img_direction.setImageResource(R.drawable.direction_up);
							sendCommand((byte) 0xd3);
						} else {
							img_direction.setImageResource(R.drawable.direction_right);
							sendCommand((byte) 0xd5);
						}
					} else {// 左侧
						if (-x > y) {
							img_direction.setImageResource(R.drawable.direction_left);
							sendCommand((byte) 0xd6);
						} else {
							img_direction.setImageResource(R.drawable.direction_down);
							sendCommand((byte) 0xd4);
						}
					}

				}
				// Returning true on ACTION_DOWN is what lets this listener receive the later UP or
				// CANCEL that restores the neutral image.
				ret = true;
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				img_direction.setImageResource(R.drawable.direction);
				ret = true;
				break;
			}
			return ret;
		}
	};

	/**
	 * Same frame layout as the equipment menu's command, but with type 3 and two data bytes: 0x01,
	 * then the command byte.
	 */
	void sendCommand(byte data) {
		ActionBuilder action = new ActionBuilder();
		action.setType(3);
		action.setId("000000000000");
		action.setPwd("303030303030");
		action.setFunction(0);
		action.setCmd((byte) 0x80);
		action.setSection(0);
		action.setSerial(0);
		action.setData(new byte[] { 0x01, data });
		SmartHomeServer server = SmartHomeServer
				.getInstance(STBActivity.this);
		TcpExecuter executer = TcpExecuter.getInstance(server.getAddress(),
				server.getPort());
		executer.send(action.build());

	}

}
