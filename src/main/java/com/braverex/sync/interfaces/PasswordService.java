/*
 * Reads a password status from the status attribute and forwards it as message 308 to one screen
 * handler, chosen by the static phan_biet. Callers poll isHasData, and reading the status or the
 * content clears that flag.
 */
package com.braverex.sync.interfaces;

import android.os.Message;
import android.util.Log;

import com.braverex.util.Xml;

public class PasswordService {
	
	private String content = "";
	private boolean hasData = false;
	/**
	 * Holds -2 until the first status is loaded.
	 */
	private int passwordStatus = -2;
	public static int phan_biet = 10;
	public void loadFromXml(Xml xml) {
		hasData = true;
		passwordStatus = Integer.parseInt(xml.getAttrib("status"));

		Message msge = new Message();
		msge.what = 308;
		msge.obj = passwordStatus;
		// Values other than 1, 2 or 3, including the initial 10, send nothing.
		if(phan_biet == 1){
			ApplicationService.musicV2MainScreenHandler.sendMessage(msge);
			Log.e("CHANGE_PASSWORD_SERVER", "loadFromXml: ApplicationService.musicV2MainScreenHandler");
		}else if (phan_biet == 2){
			ApplicationService.appHandler.sendMessage(msge);
			Log.e("CHANGE_PASSWORD_SERVER", "loadFromXml: ApplicationService.appHandler");
		}else if (phan_biet == 3){
			ApplicationService.nowplayingMainHandler.sendMessage(msge);
			Log.e("CHANGE_PASSWORD_SERVER", "loadFromXml: ApplicationService.nowplayingMainHandler");
		}
		Log.e("PasswordService", "" + passwordStatus);
	}

	public String getContent() {
		hasData = false;
		return content;
	}

	public boolean isHasData() {
		return hasData;
	}
	
	public int getPasswordStatus(){
		hasData = false;
		return passwordStatus;
	}
}
