/*
 * Shows the music-source panel. It copies the service's server list, drops type-2 servers and the
 * zone server already selected, and makes the first remaining one the current source server. The
 * servers fill a vertical RecyclerView, while the songInFolderLayout container below it is swapped
 * between MusicFragment and SongInFolderFragment. Those swaps run through
 * ApplicationService.musicSourceV2FragmentHandler, which setAction installs, so rows elsewhere,
 * such as PlaylistSourceItemAdapter, can post what 2 to open a folder. The Done button hides the
 * panel and tells the app handler to cancel the view.
 */
package com.braverex.musicv2.musicsource;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.dialog.ConfirmMusicSourceNoteDialog;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.musicv2.main.MusicV2Main;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.List;

public class MusicSourceV2Fragment extends Fragment {
    /**
     * Static, so the name of the server picked in loadMusicSource is shared by every instance and
     * outlives this fragment; it keeps its old value when no server remains after filtering.
     */
    public static String sourceName = "";
    private View view;
    private TextView doneTextView, zoneTextView;
    private RecyclerView sourceRecyclerView;
    private SourceItemAdapter sourceItemAdapter;
    private ArrayList<ServerItem> serverItems;
    private ImageView aboutButton;

    public MusicSourceV2Fragment() {
    }

    public static MusicSourceV2Fragment newInstance() {
        return new MusicSourceV2Fragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.music_source_v2_view, container, false);
        // loadMusicSource must run before init, because init builds the adapter from serverItems,
        // which is null until then.
        loadMusicSource();
        init(view);
        setAction();
        return view;
    }

    private void loadMusicSource() {
        serverItems = new ArrayList<>();
        serverItems.addAll(ApplicationService.musicDataService.getServerItems());
        // Drop servers of type 2 and the currently selected zone server
        for (int i = serverItems.size() - 1; i >= 0; i--) {
            // Walking from the end means a removal only shifts entries already checked. Example:
            // [A type 1, B type 2, Z selected] leaves [A], so A becomes the source server below.
            if (serverItems.get(i).getType() == 2) {
                serverItems.remove(serverItems.get(i));
            } else if (ApplicationService.serverItemSelected != null && serverItems.get(i).equals(ApplicationService.serverItemSelected)) {
                serverItems.remove(serverItems.get(i));
            }
        }

        // With an empty filtered list, neither sourceName nor
        // ApplicationService.sourceServerItemSelected is touched, so both keep whatever they held
        // before.
        if (serverItems.size() > 0) {
            sourceName = serverItems.get(0).getServerName();
            ApplicationService.sourceServerItemSelected = serverItems.get(0);
        }
    }


    private void init(View view) {
        zoneTextView = view.findViewById(R.id.zoneTextView);
        doneTextView = view.findViewById(R.id.doneTextView);
        sourceRecyclerView = view.findViewById(R.id.sourceRecyclerView);
        aboutButton = view.findViewById(R.id.aboutButton);
        sourceRecyclerView.setNestedScrollingEnabled(false);

        zoneTextView.setTypeface(FontManager.textMediumFont);
        doneTextView.setText(ApplicationService.languageManager.getValue("complete"));
        zoneTextView.setText(ApplicationService.languageManager.getValue("zone_title"));

        // The adapter is built from the filtered list, so the selected zone server and type-2
        // servers do not appear as rows.
        sourceItemAdapter = new SourceItemAdapter(getContext(), serverItems);
        sourceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        sourceRecyclerView.setAdapter(sourceItemAdapter);

        // Runs inside onCreateView, where getActivity() is set. The container starts with
        // MusicFragment built with false, while the paths back from a folder below rebuild it with
        // true.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.songInFolderLayout, MusicFragment.newInstance(false));
        fragmentTransaction.commit();
        // Show the music source note only once
        if (!ApplicationService.homePreferences.getBoolean("isShowMusicSourceInfo", false)) {
            // The flag is saved before the dialog is posted, so the note appears at most once even
            // if the delayed start never runs or the page has gone by then.
            ApplicationService.homeEditor.putBoolean("isShowMusicSourceInfo", true);
            ApplicationService.homeEditor.apply();
            // Handler() binds to the looper of the calling thread, here the one running
            // onCreateView, so the dialog starts on that thread after one second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be detached during the 1000 ms wait; then getActivity()
                    // would be null, so nothing is started.
                    if (!isAdded()) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), ConfirmMusicSourceNoteDialog.class);
                    startActivity(intent);
                }
            }, 1000);
        }
    }


    private void setAction() {
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is only hidden, not removed, so its views, list and the handler it
                // registered stay in place. The cancel message reaches appHandler 300 ms after
                // this commit is queued.
                hideFragment();
                MusicV2Main.isMusicSourceShow = false;
                ApplicationService.appHandler.sendEmptyMessageDelayed(Constant.CANCEL_MUSIC_SOURCE_VIEW, 300);
            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ConfirmMusicSourceNoteDialog.class);
                startActivity(intent);
            }
        });


        // what 1: source list changed, what 2: open the folder named in obj
        ApplicationService.musicSourceV2FragmentHandler = new Handler() {
            // The handler is stored in a static field, so the fragment whose view was created last
            // is the one that receives these messages.
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        sourceItemAdapter.notifyDataSetChanged();
                        // When a SongInFolderFragment is among the activity's fragments, the
                        // folder view is swapped back to MusicFragment, sliding in from the left;
                        // otherwise only the list redraws.
                        if (isSongInFolderFragment()) {
                            FragmentTransaction fragmentTransaction =
                                    getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction.replace(R.id.songInFolderLayout, MusicFragment.newInstance(true), "FONT_PICKER");
                            fragmentTransaction.commit();
                        }
                        break;

                    case 2:
                        // obj must be a String. PlaylistSourceItemAdapter sends the playlist name,
                        // which becomes the folder shown by the new SongInFolderFragment.
                        String folder = ((String) msg.obj);
                        FragmentTransaction fragmentTransaction =
                                getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                        fragmentTransaction.replace(R.id.songInFolderLayout, SongInFolderFragment.newInstance(folder));
                        fragmentTransaction.commit();
                        break;

                    default:
                        break;
                }
            }
        };


    }

    private void hideFragment() {
        FragmentTransaction fragmentTransaction =
                getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
        fragmentTransaction.hide(this);
        fragmentTransaction.commit();
    }

    private boolean isSongInFolderFragment() {
        // Scans the fragments held by the activity's support fragment manager and returns true at
        // the first SongInFolderFragment; an empty list gives false.
        List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof SongInFolderFragment) {
                return true;
            }
        }

        return false;
    }
}
