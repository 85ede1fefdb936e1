package com.braverex.command.util;

/**
 * Date words to one word: "ngày 5 tháng 6 năm 2020" becomes "5/6/2020", "ngày 5 tháng 6" and
 * "ngày 5/6" become "5/6".
 */
public class DateUtils {
    public static String dateToNormal(String text) {
        return text.replaceAll("(?:(?:vào|vao) )?(?:ngày|ngay) (\\d{1,2}) (?:tháng|thang) (\\d{1,2}) (?:năm|nam) (\\d{4})", "$1/$2/$3")
                .replaceAll("(?:(?:vào|vao) )?(?:ngày|ngay) (\\d{1,2}) (?:tháng|thang) (\\d{1,2})(?=\\s|$)", "$1/$2")
                .replaceAll("(?:(?:vào|vao) )?(?:ngày|ngay) (\\d{1,2}/\\d{1,2}(?:/\\d{4})?)(?=\\s|$)", "$1");
    }
}
