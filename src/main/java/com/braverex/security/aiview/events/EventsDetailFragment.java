/*
 * Shows one event image at a time from a list of events, with previous and next arrows, a download
 * button and two ways to close. The list and a target event id come from newInstance or, after the
 * system recreates the fragment, from the arguments in onCreate. onCreateView turns that id into
 * the index position, and position then drives every image URL, the saved-file check and the
 * download. A download task is given the static handler created in init; that handler's messages 1
 * and 2 stop the spinner, re-tint the button and make it clickable again. Closing removes the
 * fragment and later sends message 12 to the handler passed to newInstance.
 */
package com.braverex.security.aiview.events;

import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.security.aiview.event.EventObject;
import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarthome.main.R;

import java.io.File;
import java.util.ArrayList;

public class EventsDetailFragment extends Fragment {
    /**
     * Static, and replaced on every init, so it always refers to the handler of the most recently
     * created view. The download task receives it at click time.
     */
    public static Handler handler = null;
    private TextView backButton, title;
    private ImageView downloadButton, loadingSaveIcon, imageView, loadingIcon, cancelButton, previousImageView, nextImageView;
    private RelativeLayout titleLayout;
    private boolean isTitleLayoutShow = true;
    private ArrayList<EventObject> eventObjects;
    /**
     * eventID is the id of the event to open first. position is the list index currently shown,
     * which the arrows keep between 0 and size minus 1.
     */
    private int eventID, position;
    /**
     * Set only by newInstance and not saved in the arguments. back() sends it message 12.
     */
    private Handler eventDetailHandler;

