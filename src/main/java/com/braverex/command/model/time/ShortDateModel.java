/*
 * Finds dates in two passes. process first turns each unmarked d/m or d/m/yyyy word into a
 * MonthDay or LocalDate and marks it. It then hands the remaining words to the parent's phrase
 * matching. That matching uses the phrases initPhrases registers, each carrying a ready value as
 * its data, and createResult returns that value unchanged.
 */
package com.braverex.command.model.time;

import com.braverex.command.SMCManager;
import com.braverex.command.data.time.DayOfWeek;
import com.braverex.command.data.time.TimeRepeat;
import com.braverex.command.model.common.ModelAbstract;
import com.braverex.command.struct.result.ResultsProcess;

import org.joda.time.LocalDate;
import org.joda.time.MonthDay;
import org.joda.time.Period;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the date words: "5/6/2020" (LocalDate) and "5/6" (MonthDay) as DateUtils.dateToNormal
 * writes them, days from today ("hôm nay", "ngày mai"...) as a Period, weekdays as DayOfWeek and
 * "hàng ngày"... as TimeRepeat.
 */
public class ShortDateModel extends ModelAbstract {
    /**
     * Day and month take one or two digits each, and an optional four-digit year goes in group 3.
     * matches() needs the whole word, so "5/6" matches and "5/6x" does not.
     */
    private static final Pattern DATE = Pattern.compile("(\\d{1,2})/(\\d{1,2})(?:/(\\d{4}))?");
    private static final String[][] PERIODS = {{"hôm nay", "nay"}, {"ngày mai", "mai"}, {"ngày kia", "ngày mốt"}};
    private static final String[] WEEKDAYS = {"thứ hai", "thứ ba", "thứ tư", "thứ năm", "thứ sáu", "thứ bảy", "chủ nhật"};
    private static final String[][] REPEATS = {{"hàng ngày", "hằng ngày", "mỗi ngày"}, {"hàng tuần", "hằng tuần", "mỗi tuần"},
            {"hàng tháng", "hằng tháng", "mỗi tháng"}, {"hàng năm", "hằng năm", "mỗi năm"}};
    private static final String[][] NEXT = {{"tuần sau", "tuần tới"}, {"tháng sau", "tháng tới"}, {"năm sau", "năm tới"}};

    public ShortDateModel() {
        modelName = "SHORT_DATE_MODEL";
    }

    @Override
    protected void initPhrases() {
        for (int i = 0; i < PERIODS.length; i++) {
            // The index is the day offset: "hôm nay" gets Period.days(0), "ngày mai" days(1),
            // "ngày kia" days(2).
            for (String phrase : PERIODS[i]) addPhrase(phrase, Period.days(i), SMCManager.textProcesser);
        }
        for (int i = 0; i < WEEKDAYS.length; i++) {
            // Passes 1 for "thứ hai" up to 7 for "chủ nhật".
            addPhrase(WEEKDAYS[i], DayOfWeek.of(i + 1), SMCManager.textProcesser);
        }
        for (int i = 0; i < REPEATS.length; i++) {
            // values()[i + 1] skips the first TimeRepeat constant, so the daily phrases take the
            // second one. With four phrase groups the enum needs at least five constants.
            for (String phrase : REPEATS[i]) addPhrase(phrase, TimeRepeat.values()[i + 1], SMCManager.textProcesser);
        }
        // Parallel to NEXT: "tuần sau" is one week, "tháng sau" one month, "năm sau" one year.
        Period[] next = {Period.weeks(1), Period.months(1), Period.years(1)};
        for (int i = 0; i < NEXT.length; i++) {
            for (String phrase : NEXT[i]) addPhrase(phrase, next[i], SMCManager.textProcesser);
        }
    }

    @Override
    protected Object createResult(String[] words, Object data) {
        return data;
    }

    @Override
    public ResultsProcess process(ResultsProcess resultsProcess) {
        ResultsProcess.StringsMark stringsMark = resultsProcess.stringsMark();
        String[] words = stringsMark.words();
        for (int i = 0; i < words.length; i++) {
            Matcher matcher = DATE.matcher(words[i]);
            // A marked word was already used by an earlier model and is skipped.
            if (stringsMark.isMarked(i) || !matcher.matches()) continue;
            try {
                // Groups are day, then month: "5/6/2020" gives new LocalDate(2020, 6, 5), and
                // "5/6" gives MonthDay(6, 5).
                int day = Integer.parseInt(matcher.group(1));
                int month = Integer.parseInt(matcher.group(2));
                resultsProcess.add(matcher.group(3) == null ? new MonthDay(month, day)
                        : new LocalDate(Integer.parseInt(matcher.group(3)), month, day));
                stringsMark.mark(i, i + 1);
            } catch (IllegalArgumentException e) {
                // Joda rejects out-of-range fields, e.g. "5/13", with an IllegalArgumentException
                // subclass. The word is logged and left unmarked.
                SMCManager.logger.info("Invalid date: " + words[i]);
            }
        }
        // Phrase matching runs only after the date words are marked, so it cannot reuse them.
        return super.process(resultsProcess);
    }
}
