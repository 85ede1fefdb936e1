/*
 * Shows the user's sockets in a list. On creation it sends command 34 through Udpthrend with a
 * BaseModel built from App.username, then parses the reply as a Listdevice. If the result is zero
 * and the device list is non-null, the devices are bound to a Socketadapter. Tapping a row stores
 * the device MAC in App.device_mac, opens SocketActivity with the MAC, serial and isfromscene
 * extras, and closes this screen. A failed request only shows a toast.
 */
package com.smarthome.equipment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smarthome.adapter.Socketadapter;
import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;
import com.smarthome.udp.IAcceptServerData;
import com.smarthome.udp.Udpthrend;
import com.smarthome.udp.model.BaseModel;
import com.smarthome.udp.model.Device;
import com.smarthome.udp.model.Listdevice;
import com.smarthome.util.App;
import com.smarthome.util.MyApplication;

import java.util.List;

public class SocketlistActivity extends BaseFragmentActivity {

    private Gson gson;
    /**
     * Device list from the last successful reply; the row click handler indexes into it by
     * position, so it is the same list the adapter was given.
     */
    private List<Device> list;
    private Socketadapter socketadapter;
    private ListView elv_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoketlist);
        init();
    }

    private void init() {
        initTitle("插座列表");
        elv_view = (ListView) findViewById(R.id.elv_view);
        gson = new Gson();
        BaseModel baseModel = new BaseModel(App.username, "");
        Udpthrend.sendudp(34, gson.toJson(baseModel), null, new IAcceptServerData() {
            @Override
            public void udpresult(String data) {
                Listdevice listdevice = gson.fromJson(data,Listdevice.class);
                // If the reply JSON has no device list, list is null and nothing is bound, even
                // when the result is 0.
                list = listdevice.getDevice_list();
                gson = new Gson();
                // A result of 0 marks success; any other value leaves the list view empty with no
                // message.
                if(listdevice.getResult()==0){
                    if(list!=null){
                        socketadapter = new Socketadapter(list,SocketlistActivity.this);
                        elv_view.setAdapter(socketadapter);
                        elv_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(SocketlistActivity.this,SocketActivity.class);
                                intent.putExtra("mac",list.get(position).getDevice_mac());
                                intent.putExtra("isfromscene",true);
                                intent.putExtra("sn",list.get(position).getDevice_sn());
                                // The MAC is also kept in App.device_mac, which later screens such
                                // as TimingActivity read instead of an intent extra.
                                App.device_mac= list.get(position).getDevice_mac();
                                startActivity(intent);
                                // Finishing here takes this list off the back stack, so going back
                                // from SocketActivity skips it.
                                finish();
                            }
                        });
                    }
                }

            }

            @Override
            public void udpfailure(Exception e) {
                Toast.makeText(MyApplication.getContext(),"获取设备列表失败",0).show();
            }
        });

    }

}
