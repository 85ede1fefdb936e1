/*
 * Activity that builds its icon list once in onCreate from the app's assets and serves the grid
 * from that list. It closes itself after a pick or a cancel, and only a pick sends anything to
 * ApplicationService.contextFragmentHandler. The title and cancel labels come from the language
 * manager.
 */
package com.braverex.context.icon;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Icon picker of a scene: every ui/context/<name>.png asset that has a <name>_tap.png partner.
 * The chosen name goes to contextFragmentHandler as message 59.
 */
public class ContextIconContext extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.context_icon_context);
        TextView title = findViewById(R.id.title);
        TextView cancel = findViewById(R.id.cancel);
        GridView iconGridView = findViewById(R.id.iconGridView);
        title.setText(ApplicationService.languageManager.getValue("context_icon"));
        cancel.setText(ApplicationService.languageManager.getValue("cancel"));
        title.setTypeface(FontManager.textMediumFont);
        cancel.setTypeface(FontManager.textRegularFont);

        final ArrayList<String> icons = new ArrayList<>();
        try {
            // The names are copied into a list so that contains() can look up each file's _tap
            // partner.
            ArrayList<String> files = new ArrayList<>();
            for (String file : getAssets().list("ui/context")) {
                files.add(file);
            }
            for (String file : files) {
                String name = file.replace(".png", "");
                // For example, home.png with home_tap.png present adds home. home_tap.png itself
                // is skipped, as is a png without a partner and any file that is not a png. The
                // order follows the asset listing.
                if (file.endsWith(".png") && !name.endsWith("_tap") && files.contains(name + "_tap.png")) {
                    icons.add(name);
                }
            }
        } catch (IOException e) {
            // If listing fails, the icon list stays empty and the grid shows nothing.
            e.printStackTrace();
        }

        // Resource 0 is never inflated because getView is overridden. Recycled ImageViews are
        // reused, and each item's png is reopened on every call.
        iconGridView.setAdapter(new ArrayAdapter<String>(this, 0, icons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView != null ? (ImageView) convertView
                        : (ImageView) getLayoutInflater().inflate(R.layout.context_icon_item, parent, false);
                try (InputStream stream = getAssets().open("ui/context/" + icons.get(position) + ".png")) {
                    imageView.setImageDrawable(Drawable.createFromStream(stream, null));
                } catch (IOException e) {
                    // A png that cannot be opened shows the bundled default icon instead.
                    imageView.setImageResource(R.drawable.context_default);
                }
                return imageView;
            }
        });
        iconGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The icon name travels in obj, and the activity finishes right after sending,
                // without waiting for the handler.
                Message message = new Message();
                message.what = 59;
                message.obj = icons.get(position);
                ApplicationService.contextFragmentHandler.sendMessage(message);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
