package com.braverex.context;

import android.content.Context;

import com.braverex.sync.interfaces.context.ContextDevice;
import com.braverex.sync.interfaces.context.ContextItem;

/**
 * A TV in a scene is only switched on or off, like a relay.
 */
public class ControlTVView extends ControlRelayView {
    public ControlTVView(Context context, ContextItem contextItem, ContextDevice contextDevice) {
        super(context, contextItem, contextDevice);
    }
}
