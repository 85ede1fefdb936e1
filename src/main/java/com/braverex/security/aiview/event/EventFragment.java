/*
 * Shows the events of one camera AI source as a four-column thumbnail grid, with one overlay for
 * event details and another for the filter settings. onCreateView builds the views, wires the
 * buttons and creates the Handler, then asks VolleyManager for the first events. Every reply comes
 * back as a message to that Handler, which fills or extends the shared eventObjects list. The grid
 * adapter, the detail fragment and SettingEventFragment all receive this same Handler and send
 * messages back through it, for example to open a detail or to hide the settings overlay.
 */
package com.braverex.security.aiview.event;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.security.aiview.main.CameraAIObject;
import com.braverex.security.aiview.main.SettingCameraAIFragment;
import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.List;

public class EventFragment extends Fragment {

	public static final int SETTING_EVENT = 99;
	public static final int HIDE_SETTING_EVENT = 96;

	/**
	 * Set directly by newInstance, or rebuilt from the JSON argument in onCreate when the system
	 * recreates the fragment without going through newInstance.
	 */
	private CameraAIObject aiSourceObject;
	private TextView title, backButton, settingButton, nonData;
	private RecyclerView faceUserProfileRecyclerView;
	private Handler handler;
	private RelativeLayout eventDetailBackground, eventSettingBackground;
	private EventItemAdapter eventItemAdapter;
	/**
	 * Backing list of the grid. The adapter keeps this same instance, so appending to it and
	 * notifying the adapter is enough to show more rows.
	 */
	private ArrayList<EventObject> eventObjects;

	private boolean isTitleLayoutShow = true;

	/**
	 * Type filter value chosen in SelectEventTypeDialog. It is static so the settings screen, the
	 * dialog and the paging request here all read one value.
	 */
	public static String eventType = "";

