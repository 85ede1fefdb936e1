/*
 * Lets the user turn security on or off for each zone. onCreateView reads the zones from
 * securityManager and shows either the list or a no-zones message. It sizes the ListView to hold
 * every row, and a tap toggles a zone by flipping its flag and sending the new state to
 * securityManager. The back button replaces this screen with a new SecurityMainFragment, whose
 * warnings are built from securityManager again.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.security.SecurityZoneItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ZoneFragment extends Fragment {
    private TextView title;
    private TextView nonData;
    private ImageView backButton;
    private LinearLayout dataViewLayout;
    private LinearLayout nonDataLayout;
    private ListView listZone;
    private ZoneAdapter zoneAdapter;
    /**
     * The same list object that ZoneAdapter renders, so flags flipped here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<SecurityZoneItem> securityZoneItems;

    public static ZoneFragment newInstance() {
        Bundle args = new Bundle();
        ZoneFragment fragment = new ZoneFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zone_fragment, container, false);
        title = (TextView) view.findViewById(androidx.media.R.id.title);
        backButton = (ImageView) view.findViewById(R.id.backButton);
        listZone = (ListView) view.findViewById(R.id.listZone);
        dataViewLayout = (LinearLayout) view.findViewById(R.id.dataViewLayout);
        nonDataLayout = (LinearLayout) view.findViewById(R.id.nonDataLayout);
        nonData = (TextView)view.findViewById(R.id.nonData);

        title.setTypeface(FontManager.textMediumFont);
        nonData.setTypeface(FontManager.textRegularFont);
        nonData.setText(ApplicationService.languageManager.getValue("non_zone"));

        title.setText(ApplicationService.languageManager.getValue("security_select_zone"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                // A new SecurityMainFragment is built rather than popped, so its warnings are
                // recomputed from current zone state.
                transaction.replace(R.id.securityAdvanceFrame, SecurityMainFragment.newInstance());
                transaction.commit();
            }
        });

        securityZoneItems = ApplicationService.securityManager.getIsSecurityZones();
        // With no zones, the list area is hidden and the non_zone text is shown.
        if (securityZoneItems.size() == 0) {
            dataViewLayout.setVisibility(View.GONE);
            nonDataLayout.setVisibility(View.VISIBLE);
        } else {
            dataViewLayout.setVisibility(View.VISIBLE);
            nonDataLayout.setVisibility(View.GONE);
        }
        zoneAdapter = new ZoneAdapter(getActivity(), R.layout.security_zone_item, securityZoneItems);
        listZone.setAdapter(zoneAdapter);

        // Size the list to fit every zone row without scrolling
        View item = View.inflate(getContext(), R.layout.security_zone_item, null);
        // measure(0, 0) passes an UNSPECIFIED spec of size 0, so the row reports its natural
        // height.
        item.measure(0, 0);
        ViewGroup.LayoutParams layoutParams = listZone.getLayoutParams();
        // Example: rows measuring 120 px with 4 zones give a 480 px list; 0 zones give height 0.
        layoutParams.height = item.getMeasuredHeight() * (securityZoneItems.size() );
        listZone.setLayoutParams(layoutParams);

        listZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
                SecurityZoneItem item = securityZoneItems.get(position);
                String zoneID = item.getZoneID();
                // An enabled zone is turned off (0) and a disabled one on (1). The local flag is
                // set as well, so the redraw below shows the new state.
                if (item.isEnable()) {
                    item.setEnable(false);
                    ApplicationService.securityManager.enableZoneSecurity(zoneID, 0);
                } else {
                    item.setEnable(true);
                    ApplicationService.securityManager.enableZoneSecurity(zoneID, 1);
                }
                // Redraws the rows so the check icon follows the flipped flag.
                zoneAdapter.notifyDataSetChanged();
            }
        });

        return view;
    }


}
