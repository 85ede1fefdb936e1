/*
 * Serves an in-memory music library over HTTP through handle, which is synchronized so that
 * requests run one at a time. POST /upload goes to upload. Every other request first runs tick,
 * which moves the player on by the time passed. read then answers the GET requests it knows, and
 * the rest go to voice for paths ending in -voice, or else to change, which passes what it does
 * not handle to nowPlaying and then to schedule. The player state these share is index, play,
 * position and startedAt. While PLAYING, played() adds the time since startedAt to position.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the music server of the demo home's zone (music/music.xml, port 9080), the client
 * of com.braverex.musicv2.network.RequestManager, the voice commands' MusicDeviceItemHelper and
 * ScheduleHelper. It keeps in memory a library of folders of songs (two folders of silent songs at
 * start; uploads are added), the zone's player with its now-playing list (the playing song moves
 * on with the clock), and the music schedules. Every reply is {"code": 200, "message": [...]}
 * (code 400/404 when the request names nothing the server has); GET and DELETE take their
 * parameters in the query, POST and PUT in a form body. The app polls /media-control, so it sees
 * library changes by "update" and schedule changes by "updateSchedule" growing.
 */
public class MusicServer {
    private static final String NO_SONG = "No song play";
    private static final int STOPPED = 3, PLAYING = 1, PAUSED = 2;

    private final int port;
    private HttpServer server;
    private final Random random = new Random();
    /**
     * Folder name to its songs, in order.
     */
    private final Map<String, List<Song>> folders = new LinkedHashMap<>();
    private final List<Song> nowPlaying = new ArrayList<>();
    private final List<Map<String, Object>> schedules = new ArrayList<>();
    /**
     * The folder the now-playing list was made from ("" when it is not one folder).
     */
    private String playlist = "";
    private int index, play = STOPPED, repeat, shuffle, volume = 50, mute, update, updateSchedule, nextSchedule = 1;
    /**
     * Milliseconds of the song played by the time startedAt (the clock) was taken.
     */
    private long position, startedAt;

    private static class Song {
        String name, folder, artist, ip = StandinHttp.HOST;
        long duration;
        byte[] data;

        Song(String name, String folder, String artist, long duration, byte[] data) {
            this.name = name;
            this.folder = folder;
            this.artist = artist;
            this.duration = Math.max(1000, duration);
            this.data = data;
        }

        Song in(String folder) {
            return new Song(name, folder, artist, duration, data);
        }

