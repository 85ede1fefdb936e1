package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stand-in for the AI box of the demo home (security/aisecurity.xml, port 8091), the client of
 * com.braverex.security.aiview.network.VolleyManager. It keeps two AI cameras (their detections,
 * fence zones and the profiles they recognise), a history of events and the face profiles in
 * memory. JSON replies are {"code": 200, "data": ...}; every call but /login needs the token
 * /login gave ("Authorization: Bearer ..."), else code 401 (HTTP 401 for pictures).
 */
public class AiBoxServer {
    /**
     * Event types by event_type_id, which is also the "type" of /monitor/enable (VariableManager).
     */
    private static final List<String> TYPES = Arrays.asList("", "facerecognize", "personcount", "firedetect");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final int WIDTH = 640, HEIGHT = 360;

    private final int port;
    private HttpServer server;
    private final Set<String> tokens = new HashSet<>();
    private final Map<Integer, Source> sources = new LinkedHashMap<>();
    /**
     * Oldest first; ids grow with time.
     */
    private final List<Map<String, Object>> events = new ArrayList<>();
    /**
     * Profiles as /profile lists them, without "use".
     */
    private final Map<Integer, Map<String, Object>> profiles = new LinkedHashMap<>();
    /**
     * Profile picture path (as in profile_url) to its JPEG.
     */
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int nextProfile = 1, snapshots;

    /**
     * An AI camera: status by type (1 face, 2 fence/person count, 3 fire), whether face
     * recognition keeps to the fence zones, the fence zones and the profiles it recognises.
     */
    private static class Source {
        int id, rgb, faceArea, record;
        String name;
        int[] status = new int[4];
        List<Object> zones = new ArrayList<>();
        Set<Integer> profiles = new TreeSet<>();
    }

    public AiBoxServer() {
        this(8091);
    }

    public AiBoxServer(int port) {
        this.port = port;
        addSource(1, "Living room", 0x3C78B4);
        addSource(2, "Gate", 0x4B9650);
        sources.get(1).status[1] = 1;
        sources.get(2).status[2] = 1;
        sources.get(2).zones.add(zone(0, Arrays.asList(Arrays.asList(120, 60), Arrays.asList(520, 60),
                Arrays.asList(520, 300), Arrays.asList(120, 300))));
        addProfile("Nguyễn Văn An", "An", "Owner", 0xC08040, 3);
        addProfile("Trần Thị Bình", "Bình", "Family", 0x8050B0, 3);
        sources.get(1).profiles.addAll(profiles.keySet());
        // a day of events, one every 50 minutes, the types and cameras in turn
        LocalDateTime time = LocalDateTime.now().minusHours(24);
        for (int id = 1; id <= 28; id++, time = time.plusMinutes(50)) {
            Map<String, Object> event = new LinkedHashMap<>();
            int type = 1 + id % 3;
            event.put("id", id);
            event.put("event_type_id", type);
            event.put("event_source_id", 1 + id % 2);
            event.put("source_id", 1 + id % 2);
            event.put("event_time", time.format(TIME));
            event.put("update_time", time.format(TIME));
            event.put("meta_data", type == 1 ? "{\"profile_id\":" + (1 + id % 2) + "}" : "{}");
            events.add(event);
        }
    }

    public AiBoxServer start() throws IOException {
        server = StandinHttp.start(port, this::handle);
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void addSource(int id, String name, int rgb) {
        Source source = new Source();
        source.id = id;
        source.name = name;
        source.rgb = rgb;
        sources.put(id, source);
    }

    private static Map<String, Object> zone(int id, Object regions) {
        Map<String, Object> zone = new LinkedHashMap<>();
        zone.put("id", id);
        zone.put("name", "Zone " + id);
        zone.put("regions", regions);
        return zone;
    }

    private int addProfile(String fullName, String displayName, String description, int rgb, int count) {
        List<byte[]> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            images.add(StandinHttp.jpeg(200, 200, rgb, i * 5));
        }
        return addProfile(Base64.getEncoder().encodeToString(fullName.getBytes(StandardCharsets.UTF_8)),
                displayName, description, images);
    }

