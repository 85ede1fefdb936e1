/*
 * Binds the home screen's notification list: each row shows a message's time, converted to the 12-
 * or 24-hour setting and followed by " - ", and its content. The adapter reads from the list it is
 * given, so the owner refills that list and calls notifyDataSetChanged to update rows.
 */
package com.smarthome.main.mainfragment;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.notify.NotifyMessage;
import com.smarthome.main.R;

import java.util.ArrayList;

public class NotifiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<NotifyMessage> notifyMessages;

    public NotifiesAdapter(Context context, ArrayList<NotifyMessage> notifyMessages) {
        this.context = context;
        this.notifyMessages = notifyMessages;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.main_notify_item, parent, false);

        return new NotifiesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder,
                                 final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Text size is set on every bind, so a notifyDataSetChanged after
        // ApplicationService.TEXT_SIZE changes resizes the visible rows.
        viewHolder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
        viewHolder.notify.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);

        String datetime = notifyMessages.get(position).getTime();
        // The " - " suffix separates the time from the message text in the same row.
        viewHolder.time.setText(ApplicationService.convertTimeWithIs24h(datetime) + " - ");
        viewHolder.notify.setText(notifyMessages.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        // Row count follows the shared list, so it changes as soon as the owner refills it.
        return notifyMessages.size();
    }

    /**
     * Looks up both text views and sets their font once per holder, so binding only has to set
     * size and text.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView time, notify;

        public ViewHolder(View itemView) {
            super(itemView);

            time = itemView.findViewById(R.id.time);
            notify = itemView.findViewById(R.id.notify);

            time.setTypeface(FontManager.textLightFont);
            notify.setTypeface(FontManager.textLightFont);
        }
    }
}
