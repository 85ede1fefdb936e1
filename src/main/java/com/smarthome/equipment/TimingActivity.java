/*
 * Lists the timers of the device whose MAC is in App.device_mac and keeps that list in step with
 * TimingEditActivity. On creation it first looks for the raw reply JSON in ACache under that MAC.
 * On a miss it requests the list with command 82 and caches a successful reply. Both paths go
 * through setresultdata, which binds the timers and installs the row handlers: a click opens the
 * editor and a long press deletes with command 80. Added and edited timers come back as
 * Timelistmodel events on EventBus, registered in initView and unregistered in onDestroy. Every
 * change drops the cached entry so the next open refetches.
 */
package com.smarthome.equipment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.smarthome.adapter.TimingAdapter;
import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;
import com.smarthome.udp.IAcceptServerData;
import com.smarthome.udp.Udpthrend;
import com.smarthome.udp.model.Devicemodel;
import com.smarthome.udp.model.ListTime;
import com.smarthome.udp.model.Timelistmodel;
import com.smarthome.util.ACache;
import com.smarthome.util.App;
import com.smarthome.util.Tools;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 定时列表
 */
public class TimingActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView img_add;
    private TimingAdapter timingAdapter;
    private List<Timelistmodel> dataList;
    private ListView lv_timing;
    private Gson gson;
    private ACache aCache;
    /**
     * Row index of the timer last opened for editing; onEventMainThread replaces that row when the
     * edit event arrives, since the event carries no index.
     */
    private int myposition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing);
        initTitle("定时列表");
        initView();
        aCache = ACache.get(this);
        gson = new Gson();
        String timelist = aCache.getAsString(App.device_mac);
        // A missing or empty cache entry sends the request over the network; otherwise the cached
        // reply is shown without contacting the device.
        if (TextUtils.isEmpty(timelist)) {
            getNetData();
        } else {
            // true marks the string as cached data, so setresultdata does not write it back.
            setresultdata(timelist, true);
        }
    }

    // 发送数据获取定时列表
    private void getNetData() {
        Devicemodel time = new Devicemodel();
        time.setDevice_mac(App.device_mac);
        time.setUser_name(App.username);
        Udpthrend.sendudp(82, gson.toJson(time), null, new IAcceptServerData() {
            @Override
            public void udpresult(final String result) {
                setresultdata(result, false);

            }

            @Override
            public void udpfailure(Exception e) {
                Tools.toast("获取定时列表失败");
            }
        });
    }

    // 设置数据源
    private void setresultdata(String result, boolean ishost) {
        // Cached and fresh data are parsed the same way because the cache holds the raw reply
        // string.
        ListTime listTime = gson.fromJson(result, ListTime.class);
        if (listTime.getResult() == 0) {
            if (!ishost) {
                // Only a successful network reply is cached, with a time limit of 30; a non-zero
                // result is neither cached nor shown.
                aCache.put(App.device_mac, result, 30);
            }
            dataList = listTime.getDevice_timer_list();
            if (dataList != null) {
                timingAdapter = new TimingAdapter(context, activity, dataList);
                lv_timing.setAdapter(timingAdapter);
                // Row editing and long-press deletion are set up only once a list exists, since they
                // read dataList.
                initData();
            }
        }
    }

    private void initView() {
        EventBus.getDefault().register(this);
        lv_timing = (ListView) findViewById(R.id.lv_timing);
        img_add = (ImageView) findViewById(R.id.img_add);
        img_add.setOnClickListener(this);
    }

    private void initData() {
        lv_timing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TimingActivity.this, TimingEditActivity.class);
                intent.putExtra("isadd", false);
                Bundle bundle = new Bundle();
                // The timer is passed as a Serializable under "time", which TimingEditActivity
                // reads back to fill its fields.
                bundle.putSerializable("time", (Serializable) dataList.get(position));
                intent.putExtras(bundle);
                myposition = position;
                startActivity(intent);
            }
        });
        lv_timing.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(TimingActivity.this).setTitle("确定删除此条定时吗").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // User name and MAC are set on the listed timer object itself, which is
                        // then serialized as the delete request.
                        Timelistmodel time = dataList.get(position);
                        time.setUser_name(App.username);
                        time.setDevice_mac(App.device_mac);
                        Udpthrend.sendudp(80, gson.toJson(time), null, new IAcceptServerData() {
                            @Override
                            public void udpresult(final String result) {
                                Timelistmodel resulttime = gson.fromJson(result, Timelistmodel.class);
                                if (resulttime.getResult() == 0) {
                                    Tools.toast("删除定时成功");
                                    // On success the cache entry is dropped and the row removed
                                    // together, so reopening refetches rather than showing the
                                    // deleted timer from cache.
                                    aCache.remove(App.device_mac);
                                    // position is the one captured when the long press happened.
                                    dataList.remove(position);
                                    timingAdapter.notifyDataSetChanged();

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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_add:
                Intent intent = new Intent(this, TimingEditActivity.class);
                intent.putExtra("isadd", true);
                startActivity(intent);
                break;
        }

    }

    /**
     * Receives timers posted by TimingEditActivity on the main thread: state 1 means a new timer
     * to append, and any other state means an edit that replaces row myposition.
     */
    public void onEventMainThread(Timelistmodel event) {
        Tools.toast("更新数据");
        if (event.getState() == 1) {
            // With nothing loaded yet, setresultdata never installed the row handlers, so the list
            // is created and initData runs here first.
            if (dataList == null) {
                dataList = new ArrayList<>();
                initData();
            }
            dataList.add(event);
            // A new adapter is built for each added timer, which also covers the case where no
            // adapter existed before.
            timingAdapter = new TimingAdapter(context, activity, dataList);
            lv_timing.setAdapter(timingAdapter);
        } else {
            dataList.set(myposition, event);
            timingAdapter.notifyDataSetChanged();
        }

        // Any add or edit invalidates the cached list for this device.
        aCache.remove(App.device_mac);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
