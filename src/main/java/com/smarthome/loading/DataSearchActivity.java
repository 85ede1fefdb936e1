/*
 * Fragment shown when no data was found, offering three choices: scan a QR code, search for
 * servers again, or load demo data. Reload and demo first remove this fragment, then post work to
 * ApplicationService.loadingHandler after 200 ms. init publishes a DataSearch handler in
 * ApplicationService.dataSearch, so other code can close this fragment by sending HIDE_ACTIVITY to
 * it.
 */
package com.smarthome.loading;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.findserver.ServerFinder;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.List;

public class DataSearchActivity extends Fragment {
    /**
     * Message code handled by DataSearch. Receiving it removes every DataSearchActivity from the
     * host activity.
     */
    public static final int HIDE_ACTIVITY = 1;
    private TextView title;
    private TextView textSearch;
    private TextView reloadText;
    private TextView QRText;
    private TextView sampleText;

    private ImageView reloadImage;
    private ImageView QRCodeImage;
    private ImageView sampleDataImage;

    private ServerFinder serverFinder;

    public static DataSearchActivity newInstance() {
        return new DataSearchActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_data_search, container, false);
        init(view);
        setAction();
        return view;
    }

    private void init(View view) {
        // Replaces the shared handler each time the view is created. The no-argument Handler binds
        // to the looper of the thread that builds it, which for onCreateView is the main thread,
        // so its backFragment call runs there.
        ApplicationService.dataSearch = new DataSearch();

        title = view.findViewById(R.id.titlePass);
        textSearch = view.findViewById(R.id.noSearchText);
        reloadImage = view.findViewById(R.id.reload);
        QRCodeImage = view.findViewById(R.id.QRCode);
        sampleDataImage = view.findViewById(R.id.sampleData);
        reloadText = view.findViewById(R.id.reloadText);
        QRText = view.findViewById(R.id.QRText);
        sampleText = view.findViewById(R.id.sampleText);

        title.setText(ApplicationService.languageManager.getValue("data_search"));
        textSearch.setText(ApplicationService.languageManager.getValue("no_data_search"));
        reloadText.setText(ApplicationService.languageManager.getValue("reload"));
        QRText.setText(ApplicationService.languageManager.getValue("scaner_qr"));
        sampleText.setText(ApplicationService.languageManager.getValue("demo"));
    }

    private void setAction() {
        QRCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), QRCodeScaner.class);
                startActivity(i);
            }
        });

        reloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFragment();
                // Runs 200 ms after the removal has been committed. Each tap starts a new
                // ServerFinder that reports to loadingHandler, then sends RELOAD to that same
                // handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        serverFinder = new ServerFinder(ApplicationService.loadingHandler);
                        serverFinder.start();
                        ApplicationService.loadingHandler.sendEmptyMessage(LoadingActivity.RELOAD);
                    }
                }, 200);

            }
        });

        sampleDataImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFragment();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only this path checks loadingHandler for null; when it is null, the demo
                        // request is dropped.
                        if (ApplicationService.loadingHandler != null)
                            ApplicationService.loadingHandler.sendEmptyMessage(LoadingActivity.SHOW_HOME_DEFAULT);
                    }
                }, 200);
            }
        });
    }

    /**
     * Removes every DataSearchActivity in the host's fragment manager, not just this instance, in
     * one transaction that uses the top-to-bottom enter and exit animations.
     */
    private void backFragment() {

        List<Fragment> fragmentList;
        FragmentTransaction enterFragmentTransaction;
        fragmentList = getActivity().getSupportFragmentManager().getFragments();
        enterFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        enterFragmentTransaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);

        for (Fragment fragment : fragmentList) {
            if (fragment instanceof DataSearchActivity)
                enterFragmentTransaction.remove(fragment);
        }
        // Allows the commit even after the activity has saved its state; the removal is then not
        // kept if that saved state is later restored.
        enterFragmentTransaction.commitAllowingStateLoss();
        Log.e("ChangePhoneNumber", "Exit 2: ");
    }

    /**
     * Handler published through ApplicationService.dataSearch. Only HIDE_ACTIVITY does anything;
     * other codes fall through the switch and are ignored.
     */
    private class DataSearch extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HIDE_ACTIVITY:
                    backFragment();
                    break;
            }
        }
    }
}
