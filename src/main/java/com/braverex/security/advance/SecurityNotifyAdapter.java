/*
 * Adapts a list of Notification entries for a ListView as two kinds of row: message rows and date
 * header rows. getItemViewType passes each entry's own type through, so the ListView recycles rows
 * only among views of the same kind. getView then inflates or reuses the matching layout and fills
 * it. Each row keeps its holder as the view tag, and the holder is found again on reuse.
 */
package com.braverex.security.advance;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.sync.interfaces.notify.Notification;
import com.braverex.sync.interfaces.notify.NotifyMessage;
import com.smarthome.main.R;

import java.util.ArrayList;

public class SecurityNotifyAdapter extends ArrayAdapter<Notification> {
    /**
     * The same list handed to the ArrayAdapter superclass; view types are read from it by
     * position.
     */
    private ArrayList<Notification> notifications;

    public SecurityNotifyAdapter(Context context, ArrayList<Notification> notifications) {
        super(context, 0, notifications);
        this.notifications = notifications;
    }

    @Override
    public int getItemViewType ( int position ) {
        // ListView requires this result to lie between 0 and getViewTypeCount() - 1, so
        // getTypeView must return 0 or 1.
        return notifications.get(position).getTypeView();
    }

    @Override
    public int getViewTypeCount () {
        return 2;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        Notification notify = getItem(position);
        ViewHolder viewHolder;
        TitleViewHolder titleViewHolder;

        // View type 1 is a message row, anything else is a date header
        if (1 == notify.getTypeView()) {
            // Because view types are reported, a recycled convertView here comes from a row of the
            // same type, so its tag is a ViewHolder.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.notify_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The cast requires every type-1 entry to be a NotifyMessage; anything else throws
            // ClassCastException.
            NotifyMessage tmpMessage = (NotifyMessage) notify;
            // Colours and icon are set on every bind, so a recycled row never keeps earlier
            // styling.
            viewHolder.notify.setTextColor(getContext().getResources().getColor(R.color.text_color));
            viewHolder.time.setTextColor(getContext().getResources().getColor(R.color.text_color));
            viewHolder.icon.setImageResource(R.drawable.security_advance_clock);
            viewHolder.notify.setText(tmpMessage.getContent());
            viewHolder.time.setText(tmpMessage.getTime());
        } else {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.notify_title, null);
                titleViewHolder = new TitleViewHolder(convertView);
                convertView.setTag(titleViewHolder);
            } else {
                titleViewHolder = (TitleViewHolder) convertView.getTag();
            }
            // Header rows show only the entry's date without the year.
            titleViewHolder.title.setText(notify.getDateNoYear());
            titleViewHolder.title.setBackgroundResource(R.color.title_ground_item);
            titleViewHolder.title.setTextColor(getContext().getResources().getColor(R.color.text_color));
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView notify;
        private TextView time;
        private ImageView icon;

        private ViewHolder(View v) {
            notify = (TextView) v.findViewById(R.id.notify);
            time = (TextView) v.findViewById(androidx.media.R.id.time);
            icon = (ImageView) v.findViewById(androidx.media.R.id.icon);

            // The font is loaded from assets each time a holder is built, which happens once per
            // newly inflated row.
            Typeface typefaceLight = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/HelveticaWorld-Regular.ttf");

            time.setTypeface(typefaceLight);
            notify.setTypeface(typefaceLight);

            // This tag is what getView casts back when the row is reused.
            v.setTag(this);
        }

    }

    private class TitleViewHolder {
        private TextView title;

        private TitleViewHolder(View v) {
            title = (TextView) v.findViewById(androidx.media.R.id.title);

            Typeface typefaceLight = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/HelveticaWorld-Regular.ttf");

            title.setTypeface(typefaceLight);

            v.setTag(this);
        }
    }
}
