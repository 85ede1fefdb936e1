/*
 * Shows the zones reported by the security manager as a list in which tapping a row toggles
 * monitoring for that zone. onCreateView binds the views, sets fonts and localized texts, and
 * loads the zones. It then switches between the list and an empty-state layout, sizes the list to
 * its row count and attaches ZoneSecurityAdapter. A tap flips the item's selected flag, sends the
 * new state to the security manager and redraws the list from the same item objects. The back
 * button swaps MonitorSettingFragment into the securityAdvanceFrame container.
 */
package com.braverex.security.advance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.security.SecurityZoneItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ZoneSettingFragment extends Fragment {
    private TextView title;
    private ImageView backButton;
    private ListView listZone;
    private ArrayList<SecurityZoneItem> securityZoneItems;
    private ZoneSecurityAdapter zoneSecurityAdapter;
    private RelativeLayout dataViewLayout;
    private LinearLayout nonDataLayout;
    private TextView nonData;

    /**
     * The arguments Bundle stays empty because the zones are fetched from the security manager
     * each time onCreateView builds the view.
     */
    public static ZoneSettingFragment newInstance() {
        Bundle args = new Bundle();
        ZoneSettingFragment fragment = new ZoneSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zone_setting, container, false);
        title = view.findViewById(R.id.title);
        backButton = view.findViewById(R.id.backButton);
        listZone = view.findViewById(R.id.listZone);
        dataViewLayout = view.findViewById(R.id.dataViewLayout);
        nonDataLayout = view.findViewById(R.id.nonDataLayout);
        nonData = view.findViewById(R.id.nonData);

        title.setTypeface(FontManager.textMediumFont);
        nonData.setTypeface(FontManager.textRegularFont);

        nonData.setText(ApplicationService.languageManager.getValue("non_zone"));
        title.setText(ApplicationService.languageManager.getValue("monitor_select_zone"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previous screen is replaced with a new MonitorSettingFragment instead of
                // being popped; the enter-from-left animation makes this look like a return.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                fragmentTransaction.replace(R.id.securityAdvanceFrame, MonitorSettingFragment.newInstance());
                fragmentTransaction.commit();
            }
        });

        securityZoneItems = ApplicationService.securityManager.getSecurityZones();

        // With zero zones only the empty-state layout with the non_zone text is visible; the code
        // below still sizes the list, to a height of 0, and gives it an adapter.
        if (securityZoneItems.size() == 0) {
            dataViewLayout.setVisibility(View.GONE);
            nonDataLayout.setVisibility(View.VISIBLE);
        } else {
            dataViewLayout.setVisibility(View.VISIBLE);
            nonDataLayout.setVisibility(View.GONE);
        }

        // Size the list so that all zone rows fit without scrolling
        View itemView = View.inflate(getActivity(), R.layout.security_zone_item, null);
        // measure(0, 0) passes UNSPECIFIED for both sides, so the unbound row reports its natural
        // height; for example a 48 px row and 5 zones give a list 240 px tall.
        itemView.measure(0, 0);
        ViewGroup.LayoutParams layoutParams = listZone.getLayoutParams();
        layoutParams.height = itemView.getMeasuredHeight() * securityZoneItems.size();
        listZone.setLayoutParams(layoutParams);


        zoneSecurityAdapter = new ZoneSecurityAdapter(getActivity(), R.layout.security_zone_item, securityZoneItems);
        listZone.setAdapter(zoneSecurityAdapter);

        listZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The index points into the same list the adapter shows, so the item changed here
                // is the one whose icon updates after notifyDataSetChanged.
                SecurityZoneItem selectItem = securityZoneItems.get(i);
                String zoneID = selectItem.getZoneID();
                // The item's flag is flipped locally and the manager gets the new state for that
                // zone ID, 0 to stop and 1 to start monitoring.
                if (selectItem.isSelected()) {
                    selectItem.setSelected(false);
                    ApplicationService.securityManager.enableZoneMonitor(zoneID, 0);
                } else {
                    selectItem.setSelected(true);
                    ApplicationService.securityManager.enableZoneMonitor(zoneID, 1);
                }
                zoneSecurityAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }
}
