/*
 * Loads the music layout from music.xml into one flat list of server items, using the copy under
 * the application home folder when it exists and a relative path otherwise. The constructor runs
 * the load once, and callers then read the list and whether the home-folder file was found. Each
 * floor element adds one item built from its name, followed by one item per item child, so floor
 * headers and their entries sit in order in a single list.
 */
package com.braverex.musicv2;

import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.braverex.util.Xml;

import java.io.File;
import java.util.ArrayList;

public class MusicDataService {
	private ArrayList<ServerItem> serverItems = new ArrayList<>();
	/**
	 * True only when music.xml exists under a non-null home folder; both fallback branches set it
	 * false.
	 */
	private boolean musicV2isExists;

	public MusicDataService() {
		create ();
	}

	public ArrayList<ServerItem> getServerItems () {
		if (serverItems == null) {
			serverItems = new ArrayList<>();
		}
		return serverItems;
	}

	public boolean isMusicV2isExists () {
		return musicV2isExists;
	}

	private void create () {
		String filePath = ApplicationService.homeFolder;
		if (filePath != null) {
			filePath += "music/music.xml";
			File file = new File(filePath);
			if (!file.exists()) {
				musicV2isExists = false;
				filePath = "music/music.xml";
			} else {
				musicV2isExists = true;
			}
		} else {
			musicV2isExists = false;
			filePath = "music/music.xml";
		}

		Xml xml = FileManager.loadXml(filePath);
		// When loading yields null, the list stays empty and no error is raised.
		if (xml == null) return;
		Xml child = xml.getChild("floor");
		for (; child != null; child = child.getNext("floor")) {
			String att = child.getAttrib("name");
			ServerItem serverItem = new ServerItem(att);
			serverItems.add(serverItem);
			Xml xmlItem = child.getChild("item");
			for (; xmlItem != null; xmlItem = xmlItem.getNext("item")) {
				serverItem = new ServerItem(xmlItem);
				serverItems.add(serverItem);
			}
		}
	}
}
