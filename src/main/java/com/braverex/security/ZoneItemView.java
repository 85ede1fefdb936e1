/*
 * Draws one security zone as a tappable image placed at the zone's own coordinates, with a warning
 * box and a camera icon positioned around it. The owner calls updateSecurity to refresh it, which
 * reads the zone's warning value from the shared security manager. With no warning it shows the
 * motion state and the enabled or disabled look; otherwise it shows a warning icon, the warning
 * time as HH:mm and a blinking animation. The zone is looked up once by id and cached in
 * securityZone, which getWarningValue and getMotionValue share. Tapping the image records the
 * warning value, tells the fragment which zone was chosen and may post a message to the
 * application handler.
 */
package com.braverex.security;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.security.SecurityZone;
import com.braverex.sync.interfaces.security.ZoneItem;
import com.smarthome.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ZoneItemView extends RelativeLayout {
    private View view;
    private ZoneItem zoneItem;
    private Context context;
    private ImageView zoneImage;
    private RelativeLayout warningLayout;
    private ImageView openingIcon;
    private ImageView gasIcon;
    private ImageView smokeIcon;
    private ImageView motionIcon;
    private TextView warningTitle;
    private Animation animationBlink;
    private ImageView cameraIcon;
    private RelativeLayout relativeLayoutIconCamera;
    private SecurityWarningFragment securityWarningFragment;
    private static final int NO_WARNING = 0;
    private static final int MOTION = 1;
    private static final int GAS = 2;
    private static final int OPENING = 3;
    private static final int SMOKE = 4;
    /**
     * Twelve hours in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000.
     */
    private static final int TIME_OUT = 12 * 60 * 60 * 1000;
    private SecurityZone securityZone;
    /**
     * Millisecond timestamp of the last warning whose time was written to the title, compared
     * against the zone's time so the title is only rewritten when the warning changes.
     */
    private long previousWarning = 0;
    private StateListDrawable stateZoneImage;
    /**
     * Reused for every time format rather than allocated on each update.
     */
    private Date date;
    private SimpleDateFormat dateFormat;

    public ZoneItemView(Context context, ZoneItem zoneItem, Animation animation, SecurityWarningFragment fragment) {
        super(context);
        this.context = context;
        this.zoneItem = zoneItem;
        this.animationBlink = animation;
        this.securityWarningFragment = fragment;
        view = LayoutInflater.from(context).inflate(R.layout.security_zone_view, this, true);
        // init must run before the icon animations start below, because it assigns cameraIcon and
        // motionIcon; the casts also require both layout drawables to be AnimationDrawable or a
        // ClassCastException is thrown.
        init();
        setAction();
        ((AnimationDrawable) cameraIcon.getDrawable()).start();
        ((AnimationDrawable) motionIcon.getDrawable()).start();
    }

    /**
     * A zero warning value routes to updateMotion, and any other value routes to updateWarning
     * with that value.
     */
    public void updateSecurity() {
        int warningValue = getWarningValue();
        if (warningValue == NO_WARNING) {
            updateMotion();
        } else {
            updateWarning(warningValue);
        }
    }

    public View getView() {
        return view;
    }

    private void init() {
        zoneImage = view.findViewById(R.id.zoneImage);
        warningLayout = view.findViewById(R.id.warningLayout);
        motionIcon = view.findViewById(R.id.motionIcon);
        openingIcon = view.findViewById(R.id.openingIcon);
        gasIcon = view.findViewById(R.id.gasIcon);
        smokeIcon = view.findViewById(R.id.smokeIcon);
        warningTitle = view.findViewById(R.id.warningTitle);
        cameraIcon = view.findViewById(R.id.cameraIcon);
        relativeLayoutIconCamera = findViewById(R.id.relaytivelayouticoncamera);

        // The zone image takes the item's size and is offset from the parent's top-left by the
        // item's x and y.
        RelativeLayout.LayoutParams zoneParams = new LayoutParams(zoneItem.getWidth(), zoneItem.getHeight());
        zoneParams.setMargins(zoneItem.getX(), zoneItem.getY(), 0, 0);
        zoneImage.setLayoutParams(zoneParams);

        date = new Date();
        dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        // Centers a fixed 300x200 box on the zone's center, e.g. x=100, width=80 gives a left
        // margin of 100 + 40 - 150 = -10.
        RelativeLayout.LayoutParams warningParams = new LayoutParams(300, 200);
        warningParams.setMargins(zoneItem.getX() + zoneItem.getWidth() / 2 - 150, zoneItem.getY()
                + zoneItem.getHeight() / 2 - 100, 0, 0);
        warningLayout.setLayoutParams(warningParams);

        RelativeLayout.LayoutParams paramsIconCamera = new LayoutParams(300, 200);
        // Shifts the camera icon up and left by half the size_14 dimension so it sits centered on
        // the zone's top-left corner.
        paramsIconCamera.setMargins((zoneItem.getX() - getContext().getResources().getDimensionPixelSize(R.dimen.size_14) / 2), (zoneItem.getY() - getContext().getResources().getDimensionPixelSize(R.dimen.size_14) / 2), 0, 0);
        relativeLayoutIconCamera.setLayoutParams(paramsIconCamera);

        // A StateListDrawable uses the first entry whose states match, so the empty state set that
        // shows non_select has to stay last or it would hide the zone image in every state.
        stateZoneImage = new StateListDrawable();
        stateZoneImage.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                zoneItem.getImage());
        stateZoneImage.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled},
                zoneItem.getImage());
        stateZoneImage.addState(new int[]{android.R.attr.state_selected},
                zoneItem.getImage());
        stateZoneImage.addState(new int[]{},
                ContextCompat.getDrawable(getContext(), R.drawable.non_select));
        zoneImage.setImageDrawable(stateZoneImage);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaWorld-Regular.ttf");
        warningTitle.setTypeface(typeface);
        if (zoneItem.isCamera()) {
            cameraIcon.setVisibility(VISIBLE);
        } else {
            cameraIcon.setVisibility(GONE);
        }
    }

    private void setAction() {
        zoneImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the warning value in a static field of SecurityActivity before the
                // fragment is told which zone was chosen.
                SecurityActivity.warningValueZoneSelected = getWarningValue();
                Log.e("AAAAAAAA", "ZoneItemView zoneImage: " + getWarningValue());
                securityWarningFragment.updateZone(zoneItem.getId());
                // A detail of -1 means no message is sent; any other detail goes to the
                // application handler as arg1 of a message with what 67.
                if (zoneItem.getDetail() != -1) {
                    Message msg = new Message();
                    msg.what = 67;
                    msg.arg1 = zoneItem.getDetail();
                    ApplicationService.appHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Looks up the zone only while the cache is empty, so a zone that is not found yet is retried
     * on the next call; returns 0, the same as NO_WARNING, while it stays missing.
     */
    private int getWarningValue() {
        if (securityZone == null) {
            securityZone = ApplicationService.securityManager.GetZoneByID(zoneItem.getId());
        }
        if (securityZone != null) {
            return securityZone.warning.getValue();
        }
        return 0;
    }

    private void updateWarning(int warningValue) {
        if (warningValue == MOTION) {
            motionIcon.setVisibility(VISIBLE);
        }
        if (warningValue == OPENING) {
            openingIcon.setVisibility(VISIBLE);
        }
        if (warningValue == GAS) {
            gasIcon.setVisibility(VISIBLE);
        }
        if (warningValue == SMOKE) {
            smokeIcon.setVisibility(VISIBLE);
        }
        if (warningValue == NO_WARNING) {
            long currentValue = System.currentTimeMillis();
            zoneImage.clearAnimation();
            if ((currentValue - previousWarning) > TIME_OUT) {
                zoneImage.setBackgroundResource(R.drawable.non_select);
                zoneImage.setSelected(false);
                warningTitle.setText("");
                motionIcon.setVisibility(GONE);
                openingIcon.setVisibility(GONE);
                gasIcon.setVisibility(GONE);
                smokeIcon.setVisibility(GONE);
            } else {
                zoneImage.setBackground(zoneItem.getImage());
            }
        } else {
            // securityZone is non-null here, since a non-zero value only comes from it; the time
            // string is read as seconds and scaled to milliseconds, e.g. "3600" becomes 3,600,000,
            // and a non-numeric string throws NumberFormatException.
            if (previousWarning != (Long.parseLong(securityZone.time.getValue()) * 1000)) {
                previousWarning = Long.parseLong(securityZone.time.getValue()) * 1000;
                date.setTime(previousWarning);
                warningTitle.setText(dateFormat.format(date));
            }
            // The zone image is set as the background while the warning animation is attached to
            // the view.
            zoneImage.setBackground(zoneItem.getImage());
            zoneImage.setAnimation(animationBlink);
            Log.e("AAAAAAAA", "ZoneItemView updateWarning: " + warningValue);
        }
    }

    private void updateMotion() {
        int motionValue = getMotionValue();
        // Each icon is shown only when the motion value equals its constant, so at most one is
        // visible and a value of 0 hides all four.
        motionIcon.setVisibility(motionValue == MOTION ? VISIBLE : GONE);
        gasIcon.setVisibility(motionValue == GAS ? VISIBLE : GONE);
        smokeIcon.setVisibility(motionValue == SMOKE ? VISIBLE : GONE);
        openingIcon.setVisibility(motionValue == OPENING ? VISIBLE : GONE);
        warningTitle.setText("");
        zoneImage.clearAnimation();
        // Unlike getMotionValue this lookup bypasses the cache; without a zone the icons and title
        // are already cleared but the background is left as it was.
        SecurityZone zone = ApplicationService.securityManager.GetZoneByID(zoneItem.getId());
        if (zone == null)
            return;
        // An enable value of 0 tints the zone image with color_ios; any other value shows the
        // non_select background.
        if (zone.enable.getValue() == 0) {
            Drawable image = zoneItem.getImage();
            // The drawable is copied and mutated when it has a constant state, so the color filter
            // does not change other drawables sharing that state; without one the original is
            // tinted.
            if (zoneItem.getImage().getConstantState() != null) {
                image = zoneItem.getImage().getConstantState().newDrawable().mutate();
            }
            image.setColorFilter(getResources().getColor(R.color.color_ios), PorterDuff.Mode.SRC_IN);
            zoneImage.setBackground(image);
        } else {
            zoneImage.setBackgroundResource(R.drawable.non_select);
        }
    }
    /**
     * Shares the cached securityZone with getWarningValue and returns 0 while the zone cannot be
     * found.
     */
    private int getMotionValue() {
        if (securityZone == null) {
            securityZone = ApplicationService.securityManager.GetZoneByID(zoneItem.getId());
        }
        if (securityZone != null) {
            return securityZone.motion.getValue();
        }
        return 0;
    }
}
