/*
 * Shows the stored music schedules in a swipeable list. From here the user can open the detail
 * screen to add or edit a schedule, swipe to delete one, or tap the backdrop to close. Items come
 * from the shared media schedule service: init builds the adapter over the list fetched at view
 * creation, and updateUI refetches and toggles the empty-state text each time the fragment
 * resumes. Creating and editing replace the content of the schedule frame with a detail fragment,
 * while hide clears the backdrop and removes this fragment in one transaction.
 */
package com.braverex.music;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.swipemenulistview.SwipeMenu;
import com.braverex.swipemenulistview.SwipeMenuCreator;
import com.braverex.swipemenulistview.SwipeMenuItem;
import com.braverex.swipemenulistview.SwipeMenuListView;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.media.MediaScheduleItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class MusicScheduleFragment extends Fragment {
    private SwipeMenuListView scheduleMusicList;
    private ImageView background;
    private TextView scheduleMusicTitle;
    private TextView noSchedule;
    private ImageView addButton;
    private MusicListScheduleAdapter musicScheduleAdapter;
    private ArrayList<MediaScheduleItem> mediaScheduleItems;

    private Bitmap backgroundImage;

    /**
     * The arguments bundle stays empty because the fragment reads all its data from the shared
     * services.
     */
    public static MusicScheduleFragment newInstance() {
        Bundle args = new Bundle();

        MusicScheduleFragment fragment = new MusicScheduleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout attributes on the layout's root are not
        // resolved against a container.
        View view = inflater.inflate(R.layout.music_schedule, null);
        // init must run before setAction, because the listeners are attached to views that init
        // looks up.
        init(view);
        setAction();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on resume makes changes made in the detail screen appear when this list is
        // shown again.
        updateUI();
    }

    /**
     * @param backgroundImage an image used for background
     */
    public void setBackgroundImage(Bitmap backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    /**
     * Update notify when have any data change
     */
    public void updateUI() {
        mediaScheduleItems = ApplicationService.mediaScheduleService.getScheduleItems();
        // The empty-state text is shown only when the service returns no items, and is hidden
        // otherwise.
        noSchedule.setVisibility(mediaScheduleItems.size() == 0 ? View.VISIBLE : View.GONE);
        musicScheduleAdapter.notifyDataSetChanged();
    }

    /**
     * Init components of fragment
     */
    private void init(View view) {
        background = view.findViewById(R.id.background);
        scheduleMusicTitle = view.findViewById(R.id.scheduleMusicTitle);
        addButton = view.findViewById(R.id.addButton);
        scheduleMusicList = view.findViewById(R.id.scheduleMusicList);
        noSchedule = view.findViewById(R.id.noSchedule);
        noSchedule.setText(ApplicationService.languageManager.getValue("music_not_schedule"));

        scheduleMusicTitle.setText(ApplicationService.languageManager.getValue("music_schedule"));

        // Loaded from the app assets on every view creation; the title and the empty-state text
        // share it.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaWorld-Regular.ttf");
        scheduleMusicTitle.setTypeface(typeface);
        noSchedule.setTypeface(typeface);

        mediaScheduleItems = ApplicationService.mediaScheduleService.getScheduleItems();
        musicScheduleAdapter = new MusicListScheduleAdapter(getContext(), mediaScheduleItems);
        scheduleMusicList.setAdapter(musicScheduleAdapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                int viewType = menu.getViewType();
                // Only rows of view type 0 get a menu item; a row of any other type gets a menu
                // with no items.
                if (viewType == 0) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());

                    // Adds one red delete action, 70 dp wide after conversion to pixels by the app
                    // helper, with a localized title.
                    deleteItem.setWidth(ApplicationService.dpToPixel(70));
                    deleteItem.setTitleSize(14);
                    deleteItem.setTitleColor(Color.WHITE);
                    deleteItem.setBackground(new ColorDrawable(Color.RED));
                    deleteItem.setTitle(ApplicationService.languageManager.getValue("delete"));

                    menu.addMenuItem(deleteItem);
                }
            }
        };

        scheduleMusicList.setMenuCreator(creator);
    }

    /**
     * Set action for components
     */
    private void setAction() {
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        scheduleMusicList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the single delete action built by the menu creator, and the row
                // position is passed straight to the service as the schedule index.
                switch (index) {
                    case 0:
                        ApplicationService.mediaScheduleService.removeSchedule(position);
                        break;
                }
                return false;
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSchedule();
            }
        });

        scheduleMusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row position is handed to the detail fragment so that it can load
                // that schedule.
                editSchedule(position);
            }
        });
    }

    /**
     * Replace current fragment by MusicScheduleDetail fragment
     * to create a new schedule
     */
    private void createSchedule() {
        // The transaction is not added to the back stack, so this list is replaced outright and
        // not kept for a back press.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        fragmentTransaction.replace(R.id.musicScheduleFrame, MusicScheduleDetail.newInstance(), "createSchedule");
        fragmentTransaction.commit();
    }

    /**
     * Replace current fragment by MusicScheduleDetail fragment
     * to edit schedule
     */
    private void editSchedule(int position) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        // Uses the same transition as createSchedule, but the detail fragment receives the row
        // position and the transaction carries a different tag.
        fragmentTransaction.replace(R.id.musicScheduleFrame, MusicScheduleDetail.newInstance(position), "editSchedule");
        fragmentTransaction.commit();
    }

    /**
     * Hide schedule fragment
     */
    private void hide() {
        // The backdrop image and tint are cleared before removal, and the hide and remove are
        // committed together.
        background.setImageResource(android.R.color.transparent);
        background.setColorFilter(null);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(this);
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
    }
}
