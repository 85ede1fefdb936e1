/*
 * Shows the face profiles that one camera's AI source is set to recognise, in a six-column grid of
 * photos with the camera thumbnail above it. onCreateView wires the views, builds the handler and
 * asks VolleyManager for this source's profiles; the reply comes back to the handler as code 9.
 * The same handler drives the loading overlay and the child screens, which are placed in the
 * userProfileDetailScreen container over this one. The camera object arrives through newInstance
 * and is restored from its JSON argument when the system recreates the fragment.
 */
package com.braverex.security.aiview.profile;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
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
import com.braverex.security.aiview.main.SettingCameraAIFragment;
import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectSettingFragment extends Fragment {

    /**
     * Built by initHandler on the thread that runs onCreateView. It is passed to VolleyManager and
     * to every child screen, so network replies and child requests all reach the switch in
     * handleMessage.
     */
    private Handler handler;

    private RecyclerView faceUserProfileRecyclerView;
    private TextView addProfileButton;

    private View loadingLayout;
    private ImageView loadingIcon;

    private RelativeLayout userProfileDetailBackground;

    /**
     * Created on the first non-null list reply and kept afterwards, so later replies only swap its
     * list.
     */
    private UserProfileBeingRecognitionAdapter userProfileBeingRecognitionAdapter;

    /**
     * aiSourceObject must be non-null before the fragment is shown, since onCreateView and init
     * read its source ID; the arguments also hold it as JSON, so that a fragment recreated by the
     * system gets it back.
     */
    public static FaceDetectSettingFragment newInstance(CameraAIObject aiSourceObject, Bitmap cameraThumbnailBitmap) {
        FaceDetectSettingFragment fragment = new FaceDetectSettingFragment();
        // Set directly so that onCreate can skip the JSON round trip when the fragment was not
        // recreated.
        fragment.aiSourceObject = aiSourceObject;
        Bundle args = new Bundle();
        args.putString("aiSourceObject", new Gson().toJson(aiSourceObject));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system starts with this field null, so it is rebuilt from
        // the JSON that newInstance stored. This must happen before onCreateView and init read the
        // source ID.
        if (aiSourceObject == null) {
            aiSourceObject = new Gson().fromJson(getArguments().getString("aiSourceObject"), CameraAIObject.class);
        }
    }

    private TextView title;
    private RelativeLayout titleLayout;
    private TextView backButton;
    private LinearLayout mainLayout;
    /**
     * Starts empty in init and is replaced by each non-null parsed reply; the add button and code
     * 11 read whatever list is current at that moment.
     */
    private ArrayList<ProfileObject> profileObjects;
    private boolean isTitleLayoutShow = true;
    private ImageView thumbnailImageView;
    private Bitmap cameraThumbnailBitmap;
    private CameraAIObject aiSourceObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.face_detect_setting_fragment,
                container, false);
        // init runs first because it needs aiSourceObject and the views. The request is sent last,
        // after initHandler, because it takes the handler that will carry the reply back under
        // code 9.
        init(view);
        setAction();
        initHandler();
        VolleyManager.getProfileCamera(getActivity(), handler, this.aiSourceObject.getAISourceID(), 9);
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
        thumbnailImageView = view.findViewById(R.id.thumbnailImageView);

        // The file name is the thumbnail base path, then the source ID, then ".png"; source ID 5
        // gives aiCameraThumbnail + "5.png". A null bitmap leaves the image set in the layout.
        Bitmap bitmap = VolleyManager.getBitmapFromFile(ApplicationService.aiCameraThumbnail + this.aiSourceObject.getAISourceID() + ".png");
        if (bitmap != null) {
            thumbnailImageView.setImageBitmap(bitmap);
        }

        loadingLayout = view.findViewById(R.id.loadingLayout);
        loadingIcon = loadingLayout.findViewById(R.id.loadingIcon);
        // Hidden until a code 1111 message arrives.
        loadingLayout.setVisibility(View.GONE);

        backButton.setText(ApplicationService.languageManager.getValue("complete"));

        title.setTypeface(FontManager.textMediumFont);
        backButton.setTypeface(FontManager.textRegularFont);

        // Empty rather than null, so the add button can pass a list before the first reply
        // arrives.
        profileObjects = new ArrayList<>();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Codes 1111 and 2222 start and stop the loading overlay, 11 opens a profile's
                // detail, 12 hides the detail container, and 9 carries this camera's profile list.
                switch (msg.what) {
                    case 1111:
                        Log.e("AAAAAA", "START_LOADING_LAYOUT: ");
                        // The cast requires the loadingIcon drawable to be an AnimationDrawable.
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
                        // msg.obj must be a boxed Integer that indexes the current profileObjects,
                        // so it has to be below the list size when get is called.
                        int index = (int) msg.obj;
                        FragmentManager fm = getActivity().getSupportFragmentManager();

                        // Tạo FragmentTransaction
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                        // The detail fragment gets this same handler, so any message it sends
                        // comes back to this switch.
                        ft.replace(R.id.userProfileDetailScreen, UserProfileDetailFragment.newInstance(profileObjects.get(index), handler));
                        ft.commit();
                        break;
                    case 12:
                        // Hide the detail screen
                        userProfileDetailBackground.setVisibility(View.GONE);
                        break;
                    case 9:
                        // Profile list of this camera received
                        if (getActivity() == null) {
                            break;
                        }
                        String profile = (String) msg.obj;
                        Log.e("AAAAAA", "FaceDetectSettingFragment: response: " + profile);
                        Gson gson = new Gson();
                        // Gson builds an ArrayList for a List type, which is why the result can be
                        // assigned to ArrayList. A null result leaves the previous list and grid
                        // as they were.
                        ArrayList<ProfileObject> parsed = gson.fromJson(VolleyManager.getDataFromJson(profile, "data"),  new TypeToken<List<ProfileObject>>() {
                        }.getType());
                        if (parsed != null) {
                            profileObjects = parsed;
                            if (userProfileBeingRecognitionAdapter == null) {
                                Log.e("AAAAAA", "userProfileBeingRecognitionAdapter == null");
                                userProfileBeingRecognitionAdapter =
                                        new UserProfileBeingRecognitionAdapter(getContext(), profileObjects, handler);
                                // Six columns scrolling vertically, so 8 profiles fill one row of
                                // 6 and put 2 in the second.
                                GridLayoutManager gridLayoutManager
                                        = new GridLayoutManager(getContext(), 6,
                                        RecyclerView.VERTICAL, false);
                                faceUserProfileRecyclerView
                                        .setLayoutManager(gridLayoutManager);
                                faceUserProfileRecyclerView
                                        .setAdapter(userProfileBeingRecognitionAdapter);
                            } else {
                                Log.e("AAAAAA", "userProfileBeingRecognitionAdapter != null" + " profileObjects:" + profileObjects.size());
                                // The adapter holds only a reference, so the new list is set first
                                // and notifyDataSetChanged then redraws the grid.
                                userProfileBeingRecognitionAdapter.setProfileObjects(profileObjects);
                                userProfileBeingRecognitionAdapter.notifyDataSetChanged();
                            }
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
                // The container is shown before the list-editing fragment is placed in it.
                userProfileDetailBackground.setVisibility(View.VISIBLE);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Tạo FragmentTransaction
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                // Passes the current list, which is still empty if the first reply has not
                // arrived.
                ft.replace(R.id.userProfileDetailScreen, ChangeUserProfileListFragment.newInstance(aiSourceObject, profileObjects, handler));
                ft.commit();
            }
        });

        // Setting a listener makes the layout clickable, so taps on it are taken here and only
        // logged.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("Tutorial", "Click");
            }
        });
    }


    /**
     * Replaces the faceUserProfileScreen container with the camera AI settings for the same source
     * object, tagged "FONT_PICKER", sliding in from the left.
     */
    private void back() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Tạo FragmentTransaction
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        ft.replace(R.id.faceUserProfileScreen, SettingCameraAIFragment.newInstance(getContext(), aiSourceObject), "FONT_PICKER");
        ft.commit();
    }

}
