/*
 * Finds the music device for an area and turns MusicCommand controls into HTTP PUT requests to
 * that device. controlMusic dispatches on the control type to one method per action; each builds a
 * URL from getBaseURL and one of the path constants, sends a parameter map through HttpUtils.put
 * and parses the reply with MusicResponse.parser. Over a LAN session the request goes to the
 * device's own IP on port 9080, otherwise to Constant.SERVER_MUSIC_IP on the device's port. Every
 * action returns null for a null device or any failure.
 */
package com.braverex.command.home.helper;

import com.braverex.command.SMCService;
import com.braverex.command.data.command.MusicCommand;
import com.braverex.command.data.music.MusicControl;
import com.braverex.command.data.music.MusicControl.MusicControlType;
import com.braverex.command.data.music.MusicControlEntity.MusicEntityType;
import com.braverex.command.data.music.MusicControlWithParam;
import com.braverex.command.data.time.ScheduleObject;
import com.braverex.command.home.AreaCommon;
import com.braverex.command.home.MusicDeviceCommon;
import com.braverex.command.util.HttpUtils;
import com.braverex.musicv2.Constant;
import com.braverex.sync.interfaces.ApplicationService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MusicDeviceItemHelper
{
	public static final String PLAY_VOICE_URL_METHOD = "play-voice";
	public static final String PAUSE_VOICE_URL_METHOD = "pause-voice";
	public static final String STOP_VOICE_URL_METHOD = "stop-voice";
	public static final String MUTE_VOLUME_URL_METHOD = "mute-voice";
	public static final String UP_VOLUME_URL_METHOD = "upvolume-voice";
	public static final String DOWN_VOLUME_URL_METHOD = "downvolume-voice";
	public static final String PLAY_NEXT_VOICE_URL_METHOD = "next-voice";
	public static final String PLAY_PREVIOUS_VOICE_URL_METHOD = "previous-voice";
	public static final String SCHEDULES_URL_METHOD = "schedule";
	public static ScheduleObject.ScheduleUnitDefaultMode scheduleUnitDefaultMode = ScheduleObject.ScheduleUnitDefaultMode.NONE;

	/**
	 * Picks the device for an area: null when there are no devices, the first device for a null
	 * area, otherwise the first device with a non-null IP whose lowercased name contains the
	 * lowercased area name.
	 */
	public static MusicDeviceCommon<?> getMusicDeviceItem(
			final AreaCommon<?> _area)
	{
		MusicDeviceCommon<?> result = null;
		Collection<MusicDeviceCommon<?>> musicDevices = SMCService.homeServiceSync.musics();
		if(musicDevices.size() == 0) return null;
		if(_area == null){
			return musicDevices.iterator().next();

		}
		String areaName =_area.getAreaName();
		areaName = areaName.toLowerCase();
		String ipOfMusicController ="" ;
		if(ApplicationService.syncSession.isLanConnect()){
			ipOfMusicController =ApplicationService.preferences.getString(
					"serverIPV2", Constant.SERVER_MUSIC_IP);
		}else {
			ipOfMusicController =ApplicationService.syncSession. getIpConnected();
		}

		for(MusicDeviceCommon<?> deviceMusic : musicDevices){
			String deviceIp = deviceMusic.ip();
			if(deviceIp == null)continue;

			String deviceName =deviceMusic.getDeviceName().toLowerCase();

			if(deviceName.contains(areaName.toLowerCase())){
				result = deviceMusic;
				break;
			}
		}
		// Fallback when no name matches: only when exactly two devices exist, the last one with a
		// non-null IP is taken; with any other count the result stays null.
		if(result == null)
		for(MusicDeviceCommon<?> deviceMusic : musicDevices){
			if(musicDevices.size()== 2) {
				String deviceIp = deviceMusic.ip();
				if (deviceIp == null) continue;
				result = deviceMusic;
			}

		}
		return result;
	}

	/**
	 * Sends the command's control to its device and returns the parsed reply, or null when the
	 * command carries no control or its type has no case in the switch.
	 */
	public static MusicResponse controlMusic(final MusicCommand _musicCommand)
	{
		// khởi tạo tên service trả về
		MusicResponse result = null;

		// Lấy thiết bị music
		MusicDeviceCommon<?> selectedDeviceMusic = _musicCommand.getDevice();

		//Lấy đối tượng chứa giá trị của bài hát cần điều khiển
		MusicControlWithParam controlEntity = _musicCommand.getControlWithParams();

		// Khởi tạo kết quả trả về.
		MusicControl musicControl = _musicCommand
				.getControlWithParams().musicControl();
		if (musicControl == null)
			return result;

		// Khởi tạo tên cho dịch vụ
		MusicControlType musicCommon = musicControl.musicControlType();

		// Kiểm tra giá trị vật lệnh có đúng không để thực hiện điều khiển
		switch (musicCommon)
		{
			// PLAY_MUSIC and PLAY_SONG behave alike, both treating the params as a song.
			case PLAY_MUSIC:{
				result = playMusic(selectedDeviceMusic,
						MusicEntityType.SONG, controlEntity.params());
			}break;
			case PLAY_SONG:
			{
				result = playMusic(selectedDeviceMusic,
						MusicEntityType.SONG, controlEntity.params());

				break;
			}
			case PLAY_LIST:
			{
				result = playMusic(selectedDeviceMusic,
						MusicEntityType.PLAYLIST, controlEntity.params());
				break;
			}
			case PAUSE:
			{
				result = pauseMusic(selectedDeviceMusic);
				break;
			}
			case STOP:
			{
				result = stopMusic(selectedDeviceMusic);
				break;
			}
			case NEXT:
			{

				result = playNext(selectedDeviceMusic,
						MusicEntityType.SONG);
				break;
			}
			case PREVIOUS:
			{
				result = playPrevious(selectedDeviceMusic,
						MusicEntityType.SONG);
				break;
			}
			// Volume actions send an empty parameter map to their own endpoint.
			case DOWN_VOLUMN:
			{
				result = downVolumne(selectedDeviceMusic,
						MusicEntityType.NONE);
				break;
			}
			case UP_VOLUMN:
			{
				result = upVolume(selectedDeviceMusic,
						MusicEntityType.NONE);
				break;
			}
			case MUTE_VOLUMN:
			{
				result = muteVolume(selectedDeviceMusic,
						MusicEntityType.NONE);
				break;
			}
			default:
		}

		return result;
	}

	/**
	 * Phát nhạc.
	 *
	 * @param _device Thiết bị music.
	 * @return Kết quả trả về từ thiết bị.
	 */
	public static MusicResponse playMusic(MusicDeviceCommon<?> _device,
			MusicEntityType _type, String[] params)
	{
		// The last element of params is sent under songName or playlist, so params {a, b} with
		// SONG sends songName=b. Any other type leaves the key null, and an empty params array
		// sends an empty map.
		MusicResponse result = null;
		if(_device == null) return result;

		String url = getBaseURL(_device, PLAY_VOICE_URL_METHOD);
		String paramName = null;
		switch (_type)
		{
		case SONG:
			paramName = "songName";
			break;
		case PLAYLIST:
			paramName = "playlist";
			break;
		default:
		}

		Map<String, Object> dataParam = new HashMap<String, Object>();
		if (params.length > 0)
			dataParam.put(paramName, params[params.length - 1]);

		try
		{
			// HTTP errors or parse failures are swallowed and leave null, so a caller cannot tell
			// a network failure from an empty reply body.
			String response = HttpUtils.put(url, dataParam);
			result = MusicResponse
				.parser(response);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * Pause, stop, next, previous and the volume calls all PUT an empty map and differ only in the
	 * endpoint path.
	 */
	public static MusicResponse pauseMusic(MusicDeviceCommon<?> _device)
	{
		MusicResponse result = null;
		if(_device == null) return result;
		String url = getBaseURL(_device, PAUSE_VOICE_URL_METHOD);
		Map<String, Object> dataParam = new HashMap<String, Object>();
		try
		{
			String response = HttpUtils.put(url, dataParam);
			result = MusicResponse
				.parser(response);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	public static MusicResponse stopMusic(MusicDeviceCommon<?> _device)
	{
		MusicResponse result = null;
		if(_device == null) return result;
		String url = getBaseURL(_device, STOP_VOICE_URL_METHOD);
		Map<String, Object> dataParam = new HashMap<String, Object>();
		try
		{
			String response = HttpUtils.put(url, dataParam);
			result = MusicResponse
				.parser(response);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	// Chọn bài tiếp theo
	public static MusicResponse playNext(MusicDeviceCommon<?> _device,
			MusicEntityType _type)
	{
		MusicResponse result = null;
		if(_device == null) return result;
		String url = getBaseURL(_device, PLAY_NEXT_VOICE_URL_METHOD);
		Map<String, Object> dataParam = new HashMap<String, Object>();
		try
		{
			String response = HttpUtils.put(url, dataParam);
			result = MusicResponse
				.parser(response);
		}
		catch (Exception e)
		{
		}
		return result;
	}
	/**
	 * Chọn bài trước
	 *
	 * @param _device Thiết bị music.
	 * @return Kết quả trả về từ thiết bị.
	 */
	public static MusicResponse playPrevious(MusicDeviceCommon<?> _device,
			MusicEntityType _type)
	{
		MusicResponse result = null;
		if(_device == null) return result;
		String url = getBaseURL(_device, PLAY_PREVIOUS_VOICE_URL_METHOD);
		Map<String, Object> dataParam = new HashMap<String, Object>();
		try
		{
			String response = HttpUtils.put(url, dataParam);
			result = MusicResponse
				.parser(response);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	public static MusicResponse muteVolume(MusicDeviceCommon<?> _device,
			MusicEntityType _type)
	{
		MusicResponse result = null;
		if(_device == null) return result;
		String url = getBaseURL(_device, MUTE_VOLUME_URL_METHOD);
		Map<String, Object> dataParam = new HashMap<String, Object>();
		try
		{
			String response = HttpUtils.put(url, dataParam);
			result = MusicResponse
					.parser(response);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * Lên giọng
	 *
	 * @param _device Thiết bị music.
	 * @return Kết quả trả về từ thiết bị.
	 */
	public static MusicResponse upVolume(MusicDeviceCommon<?> _device,
			MusicEntityType _type)
	{
		MusicResponse result = null;
		if(_device == null) return result;
		String url = getBaseURL(_device, UP_VOLUME_URL_METHOD);
		Map<String, Object> dataParam = new HashMap<String, Object>();
		try
		{
			String response = HttpUtils.put(url, dataParam);
			result = MusicResponse
				.parser(response);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * Xuống giọng
	 *
	 * @param _device Thiết bị music.
	 * @return Kết quả trả về từ thiết bị.
	 */
	public static MusicResponse downVolumne(MusicDeviceCommon<?> _device,
			MusicEntityType _type)
	{
		MusicResponse result = null;
		if(_device == null) return result;
		String url = getBaseURL(_device, DOWN_VOLUME_URL_METHOD);
		Map<String, Object> dataParam = new HashMap<String, Object>();
		try
		{
			String response = HttpUtils.put(url, dataParam);
			result = MusicResponse.parser(response);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * Get baseURL
	 */
	private static String getBaseURL(MusicDeviceCommon<?> _selectedDeviceMusic,
			String _method)
	{
		boolean isLanConnect = ApplicationService.syncSession.isLanConnect();
		return isLanConnect ? String.format("http://%s:%s/%s",
			_selectedDeviceMusic.ip(), "9080",_method)
			: String.format("http://%s:%s/%s", Constant.SERVER_MUSIC_IP,
			_selectedDeviceMusic.port(),_method);
	}

}
