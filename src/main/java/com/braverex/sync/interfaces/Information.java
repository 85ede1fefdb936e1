/*
 * Holds device status text loaded from child tags, and reports which features the device supports
 * by comparing its version against fixed minimum versions. The getters read the matching
 * SyncString, and the three isSupport checks share compareVersion and versionPart.
 */
package com.braverex.sync.interfaces;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncString;

public class Information extends SyncBase {

	private SyncString owner, weatherCode, location, time, weatherIcon,
			outdoorTemp, outdoorHumi, indoorTemp, indoorHumi, version;

	public static final String SUPPORT_ALARM_VERSION = "2.0.0.1";
	public static final String SUPPORT_TURN_OFF_SIREN_VERSION = "2.0.0.2";
	public static final String SUPPORT_AUTO_BLACKLIST_VERSION = "2.0.0.3";

	public Information() {
		owner = new SyncString();
		add(owner, "owner");

		weatherCode = new SyncString();
		add(weatherCode, "weatherCode");

		location = new SyncString();
		add(location, "location");

		time = new SyncString();
		add(time, "time");

		weatherIcon = new SyncString();
		add(weatherIcon, "weatherIcon");

		outdoorTemp = new SyncString();
		add(outdoorTemp, "outdoorTemp");

		outdoorHumi = new SyncString();
		// The field names differ from the tags here and for indoorHumi: outdoorHumi is filled from
		// outdoorHumidity.
		add(outdoorHumi, "outdoorHumidity");

		indoorTemp = new SyncString();
		add(indoorTemp, "indoorTemp");

		indoorHumi = new SyncString();
		add(indoorHumi, "indoorHumidity");

		version = new SyncString();
		add(version, "version");
	}

	public String getOwner() {
		return owner.getValue();
	}

	public String getWeatherCode() {
		return weatherCode.getValue();
	}

	public String getLocation() {
		return location.getValue();
	}

	public String getTime() {
		return time.getValue();
	}

	public String getWeatherIcon() {
		// Keeps only the text after the last slash, e.g. "icons/day/01.png" gives "01.png"; a
		// value without a slash is returned whole.
		String a[] = weatherIcon.getValue().split("/");
		return a[a.length - 1];
	}

	public String getOutdoorTemp() {
		return outdoorTemp.getValue();
	}

	public String getOutdoorHumi() {
		return outdoorHumi.getValue();
	}

	public String getIndoorTemp() {
		return indoorTemp.getValue();
	}

	public String getIndoorHumi() {
		return indoorHumi.getValue();
	}

	public boolean isSupportAlarm() {
		boolean isSupport = false;
		// An empty version means the feature is unsupported, and no comparison is run.
		if (this.version.getValue().equalsIgnoreCase("")) {
			return isSupport;
		}
		if (compareVersion(this.version.getValue(), SUPPORT_ALARM_VERSION) >= 0) {
			isSupport = true;
		}
		return isSupport;
	}
	
	/**
	 * Same comparison as isSupportAlarm, against 2.0.0.2.
	 */
	public boolean isSupportTurnOffSiren() {
		boolean isSupport = false;
		if (this.version.getValue().equalsIgnoreCase("")) {
			return isSupport;
		}
		if (compareVersion(this.version.getValue(), SUPPORT_TURN_OFF_SIREN_VERSION) >= 0) {
			isSupport = true;
		}
		return isSupport;
	}
	
	/**
	 * Same comparison as isSupportAlarm, against 2.0.0.3.
	 */
	public boolean isSupportAutoBlacklist() {
		boolean isSupport = false;
		if (this.version.getValue().equalsIgnoreCase("")) {
			return isSupport;
		}
		if (compareVersion(this.version.getValue(), SUPPORT_AUTO_BLACKLIST_VERSION) >= 0) {
			isSupport = true;
		}
		return isSupport;
	}
	
	public String getVersion(){
		return version.getValue();
	}

	private static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = versionPart(pa, i);
			String y = versionPart(pb, i);
			if (x.length() != y.length()) {
				return x.length() < y.length() ? -1 : 1;
			}
			int c = x.compareTo(y);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static String versionPart(String[] parts, int i) {
		String p = i < parts.length ? parts[i].trim() : "";
		int end = 0;
		while (end < p.length() && p.charAt(end) >= '0' && p.charAt(end) <= '9') {
			end++;
		}
		return p.substring(0, end).replaceFirst("^0+", "");
	}
}
