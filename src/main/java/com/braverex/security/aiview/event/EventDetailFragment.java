/*
 * Shows full-screen event images fetched from the AI box currently in VolleyManager.SERVER_HOST,
 * with previous and next paging and saving to the device. The list and current index come from
 * newInstance, or from the arguments Bundle when the system recreates the fragment. Each image is
 * requested from /events/image by event id. A saved copy is looked up by the event's time under
 * the public DCIM directory, and the download button is tinted white when it exists and blue when
 * it does not. Downloads run in VolleyManager.DownloadImageFromInternet and report back through
 * the static handler, and closing removes the fragment before it signals the caller.
 */
package com.braverex.security.aiview.event;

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
import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarthome.main.R;

import java.io.File;
import java.util.ArrayList;

public class EventDetailFragment extends Fragment {
    /**
     * Set only by newInstance and not stored in the arguments, so a fragment rebuilt from its
     * arguments has no handler here.
     */
    private Handler eventDetailHandler;
    private ArrayList<EventObject> eventObjects;
    private int eventID;
    private TextView title;
    private TextView backButton;
    private RelativeLayout titleLayout;
    private boolean isTitleLayoutShow = true;

    private ImageView imageView;
    private ImageView loadingIcon;

    private ImageView cancelButton;
    private ImageView previousImageView;
    private ImageView nextImageView;
    private ImageView downloadButton;
    private ImageView loadingSaveIcon;

    /**
     * Index of the event on screen; paging keeps it between 0 and eventObjects.size() - 1, and
     * every image URL, tint check and download reads it.
     */
    private int position;

    /**
     * Static, and every init() reassigns it, so it refers to the handler of the most recently
     * created view; a download receives the reference that is current when its button is tapped.
     */
    public static Handler handler;

