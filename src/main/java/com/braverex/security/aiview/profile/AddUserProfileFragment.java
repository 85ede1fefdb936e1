/*
 * Collects a profile name and five face photos and uploads them to the server as one multipart
 * POST. Photos come from CaptureCameraActivity, which appends them to the static captureBitmaps
 * list that init creates. onResume redraws the grid and enables saving only when the list holds
 * exactly five. Saving sends message 1111 to the profile list's handler, then an AsyncTask runs
 * the blocking upload, which sends 2222 when it ends. On a JSON code of 200 the profile list is
 * reloaded with reply message 7, and back removes this fragment and sends 12 after 200 ms.
 */
package com.braverex.security.aiview.profile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Base64;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AddUserProfileFragment extends Fragment {
    private LinearLayout mainLayout;
    private RecyclerView userProfileRecyclerView;
    private EditText userProfileNameEditText;
    private RelativeLayout titleLayout;
    private Button openCameraButton;
    private TextView backButton, title, saveButton;
    private boolean isTitleLayoutShow = true;
    private Handler handler, faceUserProfileHandler;
    private CaptureCameraAdapter captureCameraAdapter;
    /**
     * Static so that CaptureCameraActivity, a separate activity, can append photos to it directly.
     * init replaces it with a new empty list each time the view is created, and the adapter and
     * the upload read indexes 0 to 4 from it.
     */
    public static ArrayList<Bitmap> captureBitmaps;

    /**
     * The handler is kept only in a field, not in the arguments bundle; an instance the system
     * re-creates takes that of the profile list again in onCreateView. Every notification this
     * class sends goes to it.
     */
    public static AddUserProfileFragment newInstance(Handler faceUserProfileHandler) {
        AddUserProfileFragment fragment = new AddUserProfileFragment();
        fragment.faceUserProfileHandler = faceUserProfileHandler;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_user_profile_fragment, container, false);
        // Re-created by the system: the handler is that of the profile list
        if (faceUserProfileHandler == null) {
            faceUserProfileHandler = FaceUserProfileFragment.findHandler(getActivity());
        }
        // init must run first: setAction attaches listeners to the views it looks up, and onResume
        // reads the list and adapter it creates.
        init(view);
        setAction();
        initHandler();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("AddUserProfileFragment", "onResume");
        // Returning from CaptureCameraActivity lands here; the adapter holds the same list the
        // activity appended to, so this redraw shows the new photos.
        captureCameraAdapter.notifyDataSetChanged();

        // With 3 photos, saving stays disabled at half opacity and the camera button shows. With
        // 5, saving is enabled and the button hides. A size above 5 matches neither branch and
        // leaves the views as they were.
        if (captureBitmaps.size() < 5) {
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.5f);

            openCameraButton.setVisibility(View.VISIBLE);
        } else if (captureBitmaps.size() == 5) {
            saveButton.setEnabled(true);
            saveButton.setAlpha(1f);

            openCameraButton.setVisibility(View.GONE);
        }
    }

    private void init(View view) {
        title = view.findViewById(R.id.title);
        titleLayout = view.findViewById(R.id.titleLayout);
        backButton = view.findViewById(R.id.backButton);
        saveButton = view.findViewById(R.id.saveButton);
        mainLayout = view.findViewById(R.id.mainLayout);
        userProfileRecyclerView = view.findViewById(R.id.userProfileRecyclerView);
        userProfileNameEditText = view.findViewById(R.id.userProfileNameEditText);
        openCameraButton = view.findViewById(R.id.openCameraButton);


        if (ApplicationService.languageManager != null) {
            backButton.setText(ApplicationService.languageManager.getValue("complete"));
        }

        title.setTypeface(FontManager.textMediumFont);
        backButton.setTypeface(FontManager.textRegularFont);

        // The request is made on the host activity, so its result is delivered there under request
        // code 100; the rest of the setup goes on whether or not the permission is granted.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    100
            );
        }

        // Cấu hình recycleview
        captureBitmaps = new ArrayList<>();
        // The adapter receives the same list object the static field now holds, so photos appended
        // to it appear on the next notifyDataSetChanged.
        captureCameraAdapter = new CaptureCameraAdapter(getContext(), captureBitmaps);
        // Six columns, each item one span wide, so all five photos fit in a single row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6, RecyclerView.VERTICAL, false);
        userProfileRecyclerView.setLayoutManager(gridLayoutManager);
        userProfileRecyclerView.setAdapter(captureCameraAdapter);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                int mWhat = msg.what;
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

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("AAAAAA", "saveButton: Bắt đầu");
                // Only an exactly empty name is refused; a name made of spaces passes. Message
                // 1111 reaches the profile list before the background upload starts.
                if (!userProfileNameEditText.getText().toString().equals("")) {
                    faceUserProfileHandler.sendEmptyMessage(1111);
                    AddProfileCameraAIThread addProfileCameraAIThread = new AddProfileCameraAIThread();
                    // The argument 0 is never read by doInBackground.
                    addProfileCameraAIThread.execute(0);
                } else {
                    Toast.makeText(getContext(), "Tên profile không được để trống", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Tutorial", "Click");
            }
        });

        openCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureCameraActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Removes this fragment, then notifies the profile list with message 12.
     * commitAllowingStateLoss does not throw if the activity has already saved its state.
     */
    private void back() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(AddUserProfileFragment.this);
        transaction.commitAllowingStateLoss();

        // back is also called from the upload's background thread. new Handler() needs a Looper on
        // the calling thread, so it is built inside runOnUiThread and binds to the main looper.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faceUserProfileHandler.sendEmptyMessage(12);
                    }
                }, 200);
            }
        });
    }

    /**
     * Runs uploadOkHttp off the main thread, because OkHttp's execute() blocks until the server
     * answers; of its methods, only doInBackground does any work.
     */
    private class AddProfileCameraAIThread extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            uploadOkHttp(userProfileNameEditText.getText().toString());
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            Log.e("AAAAAA", "onPostExecute: Xong");
        }
    }

    /**
     * Blocking, so it is called only from doInBackground. With fewer than five photos it returns
     * before sending anything, and message 2222 is not sent either.
     */
    private void uploadOkHttp(String fullname) {
        if (captureBitmaps.size() < 5) {
            return;
        }

        String fullname_base_64 = "";
        try {
            // The name is sent as Base64 of its UTF-8 bytes: "An" is 0x41 0x6E, which encodes to
            // "QW4=".
            fullname_base_64 = Base64.getEncoder().encodeToString(fullname.getBytes("UTF-8"));
            Log.e("AAAAAA", "Base64 original: " + fullname + " encode: " + fullname_base_64 + ":");
        } catch (UnsupportedEncodingException e) {
            Log.e("AAAAAA", "Base64 Error: " + e.getMessage());
            // Java requires every runtime to support UTF-8, so this branch is not expected to run;
            // if it did, nothing would be sent.
            return;
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // The five images share the part name "images" and differ by file name: index 0 to 4 of
        // the list, in capture order. Each Bitmap is passed through VolleyManager.bitmapToFile
        // under that same name before it becomes a part body.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("full_name", fullname_base_64)
                .addFormDataPart("display_name", "displayname")
                .addFormDataPart("description", "SV")
                .addFormDataPart("images", getImageFrofileName(0),
                        RequestBody.create(MediaType.parse("application/octet-stream"),
                                VolleyManager.bitmapToFile(
                                        getActivity(),
                                        captureBitmaps.get(0),
                                        getImageFrofileName(0)
                                )))
                .addFormDataPart("images", getImageFrofileName(1),
                        RequestBody.create(MediaType.parse("application/octet-stream"),
                                VolleyManager.bitmapToFile(
                                        getActivity(),
                                        captureBitmaps.get(1),
                                        getImageFrofileName(1)
                                )))
                .addFormDataPart("images", getImageFrofileName(2),
                        RequestBody.create(MediaType.parse("application/octet-stream"),
                                VolleyManager.bitmapToFile(
                                        getActivity(),
                                        captureBitmaps.get(2),
                                        getImageFrofileName(2)
                                )))
                .addFormDataPart("images", getImageFrofileName(3),
                        RequestBody.create(MediaType.parse("application/octet-stream"),
                                VolleyManager.bitmapToFile(
                                        getActivity(),
                                        captureBitmaps.get(3),
                                        getImageFrofileName(3)
                                )))
                .addFormDataPart("images", getImageFrofileName(4),
                        RequestBody.create(MediaType.parse("application/octet-stream"),
                                VolleyManager.bitmapToFile(
                                        getActivity(),
                                        captureBitmaps.get(4),
                                        getImageFrofileName(4)
                                )))
                .build();
        // The URL is VolleyManager.SERVER_HOST followed by /profile, and the bearer token comes
        // from VolleyManager.ACCESS_TOKEN.
        Request request = new Request.Builder()
                .url(VolleyManager.SERVER_HOST + "/profile")
                .method("POST", body)
                .addHeader("Authorization", "Bearer " + VolleyManager.ACCESS_TOKEN)
                .build();
        Response response = null;
        String responseBody = "";
        int result = -1;
        try {
            // The outcome comes from the JSON "code" field, not from the HTTP status. On
            // IOException only 2222 is sent.
            response = client.newCall(request).execute();
            responseBody = response.body().string();
            Log.e("AAAAAA", "testUploadOkHttp Result: " + responseBody);
            result = Integer.parseInt(VolleyManager.getDataFromJson(responseBody, "code"));
            // 2222 is sent whatever the code turns out to be, before the code is checked.
            faceUserProfileHandler.sendEmptyMessage(2222);
            if (result == 200) {
                // The profile list is fetched again and its handler is answered with message 7;
                // back then removes this fragment.
                VolleyManager.getAllProfiles(getActivity(), faceUserProfileHandler, 7);
                Log.e("AAAAAA", "Đã thêm thành công profile");
                back();
            } else {
                Log.e("AAAAAA", "tThêm profile thất bại");
            }
        } catch (IOException e) {
            e.printStackTrace();
            faceUserProfileHandler.sendEmptyMessage(2222);
        }
    }

    /**
     * Indexes 0 to 4 map to the upload's file names in capture order. Any other index gives an
     * empty string, but uploadOkHttp passes only 0 to 4.
     */
    private String getImageFrofileName(int index) {
        switch (index) {
            case 0:
                return "anhchinhdien.png";
            case 1:
                return "anhtrai.png";
            case 2:
                return "anhphai.png";
            case 3:
                return "anhtrenxuong.png";
            case 4:
                return "anhduoilen.png";
        }
        return "";
    }
}
