package com.braverex.command.util;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Text clean-up steps of the command text processer.
 */
public class NormalInputUtils {
    private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    /**
     * "Điều hòa" becomes "Dieu hoa".
     */
    public static String deAccentConvert(String text) {
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFD);
        return COMBINING_MARKS.matcher(normalized).replaceAll("").replace('đ', 'd').replace('Đ', 'D');
    }

    /**
     * Punctuation becomes spaces (':' and '/' and '.' are kept between digits, as in "7:30", "5/6"),
     * and runs of spaces become one.
     */
    public static String normalInputSplitChar(String text) {
        text = text.replaceAll("[,;!?\"“”'()\\[\\]{}…_\\-]", " ")
                .replaceAll("(?<!\\d)[.:/]|[.:/](?!\\d)", " ");
        return text.replaceAll("\\s+", " ").trim();
    }

    /**
     * A number followed by a unit becomes one word: "25 độ" (or "độ c", "°c", "°") "25℃",
     * "50 phần trăm" (or "%") "50%".
     */
    public static String textToUnit(String text) {
        return text.replaceAll("(\\d+) ?(?:(?:độ|do) ?c|độ|°c|°|℃)(?=\\s|$)", "$1℃")
                .replaceAll("(\\d+) ?(?:phần trăm|phan tram|%)(?=\\s|$)", "$1%");
    }
}
