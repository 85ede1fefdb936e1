/*
 * Lists all face profiles known to the server in a six-column grid, or a no-data label when there
 * are none. onCreateView wires the views, builds the handler and requests every profile; the reply
 * returns under code 7. A tap on a profile comes back as code 11, and the add button opens the add
 * screen; both place a fragment in the userProfileDetailScreen container and give it this handler.
 * findHandler lets a child screen recreated by the system find that handler again.
 */
package com.braverex.security.aiview.profile;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.List;

public class FaceUserProfileFragment extends Fragment {

    /**
     * Built by initHandler and shared with VolleyManager, the adapter and the child screens;
     * findHandler also reads it.
     */
    private Handler handler;

    private TextView title;
    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView addProfileButton;
    private RelativeLayout mainLayout;

    private RecyclerView faceUserProfileRecyclerView;

    private boolean isTitleLayoutShow = true;

    private View loadingLayout;
    private ImageView loadingIcon;

    private RelativeLayout userProfileDetailBackground;

    /**
     * Null until the first reply, then replaced by each reply's parsed list, which can itself be
     * null.
     */
    private ArrayList<ProfileObject> profileObjects;

    /**
     * Shown in place of the grid when a reply has no profiles.
     */
    private TextView nonData;

    public static FaceUserProfileFragment newInstance() {
        FaceUserProfileFragment fragment = new FaceUserProfileFragment();
        return fragment;
    }

    /**
     * The handler of the profile list among the activity's fragments, for an add or detail screen
     * that the system re-creates; the list builds it with its own view, before theirs.
     */
    static Handler findHandler(FragmentActivity activity) {
        Handler found = null;
        // If more than one instance is attached, the last one in the manager's list wins. The
        // result is null when none is attached or when its handler has not been built yet.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FaceUserProfileFragment)
                found = ((FaceUserProfileFragment) fragment).handler;
        }
        return found;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.face_user_profile_fragment,
                container, false);
        init(view);
        setAction();
        // The handler has to exist before the request that takes it is sent.
        initHandler();
        // The reply comes back to the handler as code 7.
        VolleyManager.getAllProfiles(getActivity(), handler, 7);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View view) {
        title = view.findViewById(R.id.title);
        titleLayout = view.findViewById(R.id.titleLayout);
        backButton = view.findViewById(R.id.backButton);
        addProfileButton = view.findViewById(R.id.addProfileButton);
        mainLayout = view.findViewById(R.id.mainLayout);

        faceUserProfileRecyclerView = view.findViewById(R.id.faceUserProfileRecyclerView);

        userProfileDetailBackground = view.findViewById(R.id.userProfileDetailBackground);

        nonData = view.findViewById(R.id.nonData);

        loadingLayout = view.findViewById(R.id.loadingLayout);
        loadingIcon = loadingLayout.findViewById(R.id.loadingIcon);
        loadingLayout.setVisibility(View.GONE);

        // The text is set only when the language manager exists; otherwise the layout's text
        // stays.
        if (ApplicationService.languageManager != null) {
            backButton.setText(ApplicationService.languageManager.getValue("complete"));
        }

        title.setTypeface(FontManager.textMediumFont);
        backButton.setTypeface(FontManager.textRegularFont);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Codes 1111 and 2222 start and stop the loading overlay, 11 opens a profile's
                // detail, 12 hides the detail container, and 7 carries the full profile list.
                switch (msg.what) {
                    case 1111:
                        Log.e("AAAAAA", "START_LOADING_LAYOUT: ");
                        loadingLayout.setVisibility(View.VISIBLE);
                        ((AnimationDrawable) loadingIcon.getDrawable()).start();
                        break;
                    case 2222:
                        Log.e("AAAAAA", "STOP_LOADING_LAYOUT: ");
                        loadingLayout.setVisibility(View.GONE);
                        ((AnimationDrawable) loadingIcon.getDrawable()).stop();
                        break;
                    case 11:
                        // Show the detail screen of the selected profile
                        userProfileDetailBackground.setVisibility(View.VISIBLE);
                        // The index is the tile position posted by FaceUserProfileAdapter. It
                        // points into profileObjects because that adapter was built from the same
                        // list by the same reply.
                        int index = (int) msg.obj;
                        FragmentManager fm = getActivity().getSupportFragmentManager();

                        // Tạo FragmentTransaction
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                        // The detail fragment gets this handler, so any message it sends comes
                        // back to this switch.
                        ft.replace(R.id.userProfileDetailScreen, UserProfileDetailFragment.newInstance(profileObjects.get(index), handler));
                        ft.commit();
                        break;
                    case 12:
                        // Hide the detail screen
                        userProfileDetailBackground.setVisibility(View.GONE);
                        break;
                    case 7:
                        // List of all profiles received
                        if (getActivity() == null) {
                            break;
                        }
                        String profile = (String) msg.obj;
                        Log.e("AAAAAA", "FaceUserProfileFragment: response: " + profile);
                        Gson gson = new Gson();
                        // A null or empty result shows nonData and hides the grid.
                        profileObjects = gson.fromJson(VolleyManager.getDataFromJson(profile, "data"),  new TypeToken<List<ProfileObject>>() {
                        }.getType());
                        if (profileObjects != null && profileObjects.size() != 0) {
                            nonData.setVisibility(View.GONE);
                            faceUserProfileRecyclerView.setVisibility(View.VISIBLE);
                            // Each reply builds a new adapter and layout manager. With six
                            // columns, 13 profiles take three rows: 6, 6 and 1.
                            FaceUserProfileAdapter faceUserProfileAdapter =
                                    new FaceUserProfileAdapter(getActivity(), profileObjects, handler);
                            GridLayoutManager gridLayoutManager
                                    = new GridLayoutManager(getContext(), 6,
                                    RecyclerView.VERTICAL, false);
                            faceUserProfileRecyclerView
                                    .setLayoutManager(gridLayoutManager);
                            faceUserProfileRecyclerView
                                    .setAdapter(faceUserProfileAdapter);
                        } else {
                            nonData.setVisibility(View.VISIBLE);
                            faceUserProfileRecyclerView.setVisibility(View.GONE);
                        }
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

        addProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The container is shown before the add screen is placed in it.
                userProfileDetailBackground.setVisibility(View.VISIBLE);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Tạo FragmentTransaction
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                // The add screen gets this handler, so any message it sends comes back to this
                // switch.
                ft.replace(R.id.userProfileDetailScreen, AddUserProfileFragment.newInstance(handler));
                ft.commit();
            }
        });
    }


    private void back() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Tạo FragmentTransaction
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
        // The fragment removes itself instead of placing another screen, with top and bottom slide
        // animations.
        ft.remove(this);
        ft.commit();
    }

}
