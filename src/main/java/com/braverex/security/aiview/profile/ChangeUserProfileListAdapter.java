/*
 * Shows a grid of profile pictures, each with a checkbox, and keeps the server's profile list for
 * one AI source in step with the boxes. Ticking or unticking a box starts an AsyncTask that sends
 * a PUT to add or remove that profile. The caller's profileSelecteds list records which profiles
 * the server has accepted. Rows are bound from that list, and successful replies update it on the
 * main thread. Failed or rejected requests put the box back through setChecked, which detaches the
 * listener so the change sends no new request. The caller's handler gets a message before each
 * request and another when it ends.
 */
package com.braverex.security.aiview.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.security.aiview.main.CameraAIObject;
import com.braverex.security.aiview.network.VolleyManager;
import com.smarthome.main.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Binds one row per entry of profileObjects and keeps the shared selection list current as
 * requests finish.
 */
public class ChangeUserProfileListAdapter extends RecyclerView.Adapter<ChangeUserProfileListAdapter.ViewHolder> {

    private List<ProfileObject> profileObjects;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Gets 1111 just before each request starts and 2222 once it has finished.
     */
    private Handler changeUserProfileSettingHandler;
    /**
     * Same list object the caller passed in, not a copy, so changes made in setSelected are seen
     * by the caller.
     */
    private ArrayList<ProfileObject> profileSelecteds;
    private CameraAIObject aiSourceObject;

    public ChangeUserProfileListAdapter(Context context, CameraAIObject aiSourceObject, List<ProfileObject> profileObjects,
                                        ArrayList<ProfileObject> profileSelecteds, Handler changeUserProfileSettingHandler) {
        this.context = context;
        this.profileObjects = profileObjects;
        this.profileSelecteds = profileSelecteds;
        this.aiSourceObject = aiSourceObject;
        this.changeUserProfileSettingHandler = changeUserProfileSettingHandler;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.change_user_profile_list_adapter, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Detach the listener of a recycled holder so restoring the state does not trigger a request
        holder.checkbox.setOnCheckedChangeListener(null);
        // The state comes from profileSelecteds by id and not from the holder, because a recycled
        // holder still shows the box state of the row it last bound.
        if (checkIsSelected(position)) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }

