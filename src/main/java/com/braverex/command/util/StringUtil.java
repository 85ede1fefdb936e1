/*
 * Joins words with single spaces, adding a space only after text is built, so ["", "a"] gives "a".
 */
package com.braverex.command.util;

import java.util.List;

public class StringUtil {
    /**
     * The words joined by single spaces; "" for none.
     */
    public static String joinString(List<String> words) {
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (builder.length() > 0) builder.append(' ');
            builder.append(word);
        }
        return builder.toString();
    }
}
