/*
 * Shows either the active clients or the blacklisted ones in a grid, depending on the isActive
 * flag. init creates an empty list that is shared with ClientAdapter. updateUI refills that same
 * list from ApplicationService.clientService on every resume, then notifies the adapter and shows
 * an empty-state label when nothing is listed. Tapping a client vibrates and posts a message
 * carrying that client to ApplicationService.appHandler, which decides what follows.
 */
package com.braverex.clients;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.client.ClientItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ClientContentFragment extends Fragment {

    private GridView listClient;
    private ArrayList<ClientItem> clientItems;
    private ClientAdapter clientAdapter;
    private TextView statusClient;
    /**
     * Chooses both which list is loaded and the message code sent on tap; set by newInstance and
     * reread from the arguments in onCreateView.
     */
    private boolean isActive;

    /**
     * isActive is kept in the argument bundle so it survives fragment recreation.
     */
    public static ClientContentFragment newInstance(boolean isActive) {
        Bundle args = new Bundle();
        args.putBoolean("isActive", isActive);
        ClientContentFragment fragment = new ClientContentFragment();
        fragment.isActive = isActive;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_client, container, false);
        if (getArguments() != null)
            isActive = getArguments().getBoolean("isActive", isActive);
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    /**
     * Public so outside code can force a refresh. It returns early until init has created the
     * list, so calling it before the view exists does nothing.
     */
    public void updateUI() {
        if (clientItems == null)
            return;

        // The list is cleared and refilled in place because the adapter holds this same object;
        // assigning a new list would leave the adapter showing the old entries.
        clientItems.clear();
        if (isActive)
            clientItems.addAll(ApplicationService.clientService.getActiveClients());
        else clientItems.addAll(ApplicationService.clientService.getBlackListClients());

        if (clientAdapter != null)
            clientAdapter.notifyDataSetChanged();

        if (statusClient != null)
            statusClient.setVisibility(clientItems.size() == 0 ? View.VISIBLE : View.GONE);

    }

    private void init(View view) {
        listClient = view.findViewById(R.id.listClient);
        statusClient = view.findViewById(R.id.noDevice);
        statusClient.setText(ApplicationService.languageManager.getValue("client_access_no_device"));

        clientItems = new ArrayList<>();

        // Passes the same list that updateUI refills, along with the flag that picks the on/off
        // icons.
        clientAdapter = new ClientAdapter(getContext(), clientItems, isActive);
        listClient.setAdapter(clientAdapter);
        // Usable width is the screen width minus size_120.
        float widthContent = getContext().getResources().getDisplayMetrics().widthPixels
                - getResources().getDimensionPixelOffset(R.dimen.size_120);
        // The column count is that width divided by size_110, truncated: with a 1080 px screen,
        // size_120 = 120 px and size_110 = 110 px, (1080 − 120) / 110 = 8.7 gives 8 columns.
        int numberColumns = (int) (widthContent / getResources().getDimensionPixelOffset(R.dimen.size_110));
        listClient.setNumColumns(numberColumns);

        listClient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApplicationService.vibrateSoundService.vibrate();
                Message message = new Message();
                // 22: change access of an active client, 21: grant access to a blacklisted one
                if (isActive)
                    message.what = 22;
                else message.what = 21;

                // position indexes clientItems directly, which is valid because the adapter is
                // backed by this same list.
                message.obj = clientItems.get(position);

                ApplicationService.appHandler.sendMessage(message);
            }
        });
    }
}
