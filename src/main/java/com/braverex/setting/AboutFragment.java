/*
 * Shows the settings "About" screen: the app version, a switch for update notifications, and two
 * rows that lead to calling a support number. Labels come from the shared language manager, and
 * the switch reads and writes a preference through ApplicationService. On devices with telephony,
 * a Handler is placed in ApplicationService.callHandler; a message whose obj is a phone number
 * starts a call, asking for CALL_PHONE first if needed. The number is kept in phoneNumber so the
 * permission result can place the call later. The handler is taken out of the shared slot when the
 * view is destroyed.
 */
package com.braverex.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

public class AboutFragment extends Fragment {

  /**
   * Extra key under which the number to call is passed to CallHotlineActionSheet.
   */
  public static final String SUPPORT_PHONE = "SUPPORT_PHONE";
  private TextView title;
  private TextView version;
  private String phoneNumber;
  private SwitchButton notifyUpdateSwitch;
  private TextView notifyUpdateTitle;
  private TextView versionTitle;
  private TextView phoneSupport;
  private TextView phoneSupportTitle;
  private TextView hotlinePhoneNumber;
  private TextView hotlineTitle;
  private RelativeLayout hotlineLayout;
  private RelativeLayout contactCenterLayout;
  private CompoundButton.OnCheckedChangeListener
      notifyUpdateSwitchOnCheckedChangeListener;
  /**
   * The same instance is published in ApplicationService.callHandler, so code elsewhere can post
   * call requests to this fragment.
   */
  private Handler callHandler;


  public AboutFragment() {

  }

  public static AboutFragment newInstance() {
    AboutFragment fragment = new AboutFragment();
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.about_fragment, container, false);

    init(view);
    // The switch defaults to on when the preference has never been saved; setAction is called
    // afterwards, so setting the initial state does not write the preference back.
    notifyUpdateSwitch
        .setChecked(ApplicationService.preferences.getBoolean(
            "ENABLE_NOTIFY_UPDATE", true));

    setAction();

