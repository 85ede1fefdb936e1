/*
 * Lists the user's smart sockets. It shows the cached JSON device list if there is one. Otherwise
 * it requests the list with UDP command 34 and caches a successful reply with a save time of 30.
 * Tapping an online device opens SocketActivity with its MAC. A confirmed long press sends UDP
 * command 18 to delete the device, then removes its stored timers, its row and the cache. The add
 * image opens a dialog that leads to ConfigureActivity. A Devicelistmodel event posted on EventBus
 * appends a new device.
 */
package com.smarthome.equipment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smarthome.activity.ConfigureActivity;
import com.smarthome.adapter.Socketadapter;
import com.smarthome.base.BaseFragment;
import com.smarthome.main.R;
import com.smarthome.udp.IAcceptServerData;
import com.smarthome.udp.Udpthrend;
import com.smarthome.udp.model.BaseModel;
import com.smarthome.udp.model.Device;
import com.smarthome.udp.model.Devicelistmodel;
import com.smarthome.udp.model.Devicemodel;
import com.smarthome.udp.model.Listdevice;
import com.smarthome.udp.model.Timelistmodel;
import com.smarthome.util.ACache;
import com.smarthome.util.App;
import com.smarthome.util.DialogUtil;
import com.smarthome.util.MyApplication;
import com.smarthome.util.Tools;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.litepal.crud.DataSupport;

