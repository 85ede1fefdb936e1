/*
 * Shows a full-screen activity with a localized searching message and an animated spinner while a
 * music server search runs. onCreate empties the shared MusicServerManager list, starts the
 * spinner's frame animation, then starts the MusicServerThread singleton and attaches this
 * activity to it. The thread finishes this activity when its search ends.
 */
package com.braverex.musicv2.ssdp;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

public class LoadingDialog extends Activity {

    private TextView loadingText;
    private ImageView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(5894);
        setContentView(R.layout.loading_ssdp_dialog);
        loadingText = findViewById(R.id.loadingText);
        loading = findViewById(R.id.loading);

        loadingText.setText(ApplicationService.languageManager.getValue("search_server_music"));

        loadingText.setTypeface(FontManager.textRegularFont);

        // Emptied before the search starts, so entries from an earlier search do not remain.
        MusicServerManager.getMusicServerManager().clearData();

        // The cast requires the layout's image drawable to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) loading.getDrawable();
        animationDrawable.start();

        MusicServerThread.getMusicServerThread().start();
        MusicServerThread.getMusicServerThread().setLoadingDialog(this);
    }
}
