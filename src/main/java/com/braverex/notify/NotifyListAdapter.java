/*
 * Builds each row with SecurityNotifyAdapter. In the list of all types it changes the icon of each
 * notification row. A security or system type gets its own icon, and any other type gets the
 * reminder icon.
 */
package com.braverex.notify;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braverex.security.advance.SecurityNotifyAdapter;
import com.braverex.sync.interfaces.notify.Notification;
import com.braverex.sync.interfaces.notify.NotifyMessage;
import com.smarthome.main.R;

import java.util.ArrayList;

/**
 * Date headers and notification rows, as in the security log. In the list of all types each row's
 * icon tells its type.
 */
public class NotifyListAdapter extends SecurityNotifyAdapter {
    private boolean isAll;

    public NotifyListAdapter(Context context, ArrayList<Notification> notifications, boolean isAll) {
        super(context, notifications);
        this.isAll = isAll;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Notification notify = getItem(position);
        // Date headers and lists of one type keep the icon set by the base adapter.
        if (isAll && notify.getTypeView() == Notification.TYPE_ITEM_NOTIFY) {
            String type = ((NotifyMessage) notify).getType();
            // A type that is null or not recognised keeps the reminder icon, because
            // equalsIgnoreCase returns false for it.
            int icon = R.drawable.notify_remind;
            if ("security".equalsIgnoreCase(type)) {
                icon = R.drawable.notify_security;
            } else if ("system".equalsIgnoreCase(type)) {
                icon = R.drawable.notify_system;
            }
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(icon);
        }
        return view;
    }
}
