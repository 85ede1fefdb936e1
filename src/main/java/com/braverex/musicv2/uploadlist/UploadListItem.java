/*
 * Holds one song's row state in the upload list: its name, the isDone code and the isClick tick
 * flag, which starts at 0. The Parcel constructor reads the fields in the exact order
 * writeToParcel writes them (name, isDone, isClick), so the two must change together.
 */
package com.braverex.musicv2.uploadlist;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadListItem implements Parcelable {
    private String songName;
    private int isDone;// trang thai upload: 2 la dang upload, 1 la hoan thanh, 0 la upload loi
    /**
     * Tick flag used as a boolean, with 1 for ticked and 0 for not; the list screen toggles it
     * only on failed rows.
     */
    private int isClick;

    public UploadListItem(String songName, int isDone) {
        this.songName = songName;
        this.isDone = isDone;
        this.isClick = 0;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public int getIsDone() {
        return isDone;
    }

    public void setIsDone(int isDone) {
        this.isDone = isDone;
    }

    public int isClick() {
        return isClick;
    }

    public void setClick(int click) {
        isClick = click;
    }

    protected UploadListItem(Parcel in) {
        songName = in.readString();
        isDone = in.readInt();
        isClick = in.readInt();
    }

    public static final Creator<UploadListItem> CREATOR = new Creator<UploadListItem>() {
        @Override
        public UploadListItem createFromParcel(Parcel in) {
            return new UploadListItem(in);
        }

        @Override
        public UploadListItem[] newArray(int size) {
            return new UploadListItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songName);
        dest.writeInt(isDone);
        dest.writeInt(isClick);
    }
}
