/*
 * Edits one timer or creates a new one, sends it over UDP, and reports the outcome to
 * TimingActivity through EventBus. getbundle reads the isadd extra. A new timer starts at the
 * current time and ends one minute later, while an existing one comes from the "time" extra with
 * its start, end and repetition shown. Start and end are chosen in a 24-hour TimePicker dialog,
 * and repetition in a weekday multi-choice dialog that fills selected and sets isrepetitionones.
 * Saving turns the shown times into seconds, derives the run length, encodes repetition as flag
 * and week, and sends command 70 to add or 72 to edit. On a zero result it posts the timer and
 * closes.
 */
package com.smarthome.equipment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;
import com.smarthome.udp.IAcceptServerData;
import com.smarthome.udp.Udpthrend;
import com.smarthome.udp.model.Timelistmodel;
import com.smarthome.util.App;
import com.smarthome.util.Tools;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimingEditActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView tv_repetition, tv_startime, tv_closetime, tv_msg;
    private LinearLayout ll_repetition, ll_startime, ll_closetime;
    private int OFF = 0, ON = 1;
    private boolean isadd;
    private Timelistmodel time;
    /**
     * 0 代表false每周重复,1代表执行一次
     */
    private int isrepetitionones;
    /**
     * One flag per entry of the days array, in the same order; passed to Tools.bool2int as the
     * week mask when a repeating timer is saved.
     */
    private boolean[] selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_edit);
        initTitle("编辑定时");
        initView();
        getbundle();
    }

    private void initView() {
        TextView tv_sub = (TextView) findViewById(R.id.tv_msg);
        tv_closetime = (TextView) findViewById(R.id.tv_closetime);
        tv_startime = (TextView) findViewById(R.id.tv_startime);
        tv_repetition = (TextView) findViewById(R.id.tv_repetition);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_sub.setText("保存");
        ll_repetition = (LinearLayout) findViewById(R.id.ll_repetition);
        ll_startime = (LinearLayout) findViewById(R.id.ll_startime);
        ll_closetime = (LinearLayout) findViewById(R.id.ll_closetime);
        ll_repetition.setOnClickListener(this);
        ll_closetime.setOnClickListener(this);
        ll_startime.setOnClickListener(this);
        tv_msg.setOnClickListener(this);
        // New timers start as run-once; getbundle overrides this for an existing timer.
        isrepetitionones = ON;
    }

    @Override
    public void onClick(View v) {
        // The picker is final so a dialog's OK handler can read the time the user chose.
        final TimePicker picker = new TimePicker(this);
        picker.setIs24HourView(true);
        switch (v.getId()) {
            case R.id.tv_msg:
                int sedorder;
                // For an edit, time is the object read from the intent and is updated in place;
                // for an add, a fresh object is built on each save.
                if (isadd) {
                    time = new Timelistmodel();
                    sedorder = 70;
                } else {
                    sedorder = 72;
                }

                time.setUser_name(App.username);
                time.setDevice_mac(App.device_mac);
                time.setTime(Tools.string2time(tv_startime.getText().toString()));
                // Run length in seconds from start to end; a negative value means the end falls
                // after midnight, so a day is added, e.g. start 23:00 and end 1:00 give 3600 -
                // 82800 = -79200, then +86400 = 7200.
                int clasetime = Tools.string2time(tv_closetime.getText().toString()) - Tools.string2time(tv_startime.getText().toString());
                if (clasetime < 0) {
                    time.setDelay(86400 + clasetime);
                } else {
                    time.setDelay(clasetime);
                }
                // The flag is written as a binary string: "11" for weekly repetition with the
                // weekday mask from selected, "01" for a one-off, which takes Tools.getWeek() as
                // its week.
                if (isrepetitionones == OFF) {
                    time.setWeek(Tools.bool2int(selected));
                    String flag = "11";
                    time.setFlag(Tools.binaryToAlgorism(flag));
                } else {
                    String flag = "01";
                    time.setFlag(Tools.binaryToAlgorism(flag));
                    time.setWeek(Tools.getWeek());
                }
                final Gson g = new Gson();
                Udpthrend.sendudp(sedorder, g.toJson(time), null, new IAcceptServerData() {
                    @Override
                    public void udpresult(final String result) {
                        Timelistmodel timemodel = g.fromJson(result, Timelistmodel.class);
                        if (timemodel.getResult() == 0) {
                            // State tells TimingActivity how to apply the event: 1 appends the new
                            // timer with the timer_id assigned in the reply, 0 replaces the row
                            // being edited.
                            if (isadd) {
                                time.setTimer_id(timemodel.getTimer_id());
                                time.setState(1);
                            } else {
                                time.setState(0);
                            }
                            // The event is posted before finishing so TimingActivity, still
                            // registered, updates its list.
                            EventBus.getDefault().post(time);
                            finish();
                        }
                    }

                    @Override
                    public void udpfailure(Exception e) {
                        Tools.toast("添加定时失败");
                    }
                });

                break;
            case R.id.ll_repetition:
                // Opening the dialog resets to run-once; only the OK handler switches to OFF, and
                // only if at least one day is ticked.
                isrepetitionones = ON;
                final String[] days = {"周六", "周五", "周四", "周三", "周二", "周一", "周日"};
                // The selection is cleared each time, so the dialog never shows earlier choices.
                selected = new boolean[]{false, false, false, false, false, false, false};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("执行周期");

                DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                        // Checked state goes straight into selected, which both the OK handler and
                        // the save step read.
                        selected[which] = isChecked;
                    }
                };
                builder.setMultiChoiceItems(days, selected, mutiListener);
                DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String selectedStr = "";
                        // Builds a label of the ticked days, each preceded by a space, e.g.
                        // ticking the first and last entries gives " 周六 周日".
                        for (int i = 0; i < selected.length; i++) {
                            if (selected[i] == true) {
                                selectedStr += " " + days[i];
                                isrepetitionones = OFF;
                            }
                        }
                        if (isrepetitionones == OFF) {
                            tv_repetition.setText(selectedStr);
                        } else {
                            tv_repetition.setText("执行一次");
                        }
                    }
                };

                // Add the buttons
                builder.setPositiveButton("确定", btnListener);
                builder.show();
                break;
            case R.id.ll_startime:
                String startime = tv_startime.getText().toString();
                // The current label is split on ':' to preset the picker, so the text has to hold
                // numbers on both sides of a colon.
                String[] startime2 = startime.split(":");
                picker.setCurrentHour(Integer.parseInt(startime2[0]));
                picker.setCurrentMinute(Integer.parseInt(startime2[1]));
                new AlertDialog.Builder(this).setTitle("请选择开启的时间").setView(picker).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        int hour = picker.getCurrentHour();
                        int minute = picker.getCurrentMinute();
                        // The label is written as hour:minute without padding (9:05 becomes
                        // "9:5"); the split above and Tools.string2time on save read it back.
                        tv_startime.setText(hour + ":" + minute);
                    }
                }).setNegativeButton("取消", null).show();
                break;
            case R.id.ll_closetime:
                String close = tv_closetime.getText().toString();
                String[] closetime = close.split(":");
                picker.setCurrentHour(Integer.parseInt(closetime[0]));
                picker.setCurrentMinute(Integer.parseInt(closetime[1]));
                new AlertDialog.Builder(this).setTitle("请选择关闭的时间").setView(picker).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        int hour = picker.getCurrentHour();
                        int minute = picker.getCurrentMinute();
                        tv_closetime.setText(hour + ":" + minute);
                    }
                }).setNegativeButton("取消", null).show();
                break;
        }

    }


    private void getbundle() {
        Intent intent = getIntent();
        // selected starts all false so a save without opening the weekday dialog still has an
        // array to encode.
        selected = new boolean[]{false, false, false, false, false, false, false};
        isadd = intent.getBooleanExtra("isadd", true);
        if (isadd) {
            // A new timer defaults to now as start and the next minute as end, e.g. 14:30 gives an
            // end of 14:31.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            String str = formatter.format(curDate);

            tv_startime.setText(str);
            String[] nowtime = str.split(":");
            nowtime[1] = "" + (Integer.parseInt(nowtime[1]) + 1);
            tv_closetime.setText(nowtime[0] + ":" + nowtime[1]);

        } else {
            time = (Timelistmodel) intent.getSerializableExtra("time");
            int flag = time.getFlag();
            // The flag is shown in binary and padded to two digits, so flag 1 becomes "01"; a
            // first digit of 1 means weekly repetition, matching the "11" and "01" written on
            // save.
            String flag2 = Tools.ten2two(flag);
            if (flag2.length() == 1) {
                flag2 = "0" + flag2;
            }
            char one = flag2.charAt(0);
            if (String.valueOf(one).equals("1")) {
                int week = time.getWeek();
                String pickweek = Tools.week2string(week);
                isrepetitionones = OFF;
                tv_repetition.setText(pickweek);
            } else {
                tv_repetition.setText("执行一次");
                isrepetitionones = ON;
            }
            // End is start plus delay, wrapped past midnight: start 82800 with delay 7200 gives
            // 90000, shown as 3600, which is 1:00.
            if (time.getDelay() + time.getTime() > 86400) {
                tv_closetime.setText(Tools.time2string(time.getDelay() + time.getTime() - 86400));
            } else {
                tv_closetime.setText(Tools.time2string(time.getDelay() + time.getTime()));
            }
            tv_startime.setText(Tools.time2string(time.getTime()));
        }
    }

}
