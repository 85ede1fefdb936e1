/*
 * Turns each unmarked word of one to four digits, with an optional ℃ or % suffix, into a ValueUnit
 * and marks it. It never calls the parent's process, so only these number words are read.
 */
package com.braverex.command.model.value;

import com.braverex.command.data.time.ValueUnit;
import com.braverex.command.model.common.ModelAbstract;
import com.braverex.command.struct.result.ResultsProcess;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the numbers left unmarked ("25", "25℃", "50%", as NormalInputUtils.textToUnit writes them)
 * as ValueUnit: "℃" for a temperature, "" for a level.
 */
public class ValueModel extends ModelAbstract {
    private static final Pattern VALUE = Pattern.compile("(\\d{1,4})(℃|%)?");

    public ValueModel() {
        modelName = "VALUE_MODEL";
    }

    @Override
    public ResultsProcess process(ResultsProcess resultsProcess) {
        ResultsProcess.StringsMark stringsMark = resultsProcess.stringsMark();
        String[] words = stringsMark.words();
        for (int i = 0; i < words.length; i++) {
            Matcher matcher = VALUE.matcher(words[i]);
            if (stringsMark.isMarked(i) || !matcher.matches()) continue;
            // "25℃" gives (25, "℃"), while "50%" gives (50, ""), the same as "50". With four
            // digits at most, parseInt stays in int range.
            resultsProcess.add(new ValueUnit(Integer.parseInt(matcher.group(1)), "℃".equals(matcher.group(2)) ? "℃" : ""));
            stringsMark.mark(i, i + 1);
        }
        return resultsProcess;
    }
}
