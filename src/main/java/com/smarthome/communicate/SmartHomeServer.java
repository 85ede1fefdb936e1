/*
 * Holds the server address and port in a single lazily created instance. The first getInstance
 * call keeps the context's application context and reads "server_ip" and "server_port" from its
 * default shared preferences. When these are absent it falls back to the local IP with its last
 * part replaced by 1, and to port 1024. Later calls return that instance and ignore their context;
 * the setters change only memory, not the preferences.
 */
package com.smarthome.communicate;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.smarthome.util.Tcp;

public class SmartHomeServer {
	private static SmartHomeServer sLastInstance;
	private Context app;
	private SharedPreferences prefs;
	private String address;
	private int port;
	
	public static SmartHomeServer getInstance(Context context) {
		if(sLastInstance != null) {
			return sLastInstance;
		}
		sLastInstance = new SmartHomeServer();
		sLastInstance.setContext(context);
		sLastInstance.loadSavedOrDefault();
		return sLastInstance;
	}
	
	private void loadSavedOrDefault() {
		String address = prefs.getString("server_ip", null);
		if(address == null) {
			address = Tcp.getLocalIpAddress();
			if(address != null) {
				// An address ending in .23 ends in .1 instead; a null local address stays null.
				address = address.replaceFirst("\\.[0-9]*$", ".1");
			}
		}
		setAddress(address);
		int port = prefs.getInt("server_port", -1);
		if(port == -1) {
			port = 1024;
		}
		setPort(port);
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}
	
	public void setContext(Context context) {
		// The first getInstance call needs a non-null context, since loadSavedOrDefault reads
		// prefs right after this.
		if(context != null) {
			app = context.getApplicationContext();
			prefs = PreferenceManager.getDefaultSharedPreferences(app);
		}
	}
}
