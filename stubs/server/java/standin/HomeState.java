package standin;

import com.braverex.util.FileManager;
import com.braverex.util.Xml;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The home kept in memory by the stand-in server, seeded from the demo home's files: devices and
 * their registers from every element with a "device" attribute (device/home.xml,
 * security/security.xml, camera/camera.xml), one area per room of home.xml with the functions "All on"
 * and "All off" over the room's switchable devices ("All on" also on the app's full page), security
 * zones from security.xml, cameras from camera/camera.xml. handle() applies the app's messages and
 * answers in the XML the app's sync services read: changes of the home go to every app as a partial
 * "update", replies to the sender.
 */
public class HomeState {
    /**
     * Attributes of home data elements that name a register of their device.
     */
    private static final String[] REGISTER_ATTRIBUTES = {"control", "current", "relay", "state", "register", "adjust"};
    /**
     * Schedule fields as the app sends them (attributes) and reads them (elements); "#" marks
     * integers, "a>b" renames. The first entry is the tag of the sub-items.
     */
    private static final String[] DEVICE_SCHEDULE = {"begin", "end", "enable#", "recurrent", "areaid", "sensor#"};
    private static final String[] DEVICE_SCHEDULE_VALUE = {"value", "register>registerAddr#", "value#", "power#"};
    private static final String[] ALARM = {"name", "time", "recurrent#", "days", "start", "stop", "enable#"};
    private static final String[] ALARM_DEVICE = {"device", "register>registerAddr#", "value#", "device"};
    private static final String[] MEDIA_SCHEDULE = {"begin", "end", "recurrent", "name", "volume#", "enable#"};

    private final HomeServer server;
    String pin;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Area> areas = new ArrayList<>();
    private final Map<String, String> security = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> zones = new LinkedHashMap<>();
    private final List<String> songs = new ArrayList<>();
    private final Map<String, String> media = new LinkedHashMap<>();
    private final Map<String, List<Item>> schedules = new LinkedHashMap<>();
    private final List<Item> alarms = new ArrayList<>();
    private final List<Item> medias = new ArrayList<>();
    /**
     * Client key to {Base64 name, phone}.
     */
    private final Map<String, String[]> activeClients = new LinkedHashMap<>();
    private final Map<String, String[]> blackList = new LinkedHashMap<>();
    /**
     * {time, level, event, type, text}
     */
    private final List<String[]> notifies = new ArrayList<>();
    private final Map<String, Integer> cameras = new LinkedHashMap<>();
    /**
     * The registers camera/camera.xml's acs entries watch for the door station's bell, and those
     * that open its door (their control).
     */
    private final Map<String, Integer> bells = new LinkedHashMap<>(), doors = new LinkedHashMap<>();
    private int ringing;
    private int alarmId;

    private static class Device {
        String type, location;
        int address;
        TreeMap<Integer, Integer> registers = new TreeMap<>();
    }

    /**
     * A switchable device of a room: writing its control register moves its state and set
     * registers (relay: the value; triac/curtain: the level, bit 7 cleared, 0xFF stops).
     */
    private static class Control {
        String device, type;
        int control, state, set;
    }

    private static class Function {
        String name, icon, last = "";
        int active;
        Map<Control, Integer> values = new LinkedHashMap<>();
    }

    private static class Area {
        String id, name, temperatureDevice, humidityDevice;
        int temperatureRegister, humidityRegister;
        List<Control> controls = new ArrayList<>();
        List<Function> functions = new ArrayList<>();
    }

    /**
     * A schedule: fields in protocol order and sub-items (device values, alarm devices).
     */
    private static class Item {
        Map<String, String> fields = new LinkedHashMap<>();
        List<Map<String, String>> subs = new ArrayList<>();
    }

