/*
 * Shows the shared server list in a full-screen grid and reports which entry the user picked. A
 * tap sends the position to ApplicationService.chooseServerAddDataHandler and closes the activity.
 * Pressing back sets RESULT_CANCELED.
 */
package com.smarthome.loading;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.braverex.findserver.ServerInformation;
import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

public class AddServerDataDialog extends AppCompatActivity {
    private TextView title;
    private GridView serverData;
    private AddServerDataAdapter serverDataAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive sticky mode hides the status and navigation bars. The layout flags lay out
        // content as if those bars were absent, so it does not shift when they briefly reappear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.server_data_dialog);

        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void init() {
        title = findViewById(androidx.media.R.id.title);
        serverData = findViewById(R.id.serverData);

        title.setTypeface(FontManager.textMediumFont);
        title.setText(ApplicationService.languageManager.getValue("loading_select_server"));

        // The adapter shows the app-wide ApplicationService list, so a grid position is also an
        // index into that list.
        ArrayList<ServerInformation> serverInformations = ApplicationService.serverInformations;
        serverDataAdapter = new AddServerDataAdapter(getApplicationContext(), serverInformations);
        serverData.setAdapter(serverDataAdapter);
        action();
    }

    private void action() {
        serverData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("ServerDataDialog", "Position " + position);
                // The message carries what 0 and the clicked grid position, autoboxed to an
                // Integer in obj. The receiving handler reads the choice from these two fields.
                Message message = new Message();
                message.what = 0;
                message.obj = position;
                ApplicationService.chooseServerAddDataHandler.sendMessage(message);
                finish();
            }
        });
    }
}
