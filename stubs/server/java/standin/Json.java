/*
 * Parses with one cursor, at, that value and its helpers move through text in a single recursive
 * pass, and parse then requires that only whitespace remains. write recurses over maps and lists,
 * escapes strings, and prints anything else by its toString.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The little JSON the stand-in servers read and write: objects are LinkedHashMaps, arrays Lists,
 * numbers Long (or Double with a fraction or exponent), true/false Boolean, null null.
 */
final class Json {
    private final String text;
    private int at;

    private Json(String text) {
        this.text = text;
    }

    /**
     * Throws IllegalArgumentException for text that is not one JSON value.
     */
    static Object parse(String text) {
        Json json = new Json(text);
        Object value = json.value();
        json.space();
        if (json.at != text.length()) {
            throw new IllegalArgumentException("JSON ends at " + json.at);
        }
        return value;
    }

    /**
     * The object's members, or an empty map for anything else or no JSON at all.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> object(String text) {
        try {
            Object value = parse(text);
            return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
        } catch (IllegalArgumentException e) {
            return new LinkedHashMap<>();
        }
    }

    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            String comma = "{";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                write(out.append(comma), String.valueOf(entry.getKey()));
                write(out.append(':'), entry.getValue());
                comma = ",";
            }
            out.append(comma.equals("{") ? "{}" : "}");
        } else if (value instanceof List) {
            String comma = "[";
            for (Object item : (List<?>) value) {
                write(out.append(comma), item);
                comma = ",";
            }
            out.append(comma.equals("[") ? "[]" : "]");
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        } else {
            out.append(value);
        }
    }

    private Object value() {
        space();
        char c = at < text.length() ? text.charAt(at) : 0;
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            at++;
            while (!next('}')) {
                String key = string();
                expect(':');
                map.put(key, value());
                // A comma followed by the closing brace ends the loop at next('}'), so a trailing
                // comma is accepted here, where standard JSON rejects it.
                if (!next(',')) {
                    expect('}');
                    break;
                }
            }
            return map;
        } else if (c == '[') {
            List<Object> list = new ArrayList<>();
            at++;
            while (!next(']')) {
                list.add(value());
                if (!next(',')) {
                    expect(']');
                    break;
                }
            }
            return list;
        } else if (c == '"') {
            return string();
        }
        for (String word : new String[]{"true", "false", "null"}) {
            if (text.startsWith(word, at)) {
                at += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = at;
        while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
            at++;
        }
        String number = text.substring(start, at);
        try {
            // Any run of the listed characters that Double.valueOf reads passes, so "+1" or "1."
            // give a Double, where standard JSON rejects both.
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("no JSON value at " + start);
        }
    }

    private String string() {
        space();
        expect('"');
        StringBuilder out = new StringBuilder();
        while (true) {
            if (at >= text.length()) {
                throw new IllegalArgumentException("unterminated string");
            }
            char c = text.charAt(at++);
            if (c == '"') {
                return out.toString();
            } else if (c != '\\') {
                out.append(c);
            } else if (at < text.length() && text.charAt(at) == 'u' && at + 5 <= text.length()) {
                out.append((char) Integer.parseInt(text.substring(at + 1, at + 5), 16));
                at += 5;
            } else if (at < text.length()) {
                char e = text.charAt(at++);
                int i = "bfnrt".indexOf(e);
                out.append(i >= 0 ? "\b\f\n\r\t".charAt(i) : e);
            }
        }
    }

    private boolean next(char c) {
        space();
        if (at < text.length() && text.charAt(at) == c) {
            at++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!next(c)) {
            throw new IllegalArgumentException("'" + c + "' expected at " + at);
        }
    }

    private void space() {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
            at++;
        }
    }
}
