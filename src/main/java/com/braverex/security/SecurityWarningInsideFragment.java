/*
 * Shows the floors as pages of a swipeable pager inside a zoom layout, with one
 * SecurityWarningFragment per floor from the security service, each built with the root size given
 * to newInstance. Selecting a page makes that floor's device list the one DeviceControlFragment
 * shares and tells the device-control handler with code 1. A warning refresh reaches every floor
 * page, while becoming the menu-visible page refreshes only the current one. Zoom starts and taps
 * go to the app handler as codes 79 and 490.
 */
package com.braverex.security;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.braverex.security.advance.DeviceControlFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.security.ZoneGroup;
import com.smarthome.main.R;

import java.util.ArrayList;

public class SecurityWarningInsideFragment extends Fragment {

    /**
     * Root size is kept only in these fields and handed to each floor page.
     */
    private int rootWidth;
    private int rootHeight;
    private HorizontalViewPager warningViewPager;
    private ArrayList<SecurityWarningFragment> warningFragments;
    private SecurityWarningAdapter securityWarningAdapter;
    private ZoomLayout zoomLayout;

    public static SecurityWarningInsideFragment newInstance(int rootWidth, int rootHeight) {
        Bundle args = new Bundle();
        SecurityWarningInsideFragment fragment = new SecurityWarningInsideFragment();
        fragment.setArguments(args);
        fragment.rootHeight = rootHeight;
        fragment.rootWidth = rootWidth;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUserVisibleHint(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.security_warning_inside, container, false);
        init(view);
        return view;
    }

    /**
     * Redraws warnings on every floor page, not just the shown one; does nothing before the view
     * exists.
     */
    public void updateWarning() {
        if (warningFragments == null) {
            return;
        }
        for (SecurityWarningFragment fragment : warningFragments) {
            fragment.updateWarningZone();
        }
    }

    /**
     * Moves the pager to the page whose floor ID matches. If none matches the page stays, and if
     * several match the last one wins.
     */
    public void showFloor(int floorId) {
        for (int i =0; i < warningFragments.size() ; i++){
            if(floorId == warningFragments.get(i).getFloorID()){
                warningViewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // With no floors there is no page to refresh.
            if (warningFragments == null || warningFragments.size() == 0) {
                return;
            }
            SecurityWarningFragment warningFragment =
                    warningFragments.get(warningViewPager.getCurrentItem());
            warningFragment.updateZone();
            warningFragment.updateWarningZone();
        }
    }

    /**
     * Returns the shown floor page, or the first page when the pager is not built, or null when
     * the list is missing or the index is out of range.
     */
    public SecurityWarningFragment getSecurityWarningFragment() {
        try {
            if (warningViewPager != null) {
                return warningFragments.get(warningViewPager.getCurrentItem());
            }
            return warningFragments.get(0);
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    private void init(View view) {
        warningViewPager = view.findViewById(R.id.warningViewPager);
        zoomLayout = view.findViewById(R.id.zoomLayout);
        // The plan can be zoomed to at most three times its size.
        zoomLayout.setMaxZoom(3f);

        warningFragments = new ArrayList<>();
        // Without the security service no pages are built and the pager stays empty.
        if(ApplicationService.securityService!= null){
            for (ZoneGroup zoneGroup: ApplicationService.securityService.getFloors()){
                SecurityWarningFragment securityWarningFragment =
                        SecurityWarningFragment.newInstance(zoneGroup, rootWidth, rootHeight);
                warningFragments.add(securityWarningFragment);
            }
        }

        securityWarningAdapter = new SecurityWarningAdapter(
                getActivity().getSupportFragmentManager(), warningFragments);
        warningViewPager.setAdapter(securityWarningAdapter);
        warningViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Replaces the static list that DeviceControlFragment reads, so device control
                // follows the floor being viewed.
                DeviceControlFragment.deviceItemArrayList =
                        warningFragments.get(position).getDeviceItems();
                Log.e("aaaaa", "onPageSelected: "+DeviceControlFragment.deviceItemArrayList.size() );
                if(ApplicationService.deviceControllHandler != null)
                ApplicationService.deviceControllHandler.sendEmptyMessage(1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        zoomLayout.setListner(new ZoomLayout.ZoomViewListener() {
            @Override
            public void onZoomStarted(float zoom, float zoomFocusX, float zoomFocusY) {
                Message message = new Message();
                message.what = 79;
                // The starting zoom factor travels boxed as a Float in obj with code 79.
                message.obj = zoom;
                ApplicationService.appHandler.sendMessage(message);
            }

            @Override
            public void onZooming(float zoom, float zoomFocusX, float zoomFocusY) {

            }

            @Override
            public void onZoomEnded(float zoom, float zoomFocusX, float zoomFocusY) {

            }
        });

        zoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.appHandler.sendEmptyMessage(490);
            }
        });
    }
}
