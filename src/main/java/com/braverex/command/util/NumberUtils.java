/*
 * Scans the space-split words left to right. At each position the inner loop takes the longest run
 * of number words. It builds the value in total (thousands), group (below a thousand) and a
 * pending single digit, then writes the value as digits. A word that starts no run is copied
 * unchanged, and output words are joined with single spaces.
 */
package com.braverex.command.util;

import java.util.Arrays;
import java.util.List;

/**
 * Vietnamese number words to digits: "hai mươi lăm" becomes "25", "một trăm linh năm" "105",
 * "không" "0".
 */
public class NumberUtils {
    /**
     * Index = digit; "mốt", "tư", "lăm" only inside a number (e.g. "hai mươi mốt").
     */
    private static final List<String> DIGITS = Arrays.asList("không", "một", "hai", "ba", "bốn", "năm", "sáu", "bảy", "tám", "chín");
    /**
     * Positions give the value: "mốt" 1, "tư" 4, "lăm" 5. Nulls fill the gaps so indexOf returns
     * the digit.
     */
    private static final List<String> INNER_DIGITS = Arrays.asList(null, "mốt", null, null, "tư", "lăm");
    /**
     * "năm" is a year, not five, after "hàng"/"hằng"/"mỗi" or before "nay"/"sau"/"tới"/"trước" or a
     * number ("năm 2020").
     */
    private static final List<String> YEAR_BEFORE = Arrays.asList("hàng", "hằng", "mỗi");
    private static final List<String> YEAR_AFTER = Arrays.asList("nay", "sau", "tới", "trước");

    public static String textToNumber(String text) {
        String[] words = text.split(" ");
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < words.length) {
            int end = i;
            long total = 0, group = 0;
            int digit = -1;
            while (end < words.length) {
                String word = words[end];
                int d = DIGITS.indexOf(word);
                // Inner forms are looked up only after the first word of a run, so a leading "tư"
                // or "lăm" is copied as text.
                if (d < 0 && end > i) d = INNER_DIGITS.indexOf(word);
                String next = end + 1 < words.length ? words[end + 1] : "";
                // The equals check separates "năm" from "lăm", which also gives 5. For "hàng năm"
                // or "năm 2020", "năm" gets -1, so the run is empty and the word is copied.
                if (d == 5 && "năm".equals(word) && (YEAR_BEFORE.contains(end > 0 ? words[end - 1] : "")
                        || YEAR_AFTER.contains(next) || next.matches("\\d+") || DIGITS.contains(next))) d = -1;
                if (d >= 0) {
                    // Two digits in a row are read as tens and units: "hai lăm" gives 25.
                    if (digit >= 0) {
                        group += digit * 10 + d;
                        digit = -1;
                    } else {
                        digit = d;
                    }
                } else if (word.equals("mười")) {
                    // "mười hai" gives 10, then digit 2, ending as 12.
                    group += 10;
                    digit = -1;
                } else if (end > i && (word.equals("mươi") || word.equals("trăm"))) {
                    // A missing multiplier counts as one. "hai trăm ba mươi" gives 200 + 30 = 230.
                    // "một trăm linh năm" gives 100, skips "linh", then digit 5, ending as 105.
                    group += (digit < 0 ? 1 : digit) * (word.equals("mươi") ? 10 : 100);
                    digit = -1;
                } else if (end > i && (word.equals("linh") || word.equals("lẻ"))) {
                    // "một trăm linh năm": no tens
                } else if (end > i && (word.equals("nghìn") || word.equals("ngàn"))) {
                    // The pending group moves into thousands: "hai mươi nghìn" gives 20 * 1000 =
                    // 20000.
                    total += (group + Math.max(digit, 0)) * 1000;
                    group = 0;
                    digit = -1;
                } else {
                    break;
                }
                end++;
            }
            if (out.length() > 0) out.append(' ');
            // No number word began here, so the word is copied and the scan moves one word on.
            if (end == i) {
                out.append(words[i]);
                i++;
            } else {
                out.append(total + group + Math.max(digit, 0));
                i = end;
            }
        }
        return out.toString();
    }
}
