/*
 * Holds one entry of the room list shown by the streaming screens: name and network fields,
 * integer flags for click, choose and source state, and a type code. It also carries all nine
 * fields across an Android Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so the two must always change together.
 */
package com.braverex.musicv2.streaming;

import android.os.Parcel;
import android.os.Parcelable;

public class RoomItem implements Parcelable {
    private String roomName;
    private String serverIP;
    private String port;
    private String mac;
    private String id;
    /**
     * A 0/1 selection flag. getIsClick() and isClick() both read it, and setIsClick() and
     * setClick() both write it.
     */
    private int isClick;
    private int isChoose;
    private int isSource;
    /**
     * RoomItemAdapter draws type 2 as a floor header and every other value as a room row.
     */
    private int type;

    /**
     * A new item starts with all three flags at 0. The ID parameter is stored in the id field.
     */
    public RoomItem(String roomName, String serverIP, String port, String mac, String ID, int type) {
        this.roomName = roomName;
        this.serverIP = serverIP;
        this.port = port;
        this.mac = mac;
        this.id = ID;
        this.type = type;
        this.isClick = 0;
        this.isChoose = 0;
        this.isSource = 0;
    }

    /**
     * Reads the five strings and then the four ints in writeToParcel order. Any change to that
     * order would put values into the wrong fields.
     */
    protected RoomItem(Parcel in) {
        roomName = in.readString();
        serverIP = in.readString();
        port = in.readString();
        mac = in.readString();
        id = in.readString();
        isClick = in.readInt();
        isChoose = in.readInt();
        isSource = in.readInt();
        type = in.readInt();
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getMAC() {
        return mac;
    }

    public String getID() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsClick() {
        return isClick;
    }

    public void setIsClick(int isClick) {
        this.isClick = isClick;
    }

    public int isClick() {
        return isClick;
    }

    public void setClick(int click) {
        this.isClick = click;
    }

    public int getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(int isChoose) {
        this.isChoose = isChoose;
    }

    public int getIsSource() {
        return isSource;
    }

    public void setIsSource(int isSource) {
        this.isSource = isSource;
    }

    /**
     * Parcel uses this to rebuild items and arrays when they are unparcelled.
     */
    public static final Creator<RoomItem> CREATOR = new Creator<RoomItem>() {
        @Override
        public RoomItem createFromParcel(Parcel in) {
            return new RoomItem(in);
        }

        @Override
        public RoomItem[] newArray(int size) {
            return new RoomItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must stay identical to the read order in the Parcel constructor.
        dest.writeString(roomName);
        dest.writeString(serverIP);
        dest.writeString(port);
        dest.writeString(mac);
        dest.writeString(id);
        dest.writeInt(isClick);
        dest.writeInt(isChoose);
        dest.writeInt(isSource);
        dest.writeInt(type);
    }
}
