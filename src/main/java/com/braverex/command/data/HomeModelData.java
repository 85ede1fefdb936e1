package com.braverex.command.data;

/**
 * Fixed Vietnamese vocabulary for reading home command text: each array lists the phrases that
 * stand for one entity type, device kind, confirmation, control action, music action or query
 * topic. Entries are lowercase; most carry diacritics, but the agree and not-agree entity lists
 * use unaccented spellings, so input must be compared in the matching form. The arrays are public,
 * so any change to an entry is seen by every user.
 */
public class HomeModelData {
    /**
     * Shares "thiết bị" with DEVICE_ENTITY_TYPE, so that phrase fits both lists.
     */
    public static final String[] HOME_CONTEXTS = {"phòng", "thiết bị"};

    public static final String[] DEVICE_ENTITY_TYPE = {"thiết bị"};
    public static final String[] FUNCTION_ENTITY_TYPE = {"kịch bản", "chế độ", "chức năng"};
    public static final String[] SCHEDULE_ENTITY_TYPE = {"đặt lịch"};

    public static final String[] AIR_DEVICE_TYPE = {"điều hòa"};
    public static final String[] TV_DEVICE_TYPE = {"tivi", "tv", "ti vi"};
    /**
     * Holds no phrases, like TRIAC_DEVICE_TYPE and RELAY_DEVICE_TYPE, so a lookup in it finds
     * nothing.
     */
    public static final String[] KTS_DEVICE_TYPE = {};
    public static final String[] CURTAIN_DEVICE_TYPE = {"rèm", "màn chiếu"};
    public static final String[] TRIAC_DEVICE_TYPE = {};
    public static final String[] LIGHT_DEVICE_TYPE = {"đèn"};
    public static final String[] RELAY_DEVICE_TYPE = {};
    public static final String[] SWITCH_DEVICE_TYPE = {"công tắc"};
    public static final String[] MEDIA_DEVICE_TYPE = {"nhạc", "music", "media"};

    /**
     * Combines the air, TV and light phrases, the switch phrase and only "rèm" from the curtain
     * list, plus "bình nóng lạnh", which no per-type list holds.
     */
    public static final String[] DEVICE_COMMON_TYPE = {"điều hòa", "tivi", "tv", "ti vi", "rèm", "đèn", "công tắc", "bình nóng lạnh"};

    public static final String[] AGREE_CONFIRM_CONTROL = {"đồng ý", "ok", "có"};
    /**
     * "hủy" begins the other three hủy phrases, so a prefix or substring test on it matches them
     * as well.
     */
    public static final String[] CANCEL_CONFIRM_CONTROL = {"không", "hủy", "hủy bỏ", "hủy lịch", "hủy đặt lịch"};

    /**
     * Unaccented forms, unlike the accented AGREE_CONFIRM_CONTROL; NOT_AGREE_ENTITY_TYPE also
     * counts the digit "0".
     */
    public static final String[] AGREE_ENTITY_TYPE = {"dong y", "co"};
    public static final String[] NOT_AGREE_ENTITY_TYPE = {"khong", "0", "huy"};

    /**
     * "tắt" also begins both mute phrases in MUTE_VOLUMN_CONTROL, so a substring test for it
     * matches those too.
     */
    public static final String[] MIN_CONTROL = {"tắt", "nhỏ hơn", "đóng", "nhỏ nhất"};
    public static final String[] MAX_CONTROL = {"bật", "mở", "kích hoạt", "lớn nhất"};
    /**
     * Holds the same four phrases as MIN_CONTROL, and OFF_CONTROL the same as MAX_CONTROL; each is
     * a separate array, so editing one leaves its twin unchanged.
     */
    public static final String[] ON_CONTROL = {"tắt", "nhỏ hơn", "đóng", "nhỏ nhất"};
    public static final String[] OFF_CONTROL = {"bật", "mở", "kích hoạt", "lớn nhất"};

    public static final String[] LOWER_CONTROL = {"giảm", "bớt"};
    public static final String[] UPPER_CONTROL = {"tăng", "thêm", "lớn hơn"};
    public static final String[] VALUE_CONTROL = {"đặt", "điều chỉnh", "thay đổi"};

