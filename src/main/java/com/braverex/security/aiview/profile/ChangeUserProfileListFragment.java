/*
 * Fetches every profile from the server when the view is created and, once the reply reaches its
 * handler, fills a five-column grid with a ChangeUserProfileListAdapter. That adapter shares this
 * fragment's selection list and the caller's handler. newInstance is the only shown place where
 * the AI source, the selection list and the caller's handler are set. The local handler also opens
 * and hides a profile detail screen. The back button asks for the source's profiles again and then
 * removes the fragment.
 */
package com.braverex.security.aiview.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.security.aiview.main.CameraAIObject;
import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for choosing which profiles belong to one AI source.
 */
public class ChangeUserProfileListFragment extends Fragment {

    private TextView addProfileButton;
    private TextView backButton;
    private LinearLayout mainLayout;
    private RelativeLayout userProfileDetailBackground;
    private TextView title;
    private RelativeLayout titleLayout;
    private ImageView thumbnailImageView;
    private boolean isTitleLayoutShow = true;

    /**
     * Null until the what-7 reply is parsed.
     */
    private ArrayList<ProfileObject> profileObjects;
    private RecyclerView faceUserProfileRecyclerView;
    private Handler handler;
    private Handler changeUserProfileSettingHandler;
    private CameraAIObject aiSourceObject;
    private ArrayList<ProfileObject> profileSelecteds;

    /**
     * Sets fields directly instead of using a Bundle, so an instance created another way has none
     * of them.
     */
    public static ChangeUserProfileListFragment newInstance(CameraAIObject aiSourceObject,
                                                            ArrayList<ProfileObject> profileSelecteds,
                                                            Handler changeUserProfileSettingHandler) {
        ChangeUserProfileListFragment changeUserProfileListFragment = new ChangeUserProfileListFragment();
        changeUserProfileListFragment.aiSourceObject = aiSourceObject;
        changeUserProfileListFragment.changeUserProfileSettingHandler = changeUserProfileSettingHandler;
        changeUserProfileListFragment.profileSelecteds = profileSelecteds;
        return changeUserProfileListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_user_profile_list_fragment, container, false);

        // init must find the views before setAction attaches listeners to them, and initHandler
        // must run before the request below because that handler receives the reply.
        init(view);
        setAction();
        initHandler();

        // The reply comes back to handler as what 7, with the response string in obj.
        VolleyManager.getAllProfiles(getActivity(), handler, 7);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View view) {
        title = view.findViewById(androidx.media.R.id.title);
        titleLayout = view.findViewById(R.id.titleLayout);
        backButton = view.findViewById(R.id.backButton);
        addProfileButton = view.findViewById(R.id.addProfileButton);
        mainLayout = view.findViewById(R.id.mainLayout);
        faceUserProfileRecyclerView = view.findViewById(R.id.faceUserProfileRecyclerView);
        userProfileDetailBackground = view.findViewById(R.id.userProfileDetailBackground);

        // The label text is looked up under the key "complete".
        backButton.setText(ApplicationService.languageManager.getValue("complete"));
        title.setTypeface(FontManager.textMediumFont);
        backButton.setTypeface(FontManager.textRegularFont);
    }

    private void initHandler() {
        // With no Looper argument, the Handler binds to the thread running onCreateView, which is
        // the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 7:
                        // The reply can arrive after the fragment has been detached, and then
                        // getContext() would return nothing to build the grid with.
                        if (getActivity() == null) {
                            break;
                        }
                        String response = (String) msg.obj;

                        Log.e("AAAAAA", "FaceUserProfileFragment: response: " + response);

                        // Only the "data" field of the response is parsed, as a list of
                        // ProfileObject.
                        profileObjects = new Gson().fromJson(VolleyManager.getDataFromJson(response, "data"), new TypeToken<List<ProfileObject>>() {
                        }.getType());

                        // When the list is missing or empty, the grid keeps no adapter and nothing
                        // is shown.
                        if (profileObjects == null || profileObjects.size() == 0) {
                            return;
                        }

                        ChangeUserProfileListAdapter changeUserProfileListAdapter = new ChangeUserProfileListAdapter(getContext(), aiSourceObject, profileObjects, profileSelecteds, changeUserProfileSettingHandler);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5, RecyclerView.VERTICAL, false);
                        faceUserProfileRecyclerView.setLayoutManager(gridLayoutManager);
                        faceUserProfileRecyclerView.setAdapter(changeUserProfileListAdapter);

                        break;
                    // msg.obj holds an index into profileObjects, so this case only works after a
                    // what-7 reply has filled that list.
                    case 11:

                        userProfileDetailBackground.setVisibility(View.VISIBLE);
                        int position = (int) msg.obj;

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                        // The detail fragment is given this fragment's handler.
                        UserProfileDetailFragment userProfileDetailFragment = UserProfileDetailFragment.newInstance(profileObjects.get(position), handler);
                        fragmentTransaction.replace(R.id.userProfileDetailScreen, userProfileDetailFragment);
                        fragmentTransaction.commit();
                        break;
                    case 12:
                        // Hides the overlay shown in case 11.
                        userProfileDetailBackground.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    private void setAction() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before leaving, asks the server for this AI source's profiles, with the reply
                // sent to the caller's handler as what 9.
                VolleyManager.getProfileCamera(getContext(), changeUserProfileSettingHandler, aiSourceObject.getAISourceID(), 9);
                back();
            }
        });

        addProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Tutorial", "Click");
            }
        });
    }

    private void back() {

        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(this);
        transaction.commit();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Handler is created inside runOnUiThread, so it posts on the main thread; 200
                // ms after the remove is committed, the caller's handler gets 12.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeUserProfileSettingHandler.sendEmptyMessage(12);
                    }
                }, 200);
            }
        });
    }
}
