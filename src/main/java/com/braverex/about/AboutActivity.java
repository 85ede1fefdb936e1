/*
 * Shows an about screen with localized texts, the app version, and two tappable rows that open a
 * local HTML file in a WebView overlay, with pinch-to-zoom for that WebView's text. onCreate runs
 * init, then setAction, then setActionZoom. The last two attach listeners to views that init looks
 * up, so that order must hold. A row tap opens the overlay and a tap on the dimmed background
 * closes it, while the up button tracks the scroll position from the touch listener. onResume
 * installs AboutHandler as the shared app handler so status messages reach this screen's status
 * bar.
 */
package com.braverex.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.BaseActivity;
import com.smarthome.main.R;
import com.smarthome.main.StatusBarView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

public class AboutActivity extends BaseActivity {
    /**
     * MODE takes one of these two values. STATE_ZOOM is set only after a second finger goes down
     * with the fingers more than 10 pixels apart.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_ZOOM = 1;
    /**
     * Bounds, in percent, checked against the WebSettings text zoom before each pinch step. The
     * check comes before scaling, so one step from 280 reaches 308 and one step from 130 drops to
     * 123.
     */
    private static final int MIN_FONT_SIZE = 130;
    private static final int MAX_FONT_SIZE = 280;

    private int MODE = STATE_NONE;
    /**
     * Finger spacing recorded at ACTION_POINTER_DOWN. Each zoom move divides the current spacing
     * by it to get the pinch ratio.
     */
    private float oldDistance = 1.0f;
    private float scaleZoom = 1.0f;

    private WebView webView;
    private WebSettings webSetting;

    private RelativeLayout statusBar;
    private StatusBarView statusBarView;

    private TextView introDocument, descriptionSystem, version, detailCompany, documentTitle;

    private RelativeLayout aboutLayout;
    private LinearLayout documentLayout;

    private RelativeLayout introductionLayout, descriptionLayout, webViewLayout;

    private ImageView background, upButton;
    private ImageView homeIcon;

    // Path to file
    private String pathFileIntroduction;
    /**
     * Both paths are read only by the row click listeners, and while a path is null its row
     * ignores taps.
     */
    private String pathFileDescription;

