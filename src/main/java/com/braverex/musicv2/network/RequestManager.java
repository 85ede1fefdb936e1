/*
 * Builds HTTP requests for a music server API and hands each one to VolleyClient, tagging it with
 * an integer code that later decides where the JSON reply goes. Most methods pick a URL in one of
 * two ways: a room or server's own IP on port 9080 when the sync session reports a LAN connection,
 * or Constant.HOST_SERVER_IP_MUSIC with a port otherwise. They then fill a string parameter map.
 * Playback commands fan out over ApplicationService.roomItems and send one request per room whose
 * type and click flag are both 1. Replies pass through volleyRequest to processMessage, which
 * forwards the "message" text of code-200 replies as an android.os.Message to a handler held in
 * ApplicationService. Volume, repeat and shuffle live in static fields of MusicControllerView,
 * which the setters write and the play requests read.
 */
package com.braverex.musicv2.network;

import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braverex.context.musicselcted.SongSelected;
import com.braverex.musicv2.Constant;
import com.braverex.musicv2.MusicControllerView;
import com.braverex.musicv2.hash.CyclicHash;
import com.braverex.musicv2.song.NowplayingSongItem;
import com.braverex.musicv2.song.SongItem;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.musicv2.streaming.RoomItem;
import com.braverex.sync.interfaces.ApplicationService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One shared instance is normally reached through getRequestManager. Apart from count, no state is
 * kept between calls, so a reply is matched to its request only by the what code that
 * volleyRequest's listeners capture.
 */
public class RequestManager {
	/**
	 * Path suffixes that are joined after host and port to form each endpoint URL. No separator is
	 * added, so each path supplies its own leading slash.
	 */
	public static final String FOLDER = "/folder";
	public static final String FOLDERS = "/folders";
	private final String PLAY = "/play";
	private final String VOLUME = "/volume";
	private final String NEXT = "/next";
	private final String PREVIOUS = "/previous";
	private final String STOP = "/stop";
	private final String PAUSE = "/pause";
	private final String RESUME = "/resume";
	private final String SEEK = "/seek";
	private final String REPEAT = "/repeat";
	private final String SHUFFLE = "/shuffle";
	private final String MUTE = "/mute";
	public static final int NEXT_SONG = 1;
	public static final int PREVIOUS_SONG = 2;
	public static final String SONGS = "/songs";
	public static final String CONTRACT = "/contract";
	public static final String SONG = "/song";
	public static final String COPY_SONG = "/copy-song";
	public static final String DURATION_CONTROL = "/duration-control";
	public static final String MEDIA_CONTROL = "/media-control";
	public static final String STOP_SONG = "stop-song";
	public static final String PAUSE_SONG = "pause-song";
	public static final String RESUME_SONG = "resume-song";
	public static final String SCHEDULE = "/schedule";
	public static final String SCHEDULES = "/schedules";
	public static final String SCHEDULE_ACTIVE = "/schedule-active";
	public static final String SEARCH = "/search";
	public static final String SEARCH_PLAYLIST = "/search-playlist";
	private final String ADD_SONG_NOWPLAYING = "/add-nowplaying";
	private final String REMOVE_SONG_NOWPLAYING = "/remove-nowplaying";
	public static final String GET_NOWPLAYING = "/get-nowplaying";
	/**
	 * The string "0", not a number. It is sent as the "location" parameter by folder create,
	 * rename and delete, by the song rename, copy, move and delete calls, by now-playing add and
	 * remove, and by schedule create and edit.
	 */
	public static final String DEVICE_LOCATION = "0";
	private static RequestManager requestManager;
	/**
	 * Becomes 1 after the first failed now-playing request. This class never sets it back to 0, so
	 * ERROR_CONNECT_SERVER is posted at most once per instance.
	 */
	private int count = 0;

	/**
	 * Creates the instance on the first call and returns the same one afterwards. The constructor
	 * is public, so an instance made with new has its own count and does not share the once-only
	 * error flag.
	 */
	public static RequestManager getRequestManager() {
		if (requestManager == null) {
			requestManager = new RequestManager();
		}
		return requestManager;
	}

	public RequestManager() {

	}

	public void getFolder() {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + FOLDERS;
		volleyRequest(Request.Method.GET, url, new HashMap<>(), Constant.GET_ALL_PLAYLIST_CODE);
	}

