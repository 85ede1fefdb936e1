/*
 * Shows and edits one camera's AI settings: face recognition, face recognition limited to drawn
 * areas, fence intrusion (person count) and smoke/fire detection. onCreateView fills the views
 * from the CameraAIObject it was given and wires the switches and the navigation. It then builds a
 * Handler and fires the profile, snapshot and config requests, whose replies come back as messages
 * under the code each VolleyManager call was given. Toggling a switch sends an enable request, and
 * that reply triggers a full info reload (code 15), which resyncs the switches and note texts from
 * the server's copy. The loading overlay stays up until the snapshot reply or a no-response
 * message arrives.
 */
package com.braverex.security.aiview.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.security.aiview.event.EventFragment;
import com.braverex.security.aiview.fence.FenceSettingFragment;
import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.security.aiview.profile.FaceDetectSettingFragment;
import com.braverex.security.aiview.profile.ProfileObject;
import com.braverex.sync.interfaces.ApplicationService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds view references bound in init() and the camera object that every request and note reads;
 * cameraAIObject is the only field restored when the system recreates the fragment, through the
 * arguments Bundle.
 */
public class SettingCameraAIFragment extends Fragment {
    private Handler cameraAIMainHandler;
    /**
     * Set only by newInstance, so it stays null in a fragment the system recreates; the snapshot
     * and config requests receive it.
     */
    private Context context;

    // Create view
    private TextView title;
    private RelativeLayout titleLayout;
    private TextView backButton;

    private TextView eventButton;
    /**
     * Filled by the profile reply (code 9); its size replaces the face count that init took from
     * the camera object.
     */
    private ArrayList<ProfileObject> profileObjects;

    /**
     * Created in initHandler, which runs after setAction; the switch listeners read this field
     * when they fire, not when they are built, so that order works.
     */
    private Handler handler;
    // Loading layout
    private View loadingLayout;
    private ImageView loadingIcon;

    private ImageView thumbnailImageView;
    /**
     * Set by the snapshot reply (code 3) and handed to the fence, face and event screens; it is
     * null if one of them is opened before that reply arrives.
     */
    private Bitmap cameraThumbnailBitmap;

    // Face
    private View detectFaceLayout;
    private TextView detectFaceTitle;
    private TextView countFaceTextView;
    private RelativeLayout detectFaceInfoLayout;
    private TextView detectFaceInfo;
    private SwitchButton enableDetectFaceSwitchButton;
    private TextView noteFaceTextView;

    private SwitchButton enableUseFenceSwitch;

    // Electronic fence
    private View fenceLayout;
    private TextView fenceTitle;
    private TextView countFenceTextView;
    private TextView fenceInfo;
    private SwitchButton enableFenceSwitchButton;
    private TextView noteFenceTextView;
    private RelativeLayout fenceInfoLayout;

    // Smoke, fire alert
    private View smokeFireLayout;
    private TextView smokeTitle;
    private SwitchButton enableSmokeSwitchButton;
    private TextView noteFireTextView;

    private CameraAIObject cameraAIObject;
    /**
     * The listeners are kept in fields so the code-15 reply can detach and reattach three of them
     * around its setChecked calls.
     */
    private CompoundButton.OnCheckedChangeListener faceChangeListener;
    private CompoundButton.OnCheckedChangeListener enableUseFenceChangeListener;
    private CompoundButton.OnCheckedChangeListener fireChangeListener;
    private CompoundButton.OnCheckedChangeListener personCountChangeListener;

