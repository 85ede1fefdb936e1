/*
 * Shows a bundled HTML page in a WebView with an accept button, and publishes a handler that
 * records acceptance and asks for runtime permissions. onCreateView inflates the layout, init
 * wires the views and stores a RuleHandler in the static ApplicationService.ruleHandler, and
 * setAction attaches the accept click. The preference write and permission request happen only
 * when a message with what 1 reaches that shared handler.
 */
package com.braverex.rules;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

public class RulesFragment extends Fragment {
    private WebView rulesWebView;
    private TextView acceptTextView;
    private TextView logo;
    private RelativeLayout acceptLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rules_fragment,container,false);
        init(view);
        // init must run first, because setAction uses acceptTextView, which init looks up.
        setAction();
        return view;
    }

    private void setAction() {
        acceptTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent confirmDialog = new Intent(getContext(), ConfirmDialog.class);
                // The number 574 is handed to ConfirmDialog under MESSAGE_POPUP. This click does
                // nothing more, so acceptance is recorded only through RuleHandler.
                confirmDialog.putExtra("MESSAGE_POPUP", 574);
                confirmDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(confirmDialog);
            }
        });
    }

    private void init(View view) {
         // The no-argument Handler binds to the calling thread's Looper, and onCreateView runs on
         // the main thread, so handleMessage runs there too. Each newly created view replaces the
         // handler held in the static field.
         ApplicationService.ruleHandler = new RuleHandler();
        rulesWebView = (WebView) view.findViewById(R.id.web_view);
        acceptTextView = (TextView) view.findViewById(R.id.acceptTextView);
        acceptLayout = (RelativeLayout) view.findViewById(R.id.acceptLayout);
        logo = (TextView)view.findViewById(R.id.logo);
        logo.setTypeface(FontManager.textBoldFont);
        rulesWebView.setWebViewClient(new WebViewClient());
        rulesWebView.loadUrl("file:///android_asset/dieukhoan.html");
        rulesWebView.getSettings().setJavaScriptEnabled(true);
    }

    public static RulesFragment newInstance(){
        return new RulesFragment();
    }

    private class RuleHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // For what 1, RuleStation is stored as true and committed before the permission
                // dialog appears. Any other what is ignored. Request code 1 identifies the answer
                // in the activity's onRequestPermissionsResult.
                ApplicationService.rulesEditor.putBoolean("RuleStation", true);
                ApplicationService.rulesEditor.commit();
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.INTERNET,
                        Manifest.permission.VIBRATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.GET_TASKS,
                }, 1);
            }
        }
    }
}