	/**
	 * Pages the full song list. start and limit are sent as decimal strings, so start 20 and limit
	 * 10 send "20" and "10". The reply reaches appHandler under GET_ALL_SONG_CODE.
	 */
	public void getAllSong(int start, int limit) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + SONGS;
		Map<String, String> mParams = new HashMap<>();
		mParams.put("start", String.valueOf(start));
		mParams.put("limit", String.valueOf(limit));
		volleyRequest(Request.Method.GET, url, mParams, Constant.GET_ALL_SONG_CODE);
	}

	/**
	 * On a LAN the port argument is ignored and iPhost is used with port 9080. Otherwise iPhost is
	 * ignored, and the address comes from the sync session's connected IP with the given port. The
	 * reply goes through sendMessage1 to contextFragmentHandler.
	 */
	public void getFolderContext(String iPhost, String port) {
		String url;
		if (ApplicationService.syncSession.isLanConnect()) {
			url = "http://" + iPhost + ":9080" + FOLDERS;

		} else {
			url = "http://" + ApplicationService.syncSession.getIpConnected() + ":" + port + FOLDERS;
		}
		Log.e("AAAAAAAAAAA", "getFolderContext : " + url);
		volleyRequest(Request.Method.GET, url, new HashMap<>(), Constant.GET_ALL_PLAY_LIST_CONTEXT);
	}

	/**
	 * Picks the address the same way as getFolderContext, but for the paged song list. Through
	 * sendMessage1, the GET_ALL_SONG_CONTEXT reply reaches musicContextHandler rather than
	 * contextFragmentHandler.
	 */
	public void getAllSongContext(String iPhost, String port, int start, int limit) {
		String url;
		if (ApplicationService.syncSession.isLanConnect()) {
			url = "http://" + iPhost + ":9080" + SONGS;

		} else {
			url = "http://" + ApplicationService.syncSession.getIpConnected() + ":" + port + SONGS;
		}
		Log.e("AAAAAAAAAAA", "getAllSongContext : " + url);
		Map<String, String> mParams = new HashMap<>();
		mParams.put("start", String.valueOf(start));
		mParams.put("limit", String.valueOf(limit));
		volleyRequest(Request.Method.GET, url, mParams, Constant.GET_ALL_SONG_CONTEXT);
		Log.e("aaaaaaaaa", "getAllSongContext 2222: ");
	}

	/**
	 * Unlike the context variants, the non-LAN branch uses the fixed Constant.HOST_SERVER_IP_MUSIC
	 * host with the caller's port, not the session's connected IP. The reply is passed to
	 * selectMusicSourceHandler.
	 */
	public void getFolderMusicSource(String iPhost, String port) {
		String url;
		if (ApplicationService.syncSession.isLanConnect()) {
			url = "http://" + iPhost + ":9080" + FOLDERS;

		} else {
			url = Constant.HOST_SERVER_IP_MUSIC + ":" + port + FOLDERS;
		}
		volleyRequest(Request.Method.GET, url, new HashMap<>(), Constant.GET_ALL_PLAYLIST_SOURCE_CODE);
	}

	/**
	 * Always asks for the first page of 50 songs and takes no paging arguments. It shares
	 * GET_ALL_SONG_SOURCE_CODE with getSongInFolderMusicSource, so the receiving handler cannot
	 * tell the two replies apart by what alone.
	 */
	public void getAllSongMusicSource(String iPhost, String port) {
		String url;
		if (ApplicationService.syncSession.isLanConnect()) {
			url = "http://" + iPhost + ":9080" + SONGS;
		} else {
			url = Constant.HOST_SERVER_IP_MUSIC + ":" + port + SONGS;
		}
		Map<String, String> mParams = new HashMap<>();
		mParams.put("start", String.valueOf(0));
		mParams.put("limit", String.valueOf(50));
		volleyRequest(Request.Method.GET, url, mParams, Constant.GET_ALL_SONG_SOURCE_CODE);
	}

	/**
	 * Filters by folderName, and also fixes the page at start 0 and limit 50. A folder with more
	 * than 50 songs returns only the first 50 here.
	 */
	public void getSongInFolderMusicSource(String iPhost, String port, String folderName) {
		String url;
		if (ApplicationService.syncSession.isLanConnect()) {
			url = "http://" + iPhost + ":9080" + SONGS;

		} else {
			url = Constant.HOST_SERVER_IP_MUSIC + ":" + port + SONGS;
		}

		Map<String, String> mParams = new HashMap<>();
		mParams.put("folderName", folderName);
		mParams.put("start", String.valueOf(0));
		mParams.put("limit", String.valueOf(50));
		volleyRequest(Request.Method.GET, url, mParams, Constant.GET_ALL_SONG_SOURCE_CODE);
	}

	/**
	 * Posts a song to a room's now-playing list. The "ip" parameter is the room's own server IP,
	 * and "imageUrl" is the four-letter text null rather than an absent value. The room's id, not
	 * the current ApplicationService.roomItem's, identifies the list.
	 */
	public void addSongToNowplayingList(RoomItem roomItem, SongItem songItem) {
		String url;
		if (ApplicationService.syncSession.isLanConnect()) {
			url = "http://" + roomItem.getServerIP() + ":9080" + ADD_SONG_NOWPLAYING;
		} else {
			url = Constant.HOST_SERVER_IP_MUSIC + ":" + roomItem.getPort() + ADD_SONG_NOWPLAYING;
		}
		Map<String, String> params = new HashMap<>();
		params.put("songName", songItem.getSongName());
		params.put("folderName", songItem.getFolderName());
		params.put("id", roomItem.getID());
		params.put("location", DEVICE_LOCATION);
		params.put("ip", roomItem.getServerIP());
		params.put("duration", songItem.getTotalTime());
		params.put("imageUrl", "null");
		params.put("artistName", songItem.getArtistName());
		Log.e("RequestManager", "URL: " + url);
		volleyRequest(Request.Method.POST, url, params, 503);
	}

	/**
	 * Matches addSongToNowplayingList except for "ip", which is the caller's argument rather than
	 * the room's server IP. The sent ip can therefore name a host other than the room's server.
	 */
	public void addSongToNowplayingListFromSource(RoomItem roomItem, SongItem songItem, String ip) {
		String url;
		if (ApplicationService.syncSession.isLanConnect()) {
			url = "http://" + roomItem.getServerIP() + ":9080" + ADD_SONG_NOWPLAYING;
		} else {
			url = Constant.HOST_SERVER_IP_MUSIC + ":" + roomItem.getPort() + ADD_SONG_NOWPLAYING;
		}
		Map<String, String> params = new HashMap<>();
		params.put("songName", songItem.getSongName());
		params.put("folderName", songItem.getFolderName());
		params.put("id", roomItem.getID());
		params.put("location", DEVICE_LOCATION);
		params.put("ip", ip);
		params.put("duration", songItem.getTotalTime());
		params.put("imageUrl", "null");
		params.put("artistName", songItem.getArtistName());
		Log.e("RequestManager", "URL: " + url);
		volleyRequest(Request.Method.POST, url, params, 503);
	}

	/**
	 * Identifies the entry to remove by song name, folder name, the ip stored on the now-playing
	 * item and the room id. The ip must match what was sent when the song was added.
	 */
	public void removeSongFromNowplayingList(RoomItem roomItem, NowplayingSongItem nowplayingSongItem) {
		String url;
		if (ApplicationService.syncSession.isLanConnect()) {
			url = "http://" + roomItem.getServerIP() + ":9080" + REMOVE_SONG_NOWPLAYING;
		} else {
			url = Constant.HOST_SERVER_IP_MUSIC + ":" + roomItem.getPort() + REMOVE_SONG_NOWPLAYING;
		}
		Map<String, String> params = new HashMap<>();
		params.put("songName", nowplayingSongItem.getSongName());
		params.put("folderName", nowplayingSongItem.getFolderName());
		params.put("id", roomItem.getID());
		params.put("location", DEVICE_LOCATION);
		params.put("ip", nowplayingSongItem.getIp());
		Log.e("RequestManager", "URL: " + url);
		volleyRequest(Request.Method.POST, url, params, 503);
	}

	/**
	 * Sends a play-song command to the single media-control endpoint on the fixed server. The
	 * action is named by the "type" parameter, not by the path, and position is sent as a decimal
	 * string.
	 */
	public void playSongOld(String songName, String folderName, int position) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + MEDIA_CONTROL;
		Map<String, String> params = new HashMap<>();
		params.put("type", "play-song");
		params.put("name", songName);
		params.put("folderName", folderName);
		params.put("position", String.valueOf(position));
		volleyRequest(Request.Method.PUT, url, params, Constant.PLAY_SONG_CODE);
	}

	/**
	 * Targets one server rather than the clicked rooms. The device id comes from the server's MAC
	 * through getID, so a null MAC, an empty one, or one without six "-" or ":" parts sends an
	 * empty id. Volume, repeat and shuffle are copied from MusicControllerView when the call is
	 * made.
	 */
	public void playSongContextRequest(SongSelected songSelected, ServerItem serverItem, String contextId, int index) {
        Log.e("RequestManager", "Position: " + index);
        String url;
        if (ApplicationService.syncSession.isLanConnect()) {
            url = "http://" + serverItem.getServerIp() + ":9080" + PLAY;
        } else {
            url = "http://" + ApplicationService.syncSession.getIpConnected() + ":" + serverItem.getPort() + PLAY;
        }
        Map<String, String> params = new HashMap<>();
        params.put("playlist", contextId);
        params.put("volume", String.valueOf(MusicControllerView.volumeCurrent));
        params.put("repeat", String.valueOf(MusicControllerView.repeatCurrent));
        params.put("id", getID(serverItem.getMAC()));
        params.put("ip", songSelected.getServerIP());
        params.put("shuffle", String.valueOf(MusicControllerView.shuffleCurrent));
        params.put("index", String.valueOf(index));
        Log.e("RequestManager", "URL: " + url);
        volleyRequest(Request.Method.PUT, url, params, Constant.PLAY_SONG_CODE);
    }

    /**
     * Takes the address from songSelected: its server IP on a LAN, or its port on the fixed host
     * otherwise. The id comes from the macAdress argument through getID, and "ip" comes from the
     * caller.
     */
    public void playSongContextRequest1(String ip, SongSelected songSelected, String contextId, int index,String macAdress) {
        Log.e("RequestManager", "Position: " + index);
        String url;
        if (ApplicationService.syncSession.isLanConnect()) {
            url = "http://" + songSelected.getServerIP() + ":9080" + PLAY;
        } else {
            url = Constant.HOST_SERVER_IP_MUSIC + ":" + songSelected.getPort() + PLAY;
        }
        Map<String, String> params = new HashMap<>();
        params.put("playlist", contextId);
        params.put("volume", String.valueOf(MusicControllerView.volumeCurrent));
        params.put("repeat", String.valueOf(MusicControllerView.repeatCurrent));
        params.put("id", getID(macAdress));
        params.put("ip", ip);
        params.put("shuffle", String.valueOf(MusicControllerView.shuffleCurrent));
        params.put("index", String.valueOf(index));
        Log.e("RequestManager", "URL: " + url);
        volleyRequest(Request.Method.PUT, url, params, Constant.PLAY_SONG_CODE);
    }

    // Derives a positive device id from a six-part MAC address ("-" or ":" separated)
    private String getID(String macAddress) {
        // Null or empty input yields the empty string, which callers put into the "id" parameter
        // unchanged.
        if (macAddress == null || macAddress.equals("")) {
            return "";
        } else {
            int[] macValue;
            String[] mac = null;
            // "-" is checked first, so an address containing both separators is split on "-". An
            // address with neither separator leaves mac null and falls through to the empty
            // result.
            if (macAddress.contains("-")) {
                mac = macAddress.split("-");
            } else if (macAddress.contains(":")) {
                mac = macAddress.split(":");
            }
            // Exactly six parts are required. "AA:BB:CC:DD:EE" has five parts and returns "",
            // while "AA:BB:CC:DD:EE:FF" goes on to be parsed.
            if (mac != null && mac.length == 6) {
                macValue = new int[mac.length];
                for (int i = 0; i < mac.length; i++) {
                    // Each part is read as base 16, so "AA" becomes 170 and "0f" becomes 15. A
                    // part that is not hex, or is empty as in "AA::CC:DD:EE:FF", makes
                    // Integer.parseInt throw NumberFormatException out of this method.
                    macValue[i] = Integer.parseInt(mac[i], 16);
                }
            } else {
                return "";
            }
            // Masking with the long 0x7fffffffL keeps only the low 31 bits, so the id is never
            // negative. A hash of -1 gives 2147483647, and every result lies between 0 and
            // 2147483647.
            return String.valueOf(CyclicHash.hash(macValue) & 0x7fffffffL);
        }
    }

	/**
	 * Fans the play command out to each room in ApplicationService.roomItems whose type and click
	 * flag are both 1. An empty list, or one with no such room, sends nothing.
	 */
	public void playSong(String ip, String contextId, int index) {
		for (RoomItem roomItem : ApplicationService.roomItems) {
			if (roomItem.getType() == 1 && roomItem.isClick() == 1) {
				playSongRequest(ip, roomItem, contextId, index);
			}
		}
	}

	/**
	 * The URL comes from the given room, but "id" is always ApplicationService.roomItem's id, so
	 * every room in one fan-out receives the same id. The index is the start position sent as a
	 * decimal string.
	 */
	public void playSongRequest(String ip, RoomItem roomItem, String contextId, int index) {
		Log.e("RequestManager", "Position: " + index);
		String url;
		if (ApplicationService.syncSession.isLanConnect()) {
			url = "http://" + roomItem.getServerIP() + ":9080" + PLAY;
		} else {
			url = Constant.HOST_SERVER_IP_MUSIC + ":" + roomItem.getPort() + PLAY;
		}
		Map<String, String> params = new HashMap<>();
		params.put("playlist", contextId);
		params.put("volume", String.valueOf(MusicControllerView.volumeCurrent));
		params.put("repeat", String.valueOf(MusicControllerView.repeatCurrent));
		params.put("id", ApplicationService.roomItem.getID());
		params.put("ip", ip);
		params.put("shuffle", String.valueOf(MusicControllerView.shuffleCurrent));
		params.put("index", String.valueOf(index));
		Log.e("RequestManager", "URL: " + url);
		volleyRequest(Request.Method.PUT, url, params, Constant.PLAY_SONG_CODE);
	}

	/**
	 * Queries the media-control endpoint on the fixed server. A failure of this request is the
	 * only kind that can post ERROR_CONNECT_SERVER in volleyRequest.
	 */
	public void getNowPlaying() {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + MEDIA_CONTROL;
		volleyRequest(Request.Method.GET, url, new HashMap<>(), Constant.GET_NOW_PLAYING_CODE);
	}

	/**
	 * Asks the fixed server for the current room's now-playing list. sendMessage delivers the
	 * reply only to nowplayingListHandler and drops it when that handler is null.
	 */
	public void getNowplayingList() {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + GET_NOWPLAYING;
		Map<String, String> params = new HashMap<>();
		params.put("id", ApplicationService.roomItem.getID());
		volleyRequest(Request.Method.GET, url, params, Constant.GET_NOW_PLAYING_LIST_CODE);
	}

	/**
	 * Changes the volume on a single server through media-control with type "volume". Unlike
	 * setVolume, it leaves MusicControllerView.volumeCurrent unchanged.
	 */
	public void setVolumeOld(int volume) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + MEDIA_CONTROL;
		Map<String, String> params = new HashMap<>();
		params.put("type", "volume");
		params.put("volume", String.valueOf(volume));
		volleyRequest(Request.Method.PUT, url, params, Constant.SET_VOLUME_CODE);
	}

	/**
	 * Stores the volume before the fan-out, so later play requests built from MusicControllerView
	 * carry the new level even if no room matches.
	 */
	public void setVolume(int volume) {
		MusicControllerView.volumeCurrent = volume;
		for (RoomItem roomItem : ApplicationService.roomItems) {
			if (roomItem.getType() == 1 && roomItem.isClick() == 1) {
				setVolumeRequest(roomItem, volume);
			}
		}
	}

	/**
	 * Sends the level to one room. The id is the current ApplicationService.roomItem's, not the
	 * target room's.
	 */
	public void setVolumeRequest(RoomItem roomItem, int volume) {
		String url;
		if (ApplicationService.syncSession.isLanConnect()) {
			url = "http://" + roomItem.getServerIP() + ":9080" + VOLUME;
		} else {
			url = Constant.HOST_SERVER_IP_MUSIC + ":" + roomItem.getPort() + VOLUME;
		}
		Map<String, String> params = new HashMap<>();
		params.put("id", ApplicationService.roomItem.getID());
		params.put("volume", String.valueOf(volume));
		Log.e("RequestManager", "setVolumeRequest: url: "+url+"id: "+ApplicationService.roomItem.getID()+"  value: "+volume);
		volleyRequest(Request.Method.PUT, url, params, Constant.SET_VOLUME_CODE);
	}

	/**
	 * Posts the position to duration-control on the fixed server. setDuration is the room-targeted
	 * counterpart and uses the seek path instead.
	 */
	public void setDurationOld(int position) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + DURATION_CONTROL;
		Map<String, String> params = new HashMap<>();
		params.put("duration", String.valueOf(position));
		volleyRequest(Request.Method.POST, url, params, Constant.SET_DURATION_CODE);
	}

	public void setDuration(int position) {
		for (RoomItem roomItem : ApplicationService.roomItems) {
			if (roomItem.getType() == 1 && roomItem.isClick() == 1) {
				setDurationRequest(roomItem, position);
			}
		}

	}

	/**
	 * Sends the position as a decimal string to the seek path. No shared playback state is
	 * updated.
	 */
	public void setDurationRequest(RoomItem roomItem, int position) {
		String url;
		if (ApplicationService.syncSession.isLanConnect()) {
			url = "http://" + roomItem.getServerIP() + ":9080" + SEEK;
		} else {
			url = Constant.HOST_SERVER_IP_MUSIC + ":" + roomItem.getPort() + SEEK;
		}
		Map<String, String> params = new HashMap<>();
		params.put("id", ApplicationService.roomItem.getID());
		params.put("position", String.valueOf(position));
		volleyRequest(Request.Method.PUT, url, params, Constant.SET_DURATION_CODE);
	}

	/**
	 * Shares the /songs endpoint with getAllSong. The folderName parameter narrows the list, and
	 * the GET_ALL_SONG_IN_PLAYLIST_CODE tag keeps the reply's what value distinct.
	 */
	public void getSongInFolder(String folderName, int start, int limit) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + SONGS;
		Log.e("RequestManager", "getSongInFolder");
		Map<String, String> params = new HashMap<>();
		params.put("folderName", folderName);
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		volleyRequest(Request.Method.GET, url, params, Constant.GET_ALL_SONG_IN_PLAYLIST_CODE);
	}

	/**
	 * Sends the same request as getSongInFolder but tags it GET_SONG_IN_PLAYLIST_UPLOAD_CODE, so
	 * appHandler receives the reply under a different what value.
	 */
	public void getSongInFolderUpload(String folderName, int start, int limit) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + SONGS;
		Log.e("RequestManager", "getSongInFolder");
		Map<String, String> params = new HashMap<>();
		params.put("folderName", folderName);
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		volleyRequest(Request.Method.GET, url, params, Constant.GET_SONG_IN_PLAYLIST_UPLOAD_CODE);
	}

	/**
	 * Sends the index as the "control" value of a media-control command on the fixed server.
	 */
	public void setNextPreviousSong(int index) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + MEDIA_CONTROL;
		Map<String, String> params = new HashMap<>();
		params.put("type", "control");
		params.put("control", String.valueOf(index));
		volleyRequest(Request.Method.PUT, url, params, Constant.SET_NEXT_PREVIOUS_CODE);
	}

	/**
	 * Fans next-song out to clicked rooms of type 1 and forwards index unchanged as a decimal
	 * string.
	 */
	public void setNextSong(int index) {
		for (RoomItem roomItem : ApplicationService.roomItems) {
			if (roomItem.getType() == 1 && roomItem.isClick() == 1) {
				setNextSongRequest(roomItem, index);
			}
		}
	}

	public void setNextSongRequest(RoomItem roomItem, int index) {
		String url;
		if (ApplicationService.syncSession.isLanConnect()) {
			url = "http://" + roomItem.getServerIP() + ":9080" + NEXT;
		} else {
			url = Constant.HOST_SERVER_IP_MUSIC + ":" + roomItem.getPort() + NEXT;
		}
		Map<String, String> params = new HashMap<>();
		params.put("id", ApplicationService.roomItem.getID());
		params.put("index", String.valueOf(index));
		volleyRequest(Request.Method.PUT, url, params, Constant.SET_NEXT_PREVIOUS_CODE);
	}

    /**
     * Mute uses the same fan-out, and its int argument travels as the "index" parameter.
     */
    public void setMute(int index) {
        for (RoomItem roomItem : ApplicationService.roomItems) {
            if (roomItem.getType() == 1 && roomItem.isClick() == 1) {
                setMuteRequest(roomItem, index);
            }
        }
    }

    public void setMuteRequest(RoomItem roomItem, int index) {
        String url;
        if (ApplicationService.syncSession.isLanConnect()) {
            url = "http://" + roomItem.getServerIP() + ":9080" + MUTE;
        } else {
            url = Constant.HOST_SERVER_IP_MUSIC + ":" + roomItem.getPort() + MUTE;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", ApplicationService.roomItem.getID());
        params.put("index", String.valueOf(index));
        volleyRequest(Request.Method.PUT, url, params, Constant.SET_MUTE);
    }

	public void setPreviousSong(int index) {
		for (RoomItem roomItem : ApplicationService.roomItems) {
			if (roomItem.getType() == 1 && roomItem.isClick() == 1) {
				setPreviousSongRequest(roomItem, index);
			}
		}
	}

	public void setPreviousSongRequest(RoomItem roomItem, int index) {
		String url;
		if (ApplicationService.syncSession.isLanConnect()) {
			url = "http://" + roomItem.getServerIP() + ":9080" + PREVIOUS;
		} else {
			url = Constant.HOST_SERVER_IP_MUSIC + ":" + roomItem.getPort() + PREVIOUS;
		}
		Map<String, String> params = new HashMap<>();
		params.put("id", ApplicationService.roomItem.getID());
		params.put("index", String.valueOf(index));
		volleyRequest(Request.Method.PUT, url, params, Constant.SET_NEXT_PREVIOUS_CODE);
	}

	/**
	 * The caller's string becomes the media-control "type" directly, so it must be a value the
	 * endpoint accepts.
	 */
	public void setPlayPauseStopSongOld(String playPauseStop) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + MEDIA_CONTROL;
		Map<String, String> params = new HashMap<>();
		params.put("type", playPauseStop);
		volleyRequest(Request.Method.PUT, url, params, Constant.SEND_ACTION_PLAY_PAUSE_STOP_CODE);
	}

	public void setPlayPauseStopSong(String playPauseStop) {
		for (RoomItem roomItem : ApplicationService.roomItems) {
			if (roomItem.getType() == 1 && roomItem.isClick() == 1) {
				setPlayPauseStopSongRequest(roomItem, playPauseStop);
			}
		}
	}

	/**
	 * Only the current room id is sent, and the URL always ends in the pause path.
	 */
	public void setPlayPauseStopSongRequest(RoomItem roomItem, String playPauseStop) {
		String url;
		if (ApplicationService.syncSession.isLanConnect()) {
			url = "http://" + roomItem.getServerIP() + ":9080" + PAUSE;
		} else {
			url = Constant.HOST_SERVER_IP_MUSIC + ":" + roomItem.getPort() + PAUSE;
		}
		Map<String, String> params = new HashMap<>();
		params.put("id", ApplicationService.roomItem.getID());
		volleyRequest(Request.Method.PUT, url, params, Constant.SEND_ACTION_PLAY_PAUSE_STOP_CODE);
	}

	/**
	 * Resume fan-out: each clicked room of type 1 gets a request on the resume path carrying only
	 * the current room id.
	 */
	public void setResumeSong(String playPauseStop) {
		for (RoomItem roomItem : ApplicationService.roomItems) {
			if (roomItem.getType() == 1 && roomItem.isClick() == 1) {
				setResumeSongRequest(roomItem, playPauseStop);
			}
		}
	}

	public void setResumeSongRequest(RoomItem roomItem, String playPauseStop) {
		String url;
		if (ApplicationService.syncSession.isLanConnect()) {
			url = "http://" + roomItem.getServerIP() + ":9080" + RESUME;
		} else {
			url = Constant.HOST_SERVER_IP_MUSIC + ":" + roomItem.getPort() + RESUME;
		}
		Map<String, String> params = new HashMap<>();
		params.put("id", ApplicationService.roomItem.getID());
		volleyRequest(Request.Method.PUT, url, params, Constant.SEND_ACTION_PLAY_PAUSE_STOP_CODE);
	}

	/**
	 * Plays a whole folder on the fixed server through media-control with type "play-folder".
	 */
	public void playFolderOld(String folderName) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + MEDIA_CONTROL;
		Map<String, String> params = new HashMap<>();
		params.put("type", "play-folder");
		params.put("name", folderName);
		volleyRequest(Request.Method.PUT, url, params, Constant.PLAY_FOLDER_CODE);
	}

	public void playFolder(String ip, String contextId) {
		for (RoomItem roomItem : ApplicationService.roomItems) {
			if (roomItem.getType() == 1 && roomItem.isClick() == 1) {
				playFolderRequest(ip, roomItem, contextId);
			}
		}
	}

	/**
	 * Builds the same play request as playSongRequest, but always starts at index 0.
	 */
	public void playFolderRequest(String ip, RoomItem roomItem, String contextId) {
		String url;
		if (ApplicationService.syncSession.isLanConnect()) {
			url = "http://" + roomItem.getServerIP() + ":9080" + PLAY;
		} else {
			url = Constant.HOST_SERVER_IP_MUSIC + ":" + roomItem.getPort() + PLAY;
		}
		Map<String, String> params = new HashMap<>();
		params.put("playlist", contextId);
		params.put("volume", String.valueOf(MusicControllerView.volumeCurrent));
		params.put("repeat", String.valueOf(MusicControllerView.repeatCurrent));
		params.put("id", ApplicationService.roomItem.getID());
		params.put("ip", ip);
		params.put("shuffle", String.valueOf(MusicControllerView.shuffleCurrent));
		params.put("index", String.valueOf(0));
		volleyRequest(Request.Method.PUT, url, params, 503);
	}

	/**
	 * Creates a folder. Rename and delete share the /folder path and differ by HTTP method (POST,
	 * PUT or DELETE) and by parameters.
	 */
	public void createFolder(String folderName) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + FOLDER;
		Map<String, String> params = new HashMap<>();
		params.put("name", folderName);
		params.put("location", DEVICE_LOCATION);
		volleyRequest(Request.Method.POST, url, params, Constant.CREATE_PLAYLIST_CODE);
	}

	public void renameFolder(String oldFolderName, String newFolderName) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + FOLDER;
		Map<String, String> params = new HashMap<>();
		params.put("oldName", oldFolderName);
		params.put("newName", newFolderName);
		params.put("location", DEVICE_LOCATION);
		volleyRequest(Request.Method.PUT, url, params, Constant.RENAME_PLAYLIST);
	}

	/**
	 * renameSong uses PUT on /song, moveSong uses POST and deleteSong uses DELETE on the same
	 * path. copySong has its own /copy-song path.
	 */
	public void renameSong(String oldSongName, String newSongName, String folderName) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + SONG;
		Map<String, String> params = new HashMap<>();
		params.put("oldName", oldSongName);
		params.put("newName", newSongName);
		params.put("folderName", folderName);
		params.put("location", DEVICE_LOCATION);
		volleyRequest(Request.Method.PUT, url, params, Constant.RENAME_SONG_CODE);
	}

	public void copySong(String songName, String fromFolder, String toFolder) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + COPY_SONG;
		Map<String, String> params = new HashMap<>();
		params.put("songName", songName);
		params.put("fromFolder", fromFolder);
		params.put("toFolder", toFolder);
		params.put("location", DEVICE_LOCATION);
		volleyRequest(Request.Method.POST, url, params, Constant.COPY_SONG_CODE);
	}

	public void moveSong(String songName, String fromFolder, String toFolder) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + SONG;
		Map<String, String> params = new HashMap<>();
		params.put("songName", songName);
		params.put("fromFolder", fromFolder);
		params.put("toFolder", toFolder);
		params.put("location", DEVICE_LOCATION);
		volleyRequest(Request.Method.POST, url, params, Constant.MOVE_SONG_CODE);
	}

	/**
	 * The int delete argument is forwarded as a decimal string alongside the folder name and
	 * location.
	 */
	public void deleteFolder(String folderName, int delete) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + FOLDER;
		Map<String, String> params = new HashMap<>();
		params.put("name", folderName);
		params.put("delete", String.valueOf(delete));
		params.put("location", DEVICE_LOCATION);
		volleyRequest(Request.Method.DELETE, url, params, Constant.DELETE_PLAYLIST_CODE);
	}

	public void setShuffleOld(int shuffle) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + MEDIA_CONTROL;
		Map<String, String> params = new HashMap<>();
		params.put("type", "shuffle");
		params.put("shuffle", String.valueOf(shuffle));
		volleyRequest(Request.Method.PUT, url, params, Constant.SET_SHUFFLE);
	}

	/**
	 * Unlike the other room commands, shuffle goes only to the fixed server, with no LAN branch
	 * and no fan-out. The new value is stored in MusicControllerView before sending, so later play
	 * requests reuse it.
	 */
	public void setShuffle(int shuffle) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + SHUFFLE;
		Map<String, String> params = new HashMap<>();
		params.put("id", ApplicationService.roomItem.getID());

		params.put("shuffle", String.valueOf(shuffle));
		MusicControllerView.shuffleCurrent = shuffle;
		volleyRequest(Request.Method.PUT, url, params, Constant.SET_SHUFFLE);
	}

	public void setRepeatOld(int repeat) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + MEDIA_CONTROL;
		Map<String, String> params = new HashMap<>();
		params.put("type", "repeat");
		params.put("repeat", String.valueOf(repeat));
		volleyRequest(Request.Method.PUT, url, params, Constant.SET_REPEAT);
	}

	/**
	 * Follows the same shape as setShuffle: repeatCurrent is updated and the mode is sent only to
	 * the fixed server.
	 */
	public void setRepeat(int repeat) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + REPEAT;
		Map<String, String> params = new HashMap<>();
		params.put("id", ApplicationService.roomItem.getID());
		params.put("repeat", String.valueOf(repeat));
		MusicControllerView.repeatCurrent = repeat;
		volleyRequest(Request.Method.PUT, url, params, Constant.SET_REPEAT);
	}

	public void deleteSong(String songName, String folderName, int delete) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + SONG;
		Map<String, String> params = new HashMap<>();
		params.put("songName", songName);
		params.put("folderName", folderName);
		params.put("delete", String.valueOf(delete));
		params.put("location", DEVICE_LOCATION);
		volleyRequest(Request.Method.DELETE, url, params, Constant.DELETE_SONG_CODE);
	}

	/**
	 * Schedules live on the fixed server. /schedules lists them, /schedule creates (POST), edits
	 * (PUT) or deletes (DELETE) one, and /schedule-active toggles one by id.
	 */
	public void deleteSchedule(String scheduleId) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + SCHEDULE;
		Map<String, String> params = new HashMap<>();
		params.put("scheduleId", scheduleId);
		volleyRequest(Request.Method.DELETE, url, params, Constant.DELETE_SCHEDULE_CODE);
	}

	public void getSchedule() {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + SCHEDULES;
		volleyRequest(Request.Method.GET, url, new HashMap<>(), Constant.GET_ALL_SCHEDULE_CODE);
	}

	public void setActiveSchedule(int active, String scheduleId) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + SCHEDULE_ACTIVE;
		Map<String, String> params = new HashMap<>();
		params.put("scheduleId", scheduleId);
		params.put("active", String.valueOf(active));
		volleyRequest(Request.Method.POST, url, params, Constant.ACTIVE_SCHEDULE_CODE);
	}

	/**
	 * day and timePlay are sent only when they are non-null, and stop only when it is not
	 * negative. stop -1 omits the parameter, while stop 0 sends "0".
	 */
	public void setSchedule(String song, String scheduleName, String time, int recurrent, int type, int shuffle,
			int volume, String day, String timePlay, int stop) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + SCHEDULE;
		Map<String, String> params = new HashMap<>();
		params.put("song", song);
		params.put("scheduleName", scheduleName);
		params.put("time", time);
		params.put("recurrent", String.valueOf(recurrent));
		params.put("type", String.valueOf(type));
		params.put("shuffle", String.valueOf(shuffle));
		params.put("volume", String.valueOf(volume));
		params.put("location", DEVICE_LOCATION);
		if (day != null) {
			params.put("day", day);
		}
		if (timePlay != null) {
			params.put("timePlay", timePlay);
		}
		if (stop >= 0) {
			params.put("stop", String.valueOf(stop));
		}

		volleyRequest(Request.Method.POST, url, params, Constant.CREATE_SCHEDULE_CODE);
	}

	/**
	 * Both searches are tagged GET_SEARCH_SONG_CODE, so their replies reach appHandler with the
	 * same what value.
	 */
	public void searchMusic(String modeSeach) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + SEARCH;
		Map<String, String> params = new HashMap<>();
		params.put("content", modeSeach);
		volleyRequest(Request.Method.GET, url, params, Constant.GET_SEARCH_SONG_CODE);
	}

	public void searchMusicInPlaylist(String playlist, String modeSeach) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + SEARCH_PLAYLIST;
		Map<String, String> params = new HashMap<>();
		params.put("content", modeSeach);
		params.put("playlist", playlist);
		volleyRequest(Request.Method.GET, url, params, Constant.GET_SEARCH_SONG_CODE);
	}

	/**
	 * Applies the same optional-field rules as setSchedule, adds scheduleId, and sends with PUT to
	 * the /schedule path that setSchedule posts to.
	 */
	public void editSchedule(String id, String song, String scheduleName, String time, int recurrent, int type,
			int shuffle, int volume, String day, String timePlay, int stop) {
		String url = Constant.HOST_SERVER_IP_MUSIC + ":" + Constant.PORT_SERVER_MUSIC + SCHEDULE;
		Map<String, String> params = new HashMap<>();
		params.put("scheduleId", id);
		params.put("song", song);
		params.put("scheduleName", scheduleName);
		params.put("time", time);
		params.put("recurrent", String.valueOf(recurrent));
		params.put("type", String.valueOf(type));
		params.put("shuffle", String.valueOf(shuffle));
		params.put("volume", String.valueOf(volume));
		params.put("location", DEVICE_LOCATION);
		if (day != null) {
			params.put("day", day);
		}
		if (timePlay != null) {
			params.put("timePlay", timePlay);
		}
		if (stop >= 0) {
			params.put("stop", String.valueOf(stop));
		}
		volleyRequest(Request.Method.PUT, url, params, Constant.EDIT_SCHEDULE);
	}

	/**
	 * Every request passes through here. The final what value is captured by both listeners, so a
	 * reply can be routed after the call has returned. Success hands the JSON to processMessage,
	 * and failure logs the VolleyError before notifying handlers.
	 */
	private void volleyRequest(int method, String url, Map<String, String> mParams, final int what) {
		VolleyClient.getInstance().requestServer(method, url, mParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				processMessage(response, what);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				Log.e("RequestManager", "onErrorResponse: " + error.toString());
				// Report a failed now-playing request only once
				if (what == Constant.GET_NOW_PLAYING_CODE) {
					if (count == 0) {
						count = 1;
						ApplicationService.appHandler.sendEmptyMessage(Constant.ERROR_CONNECT_SERVER);

					}
				}
				// Any failed request, whatever its what code, posts this empty message whenever
				// contextFragmentHandler is set.
				if (ApplicationService.contextFragmentHandler != null) {
					ApplicationService.contextFragmentHandler.sendEmptyMessage(123);
				}
			}
		});
	}

	/**
	 * Reads the integer "code" first. A missing code, or a missing "message" on a code-200 reply,
	 * throws JSONException, which is caught and printed, so nothing is forwarded. Replies with any
	 * code other than 200, and request codes with no case here, are dropped silently.
	 */
	private void processMessage(JSONObject response, int what) {
		try {
			int code = response.getInt("code");
			String message;
			// There are three destinations. sendMessage takes the app-wide and now-playing codes,
			// sendMessageMusicSource takes the two music-source codes, and sendMessage1 takes the
			// two context codes.
			switch (what) {
			case Constant.GET_ALL_SONG_CODE:
				if (code == 200) {
					message = response.getString("message");
					sendMessage(message, Constant.GET_ALL_SONG_CODE);
				}
				break;
			case Constant.GET_ALL_PLAYLIST_CODE:
				if (code == 200) {
					message = response.getString("message");
					sendMessage(message, Constant.GET_ALL_PLAYLIST_CODE);
				}
				break;
			case Constant.GET_ALL_SONG_IN_PLAYLIST_CODE:
				if (code == 200) {
					message = response.getString("message");
					sendMessage(message, Constant.GET_ALL_SONG_IN_PLAYLIST_CODE);
				}
				break;
			case Constant.GET_SEARCH_SONG_CODE:
				if (code == 200) {
					message = response.getString("message");
					sendMessage(message, Constant.GET_SEARCH_SONG_CODE);
				}
				break;
			case Constant.CREATE_PLAYLIST_CODE:
				if (code == 200) {
					message = response.getString("message");
					sendMessage(message, Constant.CREATE_PLAYLIST_CODE);
				}
				break;
			case Constant.GET_ALL_SCHEDULE_CODE:
				if (code == 200) {
					message = response.getString("message");
					sendMessage(message, Constant.GET_ALL_SCHEDULE_CODE);
				}
				break;
			case Constant.GET_NOW_PLAYING_CODE:
				if (code == 200) {
					message = response.getString("message");
					sendMessage(message, Constant.GET_NOW_PLAYING_CODE);
				}
				break;
			case Constant.GET_SONG_IN_PLAYLIST_UPLOAD_CODE:
				if (code == 200) {
					message = response.getString("message");
					sendMessage(message, Constant.GET_SONG_IN_PLAYLIST_UPLOAD_CODE);
				}
				break;
			case Constant.GET_NOW_PLAYING_LIST_CODE:
				if (code == 200) {
					message = response.getString("message");
					sendMessage(message, Constant.GET_NOW_PLAYING_LIST_CODE);
				}
				break;
			case Constant.GET_ALL_SONG_SOURCE_CODE:
				if (code == 200) {
					message = response.getString("message");
					sendMessageMusicSource(message, Constant.GET_ALL_SONG_SOURCE_CODE);
				}

				break;
			case Constant.GET_ALL_PLAYLIST_SOURCE_CODE:
				if (code == 200) {
					message = response.getString("message");
					sendMessageMusicSource(message, Constant.GET_ALL_PLAYLIST_SOURCE_CODE);
				}

				break;
			case Constant.GET_ALL_PLAY_LIST_CONTEXT:
				Log.e("aaaaaaaaa", "GET_ALL_SONG_CONTEXT 111: ");
				if (code == 200) {
					message = response.getString("message");
					Log.e("aaaaaaaaa", "GET_ALL_SONG_CONTEXT 222: ");
					sendMessage1(message, Constant.GET_ALL_PLAY_LIST_CONTEXT);
				}

				break;
			case Constant.GET_ALL_SONG_CONTEXT:
				Log.e("aaaaaaaaa", "GET_ALL_SONG_CONTEXT 111: ");
				if (code == 200) {
					message = response.getString("message");
					Log.e("aaaaaaaaa", "GET_ALL_SONG_CONTEXT 222: ");
					sendMessage1(message, Constant.GET_ALL_SONG_CONTEXT);
				}

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message.what carries the request code, and obj carries the raw message string. The
	 * now-playing list goes to its own handler and is dropped if that handler is null, while every
	 * other code goes to appHandler.
	 */
	private void sendMessage(Object body, int what) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = body;
		if (what != Constant.GET_NOW_PLAYING_LIST_CODE) {
			ApplicationService.appHandler.sendMessage(msg);
		} else if (ApplicationService.nowplayingListHandler != null) {
			ApplicationService.nowplayingListHandler.sendMessage(msg);
		}
	}

	/**
	 * The play-list context reply goes to contextFragmentHandler and the song context reply to
	 * musicContextHandler. Each is skipped when its handler is null.
	 */
	private void sendMessage1(Object body, int what) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = body;
		if (what == Constant.GET_ALL_PLAY_LIST_CONTEXT) {
			if (ApplicationService.contextFragmentHandler != null) {
				ApplicationService.contextFragmentHandler.sendMessage(msg);
			}
		} else if (ApplicationService.musicContextHandler != null) {
			ApplicationService.musicContextHandler.sendMessage(msg);
			Log.e("aaaaaaaaa", "sendMessage 000: ");
		}
		// contextMusicHandler also receives a copy of the Message, for both 598 and 599, whenever it is
		// set.
		if (ApplicationService.contextMusicHandler != null) {
			// Message.obtain(msg) makes a separate copy because Android refuses to enqueue a
			// Message that is already in use, so sending msg itself a second time would throw
			// IllegalStateException.
			ApplicationService.contextMusicHandler.sendMessage(Message.obtain(msg));
		}
	}

	/**
	 * Both music-source codes go to selectMusicSourceHandler, with the request code as what and
	 * the message string as obj.
	 */
	private void sendMessageMusicSource(Object body, int what) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = body;
		ApplicationService.selectMusicSourceHandler.sendMessage(msg);
	}
}