    /**
     * Fields are assigned directly; the arguments Bundle also holds cameraAIObject as JSON, so that
     * a fragment recreated by the system gets it back. cameraAIObject must be non-null because
     * init() dereferences it straight away.
     */
    public static SettingCameraAIFragment newInstance(Context context, CameraAIObject cameraAIObject) {
        SettingCameraAIFragment settingCameraFragment = new SettingCameraAIFragment();
        settingCameraFragment.cameraAIObject = cameraAIObject;
        settingCameraFragment.context = context;
        Bundle args = new Bundle();
        args.putString("cameraAIObject", new Gson().toJson(cameraAIObject));
        settingCameraFragment.setArguments(args);
        return settingCameraFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cameraAIObject == null) {
            // Taken only when the field was not set by newInstance, as for a fragment the system
            // recreated; the JSON comes from the Bundle written there.
            cameraAIObject = new Gson().fromJson(getArguments().getString("cameraAIObject"), CameraAIObject.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_camera_ai_fragment, container, false);
        // Must run first: setAction attaches listeners to views bound here, and the switch states
        // set here are applied before any listener exists, so the first render sends no requests.
        init(rootView);
        setAction();
        // Runs last because it creates the handler and then fires the requests that reply to it.
        initHandler();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View view) {
        title = view.findViewById(androidx.media.R.id.title);
        titleLayout = view.findViewById(R.id.titleLayout);
        backButton = view.findViewById(R.id.backButton);
        eventButton = view.findViewById(R.id.eventButton);

        thumbnailImageView = view.findViewById(R.id.thumbnailImageView);

        // Shows the thumbnail cached by the snapshot reply under the same directory and
        // <sourceId>.png name, so a repeat visit has an image before the network answers.
        Bitmap bitmap = VolleyManager.getBitmapFromFile(ApplicationService.aiCameraThumbnail + cameraAIObject.getAISourceID() + ".png");
        if (bitmap != null) {
            thumbnailImageView.setImageBitmap(bitmap);
        }

        detectFaceLayout = view.findViewById(R.id.detectFaceLayout);
        // The three sections reuse the same child ids, so each child is looked up inside its own
        // section view rather than in the root.
        detectFaceTitle = detectFaceLayout.findViewById(R.id.titleTextView);
        detectFaceInfo = detectFaceLayout.findViewById(R.id.infoTextView);
        enableDetectFaceSwitchButton = detectFaceLayout.findViewById(R.id.enableSwitch);
        enableUseFenceSwitch = detectFaceLayout.findViewById(R.id.enableUseFenceSwitch);
        detectFaceInfoLayout = detectFaceLayout.findViewById(R.id.infoLayout);
        countFaceTextView = detectFaceLayout.findViewById(R.id.valueTextView);
        noteFaceTextView = detectFaceLayout.findViewById(R.id.noteFaceTextView);
        detectFaceTitle.setText(ApplicationService.languageManager.getValue("detect_face_title"));

        fenceLayout = view.findViewById(R.id.fenceLayout);
        fenceTitle = fenceLayout.findViewById(R.id.titleTextView);
        fenceInfo = fenceLayout.findViewById(R.id.infoTextView);
        countFenceTextView = fenceLayout.findViewById(R.id.valueTextView);
        enableFenceSwitchButton = fenceLayout.findViewById(R.id.enableSwitch);
        fenceInfoLayout = fenceLayout.findViewById(R.id.infoLayout);
        noteFenceTextView = fenceLayout.findViewById(R.id.noteFenceTextView);
        fenceTitle.setText(ApplicationService.languageManager.getValue("electronic_fence_title"));

        smokeFireLayout = view.findViewById(R.id.smokeFireLayout);
        smokeTitle = smokeFireLayout.findViewById(R.id.titleTextView);
        enableSmokeSwitchButton = smokeFireLayout.findViewById(R.id.enableSwitch);
        noteFireTextView = smokeFireLayout.findViewById(R.id.noteFireTextView);
        smokeTitle.setText(ApplicationService.languageManager.getValue("detect_smoke_title"));

        loadingLayout = view.findViewById(R.id.loadingLayout);
        loadingIcon = loadingLayout.findViewById(R.id.loadingIcon);
        // The cast throws unless the icon's drawable is an AnimationDrawable; the animation runs
        // until the snapshot reply or NO_RESPONSE stops it.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
        animationDrawable.start();
        loadingLayout.setVisibility(View.VISIBLE);

        // Language
        title.setText("Cài đặt camera " + cameraAIObject.getAISourceID());
        backButton.setText(ApplicationService.languageManager.getValue("complete"));

        title.setTypeface(FontManager.textMediumFont);
        backButton.setTypeface(FontManager.textRegularFont);

        // Initial counts from the passed object; the profile reply (9) and config reply (2) later
        // overwrite these two labels.
        countFaceTextView.setText(cameraAIObject.getFaceRecognize().getFace() + " người");
        enableDetectFaceSwitchButton.setChecked(cameraAIObject.getFaceRecognize().getStatus() == 1);

        enableUseFenceSwitch.setChecked(cameraAIObject.getFaceRecognize().getArea() == 1);

        countFenceTextView.setText(cameraAIObject.getPersonCount().getArea() + " khu vực");
        Log.e("AAAAAAAAAA", "getPersonCount area: " + cameraAIObject.getPersonCount().getArea());

        enableFenceSwitchButton.setChecked(cameraAIObject.getPersonCount().getStatus() == 1);
        enableSmokeSwitchButton.setChecked(cameraAIObject.getFireDetect().getStatus() == 1);

        updateNote(cameraAIObject);
    }