    // Kiểm tra phần cứng có hỗ trợ điện thoại không
    PackageManager packageManager = getContext().getPackageManager();
    if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
      setActionHasTelephony();
    } else {
      // Without telephony no call handlers or click listeners are installed, and the numbers are
      // only greyed out.
      phoneSupport.setTextColor(getResources().getColor(R.color.text_gray_color));
      hotlinePhoneNumber.setTextColor(getResources().getColor(R.color.text_gray_color));
    }

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroyView() {
    if (callHandler != null) {
      callHandler.removeCallbacksAndMessages(null);
      // The shared slot is cleared only if it still holds this fragment's handler, so a handler
      // registered by another instance is left in place.
      if (ApplicationService.callHandler == callHandler) {
        ApplicationService.callHandler = null;
      }
      callHandler = null;
    }
    super.onDestroyView();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Log.e("AAAAAAAAA About", "Cấp quyền: " + requestCode);
    // Code 2 matches the request made in the call handler; a grant dials the number stored in
    // phoneNumber when the request was made.
    switch (requestCode) {
      case 2:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          Log.e("AAAAAAAAA", "Grand CALL.....");
          Intent intent = new Intent(Intent.ACTION_CALL);
          intent.setData(Uri.parse("tel:" + phoneNumber));
          startActivity(intent);
        } else {
          Log.e("AAAAAAAAA", "Denied CALL.....");
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  private void init(View view) {

    // Resets three animation flags kept in ApplicationService each time this screen's view is
    // built.
    ApplicationService.isDisplayAnnimationSetting = false;
    ApplicationService.isAdvanceAnnimationSetting = false;
    ApplicationService.isEffectAnnimationSetting = false;

    title = (TextView) view.findViewById(R.id.title);
    version = (TextView) view.findViewById(R.id.version);
    versionTitle = (TextView) view.findViewById(R.id.versionTitle);
    notifyUpdateTitle = (TextView) view.findViewById(R.id.notifyUpdateTitle);
    notifyUpdateSwitch = (SwitchButton) view.findViewById(R.id.notifyUpdateSwitch);
    phoneSupport = (TextView) view.findViewById(R.id.phoneSupport);
    hotlinePhoneNumber = (TextView) view.findViewById(R.id.hotlinePhoneNumber);
    hotlineTitle = (TextView) view.findViewById(R.id.hotlineTitle);
    phoneSupportTitle = (TextView) view.findViewById(R.id.phoneSupportTitle);
    hotlineLayout = (RelativeLayout) view.findViewById(R.id.hotlineLayout);
    contactCenterLayout = (RelativeLayout) view.findViewById(R.id.contactCenterLayout);

    title.setText(ApplicationService.languageManager.getValue("about"));
    phoneSupport.setText(ApplicationService.languageManager.getValue(
        "support_phone_setting"));
    hotlinePhoneNumber.setText(ApplicationService.languageManager.getValue(
        "hotline_setting"));
    hotlineTitle
        .setText(ApplicationService.languageManager.getValue("hotline_title_setting"));
    phoneSupportTitle.setText(ApplicationService.languageManager
        .getValue("support_phone_title_setting"));
    versionTitle.setText(ApplicationService.languageManager
        .getValue("version"));
    notifyUpdateTitle.setText(ApplicationService.languageManager
        .getValue("software_update_title"));

    version.setText(getAppVersion());

    version.setTypeface(FontManager.textRegularFont);
    title.setTypeface(FontManager.textMediumFont);
    versionTitle.setTypeface(FontManager.textRegularFont);

    phoneSupport.setTypeface(FontManager.textRegularFont);
    hotlinePhoneNumber.setTypeface(FontManager.textRegularFont);
  }

  private void setAction() {
    notifyUpdateSwitchOnCheckedChangeListener =
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView,
              boolean isChecked) {
            // apply() saves the preference asynchronously.
            ApplicationService.editor.putBoolean(
                "ENABLE_NOTIFY_UPDATE", isChecked);
            ApplicationService.editor.apply();
            Log.e("AAAAAAAAAA", "isChecked: " + isChecked);
          }
        };
    notifyUpdateSwitch
        .setOnCheckedChangeListener(notifyUpdateSwitchOnCheckedChangeListener);

  }

  private void setActionHasTelephony() {
    // Messages must carry the number as a String in obj; any other type fails the cast.
    ApplicationService.callHandler = callHandler = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
        super.handleMessage(msg);
        // Stored before the permission check so onRequestPermissionsResult can reuse it once the
        // user answers.
        phoneNumber = (String) msg.obj;
        // Gọi đến số điện thoại
        Intent callPhoneNumber = new Intent(Intent.ACTION_CALL);
        callPhoneNumber.setData(Uri.parse("tel:" + phoneNumber));
        if(ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
          startActivity(callPhoneNumber);
        } else {
          requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                  2);
        }
      }
    };

    // Both rows open the same action sheet and pass only the localized number text as the
    // SUPPORT_PHONE extra.
    hotlineLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent callPhoneNumberDialog = new Intent(getActivity(), CallHotlineActionSheet.class);
        callPhoneNumberDialog.putExtra(SUPPORT_PHONE, ApplicationService.languageManager
                .getValue("hotline_setting"));
        callPhoneNumberDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callPhoneNumberDialog);
      }
    });

    contactCenterLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent callPhoneNumberDialog = new Intent(getActivity(), CallHotlineActionSheet.class);
        callPhoneNumberDialog.putExtra(SUPPORT_PHONE, ApplicationService.languageManager
                .getValue("support_phone_setting"));
        callPhoneNumberDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callPhoneNumberDialog);
      }
    });
  }

  private String getAppVersion() {
    try {
      // Reads versionName from this app's package info; if the package lookup fails, the screen
      // shows an empty version string.
      PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(
          getActivity().getPackageName(), 0);
      return pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return "";
  }
}
