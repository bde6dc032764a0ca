package helpers;

import android.util.Log;

/** Error logging with the message built from a text and the value it is about. */
public class Logs {

    /** Logs {@code message} followed by {@code value} as an error under {@code tag}. */
    public static void error(String message, String value, String tag) {
        Log.e(tag, message + value);
    }
}