    private void setAction() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        // Each navigation target replaces this screen in faceUserProfileScreen without a back
        // stack entry, passing the camera object and whatever thumbnail has loaded so far.
        fenceInfoLayout.setOnClickListener(view -> {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            transaction.replace(R.id.faceUserProfileScreen, FenceSettingFragment.newInstance(cameraAIObject, cameraThumbnailBitmap));
            transaction.commit();
        });

        detectFaceInfoLayout.setOnClickListener(view -> {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            transaction.replace(R.id.faceUserProfileScreen, FaceDetectSettingFragment.newInstance(cameraAIObject, cameraThumbnailBitmap));
            transaction.commit();
        });

        eventButton.setOnClickListener(view -> {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            transaction.replace(R.id.faceUserProfileScreen, EventFragment.newInstance(cameraAIObject, cameraThumbnailBitmap));
            transaction.commit();
        });

        // The last argument of each request is the code its reply arrives under: 16 face, 17
        // person count, 18 fire, 19 fence-for-face; the handler treats 16 to 18 alike.
        faceChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                VolleyManager.setEnableAI(getActivity(), handler,
                        cameraAIObject.getAISourceID(),
                        VariableManager.FACE_RECOGNIZE,
                        isChecked, 16);
            }
        };

        enableUseFenceChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Uses its own endpoint and reply code 19, whose handler shows a success or
                // failure toast and reloads only on success.
                VolleyManager.setEnableDrawFenceForFace(getActivity(), handler, cameraAIObject.getAISourceID(), isChecked, 19);
            }
        };

        personCountChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                VolleyManager.setEnableAI(getActivity(), handler,
                        cameraAIObject.getAISourceID(),
                        VariableManager.PERSON_COUNT,
                        isChecked, 17);
            }
        };

        fireChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                VolleyManager.setEnableAI(getActivity(), handler,
                        cameraAIObject.getAISourceID(),
                        VariableManager.FIRE_DETECT,
                        isChecked, 18);
            }
        };

        enableDetectFaceSwitchButton.setOnCheckedChangeListener(faceChangeListener);

        enableUseFenceSwitch.setOnCheckedChangeListener(enableUseFenceChangeListener);

        enableFenceSwitchButton.setOnCheckedChangeListener(personCountChangeListener);

        enableSmokeSwitchButton.setOnCheckedChangeListener(fireChangeListener);
    }

    private void initHandler() {
        // Built with no Looper argument, so it uses the thread running onCreateView; msg.obj is
        // cast to the raw response string in every case that reads it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2: {
                        String jsonReceived = VolleyManager.getDataFromJson((String) msg.obj, "data");
                        Log.e("AAAAAAAAAA", "SettingCamera GET_CONFIG: " + jsonReceived);
                        ArrayList<ConfigCameraObject> configCameraObjects = new Gson().fromJson(jsonReceived, new TypeToken<List<ConfigCameraObject>>() {
                        }.getType());
                        ConfigCameraObject personCountObject = null;
                        // Null when the data field parses to nothing; then the case only logs it,
                        // and the area count from init stays on screen.
                        if (configCameraObjects == null) {
                            Log.e("AAAAAAAAAA", "configCameraObjects null");
                        } else {
                            // If several entries have type personcount, the loop keeps the last
                            // one.
                            for (ConfigCameraObject configCameraObject : configCameraObjects) {
                                if (configCameraObject.getType().equals("personcount")) {
                                    personCountObject = configCameraObject;
                                }
                            }

                            if (personCountObject != null) {
                                if (personCountObject.getRegions() != null) {
                                    // Drop regions with fewer than three points
                                    for (int i = personCountObject.getRegions().size() - 1; i >= 0; i--) {
                                        // Walking from the end keeps the indices of unvisited
                                        // regions valid as items are removed; regions with 4, 2
                                        // and 3 points leave two, so the label shows 2 areas.
                                        Vector<Vector<Integer>> regions = personCountObject.getRegions().get(i);
                                        if (regions == null || regions.size() < 3) {
                                            personCountObject.getRegions().remove(regions);
                                        }
                                    }
                                    countFenceTextView.setText(personCountObject.getRegions().size() + " khu vực");
                                }
                            }
                        }
                        break;
                    }
                    case 9: {
                        String reponseData = (String) msg.obj;

                        // Overwrites the face count from init with the number of profiles
                        // returned; a null parse leaves the label unchanged.
                        profileObjects = (ArrayList<ProfileObject>) new Gson().fromJson(VolleyManager.getDataFromJson(reponseData, "data"), new TypeToken<List<ProfileObject>>() {
                        }.getType());
                        if (profileObjects != null) {
                            countFaceTextView.setText(profileObjects.size() + " người");
                        }

                        break;
                    }
                    case 3: {
                        String reponseData = (String) msg.obj;
                        // Uses the local helper, which yields an empty string when the reply is
                        // not JSON or lacks a data key.
                        String imgb64Str = getDataFromJson(reponseData, "data");
                        byte[] decodedString = Base64.decode(imgb64Str, Base64.DEFAULT);
                        cameraThumbnailBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        thumbnailImageView.setImageBitmap(cameraThumbnailBitmap);
                        // Cached under the name init reads, so the next visit shows it at once.
                        VolleyManager.bitmapToFile(cameraThumbnailBitmap, ApplicationService.aiCameraThumbnail, cameraAIObject.getAISourceID() + ".png");
                        ((AnimationDrawable)loadingIcon.getDrawable()).stop();
                        loadingLayout.setVisibility(View.GONE);
                        break;
                    }
                    // Hides the loading overlay the same way as the snapshot reply.
                    case VolleyManager.NO_RESPONSE: {
                        ((AnimationDrawable) loadingIcon.getDrawable()).stop();
                        loadingLayout.setVisibility(View.GONE);
                        break;
                    }
                    case 16:
                    case 17:
                    case 18: {
                        String reponseData = (String) msg.obj;
                        Log.e("AAAAAAAAAA", "Response SET_ENABLE_PERSONCOUNT_AI: " + reponseData);
                        // The reload is skipped once getActivity() returns null; its reply arrives
                        // under code 15.
                        if (getActivity() != null) {
                            VolleyManager.getAllInfoCameraAINew(getActivity(), handler, 15);
                        }
                        break;
                    }
                    case 19: {
                        if (getActivity() == null) {
                            break;
                        }
                        // Success is judged only by a code field equal to the string 200.
                        if ("200".equals(VolleyManager.getDataFromJson((String) msg.obj, "code"))) {
                            Toast.makeText(getContext(), "Cập nhật thành công!", Toast.LENGTH_SHORT).show();
                            VolleyManager.getAllInfoCameraAINew(getActivity(), handler, 15);
                        } else {
                            Toast.makeText(getContext(), "Cập nhật thất bại", Toast.LENGTH_SHORT).show();
                        }
                        // The note is redrawn from the object passed at creation; on success the
                        // full info reload (code 15) then redraws it from the server state.
                        updateNote(cameraAIObject);
                        break;
                    }
                    case 15: {
                        String reponseData = (String) msg.obj;
                        String jsonReceived = getDataFromJson(reponseData, "data");
                        Gson gson = new Gson();
                        ArrayList<CameraAIObject> cameraAIObjects = gson.fromJson(jsonReceived, new TypeToken<List<CameraAIObject>>() {
                        }.getType());
                        if (cameraAIObjects != null && cameraAIObjects.size() != 0) {
                            for (CameraAIObject cameraAIObject : cameraAIObjects) {
                                // Only the entry whose source id matches this screen's camera is
                                // applied; the loop variable shadows the field, so updateNote gets
                                // the server copy while the field keeps the object from creation.
                                if (cameraAIObject.getAISourceID() == SettingCameraAIFragment.this.cameraAIObject.getAISourceID()) {
                                    // Listeners are detached first because setChecked would
                                    // otherwise fire them and send the same enable request back to
                                    // the server.
                                    enableDetectFaceSwitchButton.setOnCheckedChangeListener(null);
                                    enableFenceSwitchButton.setOnCheckedChangeListener(null);
                                    enableSmokeSwitchButton.setOnCheckedChangeListener(null);

                                    enableDetectFaceSwitchButton.setChecked(cameraAIObject.getFaceRecognize().getStatus() == 1);
                                    enableFenceSwitchButton.setChecked(cameraAIObject.getPersonCount().getStatus() == 1);
                                    enableSmokeSwitchButton.setChecked(cameraAIObject.getFireDetect().getStatus() == 1);

                                    enableDetectFaceSwitchButton.setOnCheckedChangeListener(faceChangeListener);
                                    enableFenceSwitchButton.setOnCheckedChangeListener(personCountChangeListener);
                                    enableSmokeSwitchButton.setOnCheckedChangeListener(fireChangeListener);

                                    updateNote(cameraAIObject);

                                }
                            }
                        }
                        break;
                    }
                }
            }
        };

        // The three requests start together and nothing here orders their replies; each one is
        // handled under its own code.
        VolleyManager.getProfileCamera(getActivity(), handler,
                cameraAIObject.getAISourceID(),
                9);

        VolleyManager.getSnapshotAICamera(context, handler,
                cameraAIObject.getAISourceID(),
                3);

        VolleyManager.getConfigCamera(context, handler,
                cameraAIObject.getAISourceID(),
                2);
    }

    /**
     * Builds the three note texts from the status and area values. Face example: status 1, face 3,
     * face area 1 and person-count area 2 gives a note of 3 people in 2 areas; if either area
     * value is 0, the text says the whole frame.
     */
    private void updateNote(CameraAIObject cameraAIObject) {
        if (cameraAIObject.getFaceRecognize().getStatus() == 1) {
            String statusString = "Camera sẽ nhận diện " + cameraAIObject.getFaceRecognize().getFace() + " người ";

            if (cameraAIObject.getFaceRecognize().getArea() == 0) {
                statusString += "trong toàn bộ khung hình.";
            } else {
                if (cameraAIObject.getPersonCount().getArea() == 0) {
                    statusString += "trong toàn bộ khung hình.";
                } else {
                    statusString += "trong " + cameraAIObject.getPersonCount().getArea() + " khu vực.";
                }
            }
            noteFaceTextView.setText(statusString);
        } else {
            String statusString = "Camera không nhận diện người nhà.";
            noteFaceTextView.setText(statusString);
        }

        // The fence note uses the person-count area value alone: 0 means the whole frame, and any
        // other value is shown as that many areas.
        if (cameraAIObject.getPersonCount().getStatus() == 1) {
            String status = "Camera sẽ nhận diện xâm nhập hàng rào ";

            if (cameraAIObject.getPersonCount().getArea() == 0) {
                status += "trong toàn bộ khung hình.";
            } else {
                status += "trong " + cameraAIObject.getPersonCount().getArea() + " khu vực.";
            }
            noteFenceTextView.setText(status);
        } else {
            String status = "Camera không phát hiện đột nhập.";
            noteFenceTextView.setText(status);
        }

        if (cameraAIObject.getFireDetect().getStatus() == 1) {
            noteFireTextView.setText("Camera sẽ phát hiện cháy khói trong toàn bộ khung hình.");
        } else {
            noteFireTextView.setText("Camera không phát hiện cháy khói.");
        }
    }

    /**
     * Returns the value under type as a string, or an empty string when the response is not a JSON
     * object or lacks that key, since getString throws JSONException in both cases.
     */
    private String getDataFromJson(String response, String type) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            return jsonObject.getString(type);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns to the camera list by replacing this fragment with a new CameraAIMainFragment built
     * from null, sliding in from the left.
     */
    private void back() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.replace(R.id.faceUserProfileScreen, CameraAIMainFragment.newInstance(null), "FONT_PICKER");
        transaction.commit();
    }
}
