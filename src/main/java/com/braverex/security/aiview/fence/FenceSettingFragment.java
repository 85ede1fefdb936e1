/*
 * Lets the user view and edit the fence regions of one AI camera, drawn as polygons over the
 * camera's cached thumbnail, and save them back to the server. onCreateView inflates the layout,
 * wires the listeners and then asks VolleyManager for the camera configuration; replies come back
 * through one Handler, keyed by the request code passed with each call (2 for fetch, 6 for save).
 * The type-2 configuration's zones are loaded into thumbnailImageView, which holds the shapes;
 * delete buttons, the undo button and the save payload are all rebuilt from that shape list.
 * Touching the view, confirming a delete or closing a shape switches the title bar into an edited
 * state until a save succeeds.
 */
package com.braverex.security.aiview.fence;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.security.aiview.main.CameraAIObject;
import com.braverex.security.aiview.main.SettingCameraAIFragment;
import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.security.aiview.region.ConfigCamera;
import com.braverex.security.aiview.region.ConfigCameraObjectV2;
import com.braverex.security.aiview.region.LineView;
import com.braverex.security.aiview.region.Zones;
import com.braverex.sync.interfaces.ApplicationService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FenceSettingFragment extends Fragment {
    private TextView backButton;
    private RelativeLayout titleLayout;
    private RelativeLayout mainLayout;
    private TextView updateDataButton;
    private View loadingLayout;
    private ImageView loadingIcon;
    private Handler handler;
    private LineView thumbnailImageView;
    private View deleteButtonView;
    /**
     * Each floating delete button maps to the region vector it removes; rebuilt from scratch on
     * every initDeleteButton call.
     */
    private Map<Button, Vector<Vector<Integer>>> buttonMap;
    /**
     * Kept both on the field and as JSON in the arguments, so it survives fragment recreation.
     */
    private CameraAIObject aiSourceObject;
    private Button undoButton;
    /**
     * The last type-2 entry from the fetched configuration; stays null until a fetch succeeds, and
     * most editing actions do nothing while it is null.
     */
    private ConfigCameraObjectV2 configCameraObject;
    private Vector<Vector<Integer>> currentShape = new Vector<>();

    public static FenceSettingFragment newInstance(CameraAIObject aiSourceObject, Bitmap bitmap) {

        FenceSettingFragment fragment = new FenceSettingFragment();
        // The field covers the normal path; the system recreates fragments through the no-arg
        // constructor, keeping only the arguments, which is why the JSON copy is also stored.
        fragment.aiSourceObject = aiSourceObject;
        Bundle args = new Bundle();
        args.putString("aiSourceObject", new Gson().toJson(aiSourceObject));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only after recreation is the field empty, so the object is rebuilt from the JSON stored
        // in newInstance.
        if (aiSourceObject == null) {
            aiSourceObject = new Gson().fromJson(getArguments().getString("aiSourceObject"), CameraAIObject.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fence_setting_fragment, container, false);
        init(root);
        setAction();
        // initHandler must run after init and setAction because it issues the fetch whose reply
        // touches the views found in init.
        initHandler();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void init(View root) {
        titleLayout = root.findViewById(R.id.titleLayout);
        backButton = root.findViewById(R.id.backButton);
        thumbnailImageView = root.findViewById(R.id.thumbnailImageView);
        thumbnailImageView.init();

        updateDataButton = root.findViewById(R.id.updateDataButton);
        // Starts in the saved state: back button labelled as done and save button hidden until
        // something changes.
        initChangeDataSuccess();

        Bitmap bitmap = VolleyManager.getBitmapFromFile(ApplicationService.aiCameraThumbnail + aiSourceObject.getAISourceID() + ".png");
        if (bitmap != null) {
            this.thumbnailImageView.setBackground(new BitmapDrawable(getResources(), bitmap));
        }

        mainLayout = root.findViewById(R.id.mainLayout);
        loadingLayout = root.findViewById(R.id.loadingLayout);
        loadingIcon = loadingLayout.findViewById(R.id.loadingIcon);

        AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
        // The spinner starts here because the fetch issued in initHandler is already pending;
        // handleMessage stops it on any reply.
        animationDrawable.start();
    }

    private void setAction() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        updateDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply arrives as message 6 on the handler, which also hides the loading
                // layout shown just below.
                VolleyManager.setConfigCamera(getActivity(),
                        handler, initConfigCameraData(), 6);

                AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
                animationDrawable.start();
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });

        thumbnailImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                initDeleteButton();

                // The 100 ms delay lets the view finish handling the same touch before
                // initUndoButton reads its last point.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initUndoButton();
                    }
                }, 100);
                // Returning false leaves the event unconsumed, so thumbnailImageView's own touch
                // handling still runs and records the drawing.
                return false;
            }
        });
    }

    private void initHandler() {
        // Created on the main thread in onCreateView, so handleMessage runs on the UI thread and
        // may touch views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies can arrive after the fragment is detached; without this check the Toast
                // and view calls below would fail.
                if (getActivity() == null) {
                    return;
                }
                switch (msg.what) {
                    // camera configuration received
                    case 2:
                        String jsonData = VolleyManager.getDataFromJson((String) msg.obj, "data");
                        List<ConfigCameraObjectV2> configCamera = new Gson().fromJson(jsonData, new TypeToken<List<ConfigCameraObjectV2>>() {
                        }.getType());

                        if (configCamera != null) {
                            for (ConfigCameraObjectV2 cameraObject : configCamera) {
                                // type 2 is the fence configuration
                                if (cameraObject.getType() == 2) {
                                    configCameraObject = cameraObject;
                                }
                            }

                            if (configCameraObject != null) {
                                Vector<Vector<Vector<Integer>>> multiPoints = new Vector<>();

                                for (Zones zones : configCameraObject.getParams().getZones()) {
                                    // Each zone contributes its own list of points, so
                                    // thumbnailImageView receives one shape per saved zone, in
                                    // server order.
                                    multiPoints.add(zones.getRegions());
                                }
                                thumbnailImageView.setData(multiPoints);
                                initDeleteButton();
                            } else {
                                // Without a fence configuration there is nothing to save against,
                                // so the save button is greyed out and made unclickable.
                                updateDataButton.setClickable(false);
                                updateDataButton.setAlpha(0.5f);
                                Toast.makeText(getActivity(), "Không lấy được dữ liệu cài đặt camera!", Toast.LENGTH_SHORT).show();
                            }
                        }

                        break;

                    // response to the configuration update
                    case 6:
                        String dataResponse = VolleyManager.getDataFromJson((String) msg.obj, "code");
                        if (dataResponse != null && dataResponse.equals("200")) {
                            Toast.makeText(getActivity(), "Cài đặt thành công!", Toast.LENGTH_SHORT).show();
                            // A successful save returns the title bar to the saved state.
                            initChangeDataSuccess();
                        } else {
                            Toast.makeText(getActivity(), "Có lỗi xảy ra!", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // no response from the server
                    case 333:
                        Toast.makeText(getActivity(), "Không nhận được phản hồi!", Toast.LENGTH_SHORT).show();
                        break;
                }

                // Runs for every message, including unknown codes, so the loading overlay never
                // stays up after a reply.
                AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
                animationDrawable.stop();
                loadingLayout.setVisibility(View.GONE);
            }
        };
        // Request code 2 makes the reply arrive in the case 2 branch above.
        VolleyManager.getConfigCamera(getActivity(), handler, aiSourceObject.getAISourceID(), 2);
    }


    private void initDeleteButton() {

        if (getActivity() == null) {
            return;
        }

        // Delete buttons are only built once a configuration has loaded; before that the touch
        // listener calls this harmlessly.
        if (configCameraObject == null) {
            return;
        }

        if (buttonMap == null) {
            buttonMap = new HashMap<>();
        } else {
            // Old buttons are detached from the layout before the map is cleared, otherwise they
            // would stay on screen with no region behind them.
            for (Button button : buttonMap.keySet()) {
                mainLayout.removeView(button);
            }

            buttonMap.clear();
        }

        // Starts at size - 2, skipping the last shape, which is the one still being drawn, the
        // same entry initUndoButton checks for emptiness.
        for (int i = thumbnailImageView.getMultiPoints().size() - 2; i >= 0; i--) {
            Vector<Vector<Integer>> point = thumbnailImageView.getMultiPoints().get(i);

            if (point != null && point.size() > 0) {

                Button button = new Button(getActivity());
                button.setText("Xóa hình vẽ");
                final RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                button.setBackgroundColor(Color.parseColor("#50FFFFFF"));
                button.setTextColor(Color.BLUE);

                Vector<Integer> origin = getDeletePosition(point);

                // Subtracting half the fixed 350 x 120 size centres the button on the region; e.g.
                // a centre of (30, 50) with scale 2 gives margins (-115, -20).
                layoutParams.leftMargin = (int) (origin.get(0) * thumbnailImageView.getScaleWidth()) - 175;
                layoutParams.topMargin = (int) (origin.get(1) * thumbnailImageView.getScaleHeight()) - 60;
                layoutParams.width = 350;
                layoutParams.height = 120;
                button.setLayoutParams(layoutParams);

                mainLayout.addView(button);

                buttonMap.put(button, point);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteButtonView = v;
                        confirmDeleteRegions();
                    }
                });
            }
        }
    }

    private void initUndoButton() {

        // Nothing has been touched yet, so there is no position to place the undo button at.
        if (thumbnailImageView.getPoint() == null) {
            return;
        }
        final RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.leftMargin = (int) (thumbnailImageView.getPoint().get(0) * thumbnailImageView.getScaleWidth());
        layoutParams.topMargin = (int) (thumbnailImageView.getPoint().get(1) * thumbnailImageView.getScaleHeight());
        layoutParams.width = 100;
        layoutParams.height = 100;

        // The button is created and added once and then only moved and shown or hidden on later
        // calls.
        if (undoButton == null) {
            undoButton = new Button(getActivity());
            undoButton.setText("X");
            undoButton.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            undoButton.setTextColor(Color.BLUE);
            mainLayout.addView(undoButton);

            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thumbnailImageView.undo();
                    // Re-running after undo repositions the button on the new last point and hides
                    // it once the current shape is empty.
                    initUndoButton();
                }
            });
        }

        // An empty current shape means nothing is being drawn, so the undo button hides and the
        // edited state is shown; otherwise the title bar is hidden while drawing.
        if (undoButton != null
                && thumbnailImageView.getMultiPoints().size() > 0
                && thumbnailImageView.getMultiPoints().get(thumbnailImageView.getMultiPoints().size() - 1).size() == 0) {
            undoButton.setVisibility(View.GONE);
            initChangeData();
        } else if (undoButton != null) {
            undoButton.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
        }

        // close the shape when the last point is placed near its first point
        if (thumbnailImageView.getMultiPoints().size() > 0
                && thumbnailImageView.getMultiPoints().get(thumbnailImageView.getMultiPoints().size() - 1).size() > 3) {
            // Compares against the first point of the current shape; a shape needs more than three
            // points before it can close.
            Vector<Integer> point = thumbnailImageView.getMultiPoints().get(thumbnailImageView.getMultiPoints().size() - 1).get(0);

            // Strict bounds form a 100 x 100 box around the first point: first point (100, 100)
            // and last touch (130, 80) close the shape, while a touch exactly 50 away does not.
            if (point.get(0) - 50 < thumbnailImageView.getPoint().get(0)
                    && point.get(0) + 50 > thumbnailImageView.getPoint().get(0)
                    && point.get(1) - 50 < thumbnailImageView.getPoint().get(1)
                    && point.get(1) + 50 > thumbnailImageView.getPoint().get(1)) {
                thumbnailImageView.undo();
                thumbnailImageView.addNew();
                // Delete buttons are rebuilt so the just-closed shape now gets one.
                initDeleteButton();
                undoButton.setVisibility(View.GONE);
                initChangeData();
            }
        }


        // Applied last so the button follows the latest touch even after the close branch hid it.
        undoButton.setLayoutParams(layoutParams);
    }

    private void confirmDeleteRegions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Xóa khoanh vùng");
        builder.setMessage("Bạn có muốn xóa khoanh vùng này không?");
        builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Empties the region vector stored for the tapped button rather than removing it;
                // initConfigCameraData later drops it because it has fewer than three points.
                buttonMap.get(deleteButtonView).clear();
                thumbnailImageView.draw();
                // Only this button is hidden; the map entry stays until the next initDeleteButton
                // rebuild.
                deleteButtonView.setVisibility(View.GONE);
                initChangeData();
            }
        });
        builder.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private Vector<Integer> getDeletePosition(Vector<Vector<Integer>> point) {
        // Seeds min and max from the first point, so the vector must not be empty; callers only
        // pass non-empty shapes.
        int x1 = point.get(0).get(0);
        int x2 = point.get(0).get(0);
        int y1 = point.get(0).get(1);
        int y2 = point.get(0).get(1);

        for (int i = 0; i < point.size(); i++) {
            Vector<Integer> value = point.get(i);

            if (x1 > value.get(0)) {
                x1 = value.get(0);
            }

            if (x2 < value.get(0)) {
                x2 = value.get(0);
            }

            if (y1 > value.get(1)) {
                y1 = value.get(1);
            }

            if (y2 < value.get(1)) {
                y2 = value.get(1);
            }
        }

        Vector<Integer> origin = new Vector<>(2);
        // Centre of the bounding box: points (10, 20), (50, 80) and (30, 40) give x 10–50 and y
        // 20–80, so the origin is (30, 50).
        origin.add((x1 + x2) / 2);
        origin.add((y1 + y2) / 2);

        return origin;
    }

    private void back() {
        FragmentManager fM = getActivity().getSupportFragmentManager();
        FragmentTransaction fT = fM.beginTransaction();

        fT.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        // Replaces the current screen without adding to the back stack, so any unsaved drawing is
        // discarded.
        fT.replace(R.id.faceUserProfileScreen,
                SettingCameraAIFragment.newInstance(getActivity(), this.aiSourceObject), "FONT_PICKER");
        fT.commit();
    }

    private String initConfigCameraData() {
        if (configCameraObject == null || thumbnailImageView.getMultiPoints().size() == 0) {
            Log.e("AAAAAAAAAA", "configCameraObject " + configCameraObject);
            return "";
        }

        ArrayList<Zones> zones = new ArrayList<>();
        // Walking backwards lets entries be removed without shifting the indices still to be
        // visited, and each kept zone takes its position before removal as id and name.
        for (int i = thumbnailImageView.getMultiPoints().size() - 1; i >= 0; i--) {
            Vector<Vector<Integer>> value = thumbnailImageView.getMultiPoints().get(i);

            if (value != null && value.size() >= 3) {
                // E.g. shapes [four points, empty, three points] yield zones with ids 2 and 0, in
                // that order, and the empty shape is removed from the view's list.
                zones.add(new Zones(i, "Zone " + i, value));
            } else {
                thumbnailImageView.getMultiPoints().remove(value);
            }
        }
        // A fresh empty shape is kept at the end so that drawing can continue after saving.
        thumbnailImageView.setData(thumbnailImageView.getMultiPoints());

        ConfigCamera configCamera = new ConfigCamera(configCameraObject.getType(),
                configCameraObject.isRecord() ? 1 : 0,
                aiSourceObject.getAISourceID(),
                zones);

        String data = new Gson().toJson(configCamera);
        Log.e("AAAAAAAAAA", "configCamera: " + data);

        return data;
    }

    /**
     * Edited state: the title bar is shown, the back button reads as cancel and the save button
     * appears; a successful save undoes this through initChangeDataSuccess.
     */
    private void initChangeData() {
        titleLayout.setVisibility(View.VISIBLE);
        backButton.setText("Hủy");
        updateDataButton.setVisibility(View.VISIBLE);

    }

    private void initChangeDataSuccess() {
        backButton.setText("Xong");
        updateDataButton.setVisibility(View.GONE);
    }

}
