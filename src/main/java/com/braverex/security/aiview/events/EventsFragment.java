/*
 * Shows the events of an AI box in a grid, with a camera list beside it as a filter, and all the
 * network replies arrive in one Handler. onCreateView logs in with that handler; the login reply
 * requests the camera list (reply code AI_SOURCES) and the first page of unfiltered events.
 * Ticking a camera requests the first page again with the ticked ids. Reaching the bottom of the
 * grid requests the next page after the last event, which is appended to the same list. A tapped
 * event opens EventsDetailFragment, which receives that list and this handler; message 12 hides
 * its background again.
 */
package com.braverex.security.aiview.events;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.security.aiview.event.EventItemAdapter;
import com.braverex.security.aiview.event.EventObject;
import com.braverex.security.aiview.main.AISourceObject;
import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Events of all the AI box's cameras in a 4-column grid, filtered by the cameras ticked in the list
 * beside it (none ticked: all). A tap opens EventsDetailFragment over the grid.
 */
public class EventsFragment extends Fragment {
    /**
     * The what-code passed to getAISources; the handler matches it to parse the camera list.
     */
    private static final int AI_SOURCES = 21;
    private TextView title, backButton, nonData;
    private ListView cameraListView;
    private RecyclerView eventRecyclerView;
    private RelativeLayout eventDetailBackground;
    private Handler handler;
    private ArrayList<AISourceObject> aiSourceObjects = new ArrayList<>();
    private CameraItemAdapter cameraItemAdapter;
    /**
     * Stays null until the first list arrives, which is how NO_RESPONSE tells whether anything has
     * been shown.
     */
    private ArrayList<EventObject> eventObjects;
    private EventItemAdapter eventItemAdapter;

    public static EventsFragment newInstance() {
        return new EventsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.events_fragment, container, false);
        init(view);
        initHandler();
        // The box may not have been logged in to yet: its reply (0) asks for cameras and events.
        VolleyManager.login(getContext(), handler);
        return view;
    }

    private void init(View view) {
        title = view.findViewById(R.id.title);
        backButton = view.findViewById(R.id.backButton);
        nonData = view.findViewById(R.id.nonData);
        cameraListView = view.findViewById(R.id.cameraListView);
        eventRecyclerView = view.findViewById(R.id.faceUserProfileRecyclerView);
        eventDetailBackground = view.findViewById(R.id.eventDetailBackground);
        title.setTypeface(FontManager.textMediumFont);
        backButton.setTypeface(FontManager.textRegularFont);
        backButton.setText(ApplicationService.languageManager.getValue("complete"));
        // The adapter is given aiSourceObjects itself, so refilling that list in place followed by
        // notifyDataSetChanged updates the list view.
        cameraItemAdapter = new CameraItemAdapter(getContext(), aiSourceObjects, "");
        cameraListView.setAdapter(cameraItemAdapter);
        cameraListView.setOnItemClickListener((parent, v, position, id) -> {
            AISourceObject source = aiSourceObjects.get(position);
            // Each tap flips that camera's tick and requests the first page again with the new
            // filter; an empty filter means all cameras.
            source.setSelected(!source.isSelected());
            cameraItemAdapter.notifyDataSetChanged();
            VolleyManager.getEvent(getActivity(), handler, 20, 0, getSelectedSources());
        });
        backButton.setOnClickListener(v -> {
            // Back removes this fragment from the activity's fragment manager.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        });
    }

    /**
     * Ticked camera ids joined by commas; "" when none is ticked.
     */
    private String getSelectedSources() {
        StringBuilder builder = new StringBuilder();
        for (AISourceObject source : aiSourceObjects) {
            if (source.isSelected()) {
                // The length check keeps a comma off the front: with ids 3 and 7 ticked, the
                // result is "3,7".
                builder.append(builder.length() == 0 ? "" : ",").append(source.getId());
            }
        }
        return builder.toString();
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread during onCreateView.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        VolleyManager.getAISources(getActivity(), handler, AI_SOURCES);
                        VolleyManager.getEvent(getActivity(), handler, 20, 0, "");
                        break;
                    case AI_SOURCES: {
                        // The cameras are read from the reply's "data" field; a null result leaves
                        // the list empty, and the ticks start cleared because the list is rebuilt.
                        List<AISourceObject> sources = new Gson().fromJson(VolleyManager.getDataFromJson((String) msg.obj, "data"),
                                new TypeToken<List<AISourceObject>>() {
                                }.getType());
                        aiSourceObjects.clear();
                        if (sources != null) {
                            aiSourceObjects.addAll(sources);
                        }
                        cameraItemAdapter.notifyDataSetChanged();
                        break;
                    }
                    // a new list
                    case 13:
                        // A reply that arrives after the fragment is detached is ignored.
                        if (getContext() == null) {
                            break;
                        }
                        eventObjects = new Gson().fromJson(VolleyManager.getDataFromJson((String) msg.obj, "data"),
                                new TypeToken<List<EventObject>>() {
                                }.getType());
                        // A null list and an empty list both show the no-data text instead of the
                        // grid.
                        boolean empty = eventObjects == null || eventObjects.size() == 0;
                        nonData.setVisibility(empty ? View.VISIBLE : View.GONE);
                        eventRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
                        if (!empty) {
                            // Each new list gets a new adapter and a four-column layout manager.
                            // The bottom-reached callback asks for the events after the last id
                            // currently held, with the current filter.
                            eventItemAdapter = new EventItemAdapter(getContext(), eventObjects, handler);
                            eventItemAdapter.setOnBottomReachedListener(position ->
                                    VolleyManager.getMoreEvent(getActivity(), handler, 20,
                                            eventObjects.get(eventObjects.size() - 1).getId(), "", getSelectedSources()));
                            eventRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
                            eventRecyclerView.setAdapter(eventItemAdapter);
                        }
                        break;
                    // the next page
                    case 14: {
                        ArrayList<EventObject> more = new Gson().fromJson(VolleyManager.getDataFromJson((String) msg.obj, "data"),
                                new TypeToken<List<EventObject>>() {
                                }.getType());
                        // An empty page, or a page with no first list to add it to, changes
                        // nothing.
                        if (more != null && more.size() != 0 && eventObjects != null) {
                            eventObjects.addAll(more);
                            eventItemAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    // an event tapped: obj is its position
                    case 11: {
                        eventDetailBackground.setVisibility(View.VISIBLE);
                        // The position indexes eventObjects, and the detail receives the whole
                        // list and this handler.
                        int position = (int) msg.obj;
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                        transaction.replace(R.id.eventDetailScreen,
                                EventsDetailFragment.newInstance(eventObjects.get(position).getId(), eventObjects, handler));
                        transaction.commit();
                        break;
                    }
                    // the detail closed
                    case 12:
                        eventDetailBackground.setVisibility(View.GONE);
                        break;
                    case VolleyManager.NO_RESPONSE:
                        // A list that is already shown stays as it is; the no-data text appears
                        // only when nothing has loaded.
                        if (eventObjects == null) {
                            nonData.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        };
    }
}
