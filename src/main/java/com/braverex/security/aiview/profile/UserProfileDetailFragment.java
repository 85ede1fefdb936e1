package com.braverex.security.aiview.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.google.gson.Gson;
import com.smarthome.main.R;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * ------------------------------------------------------------------------------
 * UserProfileDetailFragment : xóa và hiển thị chi tiết thông tin người nhà
 */
public class UserProfileDetailFragment extends Fragment {

    // View ----------------------------------------------------------------------
    private TextView title;
    private RelativeLayout titleLayout;
    private LinearLayout mainLayout; // Click để test
    private TextView backButton;
    private TextView deleteButton;
    // Danh sách ảnh của người nhà
    private RecyclerView userProfileRecyclerView;
    private Button checkDetectButton;
    private TextView userProfileNameTextView;
    // callback & handler ---------------------------------------------------------
    private Handler handler;
    private Handler faceUserProfileHandler;// Handler của màn hình danh sách người nhà
    // Data-----------------------------------------------------------------------
    private ProfileObject profileObject;
    // Flag-----------------------------------------------------------------------
    private boolean isTitleLayoutShow = true;

    /**
     * Both values are required: init() reads profileObject at once, and the delete flow and back()
     * post messages on faceUserProfileHandler. They are stored in fields; the arguments also hold
     * the profile as JSON, so that a fragment recreated by the system gets it back, and such a
     * fragment takes the handler of the profile list again in onCreateView.
     */
    public static UserProfileDetailFragment newInstance(ProfileObject profileObject, Handler faceUserProfileHandler) {
        UserProfileDetailFragment userProfileDetailFragment = new UserProfileDetailFragment();
        userProfileDetailFragment.profileObject = profileObject;
        userProfileDetailFragment.faceUserProfileHandler = faceUserProfileHandler;
        Bundle args = new Bundle();
        args.putString("profileObject", new Gson().toJson(profileObject));
        userProfileDetailFragment.setArguments(args);
        return userProfileDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (profileObject == null) {
            profileObject = new Gson().fromJson(getArguments().getString("profileObject"), ProfileObject.class);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_profile_detail_fragment, container, false);
        // Re-created by the system: the handler is that of the profile list
        if (faceUserProfileHandler == null) {
            faceUserProfileHandler = FaceUserProfileFragment.findHandler(getActivity());
        }
        init(view);// Ánh xạ View
        setAction(); // set các sự kiện click cho các view (Bên dưới)
        initHandler();
        // initHandler() must run before this call because the reply is delivered to handler.
        // handler acts only on what == 12 and ignores every other message.
        VolleyManager.getAllProfiles(getActivity(), handler, 7);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * profile_url holds several image links joined by ';'. For example "a.jpg;b.jpg" gives two
     * cells, and trailing empty pieces are dropped by split, so "a;b;" still gives two.
     */
    private void init(View view) {

        // View
        title = (TextView) view.findViewById(androidx.media.R.id.title);
        titleLayout = (RelativeLayout) view.findViewById(R.id.titleLayout);
        backButton = (TextView) view.findViewById(R.id.backButton);
        deleteButton = (TextView) view.findViewById(R.id.deleteButton);
        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        userProfileRecyclerView = (RecyclerView) view.findViewById(R.id.userProfileRecyclerView);
        checkDetectButton = (Button) view.findViewById(R.id.checkDetectButton);
        userProfileNameTextView = (TextView) view.findViewById(R.id.userProfileNameTextView);


        // Text ----------------------------------------------------------------------
        backButton.setText(ApplicationService.languageManager.getValue("complete"));

        // Font ----------------------------------------------------------------------
        title.setTypeface(FontManager.textMediumFont);
        backButton.setTypeface(FontManager.textRegularFont);


        // Gán dữ liệu cho View
        userProfileNameTextView.setText(profileObject.getFull_name());



        // Add link vào user profile detail:
        FaceUserProfileDetailAdapter userProfileDetailAdapter =
                new FaceUserProfileDetailAdapter(getContext(), profileObject.getProfile_url().split(";"), handler);

        // Vì ta thấy có 6 ảnh trên cùng 1 dòng nên ta set numColumns là 6
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 6, GridLayoutManager.VERTICAL, false);
        userProfileRecyclerView.setLayoutManager(mLayoutManager);
        userProfileRecyclerView.setAdapter(userProfileDetailAdapter);
    }

