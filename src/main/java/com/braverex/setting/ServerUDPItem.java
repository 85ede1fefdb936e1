package com.braverex.setting;

/**
 * A downloaded home data folder, named after the server's folder.
 */
public class ServerUDPItem {
    private String folderName;

    public ServerUDPItem(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderNam() {
        return folderName;
    }
}
