/*
 * timeToNormal rewrites the text in a fixed order: "rưỡi" becomes 30 minutes, then the delay
 * patterns run, then "kém" times, then plain times. Finally it drops "lúc" in front of a word
 * already in h:mm form. Each pattern goes through replace, which turns groups 1 and 2 of every
 * match into one new word.
 */
package com.braverex.command.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time words to one word each: a time of day "7 giờ 30 phút", "7h30", "lúc 8 giờ kém 15" becomes
 * "7:30", "7:30", "7:45"; a delay "sau 2 tiếng", "30 phút nữa" becomes "+120m", "+30m".
 */
public class TimeUtils {
    private static final String HOUR = "(?:giờ|gio|tiếng|tieng)";
    private static final String MINUTE = "(?:phút|phut)";
    private static final String AT = "(?:(?:vào |vao )?(?:lúc|luc) )";
    /**
     * Hours sit in group 1 and minutes in group 2. The empty "()" in the minute-only patterns
     * leaves hours empty, which counts as 0. These run before TIME, which would otherwise read
     * "sau 2 giờ" as "2:00".
     */
    private static final Pattern[] DELAYS = {
            Pattern.compile("sau (\\d+) " + HOUR + "(?: (\\d+)(?: " + MINUTE + ")?)?(?=\\s|$)"),
            Pattern.compile("sau ()(\\d+) " + MINUTE),
            Pattern.compile("(\\d+) " + HOUR + "(?: (\\d+) " + MINUTE + ")? (?:nữa|nua)"),
            Pattern.compile("()(\\d+) " + MINUTE + " (?:nữa|nua)")};
    /**
     * Runs before TIME, which would otherwise turn the "8 giờ" of "8 giờ kém 15" into "8:00" and
     * leave "kém 15".
     */
    private static final Pattern TO = Pattern.compile(AT + "?(?<![\\d:])(\\d{1,2}) ?(?:giờ|gio|h) (?:kém|kem) (\\d{1,2})(?: " + MINUTE + ")?");
    /**
     * (?<![\d:]) keeps it from matching inside an already converted "7:30". The lookahead keeps a
     * number followed by "độ" or "%" from being read as minutes.
     */
    private static final Pattern TIME = Pattern.compile(AT + "?(?<![\\d:])(\\d{1,2}) ?(?:giờ|gio|h)(?: ?(\\d{1,2})(?! ?(?:độ|do|%))(?: " + MINUTE + ")?)?(?: đúng| dung)?(?=\\s|$)");

    public static String timeToNormal(String text) {
        // "7 giờ rưỡi" becomes "7 giờ 30", which TIME then reads as 7:30.
        text = text.replaceAll("(\\d{1,2}) ?(giờ|gio|h) (?:rưỡi|ruoi)", "$1 $2 30");
        for (Pattern delay : DELAYS) {
            text = replace(text, delay, 0);
        }
        text = replace(text, TO, -1);
        text = replace(text, TIME, 1);
        // Covers times typed as h:mm, such as "lúc 7:30". TIME already removes "lúc" from the
        // times it converts.
        return text.replaceAll(AT + "(?=\\d{1,2}:\\d{2})", "");
    }

    /**
     * kind 0: group 1 hours and 2 minutes of a delay; 1: hour and minute; -1: hour less minutes.
     */
    private static String replace(String text, Pattern pattern, int kind) {
        Matcher matcher = pattern.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            int first = toInt(matcher.group(1));
            int second = toInt(matcher.group(2));
            String value;
            if (kind == 0) {
                value = "+" + (first * 60 + second) + "m";
            } else {
                // kind -1 wraps past midnight: "8 giờ kém 15" gives 480 - 15 = 465, or 7:45, and
                // "0 giờ kém 15" gives 1425, or 23:45. kind 1 does not wrap: "7 giờ 75" gives
                // 8:15.
                int minutes = kind > 0 ? first * 60 + second : (first * 60 - second + 24 * 60) % (24 * 60);
                value = (minutes / 60) + ":" + String.format("%02d", minutes % 60);
            }
            matcher.appendReplacement(out, value);
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static int toInt(String text) {
        return text == null || text.isEmpty() ? 0 : Integer.parseInt(text);
    }
}
