package com.braverex.setting;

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

public class TutorialVoiceCommandFragment extends Fragment {
    private TextView title;// Khởi tạo TextView: title --> Tiêu đề.
    private TextView backButton; // Khởi tạo TextView: backButton --> NÚt trở về
    private RelativeLayout titleLayout;// Khởi tạo RelativeLayout: titleLayout --> Dàn bố cục của tiêu đề.

    private WebSettings webSetting;// Khỏi tạo WebSettings: webSetting --> Cài đặt của webView
    private WebView webView;// Khởi tạo WebView: webView --> Hiển thị nội dung hướng dẫn
    private LinearLayout mainLayout;// Khởi tạo LinearLayout: mainLayout --> Dàn bố cục chính.
    private String pathFileDescription;
    private boolean isTitleLayoutShow = true;
    private File file;//Khởi tạo file: sủ dụng chứa một đối tượng

    public static TutorialVoiceCommandFragment newInstance() {
        return new TutorialVoiceCommandFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutorial_voice_command_fragment, container, false);
        init(view);
        readHTMLFile();

        //set action
        setAction();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View view) {
        title = view.findViewById(R.id.title);//title --> tiêu đề
        webView = view.findViewById(R.id.webView);
        titleLayout = view.findViewById(R.id.titleLayout);
        backButton = view.findViewById(R.id.backButton);
        mainLayout = view.findViewById(R.id.mainLayout);

        title.setText(ApplicationService.languageManager.getValue("voice_command_guide"));//title --> tiêu đề
        backButton.setText(ApplicationService.languageManager.getValue("complete"));// backButton --> nút trở về

        title.setTypeface(FontManager.textMediumFont);// title --> tiêu đề
        backButton.setTypeface(FontManager.textRegularFont);//backButton --> Nút back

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
                ApplicationService.appHandler.sendEmptyMessage(1);
                ApplicationService.appHandler.sendEmptyMessageDelayed(2, 300);
            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Tutorial", "Click");
            }
        });
    }

    private void readHTMLFile() {
        if (ApplicationService.homeFolder != null) {
            pathFileDescription = "android_asset/home/tutorial/voicecommand/tutorial_voice_command.htm";

            file = new File(pathFileDescription);
            webView.loadUrl("file:///" + file.getPath());
        }
    }
}
