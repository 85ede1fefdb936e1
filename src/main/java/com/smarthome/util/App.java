package com.smarthome.util;

/**
 * 登录状态和当前设备，所有页面共用
 */
public class App {
	/** Account name of the logged-in user, sent with every server request. */
	public static String username;
	public static boolean islogin;
	/** MAC of the socket whose timers are being shown or edited. */
	public static String device_mac;
}
