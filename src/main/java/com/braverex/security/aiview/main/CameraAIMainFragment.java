/*
 * Shows a three-column grid of camera AI sources gathered from several AI boxes, one box after
 * another. Login runs 200 ms after the view is built, and message 0 then requests a list from the
 * box that SERVER_HOST points at, with reply code 15. That reply is parsed, the adapter is built
 * over it, and the static VolleyManager.SERVER_HOST is pointed at box 1 of getAiBoxes(). Each
 * code-20 reply moves SERVER_HOST to the next box and asks it before adding its own sources, so
 * each request is sent only from the previous reply. Tapping a cell opens that source's settings
 * against the box it came from.
 */
package com.braverex.security.aiview.main;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.security.aiview.profile.FaceUserProfileFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.aisecurity.AIBox;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraAIMainFragment extends Fragment {
    private TextView title;
    private TextView backButton;
    private RecyclerView cameraAIRecyclerView;
    private TextView userProfileButton;
    private CameraAIAdapter adapter;
    /**
     * Built by the code-15 reply and only appended to afterwards; the adapter holds this same
     * list, so code-20 replies add to it in place rather than assigning a new one.
     */
    private ArrayList<CameraAIObject> cameraAIObjects;
    private Handler handler;
    private ImageView loadingIcon;
    private View loadingLayout;

    private TextView nonData;
    public static boolean data = false;

    /**
     * Index in getAiBoxes() of the box most recently asked. With three boxes, reply 15 sets 1 and
     * asks box 1. Its reply 20 makes the index 2 and asks box 2, and the next reply 20 makes it 3,
     * asks nothing and ends the chain.
     */
    private int aiboxIndex = 0;

    public static CameraAIMainFragment newInstance(AIBox aiBox) {
        CameraAIMainFragment fragment = new CameraAIMainFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_ai_main_fragment, container, false);

        initHandler();
        init(view);
        setAction();

        // Login is posted to run 200 ms later on this thread, after the view has been returned; it
        // is given handler, so its result goes through the switch in initHandler.
        Handler tempHandler = new Handler();
        tempHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VolleyManager.login(getContext(), handler);
            }
        }, 200);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(final View view) {
        title = view.findViewById(R.id.title);
        backButton = view.findViewById(R.id.backButton);
        cameraAIRecyclerView = view.findViewById(R.id.cameraAIRecyclerView);
        userProfileButton = view.findViewById(R.id.userProfileButton);
        nonData = view.findViewById(R.id.nonData);
        nonData.setVisibility(View.GONE);

        loadingLayout = view.findViewById(R.id.loadingLayout);
        loadingIcon = loadingLayout.findViewById(R.id.loadingIcon);
        ((AnimationDrawable) loadingIcon.getDrawable()).start();

        // Without a language manager the back button keeps the text from the layout.
        if (ApplicationService.languageManager != null) {
            backButton.setText(ApplicationService.languageManager.getValue("complete"));
        }
        title.setTypeface(FontManager.textMediumFont);
        title.setText("Camera AI");

        backButton.setTypeface(FontManager.textRegularFont);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // 0: login done, 333: no data, 5: item click, 15: first box info, 20: further box info
                switch (msg.what) {
                    // Login succeeded; the first list is requested with 15 as its reply code.
                    case 0: {
                        String str = (String) msg.obj;
                        VolleyManager.getAllInfoCameraAINew(getActivity(), handler, 15);
                        nonData.setVisibility(View.GONE);

                    }
                    break;
                    // Nothing to show: the notice replaces the spinner, and the profile button
                    // stays hidden for the rest of this view, since no other case shows it again.
                    case VolleyManager.NO_RESPONSE: {
                        nonData.setVisibility(View.VISIBLE);
                        userProfileButton.setVisibility(View.GONE);
                        ((AnimationDrawable) loadingIcon.getDrawable()).stop();
                        loadingLayout.setVisibility(View.GONE);
                    }
                    break;
                    case 5: {
                        int pos = (int) msg.obj;
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                        // pos indexes cameraAIObjects, which grows as later boxes reply. It still
                        // matches the grid because the adapter shares this list. The settings
                        // screens talk to SERVER_HOST, so it is pointed back at the camera's box.
                        VolleyManager.SERVER_HOST = cameraAIObjects.get(pos).getHost();
                        fragmentTransaction.replace(R.id.faceUserProfileScreen, SettingCameraAIFragment.newInstance(getContext(), cameraAIObjects.get(pos)));
                        fragmentTransaction.commit();
                    }
                    break;
                    case 15:
                        String str2 = (String) msg.obj;
                        // Parses the "data" array. If the reply cannot be read, an empty string
                        // reaches Gson, which yields null, and an empty list is used instead.
                        cameraAIObjects = (new Gson()).fromJson(getDataFromJson(str2, "data"), new TypeToken<List<CameraAIObject>>(){}.getType());
                        if (cameraAIObjects == null) {
                            cameraAIObjects = new ArrayList<>();
                        }
                        // Each source keeps the first box's address, which SERVER_HOST still holds here.
                        for (CameraAIObject cameraAIObject : cameraAIObjects) {
                            cameraAIObject.setHost(VolleyManager.SERVER_HOST);
                        }
                        // An empty first box shows the notice, but sources from any later box hide
                        // it again in the code-20 case.
                        if (cameraAIObjects.size() == 0) {
                            nonData.setVisibility(View.VISIBLE);
                        }
                        // The adapter is created only here, over the list just parsed; later
                        // boxes' sources are appended to this same list.
                        adapter = new CameraAIAdapter(getContext(), cameraAIObjects, handler);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
                        cameraAIRecyclerView.setLayoutManager(gridLayoutManager);
                        cameraAIRecyclerView.setAdapter(adapter);
                        ((AnimationDrawable) loadingIcon.getDrawable()).stop();
                        loadingLayout.setVisibility(View.GONE);
                        // The box that just answered counts as index 0, so the chain continues at
                        // index 1.
                        aiboxIndex = 1;
                        // With one box or none, no code-20 request is made and the grid holds only
                        // the first list.
                        if (ApplicationService.aiSecurityService.getAiBoxes().size() > aiboxIndex) {
                            AIBox nextBox = ApplicationService.aiSecurityService.getAiBoxes().get(aiboxIndex);
                            // Built from the box's ip and port with no trailing slash, so paths
                            // appended later, such as the thumbnail path, start with a slash.
                            VolleyManager.SERVER_HOST = "http://" + nextBox.getIp() + ":" + nextBox.getPort();
                            VolleyManager.getAllInfoCameraAINew(getActivity(), handler, 20);
                        }
                        break;
                    case 20:{
                        String str = (String) msg.obj;
                        // The box that answered, before SERVER_HOST is moved on below
                        String host = VolleyManager.SERVER_HOST;
                        ArrayList<CameraAIObject> cameraAIObjectArrayList;
                        // Unlike code 15, a null result is not replaced here; the check below
                        // skips it.
                        cameraAIObjectArrayList = (new Gson()).fromJson(getDataFromJson(str, "data"), new TypeToken<List<CameraAIObject>>(){}.getType());
                        aiboxIndex++;

                        if (ApplicationService.aiSecurityService.getAiBoxes().size() > aiboxIndex) {
                            AIBox aiBox = ApplicationService.aiSecurityService.getAiBoxes().get(aiboxIndex);
                            // Repoints the shared static host at the next box, so every later
                            // VolleyManager call goes there; thumbnails use each source's own host.
                            VolleyManager.SERVER_HOST = "http://" + aiBox.getIp() + ":" + aiBox.getPort();
                            // The next box is asked before this reply's sources are added, so an
                            // empty or unreadable reply does not break the chain.
                            VolleyManager.getAllInfoCameraAINew(getActivity(), handler, 20);
                        }
                        if (cameraAIObjectArrayList == null || cameraAIObjectArrayList.size() == 0){
                            // Leaves the list and adapter untouched; the request for the next box,
                            // if any, has already been sent.
                            return;
                        }
                        for (CameraAIObject cameraAIObject : cameraAIObjectArrayList) {
                            cameraAIObject.setHost(host);
                        }
                        // New sources go at the end, so positions of cells already shown, and the
                        // pos values their taps send, stay valid.
                        cameraAIObjects.addAll(cameraAIObjectArrayList);
                        nonData.setVisibility(View.GONE);
                        // adapter is non-null here, because a code-20 request is only made after
                        // the code-15 case built it.
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        };
    }

    private void setAction() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        userProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
                fragmentTransaction.replace(R.id.faceUserProfileScreen, FaceUserProfileFragment.newInstance());
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Removes only this fragment, and the transaction is not added to the back stack.
     */
    private void back() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
    }

    /**
     * Returns the value under key as a string, or "" when json cannot be parsed as an object or
     * lacks the key; getString turns a JSON array into its text, which is how the "data" array
     * reaches Gson.
     */
    private String getDataFromJson(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
