/*
 * Remote-control screen for an air conditioner. The static actions table maps each button's view
 * id to a command code. A click on a mapped button sends that code in an ActionBuilder frame over
 * TcpExecuter, using the address and port that SmartHomeServer provides. The team image is split
 * by touch position: a press in the left third sends 14 and in the right third sends 13, and the
 * image changes until release. The extend image shows or hides a collapsible panel, and each send
 * reuses TcpExecuter's cached connection.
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

public class AirActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView img_extend;
    private LinearLayout ll_extend;
    private ImageView img_team;
    /**
     * Returning true for down, up and cancel keeps the gesture coming to this view. For example,
     * with width 300, x below 100 subtracts, x from 200 to 300 adds, and 100 to 200 does nothing.
     */
    private View.OnTouchListener teamTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean res = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float x = event.getX();
                    float width = img_team.getWidth();

                    if (x < width / 3f) {
                        img_team.setImageResource(R.drawable.team_subtract);
                        sendCommand((byte)14);
                    }
                    if (x > width * 2f / 3f && x < width) {
                        img_team.setImageResource(R.drawable.team_add);
                        sendCommand((byte)13);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    img_team.setImageResource(R.drawable.team);
                    break;
                default:
                    res = false;
                    break;
            }
            return res;
        }
    };

    /**
     * Keys are view ids and values are command codes. initView wires only the ids whose view
     * exists in the layout, so a missing view is skipped instead of crashing.
     */
    private static SparseIntArray actions = new SparseIntArray();

    static {
        actions.put(R.id.img_power, 1);
        actions.put(R.id.img_auto, 12);
        actions.put(R.id.img_xeransis, 9);
        actions.put(R.id.img_cool, 8);
        actions.put(R.id.img_wind, 10);
        actions.put(R.id.img_hot, 7);
        actions.put(R.id.img_big_speed, 3);
        actions.put(R.id.img_small_speed, 5);
        actions.put(R.id.img_speed, 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air);

        initTitle("空调");

        initView();
    }

    private void initView() {
        img_extend = (ImageView) findViewById(R.id.img_extend);
        img_extend.setOnClickListener(this);
        ll_extend = (LinearLayout) findViewById(R.id.ll_extend);

        img_team = (ImageView) findViewById(R.id.img_team);
        img_team.setOnTouchListener(teamTouchListener);

        for (int i = 0; i < actions.size(); i++) {
            int id = actions.keyAt(i);
            View v = findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // -1 marks a view with no command, such as the extend image, which is then handled by the
        // switch below.
        int act = actions.get(id, -1);
        if (act != -1) {
            sendCommand(ActionBuilder.int2byte(act));
        }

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
        }
    }

    /**
     * Builds a type-5 frame whose data is two bytes: 1, then the command code.
     */
    void sendCommand(byte command) {
        ActionBuilder action = new ActionBuilder();
        action.setType(5);
        action.setId("000000000000");
        action.setPwd("303030303030");
        action.setFunction(0);
        action.setCmd(-128);
        action.setSection(0);
        action.setSerial(0);
        action.setData(new byte[]{1, command});

        SmartHomeServer server = SmartHomeServer.getInstance(this);
        // getInstance reuses the open connection while the address and port match, so repeated
        // presses share one socket.
        TcpExecuter executer = TcpExecuter.getInstance(server.getAddress(), server.getPort());
        executer.send(action.build());
    }
}
