/*
 * Shows one type of notification in a scrolling list, with a header that shows the date of the top
 * visible row, a label for the empty case and a button that jumps back to the top. A factory
 * method stores the type and an optional date. onCreateView binds the views, calls setData to load
 * notifications from the shared notify service and attach the adapter, then jumps to the matching
 * date and wires the listeners. Scrolling to the end asks the service for more, and updateUI
 * re-reads the list and clears the loadMore flag.
 */
package com.braverex.notify;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.notify.Notification;
import com.braverex.sync.interfaces.notify.NotifyService;
import com.smarthome.main.R;

import java.util.ArrayList;

public class NotifyListFragment extends NotifyContentFragment {
    private TextView noNotify;
    private ListView notifyListView;
    private ArrayList<Notification> notifications;
    private NotifyListAdapter notificationListAdapter;
    /**
     * Set in onScroll when a page is requested and cleared in updateUI, so only one request goes
     * out until the list is refreshed.
     */
    private boolean loadMore = false;
    private View titleView;
    private TextView title;
    private ImageView buttonUp;
    /**
     * When set, the list jumps to the first notification whose getDate equals it, ignoring case.
     */
    private String date;

    public static NotifyListFragment newInstance(int type) {
        Bundle args = new Bundle();
        NotifyListFragment fragment = new NotifyListFragment();
        fragment.setArguments(args);
        fragment.type = type;
        return fragment;
    }

    public static NotifyListFragment newInstance(int type, String date) {
        Bundle args = new Bundle();
        NotifyListFragment fragment = new NotifyListFragment();
        fragment.setArguments(args);
        fragment.type = type;
        fragment.date = date;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notify_list_fragment,
                container, false);

        notifyListView = (ListView) view.findViewById(R.id.notifyListView);
        noNotify = (TextView) view.findViewById(R.id.noNotify);
        titleView = view.findViewById(R.id.titleView);
        title = (TextView) titleView.findViewById(androidx.media.R.id.title);
        buttonUp = (ImageView) view.findViewById(R.id.buttonUp);

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaWorld-Regular.ttf");
        noNotify.setTypeface(tf);
        title.setTypeface(tf);
        noNotify.setText(ApplicationService.languageManager.getValue("notify_no_notify"));

        // setData must run before setPosition, because setPosition searches the list that setData
        // loads.
        setData(type);
        if (date != null) {
            setPosition(date);
        }
        setAction();
        return view;
    }

    @Override
    public void updateUI() {
        if (notificationListAdapter != null) {
            notifications = ApplicationService.notifyService.getNotifications(type);
            titleView.setVisibility(notifications.size() != 0 ? View.VISIBLE : View.GONE);
            notificationListAdapter.notifyDataSetChanged();
            loadMore = false;
        }

        noNotify.setVisibility(notifications.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setData(final int type) {
        super.setData(type);

        buttonUp.setVisibility(View.GONE);
        notifications = ApplicationService.notifyService.getNotifications(type);
        if (notifications.size() > 0) {
            titleView.setVisibility(View.VISIBLE);
            noNotify.setVisibility(View.GONE);
            // The shared app handler gets 305 when there are notifications and 304 when there are
            // none.
            ApplicationService.appHandler.sendEmptyMessage(305);
        } else {
            titleView.setVisibility(View.GONE);
            noNotify.setVisibility(View.VISIBLE);
            ApplicationService.appHandler.sendEmptyMessage(304);
        }
        // The adapter's third argument is true only for type 1.
        notificationListAdapter = new NotifyListAdapter(getContext(), notifications,
                type == 1);
        notifyListView.setAdapter(notificationListAdapter);
    }

    private void setAction() {
        notifyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (notifications.size() == 0) {
                    return;
                }

                // The header follows the top visible row. The empty check above keeps get from
                // being called on an empty list.
                title.setText(notifications.get(firstVisibleItem).getDateNoYear());

                // This is one past the last visible index. The condition below reduces to
                // firstVisibleItem > 2. For example, first 3 and visible 5 gives 5 < 6, so the
                // button shows; first 2 gives 5 < 5, so it is hidden.
                int LastVisibleItemCount = firstVisibleItem + visibleItemCount;
                if (visibleItemCount < (LastVisibleItemCount - 2)) {
                    buttonUp.setVisibility(View.VISIBLE);
                } else {
                    buttonUp.setVisibility(View.INVISIBLE);
                }

                // Request the next page once the end of the list is visible
                if ((LastVisibleItemCount == totalItemCount) && (totalItemCount != 0)
                        && !loadMore) {
                    // The flag is set before the request, so later scroll events during the same
                    // load skip this branch.
                    loadMore = true;
                    ApplicationService.notifyService.requestMoreNotifies(
                            NotifyService.sizeLoadMore + 1);
                }
            }
        });
        buttonUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps straight to the first row.
                notifyListView.setSelection(0);
            }
        });
    }

    private void setPosition(String date) {
        for (int i = 0; i < notifications.size(); i++) {
            // Because of the break, the first match wins. If nothing matches, the list keeps its
            // default position.
            if (date.equalsIgnoreCase(notifications.get(i).getDate())) {
                notifyListView.setSelection(i);
                break;
            }
        }
    }
}
