/*
 * Lists the AI boxes known to the AI security service and lets the user open one. Tapping a row
 * points the shared VolleyManager.SERVER_HOST at that box's IP and port. It then places
 * CameraAIMainFragment for the box in the cameraAIScreen container, so later requests built from
 * SERVER_HOST reach that box. The back button puts AdvanceFragment into securityAdvanceFrame.
 * initView must run before setAction because the listeners attach to views that initView looks up.
 */
package com.braverex.security.aiview.aibox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.security.advance.AdvanceFragment;
import com.braverex.security.aiview.main.CameraAIMainFragment;
import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.aisecurity.AIBox;
import com.smarthome.main.R;

public class AIBoxFragment extends Fragment {
    private ImageView backButton;
    private TextView title;
    private ListView listView;


    public static AIBoxFragment newInstance() {

        Bundle args = new Bundle();
        AIBoxFragment fragment = new AIBoxFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aibox_fragment, container, false);
        initView(view);
        setAction();
        return view;
    }

    private void initView(View view) {
        title = view.findViewById(R.id.title);
        backButton = view.findViewById(R.id.backButton);
        listView = view.findViewById(R.id.listView);
        title.setTypeface(FontManager.textMediumFont);
        title.setText("AI box");
        // The adapter keeps the list returned here, while a tap fetches the box again through
        // getAiBoxes().get(i), so both depend on the service returning the boxes in the same
        // order.
        AIBoxItemAdapter boxItemAdapter = new AIBoxItemAdapter(getActivity(), ApplicationService.aiSecurityService.getAiBoxes());
        listView.setAdapter(boxItemAdapter);
    }

    private void setAction() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                fragmentTransaction.replace(R.id.securityAdvanceFrame, AdvanceFragment.newInstance());
                fragmentTransaction.commit();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AIBox box = ApplicationService.aiSecurityService.getAiBoxes().get(i);
                // Point all further requests at the selected box
                VolleyManager.SERVER_HOST = "http://" + box.getIp() + ":" + box.getPort();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                // A box opens in the cameraAIScreen container, not in securityAdvanceFrame, which
                // the back button uses.
                fragmentTransaction.replace(R.id.cameraAIScreen, CameraAIMainFragment.newInstance(box));
                fragmentTransaction.commit();
            }
        });
    }
}
