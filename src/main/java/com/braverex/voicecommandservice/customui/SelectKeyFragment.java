/*
 * Lets the user choose a voice key from the shared ApplicationService.keyItems list. Tapping a row
 * marks it as the only selected item and speaks its name. It also stores its model under the
 * "keyvoice" preference and, when voice is enabled, passes the model to WorkingService. The
 * service is bound in onResume and unbound in onPause; when it connects, its current model is
 * applied again through setModel. TextToSpeech is created with the view and shut down in
 * onDestroyView. Back replaces this fragment with ActiveVoiceCommandFragment in the pickerFragment
 * container.
 */
package com.braverex.voicecommandservice.customui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.setting.ActiveVoiceCommandFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.voicecommandservice.WorkingService;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Locale;

import javax.xml.transform.TransformerException;

public class SelectKeyFragment extends Fragment {

    private TextView title;
    private RelativeLayout backButton;

    private ListView keyListView;

    private KeyItemAdapter keyItemAdapter;
    private ArrayList<KeyItem> keyItems;
    private TextToSpeech textToSpeech;
    private boolean isChecked = false;
    private WorkingService workingService;
    private ServiceConnection serviceConnection;
    private String currentModel;
    /**
     * Holds the result of bindService, so onPause unbinds only a binding that actually succeeded.
     */
    private boolean isBound;

    public SelectKeyFragment() {

    }

    public static SelectKeyFragment newInstance() {
        SelectKeyFragment fragment = new SelectKeyFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_key_fragment, container, false);
        init(view);

        // Created before setAction wires the row clicks that call speak.
        initTextToSpeech();
        setAction();
        title.setTypeface(FontManager.textMediumFont);
        title.setText(ApplicationService.languageManager.getValue("select_key"));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        connectService();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isBound) {
            getContext().unbindService(serviceConnection);
            isBound = false;
            // Cleared so that setModel skips the service call while unbound.
            workingService = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            // Set to null after shutdown so the engine is released only once.
            textToSpeech = null;
        }
    }

    private void initTextToSpeech() {
        textToSpeech = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The language is forced to Locale.US only after a successful init. It does not
                // follow the app's language setting.
                if(status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage( Locale.US );
                }
            }
        });
    }

    private void init(View view) {
        ApplicationService.isAdvanceAnnimationSetting = true;
        title = view.findViewById(R.id.title);
        backButton = view.findViewById(R.id.backButton);
        keyListView = view.findViewById(R.id.keyListView);

        // The adapter shares this list instance, so selection flags changed here are stored on
        // ApplicationService's objects.
        keyItems = ApplicationService.keyItems;

        keyItemAdapter = new KeyItemAdapter(getContext(), R.layout.key_item_adapter, keyItems );
        keyListView.setAdapter(keyItemAdapter);
    }

    private void setAction() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                fragmentTransaction.replace(R.id.pickerFragment, ActiveVoiceCommandFragment.newInstance(), "FONT_PICKER");
                fragmentTransaction.commit();
            }
        });

        keyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                KeyItem item = keyItems.get(position);
                // Every flag is cleared before the tapped item is set, so exactly one item ends up
                // selected.
                for (KeyItem keyItem: keyItems) {
                    keyItem.setSelect(false);
                }

                // QUEUE_FLUSH drops any utterance still playing, so quick taps speak only the
                // latest name.
                textToSpeech.speak(item.getKeyName(), TextToSpeech.QUEUE_FLUSH, null);
                item.setSelect(true);
                ApplicationService.editor.putString("keyvoice", item.getModel());
                ApplicationService.editor.apply();

                setModel(item.getModel());

                keyItemAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A new connection is created on each resume and replaces the field, which is the one onPause
     * passes to unbindService.
     */
    private void connectService() {
        Intent intent = new Intent(getContext(), WorkingService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                WorkingService.WorkingServiceBinder binder = (WorkingService.WorkingServiceBinder) iBinder;
                workingService = binder.getWorkingService();
                // If the service reports null, nothing is applied and currentModel stays null.
                currentModel = workingService.getModel();

                if (currentModel != null) {
                    // Writes the service's model to "keyvoice" and, when voice is on, sends it
                    // straight back to the service.
                    setModel(currentModel);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // isBound is not reset here, so onPause still unbinds after an unexpected
                // disconnect.
                workingService = null;
            }
        };
        isBound = getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The model goes to the service only when the "isVoice" preference is true, the service is
     * connected and the model is not null. The preference write at the end always happens, and for
     * a null model putString behaves like remove.
     */
    private void setModel(String model) {
        boolean isVoice = ApplicationService.preferences.getBoolean("isVoice", false);
        if (isVoice) {
            if (workingService != null && model != null) {
                try {
                    currentModel = model;

                    workingService.setModel(model);
                    Log.e("SelectKeyFragment", "setModel: " + model );
                } catch (InterruptedException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        }

        ApplicationService.editor.putString("keyvoice", model);
        ApplicationService.editor.apply();
    }

    private void finish() {
        ApplicationService.appHandler.sendEmptyMessage( 68 );
        Message message = new Message();

        ApplicationService.appHandler.sendMessage( message );
    }
}
