/*
 * Keeps every saved context in memory, loads them from context.xml in the client context folder
 * when constructed, and rewrites the whole file after each add, edit or removal. Callers read
 * contexts per room or by position, and sendCommand runs one context at a time on an
 * ActiveContextThread. saveData turns each context, its devices, music servers and selected song
 * into XML with the format strings below, and writeToFile replaces the file through a temporary
 * copy.
 */
package com.braverex.sync.interfaces.context;

import android.util.Log;

import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.braverex.util.Xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class ContextService {
    /**
     * Contexts of all rooms in file order; getItemFromPosition indexes this whole list, not a
     * per-room list.
     */
    private ArrayList<ContextItem> contextItems = new ArrayList<>();
    /**
     * The thread started by the latest sendCommand call, or null before the first call.
     */
    private ActiveContextThread activeContextThread;
    public static final String CONTEXT_FORMAT = "<context id=\"%s\" name=\"%s\" icon=\"%s\" roomID=\"%s\" important=\"%s\">%s</context>";
    /**
     * Non-air devices store one on/off value and its register as attributes, with duration written
     * to one decimal.
     */
    public static final String DEVICE_FORMAT = "<item device=\"%s\" key=\"%s\" idRoom=\"%s\" name=\"%s\" icon=\"%s\" duration=\"%.1f\" value=\"%s\" register=\"%s\" type=\"%s\"/>";
    /**
     * Air conditioners instead nest one REGISTER_VALUE_FORMAT element per register inside the
     * item.
     */
    public static final String AIR_DEVICE_FORMAT = "<item device=\"%s\" key=\"%s\" idRoom=\"%s\" name=\"%s\" icon=\"%s\" duration=\"%.1f\" type=\"%s\">%s</item>";
    public static final String DEVICE_MUSIC_FORMAT = "<deviceMucsic name=\"%s\" port=\"%s\" ip=\"%s\" mac=\"%s\"></deviceMucsic>";
    public static final String SONG_FORMAT = "<source song=\"%s\" fodel=\"%s\" port=\"%s\" ip=\"%s\" type=\"%s\" position=\"%s\"></source>";
    public static final String REGISTER_VALUE_FORMAT = "<value register=\"%s\" value=\"%s\"/>";
    public static final String DATA_FORMAT = "<?xml version=\"1.0\" encoding=\"utf-8\"?><contexts>%s</contexts>";
    /**
     * Compared with ContextDevice.getType to choose AIR_DEVICE_FORMAT; it is the same string as
     * DeviceItem.TYPE_AIR.
     */
    public static final String AIR_DEVICE_TYPE = "air conditioner";

    public ContextService() {
        // Loading here means the list already holds the file's contexts once the constructor
        // returns; when loadXmlFromPath returns null the list stays empty.
        getData();
    }

    public ArrayList<ContextItem> getContextItems(int roomID) {
        ArrayList<ContextItem> temp = new ArrayList<>();
        // Filters the shared list by room and keeps file order. Example: with contexts saved for
        // rooms 1, 2 and 1, room 1 gets the first and third, plus an empty one because two is
        // below four.
        for (ContextItem contextItem : contextItems) {
            if (roomID == contextItem.getRoomID()) {
                temp.add(contextItem);
            }
        }
        // An empty item is appended while the room has fewer than four contexts
        if (temp.size() < 4) {
            temp.add(new ContextItem());
        }
        return temp;
    }

    /**
     * The saved context of the room with this id, or, when none is saved, a new context for the
     * room as ContextFragment starts one. Fragments re-created by the system find theirs here.
     */
    public ContextItem getContextItem(int roomID, long id) {
        // The search also covers the empty ContextItem that getContextItems may append.
        for (ContextItem contextItem : getContextItems(roomID)) {
            if (contextItem.getId() == id)
                return contextItem;
        }
        return new ContextItem(roomID);
    }

    public ContextItem getItemFromPosition(int position) {
        // position counts across all rooms, so it does not match an index from getContextItems; a
        // position outside the list throws IndexOutOfBoundsException.
        return new ContextItem(contextItems.get(position));
    }

    public void addClientContextItem(ContextItem contextItem) {
        // The new context goes to the end, so its position is the old list size, and the whole
        // file is written again.
        contextItems.add(contextItem);
        saveData();
    }

    public void editClientContextItem(ContextItem contextItem, int position) {
        saveData();
    }

    public void removeContext(long itemID) {
        // Only the first context with a matching id is removed; returning right after remove stops
        // the for-each loop from going on over the changed list. An unknown id changes nothing and
        // writes nothing.
        for (ContextItem contextItem : contextItems) {
            if (itemID == contextItem.getId()) {
                contextItems.remove(contextItem);
                saveData();
                return;
            }
        }
    }

    public void sendCommand(ContextItem contextItem) {
        // A thread still alive is interrupted before the new one starts, and the field then holds
        // only the new thread.
        if (activeContextThread != null && activeContextThread.isAlive()) {
            activeContextThread.interrupt();
        }
        activeContextThread = new ActiveContextThread(contextItem);
        activeContextThread.start();
    }

    private void getData() {
        Xml xml = FileManager.loadXmlFromPath(ApplicationService.clientContextFolder + "context.xml");
        if (xml == null) {
            return;
        }
        Xml contextXml = xml.getChild("context");
        // Walks the sibling context elements in order until getNext returns null.
        while (contextXml != null) {
            ContextItem contextItem = new ContextItem(contextXml);
            contextItems.add(contextItem);
            contextXml = contextXml.getNext("context");
        }
    }

    private void saveData() {
        StringBuilder dataBuilder = new StringBuilder();

        // Each context becomes one CONTEXT_FORMAT element whose body holds its devices, then its
        // music servers, then its selected song.
        for (ContextItem contextItem : contextItems) {
            StringBuilder contextBuilder = new StringBuilder();
            StringBuilder registerBuilder;

            for (ContextDevice contextDevice : contextItem.getContextDevices()) {
                if (AIR_DEVICE_TYPE.equals(contextDevice.getType())) {
                    registerBuilder = new StringBuilder();
                    for (Register register : contextDevice.getRegisters()) {
                        registerBuilder.append(String.format(Locale.US, REGISTER_VALUE_FORMAT, register.getRegister(), register.getValue()));
                    }
                    // Locale.US makes %.1f use a dot, so a duration of 2.5 is written as 2.5 and
                    // not as 2,5 under a locale with a decimal comma.
                    contextBuilder.append(String.format(Locale.US, AIR_DEVICE_FORMAT, contextDevice.getDevice(), contextDevice.getKey(), contextDevice.getIdRoom(), escapeXml(contextDevice.getName()), contextDevice.getIcon(), contextDevice.getDuration(), contextDevice.getType(), registerBuilder.toString()));
                } else {
                    contextBuilder.append(String.format(Locale.US, DEVICE_FORMAT, contextDevice.getDevice(), contextDevice.getKey(), contextDevice.getIdRoom(), escapeXml(contextDevice.getName()), contextDevice.getIcon(), contextDevice.getDuration(), contextDevice.getOnOffValue(), contextDevice.getOnOffRegister(), contextDevice.getType()));
                }
            }
            // Servers and the selected song are written only when the context has at least one
            // music server; a song with no servers is left out of the file.
            if (contextItem.getServerItems().size() > 0) {
                for (ServerItem serverItem : contextItem.getServerItems()) {
                    contextBuilder.append(String.format(Locale.US, DEVICE_MUSIC_FORMAT, serverItem.getServerName(), serverItem.getPort(), serverItem.getServerIp(), serverItem.getMAC()));
                }
                if (contextItem.getSongSelected() != null) {
                    contextBuilder.append(String.format(Locale.US, SONG_FORMAT, contextItem.getSongSelected().getSong(), contextItem.getSongSelected().getFodel(), contextItem.getSongSelected().getPort(), contextItem.getSongSelected().getServerIP(), contextItem.getSongSelected().getType(), contextItem.getSongSelected().getPositionSong()));
                }
            }
            // Only the context name is escaped; id, icon, room and important go in as they are.
            dataBuilder.append(String.format(Locale.getDefault(), CONTEXT_FORMAT, contextItem.getId(), escapeXml(contextItem.getName()), contextItem.getIcon(), contextItem.getRoomID(), contextItem.getImportant(), contextBuilder.toString()));
        }
        Log.e("ContextService", "save: " + dataBuilder.toString());
        // The XML declaration and the contexts root wrap all elements; with no contexts the file
        // holds an empty contexts element.
        writeToFile(String.format(Locale.getDefault(), DATA_FORMAT, dataBuilder));
    }

    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // & is replaced first so the & of the later entities is not escaped again: a<b&c becomes
        // a&lt;b&amp;c, not a&amp;lt;b. A null name stays null, which String.format writes as the
        // text null.
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }

    /**
     * The data is written to a temporary file first, which then replaces the old file. An
     * IOException is only printed, so the caller is never told that the save failed.
     */
    private void writeToFile(String data) {
        try {
            File file = new File(ApplicationService.clientContextFolder + "context.xml");
            File tempFile = new File(ApplicationService.clientContextFolder + "context.xml.tmp");
            // Writing to context.xml.tmp leaves the old file as it was if writing fails part way.
            FileWriter fileWriter = new FileWriter(tempFile);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(data);
            // Closing the buffered writer flushes its buffer to the file before the rename.
            bufferedWriter.close();
            fileWriter.close();
            // renameTo returns false when it cannot move the file, for example when an existing
            // target blocks it on some platforms; the old file is then deleted and the rename is
            // tried once more.
            if (!tempFile.renameTo(file)) {
                if (file.exists()) {
                    file.delete();
                }
                tempFile.renameTo(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