    HomeState(HomeServer server, File home, String pin) {
        this.server = server;
        this.pin = pin;
        String folder = home.getAbsolutePath() + "/";
        Xml homeXml = FileManager.loadXmlFromPath(folder + "device/home.xml");
        for (String file : new String[]{"device/home.xml", "security/security.xml", "camera/camera.xml"}) {
            Xml xml = FileManager.loadXmlFromPath(folder + file);
            if (xml != null) {
                addDevices(xml, "");
            }
        }
        for (Xml room = homeXml == null ? null : homeXml.getChild("room"); room != null; room = room.getNext("room")) {
            addArea(room);
        }
        Xml securityXml = FileManager.loadXmlFromPath(folder + "security/security.xml");
        for (Xml group = securityXml == null ? null : securityXml.getChild(); group != null; group = group.getNext()) {
            for (Xml zone = group.getChild("zone"); zone != null; zone = zone.getNext("zone")) {
                if (zone.getAttrib("id") == null) {
                    continue;
                }
                zones.put(zone.getAttrib("id"), put(new LinkedHashMap<>(), "name", zone.getAttrib("name"),
                        "zoneID", zone.getAttrib("id"), "motion", "0", "warning", "0", "time", "", "monitor", "1",
                        "security", "1", "enable", "1"));
            }
        }
        Xml cameraXml = FileManager.loadXmlFromPath(folder + "camera/camera.xml");
        for (Xml camera = cameraXml == null ? null : cameraXml.getChild("camera"); camera != null; camera = camera.getNext("camera")) {
            if (integer(camera.getAttrib("id")) != null) {
                cameras.put(camera.getAttrib("id"), 0);
            }
        }
        for (Xml acs = cameraXml == null ? null : cameraXml.getChild("acs"); acs != null; acs = acs.getNext("acs")) {
            Xml source = acs.getChild("source");
            if (source != null && devices.containsKey(source.getAttrib("device")) && integer(source.getAttrib("register")) != null) {
                bells.put(source.getAttrib("device"), integer(source.getAttrib("register")));
            }
            Xml control = acs.getChild("control");
            if (control != null && devices.containsKey(control.getAttrib("device")) && integer(control.getAttrib("register")) != null) {
                doors.put(control.getAttrib("device"), integer(control.getAttrib("register")));
            }
        }
        put(security, "SecurityEnabled", "0", "WarningActivated", "0", "MotionDetected", "0", "ScheduleEnabled", "0",
                "ScheduleStartTime", "22:00", "ScheduleStopTime", "06:00", "RecordStartTime", "00:00", "RecordStopTime", "00:00",
                "IdleModeEnabled", "0", "IdleDuration", "30", "DetectionDuration", "10", "WarningDuration", "60",
                "FreezeDuration", "30", "SecurityLevel", "0", "DetectionDurationII", "10", "WarningLevel", "0",
                "WarningStartTime", "", "WarningStopTime", "", "ScheduleOutlineStartTime", "22:00",
                "SendSMSMonitor", "0", "PushNotifyMonitor", "1", "autoBlackList", "1");
        put(media, "volume", "50", "isPlaying", "0", "shuffle", "0", "repeat", "0", "currentSong", "");
        // Demo schedules: the ceiling light on 22:00 to 23:00 daily; an alarm over two devices
        schedule(new Xml("<method device=\"RLY1\"><item begin=\"2024-01-01 22:00:00\" end=\"2024-01-01 23:00:15\" enable=\"1\" recurrent=\"daily\" areaid=\"1\" sensor=\"0\"><value register=\"16\" value=\"1\" power=\"1\"/></item></method>"), "Add");
        schedule(new Xml("<method type=\"alarm\"><item name=\"Wake up\" time=\"2024-01-01 06:00:00\" recurrent=\"1\" days=\"\" start=\"\" stop=\"\" enable=\"1\"><device device=\"RLY1\" register=\"16\" value=\"1\"/><device device=\"CUR1\" register=\"18\" value=\"100\"/></item></method>"), "Add");
        notify("system", "server", "Home server started");
    }

    private void addDevices(Xml xml, String location) {
        if ("room".equals(xml.getName())) {
            location = xml.getAttrib("name");
        }
        String name = xml.getAttrib("device");
        if (name != null) {
            Device device = devices.get(name);
            if (device == null) {
                device = new Device();
                device.type = xml.getAttrib("type") != null ? xml.getAttrib("type") : xml.getName();
                device.location = location;
                device.address = devices.size() + 1;
                devices.put(name, device);
            }
            for (String attribute : REGISTER_ATTRIBUTES) {
                Integer register = integer(xml.getAttrib(attribute));
                if (register != null) {
                    device.registers.putIfAbsent(register, 0);
                }
            }
        }
        for (Xml child = xml.getChild(); child != null; child = child.getNext()) {
            addDevices(child, location);
        }
    }

