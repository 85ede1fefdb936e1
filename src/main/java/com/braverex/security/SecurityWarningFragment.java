/*
 * Draws one security floor plan or outside view: a background image scaled to fit the given root
 * size, with zone buttons, device markers and device-state markers laid over it at the same scale.
 * newInstance stores the group and size, onCreate finds the group again from the arguments when
 * the fragment is rebuilt, and onCreateView inflates the layout and runs init. init scales the
 * image first, so scale is set before createZoneAndData builds the overlay items. Resuming or
 * becoming the menu-visible page later redraws each zone's warning state, and updateZone posts the
 * chosen zone to the app handler.
 */
package com.braverex.security;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.braverex.security.advance.DeviceControlFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.device.Device;
import com.braverex.sync.interfaces.security.DeviceItem;
import com.braverex.sync.interfaces.security.DeviceState;
import com.braverex.sync.interfaces.security.DeviceStateItem;
import com.braverex.sync.interfaces.security.Zone;
import com.braverex.sync.interfaces.security.ZoneGroup;
import com.braverex.sync.interfaces.security.ZoneItem;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SecurityWarningFragment extends Fragment {
    private RelativeLayout zoneLayout;
    private View view;
    private ZoneGroup zoneGroup;
    private int rootWidth;
    private int rootHeight;
    private ImageView securityImageView;
    /**
     * Image-to-screen factor chosen in setScaleView; every overlay item is built with it, so it
     * must be set before createZoneAndData runs.
     */
    private double scale;
    /**
     * Zone buttons on this plan; null until the view is built, which updateWarningZone checks for.
     */
    private ArrayList<ZoneItemView> zoneViews;
    /**
     * Last zone passed to updateZone(int).
     */
    private int currentZoneID;
    private ArrayList<DeviceItemView> deviceViews;
    private ViewGroup.LayoutParams layoutParams;
    private ArrayList<DeviceStateView> deviceStateViews;
    /**
     * Devices of this group, kept unique by register and device ID through addDevice.
     */
    private ArrayList<DeviceItem> deviceItems;

    public SecurityWarningFragment() {
    }

    /**
     * Build through this factory. zoneGroup and the root size are kept in fields; the arguments
     * hold the group's ID, whether it is an outside view, and the root size, so that a fragment
     * recreated by the system finds the group again.
     */
    public static SecurityWarningFragment newInstance(ZoneGroup zoneGroup, int rootWidth,
                                                      int rootHeight) {
        Bundle args = new Bundle();
        SecurityWarningFragment fragment = new SecurityWarningFragment();
        fragment.setArguments(args);
        fragment.zoneGroup = zoneGroup;
        fragment.rootHeight = rootHeight;
        fragment.rootWidth = rootWidth;
        args.putInt("zoneGroupID", zoneGroup.getId());
        // Recorded so that onCreate knows whether to search the outside views or the floors for
        // the ID.
        args.putBoolean("outside", ApplicationService.securityService.getOutsides().contains(zoneGroup));
        args.putInt("rootWidth", rootWidth);
        args.putInt("rootHeight", rootHeight);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system: the group is looked up by its ID among the floors or the
        // outside views.
        if (zoneGroup == null) {
            rootWidth = getArguments().getInt("rootWidth");
            rootHeight = getArguments().getInt("rootHeight");
            for (ZoneGroup group : getArguments().getBoolean("outside")
                    ? ApplicationService.securityService.getOutsides()
                    : ApplicationService.securityService.getFloors()) {
                if (group.getId() == getArguments().getInt("zoneGroupID")) {
                    zoneGroup = group;
                }
            }
        }
        // Starts hidden; with false the override below does nothing more than the base call.
        setUserVisibleHint(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.security_warning_view, container, false);
        init();
        return view;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Warnings are redrawn each time this page becomes the menu-visible one.
        if (menuVisible) {
            updateWarningZone();
        }
    }

    public ArrayList<DeviceItem> getDeviceItems() {
        return deviceItems;
    }

    /**
     * Asks each zone button to redraw its security state; does nothing before the view is built.
     */
    public void updateWarningZone() {
        if (this.zoneViews == null) {
            return;
        }
        for (ZoneItemView zoneItemView : this.zoneViews) {
            zoneItemView.updateSecurity();
        }
    }

    /**
     * Posts message code 46 to the app handler with this group in obj and the zone ID in arg1, and
     * remembers that zone as current.
     */
    public void updateZone(int zoneID) {
        Message message = new Message();
        message.what = 46;
        message.obj = zoneGroup;
        message.arg1 = zoneID;
        currentZoneID = zoneID;

        ApplicationService.appHandler.sendMessage(message);
    }

    /**
     * For each device-state marker, looks up the device by the marker's device ID, reads the
     * register named by its state and shows that value. A marker whose device is not found keeps
     * its old display. Needs deviceStateViews, which createZoneAndData fills.
     */
    public void updateDeviceState() {
        for (DeviceStateView deviceStateView : deviceStateViews) {
            DeviceStateItem deviceStateItem = deviceStateView.getDeviceStateItem();
            Device device =
                    ApplicationService.deviceService.getDeviceByName(
                            deviceStateItem.getDeviceID());
            if (device != null) {
                int value = device.getRegisterValue(deviceStateItem.getState());
                deviceStateView.setDeviceStateView(value);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateZone();
        }
    }

    public void updateZone() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Warnings may have changed while paused, so the zones are redrawn on return.
        updateWarningZone();
    }

    public int getFloorID() {
        return zoneGroup.getId();
    }

    private void init() {
        securityImageView = view.findViewById(R.id.securityImageView);
        zoneLayout = view.findViewById(R.id.zoneLayout);

        // A missing group or an image file that cannot be decoded surfaces here as a
        // NullPointerException, which is printed. The image then stays empty and scale keeps
        // whatever it held.
        try {
            String imagePath = ApplicationService.homeFolder + zoneGroup.getImage();
            Drawable drawable = setScaleView(imagePath);
            securityImageView.setImageDrawable(drawable);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        createZoneAndData();
    }

    private void createZoneAndData() {
        // One shared animation fades from opaque to transparent in 500 ms and back again, forever,
        // so every zone that uses it blinks in step.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);

        // Created before the null check, so for a missing group updateWarningZone finds an empty
        // list rather than null.
        zoneViews = new ArrayList<>();
        if (zoneGroup == null) {
            return;
        }
        for (Zone zone : zoneGroup.getZones()) {
            String urlIcon = ApplicationService.homeFolder + zone.getButton();
            Drawable drawable = getImage(urlIcon);
            // A zone whose button image cannot be loaded gets no view, so zoneViews may hold fewer
            // items than the group has zones.
            if (drawable == null) {
                continue;
            }
            ZoneItem zoneItem = new ZoneItem(zone, drawable, scale);
            ZoneItemView zoneItemView = new ZoneItemView(getContext(), zoneItem, alphaAnimation,
                    this);
            zoneLayout.addView(zoneItemView);
            zoneViews.add(zoneItemView);
        }

        deviceViews = new ArrayList<>();
        deviceItems = new ArrayList<>();
        for (com.braverex.sync.interfaces.security.Device device : zoneGroup.getDevices()) {
            DeviceItem deviceItem = new DeviceItem(device, scale);
            DeviceItemView deviceItemView = new DeviceItemView(getContext(), deviceItem);
            zoneLayout.addView(deviceItemView);
            deviceViews.add(deviceItemView);
            // Every device marker gets a view, but deviceItems keeps only the first item for each
            // register and device ID pair.
            addDevice(deviceItem);
        }
        // The static list is filled from this plan only while it is still null; the inside
        // fragment's page listener replaces it later.
        if (DeviceControlFragment.deviceItemArrayList == null) {
            DeviceControlFragment.deviceItemArrayList = deviceItems;
        }

        deviceStateViews = new ArrayList<>();
        for (DeviceState deviceState :
                zoneGroup.getDeviceStates()) {
            DeviceStateItem deviceStateItem = new DeviceStateItem(deviceState, scale);
            DeviceStateView deviceStateView = new DeviceStateView(getContext(), deviceStateItem);
            zoneLayout.addView(deviceStateView);
            deviceStateViews.add(deviceStateView);
        }
        // Shows current register values at once instead of waiting for a later refresh.
        updateDeviceState();
    }

    /**
     * Decodes the plan image from the extracted home folder or, before extraction, from assets
     * under home/, then fits it inside rootWidth by rootHeight while keeping its aspect ratio. The
     * smaller ratio wins: root 1080x720 and image 2000x1000 give 0.54 and 0.72, so scale is 0.54
     * and the view becomes 1080x540.
     */
    private Drawable setScaleView(String imagePath) {
        int imageWidth = 0;
        int imageHeight = 0;
        Bitmap bitmap = null;
        if (ApplicationService.homePreferences.getBoolean(
                "homeExtracted", false)) {
            bitmap = BitmapFactory.decodeFile(imagePath);
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        } else {
            try {
                AssetManager assetManager = getContext().getAssets();
                InputStream stream = assetManager.open("home/" + imagePath);
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Zero sizes remain when the asset cannot be opened; the caller then shows no image and
        // scale is left unchanged.
        if (imageWidth == 0 || imageHeight == 0) {
            return null;
        }

        double widthRatio = ((double) rootWidth) / ((double) imageWidth);
        double heightRatio = ((double) rootHeight) / ((double) imageHeight);

        layoutParams = securityImageView.getLayoutParams();

        if (widthRatio > heightRatio) {
            scale = heightRatio;
            layoutParams.width = (int) (imageWidth * scale);
            layoutParams.height = rootHeight;
        } else {
            scale = widthRatio;
            layoutParams.width = rootWidth;
            layoutParams.height = (int) (imageHeight * scale);
        }
        securityImageView.setLayoutParams(layoutParams);
        // The overlay layout gets the same size as the image, so zone and device positions
        // multiplied by scale line up with it.
        zoneLayout.setLayoutParams(layoutParams);

        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        return drawable;
    }

    /**
     * Loads a zone button image from the same source as the plan image, returning null when it
     * cannot be loaded.
     */
    private Drawable getImage(String path) {
        if (ApplicationService.homePreferences.getBoolean(
                "homeExtracted", false)) {
            return Drawable.createFromPath(path);
        } else {
            try {
                AssetManager assetManager = getContext().getAssets();
                InputStream stream = assetManager.open("home/" + path);
                Drawable drawable = Drawable.createFromStream(stream, null);
                stream.close();
                return drawable;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Scans the list for an item with the same register and device ID; on a match the new item is
     * dropped, so the first one added stays.
     */
    private void addDevice(DeviceItem deviceItem) {
        boolean isExist = false;
        for (DeviceItem item : deviceItems) {
            if (deviceItem.getRegister() == item.getRegister() && deviceItem.getDeviceID().equals(
                    item.getDeviceID())) {
                isExist = true;
            }
        }
        if (!isExist) {
            deviceItems.add(deviceItem);
        }
    }
}
