/*
 * Screen for power usage that sets its layout and title. It also has a helper that builds a
 * command frame and writes it over the shared TcpExecuter connection.
 */
package com.smarthome.equipment;

import android.os.Bundle;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.communicate.ActionBuilder;
import com.smarthome.communicate.SmartHomeServer;
import com.smarthome.communicate.TcpExecuter;
import com.smarthome.main.R;

public class ElectricActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electric);
		
		initTitle("电量");
		
	}

    /**
     * Same frame layout as the air conditioner screen, except that the type here is 0. The data is
     * 1 followed by the command code.
     */
    void sendCommand(byte command) {
        ActionBuilder action = new ActionBuilder();
        action.setType(0);
        action.setId("000000000000");
        action.setPwd("303030303030");
        action.setFunction(0);
        action.setCmd(-128);
        action.setSection(0);
        action.setSerial(0);
        action.setData(new byte[]{1, command});

        SmartHomeServer server = SmartHomeServer.getInstance(this);
        TcpExecuter executer = TcpExecuter.getInstance(server.getAddress(), server.getPort());
        executer.send(action.build());
    }
}