    private void initHandler() {
        // A message with what == 12 must carry the JSON reply as a String in obj. If its "code"
        // field is not numeric, parseInt throws NumberFormatException inside handleMessage.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 12 : DELETE_PROFILE
                if (msg.what == 12) {
                    String dataFromJson = (String) msg.obj;
                    Log.e("AAAAAA", "DELETE_PROFILE: response: " + dataFromJson);
                    int code = Integer.parseInt(VolleyManager.getDataFromJson(dataFromJson, "code"));
                    // 200: thành công
                    if (code == 200) {
                        // Gọi hàm để load lại danh sách người được nhận diện

                        VolleyManager.getAllProfiles(getActivity(), faceUserProfileHandler, 7);

                        // Toast Thành công
                        Toast.makeText(getContext(), "Đã xóa thành công", Toast.LENGTH_SHORT).show();

                        // back khỏi cái Fragment này
                        back();

                    } else {
                        // Toast:
                        Toast.makeText(getContext(), "Xóa thất bại", Toast.LENGTH_SHORT).show();
                    }
                    // 2222 is sent whatever the result. On success it goes after back(), and
                    // back() posts its own 12 to the list screen only after 200 ms.
                    faceUserProfileHandler.sendEmptyMessage(2222);

                }
            }
        };
    }

    private void setAction() {
        // Back button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // Click vào ô trống: dùng để test
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Tutorial", "Click");
            }
        });

        // delete Button: click để xóa người nhà này
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiển thị dialog xác nhận việc xóa thông tin người nhà này, trong hàm này có gọi deleteProfileOkHttp để xóa
                confirmDeleteProfile();


            }
        });
    }

    private void confirmDeleteProfile() {
        // 1. Instantiate Alertdialog builder với context được lấy
        // từ hàm getActivity()

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        builder.setTitle("Xóa thông tin người nhà");
        builder.setMessage("Thông tin người nhà này sẽ bị xóa khỏi hệ thống");
        // Đồng ý -> delete, hủy -> cancel
        builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // set up loading dialog
                faceUserProfileHandler.sendEmptyMessage(1111);
                // 1111 is posted before the request starts, so the list screen receives it before
                // the 2222 sent once the reply arrives.
                deleteProfileOkHttp(profileObject.getId());
                Log.e("AAAAAAAA", "deleteProfle id: " + profileObject.getId());

            }
        });


        builder.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // 2. create the AlertDialog with .create() method
        AlertDialog dialog = builder.create();

        // 3. show it with .show()
        dialog.show();
    }

    /**
     * Must be called while attached, because getActivity() is dereferenced. After the fragment is
     * removed, the list screen receives message 12 about 200 ms later.
     */
    private void back() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(UserProfileDetailFragment.this);
        transaction.commit();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // new Handler() binds to the looper of the calling thread. Creating it inside
                // runOnUiThread makes the delayed send run on the UI thread wherever back() was
                // called from.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faceUserProfileHandler.sendEmptyMessage(12);
                    }
                }, 200);
            }
        });

    }

    private void deleteProfileOkHttp(int profile_id){
        final OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        // The body is built by concatenation, so profile_id 42 gives {"profile_id": 42}. The id
        // goes to the server with a DELETE request, together with the current bearer token.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\n" +
                "    \"profile_id\": " + profile_id + "\n" +
                "}");
        final Request request = new Request.Builder()
                .url(VolleyManager.SERVER_HOST + "/profile")
                .method("DELETE", body)
                .addHeader("Authorization", "Bearer " + VolleyManager.ACCESS_TOKEN)
                .addHeader("Content-Type", "application/json")
                .build();
        new Thread(new Runnable() {
            @Override
            public void run() {
        try {
            // execute() blocks until the reply is read, so it runs on a worker thread and the
            // result is handled on the UI thread. On IOException 2222 and a failure toast follow.
            Response response = client.newCall(request).execute();
            final String dataFromJson = response.body().string();
            Log.e("AAAAAA", "deleteProfileOkHttp Result: " + dataFromJson);
            handler.post(new Runnable() {
                @Override
                public void run() {
            int code = Integer.parseInt(VolleyManager.getDataFromJson(dataFromJson, "code"));

            // 2222 goes out before the result is checked, so the list screen gets it on both
            // success and failure.
            faceUserProfileHandler.sendEmptyMessage(2222);
            if(code == 200){
                // Gọi hàm để load lại danh sách người được nhận diện
                VolleyManager.getAllProfiles(getActivity(), faceUserProfileHandler, 7);

                // Toast Thành công
                Toast.makeText(getContext(), "Đã xóa thành công", Toast.LENGTH_SHORT).show();

                // back khỏi cái Fragment này
                back();
            }else{
                // Toast:
                Toast.makeText(getContext(), "Xóa thất bại", Toast.LENGTH_SHORT).show();
            }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    faceUserProfileHandler.sendEmptyMessage(2222);
                    Toast.makeText(getContext(), "Xóa thất bại", Toast.LENGTH_SHORT).show();
                }
            });
        }
            }
        }).start();

    }
}