    public static final String[] MUSIC_CONTROL = {"chơi", "phát"};
    public static final String[] PLAY_MUSIC_CONTROL = {"mở nhạc", "chơi nhạc", "chạy nhạc", "phát nhạc"};
    /**
     * Four verbs times three song nouns gives 12 entries, so a new verb needs adding with each
     * noun.
     */
    public static final String[] PLAY_SONG_CONTROL = {"mở bài", "chơi bài", "chạy bài", "phát bài",
            "mở bài hát", "chơi bài hát", "chạy bài hát", "phát bài hát",
            "mở ca khúc", "chơi ca khúc", "chạy ca khúc", "phát ca khúc"};
    /**
     * Four verbs times six playlist nouns gives 24 entries, in the same verb order as
     * PLAY_SONG_CONTROL.
     */
    public static final String[] PLAY_LIST_CONTROL = {"mở danh sách nhạc", "chơi danh sách nhạc", "chạy danh sách nhạc", "phát danh sách nhạc",
            "mở danh sách bài hát", "chơi danh sách bài hát", "chạy danh sách bài hát", "phát danh sách bài hát",
            "mở danh sách phát", "chơi danh sách phát", "chạy danh sách phát", "phát danh sách phát",
            "mở danh sách", "chơi danh sách", "chạy danh sách", "phát danh sách",
            "mở album", "chơi album", "chạy album", "phát album",
            "mở playlist", "chơi playlist", "chạy playlist", "phát playlist"};

    public static final String[] PAUSE_MUSIC_CONTROL = {"tạm dừng nhạc", "tạm dừng mở nhạc", "tạm dừng chơi nhạc", "tạm dừng chạy nhạc", "tạm dừng phát nhạc"};
    /**
     * Each entry occurs inside a PAUSE_MUSIC_CONTROL entry, e.g. "dừng nhạc" within "tạm dừng
     * nhạc", so pause text also passes a substring test for stop.
     */
    public static final String[] STOP_MUSIC_CONTROL = {"dừng nhạc", "dừng mở nhạc", "dừng chơi nhạc", "dừng chạy nhạc", "dừng phát nhạc"};

    /**
     * Four verbs times four phrasings of "next" gives 16 entries; PLAY_PREVIOUS_MUSIC_CONTROL
     * repeats the same pattern with "trước".
     */
    public static final String[] PLAY_NEXT_MUSIC_CONTROL = {"mở bài tiếp", "mở bài hát tiếp", "mở bài tiếp theo", "mở bài hát tiếp theo",
            "chơi bài tiếp", "chơi bài tiếp theo", "chơi bài hát tiếp", "chơi bài hát tiếp theo",
            "chạy bài tiếp", "chạy bài tiếp theo", "chạy bài hát tiếp", "chạy bài hát tiếp theo",
            "phát bài tiếp", "phát bài tiếp theo", "phát bài hát tiếp", "phát bài hát tiếp theo"};
    public static final String[] PLAY_PREVIOUS_MUSIC_CONTROL = {"mở bài trước", "mở bài trước đó", "mở bài hát trước", "mở bài hát trước đó",
            "chơi bài trước", "chơi bài trước đó", "chơi bài hát trước", "chơi bài hát trước đó",
            "chạy bài trước", "chạy bài trước đó", "chạy bài hát trước", "chạy bài hát trước đó",
            "phát bài trước", "phát bài trước đó", "phát bài hát trước", "phát bài hát trước đó"};

    /**
     * Each longer phrase starts with the first, so a substring test on "tăng âm lượng" covers the
     * whole list.
     */
    public static final String[] UP_VOLUME_CONTROL = {"tăng âm lượng", "tăng âm lượng chơi nhạc", "tăng âm lượng phát nhạc"};
    public static final String[] DOWN_VOLUMN_CONTROL = {"giảm âm lượng", "giảm âm lượng chơi nhạc", "giảm âm lượng phát nhạc"};
    public static final String[] MUTE_VOLUMN_CONTROL = {"tắt tiếng", "tắt tiếng phát nhạc"};

    /**
     * "nhạc" also occurs inside every PLAY_MUSIC_CONTROL entry and inside "danh sách nhạc".
     */
    public static final String[] MUSIC_ENTITY = {"nhạc"};
    public static final String[] SONG_MUSIC_ENTITY = {"bài", "bài hát", "ca khúc"};
    /**
     * "danh sách" is contained in both longer danh sách entries.
     */
    public static final String[] PLAYLIST_MUSIC_ENTITY = {"danh sách nhạc", "danh sách phát", "danh sách",
            "album", "playlist"};

    /** Phần hỏi thông tin */

    // hỏi về phòng
    public static final String[] HOME_PARAM = {"phòng hiện tại", "danh sách phòng", "thời gian hiện tại"};
    /**
     * Shares "phòng hiện tại" with HOME_PARAM, so that query fits both home and room topics.
     */
    public static final String[] ROOM_PARAM = {"phòng hiện tại", "danh sách thiết bị"};

    // hỏi về cảm biến
    public static final String[] HUMIDITY_PARAM = {"độ ẩm"};
    /**
     * Two phrases name this reading, while the humidity and temperature lists hold one each.
     */
    public static final String[] ILLUMINANCE_PARAM = {"độ sáng", "độ rọi"};
    public static final String[] TEMPERATURE_PARAM = {"nhiệt độ"};
}