    private void addArea(Xml room) {
        Area area = new Area();
        area.id = room.getAttrib("id");
        area.name = room.getAttrib("name");
        for (Xml item = room.getChild("item"); item != null; item = item.getNext("item")) {
            String type = String.valueOf(item.getAttrib("type"));
            String device = item.getAttrib("device");
            if (!devices.containsKey(device)) {
                continue;
            }
            Control control = new Control();
            control.device = device;
            control.type = type;
            if (type.equals("relay")) {
                control.control = number(item.getAttrib("control"));
                control.state = number(item.getAttrib("current"));
                control.set = number(item.getAttrib("relay"));
            } else if (type.equals("triac") || type.equals("curtain")) {
                control.control = number(item.getAttrib("control"));
                control.state = number(item.getAttrib("state"));
                control.set = number(item.getAttrib("register"));
            } else if (type.equals("fan") || type.equals("air conditioner")) {
                // Power register as DeviceAir and DeviceFan compute it; an air conditioner starts at 25 degrees
                Integer group = integer(item.getAttrib("group"));
                boolean cc6 = device.toLowerCase().contains("cc6");
                control.control = cc6 ? 0x5A : 16 + 6 * ((group == null ? 1 : group) - 1);
                control.state = control.control;
                control.set = control.control;
                if (type.equals("air conditioner")) {
                    devices.get(device).registers.put(cc6 ? 0x56 : control.control + 1, 25);
                }
            } else {
                continue;
            }
            for (int register : new int[]{control.control, control.state, control.set}) {
                devices.get(device).registers.putIfAbsent(register, 0);
            }
            area.controls.add(control);
        }
        // Room sensors read 26.5 degrees and 60 % until the app is told otherwise
        Xml temperature = room.getChild("temperature");
        if (temperature != null && devices.containsKey(temperature.getAttrib("device"))) {
            area.temperatureDevice = temperature.getAttrib("device");
            area.temperatureRegister = number(temperature.getAttrib("register"));
            devices.get(area.temperatureDevice).registers.put(area.temperatureRegister, 26);
            devices.get(area.temperatureDevice).registers.put(number(temperature.getAttrib("adjust")), 5);
        }
        Xml humidity = room.getChild("humidity");
        if (humidity != null && devices.containsKey(humidity.getAttrib("device"))) {
            area.humidityDevice = humidity.getAttrib("device");
            area.humidityRegister = number(humidity.getAttrib("register"));
            devices.get(area.humidityDevice).registers.put(area.humidityRegister, 60);
        }
        if (!area.controls.isEmpty()) {
            for (int on = 1; on >= 0; on--) {
                Function function = new Function();
                function.name = on == 1 ? "All on" : "All off";
                function.icon = on == 1 ? "home" : "away";
                for (Control control : area.controls) {
                    boolean level = control.type.equals("triac") || control.type.equals("curtain");
                    function.values.put(control, level ? 0x80 | 100 * on : on);
                }
                area.functions.add(function);
            }
        }
        areas.add(area);
    }

    /**
     * The full state, as the app gets it after registering and for each request.
     */
    synchronized String full() {
        StringBuilder xml = new StringBuilder("<update type=\"all\"><information>");
        String[] information = {"owner", "", "weatherCode", "--", "location", "Hanoi", "time", String.valueOf(System.currentTimeMillis() / 1000),
                "weatherIcon", "--", "outdoorTemp", "31,5°C", "outdoorHumidity", "65%", "indoorTemp", "--", "indoorHumidity", "--",
                "version", "2.0.0.3"};
        for (int i = 0; i < information.length; i += 2) {
            xml.append(element(information[i], information[i + 1]));
        }
        xml.append("</information><areas>");
        for (Area area : areas) {
            xml.append(area(area));
        }
        xml.append("</areas><devices>");
        for (String name : devices.keySet()) {
            xml.append(device(name, devices.get(name).registers.keySet()));
        }
        xml.append("</devices>").append(security()).append(media()).append(element("isRinging", ringing)).append(cameras());
        xml.append("<schedules>");
        for (String device : schedules.keySet()) {
            xml.append(schedules(device));
        }
        return xml.append("</schedules>").append(alarms()).append(medias()).append("</update>").toString();
    }

    /**
     * A visitor rings the door station (there is no bell here: tests call this).
     */
    public synchronized void ring() {
        ringing(1);
    }

    /**
     * An intrusion in a zone, as the alarm sensors would report it (tests call this).
     */
    public synchronized void warn(String zoneId) {
        Map<String, String> zone = zones.get(zoneId);
        if (zone == null) {
            return;
        }
        zone.put("warning", "1");
        zone.put("motion", "1");
        zone.put("time", String.valueOf(System.currentTimeMillis() / 1000)); // seconds, as ZoneItemView reads it
        security.put("WarningActivated", "1");
        security.put("WarningLevel", "1");
        server.broadcast(update(security()));
        notify("security", "warning", "Warning: " + zone.get("name"));
    }