	/**
	 * Only obj is kept, and avatarBitmap is ignored. obj goes into a field, and into the arguments
	 * as JSON so that a fragment recreated by the system gets it back.
	 */
	public static EventFragment newInstance(CameraAIObject obj, Bitmap avatarBitmap) {
		EventFragment eventFragment = new EventFragment();
		eventFragment.aiSourceObject = obj;
		Bundle args = new Bundle();
		args.putString("aiSourceObject", new Gson().toJson(obj));
		eventFragment.setArguments(args);
		return eventFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A field set by newInstance lives only in that instance and is null after recreation, so
		// the object is decoded from the arguments instead.
		if (aiSourceObject == null) {
			aiSourceObject = new Gson().fromJson(getArguments().getString("aiSourceObject"), CameraAIObject.class);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.event_fragment, container, false);
		init(view);
		setAction();
		// initHandler must run before the request because getEvent receives the current value of
		// the handler field, which is null until then. setAction reads the field only later, when
		// the settings button is clicked.
		initHandler();
		VolleyManager.getEvent(getActivity(), handler, 20, 0, aiSourceObject.getAISourceID() +"");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void init(View view) {
		title = view.findViewById(R.id.title);
		backButton = view.findViewById(R.id.backButton);
		settingButton = view.findViewById(R.id.settingButton);
		faceUserProfileRecyclerView = view.findViewById(R.id.faceUserProfileRecyclerView);
		eventDetailBackground = view.findViewById(R.id.eventDetailBackground);
		eventSettingBackground = view.findViewById(R.id.eventSettingBackground);
		nonData = view.findViewById(R.id.nonData);
		backButton.setText(ApplicationService.languageManager.getValue("complete"));
		title.setTypeface(FontManager.textMediumFont);
		backButton.setTypeface(FontManager.textRegularFont);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case HIDE_SETTING_EVENT:
						eventSettingBackground.setVisibility(View.GONE);
						break;
					// Event list loaded
					case 13: {
						// A reply can arrive after the fragment is detached. Without a context the
						// adapter and layout manager cannot be built, so the reply is dropped.
						if (getContext() == null) {
							break;
						}
						String response = (String) msg.obj;
						// Each such reply replaces the whole list and builds a fresh adapter, so
						// any pages appended after an earlier load are discarded.
						eventObjects = new Gson().fromJson(VolleyManager.getDataFromJson(response, "data"),
								new TypeToken<List<EventObject>>() {
								}.getType());
						// Gson returns null when the data text it is given is null or empty. Both
						// null and an empty list show the no-data text instead of the grid.
						if (eventObjects == null || eventObjects.size() == 0) {
							nonData.setVisibility(View.VISIBLE);
							faceUserProfileRecyclerView.setVisibility(View.GONE);
						}
						else {
							nonData.setVisibility(View.GONE);
							faceUserProfileRecyclerView.setVisibility(View.VISIBLE);
							eventItemAdapter = new EventItemAdapter(getContext(), eventObjects, handler);
							GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
							faceUserProfileRecyclerView.setLayoutManager(gridLayoutManager);
							faceUserProfileRecyclerView.setAdapter(eventItemAdapter);
							eventItemAdapter.setOnBottomReachedListener(new EventItemAdapter.OnBottomReachedListener() {
								@Override
								public void onBottomReached(int position) {
									Log.e("AAAAAA", "EventFragment: Detect: End");
									// Passes the id of the current last event and the current type
									// filter. For example, a list ending with id 57 sends 57.
									VolleyManager.getMoreEvent(getActivity(), handler, 13, eventObjects.get(eventObjects.size() - 1).getId(), eventType, aiSourceObject.getAISourceID() + "");
								}
							});
							Log.e("AAAAAA", "EventFragment: reload eventObjects: size: " + eventObjects.size());
						}
						break;
					}
					// More events loaded, appended to the list
					case 14: {
						String response = (String) msg.obj;
						ArrayList<EventObject> temps = new Gson().fromJson(VolleyManager.getDataFromJson(response, "data"),
								new TypeToken<List<EventObject>>() {
								}.getType());
						// This case relies on case 13 having built the list and the adapter first.
						// A null or empty page leaves both unchanged.
						if (temps != null && temps.size() != 0) {
							eventObjects.addAll(temps);
							Log.e("AAAAAA", "EventFragment: eventObjects: size: " + eventObjects.size());
							eventItemAdapter.notifyDataSetChanged();
						}
						break;
					}
					// Show detail of the clicked event
					case 11:
						eventDetailBackground.setVisibility(View.VISIBLE);
						// msg.obj is the adapter position, boxed as an Integer by
						// EventItemAdapter's click listener.
						int position = (int) msg.obj;
						FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
						fragmentTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
						// The detail fragment receives the clicked position, the full list and
						// this Handler.
						fragmentTransaction.replace(R.id.eventDetailScreen, EventDetailFragment.newInstance(position, eventObjects, handler));
						fragmentTransaction.commit();
						break;
					// Hide event detail
					case 12:
						eventDetailBackground.setVisibility(View.GONE);
						break;
					default:
						break;
				}
			}
		};
	}

	private void setAction() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The overlay is made visible before the settings fragment is placed in it. It is
				// hidden again only when a HIDE_SETTING_EVENT message reaches the Handler, which
				// SettingEventFragment sends when it closes.
				eventSettingBackground.setVisibility(View.VISIBLE);
				FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
				fragmentTransaction.replace(R.id.eventSettingScreen, SettingEventFragment.newInstance(aiSourceObject, handler));
				fragmentTransaction.commit();
			}
		});
	}

	private void back() {
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
		// Leaves the event screen by putting the camera AI settings fragment for the same source
		// into the faceUserProfileScreen container, sliding in from the left.
		fragmentTransaction.replace(R.id.faceUserProfileScreen, SettingCameraAIFragment.newInstance(getContext(), aiSourceObject), "FONT_PICKER");
		fragmentTransaction.commit();
	}
}
