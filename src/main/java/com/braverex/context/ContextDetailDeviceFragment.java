/*
 * Shows the control panel for one device of a context inside a fragment. The factory hands over
 * the context item and the device. onCreateView inflates the container layout and, when both are
 * present, calls showDeviceView. showDeviceView picks a control view by the device's type string
 * and makes it the layout's only child. setTemperatureValue then forwards to the air conditioner
 * control.
 */
package com.braverex.context;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.braverex.sync.interfaces.context.ContextDevice;
import com.braverex.sync.interfaces.context.ContextItem;
import com.smarthome.main.R;

public class ContextDetailDeviceFragment extends Fragment {

    private LinearLayout deviceLayout;
    private ContextItem contextItem;
    private ContextDevice contextDevice;
    private ControlAirView controlAirView;
    private ControlTVView controlTVView;
    private ControlRelayView controlRelayView;
    private ControlTriacView controlTriacView;

    /**
     * The item and device are stored in fields, not in the Bundle, which stays empty. An instance
     * that the framework recreates through the no-argument constructor has both fields null and
     * shows no control.
     */
    public static ContextDetailDeviceFragment newInstance(ContextItem contextItem, ContextDevice contextDevice) {

        Bundle args = new Bundle();
        ContextDetailDeviceFragment fragment = new ContextDetailDeviceFragment();
        fragment.contextItem = contextItem;
        fragment.contextDevice = contextDevice;

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.context_detail_device, container, false);
        deviceLayout = view.findViewById(R.id.deviceLayout);
        if (contextItem != null && contextDevice != null) {
            showDeviceView();
        }
        return view;
    }

    /**
     * Requires the "air conditioner" branch of showDeviceView to have run first, because
     * controlAirView is assigned nowhere else.
     */
    public void setTemperatureValue(int value) {
        controlAirView.setTemperatureValue(value);
    }

    private void showDeviceView() {
        // Each branch clears deviceLayout before adding its view, so only one control is shown.
        // "tv" and "kts" share the TV control. "triac" and "curtain" share the triac control, with
        // a last argument of 0 or 1. Any other type leaves the inflated layout unchanged.
        switch (contextDevice.getType()) {
            case "relay":
                controlRelayView = new ControlRelayView(getContext(), contextItem, contextDevice);
                deviceLayout.removeAllViews();
                deviceLayout.addView(controlRelayView.getView());
                break;
            case "triac":
                controlTriacView = new ControlTriacView(getContext(), contextItem, contextDevice, 0);
                deviceLayout.removeAllViews();
                deviceLayout.addView(controlTriacView.getView());
                break;
            case "tv":
            case "kts":
                controlTVView = new ControlTVView(getContext(), contextItem, contextDevice);
                deviceLayout.removeAllViews();
                deviceLayout.addView(controlTVView.getView());
                break;
            case "air conditioner":
                controlAirView = new ControlAirView(getContext(), contextItem, contextDevice);
                deviceLayout.removeAllViews();
                deviceLayout.addView(controlAirView.getView());
                break;
            case "curtain":
                controlTriacView = new ControlTriacView(getContext(), contextItem, contextDevice, 1);
                deviceLayout.removeAllViews();
                deviceLayout.addView(controlTriacView.getView());
                break;
            default:
                break;
        }
    }

}