    private void ringing(int value) {
        ringing = value;
        Map<String, Set<Integer>> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> bell : bells.entrySet()) {
            setRegister(bell.getKey(), bell.getValue(), value, changes);
        }
        server.broadcast(update(element("isRinging", ringing) + devices(changes)));
    }

    synchronized boolean checkPin(String password) {
        return pin.equals(password);
    }

    synchronized boolean changePin(String oldPin, String newPin) {
        if (!checkPin(oldPin) || newPin == null || newPin.isEmpty()) {
            return false;
        }
        pin = newPin;
        return true;
    }

    synchronized void addSong(String name, String path) {
        if (!songs.contains(name)) {
            songs.add(name);
        }
        server.broadcast(update(media()));
    }

    /**
     * Applies one message of an app; returns the replies for that app.
     */
    synchronized List<String> handle(Xml xml, HomeServer.Session session) {
        List<String> replies = new ArrayList<>();
        String name = String.valueOf(xml.getName());
        String method = String.valueOf(xml.getAttrib("method"));
        if (name.equals("request")) {
            replies.add(full());
        } else if (name.equals("client")) {
            client(xml, method, session, replies);
        } else if (name.equals("method")) {
            String service = String.valueOf(xml.getAttrib("service"));
            if (service.equals("device") && method.equals("SetRegister")) {
                Map<String, Set<Integer>> changes = new LinkedHashMap<>();
                String device = xml.getAttrib("device");
                Integer register = integer(xml.getAttrib("register")), value = integer(xml.getAttrib("value"));
                setRegister(device, register, value, changes);
                server.broadcast(update(devices(changes)));
                // opening the door through an acs entry's control register ends the ringing, as OpenDoor does
                if (register != null && register.equals(doors.get(device)) && Integer.valueOf(1).equals(value)) {
                    ringing(0);
                }
            } else if (service.equals("home")) {
                home(xml, method, replies);
            } else if (service.equals("security")) {
                security(xml, method);
            } else if (service.equals("media")) {
                media(xml, method);
            } else if (service.equals("schedule")) {
                schedule(xml, method);
            } else if (service.equals("acsservice")) {
                // OpenDoor and LockBell both end the ringing; OpenDoor also opens the door
                if (method.equals("OpenDoor")) {
                    Map<String, Set<Integer>> changes = new LinkedHashMap<>();
                    doors.forEach((device, register) -> setRegister(device, register, 1, changes));
                    server.broadcast(update(devices(changes)));
                }
                ringing(0);
            } else if (service.equals("camera") && cameras.containsKey(xml.getAttrib("value"))) {
                cameras.put(xml.getAttrib("value"), method.equals("Record") ? 1 : 0);
                server.broadcast(update(cameras()));
            }
        }
        return replies;
    }

    /**
     * register (answered with the client lists, then the full state; a blacklisted phone, or a new
     * one while autoBlackList is 0, is sent away), get, enable/disable with the PIN (value 1
     * allows, 0 blocks the phone).
     */
    private void client(Xml xml, String method, HomeServer.Session session, List<String> replies) {
        String key = xml.getAttrib("key");
        if (method.equals("register") && key != null) {
            // a new phone, while the app's "Block new phones automatically" (autoBlackList 0) is on
            if (!activeClients.containsKey(key) && "0".equals(security.get("autoBlackList"))) {
                blackList.put(key, new String[]{xml.getAttrib("name"), xml.getAttrib("phone")});
            }
            if (blackList.containsKey(key)) {
                replies.add("<client register=\"false\"/>");
                return;
            }
            activeClients.put(key, new String[]{xml.getAttrib("name"), xml.getAttrib("phone")});
            session.clientKey = key;
            replies.add(clients());
            replies.add(full());
        } else if (method.equals("get")) {
            replies.add(clients());
        } else if (method.equals("enable") || method.equals("disable")) {
            if (!checkPin(xml.getAttrib("password"))) {
                replies.add("<client authentication=\"error\"/>");
                return;
            }
            boolean allow = "1".equals(xml.getAttrib("value"));
            String[] client = (allow ? blackList : activeClients).remove(key);
            if (client != null) {
                (allow ? activeClients : blackList).put(key, client);
                notify("system", "client", (allow ? "Phone allowed: " : "Phone blocked: ") + xml.getAttrib("name"));
            }
            server.broadcast(clients());
            if (!allow) {
                server.sendTo(key, "<client register=\"false\"/>");
            }
        }
    }

    private void home(Xml xml, String method, List<String> replies) {
        String areaId = xml.getAttrib("area") != null ? xml.getAttrib("area") : xml.getAttrib("areaID");
        Area area = null;
        for (Area candidate : areas) {
            if (candidate.id.equals(areaId)) {
                area = candidate;
            }
        }
        Integer index = integer(xml.getAttrib("function"));
        Function function = area == null || index == null || index < 0 || index >= area.functions.size()
                ? null : area.functions.get(index);
        if (method.equals("ActivateFunction") && function != null) {
            Map<String, Set<Integer>> changes = new LinkedHashMap<>();
            for (Map.Entry<Control, Integer> value : function.values.entrySet()) {
                setRegister(value.getKey().device, value.getKey().control, value.getValue(), changes);
            }
            for (Function other : area.functions) {
                other.active = other == function ? 1 : 0;
            }
            function.last = HomeServer.now();
            server.broadcast(update("<areas>" + area(area) + "</areas>" + devices(changes)));
            notify("system", "function", function.name + " - " + area.name);
        } else if (method.equals("SaveMode")) {
            // The function takes the room's present states
            if (function != null) {
                for (Control control : function.values.keySet()) {
                    int state = register(control.device, control.state);
                    boolean level = control.type.equals("triac") || control.type.equals("curtain");
                    function.values.put(control, level ? 0x80 | state : state);
                }
            }
            replies.add(String.format("<savemode area=\"%s\" function=\"%s\" status=\"%d\"/>",
                    escape(areaId), escape(xml.getAttrib("function")), function != null ? 1 : 0));
        } else if (method.equals("CheckPass")) {
            replies.add(password(checkPin(xml.getAttrib("oldPass"))));
        } else if (method.equals("ChangePass")) {
            replies.add(password(changePin(xml.getAttrib("oldPass"), xml.getAttrib("newPass"))));
        } else if (method.equals("ChangePassServer")) {
            replies.add(password(changePin(pin, xml.getAttrib("newPass"))));
        } else if (method.equals("LoadNotifies")) {
            // From the start time on; with a stop time, up to the end of that day
            String start = String.valueOf(xml.getAttrib("startTime"));
            String stop = String.valueOf(xml.getAttrib("stopTime"));
            StringBuilder reply = new StringBuilder("<notifies>");
            for (String[] notify : notifies) {
                if (notify[0].compareTo(start) >= 0 && (stop.isEmpty() || notify[0].substring(0, 10).compareTo(stop) <= 0)) {
                    reply.append(notify(notify));
                }
            }
            replies.add(reply.append("</notifies>").toString());
        }
    }

    private String password(boolean ok) {
        return String.format("<password status=\"%d\"/>", ok ? 1 : 0);
    }

    private void security(Xml xml, String method) {
        String value = integer(xml.getAttrib("value")) == null ? "0" : xml.getAttrib("value");
        String[] scalars = {"EnableSecurity", "SecurityEnabled", "EnableSchedule", "ScheduleEnabled",
                "EnableSendSMSMonitor", "SendSMSMonitor", "EnablePushNotifyMonitor", "PushNotifyMonitor",
                "EnableAutoBlackList", "autoBlackList"};
        for (int i = 0; i < scalars.length; i += 2) {
            if (method.equals(scalars[i])) {
                security.put(scalars[i + 1], value);
            }
        }
        if (method.equals("EnableSecurity")) {
            notify("security", "security", value.equals("0") ? "Security off" : "Security on");
        } else if (method.equals("EnableZone") || method.equals("EnableZoneMonitor")) {
            Map<String, String> zone = zones.get(xml.getAttrib("zoneID"));
            if (zone != null) {
                zone.put(method.equals("EnableZone") ? "enable" : "monitor", value);
            }
        } else if (method.equals("ActivateSecurityLevel") && integer(xml.getAttrib("level")) != null) {
            security.put("SecurityLevel", xml.getAttrib("level"));
        } else if (method.equals("DisableSecurityTemporary")
                || (method.equals("TurnOffSecurity") && checkPin(xml.getAttrib("password")))) {
            security.put("SecurityEnabled", "0");
            endWarning();
        } else if (method.equals("TurnOffWarning") || method.equals("TurnOffSiren")) {
            endWarning();
        } else if (method.equals("SettingAdvancedSecurity")) {
            for (String setting : security.keySet()) {
                String given = xml.getAttrib(setting.equals("ScheduleEnabled") ? "EnableSchedule" : setting);
                if (given != null && (integer(security.get(setting)) == null || integer(given) != null)) {
                    security.put(setting, given);
                }
            }
        }
        server.broadcast(update(security()));
    }

    private void endWarning() {
        security.put("WarningActivated", "0");
        security.put("WarningLevel", "0");
        for (Map<String, String> zone : zones.values()) {
            zone.put("warning", "0");
        }
    }

    private void media(Xml xml, String method) {
        int current = songs.indexOf(media.get("currentSong"));
        if (method.equals("SelectMediaByName") && songs.contains(xml.getAttrib("mediaByName"))) {
            media.put("currentSong", xml.getAttrib("mediaByName"));
            media.put("isPlaying", "1");
        } else if (method.equals("PlayList") && !songs.isEmpty()) {
            media.put("currentSong", songs.get(Math.max(current, 0)));
            media.put("isPlaying", "1");
        } else if (method.equals("StopList")) {
            media.put("isPlaying", "0");
        } else if ((method.equals("Next") || method.equals("Previous")) && !songs.isEmpty()) {
            int step = method.equals("Next") ? 1 : songs.size() - 1;
            media.put("currentSong", songs.get((Math.max(current, 0) + step) % songs.size()));
        } else if (method.startsWith("Set")) {
            String field = method.substring(3).toLowerCase();
            if (media.containsKey(field) && integer(xml.getAttrib(field)) != null) {
                media.put(field, xml.getAttrib(field));
            }
        }
        server.broadcast(update(media()));
    }

    /**
     * Add, Edit and Remove of device schedules (device="..."), alarms (type="alarm") and music
     * schedules (type="media"); enabling one is an Edit.
     */
    private void schedule(Xml xml, String method) {
        String type = String.valueOf(xml.getAttrib("type"));
        String device = xml.getAttrib("device");
        List<Item> items = type.equals("alarm") ? alarms : type.equals("media") ? medias
                : device == null ? null : schedules.computeIfAbsent(device, name -> new ArrayList<>());
        if (items == null) {
            return;
        }
        String[] spec = type.equals("alarm") ? ALARM : type.equals("media") ? MEDIA_SCHEDULE : DEVICE_SCHEDULE;
        String[] subSpec = type.equals("alarm") ? ALARM_DEVICE : type.equals("media") ? null : DEVICE_SCHEDULE_VALUE;
        Xml itemXml = xml.getChild("item");
        if (method.equals("Remove")) {
            if (device != null && !type.equals("alarm") && !type.equals("media")) {
                Integer index = integer(xml.getAttrib("index"));
                if (index != null && index >= 0 && index < items.size()) {
                    items.remove((int) index);
                    server.broadcast(String.format("<method service=\"schedule\" method=\"Remove\" device=\"%s\" index=\"%d\"/>",
                            escape(device), index));
                }
                return;
            }
            StringBuilder reply = new StringBuilder(String.format("<method type=\"%s\" method=\"Remove\">", type));
            for (; itemXml != null; itemXml = itemXml.getNext("item")) {
                Integer index = integer(itemXml.getAttrib("index"));
                if (index != null && index >= 0 && index < items.size()) {
                    items.remove((int) index);
                    reply.append(String.format("<item index=\"%d\"/>", index));
                }
            }
            server.broadcast(reply.append("</method>").toString());
            return;
        }
        if (itemXml == null) {
            return;
        }
        Item item = read(itemXml, spec, subSpec);
        Integer index = integer(device != null && xml.getAttrib("index") != null ? xml.getAttrib("index") : itemXml.getAttrib("index"));
        if (method.equals("Add")) {
            if (type.equals("alarm")) {
                item.fields.put("id", String.valueOf(++alarmId));
            }
            items.add(item);
        } else if (method.equals("Edit") && index != null && index >= 0 && index < items.size()) {
            Item old = items.get(index);
            if (type.equals("alarm")) {
                item.fields.put("id", old.fields.get("id"));
                // The app empties the alarm's device list before it reads the edit
                server.broadcast(String.format("<method type=\"alarm\" method=\"Edit\"><item index=\"%d\"/></method>", index));
            }
            if (item.subs.isEmpty()) {
                item.subs = old.subs;
            }
            items.set(index, item);
        } else {
            return;
        }
        server.broadcast(update(type.equals("alarm") ? alarms() : type.equals("media") ? medias()
                : "<schedules>" + schedules(device) + "</schedules>"));
    }

    /**
     * Writes a register and what the device does with it (see Control); collects the changed
     * registers by device.
     */
    private void setRegister(String name, Integer register, Integer value, Map<String, Set<Integer>> changes) {
        Device device = devices.get(name);
        if (device == null || register == null || value == null) {
            return;
        }
        Set<Integer> changed = changes.computeIfAbsent(name, key -> new TreeSet<>());
        device.registers.put(register, value);
        changed.add(register);
        for (Area area : areas) {
            for (Control control : area.controls) {
                if (!control.device.equals(name) || control.control != register) {
                    continue;
                }
                if (control.type.equals("triac") || control.type.equals("curtain")) {
                    int level = value == 0xFF ? register(name, control.state) : value & 0x7F;
                    device.registers.put(control.state, level);
                    device.registers.put(control.set, level);
                } else {
                    device.registers.put(control.state, value);
                    device.registers.put(control.set, value);
                }
                changed.add(control.state);
                changed.add(control.set);
            }
        }
    }

    private int register(String device, int register) {
        Integer value = devices.get(device).registers.get(register);
        return value == null ? 0 : value;
    }

    /**
     * Adds a notification and sends it to the apps.
     */
    private void notify(String type, String event, String text) {
        String[] notify = {HomeServer.now(), "1", event, type, text};
        notifies.add(notify);
        server.broadcast(notify(notify));
    }

    private static String notify(String[] notify) {
        return String.format("<notify time=\"%s\"><message level=\"%s\" event=\"%s\" type=\"%s\">%s</message></notify>",
                notify[0], notify[1], escape(notify[2]), escape(notify[3]), escape(notify[4]));
    }

    private String clients() {
        StringBuilder xml = new StringBuilder("<clients>");
        for (Map<String, String[]> list : List.of(activeClients, blackList)) {
            xml.append(list == activeClients ? "<active>" : "<blacklist>");
            for (Map.Entry<String, String[]> client : list.entrySet()) {
                xml.append(String.format("<client name=\"%s\" key=\"%s\" phone=\"%s\"/>", escape(client.getValue()[0]),
                        escape(client.getKey()), escape(client.getValue()[1])));
            }
            xml.append(list == activeClients ? "</active>" : "</blacklist>");
        }
        return xml.append("</clients>").toString();
    }

    private String area(Area area) {
        StringBuilder xml = new StringBuilder(String.format("<item key=\"%s\">", escape(area.id)));
        xml.append(element("id", area.id)).append(element("name", area.name)).append("<functions>");
        for (int i = 0; i < area.functions.size(); i++) {
            Function function = area.functions.get(i);
            // "last": when the function last activated in the area ran; "0" for the others
            xml.append(String.format("<item index=\"%d\">", i)).append(element("name", function.name))
                    .append(element("available", 1)).append(element("active", function.active)).append(element("full", i == 0 ? 1 : 0))
                    .append(element("last", function.active == 1 ? function.last : "0")).append(element("authorized", 0)).append(element("important", 0))
                    .append(element("icon", function.icon)).append("</item>");
        }
        xml.append("</functions>");
        if (area.temperatureDevice != null) {
            xml.append(element("temperature", register(area.temperatureDevice, area.temperatureRegister)));
        }
        if (area.humidityDevice != null) {
            xml.append(element("humidity", register(area.humidityDevice, area.humidityRegister)));
        }
        return xml.append(element("enableTemperature", area.temperatureDevice != null ? 1 : 0))
                .append(element("enableHumidity", area.humidityDevice != null ? 1 : 0)).append("</item>").toString();
    }

    private String devices(Map<String, Set<Integer>> changes) {
        StringBuilder xml = new StringBuilder("<devices>");
        for (Map.Entry<String, Set<Integer>> change : changes.entrySet()) {
            xml.append(device(change.getKey(), change.getValue()));
        }
        return xml.append("</devices>").toString();
    }

    private String device(String name, Iterable<Integer> registers) {
        Device device = devices.get(name);
        StringBuilder xml = new StringBuilder(String.format("<item key=\"%s\">", escape(name)));
        xml.append(element("class", device.type)).append(element("name", name)).append(element("address", device.address))
                .append(element("location", device.location)).append(element("online", 1)).append("<registers>");
        for (int register : registers) {
            xml.append(String.format("<item key=\"%d\">%d</item>", register, register(name, register)));
        }
        return xml.append("</registers></item>").toString();
    }

    private String security() {
        StringBuilder xml = new StringBuilder("<zones>");
        for (Map.Entry<String, Map<String, String>> zone : zones.entrySet()) {
            xml.append(String.format("<item key=\"%s\">", escape(zone.getKey())));
            for (Map.Entry<String, String> value : zone.getValue().entrySet()) {
                xml.append(element(value.getKey(), value.getValue()));
            }
            xml.append("</item>");
        }
        xml.append("</zones>");
        for (Map.Entry<String, String> value : security.entrySet()) {
            xml.append(element(value.getKey(), value.getValue()));
        }
        return xml.toString();
    }

    private String media() {
        StringBuilder xml = new StringBuilder("<mediaList>");
        for (int i = 0; i < songs.size(); i++) {
            boolean playing = songs.get(i).equals(media.get("currentSong")) && media.get("isPlaying").equals("1");
            xml.append(String.format("<item index=\"%d\">", i)).append(element("name", songs.get(i)))
                    .append(element("path", "/Media/" + songs.get(i))).append(element("isPlaying", playing ? 1 : 0)).append("</item>");
        }
        xml.append("</mediaList>");
        for (Map.Entry<String, String> value : media.entrySet()) {
            xml.append(element(value.getKey(), value.getValue()));
        }
        return xml.toString();
    }

    private String cameras() {
        StringBuilder xml = new StringBuilder("<cameras>");
        for (Map.Entry<String, Integer> camera : cameras.entrySet()) {
            xml.append(String.format("<item key=\"%s\">", escape(camera.getKey()))).append(element("id", camera.getKey()))
                    .append(element("recording", camera.getValue())).append("</item>");
        }
        return xml.append("</cameras>").toString();
    }

    private String schedules(String device) {
        return String.format("<item key=\"%s\">", escape(device)) + element("device", device)
                + items("items", "values", schedules.get(device)) + "</item>";
    }

    private String alarms() {
        return "<alarms>" + items("alarm", "devices", alarms) + "</alarms>";
    }

    private String medias() {
        return "<medias>" + items("media", null, medias) + "</medias>";
    }

    private static String items(String tag, String subTag, List<Item> items) {
        StringBuilder xml = new StringBuilder("<" + tag + ">");
        for (int i = 0; i < items.size(); i++) {
            xml.append(String.format("<item index=\"%d\">", i));
            for (Map.Entry<String, String> field : items.get(i).fields.entrySet()) {
                xml.append(element(field.getKey(), field.getValue()));
            }
            if (subTag != null) {
                xml.append("<").append(subTag).append(">");
                for (int j = 0; j < items.get(i).subs.size(); j++) {
                    xml.append(String.format("<item index=\"%d\">", j));
                    for (Map.Entry<String, String> field : items.get(i).subs.get(j).entrySet()) {
                        xml.append(element(field.getKey(), field.getValue()));
                    }
                    xml.append("</item>");
                }
                xml.append("</").append(subTag).append(">");
            }
            xml.append("</item>");
        }
        return xml.append("</").append(tag).append(">").toString();
    }

    /**
     * A schedule item from the app's attributes (and its sub-items), see DEVICE_SCHEDULE.
     */
    private static Item read(Xml xml, String[] spec, String[] subSpec) {
        Item item = new Item();
        fields(xml, spec, 0, item.fields);
        for (Xml sub = subSpec == null ? null : xml.getChild(subSpec[0]); sub != null; sub = sub.getNext(subSpec[0])) {
            Map<String, String> fields = new LinkedHashMap<>();
            fields(sub, subSpec, 1, fields);
            item.subs.add(fields);
        }
        return item;
    }

    private static void fields(Xml xml, String[] spec, int from, Map<String, String> fields) {
        for (int i = from; i < spec.length; i++) {
            String[] names = spec[i].replace("#", "").split(">");
            String value = xml.getAttrib(names[0]);
            // Integers stay numeric: the app's SyncInteger cannot read anything else
            if (spec[i].endsWith("#") && integer(value) == null) {
                value = "0";
            }
            fields.put(names[names.length - 1], value == null ? "" : value);
        }
    }

    private static Map<String, String> put(Map<String, String> map, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String update(String content) {
        return "<update>" + content + "</update>";
    }

    private static String element(String name, Object value) {
        return "<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">";
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int number(String text) {
        Integer value = integer(text);
        return value == null ? 0 : value;
    }

    private static Integer integer(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }
}
