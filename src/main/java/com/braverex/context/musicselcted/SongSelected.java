/*
 * Plain holder for a selected song: its server IP and port, folder, song, type and its positions
 * in the song list and the playlist. It is filled either through the setters or from an XML
 * element.
 */
package com.braverex.context.musicselcted;

import com.braverex.util.Xml;

public class SongSelected {
	private String serverIP;
	private String port;
	private String fodel;
	private String song;
	private String type;
	private int positionSong;
	private int positionPlayList;
	
	/**
	 * Leaves every string field null and both positions at 0.
	 */
	public SongSelected(){
		
	}

	/**
	 * Reads the ip, port, fodel, song, type and position attributes. position goes through
	 * Integer.parseInt, so a value that is not a decimal integer throws NumberFormatException.
	 * positionPlayList is not read here and stays 0 until setPositionPlayList is called.
	 */
	public SongSelected(Xml xml) {
		this.serverIP = xml.getAttrib("ip");
		this.port = xml.getAttrib("port");
		this.fodel = xml.getAttrib("fodel");
		this.song = xml.getAttrib("song");
		this.type = xml.getAttrib("type");
		this.positionSong = Integer.parseInt(xml.getAttrib("position"));
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public String getFodel() {
		return fodel;
	}

	public void setFodel(String fodel) {
		this.fodel = fodel;
	}

	public String getSong() {
		return song;
	}

	public void setSong(String song) {
		this.song = song;
	}
	
	public String getPort() {
		return port;
	}
	
	public void setPort(String port) {
		this.port = port;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public int getPositionSong() {
		return positionSong;
	}
	
	public void setPositionSong(int positionSong) {
		this.positionSong = positionSong;
	}
	
	public int getPositionPlayList() {
		return positionPlayList;
	}
	
	public void setPositionPlayList(int positionPlayList) {
		this.positionPlayList = positionPlayList;
	}
}
