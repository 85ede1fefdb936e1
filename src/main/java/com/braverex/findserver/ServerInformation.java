package com.braverex.findserver;

import android.os.Handler;
import android.util.Log;

import com.braverex.data.Data;
import com.smarthome.loading.LoadHomeThread;

/**
 * Class chua thong tin GW
 */
public class ServerInformation {

    /**
     * Orders by the first whitespace-separated word of the folder. "home 1" and "home 2" compare
     * equal.
     */
    public static class Comparator implements java.util.Comparator<ServerInformation> {

        @Override
        public int compare(ServerInformation o1, ServerInformation o2) {

            return o1.getFolder().split("\\s")[0].compareTo(o2.getFolder().split("\\s")[0]);
        }
    }

    // Hang so home
    private final static String HOME = "home";
    // Device cua gw. Thuong la smh
    private String device;
    // Dia chi ip cua gw.
    private String ip;
    // port truyen data.
    private int port;
    // Giao thuc truyen tai.
    private String protocol;
    // Thong tin ngoi nha ung voi gw do.
    private String folder;
    // luong download thong tin.
    public LoadHomeThread loadHomeThread;
    // trang thai download cau hinh.
    private int isDownload;
    // Thong tin gw da duoc lua chon.
    private boolean isSelected;

    /**
     * @param dataObject thong tin tu che ky gui ve.
     * @throws NullPointerException Loi NullPointerException.
     */
    public ServerInformation(Data dataObject) throws NullPointerException {
        // A non-numeric port throws NumberFormatException. ReceiveThread catches it together with
        // NullPointerException and drops the reply.
        this.device = dataObject.getString("device");
        this.ip = dataObject.getString("ip");
        this.port = Integer.parseInt(dataObject.getString("port"));
        this.protocol = dataObject.getString("protocol");
        this.folder = dataObject.getString("folder");
        // An empty folder becomes "home", so folder comparisons never see an empty name.
        if (folder.equals(""))
            folder = HOME;
        isSelected = false;

    }

    /***
     * Ham khoi tao.
     * @param ip        Dia chi Ip gw gui ve.
     * @param port      cong gw gui ve.
     * @param folder    khong gian gw gui ve.
     * @param device    loai gw gui ve. Hien tai la smh.
     * @param protocol  giao thuc gw gui ve.
     * @throws NullPointerException Loi NullPointerException.
     */
    public ServerInformation(String ip, int port, String folder, String device, String protocol)
            throws NullPointerException {
        this.device = device;
        this.ip = ip;
        this.port = port;
        this.protocol = protocol;
        this.folder = folder;
        // Same empty-folder default as the Data constructor.
        if (folder.equals("")) {
            this.folder = HOME;
        }
        Log.e("serverFinder", "device: " + device);
        Log.e("serverFinder", "ip: " + ip);
        Log.e("serverFinder", "port: " + port);
        Log.e("serverFinder", "folder: " + folder);
        Log.e("serverFinder", "protocol: " + protocol);
    }

    public String getDevice() {
        return device;
    }

    public String getServerIP() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getFolder() {
        return folder;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public LoadHomeThread getLoadHomeThread() {
        return loadHomeThread;
    }

    /**
     * tao luong download cau hinh gw.
     *
     * @param loadDataType    ban tin gui cho gw.
     * @param uuid            id gui ve.
     * @param loadingHandler  handler de day data nhan duoc qua service va cap nhat UI.
     */
    public void startDownload(int loadDataType, String uuid, Handler loadingHandler) {
        if (loadHomeThread != null && !loadHomeThread.isInterrupted()) {
            loadHomeThread.interrupt();
        }
        loadHomeThread = new LoadHomeThread(loadDataType, uuid, loadingHandler, this);
        loadHomeThread.start();
    }

    public int getIsDownload() {
        return isDownload;
    }

    /**
     * Thay doi trang thai download thong tin home cua home do.
     * @param isDownload trang thai download.
     */
    public void setIsDownload(int isDownload) {
        // Stays 0 until set. ReceiveThread sets 2 when the folder matches a saved ServerUDPItem.
        this.isDownload = isDownload;
    }

}
