package org.norrevia.android.weave.client;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;

public class WeaveUtil {

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** A server timestamp: seconds since the epoch with two decimals, e.g. "1234.50". */
    public static String formatDate(Date date) {
        return String.format(Locale.US, "%.2f", date.getTime() / 1000.0);
    }
}