        Map<String, Object> json() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("songName", name);
            map.put("duration", duration);
            map.put("folderName", folder);
            map.put("artistName", artist);
            map.put("imageUrl", "");
            map.put("ip", ip);
            return map;
        }
    }

    public MusicServer() {
        this(9080);
    }

    public MusicServer(int port) {
        this.port = port;
        String[][] library = {{"Chill", "Morning Light", "35"}, {"Chill", "Quiet Rain", "42"}, {"Chill", "Evening Walk", "30"},
                {"Party", "Dance Floor", "38"}, {"Party", "Night Drive", "45"}};
        for (String[] song : library) {
            long duration = Long.parseLong(song[2]) * 1000;
            folder(song[0]).add(new Song(song[1] + ".mp3", song[0], "Demo Band", duration, silence(duration)));
        }
    }

    public MusicServer start() throws IOException {
        server = StandinHttp.start(port, this::handle);
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * MPEG-1 layer III frames of silence, 32 kbit/s, 44.1 kHz, mono: 104 bytes, 1152 samples each.
     */
    private static byte[] silence(long ms) {
        byte[] data = new byte[(int) (ms * 44100 / 1152 / 1000) * 104];
        for (int i = 0; i < data.length; i += 104) {
            data[i] = (byte) 0xFF;
            data[i + 1] = (byte) 0xFB;
            data[i + 2] = 0x10;
            data[i + 3] = (byte) 0xC4;
        }
        return data;
    }

    private List<Song> folder(String name) {
        return folders.computeIfAbsent(name, key -> new ArrayList<>());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            Map<String, String> params;
            if (request.equals("POST /upload")) {
                params = new LinkedHashMap<>();
                byte[] data = null;
                for (StandinHttp.Part part : StandinHttp.multipart(exchange, exchange.getRequestBody().readAllBytes())) {
                    if ("data".equals(part.name)) {
                        data = part.data;
                    } else {
                        params.put(part.name, part.text());
                    }
                }
                reply(exchange, upload(params, data), new ArrayList<>());
                return;
            }
            params = StandinHttp.params(exchange);
            tick();
            Object message = read(request, params);
            if (message != null) {
                reply(exchange, 200, message);
            } else if (request.startsWith("GET ")) {
                StandinHttp.reply(exchange, 404, "text/plain", "not found");
            } else {
                reply(exchange, request.endsWith("-voice") ? voice(request, params) : change(request, params), new ArrayList<>());
            }
        }
    }

    private static void reply(HttpExchange exchange, int code, Object message) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        StandinHttp.reply(exchange, 200, StandinHttp.JSON, Json.write(reply));
    }

    /**
     * The reads; null for any other request.
     */
    private Object read(String request, Map<String, String> params) {
        List<Object> list = new ArrayList<>();
        switch (request) {
            case "GET /folders":
                for (Map.Entry<String, List<Song>> folder : folders.entrySet()) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("folderName", folder.getKey());
                    item.put("songNumber", folder.getValue().size());
                    item.put("play", play != STOPPED && folder.getKey().equals(playlist) ? 1 : 0);
                    list.add(item);
                }
                return list;
            case "GET /songs":
                // the upload screen quotes the folder's name
                String name = params.getOrDefault("folderName", "").replaceAll("^\"(.*)\"$", "$1");
                for (Map.Entry<String, List<Song>> folder : folders.entrySet()) {
                    if (name.isEmpty() || name.equals(folder.getKey())) {
                        for (Song song : folder.getValue()) {
                            list.add(song.json());
                        }
                    }
                }
                int start = Math.min(Math.max(0, number(params.get("start"))), list.size());
                int limit = Math.max(0, number(params.get("limit")));
                return list.subList(start, limit == 0 ? list.size() : Math.min(list.size(), start + limit));
            case "GET /get-nowplaying":
                for (Song song : nowPlaying) {
                    Map<String, Object> item = song.json();
                    item.put("type", 0);
                    list.add(item);
                }
                return list;
            case "GET /media-control":
                Song song = play == STOPPED || nowPlaying.isEmpty() ? null : nowPlaying.get(index);
                Map<String, Object> state = new LinkedHashMap<>();
                state.put("songName", song == null ? NO_SONG : song.name);
                state.put("duration", song == null ? 0 : played());
                state.put("totalTime", song == null ? 0 : song.duration);
                state.put("imageUrl", "");
                state.put("folderName", song == null ? "" : song.folder);
                state.put("artistName", song == null ? "" : song.artist);
                state.put("play", play);
                state.put("repeat", repeat);
                state.put("shuffle", shuffle);
                state.put("volume", volume);
                state.put("positionPlay", index);
                state.put("update", update);
                state.put("updateSchedule", updateSchedule);
                state.put("mute", mute);
                list.add(state);
                return list;
            case "GET /schedules":
                for (Map<String, Object> schedule : schedules) {
                    Map<String, Object> item = new LinkedHashMap<>(schedule);
                    String target = (String) schedule.get("song");
                    item.put("isError", (Long) schedule.get("type") == 1 ? (folders.containsKey(target) ? 0 : 1) : find(target) == null ? 1 : 0);
                    list.add(item);
                }
                return list;
            default:
                return null;
        }
    }

    /**
     * The library, the now-playing list, the player and the schedules.
     */
    private int change(String request, Map<String, String> params) {
        String name = params.getOrDefault("name", ""), songName = params.getOrDefault("songName", "");
        List<Song> from = folders.get(params.getOrDefault(request.startsWith("POST /") ? "fromFolder" : "folderName", ""));
        Song song = from == null ? null : named(from, songName);
        switch (request) {
            case "POST /folder":
                if (name.trim().isEmpty() || folders.containsKey(name)) {
                    return 400;
                }
                folder(name);
                break;
            case "PUT /folder":
                String newName = params.getOrDefault("newName", "");
                if (!folders.containsKey(params.get("oldName")) || newName.trim().isEmpty() || folders.containsKey(newName)) {
                    return 400;
                }
                Map<String, List<Song>> renamed = new LinkedHashMap<>();
                folders.forEach((key, songs) -> renamed.put(key.equals(params.get("oldName")) ? newName : key, songs));
                folders.clear();
                folders.putAll(renamed);
                folders.get(newName).forEach(each -> each.folder = newName);
                playlist = playlist.equals(params.get("oldName")) ? newName : playlist;
                break;
            case "DELETE /folder":
                if (folders.remove(name) == null) {
                    return 404;
                }
                break;
            case "PUT /song":
                String newSongName = params.getOrDefault("newName", "");
                song = from == null ? null : named(from, params.get("oldName"));
                if (song == null || newSongName.trim().isEmpty() || named(from, newSongName) != null) {
                    return 400;
                }
                song.name = newSongName;
                break;
            case "DELETE /song":
                if (song == null) {
                    return 404;
                }
                from.remove(song);
                break;
            case "POST /song":
            case "POST /copy-song":
                List<String> targets = new ArrayList<>();
                for (String target : params.getOrDefault("toFolder", "").split("\\|")) {
                    if (folders.containsKey(target) && named(folders.get(target), songName) == null) {
                        targets.add(target);
                    }
                }
                if (song == null || targets.isEmpty()) {
                    return 400;
                }
                for (String target : targets) {
                    folders.get(target).add(song.in(target));
                }
                if (request.equals("POST /song")) {
                    from.remove(song);
                }
                break;
            default:
                return nowPlaying(request, params);
        }
        update++;
        return 200;
    }

    private int nowPlaying(String request, Map<String, String> params) {
        Song song = find(params.get("folderName") + "/" + params.get("songName"));
        switch (request) {
            case "POST /add-nowplaying":
                if (song == null) {
                    // a song of another server
                    String[] time = params.getOrDefault("duration", "0:0").split(":");
                    song = new Song(params.get("songName"), params.get("folderName"), params.get("artistName"),
                            (number(time[0]) * 60L + number(time[time.length - 1])) * 1000, null);
                    song.ip = params.getOrDefault("ip", StandinHttp.HOST);
                }
                if (indexOf(params) < 0) {
                    nowPlaying.add(song.in(song.folder));
                    nowPlaying.get(nowPlaying.size() - 1).ip = song.ip;
                    playlist = "";
                }
                return 200;
            case "POST /remove-nowplaying":
                int at = indexOf(params);
                if (at < 0) {
                    return 404;
                }
                nowPlaying.remove(at);
                playlist = "";
                if (at < index) {
                    index--;
                } else if (at == index) {
                    index = nowPlaying.isEmpty() ? 0 : index % nowPlaying.size();
                    position = 0;
                    startedAt = System.currentTimeMillis();
                    play = nowPlaying.isEmpty() ? STOPPED : play;
                }
                return 200;
            case "PUT /play":
                String list = params.getOrDefault("playlist", "");
                if (!list.equals("nowplaying") && !folders.containsKey(list)) {
                    return 404;
                }
                volume = Math.min(100, Math.max(0, number(params.get("volume"), volume)));
                repeat = number(params.get("repeat"), repeat);
                shuffle = number(params.get("shuffle"), shuffle);
                return play(list, number(params.get("index"), 0));
            case "PUT /volume":
                volume = Math.min(100, Math.max(0, number(params.get("volume"), volume)));
                return 200;
            case "PUT /seek":
                position = nowPlaying.isEmpty() ? 0 : Math.min(Math.max(0, number(params.get("position"))), nowPlaying.get(index).duration);
                startedAt = System.currentTimeMillis();
                return 200;
            case "PUT /next":
            case "PUT /previous":
                return nowPlaying.isEmpty() ? 404 : play("nowplaying", number(params.get("index")));
            case "PUT /pause":
                return pause();
            case "PUT /resume":
                if (play == PAUSED) {
                    play = PLAYING;
                    startedAt = System.currentTimeMillis();
                    return 200;
                }
                return play == PLAYING ? 200 : nowPlaying.isEmpty() ? 404 : play("nowplaying", index);
            case "PUT /mute":
                mute = number(params.get("index")) == 1 ? 1 : 0;
                return 200;
            case "PUT /shuffle":
                shuffle = number(params.get("shuffle"), shuffle);
                return 200;
            case "PUT /repeat":
                repeat = number(params.get("repeat"), repeat);
                return 200;
            default:
                return schedule(request, params);
        }
    }

    /**
     * POST /schedule (new; the voice commands send only time, recurrent, scheduleName, type and
     * song), PUT /schedule (scheduleId: its fields replaced), DELETE /schedule, POST
     * /schedule-active.
     */
    private int schedule(String request, Map<String, String> params) {
        Map<String, Object> schedule = null;
        for (Map<String, Object> each : schedules) {
            if (each.get("scheduleId").equals(params.get("scheduleId"))) {
                schedule = each;
            }
        }
        if (request.equals("POST /schedule")) {
            schedule = new LinkedHashMap<>();
            schedule.put("scheduleId", String.valueOf(nextSchedule++));
            schedules.add(schedule);
        } else if (schedule == null || !request.equals("PUT /schedule") && !request.equals("DELETE /schedule")
                && !request.equals("POST /schedule-active")) {
            return 404;
        }
        if (request.equals("DELETE /schedule")) {
            schedules.remove(schedule);
        } else if (request.equals("POST /schedule-active")) {
            schedule.put("active", (long) number(params.get("active")));
        } else {
            schedule.put("song", params.getOrDefault("song", ""));
            schedule.put("scheduleName", params.getOrDefault("scheduleName", ""));
            schedule.put("time", params.getOrDefault("time", ""));
            // no timePlay: no stop time, which the edit screens read as "100"
            schedule.put("timePlay", params.getOrDefault("timePlay", "100"));
            schedule.put("day", params.getOrDefault("day", ""));
            schedule.put("stop", (long) Math.max(0, number(params.get("stop"))));
            schedule.put("recurrent", (long) Math.max(0, number(params.get("recurrent"))));
            schedule.put("type", (long) Math.max(0, number(params.get("type"))));
            schedule.put("shuffle", (long) number(params.get("shuffle"), 2));
            schedule.put("volume", (long) number(params.get("volume"), volume));
            schedule.putIfAbsent("active", 1L);
        }
        updateSchedule++;
        return 200;
    }

    /**
     * The voice commands: PUT /play-voice (songName or playlist, as spoken), /pause-voice,
     * /stop-voice, /mute-voice, /upvolume-voice, /downvolume-voice, /next-voice, /previous-voice.
     */
    private int voice(String request, Map<String, String> params) {
        switch (request) {
            case "PUT /play-voice":
                if (params.containsKey("playlist")) {
                    for (String folder : folders.keySet()) {
                        if (folder.equalsIgnoreCase(params.get("playlist").trim())) {
                            return play(folder, 0);
                        }
                    }
                    return 404;
                }
                Song song = find(params.getOrDefault("songName", ""));
                return song == null ? 404 : play(song.folder, folders.get(song.folder).indexOf(song));
            case "PUT /pause-voice":
                return pause();
            case "PUT /stop-voice":
                play = STOPPED;
                position = 0;
                return 200;
            case "PUT /mute-voice":
                mute = 1;
                return 200;
            case "PUT /upvolume-voice":
            case "PUT /downvolume-voice":
                volume = Math.min(100, Math.max(0, volume + (request.contains("up") ? 10 : -10)));
                return 200;
            case "PUT /next-voice":
            case "PUT /previous-voice":
                return nowPlaying.isEmpty() ? 404 : play("nowplaying", index + (request.contains("next") ? 1 : -1));
            default:
                return 404;
        }
    }

    /**
     * songName and folderName are Base64 (with a line break), data the file; 128 kbit/s is taken
     * for its length in time.
     */
    private int upload(Map<String, String> params, byte[] data) {
        String name, folder;
        try {
            name = new String(Base64.getMimeDecoder().decode(params.getOrDefault("songName", "")), StandardCharsets.UTF_8).trim();
            folder = new String(Base64.getMimeDecoder().decode(params.getOrDefault("folderName", "")), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return 400;
        }
        if (name.isEmpty() || folder.isEmpty() || data == null) {
            return 400;
        }
        List<Song> songs = folder(folder);
        songs.remove(named(songs, name));
        songs.add(new Song(name, folder, "", data.length * 8L / 128, data));
        update++;
        return 200;
    }

    /**
     * Plays the folder list (or the now-playing list as it is, for "nowplaying") from index (taken
     * round the list).
     */
    private int play(String list, int at) {
        if (!list.equals("nowplaying")) {
            nowPlaying.clear();
            nowPlaying.addAll(folders.get(list));
            playlist = list;
        }
        if (nowPlaying.isEmpty()) {
            play = STOPPED;
            return 404;
        }
        index = Math.floorMod(at, nowPlaying.size());
        position = 0;
        startedAt = System.currentTimeMillis();
        play = PLAYING;
        return 200;
    }

    private int pause() {
        if (play == PLAYING) {
            position = played();
            play = PAUSED;
        }
        return play == STOPPED ? 404 : 200;
    }

    private long played() {
        return play == PLAYING ? position + System.currentTimeMillis() - startedAt : position;
    }

    /**
     * Moves the player on by the time passed: the next song (repeat 1: the same one; shuffle 1:
     * another one at random) when one ends; at the end of the list, the first again with repeat
     * 2, else it stops.
     */
    private void tick() {
        while (play == PLAYING && played() >= nowPlaying.get(index).duration) {
            startedAt += nowPlaying.get(index).duration - position;
            position = 0;
            if (repeat == 1) {
                continue;
            }
            if (shuffle == 1 && nowPlaying.size() > 1) {
                index = (index + 1 + random.nextInt(nowPlaying.size() - 1)) % nowPlaying.size();
            } else if (index + 1 < nowPlaying.size() || repeat == 2) {
                index = (index + 1) % nowPlaying.size();
            } else {
                play = STOPPED;
                index = 0;
            }
        }
    }

    /**
     * The song "folder/name", or a song called name in any folder; names are matched without
     * case or ".mp3".
     */
    private Song find(String path) {
        int slash = path.lastIndexOf('/');
        for (Map.Entry<String, List<Song>> folder : folders.entrySet()) {
            if (slash < 0 || folder.getKey().equals(path.substring(0, slash))) {
                Song song = named(folder.getValue(), path.substring(slash + 1));
                if (song != null) {
                    return song;
                }
            }
        }
        return null;
    }

    private static Song named(List<Song> songs, String name) {
        String wanted = String.valueOf(name).trim().replaceAll("(?i)\\.mp3$", "");
        for (Song song : songs) {
            if (song.name.replaceAll("(?i)\\.mp3$", "").equalsIgnoreCase(wanted)) {
                return song;
            }
        }
        return null;
    }

    /**
     * The place in the now-playing list of the song songName of folderName; -1 when it is not
     * there.
     */
    private int indexOf(Map<String, String> params) {
        for (int i = 0; i < nowPlaying.size(); i++) {
            if (nowPlaying.get(i).name.equals(params.get("songName")) && nowPlaying.get(i).folder.equals(params.get("folderName"))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * -1 for no number.
     */
    private static int number(String text) {
        return number(text, -1);
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
