/*
 * Shows the upload progress list using the adapter and item list passed to newInstance, in either
 * an in-progress or a results mode kept in the shared ApplicationService.isUploadDone flag. A
 * handler stored in ApplicationService.upLoadDoneHandler switches the view to results mode on
 * message 1. In results mode, tapping a failed row toggles its tick, and the action button shows
 * while any row is ticked. That button sends message 1 to uploadListHandler when a folder is set
 * and otherwise opens a confirm dialog. The hide button sends message 2 and clears FOLDER once
 * finished.
 */
package com.braverex.musicv2.uploadlist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.context.RecyclerItemClickListener;
import com.braverex.dialog.ConfirmDialog;
import com.braverex.musicv2.Constant;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

public class UploadListFragment extends Fragment {
    private UploadListAdapter uploadListAdapter;
    private ArrayList<UploadListItem> uploadListItems;
    private RecyclerView uploadListRecyclerView;
    private TextView stopUploadTextView;
    private TextView hideTextView;
    private TextView titleTextView;
    private Handler upLoadDoneHandler;

    /**
     * Adapter and list are kept in fields, not the Bundle, so the caller must pass the same list
     * the adapter shows, since row clicks index into it.
     */
    public static UploadListFragment newInstance(UploadListAdapter uploadListAdapter, ArrayList<UploadListItem> uploadListItems) {
        Bundle args = new Bundle();
        UploadListFragment fragment = new UploadListFragment();
        fragment.setArguments(args);
        fragment.uploadListAdapter = uploadListAdapter;
        fragment.uploadListItems = uploadListItems;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_list_fragment, container, false);
        init(view);
        setAction();
        return view;
    }

    private void init(View view) {
        uploadListRecyclerView = view.findViewById(R.id.uploadListRecyclerView);
        stopUploadTextView = view.findViewById(R.id.stopUploadTextView);
        hideTextView = view.findViewById(R.id.hideTextView);
        titleTextView = view.findViewById(R.id.titleTextView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        uploadListRecyclerView.setLayoutManager(layoutManager);
        uploadListRecyclerView.setAdapter(uploadListAdapter);
        // When the screen opens after the upload has finished, the button text is chosen by
        // whether a folder is set. The button itself stays hidden until a failed row is ticked.
        if (ApplicationService.isUploadDone) {
            titleTextView.setText("Kết quả upload");
            if (ApplicationService.FOLDER.equals("")) {
                stopUploadTextView.setText("Hoàn thành");
            } else {
                stopUploadTextView.setText("Upload lại");
            }
            stopUploadTextView.setVisibility(View.GONE);
        }
    }

    private void setAction() {
        stopUploadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("UploadList", "DevUser isUploadDone: " + ApplicationService.isUploadDone + " FOLDER: " + ApplicationService.FOLDER);
                // Only in results mode with a folder set does it request a re-upload via message 1
                // and leave results mode. During an upload, or with no folder, it opens the
                // confirm dialog with popup code 2 instead.
                if (ApplicationService.isUploadDone && !ApplicationService.FOLDER.equals("")) {
                    Message message = new Message();
                    message.what = 1;
                    ApplicationService.uploadListHandler.sendMessage(message);
                    ApplicationService.isUploadDone = false;
                } else {
                    Intent intent = new Intent(getContext(), ConfirmDialog.class);
                    intent.putExtra("MESSAGE_POPUP", 2);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        hideTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving after the upload finished resets FOLDER to empty and isUploadDone to
                // false and sends message 2, so the next visit starts in progress mode.
                if (ApplicationService.isUploadDone) {
                    ApplicationService.FOLDER = "";
                    Message message = new Message();
                    message.what = 2;
                    ApplicationService.uploadListHandler.sendMessage(message);
                    ApplicationService.isUploadDone = false;
                }
                // Navigation back happens only while hideUploadIconHandler is set; otherwise the
                // tap does nothing beyond the reset above.
                if (ApplicationService.hideUploadIconHandler != null) {
                    ApplicationService.vibrateSoundService.vibrate();
                    ApplicationService.appHandler.sendEmptyMessage(Constant.BACK_MAIN_MUSIC);
                }
            }
        });
        uploadListRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                UploadListItem uploadListItem = uploadListItems.get(position);
                // Only failed rows (isDone 0) in results mode toggle: a row at isClick 0 becomes
                // 1, the list redraws and the action button appears.
                if (ApplicationService.isUploadDone && uploadListItem.getIsDone() == 0) {
                    if (uploadListItem.isClick() == 0) {
                        uploadListItem.setClick(1);
                    } else {
                        uploadListItem.setClick(0);
                    }
                    uploadListAdapter.notifyDataSetChanged();
                    showReuploadTextView();
                }
            }
        }));
        // The no-argument Handler binds to the looper of the thread running setAction, which is
        // the thread calling onCreateView.
        ApplicationService.upLoadDoneHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    if (ApplicationService.FOLDER.equals("")) {
                        stopUploadTextView.setText("Hoàn thành");
                    } else {
                        stopUploadTextView.setText("Upload lại");
                    }
                    stopUploadTextView.setVisibility(View.GONE);
                    titleTextView.setText("Kết quả upload");
                    ApplicationService.isUploadDone = true;
                    Log.e("UploadList", "DevUser Nhận khi upload dơne");
                }

            }
        };
        // A private reference is kept so onDestroyView can tell whether a newer fragment has
        // replaced the shared handler.
        upLoadDoneHandler = ApplicationService.upLoadDoneHandler;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared slot is cleared only while it still holds this fragment's handler, so
        // destroying an old view does not unhook a newer one.
        if (ApplicationService.upLoadDoneHandler == upLoadDoneHandler) {
            ApplicationService.upLoadDoneHandler = null;
        }
        upLoadDoneHandler = null;
    }

    /**
     * Shows the button with the re-upload text as soon as any ticked row is found, and hides it
     * when none is ticked.
     */
    private void showReuploadTextView() {
        for (UploadListItem item : uploadListItems
        ) {
            if (item.isClick() == 1) {
                stopUploadTextView.setVisibility(View.VISIBLE);
                stopUploadTextView.setText("Upload lại");
                return;
            }
        }
        stopUploadTextView.setVisibility(View.GONE);
        stopUploadTextView.setText("Upload lại");
    }
}