    /**
     * Keeps the pictures under /profile/image/<id>/<n>.jpg.
     */
    private int addProfile(String fullName, String displayName, String description, List<byte[]> images) {
        int id = nextProfile++;
        List<String> paths = new ArrayList<>();
        for (byte[] image : images) {
            String path = "/profile/image/" + id + "/" + paths.size() + ".jpg";
            pictures.put(path, image);
            paths.add(path);
        }
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("id", id);
        profile.put("full_name", fullName);
        profile.put("display_name", displayName);
        profile.put("description", description);
        profile.put("enable", 1);
        profile.put("profile_url", String.join(";", paths));
        profiles.put(id, profile);
        return id;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = StandinHttp.decode(exchange.getRequestURI().getRawQuery(), true);
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            boolean picture = path.startsWith("/events/image") || path.startsWith("/monitor/image") || pictures.containsKey(path);
            if (path.equals("/login") && method.equals("POST")) {
                String clientId = String.valueOf(Json.object(StandinHttp.body(exchange)).get("client_id"));
                String token = UUID.nameUUIDFromBytes(clientId.getBytes(StandardCharsets.UTF_8)) + "-" + UUID.randomUUID();
                tokens.add(token);
                json(exchange, 200, token);
            } else if (!authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
                if (picture) {
                    StandinHttp.reply(exchange, 401, "text/plain", "no token");
                } else {
                    json(exchange, 401, "no token");
                }
            } else if (picture) {
                byte[] image = picture(path, query);
                StandinHttp.reply(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
            } else if (method.equals("GET")) {
                get(exchange, path, query);
            } else {
                change(exchange, method + " " + path, exchange.getRequestBody().readAllBytes());
            }
        }
    }

