/*
 * Reads the display's current width and height in pixels from the given context's resource display
 * metrics.
 */
package com.smarthome.util;

import android.content.Context;

/**
 * 屏幕尺寸（像素）
 */
public class DeviceUtil {
	public static int getMetricsWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getMetricsHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