    /**
     * Arguments live in fields; the arguments Bundle also holds eventID and eventObjects as JSON, so
     * that a fragment recreated by the system shows the same event. eventID is an event id, not a
     * list index; onCreateView turns it into an index.
     */
    public static EventsDetailFragment newInstance(int eventID, ArrayList<EventObject> eventObjects, Handler handler) {
        EventsDetailFragment dialogFragment = new EventsDetailFragment();
        dialogFragment.eventObjects = eventObjects;
        dialogFragment.eventID = eventID;
        dialogFragment.eventDetailHandler = handler;
        Bundle args = new Bundle();
        args.putInt("eventID", eventID);
        args.putString("eventObjects", new Gson().toJson(eventObjects));
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment comes back through the empty constructor, so the fields set in
        // newInstance are null and are rebuilt from the arguments. On a first start the list is
        // already set and this block is skipped.
        if (eventObjects == null) {
            eventObjects = new Gson().fromJson(getArguments().getString("eventObjects"), new TypeToken<ArrayList<EventObject>>() {
            }.getType());
            eventID = getArguments().getInt("eventID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.event_detail_fragment, container, false);
        // Must run before init, because init's isImageDownloaded reads the event at position.
        position = getEventID();
        init(view);
        setAction();
        // For an event with id 42 the URL is SERVER_HOST followed by /events/image?event_id=42.
        // The list must not be empty, because get(position) is called here.
        VolleyManager.loadImageFromURL(getActivity(), VolleyManager.SERVER_HOST + "/events/image?event_id=" + eventObjects.get(position).getId(), imageView, loadingIcon);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Linear search by id. For ids 7, 9 and 12 and an eventID of 9 it returns 1; an id not in the
     * list falls back to index 0, the first event.
     */
    private int getEventID() {
        for (int i = 0; i < eventObjects.size(); i++) {
            if (eventObjects.get(i).getId() == eventID) {
                return i;
            }
        }
        return 0;
    }

    private void init(View view) {
        //region Title View
        title = view.findViewById(R.id.title);
        titleLayout = view.findViewById(R.id.titleLayout);
        backButton = view.findViewById(R.id.backButton);
        //endregion
        imageView = view.findViewById(R.id.imageView);
        loadingIcon = view.findViewById(R.id.loadingIcon);
        cancelButton = view.findViewById(R.id.cancelButton);
        previousImageView = view.findViewById(R.id.previousImageView);
        nextImageView = view.findViewById(R.id.nextImageView);
        downloadButton = view.findViewById(R.id.downloadButton);
        loadingSaveIcon = view.findViewById(R.id.loadingSaveIcon);
        // The save spinner stays hidden until a download starts.
        loadingSaveIcon.setVisibility(View.GONE);
        // A white tint marks an image already saved in the album folder and a blue tint one not
        // yet saved. The same test is repeated after each download and each arrow step, because
        // position decides which file is checked.
        if (isImageDownloaded()) {
            downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        } else {
            downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
        }

        //region Set name and typeface title view
        title.setTypeface(FontManager.textMediumFont);
        backButton.setText(ApplicationService.languageManager.getValue("complete"));
        backButton.setTypeface(FontManager.textRegularFont);
        //endregion
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages 1 and 2 are handled alike: stop and hide the spinner, re-tint from the
                // file check, and re-enable the button that was disabled when the download began.
                switch (msg.what) {
                    case 1:
                        ((AnimationDrawable) loadingSaveIcon.getDrawable()).stop();
                        loadingSaveIcon.setVisibility(View.GONE);
                        if (isImageDownloaded()) {
                            downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                        } else {
                            downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
                        }
                        downloadButton.setClickable(true);
                        break;

                    case 2:
                        ((AnimationDrawable) loadingSaveIcon.getDrawable()).stop();
                        loadingSaveIcon.setVisibility(View.GONE);
                        if (isImageDownloaded()) {
                            downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                        } else {
                            downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
                        }
                        downloadButton.setClickable(true);
                    default:
                        break;
                }
            }
        };
    }

    private void setAction() {
        //Back when ckick backBtn
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        //SAVE IMAGE
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("AAAAAAAA", "AAAAAAAAAAAA");
                // An image that is already saved only triggers a toast. Otherwise the button is
                // made unclickable, so no second download can start until the handler re-enables
                // it.
                if (isImageDownloaded()) {
                    Toast.makeText(ApplicationService.getAppContext(), "Ảnh sự kiện đã được tải về trong Album.", Toast.LENGTH_SHORT).show();
                } else {
                    ((AnimationDrawable) loadingSaveIcon.getDrawable()).start();
                    loadingSaveIcon.setVisibility(View.VISIBLE);
                    downloadButton.setClickable(false);
                    // The task gets the current event's time, the static handler and the image
                    // URL. isImageDownloaded looks for a file named after that same event time.
                    new VolleyManager.DownloadImageFromInternet(eventObjects.get(position).getEvent_time(), handler).execute(VolleyManager.SERVER_HOST + "/events/image?event_id=" + eventObjects.get(position).getId());
                }
            }
        });
        //Back when ckick backBtn
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        previousImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first event; at position 0 the click does nothing.
                if (position > 0) {
                    position--;
                    if (isImageDownloaded()) {
                        downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                    } else {
                        downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
                    }
                    Log.e("AAAAAAAAAA", "position: " + position);
                    VolleyManager.loadImageFromURL(getActivity(), VolleyManager.SERVER_HOST + "/events/image?event_id=" + eventObjects.get(position).getId(), imageView, loadingIcon);
                }
            }
        });

        nextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the last event; with 5 events, the click does nothing at position 4.
                if (position < eventObjects.size() - 1) {
                    position++;
                    if (isImageDownloaded()) {
                        downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                    } else {
                        downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
                    }
                    Log.e("AAAAAAAAAA", "position: " + position);
                    VolleyManager.loadImageFromURL(getActivity(), VolleyManager.SERVER_HOST + "/events/image?event_id=" + eventObjects.get(position).getId(), imageView, loadingIcon);
                }
            }
        });
    }

    /**
     * Looks for a file named after the current event's time, with a .png ending, in the
     * SmartHomeAI folder under public DCIM storage. Only its existence is checked, not its
     * contents.
     */
    private boolean isImageDownloaded() {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        File myDir = new File(root + File.separator + "SmartHomeAI");
        File file = new File(myDir, eventObjects.get(position).getEvent_time() + ".png");
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks the fragment manager to remove this fragment, and commit only queues that change. About
     * 200 ms later, message 12 is posted to the handler given to newInstance.
     */
    private void back() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        eventDetailHandler.sendEmptyMessage(12);
                    }
                }, 200);
            }
        });
    }
}
