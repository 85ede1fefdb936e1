/*
 * Creates or edits one scene: a name, an optional single timer and a list of device actions. The
 * sceneid and position extras decide the mode, and an id above 0 loads the existing scene with
 * request 38 to fill the form. The name is edited in a dialog, and the timer is either picked in
 * SencetimeActivity or set to manual. Devices and timers posted on EventBus arrive through the two
 * onEventMainThread handlers, which update dataList, sceneTime and the adapter. Saving sends
 * request 24, and on success it posts the model with its id and list position back over EventBus
 * for SceneFragment.
 */
package com.smarthome.scene;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smarthome.adapter.ScenesocketAdapter;
import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.equipment.SocketlistActivity;
import com.smarthome.main.R;
import com.smarthome.udp.IAcceptServerData;
import com.smarthome.udp.Udpthrend;
import com.smarthome.udp.model.SceneTime;
import com.smarthome.udp.model.Scenedevice;
import com.smarthome.udp.model.Scenemodel;
import com.smarthome.util.App;
import com.smarthome.util.MyApplication;
import com.smarthome.util.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CustomSceneActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ListView lv_clock;
    private TextView tv_scenename;
    private TextView tv_scenerepetition;
    private Button img_open;
    private LinearLayout ll_name;
    private LinearLayout ll_time;
    private ScenesocketAdapter adapter;
    /**
     * Actions of the scene, filled by the detail reply or by Scenedevice events; savedata sends it
     * as it stands, so it can still be null when no device was added.
     */
    private List<Scenedevice> dataList;
    private Gson g;
    private int sceneid;
    /**
     * The one timer the scene uses; null means manual. It is taken from the first entry of the
     * fetched timer list or from a SceneTime event, and the manual choice clears it.
     */
    private SceneTime sceneTime;
    private List<SceneTime> timelist;
    private SceneTime time;
    /**
     * Row index in SceneFragment's list, or -1 for a new scene; it is returned on the saved model
     * so the list can either replace a row or append one.
     */
    private int position;
    private ImageView image_ADDTIME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customscene);
        initTitle("自定义情景模式");
        initView();
        indata();
    }

    private void indata() {
        g = new Gson();
        Intent intent = getIntent();
        // Only an id above 0 loads an existing scene. The default -1, as when SceneFragment's add
        // button starts this screen, leaves the form empty for a new one.
        sceneid = intent.getIntExtra("sceneid",-1);
        position = intent.getIntExtra("position",-1);
        if(sceneid>0){
            updateScene();
        }
    }

    private void updateScene() {
        Scenemodel scene = new Scenemodel();
        scene.setUser_name(App.username);
        scene.setScene_mode_id(sceneid);
        Udpthrend.sendudp(38,g.toJson(scene),null,new IAcceptServerData() {
            @Override
            public void udpresult(String result) {
                Scenemodel model = g.fromJson(result,Scenemodel.class);
                if(model.getResult()==0){
                    tv_scenename.setText(model.getScene_name());
                    // With is_auto 1, only the first timer is kept and shown as "time | week"; a
                    // scene with several timers is saved back with just that one.
                    if(model.getIs_auto()==1){
                        timelist = model.getTimer_list();
                        sceneTime = timelist.get(0);
                        tv_scenerepetition.setText(Tools.time2string(sceneTime.getTime()) + " | " + Tools.week2string(sceneTime.getWeek()));
                    }else{
                        tv_scenerepetition.setText("手动");
                    }
                    // The fetched list becomes the shared dataList, so later Scenedevice events
                    // append to it and savedata sends it back.
                    dataList = model.getAction_list();
                    if(dataList!=null){
                        adapter = new ScenesocketAdapter(CustomSceneActivity.this,dataList);
                        lv_clock.setAdapter(adapter);
                    }
                }else {
                    Tools.toast("获取情景详情失败"+Tools.errorinfo(model.getResult()));
                }
            }

            @Override
            public void udpfailure(Exception e) {
                Tools.toast("获取情景详情失败");
            }
        });
    }

    private void initView() {
        // Registered here and unregistered in onDestroy; between those two calls the bus delivers
        // Scenedevice and SceneTime events to the handlers below.
        EventBus.getDefault().register(this);
        lv_clock = (ListView)findViewById(R.id.lv_clock);
        tv_scenename = (TextView)findViewById(R.id.tv_scenename);
        tv_scenerepetition = (TextView)findViewById(R.id.tv_scenerepetition);
        ll_name = (LinearLayout)findViewById(R.id.ll_name);
        ll_time = (LinearLayout)findViewById(R.id.ll_time);
        if(dataList!=null){
            adapter = new ScenesocketAdapter(context,dataList);
            lv_clock.setAdapter(adapter);
        }
        img_open = (Button) findViewById(R.id.img_open);
        image_ADDTIME = (ImageView) findViewById(R.id.image_ADDTIME);

        image_ADDTIME.setOnClickListener(this);
        img_open.setOnClickListener(this);
        ll_name.setOnClickListener(this);
        ll_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_open:
                savedata();
                break;
            case R.id.ll_name:
                final EditText editText = new EditText(this);
                editText.setMaxLines(1);
                // The filter caps the name at 8 characters, as the dialog's message says;
                // setSelection then puts the cursor after the current name.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                editText.setText(tv_scenename.getText().toString());
                editText.setSelection(editText.getText().length());
                new AlertDialog.Builder(this).setTitle("请输入新的情景名称").setMessage("长度不超过八个字符").setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The new name is only shown for now; savedata reads it back from
                        // tv_scenename when the scene is saved.
                        tv_scenename.setText(editText.getText().toString());
                    }
                }).setNegativeButton("取消", null).show();
                break;
            case R.id.ll_time:
                new AlertDialog.Builder(this).setTitle("请选择你需要的方式").setPositiveButton("定时", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(MyApplication.getContext(),SencetimeActivity.class);
                        // The current time and week are passed only when a timer exists; a timer
                        // posted on the bus is handled by onEventMainThread(SceneTime).
                        if(sceneTime!=null){
                            intent.putExtra("time",sceneTime.getTime());
                            intent.putExtra("week",sceneTime.getWeek());
                        }
                        startActivity(intent);
                    }
                }).setNegativeButton("手动", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_scenerepetition.setText("手动");
                        // Clearing the timer makes savedata send is_use and is_auto as 0 and no
                        // timer list.
                        sceneTime = null;
                    }
                }).show();
                break;
            case R.id.image_ADDTIME:
                Intent intent = new Intent(MyApplication.getContext(),SocketlistActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void savedata() {
        final Scenemodel scenemodel = new Scenemodel();
        scenemodel.setAction_list(dataList);
        // A new scene gets no id here; on success the id in the reply is copied onto the model.
        if(sceneid>0){
            scenemodel.setScene_mode_id(sceneid);
        }
        // A timer gives is_use 1, is_auto 1 and a one-element timer list; manual gives 0 and 0
        // with no list.
        if(sceneTime!=null){
            timelist = new ArrayList<SceneTime>();
            timelist.add(sceneTime);
            scenemodel.setIs_use(1);
            scenemodel.setIs_auto(1);
            scenemodel.setTimer_list(timelist);
        }else {
            scenemodel.setIs_use(0);
            scenemodel.setIs_auto(0);
        }
        scenemodel.setUser_name(App.username);
        scenemodel.setScene_name(tv_scenename.getText().toString());
        Udpthrend.sendudp(24, g.toJson(scenemodel), null, new IAcceptServerData() {
            @Override
            public void udpresult(String result) {
                Scenemodel model = g.fromJson(result, Scenemodel.class);
                if (model.getResult()==0){
                    // The posted model carries the reply's id and the row position.
                    // SceneFragment's onEventMainThread(Scenemodel) appends it for -1 and
                    // otherwise replaces that row. This activity has no Scenemodel handler, so the
                    // post does not come back here.
                    scenemodel.setScene_mode_id(model.getScene_mode_id());
                    scenemodel.setPosition(position);
                    EventBus.getDefault().post(scenemodel);
                    Tools.toast("添加情景成功");
                    finish();
                }else{
                    Tools.toast("添加情景失败"+Tools.errorinfo(model.getResult()));
                }
            }
            @Override
            public void udpfailure(Exception e) {
                Tools.toast("添加情景失败");
            }
        });
    }

    //EventBus新装置通讯
    public void onEventMainThread(Scenedevice event){
        Tools.toast("更新数据");
        // The first device creates the list and a new adapter; each later one is appended and the
        // existing adapter is refreshed.
        if(dataList==null){
            dataList = new ArrayList<Scenedevice>();
            dataList.add(event);
            adapter = new ScenesocketAdapter(CustomSceneActivity.this,dataList);
            lv_clock.setAdapter(adapter);
        }else {
            dataList.add(event);
            adapter.notifyDataSetChanged();
        }
    }
    public void onEventMainThread (SceneTime event){
        // Stored so savedata sends it; the label uses the same "time | week" format as a fetched
        // scene.
        sceneTime = event;
        Tools.toast("更新时间数据");
        tv_scenerepetition.setText(Tools.time2string(event.getTime()) + " | " + Tools.week2string(event.getWeek()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep a reference to the destroyed activity and could still
        // call its handlers.
        EventBus.getDefault().unregister(this);
    }
}