public class EquipmentFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_title;
    private View view;
    private View dialogView;
    private ListView elv_view;
    private Socketadapter socketadapter;
    private List<Device> list;
    private LinearLayout elv_socket_title;//插座标题
    private ImageView img_add;
    private LinearLayout ll_socket;
    private LinearLayout ll_equipment;
    private Dialog dialog;
    private ACache aCache;
    private Gson g;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_equipment, null);
        initView();
        // initView must run first, because setdatalist uses elv_view and elv_socket_title, which
        // initView looks up.
        initdata();
        return view;
    }

    private void initdata() {
        aCache = ACache.get(getActivity());
        g = new Gson();

        // TextUtils.isEmpty is true for both null and "", so a missing cache entry and an empty
        // one both lead to a server request.
        String socketlistdata = aCache.getAsString("socketlistdata");
        if (TextUtils.isEmpty(socketlistdata)) {
            getNetData();
        } else {
            setdatalist(socketlistdata, true);
        }

    }

    /**
     * ishost true means the JSON came from the cache and is not saved again; false means a fresh
     * server reply, which is cached only when result is 0.
     */
    private void setdatalist(String socketlistdata, boolean ishost) {
        Listdevice listdevice = g.fromJson(socketlistdata, Listdevice.class);
        list = listdevice.getDevice_list();
        // A reply without a device list returns here before the result code is checked, so there
        // is no toast and the view stays unchanged.
        if (list == null) return;
        // A result of 0 means success; any other code is turned into a message by Tools.errorinfo
        // and shown as a toast.
        if (listdevice.getResult() == 0) {
            if (!ishost) {
                aCache.put("socketlistdata", socketlistdata, 30);
            }
            elv_socket_title.setVisibility(View.VISIBLE);
            socketadapter = new Socketadapter(list, getActivity());
            elv_view.setAdapter(socketadapter);

            elv_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows with online 0 ignore taps. The MAC goes both into the intent and into
                    // the global App.device_mac.
                    if (list.get(position).getOnline() != 0) {
                        Intent intent = new Intent(getActivity(), SocketActivity.class);
                        intent.putExtra("mac", list.get(position).getDevice_mac());
                        App.device_mac = list.get(position).getDevice_mac();
                        startActivity(intent);
                    }

                }
            });
            setadpter();
        } else {
            Tools.toast("获取设备列表失败" + Tools.errorinfo(listdevice.getResult()));
        }
    }

    private void getNetData() {
        BaseModel baseModel = new BaseModel(App.username, "");
        // The reply goes to setdatalist with ishost false, so a successful list is shown and
        // cached.
        Udpthrend.sendudp(34, g.toJson(baseModel), null,
                new IAcceptServerData() {
                    @Override
                    public void udpresult(String data) {
                        setdatalist(data, false);
                    }

                    @Override
                    public void udpfailure(Exception e) {
                        Toast.makeText(MyApplication.getContext(), "获取设备列表失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Runs after each successful load, and setting the listener again replaces the earlier one.
     */
    private void setadpter() {
        //长按删除设备
        elv_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("确定删除此设备吗")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Devicemodel device = new Devicemodel();
                                device.setUser_name(App.username);
                                // position was captured when the long press happened, so the
                                // request uses that row's MAC.
                                device.setDevice_mac(list.get(position).getDevice_mac());
                                final Gson g = new Gson();
                                Udpthrend.sendudp(18, g.toJson(device), null, new IAcceptServerData() {
                                    @Override
                                    public void udpresult(String data) {
                                        Devicemodel resultdevice = g.fromJson(data, Devicemodel.class);
                                        if (resultdevice.getResult() == 0) {
                                            // Deletes every stored Timelistmodel row for the MAC
                                            // the server sent back, and the toast reports how many
                                            // were deleted.
                                            int count = DataSupport.deleteAll(Timelistmodel.class,
                                                    "device_mac=?", resultdevice.getDevice_mac());
                                            Tools.toast("删除设备成功" + count + "条定时器");
                                            // The captured position removes the same row. Dropping
                                            // the cache makes the next load come from the server.
                                            list.remove(position);
                                            socketadapter.notifyDataSetChanged();
                                            if (socketadapter.isEmpty()) {
                                                elv_socket_title.setVisibility(View.GONE);
                                            }
                                            aCache.remove("socketlistdata");
                                        }
                                    }
                                    @Override
                                    public void udpfailure(Exception e) {
                                        Tools.toast("删除设备失败");
                                    }
                                });

                            }
                        }).setNegativeButton("取消", null).show();
                return true;
            }
        });
    }

    private void initView() {
        // Each onCreateView registers here, and onDestroyView unregisters.
        EventBus.getDefault().register(this);

        elv_view = (ListView) view.findViewById(R.id.elv_view);
        //插座标题
        elv_socket_title = (LinearLayout) view.findViewById(R.id.elv_socket_title);

        //头部
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("设备列表");
        //添加按钮
        img_add = (ImageView) view.findViewById(R.id.img_add);
        img_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_equipment://添加设备
                // This dialog entry only closes the dialog.
                dialog.dismiss();
                break;
            case R.id.img_add://添加设备
                // The dialog and its view are built on the first add click and reused later. The
                // ll_socket and ll_equipment cases can dismiss it because those views exist only
                // inside this dialog.
                if (dialogView == null) {
                    dialogView = LayoutInflater.from(activity.context).inflate(R.layout.dialog_equipment, null);
                    dialog = DialogUtil.createDialogIsCancel(activity.context, activity, dialogView);
                    ll_socket = (LinearLayout) dialogView.findViewById(R.id.ll_socket);
                    ll_socket.setOnClickListener(this);
                    ll_equipment = (LinearLayout) dialogView.findViewById(R.id.ll_equipment);
                    ll_equipment.setOnClickListener(this);
                }
                dialog.show();
                break;
            case R.id.ll_socket://添加插座
                Intent intent = new Intent(getActivity(), ConfigureActivity.class);
                startActivity(intent);
                dialog.dismiss();
                break;
        }
    }

    /**
     * EventBus delivers this on the main thread because of the method-name convention. The new
     * device is added as online with its serial and MAC.
     */
    public void onEventMainThread(Devicelistmodel event) {
        Tools.toast("更新情景模式");
        // With no list shown yet, the list is fetched from the server instead.
        if (socketadapter == null) {
            aCache.remove("socketlistdata");
            getNetData();
            return;
        }
        Device device = new Device();
        device.setDevice_sn(event.getDevice_sn());
        device.setDevice_mac(event.getDevice_mac());
        device.setOnline(1);
        list.add(device);
        socketadapter.notifyDataSetChanged();
        // Dropping the cache makes the next creation of the fragment load the list from the
        // server, including the added device.
        aCache.remove("socketlistdata");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView, so the bus stops delivering Devicelistmodel
        // events to a destroyed view.
        EventBus.getDefault().unregister(this);

    }
}