    private void get(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        Source source = sources.get(number(query.get("ai_source_id")));
        List<Object> data = new ArrayList<>();
        switch (path) {
            case "/monitor/info":
                for (Source each : sources.values()) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("ai_source_id", each.id);
                    info.put("facerecognize", status(each.status[1], each.faceArea, each.profiles.size()));
                    info.put("firedetect", status(each.status[3], 0, null));
                    info.put("personcount", status(each.status[2], each.zones.size(), null));
                    data.add(info);
                }
                break;
            case "/ai_source":
                for (Source each : sources.values()) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", each.id);
                    item.put("name", each.name);
                    item.put("ipv4", StandinHttp.HOST);
                    data.add(item);
                }
                break;
            case "/events":
                data.addAll(events(query));
                break;
            case "/monitor/snapshot":
                if (source == null) {
                    json(exchange, 404, "no camera");
                    return;
                }
                json(exchange, 200, Base64.getEncoder().encodeToString(StandinHttp.jpeg(WIDTH, HEIGHT, source.rgb, snapshots++)));
                return;
            case "/monitor/config":
                if (source == null) {
                    json(exchange, 404, "no camera");
                    return;
                }
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("width", WIDTH);
                params.put("height", HEIGHT);
                params.put("zones", source.zones);
                Map<String, Object> fence = new LinkedHashMap<>();
                fence.put("type", 2);
                fence.put("enable", source.status[2] == 1);
                fence.put("record", source.record == 1);
                fence.put("sleep", 0);
                fence.put("params", params);
                data.add(fence);
                break;
            case "/profile":
                for (Map<String, Object> profile : profiles.values()) {
                    int id = (Integer) profile.get("id");
                    if (!query.containsKey("ai_source_id") || source != null && source.profiles.contains(id)) {
                        Map<String, Object> item = new LinkedHashMap<>(profile);
                        List<String> use = new ArrayList<>();
                        for (Source each : sources.values()) {
                            if (each.profiles.contains(id)) {
                                use.add(String.valueOf(each.id));
                            }
                        }
                        item.put("use", String.join(",", use));
                        data.add(item);
                    }
                }
                break;
            default:
                json(exchange, 404, "unknown " + path);
                return;
        }
        json(exchange, 200, data);
    }

    private static Map<String, Object> status(int status, int area, Integer face) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("area", area);
        if (face != null) {
            map.put("face", face);
        }
        return map;
    }

    /**
     * Newest first: of the cameras in ai_source_id (a comma list; empty: all), of event_type
     * (empty: all), older than last_id, between from and to, then offset and limit.
     */
    private List<Map<String, Object>> events(Map<String, String> query) {
        String sourceIds = query.getOrDefault("ai_source_id", "");
        Set<String> wanted = new HashSet<>(Arrays.asList(sourceIds.split(",")));
        int type = TYPES.indexOf(query.getOrDefault("event_type", ""));
        int lastId = query.containsKey("last_id") ? number(query.get("last_id")) : Integer.MAX_VALUE;
        String from = query.getOrDefault("from", ""), to = query.getOrDefault("to", "");
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = events.size() - 1; i >= 0; i--) {
            Map<String, Object> event = events.get(i);
            String time = (String) event.get("event_time");
            if ((sourceIds.isEmpty() || wanted.contains(String.valueOf(event.get("event_source_id"))))
                    && (type == 0 || event.get("event_type_id").equals(type))
                    && (Integer) event.get("id") < lastId
                    && time.compareTo(from) >= 0 && (to.isEmpty() || time.compareTo(to) <= 0)) {
                list.add(event);
            }
        }
        int offset = Math.min(Math.max(0, number(query.get("offset"))), list.size());
        int limit = query.containsKey("limit") ? Math.max(0, number(query.get("limit"))) : list.size();
        return list.subList(offset, Math.min(list.size(), offset + limit));
    }

    /**
     * An event's picture (coloured by its type) or thumbnail, a camera's thumbnail, or a profile
     * picture; null when there is none.
     */
    private byte[] picture(String path, Map<String, String> query) {
        if (pictures.containsKey(path)) {
            return pictures.get(path);
        }
        boolean thumbnail = path.endsWith("/thumbnail");
        int width = thumbnail ? WIDTH / 4 : WIDTH, height = thumbnail ? HEIGHT / 4 : HEIGHT;
        if (path.startsWith("/events/image")) {
            int id = number(query.get("event_id"));
            for (Map<String, Object> event : events) {
                if (event.get("id").equals(id)) {
                    int[] colours = {0, 0x3C78B4, 0xC8A032, 0xC83C32};
                    return StandinHttp.jpeg(width, height, colours[(Integer) event.get("event_type_id")], id);
                }
            }
        } else if (path.equals("/monitor/image/thumbnail")) {
            Source source = sources.get(number(query.get("ai_source_id")));
            return source == null ? null : StandinHttp.jpeg(width, height, source.rgb, snapshots);
        }
        return null;
    }

    /**
     * PUT /monitor/config, /monitor/enable, /monitor/face_area, /profile/add, /profile/remove,
     * POST /profile (multipart), DELETE /profile: code 200, or 400/404 when the request names
     * nothing the box has.
     */
    private void change(HttpExchange exchange, String request, byte[] bytes) throws IOException {
        Map<String, Object> body = Json.object(new String(bytes, StandardCharsets.UTF_8));
        Source source = sources.get(number(body.get("ai_source_id")));
        int type = number(body.get("type"));
        boolean enable = Boolean.TRUE.equals(body.get("enable"));
        Integer profile = profiles.containsKey(number(body.get("profile_id"))) ? number(body.get("profile_id")) : null;
        int code = 200;
        switch (request) {
            case "PUT /monitor/config":
                if (source == null || type != 2 || !(body.get("zones") instanceof List)) {
                    code = 400;
                } else {
                    source.zones = new ArrayList<>((List<?>) body.get("zones"));
                    source.record = number(body.get("record"));
                }
                break;
            case "PUT /monitor/enable":
                if (source == null || type < 1 || type > 3) {
                    code = 400;
                } else {
                    source.status[type] = enable ? 1 : 0;
                }
                break;
            case "PUT /monitor/face_area":
                if (source == null) {
                    code = 400;
                } else {
                    source.faceArea = enable ? 1 : 0;
                }
                break;
            case "PUT /profile/add":
            case "PUT /profile/remove":
                if (source == null || profile == null) {
                    code = 404;
                } else if (request.endsWith("add")) {
                    source.profiles.add(profile);
                } else {
                    source.profiles.remove(profile);
                }
                break;
            case "DELETE /profile":
                if (profile == null) {
                    code = 404;
                } else {
                    for (String path : profiles.remove(profile).get("profile_url").toString().split(";")) {
                        pictures.remove(path);
                    }
                    for (Source each : sources.values()) {
                        each.profiles.remove(profile);
                    }
                }
                break;
            case "POST /profile":
                Map<String, String> fields = new HashMap<>();
                List<byte[]> images = new ArrayList<>();
                for (StandinHttp.Part part : StandinHttp.multipart(exchange, bytes)) {
                    if (part.filename != null) {
                        images.add(part.data);
                    } else {
                        fields.put(part.name, part.text());
                    }
                }
                if (fields.getOrDefault("full_name", "").isEmpty() || images.isEmpty()) {
                    code = 400;
                } else {
                    json(exchange, 200, addProfile(fields.get("full_name"), fields.get("display_name"),
                            fields.get("description"), images));
                    return;
                }
                break;
            default:
                code = 404;
        }
        json(exchange, code, null);
    }

    private static void json(HttpExchange exchange, int code, Object data) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("data", data);
        StandinHttp.reply(exchange, 200, StandinHttp.JSON, Json.write(reply));
    }

    /**
     * A JSON number or a text of digits; -1 for anything else.
     */
    private static int number(Object value) {
        try {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