    /**
     * position must be a valid index into eventObjects. eventDetailHandler receives message 12
     * when the view closes. The arguments Bundle holds position and eventObjects as JSON, so that a
     * fragment recreated by the system shows the same event.
     */
    public static EventDetailFragment newInstance(int position, ArrayList<EventObject> eventObjects, Handler eventDetailHandler) {
        EventDetailFragment eventDetailFragment = new EventDetailFragment();
        eventDetailFragment.eventObjects = eventObjects;
        eventDetailFragment.position = position;
        eventDetailFragment.eventDetailHandler = eventDetailHandler;
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("eventObjects", new Gson().toJson(eventObjects));
        eventDetailFragment.setArguments(args);
        return eventDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are non-null only when newInstance created this object; after the system
        // recreates the fragment they are rebuilt from the JSON string and int in the arguments.
        if (eventObjects == null) {
            // The TypeToken keeps the generic element type so that Gson builds EventObject
            // instances instead of generic maps.
            eventObjects = new Gson().fromJson(getArguments().getString("eventObjects"), new TypeToken<ArrayList<EventObject>>() {
            }.getType());
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.event_detail_fragment, container, false);
        init(rootView);
        setAction();
        // The first image is requested after init and setAction, because loadImageFromURL needs
        // imageView and loadingIcon already looked up.
        VolleyManager.loadImageFromURL(getActivity(),
                VolleyManager.SERVER_HOST + "/events/image?event_id=" + eventObjects.get(position).getId(),
                imageView,
                loadingIcon);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View view) {
        title = view.findViewById(R.id.title);
        titleLayout = view.findViewById(R.id.titleLayout);
        backButton = view.findViewById(R.id.backButton);
        imageView = view.findViewById(R.id.imageView);
        loadingIcon = view.findViewById(R.id.loadingIcon);

        cancelButton = view.findViewById(R.id.cancelButton);
        previousImageView = view.findViewById(R.id.previousImageView);
        nextImageView = view.findViewById(R.id.nextImageView);
        downloadButton = view.findViewById(R.id.downloadButton);
        loadingSaveIcon = view.findViewById(R.id.loadingSaveIcon);
        // The save spinner stays hidden until a download starts.
        loadingSaveIcon.setVisibility(View.GONE);

        // White means a file for this event's time already exists; blue means the image can still
        // be saved.
        if(isImageDownloaded()){
            downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        }else {
            downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
        }

        backButton.setText(ApplicationService.languageManager.getValue("complete"));

        title.setTypeface(FontManager.textMediumFont);
        backButton.setTypeface(FontManager.textRegularFont);

        // Receives the result of the image download
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any other what value has no effect; the new tint is read from the file on disk,
                // not from the message code, so the button turns white only if the file was
                // written.
                switch (msg.what) {
                    // Both cases stop and hide the save spinner, refresh the tint and re-enable
                    // the button.
                    case 1: {
                        ((AnimationDrawable) loadingSaveIcon.getDrawable()).stop();
                        loadingSaveIcon.setVisibility(View.GONE);
                        if(isImageDownloaded()){
                            downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                        }else {
                            downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
                        }
                        downloadButton.setClickable(true);
                        break;
                    }
                    case 2:{
                        ((AnimationDrawable) loadingSaveIcon.getDrawable()).stop();
                        loadingSaveIcon.setVisibility(View.GONE);
                        if(isImageDownloaded()){
                            downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                        }else {
                            downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
                        }
                        downloadButton.setClickable(true);
                        break;
                    }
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
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("AAAAAAAA", "AAAAAAAAAAAA");
                // If the image is already saved, a toast tells the user and nothing is fetched.
                if(isImageDownloaded()){
                    Toast.makeText(ApplicationService.getAppContext(), "Ảnh sự kiện đã được tải về trong Album.", Toast.LENGTH_SHORT).show();
                }else {
                    ((AnimationDrawable) loadingSaveIcon.getDrawable()).start();
                    loadingSaveIcon.setVisibility(View.VISIBLE);
                    // Disabling the button stops a second tap from starting another download
                    // before message 1 or 2 re-enables it.
                    downloadButton.setClickable(false);
                    // The event time names the saved file, which is the name isImageDownloaded
                    // checks, so this event later counts as downloaded.
                    new VolleyManager.DownloadImageFromInternet(eventObjects.get(position).getEvent_time(),
                            handler).execute(VolleyManager.SERVER_HOST +
                            "/events/image?event_id=" + eventObjects.get(position).getId());
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        previousImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At index 0 the tap does nothing; for example, with 3 events the index can step
                // back from 2 to 1 to 0 and then stops.
                if(position > 0){
                    position -=1;
                    Log.e("AAAAAAAAAA", "position: " + position);
                    // The tint is refreshed right after the index changes, because the saved-file
                    // check depends on the new position.
                    if(isImageDownloaded()){
                        downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                    }else {
                        downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
                    }
                    VolleyManager.loadImageFromURL(getActivity(),
                            VolleyManager.SERVER_HOST + "/events/image?event_id=" + eventObjects.get(position).getId(),
                            imageView,
                            loadingIcon);
                }
            }
        });

        nextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upper bound is size minus one, so 5 events allow positions 0 to 4 and a tap
                // on the last one does nothing.
                if(position < eventObjects.size() - 1){
                    position +=1;
                    Log.e("AAAAAAAAAA", "position: " + position);
                    if(isImageDownloaded()){
                        downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                    }else {
                        downloadButton.setColorFilter(ApplicationService.getAppContext().getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
                    }
                    VolleyManager.loadImageFromURL(getActivity(),
                            VolleyManager.SERVER_HOST + "/events/image?event_id=" + eventObjects.get(position).getId(),
                            imageView,
                            loadingIcon);
                }
            }
        });
    }


    /**
     * Checks only whether a .png named after the current event's time exists in a fixed subfolder
     * of the public DCIM directory.
     */
    private boolean isImageDownloaded(){
        File path = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString()
                + File.separator + "SmartHomeAI");
        File file = new File(path, eventObjects.get(position).getEvent_time() + ".png");
        if(file.exists()){
            return true;
        }
        return false;
    }

    /**
     * Removes only this fragment instead of replacing it, so whatever lies beneath in the
     * container shows again.
     */
    private void back() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();

        // Notify the caller shortly after this fragment is removed
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The 200 ms delay lets the committed removal take effect first, since commit()
                // runs asynchronously; the Handler is created on the UI thread, so it posts to the
                // main looper.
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