    /**
     * The fade-in is loaded again on each row tap and set on the overlay before the overlay
     * becomes visible.
     */
    private Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);

        init();
        setAction();
        setActionZoom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only on create, so the shared handler points back here
        // after another screen has replaced it.
        ApplicationService.appHandler = new AboutHandler();
    }

    private void init() {
        webView = (WebView) findViewById(R.id.webView);
        documentTitle = (TextView) findViewById(R.id.documentTitle);
        descriptionSystem = (TextView) findViewById(R.id.descriptionSystem);
        version = (TextView) findViewById(R.id.version);
        detailCompany = (TextView) findViewById(R.id.detailCompany);
        introDocument = (TextView) findViewById(R.id.introDocument);
        homeIcon = (ImageView) findViewById(R.id.homeIcon);
        background = (ImageView) findViewById(R.id.background);
        upButton = (ImageView) findViewById(R.id.upButton);

        introductionLayout = (RelativeLayout) findViewById(R.id.introductionLayout);
        webViewLayout = (RelativeLayout) findViewById(R.id.webViewLayout);
        descriptionLayout = (RelativeLayout) findViewById(R.id.descriptionLayout);

        aboutLayout = (RelativeLayout) findViewById(R.id.aboutLayout);
        documentLayout = (LinearLayout) findViewById(R.id.documentLayout);

        // The overlay, its dimmed backdrop and the up button start hidden and appear only after a
        // row tap or a scroll.
        webViewLayout.setVisibility(View.GONE);
        background.setVisibility(View.GONE);
        upButton.setVisibility(View.GONE);

        introDocument.setText(ApplicationService.languageManager
                .getValue("intro_document"));

        documentTitle.setText(ApplicationService.languageManager
                .getValue("about"));

        descriptionSystem.setText(ApplicationService.languageManager.getValue("description_document"));

        introDocument.setTypeface(FontManager.textRegularFont);
        descriptionSystem.setTypeface(FontManager.textRegularFont);
        version.setTypeface(FontManager.textRegularFont);
        detailCompany.setTypeface(FontManager.textRegularFont);
        documentTitle.setTypeface(FontManager.textMediumFont);

        webSetting = webView.getSettings();
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        // Pinch zoom starts from 180 percent, inside the 130 to 280 range the touch listener works
        // with.
        webSetting.setTextZoom(180);
        webSetting.setDefaultFontSize(180);

        statusBar = (RelativeLayout) findViewById(R.id.statusBar);
        statusBarView = new StatusBarView(getApplicationContext());
        statusBar.addView(statusBarView.getView());
        statusBarView.show();
        // Only the about panel is shown, and nothing here makes documentLayout visible again.
        documentLayout.setVisibility(View.GONE);
        aboutLayout.setVisibility(View.VISIBLE);

        // The localized template goes through String.format with Locale.US, so it needs a string
        // placeholder. If the package lookup fails, the version name is empty.
        String versionName = getAppVersion();
        String template = ApplicationService.languageManager.getValue("version");
        String output = String.format(Locale.US, template, versionName);
        version.setText(output);
    }

    private void setAction() {
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.vibrateSoundService.vibrate();
                finish();
            }
        });

        // Tapping the dimmed backdrop closes the overlay and drops the fade-in animation set on
        // it.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                background.setVisibility(View.GONE);
                webViewLayout.setVisibility(View.GONE);
                webViewLayout.clearAnimation();
            }
        });

        introductionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pathFileIntroduction == null) {
                    return;
                }
                // Visibility changes after setAnimation so that the fade-in runs as the overlay
                // appears.
                animation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.fadein);
                webViewLayout.setAnimation(animation);
                webViewLayout.setVisibility(View.VISIBLE);
                background.setVisibility(View.VISIBLE);

                File fileIntro = new File(pathFileIntroduction);
                webView.loadUrl("file://" + fileIntro.getPath());

            }
        });

        descriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pathFileDescription == null) {
                    return;
                }
                animation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.fadein);
                webViewLayout.setAnimation(animation);
                webViewLayout.setVisibility(View.VISIBLE);
                background.setVisibility(View.VISIBLE);

                File fileDescription = new File(pathFileDescription);
                webView.loadUrl("file://" + fileDescription.getPath());

            }
        });

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden here directly because scrollTo does not pass through the
                // touch listener that normally toggles it.
                webView.scrollTo(0, 0);
                upButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Pinch zoom changes the WebView text zoom in steps, up by 10 percent or down by 5 percent,
     * instead of following the fingers continuously.
     */
    private void setActionZoom() {
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(2);

                // Masking drops the pointer index bits so that second-finger down and up events
                // match their cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:

                        oldDistance = spacing(event);
                        // Zoom mode needs the fingers more than 10 pixels apart, which also keeps
                        // the later division away from a near-zero spacing.
                        if (oldDistance > 10f) {
                            MODE = STATE_ZOOM;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        MODE = STATE_NONE;
                        break;
                    case MotionEvent.ACTION_UP:
                        scaleZoom = 1.0f;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // On each move the up button follows the scroll: it is shown past 200
                        // pixels of vertical scroll and hidden at or below that.
                        if (webView.getScrollY() > 200) {
                            if (upButton.getVisibility() == View.GONE)
                                upButton.setVisibility(View.VISIBLE);
                        } else {
                            if (upButton.getVisibility() == View.VISIBLE)
                                upButton.setVisibility(View.GONE);
                        }
                        scaleZoom = 1.0f;
                        if (MODE == STATE_ZOOM) {
                            float newDistance = spacing(event);
                            // A ratio above 1 means the fingers spread apart, and a ratio below 1
                            // means they pinched in.
                            scaleZoom = newDistance / oldDistance;
                            // temp is the ratio in thousandths modulo 25, so the test below
                            // accepts only ratios within 0.0005 of a multiple of 0.025, and a
                            // pinch fires a step only now and then. Example: a spacing change from
                            // 200 to 240.06 pixels gives a ratio of 1.2003. 1200.3 mod 25 is 0.3,
                            // so the zoom goes from 180 to 198.
                            float temp = (scaleZoom * 1000) % 25;
                            // For growth, temp != 0 also rejects exact multiples, such as 1250 for
                            // a ratio of 1.25.
                            if ((temp > 24.5 || temp < 0.5)
                                    && webSetting.getTextZoom() <= MAX_FONT_SIZE
                                    && temp != 0 && scaleZoom > 1.0f) {
                                scaleZoom = 1.1f;
                                webSetting.setTextZoom((int) (scaleZoom * webSetting
                                        .getTextZoom()));
                            } else if ((temp > 24.5 || temp < 0.5)
                                    && scaleZoom < 1.0f) {
                                // Shrinking applies 0.95 only while the zoom is at least 130, and
                                // the int cast truncates the product, so 130 becomes 123.
                                if (webSetting.getTextZoom() >= MIN_FONT_SIZE) {
                                    scaleZoom = 0.95f;
                                    webSetting.setTextZoom((int) (scaleZoom * webSetting
                                            .getTextZoom()));
                                }

                            }
                        }
                        break;
                }
                // Returning false leaves the event to the WebView, so it still scrolls and handles
                // its own touches.
                return false;
            }
        };
        webView.setOnTouchListener(listener);
    }

    /**
     * Distance between the first two pointers, so (0,0) and (30,40) give 50. It is called only on
     * pointer-down and zoom moves, when a second pointer exists.
     */
    private float spacing(MotionEvent event) {

        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * get application version
     *
     * @return versionName
     */
    private String getAppVersion() {
        // Flag 0 asks for basic package info, which is enough to read versionName.
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name leaves the version text with nothing where the number goes.
            return "";
        }

    }

    /**
     * Receives messages sent to ApplicationService.appHandler once onResume has installed it. Only
     * what 1001 has an effect, which is to refresh the status bar's connection state.
     */
    private class AboutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    statusBarView.updateConnectState();
                    break;
                default:
                    break;
            }
        }
    }
}
