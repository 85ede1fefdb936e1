/*
 * Shows the outside views one at a time: each step builds a new SecurityWarningFragment for the
 * chosen outside group and swaps it into the fragmentOutside container in place of the previous
 * one. onCreateView reads the outside groups and sets up the zoom layout, so nextFragment and
 * previousFragment need the view to exist first. onResume always returns to the first group. Zoom
 * starts go to the app handler with code 79.
 */
package com.braverex.security;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.security.ZoneGroup;
import com.smarthome.main.R;

import java.util.ArrayList;

public class SecurityWarningOutsideFragment extends Fragment {
    private int rootWidth;
    private int rootHeight;
    /**
     * The page now in the container; null until onResume shows one.
     */
    private SecurityWarningFragment currentWarningFragment;
    private ArrayList<ZoneGroup> zoneGroups;
    /**
     * Index into zoneGroups of the group on screen.
     */
    private int currentFragment;
    private ZoomLayout zoomLayout;

    public static SecurityWarningOutsideFragment newInstance(int rootWidth, int rootHeight) {
        Bundle args = new Bundle();
        SecurityWarningOutsideFragment fragment = new SecurityWarningOutsideFragment();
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

        View view = inflater.inflate(R.layout.security_warning_outside, container, false);
        zoneGroups = ApplicationService.securityService.getOutsides();

        zoomLayout = view.findViewById(R.id.zoomLayout);
        zoomLayout.setMaxZoom(3f);

        zoomLayout.setListner(new ZoomLayout.ZoomViewListener() {
            @Override
            public void onZoomStarted(float zoom, float zoomFocusX, float zoomFocusY) {
                Message message = new Message();
                message.what = 79;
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
        return view;
    }

    public void updateWarning() {
        if (currentWarningFragment == null) {
            return;
        }
        currentWarningFragment.updateWarningZone();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen starts again at the first outside view.
        currentFragment = 0;
        visibleFragment(currentFragment);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            if (currentWarningFragment != null) {
                currentWarningFragment.updateZone();
                currentWarningFragment.updateWarningZone();
            }
        }
    }

    /**
     * Steps forward. Past the end it wraps to the start only when there are exactly eight groups;
     * otherwise it undoes the step. With three groups at index 2, the index reaches 3, is set back
     * to 2 and nothing changes.
     */
    public void nextFragment() {
        if (zoneGroups.size() == 1) {
            return;
        }
        currentFragment++;
        if (currentFragment == zoneGroups.size()) {
            if (zoneGroups.size() == 8) {
                currentFragment = 0;
            } else {
                currentFragment--;
                return;
            }
        }
        visibleFragment(currentFragment);
    }

    /**
     * Mirror of nextFragment: below zero it wraps to the last group only for exactly eight groups,
     * and otherwise stays at 0.
     */
    public void previousFragment() {
        if (zoneGroups.size() == 1) {
            return;
        }
        currentFragment--;
        if (currentFragment < 0) {
            if (zoneGroups.size() == 8) {
                currentFragment = zoneGroups.size() - 1;
            } else {
                currentFragment++;
                return;
            }
        }
        visibleFragment(currentFragment);
    }

    /**
     * Builds a fresh page each time rather than reusing one; an out-of-range index or a null group
     * leaves the current page showing.
     */
    private void visibleFragment(int currentFragment) {
        if (currentFragment >= zoneGroups.size()) {
            return;
        }
        FragmentTransaction transaction =
                getActivity().getSupportFragmentManager().beginTransaction();
        ZoneGroup zoneGroup = zoneGroups.get(currentFragment);
        if (zoneGroup == null) {
            return;
        }
        currentWarningFragment =
                SecurityWarningFragment.newInstance(zoneGroup, rootWidth,
                        rootHeight);
        currentWarningFragment.updateZone();
        transaction.replace(R.id.fragmentOutside, currentWarningFragment);
        transaction.commit();
    }
}
