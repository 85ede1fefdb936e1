package com.smarthome.loading;

import android.content.Intent;
import android.os.Bundle;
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

/**
 * Activity used as a picker. A tap returns the grid position in the extra "POSITION" with
 * RESULT_OK.
 */
public class ServerDataDialog extends AppCompatActivity {
    private GridView serverData;
    private ServerDataAdapter serverDataAdapter;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Immersive sticky full screen: the status and navigation bars stay hidden and reappear
        // only briefly on a swipe.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


        setContentView(R.layout.server_data_dialog);

        init();
        action();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void init() {
        title = (TextView) findViewById(R.id.title);
        serverData = (GridView) findViewById(R.id.serverData);

        title.setTypeface(FontManager.textMediumFont);

        title.setText(ApplicationService.languageManager.getValue("loading_select_server"));


        ArrayList<ServerInformation> serverInformations = ApplicationService.serverInformations;
        // The adapter holds the shared ApplicationService.serverInformations list itself, so a
        // clicked position indexes that same list.
        serverDataAdapter = new ServerDataAdapter(getApplicationContext(), serverInformations);
        serverData.setAdapter(serverDataAdapter);

    }

    private void action() {
        serverData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // click item trong gridView
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // The position is an index into ApplicationService.serverInformations and is read
                // back under the key "POSITION".
                intent.putExtra("POSITION", i);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