        // Kept on the holder so setChecked can reattach this exact listener after changing the box
        // quietly.
        holder.checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeUserProfileSettingHandler.sendEmptyMessage(1111);
                // A new task is started for each toggle, using the position and holder captured at
                // bind time.
                AddProfileCameraAIThread myThread = new AddProfileCameraAIThread(isChecked, position, holder);
                myThread.execute(0);
            }
        };
        holder.checkbox.setOnCheckedChangeListener(holder.checkedListener);

        // The URL field may hold several paths separated by ';', and only the first one is loaded;
        // for "a.jpg;b.jpg" the request goes to SERVER_HOST + "a.jpg".
        VolleyManager.loadImageFromURL(context, VolleyManager.SERVER_HOST + profileObjects.get(position).getProfile_url().split(";")[0], holder.imageView, holder.loadingIcon);
    }

    @Override
    public int getItemCount() {
        return profileObjects.size();
    }

    /**
     * Linear scan by id that returns false when profileSelecteds is empty; matching on id lets an
     * entry from an earlier fetch still count.
     */
    private boolean checkIsSelected(int position) {
        ProfileObject profileObject = profileObjects.get(position);
        boolean result = false;
        for (ProfileObject profileSelectedObject : profileSelecteds) {
            if (profileSelectedObject.getId() == profileObject.getId()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Runs on the AsyncTask's background thread. A non-200 "code" unticks the box, and a network
     * error restores it with resetCheckBox, both on the main thread through setChecked. A 200
     * records the tick in profileSelecteds through setSelected.
     */
    private void addProfile(final int ai_source_id, final int profile_id, ViewHolder holder, final int position) {
        // Both ids are written as JSON strings; ai_source_id 3 and profile_id 17 give
        // {"ai_source_id": "3", "profile_id": "17"}.
        String body =
                "{\n" +
                        "    \"ai_source_id\": \"" + ai_source_id + "\",\n" +
                        "    \"profile_id\": \"" + profile_id + "\"\n" +
                        "}";

        Log.e("ChangeUserProfileList", "addProfile: " + body);

        // A new client is built for each call; a read that takes longer than 30 s ends in the
        // SocketTimeoutException branch below.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(mediaType, body);
        Request request = new Request.Builder()
                .url(VolleyManager.SERVER_HOST + "/profile/add")
                .method("PUT", requestBody)
                .addHeader("Authorization", "Bearer " + VolleyManager.ACCESS_TOKEN)
                .addHeader("Content-Type", "application/json")
                .build();

        String result = null;
        try {
            // execute blocks until the reply arrives, which is why this runs inside doInBackground
            // and not on the main thread.
            Response response = client.newCall(request).execute();
            result = response.body().string();
            Log.e("AAAAAA", "addProfile Result: " + result);
            // Success is judged by the "code" field in the body, not by the HTTP status.
            int code = Integer.parseInt(VolleyManager.getDataFromJson(result, "code"));
            if (code == 200) {
                Log.e("AAAAAA", "Đã thêm thành công");
                setSelected(position, true);
            } else {
                Log.e("AAAAAA", "Đã thêm thất bại");
                setChecked(holder, false);
            }
            // 2222 is also sent in each catch, so the caller gets one end message for every
            // request that reaches these paths.
            changeUserProfileSettingHandler.sendEmptyMessage(2222);
        } catch (SocketTimeoutException e) {
            Log.e("AAAAAA", "SocketTimeoutException " + e.getMessage());
            changeUserProfileSettingHandler.sendEmptyMessage(2222);
            resetCheckBox(holder, position);
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("AAAAAA", "IOException " + e.getMessage());
            changeUserProfileSettingHandler.sendEmptyMessage(2222);
            resetCheckBox(holder, position);
            e.printStackTrace();
        }
    }

    /**
     * Mirrors addProfile. A non-200 "code" ticks the box again, a 200 removes the profile from
     * profileSelecteds, and a network error restores the box with resetCheckBox.
     */
    private void removeProfile(final int ai_source_id, final int profile_id, ViewHolder holder, final int position) {
        String body =
                "{\n" +
                        "    \"ai_source_id\": \"" + ai_source_id + "\",\n" +
                        "    \"profile_id\": \"" + profile_id + "\"\n" +
                        "}";

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(mediaType, body);
        Request request = new Request.Builder()
                .url(VolleyManager.SERVER_HOST + "/profile/remove")
                .method("PUT", requestBody)
                .addHeader("Authorization", "Bearer " + VolleyManager.ACCESS_TOKEN)
                .addHeader("Content-Type", "application/json")
                .build();
        String result = null;
        try {
            Response response = client.newCall(request).execute();
            result = response.body().string();
            Log.e("AAAAAA", "addProfile Result: " + result);

            int code = Integer.parseInt(VolleyManager.getDataFromJson(result, "code"));
            if (code == 200) {
                Log.e("AAAAAA", "Đã xóa thành công");
                setSelected(position, false);
            } else {
                Log.e("AAAAAA", "Xóa thất bại");
                setChecked(holder, true);
            }
            changeUserProfileSettingHandler.sendEmptyMessage(2222);
        } catch (SocketTimeoutException e) {
            Log.e("AAAAAA", "SocketTimeoutException " + e.getMessage());
            changeUserProfileSettingHandler.sendEmptyMessage(2222);
            e.printStackTrace();
            resetCheckBox(holder, position);
        } catch (IOException e) {
            Log.e("AAAAAA", "IOException " + e.getMessage());
            changeUserProfileSettingHandler.sendEmptyMessage(2222);
            resetCheckBox(holder, position);
            e.printStackTrace();
        }
    }

    /**
     * Restores the state from profileSelecteds, which holds what the box last accepted.
     */
    private void resetCheckBox(ViewHolder holder, int position) {
        // profileSelecteds changes only after a 200, so a failed toggle returns the box to its
        // earlier state; if a ticked profile's untick times out, it is ticked again.
        if (checkIsSelected(position)) {
            setChecked(holder, true);
        } else {
            setChecked(holder, false);
        }
    }

    /**
     * Sets the box on the main thread with its listener detached, so the change sends no request.
     */
    private void setChecked(final ViewHolder holder, final boolean checked) {
        // post runs the Runnable on the main thread, which owns the view, since this is called
        // from the background task.
        holder.checkbox.post(new Runnable() {
            @Override
            public void run() {
                holder.checkbox.setOnCheckedChangeListener(null);
                holder.checkbox.setChecked(checked);
                // Reattaches the listener from this holder's most recent bind.
                holder.checkbox.setOnCheckedChangeListener(holder.checkedListener);
            }
        });
    }

    /**
     * Records on the main thread, where rows are bound from it, whether profileSelecteds holds the
     * profile at position.
     */
    private void setSelected(final int position, final boolean selected) {
        // The change is posted to the main looper, so the list is only changed on the thread that
        // reads it in onBindViewHolder.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ProfileObject profileObject = profileObjects.get(position);
                // Walks backwards so each removal leaves the indices still to be checked valid,
                // and drops every entry with this id; with [A, B] and profile B deselected, the
                // list becomes [A].
                for (int i = profileSelecteds.size() - 1; i >= 0; i--) {
                    if (profileSelecteds.get(i).getId() == profileObject.getId()) {
                        profileSelecteds.remove(i);
                    }
                }
                // Adds once after the purge, so at most one entry per id remains.
                if (selected) {
                    profileSelecteds.add(profileObject);
                }
            }
        });
    }

    /**
     * Holds the row's views and the listener currently attached to its checkbox.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView loadingIcon;
        ImageView imageView;
        LinearLayout mainLayout;
        CheckBox checkbox;
        /**
         * Null until the holder is first bound.
         */
        CompoundButton.OnCheckedChangeListener checkedListener;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            loadingIcon = itemView.findViewById(R.id.loadingIcon);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Moves one add or remove request off the main thread; the Integer passed to execute is not
     * read.
     */
    private class AddProfileCameraAIThread extends AsyncTask<Integer, Integer, Void> {

        private boolean isChecked;
        private int position;
        private ViewHolder holder;

        public AddProfileCameraAIThread(boolean isChecked, int position, ViewHolder holder) {
            this.isChecked = isChecked;
            this.position = position;
            this.holder = holder;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... integers) {

            // isChecked is the new box state, so a tick adds the profile and an untick removes it.
            if (isChecked) {
                Log.e("ChangeUserProfileList", "Đã chọn");
                addProfile(aiSourceObject.getAISourceID(), profileObjects.get(position).getId(), holder, position);
            } else {
                removeProfile(aiSourceObject.getAISourceID(), profileObjects.get(position).getId(), holder, position);
                Log.e("ChangeUserProfileList", "Bỏ chọn");
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... integers) {
            super.onProgressUpdate(integers);
        }

        /**
         * Runs on the main thread after doInBackground has returned.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e("AAAAAA", "onPostExecute: Xong");
        }
    }
}
