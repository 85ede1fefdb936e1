/*
 * Binds the schedule list to swipeable rows, each showing time, name, repeat mode and an on/off
 * switch. Toggling the switch sends that schedule's active state through RequestManager. Swiping
 * reveals a delete button that opens ConfirmDialog with the schedule's name and id. Tapping the
 * row posts its position to ApplicationService.appHandler for editing. The adapter reads the list
 * it was given directly, so it shows whatever that list holds at bind time.
 */
package com.braverex.musicv2.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ScheduleItemAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ScheduleItem> scheduleItems;
    public ScheduleItemAdapter(Context context, ArrayList<ScheduleItem> scheduleItems){
        this.context = context;
        this.scheduleItems = scheduleItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.schedule_v2_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final ScheduleItem scheduleItem = scheduleItems.get(position);
        // The divider is hidden only under the last row. Setting VISIBLE in the other branch
        // matters because holders are recycled and may have been hidden on an earlier bind.
        if(scheduleItems.size() == position + 1){
            viewHolder.line.setVisibility(View.GONE);
        }else{
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        // Uses the first token of the stored time, converted by ApplicationService for the
        // 12/24-hour setting.
        viewHolder.time.setText(ApplicationService.convertTimeWithIs24h(scheduleItem.getTime()));
        // An empty name or either of the two fixed placeholder strings is replaced by the
        // localized "no_name" text.
        if(scheduleItem.getScheduleName().equals("")
                || scheduleItem.getScheduleName().equals("Chưa đặt tên")
                || scheduleItem.getScheduleName().equals("No name")){
            viewHolder.scheduleName.setText(ApplicationService.languageManager.getValue("no_name"));
        }else {
            viewHolder.scheduleName.setText(scheduleItem.getScheduleName());
        }

        // Recurrent codes 0 to 3 map to once, daily, weekly and monthly. Any other value, negative
        // ones included, shows yearly.
        if(scheduleItem.getRecurrent() == 0){
            viewHolder.recurrent.setText(ApplicationService.languageManager.getValue("once"));
        }else if(scheduleItem.getRecurrent() == 1){
            viewHolder.recurrent.setText(ApplicationService.languageManager.getValue("daily"));
        }else if(scheduleItem.getRecurrent() == 2){
            viewHolder.recurrent.setText(ApplicationService.languageManager.getValue("weekly"));
        }else if(scheduleItem.getRecurrent() == 3){
            viewHolder.recurrent.setText(ApplicationService.languageManager.getValue("monthly"));
        }else{
            viewHolder.recurrent.setText(ApplicationService.languageManager.getValue("yearly"));
        }

        // Any active value other than 0 counts as on.
        boolean isActive = true;
        if(scheduleItem.getActive() == 0){
            isActive = false;
        }

        // The previous listener is removed before setChecked. Otherwise setting a recycled switch
        // to this item's state would fire the listener bound for an earlier item and send a
        // request for it.
        viewHolder.onOffSchedule.setOnCheckedChangeListener(null);
        viewHolder.onOffSchedule.setChecked(isActive);

        viewHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Only changes made after binding reach this listener. The request sends 1 for on and 0
        // for off, with this item's id.
        viewHolder.onOffSchedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int active = 0;
                if (isChecked) {
                    active = 1;
                }
                RequestManager.getRequestManager().setActiveSchedule(active, scheduleItem.getScheduleId());
            }
        });
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_NEW_TASK lets the dialog start even when the stored context is not
                // an Activity.
                Intent intent = new Intent(context, ConfirmDialog.class);
                intent.putExtra("MESSAGE_POPUP", Constant.DELETE_SCHEDULE);
                intent.putExtra("SCHEDULE_NAME", scheduleItem.getScheduleName());
                intent.putExtra("SCHEDULE_ID", scheduleItem.getScheduleId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        viewHolder.scheduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is sent as obj, so the receiver has to look
                // the item up in the same list order.
                Message message = new Message();
                message.what = Constant.SHOW_EDIT_SCHEDULE;
                message.obj = position;
                ApplicationService.appHandler.sendMessage(message);
            }
        });

        // Lets the swipe library's item manager track the open or closed swipe state for this
        // position, so recycled rows show the right state.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return scheduleItems.size();
    }

    /**
     * Every row uses the same swipe layout id from the item layout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Looks up the row views once per holder and sets their fonts and the localized delete label,
     * so each bind only sets per-item data.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView time;
        private TextView scheduleName;
        private TextView recurrent;
        private TextView delete;
        private SwitchButton onOffSchedule;
        private LinearLayout layoutItem;
        private RelativeLayout scheduleLayout;
        private TextView line;

        public ViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            scheduleName = itemView.findViewById(R.id.scheduleName);
            recurrent = itemView.findViewById(R.id.recurrent);
            delete = itemView.findViewById(R.id.delete);
            onOffSchedule = itemView.findViewById(R.id.onOffSchedule);
            layoutItem = itemView.findViewById(R.id.layoutItem);
            scheduleLayout = itemView.findViewById(R.id.scheduleLayout);
            line = itemView.findViewById(R.id.line);

            time.setTypeface(FontManager.displayThinFont);
            scheduleName.setTypeface(FontManager.textRegularFont);
            recurrent.setTypeface(FontManager.textRegularFont);
            delete.setTypeface(FontManager.textRegularFont);

            delete.setText(ApplicationService.languageManager.getValue("delete"));
        }
    }
}
