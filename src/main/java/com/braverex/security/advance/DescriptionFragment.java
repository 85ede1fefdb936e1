/*
 * Shows the security guide, an HTML page bundled with the app, in a WebView under a translated
 * title and a back button. onCreateView binds and configures the views, loads the page and then
 * attaches listeners. The back button reaches the rest of the app only through two messages posted
 * to the shared app handler.
 */
package com.braverex.security.advance;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.io.File;

public class DescriptionFragment extends Fragment {
    private WebView webView;
    private TextView title;
    private RelativeLayout titleLayout;
    private TextView backButton;
    private WebSettings webSetting;
    private File file;
    private String pathFileDescription;
    private LinearLayout mainLayout;
    private boolean isTitleLayoutShow = true;


    public static DescriptionFragment newInstance() {
        DescriptionFragment fragment = new DescriptionFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.description_fragment, container, false);
        init(view);
        readHTMLFile();
        setAction();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View view) {
        title = view.findViewById(R.id.title);
        webView = view.findViewById(R.id.webView);
        titleLayout = view.findViewById(R.id.titleLayout);
        backButton = view.findViewById(R.id.backButton);
        mainLayout = view.findViewById(R.id.mainLayout);

        title.setText(ApplicationService.languageManager.getValue("security_description"));
        backButton.setText(ApplicationService.languageManager.getValue("complete"));
        title.setTypeface(FontManager.textMediumFont);
        backButton.setTypeface(FontManager.textRegularFont);
        // Overview mode with a wide viewport fits the page to the WebView width, and a text zoom
        // of 180 draws text at 180 percent.
        webSetting = webView.getSettings();
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setTextZoom(180);
        webSetting.setDefaultFontSize(180);
    }


    private void setAction() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 1 goes at once and message 2 follows 300 ms later, so the handler gets
                // them in that order.
                ApplicationService.appHandler.sendEmptyMessage(1);
                ApplicationService.appHandler.sendEmptyMessageDelayed(2, 300L);
            }
        });
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the main layout are only logged.
                Log.e("Tutorial", "Click");
            }
        });
    }

    private void readHTMLFile() {
        // The page is loaded only when homeFolder is set, though the path below does not use it.
        if (ApplicationService.homeFolder != null) {
            pathFileDescription = "android_asset/home/tutorial/security/security_guide.html";
            file = new File(pathFileDescription);
            webView.loadUrl("file:///" + file.getPath());
        }
    }
}
