/*
 * Feeds a swipe-menu list of music schedules, one row per MediaScheduleItem, with the row showing
 * the time, a repeat description, the song name without ".mp3" and an enable switch. getView
 * inflates a row only when no recycled view is given and otherwise takes the ViewHolder back from
 * the view's tag. getViewAndReusable wraps the same row and passes true for reuse. A switch
 * flipped by the user sends that row's new enable state to the schedule service by position.
 * getRepeat builds the repeat text from the translated recurrence label and, for monthly, weekly
 * and yearly, a date part taken from the schedule time.
 */
package com.braverex.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.braverex.glui.FontManager;
import com.braverex.swipemenulistview.BaseSwipeListAdapter;
import com.braverex.swipemenulistview.ContentViewWrapper;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.media.MediaScheduleItem;
import com.braverex.util.DatetimeConvert;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MusicListScheduleAdapter extends BaseSwipeListAdapter {
    private Context context;
    private ArrayList<MediaScheduleItem> mediaScheduleItems;

    public MusicListScheduleAdapter(Context context, ArrayList<MediaScheduleItem> mediaScheduleItems) {
        this.context = context;
        this.mediaScheduleItems = mediaScheduleItems;
    }

    @Override
    public int getCount() {
        // Requires a non-null list: unlike MusicAdapter there is no null check here.
        return mediaScheduleItems.size();
    }

    @Override
    public MediaScheduleItem getItem(int position) {
        return mediaScheduleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever an item is inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The inflated view is assigned back into convertView so the same variable is returned
            // below; the ViewHolder constructor tags it.
            holder = new ViewHolder(convertView = mInflater.inflate(R.layout.music_schedule_item, parent, false));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MediaScheduleItem item = mediaScheduleItems.get(position);

        holder.time.setText(item.getTime());
        holder.time.setTypeface(FontManager.textLightFont);
        // The time string is parsed back into a Calendar only to pull the day, weekday or date for
        // the repeat text.
        holder.repeat.setText(getRepeat(item.getRecurrent(), DatetimeConvert.stringToDate(item.getTime())));
        // Every ".mp3" occurrence is removed, so "song.mp3" is shown as "song"; other extensions
        // are left as they are.
        holder.song.setText(mediaScheduleItems.get(position).getSong().replace(".mp3", ""));
        // Disabled schedules are dimmed to half opacity; the switch state mirrors the same flag.
        holder.layout.setAlpha(item.isEnable() ? 1.0f : 0.5f);
        holder.enableSwitch.setChecked(item.isEnable());

        // A new listener replaces the one from the row's previous binding. setChecked above still
        // fires that old listener, and the isPressed check keeps it from sending an edit for the
        // previous position.
        holder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // only react to changes made by the user, not by setChecked
                if (buttonView.isPressed()) {
                    // The index sent is the position captured when this row was last bound.
                    ApplicationService.mediaScheduleService.editSchedule(position, isChecked);
                }

            }
        });

        return convertView;
    }

    @Override
    public ContentViewWrapper getViewAndReusable(final int position, View convertView, ViewGroup parent) {
        return new ContentViewWrapper(getView(position, convertView, parent), true);
    }

    private String getRepeat(@NonNull String recurent, Calendar calendar) {
        String recurentText = ApplicationService.languageManager.getValue(recurent);
        switch (recurent) {
            case "monthly":
                return String.format(Locale.US, "%s, %s", DatetimeConvert.getDatetime(calendar, "dd", ""), recurentText);

            case "weekly":
                return String.format(Locale.US, "%s, %s", DatetimeConvert.getDatetime(calendar, "EEEE", ""), recurentText);
            case "yearly":
                return String.format(Locale.US, "%s, %s", DatetimeConvert.getDatetime(calendar, "dd MMMM", ""), recurentText);
        }
        return recurentText;
    }

    private class ViewHolder {
        private TextView song, time, repeat;
        private SwitchCompat enableSwitch;
        private LinearLayout layout;

        private ViewHolder(View view) {
            song = view.findViewById(R.id.song);
            time = view.findViewById(R.id.time);
            repeat = view.findViewById(R.id.repeat);
            enableSwitch = view.findViewById(R.id.enableSwitch);
            layout = view.findViewById(R.id.layout);

            song.setTypeface(FontManager.textRegularFont);
            time.setTypeface(FontManager.textRegularFont);
            repeat.setTypeface(FontManager.textRegularFont);

            view.setTag(this);
        }
    }
}
