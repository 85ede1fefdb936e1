/*
 * Walks the unmarked words once and checks each against three forms: a clock time, a minute delay,
 * or a part-of-day word next to a time. A match adds the value and marks that word. It never calls
 * the parent's process, so no phrase matching takes place here.
 */
package com.braverex.command.model.time;

import com.braverex.command.SMCManager;
import com.braverex.command.data.time.TimeValue;
import com.braverex.command.model.common.ModelAbstract;
import com.braverex.command.struct.result.ResultsProcess;

import org.joda.time.Duration;
import org.joda.time.LocalTime;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the time words as TimeUtils.timeToNormal writes them: "7:30" a time of day (LocalTime),
 * "+90m" a delay from now (Duration), and a part of the day ("sáng" AM, "chiều", "tối", "đêm" PM)
 * when it follows a time or comes before "nay"/"mai".
 */
public class ShortTimeModel extends ModelAbstract {
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})");
    private static final Pattern DELAY = Pattern.compile("\\+(\\d{1,5})m");
    private static final String[] AM_WORDS = {"sáng"};
    private static final String[] PM_WORDS = {"chiều", "tối", "đêm"};
    private static final String[] DAY_WORDS = {"nay", "mai"};

    public ShortTimeModel() {
        modelName = "SHORT_TIME_MODEL";
    }

    @Override
    public ResultsProcess process(ResultsProcess resultsProcess) {
        ResultsProcess.StringsMark stringsMark = resultsProcess.stringsMark();
        String[] words = stringsMark.words();
        for (int i = 0; i < words.length; i++) {
            if (stringsMark.isMarked(i)) continue;
            Object result = null;
            Matcher matcher = TIME.matcher(words[i]);
            if (matcher.matches()) {
                int hour = Integer.parseInt(matcher.group(1));
                int minute = Integer.parseInt(matcher.group(2));
                // "25:10" or "7:75" fits the pattern, but gives no result and stays unmarked.
                if (hour < 24 && minute < 60) result = new LocalTime(hour, minute);
            } else if ((matcher = DELAY.matcher(words[i])).matches()) {
                // "+90m" gives 90 minutes. At most five digits, so the largest is 99999 minutes
                // and parsing cannot overflow.
                result = Duration.standardMinutes(Long.parseLong(matcher.group(1)));
            } else if ((i > 0 && TIME.matcher(words[i - 1]).matches())
                    || (i + 1 < words.length && isOneOf(words[i + 1], DAY_WORDS))) {
                // Reached only when the word sits after a word shaped like a time, even a marked
                // or out-of-range one, or before "nay"/"mai". So "7:30 tối" yields a LocalTime
                // then PM, and "sáng mai" yields AM.
                if (isOneOf(words[i], AM_WORDS)) result = TimeValue.DayContext.AM;
                else if (isOneOf(words[i], PM_WORDS)) result = TimeValue.DayContext.PM;
            }
            if (result != null) {
                resultsProcess.add(result);
                stringsMark.mark(i, i + 1);
            }
        }
        return resultsProcess;
    }

    private static boolean isOneOf(String word, String[] list) {
        for (String item : list) {
            // Each list entry goes through the text processer before comparing, so it matches
            // words in processed form.
            if (word.equals(SMCManager.textProcesser.apply(item))) return true;
        }
        return false;
    }
}
