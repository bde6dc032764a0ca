package helpers;

import android.util.Log;

/** Error logging for the editor's input checks. */
public class Logs {

    /** Logs {@code message} + {@code value} as an error under {@code tag}. */
    public static void error(String message, String value, String tag) {
        Log.e(tag, message + value);
    }
}
