/*
 * Shows the security log: entries fetched with getNotifications(2) from notifyService and rendered
 * by SecurityNotifyAdapter, under a sticky date header. init builds the list and adapter, and
 * setAction ties the header text to scrolling. When there are no entries, the header is hidden and
 * a no-notifications label is shown instead. updateUI re-fetches the entries and refreshes the
 * view.
 */
package com.braverex.security.advance;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.notify.Notification;
import com.smarthome.main.R;

import java.util.ArrayList;

public class SecurityNotifyFragment extends Fragment {

    private SecurityNotifyAdapter notificationListAdapter;
    private RelativeLayout coverView;
    private TextView noNotify;
    private ListView notifyListView;
    private TextView notifyTitle;
    private TextView title;
    private View titleView;
    /**
     * Entries indexed by list position; the scroll listener reads the header date from them.
     */
    private ArrayList<Notification> notifications;

    public static SecurityNotifyFragment newInstance() {
        Bundle args = new Bundle();
        SecurityNotifyFragment fragment = new SecurityNotifyFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.security_warning_notify, container, false);
        init(view);
        setAction();
        return view;
    }

    /**
     * Not called within this class. It applies the same visibility rule as init: the header shows
     * only when at least one entry exists, and the empty label shows otherwise.
     */
    public void updateUI() {
        notifications = ApplicationService.notifyService.getNotifications(2);
        notificationListAdapter.notifyDataSetChanged();
        titleView.setVisibility(notifications.size() != 0 ? View.VISIBLE : View.GONE);
        noNotify.setVisibility(notifications.size() != 0 ? View.GONE : View.VISIBLE);
    }

    private void init(View view) {
        coverView = (RelativeLayout) view.findViewById(R.id.coverView);
        notifyTitle = (TextView) view.findViewById(R.id.notifyTitle);
        notifyListView = (ListView) view.findViewById(R.id.notifyListView);
        noNotify = (TextView) view.findViewById(R.id.noNotify);
        titleView = view.findViewById(R.id.titleView);
        // The sticky title sits inside titleView and uses the same background and text colour as
        // the adapter's header rows, so it matches them.
        title = (TextView) titleView.findViewById(androidx.media.R.id.title);
        title.setBackgroundResource(R.color.title_ground_item);
        title.setTextColor(getContext().getResources().getColor(R.color.text_color));

        // One light typeface is shared by the title, the empty label and the sticky header.
        Typeface typefaceLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaWorld-Regular.ttf");
        notifyTitle.setTypeface(typefaceLight);
        noNotify.setTypeface(typefaceLight);
        title.setTypeface(typefaceLight);

        notifyTitle.setText(ApplicationService.languageManager.getValue("security_log_title"));
        noNotify.setText(ApplicationService.languageManager.getValue("notify_no_notify"));
        // First fetch; the adapter below is built over this list object.
        notifications = ApplicationService.notifyService.getNotifications(2);
        notificationListAdapter = new SecurityNotifyAdapter(getContext(), notifications);
        notifyListView.setAdapter(notificationListAdapter);
        // Zero entries hide the header and show the empty label; one or more entries do the
        // reverse.
        titleView.setVisibility(notifications.size() != 0 ? View.VISIBLE : View.GONE);
        noNotify.setVisibility(notifications.size() != 0 ? View.GONE : View.VISIBLE);
    }


    private void setAction() {
        notifyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged (AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no entries, firstVisibleItem is 0 and get(0) would throw, so the header is
                // left unchanged.
                if (notifications.size() == 0) {
                    return;
                }
                // Keep the sticky header showing the date of the topmost visible item
                title.setText(notifications.get(firstVisibleItem).getDateNoYear());
            }
        });

        // Consume clicks so they don't reach views underneath
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
