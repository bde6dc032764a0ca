/*
 * Returns the first non-blank character of a string, uppercased, when it is an ASCII letter, and
 * "#" for null, blank or any other first character, e.g. " abc" gives "A".
 */
package com.example.Tobaccoprinter;

import java.util.regex.Pattern;

public class Alpha {
    public static String indexLetter(String input) {
        if (input == null) {
            return "#";
        }
        if (input.trim().length() == 0) {
            return "#";
        }
        char c = input.trim().substring(0, 1).charAt(0);
        // 首字符是英文字母时返回其大写，否则返回#
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }
}
